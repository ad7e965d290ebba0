/*
 * Builds an AlertDialog whose ok button calls listener.doOkAction and whose cancel button calls
 * doCancelAction. When cancelable is true, back or an outside tap closes the dialog without
 * calling either method.
 */
package net.eltatra.doctor.activity.whiteborad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Makes the whiteboard's ok/cancel questions. */
public class DialogMaker {

	public interface OnDialogActionListener {
		void doCancelAction();

		void doOkAction();
	}

	/**
	 * The listener is only used when a button is clicked.
	 */
	public static Dialog createOkCancelDiolag(Context context, String title, String message, String ok, String cancel, boolean cancelable,
			final OnDialogActionListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.doOkAction();
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.doCancelAction();
					}
				}).create();
	}
}
