package com.lanvalix.fsc.armstrong.client.interfaces;

import java.util.Properties;

import junit.framework.TestCase;

/**
 * Sampler static parameters travel as XML and are read with defaults and required checks.
 */
public class PropertyHelperTest extends TestCase {

	public void testPropertiesSurviveTheXMLForm() {
		Properties props = new Properties();
		props.setProperty("users", "25");
		props.setProperty("database", "district1");
		Properties back = PropertyHelper.getPropertiesFromXML(PropertyHelper.setPropertiesToXML(props));
		assertEquals(props, back);
		assertTrue(PropertyHelper.getPropertiesFromXML(null).isEmpty());
	}

	public void testMissingOrUnreadableValuesFallBackOrFail() throws Exception {
		Properties props = new Properties();
		props.setProperty("delay", "abc");
		props.setProperty("users", "25");
		assertEquals(Long.valueOf(25), PropertyHelper.getPropertyAsLong(props, "users", Long.valueOf(1), true));
		assertEquals(Long.valueOf(7), PropertyHelper.getPropertyAsLong(props, "delay", Long.valueOf(7), false));
		try {
			PropertyHelper.getPropertyAsLong(props, "delay", Long.valueOf(7), true);
			fail("a required value that is not a number must be refused");
		} catch (Exception expected) {
			assertEquals("Property delay must be supplied", expected.getMessage());
		}
	}
}
