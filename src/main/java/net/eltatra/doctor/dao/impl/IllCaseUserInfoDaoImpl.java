/*
 * Stores patient contact profiles in the illcase_userinfo table, using the ext1 column as the guid
 * key for lookups, updates, deletes and the sync flag. insertIllCaseUserInfo works as an upsert:
 * an existing guid is routed to updateIllCaseUser, and otherwise a row is inserted under a given
 * or generated guid. The readers map select * rows by position, with index 0 as the integer id and
 * index 10 as ext1, and syncstate 2 marks a row as synced. Writes take a UserProfile, while reads
 * return IllCaseUserInfo objects.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseUserInfo;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.bean.UserProfile;
import net.eltatra.doctor.dao.IllCaseUserInfoDao;
import net.eltatra.doctor.manager.DbConnectionManager;

public class IllCaseUserInfoDaoImpl implements IllCaseUserInfoDao {


    /**
     * Returns the guid the profile is stored under and lets execSQL exceptions propagate. Example:
     * an empty guid generates a fresh one and inserts; a guid not yet in the table is inserted
     * unchanged.
     */
    @Override
    public String insertIllCaseUserInfo(UserProfile illCaseUserInfo) {

        String guid = null;
        //如果guid有值，并且数据库中有这个值，则更新数据库
        if(StringUtils.isNotBlank(illCaseUserInfo.getGuid()) && existUserInfo(illCaseUserInfo.getGuid())){
            updateIllCaseUser(illCaseUserInfo);
            guid = illCaseUserInfo.getGuid();
        }else {
            if(StringUtils.isNullOrBlank(illCaseUserInfo.getGuid())){
                guid = StringUtils.generateGUID();
            }else{
                guid = illCaseUserInfo.getGuid();
            }

            String sql = "insert into illcase_userinfo(username,phone,tel,email,job,intropeople,address,remark,syncstate,ext1)values(?,?,?,?,?,?,?,?,?,?)";
            // The local guid, not illCaseUserInfo.getGuid(), is bound to ext1, so a generated guid
            // is what gets stored and returned.
            DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{
                    illCaseUserInfo.getUsername(),
                    illCaseUserInfo.getPhone(),
                    illCaseUserInfo.getTel(),
                    illCaseUserInfo.getEmail(),
                    illCaseUserInfo.getJob(),
                    illCaseUserInfo.getIntropeople(),
                    illCaseUserInfo.getAddress(),
                    illCaseUserInfo.getRemark(),
                    illCaseUserInfo.getSyncstate(),
                    guid
            });
        }

        return guid;
    }

    /**
     * Every value is bound as a string, so syncstate goes through String.valueOf. The unsync
     * query's cast(syncstate as integer) still compares it as a number.
     */
    public void updateIllCaseUser(UserProfile illCaseUserInfo){
        String sql = "update illcase_userinfo set username=?,phone=?,tel=?,email=?,job=?,intropeople=?,address=?,remark=?,syncstate=? where ext1=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{
                illCaseUserInfo.getUsername(),
                illCaseUserInfo.getPhone(),
                illCaseUserInfo.getTel(),
                illCaseUserInfo.getEmail(),
                illCaseUserInfo.getJob(),
                illCaseUserInfo.getIntropeople(),
                illCaseUserInfo.getAddress(),
                illCaseUserInfo.getRemark(),
                String.valueOf(illCaseUserInfo.getSyncstate()),
                illCaseUserInfo.getGuid()
        });
    }

    @Override
    public void deleteIllCaseUser(String id) {
        // Deletes by the guid in ext1, not by the integer id at index 0.
        String deleteSql = "delete from illcase_userinfo where ext1=?";
        DbConnectionManager.getInstance().getConnection().execSQL(deleteSql, new String[]{
                id
        });
    }

    @Override
    public IllCaseUserInfo getInfoById(String id) {
        String sql = "select * from illcase_userinfo where ext1=?";
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{
                id
        });
        // Returns an empty IllCaseUserInfo rather than null when no row matches, so callers check
        // its fields to detect a miss.
        IllCaseUserInfo illCaseUserInfo = new IllCaseUserInfo();
        if(cursor.moveToNext()){
            // After index 0, positions follow the insert column order: 1 is username through 9
            // syncstate, and 10 is ext1, read back as the guid.
            illCaseUserInfo.setId(cursor.getInt(0));
            illCaseUserInfo.setUsername(cursor.getString(1));
            illCaseUserInfo.setPhone(cursor.getString(2));
            illCaseUserInfo.setTel(cursor.getString(3));
            illCaseUserInfo.setEmail(cursor.getString(4));
            illCaseUserInfo.setJob(cursor.getString(5));
            illCaseUserInfo.setIntropeople(cursor.getString(6));
            illCaseUserInfo.setAddress(cursor.getString(7));
            illCaseUserInfo.setRemark(cursor.getString(8));
            illCaseUserInfo.setSyncstate(cursor.getInt(9));
            illCaseUserInfo.setGuid(cursor.getString(10));
        }
        cursor.close();
        return illCaseUserInfo;
    }

    /**
     * There is no ORDER BY, so rows come in whatever order SQLite returns them. index is a row
     * offset: index 10 and number 5 returns the 11th to 15th rows.
     */
    @Override
    public List<IllCaseUserInfo> getUserInfosByPage(int index, int number) {
        String pageSql = "select * from illcase_userinfo limit ? offset ?";
        List<IllCaseUserInfo> result = new ArrayList<>();
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(pageSql, new String[]{
                String.valueOf(number),
                String.valueOf(index)
        });

        while(cursor.moveToNext()){
            IllCaseUserInfo illCaseUserInfo = new IllCaseUserInfo();
            illCaseUserInfo.setId(cursor.getInt(0));
            illCaseUserInfo.setUsername(cursor.getString(1));
            illCaseUserInfo.setPhone(cursor.getString(2));
            illCaseUserInfo.setTel(cursor.getString(3));
            illCaseUserInfo.setEmail(cursor.getString(4));
            illCaseUserInfo.setJob(cursor.getString(5));
            illCaseUserInfo.setIntropeople(cursor.getString(6));
            illCaseUserInfo.setAddress(cursor.getString(7));
            illCaseUserInfo.setRemark(cursor.getString(8));
            illCaseUserInfo.setSyncstate(cursor.getInt(9));
            illCaseUserInfo.setGuid(cursor.getString(10));
            result.add(illCaseUserInfo);
        }

        cursor.close();
        return result;
    }

    @Override
    public List<IllCaseUserInfo> getUnSyncIllCaseUserInfos() {
        // Matches a NULL syncstate or any value other than 2 after the cast to integer. The text
        // '2' written by updateIllCaseUser therefore counts as synced, while NULL rows are still
        // included.
        String sql = "select * from illcase_userinfo where syncstate is null or cast(syncstate as integer)<>2";
        List<IllCaseUserInfo> illCaseUserInfos = new ArrayList<>();
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{});

        while(cursor.moveToNext()){
            IllCaseUserInfo illCaseUserInfo = new IllCaseUserInfo();
            illCaseUserInfo.setId(cursor.getInt(0));
            illCaseUserInfo.setUsername(cursor.getString(1));
            illCaseUserInfo.setPhone(cursor.getString(2));
            illCaseUserInfo.setTel(cursor.getString(3));
            illCaseUserInfo.setEmail(cursor.getString(4));
            illCaseUserInfo.setJob(cursor.getString(5));
            illCaseUserInfo.setIntropeople(cursor.getString(6));
            illCaseUserInfo.setAddress(cursor.getString(7));
            illCaseUserInfo.setRemark(cursor.getString(8));
            illCaseUserInfo.setSyncstate(cursor.getInt(9));
            illCaseUserInfo.setGuid(cursor.getString(10));
            illCaseUserInfos.add(illCaseUserInfo);
        }
        cursor.close();
        return illCaseUserInfos;
    }

    /**
     * Keyed by the ext1 guid. After this call the row no longer appears in
     * getUnSyncIllCaseUserInfos until updateIllCaseUser writes a different syncstate.
     */
    @Override
    public void changeSyncState(String id) {
        String sql = "update illcase_userinfo set syncstate=2 where ext1=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{id});
    }

    @Override
    public boolean existUserInfo(String id) {
        // result starts true, so a null id skips the query and returns true. insertIllCaseUserInfo
        // avoids this case by testing isNotBlank first.
        boolean result = true;

        if(id!=null){
            String sqlString = "select * from illcase_userinfo where ext1=?";
            Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sqlString,new String[]{id});
            if(!cursor.moveToFirst()){
                result = false;
            }
            cursor.close();
        }

        return result;
    }
}
