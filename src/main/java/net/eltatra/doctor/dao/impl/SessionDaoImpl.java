/*
 * Stores chat sessions in the sessions table, keyed by uid, and rebuilds Session objects from
 * those rows. Besides uid, type, lastmessageid and priority, the extra columns hold the icon in
 * ext1, the last message type in ext2, the name in ext3, the url in ext4, the content in ext5, the
 * intent in ext6 and the read flag in ext7. addSession writes all fields through a replace inside
 * a transaction. getLatestSessions lists sessions by priority and getSessionByTargetId fetches
 * one; the other methods delete a row or update one column by uid.
 */
package net.eltatra.doctor.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.MessageType;
import net.eltatra.doctor.dao.SessionDao;
import net.eltatra.doctor.entity.Session;
import net.eltatra.doctor.entity.SessionType;
import net.eltatra.doctor.manager.DbConnectionManager;

import org.jivesoftware.smack.util.StringUtils;

public class SessionDaoImpl implements SessionDao {
	private static final String DELETE_SESSION = "delete from sessions where uid=?";
	/**
	 * Applies distinct over the selected columns, highest priority first. _id is not selected, so
	 * sessions from this query carry no session id.
	 */
	private static final String GET_LATEST_SESSIONS = "select distinct uid,type,lastmessageid,priority,ext1,ext2,ext3,ext4,ext5,ext6,ext7 from sessions order by priority desc limit ?";
	private static final String GET_SESSION_BY_TARGETID = "select * from sessions where uid=?";
	private static final String ADD_SESSION = "insert into sessions(uid,type,lastmessageid,priority,ext1,ext2,ext3,ext4,ext5,ext6,ext7) values (?,?,?,?,?,?,?,?,?,?,?)";
	private static final String UPDATE_SESSION = "update sessions set lastmessageid=?,priority=?,ext2=?,ext3=? where uid=?";
	private static final String UPDATE_SESSIONNAME = "update sessions set ext3=? where uid=?";
	private static final String UPDATE_SESSIONISREAD = "update sessions set ext7=1 where uid=?";
	
	@Override
	public synchronized void addSession(Session session) {
		ContentValues values=new ContentValues();
		values.put("uid",session.getTargetId());
		values.put("type",session.getSessionType().toString());
		values.put("lastmessageid",session.getLastMessageId());
		values.put("priority",session.getPriority());
		// Remote icon URLs are stored as-is, anything else Base64-encoded
		values.put("ext1", session.getIcon() != null ? (session.getIcon().contains("http://")?session.getIcon():StringUtils.encodeBase64(session.getIcon())) : null);
		values.put("ext2", session.getMessageType().toString());
		values.put("ext3", session.getSessionName());
		values.put("ext4", session.getSessionUrl());
		values.put("ext5", session.getSessionContent());
		values.put("ext6", session.getSessionIntent());
		values.put("ext7", session.getSessionIsRead());
		// The write is committed only because setTransactionSuccessful runs before endTransaction;
		// without that call it would be rolled back.
		DbConnectionManager.getInstance().getConnection().beginTransaction();
		try {
			// replace issues INSERT OR REPLACE, so a row that clashes on a unique key of the table
			// is overwritten instead of causing an error.
			DbConnectionManager.getInstance().getConnection().replace("sessions", null, values);
			DbConnectionManager.getInstance().getConnection().setTransactionSuccessful();
		} finally {
			try {
				// A failure while ending the transaction is printed and swallowed, so addSession
				// does not report it.
				DbConnectionManager.getInstance().getConnection().endTransaction();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void deleteSession(String targetId) {
		DbConnectionManager.getInstance().getConnection().execSQL(DELETE_SESSION, new Object[]{targetId});
	}

	@Override
	public List<Session> getLatestSessions(int limit) {
		// With no open connection, an empty list is returned instead of running the query.
		if (DbConnectionManager.getInstance().getConnection() != null) {
			Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GET_LATEST_SESSIONS, new String[] {String.valueOf(limit)});
			List<Session> sessions = new ArrayList<Session>();
			while (cursor.moveToNext()) {
				Session session = new Session();
				if(cursor.getColumnIndex("ext1") > -1) {
					// The icon is kept exactly as stored in ext1, with no Base64 decoding.
					String iconStr = cursor.getString(cursor.getColumnIndex("ext1"));
					if (iconStr != null)
						session.setIcon(iconStr);
				}
				session.setLastMessageId(cursor.getString(cursor.getColumnIndex("lastmessageid")));
				session.setPriority(cursor.getLong(cursor.getColumnIndex("priority")));
				// An unknown type string makes SessionType.valueOf throw, unlike the message type
				// below.
				session.setSessionType(SessionType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
				session.setTargetId(cursor.getString(cursor.getColumnIndex("uid")));
				session.setSessionName(cursor.getString(cursor.getColumnIndexOrThrow("ext3")));
				session.setSessionUrl(cursor.getString(cursor.getColumnIndex("ext4")));
				session.setSessionContent(cursor.getString(cursor.getColumnIndex("ext5")));
				session.setSessionIntent(cursor.getString(cursor.getColumnIndex("ext6")));
				session.setSessionIsRead(cursor.getString(cursor.getColumnIndex("ext7")));
				try {
					// A null or unknown ext2 value falls back to MessageType.TEXT.
					session.setMessageType(MessageType.valueOf(cursor.getString(cursor.getColumnIndex("ext2"))));
				} catch(Exception ex) {
					session.setMessageType(MessageType.TEXT);
				}
				sessions.add(session);
			}
			cursor.close();
			return sessions;
		} else {
			return new ArrayList<Session>();
		}
	}

	@Override
	public Session getSessionByTargetId(String targetId) {
		// String.valueOf turns a null targetId into the text "null", which is then matched against
		// uid; only the first matching row is read.
		Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery(GET_SESSION_BY_TARGETID, new String[]{String.valueOf(targetId)});
		if (cursor.moveToNext()) {
			Session session = new Session();
			// Only this lookup fills the session id, because it selects every column including
			// _id.
			session.setSessionId(cursor.getString(cursor.getColumnIndex("_id")));
			if(cursor.getColumnIndex("ext1") > -1) {
				String iconStr = cursor.getString(cursor.getColumnIndex("ext1"));
				if(iconStr != null)
					session.setIcon(iconStr);
			}
			session.setLastMessageId(cursor.getString(cursor.getColumnIndex("lastmessageid")));
			session.setPriority(cursor.getLong(cursor.getColumnIndex("priority")));
			session.setSessionType(SessionType.valueOf(cursor.getString(cursor.getColumnIndex("type"))));
			session.setTargetId(cursor.getString(cursor.getColumnIndex("uid")));
			session.setSessionName(cursor.getString(cursor.getColumnIndex("ext3")));
			session.setSessionUrl(cursor.getString(cursor.getColumnIndex("ext4")));
			session.setSessionContent(cursor.getString(cursor.getColumnIndex("ext5")));
			session.setSessionIntent(cursor.getString(cursor.getColumnIndex("ext6")));
			session.setSessionIsRead(cursor.getString(cursor.getColumnIndex("ext7")));
			try {
				session.setMessageType(MessageType.valueOf(cursor.getString(cursor.getColumnIndex("ext2"))));
			} catch(Exception ex) {
				session.setMessageType(MessageType.TEXT);
			}
			cursor.close();
			return session;
		}
		cursor.close();
		return null;
	}
	
	@Override
	public void updateSessionName(String sessionName, String targetId) {
		// Renames by uid through ext3; no row changes if targetId is unknown.
		DbConnectionManager.getInstance().getConnection().execSQL(UPDATE_SESSIONNAME, new String[] {sessionName, targetId});
	}
	
	@Override
	public void updateSessionIsRead(String targetId) {
		// targetId is matched against uid. ext7 set to 1 marks the session read.
		DbConnectionManager.getInstance().getConnection().execSQL(UPDATE_SESSIONISREAD, new String[] {targetId});
	}
}
