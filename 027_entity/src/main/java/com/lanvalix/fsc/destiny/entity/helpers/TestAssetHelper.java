package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItems;
import com.lanvalix.fsc.destiny.entity.data.TestAssetItem;
import com.lanvalix.fsc.destiny.util.DbUtil;

import java.sql.Connection;

import junit.framework.Assert;

/**
 * Test helpers that write assets straight through the given connection.
 */
public class TestAssetHelper {
	/**
	 * Adds an asset and its items to the asset collection, but does not add to any site
	 */
	public static Long addAssetAndItemsToNoSite( Connection conn, TestAssetAndItems assetItems ) throws Exception { 
		TestAsset asset = assetItems.asset;
		// The asset must be added first, because each item takes the bib ID read from the asset
		// after the add.
		asset.add( null, conn );
		// An empty items array adds only the asset.
		for ( int x = 0; x < assetItems.items.length; x++ ) {
			TestAssetItem testItem = assetItems.items[x];
			testItem.setBibID( asset.getBibID() );
			testItem.add( null, conn );
		}
		return asset.getBibID();
	}
	/**
	 * Adds an asset and its item to the asset collection, but does not add to any site
	 */
	public static Long addAssetAndItemToNoSite( Connection conn, TestAssetAndItem assetItem ) throws Exception { 
		TestAsset asset = assetItem.asset;
		asset.add( null, conn );
		TestAssetItem testItem = assetItem.item;
		testItem.setBibID( asset.getBibID() );
		testItem.add( null, conn );
		return asset.getBibID();
	}
	/** Adds a component to a kit */
	public static void addComponentToKit( 
			Connection conn, TestAssetItem kit, TestAssetItem component )
		throws Exception 
	{
		// Both copy IDs must already exist; they are joined into the SQL text as is, so a null ID
		// becomes the word null.
		DbUtil.executeUpdate( conn, "INSERT INTO AssetKitJoin (KitCopyID, ComponentCopyID)"
				+ " VALUES ("
				+ kit.getCopyID() + ","
				+ component.getCopyID()
				+ ")"
		);
	}
	/**
	 * Validates the count of assets assigned to a site's asset collection 
	 */
	public static void validateSiteAssetsCount( 
			Connection conn, Long siteID, long expectedCount ) 
		throws Exception 
	{
		// Counts only rows with CollectionType 4, the same filter validateAssetsCount uses on
		// BibMaster.
		Assert.assertEquals( expectedCount,
				DbUtil.getQueryCount( conn, "SELECT COUNT (*) FROM SiteBib"
						+ " WHERE CollectionType=4"
						+ " AND siteID=" + siteID ) );
	}
	/**
	 * Validates the count of all assets in the asset collection 
	 */
	public static void validateAssetsCount( Connection conn, long expectedCount ) 
		throws Exception 
	{
		Assert.assertEquals( expectedCount,
				DbUtil.getQueryCount( conn, "SELECT COUNT (*) FROM BibMaster"
						+ " WHERE CollectionType=4"
		) );
	}
}
