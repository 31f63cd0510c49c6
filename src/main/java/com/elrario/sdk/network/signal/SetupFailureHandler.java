package com.elrario.sdk.network.signal;

import android.content.Context;
import android.content.Intent;

import com.elrario.sdk.DiscoveryService;
import com.elrario.sdk.ElrarioSDK;

public final class SetupFailureHandler {

    // Without a verified setup nothing may keep listening: a DiscoveryService left running by an
    // earlier setup (for example before a permission was revoked) is stopped.
    public static void handleNotInitialized() {
        Context context = ElrarioSDK.instance.getContext();
        context.stopService(new Intent(context, DiscoveryService.class));
    }
}
