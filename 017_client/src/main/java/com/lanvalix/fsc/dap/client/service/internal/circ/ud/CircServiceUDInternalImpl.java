/*
 * Forwards each circulation call (checkouts, checkins, holds, availability, rentals, reading
 * history) unchanged to a remote proxy of the same CircServiceUDInternal interface. Every public
 * method calls getInterface, which asks ClientFactory for the proxy registered under the scope
 * given to the constructor, then returns whatever that proxy returns. The only state is that final
 * scope string, so one instance carries no per-call data between requests. No method catches
 * anything, so a WebServiceException or any runtime failure from the proxy reaches the caller as
 * is.
 */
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
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Implements the same interface it looks up, so callers can hold this class in place of the proxy;
 * no argument is checked, converted or defaulted here.
 */
public class CircServiceUDInternalImpl
implements CircServiceUDInternal
{
	/**
	 * Start of the client scope under which the proxy is looked up; the factory adds the host and
	 * port, and hands the whole scope to each instance.
	 */
	public static final String SCOPE = "circUDInternal";

	/**
	 * Complete ClientFactory scope key for the proxy lookup, fixed for the instance's lifetime and
	 * used by every delegated call.
	 */
	private final String scope;

	/**
	 * The scope is stored as given; neither null nor an unknown scope is checked at this point.
	 */
	public CircServiceUDInternalImpl(String scope)
	{
		this.scope = scope;
	}
	
	/**
	 * Looks the proxy up on every call rather than keeping it in a field, so each call uses
	 * whatever ClientFactory returns for the scope at that moment. WebServiceException is
	 * unchecked, so the throws clause only documents it.
	 */
	private CircServiceUDInternal getInterface() 
	throws WebServiceException
	{
		// The cast assumes ClientFactory returns a CircServiceUDInternal for this class; any other
		// object fails here with a ClassCastException.
		return (CircServiceUDInternal) ClientFactory.getInterface
			(scope, CircServiceUDInternal.class);
	}
	
	@Override
	public CircResponseVO doCheckinInternal(
			Long ktsId,
			String customerNumber,
			Integer divisionID,
			String userGuid) {
		
		return getInterface().doCheckinInternal(ktsId, customerNumber, divisionID, userGuid);
	}
	
	@Override
	public CircResponseVO checkoutLanvalixEBook (
			Long ktsId,
			String circType,
			String customerNumber,
			Integer divisionId,
			String sessionToken,
			String userGuid) {

		return getInterface().checkoutLanvalixEBook(ktsId, circType, customerNumber, divisionId, sessionToken, userGuid);
	}
	
	@Override
	public CircCollectionVO getCheckoutsByUser(
			String userGuid,
			String customerNumber,
			Integer divisionId) {
		
		return getInterface().getCheckoutsByUser(userGuid, customerNumber, divisionId);
	}

	@Override
	public Long getLastBookReadByUser(
			String userGuid,
			String customerNumber,
			Integer divisionId) {

		return getInterface().getLastBookReadByUser(userGuid, customerNumber, divisionId);
	}
	
	@Override
	public CircCollectionVO getCheckoutsByShelfAndKtsIds(String custNumber,
			Integer divId, String ktsIdList) {

		return getInterface().getCheckoutsByShelfAndKtsIds(custNumber, divId, ktsIdList);
	}
	
	@Override
	public BookCountCollectionVO getBookCountsByShelf(String custNumber,
			Integer divId) {

		return getInterface().getBookCountsByShelf(custNumber, divId);
	}
	
	@Override
	public ShelfTitleStatusCollectionVO getBookAvailability(String custNumber,
			Integer divId, String userGuid, Long[] ktsIds, String [] flrIds) {

		// ktsIds and flrIds go out as two separate arrays; nothing here pairs them or compares
		// their lengths, and null or empty arrays reach the proxy unchanged.
		return getInterface().getBookAvailability(custNumber, divId, userGuid, ktsIds, flrIds);
	}
	
	@Override
	public ShelfTitleStatusMinimizedCollectionVO getBookAvailabilityMinimized(String custNumber,
			Integer divId, String userGuid, Long[] ktsIds, String [] flrIds) {

		return getInterface().getBookAvailabilityMinimized(custNumber, divId, userGuid, ktsIds, flrIds);
	}
	
	@Override
   public UDTitleStatusMinimizedCollectionVO getUDBookAvailabilityMinimized(String custNumber,
                       Integer divId,Long cacheVersion) {

       // cacheVersion is forwarded untouched; what a null or stale value does is decided on the
       // remote side.
       return getInterface().getUDBookAvailabilityMinimized(custNumber, divId, cacheVersion);
}
	
	@Override
	public CircCollectionVO getCheckoutsByUserWithCircStats(String userGuid, String customerNumber, Integer divisionId) {
		return getInterface().getCheckoutsByUserWithCircStats(userGuid, customerNumber, divisionId);		
	}

	@Override
	public String updateProviderShelf(
			String childCustNumber,
			Integer childDivisionId,
			String providerCustNumber,
			Integer providerDivisionId) {
		
		// Argument order is child customer and division first, then provider; both pairs have the
		// same types, so swapping them still compiles and only the order tells them apart.
		return getInterface().updateProviderShelf(childCustNumber, childDivisionId, providerCustNumber, providerDivisionId);
	}
	
	@Override
	public CircStatCollectionVO getCircStats(String userGuid) {
			return getInterface().getCircStats(userGuid);
	}
	
	@Override
	public HoldsCollectionVO getHoldsByUser(String userGuid,
			String customerNumber, Integer divisionId) {
		
		return getInterface().getHoldsByUser(userGuid, customerNumber, divisionId);
	}
	
	@Override
	public HoldsResponseVO placeHold(Long ktsId, String customerNumber, Integer divisionId, String userGuid) {
		
		return getInterface().placeHold(ktsId, customerNumber, divisionId, userGuid);
	}
	
	@Override
	public HoldsResponseVO removeHold(Long ktsId, String customerNumber, Integer divisionId, String userGuid) {
		return getInterface().removeHold(ktsId, customerNumber, divisionId, userGuid);
	};
	
	@Override
	public HoldsCollectionVO canPlaceHold(String flrCustomerNumber, Integer divisionID, String userGuid, Long[] ktsIDs) {
		
		return getInterface().canPlaceHold(flrCustomerNumber, divisionID, userGuid, ktsIDs);
	}
	
	@Override
	public CircResponseVO checkinTextbookInternal(
			Long ktsId,
			String customerNumber,
			Integer divisionID,
			String userGuid) {
		
		return getInterface().checkinTextbookInternal(ktsId, customerNumber, divisionID, userGuid);
	}
	
	@Override
	public CircCollectionVO getTextbookCheckoutsForUser(String userGuid, String customerNumber, Integer divisionId) {
		
		return getInterface().getTextbookCheckoutsForUser(userGuid, customerNumber, divisionId);
	}

	@Override
	public AssignedbookCircResponseVO checkoutBook(
			String userGuid,
			String customerNumber,
			Integer divisionId,
			String reservationGuid,
			boolean checkoutTitle) {
		
		// checkoutTitle is a primitive boolean, so unlike the boxed parameters elsewhere it can
		// never be forwarded as null.
		return getInterface().checkoutBook(userGuid, customerNumber, divisionId, reservationGuid, checkoutTitle);
	}
	
	@Override
	public Boolean isRental(Long ktsId) {
		
		// The boxed Boolean is returned as the proxy gave it; a caller that unboxes it directly
		// gets a NullPointerException if the proxy returns null.
		return getInterface().isRental(ktsId);
	}
	
	@Override
	public Integer getResoldContentMaterialType(String flrId) {
		
		return getInterface().getResoldContentMaterialType(flrId);
	}
	@Override
	public TitleShelfRentalsCollectionVO getShelfRentals(String customerNumber, Integer divisionId, Long[] ktsIds) {
		
		return getInterface().getShelfRentals(customerNumber, divisionId, ktsIds);
	}
	
	@Override
	public AssignmentResponseVO updateUnlimitedRentalLicenseAssignment(ShelfRentalAssignmentUpdateVO vo) {
		
		// The request object goes to the proxy by reference; this class neither copies nor
		// validates it.
		return getInterface().updateUnlimitedRentalLicenseAssignment(vo);
	}

	@Override
	public CircCollectionVO canOpenBook(String flrCustomerNumber, Integer divisionID, String userGuid, Long[] ktsIDs, String[] lanvalixIDs) {
		
		// ktsIDs and lanvalixIDs travel as independent arrays with no length check between them.
		return getInterface().canOpenBook(flrCustomerNumber, divisionID, userGuid, ktsIDs, lanvalixIDs);
	}
	
	@Override
	public ReadingHistoryCollectionVO getReadingHistory(String userGuid, String customerNumber, Integer divisionId) {
		
		return getInterface().getReadingHistory(userGuid, customerNumber, divisionId);
	}
	
	@Override
	public TextbookCircResponseVO checkoutTextbook(String userGuid, String customerNumber, Integer divisionId, String reservationGuid) {
		
		// Takes the same identifiers as checkoutBook but sends no checkoutTitle flag, and returns
		// a TextbookCircResponseVO instead.
		return getInterface().checkoutTextbook(userGuid, customerNumber, divisionId, reservationGuid);
	}
}
