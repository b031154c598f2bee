/*
 * Abstract base for named grading schemes that supply a table and per-cell formula text; getSystem
 * scans the list by name and returns null when nothing matches.
 */
package domain;

import java.util.List;

public abstract class GradingSystem {
	protected final String QUOTE = "'";
	protected final String DQUOTE = "\"";
	
	public abstract String getName();
	public abstract String[][] getTable();
	public abstract String getFormula(String cellName);
	
	public static GradingSystem getSystem(List<GradingSystem> systems, String name) {
		for(GradingSystem system : systems) {
			if(system.getName().equals(name)) {
				return system;
			}
		}
		return null;
	}
}
