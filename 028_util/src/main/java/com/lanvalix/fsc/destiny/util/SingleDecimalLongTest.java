/*
 * Checks SingleDecimalLong in two ways. A table of input/expected pairs drives extractNumericOnly,
 * and a small private subclass exercises the conversions between a stored long and its one-decimal
 * text. The long holds tenths, so 11 reads as "1.1". suite() always returns what
 * getSpecificTestMethods selects for this class.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SingleDecimalLongTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public SingleDecimalLongTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    

    /**
     * Tests SingleDecimalLong.extractNumericOnly(String).
     */
    public void testExtractNumericOnly()
    {
        // Pairs of input then expected result, with the Test ID comments marking the input's
        // index. Together they fix these rules: the first whitespace-separated token that is a
        // whole valid number wins ("1 2" gives "1"; in "-2.2. 3.0", "-2.2." fails so "3.0" wins).
        // Letters attached to a number void that token ("35asdfasdf" gives ""). A leading minus is
        // kept, a trailing dot is dropped ("3. " gives "3"), and a lone "-" or "." gives "".
        String[] test = {
                //Test ID 0
                "-2.2. 3.0","3.0", 
                //Test ID 2
                "RL 1.4 ;","1.4",
                //Test ID 4
                "1.0 points","1.0",
                //Test ID 6
                "asdfsad5","", 
                //Test ID 8
                "asdfasd5xxxxx6","",
                //Test ID 10
                "adasd3.56zadas","",
                //Test ID 12
                "35asdfasdf","",
                //Test ID 14
                "35","35",
                //Test ID 16
                "45.50","45.50",
                //Test ID 18
                "asfasd 1.4x 3.0","3.0",
                //Test ID 20
                "dgdfgdfg5.0 ","",
                //Test ID 22
                "   3  ","3",
                //Test ID 24
                "1 2","1",
                //Test ID 26
                "-10.0","-10.0",
                //Test ID 28
                "adasdlkj-9.5","",
                //Test ID 30
                "aslkdkfl -5.5","-5.5",
                //Test ID 32
                "asdf -4.3 sasd","-4.3",
                //Test ID 34
                "-2.2as;dlk","",
                //Test ID 36
                "2.2.3","",
                //Test ID 38
                "-2.2. 3.","3",
                //Test ID 40
                "-","",
                //Test ID 42
                ". 2","2",
                //Test ID 44
                ".","",
                //Test ID 46
                "xxx   45.","45",
                //Test ID 48
                "xxx   45.  ","45",
                //Test ID 50
                "3. ","3",
                //Test ID 52
                "3-5","",
                //Test ID 54
                "","",
                //Test ID 56
                null,null,        
        };
        
        // Steps by two through the pairs, so the array must have even length or test[i+1] runs
        // past the end.
        for(int i = 0; i<test.length; i+=2){
            String testdata = test[i];
            String expectedresult = test[i+1];
            
            String result = SingleDecimalLong.extractNumericOnly(testdata);
            
            // The final null pair requires null input to return null, while the "" pair requires
            // empty input to return "".
            if(testdata == null || expectedresult == null){
                assertNull("testdata = " + testdata + "  expectedresult = " + expectedresult + " result = " + result, result);
            }else{
                assertEquals("testdata = " + testdata, expectedresult, result);
            }
        }
    }
    
    
    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        
        
        // newSuite is still empty here, so countTestCases() is 0 and the branch is always taken.
        if (testType != null || newSuite == null ||
            newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(SingleDecimalLongTest.class);
        }

        return newSuite;
    }        

    public static void main(String[] args)
    {
        String[] testCaseName = { SingleDecimalLongTest.class.getName()};
        DestinyTestRunner.main(testCaseName);

    }
    
    /**
     * Minimal concrete subclass used to exercise SingleDecimalLong.
     */
    private static final class SingleDecimalLongTesting extends SingleDecimalLong {
        public SingleDecimalLongTesting(int x) { super(x); }
        public SingleDecimalLongTesting(String x) { super(x); }
        /**
         * Both bounds are 0, yet the assertions below expect 0, 11 and 100 to convert without
         * error.
         */
        protected long getMaxValue() { return 0; }
        protected long getMinValue() { return 0; }
    }
    
    public void testJustAboutEverything() {
        // 11 tenths is rendered as "1.1", and getAsLong gives back the raw 11.
        SingleDecimalLongTesting object = new SingleDecimalLongTesting(11);
        assertEquals("1.1",object.getAsString());
        assertEquals(11,object.getAsLong());
        
        // Parsing "1.1" must land on the same 11 tenths, so string and int construction agree.
        object = new SingleDecimalLongTesting("1.1");
        assertEquals("1.1",object.getAsString());
        assertEquals(11,object.getAsLong());
        
        // Zero still shows one decimal digit, "0.0", and 100 tenths becomes "10.0".
        object = new SingleDecimalLongTesting(0);
        assertEquals("0.0",object.getAsString());
        
        object = new SingleDecimalLongTesting(100);
        assertEquals("10.0",object.getAsString());
    }

}
