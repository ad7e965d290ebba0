/*
 * Carries one entry of a doctor search, mixing numbers and text: distance is a double and
 * recommendIndex, status and acttimetype are ints, while the fees and ranking are strings. It only
 * stores and returns values.
 */
package net.eltatra.doctor.bean;

public class DoctorSearchResult {
	
	/**
	 * acttime is a string paired with the int acttimetype; neither is checked against the other.
	 */
	private String acttime;
	private int acttimetype;
	private String dpnumber;
	private String department;
	/**
	 * A primitive double that reads 0.0 when never set, the same as an entry at no distance.
	 */
	private double distance;
	private String goodat;
	private String header;
	private String hospital;
	/**
	 * Fees are strings, so sorting them as text misorders amounts: "100".compareTo("20") is
	 * negative, which places 100 before 20; parse them before comparing.
	 */
	private String minFee;
	private String picFee;
	/**
	 * Ranking is text while recommendIndex is an int; the class keeps no link between the two.
	 */
	private String ranking;
	private String realname;
	private int recommendIndex;
	private int status;
	private String title;
	public String getActtime() {
		return acttime;
	}
	public int getActtimetype() {
		return acttimetype;
	}
	public String getDepartment() {
		return department;
	}
	public double getDistance() {
		return distance;
	}
	public String getDpnumber() {
		return dpnumber;
	}
	public String getGoodat() {
		return goodat;
	}
	public String getHeader() {
		return header;
	}
	public String getHospital() {
		return hospital;
	}
	public String getMinFee() {
		return minFee;
	}
	public String getPicFee() {
		return picFee;
	}
	public String getRanking() {
		return ranking;
	}
	public String getRealname() {
		return realname;
	}
	public int getRecommendIndex() {
		return recommendIndex;
	}
	public int getStatus() {
		return status;
	}
	public String getTitle() {
		return title;
	}
	public void setActtime(String acttime) {
		this.acttime = acttime;
	}
	public void setActtimetype(int acttimetype) {
		this.acttimetype = acttimetype;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public void setDpnumber(String dpnumber) {
		this.dpnumber = dpnumber;
	}
	public void setGoodat(String goodat) {
		this.goodat = goodat;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public void setMinFee(String minFee) {
		this.minFee = minFee;
	}
	public void setPicFee(String picFee) {
		this.picFee = picFee;
	}
	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setRecommendIndex(int recommendIndex) {
		this.recommendIndex = recommendIndex;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	
	
}
