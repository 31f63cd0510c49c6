/*
 * Lists past matches, one row per LeagueCalendar entry, through the project's BaseAdapter.
 * getItemView inflates a history row; initItemView binds that row's views into the adapter's own
 * fields and fills them with the date, league, club names, logos, score and result. getCount
 * returns 0 while the list is null, and adapterClean empties the list and drops both it and the
 * context.
 */
package com.cymevio.taida.ui.adapter.competition;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.ui.common.BaseAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class HistoryAdapter extends BaseAdapter<List> {

    /**
     * These fields live on the adapter and are rebound on every initItemView call, so at any
     * moment they refer only to the row being filled.
     */
    @Bind(R.id.tvHistoryTime)
    TextView tvHistoryTime;
    @Bind(R.id.tvHistoryLeague)
    TextView tvHistoryLeague;
    @Bind(R.id.tvHomeName)
    TextView tvHomeName;
    @Bind(R.id.tvHistoryScore)
    TextView tvHistoryScore;
    @Bind(R.id.tvGuestName)
    TextView tvGuestName;
    @Bind(R.id.tvHistoryResult)
    TextView tvHistoryResult;
    @Bind(R.id.ivHomeLogo)
    ImageView ivHomeLogo;
    @Bind(R.id.ivGuestLogo)
    ImageView ivGuestLogo;

    /**
     * The list is the caller's own instance, and adapterClean clears that same list.
     */
    List<LeagueCalendar> list;


    public HistoryAdapter(Context context, List<LeagueCalendar> list) {
        super(context);
        this.list = list;
    }

    @Override
    public void initItemView(int position, final View view, ViewGroup parent) {
        // bind must run before filling, because the fields below are taken from this row view.
        ButterKnife.bind(this, view);
        if (list != null) {
            // Without a scheduler, Observable.just delivers the item to subscribe synchronously,
            // so the row is filled before initItemView returns.
            Observable.just(list.get(position)).subscribe(new Action1<LeagueCalendar>() {
                @Override
                public void call(LeagueCalendar leagueCalendar) {

                    // The date text is year with its first two characters dropped, then a dash,
                    // then kickAt characters 5 to 9. For a kickAt in the form YYYY-MM-DD this
                    // gives yy-MM-DD. A kickAt shorter than 10 characters, or a year shorter than
                    // 2, throws StringIndexOutOfBoundsException.
                    tvHistoryTime.setText(leagueCalendar.year.substring(2) + "-" + leagueCalendar.kickAt.substring(5, 8) + leagueCalendar.kickAt.substring(8, 10));
                    // When matchStatus is 4, a fixed league label replaces typeName.
                    if (leagueCalendar.matchStatus == 4) {
                        tvHistoryLeague.setText("甲A");
                    } else {
                        tvHistoryLeague.setText(leagueCalendar.typeName);
                    }
                    if (leagueCalendar.homeClubId == ClubConfig.HomeClubID) {
                        tvHomeName.setTextColor(0xFFFFFFFF);
                    } else {
                        tvHomeName.setTextColor(0xFFFFFFFF);
                    }
                    if (leagueCalendar.guestClubId == ClubConfig.HomeClubID) {
                        tvGuestName.setTextColor(0xFFFFFFFF);
                    } else {
                        tvGuestName.setTextColor(0xFFFFFFFF);
                    }
                    // Score text is homeScore and guestScore joined by a colon, for example 2 and
                    // 1 give "2:1".
                    tvHistoryScore.setText(leagueCalendar.homeScore + ":" + leagueCalendar.guestScore);
                    tvHomeName.setText(leagueCalendar.homeClubName);
                    tvGuestName.setText(leagueCalendar.guestClubName);
                    // Each of the three known result strings gets its own colour; any other result
                    // leaves the colour the TextView already had. A null result throws here.
                    if (leagueCalendar.result.equals("胜")) {
                        tvHistoryResult.setTextColor(0xfff28985);
                    } else if (leagueCalendar.result.equals("负")) {
                        tvHistoryResult.setTextColor(0xff89b76e);
                    } else if (leagueCalendar.result.equals("平")) {
                        tvHistoryResult.setTextColor(0xff6cbeee);
                    }
                    tvHistoryResult.setText(leagueCalendar.result);

                    // Picasso loads both logos asynchronously and shows default_news_bg while
                    // loading and when a load fails.
                    Picasso.with(ctx).load(leagueCalendar.homeClubLogo).error(R.drawable.default_news_bg).placeholder(R.drawable.default_news_bg).into(ivHomeLogo);
                    Picasso.with(ctx).load(leagueCalendar.guestClubLogo).error(R.drawable.default_news_bg).placeholder(R.drawable.default_news_bg).into(ivGuestLogo);

                }
            });

        }

    }


    @Override
    public View getItemView() {
        // The layout is inflated with a null parent, so any layout params on its root element are
        // not applied here.
        return View.inflate(ctx, R.layout.item_histroy, null);
    }

    @Override
    protected boolean isRelayout() {
        return false;
    }

    /**
     * A null list counts as empty, which is the state adapterClean leaves behind.
     */
    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    /**
     * After this call getCount returns 0 and initItemView skips filling rows, because the list is
     * null.
     */
    public void adapterClean(){
        if (list != null) {
            list.clear();
            list = null;
        }
        if (ctx != null) {
            ctx = null;
        }
    }
}
