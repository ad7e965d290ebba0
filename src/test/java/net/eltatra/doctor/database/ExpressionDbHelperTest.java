/*
 * Opens the app's database file first with a throwaway helper that leaves it in a chosen state,
 * closes it, and then uses the app's own helper or DAO on the same file. This checks that an
 * upgrade empties the expressions table and that an insert into a missing table returns false.
 */
package net.eltatra.doctor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.eltatra.doctor.bean.Expression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpressionDbHelperTest {

    @Test
    public void upgradeFromAnOlderVersionEmptiesTheExpressionsTable() {
        Context context = RuntimeEnvironment.getApplication();
        // Version 6 with the old table layout, and an upgrade that does nothing, stands for an
        // older install.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, DBConf.DB_NAME, null, 6) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table expressions(id integer,content text,groups integer,typeId integer,dpnumber text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        ContentValues row = new ContentValues();
        row.put("id", 1);
        row.put("content", "您好");
        // One row is inserted so that the table being emptied can be seen.
        old.getWritableDatabase().insert("expressions", null, row);
        // Closing lets ExpressionDbHelper open the same file fresh at version 6, which triggers
        // its upgrade.
        old.close();

        ExpressionDbHelper helper = new ExpressionDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // This relies on DB_VERSION being above 6; at 6 no upgrade would run and the row would
        // remain.
        assertEquals(DBConf.DB_VERSION, db.getVersion());
        Cursor cursor = db.rawQuery("select count(*) from expressions", null);
        cursor.moveToFirst();
        assertEquals(0, cursor.getInt(0));
        cursor.close();
        helper.close();
    }

    @Test
    public void anExpressionThatCannotBeStoredIsReportedSo() {
        Context context = RuntimeEnvironment.getApplication();
        // This helper is at the current version and creates no tables, so the DAO's helper later
        // finds the version already current and never creates the expressions table.
        SQLiteOpenHelper withoutTable = new SQLiteOpenHelper(context, DBConf.DB_NAME, null, DBConf.DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        withoutTable.getWritableDatabase();
        withoutTable.close();
        Expression expression = new Expression();
        expression.setId(1);
        expression.setContent("您好");
        // The failed insert must be reported as false rather than thrown.
        assertFalse(new ExpressionDao(context).insertExpression(expression));
    }
}
