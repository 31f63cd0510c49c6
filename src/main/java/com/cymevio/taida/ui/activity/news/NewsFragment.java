/*
 * Hosts the four news category tabs, each backed by the shared instance that its fragment class
 * keeps, with categories 1 to 4 in tab order. initWidget builds a labelled indicator for each tab
 * and hands the list to the tab bar along with the child fragment manager. setRead routes a detail
 * screen's result to the tab whose category matches the type extra that NewsBaseFragment put in
 * the intent.
 */
package com.cymevio.taida.ui.activity.news;

import android.content.Context;
import android.content.Intent;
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
import com.cymevio.taida.ui.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment {
    @Bind(R.id.tabbar)
    LibraryTabbar tabbar;

    /**
     * Entries are added in the order notice, club, match, video, which is the order the position
     * switch below follows.
     */
    private List<LibraryTabbar.TabInfo> tabInfos = new ArrayList<LibraryTabbar.TabInfo>();

    public static NewsFragment newInstance() {
        NewsFragment newsFragment = new NewsFragment();
        return newsFragment;
    }

    @Override
    public View onLibraryCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        ButterKnife.bind(this, root);
        View t1 = getTabIndicator("公告");
        View t2 = getTabIndicator("球队");
        View t3 = getTabIndicator("比赛");
        View t4 = getTabIndicator("视频");
        tabInfos.add(new LibraryTabbar.TabInfo(t1, NewsNoticeFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(t2, NewsClubFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(t3, NewsMatchFragment.newInstance()));
        tabInfos.add(new LibraryTabbar.TabInfo(t4, NewsVideoFragment.newInstance()));
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        tabbar.addTabs(tabInfos, getChildFragmentManager());
        tabbar.setOnTabPageChangeListener(new LibraryTabbar.OnTabPageChangeListener() {
            @Override
            public boolean onPageSelected(int position, Fragment fragment) {
                // Each position maps to the same shared instance that initWidget registered for
                // that tab, since newInstance returns the existing one until it is destroyed.
                switch (position) {
                    case 0:
                        getChildFragmentManager().beginTransaction().replace(R.id.tabbar_frament, NewsNoticeFragment.newInstance());
                        break;
                    case 1:
                        getChildFragmentManager().beginTransaction().replace(R.id.tabbar_frament, NewsClubFragment.newInstance());
                        break;
                    case 2:
                        getChildFragmentManager().beginTransaction().replace(R.id.tabbar_frament, NewsMatchFragment.newInstance());
                        break;
                    case 3:
                        getChildFragmentManager().beginTransaction().replace(R.id.tabbar_frament, NewsVideoFragment.newInstance());
                        break;
                }
                return false;
            }
        });
    }


    /**
     * Inflates one tab indicator without a parent and sets its label to the given text.
     */
    private View getTabIndicator(String str) {
        View view = activity.getLayoutInflater().inflate(R.layout.tab_indicator_news, null);
        TextView tvIndicator = (TextView) view.findViewById(R.id.tvIndicatorNews);
        tvIndicator.setText(str);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getChildFragmentManager().beginTransaction().replace(R.id.tabbar_frament, NewsNoticeFragment.newInstance());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void initData() {
        super.initData();

    }

    public void setRead(int requestCode, int resultCode, Intent data) {
        // The type extra is the category id the list fragment stored with the request: 1 notice, 2
        // club, 3 match, 4 video. Any other value, including the default 0 when the extra is
        // missing, is ignored. newInstance returns the live shared fragment, or a new unbound one
        // if it was destroyed, in which case its adapter is null and its setRead does nothing.
        switch (data.getIntExtra("type", 0)) {
            case 1:
                NewsNoticeFragment.newInstance().setRead(requestCode, resultCode, data);
                break;
            case 2:
                NewsClubFragment.newInstance().setRead(requestCode, resultCode, data);
                break;
            case 3:
                NewsMatchFragment.newInstance().setRead(requestCode, resultCode, data);
                break;
            case 4:
                NewsVideoFragment.newInstance().setRead(requestCode, resultCode, data);
                break;
        }
    }
}
