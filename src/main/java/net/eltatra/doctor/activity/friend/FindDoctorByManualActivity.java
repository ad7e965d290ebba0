/*
 * Lets a signed-in user ask for a doctor by entering a hospital name, a doctor name and symptoms,
 * with an option to dictate the symptoms by voice. onCreate reads the needRecommand extra, wires
 * the three buttons and starts a background lookup of the user's latest illness case; if that
 * lookup returns a case, its guid is kept for the submission. On submit the three fields are
 * copied into member strings and each is checked for blanks. They are then sent with guid and
 * needRecommand to a save task, and the task's string reply picks the toast and, on success, opens
 * the success screen.
 */
package net.eltatra.doctor.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.yunzhisheng.basic.USCRecognizerDialog;
import cn.yunzhisheng.basic.USCRecognizerDialogListener;
import cn.yunzhisheng.common.USCError;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.SaveFindDoctorTask;
import net.eltatra.doctor.task2.LatestIllCaseTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;

/**
 * 找医生之手工填写
 * 
 *
 */
public class FindDoctorByManualActivity extends BaseActivity implements View.OnClickListener {

	/** 医院名称 **/
	@FieldOrdinal(R.id.find_doctor_hosptial_txt)
	EditText hosptial;
	/** 医生姓名 **/
	@FieldOrdinal(R.id.find_doctor_name_txt)
	EditText doctorName;
	/** 语音按钮 **/
	@FieldOrdinal(R.id.find_doctor_remark_voice)
	ImageButton remarkVoice;
	/** 备注 **/
	@FieldOrdinal(R.id.find_doctor_remark)
	EditText remark;
	/** 提交按钮 **/
	@FieldOrdinal(R.id.find_doctor_submit_btn)
	Button submit;
	/** 返回按钮 **/
	@FieldOrdinal(R.id.about_btn_back)
	ImageButton backBtn;

	/**
	 * Snapshots of the form text taken on the submit click. submit() reads these rather than the
	 * views, so it only sends data after onClick has filled them.
	 */
	private String hosptialStr = null;
	private String doctorNameStr = null;
	private String remarkStr = null;
	/**
	 * Guid of the latest illness case. It stays null when no user is signed in, when the lookup
	 * returns nothing or when the lookup has not finished yet, and it is passed as it is in the
	 * save request.
	 */
	private String guid = null;
	/**
	 * Copied from the launching intent's needRecommand extra, 0 when the extra is absent, and
	 * forwarded unchanged to the save request.
	 */
	private int needRecommand = 0;

	private void initData() {
		// With no signed-in user the lookup is skipped entirely and guid stays null.
		if (StringUtils.isNotBlank(PrefsHelper.getInstance().getCurrentUser())) {
			final LoadingDialog dialog = new LoadingDialog(this, "正在加载，请稍候...");
			LatestIllCaseTask latestIllCaseTask = new LatestIllCaseTask();
			latestIllCaseTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
				
				@Override
				public void handle() {
					dialog.show();
				}
			});
			latestIllCaseTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<IllCaseInfo>() {
				
				@Override
				public void handle(IllCaseInfo info) {
					// Wrapped so that an exception from dismiss is only printed and the guid below
					// is still stored.
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (info != null) {
						guid = info.getGuid();	
					}
				}
			});
			// The current user id is the task's argument, and the result arrives in the
			// post-execute handler above.
			TaskExecutor.execute(latestIllCaseTask, PrefsHelper.getInstance().getCurrentUser());
			
		}
	}

	private void initView() {
		// The views are filled through the FieldOrdinal annotations, and a view that is null
		// simply gets no listener.
		if (remarkVoice != null) {
			remarkVoice.setOnClickListener(this);
		}
		if (submit != null) {
			submit.setOnClickListener(this);
		}
		if (backBtn != null) {
			backBtn.setOnClickListener(this);
		}
	}

	public void getVoice() {

		// 创建语音识别UI对象
		USCRecognizerDialog rdialog = new USCRecognizerDialog(this, "YOUR_USC_APP_KEY");
		// 设置监听器
		rdialog.setListener(new USCRecognizerDialogListener() {
			@Override
			public void onResult(String text, boolean last) {
				// Each recognized piece is appended to the trimmed current remark, so dictation
				// extends typed text; for example, remark " cough " plus result "fever" becomes
				// "coughfever", with no separator.
				String current = remark.getText().toString().trim();
				remark.setText(current + text);
			}

			@Override
			public void onEnd(USCError error) {
			}
		});
		// 设置音频采样率
		rdialog.setSampleRate(16000);
		// 设置识别引擎为通用引擎
		rdialog.setEngine("general");
		rdialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_doctor_submit_btn:
			doctorNameStr = doctorName.getText().toString();
			hosptialStr = hosptial.getText().toString();
			remarkStr = remark.getText().toString();
			// Checks run in the order hospital, doctor name, symptoms, so only the first blank
			// field is reported and nothing is submitted.
			if (!StringUtils.isNotBlank(hosptialStr)) {
				Toast.makeText(this, "请输入医院名称！", Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isNotBlank(doctorNameStr)) {
				Toast.makeText(this, "请输入医生姓名！", Toast.LENGTH_SHORT).show();
			} else if (!StringUtils.isNotBlank(remarkStr)) {
				Toast.makeText(this, "请输入主要症状！", Toast.LENGTH_SHORT).show();
			} else {
				submit();
			}
			break;

		case R.id.about_btn_back:
			finish();
			break;
		case R.id.find_doctor_remark_voice:
			getVoice();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_doctor_by_manual);
		Intent intent = getIntent();
		if (intent != null) {
			needRecommand = intent.getIntExtra("needRecommand", 0);
		}

		initView();
		initData();
	}

	public void submit() {
		// Repeats the blank checks and also requires a signed-in user; with no current user the
		// click does nothing visible.
		if (StringUtils.isNotBlank(PrefsHelper.getInstance().getCurrentUser()) && StringUtils.isNotBlank(doctorNameStr) && StringUtils.isNotBlank(hosptialStr)
				&& StringUtils.isNotBlank(remarkStr)) {
			final LoadingDialog dialog = new LoadingDialog(this, "正在提交，请稍候...");
			SaveFindDoctorTask saveTask = new SaveFindDoctorTask();
			saveTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
				
				@Override
				public void handle() {
					dialog.show();
				}
			});
			saveTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
				
				@Override
				public void handle(String result) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The reply is matched by substring in the order ok, info_not_complete,
					// user_not_exist, so a reply holding several keys takes the first match; a
					// null reply or any other reply shows the generic failure.
					if (result != null) {
						if (result.contains("ok")) {
							Toast.makeText(FindDoctorByManualActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
							Intent intent = IntentHelper.createIntent(FindDoctorByManualActivity.this, FindDoctorByManualSuccessActivity.class);
							IntentHelper.startIntent(FindDoctorByManualActivity.this, intent);
							// This form is finished after the success screen starts, so going back
							// from that screen does not return to the filled form.
							FindDoctorByManualActivity.this.finish();
						} else if (result.contains("info_not_complete")) {
							Toast.makeText(FindDoctorByManualActivity.this, "提交失败，信息不完整！", Toast.LENGTH_SHORT).show();
						} else if (result.contains("user_not_exist")) {
							Toast.makeText(FindDoctorByManualActivity.this, "提交失败，用户不存在！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FindDoctorByManualActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(FindDoctorByManualActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
					}
					
					
				}
			});
			// Arguments go in the order user, doctor name, hospital, remark, guid, needRecommand.
			TaskExecutor.execute(saveTask, new SaveFindDoctorTask.FindDoctorRequest(PrefsHelper.getInstance().getCurrentUser(), doctorNameStr, hosptialStr, remarkStr, guid, needRecommand));
			
		}
	}

}
