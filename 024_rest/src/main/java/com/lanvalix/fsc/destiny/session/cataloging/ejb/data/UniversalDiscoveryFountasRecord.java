package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * A Fountas and Pinnell level of a title.
 */
public class UniversalDiscoveryFountasRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String level;

    public UniversalDiscoveryFountasRecord()
    {
    }

    public UniversalDiscoveryFountasRecord(String level)
    {
        this.level = level;
    }

    public String getLevel()
    {
        return level;
    }

    public void setLevel(String level)
    {
        this.level = level;
    }
}
