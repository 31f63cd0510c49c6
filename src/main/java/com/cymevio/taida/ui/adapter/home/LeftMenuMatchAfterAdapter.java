/*
 * Lists match events inside a single RecyclerView row that is split into a home column and a guest
 * column. addData replaces the event list and asks for a redraw. onBindViewHolder first empties
 * both columns, then inflates one small view per event and appends it to the column chosen by the
 * event's clubType. MyHolder only holds the two column layouts.
 */
package com.cymevio.taida.ui.adapter.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.EventMatch;

import java.util.List;

/**
 * 进行中的比赛和 已经产生比分的比赛
 */

public class LeftMenuMatchAfterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    LayoutInflater inflater;
    /**
     * Set in onCreateViewHolder; the cast there requires the adapter to be attached to a
     * RecyclerView.
     */
    RecyclerView parent;
    private Context context;
    private List<EventMatch.TagBean> matchAfterList;

    public LeftMenuMatchAfterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void addData(List<EventMatch.TagBean> matchAfterList) {
        // clear() empties the list object passed on the previous call, not a copy, so passing that
        // same object again leaves it empty before it is shown.
        if (this.matchAfterList != null) {
            this.matchAfterList.clear();
        }
        this.matchAfterList = matchAfterList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = (RecyclerView) parent;
        return new MyHolder(inflater.inflate(R.layout.leftmenu_matchafter_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MyHolder myHolder = (MyHolder) holder;
        // Emptying both columns first keeps a rebind from adding the events a second time next to
        // the old views.
        myHolder.homeIl.removeAllViews();
        myHolder.guestIl.removeAllViews();

        if ((matchAfterList != null) && (matchAfterList.size() > 0)) {
            for (int i = 0; i < matchAfterList.size(); i++) {
                LayoutInflater layoutInflater;
                View vw;
                // clubType 1 goes to the home column and 2 to the guest column; any other value
                // adds no view.
                switch (matchAfterList.get(i).clubType) {
                    case 1:
                        layoutInflater = LayoutInflater.from(context);
                        // Inflated against the column without attaching, so it gets LinearLayout
                        // child params before addView places it.
                        vw = layoutInflater.inflate(R.layout.leftmenu_match_going, myHolder.homeIl, false);
                        TextView palyName = (TextView) vw.findViewById(R.id.palyName);
                        TextView time = (TextView) vw.findViewById(R.id.time);
                        ImageView gold = (ImageView) vw.findViewById(R.id.gold);
                        // Prefixing an empty string turns a null player name into the text "null".
                        palyName.setText("" + matchAfterList.get(i).getPlayerName());
                        // Shows the minute followed by a prime mark, so 67 gives "67 ' ".
                        time.setText(matchAfterList.get(i).eventPoint + " ' ");
                        gold.setVisibility(View.VISIBLE);
                        // Event type 12 swaps in the own-goal icon; other types keep the icon set
                        // in the layout.
                        if (matchAfterList.get(i).eventType == 12) {
                            gold.setImageResource(R.drawable.event_owngoal_ic_new);//乌龙球
                        }
                        myHolder.homeIl.addView(vw);
                        break;
                    case 2:
                        layoutInflater = LayoutInflater.from(context);
                        // Same steps as the home case, using the guest layout variant and the
                        // guest column.
                        vw = layoutInflater.inflate(R.layout.leftmenu_match_going2, myHolder.guestIl, false);
                        TextView palyName2 = (TextView) vw.findViewById(R.id.palyName);
                        TextView time2 = (TextView) vw.findViewById(R.id.time);
                        ImageView gold2 = (ImageView) vw.findViewById(R.id.gold);
                        palyName2.setText("" + matchAfterList.get(i).getPlayerName());
                        time2.setText(matchAfterList.get(i).eventPoint + " ' ");
                        gold2.setVisibility(View.VISIBLE);
                        if (matchAfterList.get(i).eventType == 12) {
                            gold2.setImageResource(R.drawable.event_owngoal_ic_new);//乌龙球
                        }
                        myHolder.guestIl.addView(vw);
                        break;
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the list size, because every event is placed inside that single
        // item.
        return 1;
    }


    class MyHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ll_home)
        LinearLayout homeIl;
        @Bind(R.id.ll_guest)
        LinearLayout guestIl;

        public MyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public View getView() {
            return itemView;
        }
    }
}
