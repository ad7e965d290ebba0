/*
 * Stores and reads web ill-case messages in the message table inherited from MessageDaoImpl. Group
 * id, state and discussion room id are kept in the spare columns ext2, ext3 and ext4.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.d2p.doctor.beans.WebIllCaseMessage;
import net.eltatra.doctor.manager.DbConnectionManager;

public class WebIllCaseMessageDaoImpl extends MessageDaoImpl{

	@Override
	public void addMessage(Message message) {
		String sql = "insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext2,ext3,ext4,ext5)values(?,?,?,?,?,?,?,?,?,?,?,?)";
		DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{message.getMessageId(), message.getFrom(), message.getTo(), message.getData(),
				message.getTime(), message.getMessageType().toString(), message.getIsread(), 1, message.getGroupId(),message.getState(),message.getDiscussroomId()});
	}

	@Override
	public Message getMessageByCursor(Cursor cursor) {
		WebIllCaseMessage simpleMessage = new WebIllCaseMessage();
		simpleMessage.setData(cursor.getString(cursor.getColumnIndex("content")));
		simpleMessage.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
		simpleMessage.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
		simpleMessage.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
		simpleMessage.setTo(cursor.getString(cursor.getColumnIndex("touser")));
		simpleMessage.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
		simpleMessage.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));
		simpleMessage.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
		return simpleMessage;
	}

}
