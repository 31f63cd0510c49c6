/*
 * Renders one league fixture per row from a list given at construction, and finds row indexes
 * within that list. For each position it rebinds the shared view fields to the row view with
 * ButterKnife. It then slices the date and time out of kickAt at fixed offsets and writes the team
 * names, the round label, the scores, the state text and its color, and both club logos. getCount,
 * getLeague and the two index searches read the same list reference, so any change the caller
 * makes to that list shows on the next bind.
 */
package com.cymevio.taida.ui.adapter.data;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.BaselLeagueCalendar;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.cymevio.taida.util.PicassoManager;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ScheduleAdapter extends BaseAdapter<List> {
    @Bind(R.id.tvScheduleHomeName)
    TextView tvScheduleHomeName;
    @Bind(R.id.tvScheduleGuestName)
    TextView tvScheduleGuestName;
    @Bind(R.id.tvScheduleInfo)
    TextView tvScheduleInfo;
    @Bind(R.id.tvScheduleRand)
    TextView tvScheduleRand;
    @Bind(R.id.tvScheduleTime)
    TextView tvScheduleTime;
    @Bind(R.id.tvScheduleState)
    TextView tvScheduleState;
    @Bind(R.id.ivScheduleHomeIcon)
    ImageView ivScheduleHomeIcon;
    @Bind(R.id.ivScheduleGuestIcon)
    ImageView ivScheduleGuestIcon;
    @Bind(R.id.homeScore_data)
    TextView homeScore;
    @Bind(R.id.guestScore_data)
    TextView guestScore;
    /**
     * Only read and written through getDelay and setDelay in this class.
     */
    int delay = 0;
    List<LeagueCalendar> list;
    String nextMatchId;

    /**
     * The list is stored as given, not copied. nextMatchId is matched against each item's id in string
     * form, so it must be non-null.
     */
    public ScheduleAdapter(Context context, List<LeagueCalendar> list, String nextMatchId) {
        super(context);
        this.list = list;
        this.nextMatchId = nextMatchId;
    }

    /**
     * Held on the adapter rather than locally, so it keeps the last bound item's weekday until the
     * next bind overwrites it.
     */
    String week;

    @Override
    public void initItemView(int position, View convertView, ViewGroup parent) {
        // The annotated fields belong to the adapter, not to a row, so each bind points them at
        // the current row's views before anything is written.
        ButterKnife.bind(this, convertView);
        if (list != null) {
            // With no scheduler, Observable.just emits synchronously, so the row is filled before
            // initItemView returns. An exception thrown inside call, such as a short kickAt, goes
            // to the error action and leaves the row partly filled.
            Observable.just(list.get(position)).subscribe(new Action1<LeagueCalendar>() {
                @Override
                public void call(LeagueCalendar leagueSchedule) {
                    // kickAt must be at least 16 characters in the form "2016-03-05 19:30:00".
                    // From that example, month is "03", date is "05", hours is "19" and minutes is
                    // "30". The parsed parts are written back onto the list item itself.
                    leagueSchedule.month = leagueSchedule.kickAt.substring(5, 7);
                    leagueSchedule.hours = leagueSchedule.kickAt.substring(11, 13);
                    leagueSchedule.minutes = leagueSchedule.kickAt.substring(14, 16);
                    leagueSchedule.date = leagueSchedule.kickAt.substring(8, 10);
                    week = leagueSchedule.weekday;
                    tvScheduleHomeName.setText(leagueSchedule.homeClubName);
                    tvScheduleGuestName.setText(leagueSchedule.guestClubName);
                    tvScheduleRand.setText(leagueSchedule.roundName + "");
                    if (nextMatchId.equals(leagueSchedule.id + "")) {
                        getPositoin_byround();
                    }
                    // leagueSubId 8 or 13 selects the 资格赛 label, and 9 or 14 selects 小组赛. For any
                    // other id the text is still built with the round and the date but then hidden
                    // with GONE.
                    if ("8".equals(leagueSchedule.leagueSubId + "") || 13 == leagueSchedule.leagueSubId) {
                        tvScheduleInfo.setVisibility(View.VISIBLE);
                        // The full label with the round number and the date is used only when
                        // roundName is null or empty. Otherwise just the stage name is shown.
                        if (leagueSchedule.roundName == null || leagueSchedule.roundName.equals("")) {
                            tvScheduleInfo.setText("资格赛 第" + leagueSchedule.round + "轮 " + leagueSchedule.year + "年" + leagueSchedule.month + "月" + leagueSchedule.date + "日 " + week);
                        } else {
                            tvScheduleInfo.setText("资格赛");
                        }
                    } else if ("14".equals(leagueSchedule.leagueSubId + "") || 9 == leagueSchedule.leagueSubId) {
                        tvScheduleInfo.setVisibility(View.VISIBLE);
                        if (leagueSchedule.roundName == null || leagueSchedule.roundName.equals("")) {
                            tvScheduleInfo.setText("小组赛"   + "第" +leagueSchedule.round +"轮 "+leagueSchedule.year + "年" + leagueSchedule.month + "月" + leagueSchedule.date + "日 " + week);
                        } else {
                            tvScheduleInfo.setText("小组赛");
                        }
                        tvScheduleInfo.setVisibility(View.VISIBLE);
                    } else {
                        if (leagueSchedule.roundName == null || leagueSchedule.roundName.equals("")) {
                            tvScheduleInfo.setText("第" + leagueSchedule.round + "轮 " + leagueSchedule.year + "年" + leagueSchedule.month + "月" + leagueSchedule.date + "日 " + week);
                        } else {
                            tvScheduleInfo.setText(leagueSchedule.roundName + " " + leagueSchedule.year + "年" + leagueSchedule.month + "月" + leagueSchedule.date + "日 " + week);
                        }
                        tvScheduleInfo.setVisibility(View.GONE);
                    }
                    // A minutes value of exactly "0" is padded to "00". Any other value is used as
                    // parsed.
                    String min = (leagueSchedule.minutes.equals("0") ? "00" : leagueSchedule.minutes);
                    String state = "";
                    // Status 3 means not started, 2 in progress, 1 ended and 4 postponed. Statuses
                    // 1 and 2 show the real scores, while 3 and 4 show dashes. Any other status
                    // leaves the score views and the state color as they were and sets an empty
                    // state text.
                    if (leagueSchedule.matchStatus == 3) {
                        homeScore.setText(" - ");
                        guestScore.setText(" - ");
                        tvScheduleState.setTextColor(0xFFFFFFFF);
                        state = "未开始";
                    } else if (leagueSchedule.matchStatus == 2) {
                        homeScore.setText(leagueSchedule.homeScore + "");
                        guestScore.setText(leagueSchedule.guestScore + "");
                        tvScheduleState.setTextColor(0xFF29D76A);
                        state = "进行中";
                    } else if (leagueSchedule.matchStatus == 1) {
                        homeScore.setText(leagueSchedule.homeScore + "");
                        guestScore.setText(leagueSchedule.guestScore + "");
                        tvScheduleState.setTextColor(0xFFFF5353);
                        state = "已结束";
                    } else if (leagueSchedule.matchStatus == 4) {
                        tvScheduleTime.setText("延期");
                        state = "未开始";
                        homeScore.setText(" - ");
                        guestScore.setText(" - ");
                        tvScheduleState.setTextColor(0xFFFFFFFF);
                    }
                    tvScheduleTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    // This skip keeps the 延期 text that status 4 wrote into tvScheduleTime from
                    // being replaced by the kick-off time.
                    if (leagueSchedule.matchStatus != 4) {
                        tvScheduleTime.setText(leagueSchedule.year + "/" + leagueSchedule.month + "/" + leagueSchedule.date + " " + leagueSchedule.hours + ":" + min);
                    }
                    tvScheduleState.setText(state);
                    // default_news_bg is passed both as the placeholder and as the error image for
                    // each logo.
                    PicassoManager.setImage2(ctx, leagueSchedule.homeClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, ivScheduleHomeIcon, 100);
                    PicassoManager.setImage2(ctx, leagueSchedule.guestClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, ivScheduleGuestIcon, 100);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger.e("Mythrowable=============================" + throwable.getMessage() + throwable.toString());
                }
            });
        }
    }

    @Override
    protected boolean isRelayout() {
        return false;
    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.item_schedule, null);
    }

    public LeagueCalendar getLeague(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        // Unlike initItemView, this has no null check, so a null list throws here.
        return list.size();
    }

    /**
     * 获取第一场已结束比赛的位置，没有则返回 0
     */
    public int getPositoin() {
        // Every matching index is collected, but only the first is returned. For statuses [3, 1,
        // 1] the result is 1. A result of 0 can mean either that item 0 ended or that none did.
        List<Integer> positions = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (1 == list.get(i).matchStatus) {
                positions.add(i);
            }
        }
        if (positions.size() != 0) {
            return positions.get(0);
        } else {
            return 0;
        }
    }

    /**
     * Returns the index of the first item whose id as a string equals nextMatchId. Returns 0 when
     * there is no match.
     */
    public int getPositoin_byround() {
        for (int i1 = 0; i1 < list.size(); i1++) {
            if (this.nextMatchId.equals(list.get(i1).id + ""))
                return i1;
        }
        return 0;
    }

    public void getListPosition() {
        // The request runs on the io scheduler and the result arrives on the Android main thread.
        // A failure only logs, and no adapter state changes either way.
        RestClient.getInstance().getDataService().getLeagueCalendar().subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaselLeagueCalendar>() {
            @Override
            public void call(BaselLeagueCalendar baselLeagueCalendar) {
                String roundName = baselLeagueCalendar.tag.roundName;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.e("throwable","=============================");
            }
        });
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
