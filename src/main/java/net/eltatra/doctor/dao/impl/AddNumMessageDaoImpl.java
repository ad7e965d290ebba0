/*
 * Specializes message storage for AddNumMessage: it writes a row to the shared message table and
 * rebuilds an AddNumMessage from a row. The ext columns carry the extra fields, so addMessage and
 * getMessageByCursor must agree on the meaning of ext2 to ext5.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.eltatra.d2p.doctor.beans.AddNumMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.doctor.manager.DbConnectionManager;

	public class AddNumMessageDaoImpl extends MessageDaoImpl {
		
		
		@Override
		public void addMessage(Message message) {
			SQLiteDatabase db = DbConnectionManager.getInstance().getConnection();
			// Columns map ext2 to group id, ext3 to state, ext4 to discussion room id and ext5 to
			// the add-number id; ext1 is left unset.
			String add_message_sql = "insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext2,ext3,ext4,ext5)values(?,?,?,?,?,?,?,?,?,?,?,?)";
			// isvisible is always bound as 1, and the type is stored as the text of the message
			// type.
			db.execSQL(add_message_sql, new Object[] { message.getMessageId(),
					message.getFrom(), message.getTo(), message.getData(),
					message.getTime(), message.getMessageType().toString(),message.getIsread(),1,
					message.getGroupId(),message.getState(),message.getDiscussroomId(),message.getAddNumberId()});
		}
		
		@Override
		 public Message getMessageByCursor(Cursor cursor){

			AddNumMessage message = new AddNumMessage();
			message.setData(cursor.getString(cursor.getColumnIndex("content")));
			message.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
			message.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
			message.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
			message.setTo(cursor.getString(cursor.getColumnIndex("touser")));
			// getColumnIndexOrThrow makes a missing ext column fail with an
			// IllegalArgumentException instead of yielding a bad index.
			message.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
		    message.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));  
		    message.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
		    message.setAddNumberId(cursor.getString(cursor.getColumnIndexOrThrow("ext5")));
			return message;
		}
		
	}
