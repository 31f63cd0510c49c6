/*
 * Binds CompetitionActivity's views with ButterKnife: bind looks up each of the thirteen annotated
 * views by resource id in the given source and assigns it to the matching package-private field of
 * the activity. unbind clears the same thirteen fields. bind must run before any of those fields
 * is read, and unbind afterwards drops the activity's references to the views.
 */
package com.cymevio.taida.ui.activity.competition;

import android.view.View;

import butterknife.ButterKnife;

import com.cymevio.taida.R;

public class CompetitionActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.competition
        .CompetitionActivity> implements ButterKnife.ViewBinder<T>
{
    /**
     * Each view goes through findRequiredView, which throws if the id is missing from source, and
     * then castView to the field's declared type. The quoted field name only labels the error
     * message. So a layout that lacks any one of these ids makes bind fail rather than leave a
     * field null.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source)
    {
        target.tabbar = finder.castView((View) finder.findRequiredView(source, R.id.tabbar, "field 'tabbar'"),
                R.id
                        .tabbar, "field 'tabbar'");
        target.tvHome = finder.castView((View) finder.findRequiredView(source, R.id.tvHome, "field 'tvHome'"), R
                .id
                .tvHome, "field 'tvHome'");
        target.tvGuest = finder.castView((View) finder.findRequiredView(source, R.id.tvGuest, "field 'tvGuest'"), R
                .id
                .tvGuest, "field 'tvGuest'");
        target.tvGameRound = finder.castView((View) finder.findRequiredView(source, R.id.tvGameRound, "field " +
                "'tvGameRound'"), R
                .id.tvGameRound, "field 'tvGameRound'");
        target.tvStadium = finder.castView((View) finder.findRequiredView(source, R.id.tvStadium, "field " +
                "'tvStadium'"), R
                .id.tvStadium, "field 'tvStadium'");
        target.tvStartTime = finder.castView((View) finder.findRequiredView(source, R.id.tvStartTime, "field " +
                "'tvStartTime'"), R
                .id.tvStartTime, "field 'tvStartTime'");
        target.ivHomeLogo = finder.castView((View) finder.findRequiredView(source, R.id.ivHomeLogo, "field" +
                " 'ivHomeLogo'"), R
                .id.ivHomeLogo, "field 'ivHomeLogo'");
        target.ivGuestLogo = finder.castView((View) finder.findRequiredView(source, R.id.ivGuestLogo, "field" +
                " 'ivGuestLogo'"), R
                .id.ivGuestLogo, "field 'ivGuestLogo'");
        target.tvVS = finder.castView((View) finder.findRequiredView(source, R.id.tvVS, "field 'tvVS'"), R.id
                .tvVS, "field 'tvVS'");
        // The field is a LinearLayout, so castView requires the element with this id to be a
        // LinearLayout or a subclass, otherwise binding throws.
        target.competition_idot_ll = finder.castView((View) finder.findRequiredView(source, R.id.competition_idot_ll,
                "field 'competition_idot_ll'"), R
                .id.competition_idot_ll, "field 'competition_idot_ll'");
        target.masterScore = finder.castView((View) finder.findRequiredView(source, R.id.masterScore, "field " +
                "'masterScore'"), R
                .id.masterScore, "field 'masterScore'");
        target.guestScore = finder.castView((View) finder.findRequiredView(source, R.id.guestScore, "field " +
                "'guestScore'"), R
                .id.guestScore, "field 'guestScore'");
        target.match_status = finder.castView((View) finder.findRequiredView(source, R.id.match_status,
                "field 'match_status'"), R
                .id.match_status, "field 'match_status'");
    }

    /**
     * Nulls one field for each assignment in bind, in the same set of thirteen, so the activity no
     * longer holds view references. source is not touched.
     */
    @Override
    public void unbind(T target)
    {
        target.tabbar = null;
        target.tvHome = null;
        target.tvGuest = null;
        target.tvGameRound = null;
        target.tvStadium = null;
        target.tvStartTime = null;
        target.ivHomeLogo = null;
        target.ivGuestLogo = null;
        target.tvVS = null;
        target.competition_idot_ll = null;
        target.masterScore = null;
        target.guestScore = null;
        target.match_status = null;
    }
}
