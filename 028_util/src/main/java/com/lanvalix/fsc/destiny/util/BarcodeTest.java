/*
 * Tests the Barcode value class with JUnit 3. Each test builds Barcode objects from raw scanned
 * text, a type code and a preferred textbook prefix, and sometimes also a prefix length and a
 * symbology code. It then checks the normalised displayable and sortable forms, the classic-format
 * flag, the parsed prefix, item number and check character, and what getNextBarcode returns. Bad
 * input must show up as BarcodeValidationException from constructors and factories, or as
 * BarcodeIncrementException when incrementing. One test also calls a database ValidateBarcode
 * function over a pooled connection, and suite() wraps the chosen test methods in a UtilTestSetup
 * that main hands to DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests share no per-test state: setUp and tearDown only delegate, and each test method builds its
 * own Barcode instances, so the methods can run in any order. The only static state written is the
 * setup field, and only suite() writes it.
 */
public class BarcodeTest extends DestinyTestCase {

   //------ private static instance variables----------

   private static UtilTestSetup setup = null;
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * The name is passed unchanged to the base test case, which in JUnit 3 names the test method
    * this instance runs.
    */
   public BarcodeTest(String Name_) {
      super(Name_);
   }

   /**
    * Only delegates to the base class; no Barcode fixture is prepared here because every test
    * creates the objects it needs.
    */
   @Override
   protected void setUp() throws Exception {
      super.setUp();
   }

   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Type codes as this file uses them: 1 is a patron, 2 a copy and 3 a textbook copy, which needs
    * a preferred prefix of "T " or "X ". Types 4 (asset), 5 (location) and 0 (unknown) take
    * PREFERRED_TEXTBOOK_PREFIX_UNUSED.
    */
   public void testConstructor() throws Exception {

      // constructor 1
      Barcode bc = new Barcode("asdf", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      // Type 2 with the non-classic text "asdf" is accepted, so the three-argument constructor
      // stores the type without rejecting text that fails the classic format.
      assertEquals("type mismatch", 2, bc.getType() );
      assertTrue("type mismatch", bc.isCopy() );
      // No symbology argument was given, so getSymbology reports 0.
      assertEquals("Invalid barcode Symbology" ,0, bc.getSymbology()); 
      
      bc = new Barcode("asdf", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      assertEquals("type mismatch", 1, bc.getType() );
      assertTrue("type mismatch", bc.isPatron() );
      
      // For type 3 either preferred prefix is accepted, with letter text and with an 8-digit
      // number alike, as the next four constructions show.
      bc = new Barcode("asdf", 3, "T ");
      assertEquals("type mismatch", 3, bc.getType() );
      assertTrue("type mismatch", bc.isTextbookCopy() );
 
      bc = new Barcode("asdf", 3, "X ");
      assertEquals("type mismatch", 3, bc.getType() );
      assertTrue("type mismatch", bc.isTextbookCopy() );
      
      bc = new Barcode("12345678", 3, "T ");
      assertEquals("type mismatch", 3, bc.getType() );
      assertTrue("type mismatch", bc.isTextbookCopy() );
 
      bc = new Barcode("12345678", 3, "X ");
      assertEquals("type mismatch", 3, bc.getType() );
      assertTrue("type mismatch", bc.isTextbookCopy() );
                  
      // Seven digits is the classic maximum. "1234567" passes under either preferred prefix, while
      // the 8-digit "12345678" below fails the check but still constructs without exception.
      bc = new Barcode("1234567", 3, "T ");
      assertTrue("Invalid classic state", bc.isValidLanvalixClassic());

      bc = new Barcode("1234567", 3, "X ");
      assertTrue("Invalid classic state", bc.isValidLanvalixClassic());
      
      bc = new Barcode("12345678", 3, "T ");
      assertFalse("Invalid classic state", bc.isValidLanvalixClassic());
      
      bc = new Barcode("12345678", 3, "X ");
      assertFalse("Invalid classic state", bc.isValidLanvalixClassic());
      
      // constructor 2
      bc = new Barcode("12345678", 3, "T ", 2, 4);
      // Five-argument form with prefix length 2 and symbology 4. The 8-digit text is not classic,
      // so it is kept exactly as given rather than reformatted.
      assertEquals("Invalid barcode text", "12345678", bc.getDisplayable());
      assertEquals("Invalid barcode type", 3, bc.getType()  );
      assertEquals("Invalid barcode Symbology" ,4, bc.getSymbology()); 

      // The preferred prefix makes no difference to non-classic text: "X " gives the same
      // displayable, type and symbology as "T " above.
      bc = new Barcode("12345678", 3, "X ", 2, 4);
      assertEquals("Invalid barcode text", "12345678", bc.getDisplayable());
      assertEquals("Invalid barcode type", 3, bc.getType()  );
      assertEquals("Invalid barcode Symbology" ,4, bc.getSymbology());
      
      // constructor 3
      bc = new Barcode("12345678", 3, "T ", 2, 4, 8);
      // The six-argument form adds 8 as the last argument. With text of exactly 8 characters
      // construction succeeds, and the length assertion confirms nothing was padded or trimmed;
      // the same call with 14 throws in the next test.
      assertEquals("Invalid barcode text", "12345678", bc.getDisplayable());
      assertEquals("Invalid barcode text", 8, bc.getDisplayable().length()); 
      assertEquals("Invalid barcode type", 3, bc.getType()  );
      assertEquals("Invalid barcode Symbology" ,4, bc.getSymbology())  ; 
      
      bc = new Barcode("12345678", 3, "X ", 2, 4, 8);
      assertEquals("Invalid barcode text", "12345678", bc.getDisplayable());
      assertEquals("Invalid barcode text", 8, bc.getDisplayable().length()); 
      assertEquals("Invalid barcode type", 3, bc.getType()  );
      assertEquals("Invalid barcode Symbology" ,4, bc.getSymbology())  ; 
      
      // For type 4 a bare 8-digit number fails the classic check, while text that already starts
      // with T or X and has a short number passes.
      bc = new Barcode("12345678", 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      assertFalse("Invalid classic state", bc.isValidLanvalixClassic());
      
      // Both "T 123" and "X 123" pass for type 4, so either letter is accepted here, unlike type
      // 2, where only T qualifies.
      bc = new Barcode("T 123", 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      assertTrue("Invalid classic state", bc.isValidLanvalixClassic());

      bc = new Barcode("X 123", 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      assertTrue("Invalid classic state", bc.isValidLanvalixClassic());
      
   }

   /**
    * Checks that constructors reject a length mismatch and any misuse of the preferred textbook
    * prefix. Only type 3 may carry "T " or "X "; any other prefix there, or either of them on
    * another type, throws with a fixed message.
    */
   public void testContructor_ExceptionalCases() throws Exception {
      try {
         // Text of length 8 against a required length of 14 must throw BarcodeValidationException,
         // whichever preferred prefix is given.
         new Barcode("12345678", 3, "T ", 2, 4, 14);
         fail("Barcode length not valid.");
      }
      catch (BarcodeValidationException bve) {
         // should get here
      }
      try {
         new Barcode("12345678", 3, "X ", 2, 4, 14);
         fail("Barcode length not valid.");
      }
      catch (BarcodeValidationException bve) {
         // should get here
      }

      // The expected messages are compared exactly with getMessage(), so any change of wording in
      // Barcode must be copied into these three strings.
      final String EXCEPTION_REQUIRED_PARAM_FOR_TEXTBOOK = "Must specify a preferred textbook prefix for barcodes of type BARCODETYPE_TEXTBOOKCOPY";
      final String EXCEPTION_ILLEGAL_PARAM_FOR_TEXTBOOK = "Must only specify a 'T' or 'X' as the preferred textbook prefix (use LANVALIX_CLASSIC_BARCODE_PREFIX_* constants)";
      final String EXCEPTION_ILLEGAL_PARAM_FOR_NON_TEXTBOOK = "Can only specify a preferred textbook prefix for barcodes of type BARCODETYPE_TEXTBOOKCOPY";

      // Types 4, 2, 5, 1 and 0 each get a valid "T " or "X " prefix and must still fail with the
      // non-textbook message. Only type 3 may carry a preferred prefix.
      try {
         new Barcode("123", 4, "T ");
         fail("should have thrown exception if specifying preferred textbook prefix for asset items"); //$NON-NLS-1$
      } catch (final BarcodeValidationException ex) {
         assertEquals("exception message",EXCEPTION_ILLEGAL_PARAM_FOR_NON_TEXTBOOK, ex.getMessage()); 
      }
      
      try {
         new Barcode("123", 2, "X ");
         fail("should have thrown exception if specifying preferred textbook prefix for library copies"); //$NON-NLS-1$
      } catch (final BarcodeValidationException ex) {
         assertEquals("exception message",EXCEPTION_ILLEGAL_PARAM_FOR_NON_TEXTBOOK, ex.getMessage()); 
      }
      try {
         new Barcode("123", 5, "T ");
         fail("should have thrown exception if specifying preferred textbook prefix for locations"); //$NON-NLS-1$
      } catch (final BarcodeValidationException ex) {
         assertEquals("exception message",EXCEPTION_ILLEGAL_PARAM_FOR_NON_TEXTBOOK, ex.getMessage()); 
      }
      
      try {
         new Barcode("123", 1, "X ");
         fail("should have thrown exception if specifying preferred textbook prefix for patrons"); //$NON-NLS-1$
      } catch (final BarcodeValidationException ex) {
         assertEquals("exception message",EXCEPTION_ILLEGAL_PARAM_FOR_NON_TEXTBOOK, ex.getMessage()); 
      }
 
      try {
         new Barcode("123", 0, "T ");
         fail("should have thrown exception if specifying preferred textbook prefix for unknown barcode types"); //$NON-NLS-1$
      } catch (final BarcodeValidationException ex) {
         assertEquals("exception message",EXCEPTION_ILLEGAL_PARAM_FOR_NON_TEXTBOOK, ex.getMessage()); 
      }

      // Type 3 with PREFERRED_TEXTBOOK_PREFIX_UNUSED fails with the required-prefix message, so a
      // textbook copy cannot be built without choosing T or X.
      try {
         new Barcode("102", 3, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED); 
         fail("should have thrown exception if not specifying a preferred textbook prefix"); //$NON-NLS-1$
      } catch (final BarcodeValidationException ex) {
         assertEquals("exception message",EXCEPTION_REQUIRED_PARAM_FOR_TEXTBOOK, ex.getMessage()); 
      }
      
      // Any other prefix for type 3 gets the illegal-prefix message. "xyz" is no classic prefix at
      // all, and "P " is a classic prefix but not a textbook one.
      try {
         new Barcode("102", 3, "xyz"); 
         fail("should have thrown exception if attempting to use bogus prefix as a preferred textbook prefix"); //$NON-NLS-1$
      } catch (final BarcodeValidationException ex) {
         assertEquals("exception message",EXCEPTION_ILLEGAL_PARAM_FOR_TEXTBOOK, ex.getMessage());
      }
      
      try {
         new Barcode("102", 3, "P "); 
         fail("should have thrown exception if attempting to use patron prefix as a preferred textbook prefix"); //$NON-NLS-1$
      } catch (final BarcodeValidationException ex) {
         assertEquals("exception message",EXCEPTION_ILLEGAL_PARAM_FOR_TEXTBOOK, ex.getMessage());
      }     
   }
   
   /**
    * createWithItemNumber pads the item number with zeros between the prefix and any check
    * character until the requested total length is reached. Symbology 4 adds no check character,
    * so "V-YZ" (4 characters) plus item 1 padded to 6 digits gives the 10 characters "V-YZ000001".
    */
   public void testConstViaItemNumber() throws Exception {
      String prefix = "V-YZ";
      int barcodeLength = 10;
      int itemNumber = 1;
      int symbology = 4;
      Barcode barcode = Barcode.createWithItemNumber(symbology, prefix, barcodeLength, itemNumber);
      assertEquals("V-YZ000001",barcode.getDisplayable());

      // The classic factory does no length padding: item 1 with "X " or "T " gives the short forms
      // "X 1" and "T 1".
      Barcode barcodeFC1 = Barcode.createLanvalixClassicWithItemNumber(3,"X ", itemNumber );
      assertEquals("X 1", barcodeFC1.getDisplayable());
      Barcode barcodeFC2 = Barcode.createLanvalixClassicWithItemNumber(3,"T ", itemNumber );
      assertEquals("T 1", barcodeFC2.getDisplayable());

      prefix = "3CCE";
      barcodeLength = 14;
      itemNumber = 46581;
      symbology = 2;
      // Symbology 2 appends a Code 39 Mod 43 check character. "3CCE" plus the 9 padded digits
      // "000046581" makes 13 characters, and the 14th is the check. With digits worth 0-9 and
      // letters 10-35, the sum is 3+12+12+14+4+6+5+8+1 = 65, and 65 mod 43 = 22, which is M.
      barcode = Barcode.createWithItemNumber(symbology, prefix, barcodeLength, itemNumber);
      assertEquals("3CCE000046581M",barcode.getDisplayable());

      prefix = "33674";
      barcodeLength = 14;
      itemNumber = 114668;
      symbology = 3;
      // Symbology 3 appends a decimal check digit: "33674" plus "00114668" plus 0 gives 14
      // characters. The digit fits a mod-10 scheme over the 13-digit payload. It doubles the 1st,
      // 3rd, up to the 13th digit counting from the left, reduces results above 9 by 9 and adds
      // the other digits. Here that totals 29 + 21 = 50, so the check is 0.
      barcode = Barcode.createWithItemNumber(symbology, prefix, barcodeLength, itemNumber);
      assertEquals("33674001146680",barcode.getDisplayable());
   }

   public void testisValidLanvalixClassic() throws Exception {
      // isValidLanvalixClassic rules for copies (type 2): only the letter T, in either case, with
      // one to seven digits. Spaces between the letter and the digits, and leading or trailing
      // spaces, are ignored. A bare number of one to seven digits also qualifies. A missing
      // number, eight digits, a symbol or a non-ASCII character fails.
      assertFalse(new Barcode("E", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("$", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("\u00ff", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("T ", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("T  ", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("T 12345678", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("T12345678", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("12345678", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("T6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("T6 ", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("   T6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("T6666666", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("t6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("t 6666666", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("T 0", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("T 0000000", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("0", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("0000000", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());

      // For type 3 either T or X qualifies, whichever preferred prefix was given. A letter with no
      // number, or eight digits, still fails.
      assertFalse(new Barcode("X ", 3, "X ").isValidLanvalixClassic());
      assertFalse(new Barcode("X 12345678", 3, "X ").isValidLanvalixClassic());
      assertFalse(new Barcode("X12345678", 3, "X ").isValidLanvalixClassic());

      assertFalse(new Barcode("X ", 3, "T ").isValidLanvalixClassic());
      assertFalse(new Barcode("X 12345678", 3, "T ").isValidLanvalixClassic());
      assertFalse(new Barcode("X12345678", 3, "T ").isValidLanvalixClassic());
     
      assertTrue(new Barcode("X6", 3, "X ").isValidLanvalixClassic());
      assertTrue(new Barcode("X6 ", 3, "X ").isValidLanvalixClassic());
      assertTrue(new Barcode("X 6", 3, "X ").isValidLanvalixClassic());
      assertTrue(new Barcode("   X6", 3, "X ").isValidLanvalixClassic());
      assertTrue(new Barcode("X0000006", 3, "X ").isValidLanvalixClassic());

      assertTrue(new Barcode("X6", 3, "T ").isValidLanvalixClassic());
      assertTrue(new Barcode("X6 ", 3, "T ").isValidLanvalixClassic());
      assertTrue(new Barcode("X 6", 3, "T ").isValidLanvalixClassic());
      assertTrue(new Barcode("   X6", 3, "T ").isValidLanvalixClassic());
      assertTrue(new Barcode("X0000006", 3, "T ").isValidLanvalixClassic());
      
      assertFalse(new Barcode("T ", 3, "X ").isValidLanvalixClassic());
      assertFalse(new Barcode("T 12345678", 3, "X ").isValidLanvalixClassic());
      assertFalse(new Barcode("T12345678", 3, "X ").isValidLanvalixClassic());

      assertFalse(new Barcode("T ", 3, "T ").isValidLanvalixClassic());
      assertFalse(new Barcode("T 12345678", 3, "T ").isValidLanvalixClassic());
      assertFalse(new Barcode("T12345678", 3, "T ").isValidLanvalixClassic());

      assertTrue(new Barcode("T6", 3, "T ").isValidLanvalixClassic());
      assertTrue(new Barcode("T6 ", 3, "T ").isValidLanvalixClassic());
      assertTrue(new Barcode("T 6", 3, "T ").isValidLanvalixClassic());
      assertTrue(new Barcode("   T6", 3, "T ").isValidLanvalixClassic());
      assertTrue(new Barcode("T0000006", 3, "T ").isValidLanvalixClassic());


      // An X prefix never qualifies for type 2, even in the forms that pass for type 3 just above.
      assertFalse(new Barcode("X6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("X6 ", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("X 6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("   X6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("X0000006", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      
      // Two letters before the number fail in every combination and in any case, so the classic
      // form allows exactly one prefix letter.
      assertFalse(new Barcode("TX 123", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("TX 123", 3, "T ").isValidLanvalixClassic());
      assertFalse(new Barcode("TX 123", 3, "X ").isValidLanvalixClassic());

      assertFalse(new Barcode("XT 123", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("XT 123", 3, "T ").isValidLanvalixClassic());
      assertFalse(new Barcode("XT 123", 3, "X ").isValidLanvalixClassic());

      assertFalse(new Barcode("Tx 123", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("tx 123", 3, "T ").isValidLanvalixClassic());
      assertFalse(new Barcode("tx 123", 3, "X ").isValidLanvalixClassic());

      assertFalse(new Barcode("xT 123", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("xt 123", 3, "T ").isValidLanvalixClassic());
      assertFalse(new Barcode("xt 123", 3, "X ").isValidLanvalixClassic());

      // Patron rules (type 1) mirror those for copies, with P as the only letter. A bare number of
      // one to seven digits also qualifies.
      assertFalse(new Barcode("E", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("$", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("\u00ff", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("P ", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("P  ", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("P 12345678", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("P12345678", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("12345678", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("P6", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("P6 ", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("   P6", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("P6666666", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("p6", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("p 6666666", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("P 0", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("P 0000000", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("0", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertTrue(new Barcode("0000000", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());

      //======check that generator works in all cases
      for(int i=0;i<1000;i++) {
         // Each of the 1000 random draws per type must produce classic-valid text, for patrons and
         // for copies alike.
         assertTrue( new Barcode(RandomHelper.getBarcodePatronClassic(), 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
         assertTrue( new Barcode(RandomHelper.getBarcodeCopyClassic(), 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      }

      // The letter is tied to the type: P fails on a copy and T fails on a patron. A lowercase x
      // also fails on a copy, just as uppercase X does.
      assertFalse(new Barcode("p6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("p 6666666", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("t6", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("t 6666666", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
      assertFalse(new Barcode("x 123", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).isValidLanvalixClassic());
   }

   public void testCreateLanvalixClassicFromSymbology() {
      try {
         // With symbology 1, classic validity is enforced at construction: eight digits, or an X
         // on a copy, must throw. The three-argument constructor, by contrast, accepts such text
         // and only reports isValidLanvalixClassic as false.
         new Barcode("T 12345678",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED,0,1 );
         fail("Should not be a valid Lanvalix Barcode");
      }
      catch(BarcodeValidationException e1) {
         // expecting an exception
      }
      
      try {
         // The number here is within seven digits, but X is not a copy letter, so the letter alone
         // makes construction with symbology 1 throw.
         new Barcode("X 1234567",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED,0,1);
         fail("Should not be a valid Lanvalix Barcode");
      }
      catch(BarcodeValidationException e1) {
         // expecting an exception
      }
   }

   /**
    * getDisplayable rewrites classic-valid text as the letter, one space and the number without
    * leading zeros, so "T  06" becomes "T 6" and "0000000" on a copy becomes "T 0". A bare number
    * on a copy gains T. Text that fails the classic check keeps its inner and trailing spaces, as
    * "T", "T " and "T T" show.
    */
   public void testDisplayable() throws Exception {

      assertEquals("T 6", new Barcode("T6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 6", new Barcode("T06", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 6", new Barcode("T  06", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 6", new Barcode("   T6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 6", new Barcode("T6 ", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 6666666", new Barcode("T6666666", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 6", new Barcode("t6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 6666666", new Barcode("t 6666666", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 0", new Barcode("T 0", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 0", new Barcode("T 0000000", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 0", new Barcode("0", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 0", new Barcode("0000000", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      // Type 1 normalises to P the same way. The five-argument call with prefix length 0 and
      // symbology 1 turns the padded "P0000001" into the same short form.
      assertEquals("P 1", new Barcode("P   1", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("P 1", new Barcode("P0000001", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED,0,1).getDisplayable());
      
      // A textbook copy keeps the letter found in its text: "X01" stays X even when the preferred
      // prefix is "T ".
      assertEquals("X 1", new Barcode("X01", 3, "T ").getDisplayable());
      assertEquals("X 1", new Barcode("X01", 3, "X ").getDisplayable());
      assertEquals("X 1", new Barcode("X   1", 3, "T ").getDisplayable());
      assertEquals("X 1", new Barcode("X   1", 3, "X ").getDisplayable());
      
      // Type 4 normalises text that already starts with T or X, but a bare "1" gets no letter,
      // unlike a bare number on a copy.
      assertEquals("X 1",new Barcode("X01",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("X 1",new Barcode("X   1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("X 1",new Barcode("X0000001",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("X 1",new Barcode("X1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("X 1",new Barcode("X 1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("1",new Barcode("1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 1",new Barcode("T01",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 1",new Barcode("T0000001",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 1",new Barcode("T 1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 1",new Barcode("T1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T 1",new Barcode("T   1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T",new Barcode("T",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T ",new Barcode("T ",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T T",new Barcode("T T",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("X",new Barcode("X",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("X ",new Barcode("X ",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("X X",new Barcode("X X",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T",new Barcode("T",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T ",new Barcode("T ",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("T T",new Barcode("T T",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());

      // A bare four-digit number on a copy gains T. An eight-digit number on a patron and the
      // mixed "010A" fail the classic check and come back unchanged.
      assertEquals("T 1000", new Barcode("1000", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("10001111", new Barcode("10001111", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());
      assertEquals("010A", new Barcode("010A", 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable());

      // Each Mod 43 character, placed inside or at the end of a ten-character copy barcode, must
      // pass through unchanged. These texts are not classic, so nothing in them may be stripped or
      // converted.
      for (int i = 0; i < Barcode.MOD43_CHARACTERS.length;i++) {
         char mod43Char = Barcode.MOD43_CHARACTERS[i];
         assertEquals("1"+mod43Char+"23456789", new Barcode("1"+mod43Char+"23456789",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable() );
         assertEquals("123456789"+mod43Char, new Barcode("123456789"+mod43Char,2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable() );
      }
      // Double inner spaces and '%' survive. "P   1" on a copy stays as it is, because P is not a
      // copy letter.
      assertEquals("EEM  RI012345%", new Barcode("EEM  RI012345%",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable() );
      assertEquals("P   1", new Barcode("P   1",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getDisplayable() );
      
   }   
   
   /**
    * Each index across these arrays describes one case. Case 0, "4123400040793.", has prefix
    * "41234" and check "." because its 13 payload characters sum to 37, the Code 39 value of '.'.
    * Case 1 sums to 38, a space.
    */
   public void testGetPrefixAndCheckDigitAndItemNumber() throws Exception {
      //                        0    1        2   3   4          
      String[] BARCODES =       {"4123400040793.", "4123400040794 ", "T 123", "ASDF12345678"};
      int[] PREFIX_LENGTH     = {5   , 5      , 0, 4    , 5};
      int[] SYMBOLOGY         = {2    , 2     , 1, 4     , 2};
      String[] PREFIX         = {"41234" , "41234", "", "ASDF", "X 3"    };
      String[] CHECKDIGIT     = {"."     , " "    , "", "", "3"        };
      int[] COPY_TYPE         = {3       , 3       , 2, 3    , 3};
      String[] PREFERRED_PREFIX     = { "T ", "X ", Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED,"X ","T "};

      for (int index=0; index < BARCODES.length; index++) {
         Barcode bc = null;
         try {
            // A construction failure becomes a test failure naming the barcode, so the case that
            // broke is visible in the report.
            bc = new Barcode(BARCODES[index], COPY_TYPE[index], PREFERRED_PREFIX[index], PREFIX_LENGTH[index],  SYMBOLOGY[index]);
         } catch (BarcodeValidationException ex) {
            fail("Failed on barcode " + BARCODES[index]);
         }
         // For the classic "T 123" with symbology 1, both prefix and check are empty. For
         // "ASDF12345678" with symbology 4, the prefix is the first four characters and there is
         // no check character.
         assertEquals("prefix", PREFIX[index], bc.getPrefix());
         assertEquals("checkdigit", CHECKDIGIT[index], bc.getCheckDigit());
      }
   }

   /**
    * getSortable turns classic-valid text into the letter followed by the number zero-padded to
    * seven digits, with no space. So "T6" and "T  06" both give "T0000006" and compare equal as
    * strings, and the bare copy number "555 " becomes "T0000555".
    */
   public void testSortable() throws Exception {
   
      assertEquals("T0000006", new Barcode("T6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000006", new Barcode("T06", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000006", new Barcode("T  06", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000006", new Barcode("   T6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000006", new Barcode("T6 ", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T6666666", new Barcode("T6666666", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000006", new Barcode("t6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T6666666", new Barcode("t 6666666", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000000", new Barcode("T 0", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000000", new Barcode("T 0000000", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000000", new Barcode("0", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000000", new Barcode("0000000", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000555", new Barcode("555 ", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000006", new Barcode("6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000006", new Barcode("06", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());

      // For type 3 a bare number takes the letter of the preferred prefix in the sortable form as
      // well.
      assertEquals("T0000001", new Barcode("0000001", 3, "T ").getSortable());
      assertEquals("X0000001", new Barcode("0000001", 3, "X ").getSortable());
      assertEquals("T0000001", new Barcode("1", 3, "T ").getSortable());
      assertEquals("X0000001", new Barcode("1", 3, "X ").getSortable());
      
      assertEquals("X0000001",new Barcode("X01",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("X0000001",new Barcode("X0000001",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("X0000001",new Barcode("X 1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("X0000001",new Barcode("X1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("X0000001",new Barcode("X   1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());

      assertEquals("T0000001",new Barcode("T01",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000001",new Barcode("T0000001",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000001",new Barcode("T 1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000001",new Barcode("T1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T0000001",new Barcode("T   1",4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      // Text that fails the classic check sorts exactly as it displays. "T", "T " and "T T" stay
      // unchanged, type 4 "1" gets no letter, and "B  06" keeps its inner spaces.
      assertEquals("T",new Barcode("T",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T ",new Barcode("T ",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T T",new Barcode("T T",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());

      assertEquals("1" , new Barcode("1",4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());

      assertEquals("B  06", new Barcode("B  06", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      // Leading spaces are still removed from non-classic text, so "   B6" sorts as "B6".
      assertEquals("B6", new Barcode("   B6", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("T6666666", new Barcode("T6666666", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
      assertEquals("P  1", new Barcode("P  1", 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable());
   
      // The apostrophe, which is not a Code 39 character, is also kept in the sortable form.
      assertEquals("1'23456789", new Barcode("1'23456789",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable() );
      
      for (int i = 0; i < Barcode.MOD43_CHARACTERS.length;i++) {
         char mod43Char = Barcode.MOD43_CHARACTERS[i];
         assertEquals("1"+mod43Char+"23456789", new Barcode("1"+mod43Char+"23456789",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable() );
         assertEquals("123456789"+mod43Char, new Barcode("123456789"+mod43Char,2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable() );
      }
      assertEquals("EEM  RI012345%", new Barcode("EEM  RI012345%",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable() );
      
   }   
   
   /**
    * getNextBarcode returns a new Barcode and leaves the original as it was, since startBC is
    * checked after the call. Classic numbers stop at seven digits: 9999998 steps to 9999999, and a
    * further step throws BarcodeIncrementException. Text with no number to step, like
    * "asdfasdfasd", throws the same exception.
    */
   public void testIncrement() throws Exception {
      Barcode startBC = new Barcode("T6", 2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      Barcode nextBC = startBC.getNextBarcode();
      assertEquals("T 6", startBC.getDisplayable());
      assertEquals("T 7", nextBC.getDisplayable());
      assertEquals("T 9999999", new Barcode("T9999998", 2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getNextBarcode().getDisplayable());
      try {
         new Barcode("T9999999", 2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getNextBarcode();
         fail("no exception thrown by bad increment");
      } catch (BarcodeIncrementException e) {
         // we should get here
      }
      try {
         new Barcode("asdfasdfasd", 2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getNextBarcode();
         fail("no exception thrown by bad increment");
      } catch (BarcodeIncrementException e) {
         // we should get here
      }

   }
   
   /**
    * Incrementing a textbook copy keeps the letter in its text, not the preferred one, so "X6"
    * with "T " steps to "X 7". Only a bare number takes the preferred letter, so "6" becomes T or
    * X to match.
    */
   public void testIncrementTextbooks() throws Exception {
      Barcode startBC = new Barcode("X6", 3,"T ");
      Barcode nextBC = startBC.getNextBarcode();
      assertEquals("X 6", startBC.getDisplayable());
      assertEquals("X 7", nextBC.getDisplayable());

      startBC = new Barcode("X6", 3,"X ");
      nextBC = startBC.getNextBarcode();
      assertEquals("X 6", startBC.getDisplayable());
      assertEquals("X 7", nextBC.getDisplayable());

      startBC = new Barcode("T6", 3,"T ");
      nextBC = startBC.getNextBarcode();
      assertEquals("T 6", startBC.getDisplayable());
      assertEquals("T 7", nextBC.getDisplayable());

      startBC = new Barcode("T6", 3,"X ");
      nextBC = startBC.getNextBarcode();
      assertEquals("T 6", startBC.getDisplayable());
      assertEquals("T 7", nextBC.getDisplayable());

      startBC = new Barcode("6", 3,"T ");
      nextBC = startBC.getNextBarcode();
      assertEquals("T 6", startBC.getDisplayable());
      assertEquals("T 7", nextBC.getDisplayable());

      startBC = new Barcode("6", 3,"X ");
      nextBC = startBC.getNextBarcode();
      assertEquals("X 6", startBC.getDisplayable());
      assertEquals("X 7", nextBC.getDisplayable());
   }
   
   /**
    * For type 4, text with T or X increments normally. A bare "6" carries no letter, so
    * getNextBarcode throws.
    */
   public void testIncrementResourcesLanvalixClassic() throws Exception {
      
      Barcode startBC = new Barcode("X6", 4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      Barcode nextBC = startBC.getNextBarcode();
      assertEquals("X 6", startBC.getDisplayable());
      assertEquals("X 7", nextBC.getDisplayable());

      startBC = new Barcode("T6", 4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      nextBC = startBC.getNextBarcode();
      assertEquals("T 6", startBC.getDisplayable());
      assertEquals("T 7", nextBC.getDisplayable());

      startBC = new Barcode("6", 4,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);

      try {
         nextBC = startBC.getNextBarcode();
         // an exception was expected here because FC must have X prefix for
         // resources
         fail("FC must have X prefix for resources"); //$NON-NLS-1$
      } catch (final BarcodeIncrementException bie) {
         // should get here
      }
   }

   /**
    * With symbology 3 the item number after the 5-character prefix is stepped and a new check
    * digit is computed. "69001000000097" holds item 00000009 with check 7. Item 10 has payload
    * 6900100000010, where the doubled digits 6 and 1 give 3 and 2 and the others add 10, a total
    * of 15, so the check is 5 and the result is "69001000000105".
    */
   public void testIncrementCode39Mod10() throws Exception {

      final int ITEM_NUMBER_LENGTH_PREFIX = 5;

      Barcode startBC = new Barcode("69001000000097", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX, 3 );
      assertEquals("69001000000097", startBC.getDisplayable());
      assertEquals("69001000000105", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001000000097", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,3);
      assertEquals("69001000000097", startBC.getDisplayable());
      assertEquals("69001000000105", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001888888886", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX,3);
      assertEquals("69001888888894", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001888888886", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,3);
      assertEquals("69001888888894", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001899999995", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX,3);
      assertEquals("69001900000007", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001899999995", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,3);
      assertEquals("69001900000007", startBC.getNextBarcode().getDisplayable());

      // With prefix length 0 the whole payload is the item number, so 8999999999999 carries into
      // 9000000000000, whose only doubled nonzero digit, 9, gives 9 and therefore check 1.
      startBC = new Barcode("89999999999995", 3,"T ", 0 ,3);
      assertEquals("90000000000001", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("89999999999995", 3, "X ", 0 ,3);
      assertEquals("90000000000001", startBC.getNextBarcode().getDisplayable());

      // try higher than validity
      startBC = Barcode.createWithItemNumber(3, "69001", 14, 999999999L);
      // Stepping from this item number must throw instead of producing a longer barcode or
      // wrapping around.
      try {
         startBC.getNextBarcode();
         fail("Should throw barcode increment exception");
      } catch (BarcodeIncrementException ex) {
         // should get here
      }
      
      // Carry through the last digit: item 1 with check 8 steps to item 2 with check 6.
      startBC = new Barcode("21234000000018", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX,3);
      assertEquals("21234000000026", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("21234000000018", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,3);
      assertEquals("21234000000026", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("40751000071068", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,3);
      assertEquals("40751000071076", startBC.getNextBarcode().getDisplayable());
   }
   
   /**
    * "ASD" of type 0 with prefix length 4 and symbology 4 must be rejected at construction.
    * Compare the later test where "69" with prefix length 3 is accepted.
    */
   public void testInvalidPrefix() throws Exception {
      try {
         new Barcode("ASD",0, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED,4,4);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
   }
   
   /**
    * Leading spaces are dropped before any other handling, so "    T6" normalises like "T6" and
    * the non-classic "    a6" becomes "A6". A symbology 2 barcode from createWithItemNumber, given
    * back with two leading spaces, parses to the same displayable and sortable forms. Spaces in
    * the prefix passed to createWithItemNumber are not trimmed, so "  ASE" throws.
    */
   public void testRemovalOfleadingSpaceInBarcode() throws Exception {
      Barcode barcode = new Barcode("    T6",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      assertEquals("T 6",barcode.getDisplayable());
      assertEquals("T0000006",barcode.getSortable());
      barcode = new Barcode("    a6",2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      assertEquals("A6",barcode.getDisplayable());
      assertEquals("A6",barcode.getSortable());
      Barcode goodBarcode = Barcode.createWithItemNumber(2, "ASE", 14, 1234L);
      barcode = new Barcode("  "+goodBarcode.getDisplayable(), 0 ,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED,3,2);
      assertEquals(goodBarcode.getDisplayable(),barcode.getDisplayable());
      assertEquals(goodBarcode.getSortable(),barcode.getSortable());
      try {
         barcode = Barcode.createWithItemNumber(2, "  ASE", 14, 1234L);
         fail("Should be invalid.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }      
   }
   
   /**
    * Empty and null text are both rejected with BarcodeValidationException for type 3, through the
    * five-argument and three-argument constructors and with either preferred prefix.
    */
   public void testInvalidBarcode() throws Exception {
      try {
         new Barcode("", 3, "T ", 5, 3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("", 3, "X ",5,3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode(null, 3, "T ",5,3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode(null, 3, "X ",5,3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode(null, 3, "T ");
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode(null, 3, "X ");
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("", 3, "T ");
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("", 3, "X ");
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
   }

   /**
    * Symbology 2 rejects a wrong check character and any character outside the Code 39 set. In
    * "6900100000009G" the payload sums to 6+9+1+9 = 25, the value of P, not G. '!', lowercase 'a'
    * and '#' are not Code 39 characters.
    */
   public void testInvalidCode39Mod43() throws Exception {
     
      try {
         new Barcode("6900100000009G", 3, "T ", 5, 2);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("6900100000009G", 3, "X ", 5, 2);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69!0100000009G", 3, "T ", 5, 2);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69!0100000009G", 3, "X ", 5, 2);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69a0100000a09G", 3, "T ", 5, 2);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69a0100000a09G", 3, "X ", 5, 2);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69a0101", 3, "T ", 5, 2);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69a0101", 3, "X ", 5, 2);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("AA#DD1230101", 3, "T ", 5, 2);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("AA#DD1230101", 3, "X ", 5, 2);
         fail("Should throw BarcodeValidationException.");      
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
   }
   
   /**
    * Symbology 3 rejects a wrong check digit and any non-digit. The payload of "69001000000095"
    * calls for 7, as in the increment test, so 5 fails.
    */
   public void testInvalidCode39Mod10() throws Exception {
      
      final int ITEM_NUMBER_LENGTH_PREFIX = 5;
      
      try {
         new Barcode("69001000000095", 3, "T ", ITEM_NUMBER_LENGTH_PREFIX, 3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69001000000095", 3, "X ", ITEM_NUMBER_LENGTH_PREFIX,3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69!01000000093", 3, "T ", ITEM_NUMBER_LENGTH_PREFIX, 3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69!01000000093", 3, "X ", ITEM_NUMBER_LENGTH_PREFIX, 3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("6920100000a092", 3, "T ", ITEM_NUMBER_LENGTH_PREFIX, 3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("6920100000a092", 3, "X ", ITEM_NUMBER_LENGTH_PREFIX, 3);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
   }
   
   /**
    * Symbology 4 has no check character to verify, yet it rejects a letter after the 5-character
    * prefix, as in "0000009G", and it rejects lowercase letters. Letters in the prefix itself pass
    * elsewhere, as with "V-YZ" and "ASDF".
    */
   public void testInvalidGenericCode39() throws Exception {
     
      try {
         new Barcode("6900100000009G", 3, "T ", 5, 4);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("6900100000009G", 3, "X ", 5, 4);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69a0100000a093", 3, "T ", 5, 4);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
      
      try {
         new Barcode("69a0100000a093", 3, "X ", 5, 4);
         fail("Should throw BarcodeValidationException.");
      }
      catch(BarcodeValidationException e) {
         // expect to get here
      }
   }

   /**
    * Mod 43 incrementing recomputes the check character, which can be '.', a space or '$'.
    * 6900188888888 sums to 80, and 80 mod 43 = 37, the value of '.'. The next payload sums to 81,
    * giving 38, a space. 6900190000000 sums to 25, which is P.
    */
   public void testIncrementCode39Mod43() throws Exception {

      final int ITEM_NUMBER_LENGTH_PREFIX = 5;

      Barcode startBC = new Barcode("6900188888888.", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX, 2);
      assertEquals("6900188888889 ", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("6900188888888.", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,2);
      assertEquals("6900188888889 ", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001899999991", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX,2);
      assertEquals("6900190000000P", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001899999991", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,2);
      assertEquals("6900190000000P", startBC.getNextBarcode().getDisplayable());

      // With prefix length 0, 8999999999999 (sum 116, and 116 mod 43 = 30, which is U) rolls over
      // to 9000000000000, whose check is 9.
      startBC = new Barcode("8999999999999U", 3,"T ", 0, 2);
      assertEquals("90000000000009", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("8999999999999U", 3,"X ", 0, 2);
      assertEquals("90000000000009", startBC.getNextBarcode().getDisplayable());

      // Eight 9s fill the item field between the 5-character prefix and the check, so there is no
      // next barcode and the call throws.
      startBC = new Barcode("69001999999992", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX, 2);
      try {
         startBC.getNextBarcode();
         fail("Should throw barcode increment exception");
      } catch (BarcodeIncrementException ex) {
         // should get here
      }

      startBC = new Barcode("69001999999992", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,2);
      try {
         startBC.getNextBarcode();
         fail("Should throw barcode increment exception");
      } catch (BarcodeIncrementException ex) {
         // should get here
      }
      
      // A null preferred prefix is accepted for type 2. The 7-character payload works with prefix
      // length 0: 4069396 sums to 37, which is '.', and 4069397 to 38, a space that stays part of
      // the displayable.
      startBC = new Barcode("4069396.", 2,null,0,2);
      assertEquals("4069397 ", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("4069397 ", 2,null,0,2);
      assertEquals("4069398$", startBC.getNextBarcode().getDisplayable());

      
      //-----try passing in Lanvalix Classic for the valid number lengths too
      startBC = new Barcode("4069397 ", 2,null,0,1);
      assertEquals("Expected a Code 39 Mod 43 barcode to correctly, even if we \"prefer\" Lanvalix Classic","4069398$", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("4069397 ", 1,null,0,2);
      assertEquals("4069398$", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("4069397 ", 3,"X ",0,2);
      assertEquals("4069398$", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("4069397 ", 4,null,0,2);
      assertEquals("4069398$", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("4069397 ", 5,null,0,2);
      assertEquals("4069398$", startBC.getNextBarcode().getDisplayable());
   }
    
   /**
    * Symbology 4 steps the item number as a plain decimal with no check character: ...009 becomes
    * ...010, and 899999999 becomes 900000000. With prefix length 0 the whole number is stepped,
    * while nine 9s after a 5-character prefix cannot step.
    */
   public void testIncrementCode39Generic() throws Exception {

      final int ITEM_NUMBER_LENGTH_PREFIX = 5;

      Barcode startBC = new Barcode("69001000000009", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX, 4);
      assertEquals("69001000000009", startBC.getDisplayable());
      assertEquals("69001000000010", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001000000009", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,4);
      assertEquals("69001000000009", startBC.getDisplayable());
      assertEquals("69001000000010", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001888888888", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX,4);
      assertEquals("69001888888889", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001888888888", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,4);
      assertEquals("69001888888889", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001899999999", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX,4);
      assertEquals("69001900000000", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001899999999", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,4);
      assertEquals("69001900000000", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("89999999999999", 3,"T ", 0, 4);
      assertEquals("90000000000000", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("89999999999999", 3,"X ", 0, 4);
      assertEquals("90000000000000", startBC.getNextBarcode().getDisplayable());

      startBC = new Barcode("69001999999999", 3,"T ", ITEM_NUMBER_LENGTH_PREFIX, 4);
      try {
         startBC.getNextBarcode();
         fail("Should throw barcode increment exception");
      } catch (BarcodeIncrementException ex) {
         // should get here
      }

      startBC = new Barcode("69001999999999", 3,"X ", ITEM_NUMBER_LENGTH_PREFIX,4);
      try {
         startBC.getNextBarcode();
         fail("Should throw barcode increment exception");
      } catch (BarcodeIncrementException ex) {
         // should get here
      }
   }   
   
   /**
    * A 13-character symbology 2 text is read as a payload whose trailing space is missing.
    * 4123400040794 sums to 38, the value of a space, so the check comes back as " " and the item
    * number as 40794.
    */
   public void testCode39Mod43MissingSpaceForCheckDigit() throws Exception {
      Barcode bc = new Barcode("4123400040794", 3, "T ",5,2);
      assertEquals("41234", bc.getPrefix());
      assertEquals(40794L, bc.getItemNumber());
      assertEquals(" ", bc.getCheckDigit());
      bc = new Barcode("4123400040794", 3, "X ",5,2);
      assertEquals("41234", bc.getPrefix());
      assertEquals(40794L, bc.getItemNumber());
      assertEquals(" ", bc.getCheckDigit());
   }
   
   /**
    * "69" is shorter than prefix length 3 under symbology 4 and still constructs with either
    * preferred prefix. The test passes simply by not throwing.
    */
   public void testValidFolletClassicWithDigitsSmallerThanBarcodePrefix() throws Exception {
      new Barcode("69", 3,"T ", 3, 4);
      new Barcode("69", 3,"X ", 3, 4);
   }      
  
   
   
   /**
    * Runs the database function CircCatAdmin.ValidateBarcode over a pooled connection that is
    * closed in finally. For symbologies 2 and 3 the test reads the returned count as 1 for valid
    * and 0 for invalid. Symbologies 4, 0 and 9999 must raise SQLException.
    */
   public void testValidateBarcodeSQLFunction() throws Exception {
      Connection conn = null;
      try {
         conn = new PooledConnection();
         // A barcode built by the Java factory must also pass the database check, so the two must
         // agree. Appending a character or cutting the text to 12 characters must make it fail.
         Barcode barcode = Barcode.createWithItemNumber(2, "3EE2", 13, 56L);

         assertEquals("Should be valid",1L,invokeValideBarcodeSQLFunction(conn,barcode.getDisplayable(),2));         
         // Arbitrary letters with no valid check character must come back as 0.
         assertEquals("Should be INvalid",0L,invokeValideBarcodeSQLFunction(conn,"gobble",2));         
         assertEquals("Should be INvalid",0L,invokeValideBarcodeSQLFunction(conn,barcode.getDisplayable()+"1",2));         
         assertEquals("Should be INvalid",0L,invokeValideBarcodeSQLFunction(conn,barcode.getDisplayable().substring(0,12),2));         

         // Each Mod 43 character is put after a leading "1" to form the prefix, so every character
         // of the set reaches the database function inside a barcode that must validate.
         for (int i = 0; i < Barcode.MOD43_CHARACTERS.length; i++) {
              barcode = Barcode.createWithItemNumber(2, 
                    "1"+ Barcode.MOD43_CHARACTERS[i], 14, 1L);
              assertEquals(
                  "[" +Barcode.MOD43_CHARACTERS[i] + "] should be valid",
                  1L, invokeValideBarcodeSQLFunction(conn, barcode.getDisplayable(), 2));
         }
         
         barcode = Barcode.createWithItemNumber(3, "3322", 13, 56L);

         assertEquals("Should be valid"+barcode,1L,invokeValideBarcodeSQLFunction(conn,barcode.getDisplayable(),3));         
         assertEquals("Should be INvalid - gobbleygook",0L,invokeValideBarcodeSQLFunction(conn,"gobble",3));         
         assertEquals("Should be INvalid - too long",0L,invokeValideBarcodeSQLFunction(conn,barcode.getDisplayable()+"2",3));         
         assertEquals("Should be INvalid - non numeric prefix",0L,invokeValideBarcodeSQLFunction(conn,"a"+barcode.getDisplayable().substring(0,12),3));          

         // Of the ten possible last digits for payload 0000028973, only 4 is accepted. Doubling
         // the 1st, 3rd, 5th, 7th and 9th digits from the left (0, 0, 0, 8, 7) gives 16 and 14,
         // reduced to 7 and 5. Adding the rest (2, 9, 3) gives 26, so 4 completes 30.
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"00000289730",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"00000289731",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"00000289732",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"00000289733",3));         
         assertEquals("Should be valid",1L,invokeValideBarcodeSQLFunction(conn,"00000289734",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"00000289735",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"00000289736",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"00000289737",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"00000289738",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"00000289739",3));        

         // Texts of 14, 11, 13 and 4 characters all pass under symbology 3 here.
         final int GENERIC = 3;
         assertEquals(1L, invokeValideBarcodeSQLFunction(conn, "32300000000022", GENERIC));
         assertEquals(1L, invokeValideBarcodeSQLFunction(conn, "32300000000030", GENERIC));
         assertEquals(1L, invokeValideBarcodeSQLFunction(conn, "00000289734", GENERIC));
         assertEquals(1L, invokeValideBarcodeSQLFunction(conn, "3322000000568", GENERIC));
         assertEquals(1L, invokeValideBarcodeSQLFunction(conn, "3517", GENERIC));         
         assertEquals(1L, invokeValideBarcodeSQLFunction(conn, "99999999999985", GENERIC));    
         
         // Only "323030" is expected to return 1 here. Payload 32303 doubles 3, 3 and 3 to 18 and
         // adds 2 and 0, for 20, so the check must be 0.
         assertEquals("Should be invalid",1L,invokeValideBarcodeSQLFunction(conn,"323030",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"323031",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"323032",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"323033",3));         
         assertEquals("Should be valid",0L,invokeValideBarcodeSQLFunction(conn,"323034",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"323035",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"323036",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"32300037",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"32300038",3));         
         assertEquals("Should be invalid",0L,invokeValideBarcodeSQLFunction(conn,"32300039",3));         

         // Factory barcodes for items 1, 3 and 4 under prefix "323" must validate in the database
         // as well.
         String barcode1 = Barcode.createWithItemNumber(3, "323", 14, 1L).getDisplayable();
         assertEquals("Should be valid",1L,invokeValideBarcodeSQLFunction(conn,barcode1,3));  
         barcode1 = Barcode.createWithItemNumber(3, "323", 14, 3L).getDisplayable();
         assertEquals("Should be valid",1L,invokeValideBarcodeSQLFunction(conn,barcode1,3));  
         barcode1 = Barcode.createWithItemNumber(3, "323", 14, 4L).getDisplayable();
         assertEquals("Should be valid",1L,invokeValideBarcodeSQLFunction(conn,barcode1,3));  
             
         
         
         try {
            invokeValideBarcodeSQLFunction(conn,"7777777777",4);
            fail("validation for generic code 39 via SQL was not needed when we wrote the function, so if you need it, add it and update this test");
         }
         catch(SQLException ex) {
            // validation for generic code 39 via SQL was not needed when we
            // wrote the function, so if you need it, add it and update this
            // test
         }
         
         
         try {
            invokeValideBarcodeSQLFunction(conn,"T 777",4);
            fail("validation for Lanvalix classic via SQL was not needed when we wrote the function, so if you need it, add it and update this test");
         }
         catch(SQLException ex) {
            // validation for Lanvalix classic via SQL was not needed when we
            // wrote the function, so if you need it, add it and update this
            // test
         }
         
         try {
            invokeValideBarcodeSQLFunction(conn,"T 777",0);
            fail("unknown should throw an exception - not supported");
         }
         catch(SQLException ex) {
            // unknown should throw an exception - not supported
         }
         
         try {
            invokeValideBarcodeSQLFunction(conn,"T 777",9999);
            fail("no such symbology - we better blow");
         }
         catch(SQLException ex) {
            // no such symbology - we better blow
         }         
         
      } finally {
         // Runs whether the assertions pass or fail, so the pooled connection is released each
         // time the test gets past its creation.
         DbUtilCommon.closeNoThrow(conn);     
      }
      
   }
   
   /** just test equality for those cases where we cannot say which one we scanned */
   public void testEquals() throws Exception {
      // Both texts fail the classic check because "AB" is two letters, so they are not
      // reformatted. Case differences vanish, which lets "Ab" match "AB", but the missing space in
      // "AB1234555" still makes them unequal.
      Barcode base = new Barcode("Ab 1234555", 2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      Barcode good =  new Barcode("AB 1234555", 2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      Barcode bad =  new Barcode("AB1234555", 2,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      
      
      assertTrue(base.equals(good));
      assertFalse(base.equals(bad)); //proof this is not just like a case insensitive compare
   }
   
   /**
    * Mimics a Lanvalix Classic barcode that was decoded as a Codabar barcode
    * and then converted by a software-based decoder; the converted value must
    * differ from the scanned one.
    * 
    * @throws Exception
    */
   public void testCodabarConversionWouldCauseProblems() throws Exception {
      /*
       * Manually generate and populate the scanned barcode buffer.
       */
      String theScannedBarcode = "1234567";
      // Reproduces a decoder rule inline. If the last character is a digit, it is dropped as a
      // check digit along with the first character, and "P " is put in front when the first was
      // '3', otherwise "T ". For "1234567" the last '7' is a digit and the first '1' is not '3',
      // so the result is "T " plus "23456", which differs from the scan.
      StringBuffer theConvertedBarcodeBuffer = new StringBuffer();
      char theFirstChar = theScannedBarcode.charAt(0);
      char theLastChar = theScannedBarcode.charAt(theScannedBarcode.length() - 1);
      if (theLastChar >= '0' && theLastChar <= '9') // CODABAR check digit
      {
         if (theFirstChar == '3') // one of 'CODABAR' barcodes for patron links
         {
            theConvertedBarcodeBuffer.append("P ");
         } else {
            theConvertedBarcodeBuffer.append("T ");
         }
         // do this no matter what if last character is valid check digit
         theConvertedBarcodeBuffer.append(theScannedBarcode.substring(1, theScannedBarcode.length() - 1));
      }
      /*
       * Assert improper work of the software based decoder.
       */
      assertFalse("Software-based decoder should have incorrectly converted our barcode", theScannedBarcode
            .equalsIgnoreCase(theConvertedBarcodeBuffer.toString()));
   }
   
   /**
    * Builds SELECT CircCatAdmin.ValidateBarcode('text', symbology) by concatenation and returns
    * what DbUtilCommon.getQueryCount reads from it. Callers treat 1 as valid and 0 as invalid, and
    * for unsupported symbologies they expect SQLException to pass through.
    */
   private long invokeValideBarcodeSQLFunction(Connection conn, String displayableBarcode, int symbology) throws SQLException {
      return DbUtilCommon.getQueryCount(conn,"SELECT CircCatAdmin.ValidateBarcode('"+ displayableBarcode+"', "+symbology+" )");
   }
   
   public void testConvertFromFalconToLanvalixClassic_CanCauseProblems()
         throws Exception {
      /*
       * Manually generate and populate the scanned barcode buffer.
       */
      String theScannedBarcode = "0123456020";
      // The 10-digit scan goes through BarcodeHelper's conversion, and the test requires the
      // result to differ from the input even ignoring case, showing that the conversion alters
      // such scans.
      String theConvertedBarcode = BarcodeHelper.convertFromFalconToLanvalixClassic("0123456020");
      
      /*
       * Assert improper work of the software based decoder.
       */
      assertFalse("Software-based decoder should have incorrectly converted our barcode", theScannedBarcode
            .equalsIgnoreCase(theConvertedBarcode));
   }
   
   /**
    * A 15-digit text with prefix length 0 and symbology 0 is refused for patron, unknown and
    * location types (1, 0, 5). It is accepted for copy, asset and textbook types with either
    * preferred prefix, and those calls pass by not throwing.
    */
   public void test15DigitBarcodeConstructorWithType() throws Exception {
   	String barcode15 = "123456789012345";
   	try {
   		new Barcode(barcode15, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 0, 0);
   		fail("Ooops, should not have created a patron barcode");
   	} catch (BarcodeValidationException bve) {
   		// success here
   	}
   	try {
   		new Barcode(barcode15, 0, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 0, 0);
   		fail("Ooops, should not have created an unknown barcode");
   	} catch (BarcodeValidationException bve) {
   		// success here
   	}
   	try {
   		new Barcode(barcode15, 5, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 0, 0);
   		fail("Ooops, should not have created a location barcode");
   	} catch (BarcodeValidationException bve) {
   		// success here
   	}
   	new Barcode(barcode15, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 0, 0);
   	new Barcode(barcode15, 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 0, 0);
   	new Barcode(barcode15, 3, "T ", 0, 0);
   	new Barcode(barcode15, 3, "X ", 0, 0);
   	new Barcode(barcode15, 3, "T ", 0, 0);
   	new Barcode(barcode15, 3, "X ", 0, 0);	
   }
   

	/**
	 * Valid Lanvalix Classic textbook barcodes keep their own 'T' or 'X'
	 * prefix regardless of the preferred prefix; other textbook barcodes are
	 * left as-is.
	 */
	public void testLanvalixClassicTextbook_PreservePrefixRules() throws Exception {
		Barcode barcode = null;

		// --- test a valid FC textbook, but with the other prefix
		barcode = new Barcode("T 100", 3, "X ");

		assertTrue("lanvalix classic", barcode.isValidLanvalixClassic());
		// The text's own T survives even though the preferred prefix is "X ", both in the spaced
		// displayable and in the zero-padded sortable form.
		assertEquals("displayable - should preserve 'T' prefix", "T 100", barcode
				.getDisplayable());
		assertEquals("sortable - should preserve 'T' prefix", "T0000100",
				barcode.getSortable());

		// test for X prefix
		barcode = new Barcode("X 100", 3, "T ");
		assertTrue("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("displayable - should preserve 'X' prefix", "X 100", barcode
				.getDisplayable());
		assertEquals("sortable - should preserve 'X' prefix", "X0000100",
				barcode.getSortable());
		
		// test for X prefix
		barcode = new Barcode("X 100", 3, "X ");
		assertTrue("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("displayable - should preserve 'X' prefix", "X 100", barcode
				.getDisplayable());
		assertEquals("sortable - should preserve 'X' prefix", "X0000100",
				barcode.getSortable());
		
		// invalid FC textbooks with 'P' character should be left as is
		String PATRON_BARCODE = "P 100";
		
		// P is a classic letter but not a textbook one, so "P 100" fails the check for type 3 and
		// is not reformatted. Both forms keep the space.
		barcode = new Barcode(PATRON_BARCODE, 3, "T ");
		assertFalse("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("invalid lanvalix classic textbook with 'P' prefix should be left as-is",
				PATRON_BARCODE, barcode.getDisplayable());
		assertEquals("invalid lanvalix classic textbook with 'P' prefix should be left as-is",
				PATRON_BARCODE, barcode.getSortable());
			
		barcode = new Barcode(PATRON_BARCODE, 3, "X ");
		assertFalse("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("invalid lanvalix classic textbook with 'P' prefix should be left as-is",
				PATRON_BARCODE, barcode.getDisplayable());
		assertEquals("invalid lanvalix classic textbook with 'P' prefix should be left as-is",
				PATRON_BARCODE, barcode.getSortable());

		// invalid FC textbooks should be left as is
		String NON_LANVALIX_CLASSIC = "12345678";
		// Eight digits exceed the classic limit, so no letter is added even though a preferred
		// prefix is given.
		barcode = new Barcode(NON_LANVALIX_CLASSIC, 3, "T ");
		assertFalse("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("non lanvalix classic textbook should be left as-is", NON_LANVALIX_CLASSIC, barcode
				.getDisplayable());
		assertEquals("non lanvalix classic textbook should be left as-is", NON_LANVALIX_CLASSIC, barcode
				.getSortable());
		
		barcode = new Barcode(NON_LANVALIX_CLASSIC, 3, "X ");
		assertFalse("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("non lanvalix classic textbook should be left as-is", NON_LANVALIX_CLASSIC, barcode
				.getDisplayable());
		assertEquals("non lanvalix classic textbook should be left as-is", NON_LANVALIX_CLASSIC, barcode
				.getSortable());
		
		// state textbook barcode
		String STATE_BARCODE = "SDE12345678001";
		// This mix of letters and digits is not classic, so it stays untouched in both forms under
		// either preferred prefix.
		barcode = new Barcode(STATE_BARCODE, 3, "T ");
		assertFalse("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("non lanvalix classic state textbook should be left as-is", STATE_BARCODE, barcode
				.getDisplayable());
		assertEquals("non lanvalix classic state textbook should be left as-is", STATE_BARCODE, barcode
				.getSortable());
		
		barcode = new Barcode(STATE_BARCODE, 3, "X ");
		assertFalse("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("non lanvalix classic state textbook should be left as-is", STATE_BARCODE, barcode
				.getDisplayable());
		assertEquals("non lanvalix classic state textbook should be left as-is", STATE_BARCODE, barcode
				.getSortable());
		
		// 50-Character Lanvalix Barcode
		String FIFTY_CHARS_BARCODE = "01234567890123456789012345678901234567890123456789";
		// A 50-digit number is kept in full in both forms, with nothing padded or cut.
		barcode = new Barcode(FIFTY_CHARS_BARCODE, 3, "T ");
		assertFalse("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("non lanvalix classic 50-character textbook should be left as-is", FIFTY_CHARS_BARCODE,
				barcode.getDisplayable());
		assertEquals("non lanvalix classic 50-character textbook should be left as-is", FIFTY_CHARS_BARCODE,
				barcode.getSortable());
		
		barcode = new Barcode(FIFTY_CHARS_BARCODE, 3, "X ");
		assertFalse("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("non lanvalix classic 50-character textbook should be left as-is", FIFTY_CHARS_BARCODE,
				barcode.getDisplayable());
		assertEquals("non lanvalix classic 50-character textbook should be left as-is", FIFTY_CHARS_BARCODE,
				barcode.getSortable());
	}

	/**
	 * A bare number of up to seven digits on a textbook copy takes the letter of the preferred
	 * prefix: "100" with "T " displays as "T 100" and sorts as "T0000100".
	 */
	public void testLanvalixClassicTextbook_PreferredPrefix() throws Exception {
		Barcode barcode = null;

		barcode = new Barcode("100", 3, "T ");
		assertTrue("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("displayable - should add 'T' prefix", "T 100", barcode
				.getDisplayable());
		assertEquals("sortable - should add 'T' prefix", "T0000100",
				barcode.getSortable());

		barcode = new Barcode("200", 3, "X ");
		assertTrue("lanvalix classic", barcode.isValidLanvalixClassic());
		assertEquals("displayable - should add 'X' prefix", "X 200", barcode
				.getDisplayable());
		assertEquals("sortable - should add 'X' prefix", "X0000200",
				barcode.getSortable());
	}

	/**
	 * Configures logging through DestinyConfigurator before running, then passes this class's name
	 * to DestinyTestRunner as its only argument.
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = {BarcodeTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Reads the test_type system property and builds the suite from getSpecificTestMethods. The
	 * result is wrapped in a UtilTestSetup, stored in the static field and returned.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// an empty suite falls back to the test methods picked by type
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			// A TestSuite just created with no tests reports countTestCases() of 0, so this branch
			// is taken on every call, whatever test_type holds.
			newSuite = getSpecificTestMethods(BarcodeTest.class);
		}
		// The suite is returned inside the UtilTestSetup wrapper, and that same wrapper becomes
		// the value of the static setup field.
		setup = new UtilTestSetup(newSuite);
		return setup;
	}

}
