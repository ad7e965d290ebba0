/*
 * Writes and reads text messages for the type dispatch in MessageDaoImpl. addMessage inserts one
 * row with isvisible fixed at 1. getMessageByCursor turns the cursor's current row into a
 * TextMessage, reading isread and the ext2, ext3 and ext4 columns as group id, send state and
 * discuss room id.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.TextMessage;
import net.eltatra.doctor.manager.DbConnectionManager;

public class TextMessageDaoImpl extends MessageDaoImpl {

	@Override
	public void addMessage(Message msg) {		
		// The argument order follows the column list of ADD_MESSAGE, with the message type stored
		// as its enum name.
		DbConnectionManager.getInstance().getConnection().
			execSQL(ADD_MESSAGE,
				new Object[] {
						msg.getMessageId(), msg.getFrom(), msg.getTo(), msg.getData(), msg.getTime(),
						msg.getMessageType().toString(), msg.getIsread(), 1, msg.getGroupId(), msg.getState(), msg.getDiscussroomId()
				});		
	}
	
	@Override
	public Message getMessageByCursor(Cursor cursor) {
		// Reads only the row the caller has already moved the cursor to, and never moves it.
		TextMessage msg = new TextMessage();
		msg.setData(cursor.getString(cursor.getColumnIndex("content")));
		msg.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
		msg.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
		msg.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
		msg.setTo(cursor.getString(cursor.getColumnIndex("touser")));
		// isread, like the ext columns, uses getColumnIndexOrThrow, so a cursor without that
		// column throws instead of reading index -1.
		msg.setIsread(cursor.getInt(cursor.getColumnIndexOrThrow("isread")));
		msg.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
		msg.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));
		msg.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
		return msg;
	}

}
