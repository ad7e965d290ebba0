/*
 * A DatePickerDialog with the app's own style that relabels its positive button and overrides
 * onStop with an empty body.
 */
package net.eltatra.doctor.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

import net.eltatra.doctor.R;

public class SimpleDatePickerDialog extends DatePickerDialog {
	public SimpleDatePickerDialog(Context context,
			OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, R.style.timePickerDialog, callBack, year, monthOfYear, dayOfMonth);
		// DatePickerDialog is itself the click listener, so the positive button keeps its usual
		// date-set handling.
		setButton("确定",this);
	}

	@Override
	protected void onStop() {
		// super.onStop() is not called here
	}
}
