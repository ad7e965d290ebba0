package net.eltatra.doctor.bean;

/** The cloud drive's answer: status 200 on success, a message (e.g. a new folder's id) and data (e.g. an upload's id). */
public class ApiResponse {
	private int status;
	private String message;
	private String data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return data;
	}
}
