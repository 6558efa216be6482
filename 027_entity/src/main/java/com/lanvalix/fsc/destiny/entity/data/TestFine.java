/*
 * Test fixture for library fines: it builds unsaved fine value objects with random or given
 * amounts, writes them through the Fine entity or by direct SQL, records audit trails for
 * creation, waivers, payments and refunds, and deletes fines again. Instance methods work on one
 * TestFine, while the static helpers work on fine IDs and return IDs or audit lists. The fields
 * testFineType, addAuditDateAfterAdd and originatorUserID are filled by the factory and fluent
 * methods and read later by add(), so patron, bib, copy, type and audit choices must be set before
 * add() or addFine() is called. remove() and the reload and restore methods rely on the fine ID
 * that add() stores.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.Audit;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnitSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Fine;
import com.lanvalix.fsc.destiny.entity.ejb3.FineSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.FineVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopies;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.TestBibBase;
import com.lanvalix.fsc.destiny.util.TestCopyBase;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

/**
 * If you need an object without doing a database hit, use this:
 * TestFine myFine = TestFine.getInstance() or
 * TestFine.getInstance(fineTypeID, 500)
 * 
 * To add a fine to the database without a copy use this:
 * TestFine fine = TestFine.getInstance();
 * fine.addFine(siteID, patron);
 * 
 * To add a fine with a bib and copy use this:
 * TestFine fine = TestFine.getInstance();
 * fine.addFine(siteID, patron, bibCopy);
 */
public abstract class TestFine extends FineVO implements ITestWrapper, Serializable {
	private static final long serialVersionUID = 1L;

	//--varaiables---------------------------------------------------------------
	
	//use this to create a fine type that is 
	//not just damaged or lost
	//use this to add a new fine type to the database
	private TestFineType testFineType = null;
	/**
	 * Set only by the andAddAudits methods; when non-null, add() writes a set of audits dated at
	 * this time right after the fine row is saved.
	 */
	private Timestamp addAuditDateAfterAdd = null;
	/**
	 * Read by add() only when an audit date is also set; a null value makes add() call the audit
	 * overload that takes no originating user.
	 */
	private Long originatorUserID = null;

	//--constructors (see doc above)---------------------------------------------

	public static TestFine getInstance() {
		// EJBHelper.getVO supplies the concrete instance, which is cast back to this abstract
		// type. The random bounds keep paid plus waived within the amount as long as getInteger
		// stays inside its bounds: 250 + 250 = 500, which is no more than the lowest amount of
		// 500.
		TestFine fine = (TestFine) EJBHelper.getVO(TestFine.class);
		fine.setAmount(RandomHelper.getInteger(500,999));
		fine.setAmountPaid(RandomHelper.getInteger(100,250));
		fine.setAmountWaived(RandomHelper.getInteger(50,250));
		fine.setCreated(TimestampHelper.getNow());
		return fine;
	}
	
	/**
	 * Paid and waived are zero here, so the whole amount is outstanding; the creation time is the
	 * moment of the call.
	 */
	public static TestFine getInstance(long amount) {
		TestFine fine = (TestFine) EJBHelper.getVO(TestFine.class);
		fine.setAmount(amount);
		fine.setAmountPaid(0);
		fine.setAmountWaived(0);
		fine.setCreated(TimestampHelper.getNow());
		return fine;
	}
	
	public static TestFine getInstance(long amount, long amountPaid, long amountWaived) {
		TestFine fine = (TestFine) EJBHelper.getVO(TestFine.class);
		fine.setAmount(amount);
		fine.setAmountPaid(amountPaid);
		fine.setAmountWaived(amountWaived);
		fine.setCreated(TimestampHelper.getNow());
		return fine;
	}
	
	/**
	 * The type ID is stored directly and no TestFineType is attached, so add() uses this ID as it
	 * is and creates no new fine type.
	 */
	public static TestFine getInstance(Long fineSpecs_FineTypeID, long amount) {
		TestFine fine = (TestFine) EJBHelper.getVO(TestFine.class);
		fine.setFineTypeID(fineSpecs_FineTypeID);
		fine.setAmount(amount);
		fine.setAmountPaid(0);
		fine.setAmountWaived(0);
		fine.setCreated(TimestampHelper.getNow());
		return fine;
	}

	public static TestFine getInstance(Long fineSpecs_FineTypeID, long amount, long amountPaid, long amountWaived) {
		TestFine fine = (TestFine) EJBHelper.getVO(TestFine.class);
		fine.setFineTypeID(fineSpecs_FineTypeID);
		fine.setAmount(amount);
		fine.setAmountPaid(amountPaid);
		fine.setAmountWaived(amountWaived);
		fine.setCreated(TimestampHelper.getNow());
		return fine;
	}
	
	/**
	 * The caller's timestamp replaces "now" and is what add() later passes to Fine.create as the
	 * creation time.
	 */
	public static TestFine getInstance(Long fineSpecs_FineTypeID, long amount, long amountPaid, long amountWaived, Timestamp fineCreated) {
		TestFine fine = (TestFine) EJBHelper.getVO(TestFine.class);
		fine.setFineTypeID(fineSpecs_FineTypeID);
		fine.setAmount(amount);
		fine.setAmountPaid(amountPaid);
		fine.setAmountWaived(amountWaived);
		fine.setCreated(fineCreated);
		return fine;
	}

	/**
	 * Same as the overload above, plus a note on the value object.
	 */
	public static TestFine getInstance(Long fineSpecs_FineTypeID, long amount, long amountPaid, long amountWaived, Timestamp fineCreated, String fineNote) {
		TestFine fine = (TestFine) EJBHelper.getVO(TestFine.class);
		fine.setFineTypeID(fineSpecs_FineTypeID);
		fine.setAmount(amount);
		fine.setAmountPaid(amountPaid);
		fine.setAmountWaived(amountWaived);
		fine.setCreated(fineCreated);
		fine.setNote(fineNote);
		return fine;
	}

	//--make array methods-------------------------------------------------------

	public static TestFine[] createArray(int num) {
		// Each element comes from its own getInstance call, so amounts, payments and waivers
		// differ from element to element.
		TestFine[] result = new TestFine[num];
		for (int i = 0; i < num; i++) {
			result[i] = TestFine.getInstance();
		}
		return result;
	}
	
	/**
	 * amounts must hold at least num entries, or the loop fails with
	 * ArrayIndexOutOfBoundsException; extra entries are ignored.
	 */
	public static TestFine[] createArray(int num, long[] amounts) {
		TestFine[] result = new TestFine[num];
		for (int i = 0; i < num; i++) {
			result[i] = TestFine.getInstance(amounts[i]);
		}
		return result;
	}
	
	/**
	 * Both arrays are read at the same index, so fineSpecs_FineTypeID[i] and amounts[i] describe
	 * the same fine; each needs at least num entries.
	 */
	public static TestFine[] createArray(int num, Long[] fineSpecs_FineTypeID, long[] amounts) {
		TestFine[] result = new TestFine[num];
		for (int i = 0; i < num; i++) {
			result[i] = TestFine.getInstance(fineSpecs_FineTypeID[i], amounts[i]);
		}
		return result;
	}
	
	/**
	 * The three arrays are read in parallel by index; paid and waived values are used as given,
	 * with no check against the amount.
	 */
	public static TestFine[] createArray(int num, long[] amount, long[] amountPaid, long[] amountWaived) {
		TestFine[] result = new TestFine[num];
		for (int i = 0; i < num; i++) {
			result[i] = TestFine.getInstance(amount[i], amountPaid[i], amountWaived[i]);
		}
		return result;
	}

	//--create special fines----------------------------------------------------

	public static TestFine createUserDefined(TestFineType fineType, long amount, long waived, long paid) {
		// The parameter order is amount, waived, paid, while the setters run in the order amount,
		// paid, waived. The random values from getInstance are overwritten, except the creation
		// time. add() saves the given fine type first if it has no ID yet.
		TestFine fine = TestFine.getInstance();
		fine.setTestFineType(fineType);
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		return fine;
	}
	
	public static TestFine createUserDefined(long amount, long waived, long paid) {
		TestFine fine = TestFine.getInstance();
		// A fresh, unsaved TestFineType is attached, so add() will insert that new type before it
		// inserts the fine.
		fine.setTestFineType(TestFineType.getInstance());
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		return fine;
	}
	
	/**
	 * A null fineTypeID means the fine is set to damaged
	 */
	public void makeNewFine(TestBibAndCopyBase bibCopy, TestPatron patron, long amount, Long fineTypeID) {
		// Fills this object in place for a fresh copy fine. The amount due is set equal to the
		// amount because paid and waived are reset to zero just after.
		setBibID(bibCopy.getBibID());
		setCopyID(bibCopy.getCopyID());
		setPatronID(patron.getPatronID());
		setAmount(amount);
		setAmountDue(amount);
		setAmountPaid(0);
		setAmountWaived(0);
		// A null type falls back to the damaged type, so the fine always ends up with a concrete
		// type ID.
		if (fineTypeID == null) {
			fineTypeID = FineSpecs.FINE_DAMAGED;
		}
		setFineTypeID(fineTypeID);
	}
	
	public static TestFine createUserDefinedPatronSpecific(long amount, long waived, long paid, ITestPatron patron) {
		// The new type is marked as not tied to a copy, and only a patron is set, so the saved
		// fine carries no bib or copy.
		TestFine fine = TestFine.getInstance();
		fine.setTestFineType(TestFineType.getInstance());
		fine.getTestFineType().setCopySpecific(false);
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		fine.setPatronID(patron.getPatronID());
		return fine;
	}
	
	public static TestFine createUserDefinedPatronSpecific(long amount, long waived, long paid, Long patronID) {
		TestFine fine = TestFine.getInstance();
		fine.setTestFineType(TestFineType.getInstance());
		fine.getTestFineType().setCopySpecific(false);
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		fine.setPatronID(patronID);
		return fine;
	}
	
	public static TestFine createUserDefinedPatronSpecific(long amount, long waived, long paid, Long patronID, TestFineType testFineType) {
		TestFine fine = TestFine.getInstance();
		fine.setTestFineType(testFineType);
		// Changes the caller's TestFineType object itself, so any other fine sharing that object
		// also sees copy-specific set to false.
		fine.getTestFineType().setCopySpecific(false);
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		fine.setPatronID(patronID);
		return fine;
	}
	
	public static TestFine createDamaged(ITestPatron patron, ITestBibAndCopy bc, long amount, long waived, long paid) {
		// Unwraps the patron ID and defers to the Long overload so both build the fine the same
		// way.
		return createDamaged(patron.getPatronID(), bc, amount, waived, paid);
	}

	public static TestFine createDamaged(Long patronID, ITestBibAndCopy bc, long amount, long waived, long paid) {
		TestFine fine = TestFine.getInstance();
		// The damaged type is fixed here, and the creation time still comes from getInstance; no
		// TestFineType is attached, so add() keeps this type.
		fine.setFineTypeID(FineSpecs.FINE_DAMAGED);
		fine.setBibID(bc.getBibID());
		fine.setCopyID(bc.getCopyID());
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		fine.setPatronID(patronID);
		return fine;
	}

	public static TestFine createOverdue(ITestPatron patron, ITestBibAndCopy bc, long amount, long waived, long paid) {
		TestFine fine = TestFine.getInstance();
		// Same shape as createDamaged but with the overdue type.
		fine.setFineTypeID(FineSpecs.FINE_OVERDUE);
		fine.setBibID(bc.getBibID());
		fine.setCopyID(bc.getCopyID());
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		fine.setPatronID(patron.getPatronID());
		return fine;
	}
	
	/**
	 * whichCopyZeroIndex picks which copy of the bib the fine refers to, counting from 0.
	 */
	public static TestFine createDamaged(ITestPatron patron, ITestBibAndCopies bcs, int whichCopyZeroIndex, long amount, long waived, long paid) {
		TestFine fine = TestFine.getInstance();
		fine.setFineTypeID(FineSpecs.FINE_DAMAGED);
		fine.setBibID(bcs.getBibID());
		fine.setCopyID(bcs.getCopyID(whichCopyZeroIndex));
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		fine.setPatronID(patron.getPatronID());
		return fine;
	}
	
	public static TestFine createDamaged(ITestPatron patron, TestBibBase bib, TestCopyBase copy, long amount, long waived, long paid) {
		TestFine fine = TestFine.getInstance();
		fine.setFineTypeID(FineSpecs.FINE_DAMAGED);
		fine.setBibID(bib.getBibID());
		fine.setCopyID(copy.getCopyID());
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		fine.setPatronID(patron.getPatronID());
		return fine;
	}
	
	public static TestFine createDamaged(ITestPatron patron, Long bibID, Long copyID, long amount, long waived, long paid) {
		TestFine fine = TestFine.getInstance();
		fine.setFineTypeID(FineSpecs.FINE_DAMAGED);
		fine.setBibID(bibID);
		fine.setCopyID(copyID);
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		fine.setPatronID(patron.getPatronID());
		return fine;
	}
	
	public static TestFine createLost(TestPatron patron, TestBibAndCopyBase bc, long amount, long waived, long paid) {
		return createLost(patron.getPatronID(), bc, amount, waived, paid);
	}
	
	public static TestFine createLost(Long patronID, TestBibAndCopyBase bc, long amount, long waived, long paid) {
		// Reads the bib ID straight from the public testBib.ID field and the copy ID from
		// testCopy, then defers to the ID overload below.
		return createLost(patronID, bc.testBib.ID, bc.testCopy.getCopyID(), amount, waived, paid);
	}
	
	public static TestFine createLost(TestPatron patron, TestCopyBase bc, long amount, long waived, long paid) {
		// Takes both bib and copy IDs from the copy wrapper itself.
		return createLost(patron.getPatronID(), bc.getBibID(), bc.getCopyID(), amount, waived, paid);
	}
	
	/**
	 * Every createLost overload ends here, so a change to how lost fines are built belongs in this
	 * method.
	 */
	public static TestFine createLost(Long patronID, Long bibID, Long copyID, long amount, long waived, long paid) {
		TestFine fine = TestFine.getInstance();
		fine.setFineTypeID(FineSpecs.FINE_LOST);
		fine.setBibID(bibID);
		fine.setCopyID(copyID);
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		fine.setPatronID(patronID);
		return fine;
	}
	
	/**
	 * Generic builder: any type ID may be passed, and bib, copy and patron stay unset until the
	 * caller adds them.
	 */
	public static TestFine createFine(Long fineSpecsType, long amount, long waived, long paid) {
		TestFine fine = TestFine.getInstance();
		fine.setFineTypeID(fineSpecsType);
		fine.setAmount(amount);
		fine.setAmountPaid(paid);
		fine.setAmountWaived(waived);
		return fine;
	}

	/**
	 * Models a lost fine that was paid in full and is now owed back. For example,
	 * createRefund(700) gives amount 700, paid 700, waived 0, refund amount 700 and refunded 0.
	 */
	public static TestFine createRefund(long amount) {
		TestFine fine = TestFine.getInstance();
		fine.setFineTypeID(FineSpecs.FINE_LOST);
		fine.setAmount(amount);
		fine.setAmountPaid(amount);
		fine.setAmountWaived(0);
		fine.setRefundAmount(amount);
		fine.setRefundedAmount(0);
		return fine;
	}

	public TestFine makeCopySpecific(ITestBibAndCopy bibCopy, ITestPatron patron) {
		return makeCopySpecific(bibCopy.getBibID(),bibCopy.getCopyID(),patron.getPatronID());
	}
	
	public TestFine makeCopySpecific(ITestBibAndCopy bibCopy, Long patronID) {
		return makeCopySpecific(bibCopy.getBibID(),bibCopy.getCopyID(),patronID);
	}

	/**
	 * Sets the bib, copy and patron, and marks the attached type as copy-specific only when one
	 * exists; a fine with just a type ID is left as is. Returns this so calls can be chained.
	 */
	public TestFine makeCopySpecific(Long bibID, Long copyID, Long patronID) {
		setBibID(bibID);
		setCopyID(copyID);
		setPatronID(patronID);
		if (testFineType != null) {
			testFineType.setCopySpecific(true);
		}
		return this;
	}

	/**
	 * Lets the bib and the copy come from separate wrappers.
	 */
	public TestFine makeCopySpecific(ITestBib bib, ITestCopy copy, ITestPatron patron) {
		return makeCopySpecific(bib.getBibID(), copy.getCopyID(), patron.getPatronID());
	}

	//--special methods to make working with these classes easier----------------------

	/**
	  * Sets the site ID if it is null and adds the fine type first when needed.
	  */
	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		// add() fails at once when no patron is set. A site ID already on the fine wins over the
		// one passed in.
		Assert.assertNotNull("cannot have a fine without a patron", getPatronID());
		if (getSiteID() == null) {
			setSiteID(siteID);
		}
		// Type resolution has three cases: an attached type without an ID is inserted first, an
		// attached type with an ID is reused, and with no attached type and no type ID a new
		// random type is created. In each case the fine ends up with that type's ID.
		if (testFineType != null) {
			if (testFineType.getFineTypeID() == null) {
				testFineType.add(siteID, conn);
			}
			setFineTypeID(testFineType.getFineTypeID());
		} else {
			if (getFineTypeID() == null) {
				testFineType = TestFineType.getInstance();
				testFineType.add(siteID, conn);
				setFineTypeID(testFineType.getFineTypeID());
			}
		}

		// The entity is created from this object's creation time, site, type, patron, bib and
		// copy. The new ID is stored here before setFineValue(this), so the value written into the
		// entity carries the ID of the row it belongs to.
		Fine fine = Fine.create(getCreated(), getSiteID(), getFineTypeID(), getPatronID(), getBibID(), getCopyID()); 
		setFineID(fine.getFineID());
		fine.setFineValue(this);
		// update returns the entity to keep using, so the local reference is replaced with it.
		fine = EJBHelper.update(fine);
		// Copies the stored state back into this object, so values the entity layer filled in
		// become visible to the test.
		reloadFromEntity();
		
		// Audits need the saved fine's ID, so they can only be written here, after the fine row
		// exists.
		if  (addAuditDateAfterAdd != null) {
			if (originatorUserID != null) {
				TestFine.addAuditsForFine(fine.getFineID(), addAuditDateAfterAdd, originatorUserID);
			} else {
				TestFine.addAuditsForFine(fine.getFineID(), addAuditDateAfterAdd);
			}
		}
	}
	
	/**
	 * Always throws; set the fineTypeID, the fineType will be set based on that
	 */
	public void setFineType_DO_NOT_SET_FINE_TYPE_SET_THE_FINE_TYPE_ID(Long fineType) {
		// Always throws, so tests must set the type through the fine type ID.
		throw new UnsupportedOperationException("Set the fineTypeID, the fineType will be set based on that. (See Alex or Morgan 6/21/2005)");
	}
	
	@Override
	public void remove() {
		// A missing fine, or a failure while finding or removing it, is ignored so cleanup can go
		// on to the fine type.
		try	{
			Fine fine = Fine.findByPrimaryKey(getFineID());
			EJBHelper.removeNoThrow(fine);
		} catch (Exception ex) {
			// fine is already gone. it's ok.
		}
		// Removes the attached test type, then clears the field so a second remove() does not try
		// to remove the type again.
		if (testFineType != null) {
			testFineType.remove();
			testFineType = null;
		}
	}
	
	/**
	 * Needs a fine ID, so it works only after add() or another path that set it. The attached type
	 * is refreshed first, then this object's properties are overwritten from the stored fine.
	 */
	public void reloadFromEntity() throws Exception {
		if (testFineType != null) {
			testFineType.reloadFromEntity();
		}
		Fine fine = Fine.findByPrimaryKey(getFineID()); 
		EntityHelper.copyPropertiesForTestingOnly(this,fine.getFineValue());
	}
	
	/**
	 * The reverse of reloadFromEntity: pushes this object's current values, and the attached
	 * type's, back into the stored records.
	 */
	public void restoreToEntity() throws Exception {
		if (testFineType != null) {
			testFineType.restoreToEntity();
		}
		Fine fine = Fine.findByPrimaryKey(getFineID()); 
		fine.setFineValue(this);
	}

	public void setTestFineType(TestFineType fineType) {
		testFineType = fineType;
	}

	public TestFineType getTestFineType() {
		return testFineType;
	}

	//--unless overwritten-----------------------------------------------------------------

	@Override
	public String getCleanupName() {
		// Returns the fixed name "Fine" for the ITestWrapper cleanup contract.
		return "Fine";
	}

	public String getAmountAsFormattedString() throws Exception {
		// Wraps the amount in a CurrencyValue for this fine's currency unit, passing 1 as the
		// third argument, and formats it as a localized string. The three methods below repeat
		// this for the amounts due, paid and waived.
		return HttpTestUtil.absoluteCurrencyToLocalizedString(CurrencyUnitSpecs.buildCurrencyValue(this.getAmount(), this.getCurrencyUnitID(), 1));
	}

	public String getAmountDueAsFormattedString() throws Exception {
		return HttpTestUtil.absoluteCurrencyToLocalizedString(CurrencyUnitSpecs.buildCurrencyValue(this.getAmountDue(), this.getCurrencyUnitID(), 1));
	}

	public String getAmountPaidAsFormattedString() throws Exception {
		return HttpTestUtil.absoluteCurrencyToLocalizedString(CurrencyUnitSpecs.buildCurrencyValue(this.getAmountPaid(), this.getCurrencyUnitID(), 1));
	}

	public String getAmountWaivedAsFormattedString() throws Exception {
		return HttpTestUtil.absoluteCurrencyToLocalizedString(CurrencyUnitSpecs.buildCurrencyValue(this.getAmountWaived(), this.getCurrencyUnitID(), 1));
	}
	
	public void setPatron(ITestPatron patron) {
		setPatronID(patron.getPatronID());
	}
	
	@Override
	public boolean isDistrictObject() {
		// Returns false: fines here are not district objects for the ITestWrapper contract.
		return false;
	}
		
	//--fine support methods----------------------------------------------------------------

	public void addFine(Long siteID, ITestPatron patron, ITestBibAndCopy bibCopy) throws Exception {
		// Overwrites any patron already set. Bib and copy change only when a wrapper is given, so
		// a null wrapper keeps whatever was set before.
		Long patronID = patron.getPatronID();
		setPatronID(patronID);
		if (bibCopy != null) {
			this.setBibID(bibCopy.getBibID());
			this.setCopyID(bibCopy.getCopyID());
		}
		Connection conn = null;
		// The connection is always closed in finally, even when add() fails, and close failures
		// are not thrown.
		try	{
			conn = DbUtil.getCircCatAdminConnectionForTesting();
			add(siteID, conn);
		} finally {
			DbUtil.closeNoThrow(conn);
		}
	}
	
	public void addFine(Long siteID, ITestPatron patron) throws Exception {
		// Convenience overload that adds a fine with no bib or copy.
		addFine(siteID, patron, null);
	}
	
	public void addFine(ITestSite site, ITestPatron patron) throws Exception {
		addFine(site.getSiteID(), patron, null);
	}
	
	public void addFine(ITestSite site, ITestPatron patron, ITestBibAndCopy bibCopy) throws Exception {
		addFine(site.getSiteID(), patron, bibCopy);
	}
	
	/**
	 * Creates a fine with no bib or copy and zero paid and waived. No creation time is passed to
	 * Fine.create and no audits are written.
	 */
	public static Long addFineUserDefined(Long siteID, Long patronID, Long fineTypeID, long amount) throws Exception {
		Fine newFine = Fine.create(siteID, fineTypeID, patronID, null, null);
		newFine.setFineTypeID(fineTypeID);
		newFine.setAmount(amount);
		newFine.setAmountPaid(0);
		newFine.setAmountWaived(0);
		newFine = EJBHelper.update(newFine);
		return newFine.getFineID();
	}
	
	public static Long addFineUserDefinedWithAudit(Long siteID, Long patronID, Long fineTypeID, long amount, long waive, long paid, Timestamp auditCreated,  Long sourceSiteID, Long originatorUserID) throws Exception {
		// A null date becomes now; this one timestamp is then used as the fine's creation time and
		// as the created, waived and paid audit dates.
		if (auditCreated == null) {
			auditCreated = TimestampHelper.getNow();
		}
		Fine newFine = Fine.create(auditCreated, siteID, fineTypeID, patronID, null, null);
		newFine.setFineTypeID(fineTypeID);
		newFine.setAmount(amount);
		newFine.setAmountPaid(paid);
		newFine.setAmountWaived(waive);
		// Refund and refunded amounts of 0 and null refund dates mean only created, waived and
		// paid audits can be produced.
		TestFine.addAuditsForFine(newFine, 0,0,auditCreated, auditCreated, auditCreated,null, null, sourceSiteID, originatorUserID);
		newFine = EJBHelper.update(newFine);
		return newFine.getFineID();
	}
	
	public static Long addFineCopySpecificUserDefined(Long siteID, ITestPatron patron, ITestBibAndCopy bibCopy, long amount, long paid, long waive, TestFineType fineType) throws Exception {
		// The fine type must already have an ID, since this method does not insert it; paid and
		// waived are stored as passed.
		Fine newFine = Fine.create(siteID, fineType.getFineTypeID(), patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID());
		newFine.setAmount(amount);
		newFine.setAmountPaid(paid);
		newFine.setAmountWaived(waive);
		newFine = EJBHelper.update(newFine);
		return newFine.getFineID();
	}
	
	public static Long addRefund(Long siteID, Long patronID, Long bibID, Long copyID, long amount) throws Exception {
		// Creates a lost fine paid in full, then sets waived to amount minus paid and makes the
		// whole paid sum refundable. For example, with amount 400, paid is 400, waived becomes 400
		// - 400 = 0 and the refund amount is 400.
		Long fineID = addFine(siteID, patronID, bibID, copyID, amount, amount, 0, FineSpecs.FINE_LOST);
		Fine fine = Fine.findByPrimaryKey(fineID);
		fine.setAmountWaived(fine.getAmount() - fine.getAmountPaid());//make it a refund
		fine.setRefundAmount(fine.getAmountPaid());
		fine = EJBHelper.update(fine);
		return fineID;
	}
	
	public static Long addFine(ITestSite site, ITestPatron patron, ITestBibAndCopy bc, long amount, long paid, long waive, Long fineTypeID) throws Exception {
		return addFine(site.getSiteID(), patron.getPatronID(), bc.getBibID(), bc.getCopyID(), amount, paid, waive, fineTypeID);
	}

	public static Long addFineWithAudit(ITestSite site, ITestPatron patron, ITestBib bib, ITestCopy copy, long amount, long paid, long waive, Long fineTypeID, java.sql.Timestamp auditCreated) throws Exception {
		// The fine's own site also serves as the audits' source site, and no originating user is
		// recorded.
		return addFineWithAudit(site.getSiteID(), patron.getPatronID(), bib.getBibID(), copy.getCopyID(), amount, paid, waive, fineTypeID, auditCreated, site.getSiteID(), null);
	}

	public static Long addFineWithAudit(ITestSite site, ITestPatron patron, ITestBib bib, ITestCopy copy, long amount, long paid, long waive, Long fineTypeID, java.sql.Timestamp auditCreated, Long sourceSiteID) throws Exception {
		// Same as above, but the audits record the caller's source site.
		return addFineWithAudit(site.getSiteID(), patron.getPatronID(), bib.getBibID(), copy.getCopyID(), amount, paid, waive, fineTypeID, auditCreated, sourceSiteID, null);
	}

	public static Long addFineWithAudit(Long siteID, Long patronID, Long bibID, Long copyID, long amount, long paid, long waive, Long fineTypeID, Timestamp auditCreated, Long sourceSiteID, Long originatorUserID) throws Exception {
		// Unlike addFine, this passes the audit timestamp to Fine.create, so the fine's creation
		// time matches its audits; the fine is updated first and then audited.
		if (auditCreated == null) {
			auditCreated = TimestampHelper.getNow();
		}
		Fine newFine = Fine.create(auditCreated, siteID, fineTypeID, patronID, bibID, copyID);
		newFine.setAmount(amount);
		newFine.setAmountPaid(paid);
		newFine.setAmountWaived(waive);
		newFine = EJBHelper.update(newFine);
		TestFine.addAuditsForFine(newFine, 0,0,auditCreated, auditCreated, auditCreated,null, null, sourceSiteID, originatorUserID);

		return newFine.getFineID();
	}

	public static Long addFine(Long siteID, Long patronID, Long bibID, Long copyID, long amount, long paid, long waive) throws Exception {
		// Uses the damaged type when the caller gives none.
		return addFine(siteID, patronID, bibID, copyID, amount, paid, waive, FineSpecs.FINE_DAMAGED);
	}
	
	public static Long addFine(Long patronID, Copy copy, long amount, long paid, long waive, Long fineTypeID) throws Exception {
		// The site and bib come from the stored copy entity, so only the patron and the amounts
		// are supplied.
		return addFine(copy.getSiteID(), patronID, copy.getBibID() ,copy.getCopyID(),amount,paid,waive, fineTypeID);
	}

	/**
	 * A null wrapper adds a user defined fine without a bib or copy.
	 */
	public static Long addFine(Long siteID, ITestPatron patron, ITestWrapper tw, long amount, long paid, long waive, Long fineTypeID) throws Exception {
		// Chooses the path by the wrapper's type. A null wrapper goes to addFineUserDefined, which
		// ignores paid and waive and stores both as zero.
		Long result = null;
		Long patronID = patron.getPatronID();
		if (tw == null) {
			result = addFineUserDefined(siteID, patronID, fineTypeID, amount);
		} else if (tw instanceof ITestBibAndCopy) {
			ITestBibAndCopy tbc = (ITestBibAndCopy)tw;
			result = addFine(siteID, patronID, tbc.getBibID(), tbc.getCopyID(), amount, paid, waive, fineTypeID);
		} else if (tw instanceof ITestCopy) {
			ITestCopy copyObject = (ITestCopy)tw;
			// A bare copy wrapper has no bib ID, so it is read from the stored Copy, and the test
			// fails if that copy has none.
			Copy copy = Copy.findByPrimaryKey(copyObject.getCopyID());
			Long bibID = copy.getBibID();
			Assert.assertNotNull("BibID is null", bibID);
			result = addFine(siteID, patronID, copy.getBibID(), copyObject.getCopyID(), amount, paid, waive, fineTypeID);
		} else {
			// Any other wrapper type stops the test with a BaseException naming the class.
			throw new BaseException(tw.getClass().getName() + " instance of ITestWrapper is not supported.  Maybe you should add it.");
		}
		return result;
	}

	/**
	 * Resets the paid and waived amounts on the fine and sets them again step by step,
	 * adding an audit for each step whose date is not null.
	 * Waived and paid audits are only added for amounts > 0, refund audits for amounts != 0.
	 * Returns the added audits.
	 */
	public static List addAuditsForFine(Fine fine, long refundAmount, long refundedAmount, Timestamp assesedDate, Timestamp waviedDate, Timestamp paidDate, Timestamp refundDate, Timestamp refundedDate, Long payingSiteID, Long originatorUserID) throws Exception {
		// Zeroes paid and waived and then raises them again step by step, so each audit sees the
		// amount due as it stood at that step. The value is fetched before the reset, and its
		// waived and paid amounts are the ones restored. For example, waived 0 and paid 200 give a
		// created audit and a paid audit of 200, and no waived audit.
		FineVO orginalFineValue = fine.getFineValue();
		ArrayList list = new ArrayList();
		fine.setAmountPaid(0L);
		fine.setAmountWaived(0L);
		// The created audit records a change of 0, since it only marks when the fine was assessed.
		if (assesedDate != null) {//no amount change
			list.add(Audit.createAuditFineCreated(fine, 0, assesedDate, originatorUserID, payingSiteID));
		}
		if (orginalFineValue.getAmountWaived() > 0) {
			fine.setAmountWaived(orginalFineValue.getAmountWaived());
			if (waviedDate != null) {
				list.add(Audit.createAuditFineWaived(fine, orginalFineValue.getAmountWaived(), fine.getAmountDue(), waviedDate, originatorUserID, payingSiteID));
			}
		}
		if (orginalFineValue.getAmountPaid() > 0) {
			fine.setAmountPaid(orginalFineValue.getAmountPaid());
			if (paidDate != null) {
				list.add(Audit.createAuditFinePaid(fine, orginalFineValue.getAmountPaid(), fine.getAmountDue(), 0, paidDate, originatorUserID, payingSiteID));
			}
		}
		// The refund step passes 131072 where the plain paid step passes 0; a refund amount of 0
		// skips both the setter and the audit.
		if (refundAmount != 0) {
			fine.setRefundAmount(refundAmount);
			if (refundDate != null) {
				list.add(Audit.createAuditFineCreated(fine, 131072, refundDate, originatorUserID, payingSiteID));
			}
		}

		// The refunded step reuses the paid audit with 131072 and records the refunded sum; a
		// refunded amount of 0 skips it.
		if (refundedAmount != 0) {
			fine.setRefundedAmount(refundedAmount);
			if (refundedDate != null) {
				list.add(Audit.createAuditFinePaid(fine, refundedAmount, fine.getAmountDue(), 131072, refundedDate, originatorUserID, payingSiteID));
			}
		}
		return list;
	}

	/**
	 * use fine.getSiteID() for payment site
	 */
	public static List addAuditsForFine(Long fineID, Timestamp created) throws Exception {
		// Uses one timestamp for all five audit dates and takes the refund figures from the stored
		// fine, so refund audits appear only when the fine already has refund values.
		Fine fine = Fine.findByPrimaryKey(fineID);
		return addAuditsForFine(fine, fine.getRefundAmount(), fine.getRefundedAmount(), created, created, created, created, created, fine.getSiteID(), null);
	}
	
	/**
	 * use fine.getSiteID() for payment site
	 */
	public static List addAuditsForFine(Long fineID, Timestamp created, Long originatorUserID) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		return addAuditsForFine(fine, fine.getRefundAmount(), fine.getRefundedAmount(), created, created, created, created, created, fine.getSiteID(), originatorUserID);
	}
	
	public static List addAuditsForFine(Long fineID, Timestamp created, Long payingSiteID, Long originatorUserID) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		// Same as above, but the caller picks the paying site.
		return addAuditsForFine(fine, fine.getRefundAmount(), fine.getRefundedAmount(), created, created, created, created, created, payingSiteID, originatorUserID);
	}
	
	/**
	 * calls addAuditsForFine with all dates = now()
	 */
	public static List addFineHistoryForFine(Long fineID) throws Exception {
		// The time is read once, so every audit in the call gets the same timestamp.
		return addAuditsForFine(fineID, TimestampHelper.getNow());
	}
	
	/**
	 * calls addAuditsForFine with all dates = now()
	 */
	public static List addFineHistoryForFine(Long fineID, Long originatorUserID) throws Exception {
		return addAuditsForFine(fineID, TimestampHelper.getNow(), originatorUserID);
	}
	
	/**
	 * Adds a lost fine through the wrapper dispatch, then sets the refund figures directly on the
	 * entity without writing audits.
	 */
	public static Long addRefund(Long siteID, ITestPatron tp, ITestWrapper tw, long amount, long paid, long waive, long refundAmount, long refundedAmount) throws Exception {
		Long fineID = addFine(siteID, tp, tw, amount, paid, waive, FineSpecs.FINE_LOST);
		Fine fine = Fine.findByPrimaryKey(fineID);
		junit.framework.Assert.assertTrue(refundAmount >= 0);
		junit.framework.Assert.assertTrue(refundedAmount >= 0);
		fine.setRefundAmount(refundAmount);
		fine.setRefundedAmount(refundedAmount);
		fine = EJBHelper.update(fine);
		return fineID;
	}
	
	public static Long addRefundWithAudits(Long siteID, ITestPatron tp, ITestWrapper tw, long amount, long paid, long waive, long refundAmount, long refundedAmount, Timestamp assesedDate, Timestamp waivedDate, Timestamp paidDate, Timestamp refundDate, Timestamp refundedDate, Long originatorUserID) throws Exception {
		Long fineID = addFine(siteID, tp, tw, amount, paid, waive, FineSpecs.FINE_LOST);
		Fine fine = Fine.findByPrimaryKey(fineID);
		// The audit helper records the fine's own site as the paying site and applies the given
		// refund figures to the entity while it writes their audits.
		TestFine.addAuditsForFine(fine, refundAmount, refundedAmount, assesedDate, waivedDate, paidDate, refundDate, refundedDate, fine.getSiteID(), originatorUserID);
		junit.framework.Assert.assertTrue(refundAmount >= 0);
		junit.framework.Assert.assertTrue(refundedAmount >= 0);
		return fineID;
	}
	
	public static Long addRefundWithAudits(Long siteID, ITestPatron tp, ITestWrapper tw, long amount, long paid, long waive, long refundAmount, long refundedAmount, Timestamp assesedDate, Timestamp waivedDate, Timestamp paidDate, Timestamp refundDate, Timestamp refundedDate, Long sourceSiteID, Long originatorUserID) throws Exception {
		Long fineID = addFine(siteID, tp, tw, amount, paid, waive, FineSpecs.FINE_LOST);
		Fine fine = Fine.findByPrimaryKey(fineID);
		// Same as above, but the audits carry the caller's source site instead of the fine's site.
		TestFine.addAuditsForFine(fine, refundAmount, refundedAmount, assesedDate, waivedDate, paidDate, refundDate, refundedDate, sourceSiteID, originatorUserID);
		junit.framework.Assert.assertTrue(refundAmount >= 0);
		junit.framework.Assert.assertTrue(refundedAmount >= 0);
		return fineID;
	}
	
	public static Long addFine(Long patronID, Copy copy, long amount, long paid, long waive) throws Exception {
		// Same as the copy overload with a type, fixed to the damaged type.
		return addFine(copy.getSiteID(), patronID, copy.getBibID(), copy.getCopyID(), amount, paid, waive, FineSpecs.FINE_DAMAGED);
	}
	
	/**
	 * Every ID-based addFine overload ends here. It creates the fine without a creation time,
	 * stores the three amounts as given and writes no audits.
	 */
	public static Long addFine(Long siteID, Long patronID, Long bibID, Long copyID, long amount, long paid, long waive, Long fineTypeID) throws Exception {
		Fine newFine = Fine.create(siteID, fineTypeID, patronID, bibID, copyID);
		newFine.setAmount(amount);
		newFine.setAmountPaid(paid);
		newFine.setAmountWaived(waive);
		newFine = EJBHelper.update(newFine);
		return newFine.getFineID();
	}
	
	public static Long addFineRefund(Long fineID, long amountRefunded, Timestamp paymentDate) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		// The refund must be positive and must not exceed what is still refundable; for example,
		// with a refund amount of 500 and 200 already refunded, at most 300 is accepted.
		junit.framework.Assert.assertTrue("The amount refunded needs to be positve amount.", amountRefunded > 0);
		junit.framework.Assert.assertTrue("Amount refunded can not be greater the the amount refundable.", amountRefunded <= fine.getRefundAmount()- fine.getRefundedAmount());
		if (fine.getRefundAmount() == 0) {
			fine.setRefundAmount(fine.getAmountDue());
		}
		// The refunded total grows by this call's amount, so repeated calls add up.
		fine.setRefundedAmount(fine.getRefundedAmount() + amountRefunded);
		// Writes a paid-type audit with 131072 and the fine's site, and returns the new audit's ID
		// rather than the fine's.
		return Audit.createAuditFinePaid(fine, amountRefunded, fine.getAmountDue(), 131072, paymentDate, null, fine.getSiteID()).getAuditID();
	}

	/**
	 * payingSiteID is fine.getSiteID()
	 */
	public static Long addFineRefund(Long fineID, long amountRefunded, Long originatorUserID, Timestamp paymentDate) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		junit.framework.Assert.assertTrue("The amount refunded needs to be positve amount.", amountRefunded > 0);
		// Same checks as above; this overload also records the originating user on the audit.
		junit.framework.Assert.assertTrue("Amount refunded can not be greater the the amount refundable.", amountRefunded <= fine.getRefundAmount()- fine.getRefundedAmount());
		if (fine.getRefundAmount() == 0) {
			fine.setRefundAmount(fine.getAmountDue());
		}
		fine.setRefundedAmount(fine.getRefundedAmount() + amountRefunded);
		// The paying site is the fine's own site.
		return Audit.createAuditFinePaid(fine, amountRefunded, fine.getAmountDue(), 131072, paymentDate, originatorUserID, fine.getSiteID()).getAuditID();
	}
	
	public static Long addFineRefund(Long fineID, long amountRefunded, Timestamp paymentDate, Long refundingSiteID) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		junit.framework.Assert.assertTrue("The amount refunded needs to be positve amount.", amountRefunded > 0);
		// Same checks as above; here the audit records the refunding site the caller passes.
		junit.framework.Assert.assertTrue("Amount refunded can not be greater the the amount refundable.", amountRefunded <= fine.getRefundAmount()- fine.getRefundedAmount());
		if (fine.getRefundAmount() == 0) {
			fine.setRefundAmount(fine.getAmountDue());
		}
		fine.setRefundedAmount(fine.getRefundedAmount() + amountRefunded);
		return Audit.createAuditFinePaid(fine, amountRefunded, fine.getAmountDue(), 131072, paymentDate, null, refundingSiteID).getAuditID();
	}
	
	/**
	 * The audit is at fine.getSiteID()
	 */
	public static Long addFineWaiveAmount(Long fineID, long amountWaived, Timestamp waivedDate, Long userID) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		// The waiver may not exceed the current amount due; it is added to any earlier waivers.
		junit.framework.Assert.assertTrue("Amount waived can not be greater the the amount due.", amountWaived <= fine.getAmountDue());
		fine.setAmountWaived(fine.getAmountWaived() + amountWaived);
		// The fine is updated before the audit, so the audit records the amount due after the
		// waiver.
		fine = EJBHelper.update(fine);
		return Audit.createAuditFineWaived(fine, amountWaived, fine.getAmountDue(), waivedDate, userID, fine.getSiteID()).getAuditID();
	}
	
	public static Long addFineWaiveAmount(Long fineID, long amountWaived, Timestamp waivedDate, Long userID, Long waivingSiteID) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		// Same as above, except the audit is booked at the caller's waiving site.
		junit.framework.Assert.assertTrue("Amount waived can not be greater the the amount due.", amountWaived <= fine.getAmountDue());
		fine.setAmountWaived(fine.getAmountWaived() + amountWaived);
		fine = EJBHelper.update(fine);
		return Audit.createAuditFineWaived(fine, amountWaived, fine.getAmountDue(), waivedDate, userID, waivingSiteID).getAuditID();
	}
	
	/**
	 * The audit is at fine.getSiteID()
	 */
	public static Long addFinePayment(Long fineID, long amountPaid, Timestamp paymentDate) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		// For example, with 300 due, a payment of 100 passes the check, the paid total rises by
		// 100, and the audit records the amount due as read after the update.
		junit.framework.Assert.assertTrue("Amount paid can not be greater the the amount due.", amountPaid <= fine.getAmountDue());
		fine.setAmountPaid(fine.getAmountPaid() + amountPaid);
		fine = EJBHelper.update(fine);
		return Audit.createAuditFinePaid(fine, amountPaid, fine.getAmountDue(), 0, paymentDate, null, fine.getSiteID()).getAuditID();
	}
	
	/**
	 * The audit is at fine.getSiteID()
	 */
	public static Long addFinePayment(Long fineID, long amountPaid, Long originatorUserID, Timestamp paymentDate) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		// Same as above, but the audit also records the originating user.
		junit.framework.Assert.assertTrue("Amount paid can not be greater the the amount due.", amountPaid <= fine.getAmountDue());
		fine.setAmountPaid(fine.getAmountPaid() + amountPaid);
		fine = EJBHelper.update(fine);
		return Audit.createAuditFinePaid(fine, amountPaid, fine.getAmountDue(), 0, paymentDate, originatorUserID, fine.getSiteID()).getAuditID();
	}
	
	public static Long addFinePayment(Long fineID, long amountPaid, Timestamp paymentDate, Long payingSiteID) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		// Same as above, but the audit is booked at the caller's paying site.
		junit.framework.Assert.assertTrue("Amount paid can not be greater the the amount due.", amountPaid <= fine.getAmountDue());
		fine.setAmountPaid(fine.getAmountPaid() + amountPaid);
		fine = EJBHelper.update(fine);
		return Audit.createAuditFinePaid(fine, amountPaid, fine.getAmountDue(), 0, paymentDate, null, payingSiteID).getAuditID();
	}
	
	public static Long addFinePayment(Long fineID, long amountPaid, Timestamp paymentDate, Long originatorUserID, Long payingSiteID) throws Exception {
		Fine fine = Fine.findByPrimaryKey(fineID);
		// The most general payment overload: both the originating user and the paying site come
		// from the caller.
		junit.framework.Assert.assertTrue("Amount paid can not be greater the the amount due.", amountPaid <= fine.getAmountDue());
		fine.setAmountPaid(fine.getAmountPaid() + amountPaid);
		fine = EJBHelper.update(fine);
		return Audit.createAuditFinePaid(fine, amountPaid, fine.getAmountDue(), 0, paymentDate, originatorUserID, payingSiteID).getAuditID();
	}
	
	public static void removeAllFinesNoThrow(ITestPatron patron)	{
		// A null patron is ignored, so cleanup code can call this without checking.
		if (patron != null) {
			removeAllFinesNoThrow(patron.getPatronID());
		}
	}
	
	public  static void removeAllFinesNoThrow(Long patronID) {
		Fine curFine = null;
		Iterator itr = null;
		
		try {
			// Any exception, including one from the finder, stops the loop silently; fines removed
			// before it stay removed.
			itr = Fine.findByPatronID(patronID, false).iterator();
			while (itr.hasNext())	{
				curFine = (Fine)itr.next();
				EJBHelper.removeNoThrow(curFine);
			}
		} catch (Exception ex) {
		} // ok to continue
	}
	
	/**
	 * Delete all the fines of the patron
	 */
	public static void deleteAllFinesForPatron(Long patronID) throws Exception {
		Fine fine = null;
		// Unlike removeAllFinesNoThrow, any failure here reaches the caller.
		Iterator itr = Fine.findByPatronID(patronID, false).iterator();
		while (itr.hasNext()) {
			fine = (Fine)itr.next();
			fine.remove();
		}
	}
	
	public static void removeFines(Long[] fineIDs) throws Exception {
		// The array itself must not be null; null entries are skipped by removeFine.
		for (int i = 0; i < fineIDs.length; i++) {
			removeFine(fineIDs[i]);
		}
	}
	
	public static void removeFine(Long fineID) throws Exception {
		// Only a fine that cannot be found or removed is tolerated; any other exception still
		// reaches the caller.
		if (fineID != null) {
			try {
				Fine fine = Fine.findByPrimaryKey(fineID);
				fine.remove();
			} catch (javax.ejb.RemoveException fex) {
				// ok
			} catch (javax.ejb.FinderException fex) {
				// ok
			}
		}
	}
	
	public static void removeFineNoThrow(Long fineID) throws Exception {
		if (fineID != null) {
			try {
				// Catches every Throwable, so nothing from the lookup or the removal escapes.
				Fine.findByPrimaryKey(fineID).remove();
			} catch (Throwable t) {
			}
		}
	}

	public static void removeAllFines(Connection conn) throws Exception {
		// Deletes every fine row with plain SQL, then invalidates the Fine entity cache so cached
		// entities do not outlive their rows.
		EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM FINE");
		EJBHelper.invalidateEntityCache(Fine.class);
	}

	public static void removeAllAuditsForFine(Connection conn, Long fineID) throws Exception {
		// The cache is invalidated before the delete because the invalidation runs a query that
		// selects the audit IDs, and those rows must still exist for it to find them.
		EJBHelper.invalidateEntityCache(Audit.class, "SELECT AuditID FROM AUDIT WHERE FineID = " + fineID);
		EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM AUDIT WHERE FineID = " + fineID);
	}

	public static Long addTempFine(Long siteID, Long patronID, String title, String author, Long fineTypeID, long amount) throws Exception {
		PreparedStatement stmt = null;
		PreparedStatement bibStmt = null;
		Connection conn = null;
		Long fineID = null;
		try	{
			//Only user defined fine types keep their fineTypeID
			Long realFineType = FineSpecs.getFineTypeFromFineTypeID(fineTypeID);
			// Only a user-defined type keeps its type ID; for any other class the ID becomes null
			// and the row records only the class.
			if (!realFineType.equals(FineSpecs.FINE_USERDEFINED)) {
				fineTypeID = null;
			}
			//Add an archived bib holding the title and author
			Long bibID = DbUtil.getNextSEQ("sBibID");
			// The bib ID comes from its sequence before the connection is opened, and the fine row
			// refers to it later.
			conn = DbUtil.getCircCatAdminConnectionForTesting();
			
			// Inserts an archived bib that holds only title, author and their sort keys, built by
			// makeSortKey with a limit of 150, with Bundle set to 0.
			bibStmt = conn.prepareStatement("INSERT INTO BibMasterArchive(BibID, Title, TitleSortKey, Author, AuthorSortKey, Bundle) VALUES (?, ?, ?, ?, ?, 0)");
			bibStmt.setLong(1, bibID);
			bibStmt.setString(2, title);
			bibStmt.setString(3, StringHelper.makeSortKey(title, 150));
			bibStmt.setString(4, author);
			bibStmt.setString(5, StringHelper.makeSortKey(author, 150));
			bibStmt.executeUpdate();
			
			//Add the fines to the tables
			fineID = DbUtil.getNextSEQ("sFineID");
			// Writes the fine row directly in SQL with no copy ID, bypassing the Fine entity; paid
			// and waived amounts are not set by this statement.
			stmt = conn.prepareStatement("INSERT INTO FINE (FineID, SiteID, FineType, PatronID, Amount, BibID, FineTypeID) VALUES (?, ?, ?, ?, ?, ?, ?)");
			stmt.setLong(1, fineID);
			stmt.setLong(2, siteID); //Which is the SiteID we are adding to
			stmt.setLong(3, realFineType); //The class of the fine added
			stmt.setLong(4, patronID); //PatronID of the fine
			stmt.setLong(5, amount); //The amount of this fine
			stmt.setObject(6, bibID);
			// setObject with Types.INTEGER lets a null type ID be stored as SQL NULL.
			stmt.setObject(7, fineTypeID, Types.INTEGER); //if null, this is a class fine, not user-defined
			stmt.executeUpdate();
		} finally {
			// All three resources are closed in finally, statements before the connection, and
			// close failures are not thrown.
			DbUtilCommon.closeNoThrow(bibStmt);
			DbUtilCommon.closeNoThrow(stmt);
			DbUtilCommon.closeNoThrow(conn);
		}
		return fineID;
	}

	//fluent interface methods
	public TestFine andSetCreated(Timestamp timestamp ) {
		this.setCreated(timestamp);
		return this;
	}
	
	public TestFine andSetFineType(TestFineType fineType ) {
		// The fine type must already have an ID; only that ID is copied and no TestFineType is
		// attached, so add() keeps this ID.
		this.setFineTypeID(fineType.getFineTypeID());
		return this;
	}
	
	public TestFine andAddAudits(Timestamp auditDate)	{
		// Only records the date; the audits are written by add(), so this must be called before
		// add() to have any effect.
		this.addAuditDateAfterAdd = auditDate;
		return this;
	}
	
	public TestFine andAddAudits(Timestamp auditDate, Long originatorUserID)	{
		this.addAuditDateAfterAdd = auditDate;
		this.originatorUserID = originatorUserID;
		return this;
	}
	
	public TestFine andAddAudits()	{
		// "Now" is taken when this method is called, not when add() later runs.
		this.addAuditDateAfterAdd = TimestampHelper.getNow();
		return this;
	}
	
	public TestFine andAddAudits(Long originatorUserID)	{
		this.addAuditDateAfterAdd = TimestampHelper.getNow();
		this.originatorUserID = originatorUserID;
		return this;
	}
	
	public TestFine andSetFineTypeDescription(String desc) {
		// Needs an attached TestFineType, such as the one the createUserDefined methods set.
		this.getTestFineType().setDescription(desc);
		return this;
	}

	public CurrencyValue getAmountCurrencyValue() throws Exception	{
		// Builds the same CurrencyValue as the formatted-string methods but returns it
		// unformatted; the four methods below do the same for paid, waived, refund and refunded
		// amounts.
		return CurrencyUnitSpecs.buildCurrencyValue(this.getAmount(), this.getCurrencyUnitID(), 1);
	}
	
	public CurrencyValue getAmountPaidCurrencyValue() throws Exception	{
		return CurrencyUnitSpecs.buildCurrencyValue(this.getAmountPaid(), this.getCurrencyUnitID(), 1);
	}
	
	public CurrencyValue getAmountWaivedCurrencyValue() throws Exception	{
		return CurrencyUnitSpecs.buildCurrencyValue(this.getAmountWaived(), this.getCurrencyUnitID(), 1);
	}
	
	public CurrencyValue getRefundAmountCurrencyValue() throws Exception {
		return CurrencyUnitSpecs.buildCurrencyValue(this.getRefundAmount(), this.getCurrencyUnitID(), 1);
	}
	
	public CurrencyValue getRefundedAmountCurrencyValue() throws Exception {
		return CurrencyUnitSpecs.buildCurrencyValue(this.getRefundedAmount(), this.getCurrencyUnitID(), 1);
	}
}
