/*
 * Forwards a stream error, cast to Throwable, to iconClickError on the captured $11 listener,
 * which logs it and shows a short toast.
 */
package com.cymevio.taida.ui.activity.circle;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class InvitationDetailActivity$11$$Lambda$2 implements Action1 {
    /**
     * Keeps the listener, not the activity; the listener reaches the activity through its own
     * field.
     */
    private final InvitationDetailActivity$11 arg$1;

    private InvitationDetailActivity$11$$Lambda$2(InvitationDetailActivity$11 listener) {
        this.arg$1 = listener;
    }

    private static Action1 get$Lambda(InvitationDetailActivity$11 listener) {
        return new InvitationDetailActivity$11$$Lambda$2(listener);
    }

    public static Action1 lambdaFactory$(InvitationDetailActivity$11 listener) {
        return new InvitationDetailActivity$11$$Lambda$2(listener);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        this.arg$1.iconClickError((Throwable) obj);
    }
}
