/*
 * Specializes message storage for AudioMessage, keeping the audio length in the message table's
 * ext1 column alongside group id, state and discussion room id in ext2 to ext4. getMessageByCursor
 * reverses the mapping that addMessage writes.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.eltatra.d2p.doctor.beans.AudioMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.doctor.manager.DbConnectionManager;

public class AudioMessageDaoImpl extends MessageDaoImpl {

	@Override
	public void addMessage(Message message) {
		
		// The cast runs outside the try, so passing a message that is not an AudioMessage throws
		// ClassCastException to the caller.
		AudioMessage audioMessage = (AudioMessage)message;
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		String add_message_sql = "insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext1,ext2,ext3,ext4)values(?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			db.execSQL(add_message_sql, new Object[] { message.getMessageId(),
					message.getFrom(), message.getTo(), message.getData(),
					message.getTime(), message.getMessageType().toString(),message.getIsread(),1,
					audioMessage.getAudioLength(),audioMessage.getGroupId(), message.getState(), message.getDiscussroomId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Message getMessageByCursor(Cursor cursor) {
		AudioMessage message = new AudioMessage();
		message.setData(cursor.getString(cursor.getColumnIndex("content")));
		message.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
		message.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
		message.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
		message.setTo(cursor.getString(cursor.getColumnIndex("touser")));
		message.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));
		// ext1 comes back as text; if it is null or not a number, parseInt throws, the exception
		// is dropped, and the audio length keeps its default.
		try {
			message.setAudioLength(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ext1"))));
		} catch (Exception e) {
		}
		
		message.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
		message.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
		return message;
	}
}
