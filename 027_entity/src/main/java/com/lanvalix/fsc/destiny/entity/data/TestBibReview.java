/*
 * Builds bib review value objects for tests, keyed either by a bib ID or by a record GUID, and
 * stores, reloads and deletes them. When no values are given, the factories use a random rating
 * from 1 to 5 and a RandomHelper.getPhrase(500) comment. The createArray variants build batches
 * whose creation times are all equal or step by one day. add() creates the row, copies the
 * generated values back and refreshes the site bib review counts. For an approved review with a
 * patron, add() also records a quest audit that getAuditID() exposes. remove() deletes the row and
 * refreshes the counts again.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSession;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSessionBean;
import com.lanvalix.fsc.destiny.entity.ejb3.BibReview;
import com.lanvalix.fsc.destiny.entity.ejb3.BibReviewVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.QuestAudit;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibBase;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;

public abstract class TestBibReview extends BibReviewVO implements ITestWrapper {

	// 0 = DEFAULT - No Sorting
	public static final int CREATE_DATE_DESC = 1;
	/**
	 * Sort options for createArray; any other value, such as 0, gives every review in the batch
	 * the same creation time.
	 */
	public static final int CREATE_DATE_ASC = 2;
	/**
	 * Audit linked by add() for approved patron reviews; it stays null until then, and
	 * getAuditID() returns null while it is unset.
	 */
	private QuestAudit questAudit;
	
	// Rating and comments are random.
	// User should set up bibMasterID and siteID appropriately and then call Add method to
	// create the BibReview in the database
	public static TestBibReview getInstance(Long bibMasterID) {
		// Passes a null patron, so add() records no audit for this review.
		return getInstance(bibMasterID, null);
	}
	
	public static TestBibReview getInstance(Long bibMasterID, Long patronID) {
		return getInstance(bibMasterID, patronID, RandomHelper.getInteger(1, 5), RandomHelper.getPhrase(500));
	}
	
	public static TestBibReview getInstance(TestBibBase bib, TestPatron patron) {
		return getInstance(bib.getBibID(), patron.getPatronID());
	}
	
	public static TestBibReview getInstance(Long bibMasterID, Long patronID, int rating, String comments) {
		return getInstance(bibMasterID, patronID, rating, comments, true, null);
	}

	public static TestBibReview getInstance(Long bibMasterID, Long patronID, int rating, String comments, boolean isApproved) {
		return getInstance(bibMasterID, patronID, rating, comments, isApproved, null);
	}

	
	/**
	 * The created timestamp may be null; add() copies the created entity's values back afterwards,
	 * so whatever the entity holds replaces it.
	 */
	public static TestBibReview getInstance(Long bibMasterID, Long patronID, int rating, String comments, boolean isApproved, Timestamp created) {
		TestBibReview tbr = (TestBibReview) EJBHelper.getVO(TestBibReview.class);
		tbr.setBibID(bibMasterID);
		tbr.setPatronID(patronID);
		tbr.setRating(rating);
		tbr.setComments(comments);
		tbr.setApproved(isApproved);
		tbr.setCreated(created);
		return tbr;

	}
	
	/**
	 * GUID reviews have no bib ID, so add() skips the site bib count update and uses the DCPI
	 * audit kinds.
	 */
	public static TestBibReview getInstance(String dcpiRecordGuid) {
		return getInstance(dcpiRecordGuid, null, RandomHelper.getInteger(1, 5), RandomHelper.getPhrase(500), true, null);
	}

	
	public static TestBibReview getInstance(String dcpiRecordGuid, Long patronID, int rating, String comments, boolean isApproved, Timestamp created) {
		TestBibReview tbr = (TestBibReview) EJBHelper.getVO(TestBibReview.class);
		tbr.setDcpiRecordGUID(dcpiRecordGuid);
		tbr.setPatronID(patronID);
		tbr.setRating(rating);
		tbr.setComments(comments);
		tbr.setApproved(isApproved);
		tbr.setCreated(created);
		return tbr;

	}

	// From ITestWrapper
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		// The site ID is set before create so that both the stored row and the later count update
		// use it.
		setSiteID(siteID);
		BibReview br = BibReview.create(this);
		
		// Copy back the values of the created review, including the new ID and created time,
		// so they can be verified in tests
		EntityHelper.copyPropertiesForTestingOnly(this, br.getBibReviewValue());
		
		// Record has been inserted..now, we must update SiteBib object appropriately
		updateSiteBibCountsNoThrow();
		
		// Audits need the patron's user ID, so reviews without a patron, and unapproved reviews,
		// get none.
		if (getPatronID() != null) {
			// A FinderException from the patron lookup or from setAuditID skips the rest of the
			// audit step without failing add().
			try{
				if(isApproved()){
					QuestAudit audit = null;
					// Comments that are empty or only whitespace count as a rating only, so the
					// rated audit kind is used instead of the commented one.
					if(!StringHelper.isEmptyOrWhitespace(getComments())){
						if (this.getBibID() != null) {
							audit = QuestAudit.addAuditBookReviewedCommented(Patron.findByPrimaryKey(getPatronID()).getUserID(), this.getBibID(), this.getReviewID());
						}else{
							audit = QuestAudit.addAuditDCPIReviewedCommented(Patron.findByPrimaryKey(getPatronID()).getUserID(), this.getDcpiRecordGUID(), this.getReviewID());
						}
					}else{
						if (this.getBibID() != null) {
							audit = QuestAudit.addAuditBookReviewedRated(Patron.findByPrimaryKey(getPatronID()).getUserID(), this.getBibID(), this.getReviewID());
						}else{
							audit = QuestAudit.addAuditDCPIReviewedRated(Patron.findByPrimaryKey(getPatronID()).getUserID(), this.getDcpiRecordGUID(), this.getReviewID());
						}
					}
					// The audit date is set to the review's creation time, and the audit is linked
					// to this object, only when that time is non-null; otherwise questAudit stays
					// null.
					if(br.getCreated() != null){
						audit.setDateAdded(br.getCreated());
						EJBHelper.update(audit);
						setAuditID(audit.getAuditID());
					}
				}
			}catch (FinderException foe){
				// Ignore..patron not found..invalid context to create audit
			}
		
		}
		
	}

	// From TestWrapper
	@Override
	public void remove() {

		// deleteNoThrow lets cleanup go on to the count update even if the row is already gone.
		EJBHelper.deleteNoThrow(BibReview.class, getReviewID());
		
		// Record has been deleted..now, we must update the SiteBib review counts
		updateSiteBibCountsNoThrow();
				
	}

	/**
	 * Uses this review's own bib ID and site ID.
	 */
	private void updateSiteBibCountsNoThrow() {
		updateSiteBibCountsNoThrow(getBibID(), getSiteID());
		
	}


	public static void updateSiteBibCountsNoThrow(Long bibID, Long siteID) {
		
		// Nothing is done unless both IDs are known; for example, a GUID review with no bib ID is
		// skipped.
		if (bibID != null && siteID != null) {
			try {
				BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);

				bms.updateBibReviewsOnSiteBib(siteID, bibID);
				
			} catch (Exception ex) {
				// Failures are printed to standard error and not rethrown, so a failed count
				// update never fails add() or remove().
				System.err.print("Error updating site bib --" + StringHelper.stackTraceToString(ex));
			}
		}
	}
	
	// From TestWrapper
	public void reloadFromEntity() throws Exception {
		// Replaces local field values with the stored review, looked up by the ID that add()
		// copied back.
		BibReview br = BibReview.findByPrimaryKey(getReviewID());
		EntityHelper.copyPropertiesForTestingOnly(this, br.getBibReviewValue());
	}
	
	// From TestWrapper
	@Override
	public String getCleanupName() {
		return "TestBibReview";
	}

	public static TestBibReview[] createArray(Long bibMasterID, int numberOfItems) {
		return createArray(bibMasterID, numberOfItems, 0);
	}

	public static TestBibReview[] createArray(ITestBib[] bib, ITestPatron patron){
		TestBibReview[] reviews = new TestBibReview[bib.length];
		// All reviews in the batch share one timestamp, and each one gets a random rating and
		// comment from getInstance.
		Timestamp created = TimestampHelper.getNow(true);
		for (int i = 0; i < reviews.length; i++) {
			reviews[i] = getInstance(bib[i].getBibID());
			if(patron != null){
				reviews[i].setPatronID(patron.getPatronID());
			}else{
				// Explicitly null when no patron is given, which means add() records no audit.
				reviews[i].setPatronID(null);
			}
			reviews[i].setCreated(created);
		}
		
		return reviews;
		
	}

	public static TestBibReview[] createArray(Long bibMasterID, int numberOfItems, int createOption) {
		TestBibReview[] reviews = new TestBibReview[numberOfItems];
		Timestamp created = TimestampHelper.getNow(true);
		// Ascending batches start one year back and move forward a day at a time, so three reviews
		// get now-1y, now-1y+1d and now-1y+2d; descending batches get now, now-1d and now-2d.
		if (createOption == CREATE_DATE_ASC) created = TimestampHelper.addYears(created, -1);
		
		for (int i = 0; i < reviews.length; i++) {
			reviews[i] = getInstance(bibMasterID);
			reviews[i].setCreated(created);

			// The time is stepped after it is assigned, so the first review always gets the
			// starting time.
			if (createOption == CREATE_DATE_DESC)
				created = TimestampHelper.addDays(created, -1);
			else if (createOption == CREATE_DATE_ASC)
				created = TimestampHelper.addDays(created, 1);
		}
		
		return reviews;
		
	}
	/**
	 * Same dating scheme as the bib ID variant, but the reviews are tied to a record GUID.
	 */
	public static TestBibReview[] createArray(String dcpiRecordGuid, int numberOfItems, int createOption) {
		TestBibReview[] reviews = new TestBibReview[numberOfItems];
		Timestamp created = TimestampHelper.getNow(true);
		if (createOption == CREATE_DATE_ASC) created = TimestampHelper.addYears(created, -1);
		
		for (int i = 0; i < reviews.length; i++) {
			reviews[i] = getInstance(dcpiRecordGuid);
			reviews[i].setCreated(created);

			if (createOption == CREATE_DATE_DESC)
				created = TimestampHelper.addDays(created, -1);
			else if (createOption == CREATE_DATE_ASC)
				created = TimestampHelper.addDays(created, 1);
		}
		
		return reviews;
		
	}
	@Override
	public boolean isDistrictObject() {
		return false;
	}
	
	public Long getAuditID(){
		Long auditID = null;
		if(this.questAudit != null){
			auditID = this.questAudit.getAuditID();
		}
		return auditID;
	}
	
	/**
	 * Looks the audit up by ID and throws FinderException if it is not found, which add() catches.
	 */
	public void setAuditID(Long auditID) throws FinderException{
		this.setQuestAudit(QuestAudit.findByPrimaryKey(auditID));
	}
	
	public QuestAudit getQuestAudit(){
		return this.questAudit;
	}
	
	public void setQuestAudit(QuestAudit questAudit){
		this.questAudit = questAudit;
	}

}
