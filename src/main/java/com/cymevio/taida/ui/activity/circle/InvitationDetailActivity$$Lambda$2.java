/*
 * Adapts an RxJava Action1 so that each item a stream emits reaches onClickResult on the activity
 * captured when the action was built.
 */
package com.cymevio.taida.ui.activity.circle;

import com.cymevio.taida.entity.BaseEntity;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class InvitationDetailActivity$$Lambda$2 implements Action1 {
    private final InvitationDetailActivity arg$1;

    private InvitationDetailActivity$$Lambda$2(InvitationDetailActivity invitationDetailActivity) {
        this.arg$1 = invitationDetailActivity;
    }

    private static Action1 get$Lambda(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$2(invitationDetailActivity);
    }

    public static Action1 lambdaFactory$(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$2(invitationDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // The item arrives untyped and is cast to BaseEntity, so a stream emitting any other type
        // fails here with ClassCastException before the activity sees it.
        this.arg$1.onClickResult((BaseEntity) obj);
    }
}
