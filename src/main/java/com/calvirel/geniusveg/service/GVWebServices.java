/*
 * Talks to the product-data server over HTTP: it downloads the cumulative-data archive, asks for a
 * product's compatibility or for suggestions, records ratings, favourites and shares, and uploads
 * recommendations with photos. The GET calls build a query string from the constants below and
 * hand it to getRequestWithJSONResponse, which returns the raw body unparsed. getCumulativeData
 * writes data.zip to the files directory, which GVUnzipper unpacks and GVParser then reads, so
 * those three steps must run in that order. Failures append a message to the ErrorWrapper and come
 * back as null or false.
 */
package com.calvirel.geniusveg.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.model.product.GVRecommendation;
import com.calvirel.geniusveg.utils.ErrorWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class GVWebServices {

	/**
	 * FOODMINE_BASE_URL serves every GET call, while FOODMINE_OLD_URL is used only by
	 * sendPostRecommendation.
	 */
	public static final String FOODMINE_BASE_URL = "http://api.product-data.example:8080/catalogServer/2/";
	public static final String FOODMINE_OLD_URL = "http://api.product-data.example:8080/catalogServer/1/";

	/**
	 * Query strings are built as endpoint, then "?", then name "=" value pairs joined by "&":
	 * getCompatibility with user id "u1", barcode "800" and diet 3 yields
	 * compatibility_veg?user_id=u1&barcode=800&allergies=3 after the base URL.
	 */
	public static final String GET_ASSIGN						= "=";
	public static final String GET_APPEND						= "&";
	public static final String GET_SEPARATOR					= "?";
	public static final String GET_CUMULATIVE_DATA				= "get_cumulative_data";
	public static final String GET_COMPATIBILITY				= "compatibility_veg";
	public static final String GET_SUGGESTIONS					= "suggestions_veg";
	public static final String GET_CREATE_RATING				= "create_rating";
	public static final String GET_CREATE_FAVOURITE			= "create_favourite";
	public static final String GET_CREATE_SHARE				= "create_message";
	public static final String POST_CREATE_RECOMMENDATION		= "report";
	
	/**
	 * These names are also reused as multipart field names by sendPostRecommendation.
	 */
	public static final String GET_PARAM_USERID			= "user_id";
	public static final String GET_PARAM_USERDATA			= "user_data";
	public static final String GET_PARAM_USERALLERGIES		= "user_allergies";
	public static final String GET_PARAM_BARCODE			= "barcode";
	public static final String GET_PARAM_ALLERGIES			= "allergies";
	public static final String GET_PARAM_RATING			= "rating";
	public static final String GET_PARAM_SOCIAL_NETWORK	= "social_network";
	public static final String GET_PARAM_SHARED_MESSAGE	= "shared_message";
				

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, so the result is true only
		// for an active network that is connected or still connecting.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Streams the archive straight into data.zip, replacing any earlier copy, and returns true
	 * only if the whole body was written.
	 */
	public static boolean getCumulativeData(Context context, String userId, ErrorWrapper error) {
		boolean success = true;
		HttpURLConnection urlConnection = null;
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		try {
			// create connection to the servers
			URL url = new URL(FOODMINE_BASE_URL + GET_CUMULATIVE_DATA + GET_SEPARATOR +
					GET_PARAM_USERID + GET_ASSIGN + userId);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.connect();
			// Any status other than 200 becomes an IOException so it takes the same error path as
			// a network failure; an existing data.zip stays untouched because the file is opened
			// only after this check.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(urlConnection.getResponseMessage());
			// save zip file in internal memory
			File file = new File(context.getFilesDir(), GVUnzipper.GV_ONLINE_FILE);
			fileOutput = new FileOutputStream(file);
			inputStream = urlConnection.getInputStream();
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			// read returns -1 at the end of the stream, which ends the copy; each chunk is at most
			// 1024 bytes.
			while ((bufferLength = inputStream.read(buffer)) > 0){
				fileOutput.write(buffer, 0, bufferLength);
			}
			fileOutput.close();
		} catch (MalformedURLException e) {
			error.append(context.getResources().getString(R.string.error_connection_malformedurl));
			e.printStackTrace();
			success = false;
		} catch (IOException e) {
			error.append(context.getResources().getString(R.string.error_connection_ioexception));
			e.printStackTrace();
			success = false;
		} finally {
			try { if (fileOutput != null) fileOutput.close(); if (inputStream != null) inputStream.close(); } catch (IOException e) { e.printStackTrace(); }
			// Streams and connection are released on both the success and the failure path.
			if (urlConnection != null) urlConnection.disconnect();
		}
		return success;
	}

	public static String getCompatibility(Context context, String userId, String barcode, 
			int diet, ErrorWrapper error){
		String url = FOODMINE_BASE_URL + GET_COMPATIBILITY + GET_SEPARATOR +
				GET_PARAM_USERID + GET_ASSIGN + userId + GET_APPEND +
				GET_PARAM_BARCODE + GET_ASSIGN + barcode + GET_APPEND +
				GET_PARAM_ALLERGIES + GET_ASSIGN + String.valueOf(diet);
		// The diet goes out as its integer value under "allergies", and the body is returned
		// unparsed, or null on failure.
		return getRequestWithJSONResponse(context, url, error);
	}


	public static String getSuggestions(Context context, String userId, String barcode, 
			int diet, ErrorWrapper error){
		String url = FOODMINE_BASE_URL + GET_SUGGESTIONS + GET_SEPARATOR +
				GET_PARAM_USERID + GET_ASSIGN + userId + GET_APPEND +
				GET_PARAM_BARCODE + GET_ASSIGN + barcode + GET_APPEND +
				GET_PARAM_ALLERGIES + GET_ASSIGN + String.valueOf(diet);
		// Same query as getCompatibility, sent to the suggestions endpoint.
		return getRequestWithJSONResponse(context, url, error);
	}
	
	/**
	 * Records a rating through a GET request; the diet here is a string, not the int used by the
	 * two lookups above.
	 */
	public static String sendGetRating(Context context, String userId, String userData, String barcode, 
			String userDiet, int rating, ErrorWrapper error){
		String url = FOODMINE_BASE_URL + GET_CREATE_RATING + GET_SEPARATOR +
				GET_PARAM_USERID + GET_ASSIGN + userId + GET_APPEND +
				GET_PARAM_USERDATA + GET_ASSIGN + userData + GET_APPEND +
				GET_PARAM_BARCODE + GET_ASSIGN + barcode + GET_APPEND +
				GET_PARAM_USERALLERGIES + GET_ASSIGN + userDiet + GET_APPEND +
				GET_PARAM_RATING + GET_ASSIGN + String.valueOf(rating);
		return getRequestWithJSONResponse(context, url, error);
	}

	public static String sendGetFavourite(Context context, String userId, String userData, String barcode, 
			String userDiet, ErrorWrapper error){
		String url = FOODMINE_BASE_URL + GET_CREATE_FAVOURITE + GET_SEPARATOR +
				GET_PARAM_USERID + GET_ASSIGN + userId + GET_APPEND +
				GET_PARAM_USERDATA + GET_ASSIGN + userData + GET_APPEND +
				GET_PARAM_BARCODE + GET_ASSIGN + barcode + GET_APPEND +
				GET_PARAM_USERALLERGIES + GET_ASSIGN + userDiet + GET_APPEND;
		return getRequestWithJSONResponse(context, url, error);
	}

	public static String sendGetShare(Context context, String userId, String userData, String barcode, 
			String userDiet, String social, String message, ErrorWrapper error){
		// The shared message text goes into the query string as an ordinary parameter value.
		String url = FOODMINE_BASE_URL + GET_CREATE_SHARE + GET_SEPARATOR +
				GET_PARAM_USERID + GET_ASSIGN + userId + GET_APPEND +
				GET_PARAM_USERDATA + GET_ASSIGN + userData + GET_APPEND +
				GET_PARAM_BARCODE + GET_ASSIGN + barcode + GET_APPEND +
				GET_PARAM_USERALLERGIES + GET_ASSIGN + userDiet + GET_APPEND +
				GET_PARAM_SOCIAL_NETWORK+ GET_ASSIGN + social + GET_APPEND +
				GET_PARAM_SHARED_MESSAGE + GET_ASSIGN + message + GET_APPEND;
		return getRequestWithJSONResponse(context, url, error);
	}
	
	/**
	 * Returns the response body only for HTTP 200; for any other status it closes the body,
	 * appends the bare status code such as "404" and returns null.
	 */
	private static String getRequestWithJSONResponse(Context context, String stringUrl, ErrorWrapper error){
		String result = null;
		try {
			// A value holding characters not allowed in a URI, such as a space, makes this
			// constructor throw URISyntaxException, reported as a URI syntax error with null
			// returned.
			URI url = new URI(stringUrl);
			// A new DefaultHttpClient is created for every request.
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			response = httpclient.execute(new HttpGet(url));
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				// The body is copied into a byte buffer and turned into text with the platform
				// default charset.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				result = out.toString();
			} else {
				response.getEntity().getContent().close();
				error.append(String.valueOf(statusLine.getStatusCode()));
			}
		} catch (URISyntaxException use) {
			error.append(context.getResources().getString(R.string.error_connection_urisyntax));
			use.printStackTrace();
		} catch (ClientProtocolException cpe) {
			error.append(context.getResources().getString(R.string.error_connection_clientprotocollexception));
			cpe.printStackTrace();
		} catch (IOException ioe) {
			error.append(context.getResources().getString(R.string.error_connection_ioexception));
			ioe.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Uploads a report as a multipart form POST and returns true only for HTTP 200.
	 */
	public static boolean sendPostRecommendation(Context context, String userId, String userData, 
			String userDiet, GVRecommendation theRecommendation, ErrorWrapper error){
		boolean success = true;
		String url = FOODMINE_OLD_URL + POST_CREATE_RECOMMENDATION;
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);

		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		
		// add params
		builder.addPart(GET_PARAM_USERID, new StringBody(userId, ContentType.TEXT_PLAIN));
		builder.addPart(GET_PARAM_USERDATA, new StringBody(userData, ContentType.TEXT_PLAIN));
		builder.addPart(GET_PARAM_USERALLERGIES, new StringBody(userDiet, ContentType.TEXT_PLAIN));
		// A missing barcode is sent as a fixed string of zeros and a missing description as "no
		// text", so both fields are present in every upload.
		StringBody body = new StringBody((theRecommendation.getBarcode() != null) ? theRecommendation.getBarcode() : "0000000000000",
				ContentType.TEXT_PLAIN);
		builder.addPart(GET_PARAM_BARCODE, body);
		if (theRecommendation.getDescription() != null){
			builder.addPart("text", new StringBody(theRecommendation.getDescription(), ContentType.TEXT_PLAIN));
		} else {
			builder.addPart("text", new StringBody("no text", ContentType.TEXT_PLAIN));
		}
		String filename = null;
		// The four image slots are taken in order (name, barcode, ingredients, weight); a null
		// path is logged and skipped, so anywhere from zero to four images are attached.
		for (int i=0; i<4; i++){
			switch (i){
			case 0:
				filename = theRecommendation.getNameImagePath();
				break;
			case 1:
				filename = theRecommendation.getBarcodeImagePath();
				break;
			case 2:
				filename = theRecommendation.getIngredientsImagePath();
				break;
			case 3:
				filename = theRecommendation.getWeightImagePath();
				break;
			}
			// add images
			File aFile;
			if (filename == null){
				Log.e("", "File " + i + " not found");
				continue;
			} else {aFile = new File(filename);}
			FileBody fileBody = new FileBody(aFile);
			// Each image part is named after its file's own name, not a fixed field name, so the
			// server sees whatever name the stored image has.
			builder.addPart(aFile.getName(), fileBody);
		}
		HttpEntity entity = builder.build();
		post.setEntity(entity);

		// send and get response
		HttpResponse response;
		try {
			// A failure while sending returns false at once, before any status is read.
			response = client.execute(post);
		} catch (ClientProtocolException cpe) {
			error.append(context.getResources().getString(R.string.error_connection_clientprotocollexception));
			cpe.printStackTrace();
			return false;
		} catch (IOException ioe) {
			error.append(context.getResources().getString(R.string.error_connection_ioexception));
			ioe.printStackTrace();
			return false;
		}
		StatusLine statusLine = response.getStatusLine();
		// Only the status is read, so the client lets go of the connection at once.
		client.getConnectionManager().shutdown();
		// Any status other than 200 appends just the numeric code and yields false.
		if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
			error.append(String.valueOf(statusLine.getStatusCode()));
			success = false;
		}
		return success;
	}
}
