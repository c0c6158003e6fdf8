/*
 * Policy exception for a license judged invalid; the no-argument and License constructors build
 * their own message, while the others pass straight through to LicensePolicyException.
 */
package name.belvaza.libraries.license.exceptions;

import name.belvaza.libraries.license.interfaces.License;

public class LicenseInvalidException extends LicensePolicyException{

	private static final long serialVersionUID = 5275921617106832680L;

	public LicenseInvalidException() {
		super("License is invalid");
	}
	
	public LicenseInvalidException(License lic) {
		// The %s placeholder uses the License's toString, e.g. "License is invalid: License
		// [productId=p1, ...]"; a null license gives "License is invalid: null".
		super(String.format("License is invalid: %s", lic));
	}

	public LicenseInvalidException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public LicenseInvalidException(String message, Throwable cause) {
		super(message, cause);
	}

	public LicenseInvalidException(String message) {
		super(message);
	}

	public LicenseInvalidException(Throwable cause) {
		super(cause);
	}
}
