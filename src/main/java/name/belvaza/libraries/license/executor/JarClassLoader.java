/*
 * Class loader that serves classes and resources from a jar read fully into memory when it is
 * constructed. Each entry's bytes go into the shared AddressableMemCacheService, and the trimmed
 * entry name maps to the returned id; lookups strip leading slashes before they consult that map.
 * findClass defines classes from these bytes, and findResource returns memcache URLs.
 */
package name.belvaza.libraries.license.executor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.apache.commons.io.IOUtils;

public class JarClassLoader extends ClassLoader {

	private static final AddressableMemCacheService memcacheService = AddressableMemCacheService
			.getInstance();
	private ConcurrentHashMap<String, Long> map = new ConcurrentHashMap<String, Long>();

	public JarClassLoader(InputStream is) throws IOException {
		JarInputStream jis = null;
		try {
			jis = new JarInputStream(is);
			JarEntry entry = null;
			while ((entry = jis.getNextJarEntry()) != null) {
				String name = entry.getName().trim();
				// Reads only up to the end of the current entry, so directory entries yield empty
				// arrays.
				byte[] buff = IOUtils.toByteArray(jis);
				Long id = memcacheService.register(buff);
				map.put(name, id);
			}
		} finally {
			if (jis != null) {
				// Closing the JarInputStream also closes the stream the caller passed in.
				jis.close();
			}
		}
	}

	@Override
	protected URL findResource(String name) {
		if (isResourceExisting(name)) {
			return memcacheService.toURL(map.get(normalizeName(name)));
		} else {
			return null;
		}
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		// The superclass asks the parent loader first and then findResource, so the direct byte
		// lookup below is only a fallback.
		InputStream is = super.getResourceAsStream(name);
		if (is != null) {
			return is;
		}
		if (isResourceExisting(name)) {
			byte[] buff = getResourceAsByteArray(name);
			return new ByteArrayInputStream(buff);
		} else {
			return null;
		}
	}

	private byte[] getResourceAsByteArray(String name) {
		return memcacheService.retrieve(map.get(normalizeName(name)));
	}

	@Override
	public Class<?> findClass(String className) throws ClassNotFoundException {
		// For example, com.x.Y becomes /com/x/Y.class, which normalizeName turns into the key
		// com/x/Y.class.
		String resourceName = '/' + className.replace('.', '/') + ".class";
		if (isResourceExisting(resourceName)) {
			byte[] bytecodes = getResourceAsByteArray(resourceName);
			return defineClass(className, bytecodes, 0, bytecodes.length);
		} else {
			throw new ClassNotFoundException(className);
		}
	}

	protected boolean isResourceExisting(String name) {
		return map.containsKey(normalizeName(name));
	}

	protected static String normalizeName(String name) {
		name = name.trim();
		// Removes every leading slash after trimming, so " //a/b" becomes "a/b".
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return name;
	}
}
