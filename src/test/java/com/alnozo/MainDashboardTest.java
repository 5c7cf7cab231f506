/*
 * Tests of the Main dashboard built on MainTestBase helpers. Each test seeds system or preference
 * state, starts Main, then checks gauges, counters, card clicks, menu items or the ongoing
 * notification. The gauges climb over time, so settle() polls a gauge until it rests instead of
 * idling for a fixed span.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.systeminfo.SystemInfoActivity;
import com.alnozo.ui.AboutActivity;
import com.alnozo.ui.AppManagementActivity;
import com.alnozo.ui.BatterySaveActivity;
import com.alnozo.ui.BoostActivity;
import com.alnozo.ui.CleanRamActivity;
import com.alnozo.ui.CleanTrashFileActivity;
import com.alnozo.ui.CoolActivity;
import com.alnozo.ui.Main;
import com.alnozo.util.AppUtils;
import com.alnozo.util.CleanStats;
import com.alnozo.util.StorageHelper;
import com.alnozo.widget.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5 (dashboard) and 9 (quick-action notification). */
@RunWith(RobolectricTestRunner.class)
public class MainDashboardTest extends MainTestBase {

    /**
     * One day in milliseconds, used to move the stored last-open time back a day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /** Idles until the gauge rests (unchanged for 300 ms) or 10 s pass; gives its value. */
    private static int settle(ArcProgress arc) throws InterruptedException {
        // -1 never matches a clamped gauge value, so the first reading always counts as a change.
        int last = -1;
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling runs queued main-thread work. The 2 ms real sleep below lets wall-clock time
            // pass between readings.
            idle();
            int now = arc.getProgress();
            if (now != last) {
                last = now;
                stableSince = System.currentTimeMillis();
            } else if (now > 0 && System.currentTimeMillis() - stableSince > 300) {
                break;
            }
            Thread.sleep(2);
        }
        return last;
    }

    @Test
    public void gaugesClimbToUsedShareOfRamAndStorage() throws Exception {
        long totalRam = AppUtils.getTotalMemory(app());
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // A quarter of RAM is free, so 75% is used and the process gauge should settle at 75.
        mi.availMem = totalRam / 4;
        mi.totalMem = totalRam;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // The arguments are blockCount, freeBlocks and availableBlocks. 1000 blocks with 400 free
        // leaves 600 used, which is 60% for the storage gauge.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);

        Main main = startMain(null);
        ArcProgress process = main.findViewById(R.id.arc_process);
        ArcProgress store = main.findViewById(R.id.arc_store);

        assertEquals(75, settle(process));
        assertEquals(60, settle(store));
        long block = 4096;
        // ShadowStatFs reports 4096-byte blocks, so 600 and 1000 blocks give the used and total
        // bytes. textExtra is private in ArcProgress, so it is read by reflection.
        assertEquals(StorageHelper.formatSize(600 * block) + "/" + StorageHelper.formatSize(1000 * block),
                ReflectionHelpers.getField(store, "textExtra"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.card4).getVisibility());
    }

    @Test
    public void gaugesStopWhenTheDashboardIsDestroyed() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, new Intent(app(), Main.class)).setup();
        ArcProgress process = controller.get().findViewById(R.id.arc_process);
        ArcProgress store = controller.get().findViewById(R.id.arc_store);
        // After pause, stop and destroy, two readings 300 ms apart must match, so no gauge update
        // may keep running once Main is destroyed.
        controller.pause().stop().destroy();
        // The first sleep and idle let already-queued work finish before the baseline is read.
        Thread.sleep(100);
        idle();
        int processAtEnd = process.getProgress(), storeAtEnd = store.getProgress();
        Thread.sleep(300);
        idle();
        assertEquals(processAtEnd, process.getProgress());
        assertEquals(storeAtEnd, store.getProgress());
    }

    @Test
    public void cleanedTodayAndTotalShowRecordedSizesAndANewDayStartsFromZero() {
        // Two cleans of 1024 bytes make 2048 for today, shown as 2 kB on both counters.
        AppUtils.recordCleaned(app(), 1024);
        AppUtils.recordCleaned(app(), 1024);
        assertEquals(2048, CleanStats.getCleanedToday(prefs()));
        Main main = startMain(null);
        assertEquals("2 kB", ((TextView) main.findViewById(R.id.tvCleanedToday)).getText().toString());
        assertEquals("2 kB", ((TextView) main.findViewById(R.id.tvCleanedTotal)).getText().toString());

        // The last clean was yesterday: today starts again from what this clean freed.
        prefs().edit().putLong("time_last_open_app", System.currentTimeMillis() - DAY).commit();
        // Moving time_last_open_app back a day must make today restart with this clean's 3072
        // bytes (3 kB), while the total becomes 2 + 3 = 5 kB.
        AppUtils.recordCleaned(app(), 3072);
        main = startMain(null);
        assertEquals("3 kB", ((TextView) main.findViewById(R.id.tvCleanedToday)).getText().toString());
        assertEquals("5 kB", ((TextView) main.findViewById(R.id.tvCleanedTotal)).getText().toString());
    }

    @Test
    public void trashCardAsksStoragePermissionThenOpensTrashOrToasts() {
        Main main = startMain(null);
        // card1 is the trash card. The first click asks for READ_EXTERNAL_STORAGE; refusing it
        // toasts requestpermisson_fail and starts nothing.
        main.findViewById(R.id.card1).performClick();
        Intent refused = assertPermissionAsked(main, Manifest.permission.READ_EXTERNAL_STORAGE);
        answerPermission(main, refused, Manifest.permission.READ_EXTERNAL_STORAGE, false);
        assertEquals(app().getString(R.string.requestpermisson_fail), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        main.findViewById(R.id.card1).performClick();
        Intent granted = assertPermissionAsked(main, Manifest.permission.READ_EXTERNAL_STORAGE);
        answerPermission(main, granted, Manifest.permission.READ_EXTERNAL_STORAGE, true);
        assertStarted(CleanTrashFileActivity.class);

        // Once granted, the card opens the trash screen straight away.
        main.findViewById(R.id.card1).performClick();
        assertStarted(CleanTrashFileActivity.class);
    }

    @Test
    public void ramBatteryAndAppCardsOpenTheirScreens() {
        Main main = startMain(null);
        main.findViewById(R.id.card2).performClick();
        assertStarted(CleanRamActivity.class);
        main.findViewById(R.id.card3).performClick();
        assertStarted(BatterySaveActivity.class);
        main.findViewById(R.id.card4).performClick();
        assertStarted(AppManagementActivity.class);

        // A clean ran a minute ago: the device counts as stable.
        prefs().edit().putLong("time_last_clean", System.currentTimeMillis() - 60000).commit();
        // With a clean one minute ago, card2 toasts your_device_has_been_stable and opens nothing,
        // where before it opened the RAM screen.
        main.findViewById(R.id.card2).performClick();
        assertNull(nextStarted());
        assertEquals(app().getString(R.string.your_device_has_been_stable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensSettingsSystemInfoAboutAndAsksForAnAd() {
        Main main = startMain(null);
        shadowOf(main).clickMenuItem(R.id.action_systeminfo);
        assertStarted(SystemInfoActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_about);
        assertStarted(AboutActivity.class);
        // The ads item starts no activity; only the absence of a launch is checked.
        shadowOf(main).clickMenuItem(R.id.action_ads);
        assertNull(nextStarted());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // A second of idle time lets the pager move to index 2, the settings page.
        idleFor(1000);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pagerMain)).getCurrentItem());
    }

    @Test
    public void dashboardPostsQuickActionNotificationWithFiveButtons() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        startMain(null);
        // The quick-action notification is looked up under id 0. FLAG_NO_CLEAR keeps it through a
        // clear-all.
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        // The RemoteViews layout is inflated into a real view so its buttons can be clicked as on
        // the notification shade.
        View buttons = n.contentView.apply(app(), new FrameLayout(app()));

        // The first three buttons reopen Main with extra page equal to their index: main 0,
        // toolbox 1, setting 2.
        int[] ids = {R.id.main, R.id.toolbox, R.id.setting};
        for (int page = 0; page < 3; page++) {
            buttons.findViewById(ids[page]).performClick();
            // Idling lets the pending intent behind the click be delivered before the started
            // activity is read.
            idle();
            Intent open = assertStarted(Main.class);
            assertEquals(page, open.getIntExtra("page", -1));
        }
        buttons.findViewById(R.id.fan).performClick();
        idle();
        assertStarted(CoolActivity.class);
        buttons.findViewById(R.id.boots).performClick();
        idle();
        assertStarted(BoostActivity.class);
    }

    @Test
    public void quickActionTurnedOffMeansNoNotification() {
        // With enable_quick_action set to false before Main starts, no notification of any id is
        // posted.
        prefs().edit().putBoolean("enable_quick_action", false).commit();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        startMain(null);
        assertEquals(0, shadowOf(nm).size());
    }
}
