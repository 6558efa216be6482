package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.CopyVO;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.FinderException;
import javax.ejb.Remote;

/**
 * Copies as the catalog shows them. See also {@link CopyAEDLocal}.
 */
@Remote
public interface CopyAED extends EJB3SessionInterface
{
    /**
     * @return the copy
     * @throws FinderException when there is no such copy
     */
    public CopyVO lookupCopyClientValue(SessionStoreProxy store, Long copyID) throws BaseException, FinderException;
}
