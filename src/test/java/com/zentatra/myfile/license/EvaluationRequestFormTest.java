/*
 * Drives the evaluation request form against a local recording HTTP server: empty or invalid
 * fields bring up a dialog naming them, a valid form is posted as JSON and the form then closes,
 * and a server error shows a network-error dialog while the form stays open.
 */
package com.zentatra.myfile.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.Test;

import testsupport.RecordingServer;
import testsupport.SwingDriver;

public class EvaluationRequestFormTest {

    @Test
    public void badFieldsAreListedAndAValidRequestIsPostedAsJson() throws Exception {
        try (RecordingServer server = new RecordingServer()) {
            EvaluationRequestForm form = open(server);

            SwingDriver.click(form, "Submit");
            // With every field empty, the dialog lists all three field labels.
            Window invalid = SwingDriver.window("Please check these fields: ");
            String message = SwingDriver.texts(invalid);
            assertTrue(message, message.contains("First name") && message.contains("Last name")
                    && message.contains("E-mail address"));
            SwingDriver.click(invalid, "OK");

            SwingDriver.type(form, "Ada", "Lovelace", "ada@example");
            SwingDriver.click(form, "Submit");
            // Once both names are filled, only the e-mail "ada@example" is refused, so the dialog
            // lists just that field.
            invalid = SwingDriver.window("Please check these fields: E-mail address\n");
            assertFalse(SwingDriver.texts(invalid).contains("First name"));
            SwingDriver.click(invalid, "OK");

            SwingDriver.type(form, "Ada", "Lovelace", "ada@example.com");
            SwingDriver.click(form, "Submit");
            SwingDriver.click(SwingDriver.window("Thank you. Your request has been sent."), "OK");
            // The server records the request path followed by the body; the body's keys follow the
            // order of EvaluationRequest's fields.
            assertEquals("/license/evaluation_request "
                    + "{\"firstName\":\"Ada\",\"lastName\":\"Lovelace\",\"email\":\"ada@example.com\"}",
                    server.nextRequest());
            // The form closes itself after the thank-you dialog is dismissed, so the test waits
            // for that rather than checking at once.
            SwingDriver.waitFor("the form to close", () -> !form.isShowing());
        }
    }

    @Test
    public void aFailingServerGivesTheNetworkErrorMessage() throws Exception {
        try (RecordingServer server = new RecordingServer()) {
            server.status = 500;
            EvaluationRequestForm form = open(server);
            SwingDriver.type(form, "Ada", "Lovelace", "ada@example.com");
            SwingDriver.click(form, "Submit");

            Window error = SwingDriver.window("Network Error");
            // The HTTP status code appears in the error text.
            assertTrue(SwingDriver.texts(error).contains("500"));
            SwingDriver.click(error, "OK");
            SwingDriver.waitFor("the error to close", () -> !error.isShowing());
            // A failed send leaves the form open.
            assertTrue(form.isShowing());
        }
    }

    private static EvaluationRequestForm open(RecordingServer server) throws Exception {
        EvaluationRequestForm form = new EvaluationRequestForm(new URL(server.url("/license/evaluation_request")));
        // Shown on the Swing event thread; invokeAndWait returns only after that call has run, so
        // the test drives a visible form.
        SwingUtilities.invokeAndWait(() -> form.setVisible(true));
        return form;
    }
}
