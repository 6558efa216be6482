/*
 * Abstract value object that carries a publisher's id, name, sort key and state publisher id
 * between the Publisher entity and callers. Concrete instances come from EJBHelper.getVO, and
 * initialize and merge copy the fields from and to the entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class PublisherVO 
implements EntityVO, Serializable 
{
	private static final long serialVersionUID = 1L;

  public static PublisherVO getInstance()
  {
    return (PublisherVO)EJBHelper.getVO(PublisherVO.class);
  }
  
	/**
	 * Fills all four fields from the arguments, and the sort key is stored as passed rather than
	 * recomputed from the name here.
	 */
	public static PublisherVO getInstance(String name, String nameSortKey, Long publisherID,
			Long statePublisherID) {
		PublisherVO vo = (PublisherVO)EJBHelper.getVO(PublisherVO.class);
		vo.setName(name);
		vo.setNameSortKey(nameSortKey);
		vo.setPublisherID(publisherID);
		vo.setStatePublisherID(statePublisherID);
		return vo;
	}
	
	public abstract void initialize(Publisher publisher) throws BaseException;
	  
	public abstract void merge(Publisher publisher) throws BaseException;

	public abstract Long getPublisherID();
	public abstract void setPublisherID(Long publisherID);
	public abstract String getNameSortKey();
	public abstract void setNameSortKey(String nameSortKey);
	public abstract Long getStatePublisherID();
	public abstract void setStatePublisherID(Long statePublisherID);
	public abstract String getName();
	public abstract void setName(String name);
}
