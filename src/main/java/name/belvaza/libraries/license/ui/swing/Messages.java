/*
 * Looks up UI strings by key in a replaceable resource bundle, falling back to a root-locale
 * bundle of the default base name. Both bundles are loaded through UTF8Control when the class
 * initialises. setBundle and setBundleName replace only the primary bundle, and lock keeps that
 * swap from overlapping a lookup.
 */
package name.belvaza.libraries.license.ui.swing;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String DEFAULT_BUNDLE_NAME = "name.belvaza.libraries.license.ui.swing.messages"; //$NON-NLS-1$

    private static final Object lock = new Object();
    private static ResourceBundle FALLBACK_BUNDLE;
    private static ResourceBundle RESOURCE_BUNDLE;

    static {

        // new Locale("") is the root locale, so this loads the base properties file, the one
        // without a language suffix.
        FALLBACK_BUNDLE = ResourceBundle.getBundle(DEFAULT_BUNDLE_NAME,
                new Locale(""), new UTF8Control());
        RESOURCE_BUNDLE = ResourceBundle.getBundle(DEFAULT_BUNDLE_NAME,
                new UTF8Control());
    }

    private Messages() {

    }

    public static void setBundle(ResourceBundle bundle) {

        synchronized (lock) {

            RESOURCE_BUNDLE = bundle;
        }
    }

    public static void setBundleName(String bundleName) {

        setBundle(ResourceBundle.getBundle(bundleName, new UTF8Control()));
    }

    /**
     * Gets a string for the given key from the message resources. When there is
     * no resource for the given key in user-defined message bundle, default
     * resource is tried.
     */
    public static String getString(String key) {

        synchronized (lock) {

            try {
                // containsKey also searches the bundle's parent chain. A key absent there goes to
                // the fallback, and a key missing from both comes back as !key!, for example
                // !Foo.bar!.
                if (RESOURCE_BUNDLE.containsKey(key)) {
                    return RESOURCE_BUNDLE.getString(key);
                }
                else {
                    return FALLBACK_BUNDLE.getString(key);
                }
            }
            catch (MissingResourceException e) {
                return '!' + key + '!';
            }
        }
    }
}
