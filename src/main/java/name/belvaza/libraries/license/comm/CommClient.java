/*
 * Sends a registration request to a license server over HTTP. The request envelope is wrapped in a
 * JORegistrationRequest and posted as UTF-8 JSON to the endpoint for the REGISTER command. The
 * response body is then parsed back into a JORegistrationResponse. Server errors (5xx) and bodies
 * that cannot be parsed both reach the caller as IOException.
 */
package name.belvaza.libraries.license.comm;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;

import name.belvaza.libraries.license.comm.envelops.JORegistrationRequest;
import name.belvaza.libraries.license.comm.envelops.JORegistrationResponse;
import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;
import name.belvaza.libraries.license.interfaces.RegistrationResponseEnvelop;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class CommClient implements ICommunicationClient {
    private static final Charset utf8 = Charset.forName("utf8");
    private Gson gson = new Gson();
    private String endpoint;
    
    public CommClient(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public RegistrationResponseEnvelop requestLicense(RegistrationRequestEnvelop request) throws IOException, InterruptedException {
        String jreq;

        synchronized (gson) {
            jreq = gson.toJson(new JORegistrationRequest(request));
        }

        CloseableHttpClient hclient = HttpClients.createDefault();
        HttpPost hreq = new HttpPost(this.getEndpoint(Command.REGISTER));
        hreq.setEntity(new ByteArrayEntity(jreq.getBytes(utf8), ContentType.create("application/json")));

        CloseableHttpResponse hresp = hclient.execute(hreq);

        // The body is read before the status is checked; any status outside 5xx, including 4xx,
        // goes on to be parsed as a response envelope.
        String jresp = EntityUtils.toString(hresp.getEntity(), utf8);

        int sc = hresp.getStatusLine().getStatusCode();
        if (sc >= 500 && sc < 600) {
            throw new IOException(
                    "Server is not responding correctly. Maybe the registration server endpoint is not correctly configured.\nHTTP status code returned: " + sc
                            + " " + hresp.getStatusLine().getReasonPhrase());
        } else {
            try {
                synchronized (gson) {
                    return gson.fromJson(jresp, JORegistrationResponse.class);
                }
            } catch (JsonSyntaxException ex) {
                // The raw body is put in the message so that a wrong endpoint can be recognised.
                throw new IOException(
                        "Unable to parse response of the registration server. Maybe the registration server endpoint is not correctly configured.\n\nServer response: \n"
                                + jresp);
            }
        }

    }

    /**
     * Adds a slash only when the base lacks one, so x/api and x/api/ both give x/api/register for
     * REGISTER; a null base or an invalid result throws RuntimeException.
     */
    public URI getEndpoint(Command cmd) {
        if (this.endpoint == null) {
            throw new RuntimeException("No registration server location defined.");
        }
        String ep = this.endpoint;
        if (!ep.endsWith("/")) {
            ep = ep + "/";
        }
        ep = ep + cmd.endpointFragment;

        try {
            return new URI(ep);
        } catch (URISyntaxException e) {
            throw new RuntimeException("No registration server location is invalid: " + ep);
        }
    }
}
