package name.belvaza.libraries.license.executor;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

/**
 * Runs the main class of a jar held in memory.
 */
public class JarExecutor {

	private String mainClass;

	public JarExecutor(String mainClass) {
		this.mainClass = mainClass;
	}

	/**
	 * Loads the jar with a JarClassLoader and calls mainClass.main(args) on the current thread.
	 */
	public void invoke(byte[] jar, String[] args) throws Exception {
		JarClassLoader loader = new JarClassLoader(new ByteArrayInputStream(jar));
		Thread.currentThread().setContextClassLoader(loader);
		Method main = loader.loadClass(mainClass).getMethod("main", String[].class);
		main.invoke(null, (Object) args);
	}
}
