/*
 * Forwards each ebook servlet call unchanged to a remote client, keeping no state but the scope
 * string and returning whatever that client returns.
 */
package com.lanvalix.fsc.dap.client.service.internal.legacy;

import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyBatchStatusRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyBatchStatusResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyCircRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyCircResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.legacy.LegacyReservationVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.ws.rs.core.Response;
import javax.xml.ws.WebServiceException;

/**
 * Each call is delegated to the client ClientFactory returns for the scope this instance was given,
 * the scope the factory configures through getHostScope.
 */
public class EbookServletServiceImpl implements EbookServletService {

    /**
     * Prefix of every scope the factory builds; an instance is given the full string, e.g.
     * "ebookservlet:hostA:80", which the factory configures before creating the instance.
     */
    public static final String SCOPE =  "ebookservlet";

    private final String scope;

    public EbookServletServiceImpl(String scope) {
        this.scope = scope;
    }
	
	/**
	 * Looked up again on every call rather than stored; WebServiceException is unchecked, so a
	 * failed lookup reaches the caller of whichever service method ran it.
	 */
	private EbookServletService getInterface() throws WebServiceException {
        return (EbookServletService) ClientFactory.getInterface(scope, EbookServletService.class);
	}
	
    @Override
    public LegacyCircResponseVO checkout(LegacyCircRequestVO circRequest) {
        return getInterface().checkout(circRequest);
    }

    @Override
    public LegacyCircResponseVO createReaderUrlFromReservationId(LegacyReservationVO reservationId) {
        return getInterface().createReaderUrlFromReservationId(reservationId);
    }

    @Override
    public LegacyBatchStatusResponseVO batchStatus(LegacyBatchStatusRequestVO statusRequest) {
        return getInterface().batchStatus(statusRequest);
    }

    @Override
    public Response serverAvailable() {
        // The remote Response is returned without checking its status.
        return getInterface().serverAvailable();
    }

}
