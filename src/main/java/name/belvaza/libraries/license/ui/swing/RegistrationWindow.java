/*
 * A modal registration dialog that collects a product key and hands it to
 * SwingUiService.executeRegistration, then records whether the attempt succeeded or was cancelled.
 * Register, which is also the Enter default, runs handleRegister on the event thread. A normal
 * return from executeRegistration leads to handleSuccess, and an InterruptedException or the
 * Cancel button leads to handleCancel. Other failures show an error box, and the dialog stays open
 * for another try. Success and cancel both hide the dialog, which ends the caller's blocking
 * setVisible(true); the caller then reads isSuccessful.
 */
package name.belvaza.libraries.license.ui.swing;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class RegistrationWindow extends JDialog {

    // =========================================================================
    // CONSTANTS
    // =========================================================================
    private static final long serialVersionUID = 1L;

    // =========================================================================
    // FIELDS
    // =========================================================================
    private SwingUiService uiService;
    /**
     * Set by handleCancel and cleared just before handleSuccess. The caller reads it only after
     * the modal dialog has been hidden.
     */
    private boolean cancelled;
    /**
     * Becomes true only in handleSuccess, that is after executeRegistration returned without
     * throwing.
     */
    private boolean successful;

    private final JPanel contentPanel = new JPanel();
    private JTextField txtProductKey;
    private JLabel lblTitle;
    
    private HtmlPane msgDescription;
    private JLabel lblProductKey;
    private JLabel lblBuyLink;
    private JLabel lblTryLink;
    private HtmlPane msgDirection;
    private HtmlPane msgComments;

    // =========================================================================
    // PUBLIC METHODS
    // =========================================================================
    public RegistrationWindow(SwingUiService uiService) {

        this.uiService = uiService;
        initUi();
    }

    /**
     * Whether the registration window is cancelled
     */
    public boolean isCancelled() {

        return cancelled;
    }

    /**
     * Whether the registration has been successful
     */
    public boolean isSuccessful() {

        return successful;
    }

    // =========================================================================
    // PROTECTED METHODS
    // =========================================================================
    protected void initUi() {

        // The dialog is modal so that the setVisible(true) which shows it blocks its caller until
        // handleSuccess or handleCancel hides it.
        setModal(true);
        setTitle(Messages.getString("RegistrationWindow.titleLabel")); //$NON-NLS-1$
        setBounds(100, 100, 600, 400);
        getContentPane().setLayout(new BorderLayout());

        int padding = 12;
        
        contentPanel.setBorder(new EmptyBorder(padding, padding, padding,
                padding));
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout(5, 5));
        
        JPanel titlePane = new JPanel();
        contentPanel.add(titlePane, BorderLayout.NORTH);
        titlePane.setLayout(new BorderLayout(0, 0));
        
        lblTitle = new JLabel(Messages.getString("RegistrationWindow.titleLabel")); //$NON-NLS-1$
        Font font = lblTitle.getFont();
        // Keeps the font's name and style, adds bold and scales the size by 1.8, truncating the
        // result: a 12-point font becomes (int) 21.6 = 21.
        lblTitle.setFont(new Font(font.getName(), font.getStyle() | Font.BOLD,
                (int) (font.getSize() * 1.8)));
        titlePane.add(lblTitle, BorderLayout.NORTH);
        
        msgDescription = new HtmlPane();
        msgDescription.setText(Messages.getString("RegistrationWindow.appDescription")); //$NON-NLS-1$
        // Integer arithmetic: with padding 12 this is 24 / 3 = 8 pixels on each side.
        int descriptionPadding = padding * 2 / 3;
        msgDescription.setBorder(BorderFactory.createEmptyBorder(descriptionPadding,
                descriptionPadding, descriptionPadding, descriptionPadding));
        titlePane.add(msgDescription);
        
        JPanel panel = new JPanel();
        contentPanel.add(panel, BorderLayout.CENTER);
        panel.setLayout(new BorderLayout(5, 5));
        
        JPanel keyPane = new JPanel();
        panel.add(keyPane, BorderLayout.NORTH);
        keyPane.setLayout(new BorderLayout(5, 5));
        
        lblProductKey = new JLabel(Messages.getString("RegistrationWindow.productKeyLabel")); //$NON-NLS-1$
        keyPane.add(lblProductKey, BorderLayout.WEST);

        txtProductKey = new JTextField();
        keyPane.add(txtProductKey, BorderLayout.CENTER);
        txtProductKey.setColumns(10);
        
        JPanel linkPane = new JPanel();
        linkPane.setLayout(new BoxLayout(linkPane, BoxLayout.X_AXIS));
        keyPane.add(linkPane, BorderLayout.EAST);

        lblBuyLink = new JLabel();
        // The link text and its target both come from the message bundle, so a custom bundle can
        // change the URL.
        createBuyLink(lblBuyLink, Messages.getString("RegistrationWindow.buyLinkText"), Messages.getString("RegistrationWindow.buyLinkUrl")); //$NON-NLS-1$ //$NON-NLS-2$
        linkPane.add(lblBuyLink);

        // Only the presence of the property matters here. Its value, the handler class name, is
        // read when the link is clicked.
        if (System.getProperties().containsKey("hxlicense.evaluationHandler")) { //$NON-NLS-1$
            JLabel lblOr = new JLabel(String.format(
                    " %s ", Messages.getString("RegistrationWindow.wordOr"))); //$NON-NLS-1$ //$NON-NLS-2$
            linkPane.add(lblOr);

            lblTryLink = new JLabel();
            createTryLink(lblTryLink, Messages.getString("RegistrationWindow.tryLinkText")); //$NON-NLS-1$
            linkPane.add(lblTryLink);
        }
        
        msgDirection = new HtmlPane();
        msgDirection.setText(Messages.getString("RegistrationWindow.registrationDirection")); //$NON-NLS-1$
        // 60 / 12 = 5 pixels above and below, against 12 pixels to the left and right.
        int pv = padding * 5 / 12;
        int ph = padding;
        msgDirection
                .setBorder(BorderFactory.createEmptyBorder(pv, ph, pv, ph));
        panel.add(msgDirection);
        
        JPanel bottomPane = new JPanel();
        getContentPane().add(bottomPane, BorderLayout.SOUTH);
        bottomPane.setLayout(new BorderLayout(0, 0));
        
        msgComments = new HtmlPane();
        msgComments.setText(Messages.getString("RegistrationWindow.dialogComments")); //$NON-NLS-1$
        int commentsPadding = 5;
        msgComments.setBorder(BorderFactory.createEmptyBorder(commentsPadding,
                commentsPadding, commentsPadding, commentsPadding));
        bottomPane.add(msgComments, BorderLayout.CENTER);
        
        JPanel buttonPane = new JPanel();
        bottomPane.add(buttonPane, BorderLayout.EAST);
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        
        JButton cancelButton = new JButton(Messages.getString("RegistrationWindow.buttonCancel")); //$NON-NLS-1$
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                handleCancel();
            }
        });
        cancelButton.setMnemonic('C');
        cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
        buttonPane.add(cancelButton);

        JButton registerButton = new JButton(Messages.getString("RegistrationWindow.buttonRegistration")); //$NON-NLS-1$
        registerButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                handleRegister();
            }
        });
        registerButton.setMnemonic('R');
        registerButton.setActionCommand("Registration"); //$NON-NLS-1$
        buttonPane.add(registerButton);
        // Register is the default button, so pressing Enter in the key field starts registration.
        getRootPane().setDefaultButton(registerButton);
    }

    private void createBuyLink(JLabel comp, String text, final String url) {

        // The anchor only styles the label as a link. JLabel does not follow it, so the mouse
        // listener below opens the URL.
        comp.setText(String.format("<html><a href=\"%s\">%s</a></html>", url, //$NON-NLS-1$
                text));
        comp.setCursor(new Cursor(Cursor.HAND_CURSOR));
        comp.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                try {
                    // Opens the URL in the system browser. A malformed URL or a failed launch is
                    // only printed, and the dialog is left unchanged.
                    Desktop.getDesktop().browse(new URI(url));
                }
                catch (URISyntaxException | IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private void createTryLink(JLabel comp, String text) {

        // The # target is never followed. A click instead instantiates the handler class named by
        // the system property.
        comp.setText(String.format("<html><a href=\"#\">%s</a></html>", text)); //$NON-NLS-1$
        comp.setCursor(new Cursor(Cursor.HAND_CURSOR));
        comp.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                try {
                    String handlerName = System.getProperty("hxlicense.evaluationHandler"); //$NON-NLS-1$
                    ClassLoader cl = this.getClass().getClassLoader();
                    @SuppressWarnings("unchecked")
                    Class<? extends IEvaluationHandler> handler = (Class<? extends IEvaluationHandler>) cl
                            .loadClass(handlerName);
                    // This needs an accessible no-argument constructor. A missing class, a class
                    // without such a constructor, or a class that does not implement
                    // IEvaluationHandler throws into the catch below and is only printed.
                    final IEvaluationHandler instance = handler.newInstance();
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {

                            instance.run();
                        }
                    });
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    protected void handleRegister() {

        // The key is passed on exactly as typed, without trimming or an emptiness check.
        String productKey = txtProductKey.getText();

        // executeRegistration blocks inside a modal progress dialog until the operation ends. It
        // returns normally only when the operation threw nothing.
        try {
            // Register
            uiService.executeRegistration(RegistrationWindow.this, productKey);

            // Clears a cancel recorded earlier, because SwingUiService reuses the same window
            // instance for later registrations.
            cancelled = false;
            handleSuccess();
        }
        catch (InvocationTargetException ex) {
            // The operation failed: the error box appears, and the dialog stays open so the key
            // can be corrected and retried.
            handleError(ex);
        }
        catch (InterruptedException ex) {
            // An interrupted operation counts as a cancellation and closes the dialog without
            // success.
            handleCancel(ex);
        }
        catch (RuntimeException ex) {
            // Wrapped so that handleError shows the localized unexpected-error text and prints the
            // original exception's trace as the cause.
            handleError(new RuntimeException(Messages.getString("RegistrationWindow.msgUnexpectedError"), ex)); //$NON-NLS-1$
        }
    }

    protected void handleError(Throwable ex) {

        // Only the cause's trace is printed, so an exception without a cause is shown but not
        // logged.
        if (ex.getCause() != null) {
            ex.getCause().printStackTrace();
        }

        // The message text serves as a format pattern, and the exception message is its one
        // argument.
        String msg = String.format(Messages.getString("RegistrationWindow.msgRegistrationFailed"), //$NON-NLS-1$
                ex.getMessage());
        JOptionPane.showMessageDialog(this, msg, "Oops...", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }

    protected void handleCancel() {

        // The cancel text is wrapped in an Exception so that both cancel paths share one handler,
        // which prints its stack trace like a failure.
        handleCancel(new Exception(Messages.getString("RegistrationWindow.msgUserCancellation"))); //$NON-NLS-1$
    }

    protected void handleCancel(Throwable ex) {

        cancelled = true;
        ex.printStackTrace();
        // Hiding the dialog ends the modal setVisible(true) in SwingUiService, which then disposes
        // the window.
        setVisible(false);
    }

    /**
     * Should be called when registration succeeds
     */
    public void handleSuccess() {

        successful = true;
        // successful is set before hiding, so the caller sees it as soon as its blocking
        // setVisible(true) returns.
        setVisible(false);
    }
}
