package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Abuse report stored in table ReportAbuse, with ids from the sReportAbuseID sequence. The entity
 * is cached in Hibernate's second-level cache with TRANSACTIONAL concurrency and in the MEDIUM
 * entity cache.
 */
@NamedQueries( {})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sReportAbuseID") })
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.MEDIUM)
@Table(name = "ReportAbuse")
public class ReportAbuse extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long abuseID;

	private Long siteID;

	private Long userID;

	private Long conversationID;

	private Long recommendationID;

	private String comment;

	private Timestamp created;

	/**
	 * Static factory method for creating new ReportAbuse classes.
	 * 
	 * @param vo
	 *            containing field values.
	 * @return ReportAbuse
	 * @throws CreateException
	 */
	public static ReportAbuse create(final ReportAbuseVO vo) throws CreateException {

	    // All field values come from vo.merge, and created gets no default here. merge runs inside
	    // the try, so its failures are also rethrown as CreateException.
	    ReportAbuse abuse = new ReportAbuse();

		try {
		    vo.merge(abuse);
			abuse = EJBHelper.create(abuse);
			return abuse;
		} catch (final Exception ex) {
			throw new CreateException("Unable to create ReportAbuse.\r\n" + StringHelper.stackTraceToString(ex));
		}
	}

	/**
	 * Deletes this ReportAbuse.
	 * 
	 * @throws RemoveException
	 */
	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}

	/**
	 * Gets the VO class for the ReportAbuse.
	 * 
	 * @return ReportAbuseVO
	 */
	public ReportAbuseVO getReportAbuseVO() throws BaseException {
		final ReportAbuseVO vo = (ReportAbuseVO) EJBHelper.getVO(ReportAbuseVO.class);
		vo.initialize(this);
		return vo;
	}

	/**
	 * Non-validating set method for VO class.
	 * 
	 * @param vo
	 */
	public void setReportAbuseVO(final ReportAbuseVO vo) throws BaseException {
		// vo must not be null. The merged values are written at once through EJBHelper.update
		// rather than waiting for a later flush.
		vo.merge(this);
        EJBHelper.update(this);
	}

	/**
	 * Finder for Primary Key.
	 * 
	 * @param abuseID
	 * @return ReportAbuse
	 * @throws FinderException
	 */
	public static ReportAbuse findByPrimaryKey(final Long abuseID) throws FinderException {
		return (ReportAbuse) EJBHelper.findByPK(ReportAbuse.class, abuseID);
	}

	// Built from all seven fields, including abuseID, so the hash changes when the id is assigned
	// or any field is set. Do not keep instances in hash-based collections across such changes.
	public int hashCode() {

		int result = 1;
		final int prime = 32;

		result = prime * result + ((null == abuseID) ? 0 : abuseID.hashCode());
		result = prime * result + ((null == siteID) ? 0 : siteID.hashCode());
		result = prime * result + ((null == userID) ? 0 : userID.hashCode());
		result = prime * result + ((null == conversationID) ? 0 : conversationID.hashCode());
		result = prime * result + ((null == recommendationID) ? 0 : recommendationID.hashCode());
		result = prime * result + ((null == comment) ? 0 : comment.hashCode());
		result = prime * result + ((null == created) ? 0 : created.hashCode());

		return result;
	}

	// Compares the same seven fields as hashCode so the two stay consistent. instanceof accepts
	// subclasses as well as ReportAbuse itself.
	public boolean equals(final Object obj) {

		if (this == obj) return true;

		if (obj == null) return false;

		if (!(obj instanceof ReportAbuse)) return false;
		final ReportAbuse dcc = (ReportAbuse) obj;

		if (!ObjectHelper.equals(abuseID, dcc.abuseID)) return false;

		if (!ObjectHelper.equals(siteID, dcc.siteID)) return false;

		if (!ObjectHelper.equals(userID, dcc.userID)) return false;
		
		if (!ObjectHelper.equals(conversationID, dcc.conversationID)) return false;

		if (!ObjectHelper.equals(recommendationID, dcc.recommendationID)) return false;
		
		if (!ObjectHelper.equals(comment, dcc.comment)) return false;
		
		if (!ObjectHelper.equals(created, dcc.created)) return false;

		return true;
	}

	// Delegates through getPrimaryKey, so both return abuseID.
	public Serializable getPK() {
		return getPrimaryKey();
	}

	/**
	 * Gets the primary key for the ReportAbuse.
	 * 
	 * @return the abuseID
	 */
	public Long getPrimaryKey() {
		return getAbuseID();
	}

	/**
	 * Gets the abuseID property.
	 * 
	 */
	public Long getAbuseID() {
		return abuseID;
	}

	/**
	 * Sets the abuseID property.
	 * 
	 */
	public void setAbuseID(Long abuseID) {
		this.abuseID = abuseID;
	}

	/**
	 * Gets the siteID property.
	 * 
	 */
	public Long getSiteID() {
		return siteID;
	}

	/**
	 * Sets the siteID property.
	 * 
	 */
	public void setSiteID(final Long siteID) {
		this.siteID = siteID;
	}

	/**
	 * Gets the userID property.
	 * 
	 */
	public Long getUserID() {
		return userID;
	}

	/**
	 * Sets the userID property.
	 * 
	 */
	public void setUserID(final Long userID) {
		this.userID = userID;
	}

	/**
	 * Gets the conversationID property.
	 * 
	 */
	public Long getConversationID() {
		return conversationID;
	}

	/**
	 * Sets the conversationID property.
	 * 
	 */
	public void setConversationID(final Long conversationID) {
		this.conversationID = conversationID;
	}

	/**
	 * Gets the recommendationID property.
	 * 
	 */
	public Long getRecommendationID() {
		return recommendationID;
	}

	/**
	 * Sets the recommendationID property.
	 * 
	 */
	public void setRecommendationID(final Long recommendationID) {
		this.recommendationID = recommendationID;
	}

	/**
	 * Gets the comment property.
	 * 
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Sets the comment property, keeping at most the first 2048 characters.
	 * 
	 */
	public void setComment(String comment) {
		if (comment != null) {
			comment = StringHelper.leftMost(comment, 2048);
		}
		this.comment = comment;
	}

	/**
	 * Gets the created property.
	 * 
	 */
	public Timestamp getCreated() {
		return created;
	}

	/**
	 * Sets the created property.
	 * 
	 */
	public void setCreated(final Timestamp created) {
		this.created = created;
	}

}
