/*
 * Tests the ViewPager screens of Main, Main2 and FragmentActivityDemo, and Main's rating prompt.
 * pageAt looks up a page's fragment by the tag FragmentPagerAdapter gives it, so tests can check
 * which fragment class sits at each position. The rating tests seed count_exit_app in preferences,
 * press back on Main and follow the dialog's buttons.
 */
package com.alnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;

import com.alnozo.cleanify.R;
import com.alnozo.fragment.MainFragment;
import com.alnozo.fragment.SettingFragment;
import com.alnozo.fragment.ToolBoxFragment;
import com.alnozo.ui.FragmentActivityDemo;
import com.alnozo.ui.Main;
import com.alnozo.ui.Main2;

import me.relex.circleindicator.CircleIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 (Main pager, extras, rating prompt) and 4 (Main2 and FragmentActivityDemo). */
@RunWith(RobolectricTestRunner.class)
public class MainPagerTest extends MainTestBase {

    private static Class<?> pageAt(FragmentActivity a, int pagerId, int pos) {
        // The tag has the form android:switcher:<pager id>:<position>. A fragment that does not
        // exist makes getClass throw a NullPointerException and fails the test.
        return a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pagerId + ":" + pos).getClass();
    }

    @Test
    public void mainPagesDashboardToolboxSettingsAndFollowsExtras() {
        Main main = startMain(null);
        ViewPager pager = main.findViewById(R.id.pagerMain);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(MainFragment.class, pageAt(main, R.id.pagerMain, 0));
        assertEquals(ToolBoxFragment.class, pageAt(main, R.id.pagerMain, 1));
        assertEquals(SettingFragment.class, pageAt(main, R.id.pagerMain, 2));
        // The indicator has one child per page, so three children mean three pages.
        assertEquals(3, ((CircleIndicator) main.findViewById(R.id.indicator)).getChildCount());

        Bundle page = new Bundle();
        page.putInt("page", 1);
        // Extra page 1 opens the toolbox page.
        assertEquals(1, ((ViewPager) startMain(page).findViewById(R.id.pagerMain)).getCurrentItem());

        Bundle language = new Bundle();
        language.putInt("page", 1);
        language.putBoolean("language", true);
        // language set to true takes priority over page 1 and opens index 2, the settings page.
        assertEquals(2, ((ViewPager) startMain(language).findViewById(R.id.pagerMain)).getCurrentItem());
    }

    @Test
    public void tenthBackPressShowsRatingAndFiveStarsOpenTheStore() {
        // With nine earlier exits, this back press counts the tenth, finishes without a prompt and
        // stores 10.
        prefs().edit().putInt("count_exit_app", 9).commit();
        Main first = startMain(null);
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(10, prefs().getInt("count_exit_app", 0));

        Main main = startMain(null);
        // With 10 stored, the next back press shows the rating dialog instead of finishing and
        // resets the count to 1.
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(main.isFinishing());
        assertEquals(1, prefs().getInt("count_exit_app", 0));

        // The fifth star sends ACTION_VIEW to this package's store page and dismisses the dialog.
        rate.findViewById(R.id.start5).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + app().getPackageName(),
                store.getDataString());
        assertFalse(rate.isShowing());
    }

    @Test
    public void lowRatingAsksForFeedbackAndCancelCanStopThePrompt() {
        prefs().edit().putInt("count_exit_app", 10).commit();
        Main main = startMain(null);
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();

        // Three stars opens a feedback dialog on top of the rating dialog, which stays shown.
        rate.findViewById(R.id.start3).performClick();
        idle();
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // The positive button starts a chooser that wraps an ACTION_SEND mail to the contact
        // string resource.
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app().getString(R.string.contact), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ((CheckBox) rate.findViewById(R.id.cbNotShowAgain)).setChecked(true);
        // Cancel with the not-show-again box checked finishes Main and stores show_dialog_rate as
        // false.
        rate.findViewById(R.id.btnCancel).performClick();
        assertTrue(main.isFinishing());
        assertFalse(prefs().getBoolean("show_dialog_rate", true));

        // The tenth press again: no prompt this time, the app just closes.
        prefs().edit().putInt("count_exit_app", 10).commit();
        // With show_dialog_rate false, 10 no longer triggers the prompt, so the count goes on to
        // 11 instead of resetting.
        Main again = startMain(null);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(11, prefs().getInt("count_exit_app", 0));
    }

    @Test
    public void main2StartsOnToolboxAndDemoPagesTwoFragments() {
        // Main2 is built without an intent; its pager opens at 0 with the toolbox first and the
        // dashboard second.
        Main2 main2 = Robolectric.buildActivity(Main2.class).setup().get();
        idle();
        ViewPager pager = main2.findViewById(R.id.pagerMain);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(ToolBoxFragment.class, pageAt(main2, R.id.pagerMain, 0));
        assertEquals(MainFragment.class, pageAt(main2, R.id.pagerMain, 1));
        assertEquals(SettingFragment.class, pageAt(main2, R.id.pagerMain, 2));

        FragmentActivityDemo demo = Robolectric.buildActivity(FragmentActivityDemo.class).setup().get();
        idle();
        ViewPager demoPager = demo.findViewById(R.id.pager);
        // FragmentActivityDemo uses its own pager id, R.id.pager, which holds only two pages.
        assertEquals(2, demoPager.getAdapter().getCount());
        assertEquals(MainFragment.class, pageAt(demo, R.id.pager, 0));
        assertEquals(ToolBoxFragment.class, pageAt(demo, R.id.pager, 1));
    }
}
