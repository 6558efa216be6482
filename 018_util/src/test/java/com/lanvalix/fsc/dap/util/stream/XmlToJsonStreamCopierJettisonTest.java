package com.lanvalix.fsc.dap.util.stream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import junit.framework.TestCase;

import com.lanvalix.fsc.dap.util.BaseException;

public class XmlToJsonStreamCopierJettisonTest extends TestCase
{
	@XmlRootElement(name = "book")
	public static class Book
	{
		@XmlAttribute
		public String title;
	}

	public void testCopiesXmlAsJsonAfterProcessing() throws Exception
	{
		XmlToJsonStreamCopierJettison<Book> copier = new XmlToJsonStreamCopierJettison<Book>(Book.class)
		{
			protected void process(Book book)
			{
				book.title = book.title.toUpperCase();
			}
		};
		ByteArrayOutputStream json = new ByteArrayOutputStream();

		copier.copy(new ByteArrayInputStream("<book title=\"Dune\"/>".getBytes("UTF-8")), json);

		assertEquals("{\"book\":{\"@title\":\"DUNE\"}}", json.toString("UTF-8"));
		assertEquals("DUNE", copier.getObject().title);
	}

	public void testMalformedXmlIsABaseException() throws Exception
	{
		try
		{
			new XmlToJsonStreamCopierJettison<Book>(Book.class).copy(new ByteArrayInputStream("<book".getBytes("UTF-8")), new ByteArrayOutputStream());
			fail();
		}
		catch (BaseException expected)
		{
		}
	}
}
