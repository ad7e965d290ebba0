/*
 * Holds the same nine summary fields as `IllCaseSummary`, with matching getters, setters and
 * string form. It is a separate type, so objects of one cannot be cast to, or deserialized as, the
 * other. The setters only differ in marking their parameters final, which does not change
 * behavior.
 */
package net.eltatra.doctor.bean;

import java.io.Serializable;

public class IllCaseSummaryAlt implements Serializable {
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

	public void setCpid(final String cpid) {
		this.cpid = cpid;
	}

	public void setCreateTime(final long createTime) {
		this.createTime = createTime;
	}

	public void setDiagnose(final String diagnose) {
		this.diagnose = diagnose;
	}

	public void setGuid(final String guid) {
		this.guid = guid;
	}

	public void setHeaderPath(final String headerPath) {
		this.headerPath = headerPath;
	}

	public void setIllprocess(final String illprocess) {
		this.illprocess = illprocess;
	}

	public void setRemark(final String remark) {
		this.remark = remark;
	}

	public void setSampleimage(final String sampleimage) {
		this.sampleimage = sampleimage;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String toString() {
		// Uses the same "IllcaseSummary" label as `IllCaseSummary`, so log lines from the two
		// types look alike.
		return "IllcaseSummary [cpid=" + this.cpid + ", createTime="
				+ this.createTime + ", headerPath=" + this.headerPath
				+ ", username=" + this.username + ", diagnose=" + this.diagnose
				+ ", remark=" + this.remark + ", illprocess=" + this.illprocess
				+ ", sampleimage=" + this.sampleimage + ", guid=" + this.guid
				+ "]";
	}
}
