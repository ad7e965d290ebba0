/*
 * Writes messages into the message table and rebuilds each row as an ImageMessage, overriding the
 * insert and row mapping of MessageDao3.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;

import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.bean.ImageMessage;
import net.eltatra.doctor.util.DbConnectionManager;

public class LegacyMessageDao extends MessageDao3{
	@Override
	public void addMessage(BaseMessage message) {
		// isvisible is always written as 1, and the group id, state and discussroom id go into
		// ext2, ext3 and ext4.
		DbConnectionManager.getInstance().getConnection().execSQL("insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext2,ext3,ext4,ext5)" 
				 + "values(?,?,?,?,?,?,?,?,?,?,?,?)", 
				 new Object[] { message.getMessageId(), 
								message.getFrom(), 
								message.getTo(),
								message.getData(), 
								message.getTime(), 
								message.getMessageType().toString(),
								message.getIsread(), 
								1,
								message.getGroupId(),
								message.getState(),
								message.getDiscussroomId()
								});
	}

	@Override
	public BaseMessage getMessageByCursor(final Cursor c) {
		// The object is an ImageMessage whatever the stored type column says, and type, isread and
		// isvisible are not read back.
		final BaseMessage message = new ImageMessage();
		message.setData(c.getString(c.getColumnIndex("content")));
		message.setFrom(c.getString(c.getColumnIndex("fromuser")));
		message.setMessageId(c.getString(c.getColumnIndex("_id")));
		message.setTime(c.getLong(c.getColumnIndex("timestamp")));
		message.setTo(c.getString(c.getColumnIndex("touser")));
		
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the ext
		// column, whereas the getColumnIndex calls above return -1.
		message.setGroupId(c.getString(c.getColumnIndexOrThrow("ext2")));
		message.setState(c.getInt(c.getColumnIndexOrThrow("ext3")));
		message.setDiscussroomId(c.getString(c.getColumnIndexOrThrow("ext4")));
		return message;
	}
}
