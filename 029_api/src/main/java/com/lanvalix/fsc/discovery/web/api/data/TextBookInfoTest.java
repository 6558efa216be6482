/*
 * JUnit 4 tests of TextBookInfo's cached shortening: each builds an instance through the
 * nine-argument constructor, checks the short value, then changes the source field to confirm the
 * first result is kept.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class TextBookInfoTest extends Assert {


	@Before
	public void beforeEach() {

	}
	
	@After
	public void afterEach() {

	}

	/** Test getShortTitle() */
	@Test
	public void testGetShortTitle() {
		// The colon sits at index 14, so the title is cut to one long title, short enough to skip
		// truncation.
		TextBookInfo vo = new TextBookInfo("", "author", "one long title: cats cats cats", Long.valueOf(2), "", 3, "", null, null);
		assertEquals("Should have removed everything after and including the colon", "one long title", vo.getShortTitle());
		
		vo.setTitle("1111111111222222222233333333334444444444 everything after this goes away");
		assertEquals("should only calculate the short title once", "one long title", vo.getShortTitle());
		
		vo = new TextBookInfo("", "author", "1111111111222222222233333333334444444444 everything after this goes away", Long.valueOf(2), "", 3, "", null, null);
		// No colon and over 40 characters, so the title goes through ellipsis truncation with a
		// limit of 43 and is expected to keep the 40 digits plus three dots.
		assertEquals("should truncate to 40 characters", "1111111111222222222233333333334444444444...", vo.getShortTitle());
	}
	
	/** Test getShortAuthor() */
	@Test
	public void testGetShortAuthor() {
		TextBookInfo vo = new TextBookInfo("", "1111111111222222222233333333334444444444 everything after this goes away", "", Long.valueOf(2), "", 3, "", null, null);
		assertEquals("should truncate to 40 characters", "1111111111222222222233333333334444444444", vo.getShortAuthor());
		
		vo.setAuthor("something else");
		assertEquals("should only calculate the short author once", "1111111111222222222233333333334444444444", vo.getShortAuthor());	
	}

}
