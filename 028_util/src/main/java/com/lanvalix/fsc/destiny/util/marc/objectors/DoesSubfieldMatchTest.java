/*
 * Unit tests for one DoesSubfieldMatch constant, checking through isObjectionable whether a
 * subfield string is flagged by its final character. Every call passes the same four leading
 * arguments ('a', ' ', ' ', 'd'), so only the trailing string changes from test to test. Positive
 * cases put each of '!', ':', ';', ')', '>', ']' and ',' at the end of three string shapes (the
 * mark alone, one token plus the mark, two space-separated tokens plus the mark) and expect true.
 * Negative cases use an empty string, a plain token, and strings that start with one of nine marks
 * but end in letters, and expect false. main and suite hand the class to the shared test machinery
 * inherited from DestinyTestCase.
 */
package com.lanvalix.fsc.destiny.util.marc.objectors;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test cases are public no-argument methods whose names start with test, as JUnit 3 expects; the
 * class declares no fields, so no state passes between cases and their run order does not affect
 * results.
 */
public class DoesSubfieldMatchTest extends DestinyTestCase {
	
	/**
	 * The string is the mark alone, so its last character is also its first; "!" has length 1 and
	 * index 0 holds '!', and the expected true shows that no text is needed before the mark.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_OnlyExclamationPoint() throws Exception {
		assertTrue("should: '!' only", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "!"));
	}
	
	/**
	 * One token in front of the mark: "aaa!" has length 4 and index 3 holds '!', so the letters
	 * before it must not stop the match.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TokenAndExclamationPoint() throws Exception {
		assertTrue("should: token and '!'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa!"));
	}
	
	/**
	 * An inner space does not change the outcome: "aaa bbb!" still ends in '!' at index 7, and the
	 * expected true shows that a space earlier in the string does not prevent a match.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TwoTokensAndExclamationPoint() throws Exception {
		assertTrue("should: two tokens and '!'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa bbb!"));
	}
	
	/**
	 * Second of seven groups, each with the same alone, one-token and two-token shapes; this group
	 * repeats the '!' checks with ':' as the final character.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_OnlyColon() throws Exception {
		assertTrue("should: ':' only", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ":"));
	}
	
	/**
	 * "aaa:" ends in ':' at index 3, the one-token form for the colon group.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TokenAndColon() throws Exception {
		assertTrue("should: token and ':'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa:"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TwoTokensAndColon() throws Exception {
		assertTrue("should: two tokens and ':'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa bbb:"));
	}
	
	/**
	 * Semicolon group; a single ";" must be flagged on its own, just like ':' and '!'.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_OnlySemicolon() throws Exception {
		assertTrue("should: ';' only", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ";"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TokenAndSemicolon() throws Exception {
		assertTrue("should: token and ';'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa;"));
	}
	
	/**
	 * Two tokens ending in ';': "aaa bbb;" has length 8 and index 7 holds ';'.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TwoTokensAndSemicolon() throws Exception {
		assertTrue("should: two tokens and ';'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa bbb;"));
	}
	
	/**
	 * Close-paren group; only ')' is tested here, no opening '(' appears anywhere in the string,
	 * so the expected true shows that no matching pair is needed.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_OnlyCloseParen() throws Exception {
		assertTrue("should: ')' only", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ")"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TokenAndCloseParen() throws Exception {
		assertTrue("should: token and ')'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa)"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TwoTokensAndCloseParen() throws Exception {
		assertTrue("should: two tokens and ')'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa bbb)"));
	}
	
	/**
	 * Greater-than group; as with ')', a lone '>' is flagged with no '<' anywhere in the string.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_OnlyGreaterThan() throws Exception {
		assertTrue("should: '>' only", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ">"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TokenAndGreaterThan() throws Exception {
		assertTrue("should: token and '>'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa>"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TwoTokensAndGreaterThan() throws Exception {
		assertTrue("should: two tokens and '>'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa bbb>"));
	}
	
	/**
	 * Close-square-bracket group; "]" alone has no opening '[' in front of it and is still
	 * expected to be flagged.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_OnlyCloseSquareBracket() throws Exception {
		assertTrue("should: ']' only", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "]"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TokenAndCloseSquareBracket() throws Exception {
		assertTrue("should: token and ']'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa]"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TwoTokensAndCloseSquareBracket() throws Exception {
		assertTrue("should: two tokens and ']'", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa bbb]"));
	}
	
	/**
	 * Comma group, the last of the seven positive groups; a lone "," must return true.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_OnlyComma() throws Exception {
		assertTrue("should: ',' only", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ","));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TokenAndComma() throws Exception {
		assertTrue("should: token and ','", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa,"));
	}
	
	/**
	 * Final positive case: "aaa bbb," ends in ',' at index 7, so the two-token form holds for the
	 * comma as for the other six marks.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_Yes_TwoTokensAndComma() throws Exception {
		assertTrue("should: two tokens and ','", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa bbb,"));
	}
	
	/**
	 * A string of length zero has no last character; the test passes only if isObjectionable
	 * returns false instead of throwing on empty input.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_EmptyString() throws Exception {
		assertFalse("should not: empty string", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ""));
	}
	
	/**
	 * The message lists nine marks, including '-' and '?'; "aaa" ends in 'a', which is none of
	 * them, so the result must be false.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_NoPunctMarkAtAll() throws Exception {
		assertFalse("should not: simple token with no '-' or '?' or '!' or ':' or ';' or ')' or '>' or ']' or ','", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "aaa"));
	}
	
	/**
	 * First of nine leading-mark cases: each string starts with a mark and ends in "xx", so a
	 * false result shows that only the final position counts and that the mark appearing somewhere
	 * in the string is not enough.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_HyphenNotAtEnd() throws Exception {
		assertFalse("should not: '-' not at end", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "-xx"));
	}
	
	/**
	 * Same leading-position check for '?'; this and the hyphen case are the only tests in the file
	 * that use '-' or '?', and both expect false.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_QuestionMarkNotAtEnd() throws Exception {
		assertFalse("should not: '?' not at end", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "?xx"));
	}
	
	/**
	 * "!xx" contains the same '!' that made "!" true, but at index 0 instead of the end, so the
	 * expected result flips to false.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_ExclamationPointNotAtEnd() throws Exception {
		assertFalse("should not: '!' not at end", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "!xx"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_ColonNotAtEnd() throws Exception {
		assertFalse("should not: ':' not at end", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ":xx"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_SemicolonNotAtEnd() throws Exception {
		assertFalse("should not: ';' not at end", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ";xx"));
	}
	
	/**
	 * ')' at index 0 of ")xx" must not be flagged, matching the close-paren positives that only
	 * put it last.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_CloseParenNotAtEnd() throws Exception {
		assertFalse("should not: ')' not at end", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ")xx"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_GreaterThanNotAtEnd() throws Exception {
		assertFalse("should not: '>' not at end", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ">xx"));
	}
	
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_CloseSquareBracketNotAtEnd() throws Exception {
		assertFalse("should not: ']' not at end", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', "]xx"));
	}
	
	/**
	 * Last leading-mark case; ',' at index 0 of ",xx" must not count, since index 2 holds 'x'.
	 */
	public void testEndingWithHyphenOrQuestionMarkOrExclamationPointOrColonOrSemicolonOrCloseParenOrGreaterThanOrCloseSquareBracketOrComma_No_CommaNotAtEnd() throws Exception {
		assertFalse("should not: ',' not at end", DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.isObjectionable('a', ' ', ' ','d', ",xx"));
	}
	

	/**
	 * Lets the class run on its own from the command line: it builds a one-element array holding
	 * this class's fully qualified name and passes it to DestinyTestRunner.main as that runner's
	 * argument list; the args received here are not passed on.
	 */
	public static void main(String args[]) {
		String[] testCaseName = { DoesSubfieldMatchTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

    /**
     * JUnit 3 runners call a public static suite() method when a class defines one and use its
     * result instead of gathering the test methods themselves.
     */
    public static Test suite() {
        // Reads the test_type system property; it is null when the JVM was started without setting
        // that property.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // All three conditions must hold for the early return. The suite was just built with the
        // no-argument constructor and nothing has been added, so countTestCases() gives 0 and
        // control reaches the final return whatever test_type holds.
        if (testType == null && newSuite != null && newSuite.countTestCases() >=1) {
            return newSuite;
        }
        // The returned suite comes from getSpecificTestMethods, inherited from DestinyTestCase,
        // which is given this class object.
        return getSpecificTestMethods(DoesSubfieldMatchTest.class);
    }
}
