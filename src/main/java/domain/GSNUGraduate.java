/*
 * Hard-coded NU graduate grading system with no grade between C- and F. It provides a table of
 * score ranges plus Incomplete and Withdrawal, and a nested-IF spreadsheet formula for the given
 * cell.
 */
package domain;

public class GSNUGraduate extends GradingSystem {

  @Override
  public String getName() {
    return "NU Graduate (Code)";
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
      {"[0-60)","F"},
      {"Incomplete","I"},
      {"Withdrawal","W"}
    };
    return table;
  }

  @Override
  public String getFormula(String cellName) {
    String formula = "IFERROR(IF(CELL>=95,\"A\","
      + "IF(CELL>=90,\"A-\","
      + "IF(CELL>=85,\"B+\","
      + "IF(CELL>=80,\"B\","
      + "IF(CELL>=75,\"B-\","
      + "IF(CELL>=70,\"C+\","
      + "IF(CELL>=65,\"C\","
      + "IF(CELL>=60,\"C-\","
      + "\"F\")))))))),\"NA\")";
    return formula.replaceAll("CELL", cellName);
  }

}
