package com.lanvalix.fsc.destiny.util.testhttpserver;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.lanvalix.fsc.commons.mock.MockHttpServer;

/**
 * A TestHttpServer serving files: each path added by addFilePath answers GET and POST with the
 * file's bytes and HEAD with its headers alone; any other path gives 404.
 */
public class TestHttpFileServer extends TestHttpServer {

    private final Map<String, File> files = new HashMap<String, File>();

    private final Map<String, String> contentTypes = new HashMap<String, String>();

    /** Serves file at path ("a/b.txt" and "/a/b.txt" alike) with the content type given. */
    public void addFilePath(String path, File file, String contentType) {
        synchronized (files) {
            files.put(normalize(path), file);
            contentTypes.put(normalize(path), contentType);
        }
    }

    @Override
    public byte[] processRequest(TestHttpServerRequest request) {
        String path = normalize(request.getPath());
        File file;
        String contentType;
        synchronized (files) {
            file = files.get(path);
            contentType = contentTypes.get(path);
        }
        if (file == null || !file.isFile()) {
            return null;
        }
        // The date headers use the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", contentType);
        headers.put("Content-Location", getServerURL() + "/" + path);
        headers.put("Last-Modified", format.format(new Date(file.lastModified())));
        headers.put("Accept-Ranges", "bytes");
        headers.put("Server", "TestHttpFileServer");
        headers.put("Date", format.format(new Date()));
        if (request.isHead()) {
            headers.put("Content-Length", String.valueOf(file.length()));
            return MockHttpServer.wrapInHttpResponse(null, HttpURLConnection.HTTP_OK, headers);
        }
        try {
            return MockHttpServer.wrapInHttpOKResponse(Files.readAllBytes(file.toPath()), headers);
        }
        catch (IOException e) {
            return MockHttpServer.wrapInHttpResponse(null, HttpURLConnection.HTTP_INTERNAL_ERROR, null);
        }
    }

    private static String normalize(String path) {
        String result = path == null ? "" : path;
        while (result.startsWith("/")) {
            result = result.substring(1);
        }
        return result;
    }
}
