/*
 * Turns focus changes into calls on the activity. Each instance keeps one InvitationDetailActivity
 * and passes every onFocusChange, with the same view and has-focus flag, to that activity's
 * onWidgetFocusChange.
 */
package com.cymevio.taida.ui.activity.circle;

import android.view.View;

import java.lang.invoke.LambdaForm$Hidden;

final /* synthetic */ class InvitationDetailActivity$$Lambda$1 implements View.OnFocusChangeListener {
    /**
     * Set once at construction; it decides which activity instance receives the focus events.
     */
    private final InvitationDetailActivity arg$1;

    private InvitationDetailActivity$$Lambda$1(InvitationDetailActivity invitationDetailActivity) {
        this.arg$1 = invitationDetailActivity;
    }

    private static View.OnFocusChangeListener get$Lambda(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$1(invitationDetailActivity);
    }

    /**
     * Returns a fresh listener on every call, as get$Lambda also does, so two listeners made for
     * one activity are separate objects that still reach the same method.
     */
    public static View.OnFocusChangeListener lambdaFactory$(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$1(invitationDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onFocusChange(View view, boolean z) {
        this.arg$1.onWidgetFocusChange(view, z);
    }
}
