/*
 * Runs an ElasticSearch node as an external test process: it finds the home folder and host,
 * builds the launch command, probes for a live node over HTTP and stops it with a POST request.
 * BaseProcessRunner calls isServerListening before buildLaunchCommand, and both resolve the host
 * into the shared host field. The first successful port probe caches the port and also writes it
 * to the ELASTICSEARCH_PORT system property. getElasticSearchPort reads that property, so shutdown
 * and the no-argument lookupClusterName only reach a discovered port after isServerListening has
 * found one.
 */
package com.lanvalix.fsc.junit.helpers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elasticsearch.common.network.NetworkUtils;

public class ElasticSearchServer extends BaseProcessRunner {

    public static final String PROPERTY_ELASTICSEARCH_HOME = "ELASTICSEARCH_HOME";

    public static final String PROPERTY_THROW_AWAY_SERVER_CONSOLE_OUTPUT = "ES_THROW_AWAY_SERVER_CONSOLE_OUTPUT";
    /**
     * Kept as a string because isThrowAwayConsole parses it with Boolean.valueOf, so any property
     * value other than "true" in any letter case leaves console output shown.
     */
    public static final String DEFAULT_THROW_AWAY_SERVER_CONSOLE_OUTPUT = Boolean.FALSE.toString();

    public static final String PROPERTY_SERVER_SHUTDOWN_WAIT_MILLIS = "ES_SERVER_SHUTDOWN_WAIT_MILLIS";
    /**
     * Sixty seconds; getShutdownWaitMillis reads it through Long.getLong, which also falls back
     * here when the property is not a number.
     */
    public static final long DEFAULT_SERVER_SHUTDOWN_WAIT_MILLIS = 60*1000L;
    public static final String PROPERTY_SERVER_STARTUP_WAIT_MILLIS = "ES_SERVER_STARTUP_WAIT_MILLIS";
    public static final long DEFAULT_SERVER_STARTUP_WAIT_MILLIS = 60*1000L;
    public static final String PROPERTY_ELASTICSEARCH_PORT = "ELASTICSEARCH_PORT";
    public static final int DEFAULT_ELASTICSEARCH_PORT = 9200;
    public static final String PROPERTY_ELASTICSEARCH_HOST = "ELASTICSEARCH_HOST";
    /**
     * Marker value that getConfiguredElasticSearchHost swaps for the first non-loopback IPv4
     * address instead of using it as a host name.
     */
    public static final String DEFAULT_ELASTICSEARCH_HOST = "_non_loopback:ipv4_";
    /**
     * Set only by the discovery loop in isServerListening; once set, later probes check this
     * single port.
     */
    private Integer port = null; // cache of discovered port
    private String host = null; // cache of discovered host

    @Override
    public File getWorkingFolder() {
        return new File(getElasticSearchHome(), "bin");
    }

    /**
     * Looks up the system property first, then the environment variable of the same name, and
     * fails unless the resolved folder contains bin; getWorkingFolder calls it on every use.
     */
    private String getElasticSearchHome() {
        // property overrides environment variable
        String elasticSearchHome = System.getProperty(PROPERTY_ELASTICSEARCH_HOME);

        // maven builds pass the parameter specified -Dproperty.name=<null> this looks like the string "unspecified"
        if (elasticSearchHome != null && elasticSearchHome.endsWith("unspecified")) {
            elasticSearchHome = null;
        }

        if (elasticSearchHome == null) {
            elasticSearchHome = System.getenv().get(PROPERTY_ELASTICSEARCH_HOME);
        }

        if (elasticSearchHome == null) {
            throw new RuntimeException("Property or environment variable \"" + PROPERTY_ELASTICSEARCH_HOME + "\" must be set");
        }

        File binDir = new File(elasticSearchHome, "bin");

        if (!binDir.exists()) {
            throw new RuntimeException("Home directory \"" + elasticSearchHome + "\" appears to be incorrect.  Missing bin folder.");
        }

        System.out.println("ElasticSearch Home found at " + elasticSearchHome);
        return elasticSearchHome;
    }

    public static String getConfiguredElasticSearchHost() {
        // property, otherwise the host IP address
        String elasticSearchHost = System.getProperty(PROPERTY_ELASTICSEARCH_HOST);

        // maven builds pass the parameter specified -Dproperty.name=<null> this looks like the string "unspecified"
        if (elasticSearchHost != null && elasticSearchHost.endsWith("unspecified")) {
            elasticSearchHost = null;
        }

        if (elasticSearchHost == null) {
            elasticSearchHost = DEFAULT_ELASTICSEARCH_HOST;
        }

        // An explicitly empty property also falls through to the address lookup, just like the
        // marker.
        if (elasticSearchHost == null || elasticSearchHost.isEmpty() || elasticSearchHost.equals(DEFAULT_ELASTICSEARCH_HOST))
        {
            elasticSearchHost = getFirstNonLoopbackAddress();
        }
        System.out.println("getElasticSearchHost returning " + elasticSearchHost);
        return elasticSearchHost;
    }

    @Override
    public String buildLaunchCommand(File workingFolder) throws IOException {
        // Resolved once per instance; isServerListening usually fills this first because startup
        // probes before building the command.
        if (host == null) {
            host = getConfiguredElasticSearchHost();
        }

        StringBuilder command = new StringBuilder();
        String fileName = "";
        String nullPipe = "";

        if (isWindowsOS()) {
            fileName = "elasticsearch.bat";

            if (isThrowAwayConsole()) {
                nullPipe = " > NUL";
            }
        } else {
            // On other systems the flags join the file name before canonicalization, giving for
            // example /opt/es/bin/elasticsearch -f -Des.network.host=10.0.0.5.
            fileName =  "elasticsearch -f -Des.network.host=" + host;

            if (isThrowAwayConsole()) {
                nullPipe = " > /dev/null";
            }
        }

        command.append(new File(workingFolder, fileName).getCanonicalPath());

        // throw away server output if configured to do so
        command.append(nullPipe);

        return command.toString();
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.junit.helpers.BaseProcessRunner#shutdown()
     */
    @Override
    public void shutdown() throws IOException {
        // Resolves the configured host afresh instead of using the cached field, and takes the
        // port from the system property that discovery may have set.
        String host = getConfiguredElasticSearchHost();

        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://" + host + ":" + getElasticSearchPort() + "/_shutdown");
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("POST");

            // Reading the response code is what sends the request; an IOException is printed and
            // not rethrown, so doShutdown still goes on to wait for the process to exit.
            conn.getResponseCode(); // trigger connection
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.junit.helpers.BaseProcessRunner#isServerListening()
     */
    @Override
    public boolean isServerListening() {
        if (host == null) {
            host = getConfiguredElasticSearchHost();
        }

        if (port != null) {
            return (lookupClusterName(host, port.intValue()) != null);
        }

        // automatic port discovery is provided by iterating through a 'valid' port range
        for (int i = 9200; i <= 9205; i++) {
            if (lookupClusterName(host, i) != null) {
                port = new Integer(i);
                // only become listening if the port is used by an elastic search server with
                // with a valid cluster name
                System.setProperty(PROPERTY_ELASTICSEARCH_PORT, String.valueOf(port));
                return true;
            }
        }

        return false;
    }

    /**
     * @see com.lanvalix.fsc.junit.helpers.BaseProcessRunner#getProcessName()
     */
    @Override
    public String getProcessName() {
        return "ElasticSearch";
    }

    @Override
    public long getStartupWaitMillis() {
        // Long.getLong reads a system property, not an environment variable.
        return Long.getLong(PROPERTY_SERVER_STARTUP_WAIT_MILLIS, DEFAULT_SERVER_STARTUP_WAIT_MILLIS);
    }

    @Override
    public long getShutdownWaitMillis() {
        return Long.getLong(PROPERTY_SERVER_SHUTDOWN_WAIT_MILLIS, DEFAULT_SERVER_SHUTDOWN_WAIT_MILLIS);
    }

    @Override
    public boolean isThrowAwayConsole() {
        return Boolean.valueOf(System.getProperty(PROPERTY_THROW_AWAY_SERVER_CONSOLE_OUTPUT, DEFAULT_THROW_AWAY_SERVER_CONSOLE_OUTPUT));
    }

    public static String getFirstNonLoopbackAddress() {
        InetAddress inet = null;
        // Fallback used when NetworkUtils returns null or throws.
        String host = "127.0.0.1";
        try {
            inet = NetworkUtils.getFirstNonLoopbackAddress(NetworkUtils.StackType.IPv4);
            System.out.println("NetworkUtils.getFirstNonLoopbackAddress() returned " + inet);
            if (inet != null) {
                host = inet.getHostAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return host;
    }

    public final static String lookupClusterName() {
        return lookupClusterName(getConfiguredElasticSearchHost(), getElasticSearchPort());
    }

    /**
     * Returns null for a non-200 status, any connection or read failure, or a body without a
     * cluster_name field, so callers treat null as "not listening".
     */
    public final static String lookupClusterName(String host, int port)  {
        String clusterName = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://" + host + ":" + port + "/_cluster/health");
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");

            int code = conn.getResponseCode(); // trigger connection
            if (code == HttpURLConnection.HTTP_OK) {
                String response = readAsString(
                    conn.getInputStream(),
                    "UTF-8");

                clusterName = parseClusterName(response);
            }
        } catch (IOException ex) {
            // consider this an invalid ping attempt
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return clusterName;
    }

    /**
     * The match must cover the whole response, and the dot does not cross line breaks by default.
     * For example, {"cluster_name":"dev","status":"green"} yields dev.
     */
    private final static Pattern CLUSTER_NAME_PATTERN = Pattern.compile(".*\\\"cluster_name\\\"\\s*:\\s*\\\"([^\\\"]+)\\\".*");
    public static String parseClusterName(String response) {
        String result = null;

        if (response != null) {
            Matcher matcher = CLUSTER_NAME_PATTERN.matcher(response);
            if (matcher.matches()) {
                result = matcher.group(1);
            }
        }

        return result;
    }

    /**
     * Returns the raw property or the marker value, without the address resolution that
     * getConfiguredElasticSearchHost performs.
     */
    public static String getElasticSearchHost() {
        return System.getProperty(PROPERTY_ELASTICSEARCH_HOST, DEFAULT_ELASTICSEARCH_HOST);
    }

    public static int getElasticSearchPort() {
        // The default of 9200 applies until discovery publishes a port or the property is set
        // externally.
        return Integer.getInteger(PROPERTY_ELASTICSEARCH_PORT, DEFAULT_ELASTICSEARCH_PORT).intValue();
    }

    @Override
    public Priority getPriority() {
        // The runners sort controllers by this enum's natural order before calling before(), which
        // sets when this server starts relative to other controllers.
        return Priority.Normal;
    }

}
