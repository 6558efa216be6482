package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.BibReviewVO;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * Patrons' reviews of titles. See also {@link BibReviewFacadeLocal}.
 */
@Remote
public interface BibReviewFacade extends EJB3SessionInterface
{
    /** @return the patron's review of the bib, null when the patron has not reviewed it */
    public BibReviewVO getPatronReviewedForBib(Long patronID, Long bibID) throws BaseException;

    /**
     * Adds the review; it waits for approval unless the site approves reviews itself.
     *
     * @return the review with its new ID
     */
    public BibReviewVO addReview(SessionStoreProxy store, BibReviewVO review) throws BaseException;
}
