package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.session.cataloging.data.TitleDetailsVopacValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * The catalog (OPAC) as a site's patrons see it. See also {@link VopacFacadeLocal}.
 */
@Remote
public interface VopacFacade extends EJB3SessionInterface
{
    /**
     * @return the details of the bib at the session's site
     * @throws BaseException when there is no such bib
     */
    public TitleDetailsVopacValue getVopacTitleDetails(SessionStoreProxy store, Long bibID) throws BaseException;
}
