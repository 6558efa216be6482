/*
 * Persists a textbook class row and supplies static factories, finders and VO conversion around
 * it. Creation either lets the sequence-backed generator assign the ID or reserves the next
 * sTextbookClassID value up front, so a default catalog designation of CON plus that ID can be
 * derived before saving. Both paths fill fields through populateClass and persist with
 * EJBHelper.create. The catalog designation setter also rebuilds a normalized sort key, and
 * lookups by designation normalize their argument the same way so they compare against that stored
 * key. Identity and hashing rest on the primary key alone.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * EJBHelper runs these queries by name, using the parameter map built in each finder method.
 * findDefaultClass reads its result as one entity, and the two list queries sort by class name or
 * by ID.
 */
@NamedQueries({ @NamedQuery(name = "TextbookClasses.findTextbookClassByCatDesignation", query = "FROM TextbookClasses WHERE catalogDesignationSortKey = :catalogDesignationSortKey"),
                @NamedQuery(name = "TextbookClasses.findTextbookClassesForDepartmentID", query = "FROM TextbookClasses WHERE departmentID = :departmentID ORDER BY className"),
                @NamedQuery(name = "TextbookClasses.findTextbookClasses", query = "FROM TextbookClasses ORDER BY textbookClassID"),
                @NamedQuery(name = "TextbookClasses.findDefaultClass", query = "FROM TextbookClasses WHERE defaultClass = TRUE") })
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = @Parameter(name = "seqName", value = "sTextbookClassID"))
public class TextbookClasses extends ConsortiumEntity {
    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long textbookClassID;
    private String className;
    private boolean defaultClass;
    private Long departmentID;
    private String catalogDesignation;
    // Normalized copy of catalogDesignation, written only through setCatalogDesignation; the
    // designation finder matches against this column.
    private String catalogDesignationSortKey;

    public Serializable getPK() {
        return textbookClassID;
    }

    // Two instances are equal when both are TextbookClasses and their primary keys compare equal
    // through ObjectHelper.equals. Other fields are ignored, so a reloaded copy equals the
    // original.
    @Override
    public boolean equals(Object obj) {
        boolean retval = false;
        if (obj instanceof TextbookClasses) {
            TextbookClasses rhs = (TextbookClasses) obj;
            retval = ObjectHelper.equals(this.getPK(), rhs.getPK());
        }
        return retval;
    }

    // Hashes the ID alone to stay consistent with equals; an entity that has no ID yet hashes to
    // 0.
    @Override
    public int hashCode() {
        return ((this.textbookClassID != null) ? this.textbookClassID.hashCode() : 0);
    }

    /**
     * create
     *
     * @param className
     *            String
     * @param catalogDesignation
     *            String
     * @throws CreateException
     * @return TextbookClasses
     */
    public static TextbookClasses create(String className, String catalogDesignation)
                throws CreateException {
        // The ID is left to the HibernateSequenceCache generator at persist time. Any
        // BaseException is rewrapped as a CreateException carrying its stack trace text.
        TextbookClasses tc = new TextbookClasses();
        try {
            tc = populateClass(tc, className, catalogDesignation);
            tc = EJBHelper.create(tc);
        } catch (BaseException ex) {
            throw new CreateException("Caught exception in create: "
                        + StringHelper.stackTraceToString(ex));
        }
        return tc;
    }

    /**
     * create
     *
     * @param className String
     * @throws CreateException
     * @return TextbookClasses
     */
    public static TextbookClasses create(String className)
                throws CreateException {
        TextbookClasses tc = new TextbookClasses();
        try {
            // The ID is drawn from the same sequence the generator uses and set before persisting,
            // because the default designation needs it: a reserved value of 42 yields catalog
            // designation CON42.
            Long primaryKey = DbUtil.getNextSEQ("sTextbookClassID");
            tc.setManuallyAssignedPrimaryKey(primaryKey);
            String catalogDesignation = "CON" + primaryKey.toString();
            tc = populateClass(tc, className, catalogDesignation);
            tc = EJBHelper.create(tc);
        } catch (BaseException ex) {
            throw new CreateException("Caught exception in create: "
                        + StringHelper.stackTraceToString(ex));
        }
        return tc;
    }

    /**
     * create
     *
     * @param vo TextbookClassesVO
     * @throws CreateException
     * @return TextbookClasses
     */
    public static TextbookClasses create(TextbookClassesVO vo)
                throws CreateException {
        TextbookClasses tc = new TextbookClasses();
        try {
            Long primaryKey = DbUtil.getNextSEQ("sTextbookClassID");
            tc.setManuallyAssignedPrimaryKey(primaryKey);
            String catalogDesignation = "CON" + primaryKey.toString();
            // The CON designation is set first, so populateClass keeps it when the VO's
            // designation is null and replaces it, along with its sort key, when the VO supplies
            // one.
            tc.setCatalogDesignation(catalogDesignation);
            tc = populateClass(tc, vo);
            tc = EJBHelper.create(tc);
        } catch (BaseException ex) {
            throw new CreateException("Caught exception in create: "
                        + StringHelper.stackTraceToString(ex));
        }
        return tc;
    }

    // Copies the VO's name, default flag, department and any non-null designation onto the given
    // entity, then saves it and returns what EJBHelper.update returns.
    public static TextbookClasses update(TextbookClasses tc, TextbookClassesVO vo)
                throws BaseException {
        TextbookClasses.populateClass(tc, vo);
        return EJBHelper.update(tc);
    }

    private static TextbookClasses populateClass(TextbookClasses tc, String className,
                String catalogDesignation) {
        tc.setClassName(className);
        tc.setCatalogDesignation(catalogDesignation);
        return tc;
    }

    // Unlike the two-argument version, this one leaves the designation untouched when the VO's is
    // null, and it also copies the default flag and department ID. setClassName cuts the name to
    // 50 characters.
    private static TextbookClasses populateClass(TextbookClasses tc, TextbookClassesVO vo) {
        tc.setClassName(vo.getClassName());
        if (vo.getCatalogDesignation() != null) {
            tc.setCatalogDesignation(vo.getCatalogDesignation());
        }
        tc.setDefaultClass(vo.isDefaultClass());
        tc.setDepartmentID(vo.getDepartmentID());
        return tc;
    }

    public void remove()
                throws RemoveException {
        EJBHelper.delete(this);
    }

    public static TextbookClasses findByPrimaryKey(Long key)
                throws FinderException {
        return (TextbookClasses) EJBHelper.findByPrimaryKey(TextbookClasses.class, key);
    }

    public static TextbookClasses findTextbookClassByCatDesignation(String catalogDesignation)
                throws FinderException {
        // Normalizes the argument with the same helper and length limit that setCatalogDesignation
        // uses, so the lookup matches the stored sort key rather than the raw designation text.
        String sortKey = StringHelper.makeSortKey(catalogDesignation,
                    TextbookClassSectionSpecs.MAX_CATALOG_DESIGNATION_SORT_LENGTH);
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("catalogDesignationSortKey", sortKey);
        return (TextbookClasses) EJBHelper.find("TextbookClasses.findTextbookClassByCatDesignation",
                    vals);
    }

    public static Collection<TextbookClasses> findTextbookClassesForDepartmentID(Long departmentID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("departmentID", departmentID);
        return EJBHelper.findAll("TextbookClasses.findTextbookClassesForDepartmentID", vals);
    }

    public static Collection<TextbookClasses> findTextbookClasses() {
        // The query takes no parameters, so a null map is passed; results come back in ID order.
        return EJBHelper.findAll("TextbookClasses.findTextbookClasses",
                    (HashMap<String, Object>) null);
    }

    public static TextbookClasses findDefaultClass()
                throws FinderException {
        return (TextbookClasses) EJBHelper.find("TextbookClasses.findDefaultClass",
                    (HashMap<String, Object>) null);
    }

    // Looks up the default class with a native query instead of the named one. TOP 1 limits the
    // result to at most one flagged row, and the number DbUtil.getQueryCount returns for that
    // query is used as the primary key passed to findByPrimaryKey. BaseException, reported as a
    // connection error, and SQLException each become a FinderException holding the SQL and stack
    // trace. The connection is closed in finally on every path.
    public static TextbookClasses findDefaultClassViaSQL()throws FinderException {
        Connection conn = null;
        TextbookClasses tc = null;
        String sql = "SELECT TOP 1 TextbookClassID FROM TextbookClasses WHERE DefaultClass = 1";
        try{
            conn = new PooledConnection();
            Long id = new Long(DbUtil.getQueryCount(conn, sql));
            tc = TextbookClasses.findByPrimaryKey(id);
        }catch(BaseException e){
            throw new FinderException("Error getting connection while looking up default textbook class -->" + sql
                    + "\n" + StringHelper.stackTraceToString(e));
        }catch(SQLException e){
            throw new FinderException("Error looking up default textbook class -->" + sql
                    + "\n" + StringHelper.stackTraceToString(e));
        }finally{
            DbUtil.closeNoThrow(conn);
        }
        return tc;
    }

    public static TextbookClassesVO getBlankVO(){
         return (TextbookClassesVO)EJBHelper.getVO(TextbookClassesVO.class);
    }

    // Builds a blank VO through EJBHelper.getVO and fills it from the entity with initialize; the
    // instance getVO delegates here.
    public static TextbookClassesVO getVO(TextbookClasses pn) {
        TextbookClassesVO vo = getBlankVO();
        vo.initialize(pn);
        return vo;
    }

    public TextbookClassesVO getVO(){
        return TextbookClasses.getVO(this);
    }

    public Long getTextbookClassID() {
        return textbookClassID;
    }

    public void setTextbookClassID(Long textbookClassID) {
        this.textbookClassID = textbookClassID;
    }

    public String getClassName() {
        return className;
    }

    // Keeps at most the first 50 characters of a non-null name; null is stored as is.
    public void setClassName(String className) {
        if (className != null){
            className = StringHelper.leftMost(className, 50);
        }
        this.className = className;
    }

    public boolean isDefaultClass() {
        return defaultClass;
    }

    public void setDefaultClass(boolean defaultClass) {
        this.defaultClass = defaultClass;
    }

    public Long getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(Long departmentID) {
        this.departmentID = departmentID;
    }

    public String getCatalogDesignation() {
        return catalogDesignation;
    }

    // Each designation change also recomputes the sort key through StringHelper.makeSortKey,
    // capped at MAX_CATALOG_DESIGNATION_SORT_LENGTH, so this class's methods keep the two fields
    // in step.
    public void setCatalogDesignation(String catalogDesignation) {
        this.catalogDesignation = catalogDesignation;

        this.setCatalogDesignationSortKey(StringHelper.makeSortKey(catalogDesignation,
                    TextbookClassSectionSpecs.MAX_CATALOG_DESIGNATION_SORT_LENGTH));
    }

    public String getCatalogDesignationSortKey() {
        return catalogDesignationSortKey;
    }

    // Private, so the sort key changes only through setCatalogDesignation.
    private void setCatalogDesignationSortKey(String catalogDesignationSortKey) {
        this.catalogDesignationSortKey = catalogDesignationSortKey;
    }

} // class
