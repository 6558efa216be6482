package com.lanvalix.fsc.destiny.client.apps.logparser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * What a server log entry records: which circulation desk, catalog search or error it was, read from its category,
 * URL and parameters (a query string, then the fields the server added, such as " patronID=1 copyID=2"), or from
 * its message.
 */
public final class LogParserUtil {

    private static final String REQUEST = "request";

    private static final String LOGIN_FAILURE = "Login Failure";

    private static final String ROOT_EXCEPTION = "---ROOT EXCEPTION IS AS FOLLOWS---";

    private static final Pattern EXCEPTION_LINE =
        Pattern.compile("([A-Za-z_$][\\w$]*\\.)+[\\w$]*(Exception|Error|Throwable)(:.*)?");

    private static final Pattern STACK_OR_EXCEPTION = Pattern.compile("(?s).*(Exception|Error|\\n\\s*at ).*");

    private LogParserUtil() {
    }

    /** A scan at the checkout desk of a patron (not a teacher or a class), in textbook or library circulation. */
    public static boolean isPatronCheckoutScan(LogEntryObject entry, boolean textbook) {
        return isCheckoutScan(entry) && !hasField(entry, "copyID") && hasField(entry, "patronID")
            && !"true".equals(param(entry, "toTeacherMode")) && !"true".equals(param(entry, "toClassMode"))
            && isTextbook(entry) == textbook;
    }

    /** A scan at the checkout desk of a copy to check out. */
    public static boolean isCopyCheckoutScan(LogEntryObject entry, boolean textbook) {
        return isCheckoutScan(entry) && hasField(entry, "copyID") && isTextbook(entry) == textbook;
    }

    public static boolean isTeacherCheckoutScan(LogEntryObject entry) {
        return isCheckoutScan(entry) && !hasField(entry, "copyID") && "true".equals(param(entry, "toTeacherMode"));
    }

    public static boolean isClassCheckoutScan(LogEntryObject entry) {
        return isCheckoutScan(entry) && !hasField(entry, "copyID") && "true".equals(param(entry, "toClassMode"));
    }

    /** A scan at the checkout desk that found no patron. */
    public static boolean isUnknownCheckoutScan(LogEntryObject entry) {
        return isCheckoutScan(entry) && !hasField(entry, "patronID");
    }

    public static boolean isCheckIn(LogEntryObject entry, boolean textbook) {
        String barcode = param(entry, "barcode");
        return isRequest(entry, "handlecheckinform.do") && barcode != null && barcode.length() > 0
            && isTextbook(entry) == textbook;
    }

    public static boolean isBasicSearch(LogEntryObject entry) {
        return isRequest(entry, "handlebasicsearchform.do") && param(entry, "keywordText") != null;
    }

    public static boolean isBasicSearchAuthor(LogEntryObject entry) {
        return isBasicSearch(entry) && (param(entry, "author.x") != null || param(entry, "author.y") != null);
    }

    public static boolean isBrowse(LogEntryObject entry) {
        return isRequest(entry, "handlebrowsesearchresultsform.do") || isRequest(entry, "presentbrowsesearchresultsform.do");
    }

    public static boolean isTitleDetail(LogEntryObject entry) {
        return isRequest(entry, "presenttitledetailform.do");
    }

    public static boolean isException(LogEntryObject entry) {
        return entry.getMessage() != null && STACK_OR_EXCEPTION.matcher(entry.getMessage()).matches();
    }

    /** An error or crash that a browser reported. */
    public static boolean isJSError(LogEntryObject entry) {
        return "ReportErrorForm".equals(entry.getCategory()) && entry.getMessage() != null;
    }

    /**
     * The exception an error message tells of: its class and message, taken after the message's own first line
     * (and after the last root exception); a message that opens with the exception keeps its text up to the next
     * colon. A message without one is returned as it is.
     */
    public static String getBriefExceptionDescription(String message) {
        String text = message;
        int root = text.lastIndexOf(ROOT_EXCEPTION);
        if (root >= 0) {
            text = text.substring(root + ROOT_EXCEPTION.length()).trim();
        } else if (text.startsWith(LOGIN_FAILURE)) {
            return LOGIN_FAILURE;
        }
        String[] lines = text.split("\r?\n");
        for (int index = 0; index < lines.length; index++) {
            String line = lines[index].trim();
            if (!EXCEPTION_LINE.matcher(line).matches() || line.endsWith("nested exception is:")) {
                continue;
            }
            if (index == 0) {
                int second = line.indexOf(':', line.indexOf(':') + 1);
                return second < 0 ? line : line.substring(0, second);
            }
            return line;
        }
        return message.trim();
    }

    /** The four bytes of an IPv4 address written "a.b.c.d", or null. */
    public static byte[] parseIPString(String address) {
        if (address == null) {
            return null;
        }
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return null;
        }
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            if (!parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255) {
                return null;
            }
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    private static boolean isRequest(LogEntryObject entry, String form) {
        return REQUEST.equals(entry.getCategory()) && entry.getUrl() != null && entry.getUrl().endsWith(form);
    }

    private static boolean isCheckoutScan(LogEntryObject entry) {
        String search = param(entry, "searchString");
        return isRequest(entry, "handlecheckoutform.do") && search != null && search.length() > 0;
    }

    private static boolean isTextbook(LogEntryObject entry) {
        return "true".equals(param(entry, "textbookMode"));
    }

    /** Whether the server added the field (" name=value") after the query string. */
    private static boolean hasField(LogEntryObject entry, String name) {
        return entry.getUrlParams() != null && Pattern.compile("\\s" + name + "=").matcher(entry.getUrlParams()).find();
    }

    /** The value of a parameter of the query string, or null. */
    private static String param(LogEntryObject entry, String name) {
        if (entry.getUrlParams() == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String param : entry.getUrlParams().trim().split("\\s", 2)[0].split("&")) {
            int equals = param.indexOf('=');
            params.put(equals < 0 ? param : param.substring(0, equals), equals < 0 ? "" : param.substring(equals + 1));
        }
        return params.get(name);
    }
}
