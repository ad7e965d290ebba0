package net.eltatra.doctor.database;

import android.content.Context;

/** Another name of {@link CloudSorageDbHelper}. */
public class CloudDataBaseHelper extends CloudSorageDbHelper {

	public CloudDataBaseHelper(Context context) {
		super(context);
	}
}
