/*
 * Wraps a registration request so every instance carries the fixed envelopType tag
 * "registration_request" next to the node ID, product ID, product key and comments it copies from
 * a plain request envelope; toString prints all five.
 */
package name.belvaza.libraries.license.comm.envelops;

import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;

public class JORegistrationRequest extends RegistrationRequestEnvelop {

	// == == == == == == ==
	// == Magic Field == ==
	// == == == == == == ==
	
	public static final String ENVELOP_TYPE = "registration_request";
	/**
	 * Initialised from the constant at construction, so both constructors yield the same tag and
	 * it cannot be reassigned.
	 */
	public final String envelopType = JORegistrationRequest.ENVELOP_TYPE;
	
	// == == ==
	// == CTOR
	// == == ==
	
	public JORegistrationRequest() {}
	/**
	 * Plain reference assignment, so the node ID object and the strings are shared with req rather
	 * than duplicated.
	 */
	public JORegistrationRequest(RegistrationRequestEnvelop req) {
		this.comments = req.comments;
		this.nid = req.nid;
		this.productKey = req.productKey;
		this.productId = req.productId;
	}
	
	// == == ==
	// == OO
	// == == ==
	
    @Override
    public String toString() {
        return String.format("JORegistrationRequest [envelopType=%s, nid=%s, productId=%s, productKey=%s, comments=%s]",
                             envelopType, nid, productId, productKey, comments);
    }
}
