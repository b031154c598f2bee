/*
 * Checks the cell and range address helpers through their printed demo lines, their column-letter
 * conversion and their moves. printed swaps System.out for a buffer while a main runs, and
 * restores it in finally so a main that throws cannot leave the output captured.
 */
package domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class AddressTest {

    private static String printed(Consumer<String[]> main) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            main.accept(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Joining lines with spaces lets a whole demo be compared as one string, and trim drops
        // the separator after the last line.
        return buffer.toString().replace(System.lineSeparator(), " ").trim();
    }

    @Test
    void mainsPrintTheirDemoLines() {
        assertEquals("P11 P$11 $P11 $P$11 'Grades'!P11 'Grades'!P$11 'Grades'!$P11"
                + " 'Grades'!$P$11 P11", printed(SCell::main));
        assertEquals("P11:X16 P$11:X16 $P11:X16 $P$11:X16 P11:X$16 P11:$X16 P11:$X$16"
                + " $P$11:$X$16 'Grades'!P11:X16 'Grades'!P$11:X16 'Grades'!$P11:X16"
                + " 'Grades'!$P$11:X16 'Grades'!P11:X$16 'Grades'!P11:$X16 'Grades'!P11:$X$16"
                + " 'Grades'!$P$11:$X$16 P11:X16", printed(SRange::main));
    }

    @Test
    void columnLettersAreBijectiveBase26() {
        // Letters count in bijective base 26 from column 0: column 26 follows Z with AA, and 702
        // follows ZZ with AAA.
        String[] expected = {"A", "Z", "AA", "AZ", "BA", "ZZ", "AAA"};
        int[] columns = {0, 25, 26, 51, 52, 701, 702};
        for (int i = 0; i < columns.length; i++) {
            assertEquals(expected[i], SCell.getExcelColumnDesignator(columns[i]));
        }
        // A negative column gives an empty string, not an exception.
        assertEquals("", SCell.getExcelColumnDesignator(-1));
    }

    @Test
    void movesAndRangesLeaveTheCellsDecorationsOut() {
        SCell cell = new SCell(0, 0).withSheet("Grades").fixCol();
        assertEquals("C3", cell.down(2).right(2).toString());
        assertEquals("B2", new SCell(2, 3).up(1).left(2).toString());
        // From A1, toRange(6, 3) spans 6 rows down and 3 columns right to D7. Moved cells and
        // ranges print bare, while the source cell keeps its sheet and fixed column.
        assertEquals("A1:D7", cell.toRange(6, 3).toString());
        assertEquals("'Grades'!$A1", cell.toString());
    }
}
