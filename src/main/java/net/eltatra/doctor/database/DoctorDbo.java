/*
 * Reads and writes rows of an expressions table and a webIllCase table through a DataBaseHelper
 * that each instance creates on first use. Every data method fetches its own handle from
 * getDataBase and swallows or prints failures. Callers therefore never see an exception, only an
 * empty result or no change. startTransaction and stopTransaction must be called as a pair, in
 * that order, because stopTransaction uses the handle that startTransaction stored.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.entity.Expression;

/**
 * Each method gets its handle through getDataBase, which reuses one helper and its connection.
 */
public class DoctorDbo {
	
	private Context context;
	/**
	 * Created on the first getDataBase call and reused for the life of this object.
	 */
	private DataBaseHelper myDbHelper = null;
	
	public DoctorDbo(Context context) {
		this.context = context;
	}
	
	private SQLiteDatabase getDataBase() {
		SQLiteDatabase db = null;
		if (myDbHelper == null) {
			myDbHelper = new DataBaseHelper(context);
		}

		try {
			// createDataBase runs before every open, not just the first. Any failure here or in
			// opening is printed, and null is returned.
			myDbHelper.createDataBase();
			db = myDbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}
	
	private SQLiteDatabase database = null;
	
	public void startTransaction() {
		database = this.getDataBase();
		database.beginTransaction();
	}
	
	/**
	 * Commits what ran since startTransaction, then closes the handle. If startTransaction was
	 * never called, database is still null and this throws.
	 */
	public void stopTransaction() {
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
	
	public void insertExpression(Expression expression) {
		try {
			// Deleting the same id first makes the insert act as a replace. A delete failure is
			// printed and the insert still runs, while insert failures are dropped silently.
			deleteExpression(expression.getId());	
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		try {
			SQLiteDatabase database = this.getDataBase();
			String sql = "insert into expressions(id,content,groups,typeId)values(?,?,?,?)";
			database.execSQL(sql, new Object[] { expression.getId(),expression.getContent(),expression.getGroup(),expression.getType() });
			
		} catch (Exception e) {
		}
	}
	
	public void deleteExpression(int id) {
		try {
			SQLiteDatabase database = this.getDataBase();
			String sql = "delete from expressions where id=?";
			database.execSQL(sql, new Object[] { id });
		} catch (Exception e) {
		}
	}
	
	public List<Expression> findExpressionsByGroup(Integer group) {
		List<Expression> expressions = new ArrayList<Expression>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getDataBase();
			String sql = "select * from expressions where groups=? order by typeId desc";
			// Rows come back highest typeId first. String.valueOf turns a null group into the text
			// "null".
			cursor = database.rawQuery(sql, new String[] { String.valueOf(group) });
			while (cursor.moveToNext()) {
				Expression expression = new Expression();
				expression.setId(cursor.getInt(cursor.getColumnIndex("id")));
				expression.setContent(cursor.getString(cursor.getColumnIndex("content")));
				expression.setGroup(cursor.getInt(cursor.getColumnIndex("groups")));
				expression.setType(cursor.getInt(cursor.getColumnIndex("typeId")));
				expressions.add(expression);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return expressions;
	}
	
	public List<Expression> findExpressionsByGroupAndType(Integer group, int type) {
		List<Expression> expressions = new ArrayList<Expression>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = this.getDataBase();
			String sql = "select * from expressions where groups=?";
			// Only the group is filtered in SQL, and the type match happens in Java below. With no
			// order by, rows come in whatever order SQLite returns them.
			cursor = database.rawQuery(sql, new String[] { String.valueOf(group) });
			while (cursor.moveToNext()) {
				Expression expression = new Expression();
				expression.setId(cursor.getInt(cursor.getColumnIndex("id")));
				expression.setContent(cursor.getString(cursor.getColumnIndex("content")));
				expression.setGroup(cursor.getInt(cursor.getColumnIndex("groups")));
				expression.setType(cursor.getInt(cursor.getColumnIndex("typeId")));
				if(expression.getType() == type) {
					expressions.add(expression);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return expressions;
	}

	public void insertWebIllCaseJson(String guid,String jsonString) {
		try {
			SQLiteDatabase database = this.getDataBase();
			String sql = "insert into webIllCase(guid,jsonString)values(?,?)";
			// Any failure is swallowed, so the caller cannot tell whether the row was stored.
			database.execSQL(sql, new Object[] { guid,jsonString });
		} catch (Exception e) {
		}
	}

}
