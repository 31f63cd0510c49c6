/*
 * Shows one reply in a circle topic together with its comment thread, and lets the user post a
 * comment on that reply or on one of its comments, with optional @-mentions. initWidget reads the
 * launch extras and picks one of three setMainUI methods from a stored notification type; that
 * method saves the topic id, reply id and author id into shared preferences. initWidget then
 * builds the adapter and calls getData, whose success callback redraws the header through
 * setMainUITopic and hands the comments to the adapter. The send button first checks the login
 * token, then prunes mentions with CheckAT and posts through setCommentReply; a successful post
 * resets paging and reloads. The id and name lists hold the picked mentions and must stay aligned
 * index for index.
 */
package com.cymevio.taida.ui.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.galvino.library.net.ImageLoading;
import com.galvino.library.swiperefresh.XListView;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.circle.CircleDetailEntity;
import com.cymevio.taida.entity.circle.ReplyDetailEntity;
import com.cymevio.taida.entity.circle.UsersEntity;
import com.cymevio.taida.entity.notification.AppointEntity;
import com.cymevio.taida.entity.notification.ReplyEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.user.OtherUserActivity;
import com.cymevio.taida.ui.adapter.circle.NotificationReplyDetailAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.ui.util.emoji.CenteredEmojiSpan;
import com.cymevio.taida.ui.util.emoji.EmojiEditText;
import com.cymevio.taida.ui.util.emoji.EmojiLayout;
import com.cymevio.taida.ui.util.emoji.EmojiParser;
import com.cymevio.taida.ui.util.emoji.EmojiTextView;
import com.cymevio.taida.ui.util.imageloader.SelectActivity;
import com.cymevio.taida.ui.view.ResizableImageView;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.TimeHelper;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NotificationReplyDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the INTENT_TYPE value when this screen opens SelectActivity or ReportActivity.
     */
    public static final int INTENT_CODE = 2002;
    public static final String INTENT_USERID = "intent_userId";
    public static final String INTENT_TYPE = "intent_type";
    public static final String INTENT_ENTITY = "intent_entity";
    public static final String SELECTPHOTO = "selectPhoto";
    /**
     * Paths of photos passed in through the SELECTPHOTO extra, as strings. A thumbnail's delete
     * button removes entries from it by matching the path value.
     */
    List<String> images = new ArrayList<>();
    @Bind(R.id.activity_issue_view)
    View activity_issue_view;
    @Bind(R.id.activity_issue_bottom_lLay)
    LinearLayout activity_issue_bottom_lLay;
    @Bind(R.id.activity_issue_face)
    ImageView activity_issue_face;
    @Bind(R.id.activity_issue_appoint)
    ImageView activity_issue_appoint;
    @Bind(R.id.etContent)
    EmojiEditText etContent;
    @Bind(R.id.activity_invitation_detail_add_lLay)
    LinearLayout activity_invitation_detail_add_lLay;
    @Bind(R.id.activity_invitation_detail_add_image)
    LinearLayout activity_invitation_detail_add_image;
    @Bind(R.id.activity_invitation_detail_image_number)
    TextView activity_invitation_detail_image_number;
    @Bind(R.id.activity_invitation_detail_horizontal)
    HorizontalScrollView activity_invitation_detail_horizontal;
    @Bind(R.id.activity_invitation_detail_select_images)
    ImageView activity_invitation_detail_select_images;
    @Bind(R.id.activity_invitation_detail_select_lLay)
    ImageView activity_invitation_detail_select_lLay;
    @Bind(R.id.activity_issue_done)
    TextView activity_issue_done;
    @Bind(R.id.activity_issue_El_view)
    View activity_issue_El_view;
    @Bind(R.id.emojiLayout)
    EmojiLayout emojiLayout;
    @Bind(R.id.uncklick_bottom)
    ImageView uncklick_bottom;
    /**
     * Marked nullable for the binder, yet initWidget calls it with no check, so the layout must
     * contain this list.
     */
    @Nullable
    @Bind(R.id.fragment_invitation_xListView)
    XListView fragment_invitation_xListView;
    /**
     * These header views come from the header layout that initWidget inflates, not from binding.
     * setMainUITopic fills them on every load.
     */
    protected RoundAngleImageView activity_invitation_detail_user_icon;
    protected TextView activity_invitation_detail_username;
    protected EmojiTextView activity_invitation_detail_reply_content;
    protected TextView activity_invitation_detail_user_rank;
    protected TextView activity_invitation_detail_user_type;
    protected TextView activity_invitation_detail_time;
    protected ImageView activity_invitation_detail_taglist;
    private LinearLayout activity_invitation_detail_image_lay;
    private LinearLayout activity_notification_reply_detail_lLay;
    private int indexDraw = 0;
    /**
     * Set only in setMainUITopicReply. It is compared with the reply author to show the user-type
     * badge, and it is handed to the adapter.
     */
    private String userId = "";
    private NotificationReplyDetailAdapter adapter;
    /**
     * Starts at 2 because the first load uses the unpaged getData, so the first "more" request
     * asks for page 2. It grows only when a paged load returns comments, and it goes back to 2
     * after a successful post.
     */
    int page = 2;
    /**
     * True after a comment in the list was tapped; the next send then carries that comment's
     * author and id as the reply target. Tapping the header sets it back to false.
     */
    boolean isComment = false;
    /**
     * Read from the "islock" extra. A value of 1 disables the input bar and blanks the reply
     * option in the menu dialog.
     */
    int islockInvitation = 0;
    String topicId = "";
    String replyId = "";
    /**
     * Despite its name, this holds the tapped comment's authorId, while targetStr holds its
     * commentId. setCommentReply sends them as authorId2 and targetId.
     */
    String commentId = "";
    String commentNick = "";
    String targetStr = "";
    /**
     * Labels for the menu dialog. Both are recomputed before every showDialog call, and a label
     * stays empty when that action is not offered.
     */
    String deleteStr = "";
    String report = "";
    private InputMethodManager mInputMethodManager;
    private boolean isPositive = true;
    /**
     * Caches whether the current user was found in usersEntityList the last time the menu was
     * opened.
     */
    private boolean isCheckUser = false;
    /**
     * Replaced by getUsers only when the server returns a non-empty list; otherwise it stays
     * empty.
     */
    private List<UsersEntity> usersEntityList = new ArrayList<>();

    /**
     * Only one of these three is filled, depending on the notification type. repliesDatas is
     * non-null only on the topic-reply path, and ReportClick relies on that.
     */
    private ReplyEntity.Data.DataList replyEntity;
    private AppointEntity.Data.DataList appointEntityList;
    private CircleDetailEntity.Data.Replies.RepliesData repliesDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, which keeps the bottom input
        // bar above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_notification_reply_detail);
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The screen starts with the soft keyboard hidden.
        mInputMethodManager.hideSoftInputFromWindow(activity_issue_done.getApplicationWindowToken(), 0);
        // When the keyboard opens while the emoji panel is showing, the panel and its spacer are
        // hidden and the face icon is restored. This keeps the keyboard and the panel from being
        // shown at the same time.
        KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    if (isEmojiLayoutShown()) {
                        emojiLayout.setVisibility(View.GONE);
                        activity_issue_El_view.setVisibility(View.GONE);
                        activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                    }
                }
            }
        });
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Callers must supply extras, because getExtras returns null for an intent that has none.
        Bundle extras = getIntent().getExtras();
        int intentType = extras.getInt(INTENT_TYPE);
        // getInt returns 0 for a missing "islock" key, so a launch without it is treated as
        // unlocked.
        islockInvitation = getIntent().getExtras().getInt("islock");
        Object[] path;
        // Only SelectActivity's code has a case here. That case shows the attachment area and
        // builds one thumbnail per picked photo.
        switch (intentType) {
            case SelectActivity.INTENT_CODE:
                activity_issue_view.setVisibility(View.VISIBLE);
                activity_issue_bottom_lLay.setVisibility(View.VISIBLE);
                activity_invitation_detail_add_lLay.setVisibility(View.VISIBLE);
                path = (Object[]) getIntent().getSerializableExtra(SELECTPHOTO);
                // A null or empty path array skips the thumbnail building but leaves the
                // attachment area visible.
                if (!CheckUtil.isEmpty(path)) {
                    activity_invitation_detail_select_images.setVisibility(View.GONE);
                    activity_invitation_detail_horizontal.setVisibility(View.VISIBLE);
                    activity_invitation_detail_add_image.removeAllViews();
                    activity_invitation_detail_image_number.setVisibility(View.VISIBLE);
                    // The counter shows the number of picks out of 9 followed by a note line;
                    // three photos give "3/9" and then the note.
                    activity_invitation_detail_image_number.setText(path.length + "/9\n总共可以上传9张图片");
                    for (int i = 0; i < path.length; i++) {
                        images.add(path[i] + "");
                        View imagesView = View.inflate(this, R.layout.activity_invitation_detail_add_image, null);
                        ImageView selectImage = (ImageView) imagesView.findViewById(R.id.activity_invitation_detail_select_image);
                        ImageView deleteImage = (ImageView) imagesView.findViewById(R.id.activity_invitation_detail_select_delete);
                        ImageLoading.getInstance().downLoadImage(selectImage, ("file:///" + path[i]), R.drawable.issue_select_image_bg);
                        activity_invitation_detail_add_image.addView(imagesView);
                        // The tag records this thumbnail's index into path, which the delete
                        // handler uses to find the path to drop.
                        deleteImage.setTag(i);
                        deleteImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes every entry of images equal to this thumbnail's path.
                                // After that the counter shows only the bare remaining count, for
                                // example "2" after one of three photos is removed.
                                for (int j = 0; j < images.size(); j++) {
                                    if (images.get(j).equals(path[Integer.parseInt(v.getTag() + "")])) {
                                        images.remove(j);
                                    }
                                }
                                activity_invitation_detail_image_number.setText(images.size() + "");
                                activity_invitation_detail_add_image.removeView(imagesView);
                            }
                        });
                    }
                }
                break;
        }
        activity_invitation_detail_select_images.setOnClickListener(this);
        activity_invitation_detail_select_lLay.setOnClickListener(this);
        activity_issue_appoint.setOnClickListener(this);
        activity_issue_done.setOnClickListener(this);
        activity_issue_face.setOnClickListener(this);
        // Inserts the chosen emoji into the input at the cursor, with at most 10 emojis per
        // message.
        emojiLayout.setOnEmojiItemClickListener(new EmojiLayout.EmojiPagerAdapter.OnEmojiItemClickListener() {
            @Override
            public void onEmojiItemClick(EmojiParser.EmojiItem emojiItem) {
                if (emojiItem == null) {
                    return;
                }
                // Counts the CenteredEmojiSpan spans already in the text, which is the number of
                // emojis already inserted.
                int emojiCount = etContent.getText().getSpans(0, etContent.length(), CenteredEmojiSpan.class).length;
                if (emojiCount >= 10) {
                    Toast.makeText(NotificationReplyDetailActivity.this, "一次最多发送10个表情!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The text is rebuilt from its plain string with the emoji description spliced in
                // at the cursor. For "abc" with the cursor at 2 and a four-character description,
                // head is "ab", foot is "c", and the cursor moves to 6.
                int selection = etContent.getSelectionStart();
                String head = "";
                String foot = "";
                // On empty text, head and foot stay empty and the description becomes the whole
                // text.
                if (!CheckUtil.isEmpty(etContent.getText().toString())) {
                    head = etContent.getText().toString().substring(0, selection);
                    foot = etContent.getText().toString().substring(selection, etContent.getText().toString().length());
                }
                etContent.setEmojiText(head + emojiItem.emojiDescription + foot);
                etContent.setSelection(selection + emojiItem.emojiDescription.length());
            }
        });
        // The header shows the reply's author, time, text and images above the comment list. The
        // footer starts hidden.
        View headerView = View.inflate(this, R.layout.activity_notification_reply_detail_header, null);
        fragment_invitation_xListView.addHeaderView(headerView);
        fragment_invitation_xListView.showOrHideFooter(false);
        activity_notification_reply_detail_lLay = (LinearLayout) headerView.findViewById(R.id.activity_notification_reply_detail_lLay);
        activity_invitation_detail_user_icon = (RoundAngleImageView) headerView.findViewById(R.id.activity_invitation_detail_user_icon);
        activity_invitation_detail_username = (TextView) headerView.findViewById(R.id.activity_invitation_detail_username);
        activity_invitation_detail_user_rank = (TextView) headerView.findViewById(R.id.activity_invitation_detail_user_rank);
        activity_invitation_detail_user_type = (TextView) headerView.findViewById(R.id.activity_invitation_detail_user_type);
        activity_invitation_detail_time = (TextView) headerView.findViewById(R.id.activity_invitation_detail_time);
        activity_invitation_detail_taglist = (ImageView) headerView.findViewById(R.id.activity_invitation_detail_taglist);
        activity_invitation_detail_reply_content = (EmojiTextView) headerView.findViewById(R.id.activity_invitation_detail_reply_content);
        activity_invitation_detail_image_lay = (LinearLayout) headerView.findViewById(R.id.activity_invitation_detail_image_lay);
        // Tapping the header switches back to replying to the reply itself. The old comment-target
        // fields stay set, but send ignores them while isComment is false.
        activity_notification_reply_detail_lLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isComment = false;
                etContent.setHint("回复内容");
            }
        });
        // The stored notification type decides which entity class the INTENT_ENTITY extra is read
        // as. The default 0 matches no case, and then nothing new is written to the id
        // preferences.
        switch (PreferencesUtil.getPreferences(ClubConfig
                .NOTIFICATION_TYPE, 0)) {
            case InvitationDetailActivity.INTENT_CODE:
                setMainUITopicReply();
                break;
            case ReplyFragment.INTENT_CODE:
                setMainUIReply();
                break;
            case AppointFragment.INTENT_CODE:
                setMainUIAppoint();
                break;
        }

        // The adapter is created after the switch so that it gets the userId that
        // setMainUITopicReply may have set.
        adapter = new NotificationReplyDetailAdapter(this, userId, new NotificationReplyDetailAdapter.NotificationReplyListener() {
            @Override
            public void MoreClick() {
                // Loads the next page with the ids saved in preferences. isRef false sends the
                // comments to addData rather than resetData.
                getData(PreferencesUtil.getPreferences(ClubConfig.NOTIFICATION_TOPICID, ""), PreferencesUtil.getPreferences(ClubConfig.NOTIFICATION_SELECTIONID, ""), page, false);
            }

            @Override
            public void ItemClick(ReplyDetailEntity.Data.Comments.CommentData commentData) {
                // Records the tapped comment as the reply target and shows its author's nickname
                // as the hint.
                isComment = true;
                etContent.setHint("回复：" + commentData.authorNick);
                topicId = commentData.topicId + "";
                replyId = commentData.replyId + "";
                commentId = commentData.authorId + "";
                commentNick = commentData.authorNick + "";
                targetStr = commentData.commentId + "";
            }

            @Override
            public void userClick(String authorId) {
                // Runs the token check on the io scheduler and delivers the result on the main
                // thread, and bindToLifecycle drops the result once the activity's lifecycle ends.
                // With a valid token and a logged-in user: for one's own id, a "UserFragment"
                // broadcast is sent and this screen and the topic screen are closed; for another
                // id, OtherUserActivity opens. With no local user id, or a rejected token, login
                // opens. A network error shows a toast.
                RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(NotificationReplyDetailActivity.this.bindToLifecycle())
                        .subscribe(baseEntity -> {
                            if (baseEntity.errCode == 0) {//验证成功
                                //是不是本人
                                if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                                    if (authorId.equals(UserManager.getInstance().getUnionUserId())) {//本人的id
                                        Intent intent = new Intent();
                                        intent.setAction("UserFragment");
                                        sendBroadcast(intent);
                                        finish();
                                        // Also closes the topic detail screen through its static
                                        // instance. user2Click does not do this.
                                        InvitationDetailActivity.invitationDetailActivity.finish();
                                    } else {//其他的
                                        Intent intent = new Intent(NotificationReplyDetailActivity.this, OtherUserActivity.class);
                                        intent.putExtra("userId", authorId + "");
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(NotificationReplyDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                ToastUtil.toast("请重新登录");
                                Intent intent = new Intent(NotificationReplyDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }, throwable -> {
                            Logger.d(Log.getStackTraceString(throwable));
                            Toast.makeText(NotificationReplyDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        });
            }

            @Override
            public void user2Click(ReplyDetailEntity.Data.Comments.CommentData.UserAnswerTag userAnswerTag) {
                // Same token-checked profile flow as userClick, but for the user the comment
                // answered, and only this screen is closed when that user is oneself.
                RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(NotificationReplyDetailActivity.this.bindToLifecycle())
                        .subscribe(baseEntity -> {
                            if (baseEntity.errCode == 0) {//验证成功
                                //是不是本人
                                if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                                    if (userAnswerTag.authorId.equals(UserManager.getInstance().getUnionUserId())) {//本人的id
                                        Intent intent = new Intent();
                                        intent.setAction("UserFragment");
                                        sendBroadcast(intent);
                                        finish();
                                    } else {//其他的
                                        Intent intent = new Intent(NotificationReplyDetailActivity.this, OtherUserActivity.class);
                                        intent.putExtra("userId", userAnswerTag.authorId + "");
                                        startActivity(intent);
                                    }

                                } else {
                                    Intent intent = new Intent(NotificationReplyDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                ToastUtil.toast("请重新登录");
                                Intent intent = new Intent(NotificationReplyDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }, throwable -> {
                            Logger.d(Log.getStackTraceString(throwable));
                            Toast.makeText(NotificationReplyDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        });
            }
        });
        fragment_invitation_xListView.setAdapter(adapter);
        fragment_invitation_xListView.showOrHideFooter(false);
        // The first load uses the unpaged request, which leaves page unchanged.
        getData(PreferencesUtil.getPreferences(ClubConfig.NOTIFICATION_TOPICID, ""), PreferencesUtil.getPreferences(ClubConfig.NOTIFICATION_SELECTIONID, ""), false);
        // Fetches the user list that the menu uses to decide whether delete is offered.
        getUsers();
        // A locked topic shows uncklick_bottom, sets a locked hint and makes the face, mention,
        // text and send controls unclickable, and the text unfocusable.
        if (islockInvitation == 1) {
            etContent.setHint("主贴已锁");
            uncklick_bottom.setVisibility(View.VISIBLE);
            activity_issue_appoint.setClickable(false);
            activity_issue_face.setClickable(false);
            etContent.setClickable(false);
            etContent.setFocusable(false);
            activity_issue_done.setClickable(false);
            uncklick_bottom.setClickable(false);
        } else {
            // An open topic restores the reply hint and re-enables every input control.
            etContent.setHint("回复内容");
            uncklick_bottom.setVisibility(View.GONE);
            uncklick_bottom.setClickable(true);
            activity_issue_appoint.setClickable(true);
            activity_issue_face.setClickable(true);
            etContent.setClickable(true);
            etContent.setFocusable(true);
            activity_issue_done.setClickable(true);
            uncklick_bottom.setClickable(true);
        }
    }

    /**
     * Reads INTENT_ENTITY as a reply-notification item and saves its target's topic id, reply id
     * and author id for getData and the menu. The extra must be present and of this class.
     */
    public void setMainUIReply() {
        replyEntity = (ReplyEntity.Data.DataList) getIntent().getSerializableExtra(INTENT_ENTITY);
        PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TOPICID, replyEntity.target.topicId + "");
        PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_SELECTIONID, replyEntity.target.replyId + "");
        PreferencesUtil.putPreferences("authorId", replyEntity.target.authorId);
    }

    /**
     * Same as setMainUIReply, but for a mention-notification item.
     */
    public void setMainUIAppoint() {
        appointEntityList = (AppointEntity.Data.DataList) getIntent().getSerializableExtra(INTENT_ENTITY);
        PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TOPICID, appointEntityList.target.topicId + "");
        PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_SELECTIONID, appointEntityList.target.replyId + "");
        PreferencesUtil.putPreferences("authorId", appointEntityList.target.authorId);
    }

    /**
     * The topic-reply path takes its ids from the reply entity itself and is the only path that
     * sets userId, from the stored invitation-detail user id.
     */
    public void setMainUITopicReply() {
        repliesDatas = (CircleDetailEntity.Data.Replies.RepliesData) getIntent().getSerializableExtra(INTENT_ENTITY);
        userId = PreferencesUtil.getPreferences(ClubConfig.INVITATIONDETAIL_USERID, "");
        PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TOPICID, repliesDatas.topicId + "");
        PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_SELECTIONID, repliesDatas.replyId + "");
        PreferencesUtil.putPreferences("authorId", repliesDatas.authorId);
    }

    /**
     * Runs on every successful load, so the title bar buttons, the header content and its click
     * listeners are rebuilt each time comments are reloaded.
     */
    public void setMainUITopic(final ReplyDetailEntity replyDetailEntity) {
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before closing, sets a status on the topic screen: "401" if no post succeeded
                // here, "400" after one did.
                if (replySuccess == 0) {
                    InvitationDetailActivity.CheckStatus = "401";
                } else {
                    InvitationDetailActivity.CheckStatus = "400";
                }
                mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                finish();
            }
        });
        // 标题按钮
        setCommonRight(R.drawable.circle_more_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button stays disabled until a dialog choice or the login redirect
                // enables it again, so repeated taps do not stack dialogs.
                setCommonRightEnable(false);
                if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                    startActivity(new Intent(NotificationReplyDetailActivity.this, LoginActivity.class));
                    setCommonRightEnable(true);
                    return;
                }
                // With a user list, delete is offered when the current user is in it. Failing
                // that, delete is offered when the user matches the stored "authorId", and report
                // is offered otherwise. Without a list, only the author check applies. For
                // example, a non-author who is not in the list sees report only.
                if (!CheckUtil.isEmpty(usersEntityList)) {
                    isCheckUser = isCheckUser(usersEntityList);
                    deleteStr = "";
                    report = "";
                    if (isCheckUser) {
                        deleteStr = "删除";
                    } else {
                        if (UserManager.getInstance().getUnionUserId().equals(PreferencesUtil.getPreferences("authorId", ""))) {
                            deleteStr = "删除";
                            report = "";
                        } else {
                            report = "举报";
                        }
                    }
                    showDialog(replyDetailEntity);
                } else {
                    if (UserManager.getInstance().getUnionUserId().equals(PreferencesUtil.getPreferences("authorId", ""))) {
                        deleteStr = "删除";
                        report = "";
                    } else {
                        report = "举报";
                    }
                    showDialog(replyDetailEntity);
                }
            }
        });
        // These overwrite any topic and reply ids that ItemClick set from a comment, so after a
        // reload the targets point back at this reply.
        topicId = replyDetailEntity.data.reply.topicId + "";
        replyId = replyDetailEntity.data.reply.replyId + "";
        // The title is set only when a floor is present: the floor number with a suffix after it.
        if (!CheckUtil.isEmpty(replyDetailEntity.data.reply.floor)) {
            setCommonTitle(replyDetailEntity.data.reply.floor + "楼");
        }

        if (!CheckUtil.isEmpty(replyDetailEntity.data.reply.user)) {
            // The avatar URL is scaled to the icon's current measured size. With no avatar, the
            // default icon is shown.
            if (!CheckUtil.isEmpty(replyDetailEntity.data.reply.user.avatar)) {
                PicassoManager.setImage(NotificationReplyDetailActivity.this,
                        PicassoManager.getScaledImageUrl(replyDetailEntity.data.reply.user.avatar,
                                activity_invitation_detail_user_icon.getMeasuredWidth(), activity_invitation_detail_user_icon.getMeasuredHeight()),
                        R.drawable.circle_list_user_icon,
                        R.drawable.circle_list_user_icon,
                        activity_invitation_detail_user_icon);
            } else {
                activity_invitation_detail_user_icon.setImageResource(R.drawable.circle_list_user_icon);
            }
            if (!CheckUtil.isEmpty(replyDetailEntity.data.reply.user.nickName)) {
                activity_invitation_detail_username.setText(replyDetailEntity.data.reply.user.nickName);
            }
            if (!CheckUtil.isEmpty(replyDetailEntity.data.reply.user.level)) {
                activity_invitation_detail_user_rank.setText("Lv" + replyDetailEntity.data.reply.user.level);
            }
        }
        // The user-type badge appears only when the reply's author equals userId. A non-empty
        // "url" extra then also loads a tag image into the header, with an error drawable if it
        // fails.
        if (!CheckUtil.isEmpty(userId)) {
            if (userId.equals(replyDetailEntity.data.reply.user.userId)) {
                activity_invitation_detail_user_type.setVisibility(View.VISIBLE);
                if (getIntent().getStringExtra("url") != null && !getIntent().getStringExtra("url").equals("")) {
                    activity_invitation_detail_taglist.setVisibility(View.VISIBLE);
                    Picasso.with(this).load(getIntent().getStringExtra("url")).placeholder(null).error(R.drawable.shape_error).into(activity_invitation_detail_taglist);
                } else {
                    activity_invitation_detail_taglist.setVisibility(View.GONE);
                }
            } else {
                activity_invitation_detail_user_type.setVisibility(View.GONE);
            }
        } else {
            activity_invitation_detail_user_type.setVisibility(View.GONE);
        }
        // Tapping the avatar runs the same token-checked profile flow for the reply's author as
        // userClick does, without closing the topic screen.
        activity_invitation_detail_user_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(NotificationReplyDetailActivity.this.bindToLifecycle())
                        .subscribe(baseEntity -> {
                            if (baseEntity.errCode == 0) {//验证成功
                                //是不是本人
                                if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                                    if (replyDetailEntity.data.reply.user.userId.equals(UserManager.getInstance().getUnionUserId())) {//本人的id
                                        Intent intent = new Intent();
                                        intent.setAction("UserFragment");
                                        sendBroadcast(intent);
                                        finish();
                                    } else {//其他的
                                        Intent intent = new Intent(NotificationReplyDetailActivity.this, OtherUserActivity.class);
                                        intent.putExtra("userId", replyDetailEntity.data.reply.user.userId + "");
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(NotificationReplyDetailActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                ToastUtil.toast("请重新登录");
                                Intent intent = new Intent(NotificationReplyDetailActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }, throwable -> {
                            Logger.d(Log.getStackTraceString(throwable));
                            Toast.makeText(NotificationReplyDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                        });
            }
        });
        // The username runs the same flow as the avatar.
        activity_invitation_detail_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).compose(NotificationReplyDetailActivity.this.bindToLifecycle()).subscribe(baseEntity -> {
                    if (baseEntity.errCode == 0) {//验证成功
                        //是不是本人
                        if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                            if (replyDetailEntity.data.reply.user.userId.equals(UserManager.getInstance().getUnionUserId())) {//本人的id
                                Intent intent = new Intent();
                                intent.setAction("UserFragment");
                                sendBroadcast(intent);
                                finish();
                            } else {//其他的
                                Intent intent = new Intent(NotificationReplyDetailActivity.this, OtherUserActivity.class);
                                intent.putExtra("userId", replyDetailEntity.data.reply.user.userId + "");
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(NotificationReplyDetailActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtil.toast("请重新登录");
                        Intent intent = new Intent(NotificationReplyDetailActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }, throwable -> {
                    Logger.d(Log.getStackTraceString(throwable));
                    Toast.makeText(NotificationReplyDetailActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
                });
            }
        });
        // The post time is shown relative to now through TimeHelper.
        if (!CheckUtil.isEmpty(replyDetailEntity.data.reply.postedAt)) {
            activity_invitation_detail_time.setText(TimeHelper.getRelativeTime(replyDetailEntity.data.reply.postedAt));
        }
        if (!CheckUtil.isEmpty(replyDetailEntity.data.reply.content)) {
            activity_invitation_detail_reply_content.setEmojiText(replyDetailEntity.data.reply.content);
        }
        //跳入图片浏览界面


        if (!CheckUtil.isEmpty(replyDetailEntity.data.reply.imageList)) {
            // Old image rows are removed first, because this method runs again on every reload.
            activity_invitation_detail_image_lay.removeAllViews();
            activity_invitation_detail_image_lay.setVisibility(View.VISIBLE);
            for (int i = 0; i < replyDetailEntity.data.reply.imageList.size(); i++) {
                View view = View.inflate(this, R.layout.activity_invitaion_detail_header_image, null);
                final ResizableImageView activity_invitation_detail_header_image = (ResizableImageView) view.findViewById(R.id.activity_invitation_detail_header_image);
                final String url = replyDetailEntity.data.reply.imageList.get(i).fileUrl;
                // Posting the load defers it until the queued layout work has run, so the image's
                // measured width and height can be used to scale the URL.
                activity_invitation_detail_header_image.post(new Runnable() {
                    @Override
                    public void run() {
                        PicassoManager.setImage(NotificationReplyDetailActivity.this,
                                PicassoManager.getScaledImageUrl(url, activity_invitation_detail_header_image.getMeasuredWidth(),
                                        activity_invitation_detail_header_image.getMeasuredHeight()),
                                R.drawable.circle_list_topics_icon,
                                R.drawable.circle_list_topics_icon,
                                activity_invitation_detail_header_image);
                    }
                });
                // The tag holds the image index so that the click handler can find its fileUrl to
                // pass to TopicImageActivity.
                activity_invitation_detail_header_image.setTag(i);
                activity_invitation_detail_header_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(NotificationReplyDetailActivity.this, TopicImageActivity.class);
                        intent.putExtra("intent_image", replyDetailEntity.data.reply.imageList.get(Integer.parseInt(view.getTag() + "")).fileUrl);
                        startActivity(intent);
                    }
                });
                activity_invitation_detail_image_lay.addView(view);
            }
        } else {
            activity_invitation_detail_image_lay.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, with a repeat count of 0, sets the status for the topic
        // screen. super still handles the key, so back behaves as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (replySuccess == 0) {
                InvitationDetailActivity.CheckStatus = "401";
            } else {
                InvitationDetailActivity.CheckStatus = "400";
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getUsers() {
        // The request uses the static ClubConfig.selectionId, not this reply's ids. On failure the
        // error is only logged and the list keeps its old content.
        RestClient.getInstance().getCircleService().getUsers(ClubConfig.selectionId, new Callback<List<UsersEntity>>() {
            @Override
            public void success(List<UsersEntity> usersEntity, Response response) {
                if (!CheckUtil.isEmpty(usersEntity)) {
                    usersEntityList = usersEntity;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");

            }
        });
    }

    /**
     * Linear search that returns true on the first user whose userId equals the current user's id.
     */
    private boolean isCheckUser(List<UsersEntity> usersEntityList) {
        for (int i = 0; i < usersEntityList.size(); i++) {
            if (UserManager.getInstance().getUnionUserId().equals(usersEntityList.get(i).userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the author id and the reason to the reply-delete endpoint. On success it marks the
     * topic screen "400", sets ClubConfig.Change to "1" and closes. A failure is only logged.
     */
    private void deleteTopic(String topicId, String replyId, String authorId, String deleteReason) {
        JsonObject body = new JsonObject();
        body.addProperty("authorId", authorId);
        body.addProperty("deleteReason", deleteReason);
        RestClient.getInstance().getCircleService().deleteReply(topicId, replyId, body, new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
                ToastUtil.toast("删除成功");
                InvitationDetailActivity.CheckStatus = "400";
                ClubConfig.Change = "1";
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
            }
        });
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
        // Tapping the text forces the keyboard open and closes the emoji panel if it is showing.
        etContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
                if (isEmojiLayoutShown()) {
                    emojiLayout.setVisibility(View.GONE);
                    activity_issue_El_view.setVisibility(View.GONE);
                    activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                }
            }
        });
    }

    /**
     * Loads the comment page given by page and redraws the header each time. page grows only when
     * comments come back: page 2 with comments makes the next MoreClick ask for 3, while an empty
     * page hides the footer and leaves page unchanged.
     */
    final void getData(String topicId, String replyId, int page, boolean isRef) {
        WaitProgressDialog.showProgressBar("请稍后...", true);
        // The adapter's data is cleared before the request starts, not when the result arrives.
        adapter.ClearData();
        RestClient.getInstance().getFloor(page + "").getFloor(topicId, replyId, new Callback<ReplyDetailEntity>() {
            @Override
            public void success(ReplyDetailEntity replyDetailEntity, Response response) {
                WaitProgressDialog.dismissProgressBar();
                if (!CheckUtil.isEmpty(replyDetailEntity)) {
                    setMainUITopic(replyDetailEntity);
                    if (!CheckUtil.isEmpty(replyDetailEntity.data) && !CheckUtil.isEmpty(replyDetailEntity.data.comments) && !CheckUtil.isEmpty(replyDetailEntity.data.comments.data)) {
                        // Qualified with the class name because the page parameter shadows the
                        // field.
                        NotificationReplyDetailActivity.this.page++;
                        if (isRef) {
                            adapter.resetData(replyDetailEntity.data.comments.data);
                        } else {
                            adapter.addData(replyDetailEntity.data.comments.data);
                        }
                    } else {
                        fragment_invitation_xListView.showOrHideFooter(false);
                    }
                } else {
                    fragment_invitation_xListView.showOrHideFooter(false);
                    fragment_invitation_xListView.setBackgroundColor(0);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.e(error.getMessage() + "==================");
                WaitProgressDialog.dismissProgressBar();
            }
        });
    }

    /**
     * Unpaged form used for the first load and for the reload after a post. Unlike the paged form
     * it never changes page, and it clears the list background when no comments come back rather
     * than when the response is null.
     */
    private void getData(String topicId, String replyId, boolean isRef) {
        Log.e("topicIdStr", "=================" + topicId + ">>>>>" + replyId);
        WaitProgressDialog.showProgressBar("请稍后...", true);
        adapter.ClearData();
        RestClient.getInstance().getFloor().getFloor(topicId, replyId, new Callback<ReplyDetailEntity>() {
            @Override
            public void success(ReplyDetailEntity replyDetailEntity, Response response) {
                WaitProgressDialog.dismissProgressBar();
                if (!CheckUtil.isEmpty(replyDetailEntity)) {
                    setMainUITopic(replyDetailEntity);
                    if (!CheckUtil.isEmpty(replyDetailEntity.data) && !CheckUtil.isEmpty(replyDetailEntity.data.comments) && !CheckUtil.isEmpty(replyDetailEntity.data.comments.data)) {
                        Log.e("replyDetailEntity", "=====================" + replyDetailEntity.data.comments.data.size() + ">>>>>>>>");
                        if (isRef) {
                            adapter.resetData(replyDetailEntity.data.comments.data);
                        } else {
                            adapter.addData(replyDetailEntity.data.comments.data);
                        }
                    } else {
                        fragment_invitation_xListView.showOrHideFooter(false);
                        fragment_invitation_xListView.setBackgroundColor(0);
                    }
                } else {
                    fragment_invitation_xListView.showOrHideFooter(false);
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
     * Measures one character by setting it as the view's text and measuring without limits, which
     * replaces whatever text the view held.
     */
    public float getCharWidth(TextView textView, char c) {
        textView.setText(String.valueOf(c));
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return textView.getMeasuredWidth();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles between the emoji panel and the keyboard, and first hides the photo area if
            // it is showing. The face icon shows a keyboard while the panel is open.
            case R.id.activity_issue_face:
                etContent.requestFocus();
                if (isSelectImageShown()) {
                    activity_invitation_detail_add_lLay.setVisibility(View.GONE);
                }
                if (isEmojiLayoutShown()) {
                    mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
                    emojiLayout.setVisibility(View.GONE);
                    activity_issue_El_view.setVisibility(View.GONE);
                    activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                } else {
                    mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                    emojiLayout.setVisibility(View.VISIBLE);
                    activity_issue_El_view.setVisibility(View.VISIBLE);
                    activity_issue_face.setImageResource(R.drawable.keyboard);
                }
                break;
            case R.id.activity_issue_done:
                // Send stays disabled while the token is checked. Every early return and failure
                // enables it again, and setCommentReply manages it once a post begins.
                activity_issue_done.setEnabled(false);
                RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(NotificationReplyDetailActivity.this.bindToLifecycle())
                        .subscribe(baseEntity -> {
                            if (baseEntity.errCode == 0) {//验证成功
                                //判断文本框里面有没有@吧
                                CheckAT(etContent.getText().toString());
                                // Without a topic id or reply id, send just becomes enabled again
                                // with no message.
                                if (CheckUtil.isEmpty(topicId)) {
                                    activity_issue_done.setEnabled(true);
                                    return;
                                }
                                if (CheckUtil.isEmpty(replyId)) {
                                    activity_issue_done.setEnabled(true);
                                    return;
                                }
                                if (CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                                    startActivity(new Intent(this, LoginActivity.class));
                                    activity_issue_done.setEnabled(true);
                                    return;
                                }
                                if (CheckUtil.isEmpty(etContent.getText().toString().trim())) {
                                    ToastUtil.toast("内容不能为空");
                                    activity_issue_done.setEnabled(true);
                                    return;
                                }
                                //有没有回复人
                                if (isComment) {
                                    // A comment reply adds the tapped comment's author, nickname
                                    // and id as the target. A plain reply passes empty strings, so
                                    // no target object is built.
                                    setCommentReply(replyId, topicId, UserManager.getInstance().getUnionUserId(), UserManager.getInstance().getNickName(),
                                            etContent.getText().toString().trim(), commentId, commentNick, targetStr, id);
                                } else {
                                    setCommentReply(replyId, topicId, UserManager.getInstance().getUnionUserId(),
                                            UserManager.getInstance().getNickName(), etContent.getText().toString().trim(), "", ""
                                            , "", id);
                                }
                            } else {
                                activity_issue_done.setEnabled(true);
                                ToastUtil.toast("请重新登录");
                                startActivity(new Intent(this, LoginActivity.class));
                            }
                        }, throwable -> {
                            activity_issue_done.setEnabled(true);
                            Logger.d(Log.getStackTraceString(throwable));
                            Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
                        });
                break;
            case R.id.activity_invitation_detail_select_lLay:
                // Both photo buttons open SelectActivity and close this screen, without waiting
                // for a result.
                Intent intent = new Intent(this, SelectActivity.class);
                intent.putExtra(INTENT_TYPE, INTENT_CODE);
                startActivity(intent);
                finish();
                break;
            case R.id.activity_invitation_detail_select_images:
                Intent selectImages = new Intent(this, SelectActivity.class);
                selectImages.putExtra(INTENT_TYPE, INTENT_CODE);
                startActivity(selectImages);
                finish();
                break;
            case R.id.activity_issue_appoint:
                //判断文本框里面有没有@吧
                CheckAT(etContent.getText().toString());
                // Current picks go to the picker as "idList".
                Intent pointList = new Intent(this, PointListActivity.class);
                // The current mention ids go to the picker as "idList". Its result comes back
                // through onActivityResult with PointListActivity's code.
                Bundle bundle = new Bundle();
                bundle.putSerializable("idList", (Serializable) id);
                pointList.putExtras(bundle);
                startActivityForResult(pointList, PointListActivity.INTENT_CODE);
                break;
        }
    }

    /**
     * True while the emoji panel is visible; the keyboard listener, the text tap and the face
     * button use it.
     */
    private boolean isEmojiLayoutShown() {
        return this.emojiLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * True while the photo attachment area is visible.
     */
    private boolean isSelectImageShown() {
        return this.activity_invitation_detail_add_lLay.getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the JSON body from authorId, authorNick and comment. A userAnswerTag object is added
     * only when authorId2 is non-empty. Mention ids are joined with commas, so ids "7" and "9"
     * give userAtTag "7,9", and an empty list omits the field. Both callers pass the field id, so
     * the parameter and this.id are the same list.
     */
    private void setCommentReply(String replyId, String topicId, String authorId, String authorNick,
                                 String comment, String authorId2, String authorNick2, String targetId, final List<String> id) {
        activity_issue_done.setEnabled(false);
        JsonObject userAnswerTag = null;
        if (!CheckUtil.isEmpty(authorId2)) {
            userAnswerTag = new JsonObject();
            userAnswerTag.addProperty("authorId", authorId2);
            userAnswerTag.addProperty("authorNick", authorNick2);
            userAnswerTag.addProperty("targetId", targetId);
        }
        JsonObject bodys = new JsonObject();
        bodys.addProperty("authorId", authorId);
        bodys.addProperty("authorNick", authorNick);
        bodys.addProperty("comment", comment);
        if (!CheckUtil.isEmpty(userAnswerTag)) {
            bodys.add("userAnswerTag", userAnswerTag);
        }
        String userAtTag = "";
        if (!CheckUtil.isEmpty(id)) {
            for (int i = 0; i < id.size(); i++) {
                if (i == this.id.size() - 1) {
                    userAtTag = userAtTag + id.get(i);
                } else {
                    userAtTag = userAtTag + id.get(i) + ",";
                }
            }
        }
        if (!CheckUtil.isEmpty(userAtTag)) {
            bodys.addProperty("userAtTag", userAtTag);
        }
        RestClient.getInstance().postCircleCommentService().postCircleCommentReply(topicId, replyId, bodys, new Callback<BaseEntity>() {
            @Override
            public void success(BaseEntity replyEntity, Response response) {
                activity_issue_done.setEnabled(true);
                if (!CheckUtil.isEmpty(replyEntity)) {
                    // oper_code is turned into an int through its string form, and 1 means the
                    // post was accepted.
                    if (Integer.parseInt(replyEntity.oper_code + "") == 1) {
                        // After success, the text is cleared, paging is reset and the list is
                        // reloaded unpaged. replySuccess is marked for the back handling, and both
                        // mention lists are emptied.
                        etContent.setText("");
                        ToastUtil.toast("回复成功");
                        page = 2;
                        adapter.ClearList();
                        getData(PreferencesUtil.getPreferences(ClubConfig.NOTIFICATION_TOPICID, ""), PreferencesUtil.getPreferences(ClubConfig.NOTIFICATION_SELECTIONID, ""), false);
                        replySuccess = 1;
                        activity_issue_done.setEnabled(true);
                        ClubConfig.Change = "1";
                        name.clear();
                        NotificationReplyDetailActivity.this.id.clear();
                    } else {
                        // Any other code shows the server's message and keeps the text for another
                        // try. A null response body does nothing more, since send was already
                        // enabled.
                        ToastUtil.toast(replyEntity.message);
                        activity_issue_done.setEnabled(true);
                    }

                }
            }

            @Override
            public void failure(RetrofitError error) {
                activity_issue_done.setEnabled(true);
                Log.d("error==", error + "");
                activity_issue_done.setEnabled(true);
            }
        });

    }

    /**
     * Parallel mention lists: id.get(i) is the user id for the nickname name.get(i). A picker
     * result replaces both lists, and CheckAT removes entries from both at the same index.
     */
    List<String> id = new ArrayList<>();
    List<String> name = new ArrayList<>();
    int indexAT;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK. Any other result, such as a cancelled picker, leaves the text and the
        // mention lists untouched.
        switch (resultCode) {
            case -1:
                switch (requestCode) {
                    case PointListActivity.INTENT_CODE:
                        // The picker's lists replace the previous picks entirely, since it was
                        // given the current ids as "idList".
                        id = (List<String>) data.getSerializableExtra("intent_userid");
                        name = (List<String>) data.getSerializableExtra("intent_username");
                        // Each picked name is added at the cursor as "@name ". Text "hi" with the
                        // cursor at 2 and names "a" and "b" becomes "hi@a @b ", with the cursor
                        // left after the last space.
                        indexAT = etContent.getSelectionStart();
                        String head = "";
                        String foot = "";
                        // On empty text, head and foot start empty and the names become the whole
                        // text.
                        if (!CheckUtil.isEmpty(etContent.getText().toString())) {
                            head = etContent.getText().toString().substring(0, indexAT);
                            foot = etContent.getText().toString().substring(indexAT, etContent.getText().toString().length());
                        }
                        if (!CheckUtil.isEmpty(name)) {
                            for (int i = 0; i < name.size(); i++) {
                                head = head + "@" + name.get(i) + " ";
                            }
                        }
                        etContent.setEmojiText(head + foot);
                        etContent.setSelection(head.length());
                        break;
                }
                break;
        }
    }

    /**
     * Opens the menu with reply, delete, view topic, report and cancel labels. An empty label is
     * passed for reply on a locked topic and for delete or report when not allowed. Each callback
     * enables the menu button again.
     */
    private void showDialog(final ReplyDetailEntity replyDetailEntity) {
        String isShow = "回复";
        if (islockInvitation == 1) {
            isShow = "";
        } else {
            isShow = "回复";
        }
        CommonDialog.getInstance().CommonMore(this, isShow, "", deleteStr, "", "查看主贴", report, "取消", "", "", new CommonDialog.MoreListener() {
            @Override
            public void FlashbackClick(TextView textView) {
                setCommonRightEnable(true);
            }

            @Override
            public void TopClick() {
                // Opens the whole topic: it copies the topic id and userId into the
                // invitation-detail preferences, marks the status "400", stores "REPLAY" as "no",
                // and closes this screen.
                setCommonRightEnable(true);
                Intent intent = new Intent(NotificationReplyDetailActivity.this, InvitationDetailActivity.class);
                intent.putExtra(INTENT_TYPE, 1002);
                PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_TOPICID, PreferencesUtil.getPreferences(ClubConfig.NOTIFICATION_TOPICID, ""));
                PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_USERID, userId);
                InvitationDetailActivity.CheckStatus = "400";
                PreferencesUtil.putPreferences("REPLAY", "no");
                startActivity(intent);
                finish();
            }

            @Override
            public void ReportClick() {
                setCommonRightEnable(true);

                // Report works only when repliesDatas was set, which happens only on the
                // topic-reply path; otherwise a toast is shown.
                if (CheckUtil.isEmpty(repliesDatas)) {
                    ToastUtil.toast("没有帖子，不能举报");
                    return;
                }
                Intent intent = new Intent(NotificationReplyDetailActivity.this, ReportActivity.class);
                intent.putExtra(INTENT_TYPE, INTENT_CODE);
                intent.putExtra(INTENT_ENTITY, replyDetailEntity);
                startActivity(intent);
            }

            @Override
            public void DeleteClick() {
                setCommonRightEnable(true);
                // Delete goes through a confirmation dialog and sends the fixed reason "11" with
                // the current user as author.
                CommonDialog.getInstance().DeleteDialog(NotificationReplyDetailActivity.this, new CommonDialog.DeleteListener() {
                    @Override
                    public void DeleteClick() {
                        deleteTopic(replyDetailEntity.data.reply.topicId + "", replyDetailEntity.data.reply.replyId + "", UserManager.getInstance().getUnionUserId(), 11 + "");
                    }
                });
            }

            @Override
            public void CancelClick() {
                setCommonRightEnable(true);
            }

            @Override
            public void LockInvitation() {
                setCommonRightEnable(true);
            }

            @Override
            public void LikeClick() {
                setCommonRightEnable(true);

                // Focuses the input and forces the keyboard open.
                etContent.requestFocus();
                mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);

            }

            @Override
            public void AddClick() {

            }

            @Override
            public void ShareClick() {

            }
        });
    }

    /**
     * 0 until a post succeeds here, then 1. The back button and back key turn it into the "401" or
     * "400" status for the topic screen.
     */
    private int replySuccess = 0;

    /**
     * Drops picked @-mentions whose names are no longer in the text.
     */
    private void CheckAT(String etSign) {
        // Empty text clears every mention.
        if (!CheckUtil.isEmpty(etSign)) {
            if (!CheckUtil.isEmpty(name)) {
                // Walks backwards so that removing index i never shifts an entry not yet checked.
                // Names "a" and "b" with text "@b hi" drop index 0 from both lists and keep "b".
                // The match is by substring, so a name survives while it appears anywhere in the
                // text.
                for (int i = name.size() - 1; i >= 0; i--) {
                    if (etSign.indexOf(name.get(i)) == -1) {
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
     * Stores one listener, replacing any earlier one.
     */
    public void SetViewListener(ViewListener listener) {
        ViewListener = listener;

    }

    private ViewListener ViewListener;

    // 接口定义
    public static interface ViewListener {
        /**
         * Hands a view to whoever registered through SetViewListener.
         */
        void setView(View view);
    }
}
