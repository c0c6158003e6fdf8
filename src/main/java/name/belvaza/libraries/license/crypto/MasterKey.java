/*
 * Key that encrypts and decrypts protected data, stored as 32 raw bytes that CryptoHelper splits
 * into IV and AES key. It is either generated at random or recovered from a MagicKey using the
 * node ID of the machine the code runs on.
 */
package name.belvaza.libraries.license.crypto;

import java.security.MessageDigest;
import java.util.Arrays;

import name.belvaza.libraries.license.exceptions.LicenseCryptoException;

/*
 * MasterKey
 * <p>
 * 是用以對資料提供加密功能的密鑰.
 */
public class MasterKey {

	// == == ==
	// == CTOR
	// == == ==

	private MasterKey(byte[] raw) {
		this.raw = raw;
	}

	// == == ==
	// == API
	// == == ==

	/*
	 * computeMasterKey 
	 * 接受護身符, 藉由本機的NodeID, 解密並產生主密鑰物件.
	 */
	static MasterKey computeMasterKey(MagicKey magicKey)
			throws LicenseCryptoException {
		// Uses whatever machine this runs on, so the result matches the issuing master key only
		// when the magic key was made for this node ID.
		NodeID nid = NodeID.getCurrentNodeID();
		MessageDigest dig = CryptoHelper.getSha1Digest();
		byte[] bkey = null;
		synchronized (dig) {
			byte[] bdig = dig.digest(nid.toBytes());
			// Same derivation as MagicKey.generateMagicKey: the 20-byte SHA-1 digest is
			// zero-filled to 32 bytes; both sides must derive it identically or decryption yields
			// the wrong bytes.
			bkey = Arrays.copyOfRange(bdig, 0, 32);
		}
		byte[] masterKey = CryptoHelper.decryptData(magicKey.toBytes(), bkey);
		return new MasterKey(masterKey);
	}

	/*
	 * generateMasterKey 
	 * 產生新的主密鑰.
	 */
	public MasterKey generateMasterKey() {
		// 32 random bytes, the exact length CryptoHelper.decryptData accepts.
		byte[] bkey = CryptoHelper.generateEncryptionKey();
		return new MasterKey(bkey);
	}

	public static MasterKey fromBytes(byte[] raw) {
		return new MasterKey(raw);
	}

	public byte[] toBytes() {
		// Exposes the internal array without copying.
		return raw;
	}

	// == == ==
	// == Data
	// == == ==

	private byte[] raw;
}
