/*
 * A read-only JTextPane that renders HTML, with a background matching the platform's window or
 * control colour, used for the formatted message areas of the dialogs.
 */
package name.belvaza.libraries.license.ui.swing;

import java.awt.SystemColor;

import javax.swing.JTextPane;
import javax.swing.text.StyledDocument;

public class HtmlPane extends JTextPane {

    // =========================================================================
    // CONSTANTS
    // =========================================================================
    private static final boolean flagMacOs = (System.getProperty("os.name")
            .toLowerCase().contains("mac os"));
    private static final long serialVersionUID = 3600715263256223981L;

    // =========================================================================
    // CONSTRUCTORS
    // =========================================================================
    public HtmlPane() {

        super();
        init();
    }

    public HtmlPane(final StyledDocument doc) {

        super(doc);
        init();
    }

    // =========================================================================
    // PRIVATE METHODS
    // =========================================================================
    private void init() {

        // On macOS, as detected from the os.name property, the window colour is used; elsewhere
        // the control colour is used.
        if (flagMacOs) {
            setBackground(SystemColor.window);
        }
        else {
            setBackground(SystemColor.control);
        }

        // Installs the HTML editor kit, so later setText calls render the markup instead of
        // showing the tags.
        setContentType("text/html");
        setEditable(false);
    }
}
