/*
 * Holds one scanned network for the Wi-Fi list: its display name, a security status string that
 * the adapter compares against string resources, and its capabilities text. Each value is a plain
 * string, set and read through setters and getters.
 */
package com.peltario.mobilesecurity.securepayment;

public class Pojo_wifi {

    private String WifiName;
    private String SecureStatus;
    private String Wificapabilities;
    private String ipAddress;
    private String networkID;
    private String hssid;
    private String bssid;
    private String ssid;


    public String getWifiName() {
        return WifiName;
    }
    public String getSecureStatus() {
        return SecureStatus;
    }
    public String getWificapabilities(){ return Wificapabilities; }

    public void setWifiName(String appName) {
        WifiName = appName;
    }
    public void setSecureStatus(String secureStatus) {
        SecureStatus = secureStatus;
    }
    public void setWificapabilities(String wificapabilities){
        Wificapabilities=wificapabilities;
    }

}
