/*
 * Checks that DestinyHelpHelper.encryptForDestinyHelp turns fixed inputs into fixed outputs. Each
 * input joins its fields with "|-|-|", and each expected string is compared exactly. The result
 * must therefore be deterministic: the same input always gives the same output. Any change to the
 * algorithm, key or encoding breaks every assertion here. setup is assigned in suite(), but this
 * test does not use it.
 */
package com.lanvalix.fsc.destiny.client.common.jsptag;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DestinyHelpHelperTest extends DestinyTestCase
    {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public DestinyHelpHelperTest(String testName)
    {
        super(testName);
    }

    private static BaseTestSetup setup = null;
    
    public BaseTestSetup getSetup()
    {
        return setup;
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
    
    /**
     * Each assertion passes one input string and compares the result with a fixed expected value.
     * The first three inputs have four fields ending in "en".
     */
    public void testEncryptForDestinyHelp() throws Exception
    {
        assertEquals("helpFileName=null", 
                "JArE6D4/GAL7o4YT3cFeehZ8ID2rWdLEnTfoIfYOcD5DAAW6KjcvHGQ7+fAqHcSJ",
            DestinyHelpHelper.encryptForDestinyHelp("744216563126110|-|-|135|-|-|20160408|-|-|en"));
        
        assertEquals("helpFileName=d_delete_last_copy_deletes_title.htm", 
            "Dy06ZND+ovhwEGP6TAFvuBZ8ID2rWdLEnTfoIfYOcD5DAAW6KjcvHGQ7+fAqHcSJ",
            DestinyHelpHelper.encryptForDestinyHelp("846173520307764|-|-|135|-|-|20160408|-|-|en"));
        
        assertEquals("helpFileName=d_check_shelf_order.htm", 
            "jMk8Qy+oSBa7LbrJCFJdHhZ8ID2rWdLEnTfoIfYOcD5DAAW6KjcvHGQ7+fAqHcSJ",
            DestinyHelpHelper.encryptForDestinyHelp("156446807113840|-|-|135|-|-|20160408|-|-|en"));
                        
        // This input has only three fields, with no trailing language field, and its expected
        // output is longer than the others.
        assertEquals("spanish mode quest", 
            "j0JuCxMJwAm51RliP+gKGEhvQGOM6eX1mb+0rBaJwKiVJdMYAj7JFxEs/dSe2Fm+9jrk5hH7vbk=",
            DestinyHelpHelper.encryptForDestinyHelp("F6C58831B020C26F2A9A2591C9B565E9|-|-|135|-|-|20160408"));
    }

    public static void main(String[] args) 
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { DestinyHelpHelperTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * This method is used by the harness to dynamically get our suite of tests
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // The new suite is always empty, so the test methods always come from
        // getSpecificTestMethods.
        if ((testType != null) || ( (newSuite == null) || (newSuite.countTestCases() < 1) ) )
        {
            newSuite = getSpecificTestMethods(DestinyHelpHelperTest.class);
        }
        
        // Wraps the suite in a BaseTestSetup and keeps it in the static field returned by
        // getSetup.
        setup = new BaseTestSetup(newSuite);
        
        return setup;
    }
}
