/*
 * Exercises the static MarcHelper utilities against hand-built BibMarc records under JUnit 3, one
 * test method per helper or behavior. Most tests build a record with createSubfieldTag or
 * createFixedTag, call one MarcHelper method, and then check either the returned value or the tags
 * the call left behind in the record. Several tests change shared state (system properties, the
 * static stemming cache, the context locale) and restore it in a finally block so that later tests
 * in the same run see the original values. A few private helpers factor out repeated leader edits
 * and checks, while suite() and main() let the class run inside a larger suite or on its own.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.common.synchronization.SynchronizedDataProvider;
import com.lanvalix.fsc.common.synchronization.SynchronizedDataToken;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.ExtentVO;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Extends DestinyTestCase, which supplies the JUnit assertions used throughout and the
 * getSpecificTestMethods call that suite() relies on.
 */
public class MarcHelperTest 
    extends DestinyTestCase 
{

    /**
     * JUnit 3 constructor: the name passed in is the test method the runner will invoke on this
     * instance.
     */
    public MarcHelperTest(String Name_)
    {
        super(Name_);
    }


    /**
     * Checks that getConfiguredSystemControlData reads the VALID_SYSTEM_CONTROL_PREFIXES property
     * on each call. The test changes the property between calls and expects different counts, so
     * the method must not cache the property value.
     */
    public void testGetSystemControlHeadingsPropertyWorks()
      throws Exception
    {
      // The record holds five 035 tags and one 245. Only the 035s carry system control data; the
      // 245 gives the method a non-matching tag it has to pass over.
      BibMarc marc = new BibMarc(2);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', ""))); 
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', ""))); 
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', ""))); 
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', ""))); 
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', ""))); 
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "")));
      
      // The original value is read before anything is changed so that the finally block can put it
      // back even when an assertion fails midway.
      String origProp = System.getProperty("VALID_SYSTEM_CONTROL_PREFIXES");
      try
      {
        List<String> sysNums;
        // First configuration. Every assertion in this block depends on which prefixes the
        // property admits.
        DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES", ""); 

        // basics first
        sysNums = MarcHelper.getConfiguredSystemControlData(marc, false);
        // With the boolean false, only one entry is expected. Passing true below returns two, so
        // the flag widens what is collected rather than filtering it.
        assertEquals("Should have 1", 1, sysNums.size());
        assertListContains(sysNums, "");

        // Same record and property with the flag set to true. The count doubles from 1 to 2, and a
        // value outside the false result must appear.
        sysNums = MarcHelper.getConfiguredSystemControlData(marc, true);
        assertEquals("Should have 2", 2, sysNums.size());
        assertListContains(sysNums, "");
        assertListContains(sysNums, "45678");

        // Second configuration. Because the method rereads the property on every call, the same
        // record now yields more matches.
        DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES", ""); 

        // Under the second configuration the flag-false call finds 2 entries, and the flag-true
        // call below finds 4. The flag again doubles the count.
        sysNums = MarcHelper.getConfiguredSystemControlData(marc, false);
        assertEquals("Should have 2", 2, sysNums.size());
        assertListContains(sysNums, "");
        assertListContains(sysNums, "");

        sysNums = MarcHelper.getConfiguredSystemControlData(marc, true);
        assertEquals("Should have 4", 4, sysNums.size());
        assertListContains(sysNums, "");
        assertListContains(sysNums, "");
        assertListContains(sysNums, "56789");
        assertListContains(sysNums, "23456");
        
      }
      finally
      {
        // Restores the property in the finally block. Other tests calling
        // getConfiguredSystemControlData would otherwise see this test's prefixes.
        DestinySystemProperties.setProperty("VALID_SYSTEM_CONTROL_PREFIXES", origProp); 
      }
      
    }

    /**
     * Assertion helper that passes when any element of values equals target. It calls
     * target.equals on each element, so null elements in the list are tolerated, but a null target
     * would throw inside the loop rather than fail with the message.
     */
    public void assertListContains(List<String> values, String target)
      throws Exception
    {
      boolean found = false;
      // The loop never stops early. A match anywhere in the list sets found, and later
      // non-matching elements cannot clear it.
      for (String string : values) {
        if (target.equals(string))
        {
          found = true;
        }
      }
      // The message quotes the target so a failure shows which expected value was absent from the
      // list.
      assertTrue("cound not find '"+target+"' in list", found);
    }


    /**
     * Covers isFscAllianceRecord, which combines two ways of identifying the record source with a
     * 940 check. The cases show that a 940 alone is not enough and that a good source alone is not
     * enough either: both must hold.
     */
    public void testIsFscAllianceRecord()
      throws Exception
    {
      // Baseline: a record with only 010 and 008 has neither a qualifying 035 nor a 001/003 pair,
      // so it must be rejected.
      BibMarc marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "")));
      marc.addTag(marc.createFixedTag(8, ""));

      assertTrue("", !MarcHelper.isFscAllianceRecord(marc));


      // An 035 paired with a 940 is still rejected when the 035's data does not qualify. The 940
      // cannot rescue a bad source.
      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));
      marc.addTag(marc.createSubfieldTag(940, ' ', ' ', new Subfield('a', "")));

      assertTrue("035 invalid MOC", !MarcHelper.isFscAllianceRecord(marc));


      // Same tag layout as the previous case, but now expected true. Only the subfield data
      // differs, so the outcome depends on the 035 $a content, not merely on which tags are
      // present.
      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));
      marc.addTag(marc.createSubfieldTag(940, ' ', ' ', new Subfield('a', "")));

      assertTrue("035 valid MOC, valid number, 940 valid", MarcHelper.isFscAllianceRecord(marc));


      // 035 ok, 940 not
      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));
      // A 940 whose only subfield is $z makes the record fail even with a good 035. This matches
      // testIsFscAllianceRecordUsing940, where unsupported 940 subfields are rejected.
      marc.addTag(marc.createSubfieldTag(940, ' ', ' ', new Subfield('z', "")));

      assertTrue("035 valid, 940 invalid", !MarcHelper.isFscAllianceRecord(marc));

      // no 001, control_source ok, 940 ok
      marc = new BibMarc(1);
      // A 003 without a 001 does not satisfy the fixed-field route, so the record fails despite
      // its 940.
      marc.addTag(marc.createFixedTag(3, ""));
      marc.addTag(marc.createSubfieldTag(940, ' ', ' ', new Subfield('a', "")));

      assertTrue("missing 1, got 3, 940 valid", !MarcHelper.isFscAllianceRecord(marc));
      
      // control# ok, control_source ok, 940 ok
      marc = new BibMarc(1);
      // Both 001 and 003 plus a valid 940 pass. This is the fixed-field counterpart of the 035
      // case above.
      marc.addTag(marc.createFixedTag(1, ""));
      marc.addTag(marc.createFixedTag(3, ""));
      marc.addTag(marc.createSubfieldTag(940, ' ', ' ', new Subfield('a', "")));

      assertTrue("got 1, got 3, 940 valid", MarcHelper.isFscAllianceRecord(marc));

    }

    



    /**
     * Covers isFscAllianceRecordUsing035 on its own, with no 940 involved. Each case adds a single
     * 035 $a whose text alone decides the outcome; the assertion messages name the rule each one
     * targets (source code, prefix, prefix length, digits in the number).
     */
    public void testIsFscAllianceRecordUsing035()
      throws Exception
    {
      // A record with no 035 at all must return false rather than fail on the absent tag.
      BibMarc marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "")));
      marc.addTag(marc.createFixedTag(8, ""));

      assertTrue("", !MarcHelper.isFscAllianceRecordUsing035(marc));


      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      assertTrue("035 missing MOC", !MarcHelper.isFscAllianceRecordUsing035(marc));


      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      assertTrue("035 invalid MOC", !MarcHelper.isFscAllianceRecordUsing035(marc));


      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      assertTrue("", !MarcHelper.isFscAllianceRecordUsing035(marc));

      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      assertTrue("035 valid MOC, invalid prefix", !MarcHelper.isFscAllianceRecordUsing035(marc));


      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      assertTrue("035 valid MOC, invalid prefix length", !MarcHelper.isFscAllianceRecordUsing035(marc));

      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      assertTrue("035 valid MOC, bad alpha in number", !MarcHelper.isFscAllianceRecordUsing035(marc));

      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      // The only single-035 case expected to pass: its $a must satisfy every rule the preceding
      // rejections probe.
      assertTrue("035 valid MOC, valid number", MarcHelper.isFscAllianceRecordUsing035(marc));


      // test of multiple 035's
      marc = new BibMarc(1);
      // Two 035s, one bad and one good. The method must keep looking past the first tag, so any
      // qualifying 035 is enough.
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      assertTrue("035 invalid MOD AND 035 valid MOC, valid number", MarcHelper.isFscAllianceRecordUsing035(marc));

      marc = new BibMarc(1);
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));

      assertTrue("035 invalid MOD AND 035 valid MOC, valid number", MarcHelper.isFscAllianceRecordUsing035(marc));


    }


	/**
	 * Covers createZMARC, which parses exported MARC bytes and returns either a cleaned record or
	 * null. The second argument and the leader's type-of-record byte both decide whether a record
	 * is produced, and the third argument controls which subject headings are stripped.
	 */
	public void testGetValidZMarc() throws Exception
	{
		// empty and garbage input give no record
		byte[] nullByteArray = new String("").getBytes("UTF-8");
		// An empty byte array produces null rather than an exception, so callers must null-check
		// the result.
		BibMarc resultMarc = MarcHelper.createZMARC(nullByteArray, 2, null);
		assertNull(resultMarc);

		byte[] notValidMarc = new String("asdfasdfdsf Not a valid Marc Record").getBytes("UTF-8");
		resultMarc = MarcHelper.createZMARC(notValidMarc, 2, null);
		assertNull(resultMarc);

		// The base record has a 245 and a 100 and is given material type 2. It is exported with
		// getExportBytes each time so that createZMARC parses real MARC bytes.
		BibMarc bibMarc = new BibMarc();
		bibMarc.addTag(bibMarc.createSubfieldTag(245, '1', '4', 'a', "Bib Record"));
		bibMarc.addTag(bibMarc.createSubfieldTag(100, '1', '4', 'a', "Bibauthor"));
		bibMarc.setMaterialType(2);

		//Test evil marc leader
		String origLeader = bibMarc.getLeader();
		// Leader position 6 is the type of record. An unrecognized value there makes createZMARC
		// return null.
		char[] leaderChanged = origLeader.toCharArray();
		leaderChanged[6] = 'z';
		bibMarc.setLeader(new String(leaderChanged));
		resultMarc = MarcHelper.createZMARC(bibMarc.getExportBytes(), 2, null);
		assertNull(resultMarc);

		//Here we expect a null result marc
		origLeader = bibMarc.getLeader();
		// With position 6 set to a blank and the second argument 3, the result is still null. The
		// later call with the same blank leader but argument 2 succeeds, so the second argument
		// takes part in the decision.
		leaderChanged = origLeader.toCharArray();
		leaderChanged[6] = ' ';
		bibMarc.setLeader(new String(leaderChanged));
		resultMarc = MarcHelper.createZMARC(bibMarc.getExportBytes(), 3, null);
		assertNull(resultMarc);


		//Now add tags that are expected to be removed when building a Z format MARC.
		bibMarc.addTag(bibMarc.createSubfieldTag(852, ' ', ' ', 'p', ""));
		// The tags added from here on are the ones the Z-format build strips: 852, 969, 922, 900,
		// 999, and selected 650/655 headings.
		bibMarc.addTag(bibMarc.createSubfieldTag(852, ' ', ' ', 'p', ""));
		bibMarc.addTag(bibMarc.createSubfieldTag(969, '1', '4', 'a', "Whatever"));
		bibMarc.addTag(bibMarc.createSubfieldTag(922, '1', ' ', 'a', "Okay"));
		bibMarc.addTag(bibMarc.createSubfieldTag(900, '1', ' ', 'a', "Lower"));
		bibMarc.addTag(bibMarc.createSubfieldTag(999, '1', ' ', 'a', "Upper"));
		bibMarc.addTag(bibMarc.createSubfieldTag(650, ' ', '0', 'a', "More Stuff"));
		bibMarc.addTag(bibMarc.createSubfieldTag(655, ' ', '0', 'a', "More Stuff also"));
		bibMarc.addTag(bibMarc.createSubfieldTag(650, ' ', '1', 'a', "Keep me"));
		// Only the second constructor argument, Boolean.TRUE, is set. The 650/655 outcome below
		// shows that this setting removes some subject headings while keeping others.
		UnwantedSubjectHeadingsValue uwsh = new UnwantedSubjectHeadingsValue(null, Boolean.TRUE, null, null, null, null);

		// Successful build: type 2, a blank leader type, and the unwanted-heading settings. All
		// the tag-count checks below run on this single result.
		resultMarc = MarcHelper.createZMARC(bibMarc.getExportBytes(), 2, uwsh);
		assertNotNull(resultMarc);
		// Each of these local or holdings tags must be removed completely; a count of 0 means no
		// occurrence survived.
		assertEquals(0, resultMarc.getAllTags(852).size());
		assertEquals(0, resultMarc.getAllTags(969).size());
		assertEquals(0, resultMarc.getAllTags(922).size());
		assertEquals(0, resultMarc.getAllTags(900).size());
		assertEquals(0, resultMarc.getAllTags(999).size());
		// Two 650s went in with different second indicators and exactly one survives, while the
		// single 655 is removed. Only the counts are checked, not which 650 remains.
		assertEquals(1, resultMarc.getAllTags(650).size());
		assertEquals(0, resultMarc.getAllTags(655).size());


	}


    /**
     * Covers isFscAllianceRecordUsing001003, which needs both a 001 and a 003 with acceptable
     * contents. The 002/008 baseline and the single-tag cases show that each tag's absence alone
     * causes rejection.
     */
    public void testIsFscAllianceRecordUsing001003()
      throws Exception
    {
      BibMarc marc = new BibMarc(1);
      marc.addTag(marc.createFixedTag(2, ""));
      marc.addTag(marc.createFixedTag(8, ""));

      assertTrue("", !MarcHelper.isFscAllianceRecordUsing001003(marc));


      // no 003
      marc = new BibMarc(1);
      marc.addTag(marc.createFixedTag(1, ""));

      assertTrue("", !MarcHelper.isFscAllianceRecordUsing001003(marc));


      // no 001
      marc = new BibMarc(1);
      marc.addTag(marc.createFixedTag(3, ""));

      assertTrue("", !MarcHelper.isFscAllianceRecordUsing001003(marc));


      // invalid 001/control#
      // valid 003
      marc = new BibMarc(1);
      // From here on both tags are present, so each rejection comes from the contents of 001 or
      // 003, as the assertion messages describe.
      marc.addTag(marc.createFixedTag(1, ""));
      marc.addTag(marc.createFixedTag(3, ""));

      assertTrue("001 invalid control #, good 003", !MarcHelper.isFscAllianceRecordUsing001003(marc));


      // invalid 001/control#, valid source
      // valid 003
      marc = new BibMarc(1);
      marc.addTag(marc.createFixedTag(1, ""));
      marc.addTag(marc.createFixedTag(3, ""));

      assertTrue("001 invalid control # with alpha in number, good 003", !MarcHelper.isFscAllianceRecordUsing001003(marc));


      marc = new BibMarc(1);
      marc.addTag(marc.createFixedTag(1, ""));
      marc.addTag(marc.createFixedTag(3, ""));

      assertTrue("", !MarcHelper.isFscAllianceRecordUsing001003(marc));


      // control# ok, control_source ok, 
      marc = new BibMarc(1);
      // The only passing case: both fields present with acceptable data.
      marc.addTag(marc.createFixedTag(1, ""));
      marc.addTag(marc.createFixedTag(3, ""));

      assertTrue("", MarcHelper.isFscAllianceRecordUsing001003(marc));


    }

    /**
     * Covers isFscAllianceUsing940. The results show which 940 subfields are accepted and that
     * only tag 940 counts.
     */
    public void testIsFscAllianceRecordUsing940()
        throws Exception
        {
          BibMarc marc = null;

          // test 940 present, $a
          marc = new BibMarc(1);
          // A 940 carrying only $a passes, as do one carrying only $b and one carrying only $s
          // below.
          SubfieldTag tag940 = marc.createSubfieldTag(940, ' ', ' ', new Subfield('a', "Something"));
          marc.addTag(tag940);

          assertTrue("", MarcHelper.isFscAllianceUsing940(marc));
          
          // test 940 present, $b
          marc = new BibMarc(1);
          tag940 = marc.createSubfieldTag(940, ' ', ' ', new Subfield('b', "Something"));
          marc.addTag(tag940);

          assertTrue("", MarcHelper.isFscAllianceUsing940(marc));   

          // test 940 present, $s
          marc = new BibMarc(1);
          tag940 = marc.createSubfieldTag(940, ' ', ' ', new Subfield('s', "Something"));
          marc.addTag(tag940);

          assertTrue("", MarcHelper.isFscAllianceUsing940(marc));   

          
          // test 940 present, $s, $f
          marc = new BibMarc(1);
          // Adding $f to an otherwise acceptable $s makes the check fail. A single unsupported
          // subfield disqualifies the whole tag.
          tag940 = marc.createSubfieldTag(940, ' ', ' ', new Subfield('s', "Something"));
          tag940.addSubfield(new Subfield('f', "Something"));
          marc.addTag(tag940);

          assertTrue("", !MarcHelper.isFscAllianceUsing940(marc));   


          // test 940 present unsupported subtag
          marc = new BibMarc(1);
          // A 940 whose only subfield is $d fails, so the tag needs at least one of the accepted
          // codes.
          tag940 = marc.createSubfieldTag(940, ' ', ' ', new Subfield('d', "Something"));
          marc.addTag(tag940);

          assertTrue("", !MarcHelper.isFscAllianceUsing940(marc));   

          
          // test different tag than 940
          marc = new BibMarc(1);
          // The same content under tag 941 fails, which shows the method matches the tag number
          // exactly.
          SubfieldTag tag941 = marc.createSubfieldTag(941, ' ', ' ', new Subfield('a', "Something"));
          marc.addTag(tag941);

          assertTrue("", !MarcHelper.isFscAllianceUsing940(marc));   

          
        }


    /**
     * Covers convertAlliance940_to521, which rewrites a 940 into 521 and 510 tags and deletes the
     * 940. Three inputs cover $a alone, $b with one $s, and $a/$b with two $s occurrences; each
     * result is checked for indicators, subfield counts and data.
     */
    public void testConvertAlliance940_to521()
        throws Exception
        {
          BibMarc marc = null;

          // Local constants hold the subfield texts so the same values can be compared after
          // conversion. SUBFIELDS2_510A is the part of the second $s text expected in the
          // resulting 510 $a.
          String SUBFIELDA = ""; 
          String SUBFIELDB = ""; 
          String SUBFIELDS1 = ""; 
          String SUBFIELDS2 = "";
          String SUBFIELDS2_510A = "940, "; 
          String SUBFIELDS2_510C = ""; 
          

          // test basic 940
          marc = new BibMarc(2);
          // Case 1: a 940 with only $a.
          SubfieldTag tag = marc.createSubfieldTag(940, ' ', ' ', new Subfield('a', SUBFIELDA));
          marc.addTag(tag);
          MarcHelper.convertAlliance940_to521(marc);
        
          // convert 940 to 521 - test for A subfield
          assertEquals("invalid 521 tag count", 1, marc.getAllTags(521).size());
          // The single 521 has first indicator '0'. It copies the 940 $a into $a and gets a fixed
          // $b naming the source; that $b text is not taken from the 940.
          tag = (SubfieldTag) marc.getAllTags(521).get(0);
          assertNotNull("521 not found", tag);
          assertEquals("bad indicator 1", '0', tag.getFirstIndicator());
          assertEquals("bad indicator 2", ' ', tag.getSecondIndicator());
          Subfield sub = tag.getSubfield('a');
          assertNotNull("521_a not found", sub);
          assertEquals("subfield a data invalid", SUBFIELDA, sub.getData());
          // also validate b field
          sub = tag.getSubfield('b');
          assertNotNull("521_b not found", sub);
          assertEquals("subfield b data invalid", "Lanvalix Library Resources", sub.getData());
          assertEquals("should remove 940", 0, marc.getAllTags(940).size());

          // test B subfield    
          marc = new BibMarc(2);
          // Case 2: $b with one $s. The $s produces a 510 and the $b produces a 521.
          tag = marc.createSubfieldTag(940, ' ', ' ', new Subfield('b', SUBFIELDB));
          tag.addSubfield(new Subfield('s', SUBFIELDS1));
          marc.addTag(tag);
          MarcHelper.convertAlliance940_to521(marc);
        
          // convert 940 to 521 - test for B subfield
          assertEquals("invalid 510 tag count", 1, marc.getAllTags(510).size());
          assertEquals("invalid 521 tag count", 1, marc.getAllTags(521).size());
          tag = (SubfieldTag) marc.getAllTags(510).get(0);
          assertNotNull("510 not found", tag);
          assertEquals("bad indicator 1", '0', tag.getFirstIndicator());
          assertEquals("bad indicator 2", ' ', tag.getSecondIndicator());
          assertEquals("count 510_a", 1, tag.getSubfields('a').size());
          assertEquals("count 510_c", 0, tag.getSubfields('c').size());
          sub = tag.getSubfield('a');
          assertNotNull("510_a not found", sub);
          assertEquals("510_a data invalid", SUBFIELDS1, sub.getData());
          // now validate the 521
          tag = (SubfieldTag) marc.getAllTags(521).get(0);
          assertNotNull("521 not found", tag);
          // A 521 built from 940 $b uses first indicator '2' and gets no $b. Compare the '0'
          // indicator and the added $b used for a 940 $a.
          assertEquals("bad indicator 1", '2', tag.getFirstIndicator());
          assertEquals("bad indicator 2", ' ', tag.getSecondIndicator());
          assertEquals("", 0, tag.getSubfields('b').size());
          sub = tag.getSubfield('a');
          assertNotNull("521_a not found", sub);
          assertEquals("subfield a data invalid", SUBFIELDS1, sub.getData());
          assertEquals("should remove 940", 0, marc.getAllTags(940).size());


          // test A and B subfields with 2 occurrences of S field, only 1 should have a subfield C
          marc = new BibMarc(2);
          // Case 3: $a, $b and two $s. Each $s becomes its own 510, and $a and $b each become
          // their own 521.
          tag = marc.createSubfieldTag(940, ' ', ' ', new Subfield('a', SUBFIELDA));
          tag.addSubfield(new Subfield('b', SUBFIELDB));
          tag.addSubfield(new Subfield('s', SUBFIELDS1));
          tag.addSubfield(new Subfield('s', SUBFIELDS2));
          marc.addTag(tag);
          MarcHelper.convertAlliance940_to521(marc);
        
          // Two 521s and two 510s result: one 521 per $a or $b, and one 510 per $s.
          assertEquals("invalid 521 tag count", 2, marc.getAllTags(521).size());
          assertEquals("invalid 510 tag count", 2, marc.getAllTags(510).size());
          tag = (SubfieldTag) marc.getAllTags(510).get(0);
          assertNotNull("510 not found", tag);
          assertEquals("bad indicator 1", '0', tag.getFirstIndicator());
          assertEquals("bad indicator 2", ' ', tag.getSecondIndicator());
          assertEquals("count 510_a", 1, tag.getSubfields('a').size());
          assertEquals("count 510_c", 0, tag.getSubfields('c').size());
          sub = tag.getSubfield('a');
          assertNotNull("510_a not found", sub);
          assertEquals("510_a data invalid", SUBFIELDS1, sub.getData());

          // The second 510 comes from the second $s, whose text splits into $a (SUBFIELDS2_510A)
          // and $c. So at most one of the two 510s here gets a $c.
          tag = (SubfieldTag) marc.getAllTags(510).get(1);
          assertNotNull("2nd 510 not found", tag);
          assertEquals("bad indicator 1", '0', tag.getFirstIndicator());
          assertEquals("bad indicator 2", ' ', tag.getSecondIndicator());
          assertEquals("count 510_a", 1, tag.getSubfields('a').size());
          assertEquals("count 510_c", 1, tag.getSubfields('c').size());
          sub = tag.getSubfield('a');
          assertNotNull("510_a not found", sub);
          assertEquals("510_a data invalid", SUBFIELDS2_510A, sub.getData());

          // The $c holds whatever follows the split point, as split940sInto510aAnd510cSubfields
          // would return it.
          sub = tag.getSubfield('c');
          assertNotNull("510_c not found", sub);
          assertEquals("510_c data invalid", SUBFIELDS2_510C, sub.getData());
          
          // now validate a and b field of 940 with this test
          tag = (SubfieldTag) marc.getAllTags(521).get(0);
          assertNotNull("first 521 not found", tag);
          assertEquals("bad indicator 1", '0', tag.getFirstIndicator());
          assertEquals("bad indicator 2", ' ', tag.getSecondIndicator());
          assertEquals("940_a --> 521_a with a _b", 1, tag.getSubfields('a').size());
          assertEquals("940_a --> 521_a with a _b", 1, tag.getSubfields('b').size());
          sub = tag.getSubfield('a');
          assertNotNull("521_a not found", sub);
          assertEquals("subfield a data invalid", SUBFIELDA, sub.getData());
          // also validate b field
          sub = tag.getSubfield('b');
          assertEquals("521_b incorrect", "Lanvalix Library Resources", sub.getData());

          // The 521 order follows the source subfields: the $a-derived tag ('0', with $b) comes
          // before the $b-derived tag ('2', no $b).
          tag = (SubfieldTag) marc.getAllTags(521).get(1);
          assertNotNull("2nd 521 not found", tag);
          assertEquals("bad indicator 1", '2', tag.getFirstIndicator());
          assertEquals("bad indicator 2", ' ', tag.getSecondIndicator());
          assertEquals("", 1, tag.getSubfields('a').size());
          assertEquals("940_b--> 521 with no b", 0, tag.getSubfields('b').size());
          sub = tag.getSubfield('a');
          assertNotNull("521_a not found", sub);
          assertEquals("521_a data invalid", SUBFIELDB, sub.getData());

          assertEquals("should remove 940", 0, marc.getAllTags(940).size());



        }


    /**
     * Covers split940sInto510aAnd510cSubfields, which turns one review-source string into one or
     * two Subfield objects. A split happens only when a comma is followed by more meaningful text.
     */
    public void testSplit940sInto510aAnd510cSubfields() 
        throws Exception
        {
          // "Booklist, p.45" splits after the first comma: the first subfield keeps "Booklist, "
          // with its comma and trailing space, and the rest becomes the second subfield.
          List subfields = MarcHelper.split940sInto510aAnd510cSubfields("Booklist, p.45"); 
          assertEquals(2, subfields.size());
          assertEquals("Booklist, ", ((Subfield)subfields.get(0)).getData()); 
          assertEquals("", ((Subfield)subfields.get(1)).getData()); 

          // With no comma the text comes back unchanged as one subfield, trailing spaces included.
          subfields = MarcHelper.split940sInto510aAnd510cSubfields("Booklist            "); 
          assertEquals(1, subfields.size());
          assertEquals("Booklist            ", ((Subfield)subfields.get(0)).getData()); 
          
          // bad inputs and boundary conditions
          subfields = MarcHelper.split940sInto510aAnd510cSubfields("");
          // Empty input gives an empty list, not a list holding one empty subfield.
          assertEquals(0, subfields.size());
          // Null is accepted and treated like empty input, so callers need no null check.
          subfields = MarcHelper.split940sInto510aAnd510cSubfields(null);
          assertEquals(0, subfields.size());
          // A comma followed only by spaces does not split. The whole string, spaces included,
          // stays in one subfield.
          subfields = MarcHelper.split940sInto510aAnd510cSubfields("Booklist     ,  ");
          assertEquals(1, subfields.size());
          assertEquals("Booklist     ,  ", ((Subfield)subfields.get(0)).getData());
          
          subfields = MarcHelper.split940sInto510aAnd510cSubfields("");
          assertEquals(2, subfields.size());
          assertEquals("", ((Subfield)subfields.get(0)).getData()); 
          assertEquals("", ((Subfield)subfields.get(1)).getData()); 
          
          subfields = MarcHelper.split940sInto510aAnd510cSubfields("");
          assertEquals(2, subfields.size());
          assertEquals("", ((Subfield)subfields.get(0)).getData()); 
          assertEquals("", ((Subfield)subfields.get(1)).getData()); 

          // now with multiple "," in the 940.a field
          subfields = MarcHelper.split940sInto510aAnd510cSubfields("Booklist, p.45, 46, 47"); 
          // With several commas only the first one splits. The first subfield is still "Booklist,
          // " and everything after it stays together in the second.
          assertEquals(2, subfields.size());
          assertEquals("Booklist, ", ((Subfield)subfields.get(0)).getData()); 
          assertEquals("", ((Subfield)subfields.get(1)).getData()); 
          
        }



    /**
     * getHeadingDisplayable and getHeadingSortKey return empty lists, not null, for a tag that is
     * not a heading. Tag 101 is used here as such a tag.
     */
    public void testGetHeadingXNotHeadingTag() 
        throws Exception
        {
          BibMarc marc = new BibMarc(2);

          // The tag is created but never added to the record. Both calls work on the tag object
          // alone.
          SubfieldTag theTag = marc.createSubfieldTag(101, ' ', ' ', 'a', "myData");   
          
          // subfields should be empty for this tag
          List values = theTag.getHeadingDisplayable();
          assertEquals("if its not a heading tag, list should be empty - shouldn't really happen", 0, values.size());
          
          // subfields should be empty for this tag
          values = theTag.getHeadingSortKey();
          assertEquals("if its not a heading tag, list should be empty - shouldn't really happen", 0, values.size());

        }

  /**
   * Make sure the removal of punctuation works.  The removal of punctuation code
   * assumes that the punctuation is preceeded by a space and this test will
   * help verify that
   */
  public void testBuildDisplayableHeadingRemovesPunctuation() 
    throws BaseException
  {
    // The tags are built but not added to bibMarc, because getHeadingDisplayable runs on the tag
    // itself. Each case checks only the first list element, so a multi-element result would not be
    // caught.
    BibMarc bibMarc = new BibMarc();
      
    String TEST_STRING = "";
        
    SubfieldTag tag = bibMarc.createSubfieldTag(245, ' ', ' ', new Subfield('a', ""));
    List theList = tag.getHeadingDisplayable();
    assertEquals("Should not remove punctuation when not preceded by a space", "", theList.get(0));
        
    tag = bibMarc.createSubfieldTag(245, ' ', ' ', new Subfield('a', ""));
    theList = tag.getHeadingDisplayable();
    assertEquals("Should have removed punctuation that is preceded by a space", "", theList.get(0));

    tag = bibMarc.createSubfieldTag(245, ' ', ' ', new Subfield('a', ""));
    theList = tag.getHeadingDisplayable();
    assertEquals("Should remove only the punctuation preceded by the space", "", theList.get(0));
        
  }


    /**
     * Covers getTagType, which puts a tag number into one of several heading groups. The numbers
     * match the descriptions checked in testGetTagTypeDescription: 1 Title, 2 Author, 3 Subject, 4
     * Series, 6 Language.
     */
    public void testGetTagType() throws Exception
    {
      // Personal, corporate and meeting-name main entries 100, 110 and 111 are type 2, as are
      // their added-entry counterparts 700, 710 and 711 below.
      assertEquals("100", 2, MarcHelper.getTagType(100));
      assertEquals("110", 2, MarcHelper.getTagType(110));
      assertEquals("111", 2, MarcHelper.getTagType(111));
      // Uniform titles and title statements 130, 222 and 240–247 are type 1, as are 730 and 740
      // later.
      assertEquals("130", 1, MarcHelper.getTagType(130));
      assertEquals("222", 1, MarcHelper.getTagType(222));
      assertEquals("240", 1, MarcHelper.getTagType(240));
      assertEquals("245", 1, MarcHelper.getTagType(245));
      assertEquals("246", 1, MarcHelper.getTagType(246));
      assertEquals("247", 1, MarcHelper.getTagType(247));
      // Series statements 4xx, and series added entries 8xx further down, are type 4.
      assertEquals("400", 4, MarcHelper.getTagType(400));
      assertEquals("410", 4, MarcHelper.getTagType(410));
      assertEquals("411", 4, MarcHelper.getTagType(411));
      assertEquals("440", 4, MarcHelper.getTagType(440));
      assertEquals("490", 4, MarcHelper.getTagType(490));
      // Every listed 6xx subject tag, including the 69x range, is type 3.
      assertEquals("600", 3, MarcHelper.getTagType(600));
      assertEquals("610", 3, MarcHelper.getTagType(610));
      assertEquals("611", 3, MarcHelper.getTagType(611));
      assertEquals("648", 3, MarcHelper.getTagType(648));
      assertEquals("650", 3, MarcHelper.getTagType(650));
      assertEquals("651", 3, MarcHelper.getTagType(651));
      assertEquals("655", 3, MarcHelper.getTagType(655));
      assertEquals("657", 3, MarcHelper.getTagType(657));
      assertEquals("658", 3, MarcHelper.getTagType(658));
      assertEquals("662", 3, MarcHelper.getTagType(662));
      assertEquals("690", 3, MarcHelper.getTagType(690));
      assertEquals("691", 3, MarcHelper.getTagType(691));
      assertEquals("692", 3, MarcHelper.getTagType(692));
      assertEquals("693", 3, MarcHelper.getTagType(693));
      assertEquals("694", 3, MarcHelper.getTagType(694));
      assertEquals("695", 3, MarcHelper.getTagType(695));
      assertEquals("696", 3, MarcHelper.getTagType(696));
      assertEquals("697", 3, MarcHelper.getTagType(697));
      assertEquals("698", 3, MarcHelper.getTagType(698));
      assertEquals("699", 3, MarcHelper.getTagType(699));
      assertEquals("700", 2, MarcHelper.getTagType(700));
      assertEquals("710", 2, MarcHelper.getTagType(710));
      assertEquals("711", 2, MarcHelper.getTagType(711));
      assertEquals("730", 1, MarcHelper.getTagType(730));
      assertEquals("740", 1, MarcHelper.getTagType(740));
      assertEquals("800", 4, MarcHelper.getTagType(800));
      assertEquals("810", 4, MarcHelper.getTagType(810));
      assertEquals("811", 4, MarcHelper.getTagType(811));
      assertEquals("830", 4, MarcHelper.getTagType(830));
      
        // Tag 8 belongs to no heading group and gets 0, while tag 41 gets 6, the Language type.
        assertEquals("8", 0, MarcHelper.getTagType(8));
        assertEquals("41", 6, MarcHelper.getTagType(41));
    }

    /**
     * getTagTypeDescription maps getTagType's numbers to display names. Type 100 is an extra group
     * not produced by any getTagType call in this file. An unknown number returns null, so callers
     * must handle null.
     */
    public void testGetTagTypeDescription() throws Exception
    {   
        // known valid types
        assertEquals("Title", MarcHelper.getTagTypeDescription(1));
        assertEquals("Author", MarcHelper.getTagTypeDescription(2));
        assertEquals("Subject", MarcHelper.getTagTypeDescription(3));
        assertEquals("Series", MarcHelper.getTagTypeDescription(4));
        assertEquals("Language", MarcHelper.getTagTypeDescription(6));
        assertEquals("Site-Specific Subject", MarcHelper.getTagTypeDescription(100));

        // unknown type
        assertNull(MarcHelper.getTagTypeDescription(876));
    }
    
    /**
     * Covers getTagLabel's short labels and its fallbacks: unmapped tags below 900 get "Unknown",
     * any tag from 900 up gets "Local Info", and every number 0–999 has some label.
     */
    public void testGetTagLabel() throws Exception
    {
        assertEquals("Incorrect label", "Title",  MarcHelper.getTagLabel(245));
        assertEquals("Incorrect label", "",  MarcHelper.getTagLabel(20));
        assertEquals("Incorrect label", "ME: Pers Name", MarcHelper.getTagLabel(100));

		// Labels of obsolete tags end in "[Obs]" (551, and 440 below), while 552 gets the plain
		// form.
		assertEquals("Incorrect label", "Attribute Info Note [Obs]", MarcHelper.getTagLabel(551));
		assertEquals("Incorrect label", "Attribute Info Note", MarcHelper.getTagLabel(552));
		
      assertEquals("Incorrect label", "Fingerprint ID", 
                   MarcHelper.getTagLabel(26));
      assertEquals("Incorrect label", "Musical Incipits Info", 
                   MarcHelper.getTagLabel(31));
      assertEquals("Incorrect label", "Record Content Licensor", 
                   MarcHelper.getTagLabel(38));
      assertEquals("Incorrect label", "Addnl Dewey Class Num", 
                   MarcHelper.getTagLabel(83));
      assertEquals("Incorrect label", "Synthesized Class Num", 
                   MarcHelper.getTagLabel(85));
      assertEquals("Incorrect label", "Philatelic Issue Data", 
                   MarcHelper.getTagLabel(258));
      assertEquals("Incorrect label", "Normalized Pub Date/Vol", 
                   MarcHelper.getTagLabel(363));
      assertEquals("Incorrect label", "Trade Price", 
                   MarcHelper.getTagLabel(365));
      assertEquals("Incorrect label", "Trade Availability Info", 
                   MarcHelper.getTagLabel(366));
      assertEquals("Incorrect label", "Copyright Info", 
                   MarcHelper.getTagLabel(542));
      assertEquals("Incorrect label", "Binding Info", 
                   MarcHelper.getTagLabel(563));
      assertEquals("Incorrect label", "Subj: Place Name", 
                   MarcHelper.getTagLabel(662));
      assertEquals("Incorrect label", "AE: Geog Name", 
                   MarcHelper.getTagLabel(751));
      assertEquals("Incorrect label", "Replacement Record Info", 
                   MarcHelper.getTagLabel(882));
      
      
		assertEquals("Incorrect label", "Series: Title [Obs]", MarcHelper.getTagLabel(440));
        // 781 has no mapping, so it falls back to "Unknown" instead of returning null.
        assertEquals("Incorrect label: anything under 900 that we don't have a mapping for is 'unknown'", "Unknown", MarcHelper.getTagLabel(781));
        assertEquals("Incorrect label: anything >= 900 is 'local info'", "Local Info", MarcHelper.getTagLabel(900));
        assertEquals("Incorrect label: anything >= 900 is 'local info'", "Local Info", MarcHelper.getTagLabel(943));

        // every tag number has some label
        for (int x = 0; x < 1000; x++)
        {
          // The loop over 0–999 guards the rule that getTagLabel never returns null for any
          // three-digit tag number, so display code can use its result directly.
          assertNotNull("Expected label to be associated with tag # " + x, MarcHelper.getTagLabel(x));
        }
    }

    /**
     * hasTagDescription is false for these numbers, which include series tags 400–440 that
     * getTagType still classifies as type 4.
     */
    public void testHasDescription() throws Exception
    {
        assertFalse("261 Should not have a tag description", MarcHelper.hasTagDescription(261));
        assertFalse("262 Should not have a tag description", MarcHelper.hasTagDescription(262));
        assertFalse("400 Should not have a tag description", MarcHelper.hasTagDescription(400));
        assertFalse("410 Should not have a tag description", MarcHelper.hasTagDescription(410));
        assertFalse("411 Should not have a tag description", MarcHelper.hasTagDescription(411));
        assertFalse("440 Should not have a tag description", MarcHelper.hasTagDescription(440));
    }

    /**
     * Each conversion test decodes a byte array with offset 0 and its full length and compares the
     * result to RandomHelper.getFullAlphabetChars. The index passed there picks the expected
     * alphabet, and the same index 8 is used for the Turkish sample in testBuildKeyForStemming.
     */
    public void testMarcToUnicodeConversion_English() throws Exception
    {
        // The byte array is the MARC-8 encoded input for this alphabet. Its contents are compared
        // only through the converted result.
        byte ALA_ENGLISH[] =
        {
        };
        assertEquals(RandomHelper.getFullAlphabetChars(0),
                     MarcHelper.convertMARCToUnicode(ALA_ENGLISH, 0, ALA_ENGLISH.length));
    }

    public void testMarcToUnicodeConversion_French() throws Exception
    {
        byte ALA_FRENCH[] =
        {
        };
        assertEquals(RandomHelper.getFullAlphabetChars(3),
                     MarcHelper.convertMARCToUnicode(ALA_FRENCH, 0, ALA_FRENCH.length));
    }

    public void testMarcToUnicodeConversion_Spanish() throws Exception
    {
        byte ALA_SPANISH[] =
        {
        };
        assertEquals(RandomHelper.getFullAlphabetChars(7),
                     MarcHelper.convertMARCToUnicode(ALA_SPANISH, 0, ALA_SPANISH.length));
    }

    public void testMarcToUnicodeConversion_Turkish() throws Exception
    {
        byte ALA_TURKISH[] =
        {
        };
        assertEquals(RandomHelper.getFullAlphabetChars(8),
                     MarcHelper.convertMARCToUnicode(ALA_TURKISH, 0, ALA_TURKISH.length));
    }

    public void testMarcToUnicodeConversion_Dutch() throws Exception
    {
        byte ALA_DUTCH[] =
        {
        };
        assertEquals(RandomHelper.getFullAlphabetChars(2),
                     MarcHelper.convertMARCToUnicode(ALA_DUTCH, 0, ALA_DUTCH.length));
    }

    public void testMarcToUnicodeConversion_German() throws Exception
    {
        byte ALA_GERMAN[] =
        {
        };
        assertEquals(RandomHelper.getFullAlphabetChars(4),
                     MarcHelper.convertMARCToUnicode(ALA_GERMAN, 0, ALA_GERMAN.length));
    }

    public void testMarcToUnicodeConversion_Italian() throws Exception
    {
        byte ALA_ITALIAN[] =
        {
        };
        assertEquals(RandomHelper.getFullAlphabetChars(5),
                     MarcHelper.convertMARCToUnicode(ALA_ITALIAN, 0, ALA_ITALIAN.length));
    }

    public void testMarcToUnicodeConversion_Portuguese() throws Exception
    {
        byte ALA_PORTUGUESE[] =
        {
        };
        assertEquals(RandomHelper.getFullAlphabetChars(6),
                     MarcHelper.convertMARCToUnicode(ALA_PORTUGUESE,
                                                     0,
                                                     ALA_PORTUGUESE.length));
    }
    
    /**
     * Covers isRepeatable, the flag behind the "(R)" or "(NR)" suffix in getFormattedLongDesc. The
     * NR cases here (38, 245, 882) match the "(NR)" strings in testGetFormattedLongDesc.
     */
    public void testIsRepeatable() throws Exception
    {
        // A local tag such as 935 counts as repeatable.
        assertTrue("Should be repeatable", MarcHelper.isRepeatable(935));
        assertTrue("Should be repeatable", MarcHelper.isRepeatable(504));
        assertTrue("Should be repeatable", MarcHelper.isRepeatable(20));
        assertTrue("Should not be repeatable", ! MarcHelper.isRepeatable(3));
        assertTrue("Should not be repeatable", ! MarcHelper.isRepeatable(100));
        assertTrue("Should not be repeatable", ! MarcHelper.isRepeatable(245));
        
        
        assertTrue("Should be repeatable", MarcHelper.isRepeatable(551));
        assertTrue("Should be repeatable", MarcHelper.isRepeatable(552));
        
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(26));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(31));
      // 38 is one of the few newer tags that is not repeatable; 882 below is another.
      assertTrue("Should not be repeatable", ! MarcHelper.isRepeatable(38));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(83));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(85));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(258));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(363));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(365));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(366));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(380));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(542));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(563));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(662));
      assertTrue("Should be repeatable", MarcHelper.isRepeatable(751));
      assertTrue("Should not be repeatable", ! MarcHelper.isRepeatable(882));

        // 384 is not repeatable, unlike its neighbor 380 just above.
        assertTrue("Should not be repeatable", ! MarcHelper.isRepeatable(384));
    }
    
    /**
     * getFormattedLongDesc builds the tag number zero-padded to three digits, " - ", the
     * description from getTagDescription, and "(R)" or "(NR)" from isRepeatable. For example, 20
     * gives "020 - International Standard Book Number (R)".
     */
    public void testGetFormattedLongDesc() throws Exception
    {
        // Two-digit tag numbers gain a leading zero: 20 becomes "020" and 10 becomes "010".
        assertEquals("020 - International Standard Book Number (R)", MarcHelper.getFormattedLongDesc(20));
        assertEquals("010 - Library of Congress Control Number (NR)", MarcHelper.getFormattedLongDesc(10));
        assertEquals("245 - Title Statement (NR)", MarcHelper.getFormattedLongDesc(245));
        assertEquals("033 - Date/Time and Place of an Event (R)", MarcHelper.getFormattedLongDesc(33));

		assertEquals("552 - Entity and Attribute Information Note (R)", MarcHelper.getFormattedLongDesc(552));
		
      assertEquals("026 - Fingerprint Identifier (R)", 
                   MarcHelper.getFormattedLongDesc(26));
      assertEquals("031 - Musical Incipits Information (R)", 
                   MarcHelper.getFormattedLongDesc(31));
      assertEquals("038 - Record Content Licensor (NR)", 
                   MarcHelper.getFormattedLongDesc(38));
      assertEquals("083 - Additional Dewey Decimal Classification Number (R)", 
                   MarcHelper.getFormattedLongDesc(83));
      assertEquals("085 - Synthesized Classification Number Components (R)", 
                   MarcHelper.getFormattedLongDesc(85));
      assertEquals("258 - Philatelic Issue Data (R)", 
                   MarcHelper.getFormattedLongDesc(258));
      assertEquals("363 - Normalized Date and Sequential Designation (R)", 
                   MarcHelper.getFormattedLongDesc(363));
      assertEquals("365 - Trade Price (R)", 
                   MarcHelper.getFormattedLongDesc(365));
      assertEquals("366 - Trade Availability Information (R)", 
                   MarcHelper.getFormattedLongDesc(366));
      assertEquals("542 - Information Relating to Copyright Status (R)", 
                   MarcHelper.getFormattedLongDesc(542));
      assertEquals("563 - Binding Information (R)", 
                   MarcHelper.getFormattedLongDesc(563));
      assertEquals("662 - Subject Added Entry--Heirarchical Place Name (R)", 
                   MarcHelper.getFormattedLongDesc(662));
      assertEquals("751 - Added Entry--Geographic Name (R)", 
                   MarcHelper.getFormattedLongDesc(751));
      assertEquals("882 - Replacement Record Information (NR)", 
                   MarcHelper.getFormattedLongDesc(882));
    }
    
    /**
     * getTagDescription returns the full name or, when none exists, "<tag description for N
     * unavailable>" with the number filled in. The default never returns null.
     */
    public void testGetTagDescription() throws Exception
    {
        assertEquals("Wrong description for 130", "Main Entry--Uniform Title", 
                     MarcHelper.getTagDescription(130));
        assertEquals("Wrong description for 245", "Title Statement", 
                     MarcHelper.getTagDescription(245));
        // -1 shows the number goes into the default text unchanged, with no zero padding.
        assertEquals("Wrong default description", "<tag description for -1 unavailable>", 
                     MarcHelper.getTagDescription(-1));
      assertEquals("Wrong description for 26", "Fingerprint Identifier", 
                   MarcHelper.getTagDescription(26));
      assertEquals("Wrong description for 31", "Musical Incipits Information", 
                   MarcHelper.getTagDescription(31));
      assertEquals("Wrong description for 38", "Record Content Licensor", 
                   MarcHelper.getTagDescription(38));
      assertEquals("Wrong description for 83", "Additional Dewey Decimal Classification Number", 
                   MarcHelper.getTagDescription(83));
      assertEquals("Wrong description for 85", "Synthesized Classification Number Components", 
                   MarcHelper.getTagDescription(85));
      assertEquals("Wrong description for 258", "Philatelic Issue Data", 
                   MarcHelper.getTagDescription(258));
      assertEquals("Wrong description for 363", "Normalized Date and Sequential Designation", 
                   MarcHelper.getTagDescription(363));
      assertEquals("Wrong description for 365", "Trade Price", 
                   MarcHelper.getTagDescription(365));
      assertEquals("Wrong description for 366", "Trade Availability Information", 
                   MarcHelper.getTagDescription(366));
      assertEquals("Wrong description for 542", "Information Relating to Copyright Status", 
                   MarcHelper.getTagDescription(542));
      assertEquals("Wrong description for 563", "Binding Information", 
                   MarcHelper.getTagDescription(563));
      assertEquals("Wrong description for 662", "Subject Added Entry--Heirarchical Place Name", 
                   MarcHelper.getTagDescription(662));
      assertEquals("Wrong description for 751", "Added Entry--Geographic Name", 
                   MarcHelper.getTagDescription(751));
      assertEquals("Wrong description for 882", "Replacement Record Information", 
                   MarcHelper.getTagDescription(882));
      

        // 551 gets the default text even though getTagLabel gives it a label and isRepeatable is
        // true. Having a label does not mean having a description.
        assertEquals("Wrong default description", "<tag description for 551 unavailable>", 
                     MarcHelper.getTagDescription(551));
        assertEquals("Wrong default description", "Entity and Attribute Information Note", 
                     MarcHelper.getTagDescription(552));
    }
    
    /**
     * trimMARCSubfield strips surrounding spaces. The cases add three trailing spaces, and the
     * second also adds four leading ones, and expect the bare text back.
     */
    public void testTrimMARCSubfield() throws Exception
    {
        String temp = "";
        assertEquals(temp, MarcHelper.trimMARCSubfield(temp + "   "));
        temp = "";
        assertEquals(temp, MarcHelper.trimMARCSubfield(     "    " + temp + "   "));
        temp = "";
        assertEquals(temp, MarcHelper.trimMARCSubfield(temp + "   "));
    }
    
    /**
     * Covers correctMarc, which sets indicators and reorders subfields for several tags. The
     * record is corrected again after each tag is added, so a later call can change an earlier
     * tag's indicator; the 245 first indicator changes once a 100 exists.
     */
    public void testCorrectMarc() throws Exception
    {
        // The record starts with only a 245 whose subfields are out of order, in the sequence b,
        // h, a.
        BibMarc marc = new BibMarc();
        SubfieldTag tag = marc.createSubfieldTag(245, '1', '2');
        tag.addSubfield(new Subfield ('b', "Subfield b"));
        tag.addSubfield(new Subfield ('h', "Subfield h"));
        tag.addSubfield(new Subfield ('a', "The Subfield a"));
        marc.addTag(tag);
        // correctMarc returns a record and the test keeps using that returned object, so callers
        // should use the return value.
        marc = MarcHelper.correctMarc(marc);
        tag = (SubfieldTag)marc.getTag(245);
        // With no 1xx main entry present, the 245 first indicator becomes '0'.
        assertEquals("245 First indicator", '0', tag.getFirstIndicator());
        //Second indicator is now a 4 because the first word in the 245.a field is 'the'
        assertEquals("245 Second indicator", '4',   tag.getSecondIndicator());
        List subfields = tag.getAllSubfields();
        Subfield sub = (Subfield)subfields.get(0);
        assertEquals('a', sub.getCode());
        sub = (Subfield)subfields.get(1);
        assertEquals('h', sub.getCode());
        sub = (Subfield)subfields.get(2);
        assertEquals('b', sub.getCode());
        
        // The 100's subfields are in the order d, a, and both its indicators start blank.
        tag = marc.createSubfieldTag(100, ' ', ' ');
        tag.addSubfield(new Subfield('d', "1800-?"));
        tag.addSubfield(new Subfield('a', "Eddie G."));
        marc.addTag(tag);
        marc = MarcHelper.correctMarc(marc);
        tag = (SubfieldTag)marc.getTag(245);
        // Once a 100 exists, the 245 first indicator becomes '1'. The second indicator stays at
        // the article size of 4 for "The ".
        assertEquals("245 First indicator", '1', tag.getFirstIndicator());
        assertEquals("245 Second indicator", '4',   tag.getSecondIndicator());
        tag = (SubfieldTag)marc.getTag(100);
        assertEquals("100 First indicator", '1', tag.getFirstIndicator());
        assertEquals("100 Second indicator", ' ',   tag.getSecondIndicator());
        subfields = tag.getAllSubfields();
        sub = (Subfield)subfields.get(0);
        assertEquals('a', sub.getCode());
        sub = (Subfield)subfields.get(1);
        assertEquals('d', sub.getCode());
        
        // A 246 starting with "The ripwinkle" gets first indicator '3'.
        tag = marc.createSubfieldTag(246, ' ', ' ');
        tag.addSubfield(new Subfield('a', "The ripwinkle"));
        marc.addTag(tag);
        marc = MarcHelper.correctMarc(marc);
        tag = (SubfieldTag)marc.getTag(246);
        // The 246 indicator is set regardless of the leading article.
        assertEquals("246 First indicator", '3', tag.getFirstIndicator());
        
        // For 440, correctMarc sets second indicator '4' for "The " (the same count getArticleSize
        // gives) and moves $a ahead of $v.
        tag = marc.createSubfieldTag(440, ' ', ' ');
        tag.addSubfield(new Subfield('v', "44"));
        tag.addSubfield(new Subfield('a', "The ripwinkle"));
        marc.addTag(tag);
        marc = MarcHelper.correctMarc(marc);
        tag = (SubfieldTag)marc.getTag(440);
        assertEquals("440 Second indicator", '4',   tag.getSecondIndicator());
        subfields = tag.getAllSubfields();
        sub = (Subfield)subfields.get(0);
        assertEquals('a', sub.getCode());
        sub = (Subfield)subfields.get(1);
        assertEquals('v', sub.getCode());
        
        // For 260, the two $a subfields are moved to the front together, followed by $b and then
        // $c.
        tag = marc.createSubfieldTag(260, ' ', ' ');
        tag.addSubfield(new Subfield('b', "Publisher"));
        tag.addSubfield(new Subfield('c', "Year"));
        tag.addSubfield(new Subfield('a', "Place"));
        tag.addSubfield(new Subfield('a', "Place2"));
        marc.addTag(tag);
        marc = MarcHelper.correctMarc(marc);
        tag = (SubfieldTag)marc.getTag(260);
        subfields = tag.getAllSubfields();
        // Only the codes are checked, so this does not show whether "Place" stays ahead of
        // "Place2".
        sub = (Subfield)subfields.get(0);
        assertEquals('a', sub.getCode());
        sub = (Subfield)subfields.get(1);
        assertEquals('a', sub.getCode());
        sub = (Subfield)subfields.get(2);
        assertEquals('b', sub.getCode());
        sub = (Subfield)subfields.get(3);
        assertEquals('c', sub.getCode());
        
        // For 300, subfields end up in the order a, b, c.
        tag = marc.createSubfieldTag(300, ' ', ' ');
        tag.addSubfield(new Subfield('b', "sub b"));
        tag.addSubfield(new Subfield('c', "sub c"));
        tag.addSubfield(new Subfield('a', "sub a"));
        marc.addTag(tag);
        marc = MarcHelper.correctMarc(marc);
        tag = (SubfieldTag)marc.getTag(300);
        subfields = tag.getAllSubfields();
        sub = (Subfield)subfields.get(0);
        assertEquals('a', sub.getCode());
        sub = (Subfield)subfields.get(1);
        assertEquals('b', sub.getCode());
        sub = (Subfield)subfields.get(2);
        assertEquals('c', sub.getCode());

        // For 730, the article count goes into the first indicator, giving '4' for "The BOOK". The
        // 245, 246 and 440 cases use other positions.
        tag = marc.createSubfieldTag(730, '0', ' ');
        tag.addSubfield(new Subfield('a', "The BOOK"));
        marc.addTag(tag);
        marc = MarcHelper.correctMarc(marc);
        tag = (SubfieldTag)marc.getTag(730);
        assertEquals("730 first indicator", '4', tag.getFirstIndicator());
    }


    /**
     * Writes the type-of-record and bibliographic-level bytes into the leader, then asks
     * updateMaterialTypeBasedUponLeader to derive the material type, with a template record set to
     * the expected type. The assertion compares the record's resulting type to that expectation.
     */
    private void updateLeader(BibMarc bibMarc, char typeOfRecord, char bibLevel, int expectedMaterialType) throws Exception
    {
        // Leader position 7 is the bibliographic level and position 6 the type of record; the
        // order of the two setCharAt calls does not matter.
        StringBuffer sb = new StringBuffer(bibMarc.getLeader());
        sb.setCharAt(7, bibLevel);
        sb.setCharAt(6, typeOfRecord);
        bibMarc.setLeader(sb.toString());
        // The template's material type is set to the expected value.
        // testCheckLeaderForMaterialTypeChangeMergesTemplate shows that the template also
        // influences which tags the record keeps.
        BibMarc templateMarc = new BibMarc();
        templateMarc.setMaterialType(expectedMaterialType);
        // The record is changed in place; no new record is returned.
        MarcHelper.updateMaterialTypeBasedUponLeader(bibMarc, templateMarc);
        assertEquals(bibMarc.getMaterialType(), expectedMaterialType );
    }
    
    /**
     * Lists the leader-to-material-type mapping by feeding each type-of-record code, plus the
     * bibliographic level for 'a', through updateLeader. Cases run in sequence on one record, so
     * each one starts from the previous case's leader and type.
     */
    public void testCheckLeaderForMaterialTypeChange() throws Exception
    {
        BibMarc bibMarc = new BibMarc (1);
        // Guards the leader length, since updateLeader writes positions 6 and 7.
        assertTrue (bibMarc.getLeader().length() > 10);
        
        //ISO 2709: BIBLIOGRAPHIC RECORD LEADER [PKG]
        //  6 Type of record 
        //     (Bibliographic record, Authority record, Holdings)
        //  7 Bibliographic level (monograph etc)
        
        updateLeader (bibMarc, 'a','a', 2);
        updateLeader (bibMarc, 'a','m', 2);
        updateLeader (bibMarc, 'a','c', 2);
        updateLeader (bibMarc, 'a','d', 2);

        // For type 'a', levels 'b' and 's' give 15, while 'a', 'm', 'c' and 'd' give 2. The
        // bibliographic level matters only for type 'a'.
        updateLeader (bibMarc, 'a','b', 15);
        updateLeader (bibMarc, 'a','s', 15);
        
        
        // The other type codes use a blank level, and the level plays no part. For example, 'c'
        // and 'd' both give 11, and 'e' and 'f' both give 9.
        updateLeader (bibMarc, 'c',' ', 11);
        updateLeader (bibMarc, 'd',' ', 11);
        updateLeader (bibMarc, 'e',' ', 9);
        updateLeader (bibMarc, 'f',' ', 9);
        updateLeader (bibMarc, 'g',' ', 5);
        updateLeader (bibMarc, 'i',' ', 16);
        updateLeader (bibMarc, 'j',' ', 14);
        updateLeader (bibMarc, 'k',' ', 6);
        updateLeader (bibMarc, 'm',' ', 3);
        updateLeader (bibMarc, 'o',' ', 7);
        updateLeader (bibMarc, 'p',' ', 10);
        updateLeader (bibMarc, 'r',' ', 13);
        updateLeader (bibMarc, 't',' ', 8);
    }    
    

	/**
	 * After a material-type change, the record must lose tags that came from its old template;
	 * here the 100 from the type-2 template is gone.
	 */
	public void testCheckLeaderForMaterialTypeChangeMergesTemplate() throws Exception
	{
		// The record is built from the type-2 XML template, so it starts with that template's
		// tags, including the 100 checked below.
		BibMarc bibMarc = new BibMarc (BibType.getBibTypeXMLTemplate(2));
		assertTrue (bibMarc.getLeader().length() > 10);
        
		// Type 'o' maps to material type 7, as in testCheckLeaderForMaterialTypeChange.
		updateLeader (bibMarc, 'o',' ', 7);

		//The 100 tag from the book template must not remain after the
		//material type changed
		assertEquals("# of 100 tags", 0, bibMarc.getAllTags(100).size());
	}


    /**
     * Reports whether position 23 of the 008 data holds 's'. The
     * testCheckLeaderForMaterialTypeChangeEBook test treats that as the e-book marker. Throws if
     * the record has no 008.
     */
    private boolean isEBook(BibMarc bibMarc) throws Exception
    {
    	FixedTag tag008 = (FixedTag)bibMarc.getTag(8);
    	StringBuffer data = new StringBuffer(tag008.getTagData());
    	// A StringBuffer is used only to read one character; String.charAt would give the same
    	// result.
    	return (data.charAt(23) == 's');
    }
    
    /**
     * Writes 's' into position 23 of the 008 data. It then removes the record's 008 and adds the
     * edited tag object back, so the record ends up with exactly that one 008.
     */
    private void setEBook(BibMarc bibMarc) throws Exception
    {
    	FixedTag tag008 = (FixedTag)bibMarc.getTag(8);
    	StringBuffer tag008Data = new StringBuffer();
    	tag008Data.append(tag008.getTagData());
    	tag008Data.setCharAt(23, 's');
    	tag008.setTagData(tag008Data.toString());
    	
    	// Delete before add, so two 008s never coexist while the tag is replaced.
    	bibMarc.deleteTag(8);
    	bibMarc.addTag(tag008);
    }
    
    /**
     * Checks what happens to 008 position 23 when the material type changes from type 4. For each
     * case the marker is set, the leader changed, and the marker checked.
     */
    public void testCheckLeaderForMaterialTypeChangeEBook() throws Exception
    {
        // Starting from material type 4 is what makes these cases differ from the plain mapping
        // test: 'a' with level 'a' yields 4 here, but 2 in testCheckLeaderForMaterialTypeChange.
        BibMarc bibMarc = new BibMarc (4);
        assertTrue (bibMarc.getLeader().length() > 10);
        
        
        // The marker is reset before every case because a case that changes the type clears it,
        // and the next case needs it present.
        setEBook(bibMarc);
        // Type 'a' with levels 'a', 'm', 'c' or 'd' keeps material type 4 and keeps the marker.
        updateLeader (bibMarc, 'a','a', 4);
        assertTrue(isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'a','m', 4);
        assertTrue(isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'a','c', 4);
        assertTrue(isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'a','d', 4);
        assertTrue(isEBook(bibMarc));

        // Any change to another material type, from 15 onward, clears the marker.
        setEBook(bibMarc);
        updateLeader (bibMarc, 'a','b', 15);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'a','s', 15);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'c',' ', 11);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'd',' ', 11);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'e',' ', 9);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'f',' ', 9);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'g',' ', 5);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'i',' ', 16);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'j',' ', 14);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'k',' ', 6);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'm',' ', 3);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'o',' ', 7);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'p',' ', 10);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 'r',' ', 13);
        assertTrue(!isEBook(bibMarc));
        
        setEBook(bibMarc);
        updateLeader (bibMarc, 't',' ', 8);
        assertTrue(!isEBook(bibMarc));
    }

    /**
     * getFirstNonLexile521Tag returns null on a record with no 521. It also skips a 521 whose $b
     * is "Lexile", and returns the first one that lacks it.
     */
    public void testGetFirstNonLexileTag () throws Exception 
    { 
        BibMarc marc = new BibMarc (2); 
        // A record with no 521 at all gives null, not an exception.
        assertNull (MarcHelper.getFirstNonLexile521Tag(marc)); 
        SubfieldTag tag = marc.createSubfieldTag(521, '8', ' ', 'a', ""); 
        tag.addSubfield (new Subfield('b', "Lexile")); 
        marc.addTag (tag); 
        // The only 521 carries $b "Lexile", so it is skipped and the result is still null.
        assertNull (MarcHelper.getFirstNonLexile521Tag(marc)); 
        
        tag = marc.createSubfieldTag(521, '8', ' ', 'a', "NonLexile"); 
        marc.addTag (tag);
        // The returned object is the exact tag instance added, as the equality check confirms.
        assertEquals (tag,  MarcHelper.getFirstNonLexile521Tag(marc));
    }
    
    /**
     * getFirstInterestLevel521Tag needs first indicator '2'. The valid values follow
     * isValidMarcInterestGradeLevel, for example "3-6" and "7-10". When two qualify, the earlier
     * one is returned.
     */
    public void testGetFirstInterestLevel521Tag () throws Exception 
    { 
        BibMarc marc = new BibMarc (2); 
        assertNull (MarcHelper.getFirstInterestLevel521Tag(marc)); 
        SubfieldTag tag = marc.createSubfieldTag(521, '8', ' ', 'a', "");  
        tag.addSubfield (new Subfield('b', "Lexile")); 
        marc.addTag (tag); 
        assertNull (MarcHelper.getFirstInterestLevel521Tag(marc)); 
        
        // A 521 with indicator '0' is not an interest level, whatever its data.
        tag = marc.createSubfieldTag(521, '0', ' ', 'a', "NonLexile"); 
        // other reading levels not valid 
        marc.addTag (tag);
        assertNull (MarcHelper.getFirstInterestLevel521Tag(marc));

        // "3-6" with indicator '2' is the first qualifying tag.
        tag = marc.createSubfieldTag(521, '2', ' ', 'a', "3-6"); 
        marc.addTag (tag);
        assertEquals (tag,  MarcHelper.getFirstInterestLevel521Tag(marc));

        SubfieldTag tag2 = marc.createSubfieldTag(521, '2', ' ', 'a', "7-10"); 
        marc.addTag (tag2);
        // Adding a second qualifying tag does not change the result: the first one in record order
        // wins.
        assertEquals (tag,  MarcHelper.getFirstInterestLevel521Tag(marc));
    }

    /**
     * getFirstReadingLevel521Tag uses first indicator '0' and also checks the data. "NonLexile"
     * with '0' is rejected, while "5.5", which isValidReadingGradeLevel accepts, is returned.
     */
    public void testGetFirstReadingLevel521Tag () throws Exception 
    { 
        BibMarc marc = new BibMarc (2); 
        assertNull (MarcHelper.getFirstReadingLevel521Tag(marc)); 
        SubfieldTag tag = marc.createSubfieldTag(521, '8', ' ', 'a', "");  
        tag.addSubfield (new Subfield('b', "Lexile")); 
        marc.addTag (tag); 
        assertNull (MarcHelper.getFirstReadingLevel521Tag(marc)); 
        
        // The indicator is right, but "NonLexile" is not a grade level, so the tag is skipped.
        tag = marc.createSubfieldTag(521, '0', ' ', 'a', "NonLexile"); 
        // other types not valid 
        marc.addTag (tag);
        assertNull (MarcHelper.getFirstReadingLevel521Tag(marc));

        // "5.5" has one decimal place, the form isValidReadingGradeLevel accepts.
        tag = marc.createSubfieldTag(521, '0', ' ', 'a', "5.5"); 
        marc.addTag (tag);
        assertEquals (tag,  MarcHelper.getFirstReadingLevel521Tag(marc));

        SubfieldTag tag2 = marc.createSubfieldTag(521, '0', ' ', 'a', "7.5"); 
        marc.addTag (tag2);
        // The first qualifying tag still wins when "7.5" is added after "5.5".
        assertEquals (tag, MarcHelper.getFirstReadingLevel521Tag(marc));
    }


    /**
     * Covers mergeDestinyRecordIntoAlliance, which changes allianceRec in place. Author and title
     * stay from allianceRec, the 001/003 come from destinyRec, and the old 001/003 are preserved
     * as an 035. Local tags above 521 are copied over, and the alliance 940 is converted into
     * 510/521 tags.
     */
    public void testMergeAllianceRecord() throws Exception
    {
      // The alliance record carries 001 "1" and 003 "3". It also has a 940 with $a, $b and $s,
      // which the merge converts as convertAlliance940_to521 does.
      BibMarc allianceRec = new BibMarc(2);
      allianceRec.addTag(allianceRec.createFixedTag(1, "1"));
      allianceRec.addTag(allianceRec.createFixedTag(3, "3"));
      allianceRec.addTag(allianceRec.createSubfieldTag(100, '0', '0', new Subfield('a', "Author, James")));
      allianceRec.addTag(allianceRec.createSubfieldTag(245, '0', '0', new Subfield('a', "Title")));
      List subfields = new ArrayList();
      subfields.add(new Subfield('a', "Reading Level"));
      subfields.add(new Subfield('b', "Interest Level"));
      subfields.add(new Subfield('s', "Review Sources"));
      allianceRec.addTag(allianceRec.createSubfieldTag(940, '0', '0', subfields));

      // The destiny record supplies its own 100/245, plus 300 and 260 tags that must not be
      // copied. Its 001 "10" and 003 "30" must replace the alliance values.
      BibMarc destinyRec = new BibMarc(2);
      destinyRec.addTag(destinyRec.createSubfieldTag(100, '0', '0', new Subfield('a', "Author, Joe")));
      destinyRec.addTag(destinyRec.createSubfieldTag(245, '0', '0', new Subfield('a', "Another Title")));
      destinyRec.addTag(destinyRec.createSubfieldTag(300, '0', '0', new Subfield('a', "Tag 300")));
      destinyRec.addTag(destinyRec.createSubfieldTag(260, '0', '0', new Subfield('a', "Tag 260")));
      destinyRec.addTag(destinyRec.createFixedTag(1, "10"));
      destinyRec.addTag(destinyRec.createFixedTag(3, "30"));
      // One tag is added for every entry in BibMarc.LOCAL_TAGS_TO_MERGE, each with text naming its
      // number so the copy can be matched after the merge.
      for (int x = 0; x < BibMarc.LOCAL_TAGS_TO_MERGE.length; x++)
      {
        destinyRec.addTag(destinyRec.createSubfieldTag(BibMarc.LOCAL_TAGS_TO_MERGE[x], '0', '0', new Subfield('a', "Data for tag " + BibMarc.LOCAL_TAGS_TO_MERGE[x])));
    	
      }
      // The destiny record already has one 510 and one 521. The counts below add these to the tags
      // converted from the 940.
      destinyRec.addTag(destinyRec.createSubfieldTag(510, '0', ' ', new Subfield('a', "Review Sources")));
      List subs521 = new ArrayList();
      subs521.add(new Subfield('a', "Reading Level"));
      subs521.add(new Subfield('b', "Lanvalix Library Resources"));
      destinyRec.addTag(destinyRec.createSubfieldTag(521, '0', ' ', subs521));
      
      // now, everything is in place, let's run the actual code
      MarcHelper.mergeDestinyRecordIntoAlliance(allianceRec, destinyRec);
      // now let's test
      assertEquals("Author, James", allianceRec.getAuthor());
      // The title, like the author before it, comes from the alliance record and not from the
      // destiny record.
      assertEquals("Title", allianceRec.getMainTitleTag().getDisplayable());
      assertEquals("10", allianceRec.getTag(1).getDisplayable());
      assertEquals("30", allianceRec.getTag(3).getDisplayable());
      // The 035 is built as "(" + old 003 + ")" + old 001. The alliance record's 003 "3" and 001
      // "1" give "(3)1".
      assertEquals("(3)1", allianceRec.getTag(35).getDisplayable());
      
      // validate that the local tags above 521 came over
      for (int x = 0; x < BibMarc.LOCAL_TAGS_TO_MERGE.length; x++)
      {
        // Only tags above 521 are checked. Entries at or below 521 in LOCAL_TAGS_TO_MERGE are not
        // checked either way.
        if (BibMarc.LOCAL_TAGS_TO_MERGE[x] > 521)
        {
          assertNotNull(allianceRec.getTag(BibMarc.LOCAL_TAGS_TO_MERGE[x]));
          assertEquals("Data for tag " + BibMarc.LOCAL_TAGS_TO_MERGE[x], allianceRec.getTag(BibMarc.LOCAL_TAGS_TO_MERGE[x]).getDisplayable());
      	
        }
      }
      // make sure that the tags that should not come over don't
      assertNotNull(allianceRec.getTag(5));
      // 300 and 260 from the destiny record must not be copied; only listed local tags and control
      // data move across.
      assertNull(allianceRec.getTag(300));
      assertNull(allianceRec.getTag(260));

      // Only 2 510 fields on the rec (one from the destiny rec, the other from the 940)
      List tag510s = allianceRec.getAllTags(510);
      // Two 510s: one from the destiny record and one from the 940 $s.
      assertEquals(2, tag510s.size());

      // Only 3 521 fields on the rec (one from destiny rec, 2 from the 940)
      List tag521s = allianceRec.getAllTags(521);
      // Three 521s: one from the destiny record, plus one each from the 940 $a and $b.
      assertEquals(3, tag521s.size());
    }
    
    /**
     * With no 245 in the record, buildJobTitleDetailLine returns the default title. When a bib id
     * is given, a space and a link fragment with that id are appended.
     */
    public void testBuildJobTitleDetailLineUsesDefaultTitle()
      throws Exception
    {
      BibMarc marc = new BibMarc(2);
      String titleDetail = "";
      // The expected fragment embeds the bib id and a site type; with id 1 the fragment holds
      // bibID=1.
      String expectedLink = "[&nbsp;<a href=\"/cataloging/servlet/presenttitledetailform.do?siteTypeID=-2&bibID=1\">View Title</a>&nbsp;]";
      
      // no title in the bib marc, so the default title is used
      titleDetail = MarcHelper.buildJobTitleDetailLine(marc, "NO TITLE", null);
      assertEquals("NO TITLE", titleDetail);

      // with a bib id a link to the title is added
      titleDetail = MarcHelper.buildJobTitleDetailLine(marc, "NO TITLE", new Long(1L));
      // Passing a Long id appends the fragment after one space; passing null appends nothing, as
      // the previous call shows.
      assertEquals("NO TITLE "+expectedLink, titleDetail);
      
    }
    
    /**
     * buildJobTitleDetailLine adds pieces as the tags appear. The title comes alone, then " / "
     * and the 100 author, then " ISBN: " and the 020 $a.
     */
    public void testBuildJobTitleDetailLine() 
        throws BaseException
        {
      BibMarc marc = new BibMarc();
      SubfieldTag tag = marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "The Red Barn"));
      marc.addTag(tag);
      String titleDetail = MarcHelper.buildJobTitleDetailLine(marc, "NO TITLE", null);
      // Only the 245 exists, so the result is the title with no separators.
      assertEquals("The Red Barn", titleDetail);
      
      tag = marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Ben Franklin"));
      marc.addTag(tag);
      titleDetail = MarcHelper.buildJobTitleDetailLine(marc, "NO TITLE", null);
      // The author is joined with " / ".
      assertEquals("The Red Barn / Ben Franklin", titleDetail);
      
      tag = marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0123456789"));
      marc.addTag(tag);
      titleDetail = MarcHelper.buildJobTitleDetailLine(marc, "NO TITLE", null);
      // The ISBN is appended after a space with an "ISBN: " label, after the author.
      assertEquals("The Red Barn / Ben Franklin ISBN: 0123456789", titleDetail);

        }
    
    /**
     * The default title contains markup, and the expected result is compared to the string in the
     * assertion. The method filters markup from the default as well as from record data.
     */
    public void testBuildJobTitleDetailLineIsHTMLSafe() 
        throws BaseException
        {
      BibMarc marc = new BibMarc();
      // No 245 is present, so the default title is what gets filtered.
      String titleDetail = MarcHelper.buildJobTitleDetailLine(marc, "NO <b>TITLE</b>", null);
      // HTML is NOT allowed in a job detail line
      assertEquals("", titleDetail);
        }

    /**
     * This method will verify that the HTML safe filtering does not strip 
     * real 'data' such as the 010 tag contents.
     */
    public void testBuildJobTitleDetailLineDoesNotStripGoodStuff() 
        throws BaseException
        {
      // An 010 is added after the title and author. Its number must survive the markup filter and
      // appear after an "LCCN: " label.
      BibMarc marc = new BibMarc();
      SubfieldTag tag = marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "The Red Barn"));
      marc.addTag(tag);
      tag = marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', "Ben Franklin"));
      marc.addTag(tag);
      tag = marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', ""));
      marc.addTag(tag);
      String titleDetail = MarcHelper.buildJobTitleDetailLine(marc, "NO TITLE", null);
      // The LCCN piece is appended after the author, following the same pattern as the ISBN piece.
      assertEquals("The Red Barn / Ben Franklin LCCN: 51-0185", titleDetail);

        }
    
    /**
     * getLeadingArticleArray must return exactly the 21 articles of EXPECTED, in that order, so
     * order-sensitive callers see a stable list.
     */
    public void testGetLeadingArticleArray() throws Exception
    {
    	// Twenty-one entries: fourteen on the first line and seven on the second.
    	final String[] EXPECTED = new String[] {
    	    	            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
    	    	            "", "", "", "", "", "", ""};
    	String[] articles = MarcHelper.getLeadingArticleArray();
		assertNotNull("Should have loaded the array", articles);
		// The length is checked first so that the loop below cannot go out of bounds on a shorter
		// array.
		assertEquals("Wrong number of articles found", EXPECTED.length, articles.length);
		for(int i=0; i<EXPECTED.length; i++)
		{
			assertEquals("wrong article", EXPECTED[i], articles[i]);
		}
    }
    
    /**
     * hasLeadingArticle matches an article only when a space follows it. It is false for null
     * input and for words that merely start with an article's letters.
     */
    public void testHasLeadingArticle()  throws Exception
    {
    	// "THEBROWN CAT" has no space after "THE", so it is not an article.
    	assertTrue(!MarcHelper.hasLeadingArticle("THEBROWN CAT"));
    	
    	assertTrue(MarcHelper.hasLeadingArticle("THE BROWN CAT"));
    	assertTrue(MarcHelper.hasLeadingArticle(""));
    	assertTrue(MarcHelper.hasLeadingArticle(""));
    	assertTrue(MarcHelper.hasLeadingArticle(""));
    	
    	// "ITS A RAY LANCASTER" contains "A" later in the string, but only the first word counts.
    	assertTrue(!MarcHelper.hasLeadingArticle("ITS A RAY LANCASTER"));
    	assertTrue(!MarcHelper.hasLeadingArticle(null));
    	assertTrue(!MarcHelper.hasLeadingArticle(""));
    	assertTrue(!MarcHelper.hasLeadingArticle(""));
    	assertTrue(!MarcHelper.hasLeadingArticle("My head is up there"));
    	assertTrue(!MarcHelper.hasLeadingArticle("Spinning spinning spinning!"));
    }
    
    /**
     * removeLeadingArticle drops a leading article and any leading spaces before it. A string that
     * is only an article, or an article plus a space, comes back unchanged.
     */
    public void testRemoveLeadingArticle() throws Exception
    {
    	// "THE Blue room" becomes "Blue room": matching is case-insensitive, and the space after
    	// the article goes too.
    	assertEquals("Blue room", MarcHelper.removeLeadingArticle("THE Blue room"));
    	// Leading spaces are removed together with the article.
    	assertEquals("Blue room", MarcHelper.removeLeadingArticle("   THE Blue room"));

    	assertEquals("Blue room", MarcHelper.removeLeadingArticle("D'Blue room"));
    	assertEquals("", MarcHelper.removeLeadingArticle(""));
    	
    	// "The" alone is not removed. Removing it would leave an empty title.
    	assertEquals("The", MarcHelper.removeLeadingArticle("The"));
    	assertEquals("", MarcHelper.removeLeadingArticle(""));
    	// "The " with nothing after the space is also kept unchanged.
    	assertEquals("The ", MarcHelper.removeLeadingArticle("The "));
    	assertEquals("Blue room", MarcHelper.removeLeadingArticle("  D'Blue room"));
    	assertEquals("Marker B", MarcHelper.removeLeadingArticle("Marker B"));
    	assertEquals("Marker B", MarcHelper.removeLeadingArticle("A Marker B"));
    	assertEquals("", MarcHelper.removeLeadingArticle(""));
    }
    
    /**
     * getArticleSize returns the nonfiling character count: leading spaces, plus the article, plus
     * the spaces after it. For example, "   THE Blue room" gives 3 + 3 + 1 = 7. It returns 0 when
     * no text follows the article.
     */
    public void testGetArticleSize() throws Exception
    {
    	// "THE " is 3 letters plus 1 space, giving 4.
    	assertEquals("nonfiling indicator calculation wrong", 4, MarcHelper.getArticleSize("THE Blue room"));

    	// Two spaces after the article are both counted: 3 + 2 = 5.
    	assertEquals("nonfiling indicator calculation wrong", 5, MarcHelper.getArticleSize("THE  Blue room"));

    	// Three leading spaces are counted too: 3 + 3 + 1 = 7.
    	assertEquals("nonfiling indicator calculation wrong", 7, MarcHelper.getArticleSize("   THE Blue room"));
    	
    	// An apostrophe article such as "D'" has no following space; its 2 characters are the
    	// whole count.
    	assertEquals("nonfiling indicator calculation wrong", 2, MarcHelper.getArticleSize("D'Blue room"));

    	assertEquals("nonfiling indicator calculation wrong", 4, MarcHelper.getArticleSize("  D'Blue room"));

    	// No article gives 0, and "A " gives 2 on the next line.
    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize("Marker B"));

    	assertEquals("nonfiling indicator calculation wrong", 2, MarcHelper.getArticleSize("A Marker B"));

    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize(""));

    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize("Tobacco Road"));

    	assertEquals("nonfiling indicator calculation wrong", 2, MarcHelper.getArticleSize("A Tobacco Road"));
    	
    	assertEquals("nonfiling indicator calculation wrong", 3, MarcHelper.getArticleSize("An Tobacco Road"));
    	
    	assertEquals("nonfiling indicator calculation wrong", 4, MarcHelper.getArticleSize("The Tobacco Road"));

    	// "tHE" counts as 4, like "The", so matching ignores case.
    	assertEquals("nonfiling indicator calculation wrong", 4, MarcHelper.getArticleSize("tHE Tobacco Road"));

    	assertEquals("nonfiling indicator calculation wrong", 3, MarcHelper.getArticleSize("De Tobacco Road"));

    	assertEquals("nonfiling indicator calculation wrong", 2, MarcHelper.getArticleSize("D'Tobacco Road"));

    	assertEquals("nonfiling indicator calculation wrong", 3, MarcHelper.getArticleSize("Ye Tobacco Road"));
    	
    	assertEquals("nonfiling indicator calculation wrong", 3, MarcHelper.getArticleSize(""));

    	// "Yesterday" starts with "Ye" but has no space after it, so 0.
    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize("Yesterday"));

    	// An article with nothing after it gives 0, even with leading or trailing spaces.
    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize("   THE"));

    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize("   THE  "));

    	// "The " alone gives 0, matching removeLeadingArticle's choice to leave it unchanged.
    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize("The "));

    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize(""));

    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize(""));

    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize("The"));

    	assertEquals("nonfiling indicator calculation wrong", 0, MarcHelper.getArticleSize("The."));
    }
    
    /**
     * getMarcFormat groups records by leader position 6. z gives 2; u, v, x and y give 3; w gives
     * 4; q gives 5; b, h, l, n and s give 0; and the bibliographic codes give 1. In MARC 21 these
     * groups are authority, holdings, classification and community information.
     */
    public static void testGetMarcFormat() throws Exception
    {
      // A single record is reused for all cases. Each case edits the shared char array and sets a
      // fresh leader string from it.
      BibMarc rec = new BibMarc();
      final String leader = rec.getLeader();
      final char [] leaderBytes = leader.toCharArray();
      // leader position 6 is the type of record
      leaderBytes[6] = 'z';
      // setLeader receives a new String, so later edits to leaderBytes do not reach the record
      // until setLeader is called again.
      rec.setLeader(new String(leaderBytes));
      // 'z' gives 2.
      assertEquals(2, MarcHelper.getMarcFormat(rec));
      
      leaderBytes[6] = 'v';
      rec.setLeader(new String(leaderBytes));
      // 'v', 'x', 'y' and 'u' all give 3.
      assertEquals(3, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'x';
      rec.setLeader(new String(leaderBytes));
      assertEquals(3, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'y';
      rec.setLeader(new String(leaderBytes));
      assertEquals(3, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'u';
      rec.setLeader(new String(leaderBytes));
      assertEquals(3, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'w';
      rec.setLeader(new String(leaderBytes));
      // 'w' gives 4.
      assertEquals(4, MarcHelper.getMarcFormat(rec));

      
      
      leaderBytes[6] = 'q';
      rec.setLeader(new String(leaderBytes));
      // 'q' gives 5.
      assertEquals(5, MarcHelper.getMarcFormat(rec));

      leaderBytes[6] = 'a';
      rec.setLeader(new String(leaderBytes));
      // Every code that testCheckLeaderForMaterialTypeChange maps to a material type gives 1 here.
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'c';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'd';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'e';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'f';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'g';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'i';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'j';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'k';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'm';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'o';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'p';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'r';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 't';
      rec.setLeader(new String(leaderBytes));
      assertEquals(1, MarcHelper.getMarcFormat(rec));
      
      leaderBytes[6] = 'b';
      rec.setLeader(new String(leaderBytes));
      // 'b', 'h', 'l', 'n' and 's' give 0. These codes have no mapping in the material-type test
      // either.
      assertEquals(0, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'h';
      rec.setLeader(new String(leaderBytes));
      assertEquals(0, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'l';
      rec.setLeader(new String(leaderBytes));
      assertEquals(0, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 'n';
      rec.setLeader(new String(leaderBytes));
      assertEquals(0, MarcHelper.getMarcFormat(rec));
      leaderBytes[6] = 's';
      rec.setLeader(new String(leaderBytes));
      assertEquals(0, MarcHelper.getMarcFormat(rec));
    }
    
    
    /**
     * getDisplayableISBNOrISSN prefers an 020 and shows the ISBN in ISBN's display form, dropping
     * the " :" qualifier. With only an 022, it returns "ISSN: " plus the ISSN display and keeps
     * the qualifier in parentheses.
     */
    public void testGetDisplayableISBNOrISSN() throws Exception
    {
      // Random ISBN and ISSN values keep the test from passing only for one fixed number. The
      // expected text is computed with the ISBN and ISSN classes themselves.
      final String ISBN1 = RandomHelper.getISBN();
      final String ISBN2 = RandomHelper.getISBN();
      final String ISSN1 = RandomHelper.getISSN();
      final String TITLE = RandomHelper.getTitle();
      final String AVAILABILITY = "$16.00";
      SubfieldTag TAG245 = BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[0], new String[]{TITLE});
      // This 020 has a second subfield holding a price; it must not show up in the displayable
      // result.
      SubfieldTag TAG20_1 = BibMarc.createNewSubFieldTag(20, ' ', ' ', new char[0], new String[]{ISBN1+" :", "$16.00"});
      SubfieldTag TAG20_2 = BibMarc.createNewSubFieldTag(20, ' ', ' ', new char[0], new String[]{ISBN2+" :"});
      SubfieldTag TAG22 = BibMarc.createNewSubFieldTag(22, ' ', ' ', new char[0], new String[]{ISSN1+" :"});
      
      
      BibMarc marc = new BibMarc();
      marc.addTag(TAG245);
      marc.addTag(TAG20_1);
      
      // Only the formatted ISBN is expected. The " :" suffix on the $a and the price are both
      // discarded.
      assertEquals(""+new ISBN(ISBN1).getDisplayable(),
                   MarcHelper.getDisplayableISBNOrISSN(marc));
      
      marc = new BibMarc();
      marc.addTag(TAG245);
      marc.addTag(TAG20_2);
      assertEquals(""+new ISBN(ISBN2).getDisplayable(),
                   MarcHelper.getDisplayableISBNOrISSN(marc));
      
      marc = new BibMarc();
      marc.addTag(TAG245);
      marc.addTag(TAG22);
      // For an ISSN the qualifier " :" is kept, in parentheses after the number, unlike the ISBN
      // cases.
      assertEquals("ISSN: "+new ISSN(ISSN1).getDisplayable()+" ( :)",
                   MarcHelper.getDisplayableISBNOrISSN(marc));
    }
    
    /**
     * Same fixtures and rules as testGetDisplayableISBNOrISSN; the only difference is that the
     * "ISSN: " label is left out.
     */
    public void testGetDisplayableISBNOrISSNNoPrefix() throws Exception
    {
      final String ISBN1 = RandomHelper.getISBN();
      final String ISBN2 = RandomHelper.getISBN();
      final String ISSN1 = RandomHelper.getISSN();
      final String TITLE = RandomHelper.getTitle();
      final String AVAILABILITY = "$16.00";
      SubfieldTag TAG245 = BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[0], new String[]{TITLE});
      SubfieldTag TAG20_1 = BibMarc.createNewSubFieldTag(20, ' ', ' ', new char[0], new String[]{ISBN1+" :", "$16.00"});
      SubfieldTag TAG20_2 = BibMarc.createNewSubFieldTag(20, ' ', ' ', new char[0], new String[]{ISBN2+" :"});
      SubfieldTag TAG22 = BibMarc.createNewSubFieldTag(22, ' ', ' ', new char[0], new String[]{ISSN1+" :"});
      
      
      BibMarc marc = new BibMarc();
      marc.addTag(TAG245);
      marc.addTag(TAG20_1);
      
      assertEquals(new ISBN(ISBN1).getDisplayable(),
                   MarcHelper.getDisplayableISBNOrISSNNoPrefix(marc));
      
      marc = new BibMarc();
      marc.addTag(TAG245);
      marc.addTag(TAG20_2);
      assertEquals(new ISBN(ISBN2).getDisplayable(),
                   MarcHelper.getDisplayableISBNOrISSNNoPrefix(marc));
      
      marc = new BibMarc();
      marc.addTag(TAG245);
      marc.addTag(TAG22);
      // Even without the label, the ISSN qualifier stays in parentheses.
      assertEquals(new ISSN(ISSN1).getDisplayable()+" ( :)",
                   MarcHelper.getDisplayableISBNOrISSNNoPrefix(marc));
    }
    
    /**
     * Table-driven test for buildKeyForStartsWithSearch. Each row gives the input, the word
     * delimiter ("qq" in every row), the maximum length, and the expected key.
     */
    public void testBuildKeyForStartsWithSearch() throws Exception
    {
      // A local class holds one row of inputs and the expected result, so the loop below can feed
      // every row through the same call.
      class Element
      {
        String data;
        String wordDelimiter;
        int maxChars;
        String expectedData;
        
        public Element(String data, String wordDelimiter, int maxChars, String expectedData)
        {
          this.data = data;
          this.wordDelimiter = wordDelimiter;
          this.maxChars = maxChars;
          this.expectedData = expectedData;
        }
      }
      
      Element[] DATA =
      {
          new Element("", "qq", 24, ""),
          new Element("", "qq", 24, ""),
          new Element("", "qq", 5, ""),
          new Element("", "qq", 6, ""),
          new Element("", "qq", 3, ""),
          new Element("", "qq", 24, ""),
          new Element("", "qq", 24, ""),
          new Element("", "qq", 24, ""),
          new Element("", "qq", 6, ""),
          new Element("", "qq", 5, "")
      };
      
      
      // Every row runs the same call, and the failure message reports the row index, so a failing
      // case can be traced back to its Element entry.
      for(int i=0; i<DATA.length; i++)
      {
        Element elem = DATA[i];
        // The maxChars values vary between 3 and 24 to check where the key is cut.
        String result = MarcHelper.buildKeyForStartsWithSearch(elem.data, elem.wordDelimiter, elem.maxChars);
        assertEquals("Incorrect results found for "+i, elem.expectedData, result);
      }
    }
    
    
    
    /**
     * Each case compares convertUTF8ToUnicode's output for one input with its expected text.
     */
    public void testUTF8ToUnicode() throws Exception
    {
        // The message is the same for every case, so a failure is identified only by the expected
        // and actual strings in the report.
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
    }

    
    /**
     * Sequences cut off at the end of the input come out as "?", one per damaged character,
     * instead of throwing. The comment notes that the test does not check for the Unicode
     * replacement character.
     */
    public void testUtf8ToUnicode_EndOfString() throws Exception
    {
        // ending characters + unicode error character
        // doesn't check for unicode error
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "?",
                     MarcHelper.convertUTF8ToUnicode(""));
        // Two damaged sequences give two question marks.
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "??",
                     MarcHelper.convertUTF8ToUnicode(""));
        
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "",
                     MarcHelper.convertUTF8ToUnicode(""));
                     
        assertEquals("Conversion failed from UTF8 to Unicode.", 
                     "?",
                     MarcHelper.convertUTF8ToUnicode(""));
    }
    
    /**
     * Invalid start bytes and invalid continuation bytes are each expected to be replaced without
     * breaking the conversion of the characters around them.
     */
    public void testUtf8ToUnicode_BadMultibyteSeq() throws Exception
    {
      // A single bad sequence alone gives "?".
      assertEquals("", "?", MarcHelper.convertUTF8ToUnicode(""));

      assertEquals("2nd byte of first bad",
                   "",
                   MarcHelper.convertUTF8ToUnicode(""));

      // valid first, invalid 2nd byte
      assertEquals("Conversion failed from UTF8 to Unicode.", 
                   "",
                   MarcHelper.convertUTF8ToUnicode(""));
        
      // invalid start byte
      assertEquals("Conversion failed from UTF8 to Unicode.", 
                   "",
                   MarcHelper.convertUTF8ToUnicode(""));
        
      // valid first and 2nd, invalid 3rd byte
      assertEquals("Conversion failed from UTF8 to Unicode.", 
                   "",
                   MarcHelper.convertUTF8ToUnicode(""));
        
      // valid first, second, invalid 3rd byte
      assertEquals("Conversion failed from UTF8 to Unicode.", 
                   "",
                   MarcHelper.convertUTF8ToUnicode(""));
    }

    
    /**
     * buildQuizTitleAuthor produces a fixed-width line: the title sort key padded to 80
     * characters, followed by the author sort key padded to 20, for 100 characters in all. The
     * title includes the 245 subtitle when there is one.
     */
    public void testInsertQuizHeadingIncludesSubtitle()
      throws Exception
    {
      BibMarc marc = new BibMarc(2);
      marc.addTag(
          marc.createNewSubFieldTag(245, '1', '4', new char[]{}, new String[]{"Bib Record", "Bib Subtitle"}));
      marc.addTag(marc.createNewSubFieldTag(100, '1', ' ', 'a', "Brian Peters"));

      // The record's 245 has two subfields, title and subtitle, which are joined with a space
      // before the sort key is made.
      String heading = MarcHelper.buildQuizTitleAuthor(marc);
      // The expected value is built with the same StringHelper calls, so the test checks which
      // data is chosen and its widths, not how sort keys are made.
      String expected =
        StringHelper.resize(StringHelper.makeSortKey("Bib Record Bib Subtitle", 80), 80, ' ') +
        StringHelper.resize(StringHelper.makeSortKey("Brian Peters", 20), 20, ' ');
      assertEquals(expected, heading);
      
    // Now let's entirely remove the "H" sub field
    marc = new BibMarc(2);
    // Second case: the 245 has only $a, so the title part is just "Bib Record".
    marc.addTag(
      marc.createNewSubFieldTag(245, '1', '4', 'a', "Bib Record"));
    marc.addTag(marc.createNewSubFieldTag(100, '1', ' ', 'a', "Brian Peters"));
    
    heading = MarcHelper.buildQuizTitleAuthor(marc);
    expected =
      StringHelper.resize(StringHelper.makeSortKey("Bib Record", 80), 80, ' ') +
      StringHelper.resize(StringHelper.makeSortKey("Brian Peters", 20), 20, ' ');
    // The author part still takes 20 characters, so the total length stays 100.
    assertEquals(expected, heading);

    }
    
  /**
   * isValidFountasAndPinnell rejects null, empty, a blank, a digit and a period, and accepts the
   * listed level codes. findFountasAndPinnell returns a position in the level list; the assertions
   * check specific positions from 0 to 27.
   */
  public void testIsValidFountasAndPinnell() 
    throws Exception
  {
    // Null is allowed as input and gives false.
    assertEquals(false, MarcHelper.isValidFountasAndPinnell(null));
    assertEquals(false, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(false, MarcHelper.isValidFountasAndPinnell(" "));
    assertEquals(false, MarcHelper.isValidFountasAndPinnell("1"));
    assertEquals(false, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(false, MarcHelper.isValidFountasAndPinnell("."));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(false, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));
    assertEquals(true, MarcHelper.isValidFountasAndPinnell(""));

    
    
    // findFountasAndPinnell gives the index of a level in its internal order, not a value parsed
    // from the text.
    assertEquals(2,  MarcHelper.findFountasAndPinnell(""));
    assertEquals(0,  MarcHelper.findFountasAndPinnell(""));
    assertEquals(1,  MarcHelper.findFountasAndPinnell(""));
    assertEquals(2,  MarcHelper.findFountasAndPinnell(""));
    assertEquals(3,  MarcHelper.findFountasAndPinnell(""));
    assertEquals(4,  MarcHelper.findFountasAndPinnell(""));
    assertEquals(5,  MarcHelper.findFountasAndPinnell(""));
    assertEquals(24,  MarcHelper.findFountasAndPinnell(""));
    assertEquals(27,  MarcHelper.findFountasAndPinnell(""));
  }
  
  /**
   * isValidMarcInterestGradeLevel accepts only exact matches from a fixed list of eleven values.
   * "Secondary" fails while "All Secondary" passes, so substrings do not count.
   */
  public void testIsValidMarcInterestGradeLevel() 
    throws Exception
  {
    assertEquals(false, MarcHelper.isValidMarcInterestGradeLevel(null));
    assertEquals(false, MarcHelper.isValidMarcInterestGradeLevel(""));
    // "42" and "3-4" look like grade text but are not on the list.
    assertEquals(false, MarcHelper.isValidMarcInterestGradeLevel("42"));
    assertEquals(false, MarcHelper.isValidMarcInterestGradeLevel("3-4"));
    assertEquals(false, MarcHelper.isValidMarcInterestGradeLevel("Secondary"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("Preschool"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("3-6"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel(""));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("5-8"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("All Juvenile"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("7-10"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("All Secondary"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("All Grades"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("Young Adult"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("Adult"));
    assertEquals(true, MarcHelper.isValidMarcInterestGradeLevel("Professional"));
    
    // findMarcInterestGradeLevel returns indices 0 to 10 in the same order as the
    // INTEREST_LEVEL_DISPLAY_ constants from PRESCHOOL through PROFESSIONAL at the bottom of this
    // class. The counter i enforces that order.
    int i = 0;
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("Preschool"));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel(""));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("3-6"));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("5-8"));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("All Juvenile"));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("7-10"));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("All Secondary"));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("All Grades"));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("Young Adult"));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("Adult"));
    assertEquals(i++,  MarcHelper.findMarcInterestGradeLevel("Professional"));
  }
  
  /**
   * isValidDisplayInterestGradeLevel accepts Preschool, a kindergarten value, single grades 1–12,
   * and Young Adult, Adult and Professional. It rejects the range forms that the MARC list uses.
   */
  public void testIsValidDisplayInterestGradeLevel() 
    throws Exception
  {
    assertEquals(false, MarcHelper.isValidDisplayInterestGradeLevel(null));
    assertEquals(false, MarcHelper.isValidDisplayInterestGradeLevel(""));
    assertEquals(false, MarcHelper.isValidDisplayInterestGradeLevel("42"));
    assertEquals(false, MarcHelper.isValidDisplayInterestGradeLevel("3-4"));
    assertEquals(false, MarcHelper.isValidDisplayInterestGradeLevel("Secondary"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("Preschool"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel(""));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("1"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("2"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("3"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("4"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("5"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("6"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("7"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("8"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("9"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("10"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("11"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("12"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("Young Adult"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("Adult"));
    assertEquals(true, MarcHelper.isValidDisplayInterestGradeLevel("Professional"));
    
    
    // findDisplayInterestGradeLevel numbers the values 0–16: Preschool 0, kindergarten 1, grades
    // 1–12 as 2–13, then Young Adult 14, Adult 15 and Professional 16.
    int i = 0;
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("Preschool"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel(""));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("1"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("2"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("3"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("4"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("5"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("6"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("7"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("8"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("9"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("10"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("11"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("12"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("Young Adult"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("Adult"));
    assertEquals(i++,  MarcHelper.findDisplayInterestGradeLevel("Professional"));
    
    // A value not in the list gives -1, not an exception.
    assertEquals(-1,  MarcHelper.findDisplayInterestGradeLevel("Beer"));
  }
  
  
    /**
     * extractLexileMeasureAlways returns the digits of the measure as a string. "-200" gives
     * "200", so the sign is dropped. Blank and null input give null.
     */
    public void testextractLexileMeasureAlways() 
        throws Exception
        {
          // The minus sign is dropped, not kept.
          assertEquals("200", MarcHelper.extractLexileMeasureAlways("-200"));
          assertEquals("200", MarcHelper.extractLexileMeasureAlways("200"));
          assertEquals("2000", MarcHelper.extractLexileMeasureAlways("2000"));
          assertEquals(null, MarcHelper.extractLexileMeasureAlways(""));
          assertEquals("200", MarcHelper.extractLexileMeasureAlways(""));
          assertEquals("200", MarcHelper.extractLexileMeasureAlways(""));
          assertEquals("200", MarcHelper.extractLexileMeasureAlways(""));
          assertEquals("200", MarcHelper.extractLexileMeasureAlways(""));
          assertEquals("200", MarcHelper.extractLexileMeasureAlways(""));
          assertEquals("11", MarcHelper.extractLexileMeasureAlways(""));
          // A single space gives null rather than an empty string, and so does null input on the
          // last line.
          assertEquals(null, MarcHelper.extractLexileMeasureAlways(" "));
          assertEquals(null, MarcHelper.extractLexileMeasureAlways(""));
          assertEquals(null, MarcHelper.extractLexileMeasureAlways(null));
        }


    /**
     * Runs parseExtentInfo over parallel arrays of 300-style extents and expected page counts. An
     * expected 0 means no unit is recognized. Any other value means UNIT_PAGE with that quantity.
     */
    public void testParseExtentInfoForPages()
        throws Exception
    {
      // The inputs include page ranges and bare numbers such as "34-3" and "5", to show which
      // forms count as pages.
      final String [] tag = {"", "", "", "", "", "", "", "", "",
          "", "", "", "", "", "",
          "", "", "",
          "", "", "", "",
          "", "", "", "",
          "", "", "", "", "",
          "", "", "", "", "", "", "",
          "", "", "",
          "", "", "", "",
          "", "", "", "", "pp", "", "34-3", "", "5", "", "", "",
          "", "", ""};

      final int [] expPages = {};
      // The two arrays are checked for equal length first, so a row added to one array but not the
      // other fails clearly instead of throwing an index error.
      assertEquals("tag array must be same length as expPages array", expPages.length, tag.length);

      for (int i=0; i < tag.length; i++)
      {
        // parseExtentInfo returns an ExtentVO even when nothing is recognized, since getUnit and
        // getQuantity are called without a null check.
        ExtentVO vo = MarcHelper.parseExtentInfo(tag[i]);
        if (expPages[i] == 0)
        {
          // With no recognized unit, the unit is null and the quantity is 0.
          assertEquals("Incorrect unit for " + tag[i], null, vo.getUnit());
        }
        else
        {
          assertEquals("Incorrect unit for " + tag[i], ExtentVO.UNIT_PAGE, vo.getUnit());
        }
        assertEquals("Incorrect # of pages for index " + i, expPages[i], vo.getQuantity());
      }

      // same results expected for upper case input
      for (int i=0; i < tag.length; i++)
      {
        // The second pass repeats every input in upper case and expects identical results, so the
        // unit words are matched without regard to case.
        ExtentVO vo = MarcHelper.parseExtentInfo(tag[i].toUpperCase());
        if (expPages[i] == 0)
        {
          assertEquals("Incorrect unit for " + tag[i], null, vo.getUnit());
        }
        else
        {
          assertEquals("Incorrect unit for " + tag[i], ExtentVO.UNIT_PAGE, vo.getUnit());
        }
        assertEquals("Incorrect # of pages", expPages[i], vo.getQuantity());
      }

      //Test for null string.
      ExtentVO vo = MarcHelper.parseExtentInfo(null);
      // Null input also returns an ExtentVO, with quantity 0 and a null unit.
      assertEquals("Quantity is wrong", 0, vo.getQuantity());
      assertEquals("Unit is wrong", null, vo.getUnit());
    }

    /**
     * Same table pattern as the page test, but for running time. Each non-zero expectation must
     * come with UNIT_MINUTE. The inputs mix unit spellings (minutes, minute, min, m) and trailing
     * text.
     */
    public void testParseExtentInfoForMinutes()
        throws Exception
    {
      // Inputs like "34 minutes," and "36 min." show that trailing punctuation after the unit is
      // tolerated. Forms such as "4 minutesz" and "4 ming" show that the unit word must end where
      // it should.
      final String [] tag = {"", "", "", "34 minutes", "34 minutes,", "34 minute", "34 minute.", "34 minute,", 
          "35 min", "36 min.", "", "avi, 149 m.", 
          "", "40 m with stuff afterwards", 
          "41 m. with stuff after", "42 minutes with stuff after", 
          "[43] m. with stuff after", 
          "avi, 149 m. with stuff after", 
          "44 min. with stuff after", "45 min with stuff after", "", "", 
          "121 minutes.", 
          "1 videocassette (ca. 2 hr., 4 min.) :", 
          "1 videocassette (ca. 2 hr. 4 min.) :", 
          "1 minute with stuff after", "2 hours, 17 minutes", "2 hours,17 minutes", "2 hours., 17 minutes", "2 hour., 17 minutes.", "", "", 
          "", "7.75 hours", "30 min. VHS videotape", "", "30 minutes.ZHS", 
          "30 m.AHS Video Tape", "", "", "90 Second.AHS", "90 sec.HS", 
          "90 sec. ZHS video tape", "4 minutesz", "", "", "minutes", "4 ming", "", "13 3/4 min.", "13.75 min.", ""};

      final int [] expMinutes = {};
      assertEquals("tag array must be same length as expMinutes array", expMinutes.length, tag.length);

      for (int i=0; i < tag.length; i++)
      {
        // As in the page test, a zero expectation requires a null unit, so a failed parse must not
        // leave a unit set.
        ExtentVO vo = MarcHelper.parseExtentInfo(tag[i]);
        if (expMinutes[i] == 0)
        {
          assertEquals("Incorrect unit for " + tag[i], null, vo.getUnit());
        }
        else
        {
          assertEquals("Incorrect unit for " + tag[i], ExtentVO.UNIT_MINUTE, vo.getUnit());
        }
        assertEquals("Incorrect # of minutes (tag: " + tag[i] + ")", expMinutes[i], vo.getQuantity());
      }

      // same results expected for upper case input
      for (int i=0; i < tag.length; i++)
      {
        ExtentVO vo = MarcHelper.parseExtentInfo(tag[i].toUpperCase());
        if (expMinutes[i] == 0)
        {
          assertEquals("Incorrect unit for " + tag[i].toUpperCase(), null, vo.getUnit());
        }
        else
        {
          assertEquals("Incorrect unit for " + tag[i].toUpperCase(), ExtentVO.UNIT_MINUTE, vo.getUnit());
        }
        assertEquals("Incorrect # of minutes", expMinutes[i], vo.getQuantity());
      }
    }

    /**
     * Test special rule where if both minutes and pages are both present in extent 
     * information, prefer minutes.  
     * @throws Exception
     */
    public void testParseExtentInfoTakesMinutesOverPages()
        throws Exception
    {
        // Each string holds both a running time and a page count, in either order. For each of
        // these the minutes value 16 is expected with UNIT_MINUTE, so minutes win whichever comes
        // first.
        final String [] TAG = {"", 
            "16 minutes, 78 pages.", 
            "16 minutes. 78 pages.", 
            "16 minutes 78 pages.",
            "78 pages, 16 minutes",
            "78 pages. 16 minutes",
            "78 pages., 16 minutes",
            "78 pages; 16 minutes"};

        final int [] EXPECTED = {
                32,
                16,
                16,
                16,
                16,
                16,
                16,
                16};
        // Guards the two parallel arrays against drifting apart when rows are edited.
        assertEquals("TAG array must be same length as EXPECTED array", EXPECTED.length, TAG.length);

        for (int i=0; i < TAG.length; i++)
        {
            ExtentVO vo = MarcHelper.parseExtentInfo(TAG[i]);
            if (EXPECTED[i] == 0)
            {
                assertEquals("Incorrect unit for " + TAG[i], null, vo.getUnit());
            }
            else
            {
                assertEquals("Incorrect unit for " + TAG[i], ExtentVO.UNIT_MINUTE, vo.getUnit());
            }
            assertEquals("Incorrect # of minutes (tag: " + TAG[i] + ")", EXPECTED[i], vo.getQuantity());
        }
    }

    /**
     * parseExtentInfo must finish quickly on a long list of section numbers and recognize no unit.
     * Each call is timed, and the test fails if it runs past the limit set by the third argument
     * to compareTimestamps.
     */
    public void testParseExtentInfoVeryLongExtentShouldParseQuickly()
        throws Exception
        {
        final String [] TAG = {"sections <15-16, 21, 34, 67, 79, 121-129, 132, 146-147, 161, 164-168, 192, 216, 221-224, 228, 233-234>", 
                ""};
            final int [] EXPECTED = {
                    0,
                    0
                    };
            assertEquals("TAG array must be same length as EXPECTED array", EXPECTED.length, TAG.length);


            for (int i=0; i < TAG.length; i++)
            {
                // Only the parse call falls between the two timestamps, so the check times
                // parseExtentInfo alone.
                Timestamp beginning = TimestampHelper.getNow();
                ExtentVO vo = MarcHelper.parseExtentInfo(TAG[i]);
                Timestamp ending = TimestampHelper.getNow();
                // compareTimestamps is given the start, the end and the allowed limit. A false
                // result means the parse took too long.
                assertTrue("test took too long", TimestampHelper.compareTimestamps(beginning, ending, 5));
                if (EXPECTED[i] == 0)
                {
                    assertEquals("Incorrect unit for " + TAG[i], null, vo.getUnit());
                }
                else
                {
                    assertEquals("Incorrect unit for " + TAG[i], ExtentVO.UNIT_MINUTE, vo.getUnit());
                }
                assertEquals("Incorrect # of minutes (tag: " + TAG[i] + ")", EXPECTED[i], vo.getQuantity());
            }


    }

    /**
     * makeValidReadingGradeLevel normalizes to one digit, a period and one decimal digit. Leading
     * zeros are dropped and a bare or period-terminated integer gets ".0". Inputs with more than
     * one decimal digit or a doubled period return "". Null also returns "".
     */
    public void testMakeValidReadingGradeLevel()
        throws Exception
    {
        // Null gives an empty string, not null.
        assertEquals("", MarcHelper.makeValidReadingGradeLevel(null));

        // ".5", "0.5" and "00.5" all become "0.5".
        assertEquals("0.5", MarcHelper.makeValidReadingGradeLevel(".5"));
        assertEquals("0.5", MarcHelper.makeValidReadingGradeLevel("0.5"));
        assertEquals("0.5", MarcHelper.makeValidReadingGradeLevel("00.5"));

        assertEquals("", MarcHelper.makeValidReadingGradeLevel("..5"));
        // "0.50" is rejected rather than rounded; two decimal digits are too many.
        assertEquals("", MarcHelper.makeValidReadingGradeLevel("0.50"));
        assertEquals("", MarcHelper.makeValidReadingGradeLevel("0.500"));


        // "5", "5." and "5.0" all become "5.0". "05" behaves the same, because leading zeros are
        // dropped.
        assertEquals("5.0", MarcHelper.makeValidReadingGradeLevel("5"));
        assertEquals("5.0", MarcHelper.makeValidReadingGradeLevel("5."));
        assertEquals("5.0", MarcHelper.makeValidReadingGradeLevel("5.0"));
        assertEquals("", MarcHelper.makeValidReadingGradeLevel("5.00"));

        assertEquals("5.0", MarcHelper.makeValidReadingGradeLevel("05"));
        assertEquals("5.0", MarcHelper.makeValidReadingGradeLevel("05."));
        assertEquals("5.0", MarcHelper.makeValidReadingGradeLevel("05.0"));
        assertEquals("", MarcHelper.makeValidReadingGradeLevel("05.00"));
        
        assertEquals("", MarcHelper.makeValidReadingGradeLevel(""));

    }


    /**
     * isValidReadingGradeLevel is true exactly for the inputs that makeValidReadingGradeLevel
     * turns into a non-empty value in the test above, case by case.
     */
    public void testIsValidReadingGradeLevel()
        throws Exception
    {
        // Null is rejected rather than throwing.
        assertEquals(false, MarcHelper.isValidReadingGradeLevel(null));

        assertEquals(true, MarcHelper.isValidReadingGradeLevel(".5"));
        assertEquals(true, MarcHelper.isValidReadingGradeLevel("0.5"));
        assertEquals(true, MarcHelper.isValidReadingGradeLevel("00.5"));

        assertEquals(false, MarcHelper.isValidReadingGradeLevel("..5"));
        assertEquals(false, MarcHelper.isValidReadingGradeLevel("0.50"));
        assertEquals(false, MarcHelper.isValidReadingGradeLevel("0.500"));


        assertEquals(true, MarcHelper.isValidReadingGradeLevel("5"));
        assertEquals(true, MarcHelper.isValidReadingGradeLevel("5."));
        assertEquals(true, MarcHelper.isValidReadingGradeLevel("5.0"));
        assertEquals(false, MarcHelper.isValidReadingGradeLevel("5.00"));

        assertEquals(true, MarcHelper.isValidReadingGradeLevel("05"));
        assertEquals(true, MarcHelper.isValidReadingGradeLevel("05."));
        assertEquals(true, MarcHelper.isValidReadingGradeLevel("05.0"));
        assertEquals(false, MarcHelper.isValidReadingGradeLevel("05.00"));
        
        assertEquals(false, MarcHelper.isValidReadingGradeLevel(""));

    }
    
    
  /**
   * buildKeyForStemming lowercases and stems each word and keeps the words in order. Boolean
   * operators and parentheses pass through unchanged. Null and empty input give "".
   */
  public void testBuildKeyForStemming() throws Exception
  {
    // Null is accepted and gives an empty key.
    assertEquals("", MarcHelper.buildKeyForStemming(null));
    assertEquals("", MarcHelper.buildKeyForStemming(""));
    assertEquals("", MarcHelper.buildKeyForStemming(""));

    assertEquals("", MarcHelper.buildKeyForStemming("dogs"));
    assertEquals("", MarcHelper.buildKeyForStemming("dogged"));
    assertEquals("", MarcHelper.buildKeyForStemming("dogging"));
    
    // Each word is stemmed separately. "satire" stems to "satir" while "satyr" stays, so two
    // different inputs can share a key.
    assertEquals("satir satyr satir", MarcHelper.buildKeyForStemming("satir satyr satire"));
    
    // 2 or more words get normalized and stemmed
    assertEquals("the quick brown fox", MarcHelper.buildKeyForStemming("The quick brown fox"));
    // Trailing punctuation is kept in the key, and only the case changes here.
    assertEquals("the quick brown fox...", MarcHelper.buildKeyForStemming("The quick brown fox..."));
    

    assertEquals("", MarcHelper.buildKeyForStemming(""));
    assertEquals("", MarcHelper.buildKeyForStemming("Green eggs or ham"));
    assertEquals("", MarcHelper.buildKeyForStemming("Green eggs OR ham"));
    // A query whose uppercase AND and OR join parenthesized groups keeps its operators and
    // parentheses, so the key can still be used as a boolean query.
    assertEquals("(red OR blue) AND (green OR yellow)", MarcHelper.buildKeyForStemming("(red OR blue) AND (green OR yellow)"));
    
    // RandomHelper.getCharsFromAlphabet(8, 10) gives ten characters from alphabet 8. The expected
    // key is just their lowercase form, so stemming leaves them unchanged.
    String turkish = RandomHelper.getCharsFromAlphabet(8, 10)+"";
    assertEquals(turkish.toLowerCase(), MarcHelper.buildKeyForStemming(turkish));
    
    // "teacher" and "searcher" stay whole, but "researcher" becomes "research". The "er" ending is
    // removed only in some cases.
    assertEquals("teacher", MarcHelper.buildKeyForStemming("teacher"));
    assertEquals("searcher", MarcHelper.buildKeyForStemming("searcher"));
    assertEquals("research", MarcHelper.buildKeyForStemming("researcher"));
    
    // "ones" and "ores" keep their final "s", while "notes" and "toes" lose it.
    assertEquals("ones ores note toe", MarcHelper.buildKeyForStemming("ones ores notes toes"));
    
    assertEquals("", MarcHelper.buildKeyForStemming(""));
    // A string made only of short common words is expected to produce the key on the left.
    assertEquals("", MarcHelper.buildKeyForStemming("is as has was das there this"));
    
  }

    /**
     * findLanvalixShelfKtsid reads an id from an 856, either from $x written as Ktsid(n) or from a
     * ktsid parameter in $u. It returns null when neither exists or when the material type is 2.
     */
    public void testFindLanvalixShelfKtsid()
        throws Exception
    {   
        // Material type 4 is needed for the lookup; after setMaterialType(2) at the end, the same
        // tags give null.
        BibMarc marc = new BibMarc(4);
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "")));
        assertNull(MarcHelper.findLanvalixShelfKtsid(marc));
        // "Ktsid(14545)" in $x gives 14545 as a Long.
        marc.addTag(marc.createSubfieldTag(856, ' ', ' ', new Subfield('x', "Ktsid(14545)")));
        assertEquals(new Long(14545), MarcHelper.findLanvalixShelfKtsid(marc));
        
        marc.deleteTag(856);
        // With only a $u present, the id is read from the ktsid parameter of the address, giving
        // 10101.
        marc.addTag(marc.createSubfieldTag(856, '4', ' ', new Subfield('u', "http://www.follettebooks.com/fred.do?cust=111&id=7&ktsid=10101")));
        assertEquals(new Long(10101), MarcHelper.findLanvalixShelfKtsid(marc));
        
        marc.addTag(marc.createSubfieldTag(856, ' ', ' ', new Subfield('x', "Ktsid(555)")));
        // With both the $u tag and a later $x tag present, 555 from the $x is returned rather than
        // 10101 from the $u.
        assertEquals(new Long(555), MarcHelper.findLanvalixShelfKtsid(marc));

        marc.setMaterialType(2);
        // Changing the material type to 2 alone makes the result null, so the material type is
        // checked before any 856 is examined.
        assertNull(MarcHelper.findLanvalixShelfKtsid(marc)); 
    }
    
    
    /**
     * containsLanvalixShelfeBookIn856Tag accepts the $x form and $u addresses on certain hosts,
     * ignoring trailing spaces and line breaks after the address. It returns false for another
     * host and for material type 2.
     */
    public void testContainsLanvalixShelfeBookIn856Tag() throws Exception
    {
        BibMarc marc = new BibMarc(4);
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "")));
        assertNull(MarcHelper.findLanvalixShelfKtsid(marc));
        marc.addTag(marc.createSubfieldTag(856, ' ', ' ', new Subfield('x', "Ktsid(14545)")));
        assertTrue(MarcHelper.containsLanvalixShelfeBookIn856Tag(marc));
        
        marc.deleteTag(856);
        // test that cross server not valid
        marc.addTag(marc.createSubfieldTag(856, '4', ' ', new Subfield('u', "http://follettofftheshelf.com?cust=111&id=7&ktsid=10101  \n \r\n \n")));
        // This $u differs from the next case only in its host name, and this host is rejected.
        assertFalse(MarcHelper.containsLanvalixShelfeBookIn856Tag(marc));

        marc.deleteTag(856);
        marc.addTag(marc.createSubfieldTag(856, '4', ' ', new Subfield('u', "http://follettshelf.com?cust=111&id=7&ktsid=10101  \n \r\n \n")));
        // Trailing spaces, carriage returns and newlines after the address do not stop a match.
        assertTrue(MarcHelper.containsLanvalixShelfeBookIn856Tag(marc));

        marc.deleteTag(856);
        marc.addTag(marc.createSubfieldTag(856, '4', ' ', new Subfield('u', "http://www.follettebooks.com/fred.do?cust=111&id=7&ktsid=10101  \n \r\n \n")));
        assertTrue(MarcHelper.containsLanvalixShelfeBookIn856Tag(marc));

        marc.addTag(marc.createSubfieldTag(856, ' ', ' ', new Subfield('x', "Ktsid(555)")));
        assertTrue(MarcHelper.containsLanvalixShelfeBookIn856Tag(marc));

        marc.setMaterialType(2);
        // As with findLanvalixShelfKtsid, material type 2 turns the result false while the 856
        // tags are unchanged.
        assertFalse(MarcHelper.containsLanvalixShelfeBookIn856Tag(marc)); 
        
    }

    /**
     * This method tests that the stemming cache functions correctly (i.e. works in a DB like fashion)
     * @throws Exception
     */
    public void testStemmingCache() throws Exception
      {
    
        // The cache size property and the static stemming cache are shared by every test in the
        // run. Both are restored in the finally block, and resetStemmingCache is called so the
        // restored size takes effect.
        String origProp = System.getProperty(DestinySystemProperties.KEYWORD_STEM_CACHE_SIZE);
        try
        {
          // note: this could have an impact on other stemming tests in the suite
          DestinySystemProperties.setProperty(DestinySystemProperties.KEYWORD_STEM_CACHE_SIZE, "5");
          // Resetting right after setting the size makes the cache rebuild with a capacity of 5
          // entries.
          MarcHelper.resetStemmingCache();

          // Stemming three words fills three of the five cache entries, one per input word.
          assertEquals("satir satyr satir", MarcHelper.buildKeyForStemming("satir satyr satire"));

          // verify that each of these keys is now in cache and have the right expected information
          SynchronizedDataProvider cache = MarcHelper.getStemmingCache_TESTINGONLY();
          // The cache is keyed by the input word and its data is the stem. Each token is expected
          // to report threadIsProvider false and to carry the stem as its data.
          SynchronizedDataToken token = cache.peekObject("satir");

          assertNotNull("Not null", token);
          assertEquals("Thread is provider", false, token.threadIsProvider());
          assertEquals("Data", "satir", token.getData());
                  
          token = cache.peekObject("satyr");
          assertNotNull("Not null", token);
          assertEquals("Thread is provider", false, token.threadIsProvider());
          assertEquals("Data", "satyr", token.getData());

          // "satire" is cached under its own spelling with data "satir", so the key is the word
          // before stemming.
          token = cache.peekObject("satire");
          assertNotNull("Not null", token);
          assertEquals("Thread is provider", false, token.threadIsProvider());
          assertEquals("Data", "satir", token.getData());

          // The cache is still valid: fill it up and verify that the oldest data gets bumped off
          assertEquals("the quick brown fox", MarcHelper.buildKeyForStemming("The quick brown fox"));

          // verify that each of these keys is now in cache and have the right expected information
          cache = MarcHelper.getStemmingCache_TESTINGONLY();
          // Four more words ("The" looked up as "the") bring the total to seven against a capacity
          // of five, so two entries must be evicted.
          token = cache.peekObject("");
          assertNotNull("Not null", token);
          assertEquals("Thread is provider", false, token.threadIsProvider());
          assertEquals("Data", "", token.getData());
                  
          token = cache.peekObject("brown");
          assertNotNull("Not null", token);
          assertEquals("Thread is provider", false, token.threadIsProvider());
          assertEquals("Data", "brown", token.getData());
                  
          token = cache.peekObject("quick");
          assertNotNull("Not null", token);
          assertEquals("Thread is provider", false, token.threadIsProvider());
          assertEquals("Data", "quick", token.getData());

          token = cache.peekObject("the");
          assertNotNull("Not null", token);
          assertEquals("Thread is provider", false, token.threadIsProvider());
          assertEquals("Data", "the", token.getData());
                  
          // "satire", the last of the first three words, survives the eviction.
          token = cache.peekObject("satire");
          assertNotNull("Not null", token);
          assertEquals("Thread is provider", false, token.threadIsProvider());
          assertEquals("Data", "satir", token.getData());
                  
          // these keys are no longer in the cache as they were bumped off
          token = cache.peekObject("satyr");
          // "satyr" and "satir", the two oldest entries, are the ones removed. The cache evicts
          // its oldest entries first.
          assertNull("Null", token);

          token = cache.peekObject("satir");
          assertNull("Null", token);
        }
        finally
        {
          // make sure we cleanup the mess we made as quickly as possible
          DestinySystemProperties.setProperty(DestinySystemProperties.KEYWORD_STEM_CACHE_SIZE, origProp);
          // After the size property is restored, the cache is reset again so the test's small
          // capacity does not leak into later stemming tests.
          MarcHelper.resetStemmingCache();
        }
      } 

    
    /**
     * Checks getDefaultCurrencyCodeForImport against the current locale, a system property
     * override, and a changed locale. The locale is restored in the finally block because the
     * LocaleHelper comes from the shared user context.
     */
    public void getDefaultCurrencyCodeForImport()
      throws Exception
    {
        // The original locale is saved before the try so the finally block can restore it.
        LocaleHelper lh = UserContext.getMyContextLocaleHelper();
        String localeString = lh.getCurrentLocale();
        try
        {
            assertEquals("", MarcHelper.getDefaultCurrencyCodeForImport());
            
            // look for currency code value in system property
            System.setProperty("CURRENCY_CODE_FOR_IMPORT_ONLY", "");
            // When the CURRENCY_CODE_FOR_IMPORT_ONLY system property is set, its value is
            // returned. The property is then cleared so the locale-based lookup below applies
            // again.
            assertEquals("", MarcHelper.getDefaultCurrencyCodeForImport());
            System.clearProperty("CURRENCY_CODE_FOR_IMPORT_ONLY");
            
            // Changing the locale changes the code that is returned, so the result follows the
            // current locale.
            lh.setCurrentLocale("");
            assertEquals("", MarcHelper.getDefaultCurrencyCodeForImport());
            
        }
        finally
        {
            // changing the static instance, put it back to the original value
            lh.setCurrentLocale(localeString);
        }
    }

    /**
     * allianceStartWithEncoding rewrites $ENC{...} wrappers for starts-with searches. The trailing
     * "*" and the spaces inside the braces decide the output, and text without a wrapper comes
     * back unchanged.
     */
    public void testAllianceSWEncode()
    {
        assertEquals("", MarcHelper.allianceStartWithEncoding("T: $ENC{The red necklace : a story of the French Revolution}*"));
        assertEquals("", MarcHelper.allianceStartWithEncoding("T: $ENC{The red necklace : a story of the French Revolution }"));  

        assertEquals("", MarcHelper.allianceStartWithEncoding("")); 

        assertEquals("", MarcHelper.allianceStartWithEncoding("$ENC{Harry Potter}*"));
        assertEquals("", MarcHelper.allianceStartWithEncoding("$ENC{Galileo's Journal 1609-1610 }")); //multiple words continue to the end
        assertEquals("", MarcHelper.allianceStartWithEncoding("$ENC{Galileo's Journal 1609-10 }")); //multiple words continue to the end
        assertEquals("", MarcHelper.allianceStartWithEncoding("$ENC{Harry Potter and the}*")); //multiple words "and the"
        // Null input returns null rather than an empty string.
        assertEquals(null, MarcHelper.allianceStartWithEncoding(null)); 
        assertEquals("", MarcHelper.allianceStartWithEncoding("")); 
        // Text with no $ENC wrapper is returned exactly as given, even when it contains words such
        // as "and the".
        assertEquals("Harry Potter", MarcHelper.allianceStartWithEncoding("Harry Potter"));
        assertEquals("Harry Potter and the", MarcHelper.allianceStartWithEncoding("Harry Potter and the"));

        assertEquals("", MarcHelper.allianceStartWithEncoding("$ENC{Harry Potter}* AND tree"));  //2 words
        assertEquals("", MarcHelper.allianceStartWithEncoding("$ENC{Attack of the 50-ft. Cupid }"));  //multiple words continue to the end
        
    }    
    
    /**
     * findYearInSubfield returns the first run of exactly four digits as an Integer. It returns
     * null for a null subfield, and for data with only shorter numbers.
     */
    public void testFindYearInSubfield() throws Exception
    {
        // A null Subfield is accepted and gives null.
        assertNull(MarcHelper.findYearInSubfield(null));
        assertNull(MarcHelper.findYearInSubfield(new Subfield('c', "")));
        assertNull(MarcHelper.findYearInSubfield(new Subfield('c', "1")));
        // Three digits are not a year.
        assertNull(MarcHelper.findYearInSubfield(new Subfield('c', "199")));
        // Several short numbers do not add up to a year.
        assertNull(MarcHelper.findYearInSubfield(new Subfield('c', "Fred 57 Hi 76")));
        assertEquals(new Integer(1987), MarcHelper.findYearInSubfield(new Subfield('c', "1987")));
        assertEquals(new Integer(1987), MarcHelper.findYearInSubfield(new Subfield('c', "Fred 1987 Homer")));
        // "198 6" is not joined across the space; the first real four-digit run is the one
        // returned.
        assertEquals(new Integer(1987), MarcHelper.findYearInSubfield(new Subfield('c', "Fred 198 6 1987 Homer")));
    }

    public void testBuild264From260Tags()
        throws Exception
    {
        BibMarc marc = new BibMarc();
        // $e, $f and $g hold the place, name and date of a further stage; the date in $g is
        // wrapped in text and parentheses.
        marc.addTag(BibMarc.createNewSubFieldTag(260, ' ', ' ', new Subfield[] {new Subfield('a', "New York"), new Subfield('b', "Harcourt"), new Subfield('c', ""), new Subfield('e', "Boston"), new Subfield('f', "Oak Ridge"), new Subfield('g', "(1963 Printing)")}));
        
        // The result is read from newMarc; it is not checked on the input record.
        BibMarc newMarc = MarcHelper.build264From260Tags(marc, true);
        
        List tag264List = newMarc.getAllTags(264);
        assertNotNull(tag264List);
        // Three 264s result, in the order '1', '4', '3'.
        assertEquals(3, tag264List.size());

        SubfieldTag tag1 = (SubfieldTag)tag264List.get(0);
        assertEquals('1', tag1.getSecondIndicator());
        // " :" is added after the place and "," after the name, and the date in $c ends with a
        // period.
        assertEquals("New York :", tag1.getSubfield('a').getData());
        assertEquals("Harcourt,", tag1.getSubfield('b').getData());
        assertEquals("2008.", tag1.getSubfield('c').getData());

        tag1 = (SubfieldTag)tag264List.get(1);
        assertEquals('4', tag1.getSecondIndicator());
        assertNull(tag1.getSubfield('a'));
        assertNull(tag1.getSubfield('b'));
        assertEquals("copyright 2010", tag1.getSubfield('c').getData());

        tag1 = (SubfieldTag)tag264List.get(2);
        // The ind2 '3' tag gets the same punctuation as the first tag; its year is taken from the
        // $g text and followed by a period.
        assertEquals('3', tag1.getSecondIndicator());
        assertEquals("Boston :", tag1.getSubfield('a').getData());
        assertEquals("Oak Ridge,", tag1.getSubfield('b').getData());
        assertEquals("1963.", tag1.getSubfield('c').getData());
    }

    public void testBuild264From260TagsPhonogram()
        throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.addTag(BibMarc.createNewSubFieldTag(260, ' ', ' ', new Subfield[] {new Subfield('a', "New York"), new Subfield('b', "Harcourt"), new Subfield('c', "")}));
        BibMarc newMarc = MarcHelper.build264From260Tags(marc, true);

        List tag264List = newMarc.getAllTags(264);
        assertNotNull(tag264List);
        assertEquals(2, tag264List.size());

        SubfieldTag tag1 = (SubfieldTag)tag264List.get(0);
        assertEquals('1', tag1.getSecondIndicator());
        assertEquals("New York :", tag1.getSubfield('a').getData());
        assertEquals("Harcourt,", tag1.getSubfield('b').getData());
        assertEquals("2008.", tag1.getSubfield('c').getData());

        tag1 = (SubfieldTag)tag264List.get(1);
        assertEquals('4', tag1.getSecondIndicator());
        assertNull(tag1.getSubfield('a'));
        assertNull(tag1.getSubfield('b'));
        assertEquals("phonogram 2010", tag1.getSubfield('c').getData());
    }

    /**
     * When only a phonogram date is available, the ind2 '1' tag's $c shows that year in square
     * brackets, without a trailing period.
     */
    public void testBuild264From260TagsPhonogramOnly()
        throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.addTag(BibMarc.createNewSubFieldTag(260, ' ', ' ', new Subfield[] {new Subfield('a', "New York"), new Subfield('b', "Harcourt"), new Subfield('c', "")}));
        BibMarc newMarc = MarcHelper.build264From260Tags(marc, true);

        List tag264List = newMarc.getAllTags(264);
        assertNotNull(tag264List);
        assertEquals(2, tag264List.size());

        SubfieldTag tag1 = (SubfieldTag)tag264List.get(0);
        assertEquals('1', tag1.getSecondIndicator());
        assertEquals("New York :", tag1.getSubfield('a').getData());
        assertEquals("Harcourt,", tag1.getSubfield('b').getData());
        // The brackets mark a year taken from the phonogram date rather than a stated publication
        // date.
        assertEquals("[2010]", tag1.getSubfield('c').getData());

        tag1 = (SubfieldTag)tag264List.get(1);
        assertEquals('4', tag1.getSecondIndicator());
        assertNull("Should not have a sub a", tag1.getSubfield('a'));
        assertNull(tag1.getSubfield('b'));
        assertEquals("phonogram 2010", tag1.getSubfield('c').getData());
    }

    public void testBuild264From260TagsCopyrightOnly()
        throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.addTag(BibMarc.createNewSubFieldTag(260, ' ', ' ', new Subfield[] {new Subfield('a', "New York"), new Subfield('b', "Harcourt"), new Subfield('c', "")}));
        BibMarc newMarc = MarcHelper.build264From260Tags(marc, true);

        List tag264List = newMarc.getAllTags(264);
        assertNotNull(tag264List);
        assertEquals(2, tag264List.size());

        SubfieldTag tag1 = (SubfieldTag)tag264List.get(0);
        assertEquals('1', tag1.getSecondIndicator());
        assertEquals("New York :", tag1.getSubfield('a').getData());
        assertEquals("Harcourt,", tag1.getSubfield('b').getData());
        assertEquals("[2010]", tag1.getSubfield('c').getData());

        tag1 = (SubfieldTag)tag264List.get(1);
        assertEquals('4', tag1.getSecondIndicator());
        assertNull("Should not have a sub a", tag1.getSubfield('a'));
        assertNull(tag1.getSubfield('b'));
        // The second tag's prefix is the only difference from the phonogram-only case.
        assertEquals("copyright 2010", tag1.getSubfield('c').getData());
    }
    
    /**
     * Make sure that the "AWOL" leader is handled properly.
     * @throws Exception
     */
    public void testGetAwolLeader()
        throws Exception
    {
        // getAwolLeader takes a record and a flag. After convertRecordToRda, the flag-true result
        // is expected to begin with "rdafol", while the flag-false result is expected to stay the
        // same as before the conversion.
        BibMarc marc = new BibMarc();
        marc.addTag(new FixedTag(1, ""));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "")));
        assertEquals("", MarcHelper.getAwolLeader(marc, true));
        assertEquals("", MarcHelper.getAwolLeader(marc, false));
        // convertRecordToRda returns the record to use; the test keeps the returned object.
        marc = MarcHelper.convertRecordToRda(marc);
        assertEquals("rdafol12345678", MarcHelper.getAwolLeader(marc, true));
        assertEquals("", MarcHelper.getAwolLeader(marc, false));
    }
    
    /**
     * preprocessResoldMarc moves each 856 into a 956 and stores the two indicators, in order, as
     * $5. restoreResoldMarcWebLinks reverses this. The round trip keeps the $u, $x, $y and $z data
     * and the order of the tags.
     */
    public void testPreprocessResoldMarc()
        throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.addTag(new FixedTag(1, ""));
        marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));
        marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Lanvalix Title")));
        marc.addTag(marc.createSubfieldTag(856, '4', '0', new Subfield[] {new Subfield('u', ""), new Subfield('x', "Non public note"), new Subfield('y', "Link Text"), new Subfield('z', "Public note")}));
        marc.addTag(marc.createSubfieldTag(856, '1', '2', new Subfield[] {new Subfield('u', ""), new Subfield('x', "Non public note2"), new Subfield('y', "Link Text2"), new Subfield('z', "Public note2")}));
        
        
        // The input's 035 marks the record as resold; testPreprocessResoldMarcSkipsNonResold shows
        // a record that gets no such processing.
        marc = MarcHelper.preprocessResoldMarc(marc);
        assertEquals(0, marc.getAllTags(856).size());
        List tag956 = marc.getAllTags(956);
        assertEquals(2, tag956.size());
        
        Iterator iter956 = tag956.iterator();
        SubfieldTag st = (SubfieldTag)iter956.next();
        // $5 "40" comes from indicators '4' and '0', and "12" below from '1' and '2'.
        assertEquals("40", st.getSubfieldData('5'));
        assertEquals("", st.getSubfieldData('u'));
        assertEquals("Non public note", st.getSubfieldData('x'));
        assertEquals("Link Text", st.getSubfieldData('y'));
        assertEquals("Public note", st.getSubfieldData('z'));
        st = (SubfieldTag)iter956.next();
        assertEquals("12", st.getSubfieldData('5'));
        assertEquals("", st.getSubfieldData('u'));
        assertEquals("Non public note2", st.getSubfieldData('x'));
        assertEquals("Link Text2", st.getSubfieldData('y'));
        assertEquals("Public note2", st.getSubfieldData('z'));
        
        // This extra 956 has no $5. The final count shows that it is left as a 956 instead of
        // being turned back into an 856.
        marc.addTag(marc.createSubfieldTag(956, '1', '2', new Subfield[] {new Subfield('u', ""), new Subfield('x', "Non public note2"), new Subfield('y', "Link Text2"), new Subfield('z', "Public note2")}));
        // Only the two 956s with $5 become 856s again, keeping their original order.
        marc = MarcHelper.restoreResoldMarcWebLinks(marc);
        List tag856 = marc.getAllTags(856);
        assertEquals(2, tag856.size());
        Iterator iter856 = tag856.iterator();
        st = (SubfieldTag)iter856.next();
        assertEquals("", st.getSubfieldData('u'));
        assertEquals("Non public note", st.getSubfieldData('x'));
        assertEquals("Link Text", st.getSubfieldData('y'));
        assertEquals("Public note", st.getSubfieldData('z'));

        st = (SubfieldTag)iter856.next();
        assertEquals("", st.getSubfieldData('u'));
        assertEquals("Non public note2", st.getSubfieldData('x'));
        assertEquals("Link Text2", st.getSubfieldData('y'));
        assertEquals("Public note2", st.getSubfieldData('z'));
        
        // The single 956 left over is the one added without $5.
        assertEquals(1, marc.getAllTags(956).size());
    }
    
  /**
   * With a record that does not count as resold, preprocessResoldMarc leaves both 856s alone and
   * creates no 956.
   */
  public void testPreprocessResoldMarcSkipsNonResold()
      throws Exception
 {
     // don't preprocess $u's in 856 fields of records that aren't resold
      BibMarc marc = new BibMarc();
      // The layout is the same as in testPreprocessResoldMarc. The 035 data is what decides
      // whether the record is treated as resold.
      marc.addTag(new FixedTag(1, ""));
      marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "")));
      marc.addTag(marc.createSubfieldTag(245, ' ', ' ', new Subfield('a', "Lanvalix Title")));
      marc.addTag(marc.createSubfieldTag(856, '4', '0', new Subfield[] {new Subfield('u', ""), new Subfield('x', "Non public note"), new Subfield('y', "Link Text"), new Subfield('z', "Public note")}));
      marc.addTag(marc.createSubfieldTag(856, '1', '2', new Subfield[] {new Subfield('u', ""), new Subfield('x', "Non public note2"), new Subfield('y', "Link Text2"), new Subfield('z', "Public note2")}));
      
      
      // Nothing is moved: both 856s remain and no 956 appears.
      marc = MarcHelper.preprocessResoldMarc(marc);
      assertEquals(2, marc.getAllTags(856).size());
      assertEquals(0, marc.getAllTags(956).size());
  }
    
    /**
     * A 260 with no date still gives one ind2 '1' 264. It has no $c, and no ISBD punctuation is
     * added, not even the colon after $a.
     */
    public void testBuild264From260TagsHandlesNoDate()
        throws Exception
    {
        BibMarc marc = new BibMarc();
        marc.addTag(BibMarc.createNewSubFieldTag(260, ' ', ' ', new Subfield[] {new Subfield('a', "New York"), new Subfield('b', "Harcourt")}));
        
        BibMarc newMarc = MarcHelper.build264From260Tags(marc, true);
        
        List tag264List = newMarc.getAllTags(264);
        assertNotNull(tag264List);
        assertEquals(1, tag264List.size());

        SubfieldTag tag1 = (SubfieldTag)tag264List.get(0);
        assertEquals('1', tag1.getSecondIndicator());
        // Compare "New York :" in the dated cases: the " :" and "," are added only when a date
        // follows.
        assertEquals("New York", tag1.getSubfield('a').getData());
        assertEquals("Harcourt", tag1.getSubfield('b').getData());
        // No $c is created when there is no date to put in it.
        assertNull(tag1.getSubfield('c'));
    }
    
    
    /**
     * getSubfieldDataFromTag returns the data of the subfield chosen by its second argument. The
     * same four-subfield 245 is rebuilt for each case, so each call sees an unchanged tag.
     */
    public void testGetSubfieldDataFromTag() throws Exception
    {
        // Each case selects a different subfield from identical input, which shows that the second
        // argument alone picks the result.
        assertEquals("Title 1", MarcHelper.getSubfieldDataFromTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {}, new String[] {"Title 1", "Title B", "Title H", "Title C"}), ""));
        assertEquals("Title B", MarcHelper.getSubfieldDataFromTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {}, new String[] {"Title 1", "Title B", "Title H", "Title C"}), ""));
        assertEquals("Title C", MarcHelper.getSubfieldDataFromTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {}, new String[] {"Title 1", "Title B", "Title H", "Title C"}), ""));
    }

    /**
     * getAllDataFromSubfieldsInTag joins the data of the chosen subfields with the separator given
     * as the third argument. For example, "--" gives "Title B--Title C".
     */
    public void testGetAllSubfieldDataFromTag() throws Exception
    {
        // With a single-space separator the three selected pieces are joined as "Title 1 Title B
        // Title C"; the fourth subfield is left out.
        assertEquals("Title 1 Title B Title C", MarcHelper.getAllDataFromSubfieldsInTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {}, new String[] {"Title 1", "Title B", "Title H", "Title C"}), "", " "));
        assertEquals("Title B--Title C", MarcHelper.getAllDataFromSubfieldsInTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {}, new String[] {"Title 1", "Title B", "Title H", "Title C"}), "", "--"));
        assertEquals("Title CXTitle BXTitle 1", MarcHelper.getAllDataFromSubfieldsInTag(BibMarc.createNewSubFieldTag(245, ' ', ' ', new char[] {}, new String[] {"Title 1", "Title B", "Title H", "Title C"}), "", ""));
    }

    /**
     * Can be used for running this test alone
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        // The logging configuration is set up before the runner starts, so code under test can log
        // while the class runs on its own.
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] { MarcHelperTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * @return Test
     */
    public static Test suite()
    {
        // The test_type system property is read, but the condition below holds whenever the new
        // suite is empty, which it is right after construction. So getSpecificTestMethods builds
        // the suite on every call.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A freshly constructed TestSuite is never null and has zero test cases, so this branch is
        // taken whatever test_type holds.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            // getSpecificTestMethods collects this class's test methods.
            newSuite = getSpecificTestMethods(MarcHelperTest.class);
        }

        return newSuite;

    }


    /**
     * Static configuration constants declared by this test class; nothing in the methods above
     * reads them.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true;
    
    public static final String BADFSCMOC = "";

    
    /**
     * Display values for MARC interest levels, in the order findMarcInterestGradeLevel numbers
     * them (0 for Preschool up to 10 for Professional).
     */
    public static final String INTEREST_LEVEL_DISPLAY_PRESCHOOL = "Preschool";
    public static final String INTEREST_LEVEL_DISPLAY_K_3 = "";
    public static final String INTEREST_LEVEL_DISPLAY_3_6 = "3-6";
    public static final String INTEREST_LEVEL_DISPLAY_5_8 = "5-8";
    public static final String INTEREST_LEVEL_DISPLAY_JUVENILE = "All Juvenile";
    public static final String INTEREST_LEVEL_DISPLAY_7_10 = "7-10";
    public static final String INTEREST_LEVEL_DISPLAY_SECONDARY = "All Secondary";
    public static final String INTEREST_LEVEL_DISPLAY_ALL_GRADES = "All Grades";
    public static final String INTEREST_LEVEL_DISPLAY_YOUNG_ADULT = "Young Adult";
    public static final String INTEREST_LEVEL_DISPLAY_ADULT = "Adult";
    public static final String INTEREST_LEVEL_DISPLAY_PROFESSIONAL = "Professional";

    
    /**
     * Single-grade display values; with Preschool before them and Young Adult, Adult and
     * Professional after them, they follow the 0–16 order used by findDisplayInterestGradeLevel.
     */
    public static final String INTEREST_LEVEL_DISPLAY_K = "";
    public static final String INTEREST_LEVEL_DISPLAY_1 = "1";
    public static final String INTEREST_LEVEL_DISPLAY_2 = "2";
    public static final String INTEREST_LEVEL_DISPLAY_3 = "3";
    public static final String INTEREST_LEVEL_DISPLAY_4 = "4";
    public static final String INTEREST_LEVEL_DISPLAY_5 = "5";
    public static final String INTEREST_LEVEL_DISPLAY_6 = "6";
    public static final String INTEREST_LEVEL_DISPLAY_7 = "7";
    public static final String INTEREST_LEVEL_DISPLAY_8 = "8";
    public static final String INTEREST_LEVEL_DISPLAY_9 = "9";
    public static final String INTEREST_LEVEL_DISPLAY_10 = "10";
    public static final String INTEREST_LEVEL_DISPLAY_11 = "11";
    public static final String INTEREST_LEVEL_DISPLAY_12 = "12";
}
