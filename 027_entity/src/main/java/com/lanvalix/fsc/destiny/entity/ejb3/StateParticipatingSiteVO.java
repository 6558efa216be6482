/*
 * Declares the value object that carries a StateParticipatingSite's fields between the entity and
 * its callers. initialize fills it from an entity, as StateParticipatingSite.getVO does, and merge
 * is handed an entity to fill, as StateParticipatingSite.create does. Every property accessor is
 * abstract, so instances come from a concrete subclass such as the one EJBHelper.getVO supplies.
 * The only concrete member is a field-by-field equality check.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class StateParticipatingSiteVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Called by StateParticipatingSite.getVO on a blank instance to copy values out of the entity.
	 */
	public abstract void initialize(StateParticipatingSite sps);
	/**
	 * Called by StateParticipatingSite.create with a newly constructed entity before it is
	 * persisted.
	 */
	public abstract void merge(StateParticipatingSite sps);
	public abstract Long getStateSiteID();
	public abstract void setStateSiteID(Long stateSiteID);
	public abstract Long getMemberID();
	public abstract void setMemberID(Long memberID);
	public abstract Long getSiteID();
	public abstract void setSiteID(Long siteID);
	public abstract String getMemberContextName();
	public abstract void setMemberContextName(String memberContextName);
	public abstract String getDistrictName();
	public abstract void setDistrictName(String districtName);
	public abstract String getDistrictNameSortKey();
	/**
	 * If merge passes this value to the entity's setter, the entity discards it and rebuilds the
	 * key from the district name, so the two may differ.
	 */
	public abstract void setDistrictNameSortKey(String districtNameSortKey);
	public abstract String getSiteName();
	public abstract void setSiteName(String siteName);
	public abstract String getSiteNameSortKey();
	public abstract void setSiteNameSortKey(String siteNameSortKey);
	public abstract String getSiteShortName();
	public abstract void setSiteShortName(String siteShortName);
	public abstract String getSiteShortNameSortKey();
	public abstract void setSiteShortNameSortKey(String siteShortNameSortKey);
	public abstract String getSiteTypeDescription();
	public abstract void setSiteTypeDescription(String siteTypeDescription);
	public abstract String getSiteTypeDescriptionSortKey();
	public abstract void setSiteTypeDescriptionSortKey(String siteTypeDescriptionSortKey);

	public abstract void setShippingStateSchoolID(String shippingStateSchoolID);

	public abstract void setShippingPrincipal(String shippingPrincipal);

	public abstract void setShippingCoordinator(String shippingCoordinator);

	public abstract void setShippingAddressLine1(String shippingAddressLine1);

	public abstract void setShippingAddressLine2(String shippingAddressLine2);

	public abstract void setShippingCity(String shippingCity);

	public abstract void setShippingState(String shippingState);

	public abstract void setShippingPostalCode(String shippingPostalCode);

	public abstract void setShippingPhoneNumber(String shippingPhoneNumber);

	public abstract void setShippingFaxNumber(String shippingFaxNumber);

	public abstract void setShippingEmailAddress(String shippingEmailAddress);
	
	/**
	 * Primitive like the entity field, so it has no null state and equals compares it with ==.
	 */
	public abstract void setRestrictOrder(boolean restrictOrder);

	public abstract String getShippingStateSchoolID();

	public abstract String getShippingPrincipal();

	public abstract String getShippingCoordinator();

	public abstract String getShippingAddressLine1();

	public abstract String getShippingAddressLine2();

	public abstract String getShippingCity();

	public abstract String getShippingState();

	public abstract String getShippingPostalCode();

	public abstract String getShippingPhoneNumber();

	public abstract String getShippingFaxNumber();

	public abstract String getShippingEmailAddress();
	
	public abstract boolean isRestrictOrder();

	/**
	 * Overloads rather than overrides Object.equals, so collections and any code holding an Object
	 * reference dispatch to equals(Object) instead; this one is chosen only when the argument's
	 * static type is StateParticipatingSiteVO. The first ten properties are compared by calling
	 * equals on this object's values, so each must be non-null here, and rhs must be non-null. The
	 * remaining text properties go through ObjectHelper.equals, and the flag uses ==. Evaluation
	 * stops at the first mismatch: two VOs differing only in shippingCity return false at that
	 * term.
	 */
	public final boolean equals(StateParticipatingSiteVO rhs) {
		return getStateSiteID().equals(rhs.getStateSiteID()) &&
			getMemberID().equals(rhs.getMemberID()) &&
			getSiteID().equals(rhs.getSiteID()) &&
			getMemberContextName().equals(rhs.getMemberContextName()) &&
			getDistrictName().equals(rhs.getDistrictName()) &&
			getDistrictNameSortKey().equals(rhs.getDistrictNameSortKey()) &&
			getSiteName().equals(rhs.getSiteName()) &&
			getSiteNameSortKey().equals(rhs.getSiteNameSortKey()) &&
			getSiteShortName().equals(rhs.getSiteShortName()) &&
			getSiteShortNameSortKey().equals(rhs.getSiteShortNameSortKey()) &&
			ObjectHelper.equals(getShippingStateSchoolID(), rhs.getShippingStateSchoolID()) &&
			ObjectHelper.equals(getShippingPrincipal(), rhs.getShippingPrincipal()) &&
			ObjectHelper.equals(getShippingCoordinator(), rhs.getShippingCoordinator()) &&
			ObjectHelper.equals(getShippingAddressLine1(), rhs.getShippingAddressLine1()) &&
			ObjectHelper.equals(getShippingAddressLine2(), rhs.getShippingAddressLine2()) &&
			ObjectHelper.equals(getShippingCity(), rhs.getShippingCity()) &&
			ObjectHelper.equals(getShippingState(), rhs.getShippingState()) &&
			ObjectHelper.equals(getShippingPostalCode(), rhs.getShippingPostalCode()) &&
			ObjectHelper.equals(getShippingPhoneNumber(), rhs.getShippingPhoneNumber()) &&
			ObjectHelper.equals(getShippingFaxNumber(), rhs.getShippingFaxNumber()) &&
			ObjectHelper.equals(getShippingEmailAddress(), rhs.getShippingEmailAddress()) &&
			ObjectHelper.equals(getSiteTypeDescription(), rhs.getSiteTypeDescription()) &&
			ObjectHelper.equals(getSiteTypeDescriptionSortKey(), rhs.getSiteTypeDescriptionSortKey()) &&
			isRestrictOrder() == rhs.isRestrictOrder();
	}
	
}
