package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberTestHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAsset;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAssetVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterClientVO;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnit;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookInstructionalClassificationSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import com.lanvalix.fsc.destiny.util.xml.XMLData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Test object wrapper for an asset bib record. Use <code>getInstance</code>
 * to create objects, and call <code>add</code> and <code>remove</code> to
 * write them to and delete them from the database.
 *
 * Use {@link #setFieldValue(String, String)} and
 * {@link #getFieldValue(String)} to set values for custom fields
 * which may not be present on every template.
 */
public abstract class TestAsset extends BibMasterClientVO implements ITestWrapper, ITestBib {
  private String composite1Field;
  private String composite2Field;
  private String composite3Field;
  private String composite4Field;

  /**
   * Replacement price for the media.
   */
  private Long replacementPrice;

  /**
   * The ID of the currency unit. Set to <code>null</code> to use the default
   * currency for the Locale for the context.
   *
   * @see #replacementPrice
   */
  private Long currencyUnitID;

  /**
   * Map of custom asset field names to their values
   * (fieldName->fieldValue, Strings). Add fields using setFieldValue().
   */
  private Map userDefinedMap;

//******************************************************************************
// Fields for textbook properties tab
//******************************************************************************
  private boolean textbookAsset = false;
  @Override
  public boolean isDistrictObject() {
    return false;
  }

  public String preSetTitle(String composite1Field) {
    setComposite1Field(composite1Field);
    setComposite2Field(null);
    setComposite3Field(null);
    setComposite4Field(null);
    return composite1Field;
  }

  public abstract void setXmlData(XMLData xmlDataValue);
  public abstract XMLData getXmlData();
  public abstract void setBibAsset(BibAsset value);

  private Long textbookPublisherID;
  private Long textbookVendorID;
  private Integer adoptionState;
  private Integer adoptionDistrict;
  private Integer adoptionEnds;

  private String textbookID;
  private String copyright;
  private String gradeLevelTo;
  private String gradeLevelFrom;

  private String publisherCatalogNumber;
  private String vendorCatalogNumber;

  private String note;
  private Long textbookBudgetCategoryID;
  private Long textbookInstructionalClassificationID;

  private Long textbookSubjectID;
  private String textbookCourseID;
  private String additionalInfo;

  private String binLocation;

  private List<String> isbns;

//******************************************************************************
// Fields for textbook properties tab
//******************************************************************************

  private int bibType = 2;
  private boolean resourceContainer = false;
  private int supplementType = 0;
  private Long parentBibID;

  /**
   * Return a new test asset with a random name.
   *
   * @see #add
   */
  public static TestAsset getInstance() throws Exception {
    // Every instance gets its random name, its blank BibAssetVO and its custom-field map through
    // commonConstructor, so build instances here rather than through the constructor.
    TestAsset me = (TestAsset)EJBHelper.getVO(TestAsset.class);
    me.commonConstructor( null );
    return me;
  }

  /**
  * Return a new test asset with a random name.
  * The string passed by the parameter specifies a common segment to be used
  *    within the name composing this instance.
  *
  * @see #add
  */
  public static TestAsset getInstance( String sCommonKeyword ) throws Exception {
    TestAsset me = (TestAsset)EJBHelper.getVO(TestAsset.class);
    me.commonConstructor( sCommonKeyword );
    return me;
  }

  protected TestAsset() {
  }

  /**
   * Common Constructor
   * The string passed by the parameter specifies a common segment to be used
   *    within the name composing this instance.
   */
  protected void commonConstructor( String sCommonKeyword ) throws Exception {
    // A null keyword gives a fully random name; otherwise the keyword is passed to RandomHelper to
    // become part of the name.
    String name = com.lanvalix.fsc.destiny.util.RandomHelper.getAssetName( sCommonKeyword );
    setTitle(name);
    // The title and composite field 1 start with the same name; getTitle and getAssetName report
    // composite field 1 until the asset has stored XML.
    setComposite1Field(name);

    // bibasset associate with bibmaster
    setBibAssetValue((BibAssetVO)EJBHelper.getVO(BibAssetVO.class));

    setCollectionType(4);
    // The map exists only after this call, so setFieldValue on an instance that skipped
    // commonConstructor throws a NullPointerException.
    userDefinedMap = new HashMap();
    return;
  }

  public Long getCurrencyUnitID() throws Exception {
    return currencyUnitID;
  }

  public void setCurrencyUnitID(Long currencyUnitID) throws Exception {
    this.currencyUnitID = currencyUnitID;
    return;
  }

  public Long getAssetTemplateID() throws Exception {
    return getBibAssetValue().getTemplateID();
  }

  public void setAssetTemplateID(Long templateID) throws Exception {
    getBibAssetValue().setTemplateID(templateID);
    return;
  }

  /**
   * Convenience methods for setting custom field tempate values.
   * @param template must specify a valid asset template.
   * @throws Exception
   *
   * @see #getAssetTemplateID
   * @see #setAssetTemplateID
   */
  public void setAssetTemplateID(TestAssetTemplate template) throws Exception {
    getBibAssetValue().setTemplateID(template.getAssetTemplateID());
    return;
  }

  /**
   * Set the object field values into the internal XML data object.
   */
  private void setFieldsIntoXML() throws Exception {

    // The XML is built from the template alone, not from any stored XML, so the template ID must
    // be set first; add does this before calling here.
    AssetTemplateHierarchyValue atValue = getCurrentTemplate();

    BibAssetXML xmlData = new BibAssetXML(atValue, null);
    Iterator iter;

    // Every custom field set through setFieldValue must exist on the current template, or the test
    // fails here before anything is written.
    iter = userDefinedMap.keySet().iterator();
    while (iter.hasNext()) {
      String curFieldID = (String)iter.next();
      Long fID = xmlData.lookupFieldID(curFieldID);
      if (fID != null) {
        xmlData.setDataValue( fID, (String)userDefinedMap.get(curFieldID), true );
      } else {
        Assert.fail("Field ID doesn't exist for field ("+curFieldID+") being added to TestAsset.");
      }
    }

    Long[] compositeFieldIDs = atValue.getInheritedCompositeTemplateIDs();

    // Cut off composite field1 to the field length limit (150 for textbooks, 50 otherwise)
    if (isTextbookAsset()) {
      composite1Field = StringHelper.leftMost(composite1Field, 150);
    } else {
      composite1Field = StringHelper.leftMost(composite1Field, 50);
    }

    // Composite field 1 is always written; fields 2 to 4 are written only when the template
    // defines them and the XML has an item for them.
    xmlData.setDataValue( compositeFieldIDs[0],
                          composite1Field, true );

    if (compositeFieldIDs[1] != null) {
      if (xmlData.getFieldItem(compositeFieldIDs[1]) != null) {
        xmlData.setDataValue( compositeFieldIDs[1], composite2Field, true );
      }
    }

    if (compositeFieldIDs[2] != null) {
      if (xmlData.getFieldItem(compositeFieldIDs[2]) != null) {
        xmlData.setDataValue( compositeFieldIDs[2], composite3Field, true );
      }
    }

    if (compositeFieldIDs[3] != null) {
      if (xmlData.getFieldItem(compositeFieldIDs[3]) != null) {
        xmlData.setDataValue( compositeFieldIDs[3], composite4Field, true );
      }
    }

    // The classification and bin location are written for every asset; the fields below are
    // written only for textbooks.
    if (textbookInstructionalClassificationID != null) {
      xmlData.setDataValue( Long.valueOf(34L),
                            textbookInstructionalClassificationID.toString(), true );
    }

    // set bin location
    if (binLocation != null) {
      xmlData.setDataValue( Long.valueOf(51L), binLocation, true );
    }


    // Only non-null values are written, so a field left null keeps whatever the template-built XML
    // holds.
    if (isTextbookAsset()) {

      if (additionalInfo != null) {
        xmlData.setDataValue( Long.valueOf(38L), additionalInfo, true );
      }

      if(adoptionDistrict != null) {
        xmlData.setDataValue( Long.valueOf(45L), adoptionDistrict.toString(), true );
      }

      if(adoptionEnds != null) {
        xmlData.setDataValue( Long.valueOf(46L), adoptionEnds.toString(), true );
      }

      if(adoptionState != null) {
        xmlData.setDataValue( Long.valueOf(47L), adoptionState.toString(), true );
      }


      if(textbookBudgetCategoryID != null) {
        xmlData.setDataValue( Long.valueOf(36L), textbookBudgetCategoryID.toString(), true );
      }

     if(textbookCourseID != null) {
        xmlData.setDataValue( Long.valueOf(37L), textbookCourseID, true );
      }

      if(gradeLevelFrom != null) {
        xmlData.setDataValue( Long.valueOf(48L), gradeLevelFrom, true );
      }

      if(gradeLevelTo != null) {
        xmlData.setDataValue( Long.valueOf(49L), gradeLevelTo, true );
      }

      if(publisherCatalogNumber != null) {
        xmlData.setDataValue( Long.valueOf(40L), publisherCatalogNumber, true );
      }

      if(note != null) {
        xmlData.setDataValue( Long.valueOf(43L), note, true );
      }

      if(textbookSubjectID != null) {
        xmlData.setDataValue( Long.valueOf(28L), textbookSubjectID.toString(), true );
      }

      if(textbookID != null) {
        xmlData.setDataValue( Long.valueOf(44L), textbookID, true );
      }

      if(vendorCatalogNumber != null) {
        xmlData.setDataValue( Long.valueOf(42L), vendorCatalogNumber, true );
      }

      if(textbookVendorID != null) {
        xmlData.setDataValue( Long.valueOf(41L), textbookVendorID.toString(), true );
      }

      if(textbookPublisherID != null) {
        xmlData.setDataValue( Long.valueOf(39L), textbookPublisherID.toString(), true );
      }


      if(getAuthor() != null) {
        xmlData.setDataValue( Long.valueOf(30L), getAuthor(), true );
      }

      if(getEdition() != null) {
        xmlData.setDataValue( Long.valueOf(31L), getEdition(), true );
      }

      if(getCopyright() != null) {
        xmlData.setDataValue( Long.valueOf(32L), getCopyright(), true );
      }

      // A null or empty ISBN list writes nothing, so setIsbn with null or "" leaves the ISBN field
      // unset.
      if(isbns != null && !isbns.isEmpty()) {
        xmlData.setDataValue( Long.valueOf(33L), ResourceManagerHelper.packageISBNs(isbns, false), true );
      }

      // material type
      xmlData.setDataValue( Long.valueOf(35L),
              String.valueOf(bibType), true );

    }

    // set replacement price
    if (replacementPrice != null) {
      // The context locale's currency code is the default. A non-null currencyUnitID replaces only
      // the code; the context locale still formats the amount.
      LocaleHelper lh = UserContext.getMyContextLocaleHelper();
      CurrencyValue value = new CurrencyValue(
          replacementPrice.longValue(),
          lh.getRegionFormatCurrencyCharacterCode() );
      if ( getCurrencyUnitID() != null ) {
        CurrencyUnit cu = CurrencyUnit.findByPrimaryKey( getCurrencyUnitID() );
        value = new CurrencyValue(
            replacementPrice.longValue(),
            cu.getCharacterCode() );
      }
      xmlData.setDataValue( Long.valueOf(24L),
          lh.formatCurrency(value,0),true);
    }

    // set data into XMLHelper
    setXmlData(xmlData);

    return;

  } // end of setFieldsIntoXML()


  /**
   * Load composite fields from XML.
   */
  private void loadCompositeFieldsFromXML(BibMaster bm) throws Exception {
    // Uses the template currently on the VO, so a template changed since the asset was written can
    // map different field IDs.
    AssetTemplateHierarchyValue atValue = getCurrentTemplate();
    BibAssetXML xmlData = (BibAssetXML)BibMasterSpecs.getXMLData(bm);
    Long[] compositeFieldIDs = atValue.getInheritedCompositeTemplateIDs();

    setComposite1Field(
      xmlData.getDataValue(compositeFieldIDs[0]) );
    // Composite fields 2 to 4 keep their previous values when the template has no ID for them.
    if (compositeFieldIDs[1] != null) {
      setComposite2Field(xmlData.getDataValue(compositeFieldIDs[1]));
    }
    if (compositeFieldIDs[2] != null) {
      setComposite3Field(xmlData.getDataValue(compositeFieldIDs[2]));
    }
    if (compositeFieldIDs[3] != null) {
      setComposite4Field(xmlData.getDataValue(compositeFieldIDs[3]));
    }
    // This puts the XML back onto the entity only; nothing is written to the database here.
    BibMasterSpecs.setXMLData( bm, xmlData );
    return;
  }

  public TestAsset andMakeDigitalMaterialNeverBarcode() throws Exception{
    return andMakeDigitalMaterialNeverBarcodeWithMaterialType(2);
  }

  public TestAsset andMakeDigitalMaterialAutoCircNeverBarcode() throws Exception{
    return andMakeDigitalMaterialAutoCircNeverBarcodeWithMaterialType(2);
  }

  /**
   * Sets the digital-material classification and the material type; the asset is not marked as a
   * textbook here.
   */
  public TestAsset andMakeDigitalMaterialNeverBarcodeWithMaterialType(int materialType) throws Exception {
    setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getDigitalMaterialTextbookInstructionalClassificationID());
    setBibType(materialType);
    return this;
  }

  public TestAsset andMakeDigitalMaterialAutoCircNeverBarcodeWithMaterialType(int materialType) throws Exception {
    setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getDigitalMaterialAutoCircInstructionalClassificationID());
    setBibType(materialType);
    return this;
  }

  /**
   * Save this asset to the database. Sets the autogenerated IDs in
   * the underlying VO object such that it can be used for unit tests.
   *
   * @throws Exception
   */
  @Override
  public void add(Long siteID, java.sql.Connection con ) throws Exception {

    // The template has to be chosen before setFieldsIntoXML runs, because that method builds the
    // XML from it. A textbook always gets template 2, which replaces any template set earlier.
    if (isTextbookAsset()) {
      // textbook template
      setAssetTemplateID(new Long(2L));
    } else {
        // if no template then use the root asset template
        if (this.getAssetTemplateID() == null) {
          AssetTemplate at = AssetTemplate.findRootNode();
          setAssetTemplateID(at.getAssetTemplateID());
        }
    }


    // sync values from BibMaster VO to current Bibasset VO.
    BibAssetVO bav = getBibAssetValue();
    bav.setReplacementPrice(replacementPrice);
    bav.setResourceContainer(resourceContainer);

    bav.setCurrencyUnitID(currencyUnitID);

    // The reverse rule also holds: any asset on template 2 is treated as a textbook from here on.
    // This includes the textbook-only XML fields and the 150-character name limit.
    if (getAssetTemplateID() != null && getAssetTemplateID().equals(new Long(2L))) {
      setTextbookAsset(true);
    }

    bav.setTextbookAsset(textbookAsset);

    bav.setTemplateID(getAssetTemplateID());
    bav.setSupplementStatus(Long.valueOf(supplementType));
    // supplementType becomes the supplement status; remove resets it to 0 on any supplements.
    bav.setParentBibID(getParentBibID());

    // create the bibmaster entity
    BibMaster bibMaster = BibMaster.createBibMaster(false, 4);
    setBibID(bibMaster.getBibID());

    // force generation of new bibasset
    BibAsset bibAsset = bibMaster.getBibAsset();
    bav.setBibID(bibAsset.getBibID());
    // The VO values go onto the bib asset entity, which is written now. The VO is then reloaded
    // from the master so it reflects what the master holds.
    bav.merge(bibAsset);
    bibAsset = EJBHelper.updateAndForceWriteTestOnly(bibAsset);
    setBibAsset(bibAsset);
    setBibAssetValue(bibMaster.getBibAssetValue());

    // set custom field values into XMLHelper
    setFieldsIntoXML();

    // merge value to VO
    merge(bibMaster);
    bibMaster.updateXmlData(getXmlData());

    // write the bib master, then initialize from it.
    bibMaster = EJBHelper.updateAndForceWriteTestOnly(bibMaster);

    initialize(bibMaster);

    // A null site ID creates the bib without attaching it to any site.
    if (siteID != null) {
      BibMasterSpecs.attachSite(bibMaster, siteID);
    }

    // Keyword indexing happens only when the helper enables it, so searches in tests may not find
    // the asset without that flag.
    if (TestKeywordHelper.isIndexMarcOnCreate()) {
      KeywordUtil.indexMarc(bibMaster.getBibID());
    }

    return;

  } // end of add()

  /**
   * Remove the data for this test asset from the database.
   */
  @Override
  public void remove() {

    // An asset that was never added has no bib ID, and removing it does nothing.
    if ( getBibID() == null ) {
      return;
    }

    // set parent to null for supplement; this causes the asset and supplement be decoupled
    Collection<BibAsset> bibAssets = BibAsset.findAllSupplementsForBibID(getBibID());
    for (BibAsset  bibAsset  : bibAssets) {
      bibAsset.setParentBibID(null);
      bibAsset.setSupplementStatus(new Long(0));
      try {
        bibAsset = EJBHelper.updateAndForceWriteTestOnly(bibAsset);
      } catch (Exception ex) {
        // toss
      }
    }

    // delete bib if any
    EJBHelper.deleteNoThrow(BibMaster.class, getBibID());

  } // end of remove()

  /**
   * Reload data from the database back into the fields for this test asset,
   * including the composite fields.
   *
   * @throws Exception
   */
  public void reloadFromEntity() throws Exception {
    // Requires a prior add. The values read here replace the fields on this object, including the
    // composite fields.
    BibMaster bibMaster = BibMaster.findByPrimaryKey(getBibID());

    EntityHelper.copyPropertiesForTestingOnly(this, bibMaster.getBibMasterValue());
    setBibAssetValue(bibMaster.getBibAssetValue());

    this.loadCompositeFieldsFromXML(bibMaster);

    return;
  }

  /**
  * Copy values from the test object to the constituient entities.
  *
  * @throws Exception
  */
  public void restoreToEntity() throws Exception {

    // Requires a prior add. The XML is rebuilt from the fields on this object and the current
    // template, then written over the stored XML.
    BibMaster bibMaster = BibMaster.findByPrimaryKey(getBibID());

    // set custom field values into XMLHelper
    setFieldsIntoXML();

    // merge
    merge(bibMaster);

    // set xml data
    bibMaster.updateXmlData(getXmlData());

    EJBHelper.updateAndForceWriteTestOnly(bibMaster);

  } // restoreToEntity

  /**
   * @return cleanup name for the entity type.
   */
  @Override
  public String getCleanupName() {
    return "Asset";
  }

  /**
   * Get the current asset template for this asset.
   */
  public AssetTemplateHierarchyValue getCurrentTemplate() throws Exception {
    AssetTemplate assetTemplate = AssetTemplate.findByPrimaryKey(getAssetTemplateID());
    return assetTemplate.getAssetTemplateHierarchyValue();
  }

  /**
   * Return the Asset Name (test abstraction of title) from the linked BibMaster. Falls back to
   * composite field 1 if there is no linked entity.
   * @return Asset Name from XML or composite field 1 if we don't find a entity <code>BibMaster</code>
   * @throws com.lanvalix.fsc.destiny.util.BaseException
   */
  public String getAssetName() throws com.lanvalix.fsc.destiny.util.BaseException {
    // Composite field 1 is returned when there is no bib ID, no entity for it, or no XML on the
    // entity.
    String assetName = composite1Field;
    if ( this.getBibID() != null ) {
      BibMaster master = null;
      try {
        master = (BibMaster)EJBHelper.findByPK(BibMaster.class, getBibID());
        if ( BibMasterSpecs.getXMLData( master ) != null ) {
          assetName = ((BibAssetXML)BibMasterSpecs.getXMLData( master )).getAssetName();
        }
      } catch (FinderException fex) {
        // Do nothing, this method can be called when no entity is present.
      }
    }
    return assetName;
  }

  /**
   * Determine the value for a property of the asset, for which there
   * is no explicit accessor.  Use getAssetName to return the name.
   *
   * @param fieldName
   * @throws com.lanvalix.fsc.destiny.util.BaseException
   */
  public String getFieldValue(String fieldName) throws com.lanvalix.fsc.destiny.util.BaseException {
    // Reads the stored XML, not the custom-field map. A value given to setFieldValue shows here
    // only after add or restoreToEntity has written it.
    String result = null;
    try {
      BibMaster master = (BibMaster)EJBHelper.findByPK(BibMaster.class, getBibID());
      BibAssetXML xml = (BibAssetXML)BibMasterSpecs.getXMLData( master );
      result = xml.getDataValue( xml.lookupFieldID(fieldName) );
    } catch (FinderException fex) {
      // A missing bib or a field name unknown to the template fails the test instead of returning
      // null.
      Assert.fail("Field "+fieldName+" not found. BibMaster not found.");
    } catch (AssetXML.FieldNotFoundException ex) {
      Assert.fail("Field "+fieldName+" not found on default template.  Somebody may have modified the template.");
    }

    return result;
  } // end -- getFieldValue

  /**
   * Set the value for a fieldName to be stored on this object.
   */
  public void setFieldValue(String fieldName, String fieldValue) {
    userDefinedMap.put(fieldName, fieldValue);
    return;
  }

  /**
   *  Yes and No fields need to be set into the XML with the literal "true" or
   *  "false" value.
   */
  public void setFieldYesNoValue(String fieldName, boolean fieldValue) {
    // Stores the literal "true" or "false".
    userDefinedMap.put(fieldName, String.valueOf(fieldValue));
    return;
  }

  /**
   * Assign a field value on the specified asset XML helper.
   *
   * @param xml non-null
   * @param fieldValue may be <code>null</code>
   *
   * @throws Exception
   */
  public static void setFieldValue(
      AssetXML xml, String fieldName, String fieldValue) throws Exception {
    // Writes straight into the given XML; unlike the instance setFieldValue, nothing is deferred
    // to add.
    xml.setDataValue( xml.lookupFieldID(fieldName), fieldValue, true );
  }

  /**
   * Create an array of test asset objects. Useful for testing searches.
   *
   * @param count number of test asset objects to create
   * @throws Exception
   */
  public static TestAsset[] createArray(int count) throws Exception {
    // A count of 0 returns an empty array; a negative count throws NegativeArraySizeException.
    // None of the assets is added to the database.
    TestAsset[] retval = new TestAsset[count];
    for (int i = 0; i < retval.length; i++) {
      retval[i] = TestAsset.getInstance();
    }
    return retval;
  }

  public static TestAsset[] createArray(int arraySize, String prependWord, int createOption ) throws Exception {
    String sKeyword;
    TestAsset[] result = new TestAsset[arraySize];
    // With CREATEOPTION_DESCRIPTION_ASC, each keyword is prependWord, a space, then these letters.
    // The letters start at "Aa" and advance once per asset, so each keyword differs.
    String firstLetters = "Aa";
    for ( int index = 0; index < arraySize; index++ ) {
      sKeyword = null;
      // A null prependWord gives fully random names and ignores createOption.
      if ( prependWord != null ) {
        sKeyword = prependWord +  " ";
        if ( createOption == TestAsset.CREATEOPTION_DESCRIPTION_ASC ) {
          sKeyword += firstLetters;
        } // if
        result[index] = TestAsset.getInstance( sKeyword );
      } else {
        result[index] = TestAsset.getInstance( );
      } // if
      // Increment the string
        firstLetters = UtilTestSetup.incrementString( firstLetters );
    } // for
    return result;
  } // createArray

  /**
   * Create an array of test asset objects. The first part
   * of the asset name will be the given keyword, followed by the random name.
   *
   * @param count number of test asset objects to create
   * @param commonKeyword the first part of the asset name.
   * @throws Exception
   */
  public static TestAsset[] createArray(int count, String commonKeyword ) throws Exception {
    // Every asset gets the same keyword; only the random part of the name differs.
    TestAsset[] retval = new TestAsset[count];
    for (int i = 0; i < retval.length; i++) {
      retval[i] = TestAsset.getInstance(commonKeyword);
    }
    return retval;
  }

  /**
   * Return a string representation of this object. Delegates to the
   * superclass behavior.
   *
   * @return a string representation of this item.
   */
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "TestAsset[" );
    buffer.append( super.toString() );
    buffer.append( "]" );
    return buffer.toString();
  } // toString

  /**
   * Create a Digital Material/eResource test asset.
   * @param isTextbookResource an eTextbook/eBook/eAudio book or other non-textbook resource.
   * @param isDigitalMaterialAutoCirc use the auto-circ digital material classification.
   * @param titleOrNull if not null will override the randomized title of the asset.
   * @return the asset object.
   * @throws Exception 
   */
  public static TestAsset createDigitalMaterialResource(boolean isTextbookResource, boolean isDigitalMaterialAutoCirc,String titleOrNull) throws Exception {
    // An empty or null title keeps the random name. The material type is always 4, and only
    // isTextbookResource marks the asset as a textbook.
    TestAsset asset = TestAsset.getInstance();
    if(isTextbookResource) {
      asset.setTextbookAsset(true);
    }
    if(!StringHelper.isEmpty(titleOrNull)) {
      asset.setTitle(titleOrNull);
      asset.setComposite1Field(titleOrNull);
    }
    if(isDigitalMaterialAutoCirc) {
      asset.setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getDigitalMaterialAutoCircInstructionalClassificationID());
    } else {
      asset.setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getDigitalMaterialTextbookInstructionalClassificationID());
    }
    asset.setBibType(4);
    return asset;
  }

  /**
   * Reports the asset name (stored XML, else composite field 1), not the superclass title.
   */
  @Override
  public String getTitle() {
    String result = null;
    try {
      // A lookup failure is printed and null is returned instead of throwing.
      result = this.getAssetName();
    } catch (BaseException ex) {
      ex.printStackTrace();
    }
    return result;
  }

  /**
   * Retrieve the publisher name, retro-fitted for the situation here that
   * the ID is stored, but the name is not.
   *
   * @throws Exception
   */
  public String getTextbookPublisherName() throws Exception {
    // Returns null when the ID is null or no row matches. Each lookup opens its own pooled
    // connection and closes it in the finally block.
    String publisher = null;
    if (textbookPublisherID != null) {
      Statement stmt = null;
      Connection con = null;
      ResultSet rset = null;
      try {
          con = new PooledConnection();
          stmt = con.createStatement();
          rset = stmt.executeQuery("SELECT Name FROM Publisher WHERE PublisherID = " + textbookPublisherID);
          if(rset.next()) {
            publisher = rset.getString(1);
          }
          return publisher;
      } finally {
        DbUtilCommon.closeNoThrow(rset, stmt, con);
      }
    }
    else {
      return publisher;
    }
  }

  /**
   * Retrieve the textbook budget category name, retro-fitted for the situation here that
   * the ID is stored, but the name is not.
   *
   * @throws Exception
   */
  public String getTextbookBudgetCategoryName() throws Exception {
    String budgetCategory = null;
    if (textbookBudgetCategoryID != null) {
      Statement stmt = null;
      Connection con = null;
      ResultSet rset = null;
      try {
          con = new PooledConnection();
          stmt = con.createStatement();
          rset = stmt.executeQuery("SELECT Name FROM TextbookBudgetCategory WHERE TextbookBudgetCategoryID = " + textbookBudgetCategoryID);
          if(rset.next()) {
            budgetCategory = rset.getString(1);
          }
          return budgetCategory;
      } finally {
        DbUtilCommon.closeNoThrow(rset, stmt, con);
      }
    }
    else {
      return budgetCategory;
    }
  }

  /**
   * Retrieve the textbook instructional classification name, retro-fitted for the situation here that
   * the ID is stored, but the name is not.
   *
   * @throws Exception
   */
  public String getTextbookInstructionalClassificationName() throws Exception {
    String instructionalClassification = null;
    if (textbookInstructionalClassificationID != null) {
      Statement stmt = null;
      Connection con = null;
      ResultSet rset = null;
      try {
          con = new PooledConnection();
          stmt = con.createStatement();
          rset = stmt.executeQuery("SELECT Name FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = " + textbookInstructionalClassificationID);
          if(rset.next()) {
            instructionalClassification = rset.getString(1);
          }
          return instructionalClassification;
      } finally {
        DbUtilCommon.closeNoThrow(rset, stmt, con);
      }
    }
    else {
      return instructionalClassification;
    }
  }

  /**
   * Retrieve the textbook subject name, retro-fitted for the situation here that
   * the ID is stored, but the name is not.
   *
   * @throws Exception
   */
  public String getTextbookSubjectName() throws Exception {
    String subject = null;
    if (textbookSubjectID != null) {
      Statement stmt = null;
      Connection con = null;
      ResultSet rset = null;
      try {
          con = new PooledConnection();
          stmt = con.createStatement();
          rset = stmt.executeQuery("SELECT Name FROM TextbookSubject WHERE TextbookSubjectID = " + textbookSubjectID);
          if(rset.next()) {
            subject = rset.getString(1);
          }
          return subject;
      } finally {
        DbUtilCommon.closeNoThrow(rset, stmt, con);
      }
    }
    else {
      return subject;
    }
  }

  /**
   * Retrieve the textbook vendor name, retro-fitted for the situation here that
   * the ID is stored, but the name is not.
   *
   * @throws Exception
   */
  public String getTextbookVendorName() throws Exception {
    String vendor = null;
    if (textbookVendorID != null) {
      Statement stmt = null;
      Connection con = null;
      ResultSet rset = null;
      try {
          con = new PooledConnection();
          stmt = con.createStatement();
          rset = stmt.executeQuery("SELECT Name FROM Vendor WHERE VendorID = " + textbookVendorID);
          if(rset.next()) {
            vendor = rset.getString(1);
          }
          return vendor;
      } finally {
        DbUtilCommon.closeNoThrow(rset, stmt, con);
      }
    }
    else {
      return vendor;
    }
  }

  public String getComposite1Field() {
    return composite1Field;
  }

  public void setComposite1Field(String composite1Field) {
    this.composite1Field = composite1Field;
  }

  public String getComposite2Field() {
    return composite2Field;
  }

  public void setComposite2Field(String composite2Field) {
    this.composite2Field = composite2Field;
  }

  public String getComposite3Field() {
    return composite3Field;
  }

  public void setComposite3Field(String composite3Field) {
    this.composite3Field = composite3Field;
  }

  public String getComposite4Field() {
    return composite4Field;
  }

  public void setComposite4Field(String composite4Field) {
    this.composite4Field = composite4Field;
  }

  public Long getReplacementPrice() {
    return replacementPrice;
  }

  public void setReplacementPrice(Long replacementPrice) {
    this.replacementPrice = replacementPrice;
  }

  public boolean isTextbookAsset() {
    return textbookAsset;
  }

  public void setTextbookAsset(boolean textbookAsset) {
    this.textbookAsset = textbookAsset;
  }

  @Override
  public Long getTextbookPublisherID() {
    return textbookPublisherID;
  }

  @Override
  public void setTextbookPublisherID(Long textbookPublisherID) {
    this.textbookPublisherID = textbookPublisherID;
  }

  public Long getTextbookVendorID() {
    return textbookVendorID;
  }

  public void setTextbookVendorID(Long textbookVendorID) {
    this.textbookVendorID = textbookVendorID;
  }

  public String getTextbookID() {
    return textbookID;
  }

  public void setTextbookID(String textbookID) {
    this.textbookID = textbookID;
  }

  public String getCopyright() {
    return copyright;
  }

  public void setCopyright(String copyright) {
    this.copyright = copyright;
  }

  public String getGradeLevelTo() {
    return gradeLevelTo;
  }

  public void setGradeLevelTo(String gradeLevelTo) {
    this.gradeLevelTo = gradeLevelTo;
  }

  public String getGradeLevelFrom() {
    return gradeLevelFrom;
  }

  public void setGradeLevelFrom(String gradeLevelFrom) {
    this.gradeLevelFrom = gradeLevelFrom;
  }

  public String getPublisherCatalogNumber() {
    return publisherCatalogNumber;
  }

  public void setPublisherCatalogNumber(String publisherCatalogNumber) {
    this.publisherCatalogNumber = publisherCatalogNumber;
  }

  public String getVendorCatalogNumber() {
    return vendorCatalogNumber;
  }

  public void setVendorCatalogNumber(String vendorCatalogNumber) {
    this.vendorCatalogNumber = vendorCatalogNumber;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public Long getTextbookBudgetCategoryID() {
    return textbookBudgetCategoryID;
  }

  public void setTextbookBudgetCategoryID(Long textbookBudgetCategoryID) {
    this.textbookBudgetCategoryID = textbookBudgetCategoryID;
  }

  public Long getTextbookInstructionalClassificationID() {
    return textbookInstructionalClassificationID;
  }

  public void setTextbookInstructionalClassificationID(Long textbookInstructionalClassificationID) {
    this.textbookInstructionalClassificationID = textbookInstructionalClassificationID;
  }

  public Long getTextbookSubjectID() {
    return textbookSubjectID;
  }

  public void setTextbookSubjectID(Long textbookSubjectID) {
    this.textbookSubjectID = textbookSubjectID;
  }

  public String getTextbookCourseID() {
    return textbookCourseID;
  }

  public void setTextbookCourseID(String textbookCourseID) {
    this.textbookCourseID = textbookCourseID;
  }

  public String getAdditionalInfo() {
    return additionalInfo;
  }

  public void setAdditionalInfo(String additionalInfo) {
    this.additionalInfo = additionalInfo;
  }

  public Integer getAdoptionState() {
    return adoptionState;
  }

  public void setAdoptionState(Integer adoptionState) {
    this.adoptionState = adoptionState;
  }

  public Integer getAdoptionDistrict() {
    return adoptionDistrict;
  }

  public void setAdoptionDistrict(Integer adoptionDistrict) {
    this.adoptionDistrict = adoptionDistrict;
  }

  public Integer getAdoptionEnds() {
    return adoptionEnds;
  }

  public void setAdoptionEnds(Integer adoptionEnds) {
    this.adoptionEnds = adoptionEnds;
  }

  public String getIsbnDisplayable() {
    // Uses the first ISBN only; null when the list is null or empty.
    return (isbns != null && isbns.size() > 0 ? StandardNumberTestHelper.getDisplayableISBN(isbns.get(0)) : null);
  }

  /**
   * Only the first of the item ISBNs is returned, if there are multiple.
   */
  public String getIsbn() {
    return (isbns != null && isbns.size() > 0 ? isbns.get(0) : null);
  }

  /**
   * Convenience method to add a single ISBN. Clears out any other ISBNs.
   * @param isbn sets the one, null removes
   */
  public void setIsbn(String isbn) {
    // Always replaces the whole list. A null or empty ISBN leaves an empty list, which
    // setFieldsIntoXML then skips.
    isbns = new ArrayList<>();
    if(!StringHelper.isEmpty(isbn)) {
      isbns.add(isbn);
    }
  }

  public List<String> getIsbns() {
    return isbns;
  }

  public void setIsbns(List<String> isbns) {
    // The given list is stored as is, so later changes to it by the caller show up here.
    this.isbns = isbns;
  }

  public void setIsbns(String... isbnset) {
    // A null array leaves the current list unchanged. Null elements are kept in the list.
    if(isbnset != null) {
      isbns = new ArrayList<>();
      for (String isbn : isbnset) {
        isbns.add(isbn);
      }
    }
  }

  @Override
  public int getBibType() {
    return bibType;
  }

  @Override
  public void setBibType(int bibType) {
    this.bibType = bibType;
  }

  public int getSupplementType() {
    return supplementType;
  }

  public void setSupplementType(int supplementType) {
    this.supplementType = supplementType;
  }

  public Long getParentBibID() {
    return parentBibID;
  }

  public void setParentBibID(Long parentBibID) {
    this.parentBibID = parentBibID;
  }

  /**
   * Create a textbook asset. An ISBN is automatically generated. If you need a
   * specific ISBN, use the other form of this method, and pass it.
   *
   * @return the asset object
   */
  public static TestAsset createTextbookAsset() throws Exception {
    // Only marked as a textbook here; add then switches it to template 2.
    TestAsset result = TestAsset.getInstance();
    result.setTextbookAsset(true);
    result.setIsbns(RandomHelper.getISBN());
    return result;
  }

  /**
   * Create a textbook asset with the specified name. An ISBN is automatically generated. If you need a
   * specific ISBN, use the other form of this method.
   *
   * @return the asset object
   */
  public static TestAsset createTextbookAsset(String name) throws Exception {
    return createTextbookAsset(name, RandomHelper.getISBN());
  }

  /**
   * Create a textbook asset with the specified name and ISBN.
   *
   * @param ISBN if <code>null</code>, do not set the ISBN
   *
   * @return the asset object
   */
  public static TestAsset createTextbookAsset(String name, String ISBN) throws Exception {
    // The name is required here, unlike createETextbookAsset, where null keeps the random name.
    Assert.assertNotNull(name);
    TestAsset result = TestAsset.getInstance();
    result.setTextbookAsset(true);
    result.setTitle(name);
    result.setComposite1Field(name);
    if(ISBN != null) {
      result.setIsbns(ISBN);
    }
    return result;
  }

  /**
   * Create a digital-material asset. An ISBN is automatically generated.
   *
   * @return the asset object
   */
  public static TestAsset createETextbookAsset() throws Exception {
    return createETextbookAsset(null, RandomHelper.getISBN());
  }

  /**
   * Create a digital-material asset.  An ISBN is automatically generated.
   *
   * @param name if <code>null</code> a random name is generated
   *
   * @return the asset reference
   */
  public static TestAsset createETextbookAsset(String name) throws Exception {
    return createETextbookAsset(name, RandomHelper.getISBN());
  }

  /**
   * Create a digital-material asset with ISBN.
   *
   * @param name if <code>null</code> a random name is generated
   * @param isbn if <code>null</code>, do not set the ISBN
   *
   * @return the asset reference
   */
  public static TestAsset createETextbookAsset(String name, String isbn) throws Exception {
    // Marked as a textbook with the digital-material classification and material type 4. add later
    // forces template 2.
    TestAsset result = TestAsset.getInstance();
    result.setTextbookAsset(true);
    if(name != null) {
      result.setTitle(name);
      result.setComposite1Field(name);
    }
    if(isbn != null) {
      result.setIsbns(isbn);
    }
    result.setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getDigitalMaterialTextbookInstructionalClassificationID());
    result.setBibType(4);
    return result;
  }

  public String getBinLocation() {
    return binLocation;
  }

  public void setBinLocation(String displayBinLocation) {
    this.binLocation = displayBinLocation;
  }

  public static final int CREATEOPTION_DEFAULT = 0;
  /**
   * Used by createArray to give the keywords advancing letters; any other value leaves them out.
   */
  public static final int CREATEOPTION_DESCRIPTION_ASC    = 1;

  public static final String FIELD_DESCRIPTION = "Description";

  public boolean isResourceContainer() {
    return resourceContainer;
  }

  public void setResourceContainer(boolean resourceContainer) {
    this.resourceContainer = resourceContainer;
  }
}
