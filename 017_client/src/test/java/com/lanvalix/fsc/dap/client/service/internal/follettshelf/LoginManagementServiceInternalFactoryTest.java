package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

import junit.framework.TestCase;

import com.lanvalix.fsc.dap.client.data.internal.LoginResponseVO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A server-to-server login through the web-service ClientFactory, against a small HTTP server on 127.0.0.1.
 */
public class LoginManagementServiceInternalFactoryTest extends TestCase
{
	private HttpServer server;
	private String path;
	private String body;

	protected void setUp() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				path = exchange.getRequestURI().getPath();
				InputStream in = exchange.getRequestBody();
				if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
				{
					in = new GZIPInputStream(in);
				}
				ByteArrayOutputStream read = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;)
				{
					read.write(buffer, 0, n);
				}
				body = read.toString("UTF-8");
				byte[] answer = "<LoginResponse sessionToken=\"s-42\"><flrCustomerNumber>C100</flrCustomerNumber><divisionID>3</divisionID></LoginResponse>".getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", "application/xml");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
	}

	protected void tearDown()
	{
		server.stop(0);
	}

	public void testLoginSiteThroughClientFactory()
	{
		LoginManagementServiceInternal login = LoginManagementServiceInternalFactory.getInterface("127.0.0.1",
			String.valueOf(server.getAddress().getPort()), "shelf", "1.0", LoginManagementServiceInternalFactory.DEFAULT_APP_LANGUAGE);

		LoginResponseVO response = login.loginSite("C100", 3, "ann", "secret", null, Boolean.FALSE);

		assertEquals("/dap/rest/internalonly/login/site", path);
		assertTrue(body, body.contains("username=ann"));
		assertEquals("s-42", response.getSessionToken());
		assertEquals("C100", response.getFlrCustomerNumber());
		assertEquals(Integer.valueOf(3), response.getDivisionID());
	}

	public void testClientForOneHostStillCallsItAfterAnotherHostIsAdded() throws Exception
	{
		final boolean[] otherCalled = new boolean[1];
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				otherCalled[0] = true;
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		});
		other.start();
		try
		{
			LoginManagementServiceInternal login = LoginManagementServiceInternalFactory.getInterface("127.0.0.1",
				String.valueOf(server.getAddress().getPort()), "shelf", "1.0", LoginManagementServiceInternalFactory.DEFAULT_APP_LANGUAGE);
			LoginManagementServiceInternalFactory.getInterface("127.0.0.1",
				String.valueOf(other.getAddress().getPort()), "shelf", "1.0", LoginManagementServiceInternalFactory.DEFAULT_APP_LANGUAGE);

			assertEquals("s-42", login.loginSite("C100", 3, "ann", "secret", null, Boolean.FALSE).getSessionToken());
			assertFalse(otherCalled[0]);
		}
		finally
		{
			other.stop(0);
		}
	}
}
