/*
 * Income totals for each source, plus a per-day series and a list of detail entries. Each total is
 * a long that starts at 0, except `service`, which is a boxed Integer that starts null. The list
 * getters return the stored lists themselves, so callers who change them change this object.
 */
package net.eltatra.doctor.bean;

import java.util.ArrayList;

public class IncomeStatistics {

	private long private_doctor;
	
	/**
	 * Boxed, unlike the other totals, so it can be null, and assigning it to an int without
	 * checking throws.
	 */
	private Integer service;
	
	private long phone_ask;
	
	private long consultation;
	
	private long invite_reg;
	
	private long invite_auth;
	
	private long pic_word;
	
	private long gift;
	
	private long exchange;
	
	private long addNumber;

	/**
	 * Day labels are kept as plain strings; this class does not parse them or check their length
	 * against `daySumList`.
	 */
	private ArrayList<String> dayList;
	
	/**
	 * Day sums are Integers while the totals are longs, so a daily sum above `Integer.MAX_VALUE`
	 * cannot be stored here.
	 */
	private ArrayList<Integer> daySumList;
	
	/**
	 * Holds `IncomeDetail` entries in whatever order the setter was given.
	 */
	private ArrayList<IncomeDetail> incomeDetailList;

	public long getAddNumber() {
		return addNumber;
	}

	public long getConsultation() {
		return consultation;
	}

	public ArrayList<String> getDayList() {
		return dayList;
	}

	public ArrayList<Integer> getDaySumList() {
		return daySumList;
	}

	public long getExchange() {
		return exchange;
	}

	public long getGift() {
		return gift;
	}

	public ArrayList<IncomeDetail> getIncomeDetailList() {
		return incomeDetailList;
	}

	public long getInvite_auth() {
		return invite_auth;
	}

	public long getInvite_reg() {
		return invite_reg;
	}

	public long getPhone_ask() {
		return phone_ask;
	}

	public long getPic_word() {
		return pic_word;
	}

	public long getPrivate_doctor() {
		return private_doctor;
	}

	public Integer getService() {
		return service;
	}

	public void setAddNumber(long addNumber) {
		this.addNumber = addNumber;
	}

	public void setConsultation(long consultation) {
		this.consultation = consultation;
	}

	public void setDayList(ArrayList<String> dayList) {
		this.dayList = dayList;
	}

	public void setDaySumList(ArrayList<Integer> daySumList) {
		this.daySumList = daySumList;
	}

	public void setExchange(long exchange) {
		this.exchange = exchange;
	}

	public void setGift(long gift) {
		this.gift = gift;
	}

	public void setIncomeDetailList(ArrayList<IncomeDetail> incomeDetailList) {
		this.incomeDetailList = incomeDetailList;
	}

	public void setInvite_auth(long invite_auth) {
		this.invite_auth = invite_auth;
	}

	public void setInvite_reg(long invite_reg) {
		this.invite_reg = invite_reg;
	}

	public void setPhone_ask(long phone_ask) {
		this.phone_ask = phone_ask;
	}

	public void setPic_word(long pic_word) {
		this.pic_word = pic_word;
	}

	public void setPrivate_doctor(long private_doctor) {
		this.private_doctor = private_doctor;
	}

	public void setService(Integer service) {
		this.service = service;
	}

}
