/*
 * Opens a SQLite database that ships prebuilt in the app's assets. Before either getter hands out
 * the database, the asset is copied into the app's database path unless a file is already there.
 * The open-helper machinery then opens that file as usual.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A helper whose database is a ready-made one shipped as the asset of the same name, copied on first use. */
public class SQLiteAssetHelper extends SQLiteOpenHelper {

	private final Context context;
	private final String name;

	public SQLiteAssetHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.context = context;
		this.name = name;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		copyFromAssets();
		return super.getReadableDatabase();
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		copyFromAssets();
		return super.getWritableDatabase();
	}

	private void copyFromAssets() {
		File file = context.getDatabasePath(name);
		// An existing file is kept as it is, so a newer asset is never copied over a database
		// already on the device.
		if (file.exists()) {
			return;
		}
		// The databases directory may not exist yet on a fresh install.
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			// The partly written file is deleted so the next open retries the copy instead of
			// opening a truncated database.
			file.delete();
			throw new SQLiteException("the database asset " + name + " can't be copied: " + e);
		}
	}

	/**
	 * Left empty because the schema comes from the copied asset.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Left empty, so raising the version number changes nothing in the copied database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
