/*
 * Keeps byte arrays in memory under numeric ids and exposes each one as a URL, so URL-based
 * readers can load them. One shared instance holds the id-to-bytes map and a per-id URL cache; the
 * nested handler turns a URL's file part back into an id and streams the stored bytes. expire
 * drops only the bytes, so reading a cached URL afterwards throws IOException.
 */
package name.belvaza.libraries.license.executor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AddressableMemCacheService {

	private AddressableMemCacheService() {
	}

	private static final AddressableMemCacheService INSTANCE = new AddressableMemCacheService();

	public static AddressableMemCacheService getInstance() {
		return INSTANCE;
	}

	private ConcurrentHashMap<Long, byte[]> map = new ConcurrentHashMap<Long, byte[]>();
	private ConcurrentHashMap<Long, URL> urlCache = new ConcurrentHashMap<Long, URL>();
	private AtomicLong accId = new AtomicLong();

	public Long register(byte[] data) {
		// incrementAndGet starts at 1, so ids run 1, 2, 3 and are not reused, even after expire.
		Long id = accId.incrementAndGet();
		map.put(id, data);
		return id;
	}

	public byte[] retrieve(Long id) {
		return map.get(id);
	}

	public void expire(Long id) {
		map.remove(id);
	}

	public URL toURL(Long id) {
		if (urlCache.containsKey(id)) {
			return urlCache.get(id);
		}
		try {
			// Passing the handler directly means the memcache protocol needs no global
			// registration; id 7 gives the file part "7".
			URL u = new URL("memcache", null, -1, id.toString(),
					AddressableMemCacheURLHandler.getInstance());
			urlCache.put(id, u);
			return u;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public static class AddressableMemCacheURLHandler extends URLStreamHandler {

		private AddressableMemCacheURLHandler() {
		}

		private static final AddressableMemCacheURLHandler INSTANCE = new AddressableMemCacheURLHandler();

		@Override
		protected URLConnection openConnection(final URL u) throws IOException {
			return new URLConnection(u) {

				@Override
				public void connect() throws IOException {
				}

				@Override
				public InputStream getInputStream() throws IOException {
					try {
						String idStr = url.getFile();
						Long id = Long.parseLong(idStr);
						return new ByteArrayInputStream(
								AddressableMemCacheService.getInstance().retrieve(id));
					} catch (Throwable ex) {
						throw new IOException(ex);
					}
				}
			};
		}

		public static AddressableMemCacheURLHandler getInstance() {
			return INSTANCE;
		}
	}
}
