package com.lanvalix.fsc.destiny.client.rest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Test helper: a GET to the REST API that reads the JSON answer, or the API error code of an error's answer.
 */
public final class CirculationTables {

    private CirculationTables() {
    }

    /** @return the JSON answer to a GET */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getJson(String url, String cookie) throws Exception {
        HttpURLConnection conn = open(url, cookie);
        InputStream in = conn.getInputStream();
        try {
            return new ObjectMapper().readValue(in, Map.class);
        } finally {
            in.close();
        }
    }

    /** @return the API error code of a GET's answer, which is an error's (status 500, XML or JSON) */
    public static String getErrorCode(String url, String cookie) throws Exception {
        HttpURLConnection conn = open(url, cookie);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_INTERNAL_ERROR) {
            return null;
        }
        InputStream in = conn.getErrorStream();
        try {
            Matcher code = Pattern.compile("<CODE>(-?\\d+)</CODE>|\"code\":\"(-?\\d+)\"").matcher(IOUtils.toString(in, "UTF-8"));
            return code.find() ? (code.group(1) != null ? code.group(1) : code.group(2)) : null;
        } finally {
            in.close();
        }
    }

    private static HttpURLConnection open(String url, String cookie) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Accept", "application/json");
        if (cookie != null) {
            conn.setRequestProperty("Cookie", cookie);
        }
        return conn;
    }
}
