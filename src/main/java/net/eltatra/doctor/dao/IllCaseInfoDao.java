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

	List<IllCaseInfo> getIllCaseInfosByPage(int startIndex, int offSet);

	List<IllCaseInfo> getIllCaseInfosByPageAndId(String suserid,
			int pageNo, int limit);

	boolean existIllcaseInfoByGuid(String guid);

	boolean markIllcaseRead(String guid);
	
	long getFurthestTime();
	
	void deleteIllCaseInfoByCreateId(String userId);
}
