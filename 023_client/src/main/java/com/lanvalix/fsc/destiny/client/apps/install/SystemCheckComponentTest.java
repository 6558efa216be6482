/*
 * Unit tests for SystemCheckComponent's operating-system and SQL Server checks, driven by override
 * values fed in through static InstallSpecs setters instead of reading the real machine. Each OS
 * test sets a Windows OS value, and sometimes a service-pack string, builds a component and passes
 * it to assertOS, which treats a true result as acceptance and an ApplicationException as
 * rejection. The SQL tests set detection overrides, give the component an InstallDialog, and call
 * checkSQL. setUp and tearDown never reset the InstallSpecs overrides, so values left by one test
 * can reach the next; suite() therefore adds the tests in a fixed order.
 */
package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.destiny.client.apps.common.ApplicationException;
import com.lanvalix.fsc.destiny.client.apps.install.data.SQLExpressVO;
import com.lanvalix.fsc.destiny.client.apps.install.swing.InstallDialog;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * JUnit 3 test case; each instance runs the single test method whose name it was built with.
 */
public class SystemCheckComponentTest  extends DestinyTestCase
{
	private static final Logger logger = Logger.getLogger(SystemCheckComponentTest.class);
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;

	/**
	 * The name picks which test method JUnit invokes; suite() builds one instance per method this
	 * way.
	 */
	public SystemCheckComponentTest(String name)
	{
		super(name);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	public void setUp() throws Exception
	{
		super.setUp();
		// Runs after the base setUp, so the cleared value is the one every test starts with; the
		// InstallSpecs overrides are not touched here.
		UpgradeInfo.setRunningClass(null); // ensure if any other tests set this, it is cleared out
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	public void tearDown() throws Exception
	{
		super.tearDown();
	}
	
	/**
	 * Feeds 24 Windows OS values to checkOS and expects each one to be rejected.
	 */
	public void testCheckUnAcceptableOS_Win10() throws Exception
	{		
		// Entry i is paired with the label at index i of modstrarray; the labels appear only in
		// failure messages and do not affect the check.
		int modsarray[] = {268500992,
						   65536 ,
						   268566528,
						   131072,
						   275775488,
						   277872640,
						   262144,
						   268697600,
						   14680064,
						   283115520,
						   273678336,
						   5242880,
						   269025280,
						   589824,
						   269352960,
						   917504,
						   335544320,
						   67108864,
						   271581184,
						   3145728,
						   268763136,
						   327680,
						   369098752,
						   100663296};
		String modstrarray[] =  {"MOD_BF_HOME|MOD_BF_PROC_AMD64",
								 "MOD_BF_HOME",
								 "MOD_BF_PRO|MOD_BF_PROC_AMD64",
								 "MOD_BF_PRO",
								 "MOD_BF_MOBILE|MOD_BF_PROC_AMD64",
								 "MOD_BF_MOBILE_ENT|MOD_BF_PROC_AMD64",
								 "MOD_BF_ENTERPRISE",
								 "MOD_BF_ENTERPRISE|MOD_BF_PROC_AMD64",
								 "MOD_BF_IOT_CORE",
								 "MOD_BF_IOT_CORE|MOD_BF_PROC_AMD64",
								 "MOD_BF_EDUCATION|MOD_BF_PROC_AMD64",
								 "MOD_BF_EDUCATION",
								 "MOD_BF_STD_SERVER|MOD_BF_PROC_AMD64",
								 "MOD_BF_STD_SERVER",
								 "MOD_BF_STD_SERVER_WITHOUT_HYPER_V|MOD_BF_PROC_AMD64",
								 "MOD_BF_STD_SERVER_WITHOUT_HYPER_V",
								 "MOD_BF_DATACENTER_SERVER|MOD_BF_PROC_AMD64",
								 "MOD_BF_DATACENTER_SERVER",
							     "MOD_BF_ENTERPRISE_SERVER_WITHOUT_HYPER_V|MOD_BF_PROC_AMD64",
							     "MOD_BF_ENTERPRISE_SERVER_WITHOUT_HYPER_V",
							     "MOD_BF_ENTERPRISE_SERVER|MOD_BF_PROC_AMD64",
							     "MOD_BF_ENTERPRISE_SERVER",
							     "MOD_BF_DATACENTER_SERVER_WITH_HYPER_V|MOD_BF_PROC_AMD64",
							     "MOD_BF_DATACENTER_SERVER_WITH_HYPER_V"};

		
		// The bound comes from modsarray alone, so modstrarray must hold at least as many labels;
		// a shorter label array would throw ArrayIndexOutOfBoundsException at the first missing
		// index.
		for (int i=0; i < modsarray.length ; i++)
	    {
			InstallSpecs.setOverrideWindowsOS(modsarray[i]);
		    // A new component per value means no result from an earlier value can be reused for
		    // this one.
		    SystemCheckComponent sys = new SystemCheckComponent();
		    // false means only an ApplicationException from checkOS counts as success; any normal
		    // return fails the test.
		    assertOS(sys, "Windows 10 " + modstrarray[i], false);
	    }
	}
	
	/**
	 * Uses the same 24 values as the Windows 10 test; only the label prefix in the failure
	 * messages differs, so both tests expect identical rejections.
	 */
	public void testCheckUnAcceptableOS_Win2016() throws Exception
	{
		int modsarray[] = {268500992,
				   65536 ,
				   268566528,
				   131072,
				   275775488,
				   277872640,
				   262144,
				   268697600,
				   14680064,
				   283115520,
				   273678336,
				   5242880,
				   269025280,
				   589824,
				   269352960,
				   917504,
				   335544320,
				   67108864,
				   271581184,
				   3145728,
				   268763136,
				   327680,
				   369098752,
				   100663296};
		String modstrarray[] =  {"MOD_BF_HOME|MOD_BF_PROC_AMD64",
								 "MOD_BF_HOME",
								 "MOD_BF_PRO|MOD_BF_PROC_AMD64",
								 "MOD_BF_PRO",
								 "MOD_BF_MOBILE|MOD_BF_PROC_AMD64",
								 "MOD_BF_MOBILE_ENT|MOD_BF_PROC_AMD64",
								 "MOD_BF_ENTERPRISE",
								 "MOD_BF_ENTERPRISE|MOD_BF_PROC_AMD64",
								 "MOD_BF_IOT_CORE",
								 "MOD_BF_IOT_CORE|MOD_BF_PROC_AMD64",
								 "MOD_BF_EDUCATION|MOD_BF_PROC_AMD64",
								 "MOD_BF_EDUCATION",
								 "MOD_BF_STD_SERVER|MOD_BF_PROC_AMD64",
								 "MOD_BF_STD_SERVER",
								 "MOD_BF_STD_SERVER_WITHOUT_HYPER_V|MOD_BF_PROC_AMD64",
								 "MOD_BF_STD_SERVER_WITHOUT_HYPER_V",
								 "MOD_BF_DATACENTER_SERVER|MOD_BF_PROC_AMD64",
								 "MOD_BF_DATACENTER_SERVER",
						     	 "MOD_BF_ENTERPRISE_SERVER_WITHOUT_HYPER_V|MOD_BF_PROC_AMD64",
								 "MOD_BF_ENTERPRISE_SERVER_WITHOUT_HYPER_V",
								 "MOD_BF_ENTERPRISE_SERVER|MOD_BF_PROC_AMD64",
								 "MOD_BF_ENTERPRISE_SERVER",
								 "MOD_BF_DATACENTER_SERVER_WITH_HYPER_V|MOD_BF_PROC_AMD64",
								 "MOD_BF_DATACENTER_SERVER_WITH_HYPER_V"};

		for (int i=0; i < modsarray.length ; i++)
	    {
			// No service-pack override is set here, so whatever string an earlier test left in
			// InstallSpecs still applies.
			InstallSpecs.setOverrideWindowsOS(modsarray[i]);
		    SystemCheckComponent sys = new SystemCheckComponent();
		    assertOS(sys, "Windows Server 2016 " + modstrarray[i], false);
	    }
	}
	
	/**
	 * Eight OS values, each expected to be accepted by checkOS; the labels pair with the values by
	 * index.
	 */
	public void testCheckAcceptableOS_Win2008R2() throws Exception
	{
		// Each value is paired with the label at the same index of modstrarray, which has the same
		// count of eight entries.
		int modsarray[] = {598016,
				           269033472,
				           925696,
				           269361152,
				           335872,
				           268771328,
				           3153920,
				           271589376};
		
		String modstrarray[] = {"MOD_BF_STD_SERVER",
							    "MOD_BF_STD_SERVER | MOD_BF_PROC_AMD64",
							    "MOD_BF_STD_SERVER_WITHOUT_HYPER_V",
							    "MOD_BF_STD_SERVER_WITHOUT_HYPER_V | MOD_BF_PROC_AMD64",
							    "MOD_BF_ENTERPRISE_SERVER",
							    "MOD_BF_ENTERPRISE_SERVER | MOD_BF_PROC_AMD64",
							    "MOD_BF_ENTERPRISE_SERVER_WITHOUT_HYPER_V",
							    "MOD_BF_ENTERPRISE_SERVER_WITHOUT_HYPER_V | MOD_BF_PROC_AMD64"};

		for (int i=0; i < modsarray.length ; i++)
	    {
			InstallSpecs.setOverrideWindowsOS(modsarray[i]);
		    SystemCheckComponent sys = new SystemCheckComponent();
		    assertOS(sys, "Windows Server 2008 R2 " + modstrarray[i], true);
	    }
	}
	
	/**
	 * Mixes accepted and rejected values, each with the service pack set to "SP 2", so a different
	 * outcome between two cases comes from the OS value alone.
	 */
	public void testCheckAcceptableOS_Win2008() throws Exception
	{
		// first 32-bit OS
		InstallSpecs.setOverrideWindowsOS(590848); InstallSpecs.setOverrideOSServicePack("SP 2");
		// A fresh component is built after each pair of overrides, so each check sees only the
		// values set just before it.
		SystemCheckComponent sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 32-bit Standard SP2", true);

		InstallSpecs.setOverrideWindowsOS(328704); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 32-bit Enterprise SP2", true);

		InstallSpecs.setOverrideWindowsOS(525312); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 32-bit DataCenter SP2", false);

		InstallSpecs.setOverrideWindowsOS(2098176); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 32-bit SmallBusiness SP2", false);

		InstallSpecs.setOverrideWindowsOS(1049600); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 32-bit Web SP2", false);

		InstallSpecs.setOverrideWindowsOS(852992); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 32-bit Core SP2", false);

		// now 64-bit OS
		InstallSpecs.setOverrideWindowsOS(269353984); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 64-bit Standard without Hyper-V SP2", true);

		InstallSpecs.setOverrideWindowsOS(271582208); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 64-bit Enterprise without Hyper-V SP2", true);

		InstallSpecs.setOverrideWindowsOS(268764160); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 64-bit Enterprise (has Hyper-V) SP2", true);

		InstallSpecs.setOverrideWindowsOS(268960768); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 64-bit DataCenter (has Hyper-V) SP2", false);

		InstallSpecs.setOverrideWindowsOS(270533632); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 64-bit Small Business (has Hyper-V) SP2", false);

		InstallSpecs.setOverrideWindowsOS(269485056); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 64-bit Web (has Hyper-V) SP2", false);

		InstallSpecs.setOverrideWindowsOS(269288448); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win2008 64-bit Core (has Hyper-V) SP2", false);
		
	}

	/**
	 * Four values, all expected to pass; no service pack is set, so the string left by an earlier
	 * test still applies.
	 */
	public void testCheckAcceptableOS_Win81() throws Exception
	{
		InstallSpecs.setOverrideWindowsOS(16385);
		SystemCheckComponent sys = new SystemCheckComponent();
		assertOS(sys, "Windows 8.1", true);
		InstallSpecs.setOverrideWindowsOS(147457);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows 8.1 Professional", true);
		InstallSpecs.setOverrideWindowsOS(268451841);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows 8.1 Professional for x64 Systems", true);
		InstallSpecs.setOverrideWindowsOS(268582913);
		sys = new SystemCheckComponent();
		// Same label as the case above but a different OS value, so the failure message alone
		// cannot tell which of the two failed.
		assertOS(sys, "Windows 8.1 Professional for x64 Systems", true);
	}
	
	/**
	 * Same layout as the Windows 8.1 test, with each value one lower than its counterpart there.
	 */
	public void testCheckAcceptableOS_Win8() throws Exception
	{
		InstallSpecs.setOverrideWindowsOS(16384);
		SystemCheckComponent sys = new SystemCheckComponent();
		assertOS(sys, "Windows 8", true);
		InstallSpecs.setOverrideWindowsOS(147456);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows 8 Professional", true);
		InstallSpecs.setOverrideWindowsOS(268451840);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows 8 Professional for x64 Systems", true);
		InstallSpecs.setOverrideWindowsOS(268582912);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows 8 Professional for x64 Systems", true);
	}

	/**
	 * Eight values all expected to pass; the trailing comments name the edition each value is
	 * meant to stand for.
	 */
	public void testCheckAcceptableOS_Win2012() throws Exception
	{
		InstallSpecs.setOverrideWindowsOS(32768); // Windows 2012 Standard
		SystemCheckComponent sys = new SystemCheckComponent();
		assertOS(sys, "Windows 2012 Standard", true);
		InstallSpecs.setOverrideWindowsOS(950272); // Windows Server 2012 Standard without Hyper-V
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 Standard without Hyper-V", true);
		InstallSpecs.setOverrideWindowsOS(67141632); // Windows Server 2012 Datacenter
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 Datacenter", true);
		InstallSpecs.setOverrideWindowsOS(100696064); // Windows Server 2012 Datacenter with Hyper-V
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 Datacenter with Hyper-V", true);
		InstallSpecs.setOverrideWindowsOS(268468224); // Windows Server 2012 Standard for x64 Systems
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 Standard for x64 Systems", true);
		InstallSpecs.setOverrideWindowsOS(369131520); // Windows Server 2012 Standard with Hyper-V for x64 Systems
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 Standard with Hyper-V for x64 Systems", true);
		// 268451840 is also used in the Windows 8 test, where it is expected to pass as well.
		InstallSpecs.setOverrideWindowsOS(268451840); // Windows Server 2012 Datacenter
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 Datacenter", true);
		// Same value as the call at 300, checked again under a different label.
		InstallSpecs.setOverrideWindowsOS(369131520); // Windows Server 2012 Datacenter with Hyper-V for x64 Systems
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 Datacenter with Hyper-V for x64 Systems", true);
	}
	/**
	 * Eight values all expected to pass, in the same order of editions as the Windows 2012 test.
	 */
	public void testCheckAcceptableOS_Win2012R2() throws Exception
	{
		InstallSpecs.setOverrideWindowsOS(16400);
		SystemCheckComponent sys = new SystemCheckComponent();
		// The label repeats the Windows 2012 wording although the value differs from the one used
		// there.
		assertOS(sys, "Windows 2012 Standard", true);
		InstallSpecs.setOverrideWindowsOS(933904);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 R2 Standard without Hyper-V", true);
		InstallSpecs.setOverrideWindowsOS(67125264);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 R2 Datacenter", true);
		InstallSpecs.setOverrideWindowsOS(100679696);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 R2 Datacenter with Hyper-V", true);
		InstallSpecs.setOverrideWindowsOS(268451856);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 R2 Standard for x64 Systems", true);
		InstallSpecs.setOverrideWindowsOS(369115152);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 R2 Standard with Hyper-V for x64 Systems", true);
		InstallSpecs.setOverrideWindowsOS(268451840);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 R2 Datacenter", true);
		// Same value as the call at 327, checked again under a different label.
		InstallSpecs.setOverrideWindowsOS(369115152);
		sys = new SystemCheckComponent();
		assertOS(sys, "Windows Server 2012 R2 Datacenter with Hyper-V for x64 Systems", true);
	}
	
	/**
	 * Turns checkOS's two ways of answering into one pass-or-fail expectation: acceptance must be
	 * a true return, rejection must be an ApplicationException.
	 */
	private void assertOS(SystemCheckComponent sys, String osDesc, boolean shouldPass)
	{
		if (shouldPass)
		{
			try {
				// A false return fails here with the "Should have passed" message; an exception is
				// caught below and failed with a different message.
				assertTrue("Should have passed for " + osDesc, sys.checkOS());
			} catch (ApplicationException ex) {
				fail(osDesc + " should be supported, but was not."); // Failed!!  OS should be supported!
			}
		}
		else
		{
			try {
				// The return value is ignored: whether checkOS returns true or false, the fail on
				// the next line runs, so only a thrown ApplicationException lets this branch pass.
				sys.checkOS();
				fail(osDesc + " should NOT be supported, but was."); // Failed!!  OS should NOT be supported!
			} catch (ApplicationException ex) { 
			}
		}
			
	}
	/**
	 * @throws Exception
	 */
	public void testCheckAcceptableOS() throws Exception
	{
		// The hex values are given only with the labels beside them; the service pack is set in
		// the same statement because it feeds the same check.
		InstallSpecs.setOverrideWindowsOS(0x020080); InstallSpecs.setOverrideOSServicePack("SP 3");
		SystemCheckComponent sys = new SystemCheckComponent();
		assertOS(sys, "XP PRO SP3", true);

		InstallSpecs.setOverrideWindowsOS(0x040100); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win 2003 Enterprise SP2", true);

		// Worked case: 0x000100 with "SP 1" is expected to be rejected, while the same value with
		// "SP 2" on the next block is expected to pass, so the service-pack string alone decides
		// between these two outcomes.
		InstallSpecs.setOverrideWindowsOS(0x000100); InstallSpecs.setOverrideOSServicePack("SP 1");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win 2003 Enterprise SP1", false);

		InstallSpecs.setOverrideWindowsOS(0x000100); InstallSpecs.setOverrideOSServicePack("SP 2");
		sys = new SystemCheckComponent();
		assertOS(sys, "Win 2003 Enterprise SP2", true);
	}

	/**
	 * Test the OS checker.  Override the OS check value with bad values and ensure we receive an ApplicationException.
	 * @throws Exception
	 */
	public void testCheckUnAcceptableOS() throws Exception
	{
		// One component serves all four cases, so each assertion depends on the overrides set just
		// before it rather than on any fresh construction.
		SystemCheckComponent sys = new SystemCheckComponent();

		InstallSpecs.setOverrideWindowsOS(0x080100); InstallSpecs.setOverrideOSServicePack("SP 2");
		assertOS(sys, "Win 2003 Datacenter SP2", false);

		// This block and the next are identical, so the same rejection is checked twice.
		InstallSpecs.setOverrideWindowsOS(0x000100); InstallSpecs.setOverrideOSServicePack("SP 0");
		assertOS(sys, "Win 2003 with wrong service pack (SP0)", false);

		InstallSpecs.setOverrideWindowsOS(0x000100); InstallSpecs.setOverrideOSServicePack("SP 0");
		assertOS(sys, "Win 2003 with wrong service pack (SP0)", false);

		// Same OS value pattern as above with the middle byte changed, and "SP 2", still expected
		// to be rejected.
		InstallSpecs.setOverrideWindowsOS(0x000200); InstallSpecs.setOverrideOSServicePack("SP 2");
		assertOS(sys, "Windows Vista (SP2)", false);
	}

	/**
	 * Unit test for method checkSQL().  Tests that we don't have failures in checking on interaction of SQL sever registry key and full install of SQL checks.
	 * @throws Exception
	 */
	public void testCheckSQLPassesSQLServerInRegistryAndFullInstallOfSqlNotDected() throws Exception
	{
		// The dialog is built with the string "xxx" and a null second argument.
		SystemCheckComponent sys = new SystemCheckComponent(new InstallDialog("xxx", null));

		// All three detection overrides are set, so this test does not depend on detection values
		// left by earlier tests.
		InstallSpecs.setOverrideDetectedSQLServerInRegistry(true);
		InstallSpecs.setOverrideDetectedSQLServerFullInstall(false);
		InstallSpecs.setOverrideDetectedSQLServerDestinyServiceInstalled(false);
		// checkSQL must return true and throw nothing; an ApplicationException would end the test
		// with an error.
		assertTrue("Should not have failed for install of MSDE or  SQL express", sys.checkSQL());
	}

	/**
	 * Unit test for method checkSQL().  Tests that if we are not installing SQL server we don't check for failures in detecting SQL servers.
	 * @throws Exception
	 */
	public void testCheckSQLPassesWhenNotInstallingSQL() throws Exception
	{
		// The service-installed override is not set here, so its value comes from whatever earlier
		// test last set it; in suite() order that is the preceding test, which sets it to false.
		InstallSpecs.setOverrideDetectedSQLServerInRegistry(false);
		InstallSpecs.setOverrideDetectedSQLServerFullInstall(true);
		InstallDialog dlg = new InstallDialog("xxx", null);
		SystemCheckComponent sys = new SystemCheckComponent(dlg);
		// The dialog gets a value object with install turned off and a server port of 1; with a
		// full SQL install detected, the check is expected to pass anyway.
		SQLExpressVO vo = new SQLExpressVO();
		vo.setInstallSQLExpress(false);
		vo.setServerPort(1L);
		dlg.setSQLExpressVO(vo);
		assertTrue("Should not have failed because we are not installing SQL server", sys.checkSQL());
	}

	/**
	 * Unit test for method checkSQL().  Tests that we don't have failures in checking on interaction of SQL sever registry key and full install of SQL checks.
	 * @throws Exception
	 */
	public void testCheckSQLPassesSQLServerNotInRegistryAndFullInstallOfSqlNotDected() throws Exception
	{
		// Same as the registry test above but with the registry override false; checkSQL must
		// still return true.
		SystemCheckComponent sys = new SystemCheckComponent(new InstallDialog("xxx", null));

		InstallSpecs.setOverrideDetectedSQLServerInRegistry(false);
		InstallSpecs.setOverrideDetectedSQLServerFullInstall(false);
		InstallSpecs.setOverrideDetectedSQLServerDestinyServiceInstalled(false);
		assertTrue("Should not have failed for any install of SQL", sys.checkSQL());
	}

	/**
	 * Unit test for method checkSQL().  Tests failure when not in SQL server registry key and a full install of SQL is detected
	 * @throws Exception
	 */
	public void testCheckSQLFailsSQLServerInRegistryAndFullInstallOfSqlIsDected() throws Exception
	{
		// The two tests expected to fail call this setter with false before building the
		// component; the tests expected to pass leave the dialog as constructed.
		InstallDialog dlg = new InstallDialog("xxx", null);
		dlg.setCbSQLSkipInstall_TEST_ONLY(false);
		SystemCheckComponent sys = new SystemCheckComponent(dlg);

		// The service-installed override is not set here, so it keeps the value set by whatever
		// earlier test last set it; in suite() order that is the test before this one, which sets
		// it to true.
		InstallSpecs.setOverrideDetectedSQLServerInRegistry(false);
		InstallSpecs.setOverrideDetectedSQLServerFullInstall(true);
		try
		{
			// If checkSQL returns false, assertFalse passes and fail on the next line ends the
			// test; if it returns true, assertFalse fails; only an ApplicationException reaches
			// the empty catch and counts as success.
			assertFalse("Should have failed for full install of SQL", sys.checkSQL());
			fail("Should have failed for full install of SQL");
		} catch (ApplicationException ex) { /* success... */ }
	}

	/**
	 * Unit test for method checkSQL().  Tests failure when when an install of SQL, but a destiny instance is detected
	 * @throws Exception
	 */
	public void testCheckSQLFailsWhenDestinyInstanceDetected()
	{
		// Unlike its neighbours this method declares no throws clause, so any checked exception
		// other than ApplicationException would not compile here.
		InstallDialog dlg = new InstallDialog("xxx", null);
		dlg.setCbSQLSkipInstall_TEST_ONLY(false);
		SystemCheckComponent sys = new SystemCheckComponent(dlg);

		InstallSpecs.setOverrideDetectedSQLServerInRegistry(true);
		InstallSpecs.setOverrideDetectedSQLServerFullInstall(false);
		// With the registry override true and no full install detected, this flag is the only one
		// that differs from the passing registry test, so it alone is expected to cause the
		// exception.
		InstallSpecs.setOverrideDetectedSQLServerDestinyServiceInstalled(true);
		try
		{
			// As in the test above, any normal return ends in failure and only the caught
			// exception passes.
			assertFalse("Should have failed Destiny service already installed", sys.checkSQL());
			fail("Should have failed Destiny service already installed");
		} catch (ApplicationException ex) { /* success... */ }
	}
	/**
	 * @param args
	 * @throws Exception 
	 */
	public static void main (String[] args) throws Exception
	{
		// Sets up log4j before any test runs, so logging inside the checks has a configuration.
		DestinyConfigurator.configure();
		String[] testCaseName = {SystemCheckComponentTest.class.getName()};
		// Hands the runner this class's fully qualified name as its only argument.
		DestinyTestRunner.main(testCaseName);
	}
	
	/**
	 * Builds the suite JUnit runs for this class: a fixed, hand-ordered list unless a test type is
	 * requested.
	 */
	public static Test suite()
	{
		// Read once here; any non-null value, even an empty string, switches to the method list
		// chosen by the base class.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();				

		// to force order of tests...
		newSuite.addTest(new SystemCheckComponentTest("testCheckSQLFailsWhenDestinyInstanceDetected"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckSQLFailsSQLServerInRegistryAndFullInstallOfSqlIsDected"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckSQLPassesSQLServerNotInRegistryAndFullInstallOfSqlNotDected"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckSQLPassesWhenNotInstallingSQL"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckSQLPassesSQLServerInRegistryAndFullInstallOfSqlNotDected"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckUnAcceptableOS"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckAcceptableOS"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckAcceptableOS_Win2008"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckAcceptableOS_Win8"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckAcceptableOS_Win81"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckAcceptableOS_Win2012"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckAcceptableOS_Win2012R2"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckAcceptableOS_Win2008R2"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckUnAcceptableOS_Win2016"));
		newSuite.addTest(new SystemCheckComponentTest("testCheckUnAcceptableOS_Win10"));
		
		// Replaces the ordered suite when a test_type property is set or the ordered suite has no
		// test cases; in that case the fixed order above no longer applies.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			newSuite = getSpecificTestMethods(SystemCheckComponentTest.class);
		}		
		// JUnit's TestSetup with no overridden setUp or tearDown just runs the wrapped suite.
		return new TestSetup(newSuite);
	}
}
