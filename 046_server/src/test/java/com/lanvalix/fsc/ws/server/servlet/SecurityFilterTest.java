package com.lanvalix.fsc.ws.server.servlet;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.CacheImpl;
import com.lanvalix.fsc.ws.client.CacheProvider;
import com.lanvalix.fsc.ws.client.ClientCache;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.Secured;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.canon.CanonParam;
import com.lanvalix.fsc.ws.client.canon.Canonized;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;
import com.lanvalix.fsc.ws.client.plugin.impl.DelegatingClientInterceptor;
import com.lanvalix.fsc.ws.servlet.WebServiceTestServlet;
import com.lanvalix.fsc.ws.server.canon.CanonContext;
import com.lanvalix.fsc.ws.server.security.impl.AbstractSecurityVerifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import junit.framework.TestCase;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Embedded;

/**
 * The signed web-service round trip as deployed: a client made by ClientFactory calls a RESTEasy
 * resource in a servlet container (Tomcat 6, as in the JBoss of the day) whose web.xml puts
 * SecurityFilter in front of RESTEasy's dispatcher. The request is signed with a shared HMAC
 * secret; the same request with one parameter changed on the way is refused.
 */
public class SecurityFilterTest extends TestCase {

	static final String SECRET = "library-secret";

	/** The service interface, shared by client and server. */
	@Path("/accounts")
	@Secured(identity = "clientId")
	public interface AccountService {
		@GET
		@Path("/{id}/balance")
		@Produces("text/plain")
		String getBalance(@PathParam("id") String id, @QueryParam("clientId") String clientId, @QueryParam("currency") String currency);

		@GET
		@Path("/{id}/owner")
		@Produces("text/plain")
		@ClientCache(maxAgeMillis = 60000)
		String getOwner(@PathParam("id") String id, @QueryParam("clientId") String clientId);
	}

	/** The resource behind the filter; counts the calls that get through. */
	public static class AccountResource implements AccountService {
		static final AtomicInteger calls = new AtomicInteger();

		public String getBalance(String id, String clientId, String currency) {
			calls.incrementAndGet();
			return "account " + id + " for " + clientId + ": 12.50 " + currency;
		}

		public String getOwner(String id, String clientId) {
			calls.incrementAndGet();
			return "owner of " + id;
		}
	}

	/** An open service whose search answers at one canonical URL. */
	@Path("/catalog")
	public interface CatalogService {
		@GET
		@Path("/search")
		@Produces("text/plain")
		@Canonized
		String search(@QueryParam("q") String q, @QueryParam("page") String page, @CanonParam @QueryParam("session") String session);
	}

	/** Answers with the parameters it was called with, and the URL they came on. */
	public static class CatalogResource implements CatalogService {
		public static volatile String seen;

		public String search(String q, String page, String session) {
			seen = CanonContext.getThreadContext().getQueryParams().keySet().toString();
			return "results for " + q + " page " + page + " session " + session;
		}
	}

	/** Knows one client, "library", and its secret. */
	public static class Verifier extends AbstractSecurityVerifier<String> {
		public String lookupSecret(String requestingIdentity) {
			return "library".equals(requestingIdentity) ? SECRET : null;
		}
	}

	/** Records what the client sends, after it was signed. */
	public static class Recorder extends DelegatingClientInterceptor {
		static volatile String url;
		static volatile List<String> authorization;

		@Override
		public void startingRemoteRequest(ClientRequest request) {
			url = request.getRequestString();
			authorization = request.getHeaderParams().get("Authorization");
		}
	}

	/** The test console of the deployed application, offering the signed account service. */
	public static class Console extends WebServiceTestServlet {
		private static final long serialVersionUID = 1L;

		@Override
		public void init(ServletConfig config) throws ServletException {
			super.init(config);
			addService("accounts", SCOPE, ClientFactory.getSecureInterface(SCOPE, AccountService.class, CipherKey.HMAC(SECRET)));
		}
	}

	/** The access log of the deployed application: what LogFilter hands it, one line a request. */
	public static class AccessLog extends LogFilter {
		static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

		public String beginRequest(ApplicationIdentity identity, HttpServletRequest request, String refID, String sessionID) {
			return "R" + lines.size();
		}

		public void endRequest(ApplicationIdentity identity, HttpServletRequest request, String refID, String requestID, String sessionID, long duration) {
			lines.add(requestID + " " + (identity == null ? null : identity.getAppID()) + " " + request.getRequestURI() + " refID " + (refID != null));
		}
	}

	static final String SCOPE = "securityfiltertest";

	private Embedded tomcat;
	private int port;

	@Override
	protected void setUp() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();

		File base = Files.createTempDirectory("ws-tomcat").toFile();
		File webapp = new File(base, "ws");
		new File(webapp, "WEB-INF").mkdirs();
		FileOutputStream os = new FileOutputStream(new File(webapp, "WEB-INF/web.xml"));
		InputStream is = getClass().getResourceAsStream("web.xml");
		is.transferTo(os);
		is.close();
		os.close();

		tomcat = new Embedded();
		tomcat.setCatalinaBase(base.getPath());
		tomcat.setCatalinaHome(base.getPath());
		Engine engine = tomcat.createEngine();
		engine.setName("ws");
		engine.setDefaultHost("localhost");
		engine.setParentClassLoader(getClass().getClassLoader());
		Host host = tomcat.createHost("localhost", base.getPath());
		Context context = tomcat.createContext("/ws", webapp.getPath());
		host.addChild(context);
		engine.addChild(host);
		tomcat.addEngine(engine);
		Connector connector = tomcat.createConnector("127.0.0.1", port, false);
		tomcat.addConnector(connector);
		tomcat.start();
	}

	@Override
	protected void tearDown() throws Exception {
		tomcat.stop();
		ClientConfiguration.destroyInstance(SCOPE);
	}

	private ClientConfiguration configureClient() {
		AccessLog.lines.clear();
		ClientConfiguration config = ClientConfiguration.getInstance(SCOPE);
		config.setHost("127.0.0.1");
		config.setPort(port);
		config.setRootPath("/ws/rest");
		config.setProperty("false", "config", "requireAppIdentity");
		AccountResource.calls.set(0);
		return config;
	}

	public void testSignedCallPassesAndTamperedCallIsRefused() throws Exception {
		configureClient().setProperty(Recorder.class.getName(), "interceptor", "className");

		AccountService client = (AccountService) ClientFactory.getSecureInterface(SCOPE, AccountService.class, CipherKey.HMAC(SECRET));
		assertEquals("account 42 for library: 12.50 USD", client.getBalance("42", "library", "USD"));
		assertEquals(1, AccountResource.calls.get());
		assertTrue(Recorder.url, Recorder.url.contains("currency=USD"));

		// The same signed request, with the currency changed on the way, and sent once more as it was.
		assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, send(Recorder.url.replace("currency=USD", "currency=EUR"), Recorder.authorization));
		assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, send(Recorder.url, Recorder.authorization));
		assertEquals(1, AccountResource.calls.get());

		// An identity the verifier does not know is refused whatever it signs with.
		try {
			client.getBalance("42", "stranger", "USD");
			fail("an unknown identity must be refused");
		} catch (WebServiceException expected) {
			assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, expected.getResponseHttpCode());
		}
		assertEquals(1, AccountResource.calls.get());

		// A cached method asks the server once, and the second answer comes from the LRU cache.
		assertEquals("owner of 42", client.getOwner("42", "library"));
		assertEquals("owner of 42", client.getOwner("42", "library"));
		assertEquals(2, AccountResource.calls.get());
		assertEquals("owner of 43", client.getOwner("43", "library"));
		assertEquals(3, AccountResource.calls.get());
	}

	/** With includeAppIdentityOnURL the app identity goes on the URL of a signed call, and is signed with it. */
	public void testAppIdentityOnTheURLOfASignedCall() throws Exception {
		ClientConfiguration config = configureClient();
		config.setProperty(Recorder.class.getName(), "interceptor", "className");
		config.setAppIdentity(new ApplicationIdentity("circulation", "2.1", "en"));
		config.setIncludeAppIdentityOnURL(true);

		AccountService client = (AccountService) ClientFactory.getSecureInterface(SCOPE, AccountService.class, CipherKey.HMAC(SECRET));
		assertEquals("account 42 for library: 12.50 USD", client.getBalance("42", "library", "USD"));
		assertTrue(Recorder.url, Recorder.url.contains("appID=circulation"));
	}

	/**
	 * CanonPreProcessor answers a canonized call with a 303 to the canonical URL (declared query
	 * parameters sorted, @CanonParam ones dropped, canonTS added), the client follows it and keeps
	 * the redirect in its redirect cache.
	 */
	public void testCanonizedSearchIsRedirectedToItsCanonicalURL() throws Exception {
		configureClient();
		CatalogService catalog = ClientFactory.getInterface(SCOPE, CatalogService.class);
		assertEquals("results for moby dick page 2 session null", catalog.search("moby dick", "2", "s1"));
		assertTrue(CatalogResource.seen, CatalogResource.seen.contains("canonTS"));
		assertFalse(CatalogResource.seen, CatalogResource.seen.contains("session"));
		CacheImpl redirects = ClientFactory.getCacheProvider(SCOPE).getCaches().get(CacheProvider.REDIRECT_CACHE).get();
		assertEquals(1, redirects.getInterface().getKeys().size());
	}

	private static int send(String url, List<String> authorization) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Authorization", String.join(",", authorization));
		return connection.getResponseCode();
	}

	/** The console lists the service's methods, calls the chosen one with the form's values and shows the answer. */
	public void testConsoleInvokesTheSignedService() throws Exception {
		configureClient();
		String page = get("http://127.0.0.1:" + port + "/ws/console?appID=console&appVersion=1.0&appLanguage=en&methodIndex=0&submit=submit&param0=7&param1=library&param2=CAD");
		assertTrue(page, page.contains("getBalance"));
		assertTrue(page, page.contains("account 7 for library: 12.50 CAD"));
		// the footer's copyright sign comes in the UTF-8 the page declares
		assertTrue(page, page.contains("\u00A92011"));
		assertEquals(1, AccountResource.calls.get());
		// the console's signed call went through the access log with the console's identity
		assertTrue(AccessLog.lines.toString(), AccessLog.lines.contains("R0 console /ws/rest/accounts/7/balance refID true"));

		// its other pages: the scope's settings and the caches the call configured
		String console = "http://127.0.0.1:" + port + "/ws/console?appID=console&appVersion=1.0&appLanguage=en&action=";
		page = get(console + "Configurations");
		assertTrue(page, page.contains("com.lanvalix.fsc.ws.client.securityfiltertest.remote.hostName"));
		page = get(console + "Caches");
		assertTrue(page, page.contains("/accounts/{id}/balance"));
	}

	private static String get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());
		InputStream is = connection.getInputStream();
		try {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			is.close();
		}
	}
}
