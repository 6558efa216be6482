package com.zennevo.sis.model.business;

import com.lanvalix.fsc.core.k12.business.X2Broker;
import com.zennevo.sis.model.beans.GraduationRequirement;

import java.util.Collection;
import java.util.Map;

/**
 * The Class GraduationManagerGlobalDataObject.
 */
public class GraduationManagerGlobalDataObject {
    /**
     * These four fields are package-private and never assigned in this class, so each stays null
     * until code in this package sets it.
     */
    Map<String, GraduationRequirementDefinitionDataObject> m_parsedRequirementObject;
    Map<String, GraduationRequirementDefinitionDataObject> m_requirementSubGroups;
    Map<String, Collection<String>> m_courseByRequirementBuildYear;
    Map<String, Collection<String>> m_courseByRequirementCurrentYear;

    /**
     * Gets the parsed requirement.
     *
     * @param requirement GraduationRequirement
     * @param broker X2Broker
     * @return Graduation requirement definition data object
     */
    public GraduationRequirementDefinitionDataObject getParsedRequirement(GraduationRequirement requirement,
                                                                          X2Broker broker) {
        // addToParsedRequirement does not change what this returns. The broker is not used, and
        // the result is null for every requirement.
        return null;
    }

    /**
     * Gets the requirement sub groups.
     *
     * @param subRequirementOid String
     * @param broker X2Broker
     * @return Requirement sub groups
     */
    public Map<String, GraduationRequirementDefinitionDataObject> getRequirementSubGroups(String subRequirementOid,
                                                                                          X2Broker broker) {
        // setRequirementSubGroups does not change this result. Any sub requirement oid gives null.
        return null;
    }

    /**
     * Gets the course by requirement.
     *
     * @param buildYear if true return build year
     * @param studentOid String
     * @param requirementOid String
     * @param broker X2Broker
     *
     * @return Course by requirement
     */
    public Map<String, Collection<String>> getCourseByRequirement(boolean buildYear,
                                                                  String studentOid,
                                                                  String requirementOid,
                                                                  X2Broker broker) {
        // buildYear selects nothing here: true and false both give null, and no student or
        // requirement is looked up.
        return null;
    }

    /**
     * Gets the course by requirement build year.
     *
     * @return Course by requirement build year
     */
    public Map<String, Collection<String>> getCourseByRequirementBuildYear() {
        // setCourseByRequirementBuildYear does not change this result, which is always null.
        return null;
    }

    /**
     * Gets the course by requirement current year.
     *
     * @return Course by requirement current year
     */
    public Map<String, Collection<String>> getCourseByRequirementCurrentYear() {
        // setCourseByRequirementCurrentYear does not change this result, which is always null.
        return null;
    }

    /**
     * Adds the to parsed requirement.
     *
     * @param requirementOid String
     * @param requirementDataObject GraduationRequirementDefinitionDataObject
     */
    public void addToParsedRequirement(String requirementOid,
                                       GraduationRequirementDefinitionDataObject requirementDataObject) {
        // no op
    }

    /**
     * Clears the parsed requirements.
     */
    public void clearParsedRequirements() {
        // no op
    }

    /**
     * Sets the course by requirement.
     *
     * @param buildYear If true set build year
     * @param courseByRequirement Map<String, Collection<String>>
     */
    public void setCourseByRequirement(boolean buildYear, Map<String, Collection<String>> courseByRequirement) {
        // no op
    }

    /**
     * Sets the course by requirement build year.
     *
     * @param courseByRequirement Map<String, Collection<String>>
     */
    public void setCourseByRequirementBuildYear(Map<String, Collection<String>> courseByRequirement) {
        // no op
    }

    /**
     * Sets the course by requirement current year.
     *
     * @param courseByRequirement Map<String, Collection<String>>
     */
    public void setCourseByRequirementCurrentYear(Map<String, Collection<String>> courseByRequirement) {
        // no op
    }

    /**
     * Sets the requirement sub groups.
     *
     * @param requirementSubGroups Map<String, GraduationRequirementDefinitionDataObject>
     */
    public void setRequirementSubGroups(Map<String, GraduationRequirementDefinitionDataObject> requirementSubGroups) {
        // no op
    }

}
