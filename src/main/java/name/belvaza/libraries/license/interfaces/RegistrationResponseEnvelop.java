/*
 * Public fields filled from the server's JSON answer to a registration request.
 */
package name.belvaza.libraries.license.interfaces;

/**
 * 
 * Payload of registration response
 * 
 */
public class RegistrationResponseEnvelop 
{
	public License license;

	public boolean successful;

	public String errorMessage;

	public String comments;
}
