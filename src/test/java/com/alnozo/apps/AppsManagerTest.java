/*
 * Tests the app manager: a two-tab pager over a user-apps page and a system-apps page, each a
 * RecyclerView of installed apps with size, install date, a sort menu and a bottom bar for ticked
 * apps. start() builds the activity and idles. list() finds the page fragment among the activity's
 * fragments and waits for its list to reach the expected count, since pages fill in the
 * background. Ticking rows feeds the bar's count and size, and the backup and uninstall buttons
 * open a dialog that confirm() accepts. Backups are checked as 64-byte files in the APK backup
 * folder under the storage root, and uninstalls as ACTION_DELETE intents.
 */
package com.alnozo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.fragment.PageSystemApplication;
import com.alnozo.fragment.PageUserApplication;
import com.alnozo.ui.AppManagementActivity;
import com.astuetz.PagerSlidingTabStrip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Jobs 21-23: the app manager's tabs, its user-apps page and its system-apps page. */
@RunWith(RobolectricTestRunner.class)
public class AppsManagerTest extends AppsTestBase {

    /**
     * Set by start() or directly in the last test; list() reads fragments from it.
     */
    private AppManagementActivity activity;

    private AppManagementActivity start() {
        activity = Robolectric.buildActivity(AppManagementActivity.class).setup().get();
        idle();
        return activity;
    }

    private RecyclerView list(Class<? extends Fragment> page, int size) throws Exception {
        Fragment fragment = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // If several fragments match, the last one wins.
            if (page.isInstance(f)) fragment = f;
        }
        assertNotNull(fragment);
        final RecyclerView list = fragment.getView().findViewById(R.id.listView);
        // The count is read again on each round, since rows arrive after a background load.
        waitFor(() -> count(list) == size);
        return list;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tick(RecyclerView list, String label) {
        row(list, R.id.app_name, label).findViewById(R.id.cbKill).performClick();
        // Idling lets the click's posted updates reach the bottom bar before the test reads it.
        idle();
    }

    private void confirm() {
        // Always the newest dialog, so each confirm acts on the dialog its preceding click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    private static long date(int year) {
        // GregorianCalendar counts months from 0, so 5 is June; the tests check only the year.
        return new GregorianCalendar(year, 5, 1).getTimeInMillis();
    }

    private void userApps() throws Exception {
        install(ALPHA, "Alpha", false, 5 * MB, date(2020));
        install(BETA, "Beta", false, 9 * MB, date(2021));
        install("com.test.gamma", "Gamma", false, 5 * MB, date(2019));
        // Core is a system app, so it appears only on the system page; the user page's fourth row
        // is the test app itself.
        install(CORE, "Core", true, 2 * MB, 0);
    }

    @Test
    public void job21_managerShowsUserAndSystemTabsOverPager() {
        start();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The strip's first child holds one view per tab.
        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        // Case is ignored, so the check holds whatever capitalisation the tab applies.
        assertTrue(((TextView) tabs.getChildAt(0)).getText().toString().equalsIgnoreCase("User"));
        assertTrue(((TextView) tabs.getChildAt(1)).getText().toString().equalsIgnoreCase("System"));
        assertEquals(0, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        // Fragment order follows the pager positions.
        assertTrue(pages.get(0) instanceof PageUserApplication);
        assertTrue(pages.get(1) instanceof PageSystemApplication);
    }

    @Test
    public void job22_userPageListsSizesDatesAndSortsFromMenu() throws Exception {
        userApps();
        start();
        RecyclerView list = list(PageUserApplication.class, 4);
        String self = pm.getApplicationLabel(app.getApplicationInfo()).toString();
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", self), texts(list, R.id.app_name));
        View alpha = row(list, R.id.app_name, "Alpha");
        // Alpha's 5 * MB, shown with two decimals on the row while the page totals use whole
        // units.
        assertEquals("5.00 MB", text(alpha, R.id.app_size));
        assertTrue(text(alpha, R.id.dateInstall).contains("2020"));
        View page = (View) list.getParent();
        assertEquals("4", text(page, R.id.countApp));
        // 5 + 9 + 5 = 19 MB from Alpha, Beta and Gamma; Core belongs to the system page.
        assertEquals("19 MB", text(page, R.id.totalSize));

        // Equal sizes keep their order: the sort compares values, not objects.
        shadowOf(activity).clickMenuItem(R.id.action_sort_size);
        // Beta's 9 MB leads; Alpha and Gamma are both 5 MB and keep their name order.
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma", self), texts(list, R.id.app_name));
        shadowOf(activity).clickMenuItem(R.id.action_sort_date);
        // Newest first, 2021, 2020, 2019; the app's own row is left out of the check because no
        // date is set for it here.
        assertEquals(Arrays.asList("Beta", "Alpha", "Gamma"), texts(list, R.id.app_name).subList(0, 3));
        shadowOf(activity).clickMenuItem(R.id.action_sort_name);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", self), texts(list, R.id.app_name));
    }

    @Test
    public void job22_tickedAppsShowInBottomBarAndAreBackedUpAndUninstalled() throws Exception {
        userApps();
        start();
        RecyclerView list = list(PageUserApplication.class, 4);
        View page = (View) list.getParent();
        View bar = page.findViewById(R.id.btn);
        // Hidden while nothing is ticked.
        assertEquals(View.GONE, bar.getVisibility());
        tick(list, "Alpha");
        tick(list, "Beta");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("2", text(page, R.id.countAppChecked));
        // 5 + 9 = 14 MB for Alpha and Beta.
        assertEquals("14 MB", text(page, R.id.sizeSelected));
        tick(list, "Beta");
        assertEquals("1", text(page, R.id.countAppChecked));
        tick(list, "Alpha");
        // Unticking the last app hides the bar again.
        assertEquals(View.GONE, bar.getVisibility());

        tick(list, "Alpha");
        page.findViewById(R.id.btnBackup).performClick();
        // The dialog shows Alpha's 5 MB.
        assertEquals("5 MB", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.size)).getText().toString());
        confirm();
        final File backup = new File(root(), "Cleanify/APK/" + ALPHA + ".apk");
        // The copy runs off the main thread, so the test polls for the file's length and then for
        // a toast naming the backup folder.
        waitFor(() -> backup.length() == 64);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("/Cleanify/APK/"));

        // The backup unticked Alpha; tick both for the uninstall.
        tick(list, "Alpha");
        tick(list, "Beta");
        assertEquals("2", text(page, R.id.countAppChecked));
        page.findViewById(R.id.btnUninstall).performClick();
        confirm();
        Set<String> uninstalled = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            // The two delete intents may come in either order, so they are gathered in a set.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_DELETE, next.getAction());
            uninstalled.add(next.getDataString());
        }
        assertEquals(new HashSet<>(Arrays.asList("package:" + ALPHA, "package:" + BETA)), uninstalled);
    }

    @Test
    public void job22_rowMenuOpensAppStorePageAndDetails() throws Exception {
        userApps();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ALPHA);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = ALPHA;
        main.activityInfo.name = ALPHA + ".Main";
        // Registered so that the launch intent for Alpha resolves to its Main activity.
        shadowOf(pm).addResolveInfoForIntent(launch, main);
        start();
        RecyclerView list = list(PageUserApplication.class, 4);
        row(list, R.id.app_name, "Alpha").findViewById(R.id.menu_more).performClick();
        // The adapter is the popup's item listener, so items are fired directly without showing a
        // menu.
        PopupMenu.OnMenuItemClickListener menu = (PopupMenu.OnMenuItemClickListener) list.getAdapter();

        menu.onMenuItemClick(new RoboMenuItem(R.id.action_open_package));
        assertEquals(ALPHA + ".Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.onMenuItemClick(new RoboMenuItem(R.id.action_search));
        assertEquals("https://play.google.com/store/apps/details?id=" + ALPHA,
                shadowOf(activity).getNextStartedActivity().getDataString());
        menu.onMenuItemClick(new RoboMenuItem(R.id.action_detail));
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The system settings details action, pointed at Alpha's package URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + ALPHA, details.getDataString());
    }

    @Test
    public void job23_systemPageListsSortsAndBacksUpSystemApps() throws Exception {
        install(ALPHA, "Alpha", false, 5 * MB, 0);
        install(CORE, "Core", true, 2 * MB, 0);
        install("com.test.radio", "Radio", true, 7 * MB, 0);
        start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Moving to the second page creates the system fragment; idling lets it start loading.
        idle();
        RecyclerView list = list(PageSystemApplication.class, 2);
        // Only system apps appear, so the user app Alpha is absent.
        assertEquals(Arrays.asList("Core", "Radio"), texts(list, R.id.app_name));
        assertEquals("2.00 MB", text(row(list, R.id.app_name, "Core"), R.id.app_size));
        View page = (View) list.getParent();
        // 2 + 7 = 9 MB.
        assertEquals("9 MB", text(page, R.id.totalSize));
        shadowOf(activity).clickMenuItem(R.id.action_sort_size);
        // Radio's 7 MB leads Core's 2 MB.
        assertEquals(Arrays.asList("Radio", "Core"), texts(list, R.id.app_name));

        tick(list, "Radio");
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn).getVisibility());
        // System apps can be backed up but this page offers no uninstall.
        assertEquals(View.GONE, page.findViewById(R.id.btnUninstall).getVisibility());
        page.findViewById(R.id.btnBackup).performClick();
        confirm();
        final File backup = new File(root(), "Cleanify/APK/com.test.radio.apk");
        waitFor(() -> backup.length() == 64);
        // Only ticked apps are copied, so Core gets no backup.
        assertFalse(new File(root(), "Cleanify/APK/" + CORE + ".apk").exists());
    }

    @Test
    public void job23_backupGoesOnAfterTheScreenIsLeft() throws Exception {
        install(CORE, "Core", true, 2 * MB, 0);
        ActivityController<AppManagementActivity> controller =
                Robolectric.buildActivity(AppManagementActivity.class).setup();
        activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        // The next line calls list() again to find the same page after the tick.
        tick(list(PageSystemApplication.class, 1), "Core");
        ((View) list(PageSystemApplication.class, 1).getParent()).findViewById(R.id.btnBackup).performClick();
        // The backup runs only once the user has left the screen.
        PausedExecutorService background = new PausedExecutorService();
        // Set after the backup click but before confirm, so the task that confirm queues waits in
        // this executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        confirm();
        controller.pause().stop().destroy();
        // The queued backup runs only after the activity is destroyed; idling then delivers its
        // main-thread result.
        background.runAll();
        idle();

        // The file still reaches 64 bytes and the toast still appears, even with the activity
        // gone.
        assertEquals(64, new File(root(), "Cleanify/APK/" + CORE + ".apk").length());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/Cleanify/APK/"));
    }
}
