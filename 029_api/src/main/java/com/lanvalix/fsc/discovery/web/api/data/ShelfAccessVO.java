package com.lanvalix.fsc.discovery.web.api.data;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB root for shelf links. The base URL may carry a {SITEID} token that is replaced with the
 * padded site ID. equals and hashCode use only baseURL, siteID and siteName, so customerNumber and
 * divisionID never affect equality.
 */
@XmlRootElement
public class ShelfAccessVO {
	private String baseURL = null;
	private Long siteID = null;
	private String siteName = null;
	private String customerNumber = null;
	private Integer divisionID = null;

	public static final String TOKEN_URL_GOTOSHELF = "gotoshelf";
	/**
	 * Private, unlike TOKEN_URL_GOTOSHELF, so callers reach the reader path only through
	 * readerPickerURL.
	 */
	private static final String TOKEN_URL_READERLAUNCHER = "readerpicker";

	/** Default constructor. */
	public ShelfAccessVO() {

	}

	/**
	 * Constructor to build a ShelfAccessVO object.
	 * This constructor originalBaseURL part should contain {SITEID} token, still it will work
	 * perfect if not provided.
	 * @param originalBaseURL
	 * @param siteID
	 * @param siteName
	 */
	public ShelfAccessVO(String originalBaseURL, Long siteID, String siteName) {
		this.siteID = siteID;
		// siteID is set first so the stored baseURL is already substituted. A null siteID keeps
		// the token in place.
		this.baseURL = baseURLWithSiteID(originalBaseURL, siteID);
		this.siteName = siteName;
	}

	/**
	 * Must hash exactly the fields equals compares. Keep the two methods in step when adding
	 * fields.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((baseURL == null) ? 0 : baseURL.hashCode());
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		result = prime * result + ((siteName == null) ? 0 : siteName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShelfAccessVO other = (ShelfAccessVO) obj;
		if (baseURL == null) {
			if (other.baseURL != null)
				return false;
		} else if (!baseURL.equals(other.baseURL))
			return false;
		if (siteID == null) {
			if (other.siteID != null)
				return false;
		} else if (!siteID.equals(other.siteID))
			return false;
		if (siteName == null) {
			if (other.siteName != null)
				return false;
		} else if (!siteName.equals(other.siteName))
			return false;
		return true;
	}

	/**
	 * Get the baseURL which contains {SITEID} token substitued with the actual siteID value.
	 * @return
	 */
	public String getBaseURL() {
		// Rewrites the field with the substituted value. Once the token is gone, later setSiteID
		// calls no longer change the URL.
		baseURL = baseURLWithSiteID(baseURL, siteID);
		return baseURL;
	}

	/**
	 * Set the baseURL property to value.
	 * @param value The new baseURL value.
	 */
	public void setBaseURL(String value) {
		baseURL = value;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	public Integer getDivisionID() {
		return divisionID;
	}

	public void setDivisionID(Integer divisionID) {
		this.divisionID = divisionID;
	}

	/**
	 * Constructs the ReaderLauncher URL.
	 * @param ktsID
	 * @param sessionToken
	 * @return ReaderLauncher URL
	 */
	public String generateReaderLauncherURL(Long ktsID, String sessionToken) {
		// Reads the field as stored. The token is replaced only if the constructor or getBaseURL
		// has already run substitution.
		return generateReaderLauncherURL(baseURL, customerNumber, divisionID, ktsID, sessionToken);
	}

	/**
	 * Constructs the ShelfAccess URL.
	 * @return ShelfAccess URL
	 */
	public String generateShelfAccessURL() {
		return generateShelfAccessURL(baseURL, this.siteID);
	}

	/**
	 * Change the baseURL to include the site ID instead of the token.
	 * @param baseURL_Unsubstituted This is the baseURL given with the {SITEID} token instead of the actual site ID value.
	 * @param siteID The siteID to substitute in place of the token. If null, the baseURL is returned unchanged.
	 * @return The the fixed baseURL.
	 */
	public static String baseURLWithSiteID(String baseURL_Unsubstituted, Long siteID) {
		// Braces are escaped because replaceAll takes a regex. Every occurrence of the token is
		// replaced.
		final String substToken = "\\{SITEID\\}";

		// TODO Change this if token ever changes from using 5 digits.
		if ( siteID != null ) {
			// Pads to at least five digits: 42 becomes "00042", and 123456 stays "123456".
			String paddedSiteID = String.format("%05d", siteID);
			// A null baseURL with a non-null siteID throws NullPointerException. A null siteID
			// returns the input as is, even null.
			baseURL_Unsubstituted = baseURL_Unsubstituted.replaceAll(substToken, paddedSiteID);
		}

		return baseURL_Unsubstituted;
	}

	/**
	 * Generate the ShelfAccess URL.
	 * @param baseURL_Unsubstituted Unsubstituted baseURL. Token will be substituted.
	 * @param siteID Will use this siteID value if present.
	 * @return ShelfAccess URL
	 */
	public static String generateShelfAccessURL(String baseURL_Unsubstituted, Long siteID) {
		String baseURL = baseURLWithSiteID(baseURL_Unsubstituted, siteID);
		return folletShelfTitleDetailsURL(baseURL);
	}

	/**
	 * Generate the ShelfAccess URL.
	 * @param baseURL This must be pre-baked.
	 * @return ShelfAccess URL
	 */
	public static String generateShelfAccessURL(String baseURL) {
		// Does no substitution, so any {SITEID} token passes through literally.
		return folletShelfTitleDetailsURL(baseURL);
	}

	/**
	 * Constructs the ReaderLauncher URL. Null parameters are left out of the query string.
	 * @param baseURL
	 * @param customerNumber Customer number.
	 * @param divisionID Division ID.
	 * @param ktsID ktsID of what is being looked at, if it is needed.
	 * @param sessionToken Session token, if any.
	 * @return ReaderLauncher URL
	 */
	public static String generateReaderLauncherURL(String baseURL, String customerNumber, Integer divisionID, Long ktsID, String sessionToken) {
		// Parameters are appended in this fixed order. The first non-null value gets '?' and the
		// later ones get '&'.
		String url = readerPickerURL(baseURL);
		url = addParamToURL(url, "customerNumber", customerNumber);
		url = addParamToURL(url, "divisionID", divisionID);
		url = addParamToURL(url, "ktsID", ktsID);
		url = addParamToURL(url, "sessionToken", sessionToken);
		return url;
	}

	/**
	 * A null value leaves the URL unchanged. Values are appended via their string form without
	 * encoding. For example, "h/readerpicker" with customerNumber 7 gives
	 * "h/readerpicker?customerNumber=7".
	 */
	public static String addParamToURL( String url, String argument, Object value) {
		String upUrl = url;
		String exChar = "";

		if (upUrl.indexOf('?') == -1) {
			exChar = "?";
		}
		else {
			exChar = "&";
		}

		if (value != null) {
			upUrl = upUrl + exChar + argument + "=" + value;
		}

		return upUrl;
	}

	/**
	 * Adds a slash only when missing, so "h/x" and "h/x/" both give "h/x/gotoshelf".
	 */
	private static String extendBaseURL(String baseURL, String path) {
		String url = baseURL;
		if (!url.endsWith("/")) {
			url = url + "/";
		}

		url = url + path;

		return url;
	}

	public String folletShelfTitleDetailsURL() {
		return folletShelfTitleDetailsURL(baseURL);
	}

	public String readerPickerURL() {
		return readerPickerURL(baseURL);
	}

	public static String folletShelfTitleDetailsURL( String baseURL ) {
		return extendBaseURL(baseURL, TOKEN_URL_GOTOSHELF);
	}

	public static String readerPickerURL( String baseURL ) {
		return extendBaseURL(baseURL, TOKEN_URL_READERLAUNCHER);
	}
}
