/*
 * Groups the patient User, the doctor User and their ExchangeOrder. The getters and setters hand
 * references straight through, with no copying or checks.
 */
package net.eltatra.doctor.bean;

public class ExchangeInfo {
	private User patient;
	private User doctor;
	private ExchangeOrder exchange;
	public User getDoctor() {
		return doctor;
	}
	public ExchangeOrder getExchange() {
		return exchange;
	}
	public User getPatient() {
		return patient;
	}
	public void setDoctor(User doctor) {
		this.doctor = doctor;
	}
	public void setExchange(ExchangeOrder exchange) {
		this.exchange = exchange;
	}
	public void setPatient(User patient) {
		this.patient = patient;
	}
}
