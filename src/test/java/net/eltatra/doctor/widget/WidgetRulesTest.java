/*
 * Drives three custom widgets by hand under Robolectric: the letter side bar through synthetic
 * touch events, the input-method layout through successive layout calls, and SoundMeter with a
 * shadow MediaRecorder whose stop throws. Each test collects what the widget reports into a list
 * or a flag and compares it after the calls.
 */
package net.eltatra.doctor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import net.eltatra.doctor.utils.SoundMeter;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sideBarReportsAndShowsTheLetterUnderTheFinger() {
        final List<String> letters = new ArrayList<String>();
        SideBar bar = new SideBar(context);
        TextView dialog = new TextView(context);
        bar.setTextView(dialog);
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                letters.add(s);
            }
        });
        // Laying out at 20 by 270 gives the bar a size without a parent, so touch positions map to
        // letters: y 25 and 28 land on C, and y 265 on #.
        bar.layout(0, 0, 20, 270);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 25, 0));
        // A move that stays on the same letter reports nothing new, which is why C appears only
        // once in the final list.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 28, 0));
        assertEquals("C", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 265, 0));
        // Lifting the finger reports no further letter and hides the dialog, leaving [C, #] and
        // INVISIBLE.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 265, 0));
        assertEquals("[C, #]", letters.toString());
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    @Test
    public void inputMethodLayoutReportsTheKeyboardByItsHeight() {
        final List<Boolean> shown = new ArrayList<Boolean>();
        InputMethodRelativeLayout layout = new InputMethodRelativeLayout(context);
        layout.setOnSizeChangedListenner(new InputMethodRelativeLayout.SizeChangeListener() {
            @Override
            public void onSizeChange(boolean s, int w, int h) {
                shown.add(s);
            }
        });
        // The first layout at full height sets the baseline and reports nothing; shrinking to 420
        // reports true (keyboard up), and growing back to 800 reports false.
        layout.layout(0, 0, 480, 800);
        layout.layout(0, 0, 480, 420);
        layout.layout(0, 0, 480, 800);
        assertEquals("[true, false]", shown.toString());
    }

    /** A recorder whose stop fails, as a device's does when nothing has been captured yet. */
    @Implements(MediaRecorder.class)
    public static class ShadowEmptyRecorder extends ShadowMediaRecorder {
        /**
         * Static because Robolectric creates the shadow instance itself, so the test can only read
         * the flag through the class.
         */
        static boolean released;

        @Implementation
        protected void stop() {
            // Throwing from stop imitates a recorder stopped with nothing captured; the test then
            // checks that release still runs.
            throw new RuntimeException("stop failed");
        }

        @Implementation
        protected void release() {
            released = true;
        }
    }

    @Test
    @Config(shadows = ShadowEmptyRecorder.class)
    public void aVoiceStoppedBeforeAnythingIsCapturedReleasesTheRecorder() {
        SoundMeter meter = new SoundMeter();
        // Starting and then stopping at once reproduces a voice message cut short.
        meter.start("short.amr");
        meter.stop();
        assertTrue(ShadowEmptyRecorder.released);
    }
}
