/*
 * Checks, installs and uses a product license by combining three parts. CommService reads, saves
 * and deletes the license file and forwards registration requests, CryptoService validates
 * licenses and builds the app runnable, and UiService handles the user-facing steps. The
 * constructor links the UI back to this service and loads CryptoService from a resource stored
 * beside this class. Every existence check reads the license file again, and attemptRunApp must
 * pass that check before the app runnable is built.
 */
package name.belvaza.libraries.license;

import java.io.IOException;
import java.util.Map;

import name.belvaza.libraries.license.comm.CommService;
import name.belvaza.libraries.license.comm.ICommunicationClient;
import name.belvaza.libraries.license.crypto.CryptoService;
import name.belvaza.libraries.license.exceptions.LicenseCryptoException;
import name.belvaza.libraries.license.exceptions.LicenseInvalidException;
import name.belvaza.libraries.license.exceptions.LicenseNotExistException;
import name.belvaza.libraries.license.exceptions.LicensePolicyException;
import name.belvaza.libraries.license.interfaces.License;
import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;
import name.belvaza.libraries.license.interfaces.RegistrationResponseEnvelop;
import name.belvaza.libraries.license.ui.UiService;

/**
 * It provides an object oriented API for various license operations.
 */
public class LicenseService {
    private CryptoService crypto;
    private UiService ui;
    private CommService comm;

    public LicenseService(UiService uiModule, ICommunicationClient commClient) throws IOException {
        this.ui = uiModule;
        this.ui.setLicenseModule(this);
        // The resource name is relative, so it is looked up in the package of this object's
        // runtime class.
        this.crypto = new CryptoService(this.getClass().getResourceAsStream("clientdata/signer.bin"));
        this.comm = new CommService(commClient);
    }

    /**
     * Turns the policy failures of checkValidLicenseExistance into false, while crypto and IO
     * errors still propagate.
     */
    public boolean isValidLicenseExistance(String productId) throws LicenseCryptoException, IOException {
        try {
            this.checkValidLicenseExistance(productId);
        } catch (LicensePolicyException ex) {
            return false;
        }
        return true;
    }

    /**
     * Runs three checks in order: a license file exists, it passes CryptoService validation, and
     * its product ID matches the requested one under ProductMatcher. Under that rule the installed
     * name may extend the requested name, but the versions must be equal.
     */
    public void checkValidLicenseExistance(String productId) throws LicenseInvalidException, LicenseNotExistException, LicenseCryptoException, IOException {
        License license = comm.getLicense();
        if (license == null) {
            throw new LicenseNotExistException();
        }

        if (!crypto.validateLicense(license)) {
            throw new LicenseInvalidException(license);
        }

        if (!ProductMatcher.matches(license.productId, productId)) {
            throw new LicenseInvalidException(String.format(
                    "The installed product license is not for the program that you are trying to execute: (installed, requested) = (%s, %s)", license.productId,
                    productId));
        }
    }

    public boolean interactiveRegistration(String productId) {
        return this.ui.interactiveRegistration(productId);
    }

    public boolean showLicenseRequiredWarning() {
        return this.ui.showLicenseRequiredWarning();
    }

    public void handleError(Throwable ex) {
        this.ui.handleError(ex);
    }

    public Thread attemptRunApp(String productId, String mainClass, String[] args, byte[] appdata, byte[] signature) throws LicensePolicyException,
            LicenseCryptoException, IOException {
        this.checkValidLicenseExistance(productId);
        // CryptoService is given the license from disk before it is asked for the runnable and the
        // additional information.
        this.crypto.setLicense(comm.getLicense());
        Runnable runnable = this.crypto.getAppRunnable(mainClass, args, appdata, signature);

        Map<String, String> dict = this.crypto.getLicenseAdditionalInformation();

        // Each additional entry becomes a JVM-wide system property, set before the thread exists;
        // a null map sets nothing.
        if (dict != null) {
            for (Map.Entry<String, String> entry : dict.entrySet()) {
                System.setProperty(entry.getKey(), entry.getValue());
            }
        }

        // The thread is returned unstarted, and the caller must start it.
        return new Thread(runnable);
    }

    public RegistrationRequestEnvelop createRegistrationRequest(String productId, String productKey, String comments) {
        return crypto.createRegistrationRequest(productId, productKey, comments);
    }

    public RegistrationResponseEnvelop requestLicense(RegistrationRequestEnvelop req) throws IOException, InterruptedException {
        return comm.requestLicense(req);
    }

    public boolean isLicenseValid(License license) throws LicenseCryptoException {
        return crypto.validateLicense(license);
    }

    public void checkLicenseValidation(License license) throws LicensePolicyException, LicenseCryptoException {
        crypto.checkLicense(license);
    }

    public void installLicense(License license) throws LicensePolicyException, LicenseCryptoException, IOException {
        // A license that fails this check is neither loaded into CryptoService nor written to
        // disk.
        this.checkLicenseValidation(license);

        crypto.setLicense(license);

        comm.persistLicense(license);
    }

    public void deleteLicense() throws IOException {
        comm.deleteLicense();
    }
}
