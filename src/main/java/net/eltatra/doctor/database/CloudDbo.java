/*
 * Stores and reads local SQLite rows for system messages, cloud resources, phone-book contacts,
 * user-info pairs and user messages, and copies each row to or from a bean by column name. Each
 * public method gets a connection from getDataBase, runs SQL with bound arguments, and closes its
 * cursor and connection on the way out. Several writes are upserts: a select on the key columns
 * decides between an update and an insert. startTransaction and stopTransaction bracket a batch,
 * so calls made between them on the same thread reuse one connection and one transaction.
 */
package net.eltatra.doctor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.CloudResource;
import net.eltatra.d2p.doctor.beans.SystemMessage;
import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.doctor.entity.PhoneContactor;
import net.eltatra.doctor.entity.UserInfo;
import net.eltatra.doctor.entity.UserMessage;
import net.eltatra.doctor.utils.LogUtil;

/**
 * Each data method gets a connection through getDataBase and closes it before returning. The
 * field below holds the connection of startTransaction, which getDataBase hands out on that
 * thread until stopTransaction. Every method catches its
 * own exceptions, so a caller gets an empty list, a blank object or no effect, never an exception.
 */
public class CloudDbo {

	private Context context;
	/**
	 * Holds the connection opened by startTransaction. It stays null until then, and
	 * stopTransaction commits and closes it. Data methods declare a local of the same name, so
	 * their closes act on the reference that getDataBase handed them, not on this field.
	 */
	private SQLiteDatabase database = null;

	public CloudDbo(Context context) {
		super();
		// The context is kept so a new CloudDataBaseHelper can be built on each call to
		// getDataBase outside a transaction.
		this.context = context;

	}

	/**
	 * Inside a transaction begun by startTransaction on this thread, the field's connection is
	 * returned with one more reference, which the caller's close releases. Otherwise
	 * createDataBase runs before getWritableDatabase. If either throws, this returns
	 * null. Callers then hit a NullPointerException, which their own catch blocks swallow.
	 */
	private SQLiteDatabase getDataBase() {
		if (database != null && database.isOpen() && database.inTransaction()) {
			// The extra reference balances the close that each data method performs on exit. That
			// close drops only this count and leaves the transaction connection open for
			// stopTransaction.
			database.acquireReference();
			return database;
		}
		SQLiteDatabase db = null;
		// Outside a transaction, each call builds its own helper, so each data method works on a
		// connection of its own.
		CloudDataBaseHelper myDbHelper = new CloudDataBaseHelper(context);
		try {
			myDbHelper.createDataBase();
			db = myDbHelper.getWritableDatabase();
		} catch (Exception e) {
			// If createDataBase throws, the jump to this catch skips getWritableDatabase, and db
			// stays null.
			e.printStackTrace();
		}
		return db;
	}

	
	/**
	 * Must run before the calls that are meant to share one transaction. getDataBase then returns
	 * the connection stored here to each later call on this thread for as long as the transaction
	 * is open.
	 */
	public void startTransaction(){
		database = getDataBase();
		database.beginTransaction();
	}
	
	/**
	 * Marks the transaction successful unconditionally, so every write made since startTransaction
	 * commits. It then ends the transaction and closes the connection. It reads the field
	 * directly, so startTransaction must have run on this instance first.
	 */
	public void stopTransaction(){
		database.setTransactionSuccessful();
		database.endTransaction();
		database.close();
	}
	
	/**
	 * 插入系统消息数据
	 * @param systemMessage
	 * @param dpnumber
	 */
	public void insertSystemMessage(SystemMessage systemMessage,String dpnumber) {
		// Declared outside the try so the finally block can close whichever of the connection and
		// cursor were opened, even when a later step throws.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = getDataBase();
			String selectSql = "select * from SystemMessage where messageId=? and dpnumber=?";
			// String.valueOf turns a null dpnumber into the text "null", so the select then looks
			// for that literal rather than binding a null argument.
			cursor = database.rawQuery(selectSql, new String[]{
					String.valueOf(systemMessage.getMessageId()), String.valueOf(dpnumber)});
			cursor.moveToFirst();
			// Upsert on the pair messageId and dpnumber. An existing row is overwritten, otherwise
			// a new row is inserted. For example, message 7 saved for dpnumber A and then for
			// dpnumber B gives two rows.
			if (cursor.getCount() > 0) {
				String updateSql = "update SystemMessage set messageIcon=?,messageTitle=?,messageDesc=?,messageTime=?,messageType=?,messageIntent=?,messageUrl=?,messageDegree=?,messageIsRead=? where messageId=? and dpnumber=?" ;
				// Both branches store messageIsRead as "0", so saving a message again after it was
				// marked read makes it unread again.
				database.execSQL(updateSql, new Object[] {
						systemMessage.getMessageIcon(),
						systemMessage.getMessageTitle(),
						systemMessage.getMessageDesc(),
						systemMessage.getMessageTime(),
						systemMessage.getMessageType(),
						systemMessage.getMessageIntent(),
						systemMessage.getMessageUrl(),
						systemMessage.getMessageDegree(),
						"0",
						systemMessage.getMessageId(),
						dpnumber});
				// Only the SQL template with its placeholders is logged, never the bound values.
				LogUtil.e("sql________________", updateSql);
			} else {
				String insertSql = "insert into SystemMessage(messageId,messageIcon,messageTitle,messageDesc,messageTime,messageType,messageIntent,messageUrl,messageDegree,dpnumber,messageIsRead) values(?,?,?,?,?,?,?,?,?,?,?)";
				database.execSQL(insertSql, new Object[] {
						systemMessage.getMessageId(),
						systemMessage.getMessageIcon(),
						systemMessage.getMessageTitle(),
						systemMessage.getMessageDesc(),
						systemMessage.getMessageTime(),
						systemMessage.getMessageType(),
						systemMessage.getMessageIntent(),
						systemMessage.getMessageUrl(),
						systemMessage.getMessageDegree(),
						dpnumber,
						"0" });
				LogUtil.e("sql________________", insertSql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
			if (database != null) database.close();
		}
	}
	
	/**
	 * 获取系统消息根据用户编号
	 * @return
	 */
	public List<SystemMessage> getSystemMessageListByDpnumber(String dpnumber){
		// Created before the try, so the caller always gets a list. It is empty when the query
		// fails, or holds the rows built before any failure.
		List<SystemMessage> list = new ArrayList<SystemMessage>();
		try {
			SQLiteDatabase database = getDataBase();
			// Only this dpnumber's rows, with the largest messageTime first.
			String sql = "select * from SystemMessage where dpnumber=? order by messageTime desc";
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(dpnumber)});
			cursor.moveToFirst();
			// The loop runs getCount times, reading the current row and then advancing. With three
			// matching rows it builds three messages in query order; with none it adds nothing.
			for(int i = 0;i < cursor.getCount();i++){
				SystemMessage systemMessage = new SystemMessage();
				// Columns are looked up by name on every row, so the mapping does not depend on
				// the table's column order.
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
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取系统未读消息
	 * @param dpnumber
	 * @return
	 */
	public List<SystemMessage> getSystemMessageListByIsRead(String dpnumber){
		List<SystemMessage> list = new ArrayList<SystemMessage>();
		try {
			SQLiteDatabase database = getDataBase();
			// Selects the rows for one dpnumber whose flag is 0. updateSystemMessageIsRead sets
			// the flag to 1, which takes a message out of this result.
			String sql = "select * from SystemMessage where messageIsRead = 0 and dpnumber =?";
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(dpnumber)});
			cursor.moveToFirst();
			// Same row-by-row copy as getSystemMessageListByDpnumber, so an empty result yields an
			// empty list.
			for(int i = 0;i < cursor.getCount();i++){
				SystemMessage systemMessage = new SystemMessage();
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
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 根绝消息ID获取消息
	 * @param systemId
	 * @return
	 */
	public SystemMessage getSystemMessageBySystemId(String systemId){
		// Returned blank, with no field set, when no row has this messageId or when the query
		// fails.
		SystemMessage systemMessage = new SystemMessage();
		try {
			SQLiteDatabase database = getDataBase();
			// Matches messageId alone, across all dpnumbers. If several rows share the id, only
			// the first row the cursor yields is copied.
			String sql = "select * from SystemMessage where messageId =?";
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(systemId)});
			cursor.moveToFirst();
			// With zero rows, nothing is copied and the blank object is returned.
			if(cursor.getCount()>0){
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
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemMessage;
	}
	
	/**
	 * 更新系统消息消息状态
	 * @param systemMessage
	 */
	public void updateSystemMessageIsRead(SystemMessage systemMessage){
		try {
			SQLiteDatabase database = getDataBase();
			// Marks the message read for every dpnumber that has a row with this messageId,
			// because dpnumber is not part of the condition.
			String sql = "update SystemMessage set messageIsRead=1 where messageId=?";
			database.execSQL(sql,new Object[]{systemMessage.getMessageId()});
			Log.e("sql================", sql);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除系统消息 根据消息编号
	 * @param systemId
	 */
	public void deleteSystemMessageById(String systemId) {
		// Deletes by messageId and removes the row for every dpnumber.
		String sql = "delete  from SystemMessage where messageId=?";
		try {
			SQLiteDatabase database = getDataBase();
			database.execSQL(sql, new Object[]{String.valueOf(systemId)});
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空表数据
	 * 
	 * @param tabName
	 */
	public void deleteDatesList(String tabName) {
		// The table name is joined into the statement text because SQLite binds only values, not
		// identifiers.
		String sql = "delete  from " + tabName;
		try {
			SQLiteDatabase database = getDataBase();
			// rawQuery returns a cursor whose statement runs when the cursor is first moved or
			// counted. moveToFirst is therefore what carries out the delete before the cursor is
			// closed.
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入云资源
	 * 
	 * @param cloudResource
	 */
	public void insertCloudResource(CloudResource cloudResource) {
		try {
			SQLiteDatabase database = getDataBase();
			// The fifteen placeholders are bound by position, one getter value per column, in the
			// order of the column list.
			String sql = "insert into Resource(ResourceIcon,ResourceTitle,ResourceSize,ResourceDNum,ResourceUTime,ResourceAuthor,ResourceType,ResourcePath,ResourceParent,ResourceGuid,ResourceIsPublic,ResourceAuthorName,ResourceLike,ResourceLiked,ResourceOrderType) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			database.execSQL(
					sql,
					new Object[] { cloudResource.getResourceId(),
							cloudResource.getResourceTitle(),
							cloudResource.getResourceSize(),
							cloudResource.getResourceDownloadTime(),
							cloudResource.getResourceUploadTime(),
							cloudResource.getResourceAuthor(),
							cloudResource.getResourceType(),
							cloudResource.getResourcePath(),
							cloudResource.getResourceParent(),
							cloudResource.getResourceGuid(),
							cloudResource.getIsPublic(),
							cloudResource.getResourceAuthorName(),
							cloudResource.getResourceLike(),
							cloudResource.getLiked(),
							cloudResource.getOrderType()
							});
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分页获取云资源列表
	 * 
	 * @param startIndex
	 * @param count
	 * @return
	 */
	public List<CloudResource> getCloudResourceList(String startIndex,String count) {
		List<CloudResource> list = new ArrayList<CloudResource>();
		try {
			SQLiteDatabase database = getDataBase();
			// LIMIT ?,? takes the offset first and the row count second. With startIndex 20 and
			// count 10, it skips 20 rows and returns up to 10. There is no ORDER BY, so pages
			// follow the table's natural row order.
			String sql = "select * from Resource limit ?,?;";
			Cursor cursor = database.rawQuery(sql, new String[]{startIndex,count});
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				CloudResource cloudResource = new CloudResource();
				cloudResource.setResourceTitle(cursor.getString(cursor.getColumnIndex("ResourceTitle")));
				// Numeric columns are parsed from their text. A null or non-numeric value throws,
				// the catch ends the loop, and the caller receives only the resources added before
				// that row.
				cloudResource.setResourceSize(Long.parseLong(cursor.getString(cursor.getColumnIndex("ResourceSize"))));
				cloudResource.setResourceDownloadTime(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ResourceDNum"))));
				cloudResource.setResourceUploadTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("ResourceUTime"))));
				cloudResource.setResourceAuthor(cursor.getString(cursor.getColumnIndex("ResourceAuthor")));
				cloudResource.setResourceType(cursor.getString(cursor.getColumnIndex("ResourceType")));
				cloudResource.setResourcePath(cursor.getString(cursor.getColumnIndex("ResourcePath")));
				cloudResource.setResourceParent(cursor.getString(cursor.getColumnIndex("ResourceParent")));
				cloudResource.setResourceGuid(cursor.getString(cursor.getColumnIndex("ResourceGuid")));
				cloudResource.setIsPublic(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ResourceIsPublic"))));
				cloudResource.setResourceAuthorName(cursor.getString(cursor.getColumnIndex("ResourceAuthorName")));
				cloudResource.setResourceLike(cursor.getString(cursor.getColumnIndex("ResourceLike")));
				cloudResource.setLiked(cursor.getString(cursor.getColumnIndex("ResourceLiked")));
				cloudResource.setOrderType(cursor.getString(cursor.getColumnIndex("ResourceOrderType")));
				
				list.add(cloudResource);
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取云资源数量
	 * @return
	 */
	public int getCloudResourceCount(){
		int count = 0;
		try {
			SQLiteDatabase database = getDataBase();
			// getCount runs this select and steps through every row to count it. The table's size
			// is returned, or 0 if anything fails.
			String sql = "select * from Resource";
			Cursor cursor = database.rawQuery(sql, null);
			count = cursor.getCount();
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * 删除用户所有手机联系人
	 * @param dpnumber
	 */
	public void deletePhoneBook(String dpnumber){
		// Removes only this dpnumber's contacts; other users' phone-book rows stay.
		String sql = "delete  from PhoneBook where dpnumber=?";
		try {
			SQLiteDatabase database = getDataBase();
			Cursor cursor = database.rawQuery(sql, new String[]{dpnumber});
			// moveToFirst forces the delete to run, as in deleteDatesList.
			cursor.moveToFirst();
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 插入手机通讯录
	 * @param phoneContactor
	 */
	public void insertPhoneBook(PhoneContactor phoneContactor){
		try {
			SQLiteDatabase database = getDataBase();
			// Appends a row without checking for an existing one, so inserting the same contact
			// twice stores two rows.
			String sql = "insert into PhoneBook(phoneName,phoneNumber,phoneRemark,phoneLetters,dpnumber) values(?,?,?,?,?)";
			database.execSQL(sql, new Object[]{
					phoneContactor.getName(),
					phoneContactor.getPhone(),
					phoneContactor.getRemark(),
					phoneContactor.getLetters(),
					phoneContactor.getDpnumber()
					});
			Log.e("sql:===========",sql);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据备注获取手机联系人信息 所有
	 * @param dpnumber
	 * @return
	 */
	public List<PhoneContactor> getPhoneContactorListByRemark(String dpnumber){
		List<PhoneContactor> list = new ArrayList<PhoneContactor>();
		try {
			SQLiteDatabase database = getDataBase();
			// The remark is fixed to the literal "invite", so only contacts with that remark come
			// back. The parameter fills only the dpnumber condition.
			String sql = "select * from PhoneBook where phoneRemark=? and dpnumber=?";
			Cursor cursor = database.rawQuery(sql, new String[]{"invite",dpnumber});
			cursor.moveToFirst();
			for(int i = 0;i < cursor.getCount();i++){
				PhoneContactor phoneContactor = new PhoneContactor();
				phoneContactor.setName(cursor.getString(cursor.getColumnIndex("phoneName")));
				phoneContactor.setPhone(cursor.getString(cursor.getColumnIndex("phoneNumber")));
				phoneContactor.setRemark(cursor.getString(cursor.getColumnIndex("phoneRemark")));
				phoneContactor.setLetters(cursor.getString(cursor.getColumnIndex("phoneLetters")));
				phoneContactor.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				list.add(phoneContactor);
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 更新通讯录
	 * @param phoneContactor
	 */
	public void updatePhoneContacts(PhoneContactor phoneContactor){
		try {
			SQLiteDatabase database = getDataBase();
			// Changes only phoneRemark, matching on phone number and dpnumber. Every row for that
			// number under that user is updated, duplicates included.
			String sql = "update PhoneBook set phoneRemark=? where phoneNumber=? and dpnumber=?";
			database.execSQL(sql, new Object[]{
					phoneContactor.getRemark(),
					phoneContactor.getPhone(),
					phoneContactor.getDpnumber()
					});
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * 获取手机联系人信息 根据用户编号
	 * @param dpnumber
	 * @return
	 */
	public List<PhoneContactor> getPhoneContactorListByDpnumber(String dpnumber){
		List<PhoneContactor> list = new ArrayList<PhoneContactor>();
		try {
			SQLiteDatabase database = getDataBase();
			// Returns all of one user's contacts whatever their remark, in the table's row order.
			String sql = "select * from PhoneBook where dpnumber=?";
			Cursor cursor = database.rawQuery(sql, new String[]{dpnumber});
			cursor.moveToFirst();
			for(int i = 0;i < cursor.getCount();i++){
				PhoneContactor phoneContactor = new PhoneContactor();
				phoneContactor.setName(cursor.getString(cursor.getColumnIndex("phoneName")));
				phoneContactor.setPhone(cursor.getString(cursor.getColumnIndex("phoneNumber")));
				phoneContactor.setRemark(cursor.getString(cursor.getColumnIndex("phoneRemark")));
				phoneContactor.setLetters(cursor.getString(cursor.getColumnIndex("phoneLetters")));
				phoneContactor.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				list.add(phoneContactor);
				cursor.moveToNext();
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 插入用户信息
	 * @param userInfo
	 */
	public void insertUserInfo(UserInfo userInfo){
		try {
			SQLiteDatabase database = getDataBase();
			// Upsert keyed on the ordered pair dpnumber_from and dpnumber_to. Swapping the two
			// values addresses a different row.
			String selectSql = "select * from UserInfo where dpnumber_from=? and dpnumber_to=?" ;
			Cursor cursor = database.rawQuery(selectSql, new String[]{
					String.valueOf(userInfo.getDpunmber_from()), String.valueOf(userInfo.getDpunmber_to())});
			// getCount runs the select without a prior moveToFirst, which is enough to learn
			// whether a matching row exists.
			if(cursor.getCount()>0){
				// An existing row keeps its key columns; only doctor_data and doctor_from are
				// replaced.
				String updateSql = "update UserInfo set doctor_data = ?,doctor_from=? where dpnumber_from=? and dpnumber_to=?";
				database.execSQL(updateSql, new Object[]{
						userInfo.getDoctor_data(),
						userInfo.getDoctor_from(),
						String.valueOf(userInfo.getDpunmber_from()),
						String.valueOf(userInfo.getDpunmber_to())
				});
				LogUtil.e("\\\\\\\\\\", updateSql);
			}else{
				String insertSql = "insert into UserInfo(dpnumber_from,dpnumber_to,doctor_data,doctor_from) values(?,?,?,?)";
				database.execSQL(insertSql, new Object[]{
						userInfo.getDpunmber_from(),
						userInfo.getDpunmber_to(),
						userInfo.getDoctor_data(),
						userInfo.getDoctor_from()	
				});
				LogUtil.e("//////////////", insertSql);
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取用户信息 根据用户编号
	 * @param dpnumber_from
	 * @param dpnumber_to
	 * @return
	 */
	public UserInfo getUserInfoByUserId(String dpnumber_from,String dpnumber_to){
		
		// Stays blank when no row matches or the query fails, so callers see a UserInfo with unset
		// fields in both cases.
		UserInfo userInfo = new UserInfo();
		try {
			SQLiteDatabase database = getDataBase();
			String sql = "select * from UserInfo where dpnumber_from =? and dpnumber_to =?";
			Cursor cursor = database.rawQuery(sql, new String[]{
					String.valueOf(dpnumber_from), String.valueOf(dpnumber_to)});
			cursor.moveToFirst();
			if(cursor.getCount()>0){
				userInfo.setDpunmber_from(cursor.getString(cursor.getColumnIndex("dpnumber_from")));
				userInfo.setDpunmber_to(cursor.getString(cursor.getColumnIndex("dpnumber_to")));
				userInfo.setDoctor_data(cursor.getString(cursor.getColumnIndex("doctor_data")));
				userInfo.setDoctor_from(cursor.getString(cursor.getColumnIndex("doctor_from")));
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}
	
	
	/**
	 * 插入当前登录用户信息
	 * @param user
	 * @param userId
	 */
	public void insertUserMessage(User user , String userId) {
		try {
			SQLiteDatabase database = getDataBase();
			// Upsert keyed on dpnumber and userId. The userId comes from the parameter, not from
			// the User bean.
			String selectSql = "select * from UserMessage where dpnumber=? and userId=?";
			Cursor cursor = database.rawQuery(selectSql, new String[]{
					String.valueOf(user.getDpNumber()), String.valueOf(userId)});
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				// Both branches set isRead to "0" and currentTime to System.currentTimeMillis
				// written as a decimal string. Every save therefore makes the row unread and
				// records in milliseconds when it was written.
				String updateSql = "update UserMessage set phone=?,nickname=?,username=?,password=?,header=?,realName=?,gender=?,location=?,userType=?,birthday=?,status=?,relation=?,remark=?,isRead=?,currentTime=? where dpnumber=? and userId=?" ;
				database.execSQL(updateSql, new Object[] {
						user.getPhone(),
						user.getNickname(),
						user.getUsername(),
						user.getPassword(),
						user.getHeader(),
						user.getRealName(),
						user.getGender(),
						user.getLocation(),
						user.getUserType(),
						user.getBirthday(),
						user.getStatus(),
						user.getRelation(),
						user.getRemark(),
						"0",
						System.currentTimeMillis()+"",
						user.getDpNumber(),
						userId});
				LogUtil.e("sql________________", updateSql);
			} else {
				String insertSql = "insert into UserMessage(userId,dpnumber,phone,nickname,username,password,header,realName,gender,location,userType,birthday,status,relation,remark,isRead,currentTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				database.execSQL(insertSql, new Object[] {
						userId,
						user.getDpNumber(),
						user.getPhone(),
						user.getNickname(),
						user.getUsername(),
						user.getPassword(),
						user.getHeader(),
						user.getRealName(),
						user.getGender(),
						user.getLocation(),
						user.getUserType(),
						user.getBirthday(),
						user.getStatus(),
						user.getRelation(),
						user.getRemark(),
						"0",
						System.currentTimeMillis()+""
						});
				LogUtil.e("sql________________", insertSql);
			}
			cursor.close();
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前登录用户信息列表根据 userId
	 * @return
	 */
	public List<UserMessage> getUserMessageListByUserId(String userId){
		// Returns one UserMessage for each row stored under this userId, across all dpnumbers.
		List<UserMessage> list = new ArrayList<UserMessage>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = getDataBase();
			String sql = "select * from UserMessage where userId=?";
			cursor = database.rawQuery(sql, new String[]{String.valueOf(userId)});
			cursor.moveToFirst();
			for(int i = 0;i < cursor.getCount();i++){
				UserMessage userMessage = new UserMessage();
				userMessage.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
				userMessage.setDpnumber(cursor.getString(cursor.getColumnIndex("dpnumber")));
				userMessage.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
				userMessage.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
				userMessage.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				userMessage.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				userMessage.setHeader(cursor.getString(cursor.getColumnIndex("header")));
				userMessage.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
				// gender, location, userType, birthday, status and relation are parsed from text.
				// A null or non-numeric value throws, and the catch ends the loop, so the list
				// holds only the rows built before it. The finally block still closes the cursor
				// and the connection.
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
			if (database != null) database.close();
		}
		return list;
	}
	
	
	 
	/**
	 * 获取用户信息 根据状态标识
	 * @param userId
	 * @return
	 */
	public List<UserMessage> getUserMessageListByIsRead(String userId){
		List<UserMessage> list = new ArrayList<UserMessage>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = getDataBase();
			// Unread rows are those saved by insertUserMessage and not yet passed to
			// updateUserMessageIsRead, which sets isRead to 1 for one userId and dpnumber pair.
			String sql = "select * from UserMessage where isRead = 0 and userId =?";
			cursor = database.rawQuery(sql, new String[]{String.valueOf(userId)});
			cursor.moveToFirst();
			// Same row-by-row copy and parse behaviour as getUserMessageListByUserId, restricted
			// to unread rows.
			for(int i = 0;i < cursor.getCount();i++){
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
			if (database != null) database.close();
		}
		return list;
	}
	
	/**
	 * 更新用户信息消息状态
	 * @param userMessage
	 */
	public void updateUserMessageIsRead(UserMessage userMessage){
		try {
			SQLiteDatabase database = getDataBase();
			// Targets the userId and dpnumber pair that insertUserMessage keys on, leaving the
			// user's rows for other dpnumbers unread.
			String sql = "update UserMessage set isRead=1 where userId=? and dpnumber=?";
			database.execSQL(sql,new Object[]{
					userMessage.getUserId(),
					userMessage.getDpnumber()
					});
			LogUtil.e("sql================", sql);
			database.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
