package com.elrario.sdk;

//
// Receives the discovery events in the app's own process, set through ElrarioSDK.setup.
//

public abstract class DiscoveryCallback {

    public abstract void onReady();

    public abstract void onSessionStarted(SessionType sessionType);

    public abstract void onSessionEnded(SessionType sessionType);

    public abstract void onMatch(SessionType sessionType, String json);

    public abstract void onFailure(SessionType sessionType, FailureType failureType);
}
