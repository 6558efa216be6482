package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is a JUnit EJB test case for {@link MarcTemplate}
 * 
 */
public class MarcTemplateTest extends EntityDestinyTestCase {
	/**
	 * Specifies which kinds of tests should be run when this test case is
	 * added to a suite automatically. Specifying multiple test types using
	 * <code>"+"</code> (with no space) to delimit multiple test types
	 * <p>
	 * Values:
	 * <ul>
	 * <li><code>CORE</code> API/DPO level testing</li>
	 * <li><code>REGRESSION</code> database side-effect testing</li>
	 * <li><code>UNIT</code> pure JUnit testing</li>
	 * <li><code>PERFORMANCE</code> performance testing</li>
	 * <li><code>INTERGRATION</code> testing that runs entire application
	 * suite</li>
	 * </ul>
	 * <em>Example:</em>
	 * <code>public static final String TEST_ALL_TEST_TYPE = "CORE+UNIT+PERFORMANCE";</code>
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * @param name
	 *            - the name of this test case
	 */
	public MarcTemplateTest(String name) {
		super(name);
	} // end of constructor

	/** this is the EJB test-fixture */
	private static EntityTestSetup setup = null;

	/**
	 * Tests the creation of an entity
	 * 
	 * @throws Exception
	 */
	public void testCreate() throws Exception {
		// setup is only assigned in suite(), so these tests need that suite to get a connection.
		Connection conn = setup.getConnection();

		BibMarc marc = new BibMarc();
		Long matTypeToUse = getRandomMaterialType();
		try {
			// An empty BibMarc is enough here; only the row count for this material type is
			// checked.
			MarcTemplate.create(matTypeToUse, marc);

			// make sure there is exactly one entity
			assertEquals("Material template was not created",
					(long) 1,
					DbUtilCommon
							.getQueryCount(conn,
									"SELECT COUNT(*) FROM MarcTemplate WHERE materialType = "
											+ matTypeToUse));
		} finally {
			// Cleanup deletes every MarcTemplate row, not only the one made by this test.
			EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM MarcTemplate");
		}

	} // end of testCreate

	/**
	 * Tests finding a MarcTemplate using material type
	 * 
	 * @throws Exception
	 */
	public void testFindByMaterialType() throws Exception {
		Connection conn = setup.getConnection();

		// make a dummy MarcTemplate with a title in 245 $a
		String TITLE = RandomHelper.getTitle();
		BibMarc marc = new BibMarc();
		// Tag 245 subfield a holds the title, which getTitle reads back after the lookup.
		marc.addEditSubfieldTag(245, null, null, 'a', TITLE);
		Long matTypeToUse = getRandomMaterialType();
		try {
			MarcTemplate.create(matTypeToUse, marc);

			// find the MarcTemplate for this material
			EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.MarcTemplate");
			MarcTemplate template = null;
			try {
				template = MarcTemplate.findByMaterialType(matTypeToUse);
			} catch (FinderException e) {
				fail("Unable to find template");
			}
			assertEquals("materialType", matTypeToUse, template
					.getMaterialType());
			assertEquals("title of bibMarc", TITLE, template.getMarcData()
					.getTitle());
		} finally {
			EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM MarcTemplate");
		}

	} // end of testFindByMaterialType

	/**
	 * Tests setting the MARC data in an entity
	 * 
	 * @throws Exception
	 */
	public void testSetMarcData() throws Exception {
		Connection conn = setup.getConnection();

		// create two titles that can tell the two versions of the marc apart
		String TITLE = RandomHelper.getTitle();
		String TITLE2 = RandomHelper.getTitle();
		BibMarc marc = new BibMarc();
		marc.addEditSubfieldTag(245, null, null, 'a', TITLE);
		Long matTypeToUse = getRandomMaterialType();
		try {
			MarcTemplate.create(matTypeToUse, marc);
			EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.MarcTemplate");

			// change the marc data
			marc.deleteTag(245);
			marc.addEditSubfieldTag(245, null, null, 'a', TITLE2);

			// load the entity and set the marc attribute
			MarcTemplate template = null;
			try {
				template = MarcTemplate.findByMaterialType(matTypeToUse);
			} catch (FinderException e) {
				fail("Unable to find template");
			}
			template.setMarcData(marc);
			// The count below reads the MarcData column directly, so it passes only if update
			// wrote the new MARC text to the table.
			template = EJBHelper.update(template);

			// check the entity to ensure the marc was changed
			assertEquals(
					"Unable to find TITLE2 in entity",
					(long) 1,
					DbUtilCommon
							.getQueryCount(conn,
									"SELECT COUNT(*) FROM MarcTemplate WHERE MarcData LIKE N'%"
											+ TITLE2 + "%'"));
		} finally {
			EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM MarcTemplate");
		}

	} // end of testSetMarcData

	/**
	 * Tests removing MarcTemplate
	 * 
	 * @throws Exception
	 */
	public void testRemove() throws Exception {
		Connection conn = setup.getConnection();

		// make an empty MarcTemplate
		BibMarc marc = new BibMarc();
		Long matTypeToUse = getRandomMaterialType();
		try {
			MarcTemplate template = MarcTemplate.create(matTypeToUse, marc);

			// now delete the template
			template.remove();

			// template should be gone
			assertEquals("Template should have been removed",
					(long) 0,
					DbUtilCommon
							.getQueryCount(conn,
									"SELECT COUNT(*) FROM MarcTemplate WHERE materialType = "
											+ matTypeToUse));
		} finally {
			EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM MarcTemplate");
		}

	} // end of testRemove

	/**
	 * Returns a random material type between 18 and 10000000
	 */
	private Long getRandomMaterialType() {
		// A random type lets the materialType count queries match only the row made by the test,
		// as long as that value is not already in the table. For example, a draw of 4521 gives
		// WHERE materialType = 4521.
		return new Long(RandomHelper.getInteger(18, 10000000));
	} // end of getRandomMaterialType

	/**
	 * This is the main method for this test case.
	 * 
	 * @param args
	 *            command-line arguments are not used
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
		String testCaseName[] = { MarcTemplateTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	} // end of main

	/**
	 * Factory method for obtaining the active Test suite for this test case,
	 * wrapped in the entity test fixture.
	 * 
	 * @return current Test suite
	 */
	public static Test suite() {
		// get the test_type from the System properties
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A freshly built TestSuite counts zero tests, so this branch always runs and the null
		// check never decides it.
		if ((testType != null) || (newSuite == null)
				|| (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(MarcTemplateTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

} // end of class
