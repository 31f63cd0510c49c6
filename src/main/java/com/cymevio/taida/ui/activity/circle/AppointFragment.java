/*
 * Shows the list of notifications where the current user was @-mentioned and lets the user answer
 * one inline with text, emoji and further @-mentions. After a token check, getData pages the list
 * into AppointAdapter, and the XListView pull-to-refresh and load-more callbacks reuse it. Adapter
 * callbacks either open a detail screen, open a profile, or store the tapped item in dataEntity
 * and reveal the reply bar. The done button then prunes the @ selection with CheckAT and sends the
 * reply through one of two setCommentReply overloads. The id and name lists are shared by
 * onActivityResult, CheckAT and both overloads.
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
import com.cymevio.taida.entity.notification.AppointEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.login.LoginActivity;
import com.cymevio.taida.ui.activity.user.OtherUserActivity;
import com.cymevio.taida.ui.adapter.circle.AppointAdapter;
import com.cymevio.taida.ui.common.BaseFragment;
import com.cymevio.taida.ui.util.emoji.CenteredEmojiSpan;
import com.cymevio.taida.ui.util.emoji.EmojiEditText;
import com.cymevio.taida.ui.util.emoji.EmojiLayout;
import com.cymevio.taida.ui.util.emoji.EmojiParser;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.ui.view.xlistview.XListView;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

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

/**
 * Fragment for the @-me tab; it is its own click listener for the face, done and @ buttons, and
 * its own XListView refresh/load-more listener.
 */
public class AppointFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener {
    /**
     * Written into preferences under the notification type key just before a comment-type item
     * opens NotificationReplyDetailActivity.
     */
    public static final int INTENT_CODE = 2003;
    private InputMethodManager mInputMethodManager;
    private EmojiEditText etContent;
    private View activity_issue_El_view;
    private EmojiLayout emojiLayout;
    private ImageView activity_issue_face;
    private TextView activity_issue_done;
    private View activity_issue_view;//遮罩层
    private LinearLayout activity_issue_bottom_lLay;
    private ImageView activity_issue_appoint;//@用户按钮
    private XListView fragment_appoint_xListView;
    private AppointAdapter adapter;
    /**
     * Next page number to request. It is reset to 1 by initData and onRefresh and increased only
     * when a page comes back with items.
     */
    private int page=1;
    /**
     * Item whose reply button was tapped last. It stays null until ReplyOnClick, and the done
     * button sends nothing while it is null.
     */
    private AppointEntity.Data.DataList dataEntity;
    /**
     * Parallel lists: id.get(i) is the user whose nickname is name.get(i). onActivityResult fills
     * them, CheckAT prunes them, and a successful reply clears them.
     */
    List<String> id = new ArrayList<>();
    List<String> name = new ArrayList<>();
    /**
     * Cached fragment: newInstance hands back the same object until onDestroy clears it.
     */
    public static AppointFragment instance;
    public static AppointFragment newInstance() {
        if(instance==null){
            instance=new AppointFragment();
        }
        return instance;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so it is not attached here.
        return inflater.inflate(R.layout.fragment_appoint, null);
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        activity_issue_face= (ImageView) view.findViewById(R.id.activity_issue_face);
        activity_issue_done= (TextView) view.findViewById(R.id.activity_issue_done);
        mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        activity_issue_view= view.findViewById(R.id.activity_issue_view);
        activity_issue_bottom_lLay= (LinearLayout) view.findViewById(R.id.activity_issue_bottom_lLay);
        activity_issue_appoint= (ImageView) view.findViewById(R.id.activity_issue_appoint);
        etContent= (EmojiEditText) view.findViewById(R.id.etContent);
        activity_issue_El_view=view.findViewById(R.id.activity_issue_El_view);
        emojiLayout= (EmojiLayout) view.findViewById(R.id.emojiLayout);
        fragment_appoint_xListView = (XListView) view.findViewById(R.id.fragment_appoint_xListView);
        // Pull-down refresh and manual load-more are on and auto-load is off; the header starts
        // with the current time as its refresh label.
        fragment_appoint_xListView.setPullRefreshEnable(true);
        fragment_appoint_xListView.setPullLoadEnable(true);
        fragment_appoint_xListView.setAutoLoadEnable(false);
        fragment_appoint_xListView.setXListViewListener(this);
        fragment_appoint_xListView.setRefreshTime(getTime());
        // The adapter reports three kinds of taps: item body, avatar and reply button.
        adapter = new AppointAdapter(activity,new AppointAdapter.AppointListener() {
            @Override
            public void ItemOnClick(AppointEntity.Data.DataList dataEntity) {
                // Routing is by type. AT_ME_COMMENT opens NotificationReplyDetailActivity, while
                // AT_ME_REPLAY and AT_ME_TOPIC open InvitationDetailActivity. Any other type does
                // nothing.
                if("AT_ME_COMMENT".equals(dataEntity.type)){
                    Intent intent=new Intent(activity, NotificationReplyDetailActivity.class);
                    intent.putExtra("intent_type",1002);
                    PreferencesUtil.putPreferences(ClubConfig.NOTIFICATION_TYPE, INTENT_CODE);
                    intent.putExtra("intent_entity",dataEntity);
                    startActivity(intent);
                }else if("AT_ME_REPLAY".equals(dataEntity.type)||"AT_ME_TOPIC".equals(dataEntity.type)){
                    Intent intent=new Intent(activity,InvitationDetailActivity.class);
                    intent.putExtra("intent_type", 1002);
                    // For these types the section, topic and user ids travel through a static
                    // field and preferences rather than intent extras, so they are written before
                    // startActivity.
                    InvitationDetailActivity.CheckStatus="400";
                    PreferencesUtil.putPreferences("REPLAY", "no");
                    PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_SECTIONID, ""+dataEntity.target.sectionId);
                    PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_TOPICID, ""+dataEntity.target.topicId);
                    PreferencesUtil.putPreferences(ClubConfig.INVITATIONDETAIL_USERID, dataEntity.userId);
                    startActivity(intent);
                }
            }

            @Override
            public void IconClick(AppointEntity.Data.DataList dataEntity) {
                // With no logged-in user this opens LoginActivity. A tap on the user's own avatar
                // broadcasts the UserFragment action and finishes NotificationActivity through its
                // static reference; any other avatar opens OtherUserActivity.
                if(!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())){
                    if(dataEntity.from.userId.equals(UserManager.getInstance().getUnionUserId())){
                        Intent intent = new Intent();
                        intent.setAction("UserFragment");
                        activity.sendBroadcast(intent);
                        NotificationActivity.notificationActivity.finish();
                    }else {
                        Intent intent = new Intent(activity, OtherUserActivity.class);
                        intent.putExtra("userId", ""+dataEntity.from.userId);
                        startActivity(intent);
                    }
                }else{
                    startActivity(new Intent(activity,LoginActivity.class));
                }
            }

            @Override
            public void ReplyOnClick(AppointEntity.Data.DataList dataEntity) {
                // Only remembers the item and shows the input bar with the keyboard; the request
                // is sent later from the done branch of onClick.
                AppointFragment.this.dataEntity=dataEntity;
                etContent.requestFocus();
                mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
                activity_issue_view.setVisibility(View.VISIBLE);
                activity_issue_bottom_lLay.setVisibility(View.VISIBLE);
            }
        });
        fragment_appoint_xListView.setAdapter(adapter);
        emojiLayout
                .setOnEmojiItemClickListener(new EmojiLayout.EmojiPagerAdapter.OnEmojiItemClickListener() {
                    @Override
                    public void onEmojiItemClick(EmojiParser.EmojiItem emojiItem) {
                        if (emojiItem != null) {
                            // Counts emoji spans already in the text; at 10 or more the new emoji
                            // is refused with a toast.
                            CenteredEmojiSpan[] sp = etContent.getText().getSpans(0, etContent.length(), CenteredEmojiSpan.class);
                            if (sp.length >= 10) {
                                Toast.makeText(activity, "一次最多发送10个表情!", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            int selectionStart = etContent.getSelectionStart();
                            String start = "";
                            String end = "";
                            // With empty text, start and end stay empty, so only the description
                            // is inserted.
                            if (!CheckUtil.isEmpty(etContent.getText().toString())) {
                                start = etContent.getText().toString().substring(0, selectionStart);
                                end = etContent.getText().toString().substring(selectionStart, etContent.getText().toString().length());
                            }
                            // Insert the emoji description at the cursor position
                            String destStr = start + emojiItem.emojiDescription + end;
                            // The whole text is replaced, so the cursor is put back explicitly.
                            // For example, text "ab" with the cursor at 1 and description "[x]"
                            // becomes "a[x]b" with the cursor at 1 + 3 = 4.
                            etContent.setEmojiText(destStr);
                            etContent.setSelection(selectionStart + emojiItem.emojiDescription.length());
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
        // The token is checked before anything loads. errCode 0 loads page 1 and posts the appoint
        // call; any other code shows a toast and opens LoginActivity. bindToLifecycle unsubscribes
        // when the fragment's lifecycle ends.
        RestClient.getInstance().getUserService().checkToken(new HashMap<String, String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(getTokenCheckEntity -> {
                    if (getTokenCheckEntity.errCode == 0) {
                        page=1;
                        // xList false appends, and on this first load the adapter is filled by
                        // that append.
                        getData(UserManager.getInstance().getUnionUserId(),""+page,false);
                        postAppoint(UserManager.getInstance().getUnionUserId());
                    } else {
                        ToastUtil.toast("请重新登录");
                        startActivity(new Intent(activity, LoginActivity.class));
                    }
                }, throwable -> {
                    Logger.d(Log.getStackTraceString(throwable));
                    Toast.makeText(activity, "网络错误", Toast.LENGTH_SHORT).show();
                });
        // Runs right after subscribing and does not wait for the token check.
        setStatusWidget();
    }
    /**
     * 界面事件监听
     */
    private void setStatusWidget() {
        // Tapping the input closes an open emoji panel and restores the face icon, leaving the
        // keyboard to the text field.
        etContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmojiLayoutShown()) {// 隐藏emoji输入面板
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
        // Clears the cache only if it still points at this object, so a newer instance is not
        // dropped.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Loads one page for the user. xList true replaces the adapter data (refresh); false appends
     * (first load and load more). The refresh indicator is stopped and a progress dialog is shown
     * until either callback runs.
     */
    private void getData(String userId,String p,boolean xList){
        fragment_appoint_xListView.stopRefresh();
        WaitProgressDialog.showProgressBar("请稍后...", true);
        RestClient.getInstance().getReply().getAppoint(userId,p, new Callback<AppointEntity>() {
            @Override
            public void success(AppointEntity appointEntity, Response response) {
                WaitProgressDialog.dismissProgressBar();
                // A null response only dismisses the dialog; the list and page stay as they were.
                if(!CheckUtil.isEmpty(appointEntity)){
                    if(!CheckUtil.isEmpty(appointEntity.data)&&!CheckUtil.isEmpty(appointEntity.data.data)) {
                        // For example, page 1 returns items so page becomes 2, and the next
                        // onLoadMore asks for "2". An empty page leaves page unchanged and stops
                        // the footer instead.
                        page++;
                        if(xList){
                            adapter.resetData(appointEntity.data.data);
                        }else{
                            adapter.addData(appointEntity.data.data);
                        }
                    }else{
                        fragment_appoint_xListView.stopLoadMore();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", "" + error);
                WaitProgressDialog.dismissProgressBar();

            }
        });
        // Sent as soon as the list request is queued, without waiting for its result.
        postAppoint(UserManager.getInstance().getUnionUserId());
    }
    /**
     * Posts an empty JSON object for the given user id; nothing in the fragment depends on its
     * outcome.
     */
    private void postAppoint(String userId){
        RestClient.getInstance().getReply().postAppoint(userId, new JsonObject(), new Callback<JsonObject>() {
            @Override
            public void success(JsonObject jsonObject, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    // 判断是否显示表情面板
    private boolean isEmojiLayoutShown() {
        return emojiLayout.getVisibility() == View.VISIBLE;
    }
    @Override
    public void onClick(View v) {
        // Handles the face, done and @ buttons.
        switch (v.getId()) {
            case R.id.activity_issue_face://表情
                // Swaps between keyboard and emoji panel. If the panel is open, it shows the
                // keyboard and hides the panel; otherwise it hides the keyboard, shows the panel
                // and sets the icon to a keyboard.
                etContent.requestFocus();
                if (isEmojiLayoutShown()) {// 隐藏emoji输入面板
                    mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
                    emojiLayout.setVisibility(View.GONE);
                    activity_issue_El_view.setVisibility(View.GONE);
                    activity_issue_face.setImageResource(R.drawable.activity_issue_face_selector);
                } else {// 显示emoji输入面板
                    mInputMethodManager.hideSoftInputFromWindow(emojiLayout.getWindowToken(), 0);
                    emojiLayout.setVisibility(View.VISIBLE);
                    activity_issue_El_view.setVisibility(View.VISIBLE);
                    activity_issue_face.setImageResource(R.drawable.keyboard);
                }
                break;
            case R.id.activity_issue_done://回复
                // Runs first so that id only holds users whose names are still in the text when
                // the reply is built.
                CheckAT(etContent.getText().toString());
                // With no item chosen, the tap does nothing and shows no message.
                if(!CheckUtil.isEmpty(dataEntity)){
                    if(!CheckUtil.isEmpty(etContent.getText().toString())){
                        // The overload depends on the type. AT_ME_COMMENT passes the comment
                        // author and commentId, so userAnswerTag is added. AT_ME_TOPIC replies to
                        // the topic itself. Any other type replies under replyId with empty author
                        // fields, so no userAnswerTag is added.
                        if(dataEntity.type.equals("AT_ME_COMMENT")){
                            setCommentReply(""+dataEntity.target.replyId,""+dataEntity.target.topicId,UserManager.getInstance().getUnionUserId(), UserManager.getInstance().getNickName(), etContent.getText().toString(),""+dataEntity.from.userId,dataEntity.from.nickName,dataEntity.target.commentId,id);
                        }else if(dataEntity.type.equals("AT_ME_TOPIC")) {
                            setCommentReply(""+dataEntity.target.topicId, UserManager.getInstance().getUnionUserId(), UserManager.getInstance().getNickName(), etContent.getText().toString(),"" , "", id);
                        }else{
                            setCommentReply(""+dataEntity.target.replyId,""+dataEntity.target.topicId, UserManager.getInstance().getUnionUserId(), UserManager.getInstance().getNickName(), etContent.getText().toString(),"" , "", "", id);
                        }
                    }else{
                        ToastUtil.toast("评论内容不能为空！");
                    }
                }
                //发表回复
                break;
            case R.id.activity_issue_appoint://@
                CheckAT(etContent.getText().toString());
                Intent intent = new Intent(activity,PointListActivity.class);
                Bundle bundle = new Bundle();
                // Hands the current selection to PointListActivity under "idList" so it can show
                // who is already picked.
                bundle.putSerializable("idList",(Serializable) id);
                intent.putExtras(bundle);
                startActivityForResult(intent, PointListActivity.INTENT_CODE);
                break;
        }
    }
    /**
     * Disables the done button until a callback runs. The body holds authorId, authorNick and
     * comment, adds userAnswerTag only when both author id and nick are non-empty, and adds
     * userAtTag for any @ ids. It is posted with both topic and reply ids.
     */
    private void setCommentReply(String replayId,String topicId, String authorId, String authorNick, String content,String commentAuthor, String commentAuthorNick, String commentId,List<String> id) {
        activity_issue_done.setEnabled(false);
        JsonObject userAnswerTag=null;
        String UserAtTag="";
        if(!CheckUtil.isEmpty(commentAuthor)&&!CheckUtil.isEmpty(commentAuthorNick)){
            userAnswerTag=new JsonObject();
            userAnswerTag.addProperty("authorId", commentAuthor);
            userAnswerTag.addProperty("authorNick", commentAuthorNick);
            userAnswerTag.addProperty("targetId", commentId);
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("authorId", authorId);
        jsonObject.addProperty("authorNick", authorNick);
        jsonObject.addProperty("comment", content);
        if(!CheckUtil.isEmpty(userAnswerTag)){
            jsonObject.add("userAnswerTag",userAnswerTag);
        }
        if(!CheckUtil.isEmpty(id)){
            // Joins the ids with commas and no trailing comma; for example, ["7","9"] gives "7,9".
            for(int i=0;i<id.size();i++){
                if(i==this.id.size()-1){
                    UserAtTag=UserAtTag+id.get(i);
                }else{
                    UserAtTag=UserAtTag+id.get(i)+",";
                }
            }
        }
        if(!CheckUtil.isEmpty(UserAtTag)){
            jsonObject.addProperty("userAtTag",UserAtTag);
        }
        RestClient.getInstance().postCircleCommentService().postCircleCommentReply(topicId, replayId, jsonObject,
                new Callback<BaseEntity>() {
                    @Override
                    public void success(BaseEntity baseEntity, Response response) {
                        if (!CheckUtil.isEmpty(baseEntity)) {
                            // oper_code 1 means success. It sets ClubConfig.Change to "1", empties
                            // the input and both @ lists, and re-enables the button. Any other
                            // code shows the server message.
                            if(baseEntity.oper_code==1){
                                ClubConfig.Change="1";
                                ToastUtil.toast("回复成功");
                                etContent.setText("");
                                activity_issue_done.setEnabled(true);
                                name.clear();
                                AppointFragment.this.id.clear();
                            }else {
                                ToastUtil.toast(baseEntity.message);
                                activity_issue_done.setEnabled(true);
                            }
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // A network failure only re-enables the button; the typed text and @ lists
                        // are kept for a retry.
                        activity_issue_done.setEnabled(true);
                    }
                });
    }
    /**
     * 回复楼主
     */
    private void setCommentReply(String topicId, String authorId, String authorNick, String content,String commentAuthor, String commentAuthorNick,List<String> id) {
        // Unlike the other overload, the text goes under "content", userAnswerTag has no targetId,
        // and the request carries only the topic id. The response is read as raw JSON, so
        // oper_code and message are taken by key.
        activity_issue_done.setEnabled(false);
        JsonObject userAnswerTag=null;
        String UserAtTag="";
        if(!CheckUtil.isEmpty(commentAuthor)&&!CheckUtil.isEmpty(commentAuthorNick)){
            userAnswerTag=new JsonObject();
            userAnswerTag.addProperty("authorId", commentAuthor);
            userAnswerTag.addProperty("authorNick", commentAuthorNick);
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("authorId", authorId);
        jsonObject.addProperty("authorNick", authorNick);
        jsonObject.addProperty("content", content);
        if(!CheckUtil.isEmpty(userAnswerTag)){
            jsonObject.add("userAnswerTag",userAnswerTag);
        }
        if(!CheckUtil.isEmpty(id)){
            for(int i=0;i<id.size();i++){
                if(i==this.id.size()-1){
                    UserAtTag=UserAtTag+id.get(i);
                }else{
                    UserAtTag=UserAtTag+id.get(i)+",";
                }
            }
        }
        if(!CheckUtil.isEmpty(UserAtTag)){
            jsonObject.addProperty("userAtTag",UserAtTag);
        }
        RestClient.getInstance().postCircleReplyLandlord().postCircleReplyLandlord(topicId, jsonObject,
                new Callback<JsonObject>() {
                    @Override
                    public void success(JsonObject jsonObject, Response response) {
                        if (!CheckUtil.isEmpty(jsonObject)) {
                            // Expects oper_code in every body; on 1 it does the same reset as the
                            // comment-reply path.
                            if (jsonObject.get("oper_code").getAsInt() == 1) {
                                ClubConfig.Change="1";
                                ToastUtil.toast("回复成功");
                                etContent.setText("");
                                activity_issue_done.setEnabled(true);
                                name.clear();
                                AppointFragment.this.id.clear();
                            }else {
                                ToastUtil.toast( jsonObject.get("message").getAsString());
                                activity_issue_done.setEnabled(true);
                            }
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        activity_issue_done.setEnabled(true);
                    }
                });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the text and both lists untouched.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == PointListActivity.INTENT_CODE) {
            //@用户
            id = (List<String>) data.getSerializableExtra("intent_userid");
            // The returned lists replace the previous selection as a whole. An "@name " is
            // inserted at the cursor for each name, in order.
            name = (List<String>) data.getSerializableExtra("intent_username");
            int selectionStart = etContent.getSelectionStart();
            String start="";
            String end="";
            if(!CheckUtil.isEmpty(etContent.getText().toString())){
                start=etContent.getText().toString().substring(0,selectionStart);
                end=etContent.getText().toString().substring(selectionStart,etContent.getText().toString().length());
            }
            if(!CheckUtil.isEmpty(name)) {
                for (int i = 0; i < name.size(); i++) {
                    start = start + "@" + name.get(i) + " ";
                }
            }
            // For example, text "hi" with the cursor at 2 and names ["A","B"] gives "hi@A @B "
            // with the cursor at 8.
            etContent.setEmojiText(start+end);
            etContent.setSelection(start.length());
        }
    }
    /*
    * 检查用户是否删除@
    * */
    private void CheckAT(String text){
        // Drops each picked user whose name no longer appears in the text, removing the same index
        // from both lists; empty text clears both. For example, names ["A","B"] with text "hi @B"
        // removes A at index 0, and i-- brings the loop back to 0, where B is found and kept.
        if(!CheckUtil.isEmpty(text)){
            if(!CheckUtil.isEmpty(name)){
                for(int i=0;i<name.size();i++){
                    // A plain substring search, so the name counts as present wherever it appears,
                    // even without its "@".
                    int position=text.indexOf(name.get(i));
                    if(position==-1){
                        id.remove(i);
                        name.remove(i);
                        // stay on this index, the next entry has shifted into it
                        i--;
                    }
                }
            }
        }else{
            name.clear();
            id.clear();
        }
    }


    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 and replaces the list. Load-more is disabled meanwhile, and
        // onLoad restores the list view after one second whether or not the response has arrived.
        page = 1;
        fragment_appoint_xListView.setPullLoadEnable(false);
        getData(UserManager.getInstance().getUnionUserId(),""+page,true);
        fragment_appoint_xListView.mFooterView.mHintView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // Asks for the current page and appends it; refresh is disabled until onLoad runs one
        // second later.
        fragment_appoint_xListView.setPullRefreshEnable(false);
        getData(UserManager.getInstance().getUnionUserId(),""+page,false);
        fragment_appoint_xListView.mFooterView.mHintView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        }, 1000);
    }
    // 获取当前时间
    private String getTime() {
        // Two-digit year with 24-hour time, used as the list's last-refresh label.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }

    private void onLoad() {
        // Re-enables both gestures, stops both indicators and stamps a new refresh time; both
        // refresh and load-more call it.
        fragment_appoint_xListView.setPullLoadEnable(true);//恢复上拉加载
        fragment_appoint_xListView.setPullRefreshEnable(true);//恢复下拉刷新
        fragment_appoint_xListView.stopRefresh();//关闭刷新状态
        fragment_appoint_xListView.stopLoadMore();//关闭加载更多状态
        fragment_appoint_xListView.setRefreshTime(getTime());//设置刷新时间
    }
}
