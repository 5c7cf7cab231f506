/*
 * Robolectric tests of the white-list screen, the RAM cleaning screen and the add-to-white-list
 * fragment. All of them read and write the "white_list" preference, a run of package names each
 * ending in ';'. Set-up installs two user apps and one system app and stores a list holding only
 * the first. MemoryShadow gives the RAM scan a memory figure for each process. Each test starts a
 * screen, waits for background loading to fill the list, then clicks check boxes and compares the
 * stored string and the count title.
 */
package com.alnozo.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.fragment.AddWhiteListFragment;
import com.alnozo.service.CleanRamService;
import com.alnozo.ui.CleanRamActivity;
import com.alnozo.ui.WhiteListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;

/** Jobs 24 and 25: the white list screen, the RAM scan honouring it, and the add-to-white-list fragment. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppsWhiteListTest.MemoryShadow.class)
public class AppsWhiteListTest extends AppsTestBase {

    /** Robolectric answers getProcessMemoryInfo with null (no system server): 1 MB for each process here. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new Debug.MemoryInfo();
                // Only otherPss is set; the other MemoryInfo fields keep their default of 0.
                result[i].otherPss = 1024;
            }
            return result;
        }
    }

    private WhiteListActivity activity;
    private String self;

    @Before
    public void setUp() throws Exception {
        install(ALPHA, "Alpha", false, MB, 0);
        install(BETA, "Beta", false, MB, 0);
        // The true flag makes this a system app, which the user-app lists leave out.
        install(CORE, "Core", true, MB, 0);
        // The app itself is installed by setUpApps, so its label becomes the third row of the
        // user-app list.
        self = pm.getApplicationLabel(app.getApplicationInfo()).toString();
        // commit() writes synchronously, so the list is stored before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("white_list", ALPHA + ";").commit();
    }

    private RecyclerView startWhiteList() throws Exception {
        activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.rvWhiteList);
        // Three rows: the two user apps plus the app itself. The system app is not among them.
        waitFor(() -> count(list) == 3);
        return list;
    }

    private CheckBox box(RecyclerView list, int nameId, String label, int boxId) {
        return row(list, nameId, label).findViewById(boxId);
    }

    private String countText(int n) {
        // title_whitelist is a format string with one integer placeholder, filled here with the
        // number of ticked rows.
        return String.format(activity.getString(R.string.title_whitelist), n);
    }

    @Test
    public void job24_whiteListShowsStoredTicksAndRewritesThem() throws Exception {
        RecyclerView list = startWhiteList();
        // Rows come in the order Alpha, Beta, then the app's own label.
        assertEquals(Arrays.asList("Alpha", "Beta", self), texts(list, R.id.name));
        assertTrue(box(list, R.id.name, "Alpha", R.id.check).isChecked());
        assertFalse(box(list, R.id.name, "Beta", R.id.check).isChecked());
        TextView count = activity.findViewById(R.id.tvCount);
        assertEquals(countText(1), count.getText().toString());

        // Ticking Beta appends its entry after the existing one. idle() runs the work the click
        // posted before the stored string is read.
        box(list, R.id.name, "Beta", R.id.check).performClick();
        idle();
        assertEquals(ALPHA + ";" + BETA + ";", whiteList());
        assertEquals(countText(2), count.getText().toString());
        // Unticking Alpha removes only its entry and keeps Beta's.
        box(list, R.id.name, "Alpha", R.id.check).performClick();
        idle();
        assertEquals(BETA + ";", whiteList());
    }

    @Test
    public void job24_showingTheListKeepsWhiteListedAppsItDoesNotShow() throws Exception {
        // Core, a system app, was white-listed from the RAM list; this screen lists user apps only.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("white_list", ALPHA + ";" + CORE + ";").commit();
        RecyclerView list = startWhiteList();
        assertTrue(box(list, R.id.name, "Alpha", R.id.check).isChecked());
        idle();
        // The system app's entry survives even though its row is never shown, so rewriting the
        // list must not drop packages the screen does not list.
        assertEquals(ALPHA + ";" + CORE + ";", whiteList());
    }

    @Test
    public void job24_ramScanLeavesWhiteListedAppsOut() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Two running processes with pids 101 and 102. Alpha is white-listed, so only Beta should
        // be offered for killing.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(ALPHA, 101, new String[]{ALPHA}),
                new ActivityManager.RunningAppProcessInfo(BETA, 102, new String[]{BETA})));
        Service service = Robolectric.buildService(CleanRamService.class).create().get();
        Intent bind = new Intent(app, CleanRamService.class);
        // Robolectric only connects bindService when a binder is registered for the intent, so the
        // service is built by hand and its onBind result handed over for CleanRamActivity to bind
        // to.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, CleanRamService.class), service.onBind(bind));

        CleanRamActivity ram = Robolectric.buildActivity(CleanRamActivity.class).setup().get();
        final TextView count = ram.findViewById(R.id.countApp);
        // A count text of "1" shows the scan has finished and left one process.
        waitFor(() -> "1".equals(count.getText().toString()));
        RecyclerView list = ram.findViewById(R.id.lvProcess);
        assertEquals(Arrays.asList("Beta"), texts(list, R.id.app_name));
    }

    @Test
    public void job25_addMenuShowsFragmentThatAppendsTickedPackagesOnceAndGoesBack() throws Exception {
        final RecyclerView list = startWhiteList();
        // The add item must be in the options menu before it is clicked.
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_add));
        shadowOf(activity).clickMenuItem(R.id.action_add);
        idle();
        // The fragment is placed in android.R.id.content, so it is looked up there.
        AddWhiteListFragment fragment = (AddWhiteListFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(((FloatingActionButton) fragment.getView().findViewById(R.id.btnApply)).getDrawable());
        RecyclerView all = fragment.getView().findViewById(R.id.rvAllApps);
        // The fragment lists three user apps, the system app is absent, and Alpha starts unticked
        // even though it is already white-listed.
        assertEquals(3, texts(all, R.id.app_name).size());
        assertFalse(texts(all, R.id.app_name).contains("Core"));
        assertFalse(box(all, R.id.app_name, "Alpha", R.id.cbKill).isChecked());

        // Ticking Alpha and Beta while Alpha is already stored must still give one entry each:
        // "com.test.alpha;com.test.beta;".
        box(all, R.id.app_name, "Alpha", R.id.cbKill).performClick();
        box(all, R.id.app_name, "Beta", R.id.cbKill).performClick();
        fragment.getView().findViewById(R.id.btnApply).performClick();
        idle();
        assertEquals(ALPHA + ";" + BETA + ";", whiteList());
        // Applying removes the fragment but leaves the activity running.
        assertFalse(fragment.isAdded());
        assertFalse(activity.isFinishing());

        // The list is read again, so a later tick there keeps what the fragment added.
        waitFor(() -> box(list, R.id.name, "Beta", R.id.check).isChecked());
        // Unticking Alpha afterwards leaves only Beta, which shows the screen reloaded the list
        // the fragment wrote.
        box(list, R.id.name, "Alpha", R.id.check).performClick();
        idle();
        assertEquals(BETA + ";", whiteList());
    }
}
