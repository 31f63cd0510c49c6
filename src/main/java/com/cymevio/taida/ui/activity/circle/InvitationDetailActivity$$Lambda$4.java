/*
 * Routes each BaseEntity emitted by an RxJava stream to gotoUserResult on the activity captured
 * when the action was built.
 */
package com.cymevio.taida.ui.activity.circle;

import com.cymevio.taida.entity.BaseEntity;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class InvitationDetailActivity$$Lambda$4 implements Action1 {
    private final InvitationDetailActivity arg$1;

    private InvitationDetailActivity$$Lambda$4(InvitationDetailActivity invitationDetailActivity) {
        this.arg$1 = invitationDetailActivity;
    }

    private static Action1 get$Lambda(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$4(invitationDetailActivity);
    }

    public static Action1 lambdaFactory$(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$4(invitationDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // Casts the untyped item to BaseEntity; a stream of another type throws ClassCastException
        // here instead of reaching the activity.
        this.arg$1.gotoUserResult((BaseEntity) obj);
    }
}
