/*
 * Passes its four arguments unchanged to SQLiteAssetHelper, so the named database is copied from
 * the asset of the same name on first open.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/** Another name of {@link SQLiteAssetHelper}. */
public class BaseDatabaseHelper extends SQLiteAssetHelper {

	public BaseDatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
}
