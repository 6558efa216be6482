/*
 * Bundles a site's settings, dictionary and library shelf into one MaintenanceSetupVO XML
 * document. The class uses JAXB's default property access, so the @XmlElement marks on the getters
 * bind each getter and setter pair. All three parts start null until set.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.LibraryShelfVO;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "MaintenanceSetupVO")
public class SiteMaintenanceVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * These fields carry no annotations; JAXB reaches them only through the annotated getters.
	 */
	private SiteInfoVO siteInfoVO;
	private DictionaryVO dictionaryVO;
	private LibraryShelfVO libraryShelfVO;

	@XmlElement(name="siteInfoVO")
	public SiteInfoVO getSiteInfoVO() {
		return siteInfoVO;
	}

	public void setSiteInfoVO(SiteInfoVO siteInfoVO) {
		this.siteInfoVO = siteInfoVO;
	}

	@XmlElement(name="dictionaryVO")
	public DictionaryVO getDictionaryVO() {
		return dictionaryVO;
	}

	public void setDictionaryVO(DictionaryVO dictionaryVO) {
		this.dictionaryVO = dictionaryVO;
	}
	
	@XmlElement(name="libraryShelfVO")
	public LibraryShelfVO getLibraryShelfVO() {
	    return this.libraryShelfVO;
	}
	
	public void setLibraryShelfVO(LibraryShelfVO libraryShelfVO) {
	    this.libraryShelfVO = libraryShelfVO;
	}
}
