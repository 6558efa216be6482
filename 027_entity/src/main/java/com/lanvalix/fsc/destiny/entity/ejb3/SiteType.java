/*
 * Persists site types, each with a description, a sort key derived from that description, and a
 * numeric sort priority. The description setter is the only place that writes the sort key, so the
 * key always tracks the stored, truncated description. Lookups run three ways: a named query on
 * the sort key for description searches, a primary key fetch, and hand-built SQL for listing.
 * findByAll and findByFirst share generateSQLForFinder, which can skip site types that have no
 * ConfigSite rows and can skip the district media type.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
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

@Entity
@org.hibernate.annotations.Entity (
	dynamicUpdate=true
)
@GenericGenerator (
	name = "HibernateSequenceCache",
	strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache" ,
	parameters = @Parameter( name ="seqName",value="sSiteTypeID") )
@NamedQueries({ @NamedQuery (
	name = "SiteType.findByDescription",
	query = "FROM SiteType st WHERE SiteTypeDescriptionSortable = :descriptionSortable"
	)
})
@Proxy( lazy=true )
public class SiteType extends ConsortiumEntity implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	public Serializable getPK() { return getSiteTypeID(); }
	
	
	// Values come from the HibernateSequenceCache generator declared on the class, which reads the
	// sSiteTypeID sequence.
	@Id @GeneratedValue (generator = "HibernateSequenceCache")
	private Long siteTypeID;
	
	public String siteTypeDescription;
	public String siteTypeDescriptionSortable;
	public int siteTypeSortPriority;
		
	public SiteType() {
		super();
	}
	
	// The description goes through the setter, not the field, so the sortable key is filled in as
	// well.
	public SiteType( String description, int sortPriority) {
		super();
		setSiteTypeDescription(description);
		// The priority is set directly because it has no derived field.
		this.siteTypeSortPriority = sortPriority;
	}
	
	public static SiteType create(String description, int sortPriority) throws BaseException {
		SiteType lab = new SiteType(description, sortPriority);
		return EJBHelper.create(lab); 
	}
	
	/*
	 *** Properties ***
	 */
	
	public Long getSiteTypeID() {
		return this.siteTypeID;
	}
	
	public void setSiteTypeID(Long newID) {
		this.siteTypeID = newID;
	}
	public int getSiteTypeSortPriority() {
		return this.siteTypeSortPriority;
	}
	public void setSiteTypeSortPriority( int priority) {
		this.siteTypeSortPriority = priority;
	}
	public String getSiteTypeDescription() { return this.siteTypeDescription; }
	public void setSiteTypeDescription(String newDescription) {
		// The value is cut to 50 characters before it is stored, and the sort key below is built
		// from the cut value, not from the raw argument.
		this.siteTypeDescription = StringHelper.truncate(newDescription, 50, false);
		this.siteTypeDescriptionSortable = makeSortableSiteTypeDescription( this.siteTypeDescription);
				
	}
	public String getSiteTypeDescriptionSortable() {
		return this.siteTypeDescriptionSortable;
	}
	
	// findByDescription uses this same function, so a search string is normalised exactly as the
	// stored key was.
	public static String makeSortableSiteTypeDescription(String description) {
		return StringHelper.makeSortKey(description, 70);
	}

	public static final Collection<SiteType> findByAll(boolean limitToSiteTypesWithSitesAttached) {
		return generateSQLForFinder(limitToSiteTypesWithSitesAttached, false);
	}

	// limitToFirstAndOmitMedia is passed as true, so the SQL asks for TOP 1 and always leaves out
	// the district media type.
	public static final SiteType findByFirst(boolean limitToSiteTypesWithSitesAttached)
			throws FinderException {
		SiteType value = null;

		Collection coll = generateSQLForFinder(limitToSiteTypesWithSitesAttached, true);

		// A null or empty result becomes a FinderException, so callers never get null back.
		if ((coll != null) && (coll.size() > 0)) {
			value = (SiteType) coll.iterator().next();
		} else {
			throw new FinderException("Could not find a site type findByFirst.");
		}
		return value;
	}

	private static final Collection generateSQLForFinder(boolean limitToSiteTypesWithSitesAttached,
			boolean limitToFirstAndOmitMedia) {

		// Media is left out when only the first row is wanted or when no media sites are
		// configured. For example, findByAll(false) with media sites present gives omitMedia false
		// and a query with no WHERE clause.
		boolean omitMedia = limitToFirstAndOmitMedia || !ConfigSiteSpecs.areMediaSitesPresent();
		String sql = "";

		// The EXISTS subquery keeps only site types that at least one ConfigSite row points to.
		if (limitToSiteTypesWithSitesAttached) {
			sql = "SELECT "
					+ (limitToFirstAndOmitMedia ? "TOP 1 " : "")
					+ "* "
					+ "FROM SiteType st WITH (NOLOCK) "
					+ "WHERE EXISTS (SELECT SiteID FROM ConfigSite cs WHERE cs.siteTypeID = st.siteTypeID) "
					+ (omitMedia ? " AND st.SiteTypeID <> "+SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA : "")
					+ " ORDER BY SiteTypeSortPriority, SiteTypeDescriptionSortable";
		} else {
			sql = "SELECT "
					+ (limitToFirstAndOmitMedia ? "TOP 1 " : "")
					+ "* "
					+ "FROM SiteType WITH (NOLOCK) "
					+ (omitMedia ? "WHERE SiteTypeID <> "+SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA : "")
					+ " ORDER BY SiteTypeSortPriority, SiteTypeDescriptionSortable";
		}
		// The parameter array is empty because the SQL has no placeholders; the only variable
		// value, the media type ID, is concatenated into the string.
		return EJBHelper.findAll(sql, SiteType.class, new Object[]{});
	}
	public static final SiteType findByDescription( String description) throws FinderException {
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		// The key in the map must match the :descriptionSortable name in the named query.
		vals.put("descriptionSortable", makeSortableSiteTypeDescription(description));
		
		return (SiteType)EJBHelper.find("SiteType.findByDescription", vals); 
	}
	
	public static final SiteType findByPrimaryKey( final Long siteTypeID) throws FinderException {
		return (SiteType)EJBHelper.findByPK(SiteType.class, siteTypeID);
	}
}
