/*
 * Checks the authority template from AuthorityManager.getAuthorizedTagList. For tag 100, its
 * indicators, one subfield, the first tab and the first control subfield must resolve to known
 * texts. Every tag, tab and control entry must also have text without the "???" prefix, which the
 * assertion messages treat as a missing property. Each test calls getAuthorizedTagList itself and
 * only reads the result. The throwAway methods are standalone utilities: one writes an HTML list
 * of tags grouped by tab page, two copy records holding tag 880 from MARC files into one output
 * file, and three build authority records and write their export bytes to files.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.destiny.util.UtilDestinyTestCase;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AuthorityTemplateParserTest extends UtilDestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Holds the UtilTestSetup built by suite; it is reassigned each time suite runs.
     */
    private static UtilTestSetup setup = null;
    
    /**
     * Constructor
     * @param name
     */
    public AuthorityTemplateParserTest(String name) {
        super(name);
    }
    
    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Spot-checks tag 100 against fixed expected texts. On indicator 1, code '1' is defined and
     * code '2' is not, so getEntryByCode is expected to return null for an undefined code rather
     * than throw.
     */
    public void testExternalizedResponses() throws Exception {
        AuthorityTemplateParser parser = AuthorityManager.getAuthorizedTagList();
        MarcRulesTagElement tagElem = parser.findTagElement(100, false);
        assertEquals("Heading--Personal Name", tagElem.getName());
        assertEquals("Hdg: Pers Name", tagElem.getShortName());
        MarcRulesTagIndicatorElement ind1 = (MarcRulesTagIndicatorElement) tagElem.getIndByOffset(0);
        assertEquals("Type of personal name entry element",ind1.getName());
        MarcRulesLineEntryElement ind1entry = (MarcRulesLineEntryElement) ind1.getEntryByCode('2');
        assertNull("Should not have", ind1entry);
        ind1entry = (MarcRulesLineEntryElement) ind1.getEntryByCode('1');
        assertEquals("Surname", ind1entry.getText());
        MarcRulesTagIndicatorElement ind2 = (MarcRulesTagIndicatorElement) tagElem.getIndByOffset(1);
        assertEquals("Undefined", ind2.getName());
        // Indicator 2 is looked up by the blank code ' ', and both its name and that entry's text
        // are expected to read "Undefined".
        MarcRulesLineEntryElement ind2entry = (MarcRulesLineEntryElement) ind2.getEntryByCode(' ');
        assertEquals("Undefined", ind2entry.getText());
        
        MarcRulesTagSubfieldElement subElem = tagElem.getSubfields();
        MarcRulesLineEntryElement subLine = (MarcRulesLineEntryElement) subElem.getEntryByCode('j');
        assertEquals("Attribution qualifier", subLine.getText());
        // Depends on template order: only the first element of the tab list is asserted, so
        // reordering tabs in the template changes this result.
        MarcRulesTabElement tab = (MarcRulesTabElement) parser.getTabList().get(0);
        assertEquals("Main Heading", tab.getText());
        
        // The control subfield list is also read by position; its first element must be the
        // indicator-style element whose code 'f' resolves.
        MarcRulesTagIndicatorElement ctrl = (MarcRulesTagIndicatorElement) parser.getCtrlSubList().get(0);
        assertEquals("Special relationship", ctrl.getName());
        MarcRulesLineEntryElement ctrlLine = (MarcRulesLineEntryElement) ctrl.getEntryByCode('f');
        assertEquals("Musical composition", ctrlLine.getText());
        
    }

    /**
     * Walks every tag. For each one it requires localized names, a page number above zero, at
     * least one entry in each indicator and in the subfield list, and entry texts without the
     * "???" prefix.
     */
    public void testAllTagFieldsAreInternationalized() throws Exception {
        AuthorityTemplateParser parser = AuthorityManager.getAuthorizedTagList();
        Iterator iter = parser.getTagList().iterator();
        while (iter.hasNext()) {
            MarcRulesTagElement tag = (MarcRulesTagElement) iter.next();
            assertFalse("Tag " + tag.getTagNumber() + " name not found in properties", tag.getName().startsWith("???"));
            assertFalse("Tag " + tag.getTagNumber() + " short name not found in properties", tag.getShortName().startsWith("???"));
            // Strict less-than, so a short name of 21 characters passes and one of 22 fails.
            assertTrue("Tag " + tag.getTagNumber() + " short name too long!", tag.getShortName().length() < 22);
            assertTrue("Tag " + tag.getTagNumber() + " not on page", tag.getPage() > 0);
            
            // Both indicator offsets, 0 and 1, are read for every tag, so each tag in the list is
            // expected to define two indicators.
            MarcRulesTagIndicatorElement ind1 = (MarcRulesTagIndicatorElement) tag.getIndByOffset(0);
            assertFalse(ind1.getName().startsWith("???"));
            assertTrue("Tag " + tag.getTagNumber() + " ind1 has no elements", ind1.getEntryList().size() > 0);
            Iterator ind1iter = ind1.getEntryList().iterator();
            while (ind1iter.hasNext()) {
                MarcRulesLineEntryElement ind1elem = (MarcRulesLineEntryElement) ind1iter.next();
                assertFalse(ind1elem.getText().startsWith("???"));
            }

            MarcRulesTagIndicatorElement ind2 = (MarcRulesTagIndicatorElement) tag.getIndByOffset(1);
            assertFalse(ind2.getName().startsWith("???"));
            assertTrue("Tag " + tag.getTagNumber() + " ind2 has no elements", ind2.getEntryList().size() > 0);
            Iterator ind2iter = ind2.getEntryList().iterator();
            while (ind2iter.hasNext()) {
                MarcRulesLineEntryElement ind2elem = (MarcRulesLineEntryElement) ind2iter.next();
                assertFalse(ind2elem.getText().startsWith("???"));
            }
            
            // Subfield entries are checked one by one, and the failure message names both the tag
            // number and the subfield code.
            MarcRulesTagSubfieldElement subs = (MarcRulesTagSubfieldElement) tag.getSubfields();
            assertTrue("Tag " + tag.getTagNumber() + " subs has no elements", subs.getEntryList().size() > 0);
            Iterator subiter = subs.getEntryList().iterator();
            while (subiter.hasNext()) {
                MarcRulesLineEntryElement subelem = (MarcRulesLineEntryElement) subiter.next();
                assertFalse("Tag " + tag.getTagNumber() + " sub " + subelem.getCode() + " not found.", subelem.getText().startsWith("???"));
            }
        }
    }

    /**
     * Both the text and the display string of each tab are checked, since either can carry the
     * "???" prefix.
     */
    public void testAllTabFieldsAreInternationalized() throws Exception {
        AuthorityTemplateParser parser = AuthorityManager.getAuthorizedTagList();
        Iterator tabIter = parser.getTabList().iterator();
        while (tabIter.hasNext()) {
            MarcRulesTabElement element = (MarcRulesTabElement) tabIter.next();
            assertFalse(element.getText() + " not found", element.getText().startsWith("???"));
            assertFalse(element.getDisplay() + " not found", element.getDisplay().startsWith("???"));
        }
    }

    /**
     * Unlike the tag indicators, control subfield entry lists have no size check, so an element
     * with no entries passes.
     */
    public void testAllControlFieldsAreInternationalized() throws Exception {
        AuthorityTemplateParser parser = AuthorityManager.getAuthorizedTagList();
        Iterator iter = parser.getCtrlSubList().iterator();
        while (iter.hasNext()) {
            MarcRulesTagIndicatorElement element = (MarcRulesTagIndicatorElement) iter.next();
            assertFalse(element.getName().startsWith("???"));
            Iterator eIter = element.getEntryList().iterator();
            while (eIter.hasNext()) {
                MarcRulesLineEntryElement entry = (MarcRulesLineEntryElement) eIter.next();
                assertFalse(entry.getText().startsWith("???"));
            }
        }
    }
    
    /**
     * Reaches tag 100 through AuthorityManager.getPrimaryField instead of the parser. Indicator 1
     * must resolve '1' and return null for '4'.
     */
    public void testBuildDisplayableNullReturn() throws Exception {
        MarcRulesTagElement mrte = AuthorityManager.getPrimaryField(100);
        assertNotNull(mrte);
        assertEquals(100, mrte.getTagNumber());
        MarcRulesTagIndicatorElement ie = mrte.getIndByOffset(0);
        assertNotNull(ie);
        assertNotNull(ie.getEntryByCode('1'));
        assertNull(ie.getEntryByCode('4'));
        ie = mrte.getIndByOffset(1);
        assertNotNull(ie);
        MarcRulesLineEntryElement ee = ie.getEntryByCode(' ');
        assertNotNull(ee);
        // Looks up the blank code a second time to check that a repeated lookup still yields an
        // entry.
        ee = ie.getEntryByCode(' ');
        assertNotNull(ee);
    }

    /**
     * Writes an HTML page with one h1 per tab, holding its display text. Under each h1 goes one h4
     * per tag on that tab's page, giving the formatted number, the name and NR or R for
     * nonrepeatable or repeatable.
     */
    public void throwAwayParserListGenerator() throws Exception {
        AuthorityTemplateParser parser = AuthorityManager.getAuthorizedTagList();
        Iterator iter = parser.getTabList().iterator();
        FileOutputStream fos = new FileOutputStream(new File("e:/xampp/htdocs/authlist/authlist.html"));
        // Every piece of the page is encoded with this one charset before it is written.
        String ENCODING = "windows-1252";
        fos.write("<html>\r\n<head><title>Authority Tag List</title></head><body>".getBytes(ENCODING));
        while (iter.hasNext()) {
            MarcRulesTabElement tabElem = (MarcRulesTabElement) iter.next();
            fos.write("<h1>".getBytes(ENCODING));
            fos.write(tabElem.getDisplay().getBytes(ENCODING));
            fos.write("</h1>".getBytes(ENCODING));
            Iterator tagIter = parser.getTagList().iterator();
            while (tagIter.hasNext()) {
                MarcRulesTagElement tagElem = (MarcRulesTagElement) tagIter.next();
                // Tags are matched to a tab by equal page numbers. The full tag list is rescanned
                // for each tab, so a tag whose page matches no tab is never written.
                if (tagElem.getPage() == tabElem.getPage()) {
                    fos.write("<h4>\"".getBytes(ENCODING));
                    fos.write(tagElem.getFormattedTagNumber().getBytes(ENCODING));
                    fos.write(" - ".getBytes(ENCODING));
                    fos.write(tagElem.getName().getBytes(ENCODING));
                    fos.write(" (".getBytes(ENCODING));
                    fos.write(tagElem.isNonrepeatable() ? "NR".getBytes(ENCODING) : "R".getBytes(ENCODING));
                    fos.write(")".getBytes(ENCODING));
                    // Each entry is wrapped in a double quote and ends with a quote and a comma,
                    // so the h4 lines read as quoted, comma-separated items.
                    fos.write("\",</h4>\r\n".getBytes(ENCODING));
                }
            }
        }
        fos.write("</body>".getBytes(ENCODING));
        fos.flush();
        fos.close();
    }
    
    /**
     * The output file is opened before the directory check, so it is created and then flushed and
     * closed in finally even when the input path is not a directory.
     */
    public void throwAwayScraper2() throws Exception {
        File outerDirectory = new File("e:/marc880");
        FileOutputStream exportFile = new FileOutputStream(new File("e:/marc880out/output.001"));
        try {
            if(outerDirectory.isDirectory()) {
                processDirectory(outerDirectory, exportFile);
            }
        }
        finally {
            exportFile.flush();
            FileHelper.closeNoThrow(exportFile);
        }
    }
    
    /**
     * Recurses depth-first through the directory tree. It appends to the one shared stream the
     * export bytes of every record holding at least one tag 880, in the order the files are listed
     * and read.
     */
    private void processDirectory(File directory, FileOutputStream exportFile) throws Exception {
        File[] files = directory.listFiles();
        for(File file : files) {
            if(file != null && file.exists()) {
                if(file.isDirectory()) {
                    processDirectory(file, exportFile);
                }
                else {
                    // The record counter restarts at zero for each file, so progress messages
                    // count records within the current file.
                    int index = 0;
                    MarcReader reader = new MarcReader(file);
                    System.err.println("Processing File \"" + file.getAbsolutePath() + "\"");
                    byte[] b = null;
                    do {
                        // A null from getNextRecord ends the loop for this file.
                        b = reader.getNextRecord();
                        // The counter also rises for the final null read, so it ends one above the
                        // number of records read.
                        index++;
                        if(index % 100 == 0) {
                            System.err.println("Processing record " + index);
                        }
                        if(b != null) {
                            BibMarc marcRecord = new BibMarc();
                            int retval = marcRecord.initialize(b);
                            // Only a zero return from initialize is treated as a parsed record.
                            // Any other value sets b to null, which ends the loop and skips the
                            // rest of that file.
                            if(0 == retval) {
                                if(marcRecord.getAllTags(880).size() > 0) {
                                    //export record
                                    exportFile.write(marcRecord.getExportBytes());
                                    System.err.println("Found record with 880 tag!");
                                }
                            }
                            else {
                                System.err.println("Done processing file");
                                b = null;
                            }
                        }
                    }
                    while(b != null);
                    // The reader is closed once this file's loop ends, before the next entry in
                    // the directory is handled.
                    MarcReader.closeNoThrow(reader);
                }
            }
            
        }
        
    }

    /**
     * Same record filter as processDirectory, applied to a single input file. The counter runs
     * across the whole file, and the reader and output stream are closed in finally.
     */
    public void throwAwayScraper() throws Exception {
        MarcReader reader = null;
        FileOutputStream exportFile = new FileOutputStream(new File("e:/marc880out/output.001"));
        int index = 0;
        try {
            reader = new MarcReader(new File("e:/marc880/input.001"));
            byte[] b = null;
            do {
                b = reader.getNextRecord();
                index++;
                if(index % 100 == 0) {
                    System.err.println("Processing record " + index);
                }
                if(b != null) {
                    BibMarc marcRecord = new BibMarc();
                    int retval = marcRecord.initialize(b);
                    if(0 == retval) {
                        if(marcRecord.getAllTags(880).size() > 0) {
                            //export record
                            exportFile.write(marcRecord.getExportBytes());
                            System.err.println("Found record with 880 tag!");
                        }
                    }
                    else {
                        System.err.println("Done processing file");
                        b = null;
                    }
                }
            }
            while(b != null);
        }
        finally {
            MarcReader.closeNoThrow(reader);
            exportFile.flush();
            FileHelper.closeNoThrow(exportFile);
        }
        
    }
    
    /**
     * Builds one authority record with an 008 tag and a 100 tag whose first indicator is '4'. Tags
     * 336, 337 and 338 each get subfields a and b, and the record's export bytes are written to a
     * file.
     */
    public void throwAwayGood() throws Exception {
        AuthorityMarc marc = new AuthorityMarc();
        marc.add008Tag(0);
        
        // Each tag is created through the record, filled with subfields, then added with addTag;
        // the variable st is then reused for the next tag.
        SubfieldTag st = marc.createSubfieldTag(100,'4',' ');
        st.addSubfield(new Subfield('a', "Clemens, Samuel"));
        st.addSubfield(new Subfield('d', "1835-1910"));
        marc.addTag(st);

        st = marc.createSubfieldTag(336,' ',' ');
        st.addSubfield(new Subfield('a', "cartographic dataset"));
        st.addSubfield(new Subfield('b', "crd"));
        marc.addTag(st);

        st = marc.createSubfieldTag(337,' ',' ');
        st.addSubfield(new Subfield('a', "microform"));
        st.addSubfield(new Subfield('b', "h"));
        marc.addTag(st);

        st = marc.createSubfieldTag(338,' ',' ');
        st.addSubfield(new Subfield('a', "audiotape reel"));
        st.addSubfield(new Subfield('b', "st"));
        marc.addTag(st);
        
        FileOutputStream fos = new FileOutputStream(new File("e:/authdata/goodauth.001"));
        fos.write(marc.getExportBytes());
        fos.flush();
        fos.close();
    }

    /**
     * Same layout as throwAwayGood but with different values. It adds a subfield d to tags 336,
     * 337 and 338, plus a 691 tag with subfields a, b and d.
     */
    public void throwAwayWithInvalidData() throws Exception {
        AuthorityMarc marc = new AuthorityMarc();
        marc.add008Tag(0);
        
        SubfieldTag st = marc.createSubfieldTag(100,'4',' ');
        st.addSubfield(new Subfield('a', "UberClementeno, Samuel"));
        st.addSubfield(new Subfield('d', "1835-1910"));
        marc.addTag(st);

        st = marc.createSubfieldTag(336,' ',' ');
        st.addSubfield(new Subfield('a', "subfield a invalid"));
        st.addSubfield(new Subfield('b', "subbinv"));
        st.addSubfield(new Subfield('d', "invalid"));
        marc.addTag(st);

        st = marc.createSubfieldTag(337,' ',' ');
        st.addSubfield(new Subfield('a', "subfield a invalid"));
        st.addSubfield(new Subfield('b', "subbinv"));
        st.addSubfield(new Subfield('d', "invalid"));
        marc.addTag(st);

        st = marc.createSubfieldTag(338,' ',' ');
        st.addSubfield(new Subfield('a', "subfield a invalid"));
        st.addSubfield(new Subfield('b', "subbinv"));
        st.addSubfield(new Subfield('d', "invalid"));
        marc.addTag(st);
        
        st = marc.createSubfieldTag(691,' ',' ');
        st.addSubfield(new Subfield('a', "subfield a invalid"));
        st.addSubfield(new Subfield('b', "subbinv"));
        st.addSubfield(new Subfield('d', "invalid"));
        marc.addTag(st);
        
        FileOutputStream fos = new FileOutputStream(new File("e:/badauth2.001"));
        fos.write(marc.getExportBytes());
        fos.flush();
        fos.close();
    }

    

    

    
    /**
     * Builds four separate authority records, each with an 008 tag and one subfield tag. The tags
     * are 180, 181, 182 and 185, each holding subfields v, x, y and z in a different order.
     */
    public void throwAwayTest() throws Exception {

        AuthorityMarc marc180 = new AuthorityMarc();
        marc180.add008Tag(0);
        
        SubfieldTag st = marc180.createSubfieldTag(180,' ',' ');
        st.addSubfield(new Subfield('x', "Nuclear reactor safety"));
        st.addSubfield(new Subfield('y', "1975-1985"));
        st.addSubfield(new Subfield('v', "Nuclear power"));
        st.addSubfield(new Subfield('z', "United States"));
        marc180.addTag(st);
        
        
        AuthorityMarc marc181 = new AuthorityMarc();
        marc181.add008Tag(0);
        st = marc181.createSubfieldTag(181,' ',' ');
        st.addSubfield(new Subfield('z', "Tippah County"));
        st.addSubfield(new Subfield('x', "History"));
        st.addSubfield(new Subfield('v', "Photographs"));
        st.addSubfield(new Subfield('y', "1930-1950"));
        marc181.addTag(st);

        
        AuthorityMarc marc182 = new AuthorityMarc();
        marc182.add008Tag(0);
        st = marc182.createSubfieldTag(182,' ',' ');
        st.addSubfield(new Subfield('y', "Civil War, 1861-1865"));
        st.addSubfield(new Subfield('z', "West Virginia"));
        st.addSubfield(new Subfield('x', "Conscientious objectors"));
        st.addSubfield(new Subfield('v', "Periodicals"));
        marc182.addTag(st);

        
        AuthorityMarc marc185 = new AuthorityMarc();
        marc185.add008Tag(0);
        st = marc185.createSubfieldTag(185,' ',' ');
        st.addSubfield(new Subfield('v', "Catalogs and collections"));
        st.addSubfield(new Subfield('y', "1940-1945"));
        st.addSubfield(new Subfield('x', "China"));
        st.addSubfield(new Subfield('z', "West Virginia"));
        marc185.addTag(st);
        
        // The four records' export bytes are written back to back into one file, in the order 180,
        // 181, 182, 185.
        FileOutputStream fos = new FileOutputStream(new File("e:/authdata/badauthx.001"));
        fos.write(marc180.getExportBytes());
        fos.write(marc181.getExportBytes());
        fos.write(marc182.getExportBytes());
        fos.write(marc185.getExportBytes());
        fos.flush();
        fos.close();
    }
    
    /**
     * Configures logging before handing the class name to DestinyTestRunner, which runs this
     * suite.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { AuthorityTemplateParserTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite() {
        
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly built TestSuite holds zero cases, so countTestCases() < 1 is true.
        // getSpecificTestMethods therefore builds the suite whether or not test_type is set.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(AuthorityTemplateParserTest.class);
        }
        
        // The selected methods are wrapped in a UtilTestSetup, which is returned in place of the
        // bare suite.
        setup = new UtilTestSetup(newSuite);
        return setup;

    }
    
    

}
