/*
 * Runs a product registration as a cancellable task with progress reporting: it builds a request
 * through LicenseService, sends it to the server, validates the returned license and installs it.
 * Cancellation is checked only between steps, so a cancel during the network call takes effect
 * before verification and nothing is installed. Failures reach the caller as
 * InvocationTargetException with a message for the user, and cancellation reaches it as
 * InterruptedException.
 */
package name.belvaza.libraries.license.comm;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import name.belvaza.libraries.license.LicenseService;
import name.belvaza.libraries.license.exceptions.LicenseCryptoException;
import name.belvaza.libraries.license.exceptions.LicensePolicyException;
import name.belvaza.libraries.license.interfaces.IProgressMonitor;
import name.belvaza.libraries.license.interfaces.IRunnableWithProgress;
import name.belvaza.libraries.license.interfaces.License;
import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;
import name.belvaza.libraries.license.interfaces.RegistrationResponseEnvelop;

public class RegistrationOperation implements IRunnableWithProgress {
    private String productId;
    private String productKey;
    private LicenseService licenseModule;

    public RegistrationOperation(String productId, String productKey, LicenseService licenseModule) {
        this.productId = productId;
        this.productKey = productKey;
        this.licenseModule = licenseModule;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Unchecked errors, including the setup check in run0, are wrapped here; calling run0
        // directly skips this wrapping.
        try {
            this.run0(monitor);
        } catch (RuntimeException ex) {
            throw new InvocationTargetException(ex, "Ouch, unexpected error happened!");
        }
    }

    public void run0(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        if (this.licenseModule == null) {
            throw new IllegalStateException("The registration operation is not correctly set up, no license module is pluged in.");
        }

        // One exception instance is built up front and thrown at whichever checkpoint sees the
        // cancel.
        InterruptedException cancelEx = new InterruptedException("User cancelled");
        monitor.beginTask("Registering product", 100);

        // 1. Generated the request
        if (monitor.isCanceled()) {
            throw cancelEx;
        }
        monitor.subTask("Generating registration request");
        RegistrationRequestEnvelop req = licenseModule.createRegistrationRequest(productId, productKey, "no comment");
        monitor.worked(10);

        // 2. Send the request
        if (monitor.isCanceled()) {
            throw cancelEx;
        }
        monitor.subTask("Registering with the server");
        monitor.setTaskDescription("You may want to make sure that your have a good Internet connection and register again if the registration runs for a long time.");
        RegistrationResponseEnvelop resp;

        try {
            // IOException is wrapped, while an InterruptedException from the call propagates
            // unchanged as declared.
            resp = licenseModule.requestLicense(req);
        } catch (IOException ex) {
            throw new InvocationTargetException(ex, String.format(
                    "Communication failure occured, so that registration is not" + "done. Please check your network settings and try again: %s", ex.getMessage()));
        }

        // A refusal from the server carries no cause, only the server's error message.
        if (!resp.successful) {
            throw new InvocationTargetException(null, String.format("Registration is not successful: %s", resp.errorMessage));
        }
        monitor.worked(60);

        // 3. Verify
        if (monitor.isCanceled()) {
            throw cancelEx;
        }
        monitor.subTask("Verifying license information received");
        License license = resp.license;
        try {
            // Checked here so that a bad license gets its own message; installLicense checks it
            // again before saving.
            licenseModule.checkLicenseValidation(license);
        } catch (LicensePolicyException ex) {
            throw new InvocationTargetException(ex, String.format("License returned by server is not valid: %s", ex.getMessage()));
        } catch (LicenseCryptoException ex) {
            throw new InvocationTargetException(ex, String.format("License check failed due to unexpected cryptographic error: %s", ex.getMessage()));
        }
        monitor.worked(80);

        // 4. Install
        if (monitor.isCanceled()) {
            throw cancelEx;
        }
        monitor.subTask("Saving the license file");

        try {
            // Validates the license again, loads it into CryptoService and then writes the license
            // file.
            licenseModule.installLicense(license);
        } catch (IOException ex) {
            throw new InvocationTargetException(ex, String.format("Failed to save the license file: %s", ex.getMessage()));
        } catch (LicensePolicyException ex) {
            // Policy failures during install keep their own exception message.
            throw new InvocationTargetException(ex);
        } catch (LicenseCryptoException ex) {
            throw new InvocationTargetException(ex, String.format("License check failed due to unexpected cryptographic error: %s", ex.getMessage()));
        }

        monitor.done();
    }
}
