/*
 * Runs a member sign-in screen: a month calendar in a list header, a sign-in button, the user's
 * own rank row and a ranking list below. onCreate binds the views and adds the calendar header.
 * When a union user id exists, it loads this month's sign-ins, and it loads the ranking and the
 * user's own info. getSignins chains into getLeagueCalendar, and both feed CalendarAdapter calV,
 * which marks signed days and match days. A tap on the sign-in button calls postSignin, whose
 * reply picks the dialog text from leagueCalendarEntites, then reloads data and switches the
 * header to the signed look.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.galvino.library.swiperefresh.XListView;
import com.galvino.library.util.CheckUtil;
import com.galvino.library.util.DateUtils;
import com.galvino.library.util.PreferencesUtil;
import com.galvino.library.util.ToastUtil;
import com.google.gson.JsonObject;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.entity.home.LeagueCalendar_new;
import com.cymevio.taida.entity.user.MemberSignEntity;
import com.cymevio.taida.entity.user.SignRankEntity;
import com.cymevio.taida.entity.user.SignSuccessEntity;
import com.cymevio.taida.entity.user.UserInfoCount;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.adapter.user.CalendarAdapter;
import com.cymevio.taida.ui.adapter.user.SignRankAdapter;
import com.cymevio.taida.ui.common.BaseActivity;
import com.cymevio.taida.ui.util.RoundAngleImageView;
import com.cymevio.taida.util.CommonDialog;
import com.cymevio.taida.util.PicassoManager;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MemberSignActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener {
    private GestureDetector gestureDetector = null;
    private CalendarAdapter calV = null;
    private GridView gridView = null;
    private TextView topText = null;
    /**
     * Today's year, month and day, set in the constructor; they pick the month for the calendar
     * and the sign-in queries, and the day compared with match days after a sign-in.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    private Bundle bd = null;

    private Bundle bun = null;

    /**
     * These are static, so any value is shared by every instance; onCreate passes jumpYear to
     * CalendarAdapter, and nothing here changes either field.
     */
    private static int jumpMonth = 0;
    private static int jumpYear = 0;
    private LinearLayout btn_next_month;
    private LinearLayout btn_prev_month;
    private Button calendar_sign_bn;
    TextView calendar_tv_sign;
    private String ruzhuTime;
    private String lidianTime;
    /**
     * Stays empty unless the launching intent carries a state of "ruzhu" or "lidian".
     */
    private String state = "";
    /**
     * League entries appended by each successful getLeagueCalendar reply; postSignin scans them to
     * decide whether today is a match day.
     */
    private List<LeagueCalendar> leagueCalendarEntites = new ArrayList<LeagueCalendar>();
    private LinearLayout member_sign_bn;
    private TextView member_sign_tv;
    LinearLayout member_sign_ll;
    private SignRankAdapter adapter;

    @Bind(R.id.activity_sing_rank_xListView)
    XListView activity_sing_rank_xListView;

    @Bind(R.id.activity_sign_rank_item_num)
    TextView activity_sign_rank_item_num;
    @Bind(R.id.activity_sign_rank_item_user_icon)
    RoundAngleImageView activity_sign_rank_item_user_icon;
    @Bind(R.id.activity_sign_rank_item_name)
    TextView activity_sign_rank_item_name;
    @Bind(R.id.activity_sign_rank_item_type)
    TextView activity_sign_rank_item_type;
    @Bind(R.id.activity_sign_rank_item_days)
    TextView activity_sign_rank_item_days;
    View headerView;

    /**
     * Rows of the latest ranking reply, kept so that a list tap can find the tapped user's id.
     */
    List<SignRankEntity.Tag> UserID;

    /**
     * Formats today with the pattern yyyy-M-d, so the parts have no leading zeros, then splits on
     * "-": part 0 is the year, part 1 the month and part 2 the day. A month of March gives month_c
     * 3.
     */
    public MemberSignActivity() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_rank);
        bd = new Bundle();
        bun = this.getIntent().getExtras();
        // The calendar layout is inflated as a list header so it scrolls with the ranking. Its
        // child views are therefore looked up from headerView, not from the activity.
        headerView = View.inflate(this, R.layout.calendar, null);
        activity_sing_rank_xListView.addHeaderView(headerView);
        if (bun != null && bun.getString("state").equals("ruzhu")) {
            state = bun.getString("state");
        } else if (bun != null && bun.getString("state").equals("lidian")) {
            state = bun.getString("state");
        }
        gestureDetector = new GestureDetector(this);
        // The adapter starts on the current year, month and day; its getShowYear and getShowMonth
        // then drive the title text.
        calV = new CalendarAdapter(this, getResources(), 0, jumpYear, year_c, month_c, day_c);
        addGridView();
        gridView.setAdapter(calV);
        topText = (TextView) headerView.findViewById(R.id.tv_month);
        addTextToTopTextView(topText);
        btn_prev_month = (LinearLayout) headerView.findViewById(R.id.btn_prev_month);
        btn_next_month = (LinearLayout) headerView.findViewById(R.id.btn_next_month);
        member_sign_ll = (LinearLayout) headerView.findViewById(R.id.member_sign_ll);
        //隐藏上月、下月按钮
        btn_prev_month.setVisibility(View.GONE);
        btn_next_month.setVisibility(View.GONE);

        calendar_sign_bn = (Button) headerView.findViewById(R.id.calendar_sign_bn);
        member_sign_bn = (LinearLayout) headerView.findViewById(R.id.member_sign_bn_new);

        member_sign_tv = (TextView) headerView.findViewById(R.id.member_sign_tv);
        /**
         * 上月翻页
         */
        btn_prev_month.setOnClickListener(this);
        /**
         * 下月翻页
         *
         */
        btn_next_month.setOnClickListener(this);

        calendar_sign_bn.setOnClickListener(this);
        member_sign_bn.setOnClickListener(this);
        // Sign-in history is fetched only for a user with a non-empty union id; otherwise the
        // calendar gets no signed days.
        if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            calendar_sign_bn.setClickable(true);
            getSignins(UserManager.getInstance().getUnionUserId(), year_c + "", month_c + "");
        }


        adapter = new SignRankAdapter(this);
        activity_sing_rank_xListView.setAdapter(adapter);
        activity_sing_rank_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(MemberSignActivity.this, OtherUserActivity.class);
                // Rank entries start at list position 2, so position 2 maps to UserID index 0.
                // Taps on the rows before that, taps past the end, and taps before the ranking has
                // loaded all return without starting an activity.
                if (UserID == null || position - 2 < 0 || position - 2 >= UserID.size()) {
                    return;
                }
                intent.putExtra("userId", UserID.get(position - 2).userId);
                startActivity(intent);

            }
        });

        // A stored errCode preference other than 20107 puts the screen in the signed-today state
        // at once: the header gets the common button background, the label changes, and calV is
        // told that today is signed.
        if (!CheckUtil.isEmpty(PreferencesUtil.getPreferences("errCode", 0)) && (int) PreferencesUtil.getPreferences("errCode", 0) != 20107) {
            member_sign_ll.setBackgroundResource(R.drawable.common_btn_bg);
            member_sign_tv.setText("今日已签到");
            calV.isResinged(true);
            calV.notifyDataSetChanged();
        }
        // Loaded last, after the header and both adapters exist, because the replies write into
        // adapter and into the own-rank views.
        iniData();
    }

    private void iniData() {
        getStatisticsList("50");
        if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
            getUserInfo(UserManager.getInstance().getUnionUserId());
        }
    }


    private void getStatisticsList(String line) {
        // The ranking adapter is cleared before each request. Calling this again, as postSignin
        // does through iniData after a sign-in, then replaces the rows instead of appending to
        // them.
        adapter.ClearList();
        RestClient.getInstance().getUserInfoService().getStatistics(line, new Callback<SignRankEntity>() {
            @Override
            public void success(SignRankEntity signRankEntity, Response response) {

                if (!CheckUtil.isEmpty(signRankEntity) && !CheckUtil.isEmpty(signRankEntity.tag)) {
                    // Only a non-empty reply is shown; UserID keeps the same list so item taps
                    // index the rows the adapter holds.
                    adapter.addData(signRankEntity.tag);
                    UserID = signRankEntity.tag;

                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
            }
        });
    }

    /**
     * 获取个人信息
     *
     * @param userId
     */
    private void getUserInfo(String userId) {
        RestClient.getInstance().getUserInfoService().getUserInfo(userId, new Callback<UserInfoCount>() {
            @Override
            public void success(final UserInfoCount userInfoCount, Response response) {
                if (!CheckUtil.isEmpty(userInfoCount) && !CheckUtil.isEmpty(userInfoCount.tag)) {
                    // The user's id goes to the ranking adapter. Each own-rank field is set only
                    // when the reply has a value; otherwise the view keeps its previous text.
                    adapter.UserId(userInfoCount.tag.userId);
                    if (!CheckUtil.isEmpty(userInfoCount.tag.rank)) {
                        activity_sign_rank_item_num.setText(userInfoCount.tag.rank + "");
                    }

                    if (!CheckUtil.isEmpty(userInfoCount.tag.portrait)) {
                        // Posting defers the image load to a later main-thread message, after the
                        // view has had a chance to be measured, so its measured width and height
                        // can scale the image URL.
                        activity_sign_rank_item_user_icon.post(new Runnable() {
                            @Override
                            public void run() {
                                PicassoManager.setImage(MemberSignActivity.this,
                                        PicassoManager.getScaledImageUrl(userInfoCount.tag.portrait,
                                                activity_sign_rank_item_user_icon.getMeasuredWidth(),
                                                activity_sign_rank_item_user_icon.getMeasuredHeight()),
                                        R.drawable.circle_list_user_icon, R.drawable.circle_list_user_icon,
                                        activity_sign_rank_item_user_icon);
                            }
                        });
                    } else {
                        // With no portrait, the default circle icon is shown; it is the same
                        // drawable used as placeholder and error image above.
                        activity_sign_rank_item_user_icon.setImageResource(R.drawable.circle_list_user_icon);
                    }

                    if (!CheckUtil.isEmpty(userInfoCount.tag.nickName)) {
                        activity_sign_rank_item_name.setText(userInfoCount.tag.nickName);
                    }
                    if (!CheckUtil.isEmpty(userInfoCount.tag.level)) {
                        activity_sign_rank_item_type.setText("Lv." + userInfoCount.tag.level);
                    }
                    if (!CheckUtil.isEmpty(userInfoCount.tag.maxDays)) {
                        activity_sign_rank_item_days.setText(userInfoCount.tag.maxDays + "天");
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
            }
        });
    }


    @Override
    protected void initHeader() {
        super.initHeader();
        setCommonTitle("会员签到");
        setCommonRight("规则", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberSignActivity.this, MemberSignRule.class);
                startActivity(intent);
            }
        });
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to gestureDetector. The listener callbacks below do nothing and return
        // false, so no gesture changes the calendar.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }


    /**
     * Builds the title from the month calV shows: the year, 年, the month, 月 and a tab. A shown
     * month of 3 reads 3月.
     */
    public void addTextToTopTextView(TextView view) {
        StringBuffer textDate = new StringBuffer();
        textDate.append(calV.getShowYear()).append("年")
                .append(calV.getShowMonth()).append("月").append("\t");
        view.setText(textDate);
    }

    private void addGridView() {
        gridView = (GridView) headerView.findViewById(R.id.gridview);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Signing in needs a union user id. day_c is not sent to the server; postSignin uses
            // it only to compare today against match days in its reply.
            case R.id.member_sign_bn_new:
                if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {
                    postSignin(UserManager.getInstance().getUnionUserId(), day_c + "");
                } else {
                    Toast.makeText(MemberSignActivity.this, "请重新登录！", Toast.LENGTH_LONG).show();
                }
                break;
            // This button opens the sign ranking screen rather than signing in.
            case R.id.calendar_sign_bn:
                Intent intent = new Intent(this, SignRankActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void getSignins(String userId, String y, String m) {
        // On every successful reply this also requests the league calendar for year_c and month_c,
        // whatever y and m were, then passes the sign-in list to calV.
        RestClient.getInstance().getUserInfoService().getSignins(userId, y, m, new Callback<MemberSignEntity>() {
            @Override
            public void success(MemberSignEntity memberSignEntity, Response response) {

                getLeagueCalendar(year_c + "", month_c + "");
                if (!CheckUtil.isEmpty(memberSignEntity) && !CheckUtil.isEmpty(memberSignEntity.tag)) {
                    calV.TimeList(memberSignEntity.tag);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
            }
        });
    }


    private void getLeagueCalendar(String year, String month) {

        // The strings are turned back into integers for the service. Each reply's entries are
        // appended to leagueCalendarEntites and handed to calV so that match days can be marked. A
        // failed request changes nothing.
        RestClient.getInstance().getUserInfoService().getLeagueCalender(Integer.valueOf(year), Integer.valueOf(month), new Callback<LeagueCalendar_new>() {
            @Override
            public void success(LeagueCalendar_new leagueCalendarEntity, Response response) {
                leagueCalendarEntites.addAll(leagueCalendarEntity.tag);
                Logger.e(leagueCalendarEntites.size() + "");
                calV.MatchList(leagueCalendarEntity.tag);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }


    private void postSignin(String userId, final String day) {
        // The sign ranking button stays unclickable until one of the reply branches below turns it
        // back on.
        calendar_sign_bn.setClickable(false);
        // An empty JsonObject is posted as the body, so only userId goes with the request.
        RestClient.getInstance().getUserInfoService().postSignin(userId, new JsonObject(), new Callback<SignSuccessEntity>() {
            @Override
            public void success(final SignSuccessEntity signSuccessEntity, Response response) {
                if (CheckUtil.isEmpty(signSuccessEntity)) {
                    calendar_sign_bn.setClickable(true);
                } else {
                    if (signSuccessEntity.errCode == 0) {
                        if (!CheckUtil.isEmpty(signSuccessEntity.success)) {
                            if (signSuccessEntity.success) {
                                // The dialog text defaults to the score; the loop below may set a
                                // version ending in 比赛日 when today's day matches a league entry's
                                // day.
                                String scoreDAY = "签到＋" + signSuccessEntity.tag.score;

                                for (int i = 0; i < leagueCalendarEntites.size(); i++) {
                                    String leagueDate = String.valueOf(leagueCalendarEntites.get(i).year);

                                    // Each entry's year field is parsed with a full date-time
                                    // pattern, and the result is stored as leagueTime in
                                    // milliseconds. A ParseException is printed and leaves
                                    // leagueTime as it was.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    long l = 0;
                                    try {
                                        l = sdf.parse(leagueDate).getTime();
                                        leagueCalendarEntites.get(i).leagueTime = l;
                                        // 返回毫秒
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (!CheckUtil.isEmpty(leagueCalendarEntites.get(i).leagueTime)) {
                                        // The match's day, formatted with
                                        // CalendarAdapter.FORMATOR_D, is compared as a string with
                                        // day, which came from day_c.
                                        String matchDay = DateUtils.getDateStr(leagueCalendarEntites.get(i).leagueTime, CalendarAdapter.FORMATOR_D);
                                        if (day.equals(matchDay)) {
                                            scoreDAY = "签到＋" + signSuccessEntity.tag.score + "(比赛日)";
                                        } else {
                                            scoreDAY = "签到＋" + signSuccessEntity.tag.score;
                                        }
                                    }
                                }


                                // The dialog shows the score text and the sign-in count. Its
                                // confirm button reloads this month's sign-ins and league calendar
                                // so that the new day gets marked.
                                CommonDialog.getInstance().CommonSignSuccess(MemberSignActivity.this,
                                        scoreDAY,
                                        "您今天是第" + signSuccessEntity.tag.count + "位签到的球迷！", new CommonDialog.SignListener() {
                                            @Override
                                            public void ConfirmClick() {
                                                if (!CheckUtil.isEmpty(UserManager.getInstance().getUnionUserId())) {

                                                    getSignins(UserManager.getInstance().getUnionUserId(), year_c + "", month_c + "");
                                                }

                                                getLeagueCalendar(year_c + "", month_c + "");

                                            }
                                        });
                            } else {
                                calendar_sign_bn.setClickable(true);
                                ToastUtil.toast(signSuccessEntity.message);
                            }
                            // Once the success flag is present, whether it was true or false, the
                            // ranking and own info are reloaded and the header switches to the
                            // signed-today look.
                            iniData();
                            member_sign_ll.setBackgroundResource(R.drawable.common_btn_bg);
                            member_sign_tv.setText("今日已签到");
                            calendar_sign_bn.setClickable(true);
                            calV.isResinged(true);
                            calV.notifyDataSetChanged();
                        }
                    } else if (signSuccessEntity.errCode == 20101) {
                        // For errCode 20101 the server message is shown, and only the exact
                        // message 用户今天已经签到 marks the calendar as signed.
                        ToastUtil.toast(signSuccessEntity.message);
                        if (signSuccessEntity.message.equals("用户今天已经签到")) {
                            calendar_sign_bn.setClickable(true);
                            calV.isResinged(true);
                            calV.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("error==", error + "");
            }
        });
    }
}
