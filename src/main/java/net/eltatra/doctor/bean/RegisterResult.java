package net.eltatra.doctor.bean;

/** The answer of a registration: status "success" or an error code, and the new account's dpnumber, token and phone. */
public class RegisterResult {
	private String status;
	private String dpnumber;
	private String token;
	private String phone;

	public String getStatus() {
		return status;
	}

	public String getDpnumber() {
		return dpnumber;
	}

	public String getToken() {
		return token;
	}

	public String getPhone() {
		return phone;
	}
}
