/*
 * Contract for local IllCaseInfo storage: lookup, existence check and deletion by guid, deletion
 * by creator, paged listing overall or per creator, read marking, and sync tracking for unsynced
 * records. Two time queries return the latest and the furthest stored time as long values.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.bean.IllCaseInfo;

public interface IllCaseInfoDao {

	IllCaseInfo getIllCaseInfoById(String guid);

	void changeUnSyncState(int id);

	List<IllCaseInfo> getUnSyncIllCaseInfo();

	long getLatestTime();

	String insertNewIllCaseInfo(IllCaseInfo illCaseInfo);

	void deleteIllCaseInfo(String guid);

	List<IllCaseInfo> getIllCaseInfosByPage(int offset, int count);

	List<IllCaseInfo> getIllCaseInfosByPageAndId(String createBy,
			int offset, int count);

	boolean existIllcaseInfoByGuid(String guid);

	boolean markIllcaseRead(String guid);
	
	long getFurthestTime();
	
	void deleteIllCaseInfoByCreateId(String userId);
}
