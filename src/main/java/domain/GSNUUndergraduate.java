/*
 * Hard-coded NU undergraduate grading system: like the graduate one but with D+ and D bands, so F
 * starts below 50. It returns a range-to-grade table and a matching nested-IF spreadsheet formula
 * for the given cell.
 */
package domain;

public class GSNUUndergraduate extends GradingSystem {

  @Override
  public String getName() {
    return "NU Undergraduate (Code)";
  }

  @Override
  public String[][] getTable() {
    String[][] table = { 
      {"[95-100]","A"},
      {"[90-95)","A-"},
      {"[85-90)","B+"},
      {"[80-85)","B"},
      {"[75-80)","B-"},
      {"[70-75)","C+"},
      {"[65-70)","C"},
      {"[60-65)","C-"},
      {"[55-60)","D+"},
      {"[50-55)","D"},
      {"[0-50)","F"},
      {"Incomplete","I"},
      {"Withdrawal","W"}
    };
    return table;
  }

  @Override
  public String getFormula(String cellName) {
    // Checks run from 95 downward and the first match wins; e.g. 57 fails every test through 60
    // and hits 55, giving D+. A score of 49 falls through to F, and an erroring cell gives NA.
    String formula = "IFERROR(IF(CELL>=95,\"A\","
      + "IF(CELL>=90,\"A-\","
      + "IF(CELL>=85,\"B+\","
      + "IF(CELL>=80,\"B\","
      + "IF(CELL>=75,\"B-\","
      + "IF(CELL>=70,\"C+\","
      + "IF(CELL>=65,\"C\","
      + "IF(CELL>=60,\"C-\","
      + "IF(CELL>=55,\"D+\","
      + "IF(CELL>=50,\"D\","
      + "\"F\")))))))))),\"NA\")";
    return formula.replaceAll("CELL", cellName);
  }

}
