/*
 * Rebuilds an IdCardMessage from a stored message row by overriding MessageDaoImpl's row mapping;
 * all other storage behaviour is inherited.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;

import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.IdCardMessage;

/** Id-card messages, stored like the add-number ones (ext2 group, ext3 state, ext4 room, ext5 add-number id). */
public class IdCardMessageDao extends MessageDaoImpl {

	@Override
	public BaseMessage getMessageByCursor(Cursor cursor) {
		IdCardMessage message = new IdCardMessage();
		// getColumnIndex returns -1 for an absent column. The ext columns below use
		// getColumnIndexOrThrow instead, so a missing ext column raises an
		// IllegalArgumentException.
		message.setData(cursor.getString(cursor.getColumnIndex("content")));
		message.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
		message.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
		message.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
		message.setTo(cursor.getString(cursor.getColumnIndex("touser")));
		message.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
		message.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));
		// ext4 holds the discussion room id and ext2 the group id; they are read in the layout the
		// class comment gives.
		message.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
		return message;
	}
}
