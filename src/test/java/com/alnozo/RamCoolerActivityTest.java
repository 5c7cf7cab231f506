/*
 * Tests for the cooler screen. It reads the battery temperature and shows it as digit images in
 * Celsius or Fahrenheit. It picks a heat level that indexes both the background colour array and
 * the message array. The scan button opens FanActivity and closes the screen.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.ui.CoolerActivity;
import com.alnozo.ui.FanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 14: the cooler temperature screen. */
public class RamCoolerActivityTest extends RamTestBase {

    private CoolerActivity cooler(int tenthsCelsius) {
        // The battery temperature is in tenths of a degree Celsius. It is sent sticky before the
        // activity is built, so the activity reads it when it is created.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius));
        return Robolectric.buildActivity(CoolerActivity.class, new Intent(app, CoolerActivity.class)).setup().get();
    }

    private int image(CoolerActivity activity, int id) {
        // Compares the resource id each digit drawable was made from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertLevel(CoolerActivity activity, int level) {
        // The same level index picks both the background colour and the message.
        assertEquals(app.getResources().getIntArray(R.array.color_bg_cooler)[level],
                ((ColorDrawable) activity.findViewById(R.id.root).getBackground()).getColor());
        assertEquals(app.getResources().getStringArray(R.array.cooler_msg)[level],
                ((TextView) activity.findViewById(R.id.msg)).getText().toString());
    }

    @Test
    public void showsCelsiusDigitsWithTheHeatLevelAndScanOpensTheFanList() {
        // 355 is 35.5 °C, shown as 3, 5, dot, 5, at level 1.
        CoolerActivity activity = cooler(355);

        assertEquals(R.drawable.ic_temp_celsius, image(activity, R.id.c));
        assertEquals(R.drawable.temp_3, image(activity, R.id.t1));
        assertEquals(R.drawable.temp_5, image(activity, R.id.t2));
        assertEquals(R.drawable.temp_dot, image(activity, R.id.t3));
        assertEquals(R.drawable.temp_5, image(activity, R.id.t4));
        assertLevel(activity, 1);

        activity.findViewById(R.id.btnScan).performClick();
        assertEquals(FanActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsFahrenheitWhenSetAndTheHotLevelAbove37() {
        prefs().edit().putString("temperature", "\u00b0F").commit();
        // 400 is 40.0 °C, which is 40 × 9 / 5 + 32 = 104 °F, shown as 1, 0, 4, at level 2.
        CoolerActivity activity = cooler(400);

        assertEquals(R.drawable.ic_temp_fahrenheit, image(activity, R.id.c));
        assertEquals(R.drawable.temp_1, image(activity, R.id.t1));
        assertEquals(R.drawable.temp_0, image(activity, R.id.t2));
        assertEquals(R.drawable.temp_4, image(activity, R.id.t3));
        assertLevel(activity, 2);
    }

    @Test
    public void thirtyDegreesIsStillTheCoolLevel() {
        // 300 is 30.0 °C, which is level 0.
        assertLevel(cooler(300), 0);
    }
}
