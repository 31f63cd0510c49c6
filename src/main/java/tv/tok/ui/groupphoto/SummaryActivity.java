/*
 * Shows a group photo fetched from a URL and offers one share button per supported app that is
 * installed, plus the generic Android share. onCreate restores the URLs and share texts from saved
 * state or the intent, then builds a grid of buttons sized by orientation and screen size. It
 * downloads the image on a worker thread into a temp file and decodes it into a bitmap. Back on
 * the UI thread it shows the image and share bar, then either saves to the gallery or offers once
 * to enable auto-save, and logs completion. onDestroy frees the bitmap, deletes the temp file and,
 * when a message URL exists, opens the message screen.
 */
package tv.tok.ui.groupphoto;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.LoaderDialog;
import tv.tok.R;
import tv.tok.TokTvMessageActivity;
import tv.tok.ToolbarActivity;
import tv.tok.conference.ConferenceManager;
import tv.tok.net.HttpClient;
import tv.tok.onboarding.ActionLogger;
import tv.tok.permission.PermissionHelper;
import tv.tok.util.AndroidSharer;
import tv.tok.util.FacebookUtils;
import tv.tok.util.GroupPhotoPrefs;
import tv.tok.util.InstagramUtils;
import tv.tok.util.IoUtils;
import tv.tok.util.OrientationIntents;
import tv.tok.util.StringUtils2;
import tv.tok.util.TwitterSharer;
import tv.tok.util.WeChatSharer;

public class SummaryActivity extends ToolbarActivity {
    private final static String logTag = AppGlobals.logTag + ".SummaryActivity";

    private View shareBar;
    private ImageView imageView;
    /**
     * Loader shown while the download runs; both the success and the failure branch dismiss it.
     */
    private ProgressDialog progressDialog2;
    /**
     * Written by the download thread and read on the UI thread only after runOnUiThread posts the
     * result.
     */
    private Bitmap bitmap;
    private String imageUrl;
    private String messageUrl;
    private String title;
    private String shareTextDefault;
    private String shareTextFacebook;
    private String shareTextTwitter;
    private String shareTextInstagram;
    private String shareTextWechat;
    /**
     * Temp JPEG holding the download; every share button and saveToGallery read from it, and
     * onDestroy deletes it.
     */
    private File imageFile;
    /**
     * Read once in onCreate; if it is false, a later grant through enableAutoSave saves the
     * current photo directly.
     */
    private boolean autoSaveEnabled;


    public SummaryActivity() {
        super(R.layout.toktv_activity_group_photo_summary);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over intent extras, so the values survive recreation; the
        // keys match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            messageUrl = savedInstanceState.getString("message_url");
            imageUrl = savedInstanceState.getString("image_url");
            title = savedInstanceState.getString("title");
            shareTextDefault = savedInstanceState.getString("shareText_default");
            shareTextFacebook = savedInstanceState.getString("shareText_facebook");
            shareTextTwitter = savedInstanceState.getString("shareText_twitter");
            shareTextInstagram = savedInstanceState.getString("shareText_instagram");
            shareTextWechat = savedInstanceState.getString("shareText_wechat");
        } else {
            messageUrl = getIntent().getStringExtra("message_url");
            imageUrl = getIntent().getStringExtra("image_url");
            title = getIntent().getStringExtra("title");
            shareTextDefault = getIntent().getStringExtra("shareText_default");
            shareTextFacebook = getIntent().getStringExtra("shareText_facebook");
            shareTextTwitter = getIntent().getStringExtra("shareText_twitter");
            shareTextInstagram = getIntent().getStringExtra("shareText_instagram");
            shareTextWechat = getIntent().getStringExtra("shareText_wechat");
        }

        // When isRecreating reports true, setup stops after the fields are restored, so no views,
        // loader or download are set up in that pass.
        if (isRecreating()) {
            return;
        }

        // check if auto-save is enabled
        autoSaveEnabled = GroupPhotoPrefs.isAutoSaveEnabled(this);

        // setup views
        imageView = (ImageView) findViewById(R.id.toktv_groupphoto);
        shareBar = findViewById(R.id.toktv_sharebar);
        LinearLayout shareBarGrid = (LinearLayout) findViewById(R.id.toktv_sharegrid);

        // figure out how many buttons to display per row
        Configuration config = getResources().getConfiguration();
        boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Masking screenLayout isolates the size class; the size constants are ordered, so LARGE
        // and XLARGE both count as tablet.
        boolean tablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Both branches overwrite the initial value: phone portrait 2, phone landscape 4, tablet
        // portrait 4, tablet landscape 6.
        int buttonsPerRow = 2;
        if (landscape) {
            buttonsPerRow = tablet ? 6 : 4;
        } else {
            buttonsPerRow = tablet ? 4 : 2;
        }

        // gather buttons
        List<Button> buttons = new ArrayList<Button>();
        // App-specific buttons appear only when that app is installed; the generic Android button
        // is always added last, so the list is never empty.
        if (FacebookUtils.isFacebookInstalled(this)) {
            buttons.add(createFacebookButton());
        }
        if (TwitterSharer.isTwitterInstalled(this)) {
            buttons.add(createTwitterButton());
        }
        if (InstagramUtils.isInstagramInstalled(this)) {
            buttons.add(createInstagramButton());
        }
        if (WeChatSharer.isWeChatInstalled(this)) {
            buttons.add(createWeChatButton());
        }
        buttons.add(createAndroidButton());

        // add buttons
        int rows = buttons.size() / buttonsPerRow;
        if (buttons.size() % buttonsPerRow > 0) {
            rows++;
        }
        int margin = Math.round(getResources().getDimension(R.dimen.toktv_sharebutton_margin));
        for (int row = 0; row < rows; row++) {
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            // Buttons are taken from the front of the list, so their order is kept and only the
            // last row can be short. Width 0 with weight 1 splits each row evenly, so a lone
            // button in the last row spans the full width minus its margins.
            for (int col = 0; col < buttonsPerRow; col++) {
                if (buttons.size() > 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    params.setMargins(margin, margin, margin, margin);
                    rowLayout.addView(buttons.remove(0), params);
                }
            }
            shareBarGrid.addView(rowLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        setTitleRes(R.string.toktv_group_photo_title);
        setHomeUp(true);

        // show progress dialog
        progressDialog2 = new LoaderDialog(this);
        progressDialog2.show();

        // download image
        bitmap = null;
        // The timestamp in the name keeps temp files from separate runs apart.
        imageFile = new File(AppGlobals.getTempDir(this, true), ".toktvgptmp-" + System.currentTimeMillis() + ".jpg");
        // Network and file I/O run off the main thread. Any failure is logged and leaves bitmap
        // null, which the UI-thread block treats as the error case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // download image to file
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    is = HttpClient.fetch(SummaryActivity.this, imageUrl).getBody();
                    fos = new FileOutputStream(imageFile);
                    IoUtils.copyStream(is, fos);
                    // decodeFile yields null when the bytes are not a decodable image, which also
                    // leads to the error branch.
                    bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                } catch (Throwable t) {
                    Log.e(logTag, "unable to download social photo", t);
                } finally {
                    IoUtils.closeInputStream(is);
                    IoUtils.closeOutputStream(fos);
                }
                // Results go back to the main thread; the isFinishing check skips UI work for an
                // activity that is already closing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                        if (bitmap != null) {
                            // update UI
                            imageView.setImageBitmap(bitmap);
                            // Any exception from dismiss is swallowed, so a failed dismiss cannot
                            // keep the share bar hidden.
                            if (progressDialog2 != null && progressDialog2.isShowing()) {
                                try {
                                    progressDialog2.dismiss();
                                } catch (Throwable t) {
                                }
                            }
                            shareBar.setVisibility(View.VISIBLE);

                            // if permission granted, store image
                            if (autoSaveEnabled && PermissionHelper.hasPermission(SummaryActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                saveToGallery();
                            } else {
                                // suggest storing image
                                SharedPreferences prefs = AppGlobals.getPreferences(SummaryActivity.this);
                                // The flag is stored before the dialog is shown, so the prompt
                                // appears at most once for this preferences store, whether the
                                // user accepts, cancels or dismisses it.
                                if (!prefs.getBoolean("groupPhotoAutoSaveRequested", false)) {
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    prefsEditor.putBoolean("groupPhotoAutoSaveRequested", true);
                                    prefsEditor.apply();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SummaryActivity.this);
                                    builder.setMessage(R.string.toktv_profile_action_save_groupphotos);
                                    builder.setPositiveButton(R.string.toktv_ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            enableAutoSave();
                                        }
                                    });
                                    builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(true);
                                    builder.show();
                                }
                            }

                            /**
                             * LOG.ACTION
                             * - GROUP_PHOTO_COMPLETED
                             */

                            ActionLogger.logAction(SummaryActivity.this, ActionLogger.Type.GROUP_PHOTO_COMPLETED);
                        } else {
                            // show toast
                            if (progressDialog2 != null && progressDialog2.isShowing()) {
                                try {
                                    progressDialog2.dismiss();
                                } catch (Throwable t) {
                                }
                            }
                            Toast.makeText(SummaryActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();

        // Keeps the screen awake while a conference is active.
        if (ConferenceManager.isInConference()) {
            imageView.setKeepScreenOn(true);
        }
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only message_url is skipped when null; the other keys are written even when their values
        // are null.
        if (messageUrl != null) {
            outState.putString("message_url", messageUrl);
        }
        outState.putString("image_url", imageUrl);
        outState.putString("title", title);
        outState.putString("shareText_default", shareTextDefault);
        outState.putString("shareText_facebook", shareTextFacebook);
        outState.putString("shareText_twitter", shareTextTwitter);
        outState.putString("shareText_instagram", shareTextInstagram);
        outState.putString("shareText_wechat", shareTextWechat);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // During recreation, cleanup and the message launch are skipped, so the message screen
        // opens only when the activity is really closed.
        if (isRecreating()) {
            return;
        }

        // recycle frees the bitmap's pixel memory, and nulling the field prevents any later use of
        // the recycled bitmap.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }

        if (imageFile != null) {
            imageFile.delete();
            imageFile = null;
        }

        // open the message screen with the given message URL
        if (messageUrl != null && messageUrl.length() > 0) {
            Intent intent = new Intent(this, TokTvMessageActivity.class);
            intent.putExtra("type", "url");
            intent.putExtra("message", messageUrl);
            OrientationIntents.startWithOrientation(this, intent);
        }
    }


    /**
     * Only a grant stores the auto-save preference and saves the current photo; a denial shows a
     * toast and leaves the preference unchanged.
     */
    private void enableAutoSave() {
        PermissionHelper.requestStoragePermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                GroupPhotoPrefs.setAutoSaveEnabled(SummaryActivity.this, true);
                saveToGallery();
            }

            @Override
            public void onDenied() {
                Toast.makeText(SummaryActivity.this, R.string.toktv_permission_storage_missing, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Copies the temp file into the pictures directory under a timestamp name, then asks
     * MediaScannerConnection to index it so gallery apps list it. If the copy fails, the scan is
     * skipped.
     */
    private void saveToGallery() {
        File dstFile = new File(AppGlobals.getPicturesDir(true), System.currentTimeMillis() + ".jpg");
        try {
            IoUtils.copyFile(imageFile, dstFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{dstFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
    }


    @SuppressLint("InflateParams")
    private Button createFacebookButton() {
        // The inflater gets a null parent, so the button has no layout params yet; the grid loop
        // supplies them in addView.
        Button button = (Button) getLayoutInflater().inflate(R.layout.toktv_activity_group_photo_summary_share_facebook, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty share text gets a trailing space, while null or empty text is passed
                // unchanged; the sharer receives the temp file with the JPEG MIME type.
                String fbText = shareTextFacebook;
                if (!StringUtils2.isEmpty(fbText)) {
                    fbText += " ";
                }

                FacebookUtils.shareToFacebook(SummaryActivity.this, fbText, imageFile, "image/jpeg");
            }
        });
        return button;
    }


    @SuppressLint("InflateParams")
    private Button createTwitterButton() {
        Button button = (Button) getLayoutInflater().inflate(R.layout.toktv_activity_group_photo_summary_share_twitter, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same text handling as the Facebook button, using the Twitter share text.
                String tweetText = shareTextTwitter;
                if (!StringUtils2.isEmpty(tweetText)) {
                    tweetText += " ";
                }

                TwitterSharer.shareToTwitter(SummaryActivity.this, tweetText, imageFile, "image/jpeg");
            }
        });
        return button;
    }


    @SuppressLint("InflateParams")
    private Button createInstagramButton() {
        Button button = (Button) getLayoutInflater().inflate(R.layout.toktv_activity_group_photo_summary_share_instagram, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same text handling as the Facebook button, using the Instagram share text.
                String instaText = shareTextInstagram;
                if (!StringUtils2.isEmpty(instaText)) {
                    instaText += " ";
                }

                InstagramUtils.shareToInstagram(SummaryActivity.this, instaText, imageFile, "image/jpeg");
            }
        });
        return button;
    }


    @SuppressLint("InflateParams")
    private Button createWeChatButton() {
        Button button = (Button) getLayoutInflater().inflate(R.layout.toktv_activity_group_photo_summary_share_wechat, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same text handling as the Facebook button, using the WeChat share text.
                String weChatText = shareTextWechat;
                if (!StringUtils2.isEmpty(weChatText)) {
                    weChatText += " ";
                }

                WeChatSharer.shareToWeChat(SummaryActivity.this, weChatText, imageFile, "image/jpeg");
            }
        });
        return button;
    }


    @SuppressLint("InflateParams")
    private Button createAndroidButton() {
        Button button = (Button) getLayoutInflater().inflate(R.layout.toktv_activity_group_photo_summary_share_android, null);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same text handling as the Facebook button, using the default share text for the
                // system share.
                String shareText = shareTextDefault;
                if (!StringUtils2.isEmpty(shareText)) {
                    shareText += " ";
                }

                AndroidSharer.shareToAndroid(SummaryActivity.this, shareText, imageFile, "image/jpeg");
            }
        });
        return button;
    }
}
