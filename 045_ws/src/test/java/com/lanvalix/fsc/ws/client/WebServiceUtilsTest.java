package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.WebServiceException.Reason;

import java.io.IOException;
import java.util.HashMap;

import javax.ws.rs.core.MediaType;

import junit.framework.TestCase;

/**
 * Reading serialized exceptions back from server responses.
 */
public class WebServiceUtilsTest extends TestCase {

	/** An exception that carries a plain JDK map, which no exception the server sends holds. */
	static class MapException extends Exception {
		private static final long serialVersionUID = 1L;
		HashMap<String, String> map = new HashMap<>();
	}

	private static Throwable exceptionFor(Throwable sent) {
		ServerResponse response = new ServerResponse(500, WebServiceUtils.serializeExceptionToXML(sent, true), MediaType.TEXT_XML_TYPE);
		return WebServiceUtils.createExceptionForResponse(ClientConfiguration.getInstance(), response, "ref");
	}

	public void testSerializedExceptionReadsBack() {
		WebServiceException sent = new WebServiceException(Reason.SECURITY_VIOLATION, "denied", new IOException("io"));
		sent.addSuppressed(new IllegalStateException("later"));
		WebServiceException read = (WebServiceException) exceptionFor(sent);
		assertEquals(Reason.SECURITY_VIOLATION, read.getReason());
		assertEquals("denied", read.getRawMessage());
		assertEquals("io", read.getCause().getMessage());
		assertEquals(1, read.getSuppressed().length);
		assertEquals(sent.getStackTrace()[0], read.getStackTrace()[0]);
	}

	public void testExceptionHoldingOtherClassIsRefused() {
		WebServiceException read = (WebServiceException) exceptionFor(new MapException());
		assertEquals(Reason.UNEXPECTED_SERVER_RESPONSE, read.getReason());
	}
}
