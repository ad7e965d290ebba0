/*
 * Closes the daily match flow: the back button and the finish button both send the refresh
 * broadcast and then close the screen, the same broadcast the match screen sends from its own back
 * button.
 */
package net.eltatra.doctor.daily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.injection.ControlInjection;

/**
 * 每日配对完成
 */
public
class DoctorDailyMatchFinishActivity extends BaseActivity implements View.OnClickListener {

	@ControlInjection(R.id.about_btn_back)
	private ImageButton backBtn;
	@ControlInjection(R.id.doctor_daily_match_finish_btn)
	private Button      finishBtn;

	@Override
	protected
	void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_daily_match_finish);

		initView();
	}

	private
	void initView () {
		backBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
	}

	@Override
	public
	void onClick (View v) {
		switch (v.getId()) {
			case R.id.about_btn_back:
				doSendReflushBroadcast();
				finish();
				break;
			case R.id.doctor_daily_match_finish_btn:
				doSendReflushBroadcast();
				finish();
				break;
		}
	}

	private
	void doSendReflushBroadcast () {
		// The intent carries only the action, with no extras, so receivers learn only that a
		// refresh is due.
		Intent i = new Intent(Constance.ACTION_REFLUSH_DOCTOR_DAILY_BUTTON_STATUS);
		sendBroadcast(i);
	}
}
