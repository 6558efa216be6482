package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.Location;
import com.lanvalix.fsc.destiny.entity.ejb3.LocationVO;
import com.lanvalix.fsc.destiny.util.AlphaCounter;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCanBeCheckedOutTo;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

/**
 * Represents a Location. Locations are basically the 'shelving', library,
 * building, or room location of some units. e.g. "Encyclopedia", "Reading
 * Rats", or "Miscellaneous". This object is not intended to be used to check
 * the location in / out.
 */
public abstract class TestLocation extends LocationVO implements
        ITestWrapper, ITestCanBeCheckedOutTo, ITestCheckboxLimiterValue {

    /**
     * Bit flags, combined with |. createArray tests each bit on its own.
     */
    public static final int OPTION_NONE = 0x0000;
    public static final int OPTION_ORDER_BY_NAME = 0x0001;
    public static final int OPTION_ORDER_DESC = 0x0002;
    public static final int OPTION_WITH_BARCODE = 0x0004;
    /**
     * Drops the random name suffix and uses counter barcodes. It affects names only together with
     * OPTION_ORDER_BY_NAME.
     */
    public static final int OPTION_NORANDOM = 0x0008;

    public static final int OPTION_ORDER_BY_NAME_DESC =
            OPTION_ORDER_BY_NAME |
                    OPTION_ORDER_DESC;

    public static final int OPTION_ORDER_BY_NAME_WITH_BARCODE =
            OPTION_ORDER_BY_NAME |
                    OPTION_WITH_BARCODE;

    /**
     * order by name, order descending, with barcode
     */
    public static final int OPTION_ORDER_BY_NAME_DESC_WITH_BARCODE =
            (OPTION_ORDER_BY_NAME |
                    OPTION_ORDER_DESC |
                    OPTION_WITH_BARCODE);

    /*
     * This is a special location that's truly a hard coded concept in the
     * application; it does not reside in the copy table as a LocationID, but
     * instead as null.
     */
    public static final TestLocation UNDEFINED =
            (TestLocation) EJBHelper.getVO(TestLocation.class);
    static {
        // Shared by every caller, so changes to it are seen everywhere. Its null ID matches copies
        // that have no location.
        UNDEFINED.setLocationID(null);
        UNDEFINED.setName("Undefined");
    }

    /**
     * Make a location without a name or barcode, where the name is random
     */
    public static TestLocation getInstance() throws BaseException {
        return getInstance(null, null);
    }

    /**
     * Make a location with a name and no barcode
     */
    public static TestLocation getInstance(String name) throws BaseException {
        return getInstance(name, null);
    }

    /**
     * Make a location with a name and a barcode
     */
    public static TestLocation getInstance(String name, String barcode) throws BaseException {
        // A null name becomes 10 random characters. The barcode may stay null.
        TestLocation loc =
                (TestLocation) EJBHelper.getVO(TestLocation.class);
        loc.setBarcode(barcode);
        if (name == null)
            loc.setName(RandomHelper.getChars(10));
        else
            loc.setName(name);
        return loc;
    }

    public String getBarcodeMachine() throws Exception {
        Barcode newBarcode = new Barcode(getBarcode(), 5,
                Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        // Example: a sortable value "AB 12" becomes "*AB=12*".
        return '*' + newBarcode.getSortable().replace(' ', '=') + '*';
    }

    public void add(Long siteID, Connection conn) throws Exception {
        // The site must be set before createLocation reads this VO. The copy-back then brings in
        // the generated location ID.
        setSiteID(siteID);
        Location l = Location.createLocation(this);
        EntityHelper.copyPropertiesForTestingOnly(this, l);
    }

    /**
     * Set all copy locations to null that use *this* Location.
     */
    private void removeThisLocationFromCopies() {
        // Detaches copies first so no copy still points at this location after it is deleted.
        // Errors are only printed, and remove carries on.
        Connection conn = null;
        try {
            conn = new PooledConnection();
            DbUtil.executeUpdate(conn,
                    "UPDATE Copy SET LocationID = null WHERE LocationID = " +
                            getLocationID());
            // The SQL bypasses the entity layer, so cached Copy entities would otherwise keep the
            // old LocationID.
            EJBHelper.invalidateEntityCache(Copy.class);
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        } finally {
            DbUtil.closeNoThrow(conn);
        }

    }

    public void remove() {
        try {
            removeThisLocationFromCopies();
            // Existence check: a location that is already gone ends in the EJB3FinderException
            // branch and is not deleted again.
            Location.findByPrimaryKey(getLocationID());
            EJBHelper.delete(this);
        } catch (EJB3FinderException ex) {
            // consume - already deleted
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void reloadFromEntity() throws Exception {
        Location l = (Location) EJBHelper.findByPK(Location.class,
                getLocationID());
        EntityHelper.copyPropertiesForTestingOnly(this, l);
    }

    public Long getPrimaryKey() {
        return this.getLocationID();
    }


    public String getCleanupName() {
        return "Textbook Location";
    }

    public static TestLocation[] createArray(int numberOfItems)
            throws BaseException {
        return createArray(numberOfItems, OPTION_NONE);
    }

    public static TestLocation[] createArray(String[] locationNames) throws BaseException {
        TestLocation[] locations = createArray(locationNames.length, OPTION_NONE);
        for (int i = 0; i < locationNames.length; i++) {
            locations[i].setName(locationNames[i]);
        }
        return locations;
    }

    /**
     * Creates an array of locations according to the specified "options"
     * OPTIONS_NONE - not a special case, just do reasonable defaults options|4 -
     * add barcode to locations created options|1 - sort the locations by name
     * options|3 - sort in descending order by name instead of normal asc order
     */
    public static TestLocation[] createArray(int numberOfItems, int options)
            throws BaseException {
        // Each flag is tested independently, so any combination of options is accepted.
        boolean withBarcodes = (options & OPTION_WITH_BARCODE) > 0,
                orderByName = (options & OPTION_ORDER_BY_NAME) > 0,
                orderDesc = (options & OPTION_ORDER_DESC) > 0,
                noRandom = (options & OPTION_NORANDOM) > 0;
        AlphaCounter ac = null;
        AlphaCounter barcodeCounter = new AlphaCounter(1);
        if (orderByName) {
            // counters generate the ordered name and barcode sequences
            if (orderDesc) {
                // Descending starts one past the count and steps down with prev(), mirroring
                // ascending next() from 1, so names come out in reverse order.
                ac = new AlphaCounter(numberOfItems + 1);
                barcodeCounter = new AlphaCounter(numberOfItems + 1);
            } else {
                ac = new AlphaCounter(1);
                barcodeCounter = new AlphaCounter(1);
            }
        }
        TestLocation[] l = new TestLocation[numberOfItems];
        // prefix is the whole name. When it stays null, getInstance picks a random name.
        String prefix = null;
        for (int i = 0; i < l.length; i++) {
            prefix = null;
            // The random suffix comes after the counter value, so ordering by name is decided by
            // the counter.
            String suffix = noRandom?"":(" " + RandomHelper.getChars(10));
            if (orderByName) {
                if (orderDesc)
                    prefix = "L" + ac.prev() + suffix;
                else
                    prefix = "L" + ac.next() + suffix;
            }
            // get a barcode
            if (withBarcodes) {
                // With OPTION_NORANDOM the barcodes come from barcodeCounter, which always exists.
                String barcode = noRandom?("X"+barcodeCounter.next()):(RandomHelper.getBarcode("XXXXX", 4));
                l[i] = TestLocation.getInstance(prefix, barcode);
            }
            // don't get a barcode
            else {
                l[i] = TestLocation.getInstance(prefix);
            }

        }
        return l;
    }

    public boolean isDistrictObject() {
        return false;
    }

    /**
     * Deletes every location for all sites through the admin connection. The entity cache is
     * cleared because raw SQL bypasses it.
     */
    public static void removeAllLocations() throws Exception {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM Location");
            EJBHelper.invalidateEntityCache(Location.class);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.entity.data.ITestCheckboxLimiterValue#gimmeCheckboxLimiterID()
     */
    public Long gimmeCheckboxLimiterID() {
        return this.getLocationID();
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.entity.data.ITestCheckboxLimiterValue#gimmeCheckboxLimiterName()
     */
    public String gimmeCheckboxLimiterName() {
        return this.getName();
    }

    /**
     * Removes the locations with the given IDs
     * @param locations
     * @throws Exception
     */
    public static void removeLocations(Long[] locations) throws Exception {
        if (locations != null) {
            for (int i = 0; i < locations.length; i++) {
                removeLocation(locations[i]);
            }
        }
    }
    /**
     * Removes a location using the ID
     * @param locationID
     * @throws Exception
     */
    public static void removeLocation(Long locationID) throws Exception {
        // A null ID is ignored. A location that no longer exists is treated as already deleted.
        if (locationID != null) {
            try {
                Location.findByPrimaryKey(locationID);
                EJBHelper.delete(Location.class, locationID);
            } catch (EJB3FinderException ex) {
                // consume - already deleted
            }
        }
    }

    public static Long addLocation(Long siteID, String name)
            throws Exception {
        // The caller owns cleanup of the new location, for example through removeLocation.
        Location location = Location.createLocation(siteID, name);
        return location.getLocationID();
    }
}
