/*
 * Holds a doctor's display details and is the type of ClinicOrder's creator details; it only
 * stores and returns values.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class DoctorInfo implements Serializable {
	/**
	 * All four fields are strings and stay null until set.
	 */
	private String header;
	private String hospital;
	private String realname;
	private String title;

	public String getHeader() {
		return header;
	}

	public String getHospital() {
		return hospital;
	}

	public String getRealname() {
		return realname;
	}

	public String getTitle() {
		return title;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
	
}
