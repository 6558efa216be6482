/*
 * Describes an abuse report as an abstract, serializable value object. It holds the report's ID,
 * site, user, conversation, recommendation, comment text and creation timestamp. Callers obtain a
 * concrete instance through getInstance, then pass a ReportAbuse entity bean to initialize or
 * merge, both of which may throw BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class ReportAbuseVO implements EntityVO, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Asks EJBHelper for the object registered for ReportAbuseVO.class and casts it, so a wrong
     * registration fails here with ClassCastException.
     */
    public static ReportAbuseVO getInstance() {
        return (ReportAbuseVO) EJBHelper.getVO(ReportAbuseVO.class);
    }

    public abstract void initialize(final ReportAbuse bean) throws BaseException;

    public abstract void merge(final ReportAbuse bean) throws BaseException;

    public abstract Long getAbuseID();
    public abstract void setAbuseID(Long abuseID);

    public abstract Long getSiteID();
    public abstract void setSiteID(Long siteID);

    public abstract Long getUserID();
    public abstract void setUserID(Long userID);

    public abstract Long getConversationID();
    public abstract void setConversationID(Long conversationID);

    public abstract Long getRecommendationID();
    public abstract void setRecommendationID(Long recommendationID);

    public abstract String getComment();
    public abstract void setComment(String comment);

    public abstract Timestamp getCreated();
    public abstract void setCreated(Timestamp created);

}
