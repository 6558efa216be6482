package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.MyQuestListObject;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * A patron's shelves of titles (read, reading, want to read ...). See also {@link QuestMyQuestFacadeLocal}.
 */
@Remote
public interface QuestMyQuestFacade extends EJB3SessionInterface
{
    /** @return the titles on the user's shelf, newest first, in rows */
    public MyQuestListObject getShelf(SessionStoreProxy store, Long userID, int shelfNumber) throws BaseException;

    /** Puts the title on the user's shelf, taking it off the user's other shelves. */
    public void addToShelf(SessionStoreProxy store, Long userID, Long bibID, int shelfNumber) throws BaseException;

    public void removeFromShelf(SessionStoreProxy store, Long userID, Long bibID) throws BaseException;
}
