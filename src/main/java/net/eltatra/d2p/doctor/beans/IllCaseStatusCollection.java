/*
 * An IQ that carries a list of case statuses and returns null as its child element XML, so it
 * writes no payload of its own.
 */
package net.eltatra.d2p.doctor.beans;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class IllCaseStatusCollection extends IQ{
	
	private List<IllCaseStatus> status = new ArrayList<IllCaseStatus>();

	public List<IllCaseStatus> getStatus() {
		return status;
	}

	public void setStatus(List<IllCaseStatus> status) {
		this.status = status;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
	
}
