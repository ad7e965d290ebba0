/*
 * Serializable holder for one record identified by numId. It links a doctorId and a patientId with
 * schedule strings, a date-time and a creation stamp, an address, a price, a status, a remark, two
 * notice values, coordinates and a share URL. Every field is boxed and starts null, and
 * getNumPrice alone turns null into 0. PayStatus offers three int codes for callers to compare
 * against.
 */
package net.eltatra.doctor.entity;

import java.io.Serializable;

public class AddNumber implements Serializable{

	/**
	 * Fixed at 1, so serialized instances stay readable after field changes until this number is
	 * changed.
	 */
	private static final long serialVersionUID = 1L;

	
	private String numId;
	
	private String doctorId;
	
	private String patientId;
	
	private String numTime;
	
	private String numDate;
	
	private Long numDateTime;
	
	private Long createDate;
	
	private String numAddress;
	
	private Double numPrice;
	
	/**
	 * Boxed, so unboxing a null status to compare it with a PayStatus int throws
	 * NullPointerException.
	 */
	private Integer numStatus;
	
	private String numRemark;
	
	private Long doctorNotice;
	
	private Long patientNotice;
	
	private Float latitude;
	
	private Float longitude;
	
	private String shareUrl;
	
	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public Float getLatitude() {
		return latitude;
	}

	public void setLatitude(Float latitude) {
		this.latitude = latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public void setLongitude(Float longitude) {
		this.longitude = longitude;
	}

	public String getNumId() {
		return numId;
	}

	public void setNumId(String numId) {
		this.numId = numId;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public String getNumTime() {
		return numTime;
	}

	public void setNumTime(String numTime) {
		this.numTime = numTime;
	}

	public String getNumDate() {
		return numDate;
	}

	public void setNumDate(String numDate) {
		this.numDate = numDate;
	}

	public Long getNumDateTime() {
		return numDateTime;
	}

	public void setNumDateTime(Long numDateTime) {
		this.numDateTime = numDateTime;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	public String getNumAddress() {
		return numAddress;
	}

	public void setNumAddress(String numAddress) {
		this.numAddress = numAddress;
	}

	/**
	 * Unboxes the stored Double; a slot saved without a price reads as 0.
	 */
	public double getNumPrice() {
		return numPrice == null ? 0 : numPrice;
	}

	/**
	 * Takes a primitive, which is autoboxed into the Double field, so once set the price cannot go
	 * back to null through this setter.
	 */
	public void setNumPrice(double numPrice) {
		this.numPrice = numPrice;
	}

	public Integer getNumStatus() {
		return numStatus;
	}

	public void setNumStatus(Integer numStatus) {
		this.numStatus = numStatus;
	}

	public String getNumRemark() {
		return numRemark;
	}

	public void setNumRemark(String numRemark) {
		this.numRemark = numRemark;
	}

	public Long getDoctorNotice() {
		return doctorNotice;
	}

	public void setDoctorNotice(Long doctorNotice) {
		this.doctorNotice = doctorNotice;
	}

	public Long getPatientNotice() {
		return patientNotice;
	}

	public void setPatientNotice(Long patientNotice) {
		this.patientNotice = patientNotice;
	}

	@Override
	public String toString() {
		// Leaves out latitude, longitude and shareUrl; an unset numPrice prints as null rather
		// than the 0 its getter returns.
		return "AddNumber [numId=" + numId + ", doctorId=" + doctorId
				+ ", patientId=" + patientId + ", numTime=" + numTime
				+ ", numDate=" + numDate + ", numDateTime=" + numDateTime
				+ ", createDate=" + createDate + ", numAddress=" + numAddress
				+ ", numPrice=" + numPrice + ", numStatus=" + numStatus
				+ ", numRemark=" + numRemark + ", doctorNotice=" + doctorNotice
				+ ", patientNotice=" + patientNotice + "]";
	}
	
	/**
	 * Plain int constants 1, 0 and -1 rather than an enum, so any integer can stand where one of
	 * these is expected.
	 */
	public static class PayStatus {
		public static final int SUCCESS = 1;
		public static final int PROCESSING = 0;
		public static final int CANCEL = -1;
		
	}
}
