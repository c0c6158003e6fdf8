/*
 * Callback contract for reporting work progress on a named task and its subtasks, plus a
 * cancellation flag the worker can poll.
 */
package name.belvaza.libraries.license.interfaces;

public interface IProgressMonitor {

	int UNKNOWN = -1;

	void beginTask(String name, int totalWork);

	void done();

	void internalWorked(double work);

	boolean isCanceled();

	void setCanceled(boolean value);

	void setTaskName(String name);

	void setTaskDescription(String description);

	void subTask(String name);

	void worked(int work);
}
