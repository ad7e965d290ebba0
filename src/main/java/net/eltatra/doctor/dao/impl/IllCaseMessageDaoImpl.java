/*
 * Stores case-related chat messages in the shared message table by overriding two methods of
 * MessageDaoImpl, reusing spare ext columns for case data: ext2 holds the group id, ext3 the state
 * and ext4 the discussion room id. getMessageByCursor reverses that mapping and returns an
 * IllCaseMessage.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import net.eltatra.d2p.doctor.beans.IllCaseMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.doctor.manager.DbConnectionManager;

public class IllCaseMessageDaoImpl extends MessageDaoImpl {

    @Override
    public void addMessage(Message message) {

        String sql = "insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext2,ext3,ext4,ext5)values(?,?,?,?,?,?,?,?,?,?,?,?)";
        // isvisible is always written as 1, and the message type is stored as its toString() text.
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{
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
                message.getDiscussroomId()
        });
    }

    @Override
    public Message getMessageByCursor(Cursor cursor) {

        IllCaseMessage message = new IllCaseMessage();
        message.setData(cursor.getString(cursor.getColumnIndex("content")));
        message.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
        message.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
        message.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
        message.setTo(cursor.getString(cursor.getColumnIndex("touser")));
        // The ext columns use getColumnIndexOrThrow, so a cursor that lacks them throws
        // IllegalArgumentException. The type and isread columns are not read back into the
        // message.
        message.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
        message.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));
        message.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
        return message;
    }
}
