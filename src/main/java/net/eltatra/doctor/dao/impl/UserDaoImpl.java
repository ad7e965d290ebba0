/*
 * Stores and reads friend records in a local SQLite database, using two tables: user_friend holds
 * one row per guid with the main fields, and user_friendinfo holds name/value property rows keyed
 * by the same guid. insertFriend replaces a friend by deleting both tables' rows for the guid and
 * then inserting the row plus its properties. Property writes go through a lookup that picks
 * update or insert per name. Readers rebuild User objects from cursors, in some cases merging in
 * properties from user_friendinfo. Each call fetches the connection from the DbConnectionManager
 * singleton, and most failures are logged and turned into false or null rather than thrown.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.entity.KeyValuePair;
import net.eltatra.doctor.manager.DbConnectionManager;
import net.eltatra.doctor.utils.CommonsLog;

import org.jivesoftware.smack.util.StringUtils;

public class UserDaoImpl {

	/**
	 * Per-class logger; its messages record failures that the methods swallow and turn into return
	 * values.
	 */
	private CommonsLog logger = CommonsLog.getLog(getClass());
	
	/**
	 * Synchronized on this DAO instance so two concurrent calls cannot interleave one friend's
	 * delete with another's insert. A null user is treated as success and returns true without
	 * touching the database. The result is whatever doInsert returns.
	 */
	public synchronized boolean insertFriend(User user) {
		if(user == null)
			return true;
		
		// Deletes old rows first, so the insert below does not duplicate the guid and stale
		// properties are removed. Failures here are only logged, so the insert still runs.
		cleanUser(user.getDpNumber());
		
		return doInsert(user);
	}
	
	/**
	 * Removes the main row and all property rows for the guid. Errors are logged, not returned.
	 */
	private void cleanUser(String userGuid){
		try {
			String deleteSql = "delete from user_friend where guid=?";
			DbConnectionManager.getInstance().getConnection().execSQL(deleteSql, new Object[]{userGuid});
			
			String delInfo = "delete from user_friendinfo where guid=?";
			DbConnectionManager.getInstance().getConnection().execSQL(delInfo, new Object[]{userGuid});
		} catch (Exception e) {
			logger.error("删除好友信息失败", e);
		}
	}
	
	/**
	 * Writes the header Base64-encoded, or as an empty string when it is null. It then upserts
	 * each property and stops at the first one that fails.
	 */
	private boolean doUpdate(User user) {
		try {
			boolean result = true;
			String updateSql = "update user_friend set username=?,nickname=?,realname=?,gender=?,header=?,birthday=?,location=?,remark=?,status=?,relation=? where guid=?";
			DbConnectionManager.getInstance().getConnection().execSQL(updateSql,new Object[]{user.getUsername(),user.getNickname(),user.getRealName(),user.getGender(),
					(user.getHeader() == null ? "" : StringUtils.encodeBase64(user.getHeader())),user.getBirthday(),user.getLocation(),user.getRemark(),user.getStatus(),user.getRelation(),user.getDpNumber()});
			
			if(user.getProperties() != null && user.getProperties().size() > 0) {
				for(Map.Entry<String, String> property : user.getProperties().entrySet()) {
					result = insertProperty(user.getDpNumber(), property.getKey(), property.getValue());
					if(!result) {
						break;
					}
				}
			}
			return result;
		} catch (Exception e) {
			logger.error("插入数据库失败", e);
			return false;
		}
	}
	
	/**
	 * Returns false for a null user. Otherwise it returns true only if the main insert and every
	 * property upsert succeed.
	 */
	private boolean doInsert(User user) {
		if(user == null)
			return false;
		boolean result = true;
		try {
			String insertSql = "insert into user_friend(guid,username,nickname,realname,gender,header,birthday,usertype,location,remark,status,relation)values(?,?,?,?,?,?,?,?,?,?,?,?)";
			// The header is stored as returned by getHeader, with no encoding. The twelve values
			// follow the column order of the statement above.
			DbConnectionManager.getInstance().getConnection().execSQL(insertSql,new Object[]{user.getDpNumber(),user.getUsername(),user.getNickname(), user.getRealName(), user.getGender(),
					user.getHeader(),user.getBirthday(),user.getUserType(),user.getLocation(),user.getRemark(),user.getStatus(),user.getRelation()});
			
			if(user.getProperties() != null && user.getProperties().size() > 0) {
				for(Map.Entry<String, String> property : user.getProperties().entrySet()) {
					// The loop stops at the first failed property. The main row and any earlier
					// properties stay written, because there is no transaction.
					result = insertProperty(user.getDpNumber(), property.getKey(), property.getValue());
					if(!result) {
						break;
					}
				}
			}
		} catch (Exception e) {
			logger.error("插入数据库失败", e);
			result =false;
		}
		return result;
	}
	
	/**
	 * Upsert for one property. For example, with ("g1","hospital","X"), an update runs if a
	 * hospital row exists for g1; otherwise a new row is inserted.
	 */
	private boolean insertProperty(String guid, String name, String value) {
		if(existProperty(guid, name)) {
			return doUpdateProperty(guid, name, value);
		} else {
			return doInsertProperty(guid, name, value);
		}
	}
	
	/**
	 * A row counts as existing only when its value is non-null. A failed lookup also reads as
	 * absent, so an insert is attempted.
	 */
	private boolean existProperty(String guid, String name) {
		String value = getPropertyValue(guid, name);
		return (value != null);
	}
	
	/**
	 * Returns the first matching row's infovalue. It returns null when there is no row or the
	 * query throws. The cursor is closed in every case.
	 */
	private String getPropertyValue(String guid, String name) {
		String result=null;
		String getPropertyValueSql = "select infovalue from user_friendinfo where guid=? and infoname=?";
		Cursor cursor = null;
		try {
			cursor = DbConnectionManager.getInstance().getConnection().rawQuery(getPropertyValueSql, new String[]{guid, name});
			if(cursor.moveToNext()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			logger.error("获取详细信息失败", e);
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	private boolean doUpdateProperty(String guid, String name, String value) {
		try {
			String updateInfoSql = "update user_friendinfo set infovalue=? where guid=? and infoname=?";
			DbConnectionManager.getInstance().getConnection().execSQL(updateInfoSql, new Object[]{value, guid, name});
		} catch (Exception e) {
			logger.error("更新用户详细信息失败", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false only if execSQL throws.
	 */
	private boolean doInsertProperty(String guid, String name, String value) {
		try {
			
			String insertInfoSql = "insert into user_friendinfo(guid,infoname,infovalue)values(?,?,?)";
			DbConnectionManager.getInstance().getConnection().execSQL(insertInfoSql, new Object[]{guid, name, value});
		} catch (Exception e) {
			logger.error("插入用户详细信息错误", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Does not delete the row. It only sets relation to 0, so the record stays readable through
	 * getFriendById and getRelation.
	 */
	public boolean deleteFriend(String userId) {
		try {
			String updateSql = "update user_friend set relation=0 where guid=?";
			DbConnectionManager.getInstance().getConnection().execSQL(updateSql, new Object[]{userId});
		} catch (Exception e) {
			logger.error("删除好友信息失败", e);
			return false;
		}
		return true;
	}

	/**
	 * Returns null for a null guid, for a guid with no row, or if either query throws. Otherwise
	 * it returns the user with every user_friendinfo pair for that guid put into its properties
	 * map.
	 */
	public User getFriendById(String guid) {
		if(guid == null)
			return null;
		String sql = "select guid,username,nickname,realname,gender,header,birthday,usertype,location,remark,status,relation from user_friend where guid=?";
		Cursor cursor = null;
		User user = null;
		try {
			cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{guid});
			// Only the first matching row is read.
			if(cursor.moveToNext()) {
				user = new User();
				parseUserFromCursor(cursor, user);
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.error("根据id获取用户信息失败", e);
			return null;
		} finally {
			if(cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		String propertySql = "select infoname,infovalue from user_friendinfo where guid=?";
		Cursor propertyCursor = null;
		try {
			propertyCursor = DbConnectionManager.getInstance().getConnection().rawQuery(propertySql, new String[]{guid});
			while(propertyCursor.moveToNext()) {
				// If the same infoname appears twice for the guid, the later row overwrites the
				// earlier one in the map.
				user.getProperties().put(propertyCursor.getString(0), propertyCursor.getString(1));
			}
		} catch (Exception e) {
			logger.error("根据id获取用户信息过程中获取其他信息失败", e);
			return null;
		} finally {
			if(propertyCursor != null) {
				propertyCursor.close();
				propertyCursor = null;
			}
		}
		return user;
	}

	
	/**
	 * Lists users with relation 3 and the given usertype. For each one it adds at most one
	 * property, taken from the map built by getUserProperties. It returns null if the query fails.
	 */
	public List<User> getAllUser(int type) {
		List<User> friends = new ArrayList<User>();
		String sql = "select guid,username,nickname,realname,gender,header,birthday,usertype,location,remark,status,relation from user_friend where relation=3 and usertype=";
		Cursor cursor = null;
		// Loaded once before the loop, so the table is scanned a single time rather than once per
		// user.
		HashMap<String,KeyValuePair<String,String>> properties = getUserProperties();
		
		try {
			// type is an int, so appending it to the SQL text yields a numeric literal; for
			// example, 2 gives "usertype=2".
			cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql+type, null);
			while(cursor.moveToNext()) {
				User user = new User();
				parseUserFromCursor(cursor, user);
				if(properties.containsKey(user.getDpNumber())){
					KeyValuePair<String, String> property=properties.get(user.getDpNumber());
					user.getProperties().put(property.getKey(), property.getValue());
				}
				friends.add(user);
			}
		} catch (Exception e) {
			logger.error("获取一组用户失败", e);
			return null;
		} finally {
			if(cursor != null)
				cursor.close();
		}
		return friends;
	}
	
	/**
	 * Maps each guid to its "hospital" property only; rows with other names are ignored. If a guid
	 * has several hospital rows, the last one read wins. It returns null if the query fails.
	 */
	public HashMap<String, KeyValuePair<String,String>> getUserProperties(){
		String sql= "select infoname,infovalue,guid from user_friendinfo";
		HashMap<String, KeyValuePair<String,String>> result = new HashMap<String, KeyValuePair<String,String>>();
		Cursor cursor = null;
		try{
			cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{});
			while (cursor.moveToNext()) {
				// A per-row try means that a row whose infoname is null throws on equals and is
				// skipped, without ending the scan.
				try{
					if(cursor.getString(0).equals("hospital")){
						KeyValuePair<String, String> kvp=new KeyValuePair<String, String>(cursor.getString(0), cursor.getString(1));
						result.put(cursor.getString(2), kvp);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			logger.error("根据id获取用户信息过程中获取其他信息失败", e);
			return null;
		}finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	/**
	 * Reads by position, so it depends on the column order of the select lists in getFriendById
	 * and getAllUser (guid first, relation last).
	 */
	private void parseUserFromCursor(Cursor cursor, User user) {
		user.setDpNumber(cursor.getString(0));
		user.setUsername(cursor.getString(1));
		user.setNickname(cursor.getString(2));
		user.setRealName(cursor.getString(3));
		user.setGender(cursor.getInt(4));
		user.setHeader(cursor.getString(5));
		user.setBirthday(cursor.getLong(6));
		user.setUserType(cursor.getInt(7));
		user.setLocation(cursor.getInt(8));
		user.setRemark(cursor.getString(9));
		user.setStatus(cursor.getInt(10));
		user.setRelation(cursor.getInt(11));
	}
	
	/**
	 * A user exists only if it has a non-null guid and getFriendById finds a row for it. A failed
	 * lookup therefore also reads as not existing.
	 */
	public boolean existUser(User user) {
		if(user == null)
			return false;
		if(user.getDpNumber() != null) {
			if(this.getFriendById(user.getDpNumber()) != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null for a null guid and an empty string when no row matches. If several rows match,
	 * the last one read wins.
	 */
	public String getUserName(String guid){
		if(guid!=null){
			String username = "";
			String sql="select realname from user_friend where guid=?";
			Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{guid});
			while(cursor.moveToNext()) {
				username = cursor.getString(cursor.getColumnIndexOrThrow("realname"));
			}
			cursor.close();
			return username;
		}
		return null;
	}
	
	/**
	 * Returns 0 when the guid is null or has no row.
	 */
	public int getUserType(String guid){
		int result = 0;
		if(guid!=null){
			String sql="select usertype from user_friend where guid=?";
			Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{guid});
			while(cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndexOrThrow("usertype"));
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Returns -1 when the guid is null or has no row, which keeps it apart from the 0 that
	 * deleteFriend writes.
	 */
	public int getRelation(String guid) {
		int result = -1;
		if(guid != null) {
			String sql = "select relation from user_friend where guid=?";
			Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{guid});
			while(cursor.moveToNext()) {
				result = cursor.getInt(cursor.getColumnIndexOrThrow("relation"));
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Fills only guid, realname, header, usertype and relation. Other User fields are left at
	 * their defaults.
	 */
	public List<User> getALlNewUser() {
		List<User> users = new ArrayList<User>();
		String sql = "select guid,realname,header,usertype,relation from user_friend where relation=1 or relation=2";
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, null);
		while(cursor.moveToNext()){
			User user = new User();
			user.setDpNumber(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
			user.setRealName(cursor.getString(cursor.getColumnIndexOrThrow("realname")));
			user.setHeader(cursor.getString(cursor.getColumnIndexOrThrow("header")));
			user.setUserType(cursor.getInt(cursor.getColumnIndexOrThrow("usertype")));
			user.setRelation(cursor.getInt(cursor.getColumnIndexOrThrow("relation")));
			users.add(user);
		}
		cursor.close();
		return users;
	}

	/**
	 * Same two deletes as cleanUser, exposed for callers outside this class.
	 */
	public void cleanUserByGuid(String guid) {
		try {
			String deleteSql = "delete from user_friend where guid=?";
			DbConnectionManager.getInstance().getConnection().execSQL(deleteSql, new Object[]{guid});
			
			String delInfo = "delete from user_friendinfo where guid=?";
			DbConnectionManager.getInstance().getConnection().execSQL(delInfo, new Object[]{guid});
		} catch (Exception e) {
			logger.error("删除好友信息失败", e);
		}
	}
	
	/**
	 * count() always returns exactly one row, so the loop reads a single value; the result is 0
	 * when no row has relation 2.
	 */
	public int getAddMeNewUserCount(){
		String sql="select count(relation) as count from user_friend where relation = 2";
		int count = 0;
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, null);
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

}
