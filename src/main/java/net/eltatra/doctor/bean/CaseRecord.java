/*
 * Plain holder for three strings (creator, case content and page), each read and written through
 * its own getter and setter with no checks or conversion.
 */
package net.eltatra.doctor.bean;

public class CaseRecord {
	private String createby;
	private String illcase;
	private String page;

	public String getCreateby() {
		return createby;
	}

	public String getIllcase() {
		return illcase;
	}

	public String getPage() {
		return page;
	}

	public void setCreateby(String createby) {
		this.createby = createby;
	}

	public void setIllcase(String illcase) {
		this.illcase = illcase;
	}

	public void setPage(String page) {
		this.page = page;
	}

}
