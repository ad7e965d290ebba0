/*
 * Shows a confirmation screen for handing a patient to another doctor, lets the user pick a date
 * and time, and saves the resulting ExchangePatient record. onCreate reads the doctor id, patient
 * id and fee from the intent, then initData starts three user-info lookups (patient, target
 * doctor, current user) and, once the patient lookup succeeds, a last-ill-case lookup that fills
 * the history text. The date and time pickers store their choices in the s-prefixed fields, and
 * the confirm click refuses to proceed until both have been set. A valid confirm builds the record
 * and passes it to uploadExchangePatient, which finishes the activity with result code 1111 only
 * on an HTTP 202 reply.
 */
package net.eltatra.doctor.activity.exchange;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.dialog.MyDatePickerDialog;
import net.eltatra.doctor.entity.ExchangePatient;
import net.eltatra.doctor.entity.ResponseValue;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.ExchangeSaveTask;
import net.eltatra.doctor.task.network.GetLastIllCaseTask;
import net.eltatra.doctor.task.network.GetUserInfoTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;
import net.eltatra.doctor.utils.ViewUtils;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.CircularImageView;

public class ExchangePatientConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	RelativeLayout selectDateBtn;
	RelativeLayout selectTimeBtn;
	private CircularImage header;
	private CircularImageView exchange_doctor_header;
	@ControlInjection(R.id.exchange_intro_header)
	private CircularImageView exchange_intro_header;
	@ControlInjection(R.id.exchange_doctor_info_username)
	private TextView exchange_doctor_info_username;
	private TextView name, exchange_doctor_username, exchange_patient_confirm_fee;
	@ControlInjection(R.id.exchange_patient_confirm_date_start)
	private TextView exchange_patient_confirm_date_start;

	@ControlInjection(R.id.exchange_patient_confirm_status)
	private TextView exchange_patient_confirm_status;

	@ControlInjection(R.id.last_time_come)
	private TextView last_time_come;

	@ControlInjection(R.id.come_hosptial_time)
	private TextView come_hosptial_time;

	@ControlInjection(R.id.hospital_address)
	private TextView hospital_address;

	@ControlInjection(R.id.exchange_patient_confirm_hospital)
	private TextView exchange_patient_confirm_hospital;

	@ControlInjection(R.id.patient_confirm_date_1)
	private TextView patient_confirm_date_1;

	@ControlInjection(R.id.text_1)
	private TextView text_1;

	@ControlInjection(R.id.patient_confirm_time_1)
	private TextView patient_confirm_time_1;

	@ControlInjection(R.id.textview_exchange_4)
	private TextView textview_exchange_4;

	private String patientId;
	private String doctorId;
	private String exchangeFee;
	private String hospital;

	/**
	 * Captured once when the activity is created, so every default label filled in initData shows
	 * that same moment rather than the time of display.
	 */
	Date d = new Date();

	/**
	 * Example: the same instant formats as a dashed year-month-day for formatter_data, as
	 * hour:minute in 24-hour form for formatter_time, and as month and day with Chinese unit
	 * characters for formatter_start.
	 */
	SimpleDateFormat formatter_data = new SimpleDateFormat("yyyy-MM-dd");

	SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm");
	SimpleDateFormat formatter_start = new SimpleDateFormat("MM月dd日");

	/**
	 * syear stays 0 until the date picker sets it, and the confirm step treats 0 as "no date";
	 * smonth is zero-based as delivered by the picker.
	 */
	private int syear; // 入院日期
	private int smonth;
	private int sday;

	/**
	 * These are 24-hour values from the time picker. shour stays -1 and sminute 0 until a time is
	 * picked, and the confirm step reads shour of -1 as "no time".
	 */
	private int shour = -1; // 转诊时间
	private int sminute;

	private TextView history;
	private ImageView expandUp, expandDown;
	private RelativeLayout expandBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.confirm_exchange_patient_cofirm_new);

		// Absent extras leave these null; a null exchangeFee is shown as free and later saved as
		// price 0.0.
		doctorId = getIntent().getStringExtra("doctor");
		patientId = getIntent().getStringExtra("patient");
		exchangeFee = getIntent().getStringExtra("exchangeFee");

		initView();
		initData();

	}

	private void initView() {

		selectDateBtn = (RelativeLayout) this
				.findViewById(R.id.exchange_patient_confirm_date);
		selectTimeBtn = (RelativeLayout) this
				.findViewById(R.id.exchange_patient_confirm_time);
		header = (CircularImage) this
				.findViewById(R.id.exchange_patient_confirm_header);
		name = (TextView) this.findViewById(R.id.exchange_patient_confirm_name);

		history = (TextView) this
				.findViewById(R.id.exchange_patient_confirm_historycontent);

		exchange_doctor_header = (CircularImageView) this
				.findViewById(R.id.exchange_doctor_info_header);
		exchange_doctor_username = (TextView) this
				.findViewById(R.id.exchange_doctor_info_username);
		exchange_patient_confirm_fee = (TextView) this
				.findViewById(R.id.exchange_patient_confirm_fee);
		expandUp = (ImageView) findViewById(R.id.patient_extend_up);
		expandDown = (ImageView) findViewById(R.id.patient_extend_down);
		expandBtn = (RelativeLayout) findViewById(R.id.patient_extend_btn);

		// Gives the expand button initial focus when the screen opens.
		expandBtn.setFocusable(true);
		expandBtn.requestFocus();

		// onClick has no case for this button's id, so until the history check installs its own
		// listener a tap on it does nothing.
		expandBtn.setOnClickListener(this);
		selectDateBtn.setOnClickListener(this);
		selectTimeBtn.setOnClickListener(this);
		this.findViewById(R.id.exchange_doctor_info_confirm).setOnClickListener(
				this);
		this.findViewById(R.id.about_btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		final ProgressDialog progressDialog = new CustomProgressDialog(this,
				"正在加载数据...");
		GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
			@Override
			public void handle() {
				progressDialog.show();
			}
		});
		getUserInfoTask
				.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {

					@Override
					public void handle(User result) {
						// Dismissal runs first so the progress dialog closes even when the result
						// is null; any exception from dismiss is only printed.
						try {
							progressDialog.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (result == null) {
							return;
						}
						ImageLoader.getInstance().displayImage(
								ImageLoaderUtils.getAcceptableUri(result
										.getHeader()), header);

						ExchangePatientConfirmActivity.this.name.setText(result
								.getRealName());
						// The history lookup starts only after the patient info arrives and only
						// if it was non-null, so a failed patient lookup leaves the history empty.
						final GetLastIllCaseTask task = new GetLastIllCaseTask();
						task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<IllCaseInfo>() {

							@Override
							public void handle(IllCaseInfo result) {
								if (result != null) {
									// A trailing newline is appended to the remark before it is
									// shown; a null remark is concatenated as the text "null".
									String remark = result.getRemark() + "\n";
									history.setText("" + remark);

									// Line count is only known after layout, so check it once the task returns
									new AsyncTask<Void, Void, Void>() {

										@Override
										protected Void doInBackground(
												Void... params) {
											return null;
										}

										@Override
										protected void onPostExecute(
												Void result) {
											super.onPostExecute(result);

											// More than three lines: the text is clamped to three
											// and the toggle is shown with the down arrow,
											// replacing the button's earlier listener.
											if (history.getLineCount() > 3) {
												history.setMaxLines(3);
												expandBtn
														.setVisibility(View.VISIBLE);
												expandUp.setVisibility(View.GONE);
												expandDown
														.setVisibility(View.VISIBLE);

												expandBtn
														.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(
																	View v) {
																// The arrows swap on each tap: a hidden up arrow
																// means the text is collapsed, so it is shown and
																// the down arrow hidden; both branches hand the text
																// to ViewUtils.expandTextView.
																if (expandUp
																		.getVisibility() == View.GONE) {
																	expandUp
																			.setVisibility(View.VISIBLE);
																	expandDown
																			.setVisibility(View.GONE);
																	ViewUtils
																			.expandTextView(history);

																} else {
																	expandUp.setVisibility(View.GONE);
																	expandDown
																			.setVisibility(View.VISIBLE);
																	ViewUtils
																			.expandTextView(history);

																}
															}
														});
											} else {
												// Three lines or fewer: the full text is shown and
												// the toggle and both arrows are hidden.
												history.setMaxLines(Integer.MAX_VALUE);
												expandBtn
														.setVisibility(View.GONE);
												expandUp.setVisibility(View.GONE);
												expandDown
														.setVisibility(View.GONE);

											}
										}

									}.execute();

								}
							}

						});
						AsyncTaskUtils.execute(task, patientId);
					}
				});
		AsyncTaskUtils.execute(getUserInfoTask, patientId);

		GetUserInfoTask doctorInfoTask = new GetUserInfoTask();

		doctorInfoTask
				.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {
					@Override
					public void handle(User result) {
						if (result != null) {
							ImageLoader.getInstance().displayImage(
									ImageLoaderUtils.getAcceptableUri(result
											.getHeader()),
									exchange_doctor_header);
							exchange_doctor_username
									.setText(result.getRealName());

							// The doctor's "hospital" property fills three places: the hospital
							// label, the address label with its prefix, and the hospital field
							// that the confirm step saves as the address.
							exchange_patient_confirm_hospital.setText((CharSequence) result
									.getProperties().get("hospital"));

							hospital_address.setText("地址: "
									+ result.getProperties().get(
											"hospital"));

							// hospital stays null until this lookup returns, so a confirm made
							// earlier saves a null address.
							hospital = result.getProperties().get(
									"hospital");
						}
					}

				});

		AsyncTaskUtils.execute(doctorInfoTask, doctorId);

		GetUserInfoTask selfInfoTask = new GetUserInfoTask();

		selfInfoTask
				.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {
					@Override
					public void handle(User result) {
						if (result != null) {
							ImageLoader.getInstance().displayImage(
									ImageLoaderUtils.getAcceptableUri(result
											.getHeader()),
									exchange_intro_header);
							textview_exchange_4.setText(result.getRealName());

						}
					}

				});
		// The third lookup uses the logged-in user's id and fills the introducing doctor's avatar
		// and name.
		AsyncTaskUtils.execute(selfInfoTask, AppUtils.getInstance()
				.getCurrentUser());

		// A null, empty or "0" fee shows the free label; any other string is shown as given, e.g.
		// "50" becomes "RMB 50元" without being checked as a number.
		if (exchangeFee != null && !exchangeFee.equals("")
				&& !exchangeFee.equals("0")) {
			exchange_patient_confirm_fee.setText("RMB " + exchangeFee + "元");
		} else {
			exchange_patient_confirm_fee.setText("免费");
		}

		// These only set the labels. syear stays 0 and shour -1, so confirming without using both
		// pickers is still refused.
		patient_confirm_date_1.setText(formatter_data.format(d));
		patient_confirm_time_1.setText(formatter_time.format(d));

		exchange_patient_confirm_date_start
				.setText(formatter_start.format(d));
		come_hosptial_time.setText(formatter_start.format(d));
		last_time_come.setText(formatter_time.format(d));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_patient_confirm_date:
			Calendar calendar = Calendar.getInstance();
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			// The picker opens on today's date; monthOfYear is zero-based, so the labels add 1,
			// e.g. a monthOfYear of 0 is shown as 1月.
			MyDatePickerDialog dialog = new MyDatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String strTime = year + "年" + (monthOfYear + 1) + "月"
									+ dayOfMonth + "日";
							syear = year;
							smonth = monthOfYear;
							sday = dayOfMonth;
							((TextView) ExchangePatientConfirmActivity.this
									.findViewById(R.id.exchange_patient_confirm_date_text))
									.setText(strTime);

							// Keeps the visit-date label in step with the chosen date while the
							// selector's own text shows the year as well.
							come_hosptial_time.setText(monthOfYear + 1 + "月"
									+ dayOfMonth + "日");

						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle("日期选择");
			dialog.show();

			break;

		case R.id.exchange_patient_confirm_time:
			final Calendar calendar_date = Calendar.getInstance();
			calendar_date.setTimeInMillis(System.currentTimeMillis());

			// The time picker opens at the current hour and minute in 24-hour mode (the final true
			// argument).
			int mHour = calendar_date.get(Calendar.HOUR_OF_DAY);
			int mMinute = calendar_date.get(Calendar.MINUTE);

			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay,
						int minute) {
					calendar_date.setTimeInMillis(System.currentTimeMillis());
					calendar_date.set(Calendar.HOUR_OF_DAY, hourOfDay);
					calendar_date.set(Calendar.MINUTE, minute);
					calendar_date.set(Calendar.SECOND, 0);
					calendar_date.set(Calendar.MILLISECOND, 0);
					((TextView) ExchangePatientConfirmActivity.this
							.findViewById(R.id.exchange_patient_confirm_time_text))
							.setText(hourOfDay
									+ ":"
									+ ((minute >= 10) ? "" + minute : "0"
											+ minute) + "  左右");

					last_time_come.setText(hourOfDay
							+ ":"
							+ ((minute >= 10) ? "" + minute : "0" + minute)
							+ "");

					// These are stored last, after the labels are updated; shour leaving -1 is
					// what the confirm step checks.
					shour = hourOfDay;
					sminute = minute;
				}
			}, mHour, mMinute, true).show();
			break;

		case R.id.exchange_doctor_info_confirm:
			// The empty branch means the checks only reject: with no date picked syear is still 0,
			// so a toast asks for a date and the break leaves the switch without saving.
			if (syear != 0 && smonth >= 0 && smonth <= 11 && sday != 0) {

			} else {
				Toast.makeText(this, "请选择转诊日期", Toast.LENGTH_SHORT).show();
				break;
			}

			// shour is -1 until the time picker is used, so this toast appears when only the date
			// has been chosen.
			if (shour >= 0 && sminute >= 0 && sminute <= 59) {

			} else {
				Toast.makeText(this, "请选择具体转诊时间", Toast.LENGTH_SHORT).show();
				break;
			}

			Calendar addConfirm = Calendar.getInstance();
			// Combines the separately picked date and time into one local time; seconds and
			// milliseconds keep the values of the moment getInstance was called.
			addConfirm.set(syear, smonth, sday, shour, sminute);

			ExchangePatient exchangePatient = new ExchangePatient();
			// Each confirm generates a new GUID, so tapping confirm twice builds two records with
			// different ids.
			exchangePatient.setNumId(StringUtils.generateGUID());
			exchangePatient.setIntroId(AppUtils.getInstance().getCurrentUser());
			exchangePatient.setDoctorId(doctorId);
			exchangePatient.setPatientId(patientId);
			exchangePatient.setNumDateTime(addConfirm.getTime().getTime());
			exchangePatient.setCreateDate(new Date().getTime());
			exchangePatient.setNumStatus(ExchangePatient.ExchangeStatus.PROCESSING);

			try {
				// A null fee throws NullPointerException and a non-numeric one
				// NumberFormatException; both are caught and the price falls back to 0.0.
				exchangePatient.setNumPrice(Double.parseDouble(exchangeFee));
			} catch (Exception ex) {
				ex.printStackTrace();
				exchangePatient.setNumPrice(0.0);
			}
			exchangePatient.setNumAddress(hospital);

			uploadExchangePatient(exchangePatient);
			break;
		}
	}

	private void uploadExchangePatient(ExchangePatient exchangePatient) {
		final ProgressDialog progressDialog = new CustomProgressDialog(this,
				"正在添加加诊...");
		ExchangeSaveTask task = new ExchangeSaveTask();
		task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

			@Override
			public void handle() {
				progressDialog.show();
			}

		});
		task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {
			@Override
			public void handle(String result) {

				LogUtil.i(this.getClass().getName(), "result:" + result);
				// A null result skips parsing and shows no message; only the progress dialog is
				// closed.
				if (result != null) {
					ResponseValue res = new ResponseValue();// 将结果转成对象,再取出result的值和附加信息

					Gson gson = new Gson();
					res = gson.fromJson(result, ResponseValue.class);

					// Only HTTP 202 (Accepted) counts as success; any other code keeps the user on
					// this screen with a server-error toast so they can try again.
					switch (res.getCode()) {
					case HttpURLConnection.HTTP_ACCEPTED: {
						Intent retIntent = new Intent();
						retIntent.putExtra("result", "ok");

						// The caller receives result code 1111 and a "result" extra of "ok" when
						// the save is accepted.
						setResult(1111, retIntent);
						finish();
						break;
					}

					default: {
						Toast.makeText(getApplicationContext(), "服务器异常..",
								Toast.LENGTH_LONG).show();
						break;
					}

					}

				}

				// Dismissal happens after the response handling, including after finish() on
				// success, and dismiss errors are only printed.
				try {
					progressDialog.dismiss();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		AsyncTaskUtils.execute(task, exchangePatient);
	}

}
