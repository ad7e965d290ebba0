/*
 * Sends a friend request to the server. The caller passes a FriendRequest holding a sender, a
 * receiver and an optional description. _doInBackground checks the two names, builds a form map,
 * posts it through HttpUtil.doPost to a fixed endpoint and returns the raw reply string. It
 * returns null when the request or either name is null or empty, or when anything in the try block
 * throws.
 */
package net.eltatra.doctor.task2;

import android.util.Log;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class AddFriendTask extends TaskCallbacks<AddFriendTask.FriendRequest, Void, String> {


	/**
	 * Mutable holder for one request. The constructor leaves description null, so a description is
	 * only sent if setDescription is called with a non-empty value first.
	 */
	public static class FriendRequest {
		private String sender;
		private String receiver;
		private String description;
		
		public FriendRequest(String sender, String receiver) {
			this.sender = sender;
			this.receiver = receiver;
		}
		
		
		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}
		/**
		 * @return the receiver
		 */
		public String getReceiver() {
			return receiver;
		}
		/**
		 * @return the sender
		 */
		public String getSender() {
			return sender;
		}
		/**
		 * @param description the description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}
		/**
		 * @param receiver the receiver to set
		 */
		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}
		/**
		 * @param sender the sender to set
		 */
		public void setSender(String sender) {
			this.sender = sender;
		}
		
		
	}

	@Override
	protected String _doInBackground(FriendRequest... params) {
		
		// Only the first argument is used. It is read outside the try, so an empty params array
		// throws to the caller instead of returning null.
		FriendRequest friendRequest = params[0];
		if (friendRequest != null) {
			try {
				// Both names must be non-null and non-empty. Otherwise no request is sent and the
				// method falls through to return null.
				if (friendRequest.getSender() != null && !friendRequest.getSender().equals("") && friendRequest.getReceiver() != null && !friendRequest.getReceiver().equals("")) {
					Map<String, String> requestParams = new HashMap<>();
					requestParams.put("sender", friendRequest.getSender());
					requestParams.put("receiver", friendRequest.getReceiver());
					// The description key is left out of the map entirely when the value is null
					// or empty, rather than being sent blank.
					if (friendRequest.getDescription() != null
							&& !friendRequest.getDescription().equals("")) {
						requestParams.put("description", friendRequest.getDescription());
					}
					String url = "http://203.0.113.10:18680/DoctorAPI/api/friend/uploadAddFriend";
					String ret = HttpUtil.doPost(url, requestParams);
					if (ret != null) {
						Log.d("ret", ret);
					}
					// Any reply that is not null, including an empty string, is returned as is.
					return ret;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
