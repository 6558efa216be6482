package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import javax.ejb.FinderException;

/**
 * Tests for the Copy entity. They cover barcode duplicates by site and collection type,
 * hide-from-patron inheritance from the circ type, and that changing library, textbook or asset
 * details bumps the copy's Updated column. They also check that barcode finders accept a brace in
 * the search text.
 */
public final class CopyTest extends DestinyTestCase {

    private Long siteID;
    private static EntityTestSetup setup;
   
    public void testDuplicateBarcodesRespectsSiteAndCollectionType() throws Exception
    {
        final String BARCODE = "ASJDHKASJDH";
        Long copyID = null;
        Connection conn = setup.getConnection();
        try {
            setup.trackAdds();
            

            // add valid copies
            TestSite site = TestSite.createCombo_ALL();
            setup.add(site);
            TestBibAndCopy bibCopy = new TestBibAndCopy();
            bibCopy.setBarcode(BARCODE);
            setup.add(bibCopy);
            // The sortable form is read back from the stored copy so the raw SQL below writes
            // exactly what the entity derived for this barcode.
            String sortable = Copy.findByPrimaryKey(bibCopy.getCopyID()).getSortableCopyBarcode();
            
            TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            textCopy.setBarcode(BARCODE);
            setup.add(textCopy, site);
            TestAssetAndItem assetItem = new TestAssetAndItem();
            assetItem.setBarcode(BARCODE);
            setup.add(assetItem, site);

            
            
            // The combo site already holds a textbook copy and an asset item with this barcode,
            // and the default site holds a library copy with it. Inserting another row at the
            // combo site with collection type 0 must add exactly one row. Duplicates are therefore
            // only checked within the same site and collection type.
            String sql = 
                    "INSERT INTO Copy \n" +
                    "   (SiteID, BibID, CollectionType, Status, CircTypeID, Acquired, \n" +
                    "     DateLastAccountedFor, \n" +
                    "     CopyID, CopyBarcode, SortableCopyBarcode ) \n" +
                    "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";            
             
            PreparedStatement pstmt = null;
            try {
                pstmt = conn.prepareStatement(sql);
                // The raw insert bypasses Copy.create, so the CopyID is taken from the same
                // sequence by hand.
                copyID = DbUtil.getNextSEQ("sCopyID"); 
                pstmt.setLong(1, site.getSiteID());
                pstmt.setLong(2, bibCopy.getBibID());
                pstmt.setLong(3, 0L);
                pstmt.setLong(4, 0L);
                pstmt.setLong(5, bibCopy.getCircTypeID());
                pstmt.setTimestamp(6, TimestampHelper.getNow());
                pstmt.setTimestamp(7, TimestampHelper.getNow());
                pstmt.setLong(8, copyID);
                pstmt.setString(9, bibCopy.getBarcode());
                pstmt.setString(10, sortable);
                int count = pstmt.executeUpdate();
                assertEquals("Nothing added", 1, count);
                // This row was inserted by raw SQL rather than setup.add, so it is deleted here
                // instead of being left to removeAdds.
                DbUtil.executeUpdate(conn, "DELETE From Copy WHERE CopyID = " + copyID);
            } finally {
                DbUtil.closeNoThrow(pstmt);
            }
            
            //*****************************************************************
            // test updating 
            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            setup.add(bibCopy2, site);
            // The update path must also allow the duplicate at the combo site. Exactly one row is
            // expected to change.
            sql = "Update Copy set CopyBarcode = N'" + BARCODE + "', SortableCopyBarcode = N'" + sortable 
                    + "' WHERE copyid = " + bibCopy2.getCopyID();
            int count = DbUtil.executeUpdateWithCount(conn, sql);
            assertEquals("Nothing changed", 1, count);
            // The row was changed behind the entity layer. Without invalidating, findByPrimaryKey
            // could return the cached copy with the old barcode.
            EJBHelper.invalidateEntityCache(Copy.class, bibCopy2.getCopyID());
            Copy c = Copy.findByPrimaryKey(bibCopy2.getCopyID());
            assertEquals("Wrong barcode", BARCODE, c.getCopyBarcode());
            assertEquals("Wrong sortable", sortable, c.getSortableCopyBarcode());
          
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testDuplicateBarcodesNotAllowedAtMediaSite() throws Exception
    {
        try {
            setup.trackAdds();
            

            // add valid copies
            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);
            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy, mediaSite);
            String sortable = Copy.findByPrimaryKey(bibCopy.getCopyID()).getSortableCopyBarcode();
            
            Long copyID = DbUtil.getNextSEQ("sCopyID");

            
            // At the media site the same barcode and sortable barcode already belong to bibCopy.
            // This insert, with collection type 2, is expected to be rejected by the database.
            String sql = 
                    "INSERT INTO Copy \n" +
                    "   (SiteID, BibID, CollectionType, Status, Acquired, \n" +
                    "     DateLastAccountedFor, \n" +
                    "     CopyID, CopyBarcode, SortableCopyBarcode ) \n" +
                    "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";            
             
            Connection conn = setup.getConnection();
            PreparedStatement pstmt = null;
            try {
                pstmt = conn.prepareStatement(sql);
                pstmt.setLong(1, bibCopy.getSiteID());
                pstmt.setLong(2, bibCopy.getBibID());
                pstmt.setLong(3, 2L);
                pstmt.setLong(4, 0L);
                pstmt.setTimestamp(5, TimestampHelper.getNow());
                pstmt.setTimestamp(6, TimestampHelper.getNow());
                pstmt.setLong(7, copyID);
                pstmt.setString(8, bibCopy.getBarcode());
                pstmt.setString(9, sortable);
                try {
                    pstmt.execute();
                    // fail() throws an Error, which catch (Exception) does not catch. So an insert
                    // that succeeds still fails the test, and any exception from execute() counts
                    // as the expected rejection.
                    fail("Should not be able to add");
                } catch (Exception ex) {}               
            } finally {
                DbUtil.closeNoThrow(pstmt);
            }
            
            //*****************************************************************
            // test updating 
            TestBibAndCopy bibCopy2 = new TestBibAndCopy();
            setup.add(bibCopy2, mediaSite);

            // Only SortableCopyBarcode is set to the existing value. Rejection here shows the
            // media-site check applies to that column on update, not just on insert.
            sql = "Update Copy set SortableCopyBarcode = N'" + sortable 
                    + "' WHERE copyid = " + bibCopy2.getCopyID();
            try {
                DbUtil.executeUpdate(conn, sql);
                fail("Should not be able to add");
            } catch (Exception ex) {}
          
        } finally {
            setup.removeAdds();
        }
    }
    
    
    public void testCopyValueIsHidden() throws Exception
    {
        try {
            setup.trackAdds();
            // The circ type is marked hidden from patrons. A copy created with it must report
            // hidden both on the entity and on its value object.
            TestCircType circ = TestCircType.getInstance();
            circ.setHideFromPatron(true);
            setup.add(circ);
            TestBib bib = new TestBib();
            setup.add(bib);
            Copy c = Copy.create(siteID, bib.getBibID(), "asdf", circ.getCircTypeID());
            assertTrue("Copy should be hidden", c.isHideFromPatron());
            assertTrue("CopyVal should be hidden", c.getCopyValue().isHideFromPatron());
        } finally {
            setup.removeAdds();
        }
    }

    public void testCopySetLibValueUpdatesCopyTimestampAndLibStuff() throws Exception
    {
        Copy c1 = null;

        TestBibAndCopy tbc = new TestBibAndCopy();
        Connection conn = null;
        try
        {
            setup.add(tbc);
            conn = setup.getConnection();

            Timestamp updated = null;
            CopyVO copyVO = (CopyVO) EJBHelper.getVO(CopyVO.class);

            // test setting CopyValue
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            // Waits a second so the Updated value written below can be strictly later than the one
            // captured above. Timestamp.after() is false for equal values.
            Thread.sleep(1000);
            copyVO = c1.getCopyValue();
            copyVO.getCopyLibraryValue().setCopyNumber("first");
            c1.setCopyValue(copyVO);
            EJBHelper.update(c1);
            // Exactly one copylibrary row must carry the new copy number. This shows the nested
            // library value was written through setCopyValue.
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'first'"));
            // Reads Updated straight from the table so the assertion checks what was persisted,
            // not the entity's in-memory value.
            Timestamp latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyLibrary
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            CopyLibrary copyLib = c1.getCopyLibrary();
            copyLib.setCopyNumber("second");
            c1.setCopyLibrary(copyLib);
            // update returns the entity to keep using, so c1 is replaced with it.
            c1 = (Copy) EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'second'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyLibraryValue
            CopyLibraryVO libValue = (CopyLibraryVO) EJBHelper.getVO(CopyLibraryVO.class);
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            libValue = c1.getCopyLibraryValue();
            libValue.setCopyNumber("third");
            c1.setCopyLibraryValue(libValue);
            c1 = (Copy) EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'third'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
        }
        finally
        {
            EntityTestSetup.remove(tbc);
        }
    }

    public void testCopySetLibValueUpdatesCopyTimestampAndLibStuffWhenMedia() throws Exception
    {
        Copy c1 = null;

        TestBibAndCopy tbc = new TestBibAndCopy();
        Connection conn = null;
        TestSiteMedia tsm = new TestSiteMedia();
        try
        {
            setup.add(tsm);
            setup.add(tbc, tsm);
            conn = setup.getConnection();

            Timestamp updated = null;
            CopyVO copyVO = (CopyVO) EJBHelper.getVO(CopyVO.class);

            // test setting CopyValue
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            copyVO = c1.getCopyValue();
            copyVO.getCopyLibraryValue().setCopyNumber("media1");
            c1.setCopyValue(copyVO);
            EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'media1'"));
            Timestamp latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyLibrary
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            CopyLibrary copyLib = c1.getCopyLibrary();
            copyLib.setCopyNumber("media2");
            c1.setCopyLibrary(copyLib);
            c1 = (Copy) EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'media2'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));

            // test setting CopyLibraryValue
            CopyLibraryVO libValue = (CopyLibraryVO) EJBHelper.getVO(CopyLibraryVO.class);
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            libValue = c1.getCopyLibraryValue();
            libValue.setCopyNumber("media3");
            c1.setCopyLibraryValue(libValue);
            c1 = (Copy) EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copylibrary where copynumber = 'media3'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
        }
        finally
        {
            EntityTestSetup.remove(tbc);
        }
    }

    public void testCopySetTextbookValueUpdatesCopyTimestampAndTextbookStuff() throws Exception
    {
        Copy c1 = null;
        
        TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
        Connection conn = null;
        TestSiteTextbook txt = new TestSiteTextbook();
        try {
            setup.add(txt);
            setup.add(tbc, txt);
            conn = setup.getConnection();
            
            Timestamp updated = null;
            CopyVO copyVO = (CopyVO) EJBHelper.getVO(CopyVO.class);
            
            // test setting CopyValue
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            copyVO = c1.getCopyValue();
            // The billed amounts 30, 60 and 90 differ per step, so each count query matches only
            // the row written by that step's setter.
            copyVO.getCopyTextbookValue().setBilledAmount(new Long(30));
            c1.setCopyValue(copyVO);
            EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copytextbook where billedAmount = 30"));
            Timestamp latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
    
            // test setting CopyTextbook
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            CopyTextbook copyTxt = c1.getCopyTextbook();
            copyTxt.setBilledAmount(new Long(60));
            c1.setCopyTextbook(copyTxt);
            c1 = (Copy) EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copytextbook where billedAmount = 60"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
            
            // test setting CopyTextbookValue
            CopyTextbookVO txtValue = (CopyTextbookVO) EJBHelper.getVO(CopyTextbookVO.class);
            c1 = Copy.findByPrimaryKey(tbc.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            txtValue = c1.getCopyTextbookValue();
            txtValue.setBilledAmount(new Long(90));
            c1.setCopyTextbookValue(txtValue);
            c1 = (Copy) EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copytextbook where billedamount = 90"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
        }
        finally
        {
            EntityTestSetup.remove(tbc);
        }
    }
    
    public void testCopySetAssetUpdatesCopyTimestampAndAssetStuff() throws Exception
    {
        Copy c1 = null;
        
        TestAssetAndItem tai = new TestAssetAndItem();
        Connection conn = null;
        TestSiteAsset tsa = new TestSiteAsset();
        try {
            setup.add(tsa);
            setup.add(tai, tsa);
            conn = setup.getConnection();
            
            Timestamp updated = null;
            CopyVO copyVO = (CopyVO) EJBHelper.getVO(CopyVO.class);
            
            // test setting CopyValue
            c1 = Copy.findByPrimaryKey(tai.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            copyVO = c1.getCopyValue();
            // Each step writes a different district ID, so each count query tells which setter
            // reached the CopyAsset row.
            copyVO.getCopyAssetValue().setDistrictID("thing 1");
            c1.setCopyValue(copyVO);
            EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CopyAsset WHERE districtID = 'thing 1'"));
            Timestamp latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
            
            // test setting asset value on copy
            c1 = Copy.findByPrimaryKey(c1.getCopyID());
            copyVO = c1.getCopyValue();
            updated = c1.getUpdated();
            Thread.sleep(1001);
            CopyAssetVO tempCopyAssetValue=copyVO.getCopyAssetValue();
            tempCopyAssetValue.setDistrictID("thing x");
            copyVO.setCopyAssetValue(tempCopyAssetValue);
            c1.setCopyValue(copyVO);
            EJBHelper.forceWrite();
            c1 = Copy.findByPrimaryKey(c1.getCopyID());            
    
            // test setting CopyAsset
            c1 = Copy.findByPrimaryKey(tai.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            CopyAsset copyAsset = c1.getCopyAsset();
            copyAsset.setDistrictID("thing 2");
            c1.setCopyAsset(copyAsset);
            c1 = (Copy) EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CopyAsset WHERE districtID = 'thing 2'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
            
            // test setting CopyAssetValue
            CopyAssetVO assetValue = (CopyAssetVO) EJBHelper.getVO(CopyAssetVO.class);
            c1 = Copy.findByPrimaryKey(tai.getCopyID());
            updated = c1.getUpdated();
            Thread.sleep(1000);
            assetValue = c1.getCopyAssetValue();
            assetValue.setDistrictID("thing 3");
            c1.setCopyAssetValue(assetValue);
            c1 = (Copy) EJBHelper.update(c1);
            assertEquals(1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM  copyasset where districtid = 'thing 3'"));
            latestUpdated = null;
            latestUpdated = getUpdatedFromDb(conn, c1.getCopyID());
            assertTrue("Copy updated date should have changed", latestUpdated.after(updated));
        }
        finally
        {
            EntityTestSetup.remove(tai);
        }
    }

    public void testFindByCopyBarcodeLibrary_BracketsDontBlowUp() throws Exception {
        try {
            // The brace must not break the finder's query. Only FinderException, meaning no match,
            // is accepted; any other exception propagates and fails the test.
            Copy.findByCopyBarcode(setup.getSiteID(), "T {123", 0);
            fail("Should not blow any other exception");
        } catch (FinderException ex) {
        }
    }

    public void testFindByCopyBarcodeAsset_BracketsDontBlowUp() throws Exception {
        try {
            // Same brace check as the library finder, for asset barcodes.
            Copy.findByAssetBarcode("T {123");
            fail("Should not blow any other exception");
        } catch (FinderException ex) {
        }
    }

    public void testFindByCopyBarcodeForIll_BracketsDontBlowUp() throws Exception {
        // The ILL finders must return an empty collection, not null and not an exception, for a
        // barcode with a brace that matches nothing.
        Collection<Copy> copies = Copy.findByCopyBarcodeForIll(new Long(100), "T {123");
        assertNotNull(copies);
        assertEquals("should be empty", 0, copies.size());
    }

    public void testFindByCopyBarcodeForIllCheckin_BracketsDontBlowUp() throws Exception {
        Collection<Copy> copies = Copy.findByCopyBarcodeForIllCheckin(new Long(100), "T {123");
        assertNotNull(copies);
        assertEquals("should be empty", 0, copies.size());
    }

    /**
     * Returns null when no copy has this ID. The callers' after() call would then throw and fail
     * the test.
     */
    private Timestamp getUpdatedFromDb(Connection conn, Long copyID)
            throws SQLException
    {
        ResultSet rs = null;
        Statement stmt = null;

        stmt = conn.createStatement();
        rs = stmt.executeQuery("SELECT updated from copy where copyid = " + copyID);
        Timestamp result = null;
        if (rs.next())
        {
            result = rs.getTimestamp(1);
        }
        return result;
    }
}
