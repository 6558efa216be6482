package com.lanvalix.fsc.destiny.session.cataloging.ejb.data;

import java.io.Serializable;

/**
 * A library title on one of a patron's lists.
 */
@SuppressWarnings("serial")
public class MyListTitleILSVO implements Serializable
{
    private final long bibId;
    private final String title;
    private final String author;

    public MyListTitleILSVO(long bibId, String title, String author)
    {
        this.bibId = bibId;
        this.title = title;
        this.author = author;
    }

    public long getBibId()
    {
        return bibId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getAuthor()
    {
        return author;
    }
}
