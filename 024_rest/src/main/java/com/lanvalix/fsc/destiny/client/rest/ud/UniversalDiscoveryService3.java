/*
 * Serves the version 3 Universal Discovery endpoints, inheriting the v2 ones and adding checkout
 * history and the conversion of app primary keys to document IDs. Both new endpoints take the same
 * steps as in v2: token check, facade lookup, facade call and error check, then conversion of the
 * facade's records. The history endpoint first settles a row limit from a system property, a query
 * parameter and a built-in default, and then passes that limit to the facade. The package-private
 * converters here build the API lists, and the v4 service extends this class.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryAppPrimaryKeyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryAppPrimaryKeyResponseVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHistoryRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryBookbagHistoryVO;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface3;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyRequestVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyResponseVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHistoryItemVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHistoryItemsVO_v3;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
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
 * Version 3 of the Universal Discovery provider REST service.
 */
@Path("/ud/v3")
@Provider
public class UniversalDiscoveryService3 extends UniversalDiscoveryService2 implements ProviderInterface3 {

  // ============================================================================================
  // STATICS
  // ============================================================================================
  protected static Logger logger =
          org.jboss.logging.Logger.getLogger(UniversalDiscoveryService3.class);

  /**
   * Name of the JVM system property that, when it parses to a positive integer, sets the history
   * limit and overrides the limit query parameter.
   */
  public static final String KEY_UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT =
          "UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT";

  /**
   * Limit used when neither the system property nor the query parameter supplies a positive value.
   */
  public static final int DEFAULT_UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT = 5000;

  // ============================================================================================
  // INSTANCE
  // ============================================================================================
  @Context
  protected HttpHeaders headers;

  // ============================================================================================
  // WEB SERVICE METHODS
  // ============================================================================================
  @Override
  @Path("/bookbag/history/{locationID}/{userGuid}")
  @GET
  @Produces({MediaType.APPLICATION_JSON})
  @GZIP
  public UDBookbagHistoryItemsVO_v3 getHistory_v3(
          @PathParam("locationID") String locationID,
          @PathParam("userGuid") String userGuid,
          @QueryParam("token") String token,
          @QueryParam("limit") Integer limit)
          throws UniversalDiscoveryServiceException {

    validateToken(locationID, token);

    UDBookbagHistoryItemsVO_v3 historyVO = new UDBookbagHistoryItemsVO_v3();

    UniversalDiscoveryFacade facade =
            (UniversalDiscoveryFacade) EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);

    /*Parameter 'limit' is initialized to default if not specified in the system property AND
    if not specified on the method call.*/

    int useLimit = DEFAULT_UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT;

    // The property is read from the JVM on every request, so a changed value applies from the next
    // call onward.
    String systemPropertyStr =
            System.getProperty(KEY_UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT);

    boolean hasSystemPropertyLimit = false;
    // Worked cases: property "200" with limit=50 gives 200, and the query value is ignored; no
    // property with limit=50 gives 50; no property with limit=0 gives 5000 and logs a warning; no
    // property and no limit gives 5000.
    if (null != systemPropertyStr) {

      try {
        int systemPropertyValue = Integer.parseInt(systemPropertyStr);

        if (systemPropertyValue > 0) {
          useLimit = systemPropertyValue;
          hasSystemPropertyLimit = true;
        }
      } catch(NumberFormatException nfe) {
        //Catching this exception will simply cause the default to be used
      }

      // Reached when the property is present but not a positive integer, such as "abc" or "-5";
      // the query limit is then applied, and the configuration warning is logged every time,
      // quoting whatever useLimit ended up as, so property "abc" with limit=30 uses 30.
      if (!hasSystemPropertyLimit) {

        if (null != limit) {

          if (limit.intValue() > 0) {
            useLimit = limit.intValue();
          } else {
            logger.warn("Value for limit parameter (" + limit.toString() + ") must be >= 1; using default of "
                    + useLimit);
          }
        }

        logger.warn("Configuration property for '" + KEY_UNIVERSAL_SEARCH_BOOKBAG_HISTORY_LIMIT + "' ("
                + systemPropertyStr + ") is not a valid number. Using default of " + useLimit + ".");
      }

    } else if (limit != null) {
      if (limit.intValue() > 0) {
        useLimit = limit.intValue();
      } else {
        logger.warn("Value for limit parameter (" + limit.toString() + ") must be >= 1; using default of "
                + useLimit);
      }
    }

    // The resolved limit is always at least 1 here, because each path either keeps 5000 or takes a
    // value checked to be greater than 0.
    UniversalDiscoveryBookbagHistoryVO vo =
            facade.doGetCheckoutHistory(
                    locationID, userGuid, useLimit);

    //We throw the exception with the message set.
    throwUniversalDiscoveryExceptionIfNeeded(
            vo.getErrorCode(),
            vo.getErrorMessage());


    // A null history record list from the facade yields an empty history list.
    historyVO.setHistoryList(
            toUDBookbagHistoryVOList(vo.getBookbagHistoryRecordList()));

    return historyVO;
  }


  /**
   * Converts a JSON list of app primary keys into document IDs for a location, with the facade's
   * per-item failures returned separately in the exception list.
   */
  @Override
  @POST
  @Path("/reference/docids/{locationID}/appprimarykeys")
  @Produces({MediaType.APPLICATION_JSON})
  @Consumes({MediaType.APPLICATION_JSON})
  public UDAppPrimaryKeyResponseVO_v3 convertAppPrimaryKeysToDocumentIDs_v3(
          @PathParam("locationID") String locationID,
          UDAppPrimaryKeyRequestVO_v3 request,
          @QueryParam("token") String token)
          throws UniversalDiscoveryServiceException {

    validateToken(locationID, token);

    UDAppPrimaryKeyResponseVO_v3 response = new UDAppPrimaryKeyResponseVO_v3();

    UniversalDiscoveryFacade facade =
            (UniversalDiscoveryFacade) EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);

    // The document list from the request body goes to the facade unchanged, and the body has to be
    // present because its getter is called directly.
    UniversalDiscoveryAppPrimaryKeyResponseVO responseVO =
            facade.doConvertAppPrimaryKeysToDocumentIDs(
                    locationID,
                    request.getDocumentList());

    //We throw the exception with the message set.
    throwUniversalDiscoveryExceptionIfNeeded(
            responseVO.getErrorCode(),
            responseVO.getErrorMessage());

    response.setValidList(toUDAppPrimaryKeyVOList(responseVO.getAppPrimaryKeyRecordList()));
    // The exception list is passed through as the facade built it, while only the valid records
    // are converted into API objects.
    response.setExceptionList(responseVO.getExceptionList());

    return response;
  }

  // ============================================================================================
  // PROTECTED and PRIVATE methods
  // ============================================================================================
  List<UDBookbagHistoryItemVO_v3> toUDBookbagHistoryVOList(List<UniversalDiscoveryBookbagHistoryRecord> historyRecordList) {
    // A null input gives an empty list and records keep their order; each history item carries the
    // checked-out date where checkout entries carry due date and renewal fields.
    List<UDBookbagHistoryItemVO_v3> historyList = new ArrayList<UDBookbagHistoryItemVO_v3>();

    if (null != historyRecordList) {
      for (UniversalDiscoveryBookbagHistoryRecord historyRecord : historyRecordList) {

        UDBookbagHistoryItemVO_v3 historyItem =
                new UDBookbagHistoryItemVO_v3(
                        historyRecord.getDocumentID(),
                        historyRecord.getTitle(),
                        historyRecord.getSortableTitle(),
                        historyRecord.getAuthor(),
                        universalDiscoveryMaterialTypeForDestinyMaterialType(
                                historyRecord.getBibType(),
                                historyRecord.getBibSubTypeID(),
                                -1,
                                null),
                        historyRecord.getIsbnList(),
                        historyRecord.getCheckedOutDate());
        historyList.add(historyItem);
      }
    }
    return historyList;
  }

  List<UDAppPrimaryKeyVO_v3> toUDAppPrimaryKeyVOList(List<UniversalDiscoveryAppPrimaryKeyRecord> appPrimaryKeyRecordList) {
    // Pairs each record's app primary key with its document ID, in that constructor order; a null
    // input gives an empty list.
    List<UDAppPrimaryKeyVO_v3> validList = new ArrayList<UDAppPrimaryKeyVO_v3>();
    if (null != appPrimaryKeyRecordList) {
      for (UniversalDiscoveryAppPrimaryKeyRecord convertedKeyRecord : appPrimaryKeyRecordList) {
        validList.add(
                new UDAppPrimaryKeyVO_v3(
                        convertedKeyRecord.getAppPrimaryKey(),
                        convertedKeyRecord.getDocumentID()));
      }
    }
    return validList;
  }


}
