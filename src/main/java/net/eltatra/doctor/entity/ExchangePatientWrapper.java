package net.eltatra.doctor.entity;

import net.eltatra.d2p.doctor.beans.User;

/** An exchange (referral) with its patient and doctor, as FetchExchangeTask loads them; each null until set. */
public class ExchangePatientWrapper {
	private User patient;
	private User doctor;
	private ExchangePatient exchange;

	public User getPatient() {
		return patient;
	}

	public void setPatient(User patient) {
		this.patient = patient;
	}

	public void setDoctor(User doctor) {
		this.doctor = doctor;
	}

	public ExchangePatient getExchange() {
		return exchange;
	}

	public void setExchange(ExchangePatient exchange) {
		this.exchange = exchange;
	}
}
