/*
 * Checks that DestinyBeanUtilsBean.getBeanUtils().copyProperties copies like-named bean properties
 * from its second argument into its first. Two public inner bean classes serve as source and
 * target. TestVO2 matches TestVO1 and adds one property, so copying in each direction shows two
 * things: nulls overwrite values already set, and a property the source lacks stays as it was.
 * main runs the test in the text runner, and suite wraps the class's tests in
 * CommonUtilsTestSetup.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * begin-user-doc An automated JUnit test for DestinyBeanUtilsBean
 * end-user-doc
 */
public final class DestinyBeanUtilsTest extends TestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * begin-user-doc Constructor end-user-doc
	 */
	public DestinyBeanUtilsTest(String Name_) {
		super(Name_);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testDestinyBeanUtilCopiesProperties() throws Exception{
	    TestVO1 vo1 = new TestVO1();
	    TestVO2 vo2 = new TestVO2();
	    vo2.setNativeInt(-4);
	    vo1.setLongObject(new Long(1));
	    vo1.setNativeInt(3);
	    vo1.setStringObject("goodbye");
	    // vo2 is the source here: its null Long and String replace vo1's values instead of being
	    // skipped, and its -4 replaces 3.
	    DestinyBeanUtilsBean.getBeanUtils().copyProperties(vo1, vo2);
	    assertNull("Long object should be null", vo1.getLongObject());
	    assertNull("String object should be null",vo1.getStringObject());
	    assertEquals("int should have had -4 copied into it.",-4, vo1.getNativeInt());
	    
	    vo1 = new TestVO1();
        vo2 = new TestVO2();
        vo1.setLongObject(new Long(200));
        vo1.setNativeInt(12000);
        vo1.setStringObject("Hello");
        // Reverse direction: vo1 has no doesntExistInOtherVO, so that property on vo2 keeps its
        // null while the other three are copied.
        DestinyBeanUtilsBean.getBeanUtils().copyProperties(vo2, vo1);
        assertEquals("Long value not copied", 200, vo2.getLongObject().longValue());
        assertEquals("native int value not copied", 12000, vo2.getNativeInt());
        assertEquals("String value not copied", "Hello", vo2.getStringObject());
        assertNull("Doesntexitinothervo long object should still be null", vo2.getDoesntExistInOtherVO());
	}
	
	/**
	 * Bean with a Long, a String and an int, each exposed through a public getter and setter pair,
	 * which is what property copying discovers. As a non-static inner class, it needs an enclosing
	 * test instance, which the test method supplies.
	 */
	public class TestVO1{
	    
	    private Long longObject = null;
	    private String stringObject = null;
	    private int nativeInt;

        public Long getLongObject() {
            return longObject;
        }

        public void setLongObject(Long longObject) {
            this.longObject = longObject;
        }

        public String getStringObject() {
            return stringObject;
        }

        public void setStringObject(String stringObject) {
            this.stringObject = stringObject;
        }

        public int getNativeInt() {
            return nativeInt;
        }

        public void setNativeInt(int nativeInt) {
            this.nativeInt = nativeInt;
        }
	    
	    
	}
	
    /**
     * Has the same three properties as TestVO1 plus doesntExistInOtherVO, which has no counterpart
     * there and so shows what happens to an unmatched target property.
     */
    public class TestVO2{
        
        private Long longObject = null;
        private String stringObject = null;
        private int nativeInt;
        private Long doesntExistInOtherVO = null;

        public Long getLongObject() {
            return longObject;
        }

        public void setLongObject(Long longObject) {
            this.longObject = longObject;
        }

        public String getStringObject() {
            return stringObject;
        }

        public void setStringObject(String stringObject) {
            this.stringObject = stringObject;
        }

        public int getNativeInt() {
            return nativeInt;
        }

        public void setNativeInt(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public Long getDoesntExistInOtherVO() {
            return doesntExistInOtherVO;
        }

        public void setDoesntExistInOtherVO(Long doesntExistInOtherVO) {
            this.doesntExistInOtherVO = doesntExistInOtherVO;
        }
        
        
    }

	/**
	 * begin-user-doc Execute the test cases in console mode End-user-doc
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		BasicConfigurator.configure();
		// Enables DEBUG for this class's logger once BasicConfigurator has attached a console
		// appender.
		Logger
				.getLogger(DestinyBeanUtilsTest.class.getName()).setLevel(
						Level.DEBUG);

		String[] testCaseName = { DestinyBeanUtilsTest.class.getName() };
		TestRunner.main(testCaseName);
	}

	/**
	 * begin-user-doc Returns the test suite end-user-doc
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// The new suite holds no tests, so the condition holds and the suite is built from all
		// test methods of the class regardless of test_type.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = new TestSuite(DestinyBeanUtilsTest.class);
		}
		return new CommonUtilsTestSetup(newSuite);
	}

}
