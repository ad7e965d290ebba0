package net.eltatra.doctor.bean;

/** The answer of a save: code 202 on success. */
public class ResponseResult {
	private int code;

	public int getCode() {
		return code;
	}
}
