/*
 * Tests PerfMonXMLFormatter end to end: each test feeds LogEntryObject records through readEntry,
 * calls getOutput, then checks the zip archives left in a scratch directory under the temp dir.
 * Every archive is unzipped into that same directory and its perfmonupload.xml is parsed with
 * PerfMonUpload.parseFromFile, so each archive in turn is read from one file path. The checks
 * cover per-request statistics and bandwidth totals, the split of entries into one archive per
 * calendar day, and the downtime intervals derived from gaps between log timestamps. Expected
 * clock times are rebuilt by putting a normalized date in front of the parsed HH:mm:ss strings and
 * parsing the result with the pattern yyyyMMdd HH:mm:ss.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.io.file.ZipFileHelper;
import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.BandwidthSummary;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.PerfMonUpload;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.ResponseInfo;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.ServerUptime;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PerfMonXMLFormatterTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  public final static String CRLF = "\r\n";

  /**
   * Constructor for the Test case.
   * 
   * @param testName
   */
  public PerfMonXMLFormatterTest(final String testName) {
    super(testName);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  public void testPerfMonXMLFormatter() throws Exception {
    // The scratch directory is deleted before use and again in the finally block, so the file
    // counts below see only archives written by this run.
    File outputDir = new File(FileHelper.getTmpDir(), "testPerfMonXMLFormatter");
    try {

      FileHelper.deleteDirectoryAndContents(outputDir);
      outputDir.mkdirs();

      // The same six numeric arguments are passed in every test of this class.
      PerfMonXMLFormatter formatter = new PerfMonXMLFormatter(outputDir.getAbsolutePath(), 158720, 5, 49097, 5, 30682, 5);
      LogEntryObject log = new LogEntryObject();

      // Two request entries are stamped now: 3000 ms on a backoffice URL and 6000 ms on a
      // cataloging URL. Every figure asserted below is derived from these two.
      log.setCategory("request");
      log.setDateTime(TimestampHelper.getNow());
      log.setMillis(new Integer(3000));
      log.setUrl("/backoffice/something.do");
      formatter.readEntry(log);

      log = new LogEntryObject();
      log.setCategory("request");
      log.setDateTime(TimestampHelper.getNow());
      log.setMillis(new Integer(6000));
      log.setUrl("/cataloging/something.do");
      formatter.readEntry(log);

      // getOutput is called before the directory is listed, and the archives are expected to exist
      // once it has returned.
      assertEquals("Exported zipped XML files to " + outputDir.getAbsolutePath(), formatter.getOutput());

      // Make sure that exactly one zip file exists in the output dir
      File[] zipFiles = outputDir.listFiles();
      // listFiles runs before anything is unzipped, so the extracted XML does not add to the
      // count.
      assertEquals(1, zipFiles.length);

      ZipFileHelper.unzipFile(zipFiles[0].getAbsolutePath(), outputDir.getAbsolutePath());

      File logFile = new File(outputDir, "perfmonupload.xml");
      assertTrue(logFile.exists());

      // parseFromFile returns a list, and exactly one PerfMonUpload is expected per archive.
      List<PerfMonUpload> pmuList = new PerfMonUpload().parseFromFile(logFile);
      assertEquals(1, pmuList.size());

      PerfMonUpload pmu = pmuList.get(0);

      List<BandwidthSummary> bandwidthList = pmu.getBandwidthSummary();
      BandwidthSummary bandwith = bandwidthList.get(0);

      // The expected 10 is 5 + 5, and 207817 is 158720 + 49097, both sums of constructor
      // arguments.
      assertEquals("bytes received", "10", bandwith.getBytesReceived());
      assertEquals("bytes sent", "207817", bandwith.getBytesSent());
      assertEquals("active", "true", bandwith.getActive());
      // A request count of 2 and a processing time of 9000 = 3000 + 6000 ms come straight from the
      // two entries.
      assertEquals("request count", "2", bandwith.getRequestCount());
      assertEquals("error count", "0", bandwith.getErrorCount());
      assertEquals("processing time", "9000", bandwith.getProcessingTime());

      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

      // The bandwidth times hold only a clock time, so today's normalized date is put in front to
      // make a string that parses as a full timestamp.
      String dateStr = LocaleHelper.formatNormalizedDate(TimestampHelper.getNow());
      Timestamp startTime = new Timestamp(sdf.parse(dateStr + " " + bandwith.getStartTime()).getTime());
      // Bandwidth is grouped in 10-minute windows. A start of 14:20:00 gives an expected end of
      // 14:29:59, which is the start plus 10 minutes less one second.
      Timestamp endTime = new Timestamp(TimestampHelper.addMinutes(startTime, 10).getTime() - 1000);

      assertTrue("Expected time", TimestampHelper.compareTimestamps(startTime, TimestampHelper.getNow(), 600));
      assertEquals(endTime, new Timestamp(sdf.parse(dateStr + " " + bandwith.getEndTime()).getTime()));

      List<ResponseInfo> responseInfos = pmu.getResponseInfo();
      // Five monitors are expected in a fixed order: the overall webrequest total first, then
      // circulation, cataloging, backoffice and vopac.
      assertEquals(5, responseInfos.size());

      ResponseInfo total = responseInfos.get(0);
      assertEquals("true", total.getActive());
      assertEquals("2", total.getTotalHits());
      assertEquals("2", total.getCompletions().getTotal());
      // Both entries exceed 2 s, only the 6000 ms one exceeds 5 s, and none exceeds 10 s, which
      // gives the counts 2, 1 and 0.
      assertEquals("2", total.getCompletions().getOver2());
      assertEquals("1", total.getCompletions().getOver5());
      assertEquals("0", total.getCompletions().getOver10());
      assertEquals("6000", total.getDuration().getMax());
      assertEquals("3000", total.getDuration().getMin());
      // The median of two values is their mean, (3000 + 6000) / 2 = 4500. The sum of squares is
      // 3000 * 3000 + 6000 * 6000 = 9,000,000 + 36,000,000 = 45,000,000.
      assertEquals("4500", total.getDuration().getMedian().getMedianDuration());
      assertEquals("9000", total.getDuration().getSum());
      assertEquals("45000000", total.getDuration().getSumOfSqr());

      sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

      dateStr = LocaleHelper.formatNormalizedDate(TimestampHelper.getNow());
      startTime = new Timestamp(sdf.parse(dateStr + " " + total.getStartTime()).getTime());
      // Response info uses 1-minute windows, so the end is the start plus 60 seconds less one, for
      // example 14:23:00 to 14:23:59.
      endTime = new Timestamp(TimestampHelper.addMinutes(startTime, 1).getTime() - 1000);

      assertTrue("Expected time", TimestampHelper.compareTimestamps(startTime, TimestampHelper.getNow(), 60));
      assertEquals(endTime, new Timestamp(sdf.parse(dateStr + " " + total.getEndTime()).getTime()));

      assertEquals("0", total.getMaxThreads());
      assertEquals("webrequest", total.getMonitorName());
      // Both hits fall in the same one-minute window, and throughput reads 2.0.
      assertEquals("2.0", total.getThroughput());

      assertEquals("webrequest.circulation", responseInfos.get(1).getMonitorName());
      // Circulation received no entry and stays inactive. The other per-area monitors report
      // active.
      assertEquals("false", responseInfos.get(1).getActive());

      assertEquals("webrequest.cataloging", responseInfos.get(2).getMonitorName());
      assertEquals("true", responseInfos.get(2).getActive());

      assertEquals("webrequest.backoffice", responseInfos.get(3).getMonitorName());
      assertEquals("true", responseInfos.get(3).getActive());

      assertEquals("webrequest.vopac", responseInfos.get(4).getMonitorName());
      assertEquals("true", responseInfos.get(4).getActive());
    } finally {
      // Runs even when an assertion fails, removing the archives and the extracted XML.
      FileHelper.deleteDirectoryAndContents(outputDir);
    }
  }

  /**
   * Entries one day apart must land in separate archives, one per calendar day, each with its own
   * performance date and monitor figures.
   */
  public void testPerfMonXMLFormatter_MultipleDays() throws Exception {
    File outputDir = new File(FileHelper.getTmpDir(), "testPerfMonXMLFormatter_MultipleDays");

    try {
      FileHelper.deleteDirectoryAndContents(outputDir);
      outputDir.mkdirs();


      PerfMonXMLFormatter formatter = new PerfMonXMLFormatter(outputDir.getAbsolutePath(), 158720, 5, 49097, 5, 30682, 5);
      LogEntryObject log = new LogEntryObject();
      log.setCategory("request");
      // The first entry is exactly one day before now, so it falls on yesterday's date.
      log.setDateTime(TimestampHelper.addDaysToNow(-1));
      log.setMillis(new Integer(3000));
      log.setUrl("/backoffice/something.do");
      formatter.readEntry(log);

      log = new LogEntryObject();
      log.setCategory("request");
      log.setDateTime(TimestampHelper.getNow());
      log.setMillis(new Integer(6000));
      log.setUrl("/cataloging/something.do");
      formatter.readEntry(log);

      assertEquals("Exported zipped XML files to " + outputDir.getAbsolutePath(), formatter.getOutput());

      // Make sure that 2 zip files exist in the output dir
      File[] zipFiles = outputDir.listFiles();
      assertEquals(2, zipFiles.length);
      // Archives are ordered by file name, and the assertions that follow expect yesterday's
      // archive to sort first.
      Arrays.sort(zipFiles, new Comparator() {
        @Override
        public int compare(final Object o1, final Object o2) {
          return ((File) o1).getName().compareTo(((File) o2).getName());
        }
      });

      // Both archives hold a file named perfmonupload.xml, so each unzip into the same directory
      // supplies the content that logFile is parsed from next.
      ZipFileHelper.unzipFile(zipFiles[0].getAbsolutePath(), outputDir.getAbsolutePath());

      File logFile = new File(outputDir, "perfmonupload.xml");
      assertTrue(logFile.exists());

      List<PerfMonUpload> pmuList = new PerfMonUpload().parseFromFile(logFile);
      assertEquals(1, pmuList.size());

      PerfMonUpload pmu = pmuList.get(0);
      assertEquals("Generated by logparser", pmu.getUploadInfo().getCustomerName());
      // The performance date is the day of the entries in that archive, here yesterday.
      assertEquals(LocaleHelper.formatNormalizedDate(TimestampHelper.addDaysToNow(-1)), pmu.getUploadInfo().getPerformanceDate());

      List<ResponseInfo> responseInfos = pmu.getResponseInfo();
      assertEquals(5, responseInfos.size());
      ResponseInfo total = responseInfos.get(0);
      assertEquals("webrequest", total.getMonitorName());
      assertEquals("true", total.getActive());
      // Yesterday had only the backoffice entry: total hits 1, duration sum 3000, backoffice
      // active and cataloging inactive.
      assertEquals("1", total.getTotalHits());
      assertEquals("3000", total.getDuration().getSum());

      assertEquals("webrequest.circulation", responseInfos.get(1).getMonitorName());
      assertEquals("false", responseInfos.get(1).getActive());
      assertEquals("webrequest.cataloging", responseInfos.get(2).getMonitorName());
      assertEquals("false", responseInfos.get(2).getActive());
      assertEquals("webrequest.backoffice", responseInfos.get(3).getMonitorName());
      assertEquals("true", responseInfos.get(3).getActive());
      assertEquals("webrequest.vopac", responseInfos.get(4).getMonitorName());
      assertEquals("false", responseInfos.get(4).getActive());

      /*
       * verify the second file, which should include data for the second day
       */
      ZipFileHelper.unzipFile(zipFiles[1].getAbsolutePath(), outputDir.getAbsolutePath());

      // Parses the same path again, which now holds the second archive's content extracted just
      // above.
      pmuList = new PerfMonUpload().parseFromFile(logFile);
      assertEquals(1, pmuList.size());

      pmu = pmuList.get(0);
      assertEquals("Generated by logparser", pmu.getUploadInfo().getCustomerName());
      assertEquals(LocaleHelper.formatNormalizedDate(TimestampHelper.getNow()), pmu.getUploadInfo().getPerformanceDate());

      responseInfos = pmu.getResponseInfo();
      assertEquals(5, responseInfos.size());
      total = responseInfos.get(0);
      assertEquals("webrequest", total.getMonitorName());
      assertEquals("true", total.getActive());
      // Today's archive carries only the 6000 ms cataloging entry.
      assertEquals("1", total.getTotalHits());
      assertEquals("6000", total.getDuration().getSum());

      assertEquals("webrequest.circulation", responseInfos.get(1).getMonitorName());
      assertEquals("false", responseInfos.get(1).getActive());
      assertEquals("webrequest.cataloging", responseInfos.get(2).getMonitorName());
      assertEquals("true", responseInfos.get(2).getActive());
      assertEquals("webrequest.backoffice", responseInfos.get(3).getMonitorName());
      assertEquals("false", responseInfos.get(3).getActive());
      assertEquals("webrequest.vopac", responseInfos.get(4).getMonitorName());
      assertEquals("true", responseInfos.get(4).getActive());

    } finally {
      FileHelper.deleteDirectoryAndContents(outputDir);
    }
  }


  /**
   * A gap in the log timestamps within one day must be reported as one ServerUptime record,
   * running from the last entry before the gap to the first entry after it.
   */
  public void testPerfMonXMLFormatter_ServerDowntime() throws Exception {
    File outputDir = new File(FileHelper.getTmpDir(), "testPerfMonXMLFormatter_ServerDowntime");

    try {
      FileHelper.deleteDirectoryAndContents(outputDir);
      outputDir.mkdirs();

      PerfMonXMLFormatter formatter = new PerfMonXMLFormatter(outputDir.getAbsolutePath(), 158720, 5, 49097, 5, 30682, 5);
      // Entries start at 00:06 today and repeat every 10 minutes.
      Timestamp ts = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getNow());
      ts = TimestampHelper.addMinutes(ts, 6);
      // downtime (16:56:30) and uptime (19:41:20) mark the edges of the period with no entries.
      Timestamp downtime = TimestampHelper.makeTimestamp(TimestampHelper.getYear(ts), TimestampHelper.getMonth(ts),
          TimestampHelper.getDayOfMonth(ts), 16, 56, 30);
      Timestamp uptime = TimestampHelper.makeTimestamp(TimestampHelper.getYear(ts), TimestampHelper.getMonth(ts),
          TimestampHelper.getDayOfMonth(ts), 19, 41, 20);

      //add records during server uptime
      while (ts.before(downtime)) {
        // The loop stops at 16:56:30. 00:06 plus 101 steps of 10 minutes is 16:56:00, the last
        // entry written, and the next value, 17:06, fails the check.
        LogEntryObject log = new LogEntryObject();
        log.setCategory("JobLauncher");
        log.setDateTime(ts);
        formatter.readEntry(log);
        //increment time interval to simulate log messages
        ts = TimestampHelper.addMinutes(ts, 10);
      }

      //during server downtime, no log time stamp entered

      //add records during server uptime
      ts = uptime;
      // Resumes at 19:41:20 and runs every 10 minutes up to 23:51:20, the last step that falls
      // before the final second of the day.
      while (ts.before(TimestampHelper.setToLastSecondOfDay(uptime))) {
        LogEntryObject log = new LogEntryObject();
        log.setCategory("JobLauncher");
        log.setDateTime(ts);
        formatter.readEntry(log);
        //increment time interval to simulate log messages
        ts = TimestampHelper.addMinutes(ts, 10);
      }

      assertEquals("Exported zipped XML files to " + outputDir.getAbsolutePath(), formatter.getOutput());

      // Make sure that exactly one zip file exists in the output dir
      File[] zipFiles = outputDir.listFiles();
      // All entries share one day, so a single archive is expected.
      assertEquals(1, zipFiles.length);

      ZipFileHelper.unzipFile(zipFiles[0].getAbsolutePath(), outputDir.getAbsolutePath());

      File logFile = new File(outputDir, "perfmonupload.xml");
      assertTrue(logFile.exists());

      List<PerfMonUpload> pmuList = new PerfMonUpload().parseFromFile(logFile);
      assertEquals(1, pmuList.size());

      PerfMonUpload pmu = pmuList.get(0);
      List<ServerUptime> uptimeList = pmu.getServerUptime();
      assertEquals(1, uptimeList.size());

      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

      String dateStr = LocaleHelper.formatNormalizedDate(TimestampHelper.getNow());
      // The expected down time 16:56 is the minute of the last entry before the gap, and the up
      // time 19:41 is the minute of the first entry after it.
      assertEquals(TimestampHelper.truncToMinute(downtime), new Timestamp(sdf.parse(dateStr + " " + uptimeList.get(0).getDownTime()).getTime()));
      assertEquals(TimestampHelper.truncToMinute(uptime), new Timestamp(sdf.parse(dateStr + " " + uptimeList.get(0).getUpTime()).getTime()));
      // 165 minutes is 19:41 minus 16:56, that is 2 h 45 min.
      assertEquals("165", uptimeList.get(0).getMinutesDown());
    } finally {
      FileHelper.deleteDirectoryAndContents(outputDir);
    }
  }

  /**
   * A lone entry yesterday, followed by entries that begin mid-afternoon today, yields a downtime
   * record in each day's archive. The first runs from the lone entry to the end of yesterday, and
   * the second from midnight to today's first entry.
   */
  public void testPerfMonXMLFormatter_ServerDowntime_ServerUpInMiddleOfDay() throws Exception {
    File outputDir = new File(FileHelper.getTmpDir(), "testPerfMonXMLFormatter_ServerDowntime_ServerUpInMiddleOfDay");

    try {
      FileHelper.deleteDirectoryAndContents(outputDir);
      outputDir.mkdirs();

      PerfMonXMLFormatter formatter = new PerfMonXMLFormatter(outputDir.getAbsolutePath(), 158720, 5, 49097, 5, 30682, 5);
      Timestamp ts = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getNow());
      TimestampHelper.addMinutes(ts, 4);
      Timestamp yesterday = TimestampHelper.addDaysToNow(-1);
      // The single entry yesterday is at 09:41:00, and nothing follows it that day.
      yesterday = TimestampHelper.makeTimestamp(TimestampHelper.getYear(yesterday), TimestampHelper.getMonth(yesterday),
          TimestampHelper.getDayOfMonth(yesterday), 9, 41, 0);
      // Here uptime (16:56:30) is where today's entries begin and downtime (19:41:20) is where the
      // loop stops, the reverse of the previous test.
      Timestamp uptime = TimestampHelper.makeTimestamp(TimestampHelper.getYear(ts), TimestampHelper.getMonth(ts),
          TimestampHelper.getDayOfMonth(ts), 16, 56, 30);
      Timestamp downtime = TimestampHelper.makeTimestamp(TimestampHelper.getYear(ts), TimestampHelper.getMonth(ts),
          TimestampHelper.getDayOfMonth(ts), 19, 41, 20);

      LogEntryObject logYesterday = new LogEntryObject();
      logYesterday.setCategory("JobLauncher");
      logYesterday.setDateTime(yesterday);
      formatter.readEntry(logYesterday);

      //add records during server uptime
      ts = uptime;
      while (ts.before(downtime)) {
        LogEntryObject log = new LogEntryObject();
        log.setCategory("JobLauncher");
        log.setDateTime(ts);
        formatter.readEntry(log);
        //increment time interval to simulate log messages
        ts = TimestampHelper.addMinutes(ts, 10);
      }

      assertEquals("Exported zipped XML files to " + outputDir.getAbsolutePath(), formatter.getOutput());

      File[] zipFiles = outputDir.listFiles();
      assertEquals(2, zipFiles.length);
      // File's natural ordering compares path names. With both archives in one directory this
      // orders them by name, putting yesterday's archive first as the assertions expect.
      Arrays.sort(zipFiles);

      ZipFileHelper.unzipFile(zipFiles[0].getAbsolutePath(), outputDir.getAbsolutePath());

      File logFile = new File(outputDir, "perfmonupload.xml");
      assertTrue(logFile.exists());

      List<PerfMonUpload> pmuList = new PerfMonUpload().parseFromFile(logFile);
      assertEquals(1, pmuList.size());

      PerfMonUpload pmu = pmuList.get(0);
      List<ServerUptime> uptimeList = pmu.getServerUptime();
      assertEquals(1, uptimeList.size());

      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

      // Yesterday's times are parsed against yesterday's date.
      String dateStr = LocaleHelper.formatNormalizedDate(TimestampHelper.getYesterday());
      assertEquals(TimestampHelper.truncToMinute(yesterday), new Timestamp(sdf.parse(dateStr + " " + uptimeList.get(0).getDownTime()).getTime()));
      // The down period runs to the last minute of the day, 23:59, because no later entry exists
      // yesterday.
      assertEquals(TimestampHelper.truncToMinute(TimestampHelper.setToLastSecondOfDay(yesterday)), new Timestamp(sdf.parse(dateStr + " "
          + uptimeList.get(0).getUpTime()).getTime()));
      // 858 = 23:59 minus 09:41 = 14 h 18 min.
      assertEquals("858", uptimeList.get(0).getMinutesDown());

      ZipFileHelper.unzipFile(zipFiles[1].getAbsolutePath(), outputDir.getAbsolutePath());
      assertTrue(logFile.exists());

      pmuList = new PerfMonUpload().parseFromFile(logFile);
      assertEquals(1, pmuList.size());

      pmu = pmuList.get(0);
      uptimeList = pmu.getServerUptime();
      assertEquals(1, uptimeList.size());

      dateStr = LocaleHelper.formatNormalizedDate(TimestampHelper.getNow());
      // Today's down period starts at midnight, which is already a whole minute, so the expected
      // value is not truncated.
      assertEquals(TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getNow()), new Timestamp(sdf.parse(dateStr + " " + uptimeList.get(0).getDownTime())
          .getTime()));
      assertEquals(TimestampHelper.truncToMinute(uptime), new Timestamp(sdf.parse(dateStr + " " + uptimeList.get(0).getUpTime()).getTime()));
      // 1016 = 16:56 minus 00:00 = 16 h 56 min.
      assertEquals("1016", uptimeList.get(0).getMinutesDown());
    } finally {
      FileHelper.deleteDirectoryAndContents(outputDir);
    }
  }

  /**
   * Entries two days apart produce three archives, and the empty day between them is written as a
   * full day of downtime.
   */
  public void testPerfMonXMLFormatter_ServerDowntime_multipleDays() throws Exception {
    // The directory is cleared first, so files left by another test under the same directory name
    // do not affect the count.
    File outputDir = new File(FileHelper.getTmpDir(), "testPerfMonXMLFormatter_ServerDowntime");

    try {
      FileHelper.deleteDirectoryAndContents(outputDir);
      outputDir.mkdirs();

      PerfMonXMLFormatter formatter = new PerfMonXMLFormatter(outputDir.getAbsolutePath(), 158720, 5, 49097, 5, 30682, 5);
      Timestamp now = TimestampHelper.getNow();

      //log record now
      LogEntryObject log = new LogEntryObject();
      log.setCategory("JobLauncher");
      log.setDateTime(now);
      formatter.readEntry(log);

      //log with future days
      Timestamp upTime = TimestampHelper.addDaysToNow(2);
      // upTime is two days after now, so the day in between has no entries at all.
      log = new LogEntryObject();
      log.setCategory("JobLauncher");
      log.setDateTime(upTime);
      formatter.readEntry(log);

      // Assert 3 zip files are written: today, tomorrow and the day after tomorrow
      assertEquals("Exported zipped XML files to " + outputDir.getAbsolutePath(), formatter.getOutput());
      File[] zipFiles = outputDir.listFiles();
      assertEquals(3, zipFiles.length);
      Arrays.sort(zipFiles);

      // = today
      ZipFileHelper.unzipFile(zipFiles[0].getAbsolutePath(), outputDir.getAbsolutePath());
      File logFile = new File(outputDir, "perfmonupload.xml");
      assertTrue(logFile.exists());
      List<PerfMonUpload> pmuList = new PerfMonUpload().parseFromFile(logFile);
      assertEquals(1, pmuList.size());
      PerfMonUpload pmu = pmuList.get(0);
      List<ServerUptime> uptime = pmu.getServerUptime();
      assertEquals(1, uptime.size());
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
      String dateStr = LocaleHelper.formatNormalizedDate(TimestampHelper.getNow());
      // Today is down from the minute of its only entry to 23:59.
      assertEquals(TimestampHelper.truncToMinute(now), new Timestamp(sdf.parse(dateStr + " " + uptime.get(0).getDownTime()).getTime()));
      assertEquals(TimestampHelper.truncToMinute(TimestampHelper.setToLastSecondOfDay(now)),
          new Timestamp(sdf.parse(dateStr + " " + uptime.get(0).getUpTime()).getTime()));

      // = tomorrow
      ZipFileHelper.unzipFile(zipFiles[1].getAbsolutePath(), outputDir.getAbsolutePath());
      assertTrue(logFile.exists());
      pmuList = new PerfMonUpload().parseFromFile(logFile);
      assertEquals(1, pmuList.size());
      pmu = pmuList.get(0);
      uptime = pmu.getServerUptime();
      assertEquals(1, uptime.size());
      dateStr = LocaleHelper.formatNormalizedDate(TimestampHelper.addDaysToNow(1));
      // Tomorrow has no entries, so its record spans the whole day, from 00:00 to 23:59.
      assertEquals(TimestampHelper.truncToMinute(TimestampHelper.setToFirstSecondOfDay(TimestampHelper.addDaysToNow(1))),
          new Timestamp(sdf.parse(dateStr + " " + uptime.get(0).getDownTime()).getTime()));
      assertEquals(TimestampHelper.truncToMinute(TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDaysToNow(1))),
          new Timestamp(sdf.parse(dateStr + " " + uptime.get(0).getUpTime()).getTime()));

      // = the day after tomorrow
      ZipFileHelper.unzipFile(zipFiles[2].getAbsolutePath(), outputDir.getAbsolutePath());
      assertTrue(logFile.exists());
      pmuList = new PerfMonUpload().parseFromFile(logFile);
      assertEquals(1, pmuList.size());
      pmu = pmuList.get(0);
      uptime = pmu.getServerUptime();
      assertEquals(1, uptime.size());
      dateStr = LocaleHelper.formatNormalizedDate(TimestampHelper.addDaysToNow(2));
      // The day after tomorrow is down from midnight until the minute of the entry logged that
      // day.
      assertEquals(TimestampHelper.truncToMinute(TimestampHelper.setToFirstSecondOfDay(TimestampHelper.addDaysToNow(2))),
          new Timestamp(sdf.parse(dateStr + " " + uptime.get(0).getDownTime()).getTime()));
      assertEquals(TimestampHelper.truncToMinute(upTime), new Timestamp(sdf.parse(dateStr + " " + uptime.get(0).getUpTime()).getTime()));
    } finally {
      FileHelper.deleteDirectoryAndContents(outputDir);
    }
  }

  /**
   * Runs this test case with the Destiny test runner.
   * 
   * @param args
   *          String[]
   */
  public static void main(final String[] args) {
    // Logging is configured before the runner starts the tests in this class.
    DestinyConfigurator.configure();

    String[] testCaseName = {PerfMonXMLFormatterTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Without a test_type system property the suite holds only the multiple-days test. With any
   * value set, the suite returned by getSpecificTestMethods for this class replaces it.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    newSuite.addTest(new PerfMonXMLFormatterTest("testPerfMonXMLFormatter_MultipleDays"));
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(PerfMonXMLFormatterTest.class);
    }
    return newSuite;
  }
}
