/*
 * Exercises the BibAsset entity against a live database through JUnit 3 test methods that share
 * one static EntityTestSetup. Each test starts tracking with setup.trackAdds(), then inserts
 * fixture rows such as assets, templates, instructional classifications, copies and sites through
 * setup.add. It reads them back as BibAsset, BibMaster or CopyAsset entities and undoes the
 * tracked inserts with setup.removeAdds() in a finally block. Where a test must see its changes
 * through plain SQL or a fresh finder, it first pushes them out with
 * EJBHelper.updateAndForceWriteTestOnly, or with EJBHelper.update followed by forceWrite.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.database.SQLErrors;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.CopyAssetXML;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/** These test cases represent the testing of the BibAsset entity bean. */
public final class BibAssetTest extends DestinyTestCase {

  /** Normal setup for test script. */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  
  /** Normal setup for test script. */
  public static final String TEST_MODE = "DISTRICT";

  /** Instantiate the test cases. */
  public BibAssetTest(String Name_) {
    super(Name_);
  }

  // default setUp and tearDown methods
  @Override
  protected void setUp() throws Exception {
    // setUp and tearDown only delegate to the base class; every database fixture is built inside
    // the individual test methods.
    super.setUp();
  }

  @Override
  protected void tearDown() throws Exception {
    super.tearDown();
  }

  /**
   * The annotation asks for no container transaction around this method, matching the forced
   * writes and raw JDBC reads the test performs.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testCreate() throws Exception {
    Connection conn = setup.getConnection();
    TestAsset asset = TestAsset.getInstance();
    try {
      // Tracking has to start before the first add so that removeAdds in the finally block deletes
      // every row this test inserts, including the TestAsset.
      setup.trackAdds();
      setup.add(asset);
      // Adding a TestAsset already leaves a BibAsset row for its bib, since other tests find one
      // right after add. That row is deleted here so BibAsset.create can insert a fresh row under
      // the same key.
      DbUtil.executeUpdate(conn, "delete from BibAsset where bibid = " + asset.getBibID());
      // The entity cache may still hold the row just removed by raw SQL. Invalidating it keeps
      // create and the later finder from working against that stale entity.
      EJBHelper.invalidateEntityCache(BibAsset.class);
      
      
      // create the BibAsset
      BibAsset bibAsset = BibAsset.create(asset.getBibID());
      bibAsset.setReplacementPrice(new Long(69));
      // The forced write pushes the insert out so the COUNT(*) query on the raw connection can see
      // it. The test expects exactly one row for this bib ID.
      bibAsset = EJBHelper.updateAndForceWriteTestOnly(bibAsset);
      assertEquals("primary key", asset.getBibID(), bibAsset.getBibID());
      assertEquals("BibAsset row should exist", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + asset.getBibID()));

      // A fresh lookup by primary key checks that the price survived the round trip: 69 is set and
      // 69 must come back as a long.
      bibAsset = BibAsset.findByPrimaryKey(asset.getBibID());
      assertEquals(69,bibAsset.getReplacementPrice().longValue());
    }
    finally {
      setup.removeAdds();
    }
  }

  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testCreateWithTIC() throws Exception {
    Connection conn = setup.getConnection();
    TestAsset asset = TestAsset.getInstance();
    try {
      setup.trackAdds();
      TestTextbookInstructionalClassification ttic = TestTextbookInstructionalClassification.getInstance();
      ttic.setName("Bobo");
      // The classification is added before the asset so its ID can be read and assigned to the new
      // BibAsset below.
      setup.add(ttic);
      setup.add(asset);
      DbUtil.executeUpdate(conn, "delete from BibAsset where bibid = " + asset.getBibID());
      EJBHelper.invalidateEntityCache(BibAsset.class);
      
      // create the BibAsset
      BibAsset bibAsset = BibAsset.create(asset.getBibID());
      bibAsset.setReplacementPrice(new Long(69));
      // Both the price and the classification foreign key are set before the single forced write,
      // and both are checked again after a fresh finder call.
      bibAsset.setTextbookInstructionalClassificationID(ttic.getTextbookInstructionalClassificationID());
      bibAsset = EJBHelper.updateAndForceWriteTestOnly(bibAsset);
      assertEquals("primary key", asset.getBibID(), bibAsset.getBibID());
      assertEquals("BibAsset row should exist", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibAsset WHERE BibID = " + asset.getBibID()));

      bibAsset = BibAsset.findByPrimaryKey(asset.getBibID());
      assertEquals(69,bibAsset.getReplacementPrice().longValue());
      assertEquals(ttic.getTextbookInstructionalClassificationID(), bibAsset.getTextbookInstructionalClassificationID());
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Compares the whole XML string that BibMasterSpecs builds for the asset as
   * TestAsset.getInstance leaves it. Four fields are expected in a fixed order. Only Description
   * carries data: the value given through setComposite1Field. Any change to those fields, their
   * order, data types or CDATA wrapping breaks this exact match.
   */
  public void testCreateXml() throws Exception {
    TestAsset asset = TestAsset.getInstance();
    // This value is what must appear as the data of the Description field in the expected XML.
    asset.setComposite1Field("DudeManDude");
    try {
      setup.trackAdds();
      setup.add(asset);
      BibAsset bibAsset = BibAsset.findByPrimaryKey(asset.getBibID());
      assertEquals("<asset><field><name><![CDATA[Instructional Classification]]></name><dataType></dataType><fieldID>34</fieldID><data><![CDATA[]]></data></field><field><name><![CDATA[Bin Location]]></name><dataType>Text</dataType><fieldID>51</fieldID><data><![CDATA[]]></data></field><field><name><![CDATA[Description]]></name><dataType>Text</dataType><fieldID>1</fieldID><data><![CDATA[DudeManDude]]></data></field><field><name><![CDATA[Replacement Price]]></name><dataType>Currency</dataType><fieldID>24</fieldID><data><![CDATA[]]></data></field></asset>",
          BibMasterSpecs.getXMLData(bibAsset.getBibMaster()).toString());
    }
    finally {
      setup.removeAdds();
    }
  }
  
  public void testCreateXmlWithNonRootTemplate() throws Exception {
    // The named template gets three fields. The loop and the asset read the template ID only after
    // the template has been added, so the fields and the asset all point at that row.
    TestAssetTemplate template = TestAssetTemplate.getInstance("Sample Rules");
    TestAssetTemplateField[] fields = TestAssetTemplateField.createArray(3);
    TestAsset asset = TestAsset.getInstance();
    asset.setComposite1Field("DudeManDude");
    try {
      setup.trackAdds();
      setup.add(template);
      for (TestAssetTemplateField tatf : fields) {
        tatf.setAssetTemplateID(template.getAssetTemplateID());
      }
      setup.add(fields);
      asset.setAssetTemplateID(template.getAssetTemplateID());
      setup.add(asset);
      BibAsset bibAsset = BibAsset.findByPrimaryKey(asset.getBibID());
      String xml = BibMasterSpecs.getXMLData(bibAsset.getBibMaster()).toString();
      // Uses contains rather than an exact match because the order and content of the template
      // fields are not fixed here. It only checks that Description and each of the three template
      // field names open a field element.
      assertTrue("Should have description", StringHelper.contains(xml, "<field><name><![CDATA[Description]]></name>"));
      assertTrue("Should have field1", StringHelper.contains(xml, "<field><name><![CDATA[" + fields[0].getFieldName() + "]]></name>"));
      assertTrue("Should have field2", StringHelper.contains(xml, "<field><name><![CDATA[" + fields[1].getFieldName() + "]]></name>"));
      assertTrue("Should have field3", StringHelper.contains(xml, "<field><name><![CDATA[" + fields[2].getFieldName() + "]]></name>"));
    }
    finally {
      setup.removeAdds();
    }
  }
  

  /**
   * A second, unrelated asset is added so that getBibMaster has to pick the matching bib rather
   * than the only one present.
   */
  public void testBibmasterRelation() throws Exception {
    TestAsset asset = TestAsset.getInstance();
    TestAsset assetNotRelated = TestAsset.getInstance();
    try {
      setup.trackAdds();
      setup.add(asset);
      setup.add(assetNotRelated);
      BibAsset bibAsset = BibAsset.findByPrimaryKey(asset.getBibID());
      BibMaster master = bibAsset.getBibMaster();
      assertEquals("bibID", asset.getBibID(), master.getBibID());
    }
    finally {
      setup.removeAdds();
    }
  }
  
  /**
   * Checks that changing a bib's template rebuilds the XML cached for its copies. The copy first
   * shows no data for fieldA; after the bib moves to templateA it must expose fieldA.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testChangeTemplateIDFlushesCopyCache() throws Exception {
    TestAssetAndItem assetItem = new TestAssetAndItem();
    TestAssetTemplate templateA = TestAssetTemplate.getInstance();
    TestAssetTemplateField fieldA = TestAssetTemplateField.getInstance();
    // fieldA belongs to templateA; the asset is given templateB, to which this test adds no
    // fields.
    fieldA.setTemplateType(1);
    TestAssetTemplate templateB = TestAssetTemplate.getInstance();
    try {
      setup.add(templateA);
      fieldA.setAssetTemplateID(templateA.getAssetTemplateID());
      setup.add(fieldA);
      setup.add(templateB);
      // The template is set on the value object before the asset and item are added, so the copy's
      // XML is first built without fieldA.
      assetItem.asset.getBibAssetValue().setTemplateID(templateB.getAssetTemplateID());
      setup.add(assetItem);
      CopyAsset ca = CopyAsset.findByPrimaryKey(assetItem.getCopyID());
      CopyAssetXML xml = ca.retrieveXMLData();
      // This probe confirms the starting state. If fieldA were already visible, the final lookup
      // would succeed whether or not the cache was flushed, and the test would prove nothing.
      try {
        xml.getDataValue(fieldA.getAssetTemplateFieldID());
        fail("If we see this then our setup is bad and the test won't work");
      }
      catch (AssetXML.FieldNotFoundException ex) {
        // ignore... this is expected
      }
      BibAsset ba = BibAsset.findByPrimaryKey(assetItem.getBibID());
      // Moving the bib onto templateA and forcing the write is the change that must clear cached
      // copy XML.
      ba.setTemplateID(templateA.getAssetTemplateID());
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      // The copy is looked up again instead of reusing ca, so its XML data is read anew after the
      // template change.
      ca = CopyAsset.findByPrimaryKey(assetItem.getCopyID());
      xml = ca.retrieveXMLData();
      // If stale XML were still returned, this call would throw FieldNotFoundException and the
      // test would error.
      xml.getDataValue(fieldA.getAssetTemplateFieldID()); // if we get here then the copy cache was flushed
    }
    finally {
      setup.removeAdds();
    }
  }
  
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testCurrencyUnitID() throws Exception {
    try {
      setup.trackAdds();
      // The district configuration is added before any currency lookup, so the default read below
      // comes from the configuration this test installs.
      TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("en,CA, ");
      setup.add(configDistrict);
      TestAsset asset = TestAsset.getInstance();
      setup.add(asset);

      // The district's fine currency unit is the value expected when a price is set without naming
      // a unit.
      Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();
      Long canadianDollarCurrencyID = CurrencyUnit.findByCharacterCode("CAD").getCurrencyUnitID();
      
      BibMaster bm = BibMaster.findByPrimaryKey(asset.getBibID());
      // A freshly added asset has no currency unit. Reading it through BibMaster.getBibAsset also
      // covers that navigation path.
      assertNull(bm.getBibAsset().getCurrencyUnitID());
      
      BibAsset bt = BibAsset.findByPrimaryKey(asset.getBibID());
      // set without specifying the currency unit
      bt.setReplacementPrice(new Long(100));
      bt = EJBHelper.update(bt);
      // update returns the managed entity, and forceWrite then flushes it before the price and
      // unit are checked.
      EJBHelper.forceWrite();
      assertEquals(new Long(100), bt.getReplacementPrice());
      assertEquals(defaultCurrencyUnitID, bt.getCurrencyUnitID());
      
      TestAsset a2 = TestAsset.getInstance();
      // set with specifying the currencyUnitID
      a2.setReplacementPrice(new Long(3200));
      a2.setCurrencyUnitID(canadianDollarCurrencyID);
      setup.add(a2);
      
      bt = BibAsset.findByPrimaryKey(a2.getBibID());
      assertEquals(canadianDollarCurrencyID, bt.getCurrencyUnitID());
      assertEquals(new Long(3200), bt.getReplacementPrice());
    }
    finally {
      setup.removeAdds();
    }
  }
  
  public void testCurrencyValue() throws Exception {
    // The EUR unit is looked up before tracking starts; this reads existing reference data and
    // adds nothing.
    Long euroCurrencyID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
    try {
      setup.trackAdds();
      TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("fr,FR, ");
      setup.add(configDistrict);
      TestAsset a2 = TestAsset.getInstance();
      a2.setReplacementPrice(new Long(3200));
      a2.setCurrencyUnitID(euroCurrencyID);
      setup.add(a2);
      BibAsset ba = BibAsset.findByPrimaryKey(a2.getBibID());
      // getCurrencyValue pairs the replacement price with the character code of the stored unit:
      // 3200 and "EUR" here.
      CurrencyValue val = ba.getCurrencyValue();
      assertEquals(new Long(3200), val.getAmount());
      assertEquals("EUR", val.getCharacterCode());
      
      val = new CurrencyValue(new Long(4500), "EUR");
      // setCurrencyValue goes the other way, splitting 4500 EUR into the replacement price and the
      // EUR currency unit ID. The checks then read both from the entity that update returns.
      ba.setCurrencyValue(val);
      ba = EJBHelper.update(ba);
      assertEquals(new Long(4500), ba.getReplacementPrice());
      assertEquals(euroCurrencyID, ba.getCurrencyUnitID());
    }
    finally {
      setup.removeAdds();
    }
  }
  
  public void testFindAllSupplementsForBibID() throws Exception {
    try {
      setup.trackAdds();
      
      // test can find one supplement
      TestAsset tbWithSupplement = TestAsset.getInstance();
      setup.add(tbWithSupplement);
      TestAsset tbWithoutSupplement = TestAsset.getInstance();
      setup.add(tbWithoutSupplement);
      TestAsset supplement = TestAsset.getInstance();
      // A supplement is linked only through its parent bib ID. tbWithoutSupplement gets none and
      // serves as the empty case checked below.
      supplement.setParentBibID(tbWithSupplement.getBibID());
      setup.add(supplement);
      Collection<BibAsset> c = BibAsset.findAllSupplementsForBibID(tbWithSupplement.getBibID());
      // The finder is expected to return a collection, not null, even when nothing matches; the
      // second check relies on that.
      assertNotNull("Should have at least an empty collection", c);
      assertEquals("Should have one item in the collection", 1, c.size());
      BibAsset bibTxt = c.iterator().next();
      assertEquals("should have found the supplement", supplement.getBibID(), bibTxt.getBibID());

      // test can find no supplements
      c = BibAsset.findAllSupplementsForBibID(tbWithoutSupplement.getBibID());
      assertNotNull("Should have at least an empty collection", c);
      assertEquals("Should have no items in the collection", 0, c.size());
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Walks one textbook bib through classification changes in three stages: no copies, only
   * unbarcoded copies, then a barcoded copy. Switching to the consumable classification is
   * accepted in the first two stages and rejected in the third. In each accepted step,
   * icIsConsumable follows the classification that was set.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testChangeInstructionalClassification_Consumable() throws Exception {
    try {
      setup.trackAdds();
      TestSiteAsset site = TestSiteAsset.getInstance();
      setup.add(site);
      TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
      // Both classifications are added together with the site. Only testICConsumable is flagged
      // consumable.
      setup.add(testIC, site); // but not consumable
      TestTextbookInstructionalClassification testICConsumable = TestTextbookInstructionalClassification.getInstance();
      testICConsumable.setConsumable(true);
      setup.add(testICConsumable, site);

      // createTextbookAsset leaves the bib without a classification, which is asserted right after
      // the lookup.
      TestAsset text = TestAsset.createTextbookAsset();
      setup.add(text, site);
      
      BibAsset ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, text.getBibID());
      assertNull(ba.getTextbookInstructionalClassificationID());
      ba.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      assertEquals(testIC.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
      assertFalse("Should not be a consumable", ba.icIsConsumable());

      ba.setTextbookInstructionalClassificationID(testICConsumable.getTextbookInstructionalClassificationID());
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      assertEquals(testICConsumable.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
      assertTrue("Should be a consumable", ba.icIsConsumable());
      
      // check consumable with unbarcoded copies but no barcoded copies
      {
        TestAssetItem copyNoBarcode1 = TestAssetItem.getInstance();
        // A null barcode makes these copies unbarcoded. With only such copies, switching between
        // the two classifications in either direction is expected to succeed.
        copyNoBarcode1.setCopyBarcode(null);
        copyNoBarcode1.setBibID(text.getBibID());
        setup.add(copyNoBarcode1, site);

        TestAssetItem copyNoBarcode2 = TestAssetItem.getInstance();
        copyNoBarcode2.setCopyBarcode(null);
        copyNoBarcode2.setBibID(text.getBibID());
        setup.add(copyNoBarcode2, site);
        
        ba.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        assertEquals(testIC.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
        assertFalse("Should not be a consumable", ba.icIsConsumable());
  
        ba.setTextbookInstructionalClassificationID(testICConsumable.getTextbookInstructionalClassificationID());
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        assertEquals(testICConsumable.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
        assertTrue("Should be a consumable", ba.icIsConsumable());
      }
      
      // have barcoded copies
      {
        // The classification is cleared before the barcoded copy is added, so the copy is inserted
        // while the bib has no classification; only afterwards is the switch tested.
        ba.setTextbookInstructionalClassificationID(null);
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        
        TestAssetItem copyWithBarcode = TestAssetItem.getInstance();
        copyWithBarcode.setBibID(text.getBibID());
        setup.add(copyWithBarcode, site);
        
        // A non-consumable classification is still accepted while a barcoded copy exists.
        ba.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        assertEquals(testIC.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
        
        try {
          ba.setTextbookInstructionalClassificationID(testICConsumable.getTextbookInstructionalClassificationID());
          ba = EJBHelper.updateAndForceWriteTestOnly(ba);
          fail("Should fail due to instructional class being consumable and there being barcoded copies");
        } catch (Exception ex) {
          assertTrue("wrong error", SQLErrors.isCausedBy(ex, new int[]{50002}));
        }
      }
      
      // Clearing back to null is accepted even with a barcoded copy present, and leaves
      // icIsConsumable false.
      ba.setTextbookInstructionalClassificationID(null);
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      assertNull(ba.getTextbookInstructionalClassificationID());
      assertFalse("Should not be a consumable", ba.icIsConsumable());

    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Builds seven bibs that cover several combinations: no classification with barcoded or
   * unbarcoded copies, a plain classification, a consumable one, a never-barcode one, and textbook
   * assets with no classification or the never-barcode one. Only the two bibs on the never-barcode
   * classification must report icIsNeverBarcode as true.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testIsNeverBarcode() throws Exception {
    try {
      setup.trackAdds();
      TestSiteAsset site = TestSiteAsset.getInstance();
      setup.add(site);
      TestTextbookInstructionalClassification ic = TestTextbookInstructionalClassification.getInstance();
      setup.add(ic); // not special
      TestTextbookInstructionalClassification consumable = TestTextbookInstructionalClassification.getInstance();
      consumable.setConsumable(true);
      setup.add(consumable); // consumable
      TestTextbookInstructionalClassification neverBarcode = TestTextbookInstructionalClassification.getInstance();
      neverBarcode.setNeverBarcode(true);
      setup.add(neverBarcode); // never barcoded

      TestAssetAndItem bcAsset = TestAssetAndItem.getInstance(); // real items, no ic
      setup.add(bcAsset);
      TestAssetAndItem nbcAsset = TestAssetAndItem.getInstance(); // not barcodable items
      // Nulling the item barcode shows that unbarcoded copies alone do not make icIsNeverBarcode
      // true; the flag must come from the classification.
      nbcAsset.item.setCopyBarcode(null);
      setup.add(nbcAsset);
      TestAssetAndItem icAsset = TestAssetAndItem.getInstance(); // real items, normal ic
      icAsset.asset.setTextbookInstructionalClassificationID(ic.getTextbookInstructionalClassificationID());
      setup.add(icAsset);
      TestAsset consumableAsset = TestAsset.getInstance(); // consumable
      consumableAsset.setTextbookInstructionalClassificationID(consumable.getTextbookInstructionalClassificationID());
      setup.add(consumableAsset);
      TestAsset nbAsset = TestAsset.getInstance(); // never barcoded
      nbAsset.setTextbookInstructionalClassificationID(neverBarcode.getTextbookInstructionalClassificationID());
      setup.add(nbAsset);
      TestAsset textAsset = TestAsset.createTextbookAsset(); // real items
      setup.add(textAsset);
      TestAsset nbTextAsset = TestAsset.createTextbookAsset(); // not barcodable items
      nbTextAsset.setTextbookInstructionalClassificationID(neverBarcode.getTextbookInstructionalClassificationID());
      setup.add(nbTextAsset);
      
      // Each case is read with EJBHelper.findByPK and a cast. The null or non-null classification
      // check confirms the setup before the flag is tested.
      BibAsset ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, bcAsset.getBibID());
      assertNull(ba.getTextbookInstructionalClassificationID());
      assertFalse("Default is not Never Barcode", ba.icIsNeverBarcode());

      ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, nbcAsset.getBibID());
      assertNull(ba.getTextbookInstructionalClassificationID());
      assertFalse("Default unbarcoded item is not Never Barcode", ba.icIsNeverBarcode());

      ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, icAsset.getBibID());
      assertNotNull(ba.getTextbookInstructionalClassificationID());
      assertFalse("Default IC is not Never Barcode", ba.icIsNeverBarcode());

      ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, consumableAsset.getBibID());
      assertNotNull(ba.getTextbookInstructionalClassificationID());
      assertFalse("Consumable is not Never Barcode", ba.icIsNeverBarcode());

      ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, nbAsset.getBibID());
      assertNotNull(ba.getTextbookInstructionalClassificationID());
      assertTrue("Never Barcode", ba.icIsNeverBarcode());

      ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, textAsset.getBibID());
      assertNull(ba.getTextbookInstructionalClassificationID());
      assertFalse("Default textbook is not Never Barcode", ba.icIsNeverBarcode());
      
      ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, nbTextAsset.getBibID());
      assertNotNull(ba.getTextbookInstructionalClassificationID());
      assertTrue("Never Barcode textbook is Never Barcode", ba.icIsNeverBarcode());

    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Runs the same three-stage walk as the consumable test, using the existing classification named
   * "Digital Material" in place of a test one. icIsDigital must follow each accepted change, and
   * the switch is rejected with SQL error 50002 once a barcoded copy exists.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testChangeInstructionalClassification_DigitalMaterial() throws Exception {
    try {
      setup.trackAdds();
      TestSiteAsset site = TestSiteAsset.getInstance();
      setup.add(site);
      TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
      setup.add(testIC, site); // but not consumable
      // findByName relies on a classification with exactly this name already being in the
      // database; this test adds none.
      TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByName("Digital Material");
      TestAsset text = TestAsset.createTextbookAsset();
      setup.add(text, site);
      
      BibAsset ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, text.getBibID());
      assertNull(ba.getTextbookInstructionalClassificationID());
      ba.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      assertEquals(testIC.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
      assertFalse("Should not be a digital material", ba.icIsDigital());

      ba.setTextbookInstructionalClassificationID(tic.getTextbookInstructionalClassificationID());
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      assertEquals(tic.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
      assertTrue("Should be a digital material", ba.icIsDigital());
      
      // digital with unbarcoded copies but no barcoded copies
      {
        TestAssetItem copyNoBarcode1 = TestAssetItem.getInstance();
        copyNoBarcode1.setCopyBarcode(null);
        copyNoBarcode1.setBibID(text.getBibID());
        setup.add(copyNoBarcode1, site);

        TestAssetItem copyNoBarcode2 = TestAssetItem.getInstance();
        copyNoBarcode2.setCopyBarcode(null);
        copyNoBarcode2.setBibID(text.getBibID());
        setup.add(copyNoBarcode2, site);
        
        ba.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        assertEquals(testIC.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
        assertFalse("Should not be a digital material", ba.icIsDigital());
  
        ba.setTextbookInstructionalClassificationID(tic.getTextbookInstructionalClassificationID());
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        assertEquals(tic.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
        assertTrue("Should be a digital material", ba.icIsDigital());
      }
      
      // have barcoded copies
      {
        // As in the consumable test, the classification is cleared before the barcoded copy is
        // inserted.
        ba.setTextbookInstructionalClassificationID(null);
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        
        TestAssetItem copyWithBarcode = TestAssetItem.getInstance();
        copyWithBarcode.setBibID(text.getBibID());
        setup.add(copyWithBarcode, site);
        
        ba.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        assertEquals(testIC.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
        
        try {
          ba.setTextbookInstructionalClassificationID(tic.getTextbookInstructionalClassificationID());
          ba = EJBHelper.updateAndForceWriteTestOnly(ba);
          fail("Should fail due to instructional class being consumable and there being barcoded copies");
        } catch (Exception ex) {
          // Only an exception caused by SQL error 50002 counts as the expected rejection.
          assertTrue("wrong error", SQLErrors.isCausedBy(ex, new int[]{50002}));
        }
      }

      ba.setTextbookInstructionalClassificationID(null);
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      assertNull(ba.getTextbookInstructionalClassificationID());
      assertFalse("Should not be a digital material", ba.icIsDigital());

    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Repeats the digital material walk with the classification named "Digital Material - Auto
   * Circ", so icIsDigital and the barcoded-copy rejection must also hold for that classification.
   */
  @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
  public void testChangeInstructionalClassification_DigitalMaterialAC() throws Exception {
    try {
      setup.trackAdds();
      TestSiteAsset site = TestSiteAsset.getInstance();
      setup.add(site);
      TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
      setup.add(testIC, site); // but not consumable
      // This lookup also depends on reference data that is already present; nothing here creates
      // it.
      TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByName("Digital Material - Auto Circ");
      TestAsset text = TestAsset.createTextbookAsset();
      setup.add(text, site);
      
      BibAsset ba = (BibAsset)EJBHelper.findByPK(BibAsset.class, text.getBibID());
      assertNull(ba.getTextbookInstructionalClassificationID());
      ba.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      assertEquals(testIC.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
      assertFalse("Should not be a digital material", ba.icIsDigital());

      ba.setTextbookInstructionalClassificationID(tic.getTextbookInstructionalClassificationID());
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      assertEquals(tic.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
      assertTrue("Should be a digital material", ba.icIsDigital());
      
      // digital with unbarcoded copies but no barcoded copies
      {
        TestAssetItem copyNoBarcode1 = TestAssetItem.getInstance();
        copyNoBarcode1.setCopyBarcode(null);
        copyNoBarcode1.setBibID(text.getBibID());
        setup.add(copyNoBarcode1, site);

        TestAssetItem copyNoBarcode2 = TestAssetItem.getInstance();
        copyNoBarcode2.setCopyBarcode(null);
        copyNoBarcode2.setBibID(text.getBibID());
        setup.add(copyNoBarcode2, site);
        
        ba.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        assertEquals(testIC.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
        assertFalse("Should not be a digital material", ba.icIsDigital());
  
        ba.setTextbookInstructionalClassificationID(tic.getTextbookInstructionalClassificationID());
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        assertEquals(tic.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
        assertTrue("Should be a digital material", ba.icIsDigital());
      }
      
      // have barcoded copies
      {
        ba.setTextbookInstructionalClassificationID(null);
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        
        TestAssetItem copyWithBarcode = TestAssetItem.getInstance();
        copyWithBarcode.setBibID(text.getBibID());
        setup.add(copyWithBarcode, site);
        
        ba.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
        ba = EJBHelper.updateAndForceWriteTestOnly(ba);
        assertEquals(testIC.getTextbookInstructionalClassificationID(), ba.getTextbookInstructionalClassificationID());
        
        try {
          ba.setTextbookInstructionalClassificationID(tic.getTextbookInstructionalClassificationID());
          ba = EJBHelper.updateAndForceWriteTestOnly(ba);
          fail("Should fail due to instructional class being consumable and there being barcoded copies");
        } catch (Exception ex) {
          assertTrue("wrong error", SQLErrors.isCausedBy(ex, new int[]{50002}));
        }
      }

      ba.setTextbookInstructionalClassificationID(null);
      ba = EJBHelper.updateAndForceWriteTestOnly(ba);
      assertNull(ba.getTextbookInstructionalClassificationID());
      assertFalse("Should not be a digital material", ba.icIsDigital());

    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Classification IDs come from TextbookInstructionalClassificationSpecs rather than from test
   * rows. The first two assets take the digital material ID and must report icIsDigital as true;
   * the third takes the core ID and must report false.
   */
  public static void testIsDigital() throws Exception {
    try {
      setup.trackAdds();
      TestAsset digitalAsset = TestAsset.getInstance();
      digitalAsset.setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getDigitalMaterialTextbookInstructionalClassificationID());
      setup.add(digitalAsset);
      TestAsset digitalAssetAC = TestAsset.getInstance();
      digitalAssetAC.setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getDigitalMaterialTextbookInstructionalClassificationID());
      setup.add(digitalAssetAC);
      TestAsset nonDigitalAsset = TestAsset.getInstance();
      nonDigitalAsset.setTextbookInstructionalClassificationID(TextbookInstructionalClassificationSpecs.getCoreTextbookInstructionalClassificationID());
      setup.add(nonDigitalAsset);
      BibAsset ba = BibAsset.findByPrimaryKey(digitalAsset.getBibID());
      assertTrue("digital", ba.icIsDigital());
      ba = BibAsset.findByPrimaryKey(digitalAssetAC.getBibID());
      assertTrue("digital", ba.icIsDigital());
      ba = BibAsset.findByPrimaryKey(nonDigitalAsset.getBibID());
      assertFalse("not digital", ba.icIsDigital());
    } finally {
      setup.removeAdds();
    }
  }
  
  /**
   * The resource container flag is set true on one asset and false on the other, then read back
   * through isResourceContainer after a fresh finder call.
   */
  public static void testIsResourceContainer() throws Exception {
    try {
      setup.trackAdds();
      TestAsset container = TestAsset.getInstance();
      container.setResourceContainer(true);
      setup.add(container);
      TestAsset notContainer = TestAsset.getInstance();
      notContainer.setResourceContainer(false);
      setup.add(notContainer);
      BibAsset ba = BibAsset.findByPrimaryKey(container.getBibID());
      assertTrue("Should be container", ba.isResourceContainer());
      ba = BibAsset.findByPrimaryKey(notContainer.getBibID());
      assertFalse("Should not be container", ba.isResourceContainer());
    } finally {
      setup.removeAdds();
    }
  }

  /** The main program for the BibAssetTest class */
  public static void main(String[] args) {
    // Logging is configured, with debug output switched on, before the class name is handed to
    // DestinyTestRunner.
    DestinyConfigurator.configure();
    DestinyConfigurator.showDebug();

    String[] testCaseName = { BibAssetTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  /** Returns a test suite with all test cases included in this test class. */
  public static Test suite() {
    // The test_type system property is read here. A null value leaves the second and third parts
    // of the condition to decide the branch.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // A freshly built TestSuite holds no test cases, so countTestCases() is 0 and this branch runs
    // whether or not test_type is set.
    if (testType != null || newSuite == null || (newSuite.countTestCases() < 1)) {
      newSuite = getSpecificTestMethods(BibAssetTest.class);
    }
    // Wraps the suite in EntityTestSetup and stores it in the static field that every test method
    // reads. Tests therefore depend on suite() having run first.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }

  /**
   * Shared by all test methods, including the static ones. It stays null until suite() assigns it.
   */
  private static EntityTestSetup setup = null;
}
