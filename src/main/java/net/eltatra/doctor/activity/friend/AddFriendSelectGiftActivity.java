/*
 * Lets the user choose an amount of 5, 8, 10 or a custom value from
 * AddFriendSelectGiftInputActivity, add a message, confirm, and submit it with SendGiftTask, then
 * opens NewPayForActivity with the returned gift number and amount and closes itself. onCreate
 * reads the payer and payee details from intent extras and creates the Handler. It then runs
 * initData, whose GiftListTask result is stored in descList and drawn into wallList by
 * inputDescItem, posted through reflushRunnable. curPrice is the shared selection state: the
 * amount tiles and onActivityResult write it, and submit and openPay read it.
 */
package net.eltatra.doctor.activity.friend;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.PaymentRecord;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.GiftListTask;
import net.eltatra.doctor.task2.SendGiftTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.ImageLoader2;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.widget.CircularImage;
import net.eltatra.doctor.widget.GiftDescView;

public class AddFriendSelectGiftActivity extends BaseActivity implements View.OnClickListener {
	
	@FieldOrdinal(R.id.about_btn_back)
	ImageButton backBtn;
	@FieldOrdinal(R.id.about_title)
	TextView title;
	@FieldOrdinal(R.id.add_friend_select_doctor_name)
	TextView select_doctor_name;
	@FieldOrdinal(R.id.add_friend_select_doctor_header)
	CircularImage select_doctor_header;
	@FieldOrdinal(R.id.add_friend_select_gift_five_btn)
	RelativeLayout select_five_btn;
	@FieldOrdinal(R.id.add_friend_select_gift_five_selected)
	View select_five_selected;
	@FieldOrdinal(R.id.add_friend_select_gift_five_selected_boder)
	RelativeLayout select_five_selected_border;
	@FieldOrdinal(R.id.add_friend_select_gift_five_value)
	TextView select_five_value;
	@FieldOrdinal(R.id.add_friend_select_gift_eight_btn)
	RelativeLayout select_eight_btn;
	@FieldOrdinal(R.id.add_friend_select_gift_eight_selected)
	View select_eight_selected;
	@FieldOrdinal(R.id.add_friend_select_gift_eight_selected_boder)
	RelativeLayout select_eight_selected_border;
	@FieldOrdinal(R.id.add_friend_select_gift_eight_value)
	TextView select_eight_value;
	@FieldOrdinal(R.id.add_friend_select_gift_ten_btn)
	RelativeLayout select_ten_btn;
	@FieldOrdinal(R.id.add_friend_select_gift_ten_selected)
	View select_ten_selected;
	@FieldOrdinal(R.id.add_friend_select_gift_ten_selected_boder)
	RelativeLayout select_ten_selected_border;
	@FieldOrdinal(R.id.add_friend_select_gift_ten_value)
	TextView select_ten_value;
	@FieldOrdinal(R.id.add_friend_select_gift_custom_btn)
	RelativeLayout select_custom_btn;
	@FieldOrdinal(R.id.add_friend_select_gift_custom_selected)
	View select_custom_selected;
	@FieldOrdinal(R.id.add_friend_select_gift_custom_selected_boder)
	RelativeLayout select_custom_selected_border;
	@FieldOrdinal(R.id.add_friend_select_gift_custom_value)
	TextView select_custom_value;
	@FieldOrdinal(R.id.add_friend_select_input_desc)
	EditText select_input_desc;
	@FieldOrdinal(R.id.add_friend_select_submit)
	Button submitBtn;
	@FieldOrdinal(R.id.add_friend_select_wall_title)
	TextView wallTitle;
	@FieldOrdinal(R.id.add_friend_select_wall_content)
	LinearLayout wallList;
	
	
	
	private String payerNumber;
	private String payeeNumber;
	private String payeeHeader;
	private String payeeName;
	
	/**
	 * Zero means no amount chosen yet. Submit rejects any value of zero or less, and the custom
	 * tile passes this as oldPrice only when it is non-zero.
	 */
	private int curPrice = 0;
	/**
	 * Taken from the message field at submit time and sent as the description in
	 * SendGiftTask.GiftParams.
	 */
	private String curDesc = null;
	
	/**
	 * Read from the intent. openPay replaces a null or empty value with "1" and keeps it in this
	 * field, so later submits reuse it.
	 */
	private String orderType = null;
	
	/**
	 * Holds the last non-empty result of GiftListTask for inputDescItem to render.
	 */
	List<PaymentRecord> descList;
	
	/**
	 * Created in onCreate before initData runs, so the task's post-execute callback finds it
	 * non-null and can post reflushRunnable. Posting goes to the thread that created it.
	 */
	private Handler handler = null;
	
	public static void startGiftActivity() {
		
	}
	
	/**
	 * Renders descList through the handler, so the views are added on the thread that owns the
	 * handler.
	 */
	Runnable reflushRunnable =new Runnable(){
		  public void run(){
			  inputDescItem();
		    }
		};
	
	/**
	 * The loading dialog is shown in the pre-execute callback and dismissed in the post-execute
	 * callback. The task only starts when payeeNumber is non-empty; otherwise nothing loads and
	 * the wall stays empty. A null or empty list leaves descList untouched.
	 */
	private void initData() {
		final LoadingDialog dialog = new LoadingDialog(AddFriendSelectGiftActivity.this, "正在加载，请稍候...");
		GiftListTask task = new GiftListTask();
		task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
            @Override
            public void handle() {
                dialog.show();
            }
        });
		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<List<PaymentRecord>>() {
            @Override
            public void handle(List<PaymentRecord> pmList) {
            	// A dismiss failure is only logged, so the result is still processed.
            	try {
            		dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	if (null!=pmList&&pmList.size()>0) {
            		descList = pmList;
            		if (null != handler&&null!=reflushRunnable) {
            			// This thread only posts the runnable; inputDescItem itself runs on the
            			// handler's thread, not on this one.
            			new Thread(){ 
            				public void run() { 
            					//发送到handler中处理
            					handler.post(reflushRunnable); 
            				};
            			}.start();
            		}
				}
            }
        });
		if (null != payeeNumber && !payeeNumber.equals("")) {
			TaskExecutor.execute(task, new String[] {payeeNumber});
		}
	}
	
	/**
	 * Wires every clickable view to onClick and fills the header. The avatar comes from
	 * payeeHeader when it is non-empty and from the default drawable otherwise. Both Exception and
	 * OutOfMemoryError from image loading are caught, so a failed image leaves the screen usable.
	 */
	private void initView() {
		select_five_btn.setOnClickListener(this);
		select_eight_btn.setOnClickListener(this);
		select_ten_btn.setOnClickListener(this);
		select_custom_btn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		
		try {
			if (payeeHeader != null && !"".equals(payeeHeader)) {
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(payeeHeader),
						select_doctor_header, ImageLoader2.getDefaultDisplayOptions());
			} else {
				ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.head),
						select_doctor_header, ImageLoader2.getDefaultDisplayOptions());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		// Both name labels keep their layout text when payeeName is null or empty.
		if (payeeName != null && !"".equals(payeeName)) {
			select_doctor_name.setText(payeeName);
			wallTitle.setText(payeeName);
		}
	}
	
	/**
	 * Extras must be read first, because initData needs payeeNumber and initView needs payeeHeader
	 * and payeeName. The handler must exist before initData registers its callback.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend_select_gift);
        Intent intent = getIntent();
        if (null != intent) {
			payerNumber = intent.getStringExtra("payerNumber");
			payeeNumber = intent.getStringExtra("payeeNumber");
			payeeHeader = intent.getStringExtra("payeeHeader");
			payeeName = intent.getStringExtra("payeeName");
			orderType = intent.getStringExtra("orderType");
		}
        handler = new Handler();
        initData();
        initView();
    }
	
	/**
	 * Shows a confirmation quoting curPrice. On confirm, both phone numbers must be non-empty or
	 * only a toast appears. The task sends payee, payer, the price as a string, curDesc and
	 * orderType. A null result map only dismisses the loading dialog, leaving the user on this
	 * screen.
	 */
	private void openPay() {
		ConfirmDialog dialog = new ConfirmDialog(AddFriendSelectGiftActivity.this, "信息", "您确定要向医生支付"+curPrice+"元心意吗？");
		dialog.setOnConfirmHandler(new ConfirmDialog.ConfirmHandler() {
            @Override
            public void handle() {
            	
            	if (null==payerNumber||payerNumber.equals("")||null==payeeNumber||payeeNumber.equals("")) {
					Toast.makeText(AddFriendSelectGiftActivity.this, "信息不完整设置失败！", Toast.LENGTH_SHORT).show();
				}else {
					final LoadingDialog dialog = new LoadingDialog(AddFriendSelectGiftActivity.this, "正在加载，请稍候...");
					SendGiftTask task = new SendGiftTask();
					if (null==orderType||orderType.equals("")) {
						orderType = "1";
					}
                    SendGiftTask.GiftParams params = new SendGiftTask.GiftParams(payeeNumber, payerNumber, Integer.toString(curPrice), curDesc,orderType);
                    task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                        @Override
                        public void handle() {
                            dialog.show();
                        }
                    });
                    task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, String>>() {
                        @Override
                        public void handle(Map<String, String> resultMap) {
                        	try {
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
                        	if (null!=resultMap) {
                        		Intent intent = IntentHelper.createIntent(AddFriendSelectGiftActivity.this, NewPayForActivity.class);
                        		// giftno becomes numId and amount becomes fee, each only when
                        		// present and non-empty; the remaining extras are fixed values
                        		// plus both numbers.
                        		if (resultMap.containsKey("giftno")&&null!=resultMap.get("giftno")&&!resultMap.get("giftno").equals("")) {
                        			intent.putExtra("numId", resultMap.get("giftno"));
								}
                        		if (resultMap.containsKey("amount")&&null!=resultMap.get("amount")&&!resultMap.get("amount").equals("")) {
                        			intent.putExtra("fee", resultMap.get("amount"));
								}
                        		
                        		intent.putExtra("doctorNumber", payeeNumber);
                        		intent.putExtra("patientNumber", payerNumber);
                        		intent.putExtra("type", "gift");
                        		intent.putExtra("desc", "送心意");
                        		intent.putExtra("memo", "给医生送心意，1小时无效果退回");
                        		AddFriendSelectGiftActivity.this.startActivity(intent);
                        		// Finishing here means going back from the payment screen skips
                        		// this form.
                        		AddFriendSelectGiftActivity.this.finish();
							}
                        }
                    });
                    TaskExecutor.execute(task, new SendGiftTask.GiftParams[] {params});
                }
            }
        });
		dialog.show();
	}
	
	/**
	 * Selected state hides the plain background view, shows the border view and turns the text
	 * white. Unselected state reverses this with amber text, rgb(255, 180, 0). The other three
	 * status methods do the same for their own tile.
	 */
	private void setFiveBtnStatus(boolean isSelected){
		if (isSelected) {
			select_five_selected.setVisibility(View.GONE);
			select_five_value.setTextColor(Color.rgb(255, 255, 255));
			select_five_selected_border.setVisibility(View.VISIBLE);
		}else {
			select_five_selected.setVisibility(View.VISIBLE);
			select_five_value.setTextColor(Color.rgb(255, 180, 0));
			select_five_selected_border.setVisibility(View.GONE);
		}
	}
	private void setEightBtnStatus(boolean isSelected){
		if (isSelected) {
			select_eight_selected.setVisibility(View.GONE);
			select_eight_value.setTextColor(Color.rgb(255, 255, 255));
			select_eight_selected_border.setVisibility(View.VISIBLE);
		}else {
			select_eight_selected.setVisibility(View.VISIBLE);
			select_eight_value.setTextColor(Color.rgb(255, 180, 0));
			select_eight_selected_border.setVisibility(View.GONE);
		}
	}
	private void setTenBtnStatus(boolean isSelected){
		if (isSelected) {
			select_ten_selected.setVisibility(View.GONE);
			select_ten_value.setTextColor(Color.rgb(255, 255, 255));
			select_ten_selected_border.setVisibility(View.VISIBLE);
		}else {
			select_ten_selected.setVisibility(View.VISIBLE);
			select_ten_value.setTextColor(Color.rgb(255, 180, 0));
			select_ten_selected_border.setVisibility(View.GONE);
		}
	}
	private void setCustomBtnStatus(boolean isSelected){
		if (isSelected) {
			select_custom_selected.setVisibility(View.GONE);
			select_custom_value.setTextColor(Color.rgb(255, 255, 255));
			select_custom_selected_border.setVisibility(View.VISIBLE);
		}else {
			select_custom_selected.setVisibility(View.VISIBLE);
			select_custom_value.setTextColor(Color.rgb(255, 180, 0));
			select_custom_selected_border.setVisibility(View.GONE);
		}
	}
	


	/**
	 * Each fixed tile selects itself, clears the other three and sets curPrice, e.g. tapping the
	 * eight tile makes curPrice 8. The custom tile changes nothing here; its selection happens in
	 * onActivityResult once an amount comes back.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.about_btn_back:
				finish();
				break;
			case R.id.add_friend_select_gift_five_btn:
				setFiveBtnStatus(true);
				setEightBtnStatus(false);
				setTenBtnStatus(false);
				setCustomBtnStatus(false);
				curPrice = 5;
				break;
			case R.id.add_friend_select_gift_eight_btn:
				setFiveBtnStatus(false);
				setEightBtnStatus(true);
				setTenBtnStatus(false);
				setCustomBtnStatus(false);
				curPrice = 8;
				break;
			case R.id.add_friend_select_gift_ten_btn:
				setFiveBtnStatus(false);
				setEightBtnStatus(false);
				setTenBtnStatus(true);
				setCustomBtnStatus(false);
				curPrice = 10;
				break;
			case R.id.add_friend_select_gift_custom_btn:
				intent = IntentHelper.createIntent(this, AddFriendSelectGiftInputActivity.class);
				if (0!=curPrice) {
					intent.putExtra("oldPrice", curPrice);
				}
				// Request code 9012 is the one onActivityResult checks for the custom amount.
				IntentHelper.startIntentForResult(this, intent, 9012);
				break;
			case R.id.add_friend_select_submit:
				// Amount is checked before the message, so with neither set only the amount toast
				// appears.
				if (curPrice<=0) {
					Toast.makeText(this, "请先选择金额！", Toast.LENGTH_LONG).show();
					break;
				}else {
					// The message is stored even if empty, but openPay is reached only with
					// non-empty text.
					curDesc = select_input_desc.getText().toString();
					if (null==curDesc||curDesc.equals("")) {
						Toast.makeText(this, "请留下几句感谢医生的话", Toast.LENGTH_LONG).show();
						break;
					}else {
						openPay();
					}
				}
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null data intent are checked before reading
		// customAmount.
		if (requestCode==9012&&data!=null) {
			String customAmount = data.getStringExtra("customAmount");
			// A non-empty amount shows with the "元" suffix, marks only the custom tile as selected
			// and becomes curPrice. The input screen allows up to four digits, so "0250" parses to
			// 250.
			if (null!=customAmount&&!customAmount.equals("")) {
				select_custom_value.setText(customAmount+"元");
				setFiveBtnStatus(false);
				setEightBtnStatus(false);
				setTenBtnStatus(false);
				setCustomBtnStatus(true);
				try {
					curPrice = Integer.parseInt(customAmount);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Appends one GiftDescView per non-null record, each with its bottom line shown. The line is
	 * then hidden on the last view added, so the list has no trailing separator; with three
	 * records only the first two keep their lines. Existing children of wallList are not removed,
	 * so each call adds to what is already there.
	 */
	private void inputDescItem(){
		if (null!=descList&&descList.size()>0) {
			GiftDescView descView = null;
			for (PaymentRecord pm : descList) {
				if (null!=pm) {
					descView = new GiftDescView(AddFriendSelectGiftActivity.this);
					descView.setData(pm);
					descView.setBottomLineVisibility(true);
					wallList.addView(descView);
				}
			}
			if (null!=descView) {
				descView.setBottomLineVisibility(false);
			}
		}
	}
}
