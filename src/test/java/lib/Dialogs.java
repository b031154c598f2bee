package lib;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: waits for a showing dialog that holds a component of the given type and acts on
 * that component on the event thread, as a user answering the dialog would.
 */
public final class Dialogs {

    private Dialogs() {
    }

    public static <T extends Component> void answer(Class<T> type, Consumer<T> action)
            throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                T component = window instanceof JDialog && window.isShowing()
                        ? find(((JDialog) window).getContentPane(), type) : null;
                if (component != null) {
                    SwingUtilities.invokeAndWait(() -> action.accept(component));
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with a " + type.getSimpleName() + " showed");
    }

    private static <T extends Component> T find(Container parent, Class<T> type) {
        if (type.isInstance(parent)) {
            return type.cast(parent);
        }
        for (Component child : parent.getComponents()) {
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
