/*
 * Checked exception at the root of the license failures, which LicenseCryptoException and
 * LicensePolicyException extend; each constructor passes its arguments unchanged to Exception.
 */
package name.belvaza.libraries.license.exceptions;

/**
 * Checked base of every license failure; LicenseCryptoException and LicensePolicyException extend
 * it.
 */
public class LicenseException extends Exception {

	private static final long serialVersionUID = -2938412874925106617L;

	public LicenseException() {
	}

	/**
	 * Passes the suppression and writable-stack-trace flags through, as Exception's protected
	 * four-argument constructor allows.
	 */
	public LicenseException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LicenseException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(Throwable cause) {
		super(cause);
	}
}
