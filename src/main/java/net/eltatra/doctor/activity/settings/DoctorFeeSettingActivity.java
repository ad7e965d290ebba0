/*
 * Shows six consultation fees for the current user, loaded by FeeListTask, and lets each one be
 * edited in DoctorFeeSettingInputActivity. Each row shows the doctor's own fee if set, else a
 * default fee with its default marker shown, else ￥0. Each TextView is paired with a String field
 * holding the same price without the ￥ sign; that string is what gets sent to the editor, so both
 * must be updated together. Editor results arrive in onActivityResult and either patch one row or
 * reload the whole list. The launch extra showGotoBtn swaps the back button for a button that
 * leads to HomeActivity.
 */
package net.eltatra.doctor.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.FeeListTask;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;

public class DoctorFeeSettingActivity extends BaseActivity implements OnClickListener {
	/**
	 * initView calls methods on these annotated view fields without null checks, so they must
	 * already be non-null when it runs, right after setContentView.
	 */
	@FieldOrdinal(R.id.prvivate_doctor_btn)
	private RelativeLayout prvivateDoctorBtn;

	@FieldOrdinal(R.id.pic_word_btn)
	private RelativeLayout picWordBtn;
	
	@FieldOrdinal(R.id.phone_ask_btn)
	private RelativeLayout phoneAskBtn;
	@FieldOrdinal(R.id.add_number_order_btn)
	private RelativeLayout addNumberOrderBtn;
	@FieldOrdinal(R.id.exchange_fee_btn)
	private RelativeLayout exchangeBtn;
	@FieldOrdinal(R.id.clinic_fee_btn)
	private RelativeLayout clinicBtn;
	
	@FieldOrdinal(R.id.private_price_text)
	private TextView prvivatePrice;
	/**
	 * Raw price string for this row, without the ￥ sign, passed as the "price" extra. It stays
	 * null until the first load or an editor result sets it, and openActivity ignores taps while
	 * it is null or empty.
	 */
	private String prvivatePriceVal;
	@FieldOrdinal(R.id.pic_word_price_text)
	private TextView picWordPrice;
	private String picWordPriceVal;
	@FieldOrdinal(R.id.phone_ask_price_text)
	private TextView phoneAskPrice;
	private String phoneAskPriceVal;
	@FieldOrdinal(R.id.add_number_order_price_text)
	private TextView addNumberOrderPrice;
	private String addNumberOrderPriceVal;
	@FieldOrdinal(R.id.exchange_fee_price_text)
	private TextView exchangeFeePrice;
	private String exchangeFeePriceVal;
	@FieldOrdinal(R.id.clinic_fee_price_text)
	private TextView clinicFeePrice;
	private String clinicFeePriceVal;
	
	/**
	 * Each default marker is visible only while its row shows the default fee rather than the
	 * doctor's own fee.
	 */
	@FieldOrdinal(R.id.private_price_default_txt)
	private TextView privatePriceDefaultTxt;
	@FieldOrdinal(R.id.pic_word_price_default_txt)
	private TextView picWordPriceDefalutTxt;
	@FieldOrdinal(R.id.phone_ask_price_default_txt)
	private TextView phoneAskPriceDefaultTxt;
	@FieldOrdinal(R.id.add_number_order_price_default_txt)
	private TextView addNumberOrderPriceDefaultTxt;
	@FieldOrdinal(R.id.exchange_fee_price_default_txt)
	private TextView exchangeFeePriceDefaultTxt;
	@FieldOrdinal(R.id.clinic_fee_price_default_txt)
	private TextView clinicFeePriceDefaultTxt;
	
	@FieldOrdinal(R.id.btn_back)
	private ImageButton backBtn;
	
	@FieldOrdinal(R.id.fee_setting_goto_layout)
	private LinearLayout feeSettingGotoLayout;
	@FieldOrdinal(R.id.fee_setting_goto_btn)
	private Button feeSettingGotoBtn;
	
	/**
	 * Decides which of the two navigation buttons initView shows. It is false when the extra is
	 * missing or the Intent is null.
	 */
	private boolean isShowGotoBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_setting);
		Intent intent = this.getIntent();
		if(intent!=null){
			isShowGotoBtn = intent.getBooleanExtra("showGotoBtn", false);
		}
		// isShowGotoBtn must be read before initView, because initView uses it to choose between
		// the back button and the goto button.
		initView();
		initData();
	}

	/**
	 * Runs one FeeListTask. The pre-handler shows a loading dialog, and the post-handler dismisses
	 * it and fills all six rows from the returned map. onActivityResult calls this again to
	 * refresh the screen.
	 */
	private void initData() {

		final FeeListTask task = new FeeListTask();
		final LoadingDialog dialog = new LoadingDialog(this,"正在加载，请稍候...");

		task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {

			@Override
			public void handle() {
				dialog.show();
			}
		});

		task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, String>>() {

			@Override
			public void handle(Map<String, String> fees) {
				// A failed dismiss is only printed, so the rows below are still filled.
				try {
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// A null or empty map falls to the else branch, which shows ￥0 on every row and
				// hides every marker.
				if(fees!=null && fees.size() > 0){
					
					//私人医生
					if(fees.get("prvivate_fee")!=null && !fees.get("prvivate_fee").equals("")){
						// Every fee uses the same three-way choice. The own key wins when it is
						// non-empty, the "_default" key is next and shows the marker, and "0" is
						// the last fallback. For example, {prvivate_fee: "", prvivate_fee_default:
						// "50"} shows ￥50 with the marker visible and stores "50".
						prvivatePrice.setText("￥"+fees.get("prvivate_fee"));
						prvivatePriceVal = fees.get("prvivate_fee");
						privatePriceDefaultTxt.setVisibility(View.GONE);
					}else if(fees.get("prvivate_fee_default")!=null && !fees.get("prvivate_fee_default").equals("")){
						prvivatePrice.setText("￥"+fees.get("prvivate_fee_default"));
						prvivatePriceVal = fees.get("prvivate_fee_default");
						privatePriceDefaultTxt.setVisibility(View.VISIBLE);
					}else{
						prvivatePrice.setText("￥0");
						prvivatePriceVal = "0";
						privatePriceDefaultTxt.setVisibility(View.GONE);
					}
					//图文咨询
					if(fees.get("pic_word_fee")!=null && !fees.get("pic_word_fee").equals("")){
						picWordPrice.setText("￥"+fees.get("pic_word_fee"));
						picWordPriceVal = fees.get("pic_word_fee");
						picWordPriceDefalutTxt.setVisibility(View.GONE);
					}else if(fees.get("pic_word_fee_default")!=null && !fees.get("pic_word_fee_default").equals("")){
						picWordPrice.setText("￥"+fees.get("pic_word_fee_default"));
						picWordPriceVal = fees.get("pic_word_fee_default");
						picWordPriceDefalutTxt.setVisibility(View.VISIBLE);
					}else{
						picWordPrice.setText("￥0");
						picWordPriceVal = "0";
						picWordPriceDefalutTxt.setVisibility(View.GONE);
					}
					//电话咨询
					if(fees.get("phone_ask_fee")!=null && !fees.get("phone_ask_fee").equals("")){
						phoneAskPrice.setText("￥"+fees.get("phone_ask_fee"));
						phoneAskPriceVal = fees.get("phone_ask_fee");
						phoneAskPriceDefaultTxt.setVisibility(View.GONE);
					}else if(fees.get("phone_ask_fee_default")!=null && !fees.get("phone_ask_fee_default").equals("")){
						phoneAskPrice.setText("￥"+fees.get("phone_ask_fee_default"));
						phoneAskPriceVal = fees.get("phone_ask_fee_default");
						phoneAskPriceDefaultTxt.setVisibility(View.VISIBLE);
					}else{
						phoneAskPrice.setText("￥0");
						phoneAskPriceVal = "0";
						phoneAskPriceDefaultTxt.setVisibility(View.GONE);
					}
					//加号
					if(fees.get("add_number_order_fee")!=null && !fees.get("add_number_order_fee").equals("")){
						addNumberOrderPrice.setText("￥"+fees.get("add_number_order_fee"));
						addNumberOrderPriceVal = fees.get("add_number_order_fee");
						addNumberOrderPriceDefaultTxt.setVisibility(View.GONE);
					}else if(fees.get("add_number_order_fee_default")!=null && !fees.get("add_number_order_fee_default").equals("")){
						addNumberOrderPrice.setText("￥"+fees.get("add_number_order_fee_default"));
						addNumberOrderPriceVal = fees.get("add_number_order_fee_default");
						addNumberOrderPriceDefaultTxt.setVisibility(View.VISIBLE);
					}else{
						addNumberOrderPrice.setText("￥0");
						addNumberOrderPriceVal = "0";
						addNumberOrderPriceDefaultTxt.setVisibility(View.GONE);
					}
					//交换号码费用
					if(fees.get("exchange_fee")!=null && !fees.get("exchange_fee").equals("")){
						// An empty string counts the same as a missing key, so an exchange_fee of
						// "" falls through to exchange_fee_default.
						exchangeFeePrice.setText("￥"+fees.get("exchange_fee"));
						exchangeFeePriceVal = fees.get("exchange_fee");
						exchangeFeePriceDefaultTxt.setVisibility(View.GONE);
					}else if(fees.get("exchange_fee_default")!=null && !fees.get("exchange_fee_default").equals("")){
						exchangeFeePrice.setText("￥"+fees.get("exchange_fee_default"));
						exchangeFeePriceVal = fees.get("exchange_fee_default");
						exchangeFeePriceDefaultTxt.setVisibility(View.VISIBLE);
					}else{
						exchangeFeePrice.setText("￥0");
						exchangeFeePriceVal = "0";
						exchangeFeePriceDefaultTxt.setVisibility(View.GONE);
					}
					//欲约见面价格
					if(fees.get("clinic_fee")!=null && !fees.get("clinic_fee").equals("")){
						clinicFeePrice.setText("￥"+fees.get("clinic_fee"));
						clinicFeePriceVal = fees.get("clinic_fee");
						clinicFeePriceDefaultTxt.setVisibility(View.GONE);
					}else if(fees.get("clinic_fee_default")!=null && !fees.get("clinic_fee_default").equals("")){
						clinicFeePrice.setText("￥"+fees.get("clinic_fee_default"));
						clinicFeePriceVal = fees.get("clinic_fee_default");
						clinicFeePriceDefaultTxt.setVisibility(View.VISIBLE);
					}else{
						clinicFeePrice.setText("￥0");
						clinicFeePriceVal = "0";
						clinicFeePriceDefaultTxt.setVisibility(View.GONE);
					}
				}else{
					// Same result as when every key is missing: ￥0 on every row with all markers
					// hidden.
					prvivatePrice.setText("￥0");
					picWordPrice.setText("￥0");
					phoneAskPrice.setText("￥0");
					addNumberOrderPrice.setText("￥0");
					exchangeFeePrice.setText("￥0");
					clinicFeePrice.setText("￥0");
					
					privatePriceDefaultTxt.setVisibility(View.GONE);
					picWordPriceDefalutTxt.setVisibility(View.GONE);
					phoneAskPriceDefaultTxt.setVisibility(View.GONE);
					addNumberOrderPriceDefaultTxt.setVisibility(View.GONE);
					exchangeFeePriceDefaultTxt.setVisibility(View.GONE);
					clinicFeePriceDefaultTxt.setVisibility(View.GONE);
					
					// The values are set to "0" rather than left null, so taps still open the
					// editor after an empty load.
					prvivatePriceVal = "0";
					picWordPriceVal = "0";
					phoneAskPriceVal = "0";
					addNumberOrderPriceVal = "0";
					exchangeFeePriceVal = "0";
					clinicFeePriceVal = "0";		
				}

			}
		});

		// The current user id is the task's only parameter.
		TaskExecutor.execute(task, new String[] { PrefsHelper.getInstance().getCurrentUser() });
	}

	/**
	 * All six fee rows share this activity as their click listener. Exactly one of the back button
	 * and the goto button gets a listener, and the other is hidden.
	 */
	private void initView() {

		prvivateDoctorBtn.setOnClickListener(this);
		picWordBtn.setOnClickListener(this);
		phoneAskBtn.setOnClickListener(this);
		addNumberOrderBtn.setOnClickListener(this);
		exchangeBtn.setOnClickListener(this);
		clinicBtn.setOnClickListener(this);
		
		if(isShowGotoBtn){
			backBtn.setVisibility(View.GONE);
			feeSettingGotoLayout.setVisibility(View.VISIBLE);
			feeSettingGotoBtn.setOnClickListener(this);
		}else{
			backBtn.setVisibility(View.VISIBLE);
			feeSettingGotoLayout.setVisibility(View.GONE);
			backBtn.setOnClickListener(this);
		}

	}
	
	/**
	 * Request code 1 is the one openActivity uses. A different code or a null result Intent, for
	 * example when the editor closes without setting a result, causes a full reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if(requestCode==1 && intent!=null){
			String type = intent.getStringExtra("type"); 
			String curPrice = intent.getStringExtra("curPrice");
			// When isBack is true, the price is still updated but the marker's visibility is left
			// as it was.
			boolean isBack = intent.getBooleanExtra("isBack", false);
			
			if(type!=null && !type.equals("") && curPrice!=null && !curPrice.equals("")){
				// Rows are matched by substring and checked in order, so any returned type that
				// contains a key hits that key's branch. For example, "pic_word_fee_default"
				// updates the pic-word row. A type that matches no key changes nothing and does
				// not reload.
				if(type.contains("prvivate_fee")){
					prvivatePrice.setText("￥"+curPrice);
					prvivatePriceVal = curPrice;
					if(!isBack)
					privatePriceDefaultTxt.setVisibility(View.GONE);
				}else if(type.contains("pic_word_fee")){
					picWordPrice.setText("￥"+curPrice);
					picWordPriceVal = curPrice;
					if(!isBack)
					picWordPriceDefalutTxt.setVisibility(View.GONE);
				}else if(type.contains("phone_ask_fee")){
					phoneAskPrice.setText("￥"+curPrice);
					phoneAskPriceVal = curPrice;
					if(!isBack)
					phoneAskPriceDefaultTxt.setVisibility(View.GONE);
				}else if(type.contains("add_number_order_fee")){
					addNumberOrderPrice.setText("￥"+curPrice);
					addNumberOrderPriceVal = curPrice;
					if(!isBack)
					addNumberOrderPriceDefaultTxt.setVisibility(View.GONE);
				}else if(type.contains("exchange_fee")){
					exchangeFeePrice.setText("￥"+curPrice);
					exchangeFeePriceVal = curPrice;
					if(!isBack)
					exchangeFeePriceDefaultTxt.setVisibility(View.GONE);
				}else if(type.contains("clinic_fee")){
					clinicFeePrice.setText("￥"+curPrice);
					clinicFeePriceVal = curPrice;
					if(!isBack)
					clinicFeePriceDefaultTxt.setVisibility(View.GONE);
				}
			}else{
				// A result with a missing or empty type or price reloads every fee from the task
				// instead of patching a row.
				initData();
			}
		}else{
			initData();
		}
	}

	@Override
	public void onClick(View v) {
		// Each fee row passes its own type key and current stored price to openActivity.
		switch (v.getId()) {
		case R.id.prvivate_doctor_btn:
			openActivity("prvivate_fee",prvivatePriceVal);
			break;
		case R.id.pic_word_btn:
			openActivity("pic_word_fee",picWordPriceVal);
			break;
		case R.id.phone_ask_btn:
			openActivity("phone_ask_fee",phoneAskPriceVal);
			break;
		case R.id.add_number_order_btn:
			openActivity("add_number_order_fee",addNumberOrderPriceVal);
			break;
		case R.id.exchange_fee_btn:
			openActivity("exchange_fee",exchangeFeePriceVal);
			break;
		case R.id.clinic_fee_btn:
			openActivity("clinic_fee",clinicFeePriceVal);
			break;
		case R.id.btn_back:
			// Only reachable when showGotoBtn was false, since that is the only case where the
			// back button gets a listener.
			finish();
			break;
		case R.id.fee_setting_goto_btn:
			// Opens HomeActivity, then finishes this screen.
			Intent intent = IntentHelper.createIntent(this, HomeActivity.class);
			IntentHelper.startIntent(this, intent);
			finish();
			break;
		}
	}

	/**
	 * Launches the editor only when both type and price are non-empty, so a tap before the first
	 * load completes does nothing. The request code 1 ties the result back to onActivityResult.
	 */
	private void openActivity(String type,String price) {
		if(type!=null && !type.equals("")){
			if(price!=null && !price.equals("")){
				Intent intent = IntentHelper.createIntent(this, DoctorFeeSettingInputActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("price", price);
				IntentHelper.startIntentForResult(this, intent, 1);
			}
		}
	}

}
