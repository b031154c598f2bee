/*
 * Drives the main window as a user would, through its private fields read by reflection: filling
 * text fields, choosing combo items and pressing buttons on the event thread. press captures
 * standard error, where the window reports bad input, and returns it for the checks. Each test
 * starts a fresh window and disposes every frame afterwards.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import lib.Dialogs;

/**
 * The 60-second limit applies to each test, so a dialog that never closes cannot hang the run.
 */
@Timeout(60)
class GuiMainTest {

    private GuiMain frame;

    @BeforeEach
    void start() throws Exception {
        GuiMain.main(new String[0]);
        // Flushes the event queue, so the window main posted is showing when the frames are
        // searched.
        SwingUtilities.invokeAndWait(() -> { });
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            if (f instanceof GuiMain && f.isShowing()) {
                frame = (GuiMain) f;
            }
        }
    }

    @AfterEach
    void close() {
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            // Disposes every frame, including data windows a test opened, so none carries over to
            // the next test.
            f.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String name) throws Exception {
        Field field = GuiMain.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(frame);
    }

    private void type(String field, String text) throws Exception {
        this.<JTextField>get(field).setText(text);
    }

    /** Presses the button on the event thread and lets what it posted run. */
    private String press(String button) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try {
            // Clicking on the event thread matches a real press, and the empty second call runs
            // anything the handler queued.
            SwingUtilities.invokeAndWait(this.<JButton>get(button)::doClick);
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            System.setErr(err);
        }
        return buffer.toString();
    }

    private static List<String> items(JComboBox<String> box) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++) {
            items.add(box.getItemAt(i));
        }
        return items;
    }

    @Test
    void startShowsTheSystemsYearsAndSemesters() throws Exception {
        assertEquals("Course Statistics", frame.getTitle());
        assertFalse(frame.getIconImages().isEmpty());
        JComboBox<String> system = get("cbSystem");
        // The two HTML-read systems come before the built-in ones, and the first is selected.
        assertEquals(List.of("NU Graduate", "NU Undergraduate", "NU Graduate (Code)",
                "NU Undergraduate (Code)"), items(system));
        assertEquals("NU Graduate", system.getSelectedItem());

        int year = Calendar.getInstance().get(Calendar.YEAR);
        JComboBox<String> years = get("cbYear");
        // Years run from two before to two after the current year, with the current one chosen.
        // Both boxes also accept typed values.
        assertEquals(List.of("" + (year - 2), "" + (year - 1), "" + year, "" + (year + 1),
                "" + (year + 2)), items(years));
        assertEquals("" + year, years.getSelectedItem());
        JComboBox<String> semesters = get("cbSemester");
        assertEquals(List.of("Spring", "Summer", "Fall"), items(semesters));
        assertTrue(years.isEditable() && semesters.isEditable());
    }

    @Test
    void setDataOpensTheGridAndReplacesItOnlyForValidCounts() throws Exception {
        type("tfNumAssessments", "3");
        type("tfNumCLOs", "4");
        press("bSetData");
        GuiDataSource first = get("guiDataSource");
        assertTrue(first instanceof GuiData2 && first.isShowing());
        assertEquals(3, GuiDataTest.grid(first).length);
        // Three columns for name, weight and maximum, plus one per CLO, give 7.
        assertEquals(7, GuiDataTest.grid(first)[0].length);

        // Pressing again with valid counts opens a new window and disposes the old one.
        press("bSetData");
        GuiDataSource second = get("guiDataSource");
        assertNotSame(first, second);
        assertFalse(first.isDisplayable());

        type("tfNumCLOs", "0");
        // Zero CLOs and a blank count are both refused with a message on standard error, and the
        // current window stays in place and showing.
        assertTrue(press("bSetData").contains("At least 1 course learning outcome (CLO) required."));
        type("tfNumCLOs", " ");
        assertTrue(press("bSetData").contains("NumberFormatException"));
        assertSame(second, get("guiDataSource"));
        assertTrue(second.isShowing());
    }

    @Test
    void generateSavesTheWorkbookForTheForm(@TempDir File dir) throws Exception {
        type("tfCourse", "CS101 Intro");
        type("tfCoordinator", "Jane Doe");
        type("tfNumStudents", "3");
        type("tfNumAssessments", "2");
        type("tfNumCLOs", "2");
        this.<JComboBox<String>>get("cbSystem").setSelectedItem("NU Undergraduate (Code)");
        this.<JComboBox<String>>get("cbSemester").setSelectedItem("Fall");

        // With no data window yet, generating fails, and the error is reported on standard error
        // rather than thrown to the test.
        assertTrue(press("bGenerateAndSaveExcel").contains("NullPointerException"));

        press("bSetData");
        GuiDataTest.grid(get("guiDataSource"))[0][0].setText("Midterm");
        type("tfNumStudents", "0");
        // A student count of 0 is refused before any file is chosen.
        assertTrue(press("bGenerateAndSaveExcel").contains("At least 1 student required."));

        type("tfNumStudents", "3");
        // invokeLater is used because the save dialog is modal and would block the test thread.
        // answer then finds the chooser and picks the target.
        SwingUtilities.invokeLater(this.<JButton>get("bGenerateAndSaveExcel")::doClick);
        File target = new File(dir, "course.xlsx");
        Dialogs.answer(JFileChooser.class, chooser -> {
            // The chooser offers CourseStatistics.xlsx by default.
            assertEquals("CourseStatistics.xlsx", chooser.getSelectedFile().getName());
            chooser.setSelectedFile(target);
            chooser.approveSelection();
        });
        // Lets the save finish before the file is read.
        SwingUtilities.invokeAndWait(() -> { });

        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(target))) {
            XSSFSheet grades = workbook.getSheet("Grades");
            // POI indexes are zero-based: row 1, cell 2 is C2; row 10 is header row 11; row 14 is
            // sheet row 15, just past three students; and Statistics row 28, column 11 is L29.
            assertEquals("NU Undergraduate (Code)",
                    grades.getRow(1).getCell(2).getStringCellValue());
            // The year box defaults to the current year, and the grid's blank second name falls
            // back to Assessment-2.
            assertEquals(Calendar.getInstance().get(Calendar.YEAR) + " Fall",
                    grades.getRow(2).getCell(2).getStringCellValue());
            assertEquals("Midterm", grades.getRow(10).getCell(2).getStringCellValue());
            assertEquals("Assessment-2", grades.getRow(10).getCell(3).getStringCellValue());
            assertNull(grades.getRow(14));
            assertEquals("CLO-2", workbook.getSheet("Statistics").getRow(28).getCell(11)
                    .getStringCellValue());
        }
    }
}
