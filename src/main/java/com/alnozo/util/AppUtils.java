package com.alnozo.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.alnozo.model.AppInfo;
import com.alnozo.model.NamedItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppUtils {

    public static List<String[]> pathCache = null;

    public static long getAvailableMemory(final Context context) {
        ActivityManager activityManager = null;

        activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        final android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Copies the package's installed APK into Cleanify/APK on external storage, replacing any
     * earlier copy. The path is returned even when the copy fails, so it may not exist.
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
            if(!outputDir.exists()){
                outputDir.mkdirs();
            }
            File outputFile = new File(outputDir, apkName);
            if(outputFile.exists()){
                outputFile.delete();
            }
            in = new FileInputStream(packageInfo.applicationInfo.sourceDir);
            out = new FileOutputStream(outputFile);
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
     * Lists non-system packages with label and icon; size is always 0. Each label goes to
     * listener, if set, as it is found. Returns null when the activity is null.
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

    public static void uninstallApp(Context context, String pkg){
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.parse("package:" + pkg));
        context.startActivity(intent);
    }

    /**
     * Reads the first line of /proc/meminfo, e.g. "MemTotal: 3891204 kB", and turns kB into bytes:
     * 3891204 * 1024. Returns 0 if reading or parsing fails.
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

    public static PathCallback listener;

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
                // The length is cast to int, so it is exact only below 2 GB.
                int size = (int) file.length();

                AppInfo app = new AppInfo(pkgname, appname, icon, size, 0, true);
                res.add(app);
            }
        }

        return res;
    }

    /**
     * When the package has no launch intent, startActivity fails and a toast is shown instead.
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
     * Makes up to 30 picks, each drawn at random from the first 30 launcher activities. Picks are
     * independent, so duplicates can occur and later activities never appear. With 12 activities:
     * 12 picks from indexes 0 to 11.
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
     * Returns the first installed package whose name contains "calcul", ignoring case, or null
     * when none matches.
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
     * The setting holds a component name such as "pkg/.Service"; only the package part before the
     * slash is kept. A null value or one without a slash throws.
     */
    public static String getDefaultInputMethod(Context context) {
        String defInputMethod = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
        defInputMethod = defInputMethod.substring(0, defInputMethod.indexOf("/"));
        return defInputMethod;
    }

    /**
     * Receives each user app label while getUserApps runs.
     */
    public interface PathCallback{
        public void onValueReceived(String appName);
    }
}
