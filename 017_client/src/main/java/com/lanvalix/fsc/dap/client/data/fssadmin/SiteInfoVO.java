/*
 * Carries one site's display and feature settings as a JAXB object whose root element is SiteInfo,
 * with each field mapped to a named XML element. Access is FIELD-based, so JAXB reads and writes
 * the private fields directly, and the getters and setters serve only Java callers. Both
 * constructors create a USSiteSettingsVO up front. As a result, the nested small-screen settings
 * start at that class's defaults, and a document with no USSiteSettings element keeps them. The
 * ribbon list starts empty and is handed out as the live list. toString renders most fields plus
 * the nested settings.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.data.LibraryShelfVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "SiteInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class SiteInfoVO implements Serializable {
    private static final long serialVersionUID = 1L;
    @XmlElement(name = "library_shelf_id")
    private Long libraryShelfId;
    @XmlElement(name = "save_date")
    private String saveDate;
    @XmlElement(name = "image_url")
    private String imageUrl;
    @XmlElement(name = "color1")
    private String color1;
    @XmlElement(name = "color2")
    private String color2;
    /**
     * Primitive flags read as false when their element is missing, because JAXB then leaves the
     * field at its Java default.
     */
    @XmlElement(name = "useAcceleratedReader")
    private boolean useAcceleratedReader;
    @XmlElement(name = "useLexile")
    private boolean useLexile;
    @XmlElement(name = "useReadingCounts")
    private boolean useReadingCounts;
    @XmlElement(name = "allowLevelSearches")
    private boolean allowLevelSearches;
    @XmlElement(name = "useFountasAndPinnell")
    private boolean useFountasAndPinnell;
    /**
     * Host address, port, short name and context are all held as text; the port is a String, so no
     * numeric range is checked here.
     */
    @XmlElement(name = "destinyIPAddress")
    private String destinyIPAddress;
    @XmlElement(name = "destinyPort")
    private String destinyPort;
    @XmlElement(name = "destinyShortName")
    private String destinyShortName;
    @XmlElement(name = "destinyContext")
    private String destinyContext;

    @XmlElement(name = "allowOneSearch")
    private boolean allowOneSearch;
    
    @XmlElement(name = "allowClassroomReports")
	private boolean allowClassroomReports;  

    @XmlElement(name = "allowWebpathExpressSearch")
	private boolean allowWebpathExpressSearch; 
	
    @XmlElement(name = "allowWebPathExpressThemes")
	private boolean allowWebPathExpressThemes; 
	
    @XmlElement(name = "guestUsesGuestOneSearchDatabases")
    private boolean guestUsesGuestOneSearchDatabases;
	
    /**
     * Set through the second constructor or its setter and sent as requested_action; toString
     * leaves it out.
     */
    @XmlElement(name = "requested_action")
    private String requestedAction;
    
    /**
     * Starts as an empty ArrayList, so a new instance has no ribbons rather than null. Each
     * RibbonVO is written as a repeated ribbons element.
     */
    @XmlElement(name = "ribbons")
    private List<RibbonVO> ribbons = new ArrayList<>();

	/**
	 * Both constructors fill this with a fresh USSiteSettingsVO, so it is non-null unless setUsVO
	 * is given null. toString depends on it being set.
	 */
	@XmlElement(name = "USSiteSettings")
	private USSiteSettingsVO usVO;

    /**
     * Whole shelf object, sent under LibraryShelf. It is separate from the bare libraryShelfId
     * above, and this class does not keep the two in step.
     */
    @XmlElement(name = "LibraryShelf")
	private LibraryShelfVO libraryShelfVO;
    
	/**
	 * No-arg constructor used by JAXB when unmarshalling; it presets usVO so the nested settings
	 * exist before any XML is applied.
	 */
	public SiteInfoVO() {
		super();
        this.usVO = new USSiteSettingsVO();
	}

	/**
	 * Same as the no-arg form, but also records the requested action.
	 */
	public SiteInfoVO(String requestedAction) {
        super();
        this.requestedAction = requestedAction;
        this.usVO = new USSiteSettingsVO();
    }
	
    

/**
 * Returns the nested object itself, so changes made through it show in this SiteInfoVO.
 */
public USSiteSettingsVO getUsVO() {
		return usVO;
	}

	public void setUsVO(USSiteSettingsVO usVO) {
		this.usVO = usVO;
	}

	public Long getLibraryShelfId() {
        return libraryShelfId;
    }

    public void setLibraryShelfId(Long libraryShelfId) {
        this.libraryShelfId = libraryShelfId;
    }

    public String getSaveDate() {
        return saveDate;
    }

    public void setSaveDate(String saveDate) {
        this.saveDate = saveDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getColor1() {
        return color1;
    }

    public void setColor1(String color1) {
        this.color1 = color1;
    }

    public String getColor2() {
        return color2;
    }

    public void setColor2(String color2) {
        this.color2 = color2;
    }

    public boolean isUseAcceleratedReader() {
        return useAcceleratedReader;
    }

    public void setUseAcceleratedReader(boolean useAcceleratedReader) {
        this.useAcceleratedReader = useAcceleratedReader;
    }

    public boolean isUseLexile() {
        return useLexile;
    }

    public void setUseLexile(boolean useLexile) {
        this.useLexile = useLexile;
    }

    public boolean isUseReadingCounts() {
        return useReadingCounts;
    }

    public void setUseReadingCounts(boolean useReadingCounts) {
        this.useReadingCounts = useReadingCounts;
    }

    public boolean isAllowLevelSearches() {
        return allowLevelSearches;
    }

    public void setAllowLevelSearches(boolean allowLevelSearches) {
        this.allowLevelSearches = allowLevelSearches;
    }

    public boolean isUseFountasAndPinnell() {
        return useFountasAndPinnell;
    }

    public void setUseFountasAndPinnell(boolean useFountasAndPinnell) {
        this.useFountasAndPinnell = useFountasAndPinnell;
    }

    public String getDestinyIPAddress() {
        return destinyIPAddress;
    }

    public void setDestinyIPAddress(String destinyIPAddress) {
        this.destinyIPAddress = destinyIPAddress;
    }

    public String getDestinyPort() {
        return destinyPort;
    }

    public void setDestinyPort(String destinyPort) {
        this.destinyPort = destinyPort;
    }

    public String getDestinyShortName() {
        return destinyShortName;
    }

    public void setDestinyShortName(String destinyShortName) {
        this.destinyShortName = destinyShortName;
    }

    public String getDestinyContext() {
        return destinyContext;
    }

    public void setDestinyContext(String destinyContext) {
        this.destinyContext = destinyContext;
    }

    public boolean isAllowOneSearch() {
        return allowOneSearch;
    }

    public void setAllowOneSearch(boolean allowOneSearch) {
        this.allowOneSearch = allowOneSearch;
    }
    
    public boolean isAllowClassroomReports() {
        return allowClassroomReports;
    }

    public void setAllowClassroomReports( boolean allowClassroomReports) {
          this.allowClassroomReports = allowClassroomReports;
    }

    public boolean isAllowWebpathExpressSearch() {
        return allowWebpathExpressSearch;
    }

    public void setAllowWebpathExpressSearch( boolean allowWebpathExpressSearch) {
        this.allowWebpathExpressSearch = allowWebpathExpressSearch;
    }
    
    public boolean isAllowWebPathExpressThemes() {
        return allowWebPathExpressThemes;
    }

    public void setAllowWebPathExpressThemes( boolean allowWebPathExpressThemes ) {
        this.allowWebPathExpressThemes = allowWebPathExpressThemes;
    }
    
    public boolean isGuestUsesGuestOneSearchDatabases() {
        return guestUsesGuestOneSearchDatabases;
    }

    public void setGuestUsesGuestOneSearchDatabases(boolean guestUsesGuestOneSearchDatabases) {
        this.guestUsesGuestOneSearchDatabases = guestUsesGuestOneSearchDatabases;
    }

    public String getRequestedAction() {
        return requestedAction;
    }

    public void setRequestedAction(String requestedAction) {
        this.requestedAction = requestedAction;
    }
    
    public LibraryShelfVO getLibraryShelfVO() {
        return libraryShelfVO;
    }

    public void setLibraryShelfVO( LibraryShelfVO libraryShelfVO) {
        this.libraryShelfVO = libraryShelfVO;
    }

    @Override
    public String toString() {
        // Lists the scalar fields and delegates to usVO.toString(); ribbons, requestedAction and
        // libraryShelfVO are not shown. A null usVO makes this throw NullPointerException, so keep
        // it set before logging.
        return "SiteInfoVO [libraryShelfId=" + libraryShelfId + ", saveDate=" + saveDate + ", imageUrl=" + imageUrl + ", color1="
        + color1 + ", color2=" + color2 + ", useAcceleratedReader=" + useAcceleratedReader + ", useLexile=" + useLexile
        + ", useReadingCounts=" + useReadingCounts + ", allowLevelSearches=" + allowLevelSearches + ", useFountasAndPinnell="
        + useFountasAndPinnell + ", destinyIPAddress=" + destinyIPAddress + ", destinyPort=" + destinyPort
        + ", destinyShortName=" + destinyShortName + ", destinyContext=" + destinyContext
        + ", allowOneSearch=" + allowOneSearch + ", allowClassroomReports=" + allowClassroomReports
        + ", allowWebpathExpressSearch=" + allowWebpathExpressSearch
        + ", guestUsesGuestOneSearchDatabases=" + guestUsesGuestOneSearchDatabases
        + ", allowWebPathExpressThemes=" + allowWebPathExpressThemes
        + ", usVO =" + usVO.toString() + "]";
    }

    /**
     * Returns the list itself, not a copy, so callers may add or remove ribbons in place.
     */
    public List<RibbonVO> getRibbons() {
        return ribbons;
    }

    /**
     * Replaces the list reference; passing null leaves getRibbons returning null.
     */
    public void setRibbons(List<RibbonVO> ribbons) {
        this.ribbons = ribbons;
    }
}
