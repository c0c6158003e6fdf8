/*
 * Common base of the invalid-license and missing-license exceptions; it adds nothing to
 * LicenseException, and each constructor forwards its arguments to the matching superclass
 * constructor.
 */
package name.belvaza.libraries.license.exceptions;

public class LicensePolicyException extends LicenseException 
{

	private static final long serialVersionUID = 3555135774183370365L;

	public LicensePolicyException() {
	}

	public LicensePolicyException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LicensePolicyException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicensePolicyException(String message) {
		super(message);
	}

	public LicensePolicyException(Throwable cause) {
		super(cause);
	}

}
