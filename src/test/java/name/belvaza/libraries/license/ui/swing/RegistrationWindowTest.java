/*
 * Drives the Swing registration flow against a local RecordingServer. The first test runs
 * interactiveRegistration on a background thread, since it returns only when the window closes. It
 * types a key, then twice clicks Register against a refusing server, checking the request, the
 * error dialog and that the window stays open; Cancel must then make the call return false. The
 * second test checks that ProgressMonitorDialog.runOperation returns both when its job finishes at
 * once and when it throws.
 */
package name.belvaza.libraries.license.ui.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import name.belvaza.libraries.license.LicenseService;
import name.belvaza.libraries.license.comm.CommClient;
import name.belvaza.libraries.license.interfaces.IRunnableWithProgress;
import name.belvaza.libraries.license.ui.UiService;

import org.junit.Test;

import testsupport.RecordingServer;
import testsupport.SwingDriver;

public class RegistrationWindowTest {

    @Test
    public void aRefusedRegistrationShowsTheReasonAndKeepsTheWindowOpen() throws Exception {
        try (RecordingServer server = new RecordingServer()) {
            // A refusal: successful is false, and the errorMessage text must reappear in the error
            // dialog's text.
            server.response = "{\"successful\":false,\"errorMessage\":\"the key is unknown\"}";
            SwingUiService.Factory.register();
            // The client is given the base path /license, and each request is expected at
            // /license/register.
            LicenseService licenseService = new LicenseService(UiService.getInstance("Swing"),
                    new CommClient(server.url("/license")));
            CompletableFuture<Boolean> registered = CompletableFuture.supplyAsync(
                    () -> licenseService.interactiveRegistration("MyFile v1.0.0"));

            Window registration = SwingDriver.window("Product Registration");
            SwingDriver.type(registration, "KEY-1234");
            // Two rounds show that the window still works after a refusal, not only the first
            // time.
            for (int attempt = 0; attempt < 2; attempt++) {
                SwingDriver.click(registration, "Register");
                String request = server.nextRequest();
                assertTrue(request, request.startsWith("/license/register {"));
                assertTrue(request, request.contains("\"nid\":{\"raw\":["));
                assertTrue(request, request.contains("\"productId\":\"MyFile v1.0.0\",\"productKey\":\"KEY-1234\""));

                Window error = SwingDriver.window(
                        "The registration failed: Registration is not successful: the key is unknown");
                SwingDriver.click(error, "OK");
                SwingDriver.waitFor("the error to close", () -> !error.isShowing());
                assertTrue(registration.isShowing());
            }

            SwingDriver.click(registration, "Cancel");
            // get blocks until interactiveRegistration returns; Cancel must end it with false.
            assertFalse(registered.get());
        }
    }

    @Test
    public void theProgressDialogReturnsWhenItsJobEndsAtOnceOrFailsUnexpectedly() throws Exception {
        assertEquals("done", runInProgressDialog(monitor -> monitor.done()));
        assertEquals("failed: boom", runInProgressDialog(monitor -> {
            throw new IllegalStateException("boom");
        }));
    }

    /** Runs the job as the Register button does: from the event thread, in a modal dialog. */
    private static String runInProgressDialog(IRunnableWithProgress job) throws Exception {
        CompletableFuture<String> outcome = new CompletableFuture<String>();
        SwingUtilities.invokeLater(() -> {
            try {
                // A job that throws is expected to make runOperation throw an exception whose
                // cause is the job's exception, hence getCause below.
                ProgressMonitorDialog.runOperation(null, true, job);
                outcome.complete("done");
            } catch (Exception ex) {
                outcome.complete("failed: " + ex.getCause().getMessage());
            }
        });
        // The timeout turns a dialog that never returns into a test failure instead of a hang.
        return outcome.get(20, TimeUnit.SECONDS);
    }
}
