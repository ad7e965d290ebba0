/*
 * Implements AffixDao over the SQLite table illcase_affix, where the ext1 column serves as each
 * record's guid key and syncstate tracks upload status. insertNewAffix works as an upsert: a guid
 * already in the table triggers a full update; otherwise a row is inserted, either under the given
 * guid or under a newly generated one. getUnSyncIllCaseAffixs lists rows whose syncstate is null
 * or not 2, and changeUnSyncState sets one row to 2, so a caller can send pending records and then
 * mark them done. Reads rely on column positions: id, category, createdate, operation, remark,
 * images, audios, syncstate, ext1.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.MediaRecord;
import net.eltatra.doctor.dao.AffixDao;
import net.eltatra.doctor.util.DbConnectionManager;
import net.eltatra.doctor.util2.StringUtils;

public class IllcaseAffixDao implements AffixDao {

	@Override
	public MediaRecord getAffixByGuid(String guid) {
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		Cursor cursor = db.rawQuery("select * from illcase_affix where ext1=?", new String[]{guid});
		MediaRecord mediaRecord = new MediaRecord();
		if(cursor.moveToFirst()) {
			mediaRecord.setCategory(cursor.getString(1));
			// Only createdate is looked up by name; the other fields come from fixed positions, so
			// the table's column order must match.
			mediaRecord.setCreateDate(cursor.getLong(cursor.getColumnIndex("createdate")));
			mediaRecord.setOperation(cursor.getString(3));
			mediaRecord.setRemark(cursor.getString(4));
			mediaRecord.setImages(cursor.getString(5));
			mediaRecord.setAudios(cursor.getString(6));
			mediaRecord.setSyncState(cursor.getInt(7));
			mediaRecord.setGuid(cursor.getString(8));
		}
		cursor.close();
		return mediaRecord;
	}

	@Override
	public void updateImages(String guid, String image) {
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		// Changes only the images column; an unknown guid updates nothing.
		db.execSQL("update illcase_affix set images=? where ext1=?", new String[]{image, guid});
	}

	
	/**
	 * Every value is bound as a string, with createDate and syncState converted by String.valueOf;
	 * the guid goes last to match the ext1 condition.
	 */
	private void updateIllCaseAffix(MediaRecord illCaseAffix) {
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		db.execSQL("update illcase_affix set category=?,createdate=?,operation=?,remark=?,images=?,audios=?,syncstate=? where ext1=?",
				new String[] { illCaseAffix.getCategory(), String.valueOf(illCaseAffix.getCreateDate()), illCaseAffix.getOperation(), illCaseAffix.getRemark(), 
				 illCaseAffix.getImages(), illCaseAffix.getAudios(), String.valueOf(illCaseAffix.getSyncState()), illCaseAffix.getGuid() });
		
	}
	@Override
	public String insertNewAffix(MediaRecord illCaseAffix) {
		String guid = "";
		// Both checks must hold: a guid that is set but not yet in the table falls to the insert
		// branch and keeps that guid.
		if(StringUtils.isNotBlank(illCaseAffix.getGuid()) && existAffix(illCaseAffix.getGuid())) {
			updateIllCaseAffix(illCaseAffix);
			guid = illCaseAffix.getGuid();
		}else{
			// A blank guid gets a fresh one from StringUtils.generateGUID, which the caller
			// receives as the return value.
			if (StringUtils.isNullOrBlank(illCaseAffix.getGuid())) {
				guid = StringUtils.generateGUID();
			}else {
				guid = illCaseAffix.getGuid();
			}
			SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
			db.execSQL(
					"insert into illcase_affix(category,createdate,operation,remark,images,audios,syncstate,ext1)values(?,?,?,?,?,?,?,?)",
					new Object[] { illCaseAffix.getCategory(), 
					illCaseAffix.getCreateDate(),
					illCaseAffix.getOperation(), 
					illCaseAffix.getRemark(), 
					illCaseAffix.getImages(), 
					illCaseAffix.getAudios(),
					illCaseAffix.getSyncState(),
					guid});
		}
		return guid;
	}
	@Override
	public void deleteNewAffix(String guid) {
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		db.execSQL("delete from illcase_affix where ext1=?", new String[]{guid});
	}
	@Override
	public boolean existAffix(String guid) {
		// exist starts true, so a null guid reports true without querying; only a non-null guid
		// with no matching row gives false.
		boolean exist = true;
		if(guid != null) {
			SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
			Cursor cursor = db.rawQuery("select * from illcase_affix where ext1=?", new String[]{guid});
			if(!cursor.moveToFirst()) {
				exist = false;
			}
			cursor.close();
		}
		return exist;
	}
	@Override
	public List<MediaRecord> getUnSyncIllCaseAffixs() {
		List<MediaRecord> list = new ArrayList<MediaRecord>();
		 SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
			// The cast compares syncstate numerically even when it was stored as text, as
			// updateIllCaseAffix binds it: '2' is excluded, while null, 0 or 1 are included.
			Cursor cursor = db.rawQuery("select * from illcase_affix where syncstate is null or cast(syncstate as integer)<>2", new String[]{});
			while(cursor.moveToNext()) {
				MediaRecord illCaseAffix = new MediaRecord();
			illCaseAffix.setId(cursor.getInt(0));
			illCaseAffix.setCategory(cursor.getString(1));
			illCaseAffix.setCreateDate(cursor.getLong(2));
			illCaseAffix.setOperation(cursor.getString(3));
			illCaseAffix.setRemark(cursor.getString(4));
			illCaseAffix.setImages(cursor.getString(5));
			illCaseAffix.setAudios(cursor.getString(6));
			illCaseAffix.setSyncState(cursor.getInt(7));
			illCaseAffix.setGuid(cursor.getString(8));
			
			list.add(illCaseAffix);
		}
		cursor.close();
		return list;
		
	}

	@Override
	public void changeUnSyncState(String guid) {
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		// Marks the record as synced, so getUnSyncIllCaseAffixs no longer returns it.
		db.execSQL("update illcase_affix set syncstate=2 where ext1=?", new Object[]{guid});
	}
}
