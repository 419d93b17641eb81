/*
 * Extracts the downloaded archive, stored as data.zip in the app's files directory, into that same
 * directory so its JSON files can then be read by name. Entries are processed one by one from a
 * single ZipInputStream, and any I/O error returns false with a generic unzip message appended.
 */
package com.calvirel.geniusveg.service;

import android.content.Context;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.utils.ErrorWrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GVUnzipper {

	public static final String GV_ONLINE_FILE = "data.zip";

	// unpack the files inside the downloaded zip file
	public static boolean unpackCumulativeDataZip(Context context, ErrorWrapper error){
		ZipInputStream zis = null;
		FileOutputStream fout = null;
		try {
			// input from zip containing cumulative files in JSON format
			File cumulativeDataFile = new File(context.getFilesDir(), GV_ONLINE_FILE);
			InputStream fileInputStream = new FileInputStream(cumulativeDataFile);
			zis = new ZipInputStream(new BufferedInputStream(fileInputStream));
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			ZipEntry ze = null;

			// iterate over contents of zipped file
			while ((ze = zis.getNextEntry()) != null){
				String filename = ze.getName();
				File entryFile = new File(context.getFilesDir(), filename);
				// skip entries that would end up outside the internal storage
				String filesDirPath = context.getFilesDir().getCanonicalPath() + File.separator;
				// Canonical paths resolve parts such as "..", so an entry named like "../x.json"
				// falls outside the files directory and is skipped; the trailing separator keeps a
				// sibling directory with a longer name from passing the prefix test.
				if (!entryFile.getCanonicalPath().startsWith(filesDirPath)){
					zis.closeEntry();
					continue;
				}
				if (ze.isDirectory()){
					entryFile.mkdirs();
				} else {
					// Parent folders of nested entries are created first, because FileOutputStream
					// does not create them.
					String filePath = entryFile.getAbsolutePath().substring(0,
							entryFile.getAbsolutePath().lastIndexOf(File.separator)); 
					//create folder if it doesn't exists
					File theDir = new File(filePath);
					theDir.mkdirs();
					fout = new FileOutputStream(entryFile);

					// write new file
					while ( (bytesRead = zis.read(buffer)) != -1 ){
						fout.write(buffer, 0, bytesRead);
					}
					fout.close();
					zis.closeEntry();
				}
			}
			zis.close();
		} catch (IOException ioe) {
			error.append(context.getResources().getString(R.string.error_unzip));
			ioe.printStackTrace();
			try { if (fout != null) fout.close(); if (zis != null) zis.close(); } catch (IOException e) { e.printStackTrace(); }
			return false;
		}
		return true;
	}
}
