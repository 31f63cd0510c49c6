/*
 * Hosts the AFC data page, whose four tabs show the schedule, standings, scorers and assists, and
 * keeps the selected tab in step with the static ClubConfig.data_type. initWidget binds the views,
 * builds one indicator and one child fragment per tab, and installs a page listener that writes
 * data_type from the tab position. onResume reads data_type back and reselects the matching tab.
 * Tapping the year row posts a YearChoose event, and onEvent rewrites the year label from
 * ClubConfig.history_year.
 */
package com.cymevio.taida.ui.activity.data;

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
 * @description: 亚冠数据
 */
public class AFCDataFragment extends BaseFragment {


    @Bind(R.id.tabbar)
    LibraryTabbar tabbar;

    /**
     * Pairs each indicator view with its child fragment, in display order; LibraryTabbar receives
     * the list as given.
     */
    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<>();

    /**
     * Tab index that onResume derives from ClubConfig.data_type.
     */
    int currentTab;

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_* attributes are not
        // applied here.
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
        // Must run before any use of tabbar, current_year or rl below, since those fields stay
        // null until bound.
        ButterKnife.bind(this, view);
        View view1 = getTabIndicator("赛程", R.layout.layout_data_head_left);
        View view2 = getTabIndicator("积分", R.layout.layout_data_head);
        View view3 = getTabIndicator("射手", R.layout.layout_data_head);
        View view4 = getTabIndicator("助攻", R.layout.layout_data_head_right);
        // Emptying the list first means a second initWidget call rebuilds four tabs instead of
        // appending a duplicate set.
        tabInfos.clear();
        tabInfos.add(new LibraryTabbar.TabInfo(view1, new AFCScheduleFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(view2, new AFCStandingsFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(view3, new AFCShooterFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(view4, new AFCAssistanceFragment()));
        // Passing the child fragment manager nests the tab fragments inside this fragment rather
        // than in the activity.
        tabbar.addTabs(tabInfos, getChildFragmentManager());
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                // Here data_type is always position + 1; for example, selecting the scorers tab
                // (position 2) stores 3, and onResume maps that back to tab 2.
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
                // The newly selected child is refreshed by calling its onResume directly, which is
                // skipped when it is not yet attached. Because data_type is written first, the
                // child already sees the new value.
                if (fragment.isAdded()) {
                    fragment.onResume();
                }

                return false;
            }
        });
        // The label is the configured year followed by 年 ("year").
        current_year.setText(ClubConfig.year + "年");
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment only posts the request. A subscriber elsewhere shows the year
                // choice and reacts to it.
                EventBus.getDefault().post(new YearChoose());

            }
        });
    }

    /**
     * Inflates layoutRes and writes the label into its tvIndicatorData view. Every layout passed
     * here must contain that id, or setText fails on a null view. The inflater comes from the
     * inherited activity field.
     */
    private View getTabIndicator(String label, int layoutRes) {
        View view = activity.getLayoutInflater().inflate(layoutRes, null);
        TextView textView = (TextView) view.findViewById(R.id.tvIndicatorData);
        textView.setText(label);
        return view;
    }


    /**
     * Shows ClubConfig.history_year with no 年 suffix, unlike the initial label.
     */
    public void onEvent(DataYearChangeEvent event) {
        current_year.setText("" + ClubConfig.history_year);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Inverse of the listener's mapping. Any data_type outside 1 to 4 falls back to the
        // schedule tab.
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
}
