/*
 * Checks the license server's HTTP client against a local recording server: requests are posted as
 * JSON to the base URL plus a command path, the JSON answer is read into a response envelope, and
 * an error status or an answer that is not JSON becomes an IOException.
 */
package name.belvaza.libraries.license.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;
import name.belvaza.libraries.license.interfaces.RegistrationResponseEnvelop;

import org.junit.Test;

import testsupport.RecordingServer;

public class CommClientTest {

    @Test
    public void theRequestIsPostedAsJsonAndTheAnswerRead() throws Exception {
        try (RecordingServer server = new RecordingServer()) {
            // A refusal is an ordinary answer read into the envelope's fields, not an exception.
            server.response = "{\"successful\":false,\"errorMessage\":\"unknown key\"}";
            RegistrationRequestEnvelop request = new RegistrationRequestEnvelop();
            request.productId = "MyFile v1.0.0";
            request.productKey = "KEY-1";

            RegistrationResponseEnvelop response = new CommClient(server.url("/license")).requestLicense(request);

            assertFalse(response.successful);
            assertEquals("unknown key", response.errorMessage);
            // The register command is appended to "/license", the body opens with the envelope
            // type before the request's fields, and fields left null are left out.
            assertEquals("/license/register {\"envelopType\":\"registration_request\","
                    + "\"productId\":\"MyFile v1.0.0\",\"productKey\":\"KEY-1\"}", server.nextRequest());
        }
    }

    @Test
    public void aServerErrorOrAnAnswerThatIsNotJsonFails() throws Exception {
        try (RecordingServer server = new RecordingServer()) {
            // The trailing slash of this base URL is not doubled when the command is added.
            CommClient client = new CommClient(server.url("/license/"));
            server.status = 503;
            // A 503 with no body fails with the status code in the message.
            assertFailure(client, "503");
            server.status = 404;
            server.response = "<html>Not Found</html>";
            // An HTML error page is not parsed; its text is carried into the exception message.
            assertFailure(client, "<html>Not Found</html>");
        }
    }

    @Test
    public void theEndpointGetsOneSlashBeforeTheCommand() {
        assertEquals("http://host/a/register", new CommClient("http://host/a").getEndpoint(Command.REGISTER).toString());
        assertEquals("http://host/a/validate", new CommClient("http://host/a/").getEndpoint(Command.VALIDATE).toString());
        try {
            // A null base URL can't form an endpoint and fails with a runtime exception.
            new CommClient(null).getEndpoint(Command.REGISTER);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    /**
     * Expects requestLicense to throw an IOException whose message contains the given text.
     */
    private static void assertFailure(CommClient client, String expectedInMessage) throws Exception {
        try {
            client.requestLicense(new RegistrationRequestEnvelop());
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(expectedInMessage));
        }
    }
}
