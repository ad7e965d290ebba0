/*
 * Specialises MessageDaoImpl for IdCardMessage objects by mapping extra message fields onto the
 * message table's generic columns: ext2 holds the group id, ext3 the state and ext4 the discussion
 * room id. getMessageByCursor reads the same columns back.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import net.eltatra.d2p.doctor.beans.IdCardMessage;
import net.eltatra.d2p.doctor.beans.Message;
import net.eltatra.doctor.manager.DbConnectionManager;

public class IdCardMessageDaoImpl extends MessageDaoImpl {
    /**
     * Stores the message type as its toString() text and fixes isvisible at 1 for every message
     * added here.
     */
    @Override
    public void addMessage(Message message) {
        String sql = "insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext2,ext3,ext4,ext5)values(?,?,?,?,?,?,?,?,?,?,?,?)";
        DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{message.getMessageId(),
                message.getFrom(),
                message.getTo(),
                message.getData(),
                message.getTime(),
                message.getMessageType().toString(),
                message.getIsread(),
                1,
                message.getGroupId(),
                message.getState(),
                message.getDiscussroomId()});
    }

    /**
     * Reads the row the cursor is currently on without moving it, so the caller must position the
     * cursor first. Type and isread are not read back, and the result is always an IdCardMessage.
     */
    @Override
    public Message getMessageByCursor(Cursor cursor) {
        IdCardMessage message = new IdCardMessage();
        message.setData(cursor.getString(cursor.getColumnIndex("content")));
        message.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
        message.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
        message.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
        message.setTo(cursor.getString(cursor.getColumnIndex("touser")));
        message.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow("ext2")));
        message.setState(cursor.getInt(cursor.getColumnIndexOrThrow("ext3")));
        message.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow("ext4")));
        return message;
    }
}
