/*
 * Serializable entity for one exchange between a doctor, a patient and an intro party. It holds an
 * address, a price and a status code, plus timestamps for creation, last change, payment, success,
 * cancellation and the doctor's reply, and a list of LogListBean entries. Every value field is a
 * boxed type, so null means "not set". The setters for numId, doctorId, patientId and numAddress
 * trim whitespace and pass null through. All other setters store their argument unchanged.
 */
package net.eltatra.doctor.entity;

import java.io.Serializable;
import java.util.List;

public class ExchangePatient implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The codes are plain int constants rather than an enum. numStatus therefore accepts any
	 * Integer, and values outside -1 to 4 are not rejected here.
	 */
	public static class ExchangeStatus{
		public static final int CANCEL = -1;// 约见已关闭
		public static final int PROCESSING = 0;// 处理中
		public static final int SUCCESS = 1;// 成功
		public static final int REJECTED = 2;// 失败
		public static final int WAITING = 3;// 等待医生反馈
		public static final int APPOINTMENT = 4;// 预约
	}
	
	private String numId;

	private String doctorId;

	private String patientId;

	private String introId;

	private Long numDateTime;

	private Long confirmDateTime;

	private String numAddress;

	/**
	 * Unboxing a null numStatus, for example in a switch or an == test against an ExchangeStatus
	 * int, throws NullPointerException.
	 */
	private Integer numStatus;

	private Double numPrice;

	private Long createDate;

	private Long lastChangeDate;

	private Long payDate; // 支付时间
	
	private Long successDate; // 约见成功时间
	
	private Long cancelDate; // 取消时间

	private Long waitToCdoctorDate; // 医生发来约见地点与时间的时间

	
	/**
	 * setLogList keeps the caller's list reference and getLogList hands the same reference back. A
	 * change made through either one is seen by both.
	 */
	private List<LogListBean> logList;

	public String getNumId() {
		return numId;
	}

	public void setNumId(String numId) {
		// For example, " A1 " is stored as "A1", a whitespace-only id becomes "", and null stays
		// null.
		this.numId = numId == null ? null : numId.trim();
	}

	public String getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId == null ? null : doctorId.trim();
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId == null ? null : patientId.trim();
	}

	public String getIntroId() {
		return introId;
	}

	public void setIntroId(String introId) {
		// Unlike the other id setters, this one does not trim, so " A1 " keeps its spaces.
		this.introId = introId;
	}

	public Long getNumDateTime() {
		return numDateTime;
	}

	public void setNumDateTime(Long numDateTime) {
		this.numDateTime = numDateTime;
	}

	public Long getConfirmDateTime() {
		return confirmDateTime;
	}

	public void setConfirmDateTime(Long confirmDateTime) {
		this.confirmDateTime = confirmDateTime;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	public Integer getNumStatus() {
		return numStatus;
	}

	public void setNumStatus(Integer numStatus) {
		this.numStatus = numStatus;
	}

	public String getNumAddress() {
		return numAddress;
	}

	public void setNumAddress(String numAddress) {
		this.numAddress = numAddress == null ? null : numAddress.trim();
	}

	public Double getNumPrice() {
		return numPrice;
	}

	public void setNumPrice(Double numPrice) {
		this.numPrice = numPrice;
	}

	public Long getPayDate() {
		return payDate;
	}

	public void setPayDate(Long payDate) {
		this.payDate = payDate;
	}

	public Long getWaitToCdoctorDate() {
		return waitToCdoctorDate;
	}

	public void setWaitToCdoctorDate(Long waitToCdoctorDate) {
		this.waitToCdoctorDate = waitToCdoctorDate;
	}

	public Long getSuccessDate() {
		return successDate;
	}

	public void setSuccessDate(Long successDate) {
		this.successDate = successDate;
	}

	public Long getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(Long cancelDate) {
		this.cancelDate = cancelDate;
	}

	public Long getLastChangeDate() {
		return lastChangeDate;
	}

	public void setLastChangeDate(Long lastChangeDate) {
		this.lastChangeDate = lastChangeDate;
	}

	public void setLogList(List<LogListBean> logList) {
		this.logList = logList;
	}

	public List<LogListBean> getLogList() {
		return logList;
	}
}
