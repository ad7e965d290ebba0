/*
 * Carries one comment on a case as five strings: its own guid, the id of the case it targets, the
 * comment text, the creation time and its author. Each field has a plain getter and setter.
 */
package net.eltatra.d2p.doctor.beans;

/** A comment on a case (target is the case's id; createAt in milliseconds). */
public class IllCaseComments {
	private String guid;
	private String target;
	private String data;
	/**
	 * Holds milliseconds as a string, so callers must parse it before they compare or sort
	 * comments by time.
	 */
	private String createAt;
	private String createBy;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
}
