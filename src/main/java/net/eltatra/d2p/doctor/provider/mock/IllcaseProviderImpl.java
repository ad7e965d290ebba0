/*
 * Answers every ill case call with a fixed default: false for changes, null for lookups, lists and
 * searches, and no action for status checks or listener registration. addIllCase never throws its
 * declared NoResponseException, and callers must accept null lists.
 */
package net.eltatra.d2p.doctor.provider.mock;

import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.beans.IllCaseInfo;
import net.eltatra.d2p.doctor.beans.IllcaseSummary;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.d2p.exceptions.NoResponseException;

public class IllcaseProviderImpl implements IllCaseProvider {

	@Override
	public boolean addIllCase(IllCaseInfo newcase) throws NoResponseException {
		return false;
	}

	@Override
	public List<IllCaseInfo> getNewIllCaseInfos(long lastTime, int direction) {
		return null;
	}

	@Override
	public IllCaseInfo getIllCaseInfoByGuid(String guid) {
		return null;
	}

	@Override
	public boolean deleteIllCase(String caseId) {
		return false;
	}

	@Override
	public void checkIllCaseStatus(long lastIllCaseTime) {
	}

	@Override
	public boolean addComments(IllCaseComments comments) {
		return false;
	}

	@Override
	public List<IllCaseComments> getCommentsList(String guid) {
		return null;
	}

	/**
	 * The listener is dropped, so no new case notifications come from this class.
	 */
	@Override
	public void addNewIllCaseListener(NewIllCaseListener illCaseListener) {
		
		
	}

	@Override
	public List<IllcaseSummary> search(String keyword) {
		return null;
	}

	@Override
	public IllCaseInfo getLatestIllCaseInfo(String dpnumberuser) {
		return null;
	}

}
