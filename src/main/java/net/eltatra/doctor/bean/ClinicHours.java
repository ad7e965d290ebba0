/*
 * Stores one doctor's weekly consulting schedule as plain strings: one per weekday, plus a
 * dpnumber and a type, each with a getter and a setter. Nothing here checks or decodes the day
 * digits, so any reader must parse them itself.
 */
package net.eltatra.doctor.bean;

/** A doctor's weekly consulting hours: each day a digit, morning 4 + afternoon 2 + evening 1. */
public class ClinicHours {
	private String dpnumber;
	private String type;
	/**
	 * Under the class's digit scheme, "6" means morning and afternoon (4 + 2) without evening, "7"
	 * means all three, "1" means evening only and "0" means none. The value is kept as a String,
	 * so a non-digit is stored unchecked.
	 */
	private String monday;
	private String tuesday;
	private String wednesday;
	private String thursday;
	private String friday;
	private String saturday;
	private String sunday;

	public String getDpnumber() {
		return dpnumber;
	}

	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMonday() {
		return monday;
	}

	public void setMonday(String monday) {
		this.monday = monday;
	}

	public String getTuesday() {
		return tuesday;
	}

	public void setTuesday(String tuesday) {
		this.tuesday = tuesday;
	}

	public String getWednesday() {
		return wednesday;
	}

	public void setWednesday(String wednesday) {
		this.wednesday = wednesday;
	}

	public String getThursday() {
		return thursday;
	}

	public void setThursday(String thursday) {
		this.thursday = thursday;
	}

	public String getFriday() {
		return friday;
	}

	public void setFriday(String friday) {
		this.friday = friday;
	}

	public String getSaturday() {
		return saturday;
	}

	public void setSaturday(String saturday) {
		this.saturday = saturday;
	}

	public String getSunday() {
		return sunday;
	}

	public void setSunday(String sunday) {
		this.sunday = sunday;
	}
}
