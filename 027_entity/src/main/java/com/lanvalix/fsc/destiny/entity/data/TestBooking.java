/*
 * Builds booking-style hold test objects in one of four states (pending, declined, unavailable,
 * picked), either singly or as groups of 1 to 99 that share a hold group ID. For each state,
 * overloads that take wrapper objects or enum delivery methods convert them to raw IDs and longs
 * and reach one per-state factory. That factory sets the state and fields but does not save the
 * booking; the test saves it later. Picked creation and andMakeUnavailable do write to the
 * database at once, by changing the chosen copy's status. validate dispatches on the object state
 * to HoldStateHelper and passes the group flag that the group builders set; validateNoLongerExists
 * adds a PickListHoldJoin check on top of the inherited removal check.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.HoldStateHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.HoldSpecs;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopies;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Timestamp;

import junit.framework.Assert;

public
class TestBooking
    extends TestHoldBase
    implements ITestWrapper
{
    // Booking object state
    private static final int STATE_MINIMUM     = 6000;
    /**
     * The four usable states are 6000, 6002, 6003 and 6004; validate's switch accepts exactly
     * these, and STATE_MINIMUM and STATE_MAXIMUM only appear in its error message.
     */
    public static final int STATE_PENDING      = 6000;
    public static final int STATE_DECLINED     = 6002;
    public static final int STATE_UNAVAILABLE  = 6003;
    public static final int STATE_PICKED       = 6004;
    private static final int STATE_MAXIMUM     = 6004;
    
    // Convenience constants
    private static final int MINIMUM_QUANTITY  = 1;
    /**
     * Together with MINIMUM_QUANTITY this bounds group sizes to 1..99 inclusive, enforced by
     * validateQuantity.
     */
    private static final int MAXIMUM_QUANTITY  = 99;
    /**
     * Sentinel passed as the copy count by states that reserve no copy (pending, declined,
     * unavailable), so validateQuantity checks only the 1..99 range for them.
     */
    private static final int QUANITY_VALIDATION_COPY_COUNT_IGNORED = -1;

    // Internal object state
    private boolean partOfAGroup = false;

    /**
     * Defaults shared by every state: priority 5, pulled, approved, delivery method 0, the site ID
     * kept rather than nulled, and no group. The factories override only what differs per state.
     * The constructor is protected, so tests obtain bookings through the static factories.
     */
    protected
    TestBooking()
    {
        setMustSetSiteIDToNull(false);
        setPartOfAGroup(false);
        setPriority(5L);
        setPulled(true);
        setApproved(true);
        setDeliveryMethod(0L);
    }

    //****************************************************************************************************
    // PENDING
    //****************************************************************************************************

    public static final
    TestBooking[] createPendingGroup(ITestPatron patron, 
                                     ITestBib bib, 
                                     Timestamp dateBookingStart, 
                                     Timestamp dateBookingEnd, 
                                     HoldSpecs.DeliveryMethod deliveryMethod, 
                                     int quantity, 
                                     long holdGroupID)
        throws Exception
    {
        // Converts the enum to its long value and reuses the ID-based group builder.
        return createPendingGroup(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod.longValue(),quantity,holdGroupID);
    }

    public static final
    TestBooking[] createPendingGroup(ITestPatron patron, 
                                     ITestBib bib, 
                                     Timestamp dateBookingStart, 
                                     Timestamp dateBookingEnd, 
                                     long deliveryMethod, 
                                     int quantity, 
                                     long holdGroupID)
        throws Exception
    {
        return createPendingGroup(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod,quantity,holdGroupID);
    }

    public static final
    TestBooking[] createPendingGroup(Long patronID, 
                                     Long bibID, 
                                     Timestamp dateBookingStart, 
                                     Timestamp dateBookingEnd, 
                                     long deliveryMethod, 
                                     int quantity, 
                                     long holdGroupID)
        throws Exception
    {
        // Rejects quantities outside 1..99 before any booking is built; there is no copy count to
        // check against here.
        validateQuantity(quantity,QUANITY_VALIDATION_COPY_COUNT_IGNORED);
        TestBooking[] result = new TestBooking[quantity]; 
        // Each slot gets an independent pending booking with the same patron, bib, dates and
        // delivery method.
        for (int i = 0 ; i < result.length ; i++)
        {
            result[i] = createPending(patronID,bibID,dateBookingStart,dateBookingEnd,deliveryMethod);
            // The group ID and group flag are applied only when more than one booking is made.
            // quantity 1 returns a single ungrouped booking whose holdGroupID stays unset, while
            // quantity 3 returns three bookings that all carry holdGroupID and report
            // isPartOfAGroup() true.
            if (quantity > 1)
            {
                result[i].setHoldGroupID(new Long(holdGroupID));
                result[i].setPartOfAGroup(true);
            }
        }
        return result;
    }
    
    public static final
    TestBooking createPending(ITestPatron patron, 
                              ITestBib bib, 
                              Timestamp dateBookingStart, 
                              Timestamp dateBookingEnd, 
                              long deliveryMethod)
        throws Exception
    {
        return createPending(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod);
    }

    public static final
    TestBooking createPending(ITestPatron patron, 
                              ITestBib bib, 
                              Timestamp dateBookingStart, 
                              Timestamp dateBookingEnd, 
                              HoldSpecs.DeliveryMethod deliveryMethod)
        throws Exception
    {
        return createPending(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod.longValue());
    }

    public static final
    TestBooking createPending(Long patronID, 
                              Long bibID, 
                              Timestamp dateBookingStart, 
                              Timestamp dateBookingEnd, 
                              HoldSpecs.DeliveryMethod deliveryMethod)
        throws Exception
    {
        return createPending(patronID,bibID,dateBookingStart,dateBookingEnd,deliveryMethod.longValue());
    }

    public static final
    TestBooking createPending(Long patronID, 
                              Long bibID, 
                              Timestamp dateBookingStart, 
                              Timestamp dateBookingEnd, 
                              long deliveryMethod)
        throws Exception
    {
        // A pending booking has no copy and is not ready; approved and the other defaults come
        // from the constructor.
        TestBooking booking = new TestBooking();
        booking.setObjectState(STATE_PENDING);
        booking.setPatronID(patronID);
        booking.setBibID(bibID);
        booking.setDateReserveStart(dateBookingStart);
        booking.setDateReserveEnd(dateBookingEnd);
        booking.setReady(false);
        booking.setDeliveryMethod(deliveryMethod);
        // NOTE: We don't actually save the test object; the test will do that at a time of its choosing.
        return booking;
    }

    //****************************************************************************************************
    // DECLINED
    //****************************************************************************************************

    public static final
    TestBooking[] createDeclinedGroup(ITestPatron patron, 
                                      ITestBib bib, 
                                      Timestamp dateBookingStart, 
                                      Timestamp dateBookingEnd, 
                                      long deliveryMethod, 
                                      Timestamp dateDeclined, 
                                      String declinedNote, 
                                      int quantity, 
                                      long holdGroupID)
        throws Exception
    {
        return createDeclinedGroup(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod,dateDeclined,declinedNote,quantity,holdGroupID);
    }
    
    public static final
    TestBooking[] createDeclinedGroup(Long patronID, 
                                      Long bibID, 
                                      Timestamp dateBookingStart, 
                                      Timestamp dateBookingEnd, 
                                      long deliveryMethod, 
                                      Timestamp dateDeclined, 
                                      String declinedNote, 
                                      int quantity, 
                                      long holdGroupID)
        throws Exception
    {
        // Same range check and grouping rule as createPendingGroup; every booking in the group
        // shares one decline date and note.
        validateQuantity(quantity,QUANITY_VALIDATION_COPY_COUNT_IGNORED);
        TestBooking[] result = new TestBooking[quantity]; 
        for (int i = 0 ; i < result.length ; i++)
        {
            result[i] = createDeclined(patronID,bibID,dateBookingStart,dateBookingEnd,deliveryMethod,dateDeclined,declinedNote);
            if (quantity > 1)
            {
                result[i].setHoldGroupID(new Long(holdGroupID));
                result[i].setPartOfAGroup(true);
            }
        }
        return result;
    }

    public static final
    TestBooking createDeclined(ITestPatron patron, 
                               ITestBib bib, 
                               Timestamp dateBookingStart, 
                               Timestamp dateBookingEnd, 
                               HoldSpecs.DeliveryMethod deliveryMethod, 
                               Timestamp dateDeclined, 
                               String declinedNote)
        throws Exception
    {
        return createDeclined(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod.longValue(),dateDeclined,declinedNote);
    }
    
    public static final
    TestBooking createDeclined(ITestPatron patron, 
                               ITestBib bib, 
                               Timestamp dateBookingStart, 
                               Timestamp dateBookingEnd, 
                               long deliveryMethod, 
                               Timestamp dateDeclined, 
                               String declinedNote)
        throws Exception
    {
        return createDeclined(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod,dateDeclined,declinedNote);
    }

    public static final
    TestBooking createDeclined(Long patronID, 
                               Long bibID, 
                               Timestamp dateBookingStart, 
                               Timestamp dateBookingEnd, 
                               long deliveryMethod, 
                               Timestamp dateDeclined, 
                               String declinedNote)
        throws Exception
    {
        // A declined booking records when it was declined and the note given, and has no copy.
        TestBooking booking = new TestBooking();
        booking.setObjectState(STATE_DECLINED);
        booking.setPatronID(patronID);
        booking.setBibID(bibID);
        booking.setDateReserveStart(dateBookingStart);
        booking.setDateReserveEnd(dateBookingEnd);
        booking.setDateDeclined(dateDeclined);
        booking.setDeclinedNote(declinedNote);
        booking.setReady(false);
        booking.setDeliveryMethod(deliveryMethod);
        // NOTE: We don't actually save the test object; the test will do that at a time of its choosing.
        return booking;
    }

    //****************************************************************************************************
    // UNAVAILABLE
    //****************************************************************************************************

    public static final
    TestBooking[] createUnavailableGroup(ITestPatron patron, 
                                         ITestBib bib, 
                                         Timestamp dateBookingStart, 
                                         Timestamp dateBookingEnd, 
                                         long deliveryMethod, 
                                         Timestamp dateUnavailable, 
                                         int quantity, 
                                         long holdGroupID)
        throws Exception
    {
        return createUnavailableGroup(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod,dateUnavailable,quantity,holdGroupID);
    }

    public static final
    TestBooking[] createUnavailableGroup(Long patronID, 
                                         Long bibID, 
                                         Timestamp dateBookingStart, 
                                         Timestamp dateBookingEnd, 
                                         long deliveryMethod, 
                                         Timestamp dateUnavailable, 
                                         int quantity, 
                                         long holdGroupID)
        throws Exception
    {
        validateQuantity(quantity,QUANITY_VALIDATION_COPY_COUNT_IGNORED);
        TestBooking[] result = new TestBooking[quantity]; 
        for (int i = 0 ; i < result.length ; i++)
        {
            result[i] = createUnavailable(patronID,bibID,dateBookingStart,dateBookingEnd,deliveryMethod,dateUnavailable);
            if (quantity > 1)
            {
                result[i].setHoldGroupID(new Long(holdGroupID));
                result[i].setPartOfAGroup(true);
            }
        }
        return result;
    }

    public static final
    TestBooking createUnavailable(ITestPatron patron, 
                                  ITestBib bib, 
                                  Timestamp dateBookingStart, 
                                  Timestamp dateBookingEnd, 
                                  long deliveryMethod, 
                                  Timestamp dateUnavailable)
        throws Exception
    {
        return createUnavailable(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod,dateUnavailable);
    }
    
    public static final
    TestBooking createUnavailable(ITestPatron patron, 
                                  ITestBib bib, 
                                  Timestamp dateBookingStart, 
                                  Timestamp dateBookingEnd, 
                                  HoldSpecs.DeliveryMethod deliveryMethod, 
                                  Timestamp dateUnavailable)
        throws Exception
    {
        return createUnavailable(patron.getPatronID(),bib.getBibID(),dateBookingStart,dateBookingEnd,deliveryMethod.longValue(),dateUnavailable);
    }

    public static final
    TestBooking createUnavailable(Long patronID, 
                                  Long bibID, 
                                  Timestamp dateBookingStart, 
                                  Timestamp dateBookingEnd, 
                                  HoldSpecs.DeliveryMethod deliveryMethod, 
                                  Timestamp dateUnavailable)
        throws Exception
    {
        return createUnavailable(patronID,bibID,dateBookingStart,dateBookingEnd,deliveryMethod.longValue(),dateUnavailable);
    }
    
    public static final
    TestBooking createUnavailable(Long patronID, 
                                  Long bibID, 
                                  Timestamp dateBookingStart, 
                                  Timestamp dateBookingEnd, 
                                  long deliveryMethod, 
                                  Timestamp dateUnavailable)
        throws Exception
    {
        // The date on which the booking became unavailable is recorded; no copy is reserved.
        TestBooking booking = new TestBooking();
        booking.setObjectState(STATE_UNAVAILABLE);
        booking.setApproved(true); // Unavailable hold is always approved
        booking.setReady(false);
        booking.setPatronID(patronID);
        booking.setBibID(bibID);
        booking.setDateReserveStart(dateBookingStart);
        booking.setDateReserveEnd(dateBookingEnd);
        booking.setDateUnavailable(dateUnavailable);
        booking.setDeliveryMethod(deliveryMethod);
        // NOTE: We don't actually save the test object; the test will do that at a time of its choosing.
        return booking;
    }

    //****************************************************************************************************
    // PICKED
    //****************************************************************************************************

    public static final
    TestBooking[] createPickedGroup(ITestPatron patron, 
                                    ITestBibAndCopies bibCopies, 
                                    Timestamp dateBookingStart, 
                                    Timestamp dateBookingEnd, 
                                    long deliveryMethod, 
                                    int quantity, 
                                    long holdGroupID)
        throws Exception
    {
        // The range is checked against the number of copies the wrapper holds before any index is
        // read, so getCopyID(i) is only called for i in 0..quantity-1 within that count; extra
        // copies are ignored.
        validateQuantity(quantity,bibCopies.getNumberOfCopies());
        Long[] copyIDs = new Long[quantity];
        for (int i = 0 ; i < copyIDs.length ; i++)
        {
            copyIDs[i] = bibCopies.getCopyID(i);
        }
        // The ID-based overload checks the quantity again, this time against copyIDs.length, which
        // here equals quantity and so always passes.
        return createPickedGroup(patron.getPatronID(),bibCopies.getBibID(),copyIDs,dateBookingStart,dateBookingEnd,deliveryMethod,quantity,holdGroupID);
    }
    
    public static final
    TestBooking[] createPickedGroup(Long patronID, 
                                    Long bibID, 
                                    Long[] copyIDs, 
                                    Timestamp dateBookingStart, 
                                    Timestamp dateBookingEnd, 
                                    long deliveryMethod, 
                                    int quantity, 
                                    long holdGroupID)
        throws Exception
    {
        // Requires quantity <= copyIDs.length, which keeps copyIDs[i] in bounds below; surplus IDs
        // are unused. For example, quantity 3 with 2 IDs throws before any copy status changes.
        validateQuantity(quantity,copyIDs.length);
        TestBooking[] result = new TestBooking[quantity]; 
        for (int i = 0 ; i < result.length ; i++)
        {
            // Each booking reserves its own copy, copyIDs[i], and each call marks that copy on
            // hold in the database right away, even though the bookings themselves stay unsaved.
            result[i] = createPicked(patronID,bibID,copyIDs[i],dateBookingStart,dateBookingEnd,deliveryMethod);
            if (quantity > 1)
            {
                result[i].setHoldGroupID(new Long(holdGroupID));
                result[i].setPartOfAGroup(true);
            }
        }
        return result;
    }
    
    public static final
    TestBooking createPicked(ITestPatron patron, 
                             ITestBibAndCopy bibCopy, 
                             Timestamp dateBookingStart, 
                             Timestamp dateBookingEnd, 
                             long deliveryMethod)
        throws Exception
    {
        return createPicked(patron.getPatronID(),bibCopy.getBibID(),bibCopy.getCopyID(),dateBookingStart,dateBookingEnd,deliveryMethod);
    }

    public static final
    TestBooking createPicked(ITestPatron patron, 
                             ITestBib bib, 
                             ITestCopy copy, 
                             Timestamp dateBookingStart, 
                             Timestamp dateBookingEnd, 
                             long deliveryMethod)
        throws Exception
    {
        return createPicked(patron.getPatronID(),bib.getBibID(),copy.getCopyID(),dateBookingStart,dateBookingEnd,deliveryMethod);
    }

    public static final
    TestBooking createPicked(Long patronID, 
                             Long bibID, 
                             Long copyID, 
                             Timestamp dateBookingStart, 
                             Timestamp dateBookingEnd, 
                             long deliveryMethod)
        throws Exception
    {
        // A picked booking is approved, ready and bound to a specific copy.
        TestBooking booking = new TestBooking();
        booking.setObjectState(STATE_PICKED);
        booking.setApproved(true);
        booking.setReady(true);
        booking.setPatronID(patronID);
        booking.setBibID(bibID);
        booking.setCopyID(copyID);
        booking.setDateReserveStart(dateBookingStart);
        booking.setDateReserveEnd(dateBookingEnd);
        booking.setDeliveryMethod(deliveryMethod);
        // now change the copy status
        Copy copy = Copy.findByPrimaryKey(copyID);
        copy.setStatus(CopySpecs.STATUS_ON_HOLD);
        copy = EJBHelper.update(copy);
        // NOTE: We don't actually save the test object; the test will do that at a time of its choosing.
        return booking;
    }

    /**
     * Fluent setter that returns this, so a factory call can be chained, e.g.
     * createPending(...).andSetDatePlaced(ts).
     */
    public
    TestBooking andSetDatePlaced(Timestamp datePlaced)
    {
        setDatePlaced(datePlaced);
        return this;
    }

    /**
     * Fluent setter for the expiry date, chainable in the same way as andSetDatePlaced.
     */
    public
    TestBooking andSetDateExpire(Timestamp dateExpire)
    {
        setDateExpire(dateExpire);
        return this;
    }
    
    /**
     * Turns one member of a picked group back into an unavailable booking, so a group can hold a
     * mix of picked and unavailable members. A single picked booking (quantity 1) has no hold
     * group ID and is rejected.
     */
    public
    TestBooking andMakeUnavailable(Timestamp dateUnavailable)
        throws Exception
    {
        // Only valid on picked bookings that are part of a group
        if ((this.getObjectState() != TestBooking.STATE_PICKED) || (this.getHoldGroupID() == null))
        {
            // The precondition is checked before anything changes, so a rejected call leaves both
            // the booking and the copy untouched.
            throw new Exception("andMakeUnavailable can ONLY be used on picked bookings part of a group (to allow mixed states of picked & unavailable)");
        }
        // The state is switched first; the copy ID is still read below, before it is cleared.
        setObjectState(TestBooking.STATE_UNAVAILABLE);
        // 1) free up the copy that we reserved
        Long theCopyID = this.getCopyID();
        // The copy's release is stored at once, while the booking's new state is saved only when
        // the test saves it.
        Copy copy = Copy.findByPrimaryKey(theCopyID);
        copy.setStatus(CopySpecs.STATUS_AVAILABLE);
        copy = EJBHelper.update(copy);
        // 2) forget about it on our side
        setCopyID(null);
        setReady(false);
        setDateUnavailable(dateUnavailable);
        // NOTE: We don't actually save the test object; the test will do that at a time of its choosing.
        // 3) return ourselves
        return this;
    }

    //****************************************************************************************************
    // STUFF COMMON TO ALL THE VARIOUS BOOKING STATES
    //****************************************************************************************************

    public static 
    TestBooking validateHoldRowState(Long holdID, int state)
        throws Exception
    {
        // Builds a bare booking with only the hold ID, then hands the expected state to the
        // inherited reloadFromEntityAndValidate and returns the result for further checks.
        TestBooking booking = new TestBooking();
        booking.setHoldID(holdID);
        booking.reloadFromEntityAndValidate(state);
        return booking;
    }

    // Convenience accessors using booking terminology for the reserve dates
    public Timestamp getDateBookingStart()
    {
        // Bookings express their start and end as the inherited reserve dates; these getters
        // simply map booking terms onto them.
        return getDateReserveStart();
    }
    public Timestamp getDateBookingEnd()
    {
        return getDateReserveEnd();
    }

    @Override
    public
    boolean isDistrictObject()
    {
        return false;
    }

    @Override
    protected
    void validate()
        throws Exception
    {
        // Values are read once into locals and passed to the state-specific HoldStateHelper check
        // for this hold ID.
        int theObjectState = getObjectState();
        Long theHoldID = getHoldID();
        boolean theIsPartOfAGroupFlag = isPartOfAGroup(); 
        switch (theObjectState)
        {
            case STATE_PENDING     : HoldStateHelper.validateBookingPending(theHoldID,theIsPartOfAGroupFlag);     break;
            case STATE_DECLINED    : HoldStateHelper.validateBookingDeclined(theHoldID,theIsPartOfAGroupFlag);    break;
            case STATE_UNAVAILABLE : HoldStateHelper.validateBookingUnavailable(theHoldID,theIsPartOfAGroupFlag); break;
            case STATE_PICKED      : HoldStateHelper.validateBookingPicked(theHoldID,theIsPartOfAGroupFlag);      break;
            
            // Any state code other than the four handled cases throws, including 6001, even though
            // it lies inside the range printed in the message.
            default:
                throw new Exception("TestBooking object state (" + theObjectState + ") not valid; should be in range [" + STATE_MINIMUM + ".." + STATE_MAXIMUM + "]");
        }
    }

    @Override
    protected void validateStateTransition(final int newObjectState)
        throws Exception
    {
        // Any transition from any state to any state is allowed.
    }

    /**
     * True only for bookings made by a group builder with quantity greater than 1; it is passed to
     * every state check in validate.
     */
    public
    boolean isPartOfAGroup()
    {
        return partOfAGroup;
    }

    protected
    void setPartOfAGroup(boolean partOfAGroup)
    {
        this.partOfAGroup = partOfAGroup;
    }

    /**
     * Worked examples: a quantity of 0 or 100 throws the range error; quantity 3 with 2 copies
     * throws the copy error; quantity 3 with the -1 sentinel passes, because the copy comparison
     * is skipped.
     */
    private static
    void validateQuantity(int quantityOfReservesToCreate, int numberOfCopiesProvided)
        throws Exception
    {
        if ((quantityOfReservesToCreate < MINIMUM_QUANTITY ) ||
            (quantityOfReservesToCreate > MAXIMUM_QUANTITY))
        {
            throw new Exception("quantity (" + quantityOfReservesToCreate + ") not in the range [" + MINIMUM_QUANTITY + ".." + MAXIMUM_QUANTITY + "]");
        }
        if ((numberOfCopiesProvided != QUANITY_VALIDATION_COPY_COUNT_IGNORED) &&
            (quantityOfReservesToCreate > numberOfCopiesProvided))
        {
            throw new Exception("Requested to create " + quantityOfReservesToCreate +  " reserves, but only " + numberOfCopiesProvided + " copies are being provided");
        }
    }

    /**
     * Name this wrapper reports through getCleanupName; the wish-list wrapper reports its own
     * name.
     */
    @Override
    public String getCleanupName()
    {
        return "Booking";
    }

    /**
     * Runs the inherited removal checks first, then asserts that no PickListHoldJoin rows still
     * reference this hold ID.
     */
    @Override
    public
    void validateNoLongerExists()
        throws Exception
    {
        // First do all the regular/standard stuff:
        super.validateNoLongerExists();
        // Then do all the reserves-specific stuff:
        PooledConnection conn = null;
        try
        {
            // The connection is opened inside try, so the finally block closes it even when the
            // count assertion fails.
            conn = new PooledConnection();
            Long theHoldID = getHoldID();
            // Just making sure all hold-related rows have been fully removed:
            Assert.assertEquals("Should not have any PickListHoldJoin rows for Booking (holdID: " + theHoldID + ")"            ,0L,DbUtil.getQueryCount(conn,"SELECT COUNT(*) FROM PickListHoldJoin WHERE HoldID = "                + theHoldID));
        }
        finally
        {
            // closeNoThrow runs on every path; conn may still be null if opening the connection
            // failed.
            DbUtil.closeNoThrow(conn);
        }
    }
}
