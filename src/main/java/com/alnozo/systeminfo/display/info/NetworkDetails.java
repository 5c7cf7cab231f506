/*
 * Every public getter fetches the connection info afresh through getConnection, so each value
 * reflects the moment of its call. The getters can disagree if the connection changes between
 * them. A missing WifiManager, missing info or a network id of -1 all count as no connection, and
 * each getter then returns the unknown string. Some getters also treat their own sentinel values
 * as unknown.
 */
package com.alnozo.systeminfo.display.info;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alnozo.cleanify.R;

import java.util.Locale;

/**
 * Provides the Wi-Fi details from the current connection info: signal, network name, IP address,
 * link speed and MAC address. Each shows the unknown text when there is no connection.
 */
public class NetworkDetails {

    /**
     * The connection info, or null when Wi-Fi is not connected to a network.
     */
    private static WifiInfo getConnection(Activity activity) {
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means the Wi-Fi is not associated with any network.
        if (info == null || info.getNetworkId() == -1) {
            return null;
        }
        return info;
    }

    /**
     * The signal in dBm with its band: -53 and above strong, -73 to -54 normal, below -73 weak.
     */
    public static String getSignalStrength(Activity activity) {
        WifiInfo info = getConnection(activity);
        if (info == null) {
            return activity.getString(R.string.unknow);
        }
        int rssi = info.getRssi();
        String band;
        // For example, -53 is strong, -60 is normal and -80 is weak.
        if (rssi >= -53) {
            band = activity.getString(R.string.wifi_strong);
        } else if (rssi >= -73) {
            band = activity.getString(R.string.wifi_normal);
        } else {
            band = activity.getString(R.string.wifi_week);
        }
        return rssi + " dBm (" + band + ")";
    }

    /**
     * The network name, without the quotes Android puts around it.
     */
    public static String getSsid(Activity activity) {
        WifiInfo info = getConnection(activity);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return activity.getString(R.string.unknow);
        }
        // The length check matters because a lone quote character both starts and ends with a
        // quote, and substring(1, 0) would then throw. A quoted Home becomes Home.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The IPv4 address in dotted form; Android stores it with the first byte lowest.
     */
    public static String getIpAddress(Activity activity) {
        WifiInfo info = getConnection(activity);
        // An address of 0 is treated as none assigned.
        if (info == null || info.getIpAddress() == 0) {
            return activity.getString(R.string.unknow);
        }
        int ip = info.getIpAddress();
        // 0x0501A8C0 gives 192.168.1.5. Masking with 0xff after each shift keeps the top byte
        // positive even when the int is negative, so a top byte of 200 still prints 200.
        return String.format(Locale.US, "%d.%d.%d.%d",
                ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /**
     * The link speed in Mbps.
     */
    public static String getLinkSpeed(Activity activity) {
        WifiInfo info = getConnection(activity);
        // A negative speed is the unknown sentinel.
        if (info == null || info.getLinkSpeed() < 0) {
            return activity.getString(R.string.unknow);
        }
        return info.getLinkSpeed() + " " + WifiInfo.LINK_SPEED_UNITS;
    }

    /**
     * The MAC address of the Wi-Fi interface.
     */
    public static String getMacAddress(Activity activity) {
        WifiInfo info = getConnection(activity);
        String mac = info == null ? null : info.getMacAddress();
        if (mac == null) {
            return activity.getString(R.string.unknow);
        }
        return mac;
    }
}
