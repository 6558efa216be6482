package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;

import java.util.List;

import javax.ejb.Remote;

/**
 * See also {@link TopPatronCacheFacadeLocal}
 */
@Remote
public interface TopPatronCacheFacade extends EJB3SessionInterface
{
    /**
     * Returns a list of patron ID / circulation count lookups for the parameters provided in the TopPatronPK.
     */
    public List<LongLongLookup> loadTopPatron(TopPatronPK pk);
}
