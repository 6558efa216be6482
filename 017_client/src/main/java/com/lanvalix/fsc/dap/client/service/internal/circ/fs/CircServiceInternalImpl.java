/*
 * Implements the circulation client by forwarding. Each method looks up a proxy from ClientFactory
 * under the scope this instance holds, passes its arguments through unchanged and returns the
 * proxy's result. CircServiceInternalFactory configures host, port and root path under a scope
 * such as "circInternal:host:8080" before it constructs an instance with that same string. The
 * only state is that final scope; the proxy is fetched again on every call rather than kept.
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
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Delegates each call to the client proxy obtained from {@link ClientFactory}.
 * Normally access should go through {@link CircServiceInternalFactory}.
 */
public class CircServiceInternalImpl implements CircServiceInternal {

    /**
     * Starts the scope the factory configures for each host and port, for example
     * "circInternal:host:8080". The proxy is looked up under that whole scope, which holds the
     * host, port and root path set there.
     */
    public static final String SCOPE = "circInternal";

    /**
     * Looks up the proxy freshly for each call, so any later change to the scope's configuration
     * in ClientFactory reaches this instance too. No method here catches the declared
     * WebServiceException, so it passes straight to the caller.
     */
    private CircServiceInternal getInterface() throws WebServiceException {
        return (CircServiceInternal) ClientFactory.getInterface(scope, CircServiceInternal.class);
    }

    /**
     * Set once in the constructor and never changed. It is the key under which every lookup in
     * getInterface is made.
     */
    private final String scope;

    /**
     * The factory passes the result of its getHostScope, so an instance built directly must be
     * given a scope that was configured the same way.
     */
    public CircServiceInternalImpl(String scope) {
        super();
        this.scope = scope;
    }

    /**
     * Forwards both values unchanged, and the proxy sends sessionToken as a header as the
     * interface declares.
     */
    public CircResponseVO doCheckinInternal(Long ktsId, String sessionToken) {
	return getInterface().doCheckinInternal(ktsId, sessionToken);
    }

    /**
     * The argument order matches the interface exactly: ktsId, circType, customerNumber,
     * divisionId, sessionToken, userGuid.
     */
    public CircResponseVO checkoutLanvalixEBook(Long ktsId, String circType, String customerNumber, Integer divisionId,
            String sessionToken, String userGuid) {
	return getInterface().checkoutLanvalixEBook(ktsId, circType, customerNumber, divisionId, sessionToken, userGuid);
    }

    public CircCollectionVO getCheckoutsByUser(String userGuid, String customerNumber, Integer divisionId) {
	return getInterface().getCheckoutsByUser(userGuid, customerNumber, divisionId);
    }

    public Long getLastBookReadByUser(String userGuid, String customerNumber, Integer divisionId) {
	return getInterface().getLastBookReadByUser(userGuid, customerNumber, divisionId);
    }

    public CircCollectionVO getCheckoutsByShelfAndKtsIds(String custNumber, Integer divId, String ktsIdList) {
	return getInterface().getCheckoutsByShelfAndKtsIds(custNumber, divId, ktsIdList);
    }

    public BookCountCollectionVO getBookCountsByShelf(String custNumber, Integer divId) {
	return getInterface().getBookCountsByShelf(custNumber, divId);
    }

    /**
     * The same array references are handed to the proxy without copying or checks, so a null or
     * empty array reaches the proxy as it is.
     */
    public ShelfTitleStatusCollectionVO getBookAvailability(String custNumber, Integer divId, String userGuid, Long[] ktsIds, String[] flrIds) {
        return getInterface().getBookAvailability(custNumber, divId, userGuid, ktsIds, flrIds);
    }

    public ShelfTitleStatusMinimizedCollectionVO getBookAvailabilityMinimized(String custNumber, Integer divId, String userGuid, Long[] ktsIds, String[] flrIds) {
        return getInterface().getBookAvailabilityMinimized(custNumber, divId, userGuid, ktsIds, flrIds);
    }

    public CircCollectionVO getCheckoutsByUserWithCircStats(String userGuid, String customerNumber, Integer divisionId) {
        return getInterface().getCheckoutsByUserWithCircStats(userGuid, customerNumber, divisionId);
    }

    public String updateProviderShelf(String childCustNumber, Integer childDivisionId, String providerCustNumber, Integer providerDivisionId) {
        return getInterface().updateProviderShelf(childCustNumber, childDivisionId, providerCustNumber, providerDivisionId);
    }

    /**
     * Calls the one-argument overload on the proxy, which maps to /checkoutstats.
     */
    public CircStatCollectionVO getCircStats(String userGuid) {
	return getInterface().getCircStats(userGuid);
    }

   /**
    * Calls the three-argument overload on the proxy, which maps to /checkoutstatsforsite.
    */
   public CircStatCollectionVO getCircStats(String userGuid, String customerNumber, Integer divisionID) {
        return getInterface().getCircStats(userGuid, customerNumber, divisionID);
    }

    public HoldsCollectionVO getHoldsByUser(String userGuid, String customerNumber, Integer divisionId) {
	return getInterface().getHoldsByUser(userGuid, customerNumber, divisionId);
    }

    public HoldsResponseVO placeHold(Long ktsId, String customerNumber, Integer divisionId, String userGuid) {
	return getInterface().placeHold(ktsId, customerNumber, divisionId, userGuid);
    }

    public HoldsResponseVO removeHold(Long ktsId, String customerNumber, Integer divisionId, String userGuid) {
	return getInterface().removeHold(ktsId, customerNumber, divisionId, userGuid);
    }

    public CircResponseVO checkinTextbookInternal(Long ktsId, String customerNumber, Integer divisionID, String userGuid) {
	return getInterface().checkinTextbookInternal(ktsId, customerNumber, divisionID, userGuid);
    }

    public CircCollectionVO getTextbookCheckoutsForUser(String userGuid, String customerNumber, Integer divisionId) {
	return getInterface().getTextbookCheckoutsForUser(userGuid, customerNumber, divisionId);
    }

    /**
     * Returns the proxy's Boolean as it comes, with no conversion to a primitive here.
     */
    public Boolean isRental(Long ktsId) {
	return getInterface().isRental(ktsId);  
    }

    public KtsIdRentalCollectionVO getRentalInfo(
            Long[] ktsIds) {
	return getInterface().getRentalInfo(ktsIds);  
    }

    public Integer getResoldContentMaterialType(String flrId) {
	return getInterface().getResoldContentMaterialType(flrId);  
    }

    /**
     * Returns the rentals of the given titles on a shelf.
     */  
 public TitleShelfRentalsCollectionVO getShelfRentals(String customerNumber, Integer divisionId, Long[] ktsIds) {
	// Forwards the customer, division and id array unchanged to /rental/getShelfRentals.
	return getInterface().getShelfRentals(customerNumber, divisionId, ktsIds);  
    }


    /**
     * Updates the number of concurrent users of a shelf to unlimited.
     * @param vo the assignment update
     * @return AssignmentResponseVO
     */
    public AssignmentResponseVO updateUnlimitedRentalLicenseAssignment(ShelfRentalAssignmentUpdateVO vo) {
	// Passes the value object through as the request body, which the interface declares as
	// text/xml.
	return getInterface().updateUnlimitedRentalLicenseAssignment(vo);
    }


    public ShelfTitleStatusMinimizedCollectionVO getShelfTitleMaterialTypeInfo(
		String custNumber,
                Integer divId) 
    {
        // Sends only the customer number and division, matching the GET on /ebook/materialtypes.
        return getInterface().getShelfTitleMaterialTypeInfo(custNumber, divId);
    }

    /**
     * Assign/Check out book request.
     */
    public AssignedbookCircResponseVO checkoutBook(String userGuid, String customerNumber, Integer divisionId, String code, boolean checkoutTitle) {
	// checkoutTitle is a primitive boolean here, so the proxy always receives a value. The
	// interface's @DefaultValue("false") only fills in a field that is missing on the server side.
	return getInterface().checkoutBook(userGuid, customerNumber, divisionId, code, checkoutTitle);
    }
}
