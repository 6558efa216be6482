/*
 * One search result whose stored document and relevance score are read on demand, and either read
 * may fail with an I/O error.
 */
package com.lanvalix.fsc.lucenehelper;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;

public interface ThreadSafeHit {

    public abstract Document getDoc() throws CorruptIndexException,
                                                 IOException;

    public abstract float getScore() throws IOException;

}
