/*
 * Tests SystemCheck using JUnit 3. One method checks a long table that maps integer OS codes to
 * exact description strings. Another scans the installer and upgrade support arrays and requires
 * status 0 for each entry whose code carries the 0x20000000 bit. Three methods check values read
 * from the host machine: locale, the all-users desktop folder and the Windows directory. One
 * method builds files in a temporary directory, prunes them and checks which survive. suite()
 * builds its test list through DestinyTestCase.getSpecificTestMethods, and main configures log4j
 * before it hands the class name to DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Test methods follow the JUnit 3 rule of public void methods named test* that take no arguments.
 * The String constructor carries the name of the method each instance runs.
 */
public final class SystemCheckTest extends DestinyTestCase
{
    /**
     * A class-wide log4j logger; because it is static, all instances of this test share it.
     */
    static Logger logger = Logger.getLogger(SystemCheckTest.class);
    static public final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Initialized per instance. JUnit 3 builds one TestCase instance per test method, so state
     * held in this SystemCheck never carries from one test to the next. Several tests below
     * declare a local variable with the same name, which hides this field inside those methods.
     */
    private SystemCheck sysCheck = new SystemCheck();

    /**
     * The name is the test method this instance will run, and it is passed unchanged to
     * DestinyTestCase.
     */
    public SystemCheckTest(String name)
    {
        super(name);
    }

    /**
     * Only delegates to the base class. Any fixture added here should come after super.setUp(), so
     * that base setup has already run when it executes.
     */
    public void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * Only delegates to the base class. The file test below removes its own directory in a finally
     * block and does not rely on this method for that.
     */
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Each assertion pairs an integer code with the exact string expected, so any change in
     * wording, spacing or capitals inside SystemCheck fails here. The assertions run in order and
     * the first mismatch ends the method, so later pairs stay unchecked until the earlier one
     * passes.
     */
    public void testCorrectOSDescription() throws Exception
    {
        // Zero is the only input in this table expected to give Unknown.
        assertEquals("Unknown",sysCheck.getOSDescription(0));
        assertEquals("Windows 95",sysCheck.getOSDescription(1));
        assertEquals("Windows ME",sysCheck.getOSDescription(2));
        assertEquals("Windows 98",sysCheck.getOSDescription(4));
        assertEquals("Windows NT 3.5",sysCheck.getOSDescription(16));
        assertEquals("Windows NT 4.x",sysCheck.getOSDescription(32));
        // The two XP codes, 65664 and 131200, differ by exactly 65536 and map to different edition
        // strings.
        assertEquals("Windows XP Home Edition",sysCheck.getOSDescription(65664));
        assertEquals("Windows XP Professional Edition",sysCheck.getOSDescription(131200));
        assertEquals("Windows 16-bit",sysCheck.getOSDescription(2048));
        assertEquals("Windows 7",sysCheck.getOSDescription(4096));
        // 659456 is 4096 plus 655360. The same 655360 offset appears for Vista Starter further
        // down, where 655872 is 512 plus 655360.
        assertEquals("Windows 7 Starter",sysCheck.getOSDescription(659456));
        assertEquals("Windows 7 Home",sysCheck.getOSDescription(69632));
        assertEquals("Windows 7 Professional",sysCheck.getOSDescription(135168));
        assertEquals("Windows 7 Ultimate",sysCheck.getOSDescription(16781312));
        assertEquals("Windows 7 Enterprise",sysCheck.getOSDescription(266240));
        // From here the Itanium rows equal a base code plus 536870912, which is 0x20000000, the
        // bit tested in testIA64ProcessorsAreNotAllowed. For example, 536875008 is 4096 plus
        // 536870912, and 4096 alone gives Windows 7.
        assertEquals("Windows 7 for Itanium-based Systems",sysCheck.getOSDescription(536875008));
        assertEquals("Windows 7 Starter for Itanium-based Systems",sysCheck.getOSDescription(537530368));
        assertEquals("Windows 7 Home for Itanium-based Systems",sysCheck.getOSDescription(536940544));
        assertEquals("Windows 7 Professional for Itanium-based Systems",sysCheck.getOSDescription(537006080));
        assertEquals("Windows 7 Ultimate for Itanium-based Systems",sysCheck.getOSDescription(553652224));
        // The x64 rows sit 268435456 above their base in the same way; 268439552 is 4096 plus
        // 268435456.
        assertEquals("Windows 7 for x64 Systems",sysCheck.getOSDescription(268439552));
        assertEquals("Windows 7 Starter for x64 Systems",sysCheck.getOSDescription(269094912));
        assertEquals("Windows 7 Home for x64 Systems",sysCheck.getOSDescription(268505088));
        assertEquals("Windows 7 Professional for x64 Systems",sysCheck.getOSDescription(268570624));
        assertEquals("Windows 7 Ultimate for x64 Systems",sysCheck.getOSDescription(285216768));
        // 16384 for Windows 8 is a single power of two, as are 4096 for Windows 7 and 512 for
        // Vista. The Professional row, 147456, is 16384 plus 131072, the same gap that separates
        // XP Professional's 131200 from 128.
        assertEquals("Windows 8",sysCheck.getOSDescription(16384));
        assertEquals("Windows 8 Professional",sysCheck.getOSDescription(147456));
        assertEquals("Windows 8 Professional for x64 Systems",sysCheck.getOSDescription(268582912));
        assertEquals("Windows 8 for x64 Systems",sysCheck.getOSDescription(268451840));
        assertEquals("Windows 8 Enterprise for x64 Systems",sysCheck.getOSDescription(268713984));
        // For this family the base code 256 maps to the Standard Edition string. By contrast, 4096
        // maps to plain Windows 7, with no edition named.
        assertEquals("Windows 2003 Standard Edition",sysCheck.getOSDescription(256));
        assertEquals("Windows 2003 Enterprise Edition",sysCheck.getOSDescription(262400));
        assertEquals("Windows 2003 Datacenter Edition",sysCheck.getOSDescription(524544));
        assertEquals("Windows 2003 Web Edition",sysCheck.getOSDescription(1048832));
        assertEquals("Windows 2003 Small Business Server",sysCheck.getOSDescription(2097408));
        assertEquals("Windows 2003 Small Business Server (Restricted)",sysCheck.getOSDescription(33554688));
        // The Windows 2000 Server rows reuse 64 as the base. 536870976 is 64 plus 536870912, and
        // 268435520 is 64 plus 268435456.
        assertEquals("Windows 2000 Server",sysCheck.getOSDescription(64));
        assertEquals("Windows 2000 Advanced Server",sysCheck.getOSDescription(4194368));
        assertEquals("Windows 2000 Datacenter Server",sysCheck.getOSDescription(524352));
        assertEquals("Windows 2000 Server for Itanium-based Systems",sysCheck.getOSDescription(536870976));
        assertEquals("Windows 2000 Advanced Server for Itanium-based Systems",sysCheck.getOSDescription(541065280));
        assertEquals("Windows 2000 Datacenter Server for Itanium-based Systems",sysCheck.getOSDescription(537395264));
        assertEquals("Windows 2000 Server for x64 Systems",sysCheck.getOSDescription(268435520));
        assertEquals("Windows 2000 Advanced Server for x64 Systems",sysCheck.getOSDescription(272629824));
        assertEquals("Windows 2000 Datacenter Server for x64 Systems",sysCheck.getOSDescription(268959808));
        // 512 on its own gives plain Windows Vista. Business, at 8389120, is 512 plus 8388608.
        assertEquals("Windows Vista",sysCheck.getOSDescription(512));
        assertEquals("Windows Vista Business for x64 Systems",sysCheck.getOSDescription(276824576));
        assertEquals("Windows Vista Enterprise for x64 Systems",sysCheck.getOSDescription(268698112));
        assertEquals("Windows Vista Ultimate for x64 Systems",sysCheck.getOSDescription(285213184));
        assertEquals("Windows Vista Business for Itanium-based Systems",sysCheck.getOSDescription(545260032));
        assertEquals("Windows Vista Enterprise for Itanium-based Systems",sysCheck.getOSDescription(537133568));
        assertEquals("Windows Vista Ultimate for Itanium-based Systems",sysCheck.getOSDescription(553648640));
        assertEquals("Windows Vista Business",sysCheck.getOSDescription(8389120));
        assertEquals("Windows Vista Enterprise",sysCheck.getOSDescription(262656));
        assertEquals("Windows Vista Ultimate",sysCheck.getOSDescription(16777728));
        // 1024 gives Windows Server 2008. The Enterprise Server code 328704 is 1024 plus 327680,
        // and it is asserted again later with the same expected string.
        assertEquals("Windows Server 2008",sysCheck.getOSDescription(1024));
        assertEquals("Windows Server 2008 with Hyper-V for x64 Systems",sysCheck.getOSDescription(268436480));
        assertEquals("Windows Server 2008 Standard Server with Hyper-V for x64 Systems",sysCheck.getOSDescription(269026304));
        assertEquals("Windows Server 2008 for Itanium-based Systems",sysCheck.getOSDescription(536871936));
        assertEquals("Windows Server 2008 Enterprise Server",sysCheck.getOSDescription(328704));
        assertEquals("Windows Server 2008 Enterprise Server with Hyper-V for x64 Systems",sysCheck.getOSDescription(268764160));
        assertEquals("Windows Server 2008 Enterprise Server for Itanium-based Systems",sysCheck.getOSDescription(537199616));
        // 8192 gives Server 2008 R2. Its Enterprise Server row, 335872, is 8192 plus the same
        // 327680 used for Server 2008 above.
        assertEquals("Windows Server 2008 R2",sysCheck.getOSDescription(8192));
        assertEquals("Windows Server 2008 R2 with Hyper-V for x64 Systems",sysCheck.getOSDescription(268443648));
        assertEquals("Windows Server 2008 R2 Standard Server with Hyper-V for x64 Systems",sysCheck.getOSDescription(269033472));
        assertEquals("Windows Server 2008 R2 for Itanium-based Systems",sysCheck.getOSDescription(536879104));
        assertEquals("Windows Server 2008 R2 Enterprise Server",sysCheck.getOSDescription(335872));
        assertEquals("Windows Server 2008 R2 Enterprise Server with Hyper-V for x64 Systems",sysCheck.getOSDescription(268771328));
        assertEquals("Windows Server 2008 R2 Enterprise Server for Itanium-based Systems",sysCheck.getOSDescription(537206784));
        // 32768 gives Server 2012 Standard. Its x64 row, 268468224, is 32768 plus 268435456, the
        // same x64 gap as before.
        assertEquals("Windows Server 2012 Standard",sysCheck.getOSDescription(32768));
        assertEquals("Windows Server 2012 Standard without Hyper-V",sysCheck.getOSDescription(950272));
        assertEquals("Windows Server 2012 Standard for x64 Systems",sysCheck.getOSDescription(268468224));
        assertEquals("Windows Server 2012 Datacenter",sysCheck.getOSDescription(67141632));
        assertEquals("Windows Server 2012 Datacenter with Hyper-V",sysCheck.getOSDescription(100696064));
        assertEquals("Windows Server 2012 Datacenter for x64 Systems",sysCheck.getOSDescription(335577088));
        assertEquals("Windows Server 2012 Datacenter with Hyper-V for x64 Systems",sysCheck.getOSDescription(369131520));

        // This block re-checks three Vista pairs from above and then adds further editions.
        // Ultimate, at 16777728, is 512 plus 16777216.
        assertEquals("Windows Vista Ultimate",sysCheck.getOSDescription(16777728));
        assertEquals("Windows Vista Enterprise",sysCheck.getOSDescription(262656));
        assertEquals("Windows Vista Business", sysCheck.getOSDescription(8389120));
        assertEquals("Windows Vista Cluster Server", sysCheck.getOSDescription(197120));
        assertEquals("Windows Vista Data Center", sysCheck.getOSDescription(524800));
        assertEquals("Windows Vista Enterprise Server", sysCheck.getOSDescription(328192));
        assertEquals("Windows Vista Enterprise Server Core", sysCheck.getOSDescription(786944));
        assertEquals("Windows Vista Home", sysCheck.getOSDescription(66048));
        assertEquals("Windows Vista Medium Business Server", sysCheck.getOSDescription(393728));
        assertEquals("Windows Vista Small Business Server", sysCheck.getOSDescription(2097664));
        assertEquals("Windows Vista Standard Server", sysCheck.getOSDescription(590336));
        assertEquals("Windows Vista Standard Server Core", sysCheck.getOSDescription(852480));
        assertEquals("Windows Vista Starter", sysCheck.getOSDescription(655872));
        assertEquals("Windows Vista Storage Server", sysCheck.getOSDescription(721408));
        assertEquals("Windows Vista Web Server", sysCheck.getOSDescription(1049088));

        // These Server 2008 edition rows use the Vista edition offsets on base 1024. For example,
        // Ultimate 16778240 is 1024 plus 16777216, while Vista Ultimate is 512 plus 16777216.
        assertEquals("Windows Server 2008 Ultimate",sysCheck.getOSDescription(16778240));
        assertEquals("Windows Server 2008 Enterprise",sysCheck.getOSDescription(263168));
        assertEquals("Windows Server 2008 Business", sysCheck.getOSDescription(8389632));
        assertEquals("Windows Server 2008 Cluster Server", sysCheck.getOSDescription(197632));
        assertEquals("Windows Server 2008 Data Center", sysCheck.getOSDescription(525312));
        assertEquals("Windows Server 2008 Enterprise Server", sysCheck.getOSDescription(328704));
        assertEquals("Windows Server 2008 Home", sysCheck.getOSDescription(66560));
        assertEquals("Windows Server 2008 Medium Business Server", sysCheck.getOSDescription(394240));
        assertEquals("Windows Server 2008 Small Business Server", sysCheck.getOSDescription(2098176));
        assertEquals("Windows Server 2008 Standard Server", sysCheck.getOSDescription(590848));
        assertEquals("Windows Server 2008 Standard Server without Hyper-V", sysCheck.getOSDescription(918528));
        assertEquals("Windows Server 2008 Standard Server Core", sysCheck.getOSDescription(852992));
        assertEquals("Windows Server 2008 Enterprise Server without Hyper-V", sysCheck.getOSDescription(3146752));
        assertEquals("Windows Server 2008 Enterprise Server IA64", sysCheck.getOSDescription(984064));
        assertEquals("Windows Server 2008 Starter", sysCheck.getOSDescription(656384));
        assertEquals("Windows Server 2008 Storage Server", sysCheck.getOSDescription(721920));
        assertEquals("Windows Server 2008 Web Server", sysCheck.getOSDescription(1049600));
        assertEquals("Windows Server 2008 Web Server for x64 Systems", sysCheck.getOSDescription(269485056));

        // In the shown pairs, each Windows 10 code is 16 below the Server 2016 code for the same
        // edition; Ultimate is 16810000 here and 16810016 in the next block. A mapping that blurs
        // that gap would fail one of the two blocks.
        assertEquals("Windows 10 Ultimate",sysCheck.getOSDescription(16810000));
        assertEquals("Windows 10 Enterprise",sysCheck.getOSDescription(294928));
        assertEquals("Windows 10 Business", sysCheck.getOSDescription(8421392));
        assertEquals("Windows 10 Cluster Server", sysCheck.getOSDescription(229392));
        assertEquals("Windows 10 Data Center", sysCheck.getOSDescription(557072));
        assertEquals("Windows 10 Enterprise Server", sysCheck.getOSDescription(360464));
        assertEquals("Windows 10 Home", sysCheck.getOSDescription(98320));
        assertEquals("Windows 10 Medium Business Server", sysCheck.getOSDescription(426000));
        assertEquals("Windows 10 Small Business Server", sysCheck.getOSDescription(2129936));
        assertEquals("Windows 10 Standard Server", sysCheck.getOSDescription(622608));
        assertEquals("Windows 10 Standard Server without Hyper-V", sysCheck.getOSDescription(950288));
        assertEquals("Windows 10 Standard Server Core", sysCheck.getOSDescription(884752));
        assertEquals("Windows 10 Enterprise Server without Hyper-V", sysCheck.getOSDescription(3178512));
        assertEquals("Windows 10 Enterprise Server IA64", sysCheck.getOSDescription(1015824));
        assertEquals("Windows 10 Starter", sysCheck.getOSDescription(688144));
        assertEquals("Windows 10 Storage Server", sysCheck.getOSDescription(753680));
        assertEquals("Windows 10 Web Server", sysCheck.getOSDescription(1081360));
        assertEquals("Windows 10 Web Server for x64 Systems", sysCheck.getOSDescription(269516816));
        assertEquals("Windows 10 Enterprise Server IA64", sysCheck.getOSDescription(1015824));
        assertEquals("Windows 10 Education", sysCheck.getOSDescription(5275664));
        assertEquals("Windows 10 Essential Server Solution", sysCheck.getOSDescription(6324240));
        assertEquals("Windows 10 Mobile", sysCheck.getOSDescription(7372816));
        assertEquals("Windows 10 Mobile Enterprise for x64 Systems", sysCheck.getOSDescription(277905424));
        assertEquals("Windows 10 MultiPoint Server for x64 Systems", sysCheck.getOSDescription(278954000));
        assertEquals("Windows 10 without Hyper-V for x64 Systems", sysCheck.getOSDescription(280002576));
        assertEquals("Windows 10 Server Foundation for x64 Systems", sysCheck.getOSDescription(281051152));
        assertEquals("Windows 10 Hyper-V Server for x64 Systems", sysCheck.getOSDescription(282099728));
        assertEquals("Windows 10 IoT Core for x64 Systems", sysCheck.getOSDescription(283148304));

        //Windows Server 2016
        assertEquals("Windows Server 2016 Ultimate",sysCheck.getOSDescription(16810016));
        // Each code in this block is the Windows 10 code of the same edition plus 16; Home, for
        // example, is 98336 against 98320.
        assertEquals("Windows Server 2016 Enterprise",sysCheck.getOSDescription(294944));
        assertEquals("Windows Server 2016 Business", sysCheck.getOSDescription(8421408));
        assertEquals("Windows Server 2016 Cluster Server", sysCheck.getOSDescription(229408));
        assertEquals("Windows Server 2016 Data Center", sysCheck.getOSDescription(557088));
        assertEquals("Windows Server 2016 Enterprise Server", sysCheck.getOSDescription(360480));
        assertEquals("Windows Server 2016 Home", sysCheck.getOSDescription(98336));
        assertEquals("Windows Server 2016 Medium Business Server", sysCheck.getOSDescription(426016));
        assertEquals("Windows Server 2016 Small Business Server", sysCheck.getOSDescription(2129952));
        assertEquals("Windows Server 2016 Standard Server", sysCheck.getOSDescription(622624));
        assertEquals("Windows Server 2016 Standard Server without Hyper-V", sysCheck.getOSDescription(950304));
        assertEquals("Windows Server 2016 Standard Server Core", sysCheck.getOSDescription(884768));
        assertEquals("Windows Server 2016 Enterprise Server without Hyper-V", sysCheck.getOSDescription(3178528));
        assertEquals("Windows Server 2016 Enterprise Server IA64", sysCheck.getOSDescription(1015840));
        assertEquals("Windows Server 2016 Starter", sysCheck.getOSDescription(688160));
        assertEquals("Windows Server 2016 Storage Server", sysCheck.getOSDescription(753696));
        assertEquals("Windows Server 2016 Web Server", sysCheck.getOSDescription(1081376));
        assertEquals("Windows Server 2016 Web Server for x64 Systems", sysCheck.getOSDescription(269516832));
        assertEquals("Windows Server 2016 Enterprise Server IA64", sysCheck.getOSDescription(1015840));
        assertEquals("Windows Server 2016 Education", sysCheck.getOSDescription(5275680));
        assertEquals("Windows Server 2016 Essential Server Solution", sysCheck.getOSDescription(6324256));
        assertEquals("Windows Server 2016 Mobile", sysCheck.getOSDescription(7372832));
        assertEquals("Windows Server 2016 Mobile Enterprise for x64 Systems", sysCheck.getOSDescription(277905440));
        assertEquals("Windows Server 2016 MultiPoint Server for x64 Systems", sysCheck.getOSDescription(278954016));
        assertEquals("Windows Server 2016 without Hyper-V for x64 Systems", sysCheck.getOSDescription(280002592));
        assertEquals("Windows Server 2016 Server Foundation for x64 Systems", sysCheck.getOSDescription(281051168));
        assertEquals("Windows Server 2016 Hyper-V Server for x64 Systems", sysCheck.getOSDescription(282099744));
        assertEquals("Windows Server 2016 IoT Core for x64 Systems", sysCheck.getOSDescription(283148320));

        //Windows 8.1
        assertEquals("Windows 8.1 Ultimate",sysCheck.getOSDescription(16793601));
        // Each Windows Server 2012 R2 code in the next block is the Windows 8.1 code of the same
        // edition plus 15; Enterprise, for example, is 278529 here and 278544 there.
        assertEquals("Windows 8.1 Enterprise",sysCheck.getOSDescription(278529));
        assertEquals("Windows 8.1 Business", sysCheck.getOSDescription(8404993));
        assertEquals("Windows 8.1 Cluster Server", sysCheck.getOSDescription(212993));
        assertEquals("Windows 8.1 Data Center", sysCheck.getOSDescription(540673));
        assertEquals("Windows 8.1 Enterprise Server", sysCheck.getOSDescription(344065));
        assertEquals("Windows 8.1 Home", sysCheck.getOSDescription(81921));
        assertEquals("Windows 8.1 Medium Business Server", sysCheck.getOSDescription(409601));
        assertEquals("Windows 8.1 Small Business Server", sysCheck.getOSDescription(2113537));
        assertEquals("Windows 8.1 Standard Server", sysCheck.getOSDescription(606209));
        assertEquals("Windows 8.1 Standard Server without Hyper-V", sysCheck.getOSDescription(933889));
        assertEquals("Windows 8.1 Standard Server Core", sysCheck.getOSDescription(868353));
        assertEquals("Windows 8.1 Enterprise Server without Hyper-V", sysCheck.getOSDescription(3162113));
        assertEquals("Windows 8.1 Enterprise Server IA64", sysCheck.getOSDescription(999425));
        assertEquals("Windows 8.1 Starter", sysCheck.getOSDescription(671745));
        assertEquals("Windows 8.1 Storage Server", sysCheck.getOSDescription(737281));
        assertEquals("Windows 8.1 Web Server", sysCheck.getOSDescription(1064961));
        assertEquals("Windows 8.1 Web Server for x64 Systems", sysCheck.getOSDescription(269500417));
        assertEquals("Windows 8.1 Enterprise Server IA64", sysCheck.getOSDescription(999425));
        assertEquals("Windows 8.1 Education", sysCheck.getOSDescription(5259265));
        assertEquals("Windows 8.1 Essential Server Solution", sysCheck.getOSDescription(6307841));
        assertEquals("Windows 8.1 Mobile", sysCheck.getOSDescription(7356417));
        assertEquals("Windows 8.1 Mobile Enterprise for x64 Systems", sysCheck.getOSDescription(277889025));
        assertEquals("Windows 8.1 MultiPoint Server for x64 Systems", sysCheck.getOSDescription(278937601));
        assertEquals("Windows 8.1 without Hyper-V for x64 Systems", sysCheck.getOSDescription(279986177));
        assertEquals("Windows 8.1 Server Foundation for x64 Systems", sysCheck.getOSDescription(281034753));
        assertEquals("Windows 8.1 Hyper-V Server for x64 Systems", sysCheck.getOSDescription(282083329));
        assertEquals("Windows 8.1 IoT Core for x64 Systems", sysCheck.getOSDescription(283131905));

        //Windows 2012 R2
        assertEquals("Windows Server 2012 R2 Ultimate",sysCheck.getOSDescription(16793616));
        // This block keeps the same edition offsets as the 8.1 block; Starter is 671760 here and
        // 671745 there, a difference of 15.
        assertEquals("Windows Server 2012 R2 Enterprise",sysCheck.getOSDescription(278544));
        assertEquals("Windows Server 2012 R2 Business", sysCheck.getOSDescription(8405008));
        assertEquals("Windows Server 2012 R2 Cluster Server", sysCheck.getOSDescription(213008));
        assertEquals("Windows Server 2012 R2 Data Center", sysCheck.getOSDescription(540688));
        assertEquals("Windows Server 2012 R2 Enterprise Server", sysCheck.getOSDescription(344080));
        assertEquals("Windows Server 2012 R2 Home", sysCheck.getOSDescription(81936));
        assertEquals("Windows Server 2012 R2 Medium Business Server", sysCheck.getOSDescription(409616));
        assertEquals("Windows Server 2012 R2 Small Business Server", sysCheck.getOSDescription(2113552));
        assertEquals("Windows Server 2012 R2 Standard Server", sysCheck.getOSDescription(606224));
        assertEquals("Windows Server 2012 R2 Standard Server without Hyper-V", sysCheck.getOSDescription(933904));
        assertEquals("Windows Server 2012 R2 Standard Server Core", sysCheck.getOSDescription(868368));
        assertEquals("Windows Server 2012 R2 Enterprise Server without Hyper-V", sysCheck.getOSDescription(3162128));
        assertEquals("Windows Server 2012 R2 Enterprise Server IA64", sysCheck.getOSDescription(999440));
        assertEquals("Windows Server 2012 R2 Starter", sysCheck.getOSDescription(671760));
        assertEquals("Windows Server 2012 R2 Storage Server", sysCheck.getOSDescription(737296));
        assertEquals("Windows Server 2012 R2 Web Server", sysCheck.getOSDescription(1064976));
        assertEquals("Windows Server 2012 R2 Web Server for x64 Systems", sysCheck.getOSDescription(269500432));
        assertEquals("Windows Server 2012 R2 Enterprise Server IA64", sysCheck.getOSDescription(999440));
        assertEquals("Windows Server 2012 R2 Education", sysCheck.getOSDescription(5259280));
        assertEquals("Windows Server 2012 R2 Essential Server Solution", sysCheck.getOSDescription(6307856));
        assertEquals("Windows Server 2012 R2 Mobile", sysCheck.getOSDescription(7356432));
        assertEquals("Windows Server 2012 R2 Mobile Enterprise for x64 Systems", sysCheck.getOSDescription(277889040));
        assertEquals("Windows Server 2012 R2 MultiPoint Server for x64 Systems", sysCheck.getOSDescription(278937616));
        assertEquals("Windows Server 2012 R2 without Hyper-V for x64 Systems", sysCheck.getOSDescription(279986192));
        assertEquals("Windows Server 2012 R2 Server Foundation for x64 Systems", sysCheck.getOSDescription(281034768));
        assertEquals("Windows Server 2012 R2 Hyper-V Server for x64 Systems", sysCheck.getOSDescription(282083344));
        assertEquals("Windows Server 2012 R2 IoT Core for x64 Systems", sysCheck.getOSDescription(283131920));
    }

    /**
     * Itanium based systems are not supported for installations and upgrades.
     * @throws Exception
     */
    public void testIA64ProcessorsAreNotAllowed() throws Exception
    {
        // Scans the installer array; each entry whose OS code carries the 0x20000000 bit must
        // report status 0. Entries without that bit are not checked at all, so their status can be
        // anything.
        for (int i = 0; i < SystemCheck.OS_TYPE_AND_EDITION_INSTALLER.length; i++)
        {
            // Masking and then comparing against the mask tests one bit only. Codes that also
            // carry other offsets, such as 536875008 for Windows 7 Itanium, still match.
            if ((SystemCheck.OS_TYPE_AND_EDITION_INSTALLER[i].getOs() & 0x20000000) == 0x20000000)
            {
                assertEquals("Itanium based 64 bit processors are not supported for installs", 0, SystemCheck.OS_TYPE_AND_EDITION_INSTALLER[i].getStatus());
            }
        }
        // Applies the same rule to the upgrade array, checked separately so both arrays are
        // covered. If either array is empty, its loop asserts nothing and passes.
        for (int i = 0; i < SystemCheck.OS_TYPE_AND_EDITION_UPGRADE.length; i++)
        {
            if ((SystemCheck.OS_TYPE_AND_EDITION_UPGRADE[i].getOs() & 0x20000000) == 0x20000000)
            {
                assertEquals("Itanium based 64 bit processors are not supported for upgrade", 0, SystemCheck.OS_TYPE_AND_EDITION_UPGRADE[i].getStatus());
            }
        }
    }

    /**
     * Reads the LCID of the machine running the test. The fixed 1033, labelled US/english in the
     * message, makes a host with a matching locale a precondition. A local sysCheck hides the
     * field here.
     */
    public void testGetLocale() throws Exception
    {
        SystemCheck sysCheck = new SystemCheck();

        // The message string comes first in assertEquals, followed by the expected int and then
        // the value read from the host.
        assertEquals("US/english", 1033, sysCheck.getLcidValue());
    }

    /**
     * Only checks that some value comes back; the path itself is never compared with anything.
     */
    public void testGetAllUsersDesktopFolder() throws Exception
    {
        SystemCheck sysCheck = new SystemCheck();

        assertNotNull(sysCheck.getAllUsersDesktopFolder());
    }

    /**
     * Uses the per-instance field and passes for any non-null result, including an empty string.
     */
    public void testGetWindowsDirectory() throws Exception
    {
      assertNotNull(sysCheck.getWindowsDirectoryString());
    }

    /**
     * Builds three files with known sizes and modification times, runs the pruning once with 10L,
     * then checks both the returned count and which files still exist.
     */
    public void testDoRemoveExpiredFilesFromImageCache() throws Exception
    {
        // The fixed subpath under FileHelper.getTmpDir() means every run uses the same directory,
        // so the cleanup in finally matters for the next run.
        String workingTmpDir = FileHelper.getTmpDir()+"/exp/files";
        File workingTestDirectory = new File(workingTmpDir);
        try
        {
            // Set up test data first
            workingTestDirectory.mkdirs();
            // "45" encodes to 2 bytes in windows-1252, while the other two files hold 40
            // single-byte digits each.
            File smallFile = new File(workingTmpDir + "/small.txt");
            FileHelper.write("45".getBytes("windows-1252"), smallFile, true);
            File pastFile = new File(workingTmpDir + "/past.txt");
            // The true flag is passed the same way for all three writes, so the three files are
            // set up identically apart from content and date.
            FileHelper.write("5349543279852347059437589234589834534856".getBytes("windows-1252"), pastFile, true);
            // past.txt has the same 40-byte content as future.txt, so only this yesterday
            // timestamp separates the two.
            pastFile.setLastModified(TimestampHelper.getYesterday().getTime());
            File futureFile = new File(workingTmpDir + "/future.txt");
            FileHelper.write("5349543279852347059437589234589834534856".getBytes("windows-1252"), futureFile, true);
            // The tomorrow timestamp is set after the write, because writing the file would itself
            // reset the modification time to now.
            futureFile.setLastModified(TimestampHelper.getTomorrow().getTime());

            SystemCheck sysCheck = new SystemCheck();
            // Passes the canonical path, so relative parts of the temp path are resolved. The
            // returned int is the number of files the method deleted.
            int filesRemoved = sysCheck.doRemoveExpiredFilesFromImageCache(workingTestDirectory.getCanonicalPath(), 10L);

            // Worked case: small.txt (2 bytes, written now) and past.txt (40 bytes, yesterday) are
            // expected to go, and future.txt (40 bytes, tomorrow) to stay, giving a count of 2.
            assertEquals("Should have killed 2 files", 2, filesRemoved);
            assertFalse("Small file should be gone", smallFile.exists());
            assertFalse("Past file should be gone", pastFile.exists());
            assertTrue("Future file should be here", futureFile.exists());
        }
        finally
        {
            // Runs even when an assertion throws, so files from a failed run do not skew the
            // counts of the next one.
            FileHelper.deleteDirectoryAndContents(workingTestDirectory);
        }
    }

    /**
     * Standalone entry point that runs this class through the project's own runner.
     */
    public static void main(String[] args)
    {
        // Configures log4j through the project configurator before the runner starts, so log
        // output from the tests has somewhere to go.
        DestinyConfigurator.configure();
        String[] testCaseName =
        {
            SystemCheckTest.class.getName()
        };
        // The runner receives the fully qualified class name as its only argument.
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Logs at info level through the logger the caller passes in rather than through the class
     * field, so the caller picks the log category.
     */
    public static void logInfo(Logger logger, String message)
    {
        logger.info(message);
    }

    /**
     * JUnit 3 runners call this static method to obtain the tests of this class.
     */
    public static Test suite()
    {
        // Read from the system property test_type, which is null when the property is not set.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite is not null and counts zero test cases, so this condition
        // holds and the suite comes from getSpecificTestMethods, whatever test_type contains.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(SystemCheckTest.class);
        }

        // Returns the suite built by getSpecificTestMethods.
        return newSuite;
    }
}
