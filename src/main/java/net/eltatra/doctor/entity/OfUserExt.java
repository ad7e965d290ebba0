/*
 * Carries one proposed patient's details and exposes them through getters only. It is
 * Serializable, so it can travel in an Intent extra or a Bundle.
 */
package net.eltatra.doctor.entity;

import java.io.Serializable;

/** A patient the daily match proposes to a doctor. */
public class OfUserExt implements Serializable {
	private String dpnumber;
	private String realname;
	private String header;
	private int gender;
	/**
	 * A Long, so it may be null when unset, whereas gender and location are ints that default to
	 * 0.
	 */
	private Long birthday;
	private int location;
	private String maritalStatus;

	public String getDpnumber() {
		return dpnumber;
	}

	public String getRealname() {
		return realname;
	}

	public String getHeader() {
		return header;
	}

	public int getGender() {
		return gender;
	}

	public Long getBirthday() {
		return birthday;
	}

	public int getLocation() {
		return location;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}
}
