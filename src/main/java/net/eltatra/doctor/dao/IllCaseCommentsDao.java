/*
 * Declares case comment storage: list a case's comments, test whether one is stored, and insert
 * one.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseComments;

public interface IllCaseCommentsDao {
	
	
	public List<IllCaseComments> getCommentsListByCaseId(String caseId);
	
	public boolean existComments(IllCaseComments comments);
	
	public boolean insertComments(IllCaseComments comments);

}
