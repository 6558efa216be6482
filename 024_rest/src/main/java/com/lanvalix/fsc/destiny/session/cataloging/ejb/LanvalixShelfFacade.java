package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * The e-book shelf of a site: where its titles are read and whether a copy is free. See also
 * {@link LanvalixShelfFacadeLocal}.
 */
@Remote
public interface LanvalixShelfFacade extends EJB3SessionInterface
{
    /** @return 1 when a copy of the shelf title is free at the site, 2 when all are out */
    public int getAvailabilityInt(SessionStoreProxy store, KeywordSearchRecord record) throws BaseException;

    /** @return the shelf's page of the title, at the shelf of the owning site */
    public String buildIntegratedShelfTitleDetailsPath(SessionStoreProxy store, Long owningSiteID, Long ktsID,
        Boolean flrReaderInstalled, Boolean fromMobileQuest) throws BaseException;

    /** @return the shelf's page of the resold title, at the shelf of the owning site */
    public String buildIntegratedResoldShelfTitleDetailsPath(SessionStoreProxy store, Long owningSiteID, String resoldShelfID,
        Boolean flrReaderInstalled, Boolean fromMobileQuest) throws BaseException;

    /** @return the shelf's start page for the site */
    public String buildIntegratedGotoLanvalixShelfPath(SessionStoreProxy store, Long siteID) throws BaseException;

    /** @return whether the session's site has an e-book shelf that its pages may link to */
    public boolean isShowGoToLanvalixShelfButton(SessionStoreProxy store) throws BaseException;
}
