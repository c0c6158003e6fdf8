/*
 * Checks the path from a protected jar to a running application. The test compiles and packs a
 * jar, encrypts it with a fresh key, signs the ciphertext, verifies the signature through
 * CryptoService, decrypts it and hands it to JarExecutor, which must run its main class from
 * memory. A second test checks that AddressableMemCacheService gives registered bytes a readable
 * URL that stops working once the entry is expired.
 */
package name.belvaza.libraries.license.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import name.belvaza.libraries.license.crypto.CryptoHelper;
import name.belvaza.libraries.license.crypto.CryptoService;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * The run of the licensed application behind the license check: a signed, encrypted jar is
 * verified, decrypted and run in memory.
 */
public class JarExecutorTest {

    /**
     * Fully qualified name of the class in SOURCE that JarExecutor is told to run; it must match
     * the package and class declared there and the entry path written in buildJar.
     */
    private static final String MAIN = "protectedapp.Main";

    /**
     * The application reports through a system property rather than through output: the resource
     * URL's protocol, the resource text and args[0]. This lets the test see where the jar's
     * resources were loaded from and that the arguments arrived.
     */
    private static final String SOURCE = "package protectedapp;\n"
            + "public class Main {\n"
            + "  public static void main(String[] args) throws Exception {\n"
            + "    java.net.URL url = Main.class.getResource(\"/greeting.txt\");\n"
            + "    byte[] b = org.apache.commons.io.IOUtils.toByteArray(url);\n"
            + "    System.setProperty(\"protectedapp.ran\", url.getProtocol() + \" \" + new String(b, \"UTF-8\") + \" \" + args[0]);\n"
            + "  }\n"
            + "}\n";

    @Test
    public void aSignedEncryptedJarRunsInMemoryWithItsArguments() throws Exception {
        byte[] jar = buildJar();
        byte[] masterKey = CryptoHelper.generateEncryptionKey();
        // The signature is made over the encrypted bytes, not the jar, so validation needs only
        // the public key and can happen before decryption.
        byte[] encrypted = CryptoHelper.encryptData(jar, masterKey);
        KeyPair signer = CryptoHelper.generateSignatureKey();
        byte[] signature = CryptoHelper.generateSignature(encrypted, signer.getPrivate().getEncoded());

        // The test does verification and decryption itself, so JarExecutor receives plain jar
        // bytes.
        assertTrue(new CryptoService(signer.getPublic().getEncoded()).validateData(encrypted, signature));
        new JarExecutor(MAIN).invoke(CryptoHelper.decryptData(encrypted, masterKey), new String[] { "arg" });

        // Expected value for this jar: the resource URL's protocol is memcache, greeting.txt holds
        // hello and args[0] is arg, joined by spaces.
        assertEquals("memcache hello arg", System.getProperty("protectedapp.ran"));
        try {
            // Main came only from the jar bytes, so the class loader of this test must not find
            // it.
            Class.forName(MAIN);
            fail("the application's class must not be on the class path");
        } catch (ClassNotFoundException expected) {
        }
        try {
            // A name found in neither the jar nor the class path makes invoke throw
            // ClassNotFoundException, here with the unencrypted jar.
            new JarExecutor("protectedapp.Missing").invoke(jar, new String[0]);
            fail("a class in neither the jar nor the class path must not be found");
        } catch (ClassNotFoundException expected) {
        }
    }

    @Test
    public void anExpiredEntryCanNoLongerBeReadThroughItsUrl() throws Exception {
        AddressableMemCacheService cache = AddressableMemCacheService.getInstance();
        Long id = cache.register("data".getBytes(StandardCharsets.UTF_8));
        URL url = cache.toURL(id);
        assertEquals("data", IOUtils.toString(url, StandardCharsets.UTF_8));
        // Identity, not equality: the cache must hand back the same URL object for an id it
        // already knows.
        assertTrue(url == cache.toURL(id));

        // After expiry, the URL that was already handed out must fail to open, so a kept URL
        // cannot read the bytes again.
        cache.expire(id);
        try {
            url.openStream();
            fail();
        } catch (IOException expected) {
        }
    }

    private static byte[] buildJar() throws IOException {
        // Compiles SOURCE into a temporary directory, then packs the class and a greeting.txt
        // holding hello into an in-memory jar with no manifest.
        Path dir = Files.createTempDirectory("protectedapp");
        Path source = dir.resolve("Main.java");
        Files.write(source, SOURCE.getBytes(StandardCharsets.UTF_8));
        // The test's own class path is passed so that the commons-io call in SOURCE resolves; with
        // null streams, compiler errors go to the standard streams.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), "-d", dir.toString(), source.toString());
        // A nonzero result means compilation failed.
        assertEquals(0, rc);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JarOutputStream jos = new JarOutputStream(out)) {
            // The entry name mirrors the package path so the class can be found by name, and
            // greeting.txt sits at the root to match getResource("/greeting.txt").
            jos.putNextEntry(new JarEntry("protectedapp/Main.class"));
            jos.write(Files.readAllBytes(dir.resolve("protectedapp/Main.class")));
            jos.putNextEntry(new JarEntry("greeting.txt"));
            jos.write("hello".getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
