/*
 * Modal dialog that edits a list of "input=output" value mappings for one field in a two-column
 * table. The constructor splits each incoming string on "=" into table rows, Add and Delete edit
 * those rows, and OK or Cancel set a flag and hide the dialog. Callers show the dialog, then check
 * isHaveData to learn whether OK was pressed and call getMappedValues to rebuild the strings from
 * the table's current rows.
 */
package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class FieldMappingDialog extends JDialog
{
  public static final String TITLE = "Field Mapping Values";
  private FormPanel dlg;
  private String mappedField;
  private ArrayList mappedValues;
  /**
   * Starts false; OK sets it true and Cancel sets it false, and closing the window any other way
   * leaves it as it was.
   */
  private boolean haveData;

  /**
   * Constructor for FieldMappingDialog.
   */
  public FieldMappingDialog(Frame parent, String mappedField, ArrayList mappedValues)
  {
    // Passing true makes the dialog modal, so setVisible(true) blocks the caller until OK or
    // Cancel hides it.
    super(parent, true);
    this.mappedField = mappedField;
    this.mappedValues = mappedValues;
    initComponents();
  }  
  
  private void initComponents()
  {   
    this.setTitle(TITLE);
    this.setSize(550, 400);    
    this.setLayout(new BorderLayout());

    // The layout and the named components looked up below ("prompt", the four buttons and
    // "mappingTable") come from this form resource, so those names must match it.
    dlg = new FormPanel("com/lanvalix/fsc/destiny/csv/patronimport/gui/fieldmapping.jfrm");
    this.add(dlg, BorderLayout.CENTER);
    dlg.setText("prompt", mappedField);
    dlg.getButton("btnAdd").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        addRow();
      }       
    }); 
    dlg.getButton("btnDelete").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        deleteRow();
      }       
    }); 
    dlg.getButton("btnOk").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doOK();
      }        
    });    
    dlg.getButton("btnCancel").addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        haveData = false;
        setVisible(false);
      }       
    }); 
    
    DefaultTableModel model = new DefaultTableModel();
    model.setColumnIdentifiers(new Object[]{"When the CSV input data equals", "Change it to"});   
    
    for(int i = 0; i < mappedValues.size(); i++)
    {
      String value = (String)mappedValues.get(i);
      // For example, "M=Male" becomes the row M | Male, and "M=" splits to ["M"] because split
      // drops trailing empty strings, so its output cell is blank. Anything after a second "=" is
      // ignored.
      String[] nameValue = value.split("=");      
      // A value of just "=" splits to an empty array and adds no row.
      if(nameValue.length > 0)
      {
        String val = nameValue.length == 1? "" : nameValue[1];
        model.addRow(new String[]{nameValue[0], val});
      }
    }   
    // Delete starts enabled only when the incoming list has entries.
    dlg.getButton("btnDelete").setEnabled(mappedValues.size() > 0);
    JTable table = dlg.getTable("mappingTable");
    table.setIntercellSpacing(new Dimension(8, 0));
    table.setRowHeight(20);
    table.setColumnSelectionAllowed(true);
    table.setModel(model);    
    // Ends any cell edit still in progress when the table loses focus, so text being typed is kept
    // when a button is clicked.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The cast assumes the default String editor is a DefaultCellEditor. Setting it to 1 starts
    // editing on a single click instead of the default two.
    DefaultCellEditor editor = (DefaultCellEditor)table.getDefaultEditor(String.class);
    editor.setClickCountToStart(1);
  }

  private void addRow()
  {
    JTable table = dlg.getTable("mappingTable");
    ((DefaultTableModel)table.getModel()).addRow(new Object[]{"", ""});
    int lastRow = table.getRowCount() - 1;
    // Selects the new blank row so the user can type into it or delete it at once.
    table.getSelectionModel().setSelectionInterval(lastRow, lastRow);
    dlg.getButton("btnDelete").setEnabled(true);
  }

  private void deleteRow()
  {
    JTable table = dlg.getTable("mappingTable");
    int row = table.getSelectedRow();
    if(row != -1)
    {
      ((DefaultTableModel)table.getModel()).removeRow(table.getSelectedRow());
      // When the last row is removed, Delete is disabled and the selection is cleared. Otherwise
      // the row index is decremented and that row is selected.
      if(table.getRowCount() == 0)
      {
        dlg.getButton("btnDelete").setEnabled(false);
        table.getSelectionModel().removeSelectionInterval(0, 0);
      }
      else
      {
        row--;
        table.getSelectionModel().setSelectionInterval(row, row);
      }      
    }
  }

  private void doOK()
  {
    this.haveData = true;
    this.setVisible(false);
  }
  
  public boolean isHaveData()
  {
    return this.haveData;
  }
  
  /**
   * Builds one "input=output" string per current row in table order, so a row with a blank output
   * gives "M=". It reads whatever the table holds, whether or not OK was pressed.
   */
  public List getMappedValues()
  {
    List list = new ArrayList();
    JTable table = dlg.getTable("mappingTable");
    TableModel model = table.getModel();
    for(int i = 0; i < table.getRowCount(); i++)
    {
      list.add(model.getValueAt(i, 0) + "=" + model.getValueAt(i, 1)); 
    }
    return list;
  }
}
