/*
 * An IQ that carries a list of case comments and returns null as its child element XML, so it
 * writes no payload of its own.
 */
package net.eltatra.d2p.doctor.beans;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class IllCaseCommentsCollection extends IQ{
	
	private List<IllCaseComments> comments = new ArrayList<IllCaseComments>();

	public List<IllCaseComments> getComments() {
		return comments;
	}

	public void setComments(List<IllCaseComments> comments) {
		this.comments = comments;
	}

	@Override
	public String getChildElementXML() {
		return null;
	}
	
}
