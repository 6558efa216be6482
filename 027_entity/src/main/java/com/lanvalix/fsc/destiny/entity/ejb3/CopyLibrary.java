/*
 * Persists one library copy's vendor, funding, numbering, description, enumeration, sub-location
 * and overflow text, keyed by a caller-supplied copy ID, through EJBHelper. Rows are created with
 * create, loaded with findByPrimaryKey and deleted with remove. Values move to and from
 * CopyLibraryVO through getCopyLibraryValue and setCopyLibraryValue. Before every insert and
 * update, a JPA callback shortens over-long text fields to fixed limits. equals and hashCode
 * compare the same set of fields and, besides the key, take in the inherited context name.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.LARGE)
@Table(name = "CopyLibrary")
public class CopyLibrary extends ConsortiumEntity {

  private static final long            serialVersionUID = 1L;
  @Id
  private Long                         copyID;
  /**
   * The string fields below have length caps enforced in preUpdatePrePersist: vendor,
   * fundingSource and subLocation 30; copyNumber 6; each description and enumeration 20;
   * overflow852 1000.
   */
  private String                       vendor;
  private String                       fundingSource;
  private String                       copyNumber;
  private String                       description1;
  private String                       description2;
  private String                       description3;
  private String                       enumeration1;
  private String                       enumeration2;
  private String                       enumeration3;
  private String                       subLocation;
  private String                       overflow852;
  /**
   * Not length-checked before saving, but it is part of equals and hashCode like the text fields.
   */
  private Long                         lastImportJobID;

  /**
   * Builds a new entity holding only the given copyID and saves it through EJBHelper.create,
   * returning the instance that call hands back rather than the local one. Any BaseException
   * becomes a CreateException whose message carries the copyID and the full stack trace as text.
   * All other fields start null.
   */
  public static CopyLibrary create(Long copyID) throws CreateException {
    CopyLibrary copyLibrary = new CopyLibrary();
    copyLibrary.setCopyID(copyID);
    try {
      copyLibrary = EJBHelper.create(copyLibrary);
    } catch (BaseException ex) {
      throw new CreateException("Unable to create CopyLibrary with copyID: " + copyID + " -- " + StringHelper.stackTraceToString(ex));
    }
    return copyLibrary;
  }

  /**
   * JPA runs this before the first insert and before each update, so values set through the plain
   * setters are capped however they arrive. Each field is checked only when it is non-null and
   * longer than its cap, then passed through StringHelper.leftMost with that cap. For example, an
   * 8-character copyNumber fails the 6 limit and is shortened, while a 6-character one is left
   * alone. Fields without a check here, such as lastImportJobID, pass through unchanged.
   */
  @PreUpdate
  @PrePersist
  private void preUpdatePrePersist() {
    if (getCopyNumber() != null && getCopyNumber().length() > 6) {
      setCopyNumber(StringHelper.leftMost(getCopyNumber(), 6));
    }
    if (getDescription1() != null && getDescription1().length() > 20) {
      setDescription1(StringHelper.leftMost(getDescription1(), 20));
    }
    if (getDescription2() != null && getDescription2().length() > 20) {
      setDescription2(StringHelper.leftMost(getDescription2(), 20));
    }
    if (getDescription3() != null && getDescription3().length() > 20) {
      setDescription3(StringHelper.leftMost(getDescription3(), 20));
    }
    if (getEnumeration1() != null && getEnumeration1().length() > 20) {
      setEnumeration1(StringHelper.leftMost(getEnumeration1(), 20));
    }
    if (getEnumeration2() != null && getEnumeration2().length() > 20) {
      setEnumeration2(StringHelper.leftMost(getEnumeration2(), 20));
    }
    if (getEnumeration3() != null && getEnumeration3().length() > 20) {
      setEnumeration3(StringHelper.leftMost(getEnumeration3(), 20));
    }
    if (getFundingSource() != null && getFundingSource().length() > 30) {
      setFundingSource(StringHelper.leftMost(getFundingSource(), 30));
    }
    if (getOverflow852() != null && getOverflow852().length() > 1000) {
      setOverflow852(StringHelper.leftMost(getOverflow852(), 1000));
    }
    if (getSublocation() != null && getSublocation().length() > 30) {
      setSublocation(StringHelper.leftMost(getSublocation(), 30));
    }
    if (getVendor() != null && getVendor().length() > 30) {
      setVendor(StringHelper.leftMost(getVendor(), 30));
    }
  }

  public Long getCopyID() {
    return copyID;
  }

  public void setCopyID(Long copyID) {
    this.copyID = copyID;
  }

  public String getVendor() {
    return vendor;
  }

  public void setVendor(String vendor) {
    this.vendor = vendor;
  }

  public String getFundingSource() {
    return fundingSource;
  }

  public void setFundingSource(String fundingSource) {
    this.fundingSource = fundingSource;
  }

  public String getCopyNumber() {
    return copyNumber;
  }

  public void setCopyNumber(String copyNumber) {
    this.copyNumber = copyNumber;
  }

  public String getDescription1() {
    return description1;
  }

  public void setDescription1(String description1) {
    this.description1 = description1;
  }

  public String getDescription2() {
    return description2;
  }

  public void setDescription2(String description2) {
    this.description2 = description2;
  }

  public String getDescription3() {
    return description3;
  }

  public void setDescription3(String description3) {
    this.description3 = description3;
  }

  public String getEnumeration1() {
    return enumeration1;
  }

  public void setEnumeration1(String enumeration1) {
    this.enumeration1 = enumeration1;
  }

  public String getEnumeration2() {
    return enumeration2;
  }

  public void setEnumeration2(String enumeration2) {
    this.enumeration2 = enumeration2;
  }

  public String getEnumeration3() {
    return enumeration3;
  }

  public void setEnumeration3(String enumeration3) {
    this.enumeration3 = enumeration3;
  }

  public String getSublocation() {
    return subLocation;
  }

  public void setSublocation(String subLocation) {
    this.subLocation = subLocation;
  }

  public String getOverflow852() {
    return overflow852;
  }

  public void setOverflow852(String overflow852) {
    this.overflow852 = overflow852;
  }

  public Long getLastImportJobID() {
    return lastImportJobID;
  }

  public void setLastImportJobID(Long lastImportJobID) {
    this.lastImportJobID = lastImportJobID;
  }

  /**
   * Takes a blank CopyLibraryVO from EJBHelper.getVO and fills it from this entity with
   * initialize. The VO decides which fields are copied.
   */
  public CopyLibraryVO getCopyLibraryValue() throws BaseException {
    CopyLibraryVO vo = (CopyLibraryVO) EJBHelper.getVO(CopyLibraryVO.class);
    vo.initialize(this);
    return vo;
  }

  /**
   * The opposite direction: the VO merges its values into this entity. Length caps are applied
   * only at the next persist or update, not here.
   */
  public void setCopyLibraryValue(CopyLibraryVO vo) throws BaseException {
    vo.merge(this);
  }

  /**
   * The key exposed to the common entity base is the copy ID itself.
   */
  public Serializable getPK() {
    return getCopyID();
  }

  /**
   * Looks up by copy ID through EJBHelper.findByPK and casts the result to CopyLibrary.
   */
  public static CopyLibrary findByPrimaryKey(Long copyID) throws FinderException {
    return (CopyLibrary) EJBHelper.findByPK(CopyLibrary.class, copyID);
  }

  public void remove() throws RemoveException {
    EJBHelper.delete(this);
  }

  /**
   * Uses the usual 31-multiplier fold over the same fields equals compares, in a fixed order, with
   * null counted as 0, so equal objects hash alike. copyID is not included. With every field null
   * the result is 31 to the 13th power, wrapped by int overflow.
   */
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((copyNumber == null) ? 0 : copyNumber.hashCode());
    result = prime * result + ((getContextName() == null) ? 0 : getContextName().hashCode());
    result = prime * result + ((description1 == null) ? 0 : description1.hashCode());
    result = prime * result + ((description2 == null) ? 0 : description2.hashCode());
    result = prime * result + ((description3 == null) ? 0 : description3.hashCode());
    result = prime * result + ((enumeration1 == null) ? 0 : enumeration1.hashCode());
    result = prime * result + ((enumeration2 == null) ? 0 : enumeration2.hashCode());
    result = prime * result + ((enumeration3 == null) ? 0 : enumeration3.hashCode());
    result = prime * result + ((fundingSource == null) ? 0 : fundingSource.hashCode());
    result = prime * result + ((lastImportJobID == null) ? 0 : lastImportJobID.hashCode());
    result = prime * result + ((overflow852 == null) ? 0 : overflow852.hashCode());
    result = prime * result + ((subLocation == null) ? 0 : subLocation.hashCode());
    result = prime * result + ((vendor == null) ? 0 : vendor.hashCode());
    return result;
  }

  /**
   * Instances are equal when every compared field matches, each by null-safe String or Long
   * equality. The order is copyNumber, context name, the three descriptions, the three
   * enumerations, fundingSource, lastImportJobID, overflow852, subLocation and vendor. copyID is
   * not compared, so two rows with different IDs but identical content are equal. Subclasses pass
   * the instanceof test.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof CopyLibrary)) {
      return false;
    }
    CopyLibrary other = (CopyLibrary) obj;
    if (copyNumber == null) {
      if (other.copyNumber != null) {
        return false;
      }
    } else if (!copyNumber.equals(other.copyNumber)) {
      return false;
    }
    // The context name comes from the inherited getter rather than a field, so entities from
    // different contexts are never equal even when their own fields match.
    if (getContextName() == null) {
      if (other.getContextName() != null) {
        return false;
      }
    } else if (!getContextName().equals(other.getContextName())) {
      return false;
    }
    if (description1 == null) {
      if (other.description1 != null) {
        return false;
      }
    } else if (!description1.equals(other.description1)) {
      return false;
    }
    if (description2 == null) {
      if (other.description2 != null) {
        return false;
      }
    } else if (!description2.equals(other.description2)) {
      return false;
    }
    if (description3 == null) {
      if (other.description3 != null) {
        return false;
      }
    } else if (!description3.equals(other.description3)) {
      return false;
    }
    if (enumeration1 == null) {
      if (other.enumeration1 != null) {
        return false;
      }
    } else if (!enumeration1.equals(other.enumeration1)) {
      return false;
    }
    if (enumeration2 == null) {
      if (other.enumeration2 != null) {
        return false;
      }
    } else if (!enumeration2.equals(other.enumeration2)) {
      return false;
    }
    if (enumeration3 == null) {
      if (other.enumeration3 != null) {
        return false;
      }
    } else if (!enumeration3.equals(other.enumeration3)) {
      return false;
    }
    if (fundingSource == null) {
      if (other.fundingSource != null) {
        return false;
      }
    } else if (!fundingSource.equals(other.fundingSource)) {
      return false;
    }
    if (lastImportJobID == null) {
      if (other.lastImportJobID != null) {
        return false;
      }
    } else if (!lastImportJobID.equals(other.lastImportJobID)) {
      return false;
    }
    if (overflow852 == null) {
      if (other.overflow852 != null) {
        return false;
      }
    } else if (!overflow852.equals(other.overflow852)) {
      return false;
    }
    if (subLocation == null) {
      if (other.subLocation != null) {
        return false;
      }
    } else if (!subLocation.equals(other.subLocation)) {
      return false;
    }
    if (vendor == null) {
      if (other.vendor != null) {
        return false;
      }
    } else if (!vendor.equals(other.vendor)) {
      return false;
    }
    return true;
  }

}
