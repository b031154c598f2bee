/*
 * Collects course details in a Swing form and hands them to a Generator that builds and saves an
 * Excel workbook. The constructor builds the widgets, loads the grading systems and fills the
 * system and year lists, and then two button handlers read the fields. The first opens a separate
 * window for assessment and CLO data and keeps it in guiDataSource. The second passes every field,
 * the resolved grading system, that window and a shared file chooser to Generator. The window
 * passed is whatever guiDataSource holds at the moment of generation, or null if it was never
 * opened.
 */
package gui;

import domain.GSHtml;
import domain.GSNUGraduate;
import domain.GSNUUndergraduate;
import domain.Generator;
import domain.GradingSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import lib.VerifiedFileChooser;

public class GuiMain extends javax.swing.JFrame
{
   /**
    * Current data-entry window. It is null until the set-data button first succeeds, and each
    * later press disposes the old one and replaces it.
    */
   private GuiDataSource guiDataSource;
   /**
    * Grading systems loaded once in the constructor. The system combo lists their names in this
    * order, and generation resolves the selected name back against this list.
    */
   private final List<GradingSystem> systems;
   /**
    * Created once so every save goes through the same chooser, which starts at
    * CourseStatistics.xlsx and filters to xlsx files.
    */
   private final VerifiedFileChooser excelFileChooser;
   
   private static final long serialVersionUID = -3466556971507246321L;

   /**
    * Builds the widgets first, because the rest of the constructor replaces the placeholder models
    * that initComponents installs. Any exception, such as one from loading the systems, propagates
    * to main, which prints it and shows no window.
    */
   public GuiMain() throws Exception
   {
      initComponents();

      ImageIcon icon = new ImageIcon(getClass().getResource("/media/Icon.png"));
      setIconImage(icon.getImage());

      excelFileChooser = new VerifiedFileChooser(this, null, new File("CourseStatistics.xlsx"), "Excel Files", "xlsx");
      guiDataSource = null;

      // The systems from the HTML files come first, then the built-in ones, so the list is never
      // empty and setSelectedIndex(0) below always has an entry to select.
      systems = GSHtml.parseAll("systems");
      systems.add(new GSNUGraduate());
      systems.add(new GSNUUndergraduate());

      DefaultComboBoxModel<String> cbsModel = new DefaultComboBoxModel<>();

      // Names are added in list order, so index 0 selects the first parsed system.
      for (GradingSystem s : systems)
         cbsModel.addElement(s.getName());

      cbSystem.setModel(cbsModel);
      cbSystem.setSelectedIndex(0);

      DefaultComboBoxModel<String> cbyModel = new DefaultComboBoxModel<>();
      // For current year Y, the loop adds five strings, Y-2 through Y+2, and Y is then selected as
      // the default. The combo is editable, so the user may also type a year outside this range.
      int year = Calendar.getInstance().get(Calendar.YEAR);

      for (int y = year - 2; y <= year + 2; y++)
         cbyModel.addElement(Integer.toString(y));

      cbYear.setModel(cbyModel);
      // Selects by the same string form used when adding, since the model holds Strings, not
      // Integers.
      cbYear.setSelectedItem(Integer.toString(year));
   }

   private void initComponents()
   {
      lCourse = new JLabel();
      lSystem = new JLabel();
      lYearAndSemester = new JLabel();
      lCoordinator = new JLabel();
      lNumStudents = new JLabel();
      lNumAssessments = new JLabel();
      lNumCLOs = new JLabel();
      lAbout = new JLabel();
      tfCourse = new JTextField();
      cbSystem = new JComboBox<>();
      cbYear = new JComboBox<>();
      cbSemester = new JComboBox<>();
      tfCoordinator = new JTextField();
      tfNumStudents = new JTextField();
      tfNumAssessments = new JTextField();
      tfNumCLOs = new JTextField();
      bSetData = new JButton();
      bGenerateAndSaveExcel = new JButton();

      // Closing this frame exits the whole application, including any open data window.
      setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      setTitle("Course Statistics");
      setLocationByPlatform(true);

      lCourse.setHorizontalAlignment(SwingConstants.TRAILING);
      lCourse.setText("Course Code and Title:");

      lSystem.setHorizontalAlignment(SwingConstants.TRAILING);
      lSystem.setText("Grading System:");

      lYearAndSemester.setHorizontalAlignment(SwingConstants.TRAILING);
      lYearAndSemester.setText("Year and Semester:");

      lCoordinator.setHorizontalAlignment(SwingConstants.TRAILING);
      lCoordinator.setText("Course Coordinator:");

      lNumStudents.setHorizontalAlignment(SwingConstants.TRAILING);
      lNumStudents.setText("Number of Students:");

      lNumAssessments.setHorizontalAlignment(SwingConstants.TRAILING);
      lNumAssessments.setText("Number of Assessments:");

      lNumCLOs.setHorizontalAlignment(SwingConstants.TRAILING);
      lNumCLOs.setText("Number of CLOs:");

      lAbout.setForeground(new Color(153, 153, 153));
      lAbout.setHorizontalAlignment(SwingConstants.CENTER);
      lAbout.setText("<html><center>Course Statistics<br>by<br>Jane Doe</center>");
      lAbout.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));

      // Placeholder entries, which the constructor replaces with the real system names right after
      // this method returns.
      cbSystem.setModel(new DefaultComboBoxModel<>(new String[] {"Item 1", "Item 2", "Item 3", "Item 4" }));

      // Editable, so getSelectedItem may return any typed text, which reaches Generator as the
      // year without a numeric check.
      cbYear.setEditable(true);
      cbYear.setModel(new DefaultComboBoxModel<>(new String[] {"Item 1", "Item 2", "Item 3", "Item 4" }));

      // Also editable, so the user can type a semester other than the three listed.
      cbSemester.setEditable(true);
      cbSemester.setModel(new DefaultComboBoxModel<>(new String[] {"Spring", "Summer", "Fall" }));

      bSetData.setText("Set Assessments and Course Learning Outcomes (CLO) Data");
      bSetData.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            bSetDataActionPerformed(evt);
         }
      });

      bGenerateAndSaveExcel.setText("Generate and Save Excel File");
      bGenerateAndSaveExcel.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            bGenerateAndSaveExcelActionPerformed(evt);
         }
      });

      // Lays the form out as rows of label and input, with the labels in one column and the inputs
      // in another.
      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // In the last row, lNumCLOs and lAbout share the label column while tfNumCLOs and both
      // buttons share the input column, so the about box sits beside the buttons. cbYear is fixed
      // at preferred width 80, while cbSemester starts at 271 and takes any extra width.
      layout.setHorizontalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(lCourse)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(tfCourse))
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(lSystem)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(cbSystem, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(lYearAndSemester)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(cbYear, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(cbSemester, 0, 271, Short.MAX_VALUE))
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(lCoordinator)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(tfCoordinator))
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(lNumStudents)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(tfNumStudents))
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(lNumAssessments)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(tfNumAssessments))
                  .addGroup(layout.createSequentialGroup()
                     .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(lNumCLOs, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(lAbout))
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(tfNumCLOs)
                        .addComponent(bSetData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(bGenerateAndSaveExcel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
               .addContainerGap())
      );

      // Gives all seven labels the width of the widest one, so their trailing-aligned text ends at
      // the same x and the inputs line up.
      layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {lCourse, lSystem, lYearAndSemester, lCoordinator, lNumStudents, lNumAssessments, lNumCLOs });

      // Vertically, each label shares a baseline with its input. The about box is held at height
      // 52 beside the stacked buttons, and the final gap can grow so any extra height goes below
      // the form.
      layout.setVerticalGroup(
         layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
               .addContainerGap()
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(lCourse)
                  .addComponent(tfCourse, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(lSystem)
                  .addComponent(cbSystem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(lYearAndSemester)
                  .addComponent(cbYear, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                  .addComponent(cbSemester, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(lCoordinator)
                  .addComponent(tfCoordinator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(lNumStudents)
                  .addComponent(tfNumStudents, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(lNumAssessments)
                  .addComponent(tfNumAssessments, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                  .addComponent(lNumCLOs)
                  .addComponent(tfNumCLOs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
               .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addGroup(layout.createSequentialGroup()
                     .addComponent(bSetData)
                     .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                     .addComponent(bGenerateAndSaveExcel))
                  .addComponent(lAbout, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
               .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
      );

      // Sizes the frame to the preferred sizes computed by the layout, so it must run after both
      // layout groups are set.
      pack();
   }

   /**
    * Validates the two counts and opens a fresh data window for them. Blank or non-numeric text
    * makes parseInt throw NumberFormatException, and a count below 1 raises a RuntimeException.
    * Either way the message goes only to standard error, no window opens, and any existing one
    * stays in place.
    */
   private void bSetDataActionPerformed(ActionEvent evt)
   {
      try
      {
         final int numAssessments = Integer.parseInt(tfNumAssessments.getText().trim());
         final int numCLOs = Integer.parseInt(tfNumCLOs.getText().trim());

         if (numAssessments < 1)
            throw new RuntimeException("At least 1 assessment required.");
         if (numCLOs < 1)
            throw new RuntimeException("At least 1 course learning outcome (CLO) required.");

         // The previous window is disposed before a new one is made, so at most one is open and
         // its entries are dropped whenever the counts are set again.
         if (guiDataSource != null)
         {
            guiDataSource.dispose();
            guiDataSource = null;
         }
      
         // Creation is posted to the event queue, and guiDataSource stays null until it runs. The
         // counts are final locals so the anonymous Runnable can capture them.
         SwingUtilities.invokeLater(new Runnable()
         {
            @Override
            public void run()
            {
               // The window is sized by the counts read at this click, for example 3 assessments
               // and 4 CLOs. Later edits to the text fields reach it only if the button is pressed
               // again.
               guiDataSource = new GuiData2(numAssessments, numCLOs);
               guiDataSource.setVisible(true);
            }
         });

      }
      catch (Exception e)
      {
         System.err.println(e.toString());
      }
   }

   /**
    * Reads every form field, checks the three counts, and runs the generator. The counts are
    * re-read from the text fields rather than taken from the data window, so they can differ from
    * the counts the window was opened with.
    */
   private void bGenerateAndSaveExcelActionPerformed(ActionEvent evt)
   {
      try
      {
         String codeAndTitle = tfCourse.getText().trim();
         // The casts hold because every combo model holds Strings. If nothing is selected,
         // getSelectedItem returns null, and the resulting NullPointerException is caught below
         // like any other failure.
         String systemName = ((String)cbSystem.getSelectedItem()).trim();
         String year = ((String)cbYear.getSelectedItem()).trim();
         String semester = ((String)cbSemester.getSelectedItem()).trim();
         String coordinator = tfCoordinator.getText().trim();
         // For example, "30" parses to 30 and passes the check; "0" fails with "At least 1 student
         // required."; and "thirty" fails inside parseInt.
         int numStudents = Integer.parseInt(tfNumStudents.getText().trim());
         int numAssessments = Integer.parseInt(tfNumAssessments.getText().trim());
         int numCLOs = Integer.parseInt(tfNumCLOs.getText().trim());

         if (numStudents < 1)
            throw new RuntimeException("At least 1 student required.");
         if (numAssessments < 1)
            throw new RuntimeException("At least 1 assessment required.");
         if (numCLOs < 1)
            throw new RuntimeException("At least 1 course learning outcome (CLO) required.");

         // Resolves the selected name against the same list that filled the combo, so a name
         // picked from the list matches a loaded system.
         GradingSystem system = GradingSystem.getSystem(systems, systemName);
   
         // guiDataSource may be null here if the data window was never opened, or if its creation
         // is still waiting on the event queue.
         Generator generator = new Generator(codeAndTitle, system, year, semester, coordinator, numStudents, numAssessments, numCLOs, guiDataSource, excelFileChooser);
         // build runs first and its result goes straight to save; nothing from either call is kept
         // on this frame.
         generator.save(generator.build());
      }
      catch (Exception e)
      {
         // Any failure in parsing, validation, lookup, building or saving ends here and is printed
         // only to standard error.
         System.err.println(e.toString());
      }
   }

   /**
    * Applies the Windows look and feel when it is installed, then builds and shows the frame on
    * the event dispatch thread.
    */
   public static void main(String args[])
   {
      try
      {
         // The loop stops at the first look and feel named Windows. If none exists, the default
         // look and feel stays in effect.
         for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
         {
            if ("Windows".equals(info.getName()))
            {
               UIManager.setLookAndFeel(info.getClassName());
               break;
            }
         }
      }
      catch (ClassNotFoundException ex)
      {
         // Each look-and-feel failure is logged at SEVERE and startup continues with the default
         // look.
         Logger.getLogger(GuiMain.class.getName()).log(Level.SEVERE, null, ex);
      }
      catch (InstantiationException ex)
      {
         Logger.getLogger(GuiMain.class.getName()).log(Level.SEVERE, null, ex);
      }
      catch (IllegalAccessException ex)
      {
         Logger.getLogger(GuiMain.class.getName()).log(Level.SEVERE, null, ex);
      }
      catch (UnsupportedLookAndFeelException ex)
      {
         Logger.getLogger(GuiMain.class.getName()).log(Level.SEVERE, null, ex);
      }

      // Swing components are created on the event dispatch thread, so construction is posted there
      // instead of running on the main thread.
      EventQueue.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               new GuiMain().setVisible(true);
            }
            catch (Exception e)
            {
               // A constructor failure is printed here and no frame is shown; main has already
               // returned by this point.
               System.err.println(e.toString());
            }
         }
      });
   }

   /**
    * Widget fields stay null until initComponents assigns them, which is the constructor's first
    * step.
    */
   private JButton bGenerateAndSaveExcel;
   private JButton bSetData;
   private JComboBox<String> cbSemester;
   private JComboBox<String> cbSystem;
   private JComboBox<String> cbYear;
   private JLabel lCourse;
   private JLabel lSystem;
   private JLabel lYearAndSemester;
   private JLabel lCoordinator;
   private JLabel lNumStudents;
   private JLabel lNumAssessments;
   private JLabel lNumCLOs;
   private JLabel lAbout;
   private JTextField tfCoordinator;
   private JTextField tfCourse;
   private JTextField tfNumAssessments;
   private JTextField tfNumCLOs;
   private JTextField tfNumStudents;
}
