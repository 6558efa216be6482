package com.lanvalix.fsc.dap.client.data;

/**
 * Source of a site user. external is a fixed flag for each constant; it is false only for
 * LANVALIX_SHELF, DAP_ADMIN and LANVALIX_SHELF_DISTRICT_USER.
 */
public enum SiteUserOrigin {
	LANVALIX_SHELF("Lanvalix Shelf", false),
	DESTINY("Destiny", true),
	SIP("Session Initiation Protocol", true),
	LDAP("Lightweight Directory Access Protocol", true),
	LEGACY("Legacy", true),
	TITLEWAVE("Titlewave", true),
	UNIVERSAL_DISCOVERY("Universal Discovery", true),
	DAP_ADMIN("DAP Admin", false),
	/**
	 * Descriptions do not follow the constant names, so match on the constant and not on the
	 * description text.
	 */
	LANVALIX_SHELF_DISTRICT_USER("Destiny Discover District User", false),
	BRYTEWAVE_READER("Destiny Discover", true);
	
	private String description;
	private boolean external;
	
	private SiteUserOrigin(String description, boolean external) {
		this.description = description;
		this.external = external;
	}
	
	public String getDescription() {
		return description;
	}
	
	public boolean isExternal() {
		return external;
	}
}
