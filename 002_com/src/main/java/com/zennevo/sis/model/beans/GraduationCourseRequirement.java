package com.zennevo.sis.model.beans;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;

/**
 * A course that counts for a graduation requirement.
 */
public class GraduationCourseRequirement extends X2BaseBean {

    private final SchoolCourse m_course;

    /**
     * Instantiates a new course requirement.
     *
     * @param oid String
     * @param course SchoolCourse
     */
    public GraduationCourseRequirement(String oid, SchoolCourse course) {
        super(oid);
        m_course = course;
    }

    /**
     * Gets the course.
     *
     * @return SchoolCourse
     */
    public SchoolCourse getCourse() {
        return m_course;
    }
}
