/*
 * Shows one exchange, loaded by the id in the "exchangeId" intent extra, and lets the signed-in
 * doctor accept it with a date, time and hospital address, or reject it. onCreate runs
 * FetchExchangeTask. Its callback stores the wrapper in exchangePatient and calls initView and
 * then initData, which picks a status branch to light up a four-stage progress track and fill the
 * stage timestamps. It then chains GetLastIllCaseTask for the patient's history text and
 * GetUserInfoTask for the intro user. The date and time pickers and the address editor change
 * syear to sminute and the exchange's address, and updateStatus writes these onto the exchange and
 * sends it with ExchangeSaveTask.
 */
package net.eltatra.doctor.activity.exchange;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.settings.EditUserSignActivity;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.dialog.MyDatePickerDialog;
import net.eltatra.doctor.entity.ExchangePatient;
import net.eltatra.doctor.entity.ExchangePatientWrapper;
import net.eltatra.doctor.entity.LogListBean;
import net.eltatra.doctor.entity.ResponseValue;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.ExchangeSaveTask;
import net.eltatra.doctor.task.network.FetchExchangeTask;
import net.eltatra.doctor.task.network.GetLastIllCaseTask;
import net.eltatra.doctor.task.network.GetUserInfoTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.ViewUtils;
import net.eltatra.doctor.widget.AListView;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.CircularImageView;

/**
 * Acts as its own click listener. onClick dispatches on the view id for the back, accept, reject,
 * date, time and hospital controls.
 */
public class ExchangeDoctorConfirmActivity extends BaseActivity implements View.OnClickListener {
	private Button confirmButton;
	private Button rejectButton;
	private RelativeLayout expandBtn;

	/**
	 * Read once in onCreate and passed as the only argument to FetchExchangeTask. If the extra is
	 * missing it stays null.
	 */
	private String exchangeId;

	private CircularImageView intro_header;
	private TextView intro_name;
	private TextView intro_department;
	private TextView intro_hospital;

	@ControlInjection(R.id.listview_info)
	private AListView listview_info;
	/**
	 * Created in initData only when the exchange has at least one log entry. It stays null
	 * otherwise.
	 */
	private ExchangeLogListAdapter exchangeLogListAdapter;

	// 头顶 到院时间
	@ControlInjection(R.id.come_hosptial_time)
	private TextView come_hosptial_time;
	// 头顶 最晚到院时间
	@ControlInjection(R.id.last_time_come)
	private TextView last_time_come;

	private CircularImage patient_header;
	private TextView patient_name;
	private TextView patient_illhistory;
	private TextView exchange_status;
	private TextView exchange_date;
	private TextView exchange_time;

	/**
	 * Null until FetchExchangeTask returns. initData, exchangeOver, onActivityResult and
	 * updateStatus all read it, so the pickers and buttons must not be acted on before the fetch
	 * completes.
	 */
	private ExchangePatientWrapper exchangePatient;

	RelativeLayout selectDateBtn;
	RelativeLayout selectTimeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_exchange_doctor_cofirm_new);

		// With no intent, nothing is fetched and the screen keeps the inflated layout's defaults.
		if (getIntent() != null) {
			exchangeId = getIntent().getStringExtra("exchangeId");
			// One dialog instance is shared by the pre- and post-execute handlers, so the handler
			// that shows it and the handler that hides it act on the same dialog.
			final ProgressDialog progressDialog = new CustomProgressDialog(this, "正在加载数据...");

			FetchExchangeTask fetchExchangeTask = new FetchExchangeTask();
			fetchExchangeTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
				@Override
				public void handle() {
					progressDialog.show();
				}
			});
			fetchExchangeTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<ExchangePatientWrapper>() {
				@Override
				public void handle(ExchangePatientWrapper result) {
					// dismiss can throw if the activity's window is already gone. The error is
					// only printed so that loading still goes on.
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null result still reaches initView and initData. initData then skips every
					// exchange field and only starts the self-info lookup.
					exchangePatient = result;
					// initView must come first because initData writes into the views that
					// initView looks up with findViewById.
					initView();
					initData();

					if (result != null) {

						GetLastIllCaseTask getLastIllCaseTask = new GetLastIllCaseTask();
						getLastIllCaseTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<IllCaseInfo>() {
							@Override
							public void handle(IllCaseInfo result) {
								if (result != null) {
									// Shows the remark of the last ill case. The trailing newline
									// is part of the text that is measured below.
									patient_illhistory.setText(result.getRemark() + "\n");
									// doInBackground does nothing. The task only moves the
									// line-count check into onPostExecute, a later main-thread
									// callback, instead of running it in the same call that set
									// the text.
									new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(Void... params) {
											return null;
										}

										@Override
										protected void onPostExecute(Void result) {
											super.onPostExecute(result);
											// More than three lines: the text is clipped to three
											// and the toggle is shown with the down arrow. Three
											// or fewer: the limit is lifted and the toggle and
											// both arrows are hidden.
											if (patient_illhistory.getLineCount() > 3) {
												patient_illhistory.setMaxLines(3);
												expandBtn.setVisibility(View.VISIBLE);
												expandUp.setVisibility(View.GONE);
												expandDown.setVisibility(View.VISIBLE);
												expandBtn.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														// The arrow icons flip on each tap, and the down
														// arrow shows first. Both branches make the same
														// ViewUtils call, so the arrows alone track the
														// state.
														if (expandUp.getVisibility() == View.GONE) {
															expandUp.setVisibility(View.VISIBLE);
															expandDown.setVisibility(View.GONE);
															ViewUtils.expandTextView(patient_illhistory);
														} else {
															expandUp.setVisibility(View.GONE);
															expandDown.setVisibility(View.VISIBLE);
															ViewUtils.expandTextView(patient_illhistory);
														}
													}
												});
											} else {
												patient_illhistory.setMaxLines(Integer.MAX_VALUE);
												expandBtn.setVisibility(View.GONE);
												expandUp.setVisibility(View.GONE);
												expandDown.setVisibility(View.GONE);
											}
										}
									}.execute();
								}
							}
						});
						// Looks up the history by the exchange's patient id. This runs in parallel
						// with the intro lookup below.
						getLastIllCaseTask.execute(result.getExchange().getPatientId());

						// The intro lookup runs only when the exchange has a non-empty intro id.
						if (result.getExchange() != null && result.getExchange().getIntroId() != null
								&& !result.getExchange().getIntroId().equals("")) {

							GetUserInfoTask introTask = new GetUserInfoTask();
							introTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {
								@Override
								public void handle(User result) {
									if (result != null) {
										// Each intro view is filled only when both the view and
										// its value are present. Missing data leaves that view's
										// layout text in place.
										if (intro_header != null && result.getHeader() != null && !result.getHeader().equals("")) {
											ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(result.getHeader()), intro_header);
										}
										if (intro_name != null && result.getRealName() != null && !result.getRealName().equals("")) {
											intro_name.setText(result.getRealName());
										}
										// Department and hospital come from the user's properties
										// map under the keys "department" and "hospital", and are
										// cast to CharSequence for setText.
										if (intro_department != null && result.getProperties() != null && result.getProperties().get("department") != null
												&& !result.getProperties().get("department").equals("")) {
											intro_department.setText((CharSequence) result.getProperties().get("department"));
										}
										if (intro_hospital != null && result.getProperties() != null && result.getProperties().get("hospital") != null
												&& !result.getProperties().get("hospital").equals("")) {
											intro_hospital.setText((CharSequence) result.getProperties().get("hospital"));
										}
									}
								}
							});
							introTask.execute(result.getExchange().getIntroId());
						}
					}
				}

			});
			// Starts the fetch through AsyncTaskUtils, which handles the execution. The two
			// chained lookups above call execute on the task directly.
			AsyncTaskUtils.execute(fetchExchangeTask, exchangeId);

		}
	}

	/**
	 * Looks up the views that are not annotated with ControlInjection and wires the click
	 * handlers. Runs once per fetch result, before initData.
	 */
	private void initView() {
		// Only initData's WAITING branch gives these two rows click listeners, so in every other
		// status they do nothing when tapped.
		selectDateBtn = (RelativeLayout) findViewById(R.id.exchange_patient_confirm_date);
		selectTimeBtn = (RelativeLayout) findViewById(R.id.exchange_patient_confirm_time);

		patient_header = (CircularImage) findViewById(R.id.exchange_patient_confirm_header);
		patient_name = (TextView) findViewById(R.id.exchange_patient_confirm_name);
		patient_illhistory = (TextView) findViewById(R.id.exchange_patient_confirm_historycontent);
		exchange_status = (TextView) findViewById(R.id.exchange_patient_confirm_status);
		exchange_date = (TextView) findViewById(R.id.exchange_patient_confirm_date_text);
		exchange_time = (TextView) findViewById(R.id.exchange_patient_confirm_time_text);

		confirmButton = (Button) findViewById(R.id.exchange_doctor_confirm_accept);
		rejectButton = (Button) findViewById(R.id.exchange_doctor_confirm_reject);
		intro_header = (CircularImageView) findViewById(R.id.exchange_intro_header);
		intro_name = (TextView) findViewById(R.id.exchange_intro_name);

		confirmButton.setOnClickListener(this);
		rejectButton.setOnClickListener(this);
		findViewById(R.id.about_btn_back).setOnClickListener(this);

		// The two arrows start hidden. Only the WAITING branch of initData shows them again, next
		// to the editable date and time.
		image_icon_arrow_right_1.setVisibility(View.GONE);
		image_icon_arrow_right_2.setVisibility(View.GONE);

		expandUp = (ImageView) findViewById(R.id.patient_extend_up);
		expandDown = (ImageView) findViewById(R.id.patient_extend_down);
		expandBtn = (RelativeLayout) findViewById(R.id.patient_extend_btn);
		expandBtn.setFocusable(true);
		expandBtn.requestFocus();

		// R.id.patient_extend_btn has no case in onClick, so this tap does nothing until the
		// history callback sets its own listener.
		expandBtn.setOnClickListener(this);

	}

	@ControlInjection(R.id.patient_confirm_date_1)
	private TextView patient_confirm_date_1;
	@ControlInjection(R.id.patient_confirm_time_1)
	private TextView patient_confirm_time_1;
	@ControlInjection(R.id.patient_confirm_date_2)
	private TextView patient_confirm_date_2;
	@ControlInjection(R.id.patient_confirm_time_2)
	private TextView patient_confirm_time_2;
	@ControlInjection(R.id.patient_confirm_date_3)
	private TextView patient_confirm_date_3;
	@ControlInjection(R.id.patient_confirm_time_3)
	private TextView patient_confirm_time_3;
	@ControlInjection(R.id.patient_confirm_date_4)
	private TextView patient_confirm_date_4;
	@ControlInjection(R.id.patient_confirm_time_4)
	private TextView patient_confirm_time_4;

	@ControlInjection(R.id.small_image_view_1)
	private ImageView small_image_view_1;
	@ControlInjection(R.id.small_image_view_2)
	private ImageView small_image_view_2;
	@ControlInjection(R.id.small_image_view_3)
	private ImageView small_image_view_3;
	@ControlInjection(R.id.small_image_view_4)
	private ImageView small_image_view_4;

	@ControlInjection(R.id.imageview_circle_2)
	private ImageView imageview_circle_2;
	@ControlInjection(R.id.imageview_circle_3)
	private ImageView imageview_circle_3;
	@ControlInjection(R.id.image_icon_arrow_right_1)
	private ImageView image_icon_arrow_right_1;
	@ControlInjection(R.id.image_icon_arrow_right_2)
	private ImageView image_icon_arrow_right_2;

	@ControlInjection(R.id.solid_2)
	private ImageView solid_2;

	@ControlInjection(R.id.solid_3)
	private ImageView solid_3;

	@ControlInjection(R.id.solid_4)
	private ImageView solid_4;

	@ControlInjection(R.id.text_3)
	private TextView text_3;

	@ControlInjection(R.id.text_4)
	private TextView text_4;

	/**
	 * Shared formatters in the default time zone: formatter_data gives year-month-day with dashes,
	 * formatter_time gives 24-hour hour:minute, formatter_start gives two-digit month and day, as
	 * 03月07日, and formatter_data_item is used by the log rows.
	 */
	SimpleDateFormat formatter_data = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm");
	SimpleDateFormat formatter_start = new SimpleDateFormat("MM月dd日");
	SimpleDateFormat formatter_data_item = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	@ControlInjection(R.id.exchange_patient_confirm_date_start)
	private TextView exchange_patient_confirm_date_start;
	@ControlInjection(R.id.exchange_patient_confirm_hospital)
	private TextView exchange_patient_confirm_hospital;
	@ControlInjection(R.id.exchange_doctor_status_paying)
	private TextView exchange_doctor_status_paying;

	@ControlInjection(R.id.textview_exchange_4)
	private TextView textview_exchange_4;
	@ControlInjection(R.id.exchange_doctor_info_title)
	private TextView exchange_doctor_info_title;
	@ControlInjection(R.id.exchange_doctor_info_header)
	private ImageView exchange_doctor_info_header;
	@ControlInjection(R.id.exchange_patient_confirm_fee)
	private TextView exchange_patient_confirm_fee;
	@ControlInjection(R.id.exchange_patient_confirm_historylabel)
	private TextView exchange_patient_confirm_historylabel;

	@ControlInjection(R.id.exchange_dorctor_change_hospital)
	private RelativeLayout exchange_dorctor_change_hospital;

	@ControlInjection(R.id.hospital_address)
	private TextView hospital_address;

	/**
	 * Fills the screen from exchangePatient. Stage 1 is the create date, stage 2 the pay date,
	 * stage 3 the confirm time and stage 4 the appointment time; each status branch fills and
	 * highlights only the stages it has reached. The self-info lookup at the end runs even when no
	 * exchange was loaded.
	 */
	private void initData() {
		if (exchangePatient != null && exchangePatient.getPatient() != null) {
			// An empty or missing log list only logs a warning and leaves the list view without an
			// adapter.
			if (exchangePatient.getExchange().getLogList() != null && exchangePatient.getExchange().getLogList().size() > 0) {
				List<LogListBean> exchangeResult = exchangePatient.getExchange().getLogList();
				exchangeLogListAdapter = new ExchangeLogListAdapter(exchangeResult);
				listview_info.setDividerHeight(0);
				listview_info.setAdapter(exchangeLogListAdapter);
				exchangeLogListAdapter.notifyDataSetChanged();
			} else {
				Log.w("", "加载的数据异常....");
			}

			ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(exchangePatient.getPatient().getHeader()), patient_header);
			patient_name.setText(exchangePatient.getPatient().getRealName());

			// 预约日期
			Date expectTime = new Date(exchangePatient.getExchange().getNumDateTime());
			// 获取服务器传过来的日期，显示到界面
			Calendar mCalendar = Calendar.getInstance();
			// Seeds syear to sminute from the appointment time. Confirming without touching the
			// pickers therefore sends back the requested time. For an appointment at 14:30, shour
			// is 14 and sminute is 30, while smonth follows Calendar and counts from 0.
			mCalendar.setTimeInMillis(exchangePatient.getExchange().getNumDateTime());
			syear = mCalendar.get(Calendar.YEAR);
			smonth = mCalendar.get(Calendar.MONTH);
			sday = mCalendar.get(Calendar.DAY_OF_MONTH);
			shour = mCalendar.get(Calendar.HOUR_OF_DAY);
			sminute = mCalendar.get(Calendar.MINUTE);
			SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy年MM月dd日");
			String dateString = dateSdf.format(expectTime);
			exchange_date.setText(dateString);

			SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
			String timeString = timeSdf.format(expectTime);
			// Only hour and minute are shown, followed by a word marking the time as approximate.
			exchange_time.setText(timeString + "左右");

			// WAITING is the only status that shows the accept and reject buttons and makes the
			// date, time and hospital rows clickable. It fills stages 1 and 2 and puts the car
			// icon on stage 3.
			if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.WAITING) {
				// 区别化 高亮
				exchange_status.setText("待医生确认...");
				small_image_view_2.setActivated(true);
				imageview_circle_2.setActivated(true);
				small_image_view_3.setImageResource(R.drawable.exchange_small_car);
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);

				selectDateBtn.setOnClickListener(this);
				selectTimeBtn.setOnClickListener(this);
				exchange_dorctor_change_hospital.setOnClickListener(this);

				// 哪个阶段 高亮
				solid_2.setActivated(true);
				solid_3.setActivated(true);

				// 显示数据
				text_3.setText("医生确认");
				text_3.setTextColor(Color.parseColor("#fe7f22"));
				text_3.setTextSize(12);

				// 设置医生状态
				findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.VISIBLE);
				findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.VISIBLE);
				image_icon_arrow_right_1.setVisibility(View.VISIBLE);
				image_icon_arrow_right_2.setVisibility(View.VISIBLE);

				Date expectTime_create = new Date(exchangePatient.getExchange().getCreateDate());
				Date expectTime_expectTime = new Date(exchangePatient.getExchange().getNumDateTime());

				patient_confirm_date_1.setText(formatter_data.format(expectTime_create));
				patient_confirm_time_1.setText(formatter_time.format(expectTime_create));
				exchange_patient_confirm_date_start.setText(formatter_start.format(expectTime_create));
				come_hosptial_time.setText(formatter_start.format(expectTime_expectTime));
				last_time_come.setText(formatter_time.format(expectTime_expectTime));

				Date expectTime_create_pay = new Date(exchangePatient.getExchange().getPayDate());
				patient_confirm_date_2.setText(formatter_data.format(expectTime_create_pay));
				patient_confirm_time_2.setText(formatter_time.format(expectTime_create_pay));
				// 设置医院地址
				exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
				hospital_address.setText("地址: "+exchangePatient.getExchange().getNumAddress());

			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.PROCESSING) {
				// PROCESSING marks only stage 2, puts the car icon on it, hides both buttons,
				// fills stage 1 and shows the paying label in the highlight color.
				exchange_status.setText("待支付...");
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);

				// 哪个阶段 高亮
				solid_2.setActivated(true);

				// 区别化 高亮
				small_image_view_2.setImageResource(R.drawable.exchange_small_car);

				// 设置医生状态
				findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.GONE);
				findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.GONE);
				Date expectTime_create = new Date(exchangePatient.getExchange().getCreateDate());
				Date expectTime_expectTime = new Date(exchangePatient.getExchange().getNumDateTime());
				patient_confirm_date_1.setText(formatter_data.format(expectTime_create));
				patient_confirm_time_1.setText(formatter_time.format(expectTime_create));
				exchange_patient_confirm_date_start.setText(formatter_start.format(expectTime_create));
				come_hosptial_time.setText(formatter_start.format(expectTime_expectTime));
				last_time_come.setText(formatter_time.format(expectTime_expectTime));
				// 待支付

				exchange_doctor_status_paying = (TextView) findViewById(R.id.exchange_doctor_status_paying);
				exchange_doctor_status_paying.setText("支付");
				exchange_doctor_status_paying.setTextSize(12);
				exchange_doctor_status_paying.setTextColor(Color.parseColor("#fe7f22"));

				// 哪个阶段 高亮
				solid_2.setActivated(true);

				// 设置医院地址
				exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
				hospital_address.setText("地址: "+exchangePatient.getExchange().getNumAddress());
			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.SUCCESS) {
				// SUCCESS draws the finished track only when a confirm time exists and the
				// appointment time has passed. Otherwise this branch changes nothing, and the
				// status and stages keep their layout defaults.
				if (exchangePatient.getExchange().getConfirmDateTime() != null) {
					if (System.currentTimeMillis() > exchangePatient.getExchange().getNumDateTime()) {
						exchangeOver();
					}
				}
			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.REJECTED) {
				// REJECTED uses the confirm time for stage 3, in the highlight color, and for the
				// header arrival day and time. updateStatus(false) sets that confirm time to the
				// moment of rejection.
				exchange_status.setText("已拒绝");
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);
				// 设置医生状态
				findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.GONE);
				findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.GONE);
				small_image_view_2.setActivated(true);
				imageview_circle_2.setActivated(true);

				small_image_view_3.setImageResource(R.drawable.exchange_small_car);

				// 哪个阶段 高亮
				solid_2.setActivated(true);
				solid_3.setActivated(true);

				// 显示数据
				text_3.setText("医生确认");
				text_3.setTextColor(Color.parseColor("#fe7f22"));
				text_3.setTextSize(12);

				Date expectTime_create = new Date(exchangePatient.getExchange().getCreateDate());
				Date expectTime_expectTime = new Date(exchangePatient.getExchange().getConfirmDateTime());
				patient_confirm_date_1.setText(formatter_data.format(expectTime_create));
				patient_confirm_time_1.setText(formatter_time.format(expectTime_create));
				patient_confirm_date_3.setText(formatter_data.format(expectTime_expectTime));
				patient_confirm_date_3.setTextColor(Color.parseColor("#fe7f22"));
				patient_confirm_time_3.setText(formatter_time.format(expectTime_expectTime));
				patient_confirm_time_3.setTextColor(Color.parseColor("#fe7f22"));
				exchange_patient_confirm_date_start.setText(formatter_start.format(expectTime_create));
				come_hosptial_time.setText(formatter_start.format(expectTime_expectTime));
				last_time_come.setText(formatter_time.format(expectTime_expectTime));

				Date expectTime_create_pay = new Date(exchangePatient.getExchange().getPayDate());
				patient_confirm_date_2.setText(formatter_data.format(expectTime_create_pay));
				patient_confirm_time_2.setText(formatter_time.format(expectTime_create_pay));
				// 设置医院地址
				exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
				hospital_address.setText("地址: "+exchangePatient.getExchange().getNumAddress());
			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.CANCEL) {
				// CANCEL only sets the status text. Stages, times and the address keep their
				// layout defaults.
				exchange_status.setText("已取消");
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);
			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.APPOINTMENT) {
				// APPOINTMENT lights stages 2 and 3 and puts the car icon on stage 4. Stage 3
				// shows the confirm time, and the header shows the original appointment time.
				exchange_status.setText("等待预约...");
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);

				text_4.setText("预约完成");
				text_4.setTextColor(Color.parseColor("#fe7f22"));
				text_4.setTextSize(12);

				solid_2.setActivated(true);
				solid_3.setActivated(true);

				small_image_view_2.setActivated(true);
				small_image_view_3.setActivated(true);

				imageview_circle_2.setActivated(true);
				imageview_circle_3.setActivated(true);

				small_image_view_4.setImageResource(R.drawable.exchange_small_car);

				// 设置医生状态
				findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.GONE);
				findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.GONE);
				Date expectTime_create = new Date(exchangePatient.getExchange().getCreateDate());
				Date expectTime_expectTime = new Date(exchangePatient.getExchange().getNumDateTime());
				Date expectTime_confirm = new Date(exchangePatient.getExchange().getConfirmDateTime());
				patient_confirm_date_1.setText(formatter_data.format(expectTime_create));
				patient_confirm_time_1.setText(formatter_time.format(expectTime_create));
				patient_confirm_date_3.setText(formatter_data.format(expectTime_confirm));
				patient_confirm_time_3.setText(formatter_time.format(expectTime_confirm));

				exchange_patient_confirm_date_start.setText(formatter_start.format(expectTime_create));
				come_hosptial_time.setText(formatter_start.format(expectTime_expectTime));
				last_time_come.setText(formatter_time.format(expectTime_expectTime));
				Date expectTime_create_pay = new Date(exchangePatient.getExchange().getPayDate());
				patient_confirm_date_2.setText(formatter_data.format(expectTime_create_pay));
				patient_confirm_time_2.setText(formatter_time.format(expectTime_create_pay));
				// 设置医院地址
				exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
				hospital_address.setText("地址: "+exchangePatient.getExchange().getNumAddress());
			}

			// A null price or a price of zero or less shows the free label. Otherwise the value is
			// cut to an int, so 150.7 shows as "RMB 150元".
			if (exchangePatient.getExchange().getNumPrice() != null && exchangePatient.getExchange().getNumPrice() > 0.0) {
				exchange_patient_confirm_fee.setText("RMB " + exchangePatient.getExchange().getNumPrice().intValue() + "元");
			} else {
				exchange_patient_confirm_fee.setText("免费");
			}
		}

		// Loads the signed-in doctor's own header and name into the doctor info block. It is
		// independent of the exchange and of the null checks above.
		GetUserInfoTask selfInfoTask = new GetUserInfoTask();
		selfInfoTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {
			@Override
			public void handle(User user) {
				if (user != null) {
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(user.getHeader()), exchange_doctor_info_header);
					textview_exchange_4.setText(user.getRealName());
				}
			}
		});
		AsyncTaskUtils.execute(selfInfoTask, AppUtils.getInstance().getCurrentUser());

	}

	/**
	 * Draws every stage as reached and fills all four timestamps, the header times and the
	 * address. It reads exchangePatient and its confirm time, so callers check both first, as
	 * initData's SUCCESS branch does.
	 */
	public void exchangeOver() {

		// 哪个阶段 高亮
		solid_2.setActivated(true);
		solid_3.setActivated(true);
		solid_4.setActivated(true);

		exchange_status.setText("完成");
		exchange_status.setTextColor(Color.parseColor("#00cee1"));
		exchange_status.setTextSize(12);

		// 显示数据
		imageview_circle_2.setActivated(true);
		imageview_circle_3.setActivated(true);

		small_image_view_2.setActivated(true);
		small_image_view_3.setActivated(true);
		small_image_view_4.setActivated(true);

		// 设置医生状态
		findViewById(R.id.exchange_doctor_confirm_accept).setVisibility(View.GONE);
		findViewById(R.id.exchange_doctor_confirm_reject).setVisibility(View.GONE);

		Date expectTime_create = new Date(exchangePatient.getExchange().getCreateDate());
		Date expectTime_expectTime = new Date(exchangePatient.getExchange().getNumDateTime());
		Date expectTime_confirm = new Date(exchangePatient.getExchange().getConfirmDateTime());

		patient_confirm_date_1.setText(formatter_data.format(expectTime_create));
		patient_confirm_time_1.setText(formatter_time.format(expectTime_create));

		// Stage 4 shows the appointment time itself, the same value the header uses for the
		// arrival day and time.
		patient_confirm_date_4.setText(formatter_data.format(expectTime_expectTime));
		patient_confirm_time_4.setText(formatter_time.format(expectTime_expectTime));

		patient_confirm_date_3.setText(formatter_data.format(expectTime_confirm));
		patient_confirm_time_3.setText(formatter_time.format(expectTime_confirm));

		exchange_patient_confirm_date_start.setText(formatter_start.format(expectTime_create));
		come_hosptial_time.setText(formatter_start.format(expectTime_expectTime));
		last_time_come.setText(formatter_time.format(expectTime_expectTime));

		Date expectTime_create_pay = new Date(exchangePatient.getExchange().getPayDate());
		patient_confirm_date_2.setText(formatter_data.format(expectTime_create_pay));
		patient_confirm_time_2.setText(formatter_time.format(expectTime_create_pay));
		// 设置医院地址
		exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
		hospital_address.setText("地址: "+exchangePatient.getExchange().getNumAddress());
	}

	// date&time
	private int syear;
	/**
	 * With syear, these hold the date and time to send on accept. initData seeds them from the
	 * appointment time, and the date and time pickers overwrite them separately, so changing only
	 * the time keeps the seeded date.
	 */
	private int smonth;
	private int sday;
	private int shour;
	private int sminute;

	@Override
	public void onClick(View v) {
		// The handler is registered from initView for back, accept and reject, and from initData's
		// WAITING branch for the date, time and hospital rows.
		switch (v.getId()) {
		case R.id.about_btn_back:
			finish();
			break;
		case R.id.exchange_patient_confirm_date:
			Calendar calendar = Calendar.getInstance();
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

			// The picker opens on today rather than on the exchange's date. On set it stores the
			// 0-based month but shows month + 1, so month 2, day 7 is shown as the third month and
			// the seventh day.
			MyDatePickerDialog dialog = new MyDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					String strTime = String.valueOf(year) + "年" + (month + 1) + "月" + (dayOfMonth) + "日";

					syear = year;
					smonth = month;
					sday = dayOfMonth;

					((TextView) findViewById(R.id.exchange_patient_confirm_date_text)).setText(strTime);
				}

			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

			dialog.setTitle("日期选择");
			dialog.show();

			break;
		case R.id.exchange_patient_confirm_time:
			// The 24-hour time picker opens at the current time.
			final Calendar calendar_date = Calendar.getInstance();
			calendar_date.setTimeInMillis(System.currentTimeMillis());
			int mHour = calendar_date.get(Calendar.HOUR_OF_DAY);
			int mMinute = calendar_date.get(Calendar.MINUTE);
			TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					calendar_date.setTimeInMillis(System.currentTimeMillis());
					calendar_date.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar_date.set(Calendar.MINUTE, minute);
					calendar_date.set(Calendar.SECOND, 0);
					calendar_date.set(Calendar.MILLISECOND, 0);
					((TextView) findViewById(R.id.exchange_patient_confirm_time_text)).setText(hourOfDay + ":" + (minute < 10 ? "0" + minute : "" + minute) + "  左右");

					// Only shour and sminute feed the later save. The calendar fields set above
					// are not read again.
					shour = hourOfDay;
					sminute = minute;

				}
			}, mHour, mMinute, true);
			timePickerDialog.show();
			break;
		// The activity stays open while the save runs. The save callback calls finish() on
		// code 202.
		case R.id.exchange_doctor_confirm_accept:
			updateStatus(true);
			break;
		case R.id.exchange_doctor_confirm_reject:
			updateStatus(false);
			break;
		case R.id.exchange_dorctor_change_hospital:

			// Passes the address currently shown as the starting text. The editor returns the new
			// value under the "sign" key.
			String address = exchange_patient_confirm_hospital.getText().toString();
			Intent addressIntent = IntentManager.createIntent(this, EditUserSignActivity.class);
			addressIntent.putExtra("strUserSign", address);
			addressIntent.putExtra("topTitle", "转诊医院地址");
			addressIntent.putExtra("exchangeTitle", "title");
			// Request code SIGN_RESULT must match the case in onActivityResult.
			this.startActivityForResult(addressIntent, EditUserSignActivity.SIGN_RESULT);
			break;
		}
	}

	/**
	 * Last address returned by the editor. It is also copied onto the exchange so that the next
	 * save sends it.
	 */
	private String numAddress;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode is not checked. Any result for SIGN_RESULT that carries data replaces the
		// shown address and the exchange's address, while a result with no data changes nothing.
		switch (requestCode) {
		case EditUserSignActivity.SIGN_RESULT:
			if (data != null) {
				exchange_patient_confirm_hospital.setText(data.getStringExtra("sign"));
				numAddress = data.getStringExtra("sign");
				exchangePatient.getExchange().setNumAddress(numAddress);
			}
			break;
		}
	}

	/**
	 * Changes the in-memory exchange first and then sends the whole exchange object. Accept sets
	 * APPOINTMENT with the chosen time, and reject sets REJECTED with the current time. The screen
	 * is not redrawn; only a 202 response closes it.
	 */
	private void updateStatus(final boolean confirm) {

		final ProgressDialog progressDialog = new CustomProgressDialog(this, "正在添加加诊...");

		if (confirm) {
			exchangePatient.getExchange().setNumStatus(ExchangePatient.ExchangeStatus.APPOINTMENT);

			Calendar addConfirm = Calendar.getInstance();
			// Calendar.set with five fields leaves the seconds and milliseconds of getInstance in
			// place, so the confirm time carries the current clock's seconds.
			addConfirm.set(syear, smonth, sday, shour, sminute);
			exchangePatient.getExchange().setConfirmDateTime(addConfirm.getTime().getTime());

		} else {
			exchangePatient.getExchange().setNumStatus(ExchangePatient.ExchangeStatus.REJECTED);
			// On reject the confirm time records when the doctor rejected. initData's REJECTED
			// branch later shows it as stage 3.
			exchangePatient.getExchange().setConfirmDateTime(System.currentTimeMillis());
		}

		ExchangeSaveTask task = new ExchangeSaveTask();
		task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
			@Override
			public void handle() {
				progressDialog.show();
			}
		});
		// A null result only dismisses the dialog, with no toast, and the screen stays open.
		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
			@Override
			public void handle(String result) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// this here is the anonymous handler, so the log tag is the handler's class name,
				// not the activity's.
				LogUtil.i(this.getClass().getName(), "result:" + result);

				if (result != null) {
					ResponseValue responseValue = new ResponseValue();
					Gson gson = new Gson();
					responseValue = gson.fromJson(result, ResponseValue.class);

					// Only code 202 counts as success and closes the screen. Any other code shows
					// the server-error toast, and the status already set on the exchange stays in
					// memory.
					switch (responseValue.getCode()) {
					case 202:
						finish();
						break;
					default:
						Toast.makeText(getApplicationContext(), "服务器异常..", Toast.LENGTH_LONG).show();
						break;
					}
				}

			}
		});
		// The exchange sent is the same object the screen holds, carrying the new status, confirm
		// time and any edited address.
		AsyncTaskUtils.execute(task, exchangePatient.getExchange());

	}

	private ImageView expandUp;
	private ImageView expandDown;

	/**
	 * Inner adapter that turns each log entry into a row with its time, its content and its title.
	 * It is inner so that it can use the activity as the inflater context and the shared item
	 * formatter.
	 */
	class ExchangeLogListAdapter extends BaseAdapter {
		private List<LogListBean> exchangeLogList;

		public ExchangeLogListAdapter(List<LogListBean> exchangeLogList) {
			this.exchangeLogList = exchangeLogList;
		}

		@Override
		public int getCount() {
			// The list is assumed non-null. initData creates the adapter only with a non-empty
			// list.
			return exchangeLogList.size();
		}

		@Override
		public Object getItem(int position) {
			return exchangeLogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id of their own, so the position serves as the id.
			return position;
		}

		public List<LogListBean> getList() {
			return exchangeLogList;
		}

		/**
		 * Only swaps the backing list. The caller must call notifyDataSetChanged for the rows to
		 * update.
		 */
		public void setList(List<LogListBean> exchangeLogList) {
			this.exchangeLogList = exchangeLogList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled row only when it carries a holder tag. Otherwise a new row is
			// inflated with a null parent and tagged with its holder.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(ExchangeDoctorConfirmActivity.this).inflate(R.layout.item_listview_info, null);
				viewHolder = new ViewHolder();
				viewHolder.textview_time = (TextView) convertView.findViewById(R.id.textview_time);
				viewHolder.textview_info = (TextView) convertView.findViewById(R.id.textview_info);
				viewHolder.textview_over = (TextView) convertView.findViewById(R.id.textview_over);
				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();
			LogListBean logListBean = exchangeLogList.get(position);
			// logDate is taken as epoch milliseconds and shown with formatter_data_item as
			// year.month.day followed by hour:minute.
			Date item_date = new Date(logListBean.getLogDate());
			viewHolder.textview_time.setText(formatter_data_item.format(item_date));
			viewHolder.textview_info.setText(logListBean.getLogContent());
			viewHolder.textview_over.setText(logListBean.getLogTitle());

			return convertView;
		}

		/**
		 * Caches the three text views of a row so that binding a recycled row skips the
		 * findViewById lookups.
		 */
		class ViewHolder {
			private TextView textview_time;
			private TextView textview_over;
			private TextView textview_info;
		}
	}

}
