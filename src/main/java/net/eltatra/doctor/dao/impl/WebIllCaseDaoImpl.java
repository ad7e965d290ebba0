/*
 * Keeps web ill-case JSON in the webillcase table keyed by guid, with insert-or-update on write
 * and parsing into WebIllCase on read. It also deletes rows from a separate illcase_info table,
 * either by guid or by creator.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import net.eltatra.d2p.doctor.beans.WebIllCase;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.dao.WebIllCaseDao;
import net.eltatra.doctor.manager.DbConnectionManager;

public class WebIllCaseDaoImpl implements WebIllCaseDao{
	
	/**
	 * Updates in place when the guid is non-blank and already stored. Otherwise it inserts,
	 * including for a blank guid. It always returns the guid it was given.
	 */
	public String insertNewWebIllCase(String guid, String jsonString){
		if(StringUtils.isNotBlank(guid) && this.existWebIllcaseByGuid(guid)){
			updateWebIllCase(guid, jsonString);
		}else{
			String sql="insert into webillcase(guid,jsonString) values(?,?)";
			DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{guid,jsonString});
		}
		return guid;
	}
	
	private void updateWebIllCase(String guid, String jsonString){
		String sql="update webillcase set jsonString=? where guid=?";
		DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{jsonString,guid});
	}
	
	@Override
	public void deleteIllCaseInfo(String guid) {
		String sql="delete from illcase_info where guid=?";
		DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{guid});
	}
	
	public void deleteIllCaseInfoByCreateId(String userId) {
		String sql="delete from illcase_info where createby=?";
		DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{userId});
	}
	
	/**
	 * Returns an empty WebIllCase when no row matches. Otherwise it parses the first row's
	 * jsonString.
	 */
	public WebIllCase getWebIllCaseJsonById(String guid){
		String sql="select * from webillcase where guid=?";
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{guid});
		WebIllCase info = new WebIllCase();
		if(cursor.moveToFirst()){
			String jsonString = cursor.getString(cursor.getColumnIndex("jsonString"));
			info = WebIllCase.parseFromJson(jsonString);
		}
		cursor.close();
		return info;
	}
	
	/**
	 * Returns true for a null guid without querying. For a non-null guid it returns true only if a
	 * row exists.
	 */
	public boolean existWebIllcaseByGuid(String guid){
		boolean result = true;
		if(guid!=null){
			result =false;
			String sqlString =  "select * from webillcase where guid=?";
			Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sqlString, new String[]{guid});
			if(cursor.moveToFirst()){
				result= true;
			}
			cursor.close();
		}
		return result;
	}

}
