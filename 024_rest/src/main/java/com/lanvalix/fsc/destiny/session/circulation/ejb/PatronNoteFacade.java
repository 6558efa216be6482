package com.lanvalix.fsc.destiny.session.circulation.ejb;

import com.lanvalix.fsc.destiny.session.circulation.data.NoteRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

/**
 * The notes kept on patrons. See also {@link PatronNoteFacadeLocal}.
 */
@Remote
public interface PatronNoteFacade extends EJB3SessionInterface
{
    /**
     * @param mostUrgent true lists the urgent notes first
     * @return the patron's notes at the store's site (and the district's notes on the patron),
     *         newest first
     */
    public List<NoteRecord> getNotes(SessionStoreProxy store, Long patronID, boolean mostUrgent) throws BaseException;
}
