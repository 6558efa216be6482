/*
 * Persists a user role that belongs either to one site or, when siteID is null, to the district
 * level, where districtWarehouseRole further splits the roles. A role holds a name and a sortable
 * form of it, a session timeout, flags for which catalog searches are allowed, and the order in
 * which search types and search tabs are shown. New roles come from the short constructor, which
 * fills in search defaults, or from the copy constructor. The static finders run the named queries
 * below through EJBHelper. setRoleName keeps sortableRoleName in step with the name, and
 * findByRoleName relies on that by matching on the same derived key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Proxy;

/**
 * Hibernate's dynamicUpdate writes only changed columns on update. Ids come from the
 * HibernateSequenceCache generator, given the sRoleID sequence name.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name = "seqName", value = "sRoleID")})
@NamedQueries( {
	// Every lookup by name matches sortableRoleName, not roleName, and the list queries sort by
	// it. The two district queries select rows whose siteID is null and also filter on
	// districtWarehouseRole.
	@NamedQuery(name = "Role.findAll", query = "FROM Role ORDER BY SortableRoleName"),
	@NamedQuery(name = "Role.findRoleNameNullSiteIDAndDistrictWarehouseRole", query = "FROM Role WHERE siteID IS NULL AND sortableRoleName = :sortableRoleName AND districtWarehouseRole = :districtWarehouseRole"),
	@NamedQuery(name = "Role.findRoleNameAndSiteID", query = "FROM Role WHERE siteID = :siteID AND sortableRoleName = :sortableRoleName"),
	@NamedQuery(name = "Role.findRoleBySiteID", query = "FROM Role WHERE siteID = :siteID ORDER BY SortableRoleName"),
	@NamedQuery(name = "Role.findRoleByNullSiteIDAndDistrictWarehouseRole", query = "FROM Role WHERE siteID IS NULL AND districtWarehouseRole = :districtWarehouseRole ORDER BY SortableRoleName")
})
@Proxy(lazy = true)
public class Role extends ConsortiumEntity
{
	private static final long serialVersionUID = 1L;
	
	// Stays null on new instances so the generator named above assigns it when the entity is
	// persisted.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long roleID;
	// Null marks a district-level role for the finders, and findByRoleName treats 0 the same way.
	private Long siteID;
	private String roleName;
	// Derived from roleName by setRoleName. If it is set any other way, name lookups may no longer
	// find the row.
	private String sortableRoleName;
	// Milliseconds.
	private long sessionTimeoutMillis;
	private boolean allowKeywordSearch;
	private boolean allowTitleSearch;
	private boolean allowAuthorSearch;
	private boolean allowSubjectSearch;
	private boolean allowSeriesSearch;
	// Display order of the five search types. The defaults run from 1 to 5, keyword to series.
	private int keywordSearchSortOrder;
	private int titleSearchSortOrder;
	private int authorSearchSortOrder;
	private int subjectSearchSortOrder;
	private int seriesSearchSortOrder;
	// Holds RoleSpecs.ONE_SEARCH_IDENTITY_STUDENT (0) or ONE_SEARCH_IDENTITY_STAFF (1).
	private int oneSearchIdentity;
	private int digitalResourceIdentity;
	// Display order of the search tabs. The defaults depend on the isMedia flag given to the short
	// constructor.
	private int basicSearchTabSortOrder;
	private int powerSearchTabSortOrder;
	private int visualSearchTabSortOrder;
	private int categoriesSearchTabSortOrder;
	private int numberSearchTabSortOrder;
	private int barcodeSearchTabSortOrder;
	private int briefRecordsSearchTabSortOrder;
	private boolean districtRole;
	// Parameter of both district finders, so changing it moves a null-site role from one district
	// list to the other.
	private boolean districtWarehouseRole;
	// Holds RoleSpecs.BIBLIONASIUM_IDENTITY_STUDENT (0) or BIBLIONASIUM_IDENTITY_STAFF (1).
	private int biblionasiumIdentity;

	// No-argument constructor for the persistence provider. All fields keep Java defaults: null,
	// false or 0.
	public Role()
	{
		super();
	}

	// Builds a new role with search defaults. roleID stays null so the generator assigns one, and
	// setRoleName also fills sortableRoleName.
	public Role(final Long siteID, final String roleName, final long sessionTimeoutMillis, final boolean isMedia,
			final boolean districtRole, final boolean districtWarehouseRole)
	{
		super();
		setSiteID(siteID);
		setRoleName(roleName);
		setSessionTimeoutMillis(sessionTimeoutMillis);
		updateDefaultValues(isMedia, districtRole, districtWarehouseRole);
	}
	
	// Turns on all five search types in the order keyword 1, title 2, author 3, subject 4, series
	// 5, and sets both identities to student (0). The tab order differs only in where visual goes.
	// With isMedia true it is basic 1, power 2, categories 3, number 4, barcode 5, brief records
	// 6, visual 7. With isMedia false, visual moves up to 3 and the others shift to 4 through 7.
	// digitalResourceIdentity is not set here and keeps Java's default of 0.
	private void updateDefaultValues(final boolean isMedia,
			final boolean districtRole, final boolean districtWarehouseRole)
	{
		setAllowAuthorSearch(true);
		setAllowKeywordSearch(true);
		setAllowSeriesSearch(true);
		setAllowSubjectSearch(true);
		setAllowTitleSearch(true);
		setKeywordSearchSortOrder(1);
		setTitleSearchSortOrder(2);
		setAuthorSearchSortOrder(3);
		setSubjectSearchSortOrder(4);
		setSeriesSearchSortOrder(5);
		setOneSearchIdentity(RoleSpecs.ONE_SEARCH_IDENTITY_STUDENT);
		setBasicSearchTabSortOrder(1);
		setPowerSearchTabSortOrder(2);
		setDistrictRole(districtRole);
		setDistrictWarehouseRole(districtWarehouseRole);
		setBiblionasiumIdentity(RoleSpecs.BIBLIONASIUM_IDENTITY_STUDENT);
		if (isMedia)
		{
			setCategoriesSearchTabSortOrder(3);
			setNumberSearchTabSortOrder(4);
			setBarcodeSearchTabSortOrder(5);
			setBriefRecordsSearchTabSortOrder(6);
			setVisualSearchTabSortOrder(7);
		}
		else
		{
			setVisualSearchTabSortOrder(3);
			setCategoriesSearchTabSortOrder(4);
			setNumberSearchTabSortOrder(5);
			setBarcodeSearchTabSortOrder(6);
			setBriefRecordsSearchTabSortOrder(7);
		}
	}

	// Copies every setting of another role but passes null as roleID, so once persisted the copy
	// becomes a new row with its own generated id. sortableRoleName is rebuilt from the name, not
	// copied.
	public Role(final Role role)
	{
		this(role.getRoleName(), null, role.getSiteID(), role.getSessionTimeoutMillis(), role.isAllowKeywordSearch(),
			role.isAllowTitleSearch(), role.isAllowAuthorSearch(), role.isAllowSubjectSearch(),
			role.isAllowSeriesSearch(), role.getKeywordSearchSortOrder(), role.getTitleSearchSortOrder(),
			role.getAuthorSearchSortOrder(), role.getSubjectSearchSortOrder(), role.getSeriesSearchSortOrder(),
			role.getOneSearchIdentity(), role.getBasicSearchTabSortOrder(), role.getPowerSearchTabSortOrder(),
			role.getVisualSearchTabSortOrder(), role.getCategoriesSearchTabSortOrder(), role.getNumberSearchTabSortOrder(), role.getBarcodeSearchTabSortOrder(),
			role.getBriefRecordsSearchTabSortOrder(), role.isDistrictRole(), role.getDigitalResourceIdentity(), 
			role.isDistrictWarehouseRole(), role.getBiblionasiumIdentity());
	}

	// Full-field constructor. roleName comes first and roleID second, the reverse of the field
	// order, so callers such as the copy constructor must keep that argument order.
	// sortableRoleName has no parameter because setRoleName derives it.
	public Role(final String roleName, final Long roleID, final Long siteID, final long sessionTimeoutMillis,
			final boolean allowKeywordSearch, final boolean allowTitleSearch, final boolean allowAuthorSearch,
			final boolean allowSubjectSearch, final boolean allowSeriesSearch, final int keywordSearchSortOrder,
			final int titleSearchSortOrder, final int authorSearchSortOrder, final int subjectSearchSortOrder,
			final int seriesSearchSortOrder, final int oneSearchIdentity, final int basicSearchTabSortOrder,
			final int powerSearchTabSortOrder, final int visualSearchTabSortOrder, final int categoriesSearchTabSortOrder, 
			final int numberSearchTabSortOrder, final int barcodeSearchTabSortOrder, 	final int briefRecordsSearchTabSortOrder,
			final boolean districtRole, final int digitalResourceIdentity, final boolean districtWarehouseRole,
			final int biblionasiumIdentity)
	{
		super();
		setRoleName(roleName);
		setRoleID(roleID);
		setSiteID(siteID);
		setSessionTimeoutMillis(sessionTimeoutMillis);
		setAllowKeywordSearch(allowKeywordSearch);
		setAllowTitleSearch(allowTitleSearch);
		setAllowAuthorSearch(allowAuthorSearch);
		setAllowSubjectSearch(allowSubjectSearch);
		setAllowSeriesSearch(allowSeriesSearch);
		setKeywordSearchSortOrder(keywordSearchSortOrder);
		setTitleSearchSortOrder(titleSearchSortOrder);
		setAuthorSearchSortOrder(authorSearchSortOrder);
		setSubjectSearchSortOrder(subjectSearchSortOrder);
		setSeriesSearchSortOrder(seriesSearchSortOrder);
		setOneSearchIdentity(oneSearchIdentity);
		setBasicSearchTabSortOrder(basicSearchTabSortOrder);
		setPowerSearchTabSortOrder(powerSearchTabSortOrder);
		setVisualSearchTabSortOrder(visualSearchTabSortOrder);
		setCategoriesSearchTabSortOrder(categoriesSearchTabSortOrder);
		setNumberSearchTabSortOrder(numberSearchTabSortOrder);
		setBarcodeSearchTabSortOrder(barcodeSearchTabSortOrder);
		setBriefRecordsSearchTabSortOrder(briefRecordsSearchTabSortOrder);
		setDistrictRole(districtRole);
		setDistrictWarehouseRole(districtWarehouseRole);
		setDigitalResourceIdentity(digitalResourceIdentity);
		setBiblionasiumIdentity(biblionasiumIdentity);
	}

	// Finds one role by name. A siteID of null or 0 means a district role and selects the query on
	// null siteID plus districtWarehouseRole. Any other siteID ignores districtWarehouseRole. The
	// name goes through makeSortableRoleName, the same derivation setRoleName uses for storage, so
	// the key matches what was stored for that name.
	public static Role findByRoleName(final Long siteID, final String roleName, final boolean districtWarehouseRole) throws FinderException
	{
		final HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("sortableRoleName", makeSortableRoleName(roleName));
		// Uses equals rather than ==, so a boxed 0 is matched by value.
		if (siteID != null && !new Long(0).equals(siteID))
		{
			vals.put("siteID", siteID);
			return (Role) EJBHelper.find("Role.findRoleNameAndSiteID", vals);
		}
		else
		{
			vals.put("districtWarehouseRole", new Boolean(districtWarehouseRole));
			return (Role) EJBHelper.find("Role.findRoleNameNullSiteIDAndDistrictWarehouseRole", vals);
		}
	}

	public static Role findByPrimaryKey(final Long roleID) throws FinderException
	{
		return (Role) EJBHelper.findByPrimaryKey(Role.class, roleID);
	}

	// Lists one site's roles in sortable-name order. For a null siteID it lists instead the
	// district roles with the given districtWarehouseRole flag. Here only null picks the district
	// branch: a siteID of 0 runs the site query with 0.
	public static Collection<Role> findBySiteID(final Long siteID, final boolean districtWarehouseRole)
	{
		final HashMap<String, Object> vals = new HashMap<String, Object>(1);
		if (siteID == null)
		{
			vals.put("districtWarehouseRole", new Boolean(districtWarehouseRole));
			return EJBHelper.findAll("Role.findRoleByNullSiteIDAndDistrictWarehouseRole", vals);
		}
		else
		{
			vals.put("siteID", siteID);
			return EJBHelper.findAll("Role.findRoleBySiteID", vals);
		}
	}
	
	public static Collection<Role> findAll()
	{
		// The query takes no parameters, so the map stays empty.
		HashMap<String, Object> parameterMap = new HashMap<String, Object>(); 
		return EJBHelper.findAll("Role.findAll", parameterMap);
	}

	// Builds the key stored in sortableRoleName and searched by findByRoleName. It passes the name
	// through StringHelper.leftMost and then makeSortKey, both with MAX_ROLENAME_SORTABLE_LENGTH
	// (60).
	protected static String makeSortableRoleName(final String roleName)
	{
		final String truncated = StringHelper.leftMost(roleName, RoleSpecs.MAX_ROLENAME_SORTABLE_LENGTH);
		return StringHelper.makeSortKey(truncated, RoleSpecs.MAX_ROLENAME_SORTABLE_LENGTH);
	}

	// Exposes roleID as the entity's primary key value.
	public Serializable getPK()
	{
		return getRoleID();
	}

	public Long getRoleID()
	{
		return roleID;
	}

	public void setRoleID(final Long roleID)
	{
		this.roleID = roleID;
	}

	public Long getSiteID()
	{
		return siteID;
	}

	public void setSiteID(final Long siteID)
	{
		this.siteID = siteID;
	}

	public String getRoleName()
	{
		return roleName;
	}

	// Stores the name through StringHelper.truncate with MAX_ROLENAME_LENGTH (60), then rebuilds
	// sortableRoleName, so the two fields stay in step after every rename.
	public void setRoleName(final String roleName)
	{
		this.roleName = StringHelper.truncate(roleName, RoleSpecs.MAX_ROLENAME_LENGTH, false);
		// Reads the stored value rather than the argument, so the key reflects whatever truncate
		// returned.
		setSortableRoleName(makeSortableRoleName(getRoleName()));
	}

	public String getSortableRoleName()
	{
		return sortableRoleName;
	}

	// Leaves roleName untouched. setRoleName is what keeps the pair consistent.
	public void setSortableRoleName(final String sortableRoleName)
	{
		this.sortableRoleName = sortableRoleName;
	}

	public long getSessionTimeoutMillis()
	{
		return sessionTimeoutMillis;
	}

	public void setSessionTimeoutMillis(final long sessionTimeoutMillis)
	{
		this.sessionTimeoutMillis = sessionTimeoutMillis;
	}

	public boolean isAllowKeywordSearch()
	{
		return allowKeywordSearch;
	}

	public void setAllowKeywordSearch(final boolean allowKeywordSearch)
	{
		this.allowKeywordSearch = allowKeywordSearch;
	}

	public boolean isAllowTitleSearch()
	{
		return allowTitleSearch;
	}

	public void setAllowTitleSearch(final boolean allowTitleSearch)
	{
		this.allowTitleSearch = allowTitleSearch;
	}

	public boolean isAllowAuthorSearch()
	{
		return allowAuthorSearch;
	}

	public void setAllowAuthorSearch(final boolean allowAuthorSearch)
	{
		this.allowAuthorSearch = allowAuthorSearch;
	}

	public boolean isAllowSubjectSearch()
	{
		return allowSubjectSearch;
	}

	public void setAllowSubjectSearch(final boolean allowSubjectSearch)
	{
		this.allowSubjectSearch = allowSubjectSearch;
	}

	public boolean isAllowSeriesSearch()
	{
		return allowSeriesSearch;
	}

	public void setAllowSeriesSearch(final boolean allowSeriesSearch)
	{
		this.allowSeriesSearch = allowSeriesSearch;
	}

	public int getKeywordSearchSortOrder()
	{
		return keywordSearchSortOrder;
	}

	public void setKeywordSearchSortOrder(final int keywordSearchSortOrder)
	{
		this.keywordSearchSortOrder = keywordSearchSortOrder;
	}

	public int getTitleSearchSortOrder()
	{
		return titleSearchSortOrder;
	}

	public void setTitleSearchSortOrder(final int titleSearchSortOrder)
	{
		this.titleSearchSortOrder = titleSearchSortOrder;
	}

	public int getAuthorSearchSortOrder()
	{
		return authorSearchSortOrder;
	}

	public void setAuthorSearchSortOrder(final int authorSearchSortOrder)
	{
		this.authorSearchSortOrder = authorSearchSortOrder;
	}

	public int getSubjectSearchSortOrder()
	{
		return subjectSearchSortOrder;
	}

	public void setSubjectSearchSortOrder(final int subjectSearchSortOrder)
	{
		this.subjectSearchSortOrder = subjectSearchSortOrder;
	}

	public int getSeriesSearchSortOrder()
	{
		return seriesSearchSortOrder;
	}

	public void setSeriesSearchSortOrder(final int seriesSearchSortOrder)
	{
		this.seriesSearchSortOrder = seriesSearchSortOrder;
	}

	public int getOneSearchIdentity()
	{
		return oneSearchIdentity;
	}

	public void setOneSearchIdentity(final int oneSearchIdentity)
	{
		this.oneSearchIdentity = oneSearchIdentity;
	}

	public int getBasicSearchTabSortOrder()
	{
		return basicSearchTabSortOrder;
	}

	public void setBasicSearchTabSortOrder(final int basicSearchTabSortOrder)
	{
		this.basicSearchTabSortOrder = basicSearchTabSortOrder;
	}

	public int getPowerSearchTabSortOrder()
	{
		return powerSearchTabSortOrder;
	}

	public void setPowerSearchTabSortOrder(final int powerSearchTabSortOrder)
	{
		this.powerSearchTabSortOrder = powerSearchTabSortOrder;
	}

	public int getVisualSearchTabSortOrder()
	{
		return visualSearchTabSortOrder;
	}

	public void setVisualSearchTabSortOrder(final int visualSearchTabSortOrder)
	{
		this.visualSearchTabSortOrder = visualSearchTabSortOrder;
	}

	/**
	 * @return the categoriesSearchTabSortOrder
	 */
	public int getCategoriesSearchTabSortOrder()
	{
		return categoriesSearchTabSortOrder;
	}

	/**
	 * @param categoriesSearchTabSortOrder the categoriesSearchTabSortOrder to set
	 */
	public void setCategoriesSearchTabSortOrder(final int categoriesSearchTabSortOrder)
	{
		this.categoriesSearchTabSortOrder = categoriesSearchTabSortOrder;
	}

	/**
	 * @return the numberSearchTabSortOrder
	 */
	public int getNumberSearchTabSortOrder()
	{
		return numberSearchTabSortOrder;
	}

	/**
	 * @param numberSearchTabSortOrder the numberSearchTabSortOrder to set
	 */
	public void setNumberSearchTabSortOrder(final int numberSearchTabSortOrder)
	{
		this.numberSearchTabSortOrder = numberSearchTabSortOrder;
	}

	/**
	 * @return the barcodeSearchTabSortOrder
	 */
	public int getBarcodeSearchTabSortOrder()
	{
		return barcodeSearchTabSortOrder;
	}

	/**
	 * @param barcodeSearchTabSortOrder the barcodeSearchTabSortOrder to set
	 */
	public void setBarcodeSearchTabSortOrder(final int barcodeSearchTabSortOrder)
	{
		this.barcodeSearchTabSortOrder = barcodeSearchTabSortOrder;
	}

	/**
	 * @return the briefRecordsSearchTabSortOrder
	 */
	public int getBriefRecordsSearchTabSortOrder()
	{
		return briefRecordsSearchTabSortOrder;
	}

	/**
	 * @param briefRecordsSearchTabSortOrder the briefRecordsSearchTabSortOrder to set
	 */
	public void setBriefRecordsSearchTabSortOrder(final int briefRecordsSearchTabSortOrder)
	{
		this.briefRecordsSearchTabSortOrder = briefRecordsSearchTabSortOrder;
	}

	public boolean isDistrictRole()
	{
		return districtRole;
	}

	public void setDistrictRole(final boolean districtRole)
	{
		this.districtRole = districtRole;
	}

	public int getDigitalResourceIdentity()
	{
		return digitalResourceIdentity;
	}

	// Holds 0 or 1 as returned by RoleSpecs.getDigitalResourceIdentityFromString.
	public void setDigitalResourceIdentity(final int digitalResourceIdentity)
	{
		this.digitalResourceIdentity = digitalResourceIdentity;
	}

	public boolean isDistrictWarehouseRole()
	{
		return districtWarehouseRole;
	}

	public void setDistrictWarehouseRole(final boolean districtWarehouseRole)
	{
		this.districtWarehouseRole = districtWarehouseRole;
	}

	public int getBiblionasiumIdentity()
	{
		return biblionasiumIdentity;
	}

	public void setBiblionasiumIdentity(final int biblionasiumIdentity)
	{
		this.biblionasiumIdentity = biblionasiumIdentity;
	}

}
