package net.eltatra.doctor.database;

import android.content.Context;

/** Another name of {@link DoctorDbHelper}. */
public class DBaseHelper extends DoctorDbHelper {

	public DBaseHelper(Context context) {
		super(context);
	}
}
