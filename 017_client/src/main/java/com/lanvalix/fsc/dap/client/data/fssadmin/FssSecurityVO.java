/*
 * Bundles what a session needs about a user's security and site into one XML document: the
 * security record, the library shelf, an LTI consumer and four feature flags. Each getter carries
 * the element name the value is written under. Its matching setter is used when the document is
 * read back.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.LibraryShelfVO;
import com.lanvalix.fsc.dap.client.data.SecurityVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="FssSecurityVO")
public class FssSecurityVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private SecurityVO securityVO;
    private LibraryShelfVO libraryShelfVO;
    private LTIConsumerVO ltiConsumerVO;
    /**
     * The four flags are primitives, so they default to false and are always written; a missing
     * element reads as false.
     */
    private boolean districtManagerEnabled;
    private boolean classroomSubscriptionEnabled;
    private boolean oneSearchSubscriptionEnabled;
    private boolean webPathSubscriptionEnabled;

    /**
     * Written as security, not under the property name securityVO.
     */
    @XmlElement(name="security")
    public SecurityVO getSecurityVO() {
        return securityVO;
    }

    public void setSecurityVO(SecurityVO securityVO) {
        this.securityVO = securityVO;
    }

    @XmlElement(name="libraryShelfVO")
    public LibraryShelfVO getLibraryShelfVO() {
        return libraryShelfVO;
    }

    public void setLibraryShelfVO(LibraryShelfVO libraryShelfVO) {
        this.libraryShelfVO = libraryShelfVO;
    }

    /**
     * Uses the same ltiConsumer name as the LTIConsumerVO root, so this element and a standalone
     * LTIConsumerVO document share one name.
     */
    @XmlElement(name="ltiConsumer")
    public LTIConsumerVO getLtiConsumerVO() { return ltiConsumerVO; }

    public void setLtiConsumerVO(LTIConsumerVO ltiConsumerVO) { this.ltiConsumerVO = ltiConsumerVO; }

    /**
     * The XML names add an is prefix; for example, districtManagerEnabled appears as
     * isDistrictManagerEnabled, and documents must use these names rather than the Java property
     * names.
     */
    @XmlElement(name="isDistrictManagerEnabled")
    public boolean isDistrictManagerEnabled() {
        return districtManagerEnabled;
    }

    public void setDistrictManagerEnabled(boolean districtManagerEnabled) {
        this.districtManagerEnabled = districtManagerEnabled;
    }

    @XmlElement(name="isClassroomSubscriptionEnabled")
    public boolean isClassroomSubscriptionEnabled() {
        return classroomSubscriptionEnabled;
    }

    public void setClassroomSubscriptionEnabled(boolean classroomSubscriptionEnabled) {
        this.classroomSubscriptionEnabled = classroomSubscriptionEnabled;
    }

    @XmlElement(name="isOneSearchSubscriptionEnabled")
    public boolean isOneSearchSubscriptionEnabled() {
        return oneSearchSubscriptionEnabled;
    }

    public void setOneSearchSubscriptionEnabled(boolean oneSearchSubscriptionEnabled) {
        this.oneSearchSubscriptionEnabled = oneSearchSubscriptionEnabled;
    }

    @XmlElement(name="isWebPathSubscriptionEnabled")
    public boolean isWebPathSubscriptionEnabled() {
        return webPathSubscriptionEnabled;
    }

    public void setWebPathSubscriptionEnabled(boolean webPathSubscriptionEnabled) {
        this.webPathSubscriptionEnabled = webPathSubscriptionEnabled;
    }
}
