/*
 * Drives PhotoCapActivity under Robolectric the way a user would, through the sign-in and
 * registration screens against UserServer and then the shutter served by DeviceCamera, comments,
 * dragging, saving and sharing. Helpers idle the paused main looper after each action and poll
 * with await for results that arrive from background work. signUp registers and waits for the
 * camera screen, and shoot builds on it by feeding the preview its surface callbacks and pressing
 * the shutter. UserServer's users map and DeviceCamera.picture are static and outlive a single
 * test, so each shoot signs up a new address.
 */
package com.zalmero.PhotoCap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmero.PhotoCap.stubs.DeviceCamera;
import com.zalmero.PhotoCap.stubs.UserServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoCapActivityTest {

    private static int users;

    @Before
    public void startServer() throws Exception {
        // start returns at once when the server already runs, so calling it before every test is
        // harmless; its users map is never cleared.
        UserServer.start();
    }

    // --- helpers: the user's and the device's part ---

    private static void idle() {
        // Runs every task now queued on the main looper, so posted UI updates land before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idle plus a 10 ms sleep, about ten seconds, giving background
        // requests time to post their results to the main thread.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static AlertDialog awaitDialog() throws InterruptedException {
        // ProgressDialog extends AlertDialog, so a spinner shown during a request is skipped and
        // only the answer dialog counts.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() throws InterruptedException {
        return shadowOf(awaitDialog()).getMessage().toString();
    }

    private static PhotoCapActivity start() {
        // setupActivity carries the activity through create, start and resume and makes it
        // visible.
        PhotoCapActivity a = Robolectric.setupActivity(PhotoCapActivity.class);
        idle();
        return a;
    }

    private static String text(PhotoCapActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(PhotoCapActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void logIn(PhotoCapActivity a, String email, String pass) {
        ((EditText) a.findViewById(R.id.EditText01)).setText(email);
        ((EditText) a.findViewById(R.id.EditText02)).setText(pass);
        // Button01 submits the form; in registration mode it is the save button.
        click(a, R.id.Button01);
    }

    private static String md5(String s) throws Exception {
        // The signum 1 keeps the digest positive and %032x restores leading zeros that BigInteger
        // drops, so a digest beginning 0x0a still yields 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes())));
    }

    private static PhotoCapActivity signUp(String email) throws InterruptedException {
        PhotoCapActivity a = start();
        // Button02 toggles to the registration form before the credentials go in with the password
        // secret.
        click(a, R.id.Button02);
        logIn(a, email, "secret");
        await(() -> a.findViewById(R.id.CameraClick) != null);
        return a;
    }

    private static PhotoCapActivity shoot() throws InterruptedException {
        PhotoCapActivity a = signUp("user" + ++users + "@example.com");
        // The fake holder fires no callbacks itself, so each registered callback, Preview among
        // them, gets surfaceCreated by hand, which opens the camera; the change event then starts
        // the preview before the shutter is pressed.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(a.preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks())
            c.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 417);
        click(a, R.id.CameraClick);
        return a;
    }

    private static void touch(View v, int action, int x, int y) {
        // Down time 0 and meta state 0; x and y are in the view's own coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
        idle();
    }

    private static void comment(PhotoCapActivity a, String text, int button) {
        View box = a.findViewById(R.id.txtComment);
        // A tap on the comment label opens the txt_comment field for editing.
        touch(box, MotionEvent.ACTION_DOWN, 5, 5);
        touch(box, MotionEvent.ACTION_UP, 5, 5);
        EditText et = (EditText) a.findViewById(R.id.txt_comment);
        et.setText(text);
        shadowOf(a).setCurrentFocus(et);
        click(a, button);
    }

    private static boolean isColor(int pixel, int r, int g, int b) {
        // Each channel may be off by under 60 to absorb JPEG colour shifts, so (30, 20, 240) still
        // counts as blue.
        return Math.abs(Color.red(pixel) - r) < 60 && Math.abs(Color.green(pixel) - g) < 60 && Math.abs(Color.blue(pixel) - b) < 60;
    }

    // --- start and sign-in ---

    @Test
    public void freshStartShowsLoginScreen() {
        PhotoCapActivity a = start();
        assertEquals(a.getString(R.string.LOGIN_TITLE_0001), text(a, R.id.TextView01));
        assertEquals(a.getString(R.string.LOGIN_MESSAGE_0002), text(a, R.id.TextView02));
        assertEquals(a.getString(R.string.LOGIN_MESSAGE_0001), text(a, R.id.TextView03));
        assertEquals(a.getString(R.string.LOGIN_BUTTON_0001), text(a, R.id.Button01));
        assertEquals(a.getString(R.string.LOGIN_BUTTON_0002), text(a, R.id.Button02));
        assertNull(a.findViewById(R.id.CameraClick));
    }

    @Test
    public void emptyFieldShowsLoginErrorAndSendsNothing() throws Exception {
        PhotoCapActivity a = start();
        logIn(a, "ann@example.com", "");
        assertEquals(a.getString(R.string.LOGIN_ERROR), message());
        // The activity's dialog field stays null, so no progress dialog was opened for a request.
        assertNull(a.dialog);
    }

    @Test
    public void unknownUserShowsLoginError2AndStays() throws Exception {
        PhotoCapActivity a = start();
        // The server answers error for a user_key it has never registered.
        logIn(a, "nobody@example.com", "wrong");
        assertEquals(a.getString(R.string.LOGIN_ERROR2), message());
        assertNotNull(a.findViewById(R.id.EditText01));
    }

    @Test
    public void button02SwitchesBetweenLoginAndRegistration() {
        PhotoCapActivity a = start();
        click(a, R.id.Button02);
        assertEquals(a.getString(R.string.LOGIN_BUTTON_0002), text(a, R.id.TextView01));
        assertEquals("", text(a, R.id.TextView02));
        assertEquals(a.getString(R.string.LOGIN_MESSAGE_0003), text(a, R.id.TextView03));
        assertEquals(a.getString(R.string.SAVE), text(a, R.id.Button01));
        assertEquals(a.getString(R.string.LOGIN_BUTTON_0001), text(a, R.id.Button02));
        click(a, R.id.Button02);
        assertEquals(a.getString(R.string.LOGIN_TITLE_0001), text(a, R.id.TextView01));
        assertEquals(a.getString(R.string.LOGIN_MESSAGE_0002), text(a, R.id.TextView02));
        assertEquals(a.getString(R.string.LOGIN_BUTTON_0001), text(a, R.id.Button01));
    }

    @Test
    public void signUpRegistersAndOpensCameraFromThenOn() throws Exception {
        signUp("ann.lee@example.com");
        // The expected key is the MD5 of the address without dots and @ followed by the password;
        // UserServer stores each /entry's parameters under it.
        String key = md5("annleeexamplecom" + "secret");
        assertEquals("annleeexamplecom", UserServer.users.get(key).get("login"));
        assertEquals("ann.lee@example.com", UserServer.users.get(key).get("email"));
        // A second, fresh activity skips the login screen, so the registration is remembered.
        assertNotNull(start().findViewById(R.id.CameraClick));
    }

    @Test
    public void signInWithRegisteredUserOpensCamera() throws Exception {
        String key = md5("bobexamplecom" + "pw");
        // Registers bob through /entry directly, so only the activity's login path is exercised.
        new URL("http://server.example/api/app/users/entry?email=bob@example.com&user_key=" + key).openStream().close();
        PhotoCapActivity a = start();
        logIn(a, "bob@example.com", "pw");
        await(() -> a.findViewById(R.id.CameraClick) != null);
    }

    // --- camera, preview, comment, save, share ---

    @Test
    public void shutterShowsUprightPictureStampedWithTime() throws Exception {
        // A 400 by 300 frame, left half blue and right half green, is handed to DeviceCamera as
        // JPEG so the shutter returns it.
        Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++)
            for (int y = 0; y < 300; y++)
                frame.setPixel(x, y, x < 200 ? Color.BLUE : Color.GREEN);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        DeviceCamera.picture = jpeg.toByteArray();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm MM/dd/yyyy");
        // The stamp is read after the shot, so it may match either the minute before or the minute
        // after shooting.
        String before = format.format(new Date());
        PhotoCapActivity a = shoot();
        // Cleared so later tests get the default grey frame.
        DeviceCamera.picture = null;
        String time = a.txtTime.getText().toString();
        assertTrue(time, time.equals(before) || time.equals(format.format(new Date())));

        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        // This is 53 dp in pixels, which is 53 at density 1.0; the picture fills the display width
        // and the height above this bar.
        int bar = Math.round(53 * a.getResources().getDisplayMetrics().density);
        assertEquals(a.getWindowManager().getDefaultDisplay().getWidth(), shown.getWidth());
        assertEquals(a.getWindowManager().getDefaultDisplay().getHeight() - bar, shown.getHeight());
        // The landscape frame is turned upright: its left, blue half ends at the top and the green
        // half at the bottom.
        assertTrue(isColor(shown.getPixel(shown.getWidth() / 2, 150), 0, 0, 255));
        assertTrue(isColor(shown.getPixel(shown.getWidth() / 2, shown.getHeight() - 20), 0, 255, 0));
        // More than 20 red pixels in the top 40 rows show that the time text was drawn onto the
        // picture.
        int red = 0;
        for (int x = 0; x < shown.getWidth(); x++)
            for (int y = 0; y < 40; y++)
                red += isColor(shown.getPixel(x, y), 255, 0, 0) ? 1 : 0;
        assertTrue("time stamp pixels: " + red, red > 20);
    }

    @Test
    public void retakeGoesBackToCamera() throws Exception {
        PhotoCapActivity a = shoot();
        click(a, R.id.btn_retake);
        assertNotNull(a.findViewById(R.id.CameraClick));
    }

    @Test
    public void commentIsEditedAndDragged() throws Exception {
        PhotoCapActivity a = shoot();
        // Done keeps the new text, while cancel discards the edit and leaves the earlier one.
        comment(a, "Hi there", R.id.btn_done);
        assertEquals("Hi there", text(a, R.id.txtComment));
        comment(a, "Other", R.id.btn_cancel);
        assertEquals("Hi there", text(a, R.id.txtComment));

        View box = a.findViewById(R.id.txtComment);
        Bitmap cache = box.getDrawingCache(), placed = a.CommentOverImage(a.rotatedBitmap);
        // Down the box's middle column, every row whose cached pixel is fairly opaque must differ
        // in the merged image, so the comment is drawn where the box sits.
        for (int x = box.getWidth() / 2, y = 0; y < box.getHeight(); y++)
            assertTrue("row " + y, Color.alpha(cache.getPixel(x, y)) < 200 || placed.getPixel(x, y) != a.rotatedBitmap.getPixel(x, y));
        // Dragging 100 px right and 200 px down must leave the box at left 100, top 200.
        touch(box, MotionEvent.ACTION_DOWN, 5, 5);
        touch(box, MotionEvent.ACTION_MOVE, 105, 205);
        touch(box, MotionEvent.ACTION_MOVE, 105, 5);
        touch(box, MotionEvent.ACTION_UP, 105, 5);
        assertEquals(100, box.getLeft());
        assertEquals(200, box.getTop());

        Bitmap saved = a.CommentOverImage(a.rotatedBitmap);
        int changed = 0;
        // After the move, the merged image must differ from the plain picture within the box's new
        // rectangle.
        for (int x = 100; x < 100 + box.getWidth(); x++)
            for (int y = 200; y < 200 + box.getHeight(); y++)
                changed += saved.getPixel(x, y) != a.rotatedBitmap.getPixel(x, y) ? 1 : 0;
        assertTrue("comment pixels: " + changed, changed > 100);
    }

    @Test
    public void saveWritesJpegOrShowsError() throws Exception {
        PhotoCapActivity a = shoot();
        click(a, R.id.btn_save);
        assertEquals(a.getString(R.string.SAVED), message());
        // Only files named PhotoCap plus digits plus .jpg in the external storage root count, and
        // exactly one must exist.
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("PhotoCap\\d+\\.jpg"));
        assertEquals(1, files.length);
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(a.rotatedBitmap.getWidth(), saved.getWidth());
        assertEquals(a.rotatedBitmap.getHeight(), saved.getHeight());

        // A directory of the same name makes the next save's file open fail, which the dialog
        // reports as FileNotFoundException.
        files[0].delete();
        files[0].mkdir();
        click(a, R.id.btn_save);
        assertTrue(message().contains("FileNotFoundException"));
    }

    @Test
    public void emailAndMmsSendTheFile() throws Exception {
        PhotoCapActivity a = shoot();
        // Email goes out as text/html and MMS as image/jpeg, both carrying the saved file.
        assertSends(a, R.id.btn_email, "Send Email", "text/html");
        assertSends(a, R.id.btn_mms, "Send MMS", "image/jpeg");
    }

    private static void assertSends(PhotoCapActivity a, int button, String title, String type) {
        click(a, button);
        // Each button starts a chooser whose EXTRA_INTENT is the actual send intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals("PhotoCap", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must point to a file that exists on disk.
        assertTrue(new File(uri.getPath()).exists());
    }
}
