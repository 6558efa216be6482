package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.ReplaceString1WithString2AtEndOfLastSubfield;

import junit.framework.TestCase;

/** ISBD punctuation rules and the objectors that stop them. */
public class MarcPunctuationRulesTest extends TestCase {

    private static SubfieldTag tag(int number, char ind1, char ind2, String... codesAndData) {
        SubfieldTag t = new BibMarc().createSubfieldTag(number, ind1, ind2);
        for (int i = 0; i < codesAndData.length; i += 2) {
            t.addSubfield(new Subfield(codesAndData[i].charAt(0), codesAndData[i + 1]));
        }
        return t;
    }

    public void testPublicationMarksGoBeforeTheNextSubfield() {
        SubfieldTag t = tag(260, ' ', ' ', "a", "New York,", "b", "Harcourt", "c", "1987");
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(t);
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(t);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(t);
        assertEquals("New York : Harcourt, 1987.", t.getTagData());

        t = tag(260, ' ', ' ', "a", "Washington, D.C.", "b", "Little");
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(t);
        assertEquals("Washington, D.C.", t.getSubfieldData('a'));
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(t);
        assertEquals("an initial keeps its period", "Washington, D.C. : Little", t.getTagData());
    }

    public void testObjectorsLookAtThePreviousSubfieldAndTheIndicators() {
        SubfieldTag t = tag(100, '1', ' ', "a", "Smith, John,", "d", "1950-", "e", "author");
        AddStringToPreviousSubfield.SUBFIELD_E_AND_COMMA_UNLESS_D_ENDING_HYPHEN.punctuate(t);
        assertEquals("1950-", t.getSubfieldData('d'));

        t = tag(505, '0', '0', "t", "One", "g", "pt. 1", "t", "Two", "2", "local");
        AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T.punctuate(t);
        assertEquals("pt. 1 --", t.getSubfieldData('g'));
        t.setSecondIndicator(' ');
        t.getSubfield('g').setData("pt. 1");
        AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T.punctuate(t);
        assertEquals("pt. 1", t.getSubfieldData('g'));
        t = tag(505, '0', ' ', "a", "One --");
        ReplaceString1WithString2AtEndOfLastSubfield.SPACE_HYPHEN_HYPHEN_WITH_PERIOD_UNLESS_IND1_IS_ONE.punctuate(t);
        assertEquals("One.", t.getSubfieldData('a'));

        t = tag(600, '1', '7', "a", "Lincoln, Abraham.", "v", "Juvenile", "2", "sears");
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(t);
        assertEquals("the control subfield takes no mark", "Juvenile.", t.getSubfieldData('v'));
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(t);
        assertEquals("Lincoln, Abraham", t.getSubfieldData('a'));
    }

    public void testEnclosingKeepsTheEndingOutside() {
        SubfieldTag t = tag(245, '0', '0', "a", "Snow White", "h", "videorecording :", "b", "a tale");
        EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(t);
        assertEquals("[videorecording] :", t.getSubfieldData('h'));
        EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(t);
        assertEquals("already enclosed", "[videorecording] :", t.getSubfieldData('h'));
        t.getSubfield('h').setData("sound recording =");
        EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(t);
        assertEquals("sound recording =", t.getSubfieldData('h'));
    }

    public void testEachTagPunctuatesItself() {
        SubfieldTag t = tag(245, '1', '0', "a", "Snow White,", "h", "videorecording.", "b", "a tale", "c", "  by J. Grimm", "5", "");
        assertTrue(t instanceof BibSubfieldTag245);
        t.punctuateMe();
        assertEquals("empty subfields go", 4, t.getAllSubfields().size());
        assertEquals("Snow White [videorecording] : a tale / by J. Grimm.", t.getTagData());

        t = tag(100, '1', ' ', "a", "Crichton, Michael", "d", "1942-", "e", "author");
        t.punctuateMe();
        assertEquals("an open date keeps its hyphen", "Crichton, Michael, 1942- author.", t.getTagData());

        SubfieldTag note = tag(500, ' ', ' ', "a", "\"First published 1953.\".");
        note.punctuateMe();
        assertEquals("\"First published 1953.\"", note.getTagData());
        assertFalse(note.equals(tag(500, ' ', ' ', "a", "\"First published 1953.\".")));
    }
}
