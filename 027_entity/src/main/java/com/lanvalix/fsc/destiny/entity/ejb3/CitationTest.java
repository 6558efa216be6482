/*
 * Tests the Citation entity against a live database through an EntityTestSetup. Each test calls
 * setup.trackAdds, inserts fixture patrons, bibs and lists, and creates citations with
 * EJBHelper.create. It then checks the results through Citation finders or SQL counts on
 * MyListDetail, DigitalContentListDetail and Citation. Finally it calls setup.removeAdds in a
 * finally block, so the inserted rows are removed even when an assertion fails. The tests cover
 * these rules: a cited bib or DCPI record must already be in the target list, a bib is cited only
 * once per list, long text fields are cut on create, and a citation cannot carry both a bib and a
 * DCPI record GUID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Each test uses citation type 0 with bib IDs and type 1 with DCPI record GUIDs, and relies on the
 * static setup that suite() builds.
 */
public final class CitationTest extends DestinyTestCase {

	public CitationTest(String name) {
		super(name);
	}

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Stays null until suite() runs; every test calls methods on it, so running a test method
	 * without going through suite() ends in a NullPointerException.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Setup for method under test.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Teardown for method under test.
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();

	}

	/**
	 * Builds two lists: the first holds both bibs and the second holds only the first bib. It
	 * cites both bibs in the first list and the first bib in the second, then expects a repeat
	 * citation of that bib in the second list to be refused.
	 */
	public void testFindByListID() throws Exception {

		TestSiteMedia site = new TestSiteMedia();
		TestBibAndCopies[] mediaBibs = TestBibAndCopies.createArray(2, new int[] { 1, 1 });
		TestMyList[] myLists = TestMyList.createArray(2);

		CitationVO citation = CitationVO.getInstance();
		CitationVO citation2 = CitationVO.getInstance();
		CitationVO citation3 = CitationVO.getInstance();
		CitationVO citation4 = CitationVO.getInstance();

		Long siteID = null;
		try {
			// Must come before any add so that removeAdds in the finally block knows which rows to
			// delete.
			setup.trackAdds();
			setup.add(site);
			setup.add(mediaBibs[0], site);
			setup.add(mediaBibs[1], site);

			siteID = site.getSiteID();
			// Both lists belong to the new site's admin, so they live under the same site as the
			// bibs.
			myLists[0].setUserID(TestPatron.getSiteAdmin(site).getUserID());
			myLists[1].setUserID(TestPatron.getSiteAdmin(site).getUserID());

			// List contents are set before setup.add persists the lists, because creating a
			// citation is refused when its bib is not already in the target list.
			myLists[0].addBibsToMyList(mediaBibs);
			myLists[1].addToMyList(mediaBibs[0]);
			setup.add(myLists, siteID);

			// Construct the citation pertaining to the first Media
			citation.setBibID(mediaBibs[0].getBibID());
			citation.setListID(myLists[0].getListID());
			citation.setTitle(mediaBibs[0].getTitle());
			// Type 0 is the type that the finder below filters on.
			citation.setCitationType(0);
			EJBHelper.create(citation);

			// Construct the citation pretaining to the second Media
			citation2.setBibID(mediaBibs[1].getBibID());
			citation2.setListID(myLists[0].getListID());
			citation2.setTitle(mediaBibs[1].getTitle());
			citation2.setCitationType(0);
			EJBHelper.create(citation2);
			
			//Construct a citation in a different list 
			citation3.setBibID(mediaBibs[0].getBibID());
			citation3.setListID(myLists[1].getListID());
			citation3.setTitle(mediaBibs[0].getTitle());
			citation3.setCitationType(0);
			// The returned VO is kept because its generated citation ID is needed for the lookup
			// by primary key further down.
			CitationVO cit3 = EJBHelper.create(citation3);
			
			//Construct a citation in a different list already in that list
			citation4.setBibID(mediaBibs[0].getBibID());
			citation4.setListID(myLists[1].getListID());
			citation4.setTitle(mediaBibs[0].getTitle());
			citation4.setCitationType(0);
			// Same bib and list as citation3, so create must throw BaseException; if it returns,
			// fail throws an AssertionFailedError, which this catch does not swallow.
			try {
			  EJBHelper.create(citation4);
			  fail("Should have received a BaseException");
			} catch (BaseException ex) {
			  //expected
			}
			

			
			// Now find all citations by list ID and check the values
			Collection<Citation> col = Citation.findCitationsByListIDAndCitationType(myLists[0].getListID(), 0);
			// Exactly two, because the citation in the second list has a different listID and is
			// filtered out.
			assertEquals(2, col.size());

			Iterator<Citation> iter = col.iterator();
			int i = 0;
			// i indexes mediaBibs, so the loop relies on the finder returning citations in
			// creation order (bib 0, then bib 1); any other order fails the bibID check.
			while (iter.hasNext()) {
				Citation element = iter.next();

				assertEquals(element.getBibID(), mediaBibs[i].getBibID());
				assertEquals(element.getTitle(), mediaBibs[i].getTitle());
				assertEquals(element.getCitationType(), 0);
				assertEquals(element.getListID(), myLists[0].getListID());
				i++;
			}
			
			//check the manually entered bib in the other list now... 
			Citation retrievedCitation = Citation.findByPrimaryKey(cit3.getCitationID());
      // Reads citation3 back by its key to confirm it was stored against the second list and the
      // first bib.
      assertEquals("The ListID from the bean: "
          + retrievedCitation.getListID()
          + "does not equal the ListID from the database: "
          + myLists[1].getListID(), myLists[1].getListID(),
          retrievedCitation.getListID());
      assertEquals("The BibID from the bean: " + retrievedCitation.getBibID()
          + "does not equal the BibID from the database: "
          + mediaBibs[0].getBibID(), mediaBibs[0].getBibID(),
          retrievedCitation.getBibID());
      assertEquals("The Title from the bean: " + retrievedCitation.getTitle()
          + "does not equal the Title from the database: "
          + mediaBibs[0].getTitle(), mediaBibs[0].getTitle(),
          retrievedCitation.getTitle());
			
		} finally {
			setup.removeAdds();
		}
		

			

	}
	
  /**
   * Title, PublisherLocation, Publisher, Author1FirstName, Author1LastName,
   * Author1MiddleInitial, Author2FirstName, Author2LastName,
   * Author2MiddleInitial, Author3FirstName, Author3LastName,
   * Author3MiddleInitial, CopyrightYear, DateOfComposition, Medium
   * 
   * @throws Exception
   * 
   */
  public void testFieldTruncation() throws Exception {
    // Gives every length-limited field a value far longer than its limit, then checks that create
    // stored only the leading characters.
    TestBibAndCopy bibCopy = new TestBibAndCopy();
    TestMyList myList = TestMyList.getInstance();
    CitationVO citation = CitationVO.getInstance();

    Long citationPrimaryKey = null;

    try {
      // Starts tracking before the bib and list are added, so cleanup covers them.
      setup.trackAdds();

      // 5000 random characters exceeds every limit asserted below; Medium gets 500, which still
      // exceeds its limit of 50.
      String TITLE = RandomHelper.getChars(5000);
      String PUB = RandomHelper.getChars(5000);
      String PUB_LOC = RandomHelper.getChars(5000);
      String AUTH1_FIRST = RandomHelper.getChars(5000);
      String AUTH1_LAST = RandomHelper.getChars(5000);
      String AUTH1_MID = RandomHelper.getChars(5000);
      String AUTH2_FIRST = RandomHelper.getChars(5000);
      String AUTH2_LAST = RandomHelper.getChars(5000);
      String AUTH2_MID = RandomHelper.getChars(5000);
      String AUTH3_FIRST = RandomHelper.getChars(5000);
      String AUTH3_LAST = RandomHelper.getChars(5000);
      String AUTH3_MID = RandomHelper.getChars(5000);
      String COPYRIGHT_YEAR = RandomHelper.getChars(5000);
      String DATE_OF_COMP = RandomHelper.getChars(5000);
      String MEDIUM = RandomHelper.getChars(500);

      // 1.) First we need to create a myList item and a bibCopy item, and
      // attach them
      bibCopy.setTitle(TITLE);
      setup.add(bibCopy);
      // The list is owned by the site admin of the site the suite's setup provides.
      myList.setUserID(TestPatron.getSiteAdmin(setup.getSiteID()).getUserID());
      myList.addBibToMyList(bibCopy);
      setup.add(myList, setup.getSiteID());

      // 2.) Build the creation on a citation
      citation.setBibID(bibCopy.getBibID());
      citation.setListID(myList.getListID());
      // The title is copied from the bib, which was given the 5000-character value before being
      // added.
      citation.setTitle(bibCopy.getTitle());
      citation.setPublisherLocation(PUB_LOC);
      citation.setPublisher(PUB);
      citation.setAuthor1FirstName(AUTH1_FIRST);
      citation.setAuthor1LastName(AUTH1_LAST);
      citation.setAuthor1MiddleInitial(AUTH1_MID);
      citation.setAuthor2FirstName(AUTH2_FIRST);
      citation.setAuthor2LastName(AUTH2_LAST);
      citation.setAuthor2MiddleInitial(AUTH2_MID);
      citation.setAuthor3FirstName(AUTH3_FIRST);
      citation.setAuthor3LastName(AUTH3_LAST);
      citation.setAuthor3MiddleInitial(AUTH3_MID);
      citation.setCopyrightYear(COPYRIGHT_YEAR);
      citation.setDateOfComposition(DATE_OF_COMP);
      citation.setMedium(MEDIUM);

      EJBHelper.create(citation);
      // The ID is read from the same VO passed to create, so the test relies on create filling in
      // the generated key on that object.
      citationPrimaryKey = citation.getCitationID();
      // 3.) FIND THE ONE ADDED AGAIN

      Citation retrievedCitation = Citation.findByPrimaryKey(citationPrimaryKey);

      assertEquals("Should have truncated the title on create", StringHelper.leftMost(TITLE, 150), retrievedCitation.getTitle());
      assertEquals("Should have truncatedon create", StringHelper.leftMost(PUB_LOC, 150), retrievedCitation
          .getPublisherLocation());
      assertEquals("Should have truncated on create", StringHelper.leftMost(PUB, 150), retrievedCitation.getPublisher());
      assertEquals("Should have truncated on create", StringHelper.leftMost(AUTH1_FIRST, 42), retrievedCitation
          .getAuthor1FirstName());
      assertEquals("Should have truncated on create", StringHelper.leftMost(AUTH1_LAST, 42), retrievedCitation
          .getAuthor1LastName());
      assertEquals("Should have truncated on create", StringHelper.leftMost(AUTH1_MID, 5), retrievedCitation
          .getAuthor1MiddleInitial());
      assertEquals("Should have truncated on create", StringHelper.leftMost(AUTH2_FIRST, 42), retrievedCitation
          .getAuthor2FirstName());
      assertEquals("Should have truncated on create", StringHelper.leftMost(AUTH2_LAST, 42), retrievedCitation
          .getAuthor2LastName());
      assertEquals("Should have truncated on create", StringHelper.leftMost(AUTH2_MID, 5), retrievedCitation
          .getAuthor2MiddleInitial());
      assertEquals("Should have truncated on create", StringHelper.leftMost(AUTH3_FIRST, 42), retrievedCitation
          .getAuthor3FirstName());
      assertEquals("Should have truncated on create", StringHelper.leftMost(AUTH3_LAST, 42), retrievedCitation
          .getAuthor3LastName());
      assertEquals("Should have truncated on create", StringHelper.leftMost(AUTH3_MID, 5), retrievedCitation
          .getAuthor3MiddleInitial());
      assertEquals("Should have truncated on create", StringHelper.leftMost(COPYRIGHT_YEAR, 4), retrievedCitation
          .getCopyrightYear());
      assertEquals("Should have truncated on create", StringHelper.leftMost(DATE_OF_COMP, 15), retrievedCitation
          .getDateOfComposition());
      assertEquals("Should have truncated on create", StringHelper.leftMost(MEDIUM, 50), retrievedCitation.getMedium());

      // The values set on update are not verified
      retrievedCitation.setTitle(TITLE);
      retrievedCitation.setPublisherLocation(PUB_LOC);
      retrievedCitation.setPublisher(PUB);
      retrievedCitation.setAuthor1FirstName(AUTH1_FIRST);
      retrievedCitation.setAuthor1LastName(AUTH1_LAST);
      retrievedCitation.setAuthor1MiddleInitial(AUTH1_MID);
      retrievedCitation.setAuthor2FirstName(AUTH2_FIRST);
      retrievedCitation.setAuthor2LastName(AUTH2_LAST);
      retrievedCitation.setAuthor2MiddleInitial(AUTH2_MID);
      retrievedCitation.setAuthor3FirstName(AUTH3_FIRST);
      retrievedCitation.setAuthor3LastName(AUTH3_LAST);
      retrievedCitation.setAuthor3MiddleInitial(AUTH3_MID);
      retrievedCitation.setCopyrightYear(COPYRIGHT_YEAR);
      retrievedCitation.setDateOfComposition(DATE_OF_COMP);
      retrievedCitation.setMedium(MEDIUM);
      

    } finally {
      setup.removeAdds();
    }
  }
  
	/** 
	 * if adding a citation for any bib, then it should show up on the
	 * myListDetail table.
	 * It should also link back to the myList Detail table.
	 * @throws Exception
	 */
  public void testBibCitationLinksBackToMyListDetail() throws Exception {
    // Shows that creating a citation stamps its ID on the matching MyListDetail row, and that
    // citing a bib missing from the list fails and leaves no Citation row.
    try {
      setup.trackAdds();
      
      TestPatron pat = TestPatron.getInstance();
      setup.add(pat);
      TestBib bib = new TestBib();
      setup.add(bib);
      
      // The list is owned by the newly added patron.
      TestMyList list = TestMyList.getInstance(pat.getUserID());
      list.addBibToMyList(bib);
      setup.add(list);
      
      
      CitationVO vo =CitationVO.getInstance();
      vo.setTitle(bib.getTitle());
      vo.setBibID(bib.getBibID());
      vo.setListID(list.getListID());
      // No citation type is set here; the default is left to the VO.
      EJBHelper.create(vo);
      
      // Exactly one MyListDetail row for this bib and list must carry the new citation ID; the SQL
      // is built by concatenating numeric IDs.
      assertEquals("myListDetail citationID", 1L, DbUtil.getQueryCount(
          setup.getConnection(),
          "SELECT count(*) from myListDetail where bibID = " + bib.getBibID() +
          " and listID = " + list.getListID() +
          " and citationID = " + vo.getCitationID()));
      
         
      //on any attempt to add a citation where the bib is not already
      //in the target list. We throw an exception
      TestBib anotherBibNotInList = new TestBib();
      // The bib is stored in the database but is never added to the list.
      setup.add(anotherBibNotInList);
      
      vo =CitationVO.getInstance();
      vo.setTitle(anotherBibNotInList.getTitle());
      vo.setBibID(anotherBibNotInList.getBibID());
      vo.setListID(list.getListID());
      try {
        // The catch checks that the cause's class is exactly EJBException, so a subclass or a null
        // cause fails the test.
        EJBHelper.create(vo);
        fail("we should not have been able to create a citation without " +
        		"the bib being in the list already");
      } catch (BaseException ex) {
        //makes sure we got the right exception
        assertEquals("should be an ejbexception",
            EJBException.class, ex.getCause().getClass());
      }
      //make sure it was not actually created in the database either
      assertNull("Citation should not have been created",vo.getCitationID());
      // The bib exists only for this test, so any Citation row with its ID means the refused
      // create still wrote data.
      assertEquals("citation should not have been created",0L,
          DbUtil.getQueryCount(
            setup.getConnection(),
            "SELECT count(*) from Citation where bibID = " + 
            anotherBibNotInList.getBibID()));
      
    } finally {
      setup.removeAdds();
    }
  }
  
  /**
   * Mirrors the bib test for DCPI content: the citation's ID must appear on the
   * DigitalContentListDetail row, and a record GUID missing from the list is refused.
   */
  public void testDcpiCitationLinksBackToDigitalContentListDetail() 
      throws Exception {
    try {
      setup.trackAdds();
      TestPatron pat = TestPatron.getInstance();
      setup.add(pat);
      
      // 25-character ASCII strings serve as record and collection GUIDs.
      String recordGUID = RandomHelper.getASCII7String(25);
      String collectionGUID = RandomHelper.getASCII7String(25);

      // create one more
      String recordGUID2 = RandomHelper.getASCII7String(25);
      // The return value is discarded; recordGUID2 is never placed in the list, which is what
      // makes the second create fail.
      RandomHelper.getASCII7String(25);
      
      
      
      TestMyList list = TestMyList.getInstance(pat.getUserID());
      list.addDcpiContent(new TestMyList.DCPIEntry(recordGUID, collectionGUID) );
      setup.add(list);
      
      CitationVO vo =CitationVO.getInstance();
      vo.setTitle(RandomHelper.getTitle());
      vo.setDcpiRecordGUID(recordGUID);
      // Type 1 is paired with a DCPI record GUID in every create that is expected to succeed.
      vo.setCitationType(1);
      vo.setListID(list.getListID());
      EJBHelper.create(vo);
      
      // The N'...' literal compares the GUID as a national character string.
      assertEquals("myListDetail citationID", 1L, 
          DbUtil.getQueryCount(
              setup.getConnection(),
              "SELECT count(*) from DigitalContentListDetail where DCPIRecordGUID = " +
              "N'" + recordGUID + "' and listID = " + list.getListID() +
              " and citationID = " + vo.getCitationID()));
      
      
      //followup test
      vo =CitationVO.getInstance();
      // A random title and the list's own ID keep the absence of the GUID from the list as the
      // only reason for refusal.
      vo.setTitle(RandomHelper.getTitle());
      vo.setDcpiRecordGUID(recordGUID2);
      vo.setCitationType(1);
      vo.setListID(list.getListID());
      try {
        EJBHelper.create(vo);
        fail("we should not have been able to create a citation without " +
            "the digital content being in the list already");
      } catch (BaseException ex) {
        //makes sure we got the right exception
        assertEquals("should be an ejbexception",
            EJBException.class, ex.getCause().getClass());
      }
      //make sure it was not actually created in the database either
      assertNull("Citation should not have been created",vo.getCitationID());
      // Counting by recordGUID2 gives zero only if the refused create left no row behind.
      assertEquals("citation should not have been created",0L,
          DbUtil.getQueryCount(
            setup.getConnection(),
            "SELECT count(*) from Citation where DCPIRecordGUID = N'" + 
              recordGUID2 +"'"));
      
    } finally {
      setup.removeAdds();
    }
  }
  
  /**
   * If the DCPIRecordGUID is set on the citation, we need to make sure we
   * force citationType to be DCPI.
   * 
   * @throws Exception
   */
  public void testCreateEnforcesCorrectCitationType() throws Exception {
    // The list holds both a bib and a DCPI entry, so the outcome of each create depends on the
    // citation's own fields. A bib with type 1 is accepted, while a DCPI GUID with type 0, or a
    // bib and a GUID together under either type, is refused.
    try {
      setup.trackAdds();
      TestPatron p = TestPatron.getInstance();
      setup.add(p);
      TestBib bib = new TestBib();
      setup.add(bib);
      
      String recordGUID = RandomHelper.getASCII7String(25);
      String collectionGUID = RandomHelper.getASCII7String(25);
      
      TestMyList list = TestMyList.getInstance(p.getUserID());
      list.addBibToMyList(bib);
      list.addDcpiContent(new TestMyList.DCPIEntry(recordGUID, collectionGUID));
      setup.add(list);
      
      CitationVO vo = CitationVO.getInstance();
      vo.setTitle(bib.getTitle());
      vo.setListID(list.getListID());
      vo.setBibID(bib.getBibID());
      vo.setCitationType(1);
      // If create throws, fail stops the test before citVO is dereferenced below.
      CitationVO citVO= null;
      try {
        citVO = EJBHelper.create(vo);
      } catch (BaseException ex) {
        fail("For local resources we allow the citation type to be DCPI;"
            + " make sure we are updating the correct list");
      }
      // One MyListDetail row must carry the new ID, which shows the bib's list row was linked even
      // though the type was 1.
      String sql = "SELECT COUNT(*) FROM MyListDetail WHERE citationID = " +
          citVO.getCitationID();
      
      assertEquals("Make sure we get our list back", 1L,
          DbUtil.getQueryCount(setup.getConnection(), sql));
      
      
      vo = CitationVO.getInstance();
      vo.setTitle(RandomHelper.getTitle());
      vo.setListID(list.getListID());
      vo.setDcpiRecordGUID(recordGUID);
      // Type 0 combined with a DCPI record GUID must be refused.
      vo.setCitationType(0);
      try {
        EJBHelper.create(vo);
        fail("Should not allow a citation with a DCPIRecordGUID to have citation " +
        		"type of BIB");
      } catch (BaseException ex) {
        //It should have failed, so we are good.
      }
      
      vo = CitationVO.getInstance();
      // The title is arbitrary; the only reason for refusal is that both the bib and the GUID are
      // set.
      vo.setTitle("Huh?");
      vo.setListID(list.getListID());
      vo.setBibID(bib.getBibID());
      vo.setDcpiRecordGUID(recordGUID);
      vo.setCitationType(0);
      try {
        EJBHelper.create(vo);
        fail("Should not a citation with both bib and DCPIRecordGUID set");
      } catch (BaseException ex) {
        //It should have failed, so we are good.
      }
      
      vo = CitationVO.getInstance();
      vo.setTitle("Huh?");
      vo.setListID(list.getListID());
      vo.setBibID(bib.getBibID());
      vo.setDcpiRecordGUID(recordGUID);
      // Same pair as the case above but with type 1, so the refusal does not depend on the type
      // value.
      vo.setCitationType(1);
      try {
        EJBHelper.create(vo);
        fail("Should not a citation with both bib and DCPIRecordGUID set");
      } catch (BaseException ex) {
        //It should have failed, so we are good.
      }
      
      
    } finally {
      setup.removeAdds();
    }
  }
  
  
  
  
  /**
   * The bib is in both lists and the first list also holds a second bib, but only the (list, bib)
   * pair is cited. The finder must return that single citation and not a row from list2 or for
   * bib2.
   */
  public void testFindByListIDAndBibID() throws Exception {
    try {
      setup.trackAdds();
      
      TestPatron pat = TestPatron.getInstance();
      setup.add(pat);
      
      //bibs
      TestBib bib = new TestBib();
      setup.add(bib);
      
      TestBib bib2 = new TestBib();
      setup.add(bib2);
            
      //lists
      TestMyList list = TestMyList.getInstance(pat.getUserID());
      list.addBibToMyList(bib);
      list.addBibToMyList(bib2);
      setup.add(list);

      TestMyList list2 = TestMyList.getInstance(pat.getUserID());
      list2.addBibToMyList(bib);
      setup.add(list2);
      
      //citations
      CitationVO vo =CitationVO.getInstance();
      vo.setTitle(bib.getTitle());
      vo.setBibID(bib.getBibID());
      vo.setListID(list.getListID());
      EJBHelper.create(vo);
      
      // Looks the citation up by the list and bib pair, not by its primary key.
      Citation cit = Citation.findByListIDAndBibID(list.getListID(), bib.getBibID());
      assertNotNull("should have found the citation",cit);
      
      // Comparing the IDs confirms that the finder matched the citation created above and not some
      // other row.
      assertEquals("wrong citation",vo.getCitationID() , cit.getCitationID());
      assertEquals("wrong bib on citation",vo.getBibID() , cit.getBibID());
      assertEquals("wrong list on",vo.getListID() , cit.getListID());
      
      
    } finally {
      setup.removeAdds();
    }
  }
  
  

  /**
   * Cites recordGUID1 in the first list and checks that the finder on list ID and DCPI record GUID
   * returns that citation with the same ID, GUID and list.
   */
  public void testFindByListIDAndDCPIRecordGUID() throws Exception {
    try {
      setup.trackAdds();

      TestPatron pat = TestPatron.getInstance();
      setup.add(pat);

      //ids for dcpi
      String recordGUID1 = RandomHelper.getASCII7String(25);
      String collectionGUID1 = RandomHelper.getASCII7String(25);

      String recordGUID2 = RandomHelper.getASCII7String(25);
      String collectionGUID2 = RandomHelper.getASCII7String(25);


      //lists
      TestMyList list = TestMyList.getInstance(pat.getUserID());
      list.addDcpiContent(new TestMyList.DCPIEntry(recordGUID1, collectionGUID1));
      list.addDcpiContent(new TestMyList.DCPIEntry(recordGUID2, collectionGUID2));
      setup.add(list);

      TestMyList list2 = TestMyList.getInstance(pat.getUserID());
      list.addDcpiContent(new TestMyList.DCPIEntry(recordGUID1, collectionGUID1));
      setup.add(list2);

      //citations
      CitationVO vo =CitationVO.getInstance();
      vo.setTitle(RandomHelper.getTitle());
      vo.setDcpiRecordGUID(recordGUID1);
      // Type 1 goes with the DCPI record GUID, as in the other DCPI tests.
      vo.setCitationType(1);
      vo.setListID(list.getListID());
      EJBHelper.create(vo);

      // Looks the citation up by the list and GUID pair, not by its primary key.
      Citation cit = Citation.findByListIDAndDcpiRecordGUID(list.getListID(), recordGUID1);
      assertNotNull("should have found the citation",cit);

      assertEquals("wrong citation",vo.getCitationID() , cit.getCitationID());
      assertEquals("wrong DCPIRecordGUID on citation",vo.getDcpiRecordGUID() , cit.getDcpiRecordGUID());
      assertEquals("wrong list on",vo.getListID() , cit.getListID());


    } finally {
      setup.removeAdds();
    }
  }


  
	/**
	 * Runs this test class with the Destiny test runner.
	 */
	public static void main(String[] args) throws Exception {
		// The runner takes class names, so this class's own fully qualified name is passed.
		String testCaseName[] = { CitationTest.class.getName() };
		// Configures logging before the runner starts, so output from the tests is handled by it.
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite of test methods wrapped in an EntityTestSetup.
	 */
	public static Test suite() {
		// Look for the "test_type" system property
		String testType = System.getProperty("test_type");

		// Use the specific test methods when test_type is set or the suite is empty
		TestSuite newSuite = new TestSuite();

		// newSuite was just created empty, so countTestCases() < 1 is true and this branch runs
		// whether or not test_type is set.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(CitationTest.class);
		}

		// Wrap this TestSuite inside the EntityTestSetup
		setup = new EntityTestSetup(newSuite);
		// The wrapper that is returned is the same object stored in the static field, so the
		// runner and the test methods share one EntityTestSetup.
		return setup;
	}
}
