/*
 * Builds and publishes a forum post with a title, body text that holds emoji and @-mentions, and
 * either picked images or one recorded video. The TYPE extra read in initWidget decides which
 * attachment path fills the screen, and draft title, body and mention lists are parked in
 * ClubConfig statics and preferences whenever the screen is left, then restored on the next visit.
 * Publishing from the header button checks network, title and body, then takes one of three
 * routes. Images go through a sequential savePic → getUpdata chain that collects server keys in
 * imageURLs before postData. A video upload starts when the screen loads, tracks its state in
 * mServerVideoPath and mServerVideoThumbPath, and is finished by a 3-second poll of
 * scanVideoUploadState that calls makeupData and then postDataOnline. Plain text goes straight to
 * postData.
 */
package com.cymevio.taida.ui.activity.circle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvino.library.net.ImageLoading;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.NetWorkUtil;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.issue.AvatarEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.net.service.IssueService;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.emoji.CenteredEmojiSpan;
import com.cymevio.taida.ui.util.emoji.EmojiEditText;
import com.cymevio.taida.ui.util.emoji.EmojiLayout;
import com.cymevio.taida.ui.util.emoji.EmojiParser;
import com.cymevio.taida.ui.util.imageloader.SelectActivity;
import com.cymevio.taida.ui.util.utils.BitmapUtil;
import com.cymevio.taida.ui.util.utils.Global;
import com.cymevio.taida.util.DensityUtil;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class IssueActivity extends BaseActivity {
    /**
     * Preference key for the draft body text. It is written when the screen is left, read back in
     * initWidget, and reset to "" after a successful post.
     */
    public static String ISSCONTENT = "isscontent";
    public static String ISSTITLE;
    /**
     * Passed as the TYPE extra when ImageIntent launches SelectActivity.
     */
    public static final int INTENT_CODE = 2000;
    /**
     * Extra key whose int value chooses the branch in initWidget: 1000 restores earlier images,
     * SelectActivity.INTENT_CODE reads SELECTPHOTO paths, and 102 loads a video. Any other value
     * attaches nothing.
     */
    public static final String TYPE = "intent_type";
    /**
     * Extra holding an Object[] of local image paths, read in initWidget and in onNewIntent.
     */
    public static final String SELECTPHOTO = "selectPhoto";
    /**
     * Extra with the local video file path, read only by the type 102 branch.
     */
    public static final String EXTRA_POST_VIDEO_URL = "VideoUrl";

    @Bind(R.id.activity_issue_title_ed)
    EditText activity_issue_title_ed;
    @Bind(R.id.activity_issue_title_number)
    TextView activity_issue_title_number;
    @Bind(R.id.activity_issue_content_number)
    TextView activity_issue_content_number;
    @Bind(R.id.activity_issue_bottom_view)
    View activity_issue_bottom_view;
    @Bind(R.id.activity_issue_bottom_lLay)
    LinearLayout activity_issue_bottom_lLay;
    @Bind(R.id.activity_issue_image)
    ImageView activity_issue_image;
    @Bind(R.id.activity_issue_face)
    ImageView activity_issue_face;
    @Bind(R.id.activity_issue_appoint)
    ImageView activity_issue_appoint;
    @Bind(R.id.activity_issue_done)
    TextView activity_issue_done;
    @Bind(R.id.activity_issue_horizantal)
    HorizontalScrollView activity_issue_horizantal;
    @Bind(R.id.activity_issue_horizantal_lLay)
    LinearLayout activity_issue_horizantal_lLay;
    @Bind(R.id.issue_images_number)
    TextView issue_images_number;
    @Bind(R.id.issue_images_number_lLay)
    LinearLayout issue_images_number_lLay;
    @Bind(R.id.etContent)
    EmojiEditText mContentET;
    @Bind(R.id.emojiLayout)
    EmojiLayout mEmojiLayout;
    @Bind(R.id.activity_issue_El_view)
    View mEmojiView;

    private InputMethodManager mInputMethodManager;
    /**
     * Cursor position at which the last emoji was inserted.
     */
    int index;
    int indexAT;
    /**
     * name and id are parallel lists: name.get(i) is the display name of the mentioned user whose
     * id is id.get(i). CheckAT removes both at the same index, and onActivityResult replaces both
     * together, which keeps them aligned.
     */
    List<String> name = new ArrayList<>();
    List<String> id = new ArrayList<>();
    private String mUserId = "";
    /**
     * imageWidth and imageHeight come from BitmapUtil.getViewWidth for each thumbnail and bound
     * the decode of its preview bitmap.
     */
    int imageWidth;
    int imageHeight;
    public boolean isIn = false;
    /**
     * JPEG path placed next to the video file and named by the current millisecond, for example
     * <video dir>/<millis>.jpg. The first video frame is saved there before upload.
     */
    private String mLocalVideoThumbPath;
    String mVideoPath;
    /**
     * Kept after the first decode so a retry after upload_fail can write the thumbnail again
     * without decoding the video. It is recycled in onDestroy.
     */
    private Bitmap mVideoFirstFrameBitmap;
    private File mThumbImageFile;
    /**
     * Holds "uploading" while the upload runs, "upload_fail" after an error, or the server key
     * once the upload succeeds. The publish handler and scanVideoUploadState branch on these three
     * states; mServerVideoThumbPath follows the same scheme for the thumbnail.
     */
    private String mServerVideoPath;
    private String mServerVideoThumbPath;
    /**
     * The polling subscription that calls scanVideoUploadState. It is created only when null or
     * already unsubscribed, and it is stopped once a post is sent or the upload fails.
     */
    private Subscription mLoopScanVideoSub;
    /**
     * Used as both the initial delay and the period of the poll, in milliseconds.
     */
    private final int LOOP_SCAN_UPLOAD_STATE_TIME = 3000;

    /**
     * 选中的本地图片路径，以及上传后得到的图片地址
     */
    List<String> images = new ArrayList<String>();
    /**
     * Server keys of uploaded images, in upload order. The list is cleared before each image
     * publish and after every post response, so keys never carry over between attempts.
     */
    List<String> imageURLs = new ArrayList<String>();
    /**
     * Set to the image count when publishing starts and reduced by one on each successful upload.
     */
    private int imageSize;

    /**
     * Toggles between the emoji panel and the soft keyboard, and the icon always shows the input
     * that a tap would switch to. Focus goes to the body first so the keyboard opens for it rather
     * than for the title.
     */
    @OnClick(R.id.activity_issue_face)
    protected void FaceIntent() {
        mContentET.requestFocus();
        if (isEmojiLayoutShown()) {
            mInputMethodManager.showSoftInput(mContentET, InputMethodManager.SHOW_FORCED);
            mEmojiLayout.setVisibility(View.GONE);
            mEmojiView.setVisibility(View.GONE);
            activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
        } else {
            mInputMethodManager.hideSoftInputFromWindow(mEmojiLayout.getWindowToken(), 0);
            mEmojiLayout.setVisibility(View.VISIBLE);
            mEmojiView.setVisibility(View.VISIBLE);
            activity_issue_face.setImageResource(R.drawable.keyboard);
        }
    }

    /**
     * The panel's visibility is the only record of whether emoji mode is active, so every handler
     * that hides the panel also changes this answer.
     */
    private boolean isEmojiLayoutShown() {
        return mEmojiLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);

        mInputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // Reset to "0" on every creation and set to "1" only after a post succeeds, so
        // ClubConfig.Change reflects whether this visit published.
        ClubConfig.Change = "0";
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("发表帖子");
        // Back in the header stores the draft title, body and mention lists before finishing. It
        // also drops the image selection, so picked images are not kept as part of the draft.
        setCommonLeft(R.drawable.common_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClubConfig.IMAGE.clear();
                Global.mSelectedImage = new ArrayList<String>();
                ClubConfig.issTitle = activity_issue_title_ed.getText().toString();
                PreferencesUtil.putPreferences(ISSCONTENT, mContentET.getText().toString());
                // These are reference assignments, so ClubConfig.IssuePaintId and the field id
                // become the same list object. Later changes through either name are visible
                // through both.
                ClubConfig.IssuePaintId = id;
                ClubConfig.IssuePaintName = name;
                mInputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                activity_issue_bottom_view.setVisibility(View.GONE);
                activity_issue_bottom_lLay.setVisibility(View.GONE);
                IssueActivity.this.finish();
            }
        });
        // Publish handler. setEnableFalse runs first, and the network, title and body failures
        // each turn controls back on before returning. The checks run in that fixed order.
        setCommonRight("发表", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEnableFalse();
                // Mentions whose names no longer appear in the body are dropped before any route
                // reads id.
                CheckAT(mContentET.getText().toString());
                mInputMethodManager.hideSoftInputFromWindow(activity_issue_done.getApplicationWindowToken(), 0);
                if (!NetWorkUtil.networkCanUse(IssueActivity.this)) {
                    ToastUtil.toast("请检网络设置！");
                    setEnableTure();
                    return;
                }
                if (CheckUtil.isEmpty(activity_issue_title_ed.getText().toString().trim())) {
                    ToastUtil.toast("标题不能输入为空");
                    setEnableTure();
                    return;
                }
                if (CheckUtil.isEmpty(mContentET.getText().toString().trim())) {
                    ToastUtil.toast("内容不能输入为空");
                    setEnableTure();
                    return;
                }

                // 有选择视频,则上传
                if (!TextUtils.isEmpty(mVideoPath)) {
                    File file = new File(mVideoPath);
                    // If the recorded file has been removed since the screen loaded, the screen
                    // closes instead of posting.
                    if (!file.exists()) {
                        ToastUtil.toast("本地视频文件不存在，请重新拍摄视频上传");
                        finish();
                        return;
                    }

                    // Empty status means uploadVideoInfo never set a state for this video.
                    if (TextUtils.isEmpty(mServerVideoPath) || TextUtils.isEmpty(mServerVideoThumbPath)) {
                        ToastUtil.toast("视频上传失败，请重新拍摄视频上传");
                        return;
                    }

                    // 视频上传失败,重新上传
                    if (mServerVideoPath.equals("upload_fail")
                            || mServerVideoThumbPath.equals("upload_fail")) {
                        // The thumbnail file is written again only if it has disappeared. The
                        // cached first frame is reused, or the video is decoded again if no frame
                        // is cached.
                        if (!mThumbImageFile.exists()) {
                            mLocalVideoThumbPath = file.getParentFile()
                                    .getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                            if (mVideoFirstFrameBitmap == null) {
                                mVideoFirstFrameBitmap = BitmapUtil.getFirstFrameFromVideo(mVideoPath);
                            }

                            if (mVideoFirstFrameBitmap == null) {
                                ToastUtil.toast("获取缩略图失败，请重新拍摄视频");
                                finish();
                                return;
                            }

                            mThumbImageFile = BitmapUtil.saveBitmapToDisk(mVideoFirstFrameBitmap, mLocalVideoThumbPath);
                        }
                        // Starts a fresh upload, which resets both statuses to "uploading", and
                        // shows a dialog that cannot be cancelled. The poll below then waits for
                        // the result.
                        uploadVideoInfo(mThumbImageFile, mVideoPath);
                        progressDialog = new ProgressDialog(IssueActivity.this);
                        progressDialog.setMessage("上传视屏...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        if (mLoopScanVideoSub == null || mLoopScanVideoSub.isUnsubscribed()) {
                            // interval first fires after 3000 ms and then every 3000 ms.
                            // bindToLifecycle ends it with the activity's lifecycle, and observeOn
                            // delivers each tick on the main thread so scanVideoUploadState can
                            // read the EditTexts.
                            mLoopScanVideoSub = Observable.interval(LOOP_SCAN_UPLOAD_STATE_TIME, LOOP_SCAN_UPLOAD_STATE_TIME,
                                    TimeUnit.MILLISECONDS)
                                    .compose(bindToLifecycle())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Long>() {
                                        @Override
                                        public void call(Long aLong) {
                                            scanVideoUploadState();
                                        }
                                    });
                        }
                    } else if (mServerVideoPath.equals("uploading") || mServerVideoThumbPath.equals("uploading")) {
                        // 正在上传
                        if (mLoopScanVideoSub == null || mLoopScanVideoSub.isUnsubscribed()) {
                            // The upload is still running from load time or an earlier retry, so
                            // only the poll is started and no new upload begins.
                            mLoopScanVideoSub = Observable.interval(LOOP_SCAN_UPLOAD_STATE_TIME, LOOP_SCAN_UPLOAD_STATE_TIME,
                                    TimeUnit.MILLISECONDS)
                                    .compose(bindToLifecycle())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Long>() {
                                        @Override
                                        public void call(Long aLong) {
                                            scanVideoUploadState();
                                        }
                                    });
                        }
                    } else {
                        // 上传成功
                        List<String> dataList = new ArrayList<String>();
                        // Only the video key goes into the URL list; the thumbnail key travels
                        // separately as thumbUrl.
                        dataList.add(mServerVideoPath);
                        // Mention ids are joined with commas, for example ["7","9"] gives "7,9",
                        // or "" when id is null.
                        makeupData("video", id == null ? "" : TextUtils.join(",", id), UserManager.getInstance().getUnionUserId(),
                                activity_issue_title_ed.getText().toString().trim(),
                                mContentET.getText().toString().trim(), dataList, mServerVideoThumbPath);
                    }
                } else if (!CheckUtil.isEmpty(images)) {// 有选择图片,则上传
                    // Clearing imageURLs stops keys from an earlier, broken-off attempt from being
                    // posted again.
                    imageURLs.clear();
                    imageSize = images.size();
                    if (images.size() > 0) {
                        // Only image 0 is started here; each upload's success callback in
                        // getUpdata starts the next one.
                        savePic(activity_issue_done, images.get(0), 0);
                    }
                } else { // 没有选择图片,直接发布
                    // With no attachments, postData gets an empty URL list, so it builds no image
                    // entries.
                    postData(ClubConfig.selectionId, id, UserManager.getInstance().getUnionUserId(),
                            activity_issue_title_ed.getText().toString().trim(),
                            mContentET.getText().toString().trim(), new ArrayList<String>());
                }
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Restores the title draft and its counter against the 25-character limit; a 10-character
        // title shows 15 remaining.
        if (!CheckUtil.isEmpty(ClubConfig.issTitle)) {
            Log.d("title", ClubConfig.issTitle);
            activity_issue_title_ed.setText(ClubConfig.issTitle);
            activity_issue_title_number.setText("剩余" + (25 - ClubConfig.issTitle.length()) + "字");
        }
        // setEmojiText is used so stored emoji descriptions are shown as emoji again. The counter
        // uses the 2000-character body limit.
        if (!CheckUtil.isEmpty(PreferencesUtil.getPreferences(ISSCONTENT, ""))) {
            Log.d("content", PreferencesUtil.getPreferences(ISSCONTENT, ""));
            mContentET.setEmojiText(PreferencesUtil.getPreferences(ISSCONTENT, ""));
            activity_issue_content_number.setText("剩余" + (2000 - PreferencesUtil.getPreferences(ISSCONTENT, "").length()) + "字");
        }
        // Restores the mention lists by sharing the static list objects rather than copying them.
        if (!CheckUtil.isEmpty(ClubConfig.IssuePaintId)) {
            id = ClubConfig.IssuePaintId;
            name = ClubConfig.IssuePaintName;
        }
        int type = getIntent().getExtras().getInt(TYPE);
        switch (type) {
            // Takes the images that ImageIntent parked in ClubConfig.IMAGE and then clears that
            // static, so the parked list is used only once.
            case 1000:
                Global.mSelectedImage.clear();
                images.clear();
                images.addAll(ClubConfig.IMAGE);
                ClubConfig.IMAGE.clear();
                if (!CheckUtil.isEmpty(images)) {
                    activity_issue_horizantal.setVisibility(View.VISIBLE);
                    activity_issue_horizantal_lLay.removeAllViews();
                    issue_images_number_lLay.setVisibility(View.VISIBLE);
                    issue_images_number.setText("" + images.size());

                    // Each path gets a preview row. Its delete button removes entries equal to
                    // that path from images, updates the counter, and hides the counter row when
                    // no images remain.
                    for (int i = 0; i < images.size(); i++) {
                        final String imagePath = images.get(i);
                        final View view = View.inflate(this, R.layout.issue_select_image, null);
                        final ImageView image = (ImageView) view.findViewById(R.id.issue_select_images);
                        final ImageView delete = (ImageView) view.findViewById(R.id.issue_select_images_delete);
                        int msg[] = BitmapUtil.getViewWidth(image);
                        imageWidth = msg[0];
                        imageHeight = msg[1];
                        image.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource("" + images.get(i), imageWidth, imageHeight));
                        activity_issue_horizantal_lLay.addView(view);
                        delete.setTag(i);
                        delete.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                for (int j = 0; j < images.size(); j++) {
                                    if (images.get(j).equals(imagePath)) {
                                        images.remove(j);
                                    }
                                }
                                if (images.size() == 0) {
                                    issue_images_number_lLay.setVisibility(View.GONE);
                                }
                                issue_images_number.setText("" + images.size());
                                activity_issue_horizantal_lLay.removeView(view);
                            }
                        });
                    }
                }
                break;
            // Paths returned by the image selector replace images completely. ClubConfig.IMAGE is
            // cleared because this array is now the current selection.
            case SelectActivity.INTENT_CODE:
                images.clear();
                final Object[] path = (Object[]) getIntent().getSerializableExtra(SELECTPHOTO);
                if (!CheckUtil.isEmpty(path)) {
                    ClubConfig.IMAGE.clear();
                    activity_issue_horizantal.setVisibility(View.VISIBLE);
                    activity_issue_horizantal_lLay.removeAllViews();
                    issue_images_number_lLay.setVisibility(View.VISIBLE);
                    issue_images_number.setText("" + path.length);
                    for (int i = 0; i < path.length; i++) {
                        images.add(String.valueOf(path[i]));
                        final View view = View.inflate(this, R.layout.issue_select_image, null);
                        final ImageView image = (ImageView) view.findViewById(R.id.issue_select_images);
                        final ImageView delete = (ImageView) view.findViewById(R.id.issue_select_images_delete);
                        int msg[] = BitmapUtil.getViewWidth(image);
                        imageWidth = msg[0];
                        imageHeight = msg[1];
                        image.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource("" + path[i], imageWidth, imageHeight));
                        Logger.d("" + path[i]);
                        activity_issue_horizantal_lLay.addView(view);
                        delete.setTag(i);
                        delete.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                for (int j = 0; j < images.size(); j++) {
                                    // The tag holds the row's index into path. The same index j is
                                    // used on Global.mSelectedImage, which assumes that list has
                                    // the paths in the same order as images, as ImageIntent leaves
                                    // it; the bounds check skips that removal when the list is
                                    // shorter.
                                    if (images.get(j).equals(path[Integer.parseInt("" + v.getTag())])) {
                                        images.remove(j);
// mSelectedImage 记录图片在相册中的地址;
                                        if (Global.mSelectedImage != null) {
                                            if (j < Global.mSelectedImage.size()) {
                                                Global.mSelectedImage.remove(j);
                                            }
                                        }
                                    }
                                }
                                if (images.size() == 0) {
                                    issue_images_number_lLay.setVisibility(View.GONE);
                                }
                                issue_images_number.setText("" + images.size());
                                activity_issue_horizantal_lLay.removeView(view);
                            }
                        });
                    }
                }
                break;

            // Video mode hides the image picker button and the delete button, so a video post
            // cannot be mixed with images or have its video removed here. The preview is fixed at
            // 82×55 dp.
            case 102:  // 发布视频
                if (getIntent().hasExtra(EXTRA_POST_VIDEO_URL)) {
                    mVideoPath = getIntent().getStringExtra(EXTRA_POST_VIDEO_URL);
                }

                if (!TextUtils.isEmpty(mVideoPath)) {
                    final File file = new File(mVideoPath);
                    if (!file.exists()) {
                        ToastUtil.toast("本地视频文件不存在，请重新拍摄上传");
                        finish();
                        return;
                    }

                    activity_issue_horizantal.setVisibility(View.VISIBLE);
                    issue_images_number_lLay.setVisibility(View.GONE);
                    activity_issue_image.setVisibility(View.GONE);
                    activity_issue_horizantal_lLay.removeAllViews();
                    View view = View.inflate(this, R.layout.issue_select_image, null);
                    final ImageView image = (ImageView) view.findViewById(R.id.issue_select_images);
                    final ImageView delete = (ImageView) view.findViewById(R.id.issue_select_images_delete);
                    delete.setVisibility(View.GONE);
                    image.setLayoutParams(new RelativeLayout.LayoutParams((int) DensityUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 82)
                            , (int) DensityUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 55)));

                    // May return null. The views are still built, but the null check further down
                    // toasts and closes the screen before any upload starts.
                    mVideoFirstFrameBitmap = BitmapUtil.getFirstFrameFromVideo(mVideoPath);

                    image.setImageBitmap(mVideoFirstFrameBitmap);
                    activity_issue_horizantal_lLay.addView(view);

                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    // 保存图片到临时
                    mLocalVideoThumbPath = file.getParentFile()
                            .getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

                    if (mVideoFirstFrameBitmap == null) {
                        ToastUtil.toast("获取缩略图失败，请重新拍摄视频");
                        finish();
                        return;
                    }

                    mThumbImageFile = BitmapUtil.saveBitmapToDisk(mVideoFirstFrameBitmap, mLocalVideoThumbPath);
                    // The upload starts as soon as the screen loads, so it may already be finished
                    // by the time publish is tapped.
                    uploadVideoInfo(mThumbImageFile, mVideoPath);
                }
                break;
        }


        // Inserts the emoji's description text at the cursor and re-renders the whole body, up to
        // 10 CenteredEmojiSpan emoji. For example, with body "ab", cursor 1 and a description of
        // length 4, the body becomes "a" + description + "b" and the cursor moves to 5.
        mEmojiLayout.setOnEmojiItemClickListener(new EmojiLayout.EmojiPagerAdapter.OnEmojiItemClickListener() {
            @Override
            public void onEmojiItemClick(EmojiParser.EmojiItem emojiItem) {
                if (emojiItem != null) {
                    if (mContentET.getText().getSpans(0, mContentET.length(), CenteredEmojiSpan.class).length >= 10) {
                        Toast.makeText(IssueActivity.this, "一次最多发送10个表情!", Toast.LENGTH_SHORT).show();
                    } else {
                        index = mContentET.getSelectionStart();
                        String beforeContent = "";
                        String afterContent = "";
                        // With an empty body, both halves stay "" and the emoji becomes the whole
                        // text.
                        if (!CheckUtil.isEmpty(mContentET.getText().toString())) {
                            beforeContent = mContentET.getText().toString().substring(0, index);
                            afterContent = mContentET.getText().toString().substring(index, mContentET.getText().toString().length());
                        }
                        mContentET.setEmojiText(beforeContent + emojiItem.emojiDescription + afterContent);
                        mContentET.setSelection(index + emojiItem.emojiDescription.length());
                    }
                }
            }
        });
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
        // Focusing the title hides the emoji panel but leaves the face icon unchanged.
        activity_issue_title_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (isEmojiLayoutShown()) {
                    mEmojiLayout.setVisibility(View.GONE);
                    mEmojiView.setVisibility(View.GONE);
                }
            }
        });

        mContentET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmojiLayoutShown()) {
                    mEmojiLayout.setVisibility(View.GONE);
                    mEmojiView.setVisibility(View.GONE);
                    activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                }
            }
        });
        // The bottom toolbar is shown only while the body has focus. Losing focus hides the panel
        // and sets the face icon to keyboard.
        mContentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    activity_issue_bottom_view.setVisibility(View.VISIBLE);
                    activity_issue_bottom_lLay.setVisibility(View.VISIBLE);
                    if (isEmojiLayoutShown()) {
                        mEmojiLayout.setVisibility(View.GONE);
                        mEmojiView.setVisibility(View.GONE);
                        activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                    }
                } else {
                    activity_issue_bottom_view.setVisibility(View.GONE);
                    activity_issue_bottom_lLay.setVisibility(View.GONE);
                    if (isEmojiLayoutShown()) {
                        mEmojiLayout.setVisibility(View.GONE);
                        mEmojiView.setVisibility(View.GONE);
                        activity_issue_face.setImageResource(R.drawable.keyboard);
                    }
                }
            }
        });
        // These listeners only update the remaining-character labels and do not block typing
        // beyond 2000 or 25 characters.
        mContentET.addTextChangedListener(new EditChangedListener(2000, activity_issue_content_number));
        activity_issue_title_ed.addTextChangedListener(new EditChangedListener(25, activity_issue_title_number));
    }

    /**
     * Runs the same checks as the header publish button, but on success it only hides the toolbar;
     * no request is sent from here.
     */
    @OnClick(R.id.activity_issue_done)
    protected void Done() {
        CheckAT(mContentET.getText().toString());
        activity_issue_done.setEnabled(false);
        if (!NetWorkUtil.networkCanUse(IssueActivity.this)) {
            ToastUtil.toast("请检网络设置！");
            activity_issue_done.setEnabled(true);
            return;
        }
        if (CheckUtil.isEmpty(activity_issue_title_ed.getText().toString().trim())) {
            ToastUtil.toast("标题不能输入为空");
            activity_issue_done.setEnabled(true);
            return;
        }
        if (CheckUtil.isEmpty(mContentET.getText().toString().trim())) {
            ToastUtil.toast("内容不能输入为空");
            activity_issue_done.setEnabled(true);
            return;
        }
        activity_issue_bottom_view.setVisibility(View.GONE);
        activity_issue_bottom_lLay.setVisibility(View.GONE);
    }

    /**
     * Saves the draft and opens the image selector with TYPE set to INTENT_CODE. The statements
     * after finish() still run because finish only schedules the close, so the mentions and
     * current images reach ClubConfig and Global.mSelectedImage before this screen is gone.
     */
    @OnClick(R.id.activity_issue_image)
    protected void ImageIntent() {
        CheckAT(mContentET.getText().toString());
        ClubConfig.issTitle = activity_issue_title_ed.getText().toString();
        PreferencesUtil.putPreferences(ISSCONTENT, mContentET.getText().toString());
        Log.d("title", activity_issue_title_ed.getText().toString());
        Log.d("content", mContentET.getText().toString());
        Intent intent = new Intent(this, SelectActivity.class);
        intent.putExtra(TYPE, INTENT_CODE);
        startActivity(intent);
        finish();
        ClubConfig.IssuePaintId = id;
        ClubConfig.IssuePaintName = name;
        ClubConfig.IMAGE.addAll(images);
        Global.mSelectedImage.clear();
        Global.mSelectedImage.addAll(images);
    }

    private void CheckAT(String content) {
        if (!CheckUtil.isEmpty(content)) {
            if (!CheckUtil.isEmpty(name)) {
                // 倒序遍历,删除后不会跳过下一项
                for (int i = name.size() - 1; i >= 0; i--) {
                    if (!(content.indexOf(name.get(i)) != -1)) {
                        id.remove(i);
                        name.remove(i);
                    }
                }
            }
        } else {
            name.clear();
            id.clear();
        }
    }

    /**
     * Opens the mention picker with the current ids. The chosen users come back through
     * onActivityResult under PointListActivity.INTENT_CODE.
     */
    @OnClick(R.id.activity_issue_appoint)
    protected void Appoint() {
        CheckAT(mContentET.getText().toString());
        Intent intent = new Intent(IssueActivity.this, PointListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("idList", (Serializable) id);
        intent.putExtras(bundle);
        startActivityForResult(intent, PointListActivity.INTENT_CODE);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is taken from the event, so Enter from any source hides the keyboard and
        // the bottom toolbar.
        if ((event).getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) activity_issue_title_ed.getContext().getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity_issue_title_ed.getApplicationWindowToken(), 0);
            activity_issue_bottom_view.setVisibility(View.GONE);
            activity_issue_bottom_lLay.setVisibility(View.GONE);
        }
        // Only the first, non-repeated Back press saves the draft; the default handling then
        // closes the screen. Unlike header back, it leaves ClubConfig.IMAGE and
        // Global.mSelectedImage as they are.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ClubConfig.issTitle = activity_issue_title_ed.getText().toString();
            PreferencesUtil.putPreferences(ISSCONTENT, mContentET.getText().toString());
            ClubConfig.IssuePaintId = id;
            ClubConfig.IssuePaintName = name;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        final Object[] path = (Object[]) intent.getSerializableExtra(SELECTPHOTO);
        if (!CheckUtil.isEmpty(path)) {
            activity_issue_horizantal.setVisibility(View.VISIBLE);
            activity_issue_horizantal_lLay.removeAllViews();
            for (int i = 0; i < path.length; i++) {
                final View view = View.inflate(this, R.layout.issue_select_image, null);
                final ImageView image = (ImageView) view.findViewById(R.id.issue_select_images);
                final ImageView delete = (ImageView) view.findViewById(R.id.issue_select_images_delete);
                ImageLoading.getInstance().downLoadImage(image, "file:///" + path[i], R.drawable.issue_select_image_bg);
                activity_issue_horizantal_lLay.addView(view);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current mentions and body untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PointListActivity.INTENT_CODE:
                // The picker's lists replace id and name outright, and every chosen name is
                // inserted at the cursor as "@name ". For example, names ["A","B"] insert "@A @B "
                // and the cursor moves past it.
                id = (List<String>) data.getSerializableExtra("intent_userid");
                name = (List<String>) data.getSerializableExtra("intent_username");
                indexAT = mContentET.getSelectionStart();
                String beforeContent = "";
                String afterContent = "";
                if (!CheckUtil.isEmpty(mContentET.getText().toString())) {
                    beforeContent = mContentET.getText().toString().substring(0, indexAT);
                    afterContent = mContentET.getText().toString().substring(indexAT, mContentET.getText().toString().length());
                }

                String atName = "";
                if (!CheckUtil.isEmpty(name)) {
                    for (int i = 0; i < name.size(); i++) {
                        atName += ("@" + name.get(i) + " ");
                    }
                }
                mContentET.setEmojiText(beforeContent + atName + afterContent);
                mContentET.setSelection(beforeContent.length() + atName.length());
                break;
        }
    }

    /**
     * Builds one JSON object per URL with fileUrl and type, plus thumbUrl when type is "video".
     * Its authorId argument holds the comma-joined mention ids and lands in postDataOnline's first
     * parameter, which becomes userAtTag; userId becomes authorId.
     */
    private void makeupData(String type, String authorId, String userId, String title, String content, List<String> urls, String thumbUrl) {
        JsonArray imageArray = new JsonArray();

        if (!CheckUtil.isEmpty(urls)) {
            for (int i = 0; i < urls.size(); i++) {
                JsonObject json = new JsonObject();
                json.addProperty("fileUrl", urls.get(i));

                if (!TextUtils.isEmpty(type)) {
                    json.addProperty("type", type);
                }

                if (type.equals("video") && !TextUtils.isEmpty(thumbUrl)) {
                    json.addProperty("thumbUrl", thumbUrl);
                }

                imageArray.add(json);
            }
        }

        postDataOnline(authorId, userId, title, content, imageArray);
    }


    /**
     * Sends the video post. Unlike postData, it does not clear the mention lists.
     */
    private void postDataOnline(String selectionId, String authorId, String title, String content, JsonArray array) {
        // userAtTag is sent only when mention ids exist, and imageList only when the array has
        // entries.
        JsonObject param = new JsonObject();
        if (!CheckUtil.isEmpty(selectionId)) {
            param.addProperty("userAtTag", selectionId);
        }
        param.addProperty("authorId", authorId);
        param.addProperty("title", title);
        param.addProperty("content", content);
        if (!CheckUtil.isEmpty(array)) {
            param.add("imageList", array);
        }


        // The board id in the request comes from ClubConfig.selectionId, not from the selectionId
        // parameter.
        RestClient.getInstance()
                .postIssue()
                .getIssue(ClubConfig.selectionId, param, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        // Every response clears collected keys, dismisses the video dialog and
                        // turns controls back on before the result code is examined.
                        imageURLs.clear();
                        setEnableTure();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        activity_issue_done.setEnabled(true);
                        if (!CheckUtil.isEmpty(jsonObject)) {
                            // oper_code 1 marks success; any other value shows the server's
                            // message.
                            if (jsonObject.get("oper_code").getAsInt() == 1) {
                                ToastUtil.toast("发表成功");
                                // On success the draft title, body and ClubConfig.IssuePaint are
                                // cleared so the next visit starts empty.
                                ClubConfig.Change = "1";
                                IssueActivity.this.finish();
                                ClubConfig.issTitle = "";
                                PreferencesUtil.putPreferences(IssueActivity.ISSCONTENT, "");
                                ClubConfig.IssuePaint = "";
                            } else {
                                String message = jsonObject.get("message").getAsString();
                                // For this specific server message the draft is written back so
                                // the user can retry without retyping.
                                if (message.equals("一分钟内最多发帖3次")) {
                                    ClubConfig.issTitle = activity_issue_title_ed.getText().toString();
                                    PreferencesUtil.putPreferences(IssueActivity.ISSCONTENT, mContentET.getText().toString());
                                    ClubConfig.IssuePaint = mUserId;
                                }
                                ToastUtil.toast(message);
                                ClubConfig.Change = "0";
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                        ToastUtil.toast("发表失败");
                        setEnableTure();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        imageURLs.clear();
                        activity_issue_done.setEnabled(true);
                    }
                });

    }

    /**
     * 发布帖子
     *
     * @param selectionId 板块Id
     * @param userId      社圈好友的Id
     * @param authorId    用户ID
     * @param title       主题
     * @param content     发表内容
     * @param url         上传图片url
     */
    private void postData(String selectionId, List<String> userId, String authorId, String title, String content, List<String> url) {
        // Joins the ids without a trailing comma, for example ["7","9"] gives "7,9".
        String userIds = "";
        JsonArray imageArray = new JsonArray();

        if (!CheckUtil.isEmpty(userId)) {
            for (int i = 0; i < userId.size(); i++) {
                if (i == userId.size() - 1) {
                    userIds += userId.get(i);
                } else {
                    userIds += userId.get(i) + ",";
                }
            }
        }
        Log.d("userATId", userIds);
        // Every URL is tagged "images", unlike the "video" type set in makeupData.
        if (!CheckUtil.isEmpty(url)) {
            for (int i = 0; i < url.size(); i++) {
                JsonObject json = new JsonObject();
                json.addProperty("fileUrl", url.get(i));
                json.addProperty("type", "images");
                imageArray.add(json);
            }
        }
        JsonObject param = new JsonObject();
        if (!CheckUtil.isEmpty(userIds)) {
            param.addProperty("userAtTag", userIds);
        }
        param.addProperty("authorId", authorId);
        param.addProperty("title", title);
        param.addProperty("content", content);
        if (!CheckUtil.isEmpty(imageArray)) {
            param.add("imageList", imageArray);
        }
        RestClient.getInstance()
                .postIssue()
                .getIssue(ClubConfig.selectionId, param, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        imageURLs.clear();
                        setEnableTure();
                        activity_issue_done.setEnabled(true);
                        if (!CheckUtil.isEmpty(jsonObject)) {
                            if (jsonObject.get("oper_code").getAsInt() == 1) {
                                ToastUtil.toast("发表成功");
                                ClubConfig.Change = "1";
                                IssueActivity.this.finish();
                                ClubConfig.issTitle = "";
                                PreferencesUtil.putPreferences(IssueActivity.ISSCONTENT, "");
                                // Clearing the static lists also empties id and name whenever they
                                // are the same objects, as after initWidget or a back press.
                                ClubConfig.IssuePaintId.clear();
                                ClubConfig.IssuePaintName.clear();
                                name.clear();
                                id.clear();
                            } else {
                                String message = jsonObject.get("message").getAsString();
                                // On this rate-limit message the draft and mentions are parked for
                                // a retry. A re-login message instead opens LoginActivity in
                                // addition to the toast.
                                if (message.equals("一分钟内最多发帖3次")) {
                                    ClubConfig.issTitle = activity_issue_title_ed.getText().toString();
                                    PreferencesUtil.putPreferences(IssueActivity.ISSCONTENT, mContentET.getText().toString());

                                    ClubConfig.IssuePaintId = id;
                                    ClubConfig.IssuePaintName = name;
                                } else if (message.equals("请重新登录")) {
                                    // 重新登录
                                    startActivity(new Intent(IssueActivity.this, LoginActivity.class));
                                }
                                ToastUtil.toast(message);
                                ClubConfig.Change = "0";
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                        ToastUtil.toast("发表失败");
                        setEnableTure();
                        imageURLs.clear();
                        activity_issue_done.setEnabled(true);
                    }
                });

    }

    /**
     * Dialog for the video flow, dismissed by handleError, the post callbacks and onDestroy.
     * getUpdata uses its own local dialog, which none of those dismiss.
     */
    ProgressDialog progressDialog;

    /**
     * Uploads the saved copy of image j. On success with a key, it either saves and uploads image
     * j+1 or, after the last image, posts with all keys, so three images run 0 → 1 → 2 → postData.
     * A failure or a missing key stops the chain and re-enables controls.
     */
    public void getUpdata(final View view, String path, final int j) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("上传图片...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        File file = new File(path);

        TypedFile typedFile = new TypedFile("multipart/form-data", file);

        RestClient.getInstance().issueImage().uploadAvatar(typedFile, new Callback<AvatarEntity>() {
            @Override
            public void success(AvatarEntity avatarEntity, Response response) {
                // Each upload success, with or without a key, reduces imageSize by one.
                imageSize--;
                progressDialog.dismiss();
                if (!CheckUtil.isEmpty(avatarEntity)) {
                    if (!CheckUtil.isEmpty(avatarEntity.key)) {
                        imageURLs.add(avatarEntity.key);
                        if (j < (images.size() - 1)) {
                            savePic(view, images.get(j + 1), j + 1);
                        } else {
                            postData(ClubConfig.selectionId, id, UserManager.getInstance().getUnionUserId(),
                                    activity_issue_title_ed.getText().toString().trim(),
                                    mContentET.getText().toString().trim(), imageURLs);
                        }
                    } else {
                        setEnableTure();
                        activity_issue_done.setEnabled(true);
                    }
                } else {
                    setEnableTure();
                    activity_issue_done.setEnabled(true);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.dismiss();
                setEnableTure();
                activity_issue_done.setEnabled(true);
                Log.d("ddd=", error + "");
                // A timeout is recognised only by comparing the error's text form.
                if ((error + "").equals("retrofit.RetrofitError: timeout")) {
                    Toast.makeText(IssueActivity.this, "网络超时", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Decodes the image through BitmapUtil with 600×600 as the requested size, writes it as a PNG
     * under the external storage directory's taida folder, and passes that file to getUpdata. PNG
     * is lossless, so the quality value 90 has no effect.
     */
    public void savePic(View view, String path, int j) {
        Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromResource("" + path, 600, 600);
        String fileName = null;
        try {
            String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/taida/";
            File dirFile = new File(sdCardDir);  //目录转化成文件夹
            if (!dirFile.exists()) {              //如果不存在，那就建立这个文件夹
                dirFile.mkdirs();
            }
            //文件夹有啦，就可以保存图片啦
            fileName = dirFile.getAbsolutePath() + "/" + SystemDate() + ".png";

            File file = new File(fileName);
            try {
                if (!file.createNewFile()) {
                    System.out.println("File already exists");
                }
            } catch (IOException ex) {
                System.out.println(ex);
            }
            FileOutputStream out = new FileOutputStream(file);
            if (out != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled once written, because only the file is uploaded.
        bitmap.recycle();
        getUpdata(view, fileName, j);
    }

    /**
     * Formats the current time as yyyyMMddHHmmss, a 14-digit string used as the image file name.
     */
    private String SystemDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = formatter.format(new Date(System.currentTimeMillis()));
        return date;
    }


    /**
     * 上传帖子的视频数据
     */
    private void uploadVideoInfo(File thumbFile, String videoPath) {
        // Both statuses are set to "uploading" before the argument check, so an early return
        // leaves them at that value.
        mServerVideoPath = "uploading";
        mServerVideoThumbPath = "uploading";
        final List<String> paths = new ArrayList<>();
        if (thumbFile == null || TextUtils.isEmpty(videoPath)) {
            return;
        }

        final File videoFile = new File(videoPath);
        final TypedFile videoTypedFile = new TypedFile("multipart/form-data", videoFile);
        final TypedFile thumbTypedFile = new TypedFile("multipart/form-data", thumbFile);
        final IssueService service = RestClient.getInstance().issueImage();

        // zip waits for both uploads. The list it returns is always [thumbnail key, video key] in
        // that order, and handleUploadVideoData reads index 0 as the thumbnail and index 1 as the
        // video. Any error goes to handleError, which marks both paths as failed so the next
        // publish uploads again.
        Observable.zip(service.uploadAvatar(thumbTypedFile), service.uploadAvatar(videoTypedFile),
                new Func2<AvatarEntity, AvatarEntity, List<String>>() {
                    @Override
                    public List<String> call(AvatarEntity avatarEntity, AvatarEntity avatarEntity2) {
                        paths.add(avatarEntity.key);
                        paths.add(avatarEntity2.key);
                        return paths;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(list -> {
                    handleUploadVideoData(list);
                }, throwable -> {
                    handleError(throwable);
                });
    }

    /**
     * Replaces the "uploading" markers with the server keys, index 1 for the video and index 0 for
     * the thumbnail. It does not publish itself; the next poll tick sees the keys and publishes.
     */
    final void handleUploadVideoData(List<String> list) {
        if (list == null && list.size() < 2) {
            return;
        }

        if (!TextUtils.isEmpty(mServerVideoPath)) {
            mServerVideoPath = list.get(1);
        }

        if (!TextUtils.isEmpty(mServerVideoThumbPath)) {
            mServerVideoThumbPath = list.get(0);
        }
        Log.e("mServerVideoPath", "========================" + mServerVideoPath + ">>>>>>" + mServerVideoThumbPath);
    }

    /**
     * Marks both statuses "upload_fail" so the next publish tap re-uploads, and stops the poll so
     * no post is sent for this attempt.
     */
    private void handleError(Throwable e) {
        mServerVideoPath = "upload_fail";
        mServerVideoThumbPath = "upload_fail";
        if (mLoopScanVideoSub != null && !mLoopScanVideoSub.isUnsubscribed()) {
            mLoopScanVideoSub.unsubscribe();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        setEnableTure();
        ToastUtil.toast("网络错误");
    }

    /**
     * Shows how many characters remain against countNum after every change. For example, with
     * limit 25, 25 characters show "剩余0字" and 30 characters show the over-limit text.
     */
    class EditChangedListener implements TextWatcher {

        private int countNum;
        private TextView view;

        public EditChangedListener(int countNum, TextView view) {
            super();
            this.countNum = countNum;
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (countNum >= s.length()) {
                view.setText("剩余" + (countNum - s.length()) + "字");
            } else {
                view.setText("不能再输入");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * Runs on each poll tick. It returns while both statuses are still "uploading" or both are
     * "upload_fail", and otherwise stops the poll before posting so only one post is made.
     */
    private void scanVideoUploadState() {
        if (TextUtils.isEmpty(mServerVideoPath) || TextUtils.isEmpty(mServerVideoThumbPath)) {
            ToastUtil.toast("视频上传失败，请重新拍摄视频上传");
            return;
        }

        if ((mServerVideoPath.equals("uploading"))
                && mServerVideoThumbPath.equals("uploading")) {
            return;
        }

        if (mServerVideoPath.equals("upload_fail")
                && mServerVideoThumbPath.equals("upload_fail")) {
            return;
        }


        if (mLoopScanVideoSub != null && !mLoopScanVideoSub.isUnsubscribed()) {
            mLoopScanVideoSub.unsubscribe();
        }

        List<String> dataList = new ArrayList<String>();
        dataList.add(mServerVideoPath);
        makeupData("video", id == null ? "" : TextUtils.join(",", id), UserManager.getInstance().getUnionUserId(),
                activity_issue_title_ed.getText().toString().trim(),
                mContentET.getText().toString().trim(), dataList, mServerVideoThumbPath);
    }

    /**
     * Releases the cached first frame and the video dialog. Polls and uploads bound with
     * bindToLifecycle are ended by that binding.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoFirstFrameBitmap != null) {
            mVideoFirstFrameBitmap.recycle();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
