/*
 * Works Swing windows from a test thread. Windows are found by polling Window.getWindows for one
 * whose collected texts contain a string, and buttons, labels and fields are found by a
 * depth-first walk of the component tree. Clicks are queued on the event thread without waiting,
 * so a click that opens a modal dialog does not block the test, while typing waits until the texts
 * are set. Every wait polls every 50 ms and fails with an AssertionError after 20 seconds.
 */
package testsupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Finds the program's windows and works their buttons and fields as a user would.
 */
public final class SwingDriver {

    private SwingDriver() {
    }

    /** Waits for a showing window whose title or texts contain the given text. */
    public static Window window(String text) throws InterruptedException {
        // A one-element array lets the lambda hand the match back; the first showing window in
        // getWindows order that matches wins.
        Window[] found = new Window[1];
        waitFor("a window showing \"" + text + "\"", () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && texts(w).contains(text)) {
                    found[0] = w;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before the deadline, so one that is already true returns at
        // once; 20000 ms at 50 ms a poll is roughly 400 polls.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** The title and the texts of every label, button and text component, one a line. */
    public static String texts(Container container) {
        StringBuilder sb = new StringBuilder();
        // Only a Dialog's title is added, so a frame is matched by its labels and buttons, not by
        // its title.
        if (container instanceof Dialog) {
            sb.append(((Dialog) container).getTitle()).append('\n');
        }
        // Text components include fields, so text typed into a field also counts toward a match.
        for (Component c : components(container, Component.class)) {
            String text = c instanceof JLabel ? ((JLabel) c).getText()
                    : c instanceof AbstractButton ? ((AbstractButton) c).getText()
                    : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
            if (text != null) {
                sb.append(text).append('\n');
            }
        }
        return sb.toString();
    }

    /** Clicks the button or link whose text contains the given text, without waiting for it. */
    public static void click(Window window, String text) {
        for (Component c : components(window, Component.class)) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getText().contains(text)) {
                // invokeLater rather than invokeAndWait: doClick may open a modal dialog, and
                // waiting for it would hang the test.
                SwingUtilities.invokeLater(((AbstractButton) c)::doClick);
                return;
            }
            if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(text)) {
                // A label has no click action, so a synthetic MOUSE_CLICKED with one click at
                // (1,1) is sent to reach its mouse listeners.
                SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 1, 1, 1, false)));
                return;
            }
        }
        // The window's texts go into the message to show what was there instead.
        throw new AssertionError("no \"" + text + "\" in " + texts(window));
    }

    /** Types into the window's text fields, in their order. */
    public static void type(Window window, String... texts) throws Exception {
        List<JTextField> fields = components(window, JTextField.class);
        // Field i gets texts[i] in depth-first order; more texts than fields ends in an index
        // error, while fewer texts leave the remaining fields untouched.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < texts.length; i++) {
                fields.get(i).setText(texts[i]);
            }
        });
    }

    /**
     * Pre-order walk: each component is tested before its children, and a matching container is
     * both returned and searched.
     */
    private static <T> List<T> components(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(components((Container) c, type));
            }
        }
        return found;
    }
}
