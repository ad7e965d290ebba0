/*
 * Caches recommended users in the recommanduser table as Gson-serialised JSON, keyed by uid and
 * stamped with an insert time in dt. Inserts skip any user whose number already has a row, as
 * checked by existUser. Reads return the stored users newest insert first, parsing each JSON
 * string back with Gson.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.eltatra.doctor.dao.RecommandUserDao;
import net.eltatra.doctor.entity.RecommandUser;
import net.eltatra.doctor.manager.DbConnectionManager;

public class RecommandUserDaoImpl implements RecommandUserDao {
	@Override
	public List<RecommandUser> getRecommandUsers() {
		String sql = "select json from recommanduser order by dt desc";
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, null);
		List<RecommandUser> list = new ArrayList<RecommandUser>();
		Gson gson = new Gson();
		try {
			while (cursor.moveToNext()) {
				String val = cursor.getString(cursor.getColumnIndex("json"));
				try {
					RecommandUser user = gson.fromJson(val, RecommandUser.class);
					list.add(user);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}
	@Override
	public void insertRecommandUsers(List<RecommandUser> users) {
		String sql = "insert into recommanduser(uid,json,dt)values(?,?,?)";
		for (RecommandUser user : users) {
			try {
				boolean exists = existUser(user.getNumber());
				if (!exists) {
					// dt is the current time in milliseconds, which getRecommandUsers sorts on in
					// descending order.
					DbConnectionManager.getInstance().getConnection().execSQL(
						sql,
						new Object[]{
							user.getNumber(),
							new Gson().toJson(user),
							new Date().getTime()
						}
					);
				}
			} catch (Exception ex) {
				// A failure for one user is printed, and the loop goes on with the next user.
				ex.printStackTrace();
			}
		}
	}
	
	private boolean existUser(String number) {
		String sql = "select * from recommanduser where uid=?";
		// Only whether any row exists matters; the row contents are never read.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, number != null ? new String[]{number} : null);
		List<RecommandUser> list = new ArrayList<RecommandUser>();
		Gson gson = new Gson();
		try {
			if (cursor.moveToNext()) {
				cursor.close();
				return true;
			}
			cursor.close();
			return false;
		} finally {
			cursor.close();
		}
	}
}
