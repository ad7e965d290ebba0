/*
 * Concrete MessageDao3 that turns message table rows into AddNumberMessage objects and writes
 * BaseMessage objects into the same table. Columns ext2 to ext5 carry group id, state, discussion
 * room id and AddNumberId in both directions, so the reader and the writer must keep this mapping
 * in step.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;

import net.eltatra.doctor.bean.AddNumberMessage;
import net.eltatra.doctor.bean.BaseMessage;
import net.eltatra.doctor.util.DbConnectionManager;

public class MessageDaoImpl extends MessageDao3 {

    @Override
    public BaseMessage getMessageByCursor(Cursor cursor) {
        AddNumberMessage message = new AddNumberMessage();
        message.setData(cursor.getString(cursor.getColumnIndex("content")));
        message.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
        message.setMessageId(cursor.getString(cursor.getColumnIndex("_id")));
        message.setTime(cursor.getLong(cursor.getColumnIndex("timestamp")));
        message.setTo(cursor.getString(cursor.getColumnIndex("touser")));
        message.setGroupId(cursor.getString(cursor.getColumnIndexOrThrow
                ("ext2")));
        message.setState(cursor.getInt(cursor.getColumnIndexOrThrow
                ("ext3")));
        message.setDiscussroomId(cursor.getString(cursor.getColumnIndexOrThrow
                ("ext4")));
        message.setAddNumberId(cursor.getString(cursor.getColumnIndexOrThrow
                ("ext5")));
        return message;
    }

    @Override
    public void addMessage(BaseMessage message) {
        // Twelve bind values match the twelve listed columns in order. The type column stores the
        // toString() of the message type, and isvisible is always written as 1.
        DbConnectionManager.getInstance().getConnection().execSQL(
                "insert into message(_id,fromuser,touser,content,timestamp,type,isread,isvisible,ext2,ext3,ext4,ext5)values(?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{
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
                        message.getAddNumberId()
                });
    }
}
