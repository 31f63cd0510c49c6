/*
 * Drives the home screen's RecyclerView from a list of BaseDatas, where each entry's type picks
 * one of six row kinds and its o field carries that row's data. onCreateViewHolder inflates the
 * layout for the type. onBindViewHolder casts the holder back and hands it data read from fixed
 * slots of the list, not from the bound position. The head row runs an auto-scrolling image
 * gallery on a java.util.Timer; its ticks post page changes to the UI thread and pause while the
 * user touches the gallery. The table and member rows host their own nested RecyclerView adapters,
 * and several rows switch MainActivity's static tab bar and menu selection when tapped.
 */
package com.cymevio.taida.ui.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.entity.data.LeagueTable;
import com.cymevio.taida.entity.data.PlayerResume;
import com.cymevio.taida.entity.home.BaseDatas;
import com.cymevio.taida.entity.home.HomeAllInfo;
import com.cymevio.taida.entity.home.HomeInfoMatch;
import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.entity.home.RollImage;
import com.cymevio.taida.entity.news.HomeInfoBg;
import com.cymevio.taida.ui.activity.club.MemberAdapter;
import com.cymevio.taida.ui.activity.club.PlayerInfoActivity;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;
import com.cymevio.taida.ui.activity.main.MainActivity;
import com.cymevio.taida.ui.adapter.data.ClubRankAdapter;
import com.cymevio.taida.util.PicassoManager;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页的数据Adapter
 */
public class HomeAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType.
     */
    public static final int VIEW_TYPE_Header = 1;
    public static final int VIEW_TYPE_Catger = 2;
    public static final int VIEW_TYPE_Match = 3;
    public static final int VIEW_TYPE_Rank = 4;
    public static final int VIEW_TYPE_Club = 5;
    public static final int VIEW_TYPE_Member = 6;

    /**
     * Row list set by setDate. Its size and each entry's type come straight from here, and binding
     * reads the fixed indices 0, 1, 2, 3 and 5 from it.
     */
    private List<BaseDatas> datas;

    public LayoutInflater mInflater;
    private Context context;
    /**
     * Used for Intents, for runOnUiThread from the timer thread and for casts to MainActivity in
     * click handlers, so it must be a MainActivity when those rows are tapped.
     */
    private Activity activity;

    /**
     * The inflater is created once from context and shared by the nested adapters for their own
     * rows.
     */
    public HomeAdapterNew(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the list reference; the RecyclerView sees the change after one of its notify
     * methods is called. It must also run before the adapter is queried, because getItemCount
     * reads datas.size() with no null check.
     */
    public void setDate(List<BaseDatas> datas){
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the six constants, so every BaseDatas.type in the
        // list must be one of them.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType){
            case VIEW_TYPE_Header:
                viewHolder = new HolderHead(mInflater.inflate(R.layout.layout_homehead_new,parent,false));
                break;
            case VIEW_TYPE_Catger:
                viewHolder = new HolderCapter(mInflater.inflate(R.layout.home_capter,parent,false));
                break;
            case VIEW_TYPE_Match:
                viewHolder = new HolderMatch(mInflater.inflate(R.layout.layout_home_match,parent,false));
                break;
            case VIEW_TYPE_Rank:
                viewHolder = new HolderScoreBoard(mInflater.inflate(R.layout.home_scoreboard,parent,false));
                break;
            case VIEW_TYPE_Club:
                viewHolder = new HolderClub(mInflater.inflate(R.layout.home_club,parent,false));
                break;
            case VIEW_TYPE_Member:
                viewHolder = new HolderMember(mInflater.inflate(R.layout.home_member,parent,false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's view type rather than the position. Every case then reads a
        // fixed slot: 0 for the head, 1 for the club, 2 for the match, 3 for the table and 5 for
        // members. Slot 4 is never read, so the list must keep this layout.
        switch (holder.getItemViewType()){
            case VIEW_TYPE_Header:
                HolderHead holderHead = (HolderHead)holder;
                // Both calls receive the same HomeAllInfo, and each checks it for null itself.
                holderHead.iniMarter((HomeAllInfo)datas.get(0).o);
                holderHead.initViewPager((HomeAllInfo)datas.get(0).o);
                break;
            case VIEW_TYPE_Catger:
                HolderCapter holderCapter = (HolderCapter)holder;
                holderCapter.initBg();
                break;
            case VIEW_TYPE_Match:
                HolderMatch holderMatch = (HolderMatch)holder;
                // Slot 2's o must be a HomeInfoMatch; any other type fails here with a
                // ClassCastException.
                holderMatch.initMatch((HomeInfoMatch) datas.get(2).o);
                break;
            case VIEW_TYPE_Rank:
                HolderScoreBoard holderScoreBoard = (HolderScoreBoard)holder;
                // The cast to List<LeagueTable> is unchecked, so a list holding another element
                // type only fails later, when ScoreBoardAdapter hands an element to initData.
                holderScoreBoard.initScreBoard((List<LeagueTable>) datas.get(3).o);
                break;
            case VIEW_TYPE_Club:
                HolderClub holderClub = (HolderClub)holder;
                holderClub.initClub((List<HomeInfoBg>) datas.get(1).o);
                break;
            case VIEW_TYPE_Member:
                HolderMember holderMember = (HolderMember)holder;
                // With a null or empty member list nothing is bound, so a recycled member row
                // keeps the adapter it was given last time.
                if((List<PlayerResume>)datas.get(5).o!=null && ((List<PlayerResume>)datas.get(5).o).size()>0){
                    holderMember.inintMember((List<PlayerResume>)datas.get(5).o);
                }
                break;
        }
    }


    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the entry's own type code, which onCreateViewHolder maps to a layout.
        return datas.get(position).type;
    }

    /**
     * Head row: a marquee line above an image gallery whose dots, title text and auto-scroll timer
     * all live in this holder. Scheduling depends on memberAdapter, which exists only after
     * setupGallery has run.
     */
    public class HolderHead extends RecyclerView.ViewHolder {
        @Bind(R.id.vpGallery)
        public ViewPager myVP;
        @Bind(R.id.flRollImg)
        public FrameLayout flRollImg;
        @Bind(R.id.llDot)
        public LinearLayout llDot;
        @Bind(R.id.tvRollInfo)
        public TextView rollInfo;
        @Bind(R.id.tvMarquee)
        public TextView marquee;

        /**
         * One dot ImageView per roll image, in the same order; rebuilt by setupGallery.
         */
        public List<ImageView> dots = new LinkedList<>();
        /**
         * Last pager index reported by onPageSelected or advanced by RefreshTask. It is written
         * both on the UI thread and on the timer thread.
         */
        public int currentPosition = 0;
        public int rollsCount;
        /**
         * Set to true on touch down or move and to false on touch up; while it is true each timer
         * tick does nothing.
         */
        public boolean mIsUserTouched = false;
        private Timer timer;
        private RefreshTask task;
        public MemberAdapter memberAdapter;

        public HolderHead(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Restarts scrolling when the row comes back on screen and cancels the timer when the
            // row leaves the window, so a head that is off screen does not keep paging.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Before setupGallery has run there is nothing to scroll, so attaching alone
                    // starts no timer.
                    if (memberAdapter != null) {
                        startTimer();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            });
            // Runs after ButterKnife.bind, so flRollImg is already set. It uses MainActivity's
            // static menuRight, which must exist before the first head row is created.
            MainActivity.menuRight.addIgnoredView(flRollImg);
        }

        /**
         * Shows the marquee text padded with trailing tabs, or hides the view when there is no
         * text.
         */
        public void iniMarter(HomeAllInfo item) {
            // item.homeInfo is dereferenced without a check, so it must be non-null whenever item
            // is.
            if (item != null && item.homeInfo.marquee != null && !TextUtils.isEmpty(item.homeInfo.marquee)) {
                marquee.setText(item.homeInfo.marquee);
                String s = item.homeInfo.marquee;
                // Counts characters after removing all spaces. For 60 such characters the loop
                // below runs for i = 0 to 10 and appends 11 tabs; for 69 it appends 2; for 70 or
                // more it appends none.
                int length = s.replaceAll(" ", "").length();
                marquee.setVisibility(View.VISIBLE);

                if (70 - length > 0) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i <= 70 - length; i++) {
                        sb.append("\t");
                    }
                    String newS = item.homeInfo.marquee + sb;
                    marquee.setText(newS);
                } else {
                    marquee.setText(item.homeInfo.marquee);
                }

            } else {
                marquee.setVisibility(View.GONE);
            }
        }


        public void initViewPager(HomeAllInfo item) {
            // Hides the whole gallery frame when there are no roll images; otherwise the gallery
            // is rebuilt on every bind.
            if (item == null || item.homeInfo.rollimage == null || item.homeInfo.rollimage.size() == 0) {
                flRollImg.setVisibility(View.GONE);
            } else {
                flRollImg.setVisibility(View.VISIBLE);
                setupGallery(item.homeInfo.rollimage);
            }
        }


        /**
         * Rebuilds the dots and the pager adapter from rolls, hooks the touch and page listeners,
         * then restarts the timer, which cancels any earlier one.
         */
        private void setupGallery(final List<RollImage> rolls) {
            rollsCount = rolls.size();
            // Emptying the strip and the list first keeps dots from piling up when the same holder
            // is bound again.
            llDot.removeAllViews();
            dots.clear();
            for (int i = 0; i < rolls.size(); i++) {
                // Dots start with no drawable; onPageSelected later gives each one dot_current_ic
                // or dot_ic.
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageView.setLayoutParams(lp);
                // setPadding takes pixels, so this spacing does not scale with screen density.
                imageView.setPadding(5, 5, 5, 5);
                dots.add(imageView);
                llDot.addView(imageView);
            }
            // A non-null memberAdapter is what both the attach listener and startTimer check
            // before anything is scheduled.
            memberAdapter = new MemberAdapter(context, rolls, myVP, 1);
            myVP.setAdapter(memberAdapter);
            // pause auto-scrolling while the user touches the gallery
            myVP.setOnTouchListener((v, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mIsUserTouched = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        mIsUserTouched = false;
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swipes still work while
                // the flag is set.
                return false;
            });
            myVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Pager positions are reduced modulo the roll count. With 3 rolls, position 4
                    // lights dot 1 and shows the title of roll 1.
                    for (int i = 0; i < dots.size(); i++) {
                        if (i == position % rolls.size()) {
                            dots.get(position % rolls.size()).setImageResource(
                                    R.drawable.dot_current_ic);
                        } else {
                            dots.get(i).setImageResource(R.drawable.dot_ic);
                        }
                    }
                    currentPosition = position;
                    rollInfo.setVisibility(View.VISIBLE);

                    if (rolls.get(position % rolls.size()).title != null) {
                        String s = rolls.get(position % rolls.size()).title;
                        // A title over 22 characters is cut to its first 22, prefixed with two
                        // spaces and followed by three dots; a shorter title is shown as it is.
                        if (s.length() > 22)
                            rollInfo.setText("  " + s.substring(0, 22) + "...");
                        else
                            rollInfo.setText(rolls.get(position % rolls.size()).title);
                    } else {
                        // A null title clears any title left over from the previous page.
                        rollInfo.setText("");
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Called last, so the first tick already finds memberAdapter set.
            startTimer();
        }

        /**
         * Runs on the Timer's own thread at every tick. It only works out the next position and
         * posts the pager change through activity.runOnUiThread, because the ViewPager must be
         * changed on the UI thread.
         */
        class RefreshTask extends TimerTask {
            @Override
            public void run() {
                if (!mIsUserTouched) {
                    currentPosition = currentPosition + 1 % memberAdapter.getCount();
                    activity.runOnUiThread(() -> {
                        // When the new position is the adapter's last page, it jumps to index
                        // rollsCount - 1 without animation; any other position is scrolled to with
                        // animation.
                        if (currentPosition == memberAdapter.getCount() - 1) {
                            myVP.setCurrentItem(rollsCount - 1, false);
                        } else {
                            myVP.setCurrentItem(currentPosition);
                        }
                    });
                }
            }
        }

        /**
         * Cancels any previous timer and task before creating new ones, so a repeated bind or
         * attach stops the old ones. When scheduled, the first tick comes after 1000 ms and then
         * every 3000 ms.
         */
        private void startTimer() {
            if (timer != null) {
                timer.cancel();
            }
            if (task != null) {
                task.cancel();
            }

            timer = new Timer();
            task = new RefreshTask();
            if (memberAdapter != null) {
                timer.schedule(task, 1000, 3000);
            }
        }


    }


    /**
     * Two-tile row whose views are found by id without ButterKnife. It holds no data, and binding
     * only installs click handlers.
     */
    public class HolderCapter extends RecyclerView.ViewHolder{
        public FrameLayout home_infomation;
        public FrameLayout home_activity;
        public ImageView img_homeInfomation;
        public ImageView img_homeActivity;

        public HolderCapter(View itemView) {
            super(itemView);
            home_infomation = (FrameLayout)itemView.findViewById(R.id.home_infomation);
            home_activity = (FrameLayout)itemView.findViewById(R.id.home_activity);
            img_homeInfomation =(ImageView) itemView.findViewById(R.id.home_infomation_img);
            img_homeActivity = (ImageView) itemView.findViewById(R.id.home_activity_img);
        }

        public void initBg() {
            // Tapping the first tile moves MainActivity's static tab bar to page 1, marks the
            // matching side-menu entry and sets the title; the second tile does the same with page
            // 7.
            home_infomation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.tabbar.setCurrentItem(1);
                    MainActivity.setViewSelect(MainActivity.slidingmenuNews);
                    ((MainActivity)activity).setCommonTitle("资讯");
                }
            });

            home_activity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.tabbar.setCurrentItem(7);
                    MainActivity.setViewSelect(MainActivity.slidingmenuAct);
                    ((MainActivity)activity).setCommonTitle("活动");
                }
            });

        }
    }

    /**
     * Match row with package-private fields, so the binder class in this package can fill them.
     * initMatch fills the set of views without the 2 suffix.
     */
    public class HolderMatch extends RecyclerView.ViewHolder {

        @Bind(R.id.llMatch)
        LinearLayout llMatch;
        @Bind(R.id.ivScheduleHomeIcon)
        ImageView ivScheduleHomeIcon;
        @Bind(R.id.tvScheduleHomeName)
        TextView tvScheduleHomeName;
        @Bind(R.id.ivScheduleGuestIcon)
        ImageView ivScheduleGuestIcon;
        @Bind(R.id.tvScheduleGuestName)
        TextView tvScheduleGuestName;
        @Bind(R.id.tvScheduleTime)
        TextView tvScheduleTime;
        @Bind(R.id.tvScheduleState)
        TextView tvScheduleState;
        @Bind(R.id.tvScheduleRand)
        TextView tvScheduleRand;
        @Bind(R.id.homeScore)
        TextView homeScore;
        @Bind(R.id.guestScore)
        TextView guestScore;
        @Bind(R.id.ivScheduleHomeIcon2)
        ImageView ivScheduleHomeIcon2;
        @Bind(R.id.tvScheduleHomeName2)
        TextView tvScheduleHomeName2;
        @Bind(R.id.ivScheduleGuestIcon2)
        ImageView ivScheduleGuestIcon2;
        @Bind(R.id.tvScheduleGuestName2)
        TextView tvScheduleGuestName2;
        @Bind(R.id.tvScheduleTime2)
        TextView tvScheduleTime2;
        @Bind(R.id.tvScheduleState2)
        TextView tvScheduleState2;
        @Bind(R.id.tvScheduleRand2)
        TextView tvScheduleRand2;
        @Bind(R.id.homeScore2)
        TextView homeScore2;
        @Bind(R.id.guestScore2)
        TextView guestScore2;
        @Bind(R.id.match1)
        RelativeLayout match1;
        @Bind(R.id.match2)
        RelativeLayout match2;

        public HolderMatch(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }


        public void initMatch(final HomeInfoMatch homeInfoMatch) {

            // Only tag.get(0) is shown. A null context or a null first entry leaves the views as
            // they were.
            if (homeInfoMatch != null && homeInfoMatch.tag != null && homeInfoMatch.tag.size() > 0) {
                if (context != null && homeInfoMatch.tag.get(0) != null)
                    setData(homeInfoMatch.tag.get(0),ivScheduleHomeIcon,ivScheduleGuestIcon,tvScheduleHomeName,tvScheduleGuestName,tvScheduleTime,tvScheduleRand,tvScheduleState,homeScore,guestScore);

            }

            // The listener is installed even when there is no data. The click re-checks the same
            // conditions, so tapping an empty row starts nothing.
            match1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context!=null&&homeInfoMatch!=null&&homeInfoMatch.tag!=null&&homeInfoMatch.tag.size()>0&&homeInfoMatch.tag.get(0)!=null){
                        Intent intent = new Intent(activity, CompetitionActivity.class);
                        // This putExtra overload only accepts the object because LeagueCalendar is
                        // Serializable or Parcelable.
                        intent.putExtra("LeagueCalendar", homeInfoMatch.tag.get(0));
                        context.startActivity(intent);
                    }
                }
            });

        }

        /**
         * Fills one match slot from a LeagueCalendar and writes the parsed kick-off instant back
         * into calendar.leagueTime, so the object passed in is changed.
         */
        public void setData(LeagueCalendar calendar, ImageView ivScheduleHomeIcon, ImageView ivScheduleGuestIcon, TextView tvScheduleHomeName, TextView tvScheduleGuestName, TextView tvScheduleTime, TextView tvScheduleRand, TextView tvScheduleState, TextView homeScore, TextView guestScore) {
            String kicktime = "";
            // kickAt must follow yyyy-MM-dd HH:mm:ss. On a ParseException, leagueTime keeps its
            // earlier value, and that value is what gets formatted below.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            kicktime = calendar.kickAt;
            try {
                calendar.leagueTime = df.parse(kicktime).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The display pattern gives year, month and day without zero padding plus 24-hour
            // time, so month 3 and day 5 appear as 3 and 5 rather than 03 and 05.
            String time = new SimpleDateFormat("yyyy年M月d日 HH:mm").format(Long.valueOf(calendar.leagueTime));
            tvScheduleHomeName.setText(calendar.homeClubName);
            tvScheduleGuestName.setText(calendar.guestClubName);
            tvScheduleRand.setText(calendar.roundName);
            homeScore.setText(calendar.homeScore + "");
            guestScore.setText(calendar.guestScore + "");
            tvScheduleTime.setText(time);

            String status = "";
            // matchStatus values 3, 2, 1 and 4 map to four labels, and any other value shows an
            // empty label. Only 2 and 1 set a text color, using opaque ARGB constants; 3 and 4
            // keep the view's current color.
            if(calendar.matchStatus==3){
                status ="未开始";
            }else if(calendar.matchStatus==2){
                tvScheduleState.setTextColor(0xFF29D76A);
                status = "进行中";
            }else if (calendar.matchStatus ==1) {
                tvScheduleState.setTextColor(0xFFFF5353);
                    status = "已结束";
            }else if (calendar.matchStatus ==4) {
                status = "延期";
            }
            tvScheduleState.setText(status);

            // Both logos go through PicassoManager, with default_news_bg passed for both drawable
            // arguments.
            PicassoManager.setImage(context, calendar.homeClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, ivScheduleHomeIcon);
            PicassoManager.setImage(context, calendar.guestClubLogo, R.drawable.default_news_bg, R.drawable.default_news_bg, ivScheduleGuestIcon);

        }
    }

    /**
     * League-table row: a nested vertical list of LeagueTable lines plus a text view whose tap
     * switches tabs.
     */
    public class HolderScoreBoard extends RecyclerView.ViewHolder {
        @Bind(R.id.scoreboard_rec)
        RecyclerView scoreboard_rec;
        @Bind(R.id.score_board_tv)
        TextView score_board_tv;
        ScoreBoardAdapter scoreBoardAdapter;
        LinearLayoutManager linearLayoutManager;
        ClubRankAdapter adapter;

        public HolderScoreBoard(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void initScreBoard(List<LeagueTable> scoreBoards) {

            // With data, a fresh layout manager and adapter replace the old ones on each bind.
            // With a null or empty list, the nested list keeps whatever it showed before.
            if (scoreBoards != null && scoreBoards.size() > 0) {
                linearLayoutManager = new LinearLayoutManager(context);
                scoreBoardAdapter = new ScoreBoardAdapter(scoreBoards);
                scoreboard_rec.setLayoutManager(linearLayoutManager);
                scoreboard_rec.setAdapter(scoreBoardAdapter);


            }

            score_board_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the tab bar to page 4 and marks the matching menu entry. It then
                    // resets ClubConfig's static INDICATE and INDICATE_CHILDER to 0 and sets
                    // data_type to 2; these are global fields that outlive this row.
                    MainActivity.tabbar.setCurrentItem(4);
                    MainActivity.setViewSelect(MainActivity.slidingmenuData);
                    ((MainActivity)activity).setCommonTitle("数据");
                    ClubConfig.INDICATE = 0;
                    ClubConfig.INDICATE_CHILDER = 0;
                    ClubConfig.data_type = 2;
                }
            });
        }


        /**
         * Nested adapter over the LeagueTable list. It reuses the outer mInflater and the
         * ScoreBoard holder below, and treats a null list as empty.
         */
        class ScoreBoardAdapter extends RecyclerView.Adapter<ScoreBoard> {

            List<LeagueTable> leagueTables;

            public ScoreBoardAdapter(List<LeagueTable> leagueTables) {
                this.leagueTables = leagueTables;
            }


            @Override
            public ScoreBoard onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ScoreBoard(mInflater.inflate(R.layout.scoreboard_adpter, parent, false));
            }

            @Override
            public void onBindViewHolder(ScoreBoard holder, int position) {
                holder.initData(leagueTables.get(position));
            }

            @Override
            public int getItemCount() {
                return leagueTables == null ? 0 : leagueTables.size();
            }


        }
    }

    /**
     * One table line. It is an inner class of the outer adapter so that initData can use the outer
     * context for Picasso.
     */
    public class ScoreBoard extends RecyclerView.ViewHolder {
        @Bind(R.id.tvStandingsRank)
        TextView tvStandingsRank;
        @Bind(R.id.tvStandingsClub)
        TextView tvStandingsClub;
        @Bind(R.id.tvStandingsMatch)
        TextView tvStandingsMatch;
        @Bind(R.id.tvStandingsWin)
        TextView tvStandingsWin;
        @Bind(R.id.tvStandingsDraw)
        TextView tvStandingsDraw;
        @Bind(R.id.tvStandingsLose)
        TextView tvStandingsLose;
        @Bind(R.id.tvStandingsTotal)
        TextView tvStandingsTotal;
        @Bind(R.id.tvStandingsDifference)
        TextView tvStandingsDifference;
        @Bind(R.id.tvStandingsPoint)
        TextView tvStandingsPoint;
        @Bind(R.id.llHead)
        LinearLayout llHead;
        @Bind(R.id.ivClubLogo)
        ImageView ivClubLogo;

        public ScoreBoard(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void initData(LeagueTable leagueTable) {
            if (leagueTable != null) {
                tvStandingsRank.setText(leagueTable.ranking + "");
                tvStandingsClub.setText(leagueTable.name);
                // Only a non-empty logo URL is loaded with Picasso, using default_news_bg as both
                // placeholder and error image; otherwise the default drawable is set directly.
                if (leagueTable.logo != null && !leagueTable.logo.equals(""))
                    Picasso.with(context).load(leagueTable.logo).error(R.drawable.default_news_bg).placeholder(R.drawable.default_news_bg).into(ivClubLogo);
                else
                    ivClubLogo.setImageResource(R.drawable.default_news_bg);
                tvStandingsMatch.setText(leagueTable.round + "");
                tvStandingsWin.setText(leagueTable.wins + "");
                tvStandingsDraw.setText(leagueTable.ties + "");
                tvStandingsLose.setText(leagueTable.loses + "");
                // Goals for and against share one view, so goals 12 and goalsA 7 show as 12/7.
                tvStandingsTotal.setText(leagueTable.goals + "/" + leagueTable.goalsA);
                tvStandingsDifference.setText(leagueTable.goalsD + "");
                tvStandingsPoint.setText(leagueTable.points + "");

            }

        }
    }

    /**
     * Club row; binding only turns the whole row into a link to another tab.
     */
    public class HolderClub extends RecyclerView.ViewHolder {
        @Bind(R.id.home_club_bg)
        ImageView home_club_bg;
        @Bind(R.id.home_club_fl)
        FrameLayout home_club_fl;
        @Bind(R.id.home_club_parent)
        LinearLayout home_club_parent;

        public HolderClub(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void initClub(List<HomeInfoBg> homeInfoBg) {
            home_club_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the tab bar to page 6, marks the matching side-menu entry and sets the
                    // title, the same three steps the other tile handlers use with their own page.
                    MainActivity.tabbar.setCurrentItem(6);
                    MainActivity.setViewSelect(MainActivity.slidingmenuClub);
                    ((MainActivity)activity).setCommonTitle("俱乐部");
                }
            });



        }
    }


    /**
     * Member row: a horizontal strip of player pictures, each of which opens a PlayerInfoActivity
     * for that player.
     */
    public class HolderMember extends RecyclerView.ViewHolder {
        @Bind(R.id.gallery_ll)
        LinearLayout gallery_ll;
        @Bind(R.id.home_member_recv)
        RecyclerView home_member_recv;
        LinearLayoutManager linearLayoutManager;

        public HolderMember(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void inintMember(List<PlayerResume> members) {
            // Registers gallery_ll with MainActivity's static menuRight on every bind, and builds
            // a new horizontal layout manager and adapter each time.
            MainActivity.menuRight.addIgnoredView(gallery_ll);
            linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            InnerHomeMemberAdapter adapter = new InnerHomeMemberAdapter(members);
            home_member_recv.setLayoutManager(linearLayoutManager);
            home_member_recv.setAdapter(adapter);
        }


        /**
         * Nested adapter over the PlayerResume list; a null list counts as empty.
         */
        class InnerHomeMemberAdapter extends RecyclerView.Adapter<MemberHolder> {
            List<PlayerResume> members;

            public InnerHomeMemberAdapter(List<PlayerResume> members) {
                this.members = members;
            }

            @Override
            public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new MemberHolder(mInflater.inflate(R.layout.membaer_index, parent, false));
            }

            @Override
            public void onBindViewHolder(MemberHolder holder, final int position) {
                if (members.get(position).clubLogo != null) {
                    // Picasso loads playerAvaterHalf resized to 200 by 200 pixels, with
                    // activity__bbg as both placeholder and error image.
                    Picasso.with(context).load(members.get(position).playerAvaterHalf).resize(200, 200).error(R.drawable.activity__bbg).placeholder(R.drawable.activity__bbg).into(holder.member_logo_img);
                }

                // The click uses the position captured at bind time and checks the list again
                // before putting that PlayerResume into the Intent under the key info.
                holder.member_logo_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity != null&&members!=null&&members.size()>0&&members.get(position)!=null) {
                            Intent intent = new Intent(activity, PlayerInfoActivity.class);
                            intent.putExtra("info", members.get(position));
                            activity.startActivity(intent);
                        }
                    }
                });

            }

            @Override
            public int getItemCount() {
                return members == null ? 0 : members.size();
            }
        }

        /**
         * Holder for one picture. Its views are looked up with findViewById, so a missing id
         * yields null instead of an error. The constructor needs a non-null activity because it
         * calls getWindowManager on it.
         */
        private class MemberHolder extends RecyclerView.ViewHolder {
            ImageView member_logo_img;
            LinearLayout home_member_ll;

            public MemberHolder(View itemView) {
                super(itemView);
                WindowManager wm = activity.getWindowManager();
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                float density = dm.density;
                member_logo_img = (ImageView) itemView.findViewById(R.id.member_logo_img);
                home_member_ll = (LinearLayout) itemView.findViewById(R.id.home_member_ll);
            }

        }


    }
}
