package net.eltatra.doctor.entity;

/** A user the server recommends, by account number. */
public class RecommandUser {
	private String number;

	public String getNumber() {
		return number;
	}
}
