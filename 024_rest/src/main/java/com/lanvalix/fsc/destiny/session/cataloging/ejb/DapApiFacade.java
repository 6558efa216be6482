package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.DapApiPatronVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.DapApiRosterEntryVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

/**
 * The patrons of a site as the DAP platform syncs them. See also {@link DapApiFacadeLocal}.
 */
@Remote
public interface DapApiFacade extends EJB3SessionInterface
{
    /**
     * @return every patron of the site (by its GUID) who can sign in, by login, with the checksum of what
     *         DAP syncs of them
     */
    public List<DapApiRosterEntryVO> getPatronList(String siteGuid) throws BaseException;

    /**
     * @param teacher TRUE asks for an instructor only, any other value for any patron
     * @return the patron of the site, or an error code: 1 no such site, 2 no such user, 3 no such patron
     *         (an instructor, when asked for) at the site
     */
    public DapApiPatronVO getPatronDetails(String siteGuid, String patronGuid, Boolean teacher) throws BaseException;
}
