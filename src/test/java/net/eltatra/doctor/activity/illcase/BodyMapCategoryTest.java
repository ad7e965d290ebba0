/*
 * Opens the body-map category screen, taps the chest, and checks that the list opened with
 * orientation selected_chest offers 支气管炎 first, and that picking it is handed back as the body-map
 * screen's own result.
 */
package net.eltatra.doctor.activity.illcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.eltatra.doctor.R;
import net.eltatra.doctor.testing.App;

/** A tap on the body map opens that part's categories, and the one picked goes back to the case. */
@RunWith(RobolectricTestRunner.class)
public class BodyMapCategoryTest {

	@Test
	public void aTapOnTheChestOffersChestIllnessesAndThePickGoesBack() {
		Activity human = Robolectric.buildActivity(IllCaseCategoryByHumanActivity.class).setup().get();
		ViewGroup body = human.findViewById(R.id.category_body_main_body);
		// The tap point 150,180 is given in units of a 320 dpi screen and scaled by the device's
		// densityDpi, so it lands on the same body part at any density.
		float scale = human.getResources().getDisplayMetrics().densityDpi / 320f;
		// Only an ACTION_UP event is sent to the body view's first child, so the tap has to
		// register from that single event.
		body.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150 * scale, 180 * scale, 0));
		Activity list = App.next(human);
		assertEquals("selected_chest", list.getIntent().getStringExtra("orientation"));
		ListView categories = list.findViewById(R.id.illcase_category_list);
		assertEquals("支气管炎", categories.getAdapter().getItem(0));
		categories.getAdapter().getView(0, null, categories).performClick();

		// Robolectric does not deliver activity results on its own, so the list's result code and
		// intent are passed to the body-map screen by hand; it must then finish with
		// ILLCASE_CATEGORY_RESULT and the same category.
		Intent picked = shadowOf(list).getResultIntent();
		shadowOf(human).receiveResult(shadowOf(human).getNextStartedActivityForResult().intent, shadowOf(list).getResultCode(), picked);
		assertEquals(IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT, shadowOf(human).getResultCode());
		assertEquals("支气管炎", shadowOf(human).getResultIntent().getStringExtra("category"));
	}
}
