/*
 * Declares storage for discussion rooms: create, delete, list, fetch by id, and update a room's
 * priority and discussion content together.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.d2p.doctor.beans.DiscussRoomInfo;

public interface DiscussRoomInfoDao {
	
	public boolean createDiscussRoom(DiscussRoomInfo mDiscussRoomInfo);
	
	public boolean deleteDiscussRoom(String discussRoomid);
	

	
	public List<DiscussRoomInfo> getDiscussRoom();
	
	public DiscussRoomInfo  getDiscussRoomInfoId(String discussRoomId);
	
	public boolean updateDiscussRoomInfo(String roomId, long priority,String discussContent);
}
