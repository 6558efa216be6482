/*
 * Checks that RangeHeadingResult, built from each of five limiter kinds (interest level, reading
 * level, publication year, pages and Fountas and Pinnell), reports the minimum and maximum as
 * strings and a levels range list of index and value pairs. Each kind gets one case with distinct
 * bounds and one with equal bounds. Distinct bounds expect two entries in bound order, and equal
 * bounds expect one. Every test builds its limiter, feeds it values, then constructs the result
 * once and only reads it afterward.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterFountasPinnell;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterInterestLevel;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterPages;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterPubYear;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterRange;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterReadingLevel;
import com.lanvalix.fsc.destiny.util.InterestGradeLevels;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Extending Assert lets the tests call assertEquals unqualified; each assertion's first argument
 * is only the failure message.
 */
public class RangeHeadingResultTest extends Assert {

	public RangeHeadingResultTest() {
	}

	/**
	 * Empty, as is the teardown below, so each test builds its own limiter and no state carries
	 * from one test to the next.
	 */
	@Before
	public void beforeEach() {
	}

	@After
	public void afterEach() {
	}

	/**
	 * For interest levels the constructor takes a null first argument plus the lowest and highest
	 * grade names, and levels are added as InterestGradeLevel objects.
	 */
	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterInterestLevel_Different_Min_Max() {
		VopacLimiterInterestLevel obj = new VopacLimiterInterestLevel(null, "K", "Professional");
		InterestGradeLevels.InterestGradeLevel igl = new InterestGradeLevels.InterestGradeLevel("K", new Long(2));
		InterestGradeLevels.InterestGradeLevel igl2 = new InterestGradeLevels.InterestGradeLevel("K", new Long(2));
		// The 17 given here is not what the test expects back: the Professional entry's expected
		// value is 1, one per addLevel call.
		InterestGradeLevels.InterestGradeLevel igl3 = new InterestGradeLevels.InterestGradeLevel("Professional", new Long(17));
		
		// K is added twice and Professional once; the expected values 2 and 1 match those counts,
		// so for this limiter the constructor bounds add nothing to them.
		obj.addLevel(igl);
		obj.addLevel(igl2);
		obj.addLevel(igl3);
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "Professional", rslt.getMaximum());
		assertEquals("result minimim", "K", rslt.getMinimum());
		// Two distinct grade names give two entries, with the minimum's entry first.
		assertEquals("Length of Array", 2, rslt.getLevelsRange().size());
		assertEquals("levelsRange[0] has proper values : value", "2", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "K", rslt.getLevelsRange().get(0).getIndex());
		assertEquals("levelsRange[1] has proper values : value", "1", rslt.getLevelsRange().get(1).getValue());
		assertEquals("levelsRange[1] has proper values : index", "Professional", rslt.getLevelsRange().get(1).getIndex());
	}
	
	/**
	 * With equal bounds and K added twice, the result should collapse to one K entry whose value
	 * stays 2.
	 */
	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterInterestLevel_Same_Min_Max() {
		VopacLimiterInterestLevel obj = new VopacLimiterInterestLevel(null, "K", "K");
		InterestGradeLevels.InterestGradeLevel igl = new InterestGradeLevels.InterestGradeLevel("K", new Long(2));
		InterestGradeLevels.InterestGradeLevel igl2 = new InterestGradeLevels.InterestGradeLevel("K", new Long(2));
		
		obj.addLevel(igl);
		obj.addLevel(igl2);
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "K", rslt.getMaximum());
		assertEquals("result minimim", "K", rslt.getMinimum());
		assertEquals("Length of Array", 1, rslt.getLevelsRange().size());
		assertEquals("levelsRange[0] has proper values : value", "2", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "K", rslt.getLevelsRange().get(0).getIndex());
	}

	
	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterReadingLevel_Different_Min_Max() {
		// Reading levels are Doubles, and the expected strings such as 3.4 and 12.5 keep the
		// decimal as written.
		VopacLimiterReadingLevel obj = new VopacLimiterReadingLevel(new Double(3.4), new Double(12.5));
		
		obj.addLevel(new Double(3.4));
		obj.addLevel(new Double(3.4));
		obj.addLevel(new Double(3.4));
		obj.addLevel(new Double(12.5));
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "12.5", rslt.getMaximum());
		assertEquals("result minimim", "3.4", rslt.getMinimum());
		assertEquals("Length of Array", 2, rslt.getLevelsRange().size());
		// The expected counts run one above the addLevel calls for each bound: 3.4 is added three
		// times and expects 4, and 12.5 once and expects 2, so these expectations count each
		// constructor bound once on top of the added values.
		assertEquals("levelsRange[0] has proper values : value", "4", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "3.4", rslt.getLevelsRange().get(0).getIndex());
		assertEquals("levelsRange[1] has proper values : value", "2", rslt.getLevelsRange().get(1).getValue());
		assertEquals("levelsRange[1] has proper values : index", "12.5", rslt.getLevelsRange().get(1).getIndex());
	}
	
	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterReadingLevel_Same_Min_Max() {
		VopacLimiterReadingLevel obj = new VopacLimiterReadingLevel(new Double(3.4), new Double(3.4));
		
		obj.addLevel(new Double(3.4));
		obj.addLevel(new Double(3.4));
		obj.addLevel(new Double(3.4));
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "3.4", rslt.getMaximum());
		assertEquals("result minimim", "3.4", rslt.getMinimum());
		assertEquals("Length of Array", 1, rslt.getLevelsRange().size());
		// With both bounds 3.4 the extra count applies twice: three addLevel calls plus two bounds
		// give the expected 5.
		assertEquals("levelsRange[0] has proper values : value", "5", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "3.4", rslt.getLevelsRange().get(0).getIndex());
	}
	
	
	
	/**
	 * Publication years follow the same counting as reading levels but are added with addYear and
	 * Integers.
	 */
	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterPubYear_Different_Min_Max() {
		VopacLimiterPubYear obj = new VopacLimiterPubYear(new Integer(1936), new Integer(2012));
		
		obj.addYear(new Integer(1936));
		obj.addYear(new Integer(1936));
		obj.addYear(new Integer(1936));
		obj.addYear(new Integer(2012));
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "2012", rslt.getMaximum());
		assertEquals("result minimim", "1936", rslt.getMinimum());
		assertEquals("Length of Array", 2, rslt.getLevelsRange().size());
		// 1936 added three times expects 4 and 2012 added once expects 2, one more than the adds
		// for each bound.
		assertEquals("levelsRange[0] has proper values : value", "4", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "1936", rslt.getLevelsRange().get(0).getIndex());
		assertEquals("levelsRange[1] has proper values : value", "2", rslt.getLevelsRange().get(1).getValue());
		assertEquals("levelsRange[1] has proper values : index", "2012", rslt.getLevelsRange().get(1).getIndex());
	}

	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterPubYear_Same_Min_Max() {
		VopacLimiterPubYear obj = new VopacLimiterPubYear(new Integer(1936), new Integer(1936));
		
		obj.addYear(new Integer(1936));
		obj.addYear(new Integer(1936));
		obj.addYear(new Integer(1936));
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "1936", rslt.getMaximum());
		assertEquals("result minimim", "1936", rslt.getMinimum());
		assertEquals("Length of Array", 1, rslt.getLevelsRange().size());
		// Three adds of 1936 with 1936 as both bounds expect 5, as in the reading level case.
		assertEquals("levelsRange[0] has proper values : value", "5", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "1936", rslt.getLevelsRange().get(0).getIndex());
	}

	
	/**
	 * Pages differ from the other kinds: the values go into a separate VopacLimiterRange built
	 * around the limiter, which is then attached with setRange before the result is built.
	 */
	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterPages_Different_Min_Max() {
		VopacLimiterPages obj = new VopacLimiterPages(new Integer(19), new Integer(2012));
		VopacLimiterRange<Integer> range = new VopacLimiterRange<Integer>(obj);
		range.add(new Integer(19));
		range.add(new Integer(19));
		range.add(new Integer(19));
		range.add(new Integer(19));
		range.add(new Integer(2012));
		obj.setRange(range);
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "2012", rslt.getMaximum());
		assertEquals("result minimim", "19", rslt.getMinimum());
		assertEquals("Length of Array", 2, rslt.getLevelsRange().size());
		// Here the expected counts equal the add calls (19 four times gives 4, 2012 once gives 1),
		// so the constructor bounds are not counted as they are for reading levels and years.
		assertEquals("levelsRange[0] has proper values : value", "4", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "19", rslt.getLevelsRange().get(0).getIndex());
		assertEquals("levelsRange[1] has proper values : value", "1", rslt.getLevelsRange().get(1).getValue());
		assertEquals("levelsRange[1] has proper values : index", "2012", rslt.getLevelsRange().get(1).getIndex());
	}

	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterPages_Same_Min_Max() {
		VopacLimiterPages obj = new VopacLimiterPages(new Integer(19), new Integer(19));
		VopacLimiterRange<Integer> range = new VopacLimiterRange<Integer>(obj);
		range.add(new Integer(19));
		range.add(new Integer(19));
		range.add(new Integer(19));
		range.add(new Integer(19));
		obj.setRange(range);
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "19", rslt.getMaximum());
		assertEquals("result minimim", "19", rslt.getMinimum());
		assertEquals("Length of Array", 1, rslt.getLevelsRange().size());
		// Four adds of 19 with 19 as both bounds still expect 4, unlike the 5 expected for years
		// and reading levels.
		assertEquals("levelsRange[0] has proper values : value", "4", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "19", rslt.getLevelsRange().get(0).getIndex());
	}

	/**
	 * Fountas and Pinnell levels are strings, so the constructor takes just the two bounds and
	 * addLevel takes a level name.
	 */
	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterVopacLimiterFountasPinnell_Different_Min_Max() {
		VopacLimiterFountasPinnell obj = new VopacLimiterFountasPinnell("A", "Z+");
		obj.addLevel("A");
		obj.addLevel("A");
		obj.addLevel("Z+");
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "Z+", rslt.getMaximum());
		assertEquals("result minimim", "A", rslt.getMinimum());
		assertEquals("Length of Array", 2, rslt.getLevelsRange().size());
		// A added twice expects 3 and Z+ once expects 2, the same extra count per bound as for
		// reading levels.
		assertEquals("levelsRange[0] has proper values : value", "3", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "A", rslt.getLevelsRange().get(0).getIndex());
		assertEquals("levelsRange[1] has proper values : value", "2", rslt.getLevelsRange().get(1).getValue());
		assertEquals("levelsRange[1] has proper values : index", "Z+", rslt.getLevelsRange().get(1).getIndex());
	}

	@Test
	public void testRangeHeadingResultCreatedfromVopacLimiterVopacLimiterFountasPinnell_Same_Min_Max() {
		VopacLimiterFountasPinnell obj = new VopacLimiterFountasPinnell("A", "A");
		obj.addLevel("A");
		obj.addLevel("A");
		
		RangeHeadingResult rslt = new RangeHeadingResult(obj);
		
		assertEquals("result maximim", "A", rslt.getMaximum());
		assertEquals("result minimim", "A", rslt.getMinimum());
		assertEquals("Length of Array", 1, rslt.getLevelsRange().size());
		// Two adds of A with A as both bounds expect 4: two adds plus two bounds.
		assertEquals("levelsRange[0] has proper values : value", "4", rslt.getLevelsRange().get(0).getValue());
		assertEquals("levelsRange[0] has proper values : index", "A", rslt.getLevelsRange().get(0).getIndex());
	}

}
