/*
 * Carries one appointment record as plain fields that callers fill and read through getters and
 * setters, and no method checks or links fields to one another. Boxed types let each numeric field
 * stay null until it is set, and only getNumPrice turns that null into a value. The class is
 * Serializable, so every non-static field is written out with an instance.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class AddNumber implements Serializable {

	/**
	 * Kept at 1L; changing it makes instances serialized under the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

//	numId;TEXT;预约编号;
//	doctorId;TEXT;医生;
//	patientId;TEXT;病人;
//	numTime;TEXT;号别时间(上午或者下午);
//	numDate;TEXT;号别日期;
//	numDateTime;INTEGER;预约时间;
//	createDate;INTEGER;消息创建时间;
//	numAddress;TEXT;看诊地址;
//	numPrice;T;看诊费用;
//	numStatus;INTEGER;看诊状态(0:预约中;1:预约成功;2:预约取消;3:等待预约;4:等待预约取消);
//	numRemark;TEXT;备注信息;
//	doctorNotice;INTEGER;医生是否查看(0:没有 , 1:是);
//	patientNotice;INTEGER;病人是否查看(0:没有 , 1:是)
	
	private String numId;
	private String doctorId;
	private String patientId;
	private String numTime;
	private String numDate;
	/**
	 * Boxed Long, so an unset time reads back as null, and unboxing it in caller code throws
	 * NullPointerException.
	 */
	private Long numDateTime;
	private Long createDate;
	private String numAddress;
	/**
	 * Stored boxed but exposed as a primitive double. getNumPrice reads an unset price as 0.
	 */
	private Double numPrice;
	/**
	 * Null until set; getNumStatus returns it as is, with no range check against the status codes
	 * listed above.
	 */
	private Integer numStatus;
	private String numRemark;
	private Long doctorNotice;
	private Long patientNotice;
	private String dhead;
	private String phead;
	/**
	 * Float coordinates, null when unset; they are stored and returned without any bounds check.
	 */
	private Float longitude;
	private Float latitude;
	private String shareUrl;
	
	
	public Long getCreateDate() {
		return createDate;
	}
	public String getDhead() {
		return dhead;
	}
	public String getDoctorId() {
		return doctorId;
	}
	public Long getDoctorNotice() {
		return doctorNotice;
	}
	public Float getLatitude() {
		return latitude;
	}
	public Float getLongitude() {
		return longitude;
	}
	public String getNumAddress() {
		return numAddress;
	}
	public String getNumDate() {
		return numDate;
	}
	public Long getNumDateTime() {
		return numDateTime;
	}
	public String getNumId() {
		return numId;
	}
	public double getNumPrice() {
		return numPrice == null ? 0 : numPrice;
	}
	public String getNumRemark() {
		return numRemark;
	}
	public Integer getNumStatus() {
		return numStatus;
	}
	public String getNumTime() {
		return numTime;
	}
	public String getPatientId() {
		return patientId;
	}
	public Long getPatientNotice() {
		return patientNotice;
	}
	public String getPhead() {
		return phead;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}
	public void setDhead(String dhead) {
		this.dhead = dhead;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public void setDoctorNotice(Long doctorNotice) {
		this.doctorNotice = doctorNotice;
	}
	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}
	public void setNumAddress(String numAddress) {
		this.numAddress = numAddress;
	}
	public void setNumDate(String numDate) {
		this.numDate = numDate;
	}
	public void setNumDateTime(Long numDateTime) {
		this.numDateTime = numDateTime;
	}
	public void setNumId(String numId) {
		this.numId = numId;
	}
	/**
	 * Takes a primitive, so once a price is set it can no longer be cleared back to null through
	 * this setter; setNumPrice(25.5) stores 25.5 and getNumPrice then returns 25.5.
	 */
	public void setNumPrice(double numPrice) {
		this.numPrice = numPrice;
	}
	public void setNumRemark(String numRemark) {
		this.numRemark = numRemark;
	}
	public void setNumStatus(Integer numStatus) {
		this.numStatus = numStatus;
	}
	public void setNumTime(String numTime) {
		this.numTime = numTime;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public void setPatientNotice(Long patientNotice) {
		this.patientNotice = patientNotice;
	}
	public void setPhead(String phead) {
		this.phead = phead;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	@Override
	public String toString() {
		// Lists only the first thirteen fields, leaving out dhead, phead, longitude, latitude and
		// shareUrl. numPrice prints the raw field, so an unset price shows as null rather than 0.
		return "AddNumber [numId=" + numId + ", doctorId=" + doctorId
				+ ", patientId=" + patientId + ", numTime=" + numTime
				+ ", numDate=" + numDate + ", numDateTime=" + numDateTime
				+ ", createDate=" + createDate + ", numAddress=" + numAddress
				+ ", numPrice=" + numPrice + ", numStatus=" + numStatus
				+ ", numRemark=" + numRemark + ", doctorNotice=" + doctorNotice
				+ ", patientNotice=" + patientNotice + "]";
	}
	
	
}
