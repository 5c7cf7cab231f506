/*
 * Holds process-wide static state that other screens read, and prepares it once when the process
 * starts. onCreate runs the AppInitializer, loads three typefaces into static fields and fills
 * AppState.cache with package-name to folder-path entries. It then applies the saved language and
 * stores the SIM country code in the default preferences. getTracker builds one analytics tracker
 * on first use and hands the same instance to every later caller, such as the user-app list.
 */
package com.alnozo;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.alnozo.util.AppInitializer;
import com.alnozo.util.AppState;
import com.alnozo.util.AppUtils;
import com.alnozo.util.LocaleHelper;

import java.util.ArrayList;

public class MyApplication extends Application {

    /**
     * onCreate assigns only titleTypeface, bodyTypeface and iconTypeface. The other statics keep
     * these defaults until other code sets them, so readers must allow for null or -1.
     */
    public static ArrayList<Object> pendingItems = null;
    public static String label = null;
    public static Drawable[] icons = null;
    public static Typeface primaryTypeface = null;
    public static Typeface secondaryTypeface = null;
    public static Typeface iconTypeface = null;
    public static Typeface boldTypeface = null;
    public static boolean initialized = false;
    public static int lastSortIndex = -1;
    public static long installTime = 0;
    public static int selectedIndex = -1;
    public static Typeface titleTypeface = null;
    public static Typeface bodyTypeface = null;

    private Tracker tracker;

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getTracker() {


        // Because the method is synchronized, the null check and assignment run as one step.
        // Callers on different threads therefore share a single tracker instead of each creating
        // one.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker("UA-00000000-0");
            tracker = t;
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppInitializer initializer = new AppInitializer(this);
        initializer.initialize();
        titleTypeface = AppUtils.getGoodTimesFont(this);
        bodyTypeface = AppUtils.getRobotoLight(this);
        iconTypeface = AppUtils.getRobotoRegular(this);
        // The root ends with a slash, so each entry below is root plus a folder name. For example,
        // a root of /storage/emulated/0 gives /storage/emulated/0/NCT for the ht.nct key.
        String root = Environment.getExternalStorageDirectory() + "/";
        AppState.cache.put("com.zing.mp3", root + "ZingMp3");
        AppState.cache.put("com.zing.zalo", root + "zalo");
        AppState.cache.put("com.facebook.katana", root + "com.facebook.katana");
        AppState.cache.put("com.facebook.orca", root + "com.facebook.orca");
        AppState.cache.put("com.whatsapp", root + "WhatsApp");
        AppState.cache.put("com.dianxinos.dxbs", root + "dianxin");
        AppState.cache.put("com.viber.voip", root + "viber");
        AppState.cache.put("ht.nct", root + "NCT");
        AppState.cache.put("com.qihoo.security", root + "360");
        AppState.cache.put("bms.main", root + "BKAV");
        // commit writes synchronously before onCreate returns. Any screen started afterwards
        // therefore sees the zipcode key already holding the SIM country code.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        String code = AppUtils.getSimCountry(this);
        LocaleHelper.applySavedLanguage(this);
        editor.putString("zipcode", code);
        editor.commit();

    }
}
