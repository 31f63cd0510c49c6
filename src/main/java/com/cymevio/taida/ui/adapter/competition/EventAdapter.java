/*
 * Shows a match's event timeline in a RecyclerView, one row per EventMatch.TagBean in list order.
 * getItemViewType sends entries with eventType 0 to a header row and eventType 6 to a footer row;
 * every other entry gets an event row. onCreateViewHolder inflates the layout for each type, and
 * onBindViewHolder fills only event rows: it shows the home or guest half by clubType, then
 * setupEvent picks which sub-container and icon to show for the eventType. The list is the
 * caller's own instance, and adapterClean empties it and drops the reference.
 */
package com.cymevio.taida.ui.adapter.competition;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.entity.data.EventMatch;

import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three view-type codes only need to differ from each other; getItemViewType returns them
     * and onCreateViewHolder switches on them.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_HEADER = 2;
    /**
     * Holds the same list object that was passed to the constructor, so the caller's later edits
     * show up here once the adapter is notified.
     */
    private List<EventMatch.TagBean> events;

    public EventAdapter(List<EventMatch.TagBean> events) {
        this.events = events;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // The default branch inflates a normal event row, so any view type outside the three codes
        // still yields an EventVH that onBindViewHolder can fill.
        switch (viewType) {
            case TYPE_ITEM:
                holder = new EventVH(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false));
                break;
            // Footer and header holders carry no view fields, and onBindViewHolder writes nothing
            // into them, so they show their layouts exactly as inflated.
            case TYPE_FOOTER:

                holder = new EventFootVH(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_event_over, parent, false));

                break;

            case TYPE_HEADER:
                holder = new EventHeadVH(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_event_start, parent, false));
                break;
            default:
                holder = new EventVH(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event, parent, false));
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int p) {

        // The instanceof check is what keeps header and footer rows untouched; only EventVH
        // holders are bound with event data.
        if (holder instanceof EventVH) {


            EventVH vh = (EventVH) holder;

            // Both time labels get the minute text, for example an eventPoint of 45 gives "45 ' ";
            // only the half that stays visible below is actually seen.
            vh.event_guest_time.setText(events.get(p).eventPoint + " ' ");
            vh.match_home_time.setText(events.get(p).eventPoint+" ' ");
            EventMatch.TagBean tagBean = events.get(p);
            // A clubType of 1 puts the event on the home half; any other value, including 0, puts
            // it on the guest half. Each branch sets both halves' visibility, because a recycled
            // row may still show the other half.
            if (tagBean.clubType == 1) {

                vh.rlEventHome.setVisibility(View.VISIBLE);
                vh.rlEventGuest.setVisibility(View.GONE);
                // setupEvent writes into the home and guest views alike, so the isHome flag it
                // receives has no effect on what it fills.
                setupEvent(tagBean.eventType, vh, true, tagBean);
            } else {

                vh.rlEventHome.setVisibility(View.GONE);
                vh.rlEventGuest.setVisibility(View.VISIBLE);
                setupEvent(tagBean.eventType, vh, false, tagBean);
            }

        }

    }

    /**
     * 根据事件类型填写球员名并切换各事件视图的显示
     */
    private void setupEvent(int eventType, EventVH vh, boolean isHome, EventMatch.TagBean tagBean) {

        // Names are written on every call, before the type switch, so a row always carries the
        // current entry's names. In the normal containers both sides show playerName. In the
        // substitution containers, tvName1 gets playerSecondaryName and tvName2 gets playerName.
        vh.tvName1.setText(tagBean.playerName);
        vh.tvName2.setText(tagBean.playerName);
        vh.tvName1_sub.setText(tagBean.playerSecondaryName);
        vh.tvName2_sub.setText(tagBean.playerName);
        vh.tvName1_sub2.setText(tagBean.playerSecondaryName);
        vh.tvName2_sub2.setText(tagBean.playerName);


        // Rows are recycled, so each case resets the visibility of the normal, subs and goal
        // containers it depends on. An eventType with no case here changes nothing after the
        // names, and the row keeps the visibility and icon it had for its previous entry.
        switch (eventType) {
            case 0:
                break;
            //进球
            case 1:
                // The "" + prefix turns a null playerName into the text "null" instead of passing
                // null to setText.
                vh.goalsPlayName_tv_h.setText("" + tagBean.playerName);
                vh.goalsPlayName_tv_g.setText("" + tagBean.playerName);
                vh.event_home_normal.setVisibility(View.GONE);
                vh.event_guest_normal.setVisibility(View.GONE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.VISIBLE);
                vh.event_guest_goal.setVisibility(View.VISIBLE);
                // Goal rows show the scorer line (ll_h/ll_g) and hide the assist line
                // (zhu_ll_h/zhu_ll_g) inside the goal container.
                vh.ll_h.setVisibility(View.VISIBLE);
                vh.ll_g.setVisibility(View.VISIBLE);
                vh.zhu_ll_h.setVisibility(View.GONE);
                vh.zhu_ll_g.setVisibility(View.GONE);
                vh.goalsPlayName_tv_h.setVisibility(View.VISIBLE);
                vh.goalsPlayName_tv_g.setVisibility(View.VISIBLE);


                vh.tvEventTime.setImageResource(R.drawable.event_goal_ic_new);

                break;
            //助攻
            case 2:
                vh.zhuPalyName_tv_h.setText("" + tagBean.playerName);
                vh.zhuPlayName_tv_g.setText("" + tagBean.playerName);
                vh.event_home_normal.setVisibility(View.GONE);
                vh.event_guest_normal.setVisibility(View.GONE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.VISIBLE);
                vh.event_guest_goal.setVisibility(View.VISIBLE);
                vh.zhuPalyName_tv_h.setVisibility(View.VISIBLE);
                vh.zhuPlayName_tv_g.setVisibility(View.VISIBLE);

                vh.ll_g.setVisibility(View.GONE);
                vh.ll_h.setVisibility(View.GONE);
                vh.zhu_ll_h.setVisibility(View.VISIBLE);
                vh.zhu_ll_g.setVisibility(View.VISIBLE);

                vh.tvEventTime.setImageResource(R.drawable.event_attack_ic_new);

                break;
            // Cases 3, 4, 7, 10, 11, 12 and 13 all use the same layout, showing only the normal
            // containers; they differ only in the icon set on tvEventTime.
            case 3:
                vh.event_home_normal.setVisibility(View.VISIBLE);
                vh.event_guest_normal.setVisibility(View.VISIBLE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.GONE);
                vh.event_guest_goal.setVisibility(View.GONE);

                vh.tvEventTime.setImageResource(R.drawable.event_hot_ic);
                break;
            //黄牌
            case 4:
                vh.event_home_normal.setVisibility(View.VISIBLE);
                vh.event_guest_normal.setVisibility(View.VISIBLE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.GONE);
                vh.event_guest_goal.setVisibility(View.GONE);

                vh.tvEventTime.setImageResource(R.drawable.event_yellow_ic_new);
                break;
            //换人
            case 5:
                // Substitution rows show only the subs containers, where tvName1 and tvName2 hold
                // the two names set at the top of this method.
                vh.event_home_normal.setVisibility(View.GONE);
                vh.event_guest_normal.setVisibility(View.GONE);
                vh.event_home_subs.setVisibility(View.VISIBLE);
                vh.event_guest_subs.setVisibility(View.VISIBLE);
                vh.event_home_goal.setVisibility(View.GONE);
                vh.event_guest_goal.setVisibility(View.GONE);

                vh.tvEventTime.setImageResource(R.drawable.event_change_people);
                break;
            case 6:
                break;
            case 7:
                vh.event_home_normal.setVisibility(View.VISIBLE);
                vh.event_guest_normal.setVisibility(View.VISIBLE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.GONE);
                vh.event_guest_goal.setVisibility(View.GONE);

                vh.tvEventTime.setImageResource(R.drawable.event_yellow_dic_new);
                break;
            case 8:
                vh.event_home_normal.setVisibility(View.VISIBLE);
                vh.event_guest_normal.setVisibility(View.VISIBLE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.GONE);
                vh.event_guest_goal.setVisibility(View.GONE);

                // Case 8 is a normal row with no icon; clearing the drawable removes any icon left
                // in this ImageView from a recycled row.
                vh.tvEventTime.setImageDrawable(null);
                break;

            // Case 9 shows the goal container with both lines visible: the scorer line gets
            // playerName and the assist line gets playerSecondaryName. It uses the same icon as
            // case 1.
            case 9:
                vh.event_home_normal.setVisibility(View.GONE);
                vh.event_guest_normal.setVisibility(View.GONE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.VISIBLE);
                vh.event_guest_goal.setVisibility(View.VISIBLE);

                vh.goalsPlayName_tv_h.setText("" + tagBean.playerName);
                vh.goalsPlayName_tv_g.setText("" + tagBean.playerName);
                vh.zhuPalyName_tv_h.setText("" + tagBean.playerSecondaryName);
                vh.zhuPlayName_tv_g.setText("" + tagBean.playerSecondaryName);


                vh.ll_g.setVisibility(View.VISIBLE);
                vh.ll_h.setVisibility(View.VISIBLE);
                vh.zhu_ll_h.setVisibility(View.VISIBLE);
                vh.zhu_ll_g.setVisibility(View.VISIBLE);

                vh.tvEventTime.setImageResource(R.drawable.event_goal_ic_new);
                break;
            case 10:
                vh.event_home_normal.setVisibility(View.VISIBLE);
                vh.event_guest_normal.setVisibility(View.VISIBLE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.GONE);
                vh.event_guest_goal.setVisibility(View.GONE);

                vh.tvEventTime.setImageResource(R.drawable.event_d_yellow_ic);
                break;
            //点球进球
            case 11:
                vh.event_home_normal.setVisibility(View.VISIBLE);
                vh.event_guest_normal.setVisibility(View.VISIBLE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.GONE);
                vh.event_guest_goal.setVisibility(View.GONE);

                vh.tvEventTime.setImageResource(R.drawable.event_point_goal_ic_new);
                break;

            //乌龙球
            case 12:
                vh.event_home_normal.setVisibility(View.VISIBLE);
                vh.event_guest_normal.setVisibility(View.VISIBLE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.GONE);
                vh.event_guest_goal.setVisibility(View.GONE);

                vh.tvEventTime.setImageResource(R.drawable.event_owngoal_ic_new);
                break;
            //点球没进
            case 13:
                vh.event_home_normal.setVisibility(View.VISIBLE);
                vh.event_guest_normal.setVisibility(View.VISIBLE);
                vh.event_home_subs.setVisibility(View.GONE);
                vh.event_guest_subs.setVisibility(View.GONE);
                vh.event_home_goal.setVisibility(View.GONE);
                vh.event_guest_goal.setVisibility(View.GONE);

                vh.tvEventTime.setImageResource(R.drawable.event_point_miss_ic_new);
                break;


        }
    }

    /**
     * Every list entry is one row, header and footer entries included, so the count is simply the
     * list size.
     */
    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * For example, entries with eventTypes 0, 1, 5, 6 give the types header, item, item, footer,
     * in that order.
     */
    @Override
    public int getItemViewType(int position) {

        if (events.get(position).eventType == 0) {
            return TYPE_HEADER;
        }
        if (events.get(position).eventType == 6) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public static class EventVH extends RecyclerView.ViewHolder {

        @Bind(R.id.rlEventHome)
        RelativeLayout rlEventHome;
        @Bind(R.id.rlEventGuest)
        RelativeLayout rlEventGuest;
        @Bind(R.id.event_guest_goal)
        View event_guest_goal;
        @Bind(R.id.event_guest_normal)
        View event_guest_normal;
        @Bind(R.id.event_guest_subs)
        View event_guest_subs;
        @Bind(R.id.event_home_goal)
        LinearLayout event_home_goal;
        @Bind(R.id.event_home_normal)
        View event_home_normal;
        @Bind(R.id.event_home_subs)
        View event_home_subs;
        @Bind(R.id.tvEventTime)
        ImageView tvEventTime;
        @Bind(R.id.match_home_time)
        TextView match_home_time;
        @Bind(R.id.event_guest_time)
        TextView event_guest_time;
        TextView tvName1_goal;
        TextView tvName2_goal;
        /**
         * These are filled in the constructor by findViewById scoped to one container, so each
         * field points at that container's copy of a shared id.
         */
        ImageView ivHome;
        ImageView ivGuest;
        TextView tvName1;
        TextView tvName2;
        TextView tvName1_sub;
        TextView tvName2_sub;
        TextView tvName1_sub2;
        TextView tvName2_sub2;
        TextView tvName1_goal2;
        TextView tvName2_goal2;


        /**
         * These are looked up on the whole row view, so each of these ids must occur only once in
         * item_event.
         */
        LinearLayout ll_h;
        LinearLayout zhu_ll_h;
        TextView goalsPlayName_tv_h;
        TextView zhuPalyName_tv_h;

        LinearLayout ll_g;
        LinearLayout zhu_ll_g;
        TextView goalsPlayName_tv_g;
        TextView zhuPlayName_tv_g;

        /**
         * ButterKnife.bind has to run first, because the scoped lookups below call findViewById on
         * containers that bind has just assigned; in the other order those container fields are
         * still null.
         */
        public EventVH(View itemView) {
            super(itemView);


            ButterKnife.bind(this, itemView);

            // The home and guest normal containers both hold an ivEvent view, so each lookup
            // starts from its own container.
            ivHome = (ImageView) event_home_normal.findViewById(R.id.ivEvent);
            ivGuest = (ImageView) event_guest_normal.findViewById(R.id.ivEvent);

            tvName1 = (TextView) event_home_normal.findViewById(R.id.tvName1);
            tvName2 = (TextView) event_guest_normal.findViewById(R.id.tvName1);

            // The substitution containers each hold two name views, tvName1 and tvName2; the home
            // and guest ones are stored under separate fields.
            tvName1_sub = (TextView) event_home_subs.findViewById(R.id.tvName1);
            tvName2_sub = (TextView) event_home_subs.findViewById(R.id.tvName2);

            tvName1_sub2 = (TextView) event_guest_subs.findViewById(R.id.tvName1);
            tvName2_sub2 = (TextView) event_guest_subs.findViewById(R.id.tvName2);

            // In the guest goal container, the same two ids are looked up and stored under the
            // goal2 fields.
            tvName1_goal2 = (TextView) event_guest_goal.findViewById(R.id.tvName1);
            tvName2_goal2 = (TextView) event_guest_goal.findViewById(R.id.tvName2);


            ll_h = (LinearLayout) itemView.findViewById(R.id.ll_h);
            zhu_ll_h = (LinearLayout) itemView.findViewById(R.id.zhu_ll_h);
            goalsPlayName_tv_h = (TextView) itemView.findViewById(R.id.goalsPlayName_tv_h);
            zhuPalyName_tv_h = (TextView) itemView.findViewById(R.id.zhuPalyName_tv_h);

            ll_g = (LinearLayout) itemView.findViewById(R.id.ll_g);
            zhu_ll_g = (LinearLayout) itemView.findViewById(R.id.zhu_ll_g);
            goalsPlayName_tv_g = (TextView) itemView.findViewById(R.id.goalsPlayName_tv_g);
            zhuPlayName_tv_g = (TextView) itemView.findViewById(R.id.zhuPlayName_tv_g);
        }
    }

    /**
     * Declared as an inner (non-static) class, so each footer holder keeps a reference to its
     * adapter.
     */
    public class EventFootVH extends RecyclerView.ViewHolder {
        public EventFootVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Also an inner class, like the footer holder; it has no fields and is used only for entries
     * with eventType 0.
     */
    public class EventHeadVH extends RecyclerView.ViewHolder {

        public EventHeadVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Clears the list object that was passed to the constructor, so the caller's list ends up
     * empty too, and then drops the reference. The null check makes a second call do nothing.
     */
    public void adapterClean() {
        if (events != null) {
            events.clear();
            events = null;
        }

    }
}
