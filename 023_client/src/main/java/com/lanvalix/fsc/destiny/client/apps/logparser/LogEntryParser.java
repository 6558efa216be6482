package com.lanvalix.fsc.destiny.client.apps.logparser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * Reads the server log's entries one by one. An entry is a line "time TAB level TAB category TAB NDC TAB text"
 * (the level may be missing) and the lines after it that start no entry of their own: stack frames, and lines the
 * server copied from standard output (level STDOUT). The text is a message, or, after an empty field, a request:
 * an optional millis field and the URL with its query string. Entries outside the given range (two
 * "MM-dd-yyyy HH:mm:ss" bounds, or two "HH:mm:ss" times of day, both inclusive) are skipped.
 */
public class LogEntryParser {

    public static final String LOG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String RANGE_DATE_FORMAT = "MM-dd-yyyy HH:mm:ss";

    private static final String LINE_BREAK = "\r\n";

    private static final Pattern ENTRY_START = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\t.*", Pattern.DOTALL);

    private static final Pattern LEVEL = Pattern.compile("TRACE|DEBUG|INFO|WARN|ERROR|FATAL");

    private static final Pattern MILLIS = Pattern.compile("\\d+");

    private final BufferedReader reader;

    private final String startTime;

    private final String endTime;

    private final Timestamp startDateTime;

    private final Timestamp endDateTime;

    private String nextLine;

    public LogEntryParser(Reader reader, String start, String end) {
        this.reader = new BufferedReader(reader);
        this.startTime = isTimeOfDay(start) ? String.format("%8s", start.trim()).replace(' ', '0') : null;
        this.endTime = isTimeOfDay(end) ? String.format("%8s", end.trim()).replace(' ', '0') : null;
        this.startDateTime = start == null || startTime != null ? null : convertStringToDateTime(start, RANGE_DATE_FORMAT);
        this.endDateTime = end == null || endTime != null ? null : convertStringToDateTime(end, RANGE_DATE_FORMAT);
    }

    /** The text as a time in the given SimpleDateFormat pattern, or null where it is none. */
    public static Timestamp convertStringToDateTime(String text, String format) {
        if (text == null) {
            return null;
        }
        try {
            SimpleDateFormat parser = new SimpleDateFormat(format);
            parser.setLenient(false);
            return new Timestamp(parser.parse(text.trim()).getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /** The next entry in the range, or null at the end of the log. */
    public LogEntryObject getNextEntry() throws IOException {
        LogEntryObject entry;
        do {
            entry = readEntry();
        } while (entry != null && !inRange(entry.getDateTime()));
        return entry;
    }

    private LogEntryObject readEntry() throws IOException {
        String first = nextLine != null ? nextLine : reader.readLine();
        nextLine = null;
        while (first != null && !startsEntry(first)) {
            first = reader.readLine();
        }
        if (first == null) {
            return null;
        }
        StringBuilder more = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null && !startsEntry(line)) {
            more.append(LINE_BREAK).append(line);
        }
        nextLine = line;
        return parse(first, more.toString());
    }

    private static boolean startsEntry(String line) {
        if (!ENTRY_START.matcher(line).matches()) {
            return false;
        }
        String[] fields = line.split("\t", 3);
        return !(fields.length > 1 && "STDOUT".equals(fields[1]));
    }

    private LogEntryObject parse(String line, String following) {
        LogEntryObject entry = new LogEntryObject();
        String[] fields = line.split("\t", 2);
        entry.setDateTime(convertStringToDateTime(fields[0], LOG_DATE_FORMAT));
        String rest = fields[1];
        fields = rest.split("\t", 2);
        if (LEVEL.matcher(fields[0]).matches()) {
            entry.setLevel(fields[0]);
            rest = fields.length > 1 ? fields[1] : "";
        }
        fields = rest.split("\t", 3);
        entry.setCategory(fields[0]);
        entry.setNdc(fields.length > 1 ? fields[1] : null);
        String text = fields.length > 2 ? fields[2] : "";
        if (text.startsWith("\t")) {
            text = text.substring(1);
            String[] request = text.split("\t", 2);
            boolean hasMillis = request.length > 1 && MILLIS.matcher(request[0]).matches();
            if (hasMillis) {
                entry.setMillis(Integer.valueOf(request[0]));
                text = request[1];
            }
            if (following.length() == 0 && (hasMillis || text.indexOf('?') >= 0)) {
                int query = text.indexOf('?');
                if (query < 0) {
                    entry.setUrl(text);
                } else {
                    entry.setUrl(text.substring(0, query));
                    entry.setUrlParams(text.substring(query + 1).replace('\t', ' '));
                }
                return entry;
            }
        }
        entry.setMessage(text + following);
        return entry;
    }

    private boolean inRange(Timestamp time) {
        if (time == null) {
            return startDateTime == null && endDateTime == null && startTime == null && endTime == null;
        }
        if (startDateTime != null && time.before(startDateTime) || endDateTime != null && time.after(endDateTime)) {
            return false;
        }
        String timeOfDay = new SimpleDateFormat("HH:mm:ss").format(time);
        return (startTime == null || timeOfDay.compareTo(startTime) >= 0)
            && (endTime == null || timeOfDay.compareTo(endTime) <= 0);
    }

    private static boolean isTimeOfDay(String bound) {
        return bound != null && bound.trim().matches("\\d{1,2}:\\d{2}:\\d{2}");
    }
}
