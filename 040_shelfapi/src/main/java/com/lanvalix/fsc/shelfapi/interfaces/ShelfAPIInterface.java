/*
 * Declares the client contract for the main shelf REST service, rooted at /shelfapi. Each method
 * maps to one HTTP call: site statistics and checkouts, patron info by guid, site setup lookups,
 * title availability, title and copy report jobs, key handshake, file upload, district links and
 * admin URLs. Results arrive as XML value objects or as plain-text scalars, and every failure is
 * raised as ShelfAPIException.
 */
package com.lanvalix.fsc.shelfapi.interfaces;

import com.lanvalix.fsc.shelfapi.data.DestinyTitleCopyListVO;
import com.lanvalix.fsc.shelfapi.data.EbookStatisticsResults;
import com.lanvalix.fsc.shelfapi.data.LanvalixShelfSetupVO;
import com.lanvalix.fsc.shelfapi.data.LoginResult;
import com.lanvalix.fsc.shelfapi.data.MyCheckoutsResults;
import com.lanvalix.fsc.shelfapi.data.PatronCheckoutsResults;
import com.lanvalix.fsc.shelfapi.data.ShelfAPIException;
import com.lanvalix.fsc.shelfapi.data.ShelfAvailabilityVO;
import com.lanvalix.fsc.shelfapi.data.ShelfCheckoutsResults;
import com.lanvalix.fsc.shelfapi.data.TitleCopyListJobVO;
import com.lanvalix.fsc.ws.client.ClientCache;
import com.lanvalix.fsc.ws.client.ClientPath;

import java.io.File;
import java.security.PublicKey;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@ClientPath("/shelfapi")
public interface ShelfAPIInterface {

    @GET
    @javax.ws.rs.Path("/ebookStats")
    @Produces("text/xml")
    public EbookStatisticsResults getEbookStats(@QueryParam("site") Long siteId)
            throws ShelfAPIException;

    /**
     * The path segment is used exactly as it stands; the result is the site's checkout totals.
     */
    @GET
    @javax.ws.rs.Path("/coomuf")
    @Produces("text/xml")
    public ShelfCheckoutsResults getShelfCheckoutsResults(@QueryParam("site") Long siteId)
            throws ShelfAPIException;
    
    @GET
    @javax.ws.rs.Path("/myinfo")
    @Produces("text/xml")
    public PatronCheckoutsResults getPatronMyInfo(@QueryParam("guid") String guid)
            throws ShelfAPIException;
    
    @GET
    @javax.ws.rs.Path("/mycheckouts")
    @Produces("text/xml")
    public MyCheckoutsResults getPatronMyCheckouts(@QueryParam("guid") String guid)
            throws ShelfAPIException;
    
    /**
     * This overload finds the setup by domain prefix, and the one below finds it by customer and
     * division; they reach different paths.
     */
    @GET
    @javax.ws.rs.Path("/siteinfo/domain")
    @Produces("text/xml")
    public LanvalixShelfSetupVO getFSSetupVO(@QueryParam("domainPrefix") String domainPrefix)
            throws ShelfAPIException;

    @GET
    @javax.ws.rs.Path("/siteinfo/flr")
    @Produces("text/xml")
    public LanvalixShelfSetupVO getFSSetupVO(@QueryParam("cust") String cust,
                @QueryParam("div") Long div)
            throws ShelfAPIException;

    /**
     * POST, because the ktsid_list value goes in the form body rather than the query string.
     */
    @POST
    @javax.ws.rs.Path("/site/status")
    @Produces("text/xml")
    public ShelfAvailabilityVO getAvailability(@QueryParam("site") Long siteId,
                @FormParam("ktsid_list") String ktsidList)
            throws ShelfAPIException;

    /**
     * Same result type as the site variant, but it selects the shelf by customer and division.
     */
    @POST
    @javax.ws.rs.Path("/shelf/status")
    @Produces("text/xml")
    public ShelfAvailabilityVO getAvailability(@QueryParam("cust") String cust,
                @QueryParam("div") Long div,
                @FormParam("ktsid_list") String ktsidList)
            throws ShelfAPIException;

    /**
     * Starts a report job and returns a Long whose type matches the jobID taken by the status and
     * report calls below.
     */
    @POST
    @javax.ws.rs.Path("/reports/titleCopyStart")
    @Produces("text/plain")
    @Consumes("application/xml")
    public Long doTitleAndCopyListReport(@QueryParam("siteID") Long siteId,
                TitleCopyListJobVO jobVO)
            throws ShelfAPIException;

    /**
     * Returns the job's status as a plain integer.
     */
    @GET
    @javax.ws.rs.Path("/reports/titleCopyStatus")
    @Produces("text/plain")
    public int getTitleAndCopyListStatus(@QueryParam("jobID") Long jobID)
            throws ShelfAPIException;

    @GET
    @javax.ws.rs.Path("/reports/titleCopyReport")
    @Produces("text/xml")
    public DestinyTitleCopyListVO getTitleAndCopyListReportResults(@QueryParam("jobID") Long jobID)
            throws ShelfAPIException;

    /**
     * Takes the same job description as titleCopyStart but returns the report body in the response
     * itself.
     */
    @POST
    @javax.ws.rs.Path("/reports/titlecopyresults")
    @Produces("text/xml")
    @Consumes("application/xml")
    public DestinyTitleCopyListVO doTitleCopyJobForDestiny(@QueryParam("siteID") Long siteId,
                TitleCopyListJobVO jobVO)
            throws ShelfAPIException;

    /**
     * The identity goes in a header here, unlike the query parameter in the other handshake calls,
     * and both keys travel as raw bytes.
     */
    @POST
    @javax.ws.rs.Path("/handshake/exchange")
    @Produces("application/octet-stream")
    @Consumes("application/octet-stream")
    public PublicKey exchangeKey(@HeaderParam("identity") String identity,
                PublicKey publicKey)
            throws ShelfAPIException;

    /**
     * The encrypted value is passed as a query string, not as a body.
     */
    @POST
    @javax.ws.rs.Path("/handshake/attachkey")
    @Produces("text/plain")
    public boolean attachKeyToSite(@QueryParam("site") Long siteId,
                @QueryParam("identity") String identity,
                @QueryParam("encrypted") String encrypted)
            throws ShelfAPIException;

    /**
     * The file is sent as the octet-stream body; the name and identity ride in the query.
     */
    @POST
    @javax.ws.rs.Path("/sendFile")
    @Produces("text/plain")
    @Consumes("application/octet-stream")
    public void sendFileToLanvalixShelf(@QueryParam("site") Long siteId,
                File file,
                @QueryParam("fileName") String fileName,
                @QueryParam("identity") String identity)
            throws ShelfAPIException;

    /**
     * The client cache keeps this count for 15 * 60 * 1000 = 900000 ms, which is 15 minutes, so
     * repeated calls within that window can return the same number.
     */
    @GET
    @javax.ws.rs.Path("/reviewsNeedingApproval")
    @Produces("text/plain")
    @ClientCache(name = "getNumberOfReviewsNeedingApproval", maxAgeMillis = 15 * 60 * 1000)
    public int getNumberOfReviewsNeedingApproval(@QueryParam("site") Long siteId)
            throws ShelfAPIException;

    /**
     * Logs a reader in by user name, password and domain prefix, and returns an XML LoginResult.
     */
    @GET
    @javax.ws.rs.Path("/readerLogin")
    @Produces("application/xml")
    public LoginResult loginUser(@QueryParam("userName") String userName,
                @QueryParam("password") String password,
                @QueryParam("domainPrefix") String domainPrefix)
            throws ShelfAPIException;
    
    /**
     * The Java parameter names differ from the query names, so the wire name is the one in the
     * annotation.
     */
    @GET
    @javax.ws.rs.Path("/attachDistrictToSites")
    @Produces("text/plain")
    public void attachDistrictToSites(@QueryParam("districtLanvalixShelfSiteID") Long districtSiteID,
                @QueryParam("childrenLanvalixShelfSiteIDs") Long[] followettShelfSiteIDs)
            throws ShelfAPIException;

    @GET
    @javax.ws.rs.Path("/attachSiteToDistrict")
    @Produces("text/plain")
    public void attachSiteToDistrict(@QueryParam("lanvalixShelfSiteID") Long siteID,
                @QueryParam("districtLanvalixShelfSiteID") Long districtSiteID)
            throws ShelfAPIException;
    
    /**
     * Each of these URL getters returns a plain-text string for one site ID.
     */
    @GET
    @javax.ws.rs.Path("/getPoliciesUrl")
    @Produces("text/plain")
    public String getPoliciesUrl(@QueryParam("lanvalixShelfSiteID") Long siteID)
            throws ShelfAPIException;
    
    @GET
    @javax.ws.rs.Path("/getReportsUrl")
    @Produces("text/plain")
    public String getReportsUrl(@QueryParam("lanvalixShelfSiteID") Long siteID)
            throws ShelfAPIException;
    
    @GET
    @javax.ws.rs.Path("/getApproveReviewsUrl")
    @Produces("text/plain")
    public String getApproveReviewsUrl(@QueryParam("lanvalixShelfSiteID") Long siteID)
    		throws ShelfAPIException;
}
