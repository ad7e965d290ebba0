/*
 * Shows the daily sign-in help layout and closes the screen when the back button is tapped.
 */
package net.eltatra.doctor.daily;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.injection.ControlInjection;

/** 每日签到的帮助。 */
public class DoctorDailyHelpActivity extends BaseActivity {

	@ControlInjection(R.id.about_btn_back)
	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_daily_help);
		// backBtn is used right after setContentView, so the injection behind @ControlInjection
		// must have bound it by this point; otherwise this call throws a NullPointerException.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only this screen and returns to whatever opened it.
				finish();
			}
		});
	}
}
