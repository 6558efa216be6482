/*
 * Modal dialog for editing one custom format expression. The static showDialog builds it with the
 * current text, blocks in setVisible until OK or Cancel hides it, and then returns the edited
 * text, or null if OK was not pressed.
 */
package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import com.jeta.forms.components.panel.FormPanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class CustomFormatDialog extends JDialog
{
    public static final String TITLE = "Edit Custom Format";
    
    private FormPanel dlg;
    /**
     * Stays false unless OK is pressed, so Cancel or closing the window makes showDialog return
     * null.
     */
    private boolean haveData;    
    private String customFormat;
    
    public CustomFormatDialog(Frame parent, String customFormat)
    {
        super( parent, true );
        
        this.customFormat = customFormat;

        initComponents();
    }
    
    private void initComponents()
    {
        setTitle( TITLE );
        setSize( 450, 250 );
        setLayout( new BorderLayout() );
        setLocationRelativeTo( null );
        
        dlg = new FormPanel( "com/lanvalix/fsc/destiny/csv/patronimport/gui/customedit.jfrm" );
        add( dlg, BorderLayout.CENTER );
        
        dlg.setText( "expression", customFormat );
        
        dlg.getButton( "btnOk" ).addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                doOK();
            }
        } );
        
        dlg.getButton( "btnCancel" ).addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                haveData = false;
                setVisible( false );
            }
        } );
    }
    
    private void doOK()
    {   
        // The flag and text are set before setVisible(false), because hiding the modal dialog
        // returns control to showDialog, which reads them straight away.
        haveData = true;
        customFormat = dlg.getText( "expression" );        
        setVisible( false );
    }

    public boolean isHaveData()
    {
        return haveData;
    }

    public String getCustomFormat()
    {
        return customFormat;
    }
    
    public static String showDialog(Frame parent, String customFormat)
    {
        CustomFormatDialog dlg = new CustomFormatDialog( parent, customFormat );
        // This call blocks until the dialog is hidden, because the constructor created it modal.
        dlg.setVisible( true );
        return dlg.isHaveData() ? dlg.getCustomFormat() : null;
    }
}
