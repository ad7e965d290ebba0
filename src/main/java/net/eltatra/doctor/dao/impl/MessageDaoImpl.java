/*
 * Stores chat messages in the SQLite message table and hands per-type work to subclass DAOs. A
 * MessageDaoImpl built directly fills a map from MessageType to one delegate per type. Reads run a
 * query here, take each row's type column, look up the delegate, and let its getMessageByCursor
 * build the typed object from the current row; addMessage hands the whole insert to the delegate.
 * As the delegates map them, ext2 holds the group id, ext3 the send state and ext4 the discuss
 * room id. One-to-one paging and unread counts keep only rows where ext2 is null.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.manager.DbConnectionManager;
import net.eltatra.doctor.utils.AppUtils;

public class MessageDaoImpl implements MessageDao<Message> {
	@Override
	public void addMessage(Message msg) {
		// The lookup uses this instance's map, which is filled only on a plain MessageDaoImpl.
		getDaoImpl(msg.getMessageType()).addMessage(msg);
	}
	@Override
	public boolean deleteMessage(String messageId) {
    	try {
    		// Returns true whenever execSQL completes, even when no row had that _id; any
    		// exception yields false.
    		DbConnectionManager.getInstance().getConnection().execSQL(DEL_MESSAGE, new Object[]{messageId});
    		return true;
    	} catch (Exception ex) {
    		return false;
    	}
	}
    /**
     * The base version returns null. Each type subclass overrides it to read the cursor's current
     * row without moving it, so callers must position the cursor first.
     */
    protected Message getMessageByCursor(Cursor cursor) {
		return null;
	}
	@Override
	public Message getMessageById(String messageId) {
		Message message = null;
		// A null id skips the query and returns null; an id with no matching row also returns
		// null.
		if (messageId != null) {
        	Cursor cursor = null;
        	try {
				cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GET_MESSAGE_BY_ID, new String[]{messageId});
				// Only the first matching row is read.
				if (cursor.moveToNext()) {
					String type = cursor.getString(cursor.getColumnIndex("type"));
					// valueOf throws if the stored type string names no MessageType constant; the
					// finally block still closes the cursor.
					MessageType messageType = MessageType.valueOf(type);
					MessageDaoImpl messageDao = getDaoImpl(messageType);
					message = messageDao.getMessageByCursor(cursor);
				}
				return message;
			} finally {
				if (cursor != null)
					cursor.close();
			}
        }
        return message;
	}	
	
	@Override
	/**
	 * 
	 * 获取到单窗口
	 */
	public List<Message> getMessageByPage(String sessionId, int start, int pageSize) {
		// Binds the session id twice, once for fromuser and once for touser, then the offset and
		// page size into LIMIT ?,?. For example, start 20 and pageSize 10 skip the 20 newest
		// matching rows and return the next 10, newest first.
		Cursor cursor = DbConnectionManager.getInstance().getConnection()
		.rawQuery(GET_MESSAGE_BY_PAGE,
			new String[] {sessionId, sessionId, start+"", pageSize+""});
		List<Message> listMessage = new ArrayList<Message>();
		try {
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndex("type"));
				MessageType messageType = MessageType.valueOf(type);
				MessageDaoImpl messageDao = getDaoImpl(messageType);
				// Each row is decoded by the delegate for its own type, so one page can mix
				// message classes.
				listMessage.add(messageDao.getMessageByCursor(cursor));
			}
			return listMessage;
		} finally {
			cursor.close();
		}
	}
	
	@Override
	/**
	 * 
	 * 获取到单窗口
	 */
	public List<Message> getMessageListByPage(String sessionId, int start, int pageSize) {
		// Same filter as GET_MESSAGE_BY_PAGE, but with ascending timestamp order.
		String sql = "select * from " + "message" + " where (" + "fromuser" + "=? or " + "touser" + "=?) and " + "ext2" + " is null order by " + "timestamp" + " limit ?,?";						
		
		// Uses the same binding as getMessageByPage, but start 0 and pageSize 10 give the 10
		// oldest one-to-one rows of the session.
		Cursor cursor = DbConnectionManager.getInstance().getConnection()
		.rawQuery(sql,
			new String[] {sessionId, sessionId, String.valueOf(start), String.valueOf(pageSize)});
		
		List<Message> listMessage = new ArrayList<Message>();
		try {
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndex("type"));
				MessageType messageType = MessageType.valueOf(type);
				MessageDaoImpl messageDao = getDaoImpl(messageType);
				listMessage.add(messageDao.getMessageByCursor(cursor));
			}
			return listMessage;
		} finally {
			cursor.close();
		}
	}
	

	@Override
	public int getUnReadCount() {
		// Counts unread rows across every message, group or not; any failure is printed and
		// reported as 0.
		try {
			Cursor cursor = DbConnectionManager.getInstance().getConnection()
					.rawQuery(ALL_UNREAD, null);
			if (cursor.moveToNext()) {
				int result = cursor.getInt(cursor.getColumnIndex("ct"));
				cursor.close();
				return result;
			}
			cursor.close();
			return 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}
	
	@Override
	public int getUnReadMessageCount(String sessionId) {
			// Counts unread one-to-one rows whose sender is sessionId, so rows sent to that peer
			// are not included.
			Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(UNREAD_MESSAGE_COUNT, new String[]{sessionId});
			if (cursor.moveToNext()) {
				int result = cursor.getInt(cursor.getColumnIndex("ct"));
				cursor.close();
				return result;
			}
			cursor.close();
			return 0;
	}
	@Override
	public void setAllRead(String sessionId) {
		// Marks read every row whose fromuser is sessionId. There is no ext2 filter, so group rows
		// from that sender are marked too.
		DbConnectionManager.getInstance().getConnection().execSQL(SET_ALL_READ, new Object[]{sessionId});
	}

	@Override
	public List<Message> getGroupMessageByPage(String roomId, int start,
			int pageSize) {
		List<Message> listMessage = new ArrayList<Message>();
		Cursor cursor = null;
		try {
			// Filters rows only by the group id in ext2, newest first, with the same offset and
			// count binding as getMessageByPage.
			cursor = DbConnectionManager
				.getInstance().getConnection()
				.rawQuery(GET_GROUPMESSAGE_BY_PAGE,
					new String[]{roomId, start + "", pageSize + ""});
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndex("type"));
				MessageType messageType = MessageType.valueOf(type);
				MessageDaoImpl messageDao = getDaoImpl(messageType);
				listMessage.add(messageDao.getMessageByCursor(cursor));
			}
		} catch (Exception ex) {
			// On a failure, the rows collected so far are returned rather than an empty list.
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return listMessage;
	}
	
	@Override
	public void markAsFailedMsg(String messageId) {
		// ext3 carries the send state: getAllSendingMsg selects 0, markAsSusMsg writes 1 and this
		// writes 2.
		String sql = "update message set ext3=2 where _id=?";
		DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{ messageId });
	}
	
	@Override
	public void markAsSusMsg(String messageId) {
		String sql = "update message set ext3=1 where _id=?";
		DbConnectionManager.getInstance().getConnection().execSQL(sql, new String[]{ messageId });
	}
	
	@Override
	public int getUnReadGroupCount(String roomId) {
		// Counts unread rows of one group, matched on ext2.
		String sql = "select count(*) ct from message where isread=0 and ext2=?";
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{ roomId });
		if (cursor.moveToNext()) {
			int result = cursor.getInt(cursor.getColumnIndex("ct"));
			cursor.close();
			return result;
		}
		cursor.close();
		return 0;
	}
	
	@Override
	public void setAllReadGroup(String roomId) {
		String sql = "update message set isread=1 where ext2=?";
		DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[] { roomId });
	}
	
	@Override
	public void setALLReadDiscuss(String discussroomId) {
		// Discuss rooms are matched on ext4, not ext2.
		String sql = "update message set isread=1 where ext4=?";		
		DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[] { discussroomId });
		
	}
	
	@Override
	public void setAllRead() {
		// There is no filter, so every stored message becomes read.
		String sql = "update message set isread=1";
		DbConnectionManager.getInstance().getConnection().execSQL(sql);
	}
	
	@Override
	public int getUnReadDiscussCount() {		
		// A row counts here only if it has both a group id in ext2 and a room id in ext4.
		String sql = "select count(*) ct from message where isread=0 and ext2 is not null and ext4 is not null";
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int result = cursor.getInt(cursor.getColumnIndex("ct"));
			cursor.close();
			return result;
		}
		cursor.close();
		return 0;
	}
	
	@Override
	public int getUnReadDiscussByIdCount(String discussroomId) {
		
		String sql = "select count(*) ct from message where isread=0 and ext2 is not null and ext4=?";
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{discussroomId});
		if(cursor.moveToNext()) {
			int result = cursor.getInt(cursor.getColumnIndex("ct"));
			cursor.close();
			return result;
		}
		cursor.close();
		return 0;
	}
	
	/**
	 * The offset and count are bound as strings to LIMIT ?,?, so the offset comes first.
	 */
	protected static final String GET_MESSAGE_BY_PAGE = "select * from message where (fromuser=? or touser=?) and ext2 is null order by timestamp desc limit ?,?";
	protected static final String GET_GROUPMESSAGE_BY_PAGE = "select * from message where ext2=? order by timestamp desc limit ?,?";
	/**
	 * The type subclasses fill these placeholders and pass a constant 1 for isvisible.
	 */
	protected static final String ADD_MESSAGE = "insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext2,ext3,ext4,ext5)values(?,?,?,?,?,?,?,?,?,?,?,?)";
	protected static final String DEL_MESSAGE = "delete from message where _id=?";
	protected static final String UNREAD_MESSAGE_COUNT = "select count(*) ct from message where isread=0 and ext2 is null and fromuser=?";
	protected static final String ALL_UNREAD = "select count(*) ct from message where isread=0";
	protected static final String SET_ALL_READ = "update message set isread=1 where fromuser=?";
	protected static final String GET_MESSAGE_BY_ID = "select * from message where _id=?";
	/**
	 * Selects rows still in send state 0 whose sender is the bound user.
	 */
	protected static final String GET_ALL_SENDING = "select * from message where fromuser=? and ext3=0";

	@Override
	public List<Message> getAllSendingMsg() {
		List<Message> listMessage = new ArrayList<Message>();
		Cursor cursor = null;
		try {
			// The sender bound here is the current user from AppUtils.
			cursor = DbConnectionManager
				.getInstance().getConnection()
				.rawQuery(GET_ALL_SENDING,
					new String[]{AppUtils.getInstance().getCurrentUser()});
			while (cursor.moveToNext()) {
				String type = cursor.getString(cursor.getColumnIndex("type"));
				MessageType messageType = MessageType.valueOf(type);
				MessageDaoImpl messageDao = getDaoImpl(messageType);
				listMessage.add(messageDao.getMessageByCursor(cursor));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return listMessage;
	}
	
	/**
	 * Per-instance map from type to delegate. Only the constructor fills it, and only on a plain
	 * MessageDaoImpl.
	 */
	private HashMap<MessageType, MessageDaoImpl> map = new HashMap<MessageType, MessageDaoImpl>();
	/**
	 * Each delegate's constructor also runs this constructor. The runtime-class test stops those
	 * delegates from creating delegates of their own, which would otherwise recurse without end.
	 */
	public MessageDaoImpl() {
		// Only the dispatching base instance builds the per-type delegates
		if (this.getClass().toString().equals(MessageDaoImpl.class.toString())) {
			{
				if (!map.containsKey(MessageType.TEXT)) {
					map.put(MessageType.TEXT, new TextMessageDaoImpl());
				}
			}
			{
				if (!map.containsKey(MessageType.AUDIO)) {
					map.put(MessageType.AUDIO, new AudioMessageDaoImpl());
				}
			}
			{
				if (!map.containsKey(MessageType.IMAGE)) {
					map.put(MessageType.IMAGE, new ImageMessageDaoImpl());
				}
			}
			{
				if (!map.containsKey(MessageType.ILLCASE)) {
					map.put(MessageType.ILLCASE, new IllCaseMessageDaoImpl());
				}
			}
			{
				if (!map.containsKey(MessageType.WEBILLCASE)) {
					map.put(MessageType.WEBILLCASE, new WebIllCaseMessageDaoImpl());
				}
			}
			{
				if (!map.containsKey(MessageType.ADDNUMBER)) {
					map.put(MessageType.ADDNUMBER, new AddNumMessageDaoImpl());
				}
			}
			{
				if (!map.containsKey(MessageType.IDCARD)) {
					map.put(MessageType.IDCARD, new IdCardMessageDaoImpl());
				}
			}
		}
	}
	
	/**
	 * Returns null for a type with no registered delegate, and for every type on a subclass
	 * instance, whose map stays empty.
	 */
	private MessageDaoImpl getDaoImpl(MessageType messageType) {
		return map.get(messageType);
	}
}
