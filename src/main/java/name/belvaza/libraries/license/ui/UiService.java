package name.belvaza.libraries.license.ui;

import java.util.LinkedHashMap;

import name.belvaza.libraries.license.LicenseService;

/**
 * The pluggable UI interface of Licensing Module, particularly for end-user
 * license registration
 * 
 */
abstract public class UiService {

	/**
	 * Insertion order matters: getInstance() without a name uses the first factory registered.
	 */
	private static LinkedHashMap<String, IUiServiceFactory> registry = new LinkedHashMap<String, IUiServiceFactory>();

	/**
	 * Throws NoSuchElementException if no factory has been registered yet.
	 */
	public static UiService getInstance() {
		synchronized (registry) {
			return registry.values().iterator().next().newInstance();
		}
	}

	/**
	 * An unknown provider name causes a NullPointerException.
	 */
	public static UiService getInstance(String providerName) {
		synchronized (registry) {
			return registry.get(providerName).newInstance();
		}
	}

	/**
	 * Registering a name again replaces its factory but keeps that name's original position.
	 */
	public static void registerServiceFactory(String providerName,
			IUiServiceFactory factory) {
		synchronized (registry) {
			registry.put(providerName, factory);
		}
	}

	/**
	 * 
	 * To start user interaction to collect user registration key, this method
	 * shall return true if user input is collected successfully, otherwise
	 * return false
	 * 
	 * @return boolean
	 */
	public abstract boolean interactiveRegistration(String productId);

	/**
	 * 
	 * This method is called whenever no license is found, shall return true if
	 * user wants to continue registration, otherwise false
	 * 
	 * @return boolean
	 */
	public abstract boolean showLicenseRequiredWarning();

	/**
	 * 
	 * This method is called whenever an error occurs, UI implementation may
	 * choose to show the error message to user
	 * 
	 * @param e
	 */
	public abstract void handleError(Throwable e);

	public abstract LicenseService getLicenseModule();

	public abstract void setLicenseModule(LicenseService licenseModule);
}
