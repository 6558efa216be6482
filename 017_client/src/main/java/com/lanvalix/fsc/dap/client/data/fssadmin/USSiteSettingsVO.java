/*
 * Holds three small-screen display flags that JAXB binds through the fields to a USSiteSettings
 * element. The constructor sets sameAsLarge to false and both feature flags to true. Because JAXB
 * builds the object with that constructor, any flag absent from the XML keeps these values rather
 * than Java's default of false.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "USSiteSettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class USSiteSettingsVO implements Serializable {
	private static final long serialVersionUID = 1L;

	@XmlElement(name = "sameAsLarge")
	private boolean sameAsLarge;

	@XmlElement(name = "featureDRLSmallScreen")
	private boolean featureDRLSmallScreen;

    @XmlElement(name = "featureLightboxSmallScreen")
    private boolean featureLightboxSmallScreen;

    /**
     * These defaults also reach every SiteInfoVO, whose constructors create one of these objects.
     * For example, an empty USSiteSettings element yields sameAsLarge=false,
     * featureDRLSmallScreen=true and featureLightboxSmallScreen=true.
     */
    public USSiteSettingsVO() {
		super();
		sameAsLarge = false;
        featureDRLSmallScreen = true;
        featureLightboxSmallScreen = true;
	}

	public boolean isFeatureDRLSmallScreen() {
		return featureDRLSmallScreen;
	}

	public void setFeatureDRLSmallScreen(boolean featureDRLSmallScreen) {
		this.featureDRLSmallScreen = featureDRLSmallScreen;
	}

	public boolean isSameAsLarge() {
		return sameAsLarge;
	}

	public void setSameAsLarge(boolean sameAsLarge) {
		this.sameAsLarge = sameAsLarge;
	}

    @Override
    public String toString() {
        return "USSiteSettingsVO [sameAsLarge=" + sameAsLarge + ", featureDRLSmallScreen=" + featureDRLSmallScreen + ", featureLightboxSmallScreen="
                + featureLightboxSmallScreen + "]";
    }

    public boolean isFeatureLightboxSmallScreen() {
        return featureLightboxSmallScreen;
    }

    public void setFeatureLightboxSmallScreen(boolean featureLightboxSmallScreen) {
        this.featureLightboxSmallScreen = featureLightboxSmallScreen;
    }
    
}
