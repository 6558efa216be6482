/*
 * Tests CallNumber, which splits a library call number into an upper-cased prefix, a Dewey decimal
 * part and a suffix, and builds padded sort keys from these parts. Most tests build a CallNumber
 * from a literal string and compare its getters with expected values. The helpers validate and
 * excersizeCallNumInfo bundle several of those checks for one input. The robustness tests push
 * long lists of real call numbers, given inline or read from a classpath resource, through the two
 * validateAllCallNumbers overloads, which turn any throwable into a test failure. Every assertion
 * builds its own CallNumber, so the tests share no state beyond the DestinyTestCase fixture.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.util.StringTokenizer;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class tests the functionality of the Dewey or call number.
 */
public class CallNumberTest extends DestinyTestCase {
   
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   
   /**
    * Classpath-relative resource holding one call number per line.
    * testLakeWashingtonCallNumbersWork resolves it against this class and hands the file to the
    * File overload of validateAllCallNumbers.
    */
   private static final String LWSD_CALLNUMBERS = "com/lanvalix/fsc/destiny/util/data/lwsd-callnumbers.txt";

   /**
    * JUnit 3 style constructor. The name is passed to DestinyTestCase so that the runner can tell
    * which test method this instance runs.
    */
   public CallNumberTest(String name) {
      super(name);
   }
   
   /**
    * Only delegates to DestinyTestCase. Any local fixture added here should come after the super
    * call so that the base setup is already in place.
    */
   @Override
   protected void setUp() throws Exception {
      super.setUp();
   }
      
   /**
    * Only delegates to DestinyTestCase. Any local cleanup added here should run before the super
    * call.
    */
   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
   }
   
   /*
    * The call number prefix is the leading non-Dewey part of the call number,
    * upper-cased and cut to 30 characters.
    */
   public void testGetPrefix() throws Exception {
      // Text before the first space becomes the prefix, and the Dewey part after it is left out of
      // the prefix.
      assertEquals("FIC", new CallNumber("FIC 100").getCallNumberPrefix());
      // A lone letter with nothing after it is still a prefix.
      assertEquals("F", new CallNumber("F").getCallNumberPrefix());
      assertEquals(null, new CallNumber("").getCallNumberPrefix());
      // A call number that starts with a Dewey number has no prefix at all.
      assertEquals(null, new CallNumber("100.33").getCallNumberPrefix());
      assertEquals(null, new CallNumber(null).getCallNumberPrefix());
      // Only the first space-separated token becomes the prefix. "B C" is left to the other parts.
      assertEquals("A", new CallNumber("A B C").getCallNumberPrefix());
      // A slash inside the first token is kept, and lower case is upper-cased, so "a/B" becomes
      // "A/B".
      assertEquals("A/B", new CallNumber("a/B C").getCallNumberPrefix());
      assertEquals("A/B", new CallNumber("a/B 123").getCallNumberPrefix());
      // A slash directly before the digits also ends the prefix, so "R/305.45" gives "R" and the
      // Dewey part "305.45".
      assertEquals("R", new CallNumber("R/305.45").getCallNumberPrefix());
      // The prefix stays at the first token even when a second word is joined to the Dewey part by
      // a slash.
      assertEquals("R", new CallNumber("R b/305.45").getCallNumberPrefix());
      assertEquals("R", new CallNumber("R b 305.45").getCallNumberPrefix());
      // The 39-letter input is cut to its first 30 characters: RUBBER, DUB, DUB, THREE, MEN, IN,
      // A, TUB and MAKI add up to 30.
      assertEquals("RUBBERDUBDUBTHREEMENINATUBMAKI", new CallNumber("RUBBERDUBDUBTHREEMENINATUBMAKINGBUBBLES").getCallNumberPrefix());
        
   }  
   
    /*
     * A Dewey number is a decimal number that only contains the digits 0 - 9
     * and a decimal point.
     */
    public void testGetDewey() throws Exception {
       // The Dewey string is capped at 20 characters: "920." takes 4 of them, so 16 fractional
       // digits remain and the extra "899999999" is dropped.
       assertEquals("Dewey portion should be truncated to max of 20 characters","920.1234567891234567", new CallNumber("920.1234567891234567899999999").getDeweyNumber());
       // Leading and trailing blanks are trimmed before the number is read.
       assertEquals("300.0", new CallNumber("   300.0   ").getDeweyNumber());
       // A point followed by a space ends the number and the dangling point is dropped. The result
       // is "875", not "875.3".
       assertEquals("875", new CallNumber("875. 3").getDeweyNumber());
       assertEquals("305.45", new CallNumber("R/305.45").getDeweyNumber());
       // A letter directly after the digits ends the Dewey part. It does not stop "305.45" from
       // being recognised.
       assertEquals("305.45", new CallNumber("R/305.45A").getDeweyNumber());
       // A second decimal point ends the number. "808.123.2" yields "808.123" and no prefix, and
       // the raw text is still returned unchanged.
       validate("808.123.2", null, "808.123");
       // Two digits before a slash do not form a Dewey number, so nothing is extracted. The
       // integer part has to be three digits.
       assertNull(new CallNumber("30/5").getDeweyNumber());
       
       // A slash right after the three-digit integer part, followed by digits, ends the number, so
       // the "45" is not appended.
       assertEquals("305", new CallNumber("305/45").getDeweyNumber());
       // A slash followed by a bare point adds no fraction. The result stays "305".
       assertEquals("305", new CallNumber("305/.").getDeweyNumber());
       assertEquals("305", new CallNumber("305/ FRED").getDeweyNumber());
       assertEquals("305", new CallNumber("/305. FRED").getDeweyNumber());
       assertEquals("305", new CallNumber("/305 FRED").getDeweyNumber());
       // A trailing slash after a fractional part leaves the fraction intact as "305.0".
       assertEquals("305.0", new CallNumber("305.0/").getDeweyNumber());
       assertEquals("305.0", new CallNumber("305.0/FRED").getDeweyNumber());
       // Once the fractional part has begun, a slash is removed and the digits after it are
       // joined: "305.0/1" becomes "305.01".
       assertEquals("305.01", new CallNumber("305.0/1 FRED").getDeweyNumber());
       validate("358/", null, "358");
       // A string made only of slashes yields no Dewey number, and the whole string is kept as the
       // prefix, slashes included.
       validate("///////", "///////", null);
       validate("/305 FRED", null, "305"); 
       validate("305/FRED", null, "305"); 
       // With a prefix present, the Dewey part "305" still stops at the slash, and "315. FRED" is
       // not joined to it.
       validate("EEE 305/315. FRED", "EEE", "305");
    }
        
    /**
     * Checks the prefix, the Dewey part and the raw call number for one input. The input is
     * appended to each message so that a failure names the case. The third check shows that
     * getCallNumber returns the text exactly as given, slashes and spacing included, whatever
     * normalisation the other getters apply.
     */
    private void validate(String callNumber, String expectedPrefix, String expectedDewey) throws Exception {
       CallNumber cn = new CallNumber(callNumber);
       assertEquals("prefix"+callNumber, expectedPrefix, cn.getCallNumberPrefix()); 
       assertEquals("dewey"+callNumber, expectedDewey, cn.getDeweyNumber());
       assertEquals("callnum"+callNumber, callNumber, cn.getCallNumber());
    }
    
    /*
     * Make sure certain call numbers can be parsed without
     * throwing any exceptions.
     */
    public void testJohnstonCountyCallNumbersWork() throws Exception {
       // Real-world entries with slashes in many positions: inside Dewey numbers, in equipment
       // serials, in parenthesised notes, one unclosed parenthesis, and double spaces. These are
       // only constructed, never compared, so the test passes as long as parsing throws nothing.
       final String CALLS ="031/.02\n" +
          "031/.02 GUI\n" +
          "155.5/HAE/ADHD\n" +
          "155.5/PHE/ADHD\n" +
          "220.9/2  REA\n" +
          "320.473/076\n" +
          "372.7/044\n" +
          "583/.75 PAS\n" +
          "599/3 BAI\n" +
          "636.1/0835/092\n" +
          "636.7/37\n" +
          "641.5/4 BYR\n" +
          "781.65/09\n" +
          "796.332/092/2\n" +
          "811/.5 BRO\n" +
          "813/.5 LAM\n" +
          "822/.9 STO\n" +
          "943/.029 RET\n" +
          "973/.04 HUD\n" +
          "974.4/8202\n" +
          "BB 591.5/6 McC\n" +
          "BB 641.8/2 PAU\n" +
          "E (W/TAPE) deP\n" +
          "E (W/TAPE) ERNST\n" +
          "E (W/TAPE) STE\n" +
          "E VIO/AIG\n" +
          "E/Joh\n" +
          "EQU  CPU 99/WX96604/09\n" +
          "EQU  CPU 99/WX98504/06\n" +
          "EQU 3033600062809/\n" +
          "EQU 3033600079009/\n" +
          "EQU 737/\n" +
          "EQU CPU 1/1\n" +
          "EQU CPU 1/10\n" +
          "EQU CPU S# AA-G0HT9 00/09/ 09N\n" +
          "EQU CPU S# AA-GOHNP 00/09\n" +
          "EQU DVD/VCR\n" +
          "EQU OH/Utility Cart\n" +
          "EQU photo/video\n" +
          "EQU TV / VCR\n" +
          "EQU TV/DVD\n" +
          "EQU TV/VCR\n" +
          "EQU VCR/DVD\n" +
          "EQU VCR/DVDP\n" +
          "EQU VHS PLAYER/RECORDER\n" +
          "EQU/CART\n" +
          "EQU/DCam\n" +
          "EQU/OHC\n" +
          "EQU/OHP\n" +
          "KIT E Mur (worms/peanuts)\n" +
          "Pro 155.5/FRA/ADHD\n" +
          "PRO 371.33 WIL (BAG W/ MAGNET)\n" +
          "PRO 371.33 Wil (bag w/magnets)\n" +
          "PRO 372.46/5 (Lit. 1st)\n" +
          "PRO 510 AIM (liter box w/lid)\n" +
          "PRO 510 AIM (mea cups/spoons)\n" +
          "R 031 COM  V. 12 J/K\n" +
          "R 329 NOR 87/88\n" +
          "R 423/.1\n" +
          "SET  F WEE (DRA 14/set of 7)\n" +
          "SET 305 LAR DRA 14 (TAPE/BB)\n" +
          "SET 595.78 NAY DRA 16 (TAPE/BB\n" +
          "SET 597.92 BER (DRA 10/set 7)\n" +
          "SET 598.47 BER (DRA 10/SET 3)\n" +
          "SET 599.2 DEM DRA 14 (TAPE/BB)\n" +
          "SET 599.74 FUS (DRA 10/TAPE)\n" +
          "SET 818 MAE (DRA 12/set of 6)\n" +
          "SET AND (DRA 10/TAPE)\n" +
          "SET ARO (BB/DRA20)\n" +
          "SET ATE (DRA 10/TAPE)\n" +
          "SET BAE (DRA 8/TAPE)\n" +
          "SET BAR (DRA 8/TAPE)\n" +
          "SET CLY (DRA 10/TAPE)\n" +
          "SET CRA (DRA 8/TAPE)\n" +
          "SET CRE (DRA 10/set of 4)\n" +
          "SET CRE (DRA 10/set of 6)\n" +
          "SET CUV (DRA 10/TAPE)\n" +
          "SET DIX (DRA 6/TAPE)\n" +
          "SET E HOF (DRA 14/set of 6)\n" +
          "SET E MAR (DRA 14/set of 6)\n" +
          "SET EDW (DRA 6/TAPE)\n" +
          "SET ELW (DRA 8/TAPE)\n" +
          "SET F ANA DRA 12 (TAPE/BB)\n" +
          "SET F BOY DRA 12 (TAPE/BB)\n" +
          "SET F BRI (DRA 16/ set of 6)\n" +
          "SET F BRI (DRA 16/set of 6)\n" +
          "SET F HOB (DRA 14/set of 7)\n" +
          "SET F HOF (DRA 16/set of 6)\n" +
          "SET F HOL DRA 12 (TAPE/BB)\n" +
          "SET F HOL DRA 14 (TAPE/BB)\n" +
          "SET F HOL DRA 16 (TAPE/BB)\n" +
          "SET F JAM (DRA 14/SET OF 1)\n" +
          "SET F LAB (DRA 12/SET 6)\n" +
          "SET F LAB (DRA 12/set of 6)\n" +
          "SET F LES DRA 14 (TAPE/BB)\n" +
          "SET F MAN DRA 12 (TAPE/BB)\n" +
          "SET F MIN (DRA 14/set of 6)\n" +
          "SET F NAY DRA 12 (TAPE/BB)\n" +
          "SET F NEL DRA 14 (TAPE/BB)\n" +
          "SET F NEL DRA 16 (TAPE/BB)\n" +
          "SET F POS DRA 12 (TAPE/BB)\n" +
          "SET F RYL (DRA 14/set of 6)\n" +
          "SET F WEE (DRA 14/set of 6)\n" +
          "SET F WEE (DRA 14/set of 7)\n" +
          "SET HAL (DRA 10/set of 6)\n" +
          "SET HOL (DRA10/TAPE)\n" +
          "SET JAN (DRA 6/TAPE)\n" +
          "SET MCD (DRA 12/set of 4)\n" +
          "SET MCN (DRA 10/set of 6)\n" +
          "SET MOF (DRA 4/TAPE)\n" +
          "SET NAY (DRA 10/TAPE)\n" +
          "SET NAY (DRA 8/TAPE)\n" +
          "SET REE (DRA 10/TAPE)\n" +
          "SET ROB (DRA 10/TAPE)\n" +
          "SET ROS (DRA 8/TAPE)\n" +
          "SET WIL (DRA12/set of 6)\n" +
          "VID 323.6/0973 AME\n" +
          "VID 323/.092 ROS\n" +
          "VID 333.91/16 WAT\n" +
          "VID 363.728/2 REC\n" +
          "VID 398.2/0938 DEF\n" +
          "VID 398.2/0938 NAT\n" +
          "VID 551.55/3\n" +
          "VID 574.5/26\n" +
          "VID PAR 371/3 ESS";
       
       // Each line of CALLS is constructed once inside validateAllCallNumbers. The first throwable
       // fails the test and names the offending entry.
       validateAllCallNumbers(CALLS);
    }
      
    /*
     * This method loops over the string passed in, tokenizing by \n, and 
     * creates a CallNumber from it and discards it. Any exceptions are 
     * reported as a failure.   
     */
    private void validateAllCallNumbers(String callNumbersOnePerLine) throws AssertionFailedError {
       // Declared outside the try so that the catch blocks can put the entry being parsed into the
       // failure message.
       String call = null;
       try {
          // Both '\n' and '\r' are delimiters, and StringTokenizer never returns empty tokens, so
          // CRLF endings and blank lines produce no empty call numbers.
          StringTokenizer t = new StringTokenizer(callNumbersOnePerLine, "\n\r");
          while (t.hasMoreTokens()) {
             call = t.nextToken();
             // The object is discarded. Only the parsing done in the constructor is being
             // exercised.
             new CallNumber(call);
          }
       } catch (StringIndexOutOfBoundsException ex) {
          fail("StringIndexOutOfBoundsException found"+call+":"+ex.getMessage());
       } catch (Throwable th) {
          fail("Failed to catch throwable on call: "+call+":"+th.getMessage());
       }
    }
    
    /*
     * This method reads the file passed in line by line, creates a
     * CallNumber from each line and discards it. Any exceptions are 
     * reported as a failure.   
     */
    private void validateAllCallNumbers(File callNumbersOnePerLine) throws AssertionFailedError {
       // As in the String overload, this holds the current line so that the failure message can
       // name it.
       String call = null;
       BufferedReader r = null;
       try {
          // FileReader decodes with the platform default charset, so non-ASCII call numbers in the
          // resource depend on the JVM's encoding.
          r = new BufferedReader(new FileReader(callNumbersOnePerLine));
          String line;
          int count=0;
          for (line = r.readLine(); line != null; line = r.readLine()) {
             // Each line is echoed to stderr with a zero-based counter. The last line printed
             // before a failure is the one that broke.
             System.err.println((count++)+" :"+line);
             call = line;
             new CallNumber(line);
          }
       } catch (StringIndexOutOfBoundsException ex) {
          fail("StringIndexOutOfBoundsException found"+call+":"+ex.getMessage());
       } catch (Throwable th) {
          fail("Failed to catch throwable on call: "+call+":"+th.getMessage());
       } finally {
          // Runs even when fail throws, so the reader is handed back on every path. If the
          // FileReader constructor threw, r is still null when it is passed here.
          FileHelper.closeNoThrow(r);
       }
    }
    
    /*
     * Make sure certain call numbers can be parsed without
     * throwing any exceptions.
     */
    public void testParamountCallNumbersWork() throws Exception {
       // Degenerate shapes: a six-digit integer part, letters ending in a point, runs of slashes
       // after a point, and digits on both sides of slashes. All must construct without throwing.
       final String CALLS = "031434.02\n" +
       "AAA.\n" +
       "AAA./\n" +
       "AAA./////\n" +
       "111////111./\n" +
       "11123231.////111./\n" +
       "940.53/15/\n" +
       "940.53/150/\n" +
       "557.54/\n" +
       "VID PAR 371/3 ESS";
       // Each entry is parsed once, and the first throwable fails the test with that entry in the
       // message.
       validateAllCallNumbers(CALLS);
    }
    
    /*
     * Make sure the call numbers in the data file can be parsed without
     * throwing any exceptions.
     */
    public void testLakeWashingtonCallNumbersWork() throws Exception {
       // locateResource resolves the relative path against this test class. The returned name is
       // wrapped in a File so that the line-reading overload can open it.
       String callNumberFileName = DestinyFileHelper.locateResource(this.getClass(), LWSD_CALLNUMBERS);
       validateAllCallNumbers(new File(callNumberFileName));
    }
    
    /*
     * Make sure certain call numbers can be parsed without
     * throwing any exceptions.
     */
    public void testJanesvilleCallNumbersWork() throws Exception {
      // Slash-split Dewey numbers, Dewey numbers followed by "/author", and many periodical issue
      // dates such as "PER 1/10/05". Also includes "&", "-" and bare "DVD/VCR" style entries.
      // Nothing is asserted beyond surviving construction.
      final String CALLS = "158.1/28/0835\n" +
      "306.7/0835\n" +
      "342.73/02\n" +
      "362.82/92\n" +
      "370.19/344\n" +
      "372.89/043\n" +
      "398.2/08997078\n" +
      "398.2/089974\n" +
      "398.2/0973\n" +
      "398.2/1/0973\n" +
      "398.2/2/0945\n" +
      "398.2/2/0973\n" +
      "398.24/528617\n" +
      "500.9/71\n" +
      "500.9/Sel\n" +
      "508.15/Bay\n" +
      "508.316/McC\n" +
      "508/Gib\n" +
      "508/Maa\n" +
      "509/Hol\n" +
      "511/Rei\n" +
      "512/Ann\n" +
      "513.2/11\n" +
      "513/McM\n" +
      "523.1/Sim\n" +
      "523/Bra\n" +
      "551.8/2\n" +
      "583/.46\n" +
      "591.3/9\n" +
      "591/.05\n" +
      "598.1/May\n" +
      "598/Joh\n" +
      "598/Miz\n" +
      "598/Par\n" +
      "598/Sin\n" +
      "598/Sto\n" +
      "599.054/Neu\n" +
      "599.0994/Eug\n" +
      "599.74/Won\n" +
      "599.8/Con\n" +
      "599.88/46\n" +
      "599.88/Goo\n" +
      "599/Cro\n" +
      "610.69/Han\n" +
      "629.2/Mur\n" +
      "629.2/Nor\n" +
      "629.2/Ric\n" +
      "629.2/Rob\n" +
      "629.2/Roc\n" +
      "629.2/She\n" +
      "629.2/Wal\n" +
      "629.2/Wil\n" +
      "629.222/Coo\n" +
      "629.224/Coo\n" +
      "629.224/Ste\n" +
      "629.227/Coo\n" +
      "629.28/Gib\n" +
      "629.4/Bra\n" +
      "629.4/Ciu\n" +
      "629.4/Whe\n" +
      "629.45/Rid\n" +
      "629.47/Gaf\n" +
      "629.8/Gre\n" +
      "629.8/Lip\n" +
      "630/Ben\n" +
      "630/Dem\n" +
      "631.3/Mar\n" +
      "631/Bus\n" +
      "632/Pod\n" +
      "633.6/Las\n" +
      "634/Jas\n" +
      "634/Joh\n" +
      "636.1/0835/092\n" +
      "636.1/5\n" +
      "636.7/3\n" +
      "636.8/005\n" +
      "636.8/07\n" +
      "856/\n" +
      "693/.2\n" +
      "741.6/42/092273\n" +
      "743.6/9725\n" +
      "743/.8\n" +
      "743/.84\n" +
      "808.5/1\n" +
      "811/.54\n" +
      "813/.54\n" +
      "818/.5409\n" +
      "822.3/3\n" +
      "910/.5\n" +
      "919.8/904\n" +
      "940.54/2142\n" +
      "973.2/071\n" +
      "973.922/092\n" +
      "973.929/092\n" +
      "977.5/03\n" +
      "AV - Card Reader 1 SD/MMC\n" +
      "April/May 2000\n" +
      "CD/tape player\n" +
      "DVD/VCR\n" +
      "Jack and Jill Oct/Nov 2000\n" +
      "MAI Apr/May 2003\n" +
      "Nov 822.3/3 Sha\n" +
      "PER  9/15/03\n" +
      "PER 02/02\n" +
      "PER 1/01\n" +
      "PER 1/02\n" +
      "PER 1/04\n" +
      "PER 1/05\n" +
      "PER 1/06\n" +
      "PER 1/10/05\n" +
      "PER 1/14/05\n" +
      "PER 1/16/06\n" +
      "PER 1/17/05\n" +
      "PER 1/18/05\n" +
      "PER 1/2/06\n" +
      "PER 1/21/05\n" +
      "PER 1/23/06\n" +
      "PER 1/24/05\n" +
      "PER 1/27/06\n" +
      "PER 1/28/05\n" +
      "PER 1/3/05\n" +
      "PER 1/30/06\n" +
      "PER 1/31/05\n" +
      "PER 1/7/05\n" +
      "PER 1/9/05\n" +
      "PER 1/9/06\n" +
      "PER 10/01\n" +
      "PER 10/04\n" +
      "PER 10/05\n" +
      "PER 10/1/05\n" +
      "PER 10/10/05\n" +
      "PER 10/11/04\n" +
      "PER 10/14/05\n" +
      "PER 10/17/05\n" +
      "PER 10/18/04\n" +
      "PER 10/18/05\n" +
      "PER 10/21/00\n" +
      "PER 10/21/05\n" +
      "PER 10/24/05\n" +
      "PER 10/25/04\n" +
      "PER 10/28/05\n" +
      "PER 10/3/05\n" +
      "PER 10/31/05\n" +
      "PER 10/4/04\n" +
      "PER 10/7/00\n" +
      "PER 10/7/05\n" +
      "PER 10/99\n" +
      "PER 11/00\n" +
      "PER 11/04\n" +
      "PER 11/05\n" +
      "PER 11/1/04\n" +
      "PER 11/14/05\n" +
      "PER 11/15/04\n" +
      "PER 11/18/05\n" +
      "PER 11/21/05\n" +
      "PER 11/22/04\n" +
      "PER 11/26/05\n" +
      "PER 11/28/05\n" +
      "PER 11/29/04\n" +
      "PER 11/29/05\n" +
      "PER 11/4/05\n" +
      "PER 11/7/05\n" +
      "PER 11/8/04\n" +
      "PER 11/8/05\n" +
      "PER 12/00\n" +
      "PER 12/01\n" +
      "PER 12/04\n" +
      "PER 12/05\n" +
      "PER 12/1/01\n" +
      "PER 12/12/05\n" +
      "PER 12/13/04\n" +
      "PER 12/15/01\n" +
      "PER 12/16/00\n" +
      "PER 12/16/05\n" +
      "PER 12/19/05\n" +
      "PER 12/2/00\n" +
      "PER 12/2/05\n" +
      "PER 12/20/04\n" +
      "PER 12/23/00\n" +
      "PER 12/23/05\n" +
      "PER 12/26/05\n" +
      "PER 12/28/05\n" +
      "PER 12/5/05\n" +
      "PER 12/6/04\n" +
      "PER 12/8/01\n" +
      "PER 12/9/00\n" +
      "PER 12/9/05\n" +
      "PER 2/00\n" +
      "PER 2/01\n" +
      "PER 2/04\n" +
      "PER 2/05\n" +
      "PER 2/06\n" +
      "PER 2/13/06\n" +
      "PER 2/14/05\n" +
      "PER 2/17/06\n" +
      "PER 2/20/06\n" +
      "PER 2/21/05\n" +
      "PER 2/24/06\n" +
      "PER 2/25/05\n" +
      "PER 2/27/06\n" +
      "PER 2/28/05\n" +
      "PER 2/3/06\n" +
      "PER 2/6/06\n" +
      "PER 2/7/05\n" +
      "PER 3/00\n" +
      "PER 3/01\n" +
      "PER 3/02\n" +
      "PER 3/04\n" +
      "PER 3/05\n" +
      "PER 3/06\n" +
      "PER 3/10/06\n" +
      "PER 3/11/05\n" +
      "PER 3/13/06\n" +
      "PER 3/14/05\n" +
      "PER 3/17/06\n" +
      "PER 3/18/05\n" +
      "PER 3/20/06\n" +
      "PER 3/21/05\n" +
      "PER 3/24/06\n" +
      "PER 3/25/05\n" +
      "PER 3/27/06\n" +
      "PER 3/28/05\n" +
      "PER 3/3/06\n" +
      "PER 3/31/06\n" +
      "PER 3/4/05\n" +
      "PER 3/6/06\n" +
      "PER 3/7/05\n" +
      "PER 4/00\n" +
      "PER 4/01\n" +
      "PER 4/02\n" +
      "PER 4/04\n" +
      "PER 4/05\n" +
      "PER 4/06\n" +
      "PER 4/1/05\n" +
      "PER 4/1/06\n" +
      "PER 4/10/06\n" +
      "PER 4/11/05\n" +
      "PER 4/14/06\n" +
      "PER 4/15/05\n" +
      "PER 4/17/06\n" +
      "PER 4/18/05\n" +
      "PER 4/18/06\n" +
      "PER 4/19/05\n" +
      "PER 4/21/06\n" +
      "PER 4/22/05\n" +
      "PER 4/24/06\n" +
      "PER 4/25/05\n" +
      "PER 4/28/06\n" +
      "PER 4/29/05\n" +
      "PER 4/3/06\n" +
      "PER 4/4/05\n" +
      "PER 4/7/06\n" +
      "PER 4/8/05\n" +
      "PER 5/00\n" +
      "PER 5/01\n" +
      "PER 5/02\n" +
      "PER 5/04\n" +
      "PER 5/05\n" +
      "PER 5/06\n" +
      "PER 5/1/06\n" +
      "PER 5/10/04\n" +
      "PER 5/12/06\n" +
      "PER 5/13/05\n" +
      "PER 5/15/06\n" +
      "PER 5/16/05\n" +
      "PER 5/17/05\n" +
      "PER 5/19/06\n" +
      "PER 5/2/05\n" +
      "PER 5/20/05\n" +
      "PER 5/22/06\n" +
      "PER 5/23/05\n" +
      "PER 5/26/06\n" +
      "PER 5/27/05\n" +
      "PER 5/29/06\n" +
      "PER 5/30/05\n" +
      "PER 5/8/06\n" +
      "PER 5/9/05\n" +
      "PER 6&7/05\n" +
      "PER 6/00\n" +
      "PER 6/01\n" +
      "PER 6/02\n" +
      "PER 6/04\n" +
      "PER 6/05\n" +
      "PER 6/06\n" +
      "PER 6/13/05\n" +
      "PER 6/14/04\n" +
      "PER 6/14/05\n" +
      "PER 6/17/05\n" +
      "PER 6/2/06\n" +
      "PER 6/20/05\n" +
      "PER 6/21/04\n" +
      "PER 6/24/05\n" +
      "PER 6/27/05\n" +
      "PER 6/3/05\n" +
      "PER 6/5/06\n" +
      "PER 6/6/05\n" +
      "PER 6/7/04\n" +
      "PER 6/9/06\n" +
      "PER 7/00\n" +
      "PER 7/01\n" +
      "PER 7/02\n" +
      "PER 7/04\n" +
      "PER 7/05\n" +
      "PER 7/06\n" +
      "PER 7/11/05\n" +
      "PER 7/12/04\n" +
      "PER 7/15/05\n" +
      "PER 7/18/05\n" +
      "PER 7/22/05\n" +
      "PER 7/25/05\n" +
      "PER 7/29/05\n" +
      "PER 7/4/05\n" +
      "PER 7/5/04\n" +
      "PER 7/8/05\n" +
      "PER 8/00\n" +
      "PER 8/01\n" +
      "PER 8/02\n" +
      "PER 8/04\n" +
      "PER 8/05\n" +
      "PER 8/1/05\n" +
      "PER 8/12/05\n" +
      "PER 8/15/05\n" +
      "PER 8/19/05\n" +
      "PER 8/22/05\n" +
      "PER 8/26/05\n" +
      "PER 8/29/05\n" +
      "PER 8/5/05\n" +
      "PER 8/8/05\n" +
      "PER 8/9/05\n" +
      "PER 9/04\n" +
      "PER 9/05\n" +
      "PER 9/12/05\n" +
      "PER 9/16/05\n" +
      "PER 9/19/05\n" +
      "PER 9/2/00\n" +
      "PER 9/2/05\n" +
      "PER 9/20/04\n" +
      "PER 9/23/05\n" +
      "PER 9/26/05\n" +
      "PER 9/27/04\n" +
      "PER 9/30/05\n" +
      "PER 9/5/05\n" +
      "PER 9/9/00\n" +
      "PER 9/9/05\n" +
      "PER Ame  Jan/Feb 05\n" +
      "PER Ame  Jan/Feb 06\n" +
      "PER Ame  Jul/Aug 02\n" +
      "PER Ame  Jul/Aug 04\n" +
      "PER Ame  Jul/Aug 05\n" +
      "PER Ame  Mar/Apr 03\n" +
      "PER Ame  Mar/Apr 04\n" +
      "PER Ame  Mar/Apr 05\n" +
      "PER Ame  Nov/Dec 02\n" +
      "PER Ame  Sep/Oct 03\n" +
      "PER Ame  Sep/Oct 04\n" +
      "PER Ame  Sep/Oct 05\n" +
      "PER Ame 01/05\n" +
      "PER Ame 01/06\n" +
      "PER Ame 03/06\n" +
      "PER Ame 05/05\n" +
      "PER Ame 07/06\n" +
      "PER Ame 09/06\n" +
      "PER Ame 11/05\n" +
      "PER Ame Jan./Feb. 2005\n" +
      "PER Ame Jan./Feb. 2006\n" +
      "PER Ame Jan/Feb 2006\n" +
      "PER Ame July/Aug 2005\n" +
      "PER Ame July/Aug. 2005\n" +
      "PER Ame Mar./Apr. 2006\n" +
      "PER Ame Mar/Apr 06\n" +
      "PER Ame Mar/Apr 2005\n" +
      "PER Ame Mar/Apr 2006\n" +
      "PER Ame Mar/Apr. 2005\n" +
      "PER Ame May/Jun 06\n" +
      "PER Ame May/Jun 2005\n" +
      "PER Ame May/June 2005\n" +
      "PER Ame May/June 2006\n" +
      "PER Ame Nov./Dec. 2005\n" +
      "PER Ame Nov/Dec 05\n" +
      "PER Ame Nov/Dec 2005\n" +
      "PER Ame Sept./Oct. 2005\n" +
      "PER Ame Sept/Oct 2005\n" +
      "PER Apr/May 06\n" +
      "PER Ask Nov/Dec 2005\n" +
      "PER Bet 01/05\n" +
      "PER Bet 01/06\n" +
      "PER Bet 02/05\n" +
      "PER Bet 02/06\n" +
      "PER Bet 03/05\n" +
      "PER Bet 03/06\n" +
      "PER Bet 04/05\n" +
      "PER Bet 04/06\n" +
      "PER Bet 06/05\n" +
      "PER Bet 07/05\n" +
      "PER Bet 09/05\n" +
      "PER Bet 10/05\n" +
      "PER Bet 11/05\n" +
      "PER Bet 12/05\n" +
      "PER Car 02/05\n" +
      "PER Car 02/06\n" +
      "PER Car 03/05\n" +
      "PER Car 03/06\n" +
      "PER Car 04/05\n" +
      "PER Car 04/06\n" +
      "PER Car 05/05\n" +
      "PER Car 05/06\n" +
      "PER Car 06/05\n" +
      "PER Car 07/05\n" +
      "PER Car 08/05\n" +
      "PER Car 10/05\n" +
      "PER Car 12/05\n" +
      "PER Car 6/06\n" +
      "PER Cha Jan/Feb 2001\n" +
      "PER Cha May/Jun 2002\n" +
      "PER Chi  Apr/01\n" +
      "PER Chi  Jan/Feb 02\n" +
      "PER Chi  Jan/Feb 03\n" +
      "PER Chi  June/01\n" +
      "PER Chi  Mar/01\n" +
      "PER Cli  Jul/Aug 02\n" +
      "PER Cli  Jul/Aug 03\n" +
      "PER Cli  Jul/Aug 05\n" +
      "PER Cli  May/Jun 02\n" +
      "PER Cli  May/Jun 03\n" +
      "PER Cli  May/Jun 04\n" +
      "PER Cli  May/Jun 05\n" +
      "PER Cli  Nov/Dec 03\n" +
      "PER Cli  Nov/Dec 04\n" +
      "PER Cli  Nov/Dec 05\n" +
      "PER Cli May/Jun 06\n" +
      "PER Com 03/06\n" +
      "PER Com 1/05\n" +
      "PER Com 10/05\n" +
      "PER Com 2/05\n" +
      "PER Con  04/01\n" +
      "PER Con 03/01\n" +
      "PER Cop Jan./Feb. 04\n" +
      "PER Cop Sept/Oct 03\n" +
      "PER Cre  Jan/Feb 00\n" +
      "PER Dig Nov/Dec 2005\n" +
      "PER Dis Dec./ Jan. 2005-06\n" +
      "PER Dis June/July 2005\n" +
      "PER Hop  Oct/Nov 02\n" +
      "PER Hop Apr. May/01\n" +
      "PER Hop Apr./May 98\n" +
      "PER Hop Apr/May 2000\n" +
      "PER Hop Aug./Sept 02\n" +
      "PER Hop Aug./Sept. 98\n" +
      "PER Hop Aug/Sept 02\n" +
      "PER Hop Aug/Sept 2000\n" +
      "PER Hop Aug/Sept 2001\n" +
      "PER Hop Dec 01/Jan 02\n" +
      "PER Hop Dec 02/Jan03\n" +
      "PER Hop Dec/Jan 00\n" +
      "PER Hop Dec/Jan 2001\n" +
      "PER Hop Dec/Jan 2002\n" +
      "PER Hop Feb./Mar 02\n" +
      "PER Hop Feb./Mar. 98\n" +
      "PER Hop Feb/Mar 03\n" +
      "PER Hop Feb/Mar 2001\n" +
      "PER Hop Feb/Mar 2002\n" +
      "PER Hop Feb/Mar 2003\n" +
      "PER Hop Jun/Jul 03\n" +
      "PER Hop Jun/Jul 2000\n" +
      "PER Hop Jun/Jul 2002\n" +
      "PER Hop June July/01\n" +
      "PER Hop June/July 02\n" +
      "PER Hop June/july 2001\n" +
      "PER Hop Oct./Nov. 98\n" +
      "PER Hop Oct/Nov 2002\n" +
      "PER JAN/FEB 00\n" +
      "PER JAN/FEB 01\n" +
      "PER JAN/FEB 02\n" +
      "PER Kid Feb/2000\n" +
      "PER Kid Nov/2001\n" +
      "PER Lady Apr/01\n" +
      "PER MAR/APRIL 00\n" +
      "PER MARCH/APRIL 01\n" +
      "PER MAY/JUNE 01\n" +
      "PER MAY/SUMMER 00\n" +
      "PER Mai  Apr/May 00\n" +
      "PER Mai  Apr/May01\n" +
      "PER Mai  Aug/Sep 01\n" +
      "PER Mai  Aug/Sep 99\n" +
      "PER Mai  Dec 01/Jan 02\n" +
      "PER Mai  Dec/Jan 00-01\n" +
      "PER Mai  Dec/Jan 02-03\n" +
      "PER Mai  Dec/Jan 98-99\n" +
      "PER Mai  Dec/Jan 99\n" +
      "PER Mai  Dec/Jan/97-98\n" +
      "PER Mai  Feb/Mar 00\n" +
      "PER Mai  Feb/Mar 004\n" +
      "PER Mai  Feb/Mar 02\n" +
      "PER Mai  Feb/Mar 03\n" +
      "PER Mai  Feb/Mar 05\n" +
      "PER Mai  Feb/Mar 06\n" +
      "PER Mai  Feb/mar 97\n" +
      "PER Mai  Jun/Jul 00\n" +
      "PER Mai  Jun/Jul 05\n" +
      "PER Mai  Jun/Jul 96\n" +
      "PER Mai  Jun/Jul 97\n" +
      "PER Mai  Jun/Jul 99\n" +
      "PER Mai  June/Jul 01\n" +
      "PER Mai  June/Jul 02\n" +
      "PER Mai  June/Jul 04\n" +
      "PER Mai  Oct/Nov 00\n" +
      "PER Mai  Oct/Nov 01\n" +
      "PER Mai  Oct/Nov 02\n" +
      "PER Mai  Oct/Nov 05\n" +
      "PER Mai  Oct/Nov 95\n" +
      "PER Mai  Oct/Nov 97\n" +
      "PER Mai  Oct/Nov 99\n" +
      "PER Mai Apr./May 04\n" +
      "PER Mai Apr./May 05\n" +
      "PER Mai Apr/May 06\n" +
      "PER Mai Apr/May 2000\n" +
      "PER Mai Apr/May 2002\n" +
      "PER Mai Apr/May 2003\n" +
      "PER Mai Aug./Sept. 04\n" +
      "PER Mai Aug./Sept. 05\n" +
      "PER Mai Aug/Sep 03\n" +
      "PER Mai Aug/Sept 02\n" +
      "PER Mai Aug/Sept 03\n" +
      "PER Mai Aug/Sept 2000\n" +
      "PER Mai Dec./Jan. 03\n" +
      "PER Mai Dec./Jan. 03-4\n" +
      "PER Mai Dec./Jan. 04-05\n" +
      "PER Mai Dec./Jan. 05\n" +
      "PER Mai Dec/Jan 02-03\n" +
      "PER Mai Dec/Jan 02/03\n" +
      "PER Mai Dec/Jan 03-04\n" +
      "PER Mai Dec04/Jan 05\n" +
      "PER Mai Dec05/Jan 06\n" +
      "PER Mai Feb./Mar. 04\n" +
      "PER Mai Feb./Mar. 05\n" +
      "PER Mai Feb./Mar. 99\n" +
      "PER Mai Feb/ Mar. 04\n" +
      "PER Mai Feb/Mar 2001\n" +
      "PER Mai Feb/Mar 2002\n" +
      "PER Mai Feb/Mar 2003\n" +
      "PER Mai Feb/Mar2002\n" +
      "PER Mai Jun/Jul 06\n" +
      "PER Mai Jun/Jul 2000\n" +
      "PER Mai Jun/Jul 2002\n" +
      "PER Mai June/July 04\n" +
      "PER Mai June/July 05\n" +
      "PER Mai Oct./Nov. 04\n" +
      "PER Mai Oct/Nov 2002\n" +
      "PER Mai Oct/Nov 98\n" +
      "PER Mai Oct/Nov 99\n" +
      "PER MaiDec/Jan 2002\n" +
      "PER Mail Feb/Mar99\n" +
      "PER NOV/DEC 01\n" +
      "PER Nat  Dec 05/Jan 06\n" +
      "PER Nat  Jan/Feb 03\n" +
      "PER Nat  Jan/Feb 04\n" +
      "PER Nat  Jul/Aug 03\n" +
      "PER Nat  Jul/Aug 04\n" +
      "PER Nat Dec.2005/Jan. 2006\n" +
      "PER Nat Jan/feb 2004\n" +
      "PER Nat Jul/Aug 02\n" +
      "PER Nat Jul/Aug 2004\n" +
      "PER Nat Jun/Jul 2005\n" +
      "PER New  Jan/Feb 01\n" +
      "PER New  Jan/Feb 02\n" +
      "PER New  Jan/Feb 99\n" +
      "PER New  Mar/Apr 00\n" +
      "PER New  Mar/Apr 01\n" +
      "PER New  Mar/Apr 02\n" +
      "PER New  Mar/Apr 97\n" +
      "PER New  Mar/Apr 98\n" +
      "PER New  May/ Summer 01\n" +
      "PER New  May/Jun  02\n" +
      "PER New  May/June 01\n" +
      "PER New  May/Sum 00\n" +
      "PER New  May/Sum 97\n" +
      "PER New  Nov/Dec\n" +
      "PER New  Nov/Dec 00\n" +
      "PER New  Nov/Dec 01\n" +
      "PER New  Nov/Dec 96\n" +
      "PER New  Nov/Dec 97\n" +
      "PER New  Nov/Dec 99\n" +
      "PER New  Sep/Oct 00\n" +
      "PER New  Sep/Oct 01\n" +
      "PER New  Sep/Oct 97\n" +
      "PER New  Sep/Oct 98\n" +
      "PER New  Sep/Oct 99\n" +
      "PER New  jan/Feb 00\n" +
      "PER New  may/Sum 98\n" +
      "PER New Jan/Feb 2000\n" +
      "PER New Jan/Feb 2001\n" +
      "PER New Jan/Feb 2002\n" +
      "PER New Jan/Feb 97\n" +
      "PER New Jan/Feb 98\n" +
      "PER New Mar/Apr 2000\n" +
      "PER New Mar/Apr 2001\n" +
      "PER New Mar/Apr 2002\n" +
      "PER New May/Jun 2002\n" +
      "PER New May/Sum 2000\n" +
      "PER New May/Sum 2001\n" +
      "PER New May/Summer 98\n" +
      "PER New Nov/Dec 2000\n" +
      "PER New Nov/Dec 2001\n" +
      "PER New Sept/Oct 2000\n" +
      "PER Owl  Jan/Feb 03\n" +
      "PER Owl  Jan/Feb 04\n" +
      "PER Owl  Jan/Feb 05\n" +
      "PER Owl  Jan/Feb 06\n" +
      "PER Ran 10/05\n" +
      "PER Sch Jan/Feb 2001\n" +
      "PER Sch Jan/Feb 2002\n" +
      "PER Sch Mar/Apr 2001\n" +
      "PER Sch Mar/Apr 2002\n" +
      "PER Sch May/Jun 2001\n" +
      "PER Sch May/Jun 2002\n" +
      "PER Sch Nov/Dec 2001\n" +
      "PER Sch Sept/Oct 2001\n" +
      "PER SchJuly/Aug 2001\n" +
      "PER Spo  June/July 01\n" +
      "PER Spo  June/July 02\n" +
      "PER Spo  May/01\n" +
      "PER Spo Apr/01\n" +
      "PER Sto  Jan/Feb 99\n" +
      "PER Sto Jan./Feb. 96\n" +
      "PER Sto Jan./Feb. 97\n" +
      "PER Sto Jan./Feb. 98\n" +
      "PER Sto Jul/Aug 99\n" +
      "PER Sto July/Aug. 98\n" +
      "PER Sto Mar./April 96\n" +
      "PER Sto Mar/Apr 99\n" +
      "PER Sto May /Jun 99\n" +
      "PER Sto May/June 98\n" +
      "PER Sto Nov./Dec. 96\n" +
      "PER Sto Sept./Oct. 96\n" +
      "PER Tea  Apr/May 01\n" +
      "PER Tea  Apr/May/Jun\n" +
      "PER Tea  Apr/May/Jun 91\n" +
      "PER Tea  Aug/Sep 01\n" +
      "PER Tea  Aug/Sept 00\n" +
      "PER Tea  Aug/Sept00\n" +
      "PER Tea  Dec 01/Jan 02\n" +
      "PER Tea  Dec/Jan 00/01\n" +
      "PER Tea  Feb/Mar 00\n" +
      "PER Tea  Feb/Mar/99\n" +
      "PER Tea  Feb/Mar03\n" +
      "PER Tea  Feb/March 01\n" +
      "PER Tea  Jun/Jul 02\n" +
      "PER Tea  June/July 02\n" +
      "PER Tea  June/July/01\n" +
      "PER Tea  June/July01\n" +
      "PER Tea  Nov/Dec/Jan\n" +
      "PER Tea  Nov/Dec/Jan 95-96\n" +
      "PER Tea  Oct/Nov 00\n" +
      "PER Tea  Oct/Nov/00\n" +
      "PER Tea  Sep/Oct 05\n" +
      "PER Tea  Sep/Oct 99\n" +
      "PER Tea Apr/May 01\n" +
      "PER Tea Apr/May 03\n" +
      "PER Tea Apr/May 04\n" +
      "PER Tea Apr/May 05\n" +
      "PER Tea Apr/May 06\n" +
      "PER Tea Apr/May/Jun 99\n" +
      "PER Tea Apr/May/June\n" +
      "PER Tea Aug/Sept 00\n" +
      "PER Tea Dec 02/Jan 03\n" +
      "PER Tea Dec/Jan 00-01\n" +
      "PER Tea Feb/Mar  00\n" +
      "PER Tea Feb/Mar 01\n" +
      "PER Tea June/July 01\n" +
      "PER Tea Nov/Dec/Jan 98-99\n" +
      "PER Tea Sep/Oct 94\n" +
      "PER sep/oct00\n" +
      "PER10/14/00\n" +
      "Per  6/03\n" +
      "Per  9/26/03\n" +
      "Per 11/04/03\n" +
      "Per May/Jun 05\n" +
      "PerMai Jun/Jul 20033\n" +
      "TM/grade 3\n" +
      "VIDEO 973.92 45/85\n" +
      "YB - Card Reader 1 SD/MMC";
       // Same tokenised check as the other inline lists. Entries are split on newlines only, so
       // spaces inside an entry are kept.
       validateAllCallNumbers(CALLS);
    }
      
    public void testGetDeweyHonorsSlashes() throws Exception {
        // A long digit run ending in a slash is not a Dewey number, and the prefix is still the
        // first token "EQU".
        assertEquals("EQU", new CallNumber("EQU 3033600062809/").getCallNumberPrefix());
        // "123/1" keeps only the integer part, because the slash comes before any decimal point.
        validate("123/1", null, "123");
        // Five digits are not a Dewey number even when a slash follows, so the Dewey part is null.
        assertEquals(null, new CallNumber("EQU 45061/").getDeweyNumber());
        validate("EQU 45061/","EQU", null);
        // With no Dewey part, the 20-character Dewey slot holds twenty 9s. The unparsed "45061/"
        // then follows as the suffix. The 9s make a non-Dewey entry sort after every Dewey entry
        // under the same prefix in plain string order.
        assertEquals("EQU                 9999999999999999999945061/", new CallNumber("EQU 45061/").getSortableCallNumber());
        // A lone slash yields nothing.
        assertEquals(null, new CallNumber("/").getDeweyNumber());
        // Any run of trailing slashes after the integer part is ignored.
        assertEquals("878", new CallNumber("878///////////////").getDeweyNumber());
        assertEquals("878", new CallNumber("878//").getDeweyNumber());
        assertEquals("878", new CallNumber("878/").getDeweyNumber());
        // A slash after fractional digits is removed and the digits are joined: "301.14/65" gives
        // "301.1465". In the same way "676.1/17" gives "676.117".
        assertEquals("301.1465", new CallNumber("301.14/65").getDeweyNumber());
        assertEquals("676.117", new CallNumber("676.1/17").getDeweyNumber());
        assertEquals("878", new CallNumber("REF 878 BRE").getDeweyNumber());
        assertEquals("878", new CallNumber("878/BRE").getDeweyNumber());
        assertEquals("878", new CallNumber("878/1").getDeweyNumber());        
        // The first slash comes straight after "609", so the number ends there and "5/65" is not
        // used.
        assertEquals("609", new CallNumber("609/5/65").getDeweyNumber());        
        // A second point ends the number: "609.5.65" keeps "609.5".
        assertEquals("609.5", new CallNumber("609.5.65").getDeweyNumber());        
        assertEquals("609.5", new CallNumber("609.5.").getDeweyNumber());        
        // A trailing point with no fractional digits is dropped.
        assertEquals("609", new CallNumber("609.").getDeweyNumber());        
        // A number must start with digits. A leading point gives no Dewey part.
        assertEquals(null, new CallNumber(".609").getDeweyNumber());        
        // Two digits do not form a Dewey number, with or without a trailing point or slash.
        assertEquals(null, new CallNumber("69.").getDeweyNumber());        
        assertEquals(null, new CallNumber("69/").getDeweyNumber());        
        assertEquals("878", new CallNumber("878/L").getDeweyNumber());
        assertEquals("878.123", new CallNumber("878.123/BRE").getDeweyNumber());

        assertEquals("878", new CallNumber("878 BRE").getDeweyNumber());
        // Letters directly after the digits end the number without needing a space.
        assertEquals("878", new CallNumber("878BRE").getDeweyNumber());
        // A slash followed by a point carries on into the fraction: "609/.565" gives "609.565".
        assertEquals("609.565", new CallNumber("609/.565").getDeweyNumber());
        // Both slashes are dropped once the fraction has begun: "609/.5/65" gives "609.565".
        assertEquals("609.565", new CallNumber("609/.5/65").getDeweyNumber());
        // A slash after only two digits leaves no Dewey number, even though a digit follows it.
        assertNull(new CallNumber("87/8 BRE").getDeweyNumber());
        // The Dewey number found first is kept. Later digits after other words are never appended,
        // whatever slashes they contain.
        assertEquals("323", new CallNumber("323 abc 9/092").getDeweyNumber());
        assertEquals("323", new CallNumber("323 abc 092").getDeweyNumber());
        assertEquals("323", new CallNumber("323 abc 9/09").getDeweyNumber());
        assertEquals("323", new CallNumber("323 abc 90/9").getDeweyNumber());
        // The Dewey number can follow a lower-case prefix word, and it stops at a slash that is
        // followed by letters.
        assertEquals("902", new CallNumber("abc 902/AC").getDeweyNumber());
        // "404/818.02" keeps only "404", because the slash after the integer part ends the number
        // before the later decimal point.
        assertEquals("404", new CallNumber("PRO 404/818.02 Hart").getDeweyNumber());
        assertEquals("404", new CallNumber("404/818.02").getDeweyNumber());
        assertEquals("404", new CallNumber("404/8.02").getDeweyNumber());
        assertNull(new CallNumber("87/8 BRE").getDeweyNumber());
         
    }
        
    /**
     * The upper limit is the Dewey value plus one unit in its last written digit, returned as a
     * double. Examples: "300" gives 301, "300.0" gives 300.1, "300.05" gives 300.06 and "999.99"
     * gives 1000.0. Null, empty, non-Dewey and negative input all give 0. A delta of 0 demands an
     * exact double match.
     */
    public void testGetDeweyUpperLimit() {

       assertEquals(0, new CallNumber(null).getDeweyUpperLimit(), 0);
       assertEquals(0, new CallNumber("").getDeweyUpperLimit(), 0);
       assertEquals(0, new CallNumber("Fred").getDeweyUpperLimit(), 0);
       assertEquals(0, new CallNumber("-1").getDeweyUpperLimit(), 0);
       assertEquals(301, new CallNumber("300").getDeweyUpperLimit(), 0);
       // The trailing point is dropped, so "300." behaves like "300" and the step is a whole unit.
       assertEquals(301, new CallNumber("300.").getDeweyUpperLimit(), 0);
       assertEquals(300.1, new CallNumber("300.0").getDeweyUpperLimit(), 0);
       assertEquals(300.1, new CallNumber("   300.0   ").getDeweyUpperLimit(), 0);
       assertEquals(300.06, new CallNumber("300.05").getDeweyUpperLimit(), 0);
       // Leading zeros count in the written form but not in the value: 0.19 plus one hundredth
       // gives 0.2.
       assertEquals(0.2, new CallNumber("000.19").getDeweyUpperLimit(), 0);
       assertEquals(1.1, new CallNumber("001.0").getDeweyUpperLimit(), 0);
       assertEquals(0.02, new CallNumber("000.01").getDeweyUpperLimit(), 0);
       assertEquals(1000.0, new CallNumber("999.99").getDeweyUpperLimit(), 0);
        
       assertEquals(3.6, new CallNumber("003.5").getDeweyUpperLimit(), 0);
       assertEquals(200.0, new CallNumber("199").getDeweyUpperLimit(), 0);
       assertEquals(199.1, new CallNumber("199.0").getDeweyUpperLimit(), 0);
       assertEquals(300.2, new CallNumber("300.1").getDeweyUpperLimit(), 0);
       assertEquals(0.1, new CallNumber("000.0").getDeweyUpperLimit(), 0);
       // A three-digit value with no fraction steps by one whole unit, so "000" gives 1.0.
       assertEquals(1.0, new CallNumber("000").getDeweyUpperLimit(), 0);
       assertEquals(150.0, new CallNumber("149.9").getDeweyUpperLimit(), 0);
       // The carry from the last digit can ripple up: 300.9 plus 0.1 is 301.0, and "300.9999" plus
       // 0.0001 is also 301.0.
       assertEquals(301.0, new CallNumber("300.9").getDeweyUpperLimit(), 0);
       assertEquals(301.0, new CallNumber("300.99").getDeweyUpperLimit(), 0);
       assertEquals(301.0, new CallNumber("300.999").getDeweyUpperLimit(), 0);
       assertEquals(301.0, new CallNumber("300.9999").getDeweyUpperLimit(), 0);
       assertEquals(300.2, new CallNumber("300.19").getDeweyUpperLimit(), 0);
       assertEquals(300.13, new CallNumber("300.129").getDeweyUpperLimit(), 0);
       // 300.1359 plus 0.0001 is 300.136. This case uses a tolerance of 0.00001, so an inexact
       // double sum is also accepted.
       assertEquals(300.136, new CallNumber("300.1359").getDeweyUpperLimit(), 0.00001);
       
    }
    
    
    /*
     * This tests the sortable call number: prefix and Dewey number padded to
     * 20 characters each, followed by the normalized suffix.
     */
    public void testSortableCallNumber() {
       // The sortable form is the prefix padded to 20 characters, then the Dewey part padded to
       // 20, then the upper-cased suffix. "FIC" takes 3 characters plus 17 spaces, and "123.55"
       // takes 6 plus 14.
       String result = new CallNumber("FIC 123.55 SIN").getSortableCallNumber();
       assertEquals("FIC                 123.55              SIN", result);
       result = new CallNumber("fic sin").getSortableCallNumber();
       // With text after the prefix but no Dewey part, the Dewey slot becomes twenty 9s and the
       // leftover word becomes the suffix.
       assertEquals("FIC                 99999999999999999999SIN", result);
       result = new CallNumber("fic 123 sin c123k").getSortableCallNumber();
       // A digit run in a letter-digit suffix token is right-padded with zeros to 8 digits, so
       // "c123k" becomes "C" + "12300000" + "K".
       assertEquals("FIC                 123                 SIN C12300000K", result);
       result = new CallNumber("fic 123 sin C.3").getSortableCallNumber();
       // A letter-point-number token such as "C.3" loses its point and the number is left-padded
       // to 8 digits, giving "C00000003".
       assertEquals("FIC                 123                 SIN C00000003", result);
       // A dangling point after the Dewey digits is dropped, whether a space or a letter follows
       // it.
       result = new CallNumber("fic 123. sin").getSortableCallNumber();
       assertEquals("FIC                 123                 SIN", result);
       result = new CallNumber("fic 123.sin").getSortableCallNumber();
       assertEquals("FIC                 123                 SIN", result);
       // Runs of spaces between the parts do not change the result.
       result = new CallNumber("fic    123   sin   c123k").getSortableCallNumber();
       assertEquals("FIC                 123                 SIN C12300000K", result);
       result = new CallNumber("THISisMYprefix WHATdoYOUthink    123   sin   c123k").getSortableCallNumber();
       // The sortable prefix slot takes everything before the Dewey part, not just the first
       // token, upper-cased and cut to 20. "THISISMYPREFIX WHATD" is 14 letters, a space and 5
       // more.
       assertEquals("THISISMYPREFIX WHATD123                 SIN C12300000K", result);
       result = new CallNumber("FIC 123.10293805918203981203981203   sin   c123k").getSortableCallNumber();
       // The Dewey part is capped at 20 characters, so it fills its slot exactly and "SIN" follows
       // with no space.
       assertEquals("FIC                 123.1029380591820398SIN C12300000K", result);
       result = new CallNumber("FIC 123.1029  sin   c12345678901234567890k").getSortableCallNumber();
       // A digit run longer than 8 is left unpadded.
       assertEquals("FIC                 123.1029            SIN C12345678901234567890K", result);
       result = new CallNumber("FIC").getSortableCallNumber();
       // A prefix with nothing after it gives only the 20-character prefix slot, with no 9s.
       assertEquals("FIC                 ", result);
       result = new CallNumber("").getSortableCallNumber();
       assertEquals("", result);
       result = new CallNumber("123.11").getSortableCallNumber();
       // With no prefix, the prefix slot is 20 spaces.
       assertEquals("                    123.11              ", result);
        result = new CallNumber("123.11 DAN").getSortableCallNumber();
        assertEquals("                    123.11              DAN", result);
        result = new CallNumber("123 11 DAN").getSortableCallNumber();
        // Digits after a space do not join the Dewey part. "11" stays in the suffix.
        assertEquals("                    123                 11 DAN", result);

       result = new CallNumber("003.92 ab12").getSortableCallNumber();
        // "ab12" gets "12" padded to "12000000", even with no letter after it.
        assertEquals("                    003.92              AB12000000", result);
        result = new CallNumber("003.92 ab126").getSortableCallNumber();
        assertEquals("                    003.92              AB12600000", result);
        result = new CallNumber("fic 003.92 ab12").getSortableCallNumber();
        assertEquals("FIC                 003.92              AB12000000", result);
        result = new CallNumber("Fic 003.92 ab126").getSortableCallNumber();
        assertEquals("FIC                 003.92              AB12600000", result);

       result = new CallNumber("003.92 ab12z").getSortableCallNumber();
        assertEquals("                    003.92              AB12000000Z", result);
        result = new CallNumber("003.92 ab126z").getSortableCallNumber();
        assertEquals("                    003.92              AB12600000Z", result);
        result = new CallNumber("fic 003.92 ab12z").getSortableCallNumber();
        assertEquals("FIC                 003.92              AB12000000Z", result);
        result = new CallNumber("Fic 003.92 ab126z").getSortableCallNumber();
        assertEquals("FIC                 003.92              AB12600000Z", result);

       result = new CallNumber("003.92 ab12z de876").getSortableCallNumber();
        assertEquals("                    003.92              AB12000000Z DE87600000", result);
        result = new CallNumber("003.92 ab126z zf5m").getSortableCallNumber();
        // Each suffix token is padded on its own: "zf5m" becomes "ZF" + "50000000" + "M".
        assertEquals("                    003.92              AB12600000Z ZF50000000M", result);
        result = new CallNumber("003.92 ab126z zf5m c.22").getSortableCallNumber();
        assertEquals("                    003.92              AB12600000Z ZF50000000M C00000022", result);
        result = new CallNumber("003.92 ab126z zf5m v.22").getSortableCallNumber();
        // A "v." token is treated like "c.": the point goes and the number is left-padded to 8
        // digits.
        assertEquals("                    003.92              AB12600000Z ZF50000000M V00000022", result);
        
        result = new CallNumber("34892kjasdn$%#@$@#$weoiuroweur%@sdfgsds8943 27sdf5 676 sfg234 43524.30 3245.fdsg 12345.,>").getSortableCallNumber();
        // Everything before the first stand-alone three-digit number goes into the prefix slot and
        // is cut to 20. The digits in "sfg234" are right-padded to "23400000". Tokens that hold a
        // point, such as "43524.30", are copied unchanged.
        assertEquals("34892KJASDN$%#@$@#$W676                 SFG23400000 43524.30 3245.FDSG 12345.,>", result);
        result = new CallNumber(null).getSortableCallNumber();
        assertEquals("Null as sortable should be empty string, even if Morgan thinks otherwise.", "", result);
        
        result = new CallNumber("MSO 813/.54 Dye").getSortableCallNumber();
        // The slash-point form "813/.54" is joined into "813.54" in the sort key too.
        assertEquals("MSO                 813.54              DYE", result);
        result = new CallNumber("920/.009/04").getSortableCallNumber();
        // Both slashes disappear in the sort key: "920/.009/04" gives "920.00904".
        assertEquals("                    920.00904           ", result);
        result = new CallNumber("920.1234567891234567899999999").getSortableCallNumber();
        // The Dewey part is capped at 20 characters, and with no suffix the string ends right
        // after its slot.
        assertEquals("                    920.1234567891234567", result);
        
        result = new CallNumber("003.92 ab126594493z zf5m v.22").getSortableCallNumber();
        // The 9-digit run "126594493" is longer than 8 and is kept as written.
        assertEquals("                    003.92              AB126594493Z ZF50000000M V00000022", result);
    }
    
    /*
     * This tests the callnumber normalization  
     */
    public void testCallNumberInfo() {
      excersizeCallNumInfo("FIC 521.89", "FIC", "521.89", null);
      excersizeCallNumInfo("fic 521.89", "FIC", "521.89", null);
      // Surrounding parentheses, braces and brackets are stripped from the prefix, and its case is
      // folded to upper.
      excersizeCallNumInfo("(FIC) 521.89", "FIC", "521.89", null);
      excersizeCallNumInfo("{FIc} 521.89", "FIC", "521.89", null);
      excersizeCallNumInfo("[Fic] 521.89", "FIC", "521.89", null);
      // A long string with no spaces and no usable digits becomes a prefix cut to 30 characters:
      // THIS, IS, ONE, BIG, GIANT, CALL, NUMBER and THA add up to 30.
      excersizeCallNumInfo("thisisonebiggiantcallnumberthatshouldpassthetestbecauseitissobig.canyoureadthiscallnumber", "THISISONEBIGGIANTCALLNUMBERTHA", null, null);
      // One- or two-digit and four-digit runs are not Dewey numbers. A leading short number is
      // kept as the prefix and "6666" is left over.
      excersizeCallNumInfo("1 6666", "1", null, null);
      excersizeCallNumInfo("70 6666", "70", null, null);
      // Three digits followed by a letter give a Dewey number and no prefix.
      excersizeCallNumInfo("555a", null, "555", null);
      excersizeCallNumInfo("5554", "5554", null, null);
      excersizeCallNumInfo("555...", null, "555", null);
      excersizeCallNumInfo("555.a", null, "555", null);
      excersizeCallNumInfo("^2", "^2", null, null);
      excersizeCallNumInfo("^222", "^222", null, null);
      // Digits embedded in a letter token stay part of the prefix.
      excersizeCallNumInfo("abcd555zzz", "ABCD555ZZZ", null, null);
      // Only the trailing bracket and parenthesis characters are stripped. The other punctuation
      // in the prefix survives.
      excersizeCallNumInfo("98/-*!@#$%^&*(()}]", "98/-*!@#$%^&*", null, null);
      // The 25 letters fit within the 30-character prefix limit, so nothing is cut.
      excersizeCallNumInfo("aaaaaaaaaaaaaaaaaaaaaaaaa junk", "AAAAAAAAAAAAAAAAAAAAAAAAA", null, null); // 25 a's, not truncted also
      excersizeCallNumInfo("92 junk", "92", null, null);
      // "92.junk" has no three-digit integer part, so the whole token becomes the prefix.
      excersizeCallNumInfo("92.junk", "92.JUNK", null, null);
      excersizeCallNumInfo("875. 3", null, "875", null);
      excersizeCallNumInfo("875.", null, "875", null);
      excersizeCallNumInfo("521.89", null, "521.89", null);
      excersizeCallNumInfo("920", null, "920", null);
      excersizeCallNumInfo("920 ", null, "920", null);
      excersizeCallNumInfo("999                            crap", null, "999", null);
      excersizeCallNumInfo("874 poop", null, "874", null);
      excersizeCallNumInfo("875.2a", null, "875.2", null);
      excersizeCallNumInfo("875.a", null, "875", null); // just drop the alpha areas after dewey.
      // 30 fractional digits are cut so that the Dewey string is 20 characters long: "115." plus
      // 16 digits.
      excersizeCallNumInfo("115.23223423423432432423432432 a", null, "115.2322342342343243", null);
      // Leading zeros count toward the three digits and are kept in the string form.
      excersizeCallNumInfo("060", null, "060", null);
      excersizeCallNumInfo("92", "92", null, null);
      excersizeCallNumInfo("000", null, "000", null);
      excersizeCallNumInfo("999", null, "999", null);
      excersizeCallNumInfo("1000", "1000", null, null);
      excersizeCallNumInfo(".-+", ".-+", null, null);

      excersizeCallNumInfo("FIC 123", "FIC", "123", null);
      // getCallNumberPrefix gives the first token only, while the sortable prefix slot keeps both
      // words, "FIC DUDE".
      excersizeCallNumInfo("FIC DUDE 123", "FIC", "123", "FIC DUDE            123                 ");
      excersizeCallNumInfo("FIC DUDE 555.55", "FIC", "555.55", "FIC DUDE            555.55              ");
      excersizeCallNumInfo("555.55", null, "555.55", null);
      // Without a three-digit number, "A/V" does not produce a Dewey part.
      excersizeCallNumInfo("FIC TEST A/V", "FIC", null, null);
      excersizeCallNumInfo("FIC TEST 500  A/V", "FIC", "500", "FIC TEST            500                 A/V");
      excersizeCallNumInfo("555.5/5", null, "555.55", null);
      // Slashes between single digits never form a Dewey number, so the whole string stays as the
      // prefix.
      excersizeCallNumInfo("5/5/5/.5/5", "5/5/5/.5/5", null, null);
      // A prefix token may hold a slash, and the Dewey part after it still joins across "/.".
      excersizeCallNumInfo("A/V 555/.55", "A/V", "555.55", null);
      excersizeCallNumInfo("555/.55 A/V", null, "555.55", null);
      excersizeCallNumInfo("R/305.45", "R", "305.45", "R                   305.45              ");
      // A leading slash is dropped, leaving an empty prefix slot of 20 spaces.
      excersizeCallNumInfo("/305.45", null, "305.45", "                    305.45              ");
      // An apostrophe inside the prefix is kept.
      excersizeCallNumInfo("fi'c 305.45", "FI'C", "305.45", null);
      excersizeCallNumInfo("5/5/5/.5/5", "5/5/5/.5/5", null, null);
    }
    
    /**
     * Checks the prefix and the Dewey part. The sortable form is compared only when one is given,
     * otherwise it must just be non-null. getDeweyNumberAsBigDecimal must equal new BigDecimal of
     * the expected string. BigDecimal.equals compares scale as well as value, so "521.89" needs
     * scale 2 and "060" needs the value 60 with scale 0.
     */
    private void excersizeCallNumInfo(String callNumber, String expectedPrefix, String expectedDewey, String expectedSortable) {
       CallNumber cn = new CallNumber(callNumber);
       assertEquals("Call Number Prefix", expectedPrefix, cn.getCallNumberPrefix());
       assertEquals("Dewey Number", expectedDewey, cn.getDeweyNumber());
       if (expectedSortable != null) {
          assertEquals("Sortable Call Number", expectedSortable, cn.getSortableCallNumber());
       } else {
          assertNotNull(cn.getSortableCallNumber());
       }
       if (expectedDewey != null) {
          assertEquals("Double dewey", new BigDecimal(expectedDewey), cn.getDeweyNumberAsBigDecimal()); 
       } else {
          assertNull("Double dewey", cn.getDeweyNumberAsBigDecimal());
       }
      }
    
    /*
     * This tests the sortable call number without the cutter suffix.
     */
    public void testSortableCallNumberWithoutCutter() {
       // The Dewey slot is kept, padded to 20, and the suffix "SIN" is dropped, so the result is
       // always the first 40 characters of the full sort key when a Dewey slot exists.
       String result = new CallNumber("FIC 123.55 SIN").getSortableCallNumberWithoutCutter();
       assertEquals("FIC                 123.55              ", result);
       result = new CallNumber("fic sin").getSortableCallNumberWithoutCutter();
       // The twenty 9s of the Dewey slot are kept even though the suffix they stand in front of is
       // dropped.
       assertEquals("FIC                 99999999999999999999", result);
       result = new CallNumber("fic 123 sin c123k").getSortableCallNumberWithoutCutter();
       assertEquals("FIC                 123                 ", result);
       result = new CallNumber("fic 123 sin C.3").getSortableCallNumberWithoutCutter();
       assertEquals("FIC                 123                 ", result);
       result = new CallNumber("fic 123. sin").getSortableCallNumberWithoutCutter();
       assertEquals("FIC                 123                 ", result);
       result = new CallNumber("fic 123").getSortableCallNumberWithoutCutter();
       assertEquals("FIC                 123                 ", result);
       result = new CallNumber("FIC").getSortableCallNumberWithoutCutter();
       // With nothing after the prefix there is no Dewey slot, so only the 20-character prefix
       // slot is returned.
       assertEquals("FIC                 ", result);
       result = new CallNumber("").getSortableCallNumberWithoutCutter();
       assertEquals("", result);
       result = new CallNumber("123.11").getSortableCallNumberWithoutCutter();
       assertEquals("                    123.11              ", result);
       result = new CallNumber("123.11 DAN").getSortableCallNumberWithoutCutter();
       assertEquals("                    123.11              ", result);
       result = new CallNumber("123 11 DAN").getSortableCallNumberWithoutCutter();
       // The "11 DAN" suffix is removed, leaving the padded prefix and Dewey slots.
       assertEquals("                    123                 ", result);
       result = new CallNumber("003.92 ab12").getSortableCallNumberWithoutCutter();
       assertEquals("                    003.92              ", result);
    }
    
    public void testRequiresSwapping() {
      // A null on either side gives false. ("BBB", "AAA") gives true and ("BBB", "CCC") gives
      // false, so a pair given in descending order is the one reported.
      assertTrue(!CallNumber.requiresSwapping(null, "0"));
      assertTrue(!CallNumber.requiresSwapping("0", null));
      assertTrue(!CallNumber.requiresSwapping("BBB", "CCC"));
      assertTrue(CallNumber.requiresSwapping("BBB", "AAA"));
    }
    
    /*
     * The upper limit query value is the sortable number with the Dewey part
     * filled up with 9s and the rest filled with the high character U+D7A3.
     */
    public void testSortableCallNumberForUpperLimitQuery() {
       String result = new CallNumber("fic 003.92 ab12z").getSortableCallNumberForUpperLimitQuery();
       // The Dewey slot is filled out with 9s to 20 characters, so any longer Dewey number under
       // 003.92 sorts below it. The suffix slot is then 20 copies of the fill character, which
       // sort above the letters used in suffixes.
       assertEquals("FIC                 003.9299999999999999\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3", result);
       result = new CallNumber("fic 003 ab12z").getSortableCallNumberForUpperLimitQuery();
       // A Dewey part without a point gets ".": "003" becomes "003." followed by 16 nines.
       assertEquals("FIC                 003.9999999999999999\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3", result);
       result = new CallNumber("003 ab12z").getSortableCallNumberForUpperLimitQuery();
       assertEquals("                    003.9999999999999999\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3", result);
       result = new CallNumber("fre 003").getSortableCallNumberForUpperLimitQuery();
       assertEquals("FRE                 003.9999999999999999\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3", result);
       result = new CallNumber("FIC").getSortableCallNumberForUpperLimitQuery();
       // With no Dewey part, both the Dewey slot and the suffix slot are filled with the fill
       // character after the prefix slot.
       assertEquals("FIC                 \uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3\uD7A3", result);

    }
    
    public void testSortableRespectsCertainPunctuation() {
      // Square brackets, parentheses and braces are removed from the prefix slot, leaving "FIC"
      // padded to 20.
      assertEquals("FIC                 ", new CallNumber("FIC[]").getSortableCallNumber());
      assertEquals("FIC                 ", new CallNumber("FIC()").getSortableCallNumber());
      assertEquals("FIC                 ", new CallNumber("FIC{}").getSortableCallNumber());
      // Angle brackets are not among the stripped characters and stay in the prefix slot.
      assertEquals("FIC<>               ", new CallNumber("FIC<>").getSortableCallNumber());
      assertEquals("FIC^                ", new CallNumber("FIC^").getSortableCallNumber());
      assertEquals("FIC.                ", new CallNumber("FIC.").getSortableCallNumber());
      assertEquals("FIC*                ", new CallNumber("FIC*").getSortableCallNumber());
      assertEquals("FIC~!@#$%&          ", new CallNumber("FIC~!@#$%&").getSortableCallNumber());
      assertEquals("FIC+=-_|\\           ", new CallNumber("FIC+=-_|\\").getSortableCallNumber());
      assertEquals("FIC?/,              ", new CallNumber("FIC?/,").getSortableCallNumber());
    
      // In the suffix, brackets and every other punctuation mark shown are kept as written.
      assertEquals("FIC                 100.0               []", new CallNumber("FIC 100.0[]").getSortableCallNumber());
      assertEquals("FIC                 100.0               ()", new CallNumber("FIC 100.0()").getSortableCallNumber());
      assertEquals("FIC                 100.0               {}", new CallNumber("FIC 100.0{}").getSortableCallNumber());
      assertEquals("FIC                 100.0               <>", new CallNumber("FIC 100.0<>").getSortableCallNumber());
      assertEquals("FIC                 100.0               ^", new CallNumber("FIC 100.0^").getSortableCallNumber());
      assertEquals("FIC                 100.0               .", new CallNumber("FIC 100.0.").getSortableCallNumber());
      assertEquals("FIC                 100.0               *", new CallNumber("FIC 100.0*").getSortableCallNumber());
      assertEquals("FIC                 100.0               ~!@#$%&", new CallNumber("FIC 100.0~!@#$%&").getSortableCallNumber());
      assertEquals("FIC                 100.0               +=-_|\\", new CallNumber("FIC 100.0+=-_|\\").getSortableCallNumber());
      assertEquals("FIC                 100.0               ?/,", new CallNumber("FIC 100.0?/,").getSortableCallNumber());
    
    }
    
    
    /**
     * The BigDecimal Dewey number keeps at most 16 digits after the decimal point.
     */
    public void testVeryLongDecimalTruncatesAt16Digits() throws Exception {
       // 18 fractional digits. The BigDecimal keeps 16 of them, which matches the 20-character cap
       // on the string form: 3 digits, the point and 16 digits.
       final String CALLNUM = "999.123456789012345678";
       CallNumber call = new CallNumber(CALLNUM);
       
       BigDecimal deweyNumber = call.getDeweyNumberAsBigDecimal();
       BigDecimal correctDeweyNumber = new BigDecimal("999.1234567890123456");
       assertEquals(correctDeweyNumber, deweyNumber);
       
    }
    /**
     * Tests the string form of a call number.
     */
    public void testToString() throws Exception {
      // For "A B/123.2/3A" the normalised prefix is the first token "A", the slash inside the
      // fraction is joined to give "123.23", and the trailing "A" is the suffix. The sortable
      // prefix slot still holds "A B".
      assertEquals("Call Number( normalized prefix:[A], dewey number:[123.23], suffix:[A], sortable:[A B                 123.23              A])", new CallNumber("A B/123.2/3A").toString());
    }
    
    /**
     * Brackets, case, a slash in place of the space and a slash inside the fraction all normalise
     * away, so base equals good. In missMatchPrefix the extra "A" before the Dewey number is
     * enough to make the two unequal.
     */
    public void testEquals() throws Exception{
       CallNumber base = new CallNumber("[Fic] 123.2/4 a");
       CallNumber good = new CallNumber("fic/123.24A");
       CallNumber missMatchPrefix = new CallNumber("FIC A 123.24 A");
       assertTrue(base.equals(good));
       assertFalse(base.equals(missMatchPrefix));
    }
    
    /**
     * isDifferent compares the raw call number, the sortable form, the prefix and the BigDecimal
     * Dewey value with this object's own values, and reports true as soon as one of them differs.
     */
    public void testIsDifferent() throws Exception{
       CallNumber base = new CallNumber("FIC 777.34");
       assertFalse(base.isDifferent("FIC 777.34", base.getSortableCallNumber(), base.getCallNumberPrefix(), base.getDeweyNumberAsBigDecimal()));
       // The raw text alone counts: "FIC777.34" differs from "FIC 777.34" even with the other
       // three values matching.
       assertTrue("call number is different",base.isDifferent("FIC777.34", base.getSortableCallNumber(), base.getCallNumberPrefix(), base.getDeweyNumberAsBigDecimal()));
       assertTrue("sortable is different",base.isDifferent("FIC 777.34", base.getSortableCallNumber()+"a", base.getCallNumberPrefix(), base.getDeweyNumberAsBigDecimal()));
       assertTrue("prefix is different.",base.isDifferent("FIC 777.34", base.getSortableCallNumber(), base.getCallNumberPrefix()+"a", base.getDeweyNumberAsBigDecimal()));
       assertTrue("dewey is different",base.isDifferent("FIC 777.34", base.getSortableCallNumber(), base.getCallNumberPrefix(), new BigDecimal("123.43")));
       // A null passed where the base has a value counts as different.
       assertTrue("sortable is null",base.isDifferent("FIC 777.34", null, base.getCallNumberPrefix(), base.getDeweyNumberAsBigDecimal()));
       assertTrue("prefix is null.",base.isDifferent("FIC 777.34", base.getSortableCallNumber(), null, base.getDeweyNumberAsBigDecimal()));
       assertTrue("dewey is null",base.isDifferent("FIC 777.34", base.getSortableCallNumber(), base.getCallNumberPrefix(), null));
        
       // Here the base has a null prefix. Passing that null back compares as equal, so null
       // against null is not a difference.
       base = new CallNumber("777.34");
       assertFalse(base.isDifferent("777.34", base.getSortableCallNumber(), base.getCallNumberPrefix(), base.getDeweyNumberAsBigDecimal()));
       
    }
    
    public void testReplaceCallNumberPrefix_ReplacesEmptyPrefix() throws Exception{
        // Runs the shared cases with the flag set. The next test runs them with the flag cleared.
        doTestReplaceCallNumberPrefix(true);
    }
    
    public void testReplaceCallNumberPrefix_DoesNotReplacesEmptyPrefix() throws Exception{
        doTestReplaceCallNumberPrefix(false);
    }
    
    /**
     * replaceCallNumberPrefix is static and returns a new CallNumber, or null in one case. Both
     * flag values give the same result for "ABC 123" and for Dewey-only input with an empty
     * prefix. An empty prefix on "ABC" keeps it when the flag is true and returns null when it is
     * false. A new prefix on "123" is added only when the flag is true. A null prefix, a
     * Dewey-like prefix and a prefix with a space all throw BaseException with the messages
     * checked below.
     */
    public void doTestReplaceCallNumberPrefix(boolean replacePrefixIfNonDeweyCallNumber) throws Exception{
        try{
        
            CallNumber callNumber = new CallNumber("ABC");
            callNumber = CallNumber.replaceCallNumberPrefix(callNumber, "XYZ", replacePrefixIfNonDeweyCallNumber );
            assertEquals("callNum", "XYZ", callNumber.getCallNumber());
            
            callNumber = new CallNumber("ABC");
            callNumber = CallNumber.replaceCallNumberPrefix(callNumber, "", replacePrefixIfNonDeweyCallNumber );
            if(replacePrefixIfNonDeweyCallNumber){
                assertEquals("callNum", "ABC", callNumber.getCallNumber());
            }else{
                assertNull("callNum", callNumber);
            }
            
            callNumber = new CallNumber("ABC 123");
            callNumber = CallNumber.replaceCallNumberPrefix(callNumber, "XYZ", replacePrefixIfNonDeweyCallNumber );
            assertEquals("callNum", "XYZ 123", callNumber.getCallNumber());
            
            callNumber = new CallNumber("ABC 123");
            callNumber = CallNumber.replaceCallNumberPrefix(callNumber, "", replacePrefixIfNonDeweyCallNumber );
            // An empty replacement removes the old prefix and leaves only the Dewey part.
            assertEquals("callNum", "123", callNumber.getCallNumber());
            
            callNumber = new CallNumber("123");
            callNumber = CallNumber.replaceCallNumberPrefix(callNumber, "XYZ",  replacePrefixIfNonDeweyCallNumber);
            if(replacePrefixIfNonDeweyCallNumber){
                assertEquals("callNum", "XYZ 123", callNumber.getCallNumber());
            }else{
                assertEquals("callNum", "123", callNumber.getCallNumber());
            }
            
            callNumber = new CallNumber("123");
            callNumber = CallNumber.replaceCallNumberPrefix(callNumber, "",  replacePrefixIfNonDeweyCallNumber);
            assertEquals("callNum", "123", callNumber.getCallNumber());
            
            try{
                callNumber = new CallNumber("ABC 123");
                callNumber = CallNumber.replaceCallNumberPrefix(callNumber, null, replacePrefixIfNonDeweyCallNumber);
                fail("prefix can not be null");
            }catch(BaseException ex){
                assertTrue("expectedException",  StringHelper.contains(ex.getMessage(), "Call number prefix cannot be null."));
            }

            try{
                callNumber = new CallNumber("XYZ");
                // "123" would be parsed as a Dewey number, so it is rejected as a prefix.
                callNumber = CallNumber.replaceCallNumberPrefix(callNumber, "123", replacePrefixIfNonDeweyCallNumber );
                fail("prefix can not be dewey");
            }catch(BaseException ex){
                assertTrue("expectedException",  StringHelper.contains(ex.getMessage(), "Call number prefix cannot be a Dewey number."));
            }
            
            try{
                callNumber = new CallNumber("123");
                callNumber = CallNumber.replaceCallNumberPrefix(callNumber, "XYZ AAA", replacePrefixIfNonDeweyCallNumber );
                fail("prefix can not contain a space");
            }catch(BaseException ex){
                assertTrue("expectedException",  StringHelper.contains(ex.getMessage(), "Call number prefix cannot include a space."));
            }
            try{
                callNumber = new CallNumber("123");
                // A single space is rejected with the same space message, not treated as empty.
                callNumber = CallNumber.replaceCallNumberPrefix(callNumber, " ", replacePrefixIfNonDeweyCallNumber);
                fail("prefix can not contain a space");
            }catch(BaseException ex){
                assertTrue("expectedException",  StringHelper.contains(ex.getMessage(), "Call number prefix cannot include a space."));
            }
            
        }catch(Throwable th){
            throw th;
        }
    }


    
   /**
    * Junit testcase runner
    */
   public static void main(String[] args) {
      // Sets up logging through DestinyConfigurator, then hands this class name to
      // DestinyTestRunner.
      DestinyConfigurator.configure();
      String[] testCaseName = { CallNumberTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }
   
   
   public static Test suite() {
      // The suite reads the test_type system property.
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // The new suite starts empty, so countTestCases is below one and the suite always comes from
      // getSpecificTestMethods, whatever test_type holds.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = getSpecificTestMethods(CallNumberTest.class);
      }
      return newSuite;
   }
}
