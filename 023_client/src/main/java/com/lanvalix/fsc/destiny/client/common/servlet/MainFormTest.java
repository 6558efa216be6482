/*
 * Checks that MainForm picks the first menu entry the user's permissions allow, from a menu tree
 * that setUp builds fresh for each test: two top menus, each holding ordered level-2 menus that
 * need certain permissions. The one test reuses a single session store and swaps its permission
 * set before each lookup. It expects the entry's content URL with tm and l2m query parameters,
 * where spaces in names become '+', or null when nothing matches. suite() wraps the tests in a
 * BaseTestSetup and stores it in the static field, which setUp reads for the site ID.
 */
package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestPermissions;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Arrays;
import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit test of MainForm class.  MainForm has most of functions defined privately so can't
 * test each individual function - for now it only tests the functionality getting default forward.
 *
 */
public class MainFormTest extends DestinyTestCase
	{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public MainFormTest(String name)
		{
		super(name);
		}
	
	/**
	 * Assigned only in suite(), so setUp dereferences null unless the tests run through that
	 * suite.
	 */
	static BaseTestSetup setup = null;
	
	Long siteID = null;
	
	/**
	 * Keyed by each top menu's order string, so the TreeMap keeps "0" (Cataloging) ahead of "1"
	 * (Circulation).
	 */
	private TreeMap menuTree;

	public void setUp() throws Exception
		{
		super.setUp();
		siteID = setup.getSiteID();
		menuTree = new TreeMap();
		TopMenu menu = new TopMenu();
		menu.setName("Cataloging Tab");
		menu.setOrder("0");
		menuTree.put(menu.getOrder(), menu);
		Level2Menu subMenu = new Level2Menu();
		subMenu.setName("Basic Search");
		subMenu.setPermissionRequired(Permission.CAT_BASIC_SEARCH.getDescription());
		subMenu.setContentURL("BasicSearchURL");
		subMenu.setOrder("0");
		menu.addLevel2Menu(subMenu);
		subMenu = new Level2Menu();
		subMenu.setName("Power Search");
		subMenu.setPermissionRequired(Permission.CAT_POWER_SEARCH.getDescription());
		subMenu.setContentURL("PowerSearchURL");
		subMenu.setOrder("1");
		menu.addLevel2Menu(subMenu);
		subMenu = new Level2Menu();
		subMenu.setName("Add Copies");
		subMenu.setContentURL("AddCopiesURL");
		subMenu.setPermissionRequired(Permission.CAT_ADD_COPIES.getDescription());
		subMenu.setOrder("2");
		menu.addLevel2Menu(subMenu);
		menu = new TopMenu();
		menu.setName("Circulation Tab");
		menu.setOrder("1");
		menuTree.put(menu.getOrder(), menu);
		subMenu = new Level2Menu();
		subMenu.setName("CheckoutCheckin");
		// Both comma-joined permissions are needed here; the third lookup passes only when the
		// user holds checkout and checkin together.
		subMenu.setAllPermissionsRequired(Permission.CIRC_CHECKOUT.getDescription() 
				+ "," + Permission.CIRC_CHECKIN.getDescription());
		subMenu.setContentURL("CheckoutCheckinURL");
		subMenu.setOrder("0");
		menu.addLevel2Menu(subMenu);
		subMenu = new Level2Menu();
		subMenu.setName("Checkout");
		subMenu.setPermissionRequired(Permission.CIRC_CHECKOUT.getDescription());
		subMenu.setContentURL("CheckoutURL");
		subMenu.setOrder("1");
		menu.addLevel2Menu(subMenu);
		subMenu = new Level2Menu();
		subMenu.setName("Checkin");
		subMenu.setPermissionRequired(Permission.CIRC_CHECKIN.getDescription());
		subMenu.setContentURL("CheckinURL");
		subMenu.setOrder("2");
		menu.addLevel2Menu(subMenu);
		subMenu = new Level2Menu();
		subMenu.setName("RenewOrHold");
		// A comma list through setPermissionRequired is matched when the user holds any one of the
		// listed permissions, as the fourth lookup shows.
		subMenu.setPermissionRequired(Permission.CIRC_RENEW_CHECKED_OUT_MATERIALS.getDescription() + ","
				+ Permission.CIRC_AED_HOLDS.getDescription());
		subMenu.setContentURL("RenewOrHoldURL");
		subMenu.setOrder("3");
		menu.addLevel2Menu(subMenu);
		}

	public void tearDown() throws Exception
		{
		super.tearDown();
		}
	
	public void testFindForwardBasedOnPermissions() throws Exception{
		SessionStoreProxy store = SessionStoreProxy.getSessionStore(null, (Long)null);
		TestPermissions permissions = new TestPermissions(Permission.CAT_BASIC_SEARCH);
		store.setPermissions(permissions);
		MainForm form = new MainForm();
		String url = form.getForwardFromMenuTreeBasedOnPermissions(menuTree,store);
		// With only basic search, the first Cataloging entry matches, and "Cataloging Tab" and
		// "Basic Search" are encoded with '+' for spaces.
		assertEquals("forward url is incorrect", "BasicSearchURL?tm=Cataloging+Tab&l2m=Basic+Search",url);
      permissions = new TestPermissions(Permission.CIRC_CHECKIN);
      store.setPermissions(permissions);
      url = form.getForwardFromMenuTreeBasedOnPermissions(menuTree,store);
      // With checkin alone, no Cataloging entry matches, CheckoutCheckin lacks checkout, and
      // Checkout needs it, so Checkin at order 2 is the first match.
      assertEquals("forward url is incorrect", "CheckinURL?tm=Circulation+Tab&l2m=Checkin",url);
      permissions = new TestPermissions(Arrays.asList(Permission.CIRC_CHECKOUT,Permission.CIRC_CHECKIN));
      store.setPermissions(permissions);
      url = form.getForwardFromMenuTreeBasedOnPermissions(menuTree,store);
      // With both circulation permissions, CheckoutCheckin at order 0 is found before Checkout at
      // order 1.
      assertEquals("forward url is incorrect", "CheckoutCheckinURL?tm=Circulation+Tab&l2m=CheckoutCheckin",url);
      //check that if one of the two need permissions are there it still works
      permissions = new TestPermissions(Permission.CIRC_RENEW_CHECKED_OUT_MATERIALS);
      store.setPermissions(permissions);
      url = form.getForwardFromMenuTreeBasedOnPermissions(menuTree,store);
      assertEquals("forward url is incorrect", "RenewOrHoldURL?tm=Circulation+Tab&l2m=RenewOrHold",url);
      
      // No menu entry requires report generation, so the search runs through the whole tree and
      // returns null.
      permissions = new TestPermissions(Permission.BACK_OFFICE_GENERATE_REPORTS);
      store.setPermissions(permissions);
      url = form.getForwardFromMenuTreeBasedOnPermissions(menuTree,store);
      assertNull("forward url should be null for no permission match",url);
      
      // An empty permission set matches no entry, which also gives null.
      permissions = new TestPermissions();
      store.setPermissions(permissions);
      url = form.getForwardFromMenuTreeBasedOnPermissions(menuTree,store);
      assertNull("forward url should be null for no permissions",url);
      
	}
	
	/** Run the tests in this file in "text" mode using the 
	 * {@link DestinyTestRunner}.
	 * 
	 * @param args command-line arguments.
	 */
	public static void main(String[] args) throws Exception
		{
		DestinyConfigurator.configure();
		
		String[] testCaseName = { MainFormTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
		}

	public static Test suite()
		{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
 			{ newSuite = getSpecificTestMethods(MainFormTest.class); }

		// BaseTestSetup wraps the chosen tests so setUp can read the site ID from it.
		setup = new BaseTestSetup(newSuite);
		return setup;
		}
	}
