package com.lanvalix.fsc.destiny.session.common.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A patron's shelf of titles as rows of the shelf: each element is one row, a list of {@link MyQuestShelfRecord}.
 */
public class MyQuestListObject extends ArrayList<List<MyQuestShelfRecord>>
{
    private static final long serialVersionUID = 1L;

    private int totalSize;

    /** @return the number of titles on the shelf */
    public int getTotalSize()
    {
        return totalSize;
    }

    public void setTotalSize(int totalSize)
    {
        this.totalSize = totalSize;
    }
}
