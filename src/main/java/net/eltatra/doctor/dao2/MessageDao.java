/*
 * Overrides MessageDao3's insert and row-mapping for the message table. The ext columns carry
 * message fields: ext2 the group id, ext3 the state and ext4 the discussion room id.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.eltatra.doctor.bean.IdCardMessage;
import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.util.DbConnectionManager;

public class MessageDao extends MessageDao3 {

	/**
	 * 向数据库中添加消息
	 * @param message 消息
	 */
	@Override
	public void addMessage(BaseMessage message) {
		SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
		db.execSQL("insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext2,ext3,ext4,ext5)values(?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { 
				message.getMessageId(),
				message.getFrom(), 
				message.getTo(),
				message.getData(), 
				message.getTime(), 
				
				message.getMessageType().toString(), 
				message.getIsread(), 
				1, 
				message.getGroupId(), 
				message.getState(), 
				message.getDiscussroomId(),
		});
	}
	@Override
	public BaseMessage getMessageByCursor(Cursor cursor){
		// Always builds an IdCardMessage whatever the stored type; the type and isread columns are
		// not read back.
		IdCardMessage message = new IdCardMessage();
		message.setData(cursor.getString(cursor.getColumnIndex("content")));
		message.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
		message.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
		message.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
		message.setTo(cursor.getString(cursor.getColumnIndex("touser")));
		// getColumnIndexOrThrow makes a missing ext column fail at once, whereas the
		// getColumnIndex lookups above return -1.
		message.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
		message.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));
		message.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
		return message;
	}
	
	

}
