/*
 * Creates reserve test objects, each marked with one of five object states (codes 4000 to 4004)
 * and the approved, ready and pulled flags that state implies. Group factories make one reserve
 * per requested unit, from 1 to 99. Unapproved, pending and to-be-pulled groups share a hold group
 * ID when there is more than one unit, and ready groups give each reserve its own copy. Only the
 * ready factories touch the database, setting the copy's status to on hold while the reserve is
 * built. validate, validateStateTransition and postProcessForNewState override TestHoldBase
 * methods: they check a stored hold row through HoldStateHelper for the recorded state, reject
 * backward or skipped moves, and clear the group flag on reaching ready.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.HoldStateHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopies;
import com.lanvalix.fsc.destiny.util.ITestBibAndCopy;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Timestamp;

public class TestReserve
      extends TestHoldBase
      implements ITestWrapper
{
    /**
     * The minimum and maximum bounds are used only to word the error for an unknown state in
     * validate.
     */
    private static final int STATE_MINIMUM = 4000;
    public static final int STATE_UNAPPROVED = 4000;
    public static final int STATE_UNAPPROVED_SPECIAL_CASE_6_5 = 4001;
    public static final int STATE_PENDING = 4002;
    public static final int STATE_TO_BE_PULLED = 4003;
    public static final int STATE_READY = 4004;
    private static final int STATE_MAXIMUM = 4004;
    
    /**
     * Every group factory keeps the quantity within 1 to 99.
     */
    private static final int MINIMUM_QUANTITY = 1;
    private static final int MAXIMUM_QUANTITY = 99;
    /**
     * Passing this value as the copy count tells validateQuantity to check only the 1 to 99 range.
     */
    private static final int QUANITY_VALIDATION_COPY_COUNT_IGNORED = -1;
    
    /**
     * True only for members of an unapproved, pending or to-be-pulled group with quantity above 1.
     * It is passed to most HoldStateHelper checks.
     */
    private boolean partOfAGroup = false;
    
    /**
     * The constructor is protected, so other code gets instances through the static factories.
     * Pulled defaults to true, and only createToBePulled sets it back to false.
     */
    protected TestReserve()
    {
        this.setMustSetSiteIDToNull(false);
        
        // initialize set()-d fields
        this.setPartOfAGroup(false);
        
        // default priority
        this.setPriority(5L);
        
        // default to assuming the reserve has been pulled
        this.setPulled( true );
    }

    
    ////  unapproved  ////
    
    public static final TestReserve[] createUnapprovedGroup( ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, int quantity, long holdGroupID )
        throws Exception
    {
        return createUnapprovedGroup( patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, quantity, holdGroupID );
    }
    
    /**
     * With quantity 1 the single reserve gets no hold group ID and stays out of a group, and
     * holdGroupID is ignored. With quantity 3, all three reserves get the same holdGroupID and the
     * group flag.
     */
    public static final TestReserve[] createUnapprovedGroup( Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, int quantity, long holdGroupID )
        throws Exception
    {
        validateQuantity( quantity, QUANITY_VALIDATION_COPY_COUNT_IGNORED );
        
        TestReserve[] result = new TestReserve[quantity];
        for( int i = 0; i < result.length; i++ )
        {
            result[i] = TestReserve.createUnapproved( patronID, bibID, dateReserveStart, dateReserveEnd );
            
            // only the group needs to have the hold group ID set
            if( quantity > 1 )
            {
                result[i].setHoldGroupID( new Long( holdGroupID ) );
                result[i].setPartOfAGroup( true );
            }
        }
        
        return result;
    }
    
    public static final TestReserve createUnapproved( ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        return createUnapproved( patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd );
    }
    
    /**
     * Builds the reserve in memory only: not approved, with no copy, with the unapproved state
     * code.
     */
    public static final TestReserve createUnapproved( Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        TestReserve reserve = new TestReserve();
        reserve.setObjectState( STATE_UNAPPROVED );
        
        reserve.setApproved( false );
        
        reserve.setPatronID( patronID );
        reserve.setBibID( bibID );
        
        reserve.setDateReserveStart( dateReserveStart );
        reserve.setDateReserveEnd( dateReserveEnd );
        
        return reserve;
    }
    
    ////  unapprovedSpecialCase_6_5  ////
    
    public static final TestReserve createUnapproved_SpecialCase_6_5( ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        return createUnapproved_SpecialCase_6_5( patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd );
    }
    
    /**
     * Uses its own state code and flag. validate checks this state without the group flag, and
     * validateStateTransition has no rule for it, so any move out of it is allowed.
     */
    public static final TestReserve createUnapproved_SpecialCase_6_5( Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        TestReserve reserve = new TestReserve();
        reserve.setObjectState( STATE_UNAPPROVED_SPECIAL_CASE_6_5 );
        
        reserve.setSpecialCaseUnapprovedReserve_6_5( true );
        reserve.setApproved( false );
        
        reserve.setPatronID( patronID );
        reserve.setBibID( bibID );
        
        reserve.setDateReserveStart( dateReserveStart );
        reserve.setDateReserveEnd( dateReserveEnd );
        
        return reserve;
    }
    
    ////  pending  ////
    
    public static final TestReserve[] createPendingGroup( ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, int quantity, long holdGroupID )
        throws Exception
    {
        return createPendingGroup( patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, quantity, holdGroupID );
    }
    
    public static final TestReserve[] createPendingGroup( Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, int quantity, long holdGroupID )
        throws Exception
    {
        validateQuantity( quantity, QUANITY_VALIDATION_COPY_COUNT_IGNORED );
        
        TestReserve[] result = new TestReserve[quantity];
        for( int i = 0; i < result.length; i++ )
        {
            result[i] = TestReserve.createPending( patronID, bibID, dateReserveStart, dateReserveEnd );
            
            // only the group needs to have the hold group ID set
            if( quantity > 1 )
            {
                result[i].setHoldGroupID( new Long( holdGroupID ) );
                result[i].setPartOfAGroup( true );
            }
        }
        
        return result;
    }
    
    public static final TestReserve createPending( ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        return createPending( patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd );
    }
    
    /**
     * Approved, with ready left unset and pulled left at the constructor's true.
     */
    public static final TestReserve createPending( Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        TestReserve reserve = new TestReserve();
        reserve.setObjectState( STATE_PENDING );
        
        reserve.setApproved( true );
        
        reserve.setPatronID( patronID );
        reserve.setBibID( bibID );
        
        reserve.setDateReserveStart( dateReserveStart );
        reserve.setDateReserveEnd( dateReserveEnd );
        
        return reserve;
    }
    
    ////  toBePulled  ////
    
    public static final TestReserve[] createToBePulledGroup( ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, int quantity, long holdGroupID )
        throws Exception
    {
        return createToBePulledGroup( patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, quantity, holdGroupID );
    }
    
    public static final TestReserve[] createToBePulledGroup( Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, int quantity, long holdGroupID )
        throws Exception
    {
        validateQuantity( quantity, QUANITY_VALIDATION_COPY_COUNT_IGNORED );
        
        TestReserve[] result = new TestReserve[quantity];
        for( int i = 0; i < result.length; i++ )
        {
            result[i] = TestReserve.createToBePulled( patronID, bibID, dateReserveStart, dateReserveEnd );
            
            // only the group needs to have the hold group ID set
            if( quantity > 1 )
            {
                result[i].setHoldGroupID( new Long( holdGroupID ) );
                result[i].setPartOfAGroup( true );
            }
        }
        
        return result;
    }
    
    public static final TestReserve createToBePulled( ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        return createToBePulled( patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd );
    }
    
    /**
     * The only factory that clears pulled, giving a reserve that is approved and ready but not yet
     * pulled.
     */
    public static final TestReserve createToBePulled( Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        TestReserve reserve = new TestReserve();
        reserve.setObjectState( STATE_TO_BE_PULLED );
        
        reserve.setApproved( true );
        reserve.setReady( true );
        
        reserve.setPulled( false );
        
        reserve.setPatronID( patronID );
        reserve.setBibID( bibID );
        
        reserve.setDateReserveStart( dateReserveStart );
        reserve.setDateReserveEnd( dateReserveEnd );
        
        return reserve;
    }
    
    ////  ready  ////
    
    public static final TestReserve[] createReadyGroup( ITestPatron patron, ITestBibAndCopies bibCopies, Timestamp dateReserveStart, Timestamp dateReserveEnd, int quantity )
        throws Exception
    {
        // Checks quantity against the wrapper's copy count first. For example, 4 reserves over 3
        // copies throws before any copy ID is read. The first quantity copies are then used in
        // order.
        validateQuantity( quantity, bibCopies.getNumberOfCopies() );
        
        Long[] copyIDs = new Long[quantity];
        for( int i = 0; i < copyIDs.length; i++ )
            copyIDs[i] = bibCopies.getCopyID( i );
        
        return TestReserve.createReadyGroup( patron.getPatronID(), bibCopies.getBibID(), copyIDs, dateReserveStart, dateReserveEnd, quantity );
    }
    
    /**
     * Unlike the other groups, ready reserves never share a hold group ID. Reserve i takes
     * copyIDs[i], and extra copy IDs past quantity are ignored.
     */
    public static final TestReserve[] createReadyGroup( Long patronID, Long bibID, Long[] copyIDs, Timestamp dateReserveStart, Timestamp dateReserveEnd, int quantity )
        throws Exception
    {
        // An array shorter than quantity is rejected here, before the loop would run past its end.
        validateQuantity( quantity, copyIDs.length );
        
        TestReserve[] result = new TestReserve[quantity];
        for( int i = 0; i < result.length; i++ )
        {
            result[i] = TestReserve.createReady( patronID, bibID, copyIDs[i], dateReserveStart, dateReserveEnd );
            result[i].setPartOfAGroup( false );
            result[i].setHoldGroupID( null );
        }
        
        return result;
    }
    
    public static final TestReserve createReady( ITestPatron patron, ITestBibAndCopy bibCopy, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        return createReady( patron.getPatronID(), bibCopy.getBibID(), bibCopy.getCopyID(), dateReserveStart, dateReserveEnd );
    }
    
    public static final TestReserve createReady( ITestPatron patron, ITestBib bib, ITestCopy copy, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        return createReady( patron.getPatronID(), bib.getBibID(), copy.getCopyID(), dateReserveStart, dateReserveEnd );
    }
    
    /**
     * Besides building the reserve, this immediately saves the copy's status as on hold, even if
     * the reserve is never added. A missing copy ID makes the copy lookup throw.
     */
    public static final TestReserve createReady( Long patronID, Long bibID, Long copyID, Timestamp dateReserveStart, Timestamp dateReserveEnd )
        throws Exception
    {
        TestReserve reserve = new TestReserve();
        reserve.setObjectState( STATE_READY );
        
        reserve.setApproved( true );
        reserve.setReady( true );
        
        reserve.setPulled( true );
        
        reserve.setPatronID( patronID );
        reserve.setBibID( bibID );
        reserve.setCopyID( copyID );
        
        reserve.setDateReserveStart( dateReserveStart );
        reserve.setDateReserveEnd( dateReserveEnd );
        
        Copy copy = Copy.findByPrimaryKey( copyID );
        copy.setStatus(CopySpecs.STATUS_ON_HOLD);
        copy = EJBHelper.update( copy );
        
        return reserve;
    }
    
    ////  support methods  ////
    
    public TestReserve andSetDatePlaced( Timestamp datePlaced )
    {
        this.setDatePlaced( datePlaced );
        
        return this;
    }

    /**
     * Builds a bare reserve holding only the hold ID, with the group flag false from the
     * constructor, and hands the expected state to reloadFromEntityAndValidate.
     */
    public static TestReserve validateHoldRowState( Long holdID, int state )
        throws Exception
    {
        TestReserve reserve = new TestReserve();
        reserve.setHoldID( holdID );
        reserve.reloadFromEntityAndValidate( state );
        return reserve;
    }
    
    
    ////  ITestWrapper  ////
    
    @Override
    public boolean isDistrictObject()
    {
        return false;
    }

    @Override
    protected void validate()
        throws Exception
    {
        // Dispatches on the recorded state. Every case except the special case also passes the
        // group flag. Any other code, such as 0, throws an exception whose message gives the range
        // 4000 to 4004.
        int theObjectState = this.getObjectState();
        Long theHoldID = this.getHoldID();
        boolean theIsPartOfAGroupFlag = this.isPartOfAGroup();
        
        switch( theObjectState )
        {
            case STATE_UNAPPROVED :
                HoldStateHelper.validateReserveUnapproved( theHoldID, theIsPartOfAGroupFlag );
                break;
            case STATE_UNAPPROVED_SPECIAL_CASE_6_5 :
                HoldStateHelper.validateReserveUnapproved_SpecialCase_6_5( theHoldID );
                break;
            case STATE_PENDING :
                HoldStateHelper.validateReservePending( theHoldID, theIsPartOfAGroupFlag );
                break;
            case STATE_TO_BE_PULLED :
                HoldStateHelper.validateReserveToBePulled( theHoldID, theIsPartOfAGroupFlag );
                break;
            case STATE_READY :
                HoldStateHelper.validateReserveReady( theHoldID, theIsPartOfAGroupFlag );
                break;
            default :
                throw new Exception( "TestReserve object state (" + theObjectState + ") not valid; should be in range [" + STATE_MINIMUM + ".." + STATE_MAXIMUM + "]" );
        }
    }
    
    @Override
    protected void validateStateTransition( int newObjectState )
        throws Exception
    {
        int theOriginalObjectState = this.getObjectState();
        
        // Forbidden moves: unapproved to ready, pending to unapproved or ready, and to-be-pulled
        // or ready back to unapproved or pending. Any other move, including staying in the same
        // state or leaving the special-case state, passes.
        switch( theOriginalObjectState )
        {
            case STATE_UNAPPROVED :
                if( newObjectState == STATE_READY )
                    throw new Exception( "unapproved reserves cannot be moved into the ready state" );
                break;
            case STATE_PENDING :
                if( newObjectState == STATE_UNAPPROVED )
                    throw new Exception( "pending reserves cannot be moved back to the unapproved state" );
                if( newObjectState == STATE_READY )
                    throw new Exception( "pending reserves cannot be moved to the ready state" );
                break;
            case STATE_TO_BE_PULLED :
                if( newObjectState == STATE_UNAPPROVED )
                    throw new Exception( "to-be-pulled reserves cannot be moved back to the unapproved state" );
                if( newObjectState == STATE_PENDING )
                    throw new Exception( "to-be-pulled reserves cannot be moved back to the pending state" );
                break;
            case STATE_READY :
                if( newObjectState == STATE_UNAPPROVED )
                    throw new Exception( "ready reserves cannot be moved back to the unapproved state" );
                if( newObjectState == STATE_PENDING )
                    throw new Exception( "ready reserves cannot be moved back to the pending state" );
                break;
        }
    }
    
    /**
     * Other target states leave the group flag as it was.
     */
    @Override
    protected void postProcessForNewState( int newObjectState )
    {
        // always remove the fact that this object was part of a group once it is moved into the ready state
        if( newObjectState == STATE_READY )
            this.setPartOfAGroup( false );
    }
    
    public boolean isPartOfAGroup()
    {
        return partOfAGroup;
    }

    protected void setPartOfAGroup( boolean partOfAGroup )
    {
        this.partOfAGroup = partOfAGroup;
    }
    
    /**
     * For example, quantity 0 or 100 fails the range check, and quantity 5 with 3 copies fails the
     * copy check. A copy count of -1 skips the copy check.
     */
    private static void validateQuantity( int quantityOfReservesToCreate, int numberOfCopiesProvided )
        throws Exception
    {
        if( quantityOfReservesToCreate < MINIMUM_QUANTITY || quantityOfReservesToCreate > MAXIMUM_QUANTITY )
            throw new Exception( "quantity (" + quantityOfReservesToCreate + ") not in the range [" + MINIMUM_QUANTITY + ".." + MAXIMUM_QUANTITY + "]" );
        
        if( numberOfCopiesProvided != QUANITY_VALIDATION_COPY_COUNT_IGNORED && quantityOfReservesToCreate > numberOfCopiesProvided )
            throw new Exception( "Requested to create " + quantityOfReservesToCreate + " reserves, but only " + numberOfCopiesProvided + " copies are being provided" );
    }

    @Override
    public String getCleanupName()
    {
        return "Reserve";
    }
}
