/*
 * Action1 holding an InvitationDetailActivity$22 listener and one
 * CircleDetailEntity.Data.TopicsData. Each BaseEntity a stream emits is passed, with that topic,
 * to the listener's topicClickResult.
 */
package com.cymevio.taida.ui.activity.circle;

import com.cymevio.taida.entity.BaseEntity;
import com.cymevio.taida.entity.circle.CircleDetailEntity;

import java.lang.invoke.LambdaForm$Hidden;

import rx.functions.Action1;

final /* synthetic */ class InvitationDetailActivity$22$$Lambda$1 implements Action1 {
    private final InvitationDetailActivity$22 arg$1;
    private final CircleDetailEntity.Data.TopicsData arg$2;

    private InvitationDetailActivity$22$$Lambda$1(InvitationDetailActivity$22 listener, CircleDetailEntity.Data.TopicsData topicsData) {
        this.arg$1 = listener;
        // The topic is fixed when the action is built, so the result handler works on the topic
        // that started the request even if more requests follow.
        this.arg$2 = topicsData;
    }

    private static Action1 get$Lambda(InvitationDetailActivity$22 listener, CircleDetailEntity.Data.TopicsData topicsData) {
        return new InvitationDetailActivity$22$$Lambda$1(listener, topicsData);
    }

    public static Action1 lambdaFactory$(InvitationDetailActivity$22 listener, CircleDetailEntity.Data.TopicsData topicsData) {
        return new InvitationDetailActivity$22$$Lambda$1(listener, topicsData);
    }

    @Override
    @LambdaForm$Hidden
    public void call(Object obj) {
        // Passes the captured topic first and the cast item second, matching the parameters of
        // topicClickResult. An item that is not a BaseEntity throws ClassCastException here.
        this.arg$1.topicClickResult(this.arg$2, (BaseEntity) obj);
    }
}
