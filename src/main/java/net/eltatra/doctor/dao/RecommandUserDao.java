/*
 * Declares storage that saves a list of recommended users and reads them back.
 */
package net.eltatra.doctor.dao;

import java.util.List;

import net.eltatra.doctor.entity.RecommandUser;

public interface RecommandUserDao {
	
	public void insertRecommandUsers(List<RecommandUser> users);
	public List<RecommandUser> getRecommandUsers();
}
