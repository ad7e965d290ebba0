/*
 * Posts a friend-status record for a sender and receiver to the server and returns the raw
 * response body. The caller builds an AddFriendStatusArg, optionally sets a description, and
 * passes it as the first task parameter. Any missing field, null response or exception ends in a
 * null result.
 */
package net.eltatra.doctor.task.network;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.eltatra.d2p.doctor.utils.HttpUtils;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.task.BaseTask;

public class AddFriendStatusTask extends BaseTask<AddFriendStatusTask.AddFriendStatusArg, Void, String> {

	@Override
	protected String _doInBackground(AddFriendStatusArg... param) {
		// Only the first argument is read; any further arguments are ignored.
		AddFriendStatusArg bean = param[0];
		try {
			if (bean != null) {
				// Sender and receiver are both required; if either is null or empty, no request is
				// made and the method falls through to return null.
				if (bean.getSender() != null && !bean.getSender().equals("") && bean.getReceiver() != null && !bean.getReceiver().equals("")) {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("sender", bean.getSender());
					parameters.put("receiver", bean.getReceiver());
					// Description has no constructor argument, so it is sent only when
					// setSetDescription was called with a non-empty value before the task ran.
					if (bean.getDescription() != null && !bean.getDescription().equals("")) {
						parameters.put("description", bean.getDescription());
					}
					String result = HttpUtils.doPost(Constance.ADD_FRIEND_STATUS, parameters, "UTF-8");
					if (result != null) {
						Log.d("upload add frend status result==============================>", result);
						return result;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Request argument holder; sender and receiver come from the constructor, description only
	 * from its setter.
	 */
	public static class AddFriendStatusArg {
		private String sender;
		private String receiver;
		private String description;
		public AddFriendStatusArg(String sender,String receiver){
			this.sender = sender;
			this.receiver = receiver;
		}
		public String getSender() {
			return sender;
		}
		public String getReceiver() {
			return receiver;
		}
		public String getDescription() {
			return description;
		}
		public void setSender(String sender) {
			this.sender = sender;
		}
		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		
	}
}
