/*
 * Lets the user report a circle topic or a reply to it. initWidget reads a type code and a
 * serialized entity from the launching intent, fills the preview header (avatar, nickname, title,
 * content) and remembers the topic id. The radio group then picks either a fixed reason or a
 * free-text box. The commit button sends the reason, the topic id and the current user's id to the
 * server and closes the screen on success. The radio callback and the click handler share content
 * and typeED, and together these two fields decide which reason is sent.
 */
package com.cymevio.taida.ui.activity.circle;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.circle.CircleDetailEntity;
import com.cymevio.taida.entity.circle.ReplyDetailEntity;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.ui.util.emoji.EmojiTextView;
import com.cymevio.taida.ui.view.WaitProgressDialog;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 圈子举报
 */
public class ReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Intent extra keys: INTENT_ENTITY carries the Serializable entity, and INTENT_TYPE carries
     * the code that says which entity class it is.
     */
    public static final String INTENT_ENTITY = "intent_entity";
    public static final String INTENT_TYPE = "intent_type";
    @Bind(R.id.activity_report_rg)
    protected RadioGroup activity_report_rg;
    @Bind(R.id.activity_report_ed_lLay)
    protected LinearLayout activity_report_ed_lLay;
    @Bind(R.id.activity_report_ed)
    EditText activity_report_ed;
    @Bind(R.id.activity_report_number)
    TextView activity_report_number;
    @Bind(R.id.fragment_circle_item_user_icon)
    RoundAngleImageView fragment_circle_item_user_icon;
    @Bind(R.id.fragment_circle_item_username)
    TextView fragment_circle_item_username;
    @Bind(R.id.activity_report_type_lLay)
    LinearLayout activity_report_type_lLay;
    @Bind(R.id.activity_report_type)
    TextView activity_report_type;
    @Bind(R.id.fragment_circle_item_invitation_title)
    TextView fragment_circle_item_invitation_title;
    @Bind(R.id.fragment_circle_item_invitation_content)
    EmojiTextView fragment_circle_item_invitation_content;
    @Bind(R.id.activity_report_commit)
    Button activity_report_commit;

    /**
     * The reason text that will be sent. It is set by the four fixed radio choices, or taken from
     * the edit box at commit time when the free-text choice is active.
     */
    private String content;
    private CircleDetailEntity circleDetailEntity = new CircleDetailEntity();
    private int type;
    private ReplyDetailEntity repliesDatas;
    /**
     * 1 while the free-text choice is checked and 0 otherwise; onClick uses it to decide whether
     * to read the edit box.
     */
    private int typeED = 0;
    /**
     * Stays null when the entity has no topic or topic id, or when the type code matches neither
     * case in initWidget.
     */
    private String topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("举报");
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the bound views, so view binding must already have happened. getExtras() is
     * dereferenced directly, so the activity has to be started with extras that include
     * INTENT_TYPE.
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        // An absent INTENT_TYPE reads as 0 via getInt. Any value that matches neither case leaves
        // the preview empty and topicId null.
        type = getIntent().getExtras().getInt(INTENT_TYPE);
        switch (type) {
            case InvitationDetailActivity.INTENT_CODE:
                circleDetailEntity = (CircleDetailEntity) getIntent().getSerializableExtra(INTENT_ENTITY);
                if (!CheckUtil.isEmpty(circleDetailEntity.data.topic) && !CheckUtil.isEmpty(circleDetailEntity.data.topic.topicId)) {
                    // Appending an empty string turns the id into text whatever its declared type
                    // is.
                    topicId = circleDetailEntity.data.topic.topicId + "";
                }
                if (!CheckUtil.isEmpty(circleDetailEntity.data.topic)) {
                    setMainUI(circleDetailEntity.data.topic);
                }
                break;
            case NotificationReplyDetailActivity.INTENT_CODE:
                repliesDatas = (ReplyDetailEntity) getIntent().getSerializableExtra(INTENT_ENTITY);
                if (!CheckUtil.isEmpty(repliesDatas.data.reply) && !CheckUtil.isEmpty(repliesDatas.data.reply.topicId)) {
                    topicId = repliesDatas.data.reply.topicId + "";
                }
                setReplyUI(repliesDatas);
                break;
        }
        // The counter label shows how many of 25 characters remain. The listener only updates that
        // label and does not shorten the text.
        activity_report_ed.addTextChangedListener(new EditChangedListener(25, activity_report_number));
    }

    /**
     * Fills the header from a topic. Each field is written only when the entity value is
     * non-empty, so an empty value leaves whatever the layout already shows.
     */
    private void setMainUI(final CircleDetailEntity.Data.TopicsData entity) {
        if (!CheckUtil.isEmpty(entity.user.avatar)) {
            // The image load is deferred with post, so the icon's measured width and height, which
            // size the scaled image request, are read on a later UI-thread turn rather than during
            // setup.
            fragment_circle_item_user_icon.post(new Runnable() {
                @Override
                public void run() {
                    PicassoManager.setImage(ReportActivity.this,
                            PicassoManager.getScaledImageUrl(entity.user.avatar,
                                    fragment_circle_item_user_icon.getMeasuredWidth(), fragment_circle_item_user_icon.getMeasuredHeight()),
                            R.drawable.circle_list_user_icon,
                            R.drawable.circle_list_user_icon,
                            fragment_circle_item_user_icon);
                }
            });
        } else {
            // Without an avatar, the placeholder drawable is set as the view's background, not as
            // its image.
            fragment_circle_item_user_icon.setBackgroundResource(R.drawable.circle_list_user_icon);
        }
        if (!CheckUtil.isEmpty(entity.user.nickName)) {
            fragment_circle_item_username.setText(entity.user.nickName);
        }
        // isBest 0 hides the type label and any other value shows it. An empty isBest leaves the
        // label's visibility as laid out.
        if (!CheckUtil.isEmpty(entity.isBest)) {
            if (entity.isBest == 0) {
                activity_report_type.setVisibility(View.GONE);
            } else {
                activity_report_type.setVisibility(View.VISIBLE);
            }
        }
        if (!CheckUtil.isEmpty(entity.title)) {
            fragment_circle_item_invitation_title.setText(entity.title);
        }
        if (!CheckUtil.isEmpty(entity.content)) {
            fragment_circle_item_invitation_content.setEmojiText(entity.content);
        }
    }

    /**
     * Reply variant of the header: the type row and the type label are both hidden, no title is
     * set, and the content goes in through plain setText instead of setEmojiText. The avatar
     * request reads the icon's measured size at once, without the post used in setMainUI.
     */
    private void setReplyUI(ReplyDetailEntity entity) {
        activity_report_type_lLay.setVisibility(View.GONE);
        if (!CheckUtil.isEmpty(entity.data.reply.user.avatar)) {
            PicassoManager.setImage(ReportActivity.this,
                    PicassoManager.getScaledImageUrl(entity.data.reply.user.avatar, fragment_circle_item_user_icon.getMeasuredWidth(),
                            fragment_circle_item_user_icon.getMeasuredHeight()),
                    R.drawable.circle_list_user_icon,
                    R.drawable.circle_list_user_icon,
                    fragment_circle_item_user_icon);
        }
        if (!CheckUtil.isEmpty(entity.data.reply.user.nickName)) {
            fragment_circle_item_username.setText(entity.data.reply.user.nickName);
        }
        activity_report_type.setVisibility(View.GONE);
        if (!CheckUtil.isEmpty(entity.data.reply.content)) {
            fragment_circle_item_invitation_content.setText(entity.data.reply.content);
        }
    }

    @Override
    protected void setWidgetState() {
        super.setWidgetState();
        activity_report_rg.setOnCheckedChangeListener(this);
        activity_report_commit.setOnClickListener(this);
    }

    /**
     * Maps the checked radio id to a reason. For example, choosing the advertising button hides
     * the edit box, sets content to the fixed advertising text and sets typeED to 0. Choosing the
     * other button shows the box and sets typeED to 1 but leaves content unchanged, because
     * onClick replaces it from the box.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.activity_report_rb_image:
                activity_report_ed_lLay.setVisibility(View.GONE);
                content = "头像";
                typeED = 0;
                break;
            case R.id.activity_report_rb_info:
                activity_report_ed_lLay.setVisibility(View.GONE);
                content = "垃圾骚扰信息";
                typeED = 0;
                break;
            case R.id.activity_report_rb_diffuse:
                activity_report_ed_lLay.setVisibility(View.GONE);
                content = "传播色情、暴力、反动等不良信息";
                typeED = 0;
                break;
            case R.id.activity_report_rb_ad:
                activity_report_ed_lLay.setVisibility(View.GONE);
                content = "广告";
                typeED = 0;
                break;
            case R.id.activity_report_rb_other:
                activity_report_ed_lLay.setVisibility(View.VISIBLE);
                typeED = 1;
                break;
        }
    }

    /**
     * Shows a progress dialog, posts {reason, reportUserId} as JSON for topicId, and dismisses the
     * dialog in both callbacks so it closes after either a response or an error.
     */
    private void reportsMainTopic(String topicId, String reason, String reportUserId) {
        WaitProgressDialog.showProgressBar("", true);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("reason", reason);
        jsonObject.addProperty("reportUserId", reportUserId);
        RestClient.getInstance().postCircleCommentService().postCircleMainReports(topicId, jsonObject, new Callback<BaseEntity>() {
            @Override
            public void success(BaseEntity baseEntity, Response response) {
                WaitProgressDialog.dismissProgressBar();
                if (!CheckUtil.isEmpty(baseEntity)) {
                    // oper_code 1 is the only value treated as success. Any other code shows the
                    // server's message, and an empty body shows the generic failure text.
                    if (baseEntity.oper_code == 1) {
                        finish();
                        ToastUtil.toast("举报成功");
                    } else {
                        ToastUtil.toast(baseEntity.message);
                    }
                } else {
                    ToastUtil.toast("举报失败");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                WaitProgressDialog.dismissProgressBar();
                ToastUtil.toast("举报失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_report_commit:
                // With the free-text choice, the trimmed box text overrides any reason picked
                // earlier. For example, "  spam  " is sent as "spam", while a box holding only
                // spaces becomes empty and is rejected by the check below.
                if (typeED == 1) {
                    content = activity_report_ed.getText().toString().trim();
                }
                if (CheckUtil.isEmpty(content)) {
                    ToastUtil.toast("举报内容不能为空！");
                    return;
                }
                reportsMainTopic(topicId, content, UserManager.getInstance().getUnionUserId());
                break;
        }
    }

    /**
     * EditText监听器
     */
    class EditChangedListener implements TextWatcher {
        /**
         * countNum is the limit shown to the user, and view is the label that displays the
         * remaining count.
         */
        private int countNum;
        private TextView view;

        public EditChangedListener(int countNum, TextView view) {
            this.countNum = countNum;
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        /**
         * With countNum 25: 10 characters show 剩余15字, 25 characters show 剩余0字, and 26 or more
         * switch the label to 不能再输入.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 显示剩余可输入字数
            if (countNum >= s.length()) {
                view.setText("剩余" + (countNum - s.length()) + "字");
            } else {
                view.setText("不能再输入");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
