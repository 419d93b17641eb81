package com.calvirel.geniusveg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.Settings;

import com.calvirel.geniusveg.model.product.GVRecommendation;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers shared by the controllers and the services.
 */
public class GVUtils {

	/**
	 * Longest side, in pixels, of a photo sent with a recommendation.
	 */
	private static final int PHOTO_MAX_SIDE = 1024;

	/**
	 * The device's id, sent to the web services as user_id.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Encodes a text so that it can be used as the value of a URL GET parameter.
	 */
	public static String sanitizeUrlGetParameter(String parameter) {
		try {
			return URLEncoder.encode(parameter, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Deletes the photo files of a recommendation.
	 */
	public static void removeRecommendationData(GVRecommendation aRecommendation) {
		for (String path : new String[] { aRecommendation.getNameImagePath(), aRecommendation.getBarcodeImagePath(),
				aRecommendation.getIngredientsImagePath(), aRecommendation.getWeightImagePath() }) {
			if (path != null && !path.isEmpty())
				new File(path).delete();
		}
	}

	/**
	 * A new, uniquely named image file in the app's own pictures folder, for the camera app to
	 * write the photo into.
	 */
	public static File createImageFile(Context context) throws IOException {
		File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (storageDir == null)
			storageDir = context.getFilesDir();
		storageDir.mkdirs();
		return File.createTempFile("GV_" + System.currentTimeMillis() + "_", ".jpg", storageDir);
	}

	/**
	 * Scales the photo down to at most PHOTO_MAX_SIDE pixels a side and saves it back as JPEG.
	 * False when the file can't be read as an image or can't be written.
	 */
	public static boolean resizeAndSaveBitmap(File photoFile) {
		Bitmap photo = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
		if (photo == null)
			return false;
		float scale = Math.min(1f, (float) PHOTO_MAX_SIDE / Math.max(photo.getWidth(), photo.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
				Math.max(1, Math.round(photo.getHeight() * scale)), true);
		try {
			FileOutputStream out = new FileOutputStream(photoFile);
			boolean saved = scaled.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.close();
			return saved;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Shares the text through the Facebook share dialog. True when the dialog was presented.
	 */
	public static boolean shareWithFacebook(Activity activity, UiLifecycleHelper uiHelper, String text) {
		if (!FacebookDialog.canPresentShareDialog(activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
			return false;
		FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity).setDescription(text).build();
		uiHelper.trackPendingDialogCall(shareDialog.present());
		return true;
	}

	/**
	 * Hands the text to the Twitter app. True only when an app took it.
	 */
	public static boolean shareWithTwitter(Activity activity, String text) {
		Intent tweet = new Intent(Intent.ACTION_SEND);
		tweet.setType("text/plain");
		tweet.putExtra(Intent.EXTRA_TEXT, text);
		for (ResolveInfo anApp : activity.getPackageManager().queryIntentActivities(tweet, 0)) {
			if (anApp.activityInfo.packageName.toLowerCase().contains("twitter")) {
				tweet.setClassName(anApp.activityInfo.packageName, anApp.activityInfo.name);
				activity.startActivity(tweet);
				return true;
			}
		}
		return false;
	}
}
