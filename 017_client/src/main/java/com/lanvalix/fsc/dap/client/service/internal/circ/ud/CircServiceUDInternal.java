package com.lanvalix.fsc.dap.client.service.internal.circ.ud;

import com.lanvalix.fsc.dap.client.data.AssignedbookCircResponseVO;
import com.lanvalix.fsc.dap.client.data.AssignmentResponseVO;
import com.lanvalix.fsc.dap.client.data.BookCountCollectionVO;
import com.lanvalix.fsc.dap.client.data.CircCollectionVO;
import com.lanvalix.fsc.dap.client.data.CircResponseVO;
import com.lanvalix.fsc.dap.client.data.CircStatCollectionVO;
import com.lanvalix.fsc.dap.client.data.HoldsCollectionVO;
import com.lanvalix.fsc.dap.client.data.HoldsResponseVO;
import com.lanvalix.fsc.dap.client.data.ReadingHistoryCollectionVO;
import com.lanvalix.fsc.dap.client.data.ShelfRentalAssignmentUpdateVO;
import com.lanvalix.fsc.dap.client.data.ShelfTitleStatusCollectionVO;
import com.lanvalix.fsc.dap.client.data.ShelfTitleStatusMinimizedCollectionVO;
import com.lanvalix.fsc.dap.client.data.TextbookCircResponseVO;
import com.lanvalix.fsc.dap.client.data.TitleShelfRentalsCollectionVO;
import com.lanvalix.fsc.dap.client.data.UDTitleStatusMinimizedCollectionVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/ud/circ")
public interface CircServiceUDInternal {

    /**
     * @param ktsId         long         - KTSid of the book being checked in
     * @param customerNo    String       - Customer Number of school
     * @param divisionID    int          - Division ID of school
     * @param userGuid      String       - UserGuid of the user checking in the book
     * @return Response VO
     */
    @POST
    @Path("/checkin/guid")
    @Produces({"application/vnd.lanvalix.fsc.dap.circResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.circResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public CircResponseVO doCheckinInternal(@FormParam("ktsId") Long ktsId,
                                            @FormParam("customerNumber") String customerNumber,
                                            @FormParam("divisionID") Integer divisionID,
                                            @FormParam("userGuid") String userGuid);
    /**
     * Checkout LanvalixEBooks
     *
     * @param ktsId         long
     * @param circType      String
     * @param customerNo    String
     * @param divisionId    int
     * @param sessionToken  String
     * @param dapUserGuid   DAP Users GUID
     * @return CircResponseVO
     */
    @POST
    @Path("/checkout/follettebook")
    @Produces({"application/vnd.lanvalix.fsc.dap.circResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.circResponse-v1+json"})
    @GZIP
    @RequiresGuest
    CircResponseVO checkoutLanvalixEBook(@FormParam("ktsId") Long ktsId, @FormParam("circType") String circType, @FormParam("customerNumber") String customerNo, @FormParam("divisionId") Integer divisionId, @FormParam("sessionToken") String sessionToken, @FormParam("userGuid") String dapUserGuid);
    /**
     * Get all checkouts for the given user guid in the given custNo and divID
     *
     * @param userGuid   String
     * @param custNo     String
     * @param divID      int
     * @return CircCollectionVO
     */
    @GET
    @Path("/checkout/byuser")
    @Produces({"application/vnd.lanvalix.fsc.dap.circCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.circCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public CircCollectionVO getCheckoutsByUser(@QueryParam("userGuid") String userGuid, @QueryParam("customerNumber") String custNo, @QueryParam("divisionId") Integer divID);

    /**
     * This gets the checkouts for the shelf for the given ktsIds
     * @param custNo  String
     * @param divID   int
     * @param ktsIdList String
     * @return CircCollectionVO
     */
    @GET
    @Path("/checkout/shelf/byktsIds")
    @Produces({"application/vnd.lanvalix.fsc.dap.circCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.circCollection-v1+json"})
    @GZIP
    @RequiresGuest
    CircCollectionVO getCheckoutsByShelfAndKtsIds(@QueryParam("customerNumber") String custNo, @QueryParam("divisionId") Integer divID, @QueryParam("ktsId_list") String ktsIdList);

    /**
     * This gets the book counts for the shelf
     * @param custNo  String
     * @param divID   int
     * @return BookCountCollectionVO
     */
    @GET
    @Path("/checkout/shelf/count")
    @Produces({"application/vnd.lanvalix.fsc.dap.bookCountCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.bookCountCollection-v1+json"})
    @GZIP
    @RequiresGuest
    BookCountCollectionVO getBookCountsByShelf(@QueryParam("customerNumber") String custNo, @QueryParam("divisionId") Integer divID);

    /**
     * This gets Availability for the shelf
     * @param flrCustomerNumber  String
     * @param divID   int
     * @param userGuid  String
     * @param ktsIDs  Long[]
     * @param flrIDs  String[]
     * @return ShelfTitleStatusCollectionVO
     */
    @POST
    @Path("/availability/shelf")
    @Produces({"application/vnd.lanvalix.fsc.dap.shelfTitleStatus-v1+xml", "application/vnd.lanvalix.fsc.dap.shelfTitleStatus-v1+json"})
    @GZIP
    @RequiresGuest
    public ShelfTitleStatusCollectionVO getBookAvailability(@FormParam("customerNumber") String flrCustomerNumber, @FormParam("divisionId") Integer divID, @FormParam("userGuid") String userGuid, @FormParam("ids") Long[] ktsIDs, @FormParam("flrIds") String[] flrIDs);
    /**
     * This gets Availability for the shelf
     * @param flrCustomerNumber  String
     * @param divID   int
     * @param userGuid  String
     * @param ktsIDs  Long[]
     * @param flrIDs  String[]
     * @return ShelfTitleStatusMinimizedCollectionVO
     */
    @POST
    @Path("/availability/shelf/minimized")
    @Produces({"application/vnd.lanvalix.fsc.dap.shelfTitleStatusMinimized-v1+xml", "application/vnd.lanvalix.fsc.dap.shelfTitleStatusMinimized-v1+json"})
    @GZIP
    @RequiresGuest
    public ShelfTitleStatusMinimizedCollectionVO getBookAvailabilityMinimized(@FormParam("customerNumber") String flrCustomerNumber, @FormParam("divisionId") Integer divID, @FormParam("userGuid") String userGuid, @FormParam("ids") Long[] ktsIDs, @FormParam("flrIds") String[] flrIDs);

    /**
     * This gets Availability for the shelf
     * @param flrCustomerNumber  String
     * @param divID   int
     * @param cacheVersion   long
     * @return UDTitleStatusMinimizedCollectionVO
     */
    @POST
    @Path("/availability/shelf/udminimized")
    @Produces({"application/vnd.lanvalix.fsc.dap.UDTitleStatusMinimizedCollectionVO-v1+xml", "application/vnd.lanvalix.fsc.dap.UDTitleStatusMinimizedCollectionVO-v1+json"})
    @GZIP
    @RequiresGuest
    public UDTitleStatusMinimizedCollectionVO getUDBookAvailabilityMinimized(@FormParam("customerNumber") String flrCustomerNumber, @FormParam("divisionId") Integer divID, @QueryParam("cacheVersion") Long cacheVersion);


    /**
     * Get all checkouts with availability for the given user guid in the given custNo and divID
     *
     * @param userGuid   String
     * @param custNo     String
     * @param divID      int
     * @return CircCollectionVO
     */
    @GET
    @Path("/checkout/byuserwithavailability")
    @Produces({"application/vnd.lanvalix.fsc.dap.circCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.circCollection-v1+json"})
    @GZIP
    @RequiresGuest
    CircCollectionVO getCheckoutsByUserWithCircStats(@QueryParam("userGuid") String userGuid, @QueryParam("customerNumber") String custNo, @QueryParam("divisionId") Integer divID);
    /**
     * @param flrCustomerNumber   String
     * @param divID               int
     * @param userGuid            String
     * @param ktsIds              Long[]
     * @param flrIds              String[]
     * @return CircCollectionVO
     */
    @GET
    @Path("/availability/canopen")
    @Produces({"application/vnd.lanvalix.fsc.dap.circCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.circCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public CircCollectionVO canOpenBook(@QueryParam("flrCustomerNumber") String flrCustomerNumber, @QueryParam("divisionID") Integer divID, @QueryParam("userGuid") String userGuid, @QueryParam("ktsIDs") Long[] ktsIds, @QueryParam("lanvalixIDs") String[] flrIds);
    /**
     * Get the ktsId of the last book read by the given User Guid in the given
     * customer Number and Division ID
     * @param userGuid   String
     * @param custNo     String
     * @param divID      int
     * @return ktsId of the last book read
     */
    @GET
    @Path("/checkout/getLastBookRead")
    @Produces(MediaType.TEXT_PLAIN)
    @RequiresGuest
    public Long getLastBookReadByUser(@QueryParam("userGuid") String userGuid, @QueryParam("customerNumber") String custNo, @QueryParam("divisionId") Integer divID);

    /**
     * Update a child's shelf from a provider shelf.
     * @param childCustNumber String
     * @param childDivId int
     * @param providerCustNumber String
     * @param providerDivId int
     * @return the result message
     */
    @POST
    @Path("/updateprovider")
    @Produces(MediaType.TEXT_PLAIN)
    @RequiresGuest
    public String updateProviderShelf(@FormParam("childCustNumber") String childCustNumber,
                                             @FormParam("childDivisionId") Integer childDivId,
                                             @FormParam("providerCustNumber") String providerCustNumber,
                                             @FormParam("providerDivisionId") Integer providerDivId);
    /**
     * @param userGuid   String
     * @return CircStatCollectionVO
     */
    @GET
    @Path("/checkoutstats")
    @Produces({"application/vnd.lanvalix.fsc.dap.circStatCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.circStatCollection-v1+json"})
    @GZIP
    @RequiresGuest
    CircStatCollectionVO getCircStats(@QueryParam("userGuid") String userGuid);

    /**
     * @param userGuid   String
     * @param custNo     String
     * @param divID      int
     * @return HoldsCollectionVO
     */
    @GET
    @Path("/holds/byuser")
    @Produces({"application/vnd.lanvalix.fsc.dap.holdCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.holdCollection-v1+json"})
    @GZIP
    @RequiresGuest
    HoldsCollectionVO getHoldsByUser(@QueryParam("userGuid") String userGuid, @QueryParam("customerNumber") String custNo, @QueryParam("divisionId") Integer divID);

    /**
     * @param ktsId         long         - KTSid of the book to place a hold on
     * @param customerNo    String       - Customer Number of school
     * @param divisionID    int          - Division ID of school
     * @param userGuid      String       - UserGuid of the user placing the hold
     * @return Response VO
     */
    @POST
    @Path("/holds/place")
    @Produces({"application/vnd.lanvalix.fsc.dap.holdResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.holdResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public HoldsResponseVO placeHold(@FormParam("ktsId") Long ktsId, @FormParam("customerNumber") String customerNo, @FormParam("divisionId") Integer divisionID, @FormParam("userGuid") String userGuid);

    /**
     * @param ktsId         long         - KTSid of the book to remove the hold from
     * @param customerNo    String       - Customer Number of school
     * @param divisionID    int          - Division ID of school
     * @param userGuid      String       - UserGuid of the user removing the hold
     * @return Response VO
     */
    @POST
    @Path("/holds/remove")
    @Produces({"application/vnd.lanvalix.fsc.dap.holdResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.holdResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public HoldsResponseVO removeHold(@FormParam("ktsId") Long ktsId, @FormParam("customerNumber") String customerNo, @FormParam("divisionId") Integer divisionID, @FormParam("userGuid") String userGuid);

    /**
     * Answer the question "can this user place a hold on these books?"
     * @param flrCustomerNumber   String
     * @param divID               int
     * @param userGuid            String
     * @param ktsIds              Long[]
     * @return HoldsCollectionVO
     */
    @GET
    @Path("/holds/canplace")
    @Produces({"application/vnd.lanvalix.fsc.dap.holdCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.holdCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public HoldsCollectionVO canPlaceHold(@QueryParam("flrCustomerNumber") String flrCustomerNumber, @QueryParam("divisionID") Integer divID, @QueryParam("userGuid") String userGuid, @QueryParam("ktsIDs") Long[] ktsIds);

    /**
     *  Check in a textbook
     * @param ktsId
     * @param customerNo
     * @param divisionID
     * @param userGuid
     */
    @POST
    @Path("/textbook/checkin")
    @Produces({"application/vnd.lanvalix.fsc.dap.circResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.circResponse-v1+json"})
    @GZIP
    @RequiresGuest
    CircResponseVO checkinTextbookInternal(@FormParam("ktsId") Long ktsId,
                                           @FormParam("customerNumber") String customerNo,
                                           @FormParam("divisionID") Integer divisionID,
                                           @FormParam("userGuid") String userGuid);

    /**
     * Get all textbook checkouts for the given user/school.
     *
     * @param userGuid
     * @param custNo
     * @param divisionId
     * @return CircCollectionVO
     */
    @GET
    @Path("/textbook/checkouts/byuser")
    @Produces({"application/vnd.lanvalix.fsc.dap.circCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.circCollection-v1+json"})
    @GZIP
    @RequiresGuest
    public CircCollectionVO getTextbookCheckoutsForUser(@QueryParam("userGuid") String userGuid,
                                                        @QueryParam("customerNumber") String custNo,
                                                        @QueryParam("divisionId") Integer divisionId);

    /**
     * Checks out an assigned book for the user
     * @param userGuid      String
     * @param custNo        String
     * @param divisionID    int
     * @param code          String
     * @param checkoutTitle boolean
     * @return AssignedbookCircResponseVO
     */
    @POST
    @Path("/assignment/checkout")
    @Produces({"application/vnd.lanvalix.fsc.dap.assignedbookCircResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.assignedbookCircResponse-v1+json"})
    @GZIP
    @RequiresGuest
    public AssignedbookCircResponseVO checkoutBook(@FormParam("userGuid") String userGuid, @FormParam("customerNumber") String custNo, @FormParam("divisionId") Integer divisionID, @FormParam("code") String code, @DefaultValue("false") @FormParam("checkoutTitle") boolean checkoutTitle);
   /**
     * Is this ktsId a rental content or not
     * @param ktsId  long
     * @return {@link Boolean} isRental object
     */
    @GET
    @Path("/ebook/isRental")
    @Produces(MediaType.TEXT_PLAIN)
    @RequiresGuest
    Boolean isRental(@QueryParam("ktsId") Long ktsId);

    /**
     * Get the content material type for a given flrId
     * @param flrId  String
     * @return {@link Integer} content material type
     */
    @GET
    @Path("/ebook/resoldContentMaterialType")
    @Produces(MediaType.TEXT_PLAIN)
    @RequiresGuest
    Integer getResoldContentMaterialType(@QueryParam("flrId") String flrId);

    /**
     * @param customerNumber   String
     * @param divisionId       int
     * @param ktsIds           Long[]
     * @return TitleShelfRentalsCollectionVO
     */
    @GET
    @Path("/rental/getShelfRentals")
    @Produces({"application/vnd.lanvalix.fsc.dap.titleShelfRentalsCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.titleShelfRentalsCollection-v1+json"})
    @RequiresGuest
    public TitleShelfRentalsCollectionVO getShelfRentals(@QueryParam("customerNumber") String customerNumber, @QueryParam("divisionId") Integer divisionId, @QueryParam("ktsIds") Long[] ktsIds);


    /**
     *
     * @param shelfRentalAssignmentUpdateVO    {@link ShelfRentalAssignmentUpdateVO}
     * @return AssignmentResponseVO
     */
    @POST
    @Path("/rental/updateUnlimitedLicenseAssignment")
    @Consumes(MediaType.TEXT_XML)
    @Produces({"application/vnd.lanvalix.fsc.dap.assignmentResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.assignmentResponse-v1+json"})
    @RequiresGuest
    AssignmentResponseVO updateUnlimitedRentalLicenseAssignment(ShelfRentalAssignmentUpdateVO shelfRentalAssignmentUpdateVO);
     
     /**
      * @param userGuid   String
      * @param custNo     String
      * @param divID      int
      * @return ReadingHistoryCollectionVO
      */
     @GET
     @Path("/readinghistory/byuser")
     @Produces({"application/vnd.lanvalix.fsc.dap.readingHistoryCollection-v1+xml", "application/vnd.lanvalix.fsc.dap.readingHistoryCollection-v1+json"})
     @GZIP
     @RequiresGuest
     public ReadingHistoryCollectionVO getReadingHistory(@QueryParam("userGuid") String userGuid, @QueryParam("customerNumber") String custNo, @QueryParam("divisionId") Integer divID);

     /**
      *
      * @param userGuid
      * @param customerNumber
      * @param divisionID
      * @param reservationGuid
      * @return TextbookCircResponseVO
      */
     @POST
     @Path("/textbook/checkout")
     @Produces({"application/vnd.lanvalix.fsc.dap.textbookCircResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.textbookCircResponse-v1+json"})
     @GZIP
     @RequiresGuest
     public TextbookCircResponseVO checkoutTextbook(@FormParam("userGuid") String userGuid, @FormParam("customerNumber") String customerNumber, @FormParam("divisionId") Integer divisionID, @FormParam("reservationGuid") String reservationGuid);


}
