package com.cymevio.taida.ui.adapter.mall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cymevio.taida.ui.common.BaseFragment;

import java.util.List;

/**
 * Pages of the goods details screen, one fragment per page in list order.
 */
public class DetailsFragmentAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public DetailsFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
