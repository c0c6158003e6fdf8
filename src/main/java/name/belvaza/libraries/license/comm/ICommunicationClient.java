package name.belvaza.libraries.license.comm;

import java.io.IOException;

import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;
import name.belvaza.libraries.license.interfaces.RegistrationResponseEnvelop;

/**
 * Transport to the license server. Communication failures surface as IOException, and interruption
 * as InterruptedException.
 */
public interface ICommunicationClient {
    /**
     * Issue a request to the license server and request a new license.
     */
    RegistrationResponseEnvelop requestLicense(RegistrationRequestEnvelop request) throws IOException, InterruptedException;
}
