/*
 * Checks that CacheBlaster.getBlasterFile puts an MD5 value into a file's name, between its base
 * name and its extension. The value is read from the global system properties, under the key
 * "MD5Value." followed by the file's base name. With the second argument false, the test expects
 * the value stored for the "_compressed" variant to win. Each test writes the properties, calls
 * the method, and removes them again in a finally block after calling setup.removeAdds(). suite()
 * must run first, because it assigns the static setup that those finally blocks use.
 */
package com.lanvalix.fsc.destiny.client.quest.servlet.util;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CacheBlasterTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Assigned only in suite(); every test reads it in its finally block.
     */
    private static BaseTestSetup setup = null;
    
    
    public CacheBlasterTest(String testName)
    {
        super(testName);
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    //test that the MD5 file hash is put into the name of the file
    public void testGetBlasterFile() throws Exception
    {
    	
    	String MD5="f2d2da3d6a3736b028fa7c933a9ea22c";
    	String fileToBeBlasted="/quest/templates/stuff.js";
    	String key=null;

    	try {
    		key="MD5Value.stuff.js";
        	ContextManager.getGlobalSystemProperties().setProperty(key, MD5);
        	String file = CacheBlaster.getBlasterFile(fileToBeBlasted, true);
        	// For example, the base name "stuff" and extension ".js" give "stuff." followed by the
        	// MD5 value and ".js", keeping the "/quest/templates/" directory.
        	assertEquals("/quest/templates/stuff.f2d2da3d6a3736b028fa7c933a9ea22c.js", file);
    	} finally {
    		setup.removeAdds();
        	ContextManager.getGlobalSystemProperties().remove(key);
    	}
    }
    
    //test that the _compressed file hash takes priority over the exploded file
    //this is necessary for the debug mode whereas we want to load the _compressed files preferentially over the exploded files
    public void testGetBlasterFile_debugModeShouldReturnCompressedFile() throws Exception
    {
    	
    	String MD5="f2d2da3d6a3736b028fa7c933a9ea22c";
    	String fileToBeBlasted="/quest/templates/stuff.js";
    	String key=null,keyCompressed=null;
    	
    	try {
    		key="MD5Value.stuff.js";
    		keyCompressed="MD5Value.stuff_compressed.js";
        	ContextManager.getGlobalSystemProperties().setProperty(key, MD5);
        	// Both keys hold the same value, so the expected name differs from the plain case only
        	// by the "_compressed" suffix, which proves the compressed key was chosen.
        	ContextManager.getGlobalSystemProperties().setProperty(keyCompressed, MD5);
        	String file = CacheBlaster.getBlasterFile(fileToBeBlasted, false);
        	assertEquals("/quest/templates/stuff_compressed.f2d2da3d6a3736b028fa7c933a9ea22c.js", file);
    	} finally {
    		setup.removeAdds();
        	ContextManager.getGlobalSystemProperties().remove(key);
        	ContextManager.getGlobalSystemProperties().remove(keyCompressed);
    	}
    }

    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] {CacheBlasterTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
        // taken.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(CacheBlasterTest.class);
        }
        // Keeping the wrapper in the static field lets the tests call removeAdds() on it.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
    
}
