/*
 * Shows the signed-in user's point total and two point tasks, and lets the user act on each task.
 * initWidget binds the views, loads the "+N" animation and calls initData, which fetches the task
 * status and passes it to handlerData. handlerData sets the total and calls perIntregal for task
 * indexes 4 and 5. Each task's status label then either finishes the screen with a result code,
 * claims a reward through getIntegral and handlerIntegralReward, or shows the task as claimed. The
 * shared list field holds the last fetched tasks, and click listeners read it when clicked.
 */
package com.cymevio.taida.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.util.CheckUtil;
import com.cymevio.taida.R;
import com.cymevio.taida.entity.user.Integral;
import com.cymevio.taida.entity.user.IntegralReward;
import com.cymevio.taida.entity.user.IntegralRule;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseFragmentActivity;
import com.cymevio.taida.ui.common.BaseWebViewActivity;
import com.cymevio.taida.util.UserManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserIntegralActivity extends BaseFragmentActivity
{
    @Bind(R.id.qiandao_tv)
    TextView qiandao;
    @Bind(R.id.qiandao_status_tv)
    TextView qiandaostatus;
    @Bind(R.id.tiezi_tv)
    TextView tiezi;
    @Bind(R.id.tiezi_status_tv)
    TextView tiezistatus;
    @Bind(R.id.dianzan_tv)
    TextView dianzan;
    @Bind(R.id.dianzan_status_tv)
    TextView dianzanstatus;
    @Bind(R.id.newsshare_tv)
    TextView newsshare;
    @Bind(R.id.newsshare_status_tv)
    TextView newssharestatus;
    @Bind(R.id.tiezicommon_tv)
    TextView tiezicommon;
    @Bind(R.id.tiezicomm_status_tv)
    TextView tiezicommstatus;

    @Bind(R.id.userinfo_tv)
    TextView userinfotv;
    @Bind(R.id.userinfo_status_tv)
    TextView userinfostatustv;
    @Bind(R.id.common_right_image_lLay2)
    LinearLayout common_right_image_lLay2;
    @Bind(R.id.addOne_tv)
    TextView addOne;
    @Bind(R.id.current_integral_tv)
    TextView currentintegral;
    @Bind(R.id.integral_rule_p)
    RelativeLayout integralrule;
    /**
     * Passed by perIntregal as the result code for "go" and as the reward id for "claim": 4 + 25 =
     * 29.
     */
    private static int circlecommon = 4 + 25;
    /**
     * Used the same way for the second task: 5 + 26 = 31.
     */
    private static int userinfo = 5 + 26;

    private Animation animation;

    /**
     * Starts empty and is replaced by the fetched task list in handlerData, so perIntregal must
     * not run before data arrives.
     */
    private List<Integral.TagBean.TasksBean> list = new ArrayList<Integral.TagBean.TasksBean>();

    /**
     * Read once when the activity is constructed, so a later change of user does not reach this
     * screen.
     */
    private String userid = UserManager.getInstance().getUnionUserId();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_integral);
    }

    @Override
    protected void initWidget()
    {
        super.initWidget();
        // Binding must come before initData, which reads the bound integralrule view.
        ButterKnife.bind(this);

        animation = AnimationUtils.loadAnimation(this,R.anim.addone);

        initData();
    }

    private void initData()
    {
        //获取状态
        RestClient.getInstance().getUserService().getInteral("5", userid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integral>bindToLifecycle())
                .subscribe(integral -> handlerData(integral)
                        , throwable -> Logger.e(throwable.getMessage()));

        //积分规则 说明
        integralrule.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The rule URL is fetched again on each tap rather than cached, and the web view
                // opens only after the reply arrives.
                RestClient.getInstance().getUserService().getIntegralRule()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(UserIntegralActivity.this.<IntegralRule>bindToLifecycle())
                        .subscribe(new Action1<IntegralRule>()
                        {
                            @Override
                            public void call(IntegralRule rule)
                            {
                                Intent intent = new Intent(UserIntegralActivity.this,BaseWebViewActivity.class);
                                intent.putExtra("web_title","积分规则");
                                intent.putExtra("web_url", rule.getTag().getIntegralRuleUrl());
                                UserIntegralActivity.this.startActivity(intent);
                            }
                        }, new Action1<Throwable>()
                        {
                            @Override
                            public void call(Throwable throwable)
                            {
                                Logger.e(throwable.getMessage());
                            }
                        });
            }
        });

    }

    private void handlerData(Integral integral)
    {
        // Only a non-empty task list updates the screen. Indexes 4 and 5 are read below, so the
        // list must hold at least six entries.
        if(integral.getTag()!=null &&integral.getTag().getTasks().size()!=0)
        {
            if(!CheckUtil.isEmpty(integral.getTag().getTotalCoins()))
                currentintegral.setText(""+integral.getTag().getTotalCoins());
            list = integral.getTag().getTasks();

            perIntregal(4, tiezicommon, tiezicommstatus, circlecommon);
            perIntregal(5, userinfotv, userinfostatustv, userinfo);
        }
    }





    public void perIntregal(int position,TextView content,final TextView status ,int id){

        // Progress is shown as completed/total, for example "2/5", and only when both counts pass
        // the empty check.
        if(!CheckUtil.isEmpty(list.get(position).getTotalTimes()) && !CheckUtil.isEmpty(list.get(position).getCompletedTimes())) {
            int num = list.get(position).getTotalTimes();
            content.setText(list.get(position).getCompletedTimes() + "/" + num);
        }

        // Three states: not claimed and not achieved gives "go", achieved but not claimed gives
        // "claim", and anything else shows "claimed" with clicks disabled.
        if(list.get(position).getGetStatus()==0){

            if(list.get(position).getAchieveStatus()==0){
                status.setText("前往");
                status.setClickable(true);
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // The caller receives the task's id (29 or 31) as the result code and can
                        // route the user to the matching task.
                        setResult(id,intent);
                        finish();
                    }
                });


            }

            else {
                status.setText("领取");
                status.setClickable(true);
                status.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The list is read at click time, so coins come from the latest fetched
                        // data for that position.
                        int coins = list.get(position).getCoins();
                        addOne.setText("+"+list.get(position).getCoins());
                        getIntegral(id,status,coins);
                    }
                });

            }
        }
        else
        {

            status.setText("已领取");
            status.setClickable(false);
        }
    }

    private void getIntegral(int id,final TextView status,int coins){
        // Both the claim request and the status request pass 5 as their first argument. id selects
        // which task's reward is claimed.
        RestClient.getInstance().getUserService().getReward(5,userid,id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<IntegralReward>bindToLifecycle())
                .subscribe(new Action1<IntegralReward>()
                {
                    @Override
                    public void call(IntegralReward reward)
                    {
                        handlerIntegralReward(reward,status,coins);
                    }
                }, new Action1<Throwable>()
                {
                    @Override
                    public void call(Throwable throwable)
                    {
                        Logger.e(throwable.getMessage());
                    }
                });
    }

    private void handlerIntegralReward(IntegralReward reward,TextView status,int coins)
    {

        // The total rises by coins before errCode is checked, and the label relies on holding a
        // plain integer. For example, "120" plus 10 coins shows "130".
        int aa = Integer.parseInt(currentintegral.getText().toString()) + coins;
        currentintegral.setText(aa+"");
        // The label is locked as claimed whatever errCode the server returns, so it cannot be
        // tapped twice.
        status.setText("已领取");
        status.setClickable(false);

        // The "+N" text set on click is shown and animated only on errCode 0, then hidden after
        // 1000 ms.
        if(reward.getErrCode()==0){
            addOne.setVisibility(View.VISIBLE);
            addOne.startAnimation(animation);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addOne.setVisibility(View.GONE);
                }
            }, 1000);
        }

    }

    @Override
    protected void initHeader()
    {
        super.initHeader();


        setCommonTitle("积分中心");


        setCommonRight1Gone();
        setCommonRight2Gone();

        // The right header button opens the points detail screen. Both icon slots are hidden
        // first, so only this text action shows.
        setCommonRight("积分明细", 0, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                 IntegralDetailActivity.start(UserIntegralActivity.this);
            }
        });
        setCommonLeft(R.drawable.common_back_selector, "返回", new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Builds an explicit intent for the given class and starts it from this activity.
     */
    private void startActivity(Context context, Class<?> clazz)
    {
        Intent intent = new Intent(context, clazz);
        startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
