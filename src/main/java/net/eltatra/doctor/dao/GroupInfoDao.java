/*
 * Declares storage for chat groups: create, delete, list joined groups, and fetch a group or just
 * its name by group id.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.d2p.doctor.beans.ChatGroup;

public interface GroupInfoDao {
	
	public boolean createGroup(ChatGroup chatGroup);
	
	public boolean deleteGroup(String groupId);
	
	public List<ChatGroup> getJoinGroups();
	
	public ChatGroup getChatGroupByGroupId(String groupId);
	
	public String getGroupName(String groupId);
	
}
