/*
 * Persistent record that ties a bibID to a sending patron (fromPatronID) and a receiving patron
 * (toPatronID), along with an approved flag, the editing patron, comments, a hidden flag and the
 * date it was added. New rows are made only through create, which copies every field from a
 * RecommendationVO, fills in the current time when the VO has no date, and passes the object to
 * EJBHelper.create. Lookups go either through the single named query on fromPatronID or through
 * native SQL strings that join Bibmaster to sort by title. getRecommendationValue and
 * setRecommendationValue pass state between this entity and a VO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Keys come from the HibernateSequenceCache generator reading the sRecommendationID sequence, and
 * dynamicUpdate makes Hibernate put only changed columns in each UPDATE.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sRecommendationID") })
@NamedQueries( { @NamedQuery(
    name = "Recommendation.findByFromPatronID",
    query = "FROM Recommendation WHERE fromPatronID = :fromPatronID ORDER BY recommendationID") })
public class Recommendation extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

    // Filled in by the generator when the entity is persisted, so it stays null on an object that
    // create has not yet stored.
    @Id
	@GeneratedValue(generator = "HibernateSequenceCache")
    private Long recommendationID;

	private Long bibID;

	private Long fromPatronID;

	private Long toPatronID;

	// A primitive, so it is never null and defaults to false; create copies vo.isApproved() into
	// it directly.
	private boolean approved;

	private Long editedByPatronID;

	private String comments;

    // create always sets this, either from the VO or from the current time, so rows stored through
    // create have a date.
    private Timestamp dateAdded;

    // A Boolean rather than a primitive, so it can hold null; create copies vo.getHidden() as it
    // is, null included.
    private Boolean hidden;

	/**
	 * Static factory method for creating new Recommendation classes.
	 * 
	 * @param vo RecommendationVO with fields set accordingly.
	 * @return Recommendation
	 * @throws CreateException
	 */
    public static Recommendation create(final RecommendationVO vo) throws CreateException {

		Recommendation rec = new Recommendation();
		rec.setBibID(vo.getBibID());
		rec.setToPatronID(vo.getToPatronID());
		rec.setFromPatronID(vo.getFromPatronID());
		rec.setComments(vo.getComments());
		rec.setApproved(vo.isApproved());
		rec.setEditedByPatronID(vo.getEditedByPatronID());
		rec.setHidden(vo.getHidden());
		// A VO with no dateAdded gets the current time, so a caller can leave the date unset and
		// still have it recorded.
		if (null != vo.getDateAdded()) {
			rec.setDateAdded(vo.getDateAdded());
		}
		else {
		    rec.setDateAdded(TimestampHelper.getNow());
        }

        try {
            // The local reference is replaced with what EJBHelper.create returns, and that object
            // is what the caller receives.
            rec = EJBHelper.create(rec);
            return rec;
        }
        catch (final Exception ex) {
            // Any failure comes back as a CreateException whose message holds this object's
            // toString (with no key yet) and the cause's stack trace as text.
            throw new CreateException("Error creating " + rec + " -- " + StringHelper.stackTraceToString(ex));
        }
	}

	/**
	 * Finder for the primary key.
	 * 
	 * @param recommendationID
	 * @return Recommendation
	 * @throws FinderException
	 */
    public static Recommendation findByPrimaryKey(final Long recommendationID) throws FinderException {
        // The generic lookup result is cast, so the key must belong to a Recommendation row.
        return (Recommendation) EJBHelper.findByPK(Recommendation.class, recommendationID);
	}
	
    /**
     * Finds the Recommendations made by the given patron.
     * 
     * @param fromPatronID
     * @return Collection
     */
    public static Collection<Recommendation> findByFromPatronID(final Long fromPatronID) {
        // The map key has to match the :fromPatronID parameter name in the named query.
        final HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("fromPatronID", fromPatronID);
        return EJBHelper.findAll("Recommendation.findByFromPatronID", vals);
    }

	public static Collection<Recommendation> findByToPatronID(final Long patronID) {
	    // The patron ID is written into the SQL text, and a null ID becomes the word null. The
	    // INNER JOIN leaves out any recommendation whose bibID has no Bibmaster row. Rows are
	    // sorted newest dateAdded first, then by title sort key ascending, then by higher
	    // recommendationID first. For example, two rows with the same date and titles sorting "A…"
	    // and "B…" come back A first.
	    final String sql = new StringBuilder()
	    .append(" SELECT ").append(EJBHelper.getSelectColumnsString("Recommendation", "r"))
        .append(" FROM Recommendation r ")
        .append(" INNER JOIN Bibmaster b ON r.bibID = b.bibID ")
	    .append(" WHERE r.toPatronID =  ").append(patronID)
        .append(" ORDER BY r.dateAdded DESC, b.TitleSortKey ASC, recommendationID DESC")
	    .toString();
	    // Uses the overload that takes raw SQL and an entity class, unlike the named-query lookup
	    // above. The column list comes from getSelectColumnsString with the alias r.
	    return EJBHelper.findAll(sql, Recommendation.class);
	}
	
    // Same query and ordering as findByToPatronID, narrowed to one bibID.
    public static Collection<Recommendation> findByToPatronIDAndBibID(final Long patronID, final Long bibID) {
        final String sql = new StringBuilder()
        .append(" SELECT ").append(EJBHelper.getSelectColumnsString("Recommendation", "r"))
        .append(" FROM Recommendation r ")
        .append(" INNER JOIN Bibmaster b ON r.bibID = b.bibID ")
        .append(" WHERE r.toPatronID =  ").append(patronID)
        .append(" AND r.bibID =  ").append(bibID)
        .append(" ORDER BY r.dateAdded DESC, b.TitleSortKey ASC, recommendationID DESC").toString();
        return EJBHelper.findAll(sql, Recommendation.class);
    }

    // Narrows to a single sender, receiver and bib. The sort order still applies because more than
    // one row can match.
    public static Collection<Recommendation> findByFromPatronIDToPatronIDAndBibID(final Long fromPatronID, final Long toPatronID, final Long bibID) {
        final String sql = new StringBuilder()
        .append(" SELECT ").append(EJBHelper.getSelectColumnsString("Recommendation", "r"))
        .append(" FROM Recommendation r ")
        .append(" INNER JOIN Bibmaster b ON r.bibID = b.bibID ")
        .append(" WHERE r.toPatronID =  ").append(toPatronID)
        .append(" AND r.fromPatronID =  ").append(fromPatronID)
        .append(" AND r.bibID =  ").append(bibID)
        .append(" ORDER BY r.dateAdded DESC, b.TitleSortKey ASC, recommendationID DESC").toString();
        return EJBHelper.findAll(sql, Recommendation.class);
    }
    
	/**
	 * Deletes this Recommendation.
	 * 
	 * @throws RemoveException
	 */
	public void remove() throws RemoveException {
        // Removal is passed to EJBHelper for this instance. This entity has no cascade logic of
        // its own.
        EJBHelper.delete(this);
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
	private void setRecommendationID(final Long recommendationID) {
		this.recommendationID = recommendationID;
	}

	/**
	 * Gets the bibID property.
	 * 
	 */
	public Long getBibID() {
		return bibID;
	}

	/**
	 * Sets the bibID property.
	 * 
	 */
	public void setBibID(final Long bibID) {
		this.bibID = bibID;
	}

	/**
	 * Gets the fromPatronID property.
	 * 
	 */
	public Long getFromPatronID() {
		return fromPatronID;
	}

	/**
	 * Sets the fromPatronID property.
	 * 
	 */
	public void setFromPatronID(final Long fromPatronID) {
		this.fromPatronID = fromPatronID;
	}

	/**
	 * Gets the toPatronID property.
	 * 
	 */
	public Long getToPatronID() {
		return toPatronID;
	}

	/**
	 * Sets the toPatronID property.
	 * 
	 */
	public void setToPatronID(final Long toPatronID) {
		this.toPatronID = toPatronID;
	}

	/**
	 * Gets the approved property.
	 * 
	 */
	public boolean isApproved() {
		return approved;
	}

	/**
	 * Sets the approved property.
	 * 
	 */
	public void setApproved(final boolean approved) {
		this.approved = approved;
	}

	/**
	 * Gets the editedByPatronID property.
	 * 
	 */
	public Long getEditedByPatronID() {
		return editedByPatronID;
	}

	/**
	 * Sets the editedByPatronID property.
	 * 
	 */
	public void setEditedByPatronID(final Long editedByPatronID) {
		this.editedByPatronID = editedByPatronID;
	}

	/**
	 * Gets the comments property.
	 * 
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * Sets the comments property.
	 * 
	 */
	public void setComments(final String comments) {
		this.comments = comments;
	}

	/**
	 * Gets the dateAdded property.
	 * 
	 */
	public Timestamp getDateAdded() {
		return dateAdded;
	}

	/**
	 * Sets the dateAdded property.
	 * 
	 */
	public void setDateAdded(final Timestamp dateAdded) {
		this.dateAdded = dateAdded;
	}

	/**
	 * Gets the VO class for the Recommendation.
	 * 
	 * @return RecommendationVO
	 */
	public RecommendationVO getRecommendationValue() throws BaseException {
	    // Gets a VO implementation from EJBHelper, then has it read this entity through initialize
	    // before returning it.
	    final RecommendationVO vo = (RecommendationVO) EJBHelper.getVO(RecommendationVO.class);
	    vo.initialize(this);
		return vo;
	}

	/**
	 * Non-validating set method for VO class.
	 * 
	 * @param vo
	 */
	public void setRecommendationValue(final RecommendationVO vo) throws BaseException {
	    // A null VO is ignored. Otherwise the VO applies itself to this entity through merge. No
	    // persistence call is made here.
	    if (null != vo) {
	        vo.merge(this);
		}
	}

	/**
	 * Gets the Primary Key for the Recommendation.
	 * 
	 * @return the recommendationID
	 */
	public Serializable getPK() {
		// Returns the generated key, which is null until the entity has been stored.
		return getRecommendationID();
	}

	// Lists every field including hidden. create puts this text in its error message.
	public String toString() {
		final StringBuilder sb = new StringBuilder(200);
        sb.append("Recommendation = {");
		sb.append(" recommendationID: ").append(recommendationID);
		sb.append(", bibID: ").append(bibID);
		sb.append(", fromPatronID: ").append(fromPatronID);
		sb.append(", toPatronID: ").append(toPatronID);
		sb.append(", approved: ").append(approved);
		sb.append(", editedByPatronID: ").append(editedByPatronID);
		sb.append(", comments: ").append(comments);
        sb.append(", dateAdded: ").append(dateAdded);
        sb.append(", hidden: ").append(hidden);
        sb.append(" }");
		return sb.toString();
	}

    /**
     * @return the hidden
     */
    public Boolean getHidden() {
        return hidden;
    }

    /**
     * @param hidden the hidden to set
     */
    public void setHidden(final Boolean hidden) {
        this.hidden = hidden;
    }

}
