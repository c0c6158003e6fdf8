/*
 * Checks the lookup order of Messages: the bundle set by name first, then the default bundle, then
 * the key wrapped in exclamation marks.
 */
package name.belvaza.libraries.license.ui.swing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MessagesTest {

    @Test
    public void setBundleIsAskedFirstThenTheDefaultBundleThenAMarker() {
        // Must come before setBundleName, which is a static call and so changes what later lookups
        // see.
        assertEquals("Product Registration", Messages.getString("RegistrationWindow.titleLabel"));

        Messages.setBundleName("registration_window_messages");

        assertEquals("MyFile Registration", Messages.getString("RegistrationWindow.titleLabel"));
        assertEquals("Register", Messages.getString("RegistrationWindow.buttonRegistration"));
        assertEquals("!No.such.key!", Messages.getString("No.such.key"));
    }
}
