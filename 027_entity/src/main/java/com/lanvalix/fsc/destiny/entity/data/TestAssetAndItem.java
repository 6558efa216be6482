package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookInstructionalClassificationSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;

import java.sql.Connection;
import java.sql.Timestamp;

import junit.framework.Assert;

/**
 * Provides controller's view of bib and bibitem data to EJB tests.
 * The split between asset and item is an adaptation in the testing layer to ease creation of a pair of
 * entities.  The classes have been refactored in such a way to ease tests that don't need the bib/item
 * split.
 * 
 */
public class TestAssetAndItem implements ITestWrapper, ITestCopy, ITestBib, ITestBibAndCopy
{
  /**
   * No common term ordering is applied.
   */
  public static final int CREATEOPTION_DEFAULT = 0;
  /**
   * Common term followed by AA, AB, ... then BA, BB, etc.
   */
  public static final int CREATEOPTION_DESCRIPTION_ASC = 1;
  /**
   * Ascending barcodes built from the index.
   */
  public static final int CREATEOPTION_BARCODE_ASC= 2;
  /**
   * The common term with 5 unique random characters added to it.
   */
  public static final int CREATEOPTION_SHORT_TITLES= 3;
  /**
   * The common term right justified with chars;
   * Just leaves a long verification string for the user to read.
   */
  public static final int CREATEOPTION_LONG_TITLES= 4;
  
  /**
   * Asset and item to test with
   */
  public TestAsset asset = null;
  /**
   * Created at declaration, before any constructor body runs, so setInTransitDefaults can adjust
   * it.
   */
  public TestAssetItem item = TestAssetItem.getInstance();

  /**
   * Does this asset and item pair represent in Transit items (items with no site attached)
   */
  public boolean inTransit = false;

  /**
   * Determines if we create a test audit for create or not.
   */
  public boolean addTestAuditForCreate = false;
  /**
   * Determines if we create a test audit for create audit or not for 'item.addLicenseInfo'
   */
  public boolean addTestAuditForCreateLicense = false;
  
  /**
   * This is part of the income budget specs which tracks which budget category to use when depositing money derived from the cost of lost textbook assets.
   * It needs to be set into the TestAssetAndItem and tells the unit tests if we need to ensure a TAC object exists for that budget category on the site where the TAuP is added.
   */
  public Long textbookBudgetCategoryID = null;
  
  /**
   * Constructor for a non-textbook asset and item pair.
   * @throws BaseException Thrown by constructors.
   */
  public TestAssetAndItem() throws Exception
  {
    asset = TestAsset.getInstance();
  }

  /**
   * Constructor for an asset and item pair with in transit state set.
   * @param inTransit
   * @throws BaseException Thrown by constructors.
   */
  public TestAssetAndItem(boolean inTransit) throws Exception
  {
    asset = TestAsset.getInstance();
    //Make some custom items for inTransit Assets/items if requested.
    setInTransitDefaults(inTransit);
  }

  /**
   * Constructor for an asset and item pair with in transit state set and an optional audit.
   * @param inTransit
   * @param addTestAuditForCreate
   * @throws BaseException Thrown by constructors.
   */
  public TestAssetAndItem(boolean inTransit, boolean addTestAuditForCreate) throws Exception
  {
    asset = TestAsset.getInstance();
    //Make some custom items for inTransit Assets/items if requested.
    setInTransitDefaults(inTransit);
    //Whith a test audit if requested.
    setAddTestAuditForCreate(addTestAuditForCreate);
  }
  
  /**
   * Make some custom items for inTransit Assets/items if requested.
   * @param inTransit
   */
  void setInTransitDefaults(boolean inTransit)
  {
    // Always records the flag. Item fields change only when the flag is true.
    this.inTransit = inTransit;
    //Add the ability to make an in transit asset as well. Sometimes we just need to remove the original item and test with transit items.
    //TestAssetItem uses the configSite if no SiteID is provided.  So we must explicitly tell it not to use the configSite by setting SiteID to NULL
    if ( inTransit )
    {
      // Transit items carry no barcode. The status value is set together with the cleared site.
      item.setCopyBarcode( null );
      item.setStatus(CopySpecs.STATUS_IN_TRANSIT);
      item.setSiteID( null );
    }
  }
  
  /**
   * Construct an asset and item pair with common term for title.
   * @param commonTerm
   *   Term to appear in title.
   * @throws BaseException Thrown by constructors.
   */
  public TestAssetAndItem(String commonTerm) throws Exception
  {
    // Only the asset uses the term. The item keeps its defaults and is not in transit.
    asset = TestAsset.getInstance( commonTerm );
  }

  /**
   * Creates array of AssetAndItems.
   * @param size
   *   The number of AssetAndItems to create.
   * @return TestAssetAndItem[]
   *   The created AssetAndItems.
   * @throws BaseException Thrown by constructors.
   */
  public static TestAssetAndItem[] createArray(int size) throws Exception
  {
    // With no common term the create option is disregarded and each element is a default pair.
    return createArray(size,null,CREATEOPTION_DEFAULT,false);
  }

  /**
   * Creates array of AssetAndItems.
   * @param size
   *   The number of AssetAndItems to create.
   * @param addTestAuditForCreate
   *   True creates a test audit for create.
   * @return TestAssetAndItem[]
   *   The created AssetAndItems.
   * @throws BaseException Thrown by constructors.
   */
  public static TestAssetAndItem[] createArray(int size, boolean addTestAuditForCreate) throws Exception
  {
    return createArray(size,null,CREATEOPTION_DEFAULT,addTestAuditForCreate);
  }
  
  /**
   * Create an array of asset/items with a common term added to the titles.
   * A-Z ordering is applied to the added characters.
   * @param size
   * @param commonTerm
   *   The common term to add.
   * @throws BaseException Thrown by constructors.
   */
  public static TestAssetAndItem[] createArray(int size, String commonTerm) throws Exception
  {
    return createArray(size, commonTerm, CREATEOPTION_DESCRIPTION_ASC,false);
  }

  /**
   * Create an array of asset/items.  When requested, the common term is set to the descriptions.
   * If the common term is omitted, no common term is used and the option is disregarded.
   * If the option is titles the common term is appended to the title with only initials as unique random characters.
   * If the option is barcodes then ascending barcodes are set as well.
   * @param size
   *  Number of objects to create.
   * @param commonTerm
   *  phrase to apply to common term field
   * @param createOption
   *  Specifices how items will be created.
   * @throws BaseException Thrown by constructors.
   */
  public static TestAssetAndItem[] createArray(int size, String commonTerm, int createOption ) throws Exception
  {
    return createArray(size,commonTerm,createOption,false);
  }

  /**
   * Create an array of asset/items.  When requested, the common term is set to the descriptions.
   * If the common term is omitted, no common term is used and the option is disregarded.
   * If the option is titles the common term is appended to the title with only initials as unique random characters.
   * If the option is barcodes then ascending barcodes are set as well.
   * @param size
   *  Number of objects to create.
   * @param commonTerm
   *  phrase to apply to common term field
   * @param createOption
   *  Specifices how items will be created.
   * @param addTestAuditForCreate
   *   True creates a test audit for create.
   * @return TestAssetAndItem[]
   * @throws BaseException Thrown by constructors 
   */
  public static TestAssetAndItem[] createArray(int size, String commonTerm, int createOption,boolean addTestAuditForCreate ) throws Exception
  {
    // The two-letter suffix for CREATEOPTION_DESCRIPTION_ASC is built from tempMSD and tempLSD.
    TestAssetAndItem[] result = new TestAssetAndItem[size];
    char tempLSD = 'A';
    char tempMSD = 'A';    
    for(int index = 0; index < size; index++ ){
      String commonKeyword = null;
      //this is the increment we will add to the barcode if we're generating them
      //per index i.e. if i = 1 then desc = A 1; barcodetemp = A 10001
      String firstBarcode = "A 1";
      // A null common term bypasses every option, including the unsupported-option failure.
      if(commonTerm != null){
        // The keyword always ends in a space, e.g. "math ".
        commonKeyword = commonTerm + " ";
        if(createOption == CREATEOPTION_DESCRIPTION_ASC){
          // tempLSD wraps when it reaches 'Z', so it only takes A..Y (25 values) per leading
          // letter. That gives 26 * 25 = 650 combinations. The last allowed index, 649, gets "ZY".
          Assert.assertTrue("too many ordered things requested; limit = " + 26 * 25, size < 26 * 25);
          commonKeyword += ""+ tempMSD + tempLSD + " ";
          tempLSD++;
          // Sequence: index 0 "AA", index 24 "AY", index 25 "BA". Keyword example: "math AB ".
          if(tempLSD == 'Z'){
            tempMSD++;
            tempLSD = 'A';
          }
          result[index] = new TestAssetAndItem(commonKeyword);
        } else if(createOption == CREATEOPTION_BARCODE_ASC){
          result[index] = new TestAssetAndItem(commonKeyword);
          // Index padded to four digits, e.g. index 42 gives barcode "A 10042".
          String suffix = StringHelper.rightJustify("" + index, 4, '0');
          result[index].item.setCopyBarcode( firstBarcode + suffix );
        } else if(createOption == CREATEOPTION_LONG_TITLES){
          result[index] = new TestAssetAndItem(commonKeyword);
          // Pads the asset name with a random phrase toward 50 characters.
          result[index].asset.setComposite1Field( rightJustifyWithRandom(result[index].getAssetName(), 50) );
        } else if(createOption == CREATEOPTION_SHORT_TITLES){
          result[index] = new TestAssetAndItem(commonKeyword);
          // The keyword already ends in a space, so this yields two spaces before five random
          // characters, e.g. "math  " plus five characters.
          result[index].asset.setComposite1Field( commonKeyword + " " + RandomHelper.getChars(5) );
        } else {
          Assert.fail( "create option " + createOption + " not supported" );
        }
      } else {
        result[index] = new TestAssetAndItem();
      }  
      // Applied to every element, whichever branch built it.
      result[index].setAddTestAuditForCreate( addTestAuditForCreate );
    }
    return result;
  }  

  /**
   * Pads the source string with a random phrase up to about the target length,
   * or truncates it when it is already longer.
   * @param sourceString
   * @param targetLen
   * @return String
   * @throws IndexOutOfBoundsException
   */
  public static String rightJustifyWithRandom(String sourceString, int targetLen)
  throws IndexOutOfBoundsException
  {
    // sourceString must not be null.
    int sourceLen = sourceString.length();
    // A longer source is cut to targetLen - 1 characters, then trimmed. A 60-character source with
    // target 50 keeps the first 49. A target of 0 with a non-empty source throws
    // IndexOutOfBoundsException.
    if(targetLen < sourceLen)
    {
      //this case maybe should throw index out of bounds exceptions because we can't really
      //use the "rightJustify" name.
      return sourceString.substring( 0, targetLen - 1 ).trim();
    }
    // Two characters are held back from the padding. A 30-character source with target 50 asks for
    // an 18-unit phrase after one separating space.
    int padCount = (targetLen - sourceLen) - 2;
    String more = RandomHelper.getPhrase(padCount);
    return (sourceString + " " + more).trim();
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
   * Convenience method to retrieve the Asset ID for this object.
   * Method exist only at this level.  Field does not because it would be equivalent to BibID.
   * @return Long
   *   The Asset ID of the asset entity, but really the bib ID.
   */
  public Long getAssetID()
  {
    return asset.getBibID();
  }
  
  /**
   * Convenience method to retrieve the Item ID for this object.
   * Field and method exist only at this level.
   * @return ItemID
   */
  public Long getItemID()
  {
    return item.getCopyID();
  }

  /**
   * Convenience method to retrieve the Copy ID for this object.
   * @return CopyID
   */
  public Long getCopyID()
  {
    return getItemID();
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
  
  /**
   * Convenience method to retrieve the bar code for this object.
   * Field and method exist only at this level.
   * @return Barcode
   */
  public String getBarcode()
  {
    return item.getCopyBarcode();
  }

  /**
   * Convenience method to set the bar code for this object.
   * Field and method exist only at this level.
   */
  public void setBarcode(String barcode)
  {
    item.setCopyBarcode( barcode );
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
   */
  public void add( Long siteID, Connection conn ) throws Exception
  {
    // The asset is added first because the item needs the bib ID generated for it.
    asset.add( siteID, conn );
    item.setBibID( asset.getBibID() );

    // The flags are copied at add time, so changing them on this pair any time before add() still
    // takes effect.
    item.setAddTestAuditForCreate(this.addTestAuditForCreate);
    item.setAddTestAuditForCreateLicense(this.addTestAuditForCreateLicense);
    // A transit item is added with a null site, so it is not placed at siteID.
    if ( inTransit )
    {
      item.add( null, conn );
    }
    else
    {
      item.add( siteID, conn );
    }
  }
  
  
  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
   */
  public void remove() 
  {
    // The item is removed before the asset its BibID refers to.
    item.remove();
    asset.remove();
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#reloadFromEntity()
   */
  public void reloadFromEntity() throws Exception
  {
    //Since this is a complex entity, it needs to reload its children from the Entity.
    item.reloadFromEntity();
    // Reloads the item, then the asset. Each child is refreshed from its own entity.
    asset.reloadFromEntity();
  }
  
  /**
   * Creates software attached to an item.
   * @param conn
   *   Database connection in use
   * @param fromCopyID
   *   Resource ase copy id
   * @throws  BaseException Generic DataBean error
   */
  public void assignSoftware( Connection conn, Long fromCopyID
  ) throws Exception
  {
    // Call after add(), because getCopyID() must hold the stored copy key. This item becomes the
    // ToCopyID of the link.
    DbUtil.executeUpdate(conn, "INSERT INTO CopyAssignedToJoin (FromCopyID, ToCopyID) VALUES(" + fromCopyID + ", " + getCopyID() + ")" );
  }
  
  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
   */
  public String getCleanupName()
  {
    return "Asset and Item";
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("TestAssetAndItem[");    
    buffer.append("asset = ").append( asset );    
    buffer.append(" item = ").append( item );
    buffer.append("]");
    return buffer.toString();          
  }
  
  /**
   * @return Does this asset and item pair add a Test Audit For Create table call.
   */
  public boolean isAddTestAuditForCreate()
  {
    return addTestAuditForCreate;
  }

  /**
   * @param addTestAuditForCreate
   *   Does this set add a Test Audit For Create table call.
   */
  public void setAddTestAuditForCreate(boolean addTestAuditForCreate)
  {
    this.addTestAuditForCreate = addTestAuditForCreate;
  }

  /* (non-Javadoc)
   * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
   */
  public boolean isDistrictObject()
  {
    // Tells cleanup that this is not a district-level object.
    return false;
  }  
  
  /**
   * Sets Asset Template ID for Test Asset.  Method made for convenience.
   * @param assetTemplate
   *   Test Asset Template to reference.
   */
  public void setAssetTemplateID( TestAssetTemplate assetTemplate ) throws Exception
  {
    asset.setAssetTemplateID( assetTemplate.getAssetTemplateID() );
  }

  /**
   * Sets Asset Template ID for Test Asset.  Method made for convenience.
   * @param assetTemplateID
   *   Primary key of associated asset template.
   */
  public void setAssetTemplateID( Long assetTemplateID ) throws Exception
  {
    asset.setAssetTemplateID( assetTemplateID );
  }

  public static TestAssetAndItem getInstance() throws Exception
  {
    return new TestAssetAndItem();
  }
  
  /**
   * Creates and adds a historical note, then records a copy-added audit for this item referencing it.
   * @param noteText
   * @param site
   * @param admin
   * @param noteTime
   *   Audit time, or null for now.
   * @throws Exception
   * @return TestHistoricalNote
   */
  public TestHistoricalNote createHistoricalNote(String noteText, TestSite site, ITestUser admin, Timestamp noteTime) throws Exception
  {
    if (noteTime == null)
      noteTime = TimestampHelper.getNow();
    TestHistoricalNote note = TestHistoricalNote.getInstance();
    note.setNoteText(noteText);
    // The note is stored first because the audit records its generated ID.
    note.add(site.getSiteID(), null);
    // The Copy lookup requires this item to have been added already.
    Audit.createAuditCopyAdded(Copy.findByPrimaryKey(this.item.getCopyID()), noteTime, admin.getUserID(), note.getHistoricalNoteID());
    return note;
  }

  /**
   * @return the addTestAuditForCreateLicense
   */
  public boolean isAddTestAuditForCreateLicense()
  {
    return addTestAuditForCreateLicense;
  }

  /**
   * This bib facs will or will not have an audit record added for create on add in 'item.addLicenseInfo'
   * @param addTestAuditForCreateLicense the addTestAuditForCreateLicense to set
   */
  public void setAddTestAuditForCreateLicense(boolean addTestAuditForCreateLicense)
  {
    this.addTestAuditForCreateLicense = addTestAuditForCreateLicense;
  }

  /**
   * Get a textbook asset. Set the isbn to be random, so we can safely add and check for dups. User will 
   * need to call testAssetAndItem.add( siteID, conn ); themselves after this method to store the 
   * testAssetAndItem.
   */
  public static TestAssetAndItem createTextbookAsset() throws Exception
  {
  	TestAssetAndItem result = getInstance();
  	result.asset.setTextbookAsset(true);
  	result.asset.setIsbns(RandomHelper.getISBN());
  	return result;
  }
  
  /**
   * Get a textbook asset. User will need to call
   * testAssetAndItem.add( siteID, conn ); themselves after this method to store the 
   * testAssetAndItem.
   * @param title The title you want to use.
   */
  public static TestAssetAndItem createTextbookAsset(String title) throws Exception
  {
  	return createTextbookAsset(title, RandomHelper.getISBN());
  }
  
  /**
   * Get a textbook asset. User will need to call
   * testAssetAndItem.add( siteID, conn ); themselves after this method to store the 
   * testAssetAndItem.
   * @param title The title you want to use; required.
   * @param isbn The ISBN you want to use, or null to keep the default.
   */
  public static TestAssetAndItem createTextbookAsset(String title, String isbn) throws Exception
  {
  	// The title is required here, while the ISBN may be null.
  	Assert.assertNotNull(title);
  	TestAssetAndItem result = getInstance();
    result.asset.setTextbookAsset(true);
    result.asset.setTitle(title);
    result.asset.setComposite1Field(title);
    if (isbn != null)
    {
      result.asset.setIsbns(isbn);
    }
    return result;
  }
  
  /**
   * Get an eTextbook asset. User will need to call
   * testAssetAndItem.add( siteID, conn ); themselves after this method to store the 
   * testAssetAndItem.
   */
  public static TestAssetAndItem createETextbookAsset() throws Exception
  {
  	return createETextbookAsset(null, RandomHelper.getISBN());
  }
  
  /**
   * Get an eTextbook asset. User will need to call
   * testAssetAndItem.add( siteID, conn ); themselves after this method to store the 
   * testAssetAndItem.
   * @param title The title you want to use.
   */
  public static TestAssetAndItem createETextbookAsset(String title) throws Exception
  {
  	return createETextbookAsset(title, RandomHelper.getISBN());
  }
  
  /**
   * Get an eTextbook asset. User will need to call
   * testAssetAndItem.add( siteID, conn ); themselves after this method to store the 
   * testAssetAndItem.
   * @param title The title you want to use, or null to keep the default.
   * @param isbn The ISBN you want to use, or null to keep the default.
   */
  public static TestAssetAndItem createETextbookAsset(String title, String isbn) throws Exception
  {
  	TestAssetAndItem result = getInstance();
    result.asset.setTextbookAsset(true);
    if (title != null)
    {
      result.asset.setTitle(title);
      result.asset.setComposite1Field(title);
    }
    if (isbn != null)
    {
      result.asset.setIsbns(isbn);
    }
    // Marks the asset as digital material, which sets eTextbooks apart from the plain textbook
    // assets above.
    result.asset.setTextbookInstructionalClassificationID(
        TextbookInstructionalClassificationSpecs.getDigitalMaterialTextbookInstructionalClassificationID());
    result.asset.setBibType(4);
    // The eTextbook item is created without a barcode.
    result.item.setCopyBarcode(null);
    return result;
  }
}
