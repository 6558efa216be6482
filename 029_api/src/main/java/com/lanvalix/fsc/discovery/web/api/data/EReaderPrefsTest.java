/*
 * Unit tests for EReaderPrefs. They check the three enum parsers with exact names and with
 * fallback inputs, and check equals against matching, differing, null-choice and null arguments.
 * Each option map from the default constructor is compared with a map rebuilt from the enum's
 * values.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class EReaderPrefsTest extends Assert {
	@Before
	public void beforeEach() {
	}

	@After
	public void afterEach() {
	}

	@Test
	public void testGetDesktop_Defaults() {
		// "9" and "-1" are not constant names, so getDesktop must return the default; null and a
		// single space must also yield it, whichever path handles them.
		Assert.assertEquals(EReaderPrefs.Desktop.getDefault(), EReaderPrefs.Desktop.getDesktop("9"));
		Assert.assertEquals(EReaderPrefs.Desktop.getDefault(), EReaderPrefs.Desktop.getDesktop("-1"));
		Assert.assertEquals(EReaderPrefs.Desktop.getDefault(), EReaderPrefs.Desktop.getDesktop(null));
		Assert.assertEquals(EReaderPrefs.Desktop.getDefault(), EReaderPrefs.Desktop.getDesktop(" "));
	}

	@Test
	public void testGetDesktop() {
		// Each constant name in exact upper case maps back to its own constant.
		Assert.assertEquals(EReaderPrefs.Desktop.FLASH,       EReaderPrefs.Desktop.getDesktop("FLASH"));
		Assert.assertEquals(EReaderPrefs.Desktop.IMAGE_REFLOW,   EReaderPrefs.Desktop.getDesktop("IMAGE_REFLOW"));
	}

	@Test
	public void testGetTablet_Defaults() {
		Assert.assertEquals(EReaderPrefs.Tablet.getDefault(), EReaderPrefs.Tablet.getTablet("9"));
		Assert.assertEquals(EReaderPrefs.Tablet.getDefault(), EReaderPrefs.Tablet.getTablet("-1"));
		Assert.assertEquals(EReaderPrefs.Tablet.getDefault(), EReaderPrefs.Tablet.getTablet(null));
		Assert.assertEquals(EReaderPrefs.Tablet.getDefault(), EReaderPrefs.Tablet.getTablet(" "));
	}

	@Test
	public void testGetTablet() {
		Assert.assertEquals(EReaderPrefs.Tablet.IMAGE_REFLOW, EReaderPrefs.Tablet.getTablet("IMAGE_REFLOW"));
	}

	@Test
	public void testGetMobile_Defaults() {
		Assert.assertEquals(EReaderPrefs.Mobile.getDefault(), EReaderPrefs.Mobile.getMobile("9"));
		Assert.assertEquals(EReaderPrefs.Mobile.getDefault(), EReaderPrefs.Mobile.getMobile("-1"));
		Assert.assertEquals(EReaderPrefs.Mobile.getDefault(), EReaderPrefs.Mobile.getMobile(null));
		Assert.assertEquals(EReaderPrefs.Mobile.getDefault(), EReaderPrefs.Mobile.getMobile(" "));
	}

	@Test
	public void testGetMobile() {
		Assert.assertEquals(EReaderPrefs.Mobile.IMAGE_REFLOW, EReaderPrefs.Mobile.getMobile("IMAGE_REFLOW"));
	}

	@Test
	public void testGetDesktop_Equals() {
		// The no-argument constructor gives IMAGE_REFLOW for all three kinds, so it must equal an
		// object built explicitly with those values.
		EReaderPrefs one = new EReaderPrefs();
		EReaderPrefs two = new EReaderPrefs(EReaderPrefs.Desktop.IMAGE_REFLOW, EReaderPrefs.Tablet.IMAGE_REFLOW, EReaderPrefs.Mobile.IMAGE_REFLOW);
		// Any exception thrown by equals becomes a test failure with a message rather than a test
		// error.
		try {
			assertTrue(one.equals(two));
		} catch (final Exception ex) {
			fail("should not have caught an exception here.");
		}
	}

	@Test
	public void testGetDesktop_NotEquals() {
		EReaderPrefs one = new EReaderPrefs();
		// Differs only in the desktop choice, FLASH against IMAGE_REFLOW, which alone must make
		// equals false.
		EReaderPrefs two = new EReaderPrefs(EReaderPrefs.Desktop.FLASH, EReaderPrefs.Tablet.IMAGE_REFLOW, EReaderPrefs.Mobile.IMAGE_REFLOW);
		try {
			assertFalse(one.equals(two));
		} catch (final Exception ex) {
			fail("should not have caught an exception here.");
		}
	}

	@Test
	public void testGetDesktop_NullPrefs() {
		EReaderPrefs one = new EReaderPrefs();
		// A null desktop against IMAGE_REFLOW must compare unequal without throwing, since equals
		// compares the fields with ==.
		one.setDesktop(null);
		EReaderPrefs two = new EReaderPrefs(EReaderPrefs.Desktop.IMAGE_REFLOW, EReaderPrefs.Tablet.IMAGE_REFLOW, EReaderPrefs.Mobile.IMAGE_REFLOW);
		try {
			assertFalse(one.equals(two));
		} catch (final Exception ex) {
			fail("should not have caught an exception here.");
		}
	}

	@Test
	public void testGetDesktop_NullPrefs2() {
		EReaderPrefs one = new EReaderPrefs();
		try {
			// The instanceof check in equals turns a null argument into a plain false.
			assertFalse(one.equals(null));
		} catch (final Exception ex) {
			fail("should not have caught an exception here.");
		}
	}

	@Test
	public void testGetDesktopOptions() {
		EReaderPrefs asdf = new EReaderPrefs();
		// HashMap equality compares entries only, so this checks that every constant is present
		// with its description whatever the insertion order.
		Map<EReaderPrefs.Desktop, String> expected = new HashMap<EReaderPrefs.Desktop, String>();
		for(EReaderPrefs.Desktop d : EReaderPrefs.Desktop.values()) {
			expected.put(d, d.getDesc());
		}

		Assert.assertEquals(expected, asdf.getDesktopOptions());
	}

	@Test
	public void testGetTabletOptions() {
		EReaderPrefs asdf = new EReaderPrefs();
		Map<EReaderPrefs.Tablet, String> expected = new HashMap<EReaderPrefs.Tablet, String>();
		for(EReaderPrefs.Tablet d : EReaderPrefs.Tablet.values()) {
			expected.put(d, d.getDesc());
		}

		Assert.assertEquals(expected, asdf.getTabletOptions());
	}

	@Test
	public void testGetMobileOptions() {
		EReaderPrefs asdf = new EReaderPrefs();
		Map<EReaderPrefs.Mobile, String> expected = new HashMap<EReaderPrefs.Mobile, String>();
		for(EReaderPrefs.Mobile d : EReaderPrefs.Mobile.values()) {
			expected.put(d, d.getDesc());
		}

		Assert.assertEquals(expected, asdf.getMobileOptions());
	}
}
