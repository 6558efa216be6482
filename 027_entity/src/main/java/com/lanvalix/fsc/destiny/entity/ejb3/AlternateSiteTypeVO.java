/*
 * Abstract value object that carries an alternate site type's ID, description and sort key outside
 * the entity; both factory methods obtain the instance from EJBHelper.getVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class AlternateSiteTypeVO implements EntityVO, Serializable {
	
	private static final long serialVersionUID = 1L;

	public static AlternateSiteTypeVO getInstance() {
		return EJBHelper.getVO(AlternateSiteTypeVO.class);
	}
	
	/**
	 * Sets the sort key with the same makeSortKey(..., 50) the entity uses, but passes the
	 * description through as given, without the entity's 50-character truncation.
	 */
	public static AlternateSiteTypeVO getInstance(Long id, String alternateSiteTypeDescription) {
		AlternateSiteTypeVO vo = EJBHelper.getVO(AlternateSiteTypeVO.class);
		vo.setAlternateSiteTypeDescription(alternateSiteTypeDescription);
		vo.setAlternateSiteTypeDescriptionSortable(StringHelper.makeSortKey(
		        alternateSiteTypeDescription, 50));
		vo.setAlternateSiteTypeID(id);
		
		return vo;
	}
	
	public Serializable getPK() {
		return getAlternateSiteTypeID();
	}
	
	/**
	 * initialize reads from the entity and merge writes into it, as AlternateSiteType's value
	 * getter and setter call them.
	 */
	public abstract void initialize(AlternateSiteType ast);
	 public abstract void merge(AlternateSiteType ast);
	 public abstract Long getAlternateSiteTypeID();
	 public abstract void setAlternateSiteTypeID(Long newID);
	 public abstract String getAlternateSiteTypeDescription();
	 public abstract void setAlternateSiteTypeDescription(String newDescription);
	 public abstract String getAlternateSiteTypeDescriptionSortable();
	 public abstract void setAlternateSiteTypeDescriptionSortable(String newDescriptionSortable);


}
