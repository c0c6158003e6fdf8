/*
 * Bundle control that reads each locale's .properties resource through a UTF-8 reader, so text
 * outside Latin-1 loads as written rather than being read as ISO-8859-1.
 */
package name.belvaza.libraries.license.ui.swing;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads .properties bundles as UTF-8 instead of ISO-8859-1.
 */
public class UTF8Control extends ResourceBundle.Control {

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale,
            String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {

        // For example, base name "messages" with Locale.FRENCH gives "messages_fr.properties"; the
        // format argument is not consulted, so every lookup is read as a properties file.
        String resourceName = toResourceName(toBundleName(baseName, locale),
                "properties"); //$NON-NLS-1$
        InputStream is = loader.getResourceAsStream(resourceName);
        // A null result lets ResourceBundle go on to the next candidate locale.
        if (is == null) {
            return null;
        }
        try {
            return new PropertyResourceBundle(new InputStreamReader(is,
                    StandardCharsets.UTF_8));
        }
        finally {
            is.close();
        }
    }
}
