package com.zentatra.myfile.license;

import com.google.gson.Gson;
import com.zentatra.myfile.preview.transport.EvaluationRequest;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import name.belvaza.libraries.license.ui.swing.HtmlPane;
import name.belvaza.libraries.license.ui.swing.IEvaluationHandler;
import name.belvaza.libraries.license.ui.swing.Messages;

import org.apache.commons.io.IOUtils;
import org.apache.commons.validator.routines.EmailValidator;

/*
 * Handler that shows form so that potential clients can send their
 * information to the developer of this software to facilitate the
 * process of applying for a trial period for evaluation.
 */
public class EvaluationRequestForm extends JDialog {
    private static final long serialVersionUID = 1L;

    private URL endpoint;

    /*
     * TODO:
     * Instead of using FormPanel, use GroupLayout.
     */
    
    private JTextField txtFirstName, txtLastName, txtEmail;
    private FormPanel frmEvaluationRequest;

    /* Create a new form that submits its request to the given URL. */
    public EvaluationRequestForm(URL endpoint) {
        this.endpoint = endpoint;
        initGui();
    }

    public static class EvaluationHandler implements IEvaluationHandler {
        public static void register() {
            // The handler is made known by class name through a system property, not by passing an
            // instance.
            System.setProperty("hxlicense.evaluationHandler", EvaluationHandler.class.getName());
        }

        @Override
        public void run() {
            try {
                EvaluationRequestForm f = new EvaluationRequestForm(
                        new URL(Configuration.getEvaluationEndpoint()));
                // Modal, so setVisible blocks run() until the dialog is closed.
                f.setModal(true);
                f.setVisible(true);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    protected void initGui() {
        setTitle(Messages.getString("EvaluationRequestForm.titleEvaluationRequest"));

        getContentPane().setLayout(new BorderLayout());
        JPanel mainPane = new JPanel();
        mainPane.setLayout(new BorderLayout());
        getContentPane().add(mainPane, BorderLayout.CENTER);

        int padding = 12;
        mainPane.setBorder(BorderFactory.createEmptyBorder(
                padding, padding, padding, padding));

        JPanel titlePane = new JPanel();
        titlePane.setLayout(new BorderLayout());
        mainPane.add(titlePane, BorderLayout.NORTH);

        JLabel lblTitle = new JLabel(Messages.getString("EvaluationRequestForm.labelTitle"));
        // Setting title's font to bold.
        Font font = lblTitle.getFont();
        // Keeps the existing style, adds bold and scales the size by 1.8. A 12pt font becomes
        // 21pt, because the int cast truncates 21.6.
        lblTitle.setFont(new Font(font.getName(), font.getStyle() | Font.BOLD, (int) (font.getSize() * 1.8)));
        titlePane.add(lblTitle, BorderLayout.NORTH);

        HtmlPane msgDescription = new HtmlPane();
        msgDescription.setText(Messages.getString("EvaluationRequestForm.messageDescription"));
        int msgPadding = 8;
        msgDescription.setBorder(BorderFactory.createEmptyBorder(msgPadding, msgPadding, msgPadding, msgPadding));

        titlePane.add(msgDescription);

        // TODO: Generalize to use GroupLayout.
        frmEvaluationRequest = new FormPanel();
        mainPane.add(frmEvaluationRequest, BorderLayout.CENTER);
        frmEvaluationRequest.addRow(
                Messages.getString("EvaluationRequestForm.labelFirstName"), 
                txtFirstName = new JTextField());
        frmEvaluationRequest.addRow(
                Messages.getString("EvaluationRequestForm.labelLastName"), 
                txtLastName = new JTextField());
        frmEvaluationRequest.addRow(
                Messages.getString("EvaluationRequestForm.labelEmailAddress"),
                txtEmail = new JTextField());

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
        this.getContentPane().add(buttonPane, BorderLayout.SOUTH);

        JButton btnCancel = new JButton();
        buttonPane.add(btnCancel);
        btnCancel.setText(Messages.getString("EvaluationRequestForm.buttonCancel"));
        btnCancel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Hides the dialog before disposing of it. No request is sent.
                EvaluationRequestForm.this.setVisible(false);
                EvaluationRequestForm.this.dispose();
            }
        });

        JButton btnSubmit = new JButton();
        buttonPane.add(btnSubmit);
        btnSubmit.setText(Messages.getString("EvaluationRequestForm.buttonSubmit"));
        btnSubmit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Validate before submitting. Invalid input only shows the error dialog and leaves
                // the form open for correction.
                JComponent[] problematicFields = validateForm();
                if (problematicFields.length == 0) {
                    final JFrame spinner = createSpinner(
                            EvaluationRequestForm.this, 
                            "Submitting your request...");
                    // Show some kind of spinner during submit requests.
                    new Thread(new Runnable() {
                        @Override public void run() {
                            try {
                                submit();
                                spinner.setVisible(false);
                                JOptionPane.showMessageDialog(
                                        EvaluationRequestForm.this, 
                                        Messages.getString("EvaluationRequestForm.messageThankYou"), 
                                        Messages.getString("EvaluationRequestForm.titleThankYou"), 
                                        JOptionPane.INFORMATION_MESSAGE);
                                EvaluationRequestForm.this.dispose();
                            } catch (IOException ex) {
                                spinner.setVisible(false);
                                JOptionPane.showMessageDialog(
                                        EvaluationRequestForm.this, 
                                        ex.toString(), 
                                        Messages.getString("EvaluationRequestForm.titleNetworkError"), 
                                        JOptionPane.ERROR_MESSAGE);
                                ex.printStackTrace();
                            } finally {
                                // Runs on both success and failure, so the spinner window is
                                // always released.
                                spinner.dispose();
                            }
                        }
                    }).start();
                } else {
                    String[] problematicFieldLabels
                            = new String[problematicFields.length];
                    // Maps each rejected component back to the label text it was added with in
                    // FormPanel.addRow.
                    for (int idx = 0; idx < problematicFields.length; idx++) {
                        problematicFieldLabels[idx] = frmEvaluationRequest.getLabel(problematicFields[idx]);
                    }
                    String msg = String.format(
                            Messages.getString("EvaluationRequestForm.messageInvalidInput"),
                            removeBracket(Arrays.toString(problematicFieldLabels)));
                    JOptionPane.showMessageDialog(
                            EvaluationRequestForm.this,
                            msg,
                            Messages.getString("EvaluationRequestForm.messageInvalidInput"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }

            // An undecorated frame holding a single label, centred on the given component and
            // shown at once. The caller must dispose it.
            private JFrame createSpinner(Component center, String prompt) {
                JFrame spinner = new JFrame();
                spinner.setUndecorated(true);
                spinner.setLayout(new CardLayout());
                JLabel label = new JLabel(prompt);
                spinner.add(label);
                // Change font to bold.
                Font font = label.getFont();
                // Scales by 1.4, so a 12pt font becomes 16pt after truncation.
                label.setFont(new Font(font.getName(), font.getStyle() | Font.BOLD,
                        (int) (font.getSize() * 1.4)));
                spinner.pack();
                spinner.setLocationRelativeTo(center);
                spinner.setVisible(true);
                return spinner;
            }

            private String removeBracket(String text) {
                // Drops the first and last character. It expects text wrapped in one bracket pair,
                // as Arrays.toString produces.
                return text.substring(1, text.length() - 1);
            }
        });
        pack();
    }

    /**
     * Posts the three field values as a UTF-8 JSON body. Any status from 200 to 299 counts as
     * success.
     */
    protected void submit() throws IOException, UnsuccessfullHttpRequestException {
        EvaluationRequest req = new EvaluationRequest(txtFirstName.getText(),
                txtLastName.getText(), txtEmail.getText());
        String reqStr = new Gson().toJson(req);

        HttpURLConnection conn = (HttpURLConnection) endpoint.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        conn.setDoInput(true);

        OutputStream os = conn.getOutputStream();

        os.write(reqStr.getBytes(StandardCharsets.UTF_8));
        os.close();

        // The status code is read before the body so it can decide between success and the
        // exception below.
        int sc = conn.getResponseCode();
        InputStream is = conn.getInputStream();
        String respBody = IOUtils.toString(is, "utf8");

        if (sc >= 200 && sc < 300) {
            // Success.
            return;
        } else {
            throw new UnsuccessfullHttpRequestException(sc, respBody);
        }
    }

    // Return a list of the problematic fields.
    protected JComponent[] validateForm() {
        // A set, so a field that is both empty and an invalid email is listed only once. Iteration
        // order, and so the order of the labels in the message, is not fixed.
        HashSet<JComponent> exceptions = new HashSet<JComponent>();
        JTextField[] nonEmptyFields = { txtFirstName, txtLastName, txtEmail };
        for (JTextField field : nonEmptyFields) {
            if (field.getText().trim().length() == 0) exceptions.add(field);
        }
        // Checked on the untrimmed text, apart from the empty-field check above.
        if (!EmailValidator.getInstance().isValid(txtEmail.getText()))
            exceptions.add(txtEmail);
        return exceptions.toArray(new JComponent[exceptions.size()]);
    }
    
    // TODO: Remove to another more generic library.
    private static class FormPanel extends JPanel {
        private static final long serialVersionUID = 187350405170440672L;
        
        /**
         * The row index for the next addRow call, and so the number of rows added so far.
         */
        private int size = 0;
        
        private Map<JComponent, String> labelMap = new HashMap<JComponent, String>();

        public FormPanel() {
            super();
            setLayout(new GridBagLayout());
        }
        
        /**
         * The label goes in column 0, anchored left. The component goes in column 1 and takes all
         * the extra width. Adding the same component again overwrites its stored label.
         */
        public void addRow(String label, JComponent comp) {
            GridBagConstraints gbcLabel = new GridBagConstraints();
            GridBagConstraints gbcComp = new GridBagConstraints();
            gbcLabel.gridx = 0;
            gbcLabel.gridy = size;
            gbcLabel.anchor = GridBagConstraints.WEST;
            gbcComp.gridx = 1;
            gbcComp.gridy = size;
            gbcComp.weightx = 1;
            gbcComp.fill = GridBagConstraints.HORIZONTAL;
            this.add(new JLabel(label), gbcLabel);
            this.add(comp, gbcComp);
            size++;
            labelMap.put(comp, label);
        }
        
        public String getLabel(JComponent comp) {
            // Returns null for a component that was never added through addRow.
            return labelMap.get(comp);
        }

        
    }

    public static class UnsuccessfullHttpRequestException extends IOException {
        private static final long serialVersionUID = 3029974458573435664L;
        public int statusCode;
        public String responseBody;

        public UnsuccessfullHttpRequestException() {}

        public UnsuccessfullHttpRequestException(int statusCode, String responseBody) {
            this.statusCode = statusCode;
            this.responseBody = responseBody;
        }

        @Override
        public String toString() {
            return String.format("Unsuccessful HTTP Request with status code %d: %s", statusCode, responseBody);
        }
    }

    public static void main(String[] args) throws MalformedURLException {
        EvaluationRequestForm f = new EvaluationRequestForm(
                new URL("http://localhost:8888/license/evaluation_request"));
        f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        f.setVisible(true);
    }
}
