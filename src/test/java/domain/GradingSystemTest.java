/*
 * Checks that each grading system's letter formula gives the expected letter at boundary grades,
 * by evaluating it in a one-row workbook. It also checks that the HTML-read systems and the
 * built-in ones agree. GRADUATE and UNDERGRADUATE hold "grade letter" pairs on both sides of
 * cut-offs, such as 95 and 94.9.
 */
package domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

class GradingSystemTest {

    private static final String[] GRADUATE = {
        "100 A", "95 A", "94.9 A-", "90 A-", "89.9 B+", "85 B+", "80 B", "75 B-", "70 C+",
        "65 C", "60 C-", "59.9 F", "0 F"};
    private static final String[] UNDERGRADUATE = {
        "95 A", "94.9 A-", "90 A-", "89.9 B+", "60 C-", "59.9 D+", "55 D+", "54.9 D", "50 D",
        "49.9 F"};

    /** Evaluates the system's letter formula on each grade, as the spreadsheet does. */
    private static void assertLetters(GradingSystem system, String[] cases) throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            Row row = workbook.createSheet().createRow(0);
            Cell grade = row.createCell(0);
            Cell letter = row.createCell(1);
            // The letter formula in B1 reads the grade in A1.
            letter.setCellFormula(system.getFormula("A1"));
            FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
            for (String c : cases) {
                grade.setCellValue(Double.parseDouble(c.split(" ")[0]));
                // Clearing the cache makes each evaluation see the new grade instead of the
                // previous result.
                evaluator.clearAllCachedResultValues();
                assertEquals(c.split(" ")[1], evaluator.evaluate(letter).getStringValue(),
                        system.getName() + " at " + c);
            }
            // A grade that is itself an error, here a division by zero, must give NA.
            grade.setCellFormula("1/0");
            evaluator.clearAllCachedResultValues();
            assertEquals("NA", evaluator.evaluate(letter).getStringValue());
        }
    }

    @Test
    void shippedAndBuiltInScalesGiveTheSameLetters() throws Exception {
        List<GradingSystem> files = GSHtml.parseAll("systems");
        // Expects exactly two shipped files, with the graduate one first in parseAll's order. Each
        // is paired with its built-in counterpart and the matching cases.
        assertEquals(2, files.size());
        GradingSystem[][] pairs = {
            {files.get(0), new GSNUGraduate()},
            {files.get(1), new GSNUUndergraduate()}};
        String[][] cases = {GRADUATE, UNDERGRADUATE};
        for (int i = 0; i < pairs.length; i++) {
            for (GradingSystem system : pairs[i]) {
                assertLetters(system, cases[i]);
            }
            // Both versions must share the same table, and the built-in name is the file's name
            // plus " (Code)".
            assertArrayEquals(pairs[i][1].getTable(), pairs[i][0].getTable());
            assertEquals(pairs[i][0].getName() + " (Code)", pairs[i][1].getName());
        }
    }

    @Test
    void getSystemMatchesTheExactName() {
        GradingSystem graduate = new GSNUGraduate();
        List<GradingSystem> systems = List.of(new GSNUUndergraduate(), graduate);
        assertSame(graduate, GradingSystem.getSystem(systems, "NU Graduate (Code)"));
        // Matching is exact and case-sensitive, so a different case or the name without the suffix
        // finds nothing in this list.
        assertNull(GradingSystem.getSystem(systems, "nu graduate (code)"));
        assertNull(GradingSystem.getSystem(systems, "NU Graduate"));
    }
}
