package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestCategory;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.filters.BarcodeFilterFactory;
import com.lanvalix.fsc.destiny.util.filters.TestBarcodeFilterInfoCentre;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import javax.ejb.FinderException;

/**
 * Tests Copy finders, barcode filtering and call number parsing against the database; each test
 * creates its own rows and removes them in finally.
 */
public final class CopyTest extends DestinyTestCase
{
  private static EntityTestSetup setup;

  //------------------------------------------------------------------------
	public void testFindCopiesCheckedOutToPatronJustForLibrary() throws Exception
  {

    // Declared outside try so the finally block can reach whichever copies were created.
    Copy copy1 = null;
    Copy copy2 = null;
    Copy copy3 = null;
    Copy copy4 = null;
    
    TestPatron tp = TestPatron.getInstance();
    TestPatron tp2 = TestPatron.getInstance();
    
    try {
      
      setup.add(tp);
      setup.add(tp2);
      
      // Baseline: a new patron starts with no copies checked out.
      Collection copyColl = Copy.findCopiesCheckedOutToPatron(tp.getPatronID());
      assertTrue(copyColl.isEmpty());
      
      copy1 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode1", null);
      copy2 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode2", null);
      copy3 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode3", null);
      copy4 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode4", null);

      copy1.setStatus(100L);
      copy1.setPatronID(tp.getPatronID());
      copy1 = (Copy) EJBHelper.update(copy1);
      
      copy2.setStatus(0L);
      copy2.setPatronID(tp.getPatronID());
      copy2 = (Copy) EJBHelper.update(copy2);
      
      copy3.setStatus(200L);
      copy3.setPatronID(tp.getPatronID());
      copy3 = (Copy) EJBHelper.update(copy3);
      
      copy4.setStatus(100L);
      copy4.setPatronID(tp2.getPatronID());
      copy4 = (Copy) EJBHelper.update(copy4);
      
      //-------------------------------------------------
      // Find JUST the copies associated with tp patron
      //-------------------------------------------------
      copyColl = Copy.findCopiesAssociatedWithPatron(tp.getPatronID());
      assertTrue(!copyColl.isEmpty());
      // All three of tp's copies count even though their status values differ; copy4 belongs to
      // tp2 and is left out.
      assertEquals(3, copyColl.size());
      
      
    } finally {
      EJBHelper.removeNoThrow(copy1);
      EJBHelper.removeNoThrow(copy2);
      EJBHelper.removeNoThrow(copy3);
      EJBHelper.removeNoThrow(copy4);
      
      EntityTestSetup.remove(tp);
      EntityTestSetup.remove(tp2);
    }
   
    
  }
  
  //------------------------------------------------------------------------
  public void testFindCopiesCheckedOutToPatronJustForLibrary_MultipleSiteAssociations() throws Exception
  {

    Copy copy1 = null;
    Copy copy2 = null;
    Copy copy3 = null;
    Copy copy4 = null;
    
    TestPatron tp = TestPatron.getInstance();
    TestSiteLibrary libSite = new TestSiteLibrary();
    Long siteID = setup.getSiteID();
    
    try {
      
      // Everything added after this point is undone by removeAdds in the finally block.
      setup.trackAdds();
      setup.add(tp);
      setup.add(libSite);
      
      // Associates tp with the second site as well, so the finder has to filter by site.
      TestSitePatron sp1 = TestSitePatron.getInstance(tp.getPatronID());
      sp1.add(libSite.getSiteID(), setup.getConnection());
      
      Collection copyColl = Copy.findCopiesCheckedOutToPatron(tp.getPatronID());
      assertTrue(copyColl.isEmpty());
      
      copy1 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode1", null);
      copy2 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode2", null);
      copy3 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode3", null);
      copy4 = Copy.create(libSite.getSiteID(), createBibRecord(libSite.getSiteID(), "Test", "Record"), "barcode4", null);

      copy1.setStatus(100L);
      copy1.setPatronID(tp.getPatronID());
      copy1 = (Copy) EJBHelper.update(copy1);
      
      copy2.setStatus(100L);
      copy2.setPatronID(tp.getPatronID());
      copy2 = (Copy) EJBHelper.update(copy2);
      
      copy3.setStatus(100L);
      copy3.setPatronID(tp.getPatronID());
      copy3 = (Copy) EJBHelper.update(copy3);
      
      copy4.setStatus(100L);
      copy4.setPatronID(tp.getPatronID());
      copy4 = (Copy) EJBHelper.update(copy4);
      
      //-------------------------------------------------
      // Find JUST the copies associated with tp patron on each site
      //-------------------------------------------------
      copyColl = Copy.findCopiesAssociatedWithSitePatron(tp.getPatronID(), siteID);
      assertTrue(!copyColl.isEmpty());
      // The per-site finder splits tp's copies by the site of each copy: three on the fixture
      // site, one on libSite.
      assertEquals(3, copyColl.size());
      
      copyColl = Copy.findCopiesAssociatedWithSitePatron(tp.getPatronID(), libSite.getSiteID());
      assertTrue(!copyColl.isEmpty());
      assertEquals(1, copyColl.size());
      
    } finally {
      EJBHelper.removeNoThrow(copy1);
      EJBHelper.removeNoThrow(copy2);
      EJBHelper.removeNoThrow(copy3);
      EJBHelper.removeNoThrow(copy4);
      
      EntityTestSetup.remove(tp);
 // libSite removed because of trackAdds
      
      setup.removeAdds();
    }
  }
  
  //------------------------------------------------------------------------
	public void testFindByCopyBarcode() throws Exception
  {
    CopyVO origValue = null;
    Copy copy = null;

    copy = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "T 11111112", null);
    // The finally below doesn't cover this block, so a failure here has to delete the copy itself
    // before failing.
    try
    {
      origValue = copy.getCopyValue();
    }
    catch (Exception ex)
    {
      EJBHelper.delete(copy);
      fail("Couldn't finish creating copy: " + ex);
    }
    // Cleared so the comparison at the end checks the copy returned by the finder, not the created
    // one.
    copy = null;
    copy = Copy.findByCopyBarcode(setup.getSiteID(), "T 11111112", 0);
    final String COPY_BARCODE_SPACES = "T      1111188";
    final String COPY_BARCODE_ZEROS = "T  000088";
    Copy copy2 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), COPY_BARCODE_SPACES, null);
    Copy copy3 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), COPY_BARCODE_ZEROS, null);
    Copy copy4 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "notAf,ollett", null);
    Copy copy5 = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "123", null);
    copy2 = null;
    copy2 = Copy.findByCopyBarcode(setup.getSiteID(), COPY_BARCODE_SPACES, 0);
    assertNotNull("Should find barcode copy2 even though many spaces - testing lanvalix classic find", copy2);
    // Lookup ignores the run of spaces after the "T" prefix: "T      1111188" and "T1111188" reach
    // the same copy.
    copy2 = Copy.findByCopyBarcode(setup.getSiteID(), "T1111188", 0);
    assertNotNull("Should find barcode copy2 even though many spaces - testing lanvalix classic find", copy2);
    copy3 = null;
    // Leading zeros after the prefix are ignored as well: "T0088" finds the copy stored as "T
    // 000088".
    copy3 = Copy.findByCopyBarcode(setup.getSiteID(), "T0088", 0);
    assertNotNull("Should find barcode copy2 even though had zeros - testing lanvalix classic find", copy3);
    copy4 = null;
    copy4 = Copy.findByCopyBarcode(setup.getSiteID(), "notAf,ollett", 0);
    assertNotNull("Should find non-lanvalix classic barcode", copy4);
    
    // A bare numeric barcode is found when searched with the "T " prefix, e.g. "123" by "T 123".
    copy5 = Copy.findByCopyBarcode(setup.getSiteID(), "T 123", 0);
    assertNotNull("Should have found copy with barcode T 123", copy5);
    
    try
    {
      CopyVO testValue = copy.getCopyValue();
      assertEquals("Didn't find the same copy", testValue, origValue);
    }
    finally
    {
      // Each delete swallows its own failure so one bad row doesn't leave the rest behind.
      EJBHelper.deleteNoThrow(copy);
      EJBHelper.deleteNoThrow(copy2);
      EJBHelper.deleteNoThrow(copy3);
      EJBHelper.deleteNoThrow(copy4);
      EJBHelper.deleteNoThrow(copy5);
    }
  }
  
  //------------------------------------------------------------------------
  public void testFindByCopyBarcode_FilteredBarcode() throws Exception
  {
    String barcode = "12345678";
    // The scanned form is "ABC12345678BJH"; once the filter file is in place it must resolve to
    // the stored "12345678", while an unfiltered lookup must not match it.
    String unfilteredBarcode = "ABC"+barcode+"BJH";
    Copy copy = null;
    Long copyID = null;
    try
    {
      // Starts from an empty filter cache so no filter from an earlier test applies.
      BarcodeFilterFactory.clearCache();

      copy = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), barcode, null);
      copyID = copy.getCopyID();
      copy = null;

      try
      {
        // No filter file exists yet, so the scanned form cannot match.
        copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), unfilteredBarcode, 0, false);
        fail("Should not have found the unfiltered barcode.");
      }
      catch(FinderException ex)
      {
        //expected exception.
      }

      TestBarcodeFilterInfoCentre file = new TestBarcodeFilterInfoCentre(0);
      file.setCharsToSkip(14, 3);
      file.setCharsToUse(14, 8);
      file.setRemoveNonNumeric(14, true);
      file.setRemoveLeadingZeros(14, true);
      setup.addBarcodeFilterFile(file, setup.getSiteID());
      // Cleared after the filter file is added so the next lookups don't run on filters cached
      // before it existed.
      BarcodeFilterFactory.clearCache();
      String sql = "Select Count(*) FROM BarcodeFilterAudit WHERE copyID = ";

      try
      {
        // The plain finder does not apply the site's filter even when one exists, so it still
        // fails here.
        copy = Copy.findByCopyBarcode(setup.getSiteID(), unfilteredBarcode, 0);
        fail("Should not have found the unfiltered barcode.");
      }
      catch (FinderException ex)
      {
        //expected exception.
      }
      assertEquals("Should not have an entry in the BarcodeFilterAudit table", 0L,
                   DbUtil.getQueryCount(setup.getConnection(), sql + copyID));

      //Finding without replacing should not create an entry in the audit table.
      copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), unfilteredBarcode, 0, false);
      assertEquals("Should not have an entry in the BarcodeFilterAudit table", 0L,
                   DbUtil.getQueryCount(setup.getConnection(), sql + copy.getCopyID()));

      assertNotNull("Should find barcode after filtering, but shouldn't replace it", copy);
      assertEquals("Barcode shouldn't have been replaced", barcode, copy.getCopyBarcode());

      //Do another find, but also replace the barcode in the DB.
      copy = Copy.findByCopyBarcodeWithFilterAndReplace(setup.getSiteID(), unfilteredBarcode, 0, null, false);
      assertEquals("Should have an entry in the BarcodeFilterAudit table", 1L,
                    DbUtil.getQueryCount(setup.getConnection(), sql + copy.getCopyID()));

      assertNotNull("Should find barcode after filtering, and should replace it", copy);
      assertEquals("Barcode should have been replaced", unfilteredBarcode, copy.getCopyBarcode());
    }
    finally
    {
      //Delete the barcode filter file, just in case.
      setup.removeBarcodeFilterFile(0, setup.getSiteID());
      BarcodeFilterFactory.clearCache();

      if (copy != null)
      {
        EJBHelper.deleteNoThrow(copy);
      }
    }
  }

  //------------------------------------------------------------------------
  public void testFindByCopyBarcode_FilteringHandlesSpaceAsCheckDigitForCode39Mod42() throws Exception
  {
    String barcode = "12399999";
    // The scanned form is the stored barcode with three leading and two trailing characters added;
    // the filter below must reduce it back to "12399999" for the lookup to succeed.
    String unfilteredBarcode = "SDE"+barcode+"99";
    Copy copy = null;
    try
    {
      BarcodeFilterFactory.clearCache();

      copy = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), barcode, null);
      copy = null;

      TestBarcodeFilterInfoCentre file = new TestBarcodeFilterInfoCentre(0);
      file.setCharsToSkip(14, 3);
      file.setCharsToUse(14, 8);
      file.setRemoveNonNumeric(14, true);
      file.setRemoveLeadingZeros(14, true);
      setup.addBarcodeFilterFile(file, setup.getSiteID());
      BarcodeFilterFactory.clearCache();
      copy = Copy.findByCopyBarcodeWithFilterAndReplace(setup.getSiteID(), unfilteredBarcode, 0, null, false);
      String sql = "Select Count(*) FROM BarcodeFilterAudit WHERE copyID = ";
      assertEquals("Should have an entry in the BarcodeFilterAudit table", 1L,
                    DbUtil.getQueryCount(setup.getConnection(), sql + copy.getCopyID()));

      assertNotNull("Should find barcode after filtering, and should replace it", copy);
      // Replacement stores the scanned string with one space appended, so the stored barcode is
      // one character longer than the input.
      assertEquals("Barcode should have been replaced", unfilteredBarcode + " ", copy.getCopyBarcode());
    }
    finally
    {
      //Delete the barcode filter file, just in case.
      setup.removeBarcodeFilterFile(0, setup.getSiteID());
      BarcodeFilterFactory.clearCache();

      if (copy != null)
      {
        EJBHelper.deleteNoThrow(copy);
      }
    }
  }

//------------------------------------------------------------------------
  public void testFindByCopyBarcode_FilteredBarcode_districtWide() throws Exception
  {

    try
    {
      setup.trackAdds();
      TestSite site = TestSite.createCombo_ALL();
      setup.add(site);

      TestBibAndCopy bibCopy = new TestBibAndCopy();
      setup.add(bibCopy, site);

      //text copy.
      TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
      setup.add(textCopy, site);

      //asset copy.
      TestAssetAndItem assetItem = new TestAssetAndItem();
      setup.add(assetItem, site);

      Copy copy = null;
      try
      {
        // Library material isn't found from the fixture's site with either flag value.
        copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), bibCopy.getBarcode(), 0, true);
        fail("library Should ignore district flag");
      }
      catch (FinderException ex)
      {
        //Exception is expected
      }
      try
      {
        copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), bibCopy.getBarcode(), 0, false);
        fail("library Should ignore district flag");
      }
      catch (FinderException ex)
      {
        //Exception is expected
      }

      try
      {
        copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), textCopy.getBarcode(), 1, false);
        fail("library Should ignore district flag");
      }
      catch (FinderException ex)
      {
        //Exception is expected
      }
      // Textbook lookups succeed only when the last flag is true; the library lookups above fail
      // with either value, because the copies live on the new site, not on the fixture's site.
      copy = Copy.findByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), textCopy.getBarcode(), 1, true);
      assertEquals("Barcode shouldn't have been replaced", textCopy.getCopyID(), copy.getCopyID());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  //------------------------------------------------------------------------
  public void testFindByCircTypeID() throws Exception
  {
    Long siteID = setup.getSiteID();
    Long circTypeID = null;
    Long regularCircTypeID = setup.getCircTypeRegular();
    TestBib bib = new TestBib();
    Long[] copyID = new Long[5];
    
    try
    {
      circTypeID = TestCircType.addCircType(siteID, "NewCircType");
      
      EntityTestSetup.addBib(siteID, bib);

      Copy copy = null;
      for (int i = 0; i < copyID.length ; i++)
      {
        copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), null);
        copyID[i] = copy.getCopyID();
        // Circ types are assigned by index so the expected counts are fixed: 2 new, 3 regular.
        copy.setCircTypeID(i < 2 ? circTypeID : regularCircTypeID ); // set 2 to new type
        copy = (Copy) EJBHelper.update(copy);
      }

      // The first two of the five copies (i = 0, 1) get the new type, the other three the regular
      // one; the regular count holds only while no other copy uses that type.
      assertEquals("Invalid new circ type count", 2, Copy.findByCircTypeID(circTypeID).size());
      assertEquals("Invalid regular circ type count", 3, Copy.findByCircTypeID(regularCircTypeID).size());
      
    }
    finally
    {
      TestCopyHelper.removeCopies(copyID);
      TestBibHelper.removeBib(bib);
      TestCircType.removeCircType(circTypeID);
    }
  }

  //------------------------------------------------------------------------
  public void testFindByCustodian() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestAsset bib = TestAsset.getInstance();
    Long[] copyID = new Long[5];
    
    try
    {
      Long patronID = TestPatron.getSiteAdmin(siteID).getPatronID();
      setup.add(bib);

      Copy copy = null;
      for (int i = 0; i < copyID.length ; i++)
      {
        copy = Copy.create(siteID, bib.getBibID(), RandomHelper.getBarcodeCopy(), null);
        copyID[i] = copy.getCopyID();
        CopyAsset ca = copy.getCopyAsset();
        // Only i = 0 and 1 get a custodian; the rest are cleared to null.
        ca.setCustodian( i < 2 ? patronID : null);  // first two have custodian
        ca = (CopyAsset) EJBHelper.update(ca);
      }

      // Two of five copies get a custodian; the count assumes no other copy has the site admin as
      // custodian.
      assertEquals("wrong number of copies with this custodian", 2, Copy.findByCustodian(patronID).size());
      
    }
    finally
    {
      setup.remove(bib);
    }
  }

  //------------------------------------------------------------------------
  public void testFindByCustodianForSite() throws Exception
  {
    Long siteID = setup.getSiteID();
    TestAsset bib = TestAsset.getInstance();
    Long[] copyID = new Long[5];
    
    try
    {
      setup.trackAdds();
      TestPatron p = TestPatron.getInstance();
      setup.add(p);
      setup.add(bib);

      // add a second library site and associate the patron with it
      TestSiteLibrary s1 = new TestSiteLibrary();
      setup.add(s1);
      TestSitePatron sp = TestSitePatron.getInstance(p.getPatronID());
      sp.add(s1.getSiteID(), setup.getConnection());
        
      Copy copy = null;
      for (int i = 0; i < copyID.length ; i++)
      {
        copy = Copy.create(siteID, bib.getBibID(), RandomHelper.getBarcodeCopy(), null);
        copyID[i] = copy.getCopyID();
        CopyAsset ca = copy.getCopyAsset();
        ca.setCustodian( i < 2 ? p.getPatronID() : null);  // first two have custodian
        ca = (CopyAsset) EJBHelper.update(ca);
      }

      assertEquals("wrong number of copies with this custodian", 2, Copy.findByCustodianForSite(p.getPatronID(), siteID).size());
      // The patron is associated with s1, but all copies sit on the fixture site, so the per-site
      // count there is zero.
      assertEquals("wrong number of copies with this custodian", 0, Copy.findByCustodianForSite(p.getPatronID(), s1.getSiteID()).size());
      
    }
    finally
    {
      setup.removeAdds();
      setup.remove(bib);
    }
  }
  
  //------------------------------------------------------------------------
  public void testFindByBibAndCategory() throws Exception
  {
    TestCategory kittyKat = TestCategory.getInstance();
    TestCategory kittyKat2 = TestCategory.getInstance();
    TestBibAndCopy bibCopy1 = new TestBibAndCopy();
    TestBibAndCopy bibCopy2 = new TestBibAndCopy();
    
    try
    {
      setup.trackAdds();
      setup.add(kittyKat);
      setup.add(kittyKat2);
      setup.add(bibCopy1);
      kittyKat.attachCopy(bibCopy1);
      kittyKat2.attachCopy(bibCopy1);

      setup.add(bibCopy2);
      kittyKat.attachCopy(bibCopy2);
      kittyKat2.attachCopy(bibCopy2);

      // Both categories are attached to both copies, yet only bibCopy1's copy comes back, and only
      // once.
      Collection c = Copy.findByBibAndCategory(bibCopy1.getBibID(), kittyKat.getCategoryID());
      assertEquals("# of copies found", 1, c.size());
      Iterator iter = c.iterator();
      Copy rj = (Copy) iter.next();
      assertEquals("copyID", bibCopy1.getCopyID(), rj.getCopyID());
      
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  //------------------------------------------------------------------------
  public void testCallNumber() throws Exception
  {
    Copy copy = null;

    try
    {
      copy = Copy.create(setup.getSiteID(), createBibRecord(setup.getSiteID(), "Test", "Record"), "barcode", null);
      copy.setCallNumber("");
      // A blank call number gives an empty sortable form, not a padded one.
      assertEquals("BadSortable call number when blank", "", copy.getSortableCallNumber());

      copy.setCallNumber("fic 985.987");
      // The prefix is returned upper-cased and the number after it is parsed as the Dewey value.
      assertEquals("Call Number Prefix", "FIC", copy.getCallNumberPrefix());
      assertEquals("Dewey", new BigDecimal( "985.987" ), copy.getDeweyNumber());

      copy.setCallNumber("985.987 DORK");
      // A call number starting with a number has no prefix.
      assertEquals("Call Number Prefix", null, copy.getCallNumberPrefix());
      assertEquals("Dewey", new BigDecimal( "985.987" ), copy.getDeweyNumber());

      // Leading spaces are trimmed; the sortable form pads the result with trailing spaces to a
      // fixed width.
      copy.setCallNumber("  FIC");
      assertEquals("Call Number", "FIC", copy.getCallNumber());
      assertEquals("Call Number Prefix", "FIC", copy.getCallNumberPrefix());
      assertEquals("Sortable Call Number", "FIC                 ", copy.getSortableCallNumber());

      
    }
    finally
    {
      EJBHelper.removeNoThrow(copy);
    }
  }
  

}
