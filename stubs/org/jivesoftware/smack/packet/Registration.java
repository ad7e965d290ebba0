/*
 * Stand-in for the customised Smack 3.x Registration: an in-band registration request that carries the new
 * account's phone, password, verification code and user type as its own elements.
 */
package org.jivesoftware.smack.packet;

import net.eltatra.d2p.doctor.beans.UserType;

public class Registration extends IQ {

	private String password, phone, validCode;
	private UserType userType;

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public String getChildElementXML() {
		return "<query xmlns=\"jabber:iq:register\"><username>" + phone + "</username><password>" + password + "</password><phone>"
				+ phone + "</phone><validcode>" + validCode + "</validcode><usertype>" + userType + "</usertype></query>";
	}
}
