/*
 * Builds the application's main window as a Swing panel. It sets the frame icon, installs a
 * File/Run/Help menu bar, and stacks a toolbar form above a tabbed main form, both loaded from
 * form resources. The static launch method configures the look and feel, creates the frame, builds
 * this view inside it and shows it; main only delegates to launch. Once its widgets exist, the
 * constructor hands the view to a Controller and calls refreshGUI, and the getters and public menu
 * item fields expose the frame, forms and menu entries.
 */
package com.lanvalix.fsc.destiny.csv.patronimport.gui;

import com.jeta.forms.components.panel.FormPanel;
import com.jgoodies.looks.Options;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class AppView extends JPanel
{
    private String[] args;
    private JMenuBar menuBar = null;
    private JMenu fileMenu = null;
    /**
     * These are assigned in getMenuBar, which the constructor calls before creating the
     * Controller, so they already exist when the view is handed out.
     */
    public JMenuItem newMenuItem = null;
    public JMenuItem openMenuItem = null;
    public JMenuItem saveMenuItem = null;
    public JMenuItem saveAsMenuItem = null;
    public JMenuItem exitMenuItem = null;
    private JMenu runMenu = null;
    public JMenuItem runMenuItem = null;
    private JMenu helpMenu = null;
    public JMenuItem aboutMenuItem = null;
    private JFrame frame;    
    private FormPanel toolbar;
    private FormPanel mainPanel;
    private FormPanel statusBar;

    public AppView( String[] args, JFrame frame )
    {
        this.args = args;
        this.frame = frame;
        
        setLayout( new BorderLayout() );
        // getResource returns null when the image is not on the classpath, and in that case the
        // frame keeps its default icon.
        URL appIconUrl = AppView.class.getResource( "/images/appicon.png" );
        if ( appIconUrl != null )
        {
            ImageIcon icon = new ImageIcon( appIconUrl );
            frame.setIconImage( icon.getImage() );
        }
        frame.setJMenuBar( getMenuBar() );
        
        toolbar = new FormPanel( "com/lanvalix/fsc/destiny/csv/patronimport/gui/toolbar.jfrm" );
        add( toolbar, BorderLayout.NORTH );
        
        mainPanel = new FormPanel( "com/lanvalix/fsc/destiny/csv/patronimport/gui/tabs.jfrm" );
        add( mainPanel, BorderLayout.CENTER );
        
        //Add the help icons to the panel
        URL helpIconUrl = AppView.class.getResource( "/images/help.gif" );
        Icon helpIcon = new ImageIcon( helpIconUrl );
        if ( helpIcon != null )
        {
            mainPanel.getButton( "btnTextEncodingHelp" ).setIcon( helpIcon );
            mainPanel.getButton( "btnFieldsPerRowHelp" ).setIcon( helpIcon );
            mainPanel.getButton( "btnSkipHelp" ).setIcon( helpIcon );
        }
        
        // Created last so the menu items, toolbar and main form it may reach through this view
        // already exist.
        Controller controller = new Controller( this );
        controller.refreshGUI();
            
        frame.setSize( 800, 600 );
        frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    }

    /**
     * This method initializes menuBar
     *
     * @return javax.swing.JMenuBar
     */
    private JMenuBar getMenuBar()
    {
        // Builds a new bar and overwrites the menu fields on each call; the constructor is its
        // only caller here.
        menuBar = new JMenuBar();
        
        fileMenu = new JMenu( "File" );
        menuBar.add( fileMenu );
            
            newMenuItem = new JMenuItem( "New" );
            // The third argument true makes Ctrl+N fire on key release rather than key press.
            // Open, Save and Run use the same form, while Save As and Exit get no accelerator.
            newMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_N, ActionEvent.CTRL_MASK, true ) );
            fileMenu.add( newMenuItem );
            openMenuItem = new JMenuItem( "Open" );
            openMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_O, ActionEvent.CTRL_MASK, true ) );
            fileMenu.add( openMenuItem );
            saveMenuItem = new JMenuItem( "Save" );
            saveMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_S, ActionEvent.CTRL_MASK, true ) );
            fileMenu.add( saveMenuItem );
            saveAsMenuItem = new JMenuItem( "Save As..." );
            fileMenu.add( saveAsMenuItem );

            fileMenu.add( new JSeparator() );

            exitMenuItem = new JMenuItem( "Exit" );
            fileMenu.add( exitMenuItem );
        
        runMenu = new JMenu( "Run" );
        menuBar.add( runMenu );
        
            runMenuItem = new JMenuItem( "Run..." );
            runMenuItem.setAccelerator( KeyStroke.getKeyStroke( KeyEvent.VK_R, ActionEvent.CTRL_MASK, true ) );
            runMenu.add( runMenuItem );
        
        helpMenu = new JMenu( "Help" );
        menuBar.add( helpMenu );
            aboutMenuItem = new JMenuItem( "About..." );
            helpMenu.add( aboutMenuItem );
        return menuBar;
    }
    
    public static void launch(String[] args)
    {
        // Lets containers lay out again while the user is still dragging to resize the window.
        Toolkit.getDefaultToolkit().setDynamicLayout( true );
        System.setProperty("sun.awt.noerasebackground", "true");
    
        // The JGoodies options and the look and feel are set before any component is created, so
        // the frame and view are built with Plastic XP.
        Options.setDefaultIconSize(new Dimension(16, 16));
        Options.setUseNarrowButtons( false );
        
        Options.setPopupDropShadowEnabled( true );

        try 
        {
            UIManager.setLookAndFeel(new PlasticXPLookAndFeel() );
        } 
        catch (UnsupportedLookAndFeelException e) 
        {
            // If Plastic XP cannot be installed, the message is printed and startup continues with
            // the current look and feel.
            System.out.println("Unable to find XP LAF");
        }

        JFrame frame = new JFrame( "Destiny Patron Import Converter" );
        AppView app = new AppView( args, frame );
        // The same light background goes on both frame and view, so areas not covered by the forms
        // match.
        Color bg = new Color( 236, 233, 216 );  
        frame.setBackground( bg );
        app.setBackground( bg );
        
        frame.setContentPane( app );        
        // Passing null centers the frame on the screen, using the 800 by 600 size the AppView
        // constructor already set; calling it before that size existed would center a zero-size
        // frame.
        frame.setLocationRelativeTo( null );
        frame.setVisible( true );        
    }

    public static void main(String[] args) 
    {
         launch( args );
    }

    String[] getArgs()
    {
        return args;
    }

    JFrame getFrame()
    {
        return frame;
    }    
    
    /**
     * Returns the bar installed on the frame, which is the one built by getMenuBar unless other
     * code replaces it.
     */
    JMenuBar getMenu()
    {
        return frame.getJMenuBar();
    }

    FormPanel getToolbar()
    {
        return toolbar;
    }
    
    FormPanel getMainPanel()
    {
        return mainPanel;
    }
    
    FormPanel getStatusBar()
    {
        return statusBar;
    }
    
}
