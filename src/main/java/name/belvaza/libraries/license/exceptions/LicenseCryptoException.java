/*
 * Exception subtype of LicenseException that adds no state or behaviour; each constructor forwards
 * its arguments unchanged to the superclass constructor of the same shape.
 */
package name.belvaza.libraries.license.exceptions;

public class LicenseCryptoException extends LicenseException{

	private static final long serialVersionUID = -6061142663102558691L;

	public LicenseCryptoException() {
	}

	/**
	 * enableSuppression and writableStackTrace turn suppressed-exception recording and stack trace
	 * capture on or off, as in Throwable.
	 */
	public LicenseCryptoException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LicenseCryptoException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseCryptoException(String message) {
		super(message);
	}

	public LicenseCryptoException(Throwable cause) {
		super(cause);
	}
}
