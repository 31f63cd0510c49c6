package com.elrario.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elrario.sdk.discovery.SessionNotifier;

//
// Apps extend this receiver to get the discovery events as broadcasts. Only the broadcasts sent
// by the SDK of the same package are passed on.
//

public abstract class DiscoveryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SessionNotifier.isOwnBroadcast(context, intent)) {
            SessionNotifier.dispatchBroadcast(intent, this);
        }
    }

    public abstract void onReady();

    public abstract void onSessionStarted(SessionType sessionType);

    public abstract void onSessionEnded(SessionType sessionType);

    public abstract void onMatch(SessionType sessionType, String json);

    public abstract void onFailure(SessionType sessionType, FailureType failureType);
}
