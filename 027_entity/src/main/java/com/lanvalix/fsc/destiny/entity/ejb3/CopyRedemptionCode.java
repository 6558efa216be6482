/*
 * Persists redemption codes that tie a bibliographic ID and a copy ID to a code string, with due,
 * expiry and creation times, a URL, a type and a reusable flag. IDs come from the
 * sRedemptionCodeID sequence generator. Rows are created either from the three key values or from
 * a CopyRedemptionCodeVO, then found by ID, by copy, by bib plus code, or as every code for a bib.
 * Instances convert to CopyRedemptionCodeVO through getVO and are compared by primary key only.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name = "seqName", value = "sRedemptionCodeID")})
@NamedQueries({
    @NamedQuery(name = "CopyRedemptionCode.findByBibIDRedemptionCode", query = "FROM CopyRedemptionCode WHERE bibID = :bibID AND redemptionCode = :redemptionCode"),
    @NamedQuery(name = "CopyRedemptionCode.findAllByBibID", query = "FROM CopyRedemptionCode WHERE bibID = :bibID ORDER BY copyID"),
    @NamedQuery(name = "CopyRedemptionCode.findByCopyID", query = "FROM CopyRedemptionCode WHERE copyID = :copyID")
})
public class CopyRedemptionCode extends ConsortiumEntity implements Serializable {

  private static final long serialVersionUID = 1L;
  // Assigned by the sequence generator when EJBHelper.create persists the entity.
  @Id
  @GeneratedValue(generator = "HibernateSequenceCache")
  private Long              redemptionCodeID;
  private Long              bibID;
  private Long              copyID;
  private String            redemptionCode;
  private Timestamp         dueDate;
  private Timestamp         expiresDate;
  private Timestamp         createdDate;
  private String            url;
  private String            type;
  private boolean           reusable;

  public Serializable getPK() {
    return getRedemptionCodeID();
  }

  // Equality rests only on the generated key, compared through ObjectHelper.equals. Any object
  // that is not a CopyRedemptionCode, including null, gives false, so two instances with the same
  // code text but different IDs are unequal.
  public boolean equals(Object obj) {
    boolean retval = false;
    if (obj instanceof CopyRedemptionCode) {
      CopyRedemptionCode rhs = (CopyRedemptionCode) obj;
      retval = ObjectHelper.equals(getPK(), rhs.getPK());
    }
    return retval;
  }

  // Sets only the code, bib ID and copy ID. The three timestamps, url and type stay null and
  // reusable stays false. The returned entity is whatever EJBHelper.create gives back, and
  // BaseException reaches the caller unwrapped.
  public final static CopyRedemptionCode create(Long bibID, Long copyID, String redemptionCode) throws BaseException {
    CopyRedemptionCode crc = new CopyRedemptionCode();
    crc.setRedemptionCode(redemptionCode);
    crc.setBibID(bibID);
    crc.setCopyID(copyID);
    return EJBHelper.create(crc);
  }

  // The VO writes its values into a fresh entity with merge before it is saved, so the VO decides
  // which fields are filled.
  public final static CopyRedemptionCode create(CopyRedemptionCodeVO vo) throws BaseException {
    CopyRedemptionCode crc = new CopyRedemptionCode();
    vo.merge(crc);
    return EJBHelper.create(crc);
  }

  public final static CopyRedemptionCode findByPrimaryKey(Long redemptionCodeID) throws FinderException {
    return (CopyRedemptionCode) EJBHelper.findByPK(CopyRedemptionCode.class, redemptionCodeID);
  }

  // Both values are bound into the named query, and EJBHelper.find returns a single entity cast to
  // this type.
  public static CopyRedemptionCode findByBibIDRedemptionCode(Long bibID, String redemptionCode) throws FinderException {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("bibID", bibID);
    vals.put("redemptionCode", redemptionCode);
    return (CopyRedemptionCode) EJBHelper.find("CopyRedemptionCode.findByBibIDRedemptionCode", vals);
  }

  // Runs the copyID named query through EJBHelper.find and returns a single entity.
  public static CopyRedemptionCode findByCopyID(Long copyID) throws FinderException {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("copyID", copyID);
    return (CopyRedemptionCode) EJBHelper.find("CopyRedemptionCode.findByCopyID", vals);
  }

  // The named query orders results by copyID, so a bib's codes come back grouped by copy.
  public static Collection<CopyRedemptionCode> findAllByBibID(Long bibID) {
    HashMap<String, Object> vals = new HashMap<String, Object>(1);
    vals.put("bibID", bibID);
    return EJBHelper.findAll("CopyRedemptionCode.findAllByBibID", vals);
  }

  public static CopyRedemptionCodeVO getBlankVO() {
    return (CopyRedemptionCodeVO) EJBHelper.getVO(CopyRedemptionCodeVO.class);
  }

  // Starts from a blank VO supplied by EJBHelper and fills it from the given entity with
  // initialize. The instance getVO below delegates here.
  public static CopyRedemptionCodeVO getVO(CopyRedemptionCode copyRedemptionCode) {
    CopyRedemptionCodeVO vo = getBlankVO();
    vo.initialize(copyRedemptionCode);
    return vo;
  }

  public CopyRedemptionCodeVO getVO() {
    return getVO(this);
  }

  public void remove() throws RemoveException {
    EJBHelper.delete(this);
  }

  public Long getRedemptionCodeID() {
    return redemptionCodeID;
  }

  public void setRedemptionCodeID(Long redemptionCodeID) {
    this.redemptionCodeID = redemptionCodeID;
  }

  public Long getBibID() {
    return bibID;
  }

  public void setBibID(Long bibID) {
    this.bibID = bibID;
  }

  public Long getCopyID() {
    return copyID;
  }

  public void setCopyID(Long copyID) {
    this.copyID = copyID;
  }

  public Timestamp getDueDate() {
    return dueDate;
  }

  public void setDueDate(Timestamp dueDate) {
    this.dueDate = dueDate;
  }

  public Timestamp getExpiresDate() {
    return expiresDate;
  }

  public void setExpiresDate(Timestamp expiresDate) {
    this.expiresDate = expiresDate;
  }

  public Timestamp getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(Timestamp createdDate) {
    this.createdDate = createdDate;
  }

  public String getRedemptionCode() {
    return redemptionCode;
  }

  public void setRedemptionCode(String redemptionCode) {
    this.redemptionCode = redemptionCode;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public boolean isReusable() {
    return reusable;
  }

  public void setReusable(boolean reusable) {
    this.reusable = reusable;
  }

}
