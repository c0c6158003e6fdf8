/*
 * Starts the whole program with no license and walks the registration window to its cancel path,
 * then checks that revoking the license removes the stored file under the user's home folder.
 */
package com.zentatra.myfile.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentatra.myfile.Bootloader;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import testsupport.SwingDriver;

public class LicensedRunnerTest {

    @Test
    public void withNoLicenseTheStartAsksForRegistrationAndCancelEndsTheProgram() throws Exception {
        // The program runs on its own thread because it keeps running while the registration
        // window is open, which lets the test drive the UI meanwhile.
        Thread program = new Thread(() -> {
            try {
                Bootloader.main(new String[0]);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        program.start();

        Window registration = SwingDriver.window("MyFile Registration");
        String texts = SwingDriver.texts(registration);
        for (String text : new String[] { "Product key:", "Buy", " or ", "try", "Cancel", "Register",
                "MyFile needs a license" }) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        assertEquals("MyFile", System.getProperty("app.name"));
        assertEquals("MyFile v1.0.0", Configuration.getProductId());
        // Starting the program creates its license folder below the user's home directory.
        assertTrue(new File(System.getProperty("user.home"), ".myfile/hxlicensesys").isDirectory());

        // The "try" link opens the evaluation request form, which is cancelled without sending
        // anything.
        SwingDriver.click(registration, "try");
        SwingDriver.click(SwingDriver.window("Request an evaluation"), "Cancel");

        SwingDriver.click(registration, "Cancel");
        SwingDriver.click(SwingDriver.window("You should register before using this product"), "OK");
        // Cancelling registration ends the program; the join waits at most twenty seconds for
        // that.
        program.join(20000);
        assertFalse(program.isAlive());
    }

    @Test
    public void revokeLicenseDeletesTheStoredLicenseFile() throws Exception {
        File license = new File(System.getProperty("user.home"), ".myfile/hxlicensesys/license");
        license.getParentFile().mkdirs();
        // The stored bytes don't matter: whatever file is at that path is removed.
        Files.write(license.toPath(), new byte[] { 1 });

        LicensedRunner.revokeLicense();

        assertFalse(license.exists());
    }
}
