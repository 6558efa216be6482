/*
 * Tests four HTTPHelper behaviours. buildHREFTag is checked for what it outputs with and without
 * permission; extractBodyTextFromHtml is run on body-tag resource files; the JDK's UTF-8 URL
 * encoding is round-tripped on non-ASCII characters; and isInternalToFSC is toggled by a system
 * property. The admin store, guest store and guest permissions all come from the shared static
 * BaseTestSetup that suite() builds.
 */
package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.DestinyAdminPermissions;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.GuestPermissions;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.Permissions;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.net.URLDecoder;
import java.net.URLEncoder;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HTTPHelperTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public static final String UTIL_JAR_FILE =  "util.jar";

	public HTTPHelperTest(String name) {
		super(name);
	}

	public static BaseTestSetup setup = null;
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testBuildHREFTag() throws Exception{
		
		String url1 = "/common/servlet/dosomeaction.do";
		Permissions perms = new DestinyAdminPermissions();
        
		SessionStoreProxy store = setup.getDestinyAdminSessionStore();

        SessionStoreProxy guestStore = BaseTestSetup.getGuestSessionStore(setup.getSiteID());
        // Guest permissions are built from the setup's connection and the guest role ID for the
        // setup's site.
        Permissions guestPerms = new GuestPermissions(setup.getConnection(),setup.getGuestRoleID(setup.getSiteID()));
        assertNotNull(guestPerms);
        
        // The admin permissions pass the BACK_OFFICE_AED_LOAN_POLICIES check, so a full anchor is
        // returned, with the alt text as its title.
        String HREF1 = HTTPHelper.buildHREFTag(store, url1, "AltText", "This is the body", perms, Permission.BACK_OFFICE_AED_LOAN_POLICIES, true, null);
        assertEquals("Full href tag", "<a href=\"" + url1 + "\" title=\"AltText\">This is the body</a>", HREF1);
        
        // For the guest, the result is only the body text when the boolean argument is true; with
        // false (HREF4) it is the empty string.
        String HREF2 = HTTPHelper.buildHREFTag(guestStore, url1, "AltText", "This is the body", guestPerms, Permission.BACK_OFFICE_AED_LOAN_POLICIES, true, null);
        assertEquals("Just message Body", "This is the body", HREF2);
        
        // For a user who has the permission, the boolean makes no difference; the full anchor is
        // returned either way.
        String HREF3 = HTTPHelper.buildHREFTag(store, url1, "AltText", "This is the body", perms, Permission.BACK_OFFICE_AED_LOAN_POLICIES, false, null);
        assertEquals("Full href tag", "<a href=\"" + url1 + "\" title=\"AltText\">This is the body</a>", HREF3);
        
        String HREF4 = HTTPHelper.buildHREFTag(guestStore, url1, "AltText", "This is the body", guestPerms, Permission.BACK_OFFICE_AED_LOAN_POLICIES, false, null);
        assertEquals("Empty string", "", HREF4);
        
        // A null alt text leaves out the title attribute entirely.
        String HREF5 = HTTPHelper.buildHREFTag(store, url1, null, "This is the body", perms, Permission.BACK_OFFICE_AED_LOAN_POLICIES, true, null);
        assertEquals("Full href tag", "<a href=\"" + url1 + "\">This is the body</a>", HREF5);
        
        // A non-null id adds an id attribute after the title.
        String HREF6 = HTTPHelper.buildHREFTag(store, url1, "AltText", "This is the body", perms, Permission.BACK_OFFICE_AED_LOAN_POLICIES, true, "thisIsTheID");
        assertEquals("Full href tag", "<a href=\"" + url1 + "\" title=\"AltText\" id=\"thisIsTheID\">This is the body</a>", HREF6);

	}
	
	public void testExtractBodyTextFromHtml() throws Exception{
		// locateResource turns the classpath resource into a file name that
		// extractBodyTextFromHtml then reads.
		String htmlFileName =  DestinyFileHelper.locateResource(DestinyFileHelper.class,"com/lanvalix/fsc/destiny/util/data/testExtractBodyText-none.html");
		String result = HTTPHelper.extractBodyTextFromHtml(htmlFileName);
		// With no body tags at all, the whole file content is returned unchanged.
		assertEquals("Should get whole file", "<html><head><title>No Tags Here</title></head>No BodyTagsHere</html>", result);
		
		htmlFileName =  DestinyFileHelper.locateResource(DestinyFileHelper.class,"com/lanvalix/fsc/destiny/util/data/testExtractBodyText-start.html");
		result = HTTPHelper.extractBodyTextFromHtml(htmlFileName);
		// A start tag with no end tag, and (next case) an end tag with no start tag, both give
		// null.
		assertNull("Should not get file without end tag", result);
		
		htmlFileName =  DestinyFileHelper.locateResource(DestinyFileHelper.class,"com/lanvalix/fsc/destiny/util/data/testExtractBodyText-end.html");
		result = HTTPHelper.extractBodyTextFromHtml(htmlFileName);
		assertNull("Should not get file without start tag", result);

		htmlFileName =  DestinyFileHelper.locateResource(DestinyFileHelper.class,"com/lanvalix/fsc/destiny/util/data/testExtractBodyText-both.html");
		result = HTTPHelper.extractBodyTextFromHtml(htmlFileName);
		// With both tags present, only the text between them is returned.
		assertEquals("Should get body text only", "FoundBody TagsHere", result);
		
		System.out.println("\n\n*** Do not worry about the exception that is spewed. If it shows, it means the test is all good!\n");
		// This path is passed directly without locateResource; the file is expected not to exist,
		// so the result must be null, and an exception may show in the output.
		result = HTTPHelper.extractBodyTextFromHtml("com/lanvalix/fsc/destiny/util/data/testExtractBodyText-death.html");
		assertNull("Should not get text from missing file.", result);
		
		
	}
	
	public void testURLEncoderSupportsDestinyUnicode()throws Exception{
		// Round-trips ý and ş through UTF-8 URL encoding to check that both come back unchanged.
		String encoded = URLEncoder.encode("\u00fd\u015f","UTF-8");
		String decoded = URLDecoder.decode(encoded,"UTF-8");
		assertEquals("\u00fd\u015f",decoded);
	}

	/**
	 * Checks that setting and clearing the InternalToFSC property toggles the result,
	 * restoring the original state afterwards.
	 *
	 */
	public void testIsInternalToFSC(){
		// The starting state is recorded so that finally can either set the property again or
		// clear it.
		boolean isInternal = HTTPHelper.isInternalToFSC();
		try {
			// With the property set to "yepper" the result is true, and once cleared it is false.
			System.setProperty("InternalToFSC","yepper");
			assertTrue("Internal FSC", HTTPHelper.isInternalToFSC());
			System.clearProperty("InternalToFSC");
			assertFalse("No Internal FSC", HTTPHelper.isInternalToFSC());
			System.setProperty("InternalToFSC","yepper");
			assertTrue("Internal FSC", HTTPHelper.isInternalToFSC());
		} finally {
			if (isInternal) {
				System.setProperty("InternalToFSC","yepper");
			}
			else {
				System.clearProperty("InternalToFSC");
			}
		}
	}

	public static void main(String[] args) {
		String[] testCaseName = { HTTPHelperTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	} // main

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType != null || newSuite == null
				|| newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(HTTPHelperTest.class);
		}

		// The static setup used by testBuildHREFTag is assigned only here.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}

}
