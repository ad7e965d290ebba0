/*
 * Confirms that a manually filled doctor request was submitted. The only control wired here is the
 * back button, which finishes the screen.
 */
package net.eltatra.doctor.activity.friend;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.injection.ControlInjection;

/** 找医生：手工填写的请求提交成功。 */
public class FindDoctorByManualSuccessActivity extends BaseActivity {

	/**
	 * Bound by ControlInjection to about_btn_back. onCreate uses it right after setContentView, so
	 * it must be non-null by then.
	 */
	@ControlInjection(R.id.about_btn_back)
	private ImageButton backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_doctor_by_manual_success);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
