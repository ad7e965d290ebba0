/*
 * Shows one exchange record, fetched by id, as a four-step timeline with dates, address, fee, the
 * doctors involved and a log list, and lets the user pay for it or confirm it. onCreate runs
 * FetchExchangeTask and stores the result in exchangePatient; initView then binds the views, and
 * initData renders them and starts the doctor, intro-doctor and illness-history lookups. A
 * broadcast for ACTION_EXCHANGE_DETAIL_STATUS_CHANGE triggers a refetch whose result replaces
 * exchangePatient and is drawn by reflushExchange. onClick reads exchangePatient and curFee, both
 * set by the latest render, to decide between requesting a pay order and saving the exchange as
 * finished.
 */
package net.eltatra.doctor.activity.exchange;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.ExchangePatient;
import net.eltatra.doctor.entity.ExchangePatientWrapper;
import net.eltatra.doctor.entity.LogListBean;
import net.eltatra.doctor.entity.ResponseValue;
import net.eltatra.doctor.injection.ControlInjection;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.ExchangeGetOrderTask;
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

public class ExchangeDoctorStatusActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Shows the exchange's log entries through ExchangeLogListAdapter, with dividers set to zero
	 * height.
	 */
	@ControlInjection(R.id.listview_info)
	private AListView listview_info;

	/**
	 * Stays null until a render sees a non-empty log list; reflushExchange creates it at that
	 * point or swaps its list.
	 */
	private ExchangeLogListAdapter exchangeLogListAdapter;

	/**
	 * State shared by every render and by onClick. It is set by the first fetch in onCreate, even
	 * to null, and replaced only by non-null refetch results in the receiver.
	 */
	private ExchangePatientWrapper exchangePatient;

	/**
	 * Looked up inside the status branches instead of in initView, so it stays null until a status
	 * that uses it has been rendered.
	 */
	private TextView exchange_doctor_status_paying;

	/**
	 * Read from the launching intent and used only for the first fetch; the receiver refetches
	 * with the id carried by the broadcast.
	 */
	private String exchangeId;

	private TextView exchange_patient_confirm_fee;

	@ControlInjection(R.id.exchange_patient_confirm_hospital)
	private TextView exchange_patient_confirm_hospital;

	/**
	 * Assigned in initView; initData and reflushExchange write the patient's name, the status
	 * label and the expected visit date and time into them.
	 */
	private TextView patient_name, exchange_status, exchange_date,
			exchange_time;

	@ControlInjection(R.id.patient_confirm_date_1)
	private TextView patient_confirm_date_1;
	@ControlInjection(R.id.patient_confirm_date_2)
	private TextView patient_confirm_date_2;
	@ControlInjection(R.id.patient_confirm_date_3)
	private TextView patient_confirm_date_3;
	@ControlInjection(R.id.patient_confirm_date_4)
	private TextView patient_confirm_date_4;

	@ControlInjection(R.id.patient_confirm_time_1)
	private TextView patient_confirm_time_1;
	@ControlInjection(R.id.patient_confirm_time_2)
	private TextView patient_confirm_time_2;
	@ControlInjection(R.id.patient_confirm_time_3)
	private TextView patient_confirm_time_3;
	@ControlInjection(R.id.patient_confirm_time_4)
	private TextView patient_confirm_time_4;

	@ControlInjection(R.id.exchange_patient_confirm_date_start)
	private TextView exchange_patient_confirm_date_start;

	@ControlInjection(R.id.hospital_address)
	private TextView hospital_address;

	private TextView patient_illhistory;

	private RelativeLayout expandBtn;
	private ImageView expandUp;
	private ImageView expandDown;

	@ControlInjection(R.id.come_hosptial_time)
	private TextView come_hosptial_time;
	@ControlInjection(R.id.last_time_come)
	private TextView last_time_come;

	/**
	 * Connector images between timeline steps; setActivated(true) marks each one as reached, and
	 * nothing here resets them.
	 */
	private ImageView solid_2, solid_3, solid_4;

	@ControlInjection(R.id.text_3)
	private TextView text_3;

	@ControlInjection(R.id.text_4)
	private TextView text_4;

	@ControlInjection(R.id.textview_exchange_4)
	private TextView textview_exchange_4;

	@ControlInjection(R.id.image_icon_arrow_right_1)
	private ImageView image_icon_arrow_right_1;

	@ControlInjection(R.id.image_icon_arrow_right_2)
	private ImageView image_icon_arrow_right_2;

	@ControlInjection(R.id.imageview_circle_2)
	private ImageView imageview_circle_2;

	@ControlInjection(R.id.imageview_circle_3)
	private ImageView imageview_circle_3;

	@ControlInjection(R.id.small_image_view_1)
	private ImageView small_image_view_1;

	@ControlInjection(R.id.small_image_view_2)
	private ImageView small_image_view_2;

	@ControlInjection(R.id.small_image_view_3)
	private ImageView small_image_view_3;

	@ControlInjection(R.id.small_image_view_4)
	private ImageView small_image_view_4;

	/**
	 * Its label switches between the two button texts depending on the fee. In PROCESSING its
	 * visibility is set directly by initData or through the posted runnables by reflushExchange.
	 */
	private Button pay_button;

	private CircularImage patient_header;

	private CircularImageView exchange_doctor_header;

	@ControlInjection(R.id.exchange_intro_header)
	private CircularImageView exchange_intro_header;

	private TextView exchange_doctor_username;

	private TextView exchange_doctor_title;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here,
	 * including those from showBtn and hideBtn, run on the UI thread in the order posted.
	 */
	private Handler showHandler = new Handler();

	/**
	 * Above zero, the pay button requests an order; at zero it saves the exchange as SUCCESS. Both
	 * renders set it from getNumPrice, and it starts at 0.
	 */
	private double curFee = 0;

	/**
	 * Registered in onCreate for the whole life of the activity and unregistered in onDestroy.
	 */
	private statusChangeReceiver scReceiver;

	/**
	 * Loads the exchange, then renders it. The receiver is registered whether or not an intent was
	 * present.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_exchange_doctor_status_new);

		// Without an intent no fetch runs, so initView and initData are never called and the views
		// keep their layout defaults.
		if (getIntent() != null) {

			exchangeId = getIntent().getStringExtra("exchangeId");

			// Shown from the task's pre-execute hook and dismissed in its post-execute hook. The
			// dismiss is wrapped so that an exception there cannot stop the rendering that
			// follows.
			final ProgressDialog progressDialog = new CustomProgressDialog(
					this, "正在加载数据...");

			FetchExchangeTask fetchExchangeTask = new FetchExchangeTask();
			fetchExchangeTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
				@Override
				public void handle() {
					progressDialog.show();
				}
			});
			fetchExchangeTask
					.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<ExchangePatientWrapper>() {

						@Override
						public void handle(ExchangePatientWrapper result) {

							try {
								progressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// initView and initData run even on a null result. initData then
							// renders nothing and returns at its exchange check, while the views
							// are still bound.
							exchangePatient = result;
							initView();
							initData();

							// The illness history is fetched by the exchange's patient id, and
							// only once the exchange is known.
							if (result != null && result.getExchange() != null) {
								GetLastIllCaseTask getLastIllCaseTask = new GetLastIllCaseTask();
								getLastIllCaseTask
										.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<IllCaseInfo>() {
											@Override
											public void handle(
													IllCaseInfo illCaseInfo) {
												if (illCaseInfo != null) {
													// A line break is appended to the remark before it
													// is shown; the full text is then measured below.
													String content = illCaseInfo
															.getRemark()
															+ "\n";
													patient_illhistory.setText(""
																	+ content);
													
													// line count is only known after layout, so check it on the next UI pass
													(new AsyncTask<Void, Void, Void>() {

														@Override
														protected void onPostExecute(
																Void result) {

															super.onPostExecute(result);
															// Example: a remark that wraps to 5 lines is clamped
															// to 3, and the expand control appears with the down
															// arrow. A remark of 3 lines or fewer shows in full
															// with the control hidden.
															if (patient_illhistory
																	.getLineCount() > 3) {
																patient_illhistory
																		.setMaxLines(3);
																expandBtn
																		.setVisibility(View.VISIBLE);
																expandUp.setVisibility(View.GONE);
																expandDown
																		.setVisibility(View.VISIBLE);
																// Replaces the listener set in initView. onClick has
																// no case for this view's id, so before this point a
																// click on it did nothing.
																expandBtn
																		.setOnClickListener(new View.OnClickListener() {

																			@Override
																			public void onClick(
																					View v) {

																				// The two branches call the same helper and differ
																				// only in which arrow they show. The up arrow marks
																				// the expanded state, the down arrow the collapsed
																				// one.
																				if (expandUp
																						.getVisibility() == View.GONE) {
																					expandUp.setVisibility(View.VISIBLE);
																					expandDown
																							.setVisibility(View.GONE);
																					ViewUtils
																							.expandTextView(patient_illhistory);
																				} else {
																					expandUp.setVisibility(View.GONE);
																					expandDown
																							.setVisibility(View.VISIBLE);
																					ViewUtils
																							.expandTextView(patient_illhistory);
																				}

																			}
																		});
															} else {
																// Integer.MAX_VALUE lifts any earlier line limit, so
																// a short remark that follows a long one is not left
																// clamped.
																patient_illhistory
																		.setMaxLines(Integer.MAX_VALUE);
																expandBtn
																		.setVisibility(View.GONE);
																expandUp.setVisibility(View.GONE);
																expandDown
																		.setVisibility(View.GONE);
															}
														}

														@Override
														protected Void doInBackground(
																Void... params) {
															return null;
														}

													}).execute();
												}

											}
										});

								getLastIllCaseTask
										.execute(result.getExchange()
												.getPatientId());

							}

						}
					});
			AsyncTaskUtils.execute(fetchExchangeTask, exchangeId);

		}

		scReceiver = new statusChangeReceiver();
		// Priority 904 ranks this receiver within the ordered broadcast. Together with
		// abortBroadcast in onReceive, it keeps receivers ranked lower from getting a matching
		// status change.
		IntentFilter statusFilter = new IntentFilter(
				Constance.ACTION_EXCHANGE_DETAIL_STATUS_CHANGE);
		statusFilter.setPriority(904);
		registerReceiver(scReceiver, statusFilter);

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity and could refetch into a destroyed screen.
		unregisterReceiver(scReceiver);
		super.onDestroy();
	}

	private void initView() {
		patient_header = (CircularImage) this
				.findViewById(R.id.exchange_patient_confirm_header);
		patient_name = (TextView) this
				.findViewById(R.id.exchange_patient_confirm_name);
		patient_illhistory = (TextView) this
				.findViewById(R.id.exchange_patient_confirm_historycontent);

		exchange_status = (TextView) this
				.findViewById(R.id.exchange_patient_confirm_status);
		exchange_date = (TextView) this
				.findViewById(R.id.exchange_patient_confirm_date_text);
		exchange_time = (TextView) this
				.findViewById(R.id.exchange_patient_confirm_time_text);
		pay_button = (Button) this.findViewById(R.id.exchange_doctor_pay_btn);

		exchange_patient_confirm_fee = (TextView) this
				.findViewById(R.id.exchange_patient_confirm_fee);

		pay_button.setOnClickListener(this);

		findViewById(R.id.about_btn_back).setOnClickListener(this);

		exchange_doctor_header = (CircularImageView) this
				.findViewById(R.id.exchange_doctor_info_header);
		exchange_doctor_username = (TextView) this
				.findViewById(R.id.exchange_doctor_info_username);
		exchange_doctor_title = (TextView) this
				.findViewById(R.id.exchange_doctor_info_title);

		solid_2 = (ImageView) this.findViewById(R.id.solid_2);
		solid_3 = (ImageView) this.findViewById(R.id.solid_3);
		solid_4 = (ImageView) this.findViewById(R.id.solid_4);

		// The two arrow icons are hidden on every load, and nothing in this class shows them
		// again.
		image_icon_arrow_right_1.setVisibility(View.GONE);
		image_icon_arrow_right_2.setVisibility(View.GONE);


		expandUp = (ImageView) this.findViewById(R.id.patient_extend_up);
		expandDown = (ImageView) this.findViewById(R.id.patient_extend_down);
		expandBtn = (RelativeLayout) this
				.findViewById(R.id.patient_extend_btn);
		// Gives the expand control initial focus when the screen loads.
		expandBtn.setFocusable(true);
		expandBtn.requestFocus();

		expandBtn.setOnClickListener(this);

	}

	/**
	 * Renders a fetched exchange. The first block needs a patient, while the user-info lookups
	 * below need only an exchange, and both use exchangePatient as last assigned.
	 */
	private void initData() {

		if (exchangePatient != null && exchangePatient.getPatient() != null) {

			// An empty or null log list leaves the adapter null. The cast below requires
			// getLogList to return an ArrayList.
			if (exchangePatient.getExchange().getLogList() != null
					&& exchangePatient.getExchange().getLogList().size() > 0) {
				ArrayList<LogListBean> exchangeResult = (ArrayList<LogListBean>) exchangePatient
						.getExchange().getLogList();

				exchangeLogListAdapter = new ExchangeLogListAdapter(exchangeResult);
				listview_info.setDividerHeight(0);

				listview_info.setAdapter(exchangeLogListAdapter);
				exchangeLogListAdapter.notifyDataSetChanged();

			} else {
				Log.w("", "加载的数据异常....");
			}

			// The header URI passes through ImageLoaderUtils.getAcceptableUri before ImageLoader
			// loads it asynchronously into patient_header.
			ImageLoader.getInstance().displayImage(
					ImageLoaderUtils.getAcceptableUri(exchangePatient.getPatient()
							.getHeader()), patient_header);

			patient_name.setText(exchangePatient.getPatient().getRealName());

			// Date
			Date expectTime = new Date(exchangePatient.getExchange()
					.getNumDateTime());

			// Date
			SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy年MM月dd日");
			String dateString = dateSdf.format(expectTime);
			exchange_date.setText(dateString);

			Date expectTime_create = new Date(exchangePatient.getExchange()
					.getCreateDate());

			Date expectTime_expectTime = new Date(exchangePatient.getExchange()
					.getNumDateTime());
			// Timeline row 1 always shows the creation time. The start label and the two visit
			// labels are filled here for every status, and some branches below write them again.
			patient_confirm_date_1.setText(formatter_data.format(expectTime_create));
			patient_confirm_time_1.setText(formatter_time.format(expectTime_create));
			exchange_patient_confirm_date_start.setText(formatter_start
					.format(expectTime_create));

			come_hosptial_time.setText(formatter_start
					.format(expectTime_expectTime));
			last_time_come.setText(formatter_time.format(expectTime_expectTime));

			// formatter_time gives a 24-hour "HH:mm" time, so 8:05 in the evening becomes "20:05",
			// and the suffix is appended after it.
			String timeString = formatter_time.format(expectTime);
			exchange_time.setText(timeString + "左右");

			// One branch per status. Each marks the steps reached and puts the exchange_small_car
			// drawable on the current step: step 2 in PROCESSING, step 3 in WAITING and REJECTED,
			// step 4 in APPOINTMENT.
			if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.WAITING) {
				exchange_status.setText("待医生确认...");
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);
				small_image_view_2.setActivated(true);
				imageview_circle_2.setActivated(true);
				small_image_view_3.setImageResource(R.drawable.exchange_small_car);

				Date expectTime_create_pay = new Date(exchangePatient
						.getExchange().getPayDate());

				// Row 2 shows the pay time from getPayDate.
				patient_confirm_date_2
						.setText(formatter_data.format(expectTime_create_pay));
				patient_confirm_time_2
						.setText(formatter_time.format(expectTime_create_pay));

				solid_2.setActivated(true);
				solid_3.setActivated(true);

				text_3.setText("医生确认");
				text_3.setTextColor(Color.parseColor("#fe7f22"));
				text_3.setTextSize(12);
				exchange_patient_confirm_hospital.setText(exchangePatient
						.getExchange().getNumAddress());
				hospital_address.setText("地址: "
						+ exchangePatient.getExchange().getNumAddress());

			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.PROCESSING) {
				exchange_status.setText("待支付...");
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);

				solid_2.setActivated(true);

				small_image_view_2.setImageResource(R.drawable.exchange_small_car);

				// 该消息是患者给医生发送的预约消息
				// 如果对应的id是当前登录的用户，则显示支付按钮
				if (exchangePatient
						.getExchange()
						.getPatientId()
						.equals(AppUtils.getInstance().getCurrentUser())) {
					pay_button.setVisibility(View.VISIBLE);
				}
				// Found here, not in initView, so this label stays unbound unless a PROCESSING or
				// WAITING render runs.
				exchange_doctor_status_paying = (TextView) this
						.findViewById(R.id.exchange_doctor_status_paying);
				exchange_doctor_status_paying.setText("支付");
				exchange_doctor_status_paying
						.setTextColor(Color.parseColor("#fe7f22"));
				exchange_doctor_status_paying.setTextSize(12);

				exchange_patient_confirm_hospital.setText(exchangePatient
						.getExchange().getNumAddress());
				hospital_address.setText("地址: "
						+ exchangePatient.getExchange().getNumAddress());


			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.SUCCESS) {
				// SUCCESS renders its final state only when a confirm time exists and the expected
				// visit time has passed. Otherwise the status views keep their previous content.
				if (exchangePatient.getExchange().getConfirmDateTime() != null) {
					if (System.currentTimeMillis() > exchangePatient.getExchange()
							.getNumDateTime()) {
						exchangeOver();
					} 
				} 

			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.REJECTED) {
				exchange_status.setText("已拒绝");
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);
				small_image_view_2.setActivated(true);
				imageview_circle_2.setActivated(true);
				small_image_view_3.setImageResource(R.drawable.exchange_small_car);
				solid_2.setActivated(true);
				solid_3.setActivated(true);

				text_3.setText("医生确认");
				text_3.setTextSize(12);
				text_3.setTextColor(Color.parseColor("#fe7f22"));

				// Wrapping getConfirmDateTime in a Date unboxes it, so a REJECTED exchange must
				// carry a confirm time or this line throws. Row 3 shows that time in the "#fe7f22"
				// highlight.
				Date expectTime_expectTime1 = new Date(exchangePatient
						.getExchange().getConfirmDateTime());

				patient_confirm_date_1
						.setText(formatter_data.format(expectTime_create));
				patient_confirm_time_1
						.setText(formatter_time.format(expectTime_create));
				

				patient_confirm_date_3.setText(formatter_data
						.format(expectTime_expectTime1));
				patient_confirm_date_3.setTextColor(Color
						.parseColor("#fe7f22"));
				patient_confirm_time_3.setText(formatter_time
						.format(expectTime_expectTime1));
				patient_confirm_time_3.setTextColor(Color
						.parseColor("#fe7f22"));

				exchange_patient_confirm_date_start.setText(formatter_start
						.format(expectTime_create));
				come_hosptial_time.setText(formatter_start
						.format(expectTime_expectTime));
				last_time_come.setText(formatter_time
						.format(expectTime_expectTime));
				Date expectTime_create_pay = new Date(exchangePatient
						.getExchange().getPayDate());
				patient_confirm_date_2
						.setText(formatter_data.format(expectTime_create_pay));
				patient_confirm_time_2
						.setText(formatter_time.format(expectTime_create_pay));
				exchange_patient_confirm_hospital.setText(exchangePatient
						.getExchange().getNumAddress());
				hospital_address.setText("地址: "
						+ exchangePatient.getExchange().getNumAddress());

			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.CANCEL) {
				exchange_status.setText("已取消");
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);

			} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.APPOINTMENT) {
				exchange_status.setText("等待预约...");
				exchange_status.setTextColor(Color.parseColor("#00cee1"));
				exchange_status.setTextSize(12);
				text_4.setText("预约完成");
				text_4.setTextSize(12);
				text_4.setTextColor(Color.parseColor("#fe7f22"));
				small_image_view_2.setActivated(true);
				small_image_view_3.setActivated(true);
				imageview_circle_2.setActivated(true);
				imageview_circle_3.setActivated(true);
				small_image_view_4.setImageResource(R.drawable.exchange_small_car);
				solid_4.setActivated(true);
				solid_2.setActivated(true);
				solid_3.setActivated(true);

				// APPOINTMENT needs a confirm time for the same reason. Row 4 is cleared so that
				// no visit time shows before the exchange is over.
				Date expectTime_confirm = new Date(exchangePatient
						.getExchange().getConfirmDateTime());
				patient_confirm_date_1
						.setText(formatter_data.format(expectTime_create));
				patient_confirm_time_1
						.setText(formatter_time.format(expectTime_create));
				patient_confirm_date_4.setText("");
				patient_confirm_time_4.setText("");

				patient_confirm_date_3
						.setText(formatter_data.format(expectTime_confirm));
				patient_confirm_time_3
						.setText(formatter_time.format(expectTime_confirm));
				exchange_patient_confirm_date_start.setText(formatter_start
						.format(expectTime_create));
				come_hosptial_time.setText(formatter_start
						.format(expectTime_expectTime));
				last_time_come.setText(formatter_time
						.format(expectTime_expectTime));
				Date expectTime_create_pay = new Date(exchangePatient
						.getExchange().getPayDate());
				patient_confirm_date_2
						.setText(formatter_data.format(expectTime_create_pay));
				patient_confirm_time_2
						.setText(formatter_time.format(expectTime_create_pay));
				exchange_patient_confirm_hospital.setText(exchangePatient
						.getExchange().getNumAddress());
				hospital_address.setText("地址: "
						+ exchangePatient.getExchange().getNumAddress());

			}

			// A null or non-positive price is treated as free. Example: a price of 150.8 is
			// displayed as "RMB 150元" through intValue, while curFee keeps 150.8 for onClick.
			if (exchangePatient.getExchange().getNumPrice() != null
					&& exchangePatient.getExchange().getNumPrice() > 0) {
				exchange_patient_confirm_fee.setText("RMB "
						+ exchangePatient.getExchange().getNumPrice().intValue()
						+ "元");
				curFee = exchangePatient.getExchange().getNumPrice();

				if (pay_button != null) {
					pay_button.setText("支付");
				}

			} else {
				exchange_patient_confirm_fee.setText("免费");

				// The fee text decides the button label here, and curFee decides which path
				// onClick takes.
				pay_button.setText("确认");

				curFee = 0;
			}
		}

		// Stops the user lookups when there is no exchange to take the doctor and intro ids from.
		if (exchangePatient == null || exchangePatient.getExchange() == null) {
			return;
		}

		// Only the doctor lookup shows a progress dialog; the intro lookup below runs without one.
		final ProgressDialog progressDialog = new CustomProgressDialog(this,
				"正在加载数据...");

		// doctor
		GetUserInfoTask doctorInfoTask = new GetUserInfoTask();
		doctorInfoTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
			@Override
			public void handle() {
				progressDialog.show();
			}

		});
		doctorInfoTask
				.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {
					@Override
					public void handle(User result) {
						try {
							progressDialog.dismiss();
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// A null result makes result.getHeader() throw. The generic catch absorbs
						// it, and the null check below then skips the name. OutOfMemoryError needs
						// its own catch because it is an Error, not an Exception.
						try {
							ImageLoader.getInstance().displayImage(
									ImageLoaderUtils.getAcceptableUri(result
											.getHeader()),
									exchange_doctor_header);
						} catch (OutOfMemoryError om) {
							om.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (result != null) {
							exchange_doctor_username.setText(result.getRealName());
						}

					}
				});
		// The same task type is used twice, with different ids and different target views: the
		// doctor's here, the intro doctor's below.
		AsyncTaskUtils.execute(doctorInfoTask, exchangePatient.getExchange()
				.getDoctorId());

		// introducing doctor
		GetUserInfoTask introInfoTask = new GetUserInfoTask();
		introInfoTask
				.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<User>() {
					@Override
					public void handle(User result) {
						// The intro doctor's header and real name are filled together, so an
						// exception from the image load also skips the name.
						if (result != null) {

							try {
								ImageLoader.getInstance().displayImage(
										ImageLoaderUtils.getAcceptableUri(result
												.getHeader()),
										exchange_intro_header);
								textview_exchange_4.setText(result
										.getRealName());

							} catch (OutOfMemoryError om) {
								om.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				});
		AsyncTaskUtils.execute(introInfoTask, exchangePatient
				.getExchange().getIntroId());
	}

	/**
	 * Draws the completed timeline, with every connector and step image activated and all four
	 * rows filled: creation, pay, confirm and expected visit. Both callers check that
	 * getConfirmDateTime is non-null before calling, which the unboxing below requires.
	 */
	public void exchangeOver() {

		solid_2.setActivated(true);
		solid_3.setActivated(true);
		solid_4.setActivated(true);

		exchange_status.setText("完成");
		exchange_status.setTextSize(12);
		exchange_status.setTextColor(Color.parseColor("#00cee1"));

		text_3.setText("医生确认");
		// Unlike the in-progress states, the step 3 label is drawn here in "#00cee1" at size 10,
		// not in "#fe7f22" at size 12.
		text_3.setTextColor(Color.parseColor("#00cee1"));
		text_3.setTextSize(10);


		imageview_circle_2.setActivated(true);
		imageview_circle_3.setActivated(true);
		small_image_view_2.setActivated(true);
		small_image_view_3.setActivated(true);
		small_image_view_4.setActivated(true);

		Date expectTime_create = new Date(exchangePatient.getExchange()
				.getCreateDate());

		Date expectTime_expectTime = new Date(exchangePatient.getExchange()
				.getNumDateTime());
		Date expectTime_confirm = new Date(exchangePatient.getExchange()
				.getConfirmDateTime());
		patient_confirm_date_1.setText(formatter_data.format(expectTime_create));
		patient_confirm_time_1.setText(formatter_time.format(expectTime_create));
		

		patient_confirm_date_4.setText(formatter_data
				.format(expectTime_expectTime));
		patient_confirm_time_4.setText(formatter_time
				.format(expectTime_expectTime));

		patient_confirm_date_3
				.setText(formatter_data.format(expectTime_confirm));
		patient_confirm_time_3
				.setText(formatter_time.format(expectTime_confirm));
		exchange_patient_confirm_date_start.setText(formatter_start
				.format(expectTime_create));
		come_hosptial_time
				.setText(formatter_start.format(expectTime_expectTime));
		last_time_come.setText(formatter_time.format(expectTime_expectTime));
		Date expectTime_create_pay = new Date(exchangePatient
				.getExchange().getPayDate());
		patient_confirm_date_2.setText(formatter_data
				.format(expectTime_create_pay));
		patient_confirm_time_2.setText(formatter_time
				.format(expectTime_create_pay));
		exchange_patient_confirm_hospital.setText(exchangePatient
				.getExchange().getNumAddress());
		hospital_address.setText("地址: "
				+ exchangePatient.getExchange().getNumAddress());
	}

	/**
	 * Handles the back and pay buttons. The expand control is also wired here by initView, but no
	 * case matches its id.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.about_btn_back:
			finish();

			break;
		case R.id.exchange_doctor_pay_btn:

			// The path depends on curFee as set by the last render, not on the status. The button
			// is visible only when a PROCESSING render, or the layout, made it so.
			if (curFee > 0) {

				String doctorId = exchangePatient.getExchange().getDoctorId();
				String patientId = exchangePatient.getExchange()
						.getPatientId();
				String numId = exchangePatient.getExchange().getNumId();

				// Any missing or empty id makes the click do nothing, with no dialog and no
				// message.
				if (doctorId != null && !doctorId.equals("") && patientId != null
						&& !patientId.equals("") && numId != null
						&& !numId.equals("")) {

					// The order request carries the doctor id, the patient id, the type "exchange"
					// and the exchange's numId, in that order.
					ExchangeGetOrderTask.ExchangeGetOrderArg arg = new ExchangeGetOrderTask.ExchangeGetOrderArg(doctorId,
							patientId, "exchange", numId);

					ExchangeGetOrderTask egoTask = new ExchangeGetOrderTask();
					final ProgressDialog progressDialog = new CustomProgressDialog(
							ExchangeDoctorStatusActivity.this, "正在加载...");

					egoTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
						@Override
						public void handle() {
							progressDialog.show();
						}
					});

					egoTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Map<String, String>>() {

						@Override
						public void handle(Map<String, String> result) {
							try {
								progressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (result != null) {
								// Only the two error substrings checked below produce a dialog.
								// Any other error leaves info empty, so nothing is shown.
								if (result.containsKey("error")
										&& result.get("error") != null) {
									String info = "";
									if (result.get("error").contains(
											"order_already_paid")) {
										info = "您已支付费用！";

									} else if (result.get("error").contains(
											"free")) {
										info = "医生已设置为免费！";

									}

									if (info != null && !info.equals("")) {
										final ConfirmDialog confirmDialog = new ConfirmDialog(
												ExchangeDoctorStatusActivity.this,
												"信息", info);
										confirmDialog.showAlert();
									}

								} else {
									// Without an error the payment screen opens. fee, desc and
									// memo are passed only when present and non-empty, the ids and
									// type always. This activity then finishes, so going back does
									// not return to it.
									Intent intent = IntentManager
											.createIntent(
													ExchangeDoctorStatusActivity.this,
													NewPayForActivity.class);

									if (result.containsKey("fee")
											&& result.get("fee") != null
											&& !result.get("fee").equals("")) {
										intent.putExtra("fee",
												result.get("fee"));
									}
									if (result.containsKey("desc")
											&& result.get("desc") != null
											&& !result.get("desc").equals("")) {
										intent.putExtra("desc",
												result.get("desc"));
									}
									if (result.containsKey("memo")
											&& result.get("memo") != null
											&& !result.get("memo").equals("")) {
										intent.putExtra("memo",
												result.get("memo"));
									}

									intent.putExtra("doctorNumber", doctorId);
									intent.putExtra("patientNumber", patientId);

									intent.putExtra("type", "exchange");
									intent.putExtra("numId", numId);

									startActivity(intent);
									finish();
								}

							}

						}
					});

					AsyncTaskUtils.execute(egoTask,
							new ExchangeGetOrderTask.ExchangeGetOrderArg[] { arg });

				}

			} else {
				// The status is set on the shared exchange object before the save, so the payload
				// sent below carries SUCCESS.
				exchangePatient.getExchange().setNumStatus(ExchangePatient.ExchangeStatus.SUCCESS);
				ExchangeSaveTask task = new ExchangeSaveTask();
				final ProgressDialog progressDialog = new CustomProgressDialog(
						ExchangeDoctorStatusActivity.this, "正在加载...");

				task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
					@Override
					public void handle() {
						progressDialog.show();
					}
				});

				task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<String>() {

					@Override
					public void handle(String result) {
						// The tag is the name of this anonymous handler class, not the activity's,
						// because this refers to the handler.
						LogUtil.i(this.getClass().getName(), "result:"
								+ result);
						if (result != null) {
							ResponseValue resultValue = new ResponseValue();
							Gson conGson = new Gson();
							resultValue = conGson.fromJson(result,
									ResponseValue.class);
							// Server code 202 closes the screen. Any other code shows a toast and
							// leaves the screen open without re-rendering.
							switch (resultValue.getCode()) {
							case 202:

								finish();
								break;

							default:
								Toast.makeText(
										ExchangeDoctorStatusActivity.this
												.getApplicationContext(),
										"服务器异常..", Toast.LENGTH_LONG).show();
								break;
							}

						}

						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// The whole exchange object is passed as the save argument.
				AsyncTaskUtils.execute(task, exchangePatient.getExchange());
			}

			break;

	
		}

	}

	/**
	 * Posts instead of changing visibility directly. Since showHandler runs its runnables in
	 * order, a show posted after hideBtn in the same refresh takes effect last.
	 */
	private void showBtn() {
		if (showHandler != null && runnableShowBtn != null) {
			showHandler.post(runnableShowBtn);
		}
	}

	private void hideBtn() {
		if (showHandler != null && runnableHideBtn != null) {
			showHandler.post(runnableHideBtn);
		}
	}

	/**
	 * Kept as fields so that showBtn and hideBtn post the same two instances each time.
	 */
	Runnable runnableShowBtn = new Runnable() {
		public void run() {
			if (pay_button != null) {
				pay_button.setVisibility(View.VISIBLE);
			}
		}
	};

	Runnable runnableHideBtn = new Runnable() {
		public void run() {
			if (pay_button != null) {
				pay_button.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Redraws after a status-change refetch. The receiver calls it only when the result and its
	 * exchange are non-null, which the log step below relies on before the patient check.
	 */
	private void reflushExchange() {

		// Hides the pay button first. The PROCESSING branch may post a show afterwards, which then
		// wins because the handler keeps the order.
		hideBtn();
		
		// The adapter is created here when the first load had none, and otherwise is given the
		// refreshed log list.
		if (exchangePatient.getExchange().getLogList() != null) {
			if (exchangeLogListAdapter == null) {
				exchangeLogListAdapter = new ExchangeLogListAdapter(exchangePatient
						.getExchange().getLogList());
				listview_info.setDividerHeight(0);
				listview_info.setAdapter(exchangeLogListAdapter);
			} else {
				exchangeLogListAdapter.setList(exchangePatient.getExchange()
						.getLogList());
			}
			exchangeLogListAdapter.notifyDataSetChanged();
		}

		// Without a patient, only the log list is refreshed; the timeline, fee and curFee keep
		// their previous values.
		if (exchangePatient == null || exchangePatient.getPatient() == null) {
			return;
		}

		ImageLoader.getInstance().displayImage(
				ImageLoaderUtils.getAcceptableUri(exchangePatient.getPatient()
						.getHeader()), patient_header);

		patient_name.setText(exchangePatient.getPatient().getRealName());

		// Date
		Date expectTime = new Date(exchangePatient.getExchange()
				.getNumDateTime());

		// Date
		SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy年MM月dd日");
		String dateString = dateSdf.format(expectTime);
		exchange_date.setText(dateString);

		// Time
		SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
		String timeString = timeSdf.format(expectTime);
		exchange_time.setText(timeString + "左右");

		// Same status order as initData, but with no APPOINTMENT branch: an APPOINTMENT refresh
		// updates only the header fields and the fee. No branch resets the activation states drawn
		// before.
		if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.WAITING) {
			exchange_status.setText("待医生确认...");
			exchange_status.setTextColor(Color.parseColor("#00cee1"));
			exchange_status.setTextSize(12);

			Date expectTime_create_pay = new Date(exchangePatient
					.getExchange().getPayDate());
			patient_confirm_date_2
					.setText(formatter_data.format(expectTime_create_pay));
			patient_confirm_time_2
					.setText(formatter_time.format(expectTime_create_pay));
			solid_2.setActivated(true);
			solid_3.setActivated(true);

			text_3.setText("医生确认");
			text_3.setTextSize(12);
			text_3.setTextColor(Color.parseColor("#fe7f22"));
			// exchange_doctor_status_paying is looked up here as well, since no status 0 render
			// may have assigned it yet.
			exchange_doctor_status_paying = (TextView) this
					.findViewById(R.id.exchange_doctor_status_paying);
			exchange_doctor_status_paying.setText("支付");
			exchange_doctor_status_paying.setTextSize(10);
			small_image_view_2.setActivated(true);
			imageview_circle_2.setActivated(true);
			small_image_view_3.setImageResource(R.drawable.exchange_small_car);
			exchange_doctor_status_paying.setTextColor(Color
					.parseColor("#00cee1"));
			exchange_patient_confirm_hospital.setText(exchangePatient
					.getExchange().getNumAddress());
			hospital_address.setText("地址: "
					+ exchangePatient.getExchange().getNumAddress());

		} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.PROCESSING) {
			exchange_status.setText("待支付...");
			exchange_status.setTextColor(Color.parseColor("#00cee1"));
			exchange_status.setTextSize(12);
			solid_2.setActivated(true);
			small_image_view_2.setImageResource(R.drawable.exchange_small_car);

			// 该消息是患者给医生发送的预约消息
			// 如果对应的id是当前登录的用户，则显示支付按钮
			if (exchangePatient
					.getExchange()
					.getPatientId()
					.equals(AppUtils.getInstance().getCurrentUser())) {
				showBtn();
			}

			exchange_doctor_status_paying = (TextView) this
					.findViewById(R.id.exchange_doctor_status_paying);
			exchange_doctor_status_paying.setText("支付");
			exchange_doctor_status_paying
					.setTextColor(Color.parseColor("#fe7f22"));
			exchange_doctor_status_paying.setTextSize(12);

			exchange_patient_confirm_hospital.setText(exchangePatient
					.getExchange().getNumAddress());
			hospital_address.setText("地址: "
					+ exchangePatient.getExchange().getNumAddress());

		} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.SUCCESS) {
			// As in initData, the completed timeline is drawn only once the visit time has passed
			// and a confirm time exists.
			if (exchangePatient.getExchange().getConfirmDateTime() != null) {
				if (System.currentTimeMillis() > exchangePatient.getExchange()
						.getNumDateTime()) {
					exchangeOver();

				}
			}

			
		} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.REJECTED) {
			exchange_status.setText("已拒绝");
			exchange_status.setTextColor(Color.parseColor("#00cee1"));
			exchange_status.setTextSize(12);

			// On refresh, REJECTED hides step image 1 and shows step image 3 instead of moving the
			// car drawable. Its visit labels use the expected visit time, and rows 1 to 3 use
			// creation, confirm and pay times.
			small_image_view_1.setVisibility(View.GONE);
			small_image_view_3.setVisibility(View.VISIBLE);

			solid_2.setActivated(true);
			solid_3.setActivated(true);

			text_3.setText("医生确认");
			text_3.setTextColor(Color.parseColor("#fe7f22"));
			text_3.setTextSize(12);

			
			Date expectTime_create = new Date(exchangePatient.getExchange().getCreateDate());

			// Unboxes getConfirmDateTime, so a rejected exchange must carry a confirm time here
			// too.
			Date expectTime_expectTime = new Date(exchangePatient.getExchange().getConfirmDateTime());

			patient_confirm_date_1.setText(formatter_data.format(expectTime_create));
			patient_confirm_time_1.setText(formatter_time.format(expectTime_create));
		

			patient_confirm_date_3.setText(formatter_data.format(expectTime_expectTime));
			patient_confirm_date_3.setTextColor(Color.parseColor("#fe7f22"));
			patient_confirm_time_3.setText(formatter_time.format(expectTime_expectTime));
			patient_confirm_time_3.setTextColor(Color.parseColor("#fe7f22"));

			exchange_patient_confirm_date_start.setText(formatter_start.format(expectTime_create));
			come_hosptial_time.setText(formatter_start.format(expectTime));
			last_time_come.setText(formatter_time.format(expectTime));
			Date expectTime_create_pay = new Date(exchangePatient.getExchange().getPayDate());
			patient_confirm_date_2.setText(formatter_data.format(expectTime_create_pay));
			patient_confirm_time_2.setText(formatter_time.format(expectTime_create_pay));
			exchange_patient_confirm_hospital.setText(exchangePatient.getExchange().getNumAddress());
			hospital_address.setText("地址: " + exchangePatient.getExchange().getNumAddress());

		} else if (exchangePatient.getExchange().getNumStatus() == ExchangePatient.ExchangeStatus.CANCEL) {
			exchange_status.setText("已取消");
			exchange_status.setTextColor(Color.parseColor("#00cee1"));
			exchange_status.setTextSize(12);

		}

		// Same fee rule as initData: for example, a null or 0 price shows the free text, labels
		// the button with the confirm text, and sets curFee to 0 so onClick takes the save path.
		if (exchangePatient.getExchange().getNumPrice() != null
				&& exchangePatient.getExchange().getNumPrice() > 0) {
			exchange_patient_confirm_fee.setText("RMB "
					+ exchangePatient.getExchange().getNumPrice().intValue()
					+ "元");
			curFee = exchangePatient.getExchange().getNumPrice();

			if (pay_button != null) {
				pay_button.setText("支付");
			}

		} else {
			exchange_patient_confirm_fee.setText("免费");

			pay_button.setText("确认");

			curFee = 0;
		}

	}

	// 自定义的广播接收器
	private class statusChangeReceiver extends BroadcastReceiver {
		/**
		 * Refetches on each status-change broadcast, using the id in the broadcast's "exchangeId"
		 * extra, which may differ from this screen's exchangeId.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals(
						Constance.ACTION_EXCHANGE_DETAIL_STATUS_CHANGE)) {

					String exchangeId = intent.getStringExtra("exchangeId");

					if (exchangeId != null && !exchangeId.equals("")) {
						final ProgressDialog progressDialog = new CustomProgressDialog(
								ExchangeDoctorStatusActivity.this, "正在加载数据...");

						FetchExchangeTask fetchExchangeTask = new FetchExchangeTask();
						fetchExchangeTask
								.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

									@Override
									public void handle() {
										progressDialog.show();
									}

								});
						fetchExchangeTask
								.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<ExchangePatientWrapper>() {

									@Override
									public void handle(
											ExchangePatientWrapper result) {
										try {
											progressDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}

										// A null result or a result without an exchange is
										// dropped, and the screen keeps showing the previous data.
										if (result != null
												&& result.getExchange() != null) {
											exchangePatient = result;
											reflushExchange();
										}

									}

								});
						AsyncTaskUtils.execute(fetchExchangeTask, exchangeId);
					}

					// Runs even when the extra is missing or empty, so a matching broadcast always
					// stops here whether or not a refetch started.
					this.abortBroadcast();

				}
			}
		}
	}

	/**
	 * 预约日志列表适配器
	 * 
	 */
	class ExchangeLogListAdapter extends BaseAdapter {

		/**
		 * Always a non-null list when set by this activity, which getCount needs; setList swaps
		 * only the reference, so callers must call notifyDataSetChanged afterwards.
		 */
		private List<LogListBean> exchangeLogList;

		public ExchangeLogListAdapter(List<LogListBean> mlist) {
			exchangeLogList = mlist;
		}

		@Override
		public int getCount() {
			return this.exchangeLogList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.exchangeLogList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are not stable when the list is swapped.
			return position;
		}

		public List<LogListBean> getList() {
			return this.exchangeLogList;
		}

		public void setList(List<LogListBean> mList) {
			this.exchangeLogList = mList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated and its holder built only when there is no recycled view with a
			// tag. A recycled row reuses its holder, and all three texts are overwritten below.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(
						ExchangeDoctorStatusActivity.this).inflate(
						R.layout.item_listview_info, null);
				ViewHolder holder = new ViewHolder();

				holder.textview_time = (TextView) convertView
						.findViewById(R.id.textview_time);

				holder.textview_info = (TextView) convertView
						.findViewById(R.id.textview_info);
				holder.textview_over = (TextView) convertView
						.findViewById(R.id.textview_over);

				convertView.setTag(holder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			final LogListBean logListBean = exchangeLogList.get(position);

			// getLogDate is taken as epoch milliseconds and shown in "yyyy.MM.dd HH:mm" form; the
			// log content and the log title fill the other two texts.
			Date item_date = new Date(logListBean.getLogDate());
			holder.textview_time.setText(formatter_data_item.format(item_date));
			holder.textview_info.setText(logListBean.getLogContent());
			holder.textview_over.setText(logListBean.getLogTitle());

			return convertView;
		}

		class ViewHolder {

			private TextView textview_time;
			private TextView textview_info;
			private TextView textview_over;

		}

	}

	/**
	 * These formatters are created when the activity instance is constructed, before onCreate, so
	 * every render can use them despite their place at the end of the class. They use the device's
	 * default locale and time zone.
	 */
	SimpleDateFormat formatter_data = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm");
	SimpleDateFormat formatter_start = new SimpleDateFormat("MM月dd日");
	SimpleDateFormat formatter_data_item = new SimpleDateFormat(
			"yyyy.MM.dd HH:mm");
}
