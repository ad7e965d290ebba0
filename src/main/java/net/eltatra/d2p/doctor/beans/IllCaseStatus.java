package net.eltatra.d2p.doctor.beans;

/** The server's state of one case. */
public class IllCaseStatus {
	private String caseId;
	private int status;

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
