/*
 * Hosts the body-diagram category widget and forwards body taps to IllCaseCategoryActivity. Two
 * receivers registered in onCreate and unregistered in onDestroy react to the widget's broadcasts:
 * a selection opens the list screen with the tapped type and orientation, and a head request makes
 * the widget switch to its head view. The list button opens the same screen with the
 * "selected_normal" orientation. A category picked there comes back through onActivityResult and
 * is passed straight on to this activity's own caller.
 */
package net.eltatra.doctor.activity.illcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import net.eltatra.doctor.R;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.widget.CategoryBodyWidget;

public class IllCaseCategoryByHumanActivity extends BaseActivity implements OnClickListener{
	
	@FieldOrdinal(R.id.illcase_add_returnbtn)
	private ImageButton backBtn;
	@FieldOrdinal(R.id.illcase_category_list_btn)
	private Button listBtn;
	@FieldOrdinal(R.id.illcase_category_body_btn)
	private Button bodyBtn;
	@FieldOrdinal(R.id.illcase_category_human)
	private CategoryBodyWidget categoryHuman;
	
	/**
	 * Both receivers live between the register calls in onCreate and the unregister calls in
	 * onDestroy; unregistering one that was never registered throws.
	 */
	private BodySelectReceiver bodyWidgetReceiver;
	private HeaderShowReceiver showHeaderReceiver;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illcase_category_by_human);
		
		showHeaderReceiver = new HeaderShowReceiver();
		bodyWidgetReceiver = new BodySelectReceiver();
		
		IntentFilter bodyFilter = new IntentFilter(Constance.ACTION_CATEGORY_SELECTED);
		IntentFilter headFilter = new IntentFilter(Constance.ACTION_CATEGORY_HEAD);
		
		registerReceiver(bodyWidgetReceiver, bodyFilter);
		registerReceiver(showHeaderReceiver, headFilter);
		
		initView();
	}
	
	private void initView(){
		//for view event
		backBtn.setOnClickListener(this);
		listBtn.setOnClickListener(this);
		
		
		// The list and body buttons get opposite color schemes built from the same two colors.
		listBtn.setBackgroundColor(Color.rgb(37, 191, 215));
		listBtn.setTextColor(Color.rgb(248, 248, 248));
		bodyBtn.setBackgroundColor(Color.rgb(248, 248, 248));
		bodyBtn.setTextColor(Color.rgb(37, 191, 215));
		
		//for data event
		UserFriendDao dao = new UserFriendDao();
		// If no user is found, user.getGender() throws and the catch below leaves the widget's
		// gender unchanged; a gender value of 1 gives true, any other value false.
		User user = dao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
		try{
			Boolean gender = false;
			if(user.getGender()==1){
				gender = true;
			}
			categoryHuman.setGender(gender);
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the list screen was closed with its back button, since it finishes
		// without setting a result; this screen then stays open.
		if(data!=null){
			// The list screen is always started with ILLCASE_CATEGORY_RESULT as request code, so
			// this identifies its reply; the category is re-sent under the same key and code.
			if(requestCode==IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT){
				Intent intent = new Intent();
				intent.putExtra("category", data.getStringExtra("category"));
				setResult(IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.illcase_add_returnbtn:
			finish();
			break;
		case R.id.illcase_category_list_btn:
			Intent listintent = new Intent(IllCaseCategoryByHumanActivity.this, IllCaseCategoryActivity.class);
			listintent.putExtra("type", categoryHuman.getSelectType());
			// "selected_normal" maps to the default group in the list screen, so that group opens
			// highlighted.
			listintent.putExtra("orientation", "selected_normal");
			startActivityForResult(listintent, IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(bodyWidgetReceiver);
		unregisterReceiver(showHeaderReceiver);
		super.onDestroy();
	}
	

	
	private class BodySelectReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				if(intent.getAction().equals(Constance.ACTION_CATEGORY_SELECTED)){
					String selectedType = intent.getStringExtra("type");
					String orientation = intent.getStringExtra("orientation");
					Intent listintent = new Intent(IllCaseCategoryByHumanActivity.this, IllCaseCategoryActivity.class);
					listintent.putExtra("type", selectedType);
					listintent.putExtra("orientation", orientation);
					startActivityForResult(listintent, IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				// abortBroadcast stops an ordered broadcast from reaching lower-priority
				// receivers; it runs for any non-null intent, matched or not.
				abortBroadcast();
			}
		}
		
	}
	
	
	private class HeaderShowReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				if(intent.getAction().equals(Constance.ACTION_CATEGORY_HEAD)){
					if(categoryHuman!=null){
						categoryHuman.changeToHead();
					}
				}
				abortBroadcast();
			}
		}
		
	}

}
