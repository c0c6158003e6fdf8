/*
 * Static crypto toolkit used by the license code. It offers DSA signing and verification, and
 * AES-CFB encryption with a 32-byte key whose first 16 bytes serve as the IV and last 16 as the
 * AES key. It also offers random key generation and SHA-1/MD5 digests. Each engine object is
 * created lazily under the shared lock and then reused. Callers lock on the engine itself around
 * each init/update/final sequence, because one instance is shared by all threads. The static block
 * changes the JVM's key-length policy flag before any of this runs.
 */
package name.belvaza.libraries.license.crypto;

import java.lang.reflect.Field;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import name.belvaza.libraries.license.exceptions.LicenseCryptoException;

public class CryptoHelper {

    // == == ==
    // == 類別載入時最先執行的代碼
    // == == ==

    static {
        // 打破 JVM 加密資料長度限制
        bypassKeylengthRestriction();
    }

    // == == ==
    // == 同步對象
    // == == ==

    private static Object lock = new Object();

    // == == == == == == ==
    // == Crpto Service == ==
    // == == == == == == ==

    private static Signature signatureProcessor = null;
    /**
     * Shared, lazily created engines; each is used only inside a synchronized block on the
     * instance, because a half-finished init/update sequence from one thread would corrupt
     * another's result.
     */
    private static KeyFactory signatureKeyFactory = null;
    private static Cipher cipher = null;
    private static MessageDigest sha1Digest;
    private static MessageDigest md5Digest;

    /**
     * Returns one shared SHA-1 instance, creating it on first call. Callers in this document lock
     * on the returned object before digesting, because digest() both resets and reuses its
     * internal state.
     */
    public static MessageDigest getSha1Digest() {
        synchronized (lock) {
            if (sha1Digest == null) {
                try {
                    sha1Digest = MessageDigest.getInstance("SHA1");
                } catch (NoSuchAlgorithmException ex) {
                    throw new RuntimeException(ex);
                }
            }
            return sha1Digest;
        }
    }

    /**
     * Same lazy pattern as getSha1Digest, but for MD5; a missing algorithm surfaces as an
     * unchecked RuntimeException.
     */
    public static MessageDigest getMd5Digest() {
        synchronized (lock) {
            if (md5Digest == null) {
                try {
                    md5Digest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException ex) {
                    throw new RuntimeException(ex);
                }
            }
            return md5Digest;
        }
    }

    public static boolean verifySignature(byte[] data, byte[] signature, byte[] pubkey)
        throws LicenseCryptoException
    {
        // A null data or signature counts as a failed check rather than an error; callers such as
        // CryptoService.checkAppData turn this false into an exception.
        if (data == null || signature == null)
            return false;
        try {
            // pubkey must be an X.509-encoded DSA public key; a malformed key makes generatePublic
            // throw, which is rethrown as LicenseCryptoException.
            X509EncodedKeySpec pubkeySpec = new X509EncodedKeySpec(pubkey);
            KeyFactory kf = getDSAKeyFactory();

            PublicKey pubkeyObj;
            synchronized (kf) {
                pubkeyObj = kf.generatePublic(pubkeySpec);
            }

            Signature sig = getSignatureProcessor();
            // initVerify, update and verify must run as one unit on the shared Signature, so all
            // three stay inside the same lock.
            synchronized (sig) {
                sig.initVerify(pubkeyObj);
                sig.update(data);

                return sig.verify(signature);
            }
        } catch (GeneralSecurityException ex) {
            throw new LicenseCryptoException(ex);
        }
    }

    public static byte[] generateSignature(byte[] data, byte[] privkey)
        throws LicenseCryptoException
    {
        try {
            // privkey must be PKCS#8-encoded, the counterpart of the X.509 public key that
            // verifySignature expects.
            PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(privkey);
            KeyFactory kf = getDSAKeyFactory();

            PrivateKey privkeyObj;
            synchronized (kf) {
                privkeyObj = kf.generatePrivate(privKeySpec);
            }

            Signature sig = getSignatureProcessor();
            synchronized (sig) {
                sig.initSign(privkeyObj);
                sig.update(data);

                byte[] bs = sig.sign();
            	return bs;
            }
        } catch (GeneralSecurityException ex) {
            throw new LicenseCryptoException(ex);
        }
    }

    public static byte[] decryptData(byte[] data, byte[] masterkey)
        throws LicenseCryptoException
    {
        // Exactly 32 bytes are required: bytes 0 to 15 become the IV and bytes 16 to 31 become a
        // 16-byte AES-128 key.
        if (masterkey == null || masterkey.length != 32)
            throw new LicenseCryptoException("Invalid key length");

        // Example: for a 32-byte masterkey, copyOf(…,16) takes bytes 0 to 15 as the IV and
        // copyOfRange(…,16,32) takes bytes 16 to 31 as the key.
        byte[] biv = Arrays.copyOf(masterkey, 16);
        IvParameterSpec iv = new IvParameterSpec(biv);

        byte[] bkey = Arrays.copyOfRange(masterkey, biv.length, masterkey.length);
        SecretKeySpec key = new SecretKeySpec(bkey, "AES");

        try {
            Cipher cipher = getCipher();
            synchronized (cipher) {
                cipher.init(Cipher.DECRYPT_MODE, key, iv);

                // With CFB and no padding the output has the same length as data, so a 32-byte
                // input decrypts to 32 bytes.
                byte[] output = cipher.doFinal(data);
                return output;
            }
        } catch (GeneralSecurityException ex) {
            throw new LicenseCryptoException(ex);
        }
    }

    public static byte[] encryptData(byte[] data, byte[] masterkey)
        throws LicenseCryptoException
    {
        // Uses the same IV/key split as decryptData, so a masterkey must be 32 bytes for a value
        // encrypted here to decrypt there.
        byte[] biv = Arrays.copyOf(masterkey, 16);
        IvParameterSpec iv = new IvParameterSpec(biv);

        byte[] bkey = Arrays.copyOfRange(masterkey, biv.length, masterkey.length);
        SecretKeySpec key = new SecretKeySpec(bkey, "AES");

        try {
            Cipher cipher = getCipher();
            synchronized (cipher) {
                cipher.init(Cipher.ENCRYPT_MODE, key, iv);

                byte[] output = cipher.doFinal(data);
                return output;
            }
        } catch (GeneralSecurityException ex) {
            throw new LicenseCryptoException(ex);
        }
    }

    // == == ==================
    // == Generator stuffs
    // == == ==================

    private static SecureRandom srng;

    /**
     * Lazily creates the shared SecureRandom that is used both for encryption keys and for DSA key
     * generation.
     */
    public static SecureRandom getSrng() {
        if (srng == null)
            srng = new SecureRandom();

        return srng;
    }

    /**
     * 32 random bytes form one full masterkey, used as a 16-byte IV plus a 16-byte AES key by
     * encryptData/decryptData.
     */
    public static byte[] generateEncryptionKey() {
        byte[] buff = new byte[32];
        getSrng().nextBytes(buff);

        return buff;
    }

    /**
     * Builds a 1024-bit DSA key pair, the kind that generateSignature and verifySignature consume
     * after encoding; it returns null instead of throwing if DSA is unavailable.
     */
    public static KeyPair generateSignatureKey() {
        try {
            KeyPairGenerator kg = KeyPairGenerator.getInstance("DSA");
            kg.initialize(1024, getSrng());
            KeyPair keypair = kg.generateKeyPair();
            return keypair;
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // == == ==========
    // == Utilities
    // == == ==========

    /* bypassKeylengthRestriction
     * 用途：取消 JVM對加密資料長度的限制。
     */
    public static void bypassKeylengthRestriction() {
        // Reads the private static isRestricted flag of javax.crypto.JceSecurity by reflection and
        // clears it if set. On any runtime where the class or field is absent or inaccessible, the
        // exception is swallowed and nothing changes.
        try {
            Field field = Class.forName("javax.crypto.JceSecurity")
                    .getDeclaredField("isRestricted");
            field.setAccessible(true);
            if (field.getBoolean(null)) {
                try {
                    field.set(null, false);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    // == == ===========
    // == Lazy init
    // == == ===========

    private static Signature getSignatureProcessor() throws LicenseCryptoException {
        synchronized (lock) {
            if (signatureProcessor == null) {
                try {
                    signatureProcessor = Signature.getInstance("SHA1withDSA");
                } catch (NoSuchAlgorithmException ex) {
                    throw new LicenseCryptoException(ex);
                }
            }
            return signatureProcessor;
        }
    }

    private static KeyFactory getDSAKeyFactory() throws LicenseCryptoException {
        synchronized (lock) {
            if (signatureKeyFactory == null) {
                try {
                    signatureKeyFactory = KeyFactory.getInstance("DSA");
                } catch (NoSuchAlgorithmException ex) {
                    throw new LicenseCryptoException(ex);
                }
            }
            return signatureKeyFactory;
        }
    }

    private static Cipher getCipher() throws LicenseCryptoException {
        synchronized (lock) {
            if (cipher == null) {
                try {
                    // CFB mode needs no padding, so ciphertext and plaintext lengths always match;
                    // the same instance serves both directions because each call re-inits it.
                    cipher = Cipher.getInstance("AES/CFB/NoPadding");
                } catch (GeneralSecurityException ex) {
                    throw new LicenseCryptoException(ex);
                }
            }
            return cipher;
        }
    }

}
