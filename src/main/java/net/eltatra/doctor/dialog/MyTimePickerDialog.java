/*
 * Time picker dialog with a fixed positive-button label and no stop-time work.
 */
package net.eltatra.doctor.dialog;

import android.app.TimePickerDialog;
import android.content.Context;

public class MyTimePickerDialog extends TimePickerDialog {

	public MyTimePickerDialog(Context context,
			OnTimeSetListener onTimeSetListener, int hour, int minute,
			boolean is24hour) {
		super(context, onTimeSetListener, hour, minute, is24hour);
		// Passing this makes TimePickerDialog's own click handling serve the button.
		setButton("确定", this);
	}

	@Override
	protected void onStop() {
		 //屏蔽父类默认的 onStop 行为
	}

}
