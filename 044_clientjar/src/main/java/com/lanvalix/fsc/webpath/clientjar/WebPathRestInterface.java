package com.lanvalix.fsc.webpath.clientjar;

import com.lanvalix.fsc.ws.client.ClientCache;
import com.lanvalix.fsc.ws.client.canon.Canonized;

import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Every method path is relative to this root, and GZIP applies to the whole interface.
 */
@Path("/")
@GZIP
public interface WebPathRestInterface {

	/**
	 * 300*60 = 18,000 seconds. The connect cache multiplies it by 1000 to get 18,000,000 ms, which
	 * still fits in an int. That cache lists customerNumber as its only canonical key.
	 */
	final static int CACHE_LIMIT_IN_SECONDS=300*60; // 300 minutes

	/**
	 * These values are the query and header names sent with each request. Several constants share
	 * a value, e.g. SEARCH_FIRST_RECORD and STANDARD_FIRST_RECORD are both firstRec, so changing
	 * one value affects only the methods that use that constant.
	 */
	String SEARCH_CUSTOMER_NUMBER="customerNumber";
	String SEARCH_SEARCHTEXT="searchText";
	String SEARCH_FIRST_RECORD="firstRec";
	String SEARCH_NUM_RECORDS="numRecs";
	String SEARCH_GRADE_LIMITER="gradeLimiter";	
	String SEARCH_TOP_LEVEL_DOMAIN_LIMITER="topLevelDomainLimiter";
	String SEARCH_USE_LEGACY_GRADE_LIMITER="useLegacyGradeLimiter";
	String SEARCH_HEADING_NUMBER="headingNumber";
	String SEARCH_FAMILIES_LIMITER="familiesLimiter";
	String SEARCH_LANGUAGES_LIMITER="languagesLimiter";	
	String SEARCH_SOURCE_TYPE_LIMITER="sourceTypeLimiter";
	String SEARCH_FORMAT_TYPE_LIMITER="formatTypeLimiter";
	String SEARCH_IMAGE_SEARCH="imageSearch";
	String SEARCH_LEXILE_LIMITER="lexileMeasureSortableLimiter";
	
	String STANDARD_RETURN_WEBSITES="returnWebsites";
	String STANDARD_FIRST_RECORD="firstRec";
	String STANDARD_NUM_RECORDS="numRecs";
	String STANDARD_CALLED_FROM_STANDARDS="calledFromStandards";
	String STANDARD_SSOIDS="ssOIDs";

	String PARAM_VERSION="version";
	String PARAM_ENCODED_URL="encodedUrl";
	String PARAM_RATING_NUMBER="ratingNumber";
	String PARAM_IMAGE_ID="imageID";
	String PARAM_URL_ID="urlID";
	/**
	 * Same value as SEARCH_CUSTOMER_NUMBER. connect sends it as a header, while the other methods
	 * send it as a query parameter.
	 */
	String PARAM_CUSTOMER_NUMBER="customerNumber";
	String PARAM_URL_TO_VALIDATE="url";
	/**
	 * Only doNoCacheSearch sends this parameter.
	 */
	String ENABLE_EXPERIMENTAL_FEATURE="enableExperimentalFeature";
	


	/**
	 * ssOIDs is one comma-separated string, as built by WebPathManager.doStandardSearch.
	 */
	@Path("standards")
	@GET @Produces(MediaType.TEXT_XML) @Canonized @ClientCache(scope="large")
	StateStandardWPEDoc performStandardSearch(
			@QueryParam(PARAM_CUSTOMER_NUMBER) String customerNumber,
			@QueryParam(STANDARD_SSOIDS) String ssOIDs, 
			@QueryParam(STANDARD_FIRST_RECORD) int firstRec,
			@QueryParam(STANDARD_NUM_RECORDS) int numRecs, 
			@QueryParam(STANDARD_RETURN_WEBSITES) boolean returnWebsites, 
			@QueryParam(STANDARD_CALLED_FROM_STANDARDS)  boolean calledFromStandards            
			) throws WebPathManagerException;
	
	/**
	 * The legacy flag is a boxed Boolean, while imageSearch is a primitive. The two list limiters
	 * arrive already joined with %2C.
	 */
	@Path("search")
	@GET @Produces({MediaType.TEXT_XML, MediaType.APPLICATION_JSON}) @Canonized @ClientCache(scope="large")
	WPESearchResult doSearch(
			@QueryParam(SEARCH_CUSTOMER_NUMBER) String customerNumber,
			@QueryParam(SEARCH_SEARCHTEXT) String searchString,
			@QueryParam(SEARCH_FIRST_RECORD) int start,
			@QueryParam(SEARCH_NUM_RECORDS) int maxHits, 
			@QueryParam(SEARCH_GRADE_LIMITER) String gradeLimiter, 		
			@QueryParam(SEARCH_TOP_LEVEL_DOMAIN_LIMITER) String topLevelDomainLimiter, 
			@QueryParam(SEARCH_USE_LEGACY_GRADE_LIMITER) Boolean useLegacyGradeLimiter,	
			@QueryParam(SEARCH_FAMILIES_LIMITER) String familyLimiterList, 
			@QueryParam(SEARCH_LANGUAGES_LIMITER) String languageLimiterList, 
			@QueryParam(SEARCH_SOURCE_TYPE_LIMITER) String sourceTypeLimiter, 
			@QueryParam(SEARCH_FORMAT_TYPE_LIMITER) String formatTypeLimiter,
			@QueryParam(SEARCH_IMAGE_SEARCH) boolean imageSearch,
			@QueryParam(SEARCH_LEXILE_LIMITER) String lexileMeasureSortableLimiter
	) throws WebPathManagerException;
	
	@Path("searchNoCache")
	@GET @Produces({MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	WPESearchResult doNoCacheSearch(
			@QueryParam(SEARCH_CUSTOMER_NUMBER) String customerNumber,
			@QueryParam(SEARCH_SEARCHTEXT) String searchString,
			@QueryParam(SEARCH_FIRST_RECORD) int start,
			@QueryParam(SEARCH_NUM_RECORDS) int maxHits, 
			@QueryParam(SEARCH_GRADE_LIMITER) String gradeLimiter, 		
			@QueryParam(SEARCH_TOP_LEVEL_DOMAIN_LIMITER) String topLevelDomainLimiter, 
			@QueryParam(SEARCH_USE_LEGACY_GRADE_LIMITER) Boolean useLegacyGradeLimiter,	
			@QueryParam(SEARCH_FAMILIES_LIMITER) String familyLimiterList, 
			@QueryParam(SEARCH_LANGUAGES_LIMITER) String languageLimiterList, 
			@QueryParam(SEARCH_SOURCE_TYPE_LIMITER) String sourceTypeLimiter, 
			@QueryParam(SEARCH_FORMAT_TYPE_LIMITER) String formatTypeLimiter,
			@QueryParam(SEARCH_IMAGE_SEARCH) boolean imageSearch,
			@QueryParam(ENABLE_EXPERIMENTAL_FEATURE) boolean enableExperimentalFeature,
			@QueryParam(SEARCH_LEXILE_LIMITER) String lexileMeasureSortableLimiter
	) throws WebPathManagerException;

	

	/**
	 * Has no imageSearch parameter, unlike search.
	 */
	@Path("urlHeadingResults")
	@GET @Produces(MediaType.TEXT_XML) @Canonized @ClientCache(scope="large")
	public WPESearchResult doResultsByHeading(
			@QueryParam(SEARCH_CUSTOMER_NUMBER) String customerNumber,
			@QueryParam(SEARCH_HEADING_NUMBER) String headingNumber,
			@QueryParam(SEARCH_FIRST_RECORD) int firstRec, 
			@QueryParam(SEARCH_NUM_RECORDS) int numRecs, 
			@QueryParam(SEARCH_GRADE_LIMITER) String gradeLimiter,
			@QueryParam(SEARCH_TOP_LEVEL_DOMAIN_LIMITER) String topLevelDomainLimiter,    
			@QueryParam(SEARCH_USE_LEGACY_GRADE_LIMITER) Boolean useLegacyGradeLimiter,    
			@QueryParam(SEARCH_FAMILIES_LIMITER) String familyLimiterList, 
			@QueryParam(SEARCH_LANGUAGES_LIMITER) String languageLimiterList,         
			@QueryParam(SEARCH_SOURCE_TYPE_LIMITER) String sourceTypeLimiter, 
			@QueryParam(SEARCH_FORMAT_TYPE_LIMITER) String formatTypeLimiter,
			@QueryParam(SEARCH_LEXILE_LIMITER) String lexileMeasureSortableLimiter
			) throws WebPathManagerException;

	/**
	 * Used as a 'heartbeat' method from the webpath calls to determine if the customer number is already connected.  If it is,
	 * then it does not force a web service call to webpath via the remote stubs. If not, then it will.  This will cut down on 
	 * any unnecessary web service calls.
	 * @param customerNumber
	 */
	@Path("connect")
	@GET @Produces(MediaType.TEXT_PLAIN)
	@ClientCache(canonicalKeys={PARAM_CUSTOMER_NUMBER},maxAgeMillis=(CACHE_LIMIT_IN_SECONDS*1000),minSize=10,maxSize=750)
	String connect(@HeaderParam(value=PARAM_CUSTOMER_NUMBER) String customerNumber,	@QueryParam(value = "appsignature") String appSignature,@QueryParam(value = "appversion") String appVersion) throws WebPathManagerException;

	/**
	 * Obtains the spotlight with the given id.
	 *
	 * @param customerNumber, the customer number of the requesting party
	 * @param sid spotlight id
	 * @return WPESpotlightResult
	 * @throws WebPathManagerException the web path manager exception
	 */
	@Path("spotlight")
	@GET @Canonized @ClientCache(scope = "large") @Produces(MediaType.TEXT_XML)
	WPESpotlightResult doSpotLight(@QueryParam(PARAM_CUSTOMER_NUMBER)String customerNumber,@QueryParam("sid")Long sid) throws WebPathManagerException;


	/**
	 * Obtains the theme with the given id.
	 *
	 * @param customerNumber, the customer number of the requesting party
	 * @param tid theme id
	 * @return WPEThemeResult containing object to populate theme, picture and next and previous themes
	 * @throws WebPathManagerException the web path manager exception
	 */
	@Path("theme")
	@GET @Canonized @ClientCache(scope = "large") @Produces(MediaType.TEXT_XML)
	WPEThemeResult doTheme(@QueryParam(PARAM_CUSTOMER_NUMBER)String customerNumber,@QueryParam("tid")Long tid) throws WebPathManagerException;								
	
	/**
	 * Get web path category data for the root category.
	 * 
	 * @return WPECategoryDoc - A VO Object which provides a category, and a set of sub categories
	 * such that the caller can provide a tree structure view.
	 * @throws WebPathManagerException the web path manager exception
	 */
	@Path("category")
	@GET @Produces(MediaType.TEXT_XML) @Canonized @ClientCache(scope="large")
	WPECategoryDoc getRootCategory(@QueryParam(PARAM_CUSTOMER_NUMBER)String customerNumber) throws WebPathManagerException;
	
	/**
	 * Get web path category data for the category with the given oid.
	 * @param oid, category oid
	 * @return WPECategoryDoc - A VO Object which provides a category, and a set of sub categories
	 * such that the caller can provide a tree structure view.
	 * @throws WebPathManagerException the web path manager exception
	 */
	@Path("category/{oid}")
	@GET @Produces(MediaType.TEXT_XML) @Canonized @ClientCache(scope="large")
	WPECategoryDoc getCategory(@QueryParam(PARAM_CUSTOMER_NUMBER)String customerNumber, @PathParam("oid")Long oid) throws WebPathManagerException;

	/**
	 * Returns HTML and takes no customer number. The app signature and version travel as query
	 * parameters here.
	 */
	@Path("viewurl")
	@GET @Produces(MediaType.TEXT_HTML)
	String displayFramedURL(
			@QueryParam(PARAM_ENCODED_URL) String encodedUrl, 
			@QueryParam(PARAM_VERSION) String version,
			@QueryParam(PARAM_IMAGE_ID) String imageID,
			@QueryParam("userGUID") String userGUID,
			@QueryParam("gv") String gv,
			@QueryParam("gc") String gc,
			@QueryParam("appsignature") String appSignature,
			@QueryParam("appversion") String appVersion)
					throws WebPathManagerException;

	/**
	 * Accepts text/json as well as application/json. The rating is sent as a string.
	 */
	@Path("setUserRating")
	@GET @Produces({"text/json", MediaType.APPLICATION_JSON})
	WPERateResult setUserRating(@QueryParam(PARAM_URL_ID) Long urlID, 
			@QueryParam(PARAM_CUSTOMER_NUMBER) String customerNumber, 
			@QueryParam(PARAM_RATING_NUMBER) String ratingNumber,
			@QueryParam("userGUID") String userGUID,
			@QueryParam("gv") String gv, 
			@QueryParam("gc") String gc
			) throws WebPathManagerException;
	

	@Path("version")
	@GET @Produces(MediaType.TEXT_HTML)
	String getVersion() throws WebPathManagerException;
	
	/**
	 * This call will attempt to validate a given URL, and return its OID.
	 *
	 * @param customerNumber - the customer number
	 * @param url - Url to validate
	 * @return WPEOidURLResult
	 * @throws WebPathManagerException the web path manager exception
	 */
	@Path("validateURL")
	@GET @Produces(MediaType.TEXT_XML) @Canonized
	WPEOidURLResult validateURL(@QueryParam(PARAM_CUSTOMER_NUMBER)String customerNumber, @QueryParam(PARAM_URL_TO_VALIDATE)String url) throws WebPathManagerException;


}
