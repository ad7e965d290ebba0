/*
 * Stores illness-case records in the SQLite table illcase_info through the shared connection from
 * DbConnectionManager, and reads rows back into IllCaseInfo beans. Most fields are read by fixed
 * column position, while ext2 and ext3 are found by name and parsed into numbers.
 * insertNewIllCaseInfo works as an upsert: it checks existIllcaseInfoByGuid first, then either
 * calls updateIllCaseInfo or inserts a row under a given or newly generated guid. For syncing,
 * getUnSyncIllCaseInfo lists rows whose syncstate is not 2, and changeUnSyncState sets it to 2.
 * getIllCaseInfosByPage keeps per-instance state, so successive pages must come from the same
 * instance.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.doctor.util.DbConnectionManager;
import net.eltatra.doctor.util2.StringUtils;

public class IllCaseInfoDao implements net.eltatra.doctor.dao.IllCaseDao {

	// Info ids already returned by getIllCaseInfosByPage, so later pages skip them
	private ArrayList<String> returnedInfoIds = new ArrayList<String>();
	
	
	@Override
	public void changeUnSyncState(int id) {
		// Matches the integer _id, not the guid, and writes 2, the value that getUnSyncIllCaseInfo
		// excludes.
		DbConnectionManager.getInstance().getConnection().execSQL("update illcase_info set syncstate=2 where _id=?", new String[]{String.valueOf(id)});
	}

	@Override
	public void deleteIllCaseInfo(String guid) {
		// Removes every row carrying this guid; a guid that matches nothing leaves the table
		// unchanged.
		DbConnectionManager.getInstance().getConnection().execSQL("delete from illcase_info where guid=?", new String[]{guid});
	}
	
	@Override
	public void deleteIllCaseInfoByCreateId(String createby) {
		// Removes all records with this creator at once, whatever their sync state.
		DbConnectionManager.getInstance().getConnection().execSQL("delete from illcase_info where createby=?", new String[]{createby});	
	}

	@Override
	public boolean existIllcaseInfoByGuid(String guid) {
		boolean exist = true;
		// A null guid is reported as existing; insertNewIllCaseInfo checks isNotBlank before
		// calling, so it never relies on this.
		if(guid == null){
			exist = true;
		}else{
			Cursor c = DbConnectionManager.getInstance().getConnection().rawQuery("select * from illcase_info where guid=?", new String[]{guid});
			// The row's contents are not read; an empty cursor is the only thing that makes the
			// result false.
			if(!c.moveToFirst()){
				exist = false;
			}
			c.close();
		}
		return exist;
	}

	@Override
	public long getFurthestTime() {
		// An aggregate with no GROUP BY returns one row even on an empty table, so the first
		// branch is taken, and the column read is SQL NULL when there are no rows.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select min(createat) from illcase_info", null);
		long time = 0;
		if(cursor.moveToFirst()){
			time = cursor.getLong(0);
			cursor.close();
		}else{
			cursor.close();
			time = 0;
		}
		return time;
	}

	@Override
	public IllCaseInfo getIllCaseInfoById(String guid) {
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select * from illcase_info where guid=?", new String[]{guid});
		// If no row matches, an empty bean is returned, never null, so callers cannot test for
		// null to detect a miss.
		IllCaseInfo illCaseInfo = new IllCaseInfo();
		if(cursor.moveToFirst()){
			// These positions assume the table's column order follows the insert column list, with
			// index 0 (_id) skipped and index 18 read as the illness process that insert stores in
			// ext1.
			illCaseInfo.setCategory(cursor.getString(1));
			illCaseInfo.setIlldate(cursor.getLong(2));
			illCaseInfo.setHospital(cursor.getString(3));
			illCaseInfo.setOffice(cursor.getString(4));
			illCaseInfo.setNumtype1(cursor.getString(5));
			illCaseInfo.setNum1(cursor.getString(6));
			illCaseInfo.setNumtype2(cursor.getString(7));
			illCaseInfo.setNum2(cursor.getString(8));
			illCaseInfo.setInfoid(cursor.getString(9));
			illCaseInfo.setDiagnose(cursor.getString(10));
			illCaseInfo.setAffixids(cursor.getString(12));
			illCaseInfo.setRemark(cursor.getString(11));
			illCaseInfo.setCreateby(cursor.getString(13));
			illCaseInfo.setCreateat(cursor.getLong(14));
			illCaseInfo.setAccessable(cursor.getInt(15));
			illCaseInfo.setSyncstate(cursor.getInt(16));
			illCaseInfo.setGuid(cursor.getString(17));
			illCaseInfo.setIllProcess(cursor.getString(18));
			
			// ext3 and ext2 are read as text and parsed; a null leaves the bean's default, and a
			// non-numeric value makes valueOf throw NumberFormatException.
			String version = cursor.getString(cursor.getColumnIndex("ext3"));
			if(version!=null){
				illCaseInfo.setVersion(Long.valueOf(version));
			}
			String isRead = cursor.getString(cursor.getColumnIndex("ext2"));
			if(isRead!=null){
				illCaseInfo.setIsRead(Integer.valueOf(isRead));
			}
		}
		cursor.close();
		return illCaseInfo;
	}

	@Override
	public List<IllCaseInfo> getIllCaseInfosByPage(int offset, int size) {
		// Rows are ordered newest createat first, and the page size and offset are bound as
		// strings into LIMIT and OFFSET.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select * from illcase_info order by createat desc limit ? offset ?", new String[]{String.valueOf(size),String.valueOf(offset)});
		List<IllCaseInfo> illcaseInfos = new ArrayList<IllCaseInfo>();
		while(cursor.moveToNext()){
			IllCaseInfo illCaseInfo = new IllCaseInfo();
			illCaseInfo.setCategory(cursor.getString(1));
			illCaseInfo.setIlldate(cursor.getLong(2));
			illCaseInfo.setHospital(cursor.getString(3));
			illCaseInfo.setOffice(cursor.getString(4));
			illCaseInfo.setNumtype1(cursor.getString(5));
			illCaseInfo.setNum1(cursor.getString(6));
			illCaseInfo.setNumtype2(cursor.getString(7));
			illCaseInfo.setNum2(cursor.getString(8));
			illCaseInfo.setInfoid(cursor.getString(9));
			illCaseInfo.setDiagnose(cursor.getString(10));
			illCaseInfo.setAffixids(cursor.getString(12));
			illCaseInfo.setRemark(cursor.getString(11));
			illCaseInfo.setCreateby(cursor.getString(13));
			illCaseInfo.setCreateat(cursor.getLong(14));
			illCaseInfo.setAccessable(cursor.getInt(15));
			illCaseInfo.setSyncstate(cursor.getInt(16));
			illCaseInfo.setGuid(cursor.getString(17));
			illCaseInfo.setIllProcess(cursor.getString(18));
			
			String version = cursor.getString(cursor.getColumnIndex("ext3"));
			if(version!=null){
				illCaseInfo.setVersion(Long.valueOf(version));
			}
			String isRead = cursor.getString(cursor.getColumnIndex("ext2"));
			if(isRead!=null){
				illCaseInfo.setIsRead(Integer.valueOf(isRead));
			}
			
			// Rows are dropped by infoid across this and earlier calls: if page one returned
			// infoids A and B and page two reads B and C, only C is returned. A page can therefore
			// hold fewer than size items, and after one null infoid is seen, later null-infoid
			// rows are also skipped.
			if(!returnedInfoIds.contains(cursor.getString(9))){
				returnedInfoIds.add(cursor.getString(9));
				illcaseInfos.add(illCaseInfo);
			}
		}
		cursor.close();
		return illcaseInfos;
	}

	@Override
	public List<IllCaseInfo> getIllCaseInfosByPageAndId(String id,int offset, int size) {
		// Same mapping, filtered by creator, without the infoid filtering and without touching
		// returnedInfoIds.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select * from illcase_info where createby=? order by createat desc limit ? offset ?", new String[]{id,String.valueOf(size),String.valueOf(offset)});
		List<IllCaseInfo> illcaseInfos = new ArrayList<IllCaseInfo>();
		while(cursor.moveToNext()){
			IllCaseInfo illCaseInfo = new IllCaseInfo();
			illCaseInfo.setCategory(cursor.getString(1));
			illCaseInfo.setIlldate(cursor.getLong(2));
			illCaseInfo.setHospital(cursor.getString(3));
			illCaseInfo.setOffice(cursor.getString(4));
			illCaseInfo.setNumtype1(cursor.getString(5));
			illCaseInfo.setNum1(cursor.getString(6));
			illCaseInfo.setNumtype2(cursor.getString(7));
			illCaseInfo.setNum2(cursor.getString(8));
			illCaseInfo.setInfoid(cursor.getString(9));
			illCaseInfo.setDiagnose(cursor.getString(10));
			illCaseInfo.setAffixids(cursor.getString(12));
			illCaseInfo.setRemark(cursor.getString(11));
			illCaseInfo.setCreateby(cursor.getString(13));
			illCaseInfo.setCreateat(cursor.getLong(14));
			illCaseInfo.setAccessable(cursor.getInt(15));
			illCaseInfo.setSyncstate(cursor.getInt(16));
			illCaseInfo.setGuid(cursor.getString(17));
			illCaseInfo.setIllProcess(cursor.getString(18));
			String version = cursor.getString(cursor.getColumnIndex("ext3"));
			if(version!=null){
				illCaseInfo.setVersion(Long.valueOf(version));
			}
			String isRead = cursor.getString(cursor.getColumnIndex("ext2"));
			if(isRead!=null){
				illCaseInfo.setIsRead(Integer.valueOf(isRead));
			}
			
			illcaseInfos.add(illCaseInfo);
		}
		cursor.close();
		return illcaseInfos;
	}

	@Override
	public long getLatestTime() {
		// Sorting by createat descending and taking the first row yields the newest time; an empty
		// table goes to the else branch and returns 0.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select createat from illcase_info order by createat desc", null);
		long time = 0;
		if(cursor.moveToFirst()){
			time = cursor.getLong(0);
			cursor.close();
		}else{
			cursor.close();
			time = 0;
		}
		return time;
	}

	@Override
	public List<IllCaseInfo> getUnSyncIllCaseInfo() {
		// Only rows whose syncstate is not the synced value 2 are returned.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select * from illcase_info where syncstate is null or cast(syncstate as integer)<>2", new String[]{});
		List<IllCaseInfo> illcaseInfos = new ArrayList<IllCaseInfo>();
		while(cursor.moveToNext()){
			IllCaseInfo illCaseInfo = new IllCaseInfo();
			illCaseInfo.setCategory(cursor.getString(1));
			illCaseInfo.setIlldate(cursor.getLong(2));
			illCaseInfo.setHospital(cursor.getString(3));
			illCaseInfo.setOffice(cursor.getString(4));
			illCaseInfo.setNumtype1(cursor.getString(5));
			illCaseInfo.setNum1(cursor.getString(6));
			illCaseInfo.setNumtype2(cursor.getString(7));
			illCaseInfo.setNum2(cursor.getString(8));
			illCaseInfo.setInfoid(cursor.getString(9));
			illCaseInfo.setDiagnose(cursor.getString(10));
			illCaseInfo.setAffixids(cursor.getString(12));
			illCaseInfo.setRemark(cursor.getString(11));
			illCaseInfo.setCreateby(cursor.getString(13));
			illCaseInfo.setCreateat(cursor.getLong(14));
			illCaseInfo.setAccessable(cursor.getInt(15));
			illCaseInfo.setSyncstate(cursor.getInt(16));
			illCaseInfo.setGuid(cursor.getString(17));
			illCaseInfo.setIllProcess(cursor.getString(18));
			String version = cursor.getString(cursor.getColumnIndex("ext3"));
			if(version!=null){
				illCaseInfo.setVersion(Long.valueOf(version));
			}
			String isRead = cursor.getString(cursor.getColumnIndex("ext2"));
			if(isRead!=null){
				illCaseInfo.setIsRead(Integer.valueOf(isRead));
			}
			illcaseInfos.add(illCaseInfo);
		}
		cursor.close();
		return illcaseInfos;
	}

	@Override
	public String insertNewIllCaseInfo(IllCaseInfo illCaseInfo) {
		String guid = null;
		// The isNotBlank test runs first, so existIllcaseInfoByGuid is called only with a
		// non-blank guid. A known guid updates that row in place.
		if (StringUtils.isNotBlank(illCaseInfo.getGuid())&&existIllcaseInfoByGuid(illCaseInfo.getGuid())) {
			updateIllCaseInfo(illCaseInfo);
			guid = illCaseInfo.getGuid();
		} else {
			// A null or blank guid gets a newly generated one; any other guid not yet stored is
			// inserted as given, so its identity is kept.
			if(StringUtils.isNullOrBlank(illCaseInfo.getGuid())){
				guid = StringUtils.generateGUID();
			}else{
				guid = illCaseInfo.getGuid();
			}
			// ext1 holds the illness process, ext2 the read flag, ext3 the version
			DbConnectionManager.getInstance().getConnection().execSQL("insert into illcase_info(category,illdate,hospital,office,numtype1,num1,numtype2,num2,infoid,diagnose,remark,affixids,createby,createat,accessable,syncstate,guid,ext1,ext2,ext3)" 
					 + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",new Object[]{illCaseInfo.getCategory(),
													   illCaseInfo.getIlldate(),
													   illCaseInfo.getHospital(),
													   illCaseInfo.getOffice(),
													   illCaseInfo.getNumtype1(),
													   illCaseInfo.getNum1(),
													   illCaseInfo.getNumtype2(),
													   illCaseInfo.getNum2(),
													   illCaseInfo.getInfoid(),
													   illCaseInfo.getDiagnose(),
													   illCaseInfo.getRemark(),
													   illCaseInfo.getAffixids(),
													   illCaseInfo.getCreateby(),
													   illCaseInfo.getCreateat(),
													   illCaseInfo.getAccessable(),
													   illCaseInfo.getSyncstate(),
													   guid,
													   illCaseInfo.getIllProcess(),
													   illCaseInfo.getIsRead(),
													   illCaseInfo.getVersion()
				});
		}
		// Returns the guid the row is stored under: the caller's, or the generated one in the
		// blank case.
		return guid;
	}

	@Override
	public boolean markIllcaseRead(String guId) {
		// The result is false only when execSQL throws; a guid that matches no rows still returns
		// true.
		boolean isOK = true;
		try {
			DbConnectionManager.getInstance().getConnection().execSQL("update illcase_info set ext2 =1 where guid=?", new String[] { guId });
		} catch (Exception e) {
			e.printStackTrace();
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Overwrites every column of the row matched by guid, including createby, createat and
	 * syncstate, with the bean's current values. A missing field therefore becomes NULL, and
	 * nothing happens when no row has this guid.
	 */
	public void updateIllCaseInfo(IllCaseInfo illCaseInfo) {
		DbConnectionManager.getInstance().getConnection().execSQL("update illcase_info set category=?,illdate=?,hospital=?,office=?,numtype1=?,num1=?,numtype2=?,num2=?,infoid=?,diagnose=?"+
				",remark=?,affixids=?,createby=?,createat=?,accessable=?,syncstate=?"+
				",ext1=?,ext2=?,ext3=? where guid=?",
				new Object[]{
					illCaseInfo.getCategory(),
					illCaseInfo.getIlldate(),
					illCaseInfo.getHospital(),
					illCaseInfo.getOffice(),
					illCaseInfo.getNumtype1(),
					illCaseInfo.getNum1(),
					illCaseInfo.getNumtype2(),
					illCaseInfo.getNum2(),
					illCaseInfo.getInfoid(),
					illCaseInfo.getDiagnose(),
					
					illCaseInfo.getRemark(),
					illCaseInfo.getAffixids(),
					illCaseInfo.getCreateby(),
					illCaseInfo.getCreateat(),
					illCaseInfo.getAccessable(),
					illCaseInfo.getSyncstate(),
					
					illCaseInfo.getIllProcess(),
					illCaseInfo.getIsRead(),
					illCaseInfo.getVersion(),
					
					illCaseInfo.getGuid()
		});
	}
}
