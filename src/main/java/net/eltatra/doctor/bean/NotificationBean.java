package net.eltatra.doctor.bean;

/** What a push notification opens: type "h5" the page at url (titled name), the other types a screen for data's clinic room. */
public class NotificationBean {
	private String type;
	private String url;
	private String name;
	private Data data;

	public static class Data {
		private String clinicRoomId;

		public String getClinicRoomId() {
			return clinicRoomId;
		}
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public Data getData() {
		return data;
	}
}
