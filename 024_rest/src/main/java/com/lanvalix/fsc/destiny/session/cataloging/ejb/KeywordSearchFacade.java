package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * Keyword searches of the catalog. See also {@link KeywordSearchFacadeLocal}.
 */
@Remote
public interface KeywordSearchFacade extends EJB3SessionInterface
{
    /**
     * @param controlNumber a system control number (035 $a), with or without its prefix and leading zeros
     * @return the ID of the library bib that has it under one of the VALID_SYSTEM_CONTROL_PREFIXES; null when none
     */
    public Long performSystemControlNumberSearch(String controlNumber) throws BaseException;
}
