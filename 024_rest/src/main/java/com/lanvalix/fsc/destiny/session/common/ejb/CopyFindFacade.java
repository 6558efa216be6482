package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.CopyFindReturn;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;

import javax.ejb.Remote;

/**
 * Finding copies by barcode. See also {@link CopyFindFacadeLocal}.
 */
@Remote
public interface CopyFindFacade extends EJB3SessionInterface
{
    /**
     * Finds the copies of the collection whose barcode is the text, read from the copy table.
     *
     * @param pageNumber the page wanted, from 1
     * @param allSites true searches every site of the district, false the store's site
     * @param forCirc true leaves out withdrawn copies, which can't circulate
     * @param includeHidden true also finds copies hidden from patrons
     * @param pageSize the most copies a page holds
     * @param newestFirst true lists the newest copies first (else the oldest)
     * @throws BadKeywordSearchException when the text is empty
     */
    public CopyFindReturn copyFindUsingEntity(SessionStoreProxy store, String barcode, int collectionType, int pageNumber, boolean allSites,
                                              boolean forCirc, boolean includeHidden, int pageSize, boolean newestFirst)
        throws BaseException, BadKeywordSearchException;
}
