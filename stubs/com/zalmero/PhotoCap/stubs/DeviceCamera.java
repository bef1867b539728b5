/*
 * Stand-in for the device's camera under Robolectric: a shadow of android.hardware.Camera whose
 * takePicture hands the jpeg callback real JPEG bytes, those a run put in `picture`, else a plain
 * grey frame that it encodes itself. Registered by shadows= in robolectric.properties.
 */
package com.zalmero.PhotoCap.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

    public static byte[] picture;
    @RealObject private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null)
            shutter.onShutter();
        if (raw != null)
            raw.onPictureTaken(null, camera);
        if (jpeg != null)
            jpeg.onPictureTaken(picture != null ? picture : frame(), camera);
    }

    private static byte[] frame() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
