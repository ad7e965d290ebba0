/*
 * Provides a compound view that lets the user pick Alipay (entry 0) or WeChat (entry 1). On the
 * confirm button it asks the server for an order through ChargePayTask and hands the returned
 * order string to the chosen payment SDK. The host sets doctor, patient, amount and the other
 * order fields through setters, and the view reads them only at click time. Alipay runs on a
 * worker thread and reports back through mHandler. Its finish message may run a follow-up step:
 * approving a NIM team join request in addGroup, then reporting to the server in confirm.
 */
package net.eltatra.doctor.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.Attrs.TipedInputStyleable;
import net.eltatra.doctor.activity.clinic.ClinicDorctorHoursActivity;
import net.eltatra.doctor.alipay.PayResult;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.task2.ChargePayTask;
import net.eltatra.doctor.task2.ChargePayTask.ChargePayParams;
import net.eltatra.doctor.task2.PatientCheckTask;
import net.eltatra.doctor.task2.PatientCheckTask.PatientCheckParams;
import net.eltatra.doctor.util2.LogUtils;
import net.eltatra.doctor.util2.PrefsUtil;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ToastUtil;

public class PayMethod2 extends LinearLayout implements View.OnClickListener
{
	/**
	 * Inflates the layout and wires listeners. selectedEntry keeps its default of 0, while the
	 * check icons keep whatever visibility the layout gives them.
	 */
	public PayMethod2(Context context)
	{
		super(context);
		this.init(context);
		this.context = context;
	}

	/**
	 * Reads the first attribute of the PayMethod styleable as the initial entry. Values outside
	 * 0..3 fall back to 0, so 5 selects Alipay, while 2 or 3 pass through and hide both check
	 * icons.
	 */
	public PayMethod2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// init must run before setSelectedEntry, because that method touches the icon views init
		// looks up.
		this.init(context);
		this.context = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				TipedInputStyleable.PayMethod);
		int index = typedArray.getInt(0, 0);
		setSelectedEntry((index >= 0 && index <= 3) ? index : 0);
		// Returns the TypedArray to the framework, so it must not be read after this line.
		typedArray.recycle();
	}

	public static final int clinicDorctor = 22222;
	Context context;
	/**
	 * Message codes for mHandler. RQF_PAY carries the raw result string, and RQF_FINISH is posted
	 * with no obj.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private static final int RQF_FINISH = 3;
	public static final String TAG = "alipay-doctor";
	/**
	 * 0 selects Alipay and 1 WeChat. The value is also sent to the server as the pay type string,
	 * so entry 1 sends "1".
	 */
	private int selectedEntry = 0;
	/**
	 * Order strings filled from the server's "order" key for the selected entry, or set directly
	 * by the host.
	 */
	private String aliOrder;
	private String wxOrder;
	private String fini;
	private String numId;
	private String user_id;
	private String patient_dpbumber;
	private String mid;
	private float money;
	/**
	 * Optional external dialog, shown before the follow-up step and dismissed when confirm gets
	 * its result. It is separate from the local order dialogs created in onClick.
	 */
	private LoadingDialog dialog;
	private String doctorNumber;
	private String patientNumber;
	private String str_groupId;
	/**
	 * Read on the finish path only when clickType is 1, where it chooses between the join/confirm
	 * step and simply closing.
	 */
	private Boolean isFillMoney;
	private String amount;
	private String clinicType;
	private String type;
	private LinearLayout aliEntry;
	private LinearLayout wechatEntry;
	private ImageView aliPaySelect;
	private ImageView wechatPaySelect;
	private Button gotoBtn;
	/**
	 * Set through setPayType. A value of 1 stores the clinicHomeCheck preference and enables the
	 * follow-up step. Any other value, including the default -1, just closes the Activity after
	 * payment.
	 */
	private int clickType = -1;

	/**
	 * Bound to the Looper of the thread that built the view. The worker thread in doAlipay
	 * therefore posts here instead of touching views itself.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg)
		{
			PayResult payResult = new PayResult((String) msg.obj);
			switch (msg.what)
			{
				case RQF_PAY:
					LogUtils.logError("result.getResult()", "result :" + payResult.getResult());
					break;
				case RQF_LOGIN:
					Toast.makeText(getContext(), payResult.getResult(), Toast.LENGTH_SHORT).show();
					break;
				case RQF_FINISH:
					// Finishing the screen and writing preferences need an Activity; in any other
					// context the message is ignored.
					if (getContext() instanceof Activity)
					{
						if (clickType == 1)
						{
							PrefsUtil.putString((Activity) getContext(), "clinicHomeCheck", "yuyue_patient");
							// With clinicType "0", it first approves a pending team join request;
							// any other value goes straight to confirm. Both pass op "2001", which
							// confirm reports as acceptance.
							if (isFillMoney)
							{

								if (dialog != null)
								{
									dialog.show();
								}
								if (clinicType.equals("0"))
								{
									addGroup("2001", mid, user_id, patient_dpbumber, str_groupId);
								} else
								{
									confirm("2001", mid, user_id, patient_dpbumber);
								}

							} else
							{
								((Activity) getContext()).finish();
							}

						} else if (clickType == 0)
						{
							((Activity) getContext()).finish();
						} else
						{

							((Activity) getContext()).finish();
						}
					}
					break;
			}
		};
	};

	/**
	 * Starts an Alipay payment with aliOrder, and a null or empty order only shows a toast. The
	 * new thread always posts RQF_PAY with the raw result. It then posts RQF_FINISH once for each
	 * ';'-separated part that names resultStatus together with 9000 or 8000.
	 */
	private void doAlipay()
	{
		try
		{
			if (aliOrder != null && !aliOrder.equals(""))
			{
				final String orderInfo = aliOrder;

				Runnable payRunnable = new Runnable() {

					@Override
					public void run()
					{
						// 构造支付对象
						com.alipay.e.a.b alipay = new com.alipay.e.a.b(
								(Activity) getContext());
						// 调用支付接口，获取支付结果
						String payResult = alipay.pay(orderInfo, true);
						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = payResult;
						// Posted before parsing, so the raw result is logged whatever the status.
						mHandler.sendMessage(msg);
						// 支付成功或处理中时，发送结束消息
						String[] result = payResult.split(";");
						if (result.length > 0)
						{
							for (String ss : result)
							{
								// A plain substring test: a part matches if it contains
								// resultStatus and either number anywhere in it.
								if (ss.contains("resultStatus")
										&& (ss.contains("9000") || ss
												.contains("8000")))
								{
									LogUtils.logInfo(TAG, "pay successed finish self");

									Message msg_finish = new Message();

									msg_finish.what = RQF_FINISH;
									mHandler.sendMessage(msg_finish);

								}
							}
						}
					}
				};

				// 支付调用会阻塞，放到子线程中执行
				Thread payThread = new Thread(payRunnable);
				payThread.start();

			} else
			{
				Toast.makeText(getContext(), "订单生成不正确！",
						Toast.LENGTH_LONG).show();
			}

		} catch (
				Exception e
				)
		{
			e.printStackTrace();
			Toast.makeText(getContext(), "Failure calling remote service",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Dispatches on the entry index: 0 goes to Alipay, 1 to WeChat, and any other value does
	 * nothing.
	 */
	private void doPay(int pay)
	{
		switch (pay)
		{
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
	 * Parses wxOrder as a flat JSON object of strings and copies its fields into a PayReq; every
	 * key read is lower-case except packageValue. Unlike the Alipay path, the Activity closes as
	 * soon as WeChat accepts the request, and RQF_FINISH is never posted here.
	 */
	private void doWeChatPay()
	{
		// create the wxapi
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// register app
		api.registerApp("YOUR_WECHAT_APP_ID");
		Gson gson = new Gson();
		Type type = new TypeToken<Map<String, String>>() {
		}.getType();
		Map<String, String> map = gson.fromJson(wxOrder, type);
		// create the request
		PayReq payReq = new PayReq();
		payReq.appId = map.get("appid");
		payReq.partnerId = map.get("partnerid");
		payReq.prepayId = map.get("prepayid");
		payReq.packageValue = map.get("packageValue");
		payReq.nonceStr = map.get("noncestr");
		payReq.timeStamp = map.get("timestamp");
		payReq.sign = map.get("sign");
		// send the request
		boolean b = api.sendReq(payReq);
		// If sendReq returns false, the screen stays open so the user can press the button again.
		if (b && getContext() instanceof Activity)
		{
			if (clickType == 1)
			{
				PrefsUtil.putString((Activity) getContext(), "clinicHomeCheck", "yuyue_patient");
			}
			((Activity) getContext()).finish();
		}

	}

	/**
	 * Inflates pay_method_selector into this layout and keeps its two check icons, two entry rows
	 * and the confirm button. All three clickable views route to onClick.
	 */
	private void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pay_method_selector, this);
		aliPaySelect = (ImageView) this.findViewById(R.id.ali_pay_select);
		wechatPaySelect = (ImageView) this.findViewById(R.id.wechat_pay_select);
		aliEntry = (LinearLayout) this.findViewById(R.id.ali_entry);
		wechatEntry = (LinearLayout) this.findViewById(R.id.wechat_entry);
		gotoBtn = (Button) this.findViewById(R.id.goto_select_money_btn);

		aliEntry.setOnClickListener(this);
		wechatEntry.setOnClickListener(this);
		gotoBtn.setOnClickListener(this);
	}

	/***
	 * 医生加入群组
	 * @param user_id （申请者账号）
	 * @param groupId （群id）
	 */
	public void addGroup(String op, String mid, String user_id, String dpb, String groupId)
	{
		List<SystemMessage> systemMessageList = NIMClient.getService(SystemMessageService.class).querySystemMessagesBlock(0, 65536);
		if (systemMessageList != null)
		{
			for (SystemMessage temp : systemMessageList)
			{
				Log.i("aa", "temp.getTargetId()=" + temp.getTargetId() + "  temp.getFromAccount()=" + temp
						.getFromAccount());
				if (temp.getTargetId().equals(groupId)
						&& temp.getFromAccount().equals(user_id))
				{
					NIMClient.getService(TeamService.class).passApply(temp.getTargetId(), temp.getFromAccount()).setCallback(new RequestCallback<Void>()
					{
						@Override
						public void onSuccess(Void aVoid)
						{
							confirm(op, mid, user_id, dpb);
							Toast.makeText(context, "加入成功！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onFailed(int i)
						{
							Toast.makeText(context, "加入医生失败，请重试！", Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onException(Throwable throwable)
						{
							Toast.makeText(context, "加入医生失败，请重试！", Toast.LENGTH_SHORT).show();
						}

					});
					// Handles only the first matching message. Returning here also skips the
					// fallback confirm below, so confirm is not sent twice.
					return;
				}

			}
		}
		confirm(op, mid, user_id, dpb);
	}

	/**
	 * Sends op, mid, user_id and dpb through PatientCheckTask. A result of exactly "0" counts as
	 * success: it toasts acceptance for "2001" and rejection otherwise, then calls
	 * ClinicDorctorHoursActivity.GoneBt. Any other result shows a failure toast. The shared dialog
	 * is dismissed on both paths, and the hosting Activity is finished afterwards.
	 */
	public void confirm(final String op, String mid, String user_id, String dpb)
	{
		final PatientCheckParams params = new PatientCheckTask.PatientCheckParams(mid, user_id, dpb, op);
		PatientCheckTask task = new PatientCheckTask();
		task.setOnPostExecuteHandler(new PostExecuteHandler<String>()
		{
			@Override
			public void handle(String result)
			{
				if (result != null && result.equals("0"))
				{
					if (op.equals("2001"))
					{
						ToastUtil.showToast("参与成功");
						ClinicDorctorHoursActivity.GoneBt();

					} else
					{
						ToastUtil.showToast("成功拒绝");
						ClinicDorctorHoursActivity.GoneBt();
					}
					if (dialog != null)
					{
						dialog.dismiss();
					}

				} else
				{
					ToastUtil.showToast("抱歉添加失败！请返回重试");
					if (dialog != null)
					{
						dialog.dismiss();
					}
				}
				((Activity) getContext()).finish();
			}
		});
		// Unlike the order task in onClick, this task is started with execute directly rather than
		// through TaskExecutor.
		task.execute(params);
	}

	public String getAliOrder()
	{
		return aliOrder;
	}

	public String getAmount()
	{
		return amount;
	}

	public String getClinicType()
	{
		return clinicType;
	}

	public LoadingDialog getDialog()
	{
		return dialog;
	}

	public String getDoctorNumber()
	{
		return doctorNumber;
	}

	public String getFini()
	{
		return fini;
	}

	public Boolean getIsFillMoney()
	{
		return isFillMoney;
	}

	public float getMoney()
	{
		return money;
	}

	public String getNumId()
	{
		return numId;
	}

	public String getPatientNumber()
	{
		return patientNumber;
	}

	public String getPatient_dpbumber()
	{
		return patient_dpbumber;
	}

	public int getSelectedEntry()
	{
		return selectedEntry;
	}

	public String getStr_groupId()
	{
		return str_groupId;
	}

	public String getType()
	{
		return type;
	}

	public String getUser_id()
	{
		return user_id;
	}

	public String getWxOrder()
	{
		return wxOrder;
	}

	public String getmId()
	{
		return mid;
	}

	/**
	 * Entry rows update selectedEntry and the check icons. The confirm button builds
	 * ChargePayParams from doctorNumber and patientNumber, plus numId and type when they are
	 * non-empty. The two branches differ only in amount: the first runs when amount is non-null
	 * and sends it if non-empty, the second runs when it is null. A missing or empty "order" in
	 * the reply only closes the loading dialog.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			switch (v.getId())
			{
				case R.id.ali_entry:
					selectedEntry = 0;
					this.aliPaySelect.setVisibility(View.VISIBLE);
					this.wechatPaySelect.setVisibility(View.GONE);
					break;
				case R.id.wechat_entry:
					selectedEntry = 1;
					this.aliPaySelect.setVisibility(View.GONE);
					this.wechatPaySelect.setVisibility(View.VISIBLE);
					break;
				case R.id.goto_select_money_btn:
					//先生成订单，在调用支付

					if (doctorNumber != null && !doctorNumber.equals("")
							&& this.patientNumber != null
							&& !this.patientNumber.equals("")
							&& amount != null)
					{
						ChargePayParams params2 = new ChargePayParams(doctorNumber,
								this.patientNumber);
						params2.setPayType(this.selectedEntry + "");
						if (numId != null && !numId.equals(""))
						{

							params2.setNumId(numId);
						}
						if (type != null && !type.equals(""))
						{
							params2.setType(type);
						}
						if (amount != null && !amount.equals(""))
						{
							params2.setAmount(amount);
						}

						ChargePayTask task2 = new ChargePayTask();

						// A new dialog for each click, shadowing the field. It is shown before the
						// task runs and dismissed when it returns.
						final LoadingDialog dialog = new LoadingDialog(getContext(),
								"正在生成订单，请稍等...");
						task2.setOnPreExecuteHandler(new PreExecuteHandler()
						{
							@Override
							public void handle()
							{
								dialog.show();
							}
						});
						task2.setOnPostExecuteHandler(new PostExecuteHandler<Map<String, String>>()
						{
							@Override
							public void handle(Map<String, String> t)
							{
								// Any exception from dismiss is printed and ignored, so the order
								// is still handled.
								try
								{
									dialog.dismiss();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
								if (t != null && t.get("order") != null
										&& !t.get("order").equals(""))
								{
									// selectedEntry is read when the reply arrives, not when the
									// button was pressed. Switching entries while the order is
									// generated pays with the newly chosen method.
									switch (selectedEntry)
									{
										case 0:
											aliOrder = t.get("order");
											break;

										case 1:
											wxOrder = t.get("order");
											break;

										default:
											break;
									}

									doPay(selectedEntry);
								}
							}
						});
						TaskExecutor.execute(task2, params2);
					} else if (doctorNumber != null && !doctorNumber.equals("")
							&& this.patientNumber != null
							&& !this.patientNumber.equals(""))
					{
						ChargePayParams params2 = new ChargePayParams(doctorNumber,
								this.patientNumber);
						params2.setPayType(this.selectedEntry + "");
						if (numId != null && !numId.equals(""))
						{

							params2.setNumId(numId);
						}
						if (type != null && !type.equals(""))
						{
							params2.setType(type);
						}

						ChargePayTask task2 = new ChargePayTask();

						final LoadingDialog dialog = new LoadingDialog(getContext(),
								"正在生成订单，请稍等...");
						task2.setOnPreExecuteHandler(new PreExecuteHandler()
						{
							@Override
							public void handle()
							{
								dialog.show();
							}
						});
						task2.setOnPostExecuteHandler(new PostExecuteHandler<Map<String, String>>()
						{
							@Override
							public void handle(Map<String, String> t)
							{
								try
								{
									dialog.dismiss();
								} catch (Exception e)
								{
									e.printStackTrace();
								}
								if (t != null && t.get("order") != null
										&& !t.get("order").equals(""))
								{
									switch (selectedEntry)
									{
										case 0:
											aliOrder = t.get("order");
											break;

										case 1:
											wxOrder = t.get("order");
											break;

										default:
											break;
									}

									doPay(selectedEntry);
								}
							}
						});
						// Same submission as the first branch, just without an amount.
						TaskExecutor.execute(task2, params2);
					}

			}
		}
	}

	public void setAliOrder(String aliOrder)
	{
		this.aliOrder = aliOrder;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	/**
	 * Compared with "0" on the finish path when clickType is 1 and isFillMoney is true.
	 */
	public void setClinicType(String clinicType)
	{
		this.clinicType = clinicType;
	}

	public void setDialog(LoadingDialog dialog)
	{
		this.dialog = dialog;
	}

	public void setDoctorNumber(String doctorNumber)
	{
		this.doctorNumber = doctorNumber;
	}

	public void setFini(String fini)
	{
		this.fini = fini;
	}

	/**
	 * Must be set before an Alipay payment with clickType 1 reaches RQF_FINISH, because it is
	 * unboxed there.
	 */
	public void setIsFillMoney(Boolean isFillMoney)
	{
		this.isFillMoney = isFillMoney;
	}

	public void setMoney(float money)
	{
		this.money = money;
	}

	public void setNumId(String numId)
	{
		this.numId = numId;
	}

	public void setPatientNumber(String patientNumber)
	{
		this.patientNumber = patientNumber;
	}

	public void setPatient_dpbumber(String patient_dpbumber)
	{
		this.patient_dpbumber = patient_dpbumber;
	}

	/**
	 * Stores clickType, not selectedEntry; the payment method is chosen with setSelectedEntry.
	 */
	public void setPayType(int clickType)
	{
		this.clickType = clickType;
	}

	/**
	 * No range check: values other than 0 and 1 hide both icons and make doPay do nothing. It
	 * needs the views from init, which both constructors provide.
	 */
	public void setSelectedEntry(int payType)
	{
		this.selectedEntry = payType;
		this.aliPaySelect.setVisibility(this.selectedEntry == 0 ? View.VISIBLE
				: View.GONE);
		this.wechatPaySelect.setVisibility(this.selectedEntry == 1 ? View.VISIBLE
				: View.GONE);

	}

	/**
	 * Team id that addGroup matches against system message targets.
	 */
	public void setStr_groupId(String str_groupId)
	{
		this.str_groupId = str_groupId;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}

	public void setWxOrder(String wxOrder)
	{
		this.wxOrder = wxOrder;
	}

	/**
	 * Passed as mid to PatientCheckParams on the follow-up step.
	 */
	public void setmId(String mid)
	{
		this.mid = mid;
	}

}
