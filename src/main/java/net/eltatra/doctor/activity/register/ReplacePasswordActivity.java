/*
 * Collects a new password twice, checks it together with the phone number and verification code
 * passed in the launching intent, and submits all four to ReplacePasswordTask through
 * TaskExecutor. onCreate reads the two extras and wires the back and submit buttons, and onClick
 * does the validation and builds the task. The task's pre-execute handler shows a loading dialog.
 * Its post-execute handler dismisses the dialog, turns the server's reply text into a toast and,
 * on success, finishes with a result code for the caller.
 */
package net.eltatra.doctor.activity.register;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks.PostExecuteHandler;
import net.eltatra.doctor.base.TaskCallbacks.PreExecuteHandler;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.inject.FieldOrdinal;
import net.eltatra.doctor.task2.ReplacePasswordTask;
import net.eltatra.doctor.task2.ReplacePasswordTask.ReplacePasswordParams;
import net.eltatra.doctor.util2.TaskExecutor;

public class ReplacePasswordActivity extends BaseActivity implements View.OnClickListener{
    /**
     * initView dereferences these annotated view fields, so they must already hold views from the
     * layout by the time onCreate calls it.
     */
    @FieldOrdinal(R.id.input_password_number)
    private EditText password;
    @FieldOrdinal(R.id.repeat_password_number)
    private EditText rePassword;
    @FieldOrdinal(R.id.btn_replace_password)
    private Button replacePassword;

    /**
     * number and vcode come from the intent extras "number" and "vcode". Either may be null if the
     * launcher left it out, and onClick rejects that before anything is sent.
     */
    private String number;
    private String vcode;

    @FieldOrdinal(R.id.about_btn_back)
    private ImageButton backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_replace_password);
        number = getIntent().getStringExtra("number");
        vcode = getIntent().getStringExtra("vcode");
        initView();
    }

    private void initView(){
        backBtn.setOnClickListener(this);
        replacePassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;

        switch (v.getId()) {
            case R.id.about_btn_back:
                finish();
                break;
            case R.id.btn_replace_password:
                // Checks run in a fixed order and stop at the first failure, each with its own
                // toast: empty new password, empty repeat, mismatch, missing number, missing code.
                // For example, "abc" and "abd" pass the first two checks and fail on the mismatch.
                String passwordStr = password.getText().toString();
                String rePasswordStr = rePassword.getText().toString();
                if(passwordStr == null || passwordStr.equals("")){
                    Toast.makeText(this, "新密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }else if(rePasswordStr == null || rePasswordStr.equals("")){
                    Toast.makeText(this, "重复密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }else if(!passwordStr.equals(rePasswordStr)){
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }

                if(number == null || number.equals("")){
                    Toast.makeText(this, "手机号无效", Toast.LENGTH_LONG).show();
                    return;
                }

                if(vcode == null || vcode.equals("")){
                    Toast.makeText(this, "验证码无效", Toast.LENGTH_LONG).show();
                    return;
                }

                // The dialog is final so that both anonymous handlers below share one instance: it
                // is shown before the task runs and dismissed when it finishes.
                final ProgressDialog dialog = new LoadingDialog(this, "正在更新密码...");

                // The constructor takes the password, its repeat, the number and the code, in that
                // order.
                ReplacePasswordParams params = new ReplacePasswordParams(passwordStr, rePasswordStr, number, vcode);
                ReplacePasswordTask task = new ReplacePasswordTask();
                task.setOnPreExecuteHandler(new PreExecuteHandler() {
                    @Override
                    public void handle() {
                        dialog.show();
                    }
                });
                task.setOnPostExecuteHandler(new PostExecuteHandler<String>() {
                    @Override
                    public void handle(String result) {
                        // A failure while dismissing is only printed, so the reply is still
                        // handled below.
                        try {
                            dialog.dismiss();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        // A null or empty reply stops here, with the dialog gone and no toast
                        // shown.
                        if(result == null || result.equals("")){
                            return;
                        }
                        // Replies are matched by substring in this order, so a reply containing
                        // both "ok" and "failed" counts as success. A non-empty reply that matches
                        // none of the three shows nothing and leaves the screen open.
                        if(result.contains("ok")){
                            Toast.makeText(ReplacePasswordActivity.this, "密码修改成功！", Toast.LENGTH_LONG).show();
                            // Result code 9011 is what the starting activity receives when the
                            // password change succeeds.
                            setResult(9011);
                            finish();
                        }else if(result.contains("not exist")){
                            Toast.makeText(ReplacePasswordActivity.this, "用户不存在！", Toast.LENGTH_LONG).show();
                            return;
                        }else if(result.contains("failed")){
                            Toast.makeText(ReplacePasswordActivity.this, "密码修改失败！", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                });
                TaskExecutor.execute(task, params);
                break;
        }
    }

}
