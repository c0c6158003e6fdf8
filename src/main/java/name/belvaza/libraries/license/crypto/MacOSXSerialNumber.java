package name.belvaza.libraries.license.crypto;

/*
 * MacOSXSerialNumber
 * <p>
 * Reads the hardware serial number of a Mac.
 */
public class MacOSXSerialNumber {

	/*
	 * Returns null when the serial number can't be read.
	 */
	static String getUid() {
		for (String line : WindowsSerialNumber.readCommandOutput("ioreg", "-rd1", "-c", "IOPlatformExpertDevice")) {
			// For example: "IOPlatformSerialNumber" = "C02XK0ABCDEF"
			if (line.startsWith("\"IOPlatformSerialNumber\"")) {
				String[] parts = line.split("\"");
				return parts.length > 3 ? parts[3] : null;
			}
		}
		return null;
	}
}
