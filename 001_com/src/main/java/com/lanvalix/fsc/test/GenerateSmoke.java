/*
 * A Swing tool for picking test classes found in the acceptance and unit jars, saving the chosen
 * class names to a file, and running an ant build in a child process whose output streams into a
 * console area and the log. main sets up logging and reads system properties, initializePanel
 * builds the fixed form layout, then initGui wires the listeners and loads the lists. Three string
 * sets hold the selection: sourceSet holds the candidates for the current package option,
 * visibleSet the part matching the typed filter, and destinationSet the chosen tests; each edit
 * ends in updateLists. A background TestCountRunner fills per-class method counts for the
 * destination total, and TestRunnerThread builds the command, runs it and pipes its output.
 * initializePanel must run before initGui, because the listeners match on action commands that the
 * layout code sets.
 */
package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.jdc.JDCUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * One frame serves as both the window and the ActionListener for the mode radios, type radios and
 * the two checkboxes; package option buttons use narrowListener instead.
 */
public class GenerateSmoke extends javax.swing.JFrame implements ActionListener {
    private static Logger logger = Logger.getLogger(GenerateSmoke.class);

    /**
     * Set once in main and read from worker threads and static helpers as the dialog parent and to
     * re-enable the run buttons; showGenericDialog shows nothing while it is still null.
     */
    private static GenerateSmoke dialog = null;

    /**
     * Name of the selection file written under destinySourceDir; its presence alone decides
     * whether Run Last is shown, and its path is passed to the ant command in TEST_PARAMS.
     */
    private static final String SMOKE_FILE = "customSmoke.properties";

    /**
     * Candidate tests for the chosen package option; narrowSourceList reloads it from the jar and
     * then cuts it down to the visible entries, so text filtering only ever searches within the
     * chosen package.
     */
    private Set<String> sourceSet = null;
    /**
     * What the source list shows: the entries of sourceSet that pass the typed text filter.
     */
    private Set<String> visibleSet = null;
    /**
     * Tests chosen to run; kept apart from the other two sets so that reloading or filtering the
     * source side never drops a choice.
     */
    private Set<String> destinationSet = null;
    /**
     * Public method counts keyed by class name, filled by TestCountRunner on its own thread;
     * classes with no entry count as zero in the destination total.
     */
    private HashMap<String, Long> testCount = new HashMap<String, Long>();

    /**
     * The walkthrough jar is set to the acceptance jar path in initGui, so walkthrough and
     * acceptance tests come from the same jar and differ only in how names are grouped.
     */
    private String classAcceptanceJar = null;
    private String classUnitJar = null;
    private String classWalkthroughJar = null;
    /**
     * Static because main derives it from project_source_dir before the frame exists; it locates
     * both the selection file and the test build file.
     */
    private static String destinySourceDir = null;
    private static String projectsDir = null;

    /**
     * Upper-case test mode taken from the mode radio's action command (DISTRICT, CONSORTIUM or
     * ALL); null until initGui clicks the District radio.
     */
    private String modeDistOrConsort = null;

    private static final String OPTION_OTHER = "Other";
    private static final String OPTION_ALL = "ALL";

    /**
     * Created with the frame, so isDone() can be asked before the counting thread starts; it stays
     * false until both jars have been scanned.
     */
    private TestCountRunner tcr = new TestCountRunner();
    
    /**
     * Replaced in main from the MAX_CONSOLE_LENGTH system property; a non-numeric value keeps this
     * default, and the value is read when each TestRunnerThread is built to size its console
     * buffer.
     */
    private static int MAX_CONSOLE_LENGTH = 1 * 1024 * 1024; // characters. Each character occupies two bytes.
    /**
     * Time in milliseconds after which the next console chunk may redraw the text area; shared
     * across runs and reset after each redraw.
     */
    private long nextUpdate = 0;
    final int CONSOLE_REFRESH_DELAY = 1000;
    
    /**
     * Option buttons built once per package type by loadDynamicRadioButtonMaps;
     * showDynamicRadioButtons copies one of these arrays onto the sixteen buttons that are on
     * screen.
     */
    JRadioButton[] optsAcceptance = null;
    JRadioButton[] optsUnit = null;
    JRadioButton[] optsWalkthrough = null;

    /**
     * The three package types pick the jar to scan, the class name filter, the regex used to group
     * packages, and the ant target.
     */
    private static final int PACKAGE_TYPE_ACCEPTANCE = 0;
    private static final int PACKAGE_TYPE_UNIT = 1;
    private static final int PACKAGE_TYPE_WALKTHROUGH = 2;
    private int packageType = PACKAGE_TYPE_ACCEPTANCE;

    JList m_jlDestList = new JList();

    JLabel m_jlDestTestCount = new JLabel();
    JButton m_jbMoveToDest = new JButton();
    JButton m_jbMoveAllToDest = new JButton();
    JButton m_jbClearDestination = new JButton();
    JButton m_jbMoveToSrc = new JButton();
    JRadioButton m_acceptanceTypeRadio = new JRadioButton();
    ButtonGroup m_buttongroup3 = new ButtonGroup();
    JRadioButton m_unitTypeRadio = new JRadioButton();
    JRadioButton m_walkthroughTypeRadio = new JRadioButton();
    JList m_jlSourceList = new JList();

    JTextField m_jText = new JTextField();
    JPanel m_borderPackageName = new JPanel();
    JRadioButton m_r1 = new JRadioButton();
    ButtonGroup m_buttongroup1 = new ButtonGroup();
    JRadioButton m_r2 = new JRadioButton();
    JRadioButton m_r5 = new JRadioButton();
    JRadioButton m_r6 = new JRadioButton();
    JRadioButton m_r3 = new JRadioButton();
    JRadioButton m_r7 = new JRadioButton();
    JRadioButton m_r11 = new JRadioButton();
    JRadioButton m_r10 = new JRadioButton();
    JRadioButton m_r9 = new JRadioButton();
    JRadioButton m_r13 = new JRadioButton();
    JRadioButton m_r14 = new JRadioButton();
    JRadioButton m_r15 = new JRadioButton();
    JRadioButton m_r4 = new JRadioButton();
    JRadioButton m_r8 = new JRadioButton();
    JRadioButton m_r12 = new JRadioButton();
    JRadioButton m_r16 = new JRadioButton();

    JRadioButton m_districtModeRadio = new JRadioButton();
    ButtonGroup m_buttongroup2 = new ButtonGroup();
    JRadioButton m_consortiumModeRadio = new JRadioButton();
    JRadioButton m_allModeRadio = new JRadioButton();
    JCheckBox m_distributedModeCheckbox = new JCheckBox();
    JCheckBox m_useSlaveDeployCheckbox = new JCheckBox();
    JTextArea m_jTextAreaCommandLine = new JTextArea();
    JButton m_jbRunSmoke = new JButton();
    JButton m_jbRunLast = new JButton();

    /**
     * Field initializers run in textual order, so every m_r button already exists when this array
     * is built; array index i is placed by createborderPackageName at column i/4+1, row i%4+1,
     * filling the grid column by column.
     */
    private JRadioButton[] radioButtons = { m_r1, m_r2, m_r3, m_r4, m_r5, m_r6, m_r7, m_r8, m_r9, m_r10, m_r11, m_r12, m_r13, m_r14, m_r15, m_r16 };

    /**
     * Runs on the main thread: it configures log4j, reads the system properties into static
     * fields, then builds and shows the frame.
     */
    public static void main(String[] args) {
        Logger root = Logger.getRootLogger();
        root.addAppender(new ConsoleAppender(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %p %m%n")));
        try {
            // Output goes both to the console and to smokeGUI.log in the working directory; if the
            // file cannot be opened, only console logging remains.
            Appender smokeLog = new FileAppender(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} %p %m%n"), "smokeGUI.log");
            root.addAppender(smokeLog);
        } catch (IOException ex) {
            System.err.println("Failed to create smokeGUI.log file. ");
            ex.printStackTrace(System.err);
        }
        root.setLevel(Level.INFO);
        String classAcceptance = System.getProperty("test_jars_acceptance");
       	String classUnit = System.getProperty("test_jars_unit");
       	// The current default is passed as the fallback, so an unset property parses back to the
       	// same value.
       	String maxLenTemp = System.getProperty("MAX_CONSOLE_LENGTH", MAX_CONSOLE_LENGTH+""); 
       	try {
       		MAX_CONSOLE_LENGTH = Integer.parseInt(maxLenTemp);        		
       	}
       	catch (NumberFormatException nfe) {
       		// Ignore
       	}
         // When project_source_dir is unset, string concatenation turns the null into the text
         // null, so destinySourceDir becomes null/app/src.
         projectsDir = System.getProperty("project_source_dir");
         destinySourceDir = projectsDir + "/app/src";
        BufferedWriter w = null;
        System.out.println("--- Listing test suites ---");
        System.out.println("    test_jars_acceptance: " + classAcceptance);
        System.out.println("    test_jars_unit: " + classUnit);
        System.out.println("    project_source_dir: " + projectsDir);
        System.out.println();
        dialog = new GenerateSmoke();
        // The layout step must come first: it sets the action commands and button groups that
        // initGui's doClick and actionPerformed depend on.
        dialog.initializePanel();        	
        dialog.initGui(classAcceptance, classUnit);
        try {
            // Reached only after the GUI has been built and shown, so a missing acceptance jar
            // property is reported on stderr while the window stays open.
            if (classAcceptance == null) {
                throw new IllegalArgumentException("System property test_jars must be set.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (w != null)
                try {
                    w.close();
                } catch (Exception ex) {
                }
        }
    }

    /**
     * Each call to loadAvailPackages reloads sourceSet for its type, and the doClick on each ALL
     * option runs narrowSourceList for the current package type, so calling this also replaces
     * sourceSet and visibleSet as a side effect.
     */
    private void loadDynamicRadioButtonMaps() {
    	// load test packages for smoke test suite types 
    	// create default radio buttons and put to panels
        HashMap map = loadAvailPackages(PACKAGE_TYPE_ACCEPTANCE);
        optsAcceptance = createRadiosFromMap(map, true);
        map.clear();
        map = loadAvailPackages(PACKAGE_TYPE_UNIT);
        optsUnit = createRadiosFromMap(map, true);
        map.clear();
        map = loadAvailPackages(PACKAGE_TYPE_WALKTHROUGH);
        optsWalkthrough = createRadiosFromMap(map, false);
    }
    
    /**
     * Builds one radio per map entry, keyed by package name and carrying the narrowing term as its
     * action command, with an optional ALL first; for example a map of three packages with ALL
     * gives an array of four with ALL at index 0.
     */
    private JRadioButton[] createRadiosFromMap(HashMap<String, String> map, boolean includeOptionALL) {
    	int offset = (includeOptionALL) ? 1 : 0;// Include our 'ALL' option in the radio buttons
    	JRadioButton[] r = new JRadioButton[map.size() + offset];
        if(includeOptionALL) {
            JRadioButton jrAll = createRadioOption(OPTION_ALL, OPTION_ALL );
            r[0] = jrAll;
            r[0].setText(jrAll.getText());
            r[0].setActionCommand(jrAll.getActionCommand());
            r[0].addActionListener((jrAll.getActionListeners())[0]);
            r[0].setVisible(true);
            // Clicking fires narrowListener at once, so the lists are narrowed to every test of
            // the current package type while the options are being built.
            r[0].doClick();
        }
    	Iterator keyIter = map.keySet().iterator();
    	int i = offset;
    	while(keyIter.hasNext()) {
    		String key = (String)keyIter.next();
    		JRadioButton radio = createRadioOption(key, map.get(key) );
    		// The bound check matches the array size taken from map.size() plus the offset, so
    		// every entry gets a slot and the loop never writes past the end.
    		if(i < r.length) {
    			r[i] = radio;
                r[i].setText(radio.getText());
                r[i].setActionCommand(radio.getActionCommand());
                r[i].addActionListener((radio.getActionListeners())[0]);
    			r[i++].setVisible(true);
    		}
    	}
    	return r;
    }
    
    /*
     * Copies the package options of the given package type onto
     * the package radio buttons and hides the unused ones.
     */
    private void showDynamicRadioButtons(int packageType) {
    	// The switch falls back to the acceptance options for any unknown type, the same default
    	// loadListOfTests uses.
    	JRadioButton[] opts = null;
    	// Get the right set of options to display:
    	switch(packageType) {
    		case PACKAGE_TYPE_UNIT: 
    			opts = optsUnit;
    			break;
    		case PACKAGE_TYPE_WALKTHROUGH: 
    			opts = optsWalkthrough;
    			break;
    		case PACKAGE_TYPE_ACCEPTANCE:			
    		default:
    			opts = optsAcceptance;
    			break;
    	}
        int i=0;
    	// Options beyond sixteen are never shown; with ALL plus five acceptance packages, buttons
    	// 0 to 5 get the six options and buttons 6 to 15 are hidden. setSelected below marks
    	// button 0 without firing an action, so the lists are not narrowed by it.
    	for(;i<opts.length && i<radioButtons.length ; i++) {
    		radioButtons[i].setText(opts[i].getText());
    		radioButtons[i].setActionCommand(opts[i].getActionCommand());
    		radioButtons[i].addActionListener((opts[i].getActionListeners())[0]);
    		radioButtons[i].setVisible(true);
    	}
    	if(i < radioButtons.length) {
    		for(;i<radioButtons.length;i++)
    			radioButtons[i].setVisible(false);
    	}
    	// default to first option selected
    	radioButtons[0].setSelected(true);
    }
    
    /**
     * Method initGui.
     * 
     * @param jarAcceptancePath
     *            String
     * @param jarUnitPath
     *            String
     */
    private void initGui(String jarAcceptancePath, String jarUnitPath) {
        // Jar paths must be stored before loadTestCounts starts its thread and before
        // loadListOfTests, since both read these fields.
        classAcceptanceJar = jarAcceptancePath;
        classUnitJar = jarUnitPath;
        classWalkthroughJar = jarAcceptancePath; 
        // Starts counting on a separate thread so the window opens without waiting; the
        // destination total stays blank until counting ends.
        loadTestCounts();

        // Fills sourceSet for the starting type, acceptance, before the package options are built.
        loadListOfTests(getPackageType());

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Smoke GUI");
        
        // Delete in the destination list works like the < button and moves the selected tests back
        // to the source side.
        m_jlDestList.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                // Not used
            }

            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    removeSelectedFromDestination();
                }
            }

            public void keyTyped(KeyEvent e) {
                // Not used
            }

        });

        // Run Last appears only when a selection file from an earlier run exists.
        m_jbRunLast.setVisible(isRunLastVisible());

        // load test packages for smoke test suite types 
    	// create default radio buttons and put to panels
        loadDynamicRadioButtonMaps();
        // show the acceptance package options by default
        showDynamicRadioButtons(PACKAGE_TYPE_ACCEPTANCE);
        
        // These listeners are added before the doClick below, so that click reaches
        // actionPerformed and sets the starting mode to DISTRICT.
        m_districtModeRadio.addActionListener(this);
        m_consortiumModeRadio.addActionListener(this);
        m_allModeRadio.addActionListener(this);
        m_distributedModeCheckbox.addActionListener(this);
        m_useSlaveDeployCheckbox.addActionListener(this);

        m_districtModeRadio.doClick();

        m_acceptanceTypeRadio.addActionListener(this);
        m_unitTypeRadio.addActionListener(this);
        m_walkthroughTypeRadio.addActionListener(this);

        // setSelected fires no action event, so this only marks the Acceptance radio; the
        // acceptance lists were already loaded above.
        m_acceptanceTypeRadio.setSelected(true);
        m_jbMoveToDest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveSelectedToDestination();
            }
        });

        m_jbMoveAllToDest.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                moveAllToDestination();
            }
        });

        m_jbMoveToSrc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeSelectedFromDestination();
            }
        });

        m_jbRunSmoke.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runSmoke(false);
            }
        });

        m_jbRunLast.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runSmoke(true);
            }
        });

        m_jbClearDestination.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clearing reloads the whole jar list for the current type, which drops any
                // package or text narrowing until another option is chosen.
                clearDestinationSet();
                loadListOfTests(getPackageType());
                updateLists();
                updateDestinationTestCount();
            }
        });

        m_jText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                narrowCustom(e.getActionCommand());
                updateLists();
            }
        });

        // Filtering on key release lets the list follow every keystroke; the actionPerformed
        // method here belongs to no listener interface and is never called by Swing.
        m_jText.addKeyListener(new KeyListener() {
            public void actionPerformed(ActionEvent e) {
                narrowCustom(e.getActionCommand());
                updateLists();
            }

            public void keyPressed(KeyEvent e) {
                // Not used
            }

            public void keyReleased(KeyEvent e) {
                narrowCustom(m_jText.getText());
                updateLists();
            }

            public void keyTyped(KeyEvent e) {
                // Not used
            }
        });
        
        // The frame is shown and maximized first so that getWidth and getHeight hold the maximized
        // size, which is then cut by 100 by 50 pixels.
        setVisible(true);
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        setLocation(0,0);
        setSize(this.getWidth()-100,this.getHeight()-50);
    }

    /**
     * Method createRadioOption.
     * 
     * @param optionName
     *            String
     * @param narrowTerm
     *            String
     * @return JRadioButton
     */
    private JRadioButton createRadioOption(String optionName, String narrowTerm) {
        // The option's label and its narrowing term are kept apart: the label is the short package
        // name, while the action command is the longer term that narrowSourceList matches against
        // class names.
        JRadioButton radio = new JRadioButton(optionName);
        String actionCommand = narrowTerm;
        radio.setActionCommand(actionCommand);
        // Every option shares this one listener, which receives the narrowing term through the
        // action command.
        radio.addActionListener(narrowListener);
        return radio;
    }

    /**
     * Field narrowListener.
     * 
     */
    private ActionListener narrowListener = new ActionListener() {

        // Picking a package option first rebuilds sourceSet for that package, then applies the
        // current text filter to it, then redisplays both lists.
        public void actionPerformed(ActionEvent e) {
            narrowSourceList(e.getActionCommand());
            narrowCustom(m_jText.getText());
            updateLists();
        }
    };

    /**
     * Method moveSelectedToDestination.
     */
    private void moveSelectedToDestination() {
        // Chosen tests leave both sourceSet and visibleSet, so a later text filter cannot bring
        // them back into the source list.
        Object[] selected = m_jlSourceList.getSelectedValues();
        if (selected != null && selected.length > 0) {
            for (int i = 0; i < selected.length; i++) {
                getDestinationSet().add((String) selected[i]);
                getVisibleSet().remove(selected[i]);
                getSourceSet().remove(selected[i]);
            }
        }
        updateLists();
        updateDestinationTestCount();
    }

    /**
     * Method removeSelectedFromDestination.
     */
    private void removeSelectedFromDestination() {
        // Removed tests are added back to both source sets even if they do not match the current
        // package or text filter, so they stay visible until the next narrowing.
        Object[] selected = m_jlDestList.getSelectedValues();
        if (selected != null && selected.length > 0) {
            for (int i = 0; i < selected.length; i++) {
                getDestinationSet().remove(selected[i]);
                getVisibleSet().add((String) selected[i]);
                getSourceSet().add((String) selected[i]);
            }
        }
        updateLists();
        updateDestinationTestCount();
    }

    /**
     * Method moveAllToDestination.
     */
    private void moveAllToDestination() {
        // Only the entries that pass the current filters move; entries of sourceSet hidden by the
        // text filter remain behind.
        getDestinationSet().addAll(getVisibleSet());
        getSourceSet().removeAll(getVisibleSet());
        getVisibleSet().clear();
        updateLists();
        updateDestinationTestCount();
    }

    /**
     * Method updateDestinationTestCount.
     */
    private void updateDestinationTestCount() {
        // Does nothing until TestCountRunner has finished; that runner calls this method again at
        // its end so the label fills in. Example: destination {A, B} with counts 3 and 5 shows 8,
        // and a class with no count adds 0.
        if (tcr.isDone()) {
            Iterator iter = getDestinationSet().iterator();
            int total = 0;
            while (iter.hasNext()) {
                String curTest = (String) iter.next();
                Long count = testCount.get(curTest);
                if (count != null) {
                    total += count.intValue();
                }
            }
            m_jlDestTestCount.setText(total + "");
        }
    }

    /**
     * Method getSourceSet.
     * 
     * @return Set
     */
    public Set<String> getSourceSet() {
        // Sets are created lazily, so callers never see null even after a setter was given null.
        if (sourceSet == null) {
            sourceSet = new HashSet<String>();
        }
        return sourceSet;
    }

    /**
     * Method setSourceSet.
     * 
     * @param sourceSet
     *            Set
     */
    public void setSourceSet(Set<String> sourceSet) {
        this.sourceSet = sourceSet;
    }

    /**
     * Method getDestinationSet.
     * 
     * @return Set
     */
    public Set<String> getDestinationSet() {
        if (destinationSet == null) {
            destinationSet = new HashSet<String>();
        }
        return destinationSet;
    }

    /**
     * Method setDestinationSet.
     * 
     * @param destinationSet
     *            Set
     */
    public void setDestinationSet(Set<String> destinationSet) {
        this.destinationSet = destinationSet;
    }

    /**
     * Method clearDestinationSet.
     */
    private void clearDestinationSet() {
        // Only the destination is emptied; callers must reload and redisplay the lists themselves.
        getDestinationSet().clear();
    }

    /**
     * Method updateLists.
     */
    private void updateLists() {
        // Copying into arrays and sorting gives alphabetical order, since HashSet iteration order
        // is arbitrary.
        String[] srcArray = new String[0];
        srcArray = getVisibleSet().toArray(srcArray);
        Arrays.sort(srcArray);
        String[] destArray = new String[0];
        destArray = getDestinationSet().toArray(destArray);
        Arrays.sort(destArray);

        m_jlSourceList.setListData(srcArray);
        m_jlDestList.setListData(destArray);
    }
    
    /**
     * Method loadListOfTests.
     * 
     * @param packageType
     *            int
     */
    private void loadListOfTests(int packageType) {
        // The type picks the jar; walkthrough reads the same path as acceptance because initGui
        // stores the acceptance path for both.
        ClassFinder classFinder = null;
        try {
            switch (packageType) {
            case PACKAGE_TYPE_UNIT:
                classFinder = new ClassFinder(classUnitJar);
                break;
            case PACKAGE_TYPE_WALKTHROUGH:
                classFinder = new ClassFinder(classWalkthroughJar);
                break;
            case PACKAGE_TYPE_ACCEPTANCE:
            default:
                classFinder = new ClassFinder(classAcceptanceJar);
                break;
            }
        } catch (IOException ex) {
            // On a load failure the dialog is shown and classFinder stays null, so sourceSet is
            // cleared below and left empty.
            showGenericDialog(dialog, "Unable to load jar.  Unit jar= " + classUnitJar + " Acceptance jar=" + classAcceptanceJar, "Error loading tests",
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
        }
        // The set is cleared whatever happens, so tests already moved to the destination are
        // listed in the source again after a reload.
        getSourceSet().clear();
        if (classFinder != null) {
            Iterator itr = classFinder.getClasses();
            // Acceptance and walkthrough keep only class names containing .acceptance. (compared
            // in lower case), while unit keeps every other name, so each class falls into exactly
            // one of the two groups.
            boolean acceptTests = (packageType == PACKAGE_TYPE_WALKTHROUGH || packageType == PACKAGE_TYPE_ACCEPTANCE);

            while (itr.hasNext()) {
                String curTest = (String) itr.next();
                if ((acceptTests && (StringHelper.contains(curTest.toLowerCase(), ".acceptance.")))
                        || (!acceptTests && (!StringHelper.contains(curTest.toLowerCase(), ".acceptance.")))) {
                    getSourceSet().add(curTest);
                }
            }

        }
    }

    /**
     * Method loadTestCounts.
     */
    private void loadTestCounts() {
        // Each call starts a new thread running the same TestCountRunner instance.
        Thread t = new Thread(tcr);
        t.start();
    }

    /**
     * Method getTestCountForSuite.
     * 
     * @param suiteName
     *            String
     * @return int
     */
    private int getTestCountForSuite(String suiteName) {
        // Returns 0 when the class cannot be loaded or is not a JUnit 3 test. Otherwise it counts
        // public methods, inherited ones included, whose names start with test; a TestCase
        // subclass with testA, testB and setUp gives 2.
        int testCount = 0;
        try {
            // Class.forName loads and initializes the class in this JVM, so the jars must be on
            // this program's classpath, not only named by the properties.
            Class c = Class.forName(suiteName);
            boolean jUnit3 = isJUnit3Test(c);
            if (c != null) {
                Method[] m = c.getMethods();
                if (m != null && m.length > 0) {
                    for (int i = 0; i < m.length; i++) {
                        if(jUnit3) {
                        	if (m[i].getName().startsWith("test")) {
                        		testCount++;
                        	}
                        }
                    }
                }
            }
        } catch (ClassNotFoundException cnf) {
            System.out.println("Couldn't find class: " + suiteName);
        }
        return testCount;
    }

    /**
     * Walks the superclass chain comparing names as strings, which needs no compile-time reference
     * to JUnit; a class that subclasses TestCase indirectly still counts. It also prints each
     * class to stdout.
     */
    private boolean isJUnit3Test(Class c) {
    	System.out.println(c);
    	Class parent = c.getSuperclass();
    	while(parent != null) {
    		if(parent.getName().equals("junit.framework.TestCase")) {
    			return true;
    		}
    		parent = parent.getSuperclass();
    	}
    	return false;
	}

	/**
     * Method narrowSourceList.
     * 
     * @param term
     *            String
     */
    private void narrowSourceList(String term) {
        // Reloads sourceSet from the jar and keeps the names that match the term (an option's
        // narrowing term, ALL or Other); at the end sourceSet and visibleSet hold the same
        // entries, so narrowCustom then filters only within this package.
        ArrayList list = new ArrayList();
        int packageType = getPackageType();
        loadListOfTests(packageType);
        boolean isAcceptanceMode = (packageType == PACKAGE_TYPE_ACCEPTANCE || packageType == PACKAGE_TYPE_WALKTHROUGH);

        Iterator iter = getSourceSet().iterator();
        while (iter.hasNext()) {
            String curTerm = (String) iter.next();
            // The term is lowercased but the class name is not, so the match depends on how
            // StringHelper.contains treats case.
            if (StringHelper.contains(curTerm, term.toLowerCase())) {
                // In acceptance and walkthrough mode every match is kept; in unit mode a match is
                // kept only if it does not start with the acceptance package prefix.
                if (isAcceptanceMode || !isAcceptanceMode
                        && !StringHelper.startsWithIgnoresCase(curTerm, "com.lanvalix.fsc.destiny.acceptance.")) {
                    list.add(curTerm);
                }
            } else if (!isAcceptanceMode && OPTION_OTHER.equalsIgnoreCase(term)
                    && !StringHelper.startsWithIgnoresCase(curTerm, "com.lanvalix.fsc.destiny.acceptance.")
                    && !StringHelper.startsWithIgnoresCase(curTerm, "com.lanvalix.fsc.destiny.")) {
                // The Other option matches, in unit mode only, the class names that start with
                // neither the acceptance prefix nor the base package prefix.
                list.add(curTerm);
            }
        }
        getVisibleSet().clear();
        // ALL keeps the whole reloaded sourceSet whatever the loop collected.
        if (term.equalsIgnoreCase(OPTION_ALL)) {
            getVisibleSet().addAll(getSourceSet());
        } else {
            getVisibleSet().addAll(list);
        }
        
        // Making sourceSet equal visibleSet narrows the candidate pool to this package, so a later
        // change in the text filter cannot show classes from other packages.
        getSourceSet().clear();
        getSourceSet().addAll(getVisibleSet());
    }

    /**
     * Method narrowCustom.
     * 
     * @param text
     *            String
     */
    private void narrowCustom(String text) {
        // Filters sourceSet into visibleSet by a lower-case substring match; because sourceSet is
        // left unchanged, deleting text restores the wider package list.
        ArrayList list = new ArrayList();
        Iterator iter = getSourceSet().iterator();
        while (iter.hasNext()) {
            String curTerm = (String) iter.next();
            if (StringHelper.contains(curTerm.toLowerCase(), text.toLowerCase())) {
                list.add(curTerm);
            }
        }
        getVisibleSet().clear();
        getVisibleSet().addAll(list);
    }

    /*
     * Read all the classes and get a list of the packages.
     * Used to dynamically create the radio options for each
     * of the package types.
     */
    private HashMap loadAvailPackages(int packageType) {
        // Loads sourceSet for the given type so the loop below can group its class names; this
        // replaces whatever sourceSet held before.
        loadListOfTests(packageType);
        HashMap set = new HashMap();

        Pattern PATTERN = null;

        if (packageType == PACKAGE_TYPE_ACCEPTANCE) {
            // The greedy groups split off the class name and the last package segment: for
            // a.b.acceptance.circ.FooTest group 1 is a.b.acceptance.circ and group 2 is circ.
            PATTERN = Pattern.compile("(.*\\.(.*))\\..*");
        } else if (packageType == PACKAGE_TYPE_WALKTHROUGH) {
            // Captures the last two package segments: for a.b.i18n.scripts.FooTest group 1 is
            // a.b.i18n.scripts, group 2 is i18n and group 3 is scripts.
            PATTERN = Pattern.compile("(.*\\.(.*)\\.(.*))\\..*");
        } else {
            // Matches names that begin with a fixed three-segment prefix; group 2 is the first
            // package word after that prefix and group 1 is the prefix plus that word, the
            // narrowing term for that option.
            PATTERN = Pattern.compile("(com\\.follett\\.fsc\\.destiny\\.??(\\w+))\\.+.*");
        }

        Iterator iter = getSourceSet().iterator();
        while (iter.hasNext()) {
            String curTerm = (String) iter.next();
            Matcher matcher = PATTERN.matcher(curTerm);
            if (packageType == PACKAGE_TYPE_ACCEPTANCE) { // acceptance
                if (matcher.matches()) {
                    String narrowTerm = matcher.group(1);
                    String pckgName = matcher.group(2);
                    // The map is keyed by package name, so packages with the same last segment
                    // under different parents collapse into one option, and the term seen last in
                    // iteration wins.
                    set.put(pckgName, narrowTerm);
                }
            } else if (packageType == PACKAGE_TYPE_WALKTHROUGH) {
                if (matcher.matches()) {
                    String narrowTerm = matcher.group(1);
                    String pckgName = matcher.group(2);
                    String subPckgName = matcher.group(3);
                    // Only the i18n.scripts package becomes a walkthrough option, under the label
                    // i18n; every other walkthrough class produces no option.
                    if (pckgName.equals("i18n") && subPckgName.equals("scripts")) {
                        set.put(pckgName, narrowTerm);
                    }
                }
            } else { // unit tests
                if (matcher.matches()) {
                    String narrowTerm = matcher.group(1);
                    String pckgName = matcher.group(2);
                    if (packageType == PACKAGE_TYPE_UNIT && pckgName.equalsIgnoreCase("acceptance")) {
                        // skip acceptance
                    } else {
                        set.put(pckgName, narrowTerm);
                    }
                } else {
                    // All unit classes outside the fixed prefix share one Other option, whose term
                    // narrowSourceList handles as a special case.
                    set.put(OPTION_OTHER, OPTION_OTHER);
                }
            }
        }
        return set;
    }

    /**
     * Method runSmoke.
     * 
     * @param runLast
     *            boolean
     */
    private void runSmoke(boolean runLast) {

        // All as a test mode is accepted only together with the Distributed checkbox, where it is
        // passed on as TEST_DIST_MODE.
        if (!m_distributedModeCheckbox.isSelected() && "all".equalsIgnoreCase(getModeDistOrConsort())) {
            JOptionPane.showMessageDialog(GenerateSmoke.this, "Test Mode of 'All' is only allowed for Distributed mode", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Run Last skips writing the file and reuses whatever selection file is already on disk,
        // whatever is in the destination list now.
        if (!runLast) {
            if (getDestinationSet().size() == 0) {
                JOptionPane.showMessageDialog(GenerateSmoke.this, "You must select something to run!", "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Overwrites the selection file before the runner thread starts, so the child process
            // reads the current choice.
            writeSelectedTestsToFile();
        }
        m_jTextAreaCommandLine.setText("");
        // The build runs on its own thread so the window stays responsive; the two buttons stay
        // disabled until that thread ends, so only one run is active at a time.
        TestRunnerThread runner = new TestRunnerThread();
        Thread t1 = new Thread(runner);
        t1.start();
        m_jbRunSmoke.setEnabled(false);
        m_jbRunLast.setEnabled(false);
    }

    /**
     * Method writeSelectedTestsToFile.
     */
    private void writeSelectedTestsToFile() {
        Iterator iter = getDestinationSet().iterator();
        String curTest = null;
        BufferedWriter bw = null;
        try {
            // The file is opened with append false, so each run replaces the previous selection;
            // one class name per line, in HashSet iteration order.
            bw = new BufferedWriter(new FileWriter(new File(destinySourceDir + "/" + SMOKE_FILE), false));
            while (iter.hasNext()) {
                curTest = (String) iter.next();
                bw.write(curTest);
                bw.newLine();
            }
            bw.flush();
        } catch (FileNotFoundException fex) {
            // Failures are only shown in a dialog; nothing is returned to the caller.
            showGenericDialog(dialog, "", "Unable to create props file", JOptionPane.OK_OPTION, JOptionPane.ERROR_MESSAGE);
            return;
        } catch (IOException ex) {
            showGenericDialog(dialog, "", "Error writing prop " + curTest + " to file.", JOptionPane.OK_OPTION, JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            FileHelper.closeNoThrow(bw);
        }
    }

    /**
     * Shows a modal, non-resizable option dialog and returns the chosen option value; with a null
     * parent nothing is shown and CLOSED_OPTION is returned.
     */
    public static int showGenericDialog(Component parent, String text, String title, int mode, int messageType) {
        int result = JOptionPane.CLOSED_OPTION;

        if (parent != null) {
            JOptionPane pane = new JOptionPane(text, messageType, mode, null, null, null);
            pane.setInitialValue(null);
            JDialog dialog = pane.createDialog(parent, title);
            dialog.setResizable(false);
            pane.selectInitialValue();

            dialog.setVisible(true);

            // getValue is null when the dialog is closed without a choice, which maps to
            // CLOSED_OPTION; a non-Integer value falls through to the same result.
            Object selectedValue = pane.getValue();
            if (selectedValue == null) {
                return JOptionPane.CLOSED_OPTION;
            }
            if (selectedValue instanceof Integer) {
                return ((Integer) selectedValue).intValue();
            }
        }
        return result;
    }

    /**
     * Counts the test methods of every suite in the acceptance and unit jars.
     */
    private class TestCountRunner implements Runnable {
        /**
         * Written on the counting thread and read by isDone from the event thread without
         * synchronization.
         */
        private boolean done = false;

        /**
         * Constructor TestCountRunner.
         */
        public TestCountRunner() {
            super();
        }

        /**
         * Method run.
         * 
         * @see java.lang.Runnable#run()
         */
        public void run() {
            ClassFinder classFinder = null;
            String curJar = null;
            // Pass 0 scans the acceptance jar and pass 1 the unit jar; counts for the same class
            // name from the second pass replace those from the first.
            for (int i = 0; i < 2; i++) {
                if (i == 0) {
                    curJar = classAcceptanceJar;
                } else {
                    curJar = classUnitJar;
                }
                try {
                    if (i == 0) {
                        classFinder = new ClassFinder(curJar);
                    } else {
                        classFinder = new ClassFinder(curJar);
                    }
                } catch (IOException ex) {
                    showGenericDialog(dialog, "Unable to load jar: \r\n" + curJar, "Error loading tests", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                }
                if (classFinder != null) {
                    Iterator itr = classFinder.getClasses();
                    while (itr.hasNext()) {
                        String curTest = (String) itr.next();
                        // Every class the finder lists gets an entry, including non-test classes,
                        // which store 0.
                        testCount.put(curTest, new Long(getTestCountForSuite(curTest)));
                    }
                }
            }
            // Flagged done only after both passes, then the destination total is recalculated from
            // this worker thread.
            done = true;
            updateDestinationTestCount();
        }

        /**
         * Method isDone.
         * 
         * @return boolean
         */
        public boolean isDone() {
            return done;
        }
    }

    private class TestRunnerThread implements Runnable {
        /**
         * The buffer is sized from MAX_CONSOLE_LENGTH when the runner is created, so a change to
         * that value affects only later runs.
         */
        private StringBuilder smokeConsoleBuffer = new StringBuilder(MAX_CONSOLE_LENGTH);
        
        public void run() {
            try {
                // Without Distributed the build uses the MULTITHREADED strategy and the chosen
                // mode directly, for example District gives TEST_MODE_CMD_LINE=DISTRICT and
                // TEST_STRATEGY=MULTITHREADED.
                String testStrategy = "MULTITHREADED";
                String test_mode_cmd_line = getModeDistOrConsort();
                String test_dist_mode = "", test_leftover_data = "";
                // Distributed always sends CONSORTIUM as the command-line mode and moves the
                // chosen mode to TEST_DIST_MODE: All gives TEST_MODE_CMD_LINE=CONSORTIUM,
                // TEST_STRATEGY=DISTRIBUTED and TEST_DIST_MODE=ALL.
                if (m_distributedModeCheckbox.isSelected()) {
                    testStrategy = "DISTRIBUTED";
                    test_mode_cmd_line = "CONSORTIUM";
                    test_dist_mode = " -DTEST_DIST_MODE=" + getModeDistOrConsort();
                }
                
                Properties buildProps = new Properties();
                try {
                    // A missing or unreadable properties file is caught and only logged at info
                    // level, and the leftover-data flags are then left out of the command.
                    buildProps.load(new FileInputStream("c:/lodprops.properties"));
                    String dataUrl = buildProps.getProperty("TEST_DETECT_LEFTOVER_DATA_URL");
                    if (!StringHelper.isEmpty(dataUrl)) {
                        test_leftover_data = " -DTEST_DETECT_LEFTOVER_DATA_URL=" + dataUrl +
                                " -DTEST_DETECT_PRESENT=true";
                        logger.info("Setting leftover URL to " + dataUrl);
                    }
                } catch (Exception ex) {
                    logger.info("Unable to load system properties from " + System.getProperty("user.home"));
                }
                // The flag carries surrounding spaces, which is harmless because the arguments are
                // joined with spaces anyway.
                String useLocalDeploy = "";
                if (m_useSlaveDeployCheckbox.isSelected()) {
                    useLocalDeploy = " -DUSE_LOCAL_DEPLOY=TRUE ";
                }

                // Only the walkthrough type changes the target; acceptance and unit both run
                // test-all.
                String antTarget;
                // For walkthrough tests the target is test-walkthrough instead of test-all
                if(getPackageType() == PACKAGE_TYPE_WALKTHROUGH) {
                	antTarget = "test-walkthrough";
                }
                else {
                	antTarget = "test-all";
                }

                // Taken from the SA_PASSWORD system property with a fixed default when absent; it
                // goes into the real command but is masked in the printed copy below.
                String saPassword = System.getProperty("SA_PASSWORD", "SA_PASSWORD_PLACEHOLDER");
                // The command runs the ant launcher under projectsDir against the test build file
                // under destinySourceDir and passes the selection file path through TEST_PARAMS,
                // so both directory fields must be set before a run.
                String command = projectsDir + "/destiny-deploy/FSC-Destiny/ant/bin/ant.bat -f " + destinySourceDir + "/test.xml " + antTarget + " -DTEST_MODE_CMD_LINE=" + test_mode_cmd_line
                        + " -DTEST_STRATEGY=" + testStrategy + test_leftover_data + test_dist_mode + useLocalDeploy + " -DTEST_PARAMS=\"-p " + destinySourceDir + "/" + SMOKE_FILE + "  \" -DSA_PASSWORD_ARG=" + saPassword + " -DRUNNING_FROM_SMOKE_GUI=true";
                
                // Do not write the SA_PASSWORD in plain text:
                String printableCommand = command.replace("-DSA_PASSWORD_ARG=" + saPassword, "-DSA_PASSWORD_ARG=" + "***********");
                System.out.println("Command: " + printableCommand);
                
                // The child process is started in the current working directory and inherits this
                // program's environment.
                Process p1 = Runtime.getRuntime().exec(command);
                
                // Blocks this worker thread until the child exits, so the buttons below are
                // re-enabled only after the run ends.
                runConsolePipe(p1);

                dialog.m_jbRunSmoke.setEnabled(true);
                dialog.m_jbRunLast.setEnabled(true);
            } catch (Exception e) {
                showGenericDialog(dialog, e.getMessage(), "Error running smoke", JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);
                dialog.m_jbRunSmoke.setEnabled(true);
                dialog.m_jbRunLast.setEnabled(true);
            }
        }

        // Pipe process's input and error stream to logger. This function is blocking. Will block until
        // the process ends.
        private void runConsolePipe(Process smokeProcess) {
            // One 256 KiB buffer is reused for both streams; each read takes at most this much.
            byte[] buffer = new byte[256 * 1024];
            InputStream is = null, err = null;
            boolean processExited = false;
            try {
                // Polls instead of blocking on read so that a single thread can serve both stdout
                // and stderr without waiting on one while the other fills.
                while (!processExited) {
                    if (smokeProcess == null) {
                        is = err = null;
                        JDCUtils.sleep(100);
                        continue;
                    }
                    
                    if (is == null) {
                        is = smokeProcess.getInputStream();
                    }
                    
                    if (err == null) {
                        err = smokeProcess.getErrorStream();
                    }
                    
                    // Drains whatever is available now on each stream; pipeConsoleToLog4j returns
                    // at once when nothing is waiting.
                    pipeConsoleToLog4j(is, logger, buffer);
                    pipeConsoleToLog4j(err, logger, buffer);
                    
                    // A 10 ms pause keeps the loop from spinning while the child is quiet.
                    JDCUtils.sleep(10);
                    try {
                        // exitValue throws IllegalThreadStateException while the child runs, so a
                        // normal return is the sign that it has exited.
                        smokeProcess.exitValue();
                        processExited = true;
                    } catch (IllegalThreadStateException ex) {
                        // Still running.
                    }
                }
            } catch (IOException ex) {
                logger.error("Failed to pipe console output from destiny server", ex);
            } finally {
                // destroy is called in all cases, including after an IOException while reading, so
                // the child does not outlive this thread's watch.
                if (smokeProcess != null) {
                    smokeProcess.destroy();
                }
            }
            
        }

        private void pipeConsoleToLog4j(InputStream is, Logger logger, byte[] buffer) throws IOException {
            // Loops while available reports waiting bytes, reading at most the buffer size each
            // time, so a large backlog is taken in several chunks.
            for (int length = is.available(); length > 0; length = is.available()) {
                if (length > buffer.length) {
                    length = buffer.length;
                }
                int readLength = is.read(buffer, 0, length);
                synchronized (smokeConsoleBuffer) {
                    // The bytes are decoded with the platform default charset.
                    String console = new String(buffer, 0, readLength);  
                    // Trims the oldest text so the buffer stays near MAX_CONSOLE_LENGTH
                    // characters: with a limit of 1,048,576, 1,048,000 already held and a
                    // 1,000-character chunk, trim is 424 and that many characters are cut from the
                    // front.
                    int trim = smokeConsoleBuffer.length() + console.length() - MAX_CONSOLE_LENGTH;
                    if (trim > 0) {
                        smokeConsoleBuffer.delete(0, trim);
                    }
                    smokeConsoleBuffer.append(console);
                    
                    // The text area is redrawn at most once per CONSOLE_REFRESH_DELAY
                    // milliseconds; chunks arriving in between reach the area with the next
                    // redraw.
                    if (System.currentTimeMillis() > nextUpdate) {
                        m_jTextAreaCommandLine.setText(smokeConsoleBuffer.toString());
                        dialog.repaint();
                        nextUpdate = System.currentTimeMillis() + CONSOLE_REFRESH_DELAY;
                    }
                    // Every chunk is logged in full, unlike the console area, which keeps only the
                    // tail.
                    logger.info(console);
                }
            }
        }

    }

    /**
     * Method getVisibleSet.
     * 
     * @return Set
     */
    public Set<String> getVisibleSet() {
        if (visibleSet == null) {
            visibleSet = new HashSet<String>();
        }
        return visibleSet;
    }

    /**
     * Method setVisibleSet.
     * 
     * @param visibleSet
     *            Set
     */
    public void setVisibleSet(Set<String> visibleSet) {
        this.visibleSet = visibleSet;
    }

    /**
     * Method getModeDistOrConsort.
     * 
     * @return String
     */
    public String getModeDistOrConsort() {
        return modeDistOrConsort;
    }

    /**
     * Method setModeDistOrConsort.
     * 
     * @param modeDistOrConsort
     *            String
     */
    public void setModeDistOrConsort(String modeDistOrConsort) {
        this.modeDistOrConsort = modeDistOrConsort;
    }

    /**
     * Method actionPerformed.
     * 
     * @param e
     *            ActionEvent
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Only the two checkboxes and the mode and type radios register this listener; package
        // option buttons use narrowListener, so their ALL and Other commands never arrive here.
        if (e.getSource() instanceof JCheckBox) {
            // Checking Use Existing Deploy also checks Distributed, and unchecking Distributed
            // also unchecks Use Existing Deploy, so the first is never on without the second.
            if (e.getActionCommand().equalsIgnoreCase("UseSlaveDeploy")) {
                if (m_useSlaveDeployCheckbox.isSelected()) {
                    m_distributedModeCheckbox.setSelected(true);
                }
            } else if (e.getActionCommand().equalsIgnoreCase("Distributed")) {
                if (!m_distributedModeCheckbox.isSelected()) {
                    m_useSlaveDeployCheckbox.setSelected(false);
                }
            }
        } else if (e.getSource() instanceof JRadioButton) {
            // The command is upper-cased before being stored, so the District radio stores
            // DISTRICT.
            if (e.getActionCommand().equalsIgnoreCase("district") || e.getActionCommand().equalsIgnoreCase("consortium")
                    || e.getActionCommand().equalsIgnoreCase("all")) {
                setModeDistOrConsort(e.getActionCommand().toUpperCase());
            } else if (e.getActionCommand().equalsIgnoreCase("acceptance")) {
            	// The type must be set before showDynamicRadioButtons and narrowSourceList, since
            	// both read it to pick options and jar.
            	setPackageType(PACKAGE_TYPE_ACCEPTANCE);
            	showDynamicRadioButtons(getPackageType());
            	// Outside distributed mode a type switch empties all three sets, the destination
            	// included; in distributed mode earlier choices stay, so one run can mix types.
            	if(!m_distributedModeCheckbox.isSelected()) {
                    initLists();            		
            	}
                // Starts the new type with its whole list, matching the ALL option that
                // showDynamicRadioButtons marks as selected.
                narrowSourceList(OPTION_ALL);
                narrowCustom(m_jText.getText());
                updateLists();
                updateDestinationTestCount();
            } else if (e.getActionCommand().equalsIgnoreCase("unit")) {
            	setPackageType(PACKAGE_TYPE_UNIT);
            	showDynamicRadioButtons(getPackageType());
            	if(!m_distributedModeCheckbox.isSelected()) {
                    initLists();            		
            	}
                narrowSourceList(OPTION_ALL);
                narrowCustom(m_jText.getText());
                updateLists();
                updateDestinationTestCount();
            } else if (e.getActionCommand().equalsIgnoreCase("walkthrough")) {
            	setPackageType(PACKAGE_TYPE_WALKTHROUGH);
            	showDynamicRadioButtons(getPackageType());
            	if(!m_distributedModeCheckbox.isSelected()) {
                    initLists();            		
            	}
                // Walkthrough has no ALL option, so it narrows to the i18n.scripts package, the
                // only walkthrough option loadAvailPackages makes.
                narrowSourceList("i18n.scripts");
                narrowCustom(m_jText.getText());
                updateLists();
                updateDestinationTestCount();
            }
            // Rechecked after each radio event in case a run has since written the selection file.
            m_jbRunLast.setVisible(isRunLastVisible());
        }
    }

    /**
     * Method getPackageType.
     * 
     * @return int
     */
    public int getPackageType() {
        return packageType;
    }

    /**
     * Method setPackageType.
     * 
     * @param packageType
     *            int
     */
    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }
    
    /**
     * Method initLists.
     */
    private void initLists() {
        // Empties every set; callers must reload and redisplay the lists.
        getSourceSet().clear();
        getVisibleSet().clear();
        getDestinationSet().clear();
        	
    }

    /**
     * Method isRunLastVisible.
     * 
     * @return boolean
     */
    private boolean isRunLastVisible() {
        boolean result = false;

        // Only existence is checked, so an empty selection file still makes Run Last visible.
        File file = new File(destinySourceDir + "/" + SMOKE_FILE);
        if (file.exists()) {
            result = true;
        }
        return result;
    }

    /**
     * Puts 10 by 10 pixel spacers in row 1 under each listed column and in column 1 beside each
     * listed row, filling cell (1,1) once. For cols {1,2} and rows {1} it adds (1,1) and (2,1);
     * empty arrays add nothing.
     */
    void addFillComponents(Container panel, int[] cols, int[] rows) {
        Dimension filler = new Dimension(10, 10);

        boolean filled_cell_11 = false;
        CellConstraints cc = new CellConstraints();
        if (cols.length > 0 && rows.length > 0) {
            if (cols[0] == 1 && rows[0] == 1) {
                panel.add(Box.createRigidArea(filler), cc.xy(1, 1));
                filled_cell_11 = true;
            }
        }

        for (int index = 0; index < cols.length; index++) {
            if (cols[index] == 1 && filled_cell_11) {
                continue;
            }
            panel.add(Box.createRigidArea(filler), cc.xy(cols[index], 1));
        }

        for (int index = 0; index < rows.length; index++) {
            if (rows[index] == 1 && filled_cell_11) {
                continue;
            }
            panel.add(Box.createRigidArea(filler), cc.xy(1, rows[index]));
        }
    }

    public ImageIcon loadImage(String imageName) {
        try {
            ClassLoader classloader = getClass().getClassLoader();
            URL url = classloader.getResource(imageName);
            if (url != null) {
                return new ImageIcon(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both when the resource is missing and after any exception, so callers always get
        // an icon or this exception.
        throw new IllegalArgumentException("Unable to load image: " + imageName);
    }

    /**
     * Lays out a 6-column by 4-row form: source, move buttons and destination across row 2,
     * package options, test type and mode panels across row 3, and the console in row 4.
     */
    public JPanel createPanel() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout(
                "FILL:DEFAULT:NONE, FILL:15PX:NONE, FILL:487PX:NONE, FILL:171PX:NONE, FILL:23PX:NONE, FILL:454PX:NONE",
                "CENTER:9PX:NONE, CENTER:270PX:NONE, CENTER:131PX:NONE, CENTER:440PX:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        jpanel1.add(createPanel_6(), cc.xy(3, 2));
        jpanel1.add(createPanel_3(), cc.xy(4, 2));
        jpanel1.add(createPanel_1(), cc.xy(6, 2));
        jpanel1.add(createborderPackageName(), cc.xy(3, 3));
        jpanel1.add(createPanel_4(), cc.xy(4, 3));

        jpanel1.add(createPanel_8(), cc.xy(6, 3));
        // The console panel spans columns 3 to 6 so it runs under all three panels above it.
        jpanel1.add(createPanel_11(), cc.xyw(3, 4, 4));

        addFillComponents(jpanel1, new int[] { 1, 2, 3, 4, 5, 6 }, new int[] { 1, 2, 3, 4 });
        return jpanel1;
    }

    /**
     * Destination column: label, the scrolling destination list, and a row with the test count.
     */
    public JPanel createPanel_1() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("FILL:432PX:NONE", "CENTER:16PX:NONE, FILL:199PX:NONE, TOP:71PX:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        m_jlDestList.setName("jlDestList");
        m_jlDestList.setVisibleRowCount(15);
        JScrollPane jscrollpane1 = new JScrollPane();
        jscrollpane1.setViewportView(m_jlDestList);
        jscrollpane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jscrollpane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jpanel1.add(jscrollpane1, cc.xy(1, 2));

        JLabel jlabel1 = new JLabel();
        jlabel1.setText("Destination");
        jpanel1.add(jlabel1, cc.xy(1, 1));

        jpanel1.add(createPanel_2(), cc.xy(1, 3));

        addFillComponents(jpanel1, new int[] {}, new int[] { 3 });
        return jpanel1;
    }

    /**
     * The count label is the one updateDestinationTestCount writes to.
     */
    public JPanel createPanel_2() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("FILL:222PX:NONE,FILL:54PX:NONE", "CENTER:DEFAULT:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        JLabel jlabel1 = new JLabel();
        jlabel1.setText("Number of tests in selection:");
        jpanel1.add(jlabel1, cc.xy(1, 1));

        m_jlDestTestCount.setName("jlDestTestCount");
        jpanel1.add(m_jlDestTestCount, cc.xy(2, 1));

        addFillComponents(jpanel1, new int[] {}, new int[] {});
        return jpanel1;
    }

    /**
     * Action buttons in a single column, with a 70-pixel row holding the Run Smoke and Run Last
     * panel.
     */
    public JPanel createPanel_3() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("FILL:169PX:NONE",
                "CENTER:DEFAULT:NONE, CENTER:DEFAULT:NONE, CENTER:DEFAULT:NONE, CENTER:DEFAULT:NONE, CENTER:DEFAULT:NONE, CENTER:DEFAULT:NONE, CENTER:70PX:NONE, CENTER:DEFAULT:NONE, CENTER:DEFAULT:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        // Each anonymous listener in initGui calls its method directly, so these action commands
        // are not read by any handler.
        m_jbMoveToDest.setActionCommand(">");
        m_jbMoveToDest.setName("jbMoveToDest");
        m_jbMoveToDest.setText(">");
        m_jbMoveToDest.setToolTipText("Move selected to destination");
        jpanel1.add(m_jbMoveToDest, cc.xy(1, 2));

        m_jbMoveAllToDest.setActionCommand(">>");
        m_jbMoveAllToDest.setName("jbMoveAllToDest");
        m_jbMoveAllToDest.setText(">>");
        m_jbMoveAllToDest.setToolTipText("Move all to destination");
        jpanel1.add(m_jbMoveAllToDest, cc.xy(1, 3));

        m_jbMoveToSrc.setActionCommand("<");
        m_jbMoveToSrc.setName("jbMoveToSrc");
        m_jbMoveToSrc.setText("<");
        m_jbMoveToSrc.setToolTipText("Move selected to source list");
        jpanel1.add(m_jbMoveToSrc, cc.xy(1, 4));

        m_jbClearDestination.setActionCommand("Clear destination");
        m_jbClearDestination.setName("jbClearDestination");
        m_jbClearDestination.setText("Clear destination");
        m_jbClearDestination.setToolTipText("Clear destination list");
        jpanel1.add(m_jbClearDestination, cc.xy(1, 5));

        jpanel1.add(createPanel_12(), cc.xy(1, 7));

        addFillComponents(jpanel1, new int[] { 1 }, new int[] { 1, 6, 7, 8, 9 });
        return jpanel1;
    }

    /**
     * Wraps the test type panel in a 141-pixel column with spacer cells.
     */
    public JPanel createPanel_4() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("FILL:141PX:NONE", "CENTER:140PX:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        jpanel1.add(createPanel_5(), cc.xy(1, 1));

        addFillComponents(jpanel1, new int[] { 1 }, new int[] { 1 });
        return jpanel1;
    }

    public JPanel createPanel_5() {
        JPanel jpanel1 = new JPanel();
        EtchedBorder etchedborder1 = new EtchedBorder(EtchedBorder.RAISED, null, null);
        Border border1 = BorderFactory.createTitledBorder(etchedborder1, "Test Type", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
                new Color(49, 106, 196));
        jpanel1.setBorder(border1);
        FormLayout formlayout1 = new FormLayout("FILL:130PX:NONE", "CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        // actionPerformed compares these commands ignoring case against acceptance, unit and
        // walkthrough, so they must stay in line with those strings.
        m_acceptanceTypeRadio.setActionCommand("Acceptance");
        m_acceptanceTypeRadio.setName("acceptanceTypeRadio");
        m_acceptanceTypeRadio.setText("Acceptance");
        m_buttongroup3.add(m_acceptanceTypeRadio);
        jpanel1.add(m_acceptanceTypeRadio, cc.xy(1, 1));

        m_unitTypeRadio.setActionCommand("Unit");
        m_unitTypeRadio.setName("unitTypeRadio");
        m_unitTypeRadio.setText("Unit");
        m_buttongroup3.add(m_unitTypeRadio);
        jpanel1.add(m_unitTypeRadio, cc.xy(1, 2));

        m_walkthroughTypeRadio.setActionCommand("Walkthrough");
        m_walkthroughTypeRadio.setName("walkthroughTypeRadio");
        m_walkthroughTypeRadio.setText("Walkthrough");
        m_buttongroup3.add(m_walkthroughTypeRadio);
        jpanel1.add(m_walkthroughTypeRadio, cc.xy(1, 3));

        addFillComponents(jpanel1, new int[] {}, new int[] {});
        return jpanel1;
    }

    /**
     * Source column: label, the scrolling source list, and the text filter panel.
     */
    public JPanel createPanel_6() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("FILL:460PX:NONE", "CENTER:17PX:NONE, FILL:201PX:NONE, TOP:71PX:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        m_jlSourceList.setName("jlSourceList");
        m_jlSourceList.setVisibleRowCount(15);
        JScrollPane jscrollpane1 = new JScrollPane();
        jscrollpane1.setViewportView(m_jlSourceList);
        jscrollpane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jscrollpane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jpanel1.add(jscrollpane1, cc.xy(1, 2));

        JLabel jlabel1 = new JLabel();
        jlabel1.setText("Source");
        jpanel1.add(jlabel1, cc.xy(1, 1));

        jpanel1.add(createPanel_7(), cc.xy(1, 3));

        addFillComponents(jpanel1, new int[] {}, new int[] { 3 });
        return jpanel1;
    }

    /**
     * Holds the text field whose key releases and Enter presses narrow the visible source list.
     */
    public JPanel createPanel_7() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("FILL:244PX:NONE", "CENTER:19PX:NONE,CENTER:27PX:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        JLabel jlabel1 = new JLabel();
        jlabel1.setText("Test name contains:");
        jpanel1.add(jlabel1, cc.xy(1, 1));

        m_jText.setName("jText");
        jpanel1.add(m_jText, cc.xy(1, 2));

        addFillComponents(jpanel1, new int[] {}, new int[] {});
        return jpanel1;
    }

    /**
     * Builds the 4 by 4 grid of sixteen placeholder package buttons in one ButtonGroup so only one
     * option is selected; showDynamicRadioButtons later replaces their labels, commands and
     * visibility.
     */
    public JPanel createborderPackageName() {
        m_borderPackageName.setName("borderPackageName");
        EtchedBorder etchedborder1 = new EtchedBorder(EtchedBorder.RAISED, null, null);
        Border border1 = BorderFactory.createTitledBorder(etchedborder1, "Package", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
                new Color(49, 106, 196));
        m_borderPackageName.setBorder(border1);
        FormLayout formlayout1 = new FormLayout(
                "FILL:104PX:NONE,FILL:108PX:NONE,FILL:116PX:NONE,FILL:111PX:NONE",
                "CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:DEFAULT:NONE,CENTER:22PX:NONE");
        CellConstraints cc = new CellConstraints();

        m_borderPackageName.setLayout(formlayout1);

        // The labels and commands set here are placeholders; showDynamicRadioButtons overwrites
        // them before any of these buttons can be clicked.
        m_r1.setActionCommand("Other");
        m_r1.setName("r1");
        m_r1.setText("Other");
        m_buttongroup1.add(m_r1);
        m_borderPackageName.add(m_r1, cc.xy(1, 1));

        m_r2.setActionCommand("test1");
        m_r2.setName("r2");
        m_r2.setText("test1");
        m_buttongroup1.add(m_r2);
        m_borderPackageName.add(m_r2, cc.xy(1, 2));

        m_r5.setActionCommand("JRadioButton");
        m_r5.setName("r5");
        m_r5.setText("JRadioButton");
        m_buttongroup1.add(m_r5);
        m_borderPackageName.add(m_r5, cc.xy(2, 1));

        m_r6.setActionCommand("JRadioButton");
        m_r6.setName("r6");
        m_r6.setText("JRadioButton");
        m_buttongroup1.add(m_r6);
        m_borderPackageName.add(m_r6, cc.xy(2, 2));

        m_r3.setActionCommand("JRadioButton");
        m_r3.setName("r3");
        m_r3.setText("JRadioButton");
        m_buttongroup1.add(m_r3);
        m_borderPackageName.add(m_r3, cc.xy(1, 3));

        m_r7.setActionCommand("JRadioButton");
        m_r7.setName("r7");
        m_r7.setText("JRadioButton");
        m_buttongroup1.add(m_r7);
        m_borderPackageName.add(m_r7, cc.xy(2, 3));

        m_r11.setActionCommand("JRadioButton");
        m_r11.setName("r11");
        m_r11.setText("JRadioButton");
        m_buttongroup1.add(m_r11);
        m_borderPackageName.add(m_r11, cc.xy(3, 3));

        m_r10.setActionCommand("JRadioButton");
        m_r10.setName("r10");
        m_r10.setText("JRadioButton");
        m_buttongroup1.add(m_r10);
        m_borderPackageName.add(m_r10, cc.xy(3, 2));

        m_r9.setActionCommand("JRadioButton");
        m_r9.setName("r9");
        m_r9.setText("JRadioButton");
        m_buttongroup1.add(m_r9);
        m_borderPackageName.add(m_r9, cc.xy(3, 1));

        m_r13.setActionCommand("JRadioButton");
        m_r13.setName("r13");
        m_r13.setText("JRadioButton");
        m_buttongroup1.add(m_r13);
        m_borderPackageName.add(m_r13, cc.xy(4, 1));

        m_r14.setActionCommand("JRadioButton");
        m_r14.setName("r14");
        m_r14.setText("JRadioButton");
        m_buttongroup1.add(m_r14);
        m_borderPackageName.add(m_r14, cc.xy(4, 2));

        m_r15.setActionCommand("JRadioButton");
        m_r15.setName("r15");
        m_r15.setText("JRadioButton");
        m_buttongroup1.add(m_r15);
        m_borderPackageName.add(m_r15, cc.xy(4, 3));

        m_r4.setActionCommand("JRadioButton");
        m_r4.setName("r4");
        m_r4.setText("JRadioButton");
        m_buttongroup1.add(m_r4);
        m_borderPackageName.add(m_r4, cc.xy(1, 4));

        m_r8.setActionCommand("JRadioButton");
        m_r8.setName("r8");
        m_r8.setText("JRadioButton");
        m_buttongroup1.add(m_r8);
        m_borderPackageName.add(m_r8, cc.xy(2, 4));

        m_r12.setActionCommand("JRadioButton");
        m_r12.setName("r12");
        m_r12.setText("JRadioButton");
        m_buttongroup1.add(m_r12);
        m_borderPackageName.add(m_r12, cc.xy(3, 4));

        m_r16.setActionCommand("JRadioButton");
        m_r16.setName("r16");
        m_r16.setText("JRadioButton");
        m_buttongroup1.add(m_r16);
        m_borderPackageName.add(m_r16, cc.xy(4, 4));

        addFillComponents(m_borderPackageName, new int[] {}, new int[] {});
        return m_borderPackageName;
    }

    /**
     * Puts the test mode panel and the distributed options panel side by side.
     */
    public JPanel createPanel_8() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("FILL:117PX:NONE, FILL:180PX:NONE", "TOP:PREF:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        jpanel1.add(createPanel_9(), cc.xy(1, 1));

        jpanel1.add(createPanel_10(), cc.xy(2, 1));

        addFillComponents(jpanel1, new int[] { 1, 2 }, new int[] { 1 });
        return jpanel1;
    }

    public JPanel createPanel_9() {
        JPanel jpanel1 = new JPanel();
        EtchedBorder etchedborder1 = new EtchedBorder(EtchedBorder.RAISED, null, null);
        Border border1 = BorderFactory.createTitledBorder(etchedborder1, "Test mode", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null,
                new Color(49, 106, 196));
        jpanel1.setBorder(border1);
        FormLayout formlayout1 = new FormLayout("FILL:99PX:NONE", "CENTER:21PX:NONE,CENTER:21PX:NONE,CENTER:DEFAULT:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        // These commands are matched by actionPerformed, and initGui clicks the District radio to
        // set the starting mode.
        m_districtModeRadio.setActionCommand("District");
        m_districtModeRadio.setName("districtModeRadio");
        m_districtModeRadio.setText("District");
        m_buttongroup2.add(m_districtModeRadio);
        jpanel1.add(m_districtModeRadio, cc.xy(1, 1));

        m_consortiumModeRadio.setActionCommand("Consortium");
        m_consortiumModeRadio.setName("consortiumModeRadio");
        m_consortiumModeRadio.setText("Consortium");
        m_buttongroup2.add(m_consortiumModeRadio);
        jpanel1.add(m_consortiumModeRadio, cc.xy(1, 2));

        m_allModeRadio.setActionCommand("All");
        m_allModeRadio.setName("allModeRadio");
        m_allModeRadio.setText("All");
        m_buttongroup2.add(m_allModeRadio);
        jpanel1.add(m_allModeRadio, cc.xy(1, 3));

        addFillComponents(jpanel1, new int[] {}, new int[] {});
        return jpanel1;
    }

    /**
     * Holds the two checkboxes that actionPerformed keeps coupled.
     */
    public JPanel createPanel_10() {
        JPanel jpanel1 = new JPanel();
        EtchedBorder etchedborder1 = new EtchedBorder(EtchedBorder.RAISED, null, null);
        Border border1 = BorderFactory.createTitledBorder(etchedborder1, "Distributed Mode", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                null, new Color(49, 106, 196));
        jpanel1.setBorder(border1);
        FormLayout formlayout1 = new FormLayout("FILL:150PX:NONE", "CENTER:19PX:NONE, CENTER:22PX:NONE, CENTER:18PX:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        // The Distributed command is matched in actionPerformed, and the checked state is read
        // again when a run starts to choose strategy and mode flags.
        m_distributedModeCheckbox.setActionCommand("Distributed");
        m_distributedModeCheckbox.setName("distributedModeCheckbox");
        m_distributedModeCheckbox.setText("Distributed");
        jpanel1.add(m_distributedModeCheckbox, cc.xy(1, 1));

        // The UseSlaveDeploy command links this box to Distributed, and when checked it adds
        // USE_LOCAL_DEPLOY=TRUE to the command.
        m_useSlaveDeployCheckbox.setActionCommand("UseSlaveDeploy");
        m_useSlaveDeployCheckbox.setName("useSlaveDeployCheckbox");
        m_useSlaveDeployCheckbox.setText("Use Existing Deploy");
        jpanel1.add(m_useSlaveDeployCheckbox, cc.xy(1, 2));

        addFillComponents(jpanel1, new int[] { 1 }, new int[] { 1, 2, 3 });
        return jpanel1;
    }

    /**
     * The console area sits in the 1100-pixel middle column, with spacer columns on both sides.
     */
    public JPanel createPanel_11() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("FILL:DEFAULT:NONE, FILL:1100PX:NONE, FILL:DEFAULT:NONE",
                "CENTER:13PX:NONE, FILL:380PX:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        // The area is read-only; pipeConsoleToLog4j replaces its whole text on each redraw.
        m_jTextAreaCommandLine.setColumns(80);
        m_jTextAreaCommandLine.setEditable(false);
        m_jTextAreaCommandLine.setName("jTextAreaCommandLine");
        m_jTextAreaCommandLine.setRows(40);
        JLabel jlabel1 = new JLabel();
        jlabel1.setText("Console");
        jpanel1.add(jlabel1, cc.xy(2, 1));

        JScrollPane jscrollpane1 = new JScrollPane();
        jscrollpane1.setViewportView(m_jTextAreaCommandLine);
        jscrollpane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        jscrollpane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jpanel1.add(jscrollpane1, cc.xy(2, 2));

        addFillComponents(jpanel1, new int[] { 1, 3 }, new int[] { 1, 2 });
        return jpanel1;
    }

    /**
     * The anonymous listeners in initGui call runSmoke with false for Run Smoke and true for Run
     * Last.
     */
    public JPanel createPanel_12() {
        JPanel jpanel1 = new JPanel();
        FormLayout formlayout1 = new FormLayout("FILL:169PX:NONE", "CENTER:DEFAULT:NONE, CENTER:DEFAULT:NONE");
        CellConstraints cc = new CellConstraints();

        jpanel1.setLayout(formlayout1);

        m_jbRunSmoke.setActionCommand("Run Smoke");
        m_jbRunSmoke.setName("jbRunSmoke");
        m_jbRunSmoke.setText("Run Smoke");
        jpanel1.add(m_jbRunSmoke, cc.xy(1, 1));

        m_jbRunLast.setActionCommand("Run Last");
        m_jbRunLast.setName("jbRunLast");
        m_jbRunLast.setText("Run Last");
        m_jbRunLast.setToolTipText("Runs last set of tests");
        jpanel1.add(m_jbRunLast, cc.xy(1, 2));

        addFillComponents(jpanel1, new int[] {}, new int[] {});
        return jpanel1;
    }

    /**
     * Must be called before initGui; it builds every panel and places the whole form in the
     * frame's center.
     */
    protected void initializePanel() {
        setLayout(new BorderLayout());
        add(createPanel(), BorderLayout.CENTER);
    }

}
