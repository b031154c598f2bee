/*
 * Builds a Swing window with a grid of text fields. Each assessment row takes a name, a percentage
 * weight, a maximum grade and one percentage per CLO, and the DataSource getters read those fields
 * back. The getters take 1-based numbers and fall back to the defaults shown in the column headers
 * when a field is blank or not numeric, or when the number is out of range.
 */
package gui;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class GuiData1 extends GuiDataSource {

	private final JTextField[][] data;
	private static final long serialVersionUID = 1554648068476768841L;
	
	public GuiData1(int numAssessments, int numCLOs) {

		// Column 0 is the name, 1 the weight, 2 the max grade and 3 onward the CLOs, hence numCLOs
		// + 3.
		data = new JTextField[numAssessments][numCLOs + 3];
		
		ImageIcon icon = new ImageIcon(getClass().getResource("/media/Icon.png"));
		setIconImage(icon.getImage()); // change icon of frame

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(2, 5, 5, 5));
		// One extra row holds the headers and one extra column the row labels; GridLayout fills
		// cells in add order, so labels and fields must be added row by row as below.
		panel.setLayout(new GridLayout(numAssessments + 1, numCLOs + 4, 1, 1));
		add(panel);
		
		panel.add(new JLabel("<html><center><span style='color:red;'>Data</span></center>", SwingConstants.CENTER));
		panel.add(new JLabel("<html><center>Name<br>[ label ]</center>", SwingConstants.CENTER));
		panel.add(new JLabel("<html><center>% Weight<br>[ 0 ]</center>", SwingConstants.CENTER));
		panel.add(new JLabel("<html><center>Max Grade<br>[ 100 ]</center>", SwingConstants.CENTER));
		
		for(int c = 1; c <= numCLOs; c++) {
			panel.add(new JLabel("<html><center><span style='color:blue;'>% CLO-" + c + "</span><br>[ 0 ]</center>", SwingConstants.CENTER));
		}
		
		for(int row = 0; row < numAssessments; row++) {
			panel.add(new JLabel("Assessment-" + (row + 1) + " "));
			for(int col = 0; col < numCLOs + 3; col++) {
				data[row][col] = new JTextField();
				panel.add(data[row][col]);
			}
		}
		
		for(int row = 0; row < numAssessments; row++) {
			// Starts at 1 so the name column keeps its default alignment while the numeric fields
			// are centered.
			for(int col = 1; col < numCLOs + 3; col++) {
				data[row][col].setHorizontalAlignment(SwingConstants.CENTER);
			}
		}

		setTitle("Assessments and CLOs");
		setLocationByPlatform(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		pack();
	}

	@Override
	public String getAssessmentName(int assessmentNo) {
		try {
			String name = data[assessmentNo - 1][0].getText().trim();
			// Throwing sends a blank name to the same fallback as an out-of-range assessment
			// number.
			if(name.isEmpty()) throw new RuntimeException("Empty Name"); 
			return name;
		} catch(Exception e) {
			return "Assessment-" + assessmentNo;
		}
	}

	@Override
	public double getAssessmentWeight(int assessmentNo) {
		try {
			return Double.parseDouble(data[assessmentNo - 1][1].getText().trim());
		} catch(Exception e) {
			return 0.0;
		}
	}

	@Override
	public double getAssessmentMaxGrade(int assessmentNo) {
		try {
			return Double.parseDouble(data[assessmentNo - 1][2].getText().trim());
		} catch(Exception e) {
			return 100.0;
		}
	}

	@Override
	public double getAssessmentCLO(int assessmentNo, int cloNo) {
		try {
			// cloNo is 1-based: CLO 1 reads column 3, after the name, weight and max grade.
			return Double.parseDouble(data[assessmentNo - 1][cloNo + 2].getText().trim());
		} catch(Exception e) {
			return 0.0;
		}
	}

	public static void main(String args[]) {

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			System.err.println(e.toString());
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new GuiData1(3, 5).setVisible(true);
			}
		});

	}

}
