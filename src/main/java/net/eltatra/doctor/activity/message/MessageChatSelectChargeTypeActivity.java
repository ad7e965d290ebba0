/*
 * Lets a doctor confirm setting a patient's consultation charge type to monthly. The doctor and
 * patient ids come from the launching intent; after the confirm dialog, a network task runs with a
 * progress dialog shown. The reply string decides success, which returns a result code to the
 * caller and closes the screen; any other outcome only shows a failure toast.
 */
package net.eltatra.doctor.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.SetChargeStatusTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;

public class MessageChatSelectChargeTypeActivity extends BaseActivity implements View.OnClickListener {
	
	@ControlInjection(R.id.back_btn)
	private ImageButton backBtn;
	@ControlInjection(R.id.message_chat_select_month)
	private RelativeLayout selectMonth;
	/**
	 * Stay null when the intent lacks the extras; the confirm handler refuses to send unless both
	 * are non-empty.
	 */
	private String doctor =null;
	private String patient =null;
	
	/**
	 * Passed to setResult as the result code (not a request code), so the caller can tell from it
	 * that the charge type was set.
	 */
	public static int SELECT_CHARGE_TYPE = 9991;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_chat_select_charge_type);
		Intent intent = getIntent();
		if(intent!=null){
			doctor = intent.getStringExtra("doctor");
			patient = intent.getStringExtra("patient");
		}
		initView();
		initData();
	}

	private void initView() {
		backBtn.setOnClickListener(this);
		selectMonth.setOnClickListener(this);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.message_chat_select_month:
				ConfirmDialog confirmDialog = new ConfirmDialog(this,"信息","您确定要设置该用户咨询服务的收费方式为包月吗？");
				confirmDialog.setOnConfirmHandler(new ConfirmDialog.OnConfirmHandler() {
					@Override
					public void handle() {
						// Checked only after the user confirms, so missing ids surface as a toast
						// rather than a request.
						if(doctor!=null && !doctor.equals("") && patient!=null && !patient.equals("")){
							final CustomProgressDialog dialog = new CustomProgressDialog(MessageChatSelectChargeTypeActivity.this,"正在加载，请稍候...");
							// The argument order is patient, then doctor, then the charge value 0.
							SetChargeStatusTask.SetChargeStatusArg arg = new SetChargeStatusTask.SetChargeStatusArg(patient,doctor,0);
							SetChargeStatusTask task = new SetChargeStatusTask();
							task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
								@Override
								public void handle() {
									dialog.show();
								}
							});
							task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
								@Override
								public void handle(String result) {
									// A failing dismiss is caught so that the result handling
									// below still runs.
									try {
										dialog.dismiss();
									}catch (Exception e){
										e.printStackTrace();
									}

									if(result!=null && !result.equals("")){
										// Any reply containing the character "0" counts as
										// success, e.g. "0" or "10"; a null or empty reply goes to
										// the failure toast.
										if(result.contains("0")){
											Toast.makeText(MessageChatSelectChargeTypeActivity.this,"收费方式设置成功！",Toast.LENGTH_SHORT).show();
											MessageChatSelectChargeTypeActivity.this.setResult(SELECT_CHARGE_TYPE);
											MessageChatSelectChargeTypeActivity.this.finish();
										}else{
											Toast.makeText(MessageChatSelectChargeTypeActivity.this,"收费方式设置失败！",Toast.LENGTH_SHORT).show();
										}
									}else{
										Toast.makeText(MessageChatSelectChargeTypeActivity.this,"收费方式设置失败！",Toast.LENGTH_SHORT).show();
									}
								}
							});
							AsyncTaskUtils.execute(task,arg);
						}else{
							Toast.makeText(MessageChatSelectChargeTypeActivity.this,"信息不完整设置失败！",Toast.LENGTH_SHORT).show();
						}
					}
				});
				confirmDialog.show();
			break;
		}
	}
}
