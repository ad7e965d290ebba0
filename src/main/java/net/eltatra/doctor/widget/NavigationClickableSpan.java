/*
 * Link span for rich text, drawn underlined in a fixed color. On tap it starts an activity chosen
 * from target; for the pay keyword it instead asks for a charge order before opening the payment
 * screen. onClick builds one Intent and starts it at the end, unless a branch clears isStart.
 * setDoctorNumber must be called before a pay link is tapped. The two home-tab branches also write
 * HomeActivity.JUMP_PAGE, a static field that lives beyond this span.
 */
package net.eltatra.doctor.widget;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Map;

import net.eltatra.doctor.activity.HomeActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.LoadingDialog;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.task2.ChargeOrderTask;
import net.eltatra.doctor.util2.PrefsHelper;
import net.eltatra.doctor.util2.TaskExecutor;

/**
 * Clickable text whose destination depends on target. target is a keyword ("UserInformation",
 * "picWordPatientPay"), one of two fragment class names mapped to HomeActivity tabs, or else an
 * activity class name.
 */
public class NavigationClickableSpan extends ClickableSpan {
    private String target = "";
    /**
     * Read only by the pay branch. It stays null until setDoctorNumber is called, and while null a
     * pay tap does nothing.
     */
    private String doctorNumber;

    public NavigationClickableSpan(String target) {
        this.target = target;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replaces the default link color and keeps the underline.
        ds.setColor(Color.parseColor("#21bed9"));
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View view) {
        // Cleared by the branches that must not start the intent at the end: an unknown user type,
        // and the pay keyword, which starts its own activity later from the task callback.
        boolean isStart = true;
        Intent intent = new Intent();
        if("UserInformation".equals(target)){
            // The user type comes from stored preferences. A type other than doctor or patient
            // leaves nothing to open.
            if("doctor".equals(PrefsHelper.getInstance().getUserType())){
                intent = IntentHelper.createIntent(view.getContext(), DMineActivity.class);
            }else if("patient".equals(PrefsHelper.getInstance().getUserType())){
                intent = IntentHelper.createIntent(view.getContext(), PMineActivity.class);
            }else{
                isStart = false;
            }
        } else if("net.eltatra.doctor.fragment.FragIllCase".equals(target)){

            // Both tab branches open HomeActivity with a tab name and an index as extras. The tab
            // name travels under the illcase key in each case; for example, the doctor tab sends
            // friend with index 3.
            intent.setClass(view.getContext(), HomeActivity.class);
            intent.putExtra("illcase", "illcase");
            intent.putExtra("index", 1);

            // Written in addition to the extras. The static value stays set after this call until
            // other code changes it.
            HomeActivity.JUMP_PAGE = "illcase";
        } else if ("net.eltatra.doctor.fragment.FragmentDoctor".equals(target)){
            intent.setClass(view.getContext(), HomeActivity.class);
            intent.putExtra("illcase", "friend");
            intent.putExtra("index", 3);

            HomeActivity.JUMP_PAGE = "friend";

        } else if ("picWordPatientPay".equals(target)) {
            isStart = false;
            // Proceeds only with a non-empty doctor number, a non-empty current user and a user
            // type other than doctor. Otherwise the tap is ignored without feedback.
            if (doctorNumber != null && !doctorNumber.equals("") && PrefsHelper.getInstance().getCurrentUser() != null && !PrefsHelper.getInstance().getCurrentUser().equals("") && !PrefsHelper.getInstance().getUserType().equals("doctor")) {
                openPayActivity(view);
            }
        } else {
            // Here target is taken as a full activity class name within this app's package.
            intent.setClassName(view.getContext(), target);
        }

        if(isStart)
            view.getContext().startActivity(intent);
    }

    public String getDoctorNumber() {
        return doctorNumber;
    }

    public void setDoctorNumber(String doctorNumber) {
        this.doctorNumber = doctorNumber;
    }

    /**
     * Requests a charge order for the current user and doctorNumber in the background, with a
     * loading dialog shown meanwhile. An error mentioning an already paid order or a free doctor
     * shows an info dialog, and other errors are dropped. A success opens NewPayForActivity with
     * any non-empty fee, desc and memo values plus both user numbers. A null response does
     * nothing.
     */
    private void openPayActivity(final View view){
        if(view != null){
            // Created before the task so both callbacks share it: the pre-execute handler shows it
            // and the post-execute handler dismisses it.
            final LoadingDialog dialog = new LoadingDialog(view.getContext(), "正在加载，请稍候...");
            ChargeOrderTask.ChargeOrderRequest chargeOrderRequest = new ChargeOrderTask.ChargeOrderRequest(PrefsHelper.getInstance().getCurrentUser(), doctorNumber);
            ChargeOrderTask chargeOrderTask = new ChargeOrderTask();
            chargeOrderTask.setOnPreExecuteHandler(new TaskCallbacks.PreExecuteHandler() {
                @Override
                public void handle() {
                    dialog.show();

                }
            });
            chargeOrderTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<Map<String, String>>() {
                @Override
                public void handle(Map<String, String> response) {

                    try {
                        // Dismissal is wrapped because it can throw if the hosting window is gone
                        // when the response arrives; such a failure is only printed.
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(response != null) {
                        // Any non-null error value takes this branch. Only two substrings map to a
                        // message, so other errors end with no feedback.
                        if(response.containsKey("error") && response.get("error") != null){
                            String message = "";
                            if(response.get("error").contains("order_already_paid")){
                                message = "您已支付费用！";
                            } else if (response.get("error").contains("free")){
                                message ="医生已设置为免费！";
                            }

                            // An empty message means the error matched neither case, so no dialog
                            // is shown.
                            if (message != null && !message.equals("")) {

                                ConfirmDialog confirmDialog = new ConfirmDialog(view.getContext(), "信息", message);
                                confirmDialog.showAlert();
                            }
                        } else {
                            Intent intent = IntentHelper.createIntent(view.getContext(), NewPayForActivity.class);
                            // Each optional extra is added only when present and non-empty, so the
                            // pay screen sees an absent extra rather than a blank one.
                            if (response.containsKey("fee") && response.get("fee") != null && !response.get("fee").equals("")) {
                                intent.putExtra("fee", response.get("fee"));
                            }

                            if (response.containsKey("desc") && response.get("desc") != null && !response.get("desc").equals("")) {
                                intent.putExtra("desc", response.get("desc"));
                            }

                            if (response.containsKey("memo") && response.get("memo") != null && !response.get("memo").equals("")) {
                                intent.putExtra("memo", response.get("memo"));
                            }
                            // Both user numbers are passed regardless of what the response
                            // contains.
                            intent.putExtra("doctorNumber", doctorNumber);
                            intent.putExtra("patientNumber", PrefsHelper.getInstance().getCurrentUser());
                            view.getContext().startActivity(intent);
                        }
                    }
                }
            });
            // The request is wrapped in a one-element array to match the task's array parameter.
            TaskExecutor.execute(chargeOrderTask, new ChargeOrderTask.ChargeOrderRequest[]{chargeOrderRequest});
        }
    }

}
