package name.belvaza.libraries.license.ui.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import name.belvaza.libraries.license.interfaces.IProgressMonitor;
import name.belvaza.libraries.license.interfaces.IRunnableWithProgress;

/**
 * A progress monitoring dialog displaying a task and its subtask progress.
 */
public class ProgressMonitorDialog extends JDialog implements
        IProgressMonitor {

    // =========================================================================
    // CONSTANTS
    // =========================================================================
    private static final int PROGRESS_BAR_MAX_VALUE = 10000;
    private static final long serialVersionUID = 1L;

    // =========================================================================
    // STATIC METHODS
    // =========================================================================

    /**
     * Run a job.
     * 
     * @param parent
     *            a window/frame as parent
     * @param modal
     *            whether the dialog displays as modal
     * @param runnable
     */
    public static void runOperation(Window parent, boolean modal,
            IRunnableWithProgress runnable) throws InvocationTargetException,
            InterruptedException {

        // run() starts the worker before the dialog is shown. When modal, setVisible blocks until
        // done() or handleException hides the dialog on the event thread, which, when this is
        // called there, comes after the dialog is shown. Only then does the check below see the
        // outcome.
        ProgressMonitorDialog mwin = new ProgressMonitorDialog(parent, modal);
        mwin.run(runnable);
        mwin.setVisible(true);

        // Handle all possible exceptions
        if (mwin.exceptionThrown != null) {
            Exception ex = mwin.exceptionThrown;
            // run() stores only these two exception types. Anything else stored here is not
            // rethrown.
            if (ex instanceof InvocationTargetException) {
                throw (InvocationTargetException) ex;
            }
            else if (ex instanceof InterruptedException) {
                throw (InterruptedException) ex;
            }
        }
    }

    // =========================================================================
    // FIELDS
    // =========================================================================

    private final JPanel contentPanel = new JPanel();
    private int totalWork;
    private volatile boolean cancelled;

    private JLabel lblTaskname;
    private HtmlPane lblTaskdesc;
    private JLabel lblSubtask;
    private JProgressBar progressBar;
    private JButton cancelButton;
    private Exception exceptionThrown;

    // =========================================================================
    // PUBLIC METHODS
    // =========================================================================
    public void run(final IRunnableWithProgress runnable)
            throws InvocationTargetException, InterruptedException {

        // The runnable gets its own thread so that a modal setVisible can block the caller
        // meanwhile. Unchecked exceptions are reported wrapped in an InvocationTargetException.
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    runnable.run(ProgressMonitorDialog.this);
                }
                catch (InvocationTargetException | InterruptedException ex) {
                    handleException(ex);
                }
                catch (RuntimeException | Error ex) {
                    handleException(new InvocationTargetException(ex));
                }
            }
        }).start();
    }

    protected void handleException(Exception ex) {

        // The exception is stored before hiding, because hiding is what unblocks runOperation.
        exceptionThrown = ex;
        hideAndDispose();
    }

    /**
     * Create the dialog.
     */
    public ProgressMonitorDialog(Window parent, boolean modal) {

        super(parent);
        setTitle("Registration Progess Monitor");
        setModal(modal);
        setBounds(100, 100, 450, 300);
        getContentPane().setLayout(new BorderLayout());
        contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout(0, 0));

        JPanel titlePane = new JPanel();
        contentPanel.add(titlePane, BorderLayout.CENTER);
        titlePane.setLayout(new BorderLayout(0, 0));

        lblTaskname = new JLabel("<task name>");
        titlePane.add(lblTaskname, BorderLayout.NORTH);

        lblTaskdesc = new HtmlPane();
        titlePane.add(lblTaskdesc);

        JPanel processPane = new JPanel();
        contentPanel.add(processPane, BorderLayout.SOUTH);
        processPane.setLayout(new BoxLayout(processPane, BoxLayout.Y_AXIS));

        lblSubtask = new JLabel("<subtask name>");
        processPane.add(lblSubtask);

        progressBar = new JProgressBar();
        progressBar.setMaximum(PROGRESS_BAR_MAX_VALUE);
        processPane.add(progressBar);

        {
            JPanel buttonPane = new JPanel();
            buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
            getContentPane().add(buttonPane, BorderLayout.SOUTH);
            cancelButton = new JButton("Abort");
            cancelButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    // Abort only raises the flag. The runnable has to poll isCanceled() to stop.
                    cancelled = true;
                }
            });
            cancelButton.setMnemonic('A');
            cancelButton.setActionCommand("Abort");
            buttonPane.add(cancelButton);
            getRootPane().setDefaultButton(cancelButton);
        }
    }

    @Override
    public void beginTask(String name, int totalWork) {

        setTaskName(name);
        this.totalWork = totalWork;
        internalWorked(0);
    }

    @Override
    public void done() {

        // The bar is filled, then hidden and disposed. This ends the modal setVisible in
        // runOperation.
        internalWorked(1);
        hideAndDispose();
    }

    /**
     * Hides and disposes the dialog on the event thread, so that it comes after a modal
     * setVisible(true) made there, even when the job ends before the dialog is shown.
     */
    private void hideAndDispose() {

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                setVisible(false);
                dispose();
            }
        });
    }

    @Override
    public void internalWorked(double work) {

        // work is a fraction scaled to 0..10000, e.g. 0.25 gives 2500.
        progressBar.setValue((int) (PROGRESS_BAR_MAX_VALUE * work));
    }

    @Override
    public boolean isCanceled() {

        return cancelled;
    }

    @Override
    public void setCanceled(boolean value) {

        cancelled = value;
        cancelButton.setEnabled(!value);
    }

    @Override
    public void setTaskName(String name) {

        lblTaskname.setText(name);
    }

    @Override
    public void setTaskDescription(String description) {

        lblTaskdesc.setText(description);
    }

    @Override
    public void subTask(String name) {

        lblSubtask.setText(name);
    }

    @Override
    public void worked(int work) {

        // The bar shows work/totalWork, e.g. worked(30) with totalWork 120 gives 0.25, which is
        // 2500. A totalWork of 0 yields an infinite or NaN fraction. The int cast turns that into
        // Integer.MAX_VALUE or 0.
        internalWorked((double) work / totalWork);
    }
}
