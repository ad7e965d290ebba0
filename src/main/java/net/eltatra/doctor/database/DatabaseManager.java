/*
 * Maps rows of a local SQLite store to and from bean objects. Reads look up each column by name
 * with getColumnIndex, and writes pass values through bound "?" parameters. Three writers
 * (insertSystemMessage, insertUserInfo, insertUserMessage) first select by a key pair, then update
 * the matching row or insert a new one, so a repeated key pair overwrites its row instead of
 * adding a second. Message writers store the read flag as "0", the IsRead readers select flag 0,
 * and the update...IsRead methods set it to 1. startTransaction and stopTransaction must be called
 * in that order on one thread, and every call between them shares the transaction's connection.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.CloudResource;
import net.eltatra.doctor.bean.PhoneContact;
import net.eltatra.doctor.bean.SystemMessage2;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.bean.UserInfo;
import net.eltatra.doctor.bean.UserMessage;
import net.eltatra.doctor.util2.LogUtils;

/**
 * Data access for the local SQLite store (Resource, PhoneBook, SystemMessage, UserInfo,
 * UserMessage tables). Each public method gets a connection through getDataBase, runs its
 * statements and closes it. Exceptions are printed and swallowed, so callers get an empty list, an empty bean, zero or
 * nothing, and cannot tell a failure from an empty result.
 */
public class DatabaseManager {
	/**
	 * Kept only to build a new CloudSorageDbHelper each time getDataBase is called outside a
	 * transaction.
	 */
	private Context context;
	/**
	 * Set by startTransaction; getDataBase hands it out on that thread until stopTransaction.
	 */
	private SQLiteDatabase database = null;

	/**
	 * Opens nothing; each method opens and closes its own connection when it runs.
	 */
	public DatabaseManager(Context context) {
		this.context = context;
	}

	/**
	 * Inside a transaction begun by startTransaction on this thread, the field's connection is
	 * returned with one more reference, which the caller's close releases. Otherwise a new helper
	 * is built. createDataBase runs before getWritableDatabase so the database exists before it is
	 * opened. On any exception this returns null. The caller's first
	 * db call then throws inside its own try, and it falls back to its default result.
	 */
	private SQLiteDatabase getDataBase() {
		// After stopTransaction the field still points at a closed connection. The isOpen and
		// inTransaction checks make getDataBase fall through to a fresh helper instead of handing
		// that connection out.
		if (database != null && database.isOpen() && database.inTransaction()) {
			// The extra reference balances the caller's db.close(), which drops only one
			// reference. Example: startTransaction leaves 1, this call makes 2, the method's close
			// brings it back to 1, and stopTransaction's close reaches 0 and shuts the connection.
			database.acquireReference();
			return database;
		}
		SQLiteDatabase db = null;
		// A new helper on every non-transactional call means each method gets its own connection,
		// and its own close ends that connection.
		CloudSorageDbHelper dbHelper = new CloudSorageDbHelper(context);
		try {
			dbHelper.createDataBase();
			db = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	/**
	 * Empties the whole table, since the statement has no where clause.
	 */
	public void deleteDatesList(String tableName) {
		// the argument is a table name, which cannot be bound as a parameter
		String sql = "delete  from " + tableName;
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, null);
			// rawQuery only prepares the delete. The statement runs when the cursor is first
			// filled, which moveToFirst triggers, so without this call the rows would stay.
			cursor.moveToFirst();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every PhoneBook row stored under that dpnumber, not a single contact.
	 */
	public void deletePhoneBook(String dpnumber) {
		String sql = "delete  from PhoneBook where dpnumber=?";
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { dpnumber });
			// As in deleteDatesList, filling the cursor here is what executes the delete.
			cursor.moveToFirst();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches on messageId alone, so rows with that id under every dpnumber are removed, while
	 * insertSystemMessage keys rows by messageId and dpnumber together. execSQL runs the statement
	 * at once, with no cursor step needed.
	 */
	public void deleteSystemMessageById(String messageId) {
		String sql = "delete  from SystemMessage where messageId=?";
		try {
			SQLiteDatabase db = getDataBase();
			db.execSQL(sql, new Object[] { String.valueOf(messageId) });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts by loading every Resource row into a cursor and taking getCount. The result is 0 both
	 * for an empty table and for a failure.
	 */
	public int getCloudResourceCount() {
		int count = 0;
		String sql = "select * from Resource";
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, null);
			count = cursor.getCount();
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * startIndex is the row offset and count is the row count, as SQLite "limit offset,count". For example,
	 * startIndex="20" and count="10" returns the 21st to 30th rows. Row order is whatever SQLite yields,
	 * since there is no order by.
	 */
	public List<CloudResource> getCloudResourceList(String startIndex, String count) {

		List<CloudResource> list = new ArrayList<CloudResource>();
		String sql = "select * from Resource limit ?,?;";
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { startIndex, count });
			cursor.moveToFirst();
			// The loop runs getCount times and advances one row per pass after moveToFirst. An
			// empty result gives 0 passes and an empty list.
			for (int i = 0; i < cursor.getCount(); i++) {
				CloudResource cloudResource = new CloudResource();
				cloudResource.setResourceTitle(cursor.getString(cursor.getColumnIndex("ResourceTitle")));
				// Numeric columns are read as text and parsed. A NULL or non-numeric value throws
				// NumberFormatException, which jumps to the catch, so only the beans added before
				// that row are returned. Example: if the third row's ResourceSize is NULL, the
				// list holds two resources.
				cloudResource.setResourceSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("ResourceSize"))));
				cloudResource.setResourceDownloadTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ResourceDNum"))));
				cloudResource.setResourceUploadTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("ResourceUTime"))));
				cloudResource.setResourceAuthor(cursor.getString(cursor.getColumnIndex("ResourceAuthor")));
				cloudResource.setResourceType(cursor.getString(cursor.getColumnIndex("ResourceType")));
				cloudResource.setResourcePath(cursor.getString(cursor.getColumnIndex("ResourcePath")));
				cloudResource.setResourceParent(cursor.getString(cursor.getColumnIndex("ResourceParent")));
				cloudResource.setResourceGuid(cursor.getString(cursor.getColumnIndex("ResourceGuid")));
				// ResourceIsPublic is parsed to int in the same way, so a bad value here ends the
				// list at this row too.
				cloudResource.setIsPublic(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ResourceIsPublic"))));
				cloudResource.setResourceAuthorName(cursor.getString(cursor.getColumnIndex("ResourceAuthorName")));
				cloudResource.setResourceLike(cursor.getString(cursor.getColumnIndex("ResourceLike")));
				cloudResource.setLiked(cursor.getString(cursor.getColumnIndex("ResourceLiked")));
				cloudResource.setOrderType(cursor.getString(cursor.getColumnIndex("ResourceOrderType")));

				list.add(cloudResource);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns every contact stored under the given dpnumber, in whatever order SQLite yields,
	 * since there is no order by.
	 */
	public List<PhoneContact> getPhoneContactorListByDpnumber(String dpnumber) {
		List<PhoneContact> list = new ArrayList<PhoneContact>();
		String sql = "select * from PhoneBook where dpnumber=?";
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { dpnumber });
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				PhoneContact phoneContact = new PhoneContact();
				phoneContact.setName(cursor.getString(cursor.getColumnIndex("phoneName")));
				phoneContact.setPhone(cursor.getString(cursor.getColumnIndex("phoneNumber")));
				phoneContact.setRemark(cursor.getString(cursor.getColumnIndex("phoneRemark")));
				phoneContact.setLetters(cursor.getString(cursor.getColumnIndex("phoneLetters")));
				phoneContact.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				list.add(phoneContact);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The remark is fixed to "invite" and the argument filters on dpnumber. The result is that
	 * dpnumber's contacts whose phoneRemark is exactly "invite", the value updatePhoneContacts can
	 * set.
	 */
	public List<PhoneContact> getPhoneContactorListByRemark(String dpnumber) {
		List<PhoneContact> list = new ArrayList<PhoneContact>();
		String sql = "select * from PhoneBook where phoneRemark=? and dpnumber=?";
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { "invite", dpnumber });
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				PhoneContact phoneContact = new PhoneContact();
				phoneContact.setName(cursor.getString(cursor.getColumnIndex("phoneName")));
				phoneContact.setPhone(cursor.getString(cursor.getColumnIndex("phoneNumber")));
				phoneContact.setRemark(cursor.getString(cursor.getColumnIndex("phoneRemark")));
				phoneContact.setLetters(cursor.getString(cursor.getColumnIndex("phoneLetters")));
				phoneContact.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				list.add(phoneContact);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * With no matching row, or on failure, this returns a new SystemMessage2 with no setters
	 * called. If several rows share the messageId, one per dpnumber as insertSystemMessage allows,
	 * only the first row the cursor yields is copied.
	 */
	public SystemMessage2 getSystemMessageBySystemId(String messageId) {
		SystemMessage2 systemMessage = new SystemMessage2();
		String sql = "select * from SystemMessage where messageId =?";
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(messageId) });
			cursor.moveToFirst();
			// The count check guards the getString calls, which would fail on an empty cursor
			// positioned before any row.
			if(cursor.getCount() > 0){
				systemMessage.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
				systemMessage.setMessageIcon(cursor.getString(cursor.getColumnIndex("messageIcon")));
				systemMessage.setMessageTitle(cursor.getString(cursor.getColumnIndex("messageTitle")));
				systemMessage.setMessageDesc(cursor.getString(cursor.getColumnIndex("messageDesc")));
				systemMessage.setMessageTime(cursor.getString(cursor.getColumnIndex("messageTime")));
				systemMessage.setMessageType(cursor.getString(cursor.getColumnIndex("messageType")));
				systemMessage.setMessageIntent(cursor.getString(cursor.getColumnIndex("messageIntent")));
				systemMessage.setMessageUrl(cursor.getString(cursor.getColumnIndex("messageUrl")));
				systemMessage.setMessageDegree(cursor.getString(cursor.getColumnIndex("messageDegree")));
				systemMessage.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				systemMessage.setMessageIsRead(cursor.getString(cursor.getColumnIndex("messageIsRead")));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemMessage;
	}

	/**
	 * Unlike the unread query below, these rows come back sorted by messageTime in descending
	 * order.
	 */
	public List<SystemMessage2> getSystemMessageListByDpnumber(String dpnumber) {
		List<SystemMessage2> list = new ArrayList<SystemMessage2>();
		String sql = "select * from SystemMessage where dpnumber=? order by messageTime desc";
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(dpnumber) });
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				SystemMessage2 systemMessage = new SystemMessage2();
				systemMessage.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
				systemMessage.setMessageIcon(cursor.getString(cursor.getColumnIndex("messageIcon")));
				systemMessage.setMessageTitle(cursor.getString(cursor.getColumnIndex("messageTitle")));
				systemMessage.setMessageDesc(cursor.getString(cursor.getColumnIndex("messageDesc")));
				systemMessage.setMessageTime(cursor.getString(cursor.getColumnIndex("messageTime")));
				systemMessage.setMessageType(cursor.getString(cursor.getColumnIndex("messageType")));
				systemMessage.setMessageIntent(cursor.getString(cursor.getColumnIndex("messageIntent")));
				systemMessage.setMessageUrl(cursor.getString(cursor.getColumnIndex("messageUrl")));
				systemMessage.setMessageDegree(cursor.getString(cursor.getColumnIndex("messageDegree")));
				systemMessage.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				systemMessage.setMessageIsRead(cursor.getString(cursor.getColumnIndex("messageIsRead")));
				list.add(systemMessage);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Selects rows whose messageIsRead is still 0. insertSystemMessage writes that value on every
	 * store, and updateSystemMessageIsRead changes it to 1. There is no order by, so the order is
	 * not defined.
	 */
	public List<SystemMessage2> getSystemMessageListByIsRead(String dpnumber) {
		List<SystemMessage2> list = new ArrayList<SystemMessage2>();
		String sql = "select * from SystemMessage where messageIsRead = 0 and dpnumber =?";
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(dpnumber) });
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				SystemMessage2 systemMessage = new SystemMessage2();
				systemMessage.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
				systemMessage.setMessageIcon(cursor.getString(cursor.getColumnIndex("messageIcon")));
				systemMessage.setMessageTitle(cursor.getString(cursor.getColumnIndex("messageTitle")));
				systemMessage.setMessageDesc(cursor.getString(cursor.getColumnIndex("messageDesc")));
				systemMessage.setMessageTime(cursor.getString(cursor.getColumnIndex("messageTime")));
				systemMessage.setMessageType(cursor.getString(cursor.getColumnIndex("messageType")));
				systemMessage.setMessageIntent(cursor.getString(cursor.getColumnIndex("messageIntent")));
				systemMessage.setMessageUrl(cursor.getString(cursor.getColumnIndex("messageUrl")));
				systemMessage.setMessageDegree(cursor.getString(cursor.getColumnIndex("messageDegree")));
				systemMessage.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				systemMessage.setMessageIsRead(cursor.getString(cursor.getColumnIndex("messageIsRead")));
				list.add(systemMessage);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * dpnumberFrom is matched against dpnumber_from and dpnumberTo against dpnumber_to. String.valueOf turns a
	 * null argument into the text "null", which is then matched literally. Returns an empty
	 * UserInfo when no row matches.
	 */
	public UserInfo getUserInfoByUserId(String dpnumberFrom, String dpnumberTo) {
		UserInfo userInfo = new UserInfo();
		String sql = "select * from UserInfo where dpnumber_from =? and dpnumber_to =?";
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(dpnumberFrom), String.valueOf(dpnumberTo) });
			cursor.moveToFirst();
			if(cursor.getCount()> 0){
				userInfo.setDpunmber_from(cursor.getString(cursor.getColumnIndex("dpnumber_from")));
				userInfo.setDpunmber_to(cursor.getString(cursor.getColumnIndex("dpnumber_to")));
				userInfo.setDoctor_data(cursor.getString(cursor.getColumnIndex("doctor_data")));
				userInfo.setDoctor_from(cursor.getString(cursor.getColumnIndex("doctor_from")));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * cursor and db are declared outside the try and closed in finally, so both are released even
	 * when parsing a row throws.
	 */
	public List<UserMessage> getUserMessageListByIsRead(String userId) {
		List<UserMessage> list = new ArrayList<UserMessage>();
		String sql = "select * from UserMessage where isRead = 0 and userId =?";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDataBase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(userId) });
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				UserMessage userMessage = new UserMessage();
				userMessage.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				userMessage.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				userMessage.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				userMessage.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				userMessage.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				userMessage.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				userMessage.setHeader(cursor.getString(cursor.getColumnIndex("header")));
				userMessage.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
				// gender, location, userType, status and relation go through Integer.parseInt, and
				// birthday through Long.parseLong. A NULL or non-numeric value throws, and the
				// catch returns the messages built before that row.
				userMessage.setGender(Integer.parseInt(cursor.getString(cursor.getColumnIndex("gender"))));
				userMessage.setLocation(Integer.parseInt(cursor.getString(cursor.getColumnIndex("location"))));
				userMessage.setUserType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("userType"))));
				userMessage.setBirthday(Long.parseLong(cursor.getString(cursor.getColumnIndex("birthday"))));
				userMessage.setStatus(Integer.parseInt(cursor.getString(cursor.getColumnIndex("status"))));
				userMessage.setRelation(Integer.parseInt(cursor.getString(cursor.getColumnIndex("relation"))));
				userMessage.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				// isRead and currentTime stay strings. currentTime holds the millisecond clock
				// text written by insertUserMessage.
				userMessage.setIsRead(cursor.getString(cursor.getColumnIndex("isRead")));
				userMessage.setCurrentTime(cursor.getString(cursor.getColumnIndex("currentTime")));
				list.add(userMessage);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return list;
	}

	/**
	 * Same row mapping as getUserMessageListByIsRead but without the isRead filter, so read and
	 * unread messages for the userId come back together.
	 */
	public List<UserMessage> getUserMessageListByUserId(String userId) {
		List<UserMessage> list = new ArrayList<UserMessage>();
		String sql = "select * from UserMessage where userId=?";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDataBase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(userId) });
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				UserMessage userMessage = new UserMessage();
				userMessage.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				userMessage.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				userMessage.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				userMessage.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				userMessage.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				userMessage.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				userMessage.setHeader(cursor.getString(cursor.getColumnIndex("header")));
				userMessage.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
				userMessage.setGender(Integer.parseInt(cursor.getString(cursor.getColumnIndex("gender"))));
				userMessage.setLocation(Integer.parseInt(cursor.getString(cursor.getColumnIndex("location"))));
				userMessage.setUserType(Integer.parseInt(cursor.getString(cursor.getColumnIndex("userType"))));
				userMessage.setBirthday(Long.parseLong(cursor.getString(cursor.getColumnIndex("birthday"))));
				userMessage.setStatus(Integer.parseInt(cursor.getString(cursor.getColumnIndex("status"))));
				userMessage.setRelation(Integer.parseInt(cursor.getString(cursor.getColumnIndex("relation"))));
				userMessage.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				userMessage.setIsRead(cursor.getString(cursor.getColumnIndex("isRead")));
				userMessage.setCurrentTime(cursor.getString(cursor.getColumnIndex("currentTime")));
				list.add(userMessage);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
		return list;
	}

	/**
	 * Each call appends a row without looking for an existing one, so storing the same resource
	 * twice leaves two rows.
	 */
	public void insertCloudResource(CloudResource cloudResource) {
		try {
			SQLiteDatabase db = getDataBase();
			// The fifteen bound values line up by position with the fifteen listed columns.
			// Reordering either list shifts values into other columns.
			db.execSQL("insert into Resource(ResourceIcon,ResourceTitle,ResourceSize,ResourceDNum,ResourceUTime,ResourceAuthor,ResourceType,ResourcePath,ResourceParent,ResourceGuid,ResourceIsPublic,ResourceAuthorName,ResourceLike,ResourceLiked,ResourceOrderType)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { cloudResource.getResourceId(), cloudResource.getResourceTitle(), cloudResource.getResourceSize(), cloudResource.getResourceDownloadTime(), cloudResource.getResourceUploadTime(), cloudResource.getResourceAuthor(), cloudResource.getResourceType(), cloudResource.getResourcePath(), cloudResource.getResourceParent(),
							cloudResource.getResourceGuid(), cloudResource.getIsPublic(), cloudResource.getResourceAuthorName(), cloudResource.getResourceLike(), cloudResource.getLiked(), cloudResource.getOrderType() });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends without a duplicate check, so one phoneNumber can appear several times under a
	 * dpnumber. updatePhoneContacts then changes all of those rows.
	 */
	public void insertPhoneBook(PhoneContact phoneContact) {
		try {
			SQLiteDatabase db = getDataBase();
			db.execSQL("insert into PhoneBook(phoneName,phoneNumber,phoneRemark,phoneLetters,dpnumber)" + " values(?,?,?,?,?)", new Object[] { phoneContact.getName(), phoneContact.getPhone(), phoneContact.getRemark(), phoneContact.getLetters(), phoneContact.getDpnumber() });
			// Logs only the statement template, not the bound values.
			Log.e("sql:===========", "insert into PhoneBook(phoneName,phoneNumber,phoneRemark,phoneLetters,dpnumber)" + " values(?,?,?,?,?)");
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upsert keyed on messageId plus the userId argument, which is stored as dpnumber. Both
	 * branches write messageIsRead "0", so storing a message again marks it unread. Example: a
	 * message already set to 1 by updateSystemMessageIsRead goes back to 0 and shows up in
	 * getSystemMessageListByIsRead again.
	 */
	public void insertSystemMessage(SystemMessage2 systemMessage, String userId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDataBase();
			cursor = db.rawQuery("select * from SystemMessage where messageId=? and dpnumber=?", new String[] { String.valueOf(systemMessage.getMessageId()), String.valueOf(userId) });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				// The update leaves messageId and dpnumber untouched because they are the lookup
				// key in its where clause.
				db.execSQL("update SystemMessage set messageIcon=?,messageTitle=?,messageDesc=?,messageTime=?,messageType=?,messageIntent=?,messageUrl=?,messageDegree=?,messageIsRead=? where messageId=? and dpnumber=?",
						new Object[] { systemMessage.getMessageIcon(), systemMessage.getMessageTitle(), systemMessage.getMessageDesc(), systemMessage.getMessageTime(), systemMessage.getMessageType(), systemMessage.getMessageIntent(),
								systemMessage.getMessageUrl(), systemMessage.getMessageDegree(), "0", systemMessage.getMessageId(), userId });
				LogUtils.logError("sql________________", "update SystemMessage set messageIcon=?,messageTitle=?,messageDesc=?,messageTime=?,messageType=?,messageIntent=?,messageUrl=?,messageDegree=?,messageIsRead=? where messageId=? and dpnumber=?");
			} else {
				db.execSQL(
						"insert into SystemMessage(messageId,messageIcon,messageTitle,messageDesc,messageTime,messageType,messageIntent,messageUrl,messageDegree,dpnumber,messageIsRead)" + " values(?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { systemMessage.getMessageId(), systemMessage.getMessageIcon(), systemMessage.getMessageTitle(), systemMessage.getMessageDesc(), systemMessage.getMessageTime(), systemMessage.getMessageType(), systemMessage.getMessageIntent(),
								systemMessage.getMessageUrl(), systemMessage.getMessageDegree(), userId, "0" });
				LogUtils.logError("sql________________", "insert into SystemMessage(messageId,messageIcon,messageTitle,messageDesc,messageTime,messageType,messageIntent,messageUrl,messageDegree,dpnumber,messageIsRead)" + " values(?,?,?,?,?,?,?,?,?,?,?)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}
	}

	/**
	 * Upsert keyed on the dpnumber_from and dpnumber_to pair. getCount alone fills the cursor, so
	 * no moveToFirst is needed before the test.
	 */
	public void insertUserInfo(UserInfo userInfo) {
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery("select * from UserInfo where dpnumber_from=? and dpnumber_to=?", new String[] { String.valueOf(userInfo.getDpunmber_from()), String.valueOf(userInfo.getDpunmber_to()) });
			if (cursor.getCount() > 0) {
				String sql = "update UserInfo set doctor_data = ?,doctor_from=? where dpnumber_from=? and dpnumber_to=?";
				// This branch wraps every value in String.valueOf, so a null doctor_data or
				// doctor_from is written as the text "null". The insert branch binds the values as
				// given.
				db.execSQL(sql, new Object[] { String.valueOf(userInfo.getDoctor_data()), String.valueOf(userInfo.getDoctor_from()), String.valueOf(userInfo.getDpunmber_from()), String.valueOf(userInfo.getDpunmber_to()) });
				LogUtils.logError("\\\\\\\\\\", sql);
			} else {
				db.execSQL("insert into UserInfo(dpnumber_from,dpnumber_to,doctor_data,doctor_from)" + " values(?,?,?,?)",
						new Object[] { userInfo.getDpunmber_from(), userInfo.getDpunmber_to(), userInfo.getDoctor_data(), userInfo.getDoctor_from() });
				LogUtils.logError("//////////////" ,"insert into UserInfo(dpnumber_from,dpnumber_to,doctor_data,doctor_from)" + " values(?,?,?,?)");
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upsert keyed on the user's dpNumber and the userId argument. Both branches reset isRead to
	 * "0" and set currentTime to System.currentTimeMillis() as a decimal string, so any re-store
	 * puts the entry back among the unread.
	 */
	public void insertUserMessage(User user, String userId) {
		try {
			SQLiteDatabase db = getDataBase();
			Cursor cursor = db.rawQuery("select * from UserMessage where dpnumber=? and userId=?", new String[] { String.valueOf(user.getDpNumber()), String.valueOf(userId) });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				// Fifteen set values and two where values make seventeen parameters. They must
				// stay in the same order as the placeholders.
				db.execSQL(
						"update UserMessage set phone=?,nickname=?,username=?,password=?,header=?,realName=?,gender=?,location=?,userType=?,birthday=?,status=?,relation=?,remark=?,isRead=?,currentTime=? where dpnumber=? and userId=?",
						new Object[] { user.getPhone(), user.getNickname(), user.getUsername(), user.getPassword(), user.getHeader(), user.getRealName(), user.getGender(), user.getLocation(), user.getUserType(), user.getBirthday(), user.getStatus(),
								user.getRelation(), user.getRemark(), "0", System.currentTimeMillis() + "", user.getDpNumber(), userId });
				LogUtils.logError("sql________________", "update UserMessage set phone=?,nickname=?,username=?,password=?,header=?,realName=?,gender=?,location=?,userType=?,birthday=?,status=?,relation=?,remark=?,isRead=?,currentTime=? where dpnumber=? and userId=?");
			} else {
				db.execSQL(
						"insert into UserMessage(userId,dpnumber,phone,nickname,username,password,header,realName,gender,location,userType,birthday,status,relation,remark,isRead,currentTime)"
								+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new Object[] { userId, user.getDpNumber(), user.getPhone(), user.getNickname(), user.getUsername(), user.getPassword(), user.getHeader(), user.getRealName(), user.getGender(), user.getLocation(), user.getUserType(),
								user.getBirthday(), user.getStatus(), user.getRelation(), user.getRemark(), "0", System.currentTimeMillis() + "" });
				LogUtils.logError("sql________________", "insert into UserMessage(userId,dpnumber,phone,nickname,username,password,header,realName,gender,location,userType,birthday,status,relation,remark,isRead,currentTime)"
						+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not wrapped in a try, so a failed open reaches the caller. A null from getDataBase makes
	 * beginTransaction throw NullPointerException. Must be followed by stopTransaction on the same
	 * thread, because getDataBase shares the connection only where inTransaction is true.
	 */
	public void startTransaction() {
		this.database = getDataBase();
		this.database.beginTransaction();
	}

	/**
	 * Always marks the transaction successful before ending it, so every statement run since
	 * startTransaction is committed. The data methods swallow their own exceptions, so one failed
	 * statement does not keep the others from committing. Calling this without a prior
	 * startTransaction throws NullPointerException on the null field.
	 */
	public void stopTransaction() {
		database.setTransactionSuccessful();
		database.endTransaction();
		// Releases the reference taken when startTransaction opened the connection. Once the
		// methods in between have closed theirs, the connection shuts.
		database.close();
	}

	/**
	 * Changes only phoneRemark, on every row matching both phoneNumber and dpnumber. Example:
	 * setting the remark to "invite" makes those rows appear in getPhoneContactorListByRemark.
	 */
	public void updatePhoneContacts(PhoneContact phoneContact) {
		try {
			SQLiteDatabase db = getDataBase();
			db.execSQL("update PhoneBook set phoneRemark=? where phoneNumber=? and dpnumber=?", new Object[] { phoneContact.getRemark(), phoneContact.getPhone(), phoneContact.getDpnumber() });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches messageId only, so the same message stored under several dpnumber values is marked
	 * read for all of them.
	 */
	public void updateSystemMessageIsRead(SystemMessage2 systemMessage) {
		try {
			SQLiteDatabase db = getDataBase();
			db.execSQL("update SystemMessage set messageIsRead=1 where messageId=?", new Object[] { systemMessage.getMessageId() });
			Log.e("sql================", "update SystemMessage set messageIsRead=1 where messageId=?");
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keyed on the same userId and dpnumber pair that insertUserMessage uses, so the matching row
	 * flips to 1 and drops out of getUserMessageListByIsRead until it is stored again.
	 */
	public void updateUserMessageIsRead(UserMessage userMessage) {
		try {
			SQLiteDatabase db = getDataBase();
			db.execSQL("update UserMessage set isRead=1 where userId=? and dpnumber=?", new Object[] { userMessage.getUserId(),userMessage.getDpnumber() });
			LogUtils.logError("sql================", "update UserMessage set isRead=1 where userId=? and dpnumber=?");
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
