package com.elrario.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
// Woken by ElrarioSDK.setup (action and component are this class' name); starts the DiscoveryService.
//

public class WakeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, DiscoveryService.class));
    }
}
