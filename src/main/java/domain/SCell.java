/*
 * Represents a worksheet cell by zero-based row and column and renders it as an A1 reference.
 * Sheet name and $ markers are set by chained calls that change and return the same cell. toString
 * clears them after rendering, so each one applies to a single rendering only; main therefore
 * prints P11 both first and last.
 */
package domain;

public class SCell {
	public int zRow; // zero based row - (0, 0) is the top left corner in the worksheet
	public int zCol; // zero based column
	private String sheetName; // null => not set as a different sheet
	private String rowPrefix;
	private String colPrefix;
	
	public SCell(int zRow, int zCol) {
		this.zRow = zRow;
		this.zCol = zCol;
		resetDecorations();
	}
	
	private void resetDecorations() {
		sheetName = null;
		rowPrefix = ""; 
		colPrefix = "";
	}
	
	public SCell withSheet(String sheetName) {
		this.sheetName = sheetName;
		return this;
	}
	
	public SCell fixRow() {
		rowPrefix = "$"; 
		return this;
	}
	
	public SCell fixCol() {
		colPrefix = "$"; 
		return this;
	}
	
	public SCell fixRowCol() {
		rowPrefix = "$"; 
		colPrefix = "$";
		return this;
	}
	
	public SCell up(int offset) {
		return new SCell(zRow - offset, zCol);
	}
	
	public SCell down(int offset) {
		return new SCell(zRow + offset, zCol);
	}
	
	public SCell left(int offset) {
		return new SCell(zRow, zCol - offset);
	}
	
	public SCell right(int offset) {
		return new SCell(zRow, zCol + offset);
	}
	
	@Override
	public String toString() {
		// The column prefix goes before the letters and the row prefix before the number, so
		// setting both gives $P$11.
		String result = String.format("%s%s%s%d", colPrefix, getExcelColumnDesignator(zCol), rowPrefix, getExcelRowNumber(zRow));
		if(sheetName != null) {
			result = "'"+ sheetName +"'!"+ result;
		}
		resetDecorations();
		return result;
	}
	
	public SRange toRange(int nonNegativeRowOffset, int nonNegativeColOffset) {
		return new SRange(this, new SCell(zRow + nonNegativeRowOffset, zCol + nonNegativeColOffset));
	}
	
	public static int getExcelRowNumber(int zRow) {
		return (zRow + 1);
	}
	
	/**
	 * Bijective base 26: zCol 15 gives name 16, modulo 15, so P; zCol 26 gives 27, modulo 0 for A,
	 * then name 1 adds another A, so AA. A negative zCol leaves name at or below zero and yields
	 * an empty column name.
	 */
	public static String getExcelColumnDesignator(int zCol) {
		String columnName = "";
		int name = zCol + 1;
		int modulo;
		while(name > 0) {
			modulo = (name - 1) % 26;
		    columnName = (char) (65 + modulo) + columnName;
		    name = (name - modulo) / 26;
		}
		return columnName;
	}
	
	public static void main(String[] args) {
		SCell c1 = new SCell(10, 15);
		System.out.println(c1);
		System.out.println(c1.fixRow());
		System.out.println(c1.fixCol());
		System.out.println(c1.fixRowCol());
		System.out.println(c1.withSheet("Grades"));
		System.out.println(c1.withSheet("Grades").fixRow());
		System.out.println(c1.withSheet("Grades").fixCol());
		System.out.println(c1.withSheet("Grades").fixRowCol());
		System.out.println(c1);
	}
}
