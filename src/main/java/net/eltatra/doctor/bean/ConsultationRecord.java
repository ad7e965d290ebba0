/*
 * Holds one doctor's part in a consultation and is the element type of ClinicOrder's doctorsInfo
 * list. Apart from the float fee, every value, including flags, states, score and times, is kept
 * as a string, and no accessor validates or converts it.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class ConsultationRecord implements Serializable {
	
	
	/**
	 * The id is a string here, unlike ClinicOrder's int id.
	 */
	private String id;
	
	/**
	 * real name of the doctor
	 */
	private String realname;
	private String dpnumber;
	private String isPay;
	/**
	 * Defaults to 0.0 when never set, so a zero fee and a missing fee look the same; as a float it
	 * holds decimal amounts only approximately.
	 */
	private float fee;
	private String checkstate;
	private String checkTime;
	private String createTime;
	private String payTime;
	/**
	 * Stored as text, so any arithmetic such as averaging scores needs parsing first, and the
	 * caller must handle a null or non-numeric value.
	 */
	private String score;
	private String comment;
	private String header;
	private String clinicType;
	/**
	 * These clinic fields are separate copies; setting them does not read from or write to any
	 * ClinicOrder.
	 */
	private String clinicCreateBy;
	private String clinicCreateType;
	public String getCheckTime() {
		return checkTime;
	}
	public String getCheckstate() {
		return checkstate;
	}
	public String getClinicCreateBy() {
		return clinicCreateBy;
	}
	public String getClinicCreateType() {
		return clinicCreateType;
	}
	public String getClinicType() {
		return clinicType;
	}
	public String getComment() {
		return comment;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getDpnumber() {
		return dpnumber;
	}
	public float getFee() {
		return fee;
	}
	public String getHeader() {
		return header;
	}
	public String getId() {
		return id;
	}
	public String getIsPay() {
		return isPay;
	}
	public String getPayTime() {
		return payTime;
	}
	public String getRealname() {
		return realname;
	}
	public String getScore() {
		return score;
	}
	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}
	public void setCheckstate(String checkstate) {
		this.checkstate = checkstate;
	}
	public void setClinicCreateBy(String clinicCreateBy) {
		this.clinicCreateBy = clinicCreateBy;
	}
	public void setClinicCreateType(String clinicCreateType) {
		this.clinicCreateType = clinicCreateType;
	}
	public void setClinicType(String clinicType) {
		this.clinicType = clinicType;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}
	public void setFee(float fee) {
		this.fee = fee;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIsPay(String isPay) {
		this.isPay = isPay;
	}
	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setScore(String score) {
		this.score = score;
	}
	
	
	
	
	
}
