package com.lanvalix.fsc.destiny.session.common.data;

import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One title on a patron's shelf, and when it was put there.
 */
public class MyQuestShelfRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final KeywordSearchRecord keywordSearchRecord;
    private final Timestamp dateAdded;

    public MyQuestShelfRecord(KeywordSearchRecord keywordSearchRecord, Timestamp dateAdded)
    {
        this.keywordSearchRecord = keywordSearchRecord;
        this.dateAdded = dateAdded;
    }

    /** @return the shelf entry's record */
    public MyQuestShelfRecord getRecord()
    {
        return this;
    }

    public KeywordSearchRecord getKeywordSearchRecord()
    {
        return keywordSearchRecord;
    }

    public Timestamp getDateAdded()
    {
        return dateAdded;
    }
}
