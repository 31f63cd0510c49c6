package com.elrario.sdk.log;

import com.elrario.sdk.ElrarioSDK;
import com.elrario.sdk.discovery.ThreadMonitor;

final class LogInitializer {

    // In debug runs the SDK threads are logged every minute.
    LogInitializer() {
        if (ElrarioSDK.instance.isDebugEnabled()) {
            try {
                ThreadMonitor.INSTANCE.startMonitoring();
            } catch (Throwable ignored) {
            }
        }
    }
}
