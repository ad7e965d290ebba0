/*
 * An IQ whose child element names the member number and the id of the room to leave. Both values
 * are set before sending and inserted into the query as they stand.
 */
package net.eltatra.d2p.doctor.beans;

import org.jivesoftware.smack.packet.IQ;

/** Tells the chat server who leaves which room. */
public class LeaveGroupEntity extends IQ {
	private String dpnumber;
	private String groupId;

	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String getChildElementXML() {
		return "<query xmlns=\"jabber:iq:leavegroup\"><dpnumber>" + dpnumber + "</dpnumber><groupId>" + groupId
				+ "</groupId></query>";
	}
}
