package com.lanvalix.fsc.webpath.clientjar;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.servlet.TestInterface;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * WebPathManager is a client for the WebPath Express web service API.
 * <p>
 * The WebPathManager interface includes the following:
 * <ul>
 * <li>connect </li>
 * <li>doStandardSearch </li>
 * <li>doSearch </li>
 * <li>doResultsByHeading </li>
 * <li>getCategory </li>
 * <li>getRootCategory </li>
 * <li>doWebPathSpotLight </li>
 * <li>doWebPathTheme </li>
 * <li>validateURL </li>
 * </ul>
 *
 */
public class WebPathManager {

    /**
     * Application specific logger.
     */
    private WPEIManagerLogger logger = null;

    /**
     * Name of the system property that holds the default WebPath host.
     */

    public static final String  PROPERTY_WEBPATH_URL_DEFAULT = "WEBPATH_DEFAULT_URL";

    /**
     * Ten minutes in milliseconds: 1000*60*10 = 600,000.
     */
    private static final long CACHE_LIMIT_FOR_CONNECT=1000*60*10;
    /**
     * Static, so one customer's entry is shared by every manager in the JVM. Values are expiry
     * times in epoch milliseconds, not connection start times.
     */
    private static Hashtable<String, Long> customerMap = new Hashtable<String,Long>();
    private WebPathRestInterface proxy = null;
    public static final String CLIENT_FACTORY_NAME = "webpath";
    private String webPathBaseURL;
    private String appVersion;
    private String appSignature;

    /**
     * Instantiates a new web path manager.
     *
     * @param appSignature the signature from the customer, sometimes more than one is given, for example for production
     *        and stage
     * @param appVersion the application version
     *
     * @deprecated Please use the full
     *           WebPathManager(String,String,String,String,String,WPEIManagerLogger,SSLMode) signature
     */
    @Deprecated
    public WebPathManager( String appSignature, String appVersion) {
        // A null host makes commonInit take the system property or the built-in default. Port 80
        // is passed explicitly, and no logger or SSL mode is set.
        commonInit(null, "80", appSignature, appVersion, "English", null, null);
    }

    /**
     * Instantiates a new web path manager.
     *
     * @param webPathBaseURL the value of the DNS entry that WebPathExpress resides on, variable depending
     *        on what server the customer resides on, and the customer's application mode.
     * @param webPathPort as above except for the port value
     * @param appSignature the signature from the customer, sometimes more than one is given, for example for production
     *        and stage
     * @param appVersion the application version
     * @param logger, application specific error logger
     *
     * @deprecated Please use the full
     *           WebPathManager(String,String,String,String,String,WPEIManagerLogger,SSLMode) signature
     */
    @Deprecated
    public WebPathManager(String webPathBaseURL, String webPathPort, String appSignature, String appVersion, WPEIManagerLogger logger) {
        commonInit(webPathBaseURL,
                webPathPort,
                appSignature,
                appVersion,
                "English",
                logger,
                null);
    }

    /**
     * Instantiates a new web path manager.
     *
     * @param webPathBaseURL the value of the DNS entry that WebPathExpress resides on, variable depending
     *        on what server the customer resides on, and the customer's application mode.
     * @param webPathPort as above except for the port value
     * @param appSignature the signature from the customer, sometimes more than one is given, for example for production
     *        and stage
     * @param appVersion the application version
     * @param language - the language of the application
     * @param logger, application specific error logger
     * @param sslMode, switch to use SSL - A NULL value will turn OFF the SSL mode
     */
    public WebPathManager(String webPathBaseURL, String webPathPort, String appSignature, String appVersion, String language, WPEIManagerLogger logger, SSLMode sslMode) {
        commonInit(webPathBaseURL, webPathPort, appSignature, appVersion, language, logger, sslMode);
    }

    /**
     * Fills in the named client configuration, then obtains the REST proxy. A null host falls back
     * to the WEBPATH_DEFAULT_URL system property and then to a fixed default. A null port becomes
     * 80 without an SSL mode, or 443 with one.
     */
    private void commonInit(String webPathBaseURL, String webPathPort, String appSignature, String appVersion, String language,
            WPEIManagerLogger logger, SSLMode sslMode) {

        if (webPathBaseURL == null) {
            webPathBaseURL = System.getProperty(PROPERTY_WEBPATH_URL_DEFAULT, "api-host.example");
        }

        if (webPathPort== null) {
            if (sslMode == null) {
                webPathPort = "80";
            } else {
                webPathPort = "443";
            }
         }

        this.webPathBaseURL=webPathBaseURL;
        this.logger=logger;

        // Looked up by CLIENT_FACTORY_NAME, the same name that resetCache destroys.
        ClientConfiguration config = ClientFactory.getConfiguration(CLIENT_FACTORY_NAME);
        config.setProperty(webPathBaseURL, new String[]{"remote", "hostName"});
        config.setProperty(webPathPort, new String[]{"remote", "hostPort"});
        config.setProperty("/resource", new String[]{"remote", "rootPath"});
        ApplicationIdentity id = new ApplicationIdentity(appSignature, appVersion, language);
         config.setAppIdentity(id);

        // Without an SSL mode, the configuration's existing SSL setting is left untouched.
        if (sslMode != null) {
            config.setSSLMode(sslMode);
        }

        this.proxy = (WebPathRestInterface) ClientFactory.getInterface(CLIENT_FACTORY_NAME, WebPathRestInterface.class);

        this.appSignature=appSignature;
        this.appVersion=appVersion;
    }

    /**
     * This method will reset the webservice client cache for the webpath interface.
     */
    public static void resetCache() {
        // Leaves customerMap as it is, so customers with an unexpired entry still skip the remote
        // connect afterwards.
        ClientFactory.destroy(CLIENT_FACTORY_NAME);
    }


    /**
     * Establish connection with WebPath Express and remember it for the customer for a limited time.
     * @param customerNumber
     * @throws WebPathManagerException
     */
    public void connect(@TestInterface(name="customer number")String customerNumber) throws WebPathManagerException {

        boolean success = false;
        // An entry before its expiry skips the remote call. An expired entry is removed, and the
        // connect is repeated.
        Long timeout = customerMap.get(customerNumber);
        if (timeout != null) {
            if (System.currentTimeMillis() < timeout) {
                success = true;
            } else {
                customerMap.remove(customerNumber);
            }
        }

        if (!success) {
            // The entry is stored only after this call returns. If it throws, nothing is
            // remembered and the next call tries again. Example: connecting at t=0 stores 600,000,
            // so calls before that time skip the remote call.
            proxy.connect(customerNumber, appSignature, appVersion);
            customerMap.put(customerNumber, new Long(System.currentTimeMillis()+CACHE_LIMIT_FOR_CONNECT));
        }
    }


    /**
     * Search for StateStandards web paths.
     *
     * @param customerNumber the customer number
     * @param ssOIDs - List of Long element representing the state standard OIDS
     * @param firstRec the first rec
     * @param numRecs the num recs
     * @param returnWebsites - Do you wish website web path hits to be returned
     *
     * @return the state standard web path doc
     * @throws WebPathManagerException the web path manager exception
     */
    public StateStandardWPEDoc doStandardSearch(@TestInterface(name="customer number", defaultValue="1206579")String customerNumber, List<Long> ssOIDs, @TestInterface(name="zero-based index to start at", defaultValue="1")int firstRec, @TestInterface(name="max hits per page", defaultValue="25")int numRecs, boolean returnWebsites, boolean calledFromStandards) throws WebPathManagerException {

    	// ssOIDs must not be null. Ids are joined with plain commas, e.g. [12, 34] gives "12,34";
    	// an empty list gives an empty string.
    	StringBuilder sb=new StringBuilder();
    	Iterator<Long> itr=ssOIDs.iterator();
    	boolean first=true;
    	while (itr.hasNext()) {
    		if (!first) {
    			sb.append(",");
    		} else {
    			first=false;
    		}
    		sb.append(itr.next());
    	}

        // Unlike the other lookups in this class, this method does not call connect first.
        return proxy.performStandardSearch(customerNumber, sb.toString(), firstRec, numRecs, returnWebsites, calledFromStandards);
    }

    /**
     * Joins values with %2C, the percent-encoded comma. For example, ["en", "es"] gives "en%2Ces".
     * Null input returns null, and an empty list returns an empty string.
     */
    private String convertListToParam(List<String> incoming) {
    	String result=null;
    	if (incoming!=null) {
    		StringBuilder sb = new StringBuilder();
    		boolean first=true;
    		for (String value : incoming) {
    			
    			if (!first) {
    				sb.append("%2C");
    			}
    			first=false;
    			
    			sb.append(value);
    		}
    		result=sb.toString();
    	}
    	return result;
    }
    
    /**
     * Search the index.
     *
     * @param sp - the search parameters, including the customer number, search text, paging and limiters
     * @return WebPathSearchResult object
     * @throws WebPathManagerException the web path manager exception
     */

    public WPESearchResult doSearch(WPESearchParams sp) throws WebPathManagerException {

        // Costs a remote call only when this customer has no unexpired entry in customerMap.
        this.connect(sp.getCustomerNumber());

        // Arguments are positional and must match the order in WebPathRestInterface.doSearch. The
        // legacy flag is true only when the search mode equals SEARCH_MODE_LEGACY.
        return proxy.doSearch(
        		sp.getCustomerNumber(), 
        		sp.getSearchString(), 
        		sp.getStart(), 
        		sp.getMaxHits(),
        		sp.getGradeLimiter(), 
        		sp.getTopLevelDomainLimiter(),
        		sp.getSearchMode() == WPESearchParams.SEARCH_MODE_LEGACY ,
        		convertListToParam(sp.getFamilyLimiterList()),
        		convertListToParam(sp.getLanguageLimiterList()),
        		sp.getSourceTypeLimiter(),
        		sp.getFormatTypeLimiter(),
        		sp.isImageSearch(),
        		sp.getLexileMeasureSortableLimiter());
    }


    /**
     * Performs a query that returns a list of web paths for the requested heading.
     *
     * @param headingNumber - the WebPath heading number
     * @param sp - the search parameters, including the customer number, paging and limiters
     * @return WebPathSearchResult
     * @throws WebPathManagerException
     */

    public WPESearchResult doResultsByHeading (
    		@TestInterface(name="Heading Number") String headingNumber, 
    		WPESearchParams sp)
            throws WebPathManagerException {

        this.connect(sp.getCustomerNumber());

        // Takes the same limiters as doSearch, but without an image-search flag.
        return proxy.doResultsByHeading(sp.getCustomerNumber(), 
        		headingNumber, 
        		sp.getStart(), 
        		sp.getMaxHits(),
                sp.getGradeLimiter(),
                sp.getTopLevelDomainLimiter(),
                sp.getSearchMode() == WPESearchParams.SEARCH_MODE_LEGACY,
                convertListToParam(sp.getFamilyLimiterList()),
                convertListToParam(sp.getLanguageLimiterList()),                
                sp.getSourceTypeLimiter(), 
                sp.getFormatTypeLimiter(),
                sp.getLexileMeasureSortableLimiter());

    }


    /**
     * Get the category with the given oid and its sub categories as objects.
     *
     * @param customerNumber the customer number
     * @param oid the category oid
     *
     * @return WPECategoryDoc - A VO Object which provides a set of category and sub category objects
     * such that the caller can provide a tree view.
     * @throws WebPathManagerException the web path manager exception
     */
    public WPECategoryDoc getCategory(@TestInterface(name="customer number", defaultValue="1206579")String customerNumber, @TestInterface(name="oid")Long oid) throws WebPathManagerException {

        this.connect(customerNumber);

        return proxy.getCategory(customerNumber, oid);
    }

    /**
     * Get the root category structure as objects.
     *
     * @return WPECategoryDoc - A VO Object which provides a set of category and sub category objects
     * such that the caller can provide a tree view.
     * @param customerNumber - the customer number
     * @throws WebPathManagerException the web path manager exception
     */
    public WPECategoryDoc getRootCategory(@TestInterface(name="customer number", defaultValue="1206579")String customerNumber) throws WebPathManagerException {

        this.connect(customerNumber);

        return proxy.getRootCategory(customerNumber);
    }     

 

	/**
     * Obtains the spotlight with the given id.
     *
     * @param customerNumber, the customer number of the requesting party
     * @param sid spotlight id
     * @return WPESpotlightResult
     * @throws WebPathManagerException the web path manager exception
     */
    public WPESpotlightResult doWebPathSpotLight(@TestInterface(name="customer number", defaultValue="1206579")String customerNumber, @TestInterface(name="sid")Long sid) throws WebPathManagerException {

        this.connect(customerNumber);
        return proxy.doSpotLight(customerNumber, sid);
    }     

                
    	/**
         * Obtains an object that contains information necessary to display the WebPath theme.
         *
         * @param customerNumber, the customer number of the requesting party
         * @param tid theme id
         * @return WPEThemeResult containing the theme image and its headings
         * @throws WebPathManagerException the web path manager exception
         */
        public WPEThemeResult doWebPathTheme(@TestInterface(name="customer number", defaultValue="1206579")String customerNumber, @TestInterface(name="tid")Long tid) throws WebPathManagerException {

            this.connect(customerNumber);
            return proxy.doTheme(customerNumber, tid);
        }     

    		 /**
         * This call will attempt to validate a given URL, and return its OID.
         *
         * @param customerNumber - the customer number
         * @param url - Url to validate
         * @return WPEOidURLResult
         * @throws WebPathManagerException the web path manager exception
         */
        public WPEOidURLResult validateURL(@TestInterface(name="customer number", defaultValue="1206579")String customerNumber, @TestInterface(name="url")String url) throws WebPathManagerException {

            this.connect(customerNumber);
            return proxy.validateURL(customerNumber, url);
        }


	/**
	 * Puts an entry into the connection cache; meant for unit tests only.
	 */
	public void addToCustomerMap_TESTONLY(String customercode, Long value) {
		// The value is an expiry time in epoch milliseconds. A value in the past makes the next
		// connect for that customer call the service.
		WebPathManager.customerMap.put(customercode, value);
	}
	
	
    protected String getWebPathBaseURL() {
        return webPathBaseURL;
    }

    public String getAppVersion() {
        return appVersion;
    }


    public String getAppSignature() {
        return appSignature;
    }

	public WPEIManagerLogger getLogger() {
		return logger;
	}

	public void setLogger(WPEIManagerLogger logger) {
		this.logger = logger;
	}

}
