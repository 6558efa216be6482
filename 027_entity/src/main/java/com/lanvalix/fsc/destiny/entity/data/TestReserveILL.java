package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.HoldStateHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopies;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestHasSite;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Timestamp;

/**
 * provides access to a reserve ILL for testing purposes.
 */

public class TestReserveILL extends TestILLBase implements ITestWrapper, ITestHasSite
{

    /**
     * Bounds of the object-state range, used only to build the error message in validate(). They
     * must bracket STATE_UNAPPROVED through STATE_CHECKED_BACK_IN_LOST, so a new state added past
     * 5011 needs STATE_MAXIMUM moved with it.
     */
    private static final int STATE_MINIMUM = 5000;
    /**
     * Reserve ILL object state; reserve ILL is unapproved
     */
    public static final int STATE_UNAPPROVED = 5000;
    /**
     * Reserve ILL object state; reserve ILL is unapproved due to special case 6.5
     */
    public static final int STATE_UNAPPROVED_SPECIAL_CASE_6_5 = 5001;
    /**
     * Reserve ILL object state; reserve ILL is declined
     */
    public static final int STATE_DECLINED = 5002;
    /**
     * Reserve ILL object state; reserve ILL is pending
     */
    public static final int STATE_PENDING = 5003;
    /**
     * Reserve ILL object state; reserve ILL is to be pulled
     */
    public static final int STATE_TO_BE_PULLED = 5004;
    /**
     * Reserve ILL object state; reserve ILL is ready
     */
    public static final int STATE_READY = 5005;
    /**
     * Reserve ILL object state; reserve ILL is en route
     */
    public static final int STATE_EN_ROUTE = 5006;
    /**
     * Reserve ILL object state; reserve ILL is en route lost
     */
    public static final int STATE_EN_ROUTE_LOST = 5007;
    /**
     * Reserve ILL object state; reserve ILL is received
     */
    public static final int STATE_RECEIVED = 5008;
    /**
     * Reserve ILL object state; reserve ILL is checked out
     */
    public static final int STATE_CHECKED_OUT = 5009;
    /**
     * Reserve ILL object state; reserve ILL is checked in
     */
    public static final int STATE_CHECKED_BACK_IN = 5010;
    /**
     * Reserve ILL object state; reserve ILL is checked in lost
     */
    public static final int STATE_CHECKED_BACK_IN_LOST = 5011;
    /**
     * Must equal the highest state constant above (currently STATE_CHECKED_BACK_IN_LOST, 5011), or
     * the message in validate() reports the wrong range.
     */
    private static final int STATE_MAXIMUM = 5011;

    /**
     * Passed as the copy count by the group factories that create holds without copies
     * (unapproved, declined, pending, to be pulled). validateQuantity skips the copy-count check
     * for exactly this value, so those groups are bounded only by MINIMUM_QUANTITY and
     * MAXIMUM_QUANTITY.
     */
    private static final int QUANITY_VALIDATION_COPY_COUNT_IGNORED = 1;
    /**
     * Inclusive bounds for any group size. A quantity of 0, a negative value, or 100 or more
     * throws in validateQuantity before any reserve or array is created.
     */
    private static final int MINIMUM_QUANTITY = 1;
    private static final int MAXIMUM_QUANTITY = 99;

    // IVs:
    private boolean partOfAGroup = false;

    // CONSTRUCTORS:

    /**
     * constructor; sets the default information for a reserve ILL.
     */
    protected TestReserveILL()
    {
        // Base-class defaults are applied first, so the setters below override them and each
        // factory's setters override these in turn.
        super();
        // set the default information for a reserve ILL:

        // super's values
        setMustSetSiteIDToNull(false);
        // Group factories set this to true only when they create more than one reserve. The
        // copy-based group factories always force it back to false.
        setPartOfAGroup(false); // default is "false"; appropriate methods will override
        // Every reserve made through this class starts at priority 5. No factory here changes it.
        setPriority(5L); // hold priority
        // Default for every state. Only createToBePulled sets it back to false.
        setPulled(true); // hold pulled field value
    }

    // CREATION METHODS:

    /**
     * create an "unapproved" group of reserves. This is a group of 1 or more reserves, each associated to the same patron.
     * <p>
     * Note that for an "unapproved" group, there is no <b>placedInfo.</b>&lt;datePlaced&gt;.
     * 
     * @param patron INSTANCE OF THE IN-HOUSE PATRON
     * @param bib SOMETHING THAT IS A BIB
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @param quantity the number of reserves
     * @param holdGroupID hold group to use when more than one reserve is created
     * @return created reserve hold's information
     * @throws Exception any exception associated with trying to create the unapproved group.
     */
    public static final TestReserveILL[] createUnapprovedGroup(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, int quantity, long holdGroupID) throws Exception
    {
        // Unwraps the tracked patron and bib to their IDs and delegates, so both overloads produce
        // identical reserves.
        return TestReserveILL.createUnapprovedGroup(patron.getPatronID(), bib.getBibID(), dateReserveStart,
                dateReserveEnd, quantity, holdGroupID);
    }

    /**
     * see {@link #createUnapprovedGroup(ITestPatron, ITestBib, Timestamp, Timestamp, int, long)}. This method operates identically
     * but requires data values instead of cleanup tracking versions thereof.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @param quantity the number of reserves
     * @param holdGroupID hold group to use when more than one reserve is created
     * @return created reserve hold's information
     * @throws Exception any exception associated with trying to create the unapproved group.
     */
    public static final TestReserveILL[] createUnapprovedGroup(Long patronID, Long bibID, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, int quantity, long holdGroupID) throws Exception
    {
        // Hold-only group, so there are no copies to count. Only the 1..99 range is checked.
        TestReserveILL.validateQuantity(quantity, QUANITY_VALIDATION_COPY_COUNT_IGNORED);

        // Array length equals quantity, which validateQuantity has already bounded to 1..99.
        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            result[i] = TestReserveILL.createUnapproved(patronID, bibID, dateReserveStart, dateReserveEnd);
            // A single reserve is not a group. With quantity 1 the holdGroupID argument is
            // ignored, and the reserve keeps the constructor's partOfAGroup of false.
            if (quantity > 1)
            {
                // Every reserve in a multi-reserve group shares the same holdGroupID; the caller
                // supplies it, and it is not generated here.
                result[i].setHoldGroupID(new Long(holdGroupID));
                // validate() passes this flag to the HoldStateHelper checks, so grouped and single
                // reserves are validated differently.
                result[i].setPartOfAGroup(true);
            }
        }

        return result;
    }

    /**
     * see {@link #createUnapproved(Long, Long, Timestamp, Timestamp)}. This method operates identically but requires cleanup
     * tracked versions of the patron and bib data as opposed to the actual data values themselves.
     * 
     * @param patron INSTANCE OF THE IN-HOUSE PATRON
     * @param bib SOMETHING THAT IS A BIB
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @return created reserve hold's information
     * @throws Exception any exception associated with creation
     */
    public static final TestReserveILL createUnapproved(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart,
            Timestamp dateReserveEnd) throws Exception
    {
        // Unwraps the tracked patron and bib to their IDs and delegates.
        return TestReserveILL.createUnapproved(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd);
    }

    /**
     * create an "unapproved" reserve. This is a reserve for 1 copy for a single patron.
     * <p>
     * Note that for an "unapproved" reserve, there is no <b>placedInfo.</b>&lt;datePlaced&gt;.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @return created reserve hold's information
     * @throws Exception any exception associated with creation
     */
    public static final TestReserveILL createUnapproved(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd)
            throws Exception
    {
        // The protected constructor supplies the shared defaults (priority 5, pulled true, not
        // part of a group).
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_UNAPPROVED);
        // Hold row only; an unapproved reserve has no copy routing row.
        reserveILL.setMustAddHold(true);
        reserveILL.setMustAddCopyRouting(false);

        // Unapproved and declined reserves leave the requesting site null. From pending onward,
        // the factories copy it from the patron's preferred site.
        reserveILL.setRequestingSiteID(null);
        reserveILL.setApproved(false);

        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        // No copy ID is set; an unapproved reserve is tied to the bib only.
        reserveILL.setBibID(bibID);
        reserveILL.setDateReserveStart(dateReserveStart);
        reserveILL.setDateReserveEnd(dateReserveEnd);

        return reserveILL;
    }

    /**
     * see {@link #createUnapproved_SpecialCase_6_5(Long, Long, Timestamp, Timestamp)}. This method operates identically except
     * that it allows for the use of cleanup keys instead of data values.
     * 
     * @param patron INSTANCE OF THE IN-HOUSE PATRON
     * @param bib SOMETHING THAT IS A BIB
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @return created reserve hold's information
     * @throws Exception any exception associated with creation
     */
    public static final TestReserveILL createUnapproved_SpecialCase_6_5(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart,
            Timestamp dateReserveEnd) throws Exception
    {
        // Unwraps the tracked patron and bib to their IDs and delegates.
        return TestReserveILL.createUnapproved_SpecialCase_6_5(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd);
    }

    /**
     * create an "unapproved" reserve flagged as special case 6.5.
     * <p>
     * Note that for an "unapproved" reserve, there is no <b>placedInfo.</b>&lt;datePlaced&gt;.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @return created reserve hold's information
     * @throws Exception any exception associated with creation
     */
    public static final TestReserveILL createUnapproved_SpecialCase_6_5(Long patronID, Long bibID, Timestamp dateReserveStart,
            Timestamp dateReserveEnd) throws Exception
    {
        // Same shape as createUnapproved, plus the special-case flag below, and validated by its
        // own HoldStateHelper method.
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_UNAPPROVED_SPECIAL_CASE_6_5);
        // This flag distinguishes the special-case reserve from a plain unapproved one. validate()
        // checks this state without the group flag.
        reserveILL.setSpecialCaseUnapprovedReserve_6_5(true);
        reserveILL.setMustAddHold(true);
        reserveILL.setMustAddCopyRouting(false);

        // No requesting site at this stage, as for a plain unapproved reserve.
        reserveILL.setRequestingSiteID(null);
        reserveILL.setApproved(false);
        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setBibID(bibID);
        reserveILL.setDateReserveStart(dateReserveStart);
        reserveILL.setDateReserveEnd(dateReserveEnd);

        return reserveILL;

    }

    /**
     * create a declined group. This is a group of 1 or more declined reserves, each associated to the same patron and dates.
     * 
     * @param patron INSTANCE OF THE IN-HOUSE PATRON
     * @param bib SOMETHING THAT IS A BIB
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @param dateDeclined date hold declined
     * @param quantity the number of reserves
     * @param holdGroupID hold group to use when more than one reserve is created
     * @return TestReserveILL array holding reference(s) to the created reserve(s)
     * @throws Exception any exception associated with creation
     */
    public static final TestReserveILL[] createDeclinedGroup(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateDeclined, int quantity, long holdGroupID) throws Exception
    {
        // Unwraps the tracked patron and bib to their IDs and delegates.
        return TestReserveILL.createDeclinedGroup(patron.getPatronID(), bib.getBibID(), dateReserveStart,
                dateReserveEnd, dateDeclined, quantity, holdGroupID);
    }

    /**
     * see {@link #createDeclinedGroup(ITestPatron, ITestBib, Timestamp, Timestamp, Timestamp, int, long)}. This method operates
     * identically but requires actual data values instead of cleanup tracking versions thereof.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @param dateDeclined date hold declined
     * @param quantity the number of reserves
     * @param holdGroupID hold group to use when more than one reserve is created
     * @return TestReserveILL array holding reference(s) to the created reserve(s)
     * @throws Exception any exception associated with validity checking
     */
    public static final TestReserveILL[] createDeclinedGroup(Long patronID, Long bibID, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateDeclined, int quantity, long holdGroupID) throws Exception
    {
        // Hold-only group, so only the 1..99 range is checked.
        TestReserveILL.validateQuantity(quantity, QUANITY_VALIDATION_COPY_COUNT_IGNORED);

        // Array length equals quantity, already bounded to 1..99.
        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            result[i] = TestReserveILL.createDeclined(patronID, bibID, dateReserveStart, dateReserveEnd, dateDeclined);
            // As with the unapproved group, holdGroupID and the group flag are applied only when
            // more than one reserve is created.
            if (quantity > 1)
            {
                result[i].setHoldGroupID(new Long(holdGroupID));
                result[i].setPartOfAGroup(true);
            }
        }

        return result;
    }

    /**
     * create a single declined reserve for the specified patron/bib
     * 
     * @param patron INSTANCE OF THE IN-HOUSE PATRON
     * @param bib SOMETHING THAT IS A BIB
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @param dateDeclined date hold declined
     * @return object representing the reserve's data
     * @throws Exception any exception associated with creation
     */
    public static final TestReserveILL createDeclined(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateDeclined) throws Exception
    {
        // Unwraps the tracked patron and bib to their IDs and delegates.
        return TestReserveILL.createDeclined(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, dateDeclined);
    }

    /**
     * create a single declined reserve for the specified patron/bib
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param dateReserveStart reserve date start
     * @param dateReserveEnd reserve date end
     * @param dateDeclined date hold declined
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception any exception associated with creation
     */
    public static final TestReserveILL createDeclined(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd,
            Timestamp dateDeclined) throws Exception
    {
        // Declined reserves get a hold row only, with no copy routing row.
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_DECLINED);
        reserveILL.setMustAddHold(true);
        reserveILL.setMustAddCopyRouting(false);

        // Requesting site stays null, as for unapproved reserves.
        reserveILL.setRequestingSiteID(null);
        reserveILL.setApproved(true);

        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setBibID(bibID);
        reserveILL.setDateReserveStart(dateReserveStart);
        reserveILL.setDateReserveEnd(dateReserveEnd);

        // The declined date is the only field that separates this factory from an unapproved one
        // apart from state and approval. A note can be added afterwards with andSetDeclinedNote.
        reserveILL.setDateDeclined(dateDeclined);

        return reserveILL;

    }

    /**
     * create a pending group: 1 or more reserves which a patron is requesting.
     * 
     * @param patron REPRESENTATION OF A CREATED PATRON
     * @param bib REPRESENTATION OF A CREATED BIB
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @param holdGroupID HOLD GROUP ID
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE PENDING RESERVES
     */
    public static final TestReserveILL[] createPendingGroup(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, int quantity, long holdGroupID) throws Exception
    {
        // Unwraps the tracked patron and bib to their IDs and delegates.
        return TestReserveILL.createPendingGroup(patron.getPatronID(), bib.getBibID(), dateReserveStart,
                dateReserveEnd, quantity, holdGroupID);
    }

    /**
     * create a pending group: 1 or more reserves which a patron is requesting
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @param holdGroupID HOLD GROUP ID
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE PENDING RESERVES
     */
    public static final TestReserveILL[] createPendingGroup(Long patronID, Long bibID, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, int quantity, long holdGroupID) throws Exception
    {
        // Hold-only group, so only the 1..99 range is checked.
        TestReserveILL.validateQuantity(quantity, QUANITY_VALIDATION_COPY_COUNT_IGNORED);

        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            result[i] = TestReserveILL.createPending(patronID, bibID, dateReserveStart, dateReserveEnd);
            // holdGroupID and the group flag are applied only when more than one reserve is
            // created.
            if (quantity > 1)
            {
                result[i].setHoldGroupID(new Long(holdGroupID));
                result[i].setPartOfAGroup(true);
            }
        }

        return result;
    }

    /**
     * create a pending reserve for a patron; this is a reserve that is in a pending state.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bib INSTANCE OF A CREATED BIB
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @return TestReserveILL object with the data from the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE PENDING RESERVE
     */
    public static final TestReserveILL createPending(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart,
            Timestamp dateReserveEnd) throws Exception
    {
        // Unwraps the tracked patron and bib to their IDs and delegates.
        return TestReserveILL.createPending(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd);
    }

    /**
     * create a pending reserve for a patron; this is a reserve that is in a pending state.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE PENDING RESERVE
     */
    public static final TestReserveILL createPending(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd)
            throws Exception
    {
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_PENDING);
        reserveILL.setMustAddHold(true);
        reserveILL.setMustAddCopyRouting(false);
        // Reads the patron entity at creation time, so the patron must already exist and have a
        // preferred site patron. Otherwise this line or the next one fails before anything is
        // returned.
        Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        // From the pending state onward, the requesting site is the patron's preferred site rather
        // than null.
        reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
        reserveILL.setApproved(true);
        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        // No copy is assigned yet; copies first appear in the ready state.
        reserveILL.setBibID(bibID);
        reserveILL.setDateReserveStart(dateReserveStart);
        reserveILL.setDateReserveEnd(dateReserveEnd);

        return reserveILL;
    }

    /**
     * create a to be pulled group; this is a group of reserves which will need to be fulfilled with 1 or more copies.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bib INSTANCE OF A CREATED BIB
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @param holdGroupID HOLD GROUP ID
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE TO BE PULLED RESERVES
     */
    public static final TestReserveILL[] createToBePulledGroup(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, int quantity, long holdGroupID) throws Exception
    {
        // Unwraps the tracked patron and bib to their IDs and delegates.
        return TestReserveILL.createToBePulledGroup(patron.getPatronID(), bib.getBibID(), dateReserveStart,
                dateReserveEnd, quantity, holdGroupID);
    }

    /**
     * create a to be pulled group; this is a group of reserves which will need to be fulfilled with 1 or more copies.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @param holdGroupID HOLD GROUP ID
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE TO BE PULLED RESERVES
     */
    public static final TestReserveILL[] createToBePulledGroup(Long patronID, Long bibID, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, int quantity, long holdGroupID) throws Exception
    {
        // Hold-only group, so only the 1..99 range is checked.
        TestReserveILL.validateQuantity(quantity, QUANITY_VALIDATION_COPY_COUNT_IGNORED);

        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            result[i] = TestReserveILL.createToBePulled(patronID, bibID, dateReserveStart, dateReserveEnd);
            // holdGroupID and the group flag are applied only when more than one reserve is
            // created.
            if (quantity > 1)
            {
                result[i].setHoldGroupID(new Long(holdGroupID));
                result[i].setPartOfAGroup(true);
            }
        }

        return result;
    }

    /**
     * create a to be pulled reserve for a patron; this is a reserve that has to be fulfilled with 1 copy.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bib INSTANCE OF A CREATED BIB
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE TO BE PULLED RESERVE
     */
    public static final TestReserveILL createToBePulled(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart,
            Timestamp dateReserveEnd) throws Exception
    {
        // Unwraps the tracked patron and bib to their IDs and delegates.
        return TestReserveILL.createToBePulled(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd);
    }

    /**
     * create a to be pulled reserve for a patron; this is a reserve that has to be fulfilled with 1 copy.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE TO BE PULLED RESERVE
     */
    public static final TestReserveILL createToBePulled(Long patronID, Long bibID, Timestamp dateReserveStart,
            Timestamp dateReserveEnd) throws Exception
    {
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_TO_BE_PULLED);
        reserveILL.setMustAddHold(true);
        reserveILL.setMustAddCopyRouting(false);
        // Patron lookup as in createPending; the patron must exist and have a preferred site
        // patron.
        Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
        reserveILL.setApproved(true);
        // Ready is true but pulled is false. This combination separates to be pulled from ready,
        // where both are true.
        reserveILL.setReady(true);
        // Overrides the constructor's pulled=true. This is the only factory that does so.
        reserveILL.setPulled(false);

        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setBibID(bibID);
        reserveILL.setDateReserveStart(dateReserveStart);
        reserveILL.setDateReserveEnd(dateReserveEnd);

        return reserveILL;
    }

    /**
     * create a ready group; this is a group of reserves which will be fulfilled with 1 or more copies.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopies INSTANCE OF A CREATED BIB AND THE CREATED COPIES ASSOCIATED THEREWITH
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE READY RESERVES
     */
    public static final TestReserveILL[] createReadyGroup(ITestPatron patron, ITestBibAndCopies bibCopies, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, int quantity) throws Exception
    {
        // Checked against the copies actually held by bibCopies before their IDs are read. The
        // loop below reads indexes 0..quantity-1.
        TestReserveILL.validateQuantity(quantity, bibCopies.getNumberOfCopies());

        // Only the first quantity copies are used, in bibCopies' own order.
        Long[] copyIDs = new Long[quantity];
        for (int i = 0; i < copyIDs.length; i++)
        {
            copyIDs[i] = bibCopies.getCopyID(i);
        }

        // The ID overload validates again, against copyIDs.length, which here always equals
        // quantity.
        return TestReserveILL.createReadyGroup(patron.getPatronID(), bibCopies.getBibID(), copyIDs, dateReserveStart, dateReserveEnd,
                quantity);
    }

    /**
     * create a ready group; this is a group of reserves which will be fulfilled with 1 or more copies.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param copyIDs COPY ID ARRAY
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE READY RESERVES
     */
    public static final TestReserveILL[] createReadyGroup(Long patronID, Long bibID, Long[] copyIDs, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, int quantity) throws Exception
    {
        // Here the copy-count check applies: each reserve needs its own entry in copyIDs. For
        // example, quantity 3 with 2 copy IDs throws.
        TestReserveILL.validateQuantity(quantity, copyIDs.length);

        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            // Copy i goes to reserve i, so each reserve in the result is fulfilled by a different
            // copy.
            result[i] = TestReserveILL.createReady(patronID, bibID, copyIDs[i], dateReserveStart, dateReserveEnd);
            // Ready reserves are never grouped: the flag and holdGroupID are cleared even for
            // quantity > 1, and no holdGroupID parameter exists. postProcessForNewState applies
            // the same rule on transition.
            result[i].setPartOfAGroup(false);
            result[i].setHoldGroupID(null);
        }

        return result;
    }

    /**
     * create a ready reserve; this is a reserve associated with a patron, copy, dates, and is a ready state.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopy INSTANCE OF A CREATED BIB AND ASSOCIATED COPY
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH CREATING THE READY RESERVE
     */
    public static final TestReserveILL createReady(ITestPatron patron, ITestBibAndCopy bibCopy, Timestamp dateReserveStart,
            Timestamp dateReserveEnd) throws Exception
    {
        // Takes bib and copy from one tracked object and delegates.
        return TestReserveILL.createReady(patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), dateReserveStart,
                dateReserveEnd);
    }

    /**
     * create a ready reserve; this is a reserve associated with a patron, copy, dates, and is a ready state.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bib INSTANCE OF A CREATED BIB
     * @param copy INSTANCE OF A CREATED COPY
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH CREATING THE READY RESERVE
     */
    public static final TestReserveILL createReady(ITestPatron patron, ITestBib bib, ITestCopy copy, Timestamp dateReserveStart,
            Timestamp dateReserveEnd) throws Exception
    {
        // Takes bib and copy from separate tracked objects and delegates.
        return TestReserveILL.createReady(patron.getPatronID(), bib.getBibID(), copy.getCopyID(), dateReserveStart, dateReserveEnd);
    }

    /**
     * create a ready reserve; this is a reserve associated with a patron, copy, dates, and is a ready state.
     * <p>
     * The copy's status is set to 101.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param copyID COPY ID
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH CREATING THE READY RESERVE
     */
    public static final TestReserveILL createReady(Long patronID, Long bibID, Long copyID, Timestamp dateReserveStart,
            Timestamp dateReserveEnd) throws Exception
    {
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_READY);
        // A ready reserve has a hold row but, unlike en route, no copy routing row.
        reserveILL.setMustAddHold(true);
        reserveILL.setMustAddCopyRouting(false);
        // Patron lookup as in createPending; the patron must exist and have a preferred site
        // patron.
        Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
        reserveILL.setApproved(true);
        reserveILL.setReady(true);
        reserveILL.setPulled(true);

        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setBibID(bibID);
        // The first state that records a specific copy on the reserve.
        reserveILL.setCopyID(copyID);
        reserveILL.setDateReserveStart(dateReserveStart);
        reserveILL.setDateReserveEnd(dateReserveEnd);
        // Ready uses delivery method 2, while en route and received use 1. The copy status set
        // below is tied to this value by the comment that follows.
        reserveILL.setDeliveryMethod(2L);
        
        // ensure that the correct copy status for the delivery method is set:
        Copy copy = Copy.findByPrimaryKey(copyID);
        copy.setStatus(CopySpecs.STATUS_ON_HOLD);
        // The returned entity is assigned back but not used afterwards.
        copy = EJBHelper.update(copy);

        return reserveILL;
    }

    /**
     * create an en route ILL reserve group; this is a group of reserves associated with bibs and copies which will be fulfilled
     * with 1 or more copies.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopies INSTANCE OF A CREATED BIB AND THE CREATED COPIES ASSOCIATED THEREWITH
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE EN ROUTE RESERVES
     */
    public static final TestReserveILL[] createEnRouteGroup(ITestPatron patron, ITestBibAndCopies bibCopies,
            Timestamp dateReserveStart, Timestamp dateReserveEnd, Timestamp dateShipped, int quantity) throws Exception
    {
        // Checked against the copies held by bibCopies before reading indexes 0..quantity-1.
        TestReserveILL.validateQuantity(quantity, bibCopies.getNumberOfCopies());

        Long[] copyIDs = new Long[quantity];
        for (int i = 0; i < copyIDs.length; i++)
        {
            copyIDs[i] = bibCopies.getCopyID(i);
        }

        // The ID overload validates again, against copyIDs.length, which here equals quantity.
        return TestReserveILL.createEnRouteGroup(patron.getPatronID(), bibCopies.getBibID(), copyIDs, dateReserveStart,
                dateReserveEnd, dateShipped, quantity);
    }

    /**
     * create an en route ILL reserve group; this is a group of reserves associated with bibs and copies which will be fulfilled
     * with 1 or more copies.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param copyIDs COPY ID ARRAY
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE EN ROUTE RESERVES
     */
    public static final TestReserveILL[] createEnRouteGroup(Long patronID, Long bibID, Long[] copyIDs, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateShipped, int quantity) throws Exception
    {
        // Each reserve needs its own copy ID, so quantity may not exceed copyIDs.length.
        TestReserveILL.validateQuantity(quantity, copyIDs.length);

        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            // Copy i goes to reserve i; every reserve in the group shares the same dateShipped.
            result[i] = TestReserveILL.createEnRoute(patronID, bibID, copyIDs[i], dateReserveStart, dateReserveEnd, dateShipped);
            // En route reserves are never grouped: the flag and holdGroupID are cleared even for
            // quantity > 1.
            result[i].setPartOfAGroup(false);
            result[i].setHoldGroupID(null);
        }

        return result;
    }

    /**
     * create an en route ILL reserve; this is a reserve associated with a patron, copy, dates, and is an en route state.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopy INSTANCE OF A CREATED BIB AND ASSOCIATED COPY
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE EN ROUTE RESERVE
     */
    public static final TestReserveILL createEnRoute(ITestPatron patron, ITestBibAndCopy bibCopy, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateShipped) throws Exception
    {
        // Takes bib and copy from one tracked object and delegates.
        return TestReserveILL.createEnRoute(patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), dateReserveStart,
                dateReserveEnd, dateShipped);
    }

    /**
     * create an en route ILL reserve; this is a reserve associated with a patron, copy, dates, and is an en route state.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bib INSTANCE OF A CREATED BIB
     * @param copy INSTANCE OF A CREATED COPY
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE EN ROUTE RESERVE
     */
    public static final TestReserveILL createEnRoute(ITestPatron patron, ITestBib bib, ITestCopy copy, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateShipped) throws Exception
    {
        // Takes bib and copy from separate tracked objects and delegates.
        return TestReserveILL.createEnRoute(patron.getPatronID(), bib.getBibID(), copy.getCopyID(), dateReserveStart,
                dateReserveEnd, dateShipped);
    }

    /**
     * create an en route ILL reserve; this is a reserve associated with a patron, copy, dates, and is an en route state.
     * <p>
     * The copy's status is set to 101.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param copyID COPY ID
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE EN ROUTE RESERVE
     */
    public static final TestReserveILL createEnRoute(Long patronID, Long bibID, Long copyID, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateShipped) throws Exception
    {
        TestReserveILL reserveILL = new TestReserveILL();

        // set non-defaults
        reserveILL.setObjectState(STATE_EN_ROUTE);
        reserveILL.setMustAddHold(true); // en route creates both a hold and a copy routing row
        reserveILL.setMustAddCopyRouting(true);

        // Patron lookup as in createPending; the patron must exist and have a preferred site
        // patron.
        Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
        reserveILL.setApproved(true);
        reserveILL.setReady(true);
        reserveILL.setPulled(true);

        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setBibID(bibID);
        reserveILL.setCopyID(copyID);
        reserveILL.setDateReserveStart(dateReserveStart);
        reserveILL.setDateReserveEnd(dateReserveEnd);
        // En route uses delivery method 1, unlike ready's 2.
        reserveILL.setDeliveryMethod(1L);

        // The ship date belongs to the copy routing side that this state also creates.
        reserveILL.setDateShipped(dateShipped);

        // ensure that the correct copy status for the delivery method is set:
        Copy copy = Copy.findByPrimaryKey(copyID);
        copy.setStatus(CopySpecs.STATUS_ON_HOLD);
        copy = EJBHelper.update(copy);

        return reserveILL;
    }

    /**
     * create an en route lost ILL reserve group; this is a group of reserves associated with copies which are lost en route.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopies INSTANCE OF A CREATED BIB AND THE CREATED COPIES ASSOCIATED THEREWITH
     * @param dateShipped DATE SHIPPED
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE EN ROUTE LOST RESERVES
     */
    public static final TestReserveILL[] createEnRouteLostGroup(ITestPatron patron, ITestBibAndCopies bibCopies, Timestamp dateShipped,
            int quantity) throws Exception
    {
        // Checked against the copies held by bibCopies before reading indexes 0..quantity-1.
        TestReserveILL.validateQuantity(quantity, bibCopies.getNumberOfCopies());

        Long[] copyIDs = new Long[quantity];
        for (int i = 0; i < copyIDs.length; i++)
        {
            copyIDs[i] = bibCopies.getCopyID(i);
        }

        // The bib is not passed on; an en route lost reserve carries no bib ID.
        return TestReserveILL.createEnRouteLostGroup(patron.getPatronID(), copyIDs, dateShipped, quantity);
    }

    /**
     * create an en route lost ILL reserve group; this is a group of reserves associated with copies which are lost en route.
     * 
     * @param patronID PATRON ID
     * @param copyIDs COPY ID ARRAY
     * @param dateShipped DATE SHIPPED
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE EN ROUTE LOST RESERVES
     */
    public static final TestReserveILL[] createEnRouteLostGroup(Long patronID, Long[] copyIDs, Timestamp dateShipped, int quantity)
            throws Exception
    {
        // Each reserve needs its own copy ID, so quantity may not exceed copyIDs.length.
        TestReserveILL.validateQuantity(quantity, copyIDs.length);

        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            // Copy i goes to reserve i, all with the same dateShipped.
            result[i] = TestReserveILL.createEnRouteLost(patronID, copyIDs[i], dateShipped);
            // Lost reserves are never grouped; the flag and holdGroupID are always cleared.
            result[i].setPartOfAGroup(false);
            result[i].setHoldGroupID(null);
        }

        return result;
    }

    /**
     * create an en route lost ILL reserve; this is a reserve associated with a patron, copy, dates, and is an en route lost
     * state. The copy status will be set to 200.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param copy INSTANCE OF A CREATED COPY
     * @param dateShipped DATE SHIPPED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE EN ROUTE LOST RESERVE
     */
    public static final TestReserveILL createEnRouteLost(ITestPatron patron, ITestCopy copy, Timestamp dateShipped) throws Exception
    {
        // Unwraps the tracked patron and copy to their IDs and delegates.
        return TestReserveILL.createEnRouteLost(patron.getPatronID(), copy.getCopyID(), dateShipped);
    }

    /**
     * create an en route lost reserve; this is a reserve associated with a patron, copy, dates, and is an en route lost state.
     * <p>
     * The copy's status is set to 200.
     * 
     * @param patronID PATRON ID
     * @param copyID COPY ID
     * @param dateShipped DATE SHIPPED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE EN ROUTE LOST RESERVE
     */
    public static final TestReserveILL createEnRouteLost(Long patronID, Long copyID, Timestamp dateShipped) throws Exception
    {
        // From here on there is no hold row. The state is represented by a copy routing row plus
        // the copy's status, and validate() checks it by copy ID and copy routing patron ID.
        TestReserveILL reserveILL = new TestReserveILL();

        // set non-defaults
        reserveILL.setObjectState(STATE_EN_ROUTE_LOST);
        // No hold row, so approved, ready, pulled and the reserve dates are left at their
        // defaults.
        reserveILL.setMustAddHold(false);
        reserveILL.setMustAddCopyRouting(true);

        // Patron lookup as in createPending; the patron must exist and have a preferred site
        // patron.
        Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setCopyID(copyID);
        reserveILL.setDateShipped(dateShipped);
        // validate() reads the copy routing patron ID, not the patron ID, for this state, so it
        // must be set here. reloadRowsForState would otherwise fill it from the patron ID.
        reserveILL.setCopyRoutingPatronID(patronID);

        // ensure that the correct copy status for the delivery method is set:
        Copy copy = Copy.findByPrimaryKey(copyID);
        // Lost states use copy status 200, while ready, en route, received and checked back in use
        // 101. The copy is written immediately through EJBHelper.
        copy.setStatus(CopySpecs.STATUS_LOST);
        copy = EJBHelper.update(copy);

        return reserveILL;
    }

    /**
     * create a received ILL reserve group; this is a group of reserves associated with bibs and copies which will be fulfilled
     * with 1 or more copies.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopies INSTANCE OF A CREATED BIB AND THE CREATED COPIES ASSOCIATED THEREWITH
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE RECEIVED RESERVES
     */
    public static final TestReserveILL[] createReceivedGroup(ITestPatron patron, ITestBibAndCopies bibCopies,
            Timestamp dateReserveStart, Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived, int quantity)
            throws Exception
    {
        // Checked against the copies held by bibCopies before reading indexes 0..quantity-1.
        TestReserveILL.validateQuantity(quantity, bibCopies.getNumberOfCopies());

        Long[] copyIDs = new Long[quantity];
        for (int i = 0; i < copyIDs.length; i++)
        {
            copyIDs[i] = bibCopies.getCopyID(i);
        }

        // The ID overload validates again, against copyIDs.length, which here equals quantity.
        return TestReserveILL.createReceivedGroup(patron.getPatronID(), bibCopies.getBibID(), copyIDs, dateReserveStart,
                dateReserveEnd, dateShipped, dateReceived, quantity);
    }

    /**
     * create a received ILL reserve group; this is a group of reserves associated with bibs and copies which will be fulfilled
     * with 1 or more copies.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param copyIDs COPY ID ARRAY
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE RECEIVED RESERVES
     */
    public static final TestReserveILL[] createReceivedGroup(Long patronID, Long bibID, Long[] copyIDs, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived, int quantity) throws Exception
    {
        // Each reserve needs its own copy ID, so quantity may not exceed copyIDs.length.
        TestReserveILL.validateQuantity(quantity, copyIDs.length);

        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            // Copy i goes to reserve i; every reserve in the group shares the same reserve, ship
            // and receive dates.
            result[i] = TestReserveILL.createReceived(patronID, bibID, copyIDs[i], dateReserveStart, dateReserveEnd, dateShipped,
                    dateReceived);
            // Received reserves are never grouped; the flag and holdGroupID are always cleared.
            result[i].setPartOfAGroup(false);
            result[i].setHoldGroupID(null);
        }

        return result;
    }

    /**
     * create a received ILL reserve; this is a reserve associated with a patron, copy, dates, and is a received state.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopy INSTANCE OF A CREATED BIB AND ASSOCIATED COPY
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE RECEIVED RESERVE
     */
    public static final TestReserveILL createReceived(ITestPatron patron, ITestBibAndCopy bibCopy, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived) throws Exception
    {
        // Takes bib and copy from one tracked object and delegates.
        return TestReserveILL.createReceived(patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), dateReserveStart,
                dateReserveEnd, dateShipped, dateReceived);
    }

    /**
     * create a received ILL reserve; this is a reserve associated with a patron, copy, dates, and is a received state.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bib INSTANCE OF A CREATED BIB
     * @param copy INSTANCE OF A CREATED COPY
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE RECEIVED RESERVE
     */
    public static final TestReserveILL createReceived(ITestPatron patron, ITestBib bib, ITestCopy copy, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived) throws Exception
    {
        // Takes bib and copy from separate tracked objects and delegates.
        return TestReserveILL.createReceived(patron.getPatronID(), bib.getBibID(), copy.getCopyID(), dateReserveStart,
                dateReserveEnd, dateShipped, dateReceived);
    }

    /**
     * create a received ILL reserve; this is a reserve associated with a patron, copy, dates, and is a received state.
     * <p>
     * The copy's status is set to 101.
     * 
     * @param patronID PATRON ID
     * @param bibID BIB ID
     * @param copyID COPY ID
     * @param dateReserveStart RESERVE DATE START
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE RECEIVED RESERVE
     */
    public static final TestReserveILL createReceived(Long patronID, Long bibID, Long copyID, Timestamp dateReserveStart,
            Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived) throws Exception
    {
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_RECEIVED);
        // Like en route, received keeps both a hold row and a copy routing row, and
        // reloadRowsForState reloads both.
        reserveILL.setMustAddHold(true);
        reserveILL.setMustAddCopyRouting(true);

        // Patron lookup as in createPending; the patron must exist and have a preferred site
        // patron.
        Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());
        reserveILL.setApproved(true);
        reserveILL.setReady(true);
        reserveILL.setPulled(true);

        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setBibID(bibID);
        reserveILL.setCopyID(copyID);
        reserveILL.setDateReserveStart(dateReserveStart);
        reserveILL.setDateReserveEnd(dateReserveEnd);
        // Same delivery method as en route (1).
        reserveILL.setDeliveryMethod(1L);
        reserveILL.setDateShipped(dateShipped);
        // Both the ship and receive dates are carried; received is en route plus this date.
        reserveILL.setDateReceived(dateReceived);

        // ensure that the correct copy status for the delivery method is set:
        Copy copy = Copy.findByPrimaryKey(copyID);
        copy.setStatus(CopySpecs.STATUS_ON_HOLD);
        copy = EJBHelper.update(copy);

        return reserveILL;
    }

    /**
     * create a checked out group; this is a group of reserves which will be fulfilled with 1 or more copies, the copies are
     * checked out.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopies INSTANCE OF A CREATED BIB AND THE CREATED COPIES ASSOCIATED THEREWITH
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED OUT RESERVES
     */
    public static final TestReserveILL[] createCheckedOutGroup(ITestPatron patron, ITestBibAndCopies bibCopies,
            Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived, int quantity) throws Exception
    {
        // Checked against the copies held by bibCopies before reading indexes 0..quantity-1.
        TestReserveILL.validateQuantity(quantity, bibCopies.getNumberOfCopies());

        Long[] copyIDs = new Long[quantity];
        for (int i = 0; i < copyIDs.length; i++)
        {
            copyIDs[i] = bibCopies.getCopyID(i);
        }

        // Neither the bib nor a reserve start date is passed on; only the reserve end date
        // survives, to set the copy's due date.
        return TestReserveILL.createCheckedOutGroup(patron.getPatronID(), copyIDs, dateReserveEnd, dateShipped, dateReceived, quantity);
    }

    /**
     * create a checked out group; this is a group of reserves which will be fulfilled with 1 or more copies, the copies are
     * checked out.
     * 
     * @param patronID PATRON ID
     * @param copyIDs COPY ID ARRAY
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED OUT RESERVES
     */
    public static final TestReserveILL[] createCheckedOutGroup(Long patronID, Long[] copyIDs, Timestamp dateReserveEnd,
            Timestamp dateShipped, Timestamp dateReceived, int quantity) throws Exception
    {
        // Each reserve needs its own copy ID, so quantity may not exceed copyIDs.length.
        TestReserveILL.validateQuantity(quantity, copyIDs.length);

        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            result[i] = TestReserveILL.createCheckedOut(patronID, copyIDs[i], dateReserveEnd, dateShipped, dateReceived);
            // Checked-out reserves are never grouped; the flag and holdGroupID are always cleared.
            result[i].setPartOfAGroup(false);
            result[i].setHoldGroupID(null);
        }

        return result;
    }

    /**
     * create a checked out reserve; this is a reserve fulfilled with one copy; that copy is checked out.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param copy INSTANCE OF A CREATED COPY
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED OUT RESERVE
     */
    public static final TestReserveILL createCheckedOut(ITestPatron patron, ITestCopy copy, Timestamp dateReserveEnd,
            Timestamp dateShipped, Timestamp dateReceived) throws Exception
    {
        // Unwraps the tracked patron and copy to their IDs and delegates.
        return TestReserveILL.createCheckedOut(patron.getPatronID(), copy.getCopyID(), dateReserveEnd, dateShipped, dateReceived);
    }

    /**
     * create a checked out reserve; this is a reserve fulfilled with one copy; that copy is checked out to the patron and due at
     * the last second of the reserve end date.
     * 
     * @param patronID PATRON ID
     * @param copyID COPY ID
     * @param dateReserveEnd RESERVE DATE END
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @return TestReserveILL object with the data for the created reserve
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED OUT RESERVE
     */
    public static final TestReserveILL createCheckedOut(Long patronID, Long copyID, Timestamp dateReserveEnd, Timestamp dateShipped,
            Timestamp dateReceived) throws Exception
    {
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_CHECKED_OUT);
        // No hold row; the checkout is expressed through the copy routing row and the copy itself.
        reserveILL.setMustAddHold(false);
        reserveILL.setMustAddCopyRouting(true);

        // Patron lookup as in createPending; the patron must exist and have a preferred site
        // patron.
        Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());

        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setCopyID(copyID);
        reserveILL.setDateShipped(dateShipped);
        reserveILL.setDateReceived(dateReceived);
        // validate() checks this state by copy ID and copy routing patron ID, so both must be set.
        reserveILL.setCopyRoutingPatronID(patronID);

        // ensure that the correct copy status for the delivery method is set:
        Copy theCopy = Copy.findByPrimaryKey(copyID);
        // Status 100 is used only by this state; other states use 101 or 200.
        theCopy.setStatus(CopySpecs.STATUS_CHECKED_OUT);
        theCopy.setPatronID(patronID);
        // The due date is the last second of the reserve end day, not the exact time passed in.
        // For example, an end date of some day at 09:00 yields a due time of 23:59:59 that day.
        theCopy.setDateDue(TimestampHelper.setToLastSecondOfDay(dateReserveEnd));
        theCopy = EJBHelper.update(theCopy);

        return reserveILL;
    }

    /**
     * create a checked back in group; this is a group of reserves which will be fulfilled with 1 or more copies, the copies are
     * checked back in.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopies INSTANCE OF A CREATED BIB AND THE CREATED COPIES ASSOCIATED THEREWITH
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param dateCheckedIn DATE CHECKED IN
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED BACK-IN RESERVES
     */
    public static final TestReserveILL[] createCheckedBackInGroup(ITestPatron patron, ITestBibAndCopies bibCopies,
            Timestamp dateShipped, Timestamp dateReceived, Timestamp dateCheckedIn, int quantity) throws Exception
    {
        // Checked against the copies held by bibCopies before reading indexes 0..quantity-1.
        TestReserveILL.validateQuantity(quantity, bibCopies.getNumberOfCopies());

        Long[] copyIDs = new Long[quantity];
        for (int i = 0; i < copyIDs.length; i++)
        {
            copyIDs[i] = bibCopies.getCopyID(i);
        }

        // No bib or reserve dates are passed on; this state keeps only shipping, receiving and
        // check-in dates.
        return TestReserveILL.createCheckedBackInGroup(patron.getPatronID(), copyIDs, dateShipped, dateReceived, dateCheckedIn,
                quantity);
    }

    /**
     * create a checked back in group; this is a group of reserves which will be fulfilled with 1 or more copies, the copies are
     * checked back in.
     * 
     * @param patronID PATRON ID
     * @param copyIDs COPY ID ARRAY
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param dateCheckedIn DATE CHECKED IN
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED BACK-IN RESERVES
     */
    public static final TestReserveILL[] createCheckedBackInGroup(Long patronID, Long[] copyIDs, Timestamp dateShipped,
            Timestamp dateReceived, Timestamp dateCheckedIn, int quantity) throws Exception
    {
        // Each reserve needs its own copy ID, so quantity may not exceed copyIDs.length.
        TestReserveILL.validateQuantity(quantity, copyIDs.length);

        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            result[i] = TestReserveILL.createCheckedBackIn(patronID, copyIDs[i], dateShipped, dateReceived, dateCheckedIn);
            // Checked-back-in reserves are never grouped; the flag and holdGroupID are always
            // cleared.
            result[i].setPartOfAGroup(false);
            result[i].setHoldGroupID(null);
        }

        return result;
    }

    /**
     * create a checked back in reserve; this is a reserve fulfilled with one copy, the copy is checked back in.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param copy INSTANCE OF A CREATED COPY
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param dateCheckedIn DATE CHECKED IN
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED BACK-IN RESERVE
     */
    public static final TestReserveILL createCheckedBackIn(ITestPatron patron, ITestCopy copy, Timestamp dateShipped,
            Timestamp dateReceived, Timestamp dateCheckedIn) throws Exception
    {
        // Unwraps the tracked patron and copy to their IDs and delegates.
        return TestReserveILL.createCheckedBackIn(patron.getPatronID(), copy.getCopyID(), dateShipped, dateReceived, dateCheckedIn);
    }

    /**
     * create a checked back in reserve; this is a reserve fulfilled with one copy, the copy is checked back in.
     * <p>
     * The copy's status is set to 101.
     * 
     * @param patronID PATRON ID
     * @param copyID COPY ID
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param dateCheckedIn DATE CHECKED IN
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED BACK-IN RESERVE
     */
    public static final TestReserveILL createCheckedBackIn(Long patronID, Long copyID, Timestamp dateShipped, Timestamp dateReceived,
            Timestamp dateCheckedIn) throws Exception
    {
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_CHECKED_BACK_IN);
        // No hold row; this state lives on the copy routing row and the copy.
        reserveILL.setMustAddHold(false);
        reserveILL.setMustAddCopyRouting(true);

        // Patron lookup as in createPending; the patron must exist and have a preferred site
        // patron.
        Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());

        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setCopyID(copyID);
        reserveILL.setDateShipped(dateShipped);
        reserveILL.setDateReceived(dateReceived);
        reserveILL.setDateShippedBack(dateCheckedIn); // the check-in date is recorded as the date shipped back
        // validate() checks this state by copy ID and copy routing patron ID.
        reserveILL.setCopyRoutingPatronID(patronID);

        // ensure that the correct copy status for the delivery method is set:
        Copy copy = Copy.findByPrimaryKey(copyID);
        copy.setStatus(CopySpecs.STATUS_ON_HOLD);
        copy = EJBHelper.update(copy);

        return reserveILL;
    }

    /**
     * create a checked back in lost group; this is a group of reserves whose copies were checked out but lost.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param bibCopies INSTANCE OF A CREATED BIB AND THE CREATED COPIES ASSOCIATED THEREWITH
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param dateCheckedIn DATE CHECKED IN
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED BACK-IN LOST RESERVES
     */
    public static final TestReserveILL[] createCheckedBackInLostGroup(ITestPatron patron, ITestBibAndCopies bibCopies,
            Timestamp dateShipped, Timestamp dateReceived, Timestamp dateCheckedIn, int quantity) throws Exception
    {
        // Checked against the copies held by bibCopies before reading indexes 0..quantity-1.
        TestReserveILL.validateQuantity(quantity, bibCopies.getNumberOfCopies());

        Long[] copyIDs = new Long[quantity];
        for (int i = 0; i < copyIDs.length; i++)
        {
            copyIDs[i] = bibCopies.getCopyID(i);
        }

        return TestReserveILL.createCheckedBackInLostGroup(patron.getPatronID(), copyIDs, dateShipped, dateReceived, dateCheckedIn,
                quantity);
    }

    /**
     * create a checked back in lost group; this is a group of reserves whose copies were checked out but lost.
     * 
     * @param patronID PATRON ID
     * @param copyIDs COPY ID ARRAY
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param dateCheckedIn DATE CHECKED IN
     * @param quantity NUMBER OF RESERVES BEING REQUESTED
     * @return TestReserveILL array with the data for the created reserves
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED BACK-IN LOST RESERVES
     */
    public static final TestReserveILL[] createCheckedBackInLostGroup(Long patronID, Long[] copyIDs, Timestamp dateShipped,
            Timestamp dateReceived, Timestamp dateCheckedIn, int quantity) throws Exception
    {
        // Each reserve needs its own copy ID, so quantity may not exceed copyIDs.length.
        TestReserveILL.validateQuantity(quantity, copyIDs.length);

        TestReserveILL[] result = new TestReserveILL[quantity];

        for (int i = 0; i < result.length; i++)
        {
            result[i] = TestReserveILL.createCheckedBackInLost(patronID, copyIDs[i], dateShipped, dateReceived, dateCheckedIn);
            // Lost reserves are never grouped; the flag and holdGroupID are always cleared.
            result[i].setPartOfAGroup(false);
            result[i].setHoldGroupID(null);
        }

        return result;
    }

    /**
     * create a checked back in lost reserve; this is a reserve whose copy was checked out but lost.
     * 
     * @param patron INSTANCE OF A CREATED PATRON
     * @param copy INSTANCE OF A CREATED COPY
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param dateCheckedIn DATE CHECKED IN
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED BACK-IN LOST RESERVE
     */
    public static final TestReserveILL createCheckedBackInLost(ITestPatron patron, ITestCopy copy, Timestamp dateShipped,
            Timestamp dateReceived, Timestamp dateCheckedIn) throws Exception
    {
        // Unwraps the tracked patron and copy to their IDs and delegates.
        return TestReserveILL.createCheckedBackInLost(patron.getPatronID(), copy.getCopyID(), dateShipped, dateReceived, dateCheckedIn);
    }

    /**
     * create a checked back in lost reserve; this is a reserve whose copy was checked out but lost.
     * <p>
     * The copy's status is set to 200.
     * 
     * @param patronID PATRON ID
     * @param copyID COPY ID
     * @param dateShipped DATE SHIPPED
     * @param dateReceived DATE RECEIVED
     * @param dateCheckedIn DATE CHECKED IN
     * @return TestReserveILL object with data necessary for cleanup
     * @throws Exception ANY EXCEPTION ASSOCIATED WITH THE CREATION OF THE CHECKED BACK-IN LOST RESERVE
     */
    public static final TestReserveILL createCheckedBackInLost(Long patronID, Long copyID, Timestamp dateShipped,
            Timestamp dateReceived, Timestamp dateCheckedIn) throws Exception
    {
        // Same rows and dates as createCheckedBackIn. Only the state and the copy status (200
        // instead of 101) differ.
        TestReserveILL reserveILL = new TestReserveILL();
        // set non-defaults
        reserveILL.setObjectState(STATE_CHECKED_BACK_IN_LOST);
        reserveILL.setMustAddHold(false);
        reserveILL.setMustAddCopyRouting(true);

        // Patron lookup as in createPending; the patron must exist and have a preferred site
        // patron.
        Patron thePatron = Patron.findByPrimaryKey_TEST_ONLY(patronID);
        reserveILL.setRequestingSiteID(thePatron.getPreferredSitePatron().getSiteID());

        // arguments/derived fields
        reserveILL.setPatronID(patronID);
        reserveILL.setCopyID(copyID);
        reserveILL.setDateShipped(dateShipped);
        reserveILL.setDateReceived(dateReceived);
        // As in createCheckedBackIn, the check-in date is stored as the date shipped back.
        reserveILL.setDateShippedBack(dateCheckedIn);
        reserveILL.setCopyRoutingPatronID(patronID);

        // ensure that the correct copy status for the delivery method is set:
        Copy copy = Copy.findByPrimaryKey(copyID);
        // Lost states share copy status 200 with en route lost.
        copy.setStatus(CopySpecs.STATUS_LOST);
        copy = EJBHelper.update(copy);

        return reserveILL;
    }

    /**
     * annotate the reserve hold with the specified date placed.
     * 
     * @param datePlaced DATE PLACED
     * @return tracking object for this call
     */
    public TestReserveILL andSetDatePlaced(Timestamp datePlaced)
    {
        // Returns this so the call can be chained directly onto a factory, for example on the
        // result of createPending.
        setDatePlaced(datePlaced);
        return this;
    }

    /**
     * add a declined note to the reserve hold.
     * <p>
     * A null note is rejected with an exception.
     * 
     * @param declinedNote text of the declined note
     * @param userID ID of the user creating the note
     * @param created date the note was created
     * @return tracking object for this call
     * @throws Exception if the note is null, or any exception associated with adding the hold declined row
     */
    public TestReserveILL andSetDeclinedNote(String declinedNote, Long userID, Timestamp created) throws Exception
    {
        // Rejected before any row is written, so a null note leaves the reserve untouched.
        if (declinedNote == null)
        {
            throw new Exception("If calling andSetDeclinedNote, you must pass a non-null value.");
        }

        // The first argument is passed as null. Each call adds another declined row, so calling
        // this twice adds two notes.
        addHoldDeclinedRow(null, declinedNote, userID, created);

        return this;
    }

    /**
     * validate that the reserve hold <b>hold.</b>&lt;holdID&gt; is in the given state; returns a <b>TestReserveILL</b> object
     * reloaded from the actual reserve hold row in the database.
     * 
     * @param holdID DESIRED HOLD ID
     * @param state DESIRED STATE
     * @return TestReserveILL object with the actual row data from the database
     * @throws Exception EXCEPTION FOR ANY OF THE FOLLOWING REASONS: <br>
     *             => the hold referenced doesn't exist <br>
     *             => the hold exists but is not in the desired state
     */
    public static TestReserveILL validateHoldRowState(Long holdID, int state) throws Exception
    {
        // A fresh object with constructor defaults; only the hold ID is set before reloading.
        // Fields not read back from the entity keep those defaults.
        TestReserveILL reserveILL = new TestReserveILL();

        reserveILL.setHoldID(holdID);

        // reload the data from the database and verify that it is in the desired state:
        reserveILL.reloadFromEntityAndValidate(state);

        return reserveILL;
    }

    // ---------
    // TEST VALIDATION HELPERS
    // ---------

    private static void validateQuantity(int quantityOfReservesToCreate, int numberOfCopiesProvided) throws Exception
    {
        // Both bounds are inclusive: 1 and 99 pass, 0 and 100 throw.
        if (quantityOfReservesToCreate < MINIMUM_QUANTITY || quantityOfReservesToCreate > MAXIMUM_QUANTITY)
        {
            throw new Exception("quantity (" + quantityOfReservesToCreate + ") not in the range [" + MINIMUM_QUANTITY + ".."
                    + MAXIMUM_QUANTITY + "]");
        }

        // a copy count of 1 means the copy count is not checked
        if ((numberOfCopiesProvided != QUANITY_VALIDATION_COPY_COUNT_IGNORED) && quantityOfReservesToCreate > numberOfCopiesProvided)
        {
            // Raised before any reserve is created, so a failed group request leaves no partial
            // result.
            throw new Exception("Requested to create " + quantityOfReservesToCreate + " reserves, but only " + numberOfCopiesProvided
                    + " copies are being provided");
        }

        // Reached only when both checks pass.
        return;
    }

    // ------------------
    // ACCESSORS/MUTATORS
    // ------------------

    private boolean isPartOfAGroup()
    {
        // Read only by validate(), which hands it to the hold-state checks.
        return partOfAGroup;
    }

    /**
     * Private: only the group factories and postProcessForNewState change this flag.
     */
    private void setPartOfAGroup(boolean partOfAGroup)
    {
        this.partOfAGroup = partOfAGroup;
    }

    // ---------
    // TEST ENGINE IMPLEMENTATIONS:
    // ---------

    /**
     * validate that the data represented by this object is in its object state.
     * <p>
     * Note that the state validation is delegated to the HoldStateHelper.validateXXX() methods; these handle ReserveILL-specific
     * state validations.
     * 
     * @throws Exception if the object state is not valid, or any exception associated with calling the validator methods
     */
    @Override
    protected void validate() throws Exception
    {
        // All values are read up front. Each case uses only the ones relevant to its state, and
        // the rest may be null.
        int theObjectState = getObjectState();
        Long theHoldID = getHoldID();
        Long theCopyID = getCopyID();
        // The patron passed to the copy-routing checks is the copy routing patron ID, not the
        // reserve's patron ID.
        Long thePatronID = getCopyRoutingPatronID();
        boolean theIsPartOfAGroupFlag = isPartOfAGroup();

        // the following data is used depending on the object state; hold states use the hold ID, copy routing states use the
        // copy and patron IDs.

        switch (theObjectState)
        {
        // Hold-backed states are checked by hold ID, plus the group flag for every state that can
        // be grouped.
        case STATE_UNAPPROVED:
            HoldStateHelper.validateReserveILLUnapproved(theHoldID, theIsPartOfAGroupFlag);
            break;

        // The special-case state is never grouped, so only the hold ID is passed.
        case STATE_UNAPPROVED_SPECIAL_CASE_6_5:
            HoldStateHelper.validateReserveILLUnapproved_SpecialCase_6_5(theHoldID);
            break;

        case STATE_DECLINED:
            HoldStateHelper.validateReserveILLDeclined(theHoldID, theIsPartOfAGroupFlag);
            break;

        case STATE_PENDING:
            HoldStateHelper.validateReserveILLPending(theHoldID, theIsPartOfAGroupFlag);
            break;

        case STATE_TO_BE_PULLED:
            HoldStateHelper.validateReserveILLToBePulled(theHoldID, theIsPartOfAGroupFlag);
            break;

        case STATE_READY:
            HoldStateHelper.validateReserveILLReady(theHoldID, theIsPartOfAGroupFlag);
            break;

        case STATE_EN_ROUTE:
            HoldStateHelper.validateReserveILLEnRoute(theHoldID, theIsPartOfAGroupFlag);
            break;

        // En route lost and the checked out and checked back in states have no hold row, so they
        // are checked by copy ID and copy routing patron ID instead.
        case STATE_EN_ROUTE_LOST:
            HoldStateHelper.validateReserveILLEnRouteLost(theCopyID, thePatronID);
            break;

        case STATE_RECEIVED:
            HoldStateHelper.validateReserveILLReceived(theHoldID, theIsPartOfAGroupFlag);
            break;

        case STATE_CHECKED_OUT:
            HoldStateHelper.validateReserveILLCheckedOut(theCopyID, thePatronID);
            break;

        case STATE_CHECKED_BACK_IN:
            HoldStateHelper.validateReserveILLCheckedBackIn(theCopyID, thePatronID);
            break;

        case STATE_CHECKED_BACK_IN_LOST:
            HoldStateHelper.validateReserveILLCheckedBackInLost(theCopyID, thePatronID);
            break;

        // Any value outside the known states, including ones within the 5000..5011 range that are
        // not listed, fails here.
        default:
            throw new Exception("TestReserveILL object state (" + theObjectState + ") not valid; should be in range [" + STATE_MINIMUM
                    + ".." + STATE_MAXIMUM + "]");
        }

    }

    /**
     * provides implementation-specific validation of a state transition; this implementation does nothing.
     * 
     * @param newObjectState new object state we are transitioning into
     * @throws Exception any exception associated with validity failure on different state checking
     */
    @Override
    protected void validateStateTransition(int newObjectState) throws Exception
    {
        // no validation required
    }

    /**
     * provide state specific post processing required after processing the prerequisites and state change.
     * 
     * <p>
     * => clears the <b>isPartOfAGroup</b> flag for the ready state
     * 
     * @param newObjectState new object state we are transitioning into
     */
    @Override
    protected void postProcessForNewState(int newObjectState)
    {
        // Runs after the state change. A grouped reserve that moves to ready stops being treated
        // as grouped, matching createReadyGroup.
        switch (newObjectState)
        {
        case STATE_READY:
            // update "isPartOfAGroup" to false
            setPartOfAGroup(false);
            break;

        // Every other state keeps its current group flag.
        default:
            break;

        }
    }

    /**
     * reload the hold and/or copy routing rows needed for the given state.
     * 
     * @param newObjectState new object state we are transitioning into
     * @throws Exception any exception associated with reloading the rows.
     */
    @Override
    protected void reloadRowsForState(int newObjectState) throws Exception
    {
        // Both flags start false, so a state not listed in the switch reloads neither row.
        boolean reloadHoldRow = false;
        boolean reloadCopyRoutingRow = false;

        // determine which rows to reload
        switch (newObjectState)
        {

        // Hold-only states, matching factories that set mustAddHold without mustAddCopyRouting.
        case STATE_UNAPPROVED:
            reloadHoldRow = true;
            reloadCopyRoutingRow = false;
            break;

        case STATE_DECLINED:
            reloadHoldRow = true;
            reloadCopyRoutingRow = false;
            break;

        case STATE_PENDING:
            reloadHoldRow = true;
            reloadCopyRoutingRow = false;
            break;

        case STATE_TO_BE_PULLED:
            reloadHoldRow = true;
            reloadCopyRoutingRow = false;
            break;

        case STATE_READY:
            reloadHoldRow = true;
            reloadCopyRoutingRow = false;
            break;

        // En route and received keep both rows, so both are reloaded.
        case STATE_EN_ROUTE:
            reloadHoldRow = true;
            reloadCopyRoutingRow = true;
            break;

        case STATE_RECEIVED:
            reloadHoldRow = true;
            reloadCopyRoutingRow = true;
            break;

        // Copy-routing-only states, matching factories that set mustAddHold to false.
        case STATE_EN_ROUTE_LOST:
        case STATE_CHECKED_OUT:
        case STATE_CHECKED_BACK_IN:
        case STATE_CHECKED_BACK_IN_LOST:
            reloadHoldRow = false;
            reloadCopyRoutingRow = true;
            break;

        }

        // Defaults are filled in before either reload runs, so reloadCopyRoutingRow sees them. A
        // copy routing ID or patron ID set explicitly is never overwritten.
        if (reloadCopyRoutingRow)
        {
            // keep any copy routing ID already set; otherwise use the copy ID
            if (getCopyRoutingID() == null)
                setCopyRoutingID(getCopyID());
            // keep any copy routing patron ID already set; otherwise use the patron ID
            if (getCopyRoutingPatronID() == null)
                setCopyRoutingPatronID(getPatronID());
        }

        // The hold row is reloaded before the copy routing row when both apply.
        if (reloadHoldRow)
            reloadHoldRow();
        if (reloadCopyRoutingRow)
            reloadCopyRoutingRow();

    }

    /**
     * the name of this object used for cleanup.
     * 
     * @return cleanup name of object
     */
    @Override
    public String getCleanupName()
    {
        // Always the same fixed name, whatever the state or IDs of this reserve.
        StringBuffer buf = new StringBuffer();

        buf.append("Reserve ILL");

        return buf.toString();
    }

}
