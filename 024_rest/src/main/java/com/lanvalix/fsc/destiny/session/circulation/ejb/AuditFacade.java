package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.destiny.session.circulation.data.CheckoutHistoryReturn;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * What the audit trail of circulation tells. See also {@link AuditFacadeLocal}.
 */
@Remote
public interface AuditFacade extends EJB3SessionInterface
{
    /**
     * One page of the patron's checkouts of a collection, newest first.
     *
     * @param firstRow the number of checkouts before the page
     * @throws com.lanvalix.fsc.destiny.util.UnauthorizedAccessException when no patron is given
     *             (nobody is logged in)
     */
    public CheckoutHistoryReturn buildCheckoutHistoryListForPatron(SessionStoreProxy store, Long patronID, int firstRow, int pageSize,
                                                                   int collectionType) throws BaseException, RemoteException;
}
