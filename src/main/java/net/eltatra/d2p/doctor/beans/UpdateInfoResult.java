package net.eltatra.d2p.doctor.beans;

import org.jivesoftware.smack.packet.IQ;

/** The server's answer to an update of the user's details. */
public class UpdateInfoResult extends IQ {
	private boolean status;

	public void setStatus(boolean status) {
		this.status = status;
	}

	@Override
	public String getChildElementXML() {
		return "<results><result>" + status + "</result></results>";
	}
}
