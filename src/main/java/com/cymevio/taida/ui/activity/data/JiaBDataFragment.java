/*
 * Shows four sub-tabs for one league (schedule, standings, scorers and assists) and remembers the
 * chosen tab in the static ClubConfig.data_type. Selecting position 0 to 3 stores data_type 1 to
 * 4. onResume maps that value back and selects the matching tab, so the choice survives the
 * fragment being shown again by its parent. Values outside 1 to 4 fall back to the first tab.
 */
package com.cymevio.taida.ui.activity.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvino.library.ui.widget.LibraryTabbar;
import com.cymevio.taida.R;
import com.cymevio.taida.config.ClubConfig;
import com.cymevio.taida.ui.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class JiaBDataFragment extends BaseFragment {

    @Bind(R.id.tabbar)
    LibraryTabbar tabbar;

    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<LibraryTabbar.TabInfo>();

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_item, null);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        ButterKnife.bind(this, root);
        // The first and last indicators use the left and right head layouts, and the two middle
        // ones use the plain head layout.
        View tabView1 = getTabIndicator("赛程", R.layout.layout_data_head_left);
        View tabView2 = getTabIndicator("积分", R.layout.layout_data_head);
        View tabView3 = getTabIndicator("射手", R.layout.layout_data_head);
        View tabView4 = getTabIndicator("助攻", R.layout.layout_data_head_right);
        // Cleared before adding, because DataFragment reuses one instance and a repeated
        // initWidget would otherwise append duplicate tabs.
        tabInfos.clear();
        tabInfos.add(new LibraryTabbar.TabInfo(tabView1,new JiaBScheduleFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabView2,new JiaBStadingFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabView3,new JiaBShooterFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabView4,new JiaBAssistanceFragment()));
        tabbar.addTabs(tabInfos, getChildFragmentManager());
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener()
        {
            @Override
            public boolean onPageSelected(int position,Fragment fragment) {

                switch (position){
                    case 0:
                        ClubConfig.data_type=1;
                        break;
                    case 1:
                        ClubConfig.data_type=2;
                        break;
                    case 2:
                        ClubConfig.data_type=3;
                        break;
                    case 3:
                        ClubConfig.data_type=4;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Inflates the given layout and sets the text of its tvIndicatorData view; each layout passed
     * in must contain that id.
     */
    private View getTabIndicator(String title,int layout) {
        View view = activity.getLayoutInflater().inflate(layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tvIndicatorData);
        tv.setText(title);
        return view;
    }
    int currentTab;
    @Override
    public void onResume() {
        super.onResume();

        // For example, data_type 3, stored when the scorers tab was picked, selects tab index 2
        // again.
        switch (ClubConfig.data_type){
            case 1:
                currentTab=0; break;
            case 2:
                currentTab=1; break;
            case 3:
                currentTab=2; break;
            case 4:
                currentTab=3; break;
            default:
                currentTab=0; break;
        }
        tabbar.setCurrentItem(currentTab);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
