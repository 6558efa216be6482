/*
 * Checks that a ThreadSafeHitWrapper built with caching on keeps serving Documents after its
 * searcher and reader are closed, both from one thread and from several at once. The test indexes
 * three documents under a temp folder and walks the hits once, so each cached hit loads its
 * Document. It then closes the reader, walks the hits again and hands them to HitRunner threads.
 * The fixture matches the stop word tests but installs a MockConsortiumContextManager.
 */
package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.FSDirectory;

public class ThreadSafeHitWrapperTest extends TestCase
{
	  /**
	   * One static analyzer is used both to index and to parse the query, so the indexed TITLE
	   * terms and the query term are tokenised alike.
	   */
	  private static final Analyzer analyzer = new StandardAnalyzer(LuceneWrapper.VERSION_IN_USE);

	  String tempFolder = null;
	  DistrictContext contextA = null;
	  DistrictContext contextB = null;
	  ContextManagerImpl contextManager = null;

	  public ThreadSafeHitWrapperTest(String s) { super(s); }

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		tempFolder = "./tmp" + System.currentTimeMillis();
		URLHelperBase.setJBossHomeDir_TEST_ONLY(tempFolder +"/jboss");
		File file = new File(tempFolder);
		file.mkdir();

		contextManager = new MockConsortiumContextManager();
		ContextManager.setContextManager_TEST_ONLY(contextManager);

		contextA = contextManager.getOrCreateDistrictContext("YRCFDSGR_A");
		contextB = contextManager.getOrCreateDistrictContext("YRCFDSGR_B");
		UserContext.getMyThreadUserContext().setDistrictContext(contextA);
		contextManager.removeDistrictContext("destiny");
	}

	@Override
	protected void tearDown() throws Exception
	{
		contextManager.getOrCreateDistrictContext("destiny");
		contextManager.removeDistrictContext(contextA.getDbName());
		contextManager.removeDistrictContext(contextB.getDbName());
		URLHelperBase.setJBossHomeDir_TEST_ONLY(null);
		File file = new File(tempFolder);
		FileHelper.deleteDirectoryAndContents(file);

	    super.tearDown();
	}

	private void searchAndVerifyHitsViaBackdoor(
			String indexPath,
			Query q,
			String expectedField,
			String expectedContains,
			int expectedHits)
			throws Exception
		{
			// Opens its own reader and searcher and closes both in finally, searcher first, so
			// they are closed even when an assertion fails.
			IndexReader reader = IndexReader.open(FSDirectory.open(new File(indexPath)), false);
			IndexSearcher searcher = new IndexSearcher(reader);
			try
			{
				// The top 5000 hits are requested, matching the wrapper's default cache cap, so
				// with that default every hit returned can be cached.
				ThreadSafeHitWrapper hits = new ThreadSafeHitWrapper(searcher.search(q, 5000), searcher, true);
				Iterator<ThreadSafeHit> i = hits.getIterator();
				int hitCount = hits.length();
				int count = 0;
				while (i.hasNext())
				{
					count++;
					Document doc = i.next().getDoc();
					assertTrue(doc.getField(expectedField).stringValue().contains(expectedContains));
				}
				assertEquals("hitCount", expectedHits, hitCount);
				assertEquals("count", expectedHits, count);
			} finally {
				searcher.close();
				reader.close();
			}
		}

	private void verifyHitsViaBackdoor(
			ThreadSafeHitWrapper hits,
			String expectedField,
			String expectedContains,
			int expectedHits)
	throws Exception
	{
		Iterator<ThreadSafeHit> i = hits.getIterator();
		int hitCount = hits.length();
		int count = 0;
		while (i.hasNext())
		{
			count++;
			Document doc = i.next().getDoc();
			// The field check applies only when hits are expected; with zero, only the two count
			// assertions are meaningful.
			if (expectedHits > 0) assertTrue(doc.getField(expectedField).stringValue().contains(expectedContains));
		}
		assertEquals("hitCount", expectedHits, hitCount);
		assertEquals("count", expectedHits, count);
	}

	/**
	 * Static fields share one start latch, completion latch, wrapper and failure slot among all
	 * runner threads, so only one doRun can be in progress at a time.
	 */
	static class HitRunner implements Runnable {
		static CountDownLatch latch;
		static CountDownLatch completedLatch;
		static ThreadSafeHitWrapper hits;
		static void doRun(ThreadSafeHitWrapper hits, int threadCount) throws Exception {
			// The start latch of one holds every thread at latch.await() until all are started, so
			// they read the hits together and contend for the shared cache.
			latch = new CountDownLatch(1);
			HitRunner.hits = hits;
			completedLatch = new CountDownLatch(threadCount);
			ex = null;
			for (int x = 0; x < threadCount; ++x) {
				new Thread(new HitRunner(), "HitRunner-" + x).start();
			}
			latch.countDown();
			completedLatch.await();
			if (ex != null) {
				throw new Exception("HitRunner", ex);
			}
		}
		static Exception ex = null;
		public void run()
		{
			String threadName = Thread.currentThread().getName();
			try {
				latch.await();
			} catch (InterruptedException ex) {}
			// Each thread takes its own iterator, so offsets are not shared; only the wrapper's
			// cached hits and their loaded Documents are.
			Iterator<ThreadSafeHit> itr = hits.getIterator();
			int docCount = 0;
			while (ex == null && itr.hasNext()) {
				docCount++;
				ThreadSafeHit hit = itr.next();
				try {
					Document doc = hit.getDoc();
					System.out.println(threadName + ": " + doc);
				} catch (Exception ex) {
					// The message keeps the thread name and the 1-based position of the hit that
					// failed.
					HitRunner.ex = new Exception("Error int thread: " + threadName  + " Reading doc: " + docCount, ex);
				}
			}
			completedLatch.countDown();
		}
	}

	public void testCachedHitsCanBeAccessedAfterReaderIsClosed() throws Exception
	{
		String indexPath = tempFolder + "/index";
		IndexWriter writer = new IndexWriter(FSDirectory.open(new File(indexPath)),
				new IndexWriterConfig(LuceneWrapper.VERSION_IN_USE, analyzer));
		// Three documents titled dogs book 0, 1 and 2 all match the query, so exactly 3 hits are
		// expected.
		for (int x = 0; x < 3; ++x) {
			Document doc = new Document();
			doc.add(LuceneWrapper.FieldText("TITLE", "dogs book " + x));
			writer.addDocument(doc);
		}
		writer.close();
		IndexReader reader = IndexReader.open(FSDirectory.open(new File(indexPath)), true);
		IndexSearcher searcher = new IndexSearcher(reader);
		ThreadSafeHitWrapper hits = new ThreadSafeHitWrapper(
				searcher.search(LuceneWrapper.queryParse("dogs", "TITLE", analyzer), 5000), searcher, true);
		// The first pass reads every document into the cached hits.
		verifyHitsViaBackdoor(hits, "TITLE", "dogs", 3);
		searcher.close();
		reader.close();
		// With the default cap the cache holds min(3, 5000) = 3 hits, each already holding its
		// Document, so this pass and the threads never reach the closed searcher.
		verifyHitsViaBackdoor(hits, "TITLE", "dogs", 3);
		HitRunner.doRun(hits, 3);
	}

	public static void main(String[] args)
	{
		// Turn on logging
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		String args1[] = {"-noloading", ThreadSafeHitWrapperTest.class.getName()};
		TestRunner.main(args1);
	}

	public static Test suite()
	{
		TestSuite newSuite = null;
		// Start with an empty suite
		newSuite = new TestSuite();
		// Only this test is added, so the count is 1 and the fallback that adds every method is
		// skipped.
		newSuite.addTest(new  ThreadSafeHitWrapperTest("testCachedHitsCanBeAccessedAfterReaderIsClosed"));
		// if no tests were added, add all test cases.
		if ((newSuite == null) || (newSuite.countTestCases() == 0))
			newSuite = new TestSuite(ThreadSafeHitWrapperTest.class);
		return newSuite;
	}
}
