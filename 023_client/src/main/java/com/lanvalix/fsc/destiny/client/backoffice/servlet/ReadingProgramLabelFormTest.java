/*
 * Unit-tests how the reading program label form turns its string-valued fields into job parameters
 * and how it fills in default include options. The getReportParams tests set fields through
 * setters, and in the barcode-list case a Mockito request supplies the hidden barcode attribute;
 * each field of the returned ReadingProgramLabelJobParams is then compared. The default-options
 * tests mark the program as changed, select a program, call setReadingProgramDefaultIncludeOptions
 * and compare the resulting option set. No shared setup is used, and suite() returns the bare test
 * suite.
 */
package com.lanvalix.fsc.destiny.client.backoffice.servlet;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.session.backoffice.remote.data.ReadingProgramLabelJobParams;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.mockito.Mockito;

public class ReadingProgramLabelFormTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public ReadingProgramLabelFormTest(String testName) {
		super(testName);
	}

	public static void main(String[] args) {
		DestinyConfigurator.configure();

		String[] testCaseName = { ReadingProgramLabelFormTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}
	
	public void testGetReportParams_barcodeList() throws Exception {
		ReadingProgramLabelForm form = new ReadingProgramLabelForm();
		// The barcode list is read from a request attribute rather than from a setter, so a mocked
		// request is attached before getReportParams is called.
		HttpServletRequest mockRequest = Mockito.mock(HttpServletRequest.class);
		// The hidden value joins barcodes with the DESTINY_TOKEN marker; the expected list [1, 2]
		// shows that the form splits on it.
		Mockito.when(mockRequest.getAttribute("blBarcodeListHidden")).thenReturn("1<DESTINY_TOKEN>2");
		form.test_setRequest(mockRequest);
		form.setReadingProgram(ReadingProgramLabelJobParams.ReadingProgram.ACCELERATED_READER.toString());
		form.setSortBy(ReadingProgramLabelJobParams.SortBy.CALL_NUMBER.toString());
		form.setBasedOn(ReadingProgramLabelJobParams.BasedOn.BARCODE_LIST.toString());
		form.setIncludeArInterestLevel(true);
		form.setLargeLabelSize(true);
		// Label start and offsets arrive as strings and are expected back as ints, so 2, 3 and 4
		// here must match getStartOnLabel, getOffsetX and getOffsetY.
		form.setLabelStart("2");
		form.setHorizontalOffset("3");
		form.setVerticalOffset("4");
		
		
		// getReportParams converts the whole form at once, so every field set above must be in
		// place before this call.
		ReadingProgramLabelJobParams params = form.getReportParams();
		
		Assert.assertEquals("Reading Program", ReadingProgramLabelJobParams.ReadingProgram.ACCELERATED_READER, params.getReadingProgram());
		Assert.assertEquals("Sort by", ReadingProgramLabelJobParams.SortBy.CALL_NUMBER, params.getSortBy());
		Assert.assertEquals("Based On", ReadingProgramLabelJobParams.BasedOn.BARCODE_LIST, params.getBasedOn());
		Assert.assertEquals("Barcode list", Arrays.asList("1", "2"), params.getBarcodeList());
		List<ReadingProgramLabelJobParams.IncludeOptions> options = new ArrayList<ReadingProgramLabelJobParams.IncludeOptions>();
		options.add(ReadingProgramLabelJobParams.IncludeOptions.AR_INTEREST_LEVEL);
		Assert.assertEquals("Label size", true, params.isLargeLabelSize());
		Assert.assertEquals("Label Start", 2, params.getStartOnLabel());
		Assert.assertEquals("Horizontal Offset", 3, params.getOffsetX());
		Assert.assertEquals("Vertical Offset", 4, params.getOffsetY());
	}
	
	public void testGetReportParams_fromToDates() throws Exception {
		// No request is attached here, so this path is expected to work from setter values alone.
		ReadingProgramLabelForm form = new ReadingProgramLabelForm();
		form.setReadingProgram(ReadingProgramLabelJobParams.ReadingProgram.LEXILE.toString());
		form.setSortBy(ReadingProgramLabelJobParams.SortBy.DATE_COPIES_ADDED.toString());
		form.setBasedOn(ReadingProgramLabelJobParams.BasedOn.DATE_COPIES_ADDED.toString());
		form.setFromDateAdded("9/28/2010");
		// The from and to times pair a clock string with an am/pm index, 0 for the morning start
		// and 1 for the evening end.
		form.setFromTime("11:00 AM");
		form.setFromAmpm(0);
		form.setToDateAdded("9/30/2010");
		form.setToTime("10:10 PM");
		form.setToAmpm(1);
		form.setIncludeLexileMeasure(true);
		form.setLargeLabelSize(false);
		form.setLabelStart("2");
		form.setHorizontalOffset("3");
		form.setVerticalOffset("4");
		
		ReadingProgramLabelJobParams params = form.getReportParams();
		
		Assert.assertEquals("Reading Program", ReadingProgramLabelJobParams.ReadingProgram.LEXILE, params.getReadingProgram());
		Assert.assertEquals("Sort by", ReadingProgramLabelJobParams.SortBy.DATE_COPIES_ADDED, params.getSortBy());
		Assert.assertEquals("Based On", ReadingProgramLabelJobParams.BasedOn.DATE_COPIES_ADDED, params.getBasedOn());
		Assert.assertEquals("From DateTime", 
				TimestampHelper.setTime(TimestampHelper.convertStringToDateForConversion("9/28/2010", false), 11, 0, 0),
				params.getFromTimestamp());
		// The end bound keeps seconds at 59, so 10:10 PM becomes 22:10:59 and copies added during
		// that whole last minute fall inside the range, while the start bound 11:00 AM stays at
		// 11:00:00.
		Assert.assertEquals("To DateTime", 
				TimestampHelper.setTime(TimestampHelper.convertStringToDateForConversion("9/30/2010", false), 22, 10, 59),
				params.getToTimestamp());
		List<ReadingProgramLabelJobParams.IncludeOptions> options = new ArrayList<ReadingProgramLabelJobParams.IncludeOptions>();
		options.add(ReadingProgramLabelJobParams.IncludeOptions.LEXILE_MEASURE);
		Assert.assertEquals("Label size", false, params.isLargeLabelSize());
		Assert.assertEquals("Label Start", 2, params.getStartOnLabel());
		Assert.assertEquals("Horizontal Offset", 3, params.getOffsetX());
		Assert.assertEquals("Vertical Offset", 4, params.getOffsetY());
	}
	
	public void testSetReadingProgramDefaultIncludeOptions_AcceleratedReader() {
		ReadingProgramLabelForm form = new ReadingProgramLabelForm();
		form.setReadingProgramChanged(true);
		form.setReadingProgram(ReadingProgramLabelJobParams.ReadingProgram.ACCELERATED_READER.toString());
		
		// call method to test
		assertTrue("include options is empty before setReadingProgramDefaultIncludeOptions", form.getIncludeOptions().isEmpty());
		form.setReadingProgramDefaultIncludeOptions();
		
		Set<ReadingProgramLabelJobParams.IncludeOptions> expectedOptions = new HashSet<>();
		expectedOptions.add(ReadingProgramLabelJobParams.IncludeOptions.AR_INTEREST_LEVEL);
		// The comparison uses set equality, so order does not matter but any extra option makes it
		// fail.
		assertEquals(expectedOptions, form.getIncludeOptions());
	}
	
	public void testSetReadingProgramDefaultIncludeOptions_Lexile() {
		ReadingProgramLabelForm form = new ReadingProgramLabelForm();
		form.setReadingProgramChanged(true);
		form.setReadingProgram(ReadingProgramLabelJobParams.ReadingProgram.LEXILE.toString());
		
		// call method to test
		assertTrue("include options is empty before setReadingProgramDefaultIncludeOptions", form.getIncludeOptions().isEmpty());
		form.setReadingProgramDefaultIncludeOptions();
		
		Set<ReadingProgramLabelJobParams.IncludeOptions> expectedOptions = new HashSet<>();
		expectedOptions.add(ReadingProgramLabelJobParams.IncludeOptions.LEXILE_MEASURE);
		// Lexile maps to LEXILE_MEASURE alone, mirroring the Accelerated Reader case.
		assertEquals(expectedOptions, form.getIncludeOptions());
	}
	
	public void testSetReadingProgramDefaultIncludeOptions_AcceleratedReader_existingIncludeOptions() {
		ReadingProgramLabelForm form = new ReadingProgramLabelForm();
		form.setReadingProgramChanged(true);
		form.setReadingProgram(ReadingProgramLabelJobParams.ReadingProgram.ACCELERATED_READER.toString());
		// All three include flags are turned on before the call; the expectation is that the
		// defaults replace them rather than add to them, leaving only AR_INTEREST_LEVEL.
		form.setIncludeArInterestLevel(true);
		form.setIncludeLexileMeasure(true);
		form.setIncludeQuizNumber(true);
		
		// call method to test
		form.setReadingProgramDefaultIncludeOptions();
		
		Set<ReadingProgramLabelJobParams.IncludeOptions> expectedOptions = new HashSet<>();
		expectedOptions.add(ReadingProgramLabelJobParams.IncludeOptions.AR_INTEREST_LEVEL);
		assertEquals(expectedOptions, form.getIncludeOptions());
	}
	
	/**
	 * Tests that changing the reading program to Reading Counts clears the
	 * existing include options.
	 */
	public void testSetReadingProgramDefaultIncludeOptions_ReadingCounts_existingIncludeOptions() {
		ReadingProgramLabelForm form = new ReadingProgramLabelForm();
		form.setReadingProgramChanged(true);
		form.setReadingProgram(ReadingProgramLabelJobParams.ReadingProgram.READING_COUNTS.toString());
		form.setIncludeArInterestLevel(true);
		form.setIncludeLexileMeasure(true);
		form.setIncludeQuizNumber(true);
		
		// call method to test
		form.setReadingProgramDefaultIncludeOptions();
		
		Set<ReadingProgramLabelJobParams.IncludeOptions> expectedOptions = new HashSet<>();
		// An empty expected set means Reading Counts gets no default options and loses the three
		// set above.
		assertEquals(expectedOptions, form.getIncludeOptions());
	}
	
	public static Test suite() {
		String testType = System.getProperty("test_type");
		// Fall back to the class's specific test methods when a test type is set
		// or the suite is empty.
		TestSuite newSuite = new TestSuite();
		// The new suite is empty, so this fallback always runs.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(ReadingProgramLabelFormTest.class);
		}
		// Returned without a setup wrapper; each test builds its own form and, where needed, its
		// own request mock.
		return newSuite;
	}
}
