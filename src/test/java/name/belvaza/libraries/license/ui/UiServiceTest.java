/*
 * Checks UiService's provider registry: the first registered factory stays the default after
 * another and a repeated registration, each lookup by name gives a new instance, and an unknown
 * name throws NullPointerException.
 */
package name.belvaza.libraries.license.ui;

import static org.junit.Assert.assertTrue;

import name.belvaza.libraries.license.ui.swing.SwingUiService;

import org.junit.Test;

public class UiServiceTest {

    @Test
    public void providersAreFoundByNameAndTheFirstRegisteredIsTheDefault() {
        SwingUiService.Factory.register();
        UiService.registerServiceFactory("Other", () -> null);
        SwingUiService.Factory.register();

        assertTrue(UiService.getInstance() instanceof SwingUiService);
        assertTrue(UiService.getInstance("Swing") instanceof SwingUiService);
        assertTrue(UiService.getInstance("Swing") != UiService.getInstance("Swing"));
        try {
            UiService.getInstance("Unknown");
            throw new AssertionError("an unknown provider was found");
        } catch (NullPointerException expected) {
        }
    }
}
