/*
 * Policy exception for the case where no license is installed; the no-argument constructor
 * supplies a default message, while the other constructors forward message, cause and flags to
 * LicensePolicyException.
 */
package name.belvaza.libraries.license.exceptions;

public class LicenseNotExistException extends LicensePolicyException{

	private static final long serialVersionUID = 5275921617106832680L;

	public LicenseNotExistException() {
		super("No license is installed");
	}

	public LicenseNotExistException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LicenseNotExistException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseNotExistException(String message) {
		super(message);
	}

	public LicenseNotExistException(Throwable cause) {
		super(cause);
	}
}
