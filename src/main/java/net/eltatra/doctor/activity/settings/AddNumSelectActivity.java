/*
 * Loads one add-number record from the server by the id in the incoming AddNumMessage, shows it,
 * and lets the user confirm it. onCreate binds the views, then loadAddNumber fetches JSON in the
 * background and hands it to initData, which parses an AddNumber, fills the screen and stores
 * currentNumber and price. Those two fields are set only by initData, so the address and confirm
 * branches of onClick rely on a completed load. Confirming either opens AddNumAlipayActivity when
 * the price is above zero or posts status 1 through updateAddNumber. sendCancelMessage separately
 * records a local cancel message and session, then opens the chat screen.
 */
package net.eltatra.doctor.activity.settings;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.AddNumMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.activity.WebPageActivity;
import net.eltatra.doctor.activity.friend.FriendIntroduceActivity;
import net.eltatra.doctor.activity.friend.PatientIntroduceActivity;
import net.eltatra.doctor.activity.message.MessageChatActivity;
import net.eltatra.doctor.constance.Actions;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.dao.impl.SessionDaoImpl;
import net.eltatra.doctor.dao.impl.UserDaoImpl;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.entity.AddNumber;
import net.eltatra.doctor.entity.ResponseValue;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.local.InsertMessageTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.util2.DateUtils;
import net.eltatra.doctor.utils.ImageLoaderUtils;
import net.eltatra.doctor.utils.LogUtil;

/**
 * Silences the lint warning raised for SimpleDateFormat instances built without an explicit
 * Locale, as initData does several times.
 */
@SuppressLint("SimpleDateFormat")
public class AddNumSelectActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the "addNumMessage" intent extra; its getAddNumberId keys the info request, the
	 * status update and the payment order number.
	 */
	private AddNumMessage addNumMessage;
	private ImageButton btn_back;
	private Button btn_add_ok;
	private TextView tv_doctor_name_content, tv_add_time_content,
			tv_add_address_content, tv_add_price_content, tv_add_status_content,
			about_title;
	public static final int resultAddress = 14000;
	/**
	 * Null until initData parses a response; the address click reads its address.
	 */
	private AddNumber currentNumber;
	private UserDaoImpl userDao = new UserDaoImpl();
	/**
	 * String form of the record's price, written by initData and parsed in onClick to choose
	 * between paying and confirming directly.
	 */
	private String price = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_setting_addnum_select);
		addNumMessage = (AddNumMessage) getIntent().getSerializableExtra("addNumMessage");
		// Views must be bound before loadAddNumber, because initData writes into
		// tv_doctor_name_content and the other fields found here.
		initView();
		// The fetch is asynchronous, so the layout's default texts show until the response
		// arrives.
		loadAddNumber(addNumMessage.getAddNumberId());
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		about_title = (TextView) findViewById(R.id.about_title);
		tv_doctor_name_content = (TextView) findViewById(R.id.addnum_username);
		tv_add_time_content = (TextView) findViewById(R.id.addnum_time);
		tv_add_address_content = (TextView)findViewById(R.id.addnum_address);
		tv_add_price_content = (TextView) findViewById(R.id.addnum_price);
		tv_add_status_content = (TextView) findViewById(R.id.addnum_paystatus);
		btn_add_ok = (Button)findViewById(R.id.btn_add_ok);

		btn_back.setOnClickListener(this);
		btn_add_ok.setOnClickListener(this);
		about_title.setText("加诊确认");
	}

	/**
	 * Works only when Gson yields a record; if parsing gives null, nothing on screen changes and
	 * currentNumber and price keep their earlier values.
	 */
	private void initData(String json) {
		Gson gson = new Gson();
		final AddNumber addNumber = gson.fromJson(json,AddNumber.class);
		if(addNumber != null) {
			currentNumber = addNumber;
			// Both parties are looked up in the local friends store by the ids carried in the
			// record.
			final User doctor = new UserDaoImpl().getFriendById(addNumber.getDoctorId());
			final User patient = new UserDaoImpl().getFriendById(addNumber.getPatientId());
			price =  new StringBuilder(String.valueOf(addNumber.getNumPrice())).toString();
			// A viewer whose user type string is "doctor" sees the patient's details; every other
			// viewer sees the doctor's.
			if(AppUtils.getInstance().getUserType().equals("doctor")) {
				tv_doctor_name_content.setText(userDao.getUserName(addNumber.getPatientId()));
				// Catching OutOfMemoryError as well as Exception means a bad or oversized header
				// image only leaves the default picture instead of ending the screen.
				try{
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(patient.getHeader()), (ImageView)findViewById(R.id.addnum_header), ImageLoaderUtils.getDefaultDisplayOptions());
				}catch(Exception ex) {
					ex.printStackTrace();
				}catch(OutOfMemoryError err) {
					err.printStackTrace();
				}
				// If the shown user is not the current user, the header opens an introduction page
				// by user type (1 or 2) with their dpNumber as "user_id"; otherwise it opens the
				// user's own page. Any other type does nothing.
				findViewById(R.id.addnum_header).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!patient.getDpNumber().equals(AppUtils.getInstance().getCurrentUser())) {
							if(patient.getUserType() == 1) {
								Intent intent = IntentManager.createIntent(v.getContext(), FriendIntroduceActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("user_id",patient.getDpNumber());
								intent.putExtras(bundle);
								v.getContext().startActivity(intent);
							}else if (patient.getUserType() == 2) {
								Intent intent = IntentManager.createIntent(v.getContext(), PatientIntroduceActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("user_id",patient.getDpNumber());
								intent.putExtras(bundle);
								v.getContext().startActivity(intent);
							}
						}else {
							if(patient.getUserType() == 1) {
								Intent intent = IntentManager.createIntent(v.getContext(), DMineActivity.class);
								v.getContext().startActivity(intent);
							}else if (patient.getUserType() == 2) {
								Intent intent = IntentManager.createIntent(v.getContext(), PMineActivity.class);
								v.getContext().startActivity(intent);
							}
						}

					}
				});
				((TextView)findViewById(R.id.addnum_label)).setText("用户信息");
				// The title slot shows gender (1 gives "男", anything else "女") and the hospital
				// slot shows the age, e.g. getAge returning 30 gives "30岁".
				TextView titleTextView = (TextView)findViewById(R.id.addnum_title);
				titleTextView.setText(patient.getGender() == 1 ? "男" : "女");
				((TextView)findViewById(R.id.addnum_hospital)).setText(new StringBuilder(String.valueOf(DateUtils.getAge(patient.getBirthday()))).append("岁").toString());
			}else {
				tv_doctor_name_content.setText(doctor.getRealName());
				try{
					ImageLoader.getInstance().displayImage(ImageLoaderUtils.getAcceptableUri(doctor.getHeader()), (ImageView)findViewById(R.id.addnum_header), ImageLoaderUtils.getDefaultDisplayOptions());
				}catch(Exception e1) {
					e1.printStackTrace();
				}catch(OutOfMemoryError e1) {
					e1.printStackTrace();
				}
				findViewById(R.id.addnum_header).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!doctor.getDpNumber().equals(AppUtils.getInstance().getCurrentUser())) {
							if(doctor.getUserType() == 1) {
								Intent intent = IntentManager.createIntent(v.getContext(), FriendIntroduceActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("user_id",doctor.getDpNumber());
								intent.putExtras(bundle);
								v.getContext().startActivity(intent);
							}else if (doctor.getUserType() == 2) {
								Intent intent = IntentManager.createIntent(v.getContext(), PatientIntroduceActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("user_id",doctor.getDpNumber());
								intent.putExtras(bundle);
								v.getContext().startActivity(intent);
							}
						}else {
							if(doctor.getUserType() == 1) {
								Intent intent = IntentManager.createIntent(v.getContext(), DMineActivity.class);
								v.getContext().startActivity(intent);
							}else if (doctor.getUserType() == 2) {
								Intent intent = IntentManager.createIntent(v.getContext(), PMineActivity.class);
								v.getContext().startActivity(intent);
							}
						}

					}
				});
				((TextView)findViewById(R.id.addnum_label)).setText("医生信息");
				// Same header behaviour as the patient branch, but labelled as doctor information.
				TextView titleTextView = (TextView)findViewById(R.id.addnum_title);
				// The title and hospital come from the doctor's properties map.
				titleTextView.setText(doctor.getProperties().get("title"));
				((TextView)findViewById(R.id.addnum_hospital)).setText(doctor.getProperties().get("hospital"));
			}

			// numDateTime is taken as epoch milliseconds.
			Date date = new Date(addNumber.getNumDateTime());
			// "hh" is the 12-hour clock and "E" the weekday name; this text is replaced a few
			// lines later because addnum_time is the same view.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm E");
			String timeString = sdf.format(date);
			tv_add_time_content.setText(timeString);
			tv_add_address_content.setText(addNumber.getNumAddress());
			tv_add_price_content.setText("￥" + addNumber.getNumPrice());
			// The fee line is made visible for every loaded record, including a zero price.
			TextView payFee = (TextView)findViewById(R.id.addnum_fee);
			payFee.setVisibility(View.VISIBLE);
			payFee.setText("本次服务费￥" + addNumber.getNumPrice());


			// This is the same view as tv_add_status_content. The switch below may replace its
			// text but never its colour. For example, status 0, price 0 and current user type 2
			// first give a green "免费", then the text becomes "待确认" while the colour stays green.
			TextView payStatus = (TextView)findViewById(R.id.addnum_paystatus);
			// Status 1 shows green "已确认" and -1 shows grey "已取消". Any other status shows green
			// "免费" at price 0, else red "待确认".
			if(addNumber.getNumStatus() == 1) {
				payStatus.setText("已确认");
				payStatus.setTextColor(Color.rgb(0, 230, 0));
			}else if(addNumber.getNumStatus() == -1) {
				payStatus.setText("已取消");
				payStatus.setTextColor(Color.rgb(180, 180, 180));
			}else {
				if(addNumber.getNumPrice() == 0) {
					payStatus.setText("免费");
					payStatus.setTextColor(Color.rgb(0, 230, 0));
				}else {
					payStatus.setText("待确认");
					payStatus.setTextColor(Color.rgb(230, 0, 0));
				}
			}

			((TextView)findViewById(R.id.addnum_createat)).setText("创建时间：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(addNumber.getCreateDate())));
			// Same view as tv_add_address_content; a blank address is replaced by a placeholder
			// here.
			TextView locationTextView = (TextView)findViewById(R.id.addnum_address);
			if(StringUtils.isNotBlank(addNumber.getNumAddress())) {
				locationTextView.setText(addNumber.getNumAddress());
			}else {
				locationTextView.setText("未填写就诊地点");
			}
			((TextView)findViewById(R.id.addnum_time)).setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(addNumber.getNumDateTime())));
			((TextView)findViewById(R.id.addnum_remark)).setText(StringUtils.isNotBlank(addNumber.getNumRemark()) ? addNumber.getNumRemark() : "暂无备注信息");

			// Decides the confirm button's state. Only a current user of type 2 gets it shown, for
			// status 0 or any unknown status, and at status 0 with price 0 it is relabelled "确认".
			// For other users, status 0 and unknown statuses leave the button as the layout
			// defines it.
			switch (addNumber.getNumStatus()) {
			case 0:
				// Looks the current user up in the local friends store to read their type.
				if(new UserDaoImpl().getFriendById(AppUtils.getInstance().getCurrentUser()).getUserType() == 2) {
					if(addNumber.getNumPrice() == 0) {
						findViewById(R.id.btn_add_ok).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.btn_add_ok)).setText("确认");
					}
					tv_add_status_content.setText("待确认");
					findViewById(R.id.btn_add_ok).setVisibility(View.VISIBLE);
				}
				break;
			case -1:
				tv_add_status_content.setText("取消");
				findViewById(R.id.btn_add_ok).setVisibility(View.GONE);
				break;
			case 1:
				tv_add_status_content.setText("已确认");
				findViewById(R.id.btn_add_ok).setVisibility(View.GONE);
				break;
			default:
				if(new UserDaoImpl().getFriendById(AppUtils.getInstance().getCurrentUser()).getUserType() == 2) {
					tv_add_status_content.setText("待确认");
					findViewById(R.id.btn_add_ok).setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;

			// Opens the record's address as a web page, so it needs currentNumber from a finished
			// load.
			case R.id.addnum_address:
				Intent intent2 = IntentManager.createIntent(this,
						WebPageActivity.class);
				intent2.putExtra("icon",
						"http://www.share-icon.example/images/share.png");
				intent2.putExtra("url",
						currentNumber.getNumAddress());
				intent2.putExtra("title", "百度地图");
				intent2.putExtra("shareTitle", "百度地图");

				IntentManager.startIntent(this, intent2);
				break;
			// A price above zero goes to payment with the price and the add-number id as "orderno"
			// under request code 1111; e.g. "0.0" parses to 0 and posts the confirmation directly.
			case R.id.btn_add_ok:
				if(Double.parseDouble(price) > 0) {
					Intent intent = new Intent();
					intent.putExtra("price", price);
					intent.putExtra("orderno", addNumMessage.getAddNumberId());
					intent.setClass(getApplicationContext(), AddNumAlipayActivity.class);
					startActivityForResult(intent, 1111);
				}else {
					updateAddNumber(addNumMessage.getAddNumberId());
				}
				break;
				
			// Posts the same status-1 update as a free confirmation.
			case R.id.btn_add_no:
				updateAddNumber(addNumMessage.getAddNumberId());
				break;
		}
	}
	
	/**
	 * Any return from the payment screen closes this screen, whatever the request or result code.
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		finish();
	}
	
	/**
	 * 查询加诊请求
	 * @param numId 加诊号码
	 */
	private void loadAddNumber(final String numId) {
		// The dialog is shown on the UI thread before the task starts and dismissed in
		// onPostExecute on both outcomes.
		final ProgressDialog progressDialog = new CustomProgressDialog(this,"正在查询加诊...");
        progressDialog.show();
		new AsyncTask<Void,Void,String>(){

			@Override
			protected String doInBackground(Void... params) {
				String returnString = "";
				// Any failure is swallowed and leaves returnString empty, which onPostExecute
				// reports as a network error.
				try {
                    Map<String,String> parameters = new HashMap<String, String>();
                    parameters.put("numId",numId);
					returnString = HttpUtils.doPost("http://203.0.113.10:8680/DoctorAPI/api/addnumber/info?", parameters,"UTF-8");
				}catch (Exception e) {
					e.printStackTrace();
				}
				return returnString;
			}
			
			 // Runs on the UI thread, which lets initData touch views directly.
			 protected void onPostExecute(String result) {
	        	if(StringUtils.isNotBlank(result)) {
	        		LogUtil.i(this.getClass().getName(), "result:" + result);
                    initData(result);
	        	}else {
	        		Toast.makeText(AddNumSelectActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
	        	}
	        	// Dismissal is guarded so an exception from the dialog, for instance once the
	        	// window is gone, does not crash the callback.
	        	try {
	        		progressDialog.dismiss();
	        	}catch (Exception e) {
	        		e.printStackTrace();
	        	}
	 	   }
		}.execute();
	}
	
	
	/**
	 * Marks the record confirmed on the server. A reply code of 202 closes the screen; any other
	 * code shows a server-error toast and leaves it open.
	 */
	private void updateAddNumber(final String numId) {
		final ProgressDialog progressDialog = new CustomProgressDialog(this,"正在确认...");
        progressDialog.show();
		new AsyncTask<Void,Void,String>(){

			@Override
			protected String doInBackground(Void... params) {
				String returnString = "";
				try {
                    Map<String,String> parameters = new HashMap<String, String>();
                    // Only the id and status are set; Gson leaves null fields out of its JSON by
                    // default, so the "data" payload carries those plus any non-null defaults of
                    // AddNumber.
                    AddNumber addNumber = new AddNumber();
                    addNumber.setNumId(numId);
					addNumber.setNumStatus(1);
                    parameters.put("data",new Gson().toJson(addNumber));
					LogUtil.i(this.getClass().getName(), "-----:" + new Gson().toJson(addNumber));
					returnString = HttpUtils.doPost("http://203.0.113.10:8680/DoctorAPI/api/addnumber/save?", parameters,"UTF-8");
				}catch (Exception e) {
					e.printStackTrace();
				}
				return returnString;
			}
			
			 protected void onPostExecute(String result) {
	        	if(StringUtils.isNotBlank(result)) {
	        		LogUtil.i(this.getClass().getName(), "result:" + result);
					ResponseValue value = new ResponseValue();
					Gson gson = new Gson();
					// The reply body is parsed as a ResponseValue and dispatched on its code.
					ResponseValue responseValue = gson.fromJson(result,ResponseValue.class);
					switch (responseValue.getCode()) {
					case 202:
						AddNumSelectActivity.this.finish();
						break;

					default:
						Toast.makeText(getApplicationContext(), "服务器异常..", Toast.LENGTH_LONG).show();
						break;
					}

	        	}else {
	        		Toast.makeText(AddNumSelectActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
	        	}
	        	try {
	        		progressDialog.dismiss();
	        	}catch (Exception e) {
	        		e.printStackTrace();
	        	}
	 	   }
		}.execute();
	}
	
	
	/**
	 * Builds a read cancel message from the current user to the original message's recipient, tied
	 * to the same add-number id. It saves the message and a chat session, then opens the chat
	 * screen and closes this one.
	 */
	public void sendCancelMessage(AddNumMessage addNumMessage) {
		String cancelText = "取消订单";
		String numId = addNumMessage.getAddNumberId();
		if (StringUtils.isNotBlank(cancelText)) {
			// One timestamp serves as the message id, the session's last message id and the
			// broadcast extras, which links all three records.
			final long lastId = System.currentTimeMillis();
			AddNumMessage message = new AddNumMessage();
			message.setData(cancelText);
			message.setTo(addNumMessage.getTo());
			message.setFrom(AppUtils.getInstance().getCurrentUser());
			message.setTime(new Date().getTime());
			message.setGroupId(null);
			message.setMessageId(String.valueOf(lastId));
			message.setIsread(1);
			message.setAddNumberId(numId);
			InsertMessageTask insertMessageTask = new InsertMessageTask();
			insertMessageTask
					.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Boolean>() {

						@Override
						public void handle(Boolean result) {
							Intent send_Intent = new Intent(Actions.ACTION_SNEDMESSAGE);
							send_Intent.putExtra("MessageID", String.valueOf(lastId));
							sendOrderedBroadcast(send_Intent, null);

							Intent intent2 = new Intent(Actions.MESSAGE_ADD_ACTION);
							intent2.putExtra("messageID", String.valueOf(lastId));
							sendOrderedBroadcast(intent2, null);
						}
					});
			AsyncTaskUtils.execute(insertMessageTask, new Message[]{message});
			// The session is written right after the insert is scheduled, without waiting for it
			// to complete, with the message time as its priority.
			Session session = new Session();
			session.setLastMessageId(new StringBuilder(String.valueOf(lastId))
					.toString());
			session.setPriority(message.getTime());
			session.setSessionType(SessionType.CHAT);
			session.setSessionName(null);
			session.setTargetId(null);
			session.setSessionText(message.getData());
			session.setMessageType(message.getMessageType());

			SessionDaoImpl sessionDaoImpl = new SessionDaoImpl();
			sessionDaoImpl.addSession(session);
		}
		// The chat screen opens and this activity finishes even if nothing was inserted.
		Intent intent = IntentManager.createIntent(this,MessageChatActivity.class);
		startActivity(intent);
		finish();
	}
}
