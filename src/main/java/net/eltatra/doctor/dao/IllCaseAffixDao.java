/*
 * Declares storage for case record attachments: insert, fetch or delete by guid, an existence
 * check, and listing and clearing the not-yet-synced state.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseAffix;

public interface IllCaseAffixDao {
	/**
	 * 添加病历附件
	 * @param affix
	 * @return
	 */
	public String insertNewAffix(IllCaseAffix affix);
	
	public List<IllCaseAffix> getUnSyncIllCaseAffixs();
	public void changeUnSyncState(String illAffixGuid);
	public IllCaseAffix getAffixByGuid(String guid); 
	public void deleteNewAffix(String guid);
	public boolean existAffix(String illGuid);

}
