package com.lanvalix.fsc.destiny.util.xml;

import java.io.Serializable;

/**
 * The parts of a textbook that its MARC record does not hold: the ids of its subject, default
 * budget category, publisher, vendor and instructional classification, its course and its bin
 * location.
 */
public class ResourceManagerTextbookContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long subjectID;
    private Long defaultBudgetCategoryID;
    private Long publisherID;
    private Long vendorID;
    private Long instructionalClassID;
    private String courseID;
    private String binLocation;

    public ResourceManagerTextbookContainer() {
    }

    public ResourceManagerTextbookContainer(Long subjectID, Long defaultBudgetCategoryID, Long publisherID, Long vendorID,
        Long instructionalClassID, String courseID, String binLocation) {
        this.subjectID = subjectID;
        this.defaultBudgetCategoryID = defaultBudgetCategoryID;
        this.publisherID = publisherID;
        this.vendorID = vendorID;
        this.instructionalClassID = instructionalClassID;
        this.courseID = courseID;
        this.binLocation = binLocation;
    }

    public Long getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(Long subjectID) {
        this.subjectID = subjectID;
    }

    public Long getDefaultBudgetCategoryID() {
        return defaultBudgetCategoryID;
    }

    public void setDefaultBudgetCategoryID(Long defaultBudgetCategoryID) {
        this.defaultBudgetCategoryID = defaultBudgetCategoryID;
    }

    public Long getPublisherID() {
        return publisherID;
    }

    public void setPublisherID(Long publisherID) {
        this.publisherID = publisherID;
    }

    public Long getVendorID() {
        return vendorID;
    }

    public void setVendorID(Long vendorID) {
        this.vendorID = vendorID;
    }

    public Long getInstructionalClassID() {
        return instructionalClassID;
    }

    public void setInstructionalClassID(Long instructionalClassID) {
        this.instructionalClassID = instructionalClassID;
    }

    public String getCourseID() {
        return courseID;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public String getBinLocation() {
        return binLocation;
    }

    public void setBinLocation(String binLocation) {
        this.binLocation = binLocation;
    }
}
