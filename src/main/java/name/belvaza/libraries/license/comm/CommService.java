/*
 * Stores the installed license as a single file whose path is kept in the JVM system properties
 * under LICENSE_FILE_LOCATION_KEY, and forwards registration requests to the ICommunicationClient
 * it was given. Because prop is the System.getProperties object itself, the default path and any
 * properties passed to the second constructor become visible JVM-wide.
 */
package name.belvaza.libraries.license.comm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import name.belvaza.libraries.license.interfaces.License;
import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;
import name.belvaza.libraries.license.interfaces.RegistrationResponseEnvelop;

public class CommService {
    private Properties prop = System.getProperties();
    private ICommunicationClient client;

    public static final String LICENSE_FILE_LOCATION_KEY = "hxlicensesys.licensefilelocation";

    public CommService(ICommunicationClient client) {
        this.client = client;

        String userdir = prop.getProperty("user.dir");
        // The default is .hxlicensesys/license under the working directory, and it is set only
        // when no location is configured yet.
        if (prop.get(LICENSE_FILE_LOCATION_KEY) == null) {
            prop.put(LICENSE_FILE_LOCATION_KEY, userdir + File.separator + ".hxlicensesys" + File.separator + "license");
        }
    }

    public CommService(ICommunicationClient client, Properties properties) {
        // Defaults are set first, so a location in properties overrides the default.
        this(client);
        prop.putAll(properties);
    }

    private String getLicenseFilePath() {
        return prop.getProperty(LICENSE_FILE_LOCATION_KEY);
    }

    public License getLicense() throws IOException {
        File f = new File(this.getLicenseFilePath());
        BufferedInputStream bin = null;
        try {
            bin = new BufferedInputStream(new FileInputStream(f));

            return License.load(bin);
        } catch (FileNotFoundException ex) {
            return null;
        } finally {
            if (bin != null) {
                bin.close();
            }
        }
    }

    public void deleteLicense() throws IOException {
        File f = new File(this.getLicenseFilePath());
        if (f.exists()) {
            f.delete();
        }
    }

    public void persistLicense(License license) throws IOException {
        File f = new File(this.getLicenseFilePath());

        // The absolute form gives a relative path a parent, so that its folders can be created.
        if (!f.getAbsoluteFile().getParentFile().exists()) {
            f.getAbsoluteFile().getParentFile().mkdirs();
        }

        BufferedOutputStream bout = null;
        try {
            bout = new BufferedOutputStream(new FileOutputStream(f));

            License.save(license, bout);
        } finally {
            if (bout != null) {
                bout.close();
            }
        }
    }

    public RegistrationResponseEnvelop requestLicense(RegistrationRequestEnvelop request) throws IOException, InterruptedException {
        return client.requestLicense(request);
    }
}
