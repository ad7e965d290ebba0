/*
 * Shows one consultation, loaded by ClinicRoomDetailTask from the "payId" extra, and offers the
 * actions the current user may take on it. The load handler fills the patient, creator,
 * illness-case and attachment views. It builds a participant list from the patient, the creator
 * and the comma-separated doctor numbers, then picks buttons from the consultation state and the
 * user's own checkstate. On the countdown path, startRun launches tickers that post to timeHandler
 * each second until the shared isRun flag drops, and timeHandler turns the countdown into an entry
 * button once the start time is reached. Accepting or declining calls confirm and then Refalsh,
 * which clears the details and the doctor strip and reloads through initData. The pay, cancel,
 * accept and decline buttons get their listeners only inside a load handler, after
 * groupConsultationDetails has been stored.
 */
package net.eltatra.doctor.activity.clinic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.friend.FriendsInfoActivity;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.activity.vider.ViderActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.ClinicResult;
import net.eltatra.doctor.bean.ConsultationRecord;
import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.dao2.IllcaseAffixDao;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.database.DoctorDatabaseHelper;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.task2.CancelClinicRoomTask;
import net.eltatra.doctor.task2.ClinicRoomDetailTask;
import net.eltatra.doctor.task2.DoctorConfirmTask;
import net.eltatra.doctor.task2.GetChargeOrderTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.TimeUtil;
import net.eltatra.doctor.session.SessionHelper;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.RoundImageView;
import net.eltatra.doctor.widget.ViewPagerActivity;
import net.eltatra.doctor.widget.ninegrid.ImageInfo;

public class ClinicDetailsActivity extends BaseActivity implements View.OnClickListener {
	@FieldOrdinal(R.id.about_btn_back)
	private ImageView about_btn_back;
	@FieldOrdinal(R.id.doctor_consultation_button_clinic)
	private TextView doctor_consultation_button_clinic;
	@FieldOrdinal(R.id.titleText)
	private TextView tv_name;
	@FieldOrdinal(R.id.doctor_consultation_button_clinic_cancel)
	private TextView doctor_consultation_button_clinic_cancel;

	@FieldOrdinal(R.id.illcase_list_item_sex)
	private ImageView illcase_list_item_sex;
	@FieldOrdinal(R.id.consultation_time)
	private TextView consultation_time;
	@FieldOrdinal(R.id.Cumulative_group_consultation_price)
	private TextView Cumulative_group_consultation_price;
	@FieldOrdinal(R.id.change_state)
	private TextView change_state;
	@FieldOrdinal(R.id.group_consultation_button)
	private TextView group_consultation_button;
	@FieldOrdinal(R.id.group_consultation_button_cancel)
	private TextView group_consultation_button_cancel;
	@FieldOrdinal(R.id.group_consultation_button_clinic)
	private TextView group_consultation_button_clinic;
	@FieldOrdinal(R.id.change_state_circle)
	private ImageView change_state_circle;
	@FieldOrdinal(R.id.group_consultation_linearlayout)
	private LinearLayout group_consultation_linearlayout;
	/**
	 * Overwritten by every addViewLinery call, so after a load these hold only the views of the
	 * last doctor row added. Each row's click handler captures its own position instead of reading
	 * these fields.
	 */
	private CircularImage group_consultation_together_head_1;
	private TextView group_consultation_together_name_1;
	@FieldOrdinal(R.id.classification_system_text)
	private TextView classification_system_text;
	@FieldOrdinal(R.id.launch_doctor_)
	private TextView launch_doctor_;
	@FieldOrdinal(R.id.symptom)
	private TextView symptom;
	@FieldOrdinal(R.id.morbidity)
	private TextView morbidity;
	@FieldOrdinal(R.id.judge_text)
	private TextView judge_text;
	@FieldOrdinal(R.id.iv_pic1)
	private RoundImageView iv_pic1;
	@FieldOrdinal(R.id.iv_pic2)
	private RoundImageView iv_pic2;
	@FieldOrdinal(R.id.iv_pic3)
	private RoundImageView iv_pic3;
	@FieldOrdinal(R.id.iv_pic4)
	private RoundImageView iv_pic4;
	@FieldOrdinal(R.id.iv_pic5)
	private RoundImageView iv_pic5;
	@FieldOrdinal(R.id.iv_pic6)
	private RoundImageView iv_pic6;
	@FieldOrdinal(R.id.ll_ll)
	private LinearLayout ll_ll;
	@FieldOrdinal(R.id.three_ll)
	private LinearLayout three_ll;


	@FieldOrdinal(R.id.illcase_list_item_header)
	private CircularImage illcase_list_item_header;
	@FieldOrdinal(R.id.illcase_name)
	private TextView illcase_name;
	@FieldOrdinal(R.id.illcase_list_item_age)
	private TextView illcase_list_item_age;
	@FieldOrdinal(R.id.illcase_list_item_address)
	private TextView illcase_list_item_address;

	@FieldOrdinal(R.id.launch_doctor_head)
	private CircularImage launch_doctor_head;
	@FieldOrdinal(R.id.launch_doctor_name)
	private TextView launch_doctor_name;
	@FieldOrdinal(R.id.launch_doctor_hospital)
	private TextView launch_doctor_hospital;
	@FieldOrdinal(R.id.scroll_lineatlayout)
	private LinearLayout scroll_lineatlayout;


	/**
	 * The "payId" intent extra. It is the argument of both detail loads and of the cancel task,
	 * and video entry passes it as "strmeeting_name". It stays null if the extra is missing.
	 */
	private String id;
	/**
	 * The last ClinicResult delivered by a detail load. It is null before the first load finishes
	 * and again from Refalsh until initData's load returns. Click paths and timeHandler read it,
	 * but only the header clicks and timeHandler check it for null first.
	 */
	private ClinicResult groupConsultationDetails;
	private AffixDao illCaseAffixDao;
	/**
	 * Rebuilt by each setRoundImageView2 call as one flat list of every image across all
	 * attachment records, in order. setRoundImageView picks a slot from its size and hands this
	 * same list to the image viewer.
	 */
	private ArrayList<ImageInfo> mPicInfoList;
	/**
	 * Clinic room of the first load only; initData does not update it. The payment handler accepts
	 * the team invite whose system-message target id equals this value.
	 */
	private String teamId;
	/**
	 * Compared with "0", which the inline notes mark as a text-and-picture consultation. Any other
	 * value, including null at the title check, is treated as video.
	 */
	private String clinicType;


	/**
	 * Split from getDoctors() on commas, and an empty array when that value is null. The doctor
	 * strip pairs doctorArray[i] with getDoctorsInfo().get(i), so the two are read as being in the
	 * same order.
	 */
	private String[] doctorArray;//会诊医生的dparray
	/**
	 * A shared stop flag for every ticker from startRun(). It is set false once the start time has
	 * passed or the screen is destroyed, and never set true again.
	 */
	private volatile boolean isRun = true;
	/**
	 * Formats the start time in the device's default time zone as year, month and day, then three
	 * spaces, then 24-hour hour and minute.
	 */
	SimpleDateFormat formatter_data = new SimpleDateFormat("yyyy年MM月dd日   HH:mm");
	private String dorctor_op;

	/**
	 * Binds the fixed listeners and starts the first detail load. Everything shown about the
	 * consultation is filled in by the post-execute handler once the task returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patients_view_details_activity);

		// The back button and both header images get their listeners here, before any load. That
		// is why the header clicks check groupConsultationDetails for null: they can fire before
		// the load returns.
		about_btn_back.setOnClickListener(this);
		launch_doctor_head.setOnClickListener(this);
		illcase_list_item_header.setOnClickListener(this);
		illCaseAffixDao = new IllcaseAffixDao();

		try {
			id = getIntent().getStringExtra("payId");
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Shown by the task's pre-execute hook and dismissed first thing in its post-execute hook,
		// whatever the result.
		final ProgressDialog progressDialog = new LoadingDialog(this, "正在加载数据...");
		ClinicRoomDetailTask clinicRoomTask = new ClinicRoomDetailTask();
		clinicRoomTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
			@Override
			public void handle() {
				progressDialog.show();
			}
		});

		clinicRoomTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ClinicResult>() {
			@Override
			@SuppressLint("NewApi")
			public void handle(final ClinicResult clinicResult) {

				// A failure while dismissing is printed and swallowed so the rest of the callback
				// still runs.
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null result leaves every view as laid out and shows no message.
				if (clinicResult != null) {
					try {
						dorctor_op = clinicResult.getClinicBean().getDoctorsInfo().get(0).getCheckstate();
						clinicType = clinicResult.getClinicBean().getClinicType();//会诊类型是图文会诊还是视频会诊
						// teamId is refreshed only here; initData leaves it at this first value.
						teamId = clinicResult.getClinicBean().getClinicRoom();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					groupConsultationDetails = clinicResult;
					clinicType = groupConsultationDetails.getClinicBean().getClinicType();
					// "0".equals keeps a null clinicType from throwing here, and null gets the
					// video title.
					if ("0".equals(clinicType)) {//图文
						tv_name.setText("图文会诊详情");
					} else {//视频
						tv_name.setText("视频会诊详情");
					}

					// String.split drops trailing empty parts but keeps inner ones. "a,b," gives
					// two entries, while "a,,b" gives three, with an empty middle entry that is
					// still added to participants.
					try {
						String doctors = clinicResult.getClinicBean().getDoctors();
						doctorArray = doctors.split(",");
					} catch (NullPointerException e) {
						e.printStackTrace();
						doctorArray = new String[0];
					}
					// Holds the numbers allowed to join: the patient when present, then the
					// creator, then every invited doctor. contains() below compares with equals,
					// so the current user matches only by exact number.
					List participants = new ArrayList<>();
					if (clinicResult.getClinicBean() != null && (clinicResult.getClinicBean().getPatient() != null)) {
						participants.add(clinicResult.getClinicBean().getPatient());    //病人
					}
					participants.add(clinicResult.getClinicBean().getCreateBy());    //邀请人
					for (int i = 0; i < doctorArray.length; i++) {
						participants.add(doctorArray[i]);            //会诊邀请人
					}
					// getStartTime() is read as epoch milliseconds, here and in every countdown
					// calculation.
					Date st_data = new Date(clinicResult.getClinicBean().getStartTime());
					String format_time = formatter_data.format(st_data);
					consultation_time.setText(format_time);

					// The stored price is divided by 100 and shown with at most two decimals. For
					// example, 12345 shows as 123.45元, 1050 as 10.5元 and 10000 as 100元.
					final float price = clinicResult.getClinicBean().getPrice() / 100f;
					DecimalFormat df = new DecimalFormat("0.##");
					String myprice = df.format(price);
					Cumulative_group_consultation_price.setText(myprice + "元");

					// State 0 means not yet started. The outer loop runs once per doctor record.
					// Its first test requires the current user to be a participant and record i to
					// carry checkstate "1001"; when that fails, the else branch chooses between
					// the accept and decline buttons and the countdown checks.
					if (0 == clinicResult.getClinicBean().getState()) {//未开始
						change_state.setText("即将开启");
						for (int i = 0; i < groupConsultationDetails.getClinicBean().getDoctorsInfo().size(); i++) {

							if (participants.contains(PrefsHelper.getInstance().getCurrentUser()) && (groupConsultationDetails.getClinicBean().getDoctorsInfo().get(i).getCheckstate().equals("1001"))) {
								// Milliseconds until the start, negative once the start has
								// passed. TimeUtil splits this into day and year parts, and the
								// countdown path runs only when both are 0. Otherwise the button
								// just reads 进入会诊, with no listener set here.
								long differTime = clinicResult.getClinicBean().getStartTime() - System.currentTimeMillis();
								int day = TimeUtil.getDay(differTime);
								int year = TimeUtil.getYear(differTime);
								if (day == 0 && year == 0) {     //确定是今天
									int size = groupConsultationDetails.getClinicBean().getDoctorsInfo().size();
									for (int m = 0; m < size; m++) {    //根据大人dpnumber,找到DoctorsInfo里面确定checkstate的值,做相应的处理
										ConsultationRecord consultationRecord = groupConsultationDetails.getClinicBean().getDoctorsInfo().get(m);
										// Matches the current user's own record by dpnumber.
										// Checkstate 1001 (join) and 1002 (partial) start the
										// per-second countdown. 1000 (pending) and any other value
										// swap in the accept and decline buttons, which route to
										// onClick.
										if (consultationRecord.getDpnumber().equals(PrefsHelper.getInstance().getCurrentUser())) {
											if (consultationRecord.getCheckstate().equals("1001")) {//参加
												startRun();
												break;
											} else if (consultationRecord.getCheckstate().equals("1002")) {//部分
												startRun();
												break;
											} else if (consultationRecord.getCheckstate().equals("1000")) {//待确定
												group_consultation_button.setVisibility(View.GONE);
												doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
												doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);
												break;
											} else {//不确定
												group_consultation_button.setVisibility(View.GONE);
												doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
												doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);
												break;
											}
										} else {
											startRun();
										}
									}
								} else {//非当天
									group_consultation_button.setVisibility(View.GONE);
									group_consultation_button_clinic.setVisibility(View.VISIBLE);
									group_consultation_button_clinic.setText("进入会诊");
								}
							} else {
								try {
									// An invited doctor who did not create the consultation gets
									// the accept and decline buttons here, with no day check. A
									// NullPointerException anywhere in this block, such as from a
									// null user type, is swallowed and leaves the buttons
									// unchanged.
									if (participants.contains(PrefsHelper.getInstance().getCurrentUser()) && (PrefsHelper.getInstance().getUserType().equals("doctor") && !(PrefsHelper.getInstance().getCurrentUser().equals(groupConsultationDetails.getClinicBean().getCreateBy())))) {
										group_consultation_button.setVisibility(View.GONE);
										doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
										doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
										doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
										doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);

									} else {
										// Everyone else, the creator and the patient included,
										// goes through the same day check and record match as the
										// branch above.
										long differTime = clinicResult.getClinicBean().getStartTime() - System.currentTimeMillis();
										int day = TimeUtil.getDay(differTime);
										int year = TimeUtil.getYear(differTime);
										if (day == 0 && year == 0) {//确定是不是今天
											int size = groupConsultationDetails.getClinicBean().getDoctorsInfo().size();

											for (int m = 0; m < size; m++) {    //根据大人dpnumber,找到DoctorsInfo里面确定checkstate的值,做相应的处理
												ConsultationRecord consultationRecord = groupConsultationDetails.getClinicBean().getDoctorsInfo().get(m);
												if (consultationRecord.getDpnumber().equals(PrefsHelper.getInstance().getCurrentUser())) {
													if (consultationRecord.getCheckstate().equals("1001")) {//参加
														startRun();
														break;
													} else if (consultationRecord.getCheckstate().equals("1002")) {//部分
														startRun();
														break;
													} else if (consultationRecord.getCheckstate().equals("1000")) {//待确定
														group_consultation_button.setVisibility(View.GONE);
														doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
														doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
														doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
														doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);
														break;
													} else {//不确定
														group_consultation_button.setVisibility(View.GONE);
														doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
														doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
														doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
														doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);
														break;
													}
												} else {
													startRun();
												}
											}

										} else {//非当天

											group_consultation_button.setVisibility(View.GONE);
											group_consultation_button_clinic.setVisibility(View.VISIBLE);
											group_consultation_button_clinic.setText("进入会诊");
										}
									}
								} catch (NullPointerException e) {
									e.fillInStackTrace();
								}
							}
						}
					} else if (1 == clinicResult.getClinicBean().getState()) {//进行中
						change_state.setText("进行中");
						change_state.setTextColor(Color.parseColor("#21bed9"));
						group_consultation_button.setVisibility(View.GONE);
						group_consultation_button_clinic.setActivated(true);
						group_consultation_button_clinic.setVisibility(View.VISIBLE);
						if (participants.contains(PrefsHelper.getInstance().getCurrentUser())) {
							group_consultation_button_clinic.setText("参与会诊");
							group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (clinicType.equals("0")) {//图文
										// The team chat for the clinic room is opened from a
										// Handler on the main looper 50 ms after the click, not
										// inside the click itself.
										Handler handler = new Handler(getApplication().getMainLooper());
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												SessionHelper.startTeamSession(ClinicDetailsActivity.this, groupConsultationDetails.getClinicBean().getClinicRoom());
											}
										}, 50);
									} else {//视频
										// Participants enter the video screen with "audience"
										// false. The whole ClinicResult travels as the "details"
										// extra, so ClinicResult has to implement Serializable for
										// putSerializable to compile.
										Intent intent = new Intent(ClinicDetailsActivity.this, ViderActivity.class);
										intent.putExtra("strmeeting_name", id);
										intent.putExtra("audience", false);
										intent.putExtra("ClinicStartTime", groupConsultationDetails.getClinicBean().getStartTime());
										Bundle extras = new Bundle();
										extras.putSerializable("details", groupConsultationDetails);
										intent.putExtras(extras);
										startActivity(intent);
									}
								}
							});
						} else {
							group_consultation_button_clinic.setText("观看会诊");
							// A watcher of a text consultation keeps the empty listener set
							// here, as in initData; the listener below is set only for video
							// consultations.
							if (clinicType.equals("0")) {
								group_consultation_button_clinic.setActivated(false);
								group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
									}
								});
							} else {
								group_consultation_button_clinic.setActivated(true);
								group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Watchers of a video consultation enter with "audience"
										// true and "sdk_mode" 0; the other extras match a
										// participant's.
										Intent intent = new Intent(ClinicDetailsActivity.this, ViderActivity.class);
										intent.putExtra("strmeeting_name", id);
										intent.putExtra("audience", true);
										intent.putExtra("ClinicStartTime", groupConsultationDetails.getClinicBean().getStartTime());
										intent.putExtra("sdk_mode", 0);
										Bundle extras = new Bundle();
										extras.putSerializable("details", groupConsultationDetails);
										intent.putExtras(extras);
										startActivity(intent);
									}
								});
							}
						}

					} else if (2 == clinicResult.getClinicBean().getState()) {//待支付
						change_state.setText("待支付");
						change_state_circle.setVisibility(View.VISIBLE);
						change_state.setTextColor(Color.parseColor("#e83a18"));
						if (clinicResult.getClinicBean().getPatient().equals(PrefsHelper.getInstance().getCurrentUser())) {
							group_consultation_button.setText("支付费用");
							group_consultation_button_cancel.setActivated(true);
							group_consultation_button.setOnClickListener(ClinicDetailsActivity.this);
							group_consultation_button_cancel.setVisibility(View.VISIBLE);
							group_consultation_button_cancel.setOnClickListener(ClinicDetailsActivity.this);
						} else {
							group_consultation_button.setVisibility(View.GONE);
							group_consultation_button_clinic.setVisibility(View.VISIBLE);
							group_consultation_button_clinic.setText("等待患者支付");
						}

					} else if (-1 == clinicResult.getClinicBean().getState()) {//已完成
						change_state.setText("已完成");
						group_consultation_button.setVisibility(View.GONE);
						group_consultation_button_clinic.setVisibility(View.VISIBLE);
						group_consultation_button_clinic.setText("会诊已完成");

					} else if (-2 == clinicResult.getClinicBean().getState()) {//已过期
						change_state.setText("已过期");
						group_consultation_button.setVisibility(View.GONE);
						group_consultation_button_clinic.setVisibility(View.VISIBLE);
						group_consultation_button_clinic.setText("支付已过期");
					} else if (-30 == clinicResult.getClinicBean().getState()) {//已取消
						change_state.setText("已取消");
						group_consultation_button.setVisibility(View.GONE);
						group_consultation_button_clinic.setVisibility(View.VISIBLE);
						group_consultation_button_clinic.setText("会诊已取消");
					}
					// Both headers share one guard. A null creator info throws on the first call
					// and so skips the patient header as well.
					try {
						ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(clinicResult.getClinicBean().getCreateByInfo().getHeader()), launch_doctor_head);
						ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(clinicResult.getClinicBean().getPatientInfo().getHeader()), illcase_list_item_header);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					illcase_name.setText(clinicResult.getClinicBean().getPatientInfo().getRealname());
					// Gender 1 picks the male icon; every other value, 0 included, picks the
					// female icon.
					if (clinicResult.getClinicBean().getPatientInfo().getGender() == 1) {//男
						try {
							ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_male), illcase_list_item_sex, ImageLoader2.getDefaultDisplayOptions());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					} else {//女
						try {
							ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_female), illcase_list_item_sex, ImageLoader2.getDefaultDisplayOptions());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}

					// A birthday of 0 leaves the age view as laid out. Otherwise the age is the
					// difference of the two four-digit years, ignoring month and day: someone born
					// late in year N and viewed early in year N+30 shows as 30岁.
					if (clinicResult.getClinicBean().getPatientInfo().getBirthday() != 0) {
						String formatDateYYYY = "yyyy";
						long currentTime = System.currentTimeMillis();
						try {
							String nowtime = DateUtils.longToString(currentTime, formatDateYYYY);
							String birthtime = DateUtils.longToString(clinicResult.getClinicBean().getPatientInfo().getBirthday(), formatDateYYYY);
							int patients_age = Integer.parseInt(nowtime) - Integer.parseInt(birthtime);
							illcase_list_item_age.setText(patients_age + "岁");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if (clinicResult != null) {
						// The numeric location is turned into a city name through a
						// DoctorDatabaseHelper opened on "publicdata". A new helper is created on
						// every load.
						int location = clinicResult.getClinicBean().getPatientInfo().getLocation();
						DoctorDatabaseHelper doctorDatabaseHelper = new DoctorDatabaseHelper(ClinicDetailsActivity.this, "publicdata");
						String address = doctorDatabaseHelper.getCityById(location);
						illcase_list_item_address.setText(address);
					}
					// A null illness case makes the first line throw, so all four labels keep
					// their layout text. The same holds for the creator block below.
					try {
						classification_system_text.setText("分类: " + clinicResult.getClinicBean().getIllCaseInfo().getCategory());
						symptom.setText("症状: " + clinicResult.getClinicBean().getIllCaseInfo().getRemark());
						morbidity.setText("发病: " + clinicResult.getClinicBean().getIllCaseInfo().getIllProcess());
						judge_text.setText("诊断: " + clinicResult.getClinicBean().getIllCaseInfo().getDiagnose());
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						launch_doctor_name.setText(clinicResult.getClinicBean().getCreateByInfo().getRealname());
						launch_doctor_.setText(clinicResult.getClinicBean().getCreateByInfo().getTitle());
						launch_doctor_hospital.setText(clinicResult.getClinicBean().getCreateByInfo().getHospital());
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

					// Attachments of the illness case. This stays null when the case info is
					// missing, which hides the picture area below.
					List<MediaRecord> mediaRecordList = null;

					try {
						mediaRecordList = clinicResult.getClinicBean().getIllCaseInfo().getAffixs();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// The six image slots, their background and the second-row container are
					// looked up here so they can be passed together to setRoundImageView2.
					PicViews picViews = new PicViews();
					picViews.rl_bg2 = (RelativeLayout) findViewById(R.id.rl_bg2);
					picViews.three_ll = (LinearLayout) findViewById(R.id.three_ll);
					picViews.iv1 = (RoundImageView) findViewById(R.id.iv_pic1);
					picViews.iv2 = (RoundImageView) findViewById(R.id.iv_pic2);
					picViews.iv3 = (RoundImageView) findViewById(R.id.iv_pic3);
					picViews.iv4 = (RoundImageView) findViewById(R.id.iv_pic4);
					picViews.iv5 = (RoundImageView) findViewById(R.id.iv_pic5);
					picViews.iv6 = (RoundImageView) findViewById(R.id.iv_pic6);

					try {
						if (mediaRecordList != null && mediaRecordList.size() != 0) {
							picViews.rl_bg2.setVisibility(View.VISIBLE);
							setRoundImageView2(mediaRecordList, picViews);
						} else {
							picViews.rl_bg2.setVisibility(View.GONE);

						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// Adds one row per doctor to the strip, skipping the record whose dpnumber
					// equals the illness case's creator. The index i goes to addViewLinery, so
					// each row's margins and the profile it opens follow its position in
					// doctorArray, not the count of rows already added.
					if (doctorArray.length > 0) {

						for (int i = 0; i < doctorArray.length; i++) {
							try {
								if (!clinicResult.getClinicBean().getDoctorsInfo().get(i).getDpnumber().equals(groupConsultationDetails.getClinicBean().getIllCaseInfo().getCreateby())) {

									scroll_lineatlayout.addView(addViewLinery(clinicResult.getClinicBean().getDoctorsInfo().get(i).getHeader(), clinicResult.getClinicBean().getDoctorsInfo().get(i).getRealname(), i));
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});

		// The consultation id is the task's only argument; the handlers above run when it returns.
		TaskExecutor.execute(clinicRoomTask, id);
	}

	/**
	 * Looks the number up with PersonInfoTask and opens FriendsInfoActivity with the person's
	 * details. When nothing comes back, or a record without a number, it shows 该用户不存在 instead. The
	 * loading dialog is dismissed on both paths first.
	 */
	private void openProfile(final String dpnumber) {
		final ProgressDialog progressDialog = new LoadingDialog(this, "正在查找...");
		PersonInfoTask personInfoTask = new PersonInfoTask();
		personInfoTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
			@Override
			public void handle() {
				progressDialog.show();
			}
		});

		personInfoTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
			@Override
			public void handle(User person) {
				final Intent intent = IntentHelper.createIntent(ClinicDetailsActivity.this, FriendsInfoActivity.class);
				Bundle extras = new Bundle();
				if (person != null && person.getDpNumber() != null) {
					extras.putInt("isNull", Constance.TYPE_NOTNULL);
					extras.putInt("gender", person.getGender());
					// A blank real name falls back to the number, and each missing property gets a
					// fixed fallback text. The keys go out exactly as spelled here, "userTpye"
					// included, so any reader of these extras must use the same spellings.
					extras.putString("realName", StringUtils.isNullOrBlank(person.getRealName()) ? person.getDpNumber() : person.getRealName());
					extras.putInt("userTpye", person.getUserType());
					extras.putString("userId", person.getDpNumber());
					extras.putString("office", person.getProperties().get("department") == null ? "未知 " : person.getProperties().get("department"));

					extras.putString("hospital", person.getProperties().get("hospital") == null ? "未知 " : person.getProperties().get("hospital"));
					extras.putString("header", person.getHeader() == null ? null : person.getHeader());
					extras.putString("profession", person.getProperties().get("title") == null ? "其它" : person.getProperties().get("title"));
					extras.putString("remark", person.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : person.getProperties().get("goodat"));
					extras.putLong("birthday", person.getBirthday());
					extras.putInt("location", person.getLocation());
					extras.putInt("status", person.getStatus());
					extras.putString("maritalStatus", person.getProperties().get("maritalStatus") == null ? "保密" : person.getProperties().get("maritalStatus"));
					UserFriendDao userFriendDao = new UserFriendDao();

					// add_or_no is 1 only when a local friend record exists with relation 3. No
					// record, or any other relation, gives 2.
					User user = userFriendDao.getFriendById(person.getDpNumber());
					if (user == null) {
						extras.putInt("add_or_no", 2);
					}
					else{
					if (user.getRelation() == 3) {
						extras.putInt("add_or_no", 1);
					} else {
						extras.putInt("add_or_no", 2);
					}
					}
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.putExtras(extras);
					startActivity(intent);
				} else {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Toast.makeText(ClinicDetailsActivity.this, "该用户不存在", Toast.LENGTH_LONG).show();
				}
			}
		});

		personInfoTask.execute(dpnumber);
	}

	/**
	 * Like openProfile, but opens ClinicDorctorHoursActivity for a result and adds
	 * the fee, this consultation's id, the clinic room, the wanted amount and the current user. It
	 * reads groupConsultationDetails, so it must run only after the details have loaded.
	 */
	private void openDoctorHours(final String user_id, final float fee) {
		// The task, dialog and friend check work as in openProfile; only the target screen and the
		// set of extra keys differ.
		final ProgressDialog progressDialog = new LoadingDialog(this, "正在查找...");
		PersonInfoTask personInfoTask = new PersonInfoTask();
		personInfoTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
			@Override
			public void handle() {
				progressDialog.show();
			}
		});

		personInfoTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
			@Override
			public void handle(User patient) {
				final Intent intent = IntentHelper.createIntent(ClinicDetailsActivity.this, ClinicDorctorHoursActivity.class);
				Bundle extras = new Bundle();
				if (patient != null && patient.getDpNumber() != null) {
					extras.putInt("isNull", Constance.TYPE_NOTNULL);
					extras.putInt("gender", patient.getGender());
					extras.putString("realName", StringUtils.isNullOrBlank(patient.getRealName()) ? patient.getDpNumber() : patient.getRealName());
					extras.putString("office", patient.getProperties().get("department") == null ? "未知 " : patient.getProperties().get("department"));
					extras.putString("sign", patient.getProperties().get("sign"));
					extras.putString("hospital", patient.getProperties().get("hospital") == null ? "未知 " : patient.getProperties().get("hospital"));
					extras.putString("header", patient.getHeader() == null ? null : patient.getHeader());
					extras.putString("profession", patient.getProperties().get("title") == null ? "其它" : patient.getProperties().get("title"));
					extras.putString("remark", patient.getProperties().get("goodat") == null ? "医生很忙，还没有填写简介！ " : patient.getProperties().get("goodat"));
					extras.putInt("location", patient.getLocation());
					extras.putInt("status", patient.getStatus());
					extras.putString("dorctor_dpnumber", user_id);
					extras.putFloat("fee", fee);
					extras.putString("id", id);
					// sumFee is the fixed value 1000 whatever fee is passed, while WantedAmount
					// comes from the loaded consultation.
					extras.putFloat("sumFee", 1000f);
					extras.putString("clinicRoom", groupConsultationDetails.getClinicBean().getClinicRoom());
					extras.putFloat("WantedAmount", groupConsultationDetails.getClinicBean().getWantedAmount());
					extras.putString("patient_dpbumber", PrefsHelper.getInstance().getCurrentUser());
					UserFriendDao userFriendDao = new UserFriendDao();
					User user = userFriendDao.getFriendById(patient.getDpNumber());
					if (user == null) {
						extras.putInt("add_or_no", 2);
					}
					else {
					if (user.getRelation() == 3) {
						extras.putInt("add_or_no", 1);
					} else {
						extras.putInt("add_or_no", 2);
					}
					}
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.putExtras(extras);
					startActivityForResult(intent, ClinicDorctorHoursActivity.clinicDorctor);
				} else {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}

					Toast.makeText(ClinicDetailsActivity.this, "该用户不存在", Toast.LENGTH_LONG).show();
				}
			}
		});

		personInfoTask.execute(user_id);
	}

	/**
	 * Routes the back button, both header images and the state-specific buttons that the load
	 * handlers attached with this activity as their listener.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.about_btn_back://返回
				finish();
				break;
			case R.id.illcase_list_item_header://查看患者的信息
				if (groupConsultationDetails != null) {
					openProfile(groupConsultationDetails.getClinicBean().getPatient());
				}
				break;
			case R.id.launch_doctor_head://查看创建人的信息
				if (groupConsultationDetails != null) {
					openProfile(groupConsultationDetails.getClinicBean().getCreateBy());
				}
				break;
			case R.id.group_consultation_button://点击支付费用
			{
				// A consultation priced at 0 or below creates no order, and the screen stays open.
				if ((groupConsultationDetails.getClinicBean().getPrice() > 0f) ){
					// The order is requested for this consultation's creator and patient under
					// type "clinic". A null or empty number on either side leaves the click
					// without effect.
					final String doctorNumber = groupConsultationDetails.getClinicBean().getCreateBy();
					final String patientNumber = groupConsultationDetails.getClinicBean().getPatient();
					// String concatenation turns the numeric id into text, so numId itself is
					// never null or empty.
					final String numId = "" + groupConsultationDetails.getClinicBean().getId();
					if (doctorNumber != null && !doctorNumber.equals("") && patientNumber != null && !patientNumber.equals("") && numId != null && !numId.equals("")) {
						GetChargeOrderTask.GetChargeOrderParams  getChargeOrderParams = new GetChargeOrderTask.GetChargeOrderParams(doctorNumber, patientNumber, "clinic", numId);
						final GetChargeOrderTask getChargeOrderTask = new GetChargeOrderTask();
						final ProgressDialog progressDialog = new LoadingDialog(this, "正在加载...");
						getChargeOrderTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
							@Override
							public void handle() {
								progressDialog.show();
							}
						});
						getChargeOrderTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, String>>() {
							@Override
							public void handle(Map<String, String> orderResult) {
								try {
									progressDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Whatever the order outcome, up to 1 << 16 = 65536 system
								// messages from offset 0 are read through
								// querySystemMessagesBlock. The first one whose target id equals
								// teamId has its team invite accepted. Only success is reported,
								// with a short toast.
								List<SystemMessage> systemMessages = NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(0, 1 << 16);
								if (systemMessages != null) {
									for (SystemMessage systemMessage : systemMessages) {
										if (systemMessage.getTargetId().equals(teamId)) {
											NIMClient.getService(TeamService.class).acceptInvite(systemMessage.getTargetId(), systemMessage.getFromAccount())
													.setCallback(new RequestCallback<Void>() {
														@Override
														public void onSuccess(Void aVoid) {
															Toast.makeText(ClinicDetailsActivity.this, "success", Toast.LENGTH_SHORT).show();
														}

														@Override
														public void onFailed(int code) {
														}

														@Override
														public void onException(Throwable throwable) {
														}
													});
											break;
										}
									}
								}
								// A null order result ends here with nothing shown. An "error"
								// value containing order_already_paid or free shows an information
								// dialog; any other error text shows nothing.
								if (orderResult != null) {
									if (orderResult.containsKey("error") && orderResult.get("error") != null) {
										String msg = "";
										if (orderResult.get("error").contains("order_already_paid")) {
											msg = "您已支付费用！";
										} else if (orderResult.get("error").contains("free")) {
											msg = "医生已设置为免费！";
										}
										if (msg != null && !msg.equals("")) {
											new ConfirmDialog(ClinicDetailsActivity.this, "信息", msg).showAlert();
										}
									} else {
										// With no error, the payment screen gets fee, desc and
										// memo only when each is present and non-empty. It also
										// gets the numbers, type and id used for the order, and
										// then this screen finishes.
										Intent payForIntent = IntentHelper.createIntent(ClinicDetailsActivity.this, NewPayForActivity.class);
										if (orderResult.containsKey("fee") && orderResult.get("fee") != null && !orderResult.get("fee").equals("")) {
											payForIntent.putExtra("fee", orderResult.get("fee"));
										}
										if (orderResult.containsKey("desc") && orderResult.get("desc") != null && !orderResult.get("desc").equals("")) {
											payForIntent.putExtra("desc", orderResult.get("desc"));
										}
										if (orderResult.containsKey("memo") && orderResult.get("memo") != null && !orderResult.get("memo").equals("")) {
											payForIntent.putExtra("memo", orderResult.get("memo"));
										}
										payForIntent.putExtra("doctorNumber", doctorNumber);
										payForIntent.putExtra("patientNumber", patientNumber);
										payForIntent.putExtra("type", "clinic");
										payForIntent.putExtra("numId", numId);
										startActivity(payForIntent);
										finish();
									}
								}
							}
						});
						TaskExecutor.execute(getChargeOrderTask, getChargeOrderParams);
					}
				}
				break;
			}
			case R.id.group_consultation_button_cancel://取消会诊
			{
				// A cancel result of "0" switches the status and buttons to cancelled locally,
				// without reloading. Any other value, or null, shows a network-error toast.
				CancelClinicRoomTask cancelClinicRoomTask = new CancelClinicRoomTask();
				cancelClinicRoomTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
					@Override
					public void handle() {
					}
				});
				cancelClinicRoomTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
					@Override
					public void handle(String s) {
						if (s != null) {
							if (s.equals("0")) {
								Toast.makeText(ClinicDetailsActivity.this, "成功取消会诊", Toast.LENGTH_SHORT).show();
								change_state_circle.setVisibility(View.GONE);
								change_state.setText("已取消");
								change_state.setTextColor(Color.parseColor("#999999"));
								group_consultation_button.setVisibility(View.GONE);
								group_consultation_button_cancel.setVisibility(View.GONE);
								group_consultation_button_clinic.setVisibility(View.VISIBLE);
								group_consultation_button_clinic.setText("会诊已取消");
							} else {
								Toast.makeText(ClinicDetailsActivity.this, "网络异常,稍后重试...", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ClinicDetailsActivity.this, "网络异常,稍后重试...", Toast.LENGTH_SHORT).show();
						}
					}
				});
				TaskExecutor.execute(cancelClinicRoomTask, id);
			}
			finish();
			break;
			// Both dialogs confirm first and then reload; confirm finishes the activity once its
			// task returns.
			case R.id.doctor_consultation_button_clinic:
				showAcceptDialog();
				break;
			case R.id.doctor_consultation_button_clinic_cancel:
				showDeclineDialog();
				break;

			default:
				break;
		}
	}

	/**
	 * Clearing the doctor strip before reloading matters because initData adds one row per doctor
	 * again. Without removeAllViews, each reload would append a second set of rows.
	 */
	private void Refalsh() {
		groupConsultationDetails = null;
		scroll_lineatlayout.removeAllViews();
		initData();
	}

	/**
	 * Flattens every record's images into mPicInfoList, each tagged with its record's date,
	 * category and remark. For each image it sets the slot visibility and loads the image into the
	 * slot for its overall position.
	 */
	public void setRoundImageView2(List<MediaRecord> imgLists, final PicViews picViews) {

		if (imgLists != null) {
			picViews.rl_bg2.setVisibility(View.VISIBLE);
			mPicInfoList = new ArrayList<ImageInfo>();
			for (MediaRecord info : imgLists) {
				try {
					// A record with no images hides the whole picture area, as does any exception
					// while handling a record.
					if (info != null && info.getImageList() != null && info.getImageList().size() > 0) {
						for (int i = 0; i < info.getImageList().size(); i++) {
							String path = info.getImageList().get(i);
							ImageInfo imageInfo = new ImageInfo();
							imageInfo.setImgPath(path);
							System.out.println("smttext:" + i + " ----  " + info.getCreateDate());
							imageInfo.setCreateDate(info.getCreateDate());
							imageInfo.setCategory(info.getCategory());
							imageInfo.setRemark(info.getRemark());
							mPicInfoList.add(imageInfo);

							// Visibility follows the index i inside the current record. Slots up
							// to i+1 are shown, the rest of their row stays INVISIBLE to keep the
							// spacing, and the second row is GONE while i < 3. For a record of
							// four images, after i = 3 slots 1 to 4 show, 5 and 6 are invisible
							// and three_ll is visible.
							goneView(picViews.getIv1(), picViews.getIv2(), picViews.getIv3());
							if (i == 0 || i == 1 || i == 2) {
								invisibleView(picViews.getIv1(), picViews.getIv2(), picViews.getIv3());
							}

							if (i < 3) {
								goneView(picViews.three_ll, picViews.getIv4(), picViews.getIv5(), picViews.getIv6());
							} else {
								showView(picViews.three_ll, picViews.getIv4(), picViews.getIv5(), picViews.getIv6());
								if (i == 3) {
									invisibleView(picViews.getIv5(), picViews.getIv6());
								} else if (i == 4) {
									invisibleView(picViews.getIv6());
								}
							}

							// An index of 6 or more matches no case, so slots 1 to 3, set GONE
							// just above, stay hidden for that image.
							switch (i + 1) {
								case 1:
									showView(picViews.getIv1());
									break;
								case 2:
									showView(picViews.getIv1(), picViews.getIv2());
									break;
								case 3:
									showView(picViews.getIv1(), picViews.getIv2(), picViews.getIv3());
									break;
								case 4:
									showView(picViews.getIv1(), picViews.getIv2(), picViews.getIv3(), picViews.getIv4());
									break;
								case 5:
									showView(picViews.getIv1(), picViews.getIv2(), picViews.getIv3(), picViews.getIv4(),
											picViews.getIv5());
									break;
								case 6:
									showView(picViews.getIv1(), picViews.getIv2(), picViews.getIv3(), picViews.getIv4(),
											picViews.getIv5(),
											picViews.getIv6());
									break;
							}
							// The slot is chosen from the flat list's size, not from i, so a
							// second record's images go into the slots after the first record's.
							setRoundImageView(path, mPicInfoList, picViews);
						}
					} else {
						picViews.rl_bg2.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					picViews.rl_bg2.setVisibility(View.GONE);
				}

			}


		} else {
			picViews.rl_bg2.setVisibility(View.GONE);
		}
	}

	/**
	 * INVISIBLE keeps the space a view takes in its row, while GONE removes it; the helpers below
	 * differ only in the visibility they set.
	 */
	private void invisibleView(View... views) {
		for (View view : views) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	private void goneView(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	private void showView(View... views) {
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void showView(List<View> views) {
		for (View view : views) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The loop runs to the last index of mPicInfoList, so the chosen slot matches the list's size.
	 * A size of 3 ends at i = 2 and picks iv3, and any size above 6 picks iv1. Each call follows
	 * an add, so the list is never empty here and roundImageView is always set.
	 */
	private void setRoundImageView(final String imgPath, final ArrayList<ImageInfo> infoEntitys, PicViews picViews) {
		RoundImageView roundImageView = null;
		for (int i = 0; i < mPicInfoList.size(); i++) {
			switch (i) {
				case 0:
					roundImageView = picViews.getIv1();
					break;
				case 1:
					roundImageView = picViews.getIv2();
					break;
				case 2:
					roundImageView = picViews.getIv3();
					break;
				case 3:
					roundImageView = picViews.getIv4();
					break;
				case 4:
					roundImageView = picViews.getIv5();
					break;
				case 5:
					roundImageView = picViews.getIv6();
					break;
				default:
					roundImageView = picViews.getIv1();
					break;
			}
		}
		// A blank path gets neither an image nor a click handler.
		if (!StringUtils.isNullOrBlank(imgPath)) {
			try {
				ImageLoader.getInstance().displayImage(imgPath, roundImageView);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// The viewer gets the clicked path and the shared list object as it stands at click
			// time, and opens with the zoomin animation. The cast relies on the view's context
			// being an Activity.
			roundImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtils.i(view.getContext().getClass().getName(), "path:" + imgPath);
					Intent intent = IntentHelper.createIntent(view.getContext(), ViewPagerActivity.class);
					intent.putExtra("imageSrc", imgPath);
					intent.putExtra("images", infoEntitys);
					view.getContext().startActivity(intent);
					((Activity) view.getContext()).overridePendingTransition(R.anim.zoomin, 0);
				}
			});
		}

	}

	/**
	 * Groups the six image slots with the picture area's background and the second-row container,
	 * so they can be passed around as one object.
	 */
	public static class PicViews {
		public RoundImageView iv1;
		public RoundImageView iv2;
		public RoundImageView iv3;
		public RoundImageView iv4;
		public RoundImageView iv5;
		public RoundImageView iv6;
		public RelativeLayout rl_bg2;
		public LinearLayout three_ll;

		public RoundImageView getIv1() {
			return iv1;
		}

		public RoundImageView getIv2() {
			return iv2;
		}

		public RoundImageView getIv3() {
			return iv3;
		}

		public RoundImageView getIv4() {
			return iv4;
		}

		public RoundImageView getIv5() {
			return iv5;
		}

		public RoundImageView getIv6() {
			return iv6;
		}

		public void setIv1(RoundImageView iv1) {
			this.iv1 = iv1;
		}

		public void setIv2(RoundImageView iv2) {
			this.iv2 = iv2;
		}

		public void setIv3(RoundImageView iv3) {
			this.iv3 = iv3;
		}

		public void setIv4(RoundImageView iv4) {
			this.iv4 = iv4;
		}

		public void setIv5(RoundImageView iv5) {
			this.iv5 = iv5;
		}

		public void setIv6(RoundImageView iv6) {
			this.iv6 = iv6;
		}
	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the activity, and ticker messages are handled there. Message content, such as
	 * what = 1, is not inspected.
	 */
	private Handler timeHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Ticks that arrive while Refalsh has cleared the details are ignored.
			if (groupConsultationDetails != null) {
				// Each tick replaces the clinic button's text with TimeUtil's difference between
				// the start time and now.
				String timeDifference = TimeUtil.getDifference(groupConsultationDetails.getClinicBean().getStartTime(), System.currentTimeMillis());
				group_consultation_button.setVisibility(View.GONE);
				group_consultation_button_clinic.setActivated(true);
				group_consultation_button_clinic.setVisibility(View.VISIBLE);
				group_consultation_button_clinic.setText(timeDifference);
				// Once the text reads 00:00:00 or the start has passed, the shared flag stops
				// every ticker and the button becomes the entry button. Ticks already queued still
				// arrive; each one writes the difference again and, since the start is still past,
				// at once restores 进入会诊.
				if ((timeDifference.equals("00:00:00") || (System.currentTimeMillis() > groupConsultationDetails.getClinicBean().getStartTime()))) {
					isRun = false;
					group_consultation_button_clinic.setText("进入会诊");
					change_state.setText("进行中");
					change_state.setTextColor(Color.parseColor("#21bed9"));
					// Entry works as in the in-progress branch. Text consultations open the team
					// session 50 ms later, and video ones open the video screen as a participant.
					group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (clinicType.equals("0")) {
								Handler handler = new Handler(getApplication().getMainLooper());
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										SessionHelper.startTeamSession(ClinicDetailsActivity.this, groupConsultationDetails.getClinicBean().getClinicRoom());

									}
								}, 50);
							} else {
								Intent intent = new Intent(ClinicDetailsActivity.this, ViderActivity.class);
								intent.putExtra("strmeeting_name", id);
								intent.putExtra("audience", false);
								intent.putExtra("audience", false);
								intent.putExtra("ClinicStartTime", groupConsultationDetails.getClinicBean().getStartTime());
								Bundle extras = new Bundle();
								extras.putSerializable("details", groupConsultationDetails);
								intent.putExtras(extras);
								startActivity(intent);
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Builds one doctor row for the strip. LayoutParams margins are in pixels: the row at position
	 * 0 gets 25 on top only, and later positions get 25 on the left and top.
	 */
	private View addViewLinery(String header, String name, final int position) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (position == 0) {
			params.setMargins(0, 25, 0, 0);

		} else {
			params.setMargins(25, 25, 0, 0);

		}
		View added_view = LayoutInflater.from(this).inflate(R.layout.clinic_horizon_linearlayout_view, null);
		group_consultation_together_head_1 = (CircularImage) added_view.findViewById(R.id.group_consultation_together_head_1);
		group_consultation_together_head_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// position indexes doctorArray, so the row opens the profile of the number at the
				// same index as the doctor record it displays.
				openProfile(doctorArray[position]);
			}
		});
		group_consultation_together_name_1 = (TextView) added_view.findViewById(R.id.group_consultation_together_name_1);
		ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(header), group_consultation_together_head_1);
		group_consultation_together_name_1.setText(name);
		added_view.setLayoutParams(params);

		return added_view;
	}


	//确认接受邀请或者拒绝
	protected void confirm(final String op) {
		// Sends the current user's answer for this consultation. "1001" is reported as joining;
		// anything else (showDeclineDialog sends "1003") is reported as declining. The activity finishes on
		// every result, and a failure shows no message.
		DoctorConfirmTask.ConfirmParams confirmParams = new DoctorConfirmTask.ConfirmParams(groupConsultationDetails.getClinicBean().getId(), op);
		final DoctorConfirmTask doctorConfirmTask = new DoctorConfirmTask();
		doctorConfirmTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
			@Override
			public void handle(String result) {
				if (result != null && result.equals("0")) {
					if (op.equals("1001")) {
						Toast.makeText(ClinicDetailsActivity.this, "参与成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ClinicDetailsActivity.this, "成功拒绝", Toast.LENGTH_SHORT).show();
					}
				}
				finish();
			}
		});
		doctorConfirmTask.execute(confirmParams);
	}

	/**
	 * The message text uses the loaded patient name, so groupConsultationDetails must be set when
	 * the dialog opens.
	 */
	private void showAcceptDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(ClinicDetailsActivity.this);
		TextView textView = new TextView(ClinicDetailsActivity.this);
		textView
				.setText("您即将同意"+groupConsultationDetails.getClinicBean().getPatientInfo().getRealname()+"患者的会诊邀请，稍后将由服务助理与您取得联系。");
		textView.setSingleLine(false);
		textView.setTextSize(17f);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(30, 30, 30, 0);
		builder.setView(textView);
		// Read while building the dialog. Refalsh clears groupConsultationDetails before the
		// invite lookup below runs, so the room is kept in this local, which hides the field of
		// the same name.
		final String teamId =groupConsultationDetails.getClinicBean().getClinicRoom();
		builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// confirm builds its parameters from groupConsultationDetails at once, so it has
				// to come before Refalsh clears that field. Both then run their tasks
				// independently, and the screen closes when confirm's task returns.
				confirm("1001");
				Refalsh();
				// Unlike the payment path, a failed invite acceptance here shows its code in a
				// toast.
				List<SystemMessage> systemMessages = NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(0, 1 << 16);
				if (systemMessages != null) {
					for (SystemMessage systemMessage : systemMessages) {
						if (systemMessage.getTargetId().equals(teamId)) {
							NIMClient.getService(TeamService.class).acceptInvite(systemMessage.getTargetId(), systemMessage.getFromAccount())
									.setCallback(new RequestCallback<Void>() {
										@Override
										public void onSuccess(Void aVoid) {
											Toast.makeText(ClinicDetailsActivity.this, "success", Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onFailed(int code) {
											Toast.makeText(ClinicDetailsActivity.this, "falied " + " Code = " + code, Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onException(Throwable throwable) {
										}
									});
							break;
						}
					}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	/**
	 * Declining sends 1003 and reloads, but touches no team invite.
	 */
	private void showDeclineDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ClinicDetailsActivity.this);
		TextView textView = new TextView(ClinicDetailsActivity.this);
		textView
				.setText("您即将取消"+groupConsultationDetails.getClinicBean().getPatientInfo().getRealname()+"患者的会诊邀请，稍后将由服务助理与您取得联系。");
		textView.setSingleLine(false);
		textView.setTextSize(17f);
		textView.setTextColor(Color.BLACK);
		textView.setPadding(30, 30, 30, 0);
		builder.setView(textView);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Same ordering rule as in showAcceptDialog: confirm reads the details before
				// Refalsh clears them.
				confirm("1003");
				dialog.dismiss();
				Refalsh();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();

	}


	/**
	 * Reloads and redraws the details the same way onCreate does, with these differences:
	 * checkstate 1003 also starts the countdown, teamId is not refreshed, and the participant
	 * check is not wrapped in a catch.
	 */
	private void initData() {
		final ProgressDialog progressDialog = new LoadingDialog(this, "正在加载数据...");
		ClinicRoomDetailTask clinicRoomTask = new ClinicRoomDetailTask();
		clinicRoomTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
			@Override
			public void handle() {
				progressDialog.show();
			}
		});

		clinicRoomTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<ClinicResult>() {
			@Override
			@SuppressLint("NewApi")
			public void handle(final ClinicResult clinicResult) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (clinicResult != null) {
					try {
						dorctor_op = clinicResult.getClinicBean().getDoctorsInfo().get(0).getCheckstate();
						clinicType = clinicResult.getClinicBean().getClinicType();//会诊类型是图文会诊还是视频会诊
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					groupConsultationDetails = clinicResult;
					clinicType = groupConsultationDetails.getClinicBean().getClinicType();
					if ("0".equals(clinicType)) {//图文
						tv_name.setText("图文会诊详情");
					} else {//视频
						tv_name.setText("视频会诊详情");
					}
					try {
						String doctors = clinicResult.getClinicBean().getDoctors();
						doctorArray = doctors.split(",");
					} catch (NullPointerException e) {
						e.printStackTrace();
						doctorArray = new String[0];
					}
					List participants = new ArrayList<>();
					if (clinicResult.getClinicBean() != null && (clinicResult.getClinicBean().getPatient() != null)) {
						participants.add(clinicResult.getClinicBean().getPatient());    //病人
					}
					participants.add(clinicResult.getClinicBean().getCreateBy());    //邀请人
					for (int i = 0; i < doctorArray.length; i++) {
						participants.add(doctorArray[i]);            //会诊邀请人
					}
					Date st_data = new Date(clinicResult.getClinicBean().getStartTime());
					String format_time = formatter_data.format(st_data);
					consultation_time.setText(format_time);

					final float price = clinicResult.getClinicBean().getPrice() / 100f;
					DecimalFormat df = new DecimalFormat("0.##");
					String myprice = df.format(price);
					Cumulative_group_consultation_price.setText(myprice + "元");

					if (0 == clinicResult.getClinicBean().getState()) {//未开始
						change_state.setText("即将开启");
						for (int i = 0; i < groupConsultationDetails.getClinicBean().getDoctorsInfo().size(); i++) {
							if (participants.contains(PrefsHelper.getInstance().getCurrentUser()) && (groupConsultationDetails.getClinicBean().getDoctorsInfo().get(i).getCheckstate().equals("1001"))) {
								long differTime = clinicResult.getClinicBean().getStartTime() - System.currentTimeMillis();
								int day = TimeUtil.getDay(differTime);
								int year = TimeUtil.getYear(differTime);
								if (day == 0 && year == 0) {     //确定是今天
									int size = groupConsultationDetails.getClinicBean().getDoctorsInfo().size();
									for (int m = 0; m < size; m++) {    //根据大人dpnumber,找到DoctorsInfo里面确定checkstate的值,做相应的处理
										ConsultationRecord consultationRecord = groupConsultationDetails.getClinicBean().getDoctorsInfo().get(m);
										if (consultationRecord.getDpnumber().equals(PrefsHelper.getInstance().getCurrentUser())) {
											if (consultationRecord.getCheckstate().equals("1001")) {//参加
												startRun();
												break;
											} else if (consultationRecord.getCheckstate().equals("1002")) {//部分
												startRun();
												break;
											} else if (consultationRecord.getCheckstate().equals("1003")) {
												startRun();
												break;
											} else if (consultationRecord.getCheckstate().equals("1000")) {//待确定
												group_consultation_button.setVisibility(View.GONE);
												doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
												doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);
												break;
											} else {//不确定
												group_consultation_button.setVisibility(View.GONE);
												doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
												doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);
												break;
											}
										} else {
											startRun();
										}
									}
								} else {//非当天
									group_consultation_button.setVisibility(View.GONE);
									group_consultation_button_clinic.setVisibility(View.VISIBLE);
									group_consultation_button_clinic.setText("进入会诊");
								}
							} else if (participants.contains(PrefsHelper.getInstance().getCurrentUser()) && (PrefsHelper.getInstance().getUserType().equals("doctor") && !(PrefsHelper.getInstance().getCurrentUser().equals(groupConsultationDetails.getClinicBean().getCreateBy())))) {
								group_consultation_button.setVisibility(View.GONE);
								doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
								doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
								doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
								doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);

							} else {
								long differTime = clinicResult.getClinicBean().getStartTime() - System.currentTimeMillis();
								int day = TimeUtil.getDay(differTime);
								int year = TimeUtil.getYear(differTime);
								if (day == 0 && year == 0) {//确定是不是今天
									int size = groupConsultationDetails.getClinicBean().getDoctorsInfo().size();

									for (int m = 0; m < size; m++) {    //根据大人dpnumber,找到DoctorsInfo里面确定checkstate的值,做相应的处理
										ConsultationRecord consultationRecord = groupConsultationDetails.getClinicBean().getDoctorsInfo().get(m);
										if (consultationRecord.getDpnumber().equals(PrefsHelper.getInstance().getCurrentUser())) {
											if (consultationRecord.getCheckstate().equals("1001")) {//参加
												startRun();
												break;
											} else if (consultationRecord.getCheckstate().equals("1002")) {//部分
												startRun();
												break;
											} else if (consultationRecord.getCheckstate().equals("1000")) {//待确定
												group_consultation_button.setVisibility(View.GONE);
												doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
												doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);
												break;
											} else {//不确定
												group_consultation_button.setVisibility(View.GONE);
												doctor_consultation_button_clinic.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic_cancel.setVisibility(View.VISIBLE);
												doctor_consultation_button_clinic.setOnClickListener(ClinicDetailsActivity.this);
												doctor_consultation_button_clinic_cancel.setOnClickListener(ClinicDetailsActivity.this);
												break;
											}
										} else {
											startRun();
										}
									}

								} else {//非当天

									group_consultation_button.setVisibility(View.GONE);
									group_consultation_button_clinic.setVisibility(View.VISIBLE);
									group_consultation_button_clinic.setText("进入会诊");
								}
							}
						}
					} else if (1 == clinicResult.getClinicBean().getState()) {//进行中
						change_state.setText("进行中");
						change_state.setTextColor(Color.parseColor("#21bed9"));
						group_consultation_button.setVisibility(View.GONE);
						group_consultation_button_clinic.setActivated(true);
						group_consultation_button_clinic.setVisibility(View.VISIBLE);
						if (participants.contains(PrefsHelper.getInstance().getCurrentUser())) {
							group_consultation_button_clinic.setText("参与会诊");
							group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (clinicType.equals("0")) {//图文
										Handler handler = new Handler(getApplication().getMainLooper());
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												SessionHelper.startTeamSession(ClinicDetailsActivity.this, groupConsultationDetails.getClinicBean().getClinicRoom());
											}
										}, 50);
									} else {//视频

										Intent intent = new Intent(ClinicDetailsActivity.this, ViderActivity.class);
										intent.putExtra("strmeeting_name", id);
										intent.putExtra("audience", false);
										intent.putExtra("ClinicStartTime", groupConsultationDetails.getClinicBean().getStartTime());
										Bundle extras = new Bundle();
										extras.putSerializable("details", groupConsultationDetails);
										intent.putExtras(extras);
										startActivity(intent);
									}
								}
							});
						} else {
							group_consultation_button_clinic.setText("观看会诊");
							if (clinicType.equals("0")) {
								group_consultation_button_clinic.setActivated(false);
								group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
									}
								});
							} else {
								group_consultation_button_clinic.setActivated(true);
							}

							// This listener replaces the one set just above in both cases. Its
							// text branch is empty, so a text watcher's click still does nothing
							// and only the activated state differs.
							group_consultation_button_clinic.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if (clinicType.equals("0")) {

									} else {
										Intent intent = new Intent(ClinicDetailsActivity.this, ViderActivity.class);
										intent.putExtra("strmeeting_name", id);
										intent.putExtra("audience", true);
										intent.putExtra("ClinicStartTime", groupConsultationDetails.getClinicBean().getStartTime());
										intent.putExtra("sdk_mode", 0);
										Bundle extras = new Bundle();
										extras.putSerializable("details", groupConsultationDetails);
										intent.putExtras(extras);
										startActivity(intent);
									}
								}
							});
						}

					} else if (2 == clinicResult.getClinicBean().getState()) {//待支付
						change_state.setText("待支付");
						change_state_circle.setVisibility(View.VISIBLE);
						change_state.setTextColor(Color.parseColor("#e83a18"));
						if (clinicResult.getClinicBean().getPatient().equals(PrefsHelper.getInstance().getCurrentUser())) {
							group_consultation_button.setText("支付费用");
							group_consultation_button_cancel.setActivated(true);
							group_consultation_button.setOnClickListener(ClinicDetailsActivity.this);
							group_consultation_button_cancel.setVisibility(View.VISIBLE);
							group_consultation_button_cancel.setOnClickListener(ClinicDetailsActivity.this);
						} else {
							group_consultation_button.setVisibility(View.GONE);
							group_consultation_button_clinic.setVisibility(View.VISIBLE);
							group_consultation_button_clinic.setText("等待患者支付");
						}

					} else if (-1 == clinicResult.getClinicBean().getState()) {//已完成
						change_state.setText("已完成");
						group_consultation_button.setVisibility(View.GONE);
						group_consultation_button_clinic.setVisibility(View.VISIBLE);
						group_consultation_button_clinic.setText("会诊已完成");

					} else if (-2 == clinicResult.getClinicBean().getState()) {//已过期
						change_state.setText("已过期");
						group_consultation_button.setVisibility(View.GONE);
						group_consultation_button_clinic.setVisibility(View.VISIBLE);
						group_consultation_button_clinic.setText("支付已过期");
					} else if (-30 == clinicResult.getClinicBean().getState()) {//已取消
						change_state.setText("已取消");
						group_consultation_button.setVisibility(View.GONE);
						group_consultation_button_clinic.setVisibility(View.VISIBLE);
						group_consultation_button_clinic.setText("会诊已取消");
					}
					try {
						ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(clinicResult.getClinicBean().getCreateByInfo().getHeader()), launch_doctor_head);
						ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(clinicResult.getClinicBean().getPatientInfo().getHeader()), illcase_list_item_header);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					illcase_name.setText(clinicResult.getClinicBean().getPatientInfo().getRealname());
					if (clinicResult.getClinicBean().getPatientInfo().getGender() == 1) {//男
						try {
							ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_male), illcase_list_item_sex, ImageLoader2.getDefaultDisplayOptions());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					} else {//女
						try {
							ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.sex_female), illcase_list_item_sex, ImageLoader2.getDefaultDisplayOptions());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}

					if (clinicResult.getClinicBean().getPatientInfo().getBirthday() != 0) {
						String formatDateYYYY = "yyyy";
						long currentTime = System.currentTimeMillis();
						try {
							String nowtime = DateUtils.longToString(currentTime, formatDateYYYY);
							String birthtime = DateUtils.longToString(clinicResult.getClinicBean().getPatientInfo().getBirthday(), formatDateYYYY);
							int patients_age = Integer.parseInt(nowtime) - Integer.parseInt(birthtime);
							illcase_list_item_age.setText(patients_age + "岁");
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if (clinicResult != null) {
						int location = clinicResult.getClinicBean().getPatientInfo().getLocation();
						DoctorDatabaseHelper doctorDatabaseHelper = new DoctorDatabaseHelper(ClinicDetailsActivity.this, "publicdata");
						String address = doctorDatabaseHelper.getCityById(location);
						illcase_list_item_address.setText(address);
					}
					try {
						classification_system_text.setText("分类: " + clinicResult.getClinicBean().getIllCaseInfo().getCategory());
						symptom.setText("症状: " + clinicResult.getClinicBean().getIllCaseInfo().getRemark());
						morbidity.setText("发病: " + clinicResult.getClinicBean().getIllCaseInfo().getIllProcess());
						judge_text.setText("诊断: " + clinicResult.getClinicBean().getIllCaseInfo().getDiagnose());
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					try {
						launch_doctor_name.setText(clinicResult.getClinicBean().getCreateByInfo().getRealname());
						launch_doctor_.setText(clinicResult.getClinicBean().getCreateByInfo().getTitle());
						launch_doctor_hospital.setText(clinicResult.getClinicBean().getCreateByInfo().getHospital());
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					List<MediaRecord> mediaRecordList = null;
					try {
						mediaRecordList = clinicResult.getClinicBean().getIllCaseInfo().getAffixs();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					PicViews picViews = new PicViews();
					picViews.rl_bg2 = (RelativeLayout) findViewById(R.id.rl_bg2);
					picViews.three_ll = (LinearLayout) findViewById(R.id.three_ll);
					picViews.iv1 = (RoundImageView) findViewById(R.id.iv_pic1);
					picViews.iv2 = (RoundImageView) findViewById(R.id.iv_pic2);
					picViews.iv3 = (RoundImageView) findViewById(R.id.iv_pic3);
					picViews.iv4 = (RoundImageView) findViewById(R.id.iv_pic4);
					picViews.iv5 = (RoundImageView) findViewById(R.id.iv_pic5);
					picViews.iv6 = (RoundImageView) findViewById(R.id.iv_pic6);

					try {
						if (mediaRecordList != null && mediaRecordList.size() != 0) {
							picViews.rl_bg2.setVisibility(View.VISIBLE);
							setRoundImageView2(mediaRecordList, picViews);
						} else {
							picViews.rl_bg2.setVisibility(View.GONE);

						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					if (doctorArray.length > 0) {

						for (int i = 0; i < doctorArray.length; i++) {
							try {
								if (!clinicResult.getClinicBean().getDoctorsInfo().get(i).getDpnumber().equals(groupConsultationDetails.getClinicBean().getIllCaseInfo().getCreateby())) {

									scroll_lineatlayout.addView(addViewLinery(clinicResult.getClinicBean().getDoctorsInfo().get(i).getHeader(), clinicResult.getClinicBean().getDoctorsInfo().get(i).getRealname(), i));
								}
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
					}

				}
			}
		});

		TaskExecutor.execute(clinicRoomTask, id);
	}

	/**
	 * Lowers the shared flag so tickers leave their loop at the next check, and drops ticks
	 * already queued for timeHandler.
	 */
	@Override
	protected void onDestroy() {
		isRun = false;
		timeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Each call starts its own background thread. The thread sleeps one second, posts one tick to
	 * timeHandler, and repeats until isRun is false, so the first update appears about a second
	 * after the call.
	 */
	private void startRun() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRun) {
					try {
						Thread.sleep(1000);
						// Message.obtain reuses a pooled message, and sendMessage hands it to
						// timeHandler's thread, where all view changes happen.
						Message timeMessage = Message.obtain();
						timeMessage.what = 1;
						timeHandler.sendMessage(timeMessage);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}
}
