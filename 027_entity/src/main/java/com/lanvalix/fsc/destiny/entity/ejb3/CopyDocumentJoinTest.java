/*
 * Exercises the CopyDocumentJoin finders and its delete against a test database, through a shared
 * EntityTestSetup built in suite(). Each test first adds an asset-and-item record to obtain a copy
 * ID, then attaches one or more generated document rows to that copy and reads them back through
 * the finders. trackAdds() is called before any add, so removeAdds() in the finally block can undo
 * everything the test inserted even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestCopyDocumentJoin;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Bean test for CopyDocumentJoin.
 * 
 */
final public class CopyDocumentJoinTest extends DestinyTestCase {

	static public final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Created only by suite(), so setUp() and every test depend on suite() having run first; one
	 * instance is shared by all tests of the class.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Refreshed in setUp() from the shared setup before each test; every add in this class goes to
	 * this site.
	 */
	private Long siteID;

	public CopyDocumentJoinTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		siteID = setup.getSiteID();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test create and findByPrimaryKey.
	 */
	public void testFindByPrimaryKey() throws Exception {
		TestCopyDocumentJoin[] cdj = TestCopyDocumentJoin.createArray(2);
		TestAssetAndItem tai = new TestAssetAndItem();

		try {
			setup.trackAdds();
			setup.add(tai, siteID);
			// Both documents point at the same copy, so the asset-and-item row must already be
			// added before the join rows are.
			cdj[0].setCopyID(tai.getCopyID());
			cdj[1].setCopyID(tai.getCopyID());
			setup.add(cdj, siteID);

			CopyDocumentJoin j = CopyDocumentJoin.findByPrimaryKey(cdj[0]
					.getDocID());
			assertEquals(cdj[0].getDocID(), j.getDocID());

			j = CopyDocumentJoin.findByPrimaryKey(cdj[1].getDocID());
			assertEquals(cdj[1].getDocID(), j.getDocID());

		} finally {
			setup.removeAdds();
		}
	}

	public void testFindByCopyID() throws Exception {
		TestCopyDocumentJoin[] cdj = TestCopyDocumentJoin.createArray(4);
		TestAssetAndItem tai = new TestAssetAndItem();

		try {
			setup.trackAdds();
			setup.add(tai, siteID);

			cdj[0].setCopyID(tai.getCopyID());
			cdj[0].setDocName("Beta");
			cdj[0].setFileResource(false);
			cdj[0].setAllowMyInfoView(false);

			cdj[1].setCopyID(tai.getCopyID());
			cdj[1].setDocName("Zeta");
			cdj[1].setFileResource(false);

			cdj[2].setCopyID(tai.getCopyID());
			cdj[2].setDocName("Alpha");
			cdj[2].setAllowMyInfoView(false);

			cdj[3].setCopyID(tai.getCopyID());
			cdj[3].setDocName("Gamma");

			setup.add(cdj, siteID);

			// The expected order is by document name, ascending: Alpha (cdj[2]), Beta (cdj[0]),
			// Gamma (cdj[3]), Zeta (cdj[1]). The flag checks also show that any flag left unset is
			// expected to read back true.
			Collection<CopyDocumentJoin> col = CopyDocumentJoin
					.findByCopyID(tai.getCopyID());
			assertNotNull(col);
			assertEquals("Should find the right number", 4, col.size());

			Iterator<CopyDocumentJoin> iter = col.iterator();
			CopyDocumentJoin j = iter.next();
			assertEquals(cdj[2].getDocID(), j.getDocID());
			assertFalse(j.isAllowMyInfoView());
			assertTrue(j.isFileResource());

			j = iter.next();
			assertEquals(cdj[0].getDocID(), j.getDocID());
			assertFalse(j.isAllowMyInfoView());
			assertFalse(j.isFileResource());

			j = iter.next();
			assertEquals(cdj[3].getDocID(), j.getDocID());
			assertTrue(j.isAllowMyInfoView());
			assertTrue(j.isFileResource());

			j = iter.next();
			assertEquals(cdj[1].getDocID(), j.getDocID());
			assertTrue(j.isAllowMyInfoView());
			assertFalse(j.isFileResource());

		} finally {
			setup.removeAdds();
		}
	}

	public void testFindByDocName() throws Exception {
		TestCopyDocumentJoin[] cdj = TestCopyDocumentJoin.createArray(2);
		TestAssetAndItem tai = new TestAssetAndItem();

		try {
			setup.trackAdds();
			setup.add(tai, siteID);
			cdj[0].setCopyID(tai.getCopyID());
			cdj[1].setCopyID(tai.getCopyID());
			setup.add(cdj, siteID);

			CopyDocumentJoin doc = CopyDocumentJoin.findByDocName(tai
					.getCopyID(), cdj[0].getDocName());
			assertEquals(cdj[0].getCopyID(), doc.getCopyID());

			doc = CopyDocumentJoin.findByDocName(tai.getCopyID(), cdj[1]
					.getDocName());
			assertEquals(cdj[1].getCopyID(), doc.getCopyID());

		} finally {
			setup.removeAdds();
		}
	}

	public void testTruncationFindByDocName() throws Exception {
		TestCopyDocumentJoin cdj = TestCopyDocumentJoin.getInstance();
		TestAssetAndItem tai = new TestAssetAndItem();
		// The row must be found both by this 31-character name and by its first 30 characters
		// below.
		String LONG_NAME = "aaaaaaaaaabbbbbbbbbbccccccccccf"; // 31 chars
		cdj.setDocName(LONG_NAME);

		try {
			setup.trackAdds();
			setup.add(tai, siteID);
			cdj.setCopyID(tai.getCopyID());
			setup.add(cdj, siteID);

			CopyDocumentJoin bean = CopyDocumentJoin.findByDocName(tai
					.getCopyID(), LONG_NAME);
			assertEquals("should find on long name", cdj.getCopyID(), bean
					.getCopyID());

			// StringHelper.leftMost(LONG_NAME, 30) drops the trailing "f", and the finder must
			// still return the same row.
			bean = CopyDocumentJoin.findByDocName(tai.getCopyID(), StringHelper
					.leftMost(LONG_NAME, 30));
			assertEquals("should find on truncated name, too", cdj.getCopyID(),
					bean.getCopyID());

		} finally {
			setup.removeAdds();
		}
	}

	public void testRemoveDeletesFile() throws Exception {
		TestCopyDocumentJoin cdj = TestCopyDocumentJoin.getInstance();
		TestAssetAndItem tai = new TestAssetAndItem();
		String FILE_NAME = "testRemoveDeletesFile";
		// The file sits in the district resources directory under a fixed name, so a file left
		// over from an earlier failed run would trip the first assertFalse.
		File file = new File(
				URLHelper.getDistrictResourcesPath() + FILE_NAME);

		try {
			setup.trackAdds();
			setup.add(tai, siteID);
			cdj.setCopyID(tai.getCopyID());

			assertFalse(file.exists());
			file.createNewFile();
			assertTrue(file.exists());

			cdj.setDocFileName(FILE_NAME);
			setup.add(cdj, siteID);

			CopyDocumentJoin doc = CopyDocumentJoin.findByPrimaryKey(cdj
					.getDocID());
			// Deleting the entity is expected to remove the file named in docFileName from disk as
			// well.
			EJBHelper.delete(doc);

			assertFalse(file.exists());

		} finally {
			// Deletes the file again in case the entity delete did not, so later runs start with
			// no file present.
			file.delete();
			setup.removeAdds();
		}
	}

	/** main executable. */
	public static void main(String[] args) throws Exception {
		String[] testCaseName = { CopyDocumentJoinTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite holds no tests, so countTestCases() is 0 and
		// getSpecificTestMethods is used whatever test_type holds. The result is wrapped in
		// EntityTestSetup, which the tests reach through the static field.
		if ((testType != null) ||
				(newSuite == null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(CopyDocumentJoinTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

}
