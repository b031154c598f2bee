/*
 * Models a rectangular range by two SCell corners and renders it as an A1 range such as P11:X16.
 * The sheet name and the $ markers for each corner are held on the range itself and set by chained
 * calls that return the same object. toString builds the text from the corners' zRow and zCol
 * only, so any decorations on the SCell objects are ignored, and it then clears the range's own
 * decorations.
 */
package domain;

public class SRange {
	public SCell topLeft;
	public SCell bottomRight;
	
	private String sheetName; // null => not set as a different sheet
	
	private String row1Prefix;
	private String col1Prefix;
	private String row2Prefix;
	private String col2Prefix;
	
	public SRange(SCell topLeft, SCell bottomRight) {
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
		resetDecorations();
	}
	
	private void resetDecorations() {
		sheetName = null;
		row1Prefix = "";
		col1Prefix = "";
		row2Prefix = "";
		col2Prefix = "";
	}
	
	public SRange withSheet(String sheetName) {
		this.sheetName = sheetName;
		return this;
	}
	
	public SRange fixRow1() {
		row1Prefix = "$";
		return this;
	}
	
	public SRange fixCol1() {
		col1Prefix = "$";
		return this;
	}
	
	public SRange fixRow1Col1() {
		row1Prefix = "$";
		col1Prefix = "$";
		return this;
	}
	
	public SRange fixRow2() {
		row2Prefix = "$";
		return this;
	}
	
	public SRange fixCol2() {
		col2Prefix = "$";
		return this;
	}
	
	public SRange fixRow2Col2() {
		row2Prefix = "$";
		col2Prefix = "$";
		return this;
	}
	
	/**
	 * Sets all four prefixes, so the range from (10, 15) to (15, 23) renders as $P$11:$X$16.
	 */
	public SRange fixAll() {
		return fixRow1Col1().fixRow2Col2();
	}
	
	@Override
	public String toString() {
		// Corners are neither ordered nor checked, so swapped corners render in the order given.
		String sTopLeft = String.format("%s%s%s%d", col1Prefix, SCell.getExcelColumnDesignator(topLeft.zCol), row1Prefix, SCell.getExcelRowNumber(topLeft.zRow));
		String sBottomRight = String.format("%s%s%s%d", col2Prefix, SCell.getExcelColumnDesignator(bottomRight.zCol), row2Prefix, SCell.getExcelRowNumber(bottomRight.zRow));		
		String result = sTopLeft + ":" + sBottomRight;
		if(sheetName != null) {
			result = "'"+ sheetName +"'!"+ result;
		}
		// Clearing here makes each decoration apply to one rendering: in main every call reprints
		// with only that call's prefixes, and the last line prints plain P11:X16.
		resetDecorations();
		return result;
	}
	
	public static void main(String[] args) {
		SCell c1 = new SCell(10, 15);
		SRange r1 = c1.toRange(5, 8);
		System.out.println(r1);
		System.out.println(r1.fixRow1());
		System.out.println(r1.fixCol1());
		System.out.println(r1.fixRow1Col1());
		System.out.println(r1.fixRow2());
		System.out.println(r1.fixCol2());
		System.out.println(r1.fixRow2Col2());
		System.out.println(r1.fixAll());
		System.out.println(r1.withSheet("Grades"));
		System.out.println(r1.withSheet("Grades").fixRow1());
		System.out.println(r1.withSheet("Grades").fixCol1());
		System.out.println(r1.withSheet("Grades").fixRow1Col1());
		System.out.println(r1.withSheet("Grades").fixRow2());
		System.out.println(r1.withSheet("Grades").fixCol2());
		System.out.println(r1.withSheet("Grades").fixRow2Col2());
		System.out.println(r1.withSheet("Grades").fixAll());
		System.out.println(r1);		
	}
}
