package com.lanvalix.fsc.destiny.session.backoffice.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.session.backoffice.data.FindSitePatronValue;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.Remote;

/**
 * Finding patrons and what a patron has at the library. See also {@link PatronSitePatronFindFacadeLocal}.
 */
@Remote
public interface PatronSitePatronFindFacade extends EJB3SessionInterface
{
    /**
     * @return the patrons with this barcode at the site (none or one)
     */
    public List<FindSitePatronValue> findPatronByBarcodeAndSite(SessionStoreProxy store, Long siteID, String patronBarcode) throws BaseException;

    /**
     * The patron's status at a site: the copies the patron has out, holds, fines still owed and
     * notes.
     *
     * @param siteID the site; null for the store's site
     * @param withCheckouts false leaves the lists of copies out empty
     * @throws FinderException when the patron doesn't belong to the site
     * @throws com.lanvalix.fsc.destiny.util.UnauthorizedAccessException when no patron is given
     *             (nobody is logged in)
     */
    public PatronInfoValue getPatronInformation(SessionStoreProxy store, Long patronID, Long siteID, boolean withCheckouts) throws BaseException, FinderException;

    /**
     * @return the patron, with the patron's records at each site
     */
    public PatronVO findByPatronID(Long patronID) throws FinderException;
}
