/*
 * Runs the last patient registration step: it takes the profile values that earlier screens put in
 * the launch Bundle and asks for a case-history text and a category. On confirm it loads the
 * current user from UserFriendDao, copies those values onto it and uploads the profile with
 * UploadProfileTask. When the upload succeeds, three follow-up tasks are started and HomeActivity
 * opens. On the same press the text is also stored as an IllCaseInfo row and handed to
 * SaveIllCaseTask, at most once per screen thanks to illCaseSaved.
 */
package net.eltatra.doctor.activity.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.activity.illcase.IllCaseCategoryActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.data.dao.IllCaseInfoDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.asynctask.SaveIllCaseTask;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.UploadProfileTask;
import net.eltatra.doctor.task2.CommerceFetchTask;
import net.eltatra.doctor.task2.UpdateInviteRecordTask;
import net.eltatra.doctor.task2.UploadUserInfoTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;

public class RegisterPatientHistoryActivity extends BaseActivity implements View.OnClickListener {

	@FieldOrdinal(R.id.btn_register_ok)
	private Button btn_register_ok;

	@FieldOrdinal(R.id.user_history)
	private EditText userHistory;

	private String count = "";

	private String str_userHistory;

	private String userName;

	private String header_path;

	private int userGender;

	private long userBirthDate;

	/**
	 * Starts from the "category" bundle value, and a category-list result can replace it.
	 */
	private String category = null;

	private int locationId = 0;

	private TextView curCategory;

	/**
	 * Set only after the row is inserted and its task is started, so an exception in saveIllCase
	 * leaves it false and the next press tries again.
	 */
	private boolean illCaseSaved = false;

	private void initView() {
		// Reads the keys that RegisterInfoGuideActivity writes, plus "category", which the
		// category screen adds before opening this one.
		Bundle bundle = this.getIntent().getExtras();
		userName = bundle.getString("userName");
		userBirthDate = bundle.getLong("userBirthDate");
		header_path = bundle.getString("header_path");
		userGender = bundle.getInt("genderId");
		category = bundle.getString("category");
		locationId = bundle.getInt("locationId");
		PrefsHelper.getInstance().getApplication().setRegistingMode(false);
		btn_register_ok.setOnClickListener(this);
		curCategory = (TextView) findViewById(R.id.category_name);
		// An empty category only changes the label to 其他; the field stays empty, so confirming is
		// still refused until a category is picked.
		if (null != category && !category.equals("")) {
			curCategory.setText(category);
		} else {
			curCategory.setText("其他");
		}
	}

	private void saveIllCase(IllCaseInfo curIllCaseInfo) {
		if (curIllCaseInfo != null && !illCaseSaved) {
			try {
				final IllCaseInfoDao illCaseDao = new IllCaseInfoDao();
				// The row is inserted locally first, and its returned id is the only argument
				// passed to SaveIllCaseTask.
				final String rowId = illCaseDao.insertNewIllCaseInfo(curIllCaseInfo);
				SaveIllCaseTask saveIllCaseTask = new SaveIllCaseTask();
				saveIllCaseTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
					@Override
					public void handle(Boolean aBoolean) {

					}
				});
				TaskExecutor.execute(saveIllCaseTask, new String[] { rowId });
				illCaseSaved = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the category-list result is handled, and resultCode is not checked; a non-null
		// Intent is enough.
		if (data != null) {

			switch (requestCode) {
				case IllCaseCategoryActivity.ILLCASE_CATEGORY_RESULT:
					category = data.getStringExtra("category");
					if (null != category && !category.equals("") && curCategory != null)
						curCategory.setText(category);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_register_ok:
				Log.i("aa", "start NewHomeActivity0");
				str_userHistory = userHistory.getText().toString();
				if (null == str_userHistory || str_userHistory.length() <= 0) {
					Toast.makeText(this, "为了方便医生问诊，请认真填写病情！", Toast.LENGTH_LONG).show();
					return;
				}
				if (category == null || category.equals("")) {
					Toast.makeText(this, "为了方便医生问诊，请认真选择病情分类！", Toast.LENGTH_LONG).show();
					return;
				}

				// This dialog is shown only by the upload's pre-execute handler, so it never
				// appears when the current user is not found.
				final ProgressDialog progressDialog = new LoadingDialog(this, "正在努力加载...");

				UserFriendDao userFriendDao = new UserFriendDao();
				Log.i("aa", "start NewHomeActivity1" + PrefsHelper.getInstance().getCurrentUser());
				User user = userFriendDao.getFriendById(PrefsHelper.getInstance().getCurrentUser());
				// When the current user is not in UserFriendDao, no upload or navigation happens,
				// but the ill case below is still saved.
				if (user != null) {
					Log.i("aa", "start NewHomeActivity2");
					user.setDpNumber(PrefsHelper.getInstance().getCurrentUser());
					user.setHeader(header_path);
					user.setRealName(userName);
					user.setBirthday(userBirthDate);
					user.setGender(userGender);
					user.setLocation(locationId);
					// The history text goes into the user's properties map under "caseHistory"
					// instead of a dedicated setter.
					user.getProperties().put("caseHistory", str_userHistory);

					final UploadProfileTask uploadProfileTask = new UploadProfileTask();

					uploadProfileTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
						@Override
						public void handle() {
							progressDialog.show();
						}
					});
					uploadProfileTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
						@Override
						public void handle(Boolean input) {
							// 更新完成关闭进度条
							try {
								// A failure while dismissing is caught so the result handling
								// below still runs.
								progressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (input) {
								Toast.makeText(RegisterPatientHistoryActivity.this, "success", Toast.LENGTH_SHORT).show();
								CommerceFetchTask commerceFetchTask = new CommerceFetchTask();
								// Each follow-up task gets the current user id and is started
								// without waiting for the others.
								TaskExecutor.execute(commerceFetchTask, new String[] { PrefsHelper.getInstance().getCurrentUser() });
								UpdateInviteRecordTask updateInviteRecordTask = new UpdateInviteRecordTask();
								TaskExecutor.execute(updateInviteRecordTask, new String[] { PrefsHelper.getInstance().getCurrentUser() });
								UploadUserInfoTask task = new UploadUserInfoTask();
								TaskExecutor.execute(task,
										new UploadUserInfoTask.UserTrackingParams[] { new UploadUserInfoTask.UserTrackingParams(PrefsHelper.getInstance().getCurrentUser(), PrefsHelper
												.getInstance().getSerialNumber(), PrefsHelper.getInstance().getConditionCode()) });
								Log.i("aa", "start NewHomeActivity");
								Intent intent = IntentHelper.createIntent(RegisterPatientHistoryActivity.this, HomeActivity.class);
								RegisterPatientHistoryActivity.this.startActivity(intent);
								RegisterPatientHistoryActivity.this.finish();
							} else {
								Toast.makeText(RegisterPatientHistoryActivity.this, "更新资料失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
					Log.i("aa", "start NewHomeActivity3");
					TaskExecutor.execute(uploadProfileTask, new User[] { user });
				}

				// This runs on every press, whatever the profile upload does, but the ill case
				// record is saved only once per screen.
				IllCaseInfo illCaseInfo = new IllCaseInfo();
				// The category is copied to the record, or 其他 when empty, and the creator and
				// creation time are stamped from the current user and the clock.
				if (null != category && !category.equals(""))
					illCaseInfo.setCategory(category);
				else
					illCaseInfo.setCategory("其他");
				illCaseInfo.setRemark(str_userHistory);
				illCaseInfo.setCreateby(PrefsHelper.getInstance().getCurrentUser());
				illCaseInfo.setCreateat(new Date().getTime());
				saveIllCase(illCaseInfo);

				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_registerfour);
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("病人注册");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("病人注册"); // 统计页面
	}
}
