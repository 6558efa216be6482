/*
 * Serves the version 4 Universal Discovery endpoint, inheriting every v3 and v2 endpoint and
 * adding the reverse lookup from document IDs to app primary keys for a location. The endpoint
 * runs the token check, calls the facade with the request's document list, runs the shared error
 * check, and then converts the valid records into pairs while passing the facade's exception list
 * through unchanged.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.UniversalDiscoveryFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryAppPrimaryKeyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentIDResponseVO;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.howk.provider.api.ProviderInterface4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDRequestVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDResponseVO_v4;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIDVO_v4;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

/**
 * Version 4 of the Universal Discovery provider REST service.
 */
@Path("/ud/v4")
@Provider
public class UniversalDiscoveryService4 extends UniversalDiscoveryService3 implements ProviderInterface4 {




  /**
   * Counterpart of the v3 app-primary-key conversion, with the same token check, facade lookup and
   * error-check order, but here the facade converts document IDs to app primary keys.
   */
  @Override
  @POST
  @Path("/reference/appprimarykeys/{locationID}/documentids")
  @Produces({MediaType.APPLICATION_JSON})
  @Consumes({MediaType.APPLICATION_JSON})
  public UDDocumentIDResponseVO_v4 convertDocumentIDsToAppPrimaryKeys_v4(
          @PathParam("locationID") String locationID,
          UDDocumentIDRequestVO_v4 request,
          @QueryParam("token") String token)
          throws UniversalDiscoveryServiceException {

    validateToken(locationID, token);

    UDDocumentIDResponseVO_v4 response = new UDDocumentIDResponseVO_v4();

    UniversalDiscoveryFacade facade =
            (UniversalDiscoveryFacade) EJBFactory.lookup(UniversalDiscoveryFacadeBean.class);

    // The facade result reuses the app-primary-key record type for this direction as well, and the
    // request body has to be present because its document list is read directly.
    UniversalDiscoveryDocumentIDResponseVO responseVO =
            facade.doConvertDocumentIDsToAppPrimaryKeys(
                    locationID,
                    request.getDocumentList());

    //We throw the exception with the message set.
    throwUniversalDiscoveryExceptionIfNeeded(
            responseVO.getErrorCode(),
            responseVO.getErrorMessage());

    // Valid records become document-ID pairs, and the exception list is copied as is, so successes
    // and failures come back together in one response.
    response.setValidList(toDocumentIDList(responseVO.getDocumentIDRecordList()));
    response.setExceptionList(responseVO.getExceptionList());

    return response;
  }


  // ============================================================================================
  // PROTECTED and PRIVATE methods
  // ============================================================================================
  List<UDDocumentIDVO_v4> toDocumentIDList(List<UniversalDiscoveryAppPrimaryKeyRecord> documentIDRecordList) {
    // Builds (documentID, appPrimaryKey) pairs, the opposite constructor order from toUDAppPrimaryKeyVOList in
    // the v3 service. A null input gives an empty list, and record order is kept.
    List<UDDocumentIDVO_v4> validList = new ArrayList<UDDocumentIDVO_v4>();
    if (null != documentIDRecordList) {

      for (UniversalDiscoveryAppPrimaryKeyRecord documentIDRecord : documentIDRecordList) {
        validList.add(
                new UDDocumentIDVO_v4(
                        documentIDRecord.getDocumentID(),
                        documentIDRecord.getAppPrimaryKey()));
      }
    }
    return validList;
  }


}
