/*
 * Tests JobFile. The tests cover how its constructors place paths under the base path and reject
 * paths outside it, its relative-path and user-defined-name rules, cloning of physical files and
 * job files to randomized names, path fixup, XML serialization, and the factories for empty,
 * barcode and XML temp files. The nested TestXMLElement and TestXMLParser use Commons Digester to
 * read back the <Names><Name> documents written by createTempJobXMLFileForImporting, so the
 * encoding tests can compare the stored characters. Several tests delete the files they create
 * with FileHelper.deleteNoThrow. suite() wraps the selected methods in UtilTestSetup.
 */
package com.lanvalix.fsc.destiny.util.data;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class JobFileTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

    private static UtilTestSetup setup = null;
    
    /**
     * Bean that Digester creates for each Names element; its name property is filled from the
     * nested Name element's text.
     */
    public static final class TestXMLElement
    {
        private String name = null;

        public void setName(String name)
        {
            this.name = name;
        }
        public String getName()
        {
            return name;
        }
    }
    
    /**
     * Reads one Names/Name value from a file: the parser pushes itself onto the Digester stack, a
     * TestXMLElement is created for each Names element, and that element is handed to processName
     * when Names closes. getName returns null until a parse has run, and afterwards the name from
     * the last Names element read.
     */
    public static final class TestXMLParser
    {
        private String name = null;
        
        public void parse(File aFile)
            throws IOException, SAXException
        {
            // A new Digester is built for every parse, so one parser instance can read several
            // files in turn, as the encoding tests do.
            Digester digester = createDigesterInstance();
            digester.parse(aFile);
        }
        
        private Digester createDigesterInstance()
        {
            Digester digester = new Digester();
            // The test documents carry no DTD or schema, so validation is off.
            digester.setValidating(false);
            
            // Pushing the parser first leaves it beneath each TestXMLElement on the stack, which
            // is the object that addSetNext calls processName on.
            digester.push(this);
            
            String OUTER_TAG = "Names";
            digester.addObjectCreate(OUTER_TAG, TestXMLElement.class);
            digester.addBeanPropertySetter(OUTER_TAG + "/Name", "name");
            // SetNext fires when Names ends, after the Name body has already been set on the
            // element.
            digester.addSetNext(OUTER_TAG, "processName");
            
            return digester;
        }
        public void processName(TestXMLElement element)
        {
            this.name = element.getName();
        }
        
        public String getName()
        {
            return name;
        }
    }
    
    public JobFileTest(String name)
    {
        super(name);
    }
    
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    /**
     * Compares canonical paths, so forms such as "a/../b" and different separators resolve to the
     * same string before they are compared.
     */
    private boolean filesEqual(File file1, File file2)
        throws IOException
    {
        return file1.getCanonicalPath().equals(file2.getCanonicalPath());
    }
    private boolean filesEqual(String file1, String file2)
        throws IOException
    {
        return filesEqual(new File(file1),
                          new File(file2));
    }
    
    public void testConstructor()
        throws Exception
    {
        // A path with a leading slash but no base prefix is treated as relative to the base path.
        JobFile fileWithPartialPath = new JobFile("/folder/report.txt");
        assertTrue("Path should have districtResources appended", filesEqual(fileWithPartialPath,
                                                                             new File(JobFile.getBasePath() + "/folder/report.txt")));
        
        
        // A path that already starts with the base path must resolve to the same file, without the
        // base being added a second time.
        JobFile fileWithFullPath = new JobFile(JobFile.getBasePath() + "/folder/report.txt");
        assertTrue("Path should NOT have BASE_PATH prepended since we are already in base context", filesEqual(fileWithFullPath,
                                                                                                               new File(JobFile.getBasePath() + "/folder/report.txt")));
        
        try
        {
            // The temp directory is expected to lie outside the base path, so the constructor must
            // throw PathOutsideContextException; if it returns, fail() ends the test.
            new JobFile(FileHelper.getTmpDir() + "folder/report.txt");
            fail("Should not allow construction of jobFile outside district context");
        }
        catch ( JobFile.PathOutsideContextException e )
        {
        }
    }
    
    
    public void testRelativePathFromDistrictResources()
        throws Exception
    {
        JobFile fileWithFullPath = new JobFile(JobFile.getBasePath() + "/folder/report.txt");
        // The result has no leading separator and uses backslashes: base + "/folder/report.txt"
        // gives "folder\\report.txt".
        assertEquals("Should get just path relativeToDistrictResources",
                     "folder\\report.txt",
                     fileWithFullPath.getRelativePathFromDistrictResources());
    }
    
    public void testUserDefinedName()
        throws Exception
    {
        JobFile file = new JobFile(JobFile.getBasePath() + "/folder/report.txt");
        // With no name given, the user-defined name is the last path element, "report.txt".
        assertEquals("User defined name should default to file name",
                     "report.txt",
                     file.getUserDefinedName());
        
        file = new JobFile(JobFile.getBasePath() + "/folder/report.txt", "marc.001");
        assertEquals("User can override userDefinedName", "marc.001", file.getUserDefinedName());
        
        // A null name falls back to the file name, while the empty string passed in the next case
        // is kept as "".
        file = new JobFile(JobFile.getBasePath() + "/folder/report.txt", null);
        assertEquals("Empty userDefinedName will not be expected... We will replace with the file name",
                     "report.txt",
                     file.getUserDefinedName());
        
        file = new JobFile(JobFile.getBasePath() + "/folder/report.txt", "");
        assertEquals("If the caller explicitly passes in empty string we will respect that",
                     "",
                     file.getUserDefinedName());
    }

    public void testClonePhysicalFile()
        throws Exception
    {
        File basePath = new File(JobFile.getBasePath());
        // Expected home of clones made from physical files: the DefaultDistrictUpload folder under
        // the base path.
        File basePathWithDefaultUploadLocation = new File(basePath, "DefaultDistrictUpload");
        
        File tempFile = FileHelper.createTempFileFromString("This is a bogus file...", "windows-1252");
        // The source is a temp file outside the base path; the clone must be a separate, existing
        // copy placed inside the upload folder.
        JobFile jobFile = JobFile.clonePhysicalFile(tempFile.getPath());
        
        assertTrue("Should have made a copy of the file", !filesEqual(tempFile, jobFile) && jobFile.exists());
        assertTrue("Job file should be in the default upload location", jobFile.getCanonicalPath().startsWith(basePathWithDefaultUploadLocation.getCanonicalPath()));
        // The clone's name must end with the source's name but must not equal it, so something is
        // added in front of the source's name.
        assertTrue("The files name should be randomized, but it should end with the input file name",
                   StringHelper.endsWith(jobFile.getName(),tempFile.getName())
                   &&
                   !jobFile.getName().equals(tempFile.getName()));
        
        assertEquals("The userDefinedName should default to the original file name",
                     tempFile.getName(),
                     jobFile.getUserDefinedName());
        
        FileHelper.deleteNoThrow(jobFile);
    }

    public void testCloneFileThatDoesNotExist()
        throws Exception
    {
        // The current time makes the name unlikely to exist; both clone methods must then throw
        // FileNotFoundException.
        JobFile file = new JobFile("bogus" + System.currentTimeMillis() + ".txt");
        try
        {
            JobFile.clonePhysicalFile(file.getPath());
            fail("Expected file not found");
        }
        catch ( FileNotFoundException fef )
        {
        
        }
    }

    public void testCloneJobFileThatDoesNotExist()
        throws Exception
    {
        JobFile file = new JobFile("bogus" + System.currentTimeMillis() + ".txt");
        try
        {
            JobFile.cloneJobFile(file);
            fail("Expected file not found");
        }
        catch ( FileNotFoundException fef )
        {
        
        }
    }



    public void testCloneJobFile()
        throws Exception
    {
        JobFile original = new JobFile("/import/100/marc.001", "marc.001");
        // Content is written first so there is a real file under the base path for cloneJobFile to
        // copy.
        FileHelper.writeLine("This is bogus", original, "windows-1252", false);
        
        JobFile cloned = JobFile.cloneJobFile(original);
        assertTrue("Should have made a copy of the file", !filesEqual(original, cloned) && cloned.exists());
        // Unlike clonePhysicalFile, cloneJobFile keeps the copy in the original's own folder.
        assertTrue("Both files should be in the same folder", filesEqual(original.getParent(), cloned.getParent()));
        assertTrue("The files name should be randomized, but it should end with the input file name",
                   StringHelper.endsWith(cloned.getName(),original.getName())
                   &&
                   !cloned.getName().equals(original.getName()));
        
        // The clone carries over the original's user-defined name ("marc.001"), not its own
        // randomized file name.
        assertEquals("The userDefinedName should default to the original's userDefined name",
                     original.getUserDefinedName(),
                     cloned.getUserDefinedName());
        
        FileHelper.deleteNoThrow(cloned);
    }
    
    public void testFixupPathForDistrictResourceContext_RelativePathOutsideDistrictResources()
        throws Exception
    {
        
        try
        {
            // A relative path is resolved against the base path, so a leading ".." climbs above it
            // and must be rejected.
            JobFile.fixupPathForDistrictResourceContext_Testing("../path/something.xml");
            fail("We should have thrown the exception");
        }
        catch ( JobFile.PathOutsideContextException ex )
        {
            // this is what we want
        }
    }
    
    public void testFixupPathForDistrictResourceContext_RelativePathInsideDistrictResources()
        throws Exception
    {
        String basePath = JobFile.getBasePath();
        
        // The ".." is resolved inside the base path: base + "/bubba/../path/something.xml" becomes
        // the canonical form of base + "/path/something.xml".
        String path = JobFile.fixupPathForDistrictResourceContext_Testing(basePath + "/bubba/../path/something.xml");
        
        assertEquals("New path",
                     new File(basePath + "/path/something.xml").getCanonicalPath(),
                     path);
    }

    public void testFixupPathForDistrictResourceContext_PathFromDistrictResources()
        throws Exception
    {
        String basePath = JobFile.getBasePath();
        
        // A path with no leading separator gets the base path in front and is returned in
        // canonical form.
        String path = JobFile.fixupPathForDistrictResourceContext_Testing("bubba/path/something.xml");
        
        assertEquals("New path",
                     new File(basePath + "/bubba/path/something.xml").getCanonicalPath(),
                     path);
    }
    
    public void testFixupPathForDistrictResourceContext_AbsolutePathOutsideDistrictResources()
        throws Exception
    {
       
        try
        {
            JobFile.fixupPathForDistrictResourceContext_Testing(FileHelper.getTmpDir() + "bubba.xml");
            fail("We should have thrown the exception");
        }
        catch ( JobFile.PathOutsideContextException ex )
        {
            // this is what we want
        }
    }
    
    public void testToAndFromXML()
        throws Exception
    {
        // The characters <, > and & must be escaped in the XML as &lt;, &gt; and &amp;, while @
        // and . are left unchanged.
        final String USER_FILENAME = "<lake>wash&middle@.all";
        final String XML_SAFE_USER_FILENAME = "&lt;lake&gt;wash&amp;middle@.all";
        final String RELATIVE_FILENAME = "importsite\\101\\101.all";

        final String TARGET_RELATIVE_FILENAME = "importsite\\101\\exception.html";
        
        
        JobFile source = new JobFile(RELATIVE_FILENAME, USER_FILENAME, 5);
        // With a null user name, the XML carries the file name "exception.html"; the third
        // constructor argument becomes the filetype attribute.
        JobFile target = new JobFile(TARGET_RELATIVE_FILENAME, null, 2);
        
        String xml = JobFile.toXML(new JobFile[] { source, target });
        // The comparison is exact: three-space indents, "\n" line ends and no XML declaration, so
        // any formatting change in toXML fails this test.
        final String XML_EXPECTED = "<JobFiles>\n" +
            "   <JobFile filetype=\"5\">\n" +
            "      <UserDefinedName>" + XML_SAFE_USER_FILENAME + "</UserDefinedName>\n" +
            "      <RelativePathFromDistrictResources>" + RELATIVE_FILENAME + "</RelativePathFromDistrictResources>\n" +
            "   </JobFile>\n" +
            "   <JobFile filetype=\"2\">\n" +
            "      <UserDefinedName>exception.html</UserDefinedName>\n" +
            "      <RelativePathFromDistrictResources>" + TARGET_RELATIVE_FILENAME + "</RelativePathFromDistrictResources>\n" +
            "   </JobFile>\n" +
            "</JobFiles>";
        assertEquals("Expected XML", XML_EXPECTED, xml);

        // parse
        JobFile[] parsed = JobFile.fromXML(xml);
        // fromXML returns the files in document order, so parsed[0] corresponds to source and
        // parsed[1] to target.
        assertEquals("JobFile[] length", 2, parsed.length);

        JobFile parsedFile = parsed[0];
        assertEquals("fileType", source.getFileType(), parsedFile.getFileType());
        // The parsed user name must come back unescaped, equal to the original
        // "<lake>wash&middle@.all".
        assertEquals("userFileName", source.getUserDefinedName(), parsedFile.getUserDefinedName());
        assertEquals("relativeFileName",
                     source.getRelativePathFromDistrictResources(),
                     parsedFile.getRelativePathFromDistrictResources());

        parsedFile = parsed[1];
        assertEquals("fileType", 2, parsedFile.getFileType());
        assertEquals("userFileName", "exception.html", parsedFile.getUserDefinedName());
        assertEquals("relativeFileName",
                     TARGET_RELATIVE_FILENAME,
                     parsedFile.getRelativePathFromDistrictResources());
    }
    
    // test the creation of an empty file to verify the correct base type is used.
	public void testCreateEmptyFiles() throws Exception
	{
		// The first factory takes no arguments; the file it returns must exist with length 0.
		JobFile jf = JobFile.createTempEmptyFile();
		assertNotNull("file", jf);
		assertTrue("file exists", jf.exists());
		assertEquals("file size", 0, jf.length());
		FileHelper.deleteNoThrow(jf);
		// The second variant is given an explicit path under the import patron path for id 0, plus
		// the string "test".
		jf = JobFile.createTempEmptyInputFile(URLHelper.getAbsoluteImportPatronPath(new Long(0)) + "\\myfile.txt", "test");
		assertNotNull("file", jf);
		assertTrue("file exists", jf.exists());
		assertEquals("file size", 0, jf.length());
		FileHelper.deleteNoThrow(jf);
	}
	
	// test the creation of file using a collection of barcodes to verify the correct base type is used.
	public void testCreateBarcodeFiles() throws Exception
	{
		// The barcode "P 124" contains a space but still counts as one line, so three barcodes
		// must read back as three lines.
		String[] bc = { "P123", "P 124", "P10023" };
		
		JobFile jf = JobFile.createTempBarcodeFile(bc);
		assertNotNull("file", jf);
		assertTrue("file exists", jf.exists());
		// The file is read back as windows-1252; only the line count is checked, not the barcode
		// text.
		String[] bc1 = FileHelper.readAllLinesFromFile(jf, "windows-1252");
		assertEquals("array size", 3, bc1.length);
		FileHelper.deleteNoThrow(jf);

		jf = JobFile.createTempBarcodeInputFile(URLHelper.getAbsoluteImportPatronPath(new Long(0)) + "\\myfile.txt", "test", bc);
		assertNotNull("file", jf);
		assertTrue("file exists", jf.exists());
		bc1 = FileHelper.readAllLinesFromFile(jf, "windows-1252");
		assertEquals("array size", 3, bc1.length);
		FileHelper.deleteNoThrow(jf);
	}
	
	// test the creation of file using xml content to verify the correct base type and encoding is used.
	public void testCreateXMLFiles_UTF8() throws Exception
	{
		// <Names><Name>ýş</Name></Names>   using utf-8 encoding.
		String xml = "<Names><Name>\u00fd\u015f</Name></Names>";
		// Digester decodes the file from its bytes, so the assertion below passes only if the
		// bytes written decode back to the same two characters.
		JobFile jf = JobFile.createTempJobXMLFileForImporting(xml, "UTF-8");
		assertNotNull("file", jf);
		assertTrue("file exists", jf.exists());
		TestXMLParser p = new TestXMLParser();
		p.parse(jf);
		// The same parser is reused for the second file; that parse replaces the stored name.
		assertEquals("name value", "\u00fd\u015f", p.getName());
		FileHelper.deleteNoThrow(jf);
		jf = JobFile.createTempJobXMLFileForImporting(URLHelper.getAbsoluteImportPatronPath(new Long(0)) + "\\myfile.txt", "test", xml, "UTF-8");
		assertNotNull("file", jf);
		assertTrue("file exists", jf.exists());
		p.parse(jf);
		assertEquals("name value", "\u00fd\u015f", p.getName());
		FileHelper.deleteNoThrow(jf);
	}
	
	// test the creation of file using xml content to verify the correct base type and encoding is used.
	public void testCreateXMLFiles_Windows1252() throws Exception
	{
		// <Names><Name>š</Name></Names>  using windows-1252 encoding.
		String xml = "<Names><Name>\u0161</Name></Names>";
		JobFile jf = JobFile.createTempJobXMLFileForImporting(xml, "windows-1252");
		assertNotNull("file", jf);
		assertTrue("file exists", jf.exists());
		TestXMLParser p = new TestXMLParser();
		p.parse(jf);
		assertEquals("name value", "\u0161", p.getName());
		FileHelper.deleteNoThrow(jf);
		jf = JobFile.createTempJobXMLFileForImporting(URLHelper.getAbsoluteImportPatronPath(new Long(0)) + "\\myfile.txt", "test", xml, "windows-1252");
		assertNotNull("file", jf);
		assertTrue("file exists", jf.exists());
		p.parse(jf);
		assertEquals("name value", "\u0161", p.getName());
		FileHelper.deleteNoThrow(jf);
	}

    public static void main(java.lang.String [] args) throws Exception 
    {
        String [] testCaseName = new String[] { JobFileTest.class.getName() };
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    } 
    
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
        {
            newSuite = getSpecificTestMethods(JobFileTest.class);
        }
        // As in the other test classes, the selected methods are wrapped in UtilTestSetup, and the
        // wrapper is kept in the static field.
        setup = new UtilTestSetup(newSuite);
        return setup; 
    }
}
