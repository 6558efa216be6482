package com.lanvalix.fsc.destiny.util.ejb;

import javax.ejb.Local;

/**
 * DbSequence for callers inside the server.
 */
@Local
public interface DbSequenceLocal {

    Long getNextSeq(String seqName, long startValue, long count);
}
