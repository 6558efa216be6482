package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestBibWishList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests for BibMasterSessionBean covering the per-site review totals on SiteBib and what happens
 * to reviews and wish list entries when bibs are merged. Each test records its inserts and removes
 * them in finally, so rows do not leak into the next test even when an assertion fails.
 */
public final class BibMasterSessionTest extends DestinyTestCase {

	/**
	 * Static, so one fixture and one connection are shared by every test method in the class.
	 */
	private static EntityTestSetup setup = null;
	private BibMasterSessionBean bean = null;

	public void testUpdateBibReviewsOnSiteBib() throws Exception {
		try {
			// Must come before the first add; only rows added after this call are removed by
			// removeAdds.
			setup.trackAdds();

			//Create a bib
			TestBib bib = new TestBib();
			setup.add(bib);
			
			//Create a site
			TestSiteLibrary libsite = new TestSiteLibrary();
			setup.add(libsite);
			
			//Make sure the bib is attached to the new site too
			TestBibHelper.attachSiteToBib(bib.getBibID(), libsite.getSiteID());
			
			
			//Create two reviews for this bib, one approved, one not approved
			BibReviewVO vo = BibReviewVO.getInstance();
			vo.setBibID(bib.getBibID());
			vo.setSiteID(setup.getSiteID());
			vo.setRating(2);
			vo.setApproved(true);
			BibReview.create(vo);
			
			BibReviewVO vo1 = BibReviewVO.getInstance();
			vo1.setBibID(bib.getBibID());
			vo1.setSiteID(setup.getSiteID());
			vo1.setRating(3);
			vo1.setApproved(false);
			BibReview.create(vo1);
			
			//Now, create one review at another site - make sure it is not counted
			BibReviewVO vo2 = BibReviewVO.getInstance();
			vo2.setBibID(bib.getBibID());
			vo2.setSiteID(libsite.getSiteID());
			vo2.setRating(4);
			vo2.setApproved(true);
			BibReview.create(vo2);
			
			// Only the approved review at this site should be counted. The unapproved rating 3 and
			// the rating 4 at libsite are left out, giving ReviewCount 1 and ReviewTotal 2.
			bean.updateBibReviewsOnSiteBib(setup.getSiteID(), bib.getBibID());

			String sql = "Select COUNT(*) from SiteBib WHERE bibID = " + bib.getBibID() + " AND SiteID = " + setup.getSiteID() + " AND ReviewCount = 1 AND ReviewTotal = 2";
			long count = DbUtil.getQueryCount(setup.getConnection(), sql);
			assertEquals("Should have found row for book review counts",1,count);
			
			//Now as a double check add a book with no reviews
			TestBib bib2 = new TestBib();
			setup.add(bib2);
			// A bib with no reviews still needs a SiteBib row at this site, holding zero for both
			// the count and the total.
			bean.updateBibReviewsOnSiteBib(setup.getSiteID(), bib2.getBibID());
			
			sql = "Select COUNT(*) from SiteBib WHERE bibID = " + bib2.getBibID() + " AND SiteID = " + setup.getSiteID() + " AND ReviewCount = 0 AND ReviewTotal = 0";
			count = DbUtil.getQueryCount(setup.getConnection(), sql);
			assertEquals("Should have found row for book review counts", 1, count);
			

		} finally { setup.removeAdds(); }
	}

	public void testMergeWithBibReviewsWithTwoDifferentPatrons() throws Exception {

		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();

		TestBib bestBib = new TestBib();
		TestBib otherBib = new TestBib();
		
		TestPatron patron = TestPatron.getInstance();
		TestPatron otherPatron = TestPatron.getInstance();
		
		TestSiteLibrary site2 = new TestSiteLibrary();
		TestPatron patron3 = TestPatron.getInstance();
		
		try {	
			setup.trackAdds();
			EntityTestSetup.addBib(siteID, bestBib);
			EntityTestSetup.addBib(siteID, otherBib);
			
			setup.add(patron);
			setup.add(otherPatron);

			setup.add(site2);
		
			//Make sure the best bib is attached to site2, so the review counts we get for site2 are valid
			TestBibHelper.attachSiteToBib(bestBib.getBibID(), site2.getSiteID());
			
			// patron3 belongs to site2, so r3 is counted in site2's SiteBib row rather than in
			// siteID's.
			setup.add(patron3, site2);
			
			// IDs of the bibs to fold into bestBib. bestBib itself is not in the list.
			List bibsToMerge = new ArrayList(1);
			bibsToMerge.add(otherBib.getBibID());

			//Add one review for the best bib, and a different review for other bib
			TestBibReview brBest = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 4 , "Best Bib in the world");
			setup.add(brBest);
			
			TestBibReview brOther = TestBibReview.getInstance(otherBib.getBibID(), otherPatron.getPatronID(), 1, "Merge me out please");
			setup.add(brOther);
			

			//Add third review for the best bib at another site
			TestBibReview r3 = TestBibReview.getInstance(bestBib.getBibID(), patron3.getPatronID(), 3, "review for best bib at a different site");
			setup.add(r3, site2);
			
			

			//Reviews not merged yet, check that
			assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview ") );
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID() + " AND PatronID = " + otherPatron.getPatronID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron3.getPatronID()));
		
			// These asserts rely on getQueryCount returning the selected column's value, so
			// ReviewCount and ReviewTotal can be checked the same way as COUNT(*).
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
			assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + siteID));
			
			assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + site2.getSiteID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + site2.getSiteID()));		
			
		
			
			//Do the Merge
			bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);
			
			//Check that we have properly merged the counts
			//The best bib should have 2 reviews from 2 different patrons
			
			assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview ") );
			
			// The three reviews come from three different patrons, so none is dropped and all
			// three rows remain after the merge.
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron3.getPatronID() + " AND siteid=" + site2.getSiteID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + otherPatron.getPatronID()));
			
			// The merged counts at siteID are 2 reviews with a total of 4 + 1 = 5. site2 stays at
			// 1 and 3 because r3 was already on bestBib.
			assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + site2.getSiteID()));
			assertEquals("reviews not moved yet", 5, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
			assertEquals("reviews not moved yet", 3, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + site2.getSiteID()));
			
			//The other bib should have no SiteBib row left
			assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM SiteBib WHERE BibID = " + otherBib.getBibID() + " AND SiteID = " + siteID));
			
		} finally { setup.removeAdds(); }

	}
	
	
	public void testMergeWithBibReviewsWithSamePatronOldestReviewGetsMergedOut() throws Exception {

		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();

		TestBib bestBib = new TestBib();
		TestBib otherBib = new TestBib();
		
		TestPatron patron = TestPatron.getInstance();
		
		try {	
			setup.trackAdds();
			EntityTestSetup.addBib(siteID, bestBib);
			EntityTestSetup.addBib(siteID, otherBib);
			
			setup.add(patron);
			
			// This is a single bib to merge. Both bibs carry a review from the same patron.
			List bibsToMerge = new ArrayList(1);
			bibsToMerge.add(otherBib.getBibID());

			//Add one review for each bib
			TestBibReview brBest = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 4 , "Best Bib in the world");
			setup.add(brBest);
			
			TestBibReview brOther = TestBibReview.getInstance(otherBib.getBibID(), patron.getPatronID(), 1, "Merge me out please");
			setup.add(brOther);

			//Reviews not merged yet, check that
			assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview ") );
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));
			
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
			assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
		
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + siteID));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + siteID));
			
			//Do the Merge
			bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);
			
			//Get the reviews for the best bib, and check that the right one is still there
			assertEquals(1, BibReview.findByBibID(bestBib.getBibID()).size());
			
			
			// Only one review per patron survives on the merged bib. ReviewTotal stays at 4 rather
			// than 5, so the review that was on otherBib, with rating 1, is the one removed.
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
			assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));	
					
			
		} finally { setup.removeAdds(); }

	}

	
	public void testMergeWithBibWishListWithSamePatron() throws Exception {

		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();

		TestBib bestBib = new TestBib();
		TestBib otherBib = new TestBib();
		
		TestPatron patron = TestPatron.getInstance();
		
		try {	
			setup.trackAdds();
			EntityTestSetup.addBib(siteID, bestBib);
			EntityTestSetup.addBib(siteID, otherBib);
			
			setup.add(patron);
			
			List bibsToMerge = new ArrayList(1);
			bibsToMerge.add(otherBib.getBibID());

			// Both wish list entries belong to the same patron, which matches the duplicate-review
			// case above.
			TestBibWishList bwlBest = TestBibWishList.getInstance(bestBib.getBibID(), patron.getPatronID(), "best book ever");
			setup.add(bwlBest);
			
			TestBibWishList bwlOther = TestBibWishList.getInstance(otherBib.getBibID(), patron.getPatronID(), "worst book ever");
			setup.add(bwlOther);
			
			//Wish lists not merged yet, check that
			assertEquals("wishlists not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT DISTINCT COUNT(BibID) FROM BibWishList"));
					
			//Do the Merge
			bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);

			// Unlike reviews, the same patron's entries are not collapsed. Both rows remain, and
			// they now point at one BibID.
			assertEquals("one of our wished disappeared!", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibWishList"));
			assertEquals("bibs have NOT been merged to a single title", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(DISTINCT BibID) FROM BibWishList"));
			
								
		} finally { setup.removeAdds(); }

	}
	
	public void testMergeWithBibReviewsWithDifferentPatronsAtDifferentSites() throws Exception {

		Long siteID = setup.getSiteID();
		Connection conn = setup.getConnection();

		TestBib bestBib = new TestBib();
		TestBib otherBib = new TestBib();
		
		TestPatron patron = TestPatron.getInstance();
		TestPatron patron2 = TestPatron.getInstance();
		
		TestSiteLibrary libsite = new TestSiteLibrary();
		try {
			setup.trackAdds();
			setup.add(libsite);
			
			EntityTestSetup.addBib(siteID, bestBib);
			// otherBib exists only at libsite. Its SiteBib row therefore lives there and not at
			// siteID.
			EntityTestSetup.addBib(libsite.getSiteID(), otherBib);
			
			setup.add(patron);
			// patron2 belongs to libsite, so brOther is counted at libsite.
			setup.add(patron2, libsite);
			

			List bibsToMerge = new ArrayList(1);
			bibsToMerge.add(otherBib.getBibID());

			//Add one review for each bib
			TestBibReview brBest = TestBibReview.getInstance(bestBib.getBibID(), patron.getPatronID(), 4 , "Best Bib in the world");
			// The two reviews are backdated to different ages. They come from different patrons,
			// so the merge is expected to keep both regardless of age.
			brBest.setCreated(TimestampHelper.gimmeAWeekAgo());
			
			setup.add(brBest);
			
			TestBibReview brOther = TestBibReview.getInstance(otherBib.getBibID(), patron2.getPatronID(), 1, "Merge me out please");
			setup.add(brOther, libsite);

			//Reviews not merged yet, check that
			assertEquals("reviews not moved yet", 2, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview ") );
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));
			
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
			assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID()+ " AND SiteID = " + siteID));
		
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + libsite.getSiteID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + otherBib.getBibID()+ " AND SiteID = " + libsite.getSiteID()));
			
			//Do the Merge
			bean.mergeBibsIndividualTransactions(bestBib.ID, bibsToMerge);
			
			//Get the reviews for the best bib, and check that both are now on it
			assertEquals(2, BibReview.findByBibID(bestBib.getBibID()).size());
			// The original review IDs still resolve, now with bestBib's ID, so reviews are moved
			// in place rather than recreated.
			assertEquals(bestBib.getBibID(), BibReview.findByPrimaryKey(brBest.getReviewID()).getBibID());
			assertEquals(bestBib.getBibID(), BibReview.findByPrimaryKey(brOther.getReviewID()).getBibID());
			

			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron.getPatronID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + bestBib.getBibID() + " AND PatronID = " + patron2.getPatronID()));
			assertEquals("reviews not moved yet", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM BibReview WHERE BibID = " + otherBib.getBibID()));

			
			// siteID keeps only brBest, with count 1 and total 4. The moved review does not add to
			// this site's figures.
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));
			assertEquals("reviews not moved yet", 4, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + siteID));	
					
			// After the merge, bestBib carries brOther's rating at libsite, with count 1 and total
			// 1, so each review stays counted at its own site.
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewCount FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + libsite.getSiteID()));
			assertEquals("reviews not moved yet", 1, DbUtilCommon.getQueryCount(conn, "SELECT ReviewTotal FROM SiteBib WHERE BibID = " + bestBib.getBibID() + " AND SiteID = " + libsite.getSiteID()));
			
			
		} finally { setup.removeAdds(); }

	}

}
