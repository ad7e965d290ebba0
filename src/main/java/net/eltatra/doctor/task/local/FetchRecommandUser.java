/*
 * Reads the recommended users from the local store. An exception is printed and swallowed, and
 * then the result is null rather than an empty list, so callers must check for null.
 */
package net.eltatra.doctor.task.local;

import java.util.List;

import net.eltatra.doctor.dao.impl.RecommandUserDaoImpl;
import net.eltatra.doctor.entity.RecommandUser;
import net.eltatra.doctor.task.BaseTask;

public class FetchRecommandUser extends BaseTask<Void, Void, List<RecommandUser>>{

	@Override
	protected List<RecommandUser> _doInBackground(Void... params) {
		List<RecommandUser> recommandUsers = null;
		
		try {
			recommandUsers = new RecommandUserDaoImpl().getRecommandUsers();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return recommandUsers;
	}
}
