package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.destiny.session.circulation.data.HoldForPatronValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

/**
 * Patrons' holds on titles. See also {@link HoldFacadeLocal}.
 */
@Remote
public interface HoldFacade extends EJB3SessionInterface
{
    /**
     * The patron logged in through the store holds the title at the store's site, until the
     * patron type's pending hold period is over.
     *
     * @param holdType a title hold (0); a copy hold (1) is placed at the desk, not by the patron
     * @param quantity the copies wanted, one hold each
     * @throws com.lanvalix.fsc.destiny.util.UnauthorizedAccessException when no patron is logged in
     * @throws BaseException when the patron holds the title already
     */
    public void placeHoldForSelf(SessionStoreProxy store, Long bibID, int holdType, int quantity) throws BaseException;

    /**
     * @return the patron's holds at every site, oldest first
     */
    public List<HoldForPatronValue> getAllHoldsForPatron(SessionStoreProxy store, Long patronID) throws BaseException;

    /**
     * @param ownHoldOnly true lets only the patron logged in through the store delete the hold
     * @throws com.lanvalix.fsc.destiny.util.UnauthorizedAccessException when the hold is another
     *             patron's
     */
    public void deleteHold(SessionStoreProxy store, Long holdID, boolean ownHoldOnly) throws BaseException;
}
