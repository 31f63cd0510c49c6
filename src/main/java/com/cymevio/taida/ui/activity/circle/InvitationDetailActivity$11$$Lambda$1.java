/*
 * Action1 that delivers a BaseEntity from a stream to iconClickResult on an
 * InvitationDetailActivity$11 listener, together with a user id string fixed at creation.
 */
package com.cymevio.taida.ui.activity.circle;

import com.cymevio.taida.entity.BaseEntity;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class InvitationDetailActivity$11$$Lambda$1 implements Action1 {
    private final InvitationDetailActivity$11 arg$1;
    private final String arg$2;

    private InvitationDetailActivity$11$$Lambda$1(InvitationDetailActivity$11 listener, String str) {
        this.arg$1 = listener;
        // Stored once, so the result is compared with the id tapped when IconClick built this
        // action, even if further taps start further requests.
        this.arg$2 = str;
    }

    private static Action1 get$Lambda(InvitationDetailActivity$11 listener, String str) {
        return new InvitationDetailActivity$11$$Lambda$1(listener, str);
    }

    public static Action1 lambdaFactory$(InvitationDetailActivity$11 listener, String str) {
        return new InvitationDetailActivity$11$$Lambda$1(listener, str);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // Passes the captured string first and the cast item second, matching the parameter order
        // of iconClickResult.
        this.arg$1.iconClickResult(this.arg$2, (BaseEntity) obj);
    }
}
