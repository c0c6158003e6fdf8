/*
 * Checks that reading a configuration stream replaces the built-in settings entirely instead of
 * merging with them.
 */
package com.zentatra.myfile.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void aLoadedConfigurationReplacesTheDefaultsWhole() throws Exception {
        // Before any read, the built-in registration endpoint is in effect.
        assertEquals("http://localhost:8888/license", Configuration.getRegistrationEndpoint());

        Configuration.readConfiguration(new ByteArrayInputStream(
                "app.productId=Other v2.0\napp.supportedLocales=en,fr\n".getBytes(StandardCharsets.ISO_8859_1)));

        assertEquals("Other v2.0", Configuration.getProductId());
        assertEquals(Arrays.asList(Locale.ENGLISH, Locale.FRENCH), Configuration.getSupportedLocales());
        // Keys absent from the loaded stream come back null rather than falling back to their
        // defaults.
        assertNull(Configuration.getRegistrationEndpoint());
        assertNull(Configuration.getMainClass());
    }
}
