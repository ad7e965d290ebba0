/*
 * Contract for keeping an IllCase as JSON text under its guid, with lookup, existence check and
 * deletion by guid or creator.
 */
package net.eltatra.doctor.dao;

import net.eltatra.doctor.bean.IllCase;

public interface WebIllCaseDao {

	<I extends IllCase> I getWebIllCaseJsonById(String guid);

	String insertNewWebIllCase(String guid, String json);

	boolean existWebIllcaseByGuid(String guid);

	void deleteIllCaseInfo(String guid);

	void deleteIllCaseInfoByCreateId(String createId);
}
