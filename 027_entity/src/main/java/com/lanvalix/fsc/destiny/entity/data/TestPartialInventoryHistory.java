/*
 * Builds partial-inventory test records with a random name and today's start time, then persists
 * them through PartialInventoryHistory.create and copies the stored values back. For collection
 * type 1, add forces at least one include flag on before creating. Join rows for custodians,
 * locations, circulation types and asset templates are inserted with raw SQL keyed by the partial
 * ID, so the record must be added first. Cleanup helpers delete TextbookLedger rows together with
 * the histories and invalidate the entity caches after each delete.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.PartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.ejb3.PartialInventoryHistoryVO;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookLedger;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.sql.Timestamp;

public abstract class TestPartialInventoryHistory extends PartialInventoryHistoryVO implements ITestWrapper{

	/**
	 * Defaults to collection type 4 with no call-number range.
	 */
	public static TestPartialInventoryHistory getInstance(Long startedByUserID){
		return getInstance( TimestampHelper.getNow(), startedByUserID ,4, null, null);
	}
	
	public static TestPartialInventoryHistory getInstance(Long startedByUserID, int collectionType){
		return getInstance( TimestampHelper.getNow(), startedByUserID, collectionType, null, null);
	}
	
	public static TestPartialInventoryHistory getInstance(Long startedByUserID, int collectionType, int inventoryFacadeSpecsLimiterType){
		TestPartialInventoryHistory tpih =  getInstance( TimestampHelper.getNow(), startedByUserID, collectionType, null, null);
		tpih.setLimiterType(inventoryFacadeSpecsLimiterType);
		return tpih;
	}
	public static TestPartialInventoryHistory getInstance(Long startedByUserID, int collectionType, String callFrom, String callTo){
		return getInstance(TimestampHelper.getNow(), startedByUserID, collectionType, callFrom, callTo);
	}

	/**
	 * All shorter factories end here; the name is 10 random characters, and its sort key is
	 * derived from it with a limit of 90.
	 */
	public static TestPartialInventoryHistory getInstance(Timestamp dateStarted, Long startedByUserID, int collectionType, String callFrom, String callTo){
		TestPartialInventoryHistory tpih = (TestPartialInventoryHistory) EJBHelper.getVO(TestPartialInventoryHistory.class);
		tpih.setDateStarted(dateStarted);
		tpih.setName(RandomHelper.getChars(10));
		tpih.setNameSortKey(StringHelper.makeSortKey(tpih.getName(), 90));
		tpih.setDateEnded(null);
		tpih.setStartedByUserID(startedByUserID);
		tpih.setCollectionType(collectionType);
		tpih.setRangeFrom(callFrom);
		tpih.setRangeTo(callTo);
		tpih.setAccountedForSince(TimestampHelper.getNow());
		tpih.setCheckInOnScan(true);
		tpih.setIncludeCopiesWithBarcodes(true);
		return tpih;
	}
	
	
	/**
	 * siteID is set before create so the stored row belongs to the given site; conn is not used.
	 */
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		setSiteID(siteID);
		// Only type 1 is checked; the factory already turns on copies with barcodes, so the
		// warning fires only if a caller cleared all three flags.
		if (getCollectionType() == 1) {
			if (!isIncludeConsumables() &&
				!isIncludeCopiesWithBarcodes()  &&
				!isIncludeCopiesWithoutBarcodes() )
			{
				System.out.println("WARNING: Inventory object needs to include at least one checkbox. Autocorrecting to include only copies with barcodes!");
				setIncludeCopiesWithBarcodes(true);
			}
		}
		PartialInventoryHistory pih = PartialInventoryHistory.create(this);	
		// Copying back fills in the generated partial ID that the join methods and remove rely on.
		EntityHelper.copyPropertiesForTestingOnly(this, pih.getPartialInventoryHistoryValue());
	}

	@Override
	public void remove() {
		
		Connection conn = null;
		try {
			conn = new PooledConnection();
			// Ledger rows that point at this inventory are deleted before the history row itself.
			DbUtil.executeUpdate(conn, "DELETE FROM TextbookLedger WHERE InventoryID="+getPartialID());		
			
			// The cached ledger entities are dropped because the raw SQL delete bypasses the
			// entity layer.
			EJBHelper.invalidateEntityCache(TextbookLedger.class);
			EJBHelper.deleteNoThrow(this);		
		} catch (Exception ex) {
			
		} finally {
			DbUtil.closeNoThrow(conn);
		}
	}

	public void reloadFromEntity() throws Exception {
		PartialInventoryHistory invHistory = PartialInventoryHistory.findByPrimaryKey(getPartialID());		
		EntityHelper.copyPropertiesForTestingOnly(this, invHistory.getPartialInventoryHistoryValue());	
	}
	
	
	/**
	 * VALUES is positional, so the join table's columns must be the partial ID followed by the
	 * patron ID; the caller owns conn.
	 */
	public void addToCustodianJoin(Connection conn, Long patronID)throws Exception{
		DbUtil.executeUpdate(conn, "INSERT INTO AssetPartialInventoryCustodianJoin VALUES ("+this.getPartialID()+", "+patronID+")");
	}
	
	public void addToLocationJoin(Connection conn, Long locationID)throws Exception{
		DbUtil.executeUpdate(conn, "INSERT INTO AssetPartialInventoryLocationJoin VALUES ("+this.getPartialID()+", "+locationID+")");
	}
	
	public void addToCircTypeJoin(Connection conn, Long circTypeID)throws Exception{
		DbUtil.executeUpdate(conn, "INSERT INTO PartialInventoryCircTypeJoin VALUES ("+this.getPartialID()+", "+circTypeID+")");
	}
	public void addToCircTypeJoin(Connection conn, TestCircType circType)throws Exception{
		DbUtil.executeUpdate(conn, "INSERT INTO PartialInventoryCircTypeJoin VALUES ("+this.getPartialID()+", "+circType.getCircTypeID()+")");
	}

	public void addToAssetTemplateJoin(Connection conn, Long templateID)throws Exception{
		DbUtil.executeUpdate(conn, "INSERT INTO AssetPartialInventoryAssetTemplateJoin VALUES ("+this.getPartialID()+", "+templateID+")");
	}



	
	public enum OnScan{
		CHECK_IN_COPY,
		DONT_CHECK_IN_COPY;
	}

	
	@Override
	public String getCleanupName() {
		return "Partial Inventory History";
	}

	@Override
	public boolean isDistrictObject() {
		return false;
	}
	
	/**
	 * Deletes all TextbookLedger rows and the partial inventory histories of the given site.
	 * Does nothing when siteID is null.
	 */
	public static void removePartialInventoryHistories(Long siteID) throws Exception {
		if (siteID != null) {
			Connection conn = null;
			try {
				conn = DbUtil.getCircCatAdminConnectionForTesting();
				String sql = "DELETE FROM TextbookLedger";
				// Every TextbookLedger row is deleted, not only this site's, and each delete's
				// failure is swallowed by the NoThrow call.
				DbUtilCommon.executeUpdateNoThrow(conn, sql);
				EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookLedger");							

				DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM PartialInventoryHistory WHERE siteID = "+siteID);
				EJBHelper.invalidateEntityCache(PartialInventoryHistory.class);
			}finally {
				DbUtilCommon.closeNoThrow(conn);
			}
		}
		
	}

	/**
	 * Unlike the per-site method, histories are deleted before the ledger rows, and nothing is
	 * filtered by site.
	 */
	public static void removeAllPartialInventoryHistories() throws Exception {
		Connection conn = null;
		try {
			conn = DbUtil.getCircCatAdminConnectionForTesting();
			DbUtilCommon.executeUpdateNoThrow(conn, "DELETE FROM PartialInventoryHistory");
			EJBHelper.invalidateEntityCache(PartialInventoryHistory.class);

			String sql = "DELETE FROM TextbookLedger";
			DbUtilCommon.executeUpdateNoThrow(conn, sql);
			EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.TextbookLedger");							
		}finally {
			DbUtilCommon.closeNoThrow(conn);
		}
		
	}

	
	

	/**
	 * Boxes the int and delegates to the VO's Integer setter.
	 */
	public void setAdoptionYearStart(int yr) {
		setAdoptionYearStart(new Integer(yr));
	}
	public void setAdoptionYearEnd(int yr) {
		setAdoptionYearEnd(new Integer(yr));
	}
}
