package com.cymevio.taida.ui.adapter.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

/**
 * Fills ScheduleAdapter's view fields from a schedule row (item_schedule).
 */
public class ScheduleAdapter$$ViewBinder<T extends com.cymevio.taida.ui.adapter.data.ScheduleAdapter> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;

        view = finder.findRequiredView(source, R.id.tvScheduleHomeName, "field 'tvScheduleHomeName'");
        target.tvScheduleHomeName = (TextView) finder.castView(view, R.id.tvScheduleHomeName, "field 'tvScheduleHomeName'");

        view = finder.findRequiredView(source, R.id.tvScheduleGuestName, "field 'tvScheduleGuestName'");
        target.tvScheduleGuestName = (TextView) finder.castView(view, R.id.tvScheduleGuestName, "field 'tvScheduleGuestName'");

        view = finder.findRequiredView(source, R.id.tvScheduleInfo, "field 'tvScheduleInfo'");
        target.tvScheduleInfo = (TextView) finder.castView(view, R.id.tvScheduleInfo, "field 'tvScheduleInfo'");

        view = finder.findRequiredView(source, R.id.tvScheduleRand, "field 'tvScheduleRand'");
        target.tvScheduleRand = (TextView) finder.castView(view, R.id.tvScheduleRand, "field 'tvScheduleRand'");

        view = finder.findRequiredView(source, R.id.tvScheduleTime, "field 'tvScheduleTime'");
        target.tvScheduleTime = (TextView) finder.castView(view, R.id.tvScheduleTime, "field 'tvScheduleTime'");

        view = finder.findRequiredView(source, R.id.tvScheduleState, "field 'tvScheduleState'");
        target.tvScheduleState = (TextView) finder.castView(view, R.id.tvScheduleState, "field 'tvScheduleState'");

        view = finder.findRequiredView(source, R.id.ivScheduleHomeIcon, "field 'ivScheduleHomeIcon'");
        target.ivScheduleHomeIcon = (ImageView) finder.castView(view, R.id.ivScheduleHomeIcon, "field 'ivScheduleHomeIcon'");

        view = finder.findRequiredView(source, R.id.ivScheduleGuestIcon, "field 'ivScheduleGuestIcon'");
        target.ivScheduleGuestIcon = (ImageView) finder.castView(view, R.id.ivScheduleGuestIcon, "field 'ivScheduleGuestIcon'");

        view = finder.findRequiredView(source, R.id.homeScore_data, "field 'homeScore'");
        target.homeScore = (TextView) finder.castView(view, R.id.homeScore_data, "field 'homeScore'");

        view = finder.findRequiredView(source, R.id.guestScore_data, "field 'guestScore'");
        target.guestScore = (TextView) finder.castView(view, R.id.guestScore_data, "field 'guestScore'");
    }

    @Override
    public void unbind(T target) {
        target.tvScheduleHomeName = null;
        target.tvScheduleGuestName = null;
        target.tvScheduleInfo = null;
        target.tvScheduleRand = null;
        target.tvScheduleTime = null;
        target.tvScheduleState = null;
        target.ivScheduleHomeIcon = null;
        target.ivScheduleGuestIcon = null;
        target.homeScore = null;
        target.guestScore = null;
    }
}
