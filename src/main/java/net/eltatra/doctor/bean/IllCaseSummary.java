/*
 * A serializable summary of one illness case, with creator id, creation time, avatar path, user
 * name, diagnosis, remark, progress text, sample image and guid. The getters and setters store
 * values as given, with no defaults or trimming, so unset strings stay null.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class IllCaseSummary implements Serializable {
	/**
	 * A fixed version id keeps serialized objects readable across builds, as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String cpid;
	private long createTime;
	private String headerPath;
	private String username;
	private String diagnose;
	private String remark;
	private String illprocess;
	private String sampleimage;
	private String guid;

	public String getCpid() {
		return cpid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getDiagnose() {
		return diagnose;
	}

	public String getGuid() {
		return guid;
	}

	public String getHeaderPath() {
		return headerPath;
	}

	public String getIllprocess() {
		return illprocess;
	}

	public String getRemark() {
		return remark;
	}

	public String getSampleimage() {
		return sampleimage;
	}

	public String getUsername() {
		return username;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDiagnose(String diagnose) {
		this.diagnose = diagnose;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setHeaderPath(String headerPath) {
		this.headerPath = headerPath;
	}

	public void setIllprocess(String illprocess) {
		this.illprocess = illprocess;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSampleimage(String sampleimage) {
		this.sampleimage = sampleimage;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Prints every field, showing null ones as "null", under the label "IllcaseSummary".
	 */
	public String toString() {
		return "IllcaseSummary [cpid=" + cpid + ", createTime=" + createTime
				+ ", headerPath=" + headerPath + ", username=" + username
				+ ", diagnose=" + diagnose + ", remark=" + remark
				+ ", illprocess=" + illprocess + ", sampleimage=" + sampleimage
				+ ", guid=" + guid + "]";
	}
}
