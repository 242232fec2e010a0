/*
 * Unchecked exception built from either a message or a cause; getErrorCode returns 0 and
 * getDescription returns null because neither constructor assigns those fields.
 */
package net.telrino.exeption;

public class ApplicationException extends RuntimeException {

	private int errorCode = 0;
	private String desctiption;

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(Throwable cause) {
		super(cause);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDescription() {
		return desctiption;
	}

}
