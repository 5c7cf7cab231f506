/*
 * Fills caller-supplied TextView arrays with one category of readings each, taken from the static
 * getters of the info classes. Each fill method maps fixed array indexes to values, so callers
 * must pass the views in the documented order. Identifier-like values (SIM serial, IP, MAC, device
 * id, Android ID) are rendered as blue HTML text and get click listeners that call
 * copyToClipboard. That method runs the shown text through stripLabel, puts the result on the
 * clipboard and confirms it with a toast. The class keeps no state of its own.
 */
package com.alnozo.systeminfo.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alnozo.cleanify.R;
import com.alnozo.systeminfo.display.info.BatteryInfo;
import com.alnozo.systeminfo.display.info.CpuInfo;
import com.alnozo.systeminfo.display.info.DeviceInfo;
import com.alnozo.systeminfo.display.info.DisplayInfo;
import com.alnozo.systeminfo.display.info.JavaVmInfo;
import com.alnozo.systeminfo.display.info.NetworkDetails;
import com.alnozo.systeminfo.display.info.OsInfo;
import com.alnozo.systeminfo.display.info.TelephonyInfo;

/**
 * Utility class to populate TextView arrays
 * with system information.
 */
public class SystemInfoPopulator {


    /**
     * Reads the text from TextView and copies it to clipboard.
     * @param activity the activity that the TextView lives in
     * @param tv the TextView to read from (and copy from)
     */
    public static void copyToClipboard(Activity activity, TextView tv) {
        // Appending "" turns the CharSequence, which may carry HTML spans, into a plain String
        // before the label is stripped.
        String text = tv.getText() + "";
        text = stripLabel(text);
        // ClipData only exists from API 11, so older devices use the text-only clipboard class;
        // both are looked up under the same service name.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The first argument is only a label for the clip; the copied content is the stripped
            // text.
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        // The toast shows the resource text followed by exactly what was copied, so the user sees
        // the stripped value.
        Toast.makeText(activity,activity.getString(R.string.copy_text_to_clipboard) +" "+text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the text after the first ":" and the character following it,
     * or the whole text when it has no ":".
     */
    public static String stripLabel(String text) {
        String subString = text;
        // Only the first colon counts and the character after it is dropped too, so later colons
        // stay; e.g. "Time: 12:30" has its colon at index 4 and gives substring(6) = "12:30".
        for (int i = 0; i < text.length(); i++) {
            if (":".compareTo(String.valueOf(text.charAt(i))) == 0) {
                subString = text.substring(i + 2);
                break;
            }
        }
        return subString;
    }

    /**
     * Fills the given TextView array with text.
     *
     * @param activity the activity that the TextView lives in
     * @param tvArray the TextView array to be filled with text
     */
    @SuppressLint("SetTextI18n")
    public static void fillHardwareInfo(final Activity activity, TextView ... tvArray) {
        // Index order is hardware name, core count, frequency, model; fewer than four views throws
        // ArrayIndexOutOfBoundsException.
        tvArray[0].setText(CpuInfo.getCpuInfoValue("Hardware"));
        tvArray[1].setText(CpuInfo.getCpuCount() + "");
        tvArray[2].setText(CpuInfo.getCpuFrequencyText());
        tvArray[3].setText(CpuInfo.getCpuModel());
    }

    /**
     * Expects five views in the order level, temperature, voltage, technology, status.
     */
    @SuppressLint("SetTextI18n")
    public static void fillBatteryInfo(final Activity activity, TextView ... tvArray) {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything, so nothing has to be unregistered. The result may be null, which every
        // BatteryInfo getter handles. Reading it once keeps all five values from the same
        // snapshot.
        final Intent batteryStatus = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        tvArray[0].setText(BatteryInfo.getBatteryLevel(batteryStatus) + "");
        tvArray[1].setText(BatteryInfo.getBatteryTemperature(batteryStatus)+ "");
        tvArray[2].setText(BatteryInfo.getBatteryVoltage(batteryStatus) + "");
        tvArray[3].setText(BatteryInfo.getBatteryTechnology(batteryStatus) + "");
        tvArray[4].setText(BatteryInfo.getBatteryStatus(batteryStatus, activity) + "");
    }

    @SuppressLint("SetTextI18n")
    public static void fillDisplayInfo(final Activity activity, TextView ... tvArray) {
        // These four views get display values: brightness, resolution, density and refresh rate.
        tvArray[0].setText(DisplayInfo.getBrightness(activity));
        tvArray[1].setText(DisplayInfo.getScreenResolution(activity));
        tvArray[2].setText(DisplayInfo.getDensityDpi(activity)+"");
        tvArray[3].setText(DisplayInfo.getRefreshRate(activity));
    }

    /**
     * Expects five views: signal, operator, network type, SIM state, SIM serial; only the serial
     * is made tappable.
     */
    @SuppressLint("SetTextI18n")
    public static void fillTelephonyInfo(final Activity activity, TextView ... tvArray) {
        // One TelephonyManager serves four of the calls; getNetworkType works from the Activity
        // instead.
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        tvArray[0].setText(TelephonyInfo.getSignalStrengthText(telephonyManager, activity));
        tvArray[1].setText(TelephonyInfo.getOperatorName(telephonyManager));
        tvArray[2].setText(TelephonyInfo.getNetworkType(activity));
        tvArray[3].setText(TelephonyInfo.getSimStatus(activity, telephonyManager));
        // The value is wrapped in HTML so it shows in blue as a copyable field; a null serial is
        // concatenated as the text "null".
        tvArray[4].setText(Html.fromHtml("<font color=#1e1e1e><u></font> <font color=#3f51b5>" + TelephonyInfo.getSimSerial(telephonyManager) + "</font><u>"));

        // The listener reads the view's text at click time, not the value fetched here.
        tvArray[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(activity, tvArray[4]);
            }
        });
    }

    /**
     * Expects five views: signal, SSID, IP, link speed, MAC; the IP (index 2) and MAC (index 4)
     * are shown in blue and copy on tap.
     */
    @SuppressLint("SetTextI18n")
    public static void fillNetworkInfo(final Activity activity, TextView ... tvArray) {
        tvArray[0].setText(NetworkDetails.getSignalStrength(activity));
        tvArray[1].setText(NetworkDetails.getSsid(activity));
        tvArray[2].setText(Html.fromHtml("<font color=#1e1e1e><u></font> <font color=#3f51b5>" + NetworkDetails.getIpAddress(activity) + "</font><u>"));
        tvArray[3].setText(NetworkDetails.getLinkSpeed(activity));
        tvArray[4].setText(Html.fromHtml("<font color=#1e1e1e><u></font> <font color=#3f51b5>" + NetworkDetails.getMacAddress(activity) + "</font><u>"));

        tvArray[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(activity, tvArray[2]);
            }
        });

        tvArray[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(activity, tvArray[4]);
            }
        });
    }

    /**
     * Expects six views: release, OS name, platform string, language, file encoding, user region.
     */
    @SuppressLint("SetTextI18n")
    public static void fillOsInfo(final Activity activity, TextView ... tvArray) {
        tvArray[0].setText(OsInfo.getOsVersion());
        tvArray[1].setText(OsInfo.getOsName());
        tvArray[2].setText(OsInfo.getPlatformVersion());
        tvArray[3].setText(OsInfo.getLanguage());
        tvArray[4].setText(OsInfo.getFileEncoding());
        tvArray[5].setText(OsInfo.getUserRegion());
    }

    /**
     * Expects six views, each filled from one JVM system property.
     */
    @SuppressLint("SetTextI18n")
    public static void fillJavaVmInfo(final Activity activity, TextView ... tvArray) {
        tvArray[0].setText(JavaVmInfo.getVmVersion());
        tvArray[1].setText(JavaVmInfo.getClassVersion());
        tvArray[2].setText(JavaVmInfo.getVmVendor());
        tvArray[3].setText(JavaVmInfo.getJavaHome());
        tvArray[4].setText(JavaVmInfo.getVmSpecName());
        tvArray[5].setText(JavaVmInfo.getRuntimeVersion());
    }

    /**
     * Expects seven views; the device id (index 3) and Android ID (index 6) are shown in blue and
     * copy on tap.
     */
    @SuppressLint("SetTextI18n")
    public static void fillDeviceInfo(final Activity activity, TextView ... tvArray) {
        // This manager is used only for getDeviceId; getPhoneNumber fetches its own from the
        // Activity.
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        tvArray[0].setText(DeviceInfo.getManufacturer());
        tvArray[1].setText(DeviceInfo.getModel());
        tvArray[2].setText(DeviceInfo.getPhoneNumber(activity));
        tvArray[3].setText(Html.fromHtml("<font color=#1e1e1e> <u></font> <font color=#3f51b5>" + DeviceInfo.getDeviceId(telephonyManager) + "</font><u>"));
        tvArray[4].setText(DeviceInfo.getUptime());
        tvArray[5].setText(DeviceInfo.getRootStatus(activity));
        tvArray[6].setText(Html.fromHtml("<font color=#1e1e1e><u></font> <font color=#3f51b5>" + DeviceInfo.getAndroidId(activity) + "</font><u>"));

        tvArray[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(activity, tvArray[3]);
            }
        });
        tvArray[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyToClipboard(activity, tvArray[6]);
            }
        });
    }

}
