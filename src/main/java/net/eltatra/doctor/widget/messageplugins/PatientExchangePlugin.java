/*
 * Adds a referral tool that opens ExchangeSelectDoctorActivity for the current chat target, passed
 * as "dpnumber", and starts it for a result with request code 1111.
 */
package net.eltatra.doctor.widget.messageplugins;

import android.app.Activity;
import android.content.Intent;

import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.exchange.ExchangeSelectDoctorActivity;
import net.eltatra.doctor.manager.IntentManager;

/**
 * 患者转诊
 */
public class PatientExchangePlugin extends MessagePlugin {

	private PluginManager pluginManager;
	
	public PatientExchangePlugin(PluginManager pluginManager) {
		super(pluginManager);
		this.pluginManager = pluginManager;
	}

	@Override
	protected int getEntranceBtnImg() {
		return R.drawable.userrecommand;
	}

	@Override
	public void onEntranceClick() {
		Intent intent = IntentManager.createIntent(pluginManager.getContext(), ExchangeSelectDoctorActivity.class);
		intent.putExtra("dpnumber",pluginManager.getTarget() );
		// The context must be an Activity for this cast; request code 1111 is not handled by any
		// notifier in this class.
		IntentManager.startIntentForResult((Activity) pluginManager.getContext(), intent, 1111);
	}

	@Override
	protected String getEntanceText() {
		return "转诊";
	}

	/**
	 * Nothing to clear.
	 */
	@Override
	protected void reset() {

	}
	
	

}
