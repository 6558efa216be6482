package com.lanvalix.fsc.webpath.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Stand-in for the WebPath Express web-site search service, which is not rebuilt. On 127.0.0.1 and the port it is
 * started on, it answers what 044's WebPathManager asks of it for a search: {@code /resource/connect} (the
 * customer's heartbeat, header {@code customerNumber}) and {@code /resource/search} ({@code customerNumber},
 * {@code searchText}, {@code firstRec} counted from 1, {@code numRecs}) with the WPEDOC XML that WPESearchResult
 * reads: the web sites of {@code websites.txt} (beside this class; one a line, tab-separated: URL ID, title, URL,
 * grade bands, subject headings separated by ";", description) whose title, headings and description hold every word
 * of the search, in the file's order. The server's settings WEBPATH_URL (localhost) and WEBPATH_PORT name it.
 */
public class WebPathServer
{
    private final HttpServer server;
    private final List<String[]> sites = new ArrayList<String[]>();

    private WebPathServer(int port) throws IOException
    {
        BufferedReader in = new BufferedReader(new InputStreamReader(WebPathServer.class.getResourceAsStream("websites.txt"), "UTF-8"));
        try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.startsWith("#") && line.trim().length() > 0) {
                    sites.add(line.split("\t"));
                }
            }
        } finally {
            in.close();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/resource/connect", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException
            {
                send(exchange, "text/plain", exchange.getRequestHeaders().getFirst("customerNumber").getBytes("UTF-8"));
            }
        });
        server.createContext("/resource/search", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException
            {
                try {
                    send(exchange, "text/xml", search(exchange.getRequestURI()));
                } catch (XMLStreamException ex) {
                    throw new IOException(ex);
                }
            }
        });
        server.start();
    }

    /** @return the stand-in, answering on the port (0: a free one) */
    public static WebPathServer start(int port) throws IOException
    {
        return new WebPathServer(port);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /** Starts the stand-in on the port that the first argument names and prints the port. */
    public static void main(String[] args) throws IOException
    {
        System.out.println("WebPath Express stand-in on port " + start(Integer.parseInt(args[0])).getPort());
    }

    private static Set<String> words(String text)
    {
        return new HashSet<String>(Arrays.asList(text.toLowerCase(Locale.ENGLISH).split("[^\\p{L}\\p{N}]+")));
    }

    private byte[] search(URI uri) throws IOException, XMLStreamException
    {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : uri.getRawQuery().split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(nameValue[0], nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        Set<String> searchWords = words(params.get("searchText"));
        searchWords.remove("");
        List<String[]> hits = new ArrayList<String[]>();
        for (String[] site : sites) {
            if (!searchWords.isEmpty() && words(site[1] + " " + site[4] + " " + site[5]).containsAll(searchWords)) {
                hits.add(site);
            }
        }
        int first = Integer.parseInt(params.get("firstRec"));
        List<String[]> page = hits.subList(Math.min(first - 1, hits.size()), Math.min(first - 1 + Integer.parseInt(params.get("numRecs")), hits.size()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
        xml.writeStartDocument("UTF-8", "1.0");
        xml.writeStartElement("WPEDOC");
        element(xml, "FIRSTHIT", String.valueOf(first));
        element(xml, "HITSRETURNED", String.valueOf(page.size()));
        element(xml, "HITSTOTAL", String.valueOf(hits.size()));
        element(xml, "SEARCHPHRASE", params.get("searchText"));
        for (String[] site : page) {
            String host = URI.create(site[2]).getHost();
            xml.writeStartElement("WS_DETAIL_ENTRY");
            element(xml, "URL", site[2]);
            element(xml, "URLID", site[0]);
            element(xml, "DISPLAYURL", site[2].replaceFirst("^[a-z]+://", ""));
            element(xml, "TITLE", site[1]);
            element(xml, "TOPLEVELDOMAIN", host.substring(host.lastIndexOf('.')));
            element(xml, "DESCRIPTION", site[5]);
            for (String heading : site[4].split(";")) {
                element(xml, "HEADING", heading.trim());
            }
            // a band "3-5" is the element GRADE_3_5
            for (String band : site[3].split(" ")) {
                element(xml, "GRADE_" + band.toUpperCase(Locale.ENGLISH).replace('-', '_'), "1");
            }
            element(xml, "LANGUAGE", "English");
            xml.writeEndElement();
        }
        xml.writeEndElement();
        xml.writeEndDocument();
        xml.close();
        return out.toByteArray();
    }

    private static void element(XMLStreamWriter xml, String name, String text) throws XMLStreamException
    {
        xml.writeStartElement(name);
        xml.writeCharacters(text);
        xml.writeEndElement();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
