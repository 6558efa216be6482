/*
 * Declares the client contract for circulation calls: check-in and checkout, shelf availability
 * and counts, holds, circulation stats, textbook and rental lookups, and an assignment checkout.
 * Each method maps to one HTTP endpoint. POST methods send their arguments as form fields and GET
 * methods send them as query parameters. Most replies use a versioned vendor media type offered as
 * XML or JSON. CircServiceInternalImpl forwards each call to a proxy of this same interface, so
 * the annotations here alone decide the names and formats on the wire.
 */
package com.lanvalix.fsc.dap.client.service.internal.circ.fs;

import com.lanvalix.fsc.dap.client.data.AssignedbookCircResponseVO;
import com.lanvalix.fsc.dap.client.data.AssignmentResponseVO;
import com.lanvalix.fsc.dap.client.data.BookCountCollectionVO;
import com.lanvalix.fsc.dap.client.data.CircCollectionVO;
import com.lanvalix.fsc.dap.client.data.CircResponseVO;
import com.lanvalix.fsc.dap.client.data.CircStatCollectionVO;
import com.lanvalix.fsc.dap.client.data.HoldsCollectionVO;
import com.lanvalix.fsc.dap.client.data.HoldsResponseVO;
import com.lanvalix.fsc.dap.client.data.KtsIdRentalCollectionVO;
import com.lanvalix.fsc.dap.client.data.ShelfRentalAssignmentUpdateVO;
import com.lanvalix.fsc.dap.client.data.ShelfTitleStatusCollectionVO;
import com.lanvalix.fsc.dap.client.data.ShelfTitleStatusMinimizedCollectionVO;
import com.lanvalix.fsc.dap.client.data.TitleShelfRentalsCollectionVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/circ")
public interface CircServiceInternal {

    /**
     * The session token is sent as an HTTP header here. In checkoutLanvalixEBook it is a form
     * field, so the two cannot share one calling convention.
     */
    @POST
    @Path("/checkin")
    @Produces({"application/vnd.lanvalix.fsc.dap.circResponse-v1+xml",
	"application/vnd.lanvalix.fsc.dap.circResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public CircResponseVO doCheckinInternal(@FormParam("ktsId") Long ktsId, @HeaderParam("sessionToken") String sessionToken);

    /**
     * Sends all six values as form fields, including circType. The reply uses the same
     * circResponse media type and value type as doCheckinInternal.
     */
    @POST
    @Path("/checkout/follettebook")
    @Produces({"application/vnd.lanvalix.fsc.dap.circResponse-v1+xml",
	"application/vnd.lanvalix.fsc.dap.circResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public CircResponseVO checkoutLanvalixEBook(
	@FormParam("ktsId") Long ktsId, 
	@FormParam("circType") String circType, 
	@FormParam("customerNumber") String customerNumber,
	@FormParam("divisionId") Integer divisionId,
	@FormParam("sessionToken") String sessionToken,
	@FormParam("userGuid") String userGuid);

    /**
     * The three query parameters identify a user within a customer and division. The reply is the
     * circCollection type, which is also returned by the shelf, with-availability and textbook
     * checkout lookups.
     */
    @GET
    @Path("/checkout/byuser")
    @Produces({"application/vnd.lanvalix.fsc.dap.circCollection-v1+xml", 
	"application/vnd.lanvalix.fsc.dap.circCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public CircCollectionVO getCheckoutsByUser(
	@QueryParam("userGuid") String userGuid,
	@QueryParam("customerNumber") String customerNumber,
	@QueryParam("divisionId")Integer divisionId);

    /**
     * The ids travel as one String in a single ktsId_list query parameter, not as an array.
     * Whatever separator the caller put in the string is sent unchanged. The Java names custNumber
     * and divId map to the wire names customerNumber and divisionId.
     */
    @GET
    @Path("/checkout/shelf/byktsIds")
    @Produces({"application/vnd.lanvalix.fsc.dap.circCollection-v1+xml", 
	"application/vnd.lanvalix.fsc.dap.circCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public CircCollectionVO getCheckoutsByShelfAndKtsIds(
	@QueryParam("customerNumber") String custNumber,
	@QueryParam("divisionId")Integer divId, 
	@QueryParam("ktsId_list")String ktsIdList);

    /**
     * Takes only a customer number and division, with no user or ids, and returns counts in a
     * BookCountCollectionVO.
     */
    @GET
    @Path("/checkout/shelf/count")
    @Produces({"application/vnd.lanvalix.fsc.dap.bookCountCollection-v1+xml",
	"application/vnd.lanvalix.fsc.dap.bookCountCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public BookCountCollectionVO getBookCountsByShelf(
	@QueryParam("customerNumber") String custNumber,
	@QueryParam("divisionId") Integer divId);

    /**
     * The two arrays are sent as form fields named ids and flrIds, so the Java name ktsIds does
     * not appear on the wire. The inputs match getBookAvailabilityMinimized exactly; only the path
     * and the reply type differ.
     */
    @POST
    @Path("/availability/shelf")
    @Produces({"application/vnd.lanvalix.fsc.dap.shelfTitleStatus-v1+xml", 
	"application/vnd.lanvalix.fsc.dap.shelfTitleStatus-v1+json"})
    @GZIP
    @RequiresGuest
    public ShelfTitleStatusCollectionVO getBookAvailability(
        @FormParam("customerNumber") String custNumber,
        @FormParam("divisionId")Integer divId,
        @FormParam("userGuid") String userGuid,
        @FormParam ("ids") Long [] ktsIds,
        @FormParam("flrIds") String[] flrIds);

    /**
     * Takes the same five form fields as getBookAvailability, but the reply is the
     * shelfTitleStatusMinimized type instead of the full shelfTitleStatus collection.
     */
    @POST
    @Path("/availability/shelf/minimized")
    @Produces({"application/vnd.lanvalix.fsc.dap.shelfTitleStatusMinimized-v1+xml",
	"application/vnd.lanvalix.fsc.dap.shelfTitleStatusMinimized-v1+json"})
    @GZIP
    @RequiresGuest
    public ShelfTitleStatusMinimizedCollectionVO getBookAvailabilityMinimized(
        @FormParam("customerNumber") String custNumber,
        @FormParam("divisionId")Integer divId,
        @FormParam("userGuid") String userGuid,
        @FormParam ("ids") Long [] ktsIds,
        @FormParam("flrIds") String[] flrIds);

    /**
     * Has the same parameters and reply type as getCheckoutsByUser. Only the path
     * /checkout/byuserwithavailability selects the different server behaviour.
     */
    @GET
    @Path("/checkout/byuserwithavailability")
    @Produces({"application/vnd.lanvalix.fsc.dap.circCollection-v1+xml", 
	"application/vnd.lanvalix.fsc.dap.circCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public CircCollectionVO getCheckoutsByUserWithCircStats(
	@QueryParam("userGuid") String userGuid,
	@QueryParam("customerNumber") String customerNumber,
	@QueryParam("divisionId")Integer divisionId);

    /**
     * Replies in text/plain with no GZIP, and the body is read back as a single Long.
     */
    @GET
    @Path("/checkout/getLastBookRead")
    @Produces(MediaType.TEXT_PLAIN)
    @RequiresGuest
    public Long getLastBookReadByUser(
	@QueryParam("userGuid") String userGuid,
	@QueryParam("customerNumber") String customerNumber,
	@QueryParam("divisionId")Integer divisionId);

    /**
     * Sends two customer and division pairs, one for the child and one for the provider, as four
     * form fields. The text/plain reply comes back as a String.
     */
    @POST
    @Path("/updateprovider")
    @Produces(MediaType.TEXT_PLAIN)
    @RequiresGuest
    public String updateProviderShelf(@FormParam("childCustNumber") String childCustNumber, @FormParam("childDivisionId") Integer childDivisionId, @FormParam("providerCustNumber") String providerCustNumber, @FormParam("providerDivisionId") Integer providerDivisionId);

    /**
     * The one-argument getCircStats overload calls /checkoutstats and sends only userGuid.
     */
    @GET
    @Path("/checkoutstats")
    @Produces({"application/vnd.lanvalix.fsc.dap.circStatCollection-v1+xml", 
	"application/vnd.lanvalix.fsc.dap.circStatCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public CircStatCollectionVO getCircStats(@QueryParam("userGuid") String userGuid);

    /**
     * This three-argument overload goes to a separate path, /checkoutstatsforsite. The Java arity
     * therefore picks the endpoint, and both overloads return the same circStatCollection type.
     */
    @GET
    @Path("/checkoutstatsforsite")
    @Produces({"application/vnd.lanvalix.fsc.dap.circStatCollection-v1+xml", 
	"application/vnd.lanvalix.fsc.dap.circStatCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public CircStatCollectionVO getCircStats(@QueryParam("userGuid") String userGuid,
	@QueryParam("customerNumber") String customerNumber, 
	@QueryParam("divisionId")Integer divisionID);

    /**
     * Lists holds for one user in one customer and division as a holdCollection.
     */
    @GET
    @Path("/holds/byuser")
    @Produces({"application/vnd.lanvalix.fsc.dap.holdCollection-v1+xml",
	"application/vnd.lanvalix.fsc.dap.holdCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public HoldsCollectionVO getHoldsByUser(
	@QueryParam("userGuid") String userGuid,
	@QueryParam("customerNumber") String customerNumber,
	@QueryParam("divisionId")Integer divisionId);

    /**
     * placeHold and removeHold take identical form fields and return the same holdResponse type,
     * so only the path decides whether a hold is added or removed.
     */
    @POST
    @Path("/holds/place")
    @Produces({"application/vnd.lanvalix.fsc.dap.holdResponse-v1+xml",
	"application/vnd.lanvalix.fsc.dap.holdResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public HoldsResponseVO placeHold(
	@FormParam("ktsId") Long ktsId, 
	@FormParam("customerNumber") String customerNumber,
	@FormParam("divisionId")Integer divisionId,
	@FormParam("userGuid") String userGuid);

    /**
     * Mirrors placeHold field for field and is sent to /holds/remove.
     */
    @POST
    @Path("/holds/remove")
    @Produces({"application/vnd.lanvalix.fsc.dap.holdResponse-v1+xml",
	"application/vnd.lanvalix.fsc.dap.holdResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public HoldsResponseVO removeHold(
	@FormParam("ktsId") Long ktsId, 
	@FormParam("customerNumber") String customerNumber,
	@FormParam("divisionId")Integer divisionId,
	@FormParam("userGuid") String userGuid);

    /**
     * The division form field here is spelled divisionID, while most other circ methods use
     * divisionId. Renaming it to match would change the field the server receives.
     */
    @POST
    @Path("/textbook/checkin")
    @Produces({"application/vnd.lanvalix.fsc.dap.circResponse-v1+xml",
	"application/vnd.lanvalix.fsc.dap.circResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public CircResponseVO checkinTextbookInternal(
	@FormParam("ktsId") Long ktsId, 
	@FormParam("customerNumber") String customerNumber,
	@FormParam("divisionID") Integer divisionID,
	@FormParam("userGuid") String userGuid);


    /**
     * Takes the same three query parameters as getCheckoutsByUser, but calls the
     * /textbook/checkouts/byuser path.
     */
    @GET
    @Path("/textbook/checkouts/byuser")
    @Produces({"application/vnd.lanvalix.fsc.dap.circCollection-v1+xml",
	"application/vnd.lanvalix.fsc.dap.circCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public CircCollectionVO getTextbookCheckoutsForUser(
	@QueryParam("userGuid") String userGuid,
	@QueryParam("customerNumber") String customerNumber,
	@QueryParam("divisionId") Integer divisionId);

    /**
     * The text/plain body is read back as a Boolean for the single ktsId in the query.
     */
    @GET
    @Path("/ebook/isRental")
    @Produces({MediaType.TEXT_PLAIN})
    @RequiresGuest
    public Boolean isRental(@QueryParam("ktsId") Long ktsId);

    /**
     * Returns rental info for the given ktsIds.
     */
    @GET
    @Path("/ebook/rentalinfo")
    @Produces(value = { "application/vnd.lanvalix.fsc.dap.ktsIdRentalsCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.ktsIdRentalsCollection-v1+json" })
    @RequiresGuest
    public KtsIdRentalCollectionVO getRentalInfo(@QueryParam("ktsIds") Long[] ktsIds);


    /**
     * Sends a single flrId and reads the text/plain reply back as an Integer.
     */
    @GET
    @Path("/ebook/resoldContentMaterialType")
    @Produces({MediaType.TEXT_PLAIN})
    @RequiresGuest
    public Integer getResoldContentMaterialType(@QueryParam("flrId") String flrId);
 
    /**
     * Returns the rentals of the given titles on a shelf.
     */
    @GET
    @Path("/rental/getShelfRentals")
    @Produces(value = {"application/vnd.lanvalix.fsc.dap.titleShelfRentalsCollection-v1+xml","application/vnd.lanvalix.fsc.dap.titleShelfRentalsCollection-v1+json"})
    @RequiresGuest
    public TitleShelfRentalsCollectionVO getShelfRentals(
	@QueryParam("customerNumber") String customerNumber,
	@QueryParam("divisionId") Integer divisionId,
	@QueryParam("ktsIds") Long[] ktsIds);

    /**
     * Updates the number of concurrent users of a shelf to unlimited.
     * @param vo the assignment update
     * @return AssignmentResponseVO
     */
    @POST
    @Path("/rental/updateUnlimitedLicenseAssignment")
    @Consumes("text/xml")
    @Produces({"application/vnd.lanvalix.fsc.dap.assignmentResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.assignmentResponse-v1+json" })
    @RequiresGuest 
    public AssignmentResponseVO updateUnlimitedRentalLicenseAssignment(ShelfRentalAssignmentUpdateVO vo);

    
    /**
     * Returns the same shelfTitleStatusMinimized media type as getBookAvailabilityMinimized, but
     * takes only the customer number and division, with no user or ids.
     */
    @GET
    @Path("/ebook/materialtypes")
    @Produces({"application/vnd.lanvalix.fsc.dap.shelfTitleStatusMinimized-v1+xml",
	"application/vnd.lanvalix.fsc.dap.shelfTitleStatusMinimized-v1+json"})
    @GZIP
    @RequiresGuest
    public ShelfTitleStatusMinimizedCollectionVO getShelfTitleMaterialTypeInfo(
		@QueryParam("customerNumber") String custNumber,
                @QueryParam("divisionId") Integer divId );
    
    /**
     * Assign/Check out book request.
     */
    @POST
    @Path("/assignment/checkout")
    @Produces({"application/vnd.lanvalix.fsc.dap.assignedbookCircResponse-v1+xml", 
	"application/vnd.lanvalix.fsc.dap.assignedbookCircResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public AssignedbookCircResponseVO checkoutBook(
	@FormParam("userGuid") String userGuid, 
	@FormParam("customerNumber") String customerNumber, 
	@FormParam("divisionId") Integer divisionId, 
	@FormParam("code") String code, 
	@FormParam("checkoutTitle") @DefaultValue("false") boolean checkoutTitle);


}
