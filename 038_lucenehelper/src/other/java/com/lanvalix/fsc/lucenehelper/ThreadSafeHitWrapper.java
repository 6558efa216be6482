/*
 * Wraps a Lucene TopDocs and its IndexSearcher so several threads can read the same search
 * results. Callers walk hits through getIterator, and each hit loads its document and score on
 * first use. Every document load locks on the TopDocs object, so this wrapper reads the searcher
 * from one thread at a time. With caching on, each position below the cache size keeps one shared
 * hit object, so later iterations reuse documents already loaded; other positions get a new hit on
 * each request.
 */
package com.lanvalix.fsc.lucenehelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;

/**
 * Wraps search results so that hits can be read from several threads.
 * Document loading from the searcher is synchronized on the results, hits
 * can optionally be cached, and the iterator prevents accidental iterations
 * past the end of the search results.
 */

public class ThreadSafeHitWrapper {

    private static final int maxCachedHits = LuceneWrapper.getIntFromSysProps(
        "LuceneHelper.ThreadSafeWrapper.MaxCachedHits",  5000);

    /**
     * Null when caching is off; slot i is filled with the hit for position i the first time that
     * position is requested.
     */
    private final ThreadSafeHit[] cachedHits;

    private final TopDocs hits;
    private final IndexSearcher searcher;

    /**
     * @param hits
     * @param searcher
     * @param cachingEnabled
     */
    ThreadSafeHitWrapper(final TopDocs hits,
            final IndexSearcher searcher,
            final boolean cachingEnabled) {
        if (cachingEnabled) {
            // With 12000 hits and a limit of 5000, the array has 5000 slots, so positions 5000 and
            // up are never cached.
            cachedHits = new ThreadSafeHit[Math.min(
                                    hits.scoreDocs.length, maxCachedHits)];
        } else {
            cachedHits = null;
        }
        this.hits = hits;
        this.searcher = searcher;
    }

    public int length() {
        return hits.scoreDocs.length;
    }

    public Iterator<ThreadSafeHit> getIterator() {
        return new ThreadSafeHitIterator(this);
    }

    private ThreadSafeHit getHit(int offset) {
        ThreadSafeHit result = null;
        boolean canCache = (cachedHits != null) && (offset < cachedHits.length);
        if (canCache) {
            // The lookup and the store must happen as one step, or two threads asking for the same
            // offset could each create and keep a different hit object.
            synchronized (hits) {
                result = cachedHits[offset];
                if (result == null) {
                    result = new ThreadSafeHitImpl(this, offset);
                    cachedHits[offset] = result;
                }
            }
        } else {
            result = new ThreadSafeHitImpl(this, offset);
        }
        return result;
    }

    private float score(int offset) throws IOException {
        return hits.scoreDocs[offset].score;
    }

    private Document getDoc(int offset)
        throws CorruptIndexException, IOException {
        Document document;
        // Uses the same lock as getHit, so document loads from all threads run one at a time.
        synchronized (hits) {
            document = searcher.doc(hits.scoreDocs[offset].doc);
        }
        return document;
    }

    private static class ThreadSafeHitImpl implements ThreadSafeHit {
        private ThreadSafeHitWrapper wrapper;
        private final int hitOffset;
        private Float score = null;
        private Document doc = null;

        /**
         * @param wrapper
         * @param hitOffset
         */
        public ThreadSafeHitImpl(ThreadSafeHitWrapper wrapper,
                                 int hitOffset) {
            this.wrapper = wrapper;
            this.hitOffset = hitOffset;
        }

        public Document getDoc() throws CorruptIndexException, IOException {
            // The document is loaded on the first call and kept, so later calls on a cached hit
            // skip the searcher.
            if (doc == null) {
                doc = wrapper.getDoc(hitOffset);
            }
            return doc;
        }

        public float getScore() throws IOException {
            if (score == null) {
                score = new Float(wrapper.score(hitOffset));
            }
            return score.floatValue();
        }

    }

    private static class ThreadSafeHitIterator implements Iterator<ThreadSafeHit> {

        private final ThreadSafeHitWrapper wrapper;
        private final int maxHits;
        private int offset = 0;

        public ThreadSafeHitIterator(ThreadSafeHitWrapper wrapper) {
            this.wrapper = wrapper;
            // Each iterator keeps its own offset, so threads can iterate the same wrapper
            // independently.
            maxHits = wrapper.length();
        }

        public boolean hasNext() {
            return offset < maxHits;
        }

        public ThreadSafeHit next() {
            // A call past the end fails here at once, rather than handing out a hit whose reads
            // would fail later.
            if (offset >= maxHits) {
                throw new NoSuchElementException();
            }
            return wrapper.getHit(offset++);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

}
