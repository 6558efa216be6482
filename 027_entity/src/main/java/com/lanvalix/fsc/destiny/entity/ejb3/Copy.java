/*
 * Persists one copy row whose collection type picks its sub-entity (CopyLibrary, CopyTextbook or
 * CopyAsset) and its barcode type. The create overloads run doCreate. It derives fields from the
 * BibMaster, checks for a duplicate barcode under a per-site SyncManager lock and inserts the row;
 * the public overloads then add the sub-entity. JPA callbacks default the currency unit and
 * validate a changed circ type or site in preUpdate. In postUpdate they write the separately
 * stored eBook URL, save the sub-entity and release the barcode lock. Snapshots of the original
 * circ type and site let those callbacks detect change. Static finders build SQL or run named
 * queries.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.state.StateSyncFactory;
import com.lanvalix.fsc.destiny.entity.state.StateSyncHandler;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.ejb3.EJB3UtilBean;
import com.lanvalix.fsc.destiny.util.filters.BarcodeFilter;
import com.lanvalix.fsc.destiny.util.filters.BarcodeFilterFactory;
import com.lanvalix.fsc.destiny.util.xml.CopyAssetXML;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.DirtyOverridable;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import com.lanvalix.fsc.jbosshelper.sync.SyncManager;

import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.HibernateException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Each named query is run by a finder below through EJBHelper.findAll with a map whose keys must
 * match the :parameter names; findByBibIDSiteID, for example, puts bibID and siteID.
 * findAllCopiesByBarcode expects the sortable form of the barcode, which its callers compute
 * before running it.
 */
@NamedQueries({
        @NamedQuery(name = "Copy.findAllCopiesByBarcode", query = "FROM Copy WHERE collectionType = :collectionType AND sortableCopyBarcode = :sortableCopyBarcode ORDER BY copyID"),
        @NamedQuery(name = "Copy.findCopiesBySiteID", query = "FROM Copy WHERE siteID = :siteID"),
        @NamedQuery(name = "Copy.findTemporaryCopiesBySiteID", query = "FROM Copy WHERE siteID = :siteID AND temporary > 0"),
        @NamedQuery(name = "Copy.findByCircTypeID", query = "FROM Copy WHERE circTypeID = :circTypeID"),
        @NamedQuery(name = "Copy.findByBibID", query = "FROM Copy WHERE bibID = :bibID ORDER BY copyID"),
        @NamedQuery(name = "Copy.findByBibIDSiteID", query = "FROM Copy WHERE bibID = :bibID AND siteID = :siteID ORDER BY copyID"),
        @NamedQuery(name = "Copy.findCopiesAssociatedWithPatron", query = "FROM Copy WHERE patronID = :patronID"),
        @NamedQuery(name = "Copy.findCopiesAssociatedWithSitePatron", query = "FROM Copy WHERE patronID = :patronID AND siteID = :siteID"),
        @NamedQuery(name = "Copy.findCopiesByLocationID", query = "FROM Copy WHERE locationID = :locationID ORDER BY copyID"),
        @NamedQuery(name = "Copy.findCopiesByBibID", query = "FROM Copy WHERE bibID = :bibID"),
        @NamedQuery(name = "Copy.findDistrictLanvalixEbooks", query = "FROM Copy WHERE bibID = :bibID AND lanvalixEBook = 1 AND siteID IS NULL") })
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.LARGE)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = @Parameter(name = "seqName", value = "sCopyID"))
@Table(name = "Copy")
public class Copy extends ConsortiumEntity implements MergeTransients<Copy>, DirtyOverridable {

    // Name of the system property read by getReceiveLockWaitTimeMillis; Long.getLong returns the
    // default below when the property is absent or is not a valid long.
    public static final String COPY_BARCODE_LOCK_WAIT_MILLIS = "COPY_BARCODE_LOCK_WAIT_MILLIS";

    // 10 * 1000 gives 10000 milliseconds, passed to SyncManager.acquireSync as the wait time
    // whenever the barcode lock is taken.
    public static final long DEFAULT_COPY_BARCODE_LOCK_WAIT_MILLIS = (long) (10 * 1000);

    // Name of the system property read by getReceiveLockHoldTimeMillis, with the same fallback to
    // the default when it is unset or unparsable.
    public static final String COPY_BARCODE_LOCK_HOLD_MILLIS = "COPY_BARCODE_LOCK_HOLD_MILLIS";

    // Also 10000 milliseconds; passed as the hold time in every acquireSync call on the barcode
    // lock in this class.
    public static final long DEFAULT_COPY_BARCODE_LOCK_HOLD_MILLIS = (long) (10 * 1000);

    private static final long serialVersionUID = 1L;

    private static final DestinyLogger logger = new DestinyLogger("Copy", Copy.class);

    // Database persisted fields
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long copyID;
    // Null for district-level copies; several finders then use SiteID IS NULL, and
    // getAssignCopyBarcodeLockKey uses 0 in its place.
    private Long siteID;
    private Long bibID;
    // Changed through setStatus, which stamps dateLost when the value changes to 200 or 201.
    private long status;
    private Timestamp dateWithdrawn;
    private Long circTypeID;
    // Display form of the barcode; setCopyBarcode keeps it and sortableCopyBarcode in step, and
    // the duplicate checks compare only the sortable form.
    private String copyBarcode;
    private String sortableCopyBarcode;
    // setCallNumber derives callNumberPrefix, deweyNumber and sortableCallNumber from this value
    // and leaves all of them alone for textbook copies.
    private String callNumber;
    private String callNumberPrefix;
    private BigDecimal deweyNumber;
    private String sortableCallNumber;
    private Timestamp created;
    private Timestamp updated;
    private Timestamp acquired;
    private Long price;
    private Long replacementCost;
    private Long patronID;
    private Timestamp dateOut;
    private Timestamp dateDue;
    private Timestamp dateReturned;
    private Timestamp dateOfNotice;
    private long renewalCount;
    // The named query findTemporaryCopiesBySiteID selects rows where this column is greater than
    // 0.
    private boolean temporary;
    private boolean lanvalixEBook;
    // The setter ignores its argument, so this changes only when the row is loaded or when
    // postUpdate re-reads the column after a circ type change.
    private boolean hideFromPatron;
    private Timestamp dateLastAccountedFor;
    private Timestamp dateLost;
    private Long locationID;
    // Reset to false after create, on load and at the end of postUpdate; checkForDirtyOverride
    // decides whether a change to it alone counts as dirty.
    private boolean modifiedBySync;
    // Decides the sub-entity, the barcode type (0 and 2 map to 2, 1 to 3, 4 to 4) and whether
    // circTypeID may be set, so it has to be assigned before those setters run.
    private int collectionType;
    // Defaulted or cleared by setDefaultCurrencyUnitID before each insert and update, depending on
    // whether price or replacementCost is set.
    private Long currencyUnitID;

    // Non-persisted fields
    @Transient
    private String lanvalixEBookURL;
    // Set only when setLanvalixEBookURL sees a real change. updateLanvalixEBookURL clears it.
    @Transient
    private boolean lanvalixEBookURLDirty;
    // Loaded lazily by getCopyLibrary from the CopyLibrary row that shares this copyID;
    // getCopyTextbook and getCopyAsset do the same for their own fields.
    @Transient
    private CopyLibrary copyLibrary;
    @Transient
    private CopyTextbook copyTextbook;
    @Transient
    private CopyAsset copyAsset;
    // Snapshots of circTypeID and siteID taken in doCreate, postLoad and postUpdate; preUpdate and
    // postUpdate compare against them to detect a change.
    @Transient
    private Long originalCircTypeID;
    @Transient
    private Long originalSiteID;
    // One-shot flag set by updateSortableData; the next preUpdate clears it instead of refreshing
    // the updated timestamp.
    @Transient
    private boolean updatingSortables;
    // These three flags mark that a sub-entity was changed through this copy.
    // checkForDirtyOverride then answers true for the updated property and refreshes the
    // timestamp, and postUpdate clears the flags.
    @Transient
    private boolean copyLibraryDirty;
    @Transient
    private boolean copyTextbookDirty;
    @Transient
    private boolean copyAssetDirty;
    // Held in memory only; no callback, finder or value-object method in this class reads it.
    @Transient
    private boolean eTextbook;

    // Create methods

    /**
     * State Create
     */
    public static Copy create(Long stateCopyID, Long siteID, Long bibID, String copyBarcode, Long circTypeID, boolean addedBySync) throws CreateException, BaseException {
        // Runs doCreate with no price, no defaults and the given sync flag; stateCopyID becomes
        // the primary key only when the current district context is the state repository.
        Copy copy = doCreate(stateCopyID, siteID, bibID, copyBarcode, circTypeID, null, null, false, addedBySync);
        // Create the copy sub class
        copy = doCreateSubClass(copy, stateCopyID, addedBySync);
        return copy;
    }

    // Creates the row from a value object in three steps: doCreate inserts the copy,
    // doCreateSubClass adds the sub-entity, then the other fields of the VO are merged and both
    // rows are updated.
    public static Copy create(CopyVO value) throws CreateException, BaseException {
        // Create the copy
        Long stateCopyID = null;
        // Only textbook VOs carry a state copy ID; for other collection types it stays null, so no
        // key is assigned by hand.
        if (value.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK) {
            stateCopyID = value.getCopyTextbookValue().getStateCopyID(); // This is only used when
                                                                         // creating from a state
        }
        // Price and currency unit are passed from the VO, and site defaults are not applied.
        Copy copy = doCreate(stateCopyID, value.getSiteID(), value.getBibID(), value.getCopyBarcode(), value.getCircTypeID(), value.getPrice(),
                value.getCurrencyUnitID(), false, value.isModifiedBySync());
        // Create the copy sub class
        copy = doCreateSubClass(copy, stateCopyID, value.isModifiedBySync());
        // The merge copies the VO fields onto the new copy; the sub-entity picked by the literal
        // collection type is saved before the copy itself.
        try {
            // Update both copy and subclass if ancestor EJBCreate succeeds
            value.merge(copy);
            // 4 saves the CopyAsset and 1 the CopyTextbook; every other collection type, including
            // 0 and 2, saves the CopyLibrary.
            if (4 == copy.getCollectionType()) {
                EJBHelper.update(copy.getCopyAsset());
            } else if (1 == copy.getCollectionType()) {
                EJBHelper.update(copy.getCopyTextbook());
            } else {
                EJBHelper.update(copy.getCopyLibrary());
            }
            // EJBHelper.update returns the managed instance, and that instance is what the caller
            // receives.
            copy = EJBHelper.update(copy);
        } catch (BaseException ex) {
            // Only a BaseException from the merge or the updates is converted. The stack trace
            // text goes into the message because an EJB CreateException takes only a message.
            throw new CreateException("Failed to create state copy " + stateCopyID + " " + StringHelper.stackTraceToString(ex));
        }
        return copy;
    }

    /**
     * Legal CTOR that doesn't set defaults
     */
    public static Copy create(Long siteID, Long bibID, String copyBarcode, Long circTypeID) throws CreateException, BaseException {
        // Creates a copy with the given barcode and circ type and no site defaults, then adds its
        // sub-entity.
        Copy copy = doCreate(null, siteID, bibID, copyBarcode, circTypeID, null, null, false, false);
        // Create the copy sub class
        copy = doCreateSubClass(copy, null, false);
        return copy;
    }

    // Same as the four-argument create, but when setDefaults is true the default copy value for
    // the site and bib is merged into the new copy before it is inserted.
    public static Copy create(Long siteID, Long bibID, String copyBarcode, Long circTypeID, boolean setDefaults) throws CreateException, BaseException {
        Copy copy = doCreate(null, siteID, bibID, copyBarcode, circTypeID, null, null, setDefaults, false);
        // Create the copy sub class
        copy = doCreateSubClass(copy, null, false);
        return copy;
    }

    /**
     * Create a Copy with specified barcode assignment type
     */
    public static Copy create(Long siteID, Long bibID, Long circTypeID, int barcodeAssignType, boolean setDefaults) throws CreateException, BaseException {
        // Delegates with no starting barcode and no lowest safe barcode; barcodeAssignType 0 picks
        // the next highest barcode, and any other value the next available one.
        return Copy.create(siteID, bibID, circTypeID, barcodeAssignType, null, setDefaults, null);
    }

    public static Copy create(Long siteID, Long bibID, Long circTypeID, int barcodeAssignType, boolean setDefaults, Barcode lowestSafeBarcodeToUse) throws CreateException, BaseException {
        return Copy.create(siteID, bibID, circTypeID, barcodeAssignType, null, setDefaults, lowestSafeBarcodeToUse);
    }

    // The private nine-argument create assigns the barcode and inserts the copy but adds no
    // sub-entity, so each public overload adds it afterwards.
    public static Copy create(Long siteID, Long bibID, Long circTypeID, int barcodeAssignType, Barcode startingBarcode, boolean setDefaults) throws CreateException, BaseException {
        Copy copy = Copy.create(null, siteID, bibID, circTypeID, barcodeAssignType, startingBarcode, setDefaults, null, false);
        // Create the copy sub class
        copy = doCreateSubClass(copy, null, false);
        return copy;
    }

    public static Copy create(Long siteID, Long bibID, Long circTypeID, int barcodeAssignType, Barcode startingBarcode, boolean setDefaults, Barcode lowestSafeBarcodeToUse)
            throws CreateException, BaseException {
        Copy copy = Copy.create(null, siteID, bibID, circTypeID, barcodeAssignType, startingBarcode, setDefaults, lowestSafeBarcodeToUse, false);
        // Create the copy sub class
        copy = doCreateSubClass(copy, null, false);
        return copy;
    }

    // Read on every call, so a change to the system property takes effect at the next lock
    // acquisition.
    public static long getReceiveLockWaitTimeMillis() {
        return Long.getLong(COPY_BARCODE_LOCK_WAIT_MILLIS, DEFAULT_COPY_BARCODE_LOCK_WAIT_MILLIS);
    }

    public static long getReceiveLockHoldTimeMillis() {
        return Long.getLong(COPY_BARCODE_LOCK_HOLD_MILLIS, DEFAULT_COPY_BARCODE_LOCK_HOLD_MILLIS);
    }

    /**
     * Creates a copy whose barcode is assigned automatically while holding the site's barcode lock.
     */
    private static Copy create(Long stateCopyID, Long siteID, Long bibID, Long circTypeID, int barcodeAssignType, Barcode startingBarcode, boolean setDefaults, Barcode lowestSafeBarcodeToUse,
            boolean addedBySync) throws CreateException, BaseException {
        // Assigns a barcode while holding the site's barcode lock and passes it to doCreate, so
        // the barcode is computed and inserted within one lock hold.
        Connection conn = null;
        Copy copy;
        try {
            // Get the config site so we can get the symbology info
            ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
            ConfigSiteVO value = configSite.getConfigSiteValue();

            // Get the bib master so we can figure out what copy barcode to assign
            BibMaster bib = BibMaster.findByPrimaryKey(bibID);

            // Get and hold a lock on the next available barcode so no one else
            // assigns it
            conn = new PooledConnection();
            // doCreate, preUpdate and postUpdate build the same key, so barcode assignment and
            // duplicate checks for one site in one context all go through one SyncManager key.
            Object lockKey = getAssignCopyBarcodeLockKey(siteID);
            SyncManager syncManager = SyncManager.getSyncManager();
            try {
                // Taken before the barcode is computed and released only after doCreate has
                // inserted the row, so the computed barcode is used while the lock is still held.
                syncManager.acquireSync(lockKey, true, getReceiveLockWaitTimeMillis(), getReceiveLockHoldTimeMillis());
                Barcode expectedBarcode = null;
                // 0 selects the next highest barcode for the site and ignores startingBarcode; any
                // other value selects the next available barcode.
                if (barcodeAssignType == 0) {
                    if (startingBarcode != null) {
                        logger.warn("startingBarcode is ignored for next highest barcode");
                    }
                    // lowestSafeBarcodeToUse reaches only the library branch of
                    // getNextHighestBarcode; collection types other than 0, 1, 2 and 4 get no
                    // barcode there.
                    expectedBarcode = getNextHighestBarcode(conn, siteID, value, bib.getCollectionType(), lowestSafeBarcodeToUse);
                } else {
                    // NOTE: startingBarcode may be null here, in which case the
                    // site's symbology settings are used
                    expectedBarcode = getNextAvailableBarcode(conn, siteID, value, startingBarcode, bib.getCollectionType());
                }
                // doCreate parses the displayable barcode string again through setCopyBarcode and
                // then runs its own duplicate check on it.
                copy = doCreate(stateCopyID, siteID, bibID, expectedBarcode.getDisplayable(), circTypeID, null, null, setDefaults, addedBySync);
            } finally {
                // Always release the lock
                syncManager.releaseSync(lockKey, true);
            }
        } catch (FinderException ex) {
            throw new BaseException("Error finding the config site: " + siteID, ex);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
        return copy;
    }

    // Builds the lock key from the class name, the current context name and the site. Context ctxA
    // with site 12 gives Copy.ctxA.12, and a null site gives Copy.ctxA.0.
    public static String getAssignCopyBarcodeLockKey(Long siteID) {
        return Copy.class.getSimpleName() + "." + UserContext.getMyContextName() + "." + ((siteID == null) ? (Long.valueOf(0L)) : (siteID));
    }

    // Builds, validates and inserts the Copy row. Shelf bibs lose their barcode and circ type,
    // defaults may be merged, the circ type is resolved for library copies, and the duplicate
    // barcode check and the insert run under the site lock. Any failure other than a duplicate
    // becomes a CreateException carrying the input arguments.
    private static Copy doCreate(Long stateCopyID, Long siteID, Long bibID, String copyBarcodeParam, Long newCircTypeID, Long price, Long currencyUnitID, boolean setDefaults, boolean addedBySync)
            throws CreateException {
        logger.logEnter("doCreate");
        Copy copy = new Copy();
        try {
            // The caller's state copy ID becomes the primary key only in the state repository
            // context; elsewhere the sequence generator assigns it.
            if (stateCopyID != null && UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository()) {
                copy.setManuallyAssignedPrimaryKey(stateCopyID);
            }
            // Set the collection type based on the bib master's collection
            // type
            BibMaster bm = BibMaster.findByPrimaryKey(bibID);

            // A missing BibMaster has just raised FinderException, which ends as a
            // CreateException. The collection type is assigned first because setCopyBarcode and
            // setCircTypeID both depend on it, and siteID is set before the barcode because the
            // textbook prefix depends on the site.
            copy.setCollectionType(bm.getCollectionType());
            copy.setLanvalixEBook(bm.isLanvalixEBook());
            // No URL is set during creation, so the flag starts false and postPersist writes
            // nothing.
            copy.setLanvalixEBookURLDirty(false);

            copy.setSiteID(siteID);
            copy.setBibID(bibID);
            copy.setModifiedBySync(addedBySync);
            // An invalid barcode throws BarcodeValidationException, which ends as a
            // CreateException; a null or empty barcode leaves both barcode fields null.
            copy.setCopyBarcode(copyBarcodeParam);
            copy.setRenewalCount(0);
            // Sets created and updated to the same instant and copies it into
            // dateLastAccountedFor.
            copy.updateTimestamp(true);

            // Shelf and resold shelf bibs get no barcode, the shelf status and no circ type, and
            // with no barcode the duplicate check below skips them.
            if (bm.isShelfBib() || bm.isResoldShelfBib()) {
                // Shelf bibs require special processing for the copy
                // status/copy barcode
                copy.setCopyBarcode(null);
                copy.setStatus(CopySpecs.STATUS_LANVALIX_SHELF_COPY);
                copy.setCircTypeID(null);
            }
            CopyVO copyValue = null;
            // The default copy value for the site and bib is merged onto the copy and can replace
            // fields set above, which is why the status and circ type steps below run after it.
            if (setDefaults == true) {
                copyValue = CopySpecs.getDefaultCopyValue(siteID, bibID, false);

                copyValue.merge(copy);
            }
            // getCreated returns a new Timestamp, so dateLastAccountedFor gets its own object
            // rather than the one updateTimestamp(true) shared with created and updated.
            copy.setDateLastAccountedFor(copy.getCreated());

            // Unless it's a shelf item, set the status to received when
            // needed.
            if (copy.getStatus() != CopySpecs.STATUS_LANVALIX_SHELF_COPY) {
                // Library copies without a barcode that are neither eBooks nor
                // created from the state start out as received.
                if (stateCopyID == null && copy.getCopyBarcode() == null && !copy.isLanvalixEBook() && copy.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_LIBRARY) {
                    copy.setStatus(CopySpecs.STATUS_IN_TRANSIT);
                }
            }

            // Snapshots are taken after every field is set, so the first preUpdate sees circ type
            // and site as unchanged unless they are modified later.
            copy.setOriginalCircTypeID(copy.getCircTypeID());
            copy.setOriginalSiteID(siteID);

            // Price

            if (price != null) {
                // The currency unit is taken only together with a price; without one, prePersist
                // decides the unit from price and replacementCost.
                copy.setPrice(price);
                copy.setCurrencyUnitID(currencyUnitID);
            }
            // Only library items get a circ type id
            if (copy.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_LIBRARY) {
                // Check for explicit override of circ type mode (used only for
                // some creation algorithms and those get default copy settings
                // or set their own circ type mode value
                if (newCircTypeID != null) {
                    // An explicit circ type wins over any value that came from defaults.
                    copy.setCircTypeID(newCircTypeID);
                    logger.debug("Using circtypeid of " + copy.getCircTypeID());
                }
                // If still no circ type set, get one from site defaults
                if ((copy.getCircTypeID() == null) && (siteID != null) && (copy.getStatus() != CopySpecs.STATUS_LANVALIX_SHELF_COPY)) {
                    // Falls back to the site's default circ type; district copies with a null site
                    // and shelf copies keep a null circ type.
                    copy.setCircTypeID(CopySpecs.getDefaultCircTypeIDFromSite(siteID));
                    logger.debug("Using default circtypeid of " + copy.getCircTypeID());
                }

            } else { // not a library, so circTypeID should be null.
                copy.setCircTypeID(null);
            }

            Object lockKey = getAssignCopyBarcodeLockKey(siteID);
            SyncManager syncManager = SyncManager.getSyncManager();
            try {
                // The duplicate check needs a barcode and either a site or the asset collection
                // type; district copies of other types are inserted without it.
                if (copy.getCopyBarcode() != null && (copy.getSiteID() != null || copy.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_ASSET)) {
                    syncManager.acquireSync(lockKey, true, getReceiveLockWaitTimeMillis(), getReceiveLockHoldTimeMillis());
                    try {
                        // findByCopyBarcode throws FinderException when no copy has the sortable
                        // barcode, which means the barcode is free. A found copy counts as a
                        // duplicate unless its ID equals this copy's ID, which is null for a new
                        // copy unless a state key was assigned.
                        Copy foundCopy = Copy.findByCopyBarcode(copy.getSiteID(), copy.getCopyBarcode(), copy.getCollectionType());
                        if (ObjectHelper.equals(foundCopy.getCopyID(), copy.getCopyID()) == false) {
                            // The catch below rethrows DuplicateKeyException unchanged, so callers
                            // can tell a duplicate apart from other failures.
                            throw new DuplicateKeyException("Duplicate Copy Barcode " + foundCopy.getCopyID() + " " + copy.getCopyID());
                        }
                    } catch (FinderException ex) {
                        // the Barcode did not exist
                    }
                }
                // Testing hook: when this system property holds a number, creation pauses for that
                // many milliseconds while the lock is held; a non-numeric value ends as a
                // CreateException.
                String waitToCreateCopy = System.getProperty("testingWaitToCreateCopy");
                if (waitToCreateCopy != null) {
                    int delay = Integer.valueOf(waitToCreateCopy);
                    Thread.sleep(delay);
                }
                // The returned instance replaces the local one, and its cache entry is dropped so
                // later lookups read the new row.
                copy = EJBHelper.create(copy);
                EJBHelper.invalidateEntityCache(Copy.class, copy.getCopyID());
            } finally {
                // Released after the insert, and also when the duplicate check threw.
                syncManager.releaseSync(lockKey, true);
            }
            // Reloads the row after the lock is released, so the returned copy reflects what was
            // stored.
            copy = EJBHelper.refresh(copy);
            // The SiteBib cache for this site and bib is dropped because a new copy was added
            // under it.
            EJBHelper.invalidateEntityCache(SiteBib.class, new SiteBibPK(siteID, bibID));
        } catch (Exception ex) {
            // DuplicateKeyException is a CreateException subclass in EJB, so it is rethrown as is;
            // any other exception is wrapped with the input arguments and stack trace text.
            if (ex instanceof DuplicateKeyException) {
                throw (DuplicateKeyException) ex;
            }
            throw new CreateException("Copy.ejbCreate() exception ( siteID: " + siteID + ", bibID: " + bibID + ", copyBarcodeParam: " + copyBarcodeParam + ", newCircTypeID: " + newCircTypeID
                    + ", setDefaults: " + setDefaults + ") -- " + StringHelper.stackTraceToString(ex));
        } finally {
            // Runs on success and failure alike, so the returned instance reports modifiedBySync
            // as false even when sync performed the insert.
            copy.setModifiedBySync(false);
        }
        logger.logExit("doCreate");
        return copy;
    }

    // Creates the single sub-entity row for the copy's collection type, keyed by the copy's ID.
    // The textbook and asset constants are tested first, and every other collection type gets a
    // CopyLibrary.
    private static Copy doCreateSubClass(Copy copy, Long stateBibID, boolean addedBySync) throws CreateException, BaseException {
        logger.logEnter("doCreateSubClass");

        if (copy.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK) {
            CopyTextbook copyTextbook = CopyTextbook.create(copy.getCopyID(), stateBibID, addedBySync);
            // The setter keeps the new sub-entity only when EJB3UtilBean reports it dirty;
            // otherwise getCopyTextbook loads it later by copyID. The asset and library branches
            // work the same way.
            copy.setCopyTextbook(copyTextbook);
        } else if (copy.getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_ASSET) {
            // The asset row is given the copy's creation timestamp.
            CopyAsset copyAsset = CopyAsset.create(copy.getCopyID(), copy.getCreated());
            copy.setCopyAsset(copyAsset);
        } else {
            CopyLibrary copyLibrary = CopyLibrary.create(copy.getCopyID());
            copy.setCopyLibrary(copyLibrary);
        }
        logger.logExit("doCreateSubClass");
        return copy;
    }

    // Has no JPA annotation, so it runs only when called explicitly, and remove() does not call
    // it. Only textbook copies that carry a state copy ID are affected. Pending state
    // synchronizations for them are flushed or deleted in the other district context, and the
    // original context is restored afterwards.
    public void beforeRemove() {
        if (getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK) {
            Long stateCopyID = null;
            boolean prevModifiedBySync = modifiedBySync;
            try {
                CopyTextbook ct = getCopyTextbook();
                stateCopyID = ct.getStateCopyID();
                if (stateCopyID != null) { // Only created from the state
                    // The handler is looked up by the same key 8 that afterRemove passes as its
                    // event type; a missing handler aborts with a HibernateException.
                    StateSyncHandler handler = StateSyncFactory.getHandler(8);
                    if (handler == null) {
                        throw new HibernateException("Failed to find state sync handler for copy textbook delete");
                    }

                    UserContext userContext = UserContext.getMyThreadUserContext();
                    // Kept so the finally block can switch back, even when the flush or delete
                    // fails.
                    DistrictContext originalContext = userContext.getDistrictContext();
                    try {
                        // In the state repository, the member district that holds the copy is
                        // found through StateCopyToSiteJoin and StateParticipatingSite, and
                        // pending synchronizations for the member copy are flushed there.
                        if (UserContext.isMyContextStateRepository()) {
                            // A missing join row, participating site or local copy throws
                            // FinderException, which is caught below, and then nothing is flushed.
                            StateCopyToSiteJoin join = StateCopyToSiteJoin.findByPrimaryKey(stateCopyID);
                            StateParticipatingSite sps = StateParticipatingSite.findByPrimaryKey(join.getStateSiteID());
                            userContext.setDistrictContext(ContextManager.getContextManager().getDistrictContext(sps.getMemberContextName()));
                            // Inside the member context, findByStateCopyID finds the local copy
                            // whose CopyTextbook row carries this state copy ID.
                            handler.flushAllPendingSynchronizations(Copy.findByStateCopyID(stateCopyID).getCopyID());
                        } else {
                            Connection conn = null;
                            try {
                                // In a member district, the queued entries for the state copy are
                                // deleted directly in the state repository database.
                                userContext.setDistrictContext(ContextManager.getCurrentStateRepositoryContext());
                                conn = new PooledConnection();
                                DbUtilCommon.executeUpdate(conn, "DELETE FROM StateSyncQueue WHERE id = " + stateCopyID);
                            } catch (SQLException ex) {
                                throw new HibernateException("Failed to delete pending synchronizations at the state", ex);
                            } finally {
                                DbUtilCommon.closeNoThrow(conn);
                            }
                        }
                        // Reset the modifiedBySync value since it will need
                        // to be reset for the table partner delete
                        modifiedBySync = prevModifiedBySync;
                    } finally {
                        userContext.setDistrictContext(originalContext);
                    }
                }
            } catch (FinderException ex) {
                // nothing to flush
            } catch (BaseException ex) {
                throw new HibernateException("Failed to flush pending state sync operations.  " + "\r\nContextName: " + UserContext.getMyContextName() + " CopyID: " + copyID + " StateCopyID: "
                        + stateCopyID, ex);
            }
        }
    }

    // Like beforeRemove, this is called explicitly. A textbook copy with a state copy ID reports a
    // delete event for that ID, but only when running with a state repository and when
    // modifiedBySync is false, so a delete that sync performed is not reported again.
    public void afterRemove() {
        if (getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK && ContextManager.isRunningWithStateRepository() && modifiedBySync == false) {
            Long stateCopyID = null;
            try {
                CopyTextbook copyTextbook = getCopyTextbook();
                stateCopyID = copyTextbook.getStateCopyID();
                if (stateCopyID != null) { // Only created from the state
                    StateSyncHandler handler = StateSyncFactory.getHandler(8);
                    if (handler == null) {
                        throw new HibernateException("Failed to find state sync handler for copy textbook delete");
                    }
                    // Event type 8 is the same key that was used to look up the handler.
                    handler.processSyncEvent(stateCopyID, 8, null, null);
                }
            } catch (BaseException ex) {
                throw new HibernateException("Failed to process state sync event for copy delete.  " + "\r\nContextName: " + UserContext.getMyContextName() + " CopyID: " + copyID + " StateCopyID: "
                        + stateCopyID, ex);
            }
        }
    }

    // Runs before the row is deleted: it removes document links, processes pending audit for the
    // copy, deletes copy-level holds and drops cache entries for dependent rows. Any BaseException
    // aborts the delete as a CallbackException.
    @PreRemove
    private void preRemove() {
        logger.logEnter("preRemove");

        Connection conn = null;
        try {
            conn = new PooledConnection();

            removeCopyDocuments();

            CopySpecs.processPendingAuditForCopy(conn, getCopyID());

            removeHolds();

            // Each statement selects the IDs of rows tied to this copy so their cached entities
            // are dropped; TransferItems has a composite key that
            // TransferItemsSpecs.primaryKeyBuilder builds from the three selected columns.
            EJBHelper.invalidateEntityCache(conn, CopyNote.class, "SELECT CopyNoteID FROM CopyNote WHERE CopyID = " + copyID);
            EJBHelper.invalidateEntityCache(conn, Fine.class, "SELECT FineID FROM Fine WHERE CopyID = " + copyID);
            EJBHelper.invalidateEntityCache(conn, TransferItems.class, "SELECT TransferID, CopyID, StateCopyID FROM TransferItems WHERE CopyID = " + copyID, TransferItemsSpecs.primaryKeyBuilder);

            // getCopyTextbook returns null for copies without a textbook sub-entity; the 1 ==
            // collectionType test is evaluated first, so ct is dereferenced only for collection
            // type 1.
            CopyTextbook ct = getCopyTextbook();
            if (1 == this.collectionType && ct.getStateCopyID() != null) {
                try {
                    // Deletes queued events 5, 6 and 7 whose id is this copy's ID. A SQL failure
                    // is only logged, so the delete goes ahead and those entries stay in place.
                    DbUtil.executeUpdate(
                            conn,
                            new StringBuilder().append(" DELETE FROM StateSyncQueue \n").append(" WHERE id = ").append(copyID).append(" AND eventType IN ( ").append(5)
                                    .append(", \n").append(6).append(", \n").append(7).append(")").toString());

                } catch (SQLException ex) {
                    logger.warn("Unable to remove events from the StateSyncQueue for copyID: " + copyID, ex);
                }
            }
        } catch (BaseException ex) {
            throw new CallbackException("Failure deleting copy in preRemove (copyID: " + copyID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
        logger.logExit("preRemove");
    }

    // After the delete, drops the cached sub-entity. When the site has cleanupTitleOnCopyDelete
    // set and no copy of the title remains there, it also detaches the bib from the site.
    @PostRemove
    private void postRemove() {
        logger.logEnter("postRemove");

        Connection conn = null;
        try {
            // 0 and 2 share CopyLibrary, 1 is CopyTextbook and 4 is CopyAsset; any other type has
            // no cached sub-entity to drop.
            switch (getCollectionType()) {
            case 0:
            case 2:
                EJBHelper.invalidateEntityCache(CopyLibrary.class, copyID);
                break;
            case 1:
                EJBHelper.invalidateEntityCache(CopyTextbook.class, copyID);
                break;
            case 4:
                EJBHelper.invalidateEntityCache(CopyAsset.class, copyID);
                break;
            default:
                // nothing to do...
            }
            conn = new PooledConnection();
            // For bib 7 at site 3, the count is above 0 only when SiteBib(7, 3) exists with a
            // collection type other than 1 or 4, no Copy row for bib 7 at site 3 remains, and
            // ConfigSite 3 has cleanupTitleOnCopyDelete = 1. With a null site the SQL compares
            // siteID = null, which matches no row, so nothing is detached.
            String sql = new StringBuilder().append(" SELECT COUNT(*) FROM SiteBib ").append(" WHERE bibID = ").append(bibID).append(" AND siteID = ").append(siteID)
                    .append(" AND collectionType NOT IN ( ").append(1).append(" , ").append(4).append(" ) ")
                    .append(" AND NOT EXISTS (SELECT * FROM Copy WHERE bibID = ").append(bibID).append(" AND siteID = ").append(siteID).append(") ")
                    .append(" AND EXISTS (SELECT * FROM ConfigSite WHERE siteID = ").append(siteID).append(" AND cleanupTitleOnCopyDelete = 1)").toString();
            if (logger.isQueryEnabled()) {
                logger.logQuery("postRemove", sql);
            }
            // The whole BibMaster cache is dropped before the site is detached.
            if (DbUtilCommon.getQueryCount(conn, sql) > 0) {
                EJBHelper.invalidateEntityCache(BibMaster.class);
                BibMasterSpecs.detachSite(bibID, siteID);
            }
        } catch (SQLException ex) {
            // A SQL failure is logged as well as thrown; both exception types abort the delete
            // with a CallbackException.
            logger.error("Failure deleting copyID: " + copyID, ex);
            throw new CallbackException("Failure deleting copy in postRemove (copyID: " + copyID + ")", ex);
        } catch (BaseException ex) {
            throw new CallbackException("Failure deleting copy in postRemove (copyID: " + copyID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }

        logger.logExit("postRemove");
    }

    // Set up initial values for fields assuming the entity
    // has been just been loaded.
    @PostLoad
    private void postLoad() {
        // A loaded copy starts with snapshots equal to its stored circ type and site, no sync flag
        // and no pending URL write.
        logger.logEnter("postLoad");
        setOriginalCircTypeID(getCircTypeID());
        setOriginalSiteID(getSiteID());
        setModifiedBySync(false);
        setLanvalixEBookURLDirty(false);

        logger.logExit("postLoad");
    }

    // Null-safe equality: two nulls count as equal, and a null never equals a non-null value.
    private boolean objectsEqual(Object obj1, Object obj2) {
        boolean result = false;
        if (obj1 == null) {
            result = (obj2 == null);
        } else {
            result = obj1.equals(obj2);
        }
        return result;

    }

    // Keeps currencyUnitID consistent with the money fields. Price 500 with no unit gets the
    // region default unit. No price and no replacement cost with unit 7 clears the unit. Any other
    // combination is left alone.
    private void setDefaultCurrencyUnitID() {
        if ((getReplacementCost() != null || getPrice() != null) && (getCurrencyUnitID() == null)) {
            try {
                setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
            } catch (BaseException ex) {
                // The BaseException is not attached, so only this message reaches the caller.
                throw new CallbackException("Error finding currency unit id ");
            }
        } else {
            if ((getReplacementCost() == null && getPrice() == null) && (getCurrencyUnitID() != null)) {
                setCurrencyUnitID(null);
            }
        }
    }

    @PrePersist
    private void prePersist() {
        // Applies only the currency rule before an insert; doCreate does its own barcode check
        // before calling EJBHelper.create.
        setDefaultCurrencyUnitID();
    }

    // Before each update: fixes the currency unit and refreshes the timestamp unless
    // updateSortableData asked to skip it. When the circ type is set and it or the site changed,
    // it checks that the circ type belongs to the site and that the barcode is not a duplicate.
    // The barcode lock taken here is released in postUpdate, not in this method.
    @PreUpdate
    private void preUpdate() {
        logger.logEnter("preUpdate");
        setDefaultCurrencyUnitID();
        // updatingSortables skips exactly one timestamp refresh and is cleared here, so later
        // updates refresh the timestamp normally.
        if (!isUpdatingSortables()) {
            updateTimestamp();
        } else {
            setUpdatingSortables(false);
        }
        boolean circTypeIDModified = !objectsEqual(originalCircTypeID, circTypeID);
        boolean siteIDModified = !objectsEqual(originalSiteID, siteID);
        // Moving a copy from site 3 to site 5 with circ type 40 requires a CircType row with
        // circTypeID 40 and siteid 5; a null circ type skips every check.
        if (getCircTypeID() != null && (circTypeIDModified || siteIDModified)) {
            Connection conn = null;
            try {
                conn = new PooledConnection();
                // The IDs are concatenated into the SQL; a null siteID makes the comparison
                // siteid=null, which matches nothing, so the update is rejected.
                if (0 == DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CircType where circTypeID = " + circTypeID + " and siteid=" + siteID)) {
                    throw new CallbackException("Invalid CircTypeID in preUpdate(): copyID=[" + getCopyID() + "] siteID=[" + siteID + "] circTypeID=[" + circTypeID + "]");
                }
                Object lockKey = getAssignCopyBarcodeLockKey(siteID);
                SyncManager syncManager = SyncManager.getSyncManager();
                // Same condition as in doCreate; the acquired lock stays held until postUpdate
                // releases it.
                if ((getCopyBarcode() != null) && (getSiteID() != null || getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_ASSET)) {
                    syncManager.acquireSync(lockKey, true, getReceiveLockWaitTimeMillis(), getReceiveLockHoldTimeMillis());
                    // Looks for another copy, excluding this one, with the same sortable barcode;
                    // with uniqueBarcodeInDistrict false, the scope of the search depends only on
                    // siteID and collection type.
                    Long foundCopyID = getDuplicateBarcodeCopyID(getCopyID(), getSiteID(), getCopyBarcode(), getCollectionType(), false);
                    if (foundCopyID != null) {
                        throw new CallbackException("Duplicate Copy Barcode found in preUpdate(): " + foundCopyID + " " + getCopyID());
                    }
                }
                // Same testing delay as in doCreate, here with the barcode lock held during the
                // update.
                String waitToCreateCopy = System.getProperty("testingWaitToCreateCopy");
                if (waitToCreateCopy != null) {
                    int delay = Integer.valueOf(waitToCreateCopy);
                    Thread.sleep(delay);
                }
            } catch (Exception ex) {
                // Every failure, including the two CallbackExceptions thrown above, is wrapped
                // again with the copy's key fields.
                throw new CallbackException("Failed to save copy in preUpdate(copyID: " + copyID + ", copyBarcode: " + copyBarcode + ", callNumber: " + callNumber + ", circTypeID: "
                        + circTypeID, ex);
            } finally {
                DbUtil.closeNoThrow(conn);
            }
        }

        logger.logExit("preUpdate");
    }

    // Saves the first sub-entity held in memory, in the order library, textbook, asset.
    // HIBERNATE_FLUSH_IN_PROGRESS is set to false during the nested update, and the previous
    // value, possibly null, is put back in the finally block.
    private void updateCopySubClass() throws BaseException {
        // Clear the flush-in-progress flag while the sub-entity is updated and
        // restore it afterwards.
        Boolean origFlushInProgress = (Boolean) UserContext.getMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS");
        try {
            UserContext.putMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS", Boolean.FALSE);
            if (getCopyLibrary() != null) {
                copyLibrary = EJBHelper.update(getCopyLibrary());

            } else if (getCopyTextbook() != null) {
                copyTextbook = EJBHelper.update(getCopyTextbook());
            } else if (getCopyAsset() != null) {
                copyAsset = EJBHelper.update(getCopyAsset());
            }
        } finally {
            UserContext.putMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS", origFlushInProgress);
        }
    }

    // lanvalixEBookURL is not a mapped column, so it is written by its own UPDATE after the
    // entity's insert or update. Nothing happens unless the copy is an eBook and the URL was
    // changed through setLanvalixEBookURL.
    private void updateLanvalixEBookURL() throws BaseException {
        // A non-eBook copy never writes its URL here, even if setLanvalixEBookURL marked it dirty.
        if (lanvalixEBook && lanvalixEBookURLDirty) {
            Connection conn = null;
            PreparedStatement stmt = null;
            try {
                conn = new PooledConnection();
                // ModifiedBySync is set to 1 in the same statement as the URL.
                stmt = conn.prepareStatement("UPDATE Copy SET LanvalixEBookURL = ?, ModifiedBySync = 1 WHERE CopyID = ?");
                if (lanvalixEBookURL == null) {
                    // A null URL is written as SQL NULL; otherwise the text is streamed as a
                    // character stream of its own length.
                    stmt.setNull(1, java.sql.Types.VARCHAR);
                } else {
                    stmt.setCharacterStream(1, new StringReader(lanvalixEBookURL), lanvalixEBookURL.length());
                }
                stmt.setObject(2, copyID);
                int rowCount = stmt.executeUpdate();
                // Exactly one row must change; 0 means no row has this CopyID.
                if (rowCount != 1) {
                    throw new BaseException("Failed to update LanvalixEBookURL on Copy " + copyID + ".  Modified rows: " + rowCount);
                }
            } catch (SQLException ex) {
                throw new BaseException("Failed to update LanvalixEbookURL on Copy " + copyID + ".", ex);
            } finally {
                // The flag is cleared even when the write fails, so a later update does not try
                // the failed URL write again.
                setLanvalixEBookURLDirty(false);
                DbUtil.closeNoThrow(null, stmt, conn);
            }
        }
    }

    // Called from postUpdate when an asset copy changes site. It clears the assigned servicing
    // team and patron on each matching help ticket for the copy and records history and audit rows
    // for every change.
    private void unassignHelpTickets() throws BaseException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement ticketUpdateStmt = null;
        PreparedStatement historyInsertStmt = null;
        PreparedStatement auditInsertStmt = null;
        // One timestamp is shared by every history and audit row written in this call.
        Timestamp createDate = TimestampHelper.getNowWithMillis();

        // Selects tickets for this copy that have a servicing team tied to a site and a status
        // other than 2.
        String ticketSelect = new StringBuilder().append("SELECT HelpTicketID, AssignedPatronID FROM HelpTicket ht\r\n")
                .append("JOIN ServicingTeamSiteJoin stsj ON stsj.ServicingTeamSiteJoinID = ht.AssignedServicingTeamSiteJoinID\r\n").append("WHERE CopyID = ").append(copyID).append("\r\n")
                .append("AND AssignedServicingTeamSiteJoinID IS NOT NULL\r\n").append("AND ht.Status != ").append(2).append("\r\n").append("AND stsj.SiteID IS NOT NULL")
                .toString();
        String ticketUpdate = "UPDATE HelpTicket SET AssignedServicingTeamSiteJoinID = NULL, AssignedPatronID = NULL WHERE HelpTicketID = ?";
        String historyInsert = "INSERT INTO HelpTicketHistory \n" + "   (HelpTicketHistoryID, HelpTicketID, Type, Description, DateCreated, TypeSortKey ) \nVALUES(?, ?, ?, '', ?, ?)";
        // Audit rows carry trans type 33, this copy's ID, collection type 4 and the copy's current
        // site, which is already the new site when called from postUpdate.
        String auditInsert = new StringBuilder()
                .append("INSERT INTO Audit \n   (AuditID, Created, TransType, TransModifier, CopyID, HelpTicketHistoryID, CollectionType, SourceSiteID ) \nVALUES(?, ?, 33, ?, ").append(copyID)
                .append(", ?, ").append(4).append(", ").append(siteID).append(")").toString();
        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(ticketSelect);
            ticketUpdateStmt = conn.prepareStatement(ticketUpdate);
            historyInsertStmt = conn.prepareStatement(historyInsert);
            auditInsertStmt = conn.prepareStatement(auditInsert);
            boolean executeInserts = false;
            // Ticket updates run one by one as each row is read, while history and audit inserts
            // are batched and run after the loop. For example, two tickets, one of them with an
            // assigned patron, give two updates, three history rows and three audit rows.
            while (rs.next()) {
                long helpTicketID = rs.getLong("HelpTicketID");
                long helpTicketHistoryID = 0;
                // Read as an object so that a missing patron stays null instead of becoming 0.
                Integer origAssignedPatronID = (Integer) rs.getObject("AssignedPatronID");
                try {
                    // update the ticket
                    ticketUpdateStmt.setLong(1, helpTicketID);
                    int rowCount = ticketUpdateStmt.executeUpdate();
                    // Each update must touch exactly one ticket; otherwise the BaseException stops
                    // processing of the remaining tickets and none of the batched inserts run.
                    if (rowCount != 1) {
                        throw new BaseException("Failed to update HelpTicketID " + helpTicketID + ".  Modified rows: " + rowCount);
                    }

                    // Add appropriate history
                    if (origAssignedPatronID != null) {
                        // A ticket that had a patron gets an assignee history row and a matching
                        // audit row before its servicing team pair.
                        helpTicketHistoryID = DbUtil.getNextSEQRange("sHelpTicketHistoryID", 1);
                        historyInsertStmt.setLong(1, helpTicketHistoryID);
                        historyInsertStmt.setLong(2, helpTicketID);
                        historyInsertStmt.setLong(3, HelpTicketHistoryType.ASSIGNEE.getValue());
                        historyInsertStmt.setTimestamp(4, createDate);
                        historyInsertStmt.setString(5, HelpTicketHistoryType.getSortKey(HelpTicketHistoryType.ASSIGNEE.getValue()));
                        historyInsertStmt.addBatch();
                        // Add audit
                        auditInsertStmt.setLong(1, DbUtil.getNextSEQRange("sAuditID", 1));
                        auditInsertStmt.setTimestamp(2, createDate);
                        auditInsertStmt.setLong(3, HelpTicketHistoryType.ASSIGNEE.getValue());
                        auditInsertStmt.setLong(4, helpTicketHistoryID);
                        auditInsertStmt.addBatch();
                    }

                    // Every selected ticket gets a servicing team history row, each with its own
                    // ID from the sequence, plus an audit row that points to it.
                    helpTicketHistoryID = DbUtil.getNextSEQRange("sHelpTicketHistoryID", 1);
                    historyInsertStmt.setLong(1, helpTicketHistoryID);
                    historyInsertStmt.setLong(2, helpTicketID);
                    historyInsertStmt.setLong(3, HelpTicketHistoryType.SERVICINGTEAM.getValue());
                    historyInsertStmt.setTimestamp(4, createDate);
                    historyInsertStmt.setString(5, HelpTicketHistoryType.getSortKey(HelpTicketHistoryType.SERVICINGTEAM.getValue()));
                    historyInsertStmt.addBatch();
                    // Add audit
                    auditInsertStmt.setLong(1, DbUtil.getNextSEQRange("sAuditID", 1));
                    auditInsertStmt.setTimestamp(2, createDate);
                    auditInsertStmt.setLong(3, HelpTicketHistoryType.SERVICINGTEAM.getValue());
                    auditInsertStmt.setLong(4, helpTicketHistoryID);
                    auditInsertStmt.addBatch();

                    executeInserts = true;
                } catch (SQLException se1) {
                    throw new BaseException("Failed to unassign HelpTicketID " + helpTicketID + ".", se1);
                }
            }
            // Skipped when no ticket matched, so empty batches are never executed.
            if (executeInserts) {
                historyInsertStmt.executeBatch();
                auditInsertStmt.executeBatch();
            }
        } catch (SQLException se2) {
            throw new BaseException("Failed to unassign help tickets for copy ID " + copyID + ".", se2);
        } finally {
            DbUtilCommon.closeNoThrow(ticketUpdateStmt);
            DbUtilCommon.closeNoThrow(historyInsertStmt);
            DbUtilCommon.closeNoThrow(auditInsertStmt);
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    @PostPersist
    private void postPersist() {
        // Writes a URL that was set before the insert; this has to wait until after persist
        // because updateLanvalixEBookURL updates the row by CopyID and requires exactly one row.
        try {
            updateLanvalixEBookURL();
        } catch (BaseException ex) {
            throw new CallbackException("Unable to execute postPersist", ex);
        }
    }

    @PostUpdate
    private void postUpdate() {
        // After each update: writes a changed eBook URL, saves the sub-entity and unassigns help
        // tickets when an asset copy changed site. It then releases the barcode lock and re-reads
        // HideFromPatron after a circ type change. Finally it resets the snapshots and dirty flags
        // so the next update compares against the stored values.
        logger.logEnter("postUpdate");
        // Computed first because the snapshots are overwritten at the end of this method.
        boolean siteIDModified = !objectsEqual(originalSiteID, siteID);
        try {
            updateLanvalixEBookURL();
            updateCopySubClass();
            // Unassign help tickets related to the copy if this is an asset and
            // the site id has changed
            if (siteIDModified && getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_ASSET) {
                unassignHelpTickets();
            }
        } catch (BaseException ex) {
            throw new CallbackException("Unable to execute postUpdate", ex);
        }
        // Released whenever the copy has a site or is an asset, which includes every update where
        // preUpdate could have acquired it.
        if (getSiteID() != null || getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_ASSET) {
            Object lockKey = getAssignCopyBarcodeLockKey(siteID);
            SyncManager syncManager = SyncManager.getSyncManager();
            syncManager.releaseSync(lockKey, true);
        }
        boolean circTypeIDModified = !objectsEqual(originalCircTypeID, circTypeID);
        // HideFromPatron is read back from the row after a circ type change; the SiteBib cache for
        // the site and bib is dropped only when the stored value differs from the one in memory.
        if (circTypeIDModified) {
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                conn = new PooledConnection();
                stmt = conn.prepareStatement("SELECT HideFromPatron FROM Copy WHERE CopyID = ?");
                stmt.setLong(1, copyID);
                boolean oldHideFromPatron = hideFromPatron;
                rs = stmt.executeQuery();
                if (rs.next()) {
                    hideFromPatron = rs.getBoolean("HIDEFROMPATRON");
                    if (oldHideFromPatron != hideFromPatron) {
                        EJBHelper.invalidateEntityCache(SiteBib.class, new SiteBibPK(siteID, bibID));
                    }
                }
            } catch (Exception ex) {
                logger.error("Error storing copy " + this.toString(), ex);
                throw new CallbackException("Failed to save copy in postUpdate (copyID: " + copyID + ", copyBarcode: " + copyBarcode + ", callNumber: " + callNumber + ", circTypeID: " + circTypeID,
                        ex);
            } finally {
                DbUtilCommon.closeNoThrow(rs, stmt, conn);
            }
        }

        // Now reset both the current and original circ type IDs
        setOriginalCircTypeID(getCircTypeID());
        // Reset the original site ID
        setOriginalSiteID(getSiteID());
        setModifiedBySync(false);
        setCopyLibraryDirty(false);
        setCopyTextbookDirty(false);
        setCopyAssetDirty(false);
        logger.logExit("postUpdate");
    }

    // Every copy whose siteID equals the argument, through the named query of the same name.
    public static Collection<Copy> findCopiesBySiteID(Long siteID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);
        return EJBHelper.findAll("Copy.findCopiesBySiteID", vals);
    }

    // Joins CopyLibrary and filters on its lastImportJobID; the ID is concatenated, so a null
    // argument produces lastImportJobID = null and no rows.
    public static Collection<Copy> findCopiesByLastImportJobID(Long lastImportJobID) {
        String sql = new StringBuilder().append("SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" ").append("FROM Copy c  \r\n")
                .append("JOIN CopyLibrary cl ON cl.copyID = c.copyID \r\n").append("WHERE lastImportJobID = ").append(lastImportJobID).toString();
        return EJBHelper.findAll(sql, Copy.class);
    }

    // Finds the copy whose CopyTextbook row has this state copy ID, joining on copyID; the ID is
    // concatenated into the SQL.
    public static Copy findByStateCopyID(Long stateCopyID) throws FinderException {
        String sql = new StringBuilder().append("SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" ").append("FROM Copy c  \r\n")
                .append("JOIN CopyTextbook ct ON ct.copyID = c.copyID \r\n").append("WHERE stateCopyID = ").append(stateCopyID).toString();
        return (Copy) EJBHelper.find(sql, Copy.class);
    }

    // Copies at one site with one status, earliest created first; a null listOfBibIDs leaves the
    // bib filter out.
    public static Collection<Copy> findByStatus(Long siteID, List listOfBibIDs, long status) {
        StringBuilder query = new StringBuilder("SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c");
        query.append(" WHERE siteID = ").append(siteID);
        query.append(" AND status = ").append(status);
        if (listOfBibIDs != null) {
            query.append(" AND bibID IN " + DbUtil.buildArrayFromCol(listOfBibIDs.iterator()));
        }
        query.append(" ORDER BY Created");

        return EJBHelper.findAll(query.toString(), Copy.class);

    }

    /**
     * @param bibID
     * @param stateSiteID
     * @param copyCount
     *            -- number of copies to return. Set to null to return all copies.
     * @return the matching textbook copies without a barcode
     */
    public static Collection<Copy> findTextbookAtDistrictSiteWithoutBarcode(Long bibID, Long stateSiteID, Integer copyCount) {
        // copyCount 5 makes the query start with SELECT  TOP 5, and null drops TOP so every match
        // is returned. Included are barcodeless textbook copies without the unknown-barcode mark
        // whose StateCopyToSiteJoin row for this state site has status 0, lowest copyID first.
        String topString = (copyCount == null) ? "" : (" TOP " + copyCount);
        StringBuilder query = new StringBuilder("SELECT ").append(topString).append(' ').append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c")
                .append(" JOIN CopyTextbook ct ON ct.copyID = c.copyID ")
                .append(" JOIN StateCopyToSiteJoin scsj ON scsj.stateCopyID = c.copyID AND scsj.stateSiteID = ").append(stateSiteID).append(" WHERE c.copyBarcode IS NULL")
                .append(" AND ct.unknownBarcode = 0").append(" AND scsj.status = ").append(0L).append(" AND c.bibID = ").append(bibID).append(" ORDER BY c.CopyID");
        return EJBHelper.findAll(query.toString(), Copy.class);
    }

    // Returns the first barcodeless textbook copy at the site with the given status, skipping
    // copies marked unknownBarcode; a null bibID searches every bib, and the order comes from
    // makeOrderForUnbarcodedCopyList(true).
    public static Copy findTextbookByStatusAndNoBarcode(Long siteID, Long bibID, long status) throws FinderException {
        StringBuilder query = new StringBuilder("SELECT TOP 1 ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c")
                .append(" JOIN CopyTextbook ct ON ct.copyID = c.copyID ").append(" WHERE c.siteID = ").append(siteID).append(" AND c.status = ").append(status).append(" AND c.CopyBarcode IS NULL")
                .append(" AND ct.unknownBarcode = 0");
        if (bibID != null) {
            query.append(" AND c.bibID = ").append(bibID);
        }
        query.append(" ");
        query.append(makeOrderForUnbarcodedCopyList(true));
        return (Copy) EJBHelper.find(query.toString(), Copy.class);

    }

    // Same as findTextbookByStatusAndNoBarcode, but joined to CopyAsset so it finds asset copies.
    public static Copy findAssetByStatusAndNoBarcode(Long siteID, Long bibID, long status) throws FinderException {
        StringBuilder query = new StringBuilder("SELECT TOP 1 ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c")
                .append(" JOIN CopyAsset ca ON ca.copyID = c.copyID ").append(" WHERE c.siteID = ").append(siteID).append(" AND c.status = ").append(status).append(" AND c.CopyBarcode IS NULL")
                .append(" AND ca.unknownBarcode = 0");
        if (bibID != null) {
            query.append(" AND c.bibID = ").append(bibID);
        }
        query.append(" ");
        query.append(makeOrderForUnbarcodedCopyList(true));
        return (Copy) EJBHelper.find(query.toString(), Copy.class);

    }

    // Ranks copies whose DateLastAccountedFor is after the reset date as 0 and all others as 1,
    // including null dates, where the comparison is unknown; copyID breaks ties. true gives ORDER
    // BY (CASE ... THEN 0 ELSE 1 END) ASC, c.copyID ASC, and false reverses both keys. The query
    // must alias Copy as c.
    public static String makeOrderForUnbarcodedCopyList(boolean oldestFirst) {
        StringBuilder result = new StringBuilder();
        result.append("ORDER BY (CASE WHEN c.DateLastAccountedFor > ").append(TimestampHelper.makeLiteralForDatabase(PartialInventoryHistorySpecs.UNBARCODED_UNACCOUNTED_FOR_RESET_DATE))
                .append(" THEN 0 ELSE 1 END) ");
        result.append(oldestFirst ? "ASC" : "DESC");
        result.append(", c.copyID ");
        result.append(oldestFirst ? "ASC" : "DESC");

        return result.toString();
    }

    public static Collection<Copy> findTemporaryCopiesBySiteID(Long siteID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);
        return EJBHelper.findAll("Copy.findTemporaryCopiesBySiteID", vals);
    }

    // Returns the first copy with status 0 and a barcode for the site and bib, lowest copyID
    // first.
    public static Copy findFirstAvailable(Long siteID, Long bibID) throws FinderException {
        QueryBuffer buffer = new QueryBuffer();
        buffer.append("SELECT TOP 1 ")
                .append(EJBHelper.getSelectColumnsString("Copy", "c"))
                .append(" FROM Copy c WHERE c.SiteID = ")
                .append(siteID)
                .append(" AND c.BibID = ")
                .append(bibID)
                .append(" AND c.Status = ")
                .append(0L)
                .append(" AND c.CopyBarcode IS NOT NULL ")
                .append(" ORDER BY c.CopyID");

        return (Copy) EJBHelper.find(buffer.toString(), Copy.class);
    }

    // When canViewHidden is false, CircType is left-joined and only HideFromPatron = 0 passes, so
    // copies with no matching CircType row, whose column is then null, are excluded too.
    public static Copy findFirstAvailableNonHidden(Long siteID, Long bibID, boolean canViewHidden) throws FinderException {
        String hiddenCircType = "";
        String hiddenCircTypeJoin = (canViewHidden) ? (hiddenCircType = "") : (" LEFT JOIN CircType cTyp on cTyp.circTypeID = c.CircTypeID   \n");
        QueryBuffer buffer = new QueryBuffer();
        buffer.append("SELECT TOP 1 ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" " + hiddenCircTypeJoin + " ").append(" WHERE c.SiteID = ")
                .append(siteID).append(" AND c.BibID = ").append(bibID).append(" AND c.Status = ").append(0L).append(" AND c.CopyBarcode IS NOT NULL ");
        if (canViewHidden == false) {
            buffer.append(" AND cTyp.HideFromPatron = 0 \n");
        }
        buffer.append(" ORDER BY c.CopyID");

        return (Copy) EJBHelper.find(buffer.toString(), Copy.class);
    }

    // District-level eBook copies have a null site; returns the one with the lowest copyID and
    // status 0.
    public static Copy findFirstAvailableDistrictCopy(Long bibID) throws FinderException {
        QueryBuffer buffer = new QueryBuffer();
        buffer.append("SELECT TOP 1 ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c WHERE c.SiteID IS NULL AND c.LanvalixEBook = 1 AND c.BibID = ").append(bibID)
                .append(" AND c.Status = ").append(0L).append(" ORDER BY c.CopyID");

        return (Copy) EJBHelper.find(buffer.toString(), Copy.class);
    }

    // The SiteBib join keeps only district eBook copies whose bib is attached to the given site.
    public static Copy findFirstAvailableDistrictCopyAssociatedWithSite(Long siteID, Long bibID) throws FinderException {
        QueryBuffer buffer = new QueryBuffer();
        buffer.append("SELECT TOP 1 ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" JOIN SiteBib sb ON sb.siteID = ").append(siteID)
                .append(" AND c.BibID = sb.BibID").append(" WHERE c.SiteID IS NULL AND c.LanvalixEBook = 1 AND c.BibID = ").append(bibID).append(" AND c.Status = ").append(0L)
                .append(" ORDER BY c.CopyID");

        return (Copy) EJBHelper.find(buffer.toString(), Copy.class);
    }

    // Normalizes the scanned barcode as barcode type 2 and matches its sortable form on copies
    // that have a Hold for the patron and a CopyRouting row. Each result row is loaded by primary
    // key, so a copy appears once per matching hold and routing combination.
    public static Collection<Copy> findByCopyBarcodeForIll(Long patronID, String copyBarcode) throws FinderException {
        Barcode barcode = null;
        try {
            barcode = new Barcode(copyBarcode, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        } catch (BarcodeValidationException ex) {
            throw new FinderException("Error making the scanned barcode sortable" + ex.getMessage());
        }

        StringBuilder sql = new StringBuilder()
                .append(" SELECT c.CopyID FROM Copy c ").append(" JOIN Hold h ON h.copyID = c.copyID ")
                .append(" JOIN CopyRouting cr ON cr.copyID = h.copyID \n").append(" WHERE sortableCopyBarcode = N'").append(QueryBuffer.makeSafeSQLString(barcode.getSortable()))
                .append("'").append(" AND h.patronID = ").append(patronID).append(" ORDER BY h.CopyID ");

        java.sql.Connection conn = null;
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;

        List<Copy> copies = new ArrayList<Copy>();
        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                Long copyID = new Long(rs.getLong("CopyID"));
                copies.add(findByPrimaryKey(copyID));
            }
        } catch (BaseException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } catch (SQLException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }

        return copies;
    }

    // Like findByCopyBarcodeForIll, but with bound parameters: copies with status 100 routed to
    // the given site, ordered by copyID.
    public static Collection<Copy> findByCopyBarcodeForIllCheckin(Long siteID, String copyBarcode) throws FinderException {
        Barcode barcode = null;
        try {
            barcode = new Barcode(copyBarcode, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        } catch (BarcodeValidationException ex) {
            throw new FinderException("Error making the scanned barcode sortable: " + copyBarcode + " " + ex.getMessage());
        }

        QueryBuffer sql = new QueryBuffer(" SELECT " + EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" JOIN CopyRouting cr ON cr.copyID = c.copyID \n")
                .append(" WHERE SortableCopyBarcode = ").addParameter(barcode.getSortable()).append(" AND status = ").addParameter(100L)
                .append(" AND cr.toSiteID = ").addParameter(siteID).append(" ORDER BY cr.copyID");

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Copy> copies = new ArrayList<Copy>();
        try {
            conn = new PooledConnection();
            stmt = sql.prepareStatement(conn);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Long copyID = new Long(rs.getLong("CopyID"));
                copies.add(findByPrimaryKey(copyID));
            }
        } catch (BaseException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } catch (SQLException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }

        return copies;
    }

    // Exact lookup only, because filter mode 0 turns off the barcode filter fallback in
    // findByCopyBarcode_FullDog.
    public static Copy findByCopyBarcode(Long siteID, String copyBarcode, int collectionType) throws FinderException {
        final String METHOD_NAME = "ejbFindByCopyBarcode";

        logger.logEnter("ejbFindByCopyBarcode");
        Copy result = findByCopyBarcode_FullDog(siteID, copyBarcode, collectionType, 0, false, null, null, false);
        logger.logExit("ejbFindByCopyBarcode");
        return result;
    }

    // As above; for collection type 4, only asset copies whose template the group may view are
    // searched.
    public static Copy findByCopyBarcode(Long siteID, String copyBarcode, int collectionType, Long assetTemplateGroupID) throws FinderException {
        final String METHOD_NAME = "ejbFindByCopyBarcode";

        logger.logEnter("ejbFindByCopyBarcode");
        Copy result = findByCopyBarcode_FullDog(siteID, copyBarcode, collectionType, 0, false, assetTemplateGroupID, null, false);
        logger.logExit("ejbFindByCopyBarcode");
        return result;
    }

    // Filter mode 1: if the exact lookup fails, the site's barcode filter is tried, but the stored
    // barcode is left unchanged.
    public static Copy findByCopyBarcodeWithFilterNoReplace(Long siteID, String copyBarcode, int collectionType, boolean uniqueBarcodeInDistrict) throws FinderException {
        final String METHOD_NAME = "ejbFindByCopyBarcodeWithFilterNoReplace";

        logger.logEnter("ejbFindByCopyBarcodeWithFilterNoReplace");
        Copy result = findByCopyBarcode_FullDog(siteID, copyBarcode, collectionType, 1, uniqueBarcodeInDistrict, null, null, false);
        logger.logExit("ejbFindByCopyBarcodeWithFilterNoReplace");
        return result;
    }

    public static Copy findByCopyBarcodeWithFilterNoReplace(Long siteID, String copyBarcode, int collectionType, boolean uniqueBarcodeInDistrict, Long assetTemplateGroupID) throws FinderException {
        final String METHOD_NAME = "ejbFindByCopyBarcodeWithFilterNoReplace";

        logger.logEnter("ejbFindByCopyBarcodeWithFilterNoReplace");
        Copy result = findByCopyBarcode_FullDog(siteID, copyBarcode, collectionType, 1, uniqueBarcodeInDistrict, assetTemplateGroupID, null, false);
        logger.logExit("ejbFindByCopyBarcodeWithFilterNoReplace");
        return result;
    }

    // Filter mode 2: a match found through the filter has its stored barcode replaced by the
    // scanned one, and the change is audited. For collection type 4 filtering is skipped, so this
    // becomes an exact lookup.
    public static Copy findByCopyBarcodeWithFilterAndReplace(Long siteID, String copyBarcode, int collectionType, Long assetTemplateGroupID, boolean ignoreInTransitAndOnOrderAssetItems)
            throws FinderException {
        final String METHOD_NAME = "ejbFindByCopyBarcodeWithFilterAndReplace";

        logger.logEnter("ejbFindByCopyBarcodeWithFilterAndReplace");
        Copy result = findByCopyBarcode_FullDog(siteID, copyBarcode, collectionType, 2, false, assetTemplateGroupID, null, ignoreInTransitAndOnOrderAssetItems);
        logger.logExit("ejbFindByCopyBarcodeWithFilterAndReplace");
        return result;
    }

    // Serial numbers are matched after punctuation is removed; every match is returned, and the
    // list may be empty.
    public static List<Copy> findBySerialNumber(Long siteID, String serialNumber, Long assetTemplateGroupID, boolean ignoreInTransitAndOnOrderAssetItems) throws FinderException {
        final String METHOD_NAME = "ejbFindByCopySerialNumberWithFilterAndReplace";

        logger.logEnter("ejbFindByCopySerialNumberWithFilterAndReplace");
        List<Copy> result = findBySerialNumber_Internal(siteID, serialNumber, assetTemplateGroupID, ignoreInTransitAndOnOrderAssetItems);
        logger.logExit("ejbFindByCopySerialNumberWithFilterAndReplace");
        return result;
    }

    // Textbook lookup (collection type 1) with filter mode 1 that skips excludedCopyID, so it
    // finds another copy that already holds the barcode.
    public static Copy findTextbookByCopyBarcodeWithFilterNoReplace(Long siteID, Long excludedCopyID, String copyBarcode, boolean uniqueTextbookBarcodeInDistrict) throws FinderException {
        final String METHOD_NAME = "ejbFindByCopyBarcodeWithFilterNoReplace";

        logger.logEnter("ejbFindByCopyBarcodeWithFilterNoReplace");
        Copy result = findByCopyBarcode_FullDog(siteID, copyBarcode, 1, 1, uniqueTextbookBarcodeInDistrict, null, excludedCopyID, false);
        logger.logExit("ejbFindByCopyBarcodeWithFilterNoReplace");
        return result;
    }

    // Collection type 4 turns off filtering in findByCopyBarcode_FullDog, so only the exact lookup
    // runs, skipping excludedCopyID.
    public static Copy findResourceByCopyBarcodeWithFilterNoReplace(Long siteID, Long excludedCopyID, String copyBarcode, boolean uniqueBarcodeInDistrict) throws FinderException {
        final String METHOD_NAME = "ejbFindByCopyBarcodeWithFilterNoReplace";

        logger.logEnter("ejbFindByCopyBarcodeWithFilterNoReplace");
        Copy result = findByCopyBarcode_FullDog(siteID, copyBarcode, 4, 1, uniqueBarcodeInDistrict, null, excludedCopyID, false);
        logger.logExit("ejbFindByCopyBarcodeWithFilterNoReplace");
        return result;
    }

    // Tries an exact match on the sortable barcode, then, for filter modes 1 and 2 on non-asset
    // types, retries with the barcode rewritten by the site's BarcodeFilter. If the filtered
    // attempt finds nothing or fails, the exact lookup's exception is rethrown, so callers see the
    // original not-found message. findByCopyBarcode_Internal throws rather than returning null, so
    // result is null only after a failed exact lookup.
    private static Copy findByCopyBarcode_FullDog(Long siteID, String copyBarcode, int collectionType, int filter, boolean uniqueBarcodeInDistrict, Long assetTemplateGroupID, Long excludedCopyID,
            boolean ignoreInTransitAndOnOrderAssetItems) throws FinderException {
        final String METHOD_NAME = "findByCopyBarcode_FullDog";
        logger.logEnter("findByCopyBarcode_FullDog");
        Copy result = null;
        FinderException originalException = null;
        // Asset copies and filter mode 0 never fall back to the filter.
        boolean shouldAttemptToFilter = !(collectionType == 4 || filter == 0);
        // throw original exception by default
        // If it shouldn't filter
        try {
            result = findByCopyBarcode_Internal(excludedCopyID, siteID, copyBarcode, collectionType, uniqueBarcodeInDistrict, assetTemplateGroupID, ignoreInTransitAndOnOrderAssetItems);
        } catch (FinderException ex) {
            if (shouldAttemptToFilter == false) {
                throw ex;
            } else {
                originalException = ex;
            }
        }
        // If it should filter
        if (result == null && shouldAttemptToFilter) {
            String filteredCopyBarcode = null;
            String workingCopyBarcode = copyBarcode;
            boolean tryAddingTrailingSpace = false;
            // For a 7-character scan, if the filter accepts 8-character barcodes and the Code 39
            // mod 43 check digit computed for the scan is a space, the scan plus a trailing space
            // is tried when the plain scan filters to nothing. A scan that cannot get a check
            // digit simply loses this retry.
            BarcodeFilter barcodeFilter = BarcodeFilterFactory.getBarcodeFilter(siteID, collectionType);
            // A trailing space is worth trying when the filter accepts one more
            // character and the Code 39 mod 43 check digit is a space.
            if (barcodeFilter != null && workingCopyBarcode != null && barcodeFilter.isBarcodeLengthPresent(workingCopyBarcode.length() + 1)) {
                try {
                    if (' ' == BarcodeHelper.getCode39Mod43CheckDigit(workingCopyBarcode)) {
                        tryAddingTrailingSpace = true;
                    }
                } catch (BarcodeValidationException e) {
                    // disqualified
                }
            }
            try {
                // filter, retrying with a trailing space if allowed
                filteredCopyBarcode = BarcodeFilterFactory.filter(workingCopyBarcode, siteID, collectionType);
                // The trailing space is added only when the plain scan filtered to an empty
                // result.
                if (StringHelper.isEmpty(filteredCopyBarcode) && tryAddingTrailingSpace) {
                    workingCopyBarcode = workingCopyBarcode + ' ';
                    filteredCopyBarcode = BarcodeFilterFactory.filter(workingCopyBarcode, siteID, collectionType);
                }
                if (StringHelper.isEmpty(filteredCopyBarcode) == false) {
                    // The filtered lookup passes false for uniqueBarcodeInDistrict and for the
                    // in-transit and on-order exclusion, unlike the exact lookup.
                    result = findByCopyBarcode_Internal(excludedCopyID, siteID, filteredCopyBarcode, collectionType, false, assetTemplateGroupID, false);
                    if (result != null) {
                        // Replace the stored barcode if requested
                        if (filter == 2) {
                            // Mode 2 stores the scan, including any added trailing space, as the
                            // copy's barcode.
                            result = replaceBarcode(result, workingCopyBarcode);
                        }
                    }
                } else {
                    if (originalException != null) {
                        throw originalException;
                    }
                }
            } catch (IndexOutOfBoundsException ex) {
                // An IndexOutOfBoundsException from the filter and a failed filtered lookup both
                // surface as the exact lookup's exception.
                throw originalException;
            } catch (FinderException ex) {
                // We will throw the original exception now
                throw originalException;
            }
        }

        logger.logExit("findByCopyBarcode_FullDog");
        return result;
    }

    // For short all-digit resource barcodes at a non-district site, tries the barcode as scanned,
    // then with an X prefix, then with a T prefix, and rethrows the first exception if all fail.
    // 12345 is tried as 12345, X 12345 and T 12345, while 1234A or an 8-digit barcode is searched
    // once. Setting DISABLE_RELAXED_RESOURCE_MANAGER_BARCODE_MATCHING to any value turns the extra
    // attempts off.
    public static Copy findByCopyBarcodeUsingMultiPhaseSearch(Long siteID, String copyBarcode, int collectionType, int filter, boolean uniqueBarcodeInDistrict, Long assetTemplateGroupID,
            Long excludedCopyID, boolean ignoreInTransitAndOnOrderAssetItems) throws FinderException {
        final String METHOD_NAME = "findByCopyBarcodeUsingMultiPhaseSearch";
        logger.logEnter("findByCopyBarcodeUsingMultiPhaseSearch");
        
        Copy result = null;
        
        boolean shouldPerformMultiPhaseSearch = false;
        
        if (null != copyBarcode
                && !ConfigSiteSpecs.isDistrictSiteID(siteID) && collectionType == 4
                && System.getProperty("DISABLE_RELAXED_RESOURCE_MANAGER_BARCODE_MATCHING") == null) {
            int length = copyBarcode.length();
            
            // Only lengths 1 to 7 qualify, and every character must be an ASCII digit.
            if (length >= 1 && length <= 7) {
                int numberOfDigitsFound = 0;
                
                for (int i=0; i < length; i++) {
                    char c = copyBarcode.charAt(i);
                    if (c >= '0' && c <= '9') numberOfDigitsFound++;
                }
                
                shouldPerformMultiPhaseSearch = numberOfDigitsFound == length;
            }
        }
        
        if (shouldPerformMultiPhaseSearch) {
            try {
                result = findByCopyBarcode_FullDog(siteID, copyBarcode, collectionType, filter, uniqueBarcodeInDistrict, assetTemplateGroupID, excludedCopyID, ignoreInTransitAndOnOrderAssetItems);
            } catch (FinderException ex) {
                try {
                    result = findByCopyBarcode_FullDog(siteID, "X " + copyBarcode, collectionType, filter, uniqueBarcodeInDistrict, assetTemplateGroupID, excludedCopyID, ignoreInTransitAndOnOrderAssetItems);
                } catch (FinderException ex2) {
                    try {
                        result = findByCopyBarcode_FullDog(siteID, "T " + copyBarcode, collectionType, filter, uniqueBarcodeInDistrict, assetTemplateGroupID, excludedCopyID, ignoreInTransitAndOnOrderAssetItems);
                    } catch (FinderException ex3) {
                        throw ex;
                    }
                }
            }
            
        } else {
            result = findByCopyBarcode_FullDog(siteID, copyBarcode, collectionType, filter, uniqueBarcodeInDistrict, assetTemplateGroupID, excludedCopyID, ignoreInTransitAndOnOrderAssetItems);
        }

        logger.logExit("findByCopyBarcodeUsingMultiPhaseSearch");
        
        return result;
    }

    // Stores the replacement barcode, saves the copy and records the change in BarcodeFilterAudit.
    // It never throws: validation failures are logged at debug level and other failures at error
    // level, and the copy is returned either way. An audit failure does not undo the saved
    // barcode.
    private static Copy replaceBarcode(Copy c, String replacementBarcode) {
        try {
            String originalBarcode = c.getCopyBarcode();
            c.setCopyBarcode(replacementBarcode);
            c = EJBHelper.update(c);
            try {
                insertBarcodeFilterAudit(c, originalBarcode);
            } catch (BaseException ex) {
                logger.error("Failure inserting BarcodeFilterAudit(copyID: " + c.getCopyID() + ", originalBarcode= " + originalBarcode);
            }
        } catch (BarcodeValidationException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Couldn't set barcode " + replacementBarcode + " for CopyID: " + c.getCopyID());
            }
        } catch (BaseException ex) {
            logger.error("Unable to update copy barcode from " + c.getCopyBarcode() + " to " + replacementBarcode + " for copyID: " + c.getCopyID(), ex);
        }
        return c;
    }

    // Appends the body of a WHERE clause, without the WHERE keyword, that finds copies with the
    // same sortable barcode. Collection type 0, site 12 and excluded copy 99 give c.siteID = ? AND
    // sortableCopyBarcode = ? AND c.collectionType = ? AND c.copyID <> ?, bound to 12, the
    // sortable barcode, 0 and 99.
    private static void buildDuplicateBarcodeWhereClause(QueryBuffer query, int collectionType, Long siteID, String copyBarcode, Long excludedCopyID, boolean uniqueBarcodeInDistrict)
            throws FinderException {
        try {
            int barcodeType = 0;
            // Same mapping from collection type to barcode type as getBarcodeType; an unknown
            // collection type leaves barcode type 0.
            switch (collectionType) {
            case 0:
            case 2:
                barcodeType = 2;
                break;
            case 1:
                barcodeType = 3;
                break;
            case 4:
                barcodeType = 4;
                break;
            default:
                break;
            }
            String thePreferredLanvalixClassicTextbookPrefix = Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED;
            // Textbook barcodes need a preferred prefix: X with no site or site 0, otherwise the
            // site's configured preference; a missing ConfigSite raises FinderException to the
            // caller.
            if (barcodeType == 3) {
                if (siteID == null || siteID == 0) {
                    thePreferredLanvalixClassicTextbookPrefix = "X ";
                } else {
                    ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
                    thePreferredLanvalixClassicTextbookPrefix = BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixString(cs.isPreferredLanvalixClassicTextbookPrefix());
                }
            }
            Barcode newBarcode = new Barcode(copyBarcode, barcodeType, thePreferredLanvalixClassicTextbookPrefix);
            copyBarcode = newBarcode.getSortable();
        } catch (BarcodeValidationException e) {
            throw new FinderException("Problem getting sortable barcode (copyBarcode: " + copyBarcode + ")");
        }

        // The site condition is skipped only when uniqueBarcodeInDistrict is requested for
        // collection type 1 or 4. Otherwise a null site limits the search to district copies,
        // except for assets, and the district site ID adds no site condition.
        if (!uniqueBarcodeInDistrict || !ObjectHelper.isIntInArray(collectionType, new int[] { 1, 4 })) {
            if (siteID == null) {
                if (collectionType != 4) {
                    query.append(" siteID IS NULL AND");
                }
            } else if (!ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(siteID)) {
                query.append(" c.siteID = ").addParameter(siteID).append(" AND");
            }
        }

        query.append(" sortableCopyBarcode = ").addParameter(copyBarcode);
        query.append(" AND c.collectionType = ").addParameter(new Integer(collectionType));
        if (excludedCopyID != null) {
            query.append(" AND c.copyID <> ").addParameter(excludedCopyID);
        }
    }

    // Duplicate check run from preUpdate; returns the ID of one other copy with the barcode, or
    // null, and turns every failure into a CallbackException.
    private Long getDuplicateBarcodeCopyID(Long excludedCopyID, Long siteID, String copyBarcode, int collectionType, boolean uniqueBarcodeInDistrict) {
        logger.logEnter("duplicateBarcodeExists");
        Long foundCopyID = null;

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        QueryBuffer sql = new QueryBuffer();
        try {
            sql.append(" SELECT TOP 1 CopyID FROM Copy c WHERE ");
            buildDuplicateBarcodeWhereClause(sql, collectionType, siteID, copyBarcode, excludedCopyID, uniqueBarcodeInDistrict);

            if (logger.isQueryEnabled()) {
                logger.logQuery("getDuplicateBarcodeCopyID", sql.toString());
            }

            conn = new PooledConnection();
            stmt = sql.prepareStatement(conn);
            rs = stmt.executeQuery();

            if (rs.next()) {
                foundCopyID = new Long(rs.getLong("CopyID"));
            }
        } catch (Exception ex) {
            throw new CallbackException("Failed to look for duplicate barcode " + copyBarcode + "\r\nSQL: " + sql, ex);

        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }

        logger.logExit("duplicateBarcodeExists");

        return foundCopyID;
    }

    // Exact barcode lookup that returns the first matching copy loaded by primary key, or throws
    // FinderException when none matches. For collection type 4 with a template group, only copies
    // whose asset template the group may view are searched. ignoreInTransitAndOnOrderAssetItems
    // drops statuses 105 and 103.
    private static Copy findByCopyBarcode_Internal(Long excludedCopyID, Long siteID, String copyBarcode, int collectionType, boolean uniqueBarcodeInDistrict, Long assetTemplateGroupID,
            boolean ignoreInTransitAndOnOrderAssetItems) throws FinderException {
        logger.logEnter("findByCopyBarcode_Internal");

        QueryBuffer sql = new QueryBuffer();
        sql.append(" SELECT CopyID FROM Copy c ");
        if (assetTemplateGroupID != null && collectionType == 4) {
            sql.append(" JOIN BibAssetView bm ON c.BibID=bm.BibID \r\n");
            sql.append(" JOIN AssetTemplate at ON at.AssetTemplateID=bm.TemplateID\r\n");
            sql.append(" JOIN AssetTemplateGroupJoin atgj ON at.AssetTemplateID = atgj.AssetTemplateID AND atgj.AllowView = 1\r\n");
            sql.append(" AND atgj.AssetTemplateGroupID = " + assetTemplateGroupID + "\r\n");
        }
        sql.append("  WHERE ");
        buildDuplicateBarcodeWhereClause(sql, collectionType, siteID, copyBarcode, excludedCopyID, uniqueBarcodeInDistrict);
        if (ignoreInTransitAndOnOrderAssetItems) {
            sql.append("\r\n AND c.Status NOT IN ( 105, 103 )\r\n");
        }
        if (logger.isQueryEnabled()) {
            logger.logQuery("findByCopyBarcode_Internal", sql.toString());
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Copy copy = null;
        try {
            // Force pending writes out so recently created copies are found.
            EJBHelper.forceWrite();
            conn = new PooledConnection();
            stmt = sql.prepareStatement(conn);
            rs = stmt.executeQuery();

            if (!rs.next()) {
                throw new FinderException("Copy not found for barcode '" + copyBarcode + "' and siteID " + siteID);
            }

            Long copyID = new Long(rs.getLong("CopyID"));
            // Only the first row is used, and with no ORDER BY the database decides which copy
            // wins among several matches.
            copy = findByPrimaryKey(copyID);
        } catch (BaseException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } catch (SQLException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
        logger.logExit("findByCopyBarcode_Internal");
        return copy;
    }

    /**
     * findBySerialNumber_Internal
     * 
     * @param siteID
     * @param serialNumber
     *            -- Serial Number to search for -- must be exact matches
     * @param assetTemplateGroupID
     * @param ignoreInTransitAndOnOrderAssetItems
     * @return the copies with the serial number
     * @throws FinderException
     */
    private static List<Copy> findBySerialNumber_Internal(Long siteID, String serialNumber, Long assetTemplateGroupID, boolean ignoreInTransitAndOnOrderAssetItems) throws FinderException {
        logger.logEnter("findByCopySerialNumber_Internal");

        // Punctuation is removed before the exact match, so only stored serial numbers equal to
        // the stripped text are found.
        String searchString = StringHelper.removePunctuation(serialNumber);
        QueryBuffer sql = new QueryBuffer();
        sql.append(" SELECT c.CopyID FROM Copy c ");
        if (assetTemplateGroupID != null) {
            sql.append(" JOIN BibAssetView bm ON c.BibID=bm.BibID \r\n");
            sql.append(" JOIN AssetTemplate at ON at.AssetTemplateID=bm.TemplateID\r\n");
            sql.append(" JOIN AssetTemplateGroupJoin atgj ON at.AssetTemplateID = atgj.AssetTemplateID AND atgj.AllowView = 1\r\n");
            sql.append(" AND atgj.AssetTemplateGroupID = " + assetTemplateGroupID + "\r\n");
        }
        sql.append(" JOIN CopyAsset ca ON ca.CopyID = c.CopyID ");
        sql.append("  WHERE ca.SerialNumber = ").addParameter(searchString).append("\r\n");
        // The district site ID searches every site. Any other value, including null, adds a site
        // condition, and null becomes SiteID = null, which matches nothing.
        if (!ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(siteID)) {
            sql.append(" AND c.SiteID = " + siteID + "\r\n");
        }
        if (ignoreInTransitAndOnOrderAssetItems) {
            sql.append(" AND c.Status NOT IN ( 105, 103 )\r\n");
        }
        if (logger.isQueryEnabled()) {
            logger.logQuery("findByCopySerialNumber_Internal", sql.toString());
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Copy> copy = new ArrayList<Copy>();
        try {
            // Force pending writes out so recently created copies are found.
            EJBHelper.forceWrite();
            conn = new PooledConnection();
            stmt = sql.prepareStatement(conn);
            rs = stmt.executeQuery();

            // Every match is loaded by primary key; no match yields an empty list rather than an
            // exception.
            while (rs.next()) {
                Long copyID = new Long(rs.getLong("CopyID"));
                copy.add(findByPrimaryKey(copyID));
            }
        } catch (BaseException ex) {
            throw new HibernateException("Failed to execute serial number finder query " + sql.toString(), ex);
        } catch (SQLException ex) {
            throw new HibernateException("Failed to execute serial number finder query " + sql.toString(), ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
        logger.logExit("findByCopySerialNumber_Internal");
        return copy;
    }

    // Asset barcode lookup across all sites; the SQL-safe sortable barcode is embedded as an
    // N'...' literal. There is no ORDER BY, so among several matches the first row returned is
    // used.
    @Deprecated
    public static Copy findByAssetBarcode(String copyBarcode) throws FinderException {
        logger.logEnter("findByAssetBarcode");
        try {
            Barcode newBarcode = new Barcode(copyBarcode, 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
            copyBarcode = newBarcode.getSQLSafeSortable();
        } catch (BarcodeValidationException e) {
            throw new FinderException("Problem getting sortable barcode (copyBarcode: " + copyBarcode + ")");
        }

        StringBuilder sql = new StringBuilder(" SELECT CopyID FROM Copy c ").append(" WHERE sortableCopyBarcode = N'").append(copyBarcode).append("' AND collectionType = ")
                .append(4);

        if (logger.isQueryEnabled()) {
            logger.logQuery("findByAssetBarcode", sql.toString());
        }

        java.sql.Connection conn = null;
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        Copy copy = null;

        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());

            if (!rs.next()) {
                throw new FinderException("Copy not found for barcode '" + copyBarcode + "'");
            }

            Long copyID = new Long(rs.getLong("CopyID"));
            copy = findByPrimaryKey(copyID);
        } catch (BaseException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } catch (SQLException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
        logger.logExit("findByAssetBarcode");
        return copy;
    }

    // Every asset copy with the barcode in any site, lowest copyID first; an empty list when none
    // matches.
    public static List<Copy> findAllByAssetBarcode(String copyBarcode) throws FinderException {
        logger.logEnter("findAllByAssetBarcode");
        try {
            Barcode newBarcode = new Barcode(copyBarcode, 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
            copyBarcode = newBarcode.getSQLSafeSortable();
        } catch (BarcodeValidationException e) {
            throw new FinderException("Problem getting sortable barcode (copyBarcode: " + copyBarcode + ")");
        }

        StringBuilder sql = new StringBuilder(" SELECT CopyID FROM Copy c ").append(" WHERE sortableCopyBarcode = N'").append(copyBarcode).append("' AND collectionType = ")
                .append(4).append(" ORDER BY c.CopyID");

        if (logger.isQueryEnabled()) {
            logger.logQuery("findByAssetBarcode", sql.toString());
        }

        java.sql.Connection conn = null;
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;

        List<Copy> copies = new ArrayList<Copy>();

        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                Long copyID = new Long(rs.getLong("CopyID"));
                copies.add(findByPrimaryKey(copyID));
            }
        } catch (BaseException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } catch (SQLException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);

        }
        logger.logExit("findAllByAssetBarcode");
        return copies;
    }

    @Deprecated
    public static Copy findByAssetBarcodeAndTemplateGroup(String copyBarcode, Long assetTemplateGroupID) throws FinderException {
        logger.logEnter("findByAssetBarcodeAndTemplateGroup");
        // Same lookup with no site restriction.
        return findByAssetBarcodeAndTemplateGroup(null, copyBarcode, assetTemplateGroupID);
    }

    // Like findAllByAssetBarcode, but with a template group it returns only assets whose BibAsset
    // template the group may view.
    public static List<Copy> findAllByAssetBarcodeAndTemplateGroup(String copyBarcode, Long assetTemplateGroupID) throws FinderException {
        logger.logEnter("findAllByAssetBarcodeAndTemplateGroup");
        try {
            Barcode newBarcode = new Barcode(copyBarcode, 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
            copyBarcode = newBarcode.getSQLSafeSortable();
        } catch (BarcodeValidationException e) {
            throw new FinderException("Problem getting sortable barcode (copyBarcode: " + copyBarcode + ")");
        }

        StringBuilder sql = new StringBuilder(" SELECT CopyID FROM Copy c ");
        if (assetTemplateGroupID != null) {
            sql.append(" JOIN BibAsset b ON b.bibID = c.bibID")
                    .append(" JOIN AssetTemplateGroupJoin g ON g.AssetTemplateID = b.TemplateID AND g.AllowView = 1 AND  g.AssetTemplateGroupID = " + assetTemplateGroupID);
        }

        sql.append(" WHERE sortableCopyBarcode = N'").append(copyBarcode).append("' AND collectionType = ").append(4).append(" ORDER BY c.CopyID");

        if (logger.isQueryEnabled()) {
            logger.logQuery("findByAssetBarcode", sql.toString());
        }

        java.sql.Connection conn = null;
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;

        List<Copy> copies = new ArrayList<Copy>();

        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                Long copyID = new Long(rs.getLong("CopyID"));
                copies.add(findByPrimaryKey(copyID));
            }
        } catch (BaseException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } catch (SQLException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
        logger.logExit("findAllByAssetBarcodeAndTemplateGroup");
        return copies;
    }

    // The site restriction applies only when siteID is neither null nor 0; with a template group,
    // the BibAsset join limits results to templates the group may view.
    public static Copy findByAssetBarcodeAndTemplateGroup(Long siteID, String copyBarcode, Long assetTemplateGroupID) throws FinderException {
        logger.logEnter("findByAssetBarcode");
        try {
            Barcode newBarcode = new Barcode(copyBarcode, 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
            copyBarcode = newBarcode.getSQLSafeSortable();
        } catch (BarcodeValidationException e) {
            throw new FinderException("Problem getting sortable barcode (copyBarcode: " + copyBarcode + ")");
        }

        StringBuilder sql = new StringBuilder(" SELECT CopyID FROM Copy c ");
        if (assetTemplateGroupID != null) {
            sql.append(" JOIN BibAsset b ON b.bibID = c.bibID")
                    .append(" JOIN AssetTemplateGroupJoin g ON g.AssetTemplateID = b.TemplateID AND g.AllowView = 1 AND  g.AssetTemplateGroupID = " + assetTemplateGroupID);
        }

        sql.append(" WHERE sortableCopyBarcode = N'").append(copyBarcode).append("' AND collectionType = ").append(4);

        if (siteID != null && siteID != 0) {
            sql.append(" AND c.SiteID = ").append(siteID);
        }

        if (logger.isQueryEnabled()) {
            logger.logQuery("findByAssetBarcode", sql.toString());
        }

        java.sql.Connection conn = null;
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        Copy copy = null;

        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql.toString());

            if (!rs.next()) {
                throw new FinderException("Copy not found for barcode '" + copyBarcode + "'");
            }

            Long copyID = new Long(rs.getLong("CopyID"));
            copy = findByPrimaryKey(copyID);
        } catch (BaseException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } catch (SQLException ex) {
            throw new HibernateException("Failed to execute barcode finder query " + sql.toString(), ex);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
        logger.logExit("findByAssetBarcode");
        return copy;
    }

    // All copies that use the circ type, through the named query.
    public static Collection<Copy> findByCircTypeID(Long ctID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("circTypeID", ctID);
        return EJBHelper.findAll("Copy.findByCircTypeID", vals);
    }

    public static Collection<Copy> findByBibID(Long bibID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("bibID", bibID);
        return EJBHelper.findAll("Copy.findByBibID", vals);
    }

    public static Collection<Copy> findByBibIDSiteID(Long bibID, Long siteID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("bibID", bibID);
        vals.put("siteID", siteID);
        return EJBHelper.findAll("Copy.findByBibIDSiteID", vals);
    }

    // Asset copies whose CopyAsset custodian is the patron; the ID is concatenated into the SQL.
    public static Collection<Copy> findByCustodian(Long patronID) {
        StringBuilder sql = new StringBuilder(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" JOIN CopyAsset ca ON ca.copyID = c.copyID ")
                .append(" WHERE custodian = ").append(patronID);
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    public static Collection<Copy> findByCustodianForSite(Long patronID, Long siteID) {
        StringBuilder sql = new StringBuilder(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" JOIN CopyAsset ca ON ca.copyID = c.copyID ")
                .append(" WHERE custodian = ").append(patronID).append(" AND siteID = ").append(siteID);
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    // Copies of a bib linked to a category through CopyCategoryJoin, ordered by sortable call
    // number and then barcode.
    public static Collection<Copy> findByBibAndCategory(Long bibID, Long categoryID) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append("JOIN CopyCategoryJoin ccj ON ccj.copyID = c.copyID ")
                .append(" WHERE c.bibID = ").append(bibID).append(" AND ccj.categoryID = ").append(categoryID).append("ORDER BY c.SortableCallNumber, c.SortableCopyBarcode");
        return EJBHelper.findAll(sql.toString(), Copy.class);

    }

    // Textbook copies assigned to the class section through CopyTextbook.
    public static Collection<Copy> findByTextbookClassSectionID(Long textbookClassSectionID) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append("JOIN CopyTextbook ct ON ct.copyID = c.copyID ")
                .append(" WHERE ClassSectionID = ").append(textbookClassSectionID);
        return EJBHelper.findAll(sql.toString(), Copy.class);

    }

    public static Collection<Copy> findCopiesAssociatedWithPatron(Long patronID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("patronID", patronID);
        return EJBHelper.findAll("Copy.findCopiesAssociatedWithPatron", vals);
    }

    public static Collection<Copy> findCopiesAssociatedWithSitePatron(Long patronID, Long siteID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("patronID", patronID);
        vals.put("siteID", siteID);
        return EJBHelper.findAll("Copy.findCopiesAssociatedWithSitePatron", vals);
    }

    // Normalizes the scanned barcode as barcode type 3 with the given prefix and finds textbook
    // copies with that sortable barcode at every site, lowest copyID first.
    public static Collection<Copy> findAllTextbookCopiesByBarcode(String barcode, String preferredLanvalixClassicTextbookPrefix) throws FinderException {
        Barcode bigBarcode;
        try {
            bigBarcode = new Barcode(barcode, 3, preferredLanvalixClassicTextbookPrefix);
        } catch (BarcodeValidationException ex) {
            throw new FinderException("Error making the scanned barcode sortable" + ex.getMessage());
        }
        String sortableBarcode = bigBarcode.getSortable();
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("collectionType", new Integer(1));
        vals.put("sortableCopyBarcode", sortableBarcode);

        return EJBHelper.findAll("Copy.findAllCopiesByBarcode", vals);
    }

    // Skips normalization, so the argument must already be in sortable form to match.
    public static Collection<Copy> findAllTextbookCopiesBySortableBarcode(String sortableBarcode) {
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("collectionType", new Integer(1));
        vals.put("sortableCopyBarcode", sortableBarcode);

        return EJBHelper.findAll("Copy.findAllCopiesByBarcode", vals);
    }

    // Normalizes as barcode type 2 with no prefix and searches collection type 0 only, so copies
    // of collection type 2 are not returned.
    public static Collection<Copy> findAllLibraryCopiesByBarcode(String barcode) throws FinderException {
        Barcode bigBarcode;
        try {
            bigBarcode = new Barcode(barcode, 2, null);
        } catch (BarcodeValidationException ex) {
            throw new FinderException("Error making the scanned barcode sortable" + ex.getMessage());
        }
        String sortableBarcode = bigBarcode.getSortable();
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("collectionType", new Integer(0));
        vals.put("sortableCopyBarcode", sortableBarcode);

        return EJBHelper.findAll("Copy.findAllCopiesByBarcode", vals);
    }

    // Asset copies whose checkout department is the given one, by copyID.
    public static Collection<Copy> findCopiesCheckedOutToDepartment(Long siteDeptID) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append("JOIN CopyAsset ca ON ca.copyID = c.copyID ")
                .append(" WHERE checkoutSiteDeptID = ").append(siteDeptID).append(" ORDER BY c.copyID");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    public static Collection<Copy> findCopiesCheckedOutToLocation(Long locationID) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append("JOIN CopyAsset ca ON ca.copyID = c.copyID ")
                .append(" WHERE checkoutLocationID = ").append(locationID).append(" ORDER BY c.copyID");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    // The district ID is escaped and embedded as a literal, and the first matching asset copy is
    // returned.
    public static Copy findByAssetDistrictID(String districtID) throws FinderException {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT TOP 1 ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append("JOIN CopyAsset ca ON ca.copyID = c.copyID ")
                .append(" WHERE districtID = N'").append(QueryBuffer.makeSafeSQLString(districtID)).append("'");
        return (Copy) EJBHelper.find(sql.toString(), Copy.class);
    }

    // Non-eBook copies of collection type 0 with status 100 for the patron. If the copy's site
    // does not allow district renews, the copy must belong to the logged-in site. Otherwise it
    // qualifies when it belongs to that site or the patron has a SitePatron row for it. Ordered by
    // due date, title and copyID.
    public static Collection<Copy> findRenewableLibraryCopiesForPatron(Long loggedInSiteID, Long patronID) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" JOIN BibMaster bm ON bm.BibID = c.BibID ")
                .append(" JOIN ConfigSite cs ON c.SiteID = cs.SiteID ").append(" JOIN Patron p ON c.PatronID = p.PatronID ")
                .append(" WHERE c.lanvalixEBook = 0 ").append("   AND c.patronID = ").append(patronID).append("   AND c.status = ").append(100L).append("   AND c.collectionType = ")
                .append(0).append("   AND ((cs.AllowDistrictRenews = 0  AND c.SiteID = ").append(loggedInSiteID).append(") OR ")
                .append("        (cs.AllowDistrictRenews <> 0 AND (EXISTS (SELECT 1 FROM SitePatron sp WHERE sp.PatronID = p.PatronID AND sp.SiteID = ").append(loggedInSiteID)
                .append(") OR c.SiteID = ").append(loggedInSiteID).append(")))")
                .append(" ORDER BY c.DateDue, bm.TitleSortKey, c.copyID");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    public static Collection<Copy> findRenewableTextbookCopiesForPatron(Long loggedInSiteID, Long patronID, Long textbookClassSectionID) {
        // A null textbookClassSectionID keeps only copies without a class section, and a null
        // loggedInSiteID drops the site condition. Site 4 and section 9 give WHERE c.siteID = 4
        // AND c.patronID = ... AND ct.ClassSectionID = 9.
        String textbookLimiter = (textbookClassSectionID == null) ? (" AND ct.ClassSectionID IS NULL ") : (" AND ct.ClassSectionID = " + textbookClassSectionID);
        String siteIDLimiter = (loggedInSiteID == null) ? "" : (" c.siteID = " + loggedInSiteID + " AND ");

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c\r\n")
                .append(" LEFT JOIN CopyTextbook ct ON c.CopyID = ct.CopyID\r\n")
                .append(" JOIN BibTextbookView bm ON bm.BibID = c.BibID\r\n").append(" WHERE ")
                .append(siteIDLimiter).append(" c.patronID = ").append(patronID).append("\r\n").append("AND c.status = ").append(100L)
                .append("   AND c.copybarcode IS NOT NULL ").append("   AND c.collectionType = ").append(1).append(textbookLimiter)
                .append(" ORDER BY c.DateDue, bm.TitleSortKey, c.copyID ");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    // Includes copies with no class section or with a section whose teacher is not this patron, so
    // copies in sections the patron teaches are left out; a null siteID searches every site.
    public static Collection<Copy> findRenewableTextbookCopiesForPatronStatus(Long siteID, Long patronID) {
        // Create the join columns and where expression
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" LEFT JOIN CopyTextbook ct ON c.CopyID = ct.CopyID\r\n")
                .append(" JOIN BibTextbookView bm ON bm.BibID = c.BibID\r\n").append(" WHERE c.patronID = ")
                .append(patronID).append("\r\n").append("   AND c.status = ").append(100L).append("\r\n").append("   AND c.copybarcode IS NOT NULL ")
                .append("   AND c.collectionType = ").append(1).append("\r\n");
        if (siteID != null) {
            sql.append(" AND c.siteID = ").append(siteID);
        }
        sql.append(" AND (ct.ClassSectionID IS NULL ").append(" OR EXISTS (SELECT 1 FROM TextbookClassSection tcs WHERE ")
                .append(" ct.ClassSectionID = tcs.textbookClassSectionID AND ").append(" tcs.teacherPatronID <> ").append(patronID).append(")) ")
                .append(" ORDER BY c.DateDue, bm.TitleSortKey, c.SortableCopyBarcode");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    // Returns join text that needs the calling query to alias BibAssetView as bav, or an empty
    // string for a null group.
    private static String buildAssetTemplateGroupIDQuery(Long assetTemplateGroupID) {
        StringBuilder sql = new StringBuilder();
        if (assetTemplateGroupID != null) {
            sql.append(" JOIN AssetTemplate at ON at.AssetTemplateID=bav.TemplateID\r\n");
            sql.append(" JOIN AssetTemplateGroupJoin atgj ON at.AssetTemplateID = atgj.AssetTemplateID AND atgj.AllowView = 1\r\n");
            sql.append(" AND atgj.AssetTemplateGroupID = " + assetTemplateGroupID + "\r\n");
        }
        return sql.toString();
    }

    // Asset counterpart of findRenewableTextbookCopiesForPatronStatus that also requires a due
    // date.
    public static Collection<Copy> findRenewableAssetItemsForPatronStatus(Long siteID, Long patronID, Long assetTemplateGroupID) {
        // Create the join columns and where expression
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" LEFT JOIN CopyAsset ca ON c.CopyID = ca.CopyID\r\n")
                .append(" JOIN BibAssetView bav ON bav.BibID = c.BibID\r\n").append(buildAssetTemplateGroupIDQuery(assetTemplateGroupID)).append(" WHERE c.patronID = ").append(patronID)
                .append("\r\n").append("   AND c.status = ").append(100L).append("\r\n").append("   AND c.copybarcode IS NOT NULL ")
                .append("   AND c.DateDue IS NOT NULL ").append("   AND c.collectionType = ").append(4).append("\r\n");
        if (siteID != null) {
            sql.append(" AND c.siteID = ").append(siteID);
        }
        sql.append(" AND (ca.ClassSectionID IS NULL ").append(" OR EXISTS (SELECT 1 FROM TextbookClassSection tcs WHERE ").append(" ca.ClassSectionID = tcs.textbookClassSectionID AND ")
                .append(" tcs.teacherPatronID <> ").append(patronID).append(")) ");
        sql.append(" ORDER BY c.DateDue, bav.TitleSortKey, c.SortableCopyBarcode");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    // Asset counterpart of findRenewableTextbookCopiesForPatron; it filters on
    // CopyAsset.ClassSectionID and requires a due date.
    public static Collection<Copy> findRenewableAssetItemsForPatron(Long loggedInSiteID, Long patronID, Long assetTemplateGroupID, Long classSectionID) {
        String classSectionLimiter = (classSectionID == null) ? (" AND ca.ClassSectionID IS NULL ") : (" AND ca.ClassSectionID = " + classSectionID);
        String siteIDLimiter = (loggedInSiteID == null) ? "" : (" c.siteID = " + loggedInSiteID + " AND ");

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c\r\n").append(" LEFT JOIN CopyAsset ca ON c.CopyID = ca.CopyID\r\n")
                .append(" JOIN BibAssetView bav ON bav.BibID = c.BibID\r\n").append(buildAssetTemplateGroupIDQuery(assetTemplateGroupID)).append(" WHERE ").append(siteIDLimiter)
                .append(" c.patronID = ").append(patronID).append("\r\n").append("AND c.status = ").append(100L).append("   AND c.copybarcode IS NOT NULL ")
                .append("   AND c.DateDue IS NOT NULL ").append("   AND c.collectionType = ").append(4).append(classSectionLimiter)
                .append(" ORDER BY c.DateDue, bav.TitleSortKey, c.SortableCopyBarcode");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    // Resolves to the (Long, boolean, int) overload, so only collection type 0 exactly is
    // returned, eBooks included.
    public static Collection<Copy> findCopiesCheckedOutToPatron(Long patronID) {
        return findCopiesCheckedOutToPatron(patronID, false, 0);
    }

    // Collection type 1 exactly, eBooks included.
    public static Collection<Copy> findTextbookCopiesCheckedOutToPatron(Long patronID) {
        return findCopiesCheckedOutToPatron(patronID, false, 1);
    }

    // textbookMode 1 limits the result to collection type 1 and eBooks are excluded; when a
    // section is given, only copies in it are returned.
    public static Collection<Copy> findTextbookCopiesCheckedOutToPatronAndSection(Long patronID, Long textbookClassSectionID) {
        return findCopiesCheckedOutToPatron(patronID, textbookClassSectionID, 1, true);
    }

    public static Collection<Copy> findCopiesCheckedOutToPatron(Long patronID, int textbookMode, boolean excludeEBooks) {
        return findCopiesCheckedOutToPatron(patronID, null, textbookMode, excludeEBooks);
    }

    // textbookMode 1 keeps collection type 1, 0 keeps every other collection type, and any other
    // value applies no type filter. Unlike the three-argument overload, mode 0 here also returns
    // collection type 2 and 4 copies.
    public static Collection<Copy> findCopiesCheckedOutToPatron(Long patronID, Long textbookClassSectionID, int textbookMode, boolean excludeEBooks) {
        logger.logEnter("findCopiesCheckedOutToPatron");
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" LEFT JOIN CopyTextbook ct ON c.copyID = ct.copyID ").append(" WHERE ")
                .append("   c.patronID = ").append(patronID).append("   AND c.status = ").append(100L);
        switch (textbookMode) {
        case 1:
            sql.append("   AND c.collectionType = ").append(1).append("\n");
            break;
        case 0:
            sql.append("   AND c.collectionType <> ").append(1).append("\n");
            break;
        default: // any collection type, so no filter
        }

        if (excludeEBooks) {
            sql.append("   AND c.lanvalixEbook=0\n");
        }

        // Filters through the left-joined CopyTextbook, so copies without a textbook row are
        // dropped whenever a section is given.
        if (textbookClassSectionID != null) {
            sql.append("   AND ct.classSectionID = ").append(textbookClassSectionID);
        }

        sql.append(" ORDER BY c.copyID ");

        if (logger.isQueryEnabled()) {
            logger.logQuery("findCopiesCheckedOutToPatron", sql.toString());
        }
        logger.logExit("findCopiesCheckedOutToPatron");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    public static Collection<Copy> findCopiesCheckedOutToPatron(Long patronID, boolean excludeEBooks, int collectionType) {
        logger.logEnter("findCopiesCheckedOutToPatron");
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" WHERE ").append("   c.patronID = ").append(patronID)
                .append("   AND c.status = ").append(100L).append("   AND c.collectionType = ").append(collectionType);

        if (excludeEBooks) {
            sql.append(" AND LanvalixEbook=0");
        }

        if (logger.isQueryEnabled()) {
            logger.logQuery("findCopiesCheckedOutToPatron", sql.toString());
        }
        logger.logExit("findCopiesCheckedOutToPatron");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    // A null siteID selects district copies with SiteID IS NULL rather than copies at all sites.
    public static Collection<Copy> findCopiesByBibID(Long siteID, Long bibID) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" WHERE ").append("   c.bibID = ").append(bibID);

        if (siteID == null) {
            sql.append(" AND c.siteID IS NULL ");
        } else {
            sql.append(" AND c.siteID = ").append(siteID);
        }

        if (logger.isQueryEnabled()) {
            logger.logQuery("findCopiesByBibID", sql.toString());
        }
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    // StringHelper turns bibIDList into a comma-separated IN list. Without permission, and unless
    // it is a media title, copies whose circ type hides them or that have no CircType row are
    // dropped. Copies with status 200 are always excluded.
    public static Collection<Copy> findCopiesByBibIDWithoutHidden(Long siteID, List<Long> bibIDList, boolean hasPermission, boolean isMediaTitle) {
        String hiddenCircType = "";
        if (!hasPermission && !isMediaTitle) {
            hiddenCircType = " LEFT JOIN CircType cTyp on cTyp.circTypeID = c.CircTypeID \n";
        }
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append("\r\n");
        sql.append(" FROM Copy c ").append("\r\n");
        sql.append(" " + hiddenCircType + " ").append("\r\n");
        sql.append(" WHERE ").append("   c.bibID IN (").append(StringHelper.convertListToStringWithSeparator(bibIDList, ",")).append(")\r\n");

        if (siteID == null) {
            sql.append(" AND c.siteID IS NULL ").append("\r\n");
        } else {
            sql.append(" AND c.siteID = ").append(siteID).append("\r\n");
        }

        if (!hasPermission && !isMediaTitle) {
            sql.append(" AND  cTyp.HideFromPatron = 0").append("\r\n");
        }

        sql.append(" AND c.status <> ").append(200L).append("\r\n");
        if (logger.isQueryEnabled()) {
            logger.logQuery("findCopiesByBibID", sql.toString());
        }
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    // No eBook condition is applied: returns all district-level copies of the bib and, for a real
    // site, that site's copies too; siteID 0 behaves like null.
    public static Collection<Copy> findLanvalixEBookCopiesByBibID(Long siteID, Long bibID) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" WHERE ").append("   c.bibID = ").append(bibID);

        if (siteID == null || siteID == 0) {
            sql.append(" AND SiteID IS NULL");
        } else {
            sql.append(" AND ((SiteID IS NULL) OR (SiteID = ").append(siteID).append("))");
        }
        sql.append(" ORDER BY CopyID");

        if (logger.isQueryEnabled()) {
            logger.logQuery("findCopiesByBibID", sql.toString());
        }
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    public static Collection<Copy> findCopiesByLocationID(Long locationID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("locationID", locationID);
        return EJBHelper.findAll("Copy.findCopiesByLocationID", vals);
    }

    // Finds the highest transferID that contains the copy and returns every copy in that transfer;
    // nothing when the copy was never transferred.
    public static Collection<Copy> findCopiesAssociatedWithMyTransfer(Long copyID) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("Copy", "c")).append(" FROM Copy c ").append(" JOIN TransferItems ti ON ti.copyID = c.copyID ")
                .append(" WHERE ti.transferID = (").append(" SELECT MAX(transferID) FROM TransferItems WHERE copyID = ").append(copyID).append(") ")
                .append(" ORDER BY ti.copyID");
        return EJBHelper.findAll(sql.toString(), Copy.class);
    }

    public static Collection<Copy> findCopiesByBibID(Long bibID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("bibID", bibID);
        return EJBHelper.findAll("Copy.findCopiesByBibID", vals);
    }

    public static Collection<Copy> findDistrictLanvalixEbooks(Long bibID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("bibID", bibID);
        return EJBHelper.findAll("Copy.findDistrictLanvalixEbooks", vals);
    }

    // Each document link is removed through its own SQL delete.
    private void removeCopyDocuments() throws BaseException {
        Collection<CopyDocumentJoin> docs = CopyDocumentJoin.findByCopyID(getCopyID());
        for (CopyDocumentJoin doc : docs) {
            doc.removeViaSQL();
        }
    }

    // Deletes holds of type 1 for this copy, then drops the whole Hold cache because the deleted
    // rows bypassed it.
    private void removeHolds() throws BaseException {
        Connection conn = null;
        try {
            conn = new PooledConnection();
            // Delete the copy level holds
            DbUtil.executeUpdate(conn, new StringBuilder().append("DELETE FROM Hold WHERE copyID = ").append(copyID).append(" AND type = ").append(1L).toString());
            // Invalidate the hold cache
            EJBHelper.invalidateEntityCache(Hold.class);
        } catch (SQLException ex) {
            throw new BaseException("Failure cleaning up copy level holds (copyID: " + copyID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }

    // Inserts an audit record into the BarcodeFilterAudit table
    private static void insertBarcodeFilterAudit(Copy c, String originalBarcode) throws BaseException {
        // Records the original barcode and the copy's displayable barcode after replaceBarcode
        // saved it; the row ID comes from the sBarcodeFilterAuditID sequence and the date is the
        // current time.
        Connection conn = null;
        PreparedStatement stmt = null;
        Long copyID = null;

        try {
            conn = new PooledConnection();

            final String sql = "INSERT INTO BarcodeFilterAudit" + "(BarcodeFilterAuditID, CopyID, OriginalBarcode, NewBarcode, [Date])" + "VALUES(?, ?, ?, ?, ?)";

            stmt = conn.prepareStatement(sql);

            stmt.setLong(1, DbUtil.getNextSEQ("sBarcodeFilterAuditID"));

            copyID = c.getCopyID();
            stmt.setLong(2, copyID);

            stmt.setString(3, originalBarcode);
            stmt.setString(4, c.getCopyBarcode());

            stmt.setTimestamp(5, TimestampHelper.getNow());
            // Insert the row
            stmt.executeUpdate();
        } catch (SQLException ex) {
            throw new BaseException("Failure inserting BarcodeFilterAudit(copyID: " + copyID + ", originalBarcode= " + originalBarcode, ex);
        } finally {
            DbUtilCommon.closeNoThrow(null, stmt, conn);
        }
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long newSiteID) {
        siteID = newSiteID;
    }

    // Marks the URL dirty only when it differs from the stored value, which getLanvalixEBookURL
    // fetches if it is not in memory. Stored null with new X sets X and marks it dirty. Stored X
    // with new null sets null and marks it dirty, so the next write stores NULL. Equal values, or
    // null over null, change nothing.
    public void setLanvalixEBookURL(String lanvalixEBookURL) throws BaseException {
        // Reset first; the getter below also clears the flag, which is why only a change detected
        // afterwards sets it.
        lanvalixEBookURLDirty = false;
        // We only write this data if it's changed from the record in
        // the databaase and the value is not null
        String origFolletEBookURL = getLanvalixEBookURL();// Which retrieves the
        // data from the
        // database if it is
        // not in memory.
        if (origFolletEBookURL == null) {
            // The original isn't set currently, so if the new value
            // is set, go ahead and set it in memory and set the dirty
            // flag. Otherwise, ignore this setter.
            if (lanvalixEBookURL != null) {
                lanvalixEBookURLDirty = true;
                this.lanvalixEBookURL = lanvalixEBookURL;
            }
        } else if (!origFolletEBookURL.equals(lanvalixEBookURL)) {
            // The two values are different (the database value and the new
            // value)
            // so set the transient value in memory, set the database value
            // dirty flag, and postUpdate will
            // update the database value.
            lanvalixEBookURLDirty = true;
            this.lanvalixEBookURL = lanvalixEBookURL;
        }
    }

    // For eBook copies with no URL in memory, reads LanvalixEBookURL from the row; a stored NULL
    // leaves the field null, so every call queries again. Non-eBook copies just return the
    // in-memory value. When it queries, the dirty flag is cleared, even on failure.
    public String getLanvalixEBookURL() throws BaseException {
        if (lanvalixEBook && lanvalixEBookURL == null) {
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            String QUERY = "SELECT LanvalixEBookURL FROM Copy WHERE CopyID = " + copyID;
            try {
                conn = new PooledConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(QUERY);
                if (rs.next()) {
                    lanvalixEBookURL = DbUtilCommon.getNTextFromResultSet(rs, "LanvalixEBookURL");
                }
            } catch (Exception ex) {
                throw new BaseException("Failed to get LanvalixEBookURL for copy " + copyID, ex);
            } finally {
                lanvalixEBookURLDirty = false;
                DbUtilCommon.closeNoThrow(rs, stmt, conn);
            }
        }
        return lanvalixEBookURL;
    }

    public Long getBibID() {
        return bibID;
    }

    public void setBibID(Long newBibID) {
        bibID = newBibID;
    }

    public long getStatus() {
        return status;
    }

    // Only a real change has any effect; switching to status 200 or 201 also stamps dateLost with
    // the time from getNow, truncated to whole seconds, and setting the current value again leaves
    // dateLost alone.
    public void setStatus(long newStatus) {
        if (newStatus != getStatus()) {
            status = newStatus;
            if (200L == newStatus || 201L == newStatus) {
                setDateLost(getNow());
            }
        }
    }

    public Long getCircTypeID() {
        return circTypeID;
    }

    // Ignored unless the collection type is library, so collectionType must be set before this is
    // called; doCreate assigns the collection type first for this reason.
    public void setCircTypeID(Long newCircTypeID) {
        if (getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_LIBRARY) {
            circTypeID = newCircTypeID;
        }
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long newPrice) {
        price = newPrice;
    }

    public Long getReplacementCost() {
        return replacementCost;
    }

    public void setReplacementCost(Long newReplacementCost) {
        replacementCost = newReplacementCost;
    }

    public Long getPatronID() {
        return patronID;
    }

    /**
     * Simple accessor for patronID
     */
    public void setPatronID(Long newPatronID) {
        patronID = newPatronID;
    }

    public long getRenewalCount() {
        return renewalCount;
    }

    public void setRenewalCount(long newRenewalCount) {
        renewalCount = newRenewalCount;
    }

    private void setCopyID(Long copyID) {
        this.copyID = copyID;
    }

    public Long getCopyID() {
        return copyID;
    }

    public String getCopyBarcode() {
        return copyBarcode;
    }

    // Parses the barcode using the barcode type from the collection type and, for textbooks, the
    // site's preferred prefix (X for a null or 0 site). It stores the displayable and sortable
    // forms only if either differs. A null or empty argument clears both fields when a barcode is
    // set. A parse failure or missing ConfigSite raises BarcodeValidationException and leaves the
    // fields unchanged.
    public void setCopyBarcode(String newCopyBarcode) throws BarcodeValidationException {
        if (!StringHelper.isEmpty(newCopyBarcode)) {
            String thePreferredLanvalixClassicTextbookPrefix = Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED;
            int barcodeType = getBarcodeType();
            if (barcodeType == 3) {
                if (getSiteID() == null || getSiteID() == 0) {
                    thePreferredLanvalixClassicTextbookPrefix = "X ";
                } else {
                    try {
                        ConfigSite cs = ConfigSite.findByPrimaryKey(getSiteID());
                        thePreferredLanvalixClassicTextbookPrefix = BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixString(cs.isPreferredLanvalixClassicTextbookPrefix());
                    } catch (FinderException ex) {
                        throw new BarcodeValidationException("Could not obtain preferred prefix from site (site not found) siteID: " + getSiteID());
                    }
                }
            }
            Barcode newBarcode = new Barcode(newCopyBarcode, barcodeType, thePreferredLanvalixClassicTextbookPrefix);
            // Only update when the displayable or sortable value changes.
            if (getCopyBarcode() == null || getSortableCopyBarcode() == null || !getCopyBarcode().equals(newBarcode.getDisplayable())
                    || !getSortableCopyBarcode().equals(newBarcode.getSortable())) {
                copyBarcode = newBarcode.getDisplayable();
                setSortableCopyBarcode(newBarcode.getSortable());
            }
        } else if (getCopyBarcode() != null) {
            copyBarcode = null;
            setSortableCopyBarcode(null);
        }
    }

    // 0 and 2 map to barcode type 2, 1 to 3 and 4 to 4; any other collection type is logged and
    // gives 0.
    private int getBarcodeType() {
        int retVal = 0;
        switch (getCollectionType()) {
        case 0:
        case 2:
            retVal = 2;
            break;
        case 1:
            retVal = 3;
            break;
        case 4:
            retVal = 4;
            break;
        default:
            logger.warn("Unknown collection type encountered '" + getCollectionType() + "'");
        }
        return retVal;
    }

    public String getCallNumber() {
        return callNumber;
    }

    // Textbook copies ignore the call. Otherwise leading spaces are trimmed and the text is cut to
    // 30 characters, so ' 599.9 ABC' becomes '599.9 ABC'. The prefix, Dewey number and sortable
    // form are replaced only when CallNumber reports a difference.
    public void setCallNumber(String newCallNumber) {
        if (getCollectionType() != CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK) {
            if (newCallNumber != null) {
                newCallNumber = StringHelper.trimLeft(newCallNumber, ' ');
                newCallNumber = StringHelper.leftMost(newCallNumber, 30);
            }
            CallNumber newCallNumberInfo = new CallNumber(newCallNumber);
            // Only set the new values if there are differences to
            // be set.
            if (newCallNumberInfo.isDifferent(callNumber, sortableCallNumber, callNumberPrefix, deweyNumber)) {
                callNumber = newCallNumber;
                setDeweyNumber(newCallNumberInfo.getDeweyNumberAsBigDecimal());
                setSortableCallNumber(newCallNumberInfo.getSortableCallNumber());
                setCallNumberPrefix(newCallNumberInfo.getCallNumberPrefix());
            }
            if (logger.isDebugEnabled()) {
                logger.debug("CopyID:" + getCopyID() + ", " + newCallNumber);
            }
        }
    }

    public String getCallNumberPrefix() {
        return callNumberPrefix;
    }

    private void setCallNumberPrefix(String callNumberPrefix) {
        this.callNumberPrefix = callNumberPrefix;
    }

    // Returns a stripped copy; the stored field keeps its scale.
    public BigDecimal getDeweyNumber() {
        BigDecimal dewey = deweyNumber;
        // Strip trailing zeros from the stored scale.
        if (dewey != null) {
            dewey = dewey.stripTrailingZeros(); // change 9.0000000000 into 9
        }
        return dewey;
    }

    private void setDeweyNumber(BigDecimal deweyNumber) {
        this.deweyNumber = deweyNumber;
    }

    public String getSortableCallNumber() {
        return sortableCallNumber;
    }

    private void setSortableCallNumber(String sortableCallNumber) {
        this.sortableCallNumber = sortableCallNumber;
    }

    // Returns a new Timestamp so callers cannot change the field through the result, while the
    // setter stores the caller's object as given; the other timestamp getters follow the same
    // pattern.
    public Timestamp getDateWithdrawn() {
        if (dateWithdrawn != null) {
            return new Timestamp(dateWithdrawn.getTime());
        }
        return dateWithdrawn;
    }

    public void setDateWithdrawn(Timestamp newDateWithdrawn) {
        dateWithdrawn = newDateWithdrawn;
    }

    public Timestamp getCreated() {
        if (created != null) {
            return new Timestamp(created.getTime());
        }
        return created;
    }

    public void setCreated(Timestamp newCreated) {
        created = newCreated;
    }

    public Timestamp getAcquired() {
        if (acquired != null) {
            return new Timestamp(acquired.getTime());
        }
        return acquired;
    }

    public void setAcquired(Timestamp newAcquired) {
        acquired = newAcquired;
    }

    public Timestamp getDateOut() {
        if (dateOut != null) {
            return new Timestamp(dateOut.getTime());
        }
        return dateOut;
    }

    public void setDateOut(Timestamp newDateOut) {
        dateOut = newDateOut;
    }

    public Timestamp getDateDue() {
        if (dateDue != null) {
            return new Timestamp(dateDue.getTime());
        }
        return dateDue;
    }

    public void setDateDue(Timestamp newDateDue) {
        dateDue = newDateDue;
    }

    public Timestamp getDateReturned() {
        if (dateReturned != null) {
            return new Timestamp(dateReturned.getTime());
        }
        return dateReturned;
    }

    public void setDateReturned(Timestamp newDateReturned) {
        dateReturned = newDateReturned;
    }

    public Timestamp getDateOfNotice() {
        if (dateOfNotice != null) {
            return new Timestamp(dateOfNotice.getTime());
        }
        return dateOfNotice;
    }

    public void setDateOfNotice(Timestamp newDateOfNotice) {
        dateOfNotice = newDateOfNotice;
    }

    public Timestamp getUpdated() {
        if (updated != null) {
            return new Timestamp(updated.getTime());
        }
        return updated;
    }

    /**
     * Simple accessor to set updated fields
     */

    public void setUpdated(Timestamp updated) {
        this.updated = updated;
    }

    public String getSortableCopyBarcode() {
        return sortableCopyBarcode;
    }

    private void setSortableCopyBarcode(String sortableCopyBarcode) {
        this.sortableCopyBarcode = sortableCopyBarcode;
    }

    public boolean isTemporary() {
        return temporary;
    }

    private void setTemporary(boolean temporary) {
        this.temporary = temporary;
    }

    public boolean isLanvalixEBook() {
        return lanvalixEBook;
    }

    private void setLanvalixEBook(boolean lanvalixEBook) {
        this.lanvalixEBook = lanvalixEBook;
    }

    public boolean isHideFromPatron() {
        return hideFromPatron;
    }

    private void setHideFromPatron(boolean hide) {
        // Intentionally empty; the value is read from the database.
    }

    /**
     * Returns the dateLost.
     * 
     * @return Timestamp
     */
    public Timestamp getDateLost() {
        if (dateLost != null) {
            return new Timestamp(dateLost.getTime());
        }
        return dateLost;
    }

    /**
     * Sets the dateLost.
     * 
     * @param newTime
     *            The dateLost to set
     */
    public void setDateLost(Timestamp newTime) {
        // setNanos(0) changes the caller's Timestamp object itself, not a copy, before storing it.
        if (newTime != null) {
            // Drop sub-second precision.
            newTime.setNanos(0);
        }
        dateLost = newTime;
    }

    /**
     * Returns the collectionType.
     * 
     * @return int
     */
    public int getCollectionType() {
        return collectionType;
    }

    /**
     * Sets the collectionType.
     * 
     * @param collectionType
     *            The collectionType to set
     */
    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    /**
     * Returns the dateLastAccountedFor.
     * 
     * @return Timestamp
     */
    public Timestamp getDateLastAccountedFor() {
        if (dateLastAccountedFor != null) {
            return new Timestamp(dateLastAccountedFor.getTime());
        }
        return dateLastAccountedFor;
    }

    /**
     * Sets the dateLastAccountedFor.
     * 
     * @param newTime
     *            The dateLastAccountedFor to set
     */
    public void setDateLastAccountedFor(Timestamp newTime) {
        // Same in-place truncation as setDateLost; updateTimestamp(true) passes the object it also
        // stores in created and updated, so those lose their sub-second part as well.
        if (newTime != null) {
            // Drop sub-second precision.
            newTime.setNanos(0);
        }
        dateLastAccountedFor = newTime;
    }

    /**
     * Returns the locationID.
     * 
     * @return Long
     */
    public Long getLocationID() {
        return locationID;
    }

    /**
     * Sets the locationID.
     * 
     * @param newLocationID
     *            The locationID to set
     */
    public void setLocationID(Long newLocationID) {
        locationID = newLocationID;
    }

    /**
     * Returns the modifiedBySync.
     * 
     * @return boolean
     */
    public boolean isModifiedBySync() {
        return modifiedBySync;
    }

    /**
     * Sets the modifiedBySync.
     * 
     * @param modifiedBySync
     *            The modifiedBySync to set
     */
    public void setModifiedBySync(boolean modifiedBySync) {
        this.modifiedBySync = modifiedBySync;
    }

    /**
     * Returns the copyTextbookDirty.
     * 
     * @return boolean
     */
    private boolean isCopyTextbookDirty() {
        return copyTextbookDirty;
    }

    /**
     * Sets the copyTextbookDirty.
     * 
     * @param copyTextbookDirty
     *            The copyTextbookDirty to set
     */
    private void setCopyTextbookDirty(boolean copyTextbookDirty) {
        this.copyTextbookDirty = copyTextbookDirty;
    }

    /**
     * Returns the copyAssetDirty.
     * 
     * @return boolean
     */
    private boolean isCopyAssetDirty() {
        return copyAssetDirty;
    }

    /**
     * Sets the copyAssetDirty.
     * 
     * @param copyAssetDirty
     *            The copyAssetDirty to set
     */
    private void setCopyAssetDirty(boolean copyAssetDirty) {
        this.copyAssetDirty = copyAssetDirty;
    }

    /**
     * Returns the copyLibraryDirty.
     * 
     * @return boolean
     */
    private boolean isCopyLibraryDirty() {
        return copyLibraryDirty;
    }

    /**
     * Sets the copyLibraryDirty.
     * 
     * @param copyLibraryDirty
     *            The copyLibraryDirty to set
     */
    private void setCopyLibraryDirty(boolean copyLibraryDirty) {
        this.copyLibraryDirty = copyLibraryDirty;
    }

    private boolean isLanvalixEBookURLDirty() {
        return lanvalixEBookURLDirty;
    }

    private void setLanvalixEBookURLDirty(boolean lanvalixEBookURLDirty) {
        this.lanvalixEBookURLDirty = lanvalixEBookURLDirty;
    }

    /**
     * Resets the sortable values.
     */
    public void updateSortableData() {
        setUpdatingSortables(true);
        setCallNumber(getCallNumber());
        try {
            setCopyBarcode(getCopyBarcode());
        } catch (BarcodeValidationException ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("barcode validation exception updating sortable, barcode: " + getCopyBarcode(), ex);
            }
        }
    }

    // Loads through EJBHelper by primary key; the barcode and serial number finders all load their
    // matches through this method.
    public static Copy findByPrimaryKey(Long copyID) throws FinderException {
        return (Copy) EJBHelper.findByPK(Copy.class, copyID);
    }

    private void updateTimestamp() {
        updateTimestamp(false);
    }

    // On create, created, updated and dateLastAccountedFor all point to the same Timestamp object,
    // whose nanoseconds setDateLastAccountedFor zeroes, so created and updated also lose
    // sub-second precision.
    private void updateTimestamp(boolean onCreate) {
        updated = getNow();
        if (onCreate) {
            created = updated;
            setDateLastAccountedFor(updated);
        }
    }

    private Long getOriginalCircTypeID() {
        return originalCircTypeID;
    }

    private void setOriginalCircTypeID(Long originalCircTypeID) {
        this.originalCircTypeID = originalCircTypeID;
    }

    private Long getOriginalSiteID() {
        return originalSiteID;
    }

    private void setOriginalSiteID(Long originalSiteID) {
        this.originalSiteID = originalSiteID;
    }

    private boolean isUpdatingSortables() {
        return updatingSortables;
    }

    private void setUpdatingSortables(boolean updatingSortables) {
        this.updatingSortables = updatingSortables;
    }

    /**
     * Returns a unique identifier for the bean.
     */

    public Serializable getPK() {
        return getCopyID();
    }

    // Picks the site's symbology settings for the collection type. Only the library branch passes
    // lowestSaeBarcodeToUse, and collection types other than 0, 1, 2 and 4 return null.
    private static Barcode getNextHighestBarcode(Connection conn, Long siteID, ConfigSiteVO value, int collectionType, Barcode lowestSaeBarcodeToUse) throws BaseException {
        Barcode expectedBarcode = null;
        switch (collectionType) {
        case 0:
        case 2:
            expectedBarcode = BarcodeHelper.getNextHighestCopyBarcode(conn, siteID, value.getLibrarySymbologyPrefix(), value.getLibrarySymbologyCode(), value.getLibrarySymbologyTotalLength(),
                    collectionType, lowestSaeBarcodeToUse);
            break;
        case 1:
            expectedBarcode = BarcodeHelper.getNextHighestTextbookBarcode(conn, siteID, value.getTextbookSymbologyPrefix(), value.getTextbookSymbologyCode(), value.getTextbookSymbologyTotalLength(),
                    false /* setSiteSequence */, BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixString(value.isPreferredLanvalixClassicTextbookPrefix()));
            break;
        case 4:
            expectedBarcode = BarcodeHelper.getNextHighestAssetItemBarcode(conn, siteID, value.getAssetSymbologyPrefix(), value.getAssetSymbologyCode(), value.getAssetSymbologyTotalLength(), true);
            break;
        }
        return expectedBarcode;
    }

    // With no starting barcode, the site's symbology prefix, code and length are used; otherwise
    // the search starts from startingBarcode. Collection types other than 0, 1, 2 and 4 return
    // null.
    private static Barcode getNextAvailableBarcode(Connection conn, Long siteID, ConfigSiteVO value, Barcode startingBarcode, int collectionType) throws BaseException {
        Barcode expectedBarcode = null;
        switch (collectionType) {
        case 0:
        case 2:
            if (startingBarcode == null) {
                expectedBarcode = BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID, value.getLibrarySymbologyPrefix(), value.getLibrarySymbologyCode(),
                        value.getLibrarySymbologyTotalLength(), collectionType);
            } else {
                expectedBarcode = BarcodeHelper.getNextAvailableCopyBarcode(conn, siteID, startingBarcode, collectionType);
            }
            break;
        case 1:
            if (startingBarcode == null) {
                expectedBarcode = BarcodeHelper.getNextAvailableTextbookBarcode(conn, siteID, value.getTextbookSymbologyPrefix(), value.getTextbookSymbologyCode(),
                        value.getTextbookSymbologyTotalLength(), BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixString(value.isPreferredLanvalixClassicTextbookPrefix()));
            } else {
                expectedBarcode = BarcodeHelper.getNextAvailableTextbookBarcode(conn, siteID, startingBarcode, false /* setSiteSequence */);
            }
            break;
        case 4:
            if (startingBarcode == null) {
                expectedBarcode = BarcodeHelper.getNextAvailableAssetItemBarcode(conn, siteID, value.getAssetSymbologyPrefix(), value.getAssetSymbologyCode(),
                        value.getAssetSymbologyTotalLength());
            } else {
                expectedBarcode = BarcodeHelper.getNextAvailableAssetItemBarcode(conn, siteID, startingBarcode, false /* setSiteSequence */);
            }
            break;
        }
        return expectedBarcode;
    }

    @Override
    public void mergeMyTransients(Copy persistentEntity) {
        // Copies transient state onto the managed instance when it is a different object.
        // setLanvalixEBookURL may query the database and recompute the dirty flag, which the next
        // line then overwrites with this instance's flag.
        if (persistentEntity != this) {

            try {
                persistentEntity.setLanvalixEBookURL(this.lanvalixEBookURL);
            } catch (BaseException ex) {
                throw new HibernateException("Unable to merge transient fields", ex);
            }
            persistentEntity.setLanvalixEBookURLDirty(isLanvalixEBookURLDirty());
            // The sub-entity references and eTextbook are not carried over; the managed instance
            // keeps its own.
            persistentEntity.setOriginalCircTypeID(getOriginalCircTypeID());
            persistentEntity.setOriginalSiteID(getOriginalSiteID());
            persistentEntity.setUpdatingSortables(isUpdatingSortables());
            persistentEntity.setCopyLibraryDirty(isCopyLibraryDirty());
            persistentEntity.setCopyTextbookDirty(isCopyTextbookDirty());
            persistentEntity.setCopyAssetDirty(isCopyAssetDirty());
        }
    }

    // Returns null when neither rule applies. When asked about updated while a sub-entity or the
    // URL is marked dirty, it also refreshes the timestamp as a side effect, so the new updated
    // value goes into the write.
    public Boolean checkForDirtyOverride(String propertyName) {
        Boolean isDirty = null;
        // For textbooks, modifiedBySync is dirty only when set, except in the
        // state repository where it always is.
        if (getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK && "modifiedBySync".equals(propertyName)) {
            if (UserContext.isMyContextStateRepository() == false) {
                isDirty = isModifiedBySync();
            } else {
                isDirty = Boolean.TRUE;
            }
        }
        // Touch the timestamp when a sub-entity or the eBook URL has changed
        if ("updated".equals(propertyName) && (isCopyLibraryDirty() || isCopyTextbookDirty() || isCopyAssetDirty() || isLanvalixEBookURLDirty())) {
            updateTimestamp();
            isDirty = Boolean.TRUE;
        }
        return isDirty;
    }

    // When the only dirty property of a collection type 1 copy is modifiedBySync, returns an empty
    // array so that no update is issued; any other input, including null, is returned unchanged.
    public int[] checkForDirtyOverride(String[] propertyNames, int[] dirtyIndexes) {
        if (dirtyIndexes != null) {
            if (dirtyIndexes.length == 1) {
                if (1 == getCollectionType() && "modifiedBySync".equals(propertyNames[dirtyIndexes[0]])) {
                    dirtyIndexes = new int[0];
                }
            }
        }
        return dirtyIndexes;
    }

    public CopyVO getCopyValue() throws BaseException {
        CopyVO vo = (CopyVO) EJBHelper.getVO(CopyVO.class);
        vo.initialize(this);
        return vo;
    }

    public void setCopyValue(CopyVO vo) throws BaseException {
        vo.merge(this);
    }

    // Stores and saves the sub-entity only when EJB3UtilBean reports it dirty, then marks
    // copyLibraryDirty so the copy row is written too; a clean entity is ignored entirely. The
    // asset and textbook setters below work the same way.
    public void setCopyLibrary(CopyLibrary copyLibrary) throws BaseException {
        if (EJB3UtilBean.getUtil().isEntityDirty(copyLibrary)) {
            this.copyLibrary = copyLibrary;
            this.copyLibrary = EJBHelper.update(copyLibrary);
            copyLibraryDirty = true;
        }
    }

    // Loaded lazily for the library and media collection types; a missing row raises
    // BaseException, and other collection types get null.
    public CopyLibrary getCopyLibrary() throws BaseException {
        if (copyLibrary == null && (getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_LIBRARY || getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_MEDIA)) {
            try {
                copyLibrary = CopyLibrary.findByPrimaryKey(getCopyID());
            } catch (FinderException ex) {
                throw new BaseException("Could not find CopyLibrary row " + getCopyID(), ex);
            }
        }
        return copyLibrary;
    }

    public void setCopyAsset(CopyAsset copyAsset) throws BaseException {
        if (EJB3UtilBean.getUtil().isEntityDirty(copyAsset)) {
            this.copyAsset = copyAsset;
            this.copyAsset = EJBHelper.update(copyAsset);
            setCopyAssetDirty(true);
        }
    }

    // Needs a copyID, so an unsaved copy returns null instead of querying.
    public CopyAsset getCopyAsset() throws BaseException {
        if (copyAsset == null && getCopyID() != null && getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_ASSET) {
            try {
                copyAsset = CopyAsset.findByPrimaryKey(getCopyID());
            } catch (FinderException ex) {
                throw new BaseException("Could not find CopyAsset row copyID: " + getCopyID(), ex);
            }
        }
        return copyAsset;
    }

    public void setCopyTextbook(CopyTextbook copyTextbook) throws BaseException {
        if (EJB3UtilBean.getUtil().isEntityDirty(copyTextbook)) {
            this.copyTextbook = copyTextbook;
            this.copyTextbook = EJBHelper.update(copyTextbook);
            setCopyTextbookDirty(true);
        }
    }

    // Loaded only for the textbook collection type; every other type gets null.
    public CopyTextbook getCopyTextbook() throws BaseException {
        if (copyTextbook == null && getCollectionType() == CopySpecs.COPY_COLLECTION_TYPE_TEXTBOOK) {
            try {
                copyTextbook = CopyTextbook.findByPrimaryKey(getCopyID());
            } catch (FinderException ex) {
                throw new BaseException("Could not find CopyTextbook row " + getCopyID(), ex);
            }
        }
        return copyTextbook;
    }

    // Null when the copy has no library sub-entity; the asset and textbook value getters behave
    // the same.
    public CopyLibraryVO getCopyLibraryValue() throws BaseException {
        CopyLibraryVO vo = null;
        CopyLibrary bean = getCopyLibrary();
        if (bean != null) {
            vo = (CopyLibraryVO) EJBHelper.getVO(CopyLibraryVO.class);
            vo.initialize(bean);
        }
        return vo;
    }

    // Only a dirty VO is applied. When no CopyLibrary exists, a new one is built, merged and
    // saved, and the copy is flagged so its own row is written too.
    public void setCopyLibraryValue(CopyLibraryVO vo) throws BaseException {
        if (vo != null && vo.isDirty()) {
            copyLibrary = getCopyLibrary();
            if (copyLibrary == null) {
                copyLibrary = new CopyLibrary();
            }
            vo.merge(copyLibrary);
            copyLibrary = EJBHelper.update(copyLibrary);
            copyLibraryDirty = true;
        }
    }

    public CopyAssetVO getCopyAssetValue() throws BaseException {
        CopyAssetVO vo = null;
        CopyAsset bean = getCopyAsset();
        if (bean != null) {
            vo = (CopyAssetVO) EJBHelper.getVO(CopyAssetVO.class);
            vo.initialize(bean);
        }
        return vo;
    }

    /**
     * Convert an existing CopyTextbook record into a CopyAsset.
     * 
     * @throws BaseException
     */
    public void convertTextbookToAsset() throws BaseException {
        // Acts only on collection type 1. It builds a CopyAsset from the textbook values with
        // asset-only fields left null, saves it and switches the collection type to asset. It then
        // attaches the asset and deletes the textbook row. The collection type change stays in
        // memory until the copy itself is saved.
        if (this.collectionType == 1) {
            // Get the vo for the textbook
            CopyTextbookVO ctvo = this.getCopyTextbookValue();
            // Build the copyAsset, using the valuable data from the
            // copyTextbook
            CopyAsset cavo = new CopyAsset();
            cavo.setBilledAmount(ctvo.getBilledAmount());
            cavo.setBilledDate(ctvo.getBilledDate());
            cavo.setBudgetCategoryID(ctvo.getBudgetCategoryID());
            cavo.setCheckoutLocationID(null);
            cavo.setCheckoutSiteDeptID(null);
            cavo.setCircSinceLastConditionChange(ctvo.getCircSinceLastConditionChange());
            cavo.setClassSectionID(ctvo.getClassSectionID());
            // Textbook condition values are translated to the asset scale by CopySpecs.
            cavo.setCondition(CopySpecs.getConvertedConditionValueForTextbooktoAsset(ctvo.getCondition()));
            cavo.setCopyID(ctvo.getCopyID());
            cavo.setCurrencyUnitID(ctvo.getCurrencyUnitID());
            cavo.setCustodian(null);
            cavo.setDeleteOnCheckin(ctvo.isDeleteOnCheckin());
            cavo.setDistrictID(null);
            cavo.setFundingSourceID(null);
            cavo.setLastMaintenanceNotificationDate(null);
            cavo.setLicensesCount(null);
            cavo.setPurchaseOrderNumber(ctvo.getPurchaseOrderNumber());
            cavo.setSalvageValue(null);
            cavo.setSerialNumber(null);
            cavo.setSiteDeptID(null);
            cavo.setTextbookAsset(true);
            cavo.setUnknownBarcode(ctvo.isUnknownBarcode());
            // Create the xml data structure based on the asset textbook
            // template
            cavo.updateXMLData(new CopyAssetXML(ResourceManagerHelper.generateTextbookTemplate(), "<asset></asset>"));
            // Create the new copyAsset
            cavo = EJBHelper.create(cavo);
            EJBHelper.invalidateEntityCache(CopyAsset.class, cavo.getCopyID());
            // Change the collection type of my copy, and set the new copy
            // asset
            setCollectionType(CopySpecs.COPY_COLLECTION_TYPE_ASSET);
            // The collection type was switched just before this call, so getCopyAsset and later
            // callbacks treat the copy as an asset.
            this.setCopyAsset(cavo);
            // Remove the old copy textbook
            EJBHelper.deleteNoThrow(CopyTextbook.class, this.getCopyID());
            // The delete does not throw on failure; clearing the field stops the copy from holding
            // the removed row.
            copyTextbook = null;
        }
    }

    // Unlike setCopyLibraryValue, a newly built CopyAsset gets this copy's ID before the VO is
    // merged into it.
    public void setCopyAssetValue(CopyAssetVO vo) throws BaseException {
        if (vo != null && vo.isDirty()) {
            copyAsset = getCopyAsset();
            if (copyAsset == null) {
                copyAsset = new CopyAsset();
                copyAsset.setCopyID(getCopyID());
            }
            vo.merge(copyAsset);
            copyAsset = EJBHelper.update(copyAsset);
            setCopyAssetDirty(true);
        }
    }

    public CopyTextbookVO getCopyTextbookValue() throws BaseException {
        CopyTextbookVO vo = null;
        CopyTextbook bean = getCopyTextbook();
        if (bean != null) {
            vo = (CopyTextbookVO) EJBHelper.getVO(CopyTextbookVO.class);
            vo.initialize(bean);
        }
        return vo;
    }

    // Same pattern for the textbook sub-entity, without setting a copy ID on a new instance.
    public void setCopyTextbookValue(CopyTextbookVO vo) throws BaseException {
        if (vo != null && vo.isDirty()) {
            copyTextbook = getCopyTextbook();
            if (copyTextbook == null) {
                copyTextbook = new CopyTextbook();
            }
            vo.merge(copyTextbook);
            copyTextbook = EJBHelper.update(copyTextbook);
            setCopyTextbookDirty(true);
        }
    }

    // Deletes through EJBHelper only; beforeRemove and afterRemove are not called from here.
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    /**
     * getCurrencyUnitID
     * 
     * @return the currencyUnitID
     */
    public Long getCurrencyUnitID() {
        return currencyUnitID;
    }

    /**
     * setCurrencyUnitID sets the value of the currencyUnitID
     * 
     * @param cuID
     */
    public void setCurrencyUnitID(Long cuID) {
        this.currencyUnitID = cuID;
    }

    /**
     * 
     * @return currency value for the replacement cost or null, based on the value of the replacement cost
     * @throws BaseException
     */
    public CurrencyValue getReplacementCostCurrencyValue() throws BaseException {
        return CurrencyUnitSpecs.makeCurrencyValue(getReplacementCost(), getCurrencyUnitID());
    }

    /**
     * 
     * @return currency value for the price or null, based on the value of the price
     * @throws BaseException
     */
    public CurrencyValue getPriceCurrencyValue() throws BaseException {
        return CurrencyUnitSpecs.makeCurrencyValue(getPrice(), getCurrencyUnitID());
    }

    public boolean isETextbook() {
        return eTextbook;
    }

    public void setETextbook(boolean eTextbook) {
        this.eTextbook = eTextbook;
    }
}
