package lib;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Save dialog that keeps one file filter, adds the filter's first extension to a name that lacks
 * one, and asks before an existing file is overwritten.
 */
public class VerifiedFileChooser {

    private final Component parent;
    private final JFileChooser chooser;
    private final FileNameExtensionFilter filter;

    /**
     * A null directory starts the chooser in its default folder; selectedFile is offered first.
     */
    public VerifiedFileChooser(Component parent, File directory, File selectedFile,
                               String description, String... extensions) {
        this.parent = parent;
        this.chooser = new JFileChooser(directory);
        this.filter = new FileNameExtensionFilter(description, extensions);
        chooser.setFileFilter(filter);
        chooser.setSelectedFile(selectedFile);
    }

    /**
     * Returns the chosen file, or null when the user cancels or declines to overwrite it.
     */
    public File getSaveTarget(String title, String confirmTitle) {
        chooser.setDialogTitle(title);
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (!filter.accept(file)) {
            file = new File(file.getPath() + "." + filter.getExtensions()[0]);
        }
        if (file.exists()) {
            int answer = JOptionPane.showConfirmDialog(parent,
                    file.getName() + " already exists. Overwrite it?",
                    confirmTitle, JOptionPane.YES_NO_OPTION);
            if (answer != JOptionPane.YES_OPTION) {
                return null;
            }
        }
        return file;
    }
}
