/*
 * Builds a date picker that opens on today's date and, when the user sets a date, calls an
 * optional handler that is read only at that moment.
 */
package net.eltatra.doctor.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

public class CusDatePickerDialog {
	
	private Context mContext;
	private OnDateSetHandle onDateSetHandle;
	
	public CusDatePickerDialog(Context context) {
		this.mContext = context;
	}
	
	public void setOnDateSetHandle(OnDateSetHandle onDateSetHandle) {
		this.onDateSetHandle = onDateSetHandle;
	}

	public DatePickerDialog datePickDiaglog() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The chosen date is not passed to handle(). With no handler set, confirming does
				// nothing.
				if (onDateSetHandle!=null) {
					onDateSetHandle.handle();
				}				
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		
		// Each call returns a new dialog that is not yet shown, so the caller must call show().
		return dialog;
	}
	
	public interface OnDateSetHandle{
		void handle();
	}
}
