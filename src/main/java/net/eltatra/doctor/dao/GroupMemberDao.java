/*
 * Declares group membership storage: two bulk add operations for user ids and listing a group's
 * members.
 */
package net.eltatra.doctor.dao;

import java.util.List;

public interface GroupMemberDao {
	
	
	public boolean burkInsert(List<String> members,String groupId);
	
	public List<String> getGroupMember(String groupId);
	
	public boolean insertMember(List<String> members,String groupId);

}
