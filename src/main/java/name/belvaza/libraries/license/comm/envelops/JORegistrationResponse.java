/*
 * Wraps a registration response so every instance carries the fixed envelopType tag
 * "registration_response" next to the license, success flag, error message and comments copied
 * from a plain response envelope.
 */
package name.belvaza.libraries.license.comm.envelops;

import name.belvaza.libraries.license.interfaces.RegistrationResponseEnvelop;

public class JORegistrationResponse extends RegistrationResponseEnvelop {

	// == == == == == == ==
	// == Magic field == ==
	// == == == == == == ==
	
	public final String envelopType = "registration_response";
	
	// == == ==
	// == CTOR
	// == == ==
	
	public JORegistrationResponse() {}
	/**
	 * Reference assignment: the license object is shared with resp, while the success flag is
	 * copied by value.
	 */
	public JORegistrationResponse(RegistrationResponseEnvelop resp) {
		this.license = resp.license;
		this.successful = resp.successful;
		this.errorMessage = resp.errorMessage;
		this.comments = resp.comments;
	}

	// == == ==
	// == OO
	// == == ==
	
    @Override
    public String toString() {
        return String.format("JORegistrationResponse [envelopType=%s, license=%s, successful=%s, errorMessage=%s, comments=%s]",
                             envelopType, license, successful, errorMessage, comments);
    }
}
