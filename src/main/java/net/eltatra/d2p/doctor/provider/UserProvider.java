/*
 * Declares account operations: subscribing with an auth string and group names, unsubscribing,
 * listing subscriptions, fetching and updating a User, registering by user type, phone, password
 * and code, and checking a phone.
 */
package net.eltatra.d2p.doctor.provider;

import java.util.List;

import net.eltatra.d2p.doctor.beans.User;
import net.eltatra.d2p.doctor.beans.UserRegistResult;
import net.eltatra.d2p.doctor.beans.UserType;

public interface UserProvider {

	public abstract boolean subscribe(String account, String auth, String[] groups);

	public abstract boolean unsubscribe(String account);

	public abstract List<User> getSubScribeList();
	
	public abstract User getUserInfo(String account);
	
	/**
	 * Takes the same User type getUserInfo returns, so a fetched user can be edited and sent back.
	 */
	public abstract boolean updateUserInfo(User userInfo);
	
	/**
	 * 获取各种角色用户注册时的例如专家ID和帐号等数据
	 * @param userType 用户注册的类型，例如专家，自助挂号给家属等
	 * @param phone 电话
	 * @param password 密码
	 * @param validCode 验证码
	 * @return 注册后的相关信息数据
	 */
	public abstract UserRegistResult regist(UserType userType, String phone, String password, String validCode);
	
	public abstract boolean isRegisted(String phone);
}
