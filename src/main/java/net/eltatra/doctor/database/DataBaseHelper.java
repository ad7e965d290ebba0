package net.eltatra.doctor.database;

import android.content.Context;

/** Another name of {@link ExpressionDbHelper}. */
public class DataBaseHelper extends ExpressionDbHelper {

	public DataBaseHelper(Context context) {
		super(context);
	}
}
