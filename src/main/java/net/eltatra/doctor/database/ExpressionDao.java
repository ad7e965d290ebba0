/*
 * Reads and writes rows of the expressions and webIllCase tables through one SQLiteDatabase cached
 * per instance. Every operation fetches that handle through getDataBase, which calls
 * createDataBase on a new ExpressionDbHelper and opens it writable only when the cache is null or
 * closed. Exceptions are printed and swallowed: finders return whatever rows they collected and
 * inserts return false. startTransaction and stopTransaction bracket a batch on the cached handle;
 * stopTransaction commits and closes it, so the next call opens a fresh one.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.Expression;

public class ExpressionDao {

	private Context context;

	/**
	 * Also replaced by startTransaction and closed by stopTransaction.
	 */
	private SQLiteDatabase database = null;

	public ExpressionDao(Context context) {
		this.context = context;
	}

	/**
	 * Reuses the database held by this instance while it is open, otherwise builds a new helper.
	 * Returns null if creating or opening the database throws. Callers then hit a
	 * NullPointerException inside their own try blocks.
	 */
	private SQLiteDatabase getDataBase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		SQLiteDatabase db = null;
		ExpressionDbHelper dbHelper = new ExpressionDbHelper(this.context);
		try {
			dbHelper.createDataBase();
			db = dbHelper.getWritableDatabase();
			database = db;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}
	
	public void deleteExpression(int id){
		try {
			SQLiteDatabase db = this.getDataBase();
			// Deletes every row with this id; a failure leaves no trace beyond the printed stack
			// trace.
			db.execSQL("delete from expressions where id=?", new Object[] {id});
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	public List<Expression> findExpressionsByGroup(Integer groupId){
		List<Expression> expressions = new ArrayList<Expression>();
		Cursor cursor = null;
		try {
			// This local shadows the cached field of the same name.
			SQLiteDatabase database = getDataBase();
			cursor = database.rawQuery(
					"select * from expressions where groups=? order by typeId desc",
					new String[] {String.valueOf(groupId)});
			while (cursor.moveToNext()) {
				Expression expression = new Expression();
				expression.setId(cursor.getInt(cursor.getColumnIndex("id")));
				expression.setContent(cursor.getString(cursor.getColumnIndex("content")));
				expression.setGroup(cursor.getInt(cursor.getColumnIndex("groups")));
				expression.setType(cursor.getInt(cursor.getColumnIndex("typeId")));
				expressions.add(expression);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Only the cursor is closed; the database stays open for reuse by later calls.
			if(cursor!=null)
				cursor.close();
		}
		return expressions;
	}
	
	public List<Expression> findExpressionsByGroupAndType(Integer groupId, int type){
		List<Expression> expressions = new ArrayList<Expression>();
		Cursor cursor = null;
		try {
			SQLiteDatabase database = getDataBase();
			// Every row of the group is read and the type filter is applied in Java below; e.g. a
			// group holding types 1, 1 and 3, asked for type 1, yields two expressions.
			cursor = database.rawQuery(
					"select * from expressions where groups=?",
					new String[] {String.valueOf(groupId)});
			while (cursor.moveToNext()) {
				Expression expression = new Expression();
				expression.setId(cursor.getInt(cursor.getColumnIndex("id")));
				expression.setContent(cursor.getString(cursor.getColumnIndex("content")));
				expression.setGroup(cursor.getInt(cursor.getColumnIndex("groups")));
				expression.setType(cursor.getInt(cursor.getColumnIndex("typeId")));
				if(expression.getType() == type){
				expressions.add(expression);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return expressions;
	}
	
	/**
	 * The caller supplies the id. Returns false when the row could not be stored.
	 */
	public boolean insertExpression(Expression expression){
		try {
			SQLiteDatabase db = this.getDataBase();
			db.execSQL("insert into expressions(id,content,groups,typeId)values(?,?,?,?)",
					new Object[] {expression.getId(),expression.getContent(),expression.getGroup(),expression.getType()});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Stores the JSON text under guid in webIllCase; returns false when the statement throws.
	 */
	public boolean insertWebIllCaseJson(String guid, String jsonString){
		try {
			SQLiteDatabase db = this.getDataBase();
			db.execSQL("insert into webIllCase(guid,jsonString)values(?,?)",
					new Object[] {guid,jsonString});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public void startTransaction() {
		SQLiteDatabase db = getDataBase();
		database = db;
		// Nothing is caught here, so a null handle from getDataBase throws NullPointerException to
		// the caller.
		db.beginTransaction();
	}

	public void stopTransaction(){
		// Always marks the transaction successful, so every statement since startTransaction
		// commits; it assumes startTransaction ran on this instance, and the close makes the next
		// call open a new handle.
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
}
