/*
 * Writes and reads image messages for the type dispatch in MessageDaoImpl. addMessage inserts one
 * row into the message table, and getMessageByCursor turns the cursor's current row into an
 * ImageMessage. It maps ext2 to the group id, ext3 to the state and ext4 to the discuss room id.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import net.eltatra.d2p.doctor.beans.ImageMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.doctor.manager.DbConnectionManager;

public class ImageMessageDaoImpl extends MessageDaoImpl {

	@Override
	public void addMessage(Message msg) {
		// isvisible is always stored as the constant 1.
		DbConnectionManager.getInstance().getConnection()
			.execSQL(ADD_MESSAGE,
				new Object[] {
					msg.getMessageId(), msg.getFrom(), msg.getTo(), msg.getData(), msg.getTime(),
					msg.getMessageType().toString(), msg.getIsread(), 1, msg.getGroupId(), msg.getState(), msg.getDiscussroomId()
				});
	}
	
	@Override
	public Message getMessageByCursor(Cursor cursor) {
		// Reads only the row the caller has already moved the cursor to, and never moves it.
		ImageMessage msg = new ImageMessage();
		msg.setData(cursor.getString(cursor.getColumnIndex("content")));
		msg.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
		msg.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
		msg.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
		msg.setTo(cursor.getString(cursor.getColumnIndex("touser")));
		// getColumnIndexOrThrow throws if the column is absent, where getColumnIndex would give
		// -1.
		msg.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
		msg.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));
		msg.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
		return msg;
	}
	
}
