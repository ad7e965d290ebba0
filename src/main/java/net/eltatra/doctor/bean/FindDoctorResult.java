/*
 * Result wrapper for a doctor lookup, holding a result string, a numeric code and the list of
 * records.
 */
package net.eltatra.doctor.bean;

import java.util.List;

public class FindDoctorResult {
	
	private String result;
	private List<FindDoctorRecordBean> list;
	/**
	 * Primitive int, so it reads as 0 when never set.
	 */
	private int resultCode;

	public List<FindDoctorRecordBean> getList() {
		return list;
	}

	public String getResult() {
		return result;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setList(List<FindDoctorRecordBean> list) {
		this.list = list;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	

}
