/*
 * Runs a single activity that swaps among four layouts: login or registration, the live camera, a
 * preview of the captured photo, and a comment editor. At startup a stored preference flag decides
 * between login and camera, and a successful server reply sets that flag. The shutter button leads
 * to jpegCallback, which scales and rotates the JPEG, stamps the current time on it, keeps it in
 * rotatedBitmap and opens the preview. In the preview the user can drag the comment field, tap it
 * to edit the text, then save or share the image with the comment drawn over it. The screens share
 * their state through fields such as strComment, iCommentX/iCommentY and bCamera.
 */
package com.zalmero.PhotoCap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class PhotoCapActivity extends Activity {

    private final static String TAG = "PhoneCap";
    /**
     * Toggled between LOGIN and REGISTER by ChangeScreen; Login reads it to pick the server
     * endpoint and the query parameters.
     */
    int iStatus = LOGIN;
    SharedPreferences settings;
    /**
     * Preferences file holding the int key "Login", which is set to 1 after a successful login or
     * registration.
     */
    public static final String PREFS_NAME = "PhoneCapPREFS";
    private ViewGroup.LayoutParams params;
    private final static int LOGIN = 0;
    private final static int REGISTER = 1;
    EditText txtEmail;
    EditText txtPass;
    ProgressDialog dialog;
    /**
     * Base address; Login appends "/login" or "/entry" and a query string to it.
     */
    private final static String HOST = "http://server.example/api/app/users";
    private Handler handler = new Handler();
    Timer timer;
    TextView txtTime;

    /**
     * Refreshes the clock, then posts itself again, so it ticks once a second until its callbacks
     * are removed.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            UpdateTime();
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Kept so the anonymous listeners can pass the activity to AlertDialog.Builder.
     */
    final PhotoCapActivity _this = this;
    View bottom_bar;
    Camera camera;
    Preview preview;
    Button btnCamera;
    Button btnSave;
    Button btnEmail;
    Button btnMMS;
    Button btnRetake;
    ImageView imageView;
    private ImageView image;
    Button btnCancel;
    EditText txtComment;
    Button btnDone;
    /**
     * Drag state for the comment field: set to START_DRAGGING on touch down and STOP_DRAGGING on
     * touch up.
     */
    private final static int START_DRAGGING = 0;
    private final static int STOP_DRAGGING = 1;
    private int status;
    private int iStartX;
    private int iStartY;
    /**
     * Display size read once in onCreate; all image and drag sizes below are computed from these
     * values.
     */
    private int iScreenWidth;
    private int iScreenHeight;
    /**
     * Height of the bottom button bar in pixels, converted from 53dp; it is subtracted from the
     * screen height to get the image area.
     */
    private int iBarHeight;
    /**
     * True while the camera layout is shown and false in the preview; the comment editor's buttons
     * use it to choose which screen to return to.
     */
    private boolean bCamera = true;
    /**
     * -1 means no position has been chosen yet; SetCommentText applies absolute layout params only
     * when both coordinates are set.
     */
    private int iCommentX = -1;
    private int iCommentY = -1;
    private String strComment = "";
    /**
     * Comment field width in pixels, or -1, which equals MATCH_PARENT and makes the field span the
     * layout.
     */
    private int iCommentWidth = -1;
    /**
     * Set by any ACTION_MOVE, so a touch that ends without moving counts as a tap and opens the
     * editor.
     */
    private boolean bChanged = false;
    /**
     * The processed capture, read by the preview, save and share handlers.
     */
    Bitmap rotatedBitmap;
    /**
     * File name chosen each time the preview opens, so save and share write to and reuse the same
     * file.
     */
    private String strImageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        iScreenWidth = display.getWidth();
        iScreenHeight = display.getHeight();
        // Example: at a density of 2.0, 53dp becomes 106 pixels.
        iBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 53, getResources().getDisplayMetrics());

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A stored flag of 1 skips the login screen; the default 0 shows it.
        if (settings.getInt("Login", 0) == 1)
            ShowCamera();
        else
            ShowLogin();

        Log.d(TAG, "Start");
    }

    public void ShowLogin() {
        Log.d(TAG, "ShowLogin");
        setContentView(R.layout.login);

        txtEmail = (EditText) findViewById(R.id.EditText01);
        txtPass = (EditText) findViewById(R.id.EditText02);

        final Button login = (Button) findViewById(R.id.Button01);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Login");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the soft keyboard opened by the text fields before acting on the click.
                imm.hideSoftInputFromWindow(login.getApplicationWindowToken(), 0);

                Login();
            }
        });

        final Button signup = (Button) findViewById(R.id.Button02);
        signup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Signup");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(signup.getApplicationWindowToken(), 0);

                // Reuses the current login layout and only swaps its texts and iStatus.
                ChangeScreen();
            }
        });
    }

    public void ShowCamera() {
        Log.d(TAG, "ShowCamera");
        bCamera = true;
        setContentView(R.layout.camera);
        // Capture is done in landscape; ShowCameraPreview switches back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        txtTime = (TextView) findViewById(R.id.txtTime);

        bottom_bar = findViewById(R.id.View01);
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A new Preview view is created on every call and added to the frame; its camera field is
        // what the shutter button triggers.
        preview = new Preview(this);
        ((FrameLayout) findViewById(R.id.Preview)).addView(preview);

        btnCamera = (Button) findViewById(R.id.CameraClick);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only jpegCallback does work; the shutter and raw callbacks just log.
                preview.camera.takePicture(shutterCallback, rawCallback, jpegCallback);
            }
        });

        UpdateTime();

        // Removing before posting keeps at most one pending tick, so repeated ShowCamera calls do
        // not make the clock update several times a second.
        handler.removeCallbacks(updateTimeTask);
        handler.postDelayed(updateTimeTask, 1000);
    }

    private void UpdateTime() {
        // txtTime is null until the camera layout has been shown, yet onResume starts the ticks on
        // the login screen too, so this check skips those ticks.
        if (txtTime != null) {
            // Update TextView
            Date currentTime = new Date(System.currentTimeMillis());
            // Pattern gives hour:minute in 24-hour form, then month/day/year.
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm MM/dd/yyyy");
            txtTime.setText(formatterTime.format(currentTime));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the clock while the activity is hidden; onResume starts it again.
        handler.removeCallbacks(updateTimeTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.removeCallbacks(updateTimeTask);
        handler.postDelayed(updateTimeTask, 1000);
    }

 	@Override
 	protected void onDestroy() {
        super.onDestroy();

        if (handler != null)
            handler.removeCallbacks(updateTimeTask);
        // Callbacks are removed first, because once the field is null they can no longer be
        // cancelled through it.
        handler = null;
 	}

    public void ShowPreview() {
 		Log.d(TAG, "ShowPreview");
    }

    ShutterCallback shutterCallback = new ShutterCallback() {
        public void onShutter() {
            Log.d(TAG, "onShutter'd");
        }
    };

    PictureCallback rawCallback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.d(TAG, "onPictureTaken - raw");
        }
    };

    PictureCallback jpegCallback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes the full JPEG from the camera with default options.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // ③画像を縮小して、拡大する（幅と高さを逆にした場合）
            float scaleWidth = (float) iScreenHeight / width; // 幅と高さをいれ変え
            float scaleHeight = (float) iScreenWidth / height; // 幅と高さをいれ変え

            Matrix mtx = new Matrix();
            mtx.postScale(scaleWidth, scaleHeight); // 幅と高さをいれ変え
            mtx.postRotate(90); // ④90度回転させる

            // The filter flag smooths the scaled pixels.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, mtx, true);
            // Runs while the camera layout is still on screen, since TimeOverImage reads txtTime's
            // text, size and position.
            rotatedBitmap = TimeOverImage(rotatedBitmap); 

            ShowCameraPreview();
        }
    };

    public Bitmap TimeOverImage(Bitmap background) {
        // Canvas is the screen width by the height above the bar; the background is drawn at the
        // origin, so any part outside that area is cut off.
        Bitmap newbmp = Bitmap.createBitmap(iScreenWidth, iScreenHeight - iBarHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newbmp);
        Paint paint = new Paint();

        paint.setColor(Color.RED);
        // Matches the on-screen clock text size so the stamped time looks like the preview
        // overlay.
        paint.setTextSize(txtTime.getTextSize());

        paint.setAntiAlias(true); //アンチエイリアス

        canvas.drawBitmap(background, 0, 0, null);
        // Draws the clock text in red, offset 30 px right and 20 px down from txtTime's position
        // in its layout.
        canvas.drawText("" + txtTime.getText(), txtTime.getLeft() + 30, txtTime.getTop() + 20, paint);

        return newbmp;
    }

    public Bitmap CommentOverImage(Bitmap background) {
        Bitmap newbmp;

        // With an empty comment the same bitmap is returned uncopied, so the placeholder text in
        // the field is never stamped onto the image.
        if (strComment.equals("")) {
            newbmp = background;
        } else {
            newbmp = Bitmap.createBitmap(iScreenWidth, iScreenHeight - iBarHeight, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(newbmp);

            canvas.drawBitmap(background, 0, 0, null);
            // Draws the field's drawing cache, enabled in SetCommentText, at the field's current
            // left and top, so the saved overlay sits where the user placed it.
            canvas.drawBitmap(txtComment.getDrawingCache(), txtComment.getLeft(), txtComment.getTop(), null);
        }

        return newbmp;
    }

    public void ShowCameraPreview() {
        // A fresh name is picked on every call, including the return from the comment editor, so a
        // later save or share writes a new file that has the current comment.
        strImageName = "PhotoCap" + System.currentTimeMillis() + ".jpg";

        bCamera = false;
        setContentView(R.layout.preview);
        // The preview is portrait, matching the rotated bitmap.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imageView = (ImageView) findViewById(R.id.imageView1);
        imageView.setImageBitmap(rotatedBitmap);

        btnRetake = (Button) findViewById(R.id.btn_retake);
        btnRetake.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowCamera();
            }
        });

        btnSave = (Button) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                    // Writes to the root of external storage at JPEG quality 100, then registers
                    // the file with MediaStore so it appears in the gallery.
                    File file = new File(extStorageDirectory, strImageName);
                    OutputStream outStream = new FileOutputStream(file);
                    // 変換実行
                    CommentOverImage(rotatedBitmap).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                    outStream.flush();
                    outStream.close();
                    MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());

                    new AlertDialog.Builder(_this).setTitle(R.string.INFO).setMessage(R.string.SAVED).setNegativeButton(R.string.OK, null).show();
                } catch (Exception e) {
                    // Any failure, from opening the stream to the MediaStore insert, is shown with
                    // the exception text.
                    new AlertDialog.Builder(_this).setTitle(R.string.ERROR).setMessage(e.toString()).setNegativeButton(R.string.OK, null).show();
                }
            }
        });

        btnEmail = (Button) findViewById(R.id.btn_email);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                    File file = new File(extStorageDirectory, strImageName);

                    // Writes the file only if save has not already created it under this preview's
                    // name; otherwise the existing file is attached as it is.
                    if (file.exists() == false) {
                        OutputStream outStream = new FileOutputStream(file);
                        // 変換実行
                        CommentOverImage(rotatedBitmap).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                    }

                    Uri imageUri = Uri.fromFile(file);
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // The "text/html" type and "image/jpeg" in the MMS handler make the chooser
                    // list different target apps for the same attached file.
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "PhotoCap");

                    // The chooser lets the user pick which app sends the image.
                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                } catch (Exception e) {
                    new AlertDialog.Builder(_this).setTitle(R.string.ERROR).setMessage(e.toString()).setNegativeButton(R.string.OK, null).show();
                }
            }
        });

        btnMMS = (Button) findViewById(R.id.btn_mms);
        btnMMS.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                try {
                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                    File file = new File(extStorageDirectory, strImageName);

                    // Same write-once check as the email handler, so both share paths reuse a file
                    // already written under this name.
                    if (file.exists() == false) {
                        OutputStream outStream = new FileOutputStream(file);
                        // 変換実行
                        CommentOverImage(rotatedBitmap).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                    }

                    Uri imageUri = Uri.fromFile(file);
                    Intent mmsIntent = new Intent(android.content.Intent.ACTION_SEND);
                    mmsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mmsIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    mmsIntent.setType("image/jpeg");
                    mmsIntent.putExtra(Intent.EXTRA_SUBJECT, "PhotoCap");

                    startActivity(Intent.createChooser(mmsIntent, "Send MMS"));
                } catch (Exception e) {
                    new AlertDialog.Builder(_this).setTitle(R.string.ERROR).setMessage(e.toString()).setNegativeButton(R.string.OK, null).show();
                }
            }
        });

        // Set Comment
        SetCommentText();
    }

    public void SetCommentText() {
        txtComment = (EditText) findViewById(R.id.txtComment);
        // Enables the drawing cache that CommentOverImage draws from.
        txtComment.setDrawingCacheEnabled(true);

        // With no comment, shows placeholder text, sets the width to -1 (MATCH_PARENT) and X to 0;
        // iCommentY keeps its value, so the field only gets absolute params after it has been
        // dragged.
        if (strComment == null || strComment.equals("")) {
            txtComment.setText("Input your comment here");
            iCommentWidth = -1;
            iCommentX = 0;
        } else {
            txtComment.setText(strComment);
            Rect bounds = new Rect();
            Paint textPaint = txtComment.getPaint();
            textPaint.getTextBounds(strComment, 0, strComment.length(), bounds);
            // Width is the measured text plus 40 px of room: text 200 px wide gives a field 240 px
            // wide.
            iCommentWidth = bounds.width() + 40;
        }

        // Restores the dragged position after the layout is reloaded, for example on return from
        // the comment editor.
        if (iCommentX != -1 && iCommentY != -1) {
            AbsoluteLayout.LayoutParams abs_params = new AbsoluteLayout.LayoutParams(iCommentWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, iCommentX, iCommentY);  
            txtComment.setLayoutParams(abs_params);
        }

        txtComment.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                // Coordinates are relative to the field, so x - iStartX is how far the finger has
                // moved over it since touch down.
                int x = (int)e.getX();
                int y = (int)e.getY();

                Display display= getWindowManager().getDefaultDisplay();

                if (e.getAction() == e.ACTION_DOWN) {
                    status = START_DRAGGING;
                    iStartX = x;
                    iStartY = y;
                    Log.d(TAG, "start: " + iStartX + " " + iStartY);
                    bChanged = false;
                } else if(e.getAction() == e.ACTION_UP) {
                    status = STOP_DRAGGING;
                    Log.d(TAG, "stop: " + iStartX + " " + iStartY + " " + x + " " + y);

                    // A touch with no movement is treated as a tap and opens the comment editor.
                    if (bChanged == false)
                        ShowCommentScreen();
                } else if (e.getAction() == e.ACTION_MOVE) {
                    if (status == START_DRAGGING) {
                        System.out.println("Dragging");
                        bChanged = true;
                        int current_x, current_y;
                        // New position is the field's current left and top shifted by the finger
                        // offset.
                        current_x = txtComment.getLeft() + (x - iStartX);
                        current_y = txtComment.getTop() + (y - iStartY);

                        // Clamps the field inside the display width and above the bottom bar: with
                        // a screen height of 800, a bar of 106 and a field 60 high, Y stops at
                        // 634.
                        if (current_x < 0)
                            current_x = 0;
                        if (current_y < 0)
                            current_y = 0;
                        if (current_x > display.getWidth() - txtComment.getWidth())
                            current_x = display.getWidth() - txtComment.getWidth();
                        if (current_y > iScreenHeight - iBarHeight - txtComment.getHeight())
                            current_y = iScreenHeight - iBarHeight - txtComment.getHeight();

                        // Stored so SetCommentText can place the field at the same spot when the
                        // preview is rebuilt.
                        iCommentX = current_x;
                        iCommentY = current_y;
                        AbsoluteLayout.LayoutParams abs_params = new AbsoluteLayout.LayoutParams(iCommentWidth, AbsoluteLayout.LayoutParams.WRAP_CONTENT, current_x, current_y);  
                        txtComment.setLayoutParams(abs_params);
                    }
                }

                // Returning false lets the EditText process the same events as well.
                return false;
            }
        });
    }

    public void ShowCommentScreen() {
        // Replaces the whole layout; the preview views are rebuilt when the user returns.
        setContentView(R.layout.comment);

        // Get comment
        final EditText et = (EditText) findViewById(R.id.txt_comment);
        // Prefills the editor with the current comment, which is empty on first use.
        et.setText(strComment);
        et.requestFocus();

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel leaves strComment unchanged and returns to the screen chosen by bCamera.
                HideKeyboard();

                if (bCamera)
                    ShowCamera();
                else
                    ShowCameraPreview();
            }
        });

        btnDone = (Button) findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HideKeyboard();

                // Concatenation turns the Editable into a String; an empty result makes the
                // preview show the placeholder again.
                strComment = "" + et.getText();

                if (bCamera)
                    ShowCamera();
                else
                    ShowCameraPreview();
            }
        });
    }

    public void ChangeScreen() {
        // In REGISTER mode Button01 reads SAVE, TextView02 is cleared and Button02 offers to
        // switch back; the else branch restores the login texts.
        if (iStatus == LOGIN) {
            iStatus = REGISTER;
            TextView tv1 = (TextView) findViewById(R.id.TextView01);
            tv1.setText(R.string.LOGIN_BUTTON_0002);
            Button b2 = (Button) findViewById(R.id.Button02);
            b2.setText(R.string.LOGIN_BUTTON_0001);
            TextView tv2 = (TextView) findViewById(R.id.TextView02);
            tv2.setText("");
            TextView tv3 = (TextView) findViewById(R.id.TextView03);
            tv3.setText(R.string.LOGIN_MESSAGE_0003);
            Button b1 = (Button) findViewById(R.id.Button01);
            b1.setText(R.string.SAVE);
        } else {
            iStatus = LOGIN;
            TextView tv1 = (TextView) findViewById(R.id.TextView01);
            tv1.setText(R.string.LOGIN_TITLE_0001);
            Button b2 = (Button) findViewById(R.id.Button02);
            b2.setText(R.string.LOGIN_BUTTON_0002);
            TextView tv2 = (TextView) findViewById(R.id.TextView02);
            tv2.setText(R.string.LOGIN_MESSAGE_0002);
            TextView tv3 = (TextView) findViewById(R.id.TextView03);
            tv3.setText(R.string.LOGIN_MESSAGE_0001);
            Button b1 = (Button) findViewById(R.id.Button01);
            b1.setText(R.string.LOGIN_BUTTON_0001);
        }
    }

    public void Login() {
        String email = txtEmail.getText().toString().trim();
        String pass = txtPass.getText().toString().trim();

        Log.d(TAG, "email: " + email);

        // Both fields must be non-empty after trimming; otherwise only the LOGIN_ERROR dialog is
        // shown and no request is made.
        if (!email.equals("") && !pass.equals("")) {
            dialog = ProgressDialog.show(this, "", "Connecting...", true);

            String login = email.replace("@", "").replace(".", "");
            String md5 = GetMD5(login + pass);

            String host = "";
            // Login sends only the key, while registration also sends the login, password and
            // email, URL-encoded, plus fixed app and device values.
            if (iStatus == LOGIN)
                host = HOST + "/login?user_key=" + md5;
            else
                host = HOST + "/entry?login=" + Uri.encode(login) + "&password=" + Uri.encode(pass) + "&email=" + Uri.encode(email) + "&app_type=phonecap&device_type=1" + "&user_key=" + md5;

            try {
                AsyncHttpClient client = new AsyncHttpClient();
                // Sends the GET without blocking; onSuccess runs later and treats a body
                // containing "<result>ok</result>" as success.
                client.get(host, new AsyncHttpResponseHandler() {
                    final Activity activity =_this;
                    public void onSuccess(String response) {
                        Log.d(TAG, "response: " + response);

                        if (response.indexOf("<result>ok</result>") > -1) {
                            SharedPreferences.Editor edit = settings.edit();
                            // Stores the flag that lets onCreate open the camera directly on later
                            // starts.
                            edit.putInt("Login", 1);
                            edit.commit();

                            ShowCamera();
                        } else {
                            new AlertDialog.Builder(activity)
                            .setTitle(R.string.ERROR)
                            .setMessage(R.string.LOGIN_ERROR2)
                            .setNegativeButton(R.string.OK, null)
                            .show();
                        }

                        // Hides the progress dialog after either branch of the reply check.
                        dialog.hide();
                    }
                });
            } catch (Exception e) {
                // Handles exceptions raised while creating or starting the request, closing the
                // dialog and showing CONNECTION_ERROR.
                Log.d(TAG, "error: " + e.toString());

                dialog.hide();

                new AlertDialog.Builder(this)
                .setTitle(R.string.ERROR)
                .setMessage(R.string.CONNECTION_ERROR)
                .setNegativeButton(R.string.OK, null)
                .show();
            }
        } else {
            // アラート・ダイアログを表示する場合
            new AlertDialog.Builder(this)
            .setTitle(R.string.ERROR)
            .setMessage(R.string.LOGIN_ERROR)
            .setNegativeButton(R.string.OK, null)
            .show();
        }
    }

    public String GetMD5(String string) {
        // ハッシュ生成処理
        byte[] result = null;
        try {
            // Hashes the string's bytes in the platform default charset; if MD5 is unavailable, an
            // empty string is returned.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            result = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (byte b: result) {
            // Masking with 0xff turns the signed byte into 0–255, and the loop pads to two digits:
            // byte 0x0a gives "a", then "0a"; the 16 digest bytes give 32 characters.
            String s = Integer.toHexString(b & 0xff);
            while (s.length() < 2) {
                s = "0" + s;
            }
            sb.append(s);
        }
        return sb.toString().toLowerCase();
    }

    public void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the focused view's window token, so a view must have focus when this is called.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
}
