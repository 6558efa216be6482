package com.lanvalix.fsc.destiny.client.apps.logparser;

import com.lanvalix.fsc.destiny.client.apps.logparser.data.DirectoryFilter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.AutoUpdateFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.CircDeskPerformanceFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.DefaultFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.ExceptionFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.IPActivityFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.IPGroupFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.LogFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.SiteActivityFormatter;
import com.lanvalix.fsc.destiny.client.apps.logparser.formatter.SiteGroupFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Properties;

/**
 * The server log parser, a command-line program: it reads a server log (serverlog.txt, or every server log in a
 * folder) and writes a report of it to a file or standard output.
 *
 * <pre>java com.lanvalix.fsc.destiny.client.apps.logparser.LogParser [log file or folder] [output file]</pre>
 *
 * The options are system properties: parser.logfile and parser.outputfile (which the arguments override),
 * parser.maxrows, parser.fromdate and parser.todate ("MM-dd-yyyy HH:mm:ss", or "HH:mm:ss" for hours of any day),
 * the report (parser.break.by.siteID, parser.break.by.ipAddress, parser.organize.by.siteID.activity,
 * parser.organize.by.ip.activity or parser.autoupdate; else the report by URL), parser.show.exceptions and
 * parser.circ.desk.time.boundary (seconds).
 */
public class LogParser {

    private static final String REQUEST = "request";

    private static final String AUTO_UPDATE = "AutoUpdateServlet";

    private int maxRows = 9999;

    private File logFile;

    private String outputFile;

    private String fromDate;

    private String toDate;

    private boolean showException;

    private boolean autoUpdate;

    private LogFormatter formatter;

    private CircDeskPerformanceFormatter circDeskPerfFormatter;

    private ExceptionFormatter exceptionFormatter;

    public static void main(String[] args) throws IOException {
        LogParser parser = new LogParser();
        parser.initializeParser(args, System.getProperties());
        parser.parse();
    }

    public void initializeParser(String[] args, Properties props) {
        if (props.getProperty("parser.maxrows") != null) {
            maxRows = Integer.parseInt(props.getProperty("parser.maxrows").trim());
        }
        String log = args.length > 0 && args[0] != null ? args[0] : props.getProperty("parser.logfile");
        logFile = log == null ? null : new File(log);
        outputFile = args.length > 1 && args[1] != null ? args[1] : props.getProperty("parser.outputfile");
        fromDate = props.getProperty("parser.fromdate");
        toDate = props.getProperty("parser.todate");
        showException = isSet(props, "parser.show.exceptions");
        if (showException) {
            exceptionFormatter = new ExceptionFormatter(false);
        }
        if (props.getProperty("parser.circ.desk.time.boundary") != null) {
            circDeskPerfFormatter =
                new CircDeskPerformanceFormatter(Float.parseFloat(props.getProperty("parser.circ.desk.time.boundary")));
        }
        autoUpdate = isSet(props, "parser.autoupdate");
        if (autoUpdate) {
            formatter = new AutoUpdateFormatter(maxRows);
        } else if (isSet(props, "parser.break.by.siteID")) {
            formatter = new SiteGroupFormatter(maxRows, false);
        } else if (isSet(props, "parser.break.by.ipAddress")) {
            formatter = new IPGroupFormatter(maxRows, false, false);
        } else if (isSet(props, "parser.organize.by.siteID.activity")) {
            formatter = new SiteActivityFormatter();
        } else if (isSet(props, "parser.organize.by.ip.activity")) {
            formatter = new IPActivityFormatter(false);
        } else {
            formatter = new DefaultFormatter(maxRows, false);
        }
    }

    /** Reads the log and writes the report. */
    public void parse() throws IOException {
        File[] logs = logFile.isDirectory() ? logFile.listFiles(new DirectoryFilter()) : new File[] {logFile};
        Arrays.sort(logs);
        for (File log : logs) {
            Reader reader = new InputStreamReader(new FileInputStream(log), "UTF-8");
            try {
                LogEntryParser entries = new LogEntryParser(reader, fromDate, toDate);
                for (LogEntryObject entry = entries.getNextEntry(); entry != null; entry = entries.getNextEntry()) {
                    readEntry(entry);
                }
            } finally {
                reader.close();
            }
        }
        OutputStream out = outputFile == null ? System.out : new FileOutputStream(outputFile);
        Writer writer = new OutputStreamWriter(out, "UTF-8");
        writer.write(formatter.getOutput());
        if (circDeskPerfFormatter != null) {
            writer.write(circDeskPerfFormatter.getOutput());
        }
        if (exceptionFormatter != null) {
            writer.write(exceptionFormatter.getOutput());
        }
        writer.flush();
        if (outputFile != null) {
            writer.close();
        }
    }

    private void readEntry(LogEntryObject entry) {
        boolean request = REQUEST.equals(entry.getCategory()) && entry.getUrl() != null;
        if (autoUpdate ? AUTO_UPDATE.equals(entry.getCategory()) && entry.getUrlParams() != null : request) {
            formatter.readEntry(entry);
        }
        if (request && circDeskPerfFormatter != null) {
            circDeskPerfFormatter.readEntry(entry);
        }
        if (exceptionFormatter != null && LogParserUtil.isException(entry)) {
            exceptionFormatter.readEntry(entry);
        }
    }

    private static boolean isSet(Properties props, String name) {
        return Boolean.valueOf(props.getProperty(name)).booleanValue();
    }

    public int getMaxRows() {
        return maxRows;
    }

    public File getLogFile() {
        return logFile;
    }

    public String getOutputFile() {
        return outputFile;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public boolean isShowException() {
        return showException;
    }

    public LogFormatter getFormatter() {
        return formatter;
    }

    public CircDeskPerformanceFormatter getCircDeskPerfFormatter() {
        return circDeskPerfFormatter;
    }
}
