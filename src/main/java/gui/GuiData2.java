/*
 * Shows the same assessment and CLO data window as the GridLayout variant, but its GroupLayout
 * content pane stacks the field panel above a warning label. The constructor must call
 * initComponents first, because that method creates panel and lWarning, which the grid building
 * then uses. The DataSource getters read the fields back with 1-based numbers. For blank,
 * non-numeric or out-of-range input they return defaults: the assessment label, weight 0, max
 * grade 100 and CLO 0.
 */
package gui;

import java.awt.EventQueue;
import java.awt.GridLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

public class GuiData2 extends GuiDataSource {

        /**
         * Indexed as [assessment - 1][column]; column 0 is the name, 1 the weight, 2 the max grade
         * and 3 onward the CLOs.
         */
        private final JTextField[][] data;
        private static final long serialVersionUID = -2250335527530804401L;
        
        public GuiData2(int numAssessments, int numCLOs) {
            // Must run first: panel is null until initComponents creates it, and the layout call
            // below would otherwise throw a NullPointerException.
            initComponents();

            data = new JTextField[numAssessments][numCLOs + 3];
            
            ImageIcon icon = new ImageIcon(getClass().getResource("/media/Icon.png"));
            setIconImage(icon.getImage()); // change icon of frame

            // Replaces the placeholder GroupLayout that initComponents set on panel; the rows are
            // the header plus one per assessment, and the columns are the row label plus numCLOs +
            // 3 fields.
            panel.setLayout(new GridLayout(numAssessments + 1, numCLOs + 4, 1, 1));

            panel.add(new JLabel("<html><center><span style='color:red;'>Data</span></center>", SwingConstants.CENTER));
            panel.add(new JLabel("<html><center>Name<br>[ label ]</center>", SwingConstants.CENTER));
            panel.add(new JLabel("<html><center>% Weight<br>[ 0 ]</center>", SwingConstants.CENTER));
            panel.add(new JLabel("<html><center>Max Grade<br>[ 100 ]</center>", SwingConstants.CENTER));

            for(int c = 1; c <= numCLOs; c++) {
                    panel.add(new JLabel("<html><center><span style='color:blue;'>% CLO-" + c + "</span><br>[ 0 ]</center>", SwingConstants.CENTER));
            }

            // Components must be added in this row-major order because GridLayout places them in
            // the order they are added.
            for(int row = 0; row < numAssessments; row++) {
                    panel.add(new JLabel("Assessment-" + (row + 1) + " "));
                    for(int col = 0; col < numCLOs + 3; col++) {
                            data[row][col] = new JTextField();
                            panel.add(data[row][col]);
                    }
            }

            for(int row = 0; row < numAssessments; row++) {
                    // The name column at index 0 keeps its default alignment.
                    for(int col = 1; col < numCLOs + 3; col++) {
                            data[row][col].setHorizontalAlignment(SwingConstants.CENTER);
                    }
            }

            // Packs again so the window size accounts for the grid added after initComponents
            // already packed.
            pack();
        }

        @Override
        public String getAssessmentName(int assessmentNo) {
            try {
                    String name = data[assessmentNo - 1][0].getText().trim();
                    // A blank name is turned into an exception so it takes the same fallback as a
                    // bad assessment number.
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
                    // CLO numbers are 1-based and sit after three fixed columns, so CLO 1 reads
                    // index 3.
                    return Double.parseDouble(data[assessmentNo - 1][cloNo + 2].getText().trim());
            } catch(Exception e) {
                    return 0.0;
            }
        }
  
        /**
         * This method is called from within the constructor to initialize the form.
         */
        private void initComponents() {

                lWarning = new JLabel();
                panel = new JPanel();

                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                setTitle("Assessments and CLOs");
                setLocationByPlatform(true);

                lWarning.setHorizontalAlignment(SwingConstants.CENTER);
                // The text is HTML so that the word not can be shown in red.
                lWarning.setText("<html>Do <span style='color:red;'>not</span> close this window before generating and saving the excel file.");

                // This empty layout only reserves an area with a preferred height of 78 pixels;
                // the constructor swaps it for a GridLayout.
                GroupLayout panelLayout = new GroupLayout(panel);
                panel.setLayout(panelLayout);
                panelLayout.setHorizontalGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGap(0, 0, Short.MAX_VALUE)
                );
                panelLayout.setVerticalGroup(panelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGap(0, 78, Short.MAX_VALUE)
                );

                GroupLayout layout = new GroupLayout(getContentPane());
                getContentPane().setLayout(layout);
                // Horizontally the panel and the warning share one column between container gaps;
                // the warning prefers a width of 380 pixels, and both may grow.
                layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(lWarning, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                        .addContainerGap())
                );
                // Vertically the panel stretches and the warning keeps its preferred height
                // beneath it.
                layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lWarning, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                );

                pack();
        }
        
        /**
         * Declared after use but assigned only in initComponents.
         */
        private JLabel lWarning;
        private JPanel panel;

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Use the Windows look and feel if it is installed */
        try {
            // Switches to the look and feel named Windows only when it is installed; otherwise the
            // default stays, and any failure is logged.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Windows".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(GuiData2.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(GuiData2.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(GuiData2.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(GuiData2.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Opens a demo window for three assessments and five CLOs on the event dispatch
                // thread.
                new GuiData2(3,5).setVisible(true);
            }
        });        
    }
}
