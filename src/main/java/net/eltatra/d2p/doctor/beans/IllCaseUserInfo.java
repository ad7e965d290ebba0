package net.eltatra.d2p.doctor.beans;

/** The old name of {@link net.eltatra.doctor.bean.UserProfile}, which a case's operation sends as XML. */
public class IllCaseUserInfo extends net.eltatra.doctor.bean.UserProfile {

	public String getChildElementXML() {
		return "<userinfo><guid>" + getGuid() + "</guid><username>" + getUsername() + "</username><phone>" + getPhone()
				+ "</phone><tel>" + getTel() + "</tel><email>" + getEmail() + "</email><job>" + getJob()
				+ "</job><intropeople>" + getIntropeople() + "</intropeople><address>" + getAddress()
				+ "</address><remark>" + getRemark() + "</remark></userinfo>";
	}
}
