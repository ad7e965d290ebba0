/*
 * An IQ that carries a list of cases and returns null as its child element XML, so it adds no
 * payload of its own.
 */
package net.eltatra.d2p.doctor.beans;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class IllCaseCollection extends IQ{
	
	private List<IllCaseInfo> cases = new ArrayList<IllCaseInfo>();

	public List<IllCaseInfo> getCases() {
		return cases;
	}

	public void setCases(List<IllCaseInfo> cases) {
		this.cases = cases;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
	
}
