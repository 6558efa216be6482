package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * A Lexile code and level of a title.
 */
public class UniversalDiscoveryLexileRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String code;
    private String level;

    public UniversalDiscoveryLexileRecord()
    {
    }

    public UniversalDiscoveryLexileRecord(String code, String level)
    {
        this.code = code;
        this.level = level;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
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
