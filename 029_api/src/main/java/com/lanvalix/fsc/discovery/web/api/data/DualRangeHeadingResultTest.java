/*
 * Checks that a DualRangeHeadingResult built from two RangeHeadingResult objects keeps them in the
 * given index order, and that each range reports the minimum, maximum and per-value counts
 * expected for the data fed into a limiter. Each test fills one limiter (AR, RC or Lexile), builds
 * a RangeHeadingResult from each of its two range getters, wraps both with a titles array, and
 * then asserts on index 0 and index 1 of getResultRanges. The Lexile tests also cover one repeated
 * value and a limiter with one of its two value lists left empty. The tests share no state.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterAR;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterLexile;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterRC;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Extending Assert lets the tests call assertEquals without a class prefix.
 */
public class DualRangeHeadingResultTest extends Assert
{
	@Before
	public void beforeEach()
	{
	}
	
	@After
	public void afterEach()
	{
	}
	
	@Test
	public void testDualRangeHeadingResultCreatedfromVopacLimiterAR()
	{
		// Five points are added, with 22 given twice, so the points range should hold four
		// distinct values and a count of 2 for the last one; the six reading levels are all
		// distinct.
		VopacLimiterAR obj = new VopacLimiterAR();
		obj.addPoint(2L);
		obj.addPoint(6L);
		obj.addPoint(12L);
		obj.addPoint(22L);
		obj.addPoint(22L);
		obj.addReadingLevel(3L);
		obj.addReadingLevel(5L);
		obj.addReadingLevel(7L);
		obj.addReadingLevel(9L);
		obj.addReadingLevel(11L);
		obj.addReadingLevel(13L);
		
		String[] titles = {"AR_Level", "Points"};
		// Index 0 holds the reading-level range and index 1 the points range, matching the order
		// of the titles; every assertion below relies on this order.
		RangeHeadingResult[] rArray = {
				new RangeHeadingResult(obj.getReadingLevelRange()),
				new RangeHeadingResult(obj.getPointsRange())
				};
		DualRangeHeadingResult rslt = new DualRangeHeadingResult(titles, rArray);

		// The assertions expect the stored raw values to be shown at a tenth of their size: the
		// raw point 22 is expected as "2.2" and 2 as "0.2", and raw levels 13 and 3 as "1.3" and
		// "0.3".
		assertEquals("Points maximim", "2.2", rslt.getResultRanges()[1].getMaximum());
		assertEquals("Points minimim", "0.2", rslt.getResultRanges()[1].getMinimum());
		assertEquals("Level maximim", "1.3", rslt.getResultRanges()[0].getMaximum());
		assertEquals("Level minimim", "0.3", rslt.getResultRanges()[0].getMinimum());

		// Sizes are read back through the wrapper, not from the limiter, so they also confirm that
		// the right range sits at each index.
		int pointSize = rslt.getResultRanges()[1].getLevelsRange().size();
		int rangeSize = rslt.getResultRanges()[0].getLevelsRange().size();

		assertEquals("Length of Points Array", 4, pointSize);
		assertEquals("Length of Levels Array", 6, rangeSize);
		
		
		// getValue is the number of occurrences and getIndex is the displayed level, both as
		// strings.
		assertEquals("Points levelsRange[0] has proper values : value", "1", rslt.getResultRanges()[1].getLevelsRange().get(0).getValue());
		assertEquals("Points levelsRange[0] has proper values : index", "0.2", rslt.getResultRanges()[1].getLevelsRange().get(0).getIndex());

		// The last points entry is the raw value 22, which was added twice, so its count is "2"
		// while the first entry, raw 2, counts "1".
		assertEquals("Points levelsRange[last] has proper values : value", "2", rslt.getResultRanges()[1].getLevelsRange().get(pointSize-1).getValue());
		assertEquals("Points levelsRange[last] has proper values : index", "2.2", rslt.getResultRanges()[1].getLevelsRange().get(pointSize-1).getIndex());
		
		assertEquals("Level levelsRange[0] has proper values : value", "1", rslt.getResultRanges()[0].getLevelsRange().get(0).getValue());
		assertEquals("Level levelsRange[0] has proper values : index", "0.3", rslt.getResultRanges()[0].getLevelsRange().get(0).getIndex());

		// The highest level, raw 13, was added once; its expected index "1.3" matches the maximum
		// checked above.
		assertEquals("Level levelsRange[last] has proper values : value", "1", rslt.getResultRanges()[0].getLevelsRange().get(rangeSize-1).getValue());
		assertEquals("Level levelsRange[last] has proper values : index", "1.3", rslt.getResultRanges()[0].getLevelsRange().get(rangeSize-1).getIndex());
	}
	
	@Test
	public void testDualRangeHeadingResultCreatedfromVopacLimiterRC()
	{
		// Same inputs and expectations as the AR test; the RC limiter is expected to scale and
		// count points and levels exactly as the AR limiter does.
		VopacLimiterRC obj = new VopacLimiterRC();
		obj.addPoint(2L);
		obj.addPoint(6L);
		obj.addPoint(12L);
		obj.addPoint(22L);
		obj.addPoint(22L);
		obj.addReadingLevel(3L);
		obj.addReadingLevel(5L);
		obj.addReadingLevel(7L);
		obj.addReadingLevel(9L);
		obj.addReadingLevel(11L);
		obj.addReadingLevel(13L);
		
		String[] titles = {"RC_Level", "Points"};
		RangeHeadingResult[] rArray = {
				new RangeHeadingResult(obj.getReadingLevelRange()),
				new RangeHeadingResult(obj.getPointsRange())
				};
		DualRangeHeadingResult rslt = new DualRangeHeadingResult(titles, rArray);

		// As in the AR case, raw points 2 and 22 are expected as "0.2" and "2.2", and raw levels 3
		// and 13 as "0.3" and "1.3".
		assertEquals("Points maximim", "2.2", rslt.getResultRanges()[1].getMaximum());
		assertEquals("Points minimim", "0.2", rslt.getResultRanges()[1].getMinimum());
		assertEquals("Level maximim", "1.3", rslt.getResultRanges()[0].getMaximum());
		assertEquals("Level minimim", "0.3", rslt.getResultRanges()[0].getMinimum());

		int pointSize = rslt.getResultRanges()[1].getLevelsRange().size();
		int rangeSize = rslt.getResultRanges()[0].getLevelsRange().size();

		assertEquals("Length of Points Array", 4, pointSize);
		assertEquals("Length of Levels Array", 6, rangeSize);
		
		
		// Only the duplicate raw point 22 has a count above 1, so the last points entry is the
		// only one expected to show "2".
		assertEquals("Points levelsRange[0] has proper values : value", "1", rslt.getResultRanges()[1].getLevelsRange().get(0).getValue());
		assertEquals("Points levelsRange[0] has proper values : index", "0.2", rslt.getResultRanges()[1].getLevelsRange().get(0).getIndex());

		assertEquals("Points levelsRange[last] has proper values : value", "2", rslt.getResultRanges()[1].getLevelsRange().get(pointSize-1).getValue());
		assertEquals("Points levelsRange[last] has proper values : index", "2.2", rslt.getResultRanges()[1].getLevelsRange().get(pointSize-1).getIndex());
		
		assertEquals("Level levelsRange[0] has proper values : value", "1", rslt.getResultRanges()[0].getLevelsRange().get(0).getValue());
		assertEquals("Level levelsRange[0] has proper values : index", "0.3", rslt.getResultRanges()[0].getLevelsRange().get(0).getIndex());

		assertEquals("Level levelsRange[last] has proper values : value", "1", rslt.getResultRanges()[0].getLevelsRange().get(rangeSize-1).getValue());
		assertEquals("Level levelsRange[last] has proper values : index", "1.3", rslt.getResultRanges()[0].getLevelsRange().get(rangeSize-1).getIndex());
	}
	
	@Test
	public void testDualRangeHeadingResultCreatedfromVopacLimiterLexile()
	{
		// Seven codes are added, one per position 0 to 6 of MarcHelper.lexileCodes, and seven
		// measures, three of them 300; codes give index 0 and measures index 1.
		VopacLimiterLexile obj = new VopacLimiterLexile();
		obj.addCode(MarcHelper.lexileCodes[0]);
		obj.addCode(MarcHelper.lexileCodes[1]);
		obj.addCode(MarcHelper.lexileCodes[2]);
		obj.addCode(MarcHelper.lexileCodes[3]);
		obj.addCode(MarcHelper.lexileCodes[4]);
		obj.addCode(MarcHelper.lexileCodes[5]);
		obj.addCode(MarcHelper.lexileCodes[6]);
		obj.addMeasure(300);
		obj.addMeasure(300);
		obj.addMeasure(300);
		obj.addMeasure(500);
		obj.addMeasure(600);
		obj.addMeasure(700);
		obj.addMeasure(800);
		
		String[] titles = {"Code", "Measure"};
		RangeHeadingResult[] rArray = {
				new RangeHeadingResult(obj.getCodeRange()),
				new RangeHeadingResult(obj.getMeasureRange())
				};
		
		DualRangeHeadingResult rslt = new DualRangeHeadingResult(titles, rArray);

		// Unlike AR and RC points, measures are expected unscaled: 300 and 800 come back as "300"
		// and "800".
		assertEquals("Measure maximim", "800", rslt.getResultRanges()[1].getMaximum());
		assertEquals("Measure minimim", "300", rslt.getResultRanges()[1].getMinimum());
		// The expected minimum is lexileCodes[1] and the maximum lexileCodes[2], so the code range
		// is not ordered by position in that array; a change to that ordering would change these
		// expectations.
		assertEquals("Code maximim", MarcHelper.lexileCodes[2], rslt.getResultRanges()[0].getMaximum());
		assertEquals("Code minimim", MarcHelper.lexileCodes[1], rslt.getResultRanges()[0].getMinimum());

		int pointSize = rslt.getResultRanges()[1].getLevelsRange().size();
		int rangeSize = rslt.getResultRanges()[0].getLevelsRange().size();

		// Measures collapse to five entries because the three 300s share one, while the seven
		// codes stay seven entries, each with a count of 1.
		assertEquals("Length of Measure Array", 5, pointSize);
		assertEquals("Length of Codes Array", 7, rangeSize);
		
		
		// The first measure entry is 300, added three times, so its count is "3"; the last, 800,
		// was added once.
		assertEquals("Measure levelsRange[0] has proper values : value", "3", rslt.getResultRanges()[1].getLevelsRange().get(0).getValue());
		assertEquals("Measure levelsRange[0] has proper values : index", "300", rslt.getResultRanges()[1].getLevelsRange().get(0).getIndex());

		assertEquals("Measure levelsRange[last] has proper values : value", "1", rslt.getResultRanges()[1].getLevelsRange().get(pointSize-1).getValue());
		assertEquals("Measure levelsRange[last] has proper values : index", "800", rslt.getResultRanges()[1].getLevelsRange().get(pointSize-1).getIndex());
		
		// The first and last code entries match the minimum and maximum checked above,
		// lexileCodes[1] and lexileCodes[2].
		assertEquals("Code levelsRange[0] has proper values : value", "1", rslt.getResultRanges()[0].getLevelsRange().get(0).getValue());
		assertEquals("Code levelsRange[0] has proper values : index", MarcHelper.lexileCodes[1], rslt.getResultRanges()[0].getLevelsRange().get(0).getIndex());

		assertEquals("Code levelsRange[last] has proper values : value", "1", rslt.getResultRanges()[0].getLevelsRange().get(rangeSize-1).getValue());
		assertEquals("Code levelsRange[last] has proper values : index", MarcHelper.lexileCodes[2], rslt.getResultRanges()[0].getLevelsRange().get(rangeSize-1).getIndex());
	}
	@Test
	public void testDualRangeHeadingResultCreatedfromVopacLimiterLexile_MaxEqualsMin()
	{
		// Every input repeats one value three times, so each range should have exactly one entry,
		// and its minimum and maximum should both be that value.
		VopacLimiterLexile obj = new VopacLimiterLexile();
		obj.addCode(MarcHelper.lexileCodes[0]);
		obj.addCode(MarcHelper.lexileCodes[0]);
		obj.addCode(MarcHelper.lexileCodes[0]);
		obj.addMeasure(300);
		obj.addMeasure(300);
		obj.addMeasure(300);
		
		String[] titles = {"Code", "Measure"};
		RangeHeadingResult[] rArray = {
				new RangeHeadingResult(obj.getCodeRange()),
				new RangeHeadingResult(obj.getMeasureRange())
				};
		
		DualRangeHeadingResult rslt = new DualRangeHeadingResult(titles, rArray);

		assertEquals("Measure maximim", "300", rslt.getResultRanges()[1].getMaximum());
		assertEquals("Measure minimim", "300", rslt.getResultRanges()[1].getMinimum());
		assertEquals("Code maximim", MarcHelper.lexileCodes[0], rslt.getResultRanges()[0].getMaximum());
		assertEquals("Code minimim", MarcHelper.lexileCodes[0], rslt.getResultRanges()[0].getMinimum());

		int pointSize = rslt.getResultRanges()[1].getLevelsRange().size();
		int rangeSize = rslt.getResultRanges()[0].getLevelsRange().size();

		// A single distinct value gives one entry per range, so the first and last entries below
		// are the same entry, each with a count of "3".
		assertEquals("Length of Measure Array", 1, pointSize);
		assertEquals("Length of Codes Array", 1, rangeSize);
		
		
		assertEquals("Measure levelsRange[0] has proper values : value", "3", rslt.getResultRanges()[1].getLevelsRange().get(0).getValue());
		assertEquals("Measure levelsRange[0] has proper values : index", "300", rslt.getResultRanges()[1].getLevelsRange().get(0).getIndex());

		assertEquals("Measure levelsRange[last] has proper values : value", "3", rslt.getResultRanges()[1].getLevelsRange().get(pointSize-1).getValue());
		assertEquals("Measure levelsRange[last] has proper values : index", "300", rslt.getResultRanges()[1].getLevelsRange().get(pointSize-1).getIndex());
		
		assertEquals("Code levelsRange[0] has proper values : value", "3", rslt.getResultRanges()[0].getLevelsRange().get(0).getValue());
		assertEquals("Code levelsRange[0] has proper values : index", MarcHelper.lexileCodes[0], rslt.getResultRanges()[0].getLevelsRange().get(0).getIndex());

		assertEquals("Code levelsRange[last] has proper values : value", "3", rslt.getResultRanges()[0].getLevelsRange().get(rangeSize-1).getValue());
		assertEquals("Code levelsRange[last] has proper values : index", MarcHelper.lexileCodes[0], rslt.getResultRanges()[0].getLevelsRange().get(rangeSize-1).getIndex());
	}
	
	@Test
	public void testDualRangeHeadingResultCreatedfromVopacLimiterLexile_NoCodes()
	{
		// No codes are added, so the code range at index 0 is built from a limiter with an empty
		// code list.
		VopacLimiterLexile obj = new VopacLimiterLexile();
		obj.addMeasure(300);
		obj.addMeasure(300);
		obj.addMeasure(300);
		
		String[] titles = {"Code", "Measure"};
		RangeHeadingResult[] rArray = {
				new RangeHeadingResult(obj.getCodeRange()),
				new RangeHeadingResult(obj.getMeasureRange())
				};
		
		DualRangeHeadingResult rslt = new DualRangeHeadingResult(titles, rArray);

		assertEquals("Measure maximim", "300", rslt.getResultRanges()[1].getMaximum());
		assertEquals("Measure minimim", "300", rslt.getResultRanges()[1].getMinimum());
		// With no codes, the expected minimum and maximum are the four-character string "null",
		// not a Java null, and the code list is empty.
		assertEquals("Code maximim", "null", rslt.getResultRanges()[0].getMaximum());
		assertEquals("Code minimim", "null", rslt.getResultRanges()[0].getMinimum());

		// Here pointSize is read from index 0, the empty code range, and rangeSize from index 1,
		// the single-entry measure range, so the messages on the next two assertions describe the
		// other range.
		int pointSize = rslt.getResultRanges()[0].getLevelsRange().size();
		int rangeSize = rslt.getResultRanges()[1].getLevelsRange().size();

		assertEquals("Length of Measure Array", 0, pointSize);
		assertEquals("Length of Codes Array", 1, rangeSize);
		
		
		// Only the measure range is checked here because the code range has no entries to read.
		assertEquals("Measure levelsRange[0] has proper values : value", "3", rslt.getResultRanges()[1].getLevelsRange().get(0).getValue());
		assertEquals("Measure levelsRange[0] has proper values : index", "300", rslt.getResultRanges()[1].getLevelsRange().get(0).getIndex());

		// rangeSize is 1, so rangeSize-1 is 0 and this reads the same single measure entry again.
		assertEquals("Measure levelsRange[last] has proper values : value", "3", rslt.getResultRanges()[1].getLevelsRange().get(rangeSize-1).getValue());
		assertEquals("Measure levelsRange[last] has proper values : index", "300", rslt.getResultRanges()[1].getLevelsRange().get(rangeSize-1).getIndex());
		
	}
	
	@Test
	public void testDualRangeHeadingResultCreatedfromVopacLimiterLexile_NoMeasures()
	{
		// No measures are added, so index 1 is built from an empty measure list; the codes match
		// the first Lexile test.
		VopacLimiterLexile obj = new VopacLimiterLexile();
		obj.addCode(MarcHelper.lexileCodes[0]);
		obj.addCode(MarcHelper.lexileCodes[1]);
		obj.addCode(MarcHelper.lexileCodes[2]);
		obj.addCode(MarcHelper.lexileCodes[3]);
		obj.addCode(MarcHelper.lexileCodes[4]);
		obj.addCode(MarcHelper.lexileCodes[5]);
		obj.addCode(MarcHelper.lexileCodes[6]);
		
		String[] titles = {"Code", "Measure"};
		RangeHeadingResult[] rArray = {
				new RangeHeadingResult(obj.getCodeRange()),
				new RangeHeadingResult(obj.getMeasureRange())
				};
		
		DualRangeHeadingResult rslt = new DualRangeHeadingResult(titles, rArray);

		// The code range is expected exactly as in the first Lexile test, and the empty measure
		// range reports the string "null" for both bounds.
		assertEquals("Code maximim", MarcHelper.lexileCodes[2], rslt.getResultRanges()[0].getMaximum());
		assertEquals("Code minimim", MarcHelper.lexileCodes[1], rslt.getResultRanges()[0].getMinimum());
		assertEquals("Measure maximim", "null", rslt.getResultRanges()[1].getMaximum());
		assertEquals("Measure minimim", "null", rslt.getResultRanges()[1].getMinimum());

		// pointSize comes from index 0, the seven-entry code range, and rangeSize from index 1,
		// the empty measure range; the assertion messages name the other range.
		int pointSize = rslt.getResultRanges()[0].getLevelsRange().size();
		int rangeSize = rslt.getResultRanges()[1].getLevelsRange().size();

		assertEquals("Length of Measure Array", 7, pointSize);
		assertEquals("Length of Codes Array", 0, rangeSize);
		
		
		// These read index 0, the code range, despite the "Measure" messages; its first and last
		// entries are lexileCodes[1] and lexileCodes[2], each with a count of "1".
		assertEquals("Measure levelsRange[0] has proper values : value", "1", rslt.getResultRanges()[0].getLevelsRange().get(0).getValue());
		assertEquals("Measure levelsRange[0] has proper values : index", MarcHelper.lexileCodes[1], rslt.getResultRanges()[0].getLevelsRange().get(0).getIndex());

		assertEquals("Measure levelsRange[last] has proper values : value", "1", rslt.getResultRanges()[0].getLevelsRange().get(pointSize-1).getValue());
		assertEquals("Measure levelsRange[last] has proper values : index", MarcHelper.lexileCodes[2], rslt.getResultRanges()[0].getLevelsRange().get(pointSize-1).getIndex());
	}
}
