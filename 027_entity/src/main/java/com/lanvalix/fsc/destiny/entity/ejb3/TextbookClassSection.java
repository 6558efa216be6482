/*
 * Maps one class section of a textbook class (its period, day-of-week flags, catalog suffix, term
 * date, teacher, site and external reference IDs) to the TextbookClassSection table, and offers
 * static factories, finders and a delete hook around it. Records are created through EJBHelper or,
 * in createViaSQL, by a direct INSERT built from a section that populate prepares with a reserved
 * key. Finders either run the named queries declared on the class or build native SQL with
 * QueryBuffer, binding the values as parameters. Each day setter and the suffix setter keep
 * derived fields in step: the display string, the DOW sort key and the suffix sort key. Before
 * removal, preRemove clears the section reference on every copy that points at it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries({
	@NamedQuery(name="TextbookClassSection.findByTextbookClassIDAndCatalogSuffix", 
			query="FROM TextbookClassSection tcs " +
					"WHERE tcs.textbookClassID = :textbookClassID AND tcs.sectionCatalogSuffixSortKey = :sortKey " +
						"AND tcs.systemDateID = :systemDateID"),
	@NamedQuery(name="TextbookClassSection.findTextbookClassSectionBySifSectionInfoRefId", 
			query="FROM TextbookClassSection WHERE sifSectionInfoRefId = :sifSectionInfoRefID"),
	@NamedQuery(name="TextbookClassSection.findByTextbookClassID",
			query="FROM TextbookClassSection WHERE textbookClassID = :textbookClassID ORDER BY textbookClassSectionID, systemDateID"),
	@NamedQuery(name="TextbookClassSection.findByTextbookClassIDAndSiteID",
			query="FROM TextbookClassSection WHERE textbookClassID = :textbookClassID AND siteID = :siteID ORDER BY textbookClassSectionID, systemDateID"),
	@NamedQuery(name="TextbookClassSection.findDefaultSection", 
			query="FROM TextbookClassSection WHERE teacherPatronID = :teacherPatronID AND siteID = :siteID AND defaultSection = 1"),
	@NamedQuery(name="TextbookClassSection.findByTeacherAndSiteID", 
			query="FROM TextbookClassSection WHERE teacherPatronID = :teacherPatronID AND siteID = :siteID"),
	@NamedQuery(name="TextbookClassSection.findBySiteID", 
			query="FROM TextbookClassSection WHERE siteID = :siteID"),
	@NamedQuery(name="TextbookClassSection.findTextbookClassSectionBySystemDateID", 
			query="FROM TextbookClassSection WHERE systemDateID = :systemDateID"),
	@NamedQuery(name="TextbookClassSection.findTextbookClassSectionBySystemDateIDExcludeDefaultSections", 
			query="FROM TextbookClassSection WHERE systemDateID = :systemDateID AND DefaultSection = 0")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache", strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters={@Parameter(name="seqName", value="sTextbookClassSectionID")})
	public class TextbookClassSection extends ConsortiumEntity {
		// Shared by all instances; preRemove uses it to trace removal and to log per-copy
		// failures.
		private static DestinyLogger logger = new DestinyLogger("TextbookClassSection", TextbookClassSection.class);

	private static final long serialVersionUID = 1L;
	// Fields
     private @Id @GeneratedValue(generator="HibernateSequenceCache")
     	Long textbookClassSectionID;
     private Long textbookClassID;
     private int period;
     private boolean sunday;
     private boolean monday;
     private boolean tuesday;
     private boolean wednesday;
     private boolean thursday;
     private boolean friday;
     private boolean saturday;
     // Derived text. Only the day setters set it through the private setter, and
     // populateClassSection sets it to an empty string.
     private String displayableDOW;
     private Long systemDateID;
     private Long teacherPatronID;
     private String sectionCatalogSuffix;
     // Derived from sectionCatalogSuffix by its setter. The named query
     // findByTextbookClassIDAndCatalogSuffix matches on this column, not on the raw suffix.
     private String sectionCatalogSuffixSortKey;
     private boolean defaultSection;
     // Derived from the seven day flags. The patron finders sort on it after period.
     private String DOWSortKey;
     private Long projectedEnrollment;
	 private Long siteID;
     private String sifSchoolCourseInfoRefId;
     private String sifSectionInfoRefId;

	// Serves as the generic key for ConsortiumEntity callers. equals compares sections by this
	// value.
	public Serializable getPK() {
		return textbookClassSectionID;
	}
	
	public Long getPrimaryKey() {
		return textbookClassSectionID;
	}

	// Two sections are equal when ObjectHelper finds their keys equal. Any object that is not a
	// TextbookClassSection, including null, gives false.
	public boolean equals( Object obj )
    {
        boolean retval = false;
        if ( obj instanceof TextbookClassSection ) {
        	TextbookClassSection rhs = (TextbookClassSection)obj;
            retval = ObjectHelper.equals( this.getPK(), rhs.getPK() );
        }
        return retval;
    }
    
    // Agrees with equals because it hashes only the key. A section with no key yet hashes to 0.
    public int hashCode()
    {
        return (textbookClassSectionID != null ? textbookClassSectionID.hashCode() :0);
    }
	
	// Builds the section with no teacher, period, default flag or day flags, persists it through
	// EJBHelper and returns the managed result. Any failure, checked or unchecked, is rethrown as
	// a CreateException whose message carries the full stack trace text.
	public static TextbookClassSection create(Long textbookClassID, String sectionCatalogSuffix, Long systemDateID, Long siteID) throws CreateException {
	    TextbookClassSection section = new TextbookClassSection();
	    try {
	    	// Passes null for both external reference IDs, so this section is created without
	    	// them.
	    	section = populateClassSection(section, textbookClassID, sectionCatalogSuffix, systemDateID, siteID, null, null);
	    	section = EJBHelper.create(section);
			return section;
		} catch (Exception ex) {
			throw new CreateException("Caught exception in create: " + StringHelper.stackTraceToString(ex));
		}		
	}

    // Copies every field from the VO, including the day flags, and then persists. Failures are
    // wrapped the same way as in the other create.
    public static TextbookClassSection create(TextbookClassSectionVO vo) throws CreateException {
        TextbookClassSection section = new TextbookClassSection();
        try {
        	section = populateClassSection(section, vo);
        	section = EJBHelper.create(section);
            return section;
        } catch (Exception ex) {
            throw new CreateException("Caught exception in create: " + StringHelper.stackTraceToString(ex));
        }    
    }
	
	// Applies the VO's values to the existing entity through vo.merge, then saves through
	// EJBHelper.update. Unlike create, BaseException is not wrapped, so callers see it directly.
	public static TextbookClassSection update(TextbookClassSection section, TextbookClassSectionVO vo) throws BaseException {
		vo.merge(section);
		return EJBHelper.update(section);
	}
	 
	// Unlike the other creates, this one reserves a sequence key first and derives the catalog
	// suffix from it (see populate). It then persists through EJBHelper.
	public static TextbookClassSection create(Long textbookClassID, Long systemDateID, Long siteID, String sifSchoolCourseInfoRefId, String sifSectionInfoRefId) 
    	throws CreateException
    {
    	TextbookClassSection section = new TextbookClassSection();
    	try {
    		section = populate(textbookClassID, systemDateID, siteID, sifSchoolCourseInfoRefId, sifSectionInfoRefId);
    		section = EJBHelper.create(section);
        	return section;
        } catch (Exception ex) {
        	throw new CreateException("Caught exception in create: " + StringHelper.stackTraceToString(ex));
        }
    }
	
    // Builds an unsaved section. It draws the next sTextbookClassSectionID value, records it as
    // the manually assigned key, and sets the suffix to "DEF" followed by that key; for example,
    // key 1234 gives suffix "DEF1234". A sequence failure surfaces as BaseException.
    public static TextbookClassSection populate(Long textbookClassID, Long systemDateID, Long siteID, String sifSchoolCourseInfoRefId, String sifSectionInfoRefId) 
		throws BaseException
    {
    	TextbookClassSection section = new TextbookClassSection();
    	Long primaryKey = DbUtil.getNextSEQ("sTextbookClassSectionID");
    	section.setManuallyAssignedPrimaryKey(primaryKey);
    	// The suffix must come after the key is reserved, because the key is part of the suffix
    	// text.
    	section = populateClassSection(section, textbookClassID, "DEF"+primaryKey.toString(), systemDateID, siteID, sifSchoolCourseInfoRefId, sifSectionInfoRefId);
    	return section;
    }
    
	// Sets only identity, date, site and reference fields. period stays 0, teacherPatronID stays
	// null and defaultSection stays false, so callers that need them set them separately.
	private static TextbookClassSection populateClassSection(TextbookClassSection section, Long textbookClassID, String sectionCatalogSuffix, 
    		Long systemDateID, Long siteID, String sifSchoolCourseInfoRefId, String sifSectionInfoRefId) {
    	// Runs on a fresh section whose day flags are all false, so the sort key reflects a
    	// section meeting on no days.
    	section.setDOWSortKey(TextbookClassSectionSpecs.convertDaysOfWeekToSortKey(section.getVO()));
    	section.setTextbookClassID(textbookClassID);
    	// Goes through the public setter, so the suffix is cut to 100 characters and its sort key
    	// is filled in as well.
    	section.setSectionCatalogSuffix(sectionCatalogSuffix);
    	section.setSystemDateID(systemDateID);
    	section.setDisplayableDOW("");
    	section.setSiteID(siteID);
    	section.setSifSchoolCourseInfoRefId(sifSchoolCourseInfoRefId);
    	section.setSifSectionInfoRefId(sifSectionInfoRefId);
    	return section;
    }
	
    /**
     * Inserts a new section with a plain SQL statement instead of through the entity manager
     * and returns its primary key.
     */
    public static Long createViaSQL(Long textbookClassID, Long systemDateID, Long siteID, String sifSchoolCourseInfoRefId, String sifSectionInfoRefId, 
		int period, boolean isDefaultSection, Long teacherPatronID)
    	throws CreateException
    {
    	// Declared outside the try so the finally block can release whatever was opened before a
    	// failure.
    	Connection conn = null;
		PreparedStatement stmt = null;
		TextbookClassSection section = null;
		QueryBuffer sql = new QueryBuffer();
		
    	try {
    		// Reserves the primary key and fills the derived fields without touching the entity
    		// manager. The INSERT below reads its values from this object.
    		section = populate(textbookClassID, systemDateID, siteID, sifSchoolCourseInfoRefId, sifSectionInfoRefId);
    		// There are 21 columns here. Their order must match the 21 addParameter calls below
    		// exactly; adding or moving a column means changing both places.
    		sql.append("INSERT INTO TextbookClassSection (" + 
    				"TextbookClassSectionID," +
    	     		 "TextbookClassID," +
    	     		 "Period," +
    	     		 "Sunday," +
    	     		 "Monday," +
    	     		 "Tuesday," +
    	     		 "Wednesday," +
    	     		 "Thursday," +
    	     		 "Friday," +
    	     		 "Saturday," +
    	     		 "DisplayableDOW," +
    	     		 "SystemDateID," +
    	     		 "TeacherPatronID," +
    	     		 "SectionCatalogSuffix," +
    	     		 "SectionCatalogSuffixSortKey," +
    	     		 "DefaultSection," +
    	     		 "DOWSortKey," +
    	     		 "ProjectedEnrollment," +
    	     		 "SiteID,SifSchoolCourseInfoRefId,SifSectionInfoRefId) VALUES (");
    		// Uses the key reserved by populate, because the sequence generator runs only on the
    		// entity-manager path.
    		sql.addParameter(section.getManuallyAssignedPrimarykey()).append(",");
    		sql.addParameter(section.getTextbookClassID()).append(",");
    		// Period, teacher and the default flag come from the method arguments, because
    		// populate leaves those fields at their defaults.
    		sql.addParameter(Integer.valueOf(period)).append(",");
    		// populate sets no day flags, so each of the seven day columns is bound as false.
    		sql.addParameter(Boolean.valueOf(section.isSunday())).append(",");
    		sql.addParameter(Boolean.valueOf(section.isMonday())).append(",");
    		sql.addParameter(Boolean.valueOf(section.isTuesday())).append(",");
    		sql.addParameter(Boolean.valueOf(section.isWednesday())).append(",");
    		sql.addParameter(Boolean.valueOf(section.isThursday())).append(",");
    		sql.addParameter(Boolean.valueOf(section.isFriday())).append(",");
    		sql.addParameter(Boolean.valueOf(section.isSaturday())).append(",");
    		sql.addParameter(section.getDisplayableDOW()).append(",");
    		sql.addParameter(section.getSystemDateID()).append(",");
    		sql.addParameter(teacherPatronID).append(",");
    		sql.addParameter(section.getSectionCatalogSuffix()).append(",");
    		sql.addParameter(section.getSectionCatalogSuffixSortKey()).append(",");
    		sql.addParameter(Boolean.valueOf(isDefaultSection)).append(",");
    		sql.addParameter(section.getDOWSortKey()).append(",");
    		// populate never sets projected enrollment, so this binds whatever the new section
    		// holds.
    		sql.addParameter(section.getProjectedEnrollment()).append(",");
    		sql.addParameter(section.getSiteID()).append(",");
    		sql.addParameter(section.getSifSchoolCourseInfoRefId()).append(",");
    		sql.addParameter(section.getSifSectionInfoRefId());
    		sql.append(")");
    		conn = new PooledConnection();
    		// QueryBuffer turns the collected parameters into bind variables on the prepared
    		// statement.
    		stmt = sql.prepareStatement(conn);
    		stmt.executeUpdate();
        } catch (SQLException ex) {
        	throw new CreateException("Unable to insert " + section + " -- "
        			+ sql.toString() + " -- " + StringHelper.stackTraceToString(ex));
      	} catch (BaseException ex) {
      		throw new CreateException("Unable to insert " + section + " -- "
      				+ sql.toString() + " -- " + StringHelper.stackTraceToString(ex));
      	} finally {
      		// Runs on success and on failure, so the pooled connection is always returned.
      		DbUtil.closeNoThrow(null, stmt, conn);
      	}
    	return section.getTextbookClassSectionID();
    	
    }
    
	// Copies every VO field. The day setters come last because each one recomputes displayableDOW
	// and DOWSortKey from the entity's current state; only after setSaturday do both reflect all
	// seven of the VO's flags.
	private static TextbookClassSection populateClassSection(TextbookClassSection section, TextbookClassSectionVO vo) {
		// Computed before any day flag is copied. The later day setters overwrite it.
		section.setDOWSortKey(TextbookClassSectionSpecs.convertDaysOfWeekToSortKey(section.getVO()));
		section.setDefaultSection(vo.isDefaultSection());
		section.setPeriod(vo.getPeriod());
		section.setProjectedEnrollment(vo.getProjectedEnrollment());
		section.setSectionCatalogSuffix(vo.getSectionCatalogSuffix());
		section.setSifSchoolCourseInfoRefId(vo.getSifSchoolCourseInfoRefId());
		section.setSifSectionInfoRefId(vo.getSifSectionInfoRefId());
		section.setSiteID(vo.getSiteID());
		section.setSystemDateID(vo.getSystemDateID());
		section.setTeacherPatronID(vo.getTeacherPatronID());
		section.setTextbookClassID(vo.getTextbookClassID());
		section.setSunday(vo.isSunday());
		section.setMonday(vo.isMonday());
		section.setTuesday(vo.isTuesday());
		section.setWednesday(vo.isWednesday());
		section.setThursday(vo.isThursday());
		section.setFriday(vo.isFriday());
		section.setSaturday(vo.isSaturday());
		return section;
	}
	
	// A JPA lifecycle callback, run before the entity is removed. For each copy linked to this
	// section, it nulls classSectionID in CopyTextbook and CopyAsset and evicts the three cached
	// entity types for that copy, so later reads do not see the old link. If no copies are found,
	// the loop does nothing.
	@PreRemove
	private void preRemove() {
		logger.debug("Inside TextbookClassSection preRemove");
		Connection conn = null;
		Collection<Copy> copyColl = Copy.findByTextbookClassSectionID(this.getTextbookClassSectionID());
		for (Copy copy : copyColl) {
			try {
				// Opens one connection per copy; the finally block closes it before the next
				// iteration.
				conn = new PooledConnection();
				DbUtil.executeUpdate(conn, "UPDATE CopyTextbook SET classSectionID = null WHERE copyID = " + copy.getCopyID());
				DbUtil.executeUpdate(conn, "UPDATE CopyAsset SET classSectionID = null WHERE copyID = " + copy.getCopyID());
				// The updates bypass the entity manager, so cached CopyTextbook, CopyAsset and
				// Copy instances would otherwise keep the old section ID.
				EJBHelper.invalidateEntityCache(CopyTextbook.class, copy.getCopyID());
				EJBHelper.invalidateEntityCache(CopyAsset.class, copy.getCopyID());
				EJBHelper.invalidateEntityCache(Copy.class, copy.getCopyID());
			} catch (BaseException ex) {
				logger.error("Error modifying TextbookClassSection references on the copy", ex);
			} catch (SQLException ex) {
				throw new CallbackException("Unable to null class section ID on CopyTextbook with copyID: " + copy.getCopyID(), ex);
			} finally {
				DbUtil.closeNoThrow(conn);
			}
			logger.debug("Setting TextbookClassID to null for copy "+copy.getCopyID());
		}
		logger.logExit("preRemove");
	}

    // Deletes through EJBHelper. The @PreRemove method above is the JPA hook that runs before the
    // provider removes the entity.
    public void remove() throws RemoveException {
    	EJBHelper.delete(this);
    }
        
    // Looks up one section by key through EJBHelper; a missing key surfaces as FinderException.
    public static TextbookClassSection findByPrimaryKey(Long key) throws FinderException {
    	return (TextbookClassSection)EJBHelper.findByPrimaryKey(TextbookClassSection.class, key);
    }

    // A native query over all sections taught by the patron. The inner join on TextbookClasses
    // drops sections with no matching class row. The CASE expression maps default sections to 0,
    // so they sort first, followed by period, day pattern and class name.
    public static Collection<TextbookClassSection> findTextbookClassSectionsForPatron(Long patronID) {
    	QueryBuffer sql = new QueryBuffer();
    	sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("TextbookClassSection", "a"));
    	sql.append(" FROM textbookClassSection a JOIN TextbookClasses tc ON a.textbookClassID = tc.textbookClassID WHERE a.teacherPatronID = ")
    			.addParameter(patronID);
    	sql.append(" ORDER BY (CASE WHEN defaultSection = 1 THEN 0 ELSE 1 END), a.period, a.DOWSortKey, tc.className");
    	return EJBHelper.findAll(sql.toPreparedString(), TextbookClassSection.class, sql.getParameters());
    }
    
	// Same join and ordering as findTextbookClassSectionsForPatron, narrowed to one site.
	public static Collection<TextbookClassSection> findTextbookClassSectionsForSitePatron(Long patronID, Long siteID) {
		QueryBuffer sql = new QueryBuffer();
		sql.append(" SELECT ").append(EJBHelper.getSelectColumnsString("TextbookClassSection", "a"))
				.append(" FROM TextbookClassSection a ")
				.append(" JOIN TextbookClasses tc ON a.textbookClassID = tc.textbookClassID ")
				.append(" WHERE a.teacherPatronID = ").addParameter(patronID)
				.append(" AND a.siteID = ").addParameter(siteID)				
				.append(" ORDER BY (CASE WHEN defaultSection = 1 THEN 0 ELSE 1 END), a.period, a.DOWSortKey, tc.className");
		return EJBHelper.findAll(sql.toPreparedString(), TextbookClassSection.class, sql.getParameters());
	}
    
	// Returns the patron's sections that are current. A section qualifies when today, as computed
	// by CircCatAdmin.getDestinyDate, falls between the term start minus CheckOutStartDays and the
	// term end, or when its class is the default class. For example, a term starting in 10 days
	// with CheckOutStartDays of 14 is already included.
	public static Collection<TextbookClassSection> findCurrentTextbookClassSectionsForPatron(Long patronID) {
		QueryBuffer sql = new QueryBuffer();
    	sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("TextbookClassSection", "a"));
    	sql.append(" FROM textbookClassSection a\n")
    		.append(" JOIN TextbookClasses tc ON a.textbookClassID = tc.textbookClassID\n")
    		.append(" JOIN SystemDate sd ON sd.systemDateID = a.systemDateID\n")
    		.append(" WHERE a.teacherPatronID = ")
    		.addParameter(patronID);
    	// The OR is grouped inside parentheses so the teacher filter applies to both the date
    	// window and the default-class case.
    	sql.append(" AND (\n")
    		.append(" (CircCatAdmin.getDestinyDate(GetUTCDate())>=DATEADD(dayofyear, -sd.CheckOutStartDays, sd.StartDate) AND CircCatAdmin.getDestinyDate(GetUTCDate())<=sd.EndDate)\n")
    		.append(" OR (tc.DefaultClass=1)\n")
    		.append(" )\n");
    	sql.append(" ORDER BY (CASE WHEN defaultSection = 1 THEN 0 ELSE 1 END), a.period, a.DOWSortKey, tc.className");
    	return EJBHelper.findAll(sql.toPreparedString(), TextbookClassSection.class, sql.getParameters());
	}
	
	// Same date-window logic as findCurrentTextbookClassSectionsForPatron, with an added site
	// filter.
	public static Collection<TextbookClassSection> findCurrentTextbookClassSectionsForPatronAtSite(Long patronID, Long siteID) {
		QueryBuffer sql = new QueryBuffer();
    	sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("TextbookClassSection", "a"));
    	sql.append(" FROM textbookClassSection a\n")
    		.append(" JOIN TextbookClasses tc ON a.textbookClassID = tc.textbookClassID\n")
    		.append(" JOIN SystemDate sd ON sd.systemDateID = a.systemDateID\n")
    		.append(" WHERE a.teacherPatronID = ")
    		.addParameter(patronID);
    	sql.append(" AND a.siteID = ").addParameter(siteID);
    	sql.append(" AND (\n")
    		.append(" (CircCatAdmin.getDestinyDate(GetUTCDate())>=DATEADD(dayofyear, -sd.CheckOutStartDays, sd.StartDate) AND CircCatAdmin.getDestinyDate(GetUTCDate())<=sd.EndDate)\n")
    		.append(" OR (tc.DefaultClass=1)\n")
    		.append(" )\n");
    	sql.append(" ORDER BY (CASE WHEN defaultSection = 1 THEN 0 ELSE 1 END), a.period, a.DOWSortKey, tc.className");
    	return EJBHelper.findAll(sql.toPreparedString(), TextbookClassSection.class, sql.getParameters());
	}
	
	// The LEFT JOIN keeps sections whose term date row is missing. NOT EXISTS drops default
	// sections at sites whose ConfigSite has textbookSite = 0.
	public static Collection<TextbookClassSection> findTextbookClassesForPatronUndefinedLast(Long patronID) {
		QueryBuffer sql = new QueryBuffer();
    	sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("TextbookClassSection", "a"));
    	sql.append(" FROM TextbookClassSection a\n")
    		.append(" JOIN TextbookClasses tc ON a.textbookClassID = tc.textbookClassID\n")
    		.append(" LEFT JOIN SystemDate sd ON a.systemDateID = sd.systemDateID\n")
    		.append(" WHERE NOT EXISTS (select *\n")
    		.append("FROM ConfigSite cs \n")
    		.append("WHERE a.SiteID = cs.SiteID AND a.DefaultSection = 1 AND cs.textbookSite = 0)\n")
    		.append("AND a.teacherPatronID = ").addParameter(patronID);
    	// Sorts by defaultSection ascending, so default sections come last here, unlike the CASE
    	// ordering in the other patron finders. The section ID at the end breaks any remaining
    	// ties.
    	sql.append(" ORDER BY a.defaultSection, a.period, a.DOWSortKey, tc.className, a.TextbookClassSectionID");    	
    	return EJBHelper.findAll(sql.toPreparedString(), TextbookClassSection.class, sql.getParameters());
		
	}
	
	// Matches the class name exactly and the period as an integer. Results are ordered by class
	// ID, so sections from different classes that share a name stay grouped.
	public static Collection<TextbookClassSection> findByPatronAndClassNameAndPeriod(Long patronID, String className, int period) {
		QueryBuffer sql = new QueryBuffer();
    	sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("TextbookClassSection", "a"));
    	sql.append(" FROM TextbookClassSection a JOIN TextbookClasses tc ON a.textbookClassID = tc.textbookClassID WHERE a.teacherPatronID = ")
    			.addParameter(patronID);
    	sql.append(" AND tc.className = ").addParameter(className);    			
    	sql.append(" AND a.period = ").addParameter(Integer.valueOf(period));
    	sql.append(" ORDER BY tc.textbookClassID");
    	return EJBHelper.findAll(sql.toPreparedString(), TextbookClassSection.class, sql.getParameters());
	}
	
	// Expects a single match. The sort key is built with the same makeSortKey call and length as
	// setSectionCatalogSuffix, so it compares like the stored column.
	public static TextbookClassSection findByTextbookClassIDAndCatalogSuffix(Long textbookClassID, String sectionCatalogSuffix, Long systemDateID) 
		throws FinderException {
        HashMap<String, Object> vals = new HashMap<String, Object>(3);
        String sortKey = StringHelper.makeSortKey(sectionCatalogSuffix,500);

        vals.put("textbookClassID", textbookClassID);
        vals.put("sortKey", sortKey);
        vals.put("systemDateID", systemDateID);

        return (TextbookClassSection) EJBHelper.find("TextbookClassSection.findByTextbookClassIDAndCatalogSuffix", vals);
    }

	// Joins the term date on both its ID and the site. It filters by the term description,
	// collectionType 1 and the exact raw suffix rather than its sort key, and casts the single
	// result EJBHelper.find returns.
	public static TextbookClassSection findByLoanPeriodNameAndCatalogSuffix(Long siteID, String sectionCatalogSuffix, String loanPeriodName)
	throws FinderException {
		QueryBuffer sql = new QueryBuffer();
		sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("TextbookClassSection", "a"));
		sql.append(" FROM TextbookClassSection a JOIN systemdate sd ON a.systemDateID = sd.systemDateID AND a.siteID = sd.siteID WHERE sd.description = ")
				.addParameter(loanPeriodName);
		sql.append(" AND a.siteID = ").addParameter(siteID);
		sql.append(" AND sd.collectionType = ").addParameter(1);
		sql.append(" AND a.sectionCatalogSuffix = ").addParameter(sectionCatalogSuffix);
		sql.append(" ORDER BY a.textbookClassID");
		return (TextbookClassSection) EJBHelper.find(sql.toPreparedString(), TextbookClassSection.class, sql.getParameters());
	}

	// Uses the same description, site and collectionType filter as the finder above. A
	// FinderException is printed and treated as not found; the result is true only when a date row
	// came back non-null.
	public static boolean loanPeriodNameExistsAtSite(Long siteID, String loanPeriodName) {
        QueryBuffer sql = new QueryBuffer();
		sql.append("SELECT * FROM systemdate sd  WHERE sd.description = ").addParameter(loanPeriodName);
      	sql.append(" AND sd.siteID = ").addParameter(siteID);
		sql.append(" AND sd.collectionType = ").addParameter(1);
		
		SystemDate date = null;
        try {
			date = (SystemDate) EJBHelper.find(sql.toPreparedString(), SystemDate.class, sql.getParameters());
		} catch (FinderException ex) {
			ex.printStackTrace();
		}
		return (date != null);
	}
	
	// Finds a section by its section reference ID using the named query. EJBHelper.find returns
	// one entity for this call.
	public static TextbookClassSection findTextbookClassSectionBySifSectionInfoRefId(String refID)
    	throws FinderException
    {
  	  HashMap<String, Object> vals = new HashMap<String, Object>(1);

  	  vals.put("sifSectionInfoRefID", refID);

  	  return (TextbookClassSection) EJBHelper.find("TextbookClassSection.findTextbookClassSectionBySifSectionInfoRefId", vals);
    }  

  // Returns all sections, default ones included, linked to the given term date.
  public static Collection<TextbookClassSection> findTextbookClassSectionBySystemDateID(Long systemDateID) {
  	HashMap<String, Object> vals = new HashMap<String, Object>(1);

  	  vals.put("systemDateID", systemDateID);

  	  return EJBHelper.findAll("TextbookClassSection.findTextbookClassSectionBySystemDateID", vals);
  }

  // Same as the previous finder, but the named query keeps only rows whose DefaultSection is 0.
  public static Collection<TextbookClassSection> findTextbookClassSectionBySystemDateIDExcludeDefaultSections(Long systemDateID) {
  	HashMap<String, Object> vals = new HashMap<String, Object>(1);

  	  vals.put("systemDateID", systemDateID);

  	  return EJBHelper.findAll("TextbookClassSection.findTextbookClassSectionBySystemDateIDExcludeDefaultSections", vals);
  }
  
  // The named query orders by section ID and then term date ID, giving callers a stable order.
  public static Collection<TextbookClassSection> findByTextbookClassID(Long textbookClassID) {
    	HashMap<String, Object> vals = new HashMap<String, Object>(1);

    	  vals.put("textbookClassID", textbookClassID);

    	  return EJBHelper.findAll("TextbookClassSection.findByTextbookClassID", vals);
    }
  
  // Same ordering as findByTextbookClassID, limited to one site.
  public static Collection<TextbookClassSection> findByTextbookClassIDAndSiteID(Long textbookClassID, Long siteID) {
  		HashMap<String, Object> vals = new HashMap<String, Object>(2);

  	  vals.put("textbookClassID", textbookClassID);
  	  vals.put("siteID", siteID);

  	  return EJBHelper.findAll("TextbookClassSection.findByTextbookClassIDAndSiteID", vals);
  }
  
  // Runs on the caller's connection and leaves it open for the caller to close. The ID is written
  // into the SQL text. An SQL failure becomes a BaseException that includes the query text.
  public static Collection<Long> findAssociatedBibs(Connection conn, Long textbookclassSectionID) 
  	throws BaseException 
  {
	  String query = "SELECT BibID FROM TextbookClassSectionBibMasterJoinView WHERE textbookClassSectionID = " + textbookclassSectionID;
	  try {
		  return DbUtilCommon.getQueryRowsAsListOfLongs(conn, query, "BibID");
	  } catch (SQLException ex) {
		  throw new BaseException("Error getting bibIDs:\n" + query, ex);
	  }
  }
  
   
	// The site comes first in the argument list, but the values are bound by name, so the order
	// does not matter to the named query. Expects at most one default section per teacher and
	// site.
	public static TextbookClassSection findDefaultSection(Long siteID, Long patronID) 
		throws FinderException 
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("teacherPatronID", patronID);
		vals.put("siteID", siteID);
		return (TextbookClassSection) EJBHelper.find("TextbookClassSection.findDefaultSection", vals);
	}
	
	// Takes the site first, like findDefaultSection, and returns every section for that teacher at
	// that site.
	public static Collection<TextbookClassSection> findByTeacherAndSiteID(Long siteID, Long patronID) {
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("teacherPatronID", patronID);
		vals.put("siteID", siteID);
		return EJBHelper.findAll("TextbookClassSection.findByTeacherAndSiteID", vals);
	}
	
	// Returns every section at the site, in no particular order.
	public static Collection<TextbookClassSection> findBySiteID(Long siteID) {
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("siteID", siteID);
		return EJBHelper.findAll("TextbookClassSection.findBySiteID", vals);
	}

	// Gets an empty VO from EJBHelper. getVO(TextbookClassSection) fills it in.
	public static TextbookClassSectionVO getBlankVO() {
        return (TextbookClassSectionVO)EJBHelper.getVO(TextbookClassSectionVO.class);
    }

    // Builds a fresh VO snapshot of the entity's current field values. The day setters call it
    // after storing a flag, so the converters see the new value.
    public static TextbookClassSectionVO getVO(TextbookClassSection pn) {
        TextbookClassSectionVO vo = TextbookClassSection.getBlankVO();

       vo.initialize(pn);
       return vo;
    }

    public TextbookClassSectionVO getVO() {
            return TextbookClassSection.getVO(this);
    }

	public Long getTextbookClassSectionID() {
		return textbookClassSectionID;
	}

	public void setTextbookClassSectionID(Long textbookClassSectionID) {
		this.textbookClassSectionID = textbookClassSectionID;
	}

	public Long getTextbookClassID() {
		return textbookClassID;
	}

	public void setTextbookClassID(Long textbookClassID) {
		this.textbookClassID = textbookClassID;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public boolean isSunday() {
		return sunday;
	}

	// The flag is stored before the snapshot is taken; otherwise the abbreviation and sort key
	// would reflect the old day set.
	public void setSunday(boolean sunday) {
		this.sunday = sunday;
		TextbookClassSectionVO vo = getVO();
		setDisplayableDOW(TextbookClassSectionSpecs.convertDaysOfWeekToAbbreviation(vo));
		setDOWSortKey(TextbookClassSectionSpecs.convertDaysOfWeekToSortKey(vo));
	}

	public boolean isMonday() {
		return monday;
	}

	// Same recompute as setSunday: store the flag, snapshot, then refresh both derived fields.
	public void setMonday(boolean monday) {
		this.monday = monday;
		TextbookClassSectionVO vo = getVO();
		setDisplayableDOW(TextbookClassSectionSpecs.convertDaysOfWeekToAbbreviation(vo));
		setDOWSortKey(TextbookClassSectionSpecs.convertDaysOfWeekToSortKey(vo));
	}

	public boolean isTuesday() {
		return tuesday;
	}

	// Refreshes both derived day fields from a snapshot taken after the new Tuesday value is
	// stored.
	public void setTuesday(boolean tuesday) {
		this.tuesday = tuesday;
		TextbookClassSectionVO vo = getVO();
		setDisplayableDOW(TextbookClassSectionSpecs.convertDaysOfWeekToAbbreviation(vo));
		setDOWSortKey(TextbookClassSectionSpecs.convertDaysOfWeekToSortKey(vo));
	}

	public boolean isWednesday() {
		return wednesday;
	}

	// Refreshes both derived day fields from a snapshot taken after the new Wednesday value is
	// stored.
	public void setWednesday(boolean wednesday) {
		this.wednesday = wednesday;
		TextbookClassSectionVO vo = getVO();
		setDisplayableDOW(TextbookClassSectionSpecs.convertDaysOfWeekToAbbreviation(vo));
		setDOWSortKey(TextbookClassSectionSpecs.convertDaysOfWeekToSortKey(vo));
	}

	public boolean isThursday() {
		return thursday;
	}

	// Refreshes both derived day fields from a snapshot taken after the new Thursday value is
	// stored.
	public void setThursday(boolean thursday) {
		this.thursday = thursday;
		TextbookClassSectionVO vo = getVO();
		setDisplayableDOW(TextbookClassSectionSpecs.convertDaysOfWeekToAbbreviation(vo));
		setDOWSortKey(TextbookClassSectionSpecs.convertDaysOfWeekToSortKey(vo));
	}

	public boolean isFriday() {
		return friday;
	}

	// Refreshes both derived day fields from a snapshot taken after the new Friday value is
	// stored.
	public void setFriday(boolean friday) {
		this.friday = friday;
		TextbookClassSectionVO vo = getVO();
		setDisplayableDOW(TextbookClassSectionSpecs.convertDaysOfWeekToAbbreviation(vo));
		setDOWSortKey(TextbookClassSectionSpecs.convertDaysOfWeekToSortKey(vo));
	}

	public boolean isSaturday() {
		return saturday;
	}

	// Refreshes both derived day fields from a snapshot taken after the new Saturday value is
	// stored. populateClassSection calls this setter last.
	public void setSaturday(boolean saturday) {
		this.saturday = saturday;
		TextbookClassSectionVO vo = getVO();
		setDisplayableDOW(TextbookClassSectionSpecs.convertDaysOfWeekToAbbreviation(vo));
		setDOWSortKey(TextbookClassSectionSpecs.convertDaysOfWeekToSortKey(vo));
	}

	public String getDisplayableDOW() {
		return displayableDOW;
	}

	// Private so the value can only come from the day flags, or from the empty string set in
	// populateClassSection.
	private void setDisplayableDOW(String displayableDOW) {
		this.displayableDOW = displayableDOW;
	}

	public Long getSystemDateID() {
		return systemDateID;
	}

	public void setSystemDateID(Long systemDateID) {
		this.systemDateID = systemDateID;
	}

	public Long getTeacherPatronID() {
		return teacherPatronID;
	}

	public void setTeacherPatronID(Long teacherPatronID) {
		this.teacherPatronID = teacherPatronID;
	}

	public String getSectionCatalogSuffix() {
		return sectionCatalogSuffix;
	}

	// Keeps the leftmost 100 characters, then builds the sort key from that shortened value,
	// capped at 500. For example, a 120-character suffix is stored as its first 100 characters,
	// and the key is derived from those.
	public void setSectionCatalogSuffix(String sectionCatalogSuffix) {
		this.sectionCatalogSuffix = StringHelper.leftMost(sectionCatalogSuffix, 100);
		setSectionCatalogSuffixSortKey(StringHelper.makeSortKey(this.sectionCatalogSuffix, 500));
	}

	public String getSectionCatalogSuffixSortKey() {
		return sectionCatalogSuffixSortKey;
	}

	// Private so the sort key cannot drift from the suffix it is derived from.
	private void setSectionCatalogSuffixSortKey(String sectionCatalogSuffixSortKey) {
		this.sectionCatalogSuffixSortKey = sectionCatalogSuffixSortKey;
	}

	public boolean isDefaultSection() {
		return defaultSection;
	}

	public void setDefaultSection(boolean defaultSection) {
		this.defaultSection = defaultSection;
	}

	public String getDOWSortKey() {
		return DOWSortKey;
	}

	// Private; only the day setters and the populate helpers set the day sort key.
	private void setDOWSortKey(String sortKey) {
		this.DOWSortKey = sortKey;
	}

	public Long getProjectedEnrollment() {
		return projectedEnrollment;
	}

	public void setProjectedEnrollment(Long projectedEnrollment) {
		this.projectedEnrollment = projectedEnrollment;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}
	
	public String getSifSchoolCourseInfoRefId() {
		return sifSchoolCourseInfoRefId;
	}

	public void setSifSchoolCourseInfoRefId(String sifSchoolCourseInfoRefId) {
		this.sifSchoolCourseInfoRefId = sifSchoolCourseInfoRefId;
	}

	public String getSifSectionInfoRefId() {
		return sifSectionInfoRefId;
	}

	public void setSifSectionInfoRefId(String sifSectionInfoRefId) {
		this.sifSectionInfoRefId = sifSectionInfoRefId;
	}

	// Lists every persistent field. createViaSQL includes this text in its error messages.
	public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append( "TextbookClassSection = {" );
        sb.append( ", textbookClassSectionID: " ).append( textbookClassSectionID );
        sb.append( ", textbookClassID: " ).append( textbookClassID );
        sb.append( ", period: " ).append( period );
        sb.append( ", sunday: " ).append( sunday );
        sb.append( ", monday: " ).append( monday );
        sb.append( ", tuesday: " ).append( tuesday );
        sb.append( ", wednesday: " ).append( wednesday );
        sb.append( ", thursday: " ).append( thursday );
        sb.append( ", friday: " ).append( friday );
        sb.append( ", saturday: " ).append( saturday );
        sb.append( ", displayableDOW: " ).append( displayableDOW );
        sb.append( ", systemDateID: " ).append( systemDateID );
        sb.append( ", teacherPatronID: " ).append( teacherPatronID );
        sb.append( ", sectionCatalogSuffix: " ).append( sectionCatalogSuffix );
        sb.append( ", sectionCatalogSuffixSortKey: " ).append( sectionCatalogSuffixSortKey );
        sb.append( ", defaultSection: " ).append( defaultSection );
        sb.append( ", DOWSortKey: " ).append( getDOWSortKey() );
        sb.append( ", projectedEnrollment: ").append( projectedEnrollment);
        sb.append( ", siteID: ").append( siteID);
        sb.append( ", sifSchoolCourseInfoRefId: " ).append(sifSchoolCourseInfoRefId );

        sb.append( ", sifSectionInfoRefId : ").append(sifSectionInfoRefId);

        sb.append( " }" );
        return sb.toString();
    }
}
