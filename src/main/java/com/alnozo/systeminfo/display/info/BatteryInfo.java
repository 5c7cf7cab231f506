/*
 * Decodes single fields of the sticky ACTION_BATTERY_CHANGED intent that the caller obtains once
 * and passes to every getter. Each getter tolerates a null intent and then returns 0, an empty
 * string or the unknown text.
 */
package com.alnozo.systeminfo.display.info;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;

import com.alnozo.cleanify.R;

/**
 * Provides information about the battery.
 */
public class BatteryInfo {

    /**
     * A null intent gives 0, while an intent lacking the extra gives -1.
     */
    public static int getBatteryLevel(Intent batteryStatus){

        if (batteryStatus == null)
            return 0;

        // Battery Level
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        // The level is returned as reported, not divided by EXTRA_SCALE.
        return level;
    }

    /**
     * Maps BatteryManager status constants (1 to 5) to string resources; any other value falls to
     * the default unknown text.
     */
    private static String getBatteryStatusText(Activity activity, int status) {
        String sStatus = "";
        switch (status) {
            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                sStatus = activity.getString(R.string.battery_status_one);
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING:
                sStatus = activity.getString(R.string.battery_status_two);
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                sStatus = activity.getString(R.string.battery_status_three);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                sStatus = activity.getString(R.string.battery_status_four);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                sStatus = activity.getString(R.string.battery_status_five);
                break;
            default:
                sStatus = activity.getString(R.string.unknow);
                break;
        }

        return sStatus;
    }

    public static String getBatteryStatus(Intent batteryStatus, Activity activity) {

        String sStatus = activity.getString(R.string.unknow);

        // A missing status extra defaults to 0, which matches no constant, so the default branch's
        // unknown text is returned.
        if (batteryStatus != null){
            //Battery Status
            final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            sStatus = getBatteryStatusText(activity, status);
        }
        return sStatus;
    }

    public static String getBatteryTemperature(Intent batteryStatus){

        String temp="";

        if (batteryStatus != null){
            //Battery Temperature
            int iTemp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1) / 10;
            // EXTRA_TEMPERATURE is in tenths of a degree and was cut to whole degrees above; e.g.
            // 287 gives 28, then 28*9/5 = 50 in integer math, so "28°C/82°F". A missing extra
            // gives -1/10 = 0, shown as "0°C/32°F".
            temp = iTemp + "°C/" + ((iTemp * 9 / 5) + 32) + "°F";
        }
        return temp;
    }

    public static String getBatteryVoltage(Intent batteryStatus){

        String voltageStr = "";

        if (batteryStatus != null){
            //Battery Voltage
            int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
            // A missing extra shows as "-1 mV".
            voltageStr = voltage + " mV";
        }
        return voltageStr;
    }

    public static String getBatteryTechnology(Intent batteryStatus){

        String technology = "";

        // getString yields null when the extra is absent; fillBatteryInfo then appends "" and
        // shows "null".
        if (batteryStatus != null){
            //Battery technology
            technology = batteryStatus.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
        }
        return technology;
    }

}
