package com.zennevo.sis.model.beans;

import com.lanvalix.fsc.core.k12.beans.X2BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A requirement of a graduation program: a number of credits earned in a set of courses.
 */
public class GraduationRequirement extends X2BaseBean implements Comparable<GraduationRequirement> {

    private final double m_requiredUnit;
    private final List<GraduationCourseRequirement> m_courseRequirements = new ArrayList<GraduationCourseRequirement>();

    /**
     * Instantiates a new graduation requirement.
     *
     * @param oid String
     * @param requiredUnit double, the credits required
     */
    public GraduationRequirement(String oid, double requiredUnit) {
        super(oid);
        m_requiredUnit = requiredUnit;
    }

    /**
     * Gets the credits required.
     *
     * @return double
     */
    public double getRequiredUnit() {
        return m_requiredUnit;
    }

    /**
     * Gets the courses that count for this requirement.
     *
     * @return List
     */
    public List<GraduationCourseRequirement> getCourseRequirements() {
        return m_courseRequirements;
    }

    /**
     * Orders requirements by OID.
     *
     * @param other GraduationRequirement
     * @return int
     */
    @Override
    public int compareTo(GraduationRequirement other) {
        return getOid().compareTo(other.getOid());
    }
}
