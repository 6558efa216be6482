/*
 * Stores one circ type's lending defaults (loan period, grace period, fines, renewals,
 * overdue-to-lost) as a Hibernate entity, either for a site or, when siteID is null, for no site.
 * The static create methods fill the fields from the CircTypeSpecs defaults or from a CircTypeVO,
 * persist through EJBHelper and then drop the new row's cache entry. JPA lifecycle callbacks share
 * state with the setters: prePersist and preUpdate fill a missing currency unit, and postLoad
 * records hideFromPatron so that preUpdate can tell when that flag changed. preRemove deletes join
 * rows with plain SQL, and the static finders run either the named queries or SQL built here.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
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
import javax.persistence.PostLoad;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The queries named BySiteType and BySiteTypeNull filter on siteID exactly as findCircTypeBySite
 * and its Null variant do. The findByDescription pair matches on the sort key, not on the
 * description text.
 */
@NamedQueries({
  @NamedQuery(name = "CircType.findCircTypeBySiteType", query = "FROM CircType WHERE siteID = :siteID"),
  @NamedQuery(name = "CircType.findCircTypeBySiteTypeNull", query = "FROM CircType WHERE siteID is NULL"),
  @NamedQuery(name = "CircType.findByDescription", query = "FROM CircType WHERE siteID=:siteID AND CircTypeSortKey=:circTypeSortKey"),
  @NamedQuery(name = "CircType.findByDescriptionNull", query = "FROM CircType WHERE siteID IS NULL AND CircTypeSortKey=:circTypeSortKey"),
  @NamedQuery(name = "CircType.findCircTypeBySiteNull", query = "FROM CircType WHERE siteID IS NULL"),
  @NamedQuery(name = "CircType.findCircTypeBySite", query = "FROM CircType WHERE siteID=:siteID")
})
@Entity
@org.hibernate.annotations.Entity
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.SMALL)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters={@Parameter(name="seqName", value="sCircTypeID")})
public class CircType extends ConsortiumEntity {

  private static final long serialVersionUID = 1L;



    // The key comes from the HibernateSequenceCache generator declared on the class, which is
    // given the sequence name sCircTypeID.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
  private Long circTypeID;

  // A null here means a circ type with no site, so every finder switches to its IS NULL query
  // form.
  private Long siteID;

  private long defaultLoanPeriod;

  private String circTypeDescription;

  // Set only through setCircTypeSortKey, which normalizes the value; setCircTypeDescription also
  // sets it, so it normally follows the description.
  private String circTypeSortKey;

  private long defaultGracePeriod;

  // Stored as a long and turned into money only by getDefaultMaxFineCurrencyValue, together with
  // currencyUnitID.
  private long defaultMaxFine;

  private long defaultFineIncrement;

  // A change to this flag, as noticed by preUpdate, clears the Copy and SiteBib caches and the
  // site's browse version.
  private boolean hideFromPatron;

  private long defaultMaxRenewals;

  private long defaultPeriodType;

  private boolean defaultOverdueToLostEnable;

  private long defaultOverdueToLostDays;

  // When this is null at persist or update time, setDefaultCurrencyUnitID fills it in.
  private Long currencyUnitID;

  // Not persisted. Holds the hideFromPatron value as loaded or last seen by preUpdate, which compares the two
  // to decide whether the Copy and SiteBib caches must be dropped.
  @Transient
  private boolean originalHideFromPatron;

  /**
   * @return - the entity's primary key
   */
  @Override
  public Serializable getPK() {
    // The key is null until EJBHelper.create has saved the entity and the generator has assigned
    // it.
    return getCircTypeID();
  }

  public Long getCircTypeID() {
    return circTypeID;
  }

  public void setCircTypeID(Long circTypeID) {
    this.circTypeID = circTypeID;
  }

  public Long getSiteID() {
    return siteID;
  }

  public void setSiteID(Long siteID) {
    this.siteID = siteID;
  }

  public long getDefaultLoanPeriod() {
    return defaultLoanPeriod;
  }

  public void setDefaultLoanPeriod(long defaultLoanPeriod) {
    this.defaultLoanPeriod = defaultLoanPeriod;
  }

  public String getCircTypeDescription() {
    return circTypeDescription;
  }

  public void setCircTypeDescription(String circTypeDescription) {
    this.circTypeDescription = circTypeDescription;
    // The description text is passed on as the sort key source, so any change to the description
    // also rebuilds the key.
    setCircTypeSortKey(circTypeDescription);
  }

  public String getCircTypeSortKey() {
    return circTypeSortKey;
  }

  public void setCircTypeSortKey(String circTypeSortKey) {
    // The limit of 90 here matches CircTypeSpecs.MAX_SIZE_CIRC_TYPE_SORT_KEY, which
    // findByDescription uses. Lookups only match if both sides build the key the same way.
    this.circTypeSortKey = StringHelper.makeSortKey(circTypeSortKey, 90);
  }

  public long getDefaultGracePeriod() {
    return defaultGracePeriod;
  }

  public void setDefaultGracePeriod(long defaultGracePeriod) {
    this.defaultGracePeriod = defaultGracePeriod;
  }

  public long getDefaultMaxFine() {
    return defaultMaxFine;
  }

  public void setDefaultMaxFine(long defaultMaxFine) {
    this.defaultMaxFine = defaultMaxFine;
  }

  public long getDefaultFineIncrement() {
    return defaultFineIncrement;
  }

  public void setDefaultFineIncrement(long defaultFineIncrement) {
    this.defaultFineIncrement = defaultFineIncrement;
  }

  public boolean isHideFromPatron() {
    return hideFromPatron;
  }

  public void setHideFromPatron(boolean hideFromPatron) {
    this.hideFromPatron = hideFromPatron;
  }

  public long getDefaultMaxRenewals() {
    return defaultMaxRenewals;
  }

  public void setDefaultMaxRenewals(long defaultMaxRenewals) {
    this.defaultMaxRenewals = defaultMaxRenewals;
  }

  public long getDefaultPeriodType() {
    return defaultPeriodType;
  }

  public void setDefaultPeriodType(long defaultPeriodType) {
    this.defaultPeriodType = defaultPeriodType;
  }

  public boolean isDefaultOverdueToLostEnable() {
    return defaultOverdueToLostEnable;
  }

  public void setDefaultOverdueToLostEnable(boolean defaultOverdueToLostEnable) {
    this.defaultOverdueToLostEnable = defaultOverdueToLostEnable;
  }

  public long getDefaultOverdueToLostDays() {
    return defaultOverdueToLostDays;
  }

  public void setDefaultOverdueToLostDays(long defaultOverdueToLostDays) {
    this.defaultOverdueToLostDays = defaultOverdueToLostDays;
  }

  public Long getCurrencyUnitID() {
    return currencyUnitID;
  }

  public void setCurrencyUnitID(Long currencyUnitID) {
    this.currencyUnitID = currencyUnitID;
  }

  public CurrencyValue getDefaultMaxFineCurrencyValue() throws BaseException {
    // currencyUnitID can still be null on an object that has not yet passed through prePersist or
    // preUpdate.
    return CurrencyUnitSpecs.buildCurrencyValue(defaultMaxFine, currencyUnitID, 1);
  }

  public CurrencyValue getDefaultFineIncrementCurrencyValue() throws BaseException {
    return CurrencyUnitSpecs.buildCurrencyValue(defaultFineIncrement, currencyUnitID, 1);
  }

 /**
   * <pre>
   * Merges the passed CircTypeVO into this entity.
   * If this entity already has a primary key and the VO does not,
   * the key is copied to the VO first.
   * </pre>
   * @param ctv - value object whose data is merged into the entity
   * @throws BaseException
   */
  public void setCircTypeValue(CircTypeVO ctv) throws BaseException {
        // move the pk out to the VO
        if (ctv != null) {
            // The key is copied only when the VO has none, so a key the VO already holds is kept.
            if (this.getCircTypeID() != null && ctv.getCircTypeID() == null) {
                ctv.setCircTypeID(this.getCircTypeID());
            }

            // The VO's merge method, given this entity, does the actual copying of field values.
            ctv.merge(this);
        }
    }

  /**
   * <pre>
   * Builds a CircTypeVO and initializes it with the data of this entity.
   * </pre>
   * @return - a value object containing the data from the bean
   * @throws BaseException
   */
  public CircTypeVO getCircTypeValue() throws BaseException {

      CircTypeVO ctv;
      // The VO instance is obtained through EJBHelper and then filled by initialize from this
      // entity's fields.
      ctv = (CircTypeVO) EJBHelper.getVO(CircTypeVO.class);
      ctv.initialize(this);

      return ctv;
    }

  public static CircType create(Long siteID, String description) throws CreateException {

        CircType circType = new CircType();

        try {
            circType.setHideFromPatron(false);
            // No postLoad runs for a new object, so the tracked original is set here to match the
            // false flag above.
            circType.originalHideFromPatron = false;
            circType.setSiteID(siteID);
            circType.setDefaultLoanPeriod(CircTypeSpecs.DEFAULT_DEFAULT_LOAN_PERIOD);
            circType.setDefaultGracePeriod(CircTypeSpecs.DEFAULT_DEFAULT_GRACE_PERIOD);
            circType.setDefaultFineIncrement(CircTypeSpecs.DEFAULT_DEFAULT_FINE_INCREMENT);
            circType.setDefaultMaxFine(CircTypeSpecs.DEFAULT_DEFAULT_MAX_FINE);
            circType.setDefaultMaxRenewals(CircTypeSpecs.DEFAULT_DEFAULT_MAX_RENEWALS);
            circType.setDefaultPeriodType(CircTypeSpecs.DEFAULT_DEFAULT_PERIOD_TYPE);
            circType.setDefaultOverdueToLostEnable(CircTypeSpecs.DEFAULT_DEFAULT_OVERDUE_TO_LOST_ENABLED);
            circType.setDefaultOverdueToLostDays(CircTypeSpecs.DEFAULT_DEFAULT_OVERDUE_TO_LOST_DAYS);
            // The description is cut to MAX_SIZE_CIRC_TYPE_DESCRIPTION before its setter derives
            // the sort key. No currency unit is set here, so prePersist supplies the default.
            circType.setCircTypeDescription(StringHelper.truncate(description, CircTypeSpecs.MAX_SIZE_CIRC_TYPE_DESCRIPTION, false));

            // The object returned by EJBHelper.create is used from here on, which is why it
            // replaces the local instance.
            circType = EJBHelper.create(circType);

            // Drops any cached CircType entry under the newly generated ID.
            EJBHelper.invalidateEntityCache(CircType.class, circType.getCircTypeID());
            return circType;
        } catch (Exception ex) {
            // Every failure, whether from a setter, the create call or the cache call, is rethrown
            // as a CreateException with the stack trace embedded as text.
            throw new CreateException("CircType.Create() exception (siteID: " + siteID + ", description: " + description + ") -- " + StringHelper.stackTraceToString(ex));
        }

  }

  public static CircType create(Long siteID, CircTypeVO value) throws CreateException {

    CircType circType = new CircType();

    try {
      circType.setHideFromPatron(false);
      circType.originalHideFromPatron = false;
      circType.setSiteID(siteID);
      circType.setDefaultLoanPeriod(value.getDefaultLoanPeriod());
      circType.setDefaultGracePeriod(value.getDefaultGracePeriod());
      circType.setDefaultFineIncrement(value.getDefaultFineIncrement());
      circType.setDefaultMaxFine(value.getDefaultMaxFine());
      // A null currency unit from the VO is later replaced by the default in prePersist.
      circType.setCurrencyUnitID(value.getCurrencyUnitID());
      circType.setDefaultMaxRenewals(value.getDefaultMaxRenewals());
      circType.setDefaultPeriodType(value.getDefaultPeriodType());
      circType.setDefaultOverdueToLostEnable(value.isDefaultOverdueToLostEnable());
      circType.setDefaultOverdueToLostDays(value.getDefaultOverdueToLostDays());
      circType.setCircTypeDescription(StringHelper.truncate(value.getCircTypeDescription(), CircTypeSpecs.MAX_SIZE_CIRC_TYPE_DESCRIPTION, false));
      // This replaces the false set above, while originalHideFromPatron keeps false. The two
      // therefore agree only when the VO's flag is false.
      circType.setHideFromPatron(value.isHideFromPatron());

      circType = EJBHelper.create(circType);

      EJBHelper.invalidateEntityCache(CircType.class, circType.getCircTypeID());
      return circType;

    } catch (Exception ex) {
      throw new CreateException("CircType.Create() exception (siteID: " + siteID + ", description: " + value.getCircTypeDescription() + ") -- " + StringHelper.stackTraceToString(ex));
    }

    }

  // Does nothing when a unit is already set. A lookup failure becomes an unchecked
  // CallbackException because the callbacks that call this declare no checked exceptions.
  private void setDefaultCurrencyUnitID() {
    if (this.getCurrencyUnitID() == null) {
      try {
        this.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
      } catch (BaseException ex) {
        throw new CallbackException("Error finding currency unit id ");
      }
    }
  }

  @PrePersist
  private void prePersist() {
    setDefaultCurrencyUnitID();
  }

  @PostLoad
  private void postLoad() {
    // Saves the loaded flag as the baseline that preUpdate compares against.
    originalHideFromPatron = hideFromPatron;
  }

  @PreUpdate
  private void preUpdate() {

    setDefaultCurrencyUnitID();

    Connection conn = null;
    PreparedStatement stmt = null;


        try {

            // Invalidate caches and UD browse version only if hideFromPatron changed value
            boolean hideFromPatronChanged = (originalHideFromPatron != hideFromPatron);
            // For example, a row loaded with false and then set to true counts as changed, so the
            // caches are cleared. The baseline then becomes true, so a second update without a
            // further change skips the clearing.
            if(hideFromPatronChanged) {
              originalHideFromPatron = hideFromPatron;
              
                // If the HideFromPatron flag changes, we must:
                //    Destroy the Copy and SiteBib caches
                //    Clear the UniversalDiscovery browse version of the site
              EJBHelper.invalidateEntityCache(Copy.class);
              EJBHelper.invalidateEntityCache(SiteBib.class);
              UniversalDiscoveryMcFeelyVersionHelper.clearUDBrowseVersionForSite(siteID);
            }

            // This entity's own cache entry is dropped on every update, whether or not the flag
            // changed.
            EJBHelper.invalidateEntityCache(CircType.class, circTypeID);

        } catch (Exception ex) {
            // Any failure, including one from the browse-version helper, aborts the update as a
            // CallbackException that carries the cause.
            throw new CallbackException("preUpdate failed (circTypeID: " + circTypeID + ")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }

    }

  /**
     * Delete PartialInventoryCircTypeJoin entries for this CircType
     */
    @PreRemove
    private void preRemove() {
        Connection conn = null;
        Statement partialInventoryDeleteStmt = null;

        try {
            // The delete runs on a separately obtained PooledConnection rather than through
            // EJBHelper.
            conn = new PooledConnection();
            partialInventoryDeleteStmt = conn.createStatement();
            // Removes the PartialInventoryCircTypeJoin rows that reference this ID before the
            // CircType row itself is deleted. The Long ID is concatenated straight into the
            // statement.
            partialInventoryDeleteStmt.executeUpdate("DELETE FROM PartialInventoryCircTypeJoin WHERE CircTypeID = " + circTypeID);

            // The whole CircPolicy cache is cleared, not a single entry.
            EJBHelper.invalidateEntityCache(CircPolicy.class);

        } catch (SQLException se) {
            // SQL and helper failures are both turned into CallbackException, with the stack trace
            // as text in the message rather than as a chained cause.
            throw new CallbackException("preRemove() (circTypeID: " + circTypeID + ") -- " + StringHelper.stackTraceToString(se));
        } catch (BaseException ex) {
            throw new CallbackException("Failure deleting circType (circTypeID: " + circTypeID + " ) -- " + StringHelper.stackTraceToString(ex));
        } finally {
            DbUtilCommon.closeNoThrow(partialInventoryDeleteStmt);
            DbUtilCommon.closeNoThrow(conn);
        }
    }


    /**
     * <pre>
     * Returns the circ types of the given site, or the circ types
     * without a site if siteID is null.
     * </pre>
     */   
    public static Collection<CircType> ejbFindCircTypeBySite(Long siteID) {
        // The empty list is always replaced by the result of one of the two queries.
        Collection<CircType> besList = new ArrayList<CircType>();
        if (siteID != null) {
            HashMap<String, Object> vals = new HashMap<String, Object>(1);
            vals.put("siteID", siteID);
            besList = EJBHelper.findAll("CircType.findCircTypeBySite", vals);
        } else {
            besList = EJBHelper.findAll("CircType.findCircTypeBySiteNull");
        }
        return besList;
    }

    public static CircType findByDescription(Long siteID, String description) throws FinderException {

        CircType circType = null;

        // With a null site the lookup is limited to site-less circ types, so one description can
        // exist both without a site and once per site.
        if (siteID == null) {
            HashMap<String, Object> vals = new HashMap<String, Object>(1);
            // The key is built the same way as in setCircTypeSortKey, since both use makeSortKey
            // with 90, so lookups compare like with like.
            vals.put("circTypeSortKey", StringHelper.makeSortKey(description, CircTypeSpecs.MAX_SIZE_CIRC_TYPE_SORT_KEY));
            circType = (CircType) EJBHelper.find("CircType.findByDescriptionNull", vals);
        } else {
            HashMap<String, Object> vals = new HashMap<String, Object>(1);
            vals.put("siteID", siteID);
            vals.put("circTypeSortKey", StringHelper.makeSortKey(description, CircTypeSpecs.MAX_SIZE_CIRC_TYPE_SORT_KEY));
            circType = (CircType) EJBHelper.find("CircType.findByDescription", vals);
        }

        // Returns whatever EJBHelper.find gives back for the single-row query.
        return circType;
    }

    /**
    * This method looks for all CircType of the sites of the given site type.
    * If the site type is SITE_ID_MY_DISTRICT, all sites except district media sites are used.
    * If the site type is null, the sites without a site type are used.
    * @param siteTypeID_ZeroForEntireDistrict - the site type id that we are looking for
    * @return Collection - the finders collection of the CircType
    */
    public static Collection findCircTypesBySiteType(Long siteTypeID_ZeroForEntireDistrict) {

        StringBuilder SQL = null;

        SQL = new StringBuilder(512);
        SQL.append(" SELECT " +
                EJBHelper.getSelectColumnsString("CircType", "ct") +
                " FROM CircType ct ");
        if (siteTypeID_ZeroForEntireDistrict != null) {
            // When the argument equals SITE_ID_MY_DISTRICT, every site is included whose type is
            // null or is anything other than district media.
            if(ConfigSiteSpecs.SITE_ID_MY_DISTRICT.longValue() == siteTypeID_ZeroForEntireDistrict.longValue()) {
              SQL.append("INNER JOIN ConfigSite cs ON ct.siteID = cs.siteID AND (cs.SiteTypeID IS NULL OR cs.SiteTypeID <> ").append(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA).append(")");
            } else {
              // The site type ID is appended straight into the SQL text as a number.
              SQL.append("INNER JOIN ConfigSite cs ON ct.siteID = cs.siteID AND cs.SiteTypeID =").append(siteTypeID_ZeroForEntireDistrict);
            }
        } else {
            // A null argument selects circ types of sites whose type is null. In all three
            // branches the inner join drops circ types whose siteID is null.
            SQL.append("INNER JOIN ConfigSite cs ON ct.siteID = cs.siteID AND cs.SiteTypeID IS NULL");
        }

        // Sorting by ID after the sort key gives a fixed order when two circ types share a key.
        SQL.append(" ORDER BY CircTypeSortKey ASC, CircTypeID ASC");
        // The SQL is run as native SQL and the rows are mapped back to CircType entities through
        // the column list from getSelectColumnsString.
        return EJBHelper.findAll(SQL.toString(), com.lanvalix.fsc.destiny.entity.ejb3.CircType.class);
    }

  /**
   * <pre>
   * Returns the circ types of the given site, or the circ types
   * without a site if siteID is null.
   * </pre>
   */
  public static Collection<CircType> findCircTypeBySite(Long siteID){
    Collection<CircType> besList = new ArrayList<CircType>();
    if (siteID != null) {
    	HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);
        // The same named queries as in ejbFindCircTypeBySite produce the result, again through
        // EJBHelper.findAll.
        besList = EJBHelper.findAll("CircType.findCircTypeBySite", vals);
    } else { 
      besList = EJBHelper.findAll("CircType.findCircTypeBySiteNull");
    }
    return besList;
  }

    /**
     * Finds a CircType by its primary key.
     * 
     * @param key
     *            the primary key of this object.
     * @return CircType the entity found for the key.
     * @throws FinderException
     */
    public static CircType findByPrimaryKey(Long key) throws javax.ejb.FinderException {
        // The lookup goes through EJBHelper by class and key, and the result is cast to CircType.
        return (CircType) EJBHelper.findByPK(CircType.class, key);
    }

  /**
   * Removes this entity bean.
   */
  public void remove() throws javax.ejb.RemoveException {
    // The deletion runs through EJBHelper, so the @PreRemove callback clears the join rows first.
    EJBHelper.delete(this);
  }

  }
