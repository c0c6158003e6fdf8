/*
 * Checked exception describing one exceeded limitation; aspects return instances rather than throw
 * them, and each constructor only forwards to the matching Exception constructor.
 */
package com.zentatra.myfile.preview;

public class LimitationExceededException extends Exception {

	private static final long serialVersionUID = -8176787287205097341L;

	public LimitationExceededException() {
		super();
	}

	public LimitationExceededException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LimitationExceededException(String message, Throwable cause) {
		super(message, cause);
	}

	public LimitationExceededException(String message) {
		super(message);
	}

	public LimitationExceededException(Throwable cause) {
		super(cause);
	}
}
