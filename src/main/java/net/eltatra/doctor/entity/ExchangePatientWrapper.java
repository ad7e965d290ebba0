package net.eltatra.doctor.entity;

import net.eltatra.d2p.doctor.beans.User;

/** A consultation order with its doctor and patient, as the older exchange screens show it. */
public class ExchangePatientWrapper {
	private User doctor;
	private User patient;
	private ExchangePatient exchange;

	public void setDoctor(User doctor) {
		this.doctor = doctor;
	}

	public User getPatient() {
		return patient;
	}

	public void setPatient(User patient) {
		this.patient = patient;
	}

	public ExchangePatient getExchange() {
		return exchange;
	}

	public void setExchange(ExchangePatient exchange) {
		this.exchange = exchange;
	}
}
