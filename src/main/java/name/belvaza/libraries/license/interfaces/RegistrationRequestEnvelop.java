/*
 * Plain mutable holder of the fields a registration request carries; toString prints productKey
 * under the label registrationKey.
 */
package name.belvaza.libraries.license.interfaces;

import name.belvaza.libraries.license.crypto.NodeID;

/**
 * 
 * Payload of registration request
 * 
 */
public class RegistrationRequestEnvelop 
{
	public NodeID nid;

	public String productId;

	public String productKey;

	public String comments;

	@Override
	public String toString() {
		return String
				.format("RegistrationRequestEnvelop [nid=%s, productId=%s, registrationKey=%s, comments=%s]",
						nid, productId, productKey, comments);
	}
}
