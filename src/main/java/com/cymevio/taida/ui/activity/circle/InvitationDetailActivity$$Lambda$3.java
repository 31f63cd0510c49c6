/*
 * Stateless Action1 that hands a stream's error, cast to Throwable, to the static
 * InvitationDetailActivity.onClickError.
 */
package com.cymevio.taida.ui.activity.circle;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class InvitationDetailActivity$$Lambda$3 implements Action1 {
    /**
     * One shared instance is enough because nothing is captured; lambdaFactory$ returns it on
     * every call.
     */
    private static final InvitationDetailActivity$$Lambda$3 instance = new InvitationDetailActivity$$Lambda$3();

    private InvitationDetailActivity$$Lambda$3() {
    }

    public static Action1 lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        InvitationDetailActivity.onClickError((Throwable) obj);
    }
}
