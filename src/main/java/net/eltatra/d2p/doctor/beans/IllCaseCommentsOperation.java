/*
 * Sends one comment and an operation name as an IQ. The child element is a query holding the
 * operation and the comment's creation time, author, data, guid and target. Each value is escaped
 * with the esc helper from IllCaseOperation.
 */
package net.eltatra.d2p.doctor.beans;

import org.jivesoftware.smack.packet.IQ;

import static net.eltatra.d2p.doctor.beans.IllCaseOperation.esc;

/**
 *病历评论操作
 */
public class IllCaseCommentsOperation extends IQ {

	private IllCaseComments illCaseComments;
	
	/**
	 * Stays null unless setOperation is called, and esc then writes the text null.
	 */
	private String operation;
	
	
	/**
	 * The comment can be replaced later with setIllCaseComments. getChildElementXML reads
	 * whichever one is current.
	 */
	public IllCaseCommentsOperation(IllCaseComments illCaseComments){
		this.illCaseComments = illCaseComments;
	}
	
	
	public IllCaseComments getIllCaseComments() {
		return illCaseComments;
	}


	public void setIllCaseComments(IllCaseComments illCaseComments) {
		this.illCaseComments = illCaseComments;
	}


	public String getOperation() {
		return operation;
	}


	public void setOperation(String operation) {
		this.operation = operation;
	}


	@Override
	public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<query xmlns=\"jabber:iq:illcasecomments\">");

        buf.append("<operation>").append(esc(operation)).append("</operation>");
        buf.append("<createat>").append(esc(illCaseComments.getCreateAt())).append("</createat>");
        buf.append("<createby>").append(esc(illCaseComments.getCreateBy())).append("</createby>");
        buf.append("<data>").append(esc(illCaseComments.getData())).append("</data>");
        buf.append("<guid>").append(esc(illCaseComments.getGuid())).append("</guid>");
        buf.append("<target>").append(esc(illCaseComments.getTarget())).append("</target>");
        buf.append(getExtensionsXML());
        buf.append("</query>");
        return buf.toString();
    }
	
}
