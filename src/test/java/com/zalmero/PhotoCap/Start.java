/*
 * Boots PhotoCapActivity once with the user server running, lets the main looper settle, then
 * paints the window's decor view into an ARGB bitmap and saves it as a lossless PNG.
 */
package com.zalmero.PhotoCap;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalmero.PhotoCap.stubs.UserServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/** The start (mvn test -Dtest=Start): PhotoCapActivity under Robolectric, its screen written to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The server comes up first so that a sign-in request made on launch gets an answer.
        UserServer.start();
        PhotoCapActivity activity = Robolectric.setupActivity(PhotoCapActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and try-with-resources closes the file
        // even if compression fails.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
