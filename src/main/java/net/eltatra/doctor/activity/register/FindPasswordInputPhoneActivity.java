/*
 * First step of password recovery: reads a phone number, checks it locally, and runs
 * VerifyCodeTask on it to request a code. On an "ok" reply it opens FindPasswordInputVcodeActivity
 * with the number, using request code 9011. When that screen returns result code 9011, this one
 * finishes too, so the whole recovery chain closes together. The annotated view fields are
 * dereferenced in initView and must already be filled when it runs after setContentView.
 */
package net.eltatra.doctor.activity.register;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.task2.VerifyCodeTask;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;

/**
 * 找回密码-第一步-输入手机号 
 */
public class FindPasswordInputPhoneActivity extends BaseActivity implements OnClickListener{
    @FieldOrdinal(R.id.find_password_number)
    private EditText phoneNumber;
    @FieldOrdinal(R.id.about_btn_back)
    private ImageButton backBtn;
    @FieldOrdinal(R.id.btn_get_vcode)
    private Button getVcodeBtn;
    /**
     * Kept as a field so the result handler forwards the same number that was sent to the task.
     */
    private String number;

    private void initView(){
        backBtn.setOnClickListener(this);
        getVcodeBtn.setOnClickListener(this);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 9011; the next screen sets that result only after the later steps
        // finish.
        if(requestCode == 9011 && resultCode == 9011){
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
            case R.id.btn_get_vcode:
                number = phoneNumber.getText().toString();
                // toString on the text is never null, so in practice the empty check alone leads
                // to the "number cannot be empty" toast.
                if(number != null && !number.equals("")){
                    if(StringUtils.isPhoneNum(number)){
                        // 获取验证码
                        VerifyCodeTask task = new VerifyCodeTask();
                        // A new dialog is made per click; it is shown before the task runs and
                        // dismissed when the result arrives.
                        final ProgressDialog dialog = new LoadingDialog(
                                this, "正在生成验证码...");

                        task.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                            @Override
                            public void handle() {
                                dialog.show();
                            }
                        });
                        task.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<String>() {
                            @Override
                            public void handle(String result) {
                                // Dismiss is guarded so an exception there does not stop the
                                // result from being handled.
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The reply is matched by substring in order "ok", "not exist",
                                // "too more"; a non-empty reply matching none shows nothing, while
                                // a null or empty reply shows the failure toast.
                                if (result != null && !result.equals("")) {
                                    if(result.contains("ok")){
                                        Toast.makeText(FindPasswordInputPhoneActivity.this, "验证码已发送，请注意查收。", Toast.LENGTH_LONG).show();
                                        Intent intent = IntentHelper.createIntent(FindPasswordInputPhoneActivity.this, FindPasswordInputVcodeActivity.class);
                                        intent.putExtra("number", number);
                                        // Request code 9011 pairs with the check in
                                        // onActivityResult.
                                        IntentHelper.startIntentForResult(FindPasswordInputPhoneActivity.this, intent, 9011);
                                    }else if(result.contains("not exist")){
                                        Toast.makeText(FindPasswordInputPhoneActivity.this, "手机号不是注册用户", Toast.LENGTH_LONG).show();
                                    }else if(result.contains("too more")){
                                        Toast.makeText(FindPasswordInputPhoneActivity.this, "一分钟之内不能重复请求验证码", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(FindPasswordInputPhoneActivity.this, "获取验证码失败", Toast.LENGTH_LONG).show();
                                }

                            }
                        });
                        // The task gets the raw number string as its only parameter.
                        TaskExecutor.execute(task, number);
                    }else{
                        Toast.makeText(FindPasswordInputPhoneActivity.this, "输入的不是手机号", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(FindPasswordInputPhoneActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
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
        setContentView(R.layout.activity_find_password_input_phone);
        initView();
    }
}
