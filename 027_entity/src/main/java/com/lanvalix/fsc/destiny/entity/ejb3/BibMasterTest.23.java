package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestColumnUpdateMonitor;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.ejb3.EJB3UtilBean;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Server-side tests of BibMaster persistence. Most tests call setup.trackAdds() before adding
 * fixtures so that setup.removeAdds() in the finally block deletes them even when an assertion
 * fails.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{

	private static EntityTestSetup setup = null;

	public void testBibMasterVO_SomeFieldsDontUpdateExceptFromMARC() throws Exception
	{
		final String ORIGINAL = "Original";
		final String UPDATED = "Updated";

		// Create some dummy data and shove it into the DB.
		BibMaster bm = BibMaster.createBibMaster(false, 0);
		BibMarc marc = new BibMarc();
		marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', ORIGINAL));
		marc.addTag(marc.createSubfieldTag(100, ' ', ' ', 'a', ORIGINAL));
		// The title and author read back below come only from this MARC data, so both start as
		// ORIGINAL.
		bm.updateMARCData(marc);
		Long bibID = bm.getBibID();

		// Dummy up an ValueObject to beat on.
		BibMasterClientVO bmv = (BibMasterClientVO) EJBHelper.getVO(BibMasterClientVO.class);
		bmv.initialize(bm);
		bmv.setTitle(UPDATED);
		bmv.setTitleSortKey(UPDATED);
		bmv.setAuthor(UPDATED);
		bmv.setAuthorSortKey(UPDATED);
		// A different primary key is placed on the value object so the BibID assertion below
		// proves merge cannot overwrite it.
		bmv.setBibID(new Long(1));
		bmv.setBibType(17);

		// Attempt to merge the ValueObject into the EJB.
		bmv.merge(bm);

		// Verify that the fields didn't get updated.
		assertEquals("Title", ORIGINAL, bm.getTitle());
		// The sort keys are expected to be derived from the MARC title and author through
		// makeSortKey with length 30. They must not be the raw UPDATED strings set on the value
		// object.
		assertEquals("Title Sort Key", StringHelper.makeSortKey(ORIGINAL, 30), bm.getTitleSortKey());
		assertEquals("Author", ORIGINAL, bm.getAuthor());
		assertEquals("Author Sort Key", StringHelper.makeSortKey(ORIGINAL, 30), bm.getAuthorSortKey());
		assertEquals("BibID", bibID, bm.getBibID());
		// The bib type set when the bib was created must survive. The 17 placed on the value
		// object must be ignored by merge.
		assertEquals("BibType", 2, bm.getBibType());
	}

	public void testUpdate_TriggerSensitivity() throws Exception
	{
		TestBib bib = new TestBib();
		TestColumnUpdateMonitor monitor = new TestColumnUpdateMonitor("BibMaster", new String[] {"dateUpdated", "modifiedBySync"});
		try
		{
			setup.trackAdds();
			setup.add(monitor);
			setup.add(bib);
			// This discards the columns touched by inserting the bib, so only the setImageCaption
			// write is counted below.
			monitor.clearUpdatedColumns();
			BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
			bm.setImageCaption("boo");
			// Without this flush nothing reaches the table, and the monitor would see no update.
			EJBHelper.forceWrite();
			// Exactly one column may change: a caption edit must not touch any other monitored
			// column.
			assertEquals("number of updated columns " + monitor.getUpdatedColumns(), 1, monitor.getNumColumnsUpdated());
			assertTrue("FolletEBook should be updated", monitor.isColumnUpdated("imageCaption"));

			// The monitor is cleared again so the MARC update is judged on its own.
			monitor.clearUpdatedColumns();
			BibMarc marc = new BibMarc();
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "Where the Red Fern Grows"));
			bm.updateMARCData(marc);
			EJBHelper.forceWrite();
			assertEquals("title should have changed", "Where the Red Fern Grows", bm.getTitle());
			// A MARC title change must write both title and its sort key, and must leave unrelated
			// columns such as the caption alone.
			assertTrue("Title should be updated", monitor.isColumnUpdated("title"));
			assertTrue("TitleSortKey should be updated", monitor.isColumnUpdated("TitleSortKey"));
			assertFalse("ImageCaption should not be updated", monitor.isColumnUpdated("ImageCaption"));
			assertFalse("TextbookPublisherID should not be updated", monitor.isColumnUpdated("TextbookPublisherID"));
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Create a new bib and add some marc data. Write to bib. <br/>
	 * Read new bib back in. Verify marc data. <br/>
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void testDetachedPOJO_MergeCopiesTransientFields() throws Exception
	{
		Long bibID = null;
		try
		{
			BibMaster bm = BibMaster.createBibMaster();
			bibID = bm.getBibID();

			BibMarc marc = new BibMarc();
			marc.addTag(marc.createSubfieldTag(245, ' ', ' ', 'a', "This is a title"));
			bm.updateMARCData(marc);

			// flush
			bm = (BibMaster) EJBHelper.update(bm);

			// Re-finding reads the stored MARC back instead of using the in-memory copy, which is
			// the point of the flush above.
			bm = BibMaster.findByPrimaryKey(bm.getBibID());
			BibMarc foundMarc = bm.retrieveMARCData();
			assertNotNull(foundMarc);
			SubfieldTag tag = (SubfieldTag) foundMarc.getTag(245);
			assertNotNull(tag);
			Subfield sub = tag.getSubfield('a');
			assertNotNull(sub);
			assertEquals("This is a title", sub.getData());
		}
		finally
		{
			TestBibHelper.removeBib(bibID);
		}
	}

	public void testFindByAWOLControlNumber() throws Exception
	{
		TestBib bib = new TestBib();
		// The finder calls below run with AWOL_EMULATION set to true. The property is tracked, so
		// removeAdds restores it.
		TestSystemProperty property = new TestSystemProperty("AWOL_EMULATION", "true");
		try
		{
			setup.trackAdds();
			setup.add(property);
			setup.add(bib);
			try
			{
				// A quote and semicolon in the control number may only surface as a
				// FinderException; any other exception fails the test. A lookup that returns
				// normally is not treated as a failure.
				BibMaster.findByAWOLControlNumber(0, "';ABC");
			}
			catch (FinderException ex)
			{
				// expected
				ex.printStackTrace();
			}
			// With this property, the bib ID as a string serves as the control number.
			BibMaster bm = BibMaster.findByAWOLControlNumber(0, bib.getBibID().toString());
			assertEquals("controlNumber", bib.getBibID(), bm.getBibID());
		}
		finally
		{
			setup.removeAdds();
		}

	}

	public void testFindAllFindsEachFlavorOfBibMaster() throws Exception
	{
		TestBib bib = new TestBib();
		TestTextbook text = TestTextbook.create("Textbook");
		TestAsset asset = TestAsset.getInstance();

		try
		{
			setup.trackAdds();
			setup.add(bib);
			setup.add(text);
			setup.add(asset);
			// The count of 3 holds only if the database has no BibMaster rows besides these three
			// fixtures, one of each kind.
			assertEquals("FindAll did not find all", 3, BibMaster.findAll().size());
		}
		finally
		{
			setup.removeAdds();
		}

	}

	public void testDirtyOverrides() throws Exception
	{
		try
		{
			setup.trackAdds();
			BibMaster bm = BibMaster.createBibMaster(false, 1);
			bm.setImageFilename("blah");
			// imageFilename yields null here, while modifiedBySync yields a Boolean.
			assertNull("should not be dirty", bm.checkForDirtyOverride("imageFileName"));
			bm.setModifiedBySync(true);
			assertTrue("should be dirty", bm.checkForDirtyOverride("modifiedBySync"));
			bm = (BibMaster) EJBHelper.update(bm);
			EJBHelper.forceWrite(bm);
			// Writing the entity clears the dirty state of modifiedBySync.
			assertFalse("should not be dirty", bm.checkForDirtyOverride("modifiedBySync"));
			bm.setModifiedBySync(true);
			assertTrue("should be dirty", bm.checkForDirtyOverride("modifiedBySync"));
			assertEquals("should be empty", 0, bm.checkForDirtyOverride(new String[] {"modifiedBySync"}, new int[] {0}).length);
			bm.setImageCaption("blah");
			assertTrue("should be dirty", bm.checkForDirtyOverride("modifiedBySync"));
			assertNull("should be defaulted", bm.checkForDirtyOverride("imageCaption"));
			// Two field names give a two-element result.
			assertEquals("should not be empty", 2, bm.checkForDirtyOverride(new String[] {"modifiedBySync", "imageCaption"}, new int[] {0, 1}).length);
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Testing to see if updating BibLibrary's fields on BibMaster updates the
	 * bibLibrary.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testSetBibLibUpdatesDB() throws Exception
	{
		// First BL
		TestBib tb = new TestBib();
		try
		{
			Connection conn = setup.getConnection();

			setup.trackAdds();
			setup.add(tb);
			// Precondition: each test bib starts with exactly one non-temporary BibLibrary row.
			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 0 AND bibid = " + tb.getBibID()));

			BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());

			BibMasterVO bmVO = bm.getBibMasterValue();
			bmVO.getBibLibraryValue().setTemporary(true);
			// The three sections set the temporary flag by three routes: the whole BibMasterVO,
			// the BibLibraryVO, and the BibLibrary entity. Each route must persist with no
			// explicit flush, since the test runs outside a transaction.
			bm.setBibMasterValue(bmVO);

			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 1 " + " AND bibid = " + tb.getBibID()));
			// References are dropped so the next section cannot reuse this entity by accident.
			bm = null;
			bmVO = null;

			// Second BL
			TestBib tb2 = new TestBib();
			setup.add(tb2);
			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 0 AND bibid = " + tb2.getBibID()));

			bm = BibMaster.findByPrimaryKey(tb2.getBibID());

			BibLibraryVO blVO = bm.getBibLibraryValue();
			blVO.setTemporary(true);
			bm.setBibLibraryValue(blVO);

			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 1 AND bibid = " + tb2.getBibID()));
			bm = null;
			blVO = null;

			// Third BL
			TestBib tb3 = new TestBib();
			setup.add(tb3);
			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 0 AND bibid = " + tb3.getBibID()));

			bm = BibMaster.findByPrimaryKey(tb3.getBibID());

			BibLibrary bl = bm.getBibLibrary();
			bl.setTemporary(true);

			bm.setBibLibrary(bl);
			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM biblibrary WHERE temporary = 1 AND bibid = " + tb3.getBibID()));
		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Testing to see if updating BibTextbook's fields on BibMaster updates the
	 * BibMaster's BibTextbook.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testSetBibTextbookUpdatesDB() throws Exception
	{
		// First Textbook
		TestTextbook txt = new TestTextbook();
		try
		{
			Connection conn = setup.getConnection();

			setup.trackAdds();
			setup.add(txt);
			// Precondition: the note is absent, so a count of 1 afterwards can only come from this
			// write. Each section uses a different note for the same reason.
			assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'first' AND bibid = " + txt.getBibID()));

			BibMaster bm = BibMaster.findByPrimaryKey(txt.getBibID());

			// note, this isn't actually checking that values get set, just that
			// they get correctly persisted still. Change values every time for
			// a decent test
			BibMasterVO bmVO = bm.getBibMasterValue();
			bmVO.getBibTextbookValue().setTextbookNote("first");
			bm.setBibMasterValue(bmVO);

			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'first' " + " AND bibid = " + txt.getBibID()));
			bm = null;
			bmVO = null;

			// Second textbook
			TestTextbook txt2 = new TestTextbook();
			setup.add(txt2);
			assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'second' AND bibid = " + txt2.getBibID()));

			bm = BibMaster.findByPrimaryKey(txt2.getBibID());

			BibTextbookVO btVO = bm.getBibTextbookValue();
			btVO.setTextbookNote("second");
			bm.setBibTextbookValue(btVO);

			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'second' AND bibid = " + txt2.getBibID()));
			bm = null;
			btVO = null;

			// Third textbook
			TestTextbook txt3 = new TestTextbook();
			setup.add(txt3);
			assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'third' AND bibid = " + txt3.getBibID()));

			bm = BibMaster.findByPrimaryKey(txt3.getBibID());

			BibTextbook bt = bm.getBibTextbook();
			bt.setTextbookNote("third");

			bm.setBibTextbook(bt);
			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibtextbook WHERE textbooknote = 'third' AND bibid = " + txt3.getBibID()));
		}
		finally
		{

			setup.removeAdds();
		}
	}

	/**
	 * Testing to see if updating BibAsset's fields on BibMaster updates the
	 * BibMaster's BibAsset.
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testSetBibAssetUpdatesDB() throws Exception
	{
		// First Asset
		TestAsset ta = TestAsset.getInstance();
		try
		{
			Connection conn = setup.getConnection();

			setup.trackAdds();
			setup.add(ta);
			// Each asset section uses a distinct price (100, 200, 300) so a count of 1 can only
			// come from that section's write.
			assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 100 AND bibid = " + ta.getBibID()));

			BibMaster bm = BibMaster.findByPrimaryKey(ta.getBibID());

			BibMasterVO bmVO = bm.getBibMasterValue();
			bmVO.getBibAssetValue().setReplacementPrice(new Long(100));
			bm.setBibMasterValue(bmVO);

			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 100 AND bibid =" + ta.getBibID()));
			bm = null;
			bmVO = null;

			// Second Asset
			TestAsset ta2 = TestAsset.getInstance();
			setup.add(ta2);
			assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 200 AND bibid = " + ta2.getBibID()));

			bm = BibMaster.findByPrimaryKey(ta2.getBibID());

			BibAssetVO baVO = bm.getBibAssetValue();
			baVO.setReplacementPrice(new Long(200));
			bm.setBibAssetValue(baVO);
			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 200 AND bibid = " + ta2.getBibID()));
			bm = null;
			baVO = null;

			// Third bibasset
			TestAsset ta3 = TestAsset.getInstance();
			setup.add(ta3);
			assertEquals(0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 300 AND bibid = " + ta3.getBibID()));

			bm = BibMaster.findByPrimaryKey(ta3.getBibID());

			BibAsset ba = bm.getBibAsset();
			ba.setReplacementPrice(new Long(300));
			bm.setBibAsset(ba);
			assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM bibasset WHERE replacementprice = 300 AND bibid = " + ta3.getBibID()));

		}
		finally
		{

			setup.removeAdds();
		}
	}

	public void testFindByDisplayableTitleAndMaterial_DoesNotBlowUpWithBraces() throws Exception
	{
		// A brace in the title must not break either finder. Zero results assumes no stored title
		// matches "{".
		Collection<BibMaster> bibs = BibMaster.findByTitleAndAssetTemplateID("{", new Long(101));
		assertNotNull(bibs);
		assertEquals("should not have found anything", 0, bibs.size());

		bibs = BibMaster.findByDisplayableTitleAndMaterial("{", 2, 0, new Long(101));
		assertNotNull(bibs);
		assertEquals("should not have found anything", 0, bibs.size());
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void testDateUpdatedShowsDirtyWhenXMLIsChanged() throws Exception
	{
		BibMaster bm = null;
		TestBibAndCopy tbc = new TestBibAndCopy();
		try
		{
			setup.add(tbc);
			bm = BibMaster.findByPrimaryKey(tbc.getBibID());

			BibMarc marc = bm.retrieveMARCData();
			assertNull("Didn't expect bib to contain a 300", marc.getTag(300));
			List<Subfield> list = new ArrayList<Subfield>();
			list.add(new Subfield('f', "newdata"));
			marc.addSubfieldTags(new int[] {300}, ' ', ' ', list);

			Timestamp dateUpdated = bm.getDateUpdated();
			// force consistent date
			bm.TESTONLY_setDateUpdated(dateUpdated);

			assertNull("Dateupdated should not be dirty", bm.checkForDirtyOverride("dateUpdated"));
			// Before the MARC change, with the date reset to the same value, the entity must not
			// be dirty.
			assertFalse("Date updated hasn't changed, so it should still be marked as dirty", EJB3UtilBean.getUtil().isEntityDirty(bm));
			bm.updateMARCData(marc);

			// update marc triggers date touching, reset it to ensure we
			// initiated get dirty from xml
			bm.TESTONLY_setDateUpdated(dateUpdated);
			// The date was reset to its old value, so this dirtiness can only come from the
			// changed MARC XML.
			assertTrue("Dateupdated should be dirty", bm.checkForDirtyOverride("dateUpdated"));
			assertTrue("Date updated hasn't changed, but marc has, so it should be marked as dirty", EJB3UtilBean.getUtil().isEntityDirty(bm));
			EJBHelper.forceWrite();
			// After the write, neither the entity nor dateUpdated may be reported dirty.
			assertFalse("It's been written, shouldn't be dirty", EJB3UtilBean.getUtil().isEntityDirty(bm));
			assertNull("Dateupdated should not be dirty", bm.checkForDirtyOverride("dateUpdated"));

			bm = null;
			// force new with cache
			bm = BibMaster.findByPrimaryKey(tbc.getBibID());
			marc = bm.retrieveMARCData();

			Tag t = marc.getTag(300);
			// Tag 300 must come back from the reloaded bib, proving the XML change was stored.
			assertNotNull("bib should contain a 300", t);
			assertEquals("Data not correct", "newdata", t.getDisplayable());

		}
		finally
		{
			// bm may still be null if the find failed; the no-throw remove keeps cleanup from
			// masking the original failure.
			EJBHelper.removeNoThrow(bm);
		}
	}

	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testDateUpdatedShowsDirtyWhenXMLIsChangedOutsideTrans() throws Exception
	{
		BibMaster bm = null;
		TestBibAndCopy tbc = new TestBibAndCopy();
		try
		{
			setup.add(tbc);
			bm = BibMaster.findByPrimaryKey(tbc.getBibID());

			BibMarc marc = bm.retrieveMARCData();
			assertNull("Didn't expect bib to contain a 300", marc.getTag(300));
			List<Subfield> list = new ArrayList<Subfield>();
			list.add(new Subfield('f', "newdata"));
			marc.addSubfieldTags(new int[] {300}, ' ', ' ', list);

			Timestamp dateUpdated = bm.getDateUpdated();

			assertNull("Dateupdated should not be dirty", bm.checkForDirtyOverride("dateUpdated"));
			bm.updateMARCData(marc);

			// update marc triggers date touching, reset it to ensure we
			// initiated get dirty from xml
			bm.TESTONLY_setDateUpdated(dateUpdated);
			// Outside a transaction the same rule must hold: the MARC change alone marks
			// dateUpdated dirty.
			assertTrue("Dateupdated should be dirty", bm.checkForDirtyOverride("dateUpdated"));
			// The returned instance replaces bm, and the MARC is read back from it.
			bm = (BibMaster) EJBHelper.update(bm);

			marc = bm.retrieveMARCData();
			Tag t = marc.getTag(300);
			assertNotNull("bib should contain a 300", t);
			assertEquals("Data not correct", "newdata", t.getDisplayable());
		}
		finally
		{
			EJBHelper.removeNoThrow(bm);
		}
	}

	
	/**
	 * Verify that the linked objects are also removed from cache.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS )
	public void testRemoveBibMasterInvalidateBibTextbook() throws Exception {

		try {

			setup.trackAdds();
			TestTextbook text = new TestTextbook();
			setup.add(text);
			BibMaster bm = BibMaster.findByPrimaryKey(text.getBibID());
			// Finding the bib must load both BibMaster and its linked BibTextbook into the cache;
			// otherwise the later checks prove nothing.
			assertTrue("should be cached", EJBHelper.isEntityCached(BibMaster.class, text.getBibID()));
			assertTrue("should be cached", EJBHelper.isEntityCached(BibTextbook.class, text.getBibID()));
			bm.remove();
			// bm.getBibID() is still read from the removed instance. Removal must evict the linked
			// entity as well as BibMaster.
			assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibMaster.class, bm.getBibID()));
			assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibTextbook.class, bm.getBibID()));
		} finally {

			setup.removeAdds();
		}
	}

	/**
	 * Verify that the linked objects are also removed from cache.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS )
	public void testRemoveBibMasterInvalidateBibLibrary() throws Exception {

		try {

			setup.trackAdds();
			TestBib bib = new TestBib();
			setup.add(bib);
			BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
			assertTrue("should be cached", EJBHelper.isEntityCached(BibMaster.class, bib.getBibID()));
			assertTrue("should be cached", EJBHelper.isEntityCached(BibLibrary.class, bib.getBibID()));
			bm.remove();
			assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibMaster.class, bm.getBibID()));
			assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibLibrary.class, bm.getBibID()));
		} finally {

			setup.removeAdds();
		}
	}

	
	/**
	 * Verify that the linked objects are also removed from cache.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS )
	public void testRemoveBibMasterInvalidateBibMedia() throws Exception {

		try {

			setup.trackAdds();
			TestSiteMedia mediaSite = new TestSiteMedia();
			setup.add(mediaSite);
			TestBib bib = new TestBib();
			// The bib is added against the media site, but the assertions check only BibMaster and
			// BibLibrary eviction.
			setup.add(bib, mediaSite);
			BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
			assertTrue("should be cached", EJBHelper.isEntityCached(BibMaster.class, bib.getBibID()));
			assertTrue("should be cached", EJBHelper.isEntityCached(BibLibrary.class, bib.getBibID()));
			bm.remove();
			assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibMaster.class, bm.getBibID()));
			assertFalse("should no longer be cached", EJBHelper.isEntityCached(BibLibrary.class, bm.getBibID()));
		} finally {

			setup.removeAdds();
		}
	}
}
