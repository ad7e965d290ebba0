/*
 * A page of doctor matches together with the page number, the total and the category and gender
 * the server filtered by. The class has only getters, so nothing in it can change a field.
 */
package net.eltatra.doctor.bean;

import java.util.List;

/** One page of recommended doctors, with the filter the server applied. */
public class DoctorMatchResult {
	private int resultCode;
	private int page;
	private int total;
	private String category;
	private int gender;
	private List<DoctorSearchResult> list;

	public int getResultCode() {
		return resultCode;
	}

	public int getPage() {
		return page;
	}

	public int getTotal() {
		return total;
	}

	public String getCategory() {
		return category;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * The field has no default list, so this returns null unless the list was filled.
	 */
	public List<DoctorSearchResult> getList() {
		return list;
	}
}
