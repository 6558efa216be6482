package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.HoldStateHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.LanvalixEBookBooking;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.UUID;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Test bed to create and maintain Lanvalix eBook booking objects in various test states.
 */
public class TestLegacyLanvalixEBookBooking extends TestHoldObjectBase implements ITestWrapper {

	/** Smallest legal Lanvalix eBook booking state */
	private static final int STATE_MINIMUM = 7000;
	/** Pending Lanvalix eBook booking */
	public static final int STATE_PENDING = 7000;
	/** Lanvalix eBook booking state "Checked out" */
	public static final int STATE_CHECKED_OUT = 7001;
	/** Largest legal Lanvalix eBook booking state */
	private static final int STATE_MAXIMUM = 7001;

	/**
	 * Stays null until add stores the generated key; remove skips the delete while it is null.
	 */
	private Long lanvalixEBookBookingID = null;
	private Long siteID = null;
	private Long patronID = null;
	private Long bibID = null;
	private Long copyID = null;
	private Timestamp datePlaced = null;
	private Timestamp dateFrom = null;
	private Timestamp dateTo = null;
	private boolean createCopyEBookJoin;
	private TestCopyEbookJoin copyEBookJoin;

	/**
	 * Protected constructor. Use static create...() methods to create test objects.
	 */
	protected TestLegacyLanvalixEBookBooking() {
		setSiteID(null);
		setPatronID(null);
		setBibID(null);
		setCopyID(null);
		// Date placed defaults to now; createCopyEBookJoin starts false, so add makes no join
		// unless a subclass turns it on.
		setDatePlaced(TimestampHelper.getNow());
		setDateFrom(null);
		setDateTo(null);
		setCreateCopyEBookJoin(false);
	}

	// ==================== Creation Methods ===================================

	/**
	 * Get a new pending Lanvalix eBook booking as a TestLegacyLanvalixEBookBooking object. Must add it to the driver.
	 * @param patron Patron object which object booking is for.
	 * @param bib Bib object which object booking is for.
	 * @param dateFrom First day of the booking.
	 * @param dateTo Last day of the booking.
	 * @return TestLegacyLanvalixEBookBooking object.
	 */
	public static final TestLegacyLanvalixEBookBooking createPending(final ITestPatron patron, final ITestBib bib,
			final Timestamp dateFrom, final Timestamp dateTo) throws Exception {
		// patron and bib must be non-null; only their IDs are used.
		return TestLegacyLanvalixEBookBooking.createPending(patron.getPatronID(), bib.getBibID(), dateFrom, dateTo);
	}

	/**
	 * Get a new pending Lanvalix eBook booking as a TestLegacyLanvalixEBookBooking object. Must add it to the driver.
	 * @param patronID ID of patron who object booking is for.
	 * @param bibID ID of bib which object booking is for.
	 * @param dateFrom First day of the booking.
	 * @param dateTo Last day of the booking.
	 * @return TestLegacyLanvalixEBookBooking object.
	 */
	public static final TestLegacyLanvalixEBookBooking createPending(final Long patronID, final Long bibID,
			final Timestamp dateFrom, final Timestamp dateTo) throws Exception {
		// Create a test entity
		TestLegacyLanvalixEBookBooking testObject = new TestLegacyLanvalixEBookBooking();
		// Set the test bed into correct logical state
		testObject.setObjectState(STATE_PENDING);

		testObject.setPatronID(patronID);
		testObject.setBibID(bibID);
		// A pending booking holds no copy.
		testObject.setCopyID(null);
		testObject.setDateFrom(dateFrom);
		testObject.setDateTo(dateTo);
		return testObject;
	}

	/**
	 * Not supported; checked-out bookings must use a TestLegacyLanvalixEBook object instead.
	 * @throws Exception always.
	 */
	public static final TestLegacyLanvalixEBookBooking createCheckedOut_USE_TestLegacyLanvalixEBook_INSTEAD()
			throws Exception {

		// Always throws; checked-out bookings are built through TestLegacyLanvalixEBook.
		throw new Exception("checked-out Lanvalix eBook bookings must use TestLegacyLanvalixEBook object instead.  See JDX for help");
	}

	// |==================== Verification Methods ===============================
	/**
	 * Validate that state of Lanvalix eBook booking with the given primary key is as expected.
	 * @param lanvalixEBookBookingID Primary key of Lanvalix eBook booking.
	 * @param expectedState State that Lanvalix eBook booking should be in.
	 * @throws Exception if state of Lanvalix eBook booking is not as expected, or if object is not understood by test
	 *             bed.
	 */
	public static void validateLanvalixEBookingsRowState(final Long lanvalixEBookBookingID, final int expectedState)
			throws Exception {

		// Use the constructor directly so the object isn't added.
		TestLegacyLanvalixEBookBooking testBooking = new TestLegacyLanvalixEBookBooking();
		// Only the key is set here; the other fields come from the persisted row when it is
		// reloaded.
		testBooking.setLanvalixEBookBookingID(lanvalixEBookBookingID);
		testBooking.reloadFromEntityAndValidate(expectedState);
	}

	/**
	 * Validate that state of Lanvalix eBook booking with the given primary key is in expected state, then create a
	 * TestLegacyLanvalixEBookBooking object from its current state.
	 * @param lanvalixEBookBookingID Primary key of Lanvalix eBook booking.
	 * @param expectedState State that Lanvalix eBook booking should be in.
	 * @return TestLegacyLanvalixEBookBooking object reloaded from the Lanvalix eBook booking row.
	 * @throws Exception if state of Lanvalix eBook booking is not as expected, or if object is not understood by test
	 *             bed.
	 */
	public static TestLegacyLanvalixEBookBooking createFromRowAndValidate(final Long lanvalixEBookBookingID, final int expectedState) throws Exception {
		// Use the constructor directly so the object isn't added.
		TestLegacyLanvalixEBookBooking testBooking = new TestLegacyLanvalixEBookBooking();
		// Same as validateLanvalixEBookingsRowState, but the loaded object is returned, so the
		// caller owns any cleanup.
		testBooking.setLanvalixEBookBookingID(lanvalixEBookBookingID);

		testBooking.reloadFromEntityAndValidate(expectedState);

		return testBooking;
	}

	// ================ Set methods =============================================

	/**
	 * Set date placed on a pending Lanvalix eBook booking held in the test bed.
	 * @param datePlaced Timestamp when booking was placed.
	 * @return This object for convenient chaining.
	 */
	public TestLegacyLanvalixEBookBooking andSetDatePlaced(final Timestamp datePlaced) {
		setDatePlaced(datePlaced);
		return this;
	}

	// ========== ITestWrapper methods ====================
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isDistrictObject() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getCleanupName() {
		return "Lanvalix eBook Booking";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void add(final Long siteID, final Connection conn) throws Exception {
		// Create the Lanvalix eBook booking object
		LanvalixEBookBooking obj = LanvalixEBookBooking.create(siteID, getPatronID(), getBibID(), getDateFrom(),
				getDateTo());
		// Date placed and copy are not create parameters, so they are set afterwards and persisted
		// by the update.
		obj.setDatePlaced(getDatePlaced());
		obj.setCopyID(getCopyID());
		obj = EJBHelper.update(obj);
		// Site and key are recorded before validate(), so remove() can still delete the row if
		// validation throws.
		this.siteID = siteID;
		this.lanvalixEBookBookingID = obj.getLanvalixEBookBookingID();

		if (isCreateCopyEBookJoin()) {
			// Needs a non-null copy ID that exists as a Copy; the join reuses that copy's created
			// time and gets a fresh random UUID.
			Long copyID = getCopyID();
			Copy copy = Copy.findByPrimaryKey(copyID);
			TestCopyEbookJoin copyEBookJoin = TestCopyEbookJoin.getInstance(copyID, UUID.randomUUID(), 0L, copy.getCreated());
			copyEBookJoin.add(null, null);
			// Kept so remove() can delete the join row before the booking.
			setCopyEBookJoin(copyEBookJoin);
		}
		
		// Make sure Lanvalix eBook booking row was written correctly
		validate();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove() {
		try {
			// remove bindings rows at join where used
			TestCopyEbookJoin copyEBookJoin = getCopyEBookJoin();
			// The join goes first, then the booking; any failure, including a missing row, is
			// swallowed so cleanup continues.
			if(copyEBookJoin != null) copyEBookJoin.remove();
		
			if (this.lanvalixEBookBookingID != null) {
				LanvalixEBookBooking obj = LanvalixEBookBooking.findByPrimaryKey(this.lanvalixEBookBookingID);
				if (obj != null) {
					EJBHelper.removeNoThrow(obj);
				}
			}
		} catch (final Exception ex) {
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reloadRowsForState(final int newObjectState) throws Exception {
		// Both states reload the same single row, so newObjectState is not consulted.
		reloadLanvalixEBookingsRow();
	}

	// ======= Database methods ======

	/**
	 * Reload Lanvalix eBook booking row to reset test bed.
	 * @throws Exception if Lanvalix eBook booking row can't be retrieved.
	 */
	protected final void reloadLanvalixEBookingsRow() throws Exception {
		// Reload the objects from the DB
		LanvalixEBookBooking obj = LanvalixEBookBooking.findByPrimaryKey(this.lanvalixEBookBookingID);
		// Throws if no row has this key. The date setters re-apply first and last second of day to
		// the loaded dates.
		setSiteID(obj.getSiteID());
		setPatronID(obj.getPatronID());
		setBibID(obj.getBibID());
		setDatePlaced(obj.getDatePlaced());
		setDateFrom(obj.getDateFrom());
		setDateTo(obj.getDateTo());
		setCopyID(obj.getCopyID());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validate() throws Exception {
		// Verify object is in the correct state
		final int theObjectState = getObjectState();
		final Long theBookingID = getLanvalixEBookBookingID();

		final StringBuffer sb = new StringBuffer();

		// Only the pending and checked-out states are accepted; any other value throws with the
		// allowed range 7000..7001.
		switch (theObjectState) {
		case STATE_PENDING:
			HoldStateHelper.validateLanvalixEBookBookingPending(theBookingID);
			break;
		case STATE_CHECKED_OUT:
			HoldStateHelper.validateLanvalixEBookBookingCheckedOut(theBookingID);
			break;
		default:
			sb.append("TestLegacyLanvalixEBooking object state (").append(theObjectState);
			sb.append(") not valid; should be in range [").append(STATE_MINIMUM);
			sb.append("..").append(STATE_MAXIMUM).append("]");
			throw new Exception(sb.toString());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateStateTransition(final int newObjectState) throws Exception {
		// No transition checks
	}

	// =========== Getters / setters for fields in the row ========

	/**
	 * Return ID of bib which Lanvalix eBook booking is for.
	 * @return Bib entity ID.
	 */
	public Long getBibID() {
		return this.bibID;
	}

	/**
	 * Set ID of bib which Lanvalix eBook booking is for.
	 * @param bibID Bib entity ID.
	 */
	protected void setBibID(final Long bibID) {
		this.bibID = bibID;
	}

	/**
	 * Return ID of copy that eBook booking is checked-out to.
	 * @return Copy checked-out to; usually null.
	 */
	public Long getCopyID() {
		return this.copyID;
	}

	/**
	 * Set ID of copy that eBook booking is checked-out to.
	 * @param copyID Copy checked-out to; usually null.
	 */
	protected void setCopyID(final Long copyID) {
		this.copyID = copyID;
	}

	/**
	 * Get last date Lanvalix eBook booking is enforced (AKA "end date")
	 * @return Last date on which Lanvalix eBook booking is enforced.
	 */
	public Timestamp getDateTo() {
		return this.dateTo;
	}

	/**
	 * Set last date Lanvalix eBook booking is in effect (aka "end date"), moved to the last second of that day.
	 * @param dateTo Date last day Lanvalix eBook booking is in effect.
	 */
	protected void setDateTo(final Timestamp dateTo) {
		// End date is stored at the last second of its day, so a booking covers that whole day.
		this.dateTo = TimestampHelper.setToLastSecondOfDay(dateTo);
	}

	/**
	 * Return ID of patron the Lanvalix eBook booking is for.
	 * @return Patron entity ID.
	 */
	public Long getPatronID() {
		return this.patronID;
	}

	/**
	 * Set ID of patron the Lanvalix eBook booking is for.
	 * @param patronID Patron entity ID.
	 */
	protected void setPatronID(final Long patronID) {
		this.patronID = patronID;
	}

	/**
	 * Retrieve site entity ID, valid only after Lanvalix eBook booking has been added.
	 * @return Site entity ID
	 */
	public Long getSiteID() {
		return this.siteID;
	}

	/**
	 * Set site entity ID.
	 * @param siteID Site entity ID
	 */
	protected void setSiteID(final Long siteID) {
		this.siteID = siteID;
	}

	/**
	 * Return DatePlaced Lanvalix eBook property for a Lanvalix eBook booking.
	 * @return DatePlaced property.
	 */
	public Timestamp getDatePlaced() {
		return this.datePlaced;
	}

	/**
	 * Sets DatePlaced Lanvalix eBook property for a Lanvalix eBook booking
	 * @param datePlaced Desired DatePlaced property.
	 */
	protected void setDatePlaced(final Timestamp datePlaced) {
		this.datePlaced = datePlaced;
	}

	/**
	 * Return DateFrom Lanvalix eBook property for a Lanvalix eBook booking.
	 * @return DateFrom property.
	 */
	public Timestamp getDateFrom() {
		return this.dateFrom;
	}

	/**
	 * Sets DateFrom Lanvalix eBook property for a Lanvalix eBook booking, moved to the first second of that day.
	 * @param dateFrom Desired DateFrom property.
	 */
	protected void setDateFrom(final Timestamp dateFrom) {
		// Start date is stored at the first second of its day, so a booking covers that whole day.
		this.dateFrom = TimestampHelper.setToFirstSecondOfDay(dateFrom);
	}

	/**
	 * Return the booking's primary key.
	 * @return Primary key of booking.
	 */
	public Long getLanvalixEBookBookingID() {
		return this.lanvalixEBookBookingID;
	}

	/**
	 * Set primary key of Lanvalix eBook booking held in this test object.
	 * @param lanvalixEBookBookingID Primary key of Lanvalix eBook booking.
	 */
	protected void setLanvalixEBookBookingID(final Long lanvalixEBookBookingID) {
		this.lanvalixEBookBookingID = lanvalixEBookBookingID;
	}

    /**
     * Read only by add(); when true, getCopyID() must already hold an existing copy.
     */
    protected boolean isCreateCopyEBookJoin() {
        return createCopyEBookJoin;
    }

    protected void setCreateCopyEBookJoin(boolean createCopyEBookJoin) {
        this.createCopyEBookJoin = createCopyEBookJoin;
    }

    protected TestCopyEbookJoin getCopyEBookJoin() {
        return copyEBookJoin;
    }

    protected void setCopyEBookJoin(TestCopyEbookJoin copyEBookJoin) {
        this.copyEBookJoin = copyEBookJoin;
    }

  	@Override
	public void validateNoLongerExists() throws Exception {
		// The booking row must no longer be found
		try {
			// Success here means the row still exists. Assert.fail throws an assertion error,
			// which the FinderException catch does not swallow.
			LanvalixEBookBooking
					.findByPrimaryKey(this.getLanvalixEBookBookingID());
			Assert.fail("LanvalixEBookBooking row (ID: "
					+ this.getLanvalixEBookBookingID()
					+ ") should no longer exist.");
		} catch (FinderException fe) {
			// this is good, we want it gone
		}
	}

}
