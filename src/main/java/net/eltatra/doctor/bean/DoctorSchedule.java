/*
 * Holds one weekly schedule with an int for each day of the week plus identifying fields, and is
 * read and written with Gson, as the annotation on the Friday field shows. Only that field is
 * renamed, so every other field uses its Java name as its JSON key.
 */
package net.eltatra.doctor.bean;

import com.google.gson.annotations.SerializedName;

public class DoctorSchedule {

	private String id;
	private String dpnumber;
	private String type;
	/**
	 * Day values are primitive ints, so a day absent from the JSON stays 0 and cannot be told from
	 * an explicit 0.
	 */
	private int sunday;
	private int monday;
	private int tuesday;
	private int wednesday;
	private int thursday;
	/**
	 * The field and its accessors are spelled "firday"; it is read from the "friday" the hours are
	 * saved under.
	 */
	@SerializedName("friday")
	private int firday;
	private int saturday;
	private String createTime;
	/**
	 * An int rather than a boolean, so any value is accepted; the class itself does not restrict
	 * it to 0 or 1.
	 */
	private int isActive;
	
	public String getCreateTime() {
		return createTime;
	}
	public String getDpnumber() {
		return dpnumber;
	}
	public int getFirday() {
		return firday;
	}
	public String getId() {
		return id;
	}
	public int getIsActive() {
		return isActive;
	}
	public int getMonday() {
		return monday;
	}
	public int getSaturday() {
		return saturday;
	}
	public int getSunday() {
		return sunday;
	}
	public int getThursday() {
		return thursday;
	}
	public int getTuesday() {
		return tuesday;
	}
	public String getType() {
		return type;
	}
	public int getWednesday() {
		return wednesday;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}
	public void setFirday(int firday) {
		this.firday = firday;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}
	public void setMonday(int monday) {
		this.monday = monday;
	}
	public void setSaturday(int saturday) {
		this.saturday = saturday;
	}
	public void setSunday(int sunday) {
		this.sunday = sunday;
	}
	public void setThursday(int thursday) {
		this.thursday = thursday;
	}
	public void setTuesday(int tuesday) {
		this.tuesday = tuesday;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setWednesday(int wednesday) {
		this.wednesday = wednesday;
	}
	
	
	
	
	
	
	
	
}
