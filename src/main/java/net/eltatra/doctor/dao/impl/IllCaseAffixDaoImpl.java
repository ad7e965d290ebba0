/*
 * Persists IllCaseAffix records in illcase_affix, identified by a GUID kept in the ext1 column
 * rather than by the integer id in column 0. insertNewAffix acts as an upsert, with existAffix
 * deciding between updateIllCaseAffix and a fresh insert. Unsynced rows come from
 * getUnSyncIllCaseAffixs and are marked done by changeUnSyncState, which sets syncstate to 2. Both
 * the list read and the single read map most columns by position, so they depend on the table's
 * column order.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;
import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.dao.IllCaseAffixDao;
import net.eltatra.doctor.manager.DbConnectionManager;

public class IllCaseAffixDaoImpl implements IllCaseAffixDao {
    /**
     * Trace: if guid "abc" is already stored, the row is updated and "abc" is returned; if "abc"
     * is not stored, a row is inserted with ext1 "abc". For a blank or null guid a new GUID is
     * generated, inserted and returned. The isNotBlank check runs first, so existAffix never sees
     * a null guid here.
     */
    @Override
    public String insertNewAffix(IllCaseAffix illCaseAffix) {
        String result = null;
        if (StringUtils.isNotBlank(illCaseAffix.getGuid()) && this.existAffix(illCaseAffix.getGuid())) {
            this.updateIllCaseAffix(illCaseAffix);
            return illCaseAffix.getGuid();
        } else {
            result = StringUtils.isNullOrBlank(illCaseAffix.getGuid()) ? StringUtils.generateGUID() : illCaseAffix.getGuid();
            String sql = "insert into illcase_affix(category,createdate,operation,remark,images,audios,syncstate,ext1)values(?,?,?,?,?,?,?,?)";
            DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{
                    illCaseAffix.getCategory(),
                    illCaseAffix.getCreateDate(),
                    illCaseAffix.getOperation(),
                    illCaseAffix.getRemark(),
                    illCaseAffix.getImages(),
                    illCaseAffix.getAudios(),
                    illCaseAffix.getSyncState(),
                    result});
        }
        return result;
    }

    /**
     * Binds every value as a String, converting createDate and syncState with String.valueOf. The
     * row is matched by ext1, so an unknown guid updates nothing.
     */
    private void updateIllCaseAffix(IllCaseAffix illCaseAffix) {
        String sql = "update illcase_affix set category=?,createdate=?,operation=?,remark=?,images=?,audios=?,syncstate=? where ext1=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{
                illCaseAffix.getCategory(),
                String.valueOf(illCaseAffix.getCreateDate()),
                illCaseAffix.getOperation(),
                illCaseAffix.getRemark(),
                illCaseAffix.getImages(),
                illCaseAffix.getAudios(),
                String.valueOf(illCaseAffix.getSyncState()),
                illCaseAffix.getGuid()
        });
    }

    /**
     * Deletes the rows with this GUID in ext1; no match is not an error.
     */
    @Override
    public void deleteNewAffix(String guid) {
        String sql = "delete from illcase_affix where ext1=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{guid});
    }

    /**
     * Returns an empty IllCaseAffix when the GUID is unknown. Only the first row is read, by
     * positions 1 to 8 except createdate, which is looked up by name, and the id is never filled.
     */
    @Override
    public IllCaseAffix getAffixByGuid(String guid) {
        String sql = "select * from illcase_affix where ext1=?";
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{guid});
        IllCaseAffix illCaseAffix = new IllCaseAffix();
        if (cursor.moveToFirst()) {
            illCaseAffix.setCategory(cursor.getString(1));
            illCaseAffix.setCreateDate(cursor.getLong(cursor.getColumnIndex("createdate")));
            illCaseAffix.setOperation(cursor.getString(3));
            illCaseAffix.setRemark(cursor.getString(4));
            illCaseAffix.setImages(cursor.getString(5));
            illCaseAffix.setAudios(cursor.getString(6));
            illCaseAffix.setSyncState(cursor.getInt(7));
            illCaseAffix.setGuid(cursor.getString(8));
        }
        cursor.close();
        return illCaseAffix;
    }

    @Override
    public List<IllCaseAffix> getUnSyncIllCaseAffixs() {
        // Returns every row not yet marked synced (syncstate 2).
        String sql = "select * from illcase_affix where syncstate is null or cast(syncstate as integer)<>2";
        List<IllCaseAffix> illCaseAffixes = new ArrayList<IllCaseAffix>();
        // The cast lets a syncstate bound as text, as updateIllCaseAffix binds it, compare with 2
        // as a number. A null syncstate counts as unsynced.
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{});
        while (cursor.moveToNext()) {
            IllCaseAffix illCaseAffix = new IllCaseAffix();
            // Column 0 is read as the id. The other positions match getAffixByGuid: 1 is category
            // and 2 is createdate, through to 8, which is ext1, the GUID.
            illCaseAffix.setId(cursor.getInt(0));
            illCaseAffix.setCategory(cursor.getString(1));
            illCaseAffix.setCreateDate(cursor.getLong(2));
            illCaseAffix.setOperation(cursor.getString(3));
            illCaseAffix.setRemark(cursor.getString(4));
            illCaseAffix.setImages(cursor.getString(5));
            illCaseAffix.setAudios(cursor.getString(6));
            illCaseAffix.setSyncState(cursor.getInt(7));
            illCaseAffix.setGuid(cursor.getString(8));
            illCaseAffixes.add(illCaseAffix);
        }
        cursor.close();
        return illCaseAffixes;
    }

    /**
     * Setting syncstate to 2 drops the row from the results of getUnSyncIllCaseAffixs.
     */
    @Override
    public void changeUnSyncState(String guid) {
        String sql = "update illcase_affix set syncstate=2 where ext1=?";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{guid});
    }

    /**
     * Returns true for a null guid without querying; otherwise true exactly when some row has that
     * GUID in ext1.
     */
    @Override
    public boolean existAffix(String guid) {
        boolean result = true;
        if (guid != null) {

            String sqlString = "select * from illcase_affix where ext1=?";
            Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sqlString, new String[]{guid});
            if (cursor.moveToFirst()) {
                result = true;
            } else {
                result = false;
            }
            cursor.close();
        }
        return result;
    }
}
