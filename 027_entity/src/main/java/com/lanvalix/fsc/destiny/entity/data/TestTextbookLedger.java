package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.StateParticipatingSite;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookLedger;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

/**
 * Test wrapper for textbook ledger entries.
 */
public class TestTextbookLedger extends TextbookLedger implements ITestWrapper {
	private TestPartialInventoryHistory partialInventoryHistory = null;

	/**
	 * Constructor applies basic values to all fields
	 */
	public TestTextbookLedger(int recordType, Long stateSiteID) throws Exception {

		setFiscalYear(EntityTestSetup.getCurrentFiscalYear());
		setDateCreated(TimestampHelper.getNow());
		setRecordType(recordType);
		setStateSiteID(stateSiteID);
		// The random base amount lies between 500 and 10000000. Its sign is then adjusted by
		// record type below.
		setAmount(RandomHelper.getInteger(500, 10000000));

		// Record types 4 and 2 are always negative; type 3 is negative half of the time
		if (recordType == 4 || recordType == 2) {
			setAmount(0 - getAmount());
		} else if (recordType == 3) {
			if (((RandomHelper.getInteger() % 2) == 0)) {
				setAmount(0 - getAmount());
			}
		}
		if (recordType == 1) {
			setNote("Lost book charges");
		} else {
			setNote(RandomHelper.getFunnyWords(4, 6));
		}

		setDescription(RandomHelper.getFunnyWord());

	}

	/**
	 * Constructor applies amount instead of a random amount
	 */
	public TestTextbookLedger(int recordType, long amount, Long stateSiteID) throws Exception {
		this(recordType, stateSiteID);
		// This replaces the random amount along with its sign, so callers must pass the sign they
		// want for the record type.
		setAmount(amount);
	}

	/**
	 * Constructor applies memberID and siteID intead of stateSiteID
	 */
	public TestTextbookLedger(int recordType, Long memberID, Long siteID) throws Exception {
		// The cast selects the (int, Long) constructor. The state site ID starts null and is
		// replaced by the site found for memberID and siteID.
		this(recordType, (Long) null);
		StateParticipatingSite sps = StateParticipatingSite.findByMemberIDAndSiteID(memberID, siteID);
		setStateSiteID(sps.getStateSiteID());
	}

	/**
	 * Constructor applies amount instead of a random amount
	 */
	public TestTextbookLedger(int recordType, long amount, Long memberID, Long siteID) throws Exception {
		this(recordType, memberID, siteID);
		setAmount(amount);
	}

	/**
	 * Method creates new test objects an array of given size.
	 */
	public static TestTextbookLedger[] create(int count, int recordType, Long memberID, Long siteID) throws Exception {
		// A count of zero gives an empty array. Each element looks up its state site separately.
		TestTextbookLedger[] objects = new TestTextbookLedger[count];
		for (int i = 0; i < count; i++) {
			objects[i] = new TestTextbookLedger(recordType, memberID, siteID);
		}
		return objects;
	}

	/**
	 * This is a special create that sets up a ledger entry and a partial
	 * inventory history (used when you need to create entries in other members'
	 * historical years)
	 */
	public static TestTextbookLedger createInventoryLedger(Long memberID, Long siteID, Long userID, long amount, int fiscalYear) throws Exception {
		// Record type 1 with a fixed amount. The fiscal year replaces the current one set by the
		// constructor. The history is only created later, inside add.
		TestTextbookLedger result = new TestTextbookLedger(1, amount, memberID, siteID);
		result.setFiscalYear(fiscalYear);
		result.partialInventoryHistory = TestPartialInventoryHistory.getInstance(userID);
		return result;
	}

	public TestPartialInventoryHistory getPartialInventoryHistory() {
		return partialInventoryHistory;
	}

	/**
	 * Creates the test object in the database.
	 */
	public void add(Long siteID, Connection conn) throws Exception {
		// A plain TextbookLedger is filled from this wrapper's fields and persisted. The wrapper
		// itself is never passed to EJBHelper.create.
		TextbookLedger l = new TextbookLedger();

		// This runs before the history is touched, so calling add outside the state repository
		// context writes nothing.
		if (!UserContext.isMyContextStateRepository()) {
			throw new BaseException("Ledger entries can only exist in the repository context");
		}

		// Only type 1 entries built by createInventoryLedger carry a history. It is added first so
		// its partial ID can become the inventory ID that the checks below require.
		if (getRecordType() == 1 && partialInventoryHistory != null) {
			// We need to create the history in the repository context
			DistrictContext dc = null;
			try {
				// The caller's district context is saved so the finally block restores it even
				// when the history insert throws.
				dc = UserContext.getMyThreadUserContext().getDistrictContext();
				UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
				partialInventoryHistory.setName(getFiscalYear() + " Inventory");
				partialInventoryHistory.setDateStarted(getDateCreated());
				partialInventoryHistory.add(siteID, conn);
				setInventoryID(partialInventoryHistory.getPartialID());
			} finally {
				UserContext.getMyThreadUserContext().setDistrictContext(dc);
			}
		}

		// Type 1 entries must end up with an inventory ID and all other types must have none.
		// Either mismatch throws before anything is written.
		if (getRecordType() == 1 && getInventoryID() == null) {
			throw new BaseException("Inventory ledger entries need an inventory ID");
		}

		if (getRecordType() != 1 && getInventoryID() != null) {
			throw new BaseException("Only inventory ledger entries need an inventory ID");
		}

		l.setAmount(getAmount());
		l.setAuditID(getAuditID());
		l.setDateCreated(getDateCreated());
		l.setFiscalYear(getFiscalYear());
		l.setInventoryID(getInventoryID());
		l.setLedgerID(getLedgerID());
		l.setNote(getNote());
		l.setRecordType(getRecordType());
		l.setStateSiteID(getStateSiteID());
		l.setUserID(getUserID());
		l.setUserLoginID(getUserLoginID());
		l.setDescription(getDescription());

		l = EJBHelper.create(l);

		// transfer generated ID's and other fields back to this object
		EntityHelper.copyPropertiesForTestingOnly(this, l);
	}

	/**
	 * Removes the test object in the database.
	 */
	public void remove() { // Delete within the state repository context
		Long ledgerID = getLedgerID();
		// The delete runs in the state repository context. The caller's context is restored in
		// finally, and a failed delete does not throw.
		DistrictContext originalContext = UserContext.getMyThreadUserContext().getDistrictContext();
		try {
			UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getContextManager().getStateRepositoryContext());
			EJBHelper.deleteNoThrow(TextbookLedger.class, ledgerID);
		} finally {
			UserContext.getMyThreadUserContext().setDistrictContext(originalContext);
		}
	}

	/**
	 * Reloads the test object from the database.
	 */
	public void reloadFromEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	/**
	 * Restores values of test object to those from entity specified. Used in
	 * testing to restore test wrappers to original values
	 */
	public void restoreToEntity() throws Exception {
		throw new UnsupportedOperationException("Implement me");
	}

	/**
	 * Returns the name for this test object that can be used in the cleanup
	 * framework
	 */
	public String getCleanupName() {
		return "Returns";
	}

	public boolean isDistrictObject() {
		// Ledger entries are not district objects; add only accepts the state repository context.
		return false;
	}
}
