/*
 * Serializable license record with Java-serialization save and load helpers. save writes one
 * object and closes the stream. load reads one back through an ObjectInputStream whose
 * resolveClass checks every class named in the stream against an allow list, and it returns null
 * for unknown or rejected classes. equals, hashCode and toString use productId, magicKey,
 * nodeIdChecksum and comments, but never additionalInformation.
 */
package name.belvaza.libraries.license.interfaces;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;

import name.belvaza.libraries.license.crypto.MagicKey;

public class License implements Serializable 
{
	private static final long serialVersionUID = 7033422052232406708L;
	
	public String productId;
	
	public MagicKey magicKey;
	
	public byte[] nodeIdChecksum;
	
	public byte[] additionalInformation;

	public String comments;

	public static void save(License license, OutputStream os)
			throws IOException {
		ObjectOutputStream objos = null;
		try {
			objos = new ObjectOutputStream(os);
			objos.writeObject(license);
		} finally {
			if (objos != null) {
				// Closing the object stream also closes os, so callers can't write more to it
				// afterwards.
				objos.close();
			}
		}
	}

	public static License load(BufferedInputStream is) throws IOException {
		ObjectInputStream objis = null;
		try {
			objis = new ObjectInputStream(is) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					Class<?> clazz = super.resolveClass(desc);
					if (!isPermittedClass(clazz)) {
						throw new InvalidClassException(desc.getName(),
								"Class is not permitted in a license");
					}
					return clazz;
				}
			};
			// A stream holding a permitted object that isn't a License throws ClassCastException
			// here; a serialized null comes back as null.
			return (License) objis.readObject();
		} catch (ClassNotFoundException ex) {
			return null;
		} catch (InvalidClassException ex) {
			// Rejected classes are printed and reported as null rather than thrown, so callers
			// must check the result.
			ex.printStackTrace();
			return null;
		} finally {
			if (objis != null) {
				objis.close();
			}
		}
	}

	private static boolean isPermittedClass(Class<?> clazz) {
		Class<?> type = clazz;
		// Arrays are judged by their innermost component, so byte[] and byte[][] pass as
		// primitives.
		while (type.isArray()) {
			type = type.getComponentType();
		}
		if (type.isPrimitive()) {
			return true;
		}
		String name = type.getName();
		int dot = name.lastIndexOf('.');
		// The package match is exact: java.lang.String passes, but java.lang.reflect classes do
		// not; names under the license prefix pass at any depth.
		String pkg = dot < 0 ? "" : name.substring(0, dot);
		return name.startsWith("name.belvaza.libraries.license.")
				|| pkg.equals("java.lang") || pkg.equals("java.math");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((comments == null) ? 0 : comments.hashCode());
		result = prime * result
				+ ((magicKey == null) ? 0 : magicKey.hashCode());
		// Arrays.hashCode hashes contents and gives 0 for null, which matches the Arrays.equals
		// check in equals.
		result = prime * result + Arrays.hashCode(nodeIdChecksum);
		result = prime * result
				+ ((productId == null) ? 0 : productId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		License other = (License) obj;
		if (comments == null) {
			if (other.comments != null)
				return false;
		} else if (!comments.equals(other.comments))
			return false;
		if (magicKey == null) {
			if (other.magicKey != null)
				return false;
		} else if (!magicKey.equals(other.magicKey))
			return false;
		if (!Arrays.equals(nodeIdChecksum, other.nodeIdChecksum))
			return false;
		if (productId == null) {
			if (other.productId != null)
				return false;
		} else if (!productId.equals(other.productId))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return String
				.format("License [productId=%s, magicKey=%s, nodeIdChecksum=%s, comments=%s]",
						productId, magicKey, Arrays.toString(nodeIdChecksum),
						comments);
	}
}
