/*
 * Holds one record as plain mutable fields, each with its own getter and setter, in four groups:
 * the num-prefixed values with createDate, the doctor fields, the patient fields and the intro
 * fields. No method checks, converts or derives anything, so each getter returns exactly what was
 * last set, or the Java default (null, 0 or 0.0) if its setter was never called. It implements
 * Serializable so the whole record can be written and read as one object.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class ConsultationOrder implements Serializable {
	/**
	 * Fixed at 1L, so data serialized before a field was added or removed is still read back, and
	 * fields missing from that data stay at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private String numId;
	/**
	 * Kept as a raw double; no rounding or scale is applied when it is set or read.
	 */
	private double numPrice;
	/**
	 * Stored as given; no unit or time zone conversion happens here.
	 */
	private long numDateTime;
	/**
	 * Any int is accepted, and an unset status reads as 0.
	 */
	private int numStatus;
	private long createDate;
	
	private String doctorHeader;
	private String doctorNumber;
	private String doctorName;
	private String doctorHospital;
	private String doctorDepartment;
	private String doctorTitle;
	
	
	private String patientHeader;
	private String patientName;
	private String patientNumber;
	/**
	 * Although these four fields have no patient prefix, they are reached only through
	 * getPatientCategory, getPatientGender, getPatientRemark, getPatientLocation and their
	 * setters, so renaming a field leaves those method names unchanged.
	 */
	private String category;
	private String gender;
	private String remark;
	private int location;
	
	
	private String introHeader;
	private String introNumber;
	private String introName;
	private String introHospital;
	private String introDepartment;
	private String introTitle;
	
	public long getCreateDate() {
		return createDate;
	}
	public String getDoctorDepartment() {
		return doctorDepartment;
	}
	public String getDoctorHeader() {
		return doctorHeader;
	}
	public String getDoctorHospital() {
		return doctorHospital;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public String getDoctorNumber() {
		return doctorNumber;
	}
	public String getDoctorTitle() {
		return doctorTitle;
	}
	public String getIntroDepartment() {
		return introDepartment;
	}
	public String getIntroHeader() {
		return introHeader;
	}
	public String getIntroHospital() {
		return introHospital;
	}
	public String getIntroName() {
		return introName;
	}
	public String getIntroNumber() {
		return introNumber;
	}
	public String getIntroTitle() {
		return introTitle;
	}
	public long getNumDateTime() {
		return numDateTime;
	}
	public String getNumId() {
		return numId;
	}
	public double getNumPrice() {
		return numPrice;
	}
	public int getNumStatus() {
		return numStatus;
	}
	/**
	 * Reads the field named category; there is no getCategory.
	 */
	public String getPatientCategory() {
		return category;
	}
	public String getPatientGender() {
		return gender;
	}
	public String getPatientHeader() {
		return patientHeader;
	}
	/**
	 * An unset location reads as 0, just like an explicitly stored 0.
	 */
	public int getPatientLocation() {
		return location;
	}
	public String getPatientName() {
		return patientName;
	}
	public String getPatientNumber() {
		return patientNumber;
	}
	public String getPatientRemark() {
		return remark;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public void setDoctorDepartment(String doctorDepartment) {
		this.doctorDepartment = doctorDepartment;
	}
	public void setDoctorHeader(String doctorHeader) {
		this.doctorHeader = doctorHeader;
	}
	public void setDoctorHospital(String doctorHospital) {
		this.doctorHospital = doctorHospital;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public void setDoctorNumber(String doctorNumber) {
		this.doctorNumber = doctorNumber;
	}
	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}
	public void setIntroDepartment(String introDepartment) {
		this.introDepartment = introDepartment;
	}
	public void setIntroHeader(String introHeader) {
		this.introHeader = introHeader;
	}
	public void setIntroHospital(String introHospital) {
		this.introHospital = introHospital;
	}
	public void setIntroName(String introName) {
		this.introName = introName;
	}
	public void setIntroNumber(String introNumber) {
		this.introNumber = introNumber;
	}
	public void setIntroTitle(String introTitle) {
		this.introTitle = introTitle;
	}
	public void setNumDateTime(long numDateTime) {
		this.numDateTime = numDateTime;
	}
	public void setNumId(String numId) {
		this.numId = numId;
	}
	public void setNumPrice(double numPrice) {
		this.numPrice = numPrice;
	}
	public void setNumStatus(int numStatus) {
		this.numStatus = numStatus;
	}
	public void setPatientCategory(String category) {
		this.category = category;
	}
	public void setPatientGender(String gender) {
		this.gender = gender;
	}
	public void setPatientHeader(String patientHeader) {
		this.patientHeader = patientHeader;
	}
	public void setPatientLocation(int location) {
		this.location = location;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public void setPatientNumber(String patientNumber) {
		this.patientNumber = patientNumber;
	}
	public void setPatientRemark(String remark) {
		this.remark = remark;
	}
}
