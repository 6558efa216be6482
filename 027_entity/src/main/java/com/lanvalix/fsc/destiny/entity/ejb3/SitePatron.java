/*
 * Maps one patron's membership at one site as a JPA/Hibernate entity keyed by the composite
 * sitePatronPK (siteID plus patronID). It stores the barcode in two forms, displayable and
 * sortable, both produced by Barcode, and all barcode finders search on the sortable form. Most
 * finders pass a named query and a parameter map to EJBHelper. The lifecycle callbacks share
 * transient state: prePersist runs preUpdate and then fills in site defaults. preUpdate checks
 * teacher demotion and may generate a barcode while holding a per-site SyncManager lock, which
 * postUpdate releases before it adds a default class section for a new teacher and clears the
 * transient flags. mergeMyTransients copies that transient state onto a merged copy so the
 * callbacks still see it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordSpecs;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BarcodeIncrementException;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import com.lanvalix.fsc.jbosshelper.sync.SyncManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OrderBy;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.LARGE)
@NamedQueries(value = { @NamedQuery(name = "SitePatron.findByPatronTypeID", query = "FROM SitePatron WHERE PatronTypeID = :patronTypeID"), @NamedQuery(name = "SitePatron.findAll", query = "From SitePatron"), @NamedQuery(name = "SitePatron.findByPatronID", query = "From SitePatron  WHERE patronID = :patronID  ORDER BY PreferredSite DESC, Created ASC, SiteID ASC"), @NamedQuery(name = "SitePatron.findAllByAssetTemplateGroupIDAndSiteID", query = "From SitePatron  WHERE assetTemplateGroupID = :assetTemplateGroupID AND siteID = :siteID"), @NamedQuery(name = "SitePatron.findBySiteID", query = "From SitePatron WHERE siteID = :siteID"), @NamedQuery(name = "SitePatron.findByBarcode", query = "FROM SitePatron WHERE PatronBarcodeSortable = :patronBarcodeSortable ORDER BY patronID"), @NamedQuery(name = "SitePatron.findByBarcodeAndSiteID", query = "FROM SitePatron WHERE PatronBarcodeSortable = :patronBarcodeSortable AND siteID = :siteID ORDER BY patronID") })
public class SitePatron extends ConsortiumEntity implements MergeTransients<SitePatron> {

  private static final long serialVersionUID = 1L;
  private static DestinyLogger log = new DestinyLogger("SitePatron", SitePatron.class);

  // Default wait time in milliseconds for the per-site barcode lock. It applies when the system
  // property named by EXCLUSIVE_LOCK_TIMEOUT_WAIT_MILLIS is not set.
  private static long DEFAULT_EXCLUSIVE_LOCK_TIMEOUT_WAIT_MILLIS = 10000;
  private static long DEFAULT_EXCLUSIVE_LOCK_TIMEOUT_HOLD_MILLIS = 10000;
  // System property names read through Long.getLong. If a property is absent or does not parse as
  // a long, the 10000 ms default above is used instead.
  private static String EXCLUSIVE_LOCK_TIMEOUT_WAIT_MILLIS = "SitePatronBean.EXCLUSIVE_LOCK_TIMEOUT_MILLIS";
  private static String EXCLUSIVE_LOCK_TIMEOUT_HOLD_MILLIS = "SitePatronBean.EXCLUSIVE_LOCK_TIMEOUT_HOLD_MILLIS";
  /**
   * Values (0,1,2) are preserved in the database and as such should never be
   * changed.
   */
  public static enum Status {
    /**
     * toString returns localized message text rather than the constant's name, so callers needing
     * the identifier must use name().
     */
    ACTIVE(0) {
      @Override
      public String toString() {
        return MessageHelper.formatMessage("SitePatron_Active");
      }
    },
    INACTIVE(1) {
      @Override
      public String toString() {
        return MessageHelper.formatMessage("SitePatron_Inactive");
      }
    },
    RESTRICTED(2) {
      @Override
      public String toString() {
        return MessageHelper.formatMessage("SitePatron_Restricted");
      }
    };

    /**
     * The number persisted in SitePatron.status. For example, doCreate stores ACTIVE.intValue(),
     * which is 0.
     */
    private int value;

    private Status(int statusValue) {
      this.value = statusValue;
    }

    public int intValue() {
      return this.value;
    }
  }

  // Created eagerly so that doCreate can call setSiteID and setPatronID, which write straight into
  // it. hashCode still guards against null because setSitePatronPK can replace the key with null.
  @Id
  @AttributeOverrides(value = { @AttributeOverride(name = "siteID", column = @Column(name = "siteID")), @AttributeOverride(name = "patronID", column = @Column(name = "patronID")) })
  private SitePatronPK sitePatronPK = new SitePatronPK();

  private Long patronTypeID;
  private Long roleID;
  private Long homeroomID;
  // patronBarcode holds the displayable form and patronBarcodeSortable the normalized form that
  // the barcode finders match. setPatronBarcode and preUpdate always write the two together.
  private String patronBarcode;
  private String patronBarcodeSortable;
  private String userField1;
  private String userField2;
  private String userField3;
  private String userField4;
  private String userField5;
  private Timestamp cardExpires;
  // Holds a Status.intValue() number (0, 1 or 2). setStatus accepts any int without checking it.
  private int status;
  private boolean teacher;
  private boolean acceptableUsePolicyOnFile;
  private boolean lanvalixEBookBookingNotification;
  private Timestamp updated;
  private Timestamp created;
  private boolean preferredSite;
  private Long assetTemplateGroupID;
  
  // Read-only association: the join column is neither insertable nor updatable, so the stored
  // patron link comes only from sitePatronPK.patronID, and setPatron changes just the in-memory
  // reference.
  @ManyToOne
  @JoinColumn(name = "patronID", referencedColumnName = "patronID", insertable = false, updatable = false)
  @OrderBy("siteID DESC")
  private Patron patron;

  // Set by setTeacher only when the flag actually flips. preUpdate and postUpdate read it, and the
  // finally block in postUpdate clears it.
  @Transient
  private boolean teacherModified;

  // True only between updateSortableData and the next postUpdate. While it is set, updateTimestamp
  // leaves the updated column alone.
  @Transient
  private transient boolean updatingSortables;

  // Barcode generation mode read by preUpdate: -1 generates nothing, 0 takes the next highest site
  // barcode, and 1 takes the next available one, starting from startingBarcode when that is set.
  @Transient
  private int assignBarcodeType = -1;

  @Transient
  private Barcode startingBarcode = null;

  public Serializable getPK() {
    return sitePatronPK;
  }

  // Equality depends only on the composite key, so two unsaved instances holding the same siteID
  // and patronID compare equal.
  @Override
  public boolean equals(Object obj) {
    boolean retval = false;
    if (obj instanceof SitePatron) {
      SitePatron rhs = (SitePatron) obj;
      retval = ObjectHelper.equals(getPK(), rhs.getPK());
    }
    return retval;
  }

  @Override
  public int hashCode() {
    // Uses the same key as equals, and returns 0 when the key has been set to null.
    return sitePatronPK != null ? sitePatronPK.hashCode() : 0;
  }

  @PostRemove
  private void postRemove() {
    // Only a teacher has a default class section to remove. A teacher without one is handled by
    // the FinderException branch, which logs at debug level and lets removal continue.
    if (isTeacher()) {
      try {

        // Get reference to default section
        TextbookClassSection section = TextbookClassSection.findDefaultSection(getSiteID(), getPatronID());
        Long sectionPrimaryKey = section.getTextbookClassSectionID();

        // Delete default section via raw SQL
        final String SQL = "DELETE FROM TextbookClassSection WHERE textbookClassSectionID = " + sectionPrimaryKey;
        Connection conn = null;
        try {
          conn = new PooledConnection();
          DbUtil.executeUpdate(conn, SQL);
          // The raw SQL bypasses the entity manager, so the cached TextbookClassSection entry must
          // be evicted here, or it would outlive its deleted row.
          EJBHelper.invalidateEntityCache(TextbookClassSection.class, sectionPrimaryKey);
        } catch (SQLException ex) {
          throw new CallbackException("Unable to delete default textbook class section for site patron siteID(" + getSiteID() + ") patronID(" + getPatronID() + ").  SQL: " + SQL, ex);
        } catch (BaseException ex) {
          throw new CallbackException("Unable to obtain pooled connection for delete default textbook class section for site patron siteID(" + getSiteID() + ") patronID(" + getPatronID() + ")", ex);
        } finally {
          // Closes the pooled connection on success and on both failure paths.
          DbUtil.closeNoThrow(conn);
        }
      } catch (FinderException ex) {
        log.debug("Unable to find default class section for site patron: siteID(" + getSiteID() + ") patronID(" + getPatronID() + ")", ex);
      }
    }
    
    // Runs for every removed row, teacher or not. A failure while deleting the keyword-index
    // document is turned into a CallbackException, which aborts the removal.
    patron.removeChild(this);
    PatronKeyword pk = null;
    try {
      pk = PatronKeywordSpecs.createInstance();
      pk.deleteDocument(getSiteID(), getPatronID());
    }
    catch(Exception e) {
      throw new CallbackException("Error deleting index for SitePatron (siteID: " + getSiteID() + "; patronID: " + getPatronID() + ")", e);
    }
  }
  
  public Patron getPatron() {
    return patron;
  }

  public void setPatron(Patron patron) {
    this.patron = patron;
  }
  
  // No-argument constructor for the persistence provider. It sets no defaults; doCreate is never
  // called.
  public SitePatron() {
  }

  // The assignBarcodeType constructors pass a null barcode so none is stored now, and preUpdate
  // generates one at flush time according to the type.
  public SitePatron(Long patronID, Long siteID, int assignBarcodeType, boolean preferredSite) throws BaseException {
    this(patronID, siteID, assignBarcodeType, null, preferredSite);
  }

  public SitePatron(Long patronID, Long siteID, int assignBarcodeType) throws BaseException {
    this(patronID, siteID, assignBarcodeType, null, true);
  }

  public SitePatron(Long patronID, Long siteID, String barcode) throws BaseException {
    this(patronID, siteID, barcode, true);
  }

  // A barcode of "AUTOASSIGN" here sets assignBarcodeType to 0 through setPatronBarcode. An empty
  // or null barcode leaves the barcode unset.
  public SitePatron(Long patronID, Long siteID, String barcode, boolean preferredSite) throws BaseException {
    doCreate(patronID, siteID, barcode, preferredSite);
  }

  public SitePatron(Long patronID, Long siteID, int assignBarcodeType, Barcode startingBarcode) throws BaseException {
    this(patronID, siteID, assignBarcodeType, startingBarcode, true);
  }

  public SitePatron(Long patronID, Long siteID, int assignBarcodeType, Barcode startingBarcode, boolean preferredSite) throws BaseException {
    doCreate(patronID, siteID, null, preferredSite);
    // Must come after doCreate, because doCreate resets assignBarcodeType to -1.
    this.assignBarcodeType = assignBarcodeType;
    this.startingBarcode = startingBarcode;
  }
  
  public SitePatron(Long patronID, Long siteID, String barcode, boolean preferredSite, Long assetTemplateGroupID) throws BaseException {
    doCreate(patronID, siteID, barcode, preferredSite);
    // A group ID given here stops postUpdate from looking up the role's default group, as long as
    // it is not null.
    setAssetTemplateGroupID(assetTemplateGroupID);
  }
  
  // Writes a fixed value into each non-static, non-transient field declared directly by clazz,
  // chosen by field type. For example, an int gets 9999999, a String gets "9999", and any other
  // type, such as SitePatronPK or Patron, gets null.
  protected void fudgeFieldsTestOnly(Class clazz) throws IllegalAccessException {
    Field[] field = clazz.getDeclaredFields();
    Field fld = null;
    try {
      for (int x = 0; x < field.length; x++) {
        fld = field[x];
        int modifiers = fld.getModifiers();
        boolean isStatic = Modifier.isStatic(modifiers);
        boolean isTransient = Modifier.isTransient(modifiers);
        // The check uses the Java modifier only. Fields marked just @Transient, such as
        // teacherModified and assignBarcodeType, are also overwritten.
        if (!(isStatic || isTransient)) {
          Class type = fld.getType();
          if (type.equals(int.class)) {
            fld.setInt(this, 9999999);
          } else if (type.equals(long.class)) {
            fld.setLong(this, 9999999L);
          } else if (type.equals(byte.class)) {
            fld.setByte(this, (byte) 0xff);
          } else if (type.equals(char.class)) {
            fld.setChar(this, (char) 0xff);
          } else if (type.equals(double.class)) {
            fld.setDouble(this, 99999999.99);
          } else if (type.equals(float.class)) {
            fld.setFloat(this, 99999.99F);
          } else if (type.equals(boolean.class)) {
            fld.setBoolean(this, true);
          } else if (type.equals(short.class)) {
            fld.setShort(this, (short) 9999);
          } else if (type.equals(Timestamp.class)) {
            fld.set(this, TimestampHelper.getNow());
          } else if (type.equals(Integer.class)) {
            fld.set(this, new Integer(9999));
          } else if (type.equals(Long.class)) {
            fld.set(this, new Long(9999));
          } else if (type.equals(String.class)) {
            fld.set(this, "9999");
          } else {
            fld.set(this, null);
          }
        }
      }
    } catch (IllegalArgumentException ex) {
      // Rethrows with the field's name so the field that could not be set can be identified.
      throw new IllegalArgumentException(fld.getName(), ex);
    }
  }

  /********************************************************************************************
   * Finder Methods
   * ******************************************************************************************
   * 
   * find{obj}By{attr}
   */
  public static Collection<SitePatron> findByPatronTypeID(Long ptID) {
    // Each finder in this group maps its arguments to the named query's parameter names and
    // delegates to EJBHelper.
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("patronTypeID", ptID);
    return (Collection<SitePatron>) EJBHelper.findAll("SitePatron.findByPatronTypeID", vals);
  }

  public static Collection findAll() {
    return (Collection) EJBHelper.findAll("SitePatron.findAll", new HashMap());
  }

  public static Collection findBySiteID(Long siteID) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("siteID", siteID);
    return (Collection) EJBHelper.findAll("SitePatron.findBySiteID", vals);
  }

  // Returns the first row in the query's order: PreferredSite DESC, then Created ASC, then SiteID
  // ASC. That is the preferred-site row if one exists, otherwise the oldest row. Returns null when
  // nothing is found.
  public static SitePatron findByPatronID(Long patronID) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("patronID", patronID);
    Collection<SitePatron> col = (Collection<SitePatron>) EJBHelper.findAll("SitePatron.findByPatronID", vals);
    SitePatron result = null;
    if (col != null && !col.isEmpty()) {
      result = col.iterator().next();
    }
    return result;
  }

  /**
   * Finds all the <code>SitePatron</code>s for the given {@code patronID}.
   * 
   * @param patronID Patron's ID
   * @return A collection of {@code SitePatron}s.
   * 
   * @see Patron
   * @see SitePatron
   */
  public static Collection<SitePatron> findAllByPatronID(Long patronID) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("patronID", patronID);
    return (Collection<SitePatron>) EJBHelper.findAll("SitePatron.findByPatronID", vals);
  }

  public static Collection<SitePatron> findAllByAssetTemplateGroupIDAndSiteID(Long assetTemplateGroupID, Long siteID) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("assetTemplateGroupID", assetTemplateGroupID);
    vals.put("siteID", siteID);
    return (Collection<SitePatron>) EJBHelper.findAll("SitePatron.findAllByAssetTemplateGroupIDAndSiteID", vals);
  }

  public static SitePatron findByPrimaryKey(SitePatronPK primaryKey) throws FinderException {
    return (SitePatron) EJBHelper.findByPK(SitePatron.class, primaryKey);
  }
  
  public static SitePatron findByPrimaryKey(Long siteID, Long patronID) throws FinderException {
    // Builds the composite key in siteID, patronID order, the reverse of the constructors'
    // argument order.
    return findByPrimaryKey(new SitePatronPK(siteID, patronID));
  }

  // Searches all sites. The input is normalized with the same Barcode arguments that
  // setPatronBarcode uses, so it matches the stored sortable form. Results are ordered by
  // patronID.
  public static Collection<SitePatron> findByBarcode(String patronBarcode) throws BaseException {

    // Convert the barcode to the classic barcode prefix and type (assumes
    // BARCODE SCANNER)
    Barcode classicBarcode;
    try {
      classicBarcode = new Barcode(patronBarcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
    } catch (BarcodeValidationException e) {
      throw new BaseException("Invalid Barcode. Barcode:" + patronBarcode, e);
    }
    
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("patronBarcodeSortable", classicBarcode.getSortable());
    return (Collection<SitePatron>) EJBHelper.findAll("SitePatron.findByBarcode", vals);
  }
  
  
  // Native SQL instead of a named query, so it can join Patron and order the rows by the patron's
  // lastFirstMiddleName. homeroomID is written directly into the statement text, and no bind
  // values are passed.
  public static Collection<SitePatron> findByHomeroomID(Long homeroomID){
	  
	  String sql = new StringBuilder()
		.append("SELECT ")
		.append(EJBHelper.getSelectColumnsString("SitePatron", "sp"))
		.append(" ")
		.append("FROM SitePatron sp \r\n")
                .append("JOIN Patron p on p.patronID = sp.patronid \r\n")
		.append("WHERE sp.HomeroomID = ")
		.append(homeroomID)
                .append(" ORDER BY p.lastFirstMiddleName")
		.toString();
	  
	  return EJBHelper.findAll(sql, SitePatron.class, new Object[0]);
  }

  // Returns the single result from EJBHelper.find. An invalid barcode raises BaseException before
  // any query runs.
  public static SitePatron findByBarcodeAndSiteID(String patronBarcode, Long siteID) throws BaseException, FinderException {

    // Convert the barcode to the classic barcode prefix and type (assumes
    // BARCODE SCANNER)
    Barcode classicBarcode;
    try {
      classicBarcode = new Barcode(patronBarcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
    } catch (BarcodeValidationException e) {
      throw new BaseException("Invalid Barcode. Barcode:" + patronBarcode, e);
    }
    
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("patronBarcodeSortable", classicBarcode.getSortable());
    vals.put("siteID", siteID);
    return (SitePatron) EJBHelper.find("SitePatron.findByBarcodeAndSiteID", vals);
  }

  /**
   * Finds the <code>SitePatron</code> with the same barcode and site ID that
   * was passed in. If the {@code patronBarcode} is not an existing barcode, or
   * the barcode is unable to be converted to a valid barcode, then a
   * <code>FinderException</code> is thrown.
   * 
   * Does not throw a <code>BarcodeValidationException</code> if the
   * {@code patronBarcode} is unable to be converted to a valid classic barcode.
   * This method throws a generic <code>FinderException</code> when
   * unable to find the <code>SitePatron</code> associated with the
   * {@code patronBarcode} and {@code siteID}, or if the {@code patronBarcode}
   * is unable to be converted to a valid classic barcode.
   * 
   * @param siteID The site ID where the barcode should be unique.
   * @param patronBarcode The barcode to find.
   * @return The <code>SitePatron</code> that contains the same barcode and site
   *         ID.
   * @throws FinderException When unable to find a <code>SitePatron</code> with
   *           the same barcode and site ID or if the {@code patronBarcode} is
   *           unable to be converted to a valid classic barcode.
   */
  public static SitePatron findByBarcode(Long siteID, String patronBarcode) throws FinderException {

    // Convert the barcode to the classic barcode prefix and type (assumes
    // BARCODE SCANNER)
    Barcode bc = null;
    try {
      bc = new Barcode(patronBarcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
      // Replaced with the sortable form so that the "No matches" message below reports the value
      // that was actually searched.
      patronBarcode = bc.getSortable();
    } catch (BarcodeValidationException e) {
      throw new FinderException("Error finding patron by barcode. Invalid Barcode [" + patronBarcode + "]");
    }
    
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("patronBarcodeSortable", bc.getSortable());
    vals.put("siteID", siteID);
    SitePatron pat = (SitePatron) EJBHelper.find("SitePatron.findByBarcodeAndSiteID", vals);
    
    // EJBHelper.find may return null, and this method turns that into a FinderException instead of
    // returning null.
    if (pat == null) {
      throw new FinderException("No matches (siteID: " + siteID + ", patronBarcode: " + patronBarcode + ")");
    }
    
    return pat;
  }

  /********************************************************************************************
   * Getter/Setter Methods
   * ******************************************************************************************
   * 
   * get{attr}, set{attr}
   */
  private void doCreate(Long patronID, Long siteID, String barcode, boolean preferredSite) throws BaseException {
    assignBarcodeType = -1;
    teacherModified = false;
    setPatronID(patronID);
    setSiteID(siteID);
    setPreferredSite(preferredSite);
    setStatus(Status.ACTIVE.intValue());
    setCreated(TimestampHelper.getNow());
    // A null or empty barcode stores nothing. The barcode stays unset until preUpdate generates
    // one or a caller sets it.
    if (!StringHelper.isEmpty(barcode)) {
      setPatronBarcode(barcode);
    }
  }

  /**
   * If the patron does not have a SitePatron with its preferred site
   * indicator set, then set it on this one. This is intended to be called
   * as a prePersist() action.
   */
  private void setPreferredSiteForSitePatron() {
    // The instance flag is checked first, so the SitePatronSpecs query is skipped when this row is
    // already preferred.
    if (!isPreferredSite() && !SitePatronSpecs.patronHasPreferredSite(getPatronID())) {
      setPreferredSite(true);
    }
  }

  /**
   * If the patronTypeID or roleID is not set, then set it to the default of
   * the given site. This is intended to be called as a prePersist() action.
   * 
   * @throws BaseException
   */
  private void setSitePatronValuesWithDefaultRoleAndPatronType(Long siteID) throws BaseException {
    try {
      // The site configuration is loaded even when both values are already set. A missing site
      // becomes a BaseException, which prePersist wraps.
      ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
      if (this.patronTypeID == null) {
        Long patronTypeID = cs.getDefaultPatronTypeID();
        setPatronTypeID(patronTypeID);
      }
      if (this.roleID == null) {
        Long roleID = cs.getDefaultRoleID();
        setRoleID(roleID);
      }
    } catch (FinderException fex) {
      throw new BaseException("Error finding configSite for site:" + siteID, fex);
    }
  }

  public Long getSiteID() {
    return sitePatronPK.getSiteID();
  }

  // Changes part of the identity, so equals and hashCode change too. It also refreshes the updated
  // timestamp.
  public void setSiteID(Long newSiteID) {
    sitePatronPK.setSiteID(newSiteID);
    updateTimestamp();
  }

  /**
   * A change of the teacher indicator is remembered (see isTeacherModified())
   * so the callbacks can maintain the teacher's default class section.
   */
  public void setTeacher(boolean newTeacher) {
    // Comparing before assigning means that setting the same value does not mark the teacher flag
    // as modified and does not trigger the callbacks' class-section checks.
    if (this.teacher != newTeacher) {
      teacher = newTeacher;
      teacherModified = true;
      updateTimestamp();
    }
  }

  public boolean isTeacher() {
    return teacher;
  }

  public void setPreferredSite(boolean newPreferredSite) {
    if (this.preferredSite != newPreferredSite) {
      preferredSite = newPreferredSite;
      updateTimestamp();
    }
  }

  public boolean isPreferredSite() {
    return preferredSite;
  }

  public boolean isTeacherModified() {
    return this.teacherModified;
  }

  public boolean isUpdatingSortables() {
    return this.updatingSortables;
  }

  public void setAcceptableUsePolicyOnFile(boolean newAcceptableUsePolicyOnFile) {
    acceptableUsePolicyOnFile = newAcceptableUsePolicyOnFile;
    updateTimestamp();
  }

  public boolean isAcceptableUsePolicyOnFile() {
    return acceptableUsePolicyOnFile;
  }

  public void setPatronBarcode(String newPatronBarcode) throws BaseException {
    // The timestamp is refreshed even when the argument is empty and the stored barcode is left
    // unchanged.
    updateTimestamp();
    if (!StringHelper.isEmpty(newPatronBarcode)) {
      // The match is exact and case-sensitive. Both stored forms are blanked and mode 0 is
      // requested, so preUpdate assigns the next highest barcode at flush time.
      if ("AUTOASSIGN".equals(newPatronBarcode)) {
        assignBarcodeType = 0;
        patronBarcode = "";
        patronBarcodeSortable = "";
      } else {
        try {
          // Convert barcodePrefix based on how the barcode gets entered
          // (using the preferred prefix allows us to properly update
          // sortables when we first create a barcode)
          Barcode bc = new Barcode(newPatronBarcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
          patronBarcode = bc.getDisplayable();
          patronBarcodeSortable = bc.getSortable();
        } catch (BarcodeValidationException e) {
          throw new BaseException("Couldn't create sortable barcode (newPatronBarcode: " + newPatronBarcode + ")", e);
        }
      }
    }
  }

  public String getPatronBarcode() {
    return patronBarcode;
  }

  public String getPatronBarcodeSortable() {
    return patronBarcodeSortable;
  }

  // Turns whatever StringHelper.isEmpty treats as empty into null, so blank user fields are stored
  // as null rather than as empty strings.
  private String fixUserField(String userField) {
    if (StringHelper.isEmpty(userField)) {
      userField = null;
    }
    return userField;
  }

  public void setUserField1(String newUserField1) {
    userField1 = fixUserField(newUserField1);
    updateTimestamp();
  }

  public String getUserField1() {
    return userField1;
  }

  public void setUserField2(String newUserField2) {
    userField2 = fixUserField(newUserField2);
    updateTimestamp();
  }

  public String getUserField2() {
    return userField2;
  }

  public void setUserField3(String newUserField3) {
    userField3 = fixUserField(newUserField3);
    updateTimestamp();
  }

  public String getUserField3() {
    return userField3;
  }

  public void setUserField4(String newUserField4) {
    userField4 = fixUserField(newUserField4);
    updateTimestamp();
  }

  public String getUserField4() {
    return userField4;
  }

  public void setUserField5(String userField5) {
    this.userField5 = fixUserField(userField5);
    updateTimestamp();
  }

  public String getUserField5() {
    return userField5;
  }

  public void setCardExpires(Timestamp newCardExpires) {
    cardExpires = newCardExpires;
    updateTimestamp();
  }

  /**
   * Returns a copy of the cardExpires member.
   * 
   * @return Returns a copy of the cardExpires member.
   */
  public Timestamp getCardExpires() {
    if (cardExpires != null) {
      return new Timestamp(cardExpires.getTime());
    }
    return cardExpires;
  }

  public void setStatus(int newStatus) {
    // No range check: any int is stored, including values with no Status constant.
    status = newStatus;
    updateTimestamp();
  }

  public int getStatus() {
    return status;
  }

  public Long getPatronID() {
    return sitePatronPK.getPatronID();
  }

  public void setPatronID(Long patronID) {
    // Unlike setSiteID, this does not refresh the updated timestamp.
    sitePatronPK.setPatronID(patronID);
  }

  //
  // CMP Manager Methods
  //
  /**
   * Returns a copy of the created member.
   * 
   * @return Returns a copy of the created member.
   */
  public Timestamp getCreated() {
    if (created != null) {
      return new Timestamp(created.getTime());
    }
    return created;
  }

  /**
   * Sets the creation timestamp; this does not touch the updated timestamp.
   * 
   * @param newCreated
   */
  public void setCreated(Timestamp newCreated) {
    created = newCreated;
  }

  /**
   * Returns a copy of the updated member.
   * 
   * @return Returns a copy of the updated member.
   */
  public Timestamp getUpdated() {
    if (updated != null) {
      return new Timestamp(updated.getTime());
    }
    return updated;
  }

  /**
   * Explicitly sets the updated value.
   * 
   * @param newTime Time to be used as the updated timestamp.
   */
  public void setUpdated(Timestamp newTime) {
    updated = newTime;
  }

  //
  // Patronship managers
  //

  public Long getPatronTypeID() {
    return patronTypeID;
  }

  // Setting the patron type or role leaves updated alone. prePersist replaces each of these only
  // while it is still null.
  public void setPatronTypeID(Long patronTypeID) {
    this.patronTypeID = patronTypeID;
  }

  public Long getHomeroomID() {
    return homeroomID;
  }

  public void setHomeroomID(Long homeroomID) {
    // The homeroom is what findByHomeroomID matches on.
    this.homeroomID = homeroomID;
    updateTimestamp();
  }

  public Long getRoleID() {
    return roleID;
  }

  public void setRoleID(Long roleID) {
    this.roleID = roleID;
  }

  public boolean isLanvalixEBookBookingNotification() {
    return this.lanvalixEBookBookingNotification;
  }

  public void setLanvalixEBookBookingNotification(boolean lanvalixEBookBookingNotification) {
    this.lanvalixEBookBookingNotification = lanvalixEBookBookingNotification;
    updateTimestamp();
  }

  /********************************************************************************************
   * Callback Methods
   * ******************************************************************************************
   * 
   * pre{action}, post{action}
   */
  @PrePersist
  private void prePersist() {
    // Runs preUpdate first, so an insert gets the same teacher check, barcode generation and
    // timestamp as an update. The site defaults and preferred-site flag are applied afterwards.
    preUpdate();
    try {
      setSitePatronValuesWithDefaultRoleAndPatronType(getSiteID());
      setPreferredSiteForSitePatron();
    } catch (BaseException ex) {
      // Wrapping in the runtime CallbackException aborts the insert, because a lifecycle callback
      // cannot throw the checked BaseException.
      throw new CallbackException(ex);
    }
  }  
  
  @PreUpdate
  private void preUpdate() {
    log.logEnter("preUpdate()");
    Connection conn = null;
    try {
      log.debug("\n\n**********preUpdate(): patronID=" + getPatronID() + " siteID= " + getSiteID() + " teacher= " + teacher);
      try {
        // A lookup failure (BaseException) is only logged so the save goes on. The demotion
        // CallbackException is a Hibernate runtime exception, not a BaseException, so it escapes
        // this catch and blocks the save.
        if (isTeacherModified()) {
          log.debug("\n**********store: teacherIsModified");

          boolean teacherHasClasses = SitePatronSpecs.teacherHasClasses(getPatronID());
          log.debug("\n**********store: teacherHasClasses = " + teacherHasClasses);
          if (!isTeacher() && teacherHasClasses) {
            // Don't allow setting teacher to FALSE when teacher has classes
            throw new CallbackException(new IllegalStateException("Teacher has classes and cannot be demoted."));
          }
        }
      } catch (BaseException ex) {
        log.error("Error retrieving textbook classes for patron", ex);
      }
      // One pooled connection serves both barcode helpers, and the finally block closes it.
      conn = new PooledConnection();
      SyncManager syncManager = SyncManager.getSyncManager();
      // The key combines the context name and the site, so barcode generation for one site is
      // serialized among callers that use this key.
      Object lockKey = SitePatron.getAssignSitePatronBarcodeLockKey(getSiteID());

      // The lock acquired here is released in postUpdate()
      if ("AUTOASSIGN".equalsIgnoreCase(patronBarcode) || assignBarcodeType == 0) {
        try {
          syncManager.acquireSync(lockKey, true, getSitePatronLockWaitTimeMillis(), getSitePatronLockHoldTimeMillis());
          ConfigSite configSite = ConfigSite.findByPrimaryKey(getSiteID());
          ConfigSiteVO value = configSite.getConfigSiteValue();

          Barcode expectedBarcode = BarcodeHelper.getNextHighestPatronBarcode(conn,
                                                                              getSiteID(),
                                                                              value.getPatronSymbologyPrefix(),
                                                                              value.getPatronSymbologyCode(),
                                                                              value.getPatronSymbologyTotalLength());

          this.patronBarcode = expectedBarcode.getDisplayable();
          this.patronBarcodeSortable = expectedBarcode.getSortable();
          log.debug("!!!!!!!!!!!!!!!!patronBarcode " + expectedBarcode.toString());
        } catch (FinderException fex) {
          throw new CallbackException("Destination site not found", fex);
        } catch (BarcodeIncrementException bex) {
          throw new CallbackException("Cannot get next highest barcode", bex);
        }
      } else if (assignBarcodeType == 1) {
        try {
          syncManager.acquireSync(lockKey, true, getSitePatronLockWaitTimeMillis(), getSitePatronLockHoldTimeMillis());
          ConfigSite configSite = ConfigSite.findByPrimaryKey(getSiteID());
          ConfigSiteVO value = configSite.getConfigSiteValue();

          Barcode expectedBarcode = null;

          if (this.startingBarcode != null) {
            expectedBarcode = BarcodeHelper.getNextAvailablePatronBarcode(conn, getSiteID(), startingBarcode);
          } else {
            expectedBarcode = BarcodeHelper.getNextAvailablePatronBarcode(conn,
                                                                          getSiteID(),
                                                                          value.getPatronSymbologyPrefix(),
                                                                          value.getPatronSymbologyCode(),
                                                                          value.getPatronSymbologyTotalLength());
          }

          this.setPatronBarcode(expectedBarcode.getDisplayable());

        } catch (FinderException ex) {
          throw new CallbackException(new BaseException("Unable to locate site. Site:" + this.getSiteID(), ex));
        }
      }

      // A flush caused only by updateSortableData keeps the previous updated value.
      if (!updatingSortables) {
        updateTimestamp();
      }
    } catch (BaseException ex) {
      // Any BaseException, including one from the barcode helpers or setPatronBarcode, aborts the
      // flush as a CallbackException.
      throw new CallbackException(ex);
    } finally {
      DbUtilCommon.closeNoThrow(conn);
    }
    log.logExit("preUpdate()");
  }

  @PostPersist
  @PostUpdate
  private void postUpdate() {
    log.logEnter("postUpdate()");
    final Object lockKey = getAssignSitePatronBarcodeLockKey(getSiteID());
    SyncManager syncManager = SyncManager.getSyncManager();
    syncManager.releaseSync(lockKey, true);
    try {
      // Only when the teacher flag changed during this change, and only when the patron is now a
      // teacher without a default section, is a section created through SQL. It uses the default
      // class and the site's default system date.
      if (isTeacherModified()) {

        // Only do this if the patron is now a teacher
        boolean teacherHasDefaultSection = SitePatronSpecs.teacherHasDefaultSection(getSiteID(), getPatronID());
        log.debug("\n**********store: teacherIsModified");
        if (isTeacher() && !teacherHasDefaultSection) {
          log.debug("\n**********store: adding 'Default' section");
          try {
            // add Default section
            ConfigSite csro = ConfigSite.findByPrimaryKey(getSiteID());

            TextbookClasses defaultClass = TextbookClasses.findDefaultClassViaSQL();

            TextbookClassSection.createViaSQL(defaultClass.getTextbookClassID(), csro.getDefaultSystemDateID(), getSiteID(), null, null, 0, true, getPatronID());
            log.debug("\n\n**********store: done adding 'Default' section");
          } catch (final FinderException ex) {
            throw new CallbackException("Error finding default textbook class for siteID: " + getSiteID(), ex);
          } catch (CreateException ex) {
            throw new CallbackException("Error creating default textbook class section", ex);
          }
        }
      }
    } catch (BaseException ex) {
      // Lookup failures are logged and not rethrown, so the save stands without a default section.
      log.error("Error retrieving textbook classes for patron", ex);
    }
    finally {
      teacherModified = false;
      updatingSortables = false;
      assignBarcodeType = -1;
    }
    
    // Falls back to the role's default asset template group when none was set. A lookup failure
    // here throws even though the flags have already been reset.
    if(getAssetTemplateGroupID() == null) {
      AssetTemplateGroup group = null;
      try {
        group = AssetTemplateGroup.findDefaultByRoleID(getRoleID());
      } catch (EJB3FinderException ex) {
        throw new CallbackException("Error finding default AssetTemplateGroup for roleID: " + getRoleID(), ex);
      }
      setAssetTemplateGroupID(group.getAssetTemplateGroupID());
    }
    log.logExit("postUpdate()");
  }

  // Recomputes the sortable barcode by passing the current displayable barcode back through
  // setPatronBarcode. Setting updatingSortables first keeps the updated timestamp from changing,
  // and postUpdate clears the flag again. Failures are only logged, and only at debug level.
  public void updateSortableData() {
    updatingSortables = true;
    try {
      setPatronBarcode(getPatronBarcode());
    } catch (BaseException e) {
      if (log.isDebugEnabled()) {
        log.debug("Error updating sortable data for patron barcode " + getPatronID(), e);
      }
    }
  }

  // Every setter that records a change calls this, except while updateSortableData is in progress.
  private void updateTimestamp() {
    if (!updatingSortables) {
      setUpdated(getNow());
    }
  }
  
  ///////////////////////////////////////////
  // App server specifics
  public SitePatronPK getSitePatronPK() {
    return sitePatronPK;
  }

  // Replaces the whole composite key object. The getters and setters for siteID and patronID then
  // work on the new object.
  public void setSitePatronPK(SitePatronPK sitePatronPK) {
    this.sitePatronPK = sitePatronPK;
  }

  public int getAssignBarcodeType() {
    return assignBarcodeType;
  }

  public Barcode getStartingBarcode() {
    return startingBarcode;
  }
  
  public static SitePatronVO getBlankVO() {
    return (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
  }
  
  public static SitePatronVO getVO(Long patronID) throws FinderException {
    // Looks up the value object using patronID alone as its primary key.
    return (SitePatronVO) EJBHelper.findByPK(SitePatronVO.class, patronID);
  }
  
  public static SitePatronVO getVO(SitePatron sitePatron){
    // Starts from a blank value object and fills it from the given entity.
    SitePatronVO vo = SitePatron.getBlankVO();
    vo.initialize(sitePatron);
    return vo;
  }
  
  public SitePatronVO getVO() {
    return SitePatron.getVO(this);
  }

  @Override
  public void mergeMyTransients(final SitePatron sitePatron) {
    sitePatron.updatingSortables = this.updatingSortables;
    sitePatron.teacherModified = this.teacherModified;
    sitePatron.assignBarcodeType = this.assignBarcodeType;
    sitePatron.startingBarcode = this.startingBarcode;
  }

  private static long getSitePatronLockWaitTimeMillis() {
    // The wait and hold limits are read from system properties each time they are needed, so a
    // changed property takes effect on the next lock request.
    return Long.getLong(EXCLUSIVE_LOCK_TIMEOUT_WAIT_MILLIS, DEFAULT_EXCLUSIVE_LOCK_TIMEOUT_WAIT_MILLIS);
  }

  private static long getSitePatronLockHoldTimeMillis() {
    return Long.getLong(EXCLUSIVE_LOCK_TIMEOUT_HOLD_MILLIS, DEFAULT_EXCLUSIVE_LOCK_TIMEOUT_HOLD_MILLIS);
  }

  // For a context named "east" and site 42 the key is "SitePatron.east.42". A null siteID gives
  // "SitePatron.east.0".
  public static String getAssignSitePatronBarcodeLockKey(Long siteID) {
    return SitePatron.class.getSimpleName() + "." + UserContext.getMyContextName() + "." + (siteID == null ? 0 : siteID);
  }
  public Long getAssetTemplateGroupID() {
    return assetTemplateGroupID;
  }

  public void setAssetTemplateGroupID(Long assetTemplateGroupID) {
    this.assetTemplateGroupID = assetTemplateGroupID;
  }
  
}
