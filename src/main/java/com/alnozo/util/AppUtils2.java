package com.alnozo.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.alnozo.cleanify.R;
import com.alnozo.ui.BoostActivity;
import com.alnozo.ui.CoolActivity;

import java.io.InputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AppUtils2 {
    public static long adInterval = 14400000L;

    public static final int getColor2(Context context, int colorRes) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getResources().getColor(colorRes);
        }
        return context.getResources().getColor(colorRes);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    // Synchronized: cleaners on other threads may record at the same time, and each update reads
    // the stored counters before writing them.
    public static synchronized void recordCleaned(Context context, long bytes) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // if time change to a new day then update today counter
        if (isNewDay(sp)) {
            editor.putString("cleaned_today", CleanStats.encryptString(bytes + ""));
            editor.commit();
        } else {
            editor.putString("cleaned_today", CleanStats.encryptString(
                    (CleanStats.getCleanedToday(sp) + bytes) + ""));
            editor.commit();
        }
        editor.putString("cleaned_total", CleanStats.encryptString(
                (CleanStats.getCleanedTotal(sp) + bytes) + ""));
        editor.putLong("time_last_open_app", System.currentTimeMillis());
        editor.commit();
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        context.startActivity(intent);
    }

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean shouldShowAds(Context context) {
        boolean show = true;
        try {
            if (System.currentTimeMillis() - context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime >= adInterval && isAdCooldownOver(context)) {
                return show;
            }
            show = false;
        } catch (Exception e) {
        }
        return show;
    }

    public static boolean isNewDay(SharedPreferences sp) {
        long now = System.currentTimeMillis();
        Date d = new Date(now);
        int day = d.getDate(), month = d.getMonth(), year = d.getYear();
        d = new Date(sp.getLong("time_last_open_app", 0));
        return day != d.getDate() || month != d.getMonth() || year != d.getYear();
    }

    public static HashSet<String> getStoragePaths() {
        HashSet<String> out = new HashSet<>();

        Process p;
        String output = "";
        try {
            p = new ProcessBuilder().command("mount")
                    .redirectErrorStream(true)
                    .start();
            // The output is read before waiting, so a listing larger than the pipe holds does not
            // block the command.
            InputStream is = p.getInputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                output = output + new String(buffer, 0, read);
            }
            is.close();
            p.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (String line : output.split("\n")) {
            if (!line.toLowerCase(Locale.US).contains("asec")
                    && line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                for (String part : line.split(" ")) {
                    if (part.startsWith("/")
                            && !part.toLowerCase(Locale.US).contains("vold")) {
                        out.add(part);
                    }
                }
            }

        }

        out.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return out;
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
        }
    }

    public static boolean isAdCooldownOver(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastTime = sp.getLong("last_time_ads", 0);
        return System.currentTimeMillis() - lastTime > 14400000L;
    }

    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        openUrl(context, "http://play.google.com/store/apps/details?id=" + packageName);
    }

    public static boolean isAccessibilityServiceEnabled(Context context, String service) {
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> accessibilityServices =
                accessibilityManager.getEnabledAccessibilityServiceList(
                        AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
        for (AccessibilityServiceInfo info : accessibilityServices) {
            if (service.equals(info.getId())) {
                return true;
            }
        }

        return false;
    }

    public static void sendFeedbackEmail(Context context) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.contact)});
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.email_title));
        email.putExtra(android.content.Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(email, "Send mail..."));
    }

    public static String getSimCountry(Context context) {
        String strSimCountry = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            strSimCountry = tm.getSimCountryIso().toUpperCase();
        } catch (Exception e) {
        }
        return strSimCountry;

    }

    public static Typeface getRobotoRegular(Context context) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Regular.ttf");
            if (tf == null)
                tf = Typeface.DEFAULT;
        } catch (Exception e) {
            tf = Typeface.DEFAULT;
        }
        return tf;
    }

    public static Typeface getRobotoMedium(Context context) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Medium.ttf");
            if (tf == null)
                tf = Typeface.DEFAULT;
        } catch (Exception e) {
            tf = Typeface.DEFAULT;
        }
        return tf;
    }


    public static Typeface getRobotoLight(Context context) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Light.ttf");
            if (tf == null)
                tf = Typeface.DEFAULT;
        } catch (Exception e) {
            tf = Typeface.DEFAULT;
        }
        return tf;
    }

    public static Typeface getGoodTimesFont(Context context) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/good times rg.ttf");
            if (tf == null)
                tf = Typeface.DEFAULT;
        } catch (Exception e) {
            tf = Typeface.DEFAULT;
        }
        return tf;
    }

    public static Typeface getRobotoLightFont(Context context) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Light.ttf");
            if (tf == null)
                tf = Typeface.DEFAULT;
        } catch (Exception e) {
            tf = Typeface.DEFAULT;
        }
        return tf;
    }

    public static void logAccessibilityServices(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> list =
                accessibilityManager.getInstalledAccessibilityServiceList();
        for (AccessibilityServiceInfo info : list) {
            Log.i(".....", info.getId());
        }
    }

    public static float getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Fall back to 50% when the level is not reported
        if (level == -1 || scale == -1) {
            return 50.0f;
        }
        return ((float) level / (float) scale) * 100.0f;
    }

    public static boolean canCleanNow(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastTime = sp.getLong("time_last_clean", 0);
        return System.currentTimeMillis() - lastTime >= 180000L;
    }

    public static boolean canCoolNow(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastTime = sp.getLong("last_time_cool", 0);
        return System.currentTimeMillis() - lastTime >= 3 * 60 * 1000;
    }

    public static void createShortcuts(Context context) {
        ShortcutIconResource icon = ShortcutIconResource
                .fromContext(context, R.drawable.ic_shortcut);
        Intent shortcutIntent = new Intent();
        Intent intent = new Intent(context, BoostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(R.string.shortcut_boot));

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.getApplicationContext().sendBroadcast(shortcutIntent);


        ShortcutIconResource icon2 = ShortcutIconResource
                .fromContext(context, R.drawable.ic_shortcut_cool);
        Intent shortcutIntent2 = new Intent();
        Intent intent2 = new Intent(context, CoolActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent2.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
        shortcutIntent2.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                context.getString(R.string.shortcut_cool));
        shortcutIntent2.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon2);
        shortcutIntent2.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.getApplicationContext().sendBroadcast(shortcutIntent2);
    }
}
