/*
 * Runs the same checks on both data-window classes through GuiDataSource. grid reads the private
 * data field by reflection, and other tests use it to fill a window as a user would. One test
 * checks the readers' one-based indexes, trimming and defaults. The other starts each class's main
 * and finds the window it shows.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Frame;
import java.lang.reflect.Field;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

public class GuiDataTest {

    /** The window's field grid, one row per assessment. */
    public static JTextField[][] grid(GuiDataSource window) throws Exception {
        // getDeclaredField only sees fields declared in the concrete class that getClass returns,
        // not in a superclass.
        Field field = window.getClass().getDeclaredField("data");
        field.setAccessible(true);
        return (JTextField[][]) field.get(window);
    }

    private static GuiDataSource open(String type, int assessments, int clos) {
        BiFunction<Integer, Integer, GuiDataSource> make =
                type.equals("GuiData1") ? GuiData1::new : GuiData2::new;
        return make.apply(assessments, clos);
    }

    @ParameterizedTest
    @ValueSource(strings = {"GuiData1", "GuiData2"})
    void readersTakeOneBasedNumbersAndFallBackToDefaults(String type) throws Exception {
        GuiDataSource window = open(type, 2, 2);
        JTextField[][] data = grid(window);
        // Row one is valid input with spaces around it; row two is blank or unparseable in each
        // column.
        String[] first = {" Quiz ", " 30 ", "20", "40", "60"};
        String[] second = {"  ", "thirty", "", "x", ""};
        for (int col = 0; col < first.length; col++) {
            data[0][col].setText(first[col]);
            data[1][col].setText(second[col]);
        }

        assertEquals("Quiz", window.getAssessmentName(1));
        assertEquals(30.0, window.getAssessmentWeight(1));
        assertEquals(20.0, window.getAssessmentMaxGrade(1));
        assertEquals(40.0, window.getAssessmentCLO(1, 1));
        assertEquals(60.0, window.getAssessmentCLO(1, 2));

        // A blank name falls back to Assessment- plus its index, an unparsed weight or CLO to 0,
        // and an empty maximum to 100.
        assertEquals("Assessment-2", window.getAssessmentName(2));
        assertEquals(0.0, window.getAssessmentWeight(2));
        assertEquals(100.0, window.getAssessmentMaxGrade(2));
        assertEquals(0.0, window.getAssessmentCLO(2, 1));
        // Index 3 is past the two rows and still gives defaults rather than an exception.
        assertEquals("Assessment-3", window.getAssessmentName(3));
        assertEquals(100.0, window.getAssessmentMaxGrade(3));
        window.dispose();
    }

    @ParameterizedTest
    @ValueSource(strings = {"GuiData1", "GuiData2"})
    void mainOpensAWindowForThreeAssessmentsAndFiveCLOs(String type) throws Exception {
        Consumer<String[]> main = type.equals("GuiData1") ? GuiData1::main : GuiData2::main;
        main.accept(new String[0]);
        // Waits for the events main posted, so its window is showing before the search.
        SwingUtilities.invokeAndWait(() -> { });
        for (Frame frame : Frame.getFrames()) {
            // Matches by simple class name because windows of both classes may be open. There are
            // three rows, and 3 + 5 = 8 columns for the five CLOs.
            if (frame.getClass().getSimpleName().equals(type) && frame.isShowing()) {
                assertEquals("Assessments and CLOs", frame.getTitle());
                assertEquals(3, grid((GuiDataSource) frame).length);
                assertEquals(8, grid((GuiDataSource) frame)[0].length);
                frame.dispose();
                return;
            }
        }
        fail(type + " showed no window");
    }
}
