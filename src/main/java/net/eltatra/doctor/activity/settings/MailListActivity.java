/*
 * Sends an SMS invitation to a phone number the user types, under the message text passed in the
 * "content" extra. The send click checks the number's length, runs SendSmsTask behind a loading
 * dialog, and either shows a full-screen success popup or closes the screen, depending on the
 * returned ResultCode. A share record is sent through ShareHelper at the same time as the SMS
 * task. The popup's buttons either go back to HomeActivity or just close this screen.
 */
package net.eltatra.doctor.activity.settings;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task2.SendSmsTask;
import net.eltatra.doctor.task2.ShareHelper;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.SoftInputUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ToastUtil;

public class MailListActivity extends BaseActivity implements OnClickListener{
	private TextView mail_textview;
	private EditText user_edittext_phone;
	private PopupWindow popuWindow;
	private String contetMessage;
	private String usertype;
	private String parameters;
	private String dpnumber;
	private String phone;
	private String shrechannel;
	/**
	 * SMS share channel code, sent to ShareHelper as the string "19".
	 */
	public static final int ShareTypeSMS = 19;
	
	/**
	 * Must run after initview, because it writes to mail_textview.
	 */
	private void initData(){
		contetMessage = getIntent().getStringExtra("content");
		mail_textview.setText(contetMessage);
		usertype = getIntent().getStringExtra("usertype");
		dpnumber = PrefsHelper.getInstance().getCurrentUser();
	}
	
	private void initview(){
		findViewById(R.id.button_image_send).setOnClickListener(this);
		mail_textview = (TextView)findViewById(R.id.mail_textview);
		user_edittext_phone = (EditText)findViewById(R.id.user_edittext_phone);
	}
	
	/**
	 * Shows a focusable popup over the whole screen, centered on mail_textview, and hides the soft
	 * keyboard; getCurrentFocus() must return a view for the keyboard call to work.
	 */
	private void showPopupWindow() {
		View view = View.inflate(this, R.layout.diog_mail_success_send, null);
		view.findViewById(R.id.mail_stop_image_button).setOnClickListener(this);
		view.findViewById(R.id.many_time_recommend_textview).setOnClickListener(this);
		view.findViewById(R.id.return_textview_setting).setOnClickListener(this);
		
		popuWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popuWindow.setBackgroundDrawable(new ColorDrawable());
		popuWindow.showAtLocation(mail_textview,Gravity.CENTER, 0, 0);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons dismiss the popup, open HomeActivity and close this screen;
		// "many_time_recommend" below only closes it.
		case R.id.mail_stop_image_button:
		case R.id.return_textview_setting:
			if (popuWindow != null && popuWindow.isShowing()) popuWindow.dismiss();
			startActivity(new Intent(this,HomeActivity.class));
			finish();
			break;
		case R.id.many_time_recommend_textview:
			if (popuWindow != null && popuWindow.isShowing()) popuWindow.dismiss();
			finish();
			break;
		case R.id.button_image_send:
			phone = user_edittext_phone.getText().toString().trim();
			// Only the length is checked, so any 11 characters pass, for example "13800000000".
			if (phone.length()==11) {
				SendSmsTask.SmsParams smsParams = new SendSmsTask.SmsParams("1", dpnumber, "android");
				smsParams.setParameters(parameters);
				smsParams.setUsertype(usertype);
				smsParams.setPhone(phone);
				smsParams.setPreview("0");
				SendSmsTask task = new SendSmsTask();

				final LoadingDialog dialog = new LoadingDialog(MailListActivity.this , "正在加载，请稍等...");

				task.setOnPreExecuteHandler(new PreExecuteHandler() {

					@Override
					public void handle() {
						dialog.show();

					}
				});
				task.setOnPostExecuteHandler(new PostExecuteHandler<Map<String, String>>() {

					@Override
					public void handle(Map<String, String> result) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// A missing result, ResultCode or Result, or an empty Result, is ignored
						// after the loading dialog closes.
						if (result != null && result.get("ResultCode") != null && result.get("Result") != null && !result.get("Result").equals("")) {

							// ResultCode "1" shows the success popup; any other code closes the
							// screen with the already-registered toast.
							if (result.get("ResultCode") != null && result.get("ResultCode").equals("1")) {
								showPopupWindow();
							} else{
								MailListActivity.this.finish();
								ToastUtil.showToast("您邀请的手机号已注册");
							}
						}
					}
				});
				// The share record goes out right after the task is queued, without waiting for
				// the SMS result.
				TaskExecutor.execute(task, smsParams);
				shrechannel=ShareTypeSMS+"";
				String url = "http://www.clinic-app.example/m/";
				ShareHelper.sharePeople(dpnumber, shrechannel, url,"1");
			}else{
				ToastUtil.showToast("手机号格式不对");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_list);
		SoftInputUtils.hideSoftInput(getWindow());
		initview();
		initData();
	}

}
