package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.ws.client.WebServiceException.Reason;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.Serializable;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.HashMap;

import javax.ws.rs.core.MediaType;

import junit.framework.TestCase;

/**
 * Reading serialized exceptions back from server responses, and serialized public keys from parameters.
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

	private static Object publicKeyFor(Serializable sent) throws Exception {
		return WebServiceUtils.convertStringToObject(FSCBase64.encode(WebServiceUtils.serializeObject(sent)), PublicKey.class);
	}

	public void testPublicKeyParameterReadsBack() throws Exception {
		PublicKey key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
		assertEquals(key, publicKeyFor(key));
	}

	public void testPublicKeyParameterHoldingOtherClassIsRefused() throws Exception {
		try {
			publicKeyFor(new HashMap<String, String>());
			fail("a map was read as a public key");
		}
		catch (InvalidClassException ex) {
			// refused by the filter
		}
	}
}
