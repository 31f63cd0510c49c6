/*
 * Pages through Fragment instances held by the adapter; resetData replaces and addData appends
 * them, both treating empty input as an empty list and calling notifyDataSetChanged so the pager
 * re-reads getCount.
 */
package com.galvino.library.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galvino.library.util.CheckUtil;

import java.util.ArrayList;
import java.util.List;

public class LibraryViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragmentList = new ArrayList<>();

    public LibraryViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void resetData(List<Fragment> list) {
        list = CheckUtil.isEmpty(list) ? new ArrayList<>() : list;
        fragmentList.clear();
        fragmentList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<Fragment> list) {
        list = CheckUtil.isEmpty(list) ? new ArrayList<>() : list;
        fragmentList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the stored instance itself, so each position shows the fragment supplied for it.
     */
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
