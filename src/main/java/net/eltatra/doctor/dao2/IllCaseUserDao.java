/*
 * Stores contact profiles in the SQLite table illcase_userinfo, keyed by a guid kept in column
 * ext1, and maps rows back into UserProfile by column position. insertIllCaseUserInfo calls
 * existUserInfo and then either updates the row or inserts it under a given or generated guid. For
 * syncing, getUnSyncIllCaseUserInfos lists rows whose syncstate is not 2, and changeSyncState sets
 * 2 on the row for one guid.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.UserProfile;
import net.eltatra.doctor.util.DbConnectionManager;
import net.eltatra.doctor.util2.StringUtils;

public class IllCaseUserDao implements net.eltatra.doctor.dao.IllCaseUserInfoDao {

	@Override
	public void changeSyncState(String guid) {
		// This matches ext1, where insertIllCaseUserInfo stores the guid.
		DbConnectionManager.getInstance().getConnection().execSQL("update illcase_userinfo set syncstate=2 where ext1=?", new String[] { guid });
	}

	@Override
	public void deleteIllCaseUser(String guid) {
		// Deletes every row whose ext1 holds this guid.
		DbConnectionManager.getInstance().getConnection().execSQL("delete from illcase_userinfo where ext1=?", new String[] { guid });
	}

	@Override
	public boolean existUserInfo(String guid) {
		boolean exist = true;
		// A null guid counts as existing; insertIllCaseUserInfo avoids this case by testing
		// isNotBlank first.
		if (guid == null) {
			exist = true;
		} else {
			Cursor c = DbConnectionManager.getInstance().getConnection().rawQuery("select * from illcase_userinfo where ext1=?", new String[] { guid });
			if (!c.moveToFirst()) {
				exist = false;
			}
			c.close();
		}
		return exist;
	}

	@Override
	public UserProfile getInfoById(String guid) {
		Cursor c = DbConnectionManager.getInstance().getConnection().rawQuery("select * from illcase_userinfo where ext1=?", new String[] { guid });
		// Only the first matching row is used, and an empty profile comes back when none match.
		UserProfile userProfile = new UserProfile();
		if (c.moveToNext()) {
			// Positions assume id is column 0, the fields follow in insert order, and ext1 comes
			// at index 10, so the guid reads from there.
			userProfile.setId(c.getInt(0));
			userProfile.setUsername(c.getString(1));
			userProfile.setPhone(c.getString(2));
			userProfile.setTel(c.getString(3));
			userProfile.setEmail(c.getString(4));
			userProfile.setJob(c.getString(5));
			userProfile.setIntropeople(c.getString(6));
			userProfile.setAddress(c.getString(7));
			userProfile.setRemark(c.getString(8));
			userProfile.setSyncstate(c.getInt(9));
			userProfile.setGuid(c.getString(10));
		}
		c.close();
		return userProfile;
	}

	@Override
	public List<UserProfile> getUnSyncIllCaseUserInfos() {
		List<UserProfile> list = new ArrayList<UserProfile>();
		// Only rows whose syncstate is not the synced value 2 are returned.
		Cursor c = DbConnectionManager.getInstance().getConnection().rawQuery("select * from illcase_userinfo where syncstate is null or cast(syncstate as integer)<>2", new String[] {});
		while (c.moveToNext()) {
			UserProfile userProfile = new UserProfile();
			userProfile.setId(c.getInt(0));
			userProfile.setUsername(c.getString(1));
			userProfile.setPhone(c.getString(2));
			userProfile.setTel(c.getString(3));
			userProfile.setEmail(c.getString(4));
			userProfile.setJob(c.getString(5));
			userProfile.setIntropeople(c.getString(6));
			userProfile.setAddress(c.getString(7));
			userProfile.setRemark(c.getString(8));
			userProfile.setSyncstate(c.getInt(9));
			userProfile.setGuid(c.getString(10));
			list.add(userProfile);
		}
		c.close();
		return list;
	}

	@Override
	public List<UserProfile> getUserInfosByPage(int offset, int size) {
		List<UserProfile> list = new ArrayList<UserProfile>();
		// With no ORDER BY, the row order is whatever SQLite returns, so pages are not tied to any
		// field.
		Cursor c = DbConnectionManager.getInstance().getConnection().rawQuery("select * from illcase_userinfo limit ? offset ?",
				new String[] { String.valueOf(size), String.valueOf(offset) });
		while (c.moveToNext()) {
			UserProfile userProfile = new UserProfile();
			userProfile.setId(c.getInt(0));
			userProfile.setUsername(c.getString(1));
			userProfile.setPhone(c.getString(2));
			userProfile.setTel(c.getString(3));
			userProfile.setEmail(c.getString(4));
			userProfile.setJob(c.getString(5));
			userProfile.setIntropeople(c.getString(6));
			userProfile.setAddress(c.getString(7));
			userProfile.setRemark(c.getString(8));
			userProfile.setSyncstate(c.getInt(9));
			userProfile.setGuid(c.getString(10));
			list.add(userProfile);
		}
		c.close();
		return list;
	}

	@Override
	public String insertIllCaseUserInfo(UserProfile userProfile) {
		String guid = null;
		// Same upsert rule as for illness cases: a non-blank guid already stored is updated in
		// place, and anything else is inserted.
		if (StringUtils.isNotBlank(userProfile.getGuid())&&existUserInfo(userProfile.getGuid())) {
			updateIllCaseUser(userProfile);
			guid = userProfile.getGuid();
		} else {
			if(StringUtils.isNullOrBlank(userProfile.getGuid())){
				// Null or blank guids get a fresh one, and other unknown guids are inserted
				// unchanged.
				guid = StringUtils.generateGUID();
			}else{
				guid = userProfile.getGuid();
			}
			// the guid is stored in column ext1
			DbConnectionManager.getInstance().getConnection().execSQL(
					"insert into illcase_userinfo(username,phone,tel,email,job,intropeople,address,remark,syncstate,ext1)"
							+ "values(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { 
						userProfile.getUsername(), 
						userProfile.getPhone(),
						userProfile.getTel(), 
						userProfile.getEmail(),
						userProfile.getJob(),
						userProfile.getIntropeople(),
						userProfile.getAddress(),
						userProfile.getRemark(),
						userProfile.getSyncstate(),
						guid
			});
		}
		// The guid returned is the one now in ext1.
		return guid;
	}

	public void updateIllCaseUser(UserProfile userProfile) {
		// Every value is bound as a String, so syncstate is stored as text, for example 2 becomes
		// '2'; the cast in getUnSyncIllCaseUserInfos makes such values compare as numbers.
		DbConnectionManager.getInstance().getConnection().execSQL("update illcase_userinfo set username=?,phone=?,tel=?,email=?,job=?,intropeople=?,address=?"
						+ ",remark=?,syncstate=? where ext1=?", 
				new String[] {
				userProfile.getUsername(),
				userProfile.getPhone(),
				userProfile.getTel(),
				userProfile.getEmail(),
				userProfile.getJob(),
				userProfile.getIntropeople(),
				userProfile.getAddress(),
				userProfile.getRemark(),
				String.valueOf(userProfile.getSyncstate()),
				userProfile.getGuid()
		});
	}
}
