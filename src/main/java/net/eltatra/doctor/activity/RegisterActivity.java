/*
 * Lets a new user choose doctor or patient before registering. The two tiles set the type field
 * and swap blue and gray icons and text colors; next sends the type as "userType" to
 * RegisterInfoActivity and closes this screen. onCreate registers the activity with the
 * application object and turns on registering mode there. onResume and onPause report a matching
 * page start and end to the analytics agent under one page name.
 */
package net.eltatra.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.register.RegisterInfoActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;

/**
 * 医生或者是病人注册类型选择画面
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	@FieldOrdinal(R.id.bt_doctor)
	private RelativeLayout bt_doctor;
	@FieldOrdinal(R.id.bt_patient)
	private RelativeLayout bt_patient;
	@FieldOrdinal(R.id.bt_next)
	private Button bt_next;
	@FieldOrdinal(R.id.doctor_register_icon)
	private ImageView doctor_register_icon;
	@FieldOrdinal(R.id.patient_register_icon)
	private ImageView patient_register_icon;
	@FieldOrdinal(R.id.doctor_register_text)
	private TextView doctor_register_text;
	@FieldOrdinal(R.id.paient_register_text)
	private TextView paient_register_text;
	@FieldOrdinal(R.id.image_register_logo)
	private ImageView image_register_logo;
	/**
	 * Defaults to "doctor", so pressing next without tapping a tile registers a doctor.
	 */
	private String type = "doctor";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_regist_two);
		PrefsHelper.getInstance().getApplication().addResActivity(this);
		PrefsHelper.getInstance().getApplication().setRegistingMode(true);
		initView();
	}

	/**
	 * The annotated fields are used without null checks, so they must be set by the time onCreate
	 * reaches this call.
	 */
	private void initView() {
		this.findViewById(R.id.btn_back).setOnClickListener(this);
		bt_patient.setOnClickListener(this);
		bt_doctor.setOnClickListener(this);
		bt_next.setOnClickListener(this);
		try {
			// Only a failed decode is swallowed, and the logo is then left empty.
			ImageLoader.getInstance().displayImage(
					ImageLoader2.getAcceptableUri(R.drawable.long_logo),
					image_register_logo,
					ImageLoader2.getDefaultDisplayOptions());
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.bt_doctor:
			type = "doctor";
			// Catches only OutOfMemoryError. The text color change sits outside the try, so it
			// still runs if an image fails.
			try {
				ImageLoader.getInstance().displayImage(
						ImageLoader2
								.getAcceptableUri(R.drawable.doctor_register_icon_blue),
						doctor_register_icon,
						ImageLoader2.getDefaultDisplayOptions());
				ImageLoader.getInstance().displayImage(
						ImageLoader2
								.getAcceptableUri(R.drawable.patient_register_icon_gray),
						patient_register_icon,
						ImageLoader2.getDefaultDisplayOptions());
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			// The selected role gets the highlight color and the other role gets the plain login
			// text color.
			doctor_register_text.setTextColor(getResources().getColor(
					R.color.clinic_home_tab_text_chick));
			paient_register_text.setTextColor(getResources().getColor(
					R.color.login_text));

			break;
		case R.id.bt_patient:
			type = "patient";
			// Here the color changes are inside the try, so a failed image decode also skips the
			// color swap, unlike the doctor branch.
			try {
				ImageLoader.getInstance().displayImage(
						ImageLoader2
								.getAcceptableUri(R.drawable.doctor_register_icon_gray),
						doctor_register_icon,
						ImageLoader2.getDefaultDisplayOptions());
				ImageLoader.getInstance().displayImage(
						ImageLoader2
								.getAcceptableUri(R.drawable.patient_register_icon_blue),
						patient_register_icon,
						ImageLoader2.getDefaultDisplayOptions());

				doctor_register_text.setTextColor(getResources().getColor(
						R.color.login_text));
				paient_register_text.setTextColor(getResources().getColor(
						R.color.clinic_home_tab_text_chick));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			break;
		case R.id.bt_next:
			Intent intent = IntentHelper.createIntent(RegisterActivity.this,
					RegisterInfoActivity.class);
			// The value passed is always "doctor" or "patient".
			intent.putExtra("userType",type);
			startActivity(intent);
			// Closing here means that back from the info screen does not return to the choice.
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one in onResume so that start and end pair up.
		MobclickAgent.onPageEnd("用户注册");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("用户注册");
	}
}
