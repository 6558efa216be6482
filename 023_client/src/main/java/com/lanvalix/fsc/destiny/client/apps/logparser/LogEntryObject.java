package com.lanvalix.fsc.destiny.client.apps.logparser;

import java.sql.Timestamp;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * One entry of the server log: its time, level, category, NDC ("(address ID:n siteID:n userID:n)") and either a
 * message or a request (millis, URL and its parameters).
 */
public class LogEntryObject {

    private static final Pattern IP_ADDRESS =
        Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");

    private Timestamp dateTime;

    private String level;

    private String category;

    private String ndc;

    private Integer millis;

    private String message;

    private String url;

    private String urlParams;

    public Timestamp getDateTime() {
        return dateTime;
    }

    public void setDateTime(Timestamp dateTime) {
        this.dateTime = dateTime;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNdc() {
        return ndc;
    }

    public void setNdc(String ndc) {
        this.ndc = ndc;
    }

    public Integer getMillis() {
        return millis;
    }

    public void setMillis(Integer millis) {
        this.millis = millis;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(String urlParams) {
        this.urlParams = urlParams;
    }

    /**
     * The key that tells one request from another: the NDC without its user ID (a doubled NDC counted once), then
     * the URL and its parameters.
     */
    public String buildKey() {
        Set<String> tokens = new LinkedHashSet<String>();
        for (String token : ndcTokens()) {
            if (!token.startsWith("userID:")) {
                tokens.add(token);
            }
        }
        StringBuilder key = new StringBuilder("(");
        for (String token : tokens) {
            if (key.length() > 1) {
                key.append(' ');
            }
            key.append(token);
        }
        key.append(')');
        if (url != null) {
            key.append(url);
        }
        if (urlParams != null) {
            key.append(urlParams);
        }
        return key.toString();
    }

    public Long getSiteID() {
        return ndcLong("siteID");
    }

    public Long getUserID() {
        return ndcLong("userID");
    }

    public Long getID() {
        return ndcLong("ID");
    }

    public String getContextName() {
        return ndcValue("Context");
    }

    /** The address that opens the NDC, or null where the NDC does not start with one. */
    public String getIPAddress() {
        if (ndc == null || !ndc.startsWith("(")) {
            return null;
        }
        String first = ndc.substring(1).split("[ )]", 2)[0];
        return IP_ADDRESS.matcher(first).matches() ? first : null;
    }

    private String[] ndcTokens() {
        if (ndc == null) {
            return new String[0];
        }
        String inner = ndc.replace("(", " ").replace(")", " ").trim();
        return inner.length() == 0 ? new String[0] : inner.split("\\s+");
    }

    private String ndcValue(String name) {
        for (String token : ndcTokens()) {
            if (token.startsWith(name + ":")) {
                return token.substring(name.length() + 1);
            }
        }
        return null;
    }

    private Long ndcLong(String name) {
        String value = ndcValue(name);
        try {
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
