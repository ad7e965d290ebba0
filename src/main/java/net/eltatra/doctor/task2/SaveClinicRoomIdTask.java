/*
 * Links a clinic record to a room id on the server and returns the raw reply. The result is null
 * when the params are null, when the reply is null or empty, or when an exception occurs.
 */
package net.eltatra.doctor.task2;

import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.util2.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class SaveClinicRoomIdTask extends TaskCallbacks<SaveClinicRoomIdTask.SaveClinicRoomIdParams, Void, String> {

	@Override
	protected String _doInBackground(SaveClinicRoomIdParams... params) {
		try {

			SaveClinicRoomIdParams param = params[0];
			if (param != null ) {
				Map<String, String> requestParam = new HashMap<String, String>();
				// Both values are sent as they are, even when null; only the params object itself
				// is checked.
				requestParam.put("id", param.getId());
				requestParam.put("roomId", param.getRoomId());

				String result = HttpUtil.doPost("http://203.0.113.10:18680/DoctorAPI/api/clinicRoom/saveClinicRoomId", requestParam);
				if (result != null && !result.equals("")) {
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * This class has only the default constructor, so callers must fill id and roomId through the
	 * setters before the task runs.
	 */
	public static class SaveClinicRoomIdParams {
		private String id;
		private String roomId;

		public String getId() {
			return id;
		}

		public String getRoomId() {
			return roomId;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setRoomId(String roomId) {
			this.roomId = roomId;
		}
	}

}
