/*
 * Test-only circulation helpers that change copies directly through entity beans and then write
 * the audit rows that a real checkout, renewal, check-in, in-library scan or loss would have
 * produced. Most overloads only fill in defaults and funnel into a few core methods. The cores
 * load a Copy, capture its old status, set status, patron and dates, and update the textbook
 * (collection type 1) or asset (collection type 4) sub-record. They then save through
 * EJBHelper.update followed by forceWrite and create the matching Audit record. Checkout paths end
 * with TestStatHelper.waitForOfflineCirculationStatsMaybe, and the audit date defaults to dateOut,
 * or to now when that is null.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAssetUnlimitedCopyInfo;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbookUnlimitedCopyInfo;
import com.lanvalix.fsc.destiny.entity.ejb3.ContainerItemJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyAsset;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyTextbook;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCanBeCheckedOutTo;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSitePatron;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Static-only holder; every member is static and takes IDs or test objects, so no state is kept
 * between calls.
 */
public class TestCircHelper
{
    /**
     * Private so the class cannot be instantiated.
     */
    private TestCircHelper()
    {
        super();
    }
    
    /**
     * Same as the full overload, with no originating user and the Lanvalix eBook URL filled in.
     */
    public static void checkOutCopy (Long copyID, Long patronID,
        Timestamp dateDue, Timestamp dateOut, Timestamp statDate,
        Long classSectionID)
        throws Exception
    {
        checkOutCopy (copyID, patronID, null, dateDue, dateOut, statDate, classSectionID);
    }
    
    /**
     * Passes true for the eBook-URL flag, so every overload that reaches the core through this
     * method copies the bib's electronic resource into eBook copies.
     */
    public static void checkOutCopy (Long copyID, Long patronID,
        Long originatorUserID, Timestamp dateDue, Timestamp dateOut, Timestamp statDate,
        Long classSectionID)
        throws Exception
    {
        checkOutCopy(copyID, patronID, originatorUserID, dateDue, dateOut, statDate, classSectionID, true);
    }
    
    /**
     * Unlimited-copy checkout with no originating user; returns the ID of the copy created for
     * this checkout.
     */
    public static Long checkOutUnlimitedCopy(Long siteID, Long bibID, Long patronID, Timestamp dateDue, Timestamp dateOut, Timestamp statDate, Long classSectionID) throws Exception
    {
        return checkOutUnlimitedCopy (siteID, bibID, patronID, null, dateDue, dateOut, statDate, classSectionID); 
    }

    /**
     * Always fails the calling test and ignores all parameters; the message points callers to the
     * session-based setup method instead.
     */
    public static void checkOutCopyToTeacherThroughFacade(final Long siteID, final Long copyID, final  Long patronID, final Long sectionID) throws Exception
    {
        Assert.fail("Use BaseTestSetup.checkOutCopyToTeacherThroughFacade(Long siteID, Long copyID, Long patronID, Long sectionID)  in session instead.");
    }
    
    /**
     * Checks out without filling in the Lanvalix eBook URL. The stat date follows dateOut, or now
     * when dateOut is null.
     */
    public static void checkOutLanvalixEBookCopy_ForTestLegacyLanvalixEBookUseOnly(Long copyID, Long patronID,
            Timestamp dateDue, Timestamp dateOut) throws Exception
    {
        Timestamp statDate =  (dateOut == null ? TimestampHelper.getNow() : dateOut);
        // Passes false, so the copy's eBook URL field keeps whatever it held, and no class section
        // is recorded.
        checkOutCopy(copyID, patronID, null, dateDue, dateOut, statDate, null, false);
    }
    
    /**
     * Checks out the copy (and the items of a resource container), setting the Lanvalix eBook URL
     * only when the caller asks for it.
     */
    public static void checkOutCopy (Long copyID, Long patronID,
            Long originatorUserID, Timestamp dateDue, Timestamp dateOut, Timestamp statDate,
            Long classSectionID, boolean setLanvalixEBookURL)
            throws Exception
        {
            // Holds every copy to mutate; container children are added first and the container
            // copy itself is appended last, so the items are checked out and audited before their
            // parent.
            List<Copy> copies = new ArrayList<Copy>();
            Copy c = Copy.findByPrimaryKey(copyID);
            // Only collection type 4 copies are examined as containers; any other copy, or a type
            // 4 copy whose bib asset is not a resource container, gives a one-element list.
            if (c.getCollectionType() == 4)
            {
                BibMaster bm = BibMaster.findByPrimaryKey(c.getBibID());
                if (bm.getBibAsset().isResourceContainer())
                {
                    // Each join row names one child copy; a container with no rows adds nothing,
                    // and only the parent is checked out.
                    Collection<ContainerItemJoin> containers = ContainerItemJoin.findAllByParentCopyID(copyID);
                    for (ContainerItemJoin cij : containers)
                    {
                        Copy childCopy = Copy.findByPrimaryKey(cij.getChildCopyID());
                        copies.add(childCopy);
                    }
                }
            }
            copies.add(c);
            for(Copy copy : copies)
            {
                // Captured before the status is overwritten because the audit below records the
                // status the copy had before checkout.
                long oldStatus = copy.getStatus ();
                copy.setStatus (100L);
                // Container children receive the same patron, due date and out date as the parent.
                copy.setPatronID (patronID);
                copy.setDateDue (dateDue);
                copy.setDateOut (dateOut);
                // The URL is copied from the bib's electronic resource only when asked for and
                // only for Lanvalix eBooks. Otherwise the field keeps its current value.
                if(setLanvalixEBookURL && copy.isLanvalixEBook())
                {
                    BibMaster bm = BibMaster.findByPrimaryKey(copy.getBibID());
                    copy.setLanvalixEBookURL(bm.getElectronicResource());
                }
                // Always the real current time, even when dateOut or statDate is backdated.
                copy.setDateLastAccountedFor(TimestampHelper.getNow());
                // Looked up on each pass of the loop; its preferred site patron decides which
                // audit method runs below.
                Patron patron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
                // The class section goes to the sub-record matching the collection type; a null
                // classSectionID clears any section already stored there, and other collection
                // types get no section at all.
                if(copy.getCollectionType() == 1)
                {
                    CopyTextbook ct = copy.getCopyTextbook();
                    ct.setClassSectionID(classSectionID);
                    ct = EJBHelper.update(ct);
                }
                else if(copy.getCollectionType() == 4)
                {
                    CopyAsset ca = copy.getCopyAsset();
                    ca.setClassSectionID(classSectionID);
                    ca = EJBHelper.update(ca);
                }
                
                // The instance returned by update is reassigned so that forceWrite and the audit
                // call below receive it rather than the stale reference.
                copy = EJBHelper.update (copy);
                EJBHelper.forceWrite(copy);
                // Lets tests backdate the audit independently of dateOut; for example a null
                // statDate with a dateOut a week ago still audits at now.
                Timestamp createDate = statDate != null ? statDate : TimestampHelper.getNow();
                
                // Stays 0 unless the bib's instructional classification exists and has type 1. For
                // example, a textbook bib with a null classification ID keeps 0, and one whose
                // classification has type 1 gets 67108864.
                int transModifier = 0;
                if(copy.getCollectionType() == 1)
                {
                    BibMaster bm = BibMaster.findByPrimaryKey(copy.getBibID());
                    if(bm.getBibTextbook().getTextbookInstructionalClassificationID() != null)
                    {
                        TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByPrimaryKey(bm.getBibTextbook().getTextbookInstructionalClassificationID());
                        if(tic.getClassificationType() == 1)
                        {
                            transModifier = 67108864;
                        }
                    }
                }
                else if(copy.getCollectionType() == 4)
                {
                    BibMaster bm = BibMaster.findByPrimaryKey(copy.getBibID());
                    if(bm.getBibAsset().getTextbookInstructionalClassificationID() != null)
                    {
                        TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByPrimaryKey(bm.getBibAsset().getTextbookInstructionalClassificationID());
                        if(tic.getClassificationType() == 1)
                        {
                            transModifier = 67108864;
                        }
                    }                    
                }
                
                // Non-teachers get the general checkout audit, which carries transModifier;
                // teachers get the teacher-specific audit, which takes no modifier at all.
                if(!patron.getPreferredSitePatron().isTeacher())
                {
                    Audit.doCreateAuditCheckOut (copy, oldStatus, transModifier, false, createDate, originatorUserID);
                }
                else
                {
                    Audit.createAuditCheckOutToTeacher(copy, oldStatus, false, createDate, originatorUserID);
                }
            }
            // Called once after all copies are audited, not once per copy.
            TestStatHelper.waitForOfflineCirculationStatsMaybe();
        }
    
    /**
     * No originator and no class section; through the seven-argument overload the eBook URL flag
     * is true.
     */
    public static void checkOutCopy (Long copyID, Long patronID,
        Timestamp dateDue, Timestamp dateOut, Timestamp statDate)
        throws Exception
    {
        checkOutCopy (copyID, patronID, null, dateDue, dateOut, statDate, null);
    }

    /**
     * Same as above but with an originating user; the class section is left null.
     */
    public static void checkOutCopy (Long copyID, Long patronID,
        Long originatorUserID, Timestamp dateDue, Timestamp dateOut, Timestamp statDate)
	    throws Exception
	{
	    checkOutCopy (copyID, patronID, originatorUserID, dateDue, dateOut, statDate, null);	
	}
    
    public static void checkOutCopy (Long copyID, Long patronID,
            Timestamp dateDue, Timestamp dateOut)
            throws Exception
        {
            // The cast is needed because a bare null would match both five-argument overloads
            // (Timestamp or Long in the third position); it selects the one taking
            // originatorUserID.
            checkOutCopy (copyID, patronID, (Long)null, dateDue, dateOut);
        }
        
        public static void checkOutCopy (Long copyID, Long patronID,
            Long originatorUserID, Timestamp dateDue, Timestamp dateOut)
            throws Exception
        {
            // The audit date follows dateOut, so a checkout dated three days ago is audited three
            // days ago; a null dateOut audits at now while the copy's date out stays null.
            Timestamp statDate =  (dateOut == null ? TimestampHelper.getNow() : dateOut);
            checkOutCopy (copyID, patronID, originatorUserID, dateDue, dateOut, statDate);
        }
    
    public static void checkOutCopy (Long copyID, Long patronID)
        throws Exception
    {
        checkOutCopy (copyID, patronID, null);
    }
    
    public static void checkOutCopy (Long copyID, Long patronID, Long originatorUserID)
    	throws Exception
    {
        // Defaults to out now and due getNextWeek(true); through the overload above, the stat date
        // becomes that same out timestamp.
        checkOutCopy (copyID, patronID, originatorUserID,
                      TimestampHelper.getNextWeek (true), TimestampHelper.getNow ());
    }

	public static Long checkOutUnlimitedCopy(Long siteID, Long bibID, Long patronID, Long originatorUserID, Timestamp dateDue, Timestamp dateOut, Timestamp statDate, Long classSectionID) throws Exception
	{
		// The bib's collection type decides which per-site unlimited-copy info record must exist;
		// that record supplies the purchasing fields copied below.
		BibMaster bm = BibMaster.findByPrimaryKey(bibID);
		BibTextbookUnlimitedCopyInfo cit = null;
		BibAssetUnlimitedCopyInfo cia = null;

		// A missing record for this bib and site surfaces as BaseException wrapping the
		// FinderException; bibs of other collection types skip the lookup and leave both info
		// references null.
		if(bm.getCollectionType() == 1)
		{
			try
			{
				cit = BibTextbookUnlimitedCopyInfo.findByBibIDSiteID(bibID, siteID);
			}
			catch(FinderException ex)
			{
				throw new BaseException("Bib must be unlimited", ex);
			}
		}
		else if(bm.getCollectionType() == 4)
		{
			try
			{
				cia = BibAssetUnlimitedCopyInfo.findByBibIDSiteID(bibID, siteID);
			}
			catch(FinderException ex)
			{
				throw new BaseException("Bib must be unlimited", ex);
			}
		}

		// A fresh copy row is created on every call, so repeated calls for one bib and patron
		// produce separate copies with separate IDs.
		Copy copy = Copy.create(siteID, bibID, null, null);

		copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
		copy.setPatronID(patronID);
		copy.setDateDue(dateDue);
		copy.setDateOut(dateOut);
		copy.setDateLastAccountedFor(TimestampHelper.getNow());

		Patron patron = Patron.findByPrimaryKey_TEST_ONLY(patronID);

		// For textbooks the price comes from the unlimited info as well; the asset branch copies
		// budget category, purchase order and currency but no price.
		if(copy.getCollectionType() == 1)
		{
			copy.setPrice(cit.getPrice());

			CopyTextbook ct = copy.getCopyTextbook();
			ct.setClassSectionID(classSectionID);
			// Marks the generated copy for deletion on check-in, as the asset branch below also
			// does.
			ct.setDeleteOnCheckin(true);
			ct.setBudgetCategoryID(cit.getBudgetCategoryID());
			ct.setPurchaseOrderNumber(cit.getPurchaseOrderNumber());
			ct.setCurrencyUnitID(cit.getCurrencyUnitID());
			ct = EJBHelper.update(ct);
		}
		else if(copy.getCollectionType() == 4)
		{
			CopyAsset ca = copy.getCopyAsset();
			ca.setClassSectionID(classSectionID);
			ca.setDeleteOnCheckin(true);
			ca.setBudgetCategoryID(cia.getBudgetCategoryID());
			ca.setPurchaseOrderNumber(cia.getPurchaseOrderNumber());
			ca.setCurrencyUnitID(cia.getCurrencyUnitID());
			ca = EJBHelper.update(ca);
		}

		// Saved and forced out before the audit, in the same order as the regular checkout.
		copy = EJBHelper.update (copy);
		EJBHelper.forceWrite(copy);

		Timestamp createDate = statDate != null ? statDate : TimestampHelper.getNow();

		int transModifier = Integer.MIN_VALUE;

		if(!patron.getPreferredSitePatron().isTeacher())
		{
			// The previous status is passed as 0 because the copy was created in this call rather
			// than taken from an earlier state.
			Audit.doCreateAuditCheckOut (copy, 0L, transModifier, false, createDate, originatorUserID);
		}
		else
		{
			Audit.createAuditCheckOutToTeacher(copy, 0L, false, createDate, originatorUserID);
		}
		
		TestStatHelper.waitForOfflineCirculationStatsMaybe();

		// Callers need this ID to check in, renew or assert on the generated copy, since it did
		// not exist before the call.
		return copy.getCopyID();
	}

	/**
	 * No originator and no class section; statDate is used as given.
	 */
	public static Long checkOutUnlimitedCopy(Long siteID, Long bibID, Long patronID, Timestamp dateDue, Timestamp dateOut, Timestamp statDate) throws Exception
	{
		return checkOutUnlimitedCopy(siteID, bibID, patronID, null, dateDue, dateOut, statDate, null);
	}

	public static Long checkOutUnlimitedCopy(Long siteID, Long bibID, Long patronID, Long originatorUserID, Timestamp dateDue, Timestamp dateOut, Timestamp statDate) throws Exception
	{
		return checkOutUnlimitedCopy(siteID, bibID, patronID, originatorUserID, dateDue, dateOut, statDate, null);
	}

	public static Long checkOutUnlimitedCopy(Long siteID, Long bibID, Long patronID, Timestamp dateDue, Timestamp dateOut) throws Exception
	{
		// The cast picks the overload whose fourth parameter is Long originatorUserID; a bare null
		// would also fit the overload whose fourth parameter is Timestamp dateDue.
		return checkOutUnlimitedCopy(siteID, bibID, patronID, (Long) null, dateDue, dateOut);
	}

	public static Long checkOutUnlimitedCopy(Long siteID, Long bibID, Long patronID, Long originatorUserID, Timestamp dateDue, Timestamp dateOut) throws Exception
	{
		// As in the regular checkout, a backdated dateOut also backdates the audit, and a null
		// dateOut audits at now.
		Timestamp statDate =  (dateOut == null ? TimestampHelper.getNow() : dateOut);
		return checkOutUnlimitedCopy(siteID, bibID, patronID, originatorUserID, dateDue, dateOut, statDate);
	}

	public static Long checkOutUnlimitedCopy(Long siteID, Long bibID, Long patronID) throws Exception
	{
		return checkOutUnlimitedCopy(siteID, bibID, patronID, (Long) null);
	}

	public static Long checkOutUnlimitedCopy(Long siteID, Long bibID, Long patronID, Long originatorUserID) throws Exception
	{
		// Defaults to out now and due getNextWeek(true), with the stat date equal to that out
		// time.
		return checkOutUnlimitedCopy(siteID, bibID, patronID, originatorUserID, TimestampHelper.getNextWeek (true), TimestampHelper.getNow ());
	}

	/**
	 * Checks out the same copy x times, each with its own now and next-week dates and its own
	 * audit; x of zero or less does nothing.
	 */
	public static void checkOutCopyXTimes(ITestCopy copy, ITestCanBeCheckedOutTo checkOutToObject,int x) throws Exception
	{
	    for(int i = 0; i < x;i++){
	        checkOutCopy(copy, checkOutToObject);
	    }
	}

    public static void checkOutCopy(ITestCopy copy,
            ITestCanBeCheckedOutTo checkOutToObject) throws Exception
    {
        // Both timestamps are computed on each call, so consecutive calls get slightly different
        // dates.
        Timestamp out = TimestampHelper.getNow ();
        Timestamp due = TimestampHelper.getNextWeek (true);
        checkOutCopy(copy, checkOutToObject, due,out);
    }

    /**
     * Dispatches on the runtime type in a fixed order, so an object that is both ITestPatron and
     * something else is always treated as a patron; any other type fails the test.
     */
    public static void checkOutCopy(ITestCopy copy,
            ITestCanBeCheckedOutTo checkOutToObject,Timestamp due, Timestamp out) throws Exception
    {
       if(checkOutToObject instanceof ITestPatron)
	    {
			checkOutCopyToPatron (copy, (ITestPatron) checkOutToObject, due, out);
	    }
	    else if(checkOutToObject instanceof ITestSitePatron)
	    {
	        checkOutCopyToSitePatron (copy, (ITestSitePatron) checkOutToObject, due, out);
	    }
	    else if(checkOutToObject instanceof TestDepartment)
	    {
	        TestDepartment dept = (TestDepartment) checkOutToObject;
	        // The department and location helpers take the out date before the due date, so the
	        // arguments are swapped relative to this method's parameters.
	        checkOutItemToDepartment (copy.getCopyID (), dept.getSiteDeptID (), out, due);
	    }
	    else if(checkOutToObject instanceof TestLocation)
        {
	        TestLocation loc = (TestLocation) checkOutToObject;
	        checkOutItemToLocation (copy.getCopyID (), loc.getLocationID (), out, due);
        }
	    else
	    {
	        Assert.fail("cannot check out this unknown object" + checkOutToObject);
	    }
    }

    /**
     * Every copy gets the same due and out dates; an empty array checks out nothing.
     */
    public static void checkOutCopies (ITestCopy[] copies, ITestPatron patron, Timestamp dateDue, Timestamp dateOut)
        throws Exception
    {
        for (int index = 0; index < copies.length; index++)
        {
            checkOutCopyToPatron (copies[index], patron, dateDue, dateOut);
        }
    }

    public static void checkOutCopyToPatron (ITestCopy bibCopyAssetItemTestObject, ITestPatron patron, Timestamp dateDue, Timestamp dateOut)
        throws Exception
    {
        // The stat date is dateOut itself; when dateOut is null the core audits at now because
        // statDate is null too.
        checkOutCopyToPatron(bibCopyAssetItemTestObject, patron, null, dateDue, dateOut, dateOut);
    }

    public static void checkOutCopyToPatron (ITestCopy bibCopyAssetItemTestObject, ITestPatron patron, Timestamp dateDue, Timestamp dateOut, Timestamp statDate)
        throws Exception
    {
        checkOutCopyToPatron(bibCopyAssetItemTestObject, patron, null, dateDue, dateOut, statDate);
    }

    public static void checkOutCopyToPatron (ITestCopy bibCopyAssetItemTestObject, ITestPatron patron, 
            Long originatorUserID, Timestamp dateDue, Timestamp dateOut)
        throws Exception
    {
        // The stat date again follows dateOut, with the caller's originator passed through.
        checkOutCopy (bibCopyAssetItemTestObject.getCopyID (),
                      patron.getPatronID (), originatorUserID, dateDue, dateOut, dateOut);
    }
    
    public static void checkOutCopyToPatron (ITestCopy bibCopyAssetItemTestObject, ITestPatron patron, 
            Long originatorUserID, Timestamp dateDue, Timestamp dateOut, Timestamp statDate)
        throws Exception
    {
        checkOutCopy (bibCopyAssetItemTestObject.getCopyID (),
                      patron.getPatronID (), originatorUserID, dateDue, dateOut, statDate);
    }
    
    public static void checkOutCopyToSitePatron (ITestCopy bibCopyAssetItemTestObject, 
            ITestSitePatron sitePatron, Timestamp dateDue, Timestamp dateOut)
        throws Exception
    {
        // Uses the patron ID behind the site patron, with no originator and the stat date equal to
        // dateOut.
        checkOutCopy (bibCopyAssetItemTestObject.getCopyID (), sitePatron.getPatronID (), null,
                      dateDue, dateOut, dateOut);
    }

    public static void checkOutCopies (ITestCopy[] copies, ITestPatron patron)
        throws Exception
    {
        for (int index = 0; index < copies.length; index++)
        {
            // Dates are recomputed for each copy inside the loop.
            checkOutCopyToPatron (copies[index], patron,
                                     TimestampHelper.getNextWeek (), TimestampHelper.getNow ());
        }
    }

    public static void renewCopy(Long copyID, Long patronID, Timestamp dateDue, Timestamp dateOut) throws Exception
    {
        // The renewal is audited at the current time regardless of the new dateOut.
        renewCopy(copyID, patronID, dateDue, dateOut, TimestampHelper.getNow());
    }

    public static void renewCopy(Long copyID, Long patronID, Timestamp dateDue, Timestamp dateOut, Timestamp statDate) throws Exception
    {
        // No class section or eBook URL changes and no stats wait; only status, patron and dates
        // are rewritten.
        Copy copy = Copy.findByPrimaryKey(copyID);
        long oldStatus = copy.getStatus();
        // Kept before overwrite so the renew check-in audit can record the due date being
        // replaced.
        Timestamp origDueDate = copy.getDateDue();
        copy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
        copy.setPatronID(patronID);
        copy.setDateDue(dateDue);
        copy.setDateOut(dateOut);
        copy = EJBHelper.update (copy);
        EJBHelper.forceWrite(copy);

        // Two audits share one stat date and old status: first the check-in half carrying the
        // original due date, then the check-out half, both with no originator.
        Audit.createAuditRenewCheckIn(copy, oldStatus, false, statDate, null, origDueDate);
        Audit.createAuditRenewCheckOut(copy, oldStatus, false, statDate, null);
    }

    public static void checkInCopy (final Long copyID) throws Exception
    {
        // A null create date makes the core audit at the current time.
        checkInCopy(copyID, null);
    }

    public static void checkInCopy (final ITestCopy copy) throws Exception
    {
        checkInCopy(copy.getCopyID(), null);
    }

    /**
     * Only an in-library audit is written, at now; the copy itself is neither changed nor saved.
     */
    public static void scanCopyForInLibraryUse (final Long copyID) throws Exception
    {
        Copy copy = Copy.findByPrimaryKey (copyID);

        long oldStatus = copy.getStatus ();

        Audit.createAuditInLibraryCheckOut(copy, oldStatus, false, TimestampHelper.getNow(), null);
    }

    /**
     * Same as above but audited at the caller's date; only the copy ID is taken from the test
     * object.
     */
    public static void scanCopyForInLibraryUse (final ITestBibAndCopy bib, final Timestamp transDate) throws Exception
    {
        Copy copy = Copy.findByPrimaryKey (bib.getCopyID());

        long oldStatus = copy.getStatus ();

        Audit.createAuditInLibraryCheckOut(copy, oldStatus, false, transDate, null);
    }

    public static void checkInCopy (final Long copyID, final Timestamp createDate) throws Exception
    {
        checkInCopy(copyID, createDate, null);
    }

    public static void checkInCopy (final Long copyID, final Timestamp createDate,
        final Long originatorUserID)
        throws Exception
    {
        // Every path in this method starts from the stored copy, so the caller's earlier in-memory
        // changes are not involved.
        Copy copy = Copy.findByPrimaryKey (copyID);

        // Lanvalix eBooks cannot be checked in here. The call throws before anything is written.
        if(copy.isLanvalixEBook())
        {
            throw new Exception("Cannot check in Lanvalix eBooks; must rely on new 'sync' logic.  See RAS for details.");
        }
        // Read before anything is reset so the audit records the status the copy had while out.
        long oldStatus = copy.getStatus ();

		Timestamp ts = createDate;

		// A null createDate means the check-in is audited at the current time.
		if(ts == null)
		{
			ts = TimestampHelper.getNow();
		}

        // Curriculum-classified textbooks and assets carry an extra transaction modifier
        int transModifier = 0;
        if(copy.getCollectionType() == 1)
        {
            BibMaster bm = BibMaster.findByPrimaryKey(copy.getBibID());
            if(bm.getBibTextbook().getTextbookInstructionalClassificationID() != null)
            {
                TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByPrimaryKey(bm.getBibTextbook().getTextbookInstructionalClassificationID());
                if(tic.getClassificationType() == 1)
                {
                    transModifier = 67108864;
                }
            }
        }
        else if(copy.getCollectionType() == 4)
        {
            BibMaster bm = BibMaster.findByPrimaryKey(copy.getBibID());
            if(bm.getBibAsset().getTextbookInstructionalClassificationID() != null)
            {
                TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByPrimaryKey(bm.getBibAsset().getTextbookInstructionalClassificationID());
                if(tic.getClassificationType() == 1)
                {
                    transModifier = 67108864;
                }
            }
        }

        // The audit is created before the patron, dates and status are cleared, so it receives the
        // copy still in its checked-out state.
        Audit.createAuditCheckIn(copy, oldStatus, false, ts, originatorUserID, null, transModifier);

        if(copy.getPatronID() != null)
        {
             EJBHelper.findByPK (Patron.class, copy.getPatronID ());
        }
        // Clears all circulation fields, including any lost date set earlier by loseCopy.
        copy.setPatronID(null);
        copy.setDateOut(null);
        copy.setDateLost(null);
        copy.setDateDue(null);

        // The class section is reset only on the type 1 textbook sub-record here.
        if (copy.getCollectionType () == 1)
        {
            CopyTextbook ct = copy.getCopyTextbook ();
            ct.setClassSectionID (null);
            ct = EJBHelper.update (ct);
        }

        // Renewal count returns to zero and the eBook URL is cleared before the copy becomes
        // available.
        copy.setRenewalCount(0L);
        copy.setLanvalixEBookURL(null);
       
        copy.setDateLastAccountedFor(TimestampHelper.getNow());
        copy.setStatus(CopySpecs.STATUS_AVAILABLE);

        // Saved only after the audit, the reverse of the checkout order, where the save comes
        // first.
        copy = EJBHelper.update (copy);
	    EJBHelper.forceWrite(copy);
    }

    public static void checkOutItemToDepartment(TestAssetAndItem assetAndItem, TestDepartment dept, Timestamp tsDateOut, Timestamp tsDateDue) throws Exception
    {
        // Resolves the test objects to the copy ID and site-department join ID.
        checkOutItemToDepartment(assetAndItem.getCopyID(), dept.getSiteDeptID(), tsDateOut, tsDateDue);
    }

    /**
     * Department checkout leaves the patron unset. For type 4 copies the department is stored on
     * the asset sub-record; other types change only status and dates.
     */
    public static void checkOutItemToDepartment(Long copyID, Long siteDeptJoinID, Timestamp tsDateOut, Timestamp tsDateDue)
        throws Exception
    {
        Copy c = Copy.findByPrimaryKey(copyID);
        long oldStatus = c.getStatus ();
        // The same direct status value 100 used by the regular checkout core.
        c.setStatus (100L);
        c.setDateDue(tsDateDue);
        c.setDateOut(tsDateOut);

        if (4 == c.getCollectionType())
        {
            CopyAsset ca = c.getCopyAsset();
            ca.setCheckoutSiteDeptID(siteDeptJoinID);
            ca = EJBHelper.update (ca);
        }
        c = EJBHelper.update (c);

        EJBHelper.forceWrite(c);

        // The audit follows the out date, or now when it is null, with modifier 0 and no
        // originator.
        Timestamp createDate =  (tsDateOut != null ? tsDateOut : TimestampHelper.getNow ());
        Audit.createAuditCheckOut(c, oldStatus, false, createDate, null, 0);
        
        TestStatHelper.waitForOfflineCirculationStatsMaybe();
    }

    public static void checkOutItemToDepartment(Long copyID, Long siteDeptJoinID)
        throws Exception
    {
        // Defaults to out a week ago and due next week, so the checkout is already in progress
        // when the call returns.
        checkOutItemToDepartment(copyID, siteDeptJoinID, TimestampHelper.gimmeAWeekAgo(), TimestampHelper.getNextWeek(true));
    }

    /**
     * Mirrors the department checkout but stores a location on the asset sub-record and passes the
     * originator to the audit.
     */
    public static void checkOutItemToLocation(Long copyID, Long locationID,
                                                Timestamp tsDateOut,
                                                Timestamp tsDateDue,
                                                Long originatorID)
        throws Exception
    {
        Copy c = Copy.findByPrimaryKey(copyID);

        long oldStatus = c.getStatus ();
        c.setStatus (100L);
        c.setDateDue(tsDateDue);
        c.setDateOut(tsDateOut);

        if (4 == c.getCollectionType())
        {
            CopyAsset ca = c.getCopyAsset();
            ca.setCheckoutLocationID(locationID);
            ca = EJBHelper.update (ca);
        }
        c = EJBHelper.update (c);

        EJBHelper.forceWrite(c);

        Timestamp createDate =  (tsDateOut != null ? tsDateOut : TimestampHelper.getNow ());
        Audit.createAuditCheckOut(c, oldStatus, false, createDate, originatorID, 0);
        
        TestStatHelper.waitForOfflineCirculationStatsMaybe();
    }

    public static void checkOutItemToLocation(TestAssetAndItem assetAndItem,
                                                TestLocation location,
                                                Timestamp tsDateOut,
                                                Timestamp tsDateDue)
        throws Exception
    {
        // Resolves test objects to IDs and passes no originator.
        checkOutItemToLocation(assetAndItem.getCopyID(), location.getLocationID(), tsDateOut, tsDateDue);
    }

    public static void checkOutItemToLocation(Long copyID, Long locationID,
                                                Timestamp tsDateOut,
                                                Timestamp tsDateDue)
    throws Exception
    {
        checkOutItemToLocation(copyID, locationID, tsDateOut, tsDateDue, null);
    }

    /**
     * Same defaults as the department variant: out a week ago, due next week.
     */
    public static void checkOutItemToLocation(Long copyID, Long locationID)
    throws Exception
    {
        checkOutItemToLocation(copyID, locationID, TimestampHelper.gimmeAWeekAgo(), TimestampHelper.getNextWeek(true));
    }

    //This is the same thing as the regular check out but also indicates what class it was checked out to
    public static void checkOutCopyToClass (ITestCopy copy, ITestPatron patron, Long classSectionID, Timestamp dateDue, Timestamp dateOut) throws Exception {

        // The stat date here is always now, not dateOut as in the ID-based overloads. The class
        // section reaches the textbook or asset sub-record through the core, with the eBook URL
        // flag true.
        checkOutCopy(copy.getCopyID(), patron.getPatronID(), dateDue, dateOut, TimestampHelper.getNow(), classSectionID);
    }

    public static void checkOutCopyToClass (ITestCopy copy, ITestPatron patron, Long classSectionID) throws Exception {

        // Defaults to due getNextWeek(true) and out now.
        checkOutCopyToClass(copy, patron, classSectionID, TimestampHelper.getNextWeek(true), TimestampHelper.getNow());
    }

    public static void checkOutCopyToClass (ITestCopy copy, ITestPatron patron, TestTextbookClassSection section) throws Exception {

        // Uses the section's own ID as the class section.
        checkOutCopyToClass (copy, patron, section.getTextbookClassSectionID());
    }

    /**
     * Writes status 200 when markCopyLost is true and 0 otherwise. No audit is created and the
     * patron and dates are untouched; a null dateLost keeps any lost date already stored.
     */
    public static void loseCopy(Long copyID, boolean markCopyLost, Timestamp dateLost) throws Exception
    {
        Copy copy = Copy.findByPrimaryKey(copyID);

        copy.setStatus(markCopyLost ? 200L : 0L);
        copy.setDateLastAccountedFor(TimestampHelper.getNow());
        if (dateLost != null)
        {
            copy.setDateLost(dateLost);
        }

        copy = EJBHelper.update (copy);
        EJBHelper.forceWrite(copy);
    }

    public static void loseCopy(Long copyID, boolean markCopyLost) throws Exception
    {
        // Passes a null date, so any existing lost date is kept.
        TestCircHelper.loseCopy(copyID, markCopyLost, null);
    }

    public static void loseCopy(Long siteID, String copyBarcode, boolean markCopyLost, Timestamp dateLost) throws Exception
    {
        // Looks the copy up by site and barcode, then delegates with its ID.
        Copy copy = Copy.findByCopyBarcode(siteID, copyBarcode, 0);
        TestCircHelper.loseCopy(copy.getCopyID(), markCopyLost, dateLost);
    }

    /**
     * Marks the copy lost without setting a lost date.
     */
    public static void loseCopy(Long copyID) throws Exception
    {
        TestCircHelper.loseCopy(copyID, true);
    }

    public static void loseCopy(ITestCopy copy) throws Exception
    {
        TestCircHelper.loseCopy(copy.getCopyID(), true);
    }

    /**
     * Resets every copy the patron has out, without the eBook check or classification modifier
     * that checkInCopy applies; the modifier is always 0. Each copy has its own try block, so one
     * failure is printed and the loop moves on to the next copy.
     */
    public static void checkInAllCopiesNoThrow(Long patronID)
    {
        Copy curCopy = null;
        Collection copyColl = null;

        try
        {
            copyColl = Copy.findCopiesCheckedOutToPatron(patronID);
            for (Iterator itr = copyColl.iterator(); itr.hasNext(); /* */)
            {
                try
                {
                    curCopy = (Copy) itr.next();
                    long oldStatus = curCopy.getStatus();

                    curCopy.setPatronID(null);
                    curCopy.setDateDue(null);
                    curCopy.setDateOut(null);
                    curCopy.setDateLost(null);
                    curCopy.setStatus(CopySpecs.STATUS_AVAILABLE);
                    // Checked for null rather than by collection type, so any copy with a textbook
                    // sub-record has its class section cleared.
                    CopyTextbook ct = curCopy.getCopyTextbook();
                    if (ct != null)
                    {
                        ct.setClassSectionID(null);
                        ct = EJBHelper.update(ct);
                    }

                    curCopy.setRenewalCount(0L);
                    curCopy.setLanvalixEBookURL(null);

                    curCopy.setDateLastAccountedFor(TimestampHelper.getNow());
                    curCopy = EJBHelper.update(curCopy);

                    EJBHelper.forceWrite(curCopy);
                    // Unlike checkInCopy, the audit comes after the fields are cleared and saved,
                    // so it receives the copy already marked available.
                    Audit.createAuditCheckIn(curCopy, oldStatus, false, TimestampHelper.getNow(), null, null, 0);
                }catch(Exception ex)
                {
                    ex.printStackTrace(System.err);
                }
            }
        }catch(Exception ex)
        {
            // ignored; this helper never throws
        }
    }
}
