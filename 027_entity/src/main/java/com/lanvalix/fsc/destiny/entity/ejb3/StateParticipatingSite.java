/*
 * Persists a site record tied to a member context, holding district, site and short names, a site
 * type, shipping contact details and an order-restriction flag. The class annotations map it to
 * its table and draw new ids from a HibernateSequenceCache generator keyed by sequence name
 * sStateParticipatingSiteID. They also define three named queries, which the static finders run
 * through EJBHelper with a parameter map. Creation starts from a StateParticipatingSiteVO merged
 * into a fresh entity before EJBHelper.create, and getVO copies the other way. The name setters
 * keep each derived sort key in step with the stored name.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@Table(name="StateParticipatingSite")
@GenericGenerator(
		name="HibernateSequenceCache", 
		strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters={@Parameter(name="seqName",value="sStateParticipatingSiteID")})
@NamedQueries({
	// Context lookups return rows ordered by SiteNameSortKey, so changing how setSiteName builds
	// that key changes list order; the other two queries filter on a pair of values and are run
	// through EJBHelper.find for a single result.
	@NamedQuery(name="StateParticipatingSite.findByContextName",
			query="FROM StateParticipatingSite WHERE ContextName = :contextname ORDER BY SiteNameSortKey"),
	@NamedQuery(name="StateParticipatingSite.findByMemberIDAndSiteID",
			query="FROM StateParticipatingSite WHERE MemberID = :memberid AND SiteID = :siteid"),
	@NamedQuery(name="StateParticipatingSite.findByContextNameAndSiteID",
			query="FROM StateParticipatingSite WHERE ContextName = :contextname AND SiteID = :siteid")
})
public class StateParticipatingSite extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;
	// Used only by create, to log entry and exit.
	private static final DestinyLogger logger = new DestinyLogger(
			"StateParticipatingSite",
			StateParticipatingSite.class);

	// Assigned by the generator declared on the class when the entity is persisted; getPK,
	// getPrimaryKey and getStateSiteID all return this same value.
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long stateSiteID;
	
	private Long memberID;
	private Long siteID;
	// Mapped to the ContextName column, which the named queries filter on through the contextname
	// parameter.
	@Column(name="ContextName")
	private String memberContextName;
	private String districtName;
	private String districtNameSortKey;
	private String siteName;
	private String siteNameSortKey;
	private String siteShortName;
	private String siteShortNameSortKey;
	private String siteTypeDescription;
	private String siteTypeDescriptionSortKey;
	
	private String shippingStateSchoolID;
	private String shippingPrincipal;
	private String shippingCoordinator;
	private String shippingAddressLine1;
	private String shippingAddressLine2;
	private String shippingCity;
	private String shippingState;
	private String shippingPostalCode;
	private String shippingPhoneNumber;
	private String shippingFaxNumber;
	private String shippingEmailAddress;

	// Primitive, so a new entity starts with false rather than null.
	private boolean restrictOrder;

	public StateParticipatingSite() {
		
	}
	
	public Serializable getPK() {
		return stateSiteID;
	}

	public Long getPrimaryKey() {
		return stateSiteID;
	}
	
	public Long getStateSiteID() {
		return stateSiteID;
	}

	public void setStateSiteID(Long stateSiteID) {
		this.stateSiteID = stateSiteID;
	}

	public Long getMemberID() {
		return memberID;
	}

	public void setMemberID(Long memberID) {
		this.memberID = memberID;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	public String getMemberContextName() {
		return memberContextName;
	}

	public void setMemberContextName(String contextName) {
		this.memberContextName = contextName;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		// The name is passed through StringHelper.leftMost with 240 first, and the key is then
		// built from getDistrictName, so it reflects the stored value rather than the raw
		// argument; swapping these two lines would key off the previous name.
		this.districtName = StringHelper.leftMost(districtName, 240);
		this.districtNameSortKey = StringHelper.makeSortKey(getDistrictName(), 720);
	}

	public String getDistrictNameSortKey() {
		return districtNameSortKey;
	}

	public void setDistrictNameSortKey(String districtNameSortKey) {
		// The key is rebuilt from the current district name with 720, whatever value is passed in,
		// so calling this before setDistrictName yields a key from the old or null name.
		this.districtNameSortKey = 
			StringHelper.makeSortKey(getDistrictName(), 720);
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = StringHelper.leftMost(siteName, 240);
		// Same pattern as setDistrictName, but the name and its key both use 240; this key orders
		// findByContextName results.
		this.siteNameSortKey = StringHelper.makeSortKey(getSiteName(), 240);
	}

	public String getSiteNameSortKey() {
		return siteNameSortKey;
	}

	public void setSiteNameSortKey(String siteNameSortKey) {
		// Rebuilt from the current site name with 240 regardless of the argument, so setSiteName
		// must run first.
		this.siteNameSortKey = StringHelper.makeSortKey(getSiteName(), 240);
	}

	public String getSiteShortName() {
		return siteShortName;
	}

	public void setSiteShortName(String siteShortName) {
		// Short name and its key both use 10, and the key is taken from the stored value as in the
		// other name setters.
		this.siteShortName = StringHelper.leftMost(siteShortName, 10);
		this.siteShortNameSortKey = StringHelper.makeSortKey(getSiteShortName(), 10);
	}

	public String getSiteShortNameSortKey() {
		return siteShortNameSortKey;
	}

	public void setSiteShortNameSortKey(String siteShortNameSortKey) {
		this.siteShortNameSortKey = 
			StringHelper.makeSortKey(getSiteShortName(), 10);
	}

	public static StateParticipatingSiteVO getBlankVO() {
		// StateParticipatingSiteVO is abstract, so EJBHelper.getVO supplies an instance for the
		// class token, which is cast back to the VO type.
		return (StateParticipatingSiteVO) EJBHelper.getVO(StateParticipatingSiteVO.class);
	}
	
	public static StateParticipatingSiteVO getVO(StateParticipatingSite sps) {
		// A blank VO is filled from the given entity through initialize; the instance getVO()
		// below applies this to itself.
		StateParticipatingSiteVO vo = getBlankVO();
		vo.initialize(sps);
		return vo;
	}
	
	public StateParticipatingSiteVO getVO() {
		return getVO(this);
	}

	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}

	public static StateParticipatingSite create(StateParticipatingSiteVO stateParticipatingSiteVO) throws BaseException {
		logger.logEnter("create");
		StateParticipatingSite sps = new StateParticipatingSite();
		// The VO is handed the fresh entity to fill before anything is persisted.
		stateParticipatingSiteVO.merge(sps);
		// Callers get the instance EJBHelper.create returns, which need not be the one built
		// above, so use the return value rather than a kept reference.
		sps = EJBHelper.create(sps);
		logger.logExit("create");
		return sps;
	}

	public static StateParticipatingSite findByPrimaryKey(Long key) throws FinderException {
		return EJBHelper.findByPK(StateParticipatingSite.class, key);
	}

	@SuppressWarnings("unchecked")
	public static Collection<StateParticipatingSite> findByContextName(
			String contextName) {
		// The key must match the contextname placeholder in the named query; the raw result is
		// unchecked, hence the annotation on the method.
		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("contextname", contextName);
		return EJBHelper.findAll("StateParticipatingSite.findByContextName", vals);
	}

	public static StateParticipatingSite findByMemberIDAndSiteID(Long memberID,
			Long siteID) throws FinderException {
		
		// Both keys match the query placeholders; EJBHelper.find yields one object, cast to the
		// entity.
		HashMap<String,Object> vals = new HashMap<String,Object>(2);
		vals.put("memberid", memberID);
		vals.put("siteid", siteID);
		return (StateParticipatingSite) EJBHelper.find("StateParticipatingSite.findByMemberIDAndSiteID", vals);
	}

	public static StateParticipatingSite findByContextNameAndSiteID(
			String contextName, Long siteID) throws FinderException {
		
		HashMap<String,Object> vals = new HashMap<String,Object>(2);
		vals.put("contextname", contextName);
		vals.put("siteid", siteID);
		return (StateParticipatingSite) EJBHelper.find("StateParticipatingSite.findByContextNameAndSiteID", vals);
	}

	public String getShippingStateSchoolID() {
		return shippingStateSchoolID;
	}

	// Shipping fields, unlike the name fields, are stored exactly as passed, with no length limit
	// applied and no sort key.
	public void setShippingStateSchoolID(String shippingStateSchoolID) {
		this.shippingStateSchoolID = shippingStateSchoolID;
	}

	public String getShippingPrincipal() {
		return shippingPrincipal;
	}

	public void setShippingPrincipal(String shippingPrincipal) {
		this.shippingPrincipal = shippingPrincipal;
	}

	public String getShippingCoordinator() {
		return shippingCoordinator;
	}

	public void setShippingCoordinator(String shippingCoordinator) {
		this.shippingCoordinator = shippingCoordinator;
	}

	public String getShippingAddressLine1() {
		return shippingAddressLine1;
	}

	public void setShippingAddressLine1(String shippingAddressLine1) {
		this.shippingAddressLine1 = shippingAddressLine1;
	}

	public String getShippingAddressLine2() {
		return shippingAddressLine2;
	}

	public void setShippingAddressLine2(String shippingAddressLine2) {
		this.shippingAddressLine2 = shippingAddressLine2;
	}

	public String getShippingCity() {
		return shippingCity;
	}

	public void setShippingCity(String shippingCity) {
		this.shippingCity = shippingCity;
	}

	public String getShippingState() {
		return shippingState;
	}

	public void setShippingState(String shippingState) {
		this.shippingState = shippingState;
	}

	public String getShippingPostalCode() {
		return shippingPostalCode;
	}

	public void setShippingPostalCode(String shippingPostalCode) {
		this.shippingPostalCode = shippingPostalCode;
	}

	public String getShippingPhoneNumber() {
		return shippingPhoneNumber;
	}

	public void setShippingPhoneNumber(String shippingPhoneNumber) {
		this.shippingPhoneNumber = shippingPhoneNumber;
	}

	public String getShippingFaxNumber() {
		return shippingFaxNumber;
	}

	public void setShippingFaxNumber(String shippingFaxNumber) {
		this.shippingFaxNumber = shippingFaxNumber;
	}

	public String getShippingEmailAddress() {
		return shippingEmailAddress;
	}

	public void setShippingEmailAddress(String shippingEmailAddress) {
		this.shippingEmailAddress = shippingEmailAddress;
	}

	public String getSiteTypeDescription() {
		return siteTypeDescription;
	}

	public void setSiteTypeDescription(String siteTypeDescription) {
		// Unlike the name setters, this derives no sort key; siteTypeDescriptionSortKey changes
		// only through its own setter, which stores the value as given.
		this.siteTypeDescription = siteTypeDescription;
	}

	public String getSiteTypeDescriptionSortKey() {
		return siteTypeDescriptionSortKey;
	}

	public void setSiteTypeDescriptionSortKey(
			String siteTypeDescriptionSortKey) {
		this.siteTypeDescriptionSortKey = siteTypeDescriptionSortKey;
	}

	public boolean isRestrictOrder() {
		return restrictOrder;
	}

	public void setRestrictOrder(boolean restrictOrder) {
		this.restrictOrder = restrictOrder;
	}
	

}
