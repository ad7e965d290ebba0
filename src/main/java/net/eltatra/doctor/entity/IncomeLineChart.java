/*
 * Carries income chart data: two lists keyed to days, a list of IncomeDetailList entries, and
 * several long amounts per category, all behind plain getters and setters with no checks.
 */
package net.eltatra.doctor.entity;

import java.util.ArrayList;

public class IncomeLineChart {

	private long gift;
	
	/**
	 * Null until set. The setter keeps the caller's list reference, so later changes to that list
	 * show through the getter.
	 */
	private ArrayList<Integer> daySumList;
	
	private long addNumber;

	private long invite_reg;

	/**
	 * The only boxed amount. It is null until set, and unboxing a null to int throws.
	 */
	private Integer service;
	
	private long phone_ask;
	
	private long invite_auth;

	/**
	 * Stored by reference and null until set, like the other two lists.
	 */
	private ArrayList<IncomeDetailList> incomeDetailList;
	
	private ArrayList<String> dayList;
	
	/**
	 * Long amounts default to 0 when never set, so a zero value and a missing value look the same.
	 */
	private long consultation;
	
	private long pic_word;
	
	private long exchange;
	
	private long private_doctor;
	
	public long getGift() {
		return gift;
	}

	public void setGift(long gift) {
		this.gift = gift;
	}

	public long getAddNumber() {
		return addNumber;
	}

	public void setAddNumber(long addNumber) {
		this.addNumber = addNumber;
	}

	public long getInvite_reg() {
		return invite_reg;
	}

	public void setInvite_reg(long invite_reg) {
		this.invite_reg = invite_reg;
	}

	public Integer getService() {
		return service;
	}

	public void setService(Integer service) {
		this.service = service;
	}

	public long getPhone_ask() {
		return phone_ask;
	}

	public void setPhone_ask(long phone_ask) {
		this.phone_ask = phone_ask;
	}

	public ArrayList<Integer> getDaySumList() {
		return daySumList;
	}

	public void setDaySumList(ArrayList<Integer> daySumList) {
		this.daySumList = daySumList;
	}

	public long getInvite_auth() {
		return invite_auth;
	}

	public void setInvite_auth(long invite_auth) {
		this.invite_auth = invite_auth;
	}

	public ArrayList<IncomeDetailList> getIncomeDetailList() {
		return incomeDetailList;
	}

	public void setIncomeDetailList(ArrayList<IncomeDetailList> incomeDetailList) {
		this.incomeDetailList = incomeDetailList;
	}

	public ArrayList<String> getDayList() {
		return dayList;
	}

	public void setDayList(ArrayList<String> dayList) {
		this.dayList = dayList;
	}

	public long getConsultation() {
		return consultation;
	}

	public void setConsultation(long consultation) {
		this.consultation = consultation;
	}

	public long getExchange() {
		return exchange;
	}

	public void setExchange(long exchange) {
		this.exchange = exchange;
	}

	public long getPic_word() {
		return pic_word;
	}

	public void setPic_word(long pic_word) {
		this.pic_word = pic_word;
	}

	public long getPrivate_doctor() {
		return private_doctor;
	}

	public void setPrivate_doctor(long private_doctor) {
		this.private_doctor = private_doctor;
	}
	
}
