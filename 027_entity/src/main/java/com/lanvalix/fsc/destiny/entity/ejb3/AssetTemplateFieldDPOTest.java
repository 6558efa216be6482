package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestTemplateDropdownList;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.xml.TemplateDropdownOptionInterface;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AssetTemplateFieldDPOTest extends DestinyTestCase {
	public final static String TEST_ALL_TEST_TYPE= "UNIT";
	public final static String TEST_MODE="DISTRICT";
	/**
	 * Constructor for AssetTemplateFieldDPOTest.
	 * @param name
	 */
	public AssetTemplateFieldDPOTest(String name) {
		super(name);
	}

	// create static setup, need for EntityTestSetup to instantiate multiple
	// versions of your TestCase
	private static EntityTestSetup setup = null;

	/**
	 * @see TestCase#setUp()
	 */

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * test basic create method: create, insert into database, set variables
	 */

	public void testBasicCreate() throws Exception {
		TestAssetTemplate assetTmp = TestAssetTemplate.getInstance();

		try {
			setup.trackAdds();
			
			setup.add(assetTmp);

			final String FIELDNAME = "Testing 101";
			AssetTemplateField field =
				AssetTemplateField
					.create(assetTmp.getAssetTemplateID(), FIELDNAME, 1, 0, 1,0);

			assertNotNull("No bean returned", field);
			assertEquals(
				assetTmp.getAssetTemplateID(),
				field.getAssetTemplateID());
			assertEquals("Testing 101", field.getFieldName());
			// The sort key is built from the field name with a limit of 255.
			assertEquals(
				StringHelper.makeSortKey(FIELDNAME, 255),
				field.getFieldNameSortKey());
			// The four numbers passed to create read back in order as template type 1, field type
			// 0, data type 1 and importance 0.
			assertEquals(1, field.getTemplateType());
			assertEquals(0, field.getFieldType());
			assertEquals(1, field.getDataType());
			assertEquals(0, field.getImportance());

			// Besides the values on the bean, the row itself must be in the table.
			assertEquals(
				"Not really in database!!!",
				1L,
				DbUtil.getQueryCount(
					setup.getConnection(),
					"SELECT COUNT(*) FROM AssetTemplateField WHERE AssetTemplateFieldID = "
						+ field.getAssetTemplateFieldID()));
		} finally {
			// In a finally block this runs even when an assertion throws, so the tracked rows are
			// removed whatever the outcome.
			setup.removeAdds();
		}
	}

	/**
	 * test that fieldname lookups do sortkey lookups.
	 */
	public void testFindByFieldNameUsesSortKey() throws Exception {
		TestAssetTemplate t1l2 = TestAssetTemplate.getInstance();
		TestAssetTemplateField f1 = TestAssetTemplateField.getInstance();

		try {
			setup.trackAdds();

			setup.add(t1l2);
			final String FIELDNAME = "asdf;";

			f1.setFieldName(FIELDNAME);
			f1.setAssetTemplate(t1l2);
			setup.add(f1);

			Collection<AssetTemplateField> result = AssetTemplateField.findByFieldName(FIELDNAME);
			// Exactly one match is expected, so no other stored field may share this sort key.
			assertEquals(
				"should find it with full field name",
				1,
				result.size());
			
			// The lookup compares sort keys, so "asdf;" and "asdf" must give the same key and both
			// find the one field.
			result = AssetTemplateField.findByFieldName("asdf");
			assertEquals(
				"should find it with sortable field name",
				1,
				result.size());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * test that fieldname lookups work with a long name and with a truncated one
	 */
	public void testFindByFieldNameAndTruncation() throws Exception {
		TestAssetTemplate t1l2 = TestAssetTemplate.getInstance();
		TestAssetTemplateField f1 = TestAssetTemplateField.getInstance();

		try {
			setup.trackAdds();

			setup.add(t1l2);
			// A 1000-character name and its first 30 characters must both find the same single
			// field, so matching must ignore everything past the 30th character.
			final String FIELDNAME_TOO_BIG = RandomHelper.getChars(1000);
			final String FIELDNAME = StringHelper.leftMost(FIELDNAME_TOO_BIG, 30);

			f1.setFieldName(FIELDNAME_TOO_BIG);
			f1.setAssetTemplate(t1l2);
			setup.add(f1);

			Collection result = AssetTemplateField.findByFieldName(FIELDNAME_TOO_BIG);
			assertEquals(
				"should find it with a long field name",
				1,
				result.size());
			
			result = AssetTemplateField.findByFieldName(FIELDNAME);
			assertEquals(
				"should find it with truncated field name",
				1,
				result.size());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * test the findFirstFieldNameInTree method
	 */
	public void testFindFirstFieldNameInTree() throws Exception {
		TestAssetTemplate t1l2 = TestAssetTemplate.getInstance();
		TestAssetTemplate t2l2 = TestAssetTemplate.getInstance();
		TestAssetTemplate t3l3 = TestAssetTemplate.getInstance();
		TestAssetTemplate t4l3 = TestAssetTemplate.getInstance();
		TestAssetTemplate t5l3 = TestAssetTemplate.getInstance();
		TestAssetTemplate t6l3 = TestAssetTemplate.getInstance();
		TestAssetTemplateField f1 = TestAssetTemplateField.getInstance();
		TestAssetTemplateField f2 = TestAssetTemplateField.getInstance();

		try {
			setup.trackAdds();

			/*
			 * Create the following tree t1l2 t3l3 t4l3 t2l2 t5l3 t6l3
			 */
			setup.add(t1l2);
			setup.add(t2l2);
			// Parents are set before the children are added, so each child is stored with its link
			// to the tree.
			t3l3.setParent(t1l2);
			t4l3.setParent(t1l2);
			t5l3.setParent(t2l2);
			t6l3.setParent(t2l2);
			setup.add(t3l3);
			setup.add(t4l3);
			setup.add(t5l3);
			setup.add(t6l3);

			final String FIELDNAME = "FINDME";

			f1.setFieldName(FIELDNAME);
			f1.setAssetTemplate(t3l3);

			f2.setFieldName(FIELDNAME);
			f2.setAssetTemplate(t2l2);

			setup.add(f1);
			setup.add(f2);

			/*
			 * test finding on top node
			 */
			AssetTemplateField field = null;
			field = AssetTemplateField
			.findFirstFieldNameInTree(t1l2.getAssetTemplateID(),
					FIELDNAME, null, true);
			assertNotNull("field not found!", field);
			assertEquals("wrong field found!", f1.getAssetTemplateFieldID(),
					field.getAssetTemplateFieldID());
			
			
			/*
			 * test finding on a leaf node whose parent holds the field
			 */
			field = AssetTemplateField
			.findFirstFieldNameInTree(t5l3.getAssetTemplateID(),
					FIELDNAME, null, true);
			assertNotNull("field not found!", field);
			assertEquals("wrong field found!", f2.getAssetTemplateFieldID(),
					field.getAssetTemplateFieldID());
			
			
			/*
			 * test finding on the node that holds the field
			 */
			field = AssetTemplateField
			.findFirstFieldNameInTree(t3l3.getAssetTemplateID(),
					FIELDNAME, null, true);
			assertNotNull("field not found!", field);
			assertEquals("wrong field found!", f1.getAssetTemplateFieldID(),
					field.getAssetTemplateFieldID());
			
			/*
			 * test without searching child nodes
			 */

			try {
				// With the last argument false, the field on child t3l3 is not reached from t1l2,
				// and a miss throws FinderException rather than returning null.
				field = AssetTemplateField
				.findFirstFieldNameInTree(t1l2.getAssetTemplateID(),
						FIELDNAME, null, false);
				fail("should not have found the template in child nodes");
			} catch (FinderException ex) {
				// expected
			}
			
			
			
			/*
			 * cannot find it on nodes where the field does not exist!!
			 */
			// from a node whose branch does not hold the field
			try {
				// t4l3's sibling t3l3 holds the field, but the search must not cross to siblings,
				// and neither t4l3 nor its parent t1l2 holds one.
				field = AssetTemplateField.findFirstFieldNameInTree(
						t4l3.getAssetTemplateID(), FIELDNAME,
						null, true);
				fail("Found field when shouldn't have.");
			} catch (FinderException ex) {
				// expected
			}
			
			
			// excluding the only matching field
			try {
				// The third argument excludes a field ID; leaving out f2 leaves t5l3's branch with
				// no match.
				field = AssetTemplateField.findFirstFieldNameInTree(
						t5l3.getAssetTemplateID(), FIELDNAME, f2
								.getAssetTemplateFieldID(), true);
				fail("Found field when shouldn't have.");
			} catch (FinderException ex) {
				// expected
			}
			
			
			// from a template that does not exist
			try {
				field = AssetTemplateField.findFirstFieldNameInTree(-1L,
						FIELDNAME, null, true);
				fail("Found field when shouldn't have.");
			} catch (FinderException ex) {
				// expected
			}

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * test the find count for a template.
	 * @throws Exception
	 */
	public void testFindByAssetTemplateID() throws Exception {
		// get the field collection for the root
		final Long rootID = AssetTemplate.findRootNode().getAssetTemplateID();

		// No rows are added here; the count comes straight from the table and both finder variants
		// must match it.
		long fieldCount =
			DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM AssetTemplateField WHERE AssetTemplateID=" + rootID);
		Collection fields = AssetTemplateField.findAllByAssetTemplateID(rootID);
		assertNotNull("should have field collection", fields);
		assertEquals("field count", fieldCount, fields.size());
		
		
		fields = null;
		fields = AssetTemplateField.findAllByAssetTemplateID_NoForceWrite(rootID);
		assertNotNull("should have field collection", fields);
		assertEquals("field count", fieldCount, fields.size());
	}

	/**
	 * test the order of the fields found for a template.
	 * 
	 * @throws Exception
	 */
	public void testFindByAssetTemplateIDSorting() throws Exception {
		TestAssetTemplateField[] fields = TestAssetTemplateField.createArray(3);

		final Long rootID = AssetTemplate.findRootNode().getAssetTemplateID();

		try {
			setup.trackAdds();

			fields[0].setAssetTemplateID(rootID);
			fields[1].setAssetTemplateID(rootID);
			fields[2].setAssetTemplateID(rootID);
			
			fields[0].setFieldType(0);
			fields[1].setFieldType(1);
			fields[2].setFieldType(2);

			setup.add(fields);

			// the order in which the fields are expected back
			final Long[] EXPECTED_IDS =
				{
					new Long(2), 
					new Long(3), 
					new Long(4), 
					new Long(6),
					new Long(7), 
					new Long(9), 
					new Long(16), 
					new Long(17),
					new Long(23), 
					new Long(25), 
					new Long(34), 
					new Long(51),
					fields[1].getAssetTemplateFieldID(), 
					new Long(1), 
					new Long(5), 
					new Long(10), 
					new Long(11), 
					new Long(15),
					new Long(18), 
					new Long(21), 
					new Long(22), 
					new Long(24),
					fields[0].getAssetTemplateFieldID(),
					fields[2].getAssetTemplateFieldID() 
					};
					

			Collection<AssetTemplateField> col = AssetTemplateField.findAllByAssetTemplateID(rootID);
			assertNotNull("should have field collection", col);
			assertEquals("field count", EXPECTED_IDS.length, col.size());

			int index = 0;
			for (Iterator iter = col.iterator(); iter.hasNext();) {
				AssetTemplateField element =
					(AssetTemplateField) iter.next();

				assertEquals(
					"id (index " + index + ") ",
					EXPECTED_IDS[index++],
					element.getAssetTemplateFieldID());

			}
			
			
			col = null;
			// The no-force-write finder must return the same 24 fields in the same order as the
			// finder above.
			col = AssetTemplateField.findAllByAssetTemplateID_NoForceWrite(rootID);
			assertNotNull("should have field collection", col);
			assertEquals("field count", EXPECTED_IDS.length, col.size());

			index = 0;
			for (Iterator iter = col.iterator(); iter.hasNext();) {
				AssetTemplateField element =
					(AssetTemplateField) iter.next();

				assertEquals(
					"id (index " + index + ") ",
					EXPECTED_IDS[index++],
					element.getAssetTemplateFieldID());

			}
		} finally {
			setup.removeAdds();
		}
	}
	
	
	/**
	 * test to make sure that we can extract the allowed values for the field.
	 */
	public void testGetAllowedValues() throws Exception {
		
		//create new template
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		
		//create a text field and two dropdown fields
		TestAssetTemplateField fieldText = TestAssetTemplateField.getInstance();
		TestAssetTemplateField fieldDropdown = TestAssetTemplateField.getInstance();
		TestAssetTemplateField fieldDropdownEmpty = TestAssetTemplateField.getInstance();
		
		//get dropdown to feed field
		TestTemplateDropdownList dropdown = TestTemplateDropdownList.getInstance();
		TestTemplateDropdownList dropdownEmpty = TestTemplateDropdownList.getInstance();
		
		try {
			// we are tracking these so as to delete them on exit
			setup.trackAdds();

			// setup our test
			setup.add(template);
			
			//fill our dropdown with some values
			dropdown.addOption("DELL");
			dropdown.addOption("HP");
			// The lists are added before the fields below read their IDs.
			setup.add(dropdown);
			setup.add(dropdownEmpty);
			
			//text field
			fieldText.setAssetTemplateID(template.getAssetTemplateID());
			fieldText.setDataType(0);
			setup.add(fieldText);
			
			//dropdown type field
			fieldDropdown.setAssetTemplateID(template.getAssetTemplateID());
			fieldDropdown.setDataType(13);
			fieldDropdown.setDropdownListID(dropdown.getDropdownListID());
			setup.add(fieldDropdown);
			
			//dropdown type field with empty list
			fieldDropdownEmpty.setAssetTemplateID(template.getAssetTemplateID());
			fieldDropdownEmpty.setDataType(13);
			fieldDropdownEmpty.setDropdownListID(dropdownEmpty.getDropdownListID());
			setup.add(fieldDropdownEmpty);
			
			
			//grab a non dropdown type and make sure that the answer is null
			AssetTemplateField fText = AssetTemplateField.findByPrimaryKey(fieldText.getAssetTemplateFieldID());
			// A field that is not a dropdown gives null, not an empty list.
			assertNull("Non dropdown field should not have any defined allowed values", fText.getAssetTemplateFieldValue().getAllowedValues());
			
			AssetTemplateField fDropdownEmpty = AssetTemplateField.findByPrimaryKey(fieldDropdownEmpty.getAssetTemplateFieldID());
			List list = fDropdownEmpty.getAssetTemplateFieldValue().getAllowedValues();
			// A dropdown with no options gives an empty list, not null.
			assertNotNull("Dropdown should be a list even if it is empty", list);
			assertEquals("number of rows", 0, list.size());
			
			//grab a dropdown type field and make sure that the ids and allowed values match
			AssetTemplateField fDropdown = AssetTemplateField.findByPrimaryKey(fieldDropdown.getAssetTemplateFieldID());
			list = fDropdown.getAssetTemplateFieldValue().getAllowedValues();
			
			//test non null, correct size, and position 0
			assertNotNull("Dropdown should be a list even if it is empty", list);
			assertEquals("number of rows", 2, list.size());
			// Options come back in the order they were added: "DELL" at index 0, then "HP" at
			// index 1, each with the same option ID as in the list.
			TemplateDropdownOptionVO expected = dropdown.getOption(0);
			TemplateDropdownOptionInterface row = (TemplateDropdownOptionInterface)list.get(0);
			assertEquals("option value", expected.getOptionValue(), row.getOptionValue());
			assertEquals("option id", expected.getDropdownOptionID(), row.getDropdownOptionID());
			
			//test that it works the same for position 1
			expected = dropdown.getOption(1);
			row = (TemplateDropdownOptionInterface)list.get(1);
			assertEquals("option value", expected.getOptionValue(), row.getOptionValue());
			assertEquals("option id", expected.getDropdownOptionID(), row.getDropdownOptionID());
			
		} finally {
			// quit caring, delete all these
			setup.removeAdds();
		}		
	}
	
	

	/**
	 * main method for testing
	 * 
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// Runs this class alone through DestinyTestRunner.
		String[] testCaseName = { AssetTemplateFieldDPOTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Return the suite of tests
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A fresh TestSuite counts zero test cases, so this branch always runs and
		// getSpecificTestMethods always supplies the tests.
		if (testType != null || newSuite == null || newSuite
			.countTestCases()<1) {
			newSuite = getSpecificTestMethods(AssetTemplateFieldDPOTest.class);
		}
		
		// Every test uses this static setup, so the tests run only through suite(); called any
		// other way, setup is still null and the first setup call throws.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
	

}
