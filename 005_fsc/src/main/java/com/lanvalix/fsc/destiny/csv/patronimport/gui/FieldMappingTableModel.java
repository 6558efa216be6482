/*
 * Table model for the field mapping grid, with one row per Destiny field. Each row is stored as a
 * seven-element ArrayList, and the last two entries are hidden columns that getColumnCount leaves
 * out. loadProperties parses each field's option string from the properties into a CSV source, a
 * format category and an internal format value. setValueAt stores every edit but fires change
 * events only for format category changes and for CSV field or sample output changes.
 */
package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.csv.patronimport.PatronImportProperties;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.table.AbstractTableModel;

public class FieldMappingTableModel extends AbstractTableModel  
{
  public static final int COL_DESTINY_FIELD = 0;
  public static final int COL_CSV_FIELD = 1;
  public static final int COL_FORMAT = 2;
  public static final int COL_SAMPLE_OUTPUT = 3;
  /**
   * The two hidden indexes lie past COLUMN_NAMES, so the table never shows them, but getValueAt
   * and setValueAt still reach them.
   */
  public static final int COL_INCLUDE_EMPTY = 4;
  public static final int COL_FORMAT_HIDDEN = 5;
  public static final int COL_CSV_FIELD_HIDDEN = 6;
  
  public static final String[] COLUMN_NAMES = {
    "Destiny Field", "CSV Input Field", "Format", "Sample Output", "Include Empty Tag"};
  
  /**
   * Each element is an ArrayList of seven values, indexed by the COL_ constants above.
   */
  public ArrayList rows = new ArrayList();        
   
  public void loadProperties(PatronImportProperties properties)
  {
    // parse the field_options properties into their component parts and load into model
    TreeMap fieldOptions = properties.getField_options();    
    rows.clear();
    
    // The loop starts at 1, so entry 0 of DESTINY_FIELD_OPTIONS gets no row.
    for(int i = 1; i < AppConstants.DESTINY_FIELD_OPTIONS.length; i++)
    {
      ArrayList column = new ArrayList();
      String destinyVal = AppConstants.DESTINY_FIELD_OPTIONS[i];
      String fieldVal = null;
      String formatVal = "";
      String formatValInternal = "";
      String option = "";
      // An option is looked up only when the map holds more than i entries. Otherwise the option
      // stays empty, and the row keeps a null field and a blank format.
      if(fieldOptions.size() > i)
        option = (String)fieldOptions.get(AppConstants.PROPERTY_FIELD_OPTIONS[i]);
      Boolean keepTag = Boolean.FALSE;
      if(!StringHelper.isEmpty(option))
      {
        // The count of "{" picks the case. No brace means the option is literal text kept as is,
        // more than one brace means CUSTOM, and exactly one brace is parsed below.
        if(StringHelper.countNumberOfOccurances(option, "{") < 1)
        {
          fieldVal = "LITERAL";
          formatVal = "";
          formatValInternal = option;
        }
        else if(StringHelper.countNumberOfOccurances(option, "{") > 1)
        {
          fieldVal = "CUSTOM";
          formatVal = "CUSTOM";
          formatValInternal = option;
        }
        else
        {
          String tempOption = StringHelper.removeWhitespace(option);
          String[] options = tempOption.split(",");
          if(tempOption.startsWith("{") && tempOption.endsWith("}"))
          {
            // Example: "{3,map_gender,keep}" becomes ["3","map_gender","keep"], which gives the
            // field "Field 3", the format MAP, the internal value "map_gender" and the
            // include-empty flag true. "{field_variable2}" gives "Variable 2" with a blank format.
            tempOption = StringHelper.removeChars(tempOption, "{}");
            options = tempOption.split(",");
            if(options != null && !StringHelper.isEmpty(options[0]))
            {
              if(options[0].startsWith("field_variable"))
                fieldVal = "Variable " + options[0].replace("field_variable", "");
              else
                fieldVal = "Field " + options[0];
            }
            if(options != null && options.length > 1)
            {
              // A trailing "keep" sets the include-empty flag whatever the format is.
              if("keep".equals(options[options.length - 1]))
                keepTag = Boolean.TRUE;
              if(options[1].contains("map_"))
              {
                formatVal = "MAP";
                formatValInternal = options[1]; 
              }
              else if(options[1].contains("date"))
              {
                formatVal = "DATE";
                // field numbers are 1-based, csv field types are 0-based
                int fieldOption = MiscHelper.toInt(options[0], 0) - 1;
                if(fieldOption > -1)
                  formatValInternal = (String)properties.getCsv_field_types().get(fieldOption);
              }
              else if(options[1].contains("substring") ||
                 options[1].contains("number"))
              {
                // Substring and number formats keep the whole option string under CUSTOM.
                formatVal = "CUSTOM";
                formatValInternal = option; 
              }
              else
                formatVal = "";
            }
            else
            {              
              formatVal = "";
            }
          }
          else
          {
            // A single brace that does not wrap the whole option is treated as CUSTOM with the raw
            // option kept.
            formatVal = "CUSTOM";
            formatValInternal = option;            
          }
        }
      }      
      // The add order must match the COL_ constants. The CSV field is stored twice, and the hidden
      // copy keeps the loaded value while the visible one is edited.
      column.add(destinyVal);
      column.add(fieldVal);
      column.add(formatVal);
      column.add("");
      column.add(keepTag);
      column.add(formatValInternal);
      column.add(fieldVal);
      rows.add(column);
    }    
  }
  
  
  public int getRowCount()
  {
    return rows.size();
  }

  public int getColumnCount()
  {
    return COLUMN_NAMES.length;
  }

  public String getColumnName(int column)
  {
    return COLUMN_NAMES[column];
  }
       
  public boolean isCellEditable(int row, int column)
  {
    // Destiny Field and Sample Output are read-only for the user. Sample Output can still be set
    // through setValueAt.
    if(column == COL_DESTINY_FIELD || column == COL_SAMPLE_OUTPUT)
      return false;
    else
      return true;
  }
  
  public Object getValueAt(int row, int column)
  {
    return ((ArrayList)rows.get(row)).get(column);
  }
  
  public void setValueAt(Object newValue, int row, int column)
  {
    // The old value is read before it is overwritten so the format checks below can compare old
    // and new.
    Object oldValue = getValueAt(row, column);
   
    ((ArrayList)rows.get(row)).set(column, newValue);
    
    // notify listeners only when the change matters
    // format cleared
    if(column == COL_FORMAT && StringHelper.isEmpty((String)newValue) &&
      !StringHelper.isEmpty((String)oldValue))
      fireTableCellUpdated(row, column);
    // format changed to custom
    else if(column == COL_FORMAT && "CUSTOM".equalsIgnoreCase((String)newValue) &&
        !"CUSTOM".equalsIgnoreCase((String)oldValue))
      fireTableCellUpdated(row, column); 
    // format changed to date
    else if(column == COL_FORMAT && "DATE".equalsIgnoreCase((String)newValue) &&
        !"DATE".equalsIgnoreCase((String)oldValue))
      fireTableCellUpdated(row, column); 
    // format changed to map
    else if(column == COL_FORMAT && "MAP".equalsIgnoreCase((String)newValue) &&
        !"MAP".equalsIgnoreCase((String)oldValue))
      fireTableCellUpdated(row, column); 
    // sample output or csv field changed
    else if(column == COL_SAMPLE_OUTPUT || column == COL_CSV_FIELD)
      fireTableCellUpdated(row, column); 
  }
  
  public Class getColumnClass(int c)
  {
    Class clazz = String.class;
    // The column type comes from row 0's value, so Include Empty reports Boolean, and a null cell
    // falls back to String.
    Object obj = getValueAt(0, c);
    if(obj != null)
      clazz = obj.getClass();
    return clazz;
  }  
}
