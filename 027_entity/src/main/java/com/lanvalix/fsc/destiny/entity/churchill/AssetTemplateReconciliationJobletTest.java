/*
 * Integration tests that check how AssetTemplateReconciliationJoblet reconciles queued bibs
 * against template changes, using a live database reached through the shared static
 * EntityTestSetup. Each test opens with trackAdds, builds a site, template, fields, dropdowns and
 * assets or copies, and then changes a dropdown option, a composite field or a bib. It queues
 * (BibID, templateType) rows with addBibToQueue, calls run(false) once, and checks BibMaster
 * titles, AssetHeadingsText rows, keyword search hits or the queue row counts with SQL count
 * queries. removeAdds in each finally block deletes what the test created. The nested death joblet
 * makes one copy refresh fail, to show that a failure still empties the queue.
 */
package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.MediaSearchOptions;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestTemplateDropdownList;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.TemplateDropdownOption;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AssetTemplateReconciliationJobletTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Stays null until suite() builds it, and setUp, tearDown and every test read their connection
	 * from it, so the tests only work when run through suite().
	 */
	private static EntityTestSetup setup = null;

	public AssetTemplateReconciliationJobletTest(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception
	{
		super.setUp();
		// The joblet is disabled for this context here and re-enabled in tearDown, bracketing each
		// test. The queue table is also emptied before and after, so every test starts with no
		// queued rows, which the exact 0 and 1 count assertions depend on.
		AssetTemplateReconciliationJoblet.disableForMyContext();
		DbUtil.executeUpdateNoThrow(setup.getConnection(), "DELETE FROM AssetTemplateReconciliationQueue");
	}

	protected void tearDown() throws Exception
	{
		DbUtil.executeUpdateNoThrow(setup.getConnection(), "DELETE FROM AssetTemplateReconciliationQueue");
		AssetTemplateReconciliationJoblet.enableForMyContext();
		super.tearDown();
	}


	/**
	 * TestCase: Bib value does not equal composite1Field of joined Asset
	 * Expected: Bib value should equal composite1Field of joined Asset
	 */
	public void testUpdateAssetDescriptionsJoblet_updatesBib() throws Exception
	{
		Connection conn = setup.getConnection();
		TestSiteAsset site = new TestSiteAsset();
		TestAssetAndItem bibCopy = new TestAssetAndItem();
		AssetTemplateReconciliationJoblet joblet = new AssetTemplateReconciliationJoblet();
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplateField field = TestAssetTemplateField.getInstance();
		// FIELD_DATA is the value the bib title is expected to take once the joblet reconciles it.
		String FIELD_DATA = "A New Field";
		// Used to backdate BibMaster.DateUpdated, so the final count query can show whether the
		// joblet touched that column.
		Timestamp YESTERDAY = TimestampHelper.getYesterday();

		try
		{
			setup.trackAdds();

			setup.add(site);
			
			setup.add(template);

			field.setAssetTemplateID(template.getAssetTemplateID());
			setup.add(field);

			bibCopy.asset.setAssetTemplateID(template.getAssetTemplateID());
			setup.add(bibCopy, site);
			
			// Before any composite field is set on the template, the bib title equals the asset
			// name.
			BibMaster bm = BibMaster.findByPrimaryKey(bibCopy.getBibID());
			assertEquals("title should be the Description field", bibCopy.getAssetName(), bm.getTitle());
			
			// The template's composite field is pointed at the new field after the asset exists,
			// and restoreToEntity follows each setter before the joblet is run.
			template.setComposite1FieldID(field.getAssetTemplateFieldID());
			template.restoreToEntity();
			
			// The first pass stores FIELD_DATA with an extra "A" ("A New FieldA"), and the
			// assertion after the run expects the title to still equal the asset name.
			bibCopy.asset.setComposite1Field(FIELD_DATA + "A");
			bibCopy.asset.restoreToEntity();

			// Template type 0 is queued here, the same type the asset-level field tests below use
			// for bib reconciliation.
			addBibToQueue(conn, bibCopy.getBibID(), 0);
			joblet.run(false);
			
			// Clears cached BibMaster entities so the next findByPrimaryKey reads the row as the
			// joblet left it, not the entity loaded at the earlier assert.
			EJBHelper.invalidateEntityCache(BibMaster.class);

			bm = BibMaster.findByPrimaryKey(bibCopy.getBibID());
			
			assertEquals("title should be left as Description field", bibCopy.getAssetName(), bm.getTitle());

			// Second pass: the composite field now holds exactly FIELD_DATA, which the later
			// assertion expects as the new title.
			bibCopy.asset.setComposite1Field(FIELD_DATA);
			bibCopy.asset.restoreToEntity();
			
			// set the DateUpdated of the bib to yesterday
			DbUtil.executeUpdate(conn, "UPDATE BibMaster SET DateUpdated=" + TimestampHelper.makeLiteralForDatabase(YESTERDAY) + " WHERE BibID=" + bibCopy.getBibID());

			// Bib should update
			addBibToQueue(conn, bibCopy.getBibID(), 0);
			joblet.run(false);
			
			EJBHelper.invalidateEntityCache(BibMaster.class);
			
			bm = BibMaster.findByPrimaryKey(bibCopy.getBibID());
			// After the title check, the count query matches BibID together with the yesterday
			// literal. A result of 1 means the joblet rewrote the title but left DateUpdated at
			// the backdated value; 0 would mean it was changed.
			assertEquals("title should be changed to match new field", FIELD_DATA, bm.getTitle());
			
			// assert that the DateUpdated was not changed
			assertEquals("Should have not changed date updated", 1, DbUtil.getQueryCount(conn, "SELECT count(*) FROM BibMaster WHERE BibID=" + bibCopy.getBibID() + " AND DateUpdated=" + TimestampHelper.makeLiteralForDatabase(YESTERDAY)));
		}
		finally
		{
			// Pairs with trackAdds, deleting every entity added since then, even when an assertion
			// failed.
			setup.removeAdds();
		}

	}


	/**
	 * TestCase:  Two copies hold a dropdown value in AssetHeadings and the
	 * 			  dropdown option's value is changed.
	 * Expected:  AssetHeadings of both copies reflect the new option value
	 * 			  and the bib is removed from the queue.
	 */
	public void testUpdateAssetDescriptionsJoblet_updatesCopy() throws Exception
	{
		Connection conn = setup.getConnection();
		TestSiteAsset site = new TestSiteAsset();
		TestAssetAndItem assetItem = new TestAssetAndItem();
		TestAssetItem item2 = TestAssetItem.getInstance();
		AssetTemplateReconciliationJoblet joblet = new AssetTemplateReconciliationJoblet();
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplateField field = TestAssetTemplateField.getInstance();
		TestTemplateDropdownList dropdown = TestTemplateDropdownList.getInstance();
		String sql;
		long count;
		
		try
		{
			setup.trackAdds();
			
			setup.add(site);
			
			setup.add(template);
			
			// Option 0 is "DEL", the one renamed later through getOption(0); "HP" is a second
			// option that no assertion checks.
			dropdown.addOption("DEL");
			dropdown.addOption("HP");
			setup.add(dropdown);

			field.setAssetTemplateID(template.getAssetTemplateID());
			field.setDropdownListID(dropdown.getDropdownListID());
			// Template type 1 marks a copy-level field: its value is set on the item, not on the
			// asset, and the bib is later queued with type 1 for it.
			field.setDataType(13);
			field.setTemplateType(1);
			setup.add(field);
			
			assetItem.asset.setAssetTemplateID(template.getAssetTemplateID());
			assetItem.item.setFieldValue(field, "DEL");
			setup.add(assetItem, site);
			
			item2.setFieldValue(field, "DEL");
			// A second copy is added under the same asset and bib, so one queued bib row has to
			// refresh the headings of two copies.
			setup.addItem(site, assetItem.asset, item2);

			// The option is reloaded as an entity and renamed from DEL to DELL. EJBHelper.update
			// returns the updated entity, which is assigned back to option.
			TemplateDropdownOption option = TemplateDropdownOption.findByPrimaryKey(dropdown.getOption(0).getDropdownOptionID());

			option.setOptionValue("DELL");
			option = EJBHelper.update(option);

			// Checks that renaming the option alone leaves each copy's AssetHeadingsText row at
			// 'DEL'; only the joblet run below is expected to rewrite them. The N prefix makes the
			// literal a Unicode string in SQL Server.
			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + assetItem.getCopyID() + " AND Data = N'DEL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + item2.getCopyID() + " AND Data = N'DEL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);

			// One type-1 row for the bib covers both copies because they share the bib.
			addBibToQueue(conn, assetItem.getBibID(), 1);
			
			joblet.run(false);

			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + assetItem.getCopyID() + " AND Data = N'DELL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + item2.getCopyID() + " AND Data = N'DELL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
			
			// Matches the bib on any template type, so 0 proves every queue row for this bib was
			// consumed by the run.
			count = DbUtil.getQueryCount(setup.getConnection(),"select count(*) from AssetTemplatereconciliationQueue where bibid = " + assetItem.getBibID());
			assertEquals("bib was still in the queue", 0, count);

			

		}
		finally
		{
			// removeAdds will delete created entities.
			setup.removeAdds();
		}
	}

	/**
	 * TestCase:  Processor encounters a problem and gives up after one attempt
	 * Expected:  bibID is removed from queue
	 */
	public void testUpdateAssetDescriptionsJoblet_HandlesNoCopyGracefully() throws Exception
	{
		Connection conn = setup.getConnection();
		TestSiteAsset site = new TestSiteAsset();
		TestAssetAndItem assetItem = new TestAssetAndItem();
		TestAssetItem item2 = TestAssetItem.getInstance();
		// loopCountToDieOn is 0, so the first refreshCopyXMLData call in this run throws a
		// FinderException and any later calls go through to the real refresh.
		AssetTemplateReconciliationJoblet joblet = new AssetTemplateReconciliationDeathJoblet(0);
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplateField field = TestAssetTemplateField.getInstance();
		TestTemplateDropdownList dropdown = TestTemplateDropdownList.getInstance();
		String sql;
		long count;
		final Long FAKE_ID = new Long(RandomHelper.getInteger());
		
		try
		{
			setup.trackAdds();
			setup.add(site);
			setup.add(template);
			dropdown.addOption("DEL");
			dropdown.addOption("HP");
			setup.add(dropdown);
			field.setAssetTemplateID(template.getAssetTemplateID());
			field.setDropdownListID(dropdown.getDropdownListID());
			field.setDataType(13);
			field.setTemplateType(1);
			setup.add(field);
			assetItem.asset.setAssetTemplateID(template.getAssetTemplateID());
			assetItem.item.setFieldValue(field, "DEL");
			setup.add(assetItem, site);
			// item2 is attached to the same bib as assetItem, with no field value and without a
			// site, unlike addItem in the previous test.
			item2.setBibID(assetItem.getBibID());
			setup.add(item2);

			TemplateDropdownOption option = TemplateDropdownOption.findByPrimaryKey(dropdown.getOption(0).getDropdownOptionID());

			option.setOptionValue("DELL");
			option = EJBHelper.update(option);

			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + assetItem.getCopyID() + " AND Data = N'DEL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
			
			// A bib that does not exist
			addBibToQueue(conn, FAKE_ID, 1);
			// We also toss these in the queue. After the failure, we expect the queue to be empty
			addBibToQueue(conn, item2.getBibID(), 1);
			// item2.getBibID() equals assetItem.getBibID() and both use type 1, so the WHERE NOT
			// EXISTS in addBibToQueue turns this insert into a no-op. The queue holds two rows:
			// FAKE_ID/1 and the shared bib/1.
			addBibToQueue(conn, assetItem.getBibID(), 1);
			
			// Confirms the row for the bib that does not exist was queued before the run.
			count = DbUtil.getQueryCount(setup.getConnection(),"select count(*) from AssetTemplatereconciliationQueue where bibid = " + FAKE_ID);
			assertEquals("bib was still in the queue", 1, count);
			
			joblet.run(false);
			
			// After the run, the failing row is gone, the real copy's heading reads DELL, and the
			// real bib's row is gone too. The forced FinderException therefore neither stops the
			// run nor leaves rows behind.
			count = DbUtil.getQueryCount(setup.getConnection(),"select count(*) from AssetTemplatereconciliationQueue where bibid = " + FAKE_ID);
			assertEquals("bib was still in the queue", 0, count);

			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + assetItem.getCopyID() + " AND Data = N'DELL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
			
			count = DbUtil.getQueryCount(setup.getConnection(),"select count(*) from AssetTemplatereconciliationQueue where bibid = " + assetItem.getBibID());
			assertEquals("bib was still in the queue", 0, count);

		}
		finally
		{
			// removeAdds will delete created entities.
			setup.removeAdds();
		}
	}
	
	/**
	 * Joblet that throws a FinderException on the given refresh call.
	 */
	private static class AssetTemplateReconciliationDeathJoblet extends AssetTemplateReconciliationJoblet {
		
		/**
		 * currentLoopCount counts calls to refreshCopyXMLData, including the one that throws.
		 * loopCountToDieOn is the zero-based call index that fails.
		 */
		private int currentLoopCount;
		private int loopCountToDieOn;
		
		/**
		 * Only stores the failure index. The superclass constructor runs first and may throw,
		 * which is why this constructor declares Exception.
		 */
		public AssetTemplateReconciliationDeathJoblet(int loopCountToDieOn) throws Exception
        {
	        this.loopCountToDieOn = loopCountToDieOn;
	        this.currentLoopCount = 0;
        }
		
		/**
		 * Increments the counter before throwing, so only the call whose index equals
		 * loopCountToDieOn fails. With 0, call 0 throws, and calls 1, 2 and so on reach
		 * super.refreshCopyXMLData.
		 */
		protected void refreshCopyXMLData(Long copyID, DestinyLogger logger) throws FinderException, BaseException
		{
			if (currentLoopCount == loopCountToDieOn) {
				currentLoopCount++;
				throw new FinderException("HA! Take that!");
			}
			
			currentLoopCount++;
			super.refreshCopyXMLData(copyID, logger);
        }
	}
	

	/**
	 * TestCase: Queue the copy action, then the bib action, when the joblet processes
	 * Expected: Both the copy and the bib headings reflect the new option value
	 * 
	 * @throws Exception
	 */
	public void testUpdateAssetDescriptionsJoblet_updateCopyDoesNotDeleteBibAction() throws Exception
	{
		Connection conn = setup.getConnection();
		TestSiteAsset site = new TestSiteAsset();
		TestAssetAndItem assetItem = new TestAssetAndItem();
		AssetTemplateReconciliationJoblet joblet = new AssetTemplateReconciliationJoblet();
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplateField fieldItem = TestAssetTemplateField.getInstance();
		TestAssetTemplateField fieldAsset = TestAssetTemplateField.getInstance();
		TestTemplateDropdownList dropdown = TestTemplateDropdownList.getInstance();
		String sql;
		long count;

		try
		{
			setup.trackAdds();
			
			setup.add(site);
			
			setup.add(template);
			
			dropdown.addOption("DEL");
			dropdown.addOption("HP");
			setup.add(dropdown);

			fieldItem.setAssetTemplateID(template.getAssetTemplateID());
			fieldItem.setDropdownListID(dropdown.getDropdownListID());
			fieldItem.setDataType(13);
			fieldItem.setTemplateType(1);
			setup.add(fieldItem);
			
			fieldAsset.setAssetTemplateID(template.getAssetTemplateID());
			fieldAsset.setDropdownListID(dropdown.getDropdownListID());
			fieldAsset.setDataType(13);
			// Template type 0 marks the asset-level field, set on the asset by field name. Its
			// heading is looked up by bibID below, while the type-1 field's heading is looked up
			// by copyID.
			fieldAsset.setTemplateType(0);
			setup.add(fieldAsset);

			assetItem.asset.setAssetTemplateID(template.getAssetTemplateID());
			assetItem.item.setFieldValue(fieldItem, "DEL");
			assetItem.asset.setAssetTemplateID(template.getAssetTemplateID());
			assetItem.asset.setFieldValue(fieldAsset.getFieldName(), "DEL");
			setup.add(assetItem, site);

			TemplateDropdownOption option = TemplateDropdownOption.findByPrimaryKey(dropdown.getOption(0).getDropdownOptionID());

			option.setOptionValue("DELL");
			option = EJBHelper.update(option);

			// Before the run, both headings still hold 'DEL': one row keyed by the copy and one
			// keyed by the bib.
			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + assetItem.getCopyID() + " AND Data = N'DEL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
			sql = "SELECT count(*) FROM AssetHeadingsText WHERE bibID = " + assetItem.getBibID() + " AND Data = N'DEL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);

			// Two rows for the same bib are queued, type 1 first and then type 0. The NOT EXISTS
			// check compares both BibID and TemplateType, so both inserts go through.
			addBibToQueue(conn, assetItem.getBibID(), 1);
						
			addBibToQueue(conn, assetItem.asset.getBibID(), 0);
			
			// One run has to handle both rows; the assertions show that handling the copy action
			// does not discard the bib action queued after it.
			joblet.run(false);

			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + assetItem.getCopyID() + " AND Data = N'DELL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
			sql = "SELECT count(*) FROM AssetHeadingsText WHERE bibID = " + assetItem.getBibID() + " AND Data = N'DELL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
		}
		finally
		{
			// removeAdds will delete created entities.
			setup.removeAdds();
		}
	}


	/**
	 * TestCase: Queue the bib action, then the copy action, when the joblet processes
	 * Expected: Both the copy and the bib headings reflect the new option value
	 * 
	 * @throws Exception
	 */
	public void testUpdateAssetDescriptionsJoblet_updateBibDoesNotDeleteCopyAction() throws Exception
	{
		Connection conn = setup.getConnection();
		TestSiteAsset site = new TestSiteAsset();
		TestAssetAndItem assetItem = new TestAssetAndItem();
		AssetTemplateReconciliationJoblet joblet = new AssetTemplateReconciliationJoblet();
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplateField fieldItem = TestAssetTemplateField.getInstance();
		TestAssetTemplateField fieldAsset = TestAssetTemplateField.getInstance();
		TestTemplateDropdownList dropdown = TestTemplateDropdownList.getInstance();
		String sql;
		long count;

		try
		{
			setup.trackAdds();
			
			setup.add(site);
			
			setup.add(template);
			
			dropdown.addOption("DEL");
			dropdown.addOption("HP");
			setup.add(dropdown);

			fieldItem.setAssetTemplateID(template.getAssetTemplateID());
			fieldItem.setDropdownListID(dropdown.getDropdownListID());
			fieldItem.setDataType(13);
			fieldItem.setTemplateType(1);
			setup.add(fieldItem);
			
			fieldAsset.setAssetTemplateID(template.getAssetTemplateID());
			fieldAsset.setDropdownListID(dropdown.getDropdownListID());
			fieldAsset.setDataType(13);
			fieldAsset.setTemplateType(0);
			setup.add(fieldAsset);

			assetItem.asset.setAssetTemplateID(template.getAssetTemplateID());
			assetItem.item.setFieldValue(fieldItem, "DEL");
			assetItem.asset.setAssetTemplateID(template.getAssetTemplateID());
			assetItem.asset.setFieldValue(fieldAsset.getFieldName(), "DEL");
			setup.add(assetItem, site);

			TemplateDropdownOption option = TemplateDropdownOption.findByPrimaryKey(dropdown.getOption(0).getDropdownOptionID());

			option.setOptionValue("DELL");
			option = EJBHelper.update(option);

			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + assetItem.getCopyID() + " AND Data = N'DEL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
			sql = "SELECT count(*) FROM AssetHeadingsText WHERE bibID = " + assetItem.getBibID() + " AND Data = N'DEL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);

			// Same setup as the previous test but with the queue order reversed: type 0 (bib)
			// first, then type 1 (copy).
			addBibToQueue(conn, assetItem.asset.getBibID(), 0);
			
			addBibToQueue(conn, assetItem.getBibID(), 1);
			
			joblet.run(false);

			// Both the copy-keyed and the bib-keyed heading must read DELL, showing that the
			// earlier bib row did not remove the later copy row.
			sql = "SELECT count(*) FROM AssetHeadingsText WHERE copyID = " + assetItem.getCopyID() + " AND Data = N'DELL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
			sql = "SELECT count(*) FROM AssetHeadingsText WHERE bibID = " + assetItem.getBibID() + " AND Data = N'DELL'";
			count = DbUtil.getQueryCount(conn, sql);
			assertEquals(1, count);
		}
		finally
		{
			// removeAdds will delete created entities.
			setup.removeAdds();
		}
	}


	/**
	 * TestCase: Composite1Field data is not found by keyword search before the joblet runs
	 * Expected: Search finds the bib by that data after the joblet runs
	 * @throws java.lang.Exception
	 */
	public void testUpdateAssetDescriptionsJoblet_indexesBib() throws Exception
	{
		Connection conn = setup.getConnection();
		TestSiteAsset site = new TestSiteAsset();
		TestAssetAndItem bibCopy = new TestAssetAndItem();
		AssetTemplateReconciliationJoblet joblet = new AssetTemplateReconciliationJoblet();
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplateField field = TestAssetTemplateField.getInstance();
		String FIELD_DATA = "SearchTerm";
		Timestamp YESTERDAY = TimestampHelper.getYesterday();

		try
		{
			// Keyword indexing is switched on only for this test and switched off in the finally
			// block, after removeAdds.
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			setup.trackAdds();
			
			setup.add(site);
			
			setup.add(template);

			field.setAssetTemplateID(template.getAssetTemplateID());
			setup.add(field);

			bibCopy.asset.setAssetTemplateID(template.getAssetTemplateID());
			// The title is set to a value that differs from FIELD_DATA, so a hit on FIELD_DATA can
			// only come from the composite field.
			bibCopy.asset.setTitle("Original Title");
			setup.add(bibCopy, site);

			template.setComposite1FieldID(field.getAssetTemplateFieldID());
			template.restoreToEntity();
			
			bibCopy.asset.setComposite1Field(FIELD_DATA);
			bibCopy.asset.restoreToEntity();

			// QueryData for search
			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			// The same queryData is used for both searches, so the only difference between the
			// 0-hit and the 1-hit result is the joblet run in between.
			queryData.search1 = FIELD_DATA;
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "any";
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
			queryData.limitToCollectionType = 4;

			// marc keyword search should not find bib by Composite1Field data
			SearchResults res = KeywordUtil.doMarcKeywordSearch(queryData, 10, true, MediaSearchOptions.getNoMediaSearch());
			// With 0 hits before the run, storing the composite value alone does not make the bib
			// searchable.
			assertEquals("Shouldn't find hits on new title", 0, res.getPrimaryKeys().size());

			// set the DateUpdated of the bib to yesterday
			DbUtil.executeUpdate(conn, "UPDATE BibMaster SET DateUpdated=" + TimestampHelper.makeLiteralForDatabase(YESTERDAY) + " WHERE BibID=" + bibCopy.getBibID());
			
			// Queued with type 0, the bib-level reconciliation that reindexes the bib for this
			// search.
			addBibToQueue(conn, bibCopy.getBibID(), 0);
			joblet.run(false);

			// marc keyword search should find bib by Composite1Field data
			res = KeywordUtil.doMarcKeywordSearch(queryData, 10, true, MediaSearchOptions.getNoMediaSearch());
			assertEquals("Should find hits on new title", 1, res.getPrimaryKeys().size());
			// Exactly one hit is expected, and its primary key must be this bib's ID, so no other
			// indexed bib matches FIELD_DATA.
			assertEquals("Should have found our bib", bibCopy.getBibID(), res.getPrimaryKeys().get(0));
		}
		finally
		{
			setup.removeAdds();
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}
	}


	/**
	 * Checks that running the joblet removes the queued bibs from the queue.
	 */
	public void testUpdateAssetDescriptionsJoblet_RunMethod() throws Exception
	{
		Connection conn = setup.getConnection();
		TestSite site = new TestSite();
		// Four plain bibs with copies on a plain TestSite; no template is involved, so this test
		// checks only that the queue is emptied.
		TestBibAndCopy[] bibCopies = TestBibAndCopy.createArray(4);
		AssetTemplateReconciliationJoblet joblet = new AssetTemplateReconciliationJoblet();

		try
		{
			setup.trackAdds();
			
			setup.add(site);

			setup.add(bibCopies, site);
									
			addBibToQueue(conn, bibCopies[0].getBibID(), 0);
			addBibToQueue(conn, bibCopies[1].getBibID(), 0);
			addBibToQueue(conn, bibCopies[2].getBibID(), 0);
			addBibToQueue(conn, bibCopies[3].getBibID(), 0);

			// The argument true requires exactly one queue row per bib, which holds because each
			// bib was queued once with type 0.
			validatePendingAssetDescriptionCounts(bibCopies[0].getBibID(), true);
			validatePendingAssetDescriptionCounts(bibCopies[1].getBibID(), true);
			validatePendingAssetDescriptionCounts(bibCopies[2].getBibID(), true);
			validatePendingAssetDescriptionCounts(bibCopies[3].getBibID(), true);

			joblet.run(false);

			validatePendingAssetDescriptionCounts(bibCopies[0].getBibID(), false);
			validatePendingAssetDescriptionCounts(bibCopies[1].getBibID(), false);
			validatePendingAssetDescriptionCounts(bibCopies[2].getBibID(), false);
			validatePendingAssetDescriptionCounts(bibCopies[3].getBibID(), false);
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/** 
	 * Test to ensure that in the event that a bib no longer exists, we still handle it gracefully
	 * (i.e., discard it)
	 */
	public void testProcessNonExistentBibIDGracefully() throws Exception {
	    Connection conn = setup.getConnection();
		AssetTemplateReconciliationJoblet joblet = new AssetTemplateReconciliationJoblet();
		// Three assets added without a site; each one's bib is queued once with type 0.
		TestAsset assets[] = TestAsset.createArray(3);
		
		try {
			setup.trackAdds();
			setup.add(assets);
			addBibToQueue(conn, assets[0].getBibID(), 0);
			addBibToQueue(conn, assets[1].getBibID(), 0);
			addBibToQueue(conn, assets[2].getBibID(), 0);
			
			// Delete the bib and leave it in the queue
			EntityTestSetup.remove(assets[1]);

			// The bib row is confirmed gone from BibMaster while its queue row stays, so the run
			// below meets a queued bib that no longer exists.
			assertEquals("should have removed a bib", 0, DbUtil.getQueryCount(conn, "SELECT count(*) FROM BibMaster WHERE BibID=" + assets[1].getBibID()));
			
			joblet.run(false);
			
			// All three rows must be gone: the missing bib is discarded, and the bibs queued
			// before and after it are processed.
			validatePendingAssetDescriptionCounts(assets[0].getBibID(), false);
			validatePendingAssetDescriptionCounts(assets[1].getBibID(), false);
			validatePendingAssetDescriptionCounts(assets[2].getBibID(), false);

		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Adds the specified PK to the table that lists those bibs that
	 * need update actions run on them.
	 */
	public static void addBibToQueue(Connection conn, Long bibID, int templateType) throws SQLException
	{
		// The WHERE NOT EXISTS keeps a bib/template type pair from being queued twice.
		// bibID is a Long and templateType an int, so concatenating them into the SQL is safe.
		DbUtil.executeUpdate(conn, 
				"INSERT INTO " + "AssetTemplateReconciliationQueue" + " (BibID, templateType) " +
				"SELECT " + bibID + ", " + templateType + " WHERE NOT EXISTS (SELECT BibID FROM " + "AssetTemplateReconciliationQueue" + " WITH (UPDLOCK, PAGLOCK) WHERE BibID=" + bibID + " AND TemplateType = "+ templateType+")");
	}

	/**
	 * Counts queue rows for the bib across every template type. exists=true passes only on exactly
	 * 1, so a bib queued with both types 0 and 1 (count 2) fails it, and exists=false needs 0.
	 */
	private void validatePendingAssetDescriptionCounts(Long bibID, boolean exists) throws Exception
	{
		long count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM " + "AssetTemplateReconciliationQueue" + " WHERE BibID=" + bibID);

		assertTrue(exists ? count == 1 : count == 0);
	}

	/*
	 * Pairs a field ID with its data.
	 */
	public static class FieldItem
	{
		/**
		 * Plain holder pairing a field ID with its data. The setters store any value, null
		 * included, without checks.
		 */
		private Long fieldID;
		private String data;

		public String getData()
		{
			return data;
		}


		public void setData(String data)
		{
			this.data = data;
		}


		public Long getFieldID()
		{
			return fieldID;
		}


		public void setFieldID(Long fieldID)
		{
			this.fieldID = fieldID;
		}
	}

	/**
	 * Configures logging through DestinyConfigurator before handing this class name to
	 * DestinyTestRunner, so the tests can be run from a main method.
	 */
	public static void main(String[] args)
	{
		String[] testCaseName = { AssetTemplateReconciliationJobletTest.class.getName() };
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}


	/**
	 * Builds the test suite wrapped in an EntityTestSetup.
	 */
	public static Test suite()
	{
		// The test_type system property is read here; when it is not null, the branch below is
		// taken.
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
		{
			// getSpecificTestMethods builds the suite from this class's test methods.
			newSuite = getSpecificTestMethods(AssetTemplateReconciliationJobletTest.class);
		}

		// Wrapping the suite in EntityTestSetup and storing it in the static field is what gives
		// setUp and the tests their connection and entity tracking.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

}
