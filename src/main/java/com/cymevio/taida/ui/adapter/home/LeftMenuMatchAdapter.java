/*
 * Shows past matches in a RecyclerView, one row per LeagueCalendar entry. addData takes the
 * caller's list and refreshes the view. Each row is inflated from item_histroy_new, and
 * Mholder.initData fills it with a short date, a league label, the score, both team names and a
 * colored result.
 */
package com.cymevio.taida.ui.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.home.LeagueCalendar;

import java.util.List;

public class LeftMenuMatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    List<LeagueCalendar> list;
    LayoutInflater inflater;

    public LeftMenuMatchAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list object itself, so later changes to it show only after another
     * refresh.
     */
    public void addData(List<LeagueCalendar> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Mholder(inflater.inflate(R.layout.item_histroy_new, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry is skipped, so a recycled row keeps whatever it showed before.
        if (list.get(position) != null) {
            ((Mholder) holder).initData(list.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until addData has supplied a list, which keeps onBindViewHolder from reading a
        // null list.
        return list == null ? 0 : list.size();
    }

    class Mholder extends RecyclerView.ViewHolder {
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

        public Mholder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void initData(LeagueCalendar leagueCalendar) {
            // Builds a short date. A year of "2016" gives "16", and a kickAt of "2016-05-21 19:30"
            // gives "05-" and "21", so the row shows "16-05-21". kickAt needs at least ten
            // characters and year at least two.
            tvHistoryTime.setText(leagueCalendar.year.substring(2) + "-" + leagueCalendar.kickAt.substring(5, 8) + leagueCalendar.kickAt.substring(8, 10));
            // Status 4 shows a fixed league label instead of the entry's typeName.
            if(leagueCalendar.matchStatus == 4){
                tvHistoryLeague.setText("甲A");
            }else{
                tvHistoryLeague.setText(leagueCalendar.typeName);
            }

            tvHistoryScore.setText(leagueCalendar.homeScore + ":" + leagueCalendar.guestScore);
            tvHomeName.setText(leagueCalendar.homeClubName);
            tvGuestName.setText(leagueCalendar.guestClubName);
            // Win, loss and draw each get their own color, and any other result text keeps the
            // color already on the reused view. result must not be null.
            if(leagueCalendar.result.equals("胜")){
                tvHistoryResult.setTextColor(0xfff28985);
            }else if(leagueCalendar.result.equals("负")){
                tvHistoryResult.setTextColor(0xff89b76e);
            }else if(leagueCalendar.result.equals("平")){
                tvHistoryResult.setTextColor(0xff6cbeee);
            }
            tvHistoryResult.setText(leagueCalendar.result);
        }
    }
}
