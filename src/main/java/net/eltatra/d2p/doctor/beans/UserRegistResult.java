package net.eltatra.d2p.doctor.beans;

/** How a registration went, and the server's message. */
public class UserRegistResult {

	public enum RegistStatus {
		SUCCESS, REGISTED, VALIDFAIL, ERROR
	}

	private RegistStatus status;
	private String message;

	public void setStatus(RegistStatus status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
