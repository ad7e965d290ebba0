/*
 * Writes and parses text messages for MessageDao3, which registers it under MessageType.TEXT and
 * calls it by type. Rows go into the shared message table, with the group id, send state and
 * discussion id stored in ext2, ext3 and ext4.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;

import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.TextMessage;
import net.eltatra.doctor.util.DbConnectionManager;

public class TextMessageDao extends MessageDao3 {

	@Override
	public void addMessage(BaseMessage message) {
		// Arguments follow the ADD_MESSAGE column order; isvisible is always written as 1, and the
		// type is stored by name so that MessageDao3 can dispatch reads with valueOf.
		DbConnectionManager.getInstance().getConnection().execSQL(ADD_MESSAGE, new Object[]{message.getMessageId(), message.getFrom(), message.getTo(), message.getData(), message.getTime(), message.getMessageType().toString(), message.getIsread(), 1, message.getGroupId(), message.getState(), message.getDiscussroomId()});
	}

	@Override
	public BaseMessage getMessageByCursor(Cursor cursor) {
		TextMessage textMessage = new TextMessage();
		textMessage.setData(cursor.getString(cursor.getColumnIndex("content")));
		textMessage.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
		textMessage.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
		textMessage.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
		textMessage.setTo(cursor.getString(cursor.getColumnIndex("touser")));
		// getColumnIndexOrThrow throws if the query did not return these columns, instead of
		// reading index -1.
		textMessage.setIsread(cursor.getInt(cursor.getColumnIndexOrThrow("isread")));
		textMessage.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
		textMessage.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));
		textMessage.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
		return textMessage;
	}

}
