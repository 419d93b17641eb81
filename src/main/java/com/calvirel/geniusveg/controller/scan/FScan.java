/*
 * The camera follows the fragment's lifecycle. onCreateView sets up CameraManager. onResume opens
 * the camera at once if the preview surface already exists, and otherwise waits for
 * surfaceCreated. onPause quits the capture handler and closes the driver. hasSurface is shared
 * between these lifecycle steps and the surface callbacks. Whether the barcode comes from a decode
 * or from a tap, decoding is paused before it is handed to the host activity, and the activity
 * then drives the next scan through the package-private methods. Because a dropped frame gets no
 * reply, resumeDecode alone asks for no new frame; sendRestartDecodingMessage does.
 */
package com.calvirel.geniusveg.controller.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvirel.geniusveg.R;
import com.calvirel.geniusveg.controller.FBase;
import com.google.zxing.Result;
import com.syrenia.zxing.camera.CameraManager;
import com.syrenia.zxing.client.CaptureActivityHandler;
import com.syrenia.zxing.client.CaptureActivityHandlerListener;
import com.syrenia.zxing.client.ViewfinderView;

import java.io.IOException;

/**
 * FScan is the barcode scanner fragment: the camera decodes a barcode, or the user types one, and
 * the barcode goes to AScan's compatibility request. Decoding pauses until AScan resumes it.
 */
public class FScan
        extends FBase
        implements SurfaceHolder.Callback, CaptureActivityHandlerListener, View.OnClickListener {

    private SurfaceView previewSV;
    private ViewfinderView viewfinderView;
    private EditText barcodeET;

    private CaptureActivityHandler handler;
    private boolean hasSurface;

    public static FScan newInstance() {
        return new FScan();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_scan, container, false);

        previewSV = (SurfaceView) view.findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
        barcodeET = (EditText) view.findViewById(R.id.scan_barcode_ET);
        view.findViewById(R.id.scan_barcode_B).setOnClickListener(this);

        // Must run before any CameraManager.get() call in initCamera or onPause.
        CameraManager.init(getActivity().getApplicationContext());
        // A new view waits for its own surface instead of reusing the previous one's state.
        hasSurface = false;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera opens once the preview surface exists
        if (hasSurface) {
            initCamera(previewSV.getHolder());
        } else {
            // surfaceCreated then opens the camera.
            previewSV.getHolder().addCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // The handler stops the preview and ends the decode thread first, so that no frame
            // request is pending when the driver is closed.
            handler.quitSynchronously();
            // Cleared so that the next initCamera builds a new handler with a new decode thread.
            handler = null;
        }
        CameraManager.get().closeDriver();
        // The callback registered in onResume is dropped, so a surface created while paused does
        // not open the camera.
        if (!hasSurface) {
            previewSV.getHolder().removeCallback(this);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder, previewSV);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        } catch (RuntimeException re) {
            // The camera is missing or in use by another app
            re.printStackTrace();
            return;
        }
        // The handler's constructor starts the preview and asks for the first frame and focus, so
        // it must follow a successful openDriver. After a failure there is no handler, and every
        // decode control below does nothing.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, null, null);
        }
    }

    @Override
    public boolean backButtonPressed() {
        return false;
    }

    //--Typed barcode ------------------------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // A decode or tap arriving after the fragment is detached is ignored.
        if (getActivity() != null) {
            // Paused first so that the camera reports no second barcode while this one is being
            // checked.
            pauseDecode();
            ((AScan) getActivity()).requestCompatibility(barcodeET.getText().toString().trim());
        }
    }

    //--AScan --------------------------------------------------------------------------------------
    void resumeDecode() {
        if (handler != null) {
            handler.setDecode(true);
        }
    }

    private void pauseDecode() {
        if (handler != null) {
            handler.setDecode(false);
        }
    }

    /**
     * restart_preview makes the handler ask for a frame and focus again and redraw the viewfinder.
     * It is needed after a success or a dropped frame, because neither leads to a new frame
     * request.
     */
    void sendRestartDecodingMessage() {
        if (handler != null) {
            handler.sendEmptyMessage(R.id.restart_preview);
        }
    }

    /**
     * Clears the typed barcode and the viewfinder for the next scan.
     */
    void clearInterface() {
        barcodeET.setText("");
        drawViewfinder();
    }

    //--SurfaceHolder.Callback ---------------------------------------------------------------------
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against opening the camera twice when the surface is created again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume then waits for a new surface instead of using the destroyed one.
        hasSurface = false;
    }

    //--CaptureActivityHandlerListener -------------------------------------------------------------
    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * CaptureActivityHandler passes a null bitmap, so only the result's text is used.
     */
    @Override
    public void handleDecode(Result obj, Bitmap bitmap) {
        if (getActivity() != null) {
            pauseDecode();
            ((AScan) getActivity()).requestCompatibility(obj.getText());
        }
    }

    @Override
    public void setCaptureResult(Intent intent) {
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void drawViewfinder() {
        // Invalidating makes the view redraw, and onDraw reads the current framing rectangle.
        viewfinderView.drawViewfinder();
    }
}
