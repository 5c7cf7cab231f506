/*
 * Static accessors for device identity and state: Build fields, telephony identifiers, the Android
 * ID, a root check and the time since boot. Uptime is formatted through formatDuration, which uses
 * padTwoDigits.
 */
package com.alnozo.systeminfo.display.info;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alnozo.cleanify.R;
import com.alnozo.systeminfo.display.RootChecker;

/**
 * Provides information about the device.
 */
public class DeviceInfo {


    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Pads only single digits, e.g. 7 gives "07" and 12 stays "12".
     */
    public static String padTwoDigits(int digits) {
        return digits >= 10 ? String.valueOf(digits) : "0"+String.valueOf(digits);
    }

    /**
     * Hours are not wrapped at 24 and appear only when nonzero; e.g. 3725 s gives 1 h, 2 min, 5 s,
     * so "1:02:05", while 125 s gives "02:05".
     */
    public static String formatDuration(long secondsAmount) {

        int seconds = (int) (secondsAmount % 60);
        int minutes = (int) ((secondsAmount / 60) % 60);
        int hours = (int) (secondsAmount / 3600);

        if (hours > 0) {
            return "" + hours + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
        return "" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    public static String getPhoneNumber(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A null line number is replaced by the unknown text.
        return (telephonyManager.getLine1Number() != null) ? telephonyManager.getLine1Number() : activity.getString(R.string.unknow);
    }

    public static String getDeviceId(TelephonyManager telephonyManager) {
        return telephonyManager.getDeviceId();
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getRootStatus(Activity activity) {
        return (RootChecker.isRooted()) ? activity.getString(R.string.device_rooted) : activity.getString(R.string.device_root_not);
    }

    public static String getUptime() {
        // elapsedRealtime counts milliseconds since boot, including deep sleep; the division
        // truncates to whole seconds.
        long uptimeSeconds = (SystemClock.elapsedRealtime() / 1000);
        // Zero is raised to one second, so the shortest output is "00:01".
        return formatDuration(uptimeSeconds == 0 ? 1 : uptimeSeconds);
    }

    public static String getAndroidId(Activity activity) {
        // Appending "" turns a null result into the text "null".
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
    }

}
