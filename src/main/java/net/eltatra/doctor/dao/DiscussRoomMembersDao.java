/*
 * Declares discussion room membership storage: bulk-adding user ids, listing them, and removing a
 * room's members.
 */
package net.eltatra.doctor.dao;

import java.util.List;

public interface DiscussRoomMembersDao {
	
	
	public boolean burkInsert(List<String> members,String discussRoomId);
	
	public List<String> getDiscussRoomMember(String discussRoomId);
	
	public boolean KickMember(String roomId);
	
}
