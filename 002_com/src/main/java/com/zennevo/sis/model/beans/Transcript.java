package com.zennevo.sis.model.beans;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;

/**
 * A course that a student took or is taking.
 */
public class Transcript extends X2BaseBean {

    private final SchoolCourse m_schoolCourse;
    private final Double m_totalCredit;

    /**
     * Instantiates a new transcript.
     *
     * @param oid String
     * @param schoolCourse SchoolCourse
     * @param totalCredit Double, the credit earned; null while the course is in progress
     */
    public Transcript(String oid, SchoolCourse schoolCourse, Double totalCredit) {
        super(oid);
        m_schoolCourse = schoolCourse;
        m_totalCredit = totalCredit;
    }

    /**
     * Gets the school course.
     *
     * @return SchoolCourse
     */
    public SchoolCourse getSchoolCourse() {
        return m_schoolCourse;
    }

    /**
     * Gets the credit earned, null while the course is in progress.
     *
     * @return Double
     */
    public Double getTotalCredit() {
        return m_totalCredit;
    }
}
