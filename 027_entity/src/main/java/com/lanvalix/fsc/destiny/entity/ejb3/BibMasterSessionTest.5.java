package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalResource;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Unit test for the bib master session bean.
 * 
 * @see BibMasterSessionBean
 *
 */
public final class BibMasterSessionTest extends DestinyTestCase {
  
  private static EntityTestSetup setup = null;
  
  private BibMarc marc = null;
  
  private BibMasterSessionBean bean = null;
  
  @SuppressWarnings("all")
  //make sure reviews stay with the books when you merge bibs
  public void testMergeWithBibReviewsWithSamePatronOldestReviewGetsMergedOutNoBestBibReview()
  throws Exception {
    Long siteID = setup.getSiteID();
    Connection conn = setup.getConnection();
    TestBib bestBib = new TestBib();
    TestBib otherBib = new TestBib();
    TestBib anotherOtherBib = new TestBib();
    TestPatron patron = TestPatron.getInstance();

    try {
      // Starts recording adds so the finally block can remove them.
      setup.trackAdds();
      setup.addBib(siteID, bestBib);
      setup.addBib(siteID, otherBib);
      
      setup.add(anotherOtherBib);

      setup.add(patron);
      
      List bibsToMerge = new ArrayList(1);
      bibsToMerge.add(otherBib.getBibID());
      bibsToMerge.add(anotherOtherBib.getBibID());
      
      TestBibReview brOther = TestBibReview.getInstance(otherBib.getBibID(), patron.getPatronID(), 1, "Merge me out please");
      
      // Backdated so this rating 1 review is the older of patron's two and is the one merged out.
      brOther.setCreated(TimestampHelper.gimmeAWeekAgo());
      
      setup.add(brOther);

      TestBibReview brAnotherOther = TestBibReview.getInstance(anotherOtherBib.getBibID(), patron.getPatronID(), 3, "Merge me out please");
      
      // The first pre-condition below counts every row in BibReview, so the table must hold only
      // this test's reviews. The finally block's removeAdds keeps that true for the next test.
      setup.add(brAnotherOther);
      
      //pre-conditions
      assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview "));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()));
    
      //pre-conditions
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
      // getQueryCount returns the single selected value here, so these checks read SiteBib's
      // ReviewCount and ReviewTotal columns rather than counting rows.
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()  + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()  + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));
      
      // Both otherBib and anotherOtherBib are merged into bestBib, which leaves patron with two
      // reviews on the same bib to reconcile.
      bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);
      
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()   + " AND PatronID = " + patron.getPatronID()));
      
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
      // Only the newer rating 3 survives. If both of patron's reviews were carried over, the count
      // would be 2 and the total 4.
      assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
    } finally {
      // Removes everything added since trackAdds, even when an assertion fails, so checks that
      // count whole tables start from the same state in the next test.
      setup.removeAdds();
    }

  }

  @SuppressWarnings("all")
  //make sure the best bib keeps its review when the merged-out bibs have none
  public void testMergeWithBibReviewsWithSamePatronOldestReviewGetsMergedOutNoReviewsOnMergedOutBibs()
  throws Exception {
    Long siteID = setup.getSiteID();
    Connection conn = setup.getConnection();
    TestBib bestBib = new TestBib();
    TestBib otherBib = new TestBib();
    TestBib anotherOtherBib = new TestBib();
    TestPatron patron = TestPatron.getInstance();

    try {
      setup.trackAdds();
      setup.addBib(siteID, bestBib);
      setup.addBib(siteID, otherBib);
      
      setup.add(anotherOtherBib);

      setup.add(patron);
      
      List bibsToMerge = new ArrayList(1);
      bibsToMerge.add(otherBib.getBibID());
      bibsToMerge.add(anotherOtherBib.getBibID());
      
      TestBibReview br = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 3, "I should be here");
      
      setup.add(br);

      
      //pre-conditions
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview "));
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()));
    
      //pre-conditions
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));
      
      // The best bib's own review must come through unchanged when the merged-out bibs have none,
      // with count 1 and total 3 before and after.
      bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);
      
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
      assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()   + " AND PatronID = " + patron.getPatronID()));
      
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
    } finally {
      setup.removeAdds();
    }

  }

  @SuppressWarnings("all")
  //make sure reviews stay with the books when you merge bibs  with multiple patrons multiple bibs
  public void testMergeWithBibReviewsWithSamePatronOldestReviewGetsMergedOutManyPatronsManyReviews()
     throws Exception {

    Long siteID = setup.getSiteID();
    Connection conn = setup.getConnection();
    TestBib bestBib = new TestBib();
    TestBib otherBib = new TestBib();
    TestBib anotherOtherBib = new TestBib();
    TestPatron patron = TestPatron.getInstance();
    TestPatron patron2 = TestPatron.getInstance();
    TestPatron patron3 = TestPatron.getInstance();

    try {
      setup.trackAdds();
      setup.addBib(siteID, bestBib);
      setup.addBib(siteID, otherBib);
      
      setup.add(anotherOtherBib);

      setup.add(patron);
      setup.add(patron2);
      setup.add(patron3);
      
      List bibsToMerge = new ArrayList(1);
      bibsToMerge.add(otherBib.getBibID());
      bibsToMerge.add(anotherOtherBib.getBibID());
      
      TestBibReview br = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 3, "blah");
      setup.add(br);
      
      TestBibReview br1 = TestBibReview.getInstance(otherBib.getBibID(), patron2.getPatronID(), 4, "blah");
      // Backdating makes this the older of patron2's two reviews, so the merge keeps the rating 2
      // review from anotherOtherBib.
      br1.setCreated(TimestampHelper.gimmeAWeekAgo());
      setup.add(br1);

      TestBibReview br2 = TestBibReview.getInstance(anotherOtherBib.getBibID(), patron2.getPatronID(), 2, "blah");
      setup.add(br2);

      TestBibReview br3 = TestBibReview.getInstance(otherBib.getBibID(), patron3.getPatronID(), 1, "blah");
      setup.add(br3);

      TestBibReview br4 = TestBibReview.getInstance(anotherOtherBib.getBibID(), patron3.getPatronID(), 5, "blah");
      // Backdated so patron3's older rating 5 loses to the newer rating 1 on otherBib.
      br4.setCreated(TimestampHelper.gimmeAWeekAgo());
      // Five reviews in all: one on the best bib and two each on the other bibs. patron2 and
      // patron3 each have one backdated review.
      setup.add(br4);

      //pre-conditions
      assertEquals("reviews not moved yet", 5, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview "));
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
      assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));
      assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()));
      
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 5, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));
      assertEquals("reviews not moved yet", 7, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + anotherOtherBib.getBibID()   + " AND SiteID = " + siteID));

      bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron2.getPatronID()));
      assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron3.getPatronID()));
      
      assertEquals("bib should be gone", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()   + " AND PatronID = " + patron.getPatronID()));
      assertEquals("bib should be gone", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + anotherOtherBib.getBibID()   + " AND PatronID = " + patron.getPatronID()));

      // Each of the three patrons keeps exactly one review after the merge, so the five reviews
      // across the three bibs become three on the best bib.
      assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
      // ReviewTotal 6 is 3 from patron's review on the best bib, plus 2 from patron2's newer
      // review, plus 1 from patron3's newer review. The week-old ratings 4 and 5 must be dropped,
      // not added.
      assertEquals("reviews not moved yet", 6, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()   + " AND SiteID = " + siteID));
    } finally {
      setup.removeAdds();
    }

  }

  public void testMergeBibStripsDigitalResources() throws Exception {
    TestBib bestBib = new TestBib();
    TestBib otherBib = new TestBib();
    
    try {
      setup.trackAdds();
      
      setup.add(bestBib);
      setup.add(otherBib);
      
      // The merged-out bib carries both a digital resource and a plain 856 URL. Only the URL may
      // survive the merge.
      TestDigitalResource.addDigitalResource(otherBib.getBibID(), "Fart", null, "junk.txt", null);
      
      BibSubfieldTag856 tag856 = (BibSubfieldTag856) BibMarc.createNewSubFieldTag(856, '4', '0', 'u', "http://www.cnn.com");
      TestBibHelper.addTagToBib(otherBib.getBibID(), tag856);
      
      List bibsToMerge = new ArrayList(1);
      bibsToMerge.add(otherBib.getBibID());
      
      bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);
      
      BibMaster bm = BibMaster.findByPrimaryKey(bestBib.getBibID());
      BibMarc marc = bm.retrieveMARCData();
      
      // Should have the http://www.cnn.com 856 (with dr. removed from it)
      assertEquals(1, marc.getAllTags(856).size());
      tag856 = (BibSubfieldTag856) marc.getTag(856);
      // The carried tag must no longer be flagged as a digital resource.
      assertFalse(tag856.isDigitalResource());
      assertEquals("http://www.cnn.com", tag856.getSubfieldData('u'));
    } finally {
      setup.removeAdds();
    }
  }

  public void testMergeBibsHandlesMultipleDuplicatesInMyList() throws Exception {
    Connection conn = setup.getConnection();
    
    try {
      setup.trackAdds();
      
      TestSiteLibrary site = new TestSiteLibrary();
      setup.add(site);
      
      Long roleID = setup.getAdminRoleID(site);
      // The admin role gets the merge-titles permission, and user1 is given that role below.
      setup.addPermissionToRole(roleID, Permission.CAT_MANAGE_MERGE_TITLES);
      
      TestBibAndCopies bibCopies1 = TestBibAndCopies.create(2);
      setup.add(bibCopies1, site);

      TestBibAndCopies bibCopies2 = TestBibAndCopies.create(2);
      setup.add(bibCopies2, site);

      TestBibAndCopies bibCopies3 = TestBibAndCopies.create(2);
      setup.add(bibCopies3, site);

      TestPatron user1 = TestPatron.getInstance();
      user1.setRoleID(roleID);
      setup.add(user1, site);
      
      // my lists
      TestMyList adminList = TestMyList.getInstance(TestPatron.getSiteAdmin(site).getUserID());
      adminList.addBibToMyList(bibCopies1.bib);
      adminList.addBibToMyList(bibCopies2.bib);
      adminList.addBibToMyList(bibCopies3.bib);
      setup.add(adminList, site);
      
      TestMyList userList = TestMyList.getInstance(user1.getUserID());
      // This list holds both merged-out bibs, so once both become bibCopies1 the list would name
      // the same bib twice unless the merge collapses them.
      userList.addBibToMyList(bibCopies2.bib);
      userList.addBibToMyList(bibCopies3.bib);
      setup.add(userList, site);
      
      List bibsToMerge = new ArrayList();
      bibsToMerge.add(bibCopies2.getBibID());
      bibsToMerge.add(bibCopies3.getBibID());
      
      bean.mergeBibsIndividualTransactions(bibCopies1.getBibID(), bibsToMerge);
      
      // One row in total, and the next check shows that row is bibCopies1: the two duplicates
      // become a single entry for the best bib.
      long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM MyListDetail WHERE listID = " + userList.getListID());
      assertEquals("Should have one entry", 1, count);
      count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM MyListDetail WHERE listID = " + userList.getListID() + " AND bibID = " + bibCopies1.getBibID());
      assertEquals("Should have one entry", 1, count);
    } finally {
      setup.removeAdds();
    }
  }
}
