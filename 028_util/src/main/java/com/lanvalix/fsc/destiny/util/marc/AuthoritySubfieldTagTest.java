/*
 * Unit tests for authority MARC heading building. Each test builds an AuthorityMarc through the
 * shared static UtilTestSetup, reads one tag and compares getHeadingDisplayable or
 * getHeadingSortKey with a string rebuilt by buildDisplayableHeading or buildSortableHeading from
 * a pattern of subfield codes. The record helper gives every subfield a value naming its tag,
 * occurrence and code, so an expected heading is those values joined in pattern order. Further
 * tests cover non-filing stripping, the See / See also phrases and null returns from buildSortable
 * and buildDisplayable. suite() must run first, because it assigns the setup field that every
 * record-building call uses.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AuthoritySubfieldTagTest extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  /**
   * Assigned only in suite(), so it stays null if the class is run without suite(). Every call to
   * setup.createAuthorityMarc then fails.
   */
  protected static UtilTestSetup setup = null;

  public AuthoritySubfieldTagTest(String name)
  {
    super(name);
  }

  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
  }

  @Override
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }


  /**
   * Rebuilds the expected displayable heading by joining, for each code in subfields, the value
   * that buildTagWithTwoOfEachSubfields stored for it. For tag 100 and "va" this gives "Tag 100
   * First v Tag 100 First a".
   */
  private String buildDisplayableHeading(int tagNumber, String subfields)
  {
    StringBuffer buffer = new StringBuffer();
    // middle build
    for (int i = 0; i < subfields.length(); i++)
    {
      // The first entry gets no divider, so the heading never starts with a space or " -- ".
      if (i != 0)
      {
        // Codes v, x, y and z are preceded by " -- " and all other codes by one space. In
        // "vvxxyyzz", every entry after the first is preceded by " -- ".
        if (subfields.charAt(i) =='v' ||
            subfields.charAt(i) =='x' ||
            subfields.charAt(i) =='y' ||
            subfields.charAt(i) =='z')
        {
          buffer.append(" -- "); // different divider
        }
        else
        {
          buffer.append(" ");
        }
      }
      buffer.append("Tag ").append(String.valueOf(tagNumber)).append(" ");
      // A code equal to the one before it is the second occurrence, as in "cc" giving "First c
      // Second c". The pattern strings therefore list repeated codes next to each other.
      if ((i > 0) && (subfields.charAt(i) == subfields.charAt(i -1)))
      {
        buffer.append("Second ");
      }
      else
      {
        buffer.append("First ");
      }
      buffer.append(subfields.charAt(i));
    }

    return buffer.toString();
  }


  /**
   * Rebuilds the expected sort key in the same way as the displayable form, but in upper case,
   * with a zero-padded tag number and single-space separators only. For tag 100 and "ab" this
   * gives "TAG 0000000100 FIRST A TAG 0000000100 FIRST B".
   */
  private String buildSortableHeading(int tagNumber, String subfields)
  {
    StringBuffer buffer = new StringBuffer();
    // middle build
    subfields = subfields.toUpperCase();
    // The codes were upper-cased just before this loop, so the letter at the end of each entry
    // comes out as "A", "B" and so on, matching an upper-cased key.
    for (int i = 0; i < subfields.length(); i++)
    {
      if (i != 0)
      {
        buffer.append(" ");
      }
      String tagNumberAsString = String.valueOf(tagNumber);
      // Pads the tag number on the left with '0' up to ten characters. A three-digit tag such as
      // 510 gets seven zeros.
      buffer.append("TAG ").append(StringHelper.createString('0', 10 - tagNumberAsString.length()));
      buffer.append(tagNumberAsString).append(" ");
      if ((i > 0) && (subfields.charAt(i) == subfields.charAt(i -1)))
      {
        buffer.append("SECOND ");
      }
      else
      {
        buffer.append("FIRST ");
      }
      buffer.append(subfields.charAt(i));
    }

    // The joined string goes through StringHelper.leftMost with 400, so the expected value has the
    // same length bound as the key under test. Long patterns such as the personal-name one reach
    // that bound.
    return StringHelper.leftMost(buffer.toString(), 400);
  }

  /**
   * Builds a record with one tag holding every code from a to z twice, 52 subfields in all. The
   * values are "Tag N First x" and "Tag N Second x", which is exactly what the heading builders
   * above reproduce.
   */
  private AuthorityMarc buildTagWithTwoOfEachSubfields(int tagNumber) throws Exception
  {
    List subfields = new ArrayList();
    // i is an int stepping through the char values 'a' to 'z'. It is cast back to char for both
    // the code and the value text.
    for (int i = 'a'; i <= 'z'; i++)
    {
      String tagNumberAsString = null;
      // Only the very first row carries the tag number. Every later row has null, the same
      // convention the other tests use to add a subfield to the tag named in the row before.
      if (i == 'a')
      {
        tagNumberAsString = String.valueOf(tagNumber);
      }
      subfields.add(new String [] {tagNumberAsString, String.valueOf((char) i), "Tag " + tagNumber + " First " + (char) i});
      subfields.add(new String [] {null, String.valueOf((char) i), "Tag " + tagNumber + " Second " + (char)i});
    }

    // setup must already exist, so this helper depends on suite() having been called.
    return setup.createAuthorityMarc(subfields);
  }

  /**
   * For the personal-name tags the heading keeps only the codes listed in the pattern, each once
   * or twice as the pattern shows. Any code left out of the pattern, such as f or g, must not
   * appear.
   */
  public void testGetHeadingDisplayablePersonalName() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Personal Name
    int[] tags = {100, 400, 500};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      // The pattern "abccdeejjkklmmnnppqtvvxxyyzz" means a, b, d, q and t contribute one
      // occurrence each. The other listed codes contribute both.
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "abccdeejjkklmmnnppqtvvxxyyzz"), heading.get(0));

      // subdivision only rules
      String[][] subfields = new String[][] {
          {String.valueOf(tags[i]), "v", "Tag " + tags[i] + " First v"},
          {null, "a", "Tag " + tags[i] + " First a"}};
      // A tag whose first subfield is v and whose second is a must keep record order. The expected
      // value is therefore "Tag N First v Tag N First a", with a plain space before a.
      marc = setup.createAuthorityMarc(subfields);

      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "va"), heading.get(0));

      //make sure only valid tags show a heading
      subfields = new String[][] {
            {"" + tags[i] + "", "t", "Tag "+ tags[i]+" First t"},
          };
      // A tag holding only subfield t must give an empty list, not a heading made of t alone.
      marc = setup.createAuthorityMarc(subfields);

      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(0, heading.size());
    }
  }

  /**
   * Only the full two-of-each record is checked for the sort key. The v-then-a and t-only cases
   * are covered by the displayable test alone.
   */
  public void testGetHeadingSortablePersonalName() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Personal Name
    int[] tags = {100, 400, 500};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingSortKey();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Sortable Heading not correct", buildSortableHeading(tags[i], "abccdeejjkklmmnnppqtvvxxyyzz"), heading.get(0));
    }
  }

  /**
   * Corporate-name tags expect b, d, k, m, n, p, v, x, y and z twice and a, c, l and t once,
   * following "abbcddkklmmnnpptvvxxyyzz".
   */
  public void testGetHeadingDisplayableCorporateName() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Corporate Name
    int[] tags = {110, 410, 510};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "abbcddkklmmnnpptvvxxyyzz"), heading.get(0));

      // subdivision only rules
      String[][] subfields = new String[][] {
          {String.valueOf(tags[i]), "v", "Tag " + tags[i] + " First v"},
          {null, "a", "Tag " + tags[i] + " First a"}};
      marc = setup.createAuthorityMarc(subfields);

      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "va"), heading.get(0));

      //make sure only valid tags show a heading
      subfields = new String[][] {
            {"" + tags[i] + "", "t", "Tag "+ tags[i]+" First t"},
          };
      marc = setup.createAuthorityMarc(subfields);

      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(0, heading.size());
    }
  }

  /**
   * Uses the same corporate-name pattern as the displayable test, run through the upper-cased,
   * zero-padded builder.
   */
  public void testGetHeadingSortableCorporateName() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Corporate Name
    int[] tags = {110, 410, 510};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingSortKey();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Sortable Heading not correct", buildSortableHeading(tags[i], "abbcddkklmmnnpptvvxxyyzz"), heading.get(0));
    }
  }

  /**
   * Meeting-name tags keep a, c, d, l and t once and e, k, n, p, v, x, y and z twice, following
   * "acdeekklnnpptvvxxyyzz".
   */
  public void testGetHeadingDisplayableMeetingName() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Meeting Name
    int[] tags = {111, 411, 511};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "acdeekklnnpptvvxxyyzz"), heading.get(0));

      // subdivision only rules
      String[][] subfields = new String[][] {
          {String.valueOf(tags[i]), "v", "Tag " + tags[i] + " First v"},
          {null, "a", "Tag " + tags[i] + " First a"}};
      marc = setup.createAuthorityMarc(subfields);
      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "va"), heading.get(0));

      //make sure only valid tags show a heading
      subfields = new String[][] {
            {"" + tags[i] + "", "t", "Tag "+ tags[i]+" First t"},
          };
      marc = setup.createAuthorityMarc(subfields);

      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(0, heading.size());
    }
  }

  /**
   * Uses the same meeting-name pattern, checked as a sort key.
   */
  public void testGetHeadingSortableMeetingName() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Meeting Name
    int[] tags = {111, 411, 511};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingSortKey();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Sortable Heading not correct", buildSortableHeading(tags[i], "acdeekklnnpptvvxxyyzz"), heading.get(0));
    }
  }

  /**
   * Uniform-title tags keep a, l and s once and d, k, m, n, p, v, x, y and z twice, following
   * "addkklmmnnppsvvxxyyzz".
   */
  public void testGetHeadingDisplayableUniformTitle() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Uniform Title
    int[] tags = {130, 430, 530};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "addkklmmnnppsvvxxyyzz"), heading.get(0));

      // subdivision only rules
      String[][] subfields = new String[][] {
          {String.valueOf(tags[i]), "v", "Tag " + tags[i] + " First v"},
          {null, "a", "Tag " + tags[i] + " First a"}};
      marc = setup.createAuthorityMarc(subfields);
      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "va"), heading.get(0));

      //make sure only valid tags show a heading
      subfields = new String[][] {
            {"" + tags[i] + "", "t", "Tag "+ tags[i]+" First t"},
          };
      marc = setup.createAuthorityMarc(subfields);

      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(0, heading.size());
    }
  }

  /**
   * Uses the same uniform-title pattern, checked as a sort key.
   */
  public void testGetHeadingSortableUniformTitle() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Uniform Title
    int[] tags = {130, 430, 530};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingSortKey();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Sortable Heading not correct", buildSortableHeading(tags[i], "addkklmmnnppsvvxxyyzz"), heading.get(0));
    }
  }

  /**
   * The tag's second indicator sets how many leading characters stripNonFilingCharacters drops.
   * With '5', "Schoolcraft" loses "Schoo" and becomes "lcraft".
   */
  public void testStripNonFiling() throws Exception
  {
    AuthorityMarc marc = new AuthorityMarc();
    marc.addTag(marc.createFixedTag(8, "Blah"));
    marc.addTag(marc.createSubfieldTag(130, '3', '5', new Subfield('a', "doesntmatter")));
    AuthoritySubfieldTag tag2 = marc.getAuthorizedTag();
    assertEquals("leading article should be removed", "lcraft", tag2.stripNonFilingCharacters("Schoolcraft"));
    // "abcde" is exactly five characters long, and the assertion expects it unchanged. A string is
    // stripped only when it is longer than the indicator count.
    assertEquals("leading article should be left - too short of string", "abcde", tag2.stripNonFilingCharacters("abcde"));

    // make sure we don't blow up due to a blank number of leading characters to ignore
    marc = new AuthorityMarc();
    marc.addTag(marc.createFixedTag(8, "Blah"));
    // A blank second indicator means no count, so the input must come back whole.
    marc.addTag(marc.createSubfieldTag(130, '3', ' ', new Subfield('a', "doesntmatter")));
    tag2 = marc.getAuthorizedTag();
    assertEquals("blank leading article should not blow up", "Schoolcraft", tag2.stripNonFilingCharacters("Schoolcraft"));
  }

  /**
   * All twelve topical, geographic, temporal and genre tags share one rule: a once plus v, x, y
   * and z twice. The expected value is "avvxxyyzz".
   */
  public void testGetHeadingDisplayableGeneric() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // temporal subject term and name
    // geographic subject and name
    // topical subject and name
    // genre/form term and name
    int[] tags = {148, 150, 151, 155, 448, 450, 451, 455, 548, 550, 551, 555};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "avvxxyyzz"), heading.get(0));

      // subdivision only rules
      String[][] subfields = new String[][] {
          {String.valueOf(tags[i]), "v", "Tag " + tags[i] + " First v"},
          {null, "a", "Tag " + tags[i] + " First a"}};
      marc = setup.createAuthorityMarc(subfields);
      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "va"), heading.get(0));

      //make sure only valid tags show a heading
      subfields = new String[][] {
            {"" + tags[i] + "", "t", "Tag "+ tags[i]+" First t"},
          };
      marc = setup.createAuthorityMarc(subfields);

      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(0, heading.size());
    }
  }

  /**
   * Uses the same generic pattern, checked as a sort key.
   */
  public void testGetHeadingSortableGeneric() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // temporal subject term and name
    // geographic subject and name
    // topical subject and name
    // genre/form term and name
    int[] tags = {148, 150, 151, 155, 448, 450, 451, 455, 548, 550, 551, 555};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingSortKey();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Sortable Heading not correct", buildSortableHeading(tags[i], "avvxxyyzz"), heading.get(0));
    }
  }

  /**
   * Subdivision tags keep only v, x, y and z. Even a is dropped, so every entry after the first is
   * joined with " -- ".
   */
  public void testGetHeadingDisplayableSubdivision() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Subdivision
    int[] tags = {180, 181, 182, 185};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "vvxxyyzz"), heading.get(0));

      // subdivision only rules
      String[][] subfields = new String[][] {
          {String.valueOf(tags[i]), "v", "Tag " + tags[i] + " First v"}};
      marc = setup.createAuthorityMarc(subfields);
      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Displayable Heading not correct", buildDisplayableHeading(tags[i], "v"), heading.get(0));

      //make sure only valid tags show a heading
      subfields = new String[][] {
            {"" + tags[i] + "", "t", "Tag "+ tags[i]+" First t"},
          };
      marc = setup.createAuthorityMarc(subfields);

      tag  = (SubfieldTag) marc.getTag(tags[i]);
      heading =  tag.getHeadingDisplayable();
      assertNotNull(heading);
      assertEquals(0, heading.size());
    }
  }

  /**
   * Uses the same subdivision pattern "vvxxyyzz", checked as a sort key.
   */
  public void testGetHeadingSortableSubdivision() throws Exception
  {
    Marc marc = new AuthorityMarc();

    // Subdivision
    int[] tags = {180, 181, 182, 185};
    for (int i = 0; i < tags.length; i++)
    {
      marc = buildTagWithTwoOfEachSubfields(tags[i]);
      SubfieldTag tag  = (SubfieldTag) marc.getTag(tags[i]);
      List heading =  tag.getHeadingSortKey();
      assertNotNull(heading);
      assertEquals(1, heading.size());
      assertEquals("Sortable Heading not correct", buildSortableHeading(tags[i], "vvxxyyzz"), heading.get(0));
    }
  }

  /**
   * With no $w subfield, a 400 tag gives "See:" and a 500 tag gives "See also:".
   */
  public void testGetSpecialRelationship() throws Exception
  {
    Marc marc = new AuthorityMarc();
    AuthoritySubfieldTag tag = null;

    String[][] subfields = {
    		{"100", "a", "Buzzard, Billy Jack"},
            {"400", "a", "Blizzard, Billy Jack"},
            {"500", "a", "Buzzard, Bill"}
          };
    marc = setup.createAuthorityMarc(subfields);

    tag = (AuthoritySubfieldTag) marc.getTag(400);
    assertEquals("See:", tag.getSpecialRelationship());
    tag = (AuthoritySubfieldTag) marc.getTag(500);
    assertEquals("See also:", tag.getSpecialRelationship());
  }

  public void testGetSpecialRelationship_w0() throws Exception
  {
    Marc marc = new AuthorityMarc();
    AuthoritySubfieldTag tag = null;

    // Each pair maps a $w value to the phrase its first character is expected to select. The
    // remaining characters are the same in every case.
    String[][] w = {
      {"annn",  "the later heading:"},
      {"bnnn",  "the earlier heading:"},
      {"dnnn",  "the full form of the heading:"},
      {"fnnn",  "the musical piece based on this work:"},
      {"gnnn",  "the narrower term:"},
      {"hnnn",  "the broader term:"},
    };

    for (int i = 0; i < w.length; i++)
    {
      // Each null-tag $w row attaches to the 400 or 500 tag in the row before it.
      String[][] subfields = {
    		  {"100", "a", "Buzzard, Billy Jack"},
    	      {"400", "a", "Blizzard, Billy Jack"},
    	      {null, "w", w[i][0]},
    	      {"500", "a", "Blizzard, Bill"},
    	      {null, "w", w[i][0]}
            };
      marc = setup.createAuthorityMarc(subfields);

      tag = (AuthoritySubfieldTag) marc.getTag(400);
      // The 4xx prefix "See " and the 5xx prefix "See also " are joined to the phrase. For "annn"
      // the expected values are "See the later heading:" and "See also the later heading:".
      assertEquals("See " + w[i][1], tag.getSpecialRelationship());
      tag = (AuthoritySubfieldTag) marc.getTag(500);
      assertEquals("See also " + w[i][1], tag.getSpecialRelationship());
    }
  }

  /**
   * The tag's only subfield has a blank code and a blank value. buildSortable with these code
   * strings must return null rather than an empty string.
   */
  public void testBuildSortableNullReturn() throws Exception
  {
    AuthorityMarc marc = new AuthorityMarc();
    AuthoritySubfieldTag tag = (AuthoritySubfieldTag) marc.createSubfieldTag(245, ' ', ' ', new Subfield(' ', " "));
    assertNull(tag.buildSortable("anp","np"));
  }

  /**
   * The same blank tag must also make buildDisplayable return null.
   */
  public void testBuildDisplayableNullReturn() throws Exception
  {
    AuthorityMarc marc = new AuthorityMarc();
    AuthoritySubfieldTag tag = (AuthoritySubfieldTag) marc.createSubfieldTag(245, ' ', ' ', new Subfield(' ', " "));
    assertNull(tag.buildDisplayable("anp","np"));
  }



  /**
   * Lets the class run on its own: it configures the program through DestinyConfigurator, then
   * passes this class name to DestinyTestRunner.
   */
  public static void main(String[] args)
  {
    DestinyConfigurator.configure();
    String[] testCaseName = {AuthoritySubfieldTagTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A freshly created TestSuite holds no tests, so this condition always holds.
    // getSpecificTestMethods therefore always supplies the tests, whether or not the test_type
    // property is set.
    if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
    {
      newSuite = getSpecificTestMethods(AuthoritySubfieldTagTest.class);
    }

    // Wraps the suite in UtilTestSetup and keeps it in the static field before returning it. This
    // assignment is what makes setup.createAuthorityMarc usable in every test.
    setup = new UtilTestSetup(newSuite);
    return setup;
  }

}
