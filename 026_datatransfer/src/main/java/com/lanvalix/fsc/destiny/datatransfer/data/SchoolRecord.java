/*
 * Holds one school's settings as a JAXB-bound record whose root element is School, with every
 * property mapped through an annotated getter. Setters store strings exactly as given, while each
 * String getter returns the value trimmed, so both Java callers and marshalled XML see no
 * surrounding whitespace. Boolean flags pass through unchanged. Common record behaviour comes from
 * DataRecordBase, which this class extends.
 */
package com.lanvalix.fsc.destiny.datatransfer.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "School")
public class SchoolRecord extends DataRecordBase {

    /**
     * Raw string values as received by the setters; nothing here is trimmed or checked, so a field
     * may hold leading or trailing spaces, an empty string or null.
     */
    private String contextName;
    /**
     * Four site-type flags, each defaulting to false when the XML omits its element or no setter
     * is called.
     */
    private boolean assetSite;
    private boolean librarySite;
    private boolean mediaSite;
    private boolean textbookSite;
    
    private String siteId;
    private String stateIdentifier;
    private String schoolRefId;
    private String schoolName;
    private String schoolShortName;
    private String customerNumber;
    private boolean sifEnabled;
    private String timezone;
    private String utcOffset;

    @XmlElement(name = "ContextName")
    public String getContextName() {
        // Null stays null; otherwise a stored "  Main Library " comes back as "Main Library", and
        // a value of only spaces comes back as an empty string, not null.
        return contextName == null ? null : contextName.trim();
    }
    
    public void setContextName(String contextName) {
        this.contextName = contextName;
    }
    
    @XmlElement(name = "AssetSite")
    public boolean isAssetSite() {
        return assetSite;
    }
    
    public void setAssetSite(boolean assetSite) {
        this.assetSite = assetSite;
    }
    
    @XmlElement(name = "LibrarySite")
    public boolean isLibrarySite() {
        return librarySite;
    }    

    public void setLibrarySite(boolean librarySite) {
        this.librarySite = librarySite;
    }
    
    @XmlElement(name = "MediaSite")
    public boolean isMediaSite() {
        return mediaSite;
    }
    
    public void setMediaSite(boolean mediaSite) {
        this.mediaSite = mediaSite;
    }
    
    @XmlElement(name = "TextbookSite")
    public boolean isTextbookSite() {
        return textbookSite;
    }
    
    public void setTextbookSite(boolean textbookSite) {
        this.textbookSite = textbookSite;
    }
    
    @XmlElement(name = "SiteId")
    public String getSiteId() {
        return siteId == null ? null : siteId.trim();
    }
    
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }
    
    /**
     * The element name given here, not the Java property name, is what XML documents must use for
     * this value.
     */
    @XmlElement(name = "StateIdentifer")
    public String getStateIdentifier() {
        return stateIdentifier == null ? null : stateIdentifier.trim();
    }

    public void setStateIdentifier(String stateIdentifier) {
        this.stateIdentifier = stateIdentifier;
    }

    @XmlElement(name = "SchoolRefId")
    public String getSchoolRefId() {
        return schoolRefId == null ? null : schoolRefId.trim();
    }

    public void setSchoolRefId(String schoolRefId) {
        this.schoolRefId = schoolRefId;
    }

    @XmlElement(name = "SchoolName")
    public String getSchoolName() {
        return schoolName == null ? null : schoolName.trim();
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    @XmlElement(name = "SchoolShortName")
    public String getSchoolShortName() {
        return schoolShortName == null ? null : schoolShortName.trim();
    }

    public void setSchoolShortName(String schoolShortName) {
        this.schoolShortName = schoolShortName;
    }

    @XmlElement(name = "CustomerNumber")
    public String getCustomerNumber() {
        return customerNumber == null ? null : customerNumber.trim();
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    @XmlElement(name = "SifEnabled")
    public boolean isSifEnabled() {
        return sifEnabled;
    }

    public void setSifEnabled(boolean sifEnabled) {
        this.sifEnabled = sifEnabled;
    }

    @XmlElement(name = "Timezone")
    public String getTimezone() {
        return timezone == null ? null : timezone.trim();
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
    
    /**
     * Kept as a string, so the getter only trims it; no parsing or range check is applied to the
     * offset.
     */
    @XmlElement(name = "UtcOffset")
    public String getUtcOffset() {
        return utcOffset == null ? null : utcOffset.trim();
    }
    
    public void setUtcOffset(String utcOffset) {
        this.utcOffset = utcOffset;
    }
}
