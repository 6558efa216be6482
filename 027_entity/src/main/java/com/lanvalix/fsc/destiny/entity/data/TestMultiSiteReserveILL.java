/*
 * Builds and manages a composite test fixture in which one patron reserves one bib across two or
 * more sites, each site contributing either a single reservation object or a group of them. The
 * static create factories first look up the patron's preferred site and validate the site
 * descriptors. For each site they then pick TestReserve (when the site is the patron's own,
 * allowed only in some states) or TestReserveILL, and a single or group factory by copy count.
 * Each result is stored with its site in an ordered entry list. The overridden lifecycle methods
 * walk that list in order and forward to the wrapped objects, and validate also checks that all of
 * them share bib, patron, reserve dates and a normalized state.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Holds no hold data of its own: the per-instance state is only the ordered entry list, and a
 * static counter supplies hold group IDs to every instance. Callers obtain instances from the
 * static factories, then drive them through the lifecycle methods, and read individual entries
 * back with the index-based getters, whose indexes follow the order of the participating sites
 * that were passed in.
 */
public class TestMultiSiteReserveILL extends TestHoldObjectBase implements ITestWrapper {
    
    /**
     * Labels returned by getTestReserveObjectTypeAtIndex; UNKNOWN is returned when the inspected
     * object is neither a TestReserve nor a TestReserveILL. The typed getters compare against
     * these same constants with equals, so a label's text only shows up in their error messages
     * and does not change which entries they accept.
     */
    public static final String TEST_RESERVE_OBJECT_TYPE_UNKNOWN = "UNKNOWN";
    public static final String TEST_RESERVE_OBJECT_TYPE_RESERVE = "RESERVE";
    /**
     * The two GROUP labels are decided from the class of element 0 of an entry's group array
     * alone; the other elements are not inspected when the label is chosen.
     */
    public static final String TEST_RESERVE_OBJECT_TYPE_RESERVE_GROUP = "RESERVE GROUP";
    public static final String TEST_RESERVE_OBJECT_TYPE_RESERVE_ILL = "RESERVE ILL";
    public static final String TEST_RESERVE_OBJECT_TYPE_RESERVE_ILL_GROUP = "RESERVE ILL GROUP";
    
    //
    // Helper class for storing all the reserve ILL creation information
    //
    protected static class TestReserveEntry {
        
        /**
         * Set only by the single-object constructor; stays null for group entries, and every list
         * walker below uses this null test to decide whether to take the single or the group
         * branch.
         */
        TestHoldBase reserveObject = null;
        
        /**
         * Set only by the group constructor; the walkers read it only when reserveObject is null.
         */
        TestHoldBase [] reserveObjectGroup = null;
        
        /**
         * Site under which add stores this entry's objects; every member of a group entry is added
         * with this same site ID.
         */
        Long siteID = null;
        
        /**
         * Passing a null reserveObject here produces an entry with both fields null, which
         * addTestReserveEntry rejects with an exception and which the walkers other than remove
         * also reject.
         */
        protected TestReserveEntry(TestHoldBase reserveObject, Long siteID) {
            
            this.reserveObject = reserveObject;
            this.siteID = siteID;
        }
        
        /**
         * The array is kept as given, not copied, so any later change to it by the caller is seen
         * by every walker and by the typed group getters.
         */
        protected TestReserveEntry(TestHoldBase [] reserveObjectGroup, Long siteID) {
            
            this.reserveObjectGroup = reserveObjectGroup;
            this.siteID = siteID;
        }
        
        protected TestHoldBase getReserveObject() {
            
            return reserveObject;
        }
        
        protected TestHoldBase [] getReserveObjectGroup() {
            
            return reserveObjectGroup;
        }
        
        protected Long getSiteID() {
            
            return siteID;
        }
    }
    
    /**
     * Protected so that instances come only from the static factories (or subclasses), which
     * always fill reserveEntryList through addTestReserveEntry before returning.
     */
    protected TestMultiSiteReserveILL() {
        
        // Nothing to do.  Not available for external purposes
        //
    }
    
    /**
     * Next hold group ID to hand out. It is static, so the sequence is shared by all instances in
     * the class loader, starts at 1 and is never reset. Only the group factories for the
     * unapproved, pending, to-be-pulled and declined states draw from it; the copy-based group
     * factories receive no group ID from this class.
     */
    private static int holdGroupID = 1;
    
    /**
     * Named values for the boolean argument of validateParticipatingSites, so each factory's call
     * reads as which rule it applies to the patron's own site.
     */
    private static final boolean CAN_INCLUDE_PATRON_SITE = true;
    
    private static final boolean CAN_NOT_INCLUDE_PATRON_SITE = false;
    
    /**
     * Returns the current counter and then increments it while holding the class lock, so
     * concurrent callers each receive a distinct value: the first call returns 1, the next 2, and
     * so on. Once the counter reaches Integer.MAX_VALUE, Java int arithmetic wraps the stored
     * value to Integer.MIN_VALUE for the following call.
     */
    private static int nextHoldGroupID() {
        
        int nextID = 0;
        
        //
        // Make sure we have unique IDs
        //
        synchronized(TestMultiSiteReserveILL.class) {
            
            // Post-increment: nextID receives the value before the increment.
            nextID = holdGroupID++;
        }
        
        return nextID;
    }
    
    /**
     * Ordered list of the entries built by a factory; position matches the order of the
     * participating sites passed in, and that position is the index used by the getters and by
     * validate's error report.
     */
    private ArrayList<TestReserveEntry> reserveEntryList = new ArrayList<TestReserveEntry>();
    
    //
    // Helper method to manage the various test situations
    //
    protected void addTestReserveEntry(TestReserveEntry reserveEntry) throws Exception {
        
        // Every factory adds through this method, so each stored entry either has a single
        // TestReserve or TestReserveILL, or a group array whose elements all passed the same type
        // check. A null entry is rejected before any field is read.
        if (reserveEntry == null) {
            
            throw new Exception("The 'reserveEntry' parameter must not be null.");
        }
        
        TestHoldBase reserveObject = reserveEntry.getReserveObject();
        
        // A single object, when present, is checked and added at once and the group field is not
        // looked at.
        if (reserveObject != null) {
            
            if ((reserveObject instanceof TestReserve) || (reserveObject instanceof TestReserveILL)) {
                
                reserveEntryList.add(reserveEntry);
            }
            else {
                
                throw new Exception("Must only add objects of type TestReserve or TestReserveILL.");
            }
        }
        else {
            
            TestHoldBase [] reserveObjectGroup = reserveEntry.getReserveObjectGroup();
            
            if (reserveObjectGroup == null) {
                
                // Reached only when both fields are null, as happens after constructing an entry
                // with a null single object or a null array.
                throw new Exception("Either the 'reserveObject' or the 'reserveObjectGroup' attribute must be set on 'reserveEntry'.");
            }
            else {
                
                // Every element is type-checked before the entry is added, so one bad element
                // rejects the whole group and the list is left unchanged. A null element fails
                // instanceof and therefore throws too. An empty array passes the loop and is
                // added, after which getTestReserveObjectTypeAtIndex throws
                // ArrayIndexOutOfBoundsException for that index.
                for (int i = 0; i < reserveObjectGroup.length; i++) {
                    
                    TestHoldBase individualReserveObject = reserveObjectGroup[i];
                    
                    if ((individualReserveObject instanceof TestReserve) || (individualReserveObject instanceof TestReserveILL)) {
                        
                        // All is well
                        //
                        continue;
                    }
                    else {
                        
                        throw new Exception("Must only add objects of type TestReserve or TestReserveILL.");
                    }
                }
                
                reserveEntryList.add(reserveEntry);
            }
        }
    }
    
    //
    // Helper methods for understanding the objects that are created
    //
    public static class BaseReserveParticipatingSite {
        
        /**
         * Site the copies belong to; compared with the patron's preferred site to choose between
         * TestReserve and TestReserveILL and to enforce the patron-site rule.
         */
        private Long siteID;
        
        /**
         * Copies requested at this site; values above 1 select a group factory, and 1, 0 or a
         * negative value select a single-object factory.
         */
        private int numberOfCopies;
        
        /**
         * Throws so that a descriptor can never exist without a site ID and copy count.
         */
        protected BaseReserveParticipatingSite() throws Exception {
            
            throw new Exception("Must use BaseReserveParticipatingSite(ITestSite/Long, int) instead");
        }
        
        /**
         * Reads the site ID once, here; later changes to the site object are not reflected. A null
         * site throws NullPointerException.
         */
        protected BaseReserveParticipatingSite(ITestSite site, int numberOfCopies) {
            
            siteID = site.getSiteID();
            this.numberOfCopies = numberOfCopies;
        }
        
        protected BaseReserveParticipatingSite(Long siteID, int numberOfCopies) {
            
            this.siteID = siteID;
            this.numberOfCopies = numberOfCopies;
        }
        
        public Long getSiteID() {
            
            return siteID;
        }
        
        public int getNumberOfCopies() {
            
            return numberOfCopies;
        }
        
        /**
         * Only subclasses and same-package code can change these after construction; the factories
         * in this class never call them.
         */
        protected void setSiteID(Long siteID) {
            
            this.siteID = siteID;
        }
        
        protected void setNumberOfCopies(int numberOfCopies) {
            
            this.numberOfCopies = numberOfCopies;
        }
    }
    
    /**
     * Site descriptor carrying only a copy count; accepted by the factories for states with no
     * specific copy attached: unapproved, pending, to be pulled and declined.
     */
    public static class ReserveParticipatingSite extends BaseReserveParticipatingSite {
        
        /**
         * Throws to force use of a constructor that sets site and count.
         */
        protected ReserveParticipatingSite() throws Exception {
            
            throw new Exception("Must use ReserveParticipatingSite(ITestSite/Long, int) instead");
        }
        
        protected ReserveParticipatingSite(ITestSite site, int numberOfCopies) {
            
            super(site, numberOfCopies);
        }
        
        protected ReserveParticipatingSite(Long siteID, int numberOfCopies) {
            
            super(siteID, numberOfCopies);
        }
    }
    
    /**
     * Site descriptor that also names the copies; accepted by the factories whose states need
     * concrete copy IDs. Its copy count always equals the length of the ID array, so the count and
     * the array can never disagree.
     */
    public static class ReserveParticipatingSiteWithCopies extends BaseReserveParticipatingSite {
        
        private Long [] copyIDs = null;
        
        protected ReserveParticipatingSiteWithCopies() throws Exception {
            
            throw new Exception("Must use ReserveParticipatingSiteWithCopies(ITestSite/Long, int) instead");
        }
        
        /**
         * Copies each copy's ID into a new array in the order given. A null copies array throws
         * NullPointerException while evaluating copies.length, before any field is set; a null
         * element throws when its ID is read.
         */
        protected ReserveParticipatingSiteWithCopies(ITestSite site, ITestCopy... copies) {
            
            super(site, copies.length);
            
            copyIDs = new Long[copies.length];
            
            for (int i = 0; i < copies.length; i++) {
                
                copyIDs[i] = copies[i].getCopyID();
            }
        }
        
        /**
         * Keeps the passed array itself rather than a copy, so when a caller passes an existing
         * Long array, later changes to it are seen by the factories that read getCopyIDs.
         */
        protected ReserveParticipatingSiteWithCopies(Long siteID, Long... copyIDs) {
            
            super(siteID, copyIDs.length);
            
            this.copyIDs = copyIDs;
        }
        
        /**
         * Returns the stored array, not a copy; the factories pass it straight to the group
         * factories or read element 0 for single objects.
         */
        public Long [] getCopyIDs() {
            
            return copyIDs;
        }
    }
    
    /**
     * Reads the site's ID and delegates, so both overloads produce the same kind of descriptor.
     */
    public static ReserveParticipatingSite createParticipatingSite(ITestSite site, int numberOfCopies) {
        
        return createParticipatingSite(site.getSiteID(), numberOfCopies);
    }
    
    public static ReserveParticipatingSite createParticipatingSite(Long siteID, int numberOfCopies) {
        
        return new ReserveParticipatingSite(siteID, numberOfCopies);
    }
    
    /**
     * Collects the copy IDs first and then delegates to the ID overload, so the result is the same
     * as passing the IDs directly. For example, two copies at a site give a descriptor with count
     * 2 and a two-element array.
     */
    public static ReserveParticipatingSiteWithCopies createParticipatingSiteWithCopies(ITestSite site, ITestCopy... copies) {
        
        Long [] copyIDs = new Long[copies.length];
        
        for (int i = 0; i < copyIDs.length; i++) {
            
            copyIDs[i] = copies[i].getCopyID();
        }
        
        return createParticipatingSiteWithCopies(site.getSiteID(), copyIDs);
    }
    
    public static ReserveParticipatingSiteWithCopies createParticipatingSiteWithCopies(Long siteID, Long... copyIDs) {
        
        return new ReserveParticipatingSiteWithCopies(siteID, copyIDs);
    }
    
    /**
     * Rejects a null descriptor array and one with fewer than two entries, so a single site always
     * throws. When canIncludePatronSite is false it also rejects any descriptor whose site equals
     * the patron's preferred site; stateString is used only in that message. Duplicate site IDs
     * are not checked, so listing site 20 twice gives two separate entries for it.
     */
    private static void validateParticipatingSites(Long patronSiteID, boolean canIncludePatronSite, String stateString, BaseReserveParticipatingSite... participatingSites) throws Exception {
        
        if (participatingSites == null) {
            
            throw new Exception("participatingSites must not be null");
        }
        
        if (participatingSites.length < 2) {
            
            throw new Exception("participatingSites must have at least two sites.  Otherwise, just use TestReserve and/or TestReserveILL directly.");
        }
        
        if (!canIncludePatronSite) {
            
            for (int i = 0; i < participatingSites.length; i++) {
                
                // Calling equals on patronSiteID makes a null site ID in a descriptor count as a
                // non-match, while a null patronSiteID throws NullPointerException here.
                if (patronSiteID.equals(participatingSites[i].getSiteID())) {
                    
                    throw new Exception("Objects in the state '" + stateString + "' cannot work with copies that reside at the patron's preferred site.");
                }
            }
        }
    }
    
    /**
     * Resolves the patron's preferred site from a patron ID. reloadFromEntity is called before
     * reading, so the site ID is read only after that call has run; a failure in either call
     * propagates out of the factory before anything is built.
     */
    private static Long preferredSiteIDForPatronID(Long patronID) throws Exception {
        
        TestPatron patron = TestPatron.getInstanceFromID(patronID);
        patron.reloadFromEntity();
        
        return patron.getPreferredSitePatronVO().getSiteID();
    }
    
    //
    // ===========================================================================
    //
    // Static factory methods for test equivalents of the entity classes:
    //      TestMultiSiteReserveILL
    //
    // ===========================================================================
    //
    public static final TestMultiSiteReserveILL createUnapproved(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, ReserveParticipatingSite... participatingSites) throws Exception {
        
        // Unpacks the IDs and delegates to the Long overload, which does all the work.
        return createUnapproved(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, participatingSites);
    }
    
    /**
     * Builds a wrapper in the unapproved state. Example: preferred site 10, descriptors (10, 3)
     * and (20, 1). Entry 0 becomes a TestReserve unapproved group of 3 at site 10 with the next
     * hold group ID, and entry 1 a single TestReserveILL at site 20. The patron's own site is
     * allowed here.
     */
    public static final TestMultiSiteReserveILL createUnapproved(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, ReserveParticipatingSite... participatingSites) throws Exception {
        
        // Looked up once and reused for validation and for routing every descriptor.
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_INCLUDE_PATRON_SITE, "UNAPPROVED", participatingSites);
        
        // The instance is created only after validation passes, so a rejected descriptor list
        // builds nothing.
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSites.length; i++) {
            
            Long participatingSiteID = participatingSites[i].getSiteID();
            
            int numberOfCopies = participatingSites[i].getNumberOfCopies();
            
            // Equality with the patron's site decides the class: the patron's own site gets
            // TestReserve, every other site gets TestReserveILL. A null descriptor site ID throws
            // NullPointerException here.
            if (participatingSiteID.equals(patronSiteID)) {
                
                // More than one copy selects the group factory, each call drawing a fresh hold
                // group ID; 1, 0 or a negative count selects the single-object factory.
                if (numberOfCopies > 1) {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserve.createUnapprovedGroup(patronID,
                                                                                                                   bibID,
                                                                                                                   dateReserveStart,
                                                                                                                   dateReserveEnd,
                                                                                                                   numberOfCopies,
                                                                                                                   nextHoldGroupID()), participatingSiteID));
                }
                else {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserve.createUnapproved(patronID,
                                                                                                              bibID,
                                                                                                              dateReserveStart,
                                                                                                              dateReserveEnd), participatingSiteID));
                }
            }
            else {
                
                if (numberOfCopies > 1) {
 
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createUnapprovedGroup(patronID,
                                                                                                                      bibID,
                                                                                                                      dateReserveStart,
                                                                                                                      dateReserveEnd,
                                                                                                                      numberOfCopies,
                                                                                                                      nextHoldGroupID()), participatingSiteID));
                }
                else {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createUnapproved(patronID,
                                                                                                                 bibID,
                                                                                                                 dateReserveStart,
                                                                                                                 dateReserveEnd), participatingSiteID));
                }
            }
        }
        
        return multiSiteReserveILL;
    }
    
    public static final TestMultiSiteReserveILL createPending(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, ReserveParticipatingSite... participatingSites) throws Exception {
        
        // Unpacks the IDs and delegates to the Long overload.
        return createPending(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, participatingSites);
    }
    
    /**
     * Builds a wrapper in the pending state with the same routing as createUnapproved: patron's
     * site gives TestReserve, other sites TestReserveILL, and more than one copy gives a group
     * with a fresh hold group ID. The patron's own site is allowed.
     */
    public static final TestMultiSiteReserveILL createPending(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, ReserveParticipatingSite... participatingSites) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_INCLUDE_PATRON_SITE, "PENDING", participatingSites);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSites.length; i++) {
            
            Long participatingSiteID = participatingSites[i].getSiteID();
            
            int numberOfCopies = participatingSites[i].getNumberOfCopies();
            
            if (participatingSiteID.equals(patronSiteID)) {
                
                if (numberOfCopies > 1) {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserve.createPendingGroup(patronID,
                                                                                                                bibID,
                                                                                                                dateReserveStart,
                                                                                                                dateReserveEnd,
                                                                                                                numberOfCopies,
                                                                                                                nextHoldGroupID()), participatingSiteID));
                }
                else {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserve.createPending(patronID,
                                                                                                           bibID,
                                                                                                           dateReserveStart,
                                                                                                           dateReserveEnd), participatingSiteID));
                }
            }
            else {
                
                if (numberOfCopies > 1) {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createPendingGroup(patronID,
                                                                                                                   bibID,
                                                                                                                   dateReserveStart,
                                                                                                                   dateReserveEnd,
                                                                                                                   numberOfCopies,
                                                                                                                   nextHoldGroupID()), participatingSiteID));
                }
                else {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createPending(patronID,
                                                                                                              bibID,
                                                                                                              dateReserveStart,
                                                                                                              dateReserveEnd), participatingSiteID));
                }
            }
        }
        
        return multiSiteReserveILL;
    }
    
    public static final TestMultiSiteReserveILL createToBePulled(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, ReserveParticipatingSite... participatingSites) throws Exception {
        
        // Unpacks the IDs and delegates to the Long overload.
        return createToBePulled(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, participatingSites);
    }
    
    /**
     * Builds a wrapper in the to-be-pulled state with the same routing as createUnapproved, using
     * the to-be-pulled factories. The patron's own site is allowed, and each group draws a fresh
     * hold group ID.
     */
    public static final TestMultiSiteReserveILL createToBePulled(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, ReserveParticipatingSite... participatingSites) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_INCLUDE_PATRON_SITE, "TO_BE_PULLED", participatingSites);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();

        for (int i = 0; i < participatingSites.length; i++) {
            
            Long participatingSiteID = participatingSites[i].getSiteID();
            
            int numberOfCopies = participatingSites[i].getNumberOfCopies();
            
            if (participatingSiteID.equals(patronSiteID)) {
                
                if (numberOfCopies > 1) {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserve.createToBePulledGroup(patronID,
                                                                                                                   bibID,
                                                                                                                   dateReserveStart,
                                                                                                                   dateReserveEnd,
                                                                                                                   numberOfCopies,
                                                                                                                   nextHoldGroupID()), participatingSiteID));
                }
                else {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserve.createToBePulled(patronID,
                                                                                                              bibID,
                                                                                                              dateReserveStart,
                                                                                                              dateReserveEnd), participatingSiteID));
                }
            }
            else {
                
                if (numberOfCopies > 1) {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createToBePulledGroup(patronID,
                                                                                                                      bibID,
                                                                                                                      dateReserveStart,
                                                                                                                      dateReserveEnd,
                                                                                                                      numberOfCopies,
                                                                                                                      nextHoldGroupID()), participatingSiteID));
                }
                else {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createToBePulled(patronID,
                                                                                                                 bibID,
                                                                                                                 dateReserveStart,
                                                                                                                 dateReserveEnd), participatingSiteID));
                }
            }
        }
        
        return multiSiteReserveILL;
    }
    
    public static final TestMultiSiteReserveILL createReady(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        // Unpacks the IDs and delegates to the Long overload.
        return createReady(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, participatingSitesWithCopies);
    }
    
    /**
     * Builds a wrapper in the ready state from copy-bearing descriptors. Routing by site matches
     * createUnapproved, but group factories receive the copy ID array and count instead of a hold
     * group ID. Example: preferred site 10, descriptors (10, copies 7 and 8) and (20, copy 9) give
     * a TestReserve ready group of 2 and a single TestReserveILL for copy 9.
     */
    public static final TestMultiSiteReserveILL createReady(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_INCLUDE_PATRON_SITE, "READY", participatingSitesWithCopies);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSitesWithCopies.length; i++) {
            
            Long participatingSiteID = participatingSitesWithCopies[i].getSiteID();
            
            int numberOfCopies = participatingSitesWithCopies[i].getNumberOfCopies();
            
            // Count and array come from the same descriptor, so the count always equals the array
            // length.
            Long [] copyIDs = participatingSitesWithCopies[i].getCopyIDs();
            
            if (participatingSiteID.equals(patronSiteID)) {
                
                if (numberOfCopies > 1) {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserve.createReadyGroup(patronID,
                                                                                                               bibID,
                                                                                                               copyIDs,
                                                                                                               dateReserveStart,
                                                                                                               dateReserveEnd,
                                                                                                               numberOfCopies), participatingSiteID));
                }
                else {
                    
                    // A descriptor built with no copies has count 0, reaches this branch, and
                    // throws ArrayIndexOutOfBoundsException when reading element 0.
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserve.createReady(patronID,
                                                                                                         bibID,
                                                                                                         copyIDs[0],
                                                                                                         dateReserveStart,
                                                                                                         dateReserveEnd), participatingSiteID));
                }
            }
            else {
                
                if (numberOfCopies > 1) {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createReadyGroup(patronID,
                                                                                                                 bibID,
                                                                                                                 copyIDs,
                                                                                                                 dateReserveStart,
                                                                                                                 dateReserveEnd,
                                                                                                                 numberOfCopies), participatingSiteID));
                }
                else {
                    
                    multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createReady(patronID,
                                                                                                            bibID,
                                                                                                            copyIDs[0],
                                                                                                            dateReserveStart,
                                                                                                            dateReserveEnd), participatingSiteID));
                }
            }
        }
        
        return multiSiteReserveILL;
    }
    
    public static final TestMultiSiteReserveILL createDeclined(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, Timestamp dateDeclined, ReserveParticipatingSite... participatingSites) throws Exception {
        
        // Unpacks the IDs and delegates to the Long overload.
        return createDeclined(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, dateDeclined, participatingSites);
    }
    
    /**
     * Builds a wrapper in the declined state. The patron's own site is rejected during validation,
     * so every entry is a TestReserveILL: a group with a fresh hold group ID when a site has more
     * than one copy, otherwise a single object. dateDeclined is passed unchanged to every entry.
     */
    public static final TestMultiSiteReserveILL createDeclined(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, Timestamp dateDeclined, ReserveParticipatingSite... participatingSites) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        // Validation with the patron site excluded means the site test used by the earlier
        // factories is not needed in the loop below.
        validateParticipatingSites(patronSiteID, CAN_NOT_INCLUDE_PATRON_SITE, "DECLINED", participatingSites);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSites.length; i++) {
            
            Long participatingSiteID = participatingSites[i].getSiteID();
            
            int numberOfCopies = participatingSites[i].getNumberOfCopies();
            
            if (numberOfCopies > 1) {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createDeclinedGroup(patronID,
                                                                                                                bibID,
                                                                                                                dateReserveStart,
                                                                                                                dateReserveEnd,
                                                                                                                dateDeclined,
                                                                                                                numberOfCopies,
                                                                                                                nextHoldGroupID()), participatingSiteID));
            }
            else {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createDeclined(patronID,
                                                                                                           bibID,
                                                                                                           dateReserveStart,
                                                                                                           dateReserveEnd,
                                                                                                           dateDeclined), participatingSiteID));
            }
        }
        
        return multiSiteReserveILL;
    }
    
    public static final TestMultiSiteReserveILL createEnRoute(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, Timestamp dateShipped, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        // Unpacks the IDs and delegates to the Long overload.
        return createEnRoute(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, dateShipped, participatingSitesWithCopies);
    }
    
    /**
     * Builds a wrapper in the en-route state; the patron's own site is rejected, so every entry is
     * a TestReserveILL. Each group gets the descriptor's copy IDs and count and no hold group ID,
     * and a single object gets element 0, so an empty descriptor throws
     * ArrayIndexOutOfBoundsException there.
     */
    public static final TestMultiSiteReserveILL createEnRoute(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, Timestamp dateShipped, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_NOT_INCLUDE_PATRON_SITE, "EN ROUTE", participatingSitesWithCopies);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSitesWithCopies.length; i++) {
            
            Long participatingSiteID = participatingSitesWithCopies[i].getSiteID();
            
            int numberOfCopies = participatingSitesWithCopies[i].getNumberOfCopies();
            
            Long [] copyIDs = participatingSitesWithCopies[i].getCopyIDs();
            
            if (numberOfCopies > 1) {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createEnRouteGroup(patronID,
                                                                                                               bibID,
                                                                                                               copyIDs,
                                                                                                               dateReserveStart,
                                                                                                               dateReserveEnd,
                                                                                                               dateShipped,
                                                                                                               numberOfCopies), participatingSiteID));
            }
            else {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createEnRoute(patronID,
                                                                                                          bibID,
                                                                                                          copyIDs[0],
                                                                                                          dateReserveStart,
                                                                                                          dateReserveEnd,
                                                                                                          dateShipped), participatingSiteID));
            }
        }
        
        return multiSiteReserveILL;
    }
    
    public static final TestMultiSiteReserveILL createEnRouteLost(ITestPatron patron, Timestamp dateShipped, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        // Unpacks the patron ID and delegates to the Long overload.
        return createEnRouteLost(patron.getPatronID(), dateShipped, participatingSitesWithCopies);
    }
    
    /**
     * Builds a wrapper in the en-route-lost state with no bib or reserve dates; the wrapped
     * factories receive only the patron, the copy IDs and the ship date. The patron's own site is
     * rejected, and more than one copy per site gives a group.
     */
    public static final TestMultiSiteReserveILL createEnRouteLost(Long patronID, Timestamp dateShipped, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_NOT_INCLUDE_PATRON_SITE, "EN ROUTE LOST", participatingSitesWithCopies);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSitesWithCopies.length; i++) {
            
            Long participatingSiteID = participatingSitesWithCopies[i].getSiteID();
            
            int numberOfCopies = participatingSitesWithCopies[i].getNumberOfCopies();
            
            Long [] copyIDs = participatingSitesWithCopies[i].getCopyIDs();
            
            if (numberOfCopies > 1) {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createEnRouteLostGroup(patronID,
                                                                                                                   copyIDs,
                                                                                                                   dateShipped,
                                                                                                                   numberOfCopies), participatingSiteID));
            }
            else {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createEnRouteLost(patronID,
                                                                                                              copyIDs[0],
                                                                                                              dateShipped), participatingSiteID));
            }
        }
        
        return multiSiteReserveILL;
    }
    
    public static final TestMultiSiteReserveILL createReceived(ITestPatron patron, ITestBib bib, Timestamp dateReserveStart, Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        // Unpacks the IDs and delegates to the Long overload.
        return createReceived(patron.getPatronID(), bib.getBibID(), dateReserveStart, dateReserveEnd, dateShipped, dateReceived, participatingSitesWithCopies);
    }
    
    /**
     * Builds a wrapper in the received state; the patron's own site is rejected. Every entry is a
     * TestReserveILL carrying the reserve dates plus the shipped and received dates, grouped when
     * a site has more than one copy.
     */
    public static final TestMultiSiteReserveILL createReceived(Long patronID, Long bibID, Timestamp dateReserveStart, Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_NOT_INCLUDE_PATRON_SITE, "RECEIVED", participatingSitesWithCopies);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSitesWithCopies.length; i++) {
            
            Long participatingSiteID = participatingSitesWithCopies[i].getSiteID();
            
            int numberOfCopies = participatingSitesWithCopies[i].getNumberOfCopies();
            
            Long [] copyIDs = participatingSitesWithCopies[i].getCopyIDs();
            
            if (numberOfCopies > 1) {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createReceivedGroup(patronID,
                                                                                                                bibID,
                                                                                                                copyIDs,
                                                                                                                dateReserveStart,
                                                                                                                dateReserveEnd,
                                                                                                                dateShipped,
                                                                                                                dateReceived,
                                                                                                                numberOfCopies), participatingSiteID));
            }
            else {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createReceived(patronID,
                                                                                                           bibID,
                                                                                                           copyIDs[0],
                                                                                                           dateReserveStart,
                                                                                                           dateReserveEnd,
                                                                                                           dateShipped,
                                                                                                           dateReceived), participatingSiteID));
            }
        }
        
        return multiSiteReserveILL;
    }
     
    public static final TestMultiSiteReserveILL createCheckedOut(ITestPatron patron, Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        // Unpacks the patron ID and delegates to the Long overload.
        return createCheckedOut(patron.getPatronID(), dateReserveEnd, dateShipped, dateReceived, participatingSitesWithCopies);
    }
    
    /**
     * Builds a wrapper in the checked-out state. Only the patron, the copy IDs, the reserve end
     * date and the shipped and received dates are passed on; no bib or start date. The patron's
     * own site is rejected, and more than one copy per site gives a group.
     */
    public static final TestMultiSiteReserveILL createCheckedOut(Long patronID, Timestamp dateReserveEnd, Timestamp dateShipped, Timestamp dateReceived, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_NOT_INCLUDE_PATRON_SITE, "CHECKED OUT", participatingSitesWithCopies);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSitesWithCopies.length; i++) {
            
            Long participatingSiteID = participatingSitesWithCopies[i].getSiteID();
            
            int numberOfCopies = participatingSitesWithCopies[i].getNumberOfCopies();
            
            Long [] copyIDs = participatingSitesWithCopies[i].getCopyIDs();
            
            if (numberOfCopies > 1) {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createCheckedOutGroup(patronID, 
                                                                                                                  copyIDs,
                                                                                                                  dateReserveEnd,
                                                                                                                  dateShipped,
                                                                                                                  dateReceived,
                                                                                                                  numberOfCopies), participatingSiteID));
            }
            else {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createCheckedOut(patronID, 
                                                                                                             copyIDs[0],
                                                                                                             dateReserveEnd,
                                                                                                             dateShipped,
                                                                                                             dateReceived), participatingSiteID));
            }
        }
        
        return multiSiteReserveILL;
    }

    public static final TestMultiSiteReserveILL createCheckedBackIn(ITestPatron patron, Timestamp dateShipped, Timestamp dateReceived, Timestamp dateCheckedBackIn, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        // Unpacks the patron ID and delegates to the Long overload.
        return createCheckedBackIn(patron.getPatronID(), dateShipped, dateReceived, dateCheckedBackIn, participatingSitesWithCopies);
    }
    
    /**
     * Builds a wrapper in the checked-back-in state from the patron, copy IDs and shipped,
     * received and checked-in dates. The patron's own site is rejected, and more than one copy per
     * site gives a group.
     */
    public static final TestMultiSiteReserveILL createCheckedBackIn(Long patronID, Timestamp dateShipped, Timestamp dateReceived, Timestamp dateCheckedBackIn, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_NOT_INCLUDE_PATRON_SITE, "CHECKED BACK IN", participatingSitesWithCopies);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSitesWithCopies.length; i++) {
            
            Long participatingSiteID = participatingSitesWithCopies[i].getSiteID();
            
            int numberOfCopies = participatingSitesWithCopies[i].getNumberOfCopies();
            
            Long [] copyIDs = participatingSitesWithCopies[i].getCopyIDs();
            
            if (numberOfCopies > 1) {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createCheckedBackInGroup(patronID, 
                                                                                                                     copyIDs,
                                                                                                                     dateShipped,
                                                                                                                     dateReceived,
                                                                                                                     dateCheckedBackIn,
                                                                                                                     numberOfCopies), participatingSiteID));
            }
            else {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createCheckedBackIn(patronID, 
                                                                                                                copyIDs[0],
                                                                                                                dateShipped,
                                                                                                                dateReceived,
                                                                                                                dateCheckedBackIn), participatingSiteID));
            }
        }
        
        return multiSiteReserveILL;
    }
    
    public static final TestMultiSiteReserveILL createCheckedBackInLost(ITestPatron patron, Timestamp dateShipped, Timestamp dateReceived, Timestamp dateCheckedBackIn, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        // Unpacks the patron ID and delegates to the Long overload.
        return createCheckedBackInLost(patron.getPatronID(), dateShipped, dateReceived, dateCheckedBackIn, participatingSitesWithCopies);
    }
    
    /**
     * Same shape as createCheckedBackIn but uses the lost variants of the TestReserveILL
     * factories. The patron's own site is rejected, and every entry is a TestReserveILL.
     */
    public static final TestMultiSiteReserveILL createCheckedBackInLost(Long patronID, Timestamp dateShipped, Timestamp dateReceived, Timestamp dateCheckedBackIn, ReserveParticipatingSiteWithCopies... participatingSitesWithCopies) throws Exception {
        
        Long patronSiteID = preferredSiteIDForPatronID(patronID);
        
        validateParticipatingSites(patronSiteID, CAN_NOT_INCLUDE_PATRON_SITE, "CHECKED BACK IN LOST", participatingSitesWithCopies);
        
        TestMultiSiteReserveILL multiSiteReserveILL = new TestMultiSiteReserveILL();
        
        for (int i = 0; i < participatingSitesWithCopies.length; i++) {
            
            Long participatingSiteID = participatingSitesWithCopies[i].getSiteID();
            
            int numberOfCopies = participatingSitesWithCopies[i].getNumberOfCopies();
            
            Long [] copyIDs = participatingSitesWithCopies[i].getCopyIDs();
            
            if (numberOfCopies > 1) {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createCheckedBackInLostGroup(patronID, 
                                                                                                                         copyIDs,
                                                                                                                         dateShipped,
                                                                                                                         dateReceived,
                                                                                                                         dateCheckedBackIn,
                                                                                                                         numberOfCopies), participatingSiteID));
            }
            else {
                
                multiSiteReserveILL.addTestReserveEntry(new TestReserveEntry(TestReserveILL.createCheckedBackInLost(patronID, 
                                                                                                                    copyIDs[0],
                                                                                                                    dateShipped,
                                                                                                                    dateReceived,
                                                                                                                    dateCheckedBackIn), participatingSiteID));
            }
        }
        
        return multiSiteReserveILL;
    }
    
 
    //======================================================================
    //
    // Common methods for all test objects
    //
    //======================================================================
    //
    @Override
    protected void reloadRowsForState(int newObjectState) throws Exception {
        
        // Forwards the new state to every wrapped object in list order, group members in array
        // order. The first exception stops the walk, so later objects are left unreloaded.
        for (TestReserveEntry reserveEntry : reserveEntryList) {
            
            TestHoldBase reserveObject = reserveEntry.getReserveObject();
            
            if (reserveObject != null) {
                
                reserveObject.reloadRowsForState(newObjectState);
            }
            else {
                
                TestHoldBase [] reserveObjectGroup = reserveEntry.getReserveObjectGroup();
                
                if (reserveObjectGroup != null) {
                    
                    for (int i = 0; i < reserveObjectGroup.length; i++) {
                        
                        TestHoldBase individualReserveObject = reserveObjectGroup[i];
                        
                        individualReserveObject.reloadRowsForState(newObjectState);
                    }
                }
                else {
                    
                    // Reached only for an entry with neither field set; addTestReserveEntry keeps
                    // such entries out of the list.
                    throw new Exception("Either the 'reserveObject' or the 'reserveObjectGroup' attribute must be set on 'reserveEntry'.");
                }
            }
        }
    }
    
    @Override
    protected boolean allowReloadFromEntityAndValidate() {
        
        return false;
    }
    
    //
    // Helper class.  All reserve objects are expected to have their BIB IDs, Patron IDs,
    // Reserve Start/End Dates and normalized state in common.
    //
    protected static class TestReserveEntryMetadata {
        
        /**
         * Reference values taken from the first wrapped object; every later object is compared
         * against them.
         */
        private Long bibID = null;
        private Long patronID = null;
        private Timestamp reserveStartDate = null;
        private Timestamp reserveEndDate = null;
        /**
         * Stays -1 until the object constructor stores a normalized state; -1 is never produced by
         * normalizedObjectState.
         */
        private int objectState = -1;
        
        /**
         * Leaves every reference field null; calling matchesMetadata on such an instance throws
         * NullPointerException at the first equals call, so validate only uses the object
         * constructor.
         */
        protected TestReserveEntryMetadata() {
            
            // Nothing to do
            //
        }
        
        /**
         * A null reserveObject fails both instanceof tests and throws the type message. The state
         * is normalized before the null checks, so an unsupported state code is reported ahead of
         * a missing bib, patron or date.
         */
        protected TestReserveEntryMetadata(TestHoldBase reserveObject) throws Exception {
            
            if ((reserveObject instanceof TestReserve) || (reserveObject instanceof TestReserveILL)) {
                
                // All is well
                //
            }
            else {
                
                throw new Exception("'reserveObject' must be of type TestReserve or TestReserveILL.");
            }
        
            bibID = reserveObject.getBibID();
            patronID = reserveObject.getPatronID();
            reserveStartDate = reserveObject.getDateReserveStart();
            reserveEndDate = reserveObject.getDateReserveEnd();
            objectState = normalizedObjectState(reserveObject.getObjectState());
            
            if (bibID == null) {
                
                throw new Exception("bibID must not be null.");
            }
            if (patronID == null) {
                
                throw new Exception("patronID must not be null.");
            }
            if (reserveStartDate == null) {
                
                throw new Exception("reserveStartDate must not be null.");
            }
            if (reserveEndDate == null) {
                
                throw new Exception("reserveEndDate must not be null.");
            }

        }
        
        /**
         * Maps paired state codes onto one shared code so objects holding either code of a pair
         * compare equal: 4000 and 5000 give 5000, 4002 and 5003 give 5003, 4003 and 5004 give
         * 5004, and 4004 and 5005 give 5005. Codes 5002 and 5006 through 5011 pass through
         * unchanged. Any other code, including 4001 or 5001, throws, which also stops validate.
         */
        private int normalizedObjectState(int objectState) throws Exception {
            
            int normalizedObjectState = -1;
            
            switch (objectState) {
            
                case 4000:
                case 5000:
                    
                    normalizedObjectState = 5000;
                    
                    break;
                    
                case 4002:
                case 5003:
                    
                    normalizedObjectState = 5003;
                    
                    break;
                    
                case 4003:
                case 5004:
                    
                    normalizedObjectState = 5004;
                    
                    break;
                    
                case 4004:
                case 5005:
                    
                    normalizedObjectState = 5005;
                    
                    break;
                    
                case 5002:
                case 5006:
                case 5007:
                case 5008:
                case 5009:
                case 5010:
                case 5011:
                    
                    normalizedObjectState = objectState;
                    
                    break;
                    
                default:
                    
                    throw new Exception("State of '" + objectState + "' is not allowed.");
            }
            
            return normalizedObjectState;
        }
        
        /**
         * Compares one object's bib, patron, reserve dates and normalized state with the stored
         * reference values and appends one line per mismatch to errorBuffer. An unsupported type
         * or state throws instead of appending.
         */
        protected boolean matchesMetadata(TestHoldBase reserveObject, StringBuffer errorBuffer) throws Exception {
            
            if ((reserveObject instanceof TestReserve) || (reserveObject instanceof TestReserveILL)) {
                
                // All is well
                //
            }
            else {
                
                throw new Exception("'reserveObject' must be of type TestReserve or TestReserveILL.");
            }
            
            // Normalizing first means an unsupported state throws before any mismatch is recorded
            // for this object.
            int objectState = normalizedObjectState(reserveObject.getObjectState());
            
            Long bibID = reserveObject.getBibID();
            Long patronID = reserveObject.getPatronID();
            Timestamp reserveStartDate = reserveObject.getDateReserveStart();
            Timestamp reserveEndDate = reserveObject.getDateReserveEnd();
            
            // The stored values are never null after the object constructor, so equals is always
            // called on them; a null value on the compared object is reported as a mismatch
            // instead of throwing.
            if (!this.bibID.equals(bibID)) {
                
                errorBuffer.append("  * reserve object's bibID (" + bibID + ") must be '" + this.bibID + "'.\n");
            }
            
            if (!this.patronID.equals(patronID)) {
                
                errorBuffer.append("  * reserve object's patronID (" + patronID + ") must be '" + this.patronID + "'.\n");
            }
            
            if (!this.reserveStartDate.equals(reserveStartDate)) {
                
                errorBuffer.append("  * reserve object's reserveStartDate (" + reserveStartDate + ") must be '" + this.reserveStartDate + "'.\n");
            }
            
            if (!this.reserveEndDate.equals(reserveEndDate)) {
                
                errorBuffer.append("  * reserve object's reserveEndDate (" + reserveEndDate + ") must be '" + this.reserveEndDate + "'.\n");
            }
            
            if (this.objectState != objectState) {
                
                errorBuffer.append("  * reserve object's state (" + objectState + ") must be '" + this.objectState + "'.\n");
            }
            
            // Reflects the whole buffer, not just this call: in validate, group members share one
            // buffer per entry, so a later member returns false if an earlier member already
            // appended.
            return (errorBuffer.length() == 0);
        }
    }
    
    /**
     * Validates every wrapped object on its own and then checks that all of them agree with the
     * first object's metadata. Mismatches are gathered per entry under the entry's index and
     * thrown together as one exception after the walk, so a caller sees every mismatching entry at
     * once.
     */
    @Override
    protected void validate() throws Exception {
        
        // Null until the first wrapped object is seen, whether that object is a single object or
        // the first member of a group.
        TestReserveEntryMetadata metaData = null;
        
        StringBuffer masterErrorBuffer = new StringBuffer();
        
        int objectIndex = 0;
        
        for (TestReserveEntry reserveEntry : reserveEntryList) {
            
            StringBuffer errorBuffer = new StringBuffer();
            
            TestHoldBase reserveObject = reserveEntry.getReserveObject();
            
            if (reserveObject != null) {
                
                // Each object's own validate runs before the metadata comparison, so an exception
                // there ends the walk before any mismatch report is built.
                reserveObject.validate();
                
                if (metaData == null) {
                    
                    // The first object seeds the reference values and is not compared against
                    // anything; it throws if its bib, patron or dates are null or its state is
                    // unsupported.
                    metaData = new TestReserveEntryMetadata(reserveObject);
                }
                else {
                    
                    // The boolean result is not used here; the buffer length is checked once the
                    // entry is finished.
                    metaData.matchesMetadata(reserveObject, errorBuffer);
                }
            }
            else {
                
                TestHoldBase [] reserveObjectGroup = reserveEntry.getReserveObjectGroup();
                
                if (reserveObjectGroup != null) {
                    
                    for (int i = 0; i < reserveObjectGroup.length; i++) {
                        
                        TestHoldBase individualReserveObject = reserveObjectGroup[i];
                        
                        individualReserveObject.validate();
                        
                        if (metaData == null) {
                            
                            metaData = new TestReserveEntryMetadata(individualReserveObject);
                        }
                        else {
                            
                            metaData.matchesMetadata(individualReserveObject, errorBuffer);
                        }
                    }
                }
                else {
                    
                    throw new Exception("Either the 'reserveObject' or the 'reserveObjectGroup' attribute must be set on 'reserveEntry'.");
                }
            }
            
            // objectIndex counts entries, not objects, so every member of a group is reported
            // under the group's single index.
            if (errorBuffer.length() > 0) {
                
                masterErrorBuffer.append("Issues with test reserve object at index ");
                masterErrorBuffer.append(objectIndex);
                masterErrorBuffer.append(":\n");
                masterErrorBuffer.append(errorBuffer.toString());
            }
            
            objectIndex++;
        }
        
        if (masterErrorBuffer.length() > 0) {
            
            // Thrown only after every entry has been checked, so the message lists every
            // mismatching entry.
            throw new Exception(masterErrorBuffer.toString());
        }
    }
    
    @Override
    public void validateNoLongerExists() throws Exception {
        
        // Forwards to every wrapped object in list order; the first failure stops the walk.
        for (TestReserveEntry reserveEntry : reserveEntryList) {
            
            TestHoldBase reserveObject = reserveEntry.getReserveObject();
            
            if (reserveObject != null) {
                
                reserveObject.validateNoLongerExists();
            }
            else {
                
                TestHoldBase [] reserveObjectGroup = reserveEntry.getReserveObjectGroup();
                
                if (reserveObjectGroup != null) {
                    
                    for (int i = 0; i < reserveObjectGroup.length; i++) {
                        
                        TestHoldBase individualReserveObject = reserveObjectGroup[i];
                        
                        individualReserveObject.validateNoLongerExists();
                    }
                }
                else {
                    
                    // Reached only for an entry with neither field set, which addTestReserveEntry
                    // keeps out of the list.
                    throw new Exception("Either the 'reserveObject' or the 'reserveObjectGroup' attribute must be set on 'reserveEntry'.");
                }
            }
        }
    }
    
    @Override
    protected void validateStateTransition(int newObjectState) throws Exception {
        
        // Asks every wrapped object to check the move to the new state, in list order; the first
        // rejection ends the walk with that exception.
        for (TestReserveEntry reserveEntry : reserveEntryList) {
            
            TestHoldBase reserveObject = reserveEntry.getReserveObject();
            
            if (reserveObject != null) {
                
                reserveObject.validateStateTransition(newObjectState);
            }
            else {
                
                TestHoldBase [] reserveObjectGroup = reserveEntry.getReserveObjectGroup();
                
                if (reserveObjectGroup != null) {
                    
                    for (int i = 0; i < reserveObjectGroup.length; i++) {
                        
                        TestHoldBase individualReserveObject = reserveObjectGroup[i];
                        
                        individualReserveObject.validateStateTransition(newObjectState);
                    }
                }
                else {
                    
                    throw new Exception("Either the 'reserveObject' or the 'reserveObjectGroup' attribute must be set on 'reserveEntry'.");
                }
            }
        }
    }
    
    @Override
    public void add(Long unusedSiteID, Connection conn) throws Exception {
        
        // Objects are added in list order, which is the order of the participating sites given to
        // the factory. An exception from one object leaves the earlier ones already added.
        for (TestReserveEntry reserveEntry : reserveEntryList) {
            
            TestHoldBase reserveObject = reserveEntry.getReserveObject();
            
            Long siteID = reserveEntry.getSiteID();
            
            if (reserveObject != null) {
                
                reserveObject.add(siteID, conn);
            }
            else {
                
                TestHoldBase [] reserveObjectGroup = reserveEntry.getReserveObjectGroup();
                
                if (reserveObjectGroup != null) {
                    
                    for (int i = 0; i < reserveObjectGroup.length; i++) {
                        
                        TestHoldBase individualReserveObject = reserveObjectGroup[i];
                        
                        individualReserveObject.add(siteID, conn);
                    }
                }
                else {
                    
                    // Reached only for an entry with neither field set.
                    throw new Exception("Either the 'reserveObject' or the 'reserveObjectGroup' attribute must be set on 'reserveEntry'.");
                }
            }
        }
    }
    
    @Override
    public void remove() {
        
        // Declares no exception, so unlike the other walkers an entry with neither field set is
        // skipped instead of reported.
        for (TestReserveEntry reserveEntry : reserveEntryList) {
            
            TestHoldBase reserveObject = reserveEntry.getReserveObject();
            
            if (reserveObject != null) {
                
                reserveObject.remove();
            }
            else {
                
                TestHoldBase [] reserveObjectGroup = reserveEntry.getReserveObjectGroup();
                
                if (reserveObjectGroup != null) {
                    
                    for (int i = 0; i < reserveObjectGroup.length; i++) {
                        
                        TestHoldBase individualReserveObject = reserveObjectGroup[i];
                        
                        individualReserveObject.remove();
                    }
                }
            }
        }
    }
    
    public int getNumberOfTestReserveObjects() {
        
        // Counts entries, not objects; a group counts once.
        return reserveEntryList.size();
    }
    
    public String getTestReserveObjectTypeAtIndex(int index) {
        
        // An index outside the list throws IndexOutOfBoundsException from ArrayList.get.
        TestReserveEntry reserveEntry = reserveEntryList.get(index);
        
        TestHoldBase reserveObject = reserveEntry.getReserveObject();
        
        // Kept only when the inspected object is neither TestReserve nor TestReserveILL.
        String testReserveObjectType = TEST_RESERVE_OBJECT_TYPE_UNKNOWN;
        
        if (reserveObject != null) {
            
            if (reserveObject instanceof TestReserve) {
                
                testReserveObjectType = TEST_RESERVE_OBJECT_TYPE_RESERVE;
            }
            else if (reserveObject instanceof TestReserveILL) {
                
                testReserveObjectType = TEST_RESERVE_OBJECT_TYPE_RESERVE_ILL;
            }
        }
        else {
            
            TestHoldBase [] reserveObjectGroup = reserveEntry.getReserveObjectGroup();
            
            // Only element 0 decides the group label; an empty group array throws
            // ArrayIndexOutOfBoundsException here.
            reserveObject = reserveObjectGroup[0];
            
            if (reserveObject instanceof TestReserve) {
                
                testReserveObjectType = TEST_RESERVE_OBJECT_TYPE_RESERVE_GROUP;
            }
            else if (reserveObject instanceof TestReserveILL) {
                
                testReserveObjectType = TEST_RESERVE_OBJECT_TYPE_RESERVE_ILL_GROUP;
            }
        }
        
        return testReserveObjectType;
    }
    
    public TestReserve getTestReserveObjectAtIndex(int index) throws Exception {
        
        // The label check comes first so the cast below only runs on an entry labelled as a single
        // TestReserve; any other entry throws with both labels in the message.
        String testReserveObjectType = getTestReserveObjectTypeAtIndex(index);
        
        if (!testReserveObjectType.equals(TEST_RESERVE_OBJECT_TYPE_RESERVE)) {
            
            throw new Exception("Object at index '" + index + "' is not a '" + TEST_RESERVE_OBJECT_TYPE_RESERVE + "'.  It is a '" + testReserveObjectType + "'");
        }
        
        TestReserveEntry reserveEntry = reserveEntryList.get(index);
        
        return (TestReserve) reserveEntry.getReserveObject();
    }
    
    public TestReserve [] getTestReserveObjectGroupAtIndex(int index) throws Exception {
        
        // Accepts only entries whose element 0 is a TestReserve.
        String testReserveObjectType = getTestReserveObjectTypeAtIndex(index);
        
        if (!testReserveObjectType.equals(TEST_RESERVE_OBJECT_TYPE_RESERVE_GROUP)) {
            
            throw new Exception("Object at index '" + index + "' is not a '" + TEST_RESERVE_OBJECT_TYPE_RESERVE_GROUP + "'.  It is a '" + testReserveObjectType + "'");
        }
        
        TestReserveEntry reserveEntry = reserveEntryList.get(index);
        
        // An array cast depends on the array's runtime component type, not on its elements, so
        // this succeeds only when the group factory created a TestReserve array (or one of a
        // subtype).
        return (TestReserve []) reserveEntry.getReserveObjectGroup();
    }
    
    public TestReserveILL getTestReserveILLObjectAtIndex(int index) throws Exception {
        
        // Accepts only entries labelled as a single TestReserveILL; other entries throw with both
        // labels in the message.
        String testReserveObjectType = getTestReserveObjectTypeAtIndex(index);
        
        if (!testReserveObjectType.equals(TEST_RESERVE_OBJECT_TYPE_RESERVE_ILL)) {
            
            throw new Exception("Object at index '" + index + "' is not a '" + TEST_RESERVE_OBJECT_TYPE_RESERVE_ILL + "'.  It is a '" + testReserveObjectType + "'");
        }
        
        TestReserveEntry reserveEntry = reserveEntryList.get(index);
        
        return (TestReserveILL) reserveEntry.getReserveObject();
    }
    
    public TestReserveILL [] getTestReserveILLObjectGroupAtIndex(int index) throws Exception {
        
        String testReserveObjectType = getTestReserveObjectTypeAtIndex(index);
        
        if (!testReserveObjectType.equals(TEST_RESERVE_OBJECT_TYPE_RESERVE_ILL_GROUP)) {
            
            throw new Exception("Object at index '" + index + "' is not a '" + TEST_RESERVE_OBJECT_TYPE_RESERVE_ILL_GROUP + "'.  It is a '" + testReserveObjectType + "'");
        }
        
        TestReserveEntry reserveEntry = reserveEntryList.get(index);
        
        // As with the TestReserve group getter, this cast succeeds only when the group factory
        // created a TestReserveILL array (or one of a subtype).
        return (TestReserveILL []) reserveEntry.getReserveObjectGroup();
    }
    
    @Override
    public String getCleanupName() {
        
        // Fixed label for this wrapper; it is the same for every instance, whatever its state or
        // sites.
        return "Multi-Site Reserve ILL";
    }
    
    @Override
    public boolean isDistrictObject() {
        
        // Always true for this wrapper, whatever sites its entries were built for.
        return true;
    }
}
