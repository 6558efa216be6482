/*
 * JUnit 3 tests that pin down how CrissCrossList scores candidate phrases against upper-case text
 * records, using only its public calls and the weights those calls produce. Most tests add
 * CrissCrossElement phrases, feed one or more records to populateWeight and then read each
 * element's weight or the element picked by getBestElement. Two tests call the helpers
 * getWordOffset and calculateWeight directly, so the expected numbers for word positions and gap
 * penalties are fixed here. Weights build up across populateWeight calls, so each test starts from
 * a fresh list, and one test resets a weight by hand before scoring again.
 */
package com.lanvalix.fsc.lucenehelper;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CrissCrossListTest extends TestCase {
    /**
     * JUnit 3 uses the string given to TestCase as the name of the test method to run, so a runner
     * building the suite by reflection passes each test method's name here.
     */
    public CrissCrossListTest(String data) {
        super(data);
    }
    
    /**
     * Matching ignores case here, since the lower-case phrase "two words" is expected to score
     * against upper-case text. The two words sit next to each other at offsets 0 and 1, which
     * earns the full weight of 10.
     */
    public void testPopulateWeight() throws Exception {
        CrissCrossList list = new CrissCrossList();
        list.addElement(new CrissCrossElement("two words"));
        list.populateWeight("TWO WORDS ARE HERE", 1.0f);
        assertEquals(10, list.get(0).getWeight());
        
        // Weights add up across populateWeight calls, so without this reset the second assertion
        // would see 10 + 9 = 19 instead of 9.
        list.get(0).setWeight(0);
        // now the words are separated by another word
        list.populateWeight("TWO SPLIT WORDS ARE HERE", 1.0f);
        // With SPLIT in between, the words fall at offsets 0 and 2, a gap of one extra word, and
        // the weight drops by one from 10 to 9.
        assertEquals(9, list.get(0).getWeight());
    }
    
    public void testGetWordOffset() throws Exception {
        CrissCrossList list = new CrissCrossList();

        // Matching is by whole word, so "JEFFY" does not count as "JEFF" and a miss gives -1.
        assertEquals(-1, list.getWordOffset(new String[] {"JEFFY", "COKE"}, "JEFF"));
        assertEquals(0, list.getWordOffset(new String[] {"JEFF", "COKE"}, "JEFF"));
        assertEquals(1, list.getWordOffset(new String[] {"JEFF", "WEED"}, "WEED"));
        // When a word appears more than once, the first offset is returned.
        assertEquals(0, list.getWordOffset(new String[] {"JEFF", "WEED", "JEFF"}, "JEFF"));
    }

    public void testPopulateWeight_NoResult() throws Exception {
        CrissCrossList list = new CrissCrossList();
        list.addElement(new CrissCrossElement("NO WORDS FOUND"));
        // None of the three words occurs in "RED BARN", so the element keeps its starting weight
        // of 0.
        list.populateWeight("RED BARN", 1.0f);
        CrissCrossElement c = list.get(0);
        assertEquals(0, c.getWeight());
    }
    
    public void testPopulateWeightComposite() throws Exception {
        CrissCrossList list = new CrissCrossList();
        CrissCrossElement elem1 = new CrissCrossElement("two words");
        CrissCrossElement elem2 = new CrissCrossElement("more words");
        list.addElement(elem1);
        list.addElement(elem2);
        // First record: elem1 matches TWO and WORDS at offsets 0 and 1 for 10, while elem2 has no
        // MORE to match.
        list.populateWeight("TWO WORDS ARE HERE", 1.0f);
        // Second record: elem1 finds TWO at 0 and WORDS at 2 for 9, making 19 in total, and elem2
        // finds MORE at 1 and WORDS at 2 for 10. The higher sum makes elem1 the best element.
        list.populateWeight("TWO MORE WORDS ARE HERE", 1.0f);
        CrissCrossElement testElement = list.getBestElement();
        assertNotNull(testElement);
        assertEquals(19, testElement.getWeight());
        assertEquals(elem1, testElement);
        assertEquals(10, elem2.getWeight());
    }

    public void testPopulateWeight_SameElementForCrissCross() throws Exception {
        CrissCrossList list = new CrissCrossList();
        CrissCrossElement elem1 = new CrissCrossElement("napolean bonaparte");
        // Repeating one word must not let a single BONAPARTE in the text count as both of elem2's
        // words, so elem1, which matches two different words, is expected to win.
        CrissCrossElement elem2 = new CrissCrossElement("bonaparte bonaparte");
        list.addElement(elem1);
        list.addElement(elem2);
        list.populateWeight("NAPOLEAN BONAPARTE", 1.0f);
        CrissCrossElement testElement = list.getBestElement();
        assertNotNull(testElement);
        assertEquals(elem1, testElement);
    }

    public void testPopulateWeight_OneMatchAtStartOfDataWins() throws Exception {
        CrissCrossList list = new CrissCrossList();
        CrissCrossElement elem1 = new CrissCrossElement("george");
        // "george" appears nowhere in the record, while "gorge" matches its first word, so the
        // one-word phrase that matches is expected to be chosen.
        CrissCrossElement elem2 = new CrissCrossElement("gorge");
        list.addElement(elem1);
        list.addElement(elem2);
        list.populateWeight("GORGE THE FORGE MAKES PORRIDGE", 1.0f);
        CrissCrossElement testElement = list.getBestElement();
        assertNotNull(testElement);
        assertEquals("gorge", testElement.getData());
    }


    public void testPopulateWeight_RealData() throws Exception {
        CrissCrossList list = new CrissCrossList();
        CrissCrossElement elem1 = new CrissCrossElement("adventure jumpstart");
        CrissCrossElement elem2 = new CrissCrossElement("adventures jumpstart");
        CrissCrossElement elem3 = new CrissCrossElement("adventures start");
        list.addElement(elem1);
        list.addElement(elem2);
        list.addElement(elem3);
        // Each call adds to the running weights of all three elements, so the result depends on
        // the whole sequence of records that follow.
        list.populateWeight("JUMPSTART ADVENTURES 3RD GRADE MYSTERY MOUNTAIN JUMP START ADVENTURES THIRD GRADE MYSTERY MOUNTAIN KNOWLEDGELAND KNOWLEDGE ADVENTURE INC KNOWLEDGE ADVENTURE INC MATHEMATICS JUVENILE SOFTWARE LANGUAGE ARTS JUVENILE SOFTWARE SCIENCE JUVENILE SOFTWARE HISTORY JUVENILE SOFTWARE ART HISTORY JUVENILE SOFTWARE INTERACTIVE MULTIMEDIA JUMPSTART ELEMENTARY LEARNING SYSTEM TITLE FROM DISC LABEL BOOKLET CONTAINS INSTALLATION INSTRUCTIONS WITH ACCOMPANYING INTERNET ACCESS DISC KNOWLEDGELAND COMBINES THIRD GRADE SUBJECTS INTO AN ADVENTURE GAME AT A MOUNTAIN MANSION WHERE THE GOAL IS TO RESCUE KIDNAPPED ROBOTS COVERS READING COMPREHENSION ARITHMETIC LOGIC EARTH SCIENCE PHYSICAL SCIENCE LIFE SCIENCE CONSTELLATION RECOGNITION HISTORY CULTURAL GEOGRAPHY ART HISTORY DRAWING MUSICAL COMPOSITION AND APPRECIATION OF FOLK CLASSICAL MUSIC AGES 7 TO 9 WINDOWS SYSTEMS REQUIREMENTS WINDOWS 95 31 OR 311 486SX33 PC OR HIGHER DOUBLESPEED CD ROM DRIVE 8MB RAM 9MB FREE ON HARD DRIVE SVGA 256 COLOR GRAPHIC ADAPTER MPC COMPATIBLE SOUND CARD MOUSE DOUBLE SPEED MACINTOSH SYSTEM REQUIREMENTS MACINTOSH SYSTEM 71 OR HIGHER 68040 OR POWERPC PROCESSOR DOUBLESPEED CD ROM DRIVE 9MB FREE ON HARD DRIVE 256COLOR GRAPHICS CAPABILITY 13 OR LARGER COLOR MONITOR DOUBLE SPEED 256 COLOR IBM 486 WINDOWS 95 31 311", 1.0f);
		list.populateWeight("JUMPSTART ADVENTURES 4TH GRADE HAUNTED ISLAND  EDUCATION ELEMENTARY JUMPSTART COMBINES THE SUBJECTS OF 4TH GRADE INTO THE ULTIMATE ADVENTURE GAME", 1.0f); 
		list.populateWeight("PECOS BILL THE ROUGHEST TOUGHEST BEST JENSEN PATSY MAHAN BEN BY PATSY A JENSEN ILLUSTRATED BY H BENTON MAHAN PECOS BILL LEGENDARY CHARACTER LEGENDS PECOS BILL LEGENDARY CHARACTER LEGENDS FOLKLORE UNITED STATES TALL TALES A TROLL FIRSTSTART TALL TALE FIRST START TROLL FIRSTSTART TALL TALE FIRST START RECOUNTS THE ADVENTURES OF THE GREAT COWBOY PECOS BILL", 1.0f); 
		list.populateWeight("JUMPSTART ADVENTURES 6TH GRADE KNOWLEDGE ADVENTURE INC KNOWLEDGE ADVENTURE INC EDUCATION ELEMENTARY SOFTWARE LANGUAGE ARTS JUVENILE SOFTWARE INTERACTIVE MULTIMEDIA  TITLE FROM DISC LABEL INSERT CONTAINS INSTALLATION INSTRUCTIONS PROVIDES ESSENTIAL SKILLS FOR SCHOOL AIMED AT SIXTH GRADE LEVEL GRAMMAR EQUATIONS GEOMETRY ANCIENT HISTORY BIOLOGY ENVIRONMENTAL SCIENCE INTEGRATED LEARNING PLACE VALUE EXPONENTS AND IDIOMATIC PHRASES AGES 10 TO 12", 1.0f); 
		list.populateWeight("JUMPSTART ADVENTURES 5TH GRADE KNOWLEDGE ADVENTURE INC EDUCATION ELEMENTARY SOFTWARE LANGUAGE ARTS JUVENILE SOFTWARE INTERACTIVE MULTIMEDIA  TITLE FROM DISC LABEL BOOKLET CONTAINS INSTALLATION INSTRUCTIONS PROVIDES ESSENTIAL SKILLS FOR SCHOOL AIMED AT FIFTH GRADE LEVEL US HISTORY LOGIC PROBLEM SOLVING DEDUCTIVE REASONING MAP READING EARTH SCIENCE GEOGRAPHY COMPOUND WORDS PREPOSITIONS AND MORE AGES 9 TO 11", 1.0f); 
		list.populateWeight("LIVING DANGEROUSLY AMERICAN WOMEN WHO RISKED THEIR LIVES FOR ADVENTURE RAPPAPORT DOREEN BY DOREEN RAPPAPORT WOMEN ADVENTURERS UNITED STATES ADVENTURE AND ADVENTURERS  SIX STORIES OF AMERICAN WOMEN WHO DEFIED SOCIAL CONVENTION TO UNDERTAKE DANGEROUS ADVENTURES", 1.0f); 
		list.populateWeight("THE JEDERA ADVENTURE ALEXANDER LLOYD LLOYD ALEXANDER ADVENTURE AND ADVENTURERS FICTION DESERTS FICTION MIDDLE EAST FICTION  THE FURTHER ADVENTURES OF VESPER HOLLY AND HER FAITHFUL GUARDIAN BRINNIE AS THEY TRAVEL TO THE REMOTE COUNTRY OF JEDERA WHERE THEY BRAVE MANY DANGERS TRYING TO RETURN A VALUABLE BOOK BORROWED MANY YEARS AGO BY VESPERS FATHER 75 58 5 8", 1.0f); 
		list.populateWeight("THE ADVENTURES OF HUCKLEBERRY FINN TWAIN MARK 18351910 1835 1910 MCKAY DONALD BY MARK TWAIN ILLUSTRATED BY DONALD MCKAY ADVENTURE AND ADVENTURERS FICTION MISSISSIPPI RIVER FICTION ILLUSTRATED JUNIOR LIBRARY WILSON MIDDLE JR HIGH CATALOG WILSON SENIOR HIGH CATALOG BOWKER BEST BKS ELEM BOWKER BEST BKS JR HIGH THE OUTRAGEOUS AND OFTEN DANGEROUS ADVENTURES OF HUCK FINN AND HIS FRIEND JIM AS THEY TRAVEL ON THE MISSISSIPPI RIVER 008012 BTSB 008 012", 1.0f); 
		list.populateWeight("YIKES IN SEVEN WILD ADVENTURES WHO WOULD YOU BE LESTER ALISON ALISON LESTER ADVENTURE AND ADVENTURERS FICTION STORIES IN RHYME  ORIGINALLY PUBLISHED IN AUSTRALIA IN 1993 BY ALLEN UNWINTP VERSO UNWIN TP SEVEN RHYMING ADVENTURES FROM A RAGING STORM AT SEA TO A TRANSYLVANIAN CASTLE EACH WITH A ZANY CAST OF EIGHT CHARACTERS", 1.0f); 
		list.populateWeight("JUMPSTART TYPING KNOWLEDGE ADVENTURE INC KNOWLEDGE ADVENTURE INC TYPEWRITING JUVENILE SOFTWARE KEYBOARDING INTERACTIVE MULTIMEDIA INTERACTIVE MULTIMEDIA JUMPSTART ELEMENTARY LEARNING SYSTEM TITLE FROM DISC LABEL BOOKLET CONTAINS INSTALLATION INSTRUCTIONS A COMPLETE TYPING PREPAREDNESS PROGRAM FOR GRADES 25 2 5 AGES 7 TO 10 WINDOWS SYSTEMS REQUIREMENTS WINDOWS 95 48666 PC OR PENTIUM 4X CD ROM DRIVE 16 MB RAM 5 MB FREE ON HARD DRIVE SVGA 640X480 256 COLOR GRAPHIC ADAPTER MPC COMPATIBLE SOUND CARD MOUSE MACINTOSH SYSTEM REQUIREMENTS MACINTOSH SYSTEM 71 68040 OR POWERPC PROCESSOR 4X CD ROM DRIVE 16 MB RAM 8 MB ON HARD DRIVE 14 COLOR MONITOR 256COLORS 256 COLORS IBM 486 WINDOWS 95 MAC 68040 SYSTEM 71", 1.0f); 

        // In these records "ADVENTURES" usually comes right after "JUMPSTART", and "START" shows
        // up mostly as a separate word, so the plural phrase is expected to outrank both
        // "adventure jumpstart" and "adventures start".
        CrissCrossElement testElement = list.getBestElement();
        assertNotNull(testElement);
        assertEquals("adventures jumpstart", testElement.getData());
    }

    public void testCalculateWeight() throws Exception {
        CrissCrossList list = new CrissCrossList();

        // The arrays hold word offsets in matching order. Offsets 2 and 3 are next to each other,
        // giving the full 10, and adding 4 keeps every step at one, so {2,3,4} also gives 10.
        assertEquals(10, list.calculateWeight(new int[] {2,3}));
        assertEquals(10, list.calculateWeight(new int[] {2,3,4}));
        // The step from 2 to 4 skips one word, so {2,4} loses one point and gives 9. In {2,4,5}
        // the step from 4 to 5 adds nothing more, so it also gives 9.
        assertEquals(9, list.calculateWeight(new int[] {2,4}));
        assertEquals(9, list.calculateWeight(new int[] {2,4,5}));
        // Both steps in {2,4,6} skip one word, for two lost points and a weight of 8.
        assertEquals(8, list.calculateWeight(new int[] {2,4,6}));
        // A very wide gap, 2 to 50, must give 0 rather than a negative weight.
        assertEquals(0, list.calculateWeight(new int[] {2,50}));
        // zero should never happen
        assertEquals("zero element array should have weight of 1", 1, list.calculateWeight(new int[] {2}));
    }

    

	/**
	 * Sets up log4j's basic console output at INFO level, then runs this class in the text runner.
	 * The "-noloading" flag tells the runner to load the test class without its reloading class
	 * loader.
	 */
	public static void main(String args[]) {
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		String[] testCaseName = { "-noloading", CrissCrossListTest.class.getName() };
		TestRunner.main(testCaseName);
	}

	/**
	 * A freshly built TestSuite holds no tests, so the check that follows always passes. The suite
	 * returned is then the one JUnit builds by reflection from every public test method in this
	 * class.
	 */
	public static Test suite() {
		TestSuite newSuite = null;
		newSuite = new TestSuite();
		if (newSuite == null || newSuite.countTestCases() == 0) {
			newSuite = new TestSuite(CrissCrossListTest.class);
		}
		return newSuite;
	}
    
}
