package net.eltatra.d2p.doctor.beans;

/** A user as the chat server keeps it. */
public class OfUser {
	private String dpnumber;
	private String encryptedpassword;

	public String getDpnumber() {
		return dpnumber;
	}

	public String getEncryptedpassword() {
		return encryptedpassword;
	}
}
