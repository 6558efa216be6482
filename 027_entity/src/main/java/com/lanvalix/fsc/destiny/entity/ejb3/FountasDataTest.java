/*
 * Exercises the FountasData entity against a live database through JUnit. Each test fills a
 * FountasDataHeadingsVO, creates the entity from it, and checks the stored fields, its
 * FountasHeadings rows or its FountasBibMasterJoin rows with COUNT queries. Bibs are built first
 * as BibMarc records with title, author and standard-number tags, and the tests then expect
 * creation to link the entity to each bib that shares an LCCN or ISBN with it. The static setup
 * wrapper, made in suite(), supplies the connection and, between trackAdds and removeAdds, keeps
 * track of test objects such as bibs, test records and system properties. Cleanup runs in finally
 * blocks and swallows its own failures, so a cleanup error never replaces the real assertion
 * failure.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.entity.data.TestFountas;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibBase;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class FountasDataTest
  extends DestinyTestCase 
{
  
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  
  /**
   * Shared by every test for its database connection and tracked test data. It is null until
   * suite() assigns it, so a test method run without going through suite() fails on its first use
   * of setup.
   */
  private static EntityTestSetup setup = null;
  
  public FountasDataTest(String Name_) 
  {
    super(Name_);
  }

  public void setUp() throws Exception 
  {
    super.setUp();
  }
        
  public void tearDown() throws Exception {
    super.tearDown();
  }
  
  /**
   * Round-trips every field set on the value object through create. It then removes the entity and
   * requires findByPrimaryKey to throw FinderException for the saved ID.
   */
  public void testCreateAndRemoveFountas()
    throws Exception
  {
    FountasData qd = null;
    Long fountasID = null;
    FountasDataHeadingsVO qdhValue = FountasDataHeadingsVO.getInstance();
    try {
      qdhValue.setAuthor("Harbor, Sam");
      qdhValue.setFountasLevel("I");
      qdhValue.setFountasNumber("FP101");
      qdhValue.setGenre("BG");
      qdhValue.setAllowTitleAuthor(false);
      qdhValue.setPublisher("Publishing");
      qdhValue.setTitle("Cool Book Title");
      qdhValue.setWords("37");
      
      // create stores the entity from the value object, and the getters checked next read back
      // from the created entity, not from qdhValue.
      qd = FountasData.create(qdhValue);
      fountasID = qd.getFountasID();
      assertEquals("Author", qdhValue.getAuthor(), qd.getAuthor());
      assertEquals("Title", qdhValue.getTitle(), qd.getTitle());
      assertEquals("Publisher", qdhValue.getPublisher(), qd.getPublisher());
      assertEquals("FLevel", qdhValue.getFountasLevel(), qd.getFountasLevel());
      assertEquals("FNumber", qdhValue.getFountasNumber(), qd.getFountasNumber());
      assertEquals("Genre", qdhValue.getGenre(), qd.getGenre());
      assertEquals("Words", qdhValue.getWords(), qd.getWords());
      // The test pins level "I" to sortable value 10, so a change to that level mapping breaks
      // this assertion.
      assertEquals("FLevel Sortable", 10, qd.getFountasLevelSortable());
      
      qd.remove();
      try {
        FountasData.findByPrimaryKey(fountasID);
        // Reached only if the finder still returns the removed row.
        fail("FountasData should have been removed");
      } catch(FinderException ex) {
        //Satisfactory
      }
    } finally {
      try {
        // Runs even after the earlier remove succeeded, so it normally throws and is ignored. If
        // create threw, qd is null and that NullPointerException is ignored too, which leaves the
        // original failure to be reported.
        qd.remove();
      } catch(Exception ex) {
        //forget anything bad
      }
    }
    
  }

  /**
   * Verify that when creating a Fountas test with 
   * AllowTitleAuthor=true and the LIMIT_TITLEAUTHOR_QUIZ_MATCHING system 
   * property=false, a Title/Author heading is added to the quiz when 
   * AllowTitleAuthor is true and not added when it is false.
   * @throws Exception on test error
   */
  public void testCreateFountasAllowTitleAuthorRespectsFalseSystemProperty() 
    throws Exception 
  {
    FountasData qd = null;
      
    // The property only takes effect once setup.add below registers it. removeAdds in the finally
    // block undoes it, together with anything else added after trackAdds.
    TestSystemProperty propFalse 
      = new TestSystemProperty(
        "LIMIT_TITLEAUTHOR_QUIZ_MATCHING", "false"
      );

    FountasDataHeadingsVO qdhValue = FountasDataHeadingsVO.getInstance();
    qdhValue.setAuthor("Harbor, Sam");
    qdhValue.setFountasLevel("I");
    qdhValue.setFountasNumber("FP101");
    qdhValue.setGenre("BG");
    qdhValue.setAllowTitleAuthor(true);
    qdhValue.setPublisher("Publishing");
    qdhValue.setTitle("Cool Book Title");
    qdhValue.setWords("37");
    // The standard number keeps the headings count above zero even when the Title/Author heading
    // is left out in the second half of the test.
    qdhValue.addStandardNumber(new ISBN("9780441020812")); // add some random one
    // Supplies the data for the Title/Author heading, stored with TagNumber 2000, whose presence
    // or absence the assertions count.
    qdhValue.addTitleAuthor(qdhValue.getTitle(), qdhValue.getAuthor());

    try {
      // trackAdds must come before add so that the property is recorded and later undone by
      // removeAdds.
      setup.trackAdds();
      setup.add(propFalse);
      
      // The test Fountas itself
      qd = FountasData.create(qdhValue);
      // The COUNT queries read the fountasheadings table directly through setup's connection, so
      // they check what create actually stored, not what the entity reports.
      assertTrue("Should be some headings", 0L < DbUtil.getQueryCount(
        setup.getConnection(), "SELECT COUNT(*) FROM fountasheadings"
        + " WHERE fountasID = " + qd.getFountasID()
      ));
      // With the limit property false, the AllowTitleAuthor flag alone decides: true gives exactly
      // one TagNumber 2000 heading.
      assertEquals("Should be a Title/Author heading when "
        + "AllowTitleAuthor is true", 1L, DbUtil.getQueryCount(
          setup.getConnection(), "SELECT COUNT(*) FROM fountasheadings"
          + " WHERE fountasID = " + qd.getFountasID()
          + " AND TagNumber = 2000"
      ));      
      
      // Re-create the test Fountas with AllowTitleAuthor=false
      qd.remove();
      // The same value object is reused, so the ISBN and title/author data stay and only the flag
      // differs between the two creates.
      qdhValue.setAllowTitleAuthor(false);
      qd = FountasData.create(qdhValue);
      assertTrue("Should be some headings", 0L < DbUtil.getQueryCount(
        setup.getConnection(), "SELECT COUNT(*) FROM fountasheadings"
        + " WHERE fountasID = " + qd.getFountasID()
      ));
      assertEquals("Should not be a Title/Author heading when "
        + "AllowTitleAuthor is false", 0L, DbUtil.getQueryCount(
          setup.getConnection(), "SELECT COUNT(*) FROM fountasheadings"
          + " WHERE fountasID = " + qd.getFountasID()
          + " AND TagNumber = 2000"
      ));      
      
      qd.remove();
      
      
    } finally {
      try {
        // qd was already removed at the end of the try, so this normally throws and is ignored. It
        // only does real work when an assertion failed before that point.
        qd.remove();
      } catch(Exception ex) {
        // Forget anything bad
      }
      setup.removeAdds();
    }
  }
  

  /**
   * Verify that when creating a Fountas test with 
   * AllowTitleAuthor=true and the LIMIT_TITLEAUTHOR_QUIZ_MATCHING system 
   * property=true, a Title/Author heading is not added to the quiz as matching
   * by Title/Author is not allowed when LIMIT_TITLEAUTHOR_QUIZ_MATCHING=true.
   * @throws Exception on test error
   */
  public void testCreateFountasAllowTitleAuthorRespectsTrueSystemProperty() 
    throws Exception 
  {
    FountasData qd = null;
    
    TestSystemProperty propFalse 
      = new TestSystemProperty(
        "LIMIT_TITLEAUTHOR_QUIZ_MATCHING", "true"
      );

    FountasDataHeadingsVO qdhValue = FountasDataHeadingsVO.getInstance();
    qdhValue.setAuthor("Harbor, Sam");
    qdhValue.setFountasLevel("I");
    qdhValue.setFountasNumber("FP101");
    qdhValue.setGenre("BG");
    qdhValue.setAllowTitleAuthor(true);
    qdhValue.setPublisher("Publishing");
    qdhValue.setTitle("Cool Book Title");
    qdhValue.setWords("37");
    qdhValue.addStandardNumber(new ISBN("9780441020812")); // add some random one
    qdhValue.addTitleAuthor(qdhValue.getTitle(), qdhValue.getAuthor());

    try {
      setup.trackAdds();
      setup.add(propFalse);
      
      // The test Fountas itself
      qd = FountasData.create(qdhValue);
      assertTrue("Should be some headings", 0L < DbUtil.getQueryCount(
        setup.getConnection(), "SELECT COUNT(*) FROM fountasheadings"
          + " WHERE fountasID = " + qd.getFountasID()
      ));
      // With the limit property true, no TagNumber 2000 heading is stored even though
      // AllowTitleAuthor is true. This is the one outcome that differs from the previous test.
      assertEquals("Should not be a Title/Author heading when "
        + "AllowTitleAuthor is true", 0L, DbUtil.getQueryCount(setup
          .getConnection(), "SELECT COUNT(*) FROM fountasheadings"
            + " WHERE fountasID = " + qd.getFountasID()
            + " AND TagNumber = 2000"
      ));
      
      // Re-create the test Fountas with AllowTitleAuthor=false
      qd.remove();
      qdhValue.setAllowTitleAuthor(false);
      qd = FountasData.create(qdhValue);
      assertTrue("Should be some headings", 0L < DbUtil.getQueryCount(
        setup.getConnection(), "SELECT COUNT(*) FROM fountasheadings"
          + " WHERE fountasID = " + qd.getFountasID()
      ));
      // A false flag gives no Title/Author heading under either property value.
      assertEquals("Should not be a Title/Author heading when "
        + "AllowTitleAuthor is false", 0L, DbUtil.getQueryCount(setup
          .getConnection(), "SELECT COUNT(*) FROM fountasheadings"
            + " WHERE fountasID = " + qd.getFountasID()
            + " AND TagNumber = 2000"
      ));      
      
      qd.remove();
      
      
    } finally {
      try {
        qd.remove();
      } catch(Exception ex) {
        // Forget anything bad
      }
      setup.removeAdds();
    }
  }

  
  /**
   * Invalid ISBN, LCCN and ISSN values must neither stop create nor be stored as headings.
   */
  public void testCreateAndRemoveFountasWithInvalidStandardNumbers()
    throws Exception
  {
    FountasData qd = null;
    FountasDataHeadingsVO qdhValue = FountasDataHeadingsVO.getInstance();
    try {
      qdhValue.setAuthor("Harbor, Sam");
      qdhValue.setFountasLevel("I");
      qdhValue.setFountasNumber("FP101");
      qdhValue.setGenre("BG");
      qdhValue.setAllowTitleAuthor(false);
      qdhValue.setPublisher("Publishing");
      qdhValue.setTitle("Cool Book Title");
      qdhValue.setWords("37");
      
      ISBN invalidISBN = new ISBN("00001");
      qdhValue.addStandardNumber(invalidISBN);
      LCCN invalidLCCN = new LCCN("00000");
      qdhValue.addStandardNumber(invalidLCCN);
      ISSN invalidISSN = new ISSN("00002");
      qdhValue.addStandardNumber(invalidISSN);
      
      qd = FountasData.create(qdhValue);
      // Tags 10, 20 and 22 are the LCCN, ISBN and ISSN tag numbers passed to StandardNumberFactory
      // elsewhere in this class. Zero rows means all three invalid numbers were dropped.
      assertEquals("Should be no ISBN headings", 0L, DbUtil.getQueryCount(
        setup.getConnection(), "SELECT COUNT(*) FROM fountasheadings"
        + " WHERE fountasID = " + qd.getFountasID()
        + " AND TagNumber IN (10, 20, 22)"
      ));
      
    } finally {
      try {
        // If create threw, qd is null, and the resulting exception is swallowed like any other
        // cleanup failure.
        qd.remove();
      } catch(Exception ex) {
        //forget anything bad
      }
    }
    
  }
  
  public void testCreateFountasHeadings()
    throws Exception
  {
    FountasData qd = null;
    Long fountasID = null;
    FountasDataHeadingsVO qdhValue = FountasDataHeadingsVO.getInstance();

    // Expected stored forms: ISSN "1077-7199" loses its hyphen and becomes "10777199", and LCCN
    // "95-156543" loses its hyphen and gains three leading spaces, giving "   95156543". The
    // TagData assertions below compare against exactly these strings.
    ISBN isbn = new ISBN("0-937175-59-5");
    final String ISSN = "1077-7199";
    final String NORMALIZED_ISSN = "10777199";
    final String LCCN = "95-156543";
    final String NORMALIZED_LCCN = "   95156543";

    try {
      qdhValue.addStandardNumber(isbn);
      // Factory tag 22 yields the ISSN and tag 10 the LCCN, matching the TagNumber values queried
      // later.
      qdhValue.addStandardNumber(
          StandardNumberFactory.create(22, ISSN));
      qdhValue.addStandardNumber(
          StandardNumberFactory.create(10, LCCN));

      qdhValue.setAuthor("Harbor, Sam");
      qdhValue.setFountasLevel("I");
      qdhValue.setFountasNumber("FP101");
      qdhValue.setGenre("BG");
      qdhValue.setAllowTitleAuthor(false);
      qdhValue.setPublisher("Publishing");
      qdhValue.setTitle("Cool Book Title");
      qdhValue.setWords("37");

      // just to test getMatchFields()
      Collection col = qdhValue.getMatchFields();
      // next() throws NoSuchElementException on an empty collection. This call therefore fails the
      // test if the value object reports no match fields after three standard numbers were added.
      col.iterator().next();
      
      qd = FountasData.create(qdhValue);
      fountasID = qd.getFountasID();

      String sql = "SELECT COUNT(*) FROM FountasHeadings"
          + " WHERE FountasID=" + fountasID;
      // Exactly three rows are expected. AllowTitleAuthor is false, so no Title/Author heading is
      // added to the three standard-number headings.
      assertEquals("Check that we added all of the std numbers", 3L,
          DbUtilCommon.getQueryCount(setup.getConnection(), sql));

      // The ISBN is expected in the form getSortableExtended returns, not as typed with hyphens.
      sql = "SELECT COUNT(*) FROM FountasHeadings"
          + " WHERE FountasID=" + fountasID
          + " AND TagNumber=" + 20
          + " AND TagData='" + isbn.getSortableExtended() + "'";
      assertEquals("Check that the ISBN was added", 1L,
          DbUtilCommon.getQueryCount(setup.getConnection(), sql));

      sql = "SELECT COUNT(*) FROM FountasHeadings"
          + " WHERE FountasID=" + fountasID
          + " AND TagNumber=" + 10
          + " AND TagData='" + NORMALIZED_LCCN + "'";
      assertEquals("Check that the LCCN was added", 1L,
          DbUtilCommon.getQueryCount(setup.getConnection(), sql));

      sql = "SELECT COUNT(*) FROM FountasHeadings"
          + " WHERE FountasID=" + fountasID
          + " AND TagNumber=" + 22
          + " AND TagData='" + NORMALIZED_ISSN + "'";
      assertEquals("Check that the ISSN was added", 1L,
          DbUtilCommon.getQueryCount(setup.getConnection(), sql));

    } finally {
      EJBHelper.removeNoThrow(qd);
    }
  }

  /**
   * The bib is created first and carries the same LCCN as the value object. Creating the entity
   * afterwards must insert one FountasBibMasterJoin row linking the two.
   */
  public void testFountasBibRelationAdded() 
    throws Exception {
    FountasData qd = null;
      Long fountasID = null;
      FountasDataHeadingsVO qdhValue = FountasDataHeadingsVO.getInstance();
      BibMaster bib = null;

    final String AUTHOR = RandomHelper.getAuthorFemale();
    final String TITLE = "Sam rules the world with Lee: Vol. " + RandomHelper
        .getDigitOfPI();
    final String LCCN = "99-2923";
    try {
      qdhValue.addStandardNumber(StandardNumberFactory.create(10, LCCN));

      BibMarc marc = new BibMarc();
      // Standard MARC tags are used here: 245 is the title statement, 100 the personal-name main
      // entry and 010 the LCCN.
      marc.addTag(marc.createSubfieldTag(245, '1', '0',
                                         new Subfield('a', TITLE)));
      marc.addTag(marc.createSubfieldTag(100, ' ', ' ',
          new Subfield('a', AUTHOR)));
      marc.addTag(
          marc.createSubfieldTag(10, ' ', ' ',
                                 new Subfield('a', LCCN)));

      bib = BibMaster.createBibMaster();
      bib.updateMARCData(marc);

      // The reference returned by update replaces bib, and both the join query and the cleanup use
      // it.
      bib = EJBHelper.update(bib);

      qdhValue.setAuthor(AUTHOR);
      qdhValue.setFountasLevel("I");
      qdhValue.setFountasNumber("FP101");
      qdhValue.setGenre("BG");
      qdhValue.setAllowTitleAuthor(false);
      qdhValue.setPublisher("Publishing");
      qdhValue.setWords("37");

      qdhValue.setTitle(TITLE);

      qd = FountasData.create(qdhValue);
      fountasID = qd.getFountasID();

      String sql = "SELECT COUNT(*) FROM FountasBibMasterJoin"
          + " WHERE FountasID=" + fountasID
          + " AND BibID=" + bib.getBibID();
      assertEquals("Fountas and bibmaster should be related", 1L,
          DbUtilCommon.getQueryCount(setup.getConnection(), sql));
    }
    finally {
      EJBHelper.removeNoThrow(qd);
      EJBHelper.removeNoThrow(bib);
    }
  }
  
  /**
   * Checks that creating an entity linked to a bib clears that bib's stored version. The version
   * is set to 1 and read back, and after create it must read as null. The second half repeats this
   * for a bib of type EBOOK with a different LCCN, so both BOOK and EBOOK bibs are covered.
   */
  public void testFountasCreateUpdatesMcFeelyVersion()
      throws Exception {
    FountasData qd = null;
    FountasData qd2 = null;
    FountasDataHeadingsVO qdhValue = FountasDataHeadingsVO.getInstance();
    FountasDataHeadingsVO qdhValue2 = FountasDataHeadingsVO.getInstance();
    BibMaster bib = null;
    BibMaster bib2 = null;

    final String AUTHOR = RandomHelper.getAuthorFemale();
    final String TITLE = "Tom rules the world with Lee: Vol. " + RandomHelper
        .getDigitOfPI();
    final String LCCN = "99-2923";
    final String LCCN2 = "88-2923";
    try {
      qdhValue.addStandardNumber(StandardNumberFactory.create(10, LCCN));

      BibMarc marc = new BibMarc(BibType.Type.BOOK);
      marc.addTag(marc.createSubfieldTag(245, '1', '0',
                                         new Subfield('a', TITLE)));
      marc.addTag(marc.createSubfieldTag(100, ' ', ' ',
          new Subfield('a', AUTHOR)));
      marc.addTag(
          marc.createSubfieldTag(10, ' ', ' ',
                                 new Subfield('a', LCCN)));

      bib = BibMaster.createBibMaster();
      bib.updateMARCData(marc);
      bib = EJBHelper.update(bib);

      Long setVersion = 1L;
      // The version helper is keyed on this document ID, so set and get must both use it.
      String documentId = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(setup.getConnection(),bib.getBibID());
      UniversalDiscoveryMcFeelyVersionHelper
              .setMarcSiteInfoVersion(documentId, setVersion);
      Long version = UniversalDiscoveryMcFeelyVersionHelper
              .getMarcSiteInfoVersion(documentId);

      // Confirms the set took effect, so the null read after create can only come from create.
      assertEquals("Version", setVersion, version);

      qdhValue.setAuthor(AUTHOR);
      qdhValue.setFountasLevel("I");
      qdhValue.setFountasNumber("FP101");
      qdhValue.setGenre("BG");
      qdhValue.setAllowTitleAuthor(false);
      qdhValue.setPublisher("Publishing");
      qdhValue.setWords("37");
      qdhValue.setTitle(TITLE);

      qd = FountasData.create(qdhValue);

      version = UniversalDiscoveryMcFeelyVersionHelper
              .getMarcSiteInfoVersion(documentId);

      // Null rather than 1 shows that creating the entity for a matching bib reset that bib's
      // version.
      assertNull("No Version", version);

      // LCCN2 differs from LCCN, so this value object shares its standard number with bib2 and not
      // with the first bib.
      qdhValue2.addStandardNumber(StandardNumberFactory.create(10, LCCN2));

      BibMarc marc2 = new BibMarc(BibType.Type.EBOOK);
      marc2.addTag(marc.createSubfieldTag(245, '1', '0',
                                           new Subfield('a', TITLE)));
      marc2.addTag(marc.createSubfieldTag(100, ' ', ' ',
          new Subfield('a', AUTHOR)));
      marc2.addTag(
          marc.createSubfieldTag(10, ' ', ' ',
                                 new Subfield('a', LCCN2)));

      bib2 = BibMaster.createBibMaster();
      bib2.updateMARCData(marc2);
      bib2 = EJBHelper.update(bib2);

      String documentId2 = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(setup.getConnection(),bib2.getBibID());
      UniversalDiscoveryMcFeelyVersionHelper
              .setMarcSiteInfoVersion(documentId2, setVersion);
      version = UniversalDiscoveryMcFeelyVersionHelper
              .getMarcSiteInfoVersion(documentId2);

      assertEquals("Version", setVersion, version);

      qdhValue2.setAuthor(AUTHOR);
      qdhValue2.setFountasLevel("I");
      qdhValue2.setFountasNumber("FP101");
      qdhValue2.setGenre("BG");
      qdhValue2.setAllowTitleAuthor(false);
      qdhValue2.setPublisher("Publishing");
      qdhValue2.setWords("37");
      qdhValue2.setTitle(TITLE);

      qd2 = FountasData.create(qdhValue2);

      version = UniversalDiscoveryMcFeelyVersionHelper
              .getMarcSiteInfoVersion(documentId2);

      assertNull("No Version", version);
    }
    finally {
      EJBHelper.removeNoThrow(qd);
      EJBHelper.removeNoThrow(qd2);
      EJBHelper.removeNoThrow(bib);
      EJBHelper.removeNoThrow(bib2);
    }
  }

  
  /**
   * One entity carrying both an LCCN and an ISBN must be joined to three bibs: one with only the
   * LCCN, one with only the ISBN, and one with both. This shows that a single shared standard
   * number is enough for a link. Removing the entity must then delete its headings and every join
   * row.
   */
  public void testFountasBibMultipleRelationsAddedAndCascadingDelete()
    throws Exception
  {
    FountasData qd = null;
    Long fountasID = null;
    FountasDataHeadingsVO qdhValue = FountasDataHeadingsVO.getInstance();
    BibMaster[] bib = new BibMaster[3];
    
    final String AUTHOR = RandomHelper.getAuthorFemale();
    final String TITLE = "Sam rules the world with Lee: Vol. " + RandomHelper.getDigitOfPI();
    final String LCCN = "99-2923";
    final String ISBN = "1-893115-02-X";
    
    try 
    { 
      qdhValue.addStandardNumber(
        StandardNumberFactory.create(10, LCCN));
      qdhValue.addStandardNumber(
        StandardNumberFactory.create(20, ISBN));
      
      //create 3 bibs
      //1. with LCCN
      BibMarc marc = new BibMarc();
      marc.addTag(marc.createSubfieldTag(245,'1','0', 
          new Subfield('a',TITLE)));
      marc.addTag(marc.createSubfieldTag(100,' ',' ', 
          new Subfield('a',AUTHOR)));
      marc.addTag(marc.createSubfieldTag(10,' ',' ', 
          new Subfield('a',LCCN)));
      
      bib[0] = BibMaster.createBibMaster();
      bib[0].updateMARCData(marc);
      
      bib[0] = EJBHelper.update(bib[0]);
      
      //2. with ISBN
      marc = new BibMarc();
      marc.addTag(marc.createSubfieldTag(245,'1','0', 
          new Subfield('a',TITLE)));
      marc.addTag(marc.createSubfieldTag(100,' ',' ', 
          new Subfield('a',AUTHOR)));
      marc.addTag(marc.createSubfieldTag(20,' ',' ', 
          new Subfield('a',ISBN)));
      
      bib[1] = BibMaster.createBibMaster();
      bib[1].updateMARCData(marc);
      
      bib[1] = EJBHelper.update(bib[1]);
      
      //3. with LCCN and ISBN
      marc = new BibMarc();
      marc.addTag(marc.createSubfieldTag(245,'1','0', 
          new Subfield('a',TITLE)));
      marc.addTag(marc.createSubfieldTag(100,' ',' ', 
          new Subfield('a',AUTHOR)));
      marc.addTag(marc.createSubfieldTag(10,' ',' ', 
          new Subfield('a',LCCN)));
      marc.addTag(marc.createSubfieldTag(20,' ',' ', 
          new Subfield('a',ISBN)));

      bib[2] = BibMaster.createBibMaster();
      bib[2].updateMARCData(marc);
      
      bib[2] = EJBHelper.update(bib[2]);
      
      //now create the fountas
      qdhValue.setAuthor(AUTHOR);
      qdhValue.setFountasLevel("I");
      qdhValue.setFountasNumber("FP101");
      qdhValue.setGenre("BG");
      qdhValue.setAllowTitleAuthor(false);
      qdhValue.setPublisher("Publishing");
      qdhValue.setWords("37");
      
      qdhValue.setTitle(TITLE);
      
      qd = FountasData.create(qdhValue);
      // The ID is saved because the join and heading queries still need it after the entity is
      // removed.
      fountasID = qd.getFountasID();
      
      String sql = "SELECT COUNT(*) FROM FountasBibMasterJoin" +
        " WHERE FountasID=" + fountasID +
        " AND BibID=" + bib[0].getBibID();
      assertEquals("Fountas and bibmaster should be related", 1L,
        DbUtilCommon.getQueryCount(setup.getConnection(), sql));
      
      sql = "SELECT COUNT(*) FROM FountasBibMasterJoin" +
        " WHERE FountasID=" + fountasID +
        " AND BibID=" + bib[1].getBibID();
      assertEquals("Fountas and bibmaster should be related", 1L,
        DbUtilCommon.getQueryCount(setup.getConnection(), sql));
      
      sql = "SELECT COUNT(*) FROM FountasBibMasterJoin" +
        " WHERE FountasID=" + fountasID +
        " AND BibID=" + bib[2].getBibID();
      assertEquals("Fountas and bibmaster should be related", 1L,
        DbUtilCommon.getQueryCount(setup.getConnection(), sql));
      
      //now make sure if we remove the fountas, the bib relation is deleted
      qd.remove();
      // Clearing qd stops the finally block from removing the entity a second time.
      qd = null;
      
      //headings
      sql = "SELECT COUNT(*) FROM FountasHeadings" +
        " WHERE FountasID=" + fountasID;
      // Both remaining queries filter by the saved fountasID, because the removed entity can no
      // longer be asked for it.
      assertEquals("The heading should have been deleted", 0L,
        DbUtilCommon.getQueryCount(setup.getConnection(), sql));
      
      //join
      sql = "SELECT COUNT(*) FROM FountasBibMasterJoin" +
        " WHERE FountasID=" + fountasID;
      assertEquals("The bibMasterJoin records should have been deleted", 0L,
        DbUtilCommon.getQueryCount(setup.getConnection(), sql));
      
    } finally 
    {
      EJBHelper.removeNoThrow(qd);
      EJBHelper.removeNoThrow(bib[0]);
      EJBHelper.removeNoThrow(bib[1]);
      EJBHelper.removeNoThrow(bib[2]);
    }
  }
  
  /**
   * tbib gets LCCN 99-2923 and tbib2 gets LCCN 95-156543, and neither gets an ISBN tag. Of the
   * four test records, tq1 and tq5 carry 99-2923, tq2 carries 95-156543, and tq4 carries only an
   * ISBN. So findByBibID must return tq1 and tq5 for tbib, tq2 alone for tbib2, and tq4 for
   * neither.
   */
  public void testFindByBibID() throws Exception {
    final String AUTHOR = RandomHelper.getAuthorFemale();
    final String TITLE = "Sam rules the world with Lee: Vol. " + RandomHelper
        .getDigitOfPI();
    final String LCCN = "99-2923";
    final String ISBN = "1-893115-02-X";

    final String AUTHOR2 = RandomHelper.getAuthorMale();
    final String TITLE2 = "Max rules the world with Lee: Vol. " + RandomHelper
        .getDigitOfPI();
    final String LCCN2 = "95-156543";
    final String ISBN2 = "1-861005-06-7";

    try {
      setup.trackAdds();

      TestBib tbib = new TestBib();
      setup.add(tbib);
      
      // TestBib makes its own bib, which is looked up here so its MARC data can be replaced with
      // the title, author and LCCN this test matches on.
      BibMaster bib = BibMaster.findByPrimaryKey(tbib.getBibID());
      BibMarc marc = new BibMarc();
      marc.addTag(marc.createSubfieldTag(245,'1','0', 
          new Subfield('a',TITLE)));
      marc.addTag(marc.createSubfieldTag(100,' ',' ', 
          new Subfield('a',AUTHOR)));
      marc.addTag(marc.createSubfieldTag(10,' ',' ',
                                         new Subfield('a',
          "99-2923")));
      
      bib.updateMARCData(marc);
      bib = EJBHelper.update(bib);
      
      //quiz1
      TestFountas tq1 =
        TestFountas.makeFountas(
            TITLE,
            AUTHOR,
            "Pub",
            "I",
            "RE",
            "33+",
            true,
            new StandardNumber[] {
            StandardNumberFactory.create(10, "99-2923"),
            StandardNumberFactory.create(20, "1-893115-02-X")}
        );

      // Adding the record through setup makes removeAdds in the finally block remove it with the
      // bibs.
      setup.add(tq1);
      
      //bib
      TestBib tbib2 = new TestBib();
      setup.add(tbib2);
      
      bib = BibMaster.findByPrimaryKey(tbib2.getBibID());
      marc = new BibMarc();
      marc.addTag(marc.createSubfieldTag(245,'1','0', 
          new Subfield('a',TITLE2)));
      marc.addTag(marc.createSubfieldTag(100,' ',' ', 
          new Subfield('a',AUTHOR2)));
      marc.addTag(marc.createSubfieldTag(10,' ',' ', 
          new Subfield('a',"95-156543")));
      bib.updateMARCData(marc);
      bib = EJBHelper.update(bib);
      
      //quiz2
      TestFountas tq2 =
        TestFountas.makeFountas(
            TITLE2,
            AUTHOR2,
            "Pub2",
            "E",
            "GR",
            "28",
            true,
            new StandardNumber[] {
            StandardNumberFactory.create(10, "95-156543"),
            StandardNumberFactory.create(20, "1-861005-06-7")}
        );

      setup.add(tq2);
      
      //quiz4
      TestFountas tq4 =
        TestFountas.makeFountas(
            TITLE,
            AUTHOR,
            "Pub4",
            "A",
            "XX",
            "1",
            true,
            new StandardNumber[] {
            StandardNumberFactory.create(20, "1-893115-02-X")}
        );

      setup.add(tq4);

      //quiz5
      TestFountas tq5 =
        TestFountas.makeFountas(
            TITLE,
            AUTHOR,
            "Pub5",
            "Z",
            "AA",
            "5",
            true,
            new StandardNumber[] {
            StandardNumberFactory.create(10, "99-2923")}
        );

      setup.add(tq5);
      

      //now do the finds
      Collection coll = FountasData.findByBibID(tbib.getBibID());
      // Size 2, together with containsAll below, pins the result to exactly tq1 and tq5, since
      // containsAll alone would also accept extra entries.
      assertEquals("Incorrect number of quizes returned.", 2, coll.size());
      Collection expected = new ArrayList();
      expected.add(tq1.getFountasID());
      expected.add(tq5.getFountasID());
      Collection actual = new ArrayList();
      for (Iterator iter = coll.iterator(); iter.hasNext(); ) {
        Long element = ( (FountasData) iter.next()).getFountasID();
        actual.add(element);
      }
      assertTrue("Incorrect quiz found.", actual.containsAll(expected));

      coll = FountasData.findByBibID(tbib2.getBibID());
      assertEquals("Incorrect number of quizes returned.", 1, coll.size());
      // With exactly one element, iteration order does not matter here.
      FountasData qdFound = (FountasData) coll.iterator().next();
      assertEquals("Incorrect quiz found.", tq2.getFountasID(),
                   qdFound.getFountasID());
    }
    finally {
      setup.removeAdds();
    }

  }

  /**
   * Three records at levels Z, U and WB are linked to one bib in that order. The finder must
   * return them as WB, U, Z, which is neither creation order nor plain string order of the level
   * codes, so this test pins the finder's sort.
   */
  public void testFindByBibIDOrder() throws Exception {
    try {
      setup.trackAdds();

      TestBib bib = new TestBib();
      setup.add(bib);

      TestFountas[] tf1 = TestFountas.createArray(new TestBibBase[]{bib});
      tf1[0].setFountasLevel("Z");
      setup.add(tf1);

      TestFountas[] tf2 = TestFountas.createArray(new TestBibBase[]{bib});
      tf2[0].setFountasLevel("U");
      setup.add(tf2);

      TestFountas[] tf3 = TestFountas.createArray(new TestBibBase[]{bib});
      tf3[0].setFountasLevel("WB");
      setup.add(tf3);

      Collection<FountasData> fd = FountasData.findByBibID(bib.getBibID());
      Long[] expected = {tf3[0].getFountasID(), tf2[0].getFountasID(),
                        tf1[0].getFountasID()};
      assertEquals("Wrong number of records", expected.length, fd.size());

      Iterator<FountasData> iter = fd.iterator();
      int i = 0;
      // Elements are compared position by position, so any change in the finder's ordering fails
      // with the index of the first mismatch.
      while (iter.hasNext()) {
        FountasData f = iter.next();
        assertEquals("Wrong element in position " + i, expected[i],
                     f.getFountasID());
        i++;
      }
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Two entities are created so that each lookup must return the right one of two rows, not just
   * any row.
   */
  public void testFindByPrimaryKey() 
    throws Exception 
  {
    FountasData qd = null;
    Long fountasID = null;
    FountasDataHeadingsVO qdhValue = FountasDataHeadingsVO.getInstance();
    FountasData qd2 = null;
    Long fountasID2 = null;
    FountasDataHeadingsVO qdhValue2 = FountasDataHeadingsVO.getInstance();
    
    try 
    { 
      qdhValue.setAuthor("Me and you");
      qdhValue.setFountasLevel("I");
      qdhValue.setFountasNumber("FP101");
      qdhValue.setGenre("BG");
      qdhValue.setAllowTitleAuthor(false);
      qdhValue.setPublisher("Publishing");
      qdhValue.setWords("37");
      qdhValue.setTitle("who did this");
      
      qd = FountasData.create(qdhValue);
      fountasID = qd.getFountasID();
      
      //fountas2
      qdhValue2.setAuthor("Me and you2");
      qdhValue2.setFountasLevel("I");
      qdhValue2.setFountasNumber("FP102");
      qdhValue2.setGenre("BG");
      qdhValue2.setAllowTitleAuthor(false);
      qdhValue2.setPublisher("Publishing");
      qdhValue2.setWords("37");
      qdhValue2.setTitle("who did this2");
      
      qd2 = FountasData.create(qdhValue2);
      fountasID2 = qd2.getFountasID();

      //now find them
      FountasData foundQD = FountasData.findByPrimaryKey(qd.getFountasID());
      assertEquals(
        "Did not found the right fountas!",
        fountasID, foundQD.getFountasID());
      
      foundQD = FountasData.findByPrimaryKey(qd2.getFountasID());
      assertEquals(
        "Did not found the right fountas!",
        fountasID2, foundQD.getFountasID());
    } finally 
    {
      EJBHelper.removeNoThrow(qd);
      EJBHelper.removeNoThrow(qd2);
    }
  }
  
  /**
   * Configures logging first, then hands this class name to the test runner so the tests can run
   * outside a build.
   */
  public static void main (String [] args)
  {
    DestinyConfigurator.configure();
    String [] testCaseName = { FountasDataTest.class.getName() };  
    DestinyTestRunner.main (testCaseName);
  }
  
  /**
   * Wraps the tests in one EntityTestSetup and stores it in the static field that every test
   * reads. The returned wrapper, not the bare suite, must be what runs, or setup's connection and
   * tracking are never available.
   */
  public static Test suite ()
  {
    String testType
        = System.getProperty("test_type");

    TestSuite newSuite
      = new TestSuite();

    //if they passed in a test type, then we're probably just using the suite
    // to be instantiated - so run all tests
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
    {
      // A new TestSuite holds no tests, so countTestCases() is 0 and this branch always runs
      // whatever test_type holds. getSpecificTestMethods then supplies the tests.
      newSuite = getSpecificTestMethods(FountasDataTest.class);
    }

    // Must happen before any test method runs, since every test reads setup.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }
}
