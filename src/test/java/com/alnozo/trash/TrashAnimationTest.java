/*
 * Checks the clean and scan animation screens by pausing the Choreographer and moving the main
 * looper clock one frame at a time, then reading which Animation each view holds and what the
 * screen shows. The clean test expects the size count after 1.5 s to lie between 100 and 115, and
 * the success state after 6.2 s in all. The scan test expects light and layout to share one
 * Animation and to swap between two objects on every 1.1 s step.
 */
package com.alnozo.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.alnozo.cleanify.R;
import com.alnozo.ui.CleanAnimationActivity;
import com.alnozo.ui.ScanAnimationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Jobs 19 and 20: the clean and scan animation screens. */
@RunWith(RobolectricTestRunner.class)
public class TrashAnimationTest {

    /** Frames run only as the test moves the clock, since both screens animate without end. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void cleanAnimationCountsDownThenShowsSuccess() {
        Activity activity = Robolectric.buildActivity(CleanAnimationActivity.class).setup().get();
        View outer = activity.findViewById(R.id.outer);
        Animation first = outer.getAnimation();
        assertTrue(first != null && activity.findViewById(R.id.middle).getAnimation() != null
                && activity.findViewById(R.id.inner).getAnimation() != null);
        step(1500);
        long left = Long.parseLong(((TextView) activity.findViewById(R.id.size)).getText().toString());
        // The bounds leave room for the frame rounding in step, so the exact count after 1.5 s may
        // differ by a frame or two.
        assertTrue(left > 100 && left < 115);
        // Each rotation hands over to its partner, so the images keep turning.
        assertNotSame(first, outer.getAnimation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootLayout).getVisibility());

        step(4700);
        assertEquals(View.GONE, activity.findViewById(R.id.rootLayout).getVisibility());
        assertEquals(activity.getString(R.string.cleaned_success) + " 1.4 MB",
                ((TextView) activity.findViewById(R.id.title)).getText().toString());
        View ok = activity.findViewById(R.id.btnOk);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanAnimationMovesUpAndBackWithoutEnd() {
        Activity activity = Robolectric.buildActivity(ScanAnimationActivity.class).setup().get();
        View light = activity.findViewById(R.id.light);
        View layout = activity.findViewById(R.id.layout_main);
        Animation up = light.getAnimation();
        assertSame(up, layout.getAnimation());
        step(1100);
        Animation back = light.getAnimation();
        assertNotSame(up, back);
        assertSame(back, layout.getAnimation());
        step(1100);
        // Two steps bring back the very same object, so the screen alternates two animations
        // rather than building new ones.
        assertSame(up, light.getAnimation());
        step(1100);
        assertSame(back, layout.getAnimation());
    }

    /** Advances the clock frame by frame, running the frames and timers due. */
    private static void step(long millis) {
        // Each idle moves one frame delay and runs what falls due, so no frame is skipped. With a
        // 16 ms delay, step(1100) idles 69 times (t = 0, 16, ..., 1088) and moves 1104 ms, so a
        // part frame rounds up.
        Duration frame = ShadowChoreographer.getFrameDelay();
        for (long t = 0; t < millis; t += frame.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(frame);
        }
    }
}
