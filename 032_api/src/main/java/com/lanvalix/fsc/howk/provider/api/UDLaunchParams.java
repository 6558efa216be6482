/*
 * A mutable bean holding a user's identity, site and district numbers, subscription flags and
 * feature permissions, which Jackson reads and writes through its getters and setters. Besides the
 * no-argument constructor there are six constructors, each taking the previous one's arguments
 * plus some trailing ones. The 21-argument one repeats the 19-argument assignments. The 24-, 25-,
 * 30- and 32-argument ones call the next shorter constructor and then set only their own extra
 * fields. Any field a chosen constructor does not take keeps the Java default: false for booleans
 * and null for references.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.howk.provider.api.enums.OneSearchRole;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Launch parameters for UD provider
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UDLaunchParams {

    private String userGuid;
    private String firstName;
    private String lastName;
    private String username;
    private String patronType;
    private OneSearchRole oneSearchRole;
    private String siteCustomerNumber;
    private String districtCustomerNumber;
    private String siteName;
    private String locationID;
    /**
     * Like the other boolean flags, this stays false unless a constructor or setter that takes it
     * is used.
     */
    private boolean hasAwards;
    private boolean hasTitlepeek;
    private boolean hasWPESubscription;
    private boolean hasOneSearchSubscription;
    /**
     * Stays null unless set, because the no-argument constructor does not fill it. Otherwise it
     * holds Guest or Account.
     */
    private UserType userType;
    private String lanvalixShelfSiteID;
    private boolean canExitUD;
    private boolean guestCanSearch;
    private boolean showCurriculumTags;
    /**
     * This and the other two public constants are static, so Jackson neither writes nor reads them
     * and they are never part of an instance's JSON.
     */
    public static final String GUEST_GUID = "guest";
    private String destinyLocale_v2;
    public static final String DESTINY_ADMIN_GUID_V2 = "destinyadministrator";
    private String scopeKey_v2;
    
    private boolean canExportToEasyBib_v4;
    private boolean canAccessCheckoutHistory_v4;
    private boolean canUserSearch_v4;
    private boolean isLanvalixShelfAdmin_v6;
    
    private boolean canDisplayRLandIL_v8;
    private boolean canDisplayAR_v8;
    private boolean canDisplayRC_v8;
    private boolean canDisplayLexile_v8;
    private boolean canDisplayFountas_v8;
    
    private boolean canAccessOerContent_v11;
    private boolean canAccessBiblionasium_v11; 
    public static final String SITE_CUSTOMER_NUMBER_PREFIX = "SITECUSTOMERNUMBER:";
    
    /**
     * Jackson matches enum values by constant name, so the JSON must say exactly Guest or Account.
     * Any other string fails deserialization, because ignoreUnknown only covers unknown property
     * names, not bad values.
     */
    public enum UserType {
        Guest, Account
    }

    /**
     * Jackson needs this constructor to create the object before calling the setters one property
     * at a time. Every flag starts false and every reference starts null.
     */
    public UDLaunchParams() {
    }
    
    /**
     * Sets the 19 base fields only. The v2, v4, v6, v8 and v11 fields stay at their defaults.
     */
    public UDLaunchParams(String userGuid, String firstName, String lastName,
            String username, String patronType, OneSearchRole oneSearchRole,
            String siteCustomerNumber, String districtCustomerNumber,
            String siteName, String locationID, boolean hasAwards,
            boolean hasTitlepeek, boolean hasWPESubscription,
            boolean hasOneSearchSubscription, UserType userType,
            String lanvalixShelfSiteID, boolean canExitUD,
            boolean guestCanSearch, boolean showCurriculumTags) {
        this.userGuid = userGuid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.patronType = patronType;
        this.oneSearchRole = oneSearchRole;
        this.siteCustomerNumber = siteCustomerNumber;
        this.districtCustomerNumber = districtCustomerNumber;
        this.siteName = siteName;
        this.locationID = locationID;
        this.hasAwards = hasAwards;
        this.hasTitlepeek = hasTitlepeek;
        this.hasWPESubscription = hasWPESubscription;
        this.hasOneSearchSubscription = hasOneSearchSubscription;
        this.userType = userType;
        this.lanvalixShelfSiteID = lanvalixShelfSiteID;
        this.canExitUD = canExitUD;
        this.guestCanSearch = guestCanSearch;
        this.showCurriculumTags = showCurriculumTags;
    } 
    
    /**
     * Repeats the 19 base assignments instead of calling the 19-argument constructor. A change to
     * how a base field is stored must therefore be made in both places.
     */
    public UDLaunchParams(String userGuid, String firstName, String lastName,
            String username, String patronType, OneSearchRole oneSearchRole,
            String siteCustomerNumber, String districtCustomerNumber,
            String siteName, String locationID, boolean hasAwards,
            boolean hasTitlepeek, boolean hasWPESubscription,
            boolean hasOneSearchSubscription, UserType userType,
            String lanvalixShelfSiteID, boolean canExitUD,
            boolean guestCanSearch, boolean showCurriculumTags,
            String destinyLocale_v2, String scopeKey_v2) {
        this.userGuid = userGuid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.username = username;
        this.patronType = patronType;
        this.oneSearchRole = oneSearchRole;
        this.siteCustomerNumber = siteCustomerNumber;
        this.districtCustomerNumber = districtCustomerNumber;
        this.siteName = siteName;
        this.locationID = locationID;
        this.hasAwards = hasAwards;
        this.hasTitlepeek = hasTitlepeek;
        this.hasWPESubscription = hasWPESubscription;
        this.hasOneSearchSubscription = hasOneSearchSubscription;
        this.userType = userType;
        this.lanvalixShelfSiteID = lanvalixShelfSiteID;
        this.canExitUD = canExitUD;
        this.guestCanSearch = guestCanSearch;
        this.showCurriculumTags = showCurriculumTags;
        this.destinyLocale_v2 = destinyLocale_v2;
        this.scopeKey_v2 = scopeKey_v2;
    }
    
    /**
     * After scopeKey_v2 the booleans come in the order checkout history, export, search. The
     * fields are declared as export, checkout history, search. Because the arguments are
     * positional booleans, swapping them still compiles and silently sets the wrong flag.
     */
    public UDLaunchParams(String userGuid, String firstName, String lastName,
            String username, String patronType, OneSearchRole oneSearchRole,
            String siteCustomerNumber, String districtCustomerNumber,
            String siteName, String locationID, boolean hasAwards,
            boolean hasTitlepeek, boolean hasWPESubscription,
            boolean hasOneSearchSubscription, UserType userType,
            String lanvalixShelfSiteID, boolean canExitUD,
            boolean guestCanSearch, boolean showCurriculumTags,
            String destinyLocale_v2, String scopeKey_v2,
            boolean canAccessCheckoutHistory_v4, boolean canShowExportToEasyBib, boolean canUserSearch) {
        // Delegates to the 21-argument constructor, so the base and v2 fields are set only there.
        // This body adds just the three v4 flags.
        this(userGuid, firstName, lastName, username, patronType, oneSearchRole,
                siteCustomerNumber, districtCustomerNumber, siteName, locationID, hasAwards, hasTitlepeek,
                hasWPESubscription, hasOneSearchSubscription, userType, lanvalixShelfSiteID, canExitUD,
                guestCanSearch, showCurriculumTags, destinyLocale_v2, scopeKey_v2);
        // The argument named canShowExportToEasyBib is stored in canExportToEasyBib_v4.
        this.canExportToEasyBib_v4 = canShowExportToEasyBib;
        this.canAccessCheckoutHistory_v4 = canAccessCheckoutHistory_v4;
        this.canUserSearch_v4 = canUserSearch;
    }
    
    /**
     * Adds only the Lanvalix Shelf admin flag; the v8 display flags and v11 access flags stay
     * false.
     */
    public UDLaunchParams(String userGuid, String firstName, String lastName,
            String username, String patronType, OneSearchRole oneSearchRole,
            String siteCustomerNumber, String districtCustomerNumber,
            String siteName, String locationID, boolean hasAwards,
            boolean hasTitlepeek, boolean hasWPESubscription,
            boolean hasOneSearchSubscription, UserType userType,
            String lanvalixShelfSiteID, boolean canExitUD,
            boolean guestCanSearch, boolean showCurriculumTags,
            String destinyLocale_v2, String scopeKey_v2,
            boolean canAccessCheckoutHistory_v4, boolean canShowExportToEasyBib, boolean canUserSearch, boolean isAdmin) {
        // Passes every earlier argument through unchanged to the 24-argument constructor, then
        // sets the admin flag.
        this(userGuid, firstName, lastName, username, patronType, oneSearchRole,
                siteCustomerNumber, districtCustomerNumber, siteName, locationID, hasAwards, hasTitlepeek,
                hasWPESubscription, hasOneSearchSubscription, userType, lanvalixShelfSiteID, canExitUD,
                guestCanSearch, showCurriculumTags, destinyLocale_v2, scopeKey_v2, canAccessCheckoutHistory_v4,
                canShowExportToEasyBib, canUserSearch);
        this.isLanvalixShelfAdmin_v6 = isAdmin;
    }
    
    public UDLaunchParams(String userGuid, String firstName, String lastName,
            String username, String patronType, OneSearchRole oneSearchRole,
            String siteCustomerNumber, String districtCustomerNumber,
            String siteName, String locationID, boolean hasAwards,
            boolean hasTitlepeek, boolean hasWPESubscription,
            boolean hasOneSearchSubscription, UserType userType,
            String lanvalixShelfSiteID, boolean canExitUD,
            boolean guestCanSearch, boolean showCurriculumTags,
            String destinyLocale_v2, String scopeKey_v2,
            boolean canAccessCheckoutHistory_v4, boolean canShowExportToEasyBib, boolean canUserSearch, boolean isAdmin,
            boolean canDisplayRLandIL, boolean canDisplayAR, boolean canDisplayRC, boolean canDisplayLexile, boolean canDisplayFountas) {
        // Chains to the 25-argument constructor, so the base, v2, v4 and admin fields are already
        // set before the five display flags below.
        this(userGuid, firstName, lastName, username, patronType, oneSearchRole,
                siteCustomerNumber, districtCustomerNumber, siteName, locationID, hasAwards, hasTitlepeek,
                hasWPESubscription, hasOneSearchSubscription, userType, lanvalixShelfSiteID, canExitUD,
                guestCanSearch, showCurriculumTags, destinyLocale_v2, scopeKey_v2, canAccessCheckoutHistory_v4,
                canShowExportToEasyBib, canUserSearch, isAdmin);
        // Uses the public setters rather than direct assignment, so a subclass that overrides one
        // of these setters would have it run here before the subclass's own constructor body. The
        // flags are independent, so setting Fountas before Lexile has no effect on the result.
        this.setCanDisplayRLandIL_v8(canDisplayRLandIL);
        this.setCanDisplayAR_v8(canDisplayAR);
        this.setCanDisplayRC_v8(canDisplayRC);
        this.setCanDisplayFountas_v8(canDisplayFountas);
        this.setCanDisplayLexile_v8(canDisplayLexile);
    }
    
    /**
     * The only constructor that sets all 32 instance fields. A call runs 185, then 162, then 154,
     * then 121, then 89, and each step fills its own group of fields.
     */
    public UDLaunchParams(String userGuid, String firstName, String lastName, String username, String patronType, OneSearchRole oneSearchRole, String siteCustomerNumber, String districtCustomerNumber,
			String siteName, String locationID, boolean hasAwards, boolean hasTitlepeek, boolean hasWPESubscription,
			boolean hasOneSearchSubscription, UserType userType, String lanvalixShelfSiteID, boolean canExitUD, boolean guestCanSearch,
			boolean showCurriculumTags, String destinyLocale_v2, String scopeKey_v2, boolean canAccessCheckoutHistory_v4,
			boolean canShowExportToEasyBib, boolean canUserSearch, boolean isAdmin, boolean canDisplayRLandIL, boolean canDisplayAR,
			boolean canDisplayRC, boolean canDisplayLexile, boolean canDisplayFountas, boolean canAccessOerContent_v11,
			boolean canAccessBiblionasium_v11) {
    	
    	this(userGuid, firstName, lastName, username, patronType, oneSearchRole, siteCustomerNumber, districtCustomerNumber,
    			siteName, locationID, hasAwards, hasTitlepeek, hasWPESubscription,
    			hasOneSearchSubscription, userType, lanvalixShelfSiteID, canExitUD, guestCanSearch,
    			showCurriculumTags, destinyLocale_v2, scopeKey_v2, canAccessCheckoutHistory_v4,
    			canShowExportToEasyBib, canUserSearch, isAdmin, canDisplayRLandIL, canDisplayAR,
    			canDisplayRC, canDisplayLexile, canDisplayFountas);
    	
    	// The two v11 flags are set last, after the whole chain has returned.
    	this.setCanAccessOerContent_v11(canAccessOerContent_v11);
    	this.setCanAccessBiblionasium_v11(canAccessBiblionasium_v11);
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPatronType() {
        return patronType;
    }

    public void setPatronType(String patronType) {
        this.patronType = patronType;
    }

    public OneSearchRole getOneSearchRole() {
        return oneSearchRole;
    }

    public void setOneSearchRole(OneSearchRole oneSearchRole) {
        this.oneSearchRole = oneSearchRole;
    }

    public String getSiteCustomerNumber() {
        return siteCustomerNumber;
    }

    public void setSiteCustomerNumber(String siteCustomerNumber) {
        this.siteCustomerNumber = siteCustomerNumber;
    }

    public String getDistrictCustomerNumber() {
        return districtCustomerNumber;
    }

    public void setDistrictCustomerNumber(String districtCustomerNumber) {
        this.districtCustomerNumber = districtCustomerNumber;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    /**
     * Jackson strips the is prefix from boolean getters and lowercases the next letter, so this
     * maps to the JSON property hasAwards. The other is-getters map the same way, for example
     * isCanExitUD to canExitUD.
     */
    public boolean isHasAwards() {
        return hasAwards;
    }

    public void setHasAwards(boolean hasAwards) {
        this.hasAwards = hasAwards;
    }

    public boolean isHasTitlepeek() {
        return hasTitlepeek;
    }

    public void setHasTitlepeek(boolean hasTitlepeek) {
        this.hasTitlepeek = hasTitlepeek;
    }

    public boolean isHasWPESubscription() {
        return hasWPESubscription;
    }
    
    public boolean isHasOneSearchSubscription() {
        return hasOneSearchSubscription;
    }

    public void setHasWPESubscription(boolean hasWPESubscription) {
        this.hasWPESubscription = hasWPESubscription;
    }
    
    public void setHasOneSearchSubscription(boolean hasOneSearchSubscription) {
        this.hasOneSearchSubscription = hasOneSearchSubscription;
    }

    /**
     * Includes only the fields up to the admin flag. userType, lanvalixShelfSiteID and the v4, v8
     * and v11 flags are left out, so a new field must be appended here to appear in this output.
     */
    @Override
    public String toString() {
        // A null String or a null oneSearchRole is written as the text null, because
        // StringBuilder.append prints null that way. Booleans are written as true or false.
        StringBuilder sb = new StringBuilder();
        sb.append("UDLaunchParams:[")
          .append("userGuid:").append(this.getUserGuid())
          .append(",firstName:").append(this.getFirstName())
          .append(",lastName:").append(this.getLastName())
          .append(",username:").append(this.getUsername())
          .append(",patronType:").append(this.getPatronType())
          .append(",oneSearchRole:").append(this.getOneSearchRole())
          .append(",siteCustomerNumber:").append(this.getSiteCustomerNumber())
          .append(",districtCustomerNumber:").append(this.getDistrictCustomerNumber())
          .append(",siteName:").append(this.getSiteName())
          .append(",locationID:").append(this.getLocationID())
          .append(",hasAwards:").append(this.isHasAwards())
          .append(",hasTitlepeek:").append(this.isHasTitlepeek())
          .append(",hasWPESubscription").append(this.isHasWPESubscription())
          .append(",hasOneSearchSubscription").append(this.isHasOneSearchSubscription())
          .append(",canExitUD").append(this.isCanExitUD())
          .append(",guestCanSearch").append(this.isGuestCanSearch())
          .append(",showCurriculumTags").append(this.isShowCurriculumTags())
          .append(",destinyLocale").append(this.getDestinyLocale_v2())
          .append(",scopeKey_v2").append(this.getScopeKey_v2())
          .append(",isLanvalixShelfAdmin").append(this.isLanvalixShelfAdmin_v6)
          .append("]");
        return sb.toString();

    }

    public String getLanvalixShelfSiteID() {
        return lanvalixShelfSiteID;
    }

    public void setLanvalixShelfSiteID(String lanvalixShelfSiteID) {
        this.lanvalixShelfSiteID = lanvalixShelfSiteID;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public boolean isCanExitUD() {
        return canExitUD;
    }

    public void setCanExitUD(boolean canExitUD) {
        this.canExitUD = canExitUD;
    }

    public boolean isGuestCanSearch() {
        return guestCanSearch;
    }

    public void setGuestCanSearch(boolean guestCanSearch) {
        this.guestCanSearch = guestCanSearch;
    }

    public boolean isShowCurriculumTags() {
        return showCurriculumTags;
    }

    public void setShowCurriculumTags(boolean showCurriculumTags) {
        this.showCurriculumTags = showCurriculumTags;
    }

    public String getDestinyLocale_v2() {
        return destinyLocale_v2;
    }

    /**
     * Jackson names the property from the setter name, destinyLocale_v2, not from the parameter
     * name.
     */
    public void setDestinyLocale_v2(String destinyLocale) {
        this.destinyLocale_v2 = destinyLocale;
    }

    public String getScopeKey_v2() {
        return scopeKey_v2;
    }

    public void setScopeKey_v2(String scopeKey_v2) {
        this.scopeKey_v2 = scopeKey_v2;
    }

	/**
	 * The JSON property is taken from this getter and the matching setter, so it is
	 * canShowExportToEasyBib_v4 even though the private field is canExportToEasyBib_v4. Renaming
	 * either accessor changes the JSON key.
	 */
	public boolean isCanShowExportToEasyBib_v4() {
		return canExportToEasyBib_v4;
	}

	public void setCanShowExportToEasyBib_v4(boolean canShowExportToEasyBib) {
		this.canExportToEasyBib_v4 = canShowExportToEasyBib;
	}

	public boolean isCanAccessCheckoutHistory_v4() {
		return canAccessCheckoutHistory_v4;
	}

	public void setCanAccessCheckoutHistory_v4(boolean canAccessCheckoutHistory_v4) {
		this.canAccessCheckoutHistory_v4 = canAccessCheckoutHistory_v4;
	}

	public boolean isCanUserSearch_v4() {
		return canUserSearch_v4;
	}

	public void setCanUserSearch_v4(boolean canUserSearch_v4) {
		this.canUserSearch_v4 = canUserSearch_v4;
	}

	/**
	 * Jackson strips the is prefix, so the JSON property is lanvalixShelfAdmin_v6, not
	 * isLanvalixShelfAdmin_v6.
	 */
	public boolean isLanvalixShelfAdmin_v6() {
		return isLanvalixShelfAdmin_v6;
	}

	/**
	 * This setter name gives the same property, lanvalixShelfAdmin_v6, as the getter, so a value
	 * written by Jackson is read back into this field.
	 */
	public void setLanvalixShelfAdmin_v6(boolean isLanvalixShelfAdmin_v6) {
		this.isLanvalixShelfAdmin_v6 = isLanvalixShelfAdmin_v6;
	}

	public boolean isCanDisplayRLandIL_v8() {
		return canDisplayRLandIL_v8;
	}

	public void setCanDisplayRLandIL_v8(boolean canDisplayRLandIL_v8) {
		this.canDisplayRLandIL_v8 = canDisplayRLandIL_v8;
	}

	public boolean isCanDisplayAR_v8() {
		return canDisplayAR_v8;
	}

	public void setCanDisplayAR_v8(boolean canDisplayAR_v8) {
		this.canDisplayAR_v8 = canDisplayAR_v8;
	}

	public boolean isCanDisplayRC_v8() {
		return canDisplayRC_v8;
	}

	public void setCanDisplayRC_v8(boolean canDisplayRC_v8) {
		this.canDisplayRC_v8 = canDisplayRC_v8;
	}

	public boolean isCanDisplayLexile_v8() {
		return canDisplayLexile_v8;
	}

	public void setCanDisplayLexile_v8(boolean canDisplayLexile_v8) {
		this.canDisplayLexile_v8 = canDisplayLexile_v8;
	}

	public boolean isCanDisplayFountas_v8() {
		return canDisplayFountas_v8;
	}

	public void setCanDisplayFountas_v8(boolean canDisplayFountas_v8) {
		this.canDisplayFountas_v8 = canDisplayFountas_v8;
	}

	public boolean isCanAccessOerContent_v11() {
		return canAccessOerContent_v11;
	}

	/**
	 * Whether the user can access OER content
	 * 
	 * @param canAccessOerContent_v11
	 *            true - OER content is accessible
	 *            false - OER content is not accessible
	 */
	public void setCanAccessOerContent_v11(boolean canAccessOerContent_v11) {
		this.canAccessOerContent_v11 = canAccessOerContent_v11;
	}

	public boolean isCanAccessBiblionasium_v11() {
		return canAccessBiblionasium_v11;
	}

	public void setCanAccessBiblionasium_v11(boolean canAccessBiblionasium_v11) {
		this.canAccessBiblionasium_v11 = canAccessBiblionasium_v11;
	}
	

}
