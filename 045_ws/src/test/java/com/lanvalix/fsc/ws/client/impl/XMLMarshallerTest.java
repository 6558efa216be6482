package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;

import java.io.ByteArrayInputStream;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.annotation.XmlRootElement;

import junit.framework.TestCase;

/**
 * An array answer as a server writes it, indented, is read back item by item.
 */
public class XMLMarshallerTest extends TestCase {

	@XmlRootElement(name = "book")
	public static class Book {
		public String title;
	}

	@Override
	protected void tearDown() throws Exception {
		ClientConfiguration.destroyInstance("xmlmarshallertest");
	}

	public void testIndentedCollectionIsUnmarshalled() throws Throwable {
		XMLMarshaller marshaller = new XMLMarshaller();
		marshaller.configureForUnmarshall(ClientConfiguration.getInstance("xmlmarshallertest"), Book[].class, Book[].class, MediaType.TEXT_XML_TYPE);
		byte[] document = ("<collection>\n"
				+ "  <book>\n    <title>Moby Dick</title>\n  </book>\n"
				+ "  <book>\n    <title>Emma</title>\n  </book>\n"
				+ "</collection>\n").getBytes("UTF-8");

		Book[] books = (Book[]) marshaller.unmarshall(new ByteArrayInputStream(document), document.length, MediaType.TEXT_XML_TYPE, "UTF-8");

		assertEquals(2, books.length);
		assertEquals("Moby Dick", books[0].title);
		assertEquals("Emma", books[1].title);
	}
}
