/*
 * Checks two things that the base activity gives a concrete screen: click listeners wired through
 * annotated fields, and the app font applied across a view tree by initFont.
 */
package net.eltatra.doctor.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.eltatra.doctor.R;
import net.eltatra.doctor.daily.DoctorDailyMatchFinishActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void marksFieldsWithTheirViewsAndSetsTheAppFont() {
		// setupActivity creates, starts and resumes the screen, so its fields and listeners are in
		// place before the click.
		DoctorDailyMatchFinishActivity activity = Robolectric.setupActivity(DoctorDailyMatchFinishActivity.class);
		Button finish = activity.findViewById(R.id.doctor_daily_match_finish_btn);

		// The screen sets its listeners through its @ControlInjection fields.
		finish.performClick();
		assertTrue(activity.isFinishing());
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, since earlier ones may have been sent during setup.
		assertEquals("dp.itrigosun.doctor.daily.button.status", sent.get(sent.size() - 1).getAction());

		// initFont walks the whole decor view, so the button gets a typeface other than the
		// default.
		activity.initFont((ViewGroup) activity.getWindow().getDecorView());
		assertNotEquals(Typeface.DEFAULT, finish.getTypeface());
	}
}
