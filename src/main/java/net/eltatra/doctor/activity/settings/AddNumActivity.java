/*
 * Lets a doctor fill in an extra appointment for one patient, save it to the server and then keep
 * a local copy. initView reads the patient id from the launching intent and restores the last
 * saved address, coordinates and share link from preferences. initData sets the date and time
 * fields to the current moment and fetches a fee setting in the background. The date, time,
 * reminder, address and voice controls each update shared fields. The save button or a price
 * result then builds one AddNumber from those fields and posts it as JSON; the local insert
 * happens only after the server accepts it.
 */
package net.eltatra.doctor.activity.settings;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.yunzhisheng.basic.USCRecognizerDialog;
import cn.yunzhisheng.basic.USCRecognizerDialogListener;
import cn.yunzhisheng.common.USCError;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.bean.ResponseResult;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.bean.AddNumber;
import net.eltatra.doctor.dao.impl.AddNumDaoImpl;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.dao.AddNumDao;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.dialog.ItemsSelectDialog;
import net.eltatra.doctor.dialog.SimpleDatePickerDialog;
import net.eltatra.doctor.task2.UserPropertyTask;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.HttpUtil;
import net.eltatra.doctor.util.StringUtils;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;

import uikit.LocationProvider;
import uikit.ChatAccountHolder;

/**
 * 加号
 */
public class AddNumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * View references are assigned in initView, so any code that touches them must run after
	 * onCreate has called it.
	 */
	private ImageButton btn_back, btn_save;
	private TextView tv_add_date, tv_add_address;
	private TextView tv_add_notice_self, tv_add_notice_other, tv_add_detail_date;
	private EditText fredback_input;
	/**
	 * Id of the patient taken from the intent extra "userId"; it is used both to look up the
	 * patient and as the record's patient id.
	 */
	private String userId;
	/**
	 * Greeting chosen by the patient's gender in initData; it is set only when both users were
	 * found.
	 */
	private String userSex;
	/**
	 * user is the patient and self is the signed-in doctor, both read through the friend DAO, and
	 * either may be null.
	 */
	private User user;
	private User self;
	private UserDao userDao = new UserFriendDao();
	private AddNumDao addNumDao = new AddNumDaoImpl();
	/**
	 * A single record object is reused and overwritten field by field on each save attempt from
	 * either the price dialog or a price result.
	 */
	private AddNumber addNumber = new AddNumber();
	/**
	 * Selected appointment year, month, day, hour and minute, filled with the current time by
	 * initData and then changed by the date and time pickers.
	 */
	private int sday, smonth, syear, shour, sminute = 0;
	/**
	 * Number of days before the appointment to remind the patient (patientNTime) or the doctor
	 * (doctorNTime). At 0, the reminder falls at the appointment time itself.
	 */
	private int patientNTime = 0;
	private int doctorNTime = 0;
	/**
	 * Coordinates restored from preferences or set by the location picker; they stay 0.0 if
	 * neither has provided a value.
	 */
	private double lat;
	private double lon;
	private String shareUrl;
	/**
	 * Fee read from the user property request; it stays empty unless the server returns a
	 * non-empty value other than "0".
	 */
	private String addNumFee = "";

	/**
	 * Must run after initView, because it reads user, self and tv_add_date, which initView sets.
	 */
	private void initData() {
		if (user != null && self != null) {
			if (user.getGender() == 1) {
				userSex = "先生,您好！";
			} else if (user.getGender() == 2) {
				userSex = "女士,您好！";
			} else {
				userSex = "您好！";
			}
		}

		// Shows today's date in the year-month-day format, and seeds the selection fields so that
		// saving without picking anything uses the current moment.
		Calendar now = Calendar.getInstance();
		String dateString = now.get(Calendar.YEAR) + "年"
				+ (now.get(Calendar.MONTH) + 1) + "月"
				+ now.get(Calendar.DAY_OF_MONTH) + "日";
		tv_add_date.setText(dateString);
		syear = now.get(Calendar.YEAR);
		// Calendar months start at 0, so adding 1 turns March (2) into 3.
		smonth = now.get(Calendar.MONTH) + 1;
		sday = now.get(Calendar.DAY_OF_MONTH);
		shour = now.get(Calendar.HOUR_OF_DAY);
		sminute = now.get(Calendar.MINUTE);
		
		final LoadingDialog dialog = new LoadingDialog(AddNumActivity.this, "正在加载，请稍候...");
		UserPropertyTask.UserPropertyRequest request = new UserPropertyTask.UserPropertyRequest(PrefsHelper.getInstance().getCurrentUser(), "add_number_order_fee");
		UserPropertyTask task = new UserPropertyTask();
		// The loading dialog is shown when the task starts and dismissed in the post handler. The
		// dismiss is wrapped in a try because the window may already be gone.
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
				if (result != null) {
					// The raw reply is stripped of quotes and newlines, so a reply of "\"30\"\n"
					// becomes 30.
					result = result.replace("\"", "").replace("\n", "");
					if (!result.equals("") && !result.equals("0")) {
						addNumFee = result;
					}
				}
				
			}
			
		});
		TaskExecutor.execute(task, request);
	}

	/**
	 * Loads both users and binds every clickable row to this activity's onClick.
	 */
	private void initView() {
		String data;
		userId = this.getIntent().getStringExtra("userId");
		user = userDao.getFriendById(userId);
		self = userDao.getFriendById(PrefsHelper.getInstance()
				.getCurrentUser());

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_save = (ImageButton) findViewById(R.id.btn_save);

		tv_add_date = (TextView) findViewById(R.id.add_date);
		tv_add_address = (TextView) findViewById(R.id.add_address);
		// The stored address is shown again so the doctor need not pick it on each visit.
		data = PrefsHelper.getInstance().getData("addnum_address");
		
		// If any stored value is missing or not a number, parseDouble throws. The catch then
		// leaves lat or lon at their previous values, which are 0.0 on a fresh start.
		try {
			shareUrl = PrefsHelper.getInstance().getData("addnum_shareUrl");
			lat = Double.parseDouble(PrefsHelper.getInstance().getData("addnum_lat"));
			lon = Double.parseDouble(PrefsHelper.getInstance().getData("addnum_lon"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (!StringUtils.isNullOrBlank(data)) {
			// Addresses longer than 13 characters are cut to 12 plus "...". A 14-character address
			// shows as 15 characters, while a 13-character one shows in full.
			String realData = data.length() > 13 ? data.substring(0, 12)+"..." : data;
			tv_add_address.setText(realData);
		}
		tv_add_detail_date = (TextView) findViewById(R.id.add_detail_date);
		tv_add_notice_self = (TextView) findViewById(R.id.tv_add_notice_self);
		tv_add_notice_other = (TextView) findViewById(R.id.add_notice_other);

		RelativeLayout date = (RelativeLayout) findViewById(R.id.layout_add_date);
		RelativeLayout detail_date = (RelativeLayout) findViewById(R.id.layout_add_detail_date);
		RelativeLayout address = (RelativeLayout) findViewById(R.id.layout_add_address);
		RelativeLayout notice_self = (RelativeLayout) findViewById(R.id.layout_add_notice_self);
		RelativeLayout notice_other = (RelativeLayout) findViewById(R.id.layout_add_notice_other);
		fredback_input = (EditText) findViewById(R.id.fredback_input);
		ImageButton voice = (ImageButton) findViewById(R.id.setting_add_voice);

		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		date.setOnClickListener(this);
		detail_date.setOnClickListener(this);
		address.setOnClickListener(this);
		notice_self.setOnClickListener(this);
		notice_other.setOnClickListener(this);
		fredback_input.setOnClickListener(this);
		voice.setOnClickListener(this);
	}

	/**
	 * Asks for a price in a dialog and, on confirm, builds and uploads the record from the current
	 * selections.
	 */
	private void showPriceDialog() {
		View contentView = this.getLayoutInflater().inflate(R.layout.add_price_dialog, null);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		final EditText priceEditText = (EditText) contentView.findViewById(R.id.etprice);
		
		alertDialog.setTitle("加诊信息确认");
		alertDialog.setView(contentView);
		alertDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						String price = priceEditText.getText().toString().trim();
						// A blank price returns before anything is built or uploaded.
						if (priceEditText.getText() == null
								|| "".equals(price)) {
							return;
						}

						Calendar calendar = Calendar.getInstance();
						// Calendar months are 0-based, so the 1-based smonth is reduced by one.
						// Seconds and milliseconds are left as they are in the current time.
						calendar.set(syear, smonth - 1, sday, shour, sminute);
						long selectDate = calendar.getTime().getTime();
						LogUtils.logInfo(getClass().getName(), "年："+syear+"月："+smonth+"日："+sday+"时："+shour+"分："+sminute);
						// Removing "-" does not change a positive epoch value, so parseLong gives
						// back the same number.
						String numDate = Long.toString(selectDate)
								.replace("-", "");
						LogUtils.logInfo(getClass().getName(), "doctorNTime:"+doctorNTime+",patientNTime:"+patientNTime);
						// Reminder times are counted back from the appointment in whole days of
						// 86,400,000 ms. With doctorNTime 2, the reminder lands 172,800,000 ms
						// earlier. The product fits in an int for the values the dialogs set.
						Long doctorNotice = selectDate - doctorNTime * 86400000;
						Long patientNotice = selectDate
								- patientNTime * 86400000;

						try {
							// Each attempt gets a new generated id, so retrying after a failure
							// sends a different numId.
							addNumber.setNumId(StringUtils.generateGUID());
							addNumber.setDoctorId(PrefsHelper.getInstance()
									.getCurrentUser());
							addNumber.setPatientId(userId);
							addNumber.setNumDateTime(Long.parseLong(numDate));
							addNumber.setCreateDate(System.currentTimeMillis());
							addNumber.setNumAddress(PrefsHelper.getInstance()
									.getData("addnum_address"));
							if (!StringUtils.isNullOrBlank(price)) {
								addNumber.setNumPrice(Double
										.parseDouble(price));
							}
							// New records start with status 0.
							addNumber.setNumStatus(0);
							addNumber.setNumRemark(fredback_input.getText()
									.toString());
							addNumber.setDoctorNotice(doctorNotice);
							addNumber.setPatientNotice(patientNotice);
							addNumber.setShareUrl(shareUrl);
							addNumber.setLongitude((float)lon);
							addNumber.setLatitude((float)lat);
							// Only a NullPointerException raised while filling the record is
							// caught, and in that case the upload is skipped.
							uploadAddNumber(addNumber);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						dialogInterface.dismiss();
					}
				});
		alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
		alertDialog.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 12000 returns a picked location and 13000 returns a price. Any other code is
		// ignored.
		switch (requestCode) {
		case 12000:
			if (data != null) {
				String address = data.getStringExtra("address");
				shareUrl = data.getStringExtra("url");
				lat = data.getDoubleExtra("lat", 0);
				lon = data.getDoubleExtra("lon", 0);
				// Uses the same 13/12-character truncation as initView. The address, coordinates
				// and link are stored so the next launch restores them.
				tv_add_address.setText(address.length() > 13 ? address.substring(0, 12)+"..." : address);
				PrefsHelper.getInstance().setData("addnum_address", address);
				PrefsHelper.getInstance().setData("addnum_lat", String.valueOf(lat));
				PrefsHelper.getInstance().setData("addnum_lon", String.valueOf(lon));
				PrefsHelper.getInstance().setData("addnum_shareUrl", shareUrl);
			}
			break;
		case 13000:
			if (data != null) {
				// Builds the record in the same way as the price dialog's confirm handler, using
				// the price from the result. A blank price leaves numPrice unset.
				String price = data.getStringExtra("price");
				Calendar calendar = Calendar.getInstance();
				calendar.set(syear, smonth - 1, sday, shour, sminute);
				long selectDate = calendar.getTime().getTime();
				LogUtils.logInfo(getClass().getName(), "年："+syear+"月："+smonth+"日："+sday+"时："+shour+"分："+sminute);
				String numDate = Long.toString(selectDate).replace("-", "");
				LogUtils.logInfo(getClass().getName(), "doctorNTime:"+doctorNTime+",patientNTime:"+patientNTime);
				Long doctorNotice = selectDate - doctorNTime * 86400000;
				Long patientNotice = selectDate - patientNTime * 86400000;
				try {
					addNumber.setNumId(StringUtils.generateGUID());
					addNumber.setDoctorId(PrefsHelper.getInstance()
							.getCurrentUser());
					addNumber.setPatientId(userId);
					addNumber.setNumDateTime(Long.parseLong(numDate));
					addNumber.setCreateDate(System.currentTimeMillis());
					addNumber.setNumAddress(PrefsHelper.getInstance().getData(
							"addnum_address"));
					if (!StringUtils.isNullOrBlank(price)) {
						addNumber.setNumPrice(Double.parseDouble(price));
					}
					addNumber.setNumStatus(0);
					addNumber.setNumRemark(fredback_input.getText().toString());
					addNumber.setDoctorNotice(doctorNotice);
					addNumber.setPatientNotice(patientNotice);
					addNumber.setShareUrl(shareUrl);
					addNumber.setLongitude((float)lon);
					addNumber.setLatitude((float)lat);
					uploadAddNumber(addNumber);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the record as JSON under the form key "data" on a background thread. The result is
	 * then handled on the main thread.
	 */
	private void uploadAddNumber(final AddNumber addNumber) {
		final ProgressDialog dialog = new LoadingDialog(this, "正在添加加诊...");
		dialog.show();
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... arg0) {
				// If the post throws, the empty default is returned. Gson parses an empty string
				// to null, so that case falls to the error toast.
				String result = "";
				try {
					Gson gson = new Gson();
					String json = gson.toJson(addNumber);
					LogUtils.logInfo(getClass().getName(), "json:"+json);
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", json);
					result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/addnumber/save?", map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				LogUtils.logInfo(getClass().getName(), "result:"+result);
				if (result != null) {
					ResponseResult response = new ResponseResult();
					Gson gson = new Gson();
					response = gson.fromJson(result, ResponseResult.class);
					// A null response is treated as code 0. Only code 202 stores the record in the
					// local DAO and closes the screen; any other code shows the server error
					// toast.
					switch (response != null ? response.getCode() : 0) {
					case 202:
						addNumDao.insertNewAddNum(addNumber);
						AddNumActivity.this.finish();
						break;
					default:
						Toast.makeText(getApplicationContext(), "服务器异常..", Toast.LENGTH_LONG).show();
						break;
					}
				}
				try {
					// The dialog is dismissed on every path. The try guards against the activity
					// having already finished after a 202.
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AddNumActivity.this.finish();
			break;
		case R.id.btn_save:
			showPriceDialog();
			break;
		case R.id.layout_add_date:
			Calendar calendar = Calendar.getInstance();
			// Setting the calendar to its own year, month and day leaves it unchanged, so the
			// picker opens on today.
			calendar.set(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			SimpleDatePickerDialog dialog = new SimpleDatePickerDialog(
					AddNumActivity.this, new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker datePicker, int year,
								int month, int day) {
							String dateDisplay = year + "年" + (month + 1) + "月" + day + "日";
							syear = year;
							// smonth is kept 1-based
							smonth = month + 1;
							sday = day;
							tv_add_date.setText(dateDisplay);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle("日期选择");
			dialog.show();
			break;
		case R.id.layout_add_detail_date:
			// The picker opens at the current time. Only shour and sminute set in the callback
			// feed the saved record.
			final Calendar calendar_date = Calendar.getInstance();
			calendar_date.setTimeInMillis(System.currentTimeMillis());
			int hour = calendar_date.get(Calendar.HOUR_OF_DAY);
			int minute = calendar_date.get(Calendar.MINUTE);

			new TimePickerDialog(AddNumActivity.this, R.style.timePickerDialog,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
							calendar_date.setTimeInMillis(System.currentTimeMillis());
							calendar_date.set(Calendar.HOUR_OF_DAY, hourOfDay);
							calendar_date.set(Calendar.MINUTE, minuteOfHour);
							calendar_date.set(Calendar.SECOND, 0);
							calendar_date.set(Calendar.MILLISECOND, 0);
							shour = hourOfDay;
							sminute = minuteOfHour;
							// Minutes below 10 get a leading zero, so 9 and 5 show as "9:05"
							// followed by the approximate-time suffix.
							tv_add_detail_date.setText(hourOfDay + ":" +
									(minuteOfHour < 10 ? "0" + minuteOfHour : "" + minuteOfHour) + "  左右");
						}
					}, hour, minute,true).show();
			break;
		case R.id.layout_add_address:
			// If no location provider is registered, the tap does nothing.
			if (ChatAccountHolder.getLocationProvider()!=null) {
				ChatAccountHolder.getLocationProvider().requestLocation(AddNumActivity.this, new LocationProvider.LocationCallback() {
					
					@Override
					public void onSuccess(double longitude, double latitude, String address) {
						lat = latitude;
						lon = longitude;
						tv_add_address.setText(address.length() > 13 ? address.substring(0, 12)+"..." : address);
						PrefsHelper.getInstance().setData("addnum_address", address);
						PrefsHelper.getInstance().setData("addnum_lat", String.valueOf(latitude));
						PrefsHelper.getInstance().setData("addnum_lon", String.valueOf(longitude));
						// This callback does not update shareUrl, so the stored link is whatever
						// value the field already holds.
						PrefsHelper.getInstance().setData("addnum_shareUrl", shareUrl);
						
					}
				});
			}
			break;
		case R.id.layout_add_notice_self:
			ItemsSelectDialog noticeSelfDialog = new ItemsSelectDialog(AddNumActivity.this, "是否提醒我", 
					StringUtils.packKeyValuePairArray(new String[] {"是","否"}));
			noticeSelfDialog.setOnItemsSelectListener(new ItemsSelectDialog.OnItemsSelectListener() {
				
				@Override
				public void hander(KeyValuePair<String, Integer> item) {
					// The first option (value 0) opens a second dialog for how many days ahead to
					// remind. Any other choice only updates the label and leaves doctorNTime as it
					// is.
					if (item.getValue()==0) {
						ItemsSelectDialog timeDialog = new ItemsSelectDialog(AddNumActivity.this, "提前时间", 
								StringUtils.packKeyValuePairArray(new String[] {"提前一天","提前两天"}));
						timeDialog.setOnItemsSelectListener(new ItemsSelectDialog.OnItemsSelectListener() {
							
							@Override
							public void hander(KeyValuePair<String, Integer> item) {
								tv_add_notice_self.setText(item.getKey().toString());
								// The reminder offset is the chosen value plus one, so value 0
								// gives one day and value 1 gives two days.
								doctorNTime = item.getValue()+1;
							}
						});
						timeDialog.show();
					}else {
						tv_add_notice_self.setText(item.getKey().toString());
					}
				}
			});
			noticeSelfDialog.show();
			break;
		case R.id.layout_add_notice_other:
			ItemsSelectDialog noticeOtherDialog = new ItemsSelectDialog(AddNumActivity.this, "是否提醒用户", 
					StringUtils.packKeyValuePairArray(new String[] {"是","否"}));
			noticeOtherDialog.setOnItemsSelectListener(new ItemsSelectDialog.OnItemsSelectListener() {
				
				@Override
				public void hander(KeyValuePair<String, Integer> item) {
					// Mirrors the self-reminder flow but sets patientNTime for the patient's
					// reminder.
					if (item.getValue()==0) {
						ItemsSelectDialog timeDialog = new ItemsSelectDialog(AddNumActivity.this, "提前时间", 
								StringUtils.packKeyValuePairArray(new String[] {"提前一天","提前两天"}));
						timeDialog.setOnItemsSelectListener(new ItemsSelectDialog.OnItemsSelectListener() {
							
							@Override
							public void hander(KeyValuePair<String, Integer> item) {
								tv_add_notice_other.setText(item.getKey().toString());
								// As with the doctor reminder, a value of 0 means one day ahead
								// and a value of 1 means two days ahead.
								patientNTime = item.getValue()+1;
							}
						});
						timeDialog.show();
					}else {
						tv_add_notice_other.setText(item.getKey().toString());
					}
				}
			});
			noticeOtherDialog.show();
			break;
		case R.id.setting_add_voice:
			USCRecognizerDialog rDialog = new USCRecognizerDialog(AddNumActivity.this,
					"YOUR_USC_APP_KEY");
			rDialog.setListener(new USCRecognizerDialogListener() {

				@Override
				public void onEnd(USCError error) {
				}

				@Override
				public void onResult(String text, boolean isLast) {
					// Each recognized fragment is appended to the existing remark text rather than
					// replacing it.
					fredback_input.setText(fredback_input.getText() + text);
				}
			});

			// The recognizer is set to a 16000 Hz sample rate and the "general" engine before it
			// is shown.
			rDialog.setSampleRate(16000);
			rDialog.setEngine("general");
			rDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_addnum);
		// initView must come first, because initData reads the views and users that it sets.
		initView();
		initData();
	}

}
