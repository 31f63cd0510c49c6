/*
 * Shows the signed-in user's reply notifications in a pull-to-refresh list and lets them answer
 * one in place. initData checks the token, then getData fetches pages into ReplyAdapter while page
 * tracks the next page number; onRefresh and onLoadMore drive later fetches. Tapping a row's reply
 * action stores that entry in dataEntity and opens the input bar; the done button re-checks the
 * token, prunes stale mentions with CheckAT and posts through setCommentReply. The parallel id and
 * name lists hold @-mentions chosen in PointListActivity; onActivityResult fills them, CheckAT
 * trims them and a successful post clears them.
 */
package com.cymevio.taida.ui.activity.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.notification.ReplyEntity;
import com.cymevio.taida.eventbus.AtRoReplyEvent;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.user.OtherUserActivity;
import com.cymevio.taida.ui.adapter.circle.ReplyAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.util.emoji.CenteredEmojiSpan;
import com.cymevio.taida.ui.util.emoji.EmojiEditText;
import com.cymevio.taida.ui.util.emoji.EmojiLayout;
import com.cymevio.taida.ui.util.emoji.EmojiParser;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReplyFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    private ReplyAdapter adapter;
    private XListView fragment_reply_xListView;
    /**
     * Next page number to request; getData bumps it only when a non-empty page arrives, so after
     * the first load of page 1 it is 2 and load-more asks for page 2.
     */
    private int page = 1;
    /**
     * Stored under NOTIFICATION_TYPE in preferences before opening the comment-on-comment detail
     * screen.
     */
    public static final int INTENT_CODE = 2002;
    /**
     * Shared instance handed out by newInstance and cleared in onDestroy.
     */
    public static ReplyFragment instance;
    private EmojiEditText etContent;
    /**
     * Entry the user chose to answer; the done button reads its type and target ids from here, and
     * with no entry chosen nothing is sent.
     */
    private ReplyEntity.Data.DataList dataEntity;//评论回复实体类
    private ImageView activity_issue_face;
    private InputMethodManager mInputMethodManager;
    private View activity_issue_view;
    private TextView activity_issue_done;
    private EmojiLayout emojiLayout;
    /**
     * Ids of @-mentioned users, index-aligned with name: CheckAT removes the same index from both
     * lists, and this list is sent as userAtTag.
     */
    List<String> id = new ArrayList<>();
    List<String> name = new ArrayList<>();
    private String userAtTag = "";
    private ImageView activity_issue_appoint;
    private LinearLayout activity_issue_bottom_lLay;
    private View activity_issue_El_view;

    /**
     * Returns the cached instance when one exists, so callers share one fragment until it is
     * destroyed.
     */
    public static ReplyFragment newInstance() {
        if (instance == null) {
            instance = new ReplyFragment();
        }

        return instance;
    }


    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reply, null);
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity_issue_face= (ImageView) view.findViewById(R.id.activity_issue_face);
        activity_issue_done= (TextView) view.findViewById(R.id.activity_issue_done);
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity_issue_view=view.findViewById(R.id.activity_issue_view);
        activity_issue_bottom_lLay= (LinearLayout) view.findViewById(R.id.activity_issue_bottom_lLay);
        activity_issue_appoint= (ImageView) view.findViewById(R.id.activity_issue_appoint);
        etContent= (EmojiEditText) view.findViewById(R.id.etContent);
        activity_issue_El_view=view.findViewById(R.id.activity_issue_El_view);
        emojiLayout= (EmojiLayout) view.findViewById(R.id.emojiLayout);
        fragment_reply_xListView = (XListView) view.findViewById(R.id.fragment_reply_xListView);
        fragment_reply_xListView.setPullRefreshEnable(true);
        fragment_reply_xListView.setPullLoadEnable(true);
        fragment_reply_xListView.setAutoLoadEnable(false);
        fragment_reply_xListView.setXListViewListener(this);
        fragment_reply_xListView.setRefreshTime(getTime());

        adapter = new ReplyAdapter(activity, new ReplyAdapter.ReplyListener() {


            @Override
            public void ReplyOnClick(ReplyEntity.Data.DataList dataList) {
                // Remembers the tapped entry so the done button knows what to answer, then focuses
                // the field, forces the keyboard open, shows the input bar and sets a hint naming
                // the sender.
                dataEntity = dataList;
                etContent.requestFocus();
                mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
                activity_issue_view.setVisibility(View.VISIBLE);
                activity_issue_bottom_lLay.setVisibility(View.VISIBLE);
                etContent.setHint("回复:" + dataList.from.nickName);
            }

            @Override
            public void IconClick(ReplyEntity.Data.DataList dataList) {
                // A non-empty union user id is taken as being signed in; without one the tap leads
                // to login.
                if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {

                    // Own avatar: a broadcast with action UserFragment is sent and the
                    // notification screen is closed instead of opening a profile.
                    if (dataList.from.userId.equals(UserManager.getInstance().getUnionUserId())) {
                        Intent intent = new Intent();
                        intent.setAction("UserFragment");
                        activity.sendBroadcast(intent);
                        NotificationActivity.notificationActivity.finish();
                    } else {
                        Intent intent = new Intent(activity, OtherUserActivity.class);
                        intent.putExtra("userId", "" + dataList.from.userId);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                }

            }

            @Override
            public void ItemOnClick(ReplyEntity.Data.DataList dataList) {
                // Routes by notification type; types other than the three checked here do nothing
                // on tap.
                if ("COMMENT_ME_COMMENT".equals(dataList.type)) {
                    Intent intent = new Intent(activity, NotificationReplyDetailActivity.class);
                    intent.putExtra("intent_type", 1002);
                    // The detail screen gets the entry itself as an extra, plus INTENT_CODE saved
                    // in preferences.
                    PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TYPE, INTENT_CODE);
                    intent.putExtra("intent_entity", dataList);
                    startActivity(intent);
                } else if ("COMMENT_ME_REPLY".equals(dataList.type) || "COMMENT_ME_TOPIC".equals(dataList.type)) {
                    Intent intent = new Intent(activity, InvitationDetailActivity.class);
                    intent.putExtra("intent_type", 1002);
                    // The topic screen receives section, topic and user ids through shared
                    // preferences rather than the intent, and the static CheckStatus and the
                    // REPLAY flag are set before it starts.
                    PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_SECTIONID, "" + dataList.target.sectionId);
                    PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_TOPICID, "" + dataList.target.topicId);
                    PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_USERID, dataList.userId);
                    InvitationDetailActivity.CheckStatus = "400";
                    PreferencesUtil.putPreferences("REPLAY", "no");
                    startActivity(intent);

                }

            }


        });
        fragment_reply_xListView.setAdapter(adapter);

        emojiLayout.setOnEmojiItemClickListener(new EmojiLayout.EmojiPagerAdapter.OnEmojiItemClickListener() {
            @Override
            public void onEmojiItemClick(EmojiParser.EmojiItem emoji) {
                if (emoji != null) {
                    // Emoji already in the text are counted as CenteredEmojiSpan spans; at 10 the
                    // insert is refused with a toast.
                    Object[] obj = etContent.getText().getSpans(0, etContent.length(), CenteredEmojiSpan.class);
                    if (obj.length >= 10) {
                        Toast.makeText(activity, "一次最多发送10个表情!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int start = etContent.getSelectionStart();
                    String s1 = "";
                    String s2 = "";
                    // The text is split at the cursor and the emoji's description string goes
                    // between the halves; on empty text both halves stay empty. The cursor then
                    // moves past the insert, e.g. cursor 3 and a 5-character description gives
                    // selection 8.
                    if (!CheckUtil.isEmpty(etContent.getText().toString())) {
                        s1 = etContent.getText().toString().substring(0, start);
                        s2 = etContent.getText().toString().substring(start, etContent.getText().toString().length());
                    }
                    etContent.setEmojiText(s1 + emoji.emojiDescription + s2);
                    etContent.setSelection(start + emoji.emojiDescription.length());
                }
            }
        });

        activity_issue_appoint.setOnClickListener(this);
        activity_issue_done.setOnClickListener(this);
        activity_issue_face.setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        page = 1;
        // The token is verified first; only errCode 0 leads to loading page 1 and reporting
        // replies, otherwise the user is sent to login. bindToLifecycle ties the subscription to
        // the fragment's lifecycle.
        RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<BaseEntity>bindToLifecycle())
                .subscribe(checkTokenEntity -> {
                    if (checkTokenEntity.errCode == 0) {
                        getData(UserManager.getInstance().getUnionUserId(), "" + page, false);
                        postReply(UserManager.getInstance().getUnionUserId());
                    } else {
                        ToastUtil.toast("请重新登录");
                        startActivity(new Intent(activity, LoginActivity.class));
                    }
                }, throwable -> {
                    Logger.d(Log.getStackTraceString(throwable));
                    Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                });
        // The text-field click listener is attached right after the token request is issued, not
        // after it answers.
        setStatusWidget();
    }

    private void setStatusWidget() {
        etContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the text field while the emoji panel is open closes the panel and
                // restores the face icon, so keyboard and panel are not shown together.
                if (isEmojiLayoutShown()) {
                    emojiLayout.setVisibility(View.GONE);
                    activity_issue_El_view.setVisibility(View.GONE);
                    activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                }
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this fragment.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 网络请求 得到列表数据
     */
    private void getData(String userId, final String pageNum, final boolean isRefresh) {
        Log.e("userId", "==================================" + userId);
        RestClient.getInstance().getReply().getReply(userId, pageNum, new Callback<ReplyEntity>() {
            @Override
            public void success(ReplyEntity replyEntity, Response response) {
                // The refresh indicator stops on any response; an empty or missing data list stops
                // load-more and leaves page unchanged, while a null body does neither.
                fragment_reply_xListView.stopRefresh();
                if (!CheckUtil.isEmpty(replyEntity)) {
                    if (!CheckUtil.isEmpty(replyEntity.data)) {
                        if (!CheckUtil.isEmpty(replyEntity.data.data)) {
                            // page advances only here; with isRefresh the adapter's rows are
                            // replaced, otherwise the new page is appended.
                            page++;
                            if (isRefresh) {
                                adapter.resetData(replyEntity.data.data);
                            } else {
                                adapter.addData(replyEntity.data.data);
                            }
                        } else {
                            fragment_reply_xListView.stopLoadMore();
                        }
                    } else {
                        fragment_reply_xListView.stopLoadMore();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", "" + error);
                fragment_reply_xListView.stopRefresh();
            }
        });
        // These run as soon as the request is queued, not after it answers: postReply reports
        // replies for the user and a sticky hintReply event goes out on every fetch.
        postReply(UserManager.getInstance().getUnionUserId());
        EventBus.getDefault().postSticky(new AtRoReplyEvent("hintReply"));
    }

    /**
     * 我的回复 进行网络操作
     */
    private void postReply(String userId) {
        // Sends an empty JSON body for the given user; both callbacks are empty, so success or
        // failure leaves the screen unchanged.
        RestClient.getInstance().getReply().postReply(userId, new JsonObject(), new retrofit.Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    /**
     * 评论的回复
     */
    private void setCommentReply(String replyIds, String topicId, String authorId, String authorNick, final String comment,
                                 String answerTagAuthorId, String answerTagAuthorNick, String targetId, List<String> list) {
        // The done button stays disabled until a callback re-enables it, which blocks a second
        // submit while this one is in flight.
        activity_issue_done.setEnabled(false);
        String str = "";
        JsonObject userAnswerTag = null;
        // The answer tag is added only when both author id and nick are given; the topic-reply
        // path passes empty strings, so it is left out.
        if (!CheckUtil.isEmpty(answerTagAuthorId) && !CheckUtil.isEmpty(answerTagAuthorNick)) {
            userAnswerTag = new JsonObject();
            userAnswerTag.addProperty("authorId", answerTagAuthorId);
            userAnswerTag.addProperty("authorNick", answerTagAuthorNick);
            userAnswerTag.addProperty("targetId", targetId);//comment ID
        }
        com.google.gson.JsonObject jsonObject = new com.google.gson.JsonObject();
        jsonObject.addProperty("authorId", authorId);
        jsonObject.addProperty("authorNick", authorNick);
        jsonObject.addProperty("comment", comment);
        if (!CheckUtil.isEmpty(userAnswerTag)) {
            jsonObject.add("userAnswerTag", userAnswerTag);
        }
        // Joins the mention ids with commas, e.g. ["7", "9"] becomes "7,9"; the last-index check
        // reads id's size, and the only caller passes id itself as list.
        if (!CheckUtil.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (i == id.size() - 1) {
                    str = str + list.get(i);
                } else {
                    str = str + list.get(i) + ",";
                }
            }

        }
        if (!CheckUtil.isEmpty(str)) {
            jsonObject.addProperty("userAtTag", str);
        }
        RestClient.getInstance().postCircleCommentService().postCircleCommentReply(topicId, replyIds, jsonObject,
                new Callback<BaseEntity>() {
                    @Override
                    public void success(BaseEntity dataBeanBaseEntity, Response response) {
                        if (!CheckUtil.isEmpty(dataBeanBaseEntity)) {
                            // oper_code 1 counts as success: the global Change flag is set, a
                            // sticky reply event is posted, and the text and mention lists are
                            // reset for the next reply.
                            if (dataBeanBaseEntity.oper_code == 1) {
                                ClubConfig.Change = "1";
                                ToastUtil.toast("回复成功");
                                EventBus.getDefault().postSticky(new AtRoReplyEvent("reply"));
                                etContent.setText("");
                                activity_issue_done.setEnabled(true);
                                name.clear();
                                id.clear();
                            } else {
                                ToastUtil.toast(dataBeanBaseEntity.message);
                                activity_issue_done.setEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure only re-enables the button, keeping the typed text for
                        // a retry.
                        activity_issue_done.setEnabled(true);

                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_issue_face:
                etContent.requestFocus();
                // Toggles between keyboard and emoji panel, hiding one whenever the other is
                // shown; the face icon swaps to show what the next tap will open.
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
                RestClient.getInstance().getUserService().checkToken(new HashMap<>())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<BaseEntity>bindToLifecycle())
                        .subscribe(checkTokenEntity -> {
                            if (checkTokenEntity.errCode == 0) {
                                // Stale mentions are pruned before posting; a reply is sent only
                                // when an entry with reply and topic ids is selected, the user id
                                // is set and the text is non-empty.
                                CheckAT(etContent.getText().toString());
                                if (!CheckUtil.isEmpty(dataEntity) && !CheckUtil.isEmpty(dataEntity.target) && !CheckUtil.isEmpty(dataEntity.target.replyId) && !CheckUtil.isEmpty(dataEntity.target.topicId)) {
                                    if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                                        if (!CheckUtil.isEmpty(etContent.getText().toString())) {
                                            // Answering a comment tags its sender and the comment
                                            // id; any other type posts a plain topic reply with no
                                            // answer tag.
                                            if (dataEntity.type.equals("COMMENT_ME_COMMENT")) {//评论的评论
                                                setCommentReply("" + dataEntity.target.replyId,
                                                        "" + dataEntity.target.topicId,
                                                        UserManager.getInstance().getUnionUserId(),
                                                        UserManager.getInstance().getNickName(),
                                                        etContent.getText().toString(),
                                                        "" + dataEntity.from.userId,
                                                        dataEntity.from.nickName, dataEntity.target.commentId, id);
                                            } else {//主题回复
                                                setCommentReply("" + dataEntity.target.replyId,
                                                        "" + dataEntity.target.topicId,
                                                        UserManager.getInstance().getUnionUserId(),
                                                        UserManager.getInstance().getNickName(),
                                                        etContent.getText().toString(),
                                                        "",
                                                        "", "", id);

                                            }

                                        } else {
                                            ToastUtil.toast("评论内容不能为空！");
                                        }
                                    }
                                }
                            } else {
                                ToastUtil.toast("请重新登录");
                                startActivity(new Intent(activity, LoginActivity.class));
                            }
                        }, throwable -> {
                            Logger.d(Log.getStackTraceString(throwable));
                            Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                        });
                break;
            case R.id.activity_issue_appoint:
                // Mentions already deleted from the text are pruned first, so the picker receives
                // only the ids still in use.
                CheckAT(etContent.getText().toString());
                Intent intent = new Intent(activity, PointListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("idList", (Serializable) id);
                intent.putExtras(bundle);
                startActivityForResult(intent, PointListActivity.INTENT_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * 接收@成员的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the text and mentions untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PointListActivity.INTENT_CODE) {
            // The picker's lists replace id and name outright rather than being appended.
            id = (List<String>) data.getSerializableExtra("intent_userid");
            name = (List<String>) data.getSerializableExtra("intent_username");
            int start = etContent.getSelectionStart();
            String s1 = "";
            String s2 = "";
            if (!CheckUtil.isEmpty(etContent.getText().toString())) {
                s1 = etContent.getText().toString().substring(0, start);
                s2 = etContent.getText().toString().substring(start, etContent.getText().toString().length());
            }
            // Each picked name is inserted as "@name " at the cursor, which then lands after the
            // last one; e.g. text "hi" with cursor 2 and name ["Ann"] gives "hi@Ann " with
            // selection 7.
            if (!CheckUtil.isEmpty(name)) {
                for (int i = 0; i < name.size(); i++) {
                    s1 = s1 + "@" + name.get(i) + " ";
                }
            }
            etContent.setEmojiText(s1 + s2);
            etContent.setSelection(s1.length());
        }
    }

    private void CheckAT(String content) {
        if (!CheckUtil.isEmpty(content)) {
            if (!CheckUtil.isEmpty(name)) {
                // iterate backwards so removals do not skip entries
                for (int i = name.size() - 1; i >= 0; i--) {
                    if (content.indexOf(name.get(i)) == (-1)) {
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
     * 检查是否显示表情框
     */
    private boolean isEmojiLayoutShown() {
        return emojiLayout.getVisibility() == View.VISIBLE;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the list reloads from page 1 and replies
        // are reported again.
        if (!hidden) {
            onRefresh();
            postReply(UserManager.getInstance().getUnionUserId());
        }
    }

    /**
     * 刷新 结束 方法
     */
    private void onLoad() {
        // Restores both pull directions that onRefresh or onLoadMore switched off, stops both
        // indicators and stamps the refresh time.
        fragment_reply_xListView.setPullLoadEnable(true);
        fragment_reply_xListView.setPullRefreshEnable(true);
        fragment_reply_xListView.stopRefresh();
        fragment_reply_xListView.stopLoadMore();
        fragment_reply_xListView.setRefreshTime(getTime());
    }

    /**
     * 回调函数 刷新回调
     */
    @Override
    public void onRefresh() {
        // Pull-to-load is turned off while page 1 reloads, and after one second onLoad resets the
        // list state whether or not the request has answered.
        page = 1;
        fragment_reply_xListView.setPullLoadEnable(false);
        getData(UserManager.getInstance().getUnionUserId(), page + "", true);

        fragment_reply_xListView.mFooterView.mHintView.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 1000);

    }

    /**
     * 回调函数 加载更多回调
     */
    @Override
    public void onLoadMore() {
        // Pull-to-refresh is blocked during load-more; page already points at the next page not
        // yet shown, and onLoad re-enables refresh after one second.
        fragment_reply_xListView.setPullRefreshEnable(false);
        getData(UserManager.getInstance().getUnionUserId(), page + "", false);

        fragment_reply_xListView.mFooterView.mHintView.postDelayed(new Runnable() {

            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    /**
     * 默认时间格式获取方法
     */
    private String getTime() {
        // Two-digit year, month, day, hours and minutes, shown as the list's last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date(System.currentTimeMillis());

        return format.format(date);
    }

}
