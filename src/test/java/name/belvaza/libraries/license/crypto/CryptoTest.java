/*
 * Checks the crypto helpers and services: a signature made with a generated private key verifies
 * only the same bytes under the matching public key, encryption round-trips only with its own key,
 * a magic key built for this node yields the master key back, and a license check refuses a
 * malformed license and one issued for another computer.
 */
package name.belvaza.libraries.license.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import name.belvaza.libraries.license.exceptions.LicenseCryptoException;
import name.belvaza.libraries.license.exceptions.LicensePolicyException;
import name.belvaza.libraries.license.interfaces.License;

import org.junit.Test;

public class CryptoTest {

    private static final byte[] DATA = "the protected application".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aSignatureVerifiesOnlyTheSignedBytesWithTheSignersKey() throws Exception {
        KeyPair signer = CryptoHelper.generateSignatureKey();
        // The signer's keys are passed as encoded bytes, the form a stored key takes.
        byte[] signature = CryptoHelper.generateSignature(DATA, signer.getPrivate().getEncoded());
        byte[] pubkey = signer.getPublic().getEncoded();

        assertTrue(CryptoHelper.verifySignature(DATA, signature, pubkey));
        byte[] changed = DATA.clone();
        // Flipping the low bit of a single byte is enough to break verification.
        changed[3] ^= 1;
        assertFalse(CryptoHelper.verifySignature(changed, signature, pubkey));
        assertFalse(CryptoHelper.verifySignature(DATA, signature,
                CryptoHelper.generateSignatureKey().getPublic().getEncoded()));
        // Null data gives false rather than an exception.
        assertFalse(CryptoHelper.verifySignature(null, signature, pubkey));
        try {
            // CryptoService reports the same mismatch as a LicenseCryptoException.
            new CryptoService(pubkey).checkAppData(changed, signature);
            fail();
        } catch (LicenseCryptoException expected) {
        }
    }

    @Test
    public void dataEncryptedWithAKeyDecryptsWithItAndAShortKeyIsRefused() throws Exception {
        byte[] key = CryptoHelper.generateEncryptionKey();
        byte[] encrypted = CryptoHelper.encryptData(DATA, key);

        // The ciphertext differs from the plain text.
        assertFalse(java.util.Arrays.equals(DATA, encrypted));
        assertArrayEquals(DATA, CryptoHelper.decryptData(encrypted, key));
        try {
            // A 16-byte key is refused as too short, with LicenseCryptoException.
            CryptoHelper.decryptData(encrypted, new byte[16]);
            fail();
        } catch (LicenseCryptoException expected) {
        }
    }

    @Test
    public void aMagicKeyMadeForThisNodeGivesBackTheMasterKey() throws Exception {
        MasterKey master = MasterKey.fromBytes(CryptoHelper.generateEncryptionKey());
        // The magic key binds the master key to the current node id; computeMasterKey reverses
        // this on the same node.
        MagicKey magic = MagicKey.generateMagicKey(NodeID.getCurrentNodeID(), master);

        assertFalse(java.util.Arrays.equals(master.toBytes(), magic.toBytes()));
        assertArrayEquals(master.toBytes(), MasterKey.computeMasterKey(magic).toBytes());
    }

    @Test
    public void checkLicenseRefusesAMalformedLicenseAndOneOfAnotherComputer() throws Exception {
        // The public key is empty; only license checks are made with this service.
        CryptoService crypto = new CryptoService(new byte[0]);
        License license = new License();
        license.productId = "MyFile v1.0.0";
        license.nodeIdChecksum = new byte[20];
        try {
            // A license with no magic key is malformed and fails as LicenseCryptoException.
            crypto.checkLicense(license);
            fail();
        } catch (LicenseCryptoException expected) {
        }

        // Once a magic key is present the failure moves to the policy check, since the node id
        // checksum isn't this computer's.
        license.magicKey = MagicKey.fromBytes(new byte[32]);
        try {
            crypto.checkLicense(license);
            fail();
        } catch (LicensePolicyException expected) {
            assertTrue(expected.getMessage().contains("not for this computer"));
        }
        // validateLicense answers the same case with false instead of throwing.
        assertFalse(crypto.validateLicense(license));
    }
}
