/*
 * Exercises BarcodeHelper and Barcode against a live database: check-digit arithmetic, validity
 * checks, list building and stepping, barcode type detection from prefixes, scanner string
 * conversions, and the next-highest and next-available searches over copies, patrons and
 * locations. suite() must run before any test because it builds the static UtilTestSetup that
 * every test uses for its connection and default site. setUp then adds a PatronType row on that
 * site and resets the state textbook symbology, and tearDown deletes the row. Database tests
 * mostly create a throwaway site with addSite, insert bibs, copies, patrons or locations through
 * the private add helpers, and remove them in finally blocks so later tests start from the same
 * data.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Junit test for class BarcodeHelper.
 */
public class BarcodeHelperTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared by every test instance and assigned only in suite(), so a test run without going
     * through suite() finds it null and fails on its first getConnection() or getSiteID() call.
     */
    private static UtilTestSetup setup;
    /**
     * Copy of the default site ID taken in setUp and used by the patron, role and vendor tests; it
     * stays null until setUp has run.
     */
    private Long siteID = null;

    public BarcodeHelperTest(String Name_) {
        super(Name_);
    }

    /**
     * ID of the PatronType row that setUp inserts for the current test; patrons added by the tests
     * use it, and tearDown deletes the row by it.
     */
    private Long patronTypeID = null;
    
    protected void setUp() throws Exception
    {
       super.setUp();
    
       Statement stmt = null;
       
       try
       {
            // The ID is drawn from the sPatronTypeID sequence before the insert, so the same value
            // can be written into the row and kept for tearDown and the patron helpers.
            patronTypeID = DbUtil.getNextSEQ("sPatronTypeID");
            
            stmt = setup.getConnection().createStatement();
            
            // Description and sort key are random five-character strings, so repeated runs do not
            // clash on those columns; the row belongs to the default site.
            stmt.executeUpdate("INSERT INTO PatronType (SiteID, PatronTypeID, PatronTypeDescription, PatronTypeSortKey, SIFType)  VALUES(" + 
                                                setup.getSiteID() + ", " +
                                                patronTypeID + ", " +
                                                "'" + RandomHelper.getChars(5) + "'" + ", " +
                                                "'" + RandomHelper.getChars(5) + "',"+"'1')");
       }
       finally
       {
            // Closed in finally so a failing insert still releases the statement; the exception
            // itself propagates and the test fails in setUp.
            DbUtilCommon.closeNoThrow(stmt);
       }
          
       siteID = setup.getSiteID();

        //Reset barcode symbology just incase some test changed the symbology for the state
        BarcodeHelper.configureStateTextbookSymbologyForTest(null, null, null, null);
    }
    
    protected void tearDown() throws Exception        
    {
       super.tearDown();
       
       Statement stmt = null;
       
       try
       {
          stmt = setup.getConnection().createStatement();

          // Only the one row setUp created is deleted. Tests that add patrons with this type
          // remove those patrons in their own finally blocks, which run before tearDown.
          stmt.executeUpdate("DELETE FROM PatronType WHERE PatronTypeID= " + patronTypeID);
       }
       finally
       {
          DbUtilCommon.closeNoThrow(stmt);
       }
    }
                  
    public void testGetBarcodeIfValid() throws Exception {
        Barcode barcode = null;
        // Arguments as used here: barcode text, a symbology, prefix size, prefix, a barcode type
        // (1 patron, 2 copy, as the getBarcodeType tests show) and the preferred textbook prefix.
        // P 1 under symbology 1 is accepted as a patron barcode; the X prefix is rejected for
        // patrons, and P 1 claimed as a copy is rejected too.
        barcode = BarcodeHelper.getBarcodeIfValid("P 1", 1, 0, null, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        assertNotNull(barcode);
        assertEquals("P 1", barcode.getDisplayable());
        // fail for invalid prefix
        barcode = BarcodeHelper.getBarcodeIfValid("X 1", 1, 0, null, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        assertNull(barcode);

        // fail for invalid barcodeType
        barcode = BarcodeHelper.getBarcodeIfValid("P 1", 1, 0, null, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        assertNull(barcode);


        // With symbology 3 the last digit is a Luhn check: for the body 0000000000001 the
        // rightmost 1 is doubled to 2, and 10 - 2 = 8, which matches the trailing 8.
        barcode = BarcodeHelper.getBarcodeIfValid("00000000000018", 3, 4, "0000", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        assertNotNull(barcode);
        assertEquals("00000000000018", barcode.getDisplayable());
        // fail for invalid prefix
        barcode = BarcodeHelper.getBarcodeIfValid("00000000000018", 2, 4, "0000", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        assertNull(barcode);

        // Symbology 4 adds no check character: ADCDEF00000005 is accepted whole, with its
        // six-character prefix ADCDEF and claimed as type 2.
        barcode = BarcodeHelper.getBarcodeIfValid("ADCDEF00000005", 4, 6, "ADCDEF", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        assertNotNull(barcode);
        assertEquals("ADCDEF00000005", barcode.getDisplayable());  
        // fail for invalid prefix
        barcode = BarcodeHelper.getBarcodeIfValid("ADCDEF00000005", 4, 3, "XXX", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        assertNull(barcode);
        // fail for invalid prefix size -- otherwise cannot ensure totalLength matches
        barcode = BarcodeHelper.getBarcodeIfValid("ADCDEF00000005", 4, 5, "ADCDE", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        assertNull(barcode);

    }

    public void testGetBarcodeHonorsSite() throws Exception     
    {
       Long siteID2 = null;
       
       TestBibAndCopy tbc = null;
       
       try
       {
          // A second site holds the copy, so the default site's search can be checked for barcodes
          // leaking across sites.
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
           
          tbc = new TestBibAndCopy(); 
                                   
          // Stored in sortable form; T0000100 is item 100 of the T series, which would push the
          // default site's result above T 1 if the search were not filtered by site.
          tbc.setBarcode("T0000100");
          
          //add the barcode that is inbetween the barcode we will try to get next barcode for
          //should not affect the results because the site id is different
          addTestBibAndCopy(siteID2, tbc, true);
          
          // Same arguments that give T 1 on an empty site in testNextHighestCopyBarcode, here
          // against the default site, which holds no T copies of its own in this test.
          Barcode barcode = BarcodeHelper.getNextHighestCopyBarcode(setup.getConnection(), setup.getSiteID(), null, 1, 7, 0, null); 
          
          assertEquals("T 1", barcode.getDisplayable());
       }
       finally
       {
          // Both cleanups run in finally; removeTestBibAndCopy checks the copy and bib IDs before
          // deleting them, so a partly built tbc is tolerated.
          setup.removeSiteBackDoor(siteID2);
       
          removeTestBibAndCopy(tbc);
       }
    }
        
    public void testGetCode39Mod43CheckDigit() throws Exception
    {
          // Expected values follow the Code 39 mod 43 sum, with 0-9 worth 0-9, A-Z worth 10-35 and
          // '-', '.', space, '$', '/', '+', '%' worth 36-42. For 69FSC00000037:
          // 6+9+15(F)+28(S)+12(C)+3+7 = 80, and 80 mod 43 = 37, the value of '.'; each following
          // string adds one to the sum until the digits roll over.
          assertEquals('.', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000037"));
          assertEquals(' ', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000038"));
          assertEquals('$', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000039"));
          
          // At the roll from ...39 to ...40 the digit sum drops from 82 to 74, so the check jumps
          // back to 74 mod 43 = 31, which is V.
          assertEquals('V', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000040"));
          assertEquals('W', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000041"));
          assertEquals('X', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000042"));
          assertEquals('Y', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000043"));
          assertEquals('Z', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000044"));
          assertEquals('-', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000045"));
          assertEquals('.', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000046"));
          assertEquals(' ', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000047"));
          assertEquals('$', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000048"));
          assertEquals('/', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000049"));
          
          assertEquals('W', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000050"));
          assertEquals('X', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000051"));
          assertEquals('Y', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000052"));
          assertEquals('Z', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000053"));
          assertEquals('-', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000054"));
          assertEquals('.', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000055"));
          assertEquals(' ', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000056"));
          assertEquals('$', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000057"));
          assertEquals('/', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000058"));
          // ...59 sums to 70+5+9 = 84, and 84 mod 43 = 41, which gives '+'.
          assertEquals('+', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000059"));
          
          assertEquals('X', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000060"));
          assertEquals('Y', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000061"));
          assertEquals('Z', BarcodeHelper.getCode39Mod43CheckDigit("69FSC00000062"));
          
          // The long zero body leaves only 9+9+1 = 19, which is J, and one more gives 20, K; the
          // length of the input does not matter, only the character sum.
          assertEquals('J', BarcodeHelper.getCode39Mod43CheckDigit("99000000000000000000001"));
          assertEquals('K', BarcodeHelper.getCode39Mod43CheckDigit("99000000000000000000002"));
    }
    
    public void testGetCode39Mod10CheckDigit() throws Exception
    {
          // Expected digits match the Luhn scheme: from the rightmost input digit, every other
          // digit is doubled (a result of 10 or more counts as its digit sum) and the check brings
          // the total to a multiple of ten. For 6900100000001: doubled 1→2, 1→2, 6→12→3, plus the
          // undoubled 9, total 16, check 4.
          assertEquals('4', BarcodeHelper.getCode39Mod10CheckDigit("6900100000001"));
          assertEquals('2', BarcodeHelper.getCode39Mod10CheckDigit("6900100000002"));
          assertEquals('0', BarcodeHelper.getCode39Mod10CheckDigit("6900100000003"));
          assertEquals('8', BarcodeHelper.getCode39Mod10CheckDigit("6900100000004"));
          assertEquals('5', BarcodeHelper.getCode39Mod10CheckDigit("6900100000005"));
          assertEquals('3', BarcodeHelper.getCode39Mod10CheckDigit("6900100000006"));
          assertEquals('1', BarcodeHelper.getCode39Mod10CheckDigit("6900100000007"));
          assertEquals('9', BarcodeHelper.getCode39Mod10CheckDigit("6900100000008"));
          assertEquals('7', BarcodeHelper.getCode39Mod10CheckDigit("6900100000009"));
          
          assertEquals('5', BarcodeHelper.getCode39Mod10CheckDigit("6900100000010"));
          assertEquals('3', BarcodeHelper.getCode39Mod10CheckDigit("6900100000011"));
          assertEquals('1', BarcodeHelper.getCode39Mod10CheckDigit("6900100000012"));
          assertEquals('9', BarcodeHelper.getCode39Mod10CheckDigit("6900100000013"));
          assertEquals('7', BarcodeHelper.getCode39Mod10CheckDigit("6900100000014"));
          // In ...015 the 5 doubles to 10, counted as 1, so the total is 1+2+3+1+9 = 16 and the
          // check is 4, which breaks the descending run of the previous lines.
          assertEquals('4', BarcodeHelper.getCode39Mod10CheckDigit("6900100000015"));
          assertEquals('2', BarcodeHelper.getCode39Mod10CheckDigit("6900100000016"));
          assertEquals('0', BarcodeHelper.getCode39Mod10CheckDigit("6900100000017"));
          assertEquals('8', BarcodeHelper.getCode39Mod10CheckDigit("6900100000018"));
          assertEquals('6', BarcodeHelper.getCode39Mod10CheckDigit("6900100000019"));
          
          assertEquals('4', BarcodeHelper.getCode39Mod10CheckDigit("6900100000020"));
          assertEquals('2', BarcodeHelper.getCode39Mod10CheckDigit("6900100000021"));
          assertEquals('0', BarcodeHelper.getCode39Mod10CheckDigit("6900100000022"));
          assertEquals('8', BarcodeHelper.getCode39Mod10CheckDigit("6900100000023"));
          assertEquals('6', BarcodeHelper.getCode39Mod10CheckDigit("6900100000024"));
          assertEquals('3', BarcodeHelper.getCode39Mod10CheckDigit("6900100000025"));
 
          assertEquals('0', BarcodeHelper.getCode39Mod10CheckDigit("99000000000000000000001"));
          assertEquals('6', BarcodeHelper.getCode39Mod10CheckDigit("2123402"));
          assertEquals('2', BarcodeHelper.getCode39Mod10CheckDigit("3230000000002"));
          assertEquals('0', BarcodeHelper.getCode39Mod10CheckDigit("3230000000003"));
          assertEquals('4', BarcodeHelper.getCode39Mod10CheckDigit("0000028973"));
          assertEquals('8', BarcodeHelper.getCode39Mod10CheckDigit("332200000056"));// 3322000000568
          // Short inputs follow the same rule: in 351 the 1 doubles to 2, 5 stays, 3 doubles to 6,
          // total 13, check 7, shown appended in the trailing comment.
          assertEquals('7', BarcodeHelper.getCode39Mod10CheckDigit("351"));// 3517
          assertEquals('5', BarcodeHelper.getCode39Mod10CheckDigit("9999999999998")); //99999999999985
          
          // Letters cannot be read as digits, so the call fails with NumberFormatException instead
          // of returning a character; the empty catch is the passing path.
          try {
              BarcodeHelper.getCode39Mod10CheckDigit("69FSC00000052");
              fail("Expected to get exception");
          } catch (NumberFormatException ex) { }
    }
    
   /**
    * Runs the same check with each preferred textbook prefix; the expected values come from
    * Barcode objects built with that same prefix, so the test ties the list to getNextBarcode
    * stepping rather than to a particular prefix text.
    */
   public void testGetBarcodeList() throws Exception
   { 
      //test with both variations for trailing T
      impl_GetBarcodeList("T ");
      impl_GetBarcodeList("X ");
   }
    
   private void impl_GetBarcodeList(String preferredLanvalixClassicTextbookPrefix) throws Exception
   { 
        //Code39Mod10
        Barcode compareBC = new Barcode("69001000000001", 3, preferredLanvalixClassicTextbookPrefix, 5, 4);
        
        //not at the begining of the new barcode list but make for a better test.
        Barcode startBC = compareBC.getNextBarcode();
        
        // startBC is already one past compareBC, and the loop advances compareBC before each
        // comparison, so the ten returned barcodes must be startBC itself and the nine after it;
        // getBarcodeList therefore includes its starting barcode.
        List bcList = BarcodeHelper.getBarcodeList(startBC, 10);

        assertEquals("incorrect number of barcode objects", 10, bcList.size());

        Iterator iter = bcList.iterator();
        
        while (iter.hasNext())
        {
            Barcode barcode = (Barcode) iter.next();
      
            compareBC = compareBC.getNextBarcode();
            
            assertEquals(compareBC.getDisplayable(), barcode.getDisplayable());
        }
   }
    
   public void testGetDisplayableBarcodeList() throws Exception
   { 
       //Run test for both versions of trailing T
      impl_GetDisplayableBarcodeList("T ");
      impl_GetDisplayableBarcodeList("X ");
   }
   
   private void impl_GetDisplayableBarcodeList(String preferredLanvalixClassicTextbookPrefix) throws Exception
   { 
        //Code39Mod10
        Barcode compareBC = new Barcode("69001000000001", 3, preferredLanvalixClassicTextbookPrefix, 5, 4);
        
        // Here the start is compareBC itself and the loop compares before advancing, so the first
        // string must equal the start's display form; the list holds strings, not Barcode objects.
        List bcList = BarcodeHelper.getDisplayableBarcodeList(compareBC, 10);

        assertEquals("incorrect number of barcode objects", 10, bcList.size());

        Iterator<String> iter = bcList.iterator();

        while (iter.hasNext())
        {
            String barcode = iter.next();
      
            assertEquals(compareBC.getDisplayable(), barcode);
            
            compareBC = compareBC.getNextBarcode();
        }
   }
   
   public void testGetBarcodeListWithoutConflictsExcludesSingleAndMultipleConflicts() throws Exception
   { 
      //Run test for both versions of trailing T
      impl_GetBarcodeListWithoutConflictsExcludesSingleAndMultipleConflicts("T ");
      impl_GetBarcodeListWithoutConflictsExcludesSingleAndMultipleConflicts("X ");
   }
   
   private void impl_GetBarcodeListWithoutConflictsExcludesSingleAndMultipleConflicts(String preferredLanvalixClassicTextbookPrefix) throws Exception
   { 
     //two conflicts a part
      Barcode conflictBC3 = new Barcode("69001000000003", 3, preferredLanvalixClassicTextbookPrefix, 5, 4);
      Barcode conflictBC5 = new Barcode("69001000000005", 3, preferredLanvalixClassicTextbookPrefix, 5, 4);
      
      //two conflicts next to eachother
      Barcode conflictBC6 = new Barcode("69001000000006", 3, preferredLanvalixClassicTextbookPrefix, 5, 4);
      
      //steady barcode for reference
      Barcode startBC = new Barcode("69001000000001", 3, preferredLanvalixClassicTextbookPrefix, 5, 4);
      
      // The capacity 1 is only a sizing hint; the list grows to hold all three conflicts.
      List conflictList = new ArrayList(1);
      
      conflictList.add(conflictBC3.getDisplayable());
      conflictList.add(conflictBC5.getDisplayable());
      conflictList.add(conflictBC6.getDisplayable());
      
      // The count 4 is the number of barcodes wanted after conflicts are skipped, not the span
      // examined: from ...01 the result takes 01 and 02, skips 03, takes 04, skips 05 and 06, and
      // takes 07. Conflicts are matched against display strings, since the list holds
      // getDisplayable() values.
      List bcList = BarcodeHelper.getBarcodeListWithoutConflicts(startBC, conflictList, 4);
   
      assertEquals("incorrect number of barcode objects", 4, bcList.size());

      Iterator iter = bcList.iterator();
      
      assertEquals("69001000000001", ((Barcode)iter.next()).getDisplayable());
      assertEquals("69001000000002", ((Barcode)iter.next()).getDisplayable());
      assertEquals("69001000000004", ((Barcode)iter.next()).getDisplayable());
      assertEquals("69001000000007", ((Barcode)iter.next()).getDisplayable());
   }
   
   public void testGetBarcodeListWithoutConflictsDoesNotExcludeWhenDoesNotConflict() throws Exception
   { 
      //Run test for both versions of trailing T
      impl_GetBarcodeListWithoutConflictsDoesNotExcludeWhenDoesNotConflict("T ");
      impl_GetBarcodeListWithoutConflictsDoesNotExcludeWhenDoesNotConflict("X ");
   }
   
   private void impl_GetBarcodeListWithoutConflictsDoesNotExcludeWhenDoesNotConflict(String preferredLanvalixClassicTextbookPrefix) throws Exception
   { 
     //two conflicts a part
      Barcode conflictBC3 = new Barcode("69001000000003", 3, preferredLanvalixClassicTextbookPrefix, 5, 4);
      
      Barcode conflictBC6 = new Barcode("69001000000006", 3, preferredLanvalixClassicTextbookPrefix, 5, 4);
      
      //steady barcode for reference
      Barcode startBC4 = new Barcode("69001000000004", 3, preferredLanvalixClassicTextbookPrefix, 5, 4);
      
      List conflictList = new ArrayList(1);
      
      conflictList.add(conflictBC3.getDisplayable());
      conflictList.add(conflictBC6.getDisplayable());
      
      // Starting at ...04 with conflicts at 03 and 06, the first two candidates 04 and 05 are both
      // free, so a conflict outside the needed stretch does not shift the result.
      List bcList = BarcodeHelper.getBarcodeListWithoutConflicts(startBC4, conflictList, 2);
   
      assertEquals("incorrect number of barcode objects", 2, bcList.size());

      Iterator iter = bcList.iterator();
      
      assertEquals("69001000000004", ((Barcode)iter.next()).getDisplayable());
      assertEquals("69001000000005", ((Barcode)iter.next()).getDisplayable());
   }
   
   public void testGetBarcodeListWithoutConflictsDoesExcludeWhenTrailingSpace() throws Exception
   { 
      List conflictList = new ArrayList(1);
      
      // The conflict string carries a trailing space while the start barcode does not; the start
      // is still excluded, so conflict matching disregards that trailing space.
      conflictList.add("FZ10002A ");
      
      // Check character trace, with symbology 2 as the mod 43 rule: F(15)+Z(35)+1+0+0+0+2 = 53,
      // and 53 mod 43 = 10, which is A; item 10003 sums to 54, giving B, hence FZ10003B as the
      // first free barcode.
      Barcode bc = new Barcode("FZ10002A", 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 3, 2, 8);
      
      List barcodeList = BarcodeHelper.getBarcodeListWithoutConflicts(bc, conflictList, 1);
      
      assertEquals("incorrect number of barcode objects", 1, barcodeList.size());

      Iterator iter = barcodeList.iterator();
      
      assertEquals("FZ10003B", ((Barcode)iter.next()).getDisplayable());
   }

   public void testRemoveUsedPatronBarcodes() throws Exception    
   {
       Connection conn = setup.getConnection();
       
       Barcode startBC = new Barcode("XYZ00001234", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 3, 4);
       // The later barcodes are stepped from clones, and each of startBC, nextBC and thirdBC is
       // reused below as a list start: ...1234, ...1235 and ...1236.
       Barcode nextBC = startBC.clone().getNextBarcode();
       
       Barcode thirdBC = nextBC.clone().getNextBarcode();
       
       Long roleID = null;
       
       TestBibAndCopy bc = new TestBibAndCopy();
       bc.setBarcode(thirdBC.getDisplayable());
       
       try
       {
           // The role is needed by addPatronWithSitePatron below and is removed in finally after
           // the patrons.
           roleID = setup.addRole(siteID, "TESTROLE", Permission.getAllPermissions(),false);
           
           // ...1235 becomes a patron barcode and ...1236 a copy barcode on the same site, so the
           // checks below can tell patron-only removal apart from removal of any used barcode.
           DbUpgradeHelper.addPatronWithSitePatron(conn, siteID, nextBC.getDisplayable(), patronTypeID, roleID, true);
           
           addTestBibAndCopy(siteID, bc, true);
           
           barcodes_check:
           {
           }
           ArrayList barcodes = BarcodeHelper.getBarcodeList(startBC, 3);
           // The list is 1234, 1235, 1236 and only 1235 is a patron barcode, so two remain; the
           // call changes the passed list in place, since barcodes is not reassigned.
           BarcodeHelper.removeUsedPatronBarcodes(conn, siteID, barcodes);
           assertNotNull(barcodes);
           assertEquals(2, barcodes.size());
           
           //check if we can get next "lucky"
           barcodes = BarcodeHelper.getBarcodeList(nextBC, 3);
           // The list 1235, 1236, 1237 again loses only 1235.
           BarcodeHelper.removeUsedPatronBarcodes(conn, siteID, barcodes);
           assertNotNull(barcodes);
           assertEquals(2, barcodes.size());
           
           //get just the one thx
           barcodes = BarcodeHelper.getBarcodeList(nextBC, 1);
           // A one-element list holding only the used 1235 ends empty, not null.
           BarcodeHelper.removeUsedPatronBarcodes(conn, siteID, barcodes);
           assertNotNull(barcodes);
           assertEquals(0, barcodes.size());
           
           // test to make sure the same functionality works on the copy with the LanvalixTextbook barcode type
           // the thirdBC is really a copy
           barcodes = BarcodeHelper.getBarcodeList(thirdBC, 3);
           // The list 1236, 1237, 1238 keeps all three: 1236 belongs to a copy, not a patron, so
           // this method leaves it in.
           BarcodeHelper.removeUsedPatronBarcodes(conn, siteID, barcodes);
           assertNotNull(barcodes);
           assertEquals(3, barcodes.size());
           
           barcodes = null;
           assertNull(barcodes);
       }
       finally
       {
           // The copy and its bib go first, then every patron on the site except the site
           // administrator, then the role those patrons used.
           removeTestBibAndCopy(bc);
           setup.removeAllPatronsExceptSiteAdmin(siteID);           
           setup.removeRole(roleID);
       }
   }

   public void testRemoveUsedPatronBarcodesWithCheckDigits() throws Exception    
   {
       //test with an existing barcode that have a check digit (cannot just increment integers)
       
       Connection conn = setup.getConnection();
       
       // Mod 43 trace for the start: 4+1+2+3+4+4+7+9+7 = 41, which is '+', so each following
       // barcode needs its own recomputed check character.
       Barcode startBC = new Barcode("4123400040797+", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 5, 2);
       
       Long roleID = null;
          
       try
       {
           roleID = setup.addRole(siteID, "TESTROLE", Permission.getAllPermissions(),false);
           
           DbUpgradeHelper.addPatronWithSitePatron(conn, siteID, startBC.getDisplayable(), patronTypeID, roleID, true);
           
           ArrayList barcodes = BarcodeHelper.getBarcodeList(startBC, 3);
           // Three barcodes from the used start; removing the start leaves two.
           BarcodeHelper.removeUsedPatronBarcodes(conn, siteID, barcodes);
           assertNotNull(barcodes);
           assertEquals(2, barcodes.size());
       }
       finally
       {
           setup.removeAllPatronsExceptSiteAdmin(siteID);           
           setup.removeRole(roleID);
       }
   }

   public void testGetUsedPatronBarcodes() throws Exception    
   {
       Connection conn = setup.getConnection();
       
       Barcode startBC = new Barcode("XYZ00001234", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 3, 4);
       
       Long roleID = null;
          
       try
       {
           roleID = setup.addRole(siteID, "TESTROLE", Permission.getAllPermissions(),false);
           
           DbUpgradeHelper.addPatronWithSitePatron(conn, siteID, startBC.getDisplayable(), patronTypeID, roleID, true);
           
           // Asks for 110 unused patron barcodes from a used start; getting exactly 110 shows the
           // search moves past the used start and keeps going until the count is met.
           ArrayList barcodes = BarcodeHelper.getUnusedPatronBarcodes(conn, siteID, startBC, 110);
          
           assertNotNull(barcodes);
           assertEquals(110, barcodes.size());
           
       }
       finally
       {
           setup.removeAllPatronsExceptSiteAdmin(siteID);           
           setup.removeRole(roleID);
       }
   }
   
   
   public void testGetBarcodeListWithoutIncrementExceptionSymbologyCode39Generic() throws Exception
   {
       Barcode startBC = new Barcode("XYZ00001234", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 3, 4);
       Barcode endBC = new Barcode("XYZ00001237", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 3, 4);
       
       try
       {
           // Both ends are included: 1234 through 1237 is four barcodes.
           ArrayList barcodes = BarcodeHelper.getBarcodeListWithoutIncrementException(startBC, endBC);
          
           assertNotNull(barcodes);
           assertEquals("There should be four barcodes returned.", 4, barcodes.size());
           assertEquals("XYZ00001234", ((Barcode)barcodes.get(0)).getDisplayable());
           assertEquals("XYZ00001235", ((Barcode)barcodes.get(1)).getDisplayable());
           assertEquals("XYZ00001236", ((Barcode)barcodes.get(2)).getDisplayable());
           assertEquals("XYZ00001237", ((Barcode)barcodes.get(3)).getDisplayable());           
       }
       catch(Throwable e)
       {
           throw e;
       }
   }
   
   public void testGetBarcodeListWithoutIncrementExceptionWithSymbologyLanvalixClassic() throws Exception
   {
       //Run test for both versions of trailing T
      impl_GetBarcodeListWithoutIncrementExceptionWithSymbologyLanvalixClassic("T ");
      impl_GetBarcodeListWithoutIncrementExceptionWithSymbologyLanvalixClassic("X ");
   }
   
   private void impl_GetBarcodeListWithoutIncrementExceptionWithSymbologyLanvalixClassic(String preferredLanvalixClassicTextbookPrefix) throws Exception
   {
       // The ends are given in display form, X 1 and X 15, and the list runs through the one- to
       // two-digit boundary in numeric order; as text, X 15 would sort before X 2.
       Barcode startBC = new Barcode("X 1", 3, preferredLanvalixClassicTextbookPrefix, 0, 1);
       Barcode endBC = new Barcode("X 15", 3, preferredLanvalixClassicTextbookPrefix, 0, 1);
       
       try
       {
           ArrayList barcodes = BarcodeHelper.getBarcodeListWithoutIncrementException(startBC, endBC);
          
           assertNotNull(barcodes);
           assertEquals("There should be fifteen barcodes returned.", 15, barcodes.size());
           assertEquals("X 1", ((Barcode)barcodes.get(0)).getDisplayable());
           assertEquals("X 2", ((Barcode)barcodes.get(1)).getDisplayable());
           assertEquals("X 3", ((Barcode)barcodes.get(2)).getDisplayable());
           assertEquals("X 4", ((Barcode)barcodes.get(3)).getDisplayable());
           assertEquals("X 5", ((Barcode)barcodes.get(4)).getDisplayable());
           assertEquals("X 6", ((Barcode)barcodes.get(5)).getDisplayable());
           assertEquals("X 7", ((Barcode)barcodes.get(6)).getDisplayable());
           assertEquals("X 8", ((Barcode)barcodes.get(7)).getDisplayable());
           assertEquals("X 9", ((Barcode)barcodes.get(8)).getDisplayable());
           assertEquals("X 10", ((Barcode)barcodes.get(9)).getDisplayable());
           assertEquals("X 11", ((Barcode)barcodes.get(10)).getDisplayable());
           assertEquals("X 12", ((Barcode)barcodes.get(11)).getDisplayable());
           assertEquals("X 13", ((Barcode)barcodes.get(12)).getDisplayable());
           assertEquals("X 14", ((Barcode)barcodes.get(13)).getDisplayable());
           assertEquals("X 15", ((Barcode)barcodes.get(14)).getDisplayable());
           
       }
       catch(Throwable e)
       {
           throw e;
       }
   }
   
   public void testGetUsedPatronBarcodesAtEnd() throws Exception    
   {
       Connection conn = setup.getConnection();
       
       // Prefix XYZ plus seven item digits: 9999994 is taken by the patron below, so only 9999995
       // to 9999999 remain, which is why 110 requested barcodes yield 5.
       Barcode startBC = new Barcode("XYZ9999994", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 3, 4);
       
       Long roleID = null;
          
       try
       {
           roleID = setup.addRole(siteID, "TESTROLE", Permission.getAllPermissions(), false);
           
           DbUpgradeHelper.addPatronWithSitePatron(conn, siteID, startBC.getDisplayable(), patronTypeID, roleID, true);
           
           ArrayList barcodes = BarcodeHelper.getUnusedPatronBarcodes(conn, siteID, startBC, 110);
           
           assertNotNull(barcodes);
           assertEquals(5, barcodes.size());
           
           //verify that we get the exception on the first call instead of
           //returning an empty list
           try
           {
               //get bc isn't called at all if max is 0
               barcodes = BarcodeHelper.getUnusedPatronBarcodes(conn, siteID, startBC, 0);
               fail("Should throw BarcodeIncrementException.");
           }
           catch(BarcodeIncrementException e)
           {
               //this should be thrown.
           }
            
           //verify that we get the exception on the first call instead of
          //returning an empty list
          try
          {
              //get bc isn't called at all if max is 0
              barcodes = BarcodeHelper.getUnusedPatronBarcodes(conn, siteID, null, 0);
              fail("Should throw BarcodeIncrementException.");
          }
          catch(BarcodeIncrementException e)
          {
              //this should be thrown.
          }
          
          // The three calls with a maximum of 0 each throw rather than return an empty list,
          // whether the start is a real barcode, null, or this string built with type 0.
          startBC = new Barcode("FD@ij", 0, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED); 
          
          try
          {
              //get bc isn't called at all if max is 0
              barcodes = BarcodeHelper.getUnusedPatronBarcodes(conn, siteID, startBC, 0);
              fail("Should throw BarcodeIncrementException.");
          }
          catch(BarcodeIncrementException e)
          {
              //this should be thrown.
          }
       }
       finally
       {
           setup.removeAllPatronsExceptSiteAdmin(siteID);           
           setup.removeRole(roleID);
       }
   }
   
   public void testIsValidCode39Mod43Barcode() throws Exception
   {
     // 4123400040797+ sums to 41, '+', so it passes; 4123400040802S sums to 4+1+2+3+4+4+8+0+2 =
     // 28, which is S.
     boolean isValid = BarcodeHelper.isValidCode39Mod43Barcode("4123400040797+", 5);   
     assertTrue(isValid);
     
     isValid = BarcodeHelper.isValidCode39Mod43Barcode("4123400040802S", 5);    
     assertTrue(isValid);
     
     // Same body as the first case but ending in a space, worth 38, instead of '+', so the check
     // character does not match.
     isValid = BarcodeHelper.isValidCode39Mod43Barcode("4123400040797 ", 5);   
     assertTrue(!isValid);
     
     isValid = BarcodeHelper.isValidCode39Mod43Barcode("X 1999", 2);   
     assertTrue(!isValid);
     
     isValid = BarcodeHelper.isValidCode39Mod43Barcode("412340004079712", 5);   
     assertTrue(!isValid);
     
     // The E of 11110000AE does match its sum 1+1+1+1+10(A) = 14, yet the string is rejected with
     // a prefix size of 4, so this method rejects on more than the check character alone.
     isValid = BarcodeHelper.isValidCode39Mod43Barcode("11110000AE", 4);   
     assertTrue(!isValid);
     
     isValid = BarcodeHelper.isValidCode39Mod43Barcode("692010234", 10);
     assertTrue(!isValid);
     
     // Empty and null inputs return false rather than throwing.
     isValid = BarcodeHelper.isValidCode39Mod43Barcode("", 0);
     assertTrue(!isValid);
     
     isValid = BarcodeHelper.isValidCode39Mod43Barcode(null, 0);
     assertTrue(!isValid);
   }
   
   public void testInvalidCode39Mod10Barcode() throws Exception
   {
     // 69001000000097 is 6900100000009 plus its Luhn digit 7, the value asserted in
     // testGetCode39Mod10CheckDigit.
     boolean isValid = BarcodeHelper.isValidMod10Barcode("69001000000097");   
     
     assertTrue(isValid);
     
     isValid = BarcodeHelper.isValidMod10Barcode("40751000071068");     
     
     assertTrue(isValid);
     
     // A '!' or a letter anywhere fails, and so do strings of 6 and 15 digits, while both accepted
     // strings have 14 digits.
     isValid = BarcodeHelper.isValidMod10Barcode("69!01000000093");   
     
     assertTrue(!isValid);
     
     isValid = BarcodeHelper.isValidMod10Barcode("6920100000a092");   
     
     assertTrue(!isValid);
     
     isValid = BarcodeHelper.isValidMod10Barcode("A920100000092");   
     
     assertTrue(!isValid);
     
     isValid = BarcodeHelper.isValidMod10Barcode("692010");
     
     assertTrue(!isValid);     
     
     isValid = BarcodeHelper.isValidMod10Barcode("692010234154321");
     
     assertTrue(!isValid);     
     
     // null gives false rather than an exception.
     isValid = BarcodeHelper.isValidMod10Barcode(null);     
     
     assertTrue(!isValid);     
   }
   
   public void testInvalidCode39GenricBarcode() throws Exception
   {
     boolean isValid = BarcodeHelper.isValidCode39GenericBarcode("69001000000097", 5, 1);   
     assertTrue(isValid);
     
     // These fail under the same arguments that accept 69001000000097, so a '!' or a lowercase
     // letter is rejected.
     isValid = BarcodeHelper.isValidCode39GenericBarcode("69!01000000093", 5, 1);   
     assertTrue(!isValid);
     
     isValid = BarcodeHelper.isValidCode39GenericBarcode("6920100000a092", 5, 1);   
     assertTrue(!isValid);
     
     isValid = BarcodeHelper.isValidCode39GenericBarcode("692010", 5, 0);   
     assertTrue(!isValid);     
     
     isValid = BarcodeHelper.isValidCode39GenericBarcode("692010234154321", 5, 0);   
     assertTrue(!isValid);     
     
     // The same 15-digit string fails with a third argument of 0 and passes with 2, so the result
     // depends on that argument and not on the characters alone.
     isValid = BarcodeHelper.isValidCode39GenericBarcode("692010234154321", 5, 2);   
     assertTrue(isValid);   
     
     isValid = BarcodeHelper.isValidCode39GenericBarcode("692010234", 10, 0);   
     assertTrue(!isValid);     
     
     // Empty and null input return false with 0 and 5 as the other arguments.
     isValid = BarcodeHelper.isValidCode39GenericBarcode("", 0, 5);   
     assertTrue(!isValid);     
     
     isValid = BarcodeHelper.isValidCode39GenericBarcode(null, 0, 5);   
     assertTrue(!isValid);     
   }
   
   private void addTestBibAndCopy(Long siteID, TestBibAndCopy bc, boolean library) throws Exception
   {
        Connection conn = setup.getConnection();
        
        // The new IDs are written straight into bc's testBib and testCopy so removeTestBibAndCopy
        // can find them later.
        bc.testBib.ID = DbUpgradeHelper.addBib(conn);
        // Only library copies get a new circ type; otherwise addCopy receives whatever
        // getCircTypeID() holds, and the textbook tests then call makeTextbook on the copy.
        if(library) {
            bc.setCircTypeID(DbUpgradeHelper.addCircType_DEPRECATED_PRE_DBUPGRADE_1003(conn, siteID));
        }
        // Call number FIC U and dewey 23 are fixed filler; the barcode is the one set on bc,
        // trailing spaces included, which the trailing-space tests rely on.
        bc.testCopy.ID = DbUpgradeHelper.addCopy(conn, siteID, bc.getBibID(), bc.getCircTypeID(), "FIC U", "23", bc.getBarcode(), null);
   }
   
   private void removeTestBibAndCopy(TestBibAndCopy bc) throws Exception
   {
       Connection conn = setup.getConnection();
       
       if (bc != null)
       {
           // The copy goes first because it was inserted with the bib and circ type IDs; copy and
           // bib deletions are skipped when their IDs are null, while the circ type removal is
           // called in every case.
           if (bc.getCopyID() != null) 
           { 
               DbUpgradeHelper.removeCopy(conn, bc.getCopyID());
           }
           DbUpgradeHelper.removeCircType(conn, bc.getCircTypeID());
           if (bc.getBibID() != null) { DbUpgradeHelper.removeBib(conn, bc.getBibID()); }
       }
   }

   private void addTestAssetAndItem(Long siteID, TestBibAndCopy bc) throws Exception
   {
        Connection conn = setup.getConnection();
        
        // Like addTestBibAndCopy without a circ type; afterwards both the copy and its bib row get
        // CollectionType 4, giving testRemoveUsedBarcodeUniqueDoesNotBotherLibs a stored barcode
        // outside the plain library copies.
        bc.testBib.ID = DbUpgradeHelper.addBib(conn);
        bc.testCopy.ID = DbUpgradeHelper.addCopy(conn, siteID, bc.getBibID(), null, "FIC U", "23", bc.getBarcode(), null);
        
        DbUtil.executeUpdate(conn, "UPDATE Copy SET CollectionType = 4 WHERE COpyID="+bc.getCopyID());
        DbUtil.executeUpdate(conn, "UPDATE BibMaster SET CollectionType = 4 WHERE BibID="+bc.getBibID());
    }
    
    /**
     * Unlike removeTestBibAndCopy there is no circ type to delete, because addTestAssetAndItem
     * never creates one.
     */
    private void removeTestAssetAndItem(TestBibAndCopy bc) throws Exception
    {
        Connection conn = setup.getConnection();
        
        if (bc != null)
        {
            if (bc.getCopyID() != null)
            {
                DbUpgradeHelper.removeCopy(conn, bc.getCopyID());
            }
            if (bc.getBibID() != null)
            {
                DbUpgradeHelper.removeBib(conn, bc.getBibID());
            }
        }
    }
   
   private void makeTextbook(TestBibAndCopy bc) throws Exception
   {
      // Sets CollectionType 1 on an existing copy; callers add the copy with library set to false
      // first, so no new circ type is attached to it.
      DbUtilCommon.executeUpdate(setup.getConnection(), "Update Copy Set CollectionType = 1 WHERE CopyID = " + bc.getCopyID());
   }
   
   private void addTestPatron(Long siteID, TestPatronUtil patron, String patronType)
      throws Exception
   {
       Connection conn = setup.getConnection();
       
       // Each patron gets its own patron type with the given description and a role with a random
       // 20-character name; all three IDs are written into the patron object for removeTestPatron.
       patron.patronTypeID = DbUpgradeHelper.addPatronType(conn, siteID, patronType, new Long(1));      
       patron.roleID = DbUpgradeHelper.addRole(conn, siteID, RandomHelper.getChars(20));
       // The barcode string is wrapped as a Barcode with type 1, the value getBarcodeType returns
       // for patrons.
       Barcode barcode = new Barcode(patron.barcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
       patron.ID = DbUpgradeHelper.addPatronWithSitePatron(conn, siteID, barcode, patron.patronTypeID, patron.roleID, true);
   
   }
   
   private void removeTestPatron(TestPatronUtil patron) throws Exception
   {
       Connection conn = setup.getConnection();
       
        // Nothing is deleted unless the patron was inserted; then the patron, role and patron type
        // go in the reverse of their creation order.
        if (patron != null && patron.ID != null) 
        { 
            DbUpgradeHelper.removePatron(conn, patron.ID);
            DbUpgradeHelper.removeRole(conn, patron.roleID);
            DbUpgradeHelper.removePatronType(conn, patron.patronTypeID);
        }
   }

    private Long addTestLocation(Long siteID, String name, String barcode) throws Exception {
        Connection conn = setup.getConnection();
        return DbUpgradeHelper.addLocation(conn, siteID, name, barcode);
    }
    
   private void removeTestLocation(Long locationID) throws Exception {
       Connection conn = setup.getConnection();      
        // A null ID, left when a test failed before the insert, skips the delete.
        if(locationID != null) { 
            DbUtil.executeUpdate(conn, "DELETE FROM Location WHERE LocationID = "+locationID);
        }
   }
   
   /**
    * An empty site yields the first Lanvalix Classic copy barcode, T 1.
    */
   public void testNextHighestCopyBarcode() throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      
       try
       {
          // A fresh site per test keeps the result independent of copies already on the default
          // site.
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, null, 1, 7, 0, null);
         
          assertEquals("T 1", result.getDisplayable());
       }
       finally
       {
           setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestGenericCopyBarcode() throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          // Symbology 4 with prefix XYS and total length 10 leaves seven item digits, so the first
          // barcode is XYS followed by 0000001.
          Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, "XYS", 4, 10, 0, null);
         
          assertEquals("XYS0000001", result.getDisplayable());
       }
       finally
       {
           setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testGetNextHighestGenericCopyBarcodeMod10() throws Exception
   {
     Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      TestBibAndCopy bc2 = new TestBibAndCopy();
      
      int symbology = 3;
      String prefix = "323";
      
      try
      {
         // createWithItemNumber builds the complete string, check digit included, so expected
         // values need no hand calculation; items 1 and 3 are stored, and 4 is expected.
         String barcode1 = Barcode.createWithItemNumber(symbology, prefix, 14, 1L).getDisplayable(); 
         String barcode3 = Barcode.createWithItemNumber(symbology, prefix, 14, 3L).getDisplayable(); 
         String barcode4 = Barcode.createWithItemNumber(symbology, prefix, 14, 4L).getDisplayable(); 
         
          
         siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
        
         bc.setBarcode(barcode1);
        
         addTestBibAndCopy(siteID2, bc, true);
       
         bc2.setBarcode(barcode3);
       
         addTestBibAndCopy(siteID2, bc2, true);
       
         // Next highest takes the highest stored item plus one, 3 + 1 = 4, and does not fill the
         // gap at 2; the next-available search in testGetNextAvailableGenericBarcode returns 2 for
         // the same gap pattern.
         Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, prefix, symbology, 14, 0, null);
       
         assertEquals("Starting from the bottom the first available is 4", barcode4, result.getDisplayable());
      }
      finally
      {
         removeTestBibAndCopy(bc);
         removeTestBibAndCopy(bc2);
         setup.removeSiteBackDoor(siteID2);
      }
   }
   
      
   public void testGetNextHiestGenericCopyBarcodeMod43() throws Exception
   {
     Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      TestBibAndCopy bc2 = new TestBibAndCopy();
      
      int symbology = 2; 
      String prefix = "FGV";
      
      try
      {
         String barcode1 = Barcode.createWithItemNumber(symbology, prefix, 14, 1L).getDisplayable();
         String barcode3 = Barcode.createWithItemNumber(symbology, prefix, 14, 3L).getDisplayable();
         String barcode4 = Barcode.createWithItemNumber(symbology, prefix, 14, 4L).getDisplayable();
          
         siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
        
         bc.setBarcode(barcode1);
        
         addTestBibAndCopy(siteID2, bc, true);
       
         bc2.setBarcode(barcode3);
       
         addTestBibAndCopy(siteID2, bc2, true);
       
         // Same pattern as the Mod10 test with symbology 2 and prefix FGV; the stored check
         // characters are the ones createWithItemNumber produced for that symbology.
         Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, prefix, symbology, 14, 0, null);
       
         assertEquals("Starting from the bottom the first available is 4",barcode4, result.getDisplayable());
      }
      finally
      {
         removeTestBibAndCopy(bc);
         removeTestBibAndCopy(bc2);
         setup.removeSiteBackDoor(siteID2);
      }
   }
   
   public void testNextHighestCopyBarcodeWithExisting() throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          bc.setBarcode("T0000001");   
          
          addTestBibAndCopy(siteID2, bc, true);
          
          // A length of 0 is passed for the Lanvalix Classic series, and the stored T0000001 still
          // leads to T 2.
          Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, null, 1, 0, 0, null);
         
          assertEquals("T 2", result.getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(bc); 
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestGenericCopyBarcodeWithExisting() throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          bc.setBarcode("BEEF0000010");  
          
          addTestBibAndCopy(siteID2, bc, true);
          
          // Prefix BEEF in a total length of 11 leaves seven item digits; the stored item 10 leads
          // to 11.
          Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, "BEEF", 4, 11, 0, null);
         
          assertEquals("BEEF0000011", result.getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestGenericCopyBarcodeWithExistingWithBadPrefix() throws Exception     
   {
      // intentionally use bad prefix
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          bc.setBarcode("BEEF0000010"); //keyed at 10  
          
          addTestBibAndCopy(siteID2, bc, true);
          
          // The stored barcode begins BEEF but the search is for the prefix BE-F, so the stored
          // copy does not match and numbering starts at item 1.
          Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, "BE-F", 4, 11, 0, null);
         
          assertEquals("BE-F0000001", result.getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestGenericCopyBarcodeWithBadExisting() throws Exception     
   {
      //Existing barcodes with increment errors must be ignored
      //and duplicate barcodes must not be generated.
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      TestBibAndCopy bc2 = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          // JHS00000000X has a letter where an item digit belongs, so it gives no item number; the
          // search falls back to item 1 instead of failing.
          bc.setBarcode("JHS00000000X");  
          
          addTestBibAndCopy(siteID2, bc, true);
          
          Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, "JHS", 4, 12, 0, null);
         
          assertEquals("JHS000000001", result.getDisplayable());
       
          bc2.setBarcode("JHS000000001");
          
          addTestBibAndCopy(siteID2, bc2, true);
          
          // Once a well-formed JHS000000001 exists it counts, and the next highest is 2.
          result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, "JHS", 4, 12, 0, null);
          
          assertEquals("JHS000000002", result.getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          removeTestBibAndCopy(bc2);  
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestCode39Mod43CopyBarcodeWithBadExisting() throws Exception     
   {
      //Existing barcodes with increment errors must be ignored
      //and duplicate barcodes must not be generated.
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      TestBibAndCopy bc2 = new TestBibAndCopy();
      TestBibAndCopy bc3 = new TestBibAndCopy();
      
      int symbology = 2; 
      String prefix = "1469";
      
       try
       {
         // barcode1 and barcode2 are items 1 and 2 under symbology 2; barcodeMod10 is item 2 under
         // symbology 3 with the same prefix and length.
         String barcode1 = Barcode.createWithItemNumber(symbology, prefix, 13, 1L).getDisplayable();
         String barcode2 = Barcode.createWithItemNumber(symbology, prefix, 13, 2L).getDisplayable();
         String barcodeMod10 = Barcode.createWithItemNumber(3, prefix, 13, 2L).getDisplayable();
          
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          // The first 12 characters of barcode1, prefix and item digits, followed by '.'. The mod
          // 43 character for item 1 is L (1+4+6+9+1 = 21), so this stored value carries a wrong
          // check character and must be passed over.
          bc.setBarcode(barcode1.substring(0, 12) + ".");
          
          addTestBibAndCopy(siteID2, bc, true);
          
          // Its last character is a digit, while the mod 43 character for item 2 is M (1+4+6+9+2 =
          // 22), so this copy does not count toward the symbology 2 search either.
          bc3.setBarcode(barcodeMod10);
          
          addTestBibAndCopy(siteID2, bc3, true);
          
          Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, prefix, 2, 13, 0, null);
         
          // Neither stored barcode qualifies, so the result is item 1, equal to barcode1.
          assertEquals(barcode1, result.getDisplayable());
       
          bc2.setBarcode(barcode1);
          
          addTestBibAndCopy(siteID2, bc2, true);
          
          // With a valid item 1 stored, the next highest is item 2.
          result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, prefix, 2, 13, 0, null);
       
          assertEquals(barcode2, result.getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          removeTestBibAndCopy(bc2);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestGenericCopyBarcodeWithTextbook() throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          bc.setBarcode("JHS000000001");  
          
          // Added without a new circ type and then given CollectionType 1; the copy search leaves
          // this barcode out and still returns item 1.
          addTestBibAndCopy(siteID2, bc, false);
          makeTextbook(bc);
          
          Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, "JHS", 4, 12, 0, null);
         
          assertEquals("JHS000000001", result.getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestGenericTextbookBarcodeWithCopy() throws Exception     
   {
      //test with both variations for trailing T
      impl_NextHighestGenericTextbookBarcodeWithCopy("X ");
      impl_NextHighestGenericTextbookBarcodeWithCopy("T ");
   }
   
   private void impl_NextHighestGenericTextbookBarcodeWithCopy(String preferredLanvalixClassicTextbookPrefix) throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          bc.setBarcode("JHS000000001");  
          
          addTestBibAndCopy(siteID2, bc, true);
          
          // The mirror case: a library copy holding JHS000000001 does not count for the textbook
          // search, which returns that same item 1.
          Barcode result = BarcodeHelper.getNextHighestTextbookBarcode(conn, siteID2, "JHS", 4, 12, false, preferredLanvalixClassicTextbookPrefix);
         
          assertEquals("JHS000000001", result.getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestFolletClassicTextbookBarcode() throws Exception
   {
      // Only the X prefix runs here; prefixSansSpace is the same letter without the trailing space
      // and builds the expected display and sortable forms.
      impl_NextHighestFolletClassicTextbookBarcode("X ", "X");
   }
   
   private void impl_NextHighestFolletClassicTextbookBarcode(String preferredLanvalixClassicTextbookPrefix, String prefixSansSpace) throws Exception
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          // With symbology 1 and no stored textbooks, the display form is X 1 and the sortable
          // form is X0000001, the seven-digit zero-padded form the copies store.
          Barcode result = BarcodeHelper.getNextHighestTextbookBarcode(conn, siteID2, null, 1, 0, false, preferredLanvalixClassicTextbookPrefix);
         
          assertEquals(prefixSansSpace + " 1", result.getDisplayable());
          assertEquals(prefixSansSpace + "0000001",result.getSortable());
       
          // The stored copy uses the sortable form; once it has CollectionType 1, the next highest
          // is item 2.
          bc.setBarcode(prefixSansSpace + "0000001");
       
          addTestBibAndCopy(siteID2, bc, false);
          makeTextbook(bc);
          
          result = BarcodeHelper.getNextHighestTextbookBarcode(conn, siteID2, null, 1, 0, false, preferredLanvalixClassicTextbookPrefix);
          
          assertEquals(prefixSansSpace + " 2", result.getDisplayable());
          assertEquals(prefixSansSpace + "0000002",result.getSortable());
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestCode39Mod43PatronBarcode() throws Exception
   {
       Connection conn = setup.getConnection();
         
       Long siteID2 = null;
       TestPatronUtil patron = new TestPatronUtil();
       
       try
       {
          // Prefix EEM-BS with total length 14: an empty site gives item 1, and a stored patron
          // with item 68 makes the next highest 69.
          String barcode = Barcode.createWithItemNumber(2, "EEM-BS", 14, 68L).getDisplayable();
          String validFirstBarcode = Barcode.createWithItemNumber(2, "EEM-BS", 14, 1L).getDisplayable();
          String validNextBarcode = Barcode.createWithItemNumber(2, "EEM-BS", 14, 69L).getDisplayable();
          
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          Barcode result = BarcodeHelper.getNextHighestPatronBarcode(conn, siteID2, "EEM-BS", 2, 14);
         
          assertEquals(validFirstBarcode, result.getDisplayable());
       
          patron.barcode = barcode;

          // addTestPatron stores the barcode with its own patron type and role on siteID2.
          addTestPatron(siteID2, patron, "Test Patron");
          
          result = BarcodeHelper.getNextHighestPatronBarcode(conn, siteID2, "EEM-BS", 2, 14);
          
          assertEquals(validNextBarcode, result.getDisplayable());
       }
       finally
       {
              removeTestPatron(patron);
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestCode39Mod43LocationBarcode() throws Exception {
        Connection conn = setup.getConnection();
        Long siteID2 = null;
        Long locationID = null;
        
        try
        {
           String barcode = Barcode.createWithItemNumber(2, "EEM-BS", 14, 68L).getDisplayable();
           String validFirstBarcode = Barcode.createWithItemNumber(2, "EEM-BS", 14, 1L).getDisplayable();
           String validNextBarcode = Barcode.createWithItemNumber(2, "EEM-BS", 14, 69L).getDisplayable();
                   
           siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
           // Same sequence as the patron test but for location barcodes, which get the same
           // next-highest handling.
           Barcode result = BarcodeHelper.getNextHighestLocationBarcode(conn, siteID2, "EEM-BS", 2, 14);
           assertEquals(validFirstBarcode, result.getDisplayable());
           
           locationID = addTestLocation(siteID2, "My Location", barcode);
           result = BarcodeHelper.getNextHighestLocationBarcode(conn, siteID2, "EEM-BS", 2, 14);
           assertEquals(validNextBarcode, result.getDisplayable());
        }
        finally
        {
            removeTestLocation(locationID);
            setup.removeSiteBackDoor(siteID2);
        }
    }
   
   public void testNextHighestFolletClassicPatronBarcode() throws Exception
   {
      Connection conn = setup.getConnection();
        
      Long siteID2 = null;
      TestPatronUtil patron = new TestPatronUtil();
      
      try
      {
         siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
         
         // Symbology 1 with no prefix and length 0 yields P 1 for patrons, where the copy search
         // with the same values yields T 1.
         Barcode result = BarcodeHelper.getNextHighestPatronBarcode(conn, siteID2, null, 1, 0);
         
         assertEquals("P 1", result.getDisplayable());
      
         // Stored in sortable form P0000001; the result still comes back in display form, P 2.
         patron.barcode = "P0000001";
                
         addTestPatron(siteID2, patron, "Test Patron");
         
         result = BarcodeHelper.getNextHighestPatronBarcode(conn, siteID2, null, 1, 0);
         
         assertEquals("P 2", result.getDisplayable());
      }
      finally
      {
             removeTestPatron(patron);
         setup.removeSiteBackDoor(siteID2);
      }
   }

   public void testNextHighestGenericCopyBarcodeWithOverflow() throws Exception     
   {
      //Increment errors past the last barcode must be reported
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      TestBibAndCopy bc2 = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          // JHS in a length of 12 leaves nine item digits; items 999999998 and 999999999 fill the
          // top, so there is no higher item and the call must throw BarcodeIncrementException
          // rather than wrap around or return null.
          bc.setBarcode("JHS999999998");  
          
          addTestBibAndCopy(siteID2, bc, true);
          
          bc2.setBarcode("JHS999999999");  
          
          addTestBibAndCopy(siteID2, bc2, true);
          
          try
          {
             BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, "JHS", 4, 12, 0, null);
             fail("BarcodeIncrementException");
          }
          catch(BarcodeIncrementException e)
          {
            //should happen
          }
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          removeTestBibAndCopy(bc2);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testNextHighestLanvalixCopyBarcodeWithOverflow() throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      TestBibAndCopy bc2 = new TestBibAndCopy();
   
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          // T9999999 is the last barcode in the seven-digit Lanvalix Classic series, so the
          // next-highest search has nowhere to go.
          bc.setBarcode("T9999998");  
          
          addTestBibAndCopy(siteID2, bc, true);
          
          bc2.setBarcode("T9999999");  
          
          addTestBibAndCopy(siteID2, bc2, true);
          
          try
          {
             // Length 0 here, as in testNextHighestCopyBarcodeWithExisting, still runs into the
             // seven-digit classic limit.
             BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, null, 1, 0, 0, null);
             
             fail("BarcodeIncrementException");
          }
          catch(BarcodeIncrementException e)
          {
            //should happen
          }
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          removeTestBibAndCopy(bc2);   
          setup.removeSiteBackDoor(siteID2);
       }
   }

   public void testGetNextAvailableHandlesNullPrefixWithUnknown() throws Exception
    {
       Connection conn = setup.getConnection();
       Long siteID = setup.getSiteID();
       
       try
       {
           // Symbology 0 with a null prefix gives the helper nothing to build on; both searches
           // report it with BarcodeIncrementException, and any other exception would fail the
           // test.
           BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID, null, 0, 12, 0);
           fail("should get an nice exception");
       }
       catch (BarcodeIncrementException ex) { }
           
       try
       {
           BarcodeHelper.getNextHighestCopyBarcode(conn, siteID, null,0, 12, 0, null);
           fail("should get an nice exception");
       }
       catch (BarcodeIncrementException ex) { }
    }
    
   public void testGetNextAvailableCopyBarcode() throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      TestBibAndCopy bc2 = new TestBibAndCopy();
      TestBibAndCopy maxBib = new TestBibAndCopy();
      TestBibAndCopy mod43Bib = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
        
          bc.setBarcode("T0000001");
        
          addTestBibAndCopy(siteID2, bc, true);
       
          bc2.setBarcode("T0000003");
        
          addTestBibAndCopy(siteID2, bc2, true);
          
          // A mod 43 copy on the same site: 4+1+2+3+4+4+7+9+2 = 36, which is '-', so
          // 4123400040792- is well formed.
          mod43Bib.setBarcode("4123400040792-");
          
          addTestBibAndCopy(siteID2, mod43Bib, true);
       
          // With T 1 and T 3 taken, this overload searches from the bottom and finds the gap T 2;
          // the calls below pass a starting Barcode instead.
          Barcode result = BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID2, null, 1, 0, 0);
        
          assertEquals("Starting from the bottom the first available is T 2","T 2", result.getDisplayable());
       
          // A free starting barcode is returned as it is, so T 2 comes back.
          result = BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID2, result, 0);
          
          assertEquals("Starting at T 2 and it is avaialable","T 2", result.getDisplayable());
       
          // getNextBarcode gives T 3, which is taken, so the search moves on to T 4.
          result = BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID2, result.getNextBarcode(), 0);
        
          assertEquals("Starting at T 3 next available is T 4","T 4", result.getDisplayable());
          
          //verify that the next available does not return the same barcode
          //in the event that the submitted barcode is not available--good too
          //because this test a item that can't be incremented
          Barcode testbc = Barcode.createWithItemNumber(2, "41234", 14, 40792L);
          
          // The start is the stored item 40792 itself; since it is taken, the search returns 40793
          // with check '.', the sum 36 + 1 = 37.
          result = BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID2, testbc, 0);
        
          assertEquals("Starting at 4123400040792- next available is 4123400040793.","4123400040793.", result.getDisplayable());
          
          maxBib.setBarcode("T9999999");
            
          addTestBibAndCopy(siteID2, maxBib, true);
          
          try
          {
              // T 9999999 is the top classic item and is stored, so there is nowhere to move and
              // BarcodeIncrementException is expected.
              result = Barcode.createLanvalixClassicWithItemNumber(2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 9999999);
              
              BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID2, result, 0);
                           
              fail("Should throw BarcodeIncrementException.");
          }
          catch(BarcodeIncrementException e)
          {
            //should happen
          }
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          removeTestBibAndCopy(bc2);
          removeTestBibAndCopy(maxBib); 
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testGetNextAvailableGenericBarcode() throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      TestBibAndCopy bc2 = new TestBibAndCopy();
      
      int symbology = 2;
      String prefix = "FGV";
      
       try
       {
          String barcode1 = Barcode.createWithItemNumber(symbology, prefix, 14, 1L).getDisplayable(); 
          String barcode2 = Barcode.createWithItemNumber(symbology, prefix, 14, 2L).getDisplayable();
          String barcode3 = Barcode.createWithItemNumber(symbology, prefix, 14, 3L).getDisplayable();
          String barcode4 = Barcode.createWithItemNumber(symbology, prefix, 14, 4L).getDisplayable();
             
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());

          bc.setBarcode(barcode1);

          addTestBibAndCopy(siteID2, bc, true);

          bc2.setBarcode(barcode3);

          addTestBibAndCopy(siteID2, bc2, true);          

          // Gap filling with symbology 2: items 1 and 3 are stored, so item 2 comes first, a free
          // item 2 is returned as it is, and starting at 3 gives 4.
          Barcode result = BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID2, prefix, symbology, 14, 0);

          assertEquals("Starting from the bottom the first available is 2", barcode2, result.getDisplayable());

          result = BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID2, result, 0);

          assertEquals("Starting at 2 and it is avaialable", barcode2, result.getDisplayable());

          result = BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID2, result.getNextBarcode(), 0);

          assertEquals("Starting at 3 next available is 4", barcode4, result.getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          removeTestBibAndCopy(bc2);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testGetNextAvailableTextbookBarcode() throws Exception     
   {
      //test with both variations for trailing T
      impl_GetNextAvailableTextbookBarcode("X ", "X");
      impl_GetNextAvailableTextbookBarcode("T ", "T");
   }
   
   private void impl_GetNextAvailableTextbookBarcode(String preferredLanvalixClassicTextbookPrefix, String prefixSansSpace) throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      TestBibAndCopy bc = new TestBibAndCopy();
      TestBibAndCopy bc2 = new TestBibAndCopy();
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
       
          bc.setBarcode(prefixSansSpace + "0000001");
        
          addTestBibAndCopy(siteID2, bc, false);
          makeTextbook(bc);
          
          bc2.setBarcode(prefixSansSpace + "0000003");
       
          addTestBibAndCopy(siteID2, bc2, false);
          makeTextbook(bc2);
       
          // Both stored copies have CollectionType 1, so the textbook search from the bottom finds
          // item 2 first; the result carries both the display form with a space and the
          // seven-digit sortable form.
          Barcode theBarcode = BarcodeHelper.getNextAvailableTextbookBarcode(conn, siteID2, null, 1, 0, preferredLanvalixClassicTextbookPrefix);
        
          assertEquals("displayable - Starting from the bottom the first available is "+ prefixSansSpace + " 2",prefixSansSpace + " 2", theBarcode.getDisplayable());
          assertEquals("sortable - Starting from the bottom the first available is "+ prefixSansSpace + " 2", prefixSansSpace + "0000002", theBarcode.getSortable());
       
          // This overload takes a starting Barcode and a boolean, here false, and returns the
          // start when it is free.
          theBarcode = BarcodeHelper.getNextAvailableTextbookBarcode(conn, siteID2, theBarcode, false);
          
          assertEquals("displayable - Starting at "+ prefixSansSpace + " 2 and it is avaialable",prefixSansSpace + " 2", theBarcode.getDisplayable());
          assertEquals("sortable - Starting at "+ prefixSansSpace + " 2 and it is avaialable", prefixSansSpace + "0000002", theBarcode.getSortable());
       
          theBarcode = BarcodeHelper.getNextAvailableTextbookBarcode(conn, siteID2, theBarcode.getNextBarcode(), false);
        
          assertEquals("displayable - Starting at "+ prefixSansSpace + " 3 next available is "+ prefixSansSpace + " 4", prefixSansSpace + " 4", theBarcode.getDisplayable());
          assertEquals("sortable - Starting at "+ prefixSansSpace + " 3 next available is " + prefixSansSpace + " 4", prefixSansSpace + "0000004", theBarcode.getSortable());
       }
       finally
       {
          removeTestBibAndCopy(bc);   
          removeTestBibAndCopy(bc2);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testRemoveUsedTextbookBarcodeHonorsUnique() throws Exception     
   {
      //test with both variations for trailing T
      impl_RemoveUsedTextbookBarcodeHonorsUnique("X ");
      impl_RemoveUsedTextbookBarcodeHonorsUnique("T ");
   }
   
   private void impl_RemoveUsedTextbookBarcodeHonorsUnique(String preferredLanvalixClassicTextbookPrefix) throws Exception     
   {
      // test to make sure barcode gets removed from the barcode list regardless
      // of which site it to applies to.
      
       Connection conn = setup.getConnection();
       Long siteID2 = null;
       TestBibAndCopy bc = new TestBibAndCopy();
       TestBibAndCopy bc2 = new TestBibAndCopy();
       TestBibAndCopy libCopy = new TestBibAndCopy();
       
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          // Textbook X0000001 sits on the default site, textbook X0000003 and library copy
          // X0000004 on siteID2; every candidate list below is checked against siteID.
          bc.setBarcode("X0000001");
       
          addTestBibAndCopy(siteID, bc, false);
          makeTextbook(bc); //actual textbook barcode
          
          bc2.setBarcode("X0000003");
        
          addTestBibAndCopy(siteID2, bc2, false);
          makeTextbook(bc2); //actual textbook barcode
          
          libCopy.setBarcode("X0000004");
          
          addTestBibAndCopy(siteID2, libCopy, true);
       
          ArrayList barcodes = new ArrayList();
       
          barcodes.add(new Barcode("X0000001", 3, preferredLanvalixClassicTextbookPrefix));
          barcodes.add(new Barcode("X0000002", 3, preferredLanvalixClassicTextbookPrefix));
          barcodes.add(new Barcode("X0000003", 3, preferredLanvalixClassicTextbookPrefix));
          barcodes.add(new Barcode("X0000004", 3, preferredLanvalixClassicTextbookPrefix));
          //test masking for library copy without unique since the masking
          //function is not just used by the lanvalix textbook function
          BarcodeHelper.removeUsedBarcodes(conn, siteID, barcodes, 3, preferredLanvalixClassicTextbookPrefix, false, 
            1, null);
          // Without the unique flag only the default site's X0000001 is removed; X0000003 and
          // X0000004 live on siteID2 and stay, returned in display form X 2, X 3, X 4.
          assertEquals("Wrong number of elements returned.", 3, barcodes.size());
       
          assertEquals("X 2", ((Barcode)barcodes.get(0)).getDisplayable());
          assertEquals("X 3", ((Barcode)barcodes.get(1)).getDisplayable());
          assertEquals("X 4", ((Barcode)barcodes.get(2)).getDisplayable());
       
          barcodes = new ArrayList();
       
          barcodes.add(new Barcode("X0000001", 3, preferredLanvalixClassicTextbookPrefix));
          barcodes.add(new Barcode("X0000002", 3, preferredLanvalixClassicTextbookPrefix));
          barcodes.add(new Barcode("X0000003", 3, preferredLanvalixClassicTextbookPrefix));
          barcodes.add(new Barcode("X0000004", 3, preferredLanvalixClassicTextbookPrefix));
          //test unique
          BarcodeHelper.removeUsedBarcodes(conn, siteID, barcodes, 3, preferredLanvalixClassicTextbookPrefix, true, 
             1, null);
       
          // With the unique flag, textbook X0000003 is removed although it belongs to siteID2,
          // while library copy X0000004 stays, so textbooks are checked across sites and library
          // copies are not.
          assertEquals("Wrong number of elements returned.", 2, barcodes.size());
       
          assertEquals("X 2", ((Barcode)barcodes.get(0)).getDisplayable());
          assertEquals("X 4", ((Barcode)barcodes.get(1)).getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(libCopy);
          removeTestBibAndCopy(bc);   
          removeTestBibAndCopy(bc2);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testRemoveUsedBarcodeUniqueDoesNotBotherLibs() throws Exception     
   {
        // test when the barcode type is not textbook and it is unique make sure
        // we don't do any masking.  Since each site can have its own values
        // there is no point checking against different sites
      
       Connection conn = setup.getConnection();
       Long siteID2 = null;
       TestBibAndCopy bc = new TestBibAndCopy();
       TestBibAndCopy bc2 = new TestBibAndCopy();
       TestBibAndCopy asset = new TestBibAndCopy();
       
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          bc.setBarcode("T0000001");  
       
          addTestBibAndCopy(siteID, bc, true);  //generates copy
          
          bc2.setBarcode("T0000003");  
        
          addTestBibAndCopy(siteID2, bc2, true); //generates copy
        
          asset.setBarcode("T0000004"); //generates asset
        
          addTestAssetAndItem(siteID, asset);
          
          ArrayList barcodes = new ArrayList();
              
          // Candidates claimed as type 2 under symbology 2, matching the three stored barcodes
          // plus the free T0000002.
          barcodes.add(new Barcode("T0000001", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));
          barcodes.add(new Barcode("T0000002", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));
          barcodes.add(new Barcode("T0000003", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));
          barcodes.add(new Barcode("T0000004", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));
              
          //test masking without unique
          BarcodeHelper.removeUsedBarcodes(conn, siteID, barcodes, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 
             false, 0, null);
                  
          // Three of the four candidates remain, so only one of the three stored barcodes counts
          // as used for this type and site.
          assertEquals("Wrong number of elements returned.", 3, barcodes.size());
       
          barcodes = new ArrayList();
       
          barcodes.add(new Barcode("T0000001", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));
          barcodes.add(new Barcode("T0000002", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));
          barcodes.add(new Barcode("T0000003", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));
          barcodes.add(new Barcode("T0000004", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));
              
          //test unique; the result must be the same as without unique
          BarcodeHelper.removeUsedBarcodes(conn, siteID, barcodes, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 
             true, 0, null);
      
          assertEquals("Wrong number of elements returned.", 3, barcodes.size());
       }
       finally
       {
          removeTestAssetAndItem(asset);
          removeTestBibAndCopy(bc);   
          removeTestBibAndCopy(bc2);   
          setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testRemoveUsedBarcodeUniqueWithUnicode() throws Exception
   {
       Connection conn = setup.getConnection();
       Long siteID2 = null;
       TestBibAndCopy bc = new TestBibAndCopy();
           
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          String withDiacritic = "P\u0100";
          
          bc.setBarcode(withDiacritic+"000001");
       
          addTestBibAndCopy(siteID, bc, true);  //generates copy
              
          ArrayList barcodes = new ArrayList();

          barcodes.add(new Barcode(withDiacritic+"000001", 2,
            Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));

          BarcodeHelper.removeUsedBarcodes(conn, siteID, barcodes, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 
             false, 0, null);

          assertEquals("Wrong number of elements returned.", 0, barcodes.size());

       }
       finally
       {
          removeTestBibAndCopy(bc);
          setup.removeSiteBackDoor(siteID2);

       }
        
   }
      
   public void testRemoveUsedPatronBarcodeUniqueWithUnicode() throws Exception
   {
       Connection conn = setup.getConnection();
       String withDiacritic = "P\u0100";
       String barcode = withDiacritic+"00001";
       Long roleID = null;
       
       try
       {
           roleID = setup.addRole(siteID, "TESTROLE", Permission.getAllPermissions(),false);
           
           DbUpgradeHelper.addPatronWithSitePatron(conn, siteID, barcode, patronTypeID, roleID, true); //add patron, site patron and sitepatron role
                                 
          ArrayList barcodes = new ArrayList();

           barcodes.add(new Barcode(barcode, 1,
             Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED));

           // Same non-ASCII check for patron barcodes: the only candidate is the stored patron
           // barcode, so the list ends empty.
           BarcodeHelper.removeUsedPatronBarcodes(conn, siteID, barcodes);

           assertEquals("Wrong number of elements returned.", 0, barcodes.size());

       }
       finally
       {
            setup.removeAllPatronsExceptSiteAdmin(siteID);
            setup.removeRole(roleID);
       }
        
   }
   
   public void testGetNextAvailablePatronBarcode() throws Exception    
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      Long roleID = null;
      
      try
      {
         siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
         
        roleID = setup.addRole(siteID2, "TESTROLE", Permission.getAllPermissions(),false);
        
        // The patron is stored as P 2 in display form, with a space, on siteID2; the search from
        // the bottom still returns P 1 first.
        DbUpgradeHelper.addPatronWithSitePatron(conn, siteID2, "P 2", patronTypeID, roleID, true);
       
        Barcode nextAvailable = BarcodeHelper.getNextAvailablePatronBarcode(conn, siteID2, null, 1, 0);
       
        //Starting from the bottom the first available is P 1
        assertEquals("Expeced barcode", "P 1", nextAvailable.getDisplayable());
      }
      finally
      {
         setup.removeAllPatronsExceptSiteAdmin(siteID2);
         setup.removeRole(roleID);
            
         setup.removeSiteBackDoor(siteID2);
      }
   }
   
   public void testConvertFromFalconToLanvalixClassic() throws Exception
   {        
        // Strings that are not in the converted form come back unchanged, including null, the
        // empty string, a word and an already classic T 123.
        assertEquals("T 123", BarcodeHelper.convertFromFalconToLanvalixClassic("T 123"));
        
        assertEquals(null, BarcodeHelper.convertFromFalconToLanvalixClassic(null));
        
        assertEquals("", BarcodeHelper.convertFromFalconToLanvalixClassic(""));
        
        assertEquals("watch", BarcodeHelper.convertFromFalconToLanvalixClassic("watch"));

        // 5678912345 has ten digits yet stays unchanged, so digit count alone does not trigger
        // conversion.
        assertEquals("5678912345", BarcodeHelper.convertFromFalconToLanvalixClassic("5678912345"));
        
        // Converted cases keep the first seven digits as the item number with leading zeros
        // dropped (0000010 gives T 10), and digits eight and nine pick the letter in these cases:
        // 02 gives T, 03 gives P, 04 gives X.
        assertEquals("T 1234567", BarcodeHelper.convertFromFalconToLanvalixClassic("1234567028"));
        
        assertEquals("T 10", BarcodeHelper.convertFromFalconToLanvalixClassic("0000010024"));

        assertEquals("P 1234567", BarcodeHelper.convertFromFalconToLanvalixClassic("1234567037"));
        
        assertEquals("X 1234567", BarcodeHelper.convertFromFalconToLanvalixClassic("1234567046"));
   }



   public void testAddingSecondLocationWithABarcode() throws Exception
   {
      Connection conn = setup.getConnection();
      Long siteID = setup.getSiteID();
       try {
          // The existing location barcode is all digits with no prefix; next highest adds one to
          // 998, giving ...999 at the same 14-character length.
          addTestLocation(siteID, "Location", "00000000000998");
      
         try {
            Barcode barcode = BarcodeHelper.getNextHighestLocationBarcode(conn, siteID, null , 4, 14);
         
            assertEquals("Wrong Barcode", "00000000000999", barcode.displayable);
         }
         catch (BaseException ex)
         {
            fail("Error getting barcode");
         }
         
        
      }
    finally
    {
       // Deletes every location on the default site, not only the one added here.
       DbUpgradeHelper.executeSQLNoThrow(conn, "DELETE FROM Location WHERE siteID = "+siteID);
    }
      
   }
   
   /**
    * Next highest barcodes are found when the stored barcodes have trailing spaces.
    * @throws Exception
    */
   public void testGetNextAvailableBarcodesWorkWithTrailingSpaces() throws Exception
   {

       Connection conn = setup.getConnection();
       Long siteID = setup.getSiteID();
       Long roleID = null;
       TestBibAndCopy bc = new TestBibAndCopy();

       try
        {
            roleID = setup.addRole(siteID, "TESTROLE", Permission.getAllPermissions(),false);
            
            // The same barcode, with a trailing space, is stored as a location, a patron and a
            // copy, all on the default site.
            addTestLocation(siteID, "Location", "10000001 ");     
            DbUpgradeHelper.addPatronWithSitePatron(conn, siteID, "10000001 ", patronTypeID, roleID, true);
            bc.setBarcode("10000001 ");
            addTestBibAndCopy(siteID, bc, true);
            
            // Each search with prefix 1, symbology 4 and length 8 reads the stored 10000001
            // despite the space and returns 10000002, so stored values are matched with trailing
            // spaces disregarded.
            Barcode barcode = BarcodeHelper.getNextHighestLocationBarcode(conn, siteID, "1", 4, 8);
            assertEquals("Wrong Barcode", "10000002", barcode.displayable);
            
            barcode = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID, "1", 4, 8, 0, null);
            assertEquals("Wrong Barcode", "10000002", barcode.displayable);
            
            barcode = BarcodeHelper.getNextHighestPatronBarcode(conn, siteID, "1", 4, 8);
            assertEquals("Wrong Barcode", "10000002", barcode.displayable);
            
        }
        finally
        {
            removeTestBibAndCopy(bc);            
            // Cleanup deletes by site: every location, every patron linked through SitePatron, and
            // every role of the default site.
            DbUpgradeHelper.executeSQLNoThrow(conn, "DELETE FROM Location WHERE siteID = "+siteID);      
            cleanupPatronsForSite(conn,siteID);
            DbUpgradeHelper.executeSQLNoThrow(conn, "DELETE FROM Role WHERE siteID = "+siteID);  
                
        }

    }

    private static void cleanupPatronsForSite(Connection conn, Long siteID) {
        // Removes every Patron row whose ID appears in SitePatron for the given site; the \r\n
        // pieces only break the SQL text into lines.
        DbUpgradeHelper.executeSQLNoThrow(conn, "DELETE from Patron \r\n" 
                + "where PatronID in (\r\n" 
                + "select sp.patronid from sitepatron sp \r\n"
                + "where sp.siteid = " + siteID + "\r\n"
                + ")");
    }
   
   /**
    * Same as the trailing spaces test, with Code39Mod43 barcodes.
    * @throws Exception
    */
   public void testGetNextAvailableBarcodesWorkWithTrailingSpacesPart2() throws Exception
   {
       Connection conn = setup.getConnection();
       Long siteID = setup.getSiteID();
       Long roleID = null;
       TestBibAndCopy bc = new TestBibAndCopy();

       try
        {
            roleID = setup.addRole(siteID, "TESTROLE", Permission.getAllPermissions(),false);
            
            // 4123400040794 followed by a space is itself a well-formed mod 43 barcode:
            // 4+1+2+3+4+4+7+9+4 = 38, the value of space, so here the trailing space is the check
            // character.
            addTestLocation(siteID, "Location", "4123400040794 ");     
            DbUpgradeHelper.addPatronWithSitePatron(conn, siteID, "4123400040794 ", patronTypeID, roleID, true);
            bc.setBarcode("4123400040794 ");
            addTestBibAndCopy(siteID, bc, true);
            
            // Item 795 sums to 39, which is '$'; all three searches agree on 4123400040795$.
            Barcode barcode = BarcodeHelper.getNextHighestLocationBarcode(conn, siteID,  "4123", 2, 14);
            assertEquals("Wrong Barcode", "4123400040795$", barcode.displayable);
            
            barcode = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID, "4123", 2, 14, 0, null);
            assertEquals("Wrong Barcode", "4123400040795$", barcode.displayable);
            
            barcode = BarcodeHelper.getNextHighestPatronBarcode(conn, siteID, "4123", 2, 14);
            assertEquals("Wrong Barcode", "4123400040795$", barcode.displayable);
            
        }
        finally
        {
            removeTestBibAndCopy(bc);            
            DbUpgradeHelper.executeSQLNoThrow(conn, "DELETE FROM Location WHERE siteID = "+siteID);      
            cleanupPatronsForSite(conn,siteID);
            DbUpgradeHelper.executeSQLNoThrow(conn, "DELETE FROM Role WHERE siteID = "+siteID);  
                
        }

    }
   
   public void testIsStateTextbookBarcode() throws Exception
   {
       //save off the local prop value
       String STATE_TEXTBOOK_SYMBOLOGY_CODE = System.getProperty("STATE_TEXTBOOK_SYMBOLOGY_CODE", "");
       String STATE_TEXTBOOK_SYMBOLOGY_PREFIX = System.getProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX", "");
       String STATE_TEXTBOOK_SYMBOLOGY_PREFIX_SIZE = System.getProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX_SIZE", "");
       String STATE_TEXTBOOK_SYMBOLOGY_TOTAL_LENGTH = System.getProperty("STATE_TEXTBOOK_SYMBOLOGY_TOTAL_LENGTH", "");
       
       try
       {
           // Reset first, so the property values set below are the ones the checks see.
           BarcodeHelper.configureStateTextbookSymbologyForTest(null, null, null, null);
           
           //set the props
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_CODE", String.valueOf(4));
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX_SIZE", "3");
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_TOTAL_LENGTH", "14");
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX", "ABC");       
        
           // Code 4, prefix ABC, prefix size 3, total length 14: a 14-character string with prefix
           // ABC passes in upper or lower case, while 13 characters, the empty string and another
           // prefix fail.
           assertTrue(BarcodeHelper.isStateTextbookBarcodeString("ABC19485748574"));
        
           assertTrue(BarcodeHelper.isStateTextbookBarcodeString("abc19485748574"));
        
           assertFalse(BarcodeHelper.isStateTextbookBarcodeString("ABC1948574857"));
           
           assertFalse(BarcodeHelper.isStateTextbookBarcodeString(""));
           
           assertFalse(BarcodeHelper.isStateTextbookBarcodeString("BNR48758439835"));

           //set the props so we can test this funciton
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_CODE", String.valueOf(2));
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX_SIZE", "3");
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_TOTAL_LENGTH", "14");
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX", "ABC");       

           //the following test that reverse calculation gives the correct length barcode and logic works
           //Code 39 use a space in its character set which means we have to be able to deal with space padded barcodes.
           assertTrue(BarcodeHelper.isStateTextbookBarcodeString("ABC4567890126 "));
        
           // The previous 14-character string ends in its mod 43 check character:
           // 10+11+12+4+5+6+7+8+9+0+1+2+6 = 81, and 81 mod 43 = 38, a space; the 13-character form
           // without it is accepted as well.
           assertTrue(BarcodeHelper.isStateTextbookBarcodeString("ABC4567890126"));       
        
           //test illegal barcode type    
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_CODE", String.valueOf(1));
        
           // Code 1 is not accepted as a state textbook symbology; the check throws BaseException
           // instead of returning false.
           try
           {        
               BarcodeHelper.isStateTextbookBarcodeString("ABC19485748574");
               fail("Should have thrown BaseException with Lanvalix Classic BC Type.");
           }
           catch(BaseException ex) {
               //should throw exception
           }
       }
       finally
       {
           //set the system properties back to what they were
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_CODE", String.valueOf(STATE_TEXTBOOK_SYMBOLOGY_CODE));
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX_SIZE", String.valueOf(STATE_TEXTBOOK_SYMBOLOGY_PREFIX_SIZE));
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_TOTAL_LENGTH", String.valueOf(STATE_TEXTBOOK_SYMBOLOGY_TOTAL_LENGTH));
           System.setProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX", STATE_TEXTBOOK_SYMBOLOGY_PREFIX);
       }

   }
   
   public void testLanvalixCodabarConversion_ForDolphin7600UseOnly() throws Exception
   {
       // Only seven-character input is converted: six and eight digits stay as they are. A
       // candidate must contain only legal characters and end in a digit; characters two to six
       // then become the item part, and the first character picks the letter, 3 giving P and 1
       // giving T in these cases.
       assertEquals("codabar with 6 digits should stay as-is", "123456", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("123456"));
       assertEquals("codabar with 8 digits should stay as-is", "01234567", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("01234567"));
       assertEquals("7-digit codabar with at least one illegal character should stay as-is", "3@23456", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("3@23456"));
       assertEquals("7-digit codabar with at least one illegal character should stay as-is", "3A23456", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("3A23456"));
       assertEquals("7-digit patron barcode should convert", "P 12345", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("3123450"));
       assertEquals("7-digit item barcode should convert", "T 67890", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("1678905"));
       assertEquals("7-digit codabar with last char not a digit should stay as-is", "123456$", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("123456$"));
       assertEquals("7-digit codabar with other valid chars should be converted", "T $:/.+", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("-$:/.+0"));
       assertEquals("7-digit codabar with other valid chars should be converted", "T -:/.+", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("$-:/.+5"));
   }

   public void testLanvalixLabelCodeIVConversion_ForDolphin7600UseOnly() throws Exception
   {       
       // Up to five digits with a value from 1 to 65535 become T plus the number, leading zeros
       // dropped; all zeros, 65536, seven digits and non-digits stay unchanged.
       assertEquals("label code IV with leading zeroes", "T 317", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("317"));
       assertEquals("label code IV all zeroes should stay as-is", "00000", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("00000"));
       assertEquals("label code IV with non-digits should stay as-is", "ABCDE", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("ABCDE"));
       assertEquals("label code IV with leading zeroes", "T 317", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("00317"));
       assertEquals("label code IV with no leading zeroes", "T 12345", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("12345"));
       assertEquals("label code IV minimum value", "T 1", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("00001"));
       assertEquals("label code IV maximum value", "T 65535", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("65535"));
       assertEquals("label code IV out of range should stay as-is", "65536", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("65536"));
       assertEquals("label code IV out of range should stay as-is", "1234567", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("1234567"));
   }

   public void testLanvalixLabelCodeVConversion_ForDolphin7600UseOnly() throws Exception
   {       
       // Items 1 to 65535 map to T as in code IV; 393217 to 458751 map to P 1 to P 65535, a band
       // of the same width; 458752 and seven-digit input stay unchanged.
       assertEquals("label code V all zeroes should stay as-is", "0000000", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("0000000"));
       assertEquals("label code V with non-digits should stay as-is", "ABCDE", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("ABCDE"));
       assertEquals("label code V with leading zeroes", "T 317", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("00317"));
       assertEquals("label code V with no leading zeroes", "T 12345", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("12345"));
       assertEquals("label code V minimum item value", "T 1", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("00001"));
       assertEquals("label code V maximum item value", "T 65535", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("65535"));
       assertEquals("label code V minimum patron value", "P 1", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("393217"));
       assertEquals("label code V maximum item value", "P 65535", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("458751"));
       assertEquals("label code V out of range should stay as-is", "458752", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("458752"));
       assertEquals("label code V out of range should stay as-is", "1234567", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("1234567"));
   }

    public Long addCopy(Connection conn, 
                   Long siteID, 
                   Long bibID, 
                   Long circTypeID,
                   String callNumber,
                   String dewey,
                   String barcode, 
                   Integer collectionType,
                   String sortableBarcode)
            throws BaseException
    {
        // Ten fixed columns and placeholders; collectionType is appended to both lists only when
        // non-null, so the placeholder count always matches the values bound below.
        String insertInto = "INSERT into copy(siteID, bibID, copyID, circTypeID, CallNumber, DeweyNumber, CopyBarcode, SortableCopyBarcode, HideFromPatron, DateLastAccountedFor ";
        String insertValues = " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?";
        
        if (collectionType != null) { insertInto += ", collectionType"; insertValues += ", ?"; }
             
        insertInto += ")"; insertValues += ")";
        
        // The copy ID comes from the sCopyID sequence before the insert and is returned to the
        // caller.
        Long copyID = DbUpgradeHelper.getNextID(conn, "sCopyID");
        
        // A null barcode is replaced with a random copy barcode; the sortable barcode is bound as
        // passed, null included.
        if (barcode == null)
        {
            barcode = RandomHelper.getBarcodeCopy();
        }
        
        PreparedStatement insertPstmt = null;
        
        try
        {
            insertPstmt = conn.prepareStatement(insertInto + insertValues);
            
            insertPstmt.setLong(1, siteID.longValue());
            insertPstmt.setLong(2, bibID.longValue());
            insertPstmt.setLong(3, copyID.longValue());
            // setLong cannot carry null, so a null circ type is bound through setObject with
            // Types.INTEGER, which writes SQL NULL.
            if (circTypeID == null)
            {
                insertPstmt.setObject(4, circTypeID, Types.INTEGER);
            }
            else
            {
                insertPstmt.setLong(4, circTypeID.longValue());
            }
            insertPstmt.setString(5, callNumber);
            insertPstmt.setString(6, dewey);
            insertPstmt.setString(7, barcode);
            insertPstmt.setString(8, sortableBarcode);
            // HideFromPatron is always 0 and DateLastAccountedFor is the current time.
            insertPstmt.setInt(9, 0);
            insertPstmt.setTimestamp(10, TimestampHelper.getNow());
            
            // The optional collectionType takes position 11, the first after the fixed ten.
            int index = 11;
            if (collectionType != null) { insertPstmt.setInt(index++, collectionType.intValue()); }
        
            insertPstmt.executeUpdate();
        }
        catch (SQLException e)
        {
            // SQL errors are wrapped in BaseException with the original as cause; the statement is
            // closed in finally either way.
            throw new BaseException("Error adding copy", e);
        }
        finally
        {
            DbUtilCommon.closeNoThrow(insertPstmt);
        }
        
        return copyID;
    }

   /**
    * The second argument is the type the caller claims; results use 1 patron, 2 copy, 3 textbook,
    * 4 asset, 5 location and 0 unknown, as the messages state. Classic prefixes override the
    * claim: T gives copy unless textbook is claimed, X always gives textbook, with or without the
    * space and leading zeros.
    */
   public void testGetBarcodeType_OrderOfPrecedenceToWorkWithAmbiguity() throws Exception
   {
       //ambiguity - first test Lanvalix Classic marked as incorrect type - Lanvalix Classic takes precedence
       assertEquals("T-prefixed Lanvalix Classic marked as patron should return type of copy", 2, BarcodeHelper.getBarcodeType("T 1", 1));
       assertEquals("T-prefixed Lanvalix Classic marked as patron should return type of copy", 2, BarcodeHelper.getBarcodeType("T001", 1));
       assertEquals("T-prefixed Lanvalix Classic marked as copy should return type of copy", 2, BarcodeHelper.getBarcodeType("T 22", 2));
       assertEquals("T-prefixed Lanvalix Classic marked as copy should return type of copy", 2, BarcodeHelper.getBarcodeType("T8922", 2));
       assertEquals("T-prefixed Lanvalix Classic marked as asset should return type of copy", 2, BarcodeHelper.getBarcodeType("T 333", 4));
       assertEquals("T-prefixed Lanvalix Classic marked as asset should return type of copy", 2, BarcodeHelper.getBarcodeType("T000333", 4));
       assertEquals("T-prefixed Lanvalix Classic marked as location should return type of copy", 2, BarcodeHelper.getBarcodeType("T 4444", 5));
       assertEquals("T-prefixed Lanvalix Classic marked as location should return type of copy", 2, BarcodeHelper.getBarcodeType("T14444", 5));
       assertEquals("T-prefixed Lanvalix Classic marked as unknown should return type of copy", 2, BarcodeHelper.getBarcodeType("T 55555", 0));
       assertEquals("T-prefixed Lanvalix Classic marked as unknown should return type of copy", 2, BarcodeHelper.getBarcodeType("T55555", 0));
       assertEquals("T-prefixed Lanvalix Classic marked as textbook should return type of textbook", 3, BarcodeHelper.getBarcodeType("T 666666", 3));
       assertEquals("T-prefixed Lanvalix Classic marked as textbook should return type of textbook", 3, BarcodeHelper.getBarcodeType("T666666", 3));
       
       //ambiguity - first test Lanvalix Classic marked as incorrect type - Lanvalix Classic takes precedence
       assertEquals("X-prefixed Lanvalix Classic marked as patron should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 1", 1));
       assertEquals("X-prefixed Lanvalix Classic marked as patron should return type of textbook", 3, BarcodeHelper.getBarcodeType("X0000001", 1));
       assertEquals("X-prefixed Lanvalix Classic marked as copy should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 22", 2));
       assertEquals("X-prefixed Lanvalix Classic marked as copy should return type of textbook", 3, BarcodeHelper.getBarcodeType("X8922", 2));
       assertEquals("T-prefixed Lanvalix Classic marked as asset should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 333", 4));
       assertEquals("T-prefixed Lanvalix Classic marked as asset should return type of textbook", 3, BarcodeHelper.getBarcodeType("X4333", 4));
       assertEquals("T-prefixed Lanvalix Classic marked as location should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 4444", 5));
       assertEquals("T-prefixed Lanvalix Classic marked as location should return type of textbook", 3, BarcodeHelper.getBarcodeType("X4444", 5));
       assertEquals("T-prefixed Lanvalix Classic marked as unknown should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 55555", 0));
       assertEquals("T-prefixed Lanvalix Classic marked as unknown should return type of textbook", 3, BarcodeHelper.getBarcodeType("X555551", 0));
       assertEquals("T-prefixed Lanvalix Classic marked as textbook should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 666666", 3));
       assertEquals("T-prefixed Lanvalix Classic marked as textbook should return type of textbook", 3, BarcodeHelper.getBarcodeType("X0666666", 3));       
   }
   
   public void testGetBarcodeType_Patron() throws Exception
   {
       //test patron prefixes
       assertEquals("prefixed Lanvalix Classic marked as patron should return type of patron", 1, BarcodeHelper.getBarcodeType("P 99", 1));
       // P wins over any claimed type, textbook included, while classic digits with no letter,
       // other text and a 14-digit string are unknown even when patron is claimed.
       assertEquals("prefixed Lanvalix Classic marked as patron should return type of patron", 1, BarcodeHelper.getBarcodeType("P999", 1));
       assertEquals("If a patron barcode is incorrectly marked as copy, should return type of patron", 1, BarcodeHelper.getBarcodeType("P 50", 2));
       assertEquals("If a patron barcode is incorrectly marked as copy, should return type of patron", 1, BarcodeHelper.getBarcodeType("P50", 2));
       assertEquals("If a patron barcode is incorrectly marked as textbook, should return type of patron", 1, BarcodeHelper.getBarcodeType("P 51", 3));
       assertEquals("If a patron barcode is incorrectly marked as textbook, should return type of patron", 1, BarcodeHelper.getBarcodeType("P51", 3));
       assertEquals("If a patron barcode is incorrectly marked as asset, should return type of patron", 1, BarcodeHelper.getBarcodeType("P 3", 4));
       assertEquals("If a patron barcode is incorrectly marked as asset, should return type of patron", 1, BarcodeHelper.getBarcodeType("P3", 4));
       assertEquals("If a patron barcode is incorrectly marked as location, should return type of patron", 1, BarcodeHelper.getBarcodeType("P 344", 5));
       assertEquals("If a patron barcode is incorrectly marked as location, should return type of patron", 1, BarcodeHelper.getBarcodeType("P344", 5));
       assertEquals("If a patron barcode is incorrectly marked as unknown, should return type of patron", 1, BarcodeHelper.getBarcodeType("P 555", 0));
       assertEquals("If a patron barcode is incorrectly marked as unknown, should return type of patron", 1, BarcodeHelper.getBarcodeType("P555", 0));              
       
       //prefix on Lanvalix Classic barcode for item type should not be allowed in mixed mode, only particular prefixes
       //i.e. asset, locaiton, copy, textbook
       assertEquals("non-prefixed Lanvalix Classic marked as patron should return type of unknown", 0, BarcodeHelper.getBarcodeType("98", 1));       
       assertEquals("If a non Lanvalix Classic barcode is incorrect marked as patron, should return type of unknown", 0, BarcodeHelper.getBarcodeType("abc", 1));              
       assertEquals("If a non Lanvalix Classic barcode is incorrect marked as patron, should return type of unknown", 0, BarcodeHelper.getBarcodeType("12345678901234", 1));              
   }
   
   public void testGetBarcodeType_Copy() throws Exception
   {
       //test copy prefixes
       assertEquals("prefixed Lanvalix Classic marked as copy should return type of copy", 2, BarcodeHelper.getBarcodeType("T 101", 2));
       assertEquals("prefixed Lanvalix Classic marked as copy should return type of copy", 2, BarcodeHelper.getBarcodeType("T003", 2));
       assertEquals("If a copy barcode is incorrectly marked as patron, should return type of copy", 2, BarcodeHelper.getBarcodeType("T 50", 1));
       assertEquals("If a copy barcode is incorrectly marked as patron, should return type of copy", 2, BarcodeHelper.getBarcodeType("T50", 1));
       assertEquals("If a copy barcode is incorrectly marked as asset, should return type of copy", 2, BarcodeHelper.getBarcodeType("T 3", 4));
       assertEquals("If a copy barcode is incorrectly marked as asset, should return type of copy", 2, BarcodeHelper.getBarcodeType("T3", 4));
       assertEquals("If a copy barcode is incorrectly marked as location, should return type of copy", 2, BarcodeHelper.getBarcodeType("T 344", 5));
       assertEquals("If a copy barcode is incorrectly marked as location, should return type of copy", 2, BarcodeHelper.getBarcodeType("T344", 5));
       assertEquals("If a copy barcode is incorrectly marked as unknown, should return type of copy", 2, BarcodeHelper.getBarcodeType("T 555", 0));
       assertEquals("If a copy barcode is incorrectly marked as unknown, should return type of copy", 2, BarcodeHelper.getBarcodeType("T555", 0));
       //best textbook can determine with T prefixes on FC is that they could be T prefixed textbooks which are allowed.
       //so if someone says it's a textbook and it actually is a copy, we will say its a textbook, sorry
       assertEquals("If a copy barcode is marked as textbook, should return type of textbook (since T prefixes allowed in textbook)", 3, BarcodeHelper.getBarcodeType("T 51", 3));
       assertEquals("If a copy barcode is marked as textbook, should return type of textbook (since T prefixes allowed in textbook)", 3, BarcodeHelper.getBarcodeType("T1515", 3));

       // An X barcode claimed as copy is still a textbook, so X is never reported as a copy;
       // digits alone, letters or a 14-character generic string claimed as copy all give 0.
       assertEquals("If a textbook barcode is marked as copy, should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 51", 2));
       assertEquals("If a textbook barcode is marked as copy, should return type of textbook", 3, BarcodeHelper.getBarcodeType("X751", 2));

       //if we have a barcode that still has bad data, log/fix it later
       assertEquals("non-prefixed Lanvalix Classic marked as copy should return type of unknown", 0, BarcodeHelper.getBarcodeType("100", 2));       
       assertEquals("If a non Lanvalix Classic barcode is incorrect marked as copy, should return type of unknown", 0, BarcodeHelper.getBarcodeType("12345678901234", 2));              
       assertEquals("If a non Lanvalix Classic barcode is incorrect marked as copy, should return type of unknown", 0, BarcodeHelper.getBarcodeType("ABCDEFG", 2));              
       assertEquals("If a non Lanvalix Classic barcode is incorrect marked as copy, should return type of unknown", 0, BarcodeHelper.getBarcodeType("SDE00000000001", 2));              
   }
   
   public void testGetBarcodeType_Textbook() throws Exception
   {
       //test textbook explicit prefixes
       assertEquals("T-prefixed Lanvalix Classic marked as textbook should return type of textbook", 3, BarcodeHelper.getBarcodeType("T 69", 3));
       assertEquals("T-prefixed Lanvalix Classic marked as textbook should return type of textbook", 3, BarcodeHelper.getBarcodeType("T0069", 3));
       assertEquals("X-prefixed Lanvalix Classic marked as textbook should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 6969", 3));
       assertEquals("X-prefixed Lanvalix Classic marked as textbook should return type of textbook", 3, BarcodeHelper.getBarcodeType("X8", 3));
      
       //test textbook being marked as other types
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as patron, should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 520", 1));      
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as patron, should return type of textbook", 3, BarcodeHelper.getBarcodeType("X5200", 1));       
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as patron, should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 5150", 2));        
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as patron, should return type of textbook", 3, BarcodeHelper.getBarcodeType("X5153", 2));      
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as asset, should return type of copy", 3, BarcodeHelper.getBarcodeType("X 03", 4));
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as asset, should return type of copy", 3, BarcodeHelper.getBarcodeType("X3", 4));
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as location, should return type of copy", 3, BarcodeHelper.getBarcodeType("X 004", 5));
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as location, should return type of copy", 3, BarcodeHelper.getBarcodeType("X04", 5));
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as unknown, should return type of copy", 3, BarcodeHelper.getBarcodeType("X 555777", 0));
       assertEquals("If an X-prefixed textbook barcode is incorrectly marked as unknown, should return type of copy", 3, BarcodeHelper.getBarcodeType("X1234567", 0));
       // Whatever the message text says, the asserted values are X → 3 and T → 2 for every claimed
       // type other than textbook.
       assertEquals("If a T-prefixed textbook barcode is incorrectly marked as patron, should return type of textbook", 2, BarcodeHelper.getBarcodeType("T 50", 1));        
       assertEquals("If a T-prefixed textbook barcode is incorrectly marked as patron, should return type of textbook", 2, BarcodeHelper.getBarcodeType("T876", 1));      
       assertEquals("If a T-prefixed textbook barcode is incorrectly marked as asset, should return type of copy", 2, BarcodeHelper.getBarcodeType("T 3", 4));
       assertEquals("If a T-prefixed textbook barcode is incorrectly marked as asset, should return type of copy", 2, BarcodeHelper.getBarcodeType("T1", 4));
       assertEquals("If a T-prefixed textbook barcode is incorrectly marked as location, should return type of copy", 2, BarcodeHelper.getBarcodeType("T 344", 5));
       assertEquals("If a T-prefixed textbook barcode is incorrectly marked as location, should return type of copy", 2, BarcodeHelper.getBarcodeType("T99999", 5));
       assertEquals("If a T-prefixed textbook barcode is incorrectly marked as unknown, should return type of copy", 2, BarcodeHelper.getBarcodeType("T 555", 0));
       assertEquals("If a T-prefixed textbook barcode is incorrectly marked as unknown, should return type of copy", 2, BarcodeHelper.getBarcodeType("T45678", 0));
             
       //if we have a barcode that still has bad data, log/fix it later
       //non-prefixed textbook marked as textbook
       assertEquals("non-prefixed Lanvalix Classic marked as textbook should return type of unknown", 0, BarcodeHelper.getBarcodeType("1653", 3));       
       assertEquals("If a non Lanvalix Classic barcode is incorrect marked as textbook, should return type of unknown", 0, BarcodeHelper.getBarcodeType("12345678901234", 3));              
       assertEquals("If a non Lanvalix Classic barcode is incorrect marked as textbook, should return type of unknown", 0, BarcodeHelper.getBarcodeType("ABCDEFG", 3));              
       assertEquals("If a non Lanvalix Classic barcode is incorrect marked as textbook, should return type of unknown", 0, BarcodeHelper.getBarcodeType("SDE00000000001", 3));              
   }
   
   public void testGetBarcodeType_Asset() throws Exception
   {
        //the following are not Lanvalix Classic and so could not analyze successfully to get type
        assertEquals("non Lanvalix Classic marked as asset should return type of unknown", 0, BarcodeHelper.getBarcodeType("A123", 4));
        assertEquals("non Lanvalix Classic marked as asset should return type of unknown", 0, BarcodeHelper.getBarcodeType("XYZ", 4));
        assertEquals("non Lanvalix Classic marked as asset should return type of unknown", 0, BarcodeHelper.getBarcodeType("00000001", 4));
        assertEquals("non Lanvalix Classic marked as asset should return type of unknown", 0, BarcodeHelper.getBarcodeType("ABC001XYZ999", 4));
        assertEquals("non Lanvalix Classic marked as asset should return type of unknown", 0, BarcodeHelper.getBarcodeType("00000000000001", 4));
        //prefix on Lanvalix Classic barcode for item type should not be allowed in mixed mode, only particular prefixes
       //i.e. asset, locaiton, copy, textbook
        assertEquals("non-prefixed Lanvalix Classic marked as asset should return type of unknown", 0, BarcodeHelper.getBarcodeType("123", 4));
       
        assertEquals("T-prefixed Lanvalix Classic marked as asset should return type of copy", 2, BarcodeHelper.getBarcodeType("T 555", 4));
        assertEquals("T-prefixed Lanvalix Classic marked as asset should return type of copy", 2, BarcodeHelper.getBarcodeType("T4", 4));
        assertEquals("X-prefixed Lanvalix Classic marked as asset should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 777", 4));
        assertEquals("X-prefixed Lanvalix Classic marked as asset should return type of textbook", 3, BarcodeHelper.getBarcodeType("X0098", 4));
        assertEquals("P-prefixed Lanvalix Classic marked as asset should return type of patron", 1, BarcodeHelper.getBarcodeType("P 777", 4));
        assertEquals("P-prefixed Lanvalix Classic marked as asset should return type of patron", 1, BarcodeHelper.getBarcodeType("P9", 4));
    }
   
   public void testGetBarcodeType_Location() throws Exception
   {
        //the following are not Lanvalix Classic and so could not analyze successfully to get type
        assertEquals("non Lanvalix Classic marked as location should return type of unknown", 0, BarcodeHelper.getBarcodeType("A123", 5));
        assertEquals("non Lanvalix Classic marked as location should return type of unknown", 0, BarcodeHelper.getBarcodeType("XYZ", 5));
        assertEquals("non Lanvalix Classic marked as location should return type of unknown", 0, BarcodeHelper.getBarcodeType("00000001", 5));
        assertEquals("non Lanvalix Classic marked as location should return type of unknown", 0, BarcodeHelper.getBarcodeType("ABC001XYZ999", 5));
        assertEquals("non Lanvalix Classic marked as location should return type of unknown", 0, BarcodeHelper.getBarcodeType("00000000000001", 5));
        //prefix on Lanvalix Classic barcode for item type should not be allowed in mixed mode, only particular prefixes
       //i.e. asset, locaiton, copy, textbook
        assertEquals("non-prefixed Lanvalix Classic marked as location should return type of unknown", 0, BarcodeHelper.getBarcodeType("123", 5));
       
        assertEquals("T-prefixed Lanvalix Classic marked as location should return type of copy", 2, BarcodeHelper.getBarcodeType("T 555", 5));
        assertEquals("T-prefixed Lanvalix Classic marked as location should return type of copy", 2, BarcodeHelper.getBarcodeType("T99", 5));
        assertEquals("X-prefixed Lanvalix Classic marked as location should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 777", 5));
        assertEquals("X-prefixed Lanvalix Classic marked as location should return type of textbook", 3, BarcodeHelper.getBarcodeType("X0000043", 5));
        assertEquals("P-prefixed Lanvalix Classic marked as location should return type of patron", 1, BarcodeHelper.getBarcodeType("P 777", 5));
        assertEquals("P-prefixed Lanvalix Classic marked as location should return type of patron", 1, BarcodeHelper.getBarcodeType("P190", 5));
    }
   
   public void testGetBarcodeType_Unknown() throws Exception
   {
        // Claiming unknown changes nothing: the prefix alone decides, and strings with no classic
        // prefix stay 0.
        assertEquals("unknown non-Lanvalix-Classic patron barcode", 0, BarcodeHelper.getBarcodeType("1234567890", 0));
        assertEquals("unknown non-Lanvalix-Classic copy barcode", 0, BarcodeHelper.getBarcodeType("33533633733833", 0));
        assertEquals("unknown non-Lanvalix-Classic textbook barcode", 0, BarcodeHelper.getBarcodeType("SDE00000000001", 0));

       //prefix on Lanvalix Classic barcode for item type should not be allowed in mixed mode, only particular prefixes
       //i.e. asset, locaiton, copy, textbook
        assertEquals("non-prefixed Lanvalix Classic marked as unknown should return type of unknown", 0, BarcodeHelper.getBarcodeType("123", 0));
       
        assertEquals("T-prefixed Lanvalix Classic marked as unknown should return type of copy", 2, BarcodeHelper.getBarcodeType("T 555", 0));
        assertEquals("T-prefixed Lanvalix Classic marked as unknown should return type of copy", 2, BarcodeHelper.getBarcodeType("T00555", 0));
        assertEquals("X-prefixed Lanvalix Classic marked as unknown should return type of textbook", 3, BarcodeHelper.getBarcodeType("X 777", 0));
        assertEquals("X-prefixed Lanvalix Classic marked as unknown should return type of textbook", 3, BarcodeHelper.getBarcodeType("X8798", 0));
        assertEquals("P-prefixed Lanvalix Classic marked as unknown should return type of patron", 1, BarcodeHelper.getBarcodeType("P 777", 0));
        assertEquals("P-prefixed Lanvalix Classic marked as unknown should return type of patron", 1, BarcodeHelper.getBarcodeType("P167", 0));        
    }
   
   public void testGetBarcodeType_NullOrEmptyStringResultsInUnknownType() throws Exception
   {
        //null and empty tests -- if barcode is null or empty, the itemType for all current types should be
        //the unknown type
        
        //null
        assertEquals("null barcode marked as copy should return type of unknown", 0, BarcodeHelper.getBarcodeType(null, 2));
        // null returns 0 for every claimed type instead of throwing.
        assertEquals("null barcode marked as patron should return type of unknown", 0, BarcodeHelper.getBarcodeType(null, 1));
        assertEquals("null barcode marked as textbook should return type of unknown", 0, BarcodeHelper.getBarcodeType(null, 3));
        assertEquals("null barcode marked as asset should return type of unknown", 0, BarcodeHelper.getBarcodeType(null, 4));
        assertEquals("null barcode marked as location should return type of unknown", 0, BarcodeHelper.getBarcodeType(null, 5));
        assertEquals("null barcode marked as unknown should return type of unknown", 0, BarcodeHelper.getBarcodeType(null, 0));
                
        //empty
        assertEquals("empty barcode marked as copy should return type of unknown", 0, BarcodeHelper.getBarcodeType("", 2));
        assertEquals("empty barcode marked as patron should return type of unknown", 0, BarcodeHelper.getBarcodeType("", 1));
        assertEquals("empty barcode marked as textbook should return type of unknown", 0, BarcodeHelper.getBarcodeType("", 3));
        assertEquals("empty barcode marked as asset should return type of unknown", 0, BarcodeHelper.getBarcodeType("", 4));
        assertEquals("empty barcode marked as location should return type of unknown", 0, BarcodeHelper.getBarcodeType("", 5));
        assertEquals("empty barcode marked as unknown should return type of unknown", 0, BarcodeHelper.getBarcodeType("", 0));
        
        //blank barcode
        assertEquals("empty barcode marked as copy should return type of unknown", 0, BarcodeHelper.getBarcodeType(" ", 2));
        // Whitespace-only strings, spaces, tabs and line breaks in any mix, are treated like the
        // empty string.
        assertEquals("empty barcode marked as patron should return type of unknown", 0, BarcodeHelper.getBarcodeType("   ", 1));
        assertEquals("empty barcode marked as textbook should return type of unknown", 0, BarcodeHelper.getBarcodeType("\t", 3));
        assertEquals("empty barcode marked as asset should return type of unknown", 0, BarcodeHelper.getBarcodeType("\r\n", 4));
        assertEquals("empty barcode marked as location should return type of unknown", 0, BarcodeHelper.getBarcodeType("  \r  \n", 5));
        assertEquals("empty barcode marked as unknown should return type of unknown", 0, BarcodeHelper.getBarcodeType("\t \t", 0));                
    }
   
  public void testBuildPreferredLanvalixClassicTextbookPrefixString() throws Exception
  {
    // false maps to X with a trailing space and true to T with a trailing space; these are the
    // same strings the impl_ helpers pass as preferred textbook prefixes.
    assertEquals("X-prefix maps to boolean value of false (default)", "X ", BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixString(false));    
    assertEquals("T-prefix maps to boolean value of true", "T ", BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixString(true));    
  }
   
  public void testBuildPreferredLanvalixClassicTextbookPrefixFlag() throws Exception
  {
    // The reverse mapping: X with a space gives false, T with a space gives true.
    assertFalse("X-prefix maps to boolean value of false (default)", BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixFlag("X "));    
    assertTrue("T-prefix maps to boolean value of true", BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixFlag("T "));    
  }

   public void testCalculateEndingBarcodeFromCount() throws Exception
   {
       Barcode barcode = new Barcode("T 1", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 0, 1);
       // The ending barcode is the start plus count minus one: from T 1, five barcodes end at T 5.
       assertEquals("wrong ending barcode", "T 5", BarcodeHelper.calculateEndingBarcodeFromCount(barcode, 5).getDisplayable());
       
       // Item 006 plus ten is 016 with a fresh Luhn digit: the body 0010010001006 has check 3, and
       // the end body 0010010001016 totals 3+2 doubled plus 1+1+1 undoubled = 8, so its check is
       // 2.
       barcode = new Barcode("00100100010063", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 4, 3);
       assertEquals("wrong ending barcode", "00100100010162", BarcodeHelper.calculateEndingBarcodeFromCount(barcode, 11).getDisplayable());
       
       // Under symbology 2 the mod 43 character moves from B to C: A10+B11+C12+D13 plus the digits
       // 8 gives 54, which is 11, B, for the start, and item 016 adds one, 55, which is 12, C.
       barcode = new Barcode("ABCD010001006B", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 4, 2);
       assertEquals("wrong ending barcode", "ABCD010001016C", BarcodeHelper.calculateEndingBarcodeFromCount(barcode, 11).getDisplayable());
       
       // Symbology 4 has no check character, so items 1 to 11 end at ...0011.
       barcode = new Barcode("ABCD0000000001", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 4, 4);
       assertEquals("wrong ending barcode", "ABCD0000000011", BarcodeHelper.calculateEndingBarcodeFromCount(barcode, 11).getDisplayable());
   }
   
   public void testCalculateEndingBarcodeFromCount_OutsideRange() throws Exception
   {
       // Prefix 1234, nine item digits 999999995 and check 3; eight barcodes would need item
       // 999999995 + 7 = 1000000002, which has ten digits, so BarcodeIncrementException is thrown.
       Barcode barcode = new Barcode("12349999999953", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 4, 3);
       try
       {
           BarcodeHelper.calculateEndingBarcodeFromCount(barcode, 8).getDisplayable();
           fail("Should not be able to increment the item number outside its reserved range");
       }
       catch(BarcodeIncrementException ex) {
           //expecting this
       }
   }  
   
   public void testGetNextHighestBarcode_SkipLowestDisallowedBarcode() throws Exception     
   {
      Connection conn = setup.getConnection();
      Long siteID2 = null;
      
       try
       {
          siteID2 = setup.addSite(RandomHelper.getSiteName(), RandomHelper.getSiteShortName());
          
          Barcode result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, null, 1, 7, 0, null);
         
          assertEquals("T 1", result.getDisplayable());
          
          //T 400 is disallowed
          Barcode vendorDefinedBarcode = new Barcode("T 400", 2, null, 0, 1, 7);
          
          // Passing T 400 as the last argument moves the result to T 401, one past it, on a site
          // where the plain call gives T 1.
          result = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID2, null, 1, 7, 0, vendorDefinedBarcode);
          
          assertEquals("T 401", result.getDisplayable());
          
       }
       finally
       {
           setup.removeSiteBackDoor(siteID2);
       }
   }
   
   public void testGetNextAvailableBarcode_SkipsVendorRange() throws Exception     
   {
      Connection conn = setup.getConnection();
        
      TestBibAndCopy bibCopy = new TestBibAndCopy();
      bibCopy.setBarcode("T0010101");
      
      // The vendor ID is taken from the sequence up front so the finally block can delete the row
      // by it.
      Long vendorID = DbUtil.getNextSEQ("sVendorID");
      
      try
       {
          addTestBibAndCopy(setup.getSiteID(), bibCopy, true);
          
          // The vendor owns T 10102 to T 10202, stored in display and sortable forms, and the copy
          // holds T 10101 just below. Starting at T 10101, the search passes the copy and the
          // whole vendor range and lands on T 10203.
          DbUtil.executeUpdate(conn, "INSERT INTO LibraryVendor(VendorID, SiteID, VendorName, SortableVendorName,                           StartingBarcode, SortableStartingBarcode,                           EndingBarcode, SortableEndingBarcode, Barcodecount) VALUES (" + vendorID + ", " +
                          siteID + ", 'Vendor', 'VENDOR', 'T 10102', 'T0010102', 'T 10202', 'T0010202', 2)");
          
          Barcode startingBarcode = Barcode.createLanvalixClassicWithItemNumber(2, null, 10101);
          
          Barcode result = BarcodeHelper.getNextAvailableCopyBarcode(conn, setup.getSiteID(), startingBarcode, 0);
          
          assertEquals("T 10203", result.getDisplayable());
       }
       finally
       {
          removeTestBibAndCopy(bibCopy);
          DbUtil.executeUpdate(conn, "DELETE FROM LibraryVendor WHERE VendorID = " + vendorID);
       }
      
   }
   
   public void testGetVendorBarcodeRanges() throws Exception     
   {
       Connection conn = setup.getConnection();
       
       TestBibAndCopy bibCopy = new TestBibAndCopy();
       bibCopy.setBarcode("T0010101");
       
       Long vendorID = DbUtil.getNextSEQ("sVendorID");
       
       try
       {
           addTestBibAndCopy(setup.getSiteID(), bibCopy, true);
           
           DbUtil.executeUpdate(conn, "INSERT INTO LibraryVendor(VendorID, SiteID, VendorName, SortableVendorName,                           StartingBarcode, SortableStartingBarcode,                           EndingBarcode, SortableEndingBarcode, Barcodecount) VALUES (" + vendorID + ", " +
                   siteID + ", 'Vendor', 'VENDOR', 'T 10102', 'T0010102', 'T 10202', 'T0010202', 2)");
           
           // Each range comes back as a StringStringLookup whose code is the sortable start and
           // whose description is the sortable end.
           ArrayList<StringStringLookup> rangeList = BarcodeHelper.getVendorBarcodeRanges(conn, siteID);
           
           assertEquals("Should have found 1 range entry", 1, rangeList.size());
           
           StringStringLookup ssl = rangeList.get(0);
           
           assertEquals("Wrong starting sortable barcode", "T0010102", ssl.getStringCode());
           assertEquals("Wrong ending sortable barcode", "T0010202", ssl.getStringDesc());
       }
       finally
       {
           removeTestBibAndCopy(bibCopy);
           DbUtil.executeUpdate(conn, "DELETE FROM LibraryVendor WHERE VendorID = " + vendorID);
       }
   }
   
   public void testGetVendorBarcodeRanges_NoDefinedRange() throws Exception     
   {
       Connection conn = setup.getConnection();
       
       TestBibAndCopy bibCopy = new TestBibAndCopy();
       bibCopy.setBarcode("T0010101");
       
       Long vendorID = DbUtil.getNextSEQ("sVendorID");
       
       try
       {
           addTestBibAndCopy(setup.getSiteID(), bibCopy, true);
           
           DbUtil.executeUpdate(conn, "INSERT INTO LibraryVendor(VendorID, SiteID, VendorName, SortableVendorName,                           StartingBarcode, SortableStartingBarcode,                           EndingBarcode, SortableEndingBarcode, Barcodecount) VALUES (" + vendorID + ", " +
                   siteID + ", 'Vendor', 'VENDOR', null, null, null, null, 0)");
           
           // A vendor with null start and end columns adds no entry, so the list is empty rather
           // than holding nulls.
           ArrayList<StringStringLookup> rangeList = BarcodeHelper.getVendorBarcodeRanges(conn, siteID);
           
           assertEquals("Should not have found any range data", 0, rangeList.size());
       }
       finally
       {
           removeTestBibAndCopy(bibCopy);
           DbUtil.executeUpdate(conn, "DELETE FROM LibraryVendor WHERE VendorID = " + vendorID);
       }
   }

    public void testIsStateBarcode() throws Exception {
         String barcode;
         // A random state-repository barcode and a random classic textbook barcode are both
         // rejected with the state symbology as setUp left it.
         barcode = RandomHelper.getBarcodeCopyStateRepository();
         assertFalse("Should not be state barcode", BarcodeHelper.isStateTextbookBarcode(barcode));
         barcode = RandomHelper.getBarcodeCopyTextbookClassic();
         assertFalse("Should not be state barcode", BarcodeHelper.isStateTextbookBarcode(barcode));
    }

   public static void main( String[] args )
   {
      String[] testCaseName = { BarcodeHelperTest.class.getName() };

      // Logging is configured before the runner starts; the runner then loads this class by its
      // name.
      DestinyConfigurator.configure();
      
      DestinyTestRunner.main( testCaseName );
   }
   
   public static Test suite()
   {
      String testType = System.getProperty("test_type");
   
       // A new TestSuite holds no tests, so countTestCases() is 0 and the branch below always
       // runs, filling the suite from getSpecificTestMethods.
       TestSuite newSuite = new TestSuite();
       
       if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
       {
           newSuite = DestinyTestCase.getSpecificTestMethods(BarcodeHelperTest.class);
       }
     
      // Wrapping the suite in UtilTestSetup and storing it in the static field is what gives each
      // test its connection and default site.
      setup = new UtilTestSetup(newSuite);
      
      return setup;
   }
}
