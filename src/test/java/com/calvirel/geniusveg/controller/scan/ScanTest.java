/*
 * Drives the scanning screen under Robolectric. A real EAN-13 image is drawn into an NV21 camera
 * frame and handed to the camera's preview callback, and the test polls until the decode has
 * started the compatibility service. Setup opens the camera by firing the preview surface
 * callbacks and then reads the CameraManager's private camera field, which frame() and show() both
 * need. Other tests type barcodes, check that empty and unknown codes are handled, and check when
 * decoding pauses and resumes, including after an error broadcast that arrives while another
 * fragment covers the scanner.
 */
package com.calvirel.geniusveg.controller.scan;

import static com.calvirel.geniusveg.Flow.click;
import static com.calvirel.geniusveg.Flow.next;
import static com.calvirel.geniusveg.Flow.runServices;
import static com.calvirel.geniusveg.Flow.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;

import com.calvirel.geniusveg.Flow;
import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.FBase;
import com.calvirel.geniusveg.controller.product.AProduct;
import com.calvirel.geniusveg.controller.product.FCompatibility;
import com.calvirel.geniusveg.controller.product.FRecommendation;
import com.calvirel.geniusveg.model.GVModel;
import com.calvirel.geniusveg.model.allergies.GVAllergy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.syrenia.zxing.camera.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * A valid EAN-13 whose last digit is the correct check digit; ZXing's EAN13Writer rejects a
     * 13-digit code whose checksum is wrong.
     */
    private static final String BISCOTTI = "8001234567897";

    private AScan scan;
    private FScan scanner;
    private Camera camera;

    @Before
    public void scannerWithCamera() throws Exception {
        Flow.setUpUser(GVAllergy.VEGAN);
        scan = Robolectric.buildActivity(AScan.class).setup().get();
        openCamera();
    }

    /** The preview surface comes up and the scanner opens the camera on it. */
    private void openCamera() throws Exception {
        // After setup the scanner fragment is on top; it is kept for the decode-control calls in
        // later tests.
        scanner = (FScan) top(scan);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(scan.findViewById(R.id.preview_view))).getFakeSurfaceHolder();
        // Callbacks are copied into an array first, so registrations made while a callback runs do
        // not disturb the loop.
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0]))
            callback.surfaceCreated(holder);
        // Reflection reads CameraManager's private camera field; the assertion below fails if
        // surfaceCreated did not open the camera.
        Field open = CameraManager.class.getDeclaredField("camera");
        open.setAccessible(true);
        camera = (Camera) open.get(CameraManager.get());
        assertNotNull(camera);
    }

    /**
     * A preview frame (NV21, as the sensor gives it, a quarter turn from the portrait display)
     * holding the barcode in the middle of the framing rectangle, or nothing.
     */
    private byte[] frame(String barcode) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 holds a full Y plane followed by a half-size interleaved chroma plane, so the
        // buffer is w*h*3/2 bytes, e.g. 460800 for 640 by 480; only the Y plane is drawn on.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // Filling with 255 makes every luminance byte white, so the background has no bars.
        java.util.Arrays.fill(nv21, (byte) 255);
        if (barcode != null) {
            Rect rect = CameraManager.get().getFramingRectInPreview();
            // The matrix is at least the requested size, so the centring below uses its actual
            // width and height.
            BitMatrix code = new EAN13Writer().encode(barcode, BarcodeFormat.EAN_13, rect.width(), rect.height() / 2);
            // Centres the code within the framing rectangle, in display coordinates.
            int left = rect.left + (rect.width() - code.getWidth()) / 2;
            int top = rect.top + (rect.height() - code.getHeight()) / 2;
            for (int r = 0; r < code.getHeight(); r++)
                for (int c = 0; c < code.getWidth(); c++)
                    if (code.get(c, r)) {
                        // display column c, row r is sensor x = row, y = h - 1 - column
                        int x = top + r, y = h - 1 - (left + c);
                        // Writing 0 into the Y plane makes that pixel black. Example: with h 480,
                        // a bar at display column 100, row 20 of a rectangle at left 0, top 0
                        // lands at x 20, y 379.
                        nv21[y * w + x] = 0;
                    }
        }
        return nv21;
    }

    /** Hands the frame to the camera's preview callback and waits for the decode thread. */
    private Intent show(String barcode) throws Exception {
        // The frame goes through the camera's registered preview callback, just as a sensor frame
        // would.
        shadowOf(camera).invokePreviewCallback(frame(barcode));
        // Decoding runs on its own thread, so this polls up to 100 times at 20 ms, about two
        // seconds, letting the main looper run each time; null means no request was started in
        // that time.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            Flow.idle();
            Intent request = shadowOf(Flow.app()).peekNextStartedService();
            if (request != null)
                return request;
        }
        return null;
    }

    @Test
    public void aScannedBarcodeOpensItsProduct() throws Exception {
        Intent request = show(BISCOTTI);
        assertNotNull(request);
        // The request carries the barcode and the user's diet as an integer; 13 is what the vegan
        // user from the Before method sends.
        assertEquals(BISCOTTI, request.getStringExtra("com.calvirel.geniusveg.field_barcode"));
        assertEquals(13, request.getIntExtra("com.calvirel.geniusveg.field_allergies", 0));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.asimIndicatorFL).getVisibility());

        // Running the service yields the product; the scanner then opens the product screen with
        // the compatibility fragment on top and puts the barcode first among recents.
        runServices();
        AProduct product = next(scan);
        assertTrue(top(product) instanceof FCompatibility);
        assertEquals("BISCOTTI AL BURRO", ((android.widget.TextView) product.findViewById(R.id.compa_product_title_TV)).getText().toString());
        assertEquals(BISCOTTI, GVModel.sharedInstance().getUser().getRecents().get(0).getBarcode());
    }

    @Test
    public void aTypedBarcodeIsCheckedLikeAScannedOne() {
        // Spaces around the typed barcode do not stop the lookup, and the field is emptied
        // afterwards.
        Flow.typeBarcode(scan, " " + BISCOTTI + " ");
        assertTrue(top(next(scan)) instanceof FCompatibility);
        assertEquals("", ((EditText) scan.findViewById(R.id.scan_barcode_ET)).getText().toString());
    }

    @Test
    public void anEmptyTypedBarcodeIsRefusedAndScanningResumes() throws Exception {
        // With the field empty the request is refused: the invalid-data toast appears, the
        // indicator hides, and a later frame is still decoded.
        click(scan, R.id.scan_barcode_B);
        runServices();
        assertEquals(scan.getString(R.string.error_compatibility_invalid_data), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, scan.findViewById(R.id.asimIndicatorFL).getVisibility());
        assertNotNull(show(BISCOTTI));
    }

    @Test
    public void anUnknownBarcodeOpensThePhotoRecommendation() {
        // A valid barcode that the service does not know leads to the recommendation screen, and
        // the user remembers the barcode.
        Flow.typeBarcode(scan, "4006381333931");
        assertTrue(top(next(scan)) instanceof FRecommendation);
        assertEquals("4006381333931", GVModel.sharedInstance().getUser().getScannedBarcode());
    }

    @Test
    public void aFrameWithoutBarcodeAsksForTheNextOne() throws Exception {
        // An empty frame starts no request within the polling window; the barcode frame that
        // follows still decodes, so the scanner went on taking frames.
        assertNull(show(null));
        assertNotNull(show(BISCOTTI));
    }

    @Test
    public void decodingStaysOffUntilResumed() throws Exception {
        assertNotNull(show(BISCOTTI));
        // Started services are cleared so that the next poll only sees new requests.
        shadowOf(Flow.app()).clearStartedServices();
        // After a decode, a restart message alone does not bring decoding back; resumeDecode() has
        // to come first.
        scanner.sendRestartDecodingMessage();
        Flow.idle();
        assertNull(show(BISCOTTI));

        scanner.resumeDecode();
        scanner.sendRestartDecodingMessage();
        Flow.idle();
        assertNotNull(show(BISCOTTI));
    }

    /** Any screen pushed over the scanner. */
    public static class FOther extends FBase {
        @Override
        public boolean backButtonPressed() {
            return false;
        }
    }

    @Test
    public void anErrorResumesDecodingOnlyWhileTheScannerIsOnTop() throws Exception {
        assertNotNull(show(BISCOTTI));
        shadowOf(Flow.app()).clearStartedServices();
        scan.pushFragment(new FOther(), FOther.class.getName(), false);
        Flow.idle();
        // Status -1 with a message is the error form of the compatibility broadcast; the message
        // is toasted, but decoding must not resume while the scanner is covered.
        scan.sendBroadcast(new Intent("com.calvirel.geniusveg.action_compatibility")
                .putExtra("com.calvirel.geniusveg.field_status", -1)
                .putExtra("com.calvirel.geniusveg.field_message", "errore"));
        Flow.idle();
        assertEquals("errore", ShadowToast.getTextOfLatestToast());
        assertTrue(top(scan) instanceof FOther);

        scan.popFragment();
        Flow.idle();
        assertTrue(top(scan) instanceof FScan);
        // With the scanner back on top, the camera is opened again through the surface callbacks
        // before the second error broadcast, after which a frame decodes.
        openCamera();
        scan.sendBroadcast(new Intent("com.calvirel.geniusveg.action_compatibility")
                .putExtra("com.calvirel.geniusveg.field_status", -1)
                .putExtra("com.calvirel.geniusveg.field_message", "errore"));
        Flow.idle();
        assertNotNull(show(BISCOTTI));
    }
}
