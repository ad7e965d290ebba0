/*
 * Declares deprecated add, update, delete and lookup operations on CaseAffix records, keyed by
 * integer affix ids and case ids.
 */
package net.eltatra.d2p.doctor.provider;

import java.util.List;

import net.eltatra.d2p.doctor.beans.CaseAffix;

@Deprecated
public interface CaseAffixProvider {
	
	boolean addAffix(CaseAffix caseAffix);
	
	boolean updateAffix(CaseAffix caseAffix);
	
	boolean deleteAffix(int affixId);
	
	List<CaseAffix> getAffixsByCaseId(int caseId);
	
	CaseAffix getAffixByAffixId(int affixId);

}
