package com.lanvalix.fsc.destiny.util.titlepeek;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.util.TestBib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Test support: a title peek cover server on 127.0.0.1 (its query URL becomes the TITLEPEEK_URL system property while it
 * runs). It answers {@code /tp/query?action=&subnumber=&isbn=&appid=} with a GIF cover as the title peek server does:
 * the standard cover (120x180 for the title details' action 4, 70x90 otherwise), a cover of the size an ISBN was given,
 * or a 1x1 placeholder ({@code TitlePeek-Placeholder: true}) for a blank ISBN (of the hit list or of the details), an
 * invalid ISBN or customer number (kept a day), and for the expired customer 0011111, whose answers also carry
 * {@code TitlePeek-Status: _64_}. Digital resources' images ({@code contentID}, {@code providerID}, {@code iconID}
 * instead of the ISBN) are 100x100, 50x50 and 25x25 unless sized or blank. Answers are fresh for an hour unless the
 * ISBN was given another expiration ({@code Cache-Control: max-age}).
 */
public class MockTitlepeekServer
{
    public static final String EXPIRED_CUSTOMER_NUMBER = "0011111";
    private static final int DEFAULT_MAX_AGE = 60 * 60;
    private static final int INVALID_MAX_AGE = 24 * 60 * 60;

    private static String titlePeekHost;

    private final HttpServer server;
    private final String previousURL;
    /** the ISBNs (normalized) whose hit list cover is a placeholder */
    public final Set<String> blankHitlistIsbn = new HashSet<String>();
    private final Set<String> blankDetailsIsbns = new HashSet<String>();
    private final Set<String> isbnsWithTPInfo = new HashSet<String>();
    private final Map<String, int[]> sizedIsbns = new HashMap<String, int[]>();
    private final Map<String, Integer> expirations = new HashMap<String, Integer>();
    private final Map<String, Integer> delays = new HashMap<String, Integer>();
    /** digital resources' images by kind (contentID, providerID, iconID) and ID */
    private final Map<String, Set<String>> blankDCPI = new HashMap<String, Set<String>>();
    private final Map<String, Map<String, int[]>> sizedDCPI = new HashMap<String, Map<String, int[]>>();
    private final Map<String, Map<String, Integer>> delayedDCPI = new HashMap<String, Map<String, Integer>>();

    public MockTitlepeekServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/tp/query", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException
            {
                answer(exchange);
            }
        });
        server.start();
        titlePeekHost = "127.0.0.1:" + getPort();
        previousURL = System.getProperty("TITLEPEEK_URL");
        System.setProperty("TITLEPEEK_URL", "http://" + titlePeekHost + "/tp/query");
    }

    /** @return host and port of the server started last, as a passthrough service path names them */
    public static String getTitlePeekHost()
    {
        return titlePeekHost;
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stopServer()
    {
        server.stop(0);
        if (previousURL == null) {
            System.getProperties().remove("TITLEPEEK_URL");
        } else {
            System.setProperty("TITLEPEEK_URL", previousURL);
        }
    }

    /** The ISBN has no cover: a placeholder. */
    public synchronized void addBlankIsbn(String isbn)
    {
        blankHitlistIsbn.add(testNormalizeIsbn(isbn));
    }

    /** @return the ISBN as the server keys it */
    public static String testNormalizeIsbn(String isbn)
    {
        return new ISBN(isbn).getSortable();
    }

    /** Each of the bib's ISBNs (its ISBN, then its further ones) has a hit list cover when its flag is true, else none. */
    public synchronized void testAddISBNs(TestBib bib, boolean[] hasCover)
    {
        List<String> isbns = new ArrayList<String>();
        if (bib.getIsbn() != null) {
            isbns.add(bib.getIsbn());
        }
        isbns.addAll(bib.getIsbns());
        for (int i = 0; i < isbns.size() && i < hasCover.length; i++) {
            if (hasCover[i]) {
                blankHitlistIsbn.remove(testNormalizeIsbn(isbns.get(i)));
            } else {
                blankHitlistIsbn.add(testNormalizeIsbn(isbns.get(i)));
            }
        }
    }

    public void addBlankDCPIContent(String id)
    {
        dcpi(blankDCPI, "contentID").add(id);
    }

    public void addBlankDCPIProvider(String id)
    {
        dcpi(blankDCPI, "providerID").add(id);
    }

    public void addBlankDCPIIcon(String id)
    {
        dcpi(blankDCPI, "iconID").add(id);
    }

    public void addSizedDCPIContent(String id, int width, int height)
    {
        dcpiMap(sizedDCPI, "contentID").put(id, new int[] {width, height});
    }

    public void addSizedDCPIProvider(String id, int width, int height)
    {
        dcpiMap(sizedDCPI, "providerID").put(id, new int[] {width, height});
    }

    public void addSizedDCPIIcon(String id, int width, int height)
    {
        dcpiMap(sizedDCPI, "iconID").put(id, new int[] {width, height});
    }

    public void addDelayedDCPIContent(String id, int millis)
    {
        dcpiMap(delayedDCPI, "contentID").put(id, Integer.valueOf(millis));
    }

    public void addDelayedDCPIProvider(String id, int millis)
    {
        dcpiMap(delayedDCPI, "providerID").put(id, Integer.valueOf(millis));
    }

    public void addDelayedDCPIIcon(String id, int millis)
    {
        dcpiMap(delayedDCPI, "iconID").put(id, Integer.valueOf(millis));
    }

    private synchronized Set<String> dcpi(Map<String, Set<String>> byKind, String kind)
    {
        if (!byKind.containsKey(kind)) {
            byKind.put(kind, new HashSet<String>());
        }
        return byKind.get(kind);
    }

    private synchronized <T> Map<String, T> dcpiMap(Map<String, Map<String, T>> byKind, String kind)
    {
        if (!byKind.containsKey(kind)) {
            byKind.put(kind, new HashMap<String, T>());
        }
        return byKind.get(kind);
    }

    /** The ISBN's title details cover (any action but the hit list's 2) is a placeholder. */
    public synchronized void addBlankDetailsIsbn(String isbn)
    {
        blankDetailsIsbns.add(isbn);
    }

    /** The server knows the ISBN's title: its answers are no Destiny default image. */
    public synchronized void addIsbnsWithTPInfo(String isbn)
    {
        isbnsWithTPInfo.add(isbn);
    }

    public synchronized void addSizedIsbn(String isbn, int width, int height)
    {
        sizedIsbns.put(isbn, new int[] {width, height});
    }

    /** The ISBN's answers are fresh for the seconds given. */
    public synchronized void addExpirationIsbn(String isbn, int seconds)
    {
        expirations.put(isbn, Integer.valueOf(seconds));
    }

    /** The ISBN is answered after the milliseconds given. */
    public synchronized void addDelayedIsbn(String isbn, int millis)
    {
        delays.put(isbn, Integer.valueOf(millis));
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        String isbn = params.get("isbn") == null ? "" : params.get("isbn");
        String customer = params.get("subnumber") == null ? "" : params.get("subnumber");
        boolean details = "4".equals(params.get("action"));
        String kind = params.containsKey("contentID") ? "contentID" : params.containsKey("providerID") ? "providerID"
            : params.containsKey("iconID") ? "iconID" : null;
        int[] size;
        int maxAge;
        boolean placeholder;
        Integer delay;
        synchronized (this) {
            if (kind != null) {
                String id = params.get(kind);
                delay = dcpiMap(delayedDCPI, kind).get(id);
                maxAge = DEFAULT_MAX_AGE;
                placeholder = dcpi(blankDCPI, kind).contains(id);
                if (EXPIRED_CUSTOMER_NUMBER.equals(customer) || !customer.matches("\\d{7}") || !id.matches("\\d+")) {
                    placeholder = true;
                    maxAge = INVALID_MAX_AGE;
                }
                int standard = "contentID".equals(kind) ? 100 : "providerID".equals(kind) ? 50 : 25;
                size = placeholder ? new int[] {1, 1} : dcpiMap(sizedDCPI, kind).containsKey(id) ? dcpiMap(sizedDCPI, kind).get(id)
                    : new int[] {standard, standard};
            } else {
                String key = new ISBN(isbn).getSortable();
                delay = delays.get(isbn);
                Integer expiration = expirations.get(isbn);
                maxAge = expiration != null ? expiration.intValue() : DEFAULT_MAX_AGE;
                ISBN number = new ISBN(isbn);
                if (EXPIRED_CUSTOMER_NUMBER.equals(customer) || !customer.matches("\\d{7}") || !number.isValid()
                    || number.getSortable().matches("0+")) {
                    placeholder = true;
                    maxAge = INVALID_MAX_AGE;
                } else {
                    placeholder = details ? blankDetailsIsbns.contains(isbn) : blankHitlistIsbn.contains(key);
                }
                size = placeholder ? new int[] {1, 1} : sizedIsbns.containsKey(isbn) ? sizedIsbns.get(isbn)
                    : details ? new int[] {120, 180} : new int[] {70, 90};
                exchange.getResponseHeaders().add("TitlePeek-DestinyDefaultImage", String.valueOf(!isbnsWithTPInfo.contains(isbn)));
            }
        }
        if (delay != null) {
            try {
                Thread.sleep(delay.longValue());
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        if (EXPIRED_CUSTOMER_NUMBER.equals(customer)) {
            exchange.getResponseHeaders().add("TitlePeek-Status", "_64_");
        }
        exchange.getResponseHeaders().add("TitlePeek-Placeholder", String.valueOf(placeholder));
        exchange.getResponseHeaders().add("Cache-Control", "max-age=" + maxAge);
        exchange.getResponseHeaders().add("Content-Type", "image/gif");
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "gif", gif);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, gif.size());
        OutputStream out = exchange.getResponseBody();
        out.write(gif.toByteArray());
        out.close();
    }
}
