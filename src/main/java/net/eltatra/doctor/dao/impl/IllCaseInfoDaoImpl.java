/*
 * Persists case records in the illcase_info table, keyed by a guid string, with an integer _id
 * used only when marking a row synced. insertNewIllCaseInfo works as an upsert: it checks
 * existence by guid, then either delegates to updateIllCaseInfo or inserts under a given or newly
 * generated guid. The readers map select * rows by fixed positions 1 to 18 and fetch ext2 and ext3
 * by name, so the table's column order must match the insert column list. The ext1, ext2 and ext3
 * columns carry the illness process text, the read flag and the version, and syncstate 2 marks a
 * row as synced.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.IllCaseInfo;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.dao.IllCaseInfoDao;
import net.eltatra.doctor.manager.DbConnectionManager;

public class IllCaseInfoDaoImpl implements IllCaseInfoDao {

    /**
     * Returns the guid the row ends up stored under, and lets exceptions from execSQL propagate.
     * Example: a blank guid generates a new one and inserts; a guid already in the table updates
     * that row; a guid not yet in the table is kept and inserted as given.
     */
    @Override
    public String insertNewIllCaseInfo(IllCaseInfo info) {
        String guid = null;

        // isNotBlank is tested first, so existIllcaseInfoByGuid, which reports true for a null
        // guid, is never reached with null from here.
        if(StringUtils.isNotBlank(info.getGuid()) && existIllcaseInfoByGuid(info.getGuid())){
            updateIllCaseInfo(info);
            guid = info.getGuid();
        }else{
            if(StringUtils.isNullOrBlank(info.getGuid())){
                guid = StringUtils.generateGUID();
            }else {
                guid = info.getGuid();
            }
            String sql = "insert into illcase_info(category,illdate,hospital,office,numtype1,num1,numtype2,num2,infoid,diagnose,remark,affixids,createby,createat,accessable,syncstate,guid,ext1,ext2,ext3)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Parameters must match the column list one to one. guid is bound from the local
            // variable rather than from info, so a generated guid is what gets stored and
            // returned.
            DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{
                    info.getCategory(),
                    info.getIlldate(),
                    info.getHospital(),
                    info.getOffice(),
                    info.getNumtype1(),
                    info.getNum1(),
                    info.getNumtype2(),
                    info.getNum2(),
                    info.getInfoid(),
                    info.getDiagnose(),
                    info.getRemark(),
                    info.getAffixids(),
                    info.getCreateby(),
                    info.getCreateat(),
                    info.getAccessable(),
                    info.getSyncstate(),
                    guid,
                    info.getIllProcess(),
                    info.getIsRead(),
                    info.getVersion()
            });
        }
        return guid;
    }

    /**
     * Overwrites every column except guid and _id on the row whose guid equals info.getGuid(). A
     * guid that matches no row changes nothing and raises no error.
     */
    public void updateIllCaseInfo(IllCaseInfo info){
        String sql = "update illcase_info set category=?,illdate=?,hospital=?,office=?,numtype1=?,num1=?,numtype2=?,num2=?,infoid=?,diagnose=?,remark=?,affixids=?,createby=?,createat=?,accessable=?,syncstate=?,ext1=?,ext2=?,ext3=? where guid=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{
                info.getCategory(),
                info.getIlldate(),
                info.getHospital(),
                info.getOffice(),
                info.getNumtype1(),
                info.getNum1(),
                info.getNumtype2(),
                info.getNum2(),
                info.getInfoid(),
                info.getDiagnose(),
                info.getRemark(),
                info.getAffixids(),
                info.getCreateby(),
                info.getCreateat(),
                info.getAccessable(),
                info.getSyncstate(),
                info.getIllProcess(),
                info.getIsRead(),
                info.getVersion(),
                info.getGuid()
        });
    }

    /**
     * Removes the row with this guid; an unknown guid deletes nothing.
     */
    @Override
    public void deleteIllCaseInfo(String id) {

        String sql = "delete from illcase_info where guid=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{
                id
        });
    }

    /**
     * Deletes every case whose createby matches, not just one.
     */
    @Override
    public void deleteIllCaseInfoByCreateId(String createId) {
        String sql = "delete from illcase_info where createby=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{
                createId
        });
    }

    /**
     * A fresh IllCaseInfo is returned even when no row matches, never null, so callers must
     * inspect its fields to detect a miss.
     */
    @Override
    public IllCaseInfo getIllCaseInfoById(String id) {

        String sql = "select * from illcase_info where guid=?";
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{
                id
        });
        IllCaseInfo illCaseInfo = new IllCaseInfo();
        // Only the first matching row is read if several share the guid.
        if (cursor.moveToFirst()) {

            // Index 0 is skipped. Indices 1 to 18 follow the insert column order, with 11 as
            // remark, 12 as affixids and 18 as ext1, which is read as the illness process.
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
            // ext3 and ext2 are read by name and parsed only when not null, so a row without a
            // version or read flag leaves those fields at their defaults. Non-numeric text makes
            // Long.valueOf or Integer.valueOf throw NumberFormatException.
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

    /**
     * index is a row offset, not a page number. For example, index 20 with number 10 skips the 20
     * newest rows by createat and returns the next 10, newest first.
     */
    @Override
    public List<IllCaseInfo> getIllCaseInfosByPage(int index, int number) {

        String sql = "select * from illcase_info order by createat desc limit ? offset ?";
        // LIMIT binds number and OFFSET binds index, so the array order is the reverse of the
        // parameter order.
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{
                String.valueOf(number),
                String.valueOf(index)
        });

        List<IllCaseInfo> illCaseInfos = new ArrayList<>();
        // Each row becomes a new IllCaseInfo through the same positional mapping as
        // getIllCaseInfoById. A change to the column layout has to be made in all four readers.
        while (cursor.moveToNext()) {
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

            illCaseInfos.add(illCaseInfo);
        }
        cursor.close();
        return illCaseInfos;
    }

    /**
     * Same paging as getIllCaseInfosByPage, restricted to rows whose createby equals id; the
     * binding order is id, then limit, then offset.
     */
    @Override
    public List<IllCaseInfo> getIllCaseInfosByPageAndId(String id, int index, int number) {
        String sql = "select * from illcase_info where createby=? order by createat desc limit ? offset ?";
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{
                id,
                String.valueOf(number),
                String.valueOf(index)
        });
        List<IllCaseInfo> illCaseInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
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
            illCaseInfos.add(illCaseInfo);
        }
        cursor.close();
        return illCaseInfos;
    }

    @Override
    public List<IllCaseInfo> getUnSyncIllCaseInfo() {
        // A row counts as unsynced when syncstate is NULL or any value other than 2. The explicit
        // NULL test is needed because NULL<>2 is not true in SQL, so those rows would otherwise be
        // left out.
        String sql = "select * from illcase_info where syncstate is null or syncstate<>2";
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{});

        List<IllCaseInfo> illCaseInfos = new ArrayList<>();
        while (cursor.moveToNext()) {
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
            illCaseInfos.add(illCaseInfo);
        }
        cursor.close();
        return illCaseInfos;
    }

    /**
     * Targets the integer _id column rather than guid. Setting syncstate to 2 removes the row from
     * the results of getUnSyncIllCaseInfo.
     */
    @Override
    public void changeUnSyncState(int id) {

        String sql = "update illcase_info set syncstate=2 where _id=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{
                String.valueOf(id)
        });

    }

    /**
     * 根据Guid判断是否存在改病例
     */
    @Override
    public boolean existIllcaseInfoByGuid(String caseid) {
        // flag starts true, and only a query that finds no row clears it, so a null caseid skips
        // the query and returns true.
        boolean flag = true;
        if (caseid != null) {
            String sqlString = "select * from illcase_info where guid=?";
            Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sqlString, new String[]{
                    caseid
            });
            if (!cursor.moveToFirst()) {
                flag = false;
            }
            cursor.close();
        }
        return flag;
    }

    @Override
    public long getLatestTime() {
        String sql = "select createat from illcase_info order by createat desc";
        // Rows are sorted newest first and only the first is read, which gives the largest
        // createat; an empty table yields 0.
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, null);
        long time = 0l;
        if(cursor.moveToFirst()){
            time = cursor.getLong(0);
            cursor.close();
        }else {
            cursor.close();
            time = 0l;
        }
        return time;
    }

    @Override
    public boolean markIllcaseRead(String id) {
        boolean res = true;
        // Sets the ext2 column that the readers parse as isRead. Returns false only when execSQL
        // throws, so an unknown guid still returns true.
        String sql = "update illcase_info set ext2 =1 where guid=?";
        try{
            DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{id});
        }catch (Exception e){
            e.printStackTrace();
            res = false;
        }
        return res;
    }

    @Override
    public long getFurthestTime() {
        // An aggregate without GROUP BY returns exactly one row, so moveToFirst succeeds for this
        // query. On an empty table that row holds the min over no rows, which is NULL.
        String sql = "select min(createat) from illcase_info";
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, null);
        long time = 0l;
        if(cursor.moveToFirst()){
            time = cursor.getLong(0);
            cursor.close();
        }else {
            cursor.close();
            time = 0l;
        }
        return time;
    }


}
