/*
 * Serializable pair of a result string and a ClinicOrder. Serializing it also serializes the held
 * ClinicOrder when one is set, so that class must be serializable as well.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class ClinicResult implements Serializable {
	private String result;
	private ClinicOrder clinicBean;

	public ClinicOrder getClinicBean() {
		return clinicBean;
	}

	public String getResult() {
		return result;
	}

	public void setClinicBean(ClinicOrder clinicBean) {
		this.clinicBean = clinicBean;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
