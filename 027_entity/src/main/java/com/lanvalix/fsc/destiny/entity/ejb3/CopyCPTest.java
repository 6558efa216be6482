/*
 * Runs copy scenarios in consortium mode, switching the active library between a state repository
 * and a district member to see how copies made in each relate to state IDs. Tests register the
 * repository and member with the static BibMasterTestSetup, then call useMe or useConsortiumMember
 * to choose which library later entity calls act in. When member data has to appear on the
 * repository side, they run state synchronization. One test decodes the ModifiedFields bitmask
 * from StateSyncQueue with getUpdatedColumns to see which Copy columns an update flagged.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopies;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CopyCPTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";
    /**
     * Assigned in suite(), it provides fixture tracking, the connection, the site and circ type
     * IDs, and on-demand synchronization to every test.
     */
    private static BibMasterTestSetup setup = null;

    /*
     * Constructor
     *
     */
    public CopyCPTest(String Name_)
    {
        super(Name_);

    } // end of CopyCPTest constructor


    /*
     * Test Add Copy To State Repository
     */
    public void testAddTextbookCopyToStateRepository()
        throws Exception
    {
        // Create a state repository and lib member to manage textbooks.
        TestStateRepository repository = TestStateRepository.getInstance();
        TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
        
        // Declared outside try so finally can remove whichever bibs were created before a failure.
        BibMaster bmWithinRepository = null;
        Copy copyWithinRepository = null;
        BibMaster bmWithinMember = null;
        Copy copyWithinMember = null;
        
        try {
            setup.trackAdds();
            setup.add(repository);
            setup.add(member);

            // Make the repository the consortium lib 
            TestConsortiumMember.useConsortiumMember(repository);

            // Created while the repository is the active library, so this bib and its copy belong
            // to the repository.
            bmWithinRepository = BibMaster.createBibMaster(false, 1);
            copyWithinRepository = Copy.create(setup.getSiteID(), bmWithinRepository.getBibID(), 
            		RandomHelper.getBarcodeCopyTextbookClassic(), null);
            CopyTextbook ct = copyWithinRepository.getCopyTextbook();
            // On the repository side a textbook's StateCopyID is expected to be its own CopyID.
            assertEquals("StateCopyID and CopyID should be the same when running in repository", ct.getCopyID(), ct.getStateCopyID());
            
            // Create a copy belonging to a member
            TestConsortiumMember.useConsortiumMember(member);
            // Now acting as the member, a plain textbook copy made here is expected to have no
            // StateCopyID.
            bmWithinMember = BibMaster.createBibMaster(false, 1);
            copyWithinMember = Copy.create(setup.getSiteID(), bmWithinMember.getBibID(), RandomHelper.getBarcodeCopyTextbookClassic(), null);
            ct = copyWithinMember.getCopyTextbook();
            assertNull("statebibid should be null on a member when not a state textbook", ct.getStateCopyID());

        } finally {
    		// These bibs were made directly rather than passed to setup.add, so they are removed
    		// here before removeAdds clears the repository and member.
    		if (bmWithinRepository != null) EJBHelper.removeNoThrow(bmWithinRepository);
     		if (bmWithinMember != null) EJBHelper.removeNoThrow(bmWithinMember);
    		setup.removeAdds();
        }
    }

    /*
     * Test Find Textbook At District Site Without Barcode
     */
    public void testFindTextbookAtDistrictSiteWithoutBarcode()
        throws Exception
    {
        // Create the state repository and district member.
        TestStateRepository repository = TestStateRepository.getInstance();
        TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
        try {
            setup.trackAdds();
            setup.add(repository);
            setup.add(member);

            repository.useMe();
            // Looked up while the repository is active, this maps the member's site to the state
            // site ID that the repository-side finder takes.
            Long stateSiteID = StateParticipatingSite.findByMemberIDAndSiteID(member.getMemberID(), member.getSiteID()).getStateSiteID();

            member.useMe();
            
            // Create copies on the bib.
            // Clear barcodes on several copies and give two of them other statuses
            TestStateTextbookAndCopies bib = TestStateTextbookAndCopies.create(7);
            // Copies 1 through 5 lose their barcodes, and 1 and 2 also get in-transit and lost
            // statuses, so 3, 4 and 5 are barcode-less with their created status while 0 and 6
            // keep barcodes.
            bib.copies[1].setBarcode(null);
            bib.copies[1].setStatus(CopySpecs.STATUS_IN_TRANSIT);
            bib.copies[2].setBarcode(null);
            bib.copies[2].setStatus(CopySpecs.STATUS_LOST);
            bib.copies[3].setBarcode(null);
            bib.copies[4].setBarcode(null);
            bib.copies[5].setBarcode(null);
            // Added under the member's site and then synchronized, so the state copies exist when
            // the test switches back to the repository.
            setup.add(bib, member.getSiteID());
            setup.runStateSynchronizationNow();
 
            repository.useMe();
            
            // run find without barcode method
            Collection col = Copy.findTextbookAtDistrictSiteWithoutBarcode(bib.getTestBib().getStateBibID(), stateSiteID, 2);
            // Copies 3, 4 and 5 all lack a barcode and keep their created status, yet exactly two
            // are expected, 3 then 4, so the final argument 2 is what limits the result.
            assertEquals("should return two copies.", 2, col.size());
            Iterator iter = col.iterator();
            Copy c = (Copy) iter.next();
            assertEquals("Wrong CopyID", bib.copies[3].getCopyID(), c.getCopyID());
            c = (Copy) iter.next();
            assertEquals("Wrong CopyID", bib.copies[4].getCopyID(), c.getCopyID());
        }
        finally {
            setup.removeAdds();
        }
    }

    /*
     * Test that updating a copy on a member does not mark the call number as modified
     */
    public void testCallNumberDoesNotForceNeedsFullUpdateForTextbook()
        throws Exception
    {
        // Create the state repository and district member.
        TestStateRepository repository = TestStateRepository.getInstance();
        TestConsortiumMember member = TestConsortiumMember.createAsDistrictWithDefaultSite();
        try {
            setup.trackAdds();
            setup.add(repository);
            setup.add(member);

            repository.useMe();
            member.useMe();
            
            // create new statetb on member with a state copy.
            TestStateTextbookAndCopy bib = new TestStateTextbookAndCopy();
            setup.add(bib, member.getSiteID());
            setup.runStateSynchronizationNow();
            
            Copy c = Copy.findByPrimaryKey(bib.getCopyID());
            CopyVO val = c.getCopyValue();
            // Only the status changes, and the check that follows is that this update does not
            // flag CALLNUMBER in the sync queue entry.
            val.setStatus(CopySpecs.STATUS_LOANED_OUT);

            // Expect that the call number is not marked as modified in the sync queue.
            c.setCopyValue(val);
            // Persists the changed value before the queue table is read through JDBC.
            EJBHelper.update(c);

            Statement stmt = setup.getConnection().createStatement();
            // The queue row is keyed by the copy's ID, and assertTrue on next() requires that such
            // a row exists after the update.
            ResultSet rs = stmt.executeQuery("SELECT ModifiedFields FROM StateSyncQueue WHERE ID = " + bib.getCopyID());

            assertTrue(rs.next());
            byte[] fields = rs.getBytes("ModifiedFields");
            Set updatedColumns = getUpdatedColumns(fields);
            assertFalse("Call number shouldn't be updated.", updatedColumns.contains("CALLNUMBER"));
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /*
     * Test override CreateCopy in Copy home and provide copyID explicitly
     */
    public void testAddCopyToStateManuallyAssignPrimaryKey()
        throws Exception
    {
        TestStateRepository repository = TestStateRepository.getInstance();
        TestStateTextbook bib = new TestStateTextbook();
        Connection conn = setup.getConnection();
        
        // Gives 100000 to 199999, because Math.random() is below 1 and so the truncated product is
        // at most 99999.
        Long stateCopyID = new Long(100000 + (long)(Math.random() * 100000));
        try {
            setup.trackAdds();
            setup.add(repository);
            setup.add(bib);

            // Make the repository the consortium lib 
            repository.useMe();

            // Passing stateCopyID as the first argument makes it the expected CopyID, as the next
            // assertion checks.
            Copy copy = Copy.create(stateCopyID, repository.getSiteID(), bib.getBibID(), RandomHelper.getBarcode(14), setup.getDefaultCircTypeID(), true);
            assertEquals("should have stateCopyID fro copyID", stateCopyID, copy.getCopyID());
            // Flushes pending entity writes so the JDBC count below can see the new Copy row.
            EJBHelper.forceWrite();
            assertEquals("should have been saved with copyID", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE CopyID = " + stateCopyID));

        } finally {
        	setup.removeAdds();
        }
     }
    
   /*
    * Get Updated Columns
    */
      private Set getUpdatedColumns(byte[] updatedColumns)
          throws BaseException
      {
          // Turns a ModifiedFields bitmask into upper-case Copy column names. Bytes are read in
          // order and each byte from its lowest bit up, and positions counted from 1 serve as keys
          // into the column map. For the bytes 0x05 then 0x01 the set positions are 1, 3 and 9.
          Set foundColumns = new HashSet();
          
          Map tableColumns = DbUtil.getTableColumnMap(setup.getConnection(), "Copy");
          // Advances on every bit, set or not, so a bit's position is 8 * byteIndex + bitIndex +
          // 1.
          int index = 1;
          for (int i = 0; i < updatedColumns.length; i++) {
              byte b = updatedColumns[i];
              byte mask = 1;
  
              for (int j = 0 ; j < 8 ; j++) {
                  // On the last pass mask holds 0x80, which is -128 as a byte, and since both
                  // operands are sign-extended to int, b & mask is nonzero exactly when bit 7 of b
                  // is set.
                  if ((b & mask) != 0) {
                      String field = (String)tableColumns.get(new Integer(index));
                      foundColumns.add(field.toUpperCase());
                  }
                  // Doubling past 0x80 narrows back to 0 in the byte, but by then the inner loop
                  // has finished.
                  mask *= 2;
                  index++;
              }
          }
          return foundColumns;
      }
    
    /*
     * Main
     *
     */
    // static
    public static void main(String aArgs[])
    {
        // Sets up logging with debug output before the runner starts the tests.
        DestinyConfigurator.configure();
        DestinyConfigurator.showDebug();

        String[] testCaseName = { CopyCPTest.class.getName() };
        DestinyTestRunner.main(testCaseName);

    } // end of main method

    /*
     * Suite
     *
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // Without the test_type system property only this one test runs, while setting the
        // property switches to getSpecificTestMethods.
        newSuite.addTest(new CopyCPTest("testFindTextbookAtDistrictSiteWithoutBarcode"));
        if( (testType != null) || (newSuite == null) ||
            (newSuite.countTestCases() < 1) )
        {
            newSuite = getSpecificTestMethods(CopyCPTest.class);
        } // if

        // Wrapped in BibMasterTestSetup and kept in the static field that every test reads.
        setup = new BibMasterTestSetup(newSuite);
        return setup;

    } // end of suite method



} // end of CopyCPTest class
