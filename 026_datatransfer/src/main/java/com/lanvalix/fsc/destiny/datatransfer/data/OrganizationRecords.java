/*
 * Wraps a list of OrganizationRecord objects as the OrganizationRecords XML root, writing each
 * entry as an Organization element inside an Organizations wrapper.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "OrganizationRecords")
public class OrganizationRecords extends DataRecordBase {

    private List<OrganizationRecord> organizationList = new ArrayList<>();

    @XmlElementWrapper(name = "Organizations")
    @XmlElement(name = "Organization")
    public List<OrganizationRecord> getOrganizationList() {
        return organizationList;
    }

    public void addOrganization(OrganizationRecord organization) {
        organizationList.add(organization);
    }

    /**
     * Replaces the list reference itself, unlike OrganizationRecord.setSchools, so later
     * addOrganization calls append to the list that was passed in.
     */
    public void setOrganizationList(List<OrganizationRecord> organizationList) {
        this.organizationList = organizationList;
    }
}
