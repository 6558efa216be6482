/*
 * Persists zones, each with a generated ID, a description and a sort key kept beside the
 * description for lookup and ordering. Setting the description always recomputes the sort key, and
 * the description lookup converts its argument the same way, so matches compare sort keys rather
 * than raw text. Each static create overload requires a non-empty description, cuts it to 50
 * characters, rebuilds the key and persists through EJBHelper. Values move in and out through
 * ZoneVO: setZoneValue hands this entity to the VO's merge, and getZoneValue fills a new VO from
 * it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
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

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * JPA Annotated Entity bean
 */
@NamedQueries({
    // Both queries work on the sort key column, so the lookup needs its parameter already passed
    // through makeSortKey, and the list is ordered by key rather than by raw description.
    @NamedQuery(name = "Zone.findByZoneDescription", query = "FROM Zone where ZoneDescriptionSortable = :zoneDescriptionSortable"),
    @NamedQuery(name = "Zone.findAll", query = "FROM Zone Order by ZoneDescriptionSortable ")
})
@Entity
@org.hibernate.annotations.Entity
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.SMALL)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters = { @Parameter(name = "seqName", value = "sZoneID") })
public class Zone extends ConsortiumEntity implements Serializable {
	public Zone() { super(); }
  private static final long serialVersionUID = 1L;
  // The ID stays null on a new zone and is filled at persist time by the class-level generator,
  // which is given the sequence name sZoneID.
  @Id
  @GeneratedValue(generator = "HibernateSequenceCache")
  private Long zoneID;
  private String zoneDescription;
  private String zoneDescriptionSortable;
  
  
  private long versionID;
  /**
   * @return the zoneID
   */
  public Long getZoneID() {
    return zoneID;
  }
  /**
   * @param zoneID the zoneID to set
   */
  public void setZoneID(Long zoneID) {
    this.zoneID = zoneID;
  }
  /**
   * @return the zoneDescription
   */
  public String getZoneDescription() {
    return zoneDescription;
  }
  /**
   * @param zoneDescription the zoneDescription to set
   */
  public void setZoneDescription(String zoneDescription) {
    this.zoneDescription = zoneDescription;
    // Keeping the key in step here means any caller that sets the description also gets a matching
    // sort key without a separate call.
    setZoneDescriptionSortable(zoneDescription);
  }
  /**
	 * @return the zoneDescriptionSortable
	 */
	public String getZoneDescriptionSortable() {
		return zoneDescriptionSortable;
	}
	/**
	 * @param zoneDescription the description the sort key is built from
	 */
	public void setZoneDescriptionSortable(String zoneDescription) {
		// The parameter is the plain description, not a prepared key; the key is rebuilt with the
		// same length argument, 70, used throughout this class and ZoneVO.
		this.zoneDescriptionSortable = StringHelper.makeSortKey(zoneDescription, 70);
	}
	/**
   * @return the versionID
   */
  public long getVersionID() {
    return versionID;
  }
  /**
   * @param versionID the versionID to set
   */
  public void setVersionID(long versionID) {
    this.versionID = versionID;
  }
  public java.io.Serializable getPK() {
    return getZoneID();
  }
  public static Zone findByPrimaryKey(Long key) throws FinderException {
    return (Zone) EJBHelper.findByPK(Zone.class, key);
  }
  
  public static Zone findByZoneDescription(String zoneDescription)
		throws FinderException
	{
  	// The argument goes through the same makeSortKey call used when storing, so the query compares
  	// key to stored key.
  	String normalized = StringHelper.makeSortKey(zoneDescription, 70);
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("zoneDescriptionSortable", normalized);
		return (Zone) EJBHelper.find("Zone.findByZoneDescription", vals);
	}
  
	public static Collection<Zone> findAll() {
		// The query takes no parameters, so an empty map is passed; results come back ordered by
		// sort key.
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		return EJBHelper.findAll("Zone.findAll", vals);
	}
	
  // Cuts the description to 50 characters with StringHelper.truncate, then derives the sort key
  // from the cut text so the stored key and stored description agree.
  private static void fixUpZoneDesc(Zone zone) {
    zone.setZoneDescription(StringHelper.truncate(zone.getZoneDescription(),
        50, false));
    zone.setZoneDescriptionSortable(StringHelper.makeSortKey(zone.getZoneDescription(), 70));
  }


  public void setZoneValue(ZoneVO vo) throws BaseException {
    // A null VO leaves the entity unchanged.
    if (vo != null) {
      vo.merge(this);
    }
  }

  public ZoneVO getZoneValue() throws BaseException {
    // ZoneVO is abstract, so the concrete instance comes from EJBHelper.getVO before being filled
    // from this entity.
    ZoneVO vo = (ZoneVO) EJBHelper.getVO(ZoneVO.class);
    vo.initialize(this);
    return vo;
  }

  public static Zone create(ZoneVO zoneVO) throws CreateException {
    Zone zone = new Zone();
    try {
    	// This CreateException is thrown inside the try, so the catch below wraps it again;
    	// callers see "Failed to create Zone: " plus stack trace text both for a missing
    	// description and for a persistence failure.
    	if (StringHelper.isEmpty(zoneVO.getZoneDescription())) {
    		throw new CreateException("Zone Description must be supplied");
    	}
    	zone.setZoneDescription(zoneVO.getZoneDescription());
      fixUpZoneDesc(zone);
      // The entity returned by EJBHelper.create replaces the local reference and is what the
      // caller receives.
      zone = EJBHelper.create(zone);
      return zone;
    }
    catch (Exception ex) {
      throw new CreateException("Failed to create Zone: " +
      		StringHelper.stackTraceToString(ex));
    }
  }
  
  public static Zone create(String description) throws CreateException {
	    Zone zone = new Zone();
	    try {
	    	if (StringHelper.isEmpty(description)) {
	    		throw new CreateException("Zone Description must be supplied");
	    	}
	    	zone.setZoneDescription(description);
	      fixUpZoneDesc(zone);
	      zone = EJBHelper.create(zone);
	      return zone;
	    }
	    catch (Exception ex) {
	      throw new CreateException("Failed to create Zone: " +
	      		StringHelper.stackTraceToString(ex));
	    }
	  }
  
  // Unlike the other overloads, this one changes the zone passed in: its description is truncated
  // and its key rebuilt before it is persisted.
  public static Zone create(Zone zone) throws CreateException {
	    try {
	    	if (StringHelper.isEmpty(zone.getZoneDescription())) {
	    		throw new CreateException("Zone Description must be supplied");
	    	}
	      fixUpZoneDesc(zone);
	      zone = EJBHelper.create(zone);
	      return zone;
	    }
	    catch (Exception ex) {
	      throw new CreateException("Failed to create Zone: " +
	      		StringHelper.stackTraceToString(ex));
	    }
	  }

  public void remove() throws RemoveException {
    EJBHelper.delete(this);
  }
}
