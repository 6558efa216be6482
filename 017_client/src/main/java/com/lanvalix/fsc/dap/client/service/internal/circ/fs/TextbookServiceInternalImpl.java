/*
 * Implements the textbook service by passing each call straight to a ClientFactory proxy for the
 * scope given at construction, and holds no other state. None of the methods catch, so a
 * WebServiceException from the lookup or the remote call reaches the caller unchanged.
 */
package com.lanvalix.fsc.dap.client.service.internal.circ.fs;

import com.lanvalix.fsc.dap.client.data.TextbookReservationCollectionVO;
import com.lanvalix.fsc.dap.client.data.TextbookResponseCollectionVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.util.Date;

import javax.xml.ws.WebServiceException;

public class TextbookServiceInternalImpl implements TextbookServiceInternal {

    /**
     * The factory puts this prefix before host and port to form each instance's scope, as in
     * "tbInternal:h:80".
     */
    public static final String SCOPE = "tbInternal";

    /**
     * The key used for every proxy lookup. It is final, so one instance never switches hosts.
     */
    private final String scope;

    public TextbookServiceInternalImpl(String scope) {
        this.scope = scope;
    }

    /**
     * Fetched from ClientFactory on every call, never kept in a field; scope must equal the scope
     * the factory's configure writes to for this instance's host and port.
     */
    private TextbookServiceInternal getInterface() throws WebServiceException {
        return ClientFactory.getInterface(scope, TextbookServiceInternal.class);
    }

    @Override
    public TextbookReservationCollectionVO createReservation(String flrCustomerNumber, Integer flrDivisionId, Long ktsId, Date neededDate, Date returnDate, Integer neededQuantity, String userGuid) {
        return getInterface().createReservation(flrCustomerNumber, flrDivisionId, ktsId, neededDate, returnDate, neededQuantity, userGuid);
    }

    @Override
    public TextbookResponseCollectionVO getTextbooks(String childCustNumber, Integer childDivId, Long...ktsIDs) {
        // The ktsIDs varargs arrive as an array and are passed on as that array; a call with no
        // IDs yields an empty array.
        return getInterface().getTextbooks(childCustNumber, childDivId, ktsIDs);
    }

    @Override
    public void deleteTextbookReservation(String reservationGuid) {
        getInterface().deleteTextbookReservation(reservationGuid);
    }

    @Override
    public boolean hasTextbooks(String customerNumber, Integer divisionId) {
        return getInterface().hasTextbooks(customerNumber, divisionId);
    }

}
