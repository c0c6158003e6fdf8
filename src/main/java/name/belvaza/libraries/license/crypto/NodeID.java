/*
 * Identifies this machine. It takes the platform serial number on Windows or macOS, or otherwise
 * the network interfaces' hardware addresses. That string is hashed with SHA-1 and mixed into 21
 * bytes with a leading version byte. The result is computed once per JVM and cached, and it feeds
 * both the key derivation in MagicKey/MasterKey and the checksum a license is matched against.
 */
package name.belvaza.libraries.license.crypto;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;

public class NodeID {

	// == = ==
	// == CTOR
	// == == ==

	private NodeID(byte[] byteId) {
		this.raw = byteId;
	}

	private NodeID() {
	}

	// == = ==
	// == API
	// == == ==

	// == 取得自己這台機器的NodeID
	private static NodeID currentNodeID = null;

	/**
	 * Unsynchronized lazy cache; computation is deterministic for a given machine, so every call
	 * returns equal bytes.
	 */
	static NodeID getCurrentNodeID() {
		if (NodeID.currentNodeID == null) {
			NodeID.currentNodeID = new NodeID(NodeID.computeCurrentNodeID());
		}
		return NodeID.currentNodeID;
	}

	// == = ==
	// == KEY
	// == = ==

	private byte[] raw;

	byte[] toBytes() {
		return raw;
	}

	// == == ==
	// == OO
	// == == ==

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(raw);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof NodeID))
			return false;
		NodeID other = (NodeID) obj;
		if (!Arrays.equals(raw, other.raw))
			return false;
		return true;
	}

	// == == ===
	// == Logic
	// == == ===

	// == == == =====
	// == UTF8 Compatability
	// == == == =====

	private static Charset utf8 = Charset.forName("utf8");

	// == =========================
	// == Computing Current NodeID
	// == =========================

	static byte[] computeCurrentNodeID() {
		String uidstr = null;
		// Chooses the source by os.name. If the platform lookup returns null, the network-address
		// fallback below still runs.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			uidstr = WindowsSerialNumber.getUid();
		}
		if (System.getProperty("os.name").toLowerCase().contains("mac os")) {
			uidstr = MacOSXSerialNumber.getUid();
		}
		// Builds "mac:" followed by the interfaces' hardware addresses as text. If none is
		// appended, or a SocketException occurs before the first, count stays 0 and the ID cannot
		// be determined.
		if (uidstr == null) {
			int count = 0;
			try {
				uidstr = "mac:";
				Enumeration<NetworkInterface> nics = NetworkInterface
						.getNetworkInterfaces();
				NetworkInterface nic = nics.hasMoreElements() ? nics
						.nextElement() : null;
				while (nics.hasMoreElements()) {
					uidstr += new String(nic.getHardwareAddress(), utf8);
					count++;
					nic = nics.nextElement();
				}
			} catch (SocketException ex) {
			}
			if (count <= 0)
				uidstr = null;
		}
		if (uidstr == null) {
			throw new RuntimeException(
					"Computing Node ID cannot be determined.");
		}
		// SHA-1 gives 20 bytes, so secretPermutation returns 21.
		byte[] digest = CryptoHelper.getSha1Digest().digest(
				uidstr.getBytes(utf8));
		return secretPermutation(digest);
	}

	/**
	 * Prefixes a version byte and mixes each input byte with the previous output byte: out[i+1] =
	 * in[i] XOR (in[i] × out[i]), truncated to a byte. Example: in[0]=2 and out[0]=1 give 2 XOR 2
	 * = 0.
	 */
	private static byte[] secretPermutation(byte[] bytes) {
		final byte VERSION_NUMBER = 1;
		int len = bytes.length;
		byte[] buff = new byte[len + 1];
		buff[0] = VERSION_NUMBER;
		for (int i = 0; i < len; i++) {
			buff[i + 1] = bytes[i];
			buff[i + 1] ^= (bytes[i] * buff[i]);
		}
		return buff;
	}

	public byte[] getChecksum() {
		MessageDigest digest = CryptoHelper.getSha1Digest();
		synchronized (digest) {
			// Returns 20 bytes; this is the value CryptoService.checkLicense compares with a
			// license's nodeIdChecksum.
			return digest.digest(raw);
		}
	}
}
