/*
 * Stores and reads case comments in the illcase_comments table through the shared connection from
 * DbConnectionManager. Each method runs one parameterised statement and catches any exception,
 * turning it into a return value instead of throwing: false for the insert and the existence
 * check, null for the list.
 */
package net.eltatra.doctor.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.doctor.dao.IllCaseCommentsDao;
import net.eltatra.doctor.manager.DbConnectionManager;
import net.eltatra.doctor.utils.CommonsLog;

public class IllCaseCommentsDaoImpl implements IllCaseCommentsDao {

    /**
     * Only the list query writes to this logger; the other two methods drop their exceptions
     * without logging.
     */
    private CommonsLog logger = CommonsLog.getLog(getClass());

    /**
     * Returns true unless execSQL throws. The five values bind one to one to the listed columns,
     * so guid is the second parameter.
     */
    @Override
    public boolean insertComments(IllCaseComments comments) {

        boolean succ = true;

        try {
            String sql = "insert into illcase_comments(target,guid,data,createat,createby)values(?,?,?,?,?)";
            DbConnectionManager.getInstance().getConnection().execSQL(sql, new Object[]{
                    comments.getTarget(),
                    comments.getGuid(),
                    comments.getData(),
                    comments.getCreateAt(),
                    comments.getCreateBy()
            });
        } catch (Exception e) {
            succ = false;
        }

        return succ;
    }

    /**
     * Only the guid of the argument is used. A count(*) query without GROUP BY yields one row, so
     * true means the count is at least 1; any exception reports false.
     */
    @Override
    public boolean existComments(IllCaseComments comments) {
        boolean exist = true;
        Cursor cursor = null;
        try{
            String sql = "select count(*) from illcase_comments where guid=?";
            cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{comments.getGuid()});
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count<=0){
                    exist = false;
                }
            }else{
                exist = false;
            }
        }catch (Exception e){
            exist = false;
        }finally {
            // Closing in finally releases the cursor on both the success path and the exception
            // path.
            if(cursor!=null){
                cursor.close();
            }
        }
        return exist;
    }

    /**
     * Columns are looked up by name, so table column order does not matter here. An unknown case
     * id gives an empty list, while any failure is logged and gives null, so callers must test for
     * null separately from empty.
     */
    @Override
    public List<IllCaseComments> getCommentsListByCaseId(String caseid) {
        Cursor cursor = null;
        List<IllCaseComments> commentsList = null;
        try{
            String sql = "select * from illcase_comments where target=?";
            cursor = DbConnectionManager.getInstance().getConnection().rawQuery(sql, new String[]{caseid});
            commentsList = new ArrayList<>();
            while(cursor.moveToNext()){
                IllCaseComments comments = new IllCaseComments();
                comments.setTarget(cursor.getString(cursor.getColumnIndex("target")));
                comments.setCreateAt(cursor.getString(cursor.getColumnIndex("createat")));
                comments.setCreateBy(cursor.getString(cursor.getColumnIndex("createby")));
                comments.setData(cursor.getString(cursor.getColumnIndex("data")));
                comments.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                commentsList.add(comments);
            }
        }catch (Exception e){
            logger.error("获取评论过程中发生错误：",e);
            commentsList = null;
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return commentsList;
    }
}
