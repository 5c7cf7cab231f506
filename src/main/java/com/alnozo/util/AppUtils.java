/*
 * Static helpers shared across screens. They read memory figures from the system and from
 * /proc/meminfo, list and launch apps through the package manager, parse storage paths from the
 * mount command, and load fonts with a default fallback. They also build intents for sharing,
 * mail, uninstalling, shortcuts and links. Several checks compare the current time with timestamps
 * kept in the default shared preferences: for ads, for cleaning, for cooling and for the daily
 * counter in recordCleaned. getUserApps reports each label through the static listener when one is
 * set.
 */
package com.alnozo.util;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.alnozo.cleanify.R;
import com.alnozo.model.AppInfo;
import com.alnozo.model.NamedItem;
import com.alnozo.ui.BoostActivity;
import com.alnozo.ui.CoolActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class AppUtils {

    public static List<String[]> pathCache = null;

    /**
     * Returns the number of bytes the system reports as available right now, read from
     * ActivityManager.MemoryInfo.availMem.
     */
    public static long getAvailableMemory(final Context context) {
        ActivityManager activityManager = null;

        activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        final android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Copies the installed APK of packageName into an APK folder under external storage and
     * replaces any earlier copy with the same name. The path is built before copying and is
     * returned whatever happens, so a caller that needs the file should check that it exists. Any
     * failure, including an unknown package, is logged with the package name as the tag.
     */
    public static String exportApk(String packageName, Activity context) {
        InputStream in = null;
        OutputStream out = null;
        String apkName = packageName + ".apk";
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cleanify/APK/" + apkName;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            File outputDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cleanify/APK/");
            // mkdirs() creates the whole chain of folders when it is missing.
            if(!outputDir.exists()){
                outputDir.mkdirs();
            }
            File outputFile = new File(outputDir, apkName);
            if(outputFile.exists()){
                outputFile.delete();
            }
            in = new FileInputStream(packageInfo.applicationInfo.sourceDir);
            out = new FileOutputStream(outputFile);
            // Copies in 1 KB chunks. read() returns -1 at the end of the file, and each write uses
            // only the count actually read.
            byte[] buffer = new byte[1024];
            int read;
            try {
                while((read = in.read(buffer)) != -1){
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch(Exception e) {
            Log.e(packageName, e.toString());
        } finally {
            // Each stream that was opened is closed, even when the other one is not.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
        return absolutePath;
    }
    /**
     * Lists installed apps that lack the FLAG_SYSTEM bit, in package manager order, and returns
     * null instead of a list when the activity is null. Each entry gets size 0 and the package's
     * first install time. The label goes to listener before the entry is added, so a caller can
     * show progress while the loop runs.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static ArrayList<AppInfo> getUserApps(Activity a) {

        ArrayList<AppInfo> ret = new ArrayList<AppInfo>();

        if(a != null) {
            List<PackageInfo> packages = a.getPackageManager().getInstalledPackages(0);
            for (int i = 0; i < packages.size(); i++) {

                PackageInfo p = packages.get(i);
                boolean userApp = !((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                if (userApp) {
                    String appname = p.applicationInfo.loadLabel(a.getPackageManager()).toString();

                    String pkgname = p.packageName;
                    long installTime = packages.get(i).firstInstallTime;
                    Drawable icon = p.applicationInfo.loadIcon(a.getPackageManager());

                    long[] size = new long[1];
                    size[0] = 0;

                    AppInfo app = new AppInfo(pkgname, appname, icon, size[0], installTime, false);
                    if (listener != null) {
                        listener.onValueReceived(appname);
                    }
                    ret.add(app);

                }
            }
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Opens the system uninstall prompt for pkg, where the user confirms or cancels.
     */
    public static void uninstallApp(Context context, String pkg){
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pkg));
        context.startActivity(intent);
    }

    /**
     * Reads the first line of /proc/meminfo, splits it on whitespace and takes the second field as
     * kilobytes. For "MemTotal: 2048000 kB" the fields are MemTotal:, 2048000 and kB, which gives
     * 2048000 * 1024 bytes. Any read or parse failure is printed and leaves the result at 0.
     */
    public static long getTotalMemory(Context context)
    {
        String memInfoPath = "/proc/meminfo";
        String firstLine="";
        String[] fields;
        long totalKb = 0;

        try
        {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            firstLine = bufferedReader.readLine();//meminfo

            fields = firstLine.split("\\s+");
            for (String field : fields) {
            }

            totalKb = Integer.valueOf(fields[1]).intValue();
            bufferedReader.close();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return totalKb * 1024;
    }

    /**
     * Optional callback set by callers of getUserApps. Because it is static, it receives labels
     * from every later call until it is set back to null.
     */
    public static LabelCallback listener;

    /**
     * Counterpart of getUserApps for apps with FLAG_SYSTEM set. Size is the length of the public
     * APK file, cut to int, and the install time is 0. Unlike getUserApps, it expects a non-null
     * activity and does not notify listener.
     */
    public static ArrayList<AppInfo> getSystemApps(Activity a) {
        ArrayList<AppInfo> res = new ArrayList<AppInfo>();
        List<PackageInfo> packs = a.getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);
            boolean isSystemApp = ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            if (isSystemApp) {
                String appname = p.applicationInfo.loadLabel(a.getPackageManager()).toString();
                String pkgname = p.packageName;
                Drawable icon = p.applicationInfo.loadIcon(a.getPackageManager());

                File file = new File(p.applicationInfo.publicSourceDir);
                int size = (int) file.length();

                AppInfo app = new AppInfo(pkgname, appname, icon, size, 0, true);
                res.add(app);
            }
        }

        return res;
    }

    /**
     * Failures while resolving or starting the launch intent end in a toast instead of an
     * exception.
     */
    public static void launchApp(Context context, String packageName){

        try {
            Intent intent;
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Can't launch this app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks up to 30 launcher activities at random. Each index is drawn from the first max entries
     * only, so repeats are possible. With 50 activities, 30 draws come from positions 0 to 29;
     * with 10, ten draws come from positions 0 to 9; with none, the list is empty.
     */
    public static ArrayList<NamedItem> getRandomLauncherApps(Context context){
        ArrayList<NamedItem> ret = new ArrayList<NamedItem>();

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);

        int max = 30;
        if(activities.size() <= max) max = activities.size();

        for(int i=0;i<max;i++) {
            int index = new Random().nextInt(max);
            ResolveInfo info = activities.get(index);
            String appname = info.loadLabel(pm).toString();
            String pkgname = info.activityInfo.packageName.toString();

            NamedItem app = new NamedItem(appname, pkgname, info.loadIcon(pm), false, false);

            ret.add(app);
        }

        return ret;
    }

    /**
     * Returns the first installed package whose lower-cased name contains "calcul", in package
     * manager order, or null when none matches.
     */
    public static String findCalculatorPackage(Context context) {
        String result = null;

        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            String pkg = info.packageName.toString();

            if (pkg.toLowerCase().contains("calcul")) {
                result = info.packageName;
                break;
            }
        }

        return result;
    }

    /**
     * The setting holds a component name in the form package/class, and only the package part
     * before the slash is returned. The method expects the setting to be present and to contain a
     * slash.
     */
    public static String getDefaultInputMethod(Context context) {
        String defInputMethod = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
        defInputMethod = defInputMethod.substring(0, defInputMethod.indexOf("/"));
        return defInputMethod;
    }

    /**
     * Receives each user-app label from getUserApps through the static listener field.
     */
    public interface LabelCallback{
        public void onValueReceived(String appName);
    }

    /**
     * Minimum time since first install before ads may show, in milliseconds: 14,400,000 ms is four
     * hours.
     */
    public static long adInterval = 14400000L;

    public static final int getColor(Context context, int colorRes) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getResources().getColor(colorRes);
        }
        return context.getResources().getColor(colorRes);
    }

    /**
     * Below API 21 nothing changes. From API 21 on, the translucent status flag is cleared and
     * system bar backgrounds are enabled, since setStatusBarColor() has no visible effect without
     * both.
     */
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
        // isNewDay() reads time_last_open_app before this method overwrites it at the end, which
        // is what lets the first record of a day restart the today counter. The same editor is
        // committed up to twice, and the final commit writes the total and the new timestamp.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        // if time change to a new day then update today counter
        if (isNewDay(sp)) {
            editor.putString("cleaned_today", CleanStats.encryptString(bytes + ""));
            editor.commit();
        } else {
            // On the same day, the stored value for today plus bytes is saved: 300 already stored
            // and 200 recorded store 500.
            editor.putString("cleaned_today", CleanStats.encryptString(
                    (CleanStats.getCleanedToday(sp) + bytes) + ""));
            editor.commit();
        }
        // The total grows by bytes in both branches: 500 stored plus 200 recorded becomes 700.
        editor.putString("cleaned_total", CleanStats.encryptString(
                (CleanStats.getCleanedTotal(sp) + bytes) + ""));
        // The next isNewDay() call compares against this timestamp.
        editor.putLong("time_last_open_app", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * No NEW_TASK flag is added, so this expects an activity context.
     */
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

    /**
     * Returns true only when the app was installed at least adInterval ago and isAdCooldownOver()
     * agrees. If either read throws, the initial true is returned. Example: an install two hours
     * ago gives false; an install a day ago with the last ad five hours back gives true.
     */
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

    /**
     * Compares the day of month, month and year of now with those of time_last_open_app, in the
     * default time zone. A missing key reads as 0, the epoch, so with no stored time the method
     * reports a new day.
     */
    public static boolean isNewDay(SharedPreferences sp) {
        long now = System.currentTimeMillis();
        Date d = new Date(now);
        int day = d.getDate(), month = d.getMonth(), year = d.getYear();
        d = new Date(sp.getLong("time_last_open_app", 0));
        return day != d.getDate() || month != d.getMonth() || year != d.getYear();
    }

    /**
     * Runs mount and keeps the lines that mention vold, one of the listed file systems and rw,
     * case-insensitively, skipping any line with asec. From each kept line, every token that
     * starts with / and does not contain vold is added, so "/dev/block/vold/x /storage/ext vfat
     * rw" yields /storage/ext. The external storage directory is always added, and the set drops
     * duplicates, so if mount fails the result holds that directory alone.
     */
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

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass any context. Failures, such as having no app to
     * handle the link, are ignored.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when more than four hours (14,400,000 ms) have passed since last_time_ads. A
     * missing key reads as 0, so it stays true until that time is stored.
     */
    public static boolean isAdCooldownOver(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastTime = sp.getLong("last_time_ads", 0);
        return System.currentTimeMillis() - lastTime > 14400000L;
    }

    /**
     * Opens the store listing for this app's own package through openUrl, so failures are ignored
     * there as well.
     */
    public static void rateApp(Context context) {
        String packageName = context.getPackageName();
        openUrl(context, "http://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * Matches service exactly against the ids of enabled services of any feedback type, and
     * returns false when none matches.
     */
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

    /**
     * Lets the user choose a mail app, with the recipient and the subject taken from string
     * resources and an empty body.
     */
    public static void sendFeedbackEmail(Context context) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.contact)});
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.email_title));
        email.putExtra(android.content.Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(email, "Send mail..."));
    }

    /**
     * Returns the SIM country code in upper case, or the initial empty value if the telephony
     * lookup throws.
     */
    public static String getSimCountry(Context context) {
        String strSimCountry = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            strSimCountry = tm.getSimCountryIso().toUpperCase();
        } catch (Exception e) {
        }
        return strSimCountry;

    }

    /**
     * Each font getter loads one asset from the fonts folder and returns Typeface.DEFAULT when
     * loading throws or yields null, so callers always get a non-null typeface.
     */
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

    /**
     * Loads the same asset as getRobotoLight, with the same fallback.
     */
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

    /**
     * Logs the id of every installed accessibility service, enabled or not; these ids are the form
     * that isAccessibilityServiceEnabled() compares against.
     */
    public static void logAccessibilityServices(Context context) {
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> list =
                accessibilityManager.getInstalledAccessibilityServiceList();
        for (AccessibilityServiceInfo info : list) {
            Log.i(".....", info.getId());
        }
    }

    /**
     * Passing a null receiver returns the last battery-changed broadcast without registering
     * anything. The percentage is level divided by scale, times 100: level 45 on scale 100 gives
     * 45.0.
     */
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

    /**
     * Returns true once at least 180,000 ms (three minutes) have passed since time_last_clean. A
     * missing key reads as 0, so it starts out true.
     */
    public static boolean canCleanNow(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastTime = sp.getLong("time_last_clean", 0);
        return System.currentTimeMillis() - lastTime >= 180000L;
    }

    /**
     * Same three-minute rule as canCleanNow, keyed on last_time_cool.
     */
    public static boolean canCoolNow(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastTime = sp.getLong("last_time_cool", 0);
        return System.currentTimeMillis() - lastTime >= 3 * 60 * 1000;
    }

    /**
     * Sends two install-shortcut broadcasts, one that opens BoostActivity and one that opens
     * CoolActivity; only a launcher that handles this action creates them. NEW_TASK and CLEAR_TOP
     * make a shortcut start the screen in a task and clear anything above an existing copy of it.
     */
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
