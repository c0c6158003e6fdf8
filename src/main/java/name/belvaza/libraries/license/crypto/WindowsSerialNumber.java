package name.belvaza.libraries.license.crypto;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/*
 * WindowsSerialNumber
 * <p>
 * Reads the BIOS serial number of a Windows computer.
 */
public class WindowsSerialNumber {

	/*
	 * Returns null when the serial number can't be read.
	 */
	static String getUid() {
		// The first line is the "SerialNumber" header, the serial number follows it.
		List<String> lines = readCommandOutput("wmic", "bios", "get", "serialnumber");
		return lines.size() > 1 ? lines.get(1) : null;
	}

	/*
	 * The command's non-empty output lines, trimmed; none when the command can't be run.
	 */
	static List<String> readCommandOutput(String... command) {
		List<String> lines = new ArrayList<String>();
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			// wmic waits for its input to end before it exits.
			process.getOutputStream().close();
			for (String line : IOUtils.readLines(process.getInputStream(), Charset.defaultCharset())) {
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
		} catch (IOException ex) {
		}
		return lines;
	}
}
