package com.zennevo.sis.model.beans;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;

/**
 * A course that a school offers.
 */
public class SchoolCourse extends X2BaseBean {

    private final double m_credit;

    /**
     * Instantiates a new school course.
     *
     * @param oid String, also the course number
     * @param credit double, the credit the course gives when completed
     */
    public SchoolCourse(String oid, double credit) {
        super(oid);
        m_credit = credit;
    }

    /**
     * Gets the credit the course gives when completed.
     *
     * @return double
     */
    public double getCredit() {
        return m_credit;
    }
}
