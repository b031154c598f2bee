/*
 * Checks saving a workbook through VerifiedFileChooser: the extension being added, the overwrite
 * question, cancelling, and a failed write. save runs Generator.save on another thread because the
 * dialogs are modal. The test thread answers them with Dialogs.answer, then waits on the future,
 * which carries any exception from the save.
 */
package lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import domain.Generator;

class VerifiedFileChooserTest {

    @TempDir
    File dir;

    /** Runs Generator.save through the chooser the way GuiMain sets it up, off the event thread. */
    private CompletableFuture<Void> save() {
        VerifiedFileChooser chooser = new VerifiedFileChooser(null, dir,
                new File("CourseStatistics.xlsx"), "Excel Files", "xlsx");
        // Only the chooser is given, as these tests call save alone; the system and data window
        // are null.
        Generator generator = new Generator("", null, "", "", "", 1, 1, 1, null, chooser);
        return CompletableFuture.runAsync(() -> {
            try {
                generator.save(new XSSFWorkbook());
            } catch (Exception e) {
                // Wrapping keeps the checked exception as the cause, so join and get can rethrow
                // it.
                throw new CompletionException(e);
            }
        });
    }

    private void choose(File file) throws Exception {
        Dialogs.answer(JFileChooser.class, chooser -> {
            // The expected title shows that Generator sets up the dialog before it is shown.
            assertEquals("Save File", chooser.getDialogTitle());
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    void nameWithoutExtensionIsSavedAsXlsx() throws Exception {
        CompletableFuture<Void> saving = save();
        // "grades" does not pass the xlsx filter, so the filter's first extension is appended and
        // only grades.xlsx is written.
        choose(new File(dir, "grades"));
        saving.get(10, TimeUnit.SECONDS);

        assertTrue(new File(dir, "grades.xlsx").length() > 0);
        assertFalse(new File(dir, "grades").exists());
    }

    @Test
    void existingFileIsOverwrittenOnlyOnYesAndCancelWritesNothing() throws Exception {
        File existing = new File(dir, "old.xlsx");
        Files.writeString(existing.toPath(), "keep");

        CompletableFuture<Void> saving = save();
        choose(existing);
        // Answering no makes getSaveTarget return null, so the old content stays.
        Dialogs.answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.NO_OPTION));
        saving.get(10, TimeUnit.SECONDS);
        assertEquals("keep", Files.readString(existing.toPath()));

        saving = save();
        // Cancelling writes nothing, so the folder still holds only old.xlsx.
        Dialogs.answer(JFileChooser.class, JFileChooser::cancelSelection);
        saving.get(10, TimeUnit.SECONDS);
        assertEquals(1, dir.list().length);

        saving = save();
        choose(existing);
        Dialogs.answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.YES_OPTION));
        saving.get(10, TimeUnit.SECONDS);
        // Answering yes replaces the four bytes with the workbook, which is longer.
        assertTrue(existing.length() > "keep".length());
    }

    @Test
    void failedWriteReleasesTheFile() throws Exception {
        // A target on a full disk: every write fails.
        File full = new File(dir, "full.xlsx");
        // File.exists follows the link, so the overwrite question is asked before the write fails.
        // This relies on Linux device files.
        Files.createSymbolicLink(full.toPath(), Paths.get("/dev/full"));

        CompletableFuture<Void> saving = save();
        choose(full);
        Dialogs.answer(JOptionPane.class, pane -> pane.setValue(JOptionPane.YES_OPTION));
        // join rethrows the failure wrapped in CompletionException.
        assertThrows(CompletionException.class, saving::join);

        // Each entry under /proc/self/fd links to something the process has open. After the failed
        // write, none may still point at /dev/full.
        try (Stream<Path> open = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(open.anyMatch(fd -> Paths.get("/dev/full").equals(target(fd))));
        }
    }

    private static Path target(Path fd) {
        try {
            // An entry that cannot be read counts as no match.
            return Files.readSymbolicLink(fd);
        } catch (IOException e) {
            return null;
        }
    }
}
