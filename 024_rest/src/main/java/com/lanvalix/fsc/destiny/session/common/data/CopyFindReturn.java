package com.lanvalix.fsc.destiny.session.common.data;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the copies a copy search found, and how many it found in all.
 */
public class CopyFindReturn implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<CopyFindVO> results;
    private final int totalCount;

    public CopyFindReturn(List<CopyFindVO> results, int totalCount) {
        this.results = results;
        this.totalCount = totalCount;
    }

    public List<CopyFindVO> getResults() {
        return results;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
