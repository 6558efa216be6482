/*
 * Holds one organization and its schools for XML binding as an Organization element, with JAXB
 * reading and writing the values through the annotated getters. Every string getter returns its
 * value trimmed, or null when unset, while the setters keep the raw text, so " North District " is
 * stored as given and read back as "North District". Schools enter only through addSchool, either
 * directly or through setSchools, and a school with no context name takes this organization's. The
 * parent's context name therefore has to be set before schools are added if they are to inherit
 * it.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Organization")
public class OrganizationRecord extends DataRecordBase {
    private String contextName;
    private String organizationName;
    private String organizationContactName;
    private String organizationContactEmail;
    private String customerNumber;
    private boolean disabled;
    private String stateIdentifier;
    private String timezone;
    private String utcOffset;

    /**
     * Created once and never replaced by any shown method, so the reference handed out by
     * getSchools stays valid for the object's lifetime.
     */
    private List<SchoolRecord> schoolList = new ArrayList<>();

    /**
     * JAXB needs a no-argument constructor so it can create the object before it sets the values.
     */
    public OrganizationRecord() {

    }

    /**
     * Sets only the three core values; the other strings stay null and the school list starts
     * empty.
     */
    public OrganizationRecord(String contextName, String organizationName, boolean disabled) {
        this.contextName = contextName;
        this.organizationName = organizationName;
        this.disabled = disabled;
    }

    @XmlElement(name = "ContextName")
    public String getContextName() {
        return contextName == null ? null : contextName.trim();
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    @XmlElement(name = "OrganizationName")
    public String getOrganizationName() {
        return organizationName == null ? null : organizationName.trim();
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    @XmlElement(name = "OrganizationContactName")
    public String getOrganizationContactName() {
        return organizationContactName == null ? null : organizationContactName.trim();
    }

    public void setOrganizationContactName(String organizationContactName) {
        this.organizationContactName = organizationContactName;
    }

    @XmlElement(name = "OrganizationContactEmail")
    public String getOrganizationContactEmail() {
        return organizationContactEmail == null ? null : organizationContactEmail.trim();
    }

    public void setOrganizationContactEmail(String organizationContactEmail) {
        this.organizationContactEmail = organizationContactEmail;
    }

    @XmlElement(name = "CustomerNumber")
    public String getCustomerNumber() {
        return customerNumber == null ? null : customerNumber.trim();
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    @XmlElement(name = "Disabled")
    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @XmlElement(name = "StateIdentifer")
    public String getStateIdentifier() {
        return stateIdentifier == null ? null : stateIdentifier.trim();
    }

    public void setStateIdentifier(String stateIdentifier) {
        this.stateIdentifier = stateIdentifier;
    }

    @XmlElement(name = "Timezone")
    public String getTimezone() {
        return timezone == null ? null : timezone.trim();
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @XmlElement(name = "UtcOffset")
    public String getUtcOffset() {
        return utcOffset == null ? null : utcOffset.trim();
    }

    public void setUtcOffset(String utcOffset) {
        this.utcOffset = utcOffset;
    }

    @XmlElementWrapper(name = "Schools")
    @XmlElement(name = "School")
    public List<SchoolRecord> getSchools() {
        return schoolList;
    }

    /**
     * Null schools are dropped without an error. The inherited value is the trimmed parent context
     * name, which may itself be null. A school that already reports a context name keeps its own.
     */
    public void addSchool(SchoolRecord school) {
        if (school != null) {
            // if the school has no context name, use the parent's context name
            if (school.getContextName() == null) {
                school.setContextName(getContextName());
            }
            schoolList.add(school);
        }
    }

    /**
     * A null argument leaves the current schools untouched. Otherwise the existing list is emptied
     * in place and refilled through addSchool, so the list object stays the same and each new
     * school gets the same null filtering and context-name fill-in. For example, passing three
     * schools of which one is null leaves two entries.
     */
    public void setSchools(List<SchoolRecord> newSchoolList) {
        if (newSchoolList != null) {
            // get the list to parse using the add
            // this will check for things like context name
            // and will also make sure that if this has something
            // else added to it we don't destroy it's reference
            getSchools().clear();

            for (SchoolRecord school : newSchoolList) {
                addSchool(school);
            }
        }
    }
}
