/*
 * Maps a patron row to a Hibernate entity and keeps its derived columns in step with each edit.
 * Name, nickname and grade-level setters recompute sortable keys and the combined
 * last-first-middle string, and most setters stamp the updated time. Static finders run the named
 * queries below, or raw SQL, through EJBHelper, while creation goes through PatronUtilFacade. JPA
 * callbacks do extra work: preUpdate rejects a districtID already held by another patron,
 * preRemove drops cached dependents and clears rows that point at the patron, and postPersist
 * reads back the database-filled userGUID. The transient updatingSortables flag, set by
 * updateSortableData and carried across merges by mergeMyTransients, turns off timestamping and
 * the district check.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.data.ejb.TestPatronHelperFacade;
import com.lanvalix.fsc.destiny.entity.data.ejb.TestPatronHelperFacadeBean;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordSpecs;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DisplayFormatter;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;
import com.lanvalix.fsc.jbosshelper.vo.annotation.CollectionFieldInitializer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.PostPersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Dynamic updates make Hibernate write only changed columns, and the second-level cache is
 * transactional. New IDs come from the HibernateSequenceCache generator declared here with
 * sequence name sPatronID.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.LARGE)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name = "seqName", value="sPatronID")})
@NamedQueries({
        // Named queries used by the static finders below. Both barcode queries order by patronID,
        // so the same row comes first on repeated calls, and the homeroom query orders by the
        // stored last-first-middle name.
        @NamedQuery(name= "Patron.findByPatronTypeID", query = "FROM Patron WHERE PatronTypeID = :patronTypeID"),
        @NamedQuery(name= "Patron.findAll", query = "From Patron"),
        @NamedQuery(name= "Patron.findBySiteID", query = "From Patron WHERE siteID = :siteID"),
        @NamedQuery(name= "Patron.findByDistrictID", query = "From Patron WHERE districtID = :districtID"),
        @NamedQuery(name= "Patron.findByBarcode", query = "FROM Patron WHERE SortablePatronBarcode= :sortablePatronBarcode ORDER BY patronID"),
        @NamedQuery(name= "Patron.findByHomeroomID", query = "FROM Patron WHERE HomeroomID = :homeroomID ORDER BY LastFirstMiddleName"),
        @NamedQuery(name= "Patron.findByBarcodeAndSiteID", query = "FROM Patron WHERE SortablePatronBarcode= :sortablePatronBarcode AND siteID= :siteID ORDER BY patronID"),
        @NamedQuery(name= "Patron.findByUserID", query = "FROM Patron WHERE userID= :userID"),
        @NamedQuery(name= "Patron.findByGuid", query = "FROM Patron WHERE userGUID = :UserGUID")
})

public class Patron extends ConsortiumEntity implements MergeTransients <Patron>{
  
    private static final long serialVersionUID = 1L;

    // Shared by all instances; used for the missing-preferred-site error and the debug and exit
    // traces in preUpdate.
    private static DestinyLogger log = new DestinyLogger("Patron", Patron.class);

    // Null until the generator assigns it at persist time; preUpdate, preRemove and postPersist
    // all use this value to find the row.
    @Id
    @GeneratedValue(generator="HibernateSequenceCache")
    private Long patronID;
    private Long userID;
    private String districtID;
    private String gender;

    // Name fields start as "" and their setters turn null into "", so a null can only come from
    // loaded data; preUpdate repairs that case.
    private String lastName = "";
    // Derived by setLastName as StringHelper.makeSortKey(lastName, 126); it has no setter of its
    // own.
    private String sortableLastName;

    private String firstName = "";
    private String sortableFirstName;

    private String middleName = "";
    private String sortableMiddleName;

    // Rebuilt by updateLastFirstMiddle each time the last, first or middle name setter runs.
    private String lastFirstMiddleName;

    private String nickname;
    private String sortableNickName;
    
    private String emailAddress1;
    private String emailAddress2;
    private String pictureName;
    private Timestamp birthDate;
    private Timestamp created;
    // Written by updateTimestamp unless updatingSortables is set; getUpdated hands out a copy.
    private Timestamp updated;

    private String gradeLevel;
    // Derived by setGradeLevel with StringHelper.makeSortKey(gradeLevel, 90).
    private String gradeLevelSortable;
    private Integer graduationYear;
    
    // Because the column is left out of the INSERT, the entity holds no value until postPersist
    // reads the stored one back.
    @Column(insertable=false) /* populated by the database */
    private String userGUID;
    
    private Long manageReadingPaths;
    

    // Merge, refresh and remove cascade to the site rows, but persist does not. SitePatron owns
    // the foreign key through its patron field, so deleting a Patron also deletes its SitePatron
    // rows.
    @OneToMany(mappedBy="patron", cascade={CascadeType.MERGE, CascadeType.REFRESH, CascadeType.REMOVE})
    private List<SitePatron> sitePatrons = new ArrayList<SitePatron>();
    
    // Skipped by both JPA and Java serialization, so a merged copy loses it unless
    // mergeMyTransients copies it over.
    @Transient
    private transient boolean updatingSortables;
    
    @Override
    public Serializable getPK() {
        return getPatronID();
    }
    
    // Changes only the in-memory list, using SitePatron equality, and returns whether a match was
    // found.
    public boolean removeChild(SitePatron sitePatron) {
        return sitePatrons.remove(sitePatron);
    }

    @CollectionFieldInitializer(ArrayList.class)
    public List<SitePatron> getSitePatrons() {
        return sitePatrons;
    }

    public void setSitePatrons(List<SitePatron> sitePatrons) {
        this.sitePatrons = sitePatrons;
    }

    // Replaces the first entry whose siteID equals sp's siteID. If no entry matches, the list is
    // left as it was and sp is not added. A null siteID on sp throws a NullPointerException.
    public void updateSitePatronBySiteID(SitePatron sp) {
        for(int x = 0; x < getSitePatrons().size(); x++) {
            if(sp.getSiteID().equals(getSitePatrons().get(x).getSiteID())) {
                getSitePatrons().set(x, sp);
                break;
            }
        }
    }

    // Example: with rows for sites 10 and 20, asking for 20 returns that row. Asking for 30
    // returns the preferred row when returnPreferredIfNotFound is true, and null when it is false.
    // A null siteID skips the search and goes straight to the fallback.
    public SitePatron getSitePatronBySiteID(Long siteID, boolean returnPreferredIfNotFound) {
        SitePatron sp = null;
        if (siteID != null && getSitePatrons() != null) {
            Iterator<SitePatron> iter = getSitePatrons().iterator();
            while (iter.hasNext()) {
                SitePatron sp1 = iter.next();
                if (siteID.equals(sp1.getSiteID())) {
                    sp = sp1;
                    break;
                }
            }
        }
        if (sp == null && returnPreferredIfNotFound) {
            sp = getPreferredSitePatron();
        }
        return sp;
    }

    // Returns the first entry that is marked as the preferred site. If none is marked, it logs an
    // error and returns null rather than throwing.
    public SitePatron getPreferredSitePatron() {
        SitePatron sp = null;

        if (getSitePatrons() != null) {
            Iterator<SitePatron> iter = getSitePatrons().iterator();
            while (iter.hasNext()) {
                SitePatron sp1 = iter.next();
                if (sp1.isPreferredSite()) {
                    sp = sp1;
                    break;
                }
            }
        }
        if (sp == null) {
            log.error("Attempted to retrieve preferred site patron for patronID " + getPatronID());
        }
        return sp;
    }

    // Makes sure the VO always carries a list of site-patron VOs, even when EJBHelper builds it
    // without one.
    public static PatronVO getBlankVO() {
        PatronVO vo = (PatronVO)EJBHelper.getVO(PatronVO.class);
        if(vo.getSitePatronVOs() == null) vo.setSitePatronVOs(new ArrayList());
        return vo;
    }

    // Loads the VO by primary key through EJBHelper and throws FinderException when no row
    // matches.
    public static PatronVO getVO(Long patronID) throws FinderException {
        return (PatronVO) EJBHelper.findByPK(PatronVO.class, patronID);
    }

    // Starts from a blank VO, so its site-patron list is never null, and copies the entity's state
    // in through initialize.
    public static PatronVO getVO(Patron patron) {
        PatronVO vo = getBlankVO();
        vo.initialize(patron);
        return vo;
    }

    public PatronVO getVO() {
        return getVO(this);
    }
    
    // Used by JPA. Only the field initializers run, so the created and updated times stay null and
    // the gender stays unset.
    public Patron() {
    }

    // The argument is never read; either value runs doCreate, which fills default names and gender
    // and sets both timestamps.
    public Patron(boolean doCreate) {
        doCreate();
    }

    // Each create overload passes its arguments to the PatronUtilFacade bean looked up through
    // EJBFactory and returns the Patron that bean builds.
    public static Patron create(Long siteID, int assignBarcodeType) throws com.lanvalix.fsc.destiny.util.BaseException {
        // To delegate create() logic to manager bean
        PatronUtilFacade pu = (PatronUtilFacade) EJBFactory.lookup(PatronUtilFacadeBean.class);
        return pu.create(siteID, assignBarcodeType);
    }

    public static Patron create(Long siteID, String patronBarcode) throws com.lanvalix.fsc.destiny.util.BaseException {
        // To delegate create() logic to manager bean
        PatronUtilFacade pu = (PatronUtilFacade) EJBFactory.lookup(PatronUtilFacadeBean.class);
        return pu.create(siteID, patronBarcode);
    }

    public static Patron create(Long siteID, int assignBarcodeType, Barcode startingBarcode) throws com.lanvalix.fsc.destiny.util.BaseException {
        // To delegate create() logic to manager bean
        PatronUtilFacade pu = (PatronUtilFacade) EJBFactory.lookup(PatronUtilFacadeBean.class);
        return pu.create(siteID, assignBarcodeType, startingBarcode);
    }

    public static Patron create(PatronVO patron) throws com.lanvalix.fsc.destiny.util.BaseException {
        // To delegate create() logic to manager bean
        PatronUtilFacade pu = (PatronUtilFacade) EJBFactory.lookup(PatronUtilFacadeBean.class);
        return pu.create(patron);
    }

    // Sets every non-static, non-transient field that clazz declares on this object to a fixed
    // filler value chosen by type. Primitives get large numbers or true, a Timestamp gets the
    // current time, Integer and Long get 9999, String gets "9999", and any other type, collections
    // included, gets null.
    protected void fudgeFieldsTestOnly(Class clazz) throws java.lang.IllegalAccessException {
        java.lang.reflect.Field[] field = clazz.getDeclaredFields();
        java.lang.reflect.Field fld = null;
        try {
            for (int x = 0; x < field.length; x++) {
                fld = field[x];
                int modifiers = fld.getModifiers();
                boolean isStatic = java.lang.reflect.Modifier.isStatic(modifiers);
                boolean isTransient = java.lang.reflect.Modifier.isTransient(modifiers);
                if (!isStatic && !isTransient) {
                    Class type = fld.getType();
                    if (type.equals(Integer.TYPE))
                        fld.setInt(this, 9999999);
                    else if (type.equals(Long.TYPE))
                        fld.setLong(this, 9999999);
                    else if (type.equals(Byte.TYPE))
                        fld.setByte(this, (byte) -1);
                    else if (type.equals(Character.TYPE))
                        fld.setChar(this, (char) 255);
                    else if (type.equals(Double.TYPE))
                        fld.setDouble(this, 99999999.99);
                    else if (type.equals(Float.TYPE))
                        fld.setFloat(this, 99999.99f);
                    else if (type.equals(Boolean.TYPE))
                        fld.setBoolean(this, true);
                    else if (type.equals(Short.TYPE))
                        fld.setShort(this, (short) 9999);
                    else if (type.equals(java.sql.Timestamp.class))
                        fld.set(this, com.lanvalix.fsc.common.TimestampHelper.getNow());
                    else if (type.equals(Integer.class))
                        fld.set(this, new Integer(9999));
                    else if (type.equals(Long.class))
                        fld.set(this, new Long(9999));
                    else if (type.equals(String.class))
                        fld.set(this, "9999");
                    else
                        fld.set(this, null);
                }
            }
        } catch (IllegalArgumentException ex) {
            // Re-thrown with the field's name as the message, so the caller can see which field
            // rejected the value.
            throw new IllegalArgumentException(fld.getName(), ex);
        }
    }

    // Runs the parameterless Patron.findAll named query, so the result can be large.
    public static Collection findAll() {
        return EJBHelper.findAll("Patron.findAll", new HashMap());
    }

    /**
     * Finds the patrons of a textbook class section, or only its teacher when teachersOnly is set.
     */
    public static java.util.Collection<Patron> findBySectionID(Long sectionID, Long siteID, boolean teachersOnly) {
        // The two SQL shapes differ. The full list joins the section's join table, limits it to
        // the rows returned by myPatronView for siteID, and sorts by name and then by barcode. The
        // teacher-only form returns at most the one patron named as TeacherPatronID and ignores
        // siteID.
        String sql;
        if(!teachersOnly) {
            sql = "SELECT " + EJBHelper.getSelectColumnsString("Patron", "p")+" "
                    + "FROM Patron p \r\n"
                    + "JOIN TextbookClassSectionPatronJoin tbcs ON p.PatronID = tbcs.PatronID \n"
                    + "JOIN CircCatAdmin.myPatronView(" + siteID + ") sp on p.patronID = sp.patronid \r\n"
                    + "WHERE tbcs.TextbookClassSectionID = " + sectionID + "\r\n"
                    + "ORDER BY sp.lastFirstMiddleName, sp.patronbarcodesortable";
        }
        else {
            sql = "SELECT " + EJBHelper.getSelectColumnsString("Patron", "p")+" "
                    + "FROM CircCatAdmin.TextbookClassSection tbcs \r\n"
                    + "JOIN CircCatAdmin.Patron p ON tbcs.TeacherPatronID = p.PatronID \r\n"
                    + "WHERE tbcs.TeacherPatronID IS NOT NULL \r\n"
                    + "AND tbcs.TextbookClassSectionID = " + sectionID + "";
        }
        return EJBHelper.findAll(
        sql, 
        Patron.class);
    }

    // Throws FinderException from EJBHelper when no row has this key.
    public static Patron findByPrimaryKey(Object primaryKey) throws FinderException {
        return (Patron) EJBHelper.findByPK(Patron.class, primaryKey);
    }

    // Builds the patron through TestPatronHelperFacade instead of loading it from the database.
    public static Patron findByPrimaryKey_TEST_ONLY(Long patronID) throws FinderException {
        TestPatronHelperFacade facade = (TestPatronHelperFacade) EJBFactory.lookup(TestPatronHelperFacadeBean.class);
        return facade.buildPatron(patronID);
    }
    
    // An empty result throws a FinderException with no message. The query has no ORDER BY, so if
    // several rows match, which one is returned depends on the database.
    public static Patron findByDistrictID(String districtID) throws FinderException {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("districtID", districtID);
        Collection<Patron> results =  EJBHelper.findAll("Patron.findByDistrictID", vals);

        if (results.size() == 0){
            throw new FinderException();
        }
        return  results.iterator().next();
    }

    // Works like findByDistrictID, but the FinderException message includes the userID that was
    // searched for.
    public static Patron findByUserID(Long userID) throws FinderException {
        Patron result = null;
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("userID", userID);

        java.util.Collection col =  EJBHelper.findAll("Patron.findByUserID", vals);
        if (col.size() > 0) {
            result = (Patron) col.iterator().next();
        }
        else
            throw new FinderException("No matches (userID: " + userID +")");

        return  result;
    }

    // The order matters here. Setting the names first also fills the sortable and combined-name
    // columns, and then the created time is set before the final updated stamp.
    private void doCreate(){
        initPatronFields();

        setCreated(com.lanvalix.fsc.common.TimestampHelper.getNow());

        updateTimestamp();
    }

    private void initPatronFields() {
        setLastName("");
        setFirstName("");
        setMiddleName("");
        // "U" is the same default that setGender stores for an empty value.
        setGender("U");
    }

    // Example: setGender("") and setGender(null) both store "U", while setGender("F") stores "F".
    public void setGender(String newGender) {
        if (StringHelper.isEmpty(newGender)){
            gender = "U";
        } else{
            gender = newGender;
        }

        updateTimestamp();
    }

    public String getGender() {
        return gender;
    }

    public boolean isUpdatingSortables(){
        return this.updatingSortables;
    }

    // The nickname is stored exactly as given, null included; a null or blank value makes the
    // sortable nickname "".
    public void setNickname(String newNickname) {
    	nickname = newNickname;

        updateSortableNickName();

        updateTimestamp();
    }

    public String getNickname() {
        return nickname;
    }

    public void setBirthDate(Timestamp newBirthDate) {
        birthDate = newBirthDate;

        updateTimestamp();
    }

    // Returns a copy, so a caller changing the returned Timestamp does not change the entity.
    // getCreated and getUpdated follow the same rule.
    public Timestamp getBirthDate() {
        Timestamp result = birthDate;
        if (result != null) {
            result = new Timestamp(birthDate.getTime());
        }
        return result;
    }

    // The fields are assigned before updateLastFirstMiddle runs because that method reads them
    // through the getters. Unlike the first and middle names, an empty last name still goes
    // through makeSortKey.
    public void setLastName(String newLastName) {
        lastName = newLastName != null? newLastName : "";
        sortableLastName = StringHelper.makeSortKey(lastName, 126);

        updateLastFirstMiddle();

        updateTimestamp();
    }

    public String getLastName() {
        return lastName;
    }

    // Also recomputes sortableMiddleName from the current middle name before the first-name key is
    // rebuilt.
    public void setFirstName(String newFirstName) {
        firstName = newFirstName != null? newFirstName : "";

        updateSortableMiddleName();
        updateSortableFirstName();

        updateLastFirstMiddle();

        updateTimestamp();
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSortableLastName() {
        return sortableLastName;
    }

    public String getSortableMiddleName() {
        return sortableMiddleName;
    }

    public String getSortableFirstName() {
        return sortableFirstName;
    }

    public String getSortableNickName(){
        return sortableNickName;
    }

    public void setMiddleName(String newMiddleName) {
        middleName = newMiddleName != null? newMiddleName : "";

        updateSortableMiddleName();

        updateLastFirstMiddle();

        updateTimestamp();
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastFirstMiddleName() {
        return lastFirstMiddleName;
    }

    // Sets the combined name directly without touching the timestamp. The next call to any of the
    // three name setters replaces it.
    public void setLastFirstMiddleName(String newLastFirstMiddleName) {
        lastFirstMiddleName = newLastFirstMiddleName;
    }

    // Example: a middle name of "  " gives "" instead of a sort key. Non-blank values go through
    // makeSortKey with 256.
    private void updateSortableMiddleName() {
        if (!StringHelper.isEmptyOrWhitespace(middleName)) {
            sortableMiddleName = StringHelper.makeSortKey(middleName, 256);
        } else {
            sortableMiddleName = "";
        }
    }

    private void updateSortableFirstName() {
        if (!StringHelper.isEmptyOrWhitespace(firstName)){
            sortableFirstName = StringHelper.makeSortKey(firstName, 256);
        }else{
            sortableFirstName = "";
        }
    }

    private void updateSortableNickName(){
        if (!StringHelper.isEmptyOrWhitespace(nickname)) {
            sortableNickName = StringHelper.makeSortKey(nickname, 90);
        } else {
            sortableNickName = "";
        }
    }

    // Delegates to DisplayFormatter. The stored combined column always uses lastNameFirst set to
    // true.
    public static String buildFirstLastMiddle(String firstName, String middleName, String lastName, boolean lastNameFirst){
        return DisplayFormatter.formatPatronName(firstName, middleName, lastName, lastNameFirst);
    }

    protected void updateLastFirstMiddle() {
        lastFirstMiddleName = buildFirstLastMiddle(getFirstName(), getMiddleName(), getLastName(), true);
    }

    public void setEmailAddress1(String newEmailAddress1) {
        emailAddress1 = newEmailAddress1;
        updateTimestamp();
    }

    public String getEmailAddress1() {
        return emailAddress1;
    }

    public void setEmailAddress2(String emailAddress2) {
        this.emailAddress2 = emailAddress2;
        updateTimestamp();
    }

    public String getEmailAddress2(){
        return emailAddress2;
    }

    public Long getPatronID() {
        return patronID;
    }

    public void setPatronID(Long patronID) {
        this.patronID = patronID;
    }

    public void setPictureName(String newPictureName) {
        pictureName = newPictureName;
        updateTimestamp();
    }

    public String getPictureName() {
        return pictureName;
    }

    public Timestamp getCreated() {
        Timestamp result = created;
        if (result != null) {
            result = new Timestamp(created.getTime());
        }
        return result;
    }

    public void setCreated(Timestamp newCreated) {
        created = newCreated;
    }

    public Timestamp getUpdated() {
        Timestamp result = updated;
        if (result != null) {
            result = new Timestamp(updated.getTime());
        }
        return result;
    }

    public void setUpdated(Timestamp newTime) {
        updated = newTime;
    }

    public String getDistrictID() {
        return districtID;
    }

    // Keeps at most the first 40 characters, so a 45-character ID is stored as its first 40. The
    // duplicate check in preUpdate compares this shortened value.
    public void setDistrictID(String districtID) {
        if (districtID != null) {
            this.districtID = StringHelper.leftMost(districtID, 40);
        } else {
            this.districtID = null;
        }
        updateTimestamp();
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
        updateTimestamp();
    }

    // Both the grade level and its sortable key are replaced together on every call, null
    // included.
    public void setGradeLevel(String newGradeLevel) {
        gradeLevel = newGradeLevel;
        gradeLevelSortable = StringHelper.makeSortKey(gradeLevel, 90);
        updateTimestamp();
    }

    public String getGradeLevel() {
        return gradeLevel;
    }

    public String getGradeLevelSortable() {
        return gradeLevelSortable;
    }

    /*
     * Getter/Setter for attribute: graduationYear
     */
    public void setGraduationYear(Integer newGraduationYear) {
        graduationYear = newGraduationYear;
        updateTimestamp();
    }

    public java.lang.Integer getGraduationYear() {
        return graduationYear;
    }

    // Runs before Hibernate flushes an update of this row; any exception thrown here stops the
    // update.
    @PreUpdate
    private void preUpdate() {
        if (log.isDebugEnabled()) {
            log.debug("\n\n**********preUpdate: patronID=" + patronID);
        }
        // The duplicate check is skipped while derived columns are being rebuilt and when
        // districtID is empty.
        if (!updatingSortables && ! StringHelper.isEmpty(districtID)){
            // The exclusion of this patron's own row is added only when patronID is known, so the
            // second parameter exists only in that case.
            String districtIDSQL = "SELECT COUNT(*) FROM Patron WHERE DistrictID = ?"
                    + (patronID == null ? "" : " AND patronID <> ?");

            Connection conn = null;
            PreparedStatement pStmt = null;
            ResultSet rs = null;

            try {
                conn = new PooledConnection();
                pStmt = conn.prepareStatement(districtIDSQL);
                pStmt.setString(1, districtID);
                // Binds the second parameter only when the SQL above included it, keeping the
                // parameter count and the SQL in line.
                if (patronID != null) {
                    pStmt.setLong(2, patronID);
                }
                rs = pStmt.executeQuery();

                if (rs.next()){
                    long count = rs.getLong(1);
                    // Example: if patron 8 already has districtID "A1" and patron 5 is saved with
                    // "A1", the count is 1 and the update is rejected.
                    if (count > 0) {
                        throw new EJBException("Duplicate districtId -- unique key constraint (districtID: "+districtID+")");
                    }
                }
            } catch (SQLException fex) {
                // SQL and connection failures are wrapped in CallbackException so Hibernate treats
                // them as a failed callback.
                throw new CallbackException("Error checking duplicate districtID, SQL=" + districtIDSQL, fex);
            } catch (BaseException fex) {
                throw new CallbackException("Error opening connection for checking duplicate districtID, SQL=" + districtIDSQL, fex);
            } finally {
                // Closes the result set, statement and connection whether the check passed, failed
                // or threw.
                DbUtil.closeNoThrow(rs, pStmt, conn);
            }
        }

        // While updatingSortables is true, the updated time keeps its earlier value.
        if (!updatingSortables) {
            updateTimestamp();
        }

        // Repairs names loaded as null through the setters, which also rebuild the sortable and
        // combined-name columns.
        if (lastName == null){
            setLastName("");
        }

        if (middleName == null){
            setMiddleName("");
        }

        if (firstName == null){
            setFirstName("");
        }

        log.logExit("preUpdate");
    }

    // Sets the flag first, so the updateTimestamp call inside each setter does nothing. It then
    // passes each stored value back through its own setter to recompute the derived columns. The
    // flag stays true afterwards, so later setters on this instance and its preUpdate also skip
    // timestamping and the district check.
    public void updateSortableData() {
       updatingSortables = true;
       setLastName(getLastName());
       setMiddleName(getMiddleName());
       setFirstName(getFirstName());
       setNickname(getNickname());
       setGradeLevel(getGradeLevel());
    }

    // Runs before the entity is deleted. Pending audits are processed first. Cached entities tied
    // to this patron or its user are then dropped, with each SELECT giving the keys to evict.
    // Finally, referencing rows are deleted or cleared, and the keyword document is removed.
    @PreRemove
    private void preRemove() {
        PreparedStatement stmt = null;
        Connection conn = null;
        Long userID = null;
        try {
            conn = new PooledConnection();
            // Patrons without a user skip the user-keyed evictions below.
            if(getUserID() != null) userID = getUserID();

            PatronSpecs.processPendingAuditForPatron(conn, getPatronID(), userID);

            EJBHelper.invalidateEntityCache(conn, "com.lanvalix.fsc.destiny.entity.ejb3.PatronNote",
                    "SELECT PatronNoteID FROM PatronNote WHERE PatronID = " + patronID);
            EJBHelper.invalidateEntityCache(conn, Hold.class,
                    "SELECT HoldID FROM Hold WHERE PatronID = " + patronID);
            EJBHelper.invalidateEntityCache(conn, Fine.class,
                    "SELECT FineID FROM Fine WHERE PatronID = " + patronID);
            EJBHelper.invalidateEntityCache(conn, Address.class,
                    "SELECT AddressID FROM Address WHERE PatronID = " + patronID);
            EJBHelper.invalidateEntityCache(conn, "com.lanvalix.fsc.destiny.entity.ejb3.TextbookClassSection",
                    "SELECT TextbookClassSectionID FROM TextbookClassSection WHERE TeacherPatronID = " + patronID);
            EJBHelper.invalidateEntityCache(conn, CopyAsset.class,
                    "SELECT copyID FROM CopyAsset WHERE custodian=" + patronID);
            EJBHelper.invalidateEntityCache(conn, CopyAsset.class,
                    "SELECT copyID FROM CopyAsset WHERE custodian=" + patronID);
            EJBHelper.invalidateEntityCache(conn, SiteDeptJoin.class,
                    "SELECT SiteDeptID FROM SiteDeptJoin WHERE DeptHeadID=" + patronID);
            EJBHelper.invalidateEntityCache(conn, Homeroom.class,
                    "SELECT homeroomID FROM Homeroom WHERE patronID=" + patronID);
            EJBHelper.invalidateEntityCache(conn, Recommendation.class,
                    "SELECT recommendationID FROM Recommendation WHERE fromPatronID = " + patronID);
            if(userID != null) {
                EJBHelper.invalidateEntityCache(Users.class, userID);
                EJBHelper.invalidateEntityCache(conn,"com.lanvalix.fsc.destiny.entity.ejb3.MyList",
                        "SELECT ListID FROM MyList WHERE UserID = " + userID);
                EJBHelper.invalidateEntityCache(conn, PartialInventoryHistory.class,
                        "SELECT partialID FROM PartialInventoryHistory WHERE startedByUserID=" + userID);
                EJBHelper.invalidateEntityCache(conn, DistrictAssetPartialInventoryHistory.class,
                        "SELECT districtPartialID FROM districtAssetPartialInventoryHistory WHERE startedByUserID=" + userID);
                EJBHelper.invalidateEntityCache(conn, Forecast.class,
                        "SELECT forecastID FROM Forecast WHERE UserID=" + userID);
                EJBHelper.invalidateEntityCache(conn, DistrictForecast.class,
                        "SELECT districtForecastID FROM DistrictForecast WHERE UserID=" + userID);
                EJBHelper.invalidateEntityCache(conn,TransferRequest.class,
                        "SELECT transferRequestID FROM TransferRequest WHERE requestedByUserID =" + userID);
                EJBHelper.invalidateEntityCache(conn, TransferRequestNote.class,
                        "SELECT TransferRequestNoteID FROM TransferRequestNote WHERE userID = " + userID);
                // This table has a composite key, so the two selected columns are turned into keys
                // by the supplied builder. The DigitalResource call below works the same way.
                EJBHelper.invalidateEntityCache(conn, TransferRequestSupplier.class,
                        "SELECT TransferRequestID, siteID FROM TransferRequestSupplier WHERE userID = " + userID,
                        TransferRequestSpecs.transferRequestSupplier_primaryKeyBuilder);
                EJBHelper.invalidateEntityCache(conn, "com.lanvalix.fsc.destiny.entity.ejb3.DigitalResource",
                        "SELECT bibID, tagID FROM DigitalResource WHERE userID = " + userID,
                        DigitalResourceSpecs.primaryKeyBuilder);
            }
            // Runs on the same connection as the cache work above, after the evictions were read
            // from the still-unchanged rows.
            stmt = conn.prepareStatement("DELETE FROM AssetPartialInventoryCustodianJoin WHERE PatronID = "+getPatronID());            
            stmt.executeUpdate();
                        
            // Clears the custodian and recommendation references instead of deleting those rows,
            // so the copies and recommendations remain without a link to the patron.
            stmt = conn.prepareStatement("UPDATE CopyAsset SET Custodian=null WHERE Custodian=?");
            stmt.setLong(1, patronID);
            stmt.executeUpdate();

            stmt = conn.prepareStatement("UPDATE Recommendation SET fromPatronID = null WHERE fromPatronID = ?");
            stmt.setLong(1, patronID);
            stmt.executeUpdate();

        } catch(SQLException se) {
            // Only SQL errors are logged before being re-thrown. Connection errors from the
            // BaseException branch are wrapped without logging.
            log.error("Failure deleting patron (patronID: "+patronID+")", se);
            throw new CallbackException("Patron.ejbRemove() (patronID: "+patronID+")", se);
        } catch (BaseException ex){
            throw new CallbackException("Failure deleting patron (patronID: "+patronID+")", ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }

        // Runs only after the SQL work has succeeded. Any failure while removing the patron's
        // keyword document also aborts the removal.
        PatronKeyword pk = null;
        try {
            pk = PatronKeywordSpecs.createInstance();
            pk.deleteDocument(getPatronID());
        } catch(Exception e) {
            throw new CallbackException("Error removing Patron (patronID: "+patronID+")", e);
        }

    }

    /**
     * The userGUID column is filled in by the database, so the value is reloaded here with JDBC
     * after the row has been inserted.
     */
    @PostPersist
    private void postPersist() {
        // Uses its own pooled connection to read the row back by the newly assigned patronID.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT userGUID FROM Patron WHERE PatronID = ?");
             stmt.setLong(1, this.patronID);
             rs = stmt.executeQuery();
            
            // A missing row and any other error are both turned into a CallbackException by the
            // catch block below.
            if (!rs.next()) {
                throw new javax.ejb.NoSuchEntityException("Row does not exist");
            }
    
            int colIndex = 1;
            this.setUserGUID(rs.getString(colIndex++));
            
            
          }
          catch (Exception ex) {
              throw new CallbackException("Failure loading data for row (patronID: "+patronID+")", ex);
          }
          finally {
              DbUtilCommon.closeNoThrow(rs, stmt, conn);
              
          }
    }

    // UUID.fromString rejects bad input before any query runs. For example, "abc", or a null that
    // makes it throw, becomes a FinderException; a well-formed value is then looked up as a single
    // result.
    public static Patron findByGuid(String guid) throws FinderException{
        //Validate the string-representation param by creating it
        try{
            UUID.fromString(guid);
        }catch(Exception ex){
            throw new FinderException("GUID  '" + guid + "' is malformed and thus could not be found");
        }

        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("UserGUID", guid);
        return ((Patron)EJBHelper.find("Patron.findByGuid",vals));
    }

    // Every timestamping setter and preUpdate go through this method, so the updatingSortables
    // flag controls them all in one place.
    private void updateTimestamp(){
        if(!updatingSortables)
        {
            setUpdated(getNow());
        }
    }

    // Called on merge so the managed copy keeps the flag value, which neither JPA nor
    // serialization carries over.
    @Override
    public void mergeMyTransients(Patron patron) {
        patron.updatingSortables = this.updatingSortables;
    }

    public String getUserGUID() {
        return userGUID;
    }

    public void setUserGUID(String userGUID) {
        this.userGUID = userGUID;
    }

    public Long getManageReadingPaths() {
        return manageReadingPaths;
    }

    public void setManageReadingPaths(Long manageReadingPaths) {
        this.manageReadingPaths = manageReadingPaths;
    }
	
}
