package com.lanvalix.fsc.destiny.session.district.ejb;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException;
import com.lanvalix.fsc.destiny.session.district.data.Member;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * The district as data transfer partners see it. See also {@link DataTransferFacadeLocal}.
 */
@Remote
public interface DataTransferFacade extends EJB3SessionInterface
{
    /**
     * @param contextToken the district (needed in consortium mode)
     * @return the district with its sites and their library support for the BiblioCommons connector
     */
    public Member getMemberAndSchools(String contextToken) throws DataTransferException;
}
