/*
 * Keeps only a scope string; on every call it fetches the ClientFactory client for that scope and
 * returns its result, with no catch, so remote failures reach the caller.
 */
package com.lanvalix.fsc.dap.client.service.internal.phc;

import com.lanvalix.fsc.dap.client.data.PHCPublisherEverythingCollectionVO;
import com.lanvalix.fsc.dap.client.data.PHCPublisherEverythingVO;
import com.lanvalix.fsc.dap.client.data.PHCPublisherVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Each method forwards unchanged to the ClientFactory client for the scope this instance was
 * given, the scope the factory configures through getHostScope.
 */
public class PHCServiceInternalImpl implements PHCServiceInternal {

    /**
     * Prefix of the factory's scope strings, e.g. "userInternal:hostA:80" for host hostA and port
     * 80; the scope field holds that full string.
     */
    public static final String SCOPE =  "userInternal";

    private final String scope;

    public PHCServiceInternalImpl(String scope) {
        this.scope = scope;
    }

	/**
	 * A fresh lookup per call; the declared WebServiceException is unchecked.
	 */
	private PHCServiceInternal getInterface() throws WebServiceException {
		return (PHCServiceInternal) ClientFactory.getInterface(scope, PHCServiceInternal.class);
	}

    public PHCPublisherVO getPublisherByPrimaryKey(
		Long id) {
      return getInterface().getPublisherByPrimaryKey(id);
    }

    public String getPrettyPublishersForSite(
		Long siteID) {
      return getInterface().getPrettyPublishersForSite(siteID);
    }

    public PHCPublisherEverythingCollectionVO getPublishersForSite(
		Long siteID) {
      return getInterface().getPublishersForSite(siteID);
    }

    public Boolean hasPublishers(
		Long siteID) {
      return getInterface().hasPublishers(siteID);
    }

    public PHCPublisherEverythingVO getPublisherForSite(
		Long siteID, Long publisherID) {
      return getInterface().getPublisherForSite(siteID, publisherID);
    }

    public void addPHCPublisherStat(
		Long userID, Long publisherID, Long siteID, String flrID) {
      // Void on both sides, so success is only the absence of an exception.
      getInterface().addPHCPublisherStat(userID, publisherID, siteID, flrID);
    }
	
}
