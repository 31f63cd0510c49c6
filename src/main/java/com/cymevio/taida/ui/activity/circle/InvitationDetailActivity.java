/*
 * Shows one circle topic with its reply floors, and lets the signed-in user like, share, reply to
 * or moderate it. A load (initData for all floors, initLandlordData for the poster's floors only)
 * fetches page one through Retrofit callbacks. setHeaderUI then fills the list header with the
 * author, text, up to nine images or one video cached to a file before playing, and records
 * topicId, authorId and the essence, top and lock flags; the adapter takes the replies, and
 * onLoadData appends later pages by the page counter. A reply is composed in the bottom bar from
 * text, emoji, @-mentions held in the parallel id and name lists, and picked images; gotoUser
 * checks the token, then savePic and getUpdata upload the images one at a time before
 * setReplyLandlord posts the reply. Picking images finishes this activity and starts
 * SelectActivity, handing the draft over in static ClubConfig and Global fields that initWidget
 * reads back in the next instance.
 */
package com.cymevio.taida.ui.activity.circle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;

import com.galvino.library.swiperefresh.XListView;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.NetWorkUtil;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jakewharton.rxbinding.view.RxView;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.circle.CircleDetailEntity;
import com.cymevio.taida.entity.circle.UsersEntity;
import com.cymevio.taida.entity.issue.AvatarEntity;
import com.cymevio.taida.entity.user.UserInfoPhone;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.user.OtherUserActivity;
import com.cymevio.taida.ui.adapter.circle.InvitationDetailAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.ui.util.emoji.CenteredEmojiSpan;
import com.cymevio.taida.ui.util.emoji.EmojiEditText;
import com.cymevio.taida.ui.util.emoji.EmojiLayout;
import com.cymevio.taida.ui.util.emoji.EmojiParser;
import com.cymevio.taida.ui.util.emoji.EmojiTextView;
import com.cymevio.taida.ui.util.imageloader.SelectActivity;
import com.cymevio.taida.ui.util.utils.BitmapUtil;
import com.cymevio.taida.ui.util.utils.Global;
import com.cymevio.taida.ui.view.ResizableImageView;
import com.cymevio.taida.ui.view.RoundProgressBar;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.ui.view.percentlayoutextends.PercentRelativeLayout;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.FileUtil;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.TimeHelper;
import com.cymevio.taida.util.UserManager;
import com.cymevio.taida.wxapi.WXApiConnector;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 帖子详情
 */
public class InvitationDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key read by initWidget with getIntent().getExtras().getInt, so the starting Intent
     * must carry an extras bundle. Its value picks how the draft is restored:
     * SelectActivity.INTENT_CODE reads image paths from SELECTPHOTO, 1002 reads them from
     * ClubConfig.IMAGE, and any other value restores nothing. This class also puts INTENT_CODE
     * under this key when it starts SelectActivity and ReportActivity.
     */
    public static final String INTENT_TYPE = "intent_type";

    /**
     * Extra holding an Object array of picked image paths; initWidget turns each element into a
     * string with String.valueOf before storing it in images.
     */
    public static final String SELECTPHOTO = "selectPhoto";

    /**
     * Reply list; its header is the topic view inflated in initWidget, so the header scrolls away
     * with the replies.
     */
    @Bind(R.id.activity_invitation_xListView)
    XListView activity_invitation_xListView;
    private InvitationDetailAdapter adapter;
    /**
     * These header views live in the inflated header layout, not the activity layout, so
     * initInvitationHeaderView looks them up by hand; they stay null until it runs.
     */
    private RoundAngleImageView activity_invitation_detail_user_icon;
    private TextView activity_invitation_detail_username;
    private TextView activity_invitation_detail_user_rank;
    private TextView activity_invitation_detail_user_type;
    private TextView activity_invitation_detail_time;
    private TextView activity_invitation_detail_floor;
    private TextView activity_invitation_detail_title_type;
    private TextView activity_invitation_detail_title;
    private EmojiTextView activity_invitation_detail_content;
    private LinearLayout activity_invitation_detail_images_lLay;
    private ImageView activity_invitation_detail_taglist;
    private ResizableImageView activity_invitation_detail_header_image1;
    private ResizableImageView activity_invitation_detail_header_image2;
    private ResizableImageView activity_invitation_detail_header_image3;
    private ResizableImageView activity_invitation_detail_header_image4;
    private ResizableImageView activity_invitation_detail_header_image5;
    private ResizableImageView activity_invitation_detail_header_image6;
    private ResizableImageView activity_invitation_detail_header_image7;
    private ResizableImageView activity_invitation_detail_header_image8;
    private ResizableImageView activity_invitation_detail_header_image9;
    private LinearLayout activity_invitation_detail_header_lLay;
    private TextView activity_invitation_detail_praised;
    private LinearLayout activity_invitation_detail_reply_lay;
    private ImageView lockInvitation_img;

    /**
     * Overlay made visible by setHeaderUI while the topic is locked and hidden when it is
     * unlocked.
     */
    @Bind(R.id.uncklick_bottom)
    ImageView uncklick_bottom;

    /**
     * Compose bar; it and activity_issue_share_lLay swap visibility, the share/like bar showing
     * when idle and this bar while a reply is being written.
     */
    @Bind(R.id.activity_issue_bottom_lLay)
    LinearLayout activity_issue_bottom_lLay;
    /**
     * Spacer shown under the compose bar together with the emoji panel or the image panel, and
     * hidden with them.
     */
    @Bind(R.id.activity_issue_El_view)
    View activity_issue_El_view;
    @Bind(R.id.emojiLayout)
    EmojiLayout emojiLayout;
    @Bind(R.id.activity_issue_appoint)
    ImageView activity_issue_appoint;
    @Bind(R.id.activity_issue_image)
    ImageView activity_issue_image;
    @Bind(R.id.activity_issue_done)
    TextView activity_issue_done;
    @Bind(R.id.activity_issue_face)
    ImageView activity_issue_face;
    @Bind(R.id.etContent)
    EmojiEditText etContent;

    @Bind(R.id.activity_issue_share_lLay)
    LinearLayout activity_issue_share_lLay;
    @Bind(R.id.activity_issue_share_bn)
    ImageView activity_issue_share_bn;
    @Bind(R.id.activity_issue_like_bn)
    ImageView activity_issue_like_bn;
    @Bind(R.id.activity_issue_replay_bn)
    TextView activity_issue_replay_bn;
    @Bind(R.id.activity_issue_view)
    View activity_issue_view;
    @Bind(R.id.activity_invitation_detail_add_lLay)
    LinearLayout activity_invitation_detail_add_lLay;
    @Bind(R.id.activity_invitation_detail_select_lLay)
    ImageView activity_invitation_detail_select_lLay;
    @Bind(R.id.activity_invitation_detail_add_image)
    LinearLayout activity_invitation_detail_add_image;
    @Bind(R.id.activity_invitation_detail_select_images)
    ImageView activity_invitation_detail_select_images;
    @Bind(R.id.activity_invitation_detail_horizontal)
    HorizontalScrollView activity_invitation_detail_horizontal;
    @Bind(R.id.activity_invitation_detail_image_number)
    TextView activity_invitation_detail_image_number;
    /**
     * Fetched in onCreate; used to force the keyboard open for replying and to hide it before
     * panels are shown or other screens start.
     */
    InputMethodManager mInputMethodManager;
    @Bind(R.id.activity_invitation_detail_ima_poi_lLay)
    LinearLayout activity_invitation_detail_ima_poi_lLay;
    @Bind(R.id.activity_issue_like_number)
    TextView activity_issue_like_number;
    /**
     * Cursor position where the last emoji was inserted; indexAT below holds the cursor position
     * where the @-mentions from PointListActivity were inserted.
     */
    int index;
    int indexAT;
    /**
     * Users of the current section, loaded by getUsers. If the current union user id is in this
     * list, the more button offers the moderator menu (lock, essence, top, delete); while the list
     * is empty, everyone is treated as an ordinary user.
     */
    public List<UsersEntity> usersEntittList = new ArrayList<>();
    public boolean isIn = false;
    /**
     * Local paths of the images picked for the reply draft. Their order is the upload order in the
     * savePic and getUpdata chain, and so the order of imageList in the posted reply.
     */
    List<String> images = new ArrayList<>();
    /**
     * Width and height measured by BitmapUtil.getViewWidth for a thumbnail view, used to decode
     * each picked image at a reduced sample size instead of full size.
     */
    int w;
    int h;
    @Bind(R.id.invitation_detail_reply_num)
    TextView invitation_detail_reply_num;

    /**
     * Menu labels for CommonDialog.CommonMore. The more-button handler sets them on each tap from
     * the current user's role and the topic's flags, just before showDialog.
     */
    String deleteStr = "";//删除
    String addEssence = "";//加精
    String top = "";//置顶
    String report = "";//举报

    String flashback = "";//倒序查看
    String lockInvitation = "";//锁帖
    /**
     * Lock state from topicsData.isLock: 0 is unlocked and any other value locked. It picks the
     * lock or unlock label and request, and it is passed to NotificationReplyDetailActivity as
     * "islock".
     */
    int islockInvitation = 0;

    /**
     * Sort toggle flipped by FlashbackClick: false requests "asc" and true requests "desc" in all
     * three loaders.
     */
    private boolean isPositive = false;

    /**
     * Passed as INTENT_TYPE to SelectActivity and ReportActivity, and stored in preferences under
     * ClubConfig.NOTIFICATION_TYPE before a floor is opened.
     */
    public static final int INTENT_CODE = 2001;

    public static final String TOPICID = "topicId";

    public static final String USERID = "userId";

    public static final String SECTIONID = "sectionId";

    /**
     * Set only by setHeaderUI from the loaded topic. Until a load succeeds it is null, and the
     * like, delete and reply paths return early because CheckUtil.isEmpty reports it empty.
     */
    private String topicId;

    private String authorId;

    /**
     * Poster id from preferences (INVITATIONDETAIL_USERID). It is handed to the adapter, compared
     * with the topic author in setHeaderUI to show the "楼主" label, and used as the filter by
     * initLandlordData through the same preference.
     */
    private String userId;


    /**
     * Reply id of the floor whose reply action was tapped, recorded before gotoUser runs.
     */
    private String replyId;

    /**
     * Parallel lists of @-mentioned user ids and nick names: entry i of id belongs to entry i of
     * name. CheckAT drops pairs whose name no longer appears in the text, and setReplyLandlord
     * joins id into userAtTag. initWidget may assign the ClubConfig lists themselves here, so
     * clearing either side empties both.
     */
    List<String> id = new ArrayList<>();
    List<String> name = new ArrayList<>();
    /**
     * Server keys of uploaded images. getUpdata appends them in upload order and setReplyLandlord
     * sends them as imageList; gotoUser clears the list before each new upload chain.
     */
    List<String> imageURLs = new ArrayList<>();

    /**
     * praiseId of the current user's like, taken from getPraised or praisesMainTopic; unliking
     * needs it, so the unlike request is skipped while it is null.
     */
    String praises = null;

    /**
     * True while only the poster's floors are shown. Every reload after a reply, moderation change
     * or return checks it to choose initLandlordData over initData, and sets ChageCode to match.
     */
    private boolean LookClick = false;

    /**
     * Liker line built by setHeaderUI through string appends. Both loaders reset it to "" before a
     * request so the appends start empty.
     */
    private String praised = "";

    private int type = 0;

    private List<CircleDetailEntity.Data.Replies.RepliesData> repliesDatas = new ArrayList<>();

    /**
     * Whether the current user has liked the topic. The like button uses it to choose between
     * posting a like and deleting one.
     */
    private boolean isPraises = false;

    /**
     * Last full detail response, replaced by initData and initLandlordData but not by onLoadData.
     * Share, report and loadVideo read it; it starts as an empty entity, so the share check looks
     * at its data and topic fields.
     */
    private CircleDetailEntity circleDetailEntity = new CircleDetailEntity();

    /**
     * Format string with one %s, filled with the topic id to build the shared link.
     */
    private String WebUrl = "https://club-topic.example/group/share/clubapp/topic/%s";

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static InvitationDetailActivity invitationDetailActivity;

    private String mShareUrl;
    private String mShareTitle;
    private String mShareContent;
    private String mShareLogo;


    /**
     * Time of the last accepted share tap. A tap within 500 ms of it is ignored: with a tap
     * accepted at 10000 ms, a tap at 10300 is dropped and one at 10600 is accepted. Starting from
     * 0, the first tap always passes.
     */
    private long mTimeStamp;

    /**
     * True while the keyboard is being closed on purpose (to show the emoji or image panel, or
     * before leaving for the picker). The keyboard listener in onCreate then keeps the compose bar
     * instead of collapsing back to the share bar.
     */
    private boolean keybourd = false;

    public static int ChageCode; //0为全部楼层，1为只看楼主

    /**
     * Static status flag. onResume reloads page one when it reads "400" and then resets it to
     * "300"; IconClick sets it to "401".
     */
    public static String CheckStatus = "300";

    /**
     * First visible row reported by the latest onScroll call.
     */
    private int currentVisibleItem;

    /**
     * Images still to upload in the current reply. gotoUser sets it to images.size() and each
     * successful upload in getUpdata lowers it by one; setHeaderUI declares a local with the same
     * name.
     */
    private int imageSize;

    //视频

    private PercentRelativeLayout mVideoContainer;
    /**
     * Video views inside the header; initInvitationHeaderView looks them up.
     */
    private VideoView mVideoView;
    private ImageView mVideoThumb;
    private ImageView mVideoPlay;
    private RoundProgressBar mVideoLoadProgress;


    /**
     * Topic last shown by setHeaderUI. gotoZoom reads its imageList, and like and unlike change
     * its praiseCount so the liker line shows the new count without a reload.
     */
    CircleDetailEntity.Data.TopicsData topicsDataImage;

    /**
     * Online URL of the topic's video (first imageList entry of type "video"); videoUrl below
     * holds that entry's thumbnail URL.
     */
    private String mVideoUrl;
    private String videoUrl;
    /**
     * isVideoDownloading is true while the download task runs; isVideoDownloadSuccess turns true
     * once the cached file exists or the download wrote it. The click, scroll and window-focus
     * handlers use these flags to decide between waiting, downloading, pausing and previewing.
     */
    private boolean isVideoDownloading;
    private boolean isVideoDownloadSuccess;
    /**
     * Obtained in onCreate. playVideo requests audio focus and the pause paths abandon it.
     */
    private AudioManager mAm;

    /**
     * Each case only breaks, so a focus change alone does not pause the video; pausing happens in
     * the scroll, window-focus and video-click handlers.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

                case AudioManager.AUDIOFOCUS_GAIN:
                    // 您已经重新获得音频焦点
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    // 您已经失去音频焦点很长时间
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 您已经暂时失去音频焦点
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //降低音频的音量，但仍然播放。
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Handle to the running video download task created by downloadVideoToSD.
     */
    private AsyncTask<String, Integer, Boolean> downloadvideoTask;
    /**
     * Icon URL of the author's first tag, set by setHeaderUI and passed to
     * NotificationReplyDetailActivity; it stays "" while the author has no tags.
     */
    String url = "";

    /**
     * Sets up the window, the keyboard listener and the shared flags before the widgets are
     * filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so the compose bar stays above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_invitation_detail);
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(activity_issue_done.getApplicationWindowToken(), 0);
        // Reset to "0" here; deleting, moderating, replying and liking set it to "1" to record
        // that the topic changed.
        ClubConfig.Change = "0";
        invitationDetailActivity = this;
        mAm = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //软键盘
        KeyboardVisibilityEvent.setEventListener(this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {

                        // When the keyboard opens, the emoji panel is closed and the face icon
                        // restored, so the keyboard and the panel never show together.
                        if (isOpen) {
                            if (isEmojiLayoutShown()) {
                                emojiLayout.setVisibility(View.GONE);
                                activity_issue_El_view.setVisibility(View.GONE);
                                activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                            }

                        }
                        // When the keyboard closes and no panel was asked for (keybourd false),
                        // the bar returns to the share/like state and both panels are hidden.
                        if (!isOpen && !keybourd) {
                            activity_issue_share_lLay.setVisibility(View.VISIBLE);
                            activity_issue_bottom_lLay.setVisibility(View.GONE);
                            activity_invitation_detail_add_lLay.setVisibility(View.GONE);
                            activity_issue_El_view.setVisibility(View.GONE);
                            activity_invitation_detail_ima_poi_lLay.setVisibility(View.GONE);
                            activity_invitation_detail_horizontal.setVisibility(View.GONE);
                            activity_invitation_detail_image_number.setVisibility(View.GONE);
                        }

                    }
                });


        // REPLAY 为 ok 时直接显示输入框并弹出键盘
        if (PreferencesUtil.getPreferences("REPLAY", "").equals("ok")) {
            activity_issue_share_lLay.setVisibility(View.GONE);
            activity_issue_bottom_lLay.setVisibility(View.VISIBLE);
            etContent.requestFocus();
            mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
        }

    }

    /**
     * Builds the title bar: a back button that discards the draft, a more-menu button and an
     * only-poster toggle.
     */
    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("帖子详情");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the draft and mention state in ClubConfig keeps it from being restored
                // the next time this screen opens.
                ClubConfig.InvitationContent = "";
                ClubConfig.TopicPaintId.clear();
                ClubConfig.TopicPaintName.clear();
                mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                finish();
            }
        });

        //判断用户身份 是否显示更多
        setCommonRight(
                R.drawable.circle_more_new,
                R.drawable.activity_invitation_detail_look_selector,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The button stays disabled until a menu choice, the cancel choice, the
                        // login branch or a failed getUsers re-enables it, so repeated taps cannot
                        // stack dialogs.
                        setCommonRightEnable(false);

                        // The label offers the order not in use: while ascending (isPositive
                        // false), the menu shows "倒序查看".
                        if (isPositive) {
                            flashback = "正序查看";
                        } else {
                            flashback = "倒序查看";
                        }

                        // Without a union user id there is no menu; the login screen opens
                        // instead.
                        if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                            mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                            startActivity(new Intent(InvitationDetailActivity.this, LoginActivity.class));
                            setCommonRightEnable(true);
                        } else {
                            // The moderator check runs only once getUsers has filled the section
                            // list; until then the author and non-author cases below apply.
                            if (!CheckUtil.isEmpty(usersEntittList)) {
                                isCheckUser = isCheckUser(usersEntittList);
                                // For a moderator each label offers the opposite of the current
                                // flag: isBest 1 gives "取消加精", isTop 0 gives "置顶", and a lock
                                // value other than 0 gives "解锁".
                                if (isCheckUser) {
                                    if (islockInvitation == 0) {
                                        lockInvitation = "锁帖";
                                    } else {
                                        lockInvitation = "解锁";
                                    }

                                    if (isBest == 0) {
                                        addEssence = "加精";
                                    } else {
                                        addEssence = "取消加精";
                                    }

                                    if (isTop == 0) {
                                        top = "置顶";
                                    } else {
                                        top = "取消置顶";
                                    }

                                    deleteStr = "删除";
                                    showDialog();
                                } else {
                                    // A non-moderator author may delete the topic but gets no
                                    // report entry; any other user gets only report.
                                    if (UserManager.getInstance().getUnionUserId().equals(authorId)) {
                                        deleteStr = "删除";
                                        report = ""; //给自己的隐藏举报
                                    } else {
                                        report = "举报";
                                    }
                                    showDialog();
                                }
                            } else {

                                if (UserManager.getInstance().getUnionUserId().equals(authorId)) {
                                    deleteStr = "删除";
                                    report = ""; //给自己的隐藏举报
                                } else {
                                    report = "举报";
                                }
                                showDialog();
                            }
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Page one is fetched again below, so the next load-more must ask for page
                        // 2.
                        page = 2;
                        // Toggles only-poster mode. Both loaders clear the adapter first, and
                        // notifyDataSetChanged shows the emptied list while the request is still
                        // running.
                        if (!LookClick) {
                            com.galvino.library.util.ToastUtil.toast("只看楼主");
                            ChageCode = 1;
                            LookClick = true;
                            initLandlordData();
                            adapter.notifyDataSetChanged();
                        } else {
                            com.galvino.library.util.ToastUtil.toast("关闭只看楼主");
                            LookClick = false;
                            ChageCode = 0;
                            initData();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }


    /**
     * Loads the user list of the section stored in preferences. An empty or null response keeps
     * the previous list, and a failure re-enables the more button. info() calls it on success, so
     * it runs on each resume.
     */
    private void getUsers() {
        RestClient.getInstance()
                .getCircleService()
                .getUsers(PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_SECTIONID, ""), new Callback<List<UsersEntity>>() {
                    @Override
                    public void success(List<UsersEntity> usersEntities, Response response) {
                        if (!CheckUtil.isEmpty(usersEntities)) {
                            usersEntittList = usersEntities;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                        setCommonRightEnable(true);
                    }
                });
    }

    private boolean isCheckUser = false;

    /**
     * Linear scan that returns true at the first user whose userId equals the current union user
     * id, and false for an empty list. Callers check first that the union user id is not empty.
     */
    private boolean isCheckUser(List<UsersEntity> usersEntities) {
        for (int i = 0; i < usersEntities.size(); i++) {
            if (UserManager.getInstance().getUnionUserId().equals(usersEntities.get(i).userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends only the flags given as non-empty strings, so each call changes one of essence, top or
     * lock. On success, title goes to CommonDialog.setAddText when isBest was given and to
     * setTopText otherwise (lock changes included). Page one is then reloaded in the current mode,
     * and setHeaderUI picks up the new flags.
     */
    private void putTopic(String topicId, String authorId, final String isBest, String isTop, String isLock, final String title) {
        JsonObject object = new JsonObject();
        if (!CheckUtil.isEmpty(isBest)) {
            object.addProperty("isBest", isBest);
        }
        if (!CheckUtil.isEmpty(isTop)) {
            object.addProperty("isTop", isTop);
        }
        if (!CheckUtil.isEmpty(isLock)) {
            object.addProperty("isLock", isLock);
        }

        RestClient.getInstance()
                .getCircleService()
                .putTopic(topicId, object, new Callback<BaseEntity>() {
                    @Override
                    public void success(BaseEntity baseEntity, Response response) {
                        // oper_code -1 marks a refused change; the server message is shown if
                        // present and nothing is reloaded.
                        if (baseEntity.oper_code == -1) {
                            if (!CheckUtil.isEmpty(baseEntity.message)) {
                                com.galvino.library.util.ToastUtil.toast(baseEntity.message);
                            }
                        } else {

                            if (!CheckUtil.isEmpty(isBest)) {
                                CommonDialog.getInstance().setAddText(title);
                            } else {
                                CommonDialog.getInstance().setTopText(title);
                            }
                            ClubConfig.Change = "1";
                            // The reload fetches page one, so load-more restarts from page 2.
                            page = 2;
                            if (LookClick) {
                                ChageCode = 1;
                                adapter.ClearList();
                                initLandlordData();
                            } else {
                                adapter.ClearList();
                                ChageCode = 0;
                                initData();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                    }
                });
    }

    /**
     * Deletes the topic on behalf of authorId with the given reason. The success callback does not
     * look at the response body: it marks the topic changed and closes the screen.
     */
    private void deleteTopic(String topicId, String authorId, String reason) {
        JsonObject object = new JsonObject();
        object.addProperty("authorId", authorId);
        object.addProperty("deleteReason", reason);

        RestClient.getInstance()
                .getCircleService()
                .deleteTopic(topicId, object, new Callback<BaseEntity>() {
                    @Override
                    public void success(BaseEntity baseEntity, Response response) {
                        com.galvino.library.util.ToastUtil.toast("删除成功");
                        ClubConfig.Change = "1";
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                    }
                });
    }

    /**
     * Current user's nick name from info(); setPraisesText puts it at the front of the liker line
     * after a like.
     */
    private String NickName = "";

    /**
     * Restores any draft carried across the picker round trip, then builds the adapter, its
     * listeners and the list header. initInvitationHeaderView must have run before any code
     * touches the header fields.
     */
    @Override
    protected void initWidget() {
        super.initWidget();

        // Mentions picked before leaving for the image picker are brought back from ClubConfig.
        if (!CheckUtil.isEmpty(ClubConfig.TopicPaintId)) {
            id = ClubConfig.TopicPaintId;
            name = ClubConfig.TopicPaintName;
        }

        // The launch type decides whether draft images come from the SELECTPHOTO array or from
        // ClubConfig.IMAGE.
        switch (getIntent().getExtras().getInt(INTENT_TYPE)) {
            // Back from SelectActivity: saved text is restored with the cursor at its end, and the
            // compose bar and image panel are opened.
            case SelectActivity.INTENT_CODE: {
                if (!CheckUtil.isEmpty(ClubConfig.InvitationContent)) {
                    etContent.requestFocus();
                    etContent.setEmojiText(ClubConfig.InvitationContent);
                    etContent.setSelection(etContent.getText().length());
                }
                images.clear();
                activity_issue_share_lLay.setVisibility(View.GONE);
                activity_issue_view.setVisibility(View.VISIBLE);
                activity_issue_bottom_lLay.setVisibility(View.VISIBLE);
                activity_invitation_detail_add_lLay.setVisibility(View.VISIBLE);

                // This local array shadows the images field; this.images and
                // InvitationDetailActivity.this.images refer to the field.
                final Object images[] = (Object[]) getIntent().getSerializableExtra(SELECTPHOTO);
                if (!CheckUtil.isEmpty(images)) {
                    // ClubConfig.IMAGE is cleared because the paths now live in the images field.
                    ClubConfig.IMAGE.clear();
                    activity_invitation_detail_ima_poi_lLay.setVisibility(View.GONE);
                    activity_invitation_detail_horizontal.setVisibility(View.VISIBLE);
                    activity_invitation_detail_add_image.removeAllViews();

                    activity_invitation_detail_image_number.setVisibility(View.VISIBLE);
                    // Count label: three picked paths give "3/9" followed by the limit text.
                    activity_invitation_detail_image_number.setText(images.length + "/9\n总共可以上传9张图片");
                    for (int i = 0; i < images.length; i++) {
                        this.images.add(String.valueOf(images[i]));
                        final View focusImageView = View.inflate(this, R.layout.activity_invitation_detail_add_image, null);
                        ResizableImageView imageView = (ResizableImageView) focusImageView.findViewById(R.id.activity_invitation_detail_select_image);
                        ImageView activity_invitation_detail_select_delete = (ImageView) focusImageView.findViewById(R.id.activity_invitation_detail_select_delete);

                        // Each thumbnail is decoded at the size of its view, so large photos are
                        // not loaded into memory at full resolution.
                        int[] params = BitmapUtil.getViewWidth(imageView);
                        w = params[0];
                        h = params[1];
                        imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(images[i] + "", w,
                                h));
                        activity_invitation_detail_add_image.addView(focusImageView);
                        // The tag stores the position in the array; the delete handler reads it
                        // back to find the path to remove.
                        activity_invitation_detail_select_delete.setTag(i);
                        activity_invitation_detail_select_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Removes entries equal to the tapped path from the draft, then
                                // updates the count and removes the thumbnail view.
                                for (int i = 0; i < InvitationDetailActivity.this.images.size(); i++) {
                                    if (InvitationDetailActivity.this.images.get(i).equals(images[Integer.parseInt(view.getTag() + "")])) {
                                        InvitationDetailActivity.this.images.remove(i);
                                    }
                                }

                                activity_invitation_detail_image_number.setText(InvitationDetailActivity.this.images.size() + "/9\n总共可以上传9张图片");
                                activity_invitation_detail_add_image.removeView(focusImageView);

                            }
                        });
                    }
                }

                break;
            }

            // Images come from ClubConfig.IMAGE, and the compose bar opens only if there was saved
            // text or there are images.
            case 1002: {

                if (!CheckUtil.isEmpty(ClubConfig.InvitationContent)) {
                    etContent.requestFocus();
                    etContent.setEmojiText(ClubConfig.InvitationContent);
                    activity_issue_share_lLay.setVisibility(View.GONE);
                    activity_issue_bottom_lLay.setVisibility(View.VISIBLE);
                    etContent.setSelection(etContent.getText().length());
                }
                Global.mSelectedImage.clear();
                images.clear();
                // The paths are moved into the draft and ClubConfig.IMAGE is emptied so they are
                // not picked up twice.
                images.addAll(ClubConfig.IMAGE);
                ClubConfig.IMAGE.clear();
                if (!CheckUtil.isEmpty(images)) {
                    activity_issue_view.setVisibility(View.VISIBLE);
                    activity_issue_bottom_lLay.setVisibility(View.VISIBLE);
                    activity_issue_share_lLay.setVisibility(View.GONE);
                    activity_invitation_detail_add_lLay.setVisibility(View.VISIBLE);
                    activity_invitation_detail_ima_poi_lLay.setVisibility(View.GONE);
                    activity_invitation_detail_horizontal.setVisibility(View.VISIBLE);
                    activity_invitation_detail_add_image.removeAllViews();

                    activity_invitation_detail_image_number.setVisibility(View.VISIBLE);
                    // The count label follows the restored paths, e.g. two paths give "2/9".
                    activity_invitation_detail_image_number.setText(images.size() + "/9\n总共可以上传9张图片");
                    for (int i = 0; i < images.size(); i++) {
                        final View focusImageView = View.inflate(this, R.layout.activity_invitation_detail_add_image, null);
                        ImageView imageView = (ImageView) focusImageView.findViewById(R.id.activity_invitation_detail_select_image);
                        ImageView activity_invitation_detail_select_delete = (ImageView) focusImageView.findViewById(R.id.activity_invitation_detail_select_delete);

                        int[] params = BitmapUtil.getViewWidth(imageView);
                        w = params[0];
                        h = params[1];
                        imageView.setImageBitmap(BitmapUtil.decodeSampledBitmapFromResource(images.get(i) + "", w,
                                h));
                        activity_invitation_detail_add_image.addView(focusImageView);
                        activity_invitation_detail_select_delete.setTag(i);
                        final String path = images.get(i);
                        // The handler matches the path captured for this view, not its build-time
                        // position, so earlier deletions do not matter. It also drops the entry at
                        // the same position from Global.mSelectedImage so the picker's selection
                        // stays aligned with images.
                        activity_invitation_detail_select_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (int i = 0; i < InvitationDetailActivity.this.images.size(); i++) {
                                    if (InvitationDetailActivity.this.images.get(i).equals(path)) {
                                        InvitationDetailActivity.this.images.remove(i);
                                        if (!CheckUtil.isEmpty(Global.mSelectedImage)) {
                                            Global.mSelectedImage.remove(i);
                                        }
                                    }
                                }

                                activity_invitation_detail_image_number.setText(InvitationDetailActivity.this.images.size() + "/9\n总共可以上传9张图片");
                                activity_invitation_detail_add_image.removeView(focusImageView);

                            }
                        });
                    }
                }

                break;
            }
        }

        // Poster id for this topic, read before the adapter is built because the adapter receives
        // it.
        userId = PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_USERID, "");
        // Tapping reply on a floor records the 1-based floor number (position 0 gives "1"), the
        // floor author's nick and the section id in ClubConfig, then runs gotoUser, which sends
        // the reply from the compose bar.
        adapter = new InvitationDetailAdapter(this,
                new InvitationDetailAdapter.onReplyFloorClickListener() {
                    @Override
                    public void onClickFloor(int position, CircleDetailEntity.Data.Replies.RepliesData repliesData) {
                        ClubConfig.INVITATIONDETAIL_FLOOR = position + 1 + "";
                        ClubConfig.INVITATIONDETAIL_USERNAME = repliesData.user.nickName;
                        replyId = repliesData.replyId + "";

                        ClubConfig.selectionId = repliesData.sectionId;
                        gotoUser();
                    }
                }, userId);
        adapter.setInvitationListener(new InvitationDetailAdapter.InvitationListener() {
            @Override
            public void ItemOnClick(CircleDetailEntity.Data.Replies.RepliesData repliesData) {
                // A reply opens its floor only when it has a user with a non-empty userId.
                if (!CheckUtil.isEmpty(repliesData.user) && !CheckUtil.isEmpty(repliesData.user.userId)) {
                    Intent intent = new Intent(InvitationDetailActivity.this, NotificationReplyDetailActivity.class);
                    // The reply detail screen gets type 1002, the author's tag icon URL and the
                    // lock state, so it can show the same badge and block replies to a locked
                    // topic.
                    intent.putExtra("intent_type", 1002);
                    intent.putExtra("url", url);
                    intent.putExtra("islock", islockInvitation);
                    // INTENT_CODE is stored under NOTIFICATION_TYPE before the reply detail screen
                    // opens.
                    PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TYPE, INTENT_CODE);
                    intent.putExtra("intent_entity", repliesData);
                    startActivity(intent);
                }
            }

            @Override
            public void IconClick(String userId) {
                // Your own avatar goes to "me"; someone else's opens their profile, after the
                // token check.
                CheckStatus = "401";
                RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(InvitationDetailActivity.this.<BaseEntity>bindToLifecycle())
                        .subscribe(result -> {
                            // A token error code or a missing union user id sends the user to
                            // login instead of a profile.
                            if (result.errCode != 0 || CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                                mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                                startActivity(new Intent(InvitationDetailActivity.this, LoginActivity.class));
                            } else if (userId.equals(UserManager.getInstance().getUnionUserId())) {
                                // Tapping one's own avatar broadcasts the "UserFragment" action
                                // and closes this screen.
                                Intent intent = new Intent();
                                intent.setAction("UserFragment");
                                sendBroadcast(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(InvitationDetailActivity.this, OtherUserActivity.class);
                                intent.putExtra("userId", "" + userId);
                                startActivity(intent);
                            }
                        }, throwable -> Logger.d(Log.getStackTraceString(throwable)));
            }
        });
        // The footer stays hidden until a load returns replies.
        activity_invitation_xListView.setAdapter(adapter);
        activity_invitation_xListView.showOrHideFooter(false);


        // The header is inflated into the list itself, so the topic scrolls together with its
        // replies; the lock badge is looked up here and the other header views in
        // initInvitationHeaderView.
        View view = View.inflate(this, R.layout.activity_invitation_detail_header, null);
        lockInvitation_img = (ImageView) view.findViewById(R.id.lockInvitation_img);
        activity_invitation_xListView.addHeaderView(view);

        initInvitationHeaderView(view);

    }

    /**
     * Reloads page one when CheckStatus asks for it, refreshes the user's nick and section list,
     * and restores the like state for a signed-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // "400" requests a reload in the current mode; resetting it to "300" makes it happen only
        // once.
        if (CheckStatus.equals("400")) {
            CheckStatus = "300";
            page = 2;
            if (LookClick) {
                ChageCode = 1;
                adapter.ClearList();
                initLandlordData();
            } else {
                adapter.ClearList();
                ChageCode = 0;
                initData();
            }
        }

        // info() fetches the nick name and then calls getUsers, so the moderator list is refreshed
        // on every resume.
        info();

        // The like state depends on the user, so it is queried only when a union user id exists.
        if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            getPraised(PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_TOPICID, ""), UserManager.getInstance().getUnionUserId());
        }
    }

    /**
     * Wires the list, the input field, the emoji panel and the buttons to their handlers.
     */
    @Override
    protected void setWidgetState() {
        super.setWidgetState();

        // Load-more asks for the current page number; onLoadData moves the counter forward only
        // when that page returned replies.
        activity_invitation_xListView.setOnLoadMoreListener(true, new XListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                onLoadData(page + "");
            }
        });

        activity_invitation_xListView.setOnScrollListener(new XListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling while a downloaded video plays pauses it, brings back the thumbnail
                // and play icon, and gives up audio focus.
                if (!isVideoDownloading && isVideoDownloadSuccess && mVideoView.isPlaying()) {
                    mVideoThumb.setVisibility(View.VISIBLE);
                    mVideoPlay.setVisibility(View.VISIBLE);
                    mVideoView.pause();
                    if (mAm != null && mAudioListener != null) {
                        mAm.abandonAudioFocus(mAudioListener);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                currentVisibleItem = firstVisibleItem;
            }
        });
        etContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the input brings up the keyboard, so both panels are closed; keybourd is
                // cleared so that closing the keyboard later collapses the bar again.
                keybourd = false;
                if (isEmojiLayoutShown()) {
                    emojiLayout.setVisibility(View.GONE);
                    activity_issue_El_view.setVisibility(View.GONE);
                    activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                }
                if (isSelectImageShown()) {
                    activity_invitation_detail_add_lLay.setVisibility(View.GONE);
                    activity_issue_El_view.setVisibility(View.GONE);
                    activity_invitation_detail_ima_poi_lLay.setVisibility(View.GONE);
                    activity_invitation_detail_horizontal.setVisibility(View.GONE);
                    activity_invitation_detail_image_number.setVisibility(View.GONE);
                }

            }
        });
        // Any time the input gains focus, closing the keyboard should collapse the compose bar
        // again.
        etContent.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                keybourd = false;
            }
        });
        activity_invitation_detail_select_images.setOnClickListener(this);
        activity_invitation_detail_select_lLay.setOnClickListener(this);
        activity_issue_appoint.setOnClickListener(this);
        activity_issue_image.setOnClickListener(this);
        activity_issue_done.setOnClickListener(this);
        activity_issue_face.setOnClickListener(this);
        emojiLayout.setOnEmojiItemClickListener(new EmojiLayout.EmojiPagerAdapter.OnEmojiItemClickListener() {
            @Override
            public void onEmojiItemClick(EmojiParser.EmojiItem emoji) {
                if (emoji != null) {
                    CenteredEmojiSpan[] emojiSpans = etContent.getText().getSpans(0,
                            etContent.length(), CenteredEmojiSpan.class);
                    // Counts the emoji spans already in the text; with 10 or more, the new emoji
                    // is refused with a toast.
                    if (emojiSpans.length >= 10) {
                        Toast.makeText(InvitationDetailActivity.this, "一次最多发送10个表情!",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The emoji's description text is inserted at the cursor and setEmojiText
                    // renders it. With "ab|cd" (cursor 2) and a 4-character description, the text
                    // becomes "ab" + description + "cd" and the cursor moves to 6.
                    index = etContent.getSelectionStart();
                    String strHead = "";
                    String strTail = "";
                    // With empty text, head and tail stay "", so the result is just the
                    // description.
                    if (!CheckUtil.isEmpty(etContent.getText().toString())) {
                        strHead = etContent.getText().toString().substring(0, index);
                        strTail = etContent.getText().toString().substring(index, etContent.getText().toString().length());
                    }
                    etContent.setEmojiText(strHead + emoji.emojiDescription + strTail);
                    etContent.setSelection(index + emoji.emojiDescription.length());
                }
            }
        });
        // Header image taps go to onClick, which opens gotoZoom with the matching index 0 to 8.
        activity_invitation_detail_header_image1.setOnClickListener(this);
        activity_invitation_detail_header_image2.setOnClickListener(this);
        activity_invitation_detail_header_image3.setOnClickListener(this);
        activity_invitation_detail_header_image4.setOnClickListener(this);
        activity_invitation_detail_header_image5.setOnClickListener(this);
        activity_invitation_detail_header_image6.setOnClickListener(this);
        activity_invitation_detail_header_image7.setOnClickListener(this);
        activity_invitation_detail_header_image8.setOnClickListener(this);
        activity_invitation_detail_header_image9.setOnClickListener(this);

        // Share, like and reply buttons of the idle bar are also handled in onClick.
        activity_issue_share_bn.setOnClickListener(this);
        activity_issue_like_bn.setOnClickListener(this);
        activity_issue_replay_bn.setOnClickListener(this);

    }

    /**
     * Looks up the header views in the inflated header; it must run before setHeaderUI or
     * setWidgetState use them.
     */
    private void initInvitationHeaderView(View headerView) {
        activity_invitation_detail_header_lLay = (LinearLayout) headerView.findViewById(R.id.activity_invitation_detail_header_lLay);
        activity_invitation_detail_user_icon = (RoundAngleImageView) headerView.findViewById(R.id.activity_invitation_detail_user_icon);
        activity_invitation_detail_username = (TextView) headerView.findViewById(R.id.activity_invitation_detail_username);
        activity_invitation_detail_user_rank = (TextView) headerView.findViewById(R.id.activity_invitation_detail_user_rank);
        activity_invitation_detail_user_type = (TextView) headerView.findViewById(R.id.activity_invitation_detail_user_type);
        activity_invitation_detail_time = (TextView) headerView.findViewById(R.id.activity_invitation_detail_time);
        activity_invitation_detail_floor = (TextView) headerView.findViewById(R.id.activity_invitation_detail_floor);
        activity_invitation_detail_title_type = (TextView) headerView.findViewById(R.id.activity_invitation_detail_title_type);
        activity_invitation_detail_title = (TextView) headerView.findViewById(R.id.activity_invitation_detail_title);
        activity_invitation_detail_content = (EmojiTextView) headerView.findViewById(R.id.activity_invitation_detail_content);
        activity_invitation_detail_images_lLay = (LinearLayout) headerView.findViewById(R.id.activity_invitation_detail_images_lLay);
        activity_invitation_detail_taglist = (ImageView) headerView.findViewById(R.id.activity_invitation_detail_taglist);
        activity_invitation_detail_header_image1 = (ResizableImageView) headerView.findViewById(R.id.activity_invitation_detail_header_image1);
        activity_invitation_detail_header_image2 = (ResizableImageView) headerView.findViewById(R.id.activity_invitation_detail_header_image2);
        activity_invitation_detail_header_image3 = (ResizableImageView) headerView.findViewById(R.id.activity_invitation_detail_header_image3);
        activity_invitation_detail_header_image4 = (ResizableImageView) headerView.findViewById(R.id.activity_invitation_detail_header_image4);
        activity_invitation_detail_header_image5 = (ResizableImageView) headerView.findViewById(R.id.activity_invitation_detail_header_image5);
        activity_invitation_detail_header_image6 = (ResizableImageView) headerView.findViewById(R.id.activity_invitation_detail_header_image6);
        activity_invitation_detail_header_image7 = (ResizableImageView) headerView.findViewById(R.id.activity_invitation_detail_header_image7);
        activity_invitation_detail_header_image8 = (ResizableImageView) headerView.findViewById(R.id.activity_invitation_detail_header_image8);
        activity_invitation_detail_header_image9 = (ResizableImageView) headerView.findViewById(R.id.activity_invitation_detail_header_image9);
        activity_invitation_detail_praised = (TextView) headerView.findViewById(R.id.activity_invitation_detail_praised);
        activity_invitation_detail_reply_lay = (LinearLayout) headerView.findViewById(R.id.activity_invitation_detail_reply_lay);

        //视频
        mVideoContainer = (PercentRelativeLayout) headerView.findViewById(R.id.fragment_circle_item_invitation_videolayout);
        mVideoView = (VideoView) headerView.findViewById(R.id.fragment_circle_item_invitation_videoview);
        mVideoThumb = (ImageView) headerView.findViewById(R.id.fragment_circle_item_invitation_thumbimage);
        mVideoPlay = (ImageView) headerView.findViewById(R.id.fragment_circle_item_invitation_play);
        mVideoLoadProgress = (RoundProgressBar) headerView.findViewById(R.id.fragment_circle_item_invitation_progress);
    }

    /**
     * Same flow as initData but with getCircleDetailForUser and the poster id, so only the
     * poster's floors load. It shows a wait dialog, clears the adapter and the liker text, and on
     * success replaces circleDetailEntity.
     */
    private void initLandlordData() {
        WaitProgressDialog.showProgressBar("请稍后...", true);
        praised = "";
        adapter.ClearList();
        // Ascending by default; desc when the sort toggle is on.
        String sort = "asc";
        if (isPositive) {
            sort = "desc";
        }
        RestClient.getInstance()
                .getCircleDetailService()
                .getCircleDetailForUser(PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_SECTIONID, ""), PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_TOPICID, ""), PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_USERID, ""),
                        sort, new Callback<CircleDetailEntity>() {
                    @Override
                    public void success(CircleDetailEntity circleDetailEntity, Response response) {
                        WaitProgressDialog.dismissProgressBar();
                        InvitationDetailActivity.this.circleDetailEntity = circleDetailEntity;
                        // A deleted topic shows a toast, marks the topic changed and closes the
                        // screen; the return keeps the reply list from being filled.
                        if (!CheckUtil.isEmpty(circleDetailEntity.data.topic)) {

                            if (circleDetailEntity.data.topic.isDeleted == 1) {
                                com.galvino.library.util.ToastUtil.toast("主贴已删除");
                                ClubConfig.Change = "1";
                                finish();
                                return;
                            } else {
                                setHeaderUI(userId, circleDetailEntity.data.topic, circleDetailEntity.data.praisedUsers);
                            }

                        }

                        // A non-empty first page shows the footer so load-more can fetch page 2;
                        // an empty one hides it.
                        if (!CheckUtil.isEmpty(circleDetailEntity.data.replies.data)) {
                            adapter.addData(circleDetailEntity.data.replies.data);
                            activity_invitation_xListView.showOrHideFooter(true);
                        } else {
                            activity_invitation_xListView.showOrHideFooter(false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                        WaitProgressDialog.dismissProgressBar();
                    }
                });
    }

    /**
     * Reloads page one with all floors. The liker text is reset and setHeaderUI replaces the likers.
     */
    private void initData() {
        WaitProgressDialog.showProgressBar("请稍后...", true);
        praised = "";
        adapter.ClearList();
        // Same sort rule as the other loaders: asc unless isPositive is set.
        String sort = "asc";
        if (isPositive) {
            sort = "desc";
        }
        RestClient.getInstance()
                .getCircleDetailService()
                .getCircleDetail(PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_SECTIONID, ""), PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_TOPICID, ""), sort,
                        new Callback<CircleDetailEntity>() {
                            @Override
                            public void success(CircleDetailEntity circleDetailEntity, Response response) {
                                WaitProgressDialog.dismissProgressBar();
                                InvitationDetailActivity.this.circleDetailEntity = circleDetailEntity;
                                if (!CheckUtil.isEmpty(circleDetailEntity.data.topic)) {
                                    // A deleted topic closes the screen before the header or
                                    // replies are filled.
                                    if (circleDetailEntity.data.topic.isDeleted == 1) {
                                        com.galvino.library.util.ToastUtil.toast("主贴已删除");
                                        ClubConfig.Change = "1";
                                        finish();
                                        return;
                                    } else {
                                        setHeaderUI(userId, circleDetailEntity.data.topic, circleDetailEntity.data.praisedUsers);
                                    }

                                }

                                if (!CheckUtil.isEmpty(circleDetailEntity.data.replies.data)) {
                                    adapter.addData(circleDetailEntity.data.replies.data);
                                    activity_invitation_xListView.showOrHideFooter(true);
                                } else {
                                    activity_invitation_xListView.showOrHideFooter(false);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Log.d("error==", error + "");
                                WaitProgressDialog.dismissProgressBar();
                            }
                        });
    }

    /**
     * Next page to request for load-more. Page one comes from initData or initLandlordData, so
     * every reload resets this to 2.
     */
    private int page = 2;

    /**
     * Appends the next page of replies. It uses the section id stored in preferences, as the full
     * loads do, and the same sort order as they do. The page counter advances
     * only when the page returned replies; an empty page hides the footer and ends load-more.
     */
    private void onLoadData(String page) {
        String sort = "asc";
        if (isPositive) {
            sort = "desc";
        }
        // The page number is passed to getCircleService, not to the getCircleDetail call itself.
        RestClient.getInstance()
                .getCircleService(page)
                .getCircleDetail(PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_SECTIONID, ""), PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_TOPICID, ""),
                        sort, new Callback<CircleDetailEntity>() {
                    @Override
                    public void success(CircleDetailEntity circleDetailEntity, Response response) {
                        if (!CheckUtil.isEmpty(circleDetailEntity.data.replies.data)) {
                            adapter.addData(circleDetailEntity.data.replies.data);
                            // Starting from 2, a successful page 2 moves the counter to 3, so the
                            // next scroll asks for page 3.
                            InvitationDetailActivity.this.page += 1;
                            activity_invitation_xListView.showOrHideFooter(true);
                        } else {
                            // An empty page hides the footer and stops load-more; the counter
                            // stays where it is.
                            activity_invitation_xListView.showOrHideFooter(false);
                            activity_invitation_xListView.stopLoadMore();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                    }
                });
    }

    /**
     * Builds and posts the reply body: authorId and authorNick of the replying user, the content,
     * an optional comma-joined userAtTag and an optional imageList of {type "image", fileUrl}
     * objects. The userId parameter is the list of mentioned ids and shadows the field.
     */
    private void setReplyLandlord(String topicId, String authorId, String authorNick, String content, final List<String> userId, List<String> imageURLs) {
        String userAtTag = "";
        JsonObject object = new JsonObject();
        object.addProperty("authorId", authorId);
        object.addProperty("authorNick", authorNick);
        object.addProperty("content", content);
        // Ids are joined with commas and none after the last: ["7", "9"] gives "7,9". With no ids,
        // userAtTag stays empty and is left out of the body.
        if (!CheckUtil.isEmpty(userId)) {
            for (int i = 0; i < userId.size(); i++) {
                if (i == (userId.size() - 1)) {
                    userAtTag = userAtTag + userId.get(i);
                } else {
                    userAtTag = userAtTag + userId.get(i) + ",";
                }

            }
        }
        if (!CheckUtil.isEmpty(userAtTag)) {
            object.addProperty("userAtTag", userAtTag);
        }

        JsonArray jsonArray = null;
        // One {type, fileUrl} object per uploaded key, in upload order; with no keys, imageList is
        // not sent.
        if (!CheckUtil.isEmpty(imageURLs)) {
            jsonArray = new JsonArray();
            for (int i = 0; i < imageURLs.size(); i++) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("type", "image");
                jsonObject.addProperty("fileUrl", imageURLs.get(i));
                jsonArray.add(jsonObject);
            }
        }
        if (!CheckUtil.isEmpty(jsonArray)) {
            object.add("imageList", jsonArray);
        }

        RestClient.getInstance()
                .postCircleReplyLandlord()
                .postCircleReplyLandlord(topicId, object, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        // Re-enabled first, as activity_issue_done disables itself before gotoUser
                        // starts this chain.
                        activity_issue_done.setEnabled(true);
                        if (!CheckUtil.isEmpty(jsonObject)) {

                            // oper_code 1 means the reply was stored; any other value shows the
                            // server's message and keeps the draft.
                            if (jsonObject.get("oper_code").getAsInt() == 1) {
                                com.galvino.library.util.ToastUtil.toast("回复成功");
                                etContent.setText("");

                                // Page one is reloaded in the current mode so the new reply
                                // appears.
                                if (LookClick) {
                                    ChageCode = 1;
                                    adapter.ClearList();
                                    initLandlordData();
                                } else {
                                    adapter.ClearList();
                                    ChageCode = 0;
                                    initData();
                                }
                                ClubConfig.Change = "1";
                                // The draft images, uploaded keys, mentions and picker selection
                                // are all reset so the next reply starts empty.
                                InvitationDetailActivity.this.images.clear();
                                InvitationDetailActivity.this.imageURLs.clear();
                                page = 2;
                                name.clear();
                                id.clear();
                                mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                                activity_issue_El_view.setVisibility(View.GONE);
                                emojiLayout.setVisibility(View.GONE);
                                activity_invitation_detail_add_lLay.setVisibility(View.GONE);
                                Global.mSelectedImage = new ArrayList<>();
                            } else {
                                com.galvino.library.util.ToastUtil.toast(jsonObject.get("message").getAsString());
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        activity_issue_done.setEnabled(true);
                        Log.d("error==", error + "");
                    }
                });
    }

    // 帖子详情 对应userId的状态
    private int isBest = 0;
    private int isTop = 0;

    private List<CircleDetailEntity.Data.PraisedUsers> praisedUsersList = new ArrayList<>();

    /**
     * Fills the header from the loaded topic and stores topicId, authorId, the flags, the likers
     * and the topic itself for the like, menu and zoom handlers. hostUserId is the poster id from
     * preferences.
     */
    private void setHeaderUI(String hostUserId, final CircleDetailEntity.Data.TopicsData topicsData, List<CircleDetailEntity.Data.PraisedUsers> praisedUsers) {

        topicsDataImage = topicsData;

        activity_invitation_detail_header_lLay.setVisibility(View.VISIBLE);
        // Stored as strings, so the delete, moderation and reply calls can use them directly.
        topicId = topicsData.topicId + "";
        authorId = topicsData.authorId + "";

        isBest = topicsData.isBest;
        isTop = topicsData.isTop;
        islockInvitation = topicsData.isLock;
        // Unlocked topics get an active "回复楼主" button; locked ones get "帖子已锁", a non-clickable
        // button, the bottom overlay and the lock badge.
        if (islockInvitation == 0) {
            activity_issue_replay_bn.setText("回复楼主");
            activity_issue_replay_bn.setClickable(true);
            uncklick_bottom.setVisibility(View.GONE);
            lockInvitation_img.setVisibility(View.GONE);
        } else {
            activity_issue_replay_bn.setText("帖子已锁");
            activity_issue_replay_bn.setClickable(false);
            uncklick_bottom.setVisibility(View.VISIBLE);
            lockInvitation_img.setVisibility(View.VISIBLE);

        }

        // praisedUsersList feeds the later like and unlike text rebuilds. setHeaderUI replaces it.
        praisedUsersList.clear();
        praisedUsersList.addAll(praisedUsers);

        // The count comes from topicsData.replyCount, e.g. 12 gives "共12条回复".
        invitation_detail_reply_num.setText("共" + topicsData.replyCount + "条回复");
        if (!CheckUtil.isEmpty(topicsData.user)) {
            if (!CheckUtil.isEmpty(topicsData.user.avatar)) {
                // Posted to the avatar view's queue; the scaled URL is built from the view's max
                // width and height.
                activity_invitation_detail_user_icon.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(InvitationDetailActivity.this, PicassoManager.getScaledImageUrl(topicsData.user.avatar, activity_invitation_detail_user_icon.getMaxWidth(), activity_invitation_detail_user_icon.getMaxHeight()), R.drawable.circle_list_user_icon, R.drawable.circle_list_user_icon,
                                activity_invitation_detail_user_icon);
                    }
                });
            } else {
                activity_invitation_detail_user_icon.setImageResource(R.drawable.circle_list_user_icon);
            }
            // The first tag's icon is shown in the header, handed to the adapter so rows can show
            // it too, and kept in url for the reply detail screen.
            if (topicsData.user != null && topicsData.user.tagList != null) {
                if (topicsData.user.tagList.size() != 0) {
                    activity_invitation_detail_taglist.setVisibility(View.VISIBLE);
                    Picasso.with(this)
                            .load(String.valueOf(topicsData.user.tagList.get(0).iconUrl))
                            .placeholder(null)
                            .error(R.drawable.shape_error)
                            .into(activity_invitation_detail_taglist);

                    adapter.setViewListener(new InvitationDetailAdapter.getViewListener() {
                        @Override
                        public void getView(View view) {
                            Picasso.with(InvitationDetailActivity.this)
                                    .load(String.valueOf(topicsData.user.tagList.get(0).iconUrl))
                                    .placeholder(null)
                                    .error(R.drawable.shape_error)
                                    .into((ImageView) view);
                        }
                    });

                    url = String.valueOf(topicsData.user.tagList.get(0).iconUrl);

                } else {
                    activity_invitation_detail_taglist.setVisibility(View.GONE);
                }
            }
            if (!CheckUtil.isEmpty(topicsData.user.nickName)) {
                activity_invitation_detail_username.setText(topicsData.user.nickName);
            }
            if (!CheckUtil.isEmpty(topicsData.user.level)) {
                activity_invitation_detail_user_rank.setText("Lv" + topicsData.user.level);
            }

            if (!CheckUtil.isEmpty(topicsData.user.userId)) {
                // The "楼主" label shows when the poster id matches the topic author; otherwise the
                // label is hidden.
                if (hostUserId.equals(topicsData.user.userId)) {
                    activity_invitation_detail_user_type.setText("楼主");
                } else {
                    activity_invitation_detail_user_type.setVisibility(View.GONE);
                }
            }
        }
        // The essence badge is visible when isBest is nonzero and hidden when it is 0.
        if (!CheckUtil.isEmpty(topicsData.isBest)) {
            if (topicsData.isBest == 0) {
                activity_invitation_detail_title_type.setVisibility(View.GONE);
            } else {
                activity_invitation_detail_title_type.setVisibility(View.VISIBLE);
            }
        }
        activity_invitation_detail_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        activity_invitation_detail_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The creation time is shown relative to now through TimeHelper.getRelativeTime.
        if (!CheckUtil.isEmpty(topicsData.createdAt)) {
            activity_invitation_detail_time.setText(TimeHelper.getRelativeTime(topicsData.createdAt));
        }
        if (!CheckUtil.isEmpty(topicsData.title)) {
            activity_invitation_detail_title.setText(topicsData.title);
        }
        if (!CheckUtil.isEmpty(topicsData.content)) {
            activity_invitation_detail_content.setEmojiText(topicsData.content);
        }


        // If the first attachment has type "video", the image grid is hidden and only the video
        // container is used. Otherwise the first nine entries fill image views 1 to 9 in order,
        // and entries past the ninth are not shown.
        if (!CheckUtil.isEmpty(topicsData.imageList)) {
            activity_invitation_detail_images_lLay.setVisibility(View.VISIBLE);
            int imageSize = topicsData.imageList.size();

            if (!TextUtils.isEmpty(topicsData.imageList.get(0).type) && topicsData.imageList.get(0).type.equals("video")) {
                activity_invitation_detail_images_lLay.setVisibility(View.GONE);
                mVideoContainer.setVisibility(View.VISIBLE);
                mVideoUrl = topicsData.imageList.get(0).fileUrl;
                videoUrl = topicsData.imageList.get(0).thumbUrl;

                // The thumbnail is loaded compressed to the thumbnail view's measured size, with
                // 15 as the last argument of getCompressedImageUrl.
                Picasso.with(InvitationDetailActivity.this)
                        .load(PicassoManager.getCompressedImageUrl(topicsData.imageList.get(0).thumbUrl, mVideoThumb.getMeasuredWidth(), mVideoThumb.getMeasuredHeight(), 15))
                        .into(mVideoThumb);
                // Taps are throttled to one per second. Not playing starts loadVideo, which
                // downloads or plays the cached file; playing pauses, gives up focus and opens
                // PreviewVideoActivity with the cached file.
                RxView.clicks(mVideoContainer)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {

                                if (isVideoDownloading) {   //视频下载中  ，等待
                                    return;
                                }
                                if (!isVideoDownloading && isVideoDownloadSuccess) {
                                }
                                if (!isVideoDownloading && !mVideoView.isPlaying()) {   //下载没开始过，或者下载失败，可重新开始下载
                                    loadVideo(mVideoUrl);
                                } else if (!isVideoDownloading && mVideoView.isPlaying()) {
                                    if (mAm != null && mAudioListener != null) {
                                        mAm.abandonAudioFocus(mAudioListener);
                                    }
                                    mVideoView.pause();
                                    // The cached file name is the last URL segment plus ".mp4",
                                    // e.g. ".../video/abc" gives VIDEO_CACHE_DIR + "abc.mp4".
                                    // loadVideo and downloadVideoToSD use the same rule.
                                    PreviewVideoActivity.start(
                                            InvitationDetailActivity.this,
                                            "1",
                                            ClubConfig.VIDEO_CACHE_DIR + mVideoUrl.substring(mVideoUrl.lastIndexOf("/") + 1) + ".mp4",
                                            topicsData.imageList.get(0).thumbUrl != null ? topicsData.imageList.get(0).thumbUrl : "",
                                            mVideoThumb);
                                }
                            }
                        });
            } else {
                mVideoContainer.setVisibility(View.GONE);
                // Each threshold fills one more view: 4 images fill views 1 to 4 and leave 5 to 9
                // as they were.
                if (imageSize >= 1) {
                    setImageViewShow(topicsData.imageList.get(0).fileUrl, activity_invitation_detail_header_image1);
                }
                if (imageSize >= 2) {
                    setImageViewShow(topicsData.imageList.get(1).fileUrl, activity_invitation_detail_header_image2);
                }
                if (imageSize >= 3) {
                    setImageViewShow(topicsData.imageList.get(2).fileUrl, activity_invitation_detail_header_image3);
                }
                if (imageSize >= 4) {
                    setImageViewShow(topicsData.imageList.get(3).fileUrl, activity_invitation_detail_header_image4);
                }
                if (imageSize >= 5) {
                    setImageViewShow(topicsData.imageList.get(4).fileUrl, activity_invitation_detail_header_image5);
                }
                if (imageSize >= 6) {
                    setImageViewShow(topicsData.imageList.get(5).fileUrl, activity_invitation_detail_header_image6);
                }
                if (imageSize >= 7) {
                    setImageViewShow(topicsData.imageList.get(6).fileUrl, activity_invitation_detail_header_image7);
                }
                if (imageSize >= 8) {
                    setImageViewShow(topicsData.imageList.get(7).fileUrl, activity_invitation_detail_header_image8);
                }
                if (imageSize >= 9) {
                    setImageViewShow(topicsData.imageList.get(8).fileUrl, activity_invitation_detail_header_image9);
                }
            }
        }

        // More than three likers: the first three names, then "等N人赞过", where N is praiseCount.
        // With likers A to E and praiseCount 5: i=0 "A、", i=1 "B、", i=2 "C等5人赞过", later names
        // skipped. Three or fewer list every name, e.g. A, B with 2 gives "A、B等2人赞过".
        if (!CheckUtil.isEmpty(praisedUsers)) {
            if (praisedUsers.size() > 0) {
                for (int i = 0; i < praisedUsers.size(); i++) {
                    if (praisedUsers.size() > 3) {
                        if (i == 2) {
                            praised += praisedUsers.get(i).nickName + "等" + topicsData.praiseCount + "人赞过";
                        } else if (i <= 2) {
                            praised += praisedUsers.get(i).nickName + "、";
                        }
                    } else {
                        if (i == (praisedUsers.size() - 1)) {
                            praised += praisedUsers.get(i).nickName + "等" + topicsData.praiseCount + "人赞过";

                        } else {
                            praised += praisedUsers.get(i).nickName + "、";
                        }
                    }
                }
                activity_invitation_detail_praised.setText(" " + praised);
            } else {
                activity_invitation_detail_praised.setText(" 0人赞过");
            }
        } else {
            activity_invitation_detail_praised.setText(" 0人赞过");
        }
    }


    /**
     * Dispatches every button this activity registered with setOnClickListener(this), by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_invitation_detail_header_image1:
                gotoZoom(0);
                break;
            case R.id.activity_invitation_detail_header_image2:
                gotoZoom(1);
                break;
            case R.id.activity_invitation_detail_header_image3:
                gotoZoom(2);
                break;
            case R.id.activity_invitation_detail_header_image4:
                gotoZoom(3);
                break;
            case R.id.activity_invitation_detail_header_image5:
                gotoZoom(4);
                break;
            case R.id.activity_invitation_detail_header_image6:
                gotoZoom(5);
                break;
            case R.id.activity_invitation_detail_header_image7:
                gotoZoom(6);
                break;
            case R.id.activity_invitation_detail_header_image8:
                gotoZoom(7);
                break;
            case R.id.activity_invitation_detail_header_image9:
                gotoZoom(8);
                break;
            // Going to the picker: mentions are pruned, keybourd keeps the bar from collapsing,
            // SelectActivity starts and this instance finishes. The text, mentions and images are
            // stashed in ClubConfig and Global.mSelectedImage for the next instance, which
            // restores them in initWidget.
            case R.id.activity_invitation_detail_select_images:
                CheckAT(etContent.getText().toString());
                keybourd = true;
                Intent intent = new Intent(this, SelectActivity.class);
                intent.putExtra(INTENT_TYPE, INTENT_CODE);
                startActivity(intent);
                ClubConfig.InvitationContent = etContent.getText().toString();
                InvitationDetailActivity.this.finish();
                ClubConfig.TopicPaintId = id;
                ClubConfig.TopicPaintName = name;
                ClubConfig.IMAGE.addAll(images);
                Global.mSelectedImage.clear();
                Global.mSelectedImage.addAll(images);
                break;
            // Same round trip as the case above; only the point where the text is stashed differs.
            case R.id.activity_invitation_detail_select_lLay:
                CheckAT(etContent.getText().toString());
                ClubConfig.InvitationContent = etContent.getText().toString();
                keybourd = true;
                Intent intent1 = new Intent(this, SelectActivity.class);
                intent1.putExtra(INTENT_TYPE, INTENT_CODE);
                startActivity(intent1);
                InvitationDetailActivity.this.finish();
                ClubConfig.TopicPaintId = id;
                ClubConfig.TopicPaintName = name;
                ClubConfig.IMAGE.addAll(images);
                Global.mSelectedImage.clear();
                Global.mSelectedImage.addAll(images);
                break;
            // Liking needs a signed-in user. Not yet liked posts a like once topicId and authorId
            // are loaded; already liked deletes it with the stored praiseId.
            case R.id.activity_issue_like_bn:
                if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    com.galvino.library.util.ToastUtil.toast("请先登录");
                } else {
                    if (!isPraises) {
                        if (CheckUtil.isEmpty(topicId)) {
                            return;
                        }
                        if (CheckUtil.isEmpty(authorId)) {
                            return;
                        }
                        praisesMainTopic(topicId, UserManager.getInstance().getUnionUserId());
                    } else {
                        if (praises != null) {
                            deletePraised(topicId, praises);
                        }
                    }
                }

                break;
            case R.id.activity_issue_share_bn:
                // Debounce: taps closer than 500 ms to the last accepted one are ignored.
                long nowTime = System.currentTimeMillis();
                if (nowTime - mTimeStamp > 500) {
                    mTimeStamp = nowTime;
                } else {
                    return;
                }

                // Sharing needs a loaded topic; before the first load only a failure toast
                // appears.
                if (circleDetailEntity != null
                        && circleDetailEntity.data != null
                        && circleDetailEntity.data.topic != null) {
                    CommonDialog.getInstance().ShareDialog(this, new CommonDialog.ShareListener() {
                        @Override
                        public void WXFriClick() {
                            // The summary is cut to its first 79 characters: a 120-character text
                            // keeps 79, and a text of exactly 79 stays the same.
                            String shareContent = circleDetailEntity.data.topic.content;
                            if (shareContent.length() >= 79) {
                                shareContent = shareContent.substring(0, 79);
                            }
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_image_wx);
                            // The link is WebUrl filled with the topic id, and the fixed
                            // share_image_wx drawable is the thumbnail; this callback passes true
                            // as the first shareArticle argument and WXClick passes false.
                            WXApiConnector.getInstance().shareArticle(true, String.format(WebUrl, circleDetailEntity.data.topic.topicId + ""), circleDetailEntity.data.topic.title, shareContent, bmp);
                        }

                        @Override
                        public void WXClick() {
                            String shareContent = circleDetailEntity.data.topic.content;
                            if (shareContent.length() >= 79) {
                                shareContent = shareContent.substring(0, 79);
                            }
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_image_wx);
                            WXApiConnector.getInstance().shareArticle(false, String.format(WebUrl, circleDetailEntity.data.topic.topicId + ""), circleDetailEntity.data.topic.title, shareContent, bmp);
                        }
                    });
                } else {
                    com.galvino.library.util.ToastUtil.toast("获取分享内容失败");
                    return;
                }

                break;
            case R.id.activity_issue_replay_bn:
                // Opens the compose bar and forces the keyboard. setHeaderUI makes this button
                // non-clickable while the topic is locked.
                etContent.requestFocus();
                activity_issue_share_lLay.setVisibility(View.GONE);
                activity_issue_bottom_lLay.setVisibility(View.VISIBLE);
                mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.activity_issue_done:
                keybourd = false;
                // Disabled to block double submission. gotoUser's failure and early-return
                // branches, getUpdata's failure branches and both callbacks of setReplyLandlord
                // re-enable it.
                activity_issue_done.setEnabled(false);
                gotoUser();
                break;
            case R.id.activity_issue_image:
                // keybourd stays true so that closing the keyboard for the image panel leaves the
                // compose bar up.
                keybourd = true;
                etContent.requestFocus();
                if (isEmojiLayoutShown()) {
                    emojiLayout.setVisibility(View.GONE);
                }
                // Panel already open: from the picker entry it switches to the thumbnail strip
                // when images exist or closes the panel otherwise; from the strip it switches to
                // the picker entry.
                if (isSelectImageShown()) {
                    if (activity_invitation_detail_ima_poi_lLay.getVisibility() == View.VISIBLE) {
                        if (!CheckUtil.isEmpty(images)) {

                            activity_invitation_detail_horizontal.setVisibility(View.VISIBLE);
                            activity_invitation_detail_image_number.setVisibility(View.VISIBLE);
                            activity_invitation_detail_ima_poi_lLay.setVisibility(View.GONE);
                        } else {
                            activity_invitation_detail_add_lLay.setVisibility(View.GONE);
                            activity_issue_El_view.setVisibility(View.GONE);
                            activity_invitation_detail_ima_poi_lLay.setVisibility(View.GONE);
                            activity_invitation_detail_horizontal.setVisibility(View.GONE);
                            activity_invitation_detail_image_number.setVisibility(View.GONE);
                        }
                    } else {
                        if (activity_invitation_detail_horizontal.getVisibility() == View.VISIBLE) {
                            activity_invitation_detail_horizontal.setVisibility(View.GONE);
                            activity_invitation_detail_image_number.setVisibility(View.GONE);
                            activity_invitation_detail_ima_poi_lLay.setVisibility(View.VISIBLE);
                        } else {
                            activity_invitation_detail_ima_poi_lLay.setVisibility(View.VISIBLE);
                            activity_invitation_detail_horizontal.setVisibility(View.GONE);
                            activity_invitation_detail_image_number.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Panel closed: it opens with the strip when there are images or the picker
                    // entry when there are none, and the keyboard is hidden.
                    if (!CheckUtil.isEmpty(images)) {
                        activity_invitation_detail_horizontal.setVisibility(View.VISIBLE);
                        activity_invitation_detail_image_number.setVisibility(View.VISIBLE);
                    } else {
                        activity_invitation_detail_ima_poi_lLay.setVisibility(View.VISIBLE);
                    }
                    mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                    mInputMethodManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
                    activity_invitation_detail_add_lLay.setVisibility(View.VISIBLE);
                    activity_issue_El_view.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.activity_issue_face:
                // Toggles between keyboard and emoji panel; the image panel is closed first so
                // only one panel shows.
                etContent.requestFocus();
                if (isSelectImageShown()) {
                    activity_invitation_detail_add_lLay.setVisibility(View.GONE);
                }
                // Emoji panel open: back to the keyboard, with the face icon restored.
                if (isEmojiLayoutShown()) {
                    keybourd = false;
                    mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
                    emojiLayout.setVisibility(View.GONE);
                    activity_issue_El_view.setVisibility(View.GONE);
                    activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                } else {
                    // Emoji panel closed: keybourd is set before the keyboard hides so the bar
                    // stays up, and the icon turns into a keyboard.
                    keybourd = true;
                    mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                    emojiLayout.setVisibility(View.VISIBLE);
                    activity_issue_El_view.setVisibility(View.VISIBLE);
                    activity_issue_face.setImageResource(R.drawable.keyboard);
                }
                break;
            case R.id.activity_issue_appoint:

                // @-mention picking needs a valid token. The current ids go along as "idList".
                RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(result -> {
                            // On a valid token, stale mentions are pruned and the current id list
                            // goes to PointListActivity; onActivityResult handles what it returns.
                            if (result.errCode == 0) {
                                CheckAT(etContent.getText().toString());
                                Intent intent2 = new Intent(this, PointListActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("idList", (Serializable) id);
                                intent2.putExtras(mBundle);
                                startActivityForResult(intent2, PointListActivity.INTENT_CODE);
                            } else {
                                ToastUtil.toast("请先登录");
                                startActivity(new Intent(this, LoginActivity.class));
                            }
                        }, throwable -> {
                            Logger.d(Log.getStackTraceString(throwable));
                        });
                break;
        }
    }

    //回复前校验登录状态
    private void gotoUser() {
        // A local login check comes first and then a server token check, so an expired token is
        // caught before any upload.
        if (UserManager.getInstance().isLogined()) {
            RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<BaseEntity>bindToLifecycle())
                    .subscribe(result -> {

                        // errCode 0 means the token is valid; any other value sends the user to
                        // login.
                        if (result.errCode == 0) {
                            CheckAT(etContent.getText().toString());
                            if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                                activity_issue_done.setEnabled(true);
                                mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                                com.galvino.library.util.ToastUtil.toast("请先登录");
                                startActivity(new Intent(this, LoginActivity.class));
                                return;
                            }
                            // No topicId means the topic has not loaded yet; the button is
                            // re-enabled and nothing is sent.
                            if (CheckUtil.isEmpty(topicId)) {
                                activity_issue_done.setEnabled(true);
                                return;
                            }
                            // Whitespace-only text counts as empty and is refused.
                            if (CheckUtil.isEmpty(etContent.getText().toString().trim())) {
                                com.galvino.library.util.ToastUtil.toast("输入内容不能为空");
                                activity_issue_done.setEnabled(true);
                                return;
                            }
                            // With images, uploading starts at index 0 and getUpdata continues the
                            // chain; without images the reply is posted right away with no keys.
                            if (!CheckUtil.isEmpty(images)) {
                                imageURLs.clear();
                                imageSize = images.size();
                                if (images.size() > 0)
                                    savePic(activity_issue_done, images.get(0), 0);
                            } else {
                                setReplyLandlord(topicId, UserManager.getInstance().getUnionUserId(), UserManager.getInstance().getNickName(), etContent.getText().toString().trim(), id, imageURLs);
                            }
                        } else {
                            activity_issue_done.setEnabled(true);
                            com.galvino.library.util.ToastUtil.toast("请先登录");
                            mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                            startActivity(new Intent(this, LoginActivity.class));
                        }
                    }, throwable -> {
                        // A failed token request re-enables the button, hides the keyboard and
                        // shows a network error.
                        activity_issue_done.setEnabled(true);
                        Logger.d(Log.getStackTraceString(throwable));
                        mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                        Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
                    });
        } else {
            // Not logged in locally: the button is re-enabled and the login screen opens without a
            // server call.
            activity_issue_done.setEnabled(true);
            mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
            com.galvino.library.util.ToastUtil.toast("请先登录");
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Decodes the image at position i sampled toward 600×600, writes it as PNG under "/clubapp/"
     * on external storage with a timestamp name, then hands the saved path and the same index to
     * getUpdata.
     */
    public void savePic(View v, String pic, int i) {
        Bitmap bm = BitmapUtil.decodeSampledBitmapFromResource(pic + "", 600, 600);
        FileOutputStream outStream = null;
        String savePath = null;
        try {
            String fileName = SystemDate();
            // The directory is created on first use.
            String DirPic = Environment.getExternalStorageDirectory().getAbsolutePath() + "/clubapp/";
            File fileDirPic = new File(DirPic);
            if (!fileDirPic.exists()) {
                fileDirPic.mkdirs();
            }
            // The file name is the 14-digit SystemDate timestamp plus ".png".
            savePath = fileDirPic.getAbsolutePath() + "/" + fileName + ".png";
            File file = new File(savePath);
            try {
                // An existing file with that name is not an error; it is opened and overwritten
                // below.
                if (!file.createNewFile()) {
                    System.out.println("File already exists");
                }
            } catch (IOException e) {
                System.out.println(e);
            }
            outStream = new FileOutputStream(file);
            if (outStream != null) {
                bm.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                outStream.flush();
                outStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // The bitmap is recycled once written, as only the saved file is uploaded.
        bm.recycle();
        getUpdata(v, savePath, i);
    }

    /**
     * Current time formatted as yyyyMMddHHmmss, a 14-digit string with one-second resolution.
     */
    private String SystemDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        return format.format(curDate);
    }

    /**
     * Uploads the saved file for image i behind a modal progress dialog. On success its key is
     * appended and the next image goes to savePic; after the last, the reply is posted. With three
     * images the chain runs i=0, i=1, i=2, and the call at i=2 (equal to size-1) posts with all
     * three keys in order.
     */
    public void getUpdata(View v, String savePath, int i) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("上传图片...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        File f = new File(savePath);
        // Sent as a multipart TypedFile through the uploadAvatar endpoint.
        TypedFile typedFile = new TypedFile("multipart/form-data", f);
        RestClient.getInstance()
                .issueImage()
                .uploadAvatar(typedFile, new Callback<AvatarEntity>() {
                    @Override
                    public void success(AvatarEntity avatarEntity, Response response) {
                        imageSize--;
                        progressDialog.dismiss();
                        if (!CheckUtil.isEmpty(avatarEntity)) {
                            if (!CheckUtil.isEmpty(avatarEntity.key)) {
                                imageURLs.add(avatarEntity.key);
                                // The chain moves one image at a time, so imageURLs keeps the same
                                // order as images.
                                if (i < InvitationDetailActivity.this.images.size() - 1) {
                                    savePic(v, InvitationDetailActivity.this.images.get(i + 1), i + 1);
                                } else {
                                    // Last image: the reply is posted with the trimmed text, the
                                    // mention ids and all keys.
                                    setReplyLandlord(topicId, UserManager.getInstance().getUnionUserId(), UserManager.getInstance().getNickName(), etContent.getText().toString().trim(), id, imageURLs);
                                }
                            } else {
                                activity_issue_done.setEnabled(true);
                            }
                        } else {
                            activity_issue_done.setEnabled(true);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failure stops the chain and re-enables the done button; keys already
                        // uploaded stay in imageURLs until gotoUser clears them on the next try.
                        activity_issue_done.setEnabled(true);
                        progressDialog.dismiss();
                        Log.d("ddd=", error + "");
                        // Only a failure whose text equals the timeout message gets the "网络超时"
                        // toast; other failures are only logged.
                        if ((error + "").equals("retrofit.RetrofitError: timeout")) {
                            Toast.makeText(InvitationDetailActivity.this, "网络超时", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Open state of the emoji panel, read by the keyboard, input and button handlers.
     */
    private boolean isEmojiLayoutShown() {
        return emojiLayout.getVisibility() == View.VISIBLE;
    }

    private boolean isSelectImageShown() {
        return activity_invitation_detail_add_lLay.getVisibility() == View.VISIBLE;
    }


    /**
     * Posts a like for the current user. On oper_code 1 it keeps the returned praiseId for a later
     * unlike, raises topicsDataImage.praiseCount by one, fills the like icon and rebuilds the
     * liker line; other codes show a failure toast.
     */
    private void praisesMainTopic(String topicId, String userId) {
        JsonObject object = new JsonObject();
        object.addProperty("authorId", userId);

        RestClient.getInstance()
                .postCircleCommentService()
                .postCircleMainPraises(topicId, object, new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        if (!CheckUtil.isEmpty(jsonObject)) {
                            if (jsonObject.get("oper_code").getAsInt() == 1) {
                                isPraises = true;
                                praises = jsonObject.getAsJsonObject("data").get("praiseId").getAsString();
                                com.galvino.library.util.ToastUtil.toast("点赞成功");
                                topicsDataImage.praiseCount += 1;
                                activity_issue_like_bn.setImageResource(R.drawable.invitation_click_like_new);

                                setPraisesText();
                                ClubConfig.Change = "1";
                            } else {
                                isPraises = true;
                                com.galvino.library.util.ToastUtil.toast("点赞失败");

                            }
                        }
                    }


                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                    }
                });
    }

    /**
     * Fetches the current user's info to keep the nick name for the liker line, then calls
     * getUsers whether or not a tag came back; on failure getUsers is not called.
     */
    private void info() {

        RestClient.getInstance()
                .getUserInfoService()
                .postUserInfo(new JsonObject(), new Callback<UserInfoPhone>() {
                    @Override
                    public void success(UserInfoPhone userInfoPhone, Response response) {
                        if (!CheckUtil.isEmpty(userInfoPhone) && !CheckUtil.isEmpty(userInfoPhone.tag)) {
                            NickName = userInfoPhone.tag.nickName;
                        }
                        getUsers();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.d("error==", error + "");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PointListActivity.INTENT_CODE:
                    // These lists replace the current id and name lists outright, so they must
                    // stay the same length for CheckAT and setReplyLandlord.
                    id = (List<String>) data.getSerializableExtra("intent_userid");
                    name = (List<String>) data.getSerializableExtra("intent_username");
                    // With text "hi" (cursor 2) and names A, B, the head becomes "hi@A @B " and
                    // the cursor moves to 8, right after the last mention.
                    indexAT = etContent.getSelectionStart();
                    String strHead = "";
                    String strTail = "";
                    if (!CheckUtil.isEmpty(etContent.getText().toString())) {
                        strHead = etContent.getText().toString().substring(0, indexAT);
                        strTail = etContent.getText().toString().substring(indexAT, etContent.getText().toString().length());
                    }
                    if (!CheckUtil.isEmpty(name)) {
                        for (int i = 0; i < name.size(); i++) {
                            strHead = strHead + "@" + name.get(i) + " ";
                        }
                    }
                    etContent.setEmojiText(strHead + strTail);
                    etContent.setSelection(strHead.length());
                    break;
            }
        }
    }

    //打开放大图片
    private void gotoZoom(int index) {
        // Index 0 to 8 is the position in the topic's imageList; only header views that
        // setHeaderUI filled can be tapped, so the entry exists.
        Intent intent = new Intent(this, TopicImageActivity.class);
        intent.putExtra("intent_image", topicsDataImage.imageList.get(index).fileUrl);
        startActivity(intent);
    }


    /**
     * Makes the view visible and loads the URL scaled to 600×600, with the topics icon as
     * placeholder and error image.
     */
    public void setImageViewShow(String url, ResizableImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        PicassoManager.setImage(this, PicassoManager.getScaledImageUrl(url, 600, 600), R.drawable.circle_list_topics_icon,
                R.drawable.circle_list_topics_icon,
                imageView);

    }

    /**
     * A first back press (repeat count 0) discards the draft state in ClubConfig and finishes; the
     * event is still passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            ClubConfig.InvitationContent = "";
            ClubConfig.TopicPaintId.clear();
            ClubConfig.TopicPaintName.clear();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Opens the more menu with the prepared labels. Each choice re-enables the right button;
     * delete, essence, top and lock act on the loaded topic.
     */
    private void showDialog() {
        CommonDialog.getInstance().CommonMore(this, "", "", deleteStr, addEssence, top, report, "取消", lockInvitation, flashback, new CommonDialog.MoreListener() {
            @Override
            public void DeleteClick() {
                setCommonRightEnable(true);
                CommonDialog.getInstance().DeleteDialog(InvitationDetailActivity.this, new CommonDialog.DeleteListener() {
                    @Override
                    public void DeleteClick() {
                        // The delete confirmation does nothing until the topic has loaded.
                        if (CheckUtil.isEmpty(topicId)) {
                            return;
                        }
                        if (CheckUtil.isEmpty(authorId)) {
                            return;
                        }
                        // The topic is deleted for its author with the fixed reason "111".
                        deleteTopic(topicId, authorId, "111");
                    }
                });
            }

            @Override
            public void AddClick() {
                setCommonRightEnable(true);
                // Flips essence: 0 sends "1", and the label passed is the one for the following
                // state ("取消加精"); 1 sends "0" with "加精".
                if (isBest == 0) {
                    putTopic(topicId, UserManager.getInstance().getUnionUserId(), "1", "", "", "取消加精");
                } else {
                    putTopic(topicId, UserManager.getInstance().getUnionUserId(), "0", "", "", "加精");
                }
            }

            @Override
            public void TopClick() {
                setCommonRightEnable(true);
                // Flips top the same way: 0 sends "1" with "取消置顶", 1 sends "0" with "置顶".
                if (isTop == 0) {
                    putTopic(topicId, UserManager.getInstance().getUnionUserId(), "", "1", "", "取消置顶");
                } else {
                    putTopic(topicId, UserManager.getInstance().getUnionUserId(), "", "0", "", "置顶");
                }
            }

            @Override
            public void ReportClick() {
                setCommonRightEnable(true);
                // Reporting needs a loaded entity; the whole detail entity goes to ReportActivity.
                if (CheckUtil.isEmpty(circleDetailEntity)) {
                    com.galvino.library.util.ToastUtil.toast("没有帖子，不能举报");
                    return;
                }
                Intent intent = new Intent(InvitationDetailActivity.this, ReportActivity.class);
                intent.putExtra(INTENT_TYPE, INTENT_CODE);
                intent.putExtra("intent_entity", circleDetailEntity);
                startActivity(intent);
            }

            @Override
            public void FlashbackClick(TextView textView) {
                setCommonRightEnable(true);
                // The order flips right away, but only all-floors mode reloads here; in
                // only-poster mode the new order applies at the next reload.
                isPositive = !isPositive;
                if (!LookClick) {
                    page = 2;
                    initData();
                }

            }

            @Override
            public void LockInvitation() {
                setCommonRightEnable(true);
                // The toast shows at once, before putTopic's answer arrives; a locked topic is
                // unlocked with "0", an unlocked one locked with "1".
                if (islockInvitation == 0) {
                    com.galvino.library.util.ToastUtil.toast("锁帖成功");
                    putTopic(topicId, UserManager.getInstance().getUnionUserId(), "", "", "1", "锁帖");
                } else {
                    com.galvino.library.util.ToastUtil.toast("解锁成功");
                    putTopic(topicId, UserManager.getInstance().getUnionUserId(), "", "", "0", "取消锁帖");
                }
            }

            @Override
            public void CancelClick() {
                setCommonRightEnable(true);
            }

            @Override
            public void LikeClick() {

            }

            @Override
            public void ShareClick() {

            }

        });
    }

    private void CheckAT(String s) {
        if (!CheckUtil.isEmpty(s)) {
            if (!CheckUtil.isEmpty(name)) {
                for (int i = name.size() - 1; i >= 0; i--) {
                    if ((s.indexOf(name.get(i))) == -1) {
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
     * Deletes the current user's like; the second argument is the praise id held in praises, not a
     * user id. On oper_code 1 it resets the icon, clears isPraises, lowers praiseCount by one and
     * rebuilds the liker line without the user.
     */
    private void deletePraised(String topicId, String userId) {
        if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            RestClient.getInstance().getCircleService().getDelete(topicId, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<BaseEntity>bindToLifecycle())
                    .subscribe(baseEntity -> {
                        if (baseEntity.oper_code == 1) {
                            com.galvino.library.util.ToastUtil.toast("已取消点赞");
                            activity_issue_like_bn.setImageResource(R.drawable.invitation_detail_like_new);
                            isPraises = false;
                            topicsDataImage.praiseCount -= 1;
                            deletePraisesText();
                        } else {
                            com.galvino.library.util.ToastUtil.toast("取消点赞失败");
                        }
                    }, throwable -> {
                        Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
                    });
        }

    }

    /**
     * Asks whether the user already liked this topic. On oper_code 1, a non-empty data object
     * marks the topic liked, fills the icon and keeps praiseId for unliking; empty data marks it
     * not liked. Errors are ignored.
     */
    private void getPraised(String topicId, String userId) {
        if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            RestClient.getInstance()
                    .getCircleService()
                    .getPraises(topicId, userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<JsonObject>bindToLifecycle())
                    .subscribe(object -> {
                        if (object.get("oper_code").getAsInt() == 1) {
                            if (CheckUtil.isEmpty(object.getAsJsonObject("data"))) {
                                isPraises = false;
                            } else {
                                activity_issue_like_bn.setImageResource(R.drawable.invitation_click_like_new);
                                isPraises = true;
                                praises = object.getAsJsonObject("data").get("praiseId").getAsString();
                            }

                        }
                    }, throwable -> {

                    });
        }
    }

    /**
     * Liker line as last shown after the user's own like, with the user's nick at the front.
     */
    private String praisedStr = "";

    /**
     * Rebuilds the liker line after the user's own like with the raised praiseCount. It lists at
     * most two names from praisedUsersList, then the count, with NickName in front. With A, B, C,
     * count 4 and nick N: i=0 "A、", i=1 "B等4人赞过", giving "N、A、B等4人赞过". An empty list gives
     * "N等1人赞过".
     */
    private void setPraisesText() {
        if (!CheckUtil.isEmpty(praisedUsersList)) {
            praised = "";
            for (int i = 0; i < praisedUsersList.size(); i++) {
                if (praisedUsersList.size() > 2) {
                    if (i == 1) {
                        praised += praisedUsersList.get(i).nickName + "等" + topicsDataImage.praiseCount + "人赞过";
                    } else if (i <= 1) {
                        praised += praisedUsersList.get(i).nickName + "、";
                    }
                } else {
                    if (i == (praisedUsersList.size() - 1)) {
                        praised += praisedUsersList.get(i).nickName + "等" + topicsDataImage.praiseCount + "人赞过";
                    } else {
                        praised += praisedUsersList.get(i).nickName + "、";
                    }
                }
            }
            praisedStr = NickName + "、" + praised;
            activity_invitation_detail_praised.setText(" " + praisedStr);
        } else {
            praised = NickName + "等1人赞过";
            activity_invitation_detail_praised.setText(" " + praised);
        }
    }

    /**
     * Rebuilds the liker line after the current user's like is withdrawn. The entry whose userId
     * matches the union user id is removed from praisedUsersList before the line is built. An empty
     * list shows "0人赞过".
     */
    private void deletePraisesText() {
        // The walk runs backwards so each removal leaves unvisited indices unchanged.
        for (int i = praisedUsersList.size() - 1; i >= 0; i--) {
            if (praisedUsersList.get(i).userId.equals(UserManager.getInstance().getUnionUserId())) {
                praisedUsersList.remove(i);
            }
        }
        // The line is built as in setPraisesText, without the user's nick: likers A, B, C with
        // count 2 give "A、B等2人赞过".
        if (!CheckUtil.isEmpty(praisedUsersList)) {
            praised = "";
            for (int i = 0; i < praisedUsersList.size(); i++) {
                if (praisedUsersList.size() > 2) {
                    if (i == 1) {
                        praised += praisedUsersList.get(i).nickName + "等" + topicsDataImage.praiseCount + "人赞过";
                    } else if (i <= 1) {
                        praised += praisedUsersList.get(i).nickName + "、";
                    }
                } else {
                    if (i == (praisedUsersList.size() - 1)) {
                        praised += praisedUsersList.get(i).nickName + "等" + topicsDataImage.praiseCount + "人赞过";
                    } else if (praisedUsersList.size() == 0) {
                        praised = "0人赞过";
                    } else {
                        praised += praisedUsersList.get(i).nickName + "、";
                    }
                }
                // The text is set on each pass; the last pass leaves the complete line.
                activity_invitation_detail_praised.setText(" " + praised);

            }
        } else {
            praised = "0人赞过";
            activity_invitation_detail_praised.setText(" " + praised);
        }
    }

    /**
     * Losing window focus (a dialog or another screen in front) pauses the video and releases
     * audio focus, unless a download is running.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            if (isVideoDownloading) {
                return;
            }
            mVideoThumb.setVisibility(View.VISIBLE);
            mVideoPlay.setVisibility(View.VISIBLE);
            if (mVideoView != null)
                mVideoView.pause();
            if (mAm != null && mAudioListener != null) {
                mAm.abandonAudioFocus(mAudioListener);
            }
        }
    }

    /**
     * Plays the topic video, first downloading it when no cached file exists. It needs a loaded
     * topic whose first attachment has a thumbnail URL and a network connection; otherwise it
     * returns or shows a toast.
     */
    void loadVideo(String onlineVideoUrl) {
        if (circleDetailEntity != null) {
            if (circleDetailEntity.data.topic.imageList != null && circleDetailEntity.data.topic.imageList.size() != 0) {
                if (TextUtils.isEmpty(circleDetailEntity.data.topic.imageList.get(0).thumbUrl)) {
                    return;
                }
                if (!NetWorkUtil.checkNetworkConnection(this)) {
                    com.galvino.library.util.ToastUtil.toast("请检查网络链接");
                    return;
                }
                // A cached file is played at once and marked as downloaded; without one, the
                // download starts.
                if (!FileUtil.checkFileExists("/clubapp/cacheVideo/" + onlineVideoUrl.substring(onlineVideoUrl.lastIndexOf("/") + 1) + ".mp4")) {
                    downloadVideoToSD(onlineVideoUrl);
                } else {
                    isVideoDownloadSuccess = true;
                    playVideo(ClubConfig.VIDEO_CACHE_DIR + onlineVideoUrl.substring(onlineVideoUrl.lastIndexOf("/") + 1) + ".mp4", onlineVideoUrl);
                }
            }
        }
    }

    /**
     * Downloads the video on an AsyncTask, shows progress in the round bar, writes the file to the
     * video cache, then plays it or offers a reload icon. isVideoDownloading stays true from here
     * until onPostExecute, which blocks new taps.
     */
    private void downloadVideoToSD(final String videoPath) {
        mVideoLoadProgress.setVisibility(View.VISIBLE);
        mVideoPlay.setVisibility(View.GONE);
        isVideoDownloading = true;

        downloadvideoTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                HttpURLConnection conn = null;
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                boolean result = false;
                try {
                    URL url = new URL(videoPath.trim());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // Connect timeout 5 s, read timeout 10 s; a timeout becomes an IOException and
                    // takes the error branch.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200 reports "资源访问失败" and returns false without reading
                    // the body.
                    if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                        is = conn.getInputStream();
                    } else {
                        handleVideoError(false);
                        return false;
                    }
                    // The whole body is gathered in memory in 1 KB reads and written to disk in
                    // one call once the stream ends.
                    int fileSize = conn.getContentLength();
                    baos = new ByteArrayOutputStream();
                    int curIndex = 0;
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int readLen = is.read(buffer);
                        if (-1 == readLen) {
                            break;
                        } else {
                            curIndex += readLen;
                            baos.write(buffer, 0, readLen);
                            baos.flush();
                            // Percent done as an int: 512 of 2048 bytes gives 25, 2048 gives 100.
                            publishProgress((int) (curIndex / (float) fileSize * 100));
                        }
                    }
                    boolean writeSuccess = FileUtil.writeFile(baos.toByteArray(), ClubConfig.VIDEO_CACHE_DIR, videoPath.substring(videoPath.lastIndexOf("/") + 1) + ".mp4");
                    result = writeSuccess;
                } catch (IOException e) {
                    e.printStackTrace();
                    // Read or connect failures report "加载视频失败"; result stays false so
                    // onPostExecute shows the reload icon.
                    handleVideoError(true);
                    FileUtil.deleteFile("/clubapp/cacheVideo/" + videoPath + ".mp4");
                } finally {
                    // Runs on every path, including the early return, so the streams close and the
                    // connection is released.
                    try {
                        if (null != is) {
                            is.close();
                        }
                        if (null != baos) {
                            baos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    if (null != conn) {
                        conn.disconnect();
                    }
                }
                return result;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                mVideoLoadProgress.setMax(100);
                mVideoLoadProgress.setProgress(values[0]);
            }

            // Runs on the main thread: clears the download flag, hides the progress bar, and then
            // plays the cached file or swaps the play icon for the reload icon so the next tap
            // retries through loadVideo.
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                isVideoDownloading = false;
                mVideoLoadProgress.setVisibility(View.GONE);
                mVideoPlay.setVisibility(View.VISIBLE);
                if (result) {
                    isVideoDownloadSuccess = true;
                    playVideo(ClubConfig.VIDEO_CACHE_DIR + videoPath.substring(videoPath.lastIndexOf("/") + 1) + ".mp4", videoPath);
                    mVideoPlay.setImageResource(R.drawable.video_play);
                } else {
                    isVideoDownloadSuccess = false;

                    mVideoPlay.setImageResource(R.drawable.video_reload);
                }
            }
        };
        downloadvideoTask.execute(videoPath);
    }

    /**
     * Plays the cached file only when audio focus is granted; otherwise nothing changes on screen.
     * At the end the thumbnail and icons return and the path is set again so the video can replay;
     * a playback error finishes the screen.
     */
    private void playVideo(final String localVideoPath, String videoPath) {
        int result = mAm.requestAudioFocus(mAudioListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mVideoLoadProgress.setVisibility(View.GONE);
            mVideoPlay.setVisibility(View.GONE);
            mVideoThumb.setVisibility(View.GONE);
            mVideoView.setVideoPath(localVideoPath);
            mVideoView.start();

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    activity_invitation_detail_images_lLay.setVisibility(View.GONE);
                    mVideoContainer.setVisibility(View.VISIBLE);
                    mVideoThumb.setVisibility(View.VISIBLE);
                    mVideoPlay.setVisibility(View.VISIBLE);
                    mVideoLoadProgress.setVisibility(View.VISIBLE);
                    // The path is reset only if the cached file still exists.
                    if (FileUtil.checkFileExists("/clubapp/cacheVideo/" + localVideoPath.substring(localVideoPath.lastIndexOf("/") + 1) + ".mp4")) {
                        mVideoView.setVideoPath(localVideoPath);
                    }
                }
            });
            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    finish();
                    return false;
                }
            });
        }
    }

    /**
     * Called from the background download thread, so the flag change and toast go through
     * runOnUiThread. isResourceValid false means the server refused the file and true means the
     * transfer failed.
     */
    private void handleVideoError(final boolean isResourceValid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isVideoDownloadSuccess = false;
                if (isResourceValid) {
                    com.galvino.library.util.ToastUtil.toast("加载视频失败");
                } else {
                    com.galvino.library.util.ToastUtil.toast("资源访问失败");
                }
            }
        });
    }
}
