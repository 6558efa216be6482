package com.lanvalix.fsc.dap.client.service.destiny;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The DAP asks the library server for its API version, here a small HTTP server on 127.0.0.1.
 */
public class DAPDestinyVersionServiceFactoryTest extends TestCase
{
	private HttpServer server;
	private String path;

	protected void setUp() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				path = exchange.getRequestURI().getPath();
				byte[] answer = "1".getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", "text/plain");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		// The DAP server names itself to the web-service client at its start.
		ClientFactory.getConfiguration(DAPDestinyVersionServiceFactory.SCOPE).setAppIdentity(new ApplicationIdentity("dap", "1.0", "English"));
	}

	protected void tearDown()
	{
		server.stop(0);
	}

	public void testGetVersionFromTheLibraryServer()
	{
		DAPDestinyVersionService version = DAPDestinyVersionServiceFactory.getInterface("127.0.0.1", server.getAddress().getPort(), "/destiny/rest");

		assertEquals(Integer.valueOf(DAPDestinyVersionService.LATEST_VERSION), version.getVersion());
		assertEquals("/destiny/rest/dap/version", path);
	}
}
