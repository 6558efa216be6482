package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import com.lanvalix.fsc.destiny.entity.ejb3.FineVO;

import java.io.Serializable;
import java.util.Date;

/**
 * A fine handed to the BiblioCommons connector, with the title it was charged for and when that
 * copy was checked out and last renewed.
 */
@SuppressWarnings("serial")
public class FineILSVO implements Serializable
{
    private final FineVO fineVO;
    private final String title;
    private final Date checkedOut;
    private final Date renewed;

    public FineILSVO(FineVO fineVO, String title, Date checkedOut, Date renewed)
    {
        this.fineVO = fineVO;
        this.title = title;
        this.checkedOut = checkedOut;
        this.renewed = renewed;
    }

    public FineVO getFineVO()
    {
        return fineVO;
    }

    public String getTitle()
    {
        return title;
    }

    public Date getCheckedOut()
    {
        return checkedOut;
    }

    public Date getRenewed()
    {
        return renewed;
    }
}
