package com.elrario.sdk.net;

public interface SessionMonitor {

    boolean isCancelled();
}
