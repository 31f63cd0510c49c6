/*
 * Forwards a stream's error to deletePraisedError on the captured activity, in the form of an
 * RxJava Action1.
 */
package com.cymevio.taida.ui.activity.circle;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class InvitationDetailActivity$$Lambda$7 implements Action1 {
    private final InvitationDetailActivity arg$1;

    private InvitationDetailActivity$$Lambda$7(InvitationDetailActivity invitationDetailActivity) {
        this.arg$1 = invitationDetailActivity;
    }

    private static Action1 get$Lambda(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$7(invitationDetailActivity);
    }

    public static Action1 lambdaFactory$(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$7(invitationDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // Casts to Throwable, which is what RxJava hands to an error action; the receiving
        // activity is the one given to lambdaFactory$.
        this.arg$1.deletePraisedError((Throwable) obj);
    }
}
