/*
 * Abstract value object for a quick pick. Subclasses supply the ID, name, sort key, site and
 * control number, and work with a QuickPick entity through initialize and merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class QuickPickVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public Serializable getPK() {
		// The primary key is the subclass's boxed Long ID, so it is null whenever no ID is set.
		return getQuickPickID();
	}

	abstract public void initialize(QuickPick entity);

	abstract public void merge(QuickPick entity);

	abstract public Long getQuickPickID();
	abstract public void setQuickPickID(Long quickPickID);

	abstract public String getName();
	abstract public void setName(String name);
	
	abstract public String getNameSortKey();
	abstract public void setNameSortKey(String nameSortKey);

	abstract public Long getSiteID();
	abstract public void setSiteID(Long siteID);
	
	abstract public int getControlNum();
	abstract public void setControlNum(int controlNum);

}
