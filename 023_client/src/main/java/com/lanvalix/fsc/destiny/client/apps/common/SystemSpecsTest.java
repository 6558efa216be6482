/*
 * Unit tests fix the expected answers of SystemSpecs for five checks: which service pack text
 * passes for an OS code, how two version strings compare, how many entries the supported OS table
 * holds, the status number for each OS code, and the "32"/"64" data model string. The answers
 * depend on static state in UpgradeInfo. Tests that leave it reset expect installer answers, and
 * tests that first call UpgradeInfo.setRunningClass with an Upgrade expect upgrader answers. Every
 * expected value is written out by hand, so any change to SystemSpecs' tables has to be copied
 * here value by value. main and suite run the class standalone or under automated tools.
 */
package com.lanvalix.fsc.destiny.client.apps.common;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.Upgrade;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.util.SystemCheck;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

public class SystemSpecsTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public SystemSpecsTest(String name) {
	super(name);
    }

    /**
     * The reset runs before super.setUp so the superclass setup already sees cleared UpgradeInfo
     * state. Without it, an Upgrade running class left by an earlier upgrader test would make
     * SystemSpecs give upgrader answers. The installer tests would then fail, or pass for the
     * wrong reason, depending on test order.
     */
    public void setUp() throws Exception {
	UpgradeInfo.reset();
	super.setUp();
    }

    /**
     * Resetting again after the test keeps the Upgrade running class set by the upgrader tests
     * from outliving the test. Any code that reads UpgradeInfo between tests, outside setUp, then
     * sees cleared state.
     */
    public void tearDown() throws Exception {
	UpgradeInfo.reset();
	super.tearDown();
    }

    /**
     * Each call passes null as the first argument, an OS code and the service pack text, and
     * expects a boolean. The running class is never set here, so these are installer answers. For
     * most codes the service pack number has to reach a minimum. A few codes accept any readable
     * service pack text. Null, empty or unreadable text fails for every code tested.
     */
    public void testIsOSValidServicePackForInstaller() throws Exception {

	// NT 4 test
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 1"));
	// "1a" fails and "2a" passes, so a letter after the number does not block reading it. The
	// verdict follows the digit: 1 is below this code's minimum and 2 meets it.
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 1a"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 2"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 2a"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 3"));

	// 2000 test
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,131200, "Service Pack 1"));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,131200, "Service Pack 2"));

	assertEquals(false, SystemSpecs.isOSValidServicePack(null,268566656, "Service Pack 1"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,268566656, "Service Pack 2"));

	assertEquals(true, SystemSpecs.isOSValidServicePack(null,131200, "Service Pack 3"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,131200, "Service Pack 4"));

	// Null and empty text give false rather than an exception. Callers can therefore pass an
	// unread service pack value straight through.
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, "SP1"));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, null));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, ""));

	// XP test
	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,590848,"SP 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,590848,"SP 2"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,590848,"SP 2"));

	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,269353984, "SP 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,269353984, "SP 2"));

	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "SP 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "SP 2"));

	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,271582208, "SP 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,271582208, "SP 2"));

	     // Text after the number, such as ", v.767, stuff random", and lower-case wording leave
	     // the verdict unchanged. Every line here fails only because the number read is 1.
	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "Service Pack 1, v.667"));
	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "Service Pack 1, v.767"));
	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "Service Pack 1, v.767, stuff random"));
	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "service pack 1, v.767, stuff random"));

	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "Service Pack 2, v.667"));
	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "SP 1, v.667"));
	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "SP1, v.667"));
	     // Text that names no service pack, such as "hi", fails even though it is neither null nor
	     // empty.
	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "hi"));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, ""));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "SP 1"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "SP 2"));

	assertEquals(false, SystemSpecs.isOSValidServicePack(null,271582208, ""));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,271582208, "SP 1"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,271582208, "SP 2"));

	// Embedded XP test similar to regular XP
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,262656, "Service Pack 1"));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,268698112, "Service Pack 1"));

	assertEquals(true, SystemSpecs.isOSValidServicePack(null,262656, "Service Pack 2"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,268698112, "Service Pack 2"));

	assertEquals(false, SystemSpecs.isOSValidServicePack(null,262656, "Service Pack 1"));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,268698112, "Service Pack 1"));

	assertEquals(true, SystemSpecs.isOSValidServicePack(null,262656, "Service Pack 2"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,268698112, "Service Pack 2"));

	// 64 bit XP test similar to regular XP
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,8389120, "Service Pack 2"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,276824576, "Service Pack 2"));

	assertEquals(false, SystemSpecs.isOSValidServicePack(null,8389120, "Service Pack 1"));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,276824576, "Service Pack 1"));

	assertEquals(true, SystemSpecs.isOSValidServicePack(null,16777728, "Service Pack 2"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,285213184, "Service Pack 2"));

	assertEquals(false, SystemSpecs.isOSValidServicePack(null,16777728, "Service Pack 1"));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,285213184, "Service Pack 1"));

	// Embedded unused
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,598016, "SP 1"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,598016, "SP 1"));

	// Embedded XP test similar to regular XP
	// while these operating systems might not be allowed
	// lets still test them
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,269361152, "SP 1"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,269361152, "SP 1"));

	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1"));

	assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 1"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 1"));

	// For 335872 every wording with a readable number passes: lower case, trailing text, and "SP1"
	// with no space. Only text that names no service pack, empty text or null fails.
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "Service Pack 1, v.667"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "Service Pack 1, v.767"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "Service Pack 1, v.767, stuff random"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "service pack 1, v.767, stuff random"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "Service Pack 2, v.667"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1, v.667"));
	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP1, v.667"));

	assertEquals(false, SystemSpecs.isOSValidServicePack(null,335872, "hi"));

	assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 1"));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,335872, ""));
	assertEquals(false, SystemSpecs.isOSValidServicePack(null,335872, null));

	// Embedded XP SP 2
	// while these operating systems might not be allowed
	// lets still test them
        // XP
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,266240, "Service Pack 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,268701696,"Service Pack 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,266240, "Service Pack 2"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,268701696,"Service Pack 2"));

        // Embedded XP unused
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,266240, "Service Pack 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,268701696,"Service Pack 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,266240, "Service Pack 2"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,268701696,"Service Pack 2"));

	  	// 64 bit XP This OS is allowed for install so we must pass!
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,8392704, "Service Pack 2"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,276828160,"Service Pack 2"));

	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,8392704, "Service Pack 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,276828160,"Service Pack 1"));

	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,16781312, "Service Pack 2"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,285216768,"Service Pack 2"));

	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,16781312, "Service Pack 1"));
	     assertEquals(true, SystemSpecs.isOSValidServicePack(null,285216768,"Service Pack 1"));

	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,16781312, ""));
	     assertEquals(false, SystemSpecs.isOSValidServicePack(null,16781312, null));
	// END XP TEST!
    }

    /**
     * The Upgrade must be registered before the first SystemSpecs call, because the answers below
     * are upgrader answers. For the code and text pairs checked in both this test and the
     * installer test, the expected verdicts are the same. This test adds further cases, such as
     * Service Pack 3 for 268566656 and "SP 2" for 335872.
     */
    public void testIsOSValidServicePackForUpgrader() throws Exception {

    	UpgradeInfo.setRunningClass(new Upgrade(false));

        // NT 4 test
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 1"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 1a"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 2a"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,256, "Service Pack 3"));

        // 2000 test
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,131200, "Service Pack 1"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,131200, "Service Pack 2")); // Service Pack 2 for Windows 2000 is not allowed

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,268566656, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,268566656, "Service Pack 3"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,131200, "Service Pack 3"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,131200, "Service Pack 4"));

        assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, "SP1"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, null));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,256, ""));

        // XP test
        assertEquals(true,SystemSpecs.isOSValidServicePack(null, 590848,"SP 2"));
        assertEquals(true,SystemSpecs.isOSValidServicePack(null, 590848,"SP 2"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,269353984, "SP 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,269353984, "SP 2"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "SP 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "SP 2"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271582208, "SP 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271582208, "SP 2"));

        // With number 2, trailing text and lower case still pass for 328704.
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "Service Pack 2, v.667"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "Service Pack 2, v.767"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "Service Pack 2, v.767, stuff random"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "service pack 2, v.767, stuff random"));

        // "Service Pack 3" passing shows the number is compared against a minimum, not matched
        // exactly. "SP2" with no space shows the missing space does not stop the number being
        // read.
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "Service Pack 3, v.667"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "SP 2, v.667"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "SP2, v.667"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "hi"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "SP 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,328704, "SP 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271582208, "SP 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271582208, "SP 2"));

        // Service Pack 1 still fails for these XP codes when the running class is an Upgrade.
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "Service Pack 1, v.667"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,328704, "SP 1"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,271582208, "SP 1"));

        // Embedded XP test similar to regular XP
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,262656, "Service Pack 1"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,268698112, "Service Pack 1"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,262656, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,268698112, "Service Pack 2"));

        assertEquals(false, SystemSpecs.isOSValidServicePack(null,262656, "Service Pack 1"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,268698112, "Service Pack 1"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,262656, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,268698112, "Service Pack 2"));

        // 64 bit XP
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,8389120, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,276824576, "Service Pack 2"));

        assertEquals(false, SystemSpecs.isOSValidServicePack(null,8389120, "Service Pack 1"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,276824576, "Service Pack 1"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,16777728, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,285213184, "Service Pack 2"));

        assertEquals(false, SystemSpecs.isOSValidServicePack(null,16777728, "Service Pack 1"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,285213184, "Service Pack 1"));

        // Embedded XP unused
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,598016, "SP 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,598016, "SP 1"));

        // Embedded XP test similar to regular XP
        // while these operating systems might not be allowed
        // lets still test them
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,269361152, "SP 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,269361152, "SP 1"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 1"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "Service Pack 1, v.667"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "Service Pack 1, v.767"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "Service Pack 1, v.767, stuff random"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "service pack 1, v.767, stuff random"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "Service Pack 2, v.667"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1, v.667"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP1, v.667"));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,335872, "hi"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 1"));

        // 335872 accepts Service Pack 2 as well as 1, so its rule has no upper bound.
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,335872, "SP 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,271589376, "SP 2"));


        // Empty and null text fail here as in the installer test.
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,335872, ""));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,335872, null));

        // Embedded XP SP 2
        // XP
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,266240, "Service Pack 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,268701696,"Service Pack 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,266240, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,268701696,"Service Pack 2"));

       // Embedded XP unused
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,266240, "Service Pack 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,268701696,"Service Pack 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,266240, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,268701696,"Service Pack 2"));

        // 64 bit XP
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,8392704, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,276828160,"Service Pack 2"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,8392704, "Service Pack 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,276828160,"Service Pack 1"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,16781312, "Service Pack 2"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,285216768,"Service Pack 2"));

        assertEquals(true, SystemSpecs.isOSValidServicePack(null,16781312, "Service Pack 1"));
        assertEquals(true, SystemSpecs.isOSValidServicePack(null,285216768,"Service Pack 1"));

        assertEquals(false, SystemSpecs.isOSValidServicePack(null,16781312, ""));
        assertEquals(false, SystemSpecs.isOSValidServicePack(null,16781312, null));
    }

    /**
     * The first argument acts as the required minimum and the second as the version found. The
     * expected result is true only when both parse and the second is at least the first. Both
     * strings are compared part by part, splitting on dots and reading each part as a number.
     * Null, empty, or a part with letters such as "3.0a" gives false in either position.
     */
    public void testIsValidVersion() throws Exception {
	// message missing
	assertEquals(false, SystemSpecs.isValidVersion(null, "3.1"));

	// various missing / null cases
	assertEquals(false, SystemSpecs.isValidVersion("3.1", null));
	assertEquals(false, SystemSpecs.isValidVersion("", "3.1"));
	assertEquals(false, SystemSpecs.isValidVersion("3.1", ""));

	// don't worry about all the bizarre syntax mistakes that get returned from getCurrentVersion yet
	assertEquals(false, SystemSpecs.isValidVersion("3.0a", "3.0"));
	assertEquals(false, SystemSpecs.isValidVersion("3.0", "3.0a"));

	// strange cases
	assertEquals(false, SystemSpecs.isValidVersion("3.1", "3.0.5523.12"));
	assertEquals(false, SystemSpecs.isValidVersion("3.1", "3.0"));
	// The first parts decide at once: 3 < 5, so the check fails, however many parts either string
	// has.
	assertEquals(false, SystemSpecs.isValidVersion("5", "3.0"));
	// 6 = 6 and 00 = 00, then 2600 < 2800 in the third part decides false. The last part, 1105
	// against 1106, is never compared.
	assertEquals(false, SystemSpecs.isValidVersion("6.00.2800.1106", "6.00.2600.1105"));
	assertEquals(false, SystemSpecs.isValidVersion("6.00.2800.1106", "6.00.2600.0"));
	assertEquals(false, SystemSpecs.isValidVersion("3.1.222.0", "3.1"));
	assertEquals(false, SystemSpecs.isValidVersion("3.1.2", "3.1.0"));

	// valid cases
	assertEquals(true, SystemSpecs.isValidVersion("2.0", "3.1.61"));
	// "3" against "3.0" passes, so equal versions are accepted and a missing part matches a zero.
	assertEquals(true, SystemSpecs.isValidVersion("3", "3.0"));
	assertEquals(true, SystemSpecs.isValidVersion("3.0", "3.0.5523.12"));
	assertEquals(true, SystemSpecs.isValidVersion("3.1", "3.1.222.0"));
	// 5 > 3 decides true even though the found version has only one part.
	assertEquals(true, SystemSpecs.isValidVersion("3.1.222.0", "5"));
	assertEquals(true, SystemSpecs.isValidVersion("3.1.0", "3.1.2"));
	assertEquals(true, SystemSpecs.isValidVersion("6.00.2800.1106", "6.00.2800.1476"));
	// Parts are read as numbers, so "00" counts as 0. The third part, 0 < 2800, then gives true.
	assertEquals(true, SystemSpecs.isValidVersion("7.00.00.00", "7.00.2800.1106"));
    }


    /**
     * Only the array length is checked, with no running class set. Swapping one table entry for
     * another would not change this result.
     */
    public void testGetSupportedOSes_Installer() throws Exception {

	// caution! changing the SupportedOS matrix requires a change to this test!!! Don't just tweak it to get the test to pass!!!
	assertEquals("You added some OSes to the Installer matrix? I hope you updated the other units in this suite!", 129, SystemSpecs.getSupportedOSes().length);
    }
    
    
    /**
     * This is the same static call as the installer count. The length changes from 129 to 136 only
     * because of the Upgrade registered on the next line.
     */
    public void testGetSupportedOSes_Upgrader() throws Exception {
	
    	UpgradeInfo.setRunningClass(new Upgrade(false));
    	
    	// caution! changing the upgrader SupportedOS matrix requires a change to this test!!! Don't just tweak it to get the test to pass!!!
	assertEquals("You added some OSes to the Upgrader matrix? I hope you updated the other units in this suite!", 136, SystemSpecs.getSupportedOSes().length);
    }

    /**
     * getOSStatus is expected to return 1 for allowed, 0 for blocked and 2 for allowed with a
     * warning. The arrays hold raw OS codes. Each code is checked on its own, so a failure names
     * the first mismatching OS and stops the test there.
     */
    public void testGetOSStatus_Installer() throws Exception {

	// caution! changing the SupportedOS matrix requires a change to this test!!! Don't just tweak it to get the test to pass!!!

	// ALL combinations need to be hardcoded as this is TESTING a matrix.

	// OSes expected to be allowed with a warning
	int[] warning = {131200, 268566656, 256, 268435712, 262400, 268697856, 328704, 590848, 918528, 269353984,
		271582208, 269026304, 262656, 268698112, 268764160, 8389120, 276824576, 16777728, 285213184};

	// OSes expected to be allowed
	int[] allowed = {8392704, 276828160, 16781312, 285216768, 266240, 268701696, 16384, 268451840, 147456,
		268582912, 100696064, 369131520, 67141632, 335577088};

	// OSes expected to be blocked
	int[] blocked = {128, 537002112, 1048832, 269484288, 536871168, 2097408, 270532864, 33554688, 301990144, 524544,
		64, 268435520, 524352, 268959808, 4194368, 272629824, 553648640, 269287936, 852480, 512, 1024, 69632,
		4096};


	// getOSDescription only feeds the failure messages; the status itself comes from SystemSpecs
	// alone.
	SystemCheck sysCheck = new SystemCheck();	// just a helper class to get the description for the int value

	// Each loop compares one list against its expected status. Adding a code to the right array is
	// enough to cover it.
	for(int i = 0; i < allowed.length; i++) {
	   assertEquals("Should allow " + sysCheck.getOSDescription(allowed[i]), 1, SystemSpecs.getOSStatus(allowed[i]));
	}

	for(int i = 0; i < blocked.length; i++) {
	   assertEquals("Should not allow " + sysCheck.getOSDescription(blocked[i]), 0, SystemSpecs.getOSStatus(blocked[i]));
	}

	for(int i = 0; i < warning.length; i++) {
	   assertEquals("Should not warn " + sysCheck.getOSDescription(warning[i]), 2, SystemSpecs.getOSStatus(warning[i]));
	}
    }

    /**
     * The same codes can get a different status once an Upgrade is the running class. For example,
     * 1048832 and 2097408 are blocked in the installer lists but only warned here. 135168 is
     * listed as allowed only in this test.
     */
    public void testGetOSStatus_Upgrader() throws Exception {

    	UpgradeInfo.setRunningClass(new Upgrade(false));

    	// supported OSes
	int[] allowed = {135168, 8392704, 276828160, 16781312, 285216768, 266240, 268701696, 268570624, 16384,
		268451840, 147456, 268582912, 100696064, 369131520, 67141632, 335577088};

        // OSes allowed with a warning
	int[] warn = {131200, 268566656, 256, 268435712, 262400, 268697856, 328704, 590848, 271582208, 269353984,
		271582208, 269026304, 268764160, 262656, 268698112, 8389120, 276824576, 16777728, 285213184, 1048832,
		269484288, 2097408, 270532864, 33554688, 301990144};

	// unsupported OSes
	int[] blocked = {128, 537002112, 537919744, 536871168, 538968320, 570425600, 537395264, 541065280, 268435520,
		64, 512, 1024, 269287936, 852480, 4096, 659456, 69632, 536875008, 537530368, 536940544, 537006080,
		268439552, 269094912, 268505088, 524544, 268960000, 524352, 268959808};


	// The helper is used only to turn codes into readable failure text.
	SystemCheck sysCheck = new SystemCheck();	// just a helper class to get the description for the int value

	// Allowed codes are checked first, then warned codes, then blocked ones. Each assertion stands
	// alone, so the order only decides which failure is reported first.
	for(int i = 0; i < allowed.length; i++)
	{
            assertEquals("Should allow " + sysCheck.getOSDescription(allowed[i]), 1, SystemSpecs.getOSStatus(allowed[i]));
        }

	for(int i = 0; i < warn.length; i++)
	{
            assertEquals("Should warn for " + sysCheck.getOSDescription(warn[i]), 2, SystemSpecs.getOSStatus(warn[i]));
        }
	
	for(int i = 0; i < blocked.length; i++)
        {
	    assertEquals("Should not allow " + sysCheck.getOSDescription(blocked[i]), 0, SystemSpecs.getOSStatus(blocked[i]));
	}
    }
    
    /**
     * getOSDataModel maps an OS code to the string "32" or "64", not to a number.
     */
    public void testGetOSDataModel() throws Exception
    {
	// unsupported OSes
	assertEquals("32",SystemSpecs.getOSDataModel(0));
	assertEquals("32",SystemSpecs.getOSDataModel(2048));
      
	// installer OSes for 32 bit
	assertEquals("32",SystemSpecs.getOSDataModel(1));
	assertEquals("32",SystemSpecs.getOSDataModel(4));
	assertEquals("32",SystemSpecs.getOSDataModel(1024));
	assertEquals("32",SystemSpecs.getOSDataModel(2));
	assertEquals("32",SystemSpecs.getOSDataModel(16));
	assertEquals("32",SystemSpecs.getOSDataModel(32));
	assertEquals("32",SystemSpecs.getOSDataModel(512));
	assertEquals("32",SystemSpecs.getOSDataModel(64));
	assertEquals("32",SystemSpecs.getOSDataModel(4194368));
	assertEquals("32",SystemSpecs.getOSDataModel(524352));
	assertEquals("32",SystemSpecs.getOSDataModel(256));
	assertEquals("32",SystemSpecs.getOSDataModel(524544));
	assertEquals("32",SystemSpecs.getOSDataModel(262400));
	assertEquals("32",SystemSpecs.getOSDataModel(1048832));
	assertEquals("32",SystemSpecs.getOSDataModel(2097408));
	assertEquals("32",SystemSpecs.getOSDataModel(33554688));
	assertEquals("32",SystemSpecs.getOSDataModel(131200));
	assertEquals("32",SystemSpecs.getOSDataModel(65664));
      
	// installer OSes for 64 bit
	assertEquals("64",SystemSpecs.getOSDataModel(537002112));
	assertEquals("64",SystemSpecs.getOSDataModel(268566656));
	assertEquals("32",SystemSpecs.getOSDataModel(256));
	assertEquals("64",SystemSpecs.getOSDataModel(536871168));
	assertEquals("64",SystemSpecs.getOSDataModel(268435712));
	assertEquals("32",SystemSpecs.getOSDataModel(262400));
	assertEquals("64",SystemSpecs.getOSDataModel(537133312));
	assertEquals("64",SystemSpecs.getOSDataModel(268697856));
	assertEquals("32",SystemSpecs.getOSDataModel(4096));
	assertEquals("64",SystemSpecs.getOSDataModel(268439552));
	assertEquals("32",SystemSpecs.getOSDataModel(16384));
	assertEquals("64",SystemSpecs.getOSDataModel(268451840));
	assertEquals("32",SystemSpecs.getOSDataModel(67141632));
	assertEquals("64",SystemSpecs.getOSDataModel(335577088));
	assertEquals("32",SystemSpecs.getOSDataModel(100696064));
	assertEquals("64",SystemSpecs.getOSDataModel(369131520));
    }

    /**
     * Configuration runs first so it is in place before DestinyTestRunner starts any test in this
     * class.
     */
    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();

	// The fully qualified class name is the single argument handed to the runner.
	String[] testCaseName = { SystemSpecsTest.class.getName() };
	DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the TestSuite used by automated testing tools. The suite starts
     * out empty, so the specific test methods of this class are always
     * collected.
     *
     * @return a TestSetup wrapping the collected TestSuite
     * @see TestSetup
     * @see TestSuite
     */
    public static Test suite() {
        // The property is read here, but it cannot change the outcome; the condition below is
        // driven by the empty suite.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A freshly built TestSuite with no tests returns 0 from countTestCases(), so the last
        // clause alone makes this branch run.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
                // getSpecificTestMethods is not declared in this class, so it is inherited through
                // DestinyTestCase. It is given this class to gather its test methods.
                newSuite = getSpecificTestMethods(SystemSpecsTest.class);
        }

        // JUnit's TestSetup runs its own setUp and tearDown once around the whole suite, and by
        // default they do nothing. Each test's own setUp and tearDown still reset UpgradeInfo.
        return new TestSetup(newSuite);
    }
}
