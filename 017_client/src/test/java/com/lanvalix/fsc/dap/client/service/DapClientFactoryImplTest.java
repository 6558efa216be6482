package com.lanvalix.fsc.dap.client.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

import junit.framework.TestCase;

import com.lanvalix.fsc.dap.client.data.BookMarkActionCollectionVO;
import com.lanvalix.fsc.dap.client.data.BookMarkActionVO;
import com.lanvalix.fsc.dap.client.data.BookMarkVO;
import com.lanvalix.fsc.dap.client.data.EmailVO;
import com.lanvalix.fsc.dap.client.data.NoteVO;
import com.lanvalix.fsc.dap.client.service.admin.EmailService;
import com.lanvalix.fsc.dap.client.service.enlight.BookmarkService;
import com.lanvalix.fsc.dap.client.service.enlight.NoteService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Calls DAP REST interfaces through the factory's proxies against a small HTTP server on 127.0.0.1.
 */
public class DapClientFactoryImplTest extends TestCase
{
	private HttpServer server;
	private String path;
	private String token;
	private String body;
	private String answer;

	protected void setUp() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				path = exchange.getRequestURI().getPath();
				token = exchange.getRequestHeaders().getFirst("sessionToken");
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
				if (answer == null)
				{
					exchange.sendResponseHeaders(204, -1);
				}
				else
				{
					byte[] bytes = answer.getBytes("UTF-8");
					exchange.getResponseHeaders().add("Content-Type", "text/xml");
					exchange.sendResponseHeaders(200, bytes.length);
					OutputStream out = exchange.getResponseBody();
					out.write(bytes);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
	}

	protected void tearDown()
	{
		server.stop(0);
	}

	private DapClientFactory factory()
	{
		return new DapClientFactoryImpl("http://127.0.0.1:" + server.getAddress().getPort() + "/dap/rest", "tok-1", 5000);
	}

	public void testSendEmailPostsFormWithSessionTokenAndReadsAnswer()
	{
		answer = "<email><subject>Overdue</subject><sent>true</sent></email>";

		EmailVO email = factory().getClient(EmailService.class).sendEmail("Library", "lib@example.org", "a@example.org", "Overdue", "Please return");

		assertEquals("/dap/rest/admin/email", path);
		assertEquals("tok-1", token);
		assertTrue(body, body.contains("subject=Overdue"));
		assertTrue(email.isSent());
		assertEquals("Overdue", email.getSubject());
	}

	public void testBookmarkSynchStripsCharactersXmlDoesNotAllow()
	{
		BookMarkVO bookMark = new BookMarkVO();
		bookMark.setTitle("Tom\u0001 & Jerry");
		BookMarkActionVO action = new BookMarkActionVO();
		action.setAction("ADD");
		action.setBookMark(bookMark);
		BookMarkActionCollectionVO actions = new BookMarkActionCollectionVO();
		actions.getBookMarkActions().add(action);

		factory().getClient(BookmarkService.class).synch(actions);

		assertEquals("/dap/rest/enlight/bookmark/synch", path);
		assertTrue(body, body.contains("<title>Tom &amp; Jerry</title>"));
		assertFalse(body, body.contains("\u0001"));
	}

	public void testJsonNoteGoesToTheHighlightInThePath()
	{
		answer = "<note><content>Read again</content></note>";
		NoteVO note = new NoteVO();
		note.setContent("Read again");

		NoteVO saved = factory().getClient(NoteService.class).addJsonNoteToHighlight("77", note);

		assertEquals("/dap/rest/enlight/note/77/addJsonNoteToHighlight", path);
		assertEquals("Read again", saved.getContent());
	}

	public void testBlankUrlIsRejected()
	{
		try
		{
			new DapClientFactoryImpl(" ");
			fail("a blank DAP URL must be refused");
		}
		catch (IllegalArgumentException expected)
		{
		}
	}
}
