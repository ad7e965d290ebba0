/*
 * Pairs a phone number with its registration status, as a plain holder with a getter and setter
 * for each field.
 */
package net.eltatra.d2p.doctor.beans;

/** Whether one phone number is registered. */
public class CheckRegistItem {
	private String phone;
	private RegistStatus registStatus;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public RegistStatus getRegistStatus() {
		return registStatus;
	}

	public void setRegistStatus(RegistStatus registStatus) {
		this.registStatus = registStatus;
	}
}
