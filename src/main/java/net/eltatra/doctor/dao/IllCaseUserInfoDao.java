/*
 * Contract for stored UserProfile records: fetch by id, insert, delete, existence check, paged and
 * unsynced listing, and sync-state change. The generic methods let each caller receive its chosen
 * UserProfile subtype.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.bean.UserProfile;

public interface IllCaseUserInfoDao {
	
	<P extends UserProfile> P getInfoById(String userId);

	<P extends UserProfile> List<P> getUnSyncIllCaseUserInfos();

	void changeSyncState(String userId);

	String insertIllCaseUserInfo(UserProfile profile);

	void deleteIllCaseUser(String guid);

	<P extends UserProfile> List<P> getUserInfosByPage(int offset, int count);

	boolean existUserInfo(String id);
}
