/*
 * Stores and reads AddNumber records in the addnumber table through the shared connection from
 * DbConnectionManager. The insert binds every field of an AddNumber in one statement, and the list
 * read maps each row back into a new AddNumber, so the column names in both methods must stay in
 * step.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.dao.AddNumDao;
import net.eltatra.doctor.bean.AddNumber;
import net.eltatra.doctor.manager.DbConnectionManager;

public class AddNumDaoImpl implements AddNumDao {

	@Override
	public void insertNewAddNum(AddNumber addnumber) {
		// Thirteen columns and thirteen placeholders; the array below must list its values in
		// exactly this column order, since binding is positional.
		String sql = "insert into addnumber(numId,doctorId,patientId,numTime,numDate,numDateTime,createDate,numAddress,numPrice,numStatus,numRemark,doctorNotice,patientNotice) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
		// Any SQLException from execSQL is not caught here and reaches the caller.
		DbConnectionManager.getInstance().getConnection().execSQL(
				sql, new Object[] { addnumber.getNumId(),addnumber.getDoctorId(),addnumber.getPatientId(),
						addnumber.getNumTime(),addnumber.getNumDate(),addnumber.getNumDateTime(),addnumber.getCreateDate(),
						addnumber.getNumAddress(),addnumber.getNumPrice(),addnumber.getNumStatus(),addnumber.getNumRemark(),addnumber.getDoctorNotice(),
						addnumber.getPatientNotice()});
		
	}

	@Override
	public List<AddNumber> getAddNumberLis() {
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		String sql = "select * from addnumber";

		// There is no where or order by clause, so every row comes back in whatever order SQLite
		// yields; an empty table gives an empty list.
		Cursor cursor = db.rawQuery(sql, null);
		List<AddNumber> numberList = new ArrayList<AddNumber>();
		try{
			while (cursor.moveToNext()) {
				
				AddNumber addNumber = new AddNumber();
				addNumber.setNumId(cursor.getString(cursor.getColumnIndex("numId")));
				addNumber.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorId")));
				addNumber.setPatientId(cursor.getString(cursor.getColumnIndex("patientId")));
				addNumber.setNumTime(cursor.getString(cursor.getColumnIndex("numTime")));
				addNumber.setNumDate(cursor.getString(cursor.getColumnIndex("numDate")));
				// numDateTime, createDate and the two notice columns are read as long values,
				// numPrice and numStatus as int, and the rest as text.
				addNumber.setNumDateTime(cursor.getLong(cursor.getColumnIndex("numDateTime")));
				addNumber.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
				addNumber.setNumAddress(cursor.getString(cursor.getColumnIndex("numAddress")));
				addNumber.setNumPrice(cursor.getInt(cursor.getColumnIndex("numPrice")));
				addNumber.setNumStatus(cursor.getInt(cursor.getColumnIndex("numStatus")));
				addNumber.setNumRemark(cursor.getString(cursor.getColumnIndex("numRemark")));
				addNumber.setDoctorNotice(cursor.getLong(cursor.getColumnIndex("doctorNotice")));
				addNumber.setPatientNotice(cursor.getLong(cursor.getColumnIndex("patientNotice")));
				numberList.add(addNumber);
			}
		}finally{
			// The finally block closes the cursor even if a column read throws midway.
			cursor.close();
		}


		
		return numberList;
	}


}
