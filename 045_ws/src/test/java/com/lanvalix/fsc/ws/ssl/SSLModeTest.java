package com.lanvalix.fsc.ws.ssl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.mock.MockResteasyServer;
import com.lanvalix.fsc.ws.client.mock.MockResteasyServerTest.GreetingResource;
import com.lanvalix.fsc.ws.client.mock.MockResteasyServerTest.GreetingService;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * The client's SSL modes against an HTTPS server with a self-signed certificate for 127.0.0.1:
 * EASY takes any certificate, STRICT wants one the JVM trusts, AUTH one from the configured trust
 * store.
 */
public class SSLModeTest extends TestCase {

	private static final String PASSWORD = "changeit";

	private MockResteasyServer server;
	private File keystore;

	@Override
	protected void setUp() throws Exception {
		keystore = new File(Files.createTempDirectory("ws-ssl").toFile(), "server.jks");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
			"-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
			"-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
			.redirectErrorStream(true).start();
		keytool.getInputStream().readAllBytes();
		assertEquals(0, keytool.waitFor());
		server = new MockResteasyServer(8443, keystore.getPath(), PASSWORD);
		server.setRootPath("/api");
		server.addEndpoint(GreetingResource.class);
	}

	@Override
	protected void tearDown() throws Exception {
		server.tearDown();
		ClientConfiguration.destroyInstance("ssltest");
	}

	private GreetingService client(SSLMode mode) {
		ClientConfiguration config = ClientConfiguration.getInstance("ssltest");
		config.setHost("127.0.0.1");
		config.setPort(server.getPort());
		config.setRootPath("/api");
		config.setSSLMode(mode);
		config.setProperty("false", "config", "requireAppIdentity");
		config.setProperty(keystore.getPath(), "remote", "trustStorePath");
		config.setProperty(PASSWORD, "remote", "trustStorePassword");
		return (GreetingService) ClientFactory.getInterface("ssltest", GreetingService.class);
	}

	public void testEasyAndAuthConnectStrictRefusesTheUnknownCertificate() {
		assertEquals("hello ann", client(SSLMode.EASY).greet("ann", null));
		assertEquals("hello bob", client(SSLMode.AUTH).greet("bob", null));
		try {
			client(SSLMode.STRICT).greet("eve", null);
			fail("a self-signed certificate must not pass in STRICT mode");
		} catch (WebServiceException expected) {
			assertEquals(WebServiceException.Reason.COMMUNICATION_FAILED, expected.getReason());
		}
	}
}
