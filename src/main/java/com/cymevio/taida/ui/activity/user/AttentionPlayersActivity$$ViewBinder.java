/*
 * Connects AttentionPlayersActivity's button field to its layout view, routes the button's clicks
 * to PlaysClick, and clears the field on unbind.
 */
package com.cymevio.taida.ui.activity.user;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.cymevio.taida.R;

public class AttentionPlayersActivity$$ViewBinder<T extends com.cymevio.taida.ui.activity.user.AttentionPlayersActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.activity_attention_players_num, "field 'activity_attention_players_num' and method 'PlaysClick'");
        target.activity_attention_players_num = finder.castView(view, R.id.activity_attention_players_num, "field 'activity_attention_players_num'");
        // The debouncing listener drops a second click that arrives before the first is handled,
        // then calls PlaysClick. It stays in place only until another setOnClickListener call on
        // the same button replaces it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.PlaysClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.activity_attention_players_num = null;
    }
}
