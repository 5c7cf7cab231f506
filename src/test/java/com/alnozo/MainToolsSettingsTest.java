/*
 * Tests of Main's toolbox tiles, its settings rows and the About screen. Each test opens Main
 * through startMain, clicks views by id, and then checks started intents, toasts, shared
 * preferences, posted notifications and launcher-shortcut broadcasts. Each started intent is read
 * once from the queue. Toast text is reset between checks so an old toast cannot satisfy a new
 * assertion.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alnozo.backup.call.LogCallActivity;
import com.alnozo.cleanify.R;
import com.alnozo.ui.AboutActivity;
import com.alnozo.ui.AppManagementActivity;
import com.alnozo.ui.BatterySaveActivity;
import com.alnozo.ui.BoostActivity;
import com.alnozo.ui.CoolActivity;
import com.alnozo.ui.CoolerActivity;
import com.alnozo.ui.Main;
import com.alnozo.ui.WhiteListActivity;
import com.alnozo.util.LocaleHelper;
import com.alnozo.util.TemperatureHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 6 (toolbox), 7 (settings) and 8 (About). */
@RunWith(RobolectricTestRunner.class)
public class MainToolsSettingsTest extends MainTestBase {

    /**
     * Clicks a row of the most recent dialog, which must be a list AlertDialog, passing the
     * position as both position and id. idle then lets posted work finish.
     */
    private void pickFromLatestDialog(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void toolboxTilesOpenScreensOrToast() {
        Main main = startMain(null);
        main.findViewById(R.id.batterySaver).performClick();
        assertStarted(BatterySaveActivity.class);
        main.findViewById(R.id.managerApps).performClick();
        assertStarted(AppManagementActivity.class);
        main.findViewById(R.id.fan).performClick();
        assertStarted(CoolerActivity.class);

        main.findViewById(R.id.junk_picture).performClick();
        // This tile answers with the literal text junk_picture rather than opening a screen.
        assertEquals("junk_picture", ShadowToast.getTextOfLatestToast());
        // These three tiles only toast the coming-soon string.
        int[] soon = {R.id.fileManager, R.id.largeFile, R.id.backupSms};
        for (int id : soon) {
            // Clears earlier toasts so each tile must raise its own.
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals(app().getString(R.string.comingsoon), ShadowToast.getTextOfLatestToast());
        }
        // None of the toast-only tiles queued a start.
        assertNull(nextStarted());

        // Cooled a minute ago: the cooler stays shut.
        prefs().edit().putLong("last_time_cool", System.currentTimeMillis() - 60000).commit();
        // The last cooling was 60 000 ms ago, inside the refusal window, so the cooler tile now
        // only toasts.
        main.findViewById(R.id.fan).performClick();
        assertNull(nextStarted());
        assertEquals(app().getString(R.string.your_device_has_been_stable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callLogTileAsksForThePermissionFirst() {
        Main main = startMain(null);
        main.findViewById(R.id.backupCall).performClick();
        // The first tap asks for READ_CALL_LOG, and the call log screen only opens after the grant
        // is delivered.
        Intent request = assertPermissionAsked(main, Manifest.permission.READ_CALL_LOG);
        answerPermission(main, request, Manifest.permission.READ_CALL_LOG, true);
        assertStarted(LogCallActivity.class);

        // With the permission now granted, the second tap opens the screen without asking.
        main.findViewById(R.id.backupCall).performClick();
        assertStarted(LogCallActivity.class);
    }

    @Test
    public void languageChoiceIsSavedAppliedAndReopensMainOnSettings() {
        Main main = startMain(null);
        main.findViewById(R.id.tvLanguage).performClick();
        // Row 1 of the language dialog is "es", as the stored values below show.
        pickFromLatestDialog(1);

        assertEquals("es", prefs().getString("language", null));
        // The chosen row index is stored next to the language code.
        assertEquals(1, prefs().getInt("language_pos", 0));
        assertEquals("es", LocaleHelper.getCurrentLanguage(app()));
        assertTrue(main.isFinishing());
        // Main finishes and restarts itself with a true "language" extra and
        // FLAG_ACTIVITY_CLEAR_TOP set.
        Intent again = assertStarted(Main.class);
        assertTrue(again.getBooleanExtra("language", false));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void temperatureSoundWidgetAndQuickActionAreSaved() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Main main = startMain(null);
        TextView temp = main.findViewById(R.id.tvTemp);
        // Celsius is the default unit before anything is chosen.
        assertEquals("°C", temp.getText().toString());
        main.findViewById(R.id.temp).performClick();
        // Row 1 of the unit dialog is Fahrenheit; the label updates at once, without a restart.
        pickFromLatestDialog(1);
        assertEquals("°F", prefs().getString("temperature", null));
        assertEquals("°F", temp.getText().toString());
        assertFalse(TemperatureHelper.isCelsius(app()));

        main.findViewById(R.id.enablesound).performClick();
        // Sound defaults to on, so one tap turns it off; the widget defaults to off and one tap
        // turns it on.
        assertFalse(prefs().getBoolean("enable_sound", true));
        main.findViewById(R.id.enableWidget).performClick();
        assertTrue(prefs().getBoolean("enable_widget", false));

        // One notification, the quick action, is already posted when Main starts.
        assertEquals(1, shadowOf(nm).size());
        main.findViewById(R.id.enableQuickAction).performClick();
        assertFalse(prefs().getBoolean("enable_quick_action", true));
        // Turning the quick action off cancels its notification, and turning it back on posts it
        // again with id 0.
        assertEquals(0, shadowOf(nm).size());
        main.findViewById(R.id.enableQuickAction).performClick();
        assertTrue(prefs().getBoolean("enable_quick_action", false));
        assertNotNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void settingsLinksStartTheirIntents() {
        Main main = startMain(null);
        // The white-list label is the literal English text "White list".
        assertEquals("White list", ((TextView) main.findViewById(R.id.tvWhiteList)).getText().toString());
        main.findViewById(R.id.tvWhiteList).performClick();
        assertStarted(WhiteListActivity.class);
        main.findViewById(R.id.tvAbout).performClick();
        assertStarted(AboutActivity.class);

        main.findViewById(R.id.tvRate).performClick();
        // Rating and sharing both use the Play Store page for the app's own package.
        String store = "http://play.google.com/store/apps/details?id=" + app().getPackageName();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());
        main.findViewById(R.id.tvShare).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        for (int id : new int[]{R.id.tvFeedback, R.id.tvLocalization}) {
            main.findViewById(id).performClick();
            // Feedback and localization start a chooser whose EXTRA_INTENT is a send intent; its
            // first address is R.string.contact.
            Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals(app().getString(R.string.contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        }

        // Counting first means only the broadcasts from this tap are checked.
        int before = shadowOf(app()).getBroadcastIntents().size();
        main.findViewById(R.id.tvShortCut).performClick();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // One tap sends two shortcut requests: boost first, then cool.
        assertEquals(before + 2, sent.size());
        Class<?>[] targets = {BoostActivity.class, CoolActivity.class};
        for (int i = 0; i < 2; i++) {
            Intent shortcut = sent.get(before + i);
            assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
            Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(targets[i].getName(), target.getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsNameAndVersionAndUpOrBackCloseIt() {
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        assertEquals(app().getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.tvAppName)).getText().toString());
        // The version line is the fixed text "Version 1.0".
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        // The Up button, android.R.id.home, finishes the screen.
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());

        // A fresh instance is needed, because the first one is already finishing.
        AboutActivity second = Robolectric.buildActivity(AboutActivity.class).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
