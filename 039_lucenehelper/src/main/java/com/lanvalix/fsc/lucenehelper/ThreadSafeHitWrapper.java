package com.lanvalix.fsc.lucenehelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;

/**
 * <p>
 * Wraps search results so that multiple threads can read the hits. All calls to
 * IndexSearcher.doc(...) are synchronized on the hits. The Document is retrieved lazily.
 * </p>
 * <p>
 * If caching is enabled, the hits up to 5,000 are cached for future access. This cap only
 * exists to prevent an OutOfMemoryError.  A system property can be used to allow more.
 * The cache is managed by objects of this class to ensure that restrictions like
 * synchronization of all access to hits are enforced.  
 * </p> 
 */
public class ThreadSafeHitWrapper
{
	/**
	 * Read once at class load, so changing the property afterwards has no effect.
	 */
	private static final int maxCachedHits =
			LuceneWrapper.getIntFromSysProps(
					"LuceneHelper.ThreadSafeWrapper.MaxCachedHits", 5000);

	private final ThreadSafeHit[] cachedHits;
	private final TopDocs hits;
	private final IndexSearcher searcher;

	ThreadSafeHitWrapper(TopDocs hits, IndexSearcher searcher, boolean cachingEnabled)
	{
		// The cache is sized to min(hits, cap). For example, 12000 hits with the default 5000
		// gives 5000 slots, and offsets from 5000 up are never cached.
		if (cachingEnabled)
			cachedHits = new ThreadSafeHit[Math.min(hits.scoreDocs.length, maxCachedHits)];
		else
			cachedHits = null;
		this.hits = hits;
		this.searcher = searcher;
	}

	public int length()
	{
		return hits.scoreDocs.length;
	}

	public Iterator<ThreadSafeHit> getIterator() 
	{
		return new ThreadSafeHitIterator(this);
	}

	private ThreadSafeHit getHit(int offset)
	{
		ThreadSafeHit result = null;
		// Offsets past the cache get a new, unshared hit object on every call.
		boolean canCache = (cachedHits != null) && (offset < cachedHits.length);
		if (canCache) {
			// Locks the same monitor as getDoc, so cache fills and searcher.doc reads are
			// serialized per TopDocs.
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


	private float score(int offset) throws IOException
	{
		// Reads the score array without the lock; nothing in this class writes to it.
		return hits.scoreDocs[offset].score;
	}

	private Document getDoc(int offset) throws CorruptIndexException, IOException
	{
		synchronized (hits) {
			return searcher.doc(hits.scoreDocs[offset].doc);
		}
	}

	private static class ThreadSafeHitImpl implements ThreadSafeHit
	{
		private ThreadSafeHitWrapper wrapper;
		private final int hitOffset;
		private Float score = null;
		private Document doc = null;

		public ThreadSafeHitImpl(ThreadSafeHitWrapper wrapper, int hitOffset)
		{
			this.wrapper = wrapper;
			this.hitOffset = hitOffset;
		}
		/* (non-Javadoc)
		 * @see com.lanvalix.fsc.lucenehelper.ThreadSafeHit#getDoc()
		 */
		public Document getDoc() throws CorruptIndexException, IOException
		{
			// These lazy fields are not synchronized. Two threads sharing a cached hit may each
			// fetch the document, but both fetch the same offset.
			if (doc == null)
				doc = wrapper.getDoc(hitOffset);
			return doc;
		}

		/* (non-Javadoc)
		 * @see com.lanvalix.fsc.lucenehelper.ThreadSafeHit#getScore()
		 */
		public float getScore() throws IOException
		{
			if (score == null)
				score = new Float(wrapper.score(hitOffset));
			return score;
		}
	}

	private static class ThreadSafeHitIterator implements
			Iterator<ThreadSafeHit>
	{
		private final ThreadSafeHitWrapper wrapper;
		private final int maxHits;
		private int offset = 0;

		public ThreadSafeHitIterator(ThreadSafeHitWrapper wrapper)
		{
			this.wrapper = wrapper;
			// The length is fixed when the iterator is created.
			this.maxHits = wrapper.length();
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext()
		{
			return offset < maxHits;
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		public ThreadSafeHit next()
		{
			if (offset >= maxHits)
				throw new NoSuchElementException();

			// let the wrapper do caching (if enabled) to ensure that hits cache is thread safe
			return wrapper.getHit(offset++);
		}

		/* (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
}
