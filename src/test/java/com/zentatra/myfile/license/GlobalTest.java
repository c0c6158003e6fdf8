/*
 * Pins down how Global chooses a locale: a wanted locale is matched against a supported list,
 * falling back through its parents and then through the default locale's chain, and the app.locale
 * system property overrides the match.
 */
package com.zentatra.myfile.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class GlobalTest {

    @Test
    public void matchLocaleTakesTheMostSpecificKnownCandidate() {
        Locale.setDefault(Locale.GERMANY);
        // Canada French is not listed, so its parent French is taken.
        assertEquals(Locale.FRENCH, Global.matchLocale(Locale.CANADA_FRENCH,
                Arrays.asList(Locale.ENGLISH, Locale.FRENCH)));
        assertEquals(Locale.CANADA_FRENCH, Global.matchLocale(Locale.CANADA_FRENCH,
                Arrays.asList(Locale.FRENCH, Locale.CANADA_FRENCH)));
        // The default locale's chain is tried before the root locale is taken.
        assertEquals(Locale.GERMAN, Global.matchLocale(Locale.JAPAN,
                Arrays.asList(Locale.ROOT, Locale.GERMAN)));
        // Neither Japan nor the German default is listed, so ROOT is taken.
        assertEquals(Locale.ROOT, Global.matchLocale(Locale.JAPAN,
                Arrays.asList(Locale.ROOT, Locale.ENGLISH)));
        // With ROOT absent and neither Japan nor the default locale matching, the result is null.
        assertNull(Global.matchLocale(Locale.JAPAN, Arrays.asList(Locale.ENGLISH)));
    }

    @Test
    public void getLocaleMatchesTheSupportedLocalesUnlessAppLocaleIsSet() {
        Locale.setDefault(Locale.JAPAN);
        // The default configuration supports English and the root locale.
        assertEquals(Locale.ROOT, Global.getLocale());
        Locale.setDefault(Locale.UK);
        // With the default locale UK, its parent English is chosen.
        assertEquals(Locale.ENGLISH, Global.getLocale());

        System.setProperty("app.locale", "fr");
        try {
            assertEquals(Locale.FRENCH, Global.getLocale());
        } finally {
            // Cleared in finally so the property does not leak into other tests in the same JVM.
            System.clearProperty("app.locale");
        }
    }
}
