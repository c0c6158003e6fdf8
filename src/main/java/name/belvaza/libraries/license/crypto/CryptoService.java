/*
 * Holds a trusted signer public key and one active license, and guards access to paid content with
 * them. A license passes only when its fields are present and its nodeIdChecksum equals the
 * checksum of this machine's NodeID. Application data must pass DSA verification against the
 * trusted key before the active license's magicKey is turned into the 32-byte master key that
 * decrypts it. setLicense must run first: every decrypting path goes through getLicense, which
 * throws when no license is set and re-checks the license on each call.
 */
package name.belvaza.libraries.license.crypto;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;

import javax.inject.Inject;

import name.belvaza.libraries.license.exceptions.LicenseCryptoException;
import name.belvaza.libraries.license.exceptions.LicenseNotExistException;
import name.belvaza.libraries.license.exceptions.LicensePolicyException;
import name.belvaza.libraries.license.executor.JarExecutor;
import name.belvaza.libraries.license.interfaces.License;
import name.belvaza.libraries.license.interfaces.RegistrationRequestEnvelop;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;

/*
 * CryptoService
 * <p>
 * 提供許可證辨識、驗證的功能，以及對付費資料和程式的解密功能。
 */
public class CryptoService {

    public CryptoService(InputStream trustedSignerPubKey) throws IOException {
        // Reads the whole stream into memory; the stream is not closed here.
        this(IOUtils.toByteArray(trustedSignerPubKey));
    }

    public CryptoService(byte[] trustedSignerPubKey) throws IOException {
        this.trustedSigner = trustedSignerPubKey;
    }

    // == == == ==
    // == Logic
    // == == == ==

    private Gson gson = new Gson();

    // == == == ==
    // == External
    // == == == ==

    public boolean validateLicense(License license) throws LicenseCryptoException {
        // Only a node-ID mismatch (LicensePolicyException) yields false; a malformed license still
        // propagates as LicenseCryptoException.
        try {
            checkLicense(license);
            return true;
        } catch (LicensePolicyException ex) {
            return false;
        }
    }

    public Runnable getAppRunnable(String mainClass, String[] args, byte[] appdata, byte[] signature)
        throws LicensePolicyException, LicenseCryptoException {
        // Signature is verified on the still-encrypted bytes, and decryption happens now rather
        // than inside run(). A bad signature or missing license therefore fails at this call,
        // before any Runnable exists.
        checkAppData(appdata, signature);
        final byte[] decryptedAppdata = decryptData(appdata);
        final JarExecutor executor = new JarExecutor(mainClass);
        return new Runnable() {
            @Override
            public void run() {
                try {
                    // Any checked or unchecked failure from loading or running the decrypted jar
                    // is rethrown from run() wrapped in RuntimeException.
                    executor.invoke(decryptedAppdata, args);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    public Map<String, String> getLicenseAdditionalInformation()
        throws LicensePolicyException, LicenseCryptoException {
        // Reads the field directly rather than through getLicense. Any failure, including a
        // missing license, a decryption error or bad JSON, is printed to stderr and yields null
        // instead of an exception.
        try {
            byte[] crypt = license.additionalInformation;
            byte[] plain = decryptData(crypt);
            String json = new String(plain, Charset.forName("utf8"));
            Map<String, String> map;
            // The shared Gson instance is used under a lock on itself.
            synchronized (gson) {
                map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
                }.getType());
            }
            return map;
        } catch (Throwable ex) {
        	System.err.println(ex);
            return null;
        }
    }

    /**
     * Only LicensePolicyException maps to false; a signature mismatch is thrown by checkAppData as
     * LicenseCryptoException and propagates.
     */
    public boolean validateData(byte[] data, byte[] signature)
        throws LicenseCryptoException {
        try {
            checkAppData(data, signature);
            return true;
        } catch (LicensePolicyException ex) {
            return false;
        }
    }

    public RegistrationRequestEnvelop createRegistrationRequest(String productId, String productKey, String comments) {
        RegistrationRequestEnvelop env = new RegistrationRequestEnvelop();

        // The node ID is computed once per JVM and cached, so every request from this process
        // carries the same ID.
        env.nid = NodeID.getCurrentNodeID();
        env.productId = productId;
        env.productKey = productKey;
        env.comments = comments;

        return env;
    }

    // == == ==
    // == 內容
    // == == ==

    /*
     * @reqall: instance.valid
     * @inv:
     *   if 任一條件成立:
     *     license.productId == null
     *     license.productId == ""
     *     license.magicKey == null
     *     license.nodeIdChecksum == null
     *   then: raise LicenseCryptoException
     *   if license.nodeIdChecksum 和本機所計算的不一致:
     *   then: raise LicensePolicyException
     */
    public void checkLicense(License license)
        throws LicensePolicyException, LicenseCryptoException {
        // Validate arguments
        if (license.productId == null || license.productId.equals("") ||
            license.magicKey == null || license.nodeIdChecksum == null) {
            // An empty productId counts as malformed, the same as a null field.
            throw new LicenseCryptoException("Malformatted license: " + license);
        }

        // Compares SHA-1 of this machine's node ID with the license's stored value byte by byte; a
        // license issued for another machine fails here.
        byte[] currentChecksum = NodeID.getCurrentNodeID().getChecksum();
        if (!Arrays.equals(license.nodeIdChecksum, currentChecksum)) {
            throw new LicensePolicyException(
                "The license is not for this computer: " +
                    "Node ID matching failed");
        }
    }

    /*
     * @reqall: instance.valid
     * @inv:
     *   if not(CryptoHelper.verifySignature(data, signature, trustedSigner)):
     *     then: raise LicenseCryptoException
     */
    public void checkAppData(byte[] data, byte[] signature)
        throws LicensePolicyException, LicenseCryptoException {
        // Verify the application data
        byte[] signer = trustedSigner;
        // A null data or signature makes verifySignature return false, so it is reported as the
        // same invalid-application error.
        if (!CryptoHelper.verifySignature(data, signature, signer))
            throw new LicenseCryptoException(
                "The application to be runned is not valid: " +
                    "signature validation failed; " +
                    "the application data may be modified.");
    }

    /**
     * The license is checked before it is stored, so a rejected license leaves any previous one in
     * place. A node-ID mismatch is logged and rethrown with the cause, while a malformed license
     * propagates unchanged.
     */
    public void setLicense(License license)
        throws LicensePolicyException, LicenseCryptoException {
        try {
            checkLicense(license);
        } catch (LicensePolicyException ex) {
            logger.error("License is invalid: {}", license);
            throw new LicensePolicyException("License is invalid.", ex);
        }

        this.license = license;
    }

    // == Dependency Injection
    private Logger logger;

    @Inject
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    // == == == == == ==
    // == Implementation
    // == == == == == ==

    private byte[] trustedSigner;

    /// == === ===
    /// == License
    /// == === ===

    private License license;

    /**
     * Re-runs checkLicense on every use, so each decryption is tied to the current machine, not
     * only to the moment setLicense ran.
     */
    private License getLicense() throws LicensePolicyException, LicenseCryptoException {
        if (this.license == null)
            throw new LicenseNotExistException();
        checkLicense(this.license);
        return this.license;
    }

    private byte[] decryptData(byte[] data)
        throws LicenseCryptoException, LicensePolicyException {
        // The magic key is decrypted with a key derived from this machine's node ID, so the same
        // license yields a different, unusable master key on another machine.
        MasterKey masterKey = MasterKey.computeMasterKey(this.getLicense().magicKey);
        byte[] bkey = masterKey.toBytes();
        return CryptoHelper.decryptData(data, bkey);
    }

}
