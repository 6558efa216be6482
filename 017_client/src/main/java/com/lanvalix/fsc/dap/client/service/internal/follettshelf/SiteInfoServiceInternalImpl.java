/*
 * Client for the internal site info endpoints; each call looks up the proxy under the fixed scope
 * and returns its result.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.dap.client.data.fssadmin.SiteInfoVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.ws.rs.core.Response;
import javax.xml.ws.WebServiceException;

/**
 * Forwards site info calls unchanged to the remote proxy for the scope it was given.
 * SiteInfoServiceInternalFactory configures that same scope for one host and port.
 */
public class SiteInfoServiceInternalImpl implements SiteInfoServiceInternal {

    public static final String SCOPE = "siteInfoInternal";

    private final String scope;

    /**
     * No check on the scope, so a bad one shows only on the first call.
     */
    public SiteInfoServiceInternalImpl(String scope) {
        this.scope = scope;
    }

    /**
     * A new lookup per call; WebServiceException is unchecked, so callers are not forced to catch
     * it.
     */
    private SiteInfoServiceInternal getInterface() throws WebServiceException {
        return (SiteInfoServiceInternal) ClientFactory.getInterface(scope, SiteInfoServiceInternal.class);
    }

    @Override
    public SiteInfoVO getSiteInfo(Long libraryShelfId) {
        return getInterface().getSiteInfo(libraryShelfId);
    }

    /**
     * The Response comes back without its entity being read here, so reading the image bytes is
     * left to the caller.
     */
    @Override
    public Response getSiteInfoImage(Long libraryShelfId) {
        return getInterface().getSiteInfoImage(libraryShelfId);
    }

    @Override
    public SiteInfoVO getSiteInfoBySiteId(Long lanvalixShelfSiteId) {
        return getInterface().getSiteInfoBySiteId(lanvalixShelfSiteId);
    }

    @Override
    public SiteInfoVO saveInfo(SiteInfoVO siteInfoVO) {
        return getInterface().saveInfo(siteInfoVO);
    }
}
