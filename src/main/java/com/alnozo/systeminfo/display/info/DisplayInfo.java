/*
 * Reads display values from system settings, the window manager and resources, and returns them as
 * text or as a plain int.
 */
package com.alnozo.systeminfo.display.info;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Provides information about the display.
 */
public class DisplayInfo {


    public static String getBrightness(Activity activity) {
        int brightness = 0;
        brightness = Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, -1);

        // The setting runs 0 to 255 and is scaled to a percent in integer math, e.g. 128 gives
        // 12800/255 = 50, so "50%"; a missing setting (-1) gives -100/255 = 0, so "0%".
        return brightness * 100 / 255 + "%";
    }

    public static String getScreenResolution(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        return point.x + " x " + point.y;
    }


    /**
     * 获得屏幕像素点每英寸
     */
    public static int getDensityDpi(Activity activity) {
        // Density 2.75, for example, gives 440.
        return (int) (activity.getResources().getDisplayMetrics().density * 160.0F);
    }

    public static String getRefreshRate(Activity activity) {
        return ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate() + "Hz";
    }

}
