package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroupJoin;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collection;
import java.util.Iterator;
import javax.ejb.FinderException;

/**
 * Tests for the Copy entity's finders and price handling, and for the database triggers that
 * archive CopyTextbook updates and reject duplicate sortable barcodes.
 */
public final class CopyTest extends DestinyTestCase {
    private static EntityTestSetup setup;

    
    /**
     * Test that updating a copy textbook record will cause a row
     * to be inserted into the CopyArchive
     */
    public void testUpdateCopyTextbookArchiveTrigger() throws Exception {
        TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
        TestPatron patron = TestPatron.getInstance();
        try {
            // Each test calls trackAdds before adding anything and removeAdds in its finally
            // block, so the cleanup runs even when an assertion fails.
            setup.trackAdds();
            setup.add(patron);
            setup.add(bib);
            TestCircHelper.checkOutCopy(bib.testCopy, patron);
            // The value 100 marks this update. The check below counts only archive rows carrying
            // that value and expects exactly one for one update.
            String sql = "UPDATE CopyTextbook SET StateCopyID = 100 WHERE CopyID = " + bib.getCopyID();
            String checkSql = "SELECT count(*) FROM CopyArchive WHERE CopyID = " + bib.getCopyID() + " AND StateCopyID = 100";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1L, DbUtil.getQueryCount(setup.getConnection(), checkSql));
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Test that using processPendingAuditForCopy will correctly remove a Copy 
     * from PendingAudit and insert it into the Audit table.  It should not alter 
     * other records
     */
    public void testProcessPendingAuditForCopy() throws Exception {
        Connection conn = setup.getConnection();
        TestBibAndCopy bibCopy1 = new TestBibAndCopy();
        TestBibAndCopy bibCopy2 = new TestBibAndCopy();
        try {
            setup.trackAdds();
            setup.add(bibCopy1);
            setup.add(bibCopy2);
            
            Copy copy1 = Copy.findByPrimaryKey(bibCopy1.getCopyID());
            Copy copy2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
            
            // The bean is built directly and is used only to create the pending-audit records.
            AuditHelperBean fakeBean = new AuditHelperBean();
                    
            // add a pending audit record for bibCopy1 and bibCopy2
            fakeBean.createPendingAudit(copy1, 1, 0, 0l, false, null, 
                    TimestampHelper.getNow().getTime(), null, null, null);
            // Both copies get a pending record. The checks below can then show that processing
            // copy1 leaves copy2's pending record in place and adds no audit row for it.
            fakeBean.createPendingAudit(copy2, 1, 0, 0l, false, null, 
                    TimestampHelper.getNow().getTime(), null, null, null);

            // now run the process
            CopySpecs.processPendingAuditForCopy(setup.getConnection(), bibCopy1.getCopyID());
            
            final String SQL_COUNT_PENDING_AUDIT = "SELECT COUNT(*) FROM PendingAudit WHERE CopyID = ";
            final String SQL_COUNT_AUDIT = "SELECT COUNT(*) FROM Audit WHERE CopyID = ";
            
            long copy1PendingCount = DbUtil.getQueryCount(conn, SQL_COUNT_PENDING_AUDIT + bibCopy1.getCopyID());
            long copy2PendingCount = DbUtil.getQueryCount(conn, SQL_COUNT_PENDING_AUDIT + bibCopy2.getCopyID());
            
            long copy1AuditCount = DbUtil.getQueryCount(conn, SQL_COUNT_AUDIT + bibCopy1.getCopyID());
            long copy2AuditCount = DbUtil.getQueryCount(conn, SQL_COUNT_AUDIT + bibCopy2.getCopyID());
            
            // One audit row is expected for copy1, matching the one pending record created for it.
            assertEquals("Copy 1 should be removed from pending audits", 0L, copy1PendingCount);
            assertEquals("Copy 1 should be added to audit", 1L, copy1AuditCount);
            assertEquals("Copy 2 should be NOT removed from pending audits", 1L, copy2PendingCount);
            assertEquals("Copy 2 should NOT be added to audit", 0L, copy2AuditCount);
        } 
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Test that we can successfully set the price for an asset.
     */
    public void testSetCopyPriceForAsset() throws Exception {
        TestAssetAndItem assetItem = new TestAssetAndItem();
        try {
            setup.trackAdds();
            setup.add(assetItem);
            
            Copy copy = Copy.findByPrimaryKey(assetItem.getCopyID());
            // 99999999999 is beyond the int range of 2,147,483,647. This checks that the price is
            // kept as a full 64-bit value both in the entity and in the Copy column.
            copy.setPrice(new Long(99999999999L));
            // The assertion reads the copy returned by update, not the instance that was modified.
            copy = (Copy)EJBHelper.update(copy);
            assertEquals("Price", new Long(99999999999L), copy.getPrice());
            
            // Check that the price carried over to the Copy table.
            assertEquals("Price should be set in database", 1L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT COUNT(*) FROM Copy WHERE CopyID = " + assetItem.getCopyID() + 
                    " AND Price=99999999999"));
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Tests finding the list of copies having 
     * the same BibID.
     */
    public void testFindByBibID() throws Exception {
        try {
            setup.trackAdds();
            TestBibAndCopies copies = TestBibAndCopies.create(2);
            // A second bib with three copies is added so that a count of 2 shows copies of other
            // bibs are left out.
            TestBibAndCopies notThese = TestBibAndCopies.create(3);
            setup.add(copies); setup.add(notThese);
            Collection col = Copy.findByBibID(copies.getBibID());
            assertEquals("wrong number", 2, col.size());
            int i = 0;
            // The loop compares position by position with copies[i], so it relies on findByBibID
            // returning the copies in the order they were created.
            for (Iterator iter = col.iterator(); iter.hasNext();) {
                Copy element = (Copy) iter.next();
                assertEquals("wrong copy", copies.copies[i].getCopyID(), element.getCopyID());
                i++;
            }
        } finally {
            setup.removeAdds();
        }
    }
    /**
     * 
     * There is really only ONE test case in this method, but we need
     * to make TWO calls to Copy.findByCopyBarcodeWithFilterNoReplace in order to test it.
     * 
     *  Make sure that we can get certain types of copies to exists at the District.
     */
    public void testDuplicateCopyRespectsAcrossDistrict() throws Exception {
        TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        try {
            setup.trackAdds();
            TestSite[] sites = TestSite.createArray(2);
            setup.add(sites);
            
            // The textbook copy lives at the second site, the library copy at the first
            setup.add(textCopy, sites[1]);
            setup.add(bibCopy, sites[0]);
            // The fourth argument is true here, which lets a search from sites[0] reach the
            // textbook copy held at sites[1]. With false the same call must throw FinderException.
            // The 1 is the collection type that the insert test below uses for textbooks.
            Copy c = Copy.findByCopyBarcodeWithFilterNoReplace(sites[0].getSiteID(), 
                        textCopy.getBarcode(), 1, true);
            
            assertEquals("Wrong textbook copy", textCopy.getCopyID(), c.getCopyID());
            try {
                c = Copy.findByCopyBarcodeWithFilterNoReplace(sites[0].getSiteID(), 
                        textCopy.getBarcode(), 1, false);
                fail("unique copies across the district is a textbook feature");
            } catch(FinderException ex) {
                // this is correct behavior.
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * 
     * There is really only ONE test case in this method, but we need
     * to make TWO calls in order to test it.
     * 
     * 
     * @throws Exception
     */
    public void testFindByBarCodeRespectsAssetTemplateGroup() throws Exception {
        try {
            setup.trackAdds();
            
            TestRole role = TestRole.getInstance();
            setup.add(role);
    
            // Both groups are joined to this one circ type, so the only difference between the two
            // lookups below is the allowView setting on each join.
            final long CIRC_TYPE = 1;
            // construct two different template groups, only one allowed to view the circtype
            
            TestAssetTemplateGroup g1 = TestAssetTemplateGroup.getInstance(role, false);
            setup.add(g1);
            
            TestAssetTemplateGroupJoin jg1 = TestAssetTemplateGroupJoin.getInstance(
                g1.getAssetTemplateGroupID(), new Long(CIRC_TYPE));
            jg1.setAllowView(true);
            setup.add(jg1);
            
            TestAssetTemplateGroup g2 = TestAssetTemplateGroup.getInstance(role, true);
            setup.add(g2);
            TestAssetTemplateGroupJoin jg2 = TestAssetTemplateGroupJoin.getInstance(
                g2.getAssetTemplateGroupID(), new Long(CIRC_TYPE));
            jg2.setAllowView(false);
            setup.add(jg2);
            
            TestAssetAndItem ai = TestAssetAndItem.getInstance();
            setup.add(ai);
            
            // should be able to find it with g1
            Copy.findByCopyBarcode(setup.getSiteID(), ai.getBarcode(), 4/*Asset*/, g1.getAssetTemplateGroupID());
            // The g1 lookup above has no assertion and passes simply by not throwing. The g2
            // lookup must throw, since g2's join to the same circ type has allowView set to false.
            try {
                Copy.findByCopyBarcode(setup.getSiteID(), ai.getBarcode(), 4/*Asset*/, g2.getAssetTemplateGroupID());
                fail("should not find it");
            } catch(FinderException fe) {}
        } finally {
            setup.removeAdds();
        } 

    }

    public void testFindByCopyBarcodeInternal_TrailingWhitespace() throws Exception { 
        TestSiteAsset site = new TestSiteAsset();
        TestAssetAndItem assetItem1 = new TestAssetAndItem();
        TestAssetAndItem assetItem2 = new TestAssetAndItem();
        TestAssetAndItem assetItem3 = new TestAssetAndItem();    
        
        try {
            setup.trackAdds();
        
            // We're creating a new site as we need to use the asset symbology for it and we don't
            // want to mess up existing / shared sites.
            // This SiteAsset will have an Asset Symbology flag
            site.setAssetSymbologyCode(2);

            // 3 Character Prefix
            site.setAssetSymbologyPrefix("FZ1");
            // A prefix size of 3 plus five more characters gives the total length of 8 set below.
            // "FZ10002A" fits that length.
            site.setAssetSymbologyPrefixSize(3);

            // Now the total length
            // FZ1 = 3 characters + 5 more = 8 characters
            site.setAssetSymbologyTotalLength(8);

            setup.add(site);
            
            // "FZ10002A" and "FZ10002%" share their first seven characters. A LIKE pattern built
            // from the second one, where % matches any run, would also match the first and report
            // a duplicate.
            assetItem1.setBarcode("FZ10002A");
            setup.add(assetItem1, site);

            try {
                // If the trailing space issue is not handled
                // then this call will result in a duplicate barcode situation as the trailing 'space' along with the '%'
                // confuses the LIKE query used to determine duplicates.
                assetItem2.setBarcode("FZ10002%");
                setup.add(assetItem2, site);
            }
            catch (Exception ex) {
                fail("Should not have produced a duplicate barcode during create:\n" + ex.getMessage());
            }
            
            try {
                // This barcode holds a single quote, the LIKE wildcards _ and %, and a trailing
                // space. At 11 characters it is longer than the site's total length of 8, and the
                // create is still expected to pass.
                assetItem3.setBarcode("-'_;$^&*#% ");
                setup.add(assetItem3, site);
            }
            catch(Exception ex){
                fail("Should not have produced a problem during create:\n" + ex.getMessage());
            }
          
             
            // Each lookup passes the exact stored string, trailing space included, and must return
            // its own copy, so the wildcard characters have to be matched literally.
            Copy copy = Copy.findByCopyBarcode(site.getSiteID(), "FZ10002A", 4);
            assertEquals("Should find one without space", assetItem1.getCopyID(), copy.getCopyID());          
   
            copy = Copy.findByCopyBarcode(site.getSiteID(), "FZ10002%", 4);
            assertEquals("Should find one with percent at the end", assetItem2.getCopyID(), copy.getCopyID());     
            

            copy = Copy.findByCopyBarcode(site.getSiteID(), "-'_;$^&*#% ", 4);
            assertEquals("Should find one with special characters", assetItem3.getCopyID(), copy.getCopyID());     

        } 
        finally {
            setup.removeAdds();
        }                    
    }
    
    /**
     * This method tests the findByCopyBarcodeWithFilterNoReplace method
     * 
     * @throws Exception
     */
     public void testFindByCopyBarcodeWithFilterNoReplace_ForAsset() throws Exception {
        // Both sites get the same symbology, so the only difference between the lookups is which
        // site holds the item.
        TestSiteAsset site1 = new TestSiteAsset();
        TestSiteAsset site2 = new TestSiteAsset();
        TestAssetAndItem assetItem1 = new TestAssetAndItem();
        
        try {
            setup.trackAdds();
        
            // We're creating a new site as we need to use the asset symbology for it and we don't
            // want to mess up existing / shared sites.
            // This SiteAsset will have an Asset Symbology flag of 2
            site1.setAssetSymbologyCode(2);

            // 3 Character Prefix
            site1.setAssetSymbologyPrefix("FZ1");
            site1.setAssetSymbologyPrefixSize(3);

            // Now the total length
            // FZ1 = 3 characters + 5 more = 8 characters
            site1.setAssetSymbologyTotalLength(8);

            setup.add(site1);
       
            // We're creating a new site as we need to use the asset symbology for it and we don't
            // want to mess up existing / shared sites.
            // This SiteAsset will have an Asset Symbology flag of 2
            site2.setAssetSymbologyCode(2);

            // 3 Character Prefix
            site2.setAssetSymbologyPrefix("FZ1");
            site2.setAssetSymbologyPrefixSize(3);

            // Now the total length
            // FZ1 = 3 characters + 5 more = 8 characters
            site2.setAssetSymbologyTotalLength(8);

            setup.add(site2);

            assetItem1.setBarcode("FZ10002A");
            setup.add(assetItem1, site1);
            long copyID = assetItem1.getCopyID();
            
            // At the owning site the copy is found whatever the flag's value.
            try{
                
                // First try and find it at this site
                Copy copy = Copy.findByCopyBarcodeWithFilterNoReplace(site1.getSiteID(), assetItem1.getBarcode(), 4, true);
                assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
                
                // Next try and find it at this site with the flag off (should find it)
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(site1.getSiteID(), assetItem1.getBarcode(), 4, false);
                assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
            }
            catch(FinderException ex){
                fail("Should have found one record");
            }

            // find it using the other site with the flag on (should find it)
            Copy copy = Copy.findByCopyBarcodeWithFilterNoReplace(site2.getSiteID(), assetItem1.getBarcode(), 4, true);
            assertEquals("Wrong asset copy", assetItem1.getCopyID(), copy.getCopyID());
             
            // From a site that does not hold the item, the call must fail with the flag false. The
            // call just above succeeds with the flag true, so the flag lets the search reach past
            // the given site.
            try {
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(site2.getSiteID(), assetItem1.getBarcode(), 4, false);
                fail("Should not have found copy as the siteID was specified and the item does NOT reside at this site.  Barcode: " 
                        + copy.getCopyBarcode() + "CopyID: " + copy.getCopyID());
            }
            catch(FinderException ex)
            {
                ;
            }
             
            // Try searching by identifier with Null for the siteID.
            try{
                
                // With a null site ID the copy is found with either flag value, so the flag only
                // matters when a site is given.
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(null, assetItem1.getBarcode(), 4, true);
                assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
                
                copy = Copy.findByCopyBarcodeWithFilterNoReplace(null, assetItem1.getBarcode(), 4, false);
                assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
            }
            catch(FinderException ex){
                fail("Should have found one record");
            }

        } 
        finally {
            setup.removeAdds();
        }                    
    }
     
     /**
      * This method tests the findByCopyBarcode.
      * 
      * @throws Exception
      */
      public void testFindByCopyBarcode_ForAsset() throws Exception {
         TestSiteAsset site1 = new TestSiteAsset();
         TestSiteAsset site2 = new TestSiteAsset();
         TestAssetAndItem assetItem1 = new TestAssetAndItem();
         
         try {
             setup.trackAdds();
         
             // We're creating a new site as we need to use the asset symbology for it and we don't
             // want to mess up existing / shared sites.
             // This SiteAsset will have an Asset Symbology flag
             site1.setAssetSymbologyCode(2);

             // 3 Character Prefix
             site1.setAssetSymbologyPrefix("FZ1");
             site1.setAssetSymbologyPrefixSize(3);

             // Now the total length
             // FZ1 = 3 characters + 5 more = 8 characters
             site1.setAssetSymbologyTotalLength(8);

             setup.add(site1);
        
             // We're creating a new site as we need to use the asset symbology for it and we don't
             // want to mess up existing / shared sites.
             // This SiteAsset will have an Asset Symbology flag
             site2.setAssetSymbologyCode(2);

             // 3 Character Prefix
             site2.setAssetSymbologyPrefix("FZ1");
             site2.setAssetSymbologyPrefixSize(3);

             // Now the total length
             // FZ1 = 3 characters + 5 more = 8 characters
             site2.setAssetSymbologyTotalLength(8);

             setup.add(site2);

             assetItem1.setBarcode("FZ10002A");
             setup.add(assetItem1, site1);
             long copyID = assetItem1.getCopyID();
             
             try{
                 
                 // First try and find it at this site
                 Copy copy = Copy.findByCopyBarcode(site1.getSiteID(), assetItem1.getBarcode(), 4);
                 assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
                 
                 // Look it up again at this site (should find it)
                 copy = Copy.findByCopyBarcode(site1.getSiteID(), assetItem1.getBarcode(), 4);
                 assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
             }
             catch(FinderException ex){
                 fail("Should have found one record");
             }

             // try to find it using the other site (should blow up)
             try {
                 // findByCopyBarcode takes no widening flag, so naming a site that does not hold
                 // the item must throw FinderException.
                 Copy copy = Copy.findByCopyBarcode(site2.getSiteID(), assetItem1.getBarcode(), 4);
                 fail("Should not have found copy as the siteID was specified and the item does NOT reside at this site.  Barcode: " 
                         + copy.getCopyBarcode() + "CopyID: " + copy.getCopyID());
             }
             catch(FinderException ex)
             {
                 ;
             }
             
             try {
                 Copy copy = Copy.findByCopyBarcode(site2.getSiteID(), assetItem1.getBarcode(), 4);
                 fail("Should not have found copy as the siteID was specified and the item does NOT reside at this site.  Barcode: " 
                         + copy.getCopyBarcode() + " CopyID: " + copy.getCopyID());
                }
             catch(FinderException ex)
             {
                 ;
             }
             
             
             // Try searching by identifier with Null for the siteID.
             // There is NO filtering because of no site
             // filtering will ONLY occur if there is a siteID.
             // Since a site was specified, in the prev methods, filtering DID take place.
             try{
                 
                 // With no site ID, no site filter applies and the copy is found.
                 Copy copy = Copy.findByCopyBarcode(null, assetItem1.getBarcode(), 4);
                 assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
                 
                 copy = Copy.findByCopyBarcode(null, assetItem1.getBarcode(), 4);
                 assertEquals("Should have found one record", copyID, copy.getCopyID().longValue());
             }
             catch(FinderException ex){
                 fail("Should have found one record");
             }

         } 
         finally {
             setup.removeAdds();
         }                    
     }

    public void testFindByBibIDSiteID() throws Exception {
           try {
              setup.trackAdds();
              
              TestSiteTextbook site2 = new TestSiteTextbook();
              setup.add(site2);

              // textcopy is at setup.
              TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
              setup.add(tbc);
              
              TestCopyTextbook copy2 = new TestCopyTextbook();
              TestCopyHelper.addCopy(site2.getSiteID(), tbc.getTestBib(), copy2);
              
              // The bib now has one copy at the setup site and one at site2. Filtering by the
              // setup site must return only the first.
              Collection<Copy> coll = Copy.findByBibIDSiteID(
                                            tbc.getTestBib().getBibID(), setup.getSiteID());
              assertEquals("should have 1 result", 1, coll.size());
              assertEquals("should have tbc copy",
                      tbc.getTestCopy().getCopyID(), 
                      coll.iterator().next().getCopyID());
           } finally {
              setup.removeAdds();
           }
     }
 
    /**
     * Test that duplicate barcodes aren't allowed for any particular site using the sortable barcode column.
     *    
     */
    public void testDuplicateBarcodesNotAllowedAtSite() throws Exception {

        try {
              setup.trackAdds();

              // Create a library barcode (LIBRARY, TEXTBOOK, ASSET have slightly different logic
              // so they need different sets of barcodes) - using add will calculate a sortable barcode
              TestBibAndCopy bibCopy = new TestBibAndCopy();
              setup.add(bibCopy);
              
              // The sortable barcode is read back from the database because setup.add computes it.
              // That stored value is what the inserts below try to reuse.
              String sortableLibrary = Copy.findByPrimaryKey(bibCopy.getCopyID()).getSortableCopyBarcode();

              // Create a Textbook barcode
              TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
              setup.add(textCopy);

              String sortableTextbook  = Copy.findByPrimaryKey(textCopy.getCopyID()).getSortableCopyBarcode();

              // Create an asset barcode
              TestAssetAndItem assetItem = new TestAssetAndItem();
              setup.add(assetItem);
              
              String sortableAsset = Copy.findByPrimaryKey(assetItem.getCopyID()).getSortableCopyBarcode();
      
              // Now try inserting a copy with each sortable barcode (one at a time)
              String sql = "INSERT INTO Copy \n" + 
                           "   (SiteID, BibID, CollectionType, Status, CircTypeID, Acquired, \n" +
                           "     DateLastAccountedFor, \n" + 
                           "     CopyID, CopyBarcode, SortableCopyBarcode ) \n" + 
                           "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                      
              // Set up the Prepared Statment 
              Connection conn = setup.getConnection();
              PreparedStatement pstmt = null;
              try{
                     // The ten parameters follow the column list. Column 3 is the collection type,
                     // set to 0 for library, 1 for textbook and 4 for asset in the three attempts
                     // below.
                     pstmt = conn.prepareStatement(sql);

                     // LIBRARY
                     Long copyID = DbUtil.getNextSEQ("sCopyID");
                     // Every attempt reuses bibCopy's site, bib and barcode. Only the collection
                     // type, circ type and sortable barcode change, and each insert must be
                     // refused.
                     pstmt.setLong(1, bibCopy.getSiteID());
                     pstmt.setLong(2, bibCopy.getBibID());
                     pstmt.setLong(3, 0L);
                     pstmt.setLong(4, 0L);
                     pstmt.setLong(5, bibCopy.getCircTypeID());
                     pstmt.setTimestamp(6, TimestampHelper.getNow());
                     pstmt.setTimestamp(7, TimestampHelper.getNow());
                     pstmt.setLong(8, copyID);
                     pstmt.setString(9, bibCopy.getBarcode());
                     pstmt.setString(10, sortableLibrary);
                     
                     try {
                         pstmt.execute();               
                         fail("Should not be able to add");
                     }
                     catch(Exception ex){
                         // we should hit the barcode validation trigger which is what we want / expect 
                     }

                     // TEXTBOOK
                     pstmt.setLong(1, bibCopy.getSiteID());
                     pstmt.setLong(2, bibCopy.getBibID());
                     pstmt.setLong(3, 1L);
                     pstmt.setLong(4, 0L);
                     pstmt.setObject(5, null);  // textbooks don't have a circ type
                     pstmt.setTimestamp(6, TimestampHelper.getNow());
                     pstmt.setTimestamp(7, TimestampHelper.getNow());

                     // The same copyID goes into all three inserts. This only works because each
                     // earlier insert is expected to be refused, so the ID is never taken.
                     pstmt.setLong(8, copyID);
                     pstmt.setString(9, bibCopy.getBarcode());
                     pstmt.setString(10, sortableTextbook);
                     
                     try {
                         pstmt.execute();               
                         fail("Should not be able to add");
                     }
                     catch(Exception ex){
                         // we should hit the barcode validation trigger which is what we want / expect 
                     }

                     // ASSET
                     sortableAsset = Copy.findByPrimaryKey(assetItem.getCopyID()).getSortableCopyBarcode();
                     // The asset attempt passes the asset's sortable barcode, read again from the
                     // database just before.
                     pstmt.setLong(1, bibCopy.getSiteID());
                     pstmt.setLong(2, bibCopy.getBibID());
                     pstmt.setLong(3, 4L);
                     pstmt.setLong(4, 0L);
                     pstmt.setObject(5, null);          // assets don't have a circ type
                     pstmt.setTimestamp(6, TimestampHelper.getNow());
                     pstmt.setTimestamp(7, TimestampHelper.getNow());

                     pstmt.setLong(8, copyID);
                     pstmt.setString(9, bibCopy.getBarcode());
                     pstmt.setString(10, sortableAsset);
                     
                     try {
                         pstmt.execute();               
                         fail("Should not be able to add");
                     }
                     catch(Exception ex){
                         // we should hit the barcode validation trigger which is what we want / expect 
                     }                 
             }
             finally{
                 // clean up the prepared statement
                 DbUtil.closeNoThrow(pstmt);
             }
        
            // Now create a new library copy and try to update it with another copy of the sortable barcode.  
            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            // The update path is tested on its own. The copy is created normally, then its
            // SortableCopyBarcode is set to a value already in use, and that must be rejected too.
            setup.add(bibCopy2);
            
            // Now try the update with our reference code
            // This should still generate a duplicate barcode error
            sql = "Update Copy set SortableCopyBarcode = N'" + 
                    sortableLibrary + 
                    "' WHERE copyid = " + bibCopy2.getCopyID(); 

            try{
                // This is the same check as the inserts above, but through an UPDATE; a successful
                // update fails the test.
                DbUtil.executeUpdate(conn, sql);
                fail("Should not be able to add");
            }
            catch(Exception ex){
                // we should hit the barcode validation trigger which is what we want / expect 
            }

            // Now create a new textbook copy and try to update it with another copy of the sortable barcode.
            TestTextbookBibAndCopy textCopy2 = new TestTextbookBibAndCopy();
            setup.add(textCopy2);
            
            sql = "Update Copy set SortableCopyBarcode = N'" + 
                    sortableTextbook + 
                    "' WHERE copyid = " + textCopy2.getCopyID(); 
                 
            try{
                DbUtil.executeUpdate(conn, sql);
                fail("Should not be able to add");
            }
            catch(Exception ex){
                // we should hit the barcode validation trigger which is what we want / expect 
            }        
            
            // Now create a new asset copy and try to update it with another copy of the sortable barcode.
            TestAssetAndItem assetItem2 = new TestAssetAndItem();
            setup.add(assetItem2);
            
            sql = "Update Copy set SortableCopyBarcode = N'" + 
                    sortableAsset + 
                    "' WHERE copyid = " + assetItem2.getCopyID(); 
                 
            try{
                DbUtil.executeUpdate(conn, sql);
                fail("Should not be able to add");
            }
            catch(Exception ex){
                // we should hit the barcode validation trigger which is what we want / expect 
            }        

        }
        finally {
            setup.removeAdds();
      }
  }
  }
