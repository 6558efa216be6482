/*
 * Tests DisplayHelper.findMaxRowsToDisplay against the MAX_ROWS_DISPLAYED_FOR_PAGING system
 * property. It expects the default 25 when the property is unset, not numeric, 0 or -1, and the
 * property's own value for 1 and 5. Each test calls setup.trackAdds before adding properties and
 * setup.removeAdds in finally, so later tests see no leftover property.
 */
package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DisplayHelperTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
	public DisplayHelperTest(String name) {
		super(name);
	}
    
    /**
     * Assigned in suite(); the property tests call trackAdds, add and removeAdds on it.
     */
    public static BaseTestSetup setup = null;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testFindMaxRowsToDisplay_UsesDefaultIfNoPropertySet() throws Exception{
		assertEquals("default value", 25, DisplayHelper.findMaxRowsToDisplay());
	}

	public void testFindMaxRowsToDisplay_UsesDefaultIfInvalidPropertySet() throws Exception{
		TestSystemProperty pageProperty = null;
		try{
			// Called before add so the later removeAdds knows which properties to undo.
			setup.trackAdds();
			pageProperty = new TestSystemProperty("MAX_ROWS_DISPLAYED_FOR_PAGING","*x#(1D");
        	setup.add(pageProperty);
			assertEquals("default value", 25, DisplayHelper.findMaxRowsToDisplay());
		}finally{
			setup.removeAdds();
		}
	}

	public void testFindMaxRowsToDisplay_UsesDefaultIfOutOfRangePropertySet() throws Exception{
		try{
			setup.trackAdds();
			// 0 and -1 are treated as out of range, so both give 25.
			TestSystemProperty zeroProperty = new TestSystemProperty("MAX_ROWS_DISPLAYED_FOR_PAGING",0L);
			setup.add(zeroProperty);
			assertEquals("default value", 25, DisplayHelper.findMaxRowsToDisplay());
			// The zero property is removed before the negative one is added, so only -1 is present
			// for the second check.
			BaseTestSetup.remove(zeroProperty);
			TestSystemProperty negativeProperty = new TestSystemProperty("MAX_ROWS_DISPLAYED_FOR_PAGING",-1L);
			setup.add(negativeProperty);
			assertEquals("default value", 25, DisplayHelper.findMaxRowsToDisplay());
		}finally{
			setup.removeAdds();
		}
	}

	public void testFindMaxRowsToDisplay_UsesWellFormedPropertyOverride() throws Exception{
		TestSystemProperty testProperty = null;
		try{
			setup.trackAdds();
			testProperty = new TestSystemProperty("MAX_ROWS_DISPLAYED_FOR_PAGING",1L);
			setup.add(testProperty);
			assertEquals("value",1, DisplayHelper.findMaxRowsToDisplay());
			// After removal the default of 25 comes back, so the value is read again on each call
			// rather than kept from the earlier call.
			BaseTestSetup.remove(testProperty);
			assertEquals("default value again", 25, DisplayHelper.findMaxRowsToDisplay());
			testProperty = new TestSystemProperty("MAX_ROWS_DISPLAYED_FOR_PAGING",5L);
			setup.add(testProperty);
			assertEquals("default value", 5, DisplayHelper.findMaxRowsToDisplay());
			
		}finally{
			setup.removeAdds();
		}
		// Checked after removeAdds, which shows that the cleanup left no override behind.
		assertEquals("default value again", 25, DisplayHelper.findMaxRowsToDisplay());
		
		
	}

	public static void main(String[] args) {
		String[] testCaseName = { DisplayHelperTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	} // main

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(DisplayHelperTest.class);
		}

		setup = new BaseTestSetup(newSuite);
		return setup;
	}

}
