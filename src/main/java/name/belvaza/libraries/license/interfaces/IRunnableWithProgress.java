/*
 * Unit of work run under a progress monitor, able to fail through InvocationTargetException or
 * interruption.
 */
package name.belvaza.libraries.license.interfaces;

import java.lang.reflect.InvocationTargetException;

public interface IRunnableWithProgress {

	void run(IProgressMonitor monitor)
			throws InvocationTargetException,
			InterruptedException;
}
