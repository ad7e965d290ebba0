/*
 * Declares storage for conversation sessions keyed by target id: add, fetch, delete, mark read,
 * rename, and list the latest up to a limit.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.entity.Session;

public interface SessionDao {
	
	public void addSession(Session session);
	public Session getSessionByTargetId(String targetId);
	public void deleteSession(String targetId);
	public void updateSessionIsRead(String targetId);
	public List<Session> getLatestSessions(int limit);
	public void updateSessionName(String name, String targetId);
}
