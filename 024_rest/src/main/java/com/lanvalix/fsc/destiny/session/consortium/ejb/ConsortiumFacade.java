package com.lanvalix.fsc.destiny.session.consortium.ejb;

import com.lanvalix.fsc.destiny.session.consortium.data.ConsortiumMemberClientValue;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

/**
 * The consortium's districts, read in the consortium's own context. See also {@link ConsortiumFacadeLocal}.
 */
@Remote
public interface ConsortiumFacade extends EJB3SessionInterface
{
    /**
     * @return the districts that are not disabled, by context name
     */
    public List<ConsortiumMemberClientValue> getMemberList() throws BaseException;
}
