/*
 * Unit tests for SystemInfoStep, the upgrade pre-check that turns values held in the shared static
 * UpgradeInfo (detected memory in bytes, a detected OS code, a service-pack string, the JVM data
 * model and the local-database flag) into StepInfo entries whose status the tests read as 0 for
 * pass, 1 for fail and 2 for warn. Each test writes those values, calls one check method or run(),
 * and then reads the step's HTML output list, either by index or by entry name through
 * TESTONLY_getStep. suite() must build the static BaseTestSetup before any test runs, because
 * setUp takes the test database connection from it. tearDown resets UpgradeInfo after every test.
 * The table-driven tests loop over parallel arrays of OS code and service-pack string, each paired
 * with an expected outcome.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.test;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.Upgrade;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.StepInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.checker.SystemInfoStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.SystemCheck;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test class for SystemInfoStep.
 * 
 */
public final class SystemInfoStepTest extends DestinyTestCase {
	/**
	 * Marks this test as a unit test.
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;

	/**
	 * Stays null until suite() assigns it. setUp calls setup.getConnection() and the memory tests
	 * call its add methods, so the tests only work when run through suite().
	 */
	private static BaseTestSetup setup = null;

	public SystemInfoStepTest(String testName) {
		super(testName);
	}

	/**
	 * Gives every test the same UpgradeInfo baseline: one database on the test connection, the
	 * JDBC driver loaded, the SA connection and a running Upgrade instance. The tests then layer
	 * their own properties on top.
	 */
	@Override
	public void setUp() throws Exception {
		// The base class is set up first, so its state exists before UpgradeInfo is filled in.
		super.setUp();

		// A one-element database list whose only entry uses the BaseTestSetup connection. This
		// line dereferences the static setup, so it fails if suite() has not run.
		List<Database> list = new ArrayList<Database>();
		Database db = new Database();
		list.add(db);
		db.setConnection_TestingOnly(setup.getConnection());

		UpgradeHelper.loadJDBCDriver_ForTesting();
		UpgradeInfo.setDatabases(list);
		UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
		UpgradeInfo.setRunningClass(new Upgrade(false));
	}

	/**
	 * The base class tears down first. The UpgradeInfo reset follows because UpgradeInfo is static
	 * and shared by every test in this class.
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
		UpgradeInfo.reset();
	}

	/**
	 * The memory property is read as a byte count: 1024 bytes is shown as "1 KB", far below the 2
	 * GB minimum named in the message. With a local database server, the application-server RAM
	 * check therefore fails with status 1.
	 */
	public void testAppServerAndDbLocalLessThan2GB() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		TestSite site = new TestSite();
		try {
			// trackAdds is called before the site is added. The finally block pairs it with
			// removeAdds, so the cleanup runs even when an assertion fails.
			setup.trackAdds();
			setup.add(site);
			UpgradeInfo.getUpgradeProperties().put("app.precheck.memory",
					"1024");
			UpgradeInfo.setLocalDBServer(true);
			step.checkApplicationServerRAM();
			// The fresh step has produced no other output, so the RAM result is expected as entry
			// 0.
			StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("Step should fail", 1, info.status);
			assertEquals(
					"incorrect message",
					"We have detected 1 KB of memory on this machine. We require at least 2 GB for Destiny installations.",
					info.message);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * 4718592000 bytes is 4500 MiB (4500 × 1048576). That is above the 2 GB minimum but below the
	 * recommended 8589934592 bytes (8 GiB, 8192 MiB), so the check must warn with status 2 instead
	 * of failing.
	 */
	public void testAppServerMoreThanMinimumLessThanRecommended()
			throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		try {
			setup.trackAdds();
			TestSite[] sites = TestSite.createArray(2);
			setup.add(sites);
			long actualBytes = 4718592000L;
			long recBytesReq = 8589934592L;
			UpgradeInfo.getUpgradeProperties().put("app.precheck.memory",
					String.valueOf(actualBytes));
			UpgradeInfo.setLocalDBServer(true);
			step.checkApplicationServerRAM();
			StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("Step should warn", 2, info.status);
			// Both sizes go through formatByteSizeDisplayable rather than being written out, and
			// whitespace is stripped from both strings. Only the wording is compared, not spacing,
			// line wrapping or the exact size formatting.
			String expected = StringHelper
					.removeWhitespace("Your current memory configuration of "
							+ StringHelper.formatByteSizeDisplayable(actualBytes)
							+ " is less than the recommended value of "
							+ StringHelper.formatByteSizeDisplayable(recBytesReq)
							+ ". We recommend that you increase the amount of RAM. Please call Contoso Technical Support"
							+ "(800-555-0199) for recommended system requirements.");
			assertEquals(
					"incorrect message",
					expected,
					StringHelper
							.removeWhitespace(info.message));
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * 8912896000 bytes is 8500 MiB, which is above the 8 GiB recommended value. The check passes
	 * with status 0 and its message is only the formatted size.
	 */
	public void testAppAndDBServerLocalWithTonsOfRam() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		TestSite site = new TestSite();
		try {
			setup.add(site);
			long actualBytes = 8912896000L;
			UpgradeInfo.getUpgradeProperties().put("app.precheck.memory",
					String.valueOf(actualBytes));
			UpgradeInfo.setLocalDBServer(true);
			step.checkApplicationServerRAM();
			StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("Step should pass",
					0, info.status);
			assertEquals("incorrect message",
					StringHelper.formatByteSizeDisplayable(actualBytes),
					info.message);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * This test uses the database-side property db.precheck.memory. 1073741824 bytes is exactly 1
	 * GiB, which the message shows as "1 GB". That is under the 2 GB SQL Server minimum, so the
	 * check fails with status 1.
	 */
	public void testDBServerRamWithLocalDBWithUnder2GB() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		TestSite site = new TestSite();
		try {
			setup.add(site);
			long actualBytes = 1073741824L;
			UpgradeInfo.getUpgradeProperties().put("db.precheck.memory",
					String.valueOf(actualBytes));
			UpgradeInfo.setLocalDBServer(true);
			step.checkDatabaseServerRAM();
			StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("Step should fail", 1, info.status);
			assertEquals(
					"incorrect message",
					StringHelper
							.removeWhitespace("We have detected 1 GB of memory on your sql server machine. We require at least 2 GB for the Destiny SQL Server."),
					StringHelper.removeWhitespace(info.message));
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * 2147483648 bytes is exactly 2 GiB. It passes with a local database server, which shows the 2
	 * GB minimum is inclusive.
	 */
	public void testDBServerRamWithLocalDBWithOver1GB() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		TestSite site = new TestSite();
		try {
			setup.add(site);
			long actualBytes = 2147483648L;
			UpgradeInfo.getUpgradeProperties().put("db.precheck.memory",
					String.valueOf(actualBytes));
			UpgradeInfo.setLocalDBServer(true);
			step.checkDatabaseServerRAM();
			StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("Step should pass",
					0, info.status);
			assertEquals("incorrect message",
					StringHelper.formatByteSizeDisplayable(actualBytes),
					info.message);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * This is the same exact 2 GiB value with the local-database flag set to false. It still
	 * passes, so the boundary is inclusive for a remote server as well.
	 */
	public void testDBServerRamWithDBAtMinimum() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		TestSite site = new TestSite();
		try {
			setup.add(site);
			long actualBytes = 2147483648L;
			UpgradeInfo.getUpgradeProperties().put("db.precheck.memory",
					String.valueOf(actualBytes));
			UpgradeInfo.setLocalDBServer(false);
			step.checkDatabaseServerRAM();
			StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("Step should pass",
					0, info.status);
			assertEquals("incorrect message",
					StringHelper.formatByteSizeDisplayable(actualBytes),
					info.message);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * 2202009600 bytes is 2100 MiB, just above 2 GiB, and it passes for a remote server. The
	 * message is only the formatted size.
	 */
	public void testDBServerRamWithDBGreaterThanMinimum() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		TestSite site = new TestSite();
		try {
			setup.add(site);
			long actualBytes = 2202009600L;
			UpgradeInfo.getUpgradeProperties().put("db.precheck.memory",
					String.valueOf(actualBytes));
			UpgradeInfo.setLocalDBServer(false);
			step.checkDatabaseServerRAM();
			StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("Step should pass",
					0, info.status);
			assertEquals("incorrect message",
					StringHelper.formatByteSizeDisplayable(actualBytes),
					info.message);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * This test sets the local-database flag to true, so its inputs match
	 * testDBServerRamWithLocalDBWithOver1GB exactly.
	 */
	public void testDBServerRamWithRemoteDBWithOver1GB() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		TestSite site = new TestSite();
		try {
			setup.add(site);
			long actualBytes = 2147483648L;
			UpgradeInfo.getUpgradeProperties().put("db.precheck.memory",
					String.valueOf(actualBytes));
			UpgradeInfo.setLocalDBServer(true);
			step.checkDatabaseServerRAM();
			StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("Step should pass",
					0, info.status);
			assertEquals("incorrect message",
					StringHelper.formatByteSizeDisplayable(actualBytes),
					info.message);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Each direct checkOS test calls initalizeSysCheck before checkOS. OS code 1 must be rejected
	 * with status 1, and the message must name the detected system and then list every required
	 * version.
	 */
	public void testOSCheckNonSupportedOS() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
				String.valueOf(1));
		step.checkOS();
		StepInfo info = step.getHtmlOutputInfo().get(0);
		assertEquals("Step should fail", 1,
				info.status);
		assertEquals(
				"incorrect message",
				"Windows 95 is not a supported operating system for Destiny installations. Windows 2003 Server Standard/Enterprise, Windows XP Professional, Windows Vista Enterprise/Ultimate/Business, Windows 2008 Server Standard/Enterprise, Windows 7 Enterprise/Ultimate/Professional, Windows 2008 R2 Server Standard/Enterprise, Windows 8, Windows Server 2012/Windows Server 2012 Datacenter, Windows 8.1, Windows Server 2012 R2/Windows Server 2012 R2 Datacenter is required.",
				info.message);
	}

	/**
	 * OS code 64 must also be rejected with status 1. The message is expected to describe it as
	 * Windows 2000 Server, followed by the same list of required versions.
	 */
	public void testOSCheckNonSupportedOS_WindowsServer2000() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
				String.valueOf(64));
		step.checkOS();
		StepInfo info = step.getHtmlOutputInfo().get(0);
		assertEquals("Step should fail", 1,
				info.status);
		assertEquals(
				"incorrect message",
				"Windows 2000 Server is not a supported operating system for Destiny installations. Windows 2003 Server Standard/Enterprise, Windows XP Professional, Windows Vista Enterprise/Ultimate/Business, Windows 2008 Server Standard/Enterprise, Windows 7 Enterprise/Ultimate/Professional, Windows 2008 R2 Server Standard/Enterprise, Windows 8, Windows Server 2012/Windows Server 2012 Datacenter, Windows 8.1, Windows Server 2012 R2/Windows Server 2012 R2 Datacenter is required.",
				info.message);
	}

	/**
	 * OS code 65664 must fail with status 1. The message is expected to describe it as Windows XP
	 * Home Edition.
	 */
	public void testOSCheckSupportedOSButNonSupportedMod() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
		int osType = 65664;
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
				String.valueOf(osType));
		step.checkOS();
		StepInfo info = step.getHtmlOutputInfo().get(0);
		assertEquals("Step should fail", 1,
				info.status);
		assertEquals(
				"incorrect message",
				"Windows XP Home Edition is not a supported operating system for Destiny installations. Windows 2003 Server Standard/Enterprise, Windows XP Professional, Windows Vista Enterprise/Ultimate/Business, Windows 2008 Server Standard/Enterprise, Windows 7 Enterprise/Ultimate/Professional, Windows 2008 R2 Server Standard/Enterprise, Windows 8, Windows Server 2012/Windows Server 2012 Datacenter, Windows 8.1, Windows Server 2012 R2/Windows Server 2012 R2 Datacenter is required.",
				info.message);
	}

	/**
	 * OS code 131200, reported in the asserted message as Windows XP Professional Edition,
	 * together with a 32-bit data model. It must produce a warning (status 2) about the operating
	 * system's support status, not a failure.
	 */
	public void testOSCheckSupportedOS() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
		int osType = 131200;
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
				String.valueOf(osType));

		// Test the output for the 32 bit model as well.
		UpgradeInfo.getUpgradeProperties().put("upgrade.precheck.detected.datamodel", "32");
		
		step.checkOS();
		// Every output entry is joined into one string, so a failing status assertion shows the
		// step's full output list.
		String messages = "";
		for (Iterator<StepInfo> iter = step.getHtmlOutputInfo().iterator(); iter.hasNext();) {
			messages += iter.next().toString() + "\r\n";
		}
		StepInfo info = step.getHtmlOutputInfo().get(0);
		
		// A supported but aging OS produces a warning rather than a failure.
		assertEquals("Step should pass. Got:\r\n" + messages, 2, info.status);

		assertEquals(
				"incorrect message",
				"Windows XP Professional Edition is either no longer supported by Microsoft or will soon not be supported.  You may upgrade to Destiny Unknown, but please be aware that future releases of Destiny may require you to switch to a more current operating system.  Please contact Technical Support for more information (800-555-0199)",
				info.message);
	}

	/**
	 * run() fills the output list first, and the explicit checkServicePack call then appends one
	 * more entry. That is why the last entry, not entry 0, holds the result. "SP 1" on code 131200
	 * fails because Service Pack 3 is required. The expected text says "SP1", and it matches only
	 * because whitespace is removed from both sides.
	 */
	public void testCheckServicePackMessageWhenInvalidSP()
			throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		int osType = 131200;
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
				String.valueOf(osType));
		UpgradeInfo.getUpgradeProperties()
				.put("service.pack.windows", "SP 1");
		step.run();
		step.checkServicePack();
		StepInfo info = step.getHtmlOutputInfo().get(
				step.getHtmlOutputInfo().size() - 1);
		assertEquals("Step should fail", 1,
				info.status);
		assertEquals(
				"Incorrect fail message",
				StringHelper
						.removeWhitespace("We have detected Windows XP Professional Edition SP1."
								+ "Service Pack 3 is required for Destiny installations. Please visit "
								+ "<a href=\"http://windowsupdate.microsoft.com\" target=\"_other\">http://windowsupdate.microsoft.com</a> to download the latest Service Pack."),
				StringHelper.removeWhitespace(info.message));
	}

	/**
	 * OS code 256 with an empty service-pack string must fail. The message must say that no
	 * Service Pack is installed and that Service Pack 2 is required.
	 */
	public void testCheckServicePackMessageWhenBlankSP()
			throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		int osType = 256;
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
				String.valueOf(osType));
		UpgradeInfo.getUpgradeProperties().put("service.pack.windows", "");
		step.run();
		step.checkServicePack();
		StepInfo info = step.getHtmlOutputInfo().get(
				step.getHtmlOutputInfo().size() - 1);
		assertEquals("Step should fail", 1,
				info.status);
		assertEquals(
				"Incorrect fail message",
				StringHelper
						.removeWhitespace("We have detected Windows 2003 Standard Edition with no Service Pack installed."
								+ "Service Pack 2 is required for Destiny installations. Please visit "
								+ "<a href=\"http://windowsupdate.microsoft.com\" target=\"_other\">http://windowsupdate.microsoft.com</a> to download the latest Service Pack."),
				StringHelper.removeWhitespace(info.message));
	}

	/**
	 * "SP 4" on code 256 passes with status 0. On a pass, the message is the service-pack string
	 * exactly as it was stored.
	 */
	public void testCheckServicePackMessageWhenValidSP()
			throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		int osType = 256;
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
				String.valueOf(osType));
		UpgradeInfo.getUpgradeProperties()
				.put("service.pack.windows", "SP 4");
		step.run();
		step.checkServicePack();
		StepInfo info = step.getHtmlOutputInfo().get(
				step.getHtmlOutputInfo().size() - 1);
		assertEquals("Step should pass", 0,
				info.status);
		assertEquals("Incorrect pass message", "SP 4", info.message);
	}

	public void testCheckValidServicePack_Windows2003()
			throws Exception {

		// Four OS codes, each paired with SP 1, 2, 2a and 3. The lettered "2a" row is expected to
		// behave like plain SP 2.
		Object[][] TEST_DATA = {
				{ new Integer(256), "SP 1" },
				{ new Integer(256), "SP 2" },
				{ new Integer(256), "SP 2a" },
				{ new Integer(256), "SP 3" },
				
				{ new Integer(268435712), "SP 1" },
				{ new Integer(268435712), "SP 2" },
				{ new Integer(268435712), "SP 2a" },
				{ new Integer(268435712), "SP 3" },
				
				{ new Integer(262400), "SP 1" },
				{ new Integer(262400), "SP 2" },
				{ new Integer(262400), "SP 2a" },
				{ new Integer(262400), "SP 3" },

				{ new Integer(268697856), "SP 1" },
				{ new Integer(268697856), "SP 2" },
				{ new Integer(268697856), "SP 2a" },
				{ new Integer(268697856), "SP 3" },
		};
		// Entries line up with TEST_DATA by index: for every code, SP 1 fails and SP 2, 2a and 3
		// pass.
		boolean[] SHOULD_PASS = { 
			false, true, true, true, 
			false, true, true, true, 
			false, true, true, true, 
			false, true, true, true
			};
		
		// Eight OS codes with four service-pack strings each, used for the OS check rather than
		// the service-pack check.
		Object[][] TEST_DATA_WARN = {
				{ new Integer(1048832), "SP 1" },
				{ new Integer(1048832), "SP 2" },
				{ new Integer(1048832), "SP 2a" },
				{ new Integer(1048832), "SP 3" },
				
				{ new Integer(269484288), "SP 1" },
				{ new Integer(269484288), "SP 2" },
				{ new Integer(269484288), "SP 2a" },
				{ new Integer(269484288), "SP 3" },
				
				{ new Integer(2097408), "SP 1" },
				{ new Integer(2097408), "SP 2" },
				{ new Integer(2097408), "SP 2a" },
				{ new Integer(2097408), "SP 3" },

				{ new Integer(270532864), "SP 1" },
				{ new Integer(270532864), "SP 2" },
				{ new Integer(270532864), "SP 2a" },
				{ new Integer(270532864), "SP 3" },
						
				{ new Integer(33554688), "SP 1" },
				{ new Integer(33554688), "SP 2" },
				{ new Integer(33554688), "SP 2a" },
				{ new Integer(33554688), "SP 3" },
						
				{ new Integer(301990144), "SP 1" },
				{ new Integer(301990144), "SP 2" },
				{ new Integer(301990144), "SP 2a" },
				{ new Integer(301990144), "SP 3" },
						
				{ new Integer(524544), "SP 1" },
				{ new Integer(524544), "SP 2" },
				{ new Integer(524544), "SP 2a" },
				{ new Integer(524544), "SP 3" },

				{ new Integer(268960000), "SP 1" },
				{ new Integer(268960000), "SP 2" },
				{ new Integer(268960000), "SP 2a" },
				{ new Integer(268960000), "SP 3" },
		};
		// A true entry expects OS status 2. A false entry makes validateOSInfo_WithStatus expect
		// status 1. The last two codes, 524544 and 268960000, must therefore fail the OS check
		// outright for every service pack.
		boolean[] SHOULD_WARN = { 
			true, true, true, true, 
			true, true, true, true, 
			true, true, true, true, 
			true, true, true, true,
			true, true, true, true,
			true, true, true, true,
			false, false, false, false,
			false, false, false, false,
		};
		
		// The service-pack statuses are checked first. The OS-check table then runs with expected
		// status 2 for its true rows.
		validateServicePackInfo_WithStatus(TEST_DATA, SHOULD_PASS);
		
		// Validate the warnings for Windows 2003.
		validateOSInfo_WithStatus(TEST_DATA_WARN, SHOULD_WARN, 2);
	}
	
	public void testCheckValidServicePack_Windows2008()
			throws Exception {
		
		// Nine OS codes, each with a blank string, SP 1 and SP 2.
		Object[][] TEST_DATA = {
				{ new Integer(590848), "" },
				{ new Integer(590848), "SP 1" },
				{ new Integer(590848), "SP 2" },
				
				{ new Integer(918528), "" },
				{ new Integer(918528), "SP 1" },
				{ new Integer(918528), "SP 2" },
				
				{ new Integer(269026304), "" },
				{ new Integer(269026304), "SP 1" },
				{ new Integer(269026304), "SP 2" },
				
				{ new Integer(269353984), "" },
				{ new Integer(269353984), "SP 1" },
				{ new Integer(269353984), "SP 2" },
				
				{ new Integer(328704), "" },
				{ new Integer(328704), "SP 1" },
				{ new Integer(328704), "SP 2" },
				
				{ new Integer(268764160), "" },
				{ new Integer(268764160), "SP 1" },
				{ new Integer(268764160), "SP 2" },
				
				{ new Integer(537199616), "" },
				{ new Integer(537199616), "SP 1" },
				{ new Integer(537199616), "SP 2" },
				
				{ new Integer(3146752), "" },
				{ new Integer(3146752), "SP 1" },
				{ new Integer(3146752), "SP 2" },
				
				{ new Integer(271582208), "" },
				{ new Integer(271582208), "SP 1" },
				{ new Integer(271582208), "SP 2" },
		};
		// Blank and SP 1 fail and SP 2 passes, except for the seventh code, 537199616, whose three
		// rows are all false. A false row asserts status 1 only when a Service Pack entry exists,
		// so a row that yields no such entry passes without an assertion.
		boolean[] SHOULD_PASS = { 
			false, false, true, 
			false, false, true,
			false, false, true,
			false, false, true,
			false, false, true,
			false, false, true,
			false, false, false,
			false, false, true,
			false, false, true
		};
		
		assertEquals(TEST_DATA.length, SHOULD_PASS.length);
		validateServicePackInfo_WithStatus(TEST_DATA, SHOULD_PASS);
	}
	
	public void testCheckValidServicePack_WindowsXP()
			throws Exception {
		
		// The first five rows are code 131200 and the next five are code 268566656. Each runs
		// through SP 1 to SP 4, including "3a".
		Object[][] TEST_DATA = {
				{ new Integer(131200), "SP 1" },
				{ new Integer(131200), "SP 2" },
				{ new Integer(131200), "SP 3" },
				{ new Integer(131200), "SP 3a" },
				{ new Integer(131200), "SP 4" },
				
				// x64
				{ new Integer(268566656), "SP 1" },
				{ new Integer(268566656), "SP 2" },
				{ new Integer(268566656), "SP 3" },
				{ new Integer(268566656), "SP 3a" },
				{ new Integer(268566656), "SP 4" },
		};
		// For code 131200, SP 1 and SP 2 fail and SP 3 and later pass. For code 268566656, only SP
		// 1 fails.
		boolean[] SHOULD_PASS = { 
			// Professional
			false,false,true,true,true,
			
			// x64
			false,true,true,true,true, 
		};
		
		validateServicePackInfo_WithStatus(TEST_DATA, SHOULD_PASS);
	}
	
	public void testCheckValidServicePack_WindowsVista()
			throws Exception {
		
		// Six OS codes, each with blank, SP 1, SP 1a, SP 2 and SP 3.
		Object[][] TEST_DATA = {
				{ new Integer(262656), "" },
				{ new Integer(262656), "SP 1" },
				{ new Integer(262656), "SP 1a" },
				{ new Integer(262656), "SP 2" },
				{ new Integer(262656), "SP 3" },
				
				{ new Integer(268698112), "" },
				{ new Integer(268698112), "SP 1" },
				{ new Integer(268698112), "SP 1a" },
				{ new Integer(268698112), "SP 2" },
				{ new Integer(268698112), "SP 3" },
				
				{ new Integer(8389120), "" },
				{ new Integer(8389120), "SP 1" },
				{ new Integer(8389120), "SP 1a" },
				{ new Integer(8389120), "SP 2" },
				{ new Integer(8389120), "SP 3" },
				
				{ new Integer(276824576), "" },
				{ new Integer(276824576), "SP 1" },
				{ new Integer(276824576), "SP 1a" },
				{ new Integer(276824576), "SP 2" },
				{ new Integer(276824576), "SP 3" },
				
				{ new Integer(16777728), "" },
				{ new Integer(16777728), "SP 1" },
				{ new Integer(16777728), "SP 1a" },
				{ new Integer(16777728), "SP 2" },
				{ new Integer(16777728), "SP 3" },
				
				{ new Integer(285213184), "" },
				{ new Integer(285213184), "SP 1" },
				{ new Integer(285213184), "SP 1a" },
				{ new Integer(285213184), "SP 2" },
				{ new Integer(285213184), "SP 3" },
		};
		// For every code, blank, SP 1 and SP 1a fail, and SP 2 and SP 3 pass. The lettered "1a" is
		// expected to fail just like SP 1.
		boolean[] SHOULD_PASS = { 
			false, false, false, true, true,
			false, false, false, true, true,
			false, false, false, true, true,
			false, false, false, true, true,
			false, false, false, true, true,
			false, false, false, true, true,
		};
		
		validateServicePackInfo_WithStatus(TEST_DATA, SHOULD_PASS);
	}
	
	/**
	 * Delegates to validateOSInfo_WithStatus with 0 as the status expected for true rows.
	 */
	protected void validateOSInfoPass(Object[][] TEST_DATA, boolean[] SHOULD_PASS) throws Exception {
		validateOSInfo_WithStatus( TEST_DATA,  SHOULD_PASS, 0);
	}
	
	/**
	 * Delegates with 0 as the status expected for true rows, the same value validateOSInfoPass
	 * passes.
	 */
	protected void validateOSInfoWarn(Object[][] TEST_DATA, boolean[] SHOULD_PASS) throws Exception {
		validateOSInfo_WithStatus( TEST_DATA,  SHOULD_PASS, 0);
	}
	
	/**
	 * For each row, this writes the OS code and service-pack string into the shared properties,
	 * runs a fresh step and reads its "Operating System" entry. A true row expects expOSStatus and
	 * a false row expects 1, which lets one helper cover both pass tables and warn tables.
	 */
	protected void validateOSInfo_WithStatus(Object[][] TEST_DATA, boolean[] SHOULD_PASS, int expOSStatus) throws Exception {
		// The arrays are compared before the loop, so a table with a missing or extra expectation
		// fails before any row runs.
		assertEquals("Size of TEST_DATA array should be same size as SHOULD_PASS array", SHOULD_PASS.length, TEST_DATA.length);
		for(int index = 0; index < TEST_DATA.length; index++) {
			int osType = ((Integer)TEST_DATA[index][0]).intValue();
			// The description is used only to make assertion messages readable.
			String osStr = new SystemCheck().getOSDescription(osType);
			String sp = (String)TEST_DATA[index][1];
			UpgradeInfo.getUpgradeProperties().put("pre.detected.os", String.valueOf(osType));
			UpgradeInfo.getUpgradeProperties().put("service.pack.windows", sp);
			
			// A new step is created per row so its output list holds only this row's entries. The
			// properties themselves are overwritten, not cleared, so keys set earlier in the test
			// stay in place.
			SystemInfoStep step = new SystemInfoStep();
			step.run();
			
			// Get OS info
			StepInfo infoOS = step.TESTONLY_getStep("Operating System");
			
			// infoOS is read without a null check, so every row must produce an "Operating System"
			// entry.
			if (SHOULD_PASS[index]) {
				assertEquals("OSType invalid: " + osStr + ", SP: " + sp + " should pass! (Index: " + index + ")\r\n", expOSStatus, infoOS.status);
			}
			else {
				// ** OS Check should have failed
				assertEquals("OSType: " + osStr + ", SP: " + sp + " should have failed! (Index: " + index + ")\r\n", 1, infoOS.status);
			}
		}
	}
	
	/**
	 * Same loop as validateOSInfo_WithStatus, but it reads the "Service Pack" entry and always
	 * expects status 0 for true rows. A true row needs that entry to exist. A false row asserts
	 * status 1 only when the entry is present.
	 */
	protected void validateServicePackInfo_WithStatus(Object[][] TEST_DATA, boolean[] SHOULD_PASS) throws Exception {
		assertEquals("Size of TEST_DATA array should be same size as SHOULD_PASS array", SHOULD_PASS.length, TEST_DATA.length);
		for(int index = 0; index < TEST_DATA.length; index++) {
			int osType = ((Integer)TEST_DATA[index][0]).intValue();
			String osStr = new SystemCheck().getOSDescription(osType);
			String sp = (String)TEST_DATA[index][1];
			UpgradeInfo.getUpgradeProperties().put("pre.detected.os", String.valueOf(osType));
			UpgradeInfo.getUpgradeProperties().put("service.pack.windows", sp);
			
			SystemInfoStep step = new SystemInfoStep();
			step.run();
			
			// Get service pack info
			StepInfo infoSP = step.TESTONLY_getStep("Service Pack");
			
			if (SHOULD_PASS[index]) {
				assertEquals("Service Pack invalid: " + osStr + ", SP: " + sp + " should pass! (Index: " + index + ")\r\n", 0, infoSP.status);
			}
			else if (infoSP != null) {
				// ** Service Pack check should have failed
				assertEquals("Service pack check should have failed: " + osStr + ", SP: " + sp + " should have failed! (Index: " + index + ")\r\n", 1, infoSP.status);
			}
		}
	}
	
	/**
	 * The critical-updates check needs no properties. It yields status 3, a value no other test
	 * here uses, and its message directs the user to Windows Update.
	 */
	public void testCheckCriticalUpdates() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.checkCriticalUpdates();
		StepInfo info = step.getHtmlOutputInfo().get(0);
		assertEquals("Incorrect status", 3, info.status);
		assertEquals(
				"wrong message",
				StringHelper
						.removeWhitespace("Please visit <a href=\"http://windowsupdate.microsoft.com\" target=\"_other\">http://windowsupdate.microsoft.com</a>" 
								+ "and verify that your system has been updated with the latest Critical Updates from Microsoft."),
				StringHelper.removeWhitespace(info.message));

	}

	/**
	 * checkSQLInstallation returns its StepInfo directly instead of the test reading the output
	 * list. With a local database server it passes, and its message is "Yes".
	 */
	public void testSQLInstallationWithLocalDB() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		UpgradeInfo.setLocalDBServer(true);
		StepInfo info = step.checkSQLInstallation();
		assertEquals("Step should pass", 0, info.status);
		assertEquals("Wrong message", "Yes", info.message);
	}

	/**
	 * With the local flag false, the check still passes with status 0. Only the message changes,
	 * to "No".
	 */
	public void testSQLInstallationWithRemoteDB() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		UpgradeInfo.setLocalDBServer(false);
		StepInfo info = step.checkSQLInstallation();
		assertEquals("Step should pass", 0, info.status);
		assertEquals("Wrong message", "No", info.message);
	}
	
	/**
	 * A full run() with code 131200 and a 32-bit data model must produce exactly six output
	 * entries. The joined listing makes a count mismatch show which entries were produced.
	 */
	public void testCorrectNumberOfOutputSteps() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		int osType = 131200;
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os",
				String.valueOf(osType));
		// Test the output for the 32 bit model as well.
		UpgradeInfo.getUpgradeProperties().put("upgrade.precheck.detected.datamodel", "32");
		step.run();
		String messages = "";
		for (Iterator<StepInfo> iter = step.getHtmlOutputInfo().iterator(); iter.hasNext();) {
			messages += iter.next().toString() + "\r\n";
		}
		assertEquals("Wrong number of output steps. Got:\r\n" + messages, 6, step
				.getHtmlOutputInfo().size());
	}
	
	/**
	 * OS code 268570624, described as a 64-bit Windows 7 edition, combined with a 32-bit data
	 * model. It passes with status 0, and its message is only the OS description, so a data-model
	 * mismatch here causes neither a failure nor a warning.
	 */
	public void test64BitOSRequires64BitJVM() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
		
		int osType = 268570624;
		
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os", String.valueOf(osType));
			UpgradeInfo.getUpgradeProperties().put("upgrade.precheck.detected.datamodel", "32");
		
		step.checkOS();
		StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("Step should pass since we are updating java regardless.", 0, info.status);
			assertEquals("incorrect message", "Windows 7 Professional for x64 Systems", info.message);
		
	}
	
	/**
	 * This runs only when the FSC_DESTINY_HOME environment variable is non-empty; otherwise the
	 * test passes without asserting anything. No OS code is written here, so checkOS works from
	 * the installation path and the setUp state.
	 */
	public void testRunningOSMatchesRunningJVM() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
		
		String FSC_DESTINY_HOME = System.getenv("FSC_DESTINY_HOME");
		if (!StringHelper.isEmpty(FSC_DESTINY_HOME)) {
			UpgradeInfo.setFscDestinyPath(FSC_DESTINY_HOME);
			step.checkOS();
			StepInfo info = step.getHtmlOutputInfo().get(0);
			assertEquals("This will fail on our new developer boxes until we run Destiny with the 64-bit JVM.",
					0, info.status);
		}
	}
	
	/**
	 * OS code 147456 with a 64-bit data model and SP 1 passes with status 0. The message is the
	 * plain description "Windows 8 Professional".
	 */
	public void test32BitOSRequires32BitJVM() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
				
		int osType = 147456;
		
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os", String.valueOf(osType));
		
		UpgradeInfo.getUpgradeProperties().put("upgrade.precheck.detected.datamodel", "64");
		
		UpgradeInfo.getUpgradeProperties().put("service.pack.windows", "SP 1");
		
		step.checkOS();
		StepInfo info = step.getHtmlOutputInfo().get(0);
		assertEquals("Step should pass since we replace Java.", 0, info.status);
		assertEquals("incorrect message", "Windows 8 Professional", info.message);
		
	}
	
	/**
	 * Two scenarios run in one test and share UpgradeInfo. Code 131200 must produce two entries,
	 * the second being the 32-bit warning. Code 268570624 with SP 1 must produce one passing
	 * entry.
	 */
	public void test32BitOSWarningMessage() throws Exception {
		
		SystemInfoStep step = new SystemInfoStep();
		StepInfo info;

		// 32-bit OS with no service pack.
		int osType = 131200;
		// In this scenario the OS property is written before initalizeSysCheck. Elsewhere in the
		// file it is written after, so checkOS is expected to work with either order.
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os", String.valueOf(osType));
		step.initalizeSysCheck();

		// This should throw a warning
		step.checkOS();
		assertEquals("Should be 2 steps returned", 2, step.getHtmlOutputInfo().size());
		info = step.getHtmlOutputInfo().get(1);
		assertEquals("Step should warn about the 32 bits.", 2, info.status);
		assertEquals("incorrect message",
				"We have detected you are running a 32-bit operating system. Destiny performs best on a 64-bit operating system. If your district is 50 sites or more, we recommend you contact Contoso Sales before upgrading and ask to speak to a Technical Consultant about current operating system and hardware recommendations. Consortium installs of 10 members or more or serving 50 sites or more should also speak to a Technical Consultant about current recommendations. Destiny will eventually require a 64-bit operating system for all customers due to the demands of modern features and tools. We recommend you begin planning to switch to a 64-bit OS.",
				info.message);

		// 64-bit OS with a service pack.
		step = new SystemInfoStep();
		// A new step gives an empty output list. The property map still holds the first scenario's
		// values until they are overwritten.
		osType = 268570624;
		UpgradeInfo.getUpgradeProperties().put("pre.detected.os", String.valueOf(osType));
		
		UpgradeInfo.getUpgradeProperties().put("service.pack.windows", "SP 1");
		
		step.initalizeSysCheck();

		// This should NOT throw a warning!
		step.checkOS();
		// This scenario yields one entry, not two, which shows that the separate 32-bit warning
		// entry is added only for the first scenario's code.
		assertEquals("Should be 1 step returned", 1, step.getHtmlOutputInfo().size());
		info = step.getHtmlOutputInfo().get(0);
		assertEquals("Step should not warn about a 64 bit OS.", 0, info.status);
	}
	
	/**
	 * OS code 16781312 with SP 1 must be accepted. checkOS returns true, the entry status is 0 and
	 * the message is "Windows 7 Ultimate".
	 */
	public void testCheckOS_SucceedsWithWindows7Ultimate() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
		
	  UpgradeInfo.getUpgradeProperties().setProperty("pre.detected.os", String.valueOf(16781312));
	  UpgradeInfo.getUpgradeProperties().put("service.pack.windows", "SP 1");
	  
	  boolean result = step.checkOS();
		assertEquals("Step should pass", true, result);
		
		StepInfo stepInfo = step.getHtmlOutputInfo().get(0);
		assertEquals("Step status", 0, stepInfo.status);
		assertEquals("Step message", "Windows 7 Ultimate", stepInfo.message);
	}
	
	/**
	 * Code 256 yields status 2, yet checkOS still returns true. The boolean reports whether the OS
	 * is acceptable, so a warning counts as acceptable.
	 */
	public void testCheckOS_WarnsWithWindows2003() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
		
	  UpgradeInfo.getUpgradeProperties().setProperty("pre.detected.os", String.valueOf(256));
		boolean result = step.checkOS();
		assertEquals("Step should pass", true, result);
		
		StepInfo stepInfo = step.getHtmlOutputInfo().get(0);
		assertEquals("Step status", 2, stepInfo.status);
		assertEquals("Step message", "Windows 2003 Standard Edition is either no longer supported by Microsoft or will soon not be supported.  You may upgrade to Destiny Unknown, but please be aware that future releases of Destiny may require you to switch to a more current operating system.  Please contact Technical Support for more information (800-555-0199)", stepInfo.message);
	}
	
	/**
	 * Both Hyper-V x64 codes produce the same end-of-support warning (status 2), with checkOS
	 * returning true. Only the server edition named in the message differs.
	 */
	public void testCheckOS_SucceedsWithWindows2008HyperVx64() throws Exception {
		SystemInfoStep step = new SystemInfoStep();
		step.initalizeSysCheck();
		
	  UpgradeInfo.getUpgradeProperties().setProperty("pre.detected.os", String.valueOf(269026304));
		boolean result = step.checkOS();
		assertEquals("Step should pass", true, result);
		
		StepInfo stepInfo = step.getHtmlOutputInfo().get(0);
		assertEquals("Step status", 2, stepInfo.status);
		assertEquals("Step message", "Windows Server 2008 Standard Server with Hyper-V for x64 Systems is either no longer supported by Microsoft or will soon not be supported.  You may upgrade to Destiny Unknown, but please be aware that future releases of Destiny may require you to switch to a more current operating system.  Please contact Technical Support for more information (800-555-0199)", stepInfo.message);
		
		// A fresh step is used so the second code's entry is at index 0.
		step = new SystemInfoStep();
		step.initalizeSysCheck();
		
	  UpgradeInfo.getUpgradeProperties().setProperty("pre.detected.os", String.valueOf(268764160));
		result = step.checkOS();
		assertEquals("Step should pass", true, result);
		
		stepInfo = step.getHtmlOutputInfo().get(0);
		assertEquals("Step status", 2, stepInfo.status);
		assertEquals("Step message", "Windows Server 2008 Enterprise Server with Hyper-V for x64 Systems is either no longer supported by Microsoft or will soon not be supported.  You may upgrade to Destiny Unknown, but please be aware that future releases of Destiny may require you to switch to a more current operating system.  Please contact Technical Support for more information (800-555-0199)", stepInfo.message);
	}
	
	/*
	 * Runs this test standalone.
	 */
	public static void main(String args[]) {
		// Configuration is applied before the runner starts, so it is in place for every test run
		// from this entry point.
		DestinyConfigurator.configure();

		// The runner receives the class name, the same form a command-line argument would take.
		String[] testCaseName = { SystemInfoStepTest.class.getName() };

		DestinyTestRunner.main(testCaseName);
	}

	/*
	 * Constructs the TestSuite, wrapped in a BaseTestSetup.
	 * 
	 * @return The suite to run.
	 */
	public static Test suite() {
		// The test_type system property is read, but a freshly built TestSuite holds no tests, so
		// countTestCases() < 1 is true. The suite therefore always comes from
		// getSpecificTestMethods.
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(SystemInfoStepTest.class);
		}
		// The BaseTestSetup wrapper is stored in the static field before being returned, because
		// setUp and the memory tests use it for the database connection and the site adds.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}

}
