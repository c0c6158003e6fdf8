/*
 * The Swing implementation of UiService. interactiveRegistration stores the product id, shows a
 * modal RegistrationWindow and returns whether that window reported success. While the window is
 * open it calls back into executeRegistration, which runs a RegistrationOperation inside a modal
 * ProgressMonitorDialog. The operation is built from the stored product id, the entered key and
 * the license module. setLicenseModule must be called first, otherwise getRegistrationWindow
 * throws IllegalStateException. Factory.register publishes the service under the name Swing.
 */
package name.belvaza.libraries.license.ui.swing;

import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;

import name.belvaza.libraries.license.LicenseService;
import name.belvaza.libraries.license.comm.RegistrationOperation;
import name.belvaza.libraries.license.ui.IUiServiceFactory;
import name.belvaza.libraries.license.ui.UiService;

public class SwingUiService extends UiService {

    // =========================================================================
    // FIELDS
    // =========================================================================
    private RegistrationWindow regwin;
    private LicenseService licenseModule;
    private String productId;

    // =========================================================================
    // PUBLIC METHODS
    // =========================================================================
    @Override
    public boolean interactiveRegistration(String productId) {

        // Stored for executeRegistration, which the window calls while setVisible below is
        // blocking.
        this.productId = productId;

        // getRegistrationWindow also stores the window in the field, which
        // disposeRegistrationWindow then uses.
        RegistrationWindow regwin = getRegistrationWindow();
        // Blocks until the modal window hides itself on success or cancel.
        regwin.setVisible(true);
        boolean successful = regwin.isSuccessful();

        disposeRegistrationWindow();

        return successful;
    }

    public void executeRegistration(Window parent, String productKey)
            throws InvocationTargetException, InterruptedException {

        // The dialog is modal, so this blocks the Register click on the event thread until the
        // operation ends. An InvocationTargetException or InterruptedException from the operation
        // propagates to handleRegister.
        ProgressMonitorDialog.runOperation(parent, true,
                new RegistrationOperation(productId, productKey, licenseModule));
    }

    private void disposeRegistrationWindow() {

        regwin.setVisible(false);
        regwin.dispose();
    }

    protected RegistrationWindow getRegistrationWindow() {

        if (licenseModule == null) {
            throw new IllegalStateException(
                    "A license module must be specified before registering");
        }

        // The window is created lazily and kept after dispose, so later registrations show the
        // same instance again.
        if (regwin == null) {
            regwin = new RegistrationWindow(this);
        }
        return regwin;
    }

    @Override
    public boolean showLicenseRequiredWarning() {

        String msg = "You should register before using this product";
        JOptionPane.showMessageDialog(null, msg, "License Required",
                JOptionPane.WARNING_MESSAGE);
        // Always returns false after the user closes the warning.
        return false;
    }

    @Override
    public void handleError(Throwable ex) {

        ex.printStackTrace();

        final String title = "Error";
        String msg = String.format("Oops, something's wrong: %s",
                ex.getMessage());
        JOptionPane.showMessageDialog(null, msg, title,
                JOptionPane.ERROR_MESSAGE);
    }

    // =========================================================================
    // INTERNAL CLASSES
    // =========================================================================
    public static class Factory implements IUiServiceFactory {

        public static final String PROVIDER_NAME = "Swing";

        public static void register() {

            UiService.registerServiceFactory(PROVIDER_NAME, new Factory());
        }

        @Override
        public UiService newInstance() {

            return new SwingUiService();
        }
    }

    @Override
    public LicenseService getLicenseModule() {
        return licenseModule;
    }

    @Override
    public void setLicenseModule(LicenseService licenseModule) {
        this.licenseModule = licenseModule;
    }
}
