package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookInstructionalClassificationSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopies;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;

import java.sql.Connection;

import junit.framework.Assert;

import org.hibernate.util.StringHelper;

/**
 * Provides controller's view of bib and bibitems data to EJB tests.
 * This can be a wrapper on TestAssetAndItem.
 */
public class TestAssetAndItems  implements ITestWrapper, ITestBibAndCopies
{
  /**
   * Items get barcodes in ascending order.
   */
  public static final int CREATEOPTION_BARCODE_ASC = 0;
 
  /**
   * Asset and item to test with
   */
  public TestAsset asset = null;
  /**
   * One entry per copy. Every constructor fills it, and all copies share the single asset.
   */
  public TestAssetItem[] items = null;

  /**
   * Does this asset and item pair represent in Transit items (items with no site attached)
   */
  public boolean inTransit = false;
  
  /**
   * Constructor for an asset and array of item pairs.
   * @throws BaseException Thrown by constructors.
   */
  public TestAssetAndItems() throws Exception
  {
    asset = TestAsset.getInstance();
    // The default has exactly one item.
    items = TestAssetItem.createArray( 1 );
  }

  /**
   * Constructor for an asset and array of item pairs
   * with in transit state set.
   * @param inTransit
   * @throws BaseException Thrown by constructors.
   */
  public TestAssetAndItems( boolean inTransit ) throws Exception
  {
    asset = TestAsset.getInstance();
    items = TestAssetItem.createArray( 1 );
    this.inTransit = inTransit;
    
    //Set item to in-transit if requested.
    //TestAssetItem uses the configSite if no SiteID is provided.  So we must explicitly tell it not to use the configSite by setting SiteID to NULL
    if ( inTransit )
    {
      // Only one item exists at this point, so only items[0] needs the transit fields.
      items[0].setCopyBarcode( null );
      items[0].setStatus(CopySpecs.STATUS_IN_TRANSIT);
      items[0].setSiteID( null );
    }      
  }

  /**
   * Constructor for an asset and array of item pairs
   * with in number of items.
   * @throws BaseException Thrown by constructors.
   */
  public TestAssetAndItems( int numOfCopies ) throws Exception
  {
    asset = TestAsset.getInstance();
    items = TestAssetItem.createArray( numOfCopies );
  }
  
  /**
   * Constructor for an asset and an array of item
   * with in number of items and in transit states set
   * @param numOfCopies
   * @param inTransit
   * @param addTestAuditForCreate
   * @throws Exception
   */
  public TestAssetAndItems( int numOfCopies, boolean inTransit, boolean addTestAuditForCreate ) throws Exception
  {
    asset = TestAsset.getInstance();
    items = TestAssetItem.createArray( numOfCopies );
    this.inTransit = inTransit;

    //Set item to in-transit if requested.
    //TestAssetItem uses the configSite if no SiteID is provided.  So we must explicitly tell it not to use the configSite by setting SiteID to NULL
    if ( inTransit )
    {
      // Assumes createArray returned exactly numOfCopies items.
      for(int x = 0; x < numOfCopies; x++)
      {	
        items[x].setCopyBarcode( null );
        items[x].setStatus(CopySpecs.STATUS_IN_TRANSIT);
        items[x].setSiteID( null );
      }	
    }
      
    // The audit flag is set per item, because this class keeps no flag of its own.
    if(addTestAuditForCreate){
      for(int x = 0; x < numOfCopies; x++)
      {	
        items[x].setAddTestAuditForCreate(true);
      }	
    }  

  }

  /**
   * Constructor for an asset and an array of item
   * with in number of items and in transit states set
   * @param numOfCopies
   * @param inTransit
   * @throws Exception
   */
  public TestAssetAndItems( int numOfCopies, boolean inTransit ) throws Exception
  {
    this(numOfCopies, inTransit, false);
  }
    
  /**
   * Construct an asset and array of item pairs with common term.
   * @param commonTerm
   *   Term to appear in title.
   * @throws BaseException Thrown by constructors.
   */
  public TestAssetAndItems( String commonTerm ) throws Exception
  {
    asset = TestAsset.getInstance( commonTerm );
    items = TestAssetItem.createArray( 1 );
  }
  
  /**
   * Constructor for an asset and array of item pairs
   * with in number of items and a common term for titles
   * @param numOfCopies
   * @param commonTerm
   * @throws Exception
   */
  public TestAssetAndItems( int numOfCopies, String commonTerm ) throws Exception
  {
    asset = TestAsset.getInstance( commonTerm );
    items = TestAssetItem.createArray( numOfCopies );
  }
  
  /**
   * Construct one asset with the given number of copies using default values
   * and return
   * @param numberOfItems
   * @throws Exception
   * @return TestAssetAndItems
   */	
  public static TestAssetAndItems createArray(int numberOfItems) throws Exception {
    // The one default item from the constructor is replaced here, before anything is stored.
    TestAssetAndItems result = new TestAssetAndItems();
    result.items = TestAssetItem.createArray(numberOfItems);
    return result;
  }

  /**
   * Construct one textbook resource asset with the given number of copies using default values
   * and return
   * @param numberOfItems
   * @throws Exception
   * @return TestAssetAndItems
   */ 
  public static TestAssetAndItems createTextbookResourceArray(int numberOfItems) throws Exception {
    TestAssetAndItems result = createArray(numberOfItems);
    result.asset.setTextbookAsset(true);
    result.asset.setIsbn(RandomHelper.getISBN());
    return result;
  }
  
  /**
   * Construct one asset with the given number of copies, ordered as requested
   * @param numberOfItems
   * @param createOption
   * @throws Exception
   * @return TestAssetAndItems
   */
  public static TestAssetAndItems createArray(
  		int numberOfItems, int createOption
  )throws Exception
  {
    TestAssetAndItems result = new TestAssetAndItems(); 
    // Only ascending barcodes are supported. Any other option throws below.
    if(CREATEOPTION_BARCODE_ASC == createOption){
      String[] bcs = RandomHelper.getBarcodeAssetSorted( numberOfItems );
      result.items = TestAssetItem.createArray(numberOfItems);
      // Barcode i goes to item i, so item order follows the sorted barcode order.
      for(int i=0; i < bcs.length; i++ ){
        result.items[i].setCopyBarcode( bcs[i] );
      }
     }
     else
     {
      throw new BaseException( "Not implemented yet" );
    }
    return result;
  }

  /**
   * Create an array of asset/items with many copies
   * @param numberOfItems
   * @param numberOfCopies
   * @throws Exception
   * @return TestAssetAndItems[]
   */
  public static TestAssetAndItems[] createArray(
  		int numberOfItems, int[] numberOfCopies
  )throws Exception
  {
  	// Entry i gives the copy count for asset i. For example, {1, 3} builds two assets with 1 and 3
  	// copies.
  	Assert.assertEquals(
  	    "Number of items must match the array size of the number of copies",
  	    numberOfItems, numberOfCopies.length
  	);
  	TestAssetAndItems[] assetItems = new TestAssetAndItems[numberOfItems];
  	for(int i=0; i < assetItems.length; i++){
  		assetItems[i] = TestAssetAndItems.createArray( numberOfCopies[i] );
  	}
  	return assetItems;
  }

  /**
   * Creates a single electronic resource whose items have no barcodes. A controlled set of
   * titles can be created by modifying a bib field(s)
   * @param numberOfItems
   * @param isTextbookResource
   * @param isDigitalMaterialAutoCirc
   * @param titleOrNull
   * @throws Exception
   * @return TestAssetAndItems
   */
  public static TestAssetAndItems createElectronicResourcesNoBarcodes(
  		int numberOfItems, boolean isTextbookResource,
      boolean isDigitalMaterialAutoCirc, String titleOrNull
  ) throws Exception
  {
    // At least one item is required.
    Assert.assertTrue( "Number of items is required", numberOfItems > 0 );
  	TestAssetAndItems assetItems= TestAssetAndItems.createArray( numberOfItems );
  	if( isTextbookResource ){
  		assetItems.asset.setTextbookAsset(true);
      assetItems.asset.setIsbns( RandomHelper.getISBN() );
      assetItems.asset.setBibType( 4 );
    }
  	// A null or empty title keeps the default title.
  	if( !StringHelper.isEmpty( titleOrNull ) ){
      assetItems.asset.setTitle( titleOrNull );
      assetItems.asset.setComposite1Field( titleOrNull );
  	}
  	// The classification is always set, whether or not isTextbookResource is true.
  	if (isDigitalMaterialAutoCirc)
  	{
      assetItems.asset.setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getDigitalMaterialAutoCircInstructionalClassificationID());  	
  	}
  	else
  	{
  		assetItems.asset.setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getDigitalMaterialTextbookInstructionalClassificationID());
  	}
  	// Every item loses its barcode, whichever branches ran above.
  	for( int i = 0; i < numberOfItems; i++ )
    {
  	  assetItems.items[i].setCopyBarcode( null );
    }
  	return assetItems;
  }

  /**
   * Convenience method to retrieve the Bib ID for this object.
   * Field and method exist only at this level.
   * @return BibID
   *   The bib ID of the asset entity
   */
  public Long getBibID()
  {
    return asset.getBibID();
  }

  /**
   * Convenience method to retrieve the Bib ID for this object.
   * Field and method exist only at this level.
   * @return BibID
   *   The bib ID of the asset entity
   */
  public Long getAssetID()
  {
    return asset.getBibID();
  }
  
  /**
   * Convenience method to retrieve array of items for this object.
   * Field and method exist only at this level.
   * @return TestAssetItem[]
   */
  public TestAssetItem[] getItems()
  {
    return items;
  }

  /**
   * Convenience method to retrieve an Asset and Item pair for the Item from
   * this grouping corresponding to the provided index.
   * @param itemNumber
   * @throws Exception
   * @return TestAssetAndItem
   */
  public TestAssetAndItem getAssetItem(int itemNumber) throws Exception
  {
    // The pair shares this group's asset and item objects. Changes through it, including remove(),
    // affect this group. An out-of-range itemNumber throws ArrayIndexOutOfBoundsException.
    TestAssetAndItem result = new TestAssetAndItem();
    result.asset = this.asset;
    result.item = this.items[itemNumber];
  
    return result;
  }

  /**
   * Fetches the asset lookup field
   * @return String
   * @throws BaseException Thrown when field not found
   */
  public String getAssetName() throws BaseException
  {
    String result = null;
    try {
      // A missing field is only printed, and the method then returns null.
      result = asset.getAssetName();
    } catch (AssetXML.FieldNotFoundException ex) {
      ex.printStackTrace();
    }
    return result; 
  }

  
  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
   */
  public void add( Long siteID, Connection conn ) throws Exception
  {
    // The asset is added first, so each item can take its generated bib ID.
    asset.add( siteID, conn );
    
    for(int i=0; i < items.length; i++ ){
      items[i].setBibID( asset.getBibID() );
      // Transit items are added with a null site, so they are not placed at siteID.
      if ( inTransit )
        items[i].add( null, conn );
      else
        items[i].add( siteID, conn );
    }
  }
  
  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
   */
  public void remove() 
  {
    // Items are removed before the asset they reference.
    if(items != null)
    {
      for(int i=0; i < items.length; i++ ){
        items[i].remove();
      }
    }
    asset.remove();
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#reloadFromEntity()
   */
  public void reloadFromEntity() throws Exception
  {
    //Since this is a complex entity, it needs to reload its children from the Entity.
    asset.reloadFromEntity();
    // The asset is reloaded first, then each item in array order.
    if(items != null)
    {
      for(int i=0; i < items.length; i++ )
        items[i].reloadFromEntity();
    }
  }
  
  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
   */
  public String getCleanupName()
  {
    return "Asset and Items";
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("TestAssetAndItems[");    
    buffer.append("asset = ").append( asset ).append("\n");    
    // Writes one line per item, indexed as in items.
    for(int i=0; i < items.length; i++ ){
      buffer.append("Items[" + i + "] = ").append( items[i] ).append("\n");
    }
    buffer.append("]");
    return buffer.toString();          
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
   */
  public boolean
  isDistrictObject()
  {
    return false;
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestBibAndCopies#getCopyID(int)
   */
  public Long getCopyID( int i )
  {
    // i must be within 0..getNumberOfCopies() - 1.
    return items[i].getCopyID();
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestBibAndCopies#getNumberOfCopies()
   */
  public int getNumberOfCopies()
  {
    return items.length;
  }
}
