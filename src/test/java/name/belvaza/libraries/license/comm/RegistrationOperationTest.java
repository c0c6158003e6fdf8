/*
 * Runs the registration operation against a license service whose server link is a lambda that
 * records each request and then returns a canned answer or throws; failures come out as
 * InvocationTargetException, and a proxy progress monitor records the name of every call made on
 * it.
 */
package name.belvaza.libraries.license.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import name.belvaza.libraries.license.LicenseService;
import name.belvaza.libraries.license.interfaces.IProgressMonitor;
import name.belvaza.libraries.license.interfaces.License;
import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;
import name.belvaza.libraries.license.interfaces.RegistrationResponseEnvelop;
import name.belvaza.libraries.license.ui.swing.SwingUiService;

import org.junit.Test;

public class RegistrationOperationTest {

    /**
     * Requests handed to the server lambda, in the order sent.
     */
    private final List<RegistrationRequestEnvelop> sent = new ArrayList<RegistrationRequestEnvelop>();
    /**
     * Names of the monitor methods called, so a test can check which steps were reported.
     */
    private final List<String> monitorCalls = new ArrayList<String>();

    @Test
    public void aRefusalOrAFailingServerEndsTheOperationWithTheirReason() throws Exception {
        RegistrationResponseEnvelop refusal = new RegistrationResponseEnvelop();
        refusal.errorMessage = "unknown key";
        // A refusal's errorMessage follows the fixed prefix; successful stays false by default.
        assertEquals("Registration is not successful: unknown key", runFailing(refusal).getMessage());
        assertEquals("MyFile v1.0.0 KEY-1", sent.get(0).productId + " " + sent.get(0).productKey);
        // The operation fills in this computer's node id on the request.
        assertTrue(sent.get(0).nid != null);

        // The IOException thrown by the server lambda arrives as the cause.
        InvocationTargetException failure = runFailing(null);
        assertTrue(failure.getCause() instanceof IOException);
        // "done" is not reported to the monitor when the request fails.
        assertTrue(!monitorCalls.contains("done"));
    }

    @Test
    public void aGrantedLicenseOfAnotherComputerIsNotInstalled() throws Exception {
        RegistrationResponseEnvelop granted = new RegistrationResponseEnvelop();
        granted.successful = true;
        granted.license = new License();
        granted.license.productId = "MyFile v1.0.0";
        granted.license.magicKey = name.belvaza.libraries.license.crypto.MagicKey.fromBytes(new byte[32]);
        // The magic key and checksum are made up rather than issued for this computer, so the
        // granted license fails the check and is not installed.
        granted.license.nodeIdChecksum = new byte[20];

        assertTrue(runFailing(granted).getMessage().startsWith("License returned by server is not valid"));
    }

    @Test
    public void aCancelledMonitorStopsBeforeAnyRequest() throws Exception {
        try {
            // A monitor that reports itself cancelled makes run throw InterruptedException.
            new RegistrationOperation("MyFile v1.0.0", "KEY-1", service(null)).run(monitor(true));
            fail();
        } catch (InterruptedException expected) {
        }
        // The cancel check comes before sending, so no request reaches the server.
        assertEquals(0, sent.size());
    }

    private InvocationTargetException runFailing(RegistrationResponseEnvelop answer) throws Exception {
        try {
            new RegistrationOperation("MyFile v1.0.0", "KEY-1", service(answer)).run(monitor(false));
            // Reaching this line means run returned normally, which each caller treats as a failed
            // test.
            throw new AssertionError("the registration succeeded");
        } catch (InvocationTargetException expected) {
            return expected;
        }
    }

    /** The license service as the runner builds it; a null answer is a communication failure. */
    private LicenseService service(RegistrationResponseEnvelop answer) throws IOException {
        // A new SwingUiService backs the service as in the running program, and the lambda takes
        // the place of the server client.
        return new LicenseService(new SwingUiService(), request -> {
            sent.add(request);
            if (answer == null) {
                throw new IOException("connection refused");
            }
            return answer;
        });
    }

    private IProgressMonitor monitor(boolean cancelled) {
        return (IProgressMonitor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IProgressMonitor.class }, (proxy, method, args) -> {
                    monitorCalls.add(method.getName());
                    // isCanceled answers with the given flag; every other method returns null.
                    return method.getName().equals("isCanceled") ? cancelled : null;
                });
    }
}
