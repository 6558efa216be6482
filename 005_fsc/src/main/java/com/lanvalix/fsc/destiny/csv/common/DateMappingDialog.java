/*
 * A modal dialog that helps pick a date format for a sample value. The user types a sample and
 * picks a field ordering. A preview table then lists each candidate pattern for that ordering
 * beside the sample reformatted as MM/dd/yyyy, with an empty cell where the sample does not parse.
 * Edits to the sample and changes of ordering both rebuild the table through
 * refreshDatePreviewTable. A single click on a row stores its pattern, and a double click or OK
 * confirms it. Afterwards the caller reads isHaveData and getDateFormatString.
 */
package com.lanvalix.fsc.destiny.csv.common;

import com.lanvalix.fsc.common.StringHelper;
import com.jeta.forms.components.panel.FormPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

public class DateMappingDialog extends JDialog {
  public static final String TITLE = "Choose Date Format";

  /**
   * These are indexes into the dateOrdering combo box. Values 0 to 5 also index the patterns
   * array, and 6 switches to a single user-entered pattern.
   */
  public static final int PATTERN_MDY = 0;
  public static final int PATTERN_DMY = 1;
  public static final int PATTERN_YMD = 2;
  public static final int PATTERN_MYD = 3;
  public static final int PATTERN_DYM = 4;
  public static final int PATTERN_YDM = 5;
  public static final int PATTERN_CUSTOM = 6;

  private static final String [] PATTERN_YMD_ARRAY = { "yyMMd", "yyMMdd", "yyyyMMd", "yyyyMMdd", "yy-M-d", "yy-M-dd", "yy-MM-d", "yy-MM-dd", "yyyy-M-d", "yyyy-MM-dd", "yyyy-M-d", "yyyy-MM-dd",
          "yy/M/d", "yy/M/dd", "yy/MM/d", "yy/MM/dd", "yyyy/M/d", "yyyy/M/dd", "yyyy/MM/d", "yyyy/MM/dd",  "yy M d", "yy M dd", "yy MM d", "yy MM dd", "yyyy MM d", "yyyy MM dd" };
  private static final String [] PATTERN_MDY_ARRAY = { "MMddyy", "MMddyyyy", "M-d-yy", "M-dd-yy", "MM-d-yy", "MM-dd-yy", "M-d-yyyy", "M-dd-yyyy", "MM-d-yyyy", "MM-dd-yyyy",
          "M/d/yy", "M/dd/yy", "MM/d/yy", "MM/dd/yy", "M/d/yyyy", "M/dd/yyyy", "MM/d/yyyy", "MM/dd/yyyy",  "M d yy", "M dd yy", "MM d yy", "MM dd yy", "M d yyyy", "M dd yyyy", "MM d yyyy", "MM dd yyyy",
          "MMMM d, yyyy", "MMMM dd, yyyy", "MMMM d, yy", "MMMM dd, yy", "MMM d, yyyy", "MMM dd, yyyy", "MMM d, yy", "MMM dd, yy" };
  private static final String [] PATTERN_DMY_ARRAY = { "ddMMyy", "ddMMyyyy", "d-M-yy", "d-MM-yy", "dd-M-yy", "dd-MM-yy", "d-M-yyyy", "d-MM-yyyy", "dd-M-yyyy", "dd-MM-yyyy", "dd-MMM-yy", "dd-MMM-yyyy", "dd-MMMM-yy", "dd-MMMM-yyyy",
          "d/M/yy", "d/MM/yy", "dd/M/yy", "dd/MM/yy", "d/M/yyyy", "d/MM/yyyy", "dd/M/yyyy", "dd/MM/yyyy",  "d M yy", "d MM yy", "dd M yy", "dd MM yy", "d M yyyy", "d MM yyyy", "dd M yyyy", "dd MM yyyy" };
  private static final String [] PATTERN_MYD_ARRAY = { "MMyyd", "MMyydd", "MMyyyyd", "MMyyyydd", "MM-yy-dd", "MM-yy-d", "M-yy-dd", "M-yy-d", "MM-yyyy-dd", "MM-yyyy-d", "M-yyyy-dd", "M-yyyy-d",
          "MM/yy/dd", "MM/yy/d", "M/yy/dd", "M/yy/d", "MM/yyyy/dd", "MM/yyyy/d", "M/yyyy/dd", "M/yyyy/d", "MM yy dd", "MM yy d", "M yy dd", "M yy d", "MM yyyy dd", "MM yyyy d", "M yyyy dd", "M yyyy d" };
  private static final String [] PATTERN_DYM_ARRAY = { "ddyyM", "ddyyMM", "ddyyyyM", "ddyyyyMM", "dd-yy-MM", "dd-yy-M", "d-yy-MM", "d-yy-M", "dd-yyyy-MM", "dd-yyyy-M", "d-yyyy-MM", "d-yyyy-M",
          "dd/yy/MM", "dd/yy/M", "d/yy/MM", "d/yy/M", "dd/yyyy/MM", "dd/yyyy/M", "d/yyyy/MM", "d/yyyy/M", "dd yy MM", "dd yy M", "d yy MM", "d yy M", "dd yyyy MM", "dd yyyy M", "d yyyy MM", "d yyyy M" };
  private static final String [] PATTERN_YDM_ARRAY = { "yyddM", "yyddMM", "yyyyddM", "yyyyddMM", "yy-d-M", "yy-d-MM", "yy-dd-M", "yy-dd-MM", "yyyy-d-M", "yyyy-dd-MM", "yyyy-d-M", "yyyy-dd-MM",
          "yy/d/M", "yy/d/MM", "yy/dd/M", "yy/dd/MM", "yyyy/d/M", "yyyy/d/MM", "yyyy/dd/M", "yyyy/dd/MM", "yy d M", "yy d MM", "yy dd M", "yy dd MM", "yyyy dd M", "yyyy dd MM" };

  private FormPanel dlg;
  private boolean haveData;
  private String sampleDateString = "";
  private String dateFormatString;

  /**
   * The order must match the PATTERN_ constants 0 to 5, so patterns[PATTERN_DMY] is the
   * day-month-year list. Reordering either side breaks the lookup.
   */
  private static String [] [] patterns = {
    PATTERN_MDY_ARRAY, PATTERN_DMY_ARRAY, PATTERN_YMD_ARRAY, PATTERN_MYD_ARRAY, PATTERN_DYM_ARRAY, PATTERN_YDM_ARRAY
  };

  public DateMappingDialog(Frame parent) {
    super(parent, true);
    initComponents();
  }

  private void initComponents() {
    setLayout(new BorderLayout());
    setSize(550, 400);
    setTitle(TITLE);

    // Load the form
    dlg = new FormPanel("com/lanvalix/fsc/destiny/csv/common/datemapping.jfrm");
    add(dlg, BorderLayout.CENTER);

    // Every change to the sample text, including each keystroke, rebuilds the preview.
    dlg.getTextField("sampleDateString").getDocument().addDocumentListener(new DocumentListener() {
      @Override
	public void changedUpdate(DocumentEvent e) {
        refreshDatePreviewTable();
      }

      @Override
	public void removeUpdate(DocumentEvent e) {
        refreshDatePreviewTable();
      }

      @Override
	public void insertUpdate(DocumentEvent e) {
        refreshDatePreviewTable();
      }
    });

    dlg.getButton("btnOk").addActionListener (new ActionListener () {
      @Override
	public void actionPerformed(ActionEvent e) {
        doOK();
      }
    });

    dlg.getButton("btnCancel").addActionListener (new ActionListener () {
      @Override
	public void actionPerformed(ActionEvent e) {
        haveData = false;
        setVisible(false);
      }
    });

    dlg.getComboBox("dateOrdering").addActionListener (new ActionListener () {
      @Override
	public void actionPerformed(ActionEvent e) {
        JComboBox dateOrdering = dlg.getComboBox("dateOrdering");
        int datePattern = dateOrdering.getSelectedIndex();
        // Choosing the custom entry prompts for a pattern, prefilled with the current one. Input
        // that StringHelper.isEmpty accepts leaves the current pattern in place, and the refresh
        // below then shows whichever pattern is current.
        if (datePattern == DateMappingDialog.PATTERN_CUSTOM) {
          String input = JOptionPane.showInputDialog(DateMappingDialog.this.getParent(), "Enter the custom date formatting string for this field." +
                 "                                                  ", DateMappingDialog.this.getDateFormatString());
          if (!StringHelper.isEmpty(input)) {
            setDateFormatString(input);
          }
        }
        refreshDatePreviewTable();
      }
    });


    final JTable table = dlg.getTable("datePreviewTable");

    table.addMouseListener(new MouseAdapter() {
      @Override
	public void mouseClicked(MouseEvent e) {
        // A single click copies the selected row's pattern into the form's format field, and a
        // double click confirms. A double click first delivers an event with a click count of 1,
        // so the pattern is already stored when doOK runs.
        if (e.getClickCount() == 1) {
          JTable table = dlg.getTable("datePreviewTable");
          int row = table.getSelectedRow();
          if (row != -1)
            setDateFormatString((String)table.getValueAt(row, 0));
        } else if (e.getClickCount() == 2) {
          doOK();
        }
      }
    });

    table.setRowSelectionAllowed(true);
    // Read-only cells keep column 0 holding exactly the pattern strings that the click handler and
    // doOK read back.
    final DefaultTableModel model = new DefaultTableModel() {

      @Override
	public boolean isCellEditable(int rowIndex, int mColIndex) {
        return false;
      }
    };

    // Initialize the table
    model.setColumnIdentifiers(new Object[] {"Date Format", "Data Preview"});
    table.setModel(model);

    // Fills the table once at start, for whatever ordering the form selects first.
    refreshDatePreviewTable();
  }

  /**
   * Takes the selected row's pattern when a row is selected. Otherwise it keeps the last value
   * set, such as a custom pattern. In both cases it marks data as present before hiding.
   */
  private void doOK () {
    JTable table = dlg.getTable("datePreviewTable");
    int row = table.getSelectedRow();
    if (row != -1)
      dateFormatString = (String)table.getValueAt(row, 0);
    haveData = true;
    setVisible(false);
  }

  private void refreshDatePreviewTable() {
    JComboBox dateOrdering = dlg.getComboBox("dateOrdering");
    int datePattern = dateOrdering.getSelectedIndex();
    String dateString = dlg.getText("sampleDateString");

    // In custom mode the table holds a single row for the current pattern. Any other index outside
    // 0 to 5, such as -1 when nothing is selected, leaves the table as it was.
    if (datePattern == DateMappingDialog.PATTERN_CUSTOM) {
      DefaultTableModel model = (DefaultTableModel)dlg.getTable("datePreviewTable").getModel();
      model.setRowCount(0);
      model.addRow(getDestinyFormattedDate(dateString, getDateFormatString()));
      paint(getGraphics());
    } else if (datePattern >= PATTERN_MDY && datePattern <= PATTERN_YDM) {
      String table[][] = getDestinyFormattedDateTable(dateString, datePattern);
      DefaultTableModel model = (DefaultTableModel)dlg.getTable("datePreviewTable").getModel();
      model.setRowCount(0);
      for(String[] row : table) {
        model.addRow(row);
      }
    }
  }


  /**
   * Returns a pair of format and preview. The preview stays null when the pattern is null or
   * invalid, or when the sample fails to parse. SimpleDateFormat is lenient by default and parses
   * from the start of the string, so a pattern can accept text it would not produce, and trailing
   * characters are ignored.
   */
  public String[] getDestinyFormattedDate(String dateString, String format) {
    String result[] = { format, null };
    SimpleDateFormat formatter = null;
    try {
      formatter = new SimpleDateFormat(format);
    } catch (NullPointerException ex) {
    } catch (IllegalArgumentException ex) {
    }
    Date date = null;
    if (formatter != null) {
      try {
        date = formatter.parse(dateString);
      } catch (ParseException ex) { }
    }
    if (date != null) {
      SimpleDateFormat destinyFormatter = new SimpleDateFormat("MM/dd/yyyy");
      result[1] = destinyFormatter.format(date);
    }
    return result;
  }

  /**
   * Builds one pattern-and-preview row per entry in the chosen ordering's list. The pattern
   * argument must be in the range PATTERN_MDY to PATTERN_YDM, or the array lookup fails. The
   * preallocated inner arrays are replaced by the rows that getDestinyFormattedDate returns.
   */
  public String[][] getDestinyFormattedDateTable(String dateString, int pattern) {
    String[][] result = new String [patterns[pattern].length][2];
    for(int i = 0; i < patterns[pattern].length; i++) {
      result[i] = getDestinyFormattedDate(dateString, patterns[pattern][i]);
    }
    return result;
  }

  public String getDateFormatString() {
    return dateFormatString;
  }

  /**
   * Writes the pattern to the visible dateFormatString field and to the field read by
   * getDateFormatString, keeping the two in step.
   */
  public void setDateFormatString(String dateFormatString) {
    dlg.setText("dateFormatString", dateFormatString);
    this.dateFormatString = dateFormatString;
  }

  /**
   * Reads the live text field rather than the cached value, and refreshes the cache on the way.
   */
  public String getSampleDateString() {
    sampleDateString = dlg.getText("sampleDateString");
    return sampleDateString;
  }

  /**
   * Setting the text fires the document listener, which rebuilds the preview for the new sample.
   */
  public void setSampleDateString(String sampleDateString) {
    dlg.setText("sampleDateString", sampleDateString);
    this.sampleDateString = sampleDateString;
  }

  public boolean isHaveData() {
    return haveData;
  }
}
