/*
 * Wires the Swing patron import converter window to a PatronImportProperties configuration. It
 * binds listeners for the toolbar, menus, data preview, field mapping and patron matching panels,
 * and moves values both ways between the widgets and props. refreshGUI pushes props into the
 * widgets, and refreshConfiguration pulls widget state back into props before each save. The dirty
 * flag, set by many edit handlers, drives the save prompts on New, Open, exit and Run. A chosen
 * CSV file feeds the preview text, the field count, the sample data table and the sample output
 * column of the field mapping table, which is rebuilt whenever a mapping or the selected sample
 * row changes.
 */
package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import com.lanvalix.fsc.common.CSVReader;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.common.UnicodeHelper;
import com.lanvalix.fsc.destiny.csv.common.ReadOnlyProperties;
import com.lanvalix.fsc.destiny.csv.common.VersionHelper;
import com.lanvalix.fsc.destiny.csv.patronimport.PatronImportConverter;
import com.lanvalix.fsc.destiny.csv.patronimport.PatronImportProperties;

import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A class containing the logic to tie all of the GUI components together.
 * 
 */
public class Controller
{
  /** The application title */
  public final String APP_TITLE = "Destiny Patron Import Converter";
  /** The maximum number of rows */
  public final int MAX_ROWS = 100;
  /** The maximum number of characters in the "fields per row" text field */
  public final int FIELDS_PER_ROW_LEN = 4;
  /** The maximum number of characters in the "data begins on row" text field */
  public final int DATA_BEGINS_ON_ROW_LEN = 5;
  
  /** The main panel */
  private AppView panel;
  /** A flag denoting if the contents of the GUI have been altered but not saved */
  private boolean dirty;
  /** The input CSV file */
  private File csvFile = null;
  /** The properties for this utility */
  private PatronImportProperties props = new PatronImportProperties();
  /** The number of non-variable fields in the property map */
  private int nonVariableFields = 0;
  /** The list of text encodings that should appear in the dropdown list */
  private List<StringStringLookup> encodingList;
  
  /**
   * Constructor 
   * @param panel
   */
  public Controller(AppView panel)
  {
    // The panel must be stored first, because every bind method below, and every handler they
    // install, finds its components through it.
    this.panel = panel;
    //  Look for text encoding as a command-line option, where element 2 is the encoding.
    // Use the command-line option if available.
    if (panel.getArgs().length > 3) {
      // This branch runs only when more than three arguments are given; otherwise props keeps
      // whatever encoding its constructor set, and initializeEncoding later fills the combo box
      // without reading this value.
      props.setCsvTextEncoding(panel.getArgs()[2]);
    }
    
    // Determine and save into the controller now the number of non-variable and non-Field fields
    // in the Destiny-to-Property mapping.  If something is added or removed from that table,
    // that change could break this.
    int count = 0;
    // Counts the entries that are neither empty nor prefixed "field_variable".
    // updateFieldMappingTablePreviewData uses the count as the row where its first pass starts.
    // Example: the options "", "a", "b", "field_variable1" give a count of 2.
    for (int i = 0; i < AppConstants.PROPERTY_FIELD_OPTIONS.length; i++)
    {
      String option = AppConstants.PROPERTY_FIELD_OPTIONS[i];
      if (!option.startsWith("field_variable") && !StringHelper.isEmpty(option))
      {
        count++;
      }
    }
    
    setNonVariableFields(count);
    
    // The bind order matters where handlers share setup. bindDataPreviewPanel ends by calling
    // initializeEncoding, which fills encodingList. bindFieldMappingPanel installs the table
    // models that refreshFieldMappingGUI and the preview code later cast to FieldMappingTableModel
    // and SampleDataTableModel.
    bindToolbarButtonsAndMenuItems();
    bindDataPreviewPanel();    
    bindFieldMappingPanel();
    bindPatronMatchingPanel();
    
  }

  /**
   * Binds the actions to the toolbar buttons and menu items at the top of the screen.
   */
  private void bindToolbarButtonsAndMenuItems()
  {
    // Closing the window goes through the same save prompt as the Exit menu item. The JVM exits
    // unless the result is CANCEL, which also covers a save that was attempted but left the
    // configuration dirty.
    panel.getFrame().addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
        {
          System.exit(0);
        }
      }
    });
    // Each toolbar button is found by name and calls the same method as its matching menu item
    // below, so both routes behave the same way.
    panel.getToolbar().getButton("tbNew").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        newConfigurationFile();
      }
    });
    panel.getToolbar().getButton("tbOpen").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        openConfigurationFile();
      }
    });
    panel.getToolbar().getButton("tbSave").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveConfigurationFile();
      }
    });
    panel.getToolbar().getButton("tbRun").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        runConversion();
      }
    });
    panel.newMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        newConfigurationFile();
      }
    });
    panel.openMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        openConfigurationFile();
      }
    });
    panel.saveMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveConfigurationFile();
      }
    });
    panel.saveAsMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveConfigurationFileAs();
      }
    });
    // Follows the same exit rule as the window closing handler above.
    panel.exitMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
        {
          System.exit(0);
        }
      }
    });
    // runConversion checks whether the toolbar Run button is enabled, so this menu item is held to
    // the same refreshRunButton conditions.
    panel.runMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        runConversion();
      }
    });
    panel.aboutMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showAboutDialog();
      }
    });
  }
  
  /**
   * Presents a confirmation dialog if changes have been made to the configuration file and
   * not yet saved. 
   * @return the selected option, or 0 if nothing needed to be confirmed
   */
  private int confirmDiscardChanges()
  {
    // Starts at 0, which is JOptionPane.YES_OPTION, so a clean configuration reports yes. Callers
    // compare only against CANCEL_OPTION, so No (discard) and a closed dialog both let them
    // continue.
    int option = 0;
    if (dirty)
    {
      option = JOptionPane.showConfirmDialog(panel, 
        "Save changes made to the configuration file?", 
        "Confirm", JOptionPane.YES_NO_CANCEL_OPTION);
      if (option == JOptionPane.YES_OPTION)
      {
        saveConfigurationFile();
        // A save that leaves dirty set, because the Save As dialog was dismissed or the write
        // threw an IOException, is reported as CANCEL so that callers keep the unsaved edits.
        if (dirty)
        {
          option = JOptionPane.CANCEL_OPTION;
        }
      }
    }
    
    return option;
  }
  
  /**
   * Menu action, "New" configuration file.
   */
  public void newConfigurationFile()
  {
    if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
    {
      // A fresh properties object replaces props, but the count now in fieldsPerRow is copied into
      // it, so the mapping table keeps the same Field choices after the reset.
      props = new PatronImportProperties();
      
      int fields = MiscHelper.toInt(panel.getMainPanel().getText("fieldsPerRow"), 0);
      props.setCsv_field_type_total(fields);
      panel.getFrame().setTitle(APP_TITLE);
      refreshGUI();
      // dirty is cleared after refreshGUI because the refresh rewrites the fieldsPerRow and
      // dataBeginsOnRowNumber text fields, and their document listeners set dirty when the values
      // are non-zero.
      dirty = false;
      JOptionPane.showMessageDialog(null, "Configuration cleared and initialized.");
      // Paints the panel at once with its current Graphics instead of waiting for a queued
      // repaint.
      panel.paint(panel.getGraphics());
    }
  }

  /**
   * Menu action, "Open" a configuration file.
   */
  public void openConfigurationFile()
  {
    if (confirmDiscardChanges() != JOptionPane.CANCEL_OPTION)
    {
      // The dialog starts at the filesystem root with a match-all file name.
      FileDialog fileDlg = new FileDialog(panel.getFrame(), "Open Configuration");
      fileDlg.setDirectory("/");
      fileDlg.setFile("*.*");
      fileDlg.setVisible(true);
    
      // FileDialog returns a null file name when the user cancels, and in that case nothing is
      // loaded.
      String filename = fileDlg.getFile();
      if (filename != null)
      {
        File selectedFile = new File(fileDlg.getDirectory() + fileDlg.getFile());
        PatronImportProperties properties = new PatronImportProperties(selectedFile.getAbsolutePath());
        try
        {
          // The file is loaded into a separate object, so a read failure or an invalid file leaves
          // the current props untouched.
          properties.loadProperties();
          
          if (properties.isValid())
          {
            int fieldCount = MiscHelper.toInt(panel.getMainPanel().getText("fieldsPerRow"), 0);
            // The warning appears only when fieldsPerRow holds a positive count and is disabled,
            // which is the state updatePreviewData leaves after reading a CSV file. The warning is
            // for information only, and loading still goes ahead. Example: after a CSV read with
            // 12 fields, a file that specifies 10 gives the warning, then its 10-field
            // configuration replaces props.
            if (fieldCount > 0 && properties.getCsv_field_type_total() != fieldCount &&
                !panel.getMainPanel().getTextField("fieldsPerRow").isEnabled())
            {
              JOptionPane.showMessageDialog(panel,
                  "The number of fields on each row does not match the configuration settings.\n\n" +
                      "The current configuration is set to " + fieldCount + " fields, but the configuration\n" +
                      "file specifies " + properties.getCsv_field_type_total() + " fields.",
                  "Error Loading Configuration File", JOptionPane.ERROR_MESSAGE);
            }
            props = properties;
            panel.getFrame().setTitle(APP_TITLE + " - " + selectedFile.getName());
            refreshGUI();
            // Cleared after refreshGUI for the same reason as in newConfigurationFile: rewriting
            // the text fields fires listeners that can set dirty.
            dirty = false;
            panel.paint(panel.getGraphics());
            String newEncoding = props.getCsvTextEncoding();
            // Selecting an item in code notifies the combo box's ActionListener. This therefore
            // also runs encodingChanged, which re-reads the preview with the loaded encoding when
            // a CSV file is set.
            setSelectedEncoding(newEncoding);

          }
          else
          {
            JOptionPane.showMessageDialog(panel, 
                "The file does not appear to be a valid configuration file.", 
                "Error", JOptionPane.ERROR_MESSAGE);
          }
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
          JOptionPane.showMessageDialog(panel, 
              "Could not read the configuration file:\n" + selectedFile.getAbsolutePath(), 
              "Error", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
  }

  /**
   * Set the selected encoding within the GUI, to match the specified encoding.
   * The specified encoding can be the raw encoding code string itself, or the
   * popup-list text description that starts with the raw encoding code string.
   * 
   * @param newEncoding
   */
  private void setSelectedEncoding(String newEncoding) {
    // Selects by prefix: the first item whose text starts with newEncoding wins. Example:
    // "UTF-16LE" matches "UTF-16LE (SQL Server Unicode)", and "UTF-16" would stop at that same
    // item because it is listed before "UTF-16BE". If nothing matches, the current selection is
    // kept. newEncoding must not be null, since its length is read.
    JComboBox encodingComboBox = panel.getMainPanel().getComboBox("ddEncoding");
    for (int i = 0; i < encodingComboBox.getItemCount(); i++) {
      String encodingItem = (String)encodingComboBox.getItemAt(i);
      if (encodingItem.length() >= newEncoding.length() &&
          newEncoding.equals(encodingItem.substring(0, newEncoding.length()))) {
        encodingComboBox.setSelectedIndex(i);
        break;
      }
    }
  }

  /**
   * Menu action, "Save" a configuration file.
   */
  public void saveConfigurationFile()
  {
    // Until a property file exists, Save behaves like Save As.
    if (props.getPropertyFile() == null)
    {
      saveConfigurationFileAs();
    }
    else
    {
      try
      {
        // Widget values are copied into props first, so the written file matches what is on
        // screen.
        refreshConfiguration();
        props.writeProperties();
        // Run's enabled state is recomputed because refreshConfiguration can change the validity
        // and field mappings of props.
        refreshRunButton();
        // dirty is cleared only after the write succeeds. After an IOException it stays set, and
        // confirmDiscardChanges reads that as a failed save.
        dirty = false;
      }
      catch (IOException ex)
      {
        JOptionPane.showMessageDialog(panel, 
            "Could not save property file:\n" + props.getPropertyFile().getAbsolutePath(), 
            "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  
  /**
   * Menu action, "Save As" a configuration file.
   */
  public void saveConfigurationFileAs()
  {
    FileDialog fileDlg = new FileDialog(panel.getFrame(), "Save Configuration As", FileDialog.SAVE);
    fileDlg.setFile("*.properties");
    // When a property file already exists, its path sets where the dialog starts.
    if (props.getPropertyFile() != null) {
      fileDlg.setDirectory(props.getPropertyFile().getPath());
    }
    fileDlg.setVisible(true);

    // A null file name means the dialog was cancelled, and nothing changes.
    if (fileDlg.getFile() != null)
    {
      File selectedFile = new File(fileDlg.getDirectory() + fileDlg.getFile());
      try
      {
        panel.getFrame().setTitle(APP_TITLE + " - " + selectedFile.getName());
        refreshConfiguration();
        // The new file is attached to props after refreshConfiguration and before the write. If
        // the write throws, props keeps the new file and dirty stays set.
        props.setPropertyFile(selectedFile);
        props.writeProperties();
        refreshRunButton();
        dirty = false;
      }
      catch (IOException ex)
      {
        JOptionPane.showMessageDialog(panel, 
            "Could not save property file:\n" + selectedFile.getAbsolutePath(), 
            "Error saving Property File", JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * Start the conversion of the CSV file to an XML file.
   */
  public void runConversion()
  {
    if (panel.getToolbar().getButton("tbRun").isEnabled())
    {
      int option = JOptionPane.YES_OPTION;
      // Unsaved changes must be saved before a run. Answering No or closing the dialog gives a
      // value other than YES_OPTION, and the run is dropped.
      if (dirty)
      {
        option = JOptionPane.showConfirmDialog(panel, 
          "The configuration file has been modified and must be saved\n" +
          "before running the conversion. Do you want to save the\n" +
          "changes to the configuration?", 
          "Confirm", JOptionPane.YES_NO_OPTION);
      }
      
      if (option == JOptionPane.YES_OPTION)
      {
        if (dirty)
        {
          // Saving also runs refreshConfiguration, which copies the GUI state into props before
          // the converter receives it.
          saveConfigurationFile();
        }
        String inputFile = panel.getMainPanel().getText("inputFilename");
        // The conversion runs on its own thread. It gets the panel, the props object itself and
        // the path typed in inputFilename, so props is shared with that thread while it runs.
        new ConverterThread(panel, props, new File(inputFile)).start();
      }
    }
  }
  
  /**
   * Show the "About..." dialog.
   */
  public void showAboutDialog()
  {
    JOptionPane.showMessageDialog(panel, 
      "Destiny Patron Import Converter utility\n" +
      "Converts CSV input files to Destiny Patron Update XML files.\n\n" +
      VersionHelper.getVersion(), "About...", JOptionPane.INFORMATION_MESSAGE);
  }
  
  /**
   * Updates the properties to reflect the changes made in other locations
   * of the GUI.
   */
  public void refreshConfiguration()
  {
    // Order matters: the data preview step sets csv_field_type_total, and the field mapping step
    // uses that total to size the rebuilt csv_field_types list.
    refreshConfigurationFromDataPreviewGUI();
    refreshConfigurationFromFieldMappingGUI();
    refreshConfigurationFromPatronMatchingGUI();
  }

  /**
   * Updates other locations of the GUI to reflect changes made to the properties.
   */
  public void refreshGUI()
  {
    // refreshDataPreviewGUI rewrites fieldsPerRow, whose document listener rebuilds the mapping
    // table itself; refreshFieldMappingGUI then rebuilds it again from the final props.
    refreshRunButton();
    refreshDataPreviewGUI();
    refreshFieldMappingGUI();
    refreshPatronMatchingGUI();
    // Marks the frame's layout as invalid so the changed tables and fields are laid out again.
    panel.getFrame().invalidate();
  }
  
  /**
   * Enables or disables the "Run" button, based on the validity of the properties.
   */
  private void refreshRunButton()
  {
    // Run needs all four conditions: props is valid, there is at least one field mapping, a
    // property file is set, and the input filename is not empty. A configuration that was never
    // saved therefore cannot be run.
    boolean onOff = 
      props.isValid() && 
      props.getField_options().size() > 0 &&
      props.getPropertyFile() != null &&
      !StringHelper.isEmpty(panel.getMainPanel().getText("inputFilename"));
    // The Run menu item is hidden rather than disabled.
    panel.runMenuItem.setVisible(onOff);
    panel.getToolbar().getButton("tbRun").setEnabled(onOff);
  }	
  
  // ---------- DATA PREVIEW PANEL ----------
  
  /**
   * Binds the actions to the "Data Preview" panel.
   */
  private void bindDataPreviewPanel()
  {
    panel.getMainPanel().getTextField("inputFilename").addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        JTextField filename = panel.getMainPanel().getTextField("inputFilename");
        // Pressing Enter in the filename field loads the typed path directly, without the file
        // dialog.
        if (e.getKeyChar() == '\n')
        {
          getInputFile(filename.getText());
        } // if newline
      }
    });
    panel.getMainPanel().getButton("btnBrowse").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        getInputFile(null);
      }
    });
    panel.getMainPanel().getTextField("fieldsPerRow").getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        // Only insertions update props, since removeUpdate is empty. setText replaces text as a
        // removal followed by an insertion, so changes made in code still land here. Example:
        // typing 1 then 2 sets the total to 1 and then 12, rebuilding the mapping table each time.
        int oldFieldCount = props.getCsv_field_type_total();
        int fields = MiscHelper.toInt(panel.getMainPanel().getText("fieldsPerRow"), 0);
        props.setCsv_field_type_total(fields);
        refreshFieldMappingGUI();
        // When both the old and new totals are 0, dirty is left alone, so a refresh that writes
        // "0" into the field does not count as an edit.
        if (fields != 0 || oldFieldCount != 0)
        {
          dirty = true;
        }
      }
      public void removeUpdate(DocumentEvent e) {}
      public void changedUpdate(DocumentEvent e) {}
    });
    panel.getMainPanel().getTextField("fieldsPerRow").addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        char c = e.getKeyChar();
        // Any typed character other than a digit, backspace or delete is beeped and consumed, so
        // it never reaches the field.
        if (!Character.isDigit(c) && (c != KeyEvent.VK_BACK_SPACE) && (c != KeyEvent.VK_DELETE))
        {
          Toolkit.getDefaultToolkit().beep();
          e.consume();
        }
        else
        {
          String str = panel.getMainPanel().getTextField("fieldsPerRow").getText();
          // Once the text already holds FIELDS_PER_ROW_LEN (4) characters, further typed
          // characters are refused, which caps the count at 9999.
          if (str.length() == FIELDS_PER_ROW_LEN)
          {
            Toolkit.getDefaultToolkit().beep();
            e.consume();
          }
        }
      }
    });
    panel.getMainPanel().getButton("btnFieldsPerRowHelp").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        JOptionPane.showMessageDialog(panel, 
            "If you do not have a sample CSV file, you can enter the number\n" +
            "of fields on each row to create a default properties file. If you\n" +
            "do not define the number of rows, you will not be able to create\n" +
            "field mappings.", 
            "Help", JOptionPane.PLAIN_MESSAGE);
      }
    });
    panel.getMainPanel().getTextField("dataBeginsOnRowNumber").getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        int oldSkipCount = props.getInputRowsToSkip();
        // The field shows a 1-based row number while props stores the number of rows to skip, so
        // one is subtracted: entering 3 stores 2.
        int skipCount = MiscHelper.toInt(panel.getMainPanel().getText("dataBeginsOnRowNumber"), 0) - 1;
        props.setInputRowsToSkip(skipCount);
        // As with fieldsPerRow, a skip count that stays at 0 does not set dirty, so writing "1"
        // during a refresh keeps the configuration clean.
        if (skipCount != 0 || oldSkipCount != 0)
        {
          dirty = true;
        }
      }
      public void removeUpdate(DocumentEvent e) {}
      public void changedUpdate(DocumentEvent e) {}
    });
    panel.getMainPanel().getTextField("dataBeginsOnRowNumber").addKeyListener(new KeyAdapter()
    {
      public void keyTyped(KeyEvent e)
      {
        char c = e.getKeyChar();
        if (!Character.isDigit(c) && (c != KeyEvent.VK_BACK_SPACE) && (c != KeyEvent.VK_DELETE))
        {
          Toolkit.getDefaultToolkit().beep();
          e.consume();
        }
        else
        {
          String str = panel.getMainPanel().getTextField("dataBeginsOnRowNumber").getText();
          // Caps the row number at DATA_BEGINS_ON_ROW_LEN (5) characters, so the largest row
          // number is 99999.
          if (str.length() == DATA_BEGINS_ON_ROW_LEN)
          {
            Toolkit.getDefaultToolkit().beep();
            e.consume();
          }
        }
      }
    });
    panel.getMainPanel().getButton("btnClear").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        panel.getMainPanel().setText("inputFilename", "");
        // Clear resets only the widgets: the filename, the preview text and its border. It also
        // re-enables fieldsPerRow for manual entry. props, csvFile and dirty keep their values.
        panel.getMainPanel().getTextField("fieldsPerRow").setEnabled(true);
        panel.getMainPanel().getTextComponent("previewData").setText("");
        ((JScrollPane)panel.getMainPanel().getComponentByName("previewPane")).setBorder(new TitledBorder(""));
      }
    });
    panel.getMainPanel().getButton("btnTextEncodingHelp").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        JOptionPane.showMessageDialog(panel, 
            "If the preview of the data does not appear correctly,\r\n" +
            "you may need to select a different text encoding.", 
            "Help", JOptionPane.PLAIN_MESSAGE);
      }
    });
    // Fills encodingList and the encoding combo box, and attaches its listener, before any handler
    // can read them.
    initializeEncoding();
  }
  
  /**
   * Allows the user to select a new input file to convert.
   */
  private void getInputFile(String filename)
  {
    File inputFile = null;
    JTextField inpName = panel.getMainPanel().getTextField("inputFilename");
    // A null filename opens a file dialog that starts from the field's current text. A non-null
    // filename is used as given, without checking that it exists.
    if (filename == null)
    {
      File inpFile = new File(inpName.getText());
      FileDialog fileDlg = new FileDialog(panel.getFrame(), "Open CSV File");
      fileDlg.setDirectory(inpFile.getPath());
      fileDlg.setFile(inpFile.getName());
      fileDlg.setVisible(true);
      if (fileDlg.getFile() != null)
      {
        inputFile = new File(fileDlg.getDirectory() + fileDlg.getFile());
      }
    }
    else
    {
      inputFile = new File(filename);
    }
    
    // inputFile stays null when the dialog is cancelled, and then nothing changes.
    if (inputFile != null)
    {
      // csvFile is the file that updatePreviewData reads, and through it encodingChanged.
      csvFile = inputFile;
      inpName.setText(csvFile.getAbsolutePath());
      ((JScrollPane)panel.getMainPanel().getComponentByName("previewPane")).setBorder(
        new TitledBorder("Preview of file " + csvFile.getAbsolutePath()));
      
      boolean wasDirty = dirty;
      updatePreviewData();
      // Run's state is recomputed after the preview, so the new filename counts toward enabling
      // it.
      refreshRunButton();
      // updatePreviewData marks the configuration dirty. Picking a file on its own keeps the
      // earlier state here.
      dirty = wasDirty;
    }
  }
  
  /**
   * Opens the input CSV file, determine the maximum number of fields per
   * row, and updates the data in the "Preview" text area.
   */
  private void updatePreviewData()
  {
    // Nothing happens until a CSV file has been chosen.
    if (csvFile != null)
    {
      int fieldCount = 0;
      StringBuffer sb = new StringBuffer();
      JTextArea text = (JTextArea)panel.getMainPanel().getTextComponent("previewData");
      try
      {
        // The file is read with the current encoding in props, so a different encoding can change
        // both the preview text and the field count found.
        String[] lines = FileHelper.readAllLinesFromFile(csvFile, props.getCsvTextEncoding());
        for (int i = 0; lines != null && i < lines.length; i++)
        {
          try
          {
            // fieldCount becomes the largest number of fields on any line; for example, lines of
            // 5, 7 and 6 fields give 7. A line that throws while parsing is left out of both the
            // count and the preview.
            String[] fields = CSVReader.parseLine(lines[i], false);
            if (fields.length > fieldCount)
            {
              fieldCount = fields.length;
            }
            sb.append(lines[i] + "\n");
          }
          catch (Throwable t)
          {
          }
        }
        
        int oldFieldCount = props.getCsv_field_type_total();
        int resultMsg = JOptionPane.OK_OPTION;
        // The prompt appears only when props already holds a positive total that differs from the
        // file. A total of 0 is replaced without asking. Example: a configured 10 against a file
        // maximum of 12 asks whether to continue.
        if (oldFieldCount > 0 && oldFieldCount != fieldCount)
        {
          resultMsg = JOptionPane.showConfirmDialog(panel, 
              "The number of fields on each row does not match the configuration settings.\n\n" +
                  "The current configuration is set to " + oldFieldCount + " fields, but the CSV file contains\n" +
                  fieldCount + " fields.\n\n" +
                  "Continue?",
              "Warning", JOptionPane.YES_NO_OPTION);
        }
        // OK_OPTION and YES_OPTION are both 0, so answering Yes passes this check, just like the
        // case where no prompt was shown.
        if (resultMsg == JOptionPane.OK_OPTION)
        {
          text.setText(sb.toString());
          text.setCaretPosition(0);
          
          // The file's count overrides the configured total, and the mapping table and the data
          // preview fields are rebuilt from it.
          props.setCsv_field_type_total(fieldCount);
          refreshFieldMappingGUI();
        
          refreshDataPreviewGUI();
          dirty = true;
          
          // The count is locked once a file defines it. btnClear unlocks it, and
          // openConfigurationFile checks this locked state when deciding whether to warn about a
          // mismatch.
          panel.getMainPanel().getTextField("fieldsPerRow").setEnabled(false);
        }
        else
        {
          // The user declined the field count mismatch; abort entering the new file.
          panel.getMainPanel().setText("inputFilename", "");
          ((JScrollPane)panel.getMainPanel().getComponentByName("previewPane")).setBorder(
            new TitledBorder(""));
          
        }
      }
      catch (Exception ex)
      {
        // If reading the file fails, an error is shown and the preview text and props are not
        // updated.
        JOptionPane.showMessageDialog(panel, 
            "Unable to open CSV file:\n" + csvFile.getAbsolutePath(), 
            "Error", JOptionPane.ERROR_MESSAGE);
      }
    }
  }
  
  /**
   * Updates the "Data Preview" GUI components with the latest property values.
   */
  private void refreshDataPreviewGUI()
  {
    try
    {
      // Writing these fields fires their document listeners, which copy the values back into
      // props. The row field shows the skip count plus one, so 2 skipped rows display as 3.
      panel.getMainPanel().setText("fieldsPerRow", "" + props.getCsv_field_type_total());
      panel.getMainPanel().setText("dataBeginsOnRowNumber", "" + (props.getInputRowsToSkip() + 1));
    }
    catch (IllegalStateException ex)
    {
      // Swing throws IllegalStateException when a document is changed from inside its own
      // notification; here it is logged instead of being passed on.
      System.out.println("notification error");
      ex.printStackTrace();
    }
  }
  
  /**
   * Updates the properties with the changes made in the "Data Preview" panel.
   */
  private void refreshConfigurationFromDataPreviewGUI()
  {
    // The reverse of refreshDataPreviewGUI. The row number is trimmed and reduced by one. The
    // defaults passed to toInt differ: 0 for the field count and 1 for the row number.
    props.setCsv_field_type_total(MiscHelper.toInt(panel.getMainPanel().getText("fieldsPerRow"), 0));
    props.setInputRowsToSkip(MiscHelper.toInt(panel.getMainPanel().getText("dataBeginsOnRowNumber").trim(), 1) - 1);
  }
  
  // ---------- FIELD MAP PANEL ----------
  
  /**
   * Binds the actions to the "Field Map" panel.
   */
  private void bindFieldMappingPanel()
  {
    JTable table = panel.getMainPanel().getTable("fieldMappingTable");
    // With this client property, JTable ends an in-progress cell edit when the table loses focus.
    // A value that was typed but not confirmed therefore reaches the model before a toolbar or
    // menu action reads it.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.setRowHeight(18);
    table.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 1)
        {
          JTable table = panel.getMainPanel().getTable("fieldMappingTable");
          int row = table.getSelectedRow();
          // If the column is the "Include value if blank" column,
          // trigger an event because otherwise the table might not
          // understand that a different field has been selected.
          if (4 == table.getSelectedColumn())
          {
            // Column 4 is the column that receives the JCheckBox editor in refreshFieldMappingGUI.
            TableModelEvent evt = new TableModelEvent(table.getModel(), row, row, 4);
            fieldMappingTableChanged(evt);
          }

        }
        else if (e.getClickCount() == 2)
        {
          JTable table = panel.getMainPanel().getTable("fieldMappingTable");
          int row = table.getSelectedRow();
          // A double click sends a made-up event for column 2, the column that
          // refreshFieldMappingGUI gives the MAP/DATE/CUSTOM combo box editor. This lets the
          // format handling run for the row without its value changing.
          TableModelEvent evt = new TableModelEvent(table.getModel(), row, row, 2);
          fieldMappingTableChanged(evt);
        }
      }
    });
    // Model events and the made-up mouse events all end in fieldMappingTableChanged, so that
    // method is the one place where mapping edits are handled.
    FieldMappingTableModel fieldMappingModel = new FieldMappingTableModel();
    table.setModel(fieldMappingModel);
    fieldMappingModel.addTableModelListener(new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        fieldMappingTableChanged(e);
      }
    });
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    table.getTableHeader().setReorderingAllowed(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Column 2 is kept narrow because it holds the short format names.
    table.getColumnModel().getColumn(2).setMaxWidth(80);
    
    table = panel.getMainPanel().getTable("sampleDataTable");
    table.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 1)
        {
          JTable table = panel.getMainPanel().getTable("sampleDataTable");
          int row = table.getSelectedRow();
          // A single click in the sample table previews the mapping results for the clicked row.
          TableModelEvent evt = new TableModelEvent(table.getModel(), row, row, 2);
          sampleDataTableChanged(evt);
        }
      }
    });
    table.addKeyListener(new KeyAdapter()
      {
        public void keyPressed (KeyEvent e)
        {
          JTable table = panel.getMainPanel().getTable("sampleDataTable");
          TableModel model = table.getModel();
          int curRow = table.getSelectedRow();
          // This listener runs before the table's own arrow-key handling moves the selection. The
          // row is therefore stepped by hand, kept between 0 and the last row, to preview the row
          // the selection is about to reach. Other keys resend the current row.
          if (e.getKeyCode() == KeyEvent.VK_UP)
          {
            if (curRow != 0) {
              curRow--;
            }
          } else if (e.getKeyCode() == KeyEvent.VK_DOWN)
          {
            if (curRow < (model.getRowCount() - 1)) {
              curRow++;
            }
          }
          // The event is built without a column, so it covers all columns; sampleDataTableChanged
          // reads only its row.
          TableModelEvent evt = new TableModelEvent(model, curRow, curRow);
          sampleDataTableChanged(evt);
        }
      });
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    SampleDataTableModel sampleDataModel = new SampleDataTableModel();
    // The listener is attached before setModel, so data loaded later through this model also
    // refreshes the mapping preview.
    sampleDataModel.addTableModelListener(new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        sampleDataTableChanged(e);
      }
    });
    table.setModel(sampleDataModel);
    // Automatic column resizing is turned off, so wide CSV rows keep their own column widths
    // instead of being squeezed into the view width.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.getTableHeader().setReorderingAllowed(false);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  /**
   * Take some action on a change to the field mapping table.
   * @param e
   */
  private void fieldMappingTableChanged(TableModelEvent e)
  {
    // Every caller passes an event whose source is the FieldMappingTableModel, so this cast holds.
    FieldMappingTableModel model = (FieldMappingTableModel)e.getSource();
    String format = "";
    // format is the cell in the event's own column, which is not necessarily the format column. An
    // event with row -1 leaves it empty.
    if (e.getFirstRow() >= 0)
    {
      Object obj = model.getValueAt(e.getFirstRow(), e.getColumn());
      if (obj != null) {
        format = obj.toString();
      }
    }
    if (e.getColumn() == FieldMappingTableModel.COL_INCLUDE_EMPTY) {
      // If the user has just toggled the Include-value-if-blank field, flag for saving.
      dirty = true;
    } else if (e.getColumn() == FieldMappingTableModel.COL_FORMAT)
    {
      // For MAP, the row's Destiny field is looked up in destinyToPropMap and the first "field_"
      // is removed to give a name. Mapped values are stored under "map_<name>_", and the hidden
      // format becomes "map_<name>". Example: the property "field_grade" gives the key
      // "map_grade_" and the hidden format "map_grade".
      if ("MAP".equalsIgnoreCase(format))
      {
        String destinyField = (String) model.getValueAt(e.getFirstRow(), FieldMappingTableModel.COL_DESTINY_FIELD);
        String property = StringHelper.replaceFirst((String)AppConstants.destinyToPropMap.get(destinyField), "field_", "");
        ArrayList mappedValues = (ArrayList)props.getField_mappings().get(("map_" + property + "_"));
        // A new empty list is passed when no values have been stored yet, so the dialog always
        // receives a list.
        FieldMappingDialog fmd = new FieldMappingDialog(panel.getFrame(), destinyField, 
            (mappedValues != null) ? mappedValues : new ArrayList());
        fmd.setLocationRelativeTo(panel);
        fmd.setVisible(true);
        // The results are kept only when the dialog reports data; otherwise props and the row are
        // unchanged.
        if (fmd.isHaveData())
        {
          dirty = true;
          List values = fmd.getMappedValues();
          props.getField_mappings().put("map_" + property + "_", values);
          model.setValueAt("map_" + property, e.getFirstRow(), FieldMappingTableModel.COL_FORMAT_HIDDEN);
        }
      } else if ("CUSTOM".equalsIgnoreCase(format))
      {
        String str = (String) model.getValueAt(e.getFirstRow(), FieldMappingTableModel.COL_FORMAT_HIDDEN);
        // The dialog starts from the row's hidden value. A null result means cancel and leaves the
        // row alone, while an empty result is stored as null.
        str = CustomFormatDialog.showDialog(panel.getFrame(), str);
        if (str != null)
        {
          if (StringHelper.isEmpty(str))
          {
            str = null;
          }
          dirty = true;
          // The CSV field cell and its hidden copy are both set to CUSTOM, so the field-type block
          // below sees no difference between the old and new value, and field_options is rebuilt
          // straight away.
          model.setValueAt("CUSTOM", e.getFirstRow(), FieldMappingTableModel.COL_CSV_FIELD);
          model.setValueAt("CUSTOM", e.getFirstRow(), FieldMappingTableModel.COL_CSV_FIELD_HIDDEN);
          model.setValueAt(str, e.getFirstRow(), FieldMappingTableModel.COL_FORMAT_HIDDEN);
          refreshConfigurationFromFieldMappingGUI();
        }
      } else if ("DATE".equalsIgnoreCase(format))
        {
        String fieldName = (String) model.getValueAt(e.getFirstRow(), FieldMappingTableModel.COL_CSV_FIELD);
        JTable sampleTable = panel.getMainPanel().getTable("sampleDataTable");
        TableModel sampleModel = sampleTable.getModel();
        String rawDate = "";
        int selectedIndex = sampleTable.getSelectedRow();
        if (selectedIndex != -1)
        {
          try
          {
            // getColumnIndex throws IllegalArgumentException when no column has this identifier,
            // and the sample value then stays empty.
            int selectedCol = sampleTable.getColumnModel().getColumnIndex(fieldName);
            rawDate = (String) sampleModel.getValueAt(selectedIndex, selectedCol);
          }
          catch (IllegalArgumentException ex) {};
        }
        // The hidden format holds "date,<pattern>". The prefix is stripped before the dialog
        // opens, so "date,MM/dd/yyyy" gives "MM/dd/yyyy"; any other value opens the dialog blank.
        String currentDateFormat = (String)model.getValueAt(e.getFirstRow(), FieldMappingTableModel.COL_FORMAT_HIDDEN);
        if (currentDateFormat != null && currentDateFormat.startsWith("date,"))
        {
          currentDateFormat = currentDateFormat.replaceFirst("date,", "");
        }
        else
        {
          currentDateFormat = "";
        }
        DateMappingDialog dmd = new DateMappingDialog(panel.getFrame());
        dmd.setDateFormatString(currentDateFormat);
        dmd.setSampleDateString(rawDate);
        dmd.setLocationRelativeTo(panel);
        dmd.setVisible(true);
        if (dmd.isHaveData())
        {
          dirty = true;
          // The prefix is added back when storing, and this is the form the type block below
          // copies into csv_field_types for DATE rows.
          model.setValueAt("date," + dmd.getDateFormatString(), e.getFirstRow(), FieldMappingTableModel.COL_FORMAT_HIDDEN);
        }
      } else
      {
        String text = (String) model.getValueAt(e.getFirstRow(), FieldMappingTableModel.COL_CSV_FIELD);
        // Other format values, such as a blank, land here. If the row's CSV field reads LITERAL,
        // the user is asked for a fixed text, starting from the hidden format. Unless the dialog
        // is cancelled (null), the row becomes a CUSTOM row that holds that text, and its format
        // is cleared.
        if ("LITERAL".equalsIgnoreCase(text))
        {
          text = (String) model.getValueAt(e.getFirstRow(), FieldMappingTableModel.COL_FORMAT_HIDDEN); 
          
          text = JOptionPane.showInputDialog(panel,
              "Enter the value to enter into the XML file for each patron.                            ", text);
          if (text != null)
          {
            dirty = true;
            model.setValueAt("", e.getFirstRow(), FieldMappingTableModel.COL_FORMAT);
            model.setValueAt("CUSTOM", e.getFirstRow(), FieldMappingTableModel.COL_CSV_FIELD);
            model.setValueAt("CUSTOM", e.getFirstRow(), FieldMappingTableModel.COL_CSV_FIELD_HIDDEN);
            model.setValueAt(text, e.getFirstRow(), FieldMappingTableModel.COL_FORMAT_HIDDEN);
          
            refreshConfigurationFromFieldMappingGUI();          
          }
        }
        else
        {
          // Any other format change just marks the configuration dirty.
          dirty = true;
        }
      }
    }
    
    // Keeps csv_field_types in step with CSV field and format edits. The hidden CSV column holds
    // the previous value. Example: editing a row's CSV field from "Field 3" to "Field 5" first
    // resets index 2 to "string" (unless it starts with "number", ignoring case), then sets index
    // 4.
    if (e.getColumn() == FieldMappingTableModel.COL_CSV_FIELD || e.getColumn() == FieldMappingTableModel.COL_FORMAT)
    {
      String oldVal = (String)model.getValueAt(e.getFirstRow(), FieldMappingTableModel.COL_CSV_FIELD_HIDDEN);
      String newVal = (String)model.getValueAt(e.getFirstRow(), FieldMappingTableModel.COL_CSV_FIELD);
      
      if (newVal != null)
      {
        if (e.getColumn() == FieldMappingTableModel.COL_CSV_FIELD &&
            !newVal.equals(oldVal))
        {
          // Only a positive number read from the old value changes the list; type - 1 turns the
          // 1-based Field number into a list index.
          int type = MiscHelper.toInt(StringHelper.removeChars(oldVal, "Field "), 0);
          if (type > 0)
          {
            dirty = true;
            String originalProperty = (String)props.getCsv_field_types().get(type-1);
            if (!StringHelper.startsWithIgnoresCase(originalProperty, "number"))
            {
              props.getCsv_field_types().set(type-1, "string");
            }
          }
        }
        int type = MiscHelper.toInt(StringHelper.removeChars(newVal, "Field "), 0);
        if (type > 0)
        {
          dirty = true;
          // The new slot gets "string", or for DATE the hidden "date,<pattern>" value.
          String typeValue = "string";
          if ("DATE".equalsIgnoreCase(format))
          {
            typeValue = (String)model.getValueAt(e.getFirstRow(), FieldMappingTableModel.COL_FORMAT_HIDDEN);
          }
            
          // An index past the end of the list is appended rather than set.
          if (type > props.getCsv_field_types().size())
          {
            props.getCsv_field_types().add(typeValue);
          }
          else
          {
            props.getCsv_field_types().set(type-1, typeValue);
          }
        }
      }
      // This runs even when newVal is null, so the hidden column always holds the value that the
      // next change compares against.
      model.setValueAt(newVal, e.getFirstRow(), FieldMappingTableModel.COL_CSV_FIELD_HIDDEN);
    }
    
    // Update the preview data for row events, except for changes to the preview column (3),
    // which are made by the preview update itself.
    if (e.getFirstRow() >= 0 && e.getColumn() != FieldMappingTableModel.COL_SAMPLE_OUTPUT)
    {
      // The preview uses the selected sample row, or -1 when no row is selected.
      JTable sampleDataTable = panel.getMainPanel().getTable("sampleDataTable");
      updateFieldMappingTablePreviewData(sampleDataTable.getSelectedRow());
    }
  }
  
  /**
   * Take some action on a row change of the sample data table.
   * @param e
   */
  private void sampleDataTableChanged(TableModelEvent e)
  {
    int row = e.getFirstRow();
    // Row -1 comes from header or structure events; it falls back to the first sample row when one
    // exists.
    if (row == -1)
    {
      JTable sampleDataTable = panel.getMainPanel().getTable("sampleDataTable");
      row = (sampleDataTable.getRowCount() > 0) ? 0 : -1;
    }
    updateFieldMappingTablePreviewData(row);
  }
  
  /**
   * Updates the preview data in the field mapping table for the given sample index.
   * @param selectedRow the index of the field to use when populating the preview data
   */
  private void updateFieldMappingTablePreviewData(int selectedRow)
  {
    JTable fieldMappingTable = panel.getMainPanel().getTable("fieldMappingTable");
    JTable sampleDataTable = panel.getMainPanel().getTable("sampleDataTable");
    // A new converter is created for each refresh, and its formatted-variables collection is also
    // cleared below before any formatting.
    PatronImportConverter pic = new PatronImportConverter(null, false);
    
    // Some of the properties are temporarily populated because the
    // PatronImportConverter uses them as role variables; they are passed
    // into formatField() below.
    ReadOnlyProperties tempProperties = props.createTemporaryProperties();
    int fieldCount = props.getCsv_field_type_total();
    Format[] formatters = new Format[fieldCount];
    
    // Builds one Format per CSV field from field_type_N in the temporary properties.
    // "date,<pattern>" gives a SimpleDateFormat and "number,<pattern>" a DecimalFormat. "string",
    // a blank or any other type leaves null, so the raw text is used. Example: a field_type_3 of
    // "date,MM/dd/yyyy" puts a SimpleDateFormat at index 2.
    for (int i = 0; i < fieldCount; i++)
    {
      String fmt = tempProperties.getProperty("field_type_" + (i + 1), "string");
      
      if (!StringHelper.isEmpty(fmt) && 
          !fmt.equalsIgnoreCase("string"))
      {
        StringTokenizer tok = new StringTokenizer(fmt, ",");
        if (tok.hasMoreTokens())
        {
          String strType = tok.nextToken();
          
          String strFmt = "";
          if (tok.hasMoreTokens())
          {
            strFmt = tok.nextToken();
          }
          if (strType.equalsIgnoreCase("date"))
          {
            formatters[i] = new SimpleDateFormat(strFmt);
          }
          else if (strType.equalsIgnoreCase("number"))
          {
            formatters[i] = new DecimalFormat(strFmt);
          }
        }
      }
    }
    
    pic.getFormattedVariables().clear();
    // Two passes over the mapping rows share pic. Pass 1 covers rows from nonVariableFields to the
    // end and gives each a 1-based variableIndex; pass 2 covers rows 0 to nonVariableFields - 1
    // with a null index. Example: with 30 rows and a count of 25, pass 1 visits rows 25 to 29 as
    // indexes 1 to 5, then pass 2 visits rows 0 to 24.
    for (int pass = 1; pass <= 2; pass++)
    {
      int start = (pass == 1) ? getNonVariableFields() : 0;
      int last = (pass == 1) ? fieldMappingTable.getRowCount() : getNonVariableFields();
      
      for (int i = start; i < last; i++)
      {
        Integer variableIndex = (pass == 1) ? new Integer(i - start + 1) : null;
        String value = "";
        // Column reordering is disabled, so view columns 1 and 2 stay the CSV field and format
        // columns that refreshFieldMappingGUI gives their combo box editors.
        String str = (String)fieldMappingTable.getValueAt(i, 1);
        String fmt = (String)fieldMappingTable.getValueAt(i, 2);
        
        // A CUSTOM format with no CSV field is given CUSTOM as its field, and this is written back
        // into the table so the row is treated as custom from now on.
        if (str == null && "CUSTOM".equals(fmt))
        {
          str = fmt;
          fieldMappingTable.setValueAt("CUSTOM", i, 1);
        }
        
        if (!StringHelper.isEmpty(str))
        {
          SampleDataTableModel model = (SampleDataTableModel)sampleDataTable.getModel();
          // findColumn gives -1 when the sample table has no column with this name.
          int columnIndex = model.findColumn(str);
          int index = -1;
          boolean isVariable = false;
          // The number after "Variable " or "Field " becomes index, with -1 passed as the default.
          if (str.startsWith("Variable"))
          {
            isVariable = true;
            index = MiscHelper.toInt(StringHelper.removeChars(str, "Variable "), -1);
          }
          else
          {
            index = MiscHelper.toInt(StringHelper.removeChars(str, "Field "), -1);
          }
          // A row is previewed when it is CUSTOM, names a sample column, has no readable number,
          // or is a variable. A numbered Field with no matching sample column skips formatting and
          // gets an empty preview.
          if ("CUSTOM".equalsIgnoreCase(str) || columnIndex != -1 || index == -1 || isVariable)
          {
            String type = (String)fieldMappingTable.getValueAt(i, 2);
            // For a numbered field, a placeholder is built in the shape
            // refreshConfigurationFromFieldMappingGUI saves, but without the keep/omit flag and
            // with DATE fixed to MM/dd/yyyy. Examples: Field 3 with MAP gives "{3,map_<name>}",
            // Variable 2 with DATE gives "{field_variable2,date,MM/dd/yyyy}", and a plain Field 3
            // gives "{3}".
            if (index != -1)
            {
              if ("MAP".equalsIgnoreCase(type))
              {
                // Row i pairs with PROPERTY_FIELD_OPTIONS[i + 1].
                String name = StringHelper.replaceFirst(AppConstants.PROPERTY_FIELD_OPTIONS[i + 1], "field_", "");
                if (isVariable)
                  str = "{field_variable" + index + ",map_" + name + "}";
                else
                  str = "{" + index + ",map_" + name + "}";
              }
              else if ("DATE".equalsIgnoreCase(type))
              {
                if (isVariable)
                  str = "{field_variable" + index + ",date,MM/dd/yyyy" + "}";
                else
                  str = "{" + index + ",date,MM/dd/yyyy" + "}";
              }
              else if ("CUSTOM".equalsIgnoreCase(type))
              {
                // A numbered CUSTOM row previews the option text already stored in props.
                String key = AppConstants.PROPERTY_FIELD_OPTIONS[i + 1];
                str = (String)props.getField_options().get(key);
              }
              else if (isVariable)
              {
                str = "{field_variable" + index + "}";
              }
              else
              {
                str = "{" + index + "}";
              }
            }
            else
            {
              // When there is no number, the option text stored for the row is used.
              String key = AppConstants.PROPERTY_FIELD_OPTIONS[i + 1];
              str = (String)props.getField_options().get(key);
            }
            
            // A null row means there is no sample data to format, and the preview cell is cleared.
            String[] fields = model.getRow(selectedRow);
            
            if (fields != null)
            {
              // dataFields is shifted by one, so CSV field N (1-based, as in "Field N") sits at
              // index N and slot 0 stays null. Fields that have a formatter are parsed into Date
              // or Number objects, empty ones become "", and text that fails to parse stays a
              // string. Example: "12.5" under a DecimalFormat becomes a Double.
              Object[] dataFields = new Object[fields.length + 1];
              for (int j = 0; j < fields.length; j++)
              {
                if (j < formatters.length && formatters[j] != null)
                {
                  try
                  {
                    if (!StringHelper.isEmpty(fields[j]))
                    {
                      dataFields[j + 1] = formatters[j].parseObject(fields[j]);
                    }
                    else
                    {
                      dataFields[j + 1] = "";
                    }
                  }
                  catch (ParseException ex)
                  {
                    dataFields[j + 1] = fields[j];
                  }
                }
                else
                {
                  dataFields[j + 1] = fields[j];
                }
              }
              
              // A row with no number that is not CUSTOM shows its stored option text as it is,
              // without formatting.
              if (index == -1 && !"CUSTOM".equalsIgnoreCase(type))
                {
                value = str;
                }
              else
              {
                // Any failure in formatField, runtime errors included, becomes a placeholder
                // message, so a single row cannot stop the refresh.
                try
                {
                  value = pic.formatField(str, tempProperties, dataFields, variableIndex);
                }
                catch (Throwable t)
                {
                  value = "<no preview available>";
                }
              }
            }
          }
        }
        // The table cell never receives null.
        if (value == null) {
          value = "";
        }
        // The write goes through the model, and the COL_SAMPLE_OUTPUT check in
        // fieldMappingTableChanged keeps any resulting event from starting another preview pass.
        fieldMappingTable.getModel().setValueAt(value, i, FieldMappingTableModel.COL_SAMPLE_OUTPUT);
      }
    }
    
    fieldMappingTable.invalidate();
    panel.getFrame().invalidate();
  }

  /**
   * Refreshes the field mapping GUI with the loaded properties.
   */
  private void refreshFieldMappingGUI()
  {
    // Rebuilds both tables from props and reinstalls the cell editors; this runs whenever the
    // field count changes.
    JTable fieldMappingTable = panel.getMainPanel().getTable("fieldMappingTable");
    FieldMappingTableModel fieldMappingModel = (FieldMappingTableModel)fieldMappingTable.getModel();
    JTable sampleDataTable = panel.getMainPanel().getTable("sampleDataTable");
    SampleDataTableModel sampleDataModel = (SampleDataTableModel)sampleDataTable.getModel();
    
    // Refresh the mapped Destiny fields from the properties
    fieldMappingModel.loadProperties(props);
    // With the default autoCreateColumnsFromModel, a structure change makes JTable recreate its
    // columns and lose their editors, so the editors below are installed after this call.
    fieldMappingModel.fireTableStructureChanged();
    
    // Refresh the CSV file preview, but only if there is a file loaded
    String inputFile = panel.getMainPanel().getText("inputFilename");
    // The displayed 1-based row number is passed as it is, with 1 as the default.
    int startRow = MiscHelper.toInt(panel.getMainPanel().getText("dataBeginsOnRowNumber"), 1);
    if (!StringHelper.isEmpty(inputFile))
    {
      sampleDataModel.loadCSVFile(new File(inputFile), startRow, props.getCsvTextEncoding());
      sampleDataModel.fireTableDataChanged();
    }
    
    // Add the check box to the "Include if empty" column.
    JCheckBox fieldCheckBox = new JCheckBox();
    // The check box editor starts ticked.
    fieldCheckBox.setSelected(true);
    TableCellEditor editCheckBox = new DefaultCellEditor(fieldCheckBox);
    TableColumn column = fieldMappingTable.getColumnModel().getColumn(4);
    column.setCellEditor(editCheckBox);
              
    // Add the Field#s to the corresponding combo boxes
    JComboBox fieldComboBox = new JComboBox();
    // The CSV field choices are a blank, then "Field 1" to "Field N" for the current total, then
    // "Variable 1" to "Variable 5". Example: a total of 3 gives nine items.
    fieldComboBox.addItem("");
    for (int i = 0; i < props.getCsv_field_type_total(); i++)
    {
      fieldComboBox.addItem("Field " + (i + 1));
    }
    for (int i = 0; i < 5; i++) {
      fieldComboBox.addItem("Variable " + (i + 1));
    }
    TableCellEditor editor = new DefaultCellEditor(fieldComboBox);
    column = fieldMappingTable.getColumnModel().getColumn(1);
    column.setCellEditor(editor);
    JComboBox formatComboBox = new JComboBox();
    // These are the format choices; fieldMappingTableChanged acts on MAP, DATE and CUSTOM, and
    // treats the blank like any other value.
    formatComboBox.addItem("");
    formatComboBox.addItem("MAP");
    formatComboBox.addItem("DATE");
    formatComboBox.addItem("CUSTOM");
    TableCellEditor formatEditor = new DefaultCellEditor(formatComboBox);
    column = fieldMappingTable.getColumnModel().getColumn(2);
    column.setCellEditor(formatEditor);
    
    // The structure event reaches sampleDataTableChanged with row -1, which previews sample row 0
    // when rows exist; the first row is then selected to match.
    sampleDataModel.fireTableStructureChanged();
    if (sampleDataModel.getRowCount() > 0) {
      sampleDataTable.getSelectionModel().setSelectionInterval(0, 0);
    }


  }
  
  /**
   * Updates the properties with the changes made in the "Field Map" panel.
   */
  private void refreshConfigurationFromFieldMappingGUI()
  {
    JTable table = panel.getMainPanel().getTable("fieldMappingTable");
    FieldMappingTableModel model = (FieldMappingTableModel)table.getModel();
    // field_options and csv_field_types are rebuilt from scratch. The types start as N copies of
    // "string" for the current total, and mapped rows then overwrite their slots.
    props.getField_options().clear();
    props.getCsv_field_types().clear();
    for (int i = 0; i < props.getCsv_field_type_total(); i++)
    {
      props.getCsv_field_types().add("string");
    }
    for (int i = 0; i < model.getRowCount(); i++)
    {
      String str = (String)model.getValueAt(i, FieldMappingTableModel.COL_DESTINY_FIELD);
      String field = (String)AppConstants.destinyToPropMap.get(str);
      String csvField = (String)model.getValueAt(i, FieldMappingTableModel.COL_CSV_FIELD);
      String formatType = (String)model.getValueAt(i, FieldMappingTableModel.COL_FORMAT);
      // The format item is an item like "MAP" (the format item in the combo box) or a user-entered value from a text field (a literal, or a format string). 
      String format = (String)model.getValueAt(i, FieldMappingTableModel.COL_FORMAT_HIDDEN);
      Boolean includeEmpty = (Boolean)model.getValueAt(i, FieldMappingTableModel.COL_INCLUDE_EMPTY);
      // A blank or ticked include cell means keep, and an unticked one means omit; the flag is
      // added inside the braces as ",keep" or ",omit".
      String includeEmptyString = "," + ((includeEmpty == null || includeEmpty.booleanValue() == true) ? "keep" : "omit");
      // A row without a CSV field produces no option, so clearing a row's field removes its
      // mapping from the saved file.
      if (!StringHelper.isEmpty(csvField)) {
        if (!"CUSTOM".equalsIgnoreCase(csvField) && !"LITERAL".equalsIgnoreCase(csvField))
        {
          boolean isVariable = false;
          if (csvField.startsWith("Variable ")) {
            isVariable = true;
            csvField = csvField.replace("Variable ", "");
          } else {
            csvField = csvField.replace("Field ", "");
          }
          // The slot index is the number minus one: "Field 4" gives csvField "4" and fieldNum 3.
          int fieldNum = MiscHelper.toInt(csvField, 1) - 1;
          // DATE stores "{4,date,MM/dd/yyyy,keep}" (or "{field_variable4,...}") as the option, and
          // for a non-variable field it stores the hidden "date,<pattern>" as the type.
          if ("DATE".equalsIgnoreCase(formatType)) {
            if (isVariable) {
              props.getField_options().put(field, "{field_variable" + csvField + ",date,MM/dd/yyyy" + includeEmptyString + "}");
            } else {
              props.getField_options().put(field, "{" + csvField + ",date,MM/dd/yyyy" + includeEmptyString + "}");
            }
            // Types are set only when the list was pre-filled, that is, when the total is above 0;
            // variables never change the type list.
            if (!isVariable && !props.getCsv_field_types().isEmpty()) {
              props.getCsv_field_types().set(fieldNum, format);
            }
          } else if ("MAP".equalsIgnoreCase(formatType)) {
            // MAP uses the hidden "map_<name>" value, for example "{4,map_grade,keep}".
            if (isVariable) {
              props.getField_options().put(field, "{field_variable" + csvField + "," + format + includeEmptyString + "}");
            } else {
              props.getField_options().put(field, "{" + csvField + "," + format + includeEmptyString + "}");
            }
            if (!isVariable && !props.getCsv_field_types().isEmpty()) {
              props.getCsv_field_types().set(fieldNum, "string");
            }
          } else {
            // Any other format stores the bare reference, for example "{4,keep}".
            if (isVariable) {
              props.getField_options().put(field, "{field_variable" + csvField + includeEmptyString + "}");
            } else {
              props.getField_options().put(field, "{" + csvField + includeEmptyString + "}");
            }
            if (!isVariable && !props.getCsv_field_types().isEmpty()) {
              props.getCsv_field_types().set(fieldNum, "string");
            }
          }
        }
        else
        {
          // CUSTOM and LITERAL rows store the hidden text unchanged as the option, and each adds
          // one "string" type after the pre-filled ones.
          props.getField_options().put(field, format);
          props.getCsv_field_types().add("string");
        }
      }
    } 
  }

  // ---------- PATRON MATCHING PANEL ----------
  
  /**
   * Binds the actions to the "Patron Matching" panel.
   */
  private void bindPatronMatchingPanel()
  {
    // Both matching radio buttons call patronMatchingChanged, which reads only rbDistrictID.
    panel.getMainPanel().getButton("rbDistrictID").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        patronMatchingChanged();
      }
    });
    panel.getMainPanel().getButton("rbBarcode").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        patronMatchingChanged();
      }
    });
    panel.getMainPanel().getButton("btnSkipHelp").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        JOptionPane.showMessageDialog(panel, 
            "Any CSV patron records that meet the defined \"skip\" conditions " +
            "will be excluded from the XML file.", 
            "Help", JOptionPane.PLAIN_MESSAGE);
      }
    });
    panel.getMainPanel().getButton("rbsAny").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        skipConditionsAnyAllChanged();
      }
    });
    panel.getMainPanel().getButton("rbsAll").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        skipConditionsAnyAllChanged();
      }
    });
    JTable table = panel.getMainPanel().getTable("skipConditionsTable");
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    // Each conditions table gets a fresh two-column DefaultTableModel. JTable's default String
    // editor is a DefaultCellEditor, and setting its click count to 1 starts editing on the first
    // click.
    table.setModel(new DefaultTableModel(new String[] {"Destiny Field", "Contains this value"}, 0));
    table.getTableHeader().setReorderingAllowed(false);
    ((DefaultCellEditor)table.getDefaultEditor(String.class)).setClickCountToStart(1);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    panel.getMainPanel().getButton("btnAddSkipCondition").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        skipConditionAdd();
      }
    });
    panel.getMainPanel().getButton("btnDeleteSkipCondition").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        skipConditionDelete();
      }
    });
    panel.getMainPanel().getButton("btnDeleteHelp").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        JOptionPane.showMessageDialog(panel, 
            "Any CSV patron records that meet the defined \"delete\" conditions " +
            "will have an action of delete in the XML file.", 
            "Help", JOptionPane.PLAIN_MESSAGE);
      }
    });
    panel.getMainPanel().getButton("rbdAny").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        deleteConditionsAnyAllChanged();
      }
    });
    panel.getMainPanel().getButton("rbdAll").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        deleteConditionsAnyAllChanged();
      }
    });
    panel.getMainPanel().getButton("cbUpdateBeforeDelete").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        deleteUpdateBeforeDeletionChanged();
      }
    });
    // The delete and association tables below use the same setup as the skip table.
    table = panel.getMainPanel().getTable("deleteConditionsTable");
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.setModel(new DefaultTableModel(new String[] {"Destiny Field", "Contains this value"}, 0));
    table.getTableHeader().setReorderingAllowed(false);
    ((DefaultCellEditor)table.getDefaultEditor(String.class)).setClickCountToStart(1);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    panel.getMainPanel().getButton("btnAddDeleteCondition").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        deleteConditionAdd();
      }
    });
    panel.getMainPanel().getButton("btnDeleteDeleteCondition").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        deleteConditionDelete();
      }
    });
    panel.getMainPanel().getButton("btnAssociationHelp").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        JOptionPane.showMessageDialog(panel, 
            "Any CSV patron records that meet the defined \"association\" conditions " +
            "will have an action of multiple association in the XML file.", 
            "Help", JOptionPane.PLAIN_MESSAGE);
      }
    });
    panel.getMainPanel().getButton("rbAssociationAny").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        associationConditionsAnyAllChanged();
      }
    });
    panel.getMainPanel().getButton("rbAssociationAll").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        associationConditionsAnyAllChanged();
      }
    });
    table = panel.getMainPanel().getTable("associationConditionsTable");
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.setModel(new DefaultTableModel(new String[] {"Destiny Field", "Contains this value"}, 0));
    table.getTableHeader().setReorderingAllowed(false);
    ((DefaultCellEditor)table.getDefaultEditor(String.class)).setClickCountToStart(1);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    panel.getMainPanel().getButton("btnAddAssociationCondition").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        associationConditionAdd();
      }
    });
    panel.getMainPanel().getButton("btnDeleteAssociationCondition").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        associationConditionDelete();
      }
    });
  }
  
  /**
   * Matching field option changed.
   */
  private void patronMatchingChanged()
  {
    dirty = true;
    props.setMatchUsingDistrictID(panel.getMainPanel().getButton("rbDistrictID").isSelected());
    // Refreshing after the change also switches the association tab: with barcode matching it is
    // disabled, and the association mode and conditions in props are reset.
    refreshPatronMatchingGUI();
  }

  /**
   * Conditions for skipping a patron changed.
   */
  private void skipConditionsAnyAllChanged()
  {
    dirty = true;
    boolean isAny = panel.getMainPanel().getButton("rbsAny").isSelected();
    // Any maps to "or" and All maps to "and"; refreshPatronMatchingGUI shows "and" as All and any
    // other value as Any.
    props.setSkipMode((isAny) ? "or" : "and");
  }
  
  /**
   * Add a new blank skip condition to the GUI.
   */
  private void skipConditionAdd()
  {
    dirty = true;
    JTable table = panel.getMainPanel().getTable("skipConditionsTable");
    ((DefaultTableModel)table.getModel()).addRow(new Object[] {"", ""});
    // The new blank row is selected and the delete button is enabled, since the table now has at
    // least one row.
    int lastRow = table.getRowCount() - 1;
    table.getSelectionModel().setSelectionInterval(lastRow, lastRow);
    panel.getMainPanel().getButton("btnDeleteSkipCondition").setEnabled(true);
  }
  
  /**
   * Delete the currently selected skip condition from the GUI.
   */
  private void skipConditionDelete()
  {
    dirty = true;
    JTable table = panel.getMainPanel().getTable("skipConditionsTable");
    int selectedRow = table.getSelectedRow();
    // Nothing is removed when no row is selected. Otherwise, the previous row is selected unless
    // the first row was removed, and an empty table disables the delete button.
    if (selectedRow != -1)
    {
      ((DefaultTableModel)table.getModel()).removeRow(selectedRow);
      if (table.getRowCount() == 0)
      {
        panel.getMainPanel().getButton("btnDeleteSkipCondition").setEnabled(false);
        table.getSelectionModel().removeSelectionInterval(0, 0);
      }
      else if (selectedRow > 0)
      {
        selectedRow--;
        table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
      }
      // Paints at once so the removed row disappears straight away.
      panel.paint(panel.getGraphics());
    }
  }


  /**
   * Delete before updates check box changed.
   */
  private void deleteUpdateBeforeDeletionChanged()
  {
    dirty = true;
    boolean onOff = panel.getMainPanel().getButton("cbUpdateBeforeDelete").isSelected();
    // The check box state is copied straight into props.
    props.setUpdateBeforeDelete(onOff);
  }

  /**
   * Conditions for deleting a patron changed.
   */
  private void deleteConditionsAnyAllChanged()
  {
    dirty = true;
    boolean isAny = panel.getMainPanel().getButton("rbdAny").isSelected();
    // Uses the same mapping as the skip conditions: Any is "or", All is "and".
    props.setDeleteMode((isAny) ? "or" : "and");
  }

  /**
   * Add a new blank delete condition to the GUI.
   */
  private void deleteConditionAdd()
  {
    dirty = true;
    JTable table = panel.getMainPanel().getTable("deleteConditionsTable");
    ((DefaultTableModel)table.getModel()).addRow(new Object[] {"", ""});
    // Works the same way as skipConditionAdd, for the delete table.
    int lastRow = table.getRowCount() - 1;
    table.getSelectionModel().setSelectionInterval(lastRow, lastRow);
    panel.getMainPanel().getButton("btnDeleteDeleteCondition").setEnabled(true);
  }
  
  /**
   * Delete the currently selected delete condition from the GUI. 
   */
  private void deleteConditionDelete()
  {
    dirty = true;
    JTable table = panel.getMainPanel().getTable("deleteConditionsTable");
    int selectedRow = table.getSelectedRow();
    // Follows the same removal and reselection rules as skipConditionDelete.
    if (selectedRow != -1)
    {
      ((DefaultTableModel)table.getModel()).removeRow(selectedRow);
      if (table.getRowCount() == 0)
      {
        panel.getMainPanel().getButton("btnDeleteDeleteCondition").setEnabled(false);
        table.getSelectionModel().removeSelectionInterval(0, 0);
      }
      else if (selectedRow > 0)
      {
        selectedRow--;
        table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
      }
      panel.paint(panel.getGraphics());
    }
  }

  /**
   * Conditions for associating a patron changed.
   */
  private void associationConditionsAnyAllChanged()
  {
    dirty = true;
    boolean isAny = panel.getMainPanel().getButton("rbAssociationAny").isSelected();
    // Uses the same "or"/"and" mapping; barcode matching resets it to "and" in
    // refreshPatronMatchingGUI.
    props.setAssociationMode((isAny) ? "or" : "and");
  }

  /**
   * Add a new blank association condition to the GUI.
   */
  private void associationConditionAdd()
  {
    dirty = true;
    JTable table = panel.getMainPanel().getTable("associationConditionsTable");
    ((DefaultTableModel)table.getModel()).addRow(new Object[] {"", ""});
    // Works the same way as the skip and delete add methods, for the association table.
    int lastRow = table.getRowCount() - 1;
    table.getSelectionModel().setSelectionInterval(lastRow, lastRow);
    panel.getMainPanel().getButton("btnDeleteAssociationCondition").setEnabled(true);
  }
  
  /**
   * Delete the currently selected association condition from the GUI. 
   */
  private void associationConditionDelete()
  {
    dirty = true;
    JTable table = panel.getMainPanel().getTable("associationConditionsTable");
    int selectedRow = table.getSelectedRow();
    // Follows the same removal and reselection rules as the other delete methods.
    if (selectedRow != -1)
    {
      ((DefaultTableModel)table.getModel()).removeRow(selectedRow);
      if (table.getRowCount() == 0)
      {
        panel.getMainPanel().getButton("btnDeleteAssociationCondition").setEnabled(false);
        table.getSelectionModel().removeSelectionInterval(0, 0);
      }
      else if (selectedRow > 0)
      {
        selectedRow--;
        table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
      }
      panel.paint(panel.getGraphics());
    }
  }

  /**
   * Refreshes the patron matching GUI with the loaded properties.
   */
  private void refreshPatronMatchingGUI()
  {
    // Calling setSelected on a button does not fire its ActionListener, so this refresh does not
    // re-enter patronMatchingChanged or the any/all handlers.
    if (props.isMatchUsingDistrictID())
    {
      panel.getMainPanel().getButton("rbDistrictID").setSelected(true);
    }
    else
    {
      panel.getMainPanel().getButton("rbBarcode").setSelected(true);
    }
    // Refresh skip conditions table
    JTable table = panel.getMainPanel().getTable("skipConditionsTable");
    // "and" selects All; any other value, null included, selects Any.
    if ("and".equals(props.getSkipMode()))
    {
      panel.getMainPanel().getButton("rbsAll").setSelected(true);
    }
    else
    {
      panel.getMainPanel().getButton("rbsAny").setSelected(true);
    }
    
    fillModelWithConditions(table, props.getSkipConditions());
    panel.getMainPanel().getButton("btnDeleteSkipCondition").setEnabled(table.getRowCount() > 0);
    // The editor is installed after fillModelWithConditions because its structure event makes
    // JTable recreate the columns. The choices are DESTINY_FIELD_OPTIONS followed by "FIELD 1" to
    // "FIELD N", in upper case here, which fillListWithConditions turns into "{N}".
    TableColumn column = table.getColumnModel().getColumn(0);
    JComboBox combobox = new JComboBox();
    for (int i = 0; i < AppConstants.DESTINY_FIELD_OPTIONS.length; i++)
    {
      combobox.addItem(AppConstants.DESTINY_FIELD_OPTIONS[i]);
    }
    for (int i = 0; i < props.getCsv_field_type_total(); i++)
    {
      combobox.addItem("FIELD " + (i + 1));
    }
    TableCellEditor editor = new DefaultCellEditor(combobox);
    column.setCellEditor(editor);
    
    // Refresh delete conditions table
    panel.getMainPanel().getButton("cbUpdateBeforeDelete").setSelected(props.isUpdateBeforeDelete());
    table = panel.getMainPanel().getTable("deleteConditionsTable");
    if ("and".equals(props.getDeleteMode()))
    {
      panel.getMainPanel().getButton("rbdAll").setSelected(true);
    }
    else
    {
      panel.getMainPanel().getButton("rbdAny").setSelected(true);
    }
    
    fillModelWithConditions(table, props.getDeleteConditions());
    panel.getMainPanel().getButton("btnDeleteDeleteCondition").setEnabled(table.getRowCount() > 0);
    column = table.getColumnModel().getColumn(0);
    combobox = new JComboBox();
    for (int i = 0; i < AppConstants.DESTINY_FIELD_OPTIONS.length; i++)
    {
      combobox.addItem(AppConstants.DESTINY_FIELD_OPTIONS[i]);
    }
    for (int i = 0; i < props.getCsv_field_type_total(); i++)
    {
      combobox.addItem("FIELD " + (i + 1));
    }
    editor = new DefaultCellEditor(combobox);
    column.setCellEditor(editor);
    
    // Refresh association conditions table and enable or disable the association tab accordingly
    JTabbedPane matchingRulesTabPane = panel.getMainPanel().getTabbedPane("matchingRulesTabPane");
    if (!props.isMatchUsingDistrictID())
    {
      // Tab index 2 is the association tab. Barcode matching disables it and clears the
      // association mode and conditions in props, and moves to another tab if it was showing.
      matchingRulesTabPane.setEnabledAt(2, false);
      props.setAssociationMode("and");
      props.setAssociationConditions(new ArrayList());
      if (matchingRulesTabPane.getSelectedIndex() == 2)
      {
        matchingRulesTabPane.setSelectedIndex(0);
      }
    }
    else
    {
      matchingRulesTabPane.setEnabledAt(2, true);
    }
    table = panel.getMainPanel().getTable("associationConditionsTable");
    if ("and".equals(props.getAssociationMode()))
    {
      panel.getMainPanel().getButton("rbAssociationAll").setSelected(true);
    }
    else
    {
      panel.getMainPanel().getButton("rbAssociationAny").setSelected(true);
    }
    
    // Fills the association table from props; under barcode matching that list is empty after the
    // reset above.
    fillModelWithConditions(table, props.getAssociationConditions());
    panel.getMainPanel().getButton("btnDeleteAssociationCondition").setEnabled(table.getRowCount() > 0);
    column = table.getColumnModel().getColumn(0);
    combobox = new JComboBox();
    for (int i = 0; i < AppConstants.DESTINY_FIELD_OPTIONS.length; i++)
    {
      combobox.addItem(AppConstants.DESTINY_FIELD_OPTIONS[i]);
    }
    for (int i = 0; i < props.getCsv_field_type_total(); i++)
    {
      combobox.addItem("FIELD " + (i + 1));
    }
    editor = new DefaultCellEditor(combobox);
    column.setCellEditor(editor);
  }
  
  /**
   * Fill the model with the data from the property.
   * @param table
   * @param conditions
   */
  private void fillModelWithConditions(JTable table, List<String> conditions)
  {
    DefaultTableModel model = (DefaultTableModel)table.getModel();
    // Existing rows are removed first, so the table holds only the rows built from the list.
    model.setRowCount(0);
    for (Iterator<String> iter = conditions.iterator(); iter.hasNext(); )
    {
      String element = iter.next();
      if (element != null)
      {
        // Each condition is stored as "name,value" and split on commas; only the first two parts
        // are used.
        String[] data = element.split(",");
        if (data.length > 0)
        {
          String[] row = new String[2];
          // "{3}" becomes "FIELD 3"; other names are looked up in propToDestinyMap, and a null
          // result drops the condition. Example: "{3},X" gives the row ("FIELD 3", "X").
          if (data[0].startsWith("{"))
          {
            row[0] = "FIELD " + data[0].replaceAll("[{}]", "");  
          }
          else
          {
            row[0] = (String)AppConstants.propToDestinyMap.get(data[0]);
          }
          if (row[0] != null)
          {
            // With no value part, the second cell stays null.
            if (data.length > 1)
            {
              row[1] = data[1];
        }
      
            model.addRow(row);
          }
        }
      }
    }
    // Fires a structure change, which makes JTable recreate the columns and lose their editors;
    // refreshPatronMatchingGUI reinstalls the column 0 editor after this call.
    model.fireTableStructureChanged();
  }

  /**
   * Updates the properties with the changes made in the "Patron Matching" panel.
   */
  public void refreshConfigurationFromPatronMatchingGUI()
  {
    // Reads the current radio buttons, check box and tables back into props, using the reverse of
    // the mode mapping in refreshPatronMatchingGUI: All is "and", otherwise "or".
    props.setMatchUsingDistrictID(panel.getMainPanel().getButton("rbDistrictID").isSelected());
    boolean mode = panel.getMainPanel().getButton("rbsAll").isSelected();
    props.setSkipMode((mode) ? "and" : "or");
    JTable table = panel.getMainPanel().getTable("skipConditionsTable");
    props.setSkipConditions(fillListWithConditions(table));
    props.setUpdateBeforeDelete(panel.getMainPanel().getButton("cbUpdateBeforeDelete").isSelected());
    mode = panel.getMainPanel().getButton("rbdAll").isSelected();
    props.setDeleteMode((mode) ? "and" : "or");
    table = panel.getMainPanel().getTable("deleteConditionsTable");
    props.setDeleteConditions(fillListWithConditions(table));
    mode = panel.getMainPanel().getButton("rbAssociationAll").isSelected();
    props.setAssociationMode((mode) ? "and" : "or");
    table = panel.getMainPanel().getTable("associationConditionsTable");
    props.setAssociationConditions(fillListWithConditions(table));
  }
  
  /**
   * Fill the property node with the data from the GUI.
   * @param table
   * @return a list of the modified query conditions
   */
  private List fillListWithConditions(JTable table)
  {
    List list = new ArrayList();
    DefaultTableModel model = (DefaultTableModel)table.getModel();
    String name, value;
    for (int i = 0; i < model.getRowCount(); i++)
    {
      name = (String)model.getValueAt(i, 0);
      value = (String)model.getValueAt(i, 1);
      if (name != null)
      {
        // "FIELD 3" is stored as "{3}". A Destiny name is translated through destinyToPropMap, and
        // a row whose name maps to null is dropped.
        if (name.startsWith("FIELD "))
        {
          name = StringHelper.replaceFirst(name, "FIELD ", "");
          name = "{" + name + "}";
        }
        else
        {
          name = (String)AppConstants.destinyToPropMap.get(name);
        }
        if (name != null)
        {
          // A missing value is stored as empty, so a row ("FIELD 3", null) becomes "{3},".
          if (value == null) {
            value = "";
          }
          list.add(new String(name + "," + value));
        }
      }
    }
    return list;
  }

	/** 
	 * Get number of non-variable or non-'field' fields.
	 * @return nonVariableFields
	 */
	public int getNonVariableFields()
	{
		return nonVariableFields;
	}

	/** 
	 * Set number of non-variable or non-'field' fields.
	 * @param nonVariableFields new value
	 */
	public void setNonVariableFields(int nonVariableFields)
	{
		this.nonVariableFields = nonVariableFields;
	}

  /**
   * Builds encodingList, pairing Java charset names with display text, and fills the combo box
   * with the display text in this order. obtainEncodingFromGUI maps the selected text back by
   * exact match, and setSelectedEncoding maps by prefix.
   */
  private void initializeEncoding() {
    encodingList = new ArrayList<StringStringLookup>();

    encodingList.add(new StringStringLookup("windows-1252", "windows-1252 (Windows Western; Windows Latin 1)"));
    encodingList.add(new StringStringLookup("MacRoman", "MacRoman (Macintosh Roman)"));
    encodingList.add(new StringStringLookup("UTF-16LE", "UTF-16LE (SQL Server Unicode)"));
    encodingList.add(new StringStringLookup("UTF-8", "UTF-8"));
    encodingList.add(new StringStringLookup("UTF-16BE", "UTF-16BE"));
    encodingList.add(new StringStringLookup("ISO_8859-1", "ISO_8859-1"));
    encodingList.add(new StringStringLookup("ISO_8859-9", "ISO_8859-9 (Turkish)"));

    JComboBox encodingComboBox = panel.getMainPanel().getComboBox("ddEncoding");
    // Existing items are removed, so the box holds exactly the entries of encodingList.
    encodingComboBox.removeAllItems();
    for (int i = 0; i < encodingList.size(); i++) {
      encodingComboBox.addItem(encodingList.get(i).getStringDesc());
    }

    // The listener is attached after the items are added, so filling the box does not call
    // encodingChanged.
    encodingComboBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        encodingChanged();
      }
    });
  }

  /**
   * Event handler for when the encoding combo box shows a different value.
   */
  private void encodingChanged() {
    // The new encoding is stored in props and the CSV file is re-read with it. This repeats the
    // field count check and marks the configuration dirty when the preview is accepted.
    props.setCsvTextEncoding(obtainEncodingFromGUI());
    updatePreviewData();
  }

  /**
   * Interpret the current GUI text showing the encoding, and return
   * the Java encoding name to use.
   */
  public String obtainEncodingFromGUI() {
    String theEncoding = null;
    
    JComboBox encodingComboBox = panel.getMainPanel().getComboBox("ddEncoding");
    if (encodingComboBox != null) {
      String theDisplayableEncoding = (String)encodingComboBox.getSelectedItem();
      // The selected display text is matched exactly against encodingList. The loop stops at the
      // first match, and no match leaves theEncoding null.
      for (int i = 0; theEncoding == null && i < encodingList.size(); i++) {
        if (encodingList.get(i).getStringDesc().equals(theDisplayableEncoding)) {
          theEncoding = encodingList.get(i).getStringCode();
          }
        }
      }

    // A null or blank result falls back to PatronImportProperties.ENCODING_DEFAULT.
    if (StringHelper.isEmptyOrWhitespace(theEncoding)) {
      theEncoding = PatronImportProperties.ENCODING_DEFAULT;      
    }
    
    else {
      // A determineEncodingType result of 2 also falls back to the default.
      int encodingType = UnicodeHelper.determineEncodingType(theEncoding);
      if (encodingType == 2) {
        theEncoding = PatronImportProperties.ENCODING_DEFAULT;
      }
    }
    
    return theEncoding;
  }

}
