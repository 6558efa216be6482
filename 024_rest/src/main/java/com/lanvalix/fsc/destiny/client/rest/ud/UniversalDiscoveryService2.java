/*
 * Serves the version 2 Universal Discovery REST endpoints for a user's checkouts, holds, renewals,
 * document IDs and shelf URL, on top of what the parent service class provides. Every endpoint
 * follows the same order: run the token check for the location, look up the cataloging facade
 * bean, call one facade operation, pass the result's error code and message to the shared error
 * check, and then either copy the result into a v2 API value object or return one string field
 * from it. The package-private converters turn facade record lists into API lists, and the hold
 * converter uses the protected status mapper. The v3 service extends this class and reuses these
 * helpers.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagCheckoutRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagCheckoutsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHoldRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHoldsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentIDVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLanvalixShelfURLVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryRenewalVO;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagCheckoutVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagCheckoutsVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHoldVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHoldsVO_v2;
import com.lanvalix.fsc.howk.provider.api.UDRenewalVO_v2;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.HoldStatus_v2;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.GZIP;

/**
 * Version 2 of the Universal Discovery provider REST service.
 */
@Path("/ud/v2")
@Provider
public class UniversalDiscoveryService2 extends UniversalDiscoveryService implements ProviderInterface2 {

  // ============================================================================================
  // STATICS
  // ============================================================================================

  protected static Logger logger =
          org.jboss.logging.Logger.getLogger(UniversalDiscoveryService2.class);

  // ============================================================================================
  // INSTANCE
  // ============================================================================================
  @Context
  protected HttpHeaders headers;


  // ============================================================================================
  // WEB SERVICE METHODS
  // ============================================================================================
  @Override
  @Path("/bookbag/checkouts/{userGuid}/{locationID}")
  @GET
  @Produces({MediaType.APPLICATION_JSON})
  @GZIP
  public UDBookbagCheckoutsVO_v2 getCheckouts_v2(
          @PathParam("userGuid") String userGuid,
          @PathParam("locationID") String locationID,
          @QueryParam("token") String token)
          throws UniversalDiscoveryServiceException {

    // Runs the token check for this location before any facade work is done, the same first step
    // every endpoint in this class takes.
    validateToken(locationID, token);

    UDBookbagCheckoutsVO_v2 checkoutsVO = new UDBookbagCheckoutsVO_v2();

    // The facade bean is looked up on each request and kept in a local variable, so no facade
    // reference is held between calls.
    UniversalDiscoveryFacade facade =
            (UniversalDiscoveryFacade) EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);

    // The facade takes the location first and the user GUID second, while the URL path puts the
    // user GUID first.
    UniversalDiscoveryBookbagCheckoutsVO vo =
            facade.doGetCheckouts(locationID, userGuid);

    //We throw the exception with the message set.
    throwUniversalDiscoveryExceptionIfNeeded(
            vo.getErrorCode(),
            vo.getErrorMessage());


    // Runs after the error check, and a null record list from the facade still yields an empty,
    // non-null checkouts list.
    checkoutsVO.setCheckoutsList(
            toUDBookbagCheckoutVOList(vo.getBookbagCheckoutRecordList()));

    return checkoutsVO;
  }

  /**
   * Mapped to POST, unlike the read endpoints beside it, and takes the copy ID as a third path
   * segment; the result carries only the due date and the renewal message.
   */
  @Override
  @Path("/bookbag/renewals/{userGuid}/{locationID}/{copyID}")
  @POST
  @Produces({MediaType.APPLICATION_JSON})
  @GZIP
  public UDRenewalVO_v2 doRenew_v2(
          @PathParam("userGuid") String userGuid,
          @PathParam("locationID") String locationID,
          @PathParam("copyID") String copyID,
          @QueryParam("token") String token)
          throws UniversalDiscoveryServiceException {

    validateToken(locationID, token);

    UniversalDiscoveryFacade facade =
            (UniversalDiscoveryFacade) EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);

    // Facade argument order is location, user, copy, while the path order is user, location, copy.
    UniversalDiscoveryRenewalVO vo =
            facade.doRenew(locationID, userGuid, copyID);

    //We throw the exception with the message set.
    throwUniversalDiscoveryExceptionIfNeeded(
            vo.getErrorCode(),
            vo.getErrorMessage());


    // Here vo is never null, because the error check above already read it. The null guard in
    // toUDRenewalVO matters only to other callers.
    return toUDRenewalVO(vo);
  }


  /**
   * Returns the bare document ID for a location and ktsid as text/plain rather than as a JSON
   * object.
   */
  @Override
  @Path("/reference/docid/{locationID}/{ktsid}")
  @GET
  @Produces({MediaType.TEXT_PLAIN})
  @GZIP
  public String getDocumentID_v2(
          @PathParam("locationID") String locationID,
          @PathParam("ktsid") String ktsid,
          @QueryParam("token") String token)
          throws UniversalDiscoveryServiceException {
    validateToken(locationID, token);

    UniversalDiscoveryFacade facade =
            (UniversalDiscoveryFacade) EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);


    UniversalDiscoveryDocumentIDVO idvo = facade.doGetDocumentID(locationID, ktsid);
    //We throw the exception with the message set.
    throwUniversalDiscoveryExceptionIfNeeded(idvo.getErrorCode(), idvo.getErrorMessage());

    // The string is returned as the facade gave it, with no conversion, once the error check has
    // run.
    return idvo.getDocumentID();
  }

  @Override
  @Path("/bookbag/holds/{userGuid}/{locationID}")
  @GET
  @Produces({MediaType.APPLICATION_JSON})
  public UDBookbagHoldsVO_v2 getHolds_v2(
          @PathParam("userGuid") String userGuid,
          @PathParam("locationID") String locationID,
          @QueryParam("token") String token)
          throws UniversalDiscoveryServiceException {

    validateToken(locationID, token);

    UDBookbagHoldsVO_v2 holdsVO = new UDBookbagHoldsVO_v2();

    UniversalDiscoveryFacade facade =
            (UniversalDiscoveryFacade) EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);

    // Same location-then-user argument order as the checkouts call, opposite to the path.
    UniversalDiscoveryBookbagHoldsVO vo =
            facade.doGetHolds(locationID, userGuid);

    //We throw the exception with the message set.
    throwUniversalDiscoveryExceptionIfNeeded(
            vo.getErrorCode(),
            vo.getErrorMessage());

    holdsVO.setHoldsList(toUDBookbagHoldVOList(vo.getBookbagHoldRecordList()));

    return holdsVO;
  }

  // ============================================================================================
  // PROTECTED and PRIVATE methods
  // ============================================================================================
  UDRenewalVO_v2 toUDRenewalVO(UniversalDiscoveryRenewalVO vo) {
    // A null input still gives an empty renewal object, so this never returns null; with a
    // non-null input, only the due date and the renewal message are copied.
    UDRenewalVO_v2 renewalVO = new UDRenewalVO_v2();

    if (null != vo) {
      renewalVO.setDueDate(vo.getDueDate());
      renewalVO.setMessage(vo.getRenewalMessage());
    }

    return renewalVO;
  }

  /**
   * Maps each facade checkout record, in order, to a v2 checkout value object; a null list yields
   * an empty list, and the result is always a new ArrayList.
   */
  List<UDBookbagCheckoutVO_v2> toUDBookbagCheckoutVOList(
          List<UniversalDiscoveryBookbagCheckoutRecord> checkoutRecordList) {

    List<UDBookbagCheckoutVO_v2> checkoutList =
            new ArrayList<UDBookbagCheckoutVO_v2>();

    if (null != checkoutRecordList) {

      UDBookbagCheckoutVO_v2 checkoutVO;

      // Each record yields exactly one output entry, so 3 input records give a list of 3 in the
      // same order.
      for (UniversalDiscoveryBookbagCheckoutRecord checkoutRecord : checkoutRecordList) {

        // The material type is derived from the bib type and subtype through the inherited mapper,
        // always with -1 and null as its last two arguments; every other field is copied straight
        // from the record.
        checkoutVO = new UDBookbagCheckoutVO_v2(
                checkoutRecord.getDocumentID(),
                checkoutRecord.getTitle(),
                checkoutRecord.getSortableTitle(),
                checkoutRecord.getAuthor(),
                universalDiscoveryMaterialTypeForDestinyMaterialType(
                        checkoutRecord.getBibType(),
                        checkoutRecord.getBibSubTypeID(),
                        -1,
                        null),
                checkoutRecord.getIsbnList(),
                checkoutRecord.getDueDate(),
                checkoutRecord.isOverdue(),
                checkoutRecord.isRenewable(),
                checkoutRecord.getCopyID());

        checkoutList.add(checkoutVO);

      }

    }

    return checkoutList;
  }


  /**
   * Maps a numeric hold status to the v2 enum: 2 gives PENDING, both 3 and 4 give READY, and 1 or
   * any other value, such as 0 or 7, gives UNKNOWN.
   */
  protected HoldStatus_v2 universalDiscoveryHoldStatusForDestinyHoldStatus(int status) {
    HoldStatus_v2 udStatus = HoldStatus_v2.UNKNOWN;
    switch (status) {
      case 2:
        udStatus = HoldStatus_v2.PENDING;
        break;
      case 3:
      case 4:
        udStatus = HoldStatus_v2.READY;
        break;
      case 1:
      default:
        udStatus = HoldStatus_v2.UNKNOWN;
        break;
    }

    return udStatus;
  }


  /**
   * Uses the same null handling and ordering as toUDBookbagCheckoutVOList. The expiration date and removable
   * flag take the place of the checkout fields, and the status goes through the hold-status
   * mapping.
   */
  List<UDBookbagHoldVO_v2> toUDBookbagHoldVOList(List<UniversalDiscoveryBookbagHoldRecord> holdRecordList) {
    List<UDBookbagHoldVO_v2> holdList = new ArrayList<UDBookbagHoldVO_v2>();

    if (null != holdRecordList) {
      UDBookbagHoldVO_v2 holdVO = null;
      for (UniversalDiscoveryBookbagHoldRecord holdRecord : holdRecordList) {

        // The status is translated through the mapper above, so a record status of 4 ends up as
        // READY in the hold entry.
        holdVO =
                new UDBookbagHoldVO_v2(
                        holdRecord.getDocumentID(),
                        holdRecord.getTitle(),
                        holdRecord.getSortableTitle(),
                        holdRecord.getAuthor(),
                        universalDiscoveryMaterialTypeForDestinyMaterialType(
                                holdRecord.getBibType(),
                                holdRecord.getBibSubTypeID(),
                                -1,
                                null),
                        holdRecord.getIsbnList(),
                        holdRecord.getExpirationDate(),
                        universalDiscoveryHoldStatusForDestinyHoldStatus(holdRecord.getStatus()),
                        holdRecord.isRemovable());

        holdList.add(holdVO);
      }
    }

    return holdList;
  }


  @Override
  @Path("/lanvalixShelfURL/{userGuid}/{locationID}")
  @GET
  @Produces({MediaType.TEXT_PLAIN})
  public String getLanvalixShelfURL(
          @PathParam("userGuid") String userGuid,
          @PathParam("locationID") String locationID,
          @QueryParam("token") String token)
          throws UniversalDiscoveryServiceException {

    validateToken(locationID, token);

    UniversalDiscoveryFacade facade =
            (UniversalDiscoveryFacade) EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);

    // The facade again takes location before user, the opposite of the path order.
    UniversalDiscoveryLanvalixShelfURLVO vo =
            facade.doGetLanvalixShelfURL(locationID, userGuid);

    //We throw the exception with the message set.
    throwUniversalDiscoveryExceptionIfNeeded(
            vo.getErrorCode(),
            vo.getErrorMessage());

    // Only the URL string is returned, and the rest of the result object is dropped.
    return vo.getUrl();
  }


}
