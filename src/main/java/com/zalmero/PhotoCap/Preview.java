/*
 * Camera preview surface: surface creation opens the default camera and aims its preview at the
 * holder, each surface change starts the preview, and destruction stops and releases the camera.
 * Created always precedes changed, so camera is set when startPreview runs.
 */
package com.zalmero.PhotoCap;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** The camera's live preview: the surface opens the camera, shows its picture and releases it. */
class Preview extends SurfaceView implements SurfaceHolder.Callback {

    private final static String TAG = "Preview";
    public Camera camera;

    Preview(Context context) {
        super(context);
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.d(TAG, "error: " + e.toString());
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        camera.startPreview();
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        // Releasing frees the device so the next surfaceCreated can open it again.
        camera.release();
        camera = null;
    }
}
