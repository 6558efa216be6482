package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.HoldILSVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a hold placed for the BiblioCommons connector: the hold when it was placed, and
 * the messages for the patron.
 */
@SuppressWarnings("serial")
public class DataTransferBiblioCommonsHoldData implements Serializable
{
    private final List<String> messages = new ArrayList<String>();
    private HoldILSVO holdVO;

    public List<String> getMessages()
    {
        return messages;
    }

    public boolean isSuccess()
    {
        return holdVO != null;
    }

    public HoldILSVO getHoldVO()
    {
        return holdVO;
    }

    public void setHoldVO(HoldILSVO holdVO)
    {
        this.holdVO = holdVO;
    }
}
