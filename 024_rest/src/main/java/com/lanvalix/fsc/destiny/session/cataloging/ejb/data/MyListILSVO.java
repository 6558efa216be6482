package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One of a patron's lists of titles, handed to the BiblioCommons connector.
 */
@SuppressWarnings("serial")
public class MyListILSVO implements Serializable
{
    private final String name;
    private final String description;
    private final List<MyListTitleILSVO> titles = new ArrayList<MyListTitleILSVO>();

    public MyListILSVO(String name, String description)
    {
        this.name = name;
        this.description = description;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public List<MyListTitleILSVO> getTitles()
    {
        return titles;
    }
}
