/*
 * Tests every public static overload of checkOutCopy and checkOutCopyToPatron on TestCircHelper by
 * calling each one through reflection. Each test method compares a hard-coded overload count with
 * both the overloads found by ObjectHelper.findAllMethods and its table of Test rows. For each
 * row, doTest turns the row's signature string into argument values and classes, finds the
 * matching overload, invokes it, then reloads the Copy and its Audit and compares dates at day
 * precision. The static EntityTestSetup that suite() creates records the rows each call adds, and
 * doTest removes them in a finally block.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestCanBeCheckedOutTo;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestSuite;

public class TestCircHelperTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Assigned only in suite(); doTest uses it to record and later undo the patron and copy it
	 * adds, and to purge audits.
	 */
	private static EntityTestSetup setup = null;

    public TestCircHelperTest(String name)
    {
        super(name);
    }

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * One case: a signature string plus the expected dates; doTest checks expOut against the copy,
	 * expDue against copy and audit, and expCreated against the audit.
	 */
	private static class Test {
        public Test(String sig, Timestamp expDue, Timestamp expOut,
                Timestamp expStat, Timestamp expCreated) {
            this.sig = sig;
            // Splits on runs of spaces and commas, so "copyID, patronID" gives {"copyID",
            // "patronID"}; each element is a key into doTest's maps, and its position is the
            // argument position.
            this.sigElements = sig.split("[ ,]+");
            this.expDue = expDue;
            this.expStat = expStat;
            this.expOut = expOut;
            this.expCreated = expCreated;
        }
        
        /**
         * These are computed once when the class loads, so NOW and OUT_DEF fall on the same day
         * and match under assertSameDay.
         */
        public static final Timestamp NOW = TimestampHelper.getNow();
        public static final Timestamp OUT_DEF = TimestampHelper.getNow();
        /**
         * Two weeks ahead, while DUE_DEF is one week ahead, so the day check tells a passed due
         * date from a default one.
         */
        public static final Timestamp DUE = gimmeNWeeksFromNow(2);
        public static final Timestamp DUE_DEF = TimestampHelper.getNextWeek();
        /**
         * OUT (at least 28 days back) and STAT (yesterday) each fall on a different day from NOW,
         * so a row shows whether the passed value or a default reached the record.
         */
        public static final Timestamp OUT = TimestampHelper.gimmeStartOfLastMonth();
        public static final Timestamp STAT = TimestampHelper.getYesterday();
        public static final Timestamp STAT_DEF = NOW;
        public static final Timestamp CREATED_DEF = NOW;
        
        
        String sig;
        String[] sigElements;
        
        Timestamp expDue = DUE;
        Timestamp expStat = NOW;
        Timestamp expOut = OUT;
        Timestamp expCreated = CREATED_DEF;
        
        public static void printConstants() {
            System.out.println("NOW = " + NOW);
            System.out.println("DUE = " + DUE);
            System.out.println("DUE_DEF = " + DUE_DEF);
            System.out.println("OUT = " + OUT);
            System.out.println("OUT_DEF=" + OUT_DEF);
            System.out.println("STAT = " + STAT);
            System.out.println("STAT_DEF = " + STAT_DEF);
            System.out.println("CREATED_DEF = " + CREATED_DEF);
        }
    }
    
    /**
     * Adds 7 * nweeks days to the current moment, then truncates to the second; for 2 this is 14
     * days ahead, and DAY_OF_YEAR rolls into the next year past December 31.
     */
    public static Timestamp gimmeNWeeksFromNow(int nweeks) {
        GregorianCalendar theDate = (GregorianCalendar) GregorianCalendar.getInstance();
        int deltadays = 7 * nweeks;
        theDate.add(Calendar.DAY_OF_YEAR, deltadays);
        return TimestampHelper.truncToSecond(theDate);
    }
    
    
    public void testCheckOutCopy() throws Exception {
        
        final String targetMethodName = "checkOutCopy";

        // verify that we are not missing any tests
        List<Method> methods = ObjectHelper.findAllMethods(
                TestCircHelper.class, targetMethodName,
                ObjectHelper.FindAllOptions.PUBLIC_STATIC_ONLY );
        // Adding an overload to TestCircHelper fails this assert until this count is raised and a
        // matching row is added below.
        int numberOfSignatures = 11;
        assertEquals("wrong count of " + targetMethodName
                + " - did you add one? Fill out checkOutCopySignatures!",
                numberOfSignatures, methods.size());
        
        
        // The expected created date follows the last date argument: with dateOut but no statDate
        // it is OUT, with statDate it is STAT, otherwise NOW.
        Test[] tests = {
			
            // checkOutCopy signatures
            new Test("ITestCopy, ITestCanBeCheckedOutTo", Test.DUE_DEF, Test.OUT_DEF, Test.STAT_DEF, Test.CREATED_DEF),
            new Test("ITestCopy, ITestCanBeCheckedOutTo, due, out",Test.DUE, Test.OUT, Test.STAT_DEF, Test.OUT),
            
            new Test("copyID, patronID", Test.DUE_DEF, Test.OUT_DEF, Test.STAT_DEF, Test.CREATED_DEF),
            new Test("copyID, patronID, originatorUserID", Test.DUE_DEF, Test.OUT_DEF, Test.STAT_DEF, Test.CREATED_DEF),
            new Test("copyID, patronID, originatorUserID, dateDue, dateOut",Test.DUE, Test.OUT, Test.STAT_DEF, Test.OUT),
            new Test("copyID, patronID, originatorUserID, dateDue, dateOut, statDate",Test.DUE, Test.OUT, Test.STAT, Test.STAT),
            new Test("copyID, patronID, originatorUserID, dateDue, dateOut, statDate, classSectionID",Test.DUE, Test.OUT, Test.STAT, Test.STAT),
            new Test("copyID, patronID, originatorUserID, dateDue, dateOut, statDate, classSectionID, setLanvalixEBookURL",Test.DUE, Test.OUT, Test.STAT, Test.STAT),
            
            new Test("copyID, patronID, dateDue, dateOut",Test.DUE, Test.OUT, Test.STAT_DEF, Test.OUT),
            new Test("copyID, patronID, dateDue, dateOut, statDate",Test.DUE, Test.OUT, Test.STAT, Test.STAT),
            new Test("copyID, patronID, dateDue, dateOut, statDate, classSectionID",Test.DUE, Test.OUT, Test.STAT, Test.STAT)
            };
        
        // verify that we are not missing tests for any signatures
        assertEquals("wrong count of checkOutCopy signatures - did you add one? Fill out a new test!",
                numberOfSignatures,tests.length);
        // Each row runs against its own fresh patron and copy.
        for (Test test: tests) {
            doTest(test, "checkOutCopy");
        }
    }

    public void testCheckOutCopyToPatron() throws Exception {
        final String targetMethodName = "checkOutCopyToPatron";

        // verify that we are not missing any tests
        List<Method> methods = ObjectHelper.findAllMethods(
                TestCircHelper.class, targetMethodName,
                ObjectHelper.FindAllOptions.PUBLIC_STATIC_ONLY );
        int numberOfSignatures = 4;
        assertEquals("wrong count of " + targetMethodName
                + " - did you add one?",
                numberOfSignatures, methods.size());
        
    	// Every overload here takes due and out, so only a stat argument moves the expected audit
    	// created date from OUT to STAT.
    	Test[] tests = {
        		new Test("ITestCopy, ITestPatron, due, out",Test.DUE, Test.OUT, Test.STAT_DEF, Test.OUT),
        		new Test("ITestCopy, ITestPatron, due, out, stat",Test.DUE, Test.OUT, Test.STAT, Test.STAT),
        		new Test("ITestCopy, ITestPatron, originatorUserID, due, out",Test.DUE, Test.OUT, Test.STAT_DEF, Test.OUT),
                new Test("ITestCopy, ITestPatron, originatorUserID, due, out, stat",Test.DUE, Test.OUT, Test.STAT, Test.STAT),
        		
        };
        // verify that we are not missing tests for any signatures
        assertEquals("wrong count of checkOutCopyToPatron signatures - did you add one? Fill out a new test!",
                numberOfSignatures,tests.length);
        for (Test test: tests) {
            doTest(test, "checkOutCopyToPatron");
        }
    }

    private void doTest(Test test, final String targetMethodName)
    throws Exception {
        
        System.out.print("\ntest " + targetMethodName + "(" + test.sig + ")");
        
        try {
            
            // track any adds so we can remove them at end of test
            setup.trackAdds();
            
            // create our needed data
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy);
            
            // bundle all possible parameters together in two maps
            Map<String, Object> nameParam = new HashMap<String, Object>();
            // Keys are the words used in signature strings; aliases such as dateDue and due map to
            // the same value.
            nameParam.put("copyID", bibCopy.getCopyID());
            nameParam.put("patronID", patron.getPatronID());
            nameParam.put("dateDue", Test.DUE);
            nameParam.put("dateOut", Test.OUT);
            nameParam.put("statDate", Test.STAT);
            nameParam.put("due", Test.DUE);
            nameParam.put("out", Test.OUT);
            nameParam.put("stat", Test.STAT);
            nameParam.put("originatorUserID", patron.getUserID());
            // HashMap stores the null value, and containsKey still reports the key, so the
            // overload receives a null Long.
            nameParam.put("classSectionID", null);
            nameParam.put("setLanvalixEBookURL", Boolean.FALSE);
    
            nameParam.put("ITestPatron", patron);
            nameParam.put("ITestCanBeCheckedOutTo", patron);
            nameParam.put("ITestCopy", bibCopy);
            
            // getMethod needs the exact declared types: boxed Long for IDs, and the primitive
            // boolean.class for the flag, whose Boolean.FALSE value invoke unboxes.
            Map<String, Class> typeParam = new HashMap<String, Class>();
            typeParam.put("copyID", Long.class);
            typeParam.put("patronID", Long.class);
            typeParam.put("dateDue", Timestamp.class);
            typeParam.put("dateOut", Timestamp.class);
            typeParam.put("statDate", Timestamp.class);
            typeParam.put("due", Timestamp.class);
            typeParam.put("out", Timestamp.class);
            typeParam.put("stat", Timestamp.class);
            typeParam.put("originatorUserID", Long.class);
            typeParam.put("classSectionID", Long.class);
            typeParam.put("setLanvalixEBookURL", boolean.class);
    
            typeParam.put("ITestPatron", ITestPatron.class);
            typeParam.put("ITestCanBeCheckedOutTo", ITestCanBeCheckedOutTo.class);
            typeParam.put("ITestCopy", ITestCopy.class);
            
            
            // the same method invokes every signature under test.  We
            // extract parameters based on a list of names (as Object)
            // and a list of types (as Class)
            
            int nParams = test.sigElements.length;
            Object[] params = new Object[nParams];
            Class[] partypes = new Class[nParams];
            for (int x = 0; x < nParams; x++) {
                String paramKey = test.sigElements[x];
                // containsKey is used rather than a null check because classSectionID maps to null
                // on purpose.
                if (nameParam.containsKey(paramKey)) {
                    params[x] = nameParam.get(paramKey);
                    partypes[x] = typeParam.get(paramKey);
                } else {
                    // fail throws, so the loop stops at the first unknown name.
                    fail("param '" + paramKey + "' not found");
                }
            }

            // Readable form of the parameter types, used only in messages.
            String currentSig = arrayToString(partypes);
            Class cls = Class
                    .forName("com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper");

            try {
                // getMethod sees only public methods; for a static method invoke ignores the
                // receiver argument.
                Method method = cls.getMethod(targetMethodName, partypes);
                method
                        .invoke(
                                com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper.class,
                                params);
            } catch (NoSuchMethodException ex) {
                // Wraps the lookup failure so the message names the signature that has no
                // overload.
                throw new BaseException("bad method: " + currentSig, ex );
            }
            // Reloads the copy from storage so the dates checked are the ones the checkout saved.
            Copy copy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            assertSameDay("Bad copy OUT for " + currentSig, test.expOut,
                    copy.getDateOut());
            assertSameDay("Bad copy DUE for " + currentSig, test.expDue,
                    copy.getDateDue());
    
            Collection<Audit> as = Audit.findByCopyID(copy.getCopyID());
            assertNotNull(as);
            // The copy is created in this call, so a single checkout should leave exactly one
            // audit for it.
            assertEquals("Bad audit count for " + currentSig, 1,as.size());
    
            Audit a = as.iterator().next();
            assertSameDay("Bad audit DUE for " + currentSig, test.expDue,
                    a.getDateDue());
            assertSameDay("Bad audit CREATED for " + currentSig,
                    test.expCreated, a.getCreated());
        } finally {
        	// remove all audits that may have been generated
        	setup.removeAllAuditAndAuditCopyRemovedRecords();
        	
            // remove all the adds we made for this doTest call.
            setup.removeAdds();
        }
    }

    
    /**
     * Joins each element's toString with ", " inside brackets; for Long.class and boolean.class it
     * gives "[class java.lang.Long, boolean]".
     */
    public static String arrayToString(Object[] objects) {
        StringBuilder result = new StringBuilder();
        result.append("[");
        for (int i = 0; i < objects.length; i++) {
            if (i > 0)
                result.append(", ");
            if (objects[i].getClass().equals(boolean.class)) {
                result.append(objects[i]);
            } else {
                result.append(objects[i].toString());
            }
        }
        result.append("]");
        return result.toString();
    }
	/**
	 * Compares only the calendar day, so differences in time of day between expected and stored
	 * values pass.
	 */
	private void assertSameDay(String message, Timestamp exp, Timestamp act)
			throws Exception {
		if (!TimestampHelper.truncToDay(exp).equals(TimestampHelper.truncToDay(act)))
			fail(message + "expected=" + exp + " actual=" + act);
	}
	
	
	/**
	 * Runs this class through the project's test runner when started from the command line.
	 */
	public static void main(String[] args) throws Exception {
        String[] testCaseName = {TestCircHelperTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	} 
	
	/**
	 * A new TestSuite holds no tests, so the condition is met and getSpecificTestMethods fills the
	 * suite; it is then wrapped in EntityTestSetup, which is kept in setup for doTest.
	 */
	public static junit.framework.Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if(testType != null || newSuite.countTestCases() < 1)
			newSuite = getSpecificTestMethods(TestCircHelperTest.class);
		
        setup = new EntityTestSetup(newSuite);

		return setup;
	} 
    
}
