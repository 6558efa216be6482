/*
 * Maps one row of the PartialInventoryHistory table to a Hibernate-managed entity and supplies
 * static factories and finders over it. Every create overload ends in the 36-argument version.
 * That version calls a setter for each argument and then hands the object to EJBHelper.create; the
 * id comes from a sequence-backed generator. A pre-insert/pre-update hook keeps currencyUnitID in
 * step with price and estimatedBilling, and setName keeps nameSortKey in step with name. The site
 * finders share getInvStateWhereClause, which turns an integer inventory state into date, archived
 * and finalized filters; the other finders run named queries with parameters taken from small
 * maps.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Named queries looked up by name through EJBHelper.findAll and findFirst, with each :name
 * placeholder filled from the map the matching finder builds. dynamicUpdate makes Hibernate write
 * only the columns that changed, and the TRANSACTIONAL cache setting lets loaded rows be held in
 * the second-level cache. The two state-inventory queries have no ORDER BY, and findByName filters
 * out archived rows but not by site.
 */
@NamedQueries({
    // partialID is the last sort key, so rows with the same start date and sort key still come
    // back in a fixed order.
    @NamedQuery(name="PartialInventoryHistory.findByDistrictID", query ="FROM PartialInventoryHistory WHERE districtPartialID = :districtPartialID ORDER BY dateStarted, nameSortKey, partialID"),
    @NamedQuery(
            name = "PartialInventoryHistory.findByStateInventoryIDAndSiteID",
            query = "FROM PartialInventoryHistory WHERE stateInventoryID = :stateInventoryID AND siteID = :siteID"
    ),
    @NamedQuery(
                 name = "PartialInventoryHistory.findByStateInventoryIDMemberIDAndSiteID",
                query = "FROM PartialInventoryHistory WHERE stateInventoryID = :stateInventoryID AND memberID = :memberID AND siteID = :siteID "
    ),
    @NamedQuery(name = "PartialInventoryHistory.findByName", query = "FROM PartialInventoryHistory " + "WHERE nameSortKey = :nameSortKey " + "AND collectionType = :collectionType " + "AND archived = 0 ")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.SMALL)
@GenericGenerator(
    name = "HibernateSequenceCache",
    strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = @Parameter(
        name = "seqName",
        value = "sNewInvHistoryID"
    )
)
@Table(name = "PartialInventoryHistory")
public class PartialInventoryHistory extends ConsortiumEntity {
    private static final long serialVersionUID = 1L;
    // Drawn from the HibernateSequenceCache generator declared on the class; no create overload
    // sets it, and its setter is private.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long partialID;
    // Set only through the create methods, because setSiteID is private; every site finder filters
    // on it.
    private Long siteID;
    // The five-argument create fills this with the current time; findBySiteID sorts on it for
    // every state except 2 and 5.
    private Timestamp dateStarted;
    // getInvStateWhereClause selects rows where this is null for inventory states 1, 3 and 4, and
    // rows where it is non-null for states 2 and 5.
    private Timestamp dateEnded;
    private Timestamp scheduledEndDate;
    private Timestamp approvedDate;
    private String name;
    // Derived from name by setName through StringHelper.makeSortKey with length 90. findByName and
    // findBySiteIDAndName build their search key with the same call, so an equality test can match
    // stored values.
    private String nameSortKey;
    private Long startedByUserID;
    // create stores this after TimestampHelper.setToFirstSecondOfDay, while setAccountedForSince
    // stores the value as given.
    private Timestamp accountedForSince;
    private boolean includeCheckedOutItems;
    private int comparator;
    // Amount paired with currencyUnitID; when both this and estimatedBilling are null,
    // updateCurrencyUnitID clears the unit.
    private Long price;
    private Long estimatedBilling;
    private int limiterType;
    private int inventoryLocationSelection;
    private Long completedReportJobID;
    private Long districtPartialID;
    // Boxed, so null is a third value beside true and false; equals and hashCode treat null as its
    // own value.
    private Boolean markedLost;
    private Long accountedFor;
    private Long unaccountedFor;
    private Long consumablesAdjusted;
    private int collectionType;
    // Whenever non-null, this passes through StringHelper.leftMost with a limit of 90 before it is
    // stored, and rangeFrom follows the same rule.
    private String rangeTo;
    private String rangeFrom;
    private int stateLimiter;
    // Key of both state-inventory finders; inventory state 5 also requires it to be non-null
    // unless the user context is the state repository.
    private Long stateInventoryID;
    private Long memberID;
    // The five-argument create sets this to true.
    private boolean checkInOnScan;
    private Integer adoptionYearStart;
    private Integer adoptionYearEnd;
    // The five-argument create sets this to true and sets includeCopiesWithoutBarcodes and
    // includeConsumables to false.
    private boolean includeCopiesWithBarcodes;
    private boolean includeCopiesWithoutBarcodes;
    private boolean includeConsumables;
    // States other than 5 add archived = 0, and so does the findByName query, so archived rows are
    // hidden from those finders.
    private boolean archived;
    private boolean reportExists;
    // Inventory state 5 requires this to be non-null in place of the archived test.
    private Timestamp finalizedDate;
    private boolean wasReset;
    // No create overload takes this value; updateCurrencyUnitID fills or clears it before each
    // insert and update, and equals, hashCode and toString all leave it out.
    private Long currencyUnitID;

    // Passes the VO's 36 values to the full create in the same order. No id or currency unit is
    // passed, so the id comes from the generator and the unit from updateCurrencyUnitID.
    public static PartialInventoryHistory create(final PartialInventoryHistoryVO value) throws CreateException {
        return create(
                        value.getSiteID(),
                        value.getDateStarted(),
                        value.getDateEnded(),
                        value.getScheduledEndDate(),
                        value.getApprovedDate(),
                        value.getName(),
                        value.getStartedByUserID(),
                        value.getAccountedForSince(),
                        value.isIncludeCheckedOutItems(),
                        value.getComparator(),
                        value.getPrice(),
                        value.getEstimatedBilling(),
                        value.getLimiterType(),
                        value.getInventoryLocationSelection(),
                        value.getCompletedReportJobID(),
                        value.getDistrictPartialID(),
                        value.getMarkedLost(),
                        value.getAccountedFor(),
                        value.getUnaccountedFor(),
                        value.getConsumablesAdjusted(),
                        value.getCollectionType(),
                        value.getRangeTo(),
                        value.getRangeFrom(),
                        value.getStateLimiter(),
                        value.getStateInventoryID(),
                        value.getMemberID(),
                        value.isCheckInOnScan(),
                        value.getAdoptionYearStart(),
                        value.getAdoptionYearEnd(),
                        value.isIncludeCopiesWithBarcodes(),
                        value.isIncludeCopiesWithoutBarcodes(),
                        value.isIncludeConsumables(),
                        value.isArchived(),
                        value.isReportExists(),
                        value.getFinalizedDate(),
                        value.isWasReset()
        );
    }

    // Starts a record with dateStarted set to now. All other dates, amounts, counts and ids are
    // null, the other ints are 0, and flags are false except checkInOnScan and
    // includeCopiesWithBarcodes, which are true. With price and estimatedBilling both null,
    // updateCurrencyUnitID leaves currencyUnitID null on insert.
    public static PartialInventoryHistory create(
                    final Long siteID,
                    final String name,
                    final Long startedByUserID,
                    final java.sql.Timestamp accountedForSince,
                    int collectionType)
        throws CreateException
    {
        return create(
                        siteID,
                        TimestampHelper.getNow(),
                        null,
                        null,
                        null,
                        name,
                        startedByUserID,
                        accountedForSince,
                        false,
                        0,
                        null,
                        null,
                        0,
                        0,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        collectionType,
                        null,
                        null,
                        0,
                        null,
                        null,
                        true,
                        null,
                        null,
                        true,
                        false,
                        false,
                        false,
                        false,
                        null,
                        false
        );
    }

    // Builds a new instance, applies each argument through its setter, and persists it with
    // EJBHelper.create. Some setters do more than assign: setName also sets the sort key, and
    // setRangeTo and setRangeFrom trim non-null values, so the stored state can differ from the
    // arguments.
    public static PartialInventoryHistory create(
                    final Long siteID,
                    final java.sql.Timestamp dateStarted,
                    final java.sql.Timestamp dateEnded,
                    final java.sql.Timestamp scheduledEndDate,
                    final java.sql.Timestamp approvedDate,
                    final String name,
                    final Long startedByUserID,
                    final java.sql.Timestamp accountedForSince,
                    final boolean includeCheckedOutItems,
                    final int comparator,
                    final Long price,
                    final Long estimatedBilling,
                    final int limiterType,
                    final int inventoryLocationSelection,
                    final Long completedReportJobID,
                    final Long districtPartialID,
                    final Boolean markedLost,
                    final Long accountedFor,
                    final Long unaccountedFor,
                    final Long consumablesAdjusted,
                    final int collectionType,
                    final String rangeTo,
                    final String rangeFrom,
                    final int stateLimiter,
                    final Long stateInventoryID,
                    final Long memberID,
                    final boolean checkInOnScan,
                    final Integer adoptionYearStart,
                    final Integer adoptionYearEnd,
                    final boolean includeCopiesWithBarcodes,
                    final boolean includeCopiesWithoutBarcodes,
                    final boolean includeConsumables,
                    final boolean archived,
                    final boolean reportExists,
                    final java.sql.Timestamp finalizedDate,
                    final boolean wasReset)
        throws CreateException
    {
        PartialInventoryHistory pih = new PartialInventoryHistory();

        try {
            pih.setSiteID(siteID);
            pih.setDateStarted(dateStarted);
            pih.setDateEnded(dateEnded);
            pih.setScheduledEndDate(scheduledEndDate);
            pih.setApprovedDate(approvedDate);
            // Also sets nameSortKey, so a created row has a key the name finders can match.
            pih.setName(name);
            pih.setStartedByUserID(startedByUserID);
            // Unlike a direct setAccountedForSince call, this passes the value through
            // TimestampHelper.setToFirstSecondOfDay, so the stored time may differ from the
            // argument.
            pih.setAccountedForSince(TimestampHelper.setToFirstSecondOfDay(accountedForSince));
            pih.setIncludeCheckedOutItems(includeCheckedOutItems);
            pih.setComparator(comparator);
            pih.setPrice(price);
            pih.setEstimatedBilling(estimatedBilling);
            pih.setLimiterType(limiterType);
            pih.setInventoryLocationSelection(inventoryLocationSelection);
            pih.setCompletedReportJobID(completedReportJobID);
            pih.setDistrictPartialID(districtPartialID);
            pih.setMarkedLost(markedLost);
            pih.setAccountedFor(accountedFor);
            pih.setUnaccountedFor(unaccountedFor);
            pih.setConsumablesAdjusted(consumablesAdjusted);
            pih.setCollectionType(collectionType);
            pih.setRangeTo(rangeTo);
            pih.setRangeFrom(rangeFrom);
            pih.setStateLimiter(stateLimiter);
            pih.setStateInventoryID(stateInventoryID);
            pih.setMemberID(memberID);
            pih.setCheckInOnScan(checkInOnScan);
            pih.setAdoptionYearStart(adoptionYearStart);
            pih.setAdoptionYearEnd(adoptionYearEnd);
            pih.setIncludeCopiesWithBarcodes(includeCopiesWithBarcodes);
            pih.setIncludeCopiesWithoutBarcodes(includeCopiesWithoutBarcodes);
            pih.setIncludeConsumables(includeConsumables);
            pih.setArchived(archived);
            pih.setReportExists(reportExists);
            pih.setFinalizedDate(finalizedDate);
            pih.setWasReset(wasReset);

            // The object EJBHelper.create returns replaces the local one, and that returned object
            // is what callers get.
            pih = EJBHelper.create(pih);
        } catch (Exception e) {
            // Any exception, checked or unchecked, including one from a setter, becomes a
            // CreateException. Its message holds toString of the instance as far as it was built,
            // plus the stack trace as text, because CreateException here takes only a message
            // string.
            throw new CreateException("Could not create " + pih + " -- " + StringHelper.stackTraceToString(e));
        }

        return pih;
    }

    // Runs before each insert and update to keep currencyUnitID consistent with the two amounts.
    // Example: price 500, estimatedBilling null and unit null gives the default region unit; a
    // later update with both amounts null clears it again; an amount with a unit already set keeps
    // that unit.
    @PrePersist
    @PreUpdate
    private void updateCurrencyUnitID() {
        if ((getPrice() == null) && (getEstimatedBilling() == null) && (getCurrencyUnitID() != null)) {
            setCurrencyUnitID(null);
        } else if (((getPrice() != null) || (getEstimatedBilling() != null)) && (getCurrencyUnitID() == null)) {
            try {
                // The default is looked up when the hook runs, not when the amount was set.
                setCurrencyUnitID(CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
            } catch (BaseException ex) {
                // The method declares no checked exceptions, so the lookup failure is rethrown as
                // Hibernate's unchecked CallbackException, which ends the insert or update instead
                // of letting it save an amount without a unit.
                throw new CallbackException("Could not get region format currency unit", ex);
            }
        }
    }

    // Loads by partialID through EJBHelper.findByPK and casts the result.
    public static PartialInventoryHistory findByPrimaryKey(final java.lang.Long key) throws FinderException {
        return (PartialInventoryHistory)EJBHelper.findByPK(PartialInventoryHistory.class, key);
    }

    // Returns a site's records of one collection type, filtered and sorted by inventory state.
    // State 1 sorts newest start first, 2 and 5 newest end first, 4 by sort key then newest start,
    // and any other value oldest start first; the filter comes from getInvStateWhereClause.
    // Example: state 2 adds AND (dateEnded IS NOT NULL) AND archived = 0 and sorts by dateEnded
    // DESC, nameSortKey.
    public static Collection<PartialInventoryHistory> findBySiteID(final java.lang.Long siteID, int inventoryState, int collectionType) {
        String orderBy = "";

        switch (inventoryState) {
            case 1:
                orderBy = " ORDER BY dateStarted DESC, nameSortKey";

                break;

            case 2:
            case 5:
                orderBy = " ORDER BY dateEnded DESC, nameSortKey";

                break;

            case 4:
                orderBy = " ORDER BY nameSortKey, dateStarted DESC";

                break;

            // Covers state 3, state 0 and any value outside the cases above.
            default:
                orderBy = " ORDER BY dateStarted, nameSortKey";

                break;
        }

        QueryBuffer query = new QueryBuffer();

        // getSelectColumnsString with alias pih supplies the column list. siteID and
        // collectionType go in through addParameter, and findAll receives their values from
        // getParameters together with toPreparedString. The state clause and the sort order are
        // fixed strings from this class.
        query.append("SELECT ").append(EJBHelper.getSelectColumnsString("PartialInventoryHistory", "pih")).append(" \n").append(" FROM PartialInventoryHistory pih \n")
             .append(" WHERE siteID = ").addParameter(siteID).append(" \n").append(" AND collectionType = ").addParameter(collectionType)
             .append(" \n").append(getInvStateWhereClause(inventoryState)).append(orderBy);

        return EJBHelper.findAll(query.toPreparedString(), PartialInventoryHistory.class, query.getParameters());
    }

    // Returns every record linked to the district id, sorted as the named query says.
    public static Collection<PartialInventoryHistory> findByDistrictID(Long districtID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("districtPartialID", districtID);
    	return EJBHelper.findAll("PartialInventoryHistory.findByDistrictID", vals);
    }

    // Uses findFirst on an unordered query, so when several rows match, the database decides which
    // one comes back.
    public static PartialInventoryHistory findByStateInventoryIDAndSiteID(
                    final Long stateInventoryID,
                    final Long siteID)
        throws FinderException
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("stateInventoryID", stateInventoryID);
        vals.put("siteID", siteID);

        return (PartialInventoryHistory)EJBHelper.findFirst("PartialInventoryHistory.findByStateInventoryIDAndSiteID", vals);
    }

    // Same as findByStateInventoryIDAndSiteID, with memberID added to narrow the match.
    public static PartialInventoryHistory findByStateInventoryIDMemberIDAndSiteID(
                    final Long stateInventoryID,
                    final Long memberID,
                    final Long siteID)
        throws FinderException
    {
        HashMap<String, Object> vals = new HashMap<String, Object>(3);
        vals.put("stateInventoryID", stateInventoryID);
        vals.put("memberID", memberID);
        vals.put("siteID", siteID);

        return (PartialInventoryHistory)EJBHelper.findFirst("PartialInventoryHistory.findByStateInventoryIDMemberIDAndSiteID", vals);
    }

    // Unlike findBySiteID, this writes siteID, collectionType and the sort key into the SQL text
    // instead of passing them through a parameter list, and it sorts oldest start first whatever
    // the state.
    public static Collection<PartialInventoryHistory> findBySiteIDAndName(
                    final Long siteID,
                    final String name,
                    int inventoryState,
                    int collectionType)
    {
        // Same state filter as findBySiteID; only the sort order below differs.
        String invState = getInvStateWhereClause(inventoryState);
        // Uses the same makeSortKey call and length as setName, so the literal can equal stored
        // nameSortKey values.
        String sortKey = StringHelper.makeSortKey(name, 90);

        // Quotes are doubled so the name cannot break out of the SQL literal
        String query = new StringBuilder().append("SELECT ")
                                  .append(EJBHelper.getSelectColumnsString("PartialInventoryHistory", "pih"))
                                  .append(" \n")
                                  .append("FROM PartialInventoryHistory pih \n")
                                  .append("WHERE siteID = ")
                                  .append(siteID)
                                  .append(" \n")
                                  .append("AND nameSortKey = N'")
                                  .append(sortKey == null ? null : sortKey.replace("'", "''"))
                                  .append("' \n")
                                  .append("AND collectionType = ")
                                  .append(collectionType)
                                  .append("\n")
                                  .append(invState)
                                  .append(" ORDER BY dateStarted, nameSortKey")
                                  .toString();

        // The empty array goes with a statement whose values are all in its text; the N before the
        // quoted key marks a Unicode string literal in SQL Server syntax.
        return EJBHelper.findAll(query, PartialInventoryHistory.class, new Object[] {});
    }

    // Searches across all sites for non-archived records of one collection type whose sort key
    // matches that of name, built with the same length of 90 that setName uses.
    public static Collection<PartialInventoryHistory> findByName(final String name, int collectionType) {

        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("nameSortKey", StringHelper.makeSortKey(name, 90));
        vals.put("collectionType", collectionType);
        return EJBHelper.findAll("PartialInventoryHistory.findByName", vals);
    }

    // Builds the AND fragment added after the site and collection filters: the state test first,
    // then the archived test. States 1, 3 and 4 need dateEnded null and state 2 needs it set, each
    // with archived = 0; other values, except 5, add only archived = 0. Example: state 5 outside
    // the state repository returns AND (dateEnded IS NOT NULL) AND finalizedDate IS NOT NULL AND
    // stateInventoryID IS NOT NULL.
    private static String getInvStateWhereClause(int inventoryState) {
        String invState = "";
        String archived = " AND archived = 0 ";

        switch (inventoryState) {
            case 1:
            case 3:
            case 4:
                invState = " AND (dateEnded IS NULL) ";
                break;

            case 5:
                // Assigning instead of appending replaces the archived = 0 default, so state 5
                // includes archived rows that are finalized.
                archived = " AND finalizedDate IS NOT NULL ";
                // Depends on the caller's UserContext, so the same state can return different rows
                // in different contexts.
                if (!UserContext.isMyContextStateRepository()) {
                    archived += " AND stateInventoryID IS NOT NULL ";
                }
            // Fall through.

            case 2:
                // State 5 falls through to this line, so it also gets the ended-record test.
                invState = " AND (dateEnded IS NOT NULL) ";
                break;
        }

        return invState + archived;
    }

    public Long getPartialID() {
        return this.partialID;
    }

    // Private, so code outside this class cannot change the generated id.
    private void setPartialID(final Long partialID) {
        this.partialID = partialID;
    }

    public Long getSiteID() {
        return this.siteID;
    }

    // Private, so siteID cannot be changed from outside after create.
    private void setSiteID(final Long siteID) {
        this.siteID = siteID;
    }

    public Long getConsumablesAdjusted() {
        return this.consumablesAdjusted;
    }

    public void setConsumablesAdjusted(final Long consumablesAdjusted) {
        this.consumablesAdjusted = consumablesAdjusted;
    }

    public Timestamp getDateStarted() {
        return this.dateStarted;
    }

    public void setDateStarted(final Timestamp dateStarted) {
        this.dateStarted = dateStarted;
    }

    public Timestamp getDateEnded() {
        return this.dateEnded;
    }

    public void setDateEnded(final Timestamp dateEnded) {
        this.dateEnded = dateEnded;
    }

    public String getName() {
        return this.name;
    }

    // Also recomputes nameSortKey, so any change of name moves the record in the name finders and
    // in name-sorted results; a null name goes to makeSortKey as it is.
    public void setName(final String name) {
        this.name = name;
        this.setNameSortKey(StringHelper.makeSortKey(name, 90));
    }

    public Long getStartedByUserID() {
        return this.startedByUserID;
    }

    public void setStartedByUserID(final Long startedByUserID) {
        this.startedByUserID = startedByUserID;
    }

    public String getNameSortKey() {
        return this.nameSortKey;
    }

    // Private, so the key can only come from setName.
    private void setNameSortKey(final String nameSortKey) {
        this.nameSortKey = nameSortKey;
    }

    public Timestamp getAccountedForSince() {
        return this.accountedForSince;
    }

    // Stores the value as given; only create normalizes it through setToFirstSecondOfDay.
    public void setAccountedForSince(final Timestamp accountedForSince) {
        this.accountedForSince = accountedForSince;
    }

    public boolean isIncludeCheckedOutItems() {
        return this.includeCheckedOutItems;
    }

    public void setIncludeCheckedOutItems(final boolean includeCheckedOutItems) {
        this.includeCheckedOutItems = includeCheckedOutItems;
    }

    public int getComparator() {
        return this.comparator;
    }

    public void setComparator(final int comparator) {
        this.comparator = comparator;
    }

    public int getInventoryLocationSelection() {
        return this.inventoryLocationSelection;
    }

    public void setInventoryLocationSelection(int inventoryLocationSelection) {
        this.inventoryLocationSelection = inventoryLocationSelection;
    }

    public Long getPrice() {
        return this.price;
    }

    // currencyUnitID does not change here; it is only filled or cleared when updateCurrencyUnitID
    // runs on the next insert or update.
    public void setPrice(final Long price) {
        this.price = price;
    }

    public Long getEstimatedBilling() {
        return this.estimatedBilling;
    }

    // Same rule as setPrice: the unit follows only when the hook runs.
    public void setEstimatedBilling(final Long estimatedBilling) {
        this.estimatedBilling = estimatedBilling;
    }

    public int getLimiterType() {
        return this.limiterType;
    }

    public void setLimiterType(final int limiterType) {
        this.limiterType = limiterType;
    }

    public Long getCompletedReportJobID() {
        return this.completedReportJobID;
    }

    public void setCompletedReportJobID(final Long completedReportJobID) {
        this.completedReportJobID = completedReportJobID;
    }

    public Long getAccountedFor() {
        return this.accountedFor;
    }

    public void setAccountedFor(final Long accountedFor) {
        this.accountedFor = accountedFor;
    }

    public Long getDistrictPartialID() {
        return districtPartialID;
    }

    public void setDistrictPartialID(Long districtPartialID) {
        this.districtPartialID = districtPartialID;
    }

    // May return null, apart from true and false.
    public Boolean getMarkedLost() {
        return markedLost;
    }

    public void setMarkedLost(Boolean markedLost) {
        this.markedLost = markedLost;
    }

    public Long getUnaccountedFor() {
        return this.unaccountedFor;
    }

    public void setUnaccountedFor(final Long unaccountedFor) {
        this.unaccountedFor = unaccountedFor;
    }

    public int getCollectionType() {
        return collectionType;
    }

    // Every site finder and findByName filters on this value, so changing it moves the record to
    // another collection type's results.
    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public int getStateLimiter() {
        return stateLimiter;
    }

    public void setStateLimiter(int stateLimiter) {
        this.stateLimiter = stateLimiter;
    }

    public String getRangeFrom() {
        return rangeFrom;
    }

    // Non-null values are cut with StringHelper.leftMost to the limit of 90, the same length used
    // for sort keys; null is stored unchanged.
    public void setRangeFrom(String rangeFrom) {
        if (rangeFrom != null) {
            rangeFrom = StringHelper.leftMost(rangeFrom, 90);
        }
        this.rangeFrom = rangeFrom;
    }

    public String getRangeTo() {
        return rangeTo;
    }

    // Same rule as setRangeFrom.
    public void setRangeTo(String rangeTo) {
        if (rangeTo != null) {
            rangeTo = StringHelper.leftMost(rangeTo, 90);
        }
        this.rangeTo = rangeTo;
    }

    public Long getMemberID() {
        return memberID;
    }

    public void setMemberID(Long memberID) {
        this.memberID = memberID;
    }

    public Long getStateInventoryID() {
        return stateInventoryID;
    }

    public void setStateInventoryID(Long stateInventoryID) {
        this.stateInventoryID = stateInventoryID;
    }

    public boolean isCheckInOnScan() {
        return checkInOnScan;
    }

    public void setCheckInOnScan(boolean checkInOnScan) {
        this.checkInOnScan = checkInOnScan;
    }

    public Integer getAdoptionYearStart() {
        return adoptionYearStart;
    }

    public void setAdoptionYearStart(Integer adoptionYearStart) {
        this.adoptionYearStart = adoptionYearStart;
    }

    public Integer getAdoptionYearEnd() {
        return adoptionYearEnd;
    }

    public void setAdoptionYearEnd(Integer adoptionYearEnd) {
        this.adoptionYearEnd = adoptionYearEnd;
    }

    public boolean isIncludeCopiesWithBarcodes() {
        return includeCopiesWithBarcodes;
    }

    public void setIncludeCopiesWithBarcodes(boolean includeCopiesWithBarcodes) {
        this.includeCopiesWithBarcodes = includeCopiesWithBarcodes;
    }

    public boolean isIncludeCopiesWithoutBarcodes() {
        return includeCopiesWithoutBarcodes;
    }

    public void setIncludeCopiesWithoutBarcodes(boolean includeCopiesWithoutBarcodes) {
        this.includeCopiesWithoutBarcodes = includeCopiesWithoutBarcodes;
    }

    public boolean isIncludeConsumables() {
        return includeConsumables;
    }

    public void setIncludeConsumables(boolean includeConsumables) {
        this.includeConsumables = includeConsumables;
    }

    public Timestamp getScheduledEndDate() {
        return scheduledEndDate;
    }

    public void setScheduledEndDate(Timestamp scheduledEndDate) {
        this.scheduledEndDate = scheduledEndDate;
    }

    public Timestamp getApprovedDate() {
        return approvedDate;
    }

    public void setApprovedDate(Timestamp approvedDate) {
        this.approvedDate = approvedDate;
    }

    public boolean isArchived() {
        return archived;
    }

    // Setting this to true hides the record from findByName, and from both site finders for every
    // state except 5.
    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isReportExists() {
        return reportExists;
    }

    public void setReportExists(boolean reportExists) {
        this.reportExists = reportExists;
    }

    public boolean isWasReset() {
        return wasReset;
    }

    public void setWasReset(boolean wasReset) {
        this.wasReset = wasReset;
    }

    public Timestamp getFinalizedDate() {
        return finalizedDate;
    }

    // A non-null value lets an ended record appear under inventory state 5.
    public void setFinalizedDate(Timestamp finalizedDate) {
        this.finalizedDate = finalizedDate;
    }

    // Returns partialID as the key; it is null until the generator has assigned one.
    public Serializable getPK() {
        return getPartialID();
    }

    // Gets a VO instance from EJBHelper.getVO and has it copy this entity's values through
    // initialize.
    public PartialInventoryHistoryVO getPartialInventoryHistoryValue() throws BaseException {
        PartialInventoryHistoryVO value = (PartialInventoryHistoryVO)EJBHelper.getVO(PartialInventoryHistoryVO.class);
        value.initialize(this);
        return value;
    }

    // A null VO is ignored; otherwise the work is passed to value.merge with this entity.
    public void setPartialInventoryHistoryValue(final PartialInventoryHistoryVO value) throws BaseException {
        if (value != null) {
            value.merge(this);
        }
    }

    // Deletes the entity through EJBHelper.delete.
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    // Combines the same values equals compares, in the usual multiply-by-31 scheme: a null field
    // adds 0, and a boolean adds 1231 or 1237 as Boolean.hashCode does. partialID and
    // currencyUnitID are left out, so records with equal field values hash alike whatever their
    // ids. The hash changes whenever any included field is set, which matters while an instance is
    // in a hash-based collection.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + ((this.accountedFor == null) ? 0 : this.accountedFor.hashCode());
        result = (prime * result) + ((this.accountedForSince == null) ? 0 : this.accountedForSince.hashCode());
        result = (prime * result) + ((this.adoptionYearEnd == null) ? 0 : this.adoptionYearEnd.hashCode());
        result = (prime * result) + ((this.adoptionYearStart == null) ? 0 : this.adoptionYearStart.hashCode());
        result = (prime * result) + ((this.approvedDate == null) ? 0 : this.approvedDate.hashCode());
        result = (prime * result) + (this.archived ? 1231 : 1237);
        result = (prime * result) + (this.checkInOnScan ? 1231 : 1237);
        result = (prime * result) + this.collectionType;
        // The context name comes from the base class, so the same values under different contexts
        // give different hashes.
        result = (prime * result) + ((this.getContextName() == null) ? 0 : this.getContextName().hashCode());
        result = (prime * result) + this.comparator;
        result = (prime * result) + ((this.completedReportJobID == null) ? 0 : this.completedReportJobID.hashCode());
        result = (prime * result) + ((this.consumablesAdjusted == null) ? 0 : this.consumablesAdjusted.hashCode());
        result = (prime * result) + ((this.dateEnded == null) ? 0 : this.dateEnded.hashCode());
        result = (prime * result) + ((this.dateStarted == null) ? 0 : this.dateStarted.hashCode());
        result = (prime * result) + ((this.districtPartialID == null) ? 0 : this.districtPartialID.hashCode());
        result = (prime * result) + ((this.estimatedBilling == null) ? 0 : this.estimatedBilling.hashCode());
        result = (prime * result) + ((this.finalizedDate == null) ? 0 : this.finalizedDate.hashCode());
        result = (prime * result) + (this.includeCheckedOutItems ? 1231 : 1237);
        result = (prime * result) + (this.includeConsumables ? 1231 : 1237);
        result = (prime * result) + (this.includeCopiesWithBarcodes ? 1231 : 1237);
        result = (prime * result) + (this.includeCopiesWithoutBarcodes ? 1231 : 1237);
        result = (prime * result) + this.inventoryLocationSelection;
        result = (prime * result) + this.limiterType;
        result = (prime * result) + ((this.markedLost == null) ? 0 : this.markedLost.hashCode());
        result = (prime * result) + ((this.memberID == null) ? 0 : this.memberID.hashCode());
        result = (prime * result) + ((this.name == null) ? 0 : this.name.hashCode());
        result = (prime * result) + ((this.nameSortKey == null) ? 0 : this.nameSortKey.hashCode());
        result = (prime * result) + ((this.price == null) ? 0 : this.price.hashCode());
        result = (prime * result) + ((this.rangeFrom == null) ? 0 : this.rangeFrom.hashCode());
        result = (prime * result) + ((this.rangeTo == null) ? 0 : this.rangeTo.hashCode());
        result = (prime * result) + (this.reportExists ? 1231 : 1237);
        result = (prime * result) + ((this.scheduledEndDate == null) ? 0 : this.scheduledEndDate.hashCode());
        result = (prime * result) + ((this.siteID == null) ? 0 : this.siteID.hashCode());
        result = (prime * result) + ((this.startedByUserID == null) ? 0 : this.startedByUserID.hashCode());
        result = (prime * result) + ((this.stateInventoryID == null) ? 0 : this.stateInventoryID.hashCode());
        result = (prime * result) + this.stateLimiter;
        result = (prime * result) + ((this.unaccountedFor == null) ? 0 : this.unaccountedFor.hashCode());
        result = (prime * result) + (this.wasReset ? 1231 : 1237);
        return result;
    }

    // Compares field values over every declared field except partialID and currencyUnitID, plus
    // getContextName. A nullable field matches only when both sides are null or equals holds. The
    // instanceof test also accepts subclasses, and the first field that differs returns false.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof PartialInventoryHistory)) {
            return false;
        }

        PartialInventoryHistory other = (PartialInventoryHistory)obj;

        if (this.accountedFor == null) {
            if (other.accountedFor != null) {
                return false;
            }
        }
        else if (!this.accountedFor.equals(other.accountedFor)) {
            return false;
        }

        if (this.accountedForSince == null) {
            if (other.accountedForSince != null) {
                return false;
            }
        }
        else if (!this.accountedForSince.equals(other.accountedForSince)) {
            return false;
        }

        if (this.adoptionYearEnd == null) {
            if (other.adoptionYearEnd != null) {
                return false;
            }
        }
        else if (!this.adoptionYearEnd.equals(other.adoptionYearEnd)) {
            return false;
        }

        if (this.adoptionYearStart == null) {
            if (other.adoptionYearStart != null) {
                return false;
            }
        }
        else if (!this.adoptionYearStart.equals(other.adoptionYearStart)) {
            return false;
        }

        if (this.approvedDate == null) {
            if (other.approvedDate != null) {
                return false;
            }
        }
        else if (!this.approvedDate.equals(other.approvedDate)) {
            return false;
        }

        if (this.archived != other.archived) {
            return false;
        }

        if (this.checkInOnScan != other.checkInOnScan) {
            return false;
        }

        if (this.collectionType != other.collectionType) {
            return false;
        }

        // Context name is compared like the fields, so records in different contexts are never
        // equal.
        if (this.getContextName() == null) {
            if (other.getContextName() != null) {
                return false;
            }
        }
        else if (!this.getContextName().equals(other.getContextName())) {
            return false;
        }

        if (this.comparator != other.comparator) {
            return false;
        }

        if (this.completedReportJobID == null) {
            if (other.completedReportJobID != null) {
                return false;
            }
        }
        else if (!this.completedReportJobID.equals(other.completedReportJobID)) {
            return false;
        }

        if (this.consumablesAdjusted == null) {
            if (other.consumablesAdjusted != null) {
                return false;
            }
        }
        else if (!this.consumablesAdjusted.equals(other.consumablesAdjusted)) {
            return false;
        }

        if (this.dateEnded == null) {
            if (other.dateEnded != null) {
                return false;
            }
        }
        else if (!this.dateEnded.equals(other.dateEnded)) {
            return false;
        }

        if (this.dateStarted == null) {
            if (other.dateStarted != null) {
                return false;
            }
        }
        else if (!this.dateStarted.equals(other.dateStarted)) {
            return false;
        }

        if (this.districtPartialID == null) {
            if (other.districtPartialID != null) {
                return false;
            }
        }
        else if (!this.districtPartialID.equals(other.districtPartialID)) {
            return false;
        }

        if (this.estimatedBilling == null) {
            if (other.estimatedBilling != null) {
                return false;
            }
        }
        else if (!this.estimatedBilling.equals(other.estimatedBilling)) {
            return false;
        }

        if (this.finalizedDate == null) {
            if (other.finalizedDate != null) {
                return false;
            }
        }
        else if (!this.finalizedDate.equals(other.finalizedDate)) {
            return false;
        }

        if (this.includeCheckedOutItems != other.includeCheckedOutItems) {
            return false;
        }

        if (this.includeConsumables != other.includeConsumables) {
            return false;
        }

        if (this.includeCopiesWithBarcodes != other.includeCopiesWithBarcodes) {
            return false;
        }

        if (this.includeCopiesWithoutBarcodes != other.includeCopiesWithoutBarcodes) {
            return false;
        }

        if (this.inventoryLocationSelection != other.inventoryLocationSelection) {
            return false;
        }

        if (this.limiterType != other.limiterType) {
            return false;
        }

        if (this.markedLost == null) {
            if (other.markedLost != null) {
                return false;
            }
        }
        else if (!this.markedLost.equals(other.markedLost)) {
            return false;
        }

        if (this.memberID == null) {
            if (other.memberID != null) {
                return false;
            }
        }
        else if (!this.memberID.equals(other.memberID)) {
            return false;
        }

        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        }
        else if (!this.name.equals(other.name)) {
            return false;
        }

        if (this.nameSortKey == null) {
            if (other.nameSortKey != null) {
                return false;
            }
        }
        else if (!this.nameSortKey.equals(other.nameSortKey)) {
            return false;
        }

        if (this.price == null) {
            if (other.price != null) {
                return false;
            }
        }
        else if (!this.price.equals(other.price)) {
            return false;
        }

        if (this.rangeFrom == null) {
            if (other.rangeFrom != null) {
                return false;
            }
        }
        else if (!this.rangeFrom.equals(other.rangeFrom)) {
            return false;
        }

        if (this.rangeTo == null) {
            if (other.rangeTo != null) {
                return false;
            }
        }
        else if (!this.rangeTo.equals(other.rangeTo)) {
            return false;
        }

        if (this.reportExists != other.reportExists) {
            return false;
        }

        if (this.scheduledEndDate == null) {
            if (other.scheduledEndDate != null) {
                return false;
            }
        }
        else if (!this.scheduledEndDate.equals(other.scheduledEndDate)) {
            return false;
        }

        if (this.siteID == null) {
            if (other.siteID != null) {
                return false;
            }
        }
        else if (!this.siteID.equals(other.siteID)) {
            return false;
        }

        if (this.startedByUserID == null) {
            if (other.startedByUserID != null) {
                return false;
            }
        }
        else if (!this.startedByUserID.equals(other.startedByUserID)) {
            return false;
        }

        if (this.stateInventoryID == null) {
            if (other.stateInventoryID != null) {
                return false;
            }
        }
        else if (!this.stateInventoryID.equals(other.stateInventoryID)) {
            return false;
        }

        if (this.stateLimiter != other.stateLimiter) {
            return false;
        }

        if (this.unaccountedFor == null) {
            if (other.unaccountedFor != null) {
                return false;
            }
        }
        else if (!this.unaccountedFor.equals(other.unaccountedFor)) {
            return false;
        }

        if (this.wasReset != other.wasReset) {
            return false;
        }

        return true;
    }

    // Lists every field except currencyUnitID, partialID included; create puts this text into its
    // CreateException message.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("PartialInventoryHistory = ");
        sb.append("{ partialID: ").append(partialID);
        sb.append(", siteID: ").append(siteID);
        sb.append(", dateStarted: ").append(dateStarted);
        sb.append(", dateEnded: ").append(dateEnded);
        sb.append(", scheduledEndDate: ").append(scheduledEndDate);
        sb.append(", approvedDate: ").append(approvedDate);
        sb.append(", name: ").append(name);
        sb.append(", nameSortKey: ").append(nameSortKey);
        sb.append(", startedByUserID: ").append(startedByUserID);
        sb.append(", accountedForSince: ").append(accountedForSince);
        sb.append(", includeCheckedOutItems: ").append(includeCheckedOutItems);
        sb.append(", comparator: ").append(comparator);
        sb.append(", price: ").append(price);
        sb.append(", estimatedBilling: ").append(estimatedBilling);
        sb.append(", limiterType: ").append(limiterType);
        sb.append(", inventoryLocationSelection: ").append(inventoryLocationSelection);
        sb.append(", completedReportJobID: ").append(completedReportJobID);
        sb.append(", districtPartialID: ").append(districtPartialID);
        sb.append(", markedLost: ").append(markedLost);
        sb.append(", accountedFor: ").append(accountedFor);
        sb.append(", unaccountedFor: ").append(unaccountedFor);
        sb.append(", consumablesAdjusted: ").append(consumablesAdjusted);
        sb.append(", collectionType: ").append(collectionType);
        sb.append(", rangeTo: ").append(rangeTo);
        sb.append(", rangeFrom: ").append(rangeFrom);
        sb.append(", stateLimiter: ").append(stateLimiter);
        sb.append(", stateInventoryID: ").append(stateInventoryID);
        sb.append(", memberID: ").append(memberID);
        sb.append(", checkInOnScan: ").append(checkInOnScan);
        sb.append(", adoptionYearStart: ").append(adoptionYearStart);
        sb.append(", adoptionYearEnd: ").append(adoptionYearEnd);
        sb.append(", includeCopiesWithBarcodes: ").append(includeCopiesWithBarcodes);
        sb.append(", includeCopiesWithoutBarcodes: ").append(includeCopiesWithoutBarcodes);
        sb.append(", includeConsumables: ").append(includeConsumables);
        sb.append(", archived: ").append(archived);
        sb.append(", reportExists: ").append(reportExists);
        sb.append(", finalizedDate: ").append(finalizedDate);
        sb.append(", wasReset: ").append(wasReset);
        sb.append(" }");

        return sb.toString();
    }

    public Long getCurrencyUnitID() {
        return currencyUnitID;
    }

    // A value set here stays only until updateCurrencyUnitID runs: it is cleared if both amounts
    // are null, and it is left alone if an amount is present.
    public void setCurrencyUnitID(Long currencyUnitID) {
        this.currencyUnitID = currencyUnitID;
    }

    // Builds a CurrencyValue from price and the stored unit through
    // CurrencyUnitSpecs.buildCurrencyValue. After price is set on a record with no unit,
    // currencyUnitID stays null until the next insert or update runs the hook.
    public CurrencyValue getPriceCurrencyValue() throws BaseException {
        return CurrencyUnitSpecs.buildCurrencyValue(price, currencyUnitID, 0);
    }

    // Same as getPriceCurrencyValue for estimatedBilling, sharing the single currencyUnitID.
    public CurrencyValue getEstimatedBillingCurrencyValue() throws BaseException {
        return CurrencyUnitSpecs.buildCurrencyValue(estimatedBilling, currencyUnitID, 0);
    }
}
