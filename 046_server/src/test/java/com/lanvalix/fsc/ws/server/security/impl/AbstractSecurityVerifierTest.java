package com.lanvalix.fsc.ws.server.security.impl;

import com.lanvalix.fsc.ws.client.impl.LinkedEntry;

import junit.framework.TestCase;

/**
 * The timestamp window and nonce replay rules that SecurityFilter applies after a signature
 * verified.
 */
public class AbstractSecurityVerifierTest extends TestCase {

	static class Verifier extends AbstractSecurityVerifier<String> {
		long now = 10000;

		public String lookupSecret(String requestingIdentity) {
			return null;
		}

		@Override
		public long getCurrentTimeInSeconds() {
			return now;
		}
	}

	public void testTimestampMustFallInsideTheWindow() {
		Verifier verifier = new Verifier();
		assertFalse(verifier.verifyTimestampAndNonce(6400, "a"));
		assertFalse(verifier.verifyTimestampAndNonce(13600, "a"));
		assertTrue(verifier.verifyTimestampAndNonce(6401, "a"));
		assertTrue(verifier.verifyTimestampAndNonce(13599, "a"));
	}

	public void testNonceIsRefusedOnlyWhenSeenForTheSameTimestamp() {
		Verifier verifier = new Verifier();
		assertTrue(verifier.verifyTimestampAndNonce(10000, "n1"));
		assertFalse(verifier.verifyTimestampAndNonce(10000, "n1"));
		assertTrue(verifier.verifyTimestampAndNonce(10000, "n2"));
		assertTrue(verifier.verifyTimestampAndNonce(10001, "n1"));
		assertTrue(verifier.verifyTimestampAndNonce(9990, "n1"));
		assertTrue(verifier.verifyTimestampAndNonce(9995, "n1"));
		assertFalse(verifier.verifyTimestampAndNonce(9995, "n1"));
		assertEquals("9990 9995 10000 10001", window(verifier));
	}

	public void testEntriesLeaveTheWindowWhenTheyExpire() {
		Verifier verifier = new Verifier();
		verifier.verifyTimestampAndNonce(7000, "old");
		verifier.verifyTimestampAndNonce(9000, "kept");
		verifier.now = 10600;
		assertTrue(verifier.verifyTimestampAndNonce(10600, "new"));
		assertEquals("9000 10600", window(verifier));
	}

	private static String window(Verifier verifier) {
		StringBuilder builder = new StringBuilder();
		for (LinkedEntry<TimeEntry> entry = verifier.getTimeWindow().getFirstEntry(); entry != null; entry = entry.getNextEntry()) {
			builder.append(builder.length() > 0 ? " " : "").append(entry.getValue().getTimestamp());
		}
		return builder.toString();
	}
}
