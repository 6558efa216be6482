/*
 * Runs one CSV-to-XML patron conversion on its own thread, showing a non-modal progress dialog
 * with a Cancel button and an optional preview check box. run asks for an output file, configures
 * logging from its path, and hands the properties file and input file to PatronImportConverter,
 * passing itself as the progress callback. The converter's updateProgress calls move the gauge and
 * return the canceled flag, which the Cancel button sets. Afterwards done and canceled decide
 * whether to show the result and a preview, or to delete the output and log files.
 */
package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.commons.CommonsException;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.csv.patronimport.PatronImportConverter;
import com.lanvalix.fsc.destiny.csv.patronimport.PatronImportProperties;
import com.lanvalix.fsc.destiny.csv.patronimport.ProgressIndicatorData;
import com.jeta.forms.components.panel.FormPanel;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class ConverterThread extends Thread implements ProgressIndicatorData
{
    public static final String TITLE = "Creating Destiny Patron XML File";
    private PatronImportProperties props;
    private File inpFile;
    
    private AppView parent;
    private JDialog progressDialog;
    private JProgressBar gauge = null;
    /**
     * Set by the Cancel button on the event thread and read through isCanceled by both run and
     * updateProgress.
     */
    private boolean canceled;
    private boolean done;
    private FormPanel dlg;
    private int counter;
    
    public ConverterThread(AppView parent, PatronImportProperties props, File inpFile)
    {
        this.parent = parent;
        this.props = props;
        this.inpFile = inpFile;        

        progressDialog = new JDialog( parent.getFrame(), TITLE, false );
        progressDialog.setLayout( new BorderLayout() );
        progressDialog.setSize( 300, 124 );

        dlg = new FormPanel( "com/lanvalix/fsc/destiny/csv/patronimport/gui/runconversion.jfrm" );

        dlg.getButton( "btnCancel" ).addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                ConverterThread.this.setCanceled( true );
            }
        });
        
        // MiscHelper.toBoolean is given true as its second argument here. When it returns true,
        // the preview box is unchecked and hidden, so run never opens a preview; otherwise
        // LAUNCH_PREVIEW sets the box's initial state.
        boolean hideLaunchPreview = MiscHelper.toBoolean( System.getProperty( "HIDE_LAUNCH_PREVIEW" ), true );
        if ( hideLaunchPreview )
        {
            dlg.getButton( "btnLaunchPreview" ).setSelected( false );
            dlg.getButton( "btnLaunchPreview" ).setVisible( false );
        }
        else
        {
            boolean onOff = MiscHelper.toBoolean( System.getProperty( "LAUNCH_PREVIEW" ), true );
            dlg.getButton( "btnLaunchPreview" ).setSelected( onOff );
        }

        gauge = dlg.getProgressBar( "gauge" );
        gauge.setValue( 0 );
        gauge.setMaximum( 100 );

        progressDialog.add( dlg, BorderLayout.CENTER );
        progressDialog.setLocationRelativeTo( parent );
    }
    
    public void run()
    {                
        String logFile = null;
        File selectedFile = null;
        PatronImportConverter pic = null;

        counter = 0;
        
        try
        {
            FileDialog fileDlg = new FileDialog( parent.getFrame(), "XML Output File Name", FileDialog.SAVE );
            fileDlg.setFile( "*.xml" );
            fileDlg.setDirectory( "/" );
            fileDlg.setDirectory( null );
            fileDlg.setVisible( true );

            // getFile is null when the dialog is dismissed without a choice; then nothing is
            // converted, selectedFile stays null, and the rest of run is skipped.
            if ( fileDlg.getFile() != null )
            {
                String fname = fileDlg.getFile();
                // The suffix check ignores case, so out.XML is kept as is while patrons becomes
                // patrons.xml.
                if ( !StringHelper.isEmpty( fname ) && !fname.toLowerCase().endsWith( ".xml" ) )
                {
                   fname += ".xml";
                }
                
                selectedFile = new File( fileDlg.getDirectory(), fname);
                logFile = PatronImportConverter.configureLog4j( selectedFile.getAbsolutePath() );
                pic = new PatronImportConverter( logFile, false );
                pic.setEncoding( props.getCsvTextEncoding() );
                pic.setProgressData( this );

                // Shown only after the converter is configured; because the dialog is non-modal,
                // parse starts at once on this thread.
                progressDialog.setVisible( true );

                pic.parse( props.getPropertyFile(), inpFile, selectedFile );
                // A parse that returns after a cancel leaves done false, which leads to the
                // cleanup below.
                setDone( !isCanceled() );
            }
        }
        catch (CommonsException ex)
        {
            // On a CommonsException, done stays false and canceled is unchanged, so the output and
            // log files are kept unless Cancel was also pressed.
            JOptionPane.showMessageDialog( progressDialog.getParent(), ex.getMessage(), "Parse Error", JOptionPane.ERROR_MESSAGE );
        }
        finally
        {
            // Runs on every path, including the error path and a dismissed file dialog.
            progressDialog.setVisible( false );
        }
        
        if ( selectedFile != null )
        {
            if ( isDone() )
            {
                if ( dlg.getButton( "btnLaunchPreview" ).isSelected() )
                {
                    try
                    {
                        // The preview is written to a temporary file that is removed when the JVM
                        // exits. It is opened through the Windows cmd start command, which passes
                        // it to whatever program is associated with .xml.
                        File preview = File.createTempFile( "preview", ".xml" );
                        preview.deleteOnExit();
                        FileHelper.write( pic.getPreviewXML(), preview, "UTF-8", false );
                        Runtime.getRuntime().exec( "cmd /c start " + preview.getAbsolutePath() );                
                    }
                    catch (IOException ex)
                    {
                        // The preview is optional, so failures are ignored.
                    }
                }

                JOptionPane.showMessageDialog( parent, "Converted CSV data and created XML file:\n" + selectedFile.getAbsolutePath(), "Information", JOptionPane.INFORMATION_MESSAGE );
            }
            else
            {
                if ( isCanceled() )
                {
                    // Cancel removes both the partial XML file and the log file created for this
                    // run.
                    selectedFile.delete();
                    new File( logFile ).delete();
                }
            }
        }
    }
    
    public boolean isCanceled()
    {
        return canceled;
    }

    public void setCanceled( boolean canceled )
    {
        this.canceled = canceled;
    }

    public boolean isDone()
    {
        return done;
    }

    public void setDone( boolean done )
    {
        this.done = done;
    }
    
    public boolean updateProgress( int curValue, int maxValue, String message )
    {
        //Only update status every 100 records on big files
        if ( maxValue < 10000000 || (++counter % 100) == 0 )
        {
            gauge.setValue( curValue );
            gauge.setMaximum( maxValue );
        }
        
        // Returns the cancel flag on every call, even when the gauge is not redrawn, so the caller
        // learns of a cancel request promptly.
        return isCanceled();
    }
}
