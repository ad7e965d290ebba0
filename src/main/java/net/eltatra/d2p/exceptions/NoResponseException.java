/*
 * Checked exception carrying only an optional message and cause, both passed unchanged to
 * Exception; it adds no state or behaviour.
 */
package net.eltatra.d2p.exceptions;

/**
 * 
 * 自定义异常,当超过 一定时间还没接收到请求的时候,产生该异常
 *
 */
public class NoResponseException extends Exception {

	private static final long serialVersionUID = 1L;
	public NoResponseException() {

	}

	public NoResponseException(String message) {
		super(message);
	}

	public NoResponseException(String message, Exception ex) {
		super(message, ex);
	}

}
