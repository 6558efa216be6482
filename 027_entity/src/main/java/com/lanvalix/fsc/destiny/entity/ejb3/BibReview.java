/*
 * Maps the BibReview table as a JPA/Hibernate entity: a rating, comments and an attached file left
 * by a patron on a bib record. The review ID is drawn from a sequence through a cached generator.
 * create copies a BibReviewVO into a new instance and persists it through EJBHelper. Each static
 * finder fills a parameter map whose keys must match the named-query parameters, then runs the
 * named query through EJBHelper.find for one row or findAll for many. Values move to and from a VO
 * through initialize and merge, and a post-remove hook deletes the attached file.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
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
import javax.persistence.PostRemove;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * This class represents the BibReview table.
 */

@NamedQueries(
{ @NamedQuery(name = "BibReview.findBySiteIDAndBibID", query = "FROM BibReview WHERE siteID = :siteID AND bibID = :bibID ORDER BY reviewID"),
		@NamedQuery(name = "BibReview.findByBibIDAndApproved", query = "FROM BibReview WHERE bibID = :bibID AND approved = :approved ORDER BY reviewID"),
		@NamedQuery(name = "BibReview.findByBibID", query = "FROM BibReview WHERE bibID = :bibID ORDER BY reviewID"),
		@NamedQuery(name = "BibReview.findByBibIDAndPatronID", query = "FROM BibReview WHERE bibID = :bibID AND patronID = :patronID ORDER BY reviewID"),
		@NamedQuery(name = "BibReview.findByDcpiRecordGuidAndPatronID", query = "FROM BibReview WHERE dcpiRecordGUID = :dcpiRecordGUID AND patronID = :patronID ORDER BY reviewID"),
		@NamedQuery(name = "BibReview.findByDcpiRecordGuid", query = "FROM BibReview WHERE dcpiRecordGUID = :dcpiRecordGUID ORDER BY reviewID"),
		@NamedQuery(name = "BibReview.findBySiteIDAndApproved", query = "FROM BibReview WHERE siteID = :siteID AND approved = :approved ORDER BY reviewID"),
		@NamedQuery(name = "BibReview.findByBibIDSiteIDAndApproved", query = "FROM BibReview WHERE bibID = :bibID AND siteID = :siteID AND approved = :approved") })
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(
name = "HibernateSequenceCache",
strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
parameters =
{ @Parameter(name = "seqName", value = "sBibReviewID") })
@Table(name = "BibReview")
public class BibReview extends ConsortiumEntity implements Serializable
{
	private static final long serialVersionUID = 1;
	// The logger is built from ConsortiumEntity, so log lines from this class carry the parent
	// class's name.
	private static final DestinyLogger logger = new DestinyLogger(ConsortiumEntity.class.getSimpleName(), ConsortiumEntity.class);

	// Left null by create and filled in by the HibernateSequenceCache generator declared on the
	// class, which reads the sequence named in seqName.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long reviewID;
	private Long siteID;
	private Long bibID;
	private Long patronID;
	private Long editedByPatronID;
	// A primitive, so it defaults to 0 when the VO supplies nothing.
	private int rating;
	private String comments;
	// This name is passed to DigitalResourceSpecs.removeDigitalResourceFile when the entity is
	// removed, while fileDisplayName is only stored.
	private String fileName;
	private String fileDisplayName;
	private Timestamp created;
	// A primitive, so it defaults to false.
	private boolean approved;
	// A second lookup key beside bibID, used by the two dcpiRecordGUID finders.
	private String dcpiRecordGUID;

	/**
	 * <code>create</code> takes values from the passed VO and creates the
	 * entity
	 * 
	 * @param vo
	 *            the <code>BibReviewVO</code> containing the initial values
	 * @return an instance of <code>BibReview</code>
	 * @throws CreateException
	 */
	public static BibReview create(BibReviewVO vo) throws CreateException
	{
		// The VO's reviewID is never copied, so every created row gets a fresh key from the
		// generator.
		BibReview bibReview = new BibReview();
		bibReview.setSiteID(vo.getSiteID());
		bibReview.setBibID(vo.getBibID());
		bibReview.setPatronID(vo.getPatronID());
		bibReview.setRating(vo.getRating());
		bibReview.setComments(vo.getComments());
		bibReview.setApproved(vo.isApproved());
		bibReview.setEditedByPatronID(vo.getEditedByPatronID());
		bibReview.setFileDisplayName(vo.getFileDisplayName());
		bibReview.setFileName(vo.getFileName());
		bibReview.setDcpiRecordGUID(vo.getDcpiRecordGUID());

		// A null creation time in the VO becomes the current time, so created is never null on a
		// row made here.
		if (vo.getCreated() != null)
		{
			bibReview.setCreated(vo.getCreated());
		}
		else
		{
			bibReview.setCreated(TimestampHelper.getNow());
		}

		try
		{
			// The instance returned by EJBHelper.create replaces the local one, and that returned
			// instance is what the caller receives.
			bibReview = EJBHelper.create(bibReview);
		}
		catch (Exception ex)
		{
			// Every failure is turned into a CreateException. The message carries the VO's
			// toString and the full stack trace as text, because only a string is passed on.
			throw new CreateException("Could not create BibReview: " + vo + " -- " + StringHelper.stackTraceToString(ex));
		}

		return bibReview;
	}

	/**
	 * <code>findByPrimaryKey</code> locates the entity by its unique key and
	 * returns it
	 * 
	 * @param pk
	 *            the Long of the primary key of the entity
	 * @return the located entity
	 * @throws FinderException
	 */
	public static BibReview findByPrimaryKey(Long pk) throws FinderException
	{
		// This is a plain key lookup with no named query; failures surface as FinderException from
		// EJBHelper.findByPK.
		return EJBHelper.findByPK(BibReview.class, pk);
	}

	/**
	 * Finds BibReview records that match the input siteID and bibID.
	 * 
	 * @param siteID
	 * @param bibID
	 * @return {Collection<BibReview>} BibReview records.
	 */

	public static Collection<BibReview> findBySiteIDAndBibID(Long siteID, Long bibID)
	{
		// The map keys must be spelled exactly as the :siteID and :bibID parameters in the named
		// query. The query orders its results by reviewID.
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("siteID", siteID);
		vals.put("bibID", bibID);

		return EJBHelper.findAll("BibReview.findBySiteIDAndBibID", vals);
	}

	/**
	 * Finds BibReview records that match the bibID and approved attriubutes.
	 * 
	 * @param bibID
	 * @param approved
	 * @return {Collection<BibReview>} BibReview records.
	 */

	public static Collection<BibReview> findByBibID(Long bibID, Boolean approved)
	{
		// This overload narrows the bibID search to one approval state, for example approved=TRUE
		// to get only approved reviews, ordered by reviewID.
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("bibID", bibID);
		vals.put("approved", approved);

		return EJBHelper.findAll("BibReview.findByBibIDAndApproved", vals);
	}

	/**
	 * 
	 * <code> finds BibReview records that match the input bibID attributes</code>
	 * 
	 * @param bibID
	 * @return <code>Collection<BibReview> </code>
	 */

	public static Collection<BibReview> findByBibID(Long bibID)
	{
		// Returns every review for the bib whatever its approval state.
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("bibID", bibID);

		return EJBHelper.findAll("BibReview.findByBibID", vals);
	}

	/**
	 * Finds a BibReview record that matches an input bibID and the patronID
	 * attriubutes.
	 * 
	 * @param bibID
	 * @param patronID
	 * @return {BibReview} BibReview record.
	 * @throws FinderException
	 */

	public static BibReview findByBibIDAndPatronID(Long bibID, Long patronID) throws FinderException
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("bibID", bibID);
		vals.put("patronID", patronID);

		// Uses the single-result find rather than findAll, so it expects at most one review per
		// bib and patron. What happens when none or several match is decided by EJBHelper.find.
		return EJBHelper.find("BibReview.findByBibIDAndPatronID", vals);
	}

	/**
	 * Finds a BibReview record that matches an input dcpiRecordGUID and the
	 * patronID attriubutes.
	 * 
	 * @param dcpiRecordGUID
	 * @param patronID
	 * @return {BibReview} BibReview record.
	 * @throws FinderException
	 */

	public static BibReview findByDcpiRecordGuidAndPatronID(String dcpiRecordGUID, Long patronID) throws FinderException
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("dcpiRecordGUID", dcpiRecordGUID);
		vals.put("patronID", patronID);

		// Same single-result lookup as findByBibIDAndPatronID, but keyed by dcpiRecordGUID instead
		// of bibID.
		return EJBHelper.find("BibReview.findByDcpiRecordGuidAndPatronID", vals);
	}

	/**
	 * 
	 * <code> finds BibReview records that match the dcpiRecordGUID attributes</code>
	 * 
	 * @param dcpiRecordGUID
	 * @return <code>Collection<BibReview> </code>
	 */
	public static Collection<BibReview> findByDcpiRecordGuid(String dcpiRecordGUID)
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("dcpiRecordGUID", dcpiRecordGUID);

		// Returns all reviews for the GUID in reviewID order, across patrons and approval states.
		return EJBHelper.findAll("BibReview.findByDcpiRecordGuid", vals);
	}

	/**
	 * Finds BibReview records that match the input siteID and approved
	 * attributes.
	 * 
	 * @param siteID
	 * @param approved
	 * @return {Collection<BibReview>} BibReview records.
	 */

	public static Collection<BibReview> findBySiteIDAndApproved(Long siteID, Boolean approved)
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("siteID", siteID);
		vals.put("approved", approved);

		// The results can span many bibs for a site, so they can be large.
		return EJBHelper.findAll("BibReview.findBySiteIDAndApproved", vals);
	}

	/**
	 * Finds BibReview records that match the input bibID, siteID and approved
	 * attributes.
	 * 
	 * @param bibID
	 * @param siteID
	 * @param approved
	 * @return {Collection<BibReview>} BibReview records.
	 */
	public static Collection<BibReview> findByBibIDSiteIDAndApproved(Long bibID, Long siteID, Boolean approved)
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(3);
		vals.put("bibID", bibID);
		vals.put("siteID", siteID);
		vals.put("approved", approved);

		// Unlike the other named queries, this one has no ORDER BY, so the order of the returned
		// collection is not fixed by the query.
		return EJBHelper.findAll("BibReview.findByBibIDSiteIDAndApproved", vals);
	}

	/**
	 * BibReview.postRemove automatically removes the physical file that was
	 * associated with the BibReview once the BibReview is removed.
	 */
	@PostRemove
	private void postRemove()
	{
		// Runs as the JPA @PostRemove callback, after this entity has been removed through the
		// persistence context, and deletes the file stored in fileName.
		logger.logEnter("postRemove");
		logger.debug("Removing file --> " + getFileName());
		DigitalResourceSpecs.removeDigitalResourceFile(getFileName());
		logger.logExit("postRemove");
	}

	/**
	 * Get a BibReviewVO based on the current values of the BibReview.
	 * 
	 * @return BibReviewVO
	 * @throws BaseException
	 */
	public BibReviewVO getBibReviewValue() throws BaseException
	{
		// BibReviewVO is abstract, so the concrete instance comes from EJBHelper.getVO; initialize
		// then copies this entity's values into it.
		BibReviewVO vo = EJBHelper.getVO(BibReviewVO.class);
		vo.initialize(this);

		return vo;
	}

	/**
	 * Set the current values of this BibReview based on the values in the given
	 * BibReviewVO.
	 * 
	 * @param vo
	 *            {BibReviewVO}
	 * @throws BaseException
	 */
	public void setBibReviewValue(BibReviewVO vo) throws BaseException
	{
		// A null VO leaves the entity unchanged. Otherwise the VO's merge writes its values into
		// this entity.
		if (vo != null)
		{
			vo.merge(this);
		}
	}

	public Long getReviewID()
	{
		return reviewID;
	}

	public void setReviewID(Long reviewID)
	{
		this.reviewID = reviewID;
	}

	public Long getSiteID()
	{
		return siteID;
	}

	public void setSiteID(Long siteID)
	{
		this.siteID = siteID;
	}

	public Long getBibID()
	{
		return bibID;
	}

	public void setBibID(Long bibID)
	{
		this.bibID = bibID;
	}

	public Long getPatronID()
	{
		return patronID;
	}

	public void setPatronID(Long patronID)
	{
		this.patronID = patronID;
	}

	public Long getEditedByPatronID()
	{
		return editedByPatronID;
	}

	public void setEditedByPatronID(Long editedByPatronID)
	{
		this.editedByPatronID = editedByPatronID;
	}

	public int getRating()
	{
		return rating;
	}

	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public String getComments()
	{
		return comments;
	}

	public void setComments(String comments)
	{
		this.comments = comments;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileDisplayName()
	{
		return fileDisplayName;
	}

	public void setFileDisplayName(String fileDisplayName)
	{
		this.fileDisplayName = fileDisplayName;
	}

	public Timestamp getCreated()
	{
		return created;
	}

	public void setCreated(Timestamp created)
	{
		this.created = created;
	}

	public boolean isApproved()
	{
		return approved;
	}

	public void setApproved(boolean approved)
	{
		this.approved = approved;
	}

	public Serializable getPK()
	{
		// Returns the same review ID as getPrimaryKey, typed as Serializable.
		return getPrimaryKey();
	}

	public Long getPrimaryKey()
	{
		return getReviewID();
	}

	public void remove() throws RemoveException
	{
		// Deletion is delegated to EJBHelper.delete. The file cleanup lives in postRemove, not
		// here.
		EJBHelper.delete(this);
	}

	@Override
	public int hashCode()
	{
		// reviewID is left out of the hash, so the hash does not change when the generator assigns
		// the key, and rows with identical data but different IDs hash alike. Worked start: with a
		// null context and approved false, the result goes 1, then 31*1+0=31, then
		// 31*31+1237=2198.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getContextName() == null) ? 0 : getContextName().hashCode());
		// The 1231/1237 pair matches Boolean.hashCode for true and false.
		result = prime * result + (approved ? 1231 : 1237);
		result = prime * result + ((bibID == null) ? 0 : bibID.hashCode());
		result = prime * result + ((comments == null) ? 0 : comments.hashCode());
		result = prime * result + ((dcpiRecordGUID == null) ? 0 : dcpiRecordGUID.hashCode());
		result = prime * result + ((created == null) ? 0 : created.hashCode());
		result = prime * result + ((editedByPatronID == null) ? 0 : editedByPatronID.hashCode());
		result = prime * result + ((fileDisplayName == null) ? 0 : fileDisplayName.hashCode());
		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
		result = prime * result + ((patronID == null) ? 0 : patronID.hashCode());
		result = prime * result + rating;
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// instanceof also accepts subclasses of BibReview. The fields of the other object are then
		// read directly.
		if (!(obj instanceof BibReview))
			return false;

		BibReview other = (BibReview) obj;

		// The context names are compared first, null-safely, so reviews from different contexts
		// are never equal even when every column matches.
		if (this.getContextName() == null)
		{
			if (other.getContextName() != null)
			{
				return false;
			}
		}
		else if (!this.getContextName().equals(other.getContextName()))
		{
			return false;
		}
		// The fields compared from here on are the same set that hashCode uses, with reviewID
		// excluded from both, so equal objects always hash the same.
		if (approved != other.approved)
			return false;
		if (bibID == null)
		{
			if (other.bibID != null)
				return false;
		}
		else if (!bibID.equals(other.bibID))
			return false;
		if (comments == null)
		{
			if (other.comments != null)
				return false;
		}
		else if (!comments.equals(other.comments))
			return false;
		if (created == null)
		{
			if (other.created != null)
				return false;
		}
		else if (!created.equals(other.created))
			return false;
		if (editedByPatronID == null)
		{
			if (other.editedByPatronID != null)
				return false;
		}
		else if (!editedByPatronID.equals(other.editedByPatronID))
			return false;
		if (fileDisplayName == null)
		{
			if (other.fileDisplayName != null)
				return false;
		}
		else if (!fileDisplayName.equals(other.fileDisplayName))
			return false;
		if (fileName == null)
		{
			if (other.fileName != null)
				return false;
		}
		else if (!fileName.equals(other.fileName))
			return false;
		if (patronID == null)
		{
			if (other.patronID != null)
				return false;
		}
		else if (!patronID.equals(other.patronID))
			return false;
		if (rating != other.rating)
			return false;
		if (siteID == null)
		{
			if (other.siteID != null)
				return false;
		}
		else if (!siteID.equals(other.siteID))
			return false;
		if (dcpiRecordGUID == null)
		{
			if (other.dcpiRecordGUID != null)
				return false;
		}
		else if (!dcpiRecordGUID.equals(other.dcpiRecordGUID))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		// The string includes reviewID and the raw comments text but not the context name, even
		// though equals uses the context name.
		StringBuilder sb = new StringBuilder();
		sb.append("BibReview = {");
		sb.append(" reviewID: ").append(this.reviewID);
		sb.append(", siteID: ").append(this.siteID);
		sb.append(", bibID: ").append(this.bibID);
		sb.append(", patronID: ").append(this.patronID);
		sb.append(", editedByPatronID: ").append(this.editedByPatronID);
		sb.append(", rating: ").append(this.rating);
		sb.append(", comments: ").append(this.comments);
		sb.append(", fileName: ").append(this.fileName);
		sb.append(", fileDisplayName: ").append(this.fileDisplayName);
		sb.append(", dcpiRecordGUID: ").append(this.dcpiRecordGUID);
		sb.append(", created: ").append(this.created);
		sb.append(", approved: ").append(this.approved);
		sb.append(" } ");

		return sb.toString();
	}

	public String getDcpiRecordGUID()
	{
		return dcpiRecordGUID;
	}

	public void setDcpiRecordGUID(String dcpiRecordGUID)
	{
		this.dcpiRecordGUID = dcpiRecordGUID;
	}
}
