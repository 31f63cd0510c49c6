/*
 * Wires the six row views of a player standings item into the matching PlayerRankAdapter fields
 * when ButterKnife binds the adapter to a row, and nulls them on unbind. Every id must exist in
 * the row layout and match its field's view type.
 */
package com.cymevio.taida.ui.adapter.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class PlayerRankAdapter$$ViewBinder<T extends com.cymevio.taida.ui.adapter.data.PlayerRankAdapter> implements butterknife.ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;

        // findRequiredView and castView fail with the quoted field description when the id is
        // absent or the view has another type.
        view = finder.findRequiredView(source, R.id.tvStandingsRank, "field 'tvStandingsRank'");
        target.tvStandingsRank = (TextView) finder.castView(view, R.id.tvStandingsRank, "field 'tvStandingsRank'");

        view = finder.findRequiredView(source, R.id.tvStandingsPlayerName, "field 'tvStandingsPlayerName'");
        target.tvStandingsPlayerName = (TextView) finder.castView(view, R.id.tvStandingsPlayerName, "field 'tvStandingsPlayerName'");

        view = finder.findRequiredView(source, R.id.tvStandingsClub, "field 'tvStandingsClub'");
        target.tvStandingsClub = (TextView) finder.castView(view, R.id.tvStandingsClub, "field 'tvStandingsClub'");

        view = finder.findRequiredView(source, R.id.tvStandingsCount, "field 'tvStandingsCount'");
        target.tvStandingsCount = (TextView) finder.castView(view, R.id.tvStandingsCount, "field 'tvStandingsCount'");

        view = finder.findRequiredView(source, R.id.ivClubLogo, "field 'ivClubLogo'");
        target.ivClubLogo = (ImageView) finder.castView(view, R.id.ivClubLogo, "field 'ivClubLogo'");

        view = finder.findRequiredView(source, R.id.llHead, "field 'llHead'");
        target.llHead = (LinearLayout) finder.castView(view, R.id.llHead, "field 'llHead'");
    }

    @Override
    public void unbind(T target) {
        // Drops each view reference taken in bind, so the adapter keeps none of the last row's
        // views.
        target.tvStandingsRank = null;
        target.tvStandingsPlayerName = null;
        target.tvStandingsClub = null;
        target.tvStandingsCount = null;
        target.ivClubLogo = null;
        target.llHead = null;
    }
}
