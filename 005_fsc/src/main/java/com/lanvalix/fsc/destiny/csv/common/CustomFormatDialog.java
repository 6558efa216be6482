/*
 * A modal dialog for editing one custom format expression in a loaded form. The expression field
 * starts with the given value. OK copies the edited text back and marks data as present, while
 * Cancel clears that mark. Both hide the dialog, which lets the blocking setVisible call in
 * showDialog return.
 */
package com.lanvalix.fsc.destiny.csv.common;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class CustomFormatDialog extends JDialog {   
  public static final String TITLE = "Edit Custom Format";

  private FormPanel dlg;
  private boolean haveData;
  private String customFormat;

  /** Creates a new instance of CustomFormatDialog */
  public CustomFormatDialog(Frame parent, String customFormat) {
    super(parent, true);
    this.customFormat = customFormat;
    initComponents();
  }
  public CustomFormatDialog(Frame parent, String customFormat, String pageTitle) {
    super(parent, true);
    this.customFormat = customFormat;
    initComponents();
    // Replaces the default title that initComponents sets, so this call must come after it.
    setTitle(pageTitle);
  }

  private void initComponents() {
    setTitle(TITLE);
    setSize(450, 250);
    setLayout(new BorderLayout());
    setLocationRelativeTo(null);

    // Load the form
    dlg = new FormPanel("com/lanvalix/fsc/destiny/csv/common/customedit.jfrm");
    add(dlg, BorderLayout.CENTER);

    dlg.setText("expression", customFormat);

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
  }

  private void doOK () {
    haveData = true;
    customFormat = dlg.getText("expression");
    setVisible(false);
  }

  public boolean isHaveData() {
    return haveData;
  }

  public String getCustomFormat() {
    return customFormat;
  }

  /**
   * The dialog is modal, so this blocks until OK or Cancel hides it. It then returns the edited
   * text, or null when the user cancels or closes the window without pressing OK, because haveData
   * starts false.
   */
  public static String showDialog (Frame parent, String customFormat) {
    CustomFormatDialog dlg = new CustomFormatDialog(parent, customFormat);

    dlg.setVisible(true);

    return dlg.isHaveData() ? dlg.getCustomFormat() : null;
  }

}
