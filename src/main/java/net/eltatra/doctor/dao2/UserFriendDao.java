/*
 * Keeps a local copy of friend records in a database reached through DbConnectionManager's
 * connection, in two tables: one user_friend row per friend, keyed by guid (the User's dpNumber),
 * and name/value detail rows in user_friendinfo under the same guid. insertFriend clears both
 * tables for that guid. doInsert then writes the main row and passes each property to
 * insertProperty, which looks the property up and then updates or inserts it. The read methods
 * rebuild Users through parseUserFromCursor, which relies on the twelve-column select order those
 * queries share. Many methods log database errors and return false, null or a default, but the
 * lookups without a try block let exceptions reach the caller.
 */
package net.eltatra.doctor.dao2;

import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.bean.KeyValuePair;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.dao.UserDao;
import net.eltatra.doctor.util.DbConnectionManager;
import net.eltatra.doctor.util2.AppLogger;
import net.eltatra.doctor.util2.StringUtils;

/**
 * Data access for friend users, implementing the UserDao contract over the user_friend and
 * user_friendinfo tables.
 */
public class UserFriendDao implements Serializable, UserDao {

    /**
     * Logger bound to this class, used by every catch block that reports a database failure.
     */
    private AppLogger logger = AppLogger.getLog(getClass());

    /**
     * Replaces any stored copy of the friend with the given one: the old rows are deleted first,
     * so the insert below does not fail or duplicate on an existing guid. Being synchronized keeps
     * two inserts for the same guid from interleaving their delete and insert steps on this
     * instance. Because cleanUser swallows its own errors, the insert runs even if the delete
     * failed.
     */
    @Override
    public synchronized boolean insertFriend(User user) {
        if (user == null) {
            return false;
        }
        cleanUser(user.getDpNumber());
        return doInsert(user);
    }

    /**
     * 根据ID查询用户信息
     *
     * @param id 用户ID
     * @return 用户基本信息
     */
    @Override
    public User getFriendById(String id) {
        // Stays null when id is null, so a null id returns null without touching the database.
        User user = null;
        if (id != null) {
            Cursor cursor = null;
            try {
                cursor = DbConnectionManager
                        .getInstance()
                        .getConnection()
                        .rawQuery(
                                "select guid,username,nickname,realname,gender,header,birthday,usertype,location,remark,status," +
                                        "relation from user_friend where guid=?",
                                new String[]{id});
                // Only the first matching row is read; no row means the friend is unknown and the
                // method returns null.
                if (cursor.moveToNext()) {
                    user = new User();
                    // The cursor columns follow parseUserFromCursor's fixed order, from guid at 0
                    // to relation at 11.
                    parseUserFromCursor(cursor, user, true);
                } else {
                    return null;
                }
            } catch (Exception e) {
                logger.error("根据id获取用户信息失败", e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The second query is only reached when the first found a row, so user is non-null in
            // the loop below.
            cursor = null;
            try {
                cursor = DbConnectionManager
                        .getInstance()
                        .getConnection()
                        .rawQuery(
                                "select infoname,infovalue from user_friendinfo where guid=?",
                                new String[]{id});

                // Every detail row for this guid is copied into the properties map; a repeated
                // infoname keeps the value read last.
                while (cursor.moveToNext()) {
                    user.getProperties().put(cursor.getString(0),
                            cursor.getString(1));
                }

            } catch (Exception e) {
                logger.error("根据id获取用户信息过程中获取其他信息失败", e);
                // A failure while loading details discards the whole user, so callers never get a
                // half-filled record.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return user;
    }

    /**
     * 获取一组用户信息
     */
    @Override
    public List<User> getAllUser(int type) {
        List<User> userList = new ArrayList<User>();
        // Loaded once before the main query, so each user needs a map lookup rather than its own
        // query. If this returns null after a failed read, the lookup below throws inside the try
        // and the method returns null.
        HashMap<String, KeyValuePair<String, String>> userPropertyList = getUserProperties();
        Cursor cursor = null;
        try {
            // ext5 holds the user type as text, as doInsert writes it, so type 3 is matched as the
            // string "3".
            cursor = DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .rawQuery(
                            "select guid,username,nickname,realname,gender,header,birthday,usertype,location,remark,status," +
                                    "relation from user_friend where ext5=?",
                            new String[]{"" + type});
            Log.e("DoctorDeBug_", "查询的type:" + type);
            while (cursor.moveToNext()) {
                User user = new User();
                parseUserFromCursor(cursor, user, false);
                // Only the single "hospital" detail collected by getUserProperties is attached
                // here; other details are left out of these users.
                if (userPropertyList.containsKey(user.getDpNumber())) {
                    KeyValuePair<String, String> userProperty = userPropertyList.get(user.getDpNumber());
                    user.getProperties().put(userProperty.getKey(), userProperty.getValue());
                }
                userList.add(user);
            }
        } catch (Exception e) {
            logger.error("获取一组用户失败", e);
            // Any failure drops the partly built list and returns null rather than an empty list.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * 获取一组用户信息以及用户详细信息
     */
    @Override
    public List<User> getAllUserAndProperties(Integer userType) {
        List<User> userList = new ArrayList<User>();
        Cursor cursor = null;
        try {
            cursor = DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .rawQuery(
                            "select guid,username,nickname,realname,gender,header,birthday,usertype,location,remark,status," +
                                    "relation from user_friend where  ext5=?",
                            new String[]{"" + userType});
            Log.e("DoctorDeBug_", "Properties-查询的type:" + userType);
            while (cursor.moveToNext()) {
                User user = new User();
                parseUserFromCursor(cursor, user, false);
                // One extra query per user, so this costs one plus N queries for N friends, unlike
                // getAllUser's single detail query.
                Cursor propertyCursor = null;
                try {
                    propertyCursor = DbConnectionManager
                            .getInstance()
                            .getConnection()
                            .rawQuery(
                                    "select infoname,infovalue from user_friendinfo where guid=?",
                                    new String[]{user.getDpNumber()});

                    while (propertyCursor.moveToNext()) {
                        user.getProperties().put(propertyCursor.getString(0),
                                propertyCursor.getString(1));
                    }
                    // A user is added only after all of its details have loaded.
                    userList.add(user);

                } catch (Exception e) {
                    logger.error("根据id获取用户信息过程中获取其他信息失败", e);
                    // A failed detail query for any one user makes the whole call return null.
                    return null;
                } finally {
                    if (propertyCursor != null) {
                        propertyCursor.close();
                    }
                }
            }
        } catch (Exception e) {
            logger.error("获取一组用户失败", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * Removes the friend and all of its detail rows. Errors are logged but not reported; if the
     * first delete throws, the detail rows are not deleted.
     */
    @Override
    public void cleanUserByGuid(String guid) {
        try {
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL(
                            "delete from user_friend where guid=?",
                            new Object[]{guid});
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL(
                            "delete from user_friendinfo where guid=?",
                            new Object[]{guid});

        } catch (Exception e) {
            logger.error("删除好友信息失败", e);
        }
    }

    @Override
    public boolean existUser(User user) {
        // False for a null user or a null dpNumber. Otherwise it runs the full getFriendById
        // lookup, details included, so a failed query also reads as false.
        return !(user == null || user.getDpNumber() == null) && getFriendById(user.getDpNumber()) != null;
    }

    @Override
    public int getUserType(String guid) {
        // Returns 0 when guid is null or no row matches; with several rows, the value from the
        // last row read wins.
        int usertype = 0;
        if (guid != null) {
            Cursor cursor = DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .rawQuery("select usertype from user_friend where guid=?",
                            new String[]{guid});
            while (cursor.moveToNext()) {
                usertype = cursor.getInt(cursor.getColumnIndexOrThrow("usertype"));
            }
            cursor.close();
        }
        return usertype;
    }

    @Override
    public String getUserName(String guid) {
        // Returns null for a null guid and an empty string when no row matches. A NULL realname
        // column gives null.
        String userName = "";
        if (guid == null) {
            return null;
        }

        Cursor cursor = DbConnectionManager
                .getInstance()
                .getConnection()
                .rawQuery("select realname from user_friend where guid=?",
                        new String[]{guid});
        while (cursor.moveToNext()) {
            userName = cursor.getString(cursor.getColumnIndexOrThrow("realname"));
        }
        cursor.close();
        return userName;
    }

    @Override
    public String getNickName(String guid) {
        // Same contract as getUserName, applied to the nickname column.
        String nickame = "";
        if (guid == null) {
            return null;
        }

        Cursor cursor = DbConnectionManager
                .getInstance()
                .getConnection()
                .rawQuery("select nickname from user_friend where guid=?",
                        new String[]{guid});

        while (cursor.moveToNext()) {
            nickame = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
        }
        cursor.close();

        return nickame;
    }

    @Override
    public List<User> getALlNewUser() {
        // Selects friends whose relation is 1 or 2 and fills only guid, real name, header, user
        // type and relation on each User.
        List<User> userList = new ArrayList<User>();
        Cursor cursor = DbConnectionManager
                .getInstance()
                .getConnection()
                .rawQuery("select guid,realname,header,usertype,relation from user_friend where relation=1 or relation=2",
                        null);
        while (cursor.moveToNext()) {
            User user = new User();
            user.setDpNumber(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
            user.setRealName(cursor.getString(cursor.getColumnIndexOrThrow("realname")));
            user.setHeader(cursor.getString(cursor.getColumnIndexOrThrow("header")));
            user.setUserType(cursor.getInt(cursor.getColumnIndexOrThrow("usertype")));
            user.setRelation(cursor.getInt((cursor.getColumnIndexOrThrow("relation"))));
            userList.add(user);
        }
        cursor.close();
        return userList;
    }

    @Override
    public int getAddMeNewUserCount() {
        int addMeNewUserCount = 0;
        // count over a filtered set always yields exactly one row, so the loop runs once and an
        // empty table gives 0.
        Cursor cursor = DbConnectionManager.getInstance().getConnection().rawQuery("select count(relation) as count from user_friend where relation = 2", null);
        while (cursor.moveToNext()) {
            addMeNewUserCount = cursor.getInt(0);
        }
        cursor.close();
        return addMeNewUserCount;
    }

    @Override
    public int getRelation(String guid) {
        // -1 marks no row or a null guid, setting it apart from any relation value that is stored.
        int relation = -1;
        if (guid != null) {
            Cursor cursor = DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .rawQuery("select relation from user_friend where guid=?",
                            new String[]{guid});

            while (cursor.moveToNext()) {
                relation = cursor.getInt(cursor.getColumnIndexOrThrow("relation"));
            }
            cursor.close();
        }
        return relation;
    }

    @Override
    public boolean deleteFriend(String id) {
        boolean bSuccess = true;
        try {
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL(
                            "delete  from user_friend where guid=?",
                            new Object[]{id});
        } catch (Exception e) {
            logger.error("删除好友信息失败", e);
            bSuccess = false;
        }
        return bSuccess;
    }

    @Override
    public boolean deleteAllUser() {
        boolean bSuccess = true;
        try {
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL("DELETE FROM " + " user_friend");

        } catch (Exception e) {
            logger.error("删除好友信息失败", e);
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Returns the guid of every stored friend, in the order the query returns them, with no filter
     * on type or relation.
     */
    public List<String> getAllDpNumber() {
        List<String> dpNumberList = new ArrayList<String>();
        Cursor cursor = DbConnectionManager
                .getInstance()
                .getConnection()
                .rawQuery("select guid from user_friend",
                        null);

        while (cursor.moveToNext()) {
            dpNumberList.add(cursor.getString(cursor.getColumnIndexOrThrow("guid")));
        }
        cursor.close();
        return dpNumberList;
    }

    @Override
    public boolean doUpdateNickName(String id, String nickName) {
        boolean bSuccess = true;
        try {
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL("update user_friend set nickname=? where guid=?",
                            new Object[]{nickName, id});

        } catch (Exception e) {
            logger.error("更新用户详细信息失败", e);
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * 删除用户配置原来的用户信息
     *
     * @param id 用户编号
     */
    private void cleanUser(String id) {
        try {
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL(
                            "delete from user_friend where guid=?",
                            new Object[]{id});
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL(
                            "delete from user_friendinfo where guid=?",
                            new Object[]{id});

        } catch (Exception e) {
            logger.error("删除好友信息失败", e);
        }
    }

    private boolean doInsert(User user) {
        if (user == null) {
            return false;
        }
        boolean bSuccess = false;
        try {
            // ext5 receives the user type again as a string, which is the value getAllUser and
            // getAllUserAndProperties filter on. For example, userType 2 is stored in usertype as
            // 2 and in ext5 as "2".
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL(
                            "insert into user_friend(guid,username,nickname,realname,gender,header,birthday,usertype,"
                                    + "location,remark,status,relation,ext5)values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[]{
                                    user.getDpNumber(),
                                    user.getUsername(),
                                    user.getNickname(),
                                    user.getRealName(),
                                    user.getGender(),
                                    user.getHeader(),
                                    user.getBirthday(), user.getUserType(),
                                    user.getLocation(), user.getRemark(),
                                    user.getStatus(), user.getRelation(), "" + user.getUserType()});
            Log.e("DoctorDeBug_", "type:" + user.getUserType());
            bSuccess = true;
            // Details are written only after the main row exists. The first failing property stops
            // the loop and the method returns false, but the user row and any properties already
            // written stay in place.
            if (user.getProperties() != null && user.getProperties().size() > 0) {
                Iterator<Map.Entry<String, String>> iter = user.getProperties().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    bSuccess = insertProperty(user.getDpNumber(), entry.getKey(), entry.getValue());
                    if (!bSuccess) {
                        break;
                    }
                }
            }
            if (bSuccess) {
                Log.e("DoctorDeBug_insert：", "成功添加至数据库1位好友：" + user.getDpNumber());
            }
        } catch (Exception e) {
            logger.error("插入数据库失败", e);
            bSuccess = false;
        }
        return bSuccess;
    }

    private boolean doInsertProperty(String id, String name, String value) {
        boolean bSuccess = true;
        try {
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL(
                            "insert into user_friendinfo(guid,infoname,infovalue)values(?,?,?)",
                            new Object[]{id, name, value});

        } catch (Exception e) {
            logger.error("插入用户详细信息错误", e);
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Rewrites the main row's fields except usertype and ext5, then upserts each property. Unlike
     * doInsert, it stores the header Base64-encoded and turns a null header into an empty string.
     */
    private boolean doUpdate(User user) {
        boolean bSuccess = false;
        try {
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL(
                            "update user_friend set username=?,nickname=?,realname=?,gender=?,header=?,birthday=?,"
                                    + "location=?,remark=?,status=?,relation=? where guid=?",
                            new Object[]{
                                    user.getUsername(),
                                    user.getNickname(),
                                    user.getRealName(),

                                    user.getGender(),
                                    user.getHeader() == null ? "" : StringUtils.encodeBase64(user.getHeader()),
                                    user.getBirthday(),
                                    user.getLocation(),
                                    user.getRemark(),
                                    user.getStatus(), user.getRelation(),
                                    user.getDpNumber()});

            bSuccess = true;
            // Same stop-at-first-failure property loop as doInsert; an earlier update is not
            // undone when a property fails.
            if (user.getProperties() != null && user.getProperties().size() > 0) {
                Iterator<Map.Entry<String, String>> iter = user.getProperties().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    bSuccess = insertProperty(user.getDpNumber(), entry.getKey(), entry.getValue());
                    if (!bSuccess) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("插入数据库失败", e);
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Changes the value of an existing name for this id; returns true even when no row matches, so
     * insertProperty checks for existence first.
     */
    private boolean doUpdateProperty(String id, String name, String value) {
        boolean bSuccess = true;
        try {
            DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .execSQL(
                            "update user_friendinfo set infovalue=? where guid=? and infoname=?",
                            new Object[]{value, id, name});

        } catch (Exception e) {
            logger.error("更新用户详细信息失败", e);
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Absence is judged by a null value. A row whose infovalue is NULL, or a lookup that failed,
     * also counts as absent, so insertProperty would add a second row for that name.
     */
    private boolean existProperty(String id, String name) {
        String value = getPropertyValue(id, name);
        return value != null;
    }

    private String getPropertyValue(String id, String name) {
        String value = null;
        Cursor cursor = null;
        try {
            cursor = DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .rawQuery(
                            "select infovalue from user_friendinfo where guid=? and infoname=?",
                            new String[]{id, name});
            // Only the first matching row is read when a name appears more than once for the same
            // id.
            if (cursor.moveToNext()) {
                value = cursor.getString(0);
            }
        } catch (Exception e) {
            logger.error("获取详细信息失败", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Upsert in two separate statements, a look-up and then an update or insert, without a
     * transaction around them.
     */
    private boolean insertProperty(String id, String name, String value) {
        if (existProperty(id, name)) {
            return doUpdateProperty(id, name, value);
        } else {
            return doInsertProperty(id, name, value);
        }
    }

    /**
     * The positions match the select lists in getFriendById, getAllUser and
     * getAllUserAndProperties (guid, username, nickname, realname, gender, header, birthday,
     * usertype, location, remark, status, relation), so any change to those queries must keep this
     * order.
     */
    private void parseUserFromCursor(Cursor cursor, User user, boolean hasHeaderCol) {
        user.setDpNumber(cursor.getString(0));
        user.setUsername(cursor.getString(1));
        user.setNickname(cursor.getString(2));
        user.setRealName(cursor.getString(3));
        user.setGender(cursor.getInt(4));
        user.setHeader(cursor.getString(5));
        user.setBirthday(cursor.getLong(6));
        user.setUserType(cursor.getInt(7));
        user.setLocation(cursor.getInt(8));
        user.setRemark(cursor.getString(9));
        user.setStatus(cursor.getInt(10));
        user.setRelation(cursor.getInt(11));
    }

    /**
     * Builds a guid-to-detail map holding only the "hospital" entry of each friend. If a guid has
     * several hospital rows, the one read last replaces the earlier ones.
     */
    public HashMap<String, KeyValuePair<String, String>> getUserProperties() {
        HashMap<String, KeyValuePair<String, String>> properties = new HashMap<String, KeyValuePair<String, String>>();
        Cursor cursor = null;
        try {
            cursor = DbConnectionManager
                    .getInstance()
                    .getConnection()
                    .rawQuery(
                            "select infoname,infovalue,guid from user_friendinfo",
                            new String[]{});
            // A row that throws, such as one with a NULL infoname, is skipped on its own while the
            // remaining rows are still read.
            while (cursor.moveToNext()) {
                try {
                    if (cursor.getString(0).equals("hospital")) {
                        properties.put(cursor.getString(2), new KeyValuePair<String, String>(cursor.getString(0),
                                cursor.getString(1)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            logger.error("根据id获取用户信息过程中获取其他信息失败", e);
            // Returns null, not an empty map, when the query itself fails.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return properties;
    }

}
