/*
 * Checked exception that only carries what its constructors pass to Exception: nothing, a message,
 * or a message with a cause.
 */
package net.eltatra.d2p.exceptions;

/**
 * <p/>
 * 自定义异常,当用户已经注册过了再注册时产生的异常
 * <p/>
 * 
 */
public class UserRegisteredException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserRegisteredException() {

	}

	public UserRegisteredException(String message) {
		super(message);
	}

	public UserRegisteredException(String message, Exception ex) {
		super(message, ex);
	}

}
