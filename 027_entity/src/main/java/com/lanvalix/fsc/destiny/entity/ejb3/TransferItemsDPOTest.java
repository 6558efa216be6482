/*
 * Exercises TransferItems creation and its finders against a database seeded through the shared
 * EntityTestSetup fixture. Each test builds test-data objects (sites, textbook bibs and copies,
 * transfers, users) and hands them to setup.add. It then links copies to transfers, calls a
 * TransferItems finder and checks the size, order or content of the result. Most tests call
 * setup.trackAdds before seeding and setup.removeAdds in a finally block, so rows added during the
 * test are removed even when an assertion fails; the asset barcode test removes its rows one by
 * one instead. The static setup is only assigned in suite(), so the tests must run through that
 * suite.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestTransferItems;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Junit test suite for TransferItems.
 */
public final class TransferItemsDPOTest 
    extends DestinyTestCase
{
    //==============CONSTANTS============================

    // Constants needed for the test framework. 
    // These are public static so that the runner can access them
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    
    
    /**
     * Shared fixture for every test method. It stays null until suite() assigns it, so a test
     * method invoked without going through suite() fails with a NullPointerException on its first
     * setup call.
     */
    private static EntityTestSetup setup = null;
    //=============CONSTRUCTORS==========================

    public TransferItemsDPOTest( String name )
    {
        super(name);
    }
    
    //===========OVERRIDES===============================
    /**
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    public void setUp()
        throws Exception
    {
        super.setUp();

    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    public void tearDown()
        throws Exception
    {
        super.tearDown();
    }
    
    //=============TEST CASES============================
    /**
     * Protect the create() method.
     * @throws Exception
     */
    public void testCreate() throws Exception
    {
        try {
            // Start tracking, so everything passed to setup.add from here on is removed by
            // removeAdds in the finally block.
            setup.trackAdds();
            TestSiteLibrary site2 = new TestSiteLibrary();
            setup.add(site2);
            TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
            setup.add(tbc);

            // A transfer from the fixture's own site to the second site. create below needs
            // tt.getTransferID(), so the transfer is added before it.
            TestTransfer tt = TestTransfer.getInstance(1);
            tt.setFromSiteID( setup.getSiteID() );
            tt.setToSiteID( site2.getSiteID() );

            setup.add(tt);
            
            TransferItems ti = TransferItems.create(tt.getTransferID(),
                                                    tbc.getBibID(),
                                                    tbc.getCopyID(),
                                                    null);
            // Only a non-null result is checked; the created row is not looked up again.
            assertNotNull(ti);
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test findByTransferIDNotReceived() and make sure no Barcode
     * copy in Transferitems for CopyID no longer in Copytable
     * @throws Exception
     */
    public void testFindByTransferIDNotReceived_WithDeletedCopies()
        throws Exception
    {
        // These objects are built before trackAdds, but nothing is stored until the setup.add and
        // TestCopyHelper calls inside the try.
        TestTransfer transfer = TestTransfer.getInstance(1);
        TestTransferItems[] items = TestTransferItems.createArray(2);
        TestTextbookBibAndCopy[] textCopy = TestTextbookBibAndCopy.createArray( 2 );
        TestDistrictUser user = TestDistrictUser.getInstance(false, false, false, true, false);

        try{
            setup.trackAdds();

            // Only the bibs are added here; the copies are attached below through addCopyToNoSite,
            // after their barcode and status are set.
            setup.add(textCopy[0].testBib);
            setup.add(textCopy[1].testBib);

            setup.add(user);

            transfer.setToSiteID( setup.getSiteID() );
            setup.add( transfer );            

            //first bib/copies pair
            textCopy[0].setBarcode(null);
            textCopy[0].setStatus(CopySpecs.STATUS_IN_TRANSIT);
            TestCopyHelper.addCopyToNoSite(textCopy[0].testBib,  textCopy[0].testCopy);                        
            
            //second bib/copies pair
            textCopy[1].setBarcode(null);
            textCopy[1].setStatus(CopySpecs.STATUS_IN_TRANSIT);
            TestCopyHelper.addCopyToNoSite( textCopy[1].testBib,  textCopy[1].testCopy );
                        
            // Two transfer items on the same transfer, one per copy, stored together by passing
            // the array to setup.add.
            items[0].setCopyID( textCopy[0].getCopyID() );
            items[0].setTransferID( transfer.getTransferID() );
            items[1].setCopyID( textCopy[1].getCopyID() );
            items[1].setTransferID( transfer.getTransferID() );
            setup.add( items );

            //Remove the second copy
            EntityTestSetup.remove(textCopy[1].testCopy);

            //Check result
            Collection<TransferItems> c = TransferItems.findByTransferIDNotReceived( transfer.getTransferID() );
            // Two items were added, but only the one whose copy still exists is expected to come
            // back.
            assertEquals( 1, c.size() );
            TransferItems item = c.iterator().next();

            // The remaining item is identified by both the copy ID and the bib ID of the first
            // pair.
            assertEquals( "CopyID", textCopy[0].getCopyID(), item.getCopyID() );
            assertEquals( "bibid", textCopy[0].testBib.getBibID(), item.getBibID() );
        } finally {
            setup.removeAdds( );
        }
    }
    

    
    /**
     * Test findActiveTransferItemByCopyID()
     * @throws Exception
     */
    public void testFindActiveTransferItemByCopyID()
        throws Exception
    {
        // Two transfers are prepared: the first brings the copies onto the fixture site, the
        // second sends the first copy on from the fixture site to site2.
        TestTransfer transfer1 = TestTransfer.getInstance(1);
        TestTransfer transfer2 = TestTransfer.getInstance(1);
        TestSiteTextbook site2 = new TestSiteTextbook();
        TestTextbookBibAndCopy[] textCopy = TestTextbookBibAndCopy.createArray(2);
        TestDistrictUser user = TestDistrictUser.getInstance(false, false, false, true, false);

        try{
            setup.trackAdds();

            setup.add(site2);
            setup.add(textCopy[0].testBib);
            setup.add(textCopy[1].testBib);

            TestCopyHelper.addCopyToNoSite( textCopy[0].getTestBib(),  textCopy[0].getTestCopy() );
            TestCopyHelper.addCopyToNoSite( textCopy[1].getTestBib(),  textCopy[1].getTestCopy() );

            setup.add(user);

            //Try making a finder of one copy based on no transfer
            try {
                // No transfer references the copy yet, so the finder is expected to throw
                // FinderException; reaching fail means it returned a result instead.
                TransferItems.findActiveTransferItemByCopyID( textCopy[0].getCopyID() );
                fail("Should throw finder exception");
            }
            catch (FinderException ex) {
                //This is expected
            }

            transfer1.setToSiteID( setup.getSiteID() );
            transfer1.setFromSiteID(null);
            // transfer1 gets items for the copies in textCopy; the item for textCopy[0] is then
            // looked up by its business key.
            transfer1.addTransferItems( textCopy );
            setup.add( transfer1 );

            //Change the status of a TransferItems
            TransferItems item = TransferItems.findByBusinessKey( new TransferItemsBusinessKey(transfer1.getTransferID(),
                                                                                               textCopy[0].getCopyID(),
                                                                                               null) );
            // The item in transfer1 is marked received, and its copy made available, before the
            // copy is sent out again in transfer2.
            item.setStatus(TransferItemsSpecs.STATUS_RECEIVED);
            // The instance that update returns replaces the old reference, and the same is done
            // for the copy below.
            item = EJBHelper.update(item);

            //Change the Copy status to 0
            Copy c = Copy.findByPrimaryKey( textCopy[0].getCopyID() );
            c.setStatus(CopySpecs.STATUS_AVAILABLE);
            c = EJBHelper.update( c );

            transfer2.setFromSiteID( setup.getSiteID() );
            transfer2.setToSiteID( site2.getSiteID() );
            transfer2.addTransferItems( textCopy[0].getTestCopy() );
            setup.add( transfer2 );

            //Try to find the copy by copyID, should be two copies
            Collection<TransferItems> col = TransferItems.findByCopyID(c.getCopyID());
            // One item per transfer: the received item in transfer1 and the new one in transfer2.
            assertEquals( 2, col.size() );

            // Both items for the copy exist, but the finder is expected to return only the one in
            // transfer2, not the received one in transfer1.
            item = TransferItems.findActiveTransferItemByCopyID( c.getCopyID() );
            assertEquals( "Should be a part of transfer2",
                          transfer2.getTransferID(),
                          item.getTransferID() );

        } finally {
            setup.removeAdds( );
        }
    }

    /**
     * Runs the same checks twice, once for each prefix value, so the finder's behaviour is
     * verified under both.
     */
    public void testFindByCopyBarcodeWithAssets() throws Exception {
        impl_FindByCopyBarcodeWithAssets("X ");
        impl_FindByCopyBarcodeWithAssets("T ");
    }
    
    /**
     * Seeds an asset site and an asset item whose copy barcode is "10", and puts the item on a
     * transfer. It then checks which barcode strings findByCopyBarcode accepts under the given
     * prefix. Nothing is tracked, so the finally block removes each row explicitly.
     */
    private void impl_FindByCopyBarcodeWithAssets(String preferredLanvalixClassicTextbookPrefix) throws Exception {
        TestSiteAsset assetSite = new TestSiteAsset();
        Transfer bean = null;
        TransferItems item = null;
        TestAssetAndItem assetItem = new TestAssetAndItem();
        assetItem.item.setCopyBarcode("10");
        try {
            setup.add(assetSite);
            setup.add(assetItem, assetSite);
            // Both the from-site and the to-site are the same asset site.
            bean = Transfer.create(assetSite.getSiteID(),
                                   assetSite.getSiteID(),
                                   4 );
            item = TransferItems.create(bean.getTransferID(),
                                        assetItem.getBibID(),
                                        assetItem.getCopyID(),
                                        null);
            try {
                // A quoted string that is not the item's barcode must not match.
                TransferItems.findByCopyBarcode(bean.getTransferID(), "'asdf'", preferredLanvalixClassicTextbookPrefix);
                fail("Should not be found");
            }
            catch (FinderException fex) {
                //expected, do nothing
            }
            try {
                // The barcode with an "X " prefix must not match the asset item, even on the run
                // where the prefix argument is also "X ".
                TransferItems.findByCopyBarcode(bean.getTransferID(), "X 10", preferredLanvalixClassicTextbookPrefix);
                fail("Should not be found");
            }
            catch (FinderException fex) {
                //expected, do nothing
            }
            try {
                // A "P " prefix on the barcode must not match either.
                TransferItems.findByCopyBarcode(bean.getTransferID(), "P 10", preferredLanvalixClassicTextbookPrefix);
                fail("Should not be found");
            }
            catch (FinderException fex) {
                //expected, do nothing
            }

            // do we see the item by having the barcode permuated
            try {
                // A leading zero is not ignored: "010" must not find the item stored as "10".
                TransferItems.findByCopyBarcode(bean.getTransferID(), "010", preferredLanvalixClassicTextbookPrefix);
                fail("Should not be found");
            }
            catch (FinderException fex) {
                //expected, do nothing
            }

            // Only the barcode that the test data reports for the item is expected to find it. The
            // found item is then marked received and saved.
            TransferItems items = TransferItems.findByCopyBarcode(bean.getTransferID(),
                                                assetItem.getBarcode(),  preferredLanvalixClassicTextbookPrefix);
            items.setStatus(TransferItemsSpecs.STATUS_RECEIVED);
            items = EJBHelper.update(items);
        } finally {
            EntityTestSetup.remove(assetItem);
            EntityTestSetup.remove(assetSite);
            // item and bean are still null if a create call failed before assigning them; they are
            // passed to removeNoThrow either way.
            EJBHelper.removeNoThrow(item);
            EJBHelper.removeNoThrow(bean);
        }
    }

    public void testFindByTransferIDAndBibID()
        throws Exception
    {
        TestTransfer transfer = TestTransfer.getInstance(1);
        TestTextbookBibAndCopy[] textCopy = TestTextbookBibAndCopy.createArray( 2 );

        try {
            setup.trackAdds();
            // The whole array of bibs and copies is added in one call, then both copies are put on
            // one transfer.
            setup.add(textCopy);
            transfer.setToSiteID( setup.getSiteID() );
            transfer.addTransferItems( textCopy);
            setup.add( transfer );

            // With a bib ID, only the second copy's item is expected back; the Integer argument is
            // 0 in both finder calls.
            Collection<TransferItems> c = TransferItems.findByTransferID(transfer.getTransferID(), new Integer(0),
                    textCopy[1].getBibID());
            assertEquals(1, c.size());
            TransferItems item = c.iterator().next();
            assertEquals("CopyID", textCopy[1].getCopyID(), item.getCopyID());
            assertEquals("bibid", textCopy[1].testBib.getBibID(), item.getBibID());

            // With null for the bib ID, the same call is expected to return both items on the
            // transfer.
            c = TransferItems.findByTransferID( transfer.getTransferID(), new Integer(0), null);
            assertEquals(2, c.size());

        } finally {
            setup.removeAdds();
        }
    }

    
    
    public void testFindActiveTransferItemsByBibIDAndUnknownBarcode()
        throws Exception
    {
        TestTransfer transfer = TestTransfer.getInstance(1);
        TestTransfer transfer2 = TestTransfer.getInstance(1);
        TestTextbookBibAndCopy[] textCopy = TestTextbookBibAndCopy.createArray( 3 );
        TestCopyTextbook[] copies = TestCopyTextbook.createArray(3);
        TestCopyTextbook[] copies2 = TestCopyTextbook.createArray(2);
        TestCopyTextbook[] copies3 = TestCopyTextbook.createArray(1);

        try {
            setup.trackAdds();

            //Second site for a transfer to another site
            TestSiteTextbook site2 = new TestSiteTextbook();
            // The second site holds an unknown-barcode copy of a separate bib on its own transfer.
            // That copy must not appear in the fixture-site search below.
            setup.add( site2 );

            //Create a unknown barcode copy so it can be added to transfer
            TestTextbookBibAndCopy textCopy2 = new TestTextbookBibAndCopy();
            textCopy2.getTestCopy().setUnknownBarcode(true);
            textCopy2.getTestCopy().setBarcode( null );
            setup.add( textCopy2, site2  );
            TestTransfer transferOffsite = TestTransfer.getInstance(1);
            transferOffsite.setToSiteID(site2.getSiteID());
            transferOffsite.addTransferItems(textCopy2);
            setup.add(transferOffsite);

            //create three bibs whose copies have no barcode
            textCopy[0].getTestCopy().setBarcode( null );
            textCopy[1].getTestCopy().setBarcode( null );
            textCopy[2].getTestCopy().setBarcode( null );
            // Three bibs, each with one copy whose barcode is cleared; only textCopy[1]'s bib is
            // searched below.
            setup.add( textCopy );

            //create six more copies, three have unknown barcodes,
            //and add them to the first two bibs
            copies[0].setBarcode( null );
            copies[1].setBarcode( null );

            copies[2].setBarcode( null );
            copies[2].setUnknownBarcode( true );
            TestCopyHelper.addCopies( setup.getSiteID(), textCopy[0].getBibID(), copies );

            copies2[0].setBarcode( null );

            copies2[1].setBarcode( null );
            copies2[1].setUnknownBarcode( true );
            TestCopyHelper.addCopies( setup.getSiteID(), textCopy[1].getBibID(), copies2 );

            copies3[0].setBarcode( null );
            copies3[0].setUnknownBarcode( true );
            // copies3 is a separate array, so its copy goes on the first transfer while copies2
            // goes on the second. Bib 1 therefore has unknown-barcode copies on two different
            // transfers.
            TestCopyHelper.addCopies( setup.getSiteID(), textCopy[1].getBibID(), copies3 );

            transfer.setToSiteID( setup.getSiteID() );

            // The first transfer gets the three bib copies, all of copies and copies3; copies2
            // goes on transfer2. Both transfers go to the fixture site.
            transfer.addTransferItems( textCopy );
            transfer.addTransferItems( copies );
            transfer.addTransferItems( copies3 );
            setup.add( transfer );

            transfer2.setToSiteID(setup.getSiteID());
            transfer2.addTransferItems( copies2 );
            setup.add( transfer2 );

            //find active transfer items by BibID and unknown barcode
            Collection<TransferItems> c = TransferItems.findActiveTransferItemsByBibIDAndUnknownBarcode( textCopy[1].getBibID(),
                    setup.getSiteID());
            // Trace for bib 1 at the fixture site: its copies are textCopy[1], copies2[0],
            // copies2[1] and copies3[0]. Only copies2[1] and copies3[0] were flagged unknown, so
            // two items are expected. copies[2] is also flagged but belongs to bib 0, and
            // textCopy2 sits at site2.
            assertEquals( 2, c.size()  );

            //Check results
            Iterator<TransferItems> iter =  c.iterator();
            TransferItems item = iter.next();
            // The test relies on result order: copies3[0], on the first transfer, comes before
            // copies2[1], on transfer2.
            assertEquals( "CopyID", copies3[0].getCopyID(), item.getCopyID() );
            assertEquals( "bibid", textCopy[1].testBib.getBibID(), item.getBibID() );

            item = iter.next();
            assertEquals( "CopyID", copies2[1].getCopyID(), item.getCopyID() );
            assertEquals( "bibid", textCopy[1].testBib.getBibID(), item.getBibID() );


        } finally {

            //remove tracked entities
            setup.removeAdds( );
        }
    }

    
    
    /** tests finding transfer items by business key (transferID and copyID) */
    public void testFindByPrimaryKeyFindsRightTransferItems() throws Exception
    {
        TestTransfer transfer = TestTransfer.getInstance(1);
        TestTransfer transfer2 = TestTransfer.getInstance(1);
        
        TestTextbookBibAndCopy[] textCopy = TestTextbookBibAndCopy.createArray( 2 );

        TestSiteTextbook site1 = new TestSiteTextbook();
        TestSiteTextbook site2 = new TestSiteTextbook();

        //allow duplicate barcodes
        TestConfigDistrict confDist = TestConfigDistrict.getInstance();
        
        try {
            setup.trackAdds();

            confDist.setPreventDuplicateBarcodes(false);
            setup.add(confDist);
            
            setup.add(site1);
            setup.add(site2);

            setup.add( textCopy ,  site1);

            // Both transfers carry the same two copies to site2, so each copy has one item per
            // transfer. Only the transfer ID in the business key tells those items apart.
            transfer.setToSiteID( site2.getSiteID() );
            transfer.addTransferItems( textCopy );
            setup.add( transfer );


            transfer2.setToSiteID( site2.getSiteID() );
            transfer2.addTransferItems( textCopy );
            setup.add( transfer2 );

            // The business key is made of the transfer ID, the copy ID and a null third part.
            TransferItems item = TransferItems.findByBusinessKey( new TransferItemsBusinessKey(transfer.getTransferID(),
                                                            textCopy[0].getCopyID(),
                                                            null) );            
            assertEquals("transferID", transfer.getTransferID(), item.getTransferID());
            assertEquals("copyID", textCopy[0].getCopyID(), item.getCopyID());

            //delete the parent transfer of this transfer item
            Transfer.findByPrimaryKey( transfer.getTransferID() ).remove();

            //lets be friendly to the caching paradigm and invalidate it.
            EJBHelper.invalidateEntityCache(TransferItems.class);

            try {
                // Once the parent transfer is removed and the entity cache invalidated, the same
                // key must no longer resolve.
                item = TransferItems.findByBusinessKey( new TransferItemsBusinessKey(transfer.getTransferID(),
                                                            textCopy[0].getCopyID(),
                                                            null));
                fail("should not find a transferItem");
            } catch(FinderException ex) {
                //this is expected.
            }

            // The matching item on transfer2 must still be found after the first transfer is
            // removed.
            item = TransferItems.findByBusinessKey( new TransferItemsBusinessKey(transfer2.getTransferID(),
                                                    textCopy[0].getCopyID(),
                                                    null));
            assertEquals("transferID", transfer2.getTransferID(), item.getTransferID());
            assertEquals("copyID", textCopy[0].getCopyID(), item.getCopyID());

        
        } finally {
            setup.removeAdds();
        }    
        
    }

    //===============TEST SUITE METHODS==================
    
    /** Runs the TransferItemsDPOTest test suite */
    public static void main(String[] args) throws Exception {
        // Runs this class alone through DestinyTestRunner, by class name.
        String[] testCaseName = new String[] { TransferItemsDPOTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    public static Test suite() 
    {
        // newSuite starts empty, so countTestCases() is 0 here and control reaches
        // getSpecificTestMethods whatever test_type holds.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if ( testType == null 
               && newSuite != null 
               && newSuite.countTestCases() >= 1 )
        {
            //run them in TestCase order
        }
        else
        {
            newSuite = getSpecificTestMethods(TransferItemsDPOTest.class);
        }
         // Wrapping the suite in EntityTestSetup and storing it in the static field gives every
         // test method its shared fixture. The wrapper, not the bare suite, goes back to the
         // runner.
         setup = new EntityTestSetup(newSuite);
        return setup;
    }
    

    
}
