/*
 * Implements AddNumberDao over the addnumber table through the shared connection from
 * DbConnectionManager. Inserting writes thirteen bean fields as bound parameters; listing reads
 * every row back into a fresh AddNumber using the same column names.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.AddNumber;
import net.eltatra.doctor.dao.AddNumberDao;
import net.eltatra.doctor.util.DbConnectionManager;

public class AddNumberDaoImpl implements AddNumberDao {

    @Override
    public void insertNewAddNum(AddNumber addNumber){
        // Bind values follow the column list position by position, so adding or moving a column
        // means editing both the list and this array together. Nothing here catches exceptions, so
        // any SQL error from execSQL reaches the caller.
        DbConnectionManager.getInstance().getConnection().execSQL(
                "insert into addnumber(numId,doctorId,patientId,numTime,numDate,numDateTime,createDate,numAddress,numPrice,numStatus,numRemark,doctorNotice,patientNotice) values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
                        addNumber.getNumId(),
                        addNumber.getDoctorId(),
                        addNumber.getPatientId(),
                        addNumber.getNumTime(),
                        addNumber.getNumDate(),
                        addNumber.getNumDateTime(),
                        addNumber.getCreateDate(),
                        addNumber.getNumAddress(),
                        addNumber.getNumPrice(),
                        addNumber.getNumStatus(),
                        addNumber.getNumRemark(),
                        addNumber.getDoctorNotice(),
                        addNumber.getPatientNotice()
                });
    }

    @Override
    public List<AddNumber> getAddNumberLis() {
        // No WHERE or ORDER BY, so all rows come back in no guaranteed order, and an empty table
        // gives an empty list.
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(
                "select * from addnumber", null);
        try{
            List<AddNumber> list = new ArrayList<>();
            while(cursor.moveToNext()){
                AddNumber addNumber = new AddNumber();
                // Columns are found by name, so the column order of select * does not matter.
                // numDateTime, createDate and both notice columns are read as long, numPrice and
                // numStatus as int.
                addNumber.setNumId(cursor.getString(cursor.getColumnIndex("numId")));
                addNumber.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorId")));
                addNumber.setPatientId(cursor.getString(cursor.getColumnIndex("patientId")));
                addNumber.setNumTime(cursor.getString(cursor.getColumnIndex("numTime")));
                addNumber.setNumDate(cursor.getString(cursor.getColumnIndex("numDate")));
                addNumber.setNumDateTime(cursor.getLong(cursor.getColumnIndex("numDateTime")));
                addNumber.setCreateDate(cursor.getLong(cursor.getColumnIndex("createDate")));
                addNumber.setNumAddress(cursor.getString(cursor.getColumnIndex("numAddress")));
                addNumber.setNumPrice(cursor.getInt(cursor.getColumnIndex("numPrice")));
                addNumber.setNumStatus(cursor.getInt(cursor.getColumnIndex("numStatus")));
                addNumber.setNumRemark(cursor.getString(cursor.getColumnIndex("numRemark")));
                addNumber.setDoctorNotice(cursor.getLong(cursor.getColumnIndex("doctorNotice")));
                addNumber.setPatientNotice(cursor.getLong(cursor.getColumnIndex("patientNotice")));
                list.add(addNumber);
            }

            return list;
        }finally{
            cursor.close();
        }
    }
}
