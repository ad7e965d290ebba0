/*
 * Serializable holder for one row of an appointment list: an entry id and int status, name and
 * profile text for three parties (doctor, intro, patient), two long date values, a double price
 * and one number string per party. It only has getters and setters, and every setter stores its
 * value exactly as given, with no trimming or checks. Unset String fields read as null, while the
 * primitive status, dates and price read as 0.
 */
package net.eltatra.doctor.entity;

import java.io.Serializable;

/**
 * 约见查看list项
 * 
 */
public class ExchangeListBean implements Serializable {

	/**
	 * Keep this value fixed so that instances serialized earlier still deserialize. Changing it
	 * makes reading an older stream fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String numId;
	/**
	 * This is an int, so a bean whose status was never set reads as 0. ExchangePatient keeps the
	 * same field as a nullable Integer, so there a missing status stays null.
	 */
	private int numStatus;
	private String doctorName;
	private String doctorHospital;
	private String doctorTitle;
	private String doctorDepartment;
	private String doctorHeader;
	private String introName;
	private String introHospital;
	private String introTitle;
	private String introDepartment;
	private String introHeader;
	private String patientName;
	private String patientHeader;
	/**
	 * This is a primitive long, so a missing date cannot be told apart from an explicit 0.
	 */
	private long createDate;
	private long numDateTime;
	/**
	 * As a binary double, amounts such as 0.1 are not held exactly, so round before showing or
	 * adding up prices.
	 */
	private double numPrice;
	/**
	 * The three number fields are kept apart from the id fields in ExchangePatient. Here each one
	 * is a plain String, set and read with no trimming.
	 */
	private String doctorNumber;
	private String introNumber;
	private String patientNumber;
	public String getNumId() {
		return numId;
	}
	public int getNumStatus() {
		return numStatus;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public String getDoctorHospital() {
		return doctorHospital;
	}
	public String getDoctorTitle() {
		return doctorTitle;
	}
	public String getDoctorDepartment() {
		return doctorDepartment;
	}
	public String getDoctorHeader() {
		return doctorHeader;
	}
	public String getIntroName() {
		return introName;
	}
	public String getIntroHospital() {
		return introHospital;
	}
	public String getIntroTitle() {
		return introTitle;
	}
	public String getIntroDepartment() {
		return introDepartment;
	}
	public String getIntroHeader() {
		return introHeader;
	}
	public String getPatientName() {
		return patientName;
	}
	public String getPatientHeader() {
		return patientHeader;
	}
	public long getCreateDate() {
		return createDate;
	}
	public long getNumDateTime() {
		return numDateTime;
	}
	public double getNumPrice() {
		return numPrice;
	}
	public void setNumId(String numId) {
		this.numId = numId;
	}
	public void setNumStatus(int numStatus) {
		this.numStatus = numStatus;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public void setDoctorHospital(String doctorHospital) {
		this.doctorHospital = doctorHospital;
	}
	public void setDoctorTitle(String doctorTitle) {
		this.doctorTitle = doctorTitle;
	}
	public void setDoctorDepartment(String doctorDepartment) {
		this.doctorDepartment = doctorDepartment;
	}
	public void setDoctorHeader(String doctorHeader) {
		this.doctorHeader = doctorHeader;
	}
	public void setIntroName(String introName) {
		this.introName = introName;
	}
	public void setIntroHospital(String introHospital) {
		this.introHospital = introHospital;
	}
	public void setIntroTitle(String introTitle) {
		this.introTitle = introTitle;
	}
	public void setIntroDepartment(String introDepartment) {
		this.introDepartment = introDepartment;
	}
	public void setIntroHeader(String introHeader) {
		this.introHeader = introHeader;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public void setPatientHeader(String patientHeader) {
		this.patientHeader = patientHeader;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public void setNumDateTime(long numDateTime) {
		this.numDateTime = numDateTime;
	}
	public void setNumPrice(double numPrice) {
		this.numPrice = numPrice;
	}
	public String getDoctorNumber() {
		return doctorNumber;
	}
	public String getIntroNumber() {
		return introNumber;
	}
	public String getPatientNumber() {
		return patientNumber;
	}
	public void setDoctorNumber(String doctorNumber) {
		this.doctorNumber = doctorNumber;
	}
	public void setIntroNumber(String introNumber) {
		this.introNumber = introNumber;
	}
	public void setPatientNumber(String patientNumber) {
		this.patientNumber = patientNumber;
	}

}
