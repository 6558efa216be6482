/*
 * JUnit 3 tests for the AssetTemplate entity. They cover creation defaults, field round-trips, the
 * finders, kit and software rules, hierarchy values and their thread-local caching, fully
 * qualified names, the asset policy and permission rows made alongside templates, and the cleanup
 * done when a template is removed. Every test runs against a database through the static
 * EntityTestSetup that suite() wraps around the test suite. Results are checked both through
 * entity finders and through direct SQL via DbUtil. Most tests call setup.trackAdds before
 * building test objects and setup.removeAdds in a finally block; templates made directly with
 * AssetTemplate.create are removed with EJBHelper.removeNoThrow, child before parent.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.AssetTemplateFieldWrapper;
import com.lanvalix.fsc.destiny.entity.data.AssetTemplateHierarchyValue;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroupJoin;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestTemplateDropdownList;
import com.lanvalix.fsc.destiny.entity.helpers.TestAssetHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.cache.ThreadLocalCache;
import com.lanvalix.fsc.destiny.util.xml.AssetTemplateFieldInterface;
import com.lanvalix.fsc.destiny.util.xml.TemplateDropdownOptionInterface;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test methods reach the database only through the static setup field, which supplies the
 * connection, role ID lookups and the adding and removing of test objects.
 */
public class AssetTemplateDPOTest extends DestinyTestCase {
	
	static public final String TEST_ALL_TEST_TYPE = "UNIT";
	static public final String TEST_MODE = "DISTRICT";

	public AssetTemplateDPOTest(String name) {
		super(name);
	}


	public void setUp() throws Exception
	{	
		super.setUp();
	}

	/**
	 * Template cleanup here runs after every test, on top of whatever each test's own finally
	 * block removes.
	 */
	public void tearDown() throws Exception
	{
		setup.removeAllAssetTemplates();
		super.tearDown();
	}
	
	/**
	 * Creates a template directly under the root and checks its default column values and that the
	 * row really exists. It then checks that the "Unlimited" group of every district role, and of
	 * every role of a newly added asset site, has view-allowed join rows.
	 */
	public void testBasicCreate() throws Exception
	{
		final String TEMPLATENAME = "Testing 101";
		// The root template's ID is looked up rather than assumed and used as the parent, so the
		// new template is a top-level child.
		final Long ROOTNODEID = AssetTemplate.findRootNode().getAssetTemplateID();
		final Timestamp NOW = TimestampHelper.getNow();
		
	
		AssetTemplate template = null;
		try {
			// The asset site is added so that site-level roles exist, whose group rows are checked
			// alongside the district roles further down.
			TestSiteAsset assetSite = TestSiteAsset.getInstance();
			setup.add(assetSite);
			Long siteID = assetSite.getSiteID();
			
			
			// create takes the name, the update timestamp and the parent ID; the same NOW value
			// must come back unchanged from getDateUpdated.
			template = AssetTemplate.create(TEMPLATENAME, NOW,  ROOTNODEID);
			assertNotNull("No bean returned", template);
			assertEquals(TEMPLATENAME, template.getName());
			// The stored sort key must equal StringHelper.makeSortKey applied to the name with a
			// limit of 255.
			assertEquals(
					StringHelper.makeSortKey(TEMPLATENAME, 255),
					template.getNameSortKey()
			);
			// For a child of the root, the fully qualified name is just the template's own name,
			// with no root prefix; testGetFullTemplateName shows the "parent > child" form for
			// deeper templates.
			assertEquals(TEMPLATENAME, template.getFullyQualifiedName());
			assertEquals(NOW, template.getDateUpdated());
			assertEquals(ROOTNODEID, template.getParentID());
			assertNull("composite1FieldID should be null", template.getComposite1FieldID());
			assertNull("composite2FieldID should be null", template.getComposite2FieldID());
			assertNull("composite3FieldID should be null", template.getComposite3FieldID());
			assertNull("composite4FieldID should be null", template.getComposite4FieldID());

			// Expected defaults from create: no depreciable life or convention, depreciation
			// inherited from the parent, and transfer, maintenance and kit all off.
			assertNull("getDepreciableLife", template.getDepreciableLife());
			assertNull("getDepreciationConvention", template.getDepreciationConvention());
			assertTrue("isInheritDepreciation", template.isInheritDepreciation());
			
			assertFalse("TransferCheckedOutItems", template.isTransferCheckedOutItems());
			assertFalse("MaintenanceEnabled", template.isMaintenanceEnabled());
			assertFalse("Kit", template.isKit());


			// Window and description start null, but the unit of measure starts at 0 rather than
			// null; a null there would make intValue() throw NullPointerException.
			assertNull("MaintenanceNotificationWindow", template.getMaintenanceNotificationWindow());
			assertEquals("MaintenanceNotificationUnitOfMeasure", 0, template.getMaintenanceNotificationUnitOfMeasure().intValue());
			assertNull("MaintenanceNotificationDescription", template.getMaintenanceNotificationDescription());
			
			
			// The existence check uses a COUNT query on the table rather than a finder, so only a
			// row actually written to the database satisfies it.
			assertEquals(
					"Not really in database!!!",
					1,
					DbUtil.getQueryCount(
							setup.getConnection(), 
							"SELECT COUNT(*) FROM AssetTemplate WHERE AssetTemplateID = " +
							template.getAssetTemplateID()
					)
			);
			
			//Make sure the group entries were created with view permission.
			//District
			Long districtAdminRoleID = setup.getAdminRoleID((Long) null);
			Long districtStaffRoleID = setup.getStaffRoleID(null);
			Long districtPatronRoleID = setup.getPatronRoleID(null);
			Long districtTeacherRoleID = setup.getTeacherRoleID(null);
			Long districtAssetAdminRoleID = setup.getAssetAdministratorRoleID(null);
			Long districtTextbookAdminRoleID = setup.getTextbookAdministratorRoleID(null);
			Long districtLibraryAdminRoleID = setup.getLibraryAdministratorRoleID(null);
			// The (Long) cast on null selects one overload of this lookup; null asks for the
			// district-level role, while the site block below passes siteID instead.
			Long districtGuestRoleID = setup.getGuestRoleID((Long) null);

			//Site
			Long adminRoleID = setup.getAdminRoleID(siteID);
			Long staffRoleID = setup.getStaffRoleID(siteID);
			Long patronRoleID = setup.getPatronRoleID(siteID);
			Long teacherRoleID = setup.getTeacherRoleID(siteID);
			Long assetAdminRoleID = setup.getAssetAdministratorRoleID(siteID);
			Long guestRoleID = setup.getGuestRoleID(siteID);
			
		
			// Each role's "Unlimited" group must hold 3 join rows with allowView = 1. The same
			// query, differing only in the RoleID concatenated into it, repeats for eight district
			// roles and six site roles.
			assertEquals("Should have 2 GroupJoin record for district administrator", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+districtAdminRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);
			
			assertEquals("Should have 2 GroupJoin record for district staff", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+districtStaffRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);
			
			assertEquals("Should have 2 GroupJoin record for district patron", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+districtPatronRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);
			
			assertEquals("Should have 2 GroupJoin record for district teacher", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+districtTeacherRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);
			
			assertEquals("Should have 2 GroupJoin record for district assetAdmin", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+districtAssetAdminRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);
			
			assertEquals("Should have 2 GroupJoin record for district textbookAdmin", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+districtTextbookAdminRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);			
			
			assertEquals("Should have 2 GroupJoin record for district library", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+districtLibraryAdminRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);						
			
			assertEquals("Should have 2 GroupJoin record for district guest", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+districtGuestRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);			
			

			//Site
			assertEquals("Should have 2 roleJoin record for administrator", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+adminRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);
			
			assertEquals("Should have 2 roleJoin record for staff", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+staffRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);
			
			assertEquals("Should have 2 roleJoin record for patron", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+patronRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);

			assertEquals("Should have 2 roleJoin record for teacher", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+teacherRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);
						
			assertEquals("Should have 2 roleJoin record for assetAdmin", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+assetAdminRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);
			
			assertEquals("Should have 2 roleJoin record for Guest", 3L, 
					DbUtil.getQueryCount(
							setup.getConnection(),
							"SELECT COUNT(*) FROM AssetTemplateGroupJoin atgj INNER JOIN AssetTemplateGroup atg ON atg.AssetTemplateGroupId = atgj.AssetTemplateGroupId WHERE atg.RoleID = "+guestRoleID+" AND atgj.allowView = 1 AND atg.GroupName = '"+"Unlimited"+"'" 
					)
			);			
			
		}finally {
			// Removal errors are not thrown here, so a cleanup failure cannot replace an assertion
			// failure already propagating out of the try block.
			EJBHelper.removeNoThrow( template);
		}
	}
	
	/**
	 * Sets the four composite field IDs to 1 through 4, saves them, and reads the template back by
	 * primary key to confirm that each value round-trips.
	 */
	public void testCompositeFieldAccessors() throws Exception
	{
		final String TEMPLATENAME = "Testing 101";
		final Long ROOTNODEID = AssetTemplate.findRootNode().getAssetTemplateID();
		final Timestamp NOW = TimestampHelper.getNow();
		
	
		AssetTemplate template = null;
		try {
			template = AssetTemplate.create(TEMPLATENAME, NOW,  ROOTNODEID);
			assertNotNull("No bean returned", template);
			template.setComposite1FieldID(new Long(1));
			template.setComposite2FieldID(new Long(2));			
			template.setComposite3FieldID(new Long(3));
			template.setComposite4FieldID(new Long(4));
			// update returns the instance to keep using, so it replaces the local reference; the
			// later lookup and the removal in finally both rely on that returned instance.
			template = EJBHelper.update(template);
			
			AssetTemplate newTemplate = AssetTemplate.findByPrimaryKey(template.getAssetTemplateID());
			assertEquals("composite1FieldID value", new Long(1), newTemplate.getComposite1FieldID());
			assertEquals("composite2FieldID value", new Long(2), newTemplate.getComposite2FieldID());
			assertEquals("composite3FieldID value", new Long(3), newTemplate.getComposite3FieldID());
			assertEquals("composite4FieldID value", new Long(4), newTemplate.getComposite4FieldID());
		}finally {
			EJBHelper.removeNoThrow( template);
		}
	}

	
	/**
	 * Same round-trip pattern for composite1, the depreciation fields and the two flags. Each is
	 * set to the opposite of the default checked in testBasicCreate: null becomes 1, 3 and 4,
	 * inherit goes true to false, transfer goes false to true.
	 */
	public void testOtherFields() throws Exception
	{
		final String TEMPLATENAME = "Testing 101";
		final Long ROOTNODEID = AssetTemplate.findRootNode().getAssetTemplateID();
		final Timestamp NOW = TimestampHelper.getNow();
		
	
		AssetTemplate template = null;
		try {
			template = AssetTemplate.create(TEMPLATENAME, NOW,  ROOTNODEID);
			assertNotNull("No bean returned", template);
			template.setComposite1FieldID(new Long(1));
			template.setDepreciableLife(new Integer(3));
			template.setDepreciationConvention(new Integer(4));
			template.setInheritDepreciation(false);
			template.setTransferCheckedOutItems(true);
			template = EJBHelper.update(template);
			
			AssetTemplate newTemplate = AssetTemplate.findByPrimaryKey(template.getAssetTemplateID());
			assertEquals("composite1FieldID value", new Long(1), newTemplate.getComposite1FieldID());
			assertEquals("getDepreciableLife", new Integer(3), newTemplate.getDepreciableLife());
			assertEquals("getDepreciationConvention", new Integer(4), newTemplate.getDepreciationConvention());
			assertFalse("isInheritDepreciation", newTemplate.isInheritDepreciation());
			assertTrue("isTransferCheckedOutItems", newTemplate.isTransferCheckedOutItems());
		}finally {
			EJBHelper.removeNoThrow( template);
		}
	}
	
	/**
	 * Checks findByNameAndParentID at two levels. "Testing 101" is found under the root,
	 * "Resources" with a null parent resolves to the root itself, and the child's name with a null
	 * parent must throw FinderException.
	 */
	public void testFindByNameAndParentID() throws Exception
	{
		final String TEMPLATENAME = "Testing 101";

		TestAssetTemplate template = TestAssetTemplate.getInstance();
		
		try {
			// Pairs with removeAdds in the finally block, which deletes the objects added through
			// setup after this call.
			setup.trackAdds();
			template.setName("Testing 101");
			setup.add(template);
			
			Long ROOTNODEID = AssetTemplate.findRootNode().getAssetTemplateID();
			AssetTemplate assetTemplate = AssetTemplate.findByNameAndParentID("Testing 101", ROOTNODEID);
			
			assertNotNull("asset template not returned", assetTemplate);
			assertEquals(
					"TemplateID didn't match test object template id.", 
					template.getAssetTemplateID(),
					assetTemplate.getAssetTemplateID());
			
			
			// A null parent ID searches the top level, where "Resources" must resolve to the root
			// node's ID found above.
			assetTemplate = AssetTemplate.findByNameAndParentID("Resources", null);
			assertNotNull("asset template not returned", assetTemplate);
			assertEquals(
					"TemplateID didn't match test object template id.", 
					ROOTNODEID,
					assetTemplate.getAssetTemplateID());
			
			// The empty catch is the passing path; reaching fail means the child's name was found
			// at the top level.
			try {
				assetTemplate = AssetTemplate.findByNameAndParentID("Testing 101", null);
				fail("should not find child template name at the parent level");
			}catch(FinderException ex)
			{
				
			}			
			
		}finally {
			setup.removeAdds();
		}
		
	}
	
	/**
	 * Creates a kit template and confirms Kit = 1 in its row. It then turns the flag off with raw
	 * SQL and checks that the entity now reports the flag off.
	 */
	public void testKit() throws Exception
	{
		
		try {
			setup.trackAdds();
			TestAssetTemplate temp = TestAssetTemplate.getInstance();
			temp.setKit(true);
			setup.add(temp);
			
			assertEquals("Kit should be on in database", 1L, 
					DbUtil.getQueryCount(
							setup.getConnection(), 
							"SELECT COUNT(*) FROM AssetTemplate WHERE Kit = 1 AND AssetTemplateID = "+temp.getAssetTemplateID()
					)
			);
			
			DbUtil.executeUpdate(setup.getConnection(),
				"UPDATE AssetTemplate SET Kit = 0" +
				" WHERE AssetTemplateID = "+temp.getAssetTemplateID()
			);
			
			// The SQL update bypasses the entity layer, so the cached entity for this ID is
			// invalidated first; otherwise findByPrimaryKey could hand back the cached instance
			// with kit still on.
			EJBHelper.invalidateEntityCache(AssetTemplate.class, temp.getAssetTemplateID());
			
			AssetTemplate at = AssetTemplate.findByPrimaryKey(temp.getAssetTemplateID());
			
			assertFalse("Kit should be off", at.isKit());
			
		}finally {
			setup.removeAdds();
		}
		
	}
	
	/**
	 * Three changes that must each be rejected: the root becoming a kit, a kit with maintenance
	 * enabled, and a software template that is also a kit. Each block catches Exception, but
	 * JUnit's fail throws an Error subtype, so a change that is not rejected still fails the test
	 * instead of being swallowed.
	 */
	public void testKitCheck() throws Exception
	{
		
		try {
			setup.trackAdds();
			try {
				//Root template is not allowed to be a kit
				AssetTemplate at = AssetTemplate.findRootNode();
				at.setKit(true);
				at = EJBHelper.update(at);
				fail("Should not be able to make root node a kit");
			}catch(Exception ex)
			{}
			
			
			try {
				//Templates set to be a kit cannot have maitenance.
				TestAssetTemplate kit = TestAssetTemplate.getInstance();
				kit.setKit(true);
				kit.setMaintenanceEnabled(true);
				setup.add(kit);
				fail("Should not be able to have both maintenance enabled and a kit");
			}catch(Exception ex)
			{}
			
			try {
				//Templates set to be a kit cannot be software
				TestAssetTemplate hardware = TestAssetTemplate.getInstance();
				setup.add(hardware);
				// getInstance(true) builds a software template; it is assigned to the hardware
				// template before the kit flag is set on it.
				TestAssetTemplate software = TestAssetTemplate.getInstance(true);
				software.setAssignedToAssetTemplate(hardware);
				software.setKit(true);
				setup.add(software);
				fail("Should not be able to have both software and a kit");
			}catch(Exception ex)
			{}
			
			
		}finally {
			setup.removeAdds();
		}
		
	}	
	
	/**
	 * Kit status is limited to leaf templates. tat has the child tat2 and must refuse the flag,
	 * tat2 as a leaf accepts it, and adding tat3 under the kit tat2 must fail.
	 */
	public void testKitNoLeaf() throws Exception
	{
		
		try {
			setup.trackAdds();
			
			//This is a non-leaf node, which cannot be turned to a kit.
			TestAssetTemplate tat = TestAssetTemplate.getInstance();
			setup.add(tat);
			
			TestAssetTemplate tat2 = TestAssetTemplate.getInstance();
			tat2.setParentID(tat.getAssetTemplateID());
			setup.add(tat2);

			try {
				AssetTemplate at = AssetTemplate.findByPrimaryKey(tat.getAssetTemplateID());
				at.setKit(true);
				at = EJBHelper.update(at);
				fail("Should not be able to set kit on for non-leaf node");
			}catch(Exception ex)
			{}
			
			//ok this on SHOLD work.
			AssetTemplate at = AssetTemplate.findByPrimaryKey(tat2.getAssetTemplateID());
			at.setKit(true);
			// After this update tat2 is a kit, which is the precondition for the failing add of
			// tat3 below.
			at = EJBHelper.update(at);
			
			//here try to make a child of that kit.
			TestAssetTemplate tat3 = TestAssetTemplate.getInstance();
			tat3.setParentID(tat2.getAssetTemplateID());
			try {
				setup.add(tat3);
				fail("Should not be able to inherit from a kit");
			}catch(Exception ex)
			{}
			
		}finally {
			setup.removeAdds();
		}
		
	}	
	
	/**
	 * Builds a non-kit template and a kit template, each with an asset, then links the non-kit
	 * item into the kit as a component. With that link in place, neither template's kit flag may
	 * change.
	 */
	public void testKitValueChangeFailsIfImplementedAsKitOrComponent() throws Exception
	{
		
		try {
			setup.trackAdds();
			
			TestAssetTemplate nonKit = TestAssetTemplate.getInstance();
			setup.add(nonKit);
			
			TestAssetAndItem nai = new TestAssetAndItem();
			nai.asset.setAssetTemplateID(nonKit.getAssetTemplateID());
			setup.add(nai);
			
			TestAssetTemplate kit = TestAssetTemplate.getInstance();
			kit.setKit(true);
			setup.add(kit);
			
			TestAssetAndItem kai = new TestAssetAndItem();
			kai.asset.setAssetTemplateID(kit.getAssetTemplateID());
			setup.add(kai);
			
			// The kit's item is passed first and the component's item second, and the link is made
			// through the setup connection.
			TestAssetHelper.addComponentToKit(setup.getConnection(), kai.item, nai.item);

			// Turning kit off must fail while the kit has a component assigned.
			try {
				AssetTemplate at = AssetTemplate.findByPrimaryKey(kit.getAssetTemplateID());
				at.setKit(false);
				at = EJBHelper.update(at);
				fail("Kit cannot be disabled with components assigned");
			}catch(Exception ex)
			{}

			// Turning kit on must fail for a template whose item is already used as a component of
			// a kit.
			try {
				AssetTemplate at = AssetTemplate.findByPrimaryKey(nonKit.getAssetTemplateID());
				at.setKit(true);
				at = EJBHelper.update(at);
				fail("Kit cannot be enabled if implemented as a component");
			}catch(Exception ex)
			{}
			
		}finally {
			setup.removeAdds();
		}
		
	}	

	/**
	 * Builds computer, a software template assigned to it, and moreSoftware as a child of that
	 * software template. isSoftware must be true for both the software template and its plain
	 * child, so the flag carries down the tree.
	 */
	public void testIsSoftware() throws Exception 
	{
		
		TestAssetTemplate computer = TestAssetTemplate.getInstance();
		TestAssetTemplate software = TestAssetTemplate.getInstance(true);

		//This is not a valid template, but it saves trouble from making it.
		TestAssetTemplate moreSoftware = TestAssetTemplate.getInstance();   
		// ID 1 acts as the root template throughout this class; for example,
		// findAssetTemplateIDAndAllChildren from 1 returns the whole tree in
		// testTemplateHierarchy_Sorting.
		Long rootID = new Long(1);
		try {
			setup.trackAdds();
			 
			computer.setParentID(rootID);
			setup.add(computer);
			
			software.setParentID(rootID);
			software.setAssignedToAssetTemplateID(computer.getAssetTemplateID());
			setup.add(software);
			
			moreSoftware.setParentID(software.getAssetTemplateID());			
			setup.add(moreSoftware);			
			
			AssetTemplate assetTemplate = AssetTemplate.findByPrimaryKey(moreSoftware.getAssetTemplateID());
			assertNotNull("asset template not returned", assetTemplate);
			assertTrue("Should be software" , assetTemplate.isSoftware());
			
			assetTemplate = AssetTemplate.findByPrimaryKey(software.getAssetTemplateID());
			assertNotNull("asset template not returned", assetTemplate);
			assertTrue("Should be software" , assetTemplate.isSoftware());
		}finally {
			setup.removeAdds(); 
		}
	}
	
	/**
	 * Software is assigned to computer. isAssignedBySoftware must be true for computer and for its
	 * child laptop, and false for the unrelated template, the root (ID 1) and the software
	 * template itself.
	 */
	public void testIsAssignedBySoftware() throws Exception {
		
		TestSite site = new TestSite(false,false,true);
		
		
		TestAssetTemplate computer = TestAssetTemplate.getInstance();
		TestAssetTemplate laptop = TestAssetTemplate.getInstance();
		
		TestAssetTemplate other = TestAssetTemplate.getInstance();
		
		TestAssetTemplate software = TestAssetTemplate.getInstance(true);
		
		try {
			setup.trackAdds();
			
			setup.add(site);
			setup.add(computer);
			
			laptop.setParentID(computer.getAssetTemplateID());
			setup.add(laptop);
			

			// laptop has no assignment of its own, so its true result below comes from its parent
			// computer being the software's assigned template.
			software.setAssignedToAssetTemplateID(computer.getAssetTemplateID());
			setup.add(software);
			
			setup.add(other);
			
			
			AssetTemplate assetTemplate = AssetTemplate.findByPrimaryKey(computer.getAssetTemplateID());
			assertTrue(assetTemplate.isAssignedBySoftware());
			
			assetTemplate = AssetTemplate.findByPrimaryKey(other.getAssetTemplateID());
			assertFalse(assetTemplate.isAssignedBySoftware());
		
			assetTemplate = AssetTemplate.findByPrimaryKey(new Long(1));
			assertFalse(assetTemplate.isAssignedBySoftware());
			
			assetTemplate = AssetTemplate.findByPrimaryKey(software.getAssetTemplateID());
			assertFalse(assetTemplate.isAssignedBySoftware());
			
			assetTemplate = AssetTemplate.findByPrimaryKey(laptop.getAssetTemplateID());
			assertTrue(assetTemplate.isAssignedBySoftware());
								
		} finally {
			setup.removeAdds();
		}
		
	}
	
	/**
	 * virus is a plain child of the software template. getInheritedAssignmentID must therefore
	 * walk up to software and return the template software is assigned to, which is computer.
	 */
	public void testGetCachedHierarchyAsignmentID() throws Exception 
	{
		TestAssetTemplate computer = TestAssetTemplate.getInstance();
		TestAssetTemplate software = TestAssetTemplate.getInstance(true);

		TestAssetTemplate virus = TestAssetTemplate.getInstance();
		try {
			setup.trackAdds();
			
			setup.add(computer);
			
			software.setAssignedToAssetTemplateID(computer.getAssetTemplateID());
			setup.add(software);
			
			virus.setParentID(software.getAssetTemplateID());
			setup.add(virus);

			AssetTemplate assetTemplate = AssetTemplate.findByPrimaryKey(virus.getAssetTemplateID());
			
			assertEquals("This should be inherated from software", computer.getAssetTemplateID(), assetTemplate.getInheritedAssignmentID());
			
		} finally {
			setup.removeAdds(); 
		}
	}
	
	/**
	 * Two templates each get one asset whose bib value points at them. Each item's copy ID must
	 * lead back to its own template through both findByCopyID and findByCopyID_NoForceWrite.
	 */
	public void testFindByCopyID() throws Exception
	{
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplate template2 = TestAssetTemplate.getInstance();
		
		TestAssetAndItem asset = new TestAssetAndItem();
		TestAssetAndItem asset2 = new TestAssetAndItem();

		
		try {
			setup.trackAdds();
			
			setup.add(template);
			setup.add(template2);
			
			// The template link is set on the asset's bib value before the add; the copy ID used
			// below is read from the item after setup.add.
			asset.asset.getBibAssetValue().setTemplateID(template.getAssetTemplateID());
			setup.add(asset);
			
			asset2.asset.getBibAssetValue().setTemplateID(template2.getAssetTemplateID());
			setup.add(asset2);
			
			AssetTemplate assetTemplate = null;
			
			assetTemplate = AssetTemplate.findByCopyID(asset.item.getCopyID());
			
			assertNotNull("asset template not returned", assetTemplate);
			assertEquals(
					"TemplateID didn't match test object template id.", 
					template.getAssetTemplateID(),
					assetTemplate.getAssetTemplateID());
			
			assetTemplate = AssetTemplate.findByCopyID(asset2.item.getCopyID());
			
			assertNotNull("asset template not returned", assetTemplate);
			assertEquals(
					"TemplateID didn't match test object template id.", 
					template2.getAssetTemplateID(),
					assetTemplate.getAssetTemplateID());
			
			assetTemplate = null;
			assetTemplate = AssetTemplate.findByCopyID_NoForceWrite(asset.item.getCopyID());
			assertNotNull("asset template not returned", assetTemplate);
			assertEquals(
					"TemplateID didn't match test object template id.", 
					template.getAssetTemplateID(),
					assetTemplate.getAssetTemplateID());


			assetTemplate = null;
			assetTemplate = AssetTemplate.findByCopyID_NoForceWrite(asset2.item.getCopyID());
			assertNotNull("asset template not returned", assetTemplate);
			assertEquals(
					"TemplateID didn't match test object template id.", 
					template2.getAssetTemplateID(),
					assetTemplate.getAssetTemplateID());
			
			// A copy ID built from the current time in milliseconds is expected to match no item,
			// and the no-force-write finder must then throw EJB3FinderException.
			try {
				AssetTemplate.findByCopyID_NoForceWrite(new Long(System.currentTimeMillis()));
				fail("should not find the random copyid");			
			}catch(EJB3FinderException ex) {
				
			}
			
		}finally {
			setup.removeAdds();
		}
				

	}

	/**
	 * Builds at[1] under at[0] with one field on at[0], then walks the hierarchy value chain from
	 * at[1]. at[1] has no fields of its own, its ancestor at[0] holds the one field, at[0]'s
	 * ancestor is the root, and the root has no ancestor.
	 */
	public void testHierarchyValueAncestors() throws Exception
	{
		TestAssetTemplate[] at = TestAssetTemplate.createArray(2);
		TestAssetTemplateField field = TestAssetTemplateField.getInstance();
		
		try {
			setup.trackAdds();
			setup.add(at[0]);
			at[1].setParentID(at[0].getAssetTemplateID());
			setup.add(at[1]);
			
			// The field belongs to the parent only, which is why the child's own field list below
			// must be empty.
			field.setAssetTemplate(at[0]);
			setup.add(field);
			
			
			AssetTemplate template = AssetTemplate.findByPrimaryKey(at[1].getAssetTemplateID());
			AssetTemplateHierarchyValue value = template.getAssetTemplateHierarchyValue();
			assertNotNull("No hierarchy value returned.", value);
			assertNull("composite1FieldID should be null", value.getComposite1FieldID());
			assertNull("composite2FieldID should be null", value.getComposite2FieldID());
			assertNull("composite3FieldID should be null", value.getComposite3FieldID());
			assertNull("composite4FieldID should be null", value.getComposite4FieldID());
			
			// getFieldValues lists only the template's own fields; inherited ones are reached
			// through getAncestorValue.
			assertEquals("Number of fields is incorrect.", 0, value.getFieldValues().size());
			
			AssetTemplateHierarchyValue parent = value.getAncestorValue();
			assertNotNull("Should have an ancestor", parent);
			assertEquals("Number of fields is incorrect.", 1, parent.getFieldValues().size());	
			assertEquals(
					"Bad field name", 
					field.getFieldName(), 
					((AssetTemplateFieldWrapper)parent.getFieldValues().get(0)).getFieldName()
					
			);
			
			assertNull("composite1FieldID should be null", parent.getComposite1FieldID());
			assertNull("composite2FieldID should be null", parent.getComposite2FieldID());
			assertNull("composite3FieldID should be null", parent.getComposite3FieldID());
			assertNull("composite4FieldID should be null", parent.getComposite4FieldID());
			
			// at[0] is expected to sit directly under the root, whose composite1 is 1 and whose
			// other three composite IDs are null.
			AssetTemplateHierarchyValue root = parent.getAncestorValue();
			assertNotNull("Should have an ancestor", root);
			assertEquals("root composite1FieldID incorrect.", 
					new Long(1), 
					root.getComposite1FieldID());
			assertEquals("root composite2FieldID incorrect.", 
					null, 
					root.getComposite2FieldID());
			assertEquals("root composite3FieldID incorrect.", 
					null, 
					root.getComposite3FieldID());
			assertEquals("root composite4FieldID incorrect.", 
					null, 
					root.getComposite4FieldID());
			
			assertNull("Root should not have an ancestor", root.getAncestorValue());
			// The root's field count is compared with a finder query on AssetTemplateField rather
			// than a fixed number, so the check holds whatever fields the root carries.
			Collection dbFields = AssetTemplateField.findAllByAssetTemplateID(
					AssetTemplate.findRootNode().getAssetTemplateID() 
			);
			List valueFields = root.getFieldValues();
			assertEquals("Number of fields is incorrect.", dbFields.size(), valueFields.size());
			
			// Asking the root directly must give the same field count and no ancestor, matching
			// the end of the chain walked above.
			template = AssetTemplate.findRootNode();
			value = template.getAssetTemplateHierarchyValue();
			assertNotNull("No hierarchy value returned.", value);
			assertNull("Asset should not have an ancestor", value.getAncestorValue());
			assertEquals("Number of fields is incorrect.", dbFields.size(), value.getFieldValues().size());
		}finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * Builds the root's hierarchy value with the thread-local cache active and checks its name,
	 * ID, composite IDs and fields against the entity and a finder query. It then confirms that
	 * the field list it returned is the one stored in the cache.
	 */
	public void testHierarchyValue() throws Exception
	{
		try {
			setup.trackAdds();
			// The cache is initialized before getAssetTemplateHierarchyValue runs and is paired
			// with deinitialize in finally, so the cache lookup below has a cache to read.
			ThreadLocalCache.initialize();
			AssetTemplate template = AssetTemplate.findRootNode();
			AssetTemplateHierarchyValue value = template.getAssetTemplateHierarchyValue();
			assertNotNull("No hierarchy value returned.", value);
			assertEquals("Template name incorrect.", "Resources", value.getTemplateName());
			assertEquals("Template id incorrect.", template.getAssetTemplateID(), value.getTemplateID());
			assertEquals("composite1FieldID incorrect.", 
					template.getComposite1FieldID(), 
					value.getComposite1FieldID());
			assertEquals("composite2FieldID incorrect.", 
					template.getComposite2FieldID(), 
					value.getComposite2FieldID());
			assertEquals("composite3FieldID incorrect.", 
					template.getComposite3FieldID(), 
					value.getComposite3FieldID());
			assertEquals("composite4FieldID incorrect.", 
					template.getComposite4FieldID(), 
					value.getComposite4FieldID());
			Collection dbFields = AssetTemplateField.findAllByAssetTemplateID(template.getAssetTemplateID());
			List valueFields = value.getFieldValues();
			assertEquals("Number of fields is incorrect.", dbFields.size(), valueFields.size());		
			
			Iterator iter = dbFields.iterator();
			while(iter.hasNext()){
				// Each database field is wrapped in AssetTemplateFieldWrapper before the contains
				// check, because contains compares with equals against the wrapper elements in the
				// value's list.
				AssetTemplateFieldWrapper field = new AssetTemplateFieldWrapper(((AssetTemplateField)iter.next()).getAssetTemplateFieldValue());
				assertTrue("db Field not found in value object." , valueFields.contains(field));
			}
			
			// The cache key is the AssetTemplateField class plus the template ID as a string.
			// Comparing identity hash codes checks that the cached list is the same object the
			// value returned, not just an equal copy.
			String cacheKey = String.valueOf(template.getAssetTemplateID());
			List valueFieldsCached = (List) ThreadLocalCache.get(AssetTemplateField.class, cacheKey);
			assertEquals(System.identityHashCode(valueFields), System.identityHashCode(valueFieldsCached));

		}finally{
			setup.removeAdds();
			ThreadLocalCache.deinitialize();
		}
	}

	/**
	 * Puts a two-element field list into the thread-local cache under the root's key before the
	 * hierarchy value is built. The value must then report 2 fields, so the cached list is used in
	 * place of the root's stored fields.
	 */
	public void testHierarchyValue_cachedValues() throws Exception
	{
		try {
			setup.trackAdds();
			ThreadLocalCache.initialize();
			AssetTemplate template = AssetTemplate.findRootNode();
			String cacheKey = String.valueOf(template.getAssetTemplateID());
			AssetTemplateField f1 = new AssetTemplateField();
			f1.setFieldName("f1");
			AssetTemplateField f2 = new AssetTemplateField();
			f1.setFieldName("f2");
			// Arrays.asList gives a fixed-size list backed by the two-element array, which is
			// stored as the cache entry.
			List<AssetTemplateField> valueFieldsCached = Arrays.asList(new AssetTemplateField[]{f1, f2});
			ThreadLocalCache.put(AssetTemplateField.class, cacheKey, valueFieldsCached);
			
			AssetTemplateHierarchyValue value = template.getAssetTemplateHierarchyValue();
		
			List valueFields = value.getFieldValues();
			assertEquals("Number of fields is incorrect.", 2, valueFields.size());	
			assertEquals("wrong field 1", f1.getFieldName(), valueFieldsCached.get(0).getFieldName());
			assertEquals("wrong field 2", f2.getFieldName(), valueFieldsCached.get(1).getFieldName());
			

		}finally{
			setup.removeAdds();
			ThreadLocalCache.deinitialize();
		}
	}
	
	/**
	 * Tree: parent and parentsPeer at the top, with child and childsPeer under parent, and bibs
	 * pointing at each. Removing child must move its two bibs to parent while every other bib
	 * keeps its template, both in the BibAsset table and in reloaded entities.
	 */
	public void testDeleteAssetTemplate_MovesBibsToParent() throws Exception
	{
		Connection conn = setup.getConnection();
		TestAssetTemplate parent = TestAssetTemplate.getInstance();
		TestAssetTemplate parentsPeer = TestAssetTemplate.getInstance();		
		TestAssetTemplate child = TestAssetTemplate.getInstance();
		TestAssetTemplate childsPeer = TestAssetTemplate.getInstance();
		
		
		TestAsset[] childBibs = TestAsset.createArray(2);
		TestAsset childsPeerBib = TestAsset.getInstance();
		TestAsset parentBib = TestAsset.getInstance();
		TestAsset parentsPeerBib = TestAsset.getInstance();
		try {
			setup.trackAdds();
			setup.add(parent);
			setup.add(parentsPeer);
			child.setParent(parent);
			setup.add(child);

			childsPeer.setParent(parent);
			setup.add(childsPeer);
			
			childBibs[0].getBibAssetValue().setTemplateID(child.getAssetTemplateID());
			childBibs[1].getBibAssetValue().setTemplateID(child.getAssetTemplateID());	
			setup.add(childBibs);

			childsPeerBib.getBibAssetValue().setTemplateID(childsPeer.getAssetTemplateID());
			setup.add(childsPeerBib);
			
			parentBib.getBibAssetValue().setTemplateID(parent.getAssetTemplateID());
			setup.add(parentBib);
			
			parentsPeerBib.getBibAssetValue().setTemplateID(parentsPeer.getAssetTemplateID());
			setup.add(parentsPeerBib);
			
			
			// The removal goes through EntityTestSetup.remove; the assertions below expect the
			// bibs to be reassigned as part of removing the template.
			EntityTestSetup.remove(child);
			
			// getQueryCount reads the TemplateID column of the bib's BibAsset row here, and it is
			// compared as a long with the expected template ID.
			assertEquals("template id should be moved from current template which is being deleted to parent template",
					parent.getAssetTemplateID().longValue(),
					DbUtil.getQueryCount(conn,"SELECT TemplateID FROM BibAsset " + " WHERE BibID = "+childBibs[0].getBibID())
			);
			assertEquals("template id should be moved from current template which is being deleted to parent template",
					parent.getAssetTemplateID().longValue(),
					DbUtil.getQueryCount(conn,"SELECT TemplateID FROM BibAsset " + " WHERE BibID = "+childBibs[1].getBibID())
			);	
			
			assertEquals("template id should not have changed because this template was not being deleted",
					childsPeer.getAssetTemplateID().longValue(),
					DbUtil.getQueryCount(conn,"SELECT TemplateID FROM BibAsset " + " WHERE BibID = "+childsPeerBib.getBibID())
			);		
			
			assertEquals("template id should not have changed because this template was not being deleted",
					parentsPeer.getAssetTemplateID().longValue(),
					DbUtil.getQueryCount(conn,"SELECT TemplateID FROM BibAsset " + " WHERE BibID = "+parentsPeerBib.getBibID())
			);
			assertEquals("template id should not have changed because this template was not being deleted",
					parent.getAssetTemplateID().longValue(),
					DbUtil.getQueryCount(conn,"SELECT TemplateID FROM BibAsset " + " WHERE BibID = "+parentBib.getBibID())
			);
			
			// reloadFromEntity checks the entity layer as well: a cached bib still holding child's
			// ID would fail even though the row itself was updated.
			childBibs[0].reloadFromEntity();
			assertEquals("entity cache was not properly flushed",
					parent.getAssetTemplateID(),
					childBibs[0].getBibAssetValue().getTemplateID()
			);			
			
			childBibs[1].reloadFromEntity();
			assertEquals("entity cache was not properly flushed",
					parent.getAssetTemplateID(),
					childBibs[1].getBibAssetValue().getTemplateID()
			);			
			
			
			// For bibs not under the removed template, the ID reloaded from the entity must still
			// equal the one the test object was created with.
			parentBib.reloadFromEntity();
			assertEquals("We modified the template id on a bib that was not associated with the template being deleted",
					parentBib.getAssetTemplateID(),
					parentBib.getBibAssetValue().getTemplateID()
			);				
			
			parentsPeerBib.reloadFromEntity();
			assertEquals("We modified the template id on a bib that was not associated with the template being deleted",
					parentsPeerBib.getAssetTemplateID(),
					parentsPeerBib.getBibAssetValue().getTemplateID()
			);	

			childsPeerBib.reloadFromEntity();
			assertEquals("We modified the template id on a bib that was not associated with the template being deleted",
					childsPeerBib.getAssetTemplateID(),
					childsPeerBib.getBibAssetValue().getTemplateID()
			);			
		} finally {
			setup.removeAdds();
		}
	}
		
	/**
	 * A patron type is added to a new asset site, and new templates get asset policy rows for it.
	 * A top-level template gets a row with AllowCheckout = 1 and no system date, and a child
	 * copies its parent's setting: after at[0] is set to 0, at[1] is created with 0.
	 */
	public void testCreateTemplateUpdatesAssetPolicy() throws Exception
	{
		TestAssetTemplate[] at = TestAssetTemplate.createArray(2);
		
		TestPatronType patronType = TestPatronType.getInstance();
		
		TestSiteAsset site = new TestSiteAsset();
		try {
			setup.trackAdds();
			
			setup.add(site);

			setup.add(patronType,site);

			at[0].setParentID(new Long(1));
			setup.add(at[0]);
			// The site's default system date is read from AssetSystemDateJoin, keyed by site ID
			// and root template ID 1; the root's policy row for the patron type must carry that
			// date.
			AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(site.getSiteID(), new Long(1));
			Long defaultID = AssetSystemDateJoin.findByPrimaryKey(key).getSystemDateID();
			
			assertEquals("assetpolicy row for patron type should have been created for template 0",1,
						DbUtil.getQueryCount(setup.getConnection(),
								"SELECT count(*) FROM AssetPolicy WHERE patronTypeID=" + patronType.getPatronTypeID() + 
								" AND AssetTemplateID=" + 1 + " AND AllowCheckout=1"+ " AND SystemDateId="
								+ defaultID));
			
			assertEquals("should have created assetpolicy row for template/patron type",1,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM AssetPolicy WHERE patronTypeID=" + patronType.getPatronTypeID() + 
							" AND AssetTemplateID=" + at[0].getAssetTemplateID() + " AND AllowCheckout=1"+ " AND SystemDateId IS NULL"));
			
			
			
			// This raw update changes only at[0]'s policy for the patron type; at[1] is added
			// afterwards, so its new row shows what it took from its parent.
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE AssetPolicy SET AllowCheckout=0" + " WHERE patronTypeID=" + patronType.getPatronTypeID() + 
					" AND AssetTemplateID=" + at[0].getAssetTemplateID());
			
			at[1].setParentID(at[0].getAssetTemplateID());
			setup.add(at[1]);
			assertEquals("should have created assetpolicy row for template/patron type",1,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM AssetPolicy WHERE patronTypeID=" + patronType.getPatronTypeID() + 
							" AND AssetTemplateID=" + at[1].getAssetTemplateID() + " AND AllowCheckout=0"+ " AND SystemDateId IS NULL"));
										
			
		} finally {
			setup.removeAdds();
			if(patronType.getPatronTypeID() != null)
				DbUtil.executeUpdateNoThrow(setup.getConnection(), "DELETE * FROM AssetPolicy WHERE PatronTypeID=" + patronType.getPatronTypeID());
		}
		
	}
	
	/**
	 * A template added with a null parent must get a policy row with AllowCheckout = 1 and a null
	 * system date, and removing the template through the entity must delete that row.
	 */
	public void testRemoveAssetTemplateRemovesAssetPolicies() throws Exception
	{
		TestAssetTemplate at = TestAssetTemplate.getInstance();
		
		TestPatronType patronType = TestPatronType.getInstance();
		
		TestSiteAsset site = new TestSiteAsset();
		try {
			setup.trackAdds();
			
			setup.add(site);

			setup.add(patronType,site);

			at.setParentID(null);

			setup.add(at);
			assertEquals("assetpolicy row for patron type should have been created for template 0",1,
						DbUtil.getQueryCount(setup.getConnection(),
								"SELECT count(*) FROM AssetPolicy WHERE patronTypeID=" + patronType.getPatronTypeID() + 
								" AND AssetTemplateID=" + at.getAssetTemplateID() + " AND AllowCheckout = 1 AND SystemDateID IS NULL"));
		
	
			AssetTemplate.findByPrimaryKey(at.getAssetTemplateID()).remove();

			assertEquals("assetpolicy row for patron type should have been deleted",0,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT count(*) FROM AssetPolicy WHERE patronTypeID=" + patronType.getPatronTypeID() + 
							" AND AssetTemplateID=" + at.getAssetTemplateID() + " AND SystemDateID IS NULL"));
									
			
		} finally {
			setup.removeAdds();
			if(patronType.getPatronTypeID() != null)
				DbUtil.executeUpdateNoThrow(setup.getConnection(), "DELETE * FROM AssetPolicy WHERE PatronTypeID=" + patronType.getPatronTypeID());
		}
		
	}
	
	/**
	 * Inserts a partial-inventory join row by hand for a new template, removes the template
	 * through the entity, and expects the join table to be empty. The count covers the whole
	 * table, so the test depends on that table holding no other rows.
	 */
	public void testDeleteAssetTemplateViaEntityCleansUpPartialInventoryJoin() throws Exception 
	{
		TestSiteAsset tsa = new TestSiteAsset();
		TestPartialInventoryHistory pih = TestPartialInventoryHistory.getInstance(null);
		TestAssetTemplate tat = TestAssetTemplate.getInstance();
		
		try {
			setup.add(tsa);
			// The partial inventory history is added for the asset site, and its partial ID forms
			// the other half of the join row inserted below.
			setup.add(pih, tsa);
			setup.add(tat);
			setup.executeUpdate("INSERT INTO AssetPartialInventoryAssetTemplateJoin(AssetPartialID, AssetTemplateID) VALUES(" +
										pih.getPartialID() + ", " + tat.getAssetTemplateID() + ")" );
			
			AssetTemplate.findByPrimaryKey(tat.getAssetTemplateID()).remove();
			
			assertEquals(0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM AssetPartialInventoryAssetTemplateJoin"));
			
		} finally {
			// No trackAdds is used here, so each object is removed explicitly: history, then
			// template, then site.
			EntityTestSetup.remove(pih);
			EntityTestSetup.remove(tat);
			EntityTestSetup.remove(tsa);
		}
		
	}
	
	/**
	 * A child of a software template must have "parent > child" as its fully qualified name, with
	 * the names joined by " > ".
	 */
	public void testGetFullTemplateName() throws Exception
	{

		TestSiteAsset assetSite1 = new TestSiteAsset();
		
		TestAssetTemplate software = TestAssetTemplate.getInstance(true);
		TestAssetTemplate software2 = TestAssetTemplate.getInstance();
		try {
			setup.trackAdds();
			setup.add(assetSite1);
			
			setup.add(software);
			software2.setParentID(software.getAssetTemplateID());
			setup.add(software2);
			AssetTemplate template = AssetTemplate.findByPrimaryKey(software2.getAssetTemplateID());
			assertEquals(software.getName() + " > " + software2.getName(), template.getFullyQualifiedName());
		}finally {
			setup.removeAdds(); 
		}
	}
	
	/**
	 * Creating templates must set the fully qualified name straight away: "Test" under the root,
	 * then "Test > Subtest" under it. A second "Test" under the same parent must be refused as a
	 * duplicate.
	 */
	public void testInsertTriggerUpdatesFQN() throws Exception
	{
		AssetTemplate[] templates = new AssetTemplate[3];
		try {
			templates[0] = AssetTemplate.create("Test", TimestampHelper.getNow(), new Long(1));
			assertEquals("Test", templates[0].getFullyQualifiedName());
			templates[1] = AssetTemplate.create("Subtest", TimestampHelper.getNow(), templates[0].getAssetTemplateID());
			assertEquals("Test > Subtest", templates[1].getFullyQualifiedName());
			
			try {
				templates[2] = AssetTemplate.create("Test", TimestampHelper.getNow(), new Long(1));
				fail("Should have caught a duplicate exception");
			}catch(Exception ex) {
				
			}
			
		}finally {
			// The child is removed before its parent; templates[2] is not assigned when the
			// duplicate create throws, so only two removals follow.
			EJBHelper.removeNoThrow(templates[1]);
			EJBHelper.removeNoThrow(templates[0]);
		}
	}
	
	/**
	 * Renaming a parent must update the fully qualified name stored for its child. After "Gomer"
	 * becomes "Bach", the child reads "Bach > Subtest", and renaming the child then gives "Bach >
	 * Mann".
	 */
	public void testUpdateTriggerUpdatesFQN() throws Exception
	{
		AssetTemplate[] templates = new AssetTemplate[2];
		try {
			templates[0] = AssetTemplate.create("Test", TimestampHelper.getNow(), new Long(1));
			templates[0].setName("Gomer");
			templates[0] = EJBHelper.update(templates[0]);
			assertEquals("Gomer", templates[0].getFullyQualifiedName());
			templates[1] = AssetTemplate.create("Subtest", TimestampHelper.getNow(), templates[0].getAssetTemplateID());
			assertEquals("Gomer > Subtest", templates[1].getFullyQualifiedName());
			
			templates[0].setName("Bach");
			templates[0] = EJBHelper.update(templates[0]);
			// The child instance was not touched by the parent's update, so it is refreshed to
			// pick up the recomputed name; without the refresh, the held instance may still carry
			// "Gomer > Subtest".
			templates[1] = EJBHelper.refresh(templates[1]);
			
			assertEquals("Bach > Subtest", templates[1].getFullyQualifiedName());
			
			templates[1].setName("Mann");
			templates[1] = EJBHelper.update(templates[1]);
			assertEquals("Bach > Mann", templates[1].getFullyQualifiedName());
			
		}finally {
			EJBHelper.removeNoThrow(templates[1]);
			EJBHelper.removeNoThrow(templates[0]);
		}
	}

	/**
	 * findByFullyQualifiedName must accept the name with or without a leading "Assets > ".
	 * "Assets" alone returns root ID 1, and an unknown name throws EJB3FinderException.
	 */
	public void testFindByFQN() throws Exception
	{
		AssetTemplate[] templates = new AssetTemplate[2];
		try {
			templates[0] = AssetTemplate.create("Test", TimestampHelper.getNow(), new Long(1));
			templates[1] = AssetTemplate.create("Subtest", TimestampHelper.getNow(), templates[0].getAssetTemplateID());
			
			AssetTemplate found = AssetTemplate.findByFullyQualifiedName("Test > Subtest");
			assertEquals("primary key", templates[1].getAssetTemplateID(), found.getAssetTemplateID());

			found = AssetTemplate.findByFullyQualifiedName("Assets > Test > Subtest");
			assertEquals("primary key", templates[1].getAssetTemplateID(), found.getAssetTemplateID());

			found = AssetTemplate.findByFullyQualifiedName("Assets");
			assertEquals("primary key", new Long(1), found.getAssetTemplateID());
			
			try {
				found = AssetTemplate.findByFullyQualifiedName("Assets2");
				fail("Expected finder exception");
			}catch(EJB3FinderException ex) {
				
			}
			
		}finally {
			EJBHelper.removeNoThrow(templates[1]);
			EJBHelper.removeNoThrow(templates[0]);
		}
		
	}
	

	/**
	 * Saves non-default depreciation values and invalidates the AssetTemplate entity cache. It
	 * then reads the template back and checks the values on both the entity and its hierarchy
	 * value.
	 */
	public void testLoadDepreciationFields() throws Exception
	{
		AssetTemplate template = null;
		try {
			template = AssetTemplate.create("Test", TimestampHelper.getNow(), new Long(1));
			Integer DEPRECIATION_LIFE = new Integer(20);
			template.setDepreciableLife(DEPRECIATION_LIFE);
			template.setDepreciationConvention(new Integer(3));
			template.setInheritDepreciation(false);
			
			template = EJBHelper.update(template);
			
			
			
			// Called with the class and no ID, unlike the per-ID call in testKit; the finder below
			// runs after this invalidation.
			EJBHelper.invalidateEntityCache(AssetTemplate.class);
			
			AssetTemplate entity = AssetTemplate.findByPrimaryKey(template.getAssetTemplateID());
			assertEquals(DEPRECIATION_LIFE, entity.getDepreciableLife());
			assertEquals(3, entity.getDepreciationConvention().intValue());
			assertFalse(entity.isInheritDepreciation());
			
			AssetTemplateHierarchyValue athv = entity.getAssetTemplateHierarchyValue();
			assertEquals(DEPRECIATION_LIFE, athv.getDepreciableLife());
			assertEquals(3, athv.getDepreciationConvention().intValue());
			assertFalse(athv.isInheritDepreciation());
			
		}finally {
			EJBHelper.removeNoThrow(template);
		}
		
	}
	
	/**
	 * A dropdown list with one option, "DELL", is attached to a field on a new template. The
	 * hierarchy value must expose that field's allowed values as one option with the same value
	 * and ID.
	 */
	public void testGetAssetTemplateHierarchyValueWithDropdownField() throws Exception
	{
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplateField fieldDropdown = TestAssetTemplateField.getInstance();
		TestTemplateDropdownList dropdown = TestTemplateDropdownList.getInstance();
		
		try {
			setup.trackAdds();
			setup.add(template);

			dropdown.addOption("DELL");
			setup.add(dropdown);
			
			// The field is bound to the template and to the list by ID; the list was added first,
			// so it already has an ID to pass.
			fieldDropdown.setAssetTemplateID(template.getAssetTemplateID());
			// dropdown data type
			fieldDropdown.setDataType(13);
			fieldDropdown.setDropdownListID(dropdown.getDropdownListID());
			setup.add(fieldDropdown);
			
			AssetTemplate assetTemplate = AssetTemplate.findByPrimaryKey(template.getAssetTemplateID());
			
			AssetTemplateHierarchyValue value = assetTemplate.getAssetTemplateHierarchyValue();
			assertNotNull("Hierarchy should never be null", value);
			
			// getFieldValueFromMeOrMyAncestors looks the field up by ID; in this case it is found
			// on the template itself.
			AssetTemplateFieldInterface inter = value.getFieldValueFromMeOrMyAncestors(fieldDropdown.getAssetTemplateFieldID()); 
			List allowedValues = inter.getAllowedValues();
			assertNotNull("Allowed values should not be null.", allowedValues);
			assertEquals("Should contain 1 element", 1, allowedValues.size());
			
			TemplateDropdownOptionVO expected = dropdown.getOption(0);
			TemplateDropdownOptionInterface row = (TemplateDropdownOptionInterface)allowedValues.get(0);
			assertEquals("option value", expected.getOptionValue(), row.getOptionValue());
			assertEquals("option id", expected.getDropdownOptionID(), row.getDropdownOptionID());
			
			
		}finally {
			setup.removeAdds();

		}
		
	}
	
	/**
	 * Checks the database function CirccatAdmin.IsSoftware through doSoftwareQuery. The plain
	 * template and its plain child give 0 and the software template gives 1. software2, created
	 * without the software flag, also gives 1 because its parent is software.
	 */
	public void testSoftwareFunction() throws Exception
	{
		//Set up a hierarchy.
		/*
			template
				template2
				software
					software2
		*/
		try {
			setup.trackAdds();
			
			TestAssetTemplate template = TestAssetTemplate.getInstance();
			setup.add(template);
			
			TestAssetTemplate template2 = TestAssetTemplate.getInstance();
			template2.setParent(template);
			setup.add(template2);
			
			TestAssetTemplate software = TestAssetTemplate.getInstance(true);
			software.setParent(template);
			setup.add(software);
			
			TestAssetTemplate software2 = TestAssetTemplate.getInstance();
			software2.setParent(software);
			setup.add(software2);
			
			assertEquals("Not Software", 0L, doSoftwareQuery(template));
			assertEquals("Not Software", 0L, doSoftwareQuery(template2));
			assertEquals("Software", 1L, doSoftwareQuery(software));
			assertEquals("Software", 1L, doSoftwareQuery(software2));
			
		}finally {
			setup.removeAdds(); 
		}
		
	
	}
	
	/**
	 * Two bibs on templateA and one on templateB must each map back to their own template. A null
	 * bib ID, a time-based ID and a plain TestBib (not a TestAsset) must each throw
	 * EJB3FinderException.
	 */
	public void testFindByBibID() throws Exception
	{
		try {
			setup.trackAdds();
			TestAssetTemplate templateA = TestAssetTemplate.getInstance();
			setup.add(templateA);

			TestAsset bib1A = TestAsset.getInstance();	
			TestAsset bib2A = TestAsset.getInstance();
			bib1A.setAssetTemplateID(templateA.getAssetTemplateID());
			bib2A.setAssetTemplateID(templateA.getAssetTemplateID());
			setup.add(bib1A);
			setup.add(bib2A);
			
			TestAssetTemplate templateB = TestAssetTemplate.getInstance();
			setup.add(templateB);

			TestAsset bib1B = TestAsset.getInstance();
			bib1B.setAssetTemplateID(templateB.getAssetTemplateID());
			setup.add(bib1B);			
			
			AssetTemplate at = AssetTemplate.findByBibID(bib1A.getBibID());
			assertEquals("Wrong template id returned for bibid", templateA.getAssetTemplateID(), at.getAssetTemplateID());
			at = null;
			at = AssetTemplate.findByBibID(bib2A.getBibID());
			assertEquals("Wrong template id returned for bibid", templateA.getAssetTemplateID(), at.getAssetTemplateID());

			at = null;
			at = AssetTemplate.findByBibID(bib1B.getBibID());
			assertEquals("Wrong template id returned for bibid", templateB.getAssetTemplateID(), at.getAssetTemplateID());
	
			
			try {
				at = AssetTemplate.findByBibID(null);
				fail("Should have thrown exception");
			}catch(EJB3FinderException ex) {}

			try {
				at = AssetTemplate.findByBibID(new Long(System.currentTimeMillis()));
				fail("Should have thrown exception");
			}catch(EJB3FinderException ex) {}
			
			TestBib b = new TestBib();
			setup.add(b);
			try {
				at = AssetTemplate.findByBibID(b.getBibID());
				fail("Should have thrown exception");
			}catch(EJB3FinderException ex) {}
			
		}finally {
			setup.removeAdds();
		}
	}
	/**
	 * Relies on findAllAssetTemplateIDs returning root ID 1 first, then the two new templates in
	 * the order they were added; only the first three IDs are read.
	 */
	public void testFindAllAssetTemplateIDs() throws Exception
	{
		try {
			setup.trackAdds();
			TestAssetTemplate templateA = TestAssetTemplate.getInstance();
			templateA.setName("TemplateA");
			setup.add(templateA);
			
			TestAssetTemplate templateB = TestAssetTemplate.getInstance();
			templateB.setName("TemplateB");
			setup.add(templateB);
			
			Collection <Long> assetTemplateIDs = AssetTemplate.findAllAssetTemplateIDs();
			Iterator<Long> iterator = assetTemplateIDs.iterator();
			
			Long assetTemplateID = iterator.next();
			assertEquals(new Long(1), assetTemplateID);
			
			assetTemplateID = iterator.next();
			assertEquals(templateA.getAssetTemplateID(),assetTemplateID);
			
			assetTemplateID = iterator.next();
			assertEquals(templateB.getAssetTemplateID(),assetTemplateID);
			
		}finally {
			setup.removeAdds();
	
		}
	}

	
	/**
	 * Builds a known tree after clearing all templates except the root, then checks counts from
	 * findAssetTemplateIDAndAllChildren. With IDs 1 and 2 plus the 11 templates added here, a
	 * search from ID 1 gives 13. The ants subtree gives 3, the Aardvark subtree gives 6, a leaf
	 * gives only itself, and a null or -1 start gives nothing.
	 */
	public void testTemplateHierarchy_Sorting() throws Exception
	{
		TestSiteAsset site = new TestSiteAsset();
		
		TestAssetTemplate tat = TestAssetTemplate.getInstance("Camel");
		
		//Let's create 1 at the "top level"
		TestAssetTemplate tat2 = TestAssetTemplate.getInstance("Rat");
		
		TestAssetTemplate tat3 = TestAssetTemplate.getInstance("Aardvark");
		TestAssetTemplate tat3b = TestAssetTemplate.getInstance("Sloth");
		TestAssetTemplate tat3c = TestAssetTemplate.getInstance("Mammal");
		TestAssetTemplate tat3d = TestAssetTemplate.getInstance("Animal");
		TestAssetTemplate tat3b2 = TestAssetTemplate.getInstance("3 Toed");
		TestAssetTemplate tat3b3 = TestAssetTemplate.getInstance("Leaf Eating");
		
		TestAssetTemplate tat4 = TestAssetTemplate.getInstance("ants");
		TestAssetTemplate tat4b = TestAssetTemplate.getInstance("spiders");
		TestAssetTemplate tat4c = TestAssetTemplate.getInstance("Abc");
		
		try {
			setup.trackAdds();
			setup.add(site);

			// Clearing first makes the counts exact; it runs after the site is added and before
			// any template is added.
			TestAssetTemplate.removeAllAssetTemplatesExceptRoot();
			
			setup.add(tat, site);
			setup.add(tat2, site);
			
			setup.add(tat3, site);
			setup.add(tat4, site);
			
			// Sloth > Mammal > Animal runs three levels deep under Aardvark, and 3 Toed and Leaf
			// Eating are two more children of Aardvark; under ants, spiders > Abc forms a chain of
			// two.
			tat3b.setParent(tat3);
			setup.add(tat3b, site);
			tat3c.setParent(tat3b);
			setup.add(tat3c, site);
			tat3d.setParent(tat3c);
			setup.add(tat3d, site);

			tat3b2.setParent(tat3);
			setup.add(tat3b2, site);

			tat3b3.setParent(tat3);
			setup.add(tat3b3, site);
			
			tat4b.setParent(tat4);
			setup.add(tat4b, site);
			tat4c.setParent(tat4b);
			setup.add(tat4c, site);
			
			TestRole tr = TestRole.getInstance();
			setup.add(tr, site);

			// The new role's default template group is passed as the filter; no permissions are
			// turned off in this test, so the counts include every template in each subtree.
			AssetTemplateGroup atg = AssetTemplateGroup.findDefaultByRoleID(tr.getRoleID());
			Collection<Long> list = AssetTemplate.findAssetTemplateIDAndAllChildren(tat4.getAssetTemplateID(), atg.getAssetTemplateGroupID());
			assertEquals(3,list.size());
			
			assertTrue("ants",list.contains(tat4.getAssetTemplateID()));
			assertTrue("spiders",list.contains(tat4b.getAssetTemplateID()));
			assertTrue("Abc",list.contains(tat4c.getAssetTemplateID()));
			
			list = AssetTemplate.findAssetTemplateIDAndAllChildren(tat3.getAssetTemplateID(), atg.getAssetTemplateGroupID());
			assertEquals(6,list.size());
			assertTrue("Aardvark",list.contains(tat3.getAssetTemplateID()));
			assertTrue("Sloth",list.contains(tat3b.getAssetTemplateID()));
			assertTrue("Mammal",list.contains(tat3c.getAssetTemplateID()));
			assertTrue("Animal",list.contains(tat3d.getAssetTemplateID()));
			assertTrue("3 Toed",list.contains(tat3b2.getAssetTemplateID()));
			assertTrue("Leaf Eating",list.contains(tat3b3.getAssetTemplateID()));
			
			
			// A null start ID and a null group give an empty collection rather than an exception.
			list = AssetTemplate.findAssetTemplateIDAndAllChildren(null, null);
			assertEquals(0,list.size());
			
			
			list = AssetTemplate.findAssetTemplateIDAndAllChildren(new Long(1), atg.getAssetTemplateGroupID());
			assertEquals(13,list.size());
			
			list = AssetTemplate.findAssetTemplateIDAndAllChildren(new Long(-1), null);
			assertEquals(0,list.size());
			
			list = AssetTemplate.findAssetTemplateIDAndAllChildren(tat3b3.getAssetTemplateID(), atg.getAssetTemplateGroupID());
			assertEquals(1,list.size());
			
			assertTrue("Leaf Eating",list.contains(tat3b3.getAssetTemplateID()));
				
		}finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * 
	 * Let's restrict the Rat, Aardvark , Animal
	 * 
	 *   That means that Textbooks, Camel, Sloth, 3 Toed and Mammal are shown.
	 * 
	 * @throws Exception
	 */
	public void testTemplateHierarchy_LimitByGroupID() throws Exception
	{
		
		// The same tree shape as the sorting test minus Leaf Eating and the ants branch, which
		// leaves seven added templates.
		TestSiteAsset site = new TestSiteAsset();
		
		TestAssetTemplate tat = TestAssetTemplate.getInstance("Camel");
		
		//Let's create 1 at the "top level"
		TestAssetTemplate tat2 = TestAssetTemplate.getInstance("Rat");
		
		TestAssetTemplate tat3 = TestAssetTemplate.getInstance("Aardvark");
		TestAssetTemplate tat3b = TestAssetTemplate.getInstance("Sloth");
		TestAssetTemplate tat3c = TestAssetTemplate.getInstance("Mammal");
		TestAssetTemplate tat3d = TestAssetTemplate.getInstance("Animal");
		TestAssetTemplate tat3b2 = TestAssetTemplate.getInstance("3 Toed");
		
		try {
			setup.trackAdds();
			setup.add(site);

			TestAssetTemplate.removeAllAssetTemplatesExceptRoot();
			setup.add(tat, site);
			setup.add(tat2, site);
			
			setup.add(tat3, site);
			tat3b.setParent(tat3);
			
			setup.add(tat3b, site);
			tat3c.setParent(tat3b);
			setup.add(tat3c, site);
			tat3d.setParent(tat3c);
			setup.add(tat3d, site);

			tat3b2.setParent(tat3);
			setup.add(tat3b2, site);
		

			TestRole tr = TestRole.getInstance();
			
			setup.add(tr, site);

			
			//Now, remove the tree!
			TestAssetTemplateGroup.turnOnOffOnlyThesePermissionsForRoleForDefaultGroup(tr.getRoleID(), false, new Long[]{tat2.getAssetTemplateID(),tat3.getAssetTemplateID(), tat3d.getAssetTemplateID()});
			
			// The seven added templates plus IDs 1 and 2 make 9, and turning off view for Rat,
			// Aardvark and Animal leaves 6. Sloth and Mammal stay even though their ancestor
			// Aardvark is off, so the filter works per template, not per subtree.
			AssetTemplateGroup atg = AssetTemplateGroup.findDefaultByRoleID(tr.getRoleID());
			Collection<Long> list = AssetTemplate.findAssetTemplateIDAndAllChildren(new Long(1), atg.getAssetTemplateGroupID());
			assertEquals(6,list.size());
			
			// IDs 1 and 2 remain after removeAllAssetTemplatesExceptRoot, and both are expected to
			// stay visible to the role.
			assertTrue("Resources",list.contains(new Long(1)));
			assertTrue("Textbooks",list.contains(new Long(2)));
			assertTrue("Camel",list.contains(tat.getAssetTemplateID()));
			assertTrue("Sloth",list.contains(tat3b.getAssetTemplateID()));
			assertTrue("Mammal",list.contains(tat3c.getAssetTemplateID()));
			assertTrue("3 Toed",list.contains(tat3b2.getAssetTemplateID()));
			
		}finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * 
	 * Let's restrict the root, Rat, Aardvark , Animal
	 * 
	 *   That means that Textbooks, Camel, Sloth, 3 Toed and Mammal are shown.
	 * 
	 * @throws Exception
	 */
	public void testTemplateHierarchy_LimitByGroupIDDoNotAllowRootTemplate() throws Exception
	{
		TestSiteAsset site = new TestSiteAsset();
		
		TestAssetTemplate tat = TestAssetTemplate.getInstance("Camel");
		
		//Let's create 1 at the "top level"
		TestAssetTemplate tat2 = TestAssetTemplate.getInstance("Rat");
		
		TestAssetTemplate tat3 = TestAssetTemplate.getInstance("Aardvark");
		TestAssetTemplate tat3b = TestAssetTemplate.getInstance("Sloth");
		TestAssetTemplate tat3c = TestAssetTemplate.getInstance("Mammal");
		TestAssetTemplate tat3d = TestAssetTemplate.getInstance("Animal");
		TestAssetTemplate tat3b2 = TestAssetTemplate.getInstance("3 Toed");
		
		try {
			setup.trackAdds();
			setup.add(site);

			TestAssetTemplate.removeAllAssetTemplatesExceptRoot();

			setup.add(tat, site);
			setup.add(tat2, site);
			
			setup.add(tat3, site);
			tat3b.setParent(tat3);
			setup.add(tat3b, site);
			tat3c.setParent(tat3b);
			setup.add(tat3c, site);
			tat3d.setParent(tat3c);
			setup.add(tat3d, site);

			tat3b2.setParent(tat3);
			setup.add(tat3b2, site);
		
			TestRole tr = TestRole.getInstance();
			
			setup.add(tr, site);

			
			//Now, remove the tree!
			TestAssetTemplateGroup.turnOnOffOnlyThesePermissionsForRoleForDefaultGroup(tr.getRoleID(), false, new Long[]{new Long(1),tat2.getAssetTemplateID(),tat3.getAssetTemplateID(), tat3d.getAssetTemplateID()});
			
			// Same tree with the root also turned off: 9 templates minus 4 gives 5, so a search
			// starting from an excluded root still returns its visible descendants.
			AssetTemplateGroup atg = AssetTemplateGroup.findDefaultByRoleID(tr.getRoleID());
			Collection<Long> list = AssetTemplate.findAssetTemplateIDAndAllChildren(new Long(1), atg.getAssetTemplateGroupID());
			assertEquals(5,list.size());
			assertTrue("Camel",list.contains(tat.getAssetTemplateID()));
			assertTrue("Sloth",list.contains(tat3b.getAssetTemplateID()));
			assertTrue("Mammal",list.contains(tat3c.getAssetTemplateID()));
			assertTrue("3 Toed",list.contains(tat3b2.getAssetTemplateID()));
			
		}finally {
			setup.removeAdds();
		}
	}
	
	
	/**
	 * Returns 1 when the template's row exists and the database function IsSoftware reports 1 for
	 * its ID, and 0 otherwise; the ID is concatenated into the SQL in both places.
	 */
	private long doSoftwareQuery(TestAssetTemplate template) throws SQLException {
		return DbUtil.getQueryCount(
				setup.getConnection(), 
				"SELECT COUNT(*) FROM AssetTemplate WHERE assetTemplateID = "+template.getAssetTemplateID()+" AND CirccatAdmin.IsSoftware("+template.getAssetTemplateID()+") = 1"
		);
	}
	
	
	/**
	 * Two groups for the admin role hold opposite view settings on parent. A template created
	 * under parent must get a join row in each group that copies the parent's allowView.
	 */
	public void testCanViewForCreatedTemplateSameAsParent() throws Exception
	{
		AssetTemplate at = null;
		try {
			setup.trackAdds();
			
			TestAssetTemplate parent = TestAssetTemplate.getInstance();
			setup.add(parent);
			
			TestAssetTemplateGroup groupPlus = TestAssetTemplateGroup.getInstance(setup.getAdminRoleID(),true);
			groupPlus.setGroupName("Plus");
			setup.add(groupPlus);
			TestAssetTemplateGroupJoin templatePlus = TestAssetTemplateGroupJoin.getInstance(groupPlus,parent);
			templatePlus.setAllowView(true);
			setup.add(templatePlus);

			TestAssetTemplateGroup groupMinus = TestAssetTemplateGroup.getInstance(setup.getAdminRoleID(),false);
			groupPlus.setGroupName("Minus");
			setup.add(groupMinus);
			TestAssetTemplateGroupJoin templateMinus= TestAssetTemplateGroupJoin.getInstance(groupMinus,parent);
			templateMinus.setAllowView(false);
			setup.add(templateMinus);

			
			
			// Created with AssetTemplate.create rather than setup.add, so it is not among the
			// tracked adds and is removed separately in finally.
			at = AssetTemplate.create("New Template", TimestampHelper.getNow(), parent.getAssetTemplateID());
			
			//There should be an asset template view record.
			AssetTemplateGroupJoin j = AssetTemplateGroupJoin.findByAssetTemplateGroupIDAndTemplateID(groupPlus.getAssetTemplateGroupID(), at.getAssetTemplateID());
			assertTrue("Should be able to view", j.isAllowView());
			
			j = AssetTemplateGroupJoin.findByAssetTemplateGroupIDAndTemplateID(groupMinus.getAssetTemplateGroupID(), at.getAssetTemplateID());
			assertFalse("Should not be able to view", j.isAllowView());
			
			
		}finally {
			// at is removed before removeAdds deletes its parent and the groups; the null check
			// covers a failure that happens before create returns.
			if(at != null)
				EJBHelper.removeNoThrow(at);
			setup.removeAdds();
		}
		
	}
	
	
	/**
	 * Runs this class on its own by passing its class name to DestinyTestRunner.
	 */
	public static void main(String[] args) throws Exception
	{
		String[] testCaseName = {AssetTemplateDPOTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	/**
	 * Shared by every test and assigned only in suite(), so the tests and tearDown depend on
	 * suite() having run; until then the field is null.
	 */
	private static EntityTestSetup setup = null; 
	/**
	 * Builds the suite from this class's test methods with getSpecificTestMethods and wraps it in
	 * a new EntityTestSetup. That setup is both stored in the static field and returned as the
	 * Test to run.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if(testType != null || newSuite == null || newSuite.countTestCases() < 1){
			newSuite = getSpecificTestMethods(AssetTemplateDPOTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	}	
}
