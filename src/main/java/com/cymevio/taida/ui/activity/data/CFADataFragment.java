/*
 * Hosts the CFA data page, which has three tabs (schedule, scorers, assists) and no standings tab.
 * It keeps the selected tab in step with the static ClubConfig.data_type. initWidget binds the
 * views, registers this fragment on the default EventBus, builds the tabs and installs a listener
 * that writes data_type when a tab is selected. onResume maps data_type back to a tab.
 * onDestroyView unregisters from the bus, so the year-change handler only runs between those two
 * calls. Tapping the year row posts YearChoose.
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
 * @description: 足协杯数据
 */
public class CFADataFragment extends BaseFragment {


    @Bind(R.id.tabbar)
    LibraryTabbar tabbar;

    /**
     * Indicator and child fragment pairs in display order; initWidget clears the list before
     * refilling it so tabs are not added twice.
     */
    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<>();

    /**
     * Tab index that onResume derives from ClubConfig.data_type.
     */
    int currentTab;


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
        // Registration makes onEvent receive DataYearChangeEvent; it is undone in onDestroyView.
        EventBus.getDefault().register(this);
        View view1 = getTabIndicator("赛程", R.layout.layout_data_head_left);
        View view2 = getTabIndicator("射手", R.layout.layout_data_head);
        View view4 = getTabIndicator("助攻", R.layout.layout_data_head_right);
        tabInfos.clear();
        tabInfos.add(new LibraryTabbar.TabInfo(view1, new CFAScheduleFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(view2, new CFAShooterFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(view4, new CFAAssistanceFragment()));
        tabbar.addTabs(tabInfos, getChildFragmentManager());
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                // Positions map to 1, 3 and 4, skipping 2. The scorers and assists tabs therefore
                // store the same data_type values as on the pages that do have a standings tab.
                switch (position) {
                    case 0:
                        ClubConfig.data_type = 1;
                        break;
                    case 1:
                        ClubConfig.data_type = 3;
                        break;
                    case 2:
                        ClubConfig.data_type = 4;
                        break;
                }
                // The child is refreshed only when attached, and after data_type is updated, so it
                // sees the new value.
                if (fragment.isAdded()) {
                    fragment.onResume();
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
     * Replaces the label with ClubConfig.history_year, without the 年 suffix.
     */
    public void onEvent(DataYearChangeEvent event) {
        current_year.setText("" + ClubConfig.history_year);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Because data_type is static and shared, a value of 2 can arrive here from another page's
        // standings tab. It has no case here, so it falls to the default and shows the schedule
        // tab, as does any other unmatched value.
        switch (ClubConfig.data_type) {
            case 1:
                currentTab = 0;
                break;
            case 3:
                currentTab = 1;
                break;
            case 4:
                currentTab = 2;
                break;
            default:
                currentTab = 0;
        }
        tabbar.setCurrentItem(currentTab);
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
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in initWidget, so the bus no longer delivers events to a
        // fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

}
