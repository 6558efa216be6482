package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.CopyStatusValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * What the circulation desk shows of a copy. See also {@link CopyInfoFacadeLocal}.
 */
@Remote
public interface CopyInfoFacade extends EJB3SessionInterface
{
    /**
     * @return the copy with its title, circulation type, status and location, and its checkout
     *         (the patron seen at the store's site) while it is out
     * @throws com.lanvalix.fsc.destiny.util.EJB3FinderException when there is no such copy
     */
    public CopyStatusValue getCopyStatusInformation(SessionStoreProxy store, Long copyID) throws BaseException;
}
