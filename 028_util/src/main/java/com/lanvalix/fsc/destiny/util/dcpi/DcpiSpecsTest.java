/*
 * Unit tests for DcpiSpecs, which reads and writes bean properties by tag. The inner DcpiValue
 * bean marks its setters with DcpiField annotations. testGetDcpiField reads values through
 * getDcpiFieldValue and checks that they come back as strings, lists or null. testSetDcpiField
 * writes strings through setDcpiFieldValue and checks the conversion to int and Long, appends to
 * the list, and the copy into a second field that shares a tag. Both tests also cover null,
 * unparseable, unannotated and nonexistent-tag input; suite and main run the class in the
 * project's test runner.
 */
package com.lanvalix.fsc.destiny.util.dcpi;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * DcpiSpecs Tests
 */
public final class DcpiSpecsTest extends DestinyTestCase
{
    /**
     * In JUnit 3 the name passed to the superclass selects which test method this instance runs.
     */
    public DcpiSpecsTest(final String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * The test fixture is a non-static inner class, so it is created from within a test instance.
     * author has getter and setter but no annotation, which makes it the unannotated case.
     */
    public class DcpiValue
    {
        private String title, author;
        private int bibType;
        private Long bibSubType;
        private String electronicResourceDisplayable;
        /**
         * Starts as an empty list, so reading SUBJECT from a fresh bean yields an empty list
         * rather than null.
         */
        private List<String> subjects = new ArrayList<String>();
        
        public String getTitle()
        {
            return title;
        }
        @DcpiField(DcpiSpecs.DcpiTagName.TITLE)
        public void setTitle(String title)
        {
            this.title = title;
        }
        public int getBibType()
        {
            return bibType;
        }
        @DcpiField(DcpiSpecs.DcpiTagName.BIBTYPE)
        public void setBibType(int bibType)
        {
            this.bibType = bibType;
        }
        public Long getBibSubType()
        {
            return bibSubType;
        }
        @DcpiField(DcpiSpecs.DcpiTagName.BIBSUBTYPE)
        public void setBibSubType(Long bibSubType)
        {
            this.bibSubType = bibSubType;
        }
        public String getAuthor()
        {
            return author;
        }
        public void setAuthor(String author)
        {
            this.author = author;
        }
        public List<String> getSubjects()
        {
            return subjects;
        }
        /**
         * An annotated adder rather than a setter: each SUBJECT write appends, while a SUBJECT
         * read returns the whole list.
         */
        @DcpiField(DcpiSpecs.DcpiTagName.SUBJECT)
        public void addSubjects(String subject)
        {
            subjects.add(subject);
        }
        public String getElectronicResourceDisplayable()
        {
            return electronicResourceDisplayable;
        }
        /**
         * Shares the TITLE tag with setTitle but is non-primary: one TITLE write fills both
         * fields, yet a TITLE read returns the title ("Hello", not "World!").
         */
        @DcpiField(value=DcpiSpecs.DcpiTagName.TITLE, primaryField=false)
        public void setElectronicResourceDisplayable(String electronicResourceDisplayable)
        {
            this.electronicResourceDisplayable = electronicResourceDisplayable;
        }
    }
    public void testGetDcpiField() throws Exception
    {
        try
        {
            // A null bean and null tag must raise DcpiFieldException rather than any other error.
            DcpiSpecs.getDcpiFieldValue(null, null);
            fail("Expected an error passing a null");
        }
        catch (DcpiSpecs.DcpiFieldException ex)
        {
            //Expected
        }
        
        final DcpiValue val = new DcpiValue();
        // On a fresh bean the null title reads as null, while the int bibType defaults to 0 and
        // reads as the string "0".
        assertEquals(null, DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.TITLE));
        assertEquals("0", DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBTYPE));
        assertEquals(null, DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBSUBTYPE));
        validateList(Collections.<String>emptyList(), 
                (List<String>)DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.SUBJECT));
        
        
        // AUTHOR has accessors but no DcpiField annotation, so reading it must fail.
        try
        {
            DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.AUTHOR);
            fail("Expected an error when accessing a field not annotated with DcpiField");
        }
        catch (DcpiSpecs.DcpiFieldException ex)
        {
            //Expected
        }
        // PUBLISHER matches no member of DcpiValue at all; reading it also fails.
        try
        {
            DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.PUBLISHER);
            fail("Expected an error when accessing a field that doesn't exist in the vo class");
        }
        catch (DcpiSpecs.DcpiFieldException ex)
        {
            // expected
        }
        
        // set and validate
        
        val.setTitle("Hello");
        val.setBibSubType(Long.valueOf(69L));
        val.setBibType(37);
        val.addSubjects("sub1");
        val.addSubjects("sub2");
        val.setElectronicResourceDisplayable("World!");
        
        assertEquals("Hello", DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.TITLE));
        // Numbers come back as strings: int 37 gives "37" and Long 69 gives "69".
        assertEquals("37", DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBTYPE));
        assertEquals("69", DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBSUBTYPE));
        validateList(Arrays.asList(new String[] {"sub1", "sub2"}), 
                (List<String>)DcpiSpecs.getDcpiFieldValue(val, DcpiSpecs.DcpiTagName.SUBJECT));

    }
    
    public void testSetDcpiField() throws Exception
    {
        try
        {
            DcpiSpecs.setDcpiFieldValue(null, null, "hi");
            fail("Expected an error passing a null");
        }
        catch (DcpiSpecs.DcpiFieldException ex)
        {
            //Expected
        }
        
        final DcpiValue val = new DcpiValue();
        // A single TITLE write reaches both the primary setter and the non-primary one.
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.TITLE, "blarg");
        assertEquals("blarg", val.getTitle());
        assertEquals("blarg", val.getElectronicResourceDisplayable()); // test non-primary field
        
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBTYPE, "11");
        assertEquals(11, val.getBibType());

        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBSUBTYPE, "77");
        assertEquals(Long.valueOf(77L), val.getBibSubType());
        
        // An unparseable string stores 0 in the int field, replacing the earlier 11.
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBTYPE, "asdf");
        assertEquals(0, val.getBibType());
        
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.SUBJECT, "sub1");
        List<String> subs = val.getSubjects();
        assertEquals(1, subs.size());
        assertEquals("sub1", subs.get(0));
        
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.SUBJECT, "sub2");
        subs = val.getSubjects();
        assertEquals(2, subs.size());
        assertEquals("sub1", subs.get(0));
        assertEquals("sub2", subs.get(1));

        // Writing null to SUBJECT adds nothing, so the list keeps its two entries.
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.SUBJECT, null);
        subs = val.getSubjects();
        assertEquals(2, subs.size());
        assertEquals("sub1", subs.get(0));
        assertEquals("sub2", subs.get(1));
        
        // Null leaves the int untouched; it stays at the 0 left by the "asdf" write.
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBTYPE, null);
        assertEquals(0, val.getBibType()); // no change
        
        // For Long an unparseable string gives Long 0, not null.
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBSUBTYPE, "asdf");
        assertEquals(Long.valueOf(0), val.getBibSubType());

        // Unlike the int case, null here is stored, clearing the Long to null.
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.BIBSUBTYPE, null);
        assertEquals(null, val.getBibSubType());

        // Writing the unannotated AUTHOR tag is silently ignored, whereas reading it throws.
        DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.AUTHOR, "author");
        assertEquals(null, val.getAuthor());

        // Writing a tag with no matching member must not throw, unlike the read at the PUBLISHER
        // check above.
        try
        {
            DcpiSpecs.setDcpiFieldValue(val, DcpiSpecs.DcpiTagName.PUBLISHER, "publisher");
        }
        catch (DcpiSpecs.DcpiFieldException ex)
        {
            fail("did not expect an error when setting a field that doesn't exist in the vo class");
        }
    }
    
    /**
     * Checks size first, so the loop that follows compares every element pair. The index in the
     * message names the first position that differs.
     */
    private void validateList(List<String> list, List<String> expected) throws Exception
    {
        Iterator<String> iter = list.iterator();
        Iterator<String> itExpect = expected.iterator();
        int i = 0;
        assertEquals(expected.size(), list.size());
        while (iter.hasNext() && itExpect.hasNext())
        {
            assertEquals("Element at " + i + " did not equal",
                    itExpect.next(), iter.next());
            i++;
        }
    }
    
    public static void main(String[] args) throws Exception
    {
       // Logging is configured before the runner starts so the test output is logged.
       DestinyConfigurator.configure();             // Configure the properties to properly log, etc.
               
       final String[] testCaseName = {DcpiSpecsTest.class.getName()};
       DestinyTestRunner.main(testCaseName);    
    }   

    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static Test suite()
    {    	
    	// Nothing is added to newSuite, so countTestCases is 0 and the else branch always builds
    	// the suite from getSpecificTestMethods.
    	String testType = System.getProperty("test_type" );
    	TestSuite newSuite = new TestSuite();
    	if( testType == null && newSuite != null && newSuite.countTestCases() >= 1)
    	{
    		// use the Suite that has been built...
    	}
    	else 
    	{   // Set up the whole suite...
    		newSuite = getSpecificTestMethods(DcpiSpecsTest.class);
    	}
    	return newSuite;
    }

}
