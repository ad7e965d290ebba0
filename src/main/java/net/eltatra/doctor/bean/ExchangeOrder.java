/*
 * Serializable record of one exchange order: ids for the order, patient and doctor, address,
 * price, a numeric status, a series of nullable Long timestamps and a list of log entries. All
 * access goes through getters and setters. Only the setters for doctorId, numAddress, numId and
 * patientId trim surrounding whitespace; every other setter stores its argument as given.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;
import java.util.List;

public class ExchangeOrder implements Serializable {

	/**
	 * Fixed version id checked by Java serialization; changing it makes previously serialized
	 * orders fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String numId;

	private String introId;

	private String guid;

	private String patientId;

	private String doctorId;

	private String numAddress;

	private String numPrice;

	/**
	 * Boxed status that stays null until set, so unboxing getNumStatus() into an int throws a
	 * NullPointerException on an unset order.
	 */
	private Integer numStatus;

	/**
	 * These timestamps are boxed Longs and can each be null independently; callers must check
	 * before unboxing.
	 */
	private Long createDate;

	private Long payDate;

	private Long numDateTime;

	private Long confirmDateTime;

	private Long waitToCdoctorDate;

	private Long successDate;

	private Long lastChangeDate;

	private Long cancelDate;

	/**
	 * Serializing an order also serializes this list, so every element in it must itself be
	 * serializable.
	 */
	private List<LogEntry> logList;

	public Long getCancelDate() {
		return cancelDate;
	}

	public Long getConfirmDateTime() {
		return confirmDateTime;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public String getDoctorId() {
		return doctorId;
	}

	public String getGuid() {
		return guid;
	}

	public String getIntroId() {
		return introId;
	}

	public Long getLastChangeDate() {
		return lastChangeDate;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * order.
	 */
	public List<LogEntry> getLogList() {
		return logList;
	}

	public String getNumAddress() {
		return numAddress;
	}

	public Long getNumDateTime() {
		return numDateTime;
	}

	public String getNumId() {
		return numId;
	}

	public String getNumPrice() {
		return numPrice;
	}

	public Integer getNumStatus() {
		return numStatus;
	}

	public String getPatientId() {
		return patientId;
	}

	public Long getPayDate() {
		return payDate;
	}

	public Long getSuccessDate() {
		return successDate;
	}

	public Long getWaitToCdoctorDate() {
		return waitToCdoctorDate;
	}

	public void setCancelDate(Long cancelDate) {
		this.cancelDate = cancelDate;
	}

	public void setConfirmDateTime(Long confirmDateTime) {
		this.confirmDateTime = confirmDateTime;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	public void setDoctorId(String doctorId) {
		// Trims before storing, so " D1 " becomes "D1"; null is kept as null instead of throwing.
		this.doctorId = doctorId == null ? null : doctorId.trim();
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setIntroId(String introId) {
		this.introId = introId;
	}

	public void setLastChangeDate(Long lastChangeDate) {
		this.lastChangeDate = lastChangeDate;
	}

	public void setLogList(List<LogEntry> logList) {
		this.logList = logList;
	}

	public void setNumAddress(String numAddress) {
		this.numAddress = numAddress == null ? null : numAddress.trim();
	}

	public void setNumDateTime(Long numDateTime) {
		this.numDateTime = numDateTime;
	}

	public void setNumId(String numId) {
		this.numId = numId == null ? null : numId.trim();
	}

	public void setNumPrice(String numPrice) {
		// Unlike the id and address setters, the price string is stored untrimmed.
		this.numPrice = numPrice;
	}

	public void setNumStatus(Integer numStatus) {
		this.numStatus = numStatus;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId == null ? null : patientId.trim();
	}

	public void setPayDate(Long payDate) {
		this.payDate = payDate;
	}

	public void setSuccessDate(Long successDate) {
		this.successDate = successDate;
	}

	public void setWaitToCdoctorDate(Long waitToCdoctorDate) {
		this.waitToCdoctorDate = waitToCdoctorDate;
	}
}
