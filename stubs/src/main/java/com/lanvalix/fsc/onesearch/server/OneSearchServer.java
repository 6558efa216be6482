package com.lanvalix.fsc.onesearch.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Stand-in for the OneSearch server, the outside service that searches several subscription databases at once, which is
 * not rebuilt. 024_rest's OneSearchDetailFacadeBean asks it at the address of the ONESEARCH_URL setting:
 * {@code ?term1=<search>&subnumber=<customer number>&database=<id>&database=...}. It answers with a RESULTSETS
 * document as 028_util's OneSearchSearchProcess reads it, one RESULTSET for each database asked: the database's records
 * in which every word of the search occurs (in the title, author, publisher or description), {@link #PAGE_SIZE} of them
 * from the record {@code start} (1 unless given), and while more follow a NEXTPAGE link to the next of them (the same
 * query for that database alone). The databases and their records are those of {@code onesearch-databases.txt} beside
 * this class; any customer number is served.
 */
public class OneSearchServer {

    public static final int PAGE_SIZE = 3;

    /** the records of each database by its id; a record is {title, author, date, publisher, link, description} */
    private final Map<String, List<String[]>> records = new LinkedHashMap<String, List<String[]>>();
    /** each database's name and link */
    private final Map<String, String[]> databases = new LinkedHashMap<String, String[]>();

    /** Starts the stand-in on the port (0: a free one); its address is http://host:port/onesearch. */
    public static HttpServer start(int port) throws IOException {
        final OneSearchServer standIn = new OneSearchServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/onesearch", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                standIn.answer(exchange);
            }
        });
        server.start();
        return server;
    }

    /** {@code OneSearchServer <port>} */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("OneSearch stand-in on http://localhost:" + server.getAddress().getPort() + "/onesearch");
    }

    private OneSearchServer() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
            OneSearchServer.class.getResourceAsStream("onesearch-databases.txt"), "UTF-8"));
        try {
            List<String[]> current = null;
            for (String line; (line = in.readLine()) != null;) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[")) {
                    String id = line.substring(1, line.indexOf(']'));
                    databases.put(id, fields(line.substring(line.indexOf(']') + 1)));
                    current = new ArrayList<String[]>();
                    records.put(id, current);
                } else {
                    current.add(fields(line));
                }
            }
        } finally {
            in.close();
        }
    }

    private static String[] fields(String line) {
        String[] fields = line.split("\\|");
        for (int i = 0; i < fields.length; i++) {
            fields[i] = fields[i].trim();
        }
        return fields;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String term = "";
        String subnumber = "";
        int start = 1;
        List<String> asked = new ArrayList<String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if ("term1".equals(name)) {
                term = value;
            } else if ("subnumber".equals(name)) {
                subnumber = value;
            } else if ("database".equals(name)) {
                asked.add(value);
            } else if ("start".equals(name)) {
                start = Integer.parseInt(value);
            }
        }
        String here = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getRawPath();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESULTSETS>");
        for (String db : asked) {
            xml.append("<RESULTSET>");
            tag(xml, "DATASOURCE", db);
            tag(xml, "SEARCHSTRING", term);
            if (!databases.containsKey(db)) {
                tag(xml, "ERRORMESSAGE", "No database " + db);
                xml.append("</RESULTSET>");
                continue;
            }
            tag(xml, "LINKNAME", databases.get(db)[0]);
            tag(xml, "LINKHREF", databases.get(db)[1]);
            List<String[]> hits = new ArrayList<String[]>();
            for (String[] record : records.get(db)) {
                if (matches(term, record)) {
                    hits.add(record);
                }
            }
            if (hits.isEmpty()) {
                tag(xml, "NORECORDS", "None");
                xml.append("</RESULTSET>");
                continue;
            }
            int end = Math.min(hits.size(), start + PAGE_SIZE - 1);
            tag(xml, "BEGINNINGRECORD", String.valueOf(start));
            tag(xml, "ENDINGRECORD", String.valueOf(end));
            tag(xml, "TOTALRECORDS", String.valueOf(hits.size()));
            if (end < hits.size()) {
                xml.append("<NEXTPAGE>");
                tag(xml, "LINKHREF", here + "?term1=" + URLEncoder.encode(term, "UTF-8") + "&subnumber="
                    + URLEncoder.encode(subnumber, "UTF-8") + "&database=" + URLEncoder.encode(db, "UTF-8") + "&start=" + (end + 1));
                tag(xml, "LINKNAME", "Next");
                xml.append("</NEXTPAGE>");
            }
            for (int i = start; i <= end; i++) {
                String[] record = hits.get(i - 1);
                xml.append("<RESULT>");
                tag(xml, "TITLE", record[0]);
                tag(xml, "AUTHOR", record[1]);
                tag(xml, "DESCRIPTION", record[5]);
                tag(xml, "LINKHREF", record[4]);
                tag(xml, "RECORDNUMBER", String.valueOf(i));
                tag(xml, "DATE", record[2]);
                tag(xml, "PUBLISHERNAME", record[3]);
                xml.append("</RESULT>");
            }
            xml.append("</RESULTSET>");
        }
        byte[] body = xml.append("</RESULTSETS>").toString().getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** @return whether every word of the search occurs in the record's title, author, publisher or description */
    private static boolean matches(String term, String[] record) {
        String text = (record[0] + " " + record[1] + " " + record[3] + " " + record[5]).toLowerCase(Locale.ROOT);
        for (String word : term.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(StringEscapeUtils.escapeXml10(value)).append("</").append(name).append('>');
    }
}
