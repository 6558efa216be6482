/*
 * Modal Swing dialog that lets a user pick a SimpleDateFormat pattern for a sample date string by
 * previewing how each candidate pattern parses it. A form panel loaded from a layout resource
 * supplies the sample field, an ordering combo box, OK and Cancel buttons and a two-column preview
 * table. Edits to the sample and changes of ordering both call refreshDatePreviewTable. That
 * method fills the table from getDestinyFormattedDateTable or, for the custom ordering, with one
 * row from getDestinyFormattedDate. Clicking a row or pressing OK records the chosen pattern, and
 * the caller reads isHaveData and getDateFormatString once the blocking setVisible(true) returns.
 */
package com.lanvalix.fsc.destiny.csv.patronimport.gui;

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

/**
 * Holds the state callers read after the dialog closes: dateFormatString is the last pattern
 * chosen by a row click, a custom entry or OK, and haveData tells whether OK rather than Cancel
 * ended the dialog.
 */
public class DateMappingDialog extends JDialog {

    public static final String TITLE = "Choose Date Format";
    public static final int PATTERN_MDY = 0;
    public static final int PATTERN_DMY = 1;
    public static final int PATTERN_YMD = 2;
    public static final int PATTERN_MYD = 3;
    public static final int PATTERN_DYM = 4;
    public static final int PATTERN_YDM = 5;
    public static final int PATTERN_CUSTOM = 6;
    private static final String[] PATTERN_YMD_ARRAY = {"yyMMd", "yyMMdd", "yyyyMMd", "yyyyMMdd", "yy-M-d", "yy-M-dd", "yy-MM-d", "yy-MM-dd", "yyyy-M-d", "yyyy-MM-dd", "yyyy-M-d", "yyyy-MM-dd", "yy/M/d", "yy/M/dd", "yy/MM/d", "yy/MM/dd", "yyyy/M/d", "yyyy/M/dd", "yyyy/MM/d", "yyyy/MM/dd", "yy M d", "yy M dd", "yy MM d", "yy MM dd", "yyyy MM d", "yyyy MM dd"};
    /**
     * The only list with text month names (MMMM, MMM), which SimpleDateFormat matches against the
     * default locale's month names.
     */
    private static final String[] PATTERN_MDY_ARRAY = {"MMddyy", "MMddyyyy", "M-d-yy", "M-dd-yy", "MM-d-yy", "MM-dd-yy", "M-d-yyyy", "M-dd-yyyy", "MM-d-yyyy", "MM-dd-yyyy", "M/d/yy", "M/dd/yy", "MM/d/yy", "MM/dd/yy", "M/d/yyyy", "M/dd/yyyy", "MM/d/yyyy", "MM/dd/yyyy", "M d yy", "M dd yy", "MM d yy", "MM dd yy", "M d yyyy", "M dd yyyy", "MM d yyyy", "MM dd yyyy", "MMMM d, yyyy", "MMMM dd, yyyy", "MMMM d, yy", "MMMM dd, yy", "MMM d, yyyy", "MMM dd, yyyy", "MMM d, yy", "MMM dd, yy"};
    private static final String[] PATTERN_DMY_ARRAY = {"ddMMyy", "ddMMyyyy", "d-M-yy", "d-MM-yy", "dd-M-yy", "dd-MM-yy", "d-M-yyyy", "d-MM-yyyy", "dd-M-yyyy", "dd-MM-yyyy", "d/M/yy", "d/MM/yy", "dd/M/yy", "dd/MM/yy", "d/M/yyyy", "d/MM/yyyy", "dd/M/yyyy", "dd/MM/yyyy", "d M yy", "d MM yy", "dd M yy", "dd MM yy", "d M yyyy", "d MM yyyy", "dd M yyyy", "dd MM yyyy"};
    private static final String[] PATTERN_MYD_ARRAY = {"MMyyd", "MMyydd", "MMyyyyd", "MMyyyydd", "MM-yy-dd", "MM-yy-d", "M-yy-dd", "M-yy-d", "MM-yyyy-dd", "MM-yyyy-d", "M-yyyy-dd", "M-yyyy-d", "MM/yy/dd", "MM/yy/d", "M/yy/dd", "M/yy/d", "MM/yyyy/dd", "MM/yyyy/d", "M/yyyy/dd", "M/yyyy/d", "MM yy dd", "MM yy d", "M yy dd", "M yy d", "MM yyyy dd", "MM yyyy d", "M yyyy dd", "M yyyy d"};
    private static final String[] PATTERN_DYM_ARRAY = {"ddyyM", "ddyyMM", "ddyyyyM", "ddyyyyMM", "dd-yy-MM", "dd-yy-M", "d-yy-MM", "d-yy-M", "dd-yyyy-MM", "dd-yyyy-M", "d-yyyy-MM", "d-yyyy-M", "dd/yy/MM", "dd/yy/M", "d/yy/MM", "d/yy/M", "dd/yyyy/MM", "dd/yyyy/M", "d/yyyy/MM", "d/yyyy/M", "dd yy MM", "dd yy M", "d yy MM", "d yy M", "dd yyyy MM", "dd yyyy M", "d yyyy MM", "d yyyy M"};
    private static final String[] PATTERN_YDM_ARRAY = {"yyddM", "yyddMM", "yyyyddM", "yyyyddMM", "yy-d-M", "yy-d-MM", "yy-dd-M", "yy-dd-MM", "yyyy-d-M", "yyyy-dd-MM", "yyyy-d-M", "yyyy-dd-MM", "yy/d/M", "yy/d/MM", "yy/dd/M", "yy/dd/MM", "yyyy/d/M", "yyyy/d/MM", "yyyy/dd/M", "yyyy/dd/MM", "yy d M", "yy d MM", "yy dd M", "yy dd MM", "yyyy dd M", "yyyy dd MM"};
    /**
     * Indexed by the PATTERN_* constants, so entry 0 is the month-day-year list and entry 5 the
     * year-day-month list; PATTERN_CUSTOM (6) has no list and is handled separately, so any new
     * list must keep this order in step with the constants.
     */
    private static String[][] patterns = {PATTERN_MDY_ARRAY, PATTERN_DMY_ARRAY, PATTERN_YMD_ARRAY, PATTERN_MYD_ARRAY, PATTERN_DYM_ARRAY, PATTERN_YDM_ARRAY};
    private FormPanel dlg;
    /**
     * Set true only by doOK and false only by Cancel; closing the dialog any other way leaves the
     * previous value, which is false for a new dialog.
     */
    private boolean haveData;
    /**
     * Cached copy of the sample text, updated only when getSampleDateString or setSampleDateString
     * runs.
     */
    private String sampleDateString = "";
    private String dateFormatString;

    public DateMappingDialog (Frame parent) {
        // Modal, so showing the dialog blocks the caller until OK or Cancel hides it.
        super(parent, true);
        initComponents ();
    }

    private void initComponents () {

        getContentPane ().setLayout (new BorderLayout ());
        setSize (650, 400);
        setTitle (TITLE);

        // The component names looked up below must match the names in this form resource.
        dlg = new FormPanel ("com/lanvalix/fsc/destiny/csv/patronimport/gui/datemapping.jfrm");
        getContentPane ().add (dlg, "Center");

        // Every insert, removal or attribute change in the sample text rebuilds the preview, which
        // also clears any row selection.
        dlg.getTextField ("sampleDateString").getDocument ().addDocumentListener (new DocumentListener () {
            public void changedUpdate (DocumentEvent e) {
                refreshDatePreviewTable ();
            }
            public void removeUpdate (DocumentEvent e) {
                refreshDatePreviewTable ();
            }
            public void insertUpdate (DocumentEvent e) {
                refreshDatePreviewTable ();
            }
        });

        dlg.getButton ("btnOk").addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                doOK ();
            }
        });

        dlg.getButton ("btnCancel").addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                // Marks the result as abandoned; dateFormatString keeps whatever a row click or
                // custom entry already set.
                haveData = false;
                setVisible (false);
            }
        });

        dlg.getComboBox ("dateOrdering").addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent e) {
                JComboBox dateOrdering = dlg.getComboBox ("dateOrdering");
                int datePattern = dateOrdering.getSelectedIndex ();
                // The combo index is used directly as the pattern number, so the custom entry must
                // sit at index 6. Choosing it prompts for a pattern, prefilled with the current
                // one; an answer that StringHelper.isEmpty flags leaves the format unchanged, and
                // the preview is rebuilt either way.
                if (datePattern == PATTERN_CUSTOM) {
                    String str = JOptionPane.showInputDialog (getParent (), "Enter the custom date formatting string for this field.                                                  ", getDateFormatString ());
                    if (!StringHelper.isEmpty (str)) {
                        setDateFormatString (str);
                    }
                }
                refreshDatePreviewTable ();
            }
        });

        JTable table = dlg.getTable ("datePreviewTable");
        table.addMouseListener (new MouseAdapter () {
           public void mouseClicked (MouseEvent e) {
               // A double click first delivers an event with count 1, so the row's pattern is
               // already stored before doOK runs.
               if (e.getClickCount () == 1) {
                   JTable table = dlg.getTable ("datePreviewTable");
                   int row = table.getSelectedRow ();
                   if (row != -1) {
                       setDateFormatString ( (String) table.getValueAt (row, 0));
                   }
               } else if (e.getClickCount () == 2) {
                   doOK ();
               }
           }
        });
        table.setRowSelectionAllowed (true);
        // Read-only cells stop edits to the preview; the first column must stay the pattern string
        // because row clicks and doOK cast it to String.
        DefaultTableModel model = new DefaultTableModel () {
            public boolean isCellEditable (int rowIndex, int mColIndex) {
                return false;
            }
        };

        model.setColumnIdentifiers (new Object[] {"Date Format", "Data Preview"});
        table.setModel (model);
        // Fills the table once for the initial combo selection and sample text, after the new
        // model is installed.
        refreshDatePreviewTable ();
    }

    /**
     * Prefers the selected row's pattern. With no selection, for example after a sample edit
     * rebuilt the rows, it keeps the existing dateFormatString, which is still null if nothing was
     * ever chosen.
     */
    private void doOK () {
        JTable table = dlg.getTable ("datePreviewTable");
        int row = table.getSelectedRow ();
        if (row != -1) {
            dateFormatString = (String) table.getValueAt (row, 0);
        }
        haveData = true;
        setVisible (false);
    }

    /**
     * An ordering index outside 0 to 6, such as -1 when nothing is selected, matches neither
     * branch and leaves the old rows in place.
     */
    private void refreshDatePreviewTable () {
        JComboBox dateOrdering = dlg.getComboBox ("dateOrdering");
        int datePattern = dateOrdering.getSelectedIndex ();
        String dateString = dlg.getText ("sampleDateString");

        if (datePattern == PATTERN_CUSTOM) {
            DefaultTableModel model = (DefaultTableModel) dlg.getTable ("datePreviewTable").getModel ();
            // Clearing the rows sends a model event, as do the addRow calls after it.
            model.setRowCount (0);
            // Before any custom pattern is set the format is null, so the single row has an empty
            // pattern cell and no preview.
            model.addRow(getDestinyFormattedDate(dateString, getDateFormatString()));
            paint (getGraphics ());
        } else if (datePattern >= PATTERN_MDY && datePattern <= PATTERN_YDM) {
            // One row per pattern in list order; a failed parse leaves a null second column, which
            // the table shows as a blank cell.
            String[][] table = getDestinyFormattedDateTable (dateString, datePattern);
            DefaultTableModel model = (DefaultTableModel) dlg.getTable ("datePreviewTable").getModel ();
            model.setRowCount (0);
            for (String[] row : table) {
                model.addRow (row);
            }
        }
    }

    /**
     * Takes one date string to parse and a SimpleDateFormat string to use when parsing the date, then builds and returns a String[2]:
     *   string[0] contains the SimpleDateFormat pattern passed in to this method
     *   string[1] contains the formatted date string, i.e., the date string parsed using the given pattern, and formatted using the Destiny default pattern MM/dd/yyyy
     * Output:
     *   String[2] array of date formats and results
     * Exceptions:
     *   None
     */
    public String[] getDestinyFormattedDate (String dateString, String format) {

        // Slot 0 always echoes the pattern; slot 1 stays null unless both building the formatter
        // and parsing succeed.
        String[] result = {format, null};
        SimpleDateFormat formatter = null;
        try {
            // A null format throws NullPointerException and a malformed one throws
            // IllegalArgumentException; either way formatter stays null and the row gets no
            // preview.
            formatter = new SimpleDateFormat (format);
        } catch (NullPointerException e) {
            // do nothing
        } catch (IllegalArgumentException e) {
            // do nothing
        }

        Date date = null;

        if (formatter != null) {
            try {
                // Parsing is lenient by default and needs to match only a prefix of the text, so
                // fields that are out of range roll over. For example, "20071112" under "yyMMd"
                // reads year 20, month 07 and day 1112, and 1111 days after 1 July 2020 is
                // 07/17/2023.
                date = formatter.parse (dateString);
            } catch (ParseException e) {
                // do nothing
            }
        }

        if (date != null) {
            // Each successful parse is reformatted as MM/dd/yyyy, so previews from different
            // patterns can be compared directly.
            SimpleDateFormat destinyFormatter = new SimpleDateFormat ("MM/dd/yyyy");
            result[1] = destinyFormatter.format(date);
        }
        return result;
    }

    /**
     * Creates a table of String objects where each row is a 2-element array. The 0th String contains a date format pattern. The 1st String is the result of attempting to parse the date string using the desired date pattern and, if successfully parsed, reformatting the date to the default Destiny pattern, "MM/dd/yyyy".
     * Input:
     *  String dateString -- a date string to parse and reformat
     *  int patternIndex -- the index of the pattern in the patterns member to use
     * Output:
     *   array of 2-element string arrays
     * Exceptions:
     *   None
     */
    public String[][] getDestinyFormattedDateTable (String dateString, int patternIndex) {

        // patternIndex must be 0 to 5; PATTERN_CUSTOM or any other value indexes past patterns and
        // throws ArrayIndexOutOfBoundsException. Each preallocated row is replaced by the array
        // that getDestinyFormattedDate returns.
        String[][] result = new String[patterns[patternIndex].length][2];
        for (int i = 0; i < patterns[patternIndex].length; i++) {
            result[i] = getDestinyFormattedDate (dateString, patterns[patternIndex][i]);
        }
        return result;
    }

    public String getDateFormatString () {
        return dateFormatString;
    }

    public void setDateFormatString (String dateFormatString) {
        // Updates both the visible format field and the member read by getDateFormatString and by
        // the custom prompt.
        dlg.setText ("dateFormatString", dateFormatString);
        this.dateFormatString = dateFormatString;
    }

    public String getSampleDateString () {
        // Reads the live text field rather than the cached member, so it returns edits made while
        // the dialog was open.
        sampleDateString = dlg.getText ("sampleDateString");
        return sampleDateString;
    }

    public void setSampleDateString (String sampleDateString) {
        // Setting the text fires the document listener, which rebuilds the preview and drops any
        // row selection.
        dlg.setText ("sampleDateString", sampleDateString);
        this.sampleDateString = sampleDateString;
    }

    public boolean isHaveData () {
        // Meaningful only after setVisible(true) returns; true means OK or a double click closed
        // the dialog.
        return haveData;
    }
}
