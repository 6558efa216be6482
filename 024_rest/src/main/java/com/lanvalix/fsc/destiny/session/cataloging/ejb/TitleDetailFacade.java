package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import javax.ejb.Remote;

/**
 * The details of one title. See also {@link TitleDetailFacadeLocal}.
 */
@Remote
public interface TitleDetailFacade extends EJB3SessionInterface
{
    /**
     * @return the bib's MARC record with an 852 holdings field for each of its available copies; null when no such bib
     */
    public BibMarc getMarcRecordWithAvailableCopyInfo(Long bibID) throws BaseException;
}
