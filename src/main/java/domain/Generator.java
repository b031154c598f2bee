/*
 * Builds a grade-tracking spreadsheet from a template file. build() opens the template and lays
 * out and borders the Grades and Statistics sheets to fit the configured numbers of students,
 * assessments and CLOs. It then registers named ranges over those areas, fills header values from
 * the constructor fields and the DataSource, and writes formulas that mostly refer to cells
 * through those named ranges. Every position is a zero-based row and column index tied to the
 * template's layout, so the template and this class must agree. save() is a separate step that
 * writes a workbook to a file picked through the VerifiedFileChooser; no formulas are evaluated
 * here, so results appear only when a spreadsheet program recalculates.
 */
package domain;

import java.io.File;
import java.io.FileOutputStream;

import lib.VerifiedFileChooser;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.ss.util.RegionUtil;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Generator {

    private final String codeAndTitle;
    private final GradingSystem grading;
    private final String year;
    private final String semester;
    private final String coordinator;
    /**
     * Number of student rows; the student table starts at zero-based row 11 of Grades and ends at
     * row 10 + numStudents.
     */
    private final int numStudents;
    /**
     * Number of assessments: each takes one column on Grades from column 2 (C) and one row of the
     * Statistics CLO table from row 29, and DataSource lookups use 1-based assessment numbers.
     */
    private final int numAssessments;
    /**
     * Number of CLO columns on Statistics, starting at column 10 (K), with one SUM column after
     * them.
     */
    private final int numCLOs;

    /**
     * Queried during build() for per-assessment weights, max grades, names and CLO weights, always
     * with 1-based assessment and CLO numbers.
     */
    private final DataSource dataSource;
    /**
     * Used only by save(), to pick the output file.
     */
    private final VerifiedFileChooser excelFileChooser;

    public Generator(String codeAndTitle, GradingSystem grading, String year,
                     String semester, String coordinator, int numStudents, int numAssessments,
                     int numCLOs, DataSource dataSource, VerifiedFileChooser excelFileChooser) {
        this.codeAndTitle = codeAndTitle;
        this.grading = grading;
        this.year = year;
        this.semester = semester;
        this.coordinator = coordinator;
        this.numStudents = numStudents;
        this.numAssessments = numAssessments;
        this.numCLOs = numCLOs;

        this.dataSource = dataSource;
        this.excelFileChooser = excelFileChooser;
    }

    /**
     * Adds a new workbook-scoped name pointing at reference; build() uses it for names this class
     * introduces, while modifyNamedRange handles names the template already defines.
     */
    public void createNamedRange(XSSFWorkbook workbook, String rangeName, String reference) {
        Name namedRange = workbook.createName();
        namedRange.setNameName(rangeName);
        namedRange.setRefersToFormula(reference);
    }

    public void modifyNamedRange(XSSFWorkbook workbook, String rangeName, String reference) {
        // getName returns null when the template does not define rangeName, so every name passed
        // here must already exist in the template, or the next line throws a NullPointerException.
        Name namedRange = workbook.getName(rangeName);
        namedRange.setRefersToFormula(reference);
    }

    /**
     * Returns the filled workbook without saving it. The steps run in a fixed order because later
     * ones read what earlier ones set: cells are created, aligned and bordered, then named ranges,
     * values and formulas are written, then fill styles are cloned from the already-bordered
     * cells, and columns are auto-sized last so widths reflect the final content.
     */
    public XSSFWorkbook build() throws Exception {
        // The path is relative, so the template is looked up in the process's working directory.
        XSSFWorkbook workbook =
                new XSSFWorkbook(OPCPackage.open("CSTemplate.xlsx"));
        // Both sheet names must match the template; getSheet returns null otherwise, and the first
        // use of the sheet fails.
        XSSFSheet sheetGrades = workbook.getSheet("Grades");
        XSSFSheet sheetStats = workbook.getSheet("Statistics");

        /* Things that will be repeatedly called/used */
        CellStyle styleCentered = workbook.createCellStyle();
        // One bold font shared by all CellUtil.setFont calls below.
        Font fontBold = workbook.createFont();

        styleCentered.setAlignment(HorizontalAlignment.CENTER);
        styleCentered.setVerticalAlignment(VerticalAlignment.CENTER);

        fontBold.setBold(true);

        /****** Sheet: Grades ******/

        // Set alignment and borders for the assessment details rows and the table headers
        for (int zRow = 6; zRow <= 10; zRow++) {
            // Rows 6 to 10 must already exist in the template, since they are fetched, not
            // created. In order they hold weights, max grades, means, standard deviations and
            // table headers, as filled further down.
            XSSFRow row = sheetGrades.getRow(zRow);
            // Columns run from 2 to 3 + numAssessments: the assessment columns plus the overall
            // and letter columns. With 3 assessments that is columns 2 to 6 (C to G).
            for (int zCol = 2; zCol < 2 + numAssessments + 2; zCol++) {
                Cell cell = row.createCell(zCol);
                cell.setCellStyle(styleCentered);
                // No border is drawn for the overall column in rows 6 and 7, or for the letter
                // column in rows 6 to 9. As a result the overall column is bordered only from the
                // mean row down, and the letter column only in the header row.
                if (!(zRow < 8 && zCol == 2 + numAssessments)
                        && !(zRow < 10 && zCol == 3 + numAssessments)) {
                    CellRangeAddress region =
                            new CellRangeAddress(zRow, zRow, zCol, zCol);
                    RegionUtil.setBorderTop(BorderStyle.THIN, region, sheetGrades);
                    RegionUtil.setBorderBottom(BorderStyle.THIN, region, sheetGrades);
                    RegionUtil.setBorderLeft(BorderStyle.THIN, region, sheetGrades);
                    RegionUtil.setBorderRight(BorderStyle.THIN, region, sheetGrades);
                }
                if (zRow == 10) {
                    CellUtil.setFont(cell, fontBold);
                }
            }
        }

        // Create border outlines for the rest of the cells
        for (int zRow = 11; zRow < 11 + numStudents; zRow++) {
            // createRow replaces any template row at this index, so student rows start empty. Only
            // column 0 is left uncentered.
            XSSFRow row = sheetGrades.createRow(zRow);
            for (int zCol = 0; zCol < 2 + numAssessments + 2; zCol++) {
                Cell cell = row.createCell(zCol);
                CellRangeAddress region =
                        new CellRangeAddress(zRow, zRow, zCol, zCol);
                if (zCol != 0) {
                    cell.setCellStyle(styleCentered);
                }

                // Set the borders
                RegionUtil.setBorderTop(BorderStyle.THIN, region, sheetGrades);
                RegionUtil.setBorderBottom(BorderStyle.THIN, region, sheetGrades);
                RegionUtil.setBorderLeft(BorderStyle.THIN, region, sheetGrades);
                RegionUtil.setBorderRight(BorderStyle.THIN, region, sheetGrades);

                // Bold the letter grade column
                if (zCol == 3 + numAssessments) {
                    // letterGradeStyle later keeps this bold because it is cloned from the first
                    // student row's letter cell.
                    CellUtil.setFont(cell, fontBold);
                }
            }
        }

        // Create all the named ranges
        createNamedRange(workbook, "AssessmentWeights",
                (new SCell(6, 2))
                        .toRange(0, numAssessments - 1)
                        .withSheet("Grades")
                        .fixAll()
                        .toString());

        // Weights, max grades and means each span one row (6, 7 and 8) across the assessment
        // columns from column 2. These horizontal ranges are the operands of the overall-grade and
        // CLO achievement formulas, so they must cover exactly the same columns as each student's
        // grade row.
        createNamedRange(workbook, "AssessmentMaxGrades",
                (new SCell(7, 2))
                        .toRange(0, numAssessments - 1)
                        .withSheet("Grades")
                        .fixAll()
                        .toString());

        createNamedRange(workbook, "AssessmentMeanGrades",
                (new SCell(8, 2))
                        .toRange(0, numAssessments - 1)
                        .withSheet("Grades")
                        .fixAll()
                        .toString());

        // Creates one vertical range per assessment, in column 1 + a over the student rows; for a
        // = 1 that is column 2, rows 11 to 10 + numStudents. The mean and deviation formulas refer
        // to these through the same Assessment%dGrades pattern, so the two must stay in step.
        for (int a = 1; a <= numAssessments; a++) {
            String name = String.format("Assessment%dGrades", a);
            createNamedRange(workbook, name,
                    (new SCell(11, 1 + a))
                            .toRange(numStudents - 1, 0)
                            .withSheet("Grades")
                            .fixAll()
                            .toString());
        }

        createNamedRange(workbook, "OverallGrades",
                (new SCell(11, 2 + numAssessments))
                        .toRange(numStudents - 1, 0)
                        .withSheet("Grades")
                        .fixAll()
                        .toString());

        // LetterGrades filters every mean and deviation formula and is the source of the grade
        // counts on Statistics.
        createNamedRange(workbook, "LetterGrades",
                (new SCell(11, 3 + numAssessments))
                        .toRange(numStudents - 1, 0)
                        .withSheet("Grades")
                        .fixAll()
                        .toString());

        /* Cells C1 to C5 */
        sheetGrades.getRow(0).getCell(2).setCellValue(codeAndTitle);
        // Column 2 of rows 0 to 4 must exist in the template, since getCell here does not create
        // it.
        sheetGrades.getRow(1).getCell(2).setCellValue(grading.getName());
        sheetGrades.getRow(2).getCell(2).setCellValue(year + " " + semester);
        sheetGrades.getRow(3).getCell(2).setCellValue(coordinator);
        sheetGrades.getRow(4).getCell(2).setCellValue(numStudents);

        // Fill "Assessments' Details:" and "STATISTICS" row
        String assessmentMeanFormula = "IFERROR(ROUND(AVERAGEIFS(Assessment%dGrades,LetterGrades,\"<>I\",LetterGrades,\"<>W\"),2),0)";
        String assessmentStDevFormula = "IFERROR(ROUND(STDEV(IF(LetterGrades<>\"I\",IF(LetterGrades<>\"W\",Assessment%dGrades))),2),0)";
        for (int a = 1; a <= numAssessments; a++) {
            // Assessment a goes in column a + 1, so assessment 1 lands in column 2, the first
            // column of every assessment range.
            sheetGrades.getRow(6).getCell(a + 1) // Assessment Weights
                    .setCellValue(dataSource.getAssessmentWeight(a));
            sheetGrades.getRow(7).getCell(a + 1) // Assessment Max Grades
                    .setCellValue(dataSource.getAssessmentMaxGrade(a));
            sheetGrades.getRow(8).getCell(a + 1) // Assessment Means
                    .setCellFormula(String.format(assessmentMeanFormula, a));
            sheetGrades.getRow(10).getCell(a + 1) // Assessment Grade Table Headers
                    .setCellValue(dataSource.getAssessmentName(a));

            // Assessment St. Dev
            CellRangeAddress stdevRange = new CellRangeAddress(9, 9, a + 1, a + 1);
            // The standard deviation is set as a single-cell array formula because IF must filter
            // the LetterGrades and grade ranges element by element before STDEV sees the values.
            sheetGrades.setArrayFormula(String.format(assessmentStDevFormula, a), stdevRange);
        }

        // Cells "OVERALL" and "LETTER" headers and overall grades mean/st. dev
        sheetGrades.getRow(10).getCell(2 + numAssessments).setCellValue("OVERALL");
        sheetGrades.getRow(10).getCell(3 + numAssessments).setCellValue("LETTER");

        String meanFormula = "IFERROR(ROUND(AVERAGEIFS(OverallGrades,LetterGrades,\"<>I\",LetterGrades,\"<>W\"),2),0)";
        sheetGrades.getRow(8).getCell(2 + numAssessments).setCellFormula(meanFormula);
        String stdevFormula = "IFERROR(ROUND(STDEV(IF(LetterGrades<>\"I\",IF(LetterGrades<>\"W\",OverallGrades))),2),0)";
        CellRangeAddress stdevRange = new CellRangeAddress(9, 9, 2 + numAssessments, 2 + numAssessments);
        sheetGrades.setArrayFormula(stdevFormula, stdevRange);

        // Fill Overall + Letter Grades Column
        for (int zRow = 11; zRow < 11 + numStudents; zRow++) {
            // Fill Overall Grade Column
            SRange sStudentGradesRange =
                    (new SCell(zRow, 2))
                            .toRange(0, numAssessments - 1);
            CellRangeAddress overallGradeRange =
                    new CellRangeAddress(zRow, zRow, 2 + numAssessments, 2 + numAssessments);
            // Divides the student's row of grades element by element by AssessmentMaxGrades, then
            // multiplies by AssessmentWeights and sums. For example, grades 40 and 30 out of 50
            // with weights 60 and 40 give 0.8*60 + 0.6*40 = 72. It is set as an array formula so
            // the division and multiplication act per element.
            String overallGradeFormula = String.format("IFERROR(ROUND(SUM((%s/AssessmentMaxGrades)*AssessmentWeights),2),0)",
                    sStudentGradesRange);
            sheetGrades.setArrayFormula(overallGradeFormula, overallGradeRange);

            // Fill Letter Grade Column
            SCell sOverallGradeCell = new SCell(zRow, 2 + numAssessments);
            Cell letterGradeCell = sheetGrades.getRow(zRow).getCell(3 + numAssessments);
            // The letter formula text comes entirely from the GradingSystem, which is given the
            // reference of this student's overall cell.
            String letterGradeFormula = grading.getFormula(sOverallGradeCell.toString());
            letterGradeCell.setCellFormula(letterGradeFormula);
        }

        /* Set styles that won't need to change */
        CellStyle assessmentInfoStyle = workbook.createCellStyle();
        CellStyle assessmentStatStyle = workbook.createCellStyle();
        CellStyle tableHeadersStyle = workbook.createCellStyle();
        CellStyle overallGradeStyle = workbook.createCellStyle();
        CellStyle letterGradeStyle = workbook.createCellStyle();

        // Clone from styles and apply fill style
        assessmentInfoStyle.cloneStyleFrom(sheetGrades.getRow(6).getCell(2).getCellStyle());
        assessmentInfoStyle.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        assessmentInfoStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        assessmentStatStyle.cloneStyleFrom(sheetGrades.getRow(8).getCell(2).getCellStyle());
        assessmentStatStyle.setFillForegroundColor(IndexedColors.LEMON_CHIFFON.getIndex());
        assessmentStatStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        tableHeadersStyle.cloneStyleFrom(sheetGrades.getRow(10).getCell(0).getCellStyle());
        tableHeadersStyle.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
        tableHeadersStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        // Cloned from the first student's overall cell, which is centered, bordered and not bold;
        // the statistics cells that reuse this style have bold added back further down.
        overallGradeStyle.cloneStyleFrom(sheetGrades.getRow(11).getCell(2 + numAssessments).getCellStyle());
        overallGradeStyle.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
        overallGradeStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        letterGradeStyle.cloneStyleFrom(sheetGrades.getRow(11).getCell(3 + numAssessments).getCellStyle());
        letterGradeStyle.setFillForegroundColor(IndexedColors.LEMON_CHIFFON.getIndex());
        letterGradeStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        /* Format the cells */

        // Fill both "ASMT INFO" and "STATISTICS"
        for (int zCol = 2; zCol < 2 + numAssessments; zCol++) {
            // Only the assessment columns are filled here; the overall column's mean and deviation
            // cells are styled separately below.
            sheetGrades.getRow(6).getCell(zCol).setCellStyle(assessmentInfoStyle);
            sheetGrades.getRow(7).getCell(zCol).setCellStyle(assessmentInfoStyle);
            sheetGrades.getRow(8).getCell(zCol).setCellStyle(assessmentStatStyle);
            sheetGrades.getRow(9).getCell(zCol).setCellStyle(assessmentStatStyle);
        }

        // Fill table headers (row 11)
        for (int zCol = 0; zCol < 4 + numAssessments; zCol++) {
            // Covers columns 0 to 3 + numAssessments, the same span as the border loops above.
            sheetGrades.getRow(10).getCell(zCol).setCellStyle(tableHeadersStyle);
        }

        // Fill overall grade and letter grade columns
        for (int zRow = 11; zRow < 11 + numStudents; zRow++) {
            sheetGrades.getRow(zRow).getCell(2 + numAssessments).setCellStyle(overallGradeStyle);
            sheetGrades.getRow(zRow).getCell(3 + numAssessments).setCellStyle(letterGradeStyle);
        }

        // Style overall cells in "STATISTICS" section
        sheetGrades.getRow(8).getCell(2 + numAssessments).setCellStyle(overallGradeStyle);
        sheetGrades.getRow(9).getCell(2 + numAssessments).setCellStyle(overallGradeStyle);
        // CellUtil.setFont moves these two cells to a style with the bold font, because
        // overallGradeStyle itself is not bold.
        CellUtil.setFont(sheetGrades.getRow(8).getCell(2 + numAssessments), fontBold);
        CellUtil.setFont(sheetGrades.getRow(9).getCell(2 + numAssessments), fontBold);

        for (int zCol = 1; zCol < 2 + numAssessments + 2; zCol++) {
            // Runs after all values are set so widths fit the content; column 0 keeps its template
            // width.
            sheetGrades.autoSizeColumn(zCol);
        }

        /****** Sheet: Statistics ******/

        // Adjust grade frequency table to match current grading system
        String[][] table = grading.getTable();
        // The grade frequency table gets one sheet row per grading table row, starting at row 29.
        int numTableRows = table.length;
        for (int zRow = 29; zRow < 29 + numTableRows; zRow++) {
            // createRow clears any template content in these rows before the CLO table below adds
            // its cells to the same rows.
            XSSFRow row = sheetStats.createRow(zRow);
            for (int zCol = 1; zCol < 5; zCol++) {
                Cell cell = row.createCell(zCol);

                // Set the alignment for the cells
                if (zCol >= 2) {
                    cell.setCellStyle(styleCentered);
                }
            }
        }

        // Create the CLO achievement row
        for (int zCol = 10; zCol < 10 + numCLOs; zCol++) {
            // Row 27 must exist in the template; this creates one achievement cell per CLO,
            // starting at column 10.
            sheetStats.getRow(27).createCell(zCol).setCellStyle(styleCentered);
            CellRangeAddress region = new CellRangeAddress(27, 27, zCol, zCol);
            RegionUtil.setBorderTop(BorderStyle.THIN, region, sheetStats);
            RegionUtil.setBorderBottom(BorderStyle.THIN, region, sheetStats);
            RegionUtil.setBorderLeft(BorderStyle.THIN, region, sheetStats);
            RegionUtil.setBorderRight(BorderStyle.THIN, region, sheetStats);
        }

        // Create the CLO table headers
        for (int zCol = 10; zCol < 10 + numCLOs + 1; zCol++) {
            // The header row gets one more cell than the achievement row, for the SUM column.
            sheetStats.getRow(28).createCell(zCol).setCellStyle(styleCentered);
            CellRangeAddress region = new CellRangeAddress(28, 28, zCol, zCol);
            RegionUtil.setBorderTop(BorderStyle.THIN, region, sheetStats);
            RegionUtil.setBorderBottom(BorderStyle.THIN, region, sheetStats);
            RegionUtil.setBorderLeft(BorderStyle.THIN, region, sheetStats);
            RegionUtil.setBorderRight(BorderStyle.THIN, region, sheetStats);
        }

        // Create the table outlines
        for (int zRow = 29; zRow < 29 + numAssessments; zRow++) {
            XSSFRow row = sheetStats.getRow(zRow);
            // The grade table has already created rows 29 to 28 + numTableRows. Existing rows are
            // reused so their grade table cells survive, and any rows beyond them are created when
            // there are more assessments than grade table rows.
            if (row == null) {
                row = sheetStats.createRow(zRow);
            }
            // Row cells CLO assessment alignment
            for (int zCol = 9; zCol < 10 + numCLOs + 1; zCol++) {
                // Column 9 holds the assessment name, columns 10 to 9 + numCLOs the CLO weights,
                // and column 10 + numCLOs the row sum; only the name column stays uncentered.
                Cell cell = row.createCell(zCol);

                // Set the alignment for the cells
                if (zCol >= 10) {
                    cell.setCellStyle(styleCentered);
                }
                // Set the borders for the cells
                CellRangeAddress region = new CellRangeAddress(zRow, zRow, zCol, zCol);
                RegionUtil.setBorderTop(BorderStyle.THIN, region, sheetStats);
                RegionUtil.setBorderBottom(BorderStyle.THIN, region, sheetStats);
                RegionUtil.setBorderLeft(BorderStyle.THIN, region, sheetStats);
                RegionUtil.setBorderRight(BorderStyle.THIN, region, sheetStats);
            }
        }

        // GradeLabels, GradeFrequencies, CLOAchievements and CLOLabels must already be defined in
        // the template; here they are only re-pointed to fit the current sizes. For example, a
        // grading table of 5 rows makes GradeLabels cover column 2, rows 29 to 33.
        modifyNamedRange(workbook, "GradeLabels",
                (new SCell(29, 2))
                        .toRange(numTableRows - 1, 0)
                        .withSheet("Statistics")
                        .fixAll()
                        .toString());

        modifyNamedRange(workbook, "GradeFrequencies",
                (new SCell(29, 3))
                        .toRange(numTableRows - 1, 0)
                        .withSheet("Statistics")
                        .fixAll()
                        .toString());

        modifyNamedRange(workbook, "CLOAchievements",
                (new SCell(27, 10))
                        .toRange(0, numCLOs - 1)
                        .withSheet("Statistics")
                        .fixAll()
                        .toString());

        modifyNamedRange(workbook, "CLOLabels",
                (new SCell(28, 10))
                        .toRange(0, numCLOs - 1)
                        .withSheet("Statistics")
                        .fixAll()
                        .toString());

        // Each CLO gets a vertical range down its column over the assessment rows, which the
        // achievement formula transposes to line up with the horizontal assessment ranges.
        for (int c = 1; c <= numCLOs; c++) {
            String name = String.format("CLO%dAssessmentWeights", c);
            createNamedRange(workbook, name,
                    (new SCell(29, 9 + c))
                            .toRange(numAssessments - 1, 0)
                            .withSheet("Statistics")
                            .fixAll()
                            .toString());
        }

        /* Cells C1 to C5 */
        sheetStats.getRow(0).getCell(2).setCellValue(codeAndTitle);
        // These cells repeat the Grades header, and they must also exist in the template.
        sheetStats.getRow(1).getCell(2).setCellValue(grading.getName());
        sheetStats.getRow(2).getCell(2).setCellValue(year + " " + semester);
        sheetStats.getRow(3).getCell(2).setCellValue(coordinator);
        sheetStats.getRow(4).getCell(2).setCellValue(numStudents);

        for (int zRow = 29; zRow < 29 + numTableRows; zRow++) {
            SCell gradeCell = new SCell(zRow, 2);
            SCell countCell = new SCell(zRow, 3);

            // Counts the students whose letter grade equals this row's label in column 2, so the
            // labels must match the letters the grading formula produces.
            String countFormula = String.format("COUNTIF(LetterGrades,%s)", gradeCell);
            // Divides by the total of all counts, so a student whose letter matches no label is
            // left out of that total. %% yields a literal percent sign and & makes the result
            // text; for example, 3 of 12 gives 25 % as a string.
            String percentageFormula = String.format("ROUND(100*%s/SUM(GradeFrequencies),2) & \" %%\"", countCell);

            // Each grading table row needs at least two entries: index 0 goes to column 1, and
            // index 1, the label counted above, goes to column 2.
            sheetStats.getRow(zRow).getCell(1).setCellValue(table[zRow - 29][0]);
            sheetStats.getRow(zRow).getCell(2).setCellValue(table[zRow - 29][1]);

            sheetStats.getRow(zRow).getCell(3).setCellFormula(countFormula);
            sheetStats.getRow(zRow).getCell(4).setCellFormula(percentageFormula);
        }

        // Fill CLO Achievement Array Formula
        for (int c = 1; c <= numCLOs; c++) {
            // Computes a weighted mean of the assessment mean percentages, weighting each
            // assessment by its course weight times its CLO weight, both as fractions. For
            // example, means of 80% and 60%, course weights 60 and 40 and CLO weights 100 and 50
            // give (80*0.6*1 + 60*0.4*0.5)/(0.6*1 + 0.4*0.5) = 60/0.8 = 75. IFERROR yields 0 when
            // the division fails, such as when all weights for the CLO are 0.
            String formula = String.format("IFERROR(SUM((100*AssessmentMeanGrades/AssessmentMaxGrades)*(AssessmentWeights/100)*(TRANSPOSE(CLO%dAssessmentWeights)/100))/SUM((AssessmentWeights/100)*(TRANSPOSE(CLO%dAssessmentWeights)/100)),0)",
                    c, c);
            CellRangeAddress formulaRange = new CellRangeAddress(27, 27, 9 + c, 9 + c);
            sheetStats.setArrayFormula(formula, formulaRange);
        }

        // Fill Table Header and Row Label
        for (int c = 1; c <= numCLOs + 1; c++) {
            Cell cell = sheetStats.getRow(28).getCell(9 + c);
            // The column after the last CLO is labelled SUM, to match the per-row sum formulas
            // below.
            String text = c <= numCLOs ? String.format("CLO-%d", c) : "SUM";
            cell.setCellValue(text);
            CellUtil.setFont(cell, fontBold);
        }
        for (int a = 1; a <= numAssessments; a++) {
            // Assessment a sits on row 28 + a, so assessment 1 is on row 29, the first row of
            // every CLO weight range.
            sheetStats.getRow(28 + a).getCell(9).setCellValue(dataSource.getAssessmentName(a));
            CellUtil.setFont(sheetStats.getRow(28 + a).getCell(9), fontBold);

            // Fill the CLO Assessment Alignment Table
            for (int c = 1; c <= numCLOs; c++) {
                sheetStats.getRow(28 + a).getCell(9 + c).setCellValue(dataSource.getAssessmentCLO(a, c));
            }

            // Create the sum formula
            SRange assessmentWeightsRange =
                    (new SCell(28 + a, 10)).toRange(0, numCLOs - 1);
            // Adds up the assessment's CLO weights across its row and puts the total in the SUM
            // column.
            String sumFormula = String.format("SUM(%s)", assessmentWeightsRange);
            sheetStats.getRow(28 + a).getCell(10 + numCLOs).setCellFormula(sumFormula);
        }


        /* Set styles that won't need to change */
        CellStyle studentCountStyle = workbook.createCellStyle();
        CellStyle percentageStyle = workbook.createCellStyle();
        CellStyle achievementStyle = workbook.createCellStyle();
        CellStyle cloHeadersStyle = workbook.createCellStyle();
        CellStyle weightStyle = workbook.createCellStyle();
        CellStyle sumStyle = workbook.createCellStyle();
        CellStyle rowHeadersStyle = workbook.createCellStyle();

        // Clone from styles and apply fill style
        studentCountStyle.cloneStyleFrom(sheetStats.getRow(29).getCell(3).getCellStyle());
        studentCountStyle.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
        studentCountStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        percentageStyle.cloneStyleFrom(sheetStats.getRow(29).getCell(4).getCellStyle());
        percentageStyle.setFillForegroundColor(IndexedColors.LEMON_CHIFFON.getIndex());
        percentageStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        achievementStyle.cloneStyleFrom(sheetStats.getRow(27).getCell(10).getCellStyle());
        achievementStyle.setFillForegroundColor(IndexedColors.LEMON_CHIFFON.getIndex());
        achievementStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        cloHeadersStyle.cloneStyleFrom(sheetStats.getRow(28).getCell(10).getCellStyle());
        cloHeadersStyle.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
        cloHeadersStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        weightStyle.cloneStyleFrom(sheetStats.getRow(29).getCell(10).getCellStyle());
        weightStyle.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
        weightStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        // Cloned from the first row's sum cell, which the outline loop centered and bordered.
        sumStyle.cloneStyleFrom(sheetStats.getRow(29).getCell(10 + numCLOs).getCellStyle());
        sumStyle.setFillForegroundColor(IndexedColors.LIGHT_TURQUOISE.getIndex());
        sumStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        rowHeadersStyle.cloneStyleFrom(sheetStats.getRow(29).getCell(9).getCellStyle());
        rowHeadersStyle.setFillForegroundColor(IndexedColors.LIGHT_CORNFLOWER_BLUE.getIndex());
        rowHeadersStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        /* Format the cells */

        // Fill "GRADE FREQUENCIES" table
        for (int zRow = 29; zRow < 29 + numTableRows; zRow++) {
            sheetStats.getRow(zRow).getCell(3).setCellStyle(studentCountStyle);
            sheetStats.getRow(zRow).getCell(4).setCellStyle(percentageStyle);
        }

        // Fill CLO achievements (row 28) and CLO headers (row 29)
        for (int zCol = 10; zCol < 10 + numCLOs; zCol++) {
            sheetStats.getRow(27).getCell(zCol).setCellStyle(achievementStyle);
            sheetStats.getRow(28).getCell(zCol).setCellStyle(cloHeadersStyle);
        }
        sheetStats.getRow(28).getCell(10 + numCLOs).setCellStyle(cloHeadersStyle);

        // Fill assessment-clo alignment table
        for (int zRow = 29; zRow < 29 + numAssessments; zRow++) {
            for (int zCol = 10; zCol < 10 + numCLOs; zCol++) {
                sheetStats.getRow(zRow).getCell(zCol).setCellStyle(weightStyle);
            }
        }
        for (int zRow = 29; zRow < 29 + numAssessments; zRow++) {
            sheetStats.getRow(zRow).getCell(9).setCellStyle(rowHeadersStyle);
            sheetStats.getRow(zRow).getCell(10 + numCLOs).setCellStyle(sumStyle);
        }

        // Set the borders for the table
        CellRangeAddress region =
                new CellRangeAddress(29, 29 + numTableRows - 1, 1, 4);
        // Draws the outer border of the whole grade frequency table, columns 1 to 4 over its rows;
        // on a multi-cell region RegionUtil sets only the outer edges.
        RegionUtil.setBorderTop(BorderStyle.THIN, region, sheetStats);
        RegionUtil.setBorderBottom(BorderStyle.THIN, region, sheetStats);
        RegionUtil.setBorderLeft(BorderStyle.THIN, region, sheetStats);
        RegionUtil.setBorderRight(BorderStyle.THIN, region, sheetStats);

        for (int zCol = 0; zCol < 10 + numCLOs + 1; zCol++) {
            // Auto-sizes every column up to the SUM column, after all content is in place.
            sheetStats.autoSizeColumn(zCol);
        }

        // Nothing is written to disk here; the caller passes the result to save().
        return workbook;
    }

    public void save(XSSFWorkbook workbook) throws Exception {
        // A null target means no file was chosen, and the method returns without writing anything.
        File file = excelFileChooser.getSaveTarget("Save File", "Confirm Overwrite");
        if (file == null) {
            return;
        }
        // Try-with-resources closes the stream even when write throws; the workbook itself is left
        // open.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            workbook.write(fos);
        }
    }
}
