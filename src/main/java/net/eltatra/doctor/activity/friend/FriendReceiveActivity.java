/*
 * Shows a pending friend request passed in through intent extras and lets the user accept it.
 * onCreate copies the extras into fields, turns the location code into a province and city through
 * the public data database, and converts the birth time into an age in years before initView fills
 * the views. Accepting runs FriendReceiveTask with the requester's doctor_from value; success
 * broadcasts a UI refresh, returns to the home screen and closes, and failure shows a toast. The
 * ill-case row opens the requester's case list by dpnumber.
 */
package net.eltatra.doctor.activity.friend;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.NewHomeActivity;
import net.eltatra.doctor.activity.illcase.IndividualIllCasesActivity;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.database.PublicDataDbHelper;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.FriendReceiveTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.StringUtils;
import net.eltatra.doctor.widget.AsyncImageView;

public class FriendReceiveActivity extends BaseActivity implements View.OnClickListener{
	private AsyncImageView user_header;
	private TextView text_friend_name;
	private TextView text_friend_confirm;
	private TextView text_friend_userId;
	private TextView text_friend_gender;
	private TextView text_friend_address;
	private TextView text_friend_age;
	private Button button_accept;
	private ImageView btn_back;
	/**
	 * 1 shows male, 2 female, any other value unknown.
	 */
	private int gender;
	/**
	 * 1 labels the ID as a doctor number, any other value as a patient number.
	 */
	private int userType;
	private String real_name;
	private String dpnumber;
	/**
	 * Request text with the description and the meeting place joined by '#'.
	 */
	private String doctor_data;
	private String header;
	private String doctor_from;
	private String friend_address;
	private PublicDataDbHelper myDB;
	private ProgressDialog progressDialog;
	/**
	 * Holds the birth time in milliseconds from the extras, then the age in whole years once
	 * onCreate has run; -1 in both cases means the age is hidden.
	 */
	private long age;
	/**
	 * -1 shows unknown, 0 shows an empty address, and any other value is shown as the looked-up
	 * province and city.
	 */
	private int location;
	private LinearLayout illcaseBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_add_receive);
		progressDialog = new CustomProgressDialog(this, "正在添加...");
		Bundle dataBundle = this.getIntent().getExtras();
		doctor_data = dataBundle.getString("doctor_data");
		doctor_from = dataBundle.getString("doctor_from");
		real_name = dataBundle.getString("real_name");
		dpnumber = dataBundle.getString("dpnumber");
		header = dataBundle.getString("header");
		gender = dataBundle.getInt("gender");
		userType = dataBundle.getInt("userType");
		location = dataBundle.getInt("location");
		LogUtil.e("loaction=========",location+"");
		myDB = new PublicDataDbHelper(this, "publicdata");
		// The lookup runs for every code, including -1 and 0, though initView only shows its
		// result for other codes.
		friend_address = myDB.getProAndCityBy(dataBundle.getInt("location"));
		LogUtil.e("friend_address=========",friend_address);
		age = dataBundle.getLong("age");
		// getYear counts from 1900 and getMonth from 0, so only their differences matter. Example:
		// now getYear 124 and getMonth 2, birth 90 and 4; 2 - 4 < 0, so age = 124 - 90 - 1 = 33.
		// Days are ignored, so a birthday in the current month counts as passed.
		if (age != -1) {
			Date now = new Date();
			int years = now.getYear();
			int months = now.getMonth();
			Date old = new Date(age);
			if(months - old.getMonth() >= 0){
				age = years - old.getYear();
			}else{
				age = years - old.getYear()-1;
			}
		}
		initView();
	}
	private void initView(){
		text_friend_name = (TextView) findViewById(R.id.text_friend_name);
		text_friend_confirm = (TextView) findViewById(R.id.text_friend_confirm);
		TextView userText = (TextView) findViewById(R.id.no_text_userId);
		if(userType==1){
			userText.setText("医  生  号："); 
		}else{
			userText.setText("病  友  号："); 
		}
		
		
		
		text_friend_name.setText(real_name);
		// Without a '#', parts has a single element, parts[1] throws, and the raw request text is
		// shown instead.
		String[] parts = doctor_data.split("#");
		try {
			text_friend_confirm.setText("病情描述:" + parts[0]+ "\n最近和医生见面的地方 :" + StringUtils.NullToString(parts[1]));
		} catch (Exception e) {
			text_friend_confirm.setText(doctor_data);
		}
		user_header = (AsyncImageView) findViewById(R.id.user_header);
		text_friend_userId = (TextView) findViewById(R.id.text_friend_userId);
		text_friend_gender = (TextView) findViewById(R.id.text_friend_gender);
		text_friend_address = (TextView) findViewById(R.id.text_friend_address);
		text_friend_age = (TextView) findViewById(R.id.text_friend_age);
		
		illcaseBtn = (LinearLayout) findViewById(R.id.illcase_btn);
		illcaseBtn.setOnClickListener(this);
		
		if(dpnumber==null){
			text_friend_userId.setText("");
		}else{
			text_friend_userId.setText(dpnumber);
		}
		// A null header falls back to the bundled head drawable; OutOfMemoryError is caught as
		// well, so a failed decode only leaves the view without an image.
		if(header!=null){
			user_header.setImagePath(header);
		}else{
			try {
				ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), user_header, ImageLoaderUtils.getDefaultDisplayOptions());
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			}
		}
		if(gender==1){
			text_friend_gender.setText("男");
		}else if(gender==2){
			text_friend_gender.setText("女");
		}else{
			text_friend_gender.setText("未知");
		}
		if(location==-1){
			text_friend_address.setText("未知");
		}else if(location==0){
			text_friend_address.setText("");
		}else{
			text_friend_address.setText(friend_address);
		}
		if (age == -1) {
			text_friend_age.setText("对方保密了！");
		} else {
			text_friend_age.setText(age+"");
		}
		
		button_accept = (Button) findViewById(R.id.iv_accept);
		btn_back =(ImageView) findViewById(R.id.back_friend_receiver);
		button_accept.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps an open progress dialog from leaking its window once the activity
		// is gone.
		if(progressDialog!=null){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.illcase_btn:
			Intent intentIll = IntentManager.createIntent(FriendReceiveActivity.this, IndividualIllCasesActivity.class);
			intentIll.putExtra("userId", dpnumber);
			startActivity(intentIll);
			break;
		case R.id.iv_accept:
			FriendReceiveTask task = new FriendReceiveTask();
			task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

				@Override
				public void handle() {
					progressDialog.show();
				}
			});
			task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

				@Override
				public void handle(Boolean result) {
					// Actions.UPDATE_UI tells listening screens to refresh; the home screen is
					// then started explicitly instead of returning through the back stack.
					if (result) {
						Intent intent = new Intent(
								Actions.UPDATE_UI);
						sendBroadcast(intent);
						
						Intent intent_back = new Intent(FriendReceiveActivity.this,
								NewHomeActivity.class);
						startActivity(intent_back);
						FriendReceiveActivity.this.finish();
					} else {
						Toast.makeText(FriendReceiveActivity.this, "添加失败",
								Toast.LENGTH_LONG).show();
					}
					// Dismiss runs after either outcome and is wrapped because on success the
					// activity has already been finished.
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			AsyncTaskUtils.execute(task,doctor_from);
			break;

		case R.id.back_friend_receiver:
			// Back also starts the home screen before closing this one.
			Intent intent_receiver = new Intent(FriendReceiveActivity.this,
					NewHomeActivity.class);
			startActivity(intent_receiver);
			FriendReceiveActivity.this.finish();
			break;

		default:
			break;
		}
	}
	
	
}
