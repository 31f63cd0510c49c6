/*
 * Wires the row views of a club standings item into the matching fields of a ClubRankAdapter, and
 * later clears them. ButterKnife.bind(target, view) finds this binder for the adapter and calls
 * bind with the row view as source, so each lookup searches only that row's hierarchy. unbind sets
 * the same eleven fields back to null. Every id looked up here must exist in the layout the
 * adapter inflates, and each view must have its field's type.
 */
package com.cymevio.taida.ui.adapter.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class ClubRankAdapter$$ViewBinder<T extends com.cymevio.taida.ui.adapter.data.ClubRankAdapter> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;

        // Each field takes the same two steps. findRequiredView fails with the quoted field
        // description if the id is missing from the row, and castView fails with it if the view
        // has another type, so a layout mismatch shows up at bind time rather than as a later null
        // field.
        view = finder.findRequiredView(source, R.id.tvStandingsRank, "field 'tvStandingsRank'");
        target.tvStandingsRank = (TextView) finder.castView(view, R.id.tvStandingsRank, "field 'tvStandingsRank'");

        view = finder.findRequiredView(source, R.id.tvStandingsClub, "field 'tvStandingsClub'");
        target.tvStandingsClub = (TextView) finder.castView(view, R.id.tvStandingsClub, "field 'tvStandingsClub'");

        view = finder.findRequiredView(source, R.id.ivClubLogo, "field 'ivClubLogo'");
        target.ivClubLogo = (ImageView) finder.castView(view, R.id.ivClubLogo, "field 'ivClubLogo'");

        view = finder.findRequiredView(source, R.id.tvStandingsMatch, "field 'tvStandingsMatch'");
        target.tvStandingsMatch = (TextView) finder.castView(view, R.id.tvStandingsMatch, "field 'tvStandingsMatch'");

        view = finder.findRequiredView(source, R.id.tvStandingsWin, "field 'tvStandingsWin'");
        target.tvStandingsWin = (TextView) finder.castView(view, R.id.tvStandingsWin, "field 'tvStandingsWin'");

        view = finder.findRequiredView(source, R.id.tvStandingsDraw, "field 'tvStandingsDraw'");
        target.tvStandingsDraw = (TextView) finder.castView(view, R.id.tvStandingsDraw, "field 'tvStandingsDraw'");

        view = finder.findRequiredView(source, R.id.tvStandingsLose, "field 'tvStandingsLose'");
        target.tvStandingsLose = (TextView) finder.castView(view, R.id.tvStandingsLose, "field 'tvStandingsLose'");

        view = finder.findRequiredView(source, R.id.tvStandingsTotal, "field 'tvStandingsTotal'");
        target.tvStandingsTotal = (TextView) finder.castView(view, R.id.tvStandingsTotal, "field 'tvStandingsTotal'");

        view = finder.findRequiredView(source, R.id.tvStandingsDifference, "field 'tvStandingsDifference'");
        target.tvStandingsDifference = (TextView) finder.castView(view, R.id.tvStandingsDifference, "field 'tvStandingsDifference'");

        view = finder.findRequiredView(source, R.id.tvStandingsPoint, "field 'tvStandingsPoint'");
        target.tvStandingsPoint = (TextView) finder.castView(view, R.id.tvStandingsPoint, "field 'tvStandingsPoint'");

        // llHead is the LinearLayout whose background the adapter switches between transparent and
        // the home-club tint.
        view = finder.findRequiredView(source, R.id.llHead, "field 'llHead'");
        target.llHead = (LinearLayout) finder.castView(view, R.id.llHead, "field 'llHead'");
    }

    @Override
    public void unbind(T target) {
        // Releases every view reference taken in bind, so the adapter no longer holds the last
        // row's views.
        target.tvStandingsRank = null;
        target.tvStandingsClub = null;
        target.ivClubLogo = null;
        target.tvStandingsMatch = null;
        target.tvStandingsWin = null;
        target.tvStandingsDraw = null;
        target.tvStandingsLose = null;
        target.tvStandingsTotal = null;
        target.tvStandingsDifference = null;
        target.tvStandingsPoint = null;
        target.llHead = null;
    }
}
