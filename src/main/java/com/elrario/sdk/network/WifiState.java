package com.elrario.sdk.network;

//
// The device signals collected by SignalInfoCollector.
//

public final class WifiState {
    public float batteryLevel;
    public boolean charging;
    public boolean networkConnected;
    public int signalStrength;
    public boolean wifiConnected;
    private String bssid;
    private String ssid;

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
