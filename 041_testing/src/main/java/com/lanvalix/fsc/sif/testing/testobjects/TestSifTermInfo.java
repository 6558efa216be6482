package com.lanvalix.fsc.sif.testing.testobjects;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * A programmatic representation of a SIF TermInfo object.
 *
 */
public class TestSifTermInfo extends TestObjectBase implements Serializable {

    private String termInfoRefId = null;
    private Long termID;
    private String schoolInfoRefId = null;
    private Integer type = null;
    private Timestamp startDate = null;
    private Timestamp endDate = null;
    private String description = null;
    private Integer sifSchoolYear = null;

    /**
     * Leaves every field null; both dates must be set before toString is called.
     */
    public TestSifTermInfo(){}

    /**
     * Builds a term for a school with a fresh ref id and type fixed at 1. termID stays null until
     * setTermID is called.
     */
    public TestSifTermInfo(String schoolInfoRefId, String description, Integer schoolYear, Timestamp startDate, Timestamp endDate)
    {
        this.termInfoRefId = UUID.getUUID();
        this.schoolInfoRefId = schoolInfoRefId;
        this.type = 1;
        this.startDate = startDate;
        this.endDate = endDate;
        this.description = description;
        this.sifSchoolYear = schoolYear;
    }    
    
    @Override
    public String toString()
    {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe. Output
        // is the description, then start and end as two-digit month and day and a four-digit year,
        // joined by a hyphen in parentheses. A null date makes format throw.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        return getDescription() + " (" + sdf.format(this.startDate) + "-" + sdf.format(this.endDate) + ")";
    }

    /**
     * @return Returns the termInfoRefId.
     */
    public String getTermInfoRefId() {
        return termInfoRefId;
    }

    /**
     * @param termInfoRefId The termInfoRefId to set.
     */
    public void setTermInfoRefId(String termInfoRefId) {
        this.termInfoRefId = termInfoRefId;
    }

    /**
     * @return Returns the termID.
     */
    public Long getTermID() {
        return this.termID;
    }

    /**
     * @param oid The termID to set.
     */
    public void setTermID(Long oid) {
        this.termID = oid;
    }

    /**
     * @return Returns the type.
     */
    public Integer getType() {
        return type;
    }

    /**
     * @param type The type to set.
     */
    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * @return Returns the startDate.
     */
    public Timestamp getStartDate() {
        return startDate;
    }

    /**
     * @param startDate The startDate to set.
     */
    public void setStartDate(Timestamp startDate) {
        this.startDate = startDate;
    }

    /**
     * @return Returns the endDate.
     */
    public Timestamp getEndDate() {
        return endDate;
    }

    /**
     * @param endDate The endDate to set.
     */
    public void setEndDate(Timestamp endDate) {
        this.endDate = endDate;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description to set.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return Returns the sifSchoolYear.
     */
    public Integer getSifSchoolYear() {
        return sifSchoolYear;
    }

    /**
     * @param sifSchoolYear sets the sifSchoolYear
     */
    public void setSifSchoolYear(Integer sifSchoolYear) {
        this.sifSchoolYear = sifSchoolYear;
    }

    /**
     * @return Returns the schoolInfoRefId.
     */
    public String getSchoolInfoRefId() {
        return schoolInfoRefId;
    }

    /**
     * @param schoolInfoRefId The schoolInfoRefId to set.
     */
    public void setSchoolInfoRefId(String schoolInfoRefId) {
        this.schoolInfoRefId = schoolInfoRefId;
    }

    /*
     * @see com.lanvalix.fsc.sif.testing.testobjects.TestObjectBase#getPK()
     */
    @Override
    public String getPK()
    {
        return getTermInfoRefId();
    }
}
