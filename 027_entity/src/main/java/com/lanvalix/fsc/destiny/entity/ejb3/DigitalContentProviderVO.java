/*
 * Defines a value-object contract exposing a DigitalContentProvider's properties through getter
 * and setter pairs, plus initialize and merge methods that take that entity and may throw
 * BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

public interface DigitalContentProviderVO extends EntityVO {

	Long getDigitalContentProviderID();

	void setDigitalContentProviderID(Long digitalContentProviderID);

	String getName();

	void setName(String name);

	String getIconPathSmall();

	void setIconPathSmall(String iconPathSmall);

	String getIconPathLarge();

	void setIconPathLarge(String iconPathLarge);

	boolean isCustom();

	void setCustom(boolean custom);

	/**
	 * The name sort key has only a getter here, so code working through this interface cannot set
	 * it directly.
	 */
	String getNameSortKey();

	String getDescription();

	void setDescription(String description);

	String getUrl();

	void setUrl(String url);

	boolean isNeedsUpdating();

	void setNeedsUpdating(boolean needsUpdating);

	public void initialize(DigitalContentProvider obj) throws BaseException;

	void merge(DigitalContentProvider obj) throws BaseException;
}
