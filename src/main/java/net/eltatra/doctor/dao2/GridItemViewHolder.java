/*
 * Stores illness-case records as JSON text keyed by guid in the webillcase table, and deletes rows
 * from illcase_info, all through the shared connection from DbConnectionManager.
 * insertNewWebIllCase asks existWebIllcaseByGuid whether the guid is already stored and then
 * either updates that row or inserts a new one, so the same guid can be saved repeatedly.
 * getWebIllCaseJsonById reads the stored JSON back and parses it into an IllCase.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;

import net.eltatra.doctor.bean.IllCase;
import net.eltatra.doctor.dao.WebIllCaseDao;
import net.eltatra.doctor.util.DbConnectionManager;
import net.eltatra.doctor.util2.StringUtils;

public class GridItemViewHolder implements WebIllCaseDao {
	
	
	
	private void updateWebIllCase(String guid,String jsonString){
		DbConnectionManager.getInstance().getConnection().execSQL("update webillcase set jsonString=? where guid=?", new Object[]{jsonString,guid});
	}
	
	

	@Override
	public void deleteIllCaseInfo(String guid){
		DbConnectionManager.getInstance().getConnection().execSQL("delete from illcase_info where guid=?", new String[]{guid});
	}



	@Override
	public void deleteIllCaseInfoByCreateId(String createBy) {
		DbConnectionManager.getInstance().getConnection().execSQL("delete from illcase_info where createby=?", new String[]{createBy});
	}



	@Override
	public boolean existWebIllcaseByGuid(String guid){
		// Starts true, so a null guid skips the query and reports the case as existing.
		boolean result = true;
		if(guid != null){
			
			
			Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select * from webillcase where guid=?", new String[]{guid});
			if(!cursor.moveToFirst()){
				result = false;
			}
			cursor.close();
		
		}
		
		return result;
	}



	@Override
	public IllCase getWebIllCaseJsonById(String guid) {
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select * from webillcase where guid=?", new String[]{guid});
		// When no row matches, the caller gets this empty IllCase, never null.
		IllCase illCase = new IllCase();
		if(cursor.moveToFirst()){
			
			illCase = IllCase.parseFromJson(cursor.getString(cursor.getColumnIndex("jsonString")));
		}
		cursor.close();
		return illCase;
	}



	@Override
	public String insertNewWebIllCase(String guid, String jsonString) {
		// A null or blank guid never reaches the existence check and always takes the insert
		// branch.
		if (StringUtils.isNotBlank(guid) && existWebIllcaseByGuid(guid)) {
			updateWebIllCase(guid,jsonString);
		}else{
			DbConnectionManager.getInstance().getConnection().execSQL("insert into webillcase(guid,jsonString) values(?,?)",new Object[]{guid,jsonString});

		}
		// Returns the guid it was given, not the row id SQLite assigns.
		return guid;
	}


	

}
