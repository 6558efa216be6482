/*
 * Declares the contract for a serializable value object that carries one role's settings. These
 * settings are its site, names, session timeout, which search types are allowed and their sort
 * orders, search tab sort orders, district flags and several int identity values. It exchanges
 * state with a Role entity through initialize and merge, and exposes a generic key through getPK
 * and setPK alongside the typed role ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public interface RoleVO extends EntityVO, Serializable
{

	/**
	 * Takes the Role entity as its only input; how its fields map onto this object's properties is
	 * left to implementations.
	 */
	public void initialize(Role entity);
	public void merge(Role entity);
	/**
	 * Overrides the EntityVO key accessor, so generic code can read the key without knowing its
	 * concrete type.
	 */
	@Override
    public Serializable getPK();
    
    /**
     * Typed as Serializable, so the interface itself does not tie this key to the Long returned by
     * getRoleID.
     */
    public void setPK(Serializable pk);
    
    /**
     * The IDs are boxed Long values, so unlike the primitive settings below they can be null.
     */
    public Long getRoleID();

    public void setRoleID(Long roleID);

    public Long getSiteID();

    public void setSiteID(Long siteID);

    public String getRoleName();

    public void setRoleName(String roleName);

    public String getSortableRoleName();

    public void setSortableRoleName(String sortableRoleName);

    /**
     * A primitive long, so a timeout can never be absent, only zero or some other number.
     */
    public long getSessionTimeoutMillis();

    public void setSessionTimeoutMillis(long sessionTimeoutMillis);

    public boolean isAllowKeywordSearch();

    public void setAllowKeywordSearch(boolean allowKeywordSearch);

    public boolean isAllowTitleSearch();

    public void setAllowTitleSearch(boolean allowTitleSearch);

    public boolean isAllowAuthorSearch();

    public void setAllowAuthorSearch(boolean allowAuthorSearch);

    public boolean isAllowSubjectSearch();

    public void setAllowSubjectSearch(boolean allowSubjectSearch);

    public boolean isAllowSeriesSearch();

    public void setAllowSeriesSearch(boolean allowSeriesSearch);

    /**
     * Sort orders are plain ints; the interface sets no range and does not require them to be
     * distinct.
     */
    public int getKeywordSearchSortOrder();

    public void setKeywordSearchSortOrder(int keywordSearchSortOrder);

    public int getTitleSearchSortOrder();

    public void setTitleSearchSortOrder(int titleSearchSortOrder);

    public int getAuthorSearchSortOrder();

    public void setAuthorSearchSortOrder(int authorSearchSortOrder);

    public int getSubjectSearchSortOrder();

    public void setSubjectSearchSortOrder(int subjectSearchSortOrder);

    public int getSeriesSearchSortOrder();

    public void setSeriesSearchSortOrder(int seriesSearchSortOrder);

    public int getOneSearchIdentity();

    public void setOneSearchIdentity(int oneSearchIdentity);

    /**
     * Tab sort orders are separate from the search-type sort orders above, with the same lack of
     * constraints.
     */
    public int getBasicSearchTabSortOrder();

    public void setBasicSearchTabSortOrder(int basicSearchTabSortOrder);

    public int getPowerSearchTabSortOrder();

    public void setPowerSearchTabSortOrder(int powerSearchTabSortOrder);

    public int getVisualSearchTabSortOrder();

    public void setVisualSearchTabSortOrder(int visualSearchTabSortOrder);

    public int getCategoriesSearchTabSortOrder();

    public void setCategoriesSearchTabSortOrder(int categoriesSearchTabSortOrder);

    public int getNumberSearchTabSortOrder();

    public void setNumberSearchTabSortOrder(int numberSearchTabSortOrder);

    public int getBarcodeSearchTabSortOrder();

    public void setBarcodeSearchTabSortOrder(int barcodeSearchTabSortOrder);

    public int getBriefRecordsSearchTabSortOrder();

    public void setBriefRecordsSearchTabSortOrder(int briefRecordsSearchTabSortOrder);

    public boolean isDistrictRole();

    public void setDistrictRole(boolean districtRole);

    public int getDigitalResourceIdentity();

    public void setDigitalResourceIdentity(int mkcIdentity);

    public boolean isDistrictWarehouseRole();

    public void setDistrictWarehouseRole(boolean districtWarehouseRole);

    public int getBiblionasiumIdentity();

    public void setBiblionasiumIdentity(int biblionasiumIdentity);
}
