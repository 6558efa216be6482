/*
 * Maps a row keyed by a site ID and bib ID pair, held in an embedded SiteBibPK, and provides
 * static create and finder methods that go through EJBHelper. create stamps the creation time
 * before persisting. The finders fill a parameter map whose keys match the named queries'
 * parameters. Before the entity is removed, preRemove invalidates cached QuizData entities,
 * deletes local quiz data linked to this site and bib, invalidates cached Hold and BibReview
 * entities, and then clears a version entry keyed by the bib's BibMaster sha1.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;

import org.hibernate.CallbackException;

/**
 * SiteBib entity bean.
 *
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true, dynamicInsert = true)
@NamedQueries({
		// The parameter names here (bibID, holdTitleGroupID, siteID) are the keys the finder
		// methods put in their maps, so renaming one side alone breaks the match.
		@NamedQuery(name = "SiteBib.findByBibID",
				query = "FROM SiteBib WHERE BibID = :bibID"),
		@NamedQuery(name = "SiteBib.findByHoldTitleGroupID",
				query = "FROM SiteBib WHERE HoldTitleGroupID = :holdTitleGroupID"),
		@NamedQuery(name = "SiteBib.findByPK",
				query = "FROM SiteBib WHERE BibID = :bibID AND SiteID = :siteID"),
})
public class SiteBib extends ConsortiumEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	// The overrides map the embedded key's siteID and bibID to columns of the same names. Putting
	// @Id on a field makes JPA use field access, which is how fields without setters, such as
	// hideFromPatron, are loaded.
	@Id
	@AttributeOverrides( {
		@AttributeOverride(name="siteID", column=@Column(name="siteID") ),
		@AttributeOverride(name="bibID", column=@Column(name="bibID") )
	} )
	private SiteBibPK pk = new SiteBibPK();
	private boolean hideFromPatron;
	private int collectionType;
	private Long mediaCircTypeID;
	private Long availableCount;
	private Long suggestedBibID1;
	private Long suggestedBibID2;
	private Long suggestedBibID3;
	private Long suggestedBibID4;
	private Long suggestedBibID5;
	private Timestamp suggestionsLastUpdated;
	private Timestamp created;
	private Long copyID;
	private Long visibleCopyID;
	
	private Long totalCount;
	private Long totalVisibleCount;
	private Long availableVisibleCount;
	private Long reviewCount;
	private Long reviewTotal;
	private Long lostCount; 
	private Long lostVisibleCount;
	private Long holdTitleGroupID;
	  
	// JPA needs this no-arg constructor; it keeps the field initializer's empty key, so setSiteID
	// and setBibID have an object to write into.
	public SiteBib()
	{
		super();
	}

	// Used by create to seed the key, replacing the empty key from the field initializer.
	private SiteBib(Long siteID, Long bibID)
	{
		pk = new SiteBibPK(siteID, bibID);
	}

	public static final SiteBib create(Long siteID, Long bibID) throws BaseException
	{
		SiteBib sb = new SiteBib(siteID, bibID);
		
		try {
			// The creation time is set before EJBHelper.create so it goes into the insert; with
			// dynamicInsert, columns left null are omitted from the generated insert.
			sb.setCreated(TimestampHelper.getNow());
			// Keep the instance EJBHelper.create returns, since that is what callers get back. If
			// it throws, sb is still the unsaved instance, and its toString fills the error
			// message.
			sb = EJBHelper.create(sb);
		}
		catch (BaseException ex) {
			throw new BaseException("Error creating " + sb, ex);
		}
		
		return sb;
	}

	@SuppressWarnings("unchecked")
	public static Collection<SiteBib> findByBibID(Long bibID) {
		final int initialCapacity = 1;
		HashMap<String, Object> vals = new HashMap<String, Object>(initialCapacity);
		vals.put("bibID", bibID);
	
		// Matches on bib ID alone; since the key is site plus bib, this gives at most one row per
		// site holding the bib.
		return EJBHelper.findAll("SiteBib.findByBibID", vals);
	}
	
	@SuppressWarnings("unchecked")
	public static Collection<SiteBib> findByHoldTitleGroupID(Long holdTitleGroupID) {
		final int initialCapacity = 1;
		HashMap<String, Object> vals = new HashMap<String, Object>(initialCapacity);
		vals.put("holdTitleGroupID", holdTitleGroupID);
	
		// Matches every row sharing the group ID, across sites and bibs.
		return EJBHelper.findAll("SiteBib.findByHoldTitleGroupID", vals);
	}

	/** Delete local QuizData (via QuizBibMasterJoin join) for this SiteBib,
	 * invalidating the cached QuizData, Hold and BibReview entities.
	 */
	@PreRemove
	protected void preRemove() {
		// These are declared outside the try so the finally block can close whatever was opened,
		// even when a step fails midway.
		Connection conn = null;
		Statement stmt = null;
	
		// sql holds the last statement built, so the SQLException message reports the statement
		// being run.
		String sql = null;
		try {
			conn = new PooledConnection();
			try {
				// This select must run before the delete below, because it finds quiz IDs through
				// the quizdata rows; after the delete it would match nothing and those cached
				// entries would not be invalidated. For example, site 7 and bib 42 select the
				// local quizzes joined to both.
				sql = "SELECT qd.quizID\r\n" + 
						"FROM quizdata qd, quizbibmasterjoin qbj, QuizSiteJoin qsj\r\n" + 
						"WHERE qd.quizid = qbj.quizID\r\n" + 
						"AND qd.quizid = qsj.quizID\r\n" + 
						"AND qsj.siteid = "+pk.getSiteID()+"\r\n" + 
						"AND qbj.bibid = "+pk.getBibID()+"\r\n" + 
						"AND qd.localQuiz = 1\r\n"; 
				EJBHelper.invalidateEntityCache(conn, QuizData.class, sql);
			}
			catch (BaseException ex) {
				// CallbackException is unchecked, so it passes through the outer catches, which
				// take only SQLException and BaseException; the finally still runs.
				throw new CallbackException( "Error invalidating cache on quizdata (siteID: " + pk.getSiteID() + " bibID: " + pk.getBibID() + ")", ex);
			}
	
			// Deletes only local quizzes tied to this bib through QuizBibMasterJoin and to this
			// site through QuizSiteJoin, the same rows the earlier select found.
			sql = "DELETE FROM QuizData\r\n" +
					"WHERE EXISTS (\r\n" +
					"   SELECT *\r\n" +
					"   FROM QuizBibMasterJoin qbj\r\n" +
					"   JOIN QuizSiteJoin qsj ON qsj.QuizID = qbj.QuizID\r\n" +
					"   WHERE qbj.QuizID = QuizData.QuizID\r\n" +
					"   AND qbj.BibID = "+pk.getBibID()+"\r\n" +
					"   AND qsj.SiteID = "+pk.getSiteID()+"\r\n" +
					") AND QuizData.localQuiz = 1\r\n";
		
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
		
			try {
				// Hold entries are invalidated for this bib at every site; BibReview entries only
				// for this site and bib.
				EJBHelper.invalidateEntityCache(conn, Hold.class, "SELECT HoldID FROM Hold WHERE BibID = " + pk.getBibID());
				EJBHelper.invalidateEntityCache(conn, BibReview.class, "SELECT ReviewID FROM BibReview WHERE SiteID = " + pk.getSiteID() + " AND BibID = " + pk.getBibID());
			}
			catch (BaseException ex) {
				throw new EJBException( "Error invalidating cache on holds (bibID: " + pk.getBibID() + ")", ex);
			}			
		}
		catch (SQLException ex) {
			throw new CallbackException("Error deleting quiz data, sql = <" + sql + ">", ex);
		}
		catch (BaseException ex) {
			// Only new PooledConnection can reach this catch: the other BaseException sources have
			// their own catches, and the JDBC calls throw SQLException.
			throw new CallbackException("Error getting pooled connection when deleting sitebib (siteID: " + pk.getSiteID() + " bibID: " + pk.getBibID() + ")", ex);
		}
		finally {
			// Runs on every exit from the block above, including the unchecked exceptions raised
			// by the inner catches.
			DbUtilCommon.closeNoThrow(null, stmt, conn);
		}
	
		// This runs after the connection is closed and does its own lookup; a missing BibMaster is
		// ignored so the removal still goes ahead.
		try {
			BibMaster bm = BibMaster.findByPrimaryKey(getBibID());
			UniversalDiscoveryMcFeelyVersionHelper.clearMarcSiteInfoVersion(bm.sha1);
		} catch (FinderException fe) {
			// eat bm not found
		}
	}

	public static SiteBib findByNewPrimaryKey(Long siteID, Long bibID) throws FinderException
	{
		// Builds a fresh key from the two IDs and delegates to findByPrimaryKey.
		return findByPrimaryKey(new SiteBibPK(siteID, bibID));
	}

	public static SiteBib findByPrimaryKey(SiteBibPK pk) throws FinderException
	{
		return (SiteBib) EJBHelper.findByPK(SiteBib.class, pk);
	}

	public int getCollectionType() {
		return collectionType;
	}

	protected void setCollectionType(int collectionType) { }

	public Long getSiteID() {
		return pk.getSiteID();
	}

	public void setSiteID(Long siteID)
	{
		// Writes directly into the key object's public field, which changes the key getPK reports.
		pk.siteID = siteID;
	}

	public Long getBibID() {
		return pk.getBibID();
	}
   
	public void setBibID(Long bibID) {
		pk.bibID = bibID;
	}

	public Timestamp getCreated() {
		return created;
	}
	
	public void setCreated(Timestamp created) {
		this.created = created;
	}

	public boolean isHideFromPatron() {
		return hideFromPatron;
	}

	public Long getMediaCircTypeID() {
		return mediaCircTypeID;
	}

	public void setMediaCircTypeID(Long mediaCircTypeID) {
		this.mediaCircTypeID = mediaCircTypeID;
	}

	public Long getAvailableCount() {
		return availableCount;
	}

	public Long getSuggestedBibID1() {
		return suggestedBibID1;
	}

	public void setSuggestedBibID1(Long suggestedBibID1) {
		this.suggestedBibID1 = suggestedBibID1;
	}

	public Long getSuggestedBibID2() {
		return suggestedBibID2;
	}

	public void setSuggestedBibID2(Long suggestedBibID2) {
		this.suggestedBibID2 = suggestedBibID2;
	}

	public Long getSuggestedBibID3() {
		return suggestedBibID3;
	}

	public void setSuggestedBibID3(Long suggestedBibID3) {
		this.suggestedBibID3 = suggestedBibID3;
	}

	public Long getSuggestedBibID4() {
		return suggestedBibID4;
	}

	public void setSuggestedBibID4(Long suggestedBibID4) {
		this.suggestedBibID4 = suggestedBibID4;
	}

	public Long getSuggestedBibID5() {
		return suggestedBibID5;
	}

	public void setSuggestedBibID5(Long suggestedBibID5) {
		this.suggestedBibID5 = suggestedBibID5;
	}

	public Timestamp getSuggestionsLastUpdated() {
		return suggestionsLastUpdated;
	}

	public void setSuggestionsLastUpdated(Timestamp suggestionsLastUpdated) {
		this.suggestionsLastUpdated = suggestionsLastUpdated;
	}

	/** Get unique PrimaryKey for this SiteBib.
	 *
	 */
	public Serializable getPK() {
		// Returns the entity's own key object rather than a copy, so changes made to it alter this
		// entity's key.
		return pk;
	}

	public Long getCopyID() {
		return copyID;
	}

	public void setCopyID (Long copyID) {
		this.copyID = copyID;
	}
	
	public Long getVisibleCopyID() {
		return visibleCopyID;
	}
	
	public void setVisibleCopyID(Long visibleCopyID) {
		this.visibleCopyID = visibleCopyID;
	}
	
	public Long getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Long totalCount) {
		this.totalCount = totalCount;
	}
	public Long getTotalVisibleCount() {
		return totalVisibleCount;
	}
	public void setTotalVisibleCount(Long totalVisibleCount) {
		this.totalVisibleCount = totalVisibleCount;
	}
	public Long getAvailableVisibleCount() {
		return availableVisibleCount;
	}
	public void setAvailableVisibleCount(Long availableVisibleCount) {
		this.availableVisibleCount = availableVisibleCount;
	}
	public Long getReviewCount() {
		return reviewCount;
	}
	public void setReviewCount(Long reviewCount) {
		this.reviewCount = reviewCount;
	}
	public Long getReviewTotal() {
		return reviewTotal;
	}
	public void setReviewTotal(Long reviewTotal) {
		this.reviewTotal = reviewTotal;
	}

	public void setAvailableCount(Long availableCount) {
		this.availableCount = availableCount;
	}

	@Override
	public String toString() {
		// Lists every instance field; create puts this text in its error message.
		StringBuilder sb = new StringBuilder();
		
		sb.append("SiteBib = {");
		sb.append(" pk: ").append(pk).append(",");
		sb.append(" hideFromPatron: ").append(hideFromPatron).append(","); 
		sb.append(" collectionType: ").append(collectionType).append(",");
		sb.append(" mediaCircTypeID: ").append(mediaCircTypeID).append(",");
		sb.append(" availableCount: ").append(availableCount).append(",");
		sb.append(" suggestedBibID1: ").append(suggestedBibID1).append(",");
		sb.append(" suggestedBibID2: ").append(suggestedBibID2).append(","); 
		sb.append(" suggestedBibID3: ").append(suggestedBibID3).append(",");
		sb.append(" suggestedBibID4: ").append(suggestedBibID4).append(",");
		sb.append(" suggestedBibID5: ").append(suggestedBibID5).append(",");
		sb.append(" suggestionsLastUpdated: ").append(suggestionsLastUpdated).append(",");
		sb.append(" created: ").append(created).append(",");
		sb.append(" copyID: ").append(copyID).append(",");
		sb.append(" visibleCopyID: ").append(visibleCopyID).append(",");
		sb.append(" totalCount: ").append(totalCount).append(",");
		sb.append(" totalVisibleCount: ").append(totalVisibleCount).append(",");
		sb.append(" availableVisibleCount: ").append(availableVisibleCount).append(",");
		sb.append(" reviewCount: ").append(reviewCount).append(",");
		sb.append(" reviewTotal: ").append(reviewTotal).append(",");
		sb.append(" lostCount: ").append(lostCount).append(",");
		sb.append(" lostVisibleCount: ").append(lostVisibleCount).append(",");
		sb.append(" holdTitleGroupID: ").append(holdTitleGroupID);
		sb.append(" }");
		
		return sb.toString();
	}

	public Long getLostCount() {
		return lostCount;
	}

	public void setLostCount(Long lostCount) {
		this.lostCount = lostCount;
	}

	public Long getLostVisibleCount() {
		return lostVisibleCount;
	}

	public void setLostVisibleCount(Long lostVisibleCount) {
		this.lostVisibleCount = lostVisibleCount;
	}

	public Long getHoldTitleGroupID() {
		return holdTitleGroupID;
	}

	public void setHoldTitleGroupID(Long holdTitleGroupID) {
		this.holdTitleGroupID = holdTitleGroupID;
	}
}
