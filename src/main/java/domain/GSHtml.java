/*
 * Builds grading systems from HTML files using Jsoup. The constructor reads the elements with ids
 * Label, Order, Formula and Table, and takes a (range, grade) pair from each table row. parseAll
 * loads each parseable .html file in one directory and sorts the results by order, then by label.
 * It returns them as GradingSystem values, and getFormula fills the stored formula's CELL
 * placeholders with a cell name.
 */
package domain;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GSHtml extends GradingSystem 
  implements Comparable<GSHtml> {
    
  public String label;
  public int order;
  public String formula;
  public String[][] table; // each row: (range, grade)
  
  /**
   * Throws if any of the four ids is absent, because getElementById then returns null. It also
   * throws if Order is not an integer, or if a row has fewer than two td cells.
   */
  public GSHtml(File htmlFile) throws Exception {
    Document doc = Jsoup.parse(htmlFile, "UTF-8");
    
    this.label = doc.getElementById("Label").text().trim();
    this.order = Integer.parseInt(
      doc.getElementById("Order").text().trim());
    // All whitespace is removed, so a formula written as "IF(CELL >= 90, ...)" is stored as
    // "IF(CELL>=90,...)".
    this.formula = doc.getElementById("Formula")
      .text().trim().replaceAll("\\s", "");
    
    Elements rows = doc.getElementById("Table").select("tr");
    this.table = new String[rows.size()][2];
    
    for (int i = 0; i < rows.size(); i++) {
      Elements cols = rows.get(i).select("td");
      this.table[i][0] = cols.get(0).text().trim();
      this.table[i][1] = cols.get(1).text().trim();
    }
    
  }
  
  @Override
  public String getName() {
    return this.label;
  }

  @Override
  public String[][] getTable() {
    return this.table;
  }
  
  @Override
  public String getFormula(String cellName) {
    // Every CELL occurrence is replaced; with "D5", "IF(CELL>=90,...)" becomes "IF(D5>=90,...)".
    return this.formula.replaceAll("CELL", cellName);
  }

  public void print() {
    System.out.println("Label   : " + this.label);
    System.out.println("Order   : " + this.order);
    System.out.println("Formula : " + this.formula);
    System.out.println("Table   : ");
    for (int i = 0; i < this.table.length; i++) {
      System.out.printf("  %s, %s%n",this.table[i][0],this.table[i][1]);
    }
  }
  
  public static List<GradingSystem> parseAll(String directoryName) {
  	File directory = new File(directoryName);
  	File[] fileList = directory.listFiles(); 	
    List<GSHtml> list = new ArrayList<GSHtml>();
    List<GradingSystem> result = new ArrayList<GradingSystem>();
    // missing or unreadable directory: nothing to parse
    if (fileList == null) {
      return result;
    }
    for (File file : fileList) {
    	// Subdirectories and other extensions are skipped. A file that fails to parse is reported
    	// on stderr and left out, so one bad file does not stop the rest from loading.
    	if (!file.isDirectory() && file.getName().endsWith(".html")) {
    		try {
    			list.add(new GSHtml(file));  	    
    		} catch (Exception e) {
    			System.err.println(e.toString());
    		}
    	}
    }
    // Sorting happens on the GSHtml list because only GSHtml is Comparable; the sorted items are
    // then copied into the GradingSystem list.
    Collections.sort(list);
    for (GSHtml gsHtml : list) {
      result.add(gsHtml);
    }
    return result;
  }

  @Override
  public int compareTo(GSHtml other) {
    if (this.order < other.order) return -1;
    if (this.order > other.order) return 1;
    return this.label.compareTo(other.label);
  }

}
