/*
 * Abstract value object carrying a zone's ID, description, sort key and version between callers
 * and Zone; since it cannot be instantiated directly, the factory methods obtain concrete
 * instances from EJBHelper.getVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class ZoneVO implements EntityVO, Serializable {
	private static final long serialVersionUID = 1L;

  public static ZoneVO getInstance() {
    return (ZoneVO) EJBHelper.getVO(ZoneVO.class);
  }
  public static ZoneVO getInstance(Long id, String zoneDescription) {
    ZoneVO vo = (ZoneVO) EJBHelper.getVO(ZoneVO.class);
    vo.setZoneDescription(zoneDescription);
    // The sort key is set explicitly with the same makeSortKey length of 70 that Zone uses, so a
    // VO built here carries the key Zone would store for that description.
    vo.setZoneDescriptionSortable(StringHelper.makeSortKey(zoneDescription, 70));
    vo.setZoneID(id);
    return vo;
  }
  public abstract void initialize(Zone zone) throws BaseException;
  public abstract void merge(Zone zone) throws BaseException;
  /**
	 * @return the zoneID
	 */
	public abstract Long getZoneID();
	public abstract void setZoneID(Long zoneID);
	/**
	 * @return the zoneDescription
	 */
	
	public abstract String getZoneDescription();
	public abstract void setZoneDescription(String zoneDescription);
	/**
	 * @return the zoneDescriptionSortable
	 */
	
	public abstract String getZoneDescriptionSortable();
	public abstract void setZoneDescriptionSortable(String zoneDescription);
	/**
	 * @return the versionID
	 */
	public abstract long getVersionID();
	/**
	 * @param versionID the versionID to set
	 */
	public abstract void setVersionID(long versionID);
	
  
}
