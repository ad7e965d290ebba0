/*
 * Registers a new doctor or patient account from a phone number, password, SMS verification code
 * and an optional invite code. The get-code button asks the server for a code. On success it saves
 * the request time in PrefsHelper, starts a 60-second countdown on the button and registers SMS
 * receivers that can fill in the code field. The register button checks the fields locally, then
 * chains server tasks: verify the code, check the invite code if one was typed, and finally
 * register. Each step starts only from the previous task's post-execute handler. On success it
 * stores the new user, reloads the databases, logs in, starts the background service, records the
 * invite and opens the next registration screen for the role.
 */
package net.eltatra.doctor.activity.register;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.bean.RegisterResult;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.bean.UserRole;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.DbConnectionManager;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.receiver.SmsReceiver;
import net.eltatra.doctor.task2.InviteCodeTask;
import net.eltatra.doctor.task2.SaveInviteRecordTask;
import net.eltatra.doctor.task2.VerifyRegistCodeTask;
import net.eltatra.doctor.task2.RegisterTask;
import net.eltatra.doctor.task2.CheckInviteCodeTask;
import net.eltatra.doctor.task2.CreateRegistVerifyCodeTask;
import net.eltatra.doctor.util2.LoginHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.service.BackgroundService;

/**
 * The annotated view fields carry layout ids and are used from initView onward without any lookup
 * in this class, so they must already be bound when initView runs.
 */
public class RegisterInfoActivity extends BaseActivity implements
		OnClickListener {

	@FieldOrdinal(R.id.user_name)
	private EditText user_name;

	@FieldOrdinal(R.id.user_password)
	private EditText user_password;

	@FieldOrdinal(R.id.invite_code)
	private EditText invite_code;

	@FieldOrdinal(R.id.verify_code)
	private EditText verify_code;

	@FieldOrdinal(R.id.start_register)
	private Button btn_register;

	@FieldOrdinal(R.id.btn_back)
	private ImageButton btn_back;

	@FieldOrdinal(R.id.user_protocols)
	private TextView user_protocols;

	@FieldOrdinal(R.id.user_privates)
	private TextView user_privates;

	@FieldOrdinal(R.id.group_name)
	private TextView group_name;

	@FieldOrdinal(R.id.regist_get_verify_code_btn)
	private TextView getVerifyCodeBtn;

	@FieldOrdinal(R.id.line1)
	private View nameLine;

	@FieldOrdinal(R.id.line2)
	private View passwordLine;

	@FieldOrdinal(R.id.line3)
	private View codeLine;

	@FieldOrdinal(R.id.line4)
	private View inviteLine;

	/**
	 * Stays Doctor when the "userType" extra is neither "doctor" nor "patient"; doRegister turns
	 * it into the numeric role code sent to the server.
	 */
	private UserRole userType = UserRole.Doctor;

	/**
	 * Raw intent extra; besides the title, it decides the user type stored in prefs and on the
	 * User row, and which screen follows a successful registration.
	 */
	private String userTypeString = "";

	/**
	 * Seconds shown on the get-code button; set when a countdown starts and lowered by one in each
	 * onTick.
	 */
	private int dailyCountDown = 0;

	private VerifyCodeTimer verifyCodeTimer = null;

	/**
	 * Both receivers are non-null only while registered; destroyReceiver nulls them, so it can be
	 * called again without unregistering twice.
	 */
	private SmsReceiver sReceiver = null;

	private RegistSmsReceiver vReceiver = null;

	/**
	 * Kept so the anonymous register callback can hand the activity to LoginHelper.
	 */
	RegisterInfoActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_regist);
		PrefsHelper.getInstance().getApplication().addResActivity(this);
		instance = this;
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		// The extra is read with equals directly, so callers must always supply "userType".
		userTypeString = intent.getStringExtra("userType");
		if (userTypeString.equals("doctor")) {
			userType = UserRole.Doctor;
			group_name.setText("医生注册");
			invite_code.setVisibility(View.VISIBLE);
		} else if(userTypeString.equals("patient")){
			userType = UserRole.Patient;
			group_name.setText("用户注册");
			invite_code.setVisibility(View.VISIBLE);
		}
		user_privates.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		user_privates
				.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
		user_protocols.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		user_protocols
				.setTextColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
		btn_back.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		user_protocols.setMovementMethod(LinkMovementMethod.getInstance());
		user_protocols.setOnClickListener(this);
		user_privates.setOnClickListener(this);
		getVerifyCodeBtn.setOnClickListener(this);
		// Restores a cooldown left from an earlier request. The saved value is the time of the
		// last successful code request. Remaining time is saved + 60000 - now; for a request 20 s
		// ago that is 40000 ms, so the button is disabled and shows "40 秒". Anything up to 1000 ms
		// re-enables it. When nothing positive is saved, the button keeps its layout state.
		long verifyCodeDaily = PrefsHelper.getInstance().getVerifyCodeDaily();
		if (verifyCodeDaily > 0) {
			long curDailyTime = verifyCodeDaily + 60 * 1000
					- System.currentTimeMillis();
			if (curDailyTime > 1000) {
				verifyCodeTimer = new VerifyCodeTimer(curDailyTime, 1000);
				getVerifyCodeBtn.setEnabled(false);
				dailyCountDown = (int) (curDailyTime / 1000);
				getVerifyCodeBtn.setText(dailyCountDown + " 秒");
				verifyCodeTimer.start();
			} else {
				getVerifyCodeBtn.setEnabled(true);
				getVerifyCodeBtn.setText("获取验证码");
			}
		}
		// Each field, on gaining focus, highlights its own underline and resets the other three.
		user_name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackgroundColor(nameLine, passwordLine, codeLine, inviteLine);
				}
			}
		});
		user_password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackgroundColor(passwordLine, nameLine, codeLine, inviteLine);
				}
			}
		});
		verify_code.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackgroundColor(codeLine, passwordLine, nameLine, inviteLine);
				}
			}
		});
		invite_code.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLineBackgroundColor(inviteLine, passwordLine, codeLine, nameLine);
				}
			}
		});

	}

	/**
	 * The first view gets the highlight colour and the other three the normal one; callers pass
	 * the focused field's line first.
	 */
	public void setLineBackgroundColor(View v1, View v2, View v3, View v4) {
		v1.setBackgroundColor(getResources().getColor(R.color.clinic_home_tab_text_chick));
		v2.setBackgroundColor(getResources().getColor(R.color.login_text));
		v3.setBackgroundColor(getResources().getColor(R.color.login_text));
		v4.setBackgroundColor(getResources().getColor(R.color.login_text));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The task's handlers are attached before TaskExecutor runs it, so the pre-execute handler
		// can show the dialog and the post-execute handler can read the reply.
		case R.id.regist_get_verify_code_btn: {
			final LoadingDialog crvcDialog = new LoadingDialog(this,
					"正在请求验证码，请稍候...");
			CreateRegistVerifyCodeTask createVerifyCodeTask = new CreateRegistVerifyCodeTask();

			createVerifyCodeTask
					.setOnPreExecuteHandler(new PreExecuteHandler() {
						@Override
						public void handle() {
							crvcDialog.show();
						}
					});
			createVerifyCodeTask
					.setOnPostExecuteHandler(new PostExecuteHandler<String>() {
						@Override
						public void handle(String result) {
							try {
								crvcDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The reply is matched by substring in this order: "ok" starts the
							// cooldown, "too more" means too many requests, and "isNotPhone" or
							// "not exist" mean a bad number. Any other non-null reply shows
							// nothing.
							if (result != null) {
								if (result.contains("ok")) {
									long currentTime = System
											.currentTimeMillis();
									// Saving the send time lets initView resume the countdown if
									// the screen is opened again within the minute.
									PrefsHelper.getInstance().setVerifyCodeDaily(
											currentTime);
									verifyCodeTimer = new VerifyCodeTimer(
											60 * 1000, 1000);
									dailyCountDown = 60;
									getVerifyCodeBtn.setText(dailyCountDown
											+ " 秒");
									getVerifyCodeBtn.setEnabled(false);
									verifyCodeTimer.start();// 从新开始计时
									// Receivers are set up only after the server confirms a code
									// was sent, so auto-fill listens only while a code is
									// expected.
									initReceiver();
									Toast.makeText(RegisterInfoActivity.this,
											"验证码已发送到您手机", Toast.LENGTH_SHORT)
											.show();
								} else if (result.contains("too more")) {
									Toast.makeText(RegisterInfoActivity.this,
											"您获取太多次验证码", Toast.LENGTH_SHORT)
											.show();
								} else if (result.contains("isNotPhone")
										|| result.contains("not exist")) {
									Toast.makeText(RegisterInfoActivity.this,
											"您输入的手机号非法", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(RegisterInfoActivity.this,
										"获取验证码失败", Toast.LENGTH_SHORT).show();
							}
						}
					});

			// Only emptiness is checked here; the phone format is checked when the register button
			// is pressed.
			String phone = user_name.getText().toString().trim();
			if (phone != null && !phone.equals("")) {
				CreateRegistVerifyCodeTask.CreateRegistVerifyCodeParams params = new CreateRegistVerifyCodeTask.CreateRegistVerifyCodeParams(
						phone, "android");
				TaskExecutor.execute(createVerifyCodeTask,
						new CreateRegistVerifyCodeTask.CreateRegistVerifyCodeParams[] { params });
			} else {
				Toast.makeText(this, "请正确输入手机号", Toast.LENGTH_SHORT).show();
			}

			break;
		}
		case R.id.start_register: {

			final String phone = user_name.getText().toString().trim();

			final String password = user_password.getText().toString().trim();

			final String inviteCode = invite_code.getText().toString().trim();

			String code = verify_code.getText().toString().trim();

			// Checks run in order (empty phone, phone format, password of at least 6 characters,
			// code length), and the first failure shows a toast and stops.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!StringUtils.isPhoneNum(phone)) {
				Toast.makeText(this, "用户名不是手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (password.length() < 6) {
				Toast.makeText(this, "密码不能低于6位 ", Toast.LENGTH_SHORT).show();
				return;
			}
			if (code.length() < 6) {
				Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
				return;
			}

			// With the check above, only a code of exactly six characters reaches the server.
			if (code == null || code.equals("") || code.length() != 6) {
				Toast.makeText(this, "您输入验证码不正确", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Three stages run in sequence. The code is verified first; the invite code is
				// checked only if one was entered; doRegister runs last. Each stage starts from
				// the previous task's post-execute handler.
				final LoadingDialog srvcDialog = new LoadingDialog(this,
						"正在校验验证码...");
				VerifyRegistCodeTask verifyCodeTask = new VerifyRegistCodeTask();
				verifyCodeTask
						.setOnPreExecuteHandler(new PreExecuteHandler() {
							@Override
							public void handle() {
								srvcDialog.show();
							}
						});
				verifyCodeTask
						.setOnPostExecuteHandler(new PostExecuteHandler<String>() {
							@Override
							public void handle(String result) {
								try {
									srvcDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (result != null) {
									if (result.contains("ok")) {
										// An empty invite field skips the invite check and
										// registers with a null invite code.
										if (inviteCode == null
												|| inviteCode.equals("")) {
											doRegister(phone, password, null);
											return;
										} else {
											final LoadingDialog dialog = new LoadingDialog(
													RegisterInfoActivity.this,
													"正在验证邀请码...");
											CheckInviteCodeTask checkInviteCodeTask = new CheckInviteCodeTask();
											checkInviteCodeTask
													.setOnPreExecuteHandler(new PreExecuteHandler() {
														@Override
														public void handle() {
															dialog.show();
														}
													});
											checkInviteCodeTask
													.setOnPostExecuteHandler(new PostExecuteHandler<String>() {
														@Override
														public void handle(
																String result) {
															try {
																dialog.dismiss();
															} catch (Exception e) {
																e.printStackTrace();
															}
															// The invite check returns "1" for a valid code. Any
															// other non-empty reply shows the invalid-code
															// toast. A null or empty reply closes the dialog and
															// shows nothing.
															if (result != null
																	&& !result
																			.equals("")) {
																if (result
																		.equals("1")) {
																	doRegister(
																			phone,
																			password,
																			inviteCode);
																	return;
																} else {
																	Toast.makeText(
																			RegisterInfoActivity.this,
																			"邀请码错误或无效",
																			Toast.LENGTH_SHORT)
																			.show();
																}
															}
														}
													});
											TaskExecutor
													.execute(checkInviteCodeTask,
															new String[] { inviteCode });
										}
									} else if (result.contains("timeout")) {
										Toast.makeText(
												RegisterInfoActivity.this,
												"验证码已过期，请重新获取",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(
												RegisterInfoActivity.this,
												"您输入验证码不正确",
												Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(RegisterInfoActivity.this,
											"您输入验证码不正确",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
				VerifyRegistCodeTask.VerifyCodeParams params = new VerifyRegistCodeTask.VerifyCodeParams(
						phone, code);
				TaskExecutor.execute(verifyCodeTask,
						new VerifyRegistCodeTask.VerifyCodeParams[] { params });

			}
			break;
		}
		// Both links open WebPageActivity with a title and page address; the agreement page also
		// passes an icon and share title.
		case R.id.user_protocols:
			Intent proIntent = IntentHelper.createIntent(this,
					WebPageActivity.class);
			proIntent.putExtra("icon", "http://www.clinic-app.example/images/share.png");
			proIntent.putExtra("shareTitle", "康宁用户协议");
			proIntent.putExtra("title", "康宁用户协议");

			proIntent.putExtra("url", "http://www.clinic-app.example/service.htm");
			IntentHelper.startIntent(this, proIntent);

			break;
		case R.id.user_privates:
			Intent priIntent = IntentHelper.createIntent(this,
					WebPageActivity.class);
			priIntent.putExtra("title", "用户隐私");
			priIntent.putExtra("url", "http://www.clinic-app.example/private.htm");
			IntentHelper.startIntent(this, priIntent);
			break;

		case R.id.btn_back:

			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Does nothing when phone or password is null or empty. Role code 1 is sent for Doctor and 2
	 * for Patient, so userType must be set before this runs.
	 */
	private void doRegister(final String phone, final String password,
			final String invite_code) {
		if (phone == null || phone.equals("") || password == null
				|| password.equals("")) {
			return;
		}
		// LoadingDialog is assignable to ProgressDialog, so the same dialog is shown before the
		// task runs and dismissed when it finishes.
		final ProgressDialog progressDialog = new LoadingDialog(this, "正在注册");
		int roleCode = 1;
		if (userType.equals(UserRole.Doctor)) {
			roleCode = 1;
		}
		if (userType.equals(UserRole.Patient)) {
			roleCode = 2;
		}
		RegisterTask registerTask = new RegisterTask(roleCode, phone, password,
				invite_code);
		registerTask.setOnPreExecuteHandler(new PreExecuteHandler() {

			@Override
			public void handle() {
				progressDialog.show();
			}
		});
		registerTask.setOnPostExecuteHandler(new PostExecuteHandler<RegisterResult>() {

			@Override
			public void handle(RegisterResult result) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null result or a null status is treated as a failed request.
				if (result == null || result.getStatus() == null) {
					Toast.makeText(RegisterInfoActivity.this, "注册时发生错误，请稍后重试",
							Toast.LENGTH_SHORT).show();
				} else if (result.getStatus().equals("success")) {
					// On success the new account's number becomes the current user before both
					// connection managers reload, so the databases reopened are the new account's.
					UserDao userDao = new UserFriendDao();
					User user = new User();
					user.setDpNumber(result.getDpnumber());
					PrefsHelper.getInstance().setCurrentUser(result.getDpnumber());
					// the databases are the new account's, not those of an account signed in before
					DbConnectionManager.getInstance().reload();
					net.eltatra.doctor.manager.DbConnectionManager.getInstance().reload();
					PrefsHelper.getInstance().setCurrentPwd(password);
					// The stored user type and the User row's type (1 doctor, 2 patient) follow
					// the same mapping as the role code sent to the server.
					if (userTypeString.equals("doctor")) {
						PrefsHelper.getInstance().setUserType("doctor");
						user.setUserType(1);
					} else if(userTypeString.equals("patient")){
						PrefsHelper.getInstance().setUserType("patient");
						user.setUserType(2);
					}
					userDao.insertFriend(user);
					// LoginHelper logs in with the number, token and phone the server returned,
					// plus the password still in the field.
					LoginHelper loginHelper = new LoginHelper(instance,
							result.getDpnumber(), result.getToken(),
							result.getPhone(),
							user_password.getText().toString().trim(), userTypeString);
					loginHelper.doLogin();
					Intent loadServiceIntent = IntentHelper.createIntent(
							RegisterInfoActivity.this,
							BackgroundService.class);
					startService(loadServiceIntent);
					// 保存邀请码
					if(userTypeString.equals("patient")){
						TaskExecutor
						.execute(new InviteCodeTask(), new String[] { phone });
						if (invite_code != null && !invite_code.equals("")) {
							SaveInviteRecordTask.InviteRecordParams params = new SaveInviteRecordTask.InviteRecordParams(
									invite_code, phone, getVersion());
							TaskExecutor
									.execute(new SaveInviteRecordTask(),
											new SaveInviteRecordTask.InviteRecordParams[] { params });
						}
						// Patients go on to RegisterInfoGuideActivity with their user type. Both
						// branches call finishActivity on the application before this activity
						// finishes itself.
						Intent intent = IntentHelper.createIntent(RegisterInfoActivity.this,
								RegisterInfoGuideActivity.class);
						intent.putExtra("userType", userTypeString);
						startActivity(intent);
						PrefsHelper.getInstance().getApplication().finishActivity();
					} else if(userTypeString.equals("doctor")){
						TaskExecutor
						.execute(new InviteCodeTask(), new String[] { phone });
						if (invite_code != null && !invite_code.equals("")) {
							SaveInviteRecordTask.InviteRecordParams params = new SaveInviteRecordTask.InviteRecordParams(
									invite_code, phone, getVersion());
							TaskExecutor
									.execute(new SaveInviteRecordTask(),
											new SaveInviteRecordTask.InviteRecordParams[] { params });
						}
						// Doctors go on to RegisterDoctorOtherInfoActivity, which gets no userType
						// extra.
						Intent intent = IntentHelper.createIntent(RegisterInfoActivity.this,
								RegisterDoctorOtherInfoActivity.class);
						startActivity(intent);
						PrefsHelper.getInstance().getApplication().finishActivity();
					}
					finish();
				} else if (result.getStatus().contains("1001")) {
					Toast.makeText(RegisterInfoActivity.this, "账号已存在",
							Toast.LENGTH_SHORT).show();
				} else if (result.getStatus().contains("1002")) {
					Toast.makeText(RegisterInfoActivity.this, "注册失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The task gets its data through its constructor, so an empty Void array is passed to
		// execute.
		TaskExecutor.execute(registerTask, new Void[0]);

	}

	/**
	 * Returns the app's versionName, used as the version field of the saved invite record.
	 */
	public String getVersion() {
		String versionName = "";
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		if (manager != null) {
			try {
				// Only versionName is read, and "" is returned if the lookup fails.
				info = manager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (info != null) {
			versionName = info.versionName;
		}
		return versionName;

	}

	// 获取验证码定时器
	public class VerifyCodeTimer extends CountDownTimer {

		/**
		 * Counts down on the get-code button. The caller sets dailyCountDown to the starting
		 * seconds before start, and each one-second tick lowers it by one.
		 */
		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {

			super(millisInFuture, countDownInterval);
		}

		/**
		 * When time is up, the button is enabled again and shows its normal label.
		 */
		@Override
		public void onFinish() {
			getVerifyCodeBtn.setEnabled(true);
			getVerifyCodeBtn.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			dailyCountDown--;
			getVerifyCodeBtn.setText(dailyCountDown + " 秒");
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Receivers registered at runtime are removed here so they do not stay registered after
		// the activity is gone.
		destroyReceiver();
	}

	private void destroyReceiver() {
		if (sReceiver != null) {
			unregisterReceiver(sReceiver);
			sReceiver = null;
		}
		if (vReceiver != null) {
			unregisterReceiver(vReceiver);
			vReceiver = null;
		}
	}

	// 用于注册界面的接收
	private class RegistSmsReceiver extends BroadcastReceiver {

		/**
		 * Acts only on the registration-SMS action. It puts a non-empty "sms_body" extra into the
		 * code field, then unregisters both receivers. For an ordered broadcast, abortBroadcast
		 * stops lower-priority receivers from getting it.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent == null)
				return;
			
			String action = intent.getAction();
			
			if (action.equals("dp.itrigosun.doctor.sms.regist.received")) {
				String sms_body = intent
						.getStringExtra("sms_body");
				if (sms_body != null && !sms_body.equals("")) {
					if (verify_code != null) {
						verify_code.setText(sms_body);
					}
				}
				destroyReceiver();
				abortBroadcast();
			}
		}
	}

	/**
	 * Existing receivers are removed first, so asking for a code again does not register a second
	 * pair. The system SMS action is filtered at priority 900 and the app's own registration
	 * action at 901.
	 */
	private void initReceiver() {
		destroyReceiver();
		sReceiver = new SmsReceiver();
		vReceiver = new RegistSmsReceiver();

		IntentFilter filter = new IntentFilter(
				Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		filter.setPriority(900);
		IntentFilter vFilter = new IntentFilter(
				Constance.ACTION_REGIST_SMS_RECEIVED);
		vFilter.setPriority(901);
		registerReceiver(sReceiver, filter);
		registerReceiver(vReceiver, vFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics page start here and page end in onPause use the same page name, so each
		// visible period is recorded as one page view.
		MobclickAgent.onPageStart("注册角色选择"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("注册角色选择");
	}
}
