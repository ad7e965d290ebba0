/*
 * Downloads the comment list for the case id in params[0]. Each comment the DAO does not already
 * report as present is stored in the local comment table, so a repeated run adds no duplicates.
 */
package net.eltatra.doctor.task.network;

import java.util.List;

import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.doctor.dao.impl.IllCaseCommentsDaoImpl;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;

public class IllCaseCommentsTask extends BaseTask<String, Void, Boolean> {

	private IllCaseCommentsDaoImpl commentsDaoImpl = new IllCaseCommentsDaoImpl();

	@Override
	protected Boolean _doInBackground(String... params) {
		try {
			if (params != null && params.length > 0) {
				IllCaseProvider illCaseProvider = ConnectionManager.getInstance()
						.getConnection().getIllCaseProvider();
				List<IllCaseComments> list = illCaseProvider.getCommentsList(params[0]);
				if(list != null && list.size() > 0){
					for(IllCaseComments comments : list){
						if(!commentsDaoImpl.existComments(comments)){
							commentsDaoImpl.insertComments(comments);
						}
					}
				}
				
				// Returns true even when the server list is null or empty; false comes only from a
				// missing id or a thrown exception.
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
