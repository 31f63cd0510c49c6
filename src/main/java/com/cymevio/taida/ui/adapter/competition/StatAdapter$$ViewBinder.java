package com.cymevio.taida.ui.adapter.competition;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

/**
 * 注解生成类
 */
public class StatAdapter$$ViewBinder<T extends StatAdapter> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the layout lacks this id, so item_stat must contain all five
        // views.
        view = finder.findRequiredView(source, R.id.tvStatName, "field 'tvStatName'");
        target.tvStatName = (TextView) finder.castView(view, R.id.tvStatName, "field 'tvStatName'");

        view = finder.findRequiredView(source, R.id.tvStatHome, "field 'tvStatHome'");
        target.tvStatHome = (TextView) finder.castView(view, R.id.tvStatHome, "field 'tvStatHome'");

        view = finder.findRequiredView(source, R.id.tvStatGuest, "field 'tvStatGuest'");
        target.tvStatGuest = (TextView) finder.castView(view, R.id.tvStatGuest, "field 'tvStatGuest'");

        view = finder.findRequiredView(source, R.id.pbHomeStat, "field 'pbHomeStat'");
        target.pbHomeStat = (ProgressBar) finder.castView(view, R.id.pbHomeStat, "field 'pbHomeStat'");

        view = finder.findRequiredView(source, R.id.pbGuestStat, "field 'pbGuestStat'");
        target.pbGuestStat = (ProgressBar) finder.castView(view, R.id.pbGuestStat, "field 'pbGuestStat'");
    }

    @Override
    public void unbind(T target) {
        target.tvStatName = null;
        target.tvStatHome = null;
        target.tvStatGuest = null;
        target.pbHomeStat = null;
        target.pbGuestStat = null;
    }
}
