/*
 * Checks the static extractors on LanvalixTitlewaveSpecs against small BibMarc book records built
 * in memory. Each test adds a title tag plus the control-number tags an extractor reads (010, 020,
 * 022, 024, 035), mixed with tags it must skip. It then compares the result with a comma-joined
 * string in tag insertion order. The expected strings record the normalizing each extractor must
 * do: stripping a parenthesized prefix, removing hyphens, trimming, cutting suffixes and filtering
 * by indicator or by value prefix.
 */
package com.lanvalix.fsc.destiny.util.titlewave;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class LanvalixTitlewaveSpecsTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * JUnit 3 uses the name to pick the test method this instance runs.
   */
  public LanvalixTitlewaveSpecsTest(String name) {
    super(name);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  public void testGetFlrID() throws Exception {
    BibMarc marc = new BibMarc(BibType.Type.BOOK);
    marc.addTag(marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The cat in the hat")));
    marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0-394-80001-X")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(ICrlF)4857N2")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(ICrlF)4857N6")));
    // Both 035 values lose their parenthesized prefix, leaving 4857N2 and 4857N6. These are joined
    // with a comma in the order the tags were added, with no trailing separator.
    assertEquals("4857N2,4857N6", LanvalixTitlewaveSpecs.getFlrIDs(marc));
  }

  public void testGetMarcSN() throws Exception {

    BibMarc marc = new BibMarc(BibType.Type.BOOK);
    marc.addTag(marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The cat in the hat")));
    marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0-394-80001-X")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786974")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)4857N6")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786978")));
    // The extractor is expected to keep only 035 values that start with fol after the prefix is
    // dropped. For example, fol69786974 and fol69786978 are returned, while 4857N6, added between
    // them, is skipped.
    assertEquals("fol69786974,fol69786978", LanvalixTitlewaveSpecs.getMarcSN(marc));
  }

  public void testGetIsbn() throws Exception {
    BibMarc marc = new BibMarc(BibType.Type.BOOK);
    marc.addTag(marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The cat in the hat")));
    marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0-394-80001-X")));
    // The trailing space here is part of the input, so the expected 0060249641 shows the ISBN must
    // be trimmed.
    marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0060249641 ")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786974")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)4857N6")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786978")));
    // 0-394-80001-X loses its hyphens to become 039480001X, and the trimmed second ISBN follows
    // after a comma. The 035 tags contribute nothing.
    assertEquals("039480001X,0060249641", LanvalixTitlewaveSpecs.getIsbns(marc));
  }

  public void testGetLccn() throws Exception {
    BibMarc marc = new BibMarc(BibType.Type.BOOK);
    marc.addTag(marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The cat in the hat")));
    marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94033646 /AC")));
    marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0-394-80001-X")));
    marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0060249641 ")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786974")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)4857N6")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786978")));
    // From 94033646 /AC only the part before the space is expected. The 020 and 035 tags present
    // in the record must not appear in the LCCN result.
    assertEquals("94033646", LanvalixTitlewaveSpecs.getLccns(marc));
  }

  public void testGetIssn() throws Exception {
    BibMarc marc = new BibMarc(BibType.Type.BOOK);
    marc.addTag(marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The cat in the hat")));
    marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94033646 /AC")));
    marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "0394-8005")));
    marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "0060249641 ")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786974")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)4857N6")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786978")));
    // 0394-8005 becomes 03948005, so hyphens are removed from the ISSN just as from the ISBN. The
    // 010 and 020 tags are ignored.
    assertEquals("03948005", LanvalixTitlewaveSpecs.getIssns(marc));
  }

  public void testGetEan() throws Exception {
    BibMarc marc = new BibMarc(BibType.Type.BOOK);
    marc.addTag(marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The cat in the hat")));
    marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94033646 /AC")));
    marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "03948000")));
    // In these tests, 024 tags with first indicator 3 hold the EAN values and those with indicator
    // 1 hold UPC values; the second indicator is blank throughout.
    marc.addTag(marc.createSubfieldTag(24, '3', ' ', new Subfield('a', "ean586")));
    marc.addTag(marc.createSubfieldTag(24, '3', ' ', new Subfield('a', "ean586xx")));
    marc.addTag(marc.createSubfieldTag(24, '1', ' ', new Subfield('a', "upc5861")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786974")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)4857N6")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786978")));
    // Only the two indicator-3 values are expected, in insertion order. The ean586xx value is kept
    // as it stands, so no length or digit check is expected, and the indicator-1 value upc5861 is
    // left out.
    assertEquals("ean586,ean586xx", LanvalixTitlewaveSpecs.getEans(marc));
  }

  public void testGetUpc() throws Exception {
    BibMarc marc = new BibMarc(BibType.Type.BOOK);
    marc.addTag(marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The cat in the hat")));
    marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "94033646 /AC")));
    marc.addTag(marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', "03948000")));
    marc.addTag(marc.createSubfieldTag(24, '3', ' ', new Subfield('a', "ean586")));
    marc.addTag(marc.createSubfieldTag(24, '1', ' ', new Subfield('a', "upc5861")));
    marc.addTag(marc.createSubfieldTag(24, '1', ' ', new Subfield('a', "upc5864")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786974")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)4857N6")));
    marc.addTag(marc.createSubfieldTag(35, ' ', ' ', new Subfield('a', "(IMchF)fol69786978")));
    // Only the indicator-1 values upc5861 and upc5864 are expected; the indicator-3 value ean586
    // added before them is excluded.
    assertEquals("upc5861,upc5864", LanvalixTitlewaveSpecs.getUpcs(marc));
  }

  public static void main(String[] args) throws Exception {
    // Configuration runs first, then the runner receives only this class's name.
    DestinyConfigurator.configure();
    String[] testCaseName = { LanvalixTitlewaveSpecsTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // An empty, newly made TestSuite is never null and counts zero cases, so this branch always
    // runs, and the result always comes from getSpecificTestMethods for this class.
    if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
      newSuite = getSpecificTestMethods(LanvalixTitlewaveSpecsTest.class);
    }
    return newSuite;
  }
}
