/*
 * Table model that previews a CSV file. loadCSVFile reads every line, parses each line from a
 * 1-based start row into a String array, and sets the column count to the widest row, so shorter
 * rows show null in their missing cells. Columns are labeled "Field 1", "Field 2" and so on.
 */
package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import com.lanvalix.fsc.common.CSVReader;
import com.lanvalix.fsc.common.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SampleDataTableModel extends AbstractTableModel
{
  private static final int MAX_ROWS = 100;
  private int columnCount = 0; 
  private List rows = new ArrayList();
  
  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount()
  {
    return columnCount;
  }

  /* (non-Javadoc)
   * @see javax.swing.table.AbstractTableModel#getColumnName(int)
   */
  public String getColumnName(int column)
  {
    return "Field " + (column + 1);
  }

  public String[] getRow(int index)
  {
    String[] columns = null;
    // Returns null instead of throwing for -1 or an index past the last row.
    if(index != -1 && rows.size() > index)
       columns = (String[])rows.get(index);
    return columns;       
  }
  
  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount()
  {
    return rows.size();
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    Object ret = null;
    String[] row = (String[])rows.get(rowIndex);
    // A row shorter than the column count yields null for the columns it lacks.
    if(row.length > columnIndex)
    {
      ret = row[columnIndex];
    }   
    return ret;
  }
  
  public void loadCSVFile(File inputFile, int startRow, String encoding)
  {
    // Counters are reset first, so a read that fails leaves an empty model.
    this.columnCount = 0;
    this.rows.clear(); 
    try
    {      
      String[] lines = FileHelper.readAllLinesFromFile(inputFile, encoding);
      // startRow is 1-based, so startRow 2 starts at the second line and skips the first.
      for(int i = startRow - 1; i < lines.length; i++)
      {
        try{
          String[] fields = CSVReader.parseLine(lines[i], false);
          if(fields.length > columnCount)
            columnCount = fields.length;
          rows.add(fields);          
        }
        // skip lines that fail to parse
        catch(Throwable t){}
      }
    }
    catch(IOException e)
    {
      // cleared counters at top of method so do nothing here and just return
    }    
  }  
}
