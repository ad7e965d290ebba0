/*
 * Keeps chat sessions in the sessions table, one per target uid, and maps them to and from
 * ChatSession. addSession writes a whole session with a replace inside a transaction, the two
 * getters rebuild ChatSession objects column by column, and the update and delete methods change
 * rows by uid. Generic columns hold the fields: ext1 icon, ext2 message type name, ext3 name, ext4
 * url, ext5 content, ext6 intent and ext7 read flag.
 */
package net.eltatra.doctor.dao2;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.bean.ChatSession;
import net.eltatra.doctor.bean.MessageType;
import net.eltatra.doctor.bean.SessionType;
import net.eltatra.doctor.util.DbConnectionManager;
import net.eltatra.doctor.util2.StringUtils;

public class SessionDao {

	private static final String ADD_SESSION = "insert into sessions(uid,type,lastmessageid,priority,ext1,ext2,ext3,ext4,ext5,ext6,ext7) values (?,?,?,?,?,?,?,?,?,?,?)";
	private static final String UPDATE_SESSION = "update sessions set lastmessageid=?,priority=?,ext2=?,ext3=? where uid=?";
	private static final String UPDATE_SESSIONISREAD = "update sessions set ext7=1 where uid=?";
	private static final String UPDATE_SESSIONNAME = "update sessions set ext3=? where uid=?"; 
	private static final String DELETE_SESSION = "delete from sessions where uid=?";
	private static final String GET_LATEST_SESSIONS = "select distinct uid,type,lastmessageid,priority,ext1,ext2,ext3,ext4,ext5,ext6,ext7 from sessions order by priority desc limit ?";
	private static final String GET_SESSION_BY_TARGETID = "select * from sessions where uid=?";

	/**
	 * Synchronized on this instance, so two addSession calls on the same DAO never overlap their
	 * transactions.
	 */
	public synchronized void addSession(ChatSession chatSession) {
		
		ContentValues values = new ContentValues();
		values.put("uid", chatSession.getTargetId());
		values.put("type", chatSession.getSessionType().toString());
		values.put("lastmessageid", chatSession.getLastMessageId());
		values.put("priority", chatSession.getPriority());
		
		String icon = null;
		if(chatSession.getIcon() != null) {
			if(chatSession.getIcon().contains("http://")) {
				icon = chatSession.getIcon();
			} else {
				icon = StringUtils.encodeBase64(chatSession.getIcon());
			}
		}
		values.put("ext1", icon);
		values.put("ext2", chatSession.getMessageType().toString());
		values.put("ext3", chatSession.getSessionName());
		values.put("ext4", chatSession.getSessionUrl());
		values.put("ext5", chatSession.getSessionContent());
		values.put("ext6", chatSession.getSessionIntent());
		values.put("ext7", chatSession.getSessionIsRead());
		
		DbConnectionManager.getInstance().getConnection().beginTransaction();
		
		try {
			// replace performs INSERT OR REPLACE, so a row that conflicts on a unique key is
			// overwritten instead of duplicated.
			DbConnectionManager.getInstance().getConnection().replace("sessions", null, values);
			
			// Marking success before endTransaction commits the write; if replace throws first,
			// endTransaction rolls it back.
			DbConnectionManager.getInstance().getConnection().setTransactionSuccessful();
		} finally {
			try {
				// Errors from ending the transaction are only printed, so the caller gets no sign
				// of them.
				DbConnectionManager.getInstance().getConnection().endTransaction();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public void deleteSession(String targetId) {
		DbConnectionManager.getInstance().getConnection().execSQL(DELETE_SESSION, new Object[]{targetId});
	}
	
	public List<ChatSession> getLatestSessions(int count) {

		// Returns an empty list when there is no open connection.
		if(DbConnectionManager.getInstance().getConnection() == null) {
			return new ArrayList<ChatSession>(); 
		}
		// Returns at most count rows, highest priority first; the column list leaves out _id, so
		// sessions returned here carry no session id, unlike those from getSessionByTargetId.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GET_LATEST_SESSIONS, new String[]{ String.valueOf(count) });
		List<ChatSession> chatSessions = new ArrayList<ChatSession>();
		
		while(cursor.moveToNext()) {
			ChatSession session = new ChatSession();
			// ext1 is read only when the cursor has that column, since getColumnIndex returns -1
			// otherwise; the icon text is set exactly as stored, with no decoding.
			if(cursor.getColumnIndex("ext1") > -1) {
				String icon = cursor.getString(cursor.getColumnIndex("ext1"));
				if(icon != null) {
					session.setIcon(icon);
				}
			}
			session.setLastMessageId(cursor.getString(cursor.getColumnIndex("lastmessageid")));
			session.setPriority(cursor.getLong(cursor.getColumnIndex("priority")));
			// SessionType.valueOf throws on an unknown type name, which aborts the whole read.
			session.setSessionType(SessionType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
			session.setTargetId(cursor.getString(cursor.getColumnIndex("uid")));
			session.setSessionName(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
			session.setSessionUrl(cursor.getString(cursor.getColumnIndex("ext4")));
			session.setSessionContent(cursor.getString(cursor.getColumnIndex("ext5")));
			session.setSessionIntent(cursor.getString(cursor.getColumnIndex("ext6")));
			session.setSessionIsRead(cursor.getString(cursor.getColumnIndex("ext7")));
			try {
				session.setMessageType(MessageType.valueOf(cursor.getString(cursor.getColumnIndex("ext2"))));
			} catch (Exception e) {
				// ext2 为空或不是有效的消息类型时，默认为文本消息
				session.setMessageType(MessageType.TEXT);
			}
			chatSessions.add(session);
		}
		cursor.close();
		return chatSessions;
	}
	
	/**
	 * 功能描述：根据targetid获取会话记录
	 * @param targetId
	 * @return 会话记录，不存在时返回 null
	 */
	public ChatSession getSessionByTargetId(String targetId) {
		// String.valueOf turns a null targetId into the text "null", so the query still runs and
		// simply matches that literal uid.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GET_SESSION_BY_TARGETID, new String[] {
			String.valueOf(targetId)
		});
		ChatSession session = null;
		// Only the first matching row is read, and its _id becomes the session id.
		if(cursor.moveToNext()) {
			session = new ChatSession();
			session.setSessionId(cursor.getString(cursor.getColumnIndex("_id")));
			if(cursor.getColumnIndex("ext1") > -1) {
				String icon = cursor.getString(cursor.getColumnIndex("ext1"));
				if(icon != null) {
					session.setIcon(icon);
				}
			}
			session.setLastMessageId(cursor.getString(cursor.getColumnIndex("lastmessageid")));
			session.setPriority(cursor.getLong(cursor.getColumnIndex("priority")));
			session.setSessionType(SessionType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
			session.setTargetId(cursor.getString(cursor.getColumnIndex("uid")));
			session.setSessionName(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
			session.setSessionUrl(cursor.getString(cursor.getColumnIndex("ext4")));
			session.setSessionContent(cursor.getString(cursor.getColumnIndex("ext5")));
			session.setSessionIntent(cursor.getString(cursor.getColumnIndex("ext6")));
			session.setSessionIsRead(cursor.getString(cursor.getColumnIndex("ext7")));
			try {
				session.setMessageType(MessageType.valueOf(cursor.getString(cursor.getColumnIndex("ext2"))));
			} catch (Exception e) {
				// ext2 为空或不是有效的消息类型时，默认为文本消息
				session.setMessageType(MessageType.TEXT);
			}
			cursor.close();
		} else {
			cursor.close();
		}
		
		return session;
	}
	
	/**
	 * 功能描述：更新会话状态为已读
	 * @param targetId
	 * void
	 */
	public void updateSessionIsRead(String targetId) {
		// Sets ext7, the read flag, to 1 on the session of that target.
		DbConnectionManager.getInstance().getConnection().execSQL(UPDATE_SESSIONISREAD, new String[] {
			targetId
		});
	}
	
	public void updateSessionName(String sessionName, String targetId) {
		// The arguments follow the SQL order: the new name first, then the target uid.
		DbConnectionManager.getInstance().getConnection().execSQL(UPDATE_SESSIONNAME, new String[] {
				sessionName, targetId
			});
	}
	
}
