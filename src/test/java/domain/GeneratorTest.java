/*
 * Builds a workbook from a data window filled as a user would and from the shipped undergraduate
 * system. It checks the header cells, the assessment settings, the named ranges, the grade table
 * and the CLO matrix. It then types grades and evaluates the formulas. dataWindow fills the GUI
 * grid, and shown formats a cell through a formula evaluator, so formulas are compared by their
 * results.
 */
package domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import gui.GuiData2;
import gui.GuiDataTest;

class GeneratorTest {

    /** Types the rows into a data window's fields, as a user fills the grid. */
    private static GuiData2 dataWindow(String[][] rows) throws Exception {
        // Each row holds a name, a weight and a maximum grade before its CLO columns, so five
        // columns give two CLOs.
        GuiData2 window = new GuiData2(rows.length, rows[0].length - 3);
        JTextField[][] data = GuiDataTest.grid(window);
        for (int a = 0; a < rows.length; a++) {
            for (int col = 0; col < rows[a].length; col++) {
                data[a][col].setText(rows[a][col]);
            }
        }
        return window;
    }

    private static Cell cell(XSSFSheet sheet, String ref) {
        CellReference r = new CellReference(ref);
        return sheet.getRow(r.getRow()).getCell(r.getCol());
    }

    /** The cell as the user sees it: its value, or its computed result once evaluated. */
    private static String shown(XSSFSheet sheet, String ref) {
        // A new evaluator on each call means no cached result survives the grades typed later in
        // the test.
        return new DataFormatter().formatCellValue(cell(sheet, ref),
                new XSSFFormulaEvaluator(sheet.getWorkbook()));
    }

    @Test
    void buildFillsTheTemplateWithWorkingFormulas() throws Exception {
        GuiData2 window = dataWindow(new String[][] {
            {"Midterm", "40", "50", "100", "0"},
            {"Final", "60", "100", "50", "50"}});
        GradingSystem system =
                GradingSystem.getSystem(GSHtml.parseAll("systems"), "NU Undergraduate");
        // There are three students, and the two 2s give two assessments and two CLOs. No chooser
        // is passed, since only build runs here.
        XSSFWorkbook workbook = new Generator("CS101 Intro", system, "2026", "Fall",
                "Jane Doe", 3, 2, 2, window, null).build();
        window.dispose();
        XSSFSheet grades = workbook.getSheet("Grades");
        XSSFSheet stats = workbook.getSheet("Statistics");

        // Both sheets carry the same header block in C1:C5, with the year and the semester joined
        // by a space.
        for (XSSFSheet sheet : new XSSFSheet[] {grades, stats}) {
            assertEquals("CS101 Intro", shown(sheet, "C1"));
            assertEquals("NU Undergraduate", shown(sheet, "C2"));
            assertEquals("2026 Fall", shown(sheet, "C3"));
            assertEquals("Jane Doe", shown(sheet, "C4"));
            assertEquals(3.0, cell(sheet, "C5").getNumericCellValue());
        }
        // Row 7 holds the weights and row 8 the maximum grades, one column per assessment starting
        // at C.
        assertEquals(40.0, cell(grades, "C7").getNumericCellValue());
        assertEquals(60.0, cell(grades, "D7").getNumericCellValue());
        assertEquals(50.0, cell(grades, "C8").getNumericCellValue());
        assertEquals(100.0, cell(grades, "D8").getNumericCellValue());
        assertEquals("Midterm Final OVERALL LETTER", shown(grades, "C11") + " "
                + shown(grades, "D11") + " " + shown(grades, "E11") + " " + shown(grades, "F11"));
        // The overall grade sums each grade over its maximum times its weight, rounds to two
        // places, and falls back to 0 on an error.
        assertEquals("IFERROR(ROUND(SUM((C14:D14/AssessmentMaxGrades)*AssessmentWeights),2),0)",
                cell(grades, "E14").getCellFormula());
        // The letter cell holds the system's formula applied to the overall cell beside it.
        assertEquals(system.getFormula("E14"), cell(grades, "F14").getCellFormula());
        // Students fill rows 12 to 14, and the last row is closed by a thin bottom border. POI's
        // zero-based row 14 is sheet row 15, which is never created.
        assertEquals(BorderStyle.THIN, cell(grades, "A14").getCellStyle().getBorderBottom());
        assertNull(grades.getRow(14));

        String[][] names = {
            {"AssessmentWeights", "'Grades'!$C$7:$D$7"},
            {"AssessmentMaxGrades", "'Grades'!$C$8:$D$8"},
            {"AssessmentMeanGrades", "'Grades'!$C$9:$D$9"},
            {"Assessment2Grades", "'Grades'!$D$12:$D$14"},
            {"OverallGrades", "'Grades'!$E$12:$E$14"},
            {"LetterGrades", "'Grades'!$F$12:$F$14"},
            {"GradeLabels", "'Statistics'!$C$30:$C$42"},
            {"GradeFrequencies", "'Statistics'!$D$30:$D$42"},
            {"CLOAchievements", "'Statistics'!$K$28:$L$28"},
            {"CLOLabels", "'Statistics'!$K$29:$L$29"},
            {"CLO2AssessmentWeights", "'Statistics'!$L$30:$L$31"}};
        for (String[] name : names) {
            // The name is passed as the assertion message, so a failure names the range.
            assertEquals(name[1], workbook.getName(name[0]).getRefersToFormula(), name[0]);
        }

        String[][] table = system.getTable();
        for (int i = 0; i < table.length; i++) {
            // The grade table is copied from row 30 down, with ranges in B and labels in C.
            assertEquals(table[i][0], shown(stats, "B" + (30 + i)));
            assertEquals(table[i][1], shown(stats, "C" + (30 + i)));
        }
        // Zero-based 29 plus the table length is the first sheet row past the table, which stays
        // empty.
        assertNull(stats.getRow(29 + table.length));
        assertEquals("CLO-1 CLO-2 SUM Midterm Final", shown(stats, "K29") + " "
                + shown(stats, "L29") + " " + shown(stats, "M29") + " " + shown(stats, "J30")
                + " " + shown(stats, "J31"));
        // K30 is the Midterm's 100 for CLO-1 and L31 the Final's 50 for CLO-2, both taken from the
        // typed grid.
        assertEquals(100.0, cell(stats, "K30").getNumericCellValue());
        assertEquals(50.0, cell(stats, "L31").getNumericCellValue());
        // Column M sums each assessment's CLO row.
        assertEquals("SUM(K31:L31)", cell(stats, "M31").getCellFormula());

        // Grades as a user types them: 40/50 at 40% and 90/100 at 60% give 86, a B+.
        double[][] typed = {{40, 90}, {50, 100}, {25, 40}};
        for (int s = 0; s < typed.length; s++) {
            cell(grades, "C" + (12 + s)).setCellValue(typed[s][0]);
            cell(grades, "D" + (12 + s)).setCellValue(typed[s][1]);
        }
        // 50/50 and 100/100 give 100, an A. 25/50 at 40% is 20 and 40/100 at 60% is 24, which
        // gives 44, an F.
        assertEquals("86 B+ 100 A 44 F", shown(grades, "E12") + " " + shown(grades, "F12") + " "
                + shown(grades, "E13") + " " + shown(grades, "F13") + " "
                + shown(grades, "E14") + " " + shown(grades, "F14"));
        // C9 is the Midterm mean: (40 + 50 + 25) / 3 = 38.33.
        assertEquals("38.33", shown(grades, "C9"));
        // Column D counts the students per table row: one each in rows 30, 32 and 40, and none in
        // 31. E32 shows one student of three as a percentage.
        assertEquals("1", shown(stats, "D30"));
        assertEquals("0", shown(stats, "D31"));
        assertEquals("33.33 %", shown(stats, "E32"));
        assertEquals("1", shown(stats, "D40"));
        // K28 is built from rounded means, so it is compared within 0.001.
        assertEquals(76.664, Double.parseDouble(shown(stats, "K28")), 0.001);
        // M30 sums the Midterm's CLO weights, 100 and 0.
        assertEquals("100", shown(stats, "M30"));
    }
}
