/*
 * Covers the screen for a barcode with no known product, where the user photographs the package
 * and sends the pictures as a recommendation. Setup registers a camera app for image capture and a
 * media-scanner provider so the app can hand the camera a file, then types an unknown barcode. The
 * photo helper plays the camera: it writes to the output file named in the capture intent and
 * answers with a result code. The tests check which photos count, how a picture is resized, when
 * the files are deleted, and that a draft without photos is dropped.
 */
package com.calvirel.geniusveg.controller.product;

import static com.calvirel.geniusveg.Flow.click;
import static com.calvirel.geniusveg.Flow.next;
import static com.calvirel.geniusveg.Flow.runServices;
import static com.calvirel.geniusveg.Flow.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.calvirel.geniusveg.Flow;
import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.scan.AScan;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.calvirel.geniusveg.model.product.GVRecommendation;
import com.calvirel.geniusveg.service.GVBackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics make Bitmap compress and BitmapFactory decode work on real JPEG data, which the
 * size check below needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendationTest {
    /**
     * A barcode that none of the products match, so the scanner opens the recommendation fragment.
     */
    private static final String UNKNOWN = "4006381333931";

    private AProduct product;

    /**
     * The system's media scanner, which the platform asks for a content URI of the photo file it
     * hands to the camera app: here the file's own URI.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void unknownProductWithACameraApp() {
        Flow.setUpUser(GVAllergy.VEGAN);
        // A resolve entry for the image-capture intent makes the package manager report a camera
        // app, so the photo buttons have an activity to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(Flow.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Registered under the media-store authority, the provider answers the platform's call for
        // the photo file's URI.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

        AScan scan = Robolectric.buildActivity(AScan.class).setup().get();
        Flow.typeBarcode(scan, UNKNOWN);
        product = next(scan);
        assertTrue(top(product) instanceof FRecommendation);
    }

    /**
     * Taps a photo button and plays the camera app: it writes a picture (or, with null, nothing
     * readable) into the file it was given, and answers with the result code.
     */
    private File photo(int button, Bitmap.Config picture, int resultCode) throws Exception {
        click(product, button);
        ShadowActivity.IntentForResult capture = shadowOf(product).getNextStartedActivityForResult();
        // The camera is told where to write through EXTRA_OUTPUT; its path is the file the app
        // reads back.
        File file = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(file);
        // Writes a 2000 by 1500 JPEG at quality 90, or text bytes that decode as no image. The
        // file is written even for a cancelled result, so cancelling is tested with content
        // present.
        if (picture != null)
            Bitmap.createBitmap(2000, 1500, picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
        else
            out.write("no picture".getBytes());
        out.close();
        // No result data is passed, since the picture is in the file, and idling lets the app
        // handle the result.
        shadowOf(product).receiveResult(capture.intent, resultCode, null);
        Flow.idle();
        return file;
    }

    @Test
    public void photosOfAnUnknownProductAreSentAndThenRemoved() throws Exception {
        // Send stays hidden until photos are taken. After name and weight it shows, while the
        // barcode button stays unselected.
        assertEquals(View.INVISIBLE, product.findViewById(R.id.recommendation_send_B).getVisibility());
        File name = photo(R.id.recommendation_name_B, Bitmap.Config.ARGB_8888, Activity.RESULT_OK);
        File weight = photo(R.id.recommendation_weight_B, Bitmap.Config.ARGB_8888, Activity.RESULT_OK);
        assertTrue(product.findViewById(R.id.recommendation_name_B).isSelected());
        assertTrue(product.findViewById(R.id.recommendation_weight_B).isSelected());
        assertFalse(product.findViewById(R.id.recommendation_barcode_B).isSelected());
        assertEquals(View.VISIBLE, product.findViewById(R.id.recommendation_send_B).getVisibility());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(name.getPath(), bounds);
        // The 2000-pixel-wide picture is stored at 1024 pixels wide. Only the bounds are decoded,
        // and only the width is checked.
        assertEquals(1024, bounds.outWidth);

        click(product, R.id.recommendation_send_B);
        assertEquals(product.getString(R.string.feedback_recommendation_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(product.isFinishing());
        GVRecommendation saved = GVModel.sharedInstance().getUser().getRecommendations().get(0);
        assertEquals(UNKNOWN, saved.getBarcode());
        assertEquals(name.getPath(), saved.getNameImagePath());
        assertEquals(weight.getPath(), saved.getWeightImagePath());
        // Sending queues a full update at once rather than waiting for the hourly alarm.
        assertEquals(GVBackgroundService.ACTION_BACK_UPDATE_ALL, shadowOf(Flow.app()).peekNextStartedService().getAction());

        runServices();
        assertTrue(GVModel.sharedInstance().getUser().getRecommendations().isEmpty());
        // Once the update has sent it, the recommendation is gone and both photo files are
        // deleted.
        assertFalse(name.exists());
        assertFalse(weight.exists());
    }

    @Test
    public void aCancelledOrUnreadablePhotoKeepsTheEarlierOne() throws Exception {
        // A cancelled first photo leaves the button unselected and send hidden.
        photo(R.id.recommendation_ingredients_B, null, Activity.RESULT_CANCELED);
        assertFalse(product.findViewById(R.id.recommendation_ingredients_B).isSelected());
        assertEquals(View.INVISIBLE, product.findViewById(R.id.recommendation_send_B).getVisibility());

        File first = photo(R.id.recommendation_ingredients_B, Bitmap.Config.ARGB_8888, Activity.RESULT_OK);
        // An OK result with unreadable content shows the photo-data error, and the cancel after it
        // changes nothing either: the first good photo's path remains.
        photo(R.id.recommendation_ingredients_B, null, Activity.RESULT_OK);
        assertEquals(product.getString(R.string.error_photodata), ShadowToast.getTextOfLatestToast());
        photo(R.id.recommendation_ingredients_B, null, Activity.RESULT_CANCELED);
        assertEquals(first.getPath(), product.getRecommendation().getIngredientsImagePath());
        assertTrue(product.findViewById(R.id.recommendation_ingredients_B).isSelected());
    }

    @Test
    public void backDeletesThePhotosTaken() throws Exception {
        File barcode = photo(R.id.recommendation_barcode_B, Bitmap.Config.ARGB_8888, Activity.RESULT_OK);
        assertTrue(barcode.exists());
        // Back deletes the photos taken, finishes the screen and clears the scanned barcode.
        product.onBackPressed();
        assertFalse(barcode.exists());
        assertTrue(product.isFinishing());
        assertNull(GVModel.sharedInstance().getUser().getScannedBarcode());
    }

    @Test
    public void aDraftWithoutPhotosIsDroppedNotSaved() {
        // With no photos the save still returns true, but nothing is stored and no service starts.
        assertTrue(product.saveAndSendRecommendation());
        assertTrue(GVModel.sharedInstance().getUser().getRecommendations().isEmpty());
        assertNull(shadowOf(Flow.app()).peekNextStartedService());
    }
}
