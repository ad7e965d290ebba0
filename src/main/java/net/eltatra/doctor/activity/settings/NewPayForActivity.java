/*
 * Shows a payment page: fee, description and memo come from intent extras, and the remaining
 * extras go to the PayMethod2 widget along with a loading dialog. The view fields carry their ids
 * in FieldOrdinal annotations and are not looked up in this class. onCreate reads every extra
 * before initData copies them to the widget, so that order must hold. The back button either
 * closes the page or, when the "finshowdia" extra holds that same word, first asks whether to pay
 * later.
 */
package net.eltatra.doctor.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util2.PrefsUtil;
import net.eltatra.doctor.widget.PayMethod2;

public class NewPayForActivity extends BaseActivity implements OnClickListener {
	
    @FieldOrdinal(value = R.id.about_btn_back)
    private ImageButton backBtn;
    
    @FieldOrdinal(value = R.id.pay_for_desc)
    private TextView payForDesc;
    
    @FieldOrdinal(value = R.id.pay_for_memo)
    private TextView payForMemo;
    
    @FieldOrdinal(value = R.id.pay_for_fee)
    private TextView payForFee;
    
    @FieldOrdinal(value = R.id.pay_for_pay_method)
    private PayMethod2 payMethod;
    /**
     * Read as false when the extra is absent, and always passed to the widget.
     */
    private boolean isFillMoney;
    /**
     * Read as -1 when the "createType" extra is absent, and always passed as the pay type.
     */
    private int createType;
    private String id;
    private String finshowdia;
    private String fini;
    private String memo = null;
    private String type = null;
    private String amount;
    private String patientNumber;
    private String desc = null;
    private String fee = null;
    private String doctorNumber;
    private String numId = null;
    private String str_groupId;
    private String patient_dpbumber;
    private String user_id;
    private String clinicType;
	private LoadingDialog writeDialog;
	/**
	 * On confirm, stores "my_all" under the "clinicHomeCheck" preference before closing; on
	 * cancel, the dialog closes and the page stays.
	 */
	private void showPayLaterDialog(){
    	//通过AlertDialog.Builder这个类来实例化我们的一个AlertDialog的对象
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//设置Title的内容
		builder.setTitle("提示")
		//设置Content来显示一个信息
		.setMessage("您是否稍后进行支付？")
		//设置一个PositiveButton
		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			PrefsUtil.putString(NewPayForActivity.this, "clinicHomeCheck", "my_all");
			NewPayForActivity.this.finish();
		}
		})
		//设置一个NegativeButton
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		}
		}).create();
		builder.show();
    }
    /**
     * Each optional value reaches the widget only when it is non-null and non-empty, so otherwise
     * the widget keeps whatever it held; fee and desc are blanked instead, and memo keeps the
     * layout's text.
     */
    private void initData() {
        if (fee != null && !fee.equals("")) {
            payForFee.setText(fee);
        } else {
            payForFee.setText("");
        }
        if (desc != null && !desc.equals("")) {
            payForDesc.setText(desc);
        } else {
            payForDesc.setText("");
        }
        if (memo != null && !memo.equals("")) {
            payForMemo.setText(memo);
        }
        
        if (doctorNumber != null && !doctorNumber.equals("")) {
            payMethod.setDoctorNumber(doctorNumber);
        }
        if (patientNumber != null && !patientNumber.equals("")) {
            payMethod.setPatientNumber(patientNumber);
        }
        if (type != null && !type.equals("")) {
            payMethod.setType(type);
        }
        if (numId != null && !numId.equals("")) {
            payMethod.setNumId(numId);
        }
        if (amount != null && !amount.equals("")) {
        	payMethod.setAmount(amount);
        }
        payMethod.setIsFillMoney(isFillMoney);
        if(clinicType != null && !"".equals(clinicType)){
        	payMethod.setClinicType(clinicType);
        }
        if(str_groupId != null && !"".equals(str_groupId)){
        	payMethod.setStr_groupId(str_groupId);
        }
        if(user_id != null && !"".equals(user_id)){
        	payMethod.setUser_id(user_id);
        }
        if(patient_dpbumber != null && !"".equals(patient_dpbumber)){
        	payMethod.setPatient_dpbumber(patient_dpbumber);
        }
        if(id != null && !"".equals(id)){
        	payMethod.setmId(id);
        }
        if(fini != null && !"".equals(fini)){
        	payMethod.setFini(fini);
        }
        // writeDialog exists only when onCreate had an intent; it is handed to the widget and
        // never shown here.
        if(writeDialog != null){
        	payMethod.setDialog(writeDialog);
        }
        payMethod.setPayType(createType);
    }
    
    private void initView() {
        backBtn.setOnClickListener(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pay_for);
        // 获取intent传递过来的值
        Intent intent=getIntent();
        if(intent!=null){
            fee=intent.getStringExtra("fee");
            desc=intent.getStringExtra("desc");
            memo=intent.getStringExtra("memo");
            type=intent.getStringExtra("type");
            numId=intent.getStringExtra("numId");
            doctorNumber=intent.getStringExtra("doctorNumber");
            patientNumber=intent.getStringExtra("patientNumber");
            patientNumber=intent.getStringExtra("patientNumber");
            amount=intent.getStringExtra("amount");
            isFillMoney=intent.getBooleanExtra("isFillMoney", false);
            clinicType = intent.getStringExtra("clinicType");
            str_groupId = intent.getStringExtra("str_groupId");
            user_id = intent.getStringExtra("user_id");
            patient_dpbumber = intent.getStringExtra("patient_dpbumber");
            id = intent.getStringExtra("id");
            createType=intent.getIntExtra("createType", -1);
            finshowdia = intent.getStringExtra("finshowdia");
            fini = intent.getStringExtra("fini");
            // Created here for the widget's use, not shown by this activity.
            writeDialog = new LoadingDialog(this, "正在加入医生，请等候...");
        }
        initView();
        initData();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_btn_back:
            	// Only the exact value "finshowdia" triggers the pay-later dialog; null, empty or
            	// any other value closes the page at once.
            	if(finshowdia != null && !"".equals(finshowdia) && "finshowdia".equals(finshowdia)){
            		showPayLaterDialog();
            	}else{
            		NewPayForActivity.this.finish();
            	}
                break;

            default:
                break;
        }
    }
    
}
