/*
 * Implements ShelfAPIInterface as a thin client. Every method gets a proxy for the same interface
 * from ClientFactory under the shelfapi scope, forwards its arguments unchanged and returns what
 * the proxy returns. Each WebServiceException from the lookup or from the remote call is rethrown
 * as a ShelfAPIException with code 4 and the original as its cause, while other exceptions pass
 * through untouched. The class keeps no state of its own, and ShelfAPIFactory configures the scope
 * before it builds an instance.
 */
package com.lanvalix.fsc.shelfapi.impl;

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
import com.lanvalix.fsc.shelfapi.interfaces.ShelfAPIInterface;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.WebServiceException;

import java.io.File;
import java.security.PublicKey;

import javax.ws.rs.Path;

/**
 * The JAX-RS Path annotation places this class under /shelfapi; the methods here carry no
 * annotation other than Override.
 */
@Path("/shelfapi")
public class ShelfAPIImpl implements ShelfAPIInterface {

	/**
	 * Configuration key shared with ShelfAPIFactory and ClientFactory. It is public, static and
	 * not final, so reassigning it changes which client configuration every later call uses.
	 */
	public static String SCOPE = "shelfapi";
	
	@Override
	public EbookStatisticsResults getEbookStats(Long siteID) throws ShelfAPIException {
		EbookStatisticsResults results = null;
		
		try {
			// A proxy is requested from ClientFactory on each call and is not kept in a field, so
			// no method depends on an earlier call.
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			results = interfaceGuy.getEbookStats(siteID);
		} catch(WebServiceException ex) {
			// Every method uses the same message and code 4, so the wrapped cause holds the only
			// detail about what failed.
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public ShelfCheckoutsResults getShelfCheckoutsResults(Long siteID) throws ShelfAPIException {		
		ShelfCheckoutsResults results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// The proxy's result is returned as is, null included.
			results = interfaceGuy.getShelfCheckoutsResults(siteID);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public PatronCheckoutsResults getPatronMyInfo(String guid) throws ShelfAPIException {
		PatronCheckoutsResults results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// The guid is forwarded without checks, so a null guid reaches the proxy unchanged.
			results = interfaceGuy.getPatronMyInfo(guid);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;		
	}

	@Override
	public LanvalixShelfSetupVO getFSSetupVO(String domainPrefix) throws ShelfAPIException {
		LanvalixShelfSetupVO results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// One of two getFSSetupVO overloads; this one takes a domain prefix and the next takes
			// cust and div.
			results = interfaceGuy.getFSSetupVO(domainPrefix);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public LanvalixShelfSetupVO getFSSetupVO(String cust, Long div) throws ShelfAPIException {
		LanvalixShelfSetupVO results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			results = interfaceGuy.getFSSetupVO(cust, div);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public ShelfAvailabilityVO getAvailability(String cust, Long div, String kts_ids) throws ShelfAPIException {
		ShelfAvailabilityVO results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// kts_ids is forwarded as a single string and is not parsed or split here.
			results = interfaceGuy.getAvailability(cust, div, kts_ids);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public ShelfAvailabilityVO getAvailability(Long siteID, String kts_ids) throws ShelfAPIException {
		ShelfAvailabilityVO results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			results = interfaceGuy.getAvailability(siteID, kts_ids);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public Long doTitleAndCopyListReport(Long siteID, TitleCopyListJobVO vo) throws ShelfAPIException {
		Long results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// The Long from the remote call is handed back unchanged; the status and results
			// methods below each take a Long jobID.
			results = interfaceGuy.doTitleAndCopyListReport(siteID,vo);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}
	
	@Override
	public int getTitleAndCopyListStatus(Long jobID) throws ShelfAPIException {
		// Starts at 0, but it is either overwritten by the proxy's value or the method throws, so
		// this start value never reaches the caller.
		int results = 0;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			results = interfaceGuy.getTitleAndCopyListStatus(jobID);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}
	
	@Override
	public DestinyTitleCopyListVO getTitleAndCopyListReportResults(Long jobID) throws ShelfAPIException {
		DestinyTitleCopyListVO results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			results = interfaceGuy.getTitleAndCopyListReportResults(jobID);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}
	
	/**
	 * Synchronous call to Shelf that runs a title/copy list job for Destiny.
	 * @param siteID
	 * @return the job results returned by Shelf
	 */
	@Override
	public DestinyTitleCopyListVO doTitleCopyJobForDestiny(Long siteID, TitleCopyListJobVO vo) throws ShelfAPIException {

		DestinyTitleCopyListVO results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// Unlike doTitleAndCopyListReport, which hands back a Long, this call returns the
			// DestinyTitleCopyListVO directly.
			results = interfaceGuy.doTitleCopyJobForDestiny(siteID,vo);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public PublicKey exchangeKey(String identity, PublicKey publicKey) throws ShelfAPIException {		
		PublicKey results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// The key goes to the proxy as a java.security.PublicKey object, and its encoding on
			// the wire is left to the client library.
			results = interfaceGuy.exchangeKey(identity, publicKey);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public boolean attachKeyToSite(Long siteID, String identity, String encrypted) throws ShelfAPIException {
		boolean results = false;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// The false start value is replaced by the proxy's answer, so false is returned only
			// when the remote side returns it.
			results = interfaceGuy.attachKeyToSite(siteID, identity, encrypted);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public void sendFileToLanvalixShelf(Long siteID, File importFile, String fileName, String identity) throws ShelfAPIException {
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// Void calls are wrapped the same way, so a failed send reaches the caller only as a
			// ShelfAPIException.
			interfaceGuy.sendFileToLanvalixShelf(siteID, importFile, fileName, identity);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}
	}

	@Override
	public int getNumberOfReviewsNeedingApproval(Long siteID) throws ShelfAPIException {
		int results = 0;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// ShelfAPIFactory.clearGetReviewsNeedingApprovalCache flushes the client cache
			// registered under this method's name, so a cached count for it can be reset there.
			results = interfaceGuy.getNumberOfReviewsNeedingApproval(siteID);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public LoginResult loginUser(String userName, String password, String domainPrefix) throws ShelfAPIException {
		LoginResult results = null;
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// The user name and password are forwarded as plain strings, and nothing here stores
			// them.
			results = interfaceGuy.loginUser(userName, password, domainPrefix);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public void attachDistrictToSites(Long districtLanvalixShelfSiteID, Long[] childrenLanvalixShelfSiteIDs) throws ShelfAPIException {
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// The child array is forwarded as given, and a null or empty array is not checked
			// here.
			interfaceGuy.attachDistrictToSites(districtLanvalixShelfSiteID, childrenLanvalixShelfSiteIDs);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}
	}

	@Override
	public void attachSiteToDistrict(Long lanvalixShelfSiteID, Long districtLanvalixShelfSiteID) throws ShelfAPIException {
		
		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// The order is site first and district second, the reverse of attachDistrictToSites.
			interfaceGuy.attachSiteToDistrict(lanvalixShelfSiteID, districtLanvalixShelfSiteID);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}
	}

	@Override
	public MyCheckoutsResults getPatronMyCheckouts(String guid) throws ShelfAPIException {
		MyCheckoutsResults results = null;

		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			results = interfaceGuy.getPatronMyCheckouts(guid);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public String getApproveReviewsUrl(Long lanvalixShelfSiteID) throws ShelfAPIException {
		// The empty string is never returned, because the proxy's result replaces it or the method
		// throws.
		String results = "";

		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			results = interfaceGuy.getApproveReviewsUrl(lanvalixShelfSiteID);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}

		return results;
	}

	@Override
	public String getPoliciesUrl(Long lanvalixShelfSiteID) throws ShelfAPIException {
		String results = "";

		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			results = interfaceGuy.getPoliciesUrl(lanvalixShelfSiteID);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}
		return results;
	}

	@Override
	public String getReportsUrl(Long lanvalixShelfSiteID) throws ShelfAPIException {
		String results = "";

		try {
			ShelfAPIInterface interfaceGuy = (ShelfAPIInterface) ClientFactory.getInterface(SCOPE, ShelfAPIInterface.class);
			// Follows the same pattern as the other URL getters: the string from the proxy is
			// returned unchanged, null included.
			results = interfaceGuy.getReportsUrl(lanvalixShelfSiteID);
		} catch(WebServiceException ex) {
			throw new ShelfAPIException("Communication failure when trying to contact the Lanvalix Shelf.", 4, ex);
		}
		return results;
	}

}
