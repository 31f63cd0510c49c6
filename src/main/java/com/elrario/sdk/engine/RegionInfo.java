package com.elrario.sdk.engine;

//
// The region of the device. source: 0 given by the app, 1 fetched from the server,
// 2 taken from the locale, 3 default.
//

public final class RegionInfo {
    public String region = "";
    public int source = 0;
    public long timestamp = 0;
}
