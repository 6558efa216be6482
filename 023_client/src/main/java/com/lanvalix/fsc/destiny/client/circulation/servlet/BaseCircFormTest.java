/*
 * Checks that CheckoutForm.getSoundFile returns the default sound paths: twotone.wav when the flag
 * is true and modiferz.wav when it is false. It first checks this with mini device ID 0. It then
 * clears the store's all-is-well and attention-needed sounds and checks again with device ID 1.
 * The shared site admin store's device ID is saved first and put back in finally.
 */
package com.lanvalix.fsc.destiny.client.circulation.servlet;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This test class tests the BaseCircForm methods.
 *
 */
public final class BaseCircFormTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public BaseCircFormTest(String testName) {
        super(testName);
    }

    // /////////////////////////////////////////////////////////
    // Variables used for setUp and tearDown

    private static BaseTestSetup setup = null;

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testGetSoundFile() throws Exception {
        SessionStoreProxy store = setup.getSiteAdminSessionStore();
        // Saved so the shared store's device ID can be restored after the test, even when an
        // assertion fails.
        int savedMiniDestinyDeviceID = store.miniDestinyDeviceID();
        try {
        	
        	// Test default values
        	store.setMiniDestinyDeviceID(0);
        	assertEquals("/images/sounds/twotone.wav", CheckoutForm.getSoundFile(store,true));
        	assertEquals("/images/sounds/modiferz.wav", CheckoutForm.getSoundFile(store,false));
        	        		
        	// Test defaults when dealing with mini destiny
        	store.setSoundAllIsWell(null);
        	// With both custom sounds set to null, getSoundFile has to fall back to the same
        	// default paths.
        	store.setSoundAttentionNeeded(null);
        	
        	// Device ID 1 checks the mini device case, which still expects the default files.
        	store.setMiniDestinyDeviceID(1);
	    	assertEquals("/images/sounds/twotone.wav", CheckoutForm.getSoundFile(store,true));
	    	assertEquals("/images/sounds/modiferz.wav", CheckoutForm.getSoundFile(store,false));
        } finally {
        	store.setMiniDestinyDeviceID(savedMiniDestinyDeviceID);
        }
        
    	
    }

    // /////////////////////////////////////////////////////////
    // main and suite

    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { BaseCircFormTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    } // main

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BaseCircFormTest.class);
        }

        // Only suite() assigns setup; the test calls setup.getSiteAdminSessionStore(), so it
        // relies on running through this suite.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
