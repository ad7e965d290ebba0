/*
 * Contract for locally stored User contacts: insert, existence check, lookup by id, and
 * single-field reads of name, nickname, type and relation by user id. It also lists users by type
 * or as new users, counts new users, updates a nickname, and deletes one friend or all users.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.bean.User;

public interface UserDao {

	public boolean insertFriend(User user);

	public User getFriendById(String userId);

	public boolean deleteAllUser();

	public boolean existUser(User user);

	public String getUserName(String userId);

	public String getNickName(String userId);

	public int getUserType(String userId);

	public List<User> getAllUser(int userType);

	public int getRelation(String userId);

	public boolean deleteFriend(String userId);

	public void cleanUserByGuid(String userId);

	public boolean doUpdateNickName(String userId, String nickName);

	public List<User> getALlNewUser();

	public int getAddMeNewUserCount();

	public List<User> getAllUserAndProperties(Integer userType);
}
