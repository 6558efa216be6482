/*
 * Builds a disposable eBook or audiobook bib for tests whose 856 tags point at a mock remote eBook
 * service, plus copies in chosen availability, checkout and booking states, both in the database
 * and in the mock service data. A static factory creates the object, and andAdd856 variants record
 * each tag, its copies and the mock customer data. add() then writes the bib, copies, checkouts,
 * join rows, bookings and site links, and posts the mock data to the servlet. Tag info and copy
 * lists are kept in parallel lists indexed by 856 position, which the lookup, URL and validateCopy
 * methods read, and remove() undoes add().
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyEbookJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.LanvalixEBookBooking;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBibPK;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestCopy;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.ejb.FinderException;

import junit.framework.Assert;

/*
 * This is a helper class for setting up TestBib for Lanvalix eBook bibs.
 *
 * The main function of this object is to correctly set up the 856 tag with the ktsID, customer number,
 * division, and copies (uuid, availability). Additionally, if certain copies in Destiny need to be checked
 * out, this class will create CopyEBookJoin rows to mirror those checkouts in FDR.
 *
 * Once created, the .andAdd856 method needs to be called to set up the 856 and add any desired copies.
 * Depending on the configuration of the 856 the various signatures of .andAdd856 allow for adding:
 *    * district (owned) tags
 *    * site (owned) tags
 *    * copies owned by sites
 *    * various availability states for sites
 *    * various checkout states for sites
 *    * various booking states for site
 *
 * After add, all copies that are associated are available via getTestCopy(tagIndex, copyIndex).
 *
 */
public class TestLegacyLanvalixEBook implements ITestWrapper, ITestBib {

    /**
     * Passed where a site ID is expected to show that an 856 carries no site association; its
     * value is simply null.
     */
    public static final Long TAG_856_NO_SITE_ASSOCIATION = null;

    /**
     * When true, mock-mode add() sets the batch-status system property globally if it has no
     * value, and remove() clears it again; andSetToNotAutoManageLegacySystemProperty turns this
     * off.
     */
    private boolean autoManageLegacySystemProperty = true;

    /**
     * Key of the JVM system property that mock-mode add() sets to "X" when auto-management is on
     * and no value is present yet.
     */
    private static final String SYSTEM_PROPERTY_MOCK_SERVLET_HANDLES_BATCH_STATUS_REQUESTS = "MOCK_SERVLET_HANDLES_BATCH_STATUS_REQUESTS";
    
    /**
     * impl_addForLiveTest asserts that the adding site's configured customer number equals this
     * exact value.
     */
    public static final String LIVE_TEST_CUSTOMER_NUMBER = "9600132";
    /**
     * Every 856 written in live mode carries this fixed URL instead of one built from ktsID; the
     * live factory passes ktsID "66", which matches the ktsID parameter here.
     */
    private static final String LIVE_TEST_URL = "http://www.reader-library.example/shelf/servlet/Control/1?div=2&cust=9600132&ktsID=66";
    
    /**
     * Prefix of the download URL stored on copies checked out in mock mode and of the expected
     * download URLs; query parameters are appended directly after the trailing question mark.
     */
    public static final String MOCK_DOWNLOAD_URL = "http://mock.reader-library.example/mock_download?";
    /**
     * Used only when building expected read-online URLs; add() stores the download form on every
     * checked-out copy, whatever its checkout method.
     */
    public static final String MOCK_READ_ONLINE_URL = "http://mock.reader-library.example/mock_read_online?";
    
    /**
     * Describes one copy before add(): its state in Destiny and in the mock service, the patron
     * and dates for a checkout, and booking bounds. The constructor checks the combination and
     * derives dates, then impl_Add856 and add() fill in the TestCopy, URL index, ownership and
     * booking ID.
     */
    public static class TestLegacyLanvalixEBookCopy { // for andAdd856
        private boolean availableInDestiny;
        private boolean availableInFDR;
        private Long patronID;
        /**
         * Null until impl_Add856 or the live factory attaches the TestCopy that add() later
         * inserts.
         */
        private TestCopy testCopy;
        private Timestamp dateOut; // now, or the booking start for bookings
        private Timestamp dateDue; // 14 days in future, or the end of the booking end day for bookings
        private Timestamp dateLastChecked; // ~1 hour ago unless andSetDateLastChecked is called
        /**
         * Generated only for copies checked out in Destiny and null otherwise, which is why
         * impl_Add856 makes a fresh UUID for the available-in-Destiny, checked-out-in-service
         * case.
         */
        private UUID uuid;        
        
        private boolean checkedOutViaBooking;
        private Timestamp bookingStart;
        private Timestamp bookingEnd;
        private Long lanvalixEBookBookingID; // set after the booking is created during add
        /**
         * Position in tag856List of the 856 this copy was added under; impl_addForMockTest reads
         * cust, div and ktsID from that tag's URL to build the download URL.
         */
        private int associatedURLIndex;
        private boolean liveDistrictCopy; // true for live copies owned by the district; false otherwise
        private boolean ownedByDistrict; // true where copy is attached to 856 that is owned by the district (matters for setting barcode, prepping)
        private long checkoutMethod = 1L; // defaults to read online
        
        /**
         * Always throws, so every subclass must chain to the six-argument constructor.
         */
        protected TestLegacyLanvalixEBookCopy() throws Exception { // do not use
            throw new Exception("Must use TestLegacyLanvalixEBookCopy(boolean, boolean, Long) instead");
        }
        
        /**
         * Validates the state combination with JUnit asserts, so a bad combination fails the test
         * at construction time, then derives the dates. Example: a booking from Monday 10:30 to
         * Wednesday 09:00 gives dateOut at the start of Monday and dateDue at the last second of
         * Wednesday via the day helpers; a plain checkout made now gets dateOut now and dateDue at
         * the end of the day 14 days ahead.
         */
        protected TestLegacyLanvalixEBookCopy(boolean availableInDestiny, boolean availableInFDR, Long patronID, boolean checkedOutViaBooking, Timestamp bookingStart, Timestamp bookingEnd) throws Exception {
            super();
            
            this.availableInDestiny = availableInDestiny;
            this.availableInFDR = availableInFDR;
            
            this.patronID = patronID;
            
            this.testCopy = null;
            
            this.checkedOutViaBooking = checkedOutViaBooking;
            this.bookingStart = bookingStart;
            this.bookingEnd = bookingEnd;
            // lanvalixEBookBookingID is set once the booking has been created
            this.lanvalixEBookBookingID = null;
            
            // validate setup
            if (availableInDestiny) {
                // An available copy has no patron and no booking, so the booking flag must be
                // false and both booking bounds null.
                Assert.assertNull("Must not supply a patronID when copy is available in Destiny", patronID);
                // can't be a booking when we are available...
                Assert.assertFalse("Cannot be a checked-out booking when copy is available in Destiny", checkedOutViaBooking);
                Assert.assertNull("Cannot be a checked-out booking when copy is available in Destiny", bookingStart);
                Assert.assertNull("Cannot be a checked-out booking when copy is available in Destiny", bookingEnd);
                
            } else {
                Assert.assertNotNull("Must supply a patronID when copy is checked out in Destiny", patronID);
                // Each copy checked out in Destiny gets its own random UUID here; add() stores it
                // in the join row and the mock download URL, and impl_Add856 passes it to the mock
                // service copy when the service also has the copy checked out.
                this.uuid = UUID.randomUUID();
                if (checkedOutViaBooking) {
                    Assert.assertNotNull("Must specify a booking start when we are working with a booking", bookingStart);
                    Assert.assertNotNull("Must specify a booking end when we are working with a booking", bookingEnd);
                    
                    // normalize to beginning of days
                    Timestamp normalizedBookingStart = TimestampHelper.setToFirstSecondOfDay(bookingStart);
                    Timestamp normalizedBookingEnd = TimestampHelper.setToFirstSecondOfDay(bookingEnd);
                    
                    // Both ends are compared after day normalization, so a booking that starts and
                    // ends on the same calendar day fails; the end must fall on a later day.
                    Assert.assertTrue("booking end must be after booking start", 
                            normalizedBookingEnd.after(normalizedBookingStart));

                    // Start is compared with the start of today, so any time today or on an
                    // earlier day passes while tomorrow fails; no upper bound is put on the end
                    // date.
                    Timestamp now = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getNow());
                    Assert.assertFalse("booking start must be today or earlier", normalizedBookingStart.after(now));
                    
                } else {
                    Assert.assertNull("Cannot specify a booking start when we are not working with a booking", bookingStart);
                    Assert.assertNull("Cannot specify a booking end when we are not working with a booking", bookingEnd);
                    
                }
            }
            
            // set up dates
            Timestamp NOW = TimestampHelper.getNow();
            // Booking copies take their dates from the booking bounds, non-booking checked-out
            // copies get now and 14 days ahead, and available copies leave both dates null.
            if (checkedOutViaBooking) {
                // for a booking, the date out and due are manufactured from the booking boundaries 
                this.dateOut = TimestampHelper.setToFirstSecondOfDay(bookingStart);
                this.dateDue = TimestampHelper.setToLastSecondOfDay(bookingEnd);

            } else {
                // for a checkout, we manufacture date out and date due
                if (!availableInDestiny) {
                    this.dateOut = NOW;
                    // Example: if now is the 1st at 15:00, dateDue becomes the last second of the
                    // 15th as set by the day helper.
                    this.dateDue = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDays(NOW, 14));
                }
            }
            // One hour back exceeds the default 45-minute threshold in impl_validateCopy, so a
            // freshly added copy validates as not recently checked unless andSetDateLastChecked
            // moves this value.
            this.dateLastChecked = TimestampHelper.addHours(NOW, -1); // about an hour ago
        }
        
        /**
         * Overrides the derived date out for a plain checkout; booking copies reject it so their
         * dates stay tied to the booking bounds. It must be called before add(), which reads the
         * value when checking the copy out.
         */
        public TestLegacyLanvalixEBookCopy andSetDateOut(Timestamp dateOut) throws Exception {
            if (isCheckedOutViaBooking()) {
                throw new Exception("Cannot call 'andSetDateOut' on a copy tied to a booking");
            }            
            this.dateOut = dateOut;
            return this;
        }
        
        /**
         * Same rule as andSetDateOut for the due date; add() passes this value to the checkout
         * helper.
         */
        public TestLegacyLanvalixEBookCopy andSetDateDue(Timestamp dateDue) throws Exception {
            if (isCheckedOutViaBooking()) {
                throw new Exception("Cannot call 'andSetDateDue' on a copy tied to a booking");
            }
            this.dateDue = dateDue;
            return this;
        }
        
        /**
         * Allowed for any copy, bookings included; the value goes into the join row made in add()
         * and decides the recently-checked result in validateCopy.
         */
        public TestLegacyLanvalixEBookCopy andSetDateLastChecked(Timestamp dateLastChecked) {
            this.dateLastChecked = dateLastChecked;
            return this;
        }
        
        
        ////////////////////////////////////////////////////////////
        ///  public getter methods
        ////////////////////////////////////////////////////////////

        public boolean isAvailableInDestiny() { return availableInDestiny; }
        public boolean isAvailableInFDR() { return availableInFDR; }
        public Long getPatronID() { return patronID; }
        public TestCopy getTestCopy() { return this.testCopy; }
        public Timestamp getDateOut() { return dateOut; }
        public Timestamp getDateDue() { return dateDue; }
        public Timestamp getDateLastChecked() { return this.dateLastChecked; }
        public UUID getUUID() { return this.uuid; }
        public boolean isCheckedOutViaBooking() { return this.checkedOutViaBooking; }
        public Timestamp getBookingStart() { return this.bookingStart; }
        public Timestamp getBookingEnd() { return this.bookingEnd; }
        public Long getLanvalixEBookBookingID() { return this.lanvalixEBookBookingID; }
        public int getAssociatedURLIndex() { return this.associatedURLIndex; }
        public boolean isLiveDistrictCopy() { return this.liveDistrictCopy; }
        public boolean isOwnedByDistrict() { return this.ownedByDistrict; }
        public long getCheckoutMethod() { return this.checkoutMethod; }
        
        
        ////////////////////////////////////////////////////////////
        ///  protected setter methods
        ////////////////////////////////////////////////////////////
        
        protected void setTestCopy(TestCopy testCopy) {
            this.testCopy = testCopy;
        }
        
        protected void setLanvalixEBookBookingID(Long lanvalixEBookBookingID) {
            this.lanvalixEBookBookingID = lanvalixEBookBookingID;
        }
        
        protected void setAssociatedURLIndex(int associatedURLIndex) {
            this.associatedURLIndex = associatedURLIndex;
        }
        
        protected void setLiveDistrictCopy(boolean liveDistrictCopy) {
            this.liveDistrictCopy = liveDistrictCopy;
        }
        
        protected void setOwnedByDistrict(boolean ownedByDistrict) {
            this.ownedByDistrict = ownedByDistrict;
        }
        
        /**
         * Subclass constructors call this after super(), when the booking flag is already set, so
         * the rule can be enforced: a booking copy accepts only 0, which the message names
         * Download, while other copies accept any value.
         */
        protected void setCheckoutMethod(long LanvalixEBookSpecs_CheckoutMethod) throws Exception {
            // for bookings, we only support download (0)
            if (isCheckedOutViaBooking() && LanvalixEBookSpecs_CheckoutMethod != 0L) {
                throw new Exception("Lanvalix eBook bookings can only be checked out via the 'Download' method");
            }
            
            this.checkoutMethod = LanvalixEBookSpecs_CheckoutMethod;            
        }

    }
    
    // available in FDR and in Destiny
    protected static class TestLegacyLanvalixEBookCopyAvailableInDestinyAndFDR extends TestLegacyLanvalixEBookCopy {
        /**
         * Both systems show the copy available: no patron, no booking, no UUID and no dates.
         */
        public TestLegacyLanvalixEBookCopyAvailableInDestinyAndFDR() throws Exception {
            super(true, true, null, false, null, null);
        }
    }
    
    // checked out in Destiny and in FDR
    protected static class TestLegacyLanvalixEBookCopyCheckedOutInDestinyAndFDR extends TestLegacyLanvalixEBookCopy {
        /**
         * The patron must be non-null; the stored checkout method is later compared with the join
         * row by validateCopy.
         */
        public TestLegacyLanvalixEBookCopyCheckedOutInDestinyAndFDR(Long patronID, long LanvalixEBookSpecs_CheckoutMethod) throws Exception {
            super(false, false, patronID, false, null, null);
            setCheckoutMethod(LanvalixEBookSpecs_CheckoutMethod);
        }
    }

    // checked out in Destiny, but available in FDR
    protected static class TestLegacyLanvalixEBookCopyCheckoutOutInDestinyAvailableInFDR extends TestLegacyLanvalixEBookCopy {
        /**
         * Destiny holds a checkout with a UUID, while impl_Add856 registers an available copy with
         * no UUID in the mock service, so the two disagree on purpose.
         */
        public TestLegacyLanvalixEBookCopyCheckoutOutInDestinyAvailableInFDR(Long patronID, long LanvalixEBookSpecs_CheckoutMethod) throws Exception {
            super(false, true, patronID, false, null, null);
            setCheckoutMethod(LanvalixEBookSpecs_CheckoutMethod);
        }
    }
    
    // checked out in Destiny and FDR via a booking
    protected static class TestLegacyLanvalixEBookCopyCheckedOutInDestinyAndFDRViaBooking extends TestLegacyLanvalixEBookCopy {
        /**
         * The base constructor validates the booking bounds before the method is forced to 0.
         */
        public TestLegacyLanvalixEBookCopyCheckedOutInDestinyAndFDRViaBooking(Long patronID, Timestamp bookingStart, Timestamp bookingEnd) throws Exception {
            super(false, false, patronID, true, bookingStart, bookingEnd);
            setCheckoutMethod(0L); // booked materials can only be checked out via download
        }
    }
    
    // Destiny thinks book is checked out via booking, but FDR has it available
    protected static class TestLegacyLanvalixEBookCopyCheckoutOutInDestinyViaBookingAvailableInFDR extends TestLegacyLanvalixEBookCopy {
        public TestLegacyLanvalixEBookCopyCheckoutOutInDestinyViaBookingAvailableInFDR(Long patronID, Timestamp bookingStart, Timestamp bookingEnd) throws Exception {
            // Same booking validation as the agreeing booking case, but the mock service copy is
            // registered as available with no UUID.
            super(false, true, patronID, true, bookingStart, bookingEnd);
            setCheckoutMethod(0L); // booked materials can only be checked out via download
        }
    }
    
    // out-of-sync state: Destiny shows the copy available, but FDR has it checked out
    protected static class TestLegacyLanvalixEBookCopyAvailableInDestinyCheckedOutInFDR_UNIT_TESTS_ONLY extends TestLegacyLanvalixEBookCopy {
        /**
         * Available in Destiny but checked out in the mock service; impl_Add856 gives the service
         * a random UUID that Destiny never stores.
         */
        public TestLegacyLanvalixEBookCopyAvailableInDestinyCheckedOutInFDR_UNIT_TESTS_ONLY() throws Exception {
            super(true, false, null, false, null, null);
        }
    }

   
    // createCopyXXX functions build copies for passing into .andAdd856
    
    // pass as the copies argument to add an 856 with no copies
    public static final TestLegacyLanvalixEBookCopy[] SPECIAL_CASE_NO_COPIES = null;
    
    public static TestLegacyLanvalixEBookCopy createCopyAvailableInDestinyAndFDR() throws Exception {
        
        return new TestLegacyLanvalixEBookCopyAvailableInDestinyAndFDR();
    }
    
    /**
     * The ITestPatron overloads only read getPatronID() and build the same spec types as the Long
     * overloads below.
     */
    public static TestLegacyLanvalixEBookCopy createCopyCheckedOutInDestinyAndFDR(ITestPatron testPatron, long LanvalixEBookSpecs_CheckoutMethod)  throws Exception {
        return new TestLegacyLanvalixEBookCopyCheckedOutInDestinyAndFDR(testPatron.getPatronID(), LanvalixEBookSpecs_CheckoutMethod);
    }
    
    public static TestLegacyLanvalixEBookCopy createCopyCheckedOutInDestinyAndFDR(Long patronID, long LanvalixEBookSpecs_CheckoutMethod) throws Exception {
        return new TestLegacyLanvalixEBookCopyCheckedOutInDestinyAndFDR(patronID, LanvalixEBookSpecs_CheckoutMethod);
    }
    
    public static TestLegacyLanvalixEBookCopy createCopyCheckedOutInDestinyAvailableInFDR(ITestPatron testPatron, long LanvalixEBookSpecs_CheckoutMethod) throws Exception {
        return new TestLegacyLanvalixEBookCopyCheckoutOutInDestinyAvailableInFDR(testPatron.getPatronID(), LanvalixEBookSpecs_CheckoutMethod);
    }
    
    public static TestLegacyLanvalixEBookCopy createCopyCheckedOutInDestinyAvailableInFDR(Long patronID, long LanvalixEBookSpecs_CheckoutMethod) throws Exception {
        return new TestLegacyLanvalixEBookCopyCheckoutOutInDestinyAvailableInFDR(patronID, LanvalixEBookSpecs_CheckoutMethod);
    }
    
    public static TestLegacyLanvalixEBookCopy createCopyCheckedOutInDestinyAndFDRViaBooking(ITestPatron testPatron, Timestamp bookingStart, Timestamp bookingEnd) throws Exception {
        return new TestLegacyLanvalixEBookCopyCheckedOutInDestinyAndFDRViaBooking(testPatron.getPatronID(), bookingStart, bookingEnd);
    }

    public static TestLegacyLanvalixEBookCopy createCopyCheckedOutInDestinyAndFDRViaBooking(Long patronID, Timestamp bookingStart, Timestamp bookingEnd) throws Exception {
        return new TestLegacyLanvalixEBookCopyCheckedOutInDestinyAndFDRViaBooking(patronID, bookingStart, bookingEnd);
    }
    
    public static TestLegacyLanvalixEBookCopy createCopyCheckedOutInDestinyViaBookingAvailableInFDR(ITestPatron testPatron, Timestamp bookingStart, Timestamp bookingEnd) throws Exception {
        return new TestLegacyLanvalixEBookCopyCheckoutOutInDestinyViaBookingAvailableInFDR(testPatron.getPatronID(), bookingStart, bookingEnd);
    }

    public static TestLegacyLanvalixEBookCopy createCopyCheckedOutInDestinyViaBookingAvailableInFDR(Long patronID, Timestamp bookingStart, Timestamp bookingEnd) throws Exception {
        return new TestLegacyLanvalixEBookCopyCheckoutOutInDestinyViaBookingAvailableInFDR(patronID, bookingStart, bookingEnd);
    }
    
    public static TestLegacyLanvalixEBookCopy createCopyAvailableInDestinyCheckedOutInFDR_UNIT_TESTS_ONLY() throws Exception {
        return new TestLegacyLanvalixEBookCopyAvailableInDestinyCheckedOutInFDR_UNIT_TESTS_ONLY();
    }
    

    
    ////////////////////////////////////////////////////////////
    ///  helper methods for interacting with eBook reader servlet
    ////////////////////////////////////////////////////////////

    public static void checkInLanvalixEBookViaEBookReader(ITestCopy copy) throws Exception {
        // Delegates by copy ID; the copy must already exist in the database.
        checkInLanvalixEBookViaEBookReader(copy.getCopyID());
    }
    
    /*
     * This tells the mock servlet to simulate checkin from eBook reader.  It requires that the copy
     * has a CopyEBookJoin row (i.e. is checked out).
     */
    public static void checkInLanvalixEBookViaEBookReader(Long copyID) throws Exception {
        
        StringBuilder payload = new StringBuilder();
        
        CopyEbookJoin copyEBookJoin;
        // The first lookup only proves the copy exists, so a missing copy and a copy without a
        // join row give distinct messages.
        try {
            // this is to validate that the copyID exists

            Copy.findByPrimaryKey(copyID);
            copyEBookJoin = null;
        } catch (FinderException ex) {
            throw new Exception("No such copyID: " + copyID);
        }
        
        try {
            copyEBookJoin = CopyEbookJoin.findByPrimaryKey(copyID);
        } catch (FinderException ex) {
            throw new Exception("Could not find CopyEBookJoin row for copy; copy not checked out.");
        }
        
        // clear dateLastChecked before simulating the check-in
        copyEBookJoin.setDateLastChecked(null);
        // The cleared value is saved before the request is sent, so the row enters the simulated
        // check-in with no last-checked date, which impl_validateCopy treats as not recently
        // checked.
        EJBHelper.update(copyEBookJoin);
        
        // The request body is a small XML document carrying only the join row's UUID.
        payload.append("<").append("ebook-reader-checkin-request").append(">\r\n");
        payload.append("<uuid>").append(copyEBookJoin.getUUID()).append("</uuid>\r\n");
        payload.append("</").append("ebook-reader-checkin-request").append(">\r\n");
        
        String request = HttpTestUtil.getTomcatURI() + "/mockebookservlet/ebooks/query";
        try {
            // One POST in ISO-8859-1 with the same arguments as the other mock requests here; the
            // trimmed reply is compared case-insensitively with the full ok document.
            String response = URLHelper.downloadFromURLToStringByPOST(request, payload.toString(), "ISO-8859-1", 1)
                                       .trim(); // trim to remove newlines
            if (!"<ebook-reader-checkin-response><status>ok</status></ebook-reader-checkin-response>".equalsIgnoreCase(response)) {
                System.out.println("Was not able to simulate eBook reader checkin.  Got mock servlet response: " + response);
            }
        } catch (Exception ex) {
            System.out.println("Was not able to simulate eBook reader checkin.  Got exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    
    
    ////////////////////////////////////////////////////////////
    /// mock-download/read-online-related objects and members
    ////////////////////////////////////////////////////////////
    
    private class TestLegacyLanvalixEBook856Info {
        private String url;
        /**
         * Site ID written into the tag's site-association subfield, or null when the tag has none;
         * district tags with an association hold 0. The validation in add() compares each stored
         * tag with this.
         */
        private Long associatedSite;
        /**
         * True only for tags added with siteID 0; it decides copy ownership and whether add()
         * links the bib to library sites.
         */
        private boolean districtOwned;
        
        public TestLegacyLanvalixEBook856Info(String url, Long associatedSite_NullForNone, boolean districtOwned) {
            this.url = url;
            this.associatedSite = associatedSite_NullForNone;
            this.districtOwned = districtOwned;
        }
        
        public String getUrl() { return this.url; }
        public Long getAssociatedSite() { return this.associatedSite; }
        public boolean isDistrictOwned() { return this.districtOwned; }
    }
    
    // a copy collection holds the copies tied to a given 856 (the URL index)
    private class TestLegacyLanvalixEBookCopyCollection {
        /**
         * The initializer value is replaced by the constructor argument, and the field holds the
         * caller's list itself, so later changes to that list show up here.
         */
        private ArrayList<TestLegacyLanvalixEBookCopy> copyList = new ArrayList<TestLegacyLanvalixEBookCopy>();
        public TestLegacyLanvalixEBookCopyCollection(ArrayList<TestLegacyLanvalixEBookCopy> copyList) {
            this.copyList = copyList;
        }
        
        /**
         * The index is the copy's position in the varargs given to andAdd856; an out-of-range
         * index throws IndexOutOfBoundsException from ArrayList.
         */
        public TestCopy getTestCopyAtIndex(int index) {
            return this.copyList.get(index).getTestCopy();
        }

        public ArrayList<TestLegacyLanvalixEBookCopy> getCopyList() {
            return copyList;
        }
    }
    
    // live tests use a single hard-coded URL instead of .andAdd856
    private boolean liveTest = false;
    /**
     * Every TestCopy made by the live factory, site and district alike; remove() deletes these in
     * live mode because it clears copyCollectionList first.
     */
    private ArrayList<TestCopy> liveCopyList = null;
    
    /**
     * Null until add() inserts the bib; getBibID, the validation methods and remove() read it.
     */
    private Long bibID = null;
    
    /**
     * Written into each mock title and each 856 URL, and checked against live download URLs.
     */
    private String ktsID;
    
    // set once an .andAdd856 method has been called
    private boolean andMethodsCalled = false;
    
    /**
     * Accumulates the MARC 856 tags; its bib type, eBook or non-musical recording, is fixed by the
     * factory.
     */
    private TestBib testBib;
    
    /**
     * Non-null only between an add() that created the property and the next remove().
     */
    private TestSystemProperty mockBatchStatusRequestProperty; // we define this only if system property is not being set explicitly

    // this is used for setting up FDR mock
    private ArrayList<MockFDReBookCustomer> customerList = new ArrayList<MockFDReBookCustomer>();
    
    // one entry per added 856 tag, used for retrieval and validation
    private ArrayList<TestLegacyLanvalixEBook856Info> tag856List = new ArrayList<TestLegacyLanvalixEBook856Info>();
    
    
    // one copy collection per 856 (the URL index)
    private ArrayList<TestLegacyLanvalixEBookCopyCollection> copyCollectionList = new ArrayList<TestLegacyLanvalixEBookCopyCollection>();
    

    /**
     * One entry per checked-out copy made by add(); remove() deletes each of these join rows
     * before removing the copies.
     */
    private ArrayList<TestCopyEbookJoin> copyEBookJoinList = new ArrayList<TestCopyEbookJoin>();
    
    /**
     * Protected, so callers normally go through the static factories, which set ktsID, live mode
     * and the bib type.
     */
    protected TestLegacyLanvalixEBook() {
        super();
    }

  ////////////////////////////////////////////////////////////
  ///  create methods (pick correct one based on purpose and eBook/audiobook)
  ////////////////////////////////////////////////////////////
  
    public static TestLegacyLanvalixEBook createLanvalixEBook(String ktsID) throws Exception {
        
        // when adding/testing ... we use .andAdd856
           
        return TestLegacyLanvalixEBook.impl_createLanvalixEBook(ktsID, false, 0, 0, false);
    }
    
    // use when live-testing for FDR debugging
    public static TestLegacyLanvalixEBook createLanvalixEBookWithCopyCount_FOR_LIVE_TEST(int numberOfSiteCopies, int numberOfDistrictCopies) throws Exception {
        
        // when adding/testing ... we do not use .andAdd856
        
        return TestLegacyLanvalixEBook.impl_createLanvalixEBook("66",true, numberOfSiteCopies, numberOfDistrictCopies, false);
    }

    /**
     * Same as createLanvalixEBook apart from the bib type; andAdd856 is still required before
     * add().
     */
    public static TestLegacyLanvalixEBook createLanvalixAudiobook(String ktsID) throws Exception {
        
        // when adding/testing ... we use .andAdd856
        
        return TestLegacyLanvalixEBook.impl_createLanvalixEBook(ktsID, false, 0,0,true);
    }
    

    
    /**
     * In live mode it prebuilds up to two copy collections, site copies first and then district
     * copies, each available in both systems; impl_addForLiveTest later writes one 856 per
     * non-empty group in the same order, so collection and tag indexes line up. Example: (2, 1)
     * gives collection 0 with two site copies and collection 1 with one district copy. Non-live
     * objects start with no collections.
     */
    private static TestLegacyLanvalixEBook impl_createLanvalixEBook(String ktsID, boolean liveTest, int numberOfLiveSiteCopies, int numberOfLiveDistrictCopies, boolean audiobook) throws Exception {
        
        TestLegacyLanvalixEBook eBook = new TestLegacyLanvalixEBook();
        eBook.setKtsID(ktsID);
        eBook.setLiveTest(liveTest);
        
        if (liveTest) {
            if (numberOfLiveSiteCopies > 0) {
                eBook.liveCopyList = new ArrayList<TestCopy>();
                ArrayList<TestLegacyLanvalixEBookCopy> testCopyList = new ArrayList<TestLegacyLanvalixEBookCopy>();
                for (int i=0; i < numberOfLiveSiteCopies; i++) {
                    TestCopy liveCopy = new TestCopy();
                    eBook.liveCopyList.add(liveCopy);
                    TestLegacyLanvalixEBookCopy testLiveCopy = TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR();
                    testLiveCopy.setTestCopy(liveCopy);
                    testLiveCopy.setLiveDistrictCopy(false);
                    testLiveCopy.setOwnedByDistrict(false);
                    testCopyList.add(testLiveCopy);
                }
                eBook.copyCollectionList.add(eBook.new TestLegacyLanvalixEBookCopyCollection(testCopyList));
            }
            
            if (numberOfLiveDistrictCopies > 0) {
                if (eBook.liveCopyList == null) {
                    eBook.liveCopyList = new ArrayList<TestCopy>();
                }
                ArrayList<TestLegacyLanvalixEBookCopy> testCopyList = new ArrayList<TestLegacyLanvalixEBookCopy>();
                for (int i=0; i < numberOfLiveDistrictCopies; i++) {
                    TestCopy liveCopy = new TestCopy();
                    eBook.liveCopyList.add(liveCopy);
                    // District copies get no site, call number, circulation type or barcode, the
                    // same fields impl_Add856 clears for district tags.
                    liveCopy.setSiteID(null);
                    liveCopy.setCallNumber(null);
                    liveCopy.setCircTypeID(null);
                    liveCopy.setBarcode(null);
                    TestLegacyLanvalixEBookCopy testLiveCopy = TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR();
                    testLiveCopy.setTestCopy(liveCopy);
                    testLiveCopy.setLiveDistrictCopy(true);
                    testLiveCopy.setOwnedByDistrict(true);
                    testCopyList.add(testLiveCopy);
                }
                eBook.copyCollectionList.add(eBook.new TestLegacyLanvalixEBookCopyCollection(testCopyList));
            }
        }
        // Audiobooks use the non-musical recording bib type; everything else in this class treats
        // both types alike.
        if (audiobook) {
            eBook.testBib = new TestBib(BibType.Type.RECORDING_NON_MUSICAL);
        } else {
            eBook.testBib = new TestBib(BibType.Type.EBOOK);
        }
        return eBook;
    }
    
    
  ////////////////////////////////////////////////////////////
  ///  helper methods for setting up and adding .andAdd856
  ////////////////////////////////////////////////////////////

    private void clearMockData() {
        // Posts an empty clear request to the mock servlet; any error or unexpected reply is
        // printed rather than thrown, so remove() still completes.
        StringBuilder payload = new StringBuilder();
        payload.append("<").append("clear-mock-data-request").append(">\r\n");
        payload.append("</").append("clear-mock-data-request").append(">\r\n");
        
        String request = HttpTestUtil.getTomcatURI() + "/mockebookservlet/ebooks/query";
        try {
            String response = URLHelper.downloadFromURLToStringByPOST(request, payload.toString(), "ISO-8859-1", 1)
                                       .trim(); // trim to remove newlines
            if (!"<clear-mock-data-response><status>ok</status></clear-mock-data-response>".equalsIgnoreCase(response)) {
                System.out.println("Was not able to clear mock data.  Got mock servlet response: " + response);
            }
        } catch (Exception ex) {
            System.out.println("Was not able to clear mock data.  Got exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }
    
    /**
     * Matching is case-insensitive on both keys, so two 856s for the same customer and division
     * share one mock customer and their titles collect under it. Example: adding ("123", "A") and
     * then ("123", "a") returns the first customer.
     */
    private MockFDReBookCustomer getOrCreateMockCustomer(String customerNumber, String division) {
        // returns the existing customer for this customer number and division, or creates and registers a new one
        
        for (int i=0; i < customerList.size(); i++) {
            MockFDReBookCustomer customer = customerList.get(i);
            if (customerNumber.equalsIgnoreCase(customer.getCustomerNumber()) 
                    && division.equalsIgnoreCase(customer.getDivision())) {
                
                // return existing instead of adding a dupe
                return customer;
            }
        }
        
        MockFDReBookCustomer customer = new MockFDReBookCustomer(customerNumber, division);
        customerList.add(customer);
        return customer;
    }
    
    /**
     * Reads the site's configured customer number; a null number stops with an exception naming
     * the site, while an empty string is not rejected here.
     */
    private String getSiteCustomerNumber(Long siteID) throws Exception {
        
        String customerNumber = null;
        
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        customerNumber = configSite.getCustomerNumber();
        if (customerNumber == null) {
            throw new Exception("TestLegacyLanvalixEBook: Must assign a customer number to siteID: " + siteID);
        }
        
        return customerNumber;
    }
    
    /**
     * Uses the site's own customer number but writes no site-association subfield; the copies
     * still belong to the site.
     */
    public TestLegacyLanvalixEBook andAdd856WithDestinyCustomerNumberNoSiteAssociation(ITestSite site, String division, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        return impl_Add856(getSiteCustomerNumber(site.getSiteID()), division, site.getSiteID(), false, copies);
    }
    
    public TestLegacyLanvalixEBook andAdd856WithDestinyCustomerNumberNoSiteAssociation(Long siteID, String division, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        
        return impl_Add856(getSiteCustomerNumber(siteID), division, siteID, false, copies);
    }
    
    /**
     * Uses the site's own customer number and writes a site-association subfield naming that site.
     */
    public TestLegacyLanvalixEBook andAdd856WithDestinyCustomerNumber(ITestSite site, String division, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        return impl_Add856(getSiteCustomerNumber(site.getSiteID()), division, site.getSiteID(), true, copies);
    }
    
    public TestLegacyLanvalixEBook andAdd856WithDestinyCustomerNumber(Long siteID, String division, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        
        return impl_Add856(getSiteCustomerNumber(siteID), division, siteID, true, copies);
    }
    
    /**
     * The customer number is taken as given rather than from site config; copies still belong to
     * the given site and no site-association subfield is written.
     */
    public TestLegacyLanvalixEBook andAdd856WithForeignCustomerNumber(String foreignCustomerNumber, String division, ITestSite site, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        return impl_Add856(foreignCustomerNumber, division, site.getSiteID(), false, copies);
    }
    
    public TestLegacyLanvalixEBook andAdd856WithForeignCustomerNumber(String foreignCustomerNumber, String division, Long siteID, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        return impl_Add856(foreignCustomerNumber, division, siteID, false, copies);
    }

    /**
     * Foreign customer number as given, plus a site-association subfield naming the given site.
     */
    public TestLegacyLanvalixEBook andAdd856WithForeignCustomerNumberWithSiteAssociation(String foreignCustomerNumber, String division, ITestSite site, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        return impl_Add856(foreignCustomerNumber, division, site.getSiteID(), true, copies);
    }
    
    public TestLegacyLanvalixEBook andAdd856WithForeignCustomerNumberWithSiteAssociation(String foreignCustomerNumber, String division, Long siteID, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        return impl_Add856(foreignCustomerNumber, division, siteID, true, copies);
    }
    
    /**
     * District tags use the district's customer number, which must be non-blank, and siteID 0, so
     * the copies get no site and the tag gets "Destiny(0)".
     */
    public TestLegacyLanvalixEBook andAddDistrict856(String division, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        
        ConfigDistrict cd = ConfigDistrict.find();
        String districtCustomerNumber = cd.getCustomerNumber();
        
        Assert.assertFalse("District Customer Number must be set to use 'district Lanvalix eBooks'", 
                            StringHelper.isEmptyOrWhitespace(districtCustomerNumber));
        
        // we use zero as siteID to indicate we are adding district
        return this.impl_Add856(districtCustomerNumber, division, 0L, true, copies);
    }
    
    /**
     * Same as andAddDistrict856 but without the site-association subfield; tag856List still marks
     * the tag as district-owned.
     */
    public TestLegacyLanvalixEBook andAddDistrict856NoSiteAssociation(String division, TestLegacyLanvalixEBookCopy... copies) throws Exception {
        
        ConfigDistrict cd = ConfigDistrict.find();
        String districtCustomerNumber = cd.getCustomerNumber();
        
        Assert.assertFalse("District Customer Number must be set to use 'district Lanvalix eBooks'", 
                            StringHelper.isEmptyOrWhitespace(districtCustomerNumber));
        
        // we use zero as siteID to indicate we are adding district
        return this.impl_Add856(districtCustomerNumber, division, 0L, false, copies);
    }
    
    /**
     * Must be called before add(); from then on the caller manages the batch-status system
     * property.
     */
    public TestLegacyLanvalixEBook andSetToNotAutoManageLegacySystemProperty() {
        autoManageLegacySystemProperty = false;
        
        return this;
    }
    
    /**
     * Records one 856: registers mock service copies under the customer's title, creates a
     * TestCopy for each spec, writes the 'u' URL and optional '5' subfield into the bib, and
     * appends matching entries to tag856List and copyCollectionList so both keep the same index.
     * Nothing reaches the database until add().
     */
    private TestLegacyLanvalixEBook impl_Add856(String customerNumber, 
                                               String division, 
                                               Long siteID, // the "site" that has this 856 that was added; zero for district 
                                               boolean addSiteAssociationSubfield,
                                               TestLegacyLanvalixEBookCopy... copies) throws Exception {
        
        // for live tests, you cannot setup this object with your own URL
        if (isLiveTest()) {
            throw new Exception("For live tests, cannot add your own 856 tags; live tests use a single hard-coded URL");
        }
        
        // impl_addForMockTest checks this and refuses to add without at least one tag.
        andMethodsCalled = true;
        
        String ktsID = getKtsID();
        
        MockFDReBookCustomer mockCustomer = getOrCreateMockCustomer(customerNumber, division);
        // A new title object is made for every tag, even when the customer is shared.
        MockFDReBookTitle mockTitle = new MockFDReBookTitle(ktsID);
        
        // Read before the tag is appended, so the first tag gets 0, the second 1, and so on.
        int associatedURLIndex = tag856List.size(); // index of the 856 tag that we are now adding
        
        ArrayList<TestLegacyLanvalixEBookCopy> copyList = new ArrayList<TestLegacyLanvalixEBookCopy>();
        
        if (copies != null) {  // NULL indicates no copies should be added
            for (int i=0; i < copies.length; i++) {

                copies[i].setAssociatedURLIndex(associatedURLIndex);
                
                MockFDReBookCopy mockCopy = null;
                // Sets the mock service copy state: available copies carry no UUID and checked-out
                // ones need one. A copy checked out in both systems passes its own UUID, so the
                // service and the join row made later agree; the available-in-Destiny copy has no
                // UUID and gets a random one.
                if (copies[i].isAvailableInFDR()) {
                    mockCopy = new MockFDReBookCopy(null, true);
                } else {
                    UUID theUUID = null;
                    if (copies[i].isAvailableInDestiny() && !copies[i].isAvailableInFDR()) {
                        theUUID = UUID.randomUUID(); 
                    } else {
                        theUUID = copies[i].getUUID();
                    }
                    mockCopy = new MockFDReBookCopy(theUUID.toString(), false); 
                }
                mockTitle.addCopy(mockCopy);
    
                // The TestCopy is only built here; add() inserts it.
                TestCopy copy = new TestCopy();
                // siteID is a Long compared with int 0 by unboxing, so district tags pass 0L to
                // take this branch.
                if (siteID == 0) {
                    // for district 856, pass zero for siteID - so make sure to set site (to null) here
                    copy.setSiteID(null);
                    copy.setCallNumber(null);
                    copy.setCircTypeID(null);
                    copy.setBarcode(null);
                } else {
                    copy.setSiteID(siteID);
                }
                copies[i].setTestCopy(copy);
                copyList.add(copies[i]);
            }
    
        }
        
        // Added even when there are no copies, so the mock service still holds the title under
        // this customer.
        mockCustomer.addTitle(mockTitle);

        StringBuilder eBookURL = new StringBuilder();
        // Example: division "A", customer "123" and ktsID "55" give
        // ...?div=A&cust=123&ktsID=55&destinyMock=true&destinyMockModern=x; getURLParameter later
        // reads cust, div and ktsid back out of this string.
        eBookURL.append("http://www.reader-library.example/shelf/servlet/Control/1?div=").append(division).append("&cust=").append(customerNumber).append("&ktsID=").append(ktsID);
        eBookURL.append("&").append("destinyMock").append("=true");
        
        // request the modern version of the mock
        eBookURL.append("&").append("destinyMockModern").append("=x");

        
        List subfields = new ArrayList();
        subfields.add(new Subfield('u', eBookURL.toString()));
        // The subfield reads Destiny(siteID), for example "Destiny(0)" for a district tag.
        if (addSiteAssociationSubfield) {
            subfields.add(new Subfield('5', "Destiny(" + siteID.toString() + ")"));
        }
        
        // adding a new one automatically creates the next index
        testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, ' ', ' ', subfields));
        
        // Ownership follows only from siteID 0, not from whether the site-association subfield was
        // written.
        boolean isDistrictOwned = siteID == 0 ? true : false;
        // associatedSite is null when no subfield was written, which the validation in add() turns
        // into an expectation of no subfield.
        tag856List.add( new TestLegacyLanvalixEBook856Info(eBookURL.toString(), addSiteAssociationSubfield ? siteID : null, isDistrictOwned) );

        copyCollectionList.add(new TestLegacyLanvalixEBookCopyCollection(copyList));
        
        return this;
    }
    
    
  ////////////////////////////////////////////////////////////
  ///  copy retrieval-related methods
  ////////////////////////////////////////////////////////////
  
    public String getLanvalixEBookURLFromBib(int the856TagIndex) {  // necessary for download/read-online
        // Throws IndexOutOfBoundsException for an index with no tag; in live mode the list is
        // filled only by add().
        TestLegacyLanvalixEBook856Info tag856Info = tag856List.get(the856TagIndex);
        return tag856Info.getUrl();
    }

    public TestCopy getTestCopy(int the856TagIndex, int theCopyIndex) {
        // Copy indexes count per tag: (1, 0) is the first copy given to the second andAdd856 call.
        return copyCollectionList.get(the856TagIndex).getTestCopyAtIndex(theCopyIndex);
    }
    
    /**
     * Returns the spec rather than the TestCopy, so callers can check district ownership before
     * editing copy fields.
     */
    private TestLegacyLanvalixEBookCopy getMockCopy(int the856TagIndex, int theCopyIndex) {
        return copyCollectionList.get(the856TagIndex).getCopyList().get(theCopyIndex);
    }
    
    public String getCopyBarcode(int the856TagIndex, int theCopyIndex) {
        return getTestCopy(the856TagIndex, theCopyIndex).getBarcode();
    }
    
    /**
     * Ownership comes from the spec flag, which impl_addForMockTest sets during add(), so in mock
     * mode it still reads false before add().
     */
    public void setCopyBarcode(int the856TagIndex, int theCopyIndex, String barcode) throws Exception {
        // only site-owned eBooks can have barcodes set; the special value "eBookCopyWithoutBarcode" sets an empty barcode
        TestLegacyLanvalixEBookCopy mockCopy = getMockCopy(the856TagIndex, theCopyIndex);
        if (mockCopy.isOwnedByDistrict()) {
            throw new Exception("Cannot set barcode on Lanvalix eBook copies owned by the district");
        } else if(StringHelper.isEmptyOrWhitespace(barcode)) {
            throw new Exception("Cannot clear barcode on Lanvalix eBook copies owned by a site");
        }
        // The marker "eBookCopyWithoutBarcode" passes the blank check and is then stored as an
        // empty barcode.
        if (barcode.equals("eBookCopyWithoutBarcode")) {
            mockCopy.getTestCopy().setBarcode("");
        } else {
            mockCopy.getTestCopy().setBarcode(barcode);
        }
    }
    
    /**
     * Same ownership and blank checks as setCopyBarcode, but the value is stored as given with no
     * marker handling.
     */
    public void setCopyBarcodeToBlank(int the856TagIndex, int theCopyIndex, String barcode) throws Exception {
        // only site-owned eBooks can have barcodes set
        TestLegacyLanvalixEBookCopy mockCopy = getMockCopy(the856TagIndex, theCopyIndex);
        if (mockCopy.isOwnedByDistrict()) {
            throw new Exception("Cannot set barcode on Lanvalix eBook copies owned by the district");
        } else if(StringHelper.isEmptyOrWhitespace(barcode)) {
            throw new Exception("Cannot clear barcode on Lanvalix eBook copies owned by a site");
        }
        mockCopy.getTestCopy().setBarcode(barcode);
    }
    
    
    public String getCopyCallNumber(int the856TagIndex, int theCopyIndex) {
        return getTestCopy(the856TagIndex, theCopyIndex).getCallNumber();
    }
    
    /**
     * Unlike the barcode setters, a null or blank call number is accepted here.
     */
    public void setCopyCallNumber(int the856TagIndex, int theCopyIndex, String callNumber) throws Exception {
        // only site-owned eBooks can have call numbers set
        TestLegacyLanvalixEBookCopy mockCopy = getMockCopy(the856TagIndex, theCopyIndex);
        if (mockCopy.isOwnedByDistrict()) {
            throw new Exception("Cannot set call number on Lanvalix eBook copies owned by the district");
        }
        mockCopy.getTestCopy().setCallNumber(callNumber);
    }
    
    /**
     * Reads the UUID from the database join row, so the copy must have been added and checked out;
     * a missing row fails the test.
     */
    public String getCopyUUID(int the856TagIndex, int theCopyIndex) throws Exception {
        
        Long copyID = getCopyID(the856TagIndex, theCopyIndex);
        
        CopyEbookJoin copyEBookJoin = null;
        try {
            copyEBookJoin = CopyEbookJoin.findByPrimaryKey(copyID);
        } catch (FinderException ex) {
            Assert.fail("Could not locate Copy and/or CopyEBookJoin for copyID: " + copyID);
        }
        
        return copyEBookJoin.getUUID();
    }
    
    /**
     * Always throws, whatever value is passed.
     */
    public void setCopyUUID(int the856TagIndex, int theCopyIndex, String UUID) throws Exception {
        // never allowed: UUID values are created at the time the copy is checked out
        throw new Exception("UUID values must not be manually set; they are automatically created at the time the copy is checked out.");
    }
    
    /**
     * Reads the ID from the TestCopy that add() inserted.
     */
    public Long getCopyID(int the856TagIndex, int theCopyIndex) {
        return getTestCopy(the856TagIndex, theCopyIndex).getCopyID();
    }
    
    /**
     * Maps the position to a copy ID and back to the spec via findMockCopy; returns null for a
     * copy with no booking or when no spec matches.
     */
    public Long getLanvalixEBookBookingID(int the856TagIndex, int theCopyIndex) {
        Long lanvalixEBookBookingID = null;
        TestLegacyLanvalixEBookCopy mockCopy = findMockCopy(getCopyID(the856TagIndex, theCopyIndex));
        if (mockCopy != null) {
            lanvalixEBookBookingID = mockCopy.getLanvalixEBookBookingID();
        }
        return lanvalixEBookBookingID;
    }
    
    
  ////////////////////////////////////////////////////////////
  ///  download/read-on-line-related methods
  ////////////////////////////////////////////////////////////
  
    /*
     * Extract parameter from a URL
     * 
     * @params String strURL containing a HTTP URL 
     * 
     * @params String strParameter - name of the URL parameter (case-insensitive) that needs to be retrieved
     * 
     * @return String value of passed-in parameter, or empty string if not present
     */
    private String getURLParameter(String strURL, String strParameter) {
        String strValue = "";
        String strNormalizedURL = strURL.toLowerCase();
        String strNormalizedParameter = strParameter.toLowerCase() + "=";

        // The search is case-insensitive but the value is cut from the original string, so its
        // case is kept. Example: for "...&cust=123&ktsID=55&destinyMock=true" and "ktsid" the tail
        // "55&destinyMock=true" is cut at '&' to "55"; a value at the end of the URL is returned
        // whole, and "cust=&div=A" gives an empty string.
        int nIndex = strNormalizedURL.indexOf(strNormalizedParameter);

        if (nIndex != -1) {
            strValue = strURL.substring(nIndex + strNormalizedParameter.length(), strURL.length());
            nIndex = strValue.indexOf("&");
            if (nIndex > 0) {   // cut off the following parameters
                strValue = strValue.substring(0, nIndex);
            } else if (nIndex == 0) {
                strValue = "";
            }
        }
        return strValue;
    }
    
    public String buildExpectedPreviewURL(int the856TagIndex) throws Exception {

        return getLanvalixEBookURLFromBib(the856TagIndex); // for preview, the expected URL is simply the 856
    }
    
    /**
     * Needs the join row written by add() for the UUID; the UUID overloads below work without one.
     */
    public String buildExpectedDownloadURL(int the856TagIndex, int theCopyIndex) throws Exception {

        return implBuildExpectedURL(MOCK_DOWNLOAD_URL, the856TagIndex, getCopyUUID(the856TagIndex, theCopyIndex));
    }
    
    public String buildExpectedDownloadURLUsingUUID(int the856TagIndex, UUID uuid) {

        return implBuildExpectedURL(MOCK_DOWNLOAD_URL, the856TagIndex, uuid.toString());
    }

    public String buildExpectedReadOnlineURL(int the856TagIndex, int theCopyIndex) throws Exception {

        return implBuildExpectedURL(MOCK_READ_ONLINE_URL, the856TagIndex, getCopyUUID(the856TagIndex, theCopyIndex));
    }
    
    public String buildExpectedReadOnlineURLUsingUUID(int the856TagIndex, UUID uuid) {

        return implBuildExpectedURL(MOCK_READ_ONLINE_URL, the856TagIndex, uuid.toString());
    }
    
    /**
     * Example: a tag URL with cust=123, div=A and ktsID=55 plus UUID u gives MOCK_DOWNLOAD_URL +
     * "cust=123&div=A&ktsid=55&uuid=u", the same shape impl_addForMockTest stores on checked-out
     * copies.
     */
    private String implBuildExpectedURL(String baseURL, int the856TagIndex, String theUUIDString) {

        StringBuilder downloadURLBuilder = new StringBuilder();
        
        String the856URL = getLanvalixEBookURLFromBib(the856TagIndex);
        
        downloadURLBuilder.append(baseURL)
                          .append("cust=").append(getURLParameter(the856URL, "cust"))
                          .append("&div=").append(getURLParameter(the856URL, "div"))
                          .append("&ktsid=").append(getURLParameter(the856URL, "ktsid"))
                          .append("&uuid=").append(theUUIDString);
        
        return downloadURLBuilder.toString();
    }
    
    
  ////////////////////////////////////////////////////////////
  ///  methods implementing ITestWrapper/ITestBib interface functions
  ////////////////////////////////////////////////////////////
    
    @Override
    public void add(Long siteID, Connection conn) throws Exception {

        // The district config is read once to check the two shelf flags before either path runs.
        ConfigDistrict cd = ConfigDistrict.find();
        
        // all tests using these eBooks need onLanvalixShelf and IntegratedShelf set to the same value
        Assert.assertTrue("All tests using Legacy Lanvalix eBooks MUST have \"onLanvalixShelf\" set the same as \"IntegratedShelf\" in ConfigDistrict!", 
                cd.isOnLanvalixShelf() == cd.isIntegratedShelf());
        
        // Live objects use the fixed URL and prebuilt copies; mock objects need andAdd856 calls
        // and also post data to the mock servlet.
        if (isLiveTest()) {
            this.impl_addForLiveTest(siteID);
        } else {
            this.impl_addForMockTest(siteID);
        }
            
    }
    

    /**
     * Adds the bib with up to two fixed-URL 856s, the site tag first and then a "Destiny(0)"
     * district tag, mirroring the collection order made by the factory. It then records tag info,
     * inserts the copies and, for district copies, links the bib to library sites. No join rows,
     * bookings or mock data are created here.
     */
    private void impl_addForLiveTest(Long siteID) throws Exception {
        // 1) must have set site's customer number to the special Lanvalix eBook one
        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        Assert.assertEquals("Sites using live Lanvalix eBooks must set their customer number to 'TestLegacyLanvalixEBook.LIVE_TEST_CUSTOMER_NUMBER'", LIVE_TEST_CUSTOMER_NUMBER, cs.getCustomerNumber());
        
        // 2) add bib with one 856 for site copies and one 856 (site association 0) for district copies
        boolean hasSiteCopies = false;
        boolean hasDistrictCopies = false;
        // Scans every spec to decide which of the two tags to write.
        for (TestLegacyLanvalixEBookCopyCollection copyCollection : copyCollectionList) {
            ArrayList<TestLegacyLanvalixEBookCopy> copyList = copyCollection.getCopyList();
            for (TestLegacyLanvalixEBookCopy mockCopy : copyList) {
                if (mockCopy.isLiveDistrictCopy()) {
                    hasDistrictCopies = true;
                } else {
                    hasSiteCopies = true;
                }
            }
        }
        if (hasSiteCopies) {
            List subfields = new ArrayList();
            subfields.add(new Subfield('u', LIVE_TEST_URL));
            subfields.add(new Subfield('5', "Destiny(" + siteID.toString() + ")"));
            testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, ' ', ' ', subfields));
        }
        if (hasDistrictCopies) {
            List subfields = new ArrayList();
            subfields.add(new Subfield('u', LIVE_TEST_URL));
            subfields.add(new Subfield('5', "Destiny(0)"));
            testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(856, ' ', ' ', subfields));
        }
        
        // Tags must already be in testBib at this point; bibID is needed by every copy insert
        // below.
        this.bibID = EntityTestSetup.addBib(siteID, testBib);

        // sets mediaCircTypeID now that bib is added (site_bib association)
        if (testBib.mediaCircTypeID != null) {
            
            // Runs only when the bib carries a media circulation type, and applies it to the
            // adding site's SiteBib row.
            SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibID));
            sb.setMediaCircTypeID(testBib.mediaCircTypeID);            
            sb = EJBHelper.update(sb);
        }
        
        // record the added 856 tags
        if (hasSiteCopies) {
            // Recorded in the same site-then-district order as the tags were written, so tag and
            // collection indexes stay aligned.
            tag856List.add(new TestLegacyLanvalixEBook856Info(LIVE_TEST_URL, siteID, false));
        }
        if (hasDistrictCopies) {
            tag856List.add(new TestLegacyLanvalixEBook856Info(LIVE_TEST_URL, null, true));
        }
        
        // 3) add copies
        for (TestLegacyLanvalixEBookCopyCollection copyCollection : copyCollectionList) {
            ArrayList<TestLegacyLanvalixEBookCopy> copyList = copyCollection.getCopyList();
            for (TestLegacyLanvalixEBookCopy mockCopy : copyList) {
                TestCopy testCopy = mockCopy.getTestCopy();
                if (mockCopy.isLiveDistrictCopy()) {
                    // district copies have no site
                    testCopy.setSiteID(null);
                    // District copies are added with a null site and site copies with the adding
                    // site.
                    TestCopyHelper.addCopy(null, bibID, testCopy);
                } else {
                    testCopy.setSiteID(siteID);
                    TestCopyHelper.addCopy(siteID, bibID, testCopy);
                }
            }
        }
        
        // for district copies, attach the bib to every library site except the district media site
        if (hasDistrictCopies) {
            // Each library site whose type is not the district media type gets a SiteBib link to
            // this bib.
            Collection<ConfigSite> siteList = ConfigSite.findAll();
            for (ConfigSite configSite : siteList) {
                if (configSite.isLibrarySite() && !SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(configSite.getSiteTypeID())) {
                    TestBibHelper.attachSiteToBib(bibID, configSite.getSiteID());
                }
            }
        }
    }
    
    /**
     * Runs the recorded setup in order: insert the bib and drop the adding site's SiteBib row,
     * insert copies with URLs, checkouts, join rows and bookings per tag, set the media
     * circulation type, link district bibs to library sites, check the stored 856 site subfields
     * against tag856List, then post the collected mock customers to the servlet. A failure
     * part-way leaves the rows written so far in place.
     */
    private void impl_addForMockTest(Long siteID) throws Exception {
        
        Assert.assertTrue("You must call at least one .andAdd856 API to properly set up this object", this.andMethodsCalled);
        
        // 1) add bib, then drop the SiteBib row created for the adding site
        bibID = EntityTestSetup.addBib(siteID, this.testBib);
        // After this the adding site keeps no link unless the district step below adds one back; a
        // missing row is ignored.
        try {
            SiteBib theSiteBib = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibID));
            EJBHelper.delete(theSiteBib);
        } catch (FinderException fe) {
            // no SiteBib row to remove
        }
        
        // 2) add copies
        for (int i=0; i < copyCollectionList.size(); i++) {
            ArrayList<TestLegacyLanvalixEBookCopy> copyList = copyCollectionList.get(i).getCopyList();
            boolean isDistrictOwnedURL = this.tag856List.get(i).isDistrictOwned();
            boolean isMediaBib = false;
            
            // The bib is looked up again for each tag; isMediaBib is true when its stored
            // collection type equals 2.
            BibMaster bibMaster = BibMaster.findByPrimaryKey(testBib.getBibID());
            isMediaBib = bibMaster.collectionType == 2;
            
            for (TestLegacyLanvalixEBookCopy mockCopy : copyList) {
                TestCopy testCopy = mockCopy.getTestCopy();
                
                // in mock mode, copies are never live district copies
                mockCopy.setLiveDistrictCopy(false);
                // Ownership is finalized here from the tag, so the barcode and call-number guards
                // only see district ownership once add() has run.
                mockCopy.setOwnedByDistrict(isDistrictOwnedURL);
                
                // the copy's site is passed to addCopy separately
                Long copySiteID = testCopy.getSiteID();
                // The site is cleared after saving it, so addCopy receives it only through its
                // parameter; district copies carry a null site from impl_Add856.
                testCopy.setSiteID(null);
                
                //   a) set the mock download URL for copies checked out in Destiny
                if (!mockCopy.isAvailableInDestiny()) {
                    // Uses the UUID from the spec's constructor, the same value given to the join
                    // row below and, when the service has the copy checked out, to the mock
                    // service.
                    UUID theUUID = mockCopy.getUUID();
                    
                    String the856URL = getLanvalixEBookURLFromBib(mockCopy.getAssociatedURLIndex());
                    StringBuilder downloadURLBuilder = new StringBuilder();
                    
                    downloadURLBuilder.append(MOCK_DOWNLOAD_URL)
                                      .append("cust=").append(getURLParameter(the856URL, "cust"))
                                      .append("&div=").append(getURLParameter(the856URL, "div"))
                                      .append("&ktsid=").append(getURLParameter(the856URL, "ktsid"))
                                      .append("&uuid=").append(theUUID.toString());
        
                    // Every copy checked out in Destiny gets the download form of the URL,
                    // whatever its checkout method.
                    testCopy.setLanvalixEBookURL(downloadURLBuilder.toString());
                }
                
                //   b) add the copy
                if (isDistrictOwnedURL && isMediaBib && copySiteID == null) {
                    throw new Exception("District eBook copies cannot have booking on them");
                }
                // The copy ID read below for the checkout comes from the TestCopy inserted here.
                TestCopyHelper.addCopy(copySiteID, testBib.getBibID(), testCopy);

                //   c) do checkouts (direct and by booking) for appropriate copies
                if (!mockCopy.isAvailableInDestiny()) {
                    Long patronID = mockCopy.getPatronID();
                    Long copyID = testCopy.getCopyID();
                    
                    // The checkout uses the spec's due and out dates, so andSetDateOut and
                    // andSetDateDue must be called before add().
                    TestCircHelper.checkOutLanvalixEBookCopy_ForTestLegacyLanvalixEBookUseOnly(copyID, patronID, mockCopy.getDateDue(), mockCopy.getDateOut());
                    
                    // The join row gets the spec's UUID, checkout method and last-checked time; it
                    // is listed before add(null, null) so remove() deletes it even if later steps
                    // fail.
                    TestCopyEbookJoin copyEBookJoin = TestCopyEbookJoin.getInstance(copyID, mockCopy.getUUID(), mockCopy.getCheckoutMethod(), mockCopy.getDateLastChecked());
                    
                    copyEBookJoinList.add(copyEBookJoin);
                    copyEBookJoin.add(null, null);
                    
                    // add the booking row for copies checked out via a booking
                    if (mockCopy.isCheckedOutViaBooking()) {
                        Timestamp bookingStart = mockCopy.getBookingStart();
                        Timestamp bookingEnd = mockCopy.getBookingEnd();
                        
                        // The booking is created for the adding site, not the copy's site, and
                        // then tied to the copy; datePlaced is set to the booking start.
                        LanvalixEBookBooking booking = LanvalixEBookBooking.create(siteID, patronID, bibID, bookingStart, bookingEnd);
                        booking.setDatePlaced(bookingStart); // set to parameter for easier validation of when this row was supposedly created
                        booking.setCopyID(copyID);
                        
                        booking = EJBHelper.update(booking);
                        // Stored on the spec so validateCopy and getLanvalixEBookBookingID can
                        // find the booking row later.
                        mockCopy.setLanvalixEBookBookingID(booking.getLanvalixEBookBookingID());
                        
                        // turn on booking notifications for the patron
                        PatronVO patron = (PatronVO) EJBHelper.findByPK(PatronVO.class, patronID);
                        patron.getPreferredSitePatronVO().setLanvalixEBookBookingNotification(true);
                        EJBHelper.update(patron);
                        
                        // the booking row should be in state 7001
                        TestLegacyLanvalixEBookBooking.validateLanvalixEBookingsRowState(booking.getLanvalixEBookBookingID(), 7001);
                    }
                }
            }
        }
        
        // set mediaCircTypeID in SiteBib
        if (testBib.mediaCircTypeID != null) {
            SiteBib sb = SiteBib.findByPrimaryKey(new SiteBibPK(siteID, bibID));
            sb.setMediaCircTypeID(testBib.mediaCircTypeID);            
            sb = EJBHelper.update(sb);
        }
        
        
        // 3) if any 856 is district-owned, attach the bib to every library site except the district media site
        boolean addSiteBibAssociationsForDistrictEBook = false;
        // One district-owned tag is enough; the loop stops at the first.
        for (TestLegacyLanvalixEBook856Info info : this.tag856List) {
            if (info.isDistrictOwned()) {
                addSiteBibAssociationsForDistrictEBook = true;
                break;
            }
        }
        
        if (addSiteBibAssociationsForDistrictEBook) {
            
            Collection<ConfigSite> siteList = ConfigSite.findAll();
            for (ConfigSite cs : siteList) {
                if (cs.isLibrarySite() && !SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(cs.getSiteTypeID())) {
                    TestBibHelper.attachSiteToBib(bibID, cs.getSiteID());
                }
            }


        }
        
        // 4) validate that the site associations of the stored 856s are as added
        BibMaster bib = BibMaster.findByPrimaryKey(bibID);
        // Reads the stored MARC back and compares each 856 by position with tag856List. Example: a
        // tag added by andAdd856WithDestinyCustomerNumber for site 5 must hold exactly one
        // subfield "Destiny(5)"; a tag added without association must hold none.
        BibMarc marc = bib.retrieveMARCData();
        List tags = marc.getAllTags(856);
        int theNumberOfTags = tags.size();
        
        List<String> failureList = new ArrayList<String>();
        
        for (int i=0; i < theNumberOfTags; i++) {
            // The loop runs over the stored tags, so the bib must hold no more 856s than
            // tag856List has entries.
            impl_validateIndividual856TagSiteAssociation(tags, i, tag856List.get(i).getAssociatedSite(), failureList);
        }
        
        // Fails the test once, listing every mismatch together.
        outputSiteAssociationFailures(failureList);
        
        
        // 5) send the FDR mock data to the mock servlet
        StringBuilder payload = new StringBuilder();
        payload.append("<").append("add-mock-data-request").append(">\r\n");
        // Each distinct customer, with its titles and copies, is serialized into one add request.
        for (MockFDReBookCustomer customer : customerList) {
            payload.append(customer.toXML());
        }
        payload.append("</").append("add-mock-data-request").append(">\r\n");
        
        String request = HttpTestUtil.getTomcatURI() + "/mockebookservlet/ebooks/query";
        String response = URLHelper.downloadFromURLToStringByPOST(request, payload.toString(), "ISO-8859-1", 1)
                                   .trim(); // trim to remove newlines
        // Unlike the check-in and clear helpers, a bad reply here fails the test; the reply only
        // needs to contain the ok document.
        Assert.assertTrue("adding of mock data should have succeeded", StringHelper.contains(response, "<add-mock-data-response><status>ok</status></add-mock-data-response>"));
        
        // An explicitly set property is left alone, and remove() only clears a property created
        // here.
        if (autoManageLegacySystemProperty && System.getProperty(SYSTEM_PROPERTY_MOCK_SERVLET_HANDLES_BATCH_STATUS_REQUESTS) == null) {
            mockBatchStatusRequestProperty = TestSystemProperty.createGlobal(SYSTEM_PROPERTY_MOCK_SERVLET_HANDLES_BATCH_STATUS_REQUESTS, "X");
            mockBatchStatusRequestProperty.add();
        }
    }
    
    /**
     * Tears down in dependency order: the system property, then join rows, then copies (live
     * copies through liveCopyList, mock copies through the collections with their patron cleared
     * first), then the bib, and finally the mock servlet data. Each copy and bib step catches and
     * prints its own failure so later steps still run.
     */
    @Override
    public void remove() {

        if (mockBatchStatusRequestProperty != null) {
            mockBatchStatusRequestProperty.remove();
            mockBatchStatusRequestProperty = null;
        }
        
        for (TestCopyEbookJoin copyEBookJoin : copyEBookJoinList) {
            copyEBookJoin.remove();
        }

        if (isLiveTest()) {
            // for live tests, the copy collections are cleared and the live copies are removed instead
            copyCollectionList.clear();
            
            // liveCopyList stays null when both live counts were zero.
            if (liveCopyList != null) {
                for (TestCopy testLiveCopy : liveCopyList) {
                    try {
                        TestCopyHelper.removeCopy(testLiveCopy);
                    } catch (Exception ex) {
                        System.out.println("Was not able to remove copy (CopyID: " + testLiveCopy.getCopyID() + ") for TestLegacyLanvalixEBook - " + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }
        }
        
        for (TestLegacyLanvalixEBookCopyCollection copyCollection : copyCollectionList) {
            ArrayList<TestLegacyLanvalixEBookCopy> copyList = copyCollection.getCopyList();
            for (TestLegacyLanvalixEBookCopy copy : copyList) {
                TestCopy testCopy = copy.getTestCopy();
                
                // clear the copy's patron before removing the copy
                try {
                    // The copy is reloaded from the database so its patron link can be cleared
                    // before the copy is removed; a copy that is already gone is skipped quietly.
                    Copy realCopy = Copy.findByPrimaryKey(testCopy.getCopyID());
                    realCopy.setPatronID(null);
                    EJBHelper.update(realCopy);
                } catch (FinderException fe) {
                    // copy already removed
                } catch (BaseException be) {
                    System.out.println("Was not able to clear copy's patron field (CopyID: " + testCopy.getCopyID() + ") for TestLegacyLanvalixEBook - " + be.getMessage());
                    be.printStackTrace();
                }
                
                try {
                    TestCopyHelper.removeCopy(testCopy);
                } catch (Exception ex) {
                    System.out.println("Was not able to remove copy (CopyID: " + testCopy.getCopyID() + ") for TestLegacyLanvalixEBook - " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
        
        try {
            // bibID is still null if add() never ran; any failure is printed rather than thrown.
            TestBibHelper.removeBib(bibID);
        } catch (Exception ex) {
            System.out.println("Was not able to remove bib (BibID: " + bibID + ") for TestLegacyLanvalixEBook - " + ex.getMessage());
            ex.printStackTrace();
        }
        
        // Only mock objects posted servlet data, so only they clear it.
        if (!isLiveTest()) {
            clearMockData();
        }
    }
    
    @Override
    public String getCleanupName() {
        return "TestLegacyLanvalixEBook";
    }
    
    @Override
    public boolean isDistrictObject() {
        return false;
    }
    
    public void reloadFromEntity() throws Exception {
        // nothing to reload; this object is only used for adding
        return;
    }

    @Override
    public Long getBibID() { return this.bibID; }
    /**
     * Title and author pass straight through to testBib, the bib that add() inserts.
     */
    public String getTitle() { return this.testBib.getTitle(); }
    public void setTitle(String title) { this.testBib.setTitle(title); }
    public String getAuthor() { return this.testBib.getAuthor(); }
    public void setAuthor(String author) { this.testBib.setAuthor(author); }
    
    public TestBib getTestBib() { return this.testBib; }
    
    
    public String getKtsID() { return this.ktsID; }
    
    protected void setKtsID(String ktsID) { this.ktsID = ktsID; }
    
    protected boolean isLiveTest() { return this.liveTest; }
    
    protected void setLiveTest(boolean liveTest) { this.liveTest = liveTest; }
    
    
    
    /*
     * Performs site-bib association validation.
     */
    public void validateSiteBibAssociations(Connection conn, Long... siteIDs) throws Exception {
        validateSiteBibAssociationsForBib(conn, this.bibID, siteIDs);
    }

    /*
     * Performs site-bib association validation.
     */
    public static void validateSiteBibAssociationsForBib(Connection conn, Long bibID, Long... siteIDs) throws Exception {
        
        // each expected site must have exactly one row; any other site with a row is extra
        List<Long> siteIDsNotFound = new ArrayList<Long>();
        // Two passes: each expected site must have exactly one row, then every actual row's site
        // must be among the expected ones. Example: expecting 5 and 7 with rows at 5 and 9 fails
        // with "Didn't find associations at these sites: 7; Found extra associations at these
        // sites: 9". An empty expected list asserts that the bib has no SiteBib rows.
        List<Long> extraSiteIDsFound = new ArrayList<Long>();
        for (int i=0; i < siteIDs.length; i++) {
            // A site with two rows also counts as not found, since the count must equal 1.
            if (DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM SiteBib WHERE BibID = " + bibID + " AND SiteID = " + siteIDs[i]) != 1) {
                siteIDsNotFound.add(siteIDs[i]);
            }
        }
        
        List<Long> actualSiteBibAssociations = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT SiteID FROM SiteBib WHERE BibID = " + bibID);
        for (Long theSiteID : actualSiteBibAssociations) {
            boolean siteIDFound = false;
            for (int i=0; i < siteIDs.length; i++) {
                if (theSiteID.equals(siteIDs[i])) {
                    siteIDFound = true;
                    break;
                }
            }
            
            if (!siteIDFound) {
                extraSiteIDsFound.add(theSiteID);
            }
        }
        
        StringBuilder errorBuilder = new StringBuilder();
        if (siteIDsNotFound.size() > 0) {
            errorBuilder.append("Didn't find associations at these sites");
            for (int i=0; i < siteIDsNotFound.size(); i++) {
                if (i == 0) {
                    errorBuilder.append(": ");
                } else {
                    errorBuilder.append(", ");
                }
                errorBuilder.append(siteIDsNotFound.get(i));
            }
        }
        
        if (extraSiteIDsFound.size() > 0) {
            if (errorBuilder.length() > 0) {
                errorBuilder.append("; ");
            }
            errorBuilder.append("Found extra associations at these sites");
            for (int i=0; i < extraSiteIDsFound.size(); i++) {
                if (i == 0) {
                    errorBuilder.append(": ");
                } else {
                    errorBuilder.append(", ");
                }
                errorBuilder.append(extraSiteIDsFound.get(i));
            }
        }
        
        if (errorBuilder.length() > 0) {
            Assert.fail(errorBuilder.toString());
        }
    }
    
    /*
     * Performs validation against *all* 856 tags in the bib and the exact sequence and exact data values of the site 
     * associations are verified.
     */
    public void validate856TagSiteAssociations(Long... siteIDs) throws Exception {
        validate856TagSiteAssociationsForBib(this.bibID, siteIDs);
    }
    
    /*
     * Performs validation against *all* 856 tags in the bib and the exact sequence and exact data values of the site
     * associations are verified.
     */
    public static void validate856TagSiteAssociationsForBib(Long bibID, Long... siteIDs) throws Exception {
        BibMaster bib = BibMaster.findByPrimaryKey(bibID);
        BibMarc marc = bib.retrieveMARCData();
        
        List<String> failureList = new ArrayList<String>();
        
        List tags = marc.getAllTags(856);
        int theNumberOfTags = tags.size();
        
        // The count must match exactly, so every 856 in the bib needs an entry; a null entry means
        // no site-association subfield is expected.
        Assert.assertEquals("Must pass in proper count of expected site associations for each 856 tag", siteIDs.length, theNumberOfTags);
        
        for (int i=0; i < theNumberOfTags; i++) {
            impl_validateIndividual856TagSiteAssociation(tags, i, siteIDs[i], failureList);
        }

        outputSiteAssociationFailures(failureList);
    }

    /*
     * Performs validation against a specific single 856 tag identified by tagIndex856_ZeroBased; only the site association
     * is verified.
     */
    public void validateIndividual856TagSiteAssociation(int tagIndex856_ZeroBased, Long siteID) throws Exception {
        validateIndividual856TagSiteAssociationForBib(this.bibID, tagIndex856_ZeroBased, siteID);
    }
    
    /*
     * Performs validation against a specific single 856 tag identified by tagIndex856_ZeroBased; only the site association
     * is verified.
     */
    public static void validateIndividual856TagSiteAssociationForBib(Long bibID, int tagIndex856_ZeroBased, Long siteID) throws Exception {
        
        BibMaster bib = BibMaster.findByPrimaryKey(bibID);
        BibMarc marc = bib.retrieveMARCData();
        
        List<String> failureList = new ArrayList<String>();

        List tags = marc.getAllTags(856);
        
        // Only the indexed tag is checked, with the same rules as the bulk variant.
        impl_validateIndividual856TagSiteAssociation(tags, tagIndex856_ZeroBased, siteID, failureList);
        outputSiteAssociationFailures(failureList);
    }

    /**
     * Adds failure text instead of asserting, so callers can report every tag at once. With an
     * expected site, exactly one '5' subfield equal to Destiny(siteID), compared
     * case-insensitively, passes and none or several fail; with null expected, zero subfields
     * passes and one or more fail. Example: expected 0 with data "destiny(0)" passes.
     */
    @SuppressWarnings("unchecked")
    private static void impl_validateIndividual856TagSiteAssociation(List tags, int tagIndex856_ZeroBased, Long siteID, List<String> failureList) throws Exception {
        
        SubfieldTag tag = (SubfieldTag)tags.get(tagIndex856_ZeroBased);
        // Only subfields coded '5' are examined; the 'u' URL is not checked.
        List<Subfield> subfields = tag.getSubfields('5');
        int theNumberOfSubfields = subfields.size();
        
        if (siteID != null) {
            if (theNumberOfSubfields == 1) {
                String expectedSubfieldData = "Destiny(" + siteID + ")";
                String actualSubfieldData = subfields.get(0).getData();
                
                if (!expectedSubfieldData.equalsIgnoreCase(actualSubfieldData)) {
                    failureList.add("856 tag at index #" + tagIndex856_ZeroBased + " - site association subfield is incorrect.  Expected <" + expectedSubfieldData + ">, but was <" + actualSubfieldData + ">.");
                }
                
            } else if (theNumberOfSubfields < 1) {
                failureList.add("856 tag at index #" + tagIndex856_ZeroBased + " - no site association subfield found.  It should have one with Destiny(" + siteID.toString() + ")");
                
            } else {
                failureList.add("856 tag at index #" + tagIndex856_ZeroBased + " contains more than one site association subfield. It can at most contain one.");
                
            }
            
        } else {
            if (theNumberOfSubfields > 1) {
                failureList.add("856 tag at index #" + tagIndex856_ZeroBased + " contains more than one site association subfield. It can at most contain one.");
            } else if (theNumberOfSubfields == 1) {
                failureList.add("856 tag at index #" + tagIndex856_ZeroBased + " - should NOT have found site association.  Found one with " + subfields.get(0).getData());
            }
        }
    }
    

    /**
     * Builds one message with a count header and one bullet line per failure, then fails the test;
     * an empty list returns quietly.
     */
    private static void outputSiteAssociationFailures(List<String> failureList) {
        
        int theNumberOfFailures = failureList.size();
        if (theNumberOfFailures > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("Found ").append(theNumberOfFailures).append(" site association failures:\r\n");
            for (int i=0; i < theNumberOfFailures; i++) {
                builder.append("  * ").append(failureList.get(i)).append("\r\n");
            }
            
            Assert.fail(builder.toString());
        }
    }
    
    
  ////////////////////////////////////////////////////////////
  ///  PRIVATE HELPER METHODS
  ////////////////////////////////////////////////////////////
  
    private TestLegacyLanvalixEBookCopy findMockCopy(Long copyID) {
        
        // Linear search over every tag's copies by database copy ID; a null ID or no match returns
        // null.
        if (copyID != null) {
            for (TestLegacyLanvalixEBookCopyCollection copyCollection : copyCollectionList) {
                ArrayList<TestLegacyLanvalixEBookCopy> copyList = copyCollection.getCopyList();
                for (TestLegacyLanvalixEBookCopy mockCopy : copyList) {
                    TestCopy testCopy = mockCopy.getTestCopy();
                    if (copyID.equals(testCopy.getCopyID())) {
                        return mockCopy;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Parses the property and falls back to the default when it is missing or not a number
     * (Integer.parseInt throws NumberFormatException for both) or lies outside the inclusive
     * bounds. Example: with default 45 and bounds 1..MAX_VALUE, "0" and "abc" both give 45, while
     * "30" gives 30.
     */
    private static int getSystemPropertyIntValue(String propertyKey, int defaultValue, int minimumAllowedValue, int maximumAllowedValue) {
        
        int theValue = defaultValue;
        try {
            theValue = Integer.parseInt(System.getProperty(propertyKey));
            if (theValue < minimumAllowedValue || theValue > maximumAllowedValue) {
                theValue = defaultValue;
            }
        } catch (NumberFormatException ex) {
            theValue = defaultValue;
        }
        
        return theValue;
    }
    
    
  ////////////////////////////////////////////////////////////
  ///  validateCopy API
  ////////////////////////////////////////////////////////////
  

    public enum CopyCheckedRecently { NO, YES }
    
    /**
     * Expectation for a checked-out copy: patron and checkout method are required, while the
     * recently-checked flag and day-level date checks are opt-in through the and* setters. Unset
     * dates only require the database values to be non-null.
     */
    public static class ValidateCopyCheckedOut {
        private ITestPatron testPatron = null;
        private Long checkoutMethod = null;
        /**
         * Set only by andSetCopyCheckedRecently; while it is false the copyCheckedRecently value
         * is ignored.
         */
        private boolean checkCopyCheckCheckedRecently = false;
        private CopyCheckedRecently copyCheckedRecently;
        
        private Timestamp dateOut = null; // if supplied, the day of the date out is checked
        private Timestamp dateDue = null; // if supplied, the day of the date due is checked

        
        /**
         * The primitive method value is boxed into the Long field, so it is never null when built
         * through this constructor.
         */
        public ValidateCopyCheckedOut(ITestPatron testPatron, long LanvalixEBookSpecs_CheckoutMethod) {
            setTestPatron(testPatron);
            setCheckCopyCheckedRecently(false);
            setDateOut(null);
            setDateDue(null);
            setCheckoutMethod(LanvalixEBookSpecs_CheckoutMethod);
        }
        /**
         * Leaves every field at its default, including a null checkout method, which
         * impl_validateCopy rejects for checked-out copies that have a join row.
         */
        protected ValidateCopyCheckedOut() {
            
        }
        
        protected ITestPatron getTestPatron() {
            return testPatron;
        }
        protected void setTestPatron(ITestPatron testPatron) {
            this.testPatron = testPatron;
        }
        
        protected Long getCheckoutMethod() {
            return checkoutMethod;
        }
        protected void setCheckoutMethod(Long checkoutMethod) {
            this.checkoutMethod = checkoutMethod;
        }
        
        protected boolean shouldCheckCopyCheckedRecently() {
            return checkCopyCheckCheckedRecently;
        }
        protected void setCheckCopyCheckedRecently(boolean checkCopyCheckedRecently) {
            this.checkCopyCheckCheckedRecently = checkCopyCheckedRecently;
        }
        
        protected CopyCheckedRecently getCopyCheckedRecently() {
            return copyCheckedRecently;
        }
        protected void setCopyCheckedRecently(CopyCheckedRecently copyCheckedRecently) {
            this.copyCheckedRecently = copyCheckedRecently;
        }

        protected Timestamp getDateOut() {
            return dateOut;
        }
        protected void setDateOut(Timestamp dateOut) {
            this.dateOut = dateOut;
        }

        protected Timestamp getDateDue() {
            return dateDue;
        }
        protected void setDateDue(Timestamp dateDue) {
            this.dateDue = dateDue;
        }
        

        /**
         * Turns the recently-checked comparison on and records which outcome is expected.
         */
        public ValidateCopyCheckedOut andSetCopyCheckedRecently(CopyCheckedRecently copyCheckedRecently) {
            this.setCheckCopyCheckedRecently(true);
            this.setCopyCheckedRecently(copyCheckedRecently);
            return this;
        }
              
        public ValidateCopyCheckedOut andSetDateOut(Timestamp dateOut) {
            this.setDateOut(dateOut);
            return this;
        }
        
        public ValidateCopyCheckedOut andSetDateDue(Timestamp dateDue) {
            this.setDateDue(dateDue);
            return this;
        }
        
    }
    
    // nothing needs to be set on this object
    protected static class ValidateCopyNotCheckedOut {
        public ValidateCopyNotCheckedOut() { }
    }
    
    public static ValidateCopyCheckedOut buildValidateCopyCheckedOut(ITestPatron testPatron, long LanvalixEBookSpecs_CheckoutMethod) {
        return new ValidateCopyCheckedOut(testPatron, LanvalixEBookSpecs_CheckoutMethod);
    }
    
    public static ValidateCopyNotCheckedOut buildValidateCopyNotCheckedOut() {
        return new ValidateCopyNotCheckedOut();
    }
    
    /**
     * Resolves the position to a copy ID and unpacks the expectation into impl_validateCopy.
     */
    public void validateCopy(int the856TagIndex, int theCopyIndex, ValidateCopyCheckedOut expectedCheckedOutInfo) throws Exception {
        
        impl_validateCopy(getCopyID(the856TagIndex, theCopyIndex), 
                          expectedCheckedOutInfo.getTestPatron(), 
                          expectedCheckedOutInfo.getCheckoutMethod(), 
                          expectedCheckedOutInfo.shouldCheckCopyCheckedRecently(),
                          expectedCheckedOutInfo.getCopyCheckedRecently(),
                          expectedCheckedOutInfo.getDateOut(), 
                          expectedCheckedOutInfo.getDateDue());
    }
    
    /**
     * Passes a null patron, which selects the not-checked-out branch, with the recently-checked
     * check off.
     */
    public void validateCopy(int the856TagIndex, int theCopyIndex, ValidateCopyNotCheckedOut notCheckedOut) throws Exception {
        
        impl_validateCopy(getCopyID(the856TagIndex, theCopyIndex), null, null, false, CopyCheckedRecently.NO, null, null);
    }
    
    /**
     * Compares the database copy with the expectation. A null patron means the copy must carry no
     * patron, dates or URL and have no join row, and a booking copy must also have lost its
     * booking row. Otherwise the patron, the days of date out and due, a non-blank URL, the join
     * row's checkout method, its UUID in the URL and optionally its recency are checked, and a
     * booking copy's row state is validated.
     */
    private void impl_validateCopy(Long copyID, ITestPatron patron_NullForNotCheckedOut, Long checkoutMethod, 
                              boolean validateCheckedRecently, 
                              CopyCheckedRecently copyCheckedRecently,
                              Timestamp expectedDateOut, Timestamp expectedDateDue) throws Exception {
        
        Copy databaseCopy = Copy.findByPrimaryKey(copyID);
        // The spec is found by copy ID, so the copy must belong to this object.
        TestLegacyLanvalixEBookCopy mockCopy = findMockCopy(copyID);
        
        
        if (patron_NullForNotCheckedOut == null) {

            Assert.assertNull("copyID: " + copyID + " should not be checked out to patron", 
                              databaseCopy.getPatronID());
            Assert.assertNull("copyID: " + copyID + " should not have date out", 
                              databaseCopy.getDateOut());
            Assert.assertNull("copyID: " + copyID + " should not have date due", 
                              databaseCopy.getDateDue());
            // Asking for a recency check on a copy expected to be checked in fails the test.
            Assert.assertFalse("Cannot validate 'recently checked' if copy not checked out.  copyID: " + copyID, validateCheckedRecently);
            Assert.assertNull("copyID: " + copyID + " should not have download URL", 
                              databaseCopy.getLanvalixEBookURL());
            
            try {
                CopyEbookJoin.findByPrimaryKey(copyID);
                Assert.fail("should NOT have CopyEBookJoin row when copy is not checked out. copyID: " + copyID);
            } catch (FinderException fe) {
                // expected: no CopyEBookJoin row when the copy is not checked out
            }


            if (mockCopy.isCheckedOutViaBooking()) {
                Long lanvalixEBookBookingID = mockCopy.getLanvalixEBookBookingID();
                try {
                    LanvalixEBookBooking.findByPrimaryKey(lanvalixEBookBookingID);
                    Assert.fail("Should NOT have a LanvalixEBookBookingRow for a copy that is now checked in.  CopyID: " + copyID + ", LanvalixEBookBookingID: " + lanvalixEBookBookingID);
                } catch (FinderException fe) {
                    // expected: booking row is gone
                }
            }
            
        } else {
           
            Assert.assertEquals("patron ID for copyID: " + copyID, 
                                patron_NullForNotCheckedOut.getPatronID(), 
                                databaseCopy.getPatronID());
            if (expectedDateOut != null) {
                // Dates compare at day level: an expected 10:00 and a stored 16:30 on the same day
                // match.
                Assert.assertEquals("copyID: " + copyID + " date out", 
                                    TimestampHelper.setToFirstSecondOfDay(expectedDateOut), 
                                    TimestampHelper.setToFirstSecondOfDay(databaseCopy.getDateOut()));
            } else {
                Assert.assertNotNull("copyID: " + copyID + " date out", 
                                     databaseCopy.getDateOut());
            }
            
            if (expectedDateDue != null) {
                Assert.assertEquals("copyID: " + copyID + " date due", 
                                    TimestampHelper.setToFirstSecondOfDay(expectedDateDue),
                                    TimestampHelper.setToFirstSecondOfDay(databaseCopy.getDateDue()));
            } else {
                Assert.assertNotNull("copyID: " + copyID + " date due", 
                                     databaseCopy.getDateDue());
            }
            
            Assert.assertFalse("copyID: " + copyID + " should have download URL", 
                               StringHelper.isEmptyOrWhitespace(databaseCopy.getLanvalixEBookURL()));
                
            // now deal with the specifics of CopyEBookJoin and uuid and dateLastChecked
            
            // only collection types 0 and 2 use CopyEBookJoin rows for checked-out copies
            if (databaseCopy.getCollectionType() != 0 && databaseCopy.getCollectionType() != 2) {
                try {
                    CopyEbookJoin.findByPrimaryKey(copyID);
                    Assert.fail("Only LM/MM copies use CopyEBookJoin rows when copy is checked out. copyID: " + copyID);
                } catch (FinderException fe) {
                    // expected: no CopyEBookJoin row for other collection types
                }
            } else {

                try {
                    CopyEbookJoin copyEBookJoin = CopyEbookJoin.findByPrimaryKey(copyID);
                
                    String theUUID = copyEBookJoin.getUUID();
                    Assert.assertNotNull("expected checkout method must be supplied when copy is checked out", checkoutMethod);
                    Long actualCheckoutMethod = copyEBookJoin.getCheckoutMethod();
                    // An expected 1 requires a stored 1, and any other expected value requires 0;
                    // the failure text names the stored value or marks it unknown.
                    if (checkoutMethod.longValue() == 1L) { // read online
                        if (actualCheckoutMethod == null) {
                            Assert.fail("CopyEBookJoin row should have checkout method of 'Read Online' but was null.");
                        } else if (actualCheckoutMethod.longValue() != 1L) {
                            Assert.fail("CopyEBookJoin row should have checkout method of 'Read Online' but was " + 
                                        (actualCheckoutMethod.longValue() == 0L ? "'Download'" : "'<UNKNOWN VALUE " + actualCheckoutMethod.toString() + ">'"));
                        }
                    } else { // download
                        if (actualCheckoutMethod == null) {
                            Assert.fail("CopyEBookJoin row should have checkout method of 'Download' but was null.");
                        } else if (actualCheckoutMethod.longValue() != 0L) {
                            Assert.fail("CopyEBookJoin row should have checkout method of 'Download' but was " + 
                                        (actualCheckoutMethod.longValue() == 1L ? "'Read Online'" : "'<UNKNOWN VALUE: " + actualCheckoutMethod.toString() + ">'"));
                        }
                    }
                    
                    
                    // Live URLs come from the remote service and are checked by fixed fragments:
                    // the read-online form must contain books/<ktsID>?resv, and the download form
                    // must contain /fcs/ebook.fdr and assetRef=<ktsID>.
                    if (this.isLiveTest()) {
                        String downloadURL = databaseCopy.getLanvalixEBookURL();
                        if (actualCheckoutMethod.longValue() == 1L) {
                            Assert.assertTrue("download URL should be from FDR, but got '" + downloadURL + "' instead", StringHelper.contains(downloadURL, "books/" + this.getKtsID() + "?resv"));
                        } else {
                            Assert.assertTrue("download URL should be from FDR, but got '" + downloadURL + "' instead", StringHelper.contains(downloadURL, "/fcs/ebook.fdr"));
                            Assert.assertTrue("download URL should contain proper ktsID (assetRef) of " + this.getKtsID() + ", but got '" + downloadURL + "' instead", StringHelper.contains(downloadURL, "assetRef=" + this.getKtsID()));
                        }
                        
                        Assert.assertNotNull("UUID should be set", theUUID);
                        
                    } else {
                        // mock download URLs carry the copy's UUID
                        Assert.assertTrue("copyID: " + copyID + " download URL should have a UUID of " + theUUID + ".  URL: " + databaseCopy.getLanvalixEBookURL(), StringHelper.contains(databaseCopy.getLanvalixEBookURL(), theUUID));
                    }
                    
                    if (validateCheckedRecently) {
                        // The threshold in minutes comes from
                        // BATCH_STATUS_REQUESTS_MINUTES_THRESHOLD, defaulting to 45 with a minimum
                        // of 1.
                        int minutesThreshold = getSystemPropertyIntValue("BATCH_STATUS_REQUESTS_MINUTES_THRESHOLD", 
                                                                         45, 
                                                                         1, 
                                                                         Integer.MAX_VALUE);
                        
                        Timestamp thresholdDate = TimestampHelper.addMinutes(TimestampHelper.getNow(), -minutesThreshold);
                        Timestamp dateLastChecked = copyEBookJoin.getDateLastChecked();
                        // A copy counts as recently checked when its last-checked time is no older
                        // than now minus the threshold. Example: with 45 minutes, a copy added
                        // with the default time one hour back is not recent, one checked 10
                        // minutes ago is, and a null time never is.
                        boolean recentlyChecked = dateLastChecked != null && !copyEBookJoin.getDateLastChecked().before(thresholdDate);
                        
                        if (copyCheckedRecently == CopyCheckedRecently.YES) {
                            Assert.assertTrue("CopyEBookJoin row should have been recently checked. copyID: " + copyID, recentlyChecked);
                            
                        } else {
                            Assert.assertFalse("CopyEBookJoin row should NOT have been recently checked. copyID: " + copyID, recentlyChecked);
                        }
                    }
                    
                } catch (FinderException ex) {
                    Assert.fail("should have a CopyEBookJoin row when the copy is checked out.  copyID: " + copyID);
                }
            }

            // look for the booking if it was made with one
            if (mockCopy.isCheckedOutViaBooking()) {
                TestLegacyLanvalixEBookBooking.validateLanvalixEBookingsRowState(mockCopy.getLanvalixEBookBookingID(), 7001);
            }
        }
        
    }
    
    
  ////////////////////////////////////////////////////////////
  ///  helper methods for doing download/read-online -- not for TestCases, just for test validation
  ////////////////////////////////////////////////////////////
    
    /*
     * This assumes that the copy was already downloaded or read online successfully. 
     */
    public static void checkInCopyViaEBookReader(Long copyID) throws Exception {
        
        // Unlike checkInLanvalixEBookViaEBookReader, this leaves the join row's last-checked date
        // unchanged and turns a missing row or a blank UUID into a test failure.
        CopyEbookJoin copyEBookJoin = null;
        
        try {
            copyEBookJoin = CopyEbookJoin.findByPrimaryKey(copyID);
        } catch (FinderException ex) {
            Assert.fail("Copy: " + copyID + " is not checked out.  Are you using the TestLegacyLanvalixEBook object?");
        }
        
        // first, we need to get the UUID which was used when downloading
        String theUUID = copyEBookJoin.getUUID();
        if (StringHelper.isEmptyOrWhitespace(theUUID)) {
            Assert.fail("Copy: " + copyID + " is not checked out (no UUID found in CopyEBookJoin).  Are you using the TestLegacyLanvalixEBook object?");
        }
        
        StringBuilder payload = new StringBuilder();
        payload.append("<").append("ebook-reader-checkin-request").append(">\r\n");
        payload.append("<uuid>").append(theUUID).append("</uuid>\r\n");
        payload.append("</").append("ebook-reader-checkin-request").append(">\r\n");
        
        String request = HttpTestUtil.getTomcatURI() + "/mockebookservlet/ebooks/query";
        // The reply only has to contain the ok document, not equal it.
        String response = URLHelper.downloadFromURLToStringByPOST(request, payload.toString(), "ISO-8859-1", 1);
        response = response.trim(); // trim to remove newlines
        // This variant fails the test when the servlet does not answer ok.
        // checkInLanvalixEBookViaEBookReader only prints in that case.
        Assert.assertTrue("early checkin of copyID: " + copyID + " should have succeeded", StringHelper.contains(response, "<ebook-reader-checkin-response><status>ok</status></ebook-reader-checkin-response>"));
    }
}
