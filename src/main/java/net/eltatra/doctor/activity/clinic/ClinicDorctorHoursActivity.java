package net.eltatra.doctor.activity.clinic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.picker.AllUserPickerActivity;
import net.eltatra.doctor.activity.popWindow.RightTopMenuPopup;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.ChatSession;
import net.eltatra.doctor.bean.DoctorSchedule;
import net.eltatra.doctor.bean.IdCardMessage;
import net.eltatra.doctor.bean.SessionType;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao2.SessionDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.request.SendIdCardTask;
import net.eltatra.doctor.task2.ClinicHoursTask2;
import net.eltatra.doctor.task2.ClinicSettingTask;
import net.eltatra.doctor.task2.OrderTask;
import net.eltatra.doctor.task2.PatientCheckTask;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ToastUtil;
import net.eltatra.doctor.util2.ViewUtils;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.SingleViewpagerActivity;

/**
 * Doctor card for a clinic invitation: profile, fee and a 7-day by 3-slot grid of clinic and
 * consultation hours. The patient can accept (op "2001") or decline (op "2002") the doctor; on
 * success the result is returned with code clinicDorctor.
 */
public class ClinicDorctorHoursActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Static so that GoneBt() can hide the buttons from a static context; it holds the layout of
	 * whichever instance last ran initView().
	 */
	private static LinearLayout bt_ll;
	private String profession;
	private int status;
	private int gender;
	private ImageButton btn_back;
	private TextView friend_office;
	private TextView friend_hospital;
	private TextView friend_title;
	private CircularImage friend_header;
	private TextView friend_name;
	private Button btn_addFriend;
	private Button btn_conversation;
	private String header;
	private String office;
	private String hospital;
	private String realName;
	private TextView user_info_dpnumber;
	private int flag_friend_add;
	private ImageView tv_user_gender;
	private int distanceStr;
	UserDao docImpl = null;
	/**
	 * Result code given to setResult() after the server accepts a confirm; the caller matches on
	 * this value.
	 */
	public static final int clinicDorctor = 22222;
	User user = null;

	private String target_id;

	private String user_id;

	@FieldOrdinal(R.id.clinic_price)
	private TextView clinic_price;

	private ProgressDialog progressDialog;
	private float fee;
	private float WantedAmount;
	private float sumFee;
	private String clinicRoom;
	private String id;
	private String patient_dpbumber;
	private TextView tv_user_goodat;
	private TextView tv_user_sign;
	private String sign;
	private ImageView image_auth;
	private String amount;
	private DecimalFormat df;
	private String str_groupId;
	private int createType;

	private String clinicType;

	private int illcaseCount = 0;

	private RightTopMenuPopup shareMenu = null;

	private String doctor_dpnumber;

	private boolean isFillMoney = false;

	private List<List<String>> clinicSettingList;
	private List<List<ImageView>> viewsList;
	private ArrayList<ArrayList<String>> consultationHours;
    private ArrayList<String> list;
    private String showType;
	private DoctorSchedule clinicDoctorhours;
	private boolean isOverTime;
	private int relation;
	private TextView tellToFriend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendintroduce_clinic_reward);
		Bundle bundle = getIntent().getExtras();
		realName = bundle.getString("realName");
		office = bundle.getString("office");
		hospital = bundle.getString("hospital");
		header = bundle.getString("header");
		gender = bundle.getInt("gender");
		status = bundle.getInt("status");
		profession = bundle.getString("profession");
		sign = bundle.getString("sign");
		flag_friend_add = bundle.getInt("add_or_no");
		distanceStr = bundle.getInt("distance");
		sumFee = bundle.getFloat("sumFee");
		WantedAmount = bundle.getFloat("WantedAmount");
		fee = bundle.getFloat("fee");
		user_id = bundle.getString("dorctor_dpnumber");
		clinicRoom = bundle.getString("clinicRoom");
		id = bundle.getString("id");
		patient_dpbumber = bundle.getString("patient_dpbumber");
		str_groupId = bundle.getString("str_groupId");
		clinicType = bundle.getString("clinicType");
		createType = bundle.getInt("createType");
		// The "0.##" pattern keeps at most two decimals and drops trailing zeros, so fee 12345
		// gives "123.45" and 5000 gives "50".
		df = new DecimalFormat("0.##");		//返回一个格式化小数字符串
		amount = df.format(fee / 100.0F);		//费用除以100后格式化显示
		docImpl = new UserFriendDao();
		user = docImpl.getFriendById(user_id);
		showType=bundle.getString("show_type");
		if (findViewById(R.id.info_bg) instanceof ImageView) {
			try {
				ImageLoader.getInstance().displayImage(
						ImageLoader2.getAcceptableUri(R.drawable.info_bg),
						(ImageView) findViewById(R.id.info_bg),
						ImageLoader2.getDefaultDisplayOptions());
			}
			// 当程序异常的时候执行异常的方法
			catch (Exception e) {
				e.printStackTrace();
			}
			// 当内存使用超额的时候执行超额的方法
			catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}

		//加载界面
		initView();
		// initView() must run first, because initData() writes into the views it looks up.
		initData();

		// Default grid of 7 days by 3 slots, all "0". It must exist before the settings request
		// returns, because the response is written into it by index.
		clinicSettingList = new ArrayList<List<String>>();
		for (int i = 0; i < 7; i++) {
			List<String> temp = new ArrayList<String>();
			temp.add("0");
			temp.add("0");
			temp.add("0");
			clinicSettingList.add(temp);
		}

		// The views grid must be built before loading, because initClinicSetting() reads it by the
		// same day and slot positions.
		initViewsList();
		initClinicSettingData(user_id);
	}

	public static void GoneBt() {
		bt_ll.setVisibility(View.GONE);
	}

	/**
	 * 获取门诊
	 */
	private void initClinicSettingData(String dpnumber) {

		// Loads two sources in sequence: this doctor's clinic settings, then a schedule. A null or
		// empty number shows a toast and leaves the grid unchanged.
		if (dpnumber == null || dpnumber.equals("")) {
			Toast.makeText(this, "门诊设置获取失败！", Toast.LENGTH_LONG).show();
			return;
		}

		final LoadingDialog dialog = new LoadingDialog(this, "正在加载，请稍候...");
		ClinicSettingTask task = new ClinicSettingTask();
		task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
			@Override
			public void handle() {
				dialog.show();
			}
		});
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
			@Override
			public void handle(String result) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result != null && !result.equals("")) {
					// The response lists days separated by ";" and slots separated by ",", after
					// quotes and newlines are stripped. For example "1,0,1;0,0,0" marks Monday
					// morning and night. Item i fills day i, and an empty item keeps that day's
					// "0" defaults.
					result = result.replaceAll("\"", "").replaceAll("\n", "");
					String[] items = result.split(";");
					if (items != null && items.length > 0) {
						for (int i = 0; i < items.length; i++) {
							if (items[i] != null && !items[i].equals("")) {
								String[] times = items[i].split(",");
								if (times != null && times.length > 0) {
									for (int j = 0; j < times.length; j++) {
										if (clinicSettingList.get(i) != null && clinicSettingList.get(i).get(j) != null)
											clinicSettingList.get(i).set(j,
													times[j]);
									}
								}
							}
						}
					}

				}
				// The second request starts only inside the first one's handler, so
				// initClinicSetting() runs after both clinicSettingList and consultationHours are filled.
				ClinicHoursTask2 task2 = new ClinicHoursTask2();
				task2.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<DoctorSchedule>() {
					@Override
					public void handle(DoctorSchedule dorctorSchedule) {
						// If the schedule is null, consultationHours keeps its previous value.
						if (dorctorSchedule != null) {
							consultationHours = new ArrayList<ArrayList<String>>();
							ArrayList<String> monList = new ArrayList<>();
							ArrayList<String> tuesList = new ArrayList<>();
							ArrayList<String> wedList = new ArrayList<>();
							ArrayList<String> thursList = new ArrayList<>();
							ArrayList<String> friList = new ArrayList<>();
							ArrayList<String> satList = new ArrayList<>();
							ArrayList<String> sunList = new ArrayList<>();

							int monMorning;
							int monNoon;
							int monNight;
							// Each day is a bitmask: 4 is morning, 2 is noon, 1 is night. For
							// example 5 (binary 101) gives ["1","0","1"]. Days are added Monday to
							// Sunday, matching the index order of clinicSettingList and viewsList.
							if ((dorctorSchedule.getMonday() & 4) > 0) {
								monMorning = 1;
							} else {
								monMorning = 0;
							}
							if ((dorctorSchedule.getMonday() & 2) > 0) {
								monNoon = 1;
							} else {
								monNoon = 0;
							}
							if ((dorctorSchedule.getMonday() & 1) > 0) {
								monNight = 1;
							} else {
								monNight = 0;
							}
							monList.add(String.valueOf(monMorning));
							monList.add(String.valueOf(monNoon));
							monList.add(String.valueOf(monNight));
							consultationHours.add(monList);

							int tuesMorning;
							int tuesNoon;
							int tuesNight;
							if ((dorctorSchedule.getTuesday() & 4) > 0) {
								tuesMorning = 1;
							} else {
								tuesMorning = 0;
							}
							if ((dorctorSchedule.getTuesday() & 2) > 0) {
								tuesNoon = 1;
							} else {
								tuesNoon = 0;
							}
							if ((dorctorSchedule.getTuesday() & 1) > 0) {
								tuesNight = 1;
							} else {
								tuesNight = 0;
							}
							tuesList.add(String.valueOf(tuesMorning));
							tuesList.add(String.valueOf(tuesNoon));
							tuesList.add(String.valueOf(tuesNight));
							consultationHours.add(tuesList);

							int wedMorning;
							int wedNoon;
							int wedNight;
							if ((dorctorSchedule.getWednesday() & 4) > 0) {
								wedMorning = 1;
							} else {
								wedMorning = 0;
							}
							if ((dorctorSchedule.getWednesday() & 2) > 0) {
								wedNoon = 1;
							} else {
								wedNoon = 0;
							}
							if ((dorctorSchedule.getWednesday() & 1) > 0) {
								wedNight = 1;
							} else {
								wedNight = 0;
							}
							wedList.add(String.valueOf(wedMorning));
							wedList.add(String.valueOf(wedNoon));
							wedList.add(String.valueOf(wedNight));
							consultationHours.add(wedList);

							int thursMorning;
							int thursNoon;
							int thursNight;
							if ((dorctorSchedule.getThursday() & 4) > 0) {
								thursMorning = 1;
							} else {
								thursMorning = 0;
							}
							if ((dorctorSchedule.getThursday() & 2) > 0) {
								thursNoon = 1;
							} else {
								thursNoon = 0;
							}
							if ((dorctorSchedule.getThursday() & 1) > 0) {
								thursNight = 1;
							} else {
								thursNight = 0;
							}
							thursList.add(String.valueOf(thursMorning));
							thursList.add(String.valueOf(thursNoon));
							thursList.add(String.valueOf(thursNight));
							consultationHours.add(thursList);

							int friMorning;
							int friNoon;
							int friNight;
							if ((dorctorSchedule.getFirday() & 4) > 0) {
								friMorning = 1;
							} else {
								friMorning = 0;
							}
							if ((dorctorSchedule.getFirday() & 2) > 0) {
								friNoon = 1;
							} else {
								friNoon = 0;
							}
							if ((dorctorSchedule.getFirday() & 1) > 0) {
								friNight = 1;
							} else {
								friNight = 0;
							}
							friList.add(String.valueOf(friMorning));
							friList.add(String.valueOf(friNoon));
							friList.add(String.valueOf(friNight));
							consultationHours.add(friList);

							int satMorning;
							int satNoon;
							int satNight;
							if ((dorctorSchedule.getSaturday() & 4) > 0) {
								satMorning = 1;
							} else {
								satMorning = 0;
							}
							if ((dorctorSchedule.getSaturday() & 2) > 0) {
								satNoon = 1;
							} else {
								satNoon = 0;
							}
							if ((dorctorSchedule.getSaturday() & 1) > 0) {
								satNight = 1;
							} else {
								satNight = 0;
							}
							satList.add(String.valueOf(satMorning));
							satList.add(String.valueOf(satNoon));
							satList.add(String.valueOf(satNight));
							consultationHours.add(satList);

							int sunMorning;
							int sunNoon;
							int sunNight;
							if ((dorctorSchedule.getSunday() & 4) > 0) {
								sunMorning = 1;
							} else {
								sunMorning = 0;
							}
							if ((dorctorSchedule.getSunday() & 2) > 0) {
								sunNoon = 1;
							} else {
								sunNoon = 0;
							}
							if ((dorctorSchedule.getSunday() & 1) > 0) {
								sunNight = 1;
							} else {
								sunNight = 0;
							}
							sunList.add(String.valueOf(sunMorning));
							sunList.add(String.valueOf(sunNoon));
							sunList.add(String.valueOf(sunNight));
							consultationHours.add(sunList);
						}
						initClinicSetting();
					}
				});
				TaskExecutor.execute(task2, dpnumber);
			}
		});
		TaskExecutor.execute(task, dpnumber);

	}

	/**
	 * viewsList[day][slot]: day 0 is Monday through 6 for Sunday; slot 0 is am, 1 is pm, 2 is
	 * night. These positions must match clinicSettingList and consultationHours.
	 */
	private void initViewsList() {

		viewsList = new ArrayList<List<ImageView>>();
		for (int i = 0; i < 7; i++) {
			List<ImageView> temp = new ArrayList<ImageView>();
			viewsList.add(temp);
		}

		viewsList.get(0).add((ImageView) findViewById(R.id.mon_am));
		viewsList.get(0).add((ImageView) findViewById(R.id.mon_pm));
		viewsList.get(0).add((ImageView) findViewById(R.id.mon_night));
		viewsList.get(1).add((ImageView) findViewById(R.id.tue_am));
		viewsList.get(1).add((ImageView) findViewById(R.id.tue_pm));
		viewsList.get(1).add((ImageView) findViewById(R.id.tue_night));
		viewsList.get(2).add((ImageView) findViewById(R.id.wed_am));
		viewsList.get(2).add((ImageView) findViewById(R.id.wed_pm));
		viewsList.get(2).add((ImageView) findViewById(R.id.wed_night));
		viewsList.get(3).add((ImageView) findViewById(R.id.thu_am));
		viewsList.get(3).add((ImageView) findViewById(R.id.thu_pm));
		viewsList.get(3).add((ImageView) findViewById(R.id.thu_night));
		viewsList.get(4).add((ImageView) findViewById(R.id.fri_am));
		viewsList.get(4).add((ImageView) findViewById(R.id.fri_pm));
		viewsList.get(4).add((ImageView) findViewById(R.id.fri_night));
		viewsList.get(5).add((ImageView) findViewById(R.id.sat_am));
		viewsList.get(5).add((ImageView) findViewById(R.id.sat_pm));
		viewsList.get(5).add((ImageView) findViewById(R.id.sat_night));
		viewsList.get(6).add((ImageView) findViewById(R.id.sun_am));
		viewsList.get(6).add((ImageView) findViewById(R.id.sun_pm));
		viewsList.get(6).add((ImageView) findViewById(R.id.sun_night));

	}

	/**
	 * For each cell: both clinic and consultation set shows consultation_clinic_hours, clinic only
	 * shows clinic_hours, and consultation only shows consultation_hours. If neither is set, the
	 * layout's default image stays. Load errors, including OutOfMemoryError, are caught per cell
	 * so one failure does not stop the rest of the grid.
	 */
	private void initClinicSetting() {
		if (clinicSettingList != null && clinicSettingList.size() > 0) {//判断门诊的时间段状态
			for (int i = 0; i < clinicSettingList.size(); i++) {
				List<String> tempList = clinicSettingList.get(i);
				if (tempList != null) {
					List<ImageView> imagesList = viewsList.get(i);
					if (imagesList != null) {
						for (int j = 0; j < tempList.size(); j++) {
							String tempStr = tempList.get(j);
							if (tempStr != null) {
								ImageView image = imagesList.get(j);
								if (image != null) {
									if (tempList.get(j).equals("1") && consultationHours.get(i).get(j).equals("1")) {
										try {
											ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.consultation_clinic_hours), image, ImageLoader2.getDefaultDisplayOptions());
										} catch (Exception e) {
											e.printStackTrace();
										} catch (OutOfMemoryError e) {
											e.printStackTrace();
										}
									} else if (tempList.get(j).equals("1")) {
										try {
											ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.clinic_hours), image, ImageLoader2.getDefaultDisplayOptions());
										} catch (Exception e) {
											e.printStackTrace();
										} catch (OutOfMemoryError e) {
											e.printStackTrace();
										}
									} else if (consultationHours.get(i).get(j).equals("1")) {
										try {
											ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.consultation_hours), image, ImageLoader2.getDefaultDisplayOptions());
										} catch (Exception e) {
											e.printStackTrace();
										} catch (OutOfMemoryError e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void initData() {


		// A friend record for user_id, when found, gives the "goodat" text; otherwise it is blank.
		if (user == null) {
			tv_user_goodat.setText("");
		} else {
			tv_user_goodat.setText(StringUtils.NullToString(user.getProperties().get("goodat")));
		}

		friend_name.setText(realName);
		friend_office.setText(office);
		friend_hospital.setText(hospital);
		try {
			// Gender 1 shows the male icon and 2 the female icon; any other value also shows the
			// male icon.
			if (gender == 1) {
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.male), tv_user_gender, ImageLoader2.getDefaultDisplayOptions());
			} else if(gender == 2){
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.female), tv_user_gender, ImageLoader2.getDefaultDisplayOptions());
			}else{
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.male), tv_user_gender, ImageLoader2.getDefaultDisplayOptions());
			}

			if (header != null && header.length() > 0) {
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(header), friend_header,ImageLoader2.getDefaultDisplayOptions());
			}
		}
		// 当程序异常的时候执行异常的方法
		catch (Exception e) {
			e.printStackTrace();
		}
		// 当内存使用超额的时候执行超额的方法
		catch (OutOfMemoryError e) {
			e.printStackTrace();
		}


		user_info_dpnumber.setText(user_id);
		if (profession == null) {
			friend_title.setText("");
		} else {
			friend_title.setText(profession);
		}
		if (sign == null) {
			tv_user_sign.setText("");
		} else {
			tv_user_sign.setText(sign);
		}
		// Status 2 shows the recognised badge. The friend record's status, when present, takes
		// priority over the status passed in the bundle.
		if (user == null) {
			if (status == DMineActivity.AUTH_SUCESS) {
				image_auth.setBackgroundResource(R.drawable.recognise_s);
			} else {
				image_auth.setBackgroundResource(R.drawable.recognise_n);
			}
		} else {
			if(user.getStatus() == DMineActivity.AUTH_SUCESS){
				image_auth.setBackgroundResource(R.drawable.recognise_s);
			}else{
				image_auth.setBackgroundResource(R.drawable.recognise_n);
			}
		}

		// Uses the amount already divided by 100 and formatted in onCreate().
		clinic_price.setText("会诊金额:" + amount + "元");

	}

	private void initView() {

		bt_ll = (LinearLayout) findViewById(R.id.lin_earLayout);
		tv_user_goodat = (TextView) findViewById(R.id.tv_user_goodat);
		tv_user_sign = (TextView) findViewById(R.id.tv_user_sign);
		btn_addFriend = (Button) findViewById(R.id.btn_add_friend);
		btn_addFriend.setOnClickListener(this);
		btn_back = (ImageButton) findViewById(R.id.fm_btn_back);
		btn_back.setOnClickListener(this);
		btn_conversation = (Button) findViewById(R.id.btn_conversation);
		btn_conversation.setOnClickListener(this);
		friend_name = (TextView) findViewById(R.id.friend_name);
		friend_header = (CircularImage) findViewById(R.id.friend_header);
		friend_header.setOnClickListener(this);
		friend_office = (TextView) findViewById(R.id.friend_office);
		friend_hospital = (TextView) findViewById(R.id.friend_hospital);
		friend_title = (TextView) findViewById(R.id.friend_title);
		tv_user_gender = (ImageView) findViewById(R.id.tv_user_gender);
		user_info_dpnumber = (TextView) findViewById(R.id.user_info_dpnumber);
		findViewById(R.id.frm_btn_share).setOnClickListener(this);
		image_auth = (ImageView) findViewById(R.id.user_recognise);

		shareMenu = new RightTopMenuPopup(this);
		shareMenu.addMenu(new RightTopMenuPopup.MenuItem2("发送该名片",
				R.drawable.card_share_icon,
				new RightTopMenuPopup.MenuItemClickListener() {
					@Override
					public void onMenuItemClick(RightTopMenuPopup.MenuItem2 item) {
						Intent i = IntentHelper.createIntent(
								ClinicDorctorHoursActivity.this,
								AllUserPickerActivity.class);
						i.putExtra("from", "doctor");
						IntentHelper.startIntentForResult(
								ClinicDorctorHoursActivity.this, i, 1000);
					}
				}));

	}

	@Override
	public void onClick(View view) {

		// The share menu x-offset is the screen width minus 160dp. For example, 1080px at density
		// 3 gives 1080 - 480 = 600px.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		switch (view.getId()) {

		case R.id.fm_btn_back:
			finish();
			break;
		case R.id.frm_btn_share:
			shareMenu.showAsDropDown(findViewById(R.id.frm_btn_share), width
					- ViewUtils.convertDipToPixels(getResources(), 160));
			break;
		case R.id.btn_conversation:
			// If this doctor's fee plus the fees already accumulated exceeds the reward amount,
			// the patient is asked to pay the difference first; otherwise the accept dialog is
			// shown. For example, 3000 + 5000 > 7000 asks for a 1000 top-up. All three values are
			// compared as given, without the /100 step.
			if (fee + sumFee > WantedAmount) {
				showPayDifferenceDialog();
			} else {
				showAcceptDialog();
			}

			break;
		case R.id.btn_add_friend:
			showDeclineDialog();

			break;
		case R.id.friend_header:
			try {
				final Intent intent = IntentHelper.createIntent(this,
						SingleViewpagerActivity.class);
				intent.putExtra("path", user.getHeader());
				startActivity(intent);
				ClinicDorctorHoursActivity.this.overridePendingTransition(R.anim.zoomin, 0);
			} catch (Exception e) {
			}

		default:
			break;
		}
	}

	private void showAcceptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ClinicDorctorHoursActivity.this);
		TextView view = new TextView(this);
		view.setText("您即将同意" + realName + "的会诊邀请，稍后将由服务助理与您取得联系。");
		view.setTextSize(17);
		view.setTextColor(Color.BLACK);
		view.setPadding(30,30,30,0);

		builder.setView(view);
		builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// For clinicType "0", the doctor's team join request is approved first, and
				// confirm runs only after that succeeds. Other types confirm directly.
				if (clinicType != null && clinicType.equals("0")) {
					addGroup("2001");

				} else {
					confirm("2001");
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Searches system messages (offset 0, limit 65536) for the first one whose target is
	 * str_groupId and whose sender is user_id, approves it, and then stops. If no message matches,
	 * nothing happens and confirm() is never called.
	 */
	public void addGroup(final String op) {
		List<SystemMessage> messages = NIMClient
				.getService(SystemMessageService.class)
				.querySystemMessagesBlock(0, 65536);
		if (messages == null)
			return;
		for (SystemMessage temp : messages) {
			Log.i("aa", "temp.getTargetId()=" + temp.getTargetId()
					+ "  temp.getFromAccount()=" + temp.getFromAccount());
			if (temp.getTargetId().equals(str_groupId)
					&& temp.getFromAccount().equals(user_id)) {
				NIMClient
						.getService(TeamService.class)
						.passApply(temp.getTargetId(), temp.getFromAccount())
						.setCallback(new RequestCallback<Void>() {
							@Override
							public void onSuccess(final Void aVoid) {

								// The server confirm is sent only after the team approval
								// succeeds.
								confirm(op);
								Toast.makeText(getApplicationContext(), "加入成功！",
										Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onFailed(int code) {
								Toast.makeText(getApplicationContext(),
										"加入医生失败，请重试！", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onException(Throwable exception) {
								Toast.makeText(getApplicationContext(),
										"加入医生失败，请重试！", Toast.LENGTH_SHORT).show();
							}
						});
				break;
			}

		}

	}

	protected void showPayDifferenceDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ClinicDorctorHoursActivity.this);
		TextView view = new TextView(this);
		view.setText("由于您选择的参与医生累计金额超过悬赏金额，请补交差价");
		view.setTextSize(17);
		view.setTextColor(Color.BLACK);
		view.setPadding(30,30,30,0);

		builder.setView(view);
		builder.setPositiveButton("增加金额", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set before payMethod() so the flag is passed to the payment screen.
				isFillMoney = true;
				// The difference is formatted without dividing by 100, so it is in the same units
				// as fee. For example 8000 + 0 - 7000 gives "1000".
				payMethod(df.format(fee + sumFee - WantedAmount));
				dialog.dismiss();
			}

		});

		builder.setNegativeButton("结束寻找", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	private void showDeclineDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ClinicDorctorHoursActivity.this);
		TextView view = new TextView(this);
		view.setText("您即将取消" + realName + "的会诊邀请，稍后将由服务助理与您取得联系。");
		view.setTextSize(17);
		view.setTextColor(Color.BLACK);
		view.setPadding(30,30,30,0);

		builder.setView(view);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The decline is sent to the server first and does not wait for the team rejection
				// below. Then the first matching join request, if any, is rejected; success needs
				// no action.
				confirm("2002");
				dialog.dismiss();

				List<SystemMessage> messages = NIMClient
						.getService(SystemMessageService.class)
						.querySystemMessagesBlock(0, 65536);
				if (messages == null)
					return;
				for (SystemMessage temp : messages) {
					if (temp.getTargetId().equals(str_groupId)
							&& temp.getFromAccount().equals(user_id)) {
						NIMClient
								.getService(TeamService.class)
								.rejectApply(temp.getTargetId(),
										temp.getFromAccount(), null)
								.setCallback(new RequestCallback<Void>() {
									@Override
									public void onSuccess(Void param) {

									}

									@Override
									public void onFailed(int code) {
										Toast.makeText(getApplicationContext(),
												"加入医生失败，请重试！",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onException(Throwable exception) {
										Toast.makeText(getApplicationContext(),
												"加入医生失败，请重试！",
												Toast.LENGTH_SHORT).show();
									}
								});
						break;
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Sends the doctor/patient decision with op "2001" (accept) or "2002" (decline). Only the
	 * reply "0" counts as success: the result intent is set, the action buttons are hidden, and on
	 * accept the doctor is removed from the wait list. Any other reply, including null, shows a
	 * failure toast and leaves the buttons visible.
	 */
	public void confirm(final String op) {
		PatientCheckTask.PatientCheckParams params = new PatientCheckTask.PatientCheckParams(id, user_id,
				patient_dpbumber, op);
		PatientCheckTask task = new PatientCheckTask();
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
			@Override
			public void handle(String result) {

				if (result != null && result.equals("0")) {
					Intent intent = new Intent();
					intent.putExtra("droctornum", user_id);
					intent.putExtra("op", op);
					intent.putExtra("fee", fee);
					ClinicDorctorHoursActivity.this.setResult(clinicDorctor,
							intent);
					if (op.equals("2001")) {
						ToastUtil.showToast("参与成功");
						ClinicDetailsPatientRewardActivity.removeWaitList(user_id);
					} else {
						ToastUtil.showToast("成功拒绝");
					}
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					bt_ll.setVisibility(View.GONE);
				} else {
					ToastUtil.showToast("抱歉添加失败！请返回重试");
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
			}
		});
		task.execute(new PatientCheckTask.PatientCheckParams[]{params});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned data is treated as a picker result, since requestCode is not checked. The
		// share menu's request 1000 is the only request started here.
		if (data != null) {
			target_id = data.getStringExtra("targetid");
			sendIdCard(target_id, user_id);
		}
	}

	/**
	 * Sends this doctor's card to target_id. Content is the doctor number, and the current
	 * millisecond time is the message id, so both broadcasts and the chat session refer to the
	 * same id.
	 */
	private void sendIdCard(String target_id, String content) {

		String lastId = String.valueOf(System.currentTimeMillis());
		IdCardMessage message = new IdCardMessage();

		message.setFrom(PrefsHelper.getInstance().getCurrentUser());
		message.setTo(target_id);
		message.setData(content);
		message.setMessageId(lastId);
		message.setIsread(1);
		message.setTime(new Date().getTime());

		SendIdCardTask sendTask = new SendIdCardTask();
		sendTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Boolean>() {
			@Override
			public void handle(Boolean result) {
				// The broadcasts go out when the send task finishes, whatever its Boolean result.
				Intent sendIntent = new Intent(Actions.ACTION_SNEDMESSAGE);
				sendIntent.putExtra("MessageID", lastId);
				ClinicDorctorHoursActivity.this.sendOrderedBroadcast(sendIntent,
						null);

				Intent intentMessage = new Intent(
						Actions.MESSAGE_ADD_ACTION);
				intentMessage.putExtra("messageID", lastId);
				ClinicDorctorHoursActivity.this.sendOrderedBroadcast(
						intentMessage, null);
			}
		});
		TaskExecutor.execute(sendTask, new BaseMessage[]{message});

		// The session is saved right away, without waiting for the send. If the name lookup
		// throws, the session is stored without a name.
		ChatSession session = new ChatSession();
		session.setLastMessageId(lastId);
		session.setPriority(message.getTime());
		session.setSessionType(SessionType.CHAT);
		session.setTargetId(target_id);
		UserFriendDao frienddao = new UserFriendDao();
		String targetname;
		try {
			targetname = frienddao.getUserName(target_id);
			session.setSessionName(targetname);
		} catch (Exception e) {

			e.printStackTrace();
		}

		session.setSessionText(message.getData());
		session.setMessageType(message.getMessageType());

		SessionDao sdao = new SessionDao();
		sdao.addSession(session);

	}

	

    @Override
    public void onPause() {
        super.onPause();
        // Page name must match the one in onResume() so the analytics page start and end pair up.
        MobclickAgent.onPageEnd("医生会诊详情"); 
    }
    
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("医生会诊详情"); 
    }

	/**
	 * The fee parameter, an already formatted amount string, hides the float field of the same
	 * name. Nothing happens unless the doctor number, patient number and id are all non-empty.
	 */
	protected void payMethod(final String fee) {
		String doctorNumber = user_id;
		String patientNumber = patient_dpbumber;
		String numId = id;

		if (doctorNumber != null && !doctorNumber.equals("")
				&& patientNumber != null && !patientNumber.equals("")
				&& numId != null && !numId.equals("")) {

			OrderTask.OrderRequest request = new OrderTask.OrderRequest(doctorNumber, patientNumber,
					"clinic", numId, fee);
			OrderTask task = new OrderTask();
			final ProgressDialog progressDialog = new LoadingDialog(
					ClinicDorctorHoursActivity.this, "正在加载...");
			task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
				@Override
				public void handle() {
					progressDialog.show();
				}
			});
			task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, String>>() {
				@Override
				public void handle(Map<String, String> map) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (map != null) {
						// An "order_already_paid" or "free" error shows an info dialog; any other
						// error is ignored silently.
						if (map.containsKey("error") && map.get("error") != null) {
							String alertStr = "";
							if (map.get("error").contains("order_already_paid")) {
								alertStr = "您已支付费用！";
							} else if (map.get("error").contains("free")) {
								alertStr = "医生已设置为免费！";
							}

							if (alertStr != null && !alertStr.equals("")) {
								new ConfirmDialog(
										ClinicDorctorHoursActivity.this,
										"信息",
										alertStr).showAlert();
							}
						} else {
							// fee, desc and memo are copied only when non-empty; all other extras
							// are always passed to the payment screen.
							Intent intent = IntentHelper.createIntent(
									ClinicDorctorHoursActivity.this,
									NewPayForActivity.class);
							if (map.containsKey("fee")
									&& map.get("fee") != null
									&& !map.get("fee").equals("")) {
								intent.putExtra("fee", map.get("fee"));
							}

							if (map.containsKey("desc")
									&& map.get("desc") != null
									&& !map.get("desc").equals("")) {
								intent.putExtra("desc", map.get("desc"));
							}

							if (map.containsKey("memo")
									&& map.get("memo") != null
									&& !map.get("memo").equals("")) {
								intent.putExtra("memo", map.get("memo"));
							}
							intent.putExtra("doctorNumber", doctorNumber);
							intent.putExtra("patientNumber", patientNumber);
							intent.putExtra("type", "clinic");
							intent.putExtra("numId", numId);
							intent.putExtra("amount", fee);
							intent.putExtra("isFillMoney", isFillMoney);
							intent.putExtra("clinicType", clinicType);
							intent.putExtra("str_groupId", str_groupId);
							intent.putExtra("user_id", user_id);
							intent.putExtra("patient_dpbumber", patient_dpbumber);
							intent.putExtra("id", id);
							intent.putExtra("createType", createType);
							intent.putExtra("finshowdia", "finshowdia");
							startActivity(intent);

							// This screen closes once the payment screen is opened.
							ClinicDorctorHoursActivity.this.finish();
						}
					}
				}
			});
			TaskExecutor.execute(task, request);
		}
	}
}
