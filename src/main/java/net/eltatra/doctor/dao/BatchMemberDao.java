/*
 * Declares batch membership storage: bulk-adding user ids, listing them, and removing a batch's
 * members.
 */
package net.eltatra.doctor.dao;

import java.util.List;

public interface BatchMemberDao {
	
	
	public boolean burkInsert(List<String> members,String batchGroupId);
	
	public List<String> getBatchMember(String batchId);
	
	public boolean KickMember(String batchId);
	
}
