/*
 * Per-machine wrapped form of a master key: the master key bytes are AES-CFB encrypted under a
 * 32-byte key derived from SHA-1 of a node ID, and MasterKey.computeMasterKey reverses this with
 * the current machine's node ID. Instances only hold those bytes, are Serializable, and compare
 * and hash by content.
 */
package name.belvaza.libraries.license.crypto;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.Arrays;

import name.belvaza.libraries.license.exceptions.LicenseCryptoException;

public class MagicKey implements Serializable {

	// == == == ==
	// == Data
	// == == == ==

	private static final long serialVersionUID = 1241213433474734905L;
	private byte[] raw;

	// == == ==
	// == CTOR
	// == == ==

	private MagicKey(byte[] raw) {
		this.raw = raw;
	}

	// == == ==
	// == API
	// == == ==

	/*
	 * generateMagicKey 
	 * 接受節點ID, 主密鑰, 產生對應機器的護身符.
	 */
	public static MagicKey generateMagicKey(NodeID nid, MasterKey masterKey)
			throws LicenseCryptoException {
		MessageDigest dig = CryptoHelper.getSha1Digest();
		byte[] bkey = null;
		synchronized (dig) {
			byte[] bdig = dig.digest(nid.toBytes());
			// SHA-1 yields 20 bytes; copyOfRange past the end zero-fills, giving the 32 bytes that
			// CryptoHelper requires, with bytes 0 to 15 used as the IV.
			bkey = Arrays.copyOfRange(bdig, 0, 32);
		}
		// CFB without padding keeps the length, so a 32-byte master key gives a 32-byte magic key.
		byte[] bmagic = CryptoHelper.encryptData(masterKey.toBytes(), bkey);
		return new MagicKey(bmagic);
	}

	public static MagicKey fromBytes(byte[] raw) {
		return new MagicKey(raw);
	}

	public byte[] toBytes() {
		// Returns the internal array itself, so changes by the caller alter this key.
		return raw;
	}

	// == == ==========
	// == OO
	// == == ==========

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
		if (!(obj instanceof MagicKey))
			return false;
		MagicKey other = (MagicKey) obj;
		if (!Arrays.equals(raw, other.raw))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return String.format("MagicKey [raw=%s]", Arrays.toString(raw));
	}
}
