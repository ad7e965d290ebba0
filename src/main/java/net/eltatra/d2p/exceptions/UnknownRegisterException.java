/*
 * Checked exception with no state of its own; its three constructors forward nothing, a message,
 * or a message and cause to Exception.
 */
package net.eltatra.d2p.exceptions;

/**
 * <p/>
 *  可以抛此异常,表明该异常为未知的点点聊注册问题
 * <p/>
 */
public class UnknownRegisterException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public UnknownRegisterException() {
	}

	public UnknownRegisterException(String message) {
		super(message);
	}

	public UnknownRegisterException(String message, Exception exception) {
		super(message, exception);
	}


}
