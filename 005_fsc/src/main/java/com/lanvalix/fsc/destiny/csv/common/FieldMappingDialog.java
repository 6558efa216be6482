/*
 * Shows a modal dialog for editing one field's value substitutions, where each table row pairs a
 * field value with the value that replaces it. The constructor stores the field name and the
 * existing map, and initComponents loads the form, wires the four buttons and fills a two-column
 * table from that map. Add and Delete change the table rows directly and keep the delete button
 * enabled only while rows exist, and OK and Cancel set haveData and hide the dialog. Once the
 * dialog returns, callers check isHaveData and then read getMappedValues, which builds a new
 * sorted map from the table as it stands.
 */
package com.lanvalix.fsc.destiny.csv.common;

import com.lanvalix.fsc.common.StringHelper;
import com.jeta.forms.components.panel.FormPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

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
  // Note: these are "defined" as String values and not mixed object types - it may cause a problem
  private Map<String, String> mappedValues;
  private boolean haveData;

  /**
   * The dialog is modal, so showing it blocks the caller until OK or Cancel hides it; the map
   * passed in is only read to fill the table, and edits go to the table model, not to this map.
   */
  public FieldMappingDialog(Frame parent, String mappedField, Map mappedValues){
    super(parent, true);
    this.mappedField = mappedField;
    this.mappedValues = mappedValues;
    initComponents();
  }

  private void initComponents(){
    setTitle(TITLE);
    setSize(550, 400);
    setLayout(new BorderLayout());
    // The component names used below ("prompt", the four buttons and "mappingTable") refer to
    // components defined in this form resource.
    dlg = new FormPanel("com/lanvalix/fsc/destiny/csv/common/fieldmapping.jfrm");
    add(dlg, BorderLayout.CENTER);
    dlg.setText("prompt", mappedField);
    dlg.getButton("btnAdd").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e){
        addRow();
      }
    });
    dlg.getButton("btnDelete").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e){
        deleteRow();
      }
    });
    dlg.getButton("btnOk").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e){
        doOK();
      }
    });
    // Cancel clears haveData, so a caller sees no data even if OK was pressed during an earlier
    // showing of the same dialog.
    dlg.getButton("btnCancel").addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e){
        haveData = false;
        setVisible(false);
      }
    });
    // Popuplate the grid with any previously stored mappings
    DefaultTableModel model = new DefaultTableModel();
    model.setColumnIdentifiers(new Object[]{
      "When the field data equals",
      "Change it to"
      });
    Iterator<String> itr = mappedValues.keySet().iterator();
    while (itr.hasNext()){
      String key = itr.next();
      String val = mappedValues.get(key);
      // Paranoia - the key value should never be an empty string but test for it anyway
      if (!StringHelper.isEmpty(key)){
        model.addRow(new String[]{
          key,
          val
        });
      }
    }
    // Enable the delete button if any rows
    dlg.getButton("btnDelete").setEnabled(mappedValues.size() > 0);
    JTable table = dlg.getTable("mappingTable");
    table.setIntercellSpacing(new Dimension(8, 0));
    table.setRowHeight(20);
    table.setColumnSelectionAllowed(true);
    table.setModel(model);
    // Force a cell edit when focus is lost
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    ((DefaultCellEditor)table.getDefaultEditor(String.class)).setClickCountToStart(1);
  }

  /**
   * Appends a blank row and selects it so the user can type straight into it; the blank row stays
   * in the table until it is deleted.
   */
  private void addRow(){
    JTable table = dlg.getTable("mappingTable");
    ((DefaultTableModel)table.getModel()).addRow(new Object[]{"", ""});
    int lastRow = table.getRowCount() - 1;
    table.getSelectionModel().setSelectionInterval(lastRow, lastRow);
    // Now that there is a row, enable delete
    dlg.getButton("btnDelete").setEnabled(true);
  }

  /**
   * Removes the selected row and moves the selection to the row above it; for example, deleting
   * row 2 of three rows selects row 1. Nothing happens when no row is selected.
   */
  private void deleteRow(){
    JTable table = dlg.getTable("mappingTable");
    int row = table.getSelectedRow();
    if (row != -1){
      ((DefaultTableModel)table.getModel()).removeRow(table.getSelectedRow());
      if (table.getRowCount() == 0){
        // Last row was just deleted; disable the delete button and the current selection
        dlg.getButton("btnDelete").setEnabled(false);
        table.getSelectionModel().removeSelectionInterval(0, 0);
        dlg.repaint();
      }
      else {
        row = row - 1;
        table.getSelectionModel().setSelectionInterval(row, row);
      }
    }
  }

  private void doOK(){
    haveData = true;
    setVisible(false);
  }

  public boolean isHaveData(){
    return haveData;
  }

  /**
   * Builds the result from the table rows in order, so a key repeated in a later row overwrites an
   * earlier one; rows ("A","1") and ("A","2") give {A=2}. The TreeMap returns the keys sorted, and
   * a blank row added by addRow becomes a "" key.
   */
  public Map getMappedValues(){
    TreeMap list = new TreeMap();
    JTable table = dlg.getTable("mappingTable");
    TableModel model = table.getModel();
    for (int i = 0; i < table.getRowCount(); i++){
      list.put(model.getValueAt(i, 0), model.getValueAt(i, 1));
    }
    return list;
  }

}
