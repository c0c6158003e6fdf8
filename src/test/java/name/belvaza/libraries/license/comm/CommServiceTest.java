/*
 * Checks that the license store takes its file path from the properties under
 * LICENSE_FILE_LOCATION_KEY, writes a license there, reads the same license back and deletes the
 * file; a file holding another serialized class yields no license.
 */
package name.belvaza.libraries.license.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Properties;

import name.belvaza.libraries.license.crypto.MagicKey;
import name.belvaza.libraries.license.interfaces.License;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aLicenseIsSavedLoadedAndDeletedAtTheConfiguredLocation() throws Exception {
        // The parent folders don't exist yet; persisting the license creates them.
        File file = new File(folder.getRoot(), "new/folder/license");
        CommService comm = service(file);
        // With no file present, no license is loaded.
        assertNull(comm.getLicense());

        License license = new License();
        license.productId = "MyFile v1.0.0";
        license.magicKey = MagicKey.fromBytes(new byte[] { 1, 2, 3 });
        license.nodeIdChecksum = new byte[] { 4, 5 };
        license.comments = "saved";
        comm.persistLicense(license);

        // The license read back equals the one saved.
        assertEquals(license, comm.getLicense());
        comm.deleteLicense();
        assertFalse(file.exists());
        // Deleting again, when the file is already gone, doesn't throw.
        comm.deleteLicense();
    }

    @Test
    public void aFileHoldingAClassThatIsNotPermittedLoadsNoLicense() throws Exception {
        File file = folder.newFile("license");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // A serialized Date is valid Java serialization but not a permitted class, so
            // getLicense returns null instead of throwing.
            out.writeObject(new Date());
        }
        assertNull(service(file).getLicense());
    }

    private static CommService service(File licenseFile) {
        Properties properties = new Properties();
        properties.put(CommService.LICENSE_FILE_LOCATION_KEY, licenseFile.getPath());
        // No client is given; the store works from the properties alone.
        return new CommService(null, properties);
    }
}
