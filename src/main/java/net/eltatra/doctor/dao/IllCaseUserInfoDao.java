package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.bean.UserProfile;

public interface IllCaseUserInfoDao {
	
	UserProfile getInfoById(String userId);

	List<UserProfile> getUnSyncIllCaseUserInfos();

	void changeSyncState(String userId);

	String insertIllCaseUserInfo(UserProfile profile);

	void deleteIllCaseUser(String guid);

	List<UserProfile> getUserInfosByPage(int startIndex, int offSet);

	boolean existUserInfo(String id);
}
