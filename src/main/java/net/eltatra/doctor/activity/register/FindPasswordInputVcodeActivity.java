/*
 * Second step of password recovery: takes the phone number from the "number" extra and checks a
 * code the user typed. It sends both to VerifyCodeTask2, and on an "ok" reply opens
 * ReplacePasswordActivity with request code 9011. A 9011 result from there is passed back with
 * setResult(9011), so the first step closes as well. While open, it registers an SmsReceiver for
 * incoming SMS and an inner receiver for Constance.ACTION_PASSWORD_SMS_RECEIVED. The inner
 * receiver fills the code field from the broadcast, then unregisters both receivers; onDestroy
 * also unregisters any that are still set.
 */
package net.eltatra.doctor.activity.register;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.receiver.SmsReceiver;
import net.eltatra.doctor.task2.VerifyCodeTask2;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.dialog.LoadingDialog;

/**
 * 找回密码-第二步-输入验证码
 */
public class FindPasswordInputVcodeActivity extends BaseActivity implements OnClickListener {
    @FieldOrdinal(R.id.find_password_vcode)
    private EditText vCode;
    @FieldOrdinal(R.id.about_btn_back)
    private ImageButton backBtn;
    @FieldOrdinal(R.id.btn_verify_vcode)
    private Button verifyBtn;
    /**
     * Read in onCreate; checked on each verify click because the extra may be missing.
     */
    private String number;
    /**
     * Stored as a field so the result handler forwards the same code that was verified.
     */
    private String vcode;
    /**
     * Both receiver fields are set to null once unregistered, so destroyReceiver can run from the
     * inner receiver and again from onDestroy without unregistering twice, which would throw
     * IllegalArgumentException.
     */
    private SmsReceiver sReceiver = null;
    private PasswordSmsReceiver vReceiver = null;

    private void initView() {
        backBtn.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 9011 && resultCode == 9011){
            // Passes 9011 back so FindPasswordInputPhoneActivity finishes in turn.
            setResult(9011);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.about_btn_back:
                finish();
                break;
            case R.id.btn_verify_vcode:
                vcode = vCode.getText().toString();
                if (vcode != null && !vcode.equals("")) {
                    // StringUtils.isVerificationCode decides the format; the toast on rejection
                    // names non-digits or wrong length.
                    if (StringUtils.isVerificationCode(vcode)) {
                        // 校对验证码
                        if(number == null || number.equals("")){
                            Toast.makeText(FindPasswordInputVcodeActivity.this, "手机号无效！", Toast.LENGTH_LONG).show();
                        }else{
                            VerifyCodeTask2.VerifyCodeParams params = new VerifyCodeTask2.VerifyCodeParams(number, vcode);
                            VerifyCodeTask2 task = new VerifyCodeTask2();
                            final ProgressDialog dialog = new LoadingDialog(this, 
                                    "正在验证...");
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
                                    // A null or empty reply, or one matching none of "ok",
                                    // "timeout", "failed", closes the dialog without any toast.
                                    if (result != null && !result.equals("")) {
                                        if (result.contains("ok")) {
                                            Toast.makeText(FindPasswordInputVcodeActivity.this, "验证成功！", Toast.LENGTH_LONG).show();
                                            // 进入重置密码界面
                                            Intent intent = IntentHelper.createIntent(FindPasswordInputVcodeActivity.this,
                                                    ReplacePasswordActivity.class);
                                            intent.putExtra("number", number);
                                            intent.putExtra("vcode", vcode);
                                            // Request code 9011 pairs with the check in
                                            // onActivityResult.
                                            IntentHelper.startIntentForResult(FindPasswordInputVcodeActivity.this, intent, 9011);
                                        } else if (result.contains("timeout")) {
                                            Toast.makeText(FindPasswordInputVcodeActivity.this, "验证码已失效，请返回上一页重新申请！", Toast.LENGTH_LONG).show();
                                        } else if (result.contains("failed")) {
                                            Toast.makeText(FindPasswordInputVcodeActivity.this, "验证失败", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                            TaskExecutor.execute(task, params);
                        }
                    } else {
                        Toast.makeText(this, "验证码不是数字或长度错误", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_input_vcode);
        // Read before initView, so the number is in place before any click can reach onClick.
        number = getIntent().getStringExtra("number");
        initView();
        initReceiver();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyReceiver();
    }
    
    private void destroyReceiver() {
        if(sReceiver != null){
            this.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
        if(vReceiver != null){
            this.unregisterReceiver(vReceiver);
            vReceiver = null;
        }
    }

    private void initReceiver() {
        sReceiver = new SmsReceiver();
        vReceiver = new PasswordSmsReceiver();
        IntentFilter sFilter = new IntentFilter(
                Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // Priority orders ordered-broadcast delivery among receivers of the same action; higher
        // values receive first.
        sFilter.setPriority(900);
        IntentFilter vFilter = new IntentFilter(Constance.ACTION_PASSWORD_SMS_RECEIVED);
        // This filter listens on a different action from sFilter, so 901 only ranks it against
        // other receivers of the password-SMS action.
        vFilter.setPriority(901);

        this.registerReceiver(sReceiver, sFilter);
        this.registerReceiver(vReceiver, vFilter);
    }
    
    private class PasswordSmsReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check means only the password-SMS broadcast fills the field and tears the
            // receivers down.
            if(intent != null && intent.getAction().equals(Constance.ACTION_PASSWORD_SMS_RECEIVED)){
                String vcode = intent.getStringExtra("sms_body");
                // The code is taken from the "sms_body" extra; it is written only when non-empty
                // and the field exists, but the receivers are removed either way.
                if(vcode != null && !vcode.equals("") && vCode != null){
                    vCode.setText(vcode);
                }
                // Unregisters after the first broadcast, so later messages cannot overwrite what
                // was filled in.
                destroyReceiver();
                // Stops lower-priority receivers from getting this ordered broadcast.
                abortBroadcast();
            }
        }
    }
}
