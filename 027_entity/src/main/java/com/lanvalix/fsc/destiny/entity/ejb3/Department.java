/*
 * A persisted department with a generated id, a name and a derived sort key. setName truncates the
 * name and always recomputes the sort key. findByName searches on a key built the same way, so
 * lookups match the stored value. Finders cover id, sort key, all rows, and departments that are
 * or are not linked to a site through SiteDeptJoin. Static helpers build DepartmentVO instances.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The identifier comes from a custom sequence-cache generator fed with the sequence name
 * `sDepartmentID`.
 */
@Entity
@Table(name="Department")
@GenericGenerator(name="HibernateSequenceCache",
    strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters={
  @Parameter( name="seqName", value = "sDepartmentID")
  })
  
@NamedQueries( {
  // This compares the stored sort key, so the parameter must already be a sort key rather than a
  // raw name.
  @NamedQuery(
      name = "Department.findByName",
      query = "FROM Department WHERE namesortkey = :namesortkey"
  ),
  @NamedQuery(
      name = "Department.findAll",
      query = "FROM Department ORDER BY NameSortKey"
  )
}
)
public class Department extends ConsortiumEntity 
{
  private static final long serialVersionUID = 1L;
  
  private static final DestinyLogger logger =
    new DestinyLogger("department", Department.class);
  
  // The identifier is left null until persistence assigns it from the generator.
  @Id
  @GeneratedValue(generator="HibernateSequenceCache")
  private Long departmentID;
  
  private String name;
  private String nameSortKey;

  public Serializable getPK() {
    return departmentID;
  }

  public Long getPrimaryKey() {
    return departmentID;
  }

  // The name is cut to 50 characters first, and the sort key is then built from the stored,
  // already truncated name.
  public void setName(String name) {
    this.name = StringHelper.leftMost(name, 50);
    setNameSortKey(getName());// Don't forget to set the SortKey field!
  }

  public String getName() {
    return name;
  }

  // Truncating before building the key means a 60-character search string and the 50-character
  // name stored from it produce the same key. The key itself is capped at 255 characters.
  private static String makeNameSortKey(String name) {
    // Truncate the incoming string first, and then we can sortkey it.
    String truncatedName = StringHelper.leftMost(name, 50);
    return StringHelper.makeSortKey(truncatedName, 255);
  }

  // Whatever string is passed in still goes through makeNameSortKey, so the stored key is always
  // in derived form.
  public void setNameSortKey(String key) {
    nameSortKey = makeNameSortKey(key);
  }

  public String getNameSortKey() {
    return nameSortKey;
  }
  
  public Long getDepartmentID() {
    return departmentID;
  }

  public static Department findByPrimaryKey(Long key)
    throws FinderException {
    return (Department)EJBHelper.findByPK(Department.class, key);
  }

  // The raw name is turned into a sort key with the same helper setName uses. Any two names that
  // yield the same key find the same row.
  public static Department findByName(String name) 
    throws FinderException  {
    HashMap<String,Object> vals = new HashMap<String,Object>(1);
    vals.put("namesortkey",Department.makeNameSortKey(name));
    return (Department)EJBHelper.find("Department.findByName",vals);
  }

  // The named query takes no parameters, so an empty map is passed.
  public static Collection findByAll() {
    HashMap<String,Object> vals = new HashMap<String,Object>(0);
    return EJBHelper.findAll("Department.findAll",vals);
  }
  
  // Native SQL returns departments that have a SiteDeptJoin row for the given site, ordered by
  // sort key. The site id is written directly into the SQL text.
  public static Collection findLocals(Long localSiteID) 
  {
    StringBuilder sb = new StringBuilder("SELECT "); 
    sb.append(EJBHelper.getSelectColumnsString("Department", "td")).append("\n");
    sb.append("FROM Department td JOIN SiteDeptJoin sd ON td.departmentid=sd.deptid").append("\n");
    sb.append("WHERE sd.siteid= ").append(localSiteID).append("\n");
    sb.append("ORDER BY td.NameSortKey");
    return EJBHelper.findAll(sb.toString(), Department.class, new Object[0]);
  }

  // This returns departments with no SiteDeptJoin row for the given site, including departments
  // linked to no site at all. DISTINCT is needed because the outer join yields one row per other
  // linked site. Both placeholders are bound to localSiteID.
  public static Collection findNonLocals(Long localSiteID) 
  {
    QueryBuffer qb = new QueryBuffer("SELECT DISTINCT "); 
    qb.append(EJBHelper.getSelectColumnsString("Department", "td")).append("\n");
    qb.append("FROM CircCatAdmin.Department td \n");
    qb.append("LEFT OUTER JOIN SiteDeptJoin sd on td.departmentid=sd.deptid AND sd.siteid <> ?" ).append("\n");
    qb.append("WHERE NOT EXISTS ( \n");
    qb.append("SELECT * \n");
    qb.append("FROM Department td1 \n");
    qb.append("LEFT JOIN SiteDeptJoin sd ON td1.DepartmentID = sd.deptid \n");
    qb.append("WHERE td1.DepartmentID = td.DepartmentID \n");
    qb.append("AND sd.SiteID = ?").append(") \n");
    qb.append("ORDER BY NameSortKey ");
    return EJBHelper.findAll(qb.toString(), Department.class, new Object[] { localSiteID, localSiteID });
  }

  // The VO is merged into a blank entity before persisting, and the id is assigned during create.
  // If create throws, the exit log line is skipped.
  public static Department create(DepartmentVO value)
    throws BaseException {
    logger.logEnter("ejbCreate");
    Department dept = new Department();
    value.merge(dept);
    dept = EJBHelper.create(dept);
    logger.logExit("ejbCreate");
    return dept;
  }

  // Going through setName means the truncated name and the sort key are both set before
  // persisting.
  public static Department create(String name) 
    throws BaseException {
    logger.logEnter("ejbCreate");
    Department dept = new Department();
    dept.setName(name);
    dept = EJBHelper.create(dept);
    logger.logExit("ejbCreate");
    return dept;
  }
  
  public static DepartmentVO getBlankVO() {
    return (DepartmentVO)EJBHelper.getVO(DepartmentVO.class);
  }
  
  // A blank VO from EJBHelper is filled from the given department.
  public static DepartmentVO getVO(Department dept) {
    DepartmentVO vo = Department.getBlankVO();
    vo.initialize(dept);
    return vo;
  }
  
  public DepartmentVO getVO() {
    return Department.getVO(this);
  }
  
  public void remove()
    throws RemoveException
  {
    EJBHelper.delete(this);
  }
  
  // A fresh VO is filled from raw values. No entity is read or written, and sortKey is passed to
  // the VO as given.
  public static DepartmentVO getDepartmentVO(String name, String sortKey, Long deptID) {
    DepartmentVO value = (DepartmentVO)EJBHelper.getVO(DepartmentVO.class);
    value.setName(name);
    value.setNameSortKey(sortKey);
    value.setDepartmentID(deptID);
    return value;
  }
}
