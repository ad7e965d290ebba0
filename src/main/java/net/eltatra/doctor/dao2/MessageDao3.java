/*
 * Stores chat messages in the SQLite message table and reads them back as typed message objects.
 * Writing and row parsing are handed off by message type: the base class fills a per-instance map
 * with subclass DAOs when it is constructed, and each query reads a row's type column, looks up
 * the matching DAO and calls its getMessageByCursor to build the object. Deletes, counts and read
 * or send-state updates run SQL directly on the shared connection from DbConnectionManager.
 * Columns ext2, ext3 and ext4 hold the group id, send state and discussion id, so the filter "ext2
 * is null" selects one-to-one messages.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.MessageType;
import net.eltatra.doctor.dao.MessageDao;
import net.eltatra.doctor.util.DbConnectionManager;
import net.eltatra.doctor.util2.PrefsHelper;

public class MessageDao3 implements MessageDao<BaseMessage> {

	/**
	 * Maps each message type to the DAO that writes and parses it; only a constructor whose
	 * runtime class is MessageDao3 itself fills it, so subclass instances keep it empty.
	 */
	private HashMap<MessageType, MessageDao3> map = new HashMap<MessageType, MessageDao3>();
	
	protected static final String ADD_MESSAGE = "insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext2,ext3,ext4,ext5)values(?,?,?,?,?,?,?,?,?,?,?,?)";
	protected static final String DEL_MESSAGE = "delete from message where _id=?";
	protected static final String GET_MESSAGE_BY_ID = "select * from message where _id=?";
	/**
	 * Parameters are group id, row offset and row count; with start 20 and count 10 it yields the
	 * group's 21st to 30th newest messages.
	 */
	protected static final String GET_GROUPMESSAGE_BY_PAGE = "select * from message where ext2=? order by timestamp desc limit ?,?";
	protected static final String GET_MESSAGE_BY_PAGE = "select * from message where (fromuser=? or touser=?) and ext2 is null order by timestamp desc limit ?,?";
	/**
	 * ext3 holds the send state: 0 while sending, 1 after markAsSusMsg, 2 after markAsFailedMsg.
	 */
	protected static final String GET_ALL_SENDING = "select * from message where fromuser=? and ext3=0";
	/**
	 * Counts every unread row, group and discussion messages included; the count is aliased ct so
	 * readers can find it with getColumnIndex.
	 */
	protected static final String ALL_UNREAD = "select count(*) ct from message where isread=0";
	protected static final String UNREAD_MESSAGE_COUNT = "select count(*) ct from message where isread=0 and ext2 is null and fromuser=?";
	protected static final String SET_ALL_READ = "update message set isread=1 where fromuser=?";

	public MessageDao3() {
		// 只有基类自身注册各消息类型对应的 DAO，子类构造时不再注册，避免递归创建
		if (getClass().toString().equals(MessageDao3.class.toString())) {
			if (!map.containsKey(MessageType.TEXT)) {
				map.put(MessageType.TEXT, new TextMessageDao());
			}
			if (!map.containsKey(MessageType.AUDIO)) {
			}
			if (!map.containsKey(MessageType.IMAGE)) {
				map.put(MessageType.IMAGE, new LegacyMessageDao());
			}
			if (!map.containsKey(MessageType.ILLCASE)) {
				map.put(MessageType.ILLCASE, new MessageDao2());
			}
			if (!map.containsKey(MessageType.WEBILLCASE)) {
				map.put(MessageType.WEBILLCASE, new MessageDaoImpl2());
			}
			if (!map.containsKey(MessageType.ADDNUMBER)) {
				map.put(MessageType.ADDNUMBER, new MessageDaoImpl());
			}
			if (!map.containsKey(MessageType.IDCARD)) {
				map.put(MessageType.IDCARD, new IdCardMessageDao());
			}
		}
	}
	
	/**
	 * Returns the DAO registered for the type, or null when the map has no entry for it.
	 */
	private MessageDao3 getDaoImpl(MessageType type) {
		return map.get(type);
	}

	@Override
	public void addMessage(BaseMessage message) {
		// Only the sub-DAO writes the row, so the message type decides which columns are filled.
		this.getDaoImpl(message.getMessageType()).addMessage(message);
	}

	@Override
	public boolean deleteMessage(String _id) {
		// Any exception from execSQL turns into false; deleting an _id that matches no row still
		// returns true.
		boolean result = true;
		try {
			DbConnectionManager.getInstance().getConnection().execSQL(DEL_MESSAGE, new Object[]{_id});
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	@Override
	public List<BaseMessage> getAllSendingMsg() {
		List<BaseMessage> messages = new ArrayList<BaseMessage>();
		Cursor cursor = null;
		try {
			// Selects rows sent by the current user from PrefsHelper that are still in send state
			// 0.
			cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GET_ALL_SENDING, new String[] {PrefsHelper.getInstance().getCurrentUser()});

			while (cursor.moveToNext()) {
				// The stored type string must match a MessageType constant name; otherwise valueOf
				// throws, the catch below ends the loop, and the messages built so far are
				// returned.
				MessageType type = MessageType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
				BaseMessage message = this.getDaoImpl(type).getMessageByCursor(cursor);
				messages.add(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messages;
	}

	@Override
	public List<BaseMessage> getGroupMessageByPage(String groupId, int start,
			int count) {
		List<BaseMessage> messages = new ArrayList<BaseMessage>();
		Cursor cursor = null;
		try {
			cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GET_GROUPMESSAGE_BY_PAGE, new String[] {groupId, String.valueOf(start), String.valueOf(count)});
			
			while (cursor.moveToNext()) {
				MessageType type = MessageType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
				BaseMessage message = this.getDaoImpl(type).getMessageByCursor(cursor);
				messages.add(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return messages;
	}

	/**
	 * The base version returns null; subclasses override it to turn the row under the cursor into
	 * their own message class without moving the cursor.
	 */
	protected BaseMessage getMessageByCursor(Cursor cursor) {
		return null;
	}

	@Override
	public BaseMessage getMessageById(String _id) {
		if(_id != null) {
			BaseMessage baseMessage = null;
			Cursor cursor = null;
			try {
				cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GET_MESSAGE_BY_ID, new String[] { _id });
				// Only the first row is used; unlike the list readers that catch errors, parsing
				// exceptions here propagate after the cursor is closed.
				if (cursor.moveToNext()) {
					MessageType type = MessageType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
					baseMessage = this.getDaoImpl(type).getMessageByCursor(cursor);
				}
			} finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			return baseMessage;
		}
		return null;
		
	}

	@Override
	public List<BaseMessage> getMessageByPage(String fromuser, int start,
			int count) {
		// Matches messages the user sent or received outside any group, newest first; the cursor
		// is opened before the try, so a failing query throws with no cursor to close.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GET_MESSAGE_BY_PAGE, new String[] { fromuser, fromuser, String.valueOf(start), String.valueOf(count) });
		List<BaseMessage> messages = new ArrayList<BaseMessage>();
		try {
			while (cursor.moveToNext()) {
				MessageType type = MessageType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
				BaseMessage message = this.getDaoImpl(type).getMessageByCursor(cursor);
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}
	
	@Override
	public List<BaseMessage> getMessageListByPage(String userId, int start, int count) {
		// Uses the same filter as getMessageByPage but orders by ascending timestamp, so offset 0
		// starts at the oldest message.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select * from message where (fromuser=? or touser=?) and ext2 is null order by timestamp limit ?,?", new String[] { userId, userId, String.valueOf(start), String.valueOf(count) });
		List<BaseMessage> messages = new ArrayList<BaseMessage>();
		try {
			while (cursor.moveToNext()) {
				MessageType type = MessageType.valueOf(cursor.getString(cursor.getColumnIndex("type")));
				BaseMessage message = this.getDaoImpl(type).getMessageByCursor(cursor);
				messages.add(message);
			}
		} finally {
			cursor.close();
		}
		return messages;
	}

	@Override
	public int getUnReadCount() {
		try {
			Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(ALL_UNREAD, null);
			// COUNT(*) with no GROUP BY yields exactly one row, so the else branch only guards an
			// empty cursor.
			if(cursor.moveToNext()) {
				int count = cursor.getInt(cursor.getColumnIndex("ct"));
				cursor.close();
				return count;
			} else {
				cursor.close();
				return 0;
			}
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	@Override
	public int getUnReadDiscussByIdCount(String discussId) {
		// Counts unread messages of one discussion, whose id is in ext4, and requires ext2 to be
		// set as well.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select count(*) ct from message where isread=0 and ext2 is not null and ext4=?", new String[] {discussId});
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("ct"));
			cursor.close();
		} else {
			cursor.close();
		}
		return count;
	}
	
	@Override
	public int getUnReadDiscussCount() {
		// Totals unread messages across all discussions, meaning rows with both ext2 and ext4 set.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select count(*) ct from message where isread=0 and ext2 is not null and ext4 is not null", null);
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("ct"));
			cursor.close();
		} else {
			cursor.close();
		}
		return count;
	}
	
	@Override
	public int getUnReadGroupCount(String groupId) {
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select count(*) ct from message where isread=0 and ext2=?", new String[] {groupId});
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("ct"));
			cursor.close();
		} else {
			cursor.close();
		}
		return count;
	}

	@Override
	public int getUnReadMessageCount(String fromuser) {
		// Gives the unread count for one sender's one-to-one messages only, while
		// setAllRead(fromuser) also marks that sender's group rows as read.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(UNREAD_MESSAGE_COUNT, new String[]{fromuser});
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(cursor.getColumnIndex("ct"));
			cursor.close();
		} else {
			cursor.close();
		}
		return count;
	}
	
	@Override
	public void markAsFailedMsg(String _id) {
		// Send state 2 marks a failed send, which also drops the row from getAllSendingMsg.
		DbConnectionManager.getInstance().getConnection().execSQL("update message set ext3=2 where _id=?", new String[]{_id});
	}
	
	@Override
	public void markAsSusMsg(String _id) {
		// Send state 1 marks a delivered message, which likewise leaves the sending list.
		DbConnectionManager.getInstance().getConnection().execSQL("update message set ext3=1 where _id=?", new String[]{_id});
	}
	
	@Override
	public void setALLReadDiscuss(String discussid) {
		DbConnectionManager.getInstance().getConnection().execSQL("update message set isread=1 where ext4=?", new Object[] {discussid});
	}
	
	@Override
	public void setAllRead() {
		// With no filter, every message row of any kind becomes read.
		DbConnectionManager.getInstance().getConnection().execSQL("update message set isread=1");
	}
	
	@Override
	public void setAllRead(String fromuser) {
		DbConnectionManager.getInstance().getConnection().execSQL(SET_ALL_READ, new Object[]{fromuser});
	}

	@Override
	public void setAllReadGroup(String groupId) {
		DbConnectionManager.getInstance().getConnection().execSQL("update message set isread=1 where ext2=?", new Object[]{groupId});
	}

}
