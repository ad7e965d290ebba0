/*
 * A clickable text span, drawn in orange-red with an underline, that opens a screen chosen from
 * its target string when tapped. Two fragment class names map to fixed pages of NewHomeActivity,
 * "UserInformation" picks a profile screen by user type, and any other unmatched string is used as
 * an activity class name. "picWordPatientPay" instead runs an order lookup that may open the
 * payment screen. Set the doctor number with the setter before a pay link is tapped, or that
 * branch does nothing.
 */
package net.eltatra.doctor.widget;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.Map;

import net.eltatra.doctor.activity.NewHomeActivity;
import net.eltatra.doctor.activity.settings.DMineActivity;
import net.eltatra.doctor.activity.settings.NewPayForActivity;
import net.eltatra.doctor.activity.settings.PMineActivity;
import net.eltatra.doctor.dialog.ConfirmDialog;
import net.eltatra.doctor.dialog.CustomProgressDialog;
import net.eltatra.doctor.manager.IntentManager;
import net.eltatra.doctor.task.BaseTask;
import net.eltatra.doctor.task.network.GetOrderTask;
import net.eltatra.doctor.utils.AppUtils;
import net.eltatra.doctor.utils.AsyncTaskUtils;

/**
 * Opens a screen chosen by target. The value is either a known keyword or a fully qualified activity
 * class name.
 */
public class ClickableActivitySpan extends ClickableSpan {

	private String target = "";
	private String doctorNumber;
	
	public ClickableActivitySpan(String target){
		this.target = target;
	}

	public String getDoctorNumber() {
		return doctorNumber;
	}

	public void setDoctorNumber(String doctorNumber) {
		this.doctorNumber = doctorNumber;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#ff3600"));
		ds.setUnderlineText(true);
	}
	
	@Override
	public void onClick(View widget) {
		
		Intent intent = new Intent();
		// shouldStart records whether the intent was set up. The pay branch starts its own activity
		// later. A user type other than doctor or patient opens nothing.
		boolean shouldStart = false;
		
		if("UserInformation".equals(target)){
			if("doctor".equals(AppUtils.getInstance().getUserType())){
				intent = IntentManager.createIntent(widget.getContext(), DMineActivity.class);
				shouldStart = true;
			}else if("patient".equals(AppUtils.getInstance().getUserType())){
				intent = IntentManager.createIntent(widget.getContext(), PMineActivity.class);
				shouldStart = true;
			}
			
		}else if("net.eltatra.doctor.fragment.FragIllCase".equals(target)){
			intent.setClass(widget.getContext(), NewHomeActivity.class);
			intent.putExtra("illcase", "illcase");
			intent.putExtra("index", 1);
			// The page name goes both into the "illcase" extra and into the shared static
			// JUMP_PAGE; the case tab uses index 1 and the friend tab index 3.
			NewHomeActivity.JUMP_PAGE = "illcase";
			shouldStart = true;
		}else if("net.eltatra.doctor.fragment.FragmentDoctor".equals(target)){
			intent.setClass(widget.getContext(), NewHomeActivity.class);
			intent.putExtra("illcase", "friend");
			intent.putExtra("index", 3);
			NewHomeActivity.JUMP_PAGE = "friend";
			shouldStart = true;
		}else if("picWordPatientPay".equals(target)){
			// The pay flow runs only when a doctor number and a current user are present and the
			// user type is not "doctor"; otherwise the click opens nothing.
			if(doctorNumber!=null && !doctorNumber.equals("") && AppUtils.getInstance().getCurrentUser()!=null && !AppUtils.getInstance().getCurrentUser().equals("") && !AppUtils.getInstance().getUserType().equals("doctor"))
				this.openPayActivity(widget);
		}else{
			// setClassName with the widget's context resolves the name within this app's own
			// package.
			intent.setClassName(widget.getContext(), target);
			shouldStart = true;
		}
			
		if(shouldStart)	
			widget.getContext().startActivity(intent);
	}
	
	private void openPayActivity(final View widget) {
		if(widget!=null){
			// The progress dialog is shown in the pre-execute handler and dismissed first in the
			// post-execute handler; the dismiss is guarded so a failure there still lets the
			// result be handled.
			final CustomProgressDialog dialog = new CustomProgressDialog(widget.getContext(), "正在加载，请稍候...");
			// The order is looked up for the current user and this span's doctor number.
			GetOrderTask.GetOrderArg doctorNumberNameArg = new GetOrderTask.GetOrderArg(AppUtils.getInstance().getCurrentUser(), doctorNumber);
			GetOrderTask task = new GetOrderTask();
			task.setOnPreExecuteHandler(new BaseTask.OnPreExecuteHandler() {
				
				@Override
				public void handle() {
					dialog.show();
				}
			});
			task.setOnPostExecuteHandler(new BaseTask.OnPostExecuteHandler<Map<String, String>>() {
				@Override
				public void handle(Map<String, String> result) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A null result from the task opens nothing.
					if(result!=null){
						// Any error ends the flow: "order_already_paid" and "free" each show an
						// info dialog, and other error text shows nothing.
						if(result.containsKey("error") && result.get("error")!=null){
							String info = "";
							if (result.get("error").contains("order_already_paid")) {
								info = "您已支付费用！";
							} else if (result.get("error").contains("free")){
								info = "医生已设置为免费！";
							}
							if(info!=null && !info.equals("")){
								ConfirmDialog confirmDialog = new ConfirmDialog(widget.getContext(), "信息", info);
								confirmDialog.showAlert();
							}
							return;
						}
						Intent intent = IntentManager.createIntent(widget.getContext(), NewPayForActivity.class);
						// fee, desc and memo are copied only when present and non-empty, so a
						// missing or empty value leaves that extra unset.
						if(result.containsKey("fee") && result.get("fee")!=null && !result.get("fee").equals("")){
							intent.putExtra("fee", result.get("fee"));
						}
						if(result.containsKey("desc") && result.get("desc")!=null && !result.get("desc").equals("")){
							intent.putExtra("desc", result.get("desc"));
						}
						if(result.containsKey("memo") && result.get("memo")!=null && !result.get("memo").equals("")){
							intent.putExtra("memo", result.get("memo"));
						}
						
						// The doctor and patient numbers are always passed, even when none of the
						// optional extras are.
						intent.putExtra("doctorNumber", doctorNumber);
						intent.putExtra("patientNumber", AppUtils.getInstance().getCurrentUser());
						widget.getContext().startActivity(intent);
					}
				}
			});
			AsyncTaskUtils.execute(task, doctorNumberNameArg);

		}
	}
}
