/*
 * Plain holder for one page of patient match results: the page number, nowNum and the list of
 * matched patients, each set and read through accessors.
 */
package net.eltatra.doctor.entity;

import java.util.List;

public class PatientMatchBean {

	private int pageNo;

	private int nowNum;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getNowNum() {
		return nowNum;
	}

	public void setNowNum(int nowNum) {
		this.nowNum = nowNum;
	}

	public List<PatientMatchPatientInfo> getPatients() {
		return patients;
	}

	public void setPatients(List<PatientMatchPatientInfo> patients) {
		this.patients = patients;
	}

	/**
	 * Stays null until setPatients is called, and getPatients returns this same list reference.
	 */
	private List<PatientMatchPatientInfo> patients;
}
