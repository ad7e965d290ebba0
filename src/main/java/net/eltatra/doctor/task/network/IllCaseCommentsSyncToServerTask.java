/*
 * Sends the comments passed to the constructor to the server through the current connection's
 * ill-case provider. Returns the provider's answer, or false if any call throws; the task's params
 * are ignored.
 */
package net.eltatra.doctor.task.network;

import net.eltatra.d2p.doctor.beans.IllCaseComments;
import net.eltatra.d2p.doctor.provider.IllCaseProvider;
import net.eltatra.doctor.manager.ConnectionManager;
import net.eltatra.doctor.task.BaseTask;

public class IllCaseCommentsSyncToServerTask extends
		BaseTask<String, Void, Boolean> {
	
	private IllCaseComments comments;
	
	public IllCaseCommentsSyncToServerTask(IllCaseComments comments){
		this.comments = comments;
	}

	@Override
	protected Boolean _doInBackground(String... params) {
		try {
			IllCaseProvider illCaseProvider = ConnectionManager.getInstance()
					.getConnection().getIllCaseProvider();
			return illCaseProvider.addComments(comments);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
