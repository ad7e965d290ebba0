/*
 * A serializable contact profile with sync state constants. `toString` joins the text fields with
 * single spaces and turns nulls into "". `toShortString` cuts that text down for display.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private String address;
    private String email;
    private String guid;
    private int id;
    private String intropeople;
    private String job;
    private String phone;
    private String remark;
    private int syncstate;
    private String tel;
    private String username;

    /**
     * Values for `syncstate`; a new profile starts at 0, which is `UNSYNC`.
     */
    public final static int UNSYNC = 0;
    public final static int SYNCING = 1;
    public final static int SYNCED = 2;

    /**
     * Maps null to "" and returns any other string unchanged, so the text builders never print
     * "null".
     */
    public static String isNull(String str) {
	if (str == null) {
	    return "";
	}
	return str;
    }

    public String getAddress() {
	return address;
    }

    public String getEmail() {
	return email;
    }

    public String getGuid() {
	return guid;
    }

    public int getId() {
	return id;
    }

    public String getIntropeople() {
	return intropeople;
    }

    public String getJob() {
	return job;
    }

    public String getPhone() {
	return phone;
    }

    public String getRemark() {
	return remark;
    }

    public int getSyncstate() {
	return syncstate;
    }

    public String getTel() {
	return tel;
    }

    public String getUsername() {
	return username;
    }

    public void setAddress(String address) {
	this.address = address;
    }

    public void setEmail(String email) {
	this.email = email;
    }

    public void setGuid(String guid) {
	this.guid = guid;
    }

    public void setId(int id) {
	this.id = id;
    }

    public void setIntropeople(String intropeople) {
	this.intropeople = intropeople;
    }

    public void setJob(String job) {
	this.job = job;
    }

    public void setPhone(String phone) {
	this.phone = phone;
    }

    public void setRemark(String remark) {
	this.remark = remark;
    }

    public void setSyncstate(int syncstate) {
	this.syncstate = syncstate;
    }

    public void setTel(String tel) {
	this.tel = tel;
    }

    public void setUsername(String username) {
	this.username = username;
    }

    /**
     * Always joins eight fields with seven spaces, so a profile with every field null gives seven
     * spaces rather than an empty string.
     */
    public String toString() {
	return isNull(username) + " " + isNull(phone) + " " + isNull(tel)
		+ " " + isNull(email) + " " + isNull(job) + " "
		+ isNull(intropeople) + " " + isNull(address) + " "
		+ isNull(remark);
    }

    public String toShortString() {
	String fullPro = toString();
	// Trims before checking, so a profile whose fields are all null or blank gives null here
	// instead of spaces.
	if (fullPro == null || fullPro.trim().length() <= 0) {
	    return null;
	} else {
	    // Text longer than 20 characters is cut to 19, e.g. 25 characters give 19 plus "...". Text
	    // of 20 characters or fewer is kept whole, yet still gets "..." appended.
	    int cut = fullPro.length() > 20 ? 19 : fullPro.length();
	    return fullPro.substring(0, cut) + "...";
	}
    }
}
