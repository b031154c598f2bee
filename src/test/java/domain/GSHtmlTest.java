/*
 * Checks reading grading systems from HTML files in a temporary folder. write builds a page whose
 * Label, Order, Formula and Table elements carry padding, an HTML entity and a line break. The
 * tests show that reading trims the text, decodes the entity and drops the formula's whitespace.
 * parseAll is checked for its sort order, for skipping other or unreadable files, and for a
 * missing folder.
 */
package domain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GSHtmlTest {

    @TempDir
    File dir;

    private void write(String name, String label, String order) throws Exception {
        Files.writeString(new File(dir, name).toPath(), "<html><body><h1 id='Label'> " + label
                + " </h1><span id='Order'>" + order + "</span><pre id='Formula'>IF(CELL &gt;= 50,\n"
                + "  \"P\", \"F\")</pre><table id='Table'><tr><td> [50-100] </td><td>P</td></tr>"
                + "<tr><td>[0-50)</td><td>F</td></tr></table></body></html>");
    }

    @Test
    void readsOneFileAndPrintsIt() throws Exception {
        write("pass.html", "Pass Fail", "3");
        GSHtml system = new GSHtml(new File(dir, "pass.html"));

        assertEquals("Pass Fail", system.getName());
        // getFormula puts the given reference where the stored formula says CELL, while print
        // below keeps CELL as it is.
        assertEquals("IF(B2>=50,\"P\",\"F\")", system.getFormula("B2"));
        assertArrayEquals(new String[][] {{"[50-100]", "P"}, {"[0-50)", "F"}}, system.getTable());

        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            system.print();
        } finally {
            System.setOut(out);
        }
        // print lists each table row on its own indented line, with the cells joined by a comma.
        assertEquals(List.of("Label   : Pass Fail", "Order   : 3",
                "Formula : IF(CELL>=50,\"P\",\"F\")", "Table   : ", "  [50-100], P", "  [0-50), F"),
                buffer.toString().lines().collect(Collectors.toList()));
    }

    @Test
    void parseAllSortsByOrderThenLabelAndSkipsWhatItCannotRead() throws Exception {
        write("one.html", "Zed", "2");
        write("two.html", "Beta", "1");
        write("three.html", "Alpha", "1");
        // notes.txt never appears in the result, and bad.html's order "first" is not a number, so
        // that file is skipped.
        write("notes.txt", "Text", "0");
        write("bad.html", "Bad", "first");

        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        List<GradingSystem> systems;
        try {
            systems = GSHtml.parseAll(dir.getPath());
        } finally {
            System.setErr(err);
        }
        assertEquals(List.of("Alpha", "Beta", "Zed"),
                systems.stream().map(GradingSystem::getName).collect(Collectors.toList()));
        // The parse error is written to standard error rather than thrown, which is why the test
        // captures System.err.
        assertTrue(buffer.toString().contains("NumberFormatException"));

        // A folder that does not exist gives an empty list, not an exception.
        assertTrue(GSHtml.parseAll(new File(dir, "missing").getPath()).isEmpty());
    }
}
