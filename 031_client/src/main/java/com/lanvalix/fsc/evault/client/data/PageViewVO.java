/*
 * Records one page view as attributes of a pageView element. It carries a service type, user and
 * content ids, a page number with start index and word count, the view date as text, and client
 * browser agent, platform and version strings. Every field is an object type, so any property left
 * unset starts null and is left out of the XML.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="pageView")
public class PageViewVO implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Protected so subclasses can reach the fields directly.
     */
    protected Integer serviceType;
    protected String ktsid;
    protected Long orcId;
    protected Long userId;
    protected String browserAgent;
    protected Integer pageNumber;
    /**
     * A String, so JAXB neither parses nor formats it; it keeps whatever text the producer
     * supplied.
     */
    protected String dateViewed;
    /**
     * A Boolean wrapper, so readers must handle three states: true, false, and absent.
     */
    protected Boolean idIsKtsId;
    protected String platform;
    protected String appVersion;
    protected String jsVersion;
    protected Integer startIndex;
    protected Integer wordCount;
    
    /**
     * ktsid and ktsId are two XML attributes over the single ktsid field. Marshalling writes the
     * same value under both names. On unmarshal, if both are present, whichever JAXB applies last
     * wins.
     */
    @XmlAttribute(name="ktsid")
    public String getKtsid() {
        return ktsid;
    }
    public void setKtsid(String ktsid) {
        this.ktsid = ktsid;
    }
    @XmlAttribute(name="ktsId")
    public String getKtsId() {
        return ktsid;
    }
    public void setKtsId(String ktsid) {
        this.ktsid = ktsid;
    }
    @XmlAttribute(name="pageNumber")
    public Integer getPageNumber() {
        return pageNumber;
    }
    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }
    @XmlAttribute(name="dateViewed")
    public String getDateViewed() {
        return dateViewed;
    }
    public void setDateViewed(String dateViewed) {
        this.dateViewed = dateViewed;
    }
    @XmlAttribute(name="idIsKtsId")
    public Boolean getIdIsKtsId() {
        return idIsKtsId;
    }
    public void setIdIsKtsId(Boolean idIsKtsId) {
        this.idIsKtsId = idIsKtsId;
    }
    @XmlAttribute(name="serviceType")
    public Integer getServiceType() {
        return serviceType;
    }
    public void setServiceType(Integer serviceType) {
        this.serviceType = serviceType;
    }
    @XmlAttribute
    public Long getOrcId() {
        return orcId;
    }
    public void setOrcId(Long orcId) {
        this.orcId = orcId;
    }
    @XmlAttribute
    public Long getUserId() {
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    @XmlAttribute
    public String getBrowserAgent() {
        return browserAgent;
    }
    public void setBrowserAgent(String browserAgent) {
        this.browserAgent = browserAgent;
    }
    @XmlAttribute
    public String getPlatform() {
        return platform;
    }
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    @XmlAttribute
    public String getAppVersion() {
        return appVersion;
    }
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
    @XmlAttribute
    public String getJsVersion() {
        return jsVersion;
    }
    public void setJsVersion(String jsVersion) {
        this.jsVersion = jsVersion;
    }
    @XmlAttribute
    public Integer getStartIndex() {
        return startIndex;
    }
    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }
    @XmlAttribute
    public Integer getWordCount() {
        return wordCount;
    }
    public void setWordCount(Integer wordCount) {
        this.wordCount = wordCount;
    }
    /**
     * Prints ktsid once and leaves out platform, appVersion and jsVersion.
     */
    @Override
    public String toString() {
        return "PageViewVO [serviceType=" + serviceType + ", ktsid=" + ktsid
                + ", orcId=" + orcId + ", userId=" + userId
                + ", browserAgent=" + browserAgent + ", pageNumber="
                + pageNumber + ", dateViewed=" + dateViewed + ", idIsKtsId="
                + idIsKtsId + ", startIndex=" + startIndex + ", wordCount="
                + wordCount + "]";
    }



}
