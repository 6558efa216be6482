/*
 * Abstract value-object contract for Recommendation, with getters and setters matching each entity
 * field plus two hooks. initialize is called with an entity before a VO is handed out by
 * Recommendation.getRecommendationValue. merge is called to apply a VO to an entity. Instances
 * come from EJBHelper.getVO, not from a constructor here.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class RecommendationVO implements EntityVO, Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void initialize(final Recommendation rec) throws BaseException;

    public abstract void merge(final Recommendation rec) throws BaseException;

    /**
     * Does the same EJBHelper lookup as Recommendation.getRecommendationValue but skips
     * initialize, so the fields hold whatever the implementation starts with.
     */
    public static RecommendationVO getInstance() {
        return (RecommendationVO) EJBHelper.getVO(RecommendationVO.class);
    }

	public abstract Long getRecommendationID();

	public abstract void setRecommendationID(final Long recommendationID);

	public abstract Long getBibID();

	public abstract void setBibID(final Long bibID);

	public abstract Long getFromPatronID();

	public abstract void setFromPatronID(final Long fromPatronID);

	public abstract Long getToPatronID();

	public abstract void setToPatronID(final Long toPatronID);

	/**
	 * A primitive, so Recommendation.create always has a value to copy.
	 */
	public abstract boolean isApproved();

	public abstract void setApproved(final boolean approved);

	public abstract Long getEditedByPatronID();

	public abstract void setEditedByPatronID(final Long editedByPatronID);

	public abstract String getComments();

	public abstract void setComments(final String comments);

	/**
	 * Can return null, in which case Recommendation.create uses the current time.
	 */
	public abstract Timestamp getDateAdded();

	public abstract void setDateAdded(final Timestamp dateAdded);

    public abstract Boolean getHidden();

    public abstract void setHidden(final Boolean hidden);

	/**
	 * Built only from the abstract getters, so it shows whatever the concrete subclass stores.
	 */
	public String toString() {
	    final StringBuilder sb = new StringBuilder(200);
        sb.append("RecommendationVO = {");
        sb.append(" recommendationID: ").append(getRecommendationID());
        sb.append(", bibID: ").append(getBibID());
        sb.append(", fromPatronID: ").append(getFromPatronID());
        sb.append(", toPatronID: ").append(getToPatronID());
        sb.append(", approved: ").append(isApproved());
        sb.append(", editedByPatronID: ").append(getEditedByPatronID());
        sb.append(", comments: ").append(getComments());
        sb.append(", dateAdded: ").append(getDateAdded());
        sb.append(", hidden: ").append(getHidden());
        sb.append(" }");
        return sb.toString();
	}

}
