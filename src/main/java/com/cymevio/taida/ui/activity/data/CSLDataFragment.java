/*
 * Hosts the CSL data page, whose four tabs show the schedule, standings, scorers and assists. It
 * keeps the selected tab in step with the static ClubConfig.data_type, using the same position + 1
 * mapping as the AFC page. initWidget binds the views, builds the tabs and installs a listener
 * that refreshes the selected child and records the choice. onResume restores the tab from
 * data_type. onHiddenChanged uses the static ClubConfig.INDICATE_CHILDER flag: while the flag is
 * 0, showing the page again jumps to the standings tab. Tapping the year row posts YearChoose.
 */
package com.cymevio.taida.ui.activity.data;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.eventbus.DataYearChangeEvent;
import com.cymevio.taida.eventbus.YearChoose;
import com.cymevio.taida.ui.common.BaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 中超数据
 */
public class CSLDataFragment extends BaseFragment {

    /**
     * Plain factory that sets no arguments; equivalent to calling the constructor.
     */
    public static CSLDataFragment newInstance() {
        CSLDataFragment fragment = new CSLDataFragment();
        return fragment;
    }

    Activity mActicity;

    @Bind(R.id.tabbar)
    LibraryTabbar tabbar;

    /**
     * Indicator and child fragment pairs in display order, handed to LibraryTabbar.
     */
    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<>();

    /**
     * Tab index derived in onResume from data_type.
     */
    int currentTab;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_item, null);
    }

    @Bind(R.id.current_year)
    TextView current_year;

    @Bind(R.id.choose_year)
    TextView choose_year;

    @Bind(R.id.rl)
    RelativeLayout rl;

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        ButterKnife.bind(this, view);
        View view1 = getTabIndicator("赛程", R.layout.layout_data_head_left);
        View view2 = getTabIndicator("积分", R.layout.layout_data_head);
        View view3 = getTabIndicator("射手", R.layout.layout_data_head);
        View view4 = getTabIndicator("助攻", R.layout.layout_data_head_right);
        tabInfos.add(new LibraryTabbar.TabInfo(view1, new CSLScheduleFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(view2, new CSLStandingsFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(view3, new CSLShooterFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(view4, new CSLAssistanceFragment()));
        // Child fragments live in this fragment's child fragment manager.
        tabbar.addTabs(tabInfos, getChildFragmentManager());
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                // Here the child is resumed before data_type changes, so its onResume still sees
                // the previous tab's value. For example, moving from schedule to scorers resumes
                // the scorers fragment while data_type is still 1, and only then is 3 stored.
                if (fragment.isAdded()) {
                    fragment.onResume();
                }
                // Choosing any tab other than the schedule sets the flag to 1. Nothing in this
                // class sets it back to 0, which turns off the standings jump in onHiddenChanged.
                if (position != 0) {
                    ClubConfig.INDICATE_CHILDER = 1;

                }
                switch (position) {
                    case 0:
                        ClubConfig.data_type = 1;
                        break;
                    case 1:
                        ClubConfig.data_type = 2;
                        break;
                    case 2:
                        ClubConfig.data_type = 3;
                        break;
                    case 3:
                        ClubConfig.data_type = 4;
                        break;
                }
                return false;
            }
        });

        // Initial label is ClubConfig.year followed by 年.
        current_year.setText(ClubConfig.year + "年");
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new YearChoose());

            }
        });

    }


    /**
     * Rewrites the label from ClubConfig.year, without the 年 suffix.
     */
    public void onEvent(DataYearChangeEvent event) {
        current_year.setText("" + ClubConfig.year);

    }


    /**
     * Inflates the indicator layout and writes the label into its tvIndicatorData view, which each
     * layout passed must contain.
     */
    private View getTabIndicator(String label, int layoutRes) {
        View view = activity.getLayoutInflater().inflate(layoutRes, null);
        TextView textView = (TextView) view.findViewById(R.id.tvIndicatorData);
        textView.setText(label);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // data_type 1 to 4 selects tabs 0 to 3; any other value selects the schedule tab.
        switch (ClubConfig.data_type) {
            case 1:
                currentTab = 0;
                break;
            case 2:
                currentTab = 1;
                break;
            case 3:
                currentTab = 2;
                break;
            case 4:
                currentTab = 3;
                break;
            default:
                currentTab = 0;
        }
        tabbar.setCurrentItem(currentTab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // Acts only when the page becomes visible. The null check skips the jump when the views
        // are not bound, for example before initWidget or after unbinding.
        if (!hidden) {
            if (ClubConfig.INDICATE_CHILDER == 0 && tabbar != null) {
                // Index 1 is the standings tab in the order built by initWidget.
                tabbar.setCurrentItem(1);
            }
        }
    }

}
