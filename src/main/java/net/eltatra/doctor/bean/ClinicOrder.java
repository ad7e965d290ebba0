/*
 * Holds one clinic order as a plain mutable bean: every getter returns its field and every setter
 * stores its argument, with no checks, trimming or conversion. Several plain string fields sit
 * beside typed fields with related names: createBy and createByInfo, illcase and illCaseInfo,
 * patient and patientInfo, doctors and doctorsInfo. Nothing in the class keeps each pair
 * consistent, so each side is set on its own and can disagree with the other.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClinicOrder implements Serializable {
	
	
	/**
	 * Primitive fields such as id, state, startTime, wantedAmount and price read as 0 when never
	 * set, so an unset value cannot be told from a real zero.
	 */
	private int id;
	private String out_trade_no;
	private String clinicRoom;
	private String clinicRoomPwd;
	private String clinicRoomMemo;
	private String illcase;
	private String patient;
	private String isLive;
	private String createBy;
	private DoctorInfo createByInfo;
	private String createTime;
	private int state;
	/**
	 * The only time kept as a number, while createTime, estimateEndTime and realEndTime are
	 * strings, so comparing it with them requires parsing those first.
	 */
	private long startTime;
	private String clinicType;
	private String createType;
	private String estimateEndTime;
	private IllCaseInfo illCaseInfo;
	private UserProfile2 patientInfo;
	private String doctors;
	private String guests;
	/**
	 * getDoctorsInfo hands out this same list object, so adding to or removing from the returned
	 * list changes the order itself; the field is null until setDoctorsInfo is called.
	 */
	private ArrayList<ConsultationRecord> doctorsInfo;
	private float wantedAmount;
	private String realEndTime;
	/**
	 * A float keeps about seven significant digits in binary, so a price like 19.99 is stored as
	 * the nearest float, and adding several prices may not give the exact decimal sum.
	 */
	private float price;
	public String getClinicRoom() {
		return clinicRoom;
	}
	public String getClinicRoomMemo() {
		return clinicRoomMemo;
	}
	public String getClinicRoomPwd() {
		return clinicRoomPwd;
	}
	public String getClinicType() {
		return clinicType;
	}
	public String getCreateBy() {
		return createBy;
	}
	public DoctorInfo getCreateByInfo() {
		return createByInfo;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getCreateType() {
		return createType;
	}
	public String getDoctors() {
		return doctors;
	}
	public ArrayList<ConsultationRecord> getDoctorsInfo() {
		return doctorsInfo;
	}
	public String getEstimateEndTime() {
		return estimateEndTime;
	}
	public String getGuests() {
		return guests;
	}
	public int getId() {
		return id;
	}
	public IllCaseInfo getIllCaseInfo() {
		return illCaseInfo;
	}
	public String getIllcase() {
		return illcase;
	}
	public String getIsLive() {
		return isLive;
	}
	public String getOut_trade_no() {
		return out_trade_no;
	}
	public String getPatient() {
		return patient;
	}
	public UserProfile2 getPatientInfo() {
		return patientInfo;
	}
	public float getPrice() {
		return price;
	}
	public String getRealEndTime() {
		return realEndTime;
	}
	public long getStartTime() {
		return startTime;
	}
	public int getState() {
		return state;
	}
	public float getWantedAmount() {
		return wantedAmount;
	}
	public void setClinicRoom(String clinicRoom) {
		this.clinicRoom = clinicRoom;
	}
	public void setClinicRoomMemo(String clinicRoomMemo) {
		this.clinicRoomMemo = clinicRoomMemo;
	}
	public void setClinicRoomPwd(String clinicRoomPwd) {
		this.clinicRoomPwd = clinicRoomPwd;
	}
	public void setClinicType(String clinicType) {
		this.clinicType = clinicType;
	}
	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public void setCreateByInfo(DoctorInfo createByInfo) {
		this.createByInfo = createByInfo;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setCreateType(String createType) {
		this.createType = createType;
	}
	public void setDoctors(String doctors) {
		this.doctors = doctors;
	}
	public void setDoctorsInfo(ArrayList<ConsultationRecord> doctorsInfo) {
		this.doctorsInfo = doctorsInfo;
	}
	public void setEstimateEndTime(String estimateEndTime) {
		this.estimateEndTime = estimateEndTime;
	}
	public void setGuests(String guests) {
		this.guests = guests;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIllCaseInfo(IllCaseInfo illCaseInfo) {
		this.illCaseInfo = illCaseInfo;
	}
	public void setIllcase(String illcase) {
		this.illcase = illcase;
	}
	public void setIsLive(String isLive) {
		this.isLive = isLive;
	}
	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}
	public void setPatient(String patient) {
		this.patient = patient;
	}
	public void setPatientInfo(UserProfile2 patientInfo) {
		this.patientInfo = patientInfo;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public void setRealEndTime(String realEndTime) {
		this.realEndTime = realEndTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setWantedAmount(float wantedAmount) {
		this.wantedAmount = wantedAmount;
	}
	
	
	
}
