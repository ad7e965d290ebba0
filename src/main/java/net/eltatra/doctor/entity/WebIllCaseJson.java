package net.eltatra.doctor.entity;

/** Another name of {@link net.eltatra.d2p.doctor.beans.WebIllCaseJson}, with the discussion room that the clinic list reads. */
public class WebIllCaseJson extends net.eltatra.d2p.doctor.beans.WebIllCaseJson {
	private String roomId;

	public String getRoomId() {
		return roomId;
	}
}
