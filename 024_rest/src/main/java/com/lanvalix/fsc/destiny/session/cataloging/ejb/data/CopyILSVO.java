package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterVO;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyVO;

import java.io.Serializable;

/**
 * A copy handed to the BiblioCommons connector: the copy, its title and the number of holds on it.
 */
@SuppressWarnings("serial")
public class CopyILSVO implements Serializable
{
    private final CopyVO copyVO;
    private final BibMasterVO bibVO;
    private final int holdCount;

    public CopyILSVO(CopyVO copyVO, BibMasterVO bibVO, int holdCount)
    {
        this.copyVO = copyVO;
        this.bibVO = bibVO;
        this.holdCount = holdCount;
    }

    public CopyVO getCopyVO()
    {
        return copyVO;
    }

    public BibMasterVO getBibVO()
    {
        return bibVO;
    }

    public int getHoldCount()
    {
        return holdCount;
    }
}
