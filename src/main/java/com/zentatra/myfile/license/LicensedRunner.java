package com.zentatra.myfile.license;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Locale;

import name.belvaza.libraries.license.LicenseService;
import name.belvaza.libraries.license.comm.CommClient;
import name.belvaza.libraries.license.comm.ICommunicationClient;
import name.belvaza.libraries.license.exceptions.LicenseCryptoException;
import name.belvaza.libraries.license.exceptions.LicensePolicyException;
import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;
import name.belvaza.libraries.license.interfaces.RegistrationResponseEnvelop;
import name.belvaza.libraries.license.ui.UiService;
import name.belvaza.libraries.license.ui.swing.Messages;
import name.belvaza.libraries.license.ui.swing.SwingUiService;

import org.apache.commons.io.IOUtils;

public class LicensedRunner {
    
    /* Global Data */
	private LicenseService licenseModule;
	private String[] args;
	
	/* Initialization */
	public LicensedRunner(LicenseService licenseModule, String[] args) {
		this.licenseModule = licenseModule;
		this.args = args;
	}
	
	/* Class whose only purpose is to hold data to run the app. */
	static class AppWrapper {
		
		/**
		 * Static finals are read once, when AppWrapper is first used in run(). By then the
		 * Bootloader configuration has replaced the defaults.
		 */
		public static final String mainClass = Configuration.getMainClass();
		
		public static final String productId = Configuration.getProductId();
		
		/* TODO: Use a decent logging library. */
		public static byte[] getBytecodes() {
			// Returns null if reading throws an IOException. The stack trace is only printed.
			try (BufferedInputStream bin = new BufferedInputStream(
					AppWrapper.class.getResourceAsStream(Configuration.getEncryptedJarCp()))) {
				return IOUtils.toByteArray(bin);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		public static byte[] getSignature() {
			try (BufferedInputStream bin = new BufferedInputStream(
					AppWrapper.class.getResourceAsStream(Configuration.getEncryptedJarSignatureCp()))) {
				return IOUtils.toByteArray(bin);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public void run() throws LicenseCryptoException {
			try {
				licenseModule.checkValidLicenseExistance(AppWrapper.productId);
				Thread t = licenseModule.attemptRunApp(
						AppWrapper.productId,
						AppWrapper.mainClass,
						args,
						AppWrapper.getBytecodes(),
						AppWrapper.getSignature());
				// The app runs in the thread returned by attemptRunApp and must be started here.
				t.start();

				// The calling thread should wait for t to finish. Otherwise,
				// the program will kill it.
				t.join();
			} catch (LicensePolicyException ex) {
				// A policy failure gives the user a chance to register or accept the warning. If
				// either returns true the whole check is retried recursively. If both return
				// false, run() returns without starting the app.
				ex.printStackTrace();
				if (licenseModule.interactiveRegistration(AppWrapper.productId) 
						|| licenseModule.showLicenseRequiredWarning()) {
					run();
				}
			} catch (Exception ex) {
				// Any other failure is reported to the UI and then rethrown unchecked.
				licenseModule.handleError(ex);
				throw new RuntimeException(ex);
			}
	}
	
	public static void main(String[] args) throws IOException {
	    // Creates the data folders and sets their properties before anything else runs.
	    Global.init();
	    
	    Locale plocale = Global.getLocale();
	    // Set before the UI and Messages are created so they use the matched locale. Storing
	    // app.locale makes later getLocale calls return it directly.
	    Locale.setDefault(plocale);
        System.setProperty("app.locale", plocale.toString());

	    EvaluationRequestForm.EvaluationHandler.register();
		
		ICommunicationClient ccomm = new CommClient(Configuration.getRegistrationEndpoint());
		
		// TODO: Make this customizable, perhaps by loading
		// extra attributes from a file resource.
		SwingUiService.Factory.register();
        Messages.setBundleName("registration_window_messages");
		UiService uiModule = UiService.getInstance(SwingUiService.Factory.PROVIDER_NAME);
		LicenseService lcm = new LicenseService(uiModule, ccomm);

		LicensedRunner runner = new LicensedRunner(lcm, args);
		try {
			runner.run();
		} catch (LicenseCryptoException ex) {
			lcm.handleError(ex);
			ex.printStackTrace();
		} catch (Throwable ex) {
			// TODO: Standardize this part.
			ex.printStackTrace();
		}
	}

	/* Deletes the stored license, using a UI and communication client
	 * that do nothing.
	 */
	public static void revokeLicense() throws IOException {
		// Sets the license file location, as main does, when nothing has yet.
		Global.init();
		// The UI never prompts and the client never contacts a server, so deleting the license
		// needs no user or network.
		LicenseService lcm = new LicenseService(
				new UiService() {
					@Override
					public boolean showLicenseRequiredWarning() {
						return false;
					}
					
					@Override
					public void setLicenseModule(LicenseService licenseModule) {
					}
					
					@Override
					public boolean interactiveRegistration(String productId) {
						return false;
					}
					
					@Override
					public void handleError(Throwable ex) {
					}
					
                    @Override
                    public LicenseService getLicenseModule() {
                        return null;
                    }
				},
				new ICommunicationClient() {
                    @Override
                    public RegistrationResponseEnvelop requestLicense(
                            RegistrationRequestEnvelop request) throws IOException, InterruptedException {
                        return null;
                    }
				});
		lcm.deleteLicense();
	}
}
