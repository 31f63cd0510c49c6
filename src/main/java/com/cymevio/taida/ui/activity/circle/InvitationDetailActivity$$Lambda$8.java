/*
 * Passes each item a stream emits to getPraisedResult on the activity captured when the action was
 * built.
 */
package com.cymevio.taida.ui.activity.circle;

import com.google.gson.JsonObject;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class InvitationDetailActivity$$Lambda$8 implements Action1 {
    private final InvitationDetailActivity arg$1;

    private InvitationDetailActivity$$Lambda$8(InvitationDetailActivity invitationDetailActivity) {
        this.arg$1 = invitationDetailActivity;
    }

    private static Action1 get$Lambda(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$8(invitationDetailActivity);
    }

    public static Action1 lambdaFactory$(InvitationDetailActivity invitationDetailActivity) {
        return new InvitationDetailActivity$$Lambda$8(invitationDetailActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // The item is cast to Gson's JsonObject rather than BaseEntity, so this action fits only a
        // stream whose items are raw JSON objects.
        this.arg$1.getPraisedResult((JsonObject) obj);
    }
}
