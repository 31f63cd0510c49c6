/*
 * Hosts the competition tabs of the data section and rebuilds them when the selected year changes.
 * initWidget builds three tabs with new child fragments. A DataYearChangeEvent clears the tab
 * list; for 1998 it installs a second list led by the shared JiaBDataFragment. For any other year
 * it rebuilds the three tabs, retitles them by year and posts a DataRefreshEvent. The static
 * ClubConfig fields INDICATE and data_type carry tab state between this fragment and its children.
 */
package com.cymevio.taida.ui.activity.data;

import android.content.SharedPreferences;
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
import com.cymevio.taida.eventbus.DataRefreshEvent;
import com.cymevio.taida.eventbus.DataYearChangeEvent;
import com.cymevio.taida.ui.common.BaseFragment;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据列表
 */
public class DataFragment extends BaseFragment {

    @Bind(R.id.tabbar)
    LibraryTabbar tabbar;
    /**
     * Indicator views are kept as fields so that setIndicatorName can retitle them after a year
     * change.
     */
    private View tabView1;
    private View tabView2;
    private View tabView3;
    private View tabView4;

    /**
     * tabInfos holds the regular three-tab set; tabInfos2 holds the 1998 set.
     */
    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<LibraryTabbar.TabInfo>();

    private List<LibraryTabbar.TabInfo> tabInfos2 = new ArrayList<LibraryTabbar.TabInfo>();
    /**
     * One instance, created in initWidget and reused as the first tab whenever the 1998 set is
     * built.
     */
    private JiaBDataFragment jiaBDataFragmentfragment;

    private SharedPreferences sharedPreferences;

    public static DataFragment newInstance() {
        return new DataFragment();
    }

    private void setUpName(){
        //按年份设置联赛和亚洲赛事栏目的标题
        if(ClubConfig.year>1998||ClubConfig.year<2004){
            setIndicatorName("甲A联赛", tabView1);
        }
        // Runs after the first check, so for years after 2003 this title replaces the one set just
        // before.
        if(ClubConfig.year>2003){
            setIndicatorName("中超联赛", tabView1);

        }
        // For 2003 the first tab keeps the title from the first check, while this tab takes the
        // else branch.
        if(ClubConfig.year<2003){
            setIndicatorName("亚俱杯", tabView2);

        }else {
            setIndicatorName("亚冠联赛", tabView2);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the view exists, so year events are received from
        // creation on; onDestroyView and hiding unregister it.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data, null);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        ButterKnife.bind(this, root);
        jiaBDataFragmentfragment = new JiaBDataFragment();
        tabView1 = getTabIndicator("中超联赛");
        tabView2 = getTabIndicator("亚冠联赛");
        tabView3 = getTabIndicator("足协杯");
        tabView4 = getTabIndicator("甲A联赛");

        tabInfos.add(new LibraryTabbar.TabInfo(tabView1,new CSLDataFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabView2,new AFCDataFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabView3,new CFADataFragment()));

        tabbar.addTabs(tabInfos, getChildFragmentManager());

        // On a tab switch the child's onResume is called by hand so it can refresh. Any tab other
        // than the first sets INDICATE to 1, which onHiddenChanged reads to decide whether to jump
        // back to the first tab.
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                if(fragment.isAdded())
                fragment.onResume();
                if (position != 0) {
                    ClubConfig.INDICATE=1;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets data_type to 1, so a later JiaBDataFragment opens on its first sub-tab.
        ClubConfig.data_type=1;
        EventBus.getDefault().unregister(this);

    }

    /**
     * Inflates a news-style tab indicator and sets its title; it needs the activity field from the
     * base class, so it is only called after attachment.
     */
    private View getTabIndicator(String title) {
        View view = activity.getLayoutInflater().inflate(R.layout.tab_indicator_news, null);
        TextView tv = (TextView) view.findViewById(R.id.tvIndicatorNews);
        tv.setText(title);
        return view;
    }

    private void setIndicatorName(String name,  View view) {
         TextView textView=(TextView) view.findViewById(R.id.tvIndicatorNews);
        textView.setText(name);

    }
    @Override
    public void onResume() {
        super.onResume();

    }

    public void onEvent(DataYearChangeEvent event) {
        Logger.e(""+ClubConfig.year);
        // Cleared first so that addTabs receives only the new set of tabs.
        tabInfos.clear();
        if(ClubConfig.year==1998){
            getTabbar1998();
            setIndicatorName("甲B联赛", tabView4);
            getChildFragmentManager().beginTransaction().remove(jiaBDataFragmentfragment);
            tabInfos2.clear();
        }else {
        getTabbar();
        setUpName();
        }
    }

    /**
     * Recreates all three indicator views, so setUpName, called right after, retitles the new
     * views and not the old ones.
     */
    public void getTabbar() {
        tabView1 = getTabIndicator("中超联赛");
        tabView2 = getTabIndicator("亚冠联赛");
        tabView3 = getTabIndicator("足协杯");

        tabInfos.add(new LibraryTabbar.TabInfo(tabView1, new CSLDataFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabView2, new AFCDataFragment()));
        tabInfos.add(new LibraryTabbar.TabInfo(tabView3, new CFADataFragment()));
        tabbar.addTabs(tabInfos, getChildFragmentManager());
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                if (position != 0) {
                    ClubConfig.INDICATE=1;
                }
                if(fragment.isAdded())
                fragment.onResume();
                return false;
            }
        });

        // Posted after the new tabs are in place, so subscribers reload data for the new year.
        EventBus.getDefault().post(new DataRefreshEvent());
    }

    /**
     * Builds the 1998 set from tabView4 with the shared JiaBDataFragment, plus tabView2 and
     * tabView3; tabView1 is recreated but not added. Its listener sets INDICATE for every tab
     * except index 1 and calls onStart rather than onResume on the selected child.
     */
    public void getTabbar1998() {
        tabInfos.clear();
        tabView1 = getTabIndicator("中超联赛");
        tabView2 = getTabIndicator("亚俱杯");
        tabView3 = getTabIndicator("足协杯");
        tabView4 = getTabIndicator("甲A联赛");

        tabInfos2.add(new LibraryTabbar.TabInfo(tabView4,jiaBDataFragmentfragment));
        tabInfos2.add(new LibraryTabbar.TabInfo(tabView2, new AFCDataFragment()));
        tabInfos2.add(new LibraryTabbar.TabInfo(tabView3, new CFADataFragment()));
        tabbar.addTabs(tabInfos2, getChildFragmentManager());
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                if (position != 1) {
                    ClubConfig.INDICATE=1;
                }
                if(fragment.isAdded())
                fragment.onStart();
                return false;
            }
        });
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
                if(ClubConfig.year!=1998){

                    setUpName();
                }
            }
        }else {
            EventBus.getDefault().unregister(this);
        }
        // While INDICATE is still 0, every hidden change, including hiding, resets the bar to the
        // first tab; the null check covers calls made before binding.
        if( ClubConfig.INDICATE==0&&tabbar!=null){
            tabbar.setCurrentItem(0);
        }

    }
}
