/*
 * Forwards a stream error, cast to Throwable, to topicClickError on the captured $22 listener.
 */
package com.cymevio.taida.ui.activity.circle;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class InvitationDetailActivity$22$$Lambda$2 implements Action1 {
    /**
     * Holds the listener, not the activity; each lambdaFactory$ call makes a new wrapper around
     * it.
     */
    private final InvitationDetailActivity$22 arg$1;

    private InvitationDetailActivity$22$$Lambda$2(InvitationDetailActivity$22 listener) {
        this.arg$1 = listener;
    }

    private static Action1 get$Lambda(InvitationDetailActivity$22 listener) {
        return new InvitationDetailActivity$22$$Lambda$2(listener);
    }

    public static Action1 lambdaFactory$(InvitationDetailActivity$22 listener) {
        return new InvitationDetailActivity$22$$Lambda$2(listener);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1.topicClickError((Throwable) obj);
    }
}
