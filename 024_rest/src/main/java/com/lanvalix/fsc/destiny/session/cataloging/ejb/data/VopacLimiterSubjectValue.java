package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * A subject or genre heading of the hits: the heading's ID and its text.
 */
public class VopacLimiterSubjectValue implements Serializable, Comparable<VopacLimiterSubjectValue>
{
    private static final long serialVersionUID = 1L;

    private final Long vopacHeadingID;
    private final String subjectDisplayable;

    public VopacLimiterSubjectValue(Long vopacHeadingID, String subjectDisplayable)
    {
        this.vopacHeadingID = vopacHeadingID;
        this.subjectDisplayable = subjectDisplayable;
    }

    public Long getVopacHeadingID()
    {
        return vopacHeadingID;
    }

    public String getSubjectDisplayable()
    {
        return subjectDisplayable;
    }

    public int compareTo(VopacLimiterSubjectValue o)
    {
        return String.valueOf(subjectDisplayable).compareToIgnoreCase(String.valueOf(o.subjectDisplayable));
    }
}
