/*
 * Shows a one-screen guide overlay whose content is picked by the "type" intent extra, and records
 * in preferences that the guide has been seen. onCreate passes an ordered view array to
 * Gone_Show_View, which shows the first view and hides the rest. For the clinie_* types, taps on
 * the background go through onClick to setShowView, which walks through the text, video and
 * my-clinic panels and then finishes. The "home" type blocks background taps, and its buttons
 * either return to HomeActivity or simply close.
 */
package net.eltatra.doctor.activity.clinic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.PrefsUtil;

public class ClinicGuideActivity extends BaseActivity implements
		View.OnClickListener {
	@FieldOrdinal(R.id.all_bg)
	private RelativeLayout all_bg;

	@FieldOrdinal(R.id.video_ll)
	private RelativeLayout video_ll;

	@FieldOrdinal(R.id.textandpic_ll)
	private RelativeLayout textandpic_ll;

	@FieldOrdinal(R.id.home_re)
	private RelativeLayout home_re;
	@FieldOrdinal(R.id.home_re_p)
	private RelativeLayout home_re_p;
	@FieldOrdinal(R.id.i_know_img)
	private ImageView i_know_img;
	@FieldOrdinal(R.id.next_bt_img)
	private ImageView next_bt_img;
	
	@FieldOrdinal(R.id.i_know_img_p)
	private ImageView i_know_img_p;
	@FieldOrdinal(R.id.next_bt_img_p)
	private ImageView next_bt_img_p;

	@FieldOrdinal(R.id.my_clinic_icon)
	private ImageView my_clinic_icon;

	private String showView;
	private String type;

	/**
	 * Setting this empty listener still makes all_bg clickable, so in the home case taps on the
	 * background are consumed without advancing the guide.
	 */
	View.OnClickListener nullListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

		}
	};

	/**
	 * Tap counter for the clinie_* flow. Starting at 1, three background taps show the video
	 * panel, then the my-clinic panel, then hit the default case, which resets it to 0 and
	 * finishes.
	 */
	int guideStep = 1;

	/**
	 * Callers put the view to display first in the array. Every later entry is set to GONE, so it
	 * takes no layout space, and an empty array changes nothing.
	 */
	private void Gone_Show_View(View[] view_arr) {

		for (int j = 0; j < view_arr.length; j++) {
			if (j == 0) {
				view_arr[j].setVisibility(View.VISIBLE);
			} else {
				view_arr[j].setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Returns the installed package's versionName, or an empty string when the name is null or
	 * empty or when the lookup throws.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	private void initListener() {
		i_know_img.setOnClickListener(this);
		next_bt_img.setOnClickListener(this);
		
		i_know_img_p.setOnClickListener(this);
		next_bt_img_p.setOnClickListener(this);
	}

	/**
	 * The switch uses the value passed in, not the incremented guideStep. With guideStep at 1, a
	 * tap shows case 1 and leaves guideStep at 2 for the next tap.
	 */
	private void setShowView(int step) {
		// Each branch below also writes isShowClinicGuide as "2", so the guide is marked as seen
		// as soon as any step is shown.
		guideStep++;
		switch (step) {
		case 0:
			Gone_Show_View(new View[] { textandpic_ll, home_re, video_ll,
					my_clinic_icon ,home_re_p});
			PrefsUtil
					.putString(this, "isShowClinicGuide", "2");
			break;
		case 1:
			Gone_Show_View(new View[] { video_ll, textandpic_ll, home_re,
					my_clinic_icon ,home_re_p});
			PrefsUtil
					.putString(this, "isShowClinicGuide", "2");
			break;
		case 2:
			Gone_Show_View(new View[] { my_clinic_icon, textandpic_ll,
					home_re, video_ll ,home_re_p});
			PrefsUtil
					.putString(this, "isShowClinicGuide", "2");
			break;

		default:
			guideStep = 0;
			PrefsUtil
					.putString(this, "isShowClinicGuide", "2");
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.all_bg:

			// Only the clinie_* branches of onCreate register this listener, and each also sets
			// showView to a non-home value, so these taps always advance the guide.
			if (showView != null && !"".equals(showView)) {

				if (!showView.equals("home")) {
					setShowView(guideStep);
				}
			}

			break;
			
		case R.id.next_bt_img:
		case R.id.next_bt_img_p:
			
			// The "yuyue_doctor" value is stored under clinicHomeCheck before HomeActivity starts
			// with a Guide extra of 0, and this guide then closes.
			PrefsUtil.putString(ClinicGuideActivity.this, "clinicHomeCheck", "yuyue_doctor");
			Intent intent1 = new Intent(this, HomeActivity.class);
			intent1.putExtra("Guide", 0);
			startActivity(intent1);
			finish();
			break;

		case R.id.i_know_img:
		// Unlike the next buttons, this path only marks the guide as seen and returns to whatever
		// screen is underneath.
		case R.id.i_know_img_p:
			PrefsUtil
					.putString(ClinicGuideActivity.this, "isShowClinicGuide", "2");
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clinic_guide);

		type = getIntent().getStringExtra("type");
		if (type != null && !"".equals(type)) {
			if (type.equals("home")) {
				showView = "home";
				// The user type must be non-null here because equals is called on it. "doctor"
				// puts home_re first, and any other type shows home_re_p.
				if(PrefsHelper.getInstance().getUserType().equals("doctor")){
					Gone_Show_View(new View[] { home_re, home_re_p,  textandpic_ll,
							video_ll, my_clinic_icon });
				}else{
					Gone_Show_View(new View[] { home_re_p, home_re,  textandpic_ll,
							video_ll, my_clinic_icon });
				}
				
					all_bg.setOnClickListener(nullListener);
			} else if (type.equals("clinie_text")) {
				showView = "clinie_text";
				Gone_Show_View(new View[] { textandpic_ll, home_re, video_ll,
						my_clinic_icon ,home_re_p});
				all_bg.setOnClickListener(this);
			} else if (type.equals("clinie_video")) {
				showView = "clinie_video";
				Gone_Show_View(new View[] { video_ll, home_re, textandpic_ll,
						my_clinic_icon ,home_re_p});
				all_bg.setOnClickListener(this);
			} else if (type.equals("clinie_my")) {
				showView = "clinie_my";
				Gone_Show_View(new View[] { my_clinic_icon, home_re,
						textandpic_ll, video_ll ,home_re_p});
				all_bg.setOnClickListener(this);
			}
		}
			
		// The four buttons get listeners whatever the type is, even when no branch matched and
		// every panel keeps its layout visibility.
		initListener();
	}
}
