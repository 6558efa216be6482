/*
 * Reports the result of a user operation as a UserResponse XML element. It carries a status code,
 * an error code, the site user id, the guid, the barcode and whether the site user already
 * existed. The class defines three DUPLICATE_ constants, numbered 1 to 3. The no-argument
 * constructor leaves errorCode at 0. The int constructor sets only errorCode: for example, new
 * UserResponseVO(DUPLICATE_USERNAME) gives errorCode 2, and every other field keeps its default.
 */
package com.lanvalix.fsc.dap.client.data.internal;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.BaseVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UserResponse")
public class UserResponseVO extends BaseVO implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int DUPLICATE_BARCODE = 1;
    public static final int DUPLICATE_USERNAME = 2;
    public static final int DUPLICATE_SITE_USERNAME = 3;
    /**
     * A Long rather than long, so the id can be absent; when it is null, JAXB leaves the element
     * out by default.
     */
    private Long siteUserID;
    private int statusCode;
    private String userGuid;
    private boolean siteUserExisted;
    private String barcode;
    private int errorCode;
    
    public UserResponseVO() {
        
    }
    
    
    /**
     * Sets errorCode alone; statusCode stays 0, siteUserExisted stays false and the object fields
     * stay null.
     */
    public UserResponseVO(int errorCode) {
        this.errorCode = errorCode;
    }
    
    @XmlElement(name="statusCode")
    public int getStatusCode() {
        return statusCode;
    }
    
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @XmlElement(name="siteUserID")
    public Long getSiteUserID() {
        return siteUserID;
    }

    public void setSiteUserID(Long siteUserID) {
        this.siteUserID = siteUserID;
    }

    @XmlElement(name="userGuid")
    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    @XmlElement(name="siteUserExisted")
    public boolean isSiteUserExisted() {
        return siteUserExisted;
    }

    public void setSiteUserExisted(boolean siteUserExisted) {
        this.siteUserExisted = siteUserExisted;
    }

    @XmlElement(name="barcode")
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * The XML element is spelled errorcode in lower case, unlike the Java property, so any reader
     * of the XML must match that spelling.
     */
    @XmlElement(name="errorcode")
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

}
