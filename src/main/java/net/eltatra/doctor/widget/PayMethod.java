/*
 * A compound view that lets the user pick Alipay or WeChat Pay, creates an order on the server and
 * hands that order to the chosen payment SDK. Callers set the doctor and patient numbers, and
 * optionally numId and type, before the go button is pressed. onClick sends these through
 * CreateOrderByPayTypeTask, stores the returned order string in aliOrder or wxOrder according to
 * selectedEntry, and then calls doPay. Alipay runs on a background thread and reports back through
 * mHandler, which finishes the host Activity on a matching status; WeChat finishes the Activity as
 * soon as sendReq reports the request was sent.
 */
package net.eltatra.doctor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.external.alipay.Result;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.CreateOrderByPayTypeTask;
import net.eltatra.doctor.utils.AsyncTaskUtils;
import net.eltatra.doctor.utils.LogUtil;

public class PayMethod extends LinearLayout implements View.OnClickListener {

	private ImageView aliPaySelect;
	private ImageView wechatPaySelect;

	private LinearLayout aliEntry;
	private LinearLayout wechatEntry;

	private Button gotoBtn;

	/**
	 * 0 selects Alipay and 1 selects WeChat; the same number is sent to the server as the payType
	 * string, for example "1" for WeChat.
	 */
	private int selectedEntry = 0;

	private String doctorNumber;

	private String patientNumber;

	private String type;

	private String numId;

	/**
	 * Raw order string passed unchanged to AliPay.pay.
	 */
	private String aliOrder;

	/**
	 * JSON object of string fields that doWeChatPay parses into a PayReq.
	 */
	private String wxOrder;

	private float money;

	/**
	 * Assigned after init in both constructors and read only when creating the WeChat API; the
	 * rest of the class uses getContext().
	 */
	Context context;


	public String getDoctorNumber() {
		return doctorNumber;
	}

	public String getPatientNumber() {
		return patientNumber;
	}

	public void setDoctorNumber(String doctorNumber) {
		this.doctorNumber = doctorNumber;
	}

	public void setPatientNumber(String patientNumber) {
		this.patientNumber = patientNumber;
	}

	public String getType() {
		return type;
	}

	public String getNumId() {
		return numId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setNumId(String numId) {
		this.numId = numId;
	}

	public String getAliOrder() {
		return aliOrder;
	}

	public void setAliOrder(String aliOrder) {
		this.aliOrder = aliOrder;
	}

	public String getWxOrder() {
		return wxOrder;
	}

	public void setWxOrder(String wxOrder) {
		this.wxOrder = wxOrder;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	/**
	 * The layout is inflated with this view as its root, so the lookups below find its children.
	 * Both constructors run this first because setSelectedEntry touches the check-mark images.
	 */
	private void init(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.pay_method_selector, this);

		aliPaySelect = (ImageView) findViewById(R.id.ali_pay_select);
		wechatPaySelect = (ImageView) findViewById(R.id.wechat_pay_select);

		aliEntry = (LinearLayout) findViewById(R.id.ali_entry);
		wechatEntry = (LinearLayout) findViewById(R.id.wechat_entry);
		gotoBtn = (Button) findViewById(R.id.goto_select_money_btn);

		aliEntry.setOnClickListener(this);
		wechatEntry.setOnClickListener(this);
		gotoBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (null != v) {
			switch (v.getId()) {
				case R.id.ali_entry:
					selectedEntry = 0;
					aliPaySelect.setVisibility(View.VISIBLE);
					wechatPaySelect.setVisibility(View.GONE);
					break;
				case R.id.wechat_entry:
					selectedEntry = 1;
					aliPaySelect.setVisibility(View.GONE);
					wechatPaySelect.setVisibility(View.VISIBLE);

					break;
				// An order is created only when both numbers are non-empty; otherwise the press
				// does nothing and shows no message.
				case R.id.goto_select_money_btn:
					if (null != doctorNumber && !doctorNumber.equals("") &&
							null != patientNumber && !patientNumber.equals("")) {

						CreateOrderByPayTypeTask.CreateOrderArgs args = new CreateOrderByPayTypeTask.CreateOrderArgs(doctorNumber, patientNumber);

						args.setPayType(Integer.toString(selectedEntry));
						if (null != numId && !numId.equals("")) {
							args.setNumId(numId);
						}
						if (null != type && !type.equals("")) {
							args.setType(type);
						}
						CreateOrderByPayTypeTask createOrderByPayTypeTask = new CreateOrderByPayTypeTask();

						final CustomProgressDialog dialog = new CustomProgressDialog(this.getContext(), "正在生成订单，请稍等...");

						createOrderByPayTypeTask.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {

							@Override
							public void handle() {
								dialog.show();
							}
						});
						createOrderByPayTypeTask.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Map<String, String>>() {
							@Override
							public void handle(Map<String, String> result) {
								// The dismiss is wrapped so that an exception from the dialog
								// cannot stop the order being stored and paid.
								try {
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// selectedEntry is read when the task finishes, not when the
								// button was pressed, so the order goes to whichever entry is
								// selected at that moment.
								if (null != result && null != result.get("order") && !result.get("order").equals("")) {
									switch (selectedEntry) {
										case 0:
											aliOrder = result.get("order");
											break;
										case 1:
											wxOrder = result.get("order");
											break;
										default:
											break;
									}
									doPay(selectedEntry);
								}
							}
						});
						AsyncTaskUtils.execute(createOrderByPayTypeTask, new CreateOrderByPayTypeTask.CreateOrderArgs[]{args});
					}
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Values other than 0 or 1 hide both check marks, and doPay then starts no payment.
	 */
	public void setSelectedEntry(int selectedEntry) {
		this.selectedEntry = selectedEntry;
		aliPaySelect.setVisibility(this.selectedEntry == 0 ? View.VISIBLE : View.GONE);
		wechatPaySelect.setVisibility(this.selectedEntry == 1 ? View.VISIBLE : View.GONE);
	}

	public int getSelectedEntry() {
		return selectedEntry;
	}

	public PayMethod(Context context) {
		super(context);
		init(context);
		this.context = context;
	}

	public PayMethod(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
		this.context = context;
		// Index 0 of the PayMethod styleable gives the initial selection, defaulting to 0;
		// anything below 0 or above 3 is reset to 0.
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PayMethod);
		int selected = typedArray.getInt(0, 0);
		if (selected < 0) {
			selected = 0;
		} else if (selected > 3) {
			selected = 0;
		}
		setSelectedEntry(selected);
		typedArray.recycle();
	}

	private void doPay(int selectedEntry) {
		switch (selectedEntry) {
			case 0:
				doAlipay();
				break;
			case 1:
				doWeChatPay();
				break;
			default:
				break;
		}
	}

	/**
	 * Registers the app id, then copies the parsed wxOrder keys into a PayReq. The key
	 * "packageValue" is camel-cased, while the other keys are lowercase.
	 */
	private void doWeChatPay() {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		Gson gson = new Gson();

		Type type = new TypeToken<Map<String, String>>() {
		}.getType();
		Map<String, String> parameters = gson.fromJson(wxOrder, type);

		PayReq request = new PayReq();
		request.appId = parameters.get("appid");
		request.partnerId = parameters.get("partnerid");
		request.prepayId = parameters.get("prepayid");
		request.packageValue = parameters.get("packageValue");
		request.nonceStr = parameters.get("noncestr");
		request.timeStamp = parameters.get("timestamp");
		request.sign = parameters.get("sign");
		boolean ret = msgApi.sendReq(request);
		if (ret && getContext() instanceof Activity) {
			((Activity) (getContext())).finish();
		}

	}

	public static final String TAG = "alipay-doctor";
	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;

	private static final int RQF_FINISH = 3;

	/**
	 * An empty or missing order only shows a toast. AliPay.pay blocks until it returns, so it runs
	 * on its own thread; the catch below covers only creating and starting that thread.
	 */
	private void doAlipay() {
		try {
			if (null == aliOrder || aliOrder.equals("")) {
				Toast.makeText(getContext(), "订单生成不正确！", Toast.LENGTH_LONG).show();
				return;
			}
			new Thread() {
				public void run() {
					// getContext() must be an Activity here; a failed cast would throw inside the
					// new thread, outside the catch.
					AliPay alipay = new AliPay((Activity) getContext(), mHandler);
					String result = alipay.pay(aliOrder);
					LogUtil.i(TAG, "result = " + result);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);

					// For example, "resultStatus={9000};memo={}" splits into two segments, and the
					// first contains both "resultStatus" and "9000", so RQF_FINISH is posted.
					String[] resList = result.split(";");
					if (resList.length > 0) {
						for (String res : resList) {
							if (res.contains("resultStatus")) {
								if (res.contains("9000") || res.contains("8000")) {
									LogUtil.i(TAG, "pay successed finish self");
									Message fMsg = new Message();
									fMsg.what = RQF_FINISH;
									mHandler.sendMessage(fMsg);
								}
							}
						}
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(getContext(), "Failure calling remote service", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Created with the no-argument Handler constructor while the view is being built, so it is
	 * bound to that thread's Looper. The toast and finish calls then run on that thread rather
	 * than on the payment thread.
	 */
	Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// A Result is built for every message, including RQF_FINISH, which sends no obj and so
			// passes null.
			Result resultObj = new Result((String) msg.obj);
			switch (msg.what) {
				case RQF_PAY:
					LogUtil.e("result.getResult()", "result :" + resultObj.getResult());
					break;
				case RQF_LOGIN:
					Toast.makeText(getContext(), resultObj.getResult(), Toast.LENGTH_SHORT).show();
					break;
				case RQF_FINISH:
					if (getContext() instanceof Activity) {
						((Activity) (getContext())).finish();
					}
					break;
				default:
					break;
			}
		}

	};
}
