package net.eltatra.doctor.dialog;

import android.content.Context;

/** Another name of {@link CustomProgressDialog}. */
public class LoadingDialog extends CustomProgressDialog {

	public LoadingDialog(Context context, String text) {
		super(context, text);
	}
}
