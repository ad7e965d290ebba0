/*
 * Adds to UserProfile the XML form that a case's operation embeds for the user's details.
 */
package net.eltatra.d2p.doctor.beans;

import static net.eltatra.d2p.doctor.beans.IllCaseOperation.esc;

/** The old name of {@link net.eltatra.doctor.bean.UserProfile}, which a case's operation sends as XML. */
public class IllCaseUserInfo extends net.eltatra.doctor.bean.UserProfile {

	/**
	 * Builds one flat userinfo element from nine profile fields, in the order written here. Each
	 * value passes through IllCaseOperation.esc before it is inserted.
	 */
	public String getChildElementXML() {
		return "<userinfo><guid>" + esc(getGuid()) + "</guid><username>" + esc(getUsername()) + "</username><phone>" + esc(getPhone())
				+ "</phone><tel>" + esc(getTel()) + "</tel><email>" + esc(getEmail()) + "</email><job>" + esc(getJob())
				+ "</job><intropeople>" + esc(getIntropeople()) + "</intropeople><address>" + esc(getAddress())
				+ "</address><remark>" + esc(getRemark()) + "</remark></userinfo>";
	}
}
