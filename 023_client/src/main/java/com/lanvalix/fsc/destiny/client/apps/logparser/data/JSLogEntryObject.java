package com.lanvalix.fsc.destiny.client.apps.logparser.data;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;

/**
 * A JavaScript error or crash that a browser reported to the server, read from the log entry's message: a header
 * line ("Quest javascript client error:", "Quest client crash reported:"), "Label: value" lines for the browser and
 * its system, and the error itself on the last line. An older crash report holds all on one line.
 */
public class JSLogEntryObject extends LogEntryObject {

    private static final String LINE_BREAK = "\r\n";

    private static final String CRASH_HEADER = "crash reported:";

    private String userAgent;

    private String browserName;

    private String browserVersion;

    private String osName;

    private String osVersion;

    private String error;

    private boolean crash;

    public JSLogEntryObject(LogEntryObject entry) {
        setDateTime(entry.getDateTime());
        setLevel(entry.getLevel());
        setCategory(entry.getCategory());
        setNdc(entry.getNdc());
        setMillis(entry.getMillis());
        setMessage(entry.getMessage());
        setUrl(entry.getUrl());
        setUrlParams(entry.getUrlParams());
        parseMessage(entry.getMessage());
    }

    private void parseMessage(String message) {
        if (message == null) {
            return;
        }
        String[] lines = message.split(LINE_BREAK);
        if (lines.length == 1) {
            int colon = message.indexOf(": ");
            error = colon < 0 ? message : message.substring(colon + 2);
            return;
        }
        crash = lines[0].endsWith(CRASH_HEADER);
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("User Agent: ")) {
                userAgent = line.substring("User Agent: ".length());
            } else if (line.startsWith("Browser Name: ")) {
                browserName = line.substring("Browser Name: ".length());
            } else if (line.startsWith("Browser Version: ")) {
                browserVersion = line.substring("Browser Version: ".length());
            } else if (line.startsWith("OS Name: ")) {
                osName = line.substring("OS Name: ".length());
            } else if (line.startsWith("OS Version: ")) {
                osVersion = line.substring("OS Version: ".length());
            } else if (line.length() > 0) {
                error = line;
            }
        }
        if (crash && error != null) {
            // the session's cookie tells nothing about the crash and would keep equal crashes apart
            error = error.replaceAll("JSESSIONID=[^;]*; ?", "") + ";";
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getBrowserName() {
        return browserName;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public String getOsName() {
        return osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getError() {
        return error;
    }

    public boolean isCrash() {
        return crash;
    }
}
