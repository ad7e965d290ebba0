/*
 * Passes the listener and the starting date straight to SimpleDatePickerDialog and adds nothing of
 * its own.
 */
package net.eltatra.doctor.dialog;

import android.content.Context;

/** Another name of {@link SimpleDatePickerDialog}. */
public class MyDatePickerDialog extends SimpleDatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
