/*
 * Lets a patient choose an illness category during registration, either with the list button or
 * through broadcasts from the body widget. Both paths open IllCaseCategoryActivity for a result
 * with ILLCASE_CATEGORY_RESULT. The chosen category is added to the Bundle this screen received
 * and passed on to RegisterPatientHistoryActivity, and then this screen closes. Both receivers are
 * registered in onCreate and unregistered in onDestroy, which ties them to this screen's lifetime.
 */
package net.eltatra.doctor.activity.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.illcase.IllCaseCategoryActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.widget.CategoryBodyWidget;

public class RegisterPatientIllcaseCategoryActivity extends BaseActivity implements View.OnClickListener {

	@FieldOrdinal(R.id.illcase_category_list_btn)
	private Button listBtn;
	@FieldOrdinal(R.id.illcase_category_body_btn)
	private Button bodyBtn;
	@FieldOrdinal(R.id.illcase_category_human)
	private CategoryBodyWidget categoryHuman;
	private CategorySelectedReceiver bodyWidgetReceiver;
	private HeadReceiver showHeaderReceiver;
	/**
	 * The incoming extras, reused and extended with "category" so the profile values from earlier
	 * screens reach the history screen.
	 */
	private Bundle bundle;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.illcase_category_list_btn:
				Intent intent = new Intent(this, IllCaseCategoryActivity.class);
				// Passes on the type currently selected in the body widget, with the fixed
				// "selected_normal" orientation.
				intent.putExtra("type", categoryHuman.getSelectType());
				intent.putExtra("orientation", "selected_normal");
				startActivityForResult(intent, IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT);
				this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
		}
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		listBtn.setOnClickListener(this);
		// Shows the list button as active, with a teal background and white text, and the body
		// button in the inverse colors.
		listBtn.setBackgroundColor(Color.rgb(37, 191, 215));
		listBtn.setTextColor(Color.rgb(248, 248, 248));
		bodyBtn.setBackgroundColor(Color.rgb(248, 248, 248));
		bodyBtn.setTextColor(Color.rgb(37, 191, 215));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patient_activiry_regist_illcase_category);
		showHeaderReceiver = new HeadReceiver();
		bodyWidgetReceiver = new CategorySelectedReceiver();
		IntentFilter selectedIntentFilter = new IntentFilter(Constance.ACTION_CATEGORY_SELECTED);
		IntentFilter headerIntentFilter = new IntentFilter(Constance.ACTION_CATEGORY_HEAD);
		registerReceiver(bodyWidgetReceiver, selectedIntentFilter);
		registerReceiver(showHeaderReceiver, headerIntentFilter);
		Intent myIntent = getIntent();
		if (myIntent != null) {
			bundle = myIntent.getExtras();
		}
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is used only when it has data and this screen received extras; otherwise the
		// user stays on this screen.
		if (data != null && bundle != null) {
			switch (requestCode) {
				case IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT:
					Intent intent = new Intent(this, RegisterPatientHistoryActivity.class);
					String category = data.getStringExtra("category");
					// If the result holds no "category", the value stored is null, and the history
					// screen then shows 其他 and will not confirm until a category is chosen.
					bundle.putString("category", category);
					intent.putExtras(bundle);
					startActivity(intent);
					this.finish();
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		// Matches the two registerReceiver calls in onCreate.
		unregisterReceiver(bodyWidgetReceiver);
		unregisterReceiver(showHeaderReceiver);
		super.onDestroy();
	}

	private class CategorySelectedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Forwards the type and orientation sent by the body widget unchanged to the
				// category list.
				if (intent.getAction().equals(Constance.ACTION_CATEGORY_SELECTED)) {
					String type = intent.getStringExtra("type");
					String orientation = intent.getStringExtra("orientation");
					Intent intent1 = new Intent(RegisterPatientIllcaseCategoryActivity.this, IllCaseCategoryActivity.class);
					intent1.putExtra("type", type);
					intent1.putExtra("orientation", orientation);
					RegisterPatientIllcaseCategoryActivity.this.startActivityForResult(intent1, IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT);
					RegisterPatientIllcaseCategoryActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				// For an ordered broadcast, this stops receivers of lower priority from also
				// getting it.
				abortBroadcast();
			}
		}
	}

	private class HeadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals(Constance.ACTION_CATEGORY_HEAD)) {
					// Asks the body widget to switch to its head view.
					if (categoryHuman != null)
						categoryHuman.changeToHead();
				}
				abortBroadcast();
			}
		}
	}

}
