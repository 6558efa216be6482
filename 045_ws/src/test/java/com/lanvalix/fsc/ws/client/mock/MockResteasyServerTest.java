package com.lanvalix.fsc.ws.client.mock;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.net.ServerSocket;
import java.util.Collection;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.NewCookie;

import junit.framework.TestCase;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The mock servers as tests use them: a ClientFactory client calls a RESTEasy resource through
 * MockResteasyServer over a socket on 127.0.0.1, and MockWebServer answers mapped requests.
 */
public class MockResteasyServerTest extends TestCase {

	@Path("/greetings")
	public interface GreetingService {
		@GET
		@Path("/{name}")
		@Produces("text/plain")
		String greet(@PathParam("name") String name, @QueryParam("lang") String lang);
	}

	public static class GreetingResource implements GreetingService {
		public String greet(String name, String lang) {
			return ("fr".equals(lang) ? "bonjour " : "hello ") + name;
		}
	}

	/** A value object as the client libraries declare them. */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Card {
		public String name;
		public int visits;
	}

	@Path("/cards")
	public interface CardService {
		@POST
		@Consumes("application/json")
		@Produces("application/json")
		Card visit(Card card);
	}

	/** The server side reads and writes the JSON text itself. */
	@Path("/cards")
	public static class CardResource {
		@POST
		@Consumes("application/json")
		@Produces("application/json")
		public String visit(String json) {
			return json.replace("\"visits\":1", "\"visits\":2").replace("}", ",\"since\":\"2009\"}");
		}
	}

	private MockWebServer server;

	@Override
	protected void tearDown() throws Exception {
		server.tearDown();
		ClientConfiguration.destroyInstance("mockresteasyservertest");
	}

	private GreetingService client(int port) {
		ClientConfiguration config = ClientConfiguration.getInstance("mockresteasyservertest");
		config.setHost("127.0.0.1");
		config.setPort(port);
		config.setRootPath("/api");
		config.setProperty("false", "config", "requireAppIdentity");
		return (GreetingService) ClientFactory.getInterface("mockresteasyservertest", GreetingService.class);
	}

	public void testClientCallsResourceThroughTheMockServer() throws Exception {
		MockResteasyServer resteasy = new MockResteasyServer(MockWebServer.STARTING_PORT);
		server = resteasy;
		resteasy.setRootPath("/api");
		resteasy.addEndpoint(GreetingResource.class);
		GreetingService client = client(resteasy.getPort());
		assertEquals("hello ann", client.greet("ann", null));
		assertEquals("bonjour mary jane", client.greet("mary jane", "fr"));
	}

	public void testJSONValueObjectsGoBothWays() throws Exception {
		MockResteasyServer resteasy = new MockResteasyServer(MockWebServer.STARTING_PORT);
		server = resteasy;
		resteasy.setRootPath("/api");
		resteasy.addEndpoint(CardResource.class);
		client(resteasy.getPort());
		CardService cards = (CardService) ClientFactory.getInterface("mockresteasyservertest", CardService.class);
		Card card = new Card();
		card.name = "ann";
		card.visits = 1;
		Card back = cards.visit(card);
		assertEquals("ann", back.name);
		assertEquals(2, back.visits);
	}

	/** The cookies a response sets are kept by the client and read back through ClientFactory. */
	public void testCookiesOfAResponseAreActiveOnTheClient() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		server = new MockWebServer(port);
		MockResponse response = new MockResponse("hi there".getBytes());
		response.addCookie(new NewCookie("session", "s1"));
		response.addCookie(new NewCookie("theme", "dark"));
		server.mapRequest(new MockRequest("/api/greetings/ann"), response);
		GreetingService client = client(server.getPort());
		assertEquals("hi there", client.greet("ann", null));

		Collection<Cookie> cookies = ClientFactory.getActiveCookies(client);
		TreeSet<String> names = new TreeSet<String>();
		for (Cookie cookie : cookies) {
			names.add(cookie.getName() + "=" + cookie.getValue());
		}
		assertEquals("[session=s1, theme=dark]", names.toString());
	}

	/** A call that fails while its answer is read gives its connection back, so later calls still get one. */
	public void testFailedReadsReleaseTheirConnections() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		server = new MockWebServer(port);
		MockResponse response = new MockResponse("not gzip".getBytes());
		response.addHeader("Content-Encoding", "gzip");
		server.mapRequest(new MockRequest("/api/greetings/ann"), response);
		final GreetingService client = client(server.getPort());

		// The pool holds 2 connections; the third failing call would wait for one forever.
		final AtomicInteger failures = new AtomicInteger();
		Thread caller = new Thread() {
			public void run() {
				for (int i = 0; i < 3; i++) {
					try {
						client.greet("ann", null);
					} catch (RuntimeException expected) {
						failures.incrementAndGet();
					}
				}
			}
		};
		caller.setDaemon(true);
		caller.start();
		caller.join(20000);
		assertEquals(3, failures.get());
	}

	public void testMappedPathAnswersAnyQuery() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		server = new MockWebServer(port);
		server.mapRequest(new MockRequest("/api/greetings/ann"), "hi there");
		GreetingService client = client(server.getPort());
		assertEquals("hi there", client.greet("ann", "fr"));
		try {
			client.greet("bob", null);
			fail("an unmapped path must get 404");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("404"));
		}
	}
}
