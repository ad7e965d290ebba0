/*
 * Shows a list of matched patients passed in the launching intent, one at a time, and lets the
 * doctor step through them or send a friend request. initData takes the list from the extras and
 * shows the first entry through showInfo. Each press of the next button moves curIndex forward and
 * calls showInfo again; a press on the last entry opens the finish screen instead. showInfo fills
 * most views at once and starts a background task that later fills the remark view from the case
 * record fetched for the entry's dpnumber. dialog_friend collects a verification message, sends
 * the subscription on its own thread, stores a local record and reports a daily-vitality event.
 */
package net.eltatra.doctor.daily;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.database.CloudDbo;
import net.eltatra.doctor.database.PublicDataDbHelper;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.MatchPatientTranList;
import net.eltatra.doctor.entity.OfUserExt;
import net.eltatra.doctor.entity.UserInfo;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetLastIllCaseTask;
import net.eltatra.doctor.task.network.UpdateDailyVitalityTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.DateUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.widget.CircularImage;

/**
 * 用户详细信息
 */
public
class DoctorDailyMatchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Opened on the "publicdata" database in onCreate; showInfo uses it to turn each entry's
	 * location into the region text, so it must exist before initData runs.
	 */
	private PublicDataDbHelper myDB;

	// 用户真实姓名
	@ControlInjection(R.id.user_realName)
	private TextView  user_realName;
	@ControlInjection(R.id.user_header)
	private CircularImage user_header;
	// 用户性别头像
	@ControlInjection(R.id.user_sex)
	private ImageView user_sex;

	@ControlInjection(R.id.utextView1)
	private TextView  user_birthday;
	@ControlInjection(R.id.utextView2)
	private TextView  user_address;
	@ControlInjection(R.id.utextView3)
	private TextView  user_marriage;
	@ControlInjection(R.id.utextView4)
	private TextView  user_last_illcase;

	// 用户信息
	@ControlInjection(R.id.user_office)
	private TextView  user_office;
	@ControlInjection(R.id.user_professionTitle)
	private TextView  user_professionTitle;
	@ControlInjection(R.id.user_hosptical)
	private TextView  user_hospital;
	@ControlInjection(R.id.user_type)
	private TextView  user_type;
	// 用户认证
	@ControlInjection(R.id.user_recognise)
	private ImageView image_auth;

	@ControlInjection(R.id.user_distancewrapper)
	private RelativeLayout distanceWrapper;
	// 用户距离
	@ControlInjection(R.id.user_distance)
	private TextView       distance;
	@ControlInjection(R.id.user_remark)
	private TextView       user_remark;

	// 下一个
	@ControlInjection(R.id.iv_next_btn)
	private Button      iv_next_btn;
	@ControlInjection(R.id.iv_attention)
	private Button      iv_attention;
	@ControlInjection(R.id.back_addgoodfriends_ui)
	private ImageView btn_back;
	@ControlInjection(R.id.next_layout)
	private LinearLayout nextLayout;
	@ControlInjection(R.id.layout_state_doctor)
	private RelativeLayout layout_state_doctor;

	@Override
	protected
	void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_info);
		myDB = new PublicDataDbHelper(this, "publicdata");
		try {
			// The instanceof check guards the cast, and the OutOfMemoryError catch lets the screen
			// open even when the background image cannot be loaded.
			if (findViewById(R.id.info_bg) instanceof ImageView) {
				ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.info_bg), (ImageView) findViewById(R.id.info_bg), ImageLoaderUtils.getDefaultDisplayOptions());
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		initView();
		// initData runs after myDB is created because it may call showInfo, which queries myDB.
		initData();
	}

	/**
	 * Stays null when the intent carries no non-empty MatchPatientTranList; the next and
	 * add-friend clicks then do nothing.
	 */
	private List<OfUserExt> patientList;
	private int             curIndex;

	@SuppressWarnings("unchecked")
	private
	void initData () {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle b = intent.getExtras();
			// The instanceof test also rejects a null extra, so the cast below cannot fail.
			if (b != null && b.getSerializable("list") != null && b.getSerializable("list") instanceof MatchPatientTranList) {
				MatchPatientTranList transList = (MatchPatientTranList) b.getSerializable("list");
				// An empty list leaves patientList null and the screen keeps its layout defaults.
				if (transList != null && !transList.getList().isEmpty()) {
					patientList = transList.getList();
					curIndex = 0;
					showInfo(patientList.get(curIndex));
				}
			}
		}
	}

	private
	void showInfo (OfUserExt detail) {
		if (detail != null) {
			if (detail.getRealname() != null) user_realName.setText(detail.getRealname() + "  ");
			else user_realName.setText("  ");
			try {
				// Gender 1 and 2 pick the male and female icons; any other value, including 0,
				// shows the unknown icon.
				if (detail.getGender() == 1) {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.male), user_sex, ImageLoaderUtils.getDefaultDisplayOptions());
				} else if (detail.getGender() == 2) {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.female), user_sex, ImageLoaderUtils.getDefaultDisplayOptions());
				} else {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.unknow), user_sex, ImageLoaderUtils.getDefaultDisplayOptions());
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// Stays null if the parse throws, and the check further down then shows the same
			// placeholder as a missing birthday.
			String birthDate = null;
			if (detail.getBirthday() != null) {
				try {
					birthDate = DateUtils.longToString(detail.getBirthday(), "yyyy年MM月dd日");
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				birthDate = "未知";
			}
			String personAddressRelated = myDB.getProAndCityBy(detail.getLocation());
			// The utextView fields only get fixed labels; the matching values go to user_hospital
			// (birth date), user_office (region), user_professionTitle (marital status) and
			// user_remark (case details).
			user_type.setText("患友");
			user_birthday.setText("出生日期");
			user_address.setText("所在地区");
			user_marriage.setText("婚姻情况");
			user_last_illcase.setText("病历详情");
			// 获取病历详情
			final CustomProgressDialog dialog = new CustomProgressDialog(this, "正在加载，请稍候...");
			GetLastIllCaseTask gliTask = new GetLastIllCaseTask();
			gliTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
				@Override
				public
				void handle () {
					if (!isFinishing()) {
						try {
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			gliTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<IllCaseInfo>() {
				@Override
				public
				void handle (IllCaseInfo result) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The remark comes first, then the category, then a placeholder. A null result
					// also shows the placeholder.
					if (result != null) {
						if (result.getRemark() != null && !result.getRemark().equals("")) {
							user_remark.setText(result.getRemark());
						} else if (result.getCategory() != null && !result.getCategory().equals("")) {
							user_remark.setText(result.getCategory());
						} else {
							user_remark.setText("暂无病历详情");
						}
					} else {
						user_remark.setText("暂无病历详情");
					}
				}
			});
			// Runs per showInfo call with the entry's dpnumber, so each next press starts a new
			// fetch that refills user_remark when it completes.
			AsyncTaskUtils.execute(gliTask, detail.getDpnumber());
			// 所在地区，没有的时候显示为未知
			if (personAddressRelated != null && !personAddressRelated.toLowerCase().contains("null") && personAddressRelated.length() > 0) {
				// Text that contains "null" in any letter case counts as missing, as does empty
				// text, and the placeholder is shown instead.
				user_office.setText(personAddressRelated);
			} else {
				user_office.setText("未知");
			}
			// 婚姻情况
			if (detail.getMaritalStatus() != null && detail.getMaritalStatus().length() > 0) {
				user_professionTitle.setText(detail.getMaritalStatus());
			} else {
				user_professionTitle.setText("未知");
			}
			// Made visible on every call, so the state block shows from the first patient on.
			layout_state_doctor.setVisibility(View.VISIBLE);
			// A null birthDate, left by a failed parse, falls through to the placeholder here.
			if (birthDate != null && !birthDate.toLowerCase().contains("null") && birthDate.length() > 0) {
				user_hospital.setText(birthDate);
			} else {
				user_hospital.setText("未知");
			}
			// 隐藏认证图标
			image_auth.setVisibility(View.GONE);
			try {
				// An empty or null header falls back to the bundled head drawable; both load
				// failures are caught so the rest of the screen stays filled.
				if (detail.getHeader() != null && detail.getHeader().length() > 0) {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(detail.getHeader()), user_header, ImageLoaderUtils.getDefaultDisplayOptions());
				} else {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(R.drawable.head), user_header, ImageLoaderUtils.getDefaultDisplayOptions());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			}
		}
	}

	private
	void initView () {
		btn_back.setOnClickListener(this);
		// The next-patient row is hidden by default in the layout only if it is set here, so it is
		// forced visible for this flow.
		nextLayout.setVisibility(View.VISIBLE);
		iv_next_btn.setOnClickListener(this);
		iv_attention.setOnClickListener(this);
		iv_attention.setText("加好友");
	}

	@Override
	public
	void onClick (View view) {
		switch (view.getId()) {
			case R.id.back_addgoodfriends_ui:
				// Tells listeners to refresh the daily button state before this screen closes; the
				// finish screen sends the same action.
				Intent backIntent = new Intent(Constance.ACTION_REFLUSH_DOCTOR_DAILY_BUTTON_STATUS);
				sendBroadcast(backIntent);
				finish();
				break;
			case R.id.iv_attention:
				// Guards against a missing list and an entry without a dpnumber, since the friend
				// request needs that id.
				if (patientList != null && patientList.get(curIndex) != null && patientList.get(curIndex).getDpnumber() != null && !patientList.get(curIndex).getDpnumber().equals("")) {
					dialog_friend(patientList.get(curIndex).getDpnumber());
				}
				break;
			case R.id.iv_next_btn:
				if (patientList != null) {
					// With three patients, presses move curIndex 0→1→2; the press made at index 2
					// opens DoctorDailyMatchFinishActivity and closes this screen.
					if (curIndex >= patientList.size() - 1) {
						Intent intent = IntentManager.createIntent(this, DoctorDailyMatchFinishActivity.class);
						IntentManager.startIntent(this, intent);
						finish();
					} else {
						curIndex++;
						if (curIndex < 0) {
							curIndex = 0;
						}
						if (curIndex >= patientList.size()) {
							curIndex = patientList.size() - 1;
						}
						showInfo(patientList.get(curIndex));
					}
				}
				break;
		}
	}

	/**
	 * auth is written in the dialog's confirm handler and read there by the subscribe thread and
	 * the local record.
	 */
	EditText et_auth;
	String   auth;

	void dialog_friend (final String userId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View textEntryView = inflater.inflate(R.layout.custom_dialog_adduser, null);
		final EditText edText = (EditText) textEntryView.findViewById(R.id.editText1);
		// Caps the verification message at 200 characters.
		InputFilter filter = new InputFilter.LengthFilter(200);
		edText.setFilters(new InputFilter[]{ filter });
		builder.setTitle("请输入验证信息");
		builder.setView(textEntryView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public
			void onClick (DialogInterface dialog, int which) {
				// auth is assigned before the thread starts, so the thread and the record below
				// use the same text.
				auth = edText.getText().toString();
				///加好友
				new Thread(new Runnable() {
					@Override
					public
					void run () {
						// Runs off the main thread; nothing waits for it or checks its outcome.
						ConnectionManager.getInstance().getConnection().getUserProvider().subscribe(userId, auth, null);
					}
				}).start();
				try {
					dialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// 保存好友请求记录
				UserInfo userInfo = new UserInfo();
				// The request record is stored at once, whether or not the subscribe call above
				// has finished or succeeded.
				userInfo.setDpunmber_from(AppUtils.getInstance().getCurrentUser());
				userInfo.setDpunmber_to(userId);
				userInfo.setDoctor_data(auth);
				userInfo.setDoctor_from("  ");
				cloudDbo.insertUserInfo(userInfo);
				// The toast confirms sending right away, before the subscribe thread completes.
				Toast.makeText(DoctorDailyMatchActivity.this, "请求已发送", Toast.LENGTH_SHORT).show();
				// The vitality update runs only when both the current user and the target id are
				// non-empty.
				if (AppUtils.getInstance().getCurrentUser() != null && !AppUtils.getInstance().getCurrentUser().equals("") && userId != null && !userId.equals("")) {
					UpdateDailyVitalityTask task = new UpdateDailyVitalityTask();
					UpdateDailyVitalityTask.UdpateDailyVitalityArg arg = new UpdateDailyVitalityTask.UdpateDailyVitalityArg(AppUtils.getInstance().getCurrentUser(), Constance.DAILY_VITALITY_MATCH, userId);
					AsyncTaskUtils.execute(task, arg);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public
			void onClick (DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Built as a field initializer when the activity object is constructed, before onCreate, with
	 * the activity as its context; only dialog_friend uses it.
	 */
	private CloudDbo       cloudDbo = new CloudDbo(DoctorDailyMatchActivity.this);
	}
