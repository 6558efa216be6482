/*
 * Client for the internal review endpoints; every call takes a fresh proxy from ClientFactory
 * under the scope fixed at construction.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.dap.client.data.RatingVO;
import com.lanvalix.fsc.dap.client.data.ReviewVO;
import com.lanvalix.fsc.dap.client.data.ReviewsVO;
import com.lanvalix.fsc.dap.client.data.StatusVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

import org.jboss.resteasy.spi.ApplicationException;

/**
 * Forwards each review call unchanged to the remote proxy for the scope it was given.
 * ReviewServiceInternalFactory configures that same scope for one host and port.
 */
public class ReviewServiceInternalImpl implements ReviewServiceInternal {

    public static final String SCOPE = "reviewInternal";

    /**
     * Set once; used as the lookup key on each call.
     */
    private final String scope;

    public ReviewServiceInternalImpl(String scope) {
        this.scope = scope;
    }

    /**
     * WebServiceException is unchecked, so declaring it forces nothing on callers.
     */
    private ReviewServiceInternal getInterface() throws WebServiceException {
        return (ReviewServiceInternal) ClientFactory.getInterface(scope, ReviewServiceInternal.class);
    }

    @Override
    public RatingVO lookupRating(String ktsId, String userGuid, Long siteId, String lanvalixId) throws ApplicationException {
        return getInterface().lookupRating(ktsId, userGuid, siteId, lanvalixId);
    }

    @Override
    public StatusVO applyReview(int rating, String ktsId, Long siteId, String userGuid, String personalComment, String lanvalixId) throws ApplicationException {
        return getInterface().applyReview(rating, ktsId, siteId, userGuid, personalComment, lanvalixId);
    }

    /**
     * numcomments sits in the position of the interface's limit, so it goes out as the limit query
     * parameter.
     */
    @Override
    public ReviewsVO lookupReviews(String ktsId, Long siteId, String userGuid, int offset, int numcomments, String lanvalixId) throws ApplicationException {
        return getInterface().lookupReviews(ktsId, siteId, userGuid, offset, numcomments, lanvalixId);
    }

    @Override
    public ReviewVO findReview(Long id) {
        return getInterface().findReview(id);
    }

}
