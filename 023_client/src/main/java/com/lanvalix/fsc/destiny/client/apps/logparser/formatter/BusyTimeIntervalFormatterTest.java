/*
 * Unit tests for BusyTimeIntervalFormatter, which groups request log entries into fixed-minute
 * time buckets and ranks them. Each test builds LogEntryObject records timed from the start of the
 * current hour and feeds them one by one through readEntry. It then inspects getIntervalMap,
 * getTopRequestIntervals, getTopAvgResponseTimeIntervals or the report from getOutput. The
 * expected top lists depend on the returned maps iterating in ranked order. The constructor's
 * interval-length check is tested separately.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.LogInterval;
import com.lanvalix.fsc.destiny.client.apps.logparser.data.TimestampInterval;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

final public class BusyTimeIntervalFormatterTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String CRLF = "\r\n";

	public BusyTimeIntervalFormatterTest(String testName)
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		super.setUp();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testForValidIntervals() throws Exception
	{
		// Every accepted length divides 60. Among the rejected ones, 7 does not divide 60, 65 and
		// 120 exceed it, and 0 and -2 are not positive; each rejected value must raise
		// IllegalArgumentException.
		final long[] VALID = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30, 60};
		final long[] INVALID = {-2, 0, 7, 65, 120};

		for(int i = 0; i < VALID.length; i++)
		{
			// Construction alone is the check, since any exception here fails the test.
			new BusyTimeIntervalFormatter(VALID[i], 5L);
		}

		for(int i = 0; i < INVALID.length; i++)
		{
			try
			{
				new BusyTimeIntervalFormatter(INVALID[i], 5L);
				// This line is reached only if the constructor accepted an invalid value.
				fail("should have thrown illegal argument");
			}
			catch(IllegalArgumentException e)
			{
			}
		}
	}

	public void testSortsIntervalsCorrectly() throws Exception
	{
		BusyTimeIntervalFormatter frmt = new BusyTimeIntervalFormatter(5L, 5L);

		// Truncating to the hour makes NOW a bucket start, so expected intervals can be written as
		// NOW plus multiples of five minutes whenever the test runs.
		final Timestamp NOW = TimestampHelper.truncToHour(TimestampHelper.getNow());
		LogEntryObject[] log = new LogEntryObject[5];
		for(int i = 0; i < log.length; i++)
		{
			log[i] = new LogEntryObject();
			// Entries land at minutes 0, 2, 4, 6 and 8 with millis 100 to 500, so three fall in
			// the first bucket and two in the second.
			Timestamp time = TimestampHelper.addMinutes(NOW, i*2);
			log[i].setDateTime(time);
			log[i].setMillis(new Integer(100*(i+1)));
			log[i].setCategory("request");

			frmt.readEntry(log[i]);
		}

		Map<TimestampInterval, LogInterval> map = frmt.getIntervalMap();
		// Five entries spread over ten minutes must produce exactly two bucket keys.
		assertEquals(2, map.size());

		TimestampInterval ti1 = new TimestampInterval(TimestampHelper.addMinutes(NOW, 0),
													  TimestampHelper.addMinutes(NOW, 5));

		TimestampInterval ti2 = new TimestampInterval(TimestampHelper.addMinutes(NOW, 5),
													  TimestampHelper.addMinutes(NOW, 10));


		// First bucket: 100+200+300 gives 600, with min 100 and max 300. Second bucket: 400+500
		// gives 900, with min 400 and max 500.
		assertEquals(3L, map.get(ti1).getTotalRequests());
		assertEquals(600L, map.get(ti1).getTotalResponseTime());
		assertEquals(100L, map.get(ti1).getMinResponseTime());
		assertEquals(300L, map.get(ti1).getMaxResponseTime());

		assertEquals(2L, map.get(ti2).getTotalRequests());
		assertEquals(900L, map.get(ti2).getTotalResponseTime());
		assertEquals(400L, map.get(ti2).getMinResponseTime());
		assertEquals(500L, map.get(ti2).getMaxResponseTime());
	}

	public void testGetTop5RequestIntervals() throws Exception
	{
		BusyTimeIntervalFormatter frmt = new BusyTimeIntervalFormatter(5L, 5L);

		final Timestamp NOW = TimestampHelper.truncToHour(TimestampHelper.getNow());

		// The bucket starting at minute 5k gets requestsPerInterval[k] entries. Ranked by count,
		// the top five are 10 (minute 5), 9 (40), 8 (30), 7 (0) and 6 (25), which is the ti array
		// below.
		int[] requestsPerInterval = {7, 10, 1, 4, 3, 6, 8, 2, 9, 5};

		LogEntryObject log;
		Timestamp logTS = TimestampHelper.addMinutes(NOW, 0);

		for(int i = 0; i < requestsPerInterval.length; i++)
		{
			for(int j = 0; j < requestsPerInterval[i]; j++)
			{
				log = new LogEntryObject();
				log.setDateTime(logTS);
				log.setMillis(new Integer(100));
				log.setCategory("request");

				frmt.readEntry(log);
			}

			// Advancing by exactly the bucket length places each group of entries in its own
			// bucket.
			logTS = TimestampHelper.addMinutes(logTS, 5);
		}

		Map<TimestampInterval, LogInterval> list = frmt.getTopRequestIntervals();

		TimestampInterval[] ti = {
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 5), TimestampHelper.addMinutes(NOW, 10)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 40), TimestampHelper.addMinutes(NOW, 45)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 30), TimestampHelper.addMinutes(NOW, 35)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 0), TimestampHelper.addMinutes(NOW, 5)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 25), TimestampHelper.addMinutes(NOW, 30))
		};

		int i = 0;
		// The iteration order of the returned map is asserted, so it must keep descending rank,
		// and the count at position i must be 10-i. A sixth key would run past the five-element ti
		// array.
		for(Iterator<TimestampInterval> iter = list.keySet().iterator(); iter.hasNext(); i++)
		{
			TimestampInterval interval = iter.next();
			assertEquals("Intervals returned out of order (i=" + i + ")", ti[i], interval);

			LogInterval li = list.get(interval);

			assertEquals(10-i, li.getTotalRequests());
		}
	}

	public void testGetTop5AverageResponseIntervals() throws Exception
	{
		BusyTimeIntervalFormatter frmt = new BusyTimeIntervalFormatter(5L, 5L);

		final Timestamp NOW = TimestampHelper.truncToHour(TimestampHelper.getNow());

		// Each bucket gets one entry whose millis equal its value, so every bucket's average is
		// that value. The ranking therefore matches the request-count test, with averages 10, 9,
		// 8, 7 and 6.
		int[] responseTimeForInterval = {7, 10, 1, 4, 3, 6, 8, 2, 9, 5};

		LogEntryObject log;
		Timestamp logTS = TimestampHelper.addMinutes(NOW, 0);

		for(int i = 0; i < responseTimeForInterval.length; i++)
		{
			log = new LogEntryObject();
			log.setDateTime(logTS);
			log.setMillis(new Integer(responseTimeForInterval[i]));
			log.setCategory("request");

			frmt.readEntry(log);

			logTS = TimestampHelper.addMinutes(logTS, 5);
		}

		Map<TimestampInterval, LogInterval> list = frmt.getTopAvgResponseTimeIntervals();

		TimestampInterval[] ti = {
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 5), TimestampHelper.addMinutes(NOW, 10)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 40), TimestampHelper.addMinutes(NOW, 45)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 30), TimestampHelper.addMinutes(NOW, 35)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 0), TimestampHelper.addMinutes(NOW, 5)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 25), TimestampHelper.addMinutes(NOW, 30))
		};

		int i = 0;
		for(Iterator<TimestampInterval> iter = list.keySet().iterator(); iter.hasNext(); i++)
		{
			TimestampInterval interval = iter.next();
			assertEquals("Average intervals returned out of order (i=" + i + ")", ti[i], interval);

			LogInterval li = list.get(interval);

			// The comparison is between Double objects, so the average must be exactly 10-i; for
			// example, one 10 ms entry gives 10.0.
			assertEquals(new Double(10-i), new Double(li.getAvgResponseTime()));
		}
	}


	public void testGetTop5IfLessThan5Intervals() throws Exception
	{
		BusyTimeIntervalFormatter frmt = new BusyTimeIntervalFormatter(5L, 5L);

		final Timestamp NOW = TimestampHelper.truncToHour(TimestampHelper.getNow());

		// Only three buckets exist, averaging 7, 10 and 1, so the ranked result is minute 5, then
		// minute 0, then minute 10. The call must cope with fewer buckets than the top size of 5.
		int[] responseTimeForInterval = {7, 10, 1};

		LogEntryObject log;
		Timestamp logTS = TimestampHelper.addMinutes(NOW, 0);

		for(int i = 0; i < responseTimeForInterval.length; i++)
		{
			log = new LogEntryObject();
			log.setDateTime(logTS);
			log.setMillis(new Integer(responseTimeForInterval[i]));
			log.setCategory("request");

			frmt.readEntry(log);

			logTS = TimestampHelper.addMinutes(logTS, 5);
		}

		Map<TimestampInterval, LogInterval> list = frmt.getTopAvgResponseTimeIntervals();

		TimestampInterval[] ti = {
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 5), TimestampHelper.addMinutes(NOW, 10)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 0), TimestampHelper.addMinutes(NOW, 5)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 10), TimestampHelper.addMinutes(NOW, 15))
		};

		int i = 0;
		// Only the order of the returned keys is checked here, not their averages.
		for(Iterator<TimestampInterval> iter = list.keySet().iterator(); iter.hasNext(); i++)
		{
			TimestampInterval interval = iter.next();
			assertEquals("Average intervals returned out of order (i=" + i + ")", ti[i], interval);
		}
	}

	public void testOutput() throws Exception
	{
		BusyTimeIntervalFormatter frmt = new BusyTimeIntervalFormatter(5L, 5L);

		final Timestamp NOW = TimestampHelper.truncToHour(TimestampHelper.getNow());

		// The bucket counts match the request-ranking test, but entry j in a bucket takes
		// 1000*(j+1) ms. A bucket of n requests therefore has min 1000, max n*1000 and average
		// 1000*(n+1)/2; for example, 10 requests give 5,500.00.
		int[] requestsPerInterval = {7, 10, 1, 4, 3, 6, 8, 2, 9, 5};

		LogEntryObject log;
		Timestamp logTS = TimestampHelper.addMinutes(NOW, 0);

		for(int i = 0; i < requestsPerInterval.length; i++)
		{
			for(int j = 0; j < requestsPerInterval[i]; j++)
			{
				log = new LogEntryObject();
				log.setDateTime(logTS);
				log.setMillis(new Integer(1000*(j+1)));
				log.setCategory("request");

				frmt.readEntry(log);
			}

			logTS = TimestampHelper.addMinutes(logTS, 5);
		}

		// Because the average rises with the request count, both rankings pick the same five
		// buckets in the same order, so one ti array serves both tables.
		TimestampInterval[] ti = {
				// 7 10 1 4 3 6 8 2 9 5
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 5), TimestampHelper.addMinutes(NOW, 10)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 40), TimestampHelper.addMinutes(NOW, 45)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 30), TimestampHelper.addMinutes(NOW, 35)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 0), TimestampHelper.addMinutes(NOW, 5)),
				new TimestampInterval(TimestampHelper.addMinutes(NOW, 25), TimestampHelper.addMinutes(NOW, 30))
		};

		String actual = frmt.getOutput();

		// Each row is the interval's toString, three spaces, then left-aligned columns 15
		// characters wide. Averages show two decimals, and all numbers use comma grouping. Each
		// table ends with an extra CRLF after its last row.
		String expected = "" +
			CRLF + "BUSIEST 5 INTERVALS BY REQUEST COUNT" +
			CRLF + "TIME                REQUESTS       AVG RESPONSE   MIN RESPONSE   MAX RESPONSE   " +
			CRLF + "--------------------------------------------------------------------------------" +
			CRLF + ti[0].toString() + "   10             5,500.00       1,000          10,000         " +
			CRLF + ti[1].toString() + "   9              5,000.00       1,000          9,000          " +
			CRLF + ti[2].toString() + "   8              4,500.00       1,000          8,000          " +
			CRLF + ti[3].toString() + "   7              4,000.00       1,000          7,000          " +
			CRLF + ti[4].toString() + "   6              3,500.00       1,000          6,000          " + CRLF;

		// The average table moves AVG RESPONSE to the first value column and REQUESTS to the
		// second, keeping the same rows and figures.
		expected += "" +
			CRLF + "BUSIEST 5 INTERVALS BY AVERAGE RESPONSE" +
			CRLF + "TIME                AVG RESPONSE   REQUESTS       MIN RESPONSE   MAX RESPONSE   " +
			CRLF + "--------------------------------------------------------------------------------" +
			CRLF + ti[0].toString() + "   5,500.00       10             1,000          10,000         " +
			CRLF + ti[1].toString() + "   5,000.00       9              1,000          9,000          " +
			CRLF + ti[2].toString() + "   4,500.00       8              1,000          8,000          " +
			CRLF + ti[3].toString() + "   4,000.00       7              1,000          7,000          " +
			CRLF + ti[4].toString() + "   3,500.00       6              1,000          6,000          " + CRLF;

		assertEquals(expected, actual);
	}

	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = new String[] { BusyTimeIntervalFormatterTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite suite = new TestSuite();

		// Nothing is added to this suite, so its count is zero and the method returns
		// DestinyTestCase.getSpecificTestMethods for this class whatever test_type holds.
		if(testType == null && suite != null && suite.countTestCases() >= 1)
			return suite;
		else
			return DestinyTestCase.getSpecificTestMethods(BusyTimeIntervalFormatterTest.class);
	}

}
