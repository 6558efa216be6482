package com.lanvalix.fsc.dap.util.http;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpRequestHelperTest extends TestCase
{
	public void testGetReturnsUtf8BodyAsText() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				byte[] answer = "{\"school\":\"Escuela Pe\u00f1a\"}".getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		try
		{
			String body = new HttpRequestHelper().doGet("http://127.0.0.1:" + server.getAddress().getPort() + "/subscriptions");

			assertEquals("{\"school\":\"Escuela Pe\u00f1a\"}", body);
		}
		finally
		{
			server.stop(0);
		}
	}
}
