/*
 * Checks how many pages PdfNUpConverter's two-up and four-up conversions produce from sample PDFs
 * of one to five pages. Each case reads a sample with PdfReader, writes the converted output to a
 * file and reopens it with PdfValidator to compare its page count. The expected count is the page
 * count divided by pages per sheet, rounded up. The replace tests copy a sample to a temporary
 * file and convert that file in place. Every test deletes its output file in a finally block, so a
 * failing test leaves no file behind.
 */
package com.lanvalix.fsc.destiny.util.pdf;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PdfNUpConverterTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Paths are resolved against this class by DestinyFileHelper.locateResource. The number in
	 * each file name matches the page count the tests expect from that sample.
	 */
	public static final String PDF_1_PAGE = "com/lanvalix/fsc/destiny/util/pdf/test/data/nuptest1.pdf";
	public static final String PDF_2_PAGE = "com/lanvalix/fsc/destiny/util/pdf/test/data/nuptest2.pdf";
	public static final String PDF_3_PAGE = "com/lanvalix/fsc/destiny/util/pdf/test/data/nuptest3.pdf";
	public static final String PDF_4_PAGE = "com/lanvalix/fsc/destiny/util/pdf/test/data/nuptest4.pdf";
	public static final String PDF_5_PAGE = "com/lanvalix/fsc/destiny/util/pdf/test/data/nuptest5.pdf";
	
	public PdfNUpConverterTest(String _name)
	{
		super(_name);
	}
	
	protected void setUp() throws Exception {
        super.setUp();
    }
	
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}

	
	public void testBasic2Up() throws Exception
    {
		// One fixed output path is reused for all five cases. Each PdfValidator is created right
		// after its conversion, so it checks that conversion's output.
		File pdfFile = new File(FileHelper.getTmpDir() + "nupout1.pdf");
		
		PdfValidator pdf = null;
		
		PdfReader reader = null;
		
		try{
			//-- One page does nothing
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_1_PAGE));
			PdfNUpConverter.print2up(reader, pdfFile);
			
        	pdf = new PdfValidator(pdfFile.getAbsolutePath());
        	assertEquals(1, pdf.getPageCount());
			
			//-- Two pages become one page.
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_2_PAGE));
			PdfNUpConverter.print2up(reader, pdfFile);
			
        	pdf = new PdfValidator(pdfFile.getAbsolutePath());
        	assertEquals(1, pdf.getPageCount());
	
			//-- Three pages become two pages.
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_3_PAGE));
			PdfNUpConverter.print2up(reader, pdfFile);
			
       		pdf = new PdfValidator(pdfFile.getAbsolutePath());
			// Two per sheet: 3 pages fill one sheet and put the third page alone on a second, so
			// the count is 2.
			assertEquals(2, pdf.getPageCount());
			
			//-- Four pages become two pages.
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_4_PAGE));
			PdfNUpConverter.print2up(reader, pdfFile);
			
       		pdf = new PdfValidator(pdfFile.getAbsolutePath());
			assertEquals(2, pdf.getPageCount());

			//-- Five pages become three pages.
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_5_PAGE));
			PdfNUpConverter.print2up(reader, pdfFile);
			
       		pdf = new PdfValidator(pdfFile.getAbsolutePath());
			// Five pages give sheets of 2, 2 and 1, so the count is 3.
			assertEquals(3, pdf.getPageCount());
		}
		catch(Exception de) {
			// The stack trace is printed, then the exception is rethrown so the test still fails
			// with its original cause.
			de.printStackTrace();
			throw de;
		}
		finally{
			// Runs whether the test passes or fails; the delete is called so that it cannot throw
			// and hide an earlier failure.
			FileHelper.deleteNoThrow( pdfFile );
		}
    }
	
	public void testBasic2UpReplace() throws Exception
	{
		// A copy of the 3-page sample resource, so the sample stays for other tests and later runs.
		// The copy is converted in place and then deleted in the finally block.
		File pdfFile = FileHelper.createTempFile("nuptest", ".pdf");
		FileHelper.copyFile(DestinyFileHelper.locateResource(this.getClass(), PDF_3_PAGE), pdfFile.getPath());
		PdfValidator pdf;
		
		try{
			//-- replace version.
			PdfNUpConverter.print2up(pdfFile);
			
			pdf = new PdfValidator(pdfFile.getAbsolutePath());
			// Three pages at two per sheet round up to 2.
			assertEquals(2, pdf.getPageCount());
		}
		catch(Exception de) {
			de.printStackTrace();
			throw de;
		}
		finally{
			FileHelper.deleteNoThrow( pdfFile );
		}
	}
	
	public void testBasic4Up() throws Exception
	{
		// Unlike testBasic2Up, this output goes to a fresh temporary file rather than a fixed name
		// in the temp directory.
		File pdfFile = FileHelper.createTempFile("nuptest", ".pdf");
		
		PdfValidator pdf = null;
		
		PdfReader reader = null;
	
		try{
			//-- One page does nothing
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_1_PAGE));
			PdfNUpConverter.print4up(reader, pdfFile);
			
	    	pdf = new PdfValidator(pdfFile.getAbsolutePath());
	    	assertEquals(1, pdf.getPageCount());
			
			//-- Two pages become one page.
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_2_PAGE));
			PdfNUpConverter.print4up(reader, pdfFile);
			
	    	pdf = new PdfValidator(pdfFile.getAbsolutePath());
	    	assertEquals(1, pdf.getPageCount());
	
			//-- Three pages become one page.
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_3_PAGE));
			PdfNUpConverter.print4up(reader, pdfFile);
			
	   		pdf = new PdfValidator(pdfFile.getAbsolutePath());
			// Three pages fit on one four-up sheet with one slot left empty, so the count stays 1.
			assertEquals(1, pdf.getPageCount());
			
			//-- Four pages become one page.
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_4_PAGE));
			PdfNUpConverter.print4up(reader, pdfFile);
			
	   		pdf = new PdfValidator(pdfFile.getAbsolutePath());
			assertEquals(1, pdf.getPageCount());
	
			//-- Five pages become two pages.
			reader = new PdfReader(DestinyFileHelper.locateResource(this.getClass(), PDF_5_PAGE));
			PdfNUpConverter.print4up(reader, pdfFile);
			
	   		pdf = new PdfValidator(pdfFile.getAbsolutePath());
			// Five pages at four per sheet: one full sheet plus one page on a second, so the count
			// is 2.
			assertEquals(2, pdf.getPageCount());
		}
		catch(Exception de) {
			de.printStackTrace();
			throw de;
		}
		finally{
			FileHelper.deleteNoThrow( pdfFile );
		}
	}
	
	public void testBasic4UpReplace() throws Exception
	{
		// A copy of the 5-page sample, converted in place; 5 pages at four per sheet give 2.
		File pdfFile = FileHelper.createTempFile("nuptest", ".pdf");
		// Copies the 5-page sample, not the 3-page one, so that in-place conversion has to produce
		// a second sheet.
		FileHelper.copyFile(DestinyFileHelper.locateResource(this.getClass(), PDF_5_PAGE), pdfFile.getPath());
		PdfValidator pdf;
		
		try{
			//-- replace version.
			PdfNUpConverter.print4up(pdfFile);
			
			pdf = new PdfValidator(pdfFile.getAbsolutePath());
			assertEquals(2, pdf.getPageCount());
		}
		catch(Exception de) {
			de.printStackTrace();
			throw de;
		}
		finally{
			FileHelper.deleteNoThrow( pdfFile );
		}
	}
 
	
	public static void main(String[] args)
	{	
		DestinyConfigurator.configure();
		
		// The runner receives this class's fully qualified name, so only these tests run.
		String [] testCaseName = {PdfNUpConverterTest.class.getName()};
		
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		// A new TestSuite starts empty, so this condition is true on every call. The suite always
		// comes from getSpecificTestMethods, whether or not the test_type property is set.
		if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(PdfNUpConverterTest.class);
		}

		return newSuite;
	}
}
