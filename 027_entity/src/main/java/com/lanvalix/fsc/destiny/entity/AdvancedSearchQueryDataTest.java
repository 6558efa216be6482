/*
 * Exercises AdvancedSearchQueryData by setting its public fields directly and comparing the string
 * form of what it builds. That covers Lucene queries for basic, advanced, query-language and DCPI
 * searches, the readable search summaries and the debug text. It also covers the XML that saves a
 * search and is unpacked again. Most tests need no stored data. Those that add awards, circulation
 * types or a system property go through the shared static EntityTestSetup: they call trackAdds
 * before adding and removeAdds in a finally block, so the rows go away even when an assertion
 * fails. Expected strings are compared exactly, so the order of fields, clauses, boosts and XML
 * elements is part of what is checked.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.dcpi.api.data.TagTypeClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.util.InterestGradeLevels;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.lucene.search.Query;

/**
 * Uses junit.framework types, so tests are public void methods whose names start with test. Each
 * builds a fresh AdvancedSearchQueryData, or resets fields on one, before every assertion.
 */
public final class AdvancedSearchQueryDataTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Static, so every test instance shares it. It is null until suite() assigns it, so any test
     * calling trackAdds, add, removeAdds, getSiteID or getDefaultCircTypeID depends on the class
     * having been run through suite().
     */
    private static EntityTestSetup setup = null;

    /**
     * Constructor for AdvancedSearchQueryDataTest
     * 
     * @param Name_ String
     */
    public AdvancedSearchQueryDataTest(final String Name_) {
        // The name is passed straight up; under JUnit 3 it is the name of the test method this
        // instance will run.
        super(Name_);
    }

    /**
     * Only delegates to the superclass. Data a test adds is managed through the static setup's
     * trackAdds and removeAdds, not here.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Only delegates to the superclass. Cleanup of added rows happens in each test's own finally
     * block.
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * A basic keyword search whose text is empty or only whitespace produces no query at all
     * rather than an empty one. Each of the three inputs is checked on the same object.
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_EmptySearch() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "";
        // Set here as in the other basic tests, but with no search text there is no field list for
        // the site fields to join.
        data.siteIDUser = new Long(100);

        data.search1 = "";
        // assertEquals with null means asLuceneQuery must return null itself, not a query whose
        // toString is empty.
        assertEquals(null, data.asLuceneQuery());

        data.search1 = "   ";
        // Spaces alone count as empty, so the input is judged after surrounding whitespace is
        // dropped.
        assertEquals(null, data.asLuceneQuery());

        data.search1 = "\t";
        // A lone tab is treated the same as spaces, so the blank check covers tab whitespace as
        // well as spaces.
        assertEquals(null, data.asLuceneQuery());
    }
    
    /**
     * With siteIDUser set, the generated query gains site-specific fields whose names end in the
     * site ID.
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_LocalSubjectSearch() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "red";
        // A siteIDUser of 100 makes the expected query carry SUBSS100 and NOTESSS100 among the
        // exact fields and SUBSTEMSS100 and NOTESSTEMSS100 among the stemmed fields: a fixed
        // prefix followed by the ID.
        data.siteIDUser = new Long(100);
        // A keyword search yields four optional groups inside two required wrappers: exact terms
        // across all keyword fields, one TITLE245SW prefix term, the stemmed fields, and a title
        // group boosting the phrase by 10.0 and the prefix by 2.0. For the prefix fields, red
        // becomes redqfscq with * appended.
        assertEquals("+(+((TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red SUBSS100:red NOTESSS100:red TITLE_245:red) TITLE245SW:redqfscq* (TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red SUBSTEMSS100:red NOTESSTEMSS100:red) (TITLE245SW:\"redqfscq\"^10.0 TITLE245SW:redqfscq*^2.0)))", data.asLuceneQuery().toString());
        
        // Type 1 narrows the query to title fields. TITLE245SW appears twice in the prefix group,
        // and the boosted title group is kept.
        data.searchType1 = 1;
        // Site fields are absent here because the title search has none; only subject and keyword
        // searches show the SS100 suffixes.
        assertEquals("+(+((TITLE:red TITLE_245:red) (TITLESW:redqfscq* TITLE245SW:redqfscq* TITLE245SW:redqfscq*) TITLE_STEM:red (TITLE245SW:\"redqfscq\"^10.0 TITLE245SW:redqfscq*^2.0)))", data.asLuceneQuery().toString());
        
        data.searchType1 = 2;
        // Type 2 gives a single flat group of exact, prefix and stemmed author fields, with no
        // title boost group.
        assertEquals("+(+(AUTHOR:red AUTHORSW:redqfscq* AUTHOR_STEM:red))", data.asLuceneQuery().toString());
        
        data.searchType1 = 3;
        // Type 3 pairs each subject field with its site-specific twin: SUBSS100, SUBSWSS100 and
        // SUBSTEMSS100.
        assertEquals("+(+((SUBJECT:red SUBSS100:red) (SUBJECTSW:redqfscq* SUBSWSS100:redqfscq*) (SUBJECT_STEM:red SUBSTEMSS100:red)))", data.asLuceneQuery().toString());
    }

    /**
     * Four plain words, no operators, with the site fields from siteIDUser 100.
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_LocalSubjectSearchWithMultipleTerms() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "red blue green yellow";
        data.siteIDUser = new Long(100);
        // Each word becomes its own required clause in the exact and stemmed groups. The prefix
        // and phrase terms join all four words into one value, each word followed by qfscq, such
        // as redqfscqblueqfscqgreenqfscqyellowqfscq.
        assertEquals("+(+((+(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red SUBSS100:red NOTESSS100:red TITLE_245:red) +(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue SUBSS100:blue NOTESSS100:blue TITLE_245:blue) +(TITLE:green AUTHOR:green SUBJECT:green SERIES:green NOTES:green ADDITIONALINFO:green SUBSS100:green NOTESSS100:green TITLE_245:green) +(TITLE:yellow AUTHOR:yellow SUBJECT:yellow SERIES:yellow NOTES:yellow ADDITIONALINFO:yellow SUBSS100:yellow NOTESSS100:yellow TITLE_245:yellow)) TITLE245SW:redqfscqblueqfscqgreenqfscqyellowqfscq* (+(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red SUBSTEMSS100:red NOTESSTEMSS100:red) +(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue SUBSTEMSS100:blue NOTESSTEMSS100:blue) +(TITLE_STEM:green AUTHOR_STEM:green SUBJECT_STEM:green SERIES_STEM:green NOTES_STEM:green SUBSTEMSS100:green NOTESSTEMSS100:green) +(TITLE_STEM:yellow AUTHOR_STEM:yellow SUBJECT_STEM:yellow SERIES_STEM:yellow NOTES_STEM:yellow SUBSTEMSS100:yellow NOTESSTEMSS100:yellow)) (TITLE245SW:\"redqfscqblueqfscqgreenqfscqyellowqfscq\"^10.0 TITLE245SW:redqfscqblueqfscqgreenqfscqyellowqfscq*^2.0)))", data.asLuceneQuery().toString());
    }

    /**
     * Same search as the site test but without siteIDUser, so the SS100 fields drop out.
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_SimpleSearch() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "red";
        // Compared with the site version, the exact group has seven fields and the stemmed group
        // five. TITLE_245 is in the exact group only.
        assertEquals("+(+((TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) TITLE245SW:redqfscq* (TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) (TITLE245SW:\"redqfscq\"^10.0 TITLE245SW:redqfscq*^2.0)))", data.asLuceneQuery().toString());
    }

    /**
     * Parentheses group operator expressions; each parenthesised pair becomes its own required
     * group of two optional clauses.
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_Parens() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "(red OR blue) AND (green OR yellow)";
        // The expected value has no separate TITLE245SW prefix clause. The phrase and prefix terms
        // keep the operator words in lowercase, as in redqfscqorqfscqblue.
        assertEquals("Should fail until fixed", "+(+((+((TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) (TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue)) +((TITLE:green AUTHOR:green SUBJECT:green SERIES:green NOTES:green ADDITIONALINFO:green TITLE_245:green) (TITLE:yellow AUTHOR:yellow SUBJECT:yellow SERIES:yellow NOTES:yellow ADDITIONALINFO:yellow TITLE_245:yellow))) (+((TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) (TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue)) +((TITLE_STEM:green AUTHOR_STEM:green SUBJECT_STEM:green SERIES_STEM:green NOTES_STEM:green) (TITLE_STEM:yellow AUTHOR_STEM:yellow SUBJECT_STEM:yellow SERIES_STEM:yellow NOTES_STEM:yellow))) (TITLE245SW:\"redqfscqorqfscqblueqfscqandqfscqgreenqfscqorqfscqyellowqfscq\"^10.0 TITLE245SW:redqfscqorqfscqblueqfscqandqfscqgreenqfscqorqfscqyellowqfscq*^2.0)))", data.asLuceneQuery().toString());
    }

    /**
     * A quoted input is kept as one phrase rather than split into words.
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_Quotes() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "\"red baron\"";
        // Every exact field gets the phrase "red baron" and no stemmed group appears. The prefix
        // and boost terms still join the two words with qfscq.
        assertEquals("+(+((TITLE:\"red baron\" AUTHOR:\"red baron\" SUBJECT:\"red baron\" SERIES:\"red baron\" NOTES:\"red baron\" ADDITIONALINFO:\"red baron\" TITLE_245:\"red baron\") TITLE245SW:redqfscqbaronqfscq* (TITLE245SW:\"redqfscqbaronqfscq\"^10.0 TITLE245SW:redqfscqbaronqfscq*^2.0)))", data.asLuceneQuery().toString());
    }

    /**
     * Each assignment below replaces search1 on the same object, so every query is rebuilt from
     * the new text alone.
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_BooleanSearch() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "red NOT blue AND green";
        // NOT marks the term after it prohibited (-) and AND marks the term after it required (+).
        // Red, with no operator before it, is required. The same signs are copied onto the stemmed
        // group, and there is no standalone prefix clause once uppercase operators are present.
        assertEquals("+(+((+(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) -(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue) +(TITLE:green AUTHOR:green SUBJECT:green SERIES:green NOTES:green ADDITIONALINFO:green TITLE_245:green)) (+(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) -(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue) +(TITLE_STEM:green AUTHOR_STEM:green SUBJECT_STEM:green SERIES_STEM:green NOTES_STEM:green)) (TITLE245SW:\"redqfscqnotqfscqblueqfscqandqfscqgreenqfscq\"^10.0 TITLE245SW:redqfscqnotqfscqblueqfscqandqfscqgreenqfscq*^2.0)))", data.asLuceneQuery().toString());
        
        data.search1 = "red NOT blue OR green";
        // OR leaves green with no sign, so it is optional, while red is still required because the
        // operator after it is NOT.
        assertEquals("+(+((+(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) -(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue) (TITLE:green AUTHOR:green SUBJECT:green SERIES:green NOTES:green ADDITIONALINFO:green TITLE_245:green)) (+(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) -(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue) (TITLE_STEM:green AUTHOR_STEM:green SUBJECT_STEM:green SERIES_STEM:green NOTES_STEM:green)) (TITLE245SW:\"redqfscqnotqfscqblueqfscqorqfscqgreenqfscq\"^10.0 TITLE245SW:redqfscqnotqfscqblueqfscqorqfscqgreenqfscq*^2.0)))", data.asLuceneQuery().toString());
        
        data.search1 = "red OR blue AND green";
        // Red has no sign here, though it is required in "red NOT blue", so an OR right after the
        // first term makes that term optional as well. Blue and green stay required.
        assertEquals("+(+(((TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) +(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue) +(TITLE:green AUTHOR:green SUBJECT:green SERIES:green NOTES:green ADDITIONALINFO:green TITLE_245:green)) ((TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) +(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue) +(TITLE_STEM:green AUTHOR_STEM:green SUBJECT_STEM:green SERIES_STEM:green NOTES_STEM:green)) (TITLE245SW:\"redqfscqorqfscqblueqfscqandqfscqgreenqfscq\"^10.0 TITLE245SW:redqfscqorqfscqblueqfscqandqfscqgreenqfscq*^2.0)))", data.asLuceneQuery().toString());
        
        data.search1 = "red OR blue OR green";
        // With only OR between them, all three terms are optional in both the exact and stemmed
        // groups.
        assertEquals("+(+(((TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) (TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue) (TITLE:green AUTHOR:green SUBJECT:green SERIES:green NOTES:green ADDITIONALINFO:green TITLE_245:green)) ((TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) (TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue) (TITLE_STEM:green AUTHOR_STEM:green SUBJECT_STEM:green SERIES_STEM:green NOTES_STEM:green)) (TITLE245SW:\"redqfscqorqfscqblueqfscqorqfscqgreenqfscq\"^10.0 TITLE245SW:redqfscqorqfscqblueqfscqorqfscqgreenqfscq*^2.0)))", data.asLuceneQuery().toString());

        data.search1 = "red AND blue NOT green";
        // A trailing NOT prohibits only the last term; red and blue stay required.
        assertEquals("+(+((+(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) +(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue) -(TITLE:green AUTHOR:green SUBJECT:green SERIES:green NOTES:green ADDITIONALINFO:green TITLE_245:green)) (+(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) +(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue) -(TITLE_STEM:green AUTHOR_STEM:green SUBJECT_STEM:green SERIES_STEM:green NOTES_STEM:green)) (TITLE245SW:\"redqfscqandqfscqblueqfscqnotqfscqgreenqfscq\"^10.0 TITLE245SW:redqfscqandqfscqblueqfscqnotqfscqgreenqfscq*^2.0)))", data.asLuceneQuery().toString());
        
        data.search1 = "red AND blue";
        // AND between two terms makes both required, the same result as plain words in the
        // two-term test.
        assertEquals("+(+((+(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) +(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue)) (+(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) +(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue)) (TITLE245SW:\"redqfscqandqfscqblueqfscq\"^10.0 TITLE245SW:redqfscqandqfscqblueqfscq*^2.0)))", data.asLuceneQuery().toString());

        data.search1 = "NOT red AND blue";
        // A leading NOT prohibits the first term; it does not carry over to blue, which is
        // required by AND.
        assertEquals("+(+((-(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) +(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue)) (-(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) +(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue)) (TITLE245SW:\"notqfscqredqfscqandqfscqblueqfscq\"^10.0 TITLE245SW:notqfscqredqfscqandqfscqblueqfscq*^2.0)))", data.asLuceneQuery().toString());
    }
    
    /**
     * Test that we can avoid treating an "or" inside of a sentence as a boolean operator.
     *
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_LittleBooleanTermIsNotConsideredABoolean() throws Exception {
        // Lowercase or between words: the test expects it not to act as an operator.
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "red or blue";

        // Red and blue are both required. The word or is absent from the exact and stemmed groups
        // but kept in the prefix and phrase terms, and the standalone TITLE245SW prefix clause is
        // present, unlike the uppercase OR case.
        assertEquals("+(+((+(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) +(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue)) TITLE245SW:redqfscqorqfscqblueqfscq* (+(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) +(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue)) (TITLE245SW:\"redqfscqorqfscqblueqfscq\"^10.0 TITLE245SW:redqfscqorqfscqblueqfscq*^2.0)))",
                data.asLuceneQuery().toString());
        
    }

    /**
     * Booleans at the beginning or the end will just be ignored
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_LittleBooleansAtTheBeginningOrEndAreOK() throws Exception {
        // Lowercase operator words at either end are not treated as operators.
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "and furthermore";
        
        // The leading and is left out of the exact and stemmed clauses, leaving furthermore as the
        // only required clause. The stemmed value is furthermor, while the prefix and phrase terms
        // keep both words.
        assertEquals("+(+((+(TITLE:furthermore AUTHOR:furthermore SUBJECT:furthermore SERIES:furthermore NOTES:furthermore ADDITIONALINFO:furthermore TITLE_245:furthermore)) TITLE245SW:andqfscqfurthermoreqfscq* (+(TITLE_STEM:furthermor AUTHOR_STEM:furthermor SUBJECT_STEM:furthermor SERIES_STEM:furthermor NOTES_STEM:furthermor)) (TITLE245SW:\"andqfscqfurthermoreqfscq\"^10.0 TITLE245SW:andqfscqfurthermoreqfscq*^2.0)))",
                data.asLuceneQuery().toString());
        // Three of the five words here are short words that the exact clauses leave out.
        data.search1 = "this suit is black not";
        
        // The exact clauses keep only suit and black. The stemmed group has thi, suit and black.
        // The prefix and phrase terms keep all five words, including the trailing not.
        assertEquals("+(+((+(TITLE:suit AUTHOR:suit SUBJECT:suit SERIES:suit NOTES:suit ADDITIONALINFO:suit TITLE_245:suit) +(TITLE:black AUTHOR:black SUBJECT:black SERIES:black NOTES:black ADDITIONALINFO:black TITLE_245:black)) TITLE245SW:thisqfscqsuitqfscqisqfscqblackqfscqnotqfscq* (+(TITLE_STEM:thi AUTHOR_STEM:thi SUBJECT_STEM:thi SERIES_STEM:thi NOTES_STEM:thi) +(TITLE_STEM:suit AUTHOR_STEM:suit SUBJECT_STEM:suit SERIES_STEM:suit NOTES_STEM:suit) +(TITLE_STEM:black AUTHOR_STEM:black SUBJECT_STEM:black SERIES_STEM:black NOTES_STEM:black)) (TITLE245SW:\"thisqfscqsuitqfscqisqfscqblackqfscqnotqfscq\"^10.0 TITLE245SW:thisqfscqsuitqfscqisqfscqblackqfscqnotqfscq*^2.0)))",
                data.asLuceneQuery().toString());
        
    }

    /**
     * test that NOTs and boolean operators work in the way we might expect...
     *
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_InvalidBooleanSearch() throws Exception {
        // Checks simple two-term expressions with each uppercase operator; the expected values
        // match the same inputs in the boolean test.
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;

        data.search1 = "red OR blue";
        // Both terms optional under OR, with no standalone prefix clause because an operator is
        // present.
        assertEquals("+(+(((TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) (TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue)) ((TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) (TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue)) (TITLE245SW:\"redqfscqorqfscqblueqfscq\"^10.0 TITLE245SW:redqfscqorqfscqblueqfscq*^2.0)))",
                data.asLuceneQuery().toString()
        );

        data.search1 = "red NOT blue";
        // Red required, blue prohibited, with the signs mirrored in the stemmed group.
        assertEquals("+(+((+(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) -(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue)) (+(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) -(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue)) (TITLE245SW:\"redqfscqnotqfscqblueqfscq\"^10.0 TITLE245SW:redqfscqnotqfscqblueqfscq*^2.0)))",
                data.asLuceneQuery().toString());

        data.search1 = "red AND blue";
        // Both terms required. Apart from the operator word inside the joined phrase term, this
        // matches the plain two-word form.
        assertEquals("+(+((+(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) +(TITLE:blue AUTHOR:blue SUBJECT:blue SERIES:blue NOTES:blue ADDITIONALINFO:blue TITLE_245:blue)) (+(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) +(TITLE_STEM:blue AUTHOR_STEM:blue SUBJECT_STEM:blue SERIES_STEM:blue NOTES_STEM:blue)) (TITLE245SW:\"redqfscqandqfscqblueqfscq\"^10.0 TITLE245SW:redqfscqandqfscqblueqfscq*^2.0)))",
                data.asLuceneQuery().toString());

    }
    
    /**
     * Two plain words with no operator, no site and no quoting: the baseline multi-word shape.
     */
    public void testAsLuceneQueryStringForBasicKeywordSearch_TwoTermSearch() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.basicSearch = true;
        data.searchType1 = 0;
        data.search1 = "red barn";
        // Each word becomes a required clause over seven exact fields and five stemmed fields.
        // Barn stems to itself, so the exact and stemmed values match.
        assertEquals("+(+((+(TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red TITLE_245:red) +(TITLE:barn AUTHOR:barn SUBJECT:barn SERIES:barn NOTES:barn ADDITIONALINFO:barn TITLE_245:barn)) TITLE245SW:redqfscqbarnqfscq* (+(TITLE_STEM:red AUTHOR_STEM:red SUBJECT_STEM:red SERIES_STEM:red NOTES_STEM:red) +(TITLE_STEM:barn AUTHOR_STEM:barn SUBJECT_STEM:barn SERIES_STEM:barn NOTES_STEM:barn)) (TITLE245SW:\"redqfscqbarnqfscq\"^10.0 TITLE245SW:redqfscqbarnqfscq*^2.0)))", data.asLuceneQuery().toString());
    }

    /**
     * Checks how a basic keyword search string is split into search terms and boolean operator tokens.
     * 
     * @throws Exception
     */
    public void testGetTokenListForBasicKeywordSearch() throws Exception {
        // getTokenListForBasicKeywordSearch splits at operators and + or - signs and keeps plain
        // words together in one token.
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        String[] result = null;
        // test basic: everything
        result = data.getTokenListForBasicKeywordSearch("red barn");
        assertNotNull(result);
        assertEquals(1, result.length);
        assertEquals("red barn", result[0]);
        // test basic: search NOT search
        result = data.getTokenListForBasicKeywordSearch("red barn NOT green");
        assertNotNull(result);
        assertEquals(3, result.length);
        assertEquals("red barn", result[0]);
        assertEquals("NOT", result[1]);
        assertEquals("green", result[2]);
        // test basic: search Or search
        result = data.getTokenListForBasicKeywordSearch("red barn OR green");
        assertNotNull(result);
        assertEquals(3, result.length);
        assertEquals("red barn", result[0]);
        assertEquals("OR", result[1]);
        assertEquals("green", result[2]);
        // test basic: search AND search
        result = data.getTokenListForBasicKeywordSearch("red barn AND green");
        assertNotNull(result);
        assertEquals(3, result.length);
        assertEquals("red barn", result[0]);
        assertEquals("AND", result[1]);
        assertEquals("green", result[2]);
        // test basic: search +search
        result = data.getTokenListForBasicKeywordSearch("red barn +green");
        assertNotNull(result);
        assertEquals(3, result.length);
        assertEquals("red barn", result[0]);
        assertEquals("+", result[1]);
        assertEquals("green", result[2]);
        // test basic: complex
        result = data.getTokenListForBasicKeywordSearch("red +barn -green");
        assertNotNull(result);
        assertEquals(5, result.length);
        assertEquals("red", result[0]);
        assertEquals("+", result[1]);
        assertEquals("barn", result[2]);
        assertEquals("-", result[3]);
        assertEquals("green", result[4]);

        // test basic: +search
        result = data.getTokenListForBasicKeywordSearch("+red");
        assertNotNull(result);
        assertEquals(2, result.length);
        assertEquals("+", result[0]);
        assertEquals("red", result[1]);
        // test basic: a + followed by a space
        result = data.getTokenListForBasicKeywordSearch("red + blue");
        assertNotNull(result);
        assertEquals(3, result.length);
        assertEquals("red", result[0]);
        assertEquals("+", result[1]);
        assertEquals("blue", result[2]);
        
    }

    public void testAdvancedSearchQueryData_ToStringForDebug() throws Exception {
        // toStringForDebug labels each search slot by its type and shows the reading program range
        // only when a program type is chosen.
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.search1 = "author";
        // Type 2 is labelled Author and type 4 Series in the expected text. Slot 3 is left unset
        // and shows as Keyword with phrasing all, so a fresh object has type 0 and phrasing all.
        data.searchType1 = 2;
        data.searchPhrasing2 = "startwith";
        data.search2 = "series";
        data.searchType2 = 4;
        data.readingProgramLevelFrom = 4L;
        data.readingProgramLevelTo = 6L;
        data.readingProgramPointValueFrom = 8L;
        data.readingProgramPointValueTo = 9L;
        // Type 0 prints READING_PROGRAM_NONE and drops the level and point ranges even though they
        // are set.
        data.readingProgramSearchType = 0;
        assertEquals("Author=( search=author searchPhrasing=all) AND Series=( search=series searchPhrasing=startwith) AND Keyword=( searchPhrasing=all)  READING_PROGRAM_NONE", data.toStringForDebug());
        data.readingProgramSearchType = 1;
        // Type 1 prints READING_PROGRAM_AR and the raw stored numbers 4-6 and 8-9, without the
        // tenths formatting used by getSearchDisplayable.
        assertEquals("Author=( search=author searchPhrasing=all) AND Series=( search=series searchPhrasing=startwith) AND Keyword=( searchPhrasing=all)  READING_PROGRAM_AR: readingProgramLevel=(4-6) readingProgramPointValue=(8-9)", data.toStringForDebug());
    }

    /**
     * Non-ASCII characters in the search text must come through unchanged in the summary.
     */
    public void testGetSearchDisplayableKeywordStrings_Unicode() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.search1 = "\u00FD\u015F";
        // Only search1 is set, with default type and phrasing, so the summary is the text in
        // parentheses followed by a period.
        assertEquals("Searched for (\u00FD\u015F).", data.getSearchDisplayable());
    }
    
    public void testGetSearchDisplayableKeywordStrings() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();

        // A fresh object with nothing set gives an empty string, not null.
        assertEquals("", data.getSearchDisplayable());
        
        data.search1 = "title";
        data.searchType1 = 1;
        data.searchPhrasing1 = "startwith";
        data.search2 = "author smoke";
        data.searchType2 = 2;
        data.searchPhrasing2 = "any";
        data.search3 = "subject smoke";
        data.searchType3 = 3;
        data.searchPhrasing3 = "exact";
        data.readingProgramLevelFrom = 1;
        data.readingProgramLevelTo = 2;
        data.readingProgramPointValueFrom = 3;
        data.readingProgramPointValueTo = 4;
        // Reading program type 0 keeps the level and point values out of the summary, even though
        // they are set above.
        data.readingProgramSearchType = 0;
        // Each phrasing shapes its slot: startwith appends *, any joins words with OR, and exact
        // wraps the text in quotes. The slots are joined with AND because andOrNot1 and andOrNot2
        // are left at their defaults.
        String expectedString = "Searched for (title*) AND (author OR smoke) AND (\"subject smoke\")."; 
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        data.search1 = "title";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        // Phrasing all leaves a single word as typed.
        expectedString = "Searched for (title)."; 
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        data.search1 = "author smoke";
        data.searchType1 = 2;
        data.searchPhrasing1 = "all";
        // With phrasing all, several words stay space-separated inside one pair of parentheses,
        // with no operator added.
        expectedString = "Searched for (author smoke)."; 
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        data.search1 = "subject";
        data.searchType1 = 3;
        data.searchPhrasing1 = "all";
        expectedString = "Searched for (subject)."; 
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        data.search1 = "series";
        data.searchType1 = 4;
        data.searchPhrasing1 = "all";
        expectedString = "Searched for (series)."; 
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        data.search1 = "title france";
        // With type and phrasing unset, two words are shown as typed, as with phrasing all.
        expectedString = "Searched for (title france)."; 
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data.search1 = "t*";
        data.searchType1 = 1;
        data.searchPhrasing1 = "any";
        data.search2 = "*a";
        data.searchType2 = 2;
        data.searchPhrasing2 = "any";
        data.search3 = "ss*";
        data.searchType3 = 3;
        data.searchPhrasing3 = "any";
        // Wildcards typed by the user pass through. Phrasing any on a single word adds no OR, and
        // startwith-style stars are not doubled because the phrasing here is any.
        expectedString = "Searched for (t*) AND (*a) AND (ss*)."; 
        assertEquals(expectedString, data.getSearchDisplayable());
    }
    
    /**
     * getSearchHistoryDisplayable names the search type before the text.
     */
    public void testGetSearchHistoryDisplayableKeywordStrings() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        
        data.search1 = "test";
        data.searchType1 = 1;
        data.searchPhrasing1 = "any";
 
        String expectedString = "Title search for (test)."; 
        
        // Type 1 gives Title search. The phrasing any on one word adds nothing.
        assertEquals(expectedString, data.getSearchHistoryDisplayable());
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "test";
        data.searchType1 = 0;
        data.searchPhrasing1 = "any";

        // The call before the assertion is made for its side effects only. The history text
        // expected afterwards is the plain keyword form.
        data.getSearchDisplayable();
        expectedString = "Keyword search for (test)."; 
        // Type 0 is labelled Keyword search.
        assertEquals(expectedString, data.getSearchHistoryDisplayable());
    }
    
    /**
     * Reading program levels and point values are stored as whole numbers of tenths.
     */
    public void testGetSearchDisplayableReadingProgram() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        
        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.readingProgramSearchType = 1;
        data.readingProgramLevelFrom = 100;
        data.readingProgramLevelTo = 200;
        data.readingProgramPointValueFrom = 300;
        data.readingProgramPointValueTo = 405;
        
        // Type 1 shows each stored value divided by ten with one decimal place: 100 becomes 10.0,
        // 200 becomes 20.0, 300 becomes 30.0 and 405 becomes 40.5.
        String expectedString = "Searched for (Shiz). Searched AR Level \"10.0\" to \"20.0\", point value \"30.0\" to \"40.5\".";
        
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.readingProgramSearchType = 0;
        
        expectedString = "Searched for (Shiz).";
        
        // Setting the program type back to 0 drops the reading program sentence entirely.
        assertEquals(expectedString, data.getSearchDisplayable());
    }
    
    /**
     * Reading grade levels are strings and are shown exactly as stored, each in quotes.
     */
    public void testGetSearchDisplayableWithReadingGradeLevel() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        
        data.search1 = "book";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.readingGradeLevelFrom = "5.6";
        data.readingGradeLevelTo = "7.8";
       
        String expectedString = "Searched for (book). Searched Reading Level \"5.6\" to \"7.8\".";
        
        assertEquals(expectedString, data.getSearchDisplayable());        
    }
    
    /**
     * Interest levels are stored as range bounds but shown by the descriptions of the matching
     * ranges.
     */
    public void testGetSearchDisplayableWithInterestGradeLevel() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        InterestGradeLevels.InterestGradeLevel[] gradeLevels = InterestGradeLevels.getDisplayInterestGradeLevelRangesArray();
        data.search1 = "book";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        // Indexes 1 and 8 need the display range array to hold at least nine entries. The expected
        // text is built from the same entries, so it follows whatever descriptions they carry.
        data.interestGradeLevelFrom = gradeLevels[1].getRangeFrom();
        data.interestGradeLevelTo = gradeLevels[8].getRangeTo();
       
        String expectedString = "Searched for (book). Searched Interest Level \"" + gradeLevels[1].getRangeDescription() + "\" to \"" + gradeLevels[8].getRangeDescription() + "\".";
        
        assertEquals(expectedString, data.getSearchDisplayable());        
    }
    
    /**
     * The lexile sentence depends on the code and on which of the two measures is set.
     */
    public void testGetSearchDisplayableWithLexile() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        
        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.lexileCode = 0;
        data.lexileMeasureFrom = new Integer(500);
        data.lexileMeasureTo = new Integer(600);
       
        // Code 0 adds no prefix, so both bounds print as bare numbers with from and to.
        String expectedString = "Searched for (Shiz). Searched Lexiles from 500 to 600.";
        
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.lexileCode = 1;
        data.lexileMeasureFrom = new Integer(300);
        data.lexileMeasureTo = new Integer(450);
       
        // Code 1 prefixes each bound with BR and a space.
        expectedString = "Searched for (Shiz). Searched Lexiles from BR 300 to BR 450.";
        
        assertEquals(expectedString, data.getSearchDisplayable());        
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.lexileCode = 0;
        data.lexileMeasureFrom = new Integer(50);
       
        // With only the lower bound set, the text becomes "or greater".
        expectedString = "Searched for (Shiz). Searched Lexiles 50 or greater.";
        
        assertEquals(expectedString, data.getSearchDisplayable());                
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.lexileCode = 2;
        data.lexileMeasureFrom = new Integer(5000);
       
        // Code 2 uses the prefix NP, again with only the lower bound.
        expectedString = "Searched for (Shiz). Searched Lexiles NP 5000 or greater.";
        
        assertEquals(expectedString, data.getSearchDisplayable());                        
        
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.lexileCode = 0;
        data.lexileMeasureTo = new Integer(150);
       
        // With only the upper bound set, the text becomes "or less".
        expectedString = "Searched for (Shiz). Searched Lexiles 150 or less.";
        
        assertEquals(expectedString, data.getSearchDisplayable());                
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.lexileCode = 4;
        data.lexileMeasureTo = new Integer(5001);
       
        // Code 4 uses the prefix IG.
        expectedString = "Searched for (Shiz). Searched Lexiles IG 5001 or less.";
        
        assertEquals(expectedString, data.getSearchDisplayable());  
        
        data = new AdvancedSearchQueryData();

        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.lexileCode = 0;

        expectedString = "Searched for (Shiz).";

        // Code 0 with neither bound set adds no lexile sentence at all.
        assertEquals(expectedString, data.getSearchDisplayable());

        data = new AdvancedSearchQueryData();

        data.search1 = "Shiz";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.lexileCode = 5;

        // Code 5 with no bounds still adds a sentence naming the NC prefix, so this code counts as
        // a limit by itself.
        expectedString = "Searched for (Shiz). Searched Lexiles with prefix of NC.";

        assertEquals(expectedString, data.getSearchDisplayable());
        
    }

    /**
     * The publication-year sentence needs both a range type from 1 to 3 and a year.
     */
    public void testGetSearchDisplayableWithPubYear() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.pubYearRange = 0;
       
        String expectedString = "Searched for (Fishy).";
        
        assertEquals(expectedString, data.getSearchDisplayable());

        data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.pubYearRange = 0;
        data.pubYear = new Integer(1999);
       
        expectedString = "Searched for (Fishy).";
        
        // Range type 0 ignores the year even when one is set.
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.pubYearRange = 1;
       
        expectedString = "Searched for (Fishy).";
        
        // Range types 1 to 3 without a year add nothing; this case and the next two check each
        // type.
        assertEquals(expectedString, data.getSearchDisplayable());

        data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.pubYearRange = 2;
       
        expectedString = "Searched for (Fishy).";
        
        assertEquals(expectedString, data.getSearchDisplayable());

        data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.pubYearRange = 3;
       
        expectedString = "Searched for (Fishy).";
        
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.pubYearRange = 1;
        data.pubYear = new Integer(1969);
       
        // Range 1 reads "after the year" with the stored year unchanged.
        expectedString = "Searched for (Fishy). Published after the year 1969.";
        
        assertEquals(expectedString, data.getSearchDisplayable());      
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.pubYearRange = 2;
        data.pubYear = new Integer(1978);

        // Range 2 reads "during the year".
        expectedString = "Searched for (Fishy). Published during the year 1978.";

        assertEquals(expectedString, data.getSearchDisplayable());

        data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.pubYearRange = 3;
        data.pubYear = new Integer(2000);

        // Range 3 reads "before the year".
        expectedString = "Searched for (Fishy). Published before the year 2000.";

        assertEquals(expectedString, data.getSearchDisplayable());
    }
    
    /**
     * The award sentence is built from stored award groups and names, so this test adds them
     * through setup.
     */
    public void testGetAwardLimiterString() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        
        TestAwards awards = new TestAwards();

        try {
            // trackAdds has to come before add so that removeAdds in the finally block knows which
            // rows to delete.
            setup.trackAdds();

            // Both awards are attached to the same ISBN object value; the assertion uses only
            // Group3 and Award3.
            awards.addAward("Group3", "Award3", new ISBN("1556154844"));
            awards.addAward("Literary Prizes", "Award2", new ISBN("1556154844"));

            setup.add(awards);

            data = new AdvancedSearchQueryData();
            
            data.search1 = "Fishy";
            data.searchType1 = 1;
            data.searchPhrasing1 = "all";
            // The IDs are read back from the TestAwards helper after setup.add, since they exist
            // only once the awards are stored.
            data.awardGroupID = awards.getAwardGroupID("Group3");
            data.awardNameID = awards.getAwardNameID("Group3", "Award3");

            // The summary joins the group and award names with a spaced hyphen, in quotes.
            String expectedString = "Searched for (Fishy). Searched Award Winner \"Group3 - Award3\".";

            assertEquals(expectedString, data.getSearchDisplayable());
        } finally {
            // Runs even when an assertion fails, so the awards do not remain for later tests.
            setup.removeAdds();
        } // finally
    }
    
    public void testreplaceDQLKeywordsWithLucene_WithLanvalixEbookOnlyValue() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        // The QUEST client type turns on parsing of field:value terms such as format: inside
        // search1.
        data.clientType = AdvancedSearchQueryData.CLIENT_TYPE_QUEST;
       
        // Search for only ebooks
        data.search1 = "format:ebook";
        // In the QUEST client, format:ebook becomes MATERIALTYPE:4. In the second case the extra
        // token in search1 is removed from the query and sets isSearchLanvalixShelfOnly instead.
        // Without that token the flag stays false.
        Query q = data.asLuceneQuery();

        // The check uses contains rather than an exact match, so other clauses in the query do not
        // affect it.
        assertTrue("Must contain material type limiter requesting ebook.", 
                q.toString().contains("MATERIALTYPE:4"));
        assertFalse("Must not contain the lanvalix ebook limiter string.", 
                q.toString().contains("limitToFolletteBooks"));

        assertFalse("maybe", data.isSearchLanvalixShelfOnly());

        data = new AdvancedSearchQueryData();
        data.clientType = AdvancedSearchQueryData.CLIENT_TYPE_QUEST;
       
        // Search for only lanvalix ebooks
        data.search1 = "format:ebook limitToFolletteBooks";
        // The same object type and client setting, but with an extra word after the format term.
        q = data.asLuceneQuery();

        assertTrue("Must contain material type limiter requesting ebook.", 
                q.toString().contains("MATERIALTYPE:4"));
        assertFalse("Must not contain the lanvalix ebook limiter string.", 
                q.toString().contains("limitToFolletteBooks"));

        assertTrue("maybe", data.isSearchLanvalixShelfOnly());
    }
    
    /**
     * The circulation type sentence looks up each ID's description in stored data, using the
     * default type from setup and one added here.
     */
    public void testGetSearchDisplayableWithCircTypes() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        TestCircType circType = TestCircType.getInstance();
        // The description is set before the add so the stored record carries it.
        circType.setCircTypeDescription("Alpha Type");
        try {
            setup.trackAdds();

            setup.add(circType);

            data = new AdvancedSearchQueryData();

            data.search1 = "Fishy";
            data.searchType1 = 1;
            data.searchPhrasing1 = "all";

            List circTypeIDs = new ArrayList();
            // getDefaultCircTypeID comes from setup, which describes that type as Regular
            // according to the expected text.
            circTypeIDs.add(setup.getDefaultCircTypeID());
            // The field holds the list object itself, so adding to circTypeIDs later changes what
            // the next summary sees without reassigning the field.
            data.circTypeIDs = circTypeIDs;

            String expectedString = "Searched for (Fishy). Limited to circulation types (Regular).";

            assertEquals(expectedString, data.getSearchDisplayable());

            circTypeIDs.add(circType.getCircTypeID());

            // The added type is listed before Regular even though it was added second, so the
            // order in the text does not follow list order.
            expectedString = "Searched for (Fishy). Limited to circulation types (" + circType.getCircTypeDescription() + ", Regular).";

            assertEquals(expectedString, data.getSearchDisplayable());

        } finally {
            setup.removeAdds();
        } // finally
    }

    /**
     * Call number limits are set through setters and appear as their own sentence, without a
     * closing period.
     */
    public void testGetSearchDisplayableWithCallNumberLimiting() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        try {
            setup.trackAdds();

            data = new AdvancedSearchQueryData();

            data.search1 = "Fishy";
            data.searchType1 = 1;
            data.searchPhrasing1 = "all";

            data.setCallNumberRangeFrom("100");
            // Only a lower bound gives "greater than".
            assertEquals("Searched for (Fishy). Searched call numbers greater than (100)", data.getSearchDisplayable());

            data.setCallNumberRangeTo("300");
            // Both bounds give "between … and".
            assertEquals("Searched for (Fishy). Searched call numbers between (100) and (300)", data.getSearchDisplayable());

            data.setCallNumberRangeFrom(null);
            // Clearing the lower bound with null leaves "less than" with the upper bound.
            assertEquals("Searched for (Fishy). Searched call numbers less than (300)", data.getSearchDisplayable());

        } finally {
            setup.removeAdds();
        } // finally
    }
    
    /**
     * An ID with no stored circulation type still produces a sentence, with a fixed label in place
     * of a description.
     */
    public void testGetSearchDisplayableWithInvalidCircTypes() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
       
        try {
            setup.trackAdds();
            
            data = new AdvancedSearchQueryData();
            
            data.search1 = "Fishy";
            data.searchType1 = 1;
            data.searchPhrasing1 = "all";

            List circTypeIDs = new ArrayList();
            // A large arbitrary ID is used so no stored type matches it.
            circTypeIDs.add(new Long(123456767));
            data.circTypeIDs = circTypeIDs;

            String expectedString = "Searched for (Fishy). Limited to circulation types (Circulation Type Deleted).";

            assertEquals(expectedString, data.getSearchDisplayable());
            
        } finally {
            setup.removeAdds();
        } // finally
    }
    /**
     * Material type 0 adds no limiter, so the summary is only the search text.
     */
    public void testGetSearchDisplayableWithMaterialType() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.materialType = 0;
        
        String expectedString = "Searched for (Fishy).";
        
        assertEquals(expectedString, data.getSearchDisplayable());

        data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.materialType = 2;
        
        // Type 2 is labelled Books.
        expectedString = "Searched for (Fishy). Limited to \"Books\".";
        
        assertEquals(expectedString, data.getSearchDisplayable());
        
        data = new AdvancedSearchQueryData();
        
        data.search1 = "Fishy";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.materialType = 5;
        
        // Type 5 is labelled Videos.
        expectedString = "Searched for (Fishy). Limited to \"Videos\".";
        
        assertEquals(expectedString, data.getSearchDisplayable());
    }
    
    /**
     * With no search text, the summary starts directly with the limiter sentences.
     */
    public void testGetSearchDisplayableWithLexilePubMaterialType() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        
        data.lexileCode = 4;
        data.lexileMeasureFrom = new Integer(1500);
        data.lexileMeasureTo = new Integer(3500);
        data.pubYearRange = 1;
        data.pubYear = new Integer(1974);
        data.materialType = 2;
        
        
        // The order is lexile, then publication year, then material type. Code 4 prefixes both
        // lexile bounds with IG, and range 1 reads "after".
        String expectedString = "Searched Lexiles from IG 1500 to IG 3500. Published after the year 1974. Limited to \"Books\".";
        
        assertEquals(expectedString, data.getSearchDisplayable());
    }

    /**
     * makeXMLKeywordData writes every search slot and limiter into a fscdoc element, and the
     * output is compared as a whole string.
     */
    public void testMakeXMLKeywordData() throws Exception {
        InterestGradeLevels.InterestGradeLevel[] gradeLevels = InterestGradeLevels.getDisplayInterestGradeLevelRangesArray();
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();

        data.search1 = "titl<e>";
        data.searchType1 = 1;
        data.searchPhrasing1 = "startwith";
        // andOrNot1 and andOrNot2 are written as BOOLEAN elements placed between the SEARCH
        // elements they join.
        data.andOrNot1 = 1;
        data.search2 = "author";
        data.searchType2 = 2;
        data.searchPhrasing2 = "all";
        data.andOrNot2 = 2;
        data.search3 = "subject";
        data.searchType3 = 3;
        data.searchPhrasing3 = "exact";
        data.readingProgramLevelFrom = 10;
        data.readingProgramLevelTo = 225;
        data.readingProgramPointValueFrom = 39;
        data.readingProgramPointValueTo = 48;
        data.readingProgramSearchType = 0;
        // The site type is written as the bare number inside SITE_TYPE.
        data.siteTypeID = new Long(3);
        data.materialType = 2;
        data.pubYear = new Integer(1974);
        data.pubYearRange = 3;
        data.lexileCode = 1;
        data.lexileMeasureFrom = new Integer(4500);
        data.lexileMeasureTo = new Integer(5500);
        // Only the lower Fountas bound is set; the expected XML still writes the upper element.
        data.fountasPinnellFrom = "B";
        data.readingGradeLevelFrom = "5.6";
        data.readingGradeLevelTo = "7.8";
        data.interestGradeLevelFrom = gradeLevels[3].getRangeFrom();
        data.interestGradeLevelTo = gradeLevels[10].getRangeTo();
        // The setter rather than a field is used; its value appears as VSREADINGPROGRAMWANTED
        // true.
        data.setVsReadingProgramSearchWanted(true);
        data.awardGroupID = new Long(200);
        data.awardNameID = new Long(400);
        List circTypeIDs = new ArrayList();
        circTypeIDs.add(new Long(100));
        circTypeIDs.add(new Long(103));
        circTypeIDs.add(new Long(105));
        // The three IDs come out as CIRCTYPE children in list order.
        data.circTypeIDs = circTypeIDs;

        // Call number bounds are written as strings, so a letter bound and a numeric bound look
        // the same in the XML.
        data.setCallNumberRangeFrom("AAA");
        data.setCallNumberRangeTo("100");
    
        // The XML is compared as text, so element order is part of the format. A null upper
        // Fountas bound still writes an empty FOUNTASPINNELLTO element. The < and > in the term
        // are escaped as &lt; and &gt;.
        String expectedString = 
            "<fscdoc>"
            + "<SEARCH><TYPE>1</TYPE><TERM>titl&lt;e&gt;</TERM><PHRASING>startwith</PHRASING></SEARCH><BOOLEAN>1</BOOLEAN><SEARCH><TYPE>2</TYPE><TERM>author</TERM><PHRASING>all</PHRASING></SEARCH><BOOLEAN>2</BOOLEAN><SEARCH><TYPE>3</TYPE><TERM>subject</TERM><PHRASING>exact</PHRASING></SEARCH>"
            + "<SITE_TYPE>3</SITE_TYPE>"
            + "<MEDIASEARCHTYPE>0</MEDIASEARCHTYPE>"
            + "<RPLFROM>10</RPLFROM><RPLTO>225</RPLTO><RPPVFROM>39</RPPVFROM><RPPVTO>48</RPPVTO><RPTYPE>0</RPTYPE>"
            + "<MATERIALTYPE>2</MATERIALTYPE><MATERIALSUBTYPE>0</MATERIALSUBTYPE><SEARCHONLYFOLLETTEBOOKS>false</SEARCHONLYFOLLETTEBOOKS><PUBYEAR>1974</PUBYEAR><PUBYEARRANGE>3</PUBYEARRANGE><LEXILECODE>1</LEXILECODE><LEXILEFROM>4500</LEXILEFROM><LEXILETO>5500</LEXILETO><FOUNTASPINNELLFROM>B</FOUNTASPINNELLFROM><FOUNTASPINNELLTO></FOUNTASPINNELLTO><VSREADINGPROGRAMWANTED>true</VSREADINGPROGRAMWANTED>"
            + "<USEONESEARCH>false</USEONESEARCH><AWARDSGROUPID>200</AWARDSGROUPID><AWARDSNAMEID>400</AWARDSNAMEID><CIRCTYPES><CIRCTYPE>100</CIRCTYPE><CIRCTYPE>103</CIRCTYPE><CIRCTYPE>105</CIRCTYPE></CIRCTYPES><CALLNUMBERRANGEFROM>AAA</CALLNUMBERRANGEFROM><CALLNUMBERRANGETO>100</CALLNUMBERRANGETO><READINGGRADELEVELFROM>5.6</READINGGRADELEVELFROM><READINGGRADELEVELTO>7.8</READINGGRADELEVELTO><INTERESTGRADELEVELFROM>"
            + gradeLevels[3].getRangeFrom()
            + "</" + "INTERESTGRADELEVELFROM" + ">"
            + "<" + "INTERESTGRADELEVELTO" + ">"
            + gradeLevels[10].getRangeTo()
            + "</" + "INTERESTGRADELEVELTO" + ">"
            + "</fscdoc>";

        // The expected text includes elements the test never set, such as MEDIASEARCHTYPE 0,
        // MATERIALSUBTYPE 0 and USEONESEARCH false, so defaults are written rather than skipped.
        assertEquals(expectedString, data.makeXMLKeywordData());
    }
    
    /**
     * Reads a saved search back from XML, checking that each element returns to its field.
     */
    public void testUnpackXMLKeywordData() throws Exception {
        InterestGradeLevels.InterestGradeLevel[] gradeLevels = InterestGradeLevels.getDisplayInterestGradeLevelRangesArray();
        // The input leaves out several elements the writer produces, such as MEDIASEARCHTYPE and
        // USEONESEARCH, so unpacking must cope with missing elements.
        String dataString = 
           "<fscdoc>"
           + "<SEARCH><TYPE>0</TYPE><TERM>keyword&lt;</TERM><PHRASING>startwith</PHRASING></SEARCH><BOOLEAN>1</BOOLEAN>"
           + "<SITE_TYPE>3</SITE_TYPE>"
           + "<RPLFROM>10</RPLFROM><RPLTO>225</RPLTO><RPPVFROM>39</RPPVFROM>"
           + "<RPPVTO>48</RPPVTO><RPTYPE>0</RPTYPE>"
           + "<MATERIALTYPE>2</MATERIALTYPE><MATERIALSUBTYPE>100</MATERIALSUBTYPE><PUBYEAR>1974</PUBYEAR><PUBYEARRANGE>3</PUBYEARRANGE><LEXILECODE>1</LEXILECODE><LEXILEFROM>4500</LEXILEFROM><LEXILETO>5500</LEXILETO><FOUNTASPINNELLFROM>WB</FOUNTASPINNELLFROM><FOUNTASPINNELLTO>Z</FOUNTASPINNELLTO><VSREADINGPROGRAMWANTED>true</VSREADINGPROGRAMWANTED>"
           + "<AWARDSGROUPID>200</AWARDSGROUPID><AWARDSNAMEID>400</AWARDSNAMEID><CIRCTYPES><CIRCTYPE>100</CIRCTYPE><CIRCTYPE>103</CIRCTYPE><CIRCTYPE>105</CIRCTYPE></CIRCTYPES><CALLNUMBERRANGEFROM>AAA</CALLNUMBERRANGEFROM><CALLNUMBERRANGETO>100</CALLNUMBERRANGETO><READINGGRADELEVELFROM>5.6</READINGGRADELEVELFROM><READINGGRADELEVELTO>7.8</READINGGRADELEVELTO><INTERESTGRADELEVELFROM>"
           + gradeLevels[4].getRangeFrom()
           + "</" + "INTERESTGRADELEVELFROM" + ">"
           + "<" + "INTERESTGRADELEVELTO" + ">"
           + gradeLevels[14].getRangeTo()
           + "</" + "INTERESTGRADELEVELTO" + ">"
           + "</fscdoc>";

        // Unpacking reverses the escaping, so &lt; becomes <. Slots missing from the XML come back
        // as type 0, phrasing all and an empty search, not null.
        AdvancedSearchQueryData data = AdvancedSearchQueryData.unpackVisualSearchXML(dataString);

        // Type 0 is a keyword search; its term and phrasing come from the first SEARCH element.
        assertEquals(0, data.searchType1);
        assertEquals("startwith", data.searchPhrasing1);
        assertEquals("keyword<", data.search1);
        assertEquals(0, data.searchType2);
        assertEquals("all", data.searchPhrasing2);
        assertEquals("", data.search2);
        assertEquals(0, data.searchType3);
        assertEquals("all", data.searchPhrasing3);
        assertEquals("", data.search3);
        assertEquals(10, data.readingProgramLevelFrom);
        assertEquals(225, data.readingProgramLevelTo);
        assertEquals(39, data.readingProgramPointValueFrom);
        assertEquals(48, data.readingProgramPointValueTo);
        // The reading program values are read back as stored numbers, with no tenths conversion.
        assertEquals(0, data.readingProgramSearchType);
        assertEquals(3, data.siteTypeID.longValue());
        assertEquals(2, data.materialType);
        // MATERIALSUBTYPE 100 is read into subMaterialType, a field the writer test left at 0.
        assertEquals(100, data.subMaterialType);
        assertEquals(new Integer(1974), data.pubYear);
        assertEquals(3, data.pubYearRange);
        assertEquals(1, data.lexileCode);
        assertEquals(new Integer(4500), data.lexileMeasureFrom);
        assertEquals(new Integer(5500), data.lexileMeasureTo);
        assertEquals("WB", data.fountasPinnellFrom);
        // Both Fountas bounds are read as strings without changing case.
        assertEquals("Z", data.fountasPinnellTo);
        assertEquals(true, data.isVsReadingProgramSearchWanted());
        // Only one BOOLEAN element is present, so andOrNot1 takes its value and andOrNot2 stays at
        // 0.
        assertEquals(1, data.andOrNot1);
        assertEquals(0, data.andOrNot2);
        assertEquals(new Long(200), data.awardGroupID);
        assertEquals(new Long(400), data.awardNameID);
        // The CIRCTYPE values come back as Long objects; contains with new Long values depends on
        // Long equality by value.
        assertNotNull(data.circTypeIDs);
        assertEquals(3, data.circTypeIDs.size());
        assertTrue(data.circTypeIDs.contains(new Long(100)));
        assertTrue(data.circTypeIDs.contains(new Long(103)));
        assertTrue(data.circTypeIDs.contains(new Long(105)));

        assertEquals(data.readingGradeLevelFrom, "5.6");
        assertEquals(data.readingGradeLevelTo, "7.8");
        // The interest bounds are compared with the same array entries used to build the XML,
        // indexes 4 and 14.
        assertEquals(data.interestGradeLevelFrom, gradeLevels[4].getRangeFrom());
        assertEquals(data.interestGradeLevelTo, gradeLevels[14].getRangeTo());
        assertEquals(data.getCallNumberRangeFrom(), "AAA");
        assertEquals(data.getCallNumberRangeTo(), "100");

    }    
    
    /**
     * XML with only one search and a site type, checking the defaults for everything absent.
     */
    public void testUnpackOldXMLKeywordData() throws Exception {
        String dataString = "<fscdoc><SEARCH><TYPE>0</TYPE><TERM>keyword</TERM><PHRASING>startwith</PHRASING></SEARCH><SITE_TYPE>3</SITE_TYPE></fscdoc>";

        AdvancedSearchQueryData data = AdvancedSearchQueryData.unpackVisualSearchXML(dataString);

        assertEquals(0, data.searchType1);
        assertEquals("startwith", data.searchPhrasing1);
        assertEquals("keyword", data.search1);
        assertEquals(0, data.searchType2);
        assertEquals("all", data.searchPhrasing2);
        assertEquals("", data.search2);
        assertEquals(0, data.searchType3);
        assertEquals("all", data.searchPhrasing3);
        assertEquals("", data.search3);
        assertEquals(0, data.readingProgramLevelFrom);
        // Absent reading program elements give levels 0 to 200 and point values 0 to 1300, not
        // zeros.
        assertEquals(200, data.readingProgramLevelTo);
        assertEquals(0, data.readingProgramPointValueFrom);
        assertEquals(1300, data.readingProgramPointValueTo);
        assertEquals(0, data.readingProgramSearchType);
        assertEquals(3, data.siteTypeID.intValue());
        assertEquals(0, data.materialType);
        // Absent publication year, lexile and award elements come back as null, while the int
        // fields come back as 0.
        assertNull(data.pubYear);
        assertEquals(0, data.pubYearRange);
        assertEquals(0, data.lexileCode);
        assertNull(data.lexileMeasureFrom);
        assertNull(data.lexileMeasureTo);
        assertEquals(0, data.andOrNot1);
        assertEquals(0, data.andOrNot2);
        assertNull(data.awardGroupID);
        assertNull(data.awardNameID);
    }
    
    /**
     * isEmptySearchStrings counts some limiters as search input and ignores others.
     */
    public void testIsEmptySearchStrings() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        assertTrue(data.isEmptySearchStrings());
        
        //Test pubYear and materialType alone
        data.pubYear = new Integer(1945);
        // A publication year alone still counts as empty.
        assertTrue(data.isEmptySearchStrings());
        
        data.materialType = 2;
        // A material type alone, added to the year, still counts as empty.
        assertTrue(data.isEmptySearchStrings());

        //Test SearchLexile
        data.lexileMeasureFrom = new Integer(1000);
        // Either lexile bound makes the search non-empty. Each bound is cleared again before the
        // next check, so only one limiter is tested at a time.
        assertTrue(!data.isEmptySearchStrings());
        data.lexileMeasureFrom = null;
        assertTrue(data.isEmptySearchStrings());

        data.lexileMeasureTo = new Integer(2000);
        assertTrue(!data.isEmptySearchStrings());
        data.lexileMeasureTo = null;
        assertTrue(data.isEmptySearchStrings());

        AdvancedSearchQueryData data1 = data;
        // A nonzero lexile code with no bounds makes the search non-empty, matching the summary
        // for code 5 earlier.
        data.lexileCode = 3;
        assertTrue(!data.isEmptySearchStrings());
        AdvancedSearchQueryData data2 = data;
        data.lexileCode = 0;
        assertTrue(data.isEmptySearchStrings());


        //test readingGradeLevel
        data.readingGradeLevelFrom = new String("10.2");
        // Reading grade bounds count as search input on their own.
        assertTrue(!data.isEmptySearchStrings());
        data.readingGradeLevelFrom = null;
        assertTrue(data.isEmptySearchStrings());
        
        data.readingGradeLevelTo = new String("10.2");
        assertTrue(!data.isEmptySearchStrings());
        data.readingGradeLevelTo = null;
        assertTrue(data.isEmptySearchStrings());
        
        //test interestGradeLevel
        data.interestGradeLevelFrom = new Long(13);
        // Interest grade bounds count as search input on their own.
        assertTrue(!data.isEmptySearchStrings());
        data.interestGradeLevelFrom = null;
        assertTrue(data.isEmptySearchStrings());
        
        data.interestGradeLevelTo = new Long(13);
        assertTrue(!data.isEmptySearchStrings());
        data.interestGradeLevelTo = null;
        assertTrue(data.isEmptySearchStrings());
        
        data = new AdvancedSearchQueryData();
        data.search1 = "xxx";
        // Search text on a fresh object makes it non-empty.
        assertFalse(data.isEmptySearchStrings());
        
    }
    
    /**
     * Round trip through the writer and the reader with only the first slot set.
     */
    public void testMinimumXMLKeywordData() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.search1 = "author";
        data.searchType1 = 2;
        data.searchPhrasing1 = "any";
        String searchXML = data.makeXMLKeywordData();

        AdvancedSearchQueryData newData = AdvancedSearchQueryData.unpackVisualSearchXML(searchXML);

        assertEquals("author", newData.search1);
        assertEquals("any", newData.searchPhrasing1);
        assertEquals(2, newData.searchType1);
        assertEquals(0L, newData.readingProgramLevelFrom);
        // The reading program defaults survive the round trip as 0 to 200 and 0 to 1300.
        assertEquals(200L, newData.readingProgramLevelTo);
        assertEquals(0L, newData.readingProgramPointValueFrom);
        assertEquals(1300L, newData.readingProgramPointValueTo);
        assertEquals(0, newData.readingProgramSearchType);
        assertEquals("", newData.search2);
        assertEquals(0, newData.searchType2);
        assertEquals("all", newData.searchPhrasing2);
        assertEquals("", newData.search3);
        assertEquals(0, newData.searchType3);
        assertEquals("all", newData.searchPhrasing3);
        // The site type comes back as -2 when the data never set it, so the writer emits a value
        // for an unset site type.
        assertEquals(-2L, newData.siteTypeID.longValue());
        assertEquals(0, newData.materialType);
        assertNull(newData.pubYear);
        assertEquals(0, newData.pubYearRange);
        assertEquals(0, newData.lexileCode);
        assertNull(newData.lexileMeasureFrom);
        assertNull(newData.lexileMeasureTo);
        assertEquals(0, newData.andOrNot1);
        assertEquals(0, newData.andOrNot2);
        assertNull(newData.awardGroupID);
        assertNull(newData.awardNameID);
    }
    
    /**
     * formatSearchString removes the angle brackets around a word and then applies the phrasing.
     */
    public void testBracketedKeyword() throws Exception {
        assertEquals("(Title)", AdvancedSearchQueryData.formatSearchString("<Title>", "any"));
        assertEquals("(Title)", AdvancedSearchQueryData.formatSearchString("<Title>", "all"));
        // Phrasing exact wraps the cleaned word in quotes inside the parentheses.
        assertEquals("(\"Title\")", AdvancedSearchQueryData.formatSearchString("<Title>", "exact"));
        // Phrasing startwith appends qfscq and * to the word.
        assertEquals("(Titleqfscq*)", AdvancedSearchQueryData.formatSearchString("<Title>", "startwith"));
    }
    
    public void testStartsWith() throws Exception {
        // A plain word gets qfscq and * appended.
        assertEquals("(poopqfscq*)", AdvancedSearchQueryData.formatSearchString("poop", "startwith"));
        // A trailing * already typed is kept, and the suffix still goes after it.
        assertEquals("(poop*qfscq*)", AdvancedSearchQueryData.formatSearchString("poop*", "startwith"));
        // A lone * gets the same suffix.
        assertEquals("(*qfscq*)", AdvancedSearchQueryData.formatSearchString("*", "startwith"));
    }
        
    /**
     * Advanced searches lowercase the terms: Fred becomes fred.
     */
    public void testAsLuceneQueryString() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();

        data.search1 = "Fred";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";

        // A title search with phrasing all matches the type 1 shape from the basic tests: exact,
        // prefix, stemmed and boosted groups.
        assertEquals("+(+((TITLE:fred TITLE_245:fred) (TITLESW:fredqfscq* TITLE245SW:fredqfscq* TITLE245SW:fredqfscq*) TITLE_STEM:fred (TITLE245SW:\"fredqfscq\"^10.0 TITLE245SW:fredqfscq*^2.0)))", data.asLuceneQuery().toString());
        
        data = new AdvancedSearchQueryData();
        data.search1 = "Mark";
        data.searchType1 = 2;
        // Author, subject and series searches each give one flat group of exact, prefix and
        // stemmed clauses.
        assertEquals("+(+(AUTHOR:mark AUTHORSW:markqfscq* AUTHOR_STEM:mark))", data.asLuceneQuery().toString());

        data = new AdvancedSearchQueryData();
        data.search1 = "Elf";
        data.searchType1 = 3;
        assertEquals("+(+(SUBJECT:elf SUBJECTSW:elfqfscq* SUBJECT_STEM:elf))", data.asLuceneQuery().toString());

        data = new AdvancedSearchQueryData();
        data.search1 = "lynn";
        data.searchType1 = 4;
        assertEquals("+(+(SERIES:lynn SERIESSW:lynnqfscq* SERIES_STEM:lynn))", data.asLuceneQuery().toString());

        data = new AdvancedSearchQueryData();
        data.search1 = "lynn eat";
        data.searchType1 = 4;
        // Two words in a series search become two required clauses in the exact and stemmed
        // groups, while the prefix term joins both words with qfscq.
        assertEquals("+(+((+SERIES:lynn +SERIES:eat) SERIESSW:lynnqfscqeatqfscq* (+SERIES_STEM:lynn +SERIES_STEM:eat)))", data.asLuceneQuery().toString());
    }
    
    /**
     * When siteID and siteIDUser are both 1, subject searches add SUBSS1 and its prefix and stem
     * twins.
     */
    public void testAsLuceneQueryStringForSiteSpecificSubject() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.siteIDUser = new Long(1);
        data.siteID = new Long(1);
        data.search1 = "Lion Tiger";
        data.searchType1 = 3;
        // Each word gets a required pair of the general and site field, and both prefix fields
        // share one joined value.
        assertEquals("+(+((+(SUBJECT:lion SUBSS1:lion) +(SUBJECT:tiger SUBSS1:tiger)) (SUBJECTSW:lionqfscqtigerqfscq* SUBSWSS1:lionqfscqtigerqfscq*) (+(SUBJECT_STEM:lion SUBSTEMSS1:lion) +(SUBJECT_STEM:tiger SUBSTEMSS1:tiger))))", data.asLuceneQuery().toString());
    }
    
    /**
     * The same site suffix added to a keyword search.
     */
    public void testAsLuceneQueryStringForSiteSpecificKeyword() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.siteIDUser = new Long(1);
        data.siteID = new Long(1);
        data.search1 = "billy";
        data.searchType1 = 0;
        // Billy stems to billi in every stemmed field, including the site stem field NOTESSTEMSS1.
        assertEquals("+(+((TITLE:billy AUTHOR:billy SUBJECT:billy SERIES:billy NOTES:billy ADDITIONALINFO:billy SUBSS1:billy NOTESSS1:billy TITLE_245:billy) TITLE245SW:billyqfscq* (TITLE_STEM:billi AUTHOR_STEM:billi SUBJECT_STEM:billi SERIES_STEM:billi NOTES_STEM:billi SUBSTEMSS1:billi NOTESSTEMSS1:billi) (TITLE245SW:\"billyqfscq\"^10.0 TITLE245SW:billyqfscq*^2.0)))", data.asLuceneQuery().toString());
    }

    /**
     * Two slots with different types and phrasings are each made required at the top level.
     */
    public void testAsLuceneQueryString_MultipleTerms() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();

        data.search1 = "Fred";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.search2 = "Flintstone";
        data.searchType2 = 2;
        data.searchPhrasing2 = "startwith";

        // The second slot, author with startwith, becomes a single AUTHORSW:flintstone* clause,
        // with no qfscq suffix and no exact or stemmed terms.
        assertEquals("+(+((TITLE:fred TITLE_245:fred) (TITLESW:fredqfscq* TITLE245SW:fredqfscq* TITLE245SW:fredqfscq*) TITLE_STEM:fred (TITLE245SW:\"fredqfscq\"^10.0 TITLE245SW:fredqfscq*^2.0)) +AUTHORSW:flintstone*)", data.asLuceneQuery().toString());
    }

    public void testAsLuceneQueryString_KeywordSearch() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();

        // The object from the line above is replaced at once, so the test starts from defaults.
        data = new AdvancedSearchQueryData();
        data.search1 = "lynn";
        data.searchType1 = 0;
        assertEquals("+(+((TITLE:lynn AUTHOR:lynn SUBJECT:lynn SERIES:lynn NOTES:lynn ADDITIONALINFO:lynn TITLE_245:lynn) TITLE245SW:lynnqfscq* (TITLE_STEM:lynn AUTHOR_STEM:lynn SUBJECT_STEM:lynn SERIES_STEM:lynn NOTES_STEM:lynn) (TITLE245SW:\"lynnqfscq\"^10.0 TITLE245SW:lynnqfscq*^2.0)))", data.asLuceneQuery().toString());
        data = new AdvancedSearchQueryData();
        data.search1 = "key lynn";
        data.searchType1 = 0;
        // Key stems to kei, while the exact and prefix terms keep key.
        assertEquals("+(+((+(TITLE:key AUTHOR:key SUBJECT:key SERIES:key NOTES:key ADDITIONALINFO:key TITLE_245:key) +(TITLE:lynn AUTHOR:lynn SUBJECT:lynn SERIES:lynn NOTES:lynn ADDITIONALINFO:lynn TITLE_245:lynn)) TITLE245SW:keyqfscqlynnqfscq* (+(TITLE_STEM:kei AUTHOR_STEM:kei SUBJECT_STEM:kei SERIES_STEM:kei NOTES_STEM:kei) +(TITLE_STEM:lynn AUTHOR_STEM:lynn SUBJECT_STEM:lynn SERIES_STEM:lynn NOTES_STEM:lynn)) (TITLE245SW:\"keyqfscqlynnqfscq\"^10.0 TITLE245SW:keyqfscqlynnqfscq*^2.0)))", data.asLuceneQuery().toString());
    }

    /**
     * getLexileCodeDisplayable maps a code to the prefix used in summaries.
     */
    public void testGetLexileCodeDisplayable() throws Exception {
        int lexileCode = 1;
        String displayableCode = AdvancedSearchQueryData.getLexileCodeDisplayable(lexileCode);
        // The expected prefix includes a trailing space, which is why the summaries read BR 300
        // without extra spacing.
        String expectedCode = "BR ";
        
        assertEquals("Should be " + expectedCode, expectedCode, displayableCode);
        
        lexileCode = 0;
        displayableCode = AdvancedSearchQueryData.getLexileCodeDisplayable(lexileCode);
        assertEquals("Should be blank", "", displayableCode);

        lexileCode = 55;
        displayableCode = AdvancedSearchQueryData.getLexileCodeDisplayable(lexileCode);
        // An unknown code gives null, not an empty string.
        assertNull("Should be Unknown", displayableCode);
    }
    
    /**
     * getLexileCode maps a prefix back to its code.
     */
    public void testGetLexileCode() throws Exception {
        String displayableCode = "BR";
        // The lookup takes BR with no trailing space, unlike the display form.
        int code = AdvancedSearchQueryData.getLexileCode(displayableCode);
        int expectedCode = 1;

        assertEquals("Should be " + expectedCode + " ", expectedCode, code);

        displayableCode = "";
        code = AdvancedSearchQueryData.getLexileCode(displayableCode);
        expectedCode = 0;
        assertEquals("Should be " + expectedCode + " ", expectedCode, code);

        displayableCode = "FLABERCAST";
        code = AdvancedSearchQueryData.getLexileCode(displayableCode);
        // An unknown prefix gives -1, while the empty prefix maps to code 0.
        expectedCode = -1;
        assertEquals("Should be " + expectedCode + " ", expectedCode, code);
    }
    
    /**
     * Query-language terms in search1, read when the client type is QUEST, become Lucene field
     * clauses.
     */
    public void testAsLuceneQueryStringForDQL() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.clientType = AdvancedSearchQueryData.CLIENT_TYPE_QUEST;
        data.searchType1 = 0;

        // input[i] is paired with expected[i], so the two arrays must stay the same length and in
        // the same order.
        String[] input = {
                "title:America",
                "pubyear:[1980 TO 1990]",
                "pubyear:1980 TO 1990",
                "title:America pubyear:1980 TO 1990",
                "pubyear:[1980 TO 1990] title:America",
                "author:Someone pubyear:[1980 TO 1990] title:America",
                "pubyear:1980",
                "after:1979",
                "before:1979",
                "author:twain",
                "pickles",
                "title:(Red October)",
                "title:Red October",
                "title:\"Red October\"",
                "title:(Red OR October)",
                "title:America AND author:Bates",
                "title:Downfall OR (subject:war AND pubYear:1979)",
                "author:Twain title:\"Huckleberry Finn\"",
                "title:\"Tom Sawyer\" NOT author:Twain",
                "title:\"Tom Sawyer\" -author:Twain",                
                "title:Magic*",
                "author:Sm?the",
                "format:book lexilemeasure:[900 TO 1200]",
                "format:book lexilemeasure:[900 TO 1200] lexilecode:nc",
                "format:film/video",
                "format:book fountaspinnell:[lb TO m]",
                "titleSW:\"Red October\"",
                "title:downfall titleSW:\"Red October\" author:twain",
                "lexilemeasure:900 TO 1200",
                "fountaspinnell:lb TO m",
                "pubyear:1930 OR pubyear:1977",
                "after:1950 before:1979",
                "fountaspinnell:lb OR fountaspinnell:m",
                "lexilemeasure:900 OR lexilemeasure:200",
                "titleSW:\"Red October\" authorsw:Twain",
                "titlesw:across author:murphy",
                "readinglevel:12",
                "readinglevel:12.0",
                "readinglevel:[.5 TO .9]",
                "readinglevel:[0.5 TO 0.9]",
                "readinglevel:[12.0 TO 16.5]",
                "interestlevel:[preschool TO 10]",
                "interestlevel:preschool",
                "interestlevel:[5 TO professional]",
                "fountaspinnell:[WB TO Z+]"
        };

        // Years are padded to five digits: 1980 becomes 01980. after:1979 gives the range [01980
        // TO 99999], and before:1979 gives [00000 TO 01978].
        String[] expected = {
                "+(+(TITLE:america))",
                "+(+(PUBYEAR:[01980 TO 01990]))",
                "+(+((+PUBYEAR:01980 +(TITLE:1990 AUTHOR:1990 SUBJECT:1990 SERIES:1990 NOTES:1990 ADDITIONALINFO:1990))))",
                "+(+((+TITLE:america +PUBYEAR:01980 +(TITLE:1990 AUTHOR:1990 SUBJECT:1990 SERIES:1990 NOTES:1990 ADDITIONALINFO:1990))))",
                "+(+((+PUBYEAR:[01980 TO 01990] +TITLE:america)))",
                "+(+((+AUTHOR:someone +PUBYEAR:[01980 TO 01990] +TITLE:america)))",
                "+(+(PUBYEAR:01980))",
                "+(+(PUBYEAR:[01980 TO 99999]))",
                "+(+(PUBYEAR:[00000 TO 01978]))",
                "+(+(AUTHOR:twain))",
                "+(+((TITLE:pickles AUTHOR:pickles SUBJECT:pickles SERIES:pickles NOTES:pickles ADDITIONALINFO:pickles TITLE_245:pickles) TITLE245SW:picklesqfscq* (TITLE_STEM:pickl AUTHOR_STEM:pickl SUBJECT_STEM:pickl SERIES_STEM:pickl NOTES_STEM:pickl) (TITLE245SW:\"picklesqfscq\"^10.0 TITLE245SW:picklesqfscq*^2.0)))",
                "+(+((+TITLE:red +TITLE:october)))",
                "+(+((+TITLE:red +(TITLE:october AUTHOR:october SUBJECT:october SERIES:october NOTES:october ADDITIONALINFO:october))))",
                "+(+(TITLE:\"red october\"))",
                "+(+((TITLE:red TITLE:october)))",
                "+(+((+TITLE:america +AUTHOR:bates)))",
                "+(+((TITLE:downfall (+SUBJECT:war +PUBYEAR:01979))))",
                "+(+((+AUTHOR:twain +TITLE:\"huckleberry finn\")))",
                "+(+((+TITLE:\"tom sawyer\" -AUTHOR:twain)))",
                "+(+((+TITLE:\"tom sawyer\" +AUTHOR:twain)))",
                "+(+(TITLE:magic*))",
                "+(+(AUTHOR:sm?the))",
                "+(+((+MATERIALTYPE:2 +LEXILEMEASURE:[0900 TO 1200])))",
                "+(+((+MATERIALTYPE:2 +LEXILEMEASURE:[0900 TO 1200] +LEXILECODE:nc)))",
                "+(+(MATERIALTYPE:5))",
                "+(+((+MATERIALTYPE:2 +FOUNTASPINNELL:[01 TO 14])))",
                "+(+(TITLESW:redqfscqoctober*))",
                "+(+((+TITLE:downfall +TITLESW:redqfscqoctober* +AUTHOR:twain)))",
                "+(+((+LEXILEMEASURE:0900 +(TITLE:1200 AUTHOR:1200 SUBJECT:1200 SERIES:1200 NOTES:1200 ADDITIONALINFO:1200))))",
                "+(+((+FOUNTASPINNELL:01 +(TITLE:m AUTHOR:m SUBJECT:m SERIES:m NOTES:m ADDITIONALINFO:m))))",
                "+(+((PUBYEAR:01930 PUBYEAR:01977)))",
                "+(+((+PUBYEAR:[01951 TO 99999] +PUBYEAR:[00000 TO 01978])))",
                "+(+((FOUNTASPINNELL:01 FOUNTASPINNELL:14)))",
                "+(+((LEXILEMEASURE:0900 LEXILEMEASURE:0200)))",
                "+(+((+TITLESW:redqfscqoctober* +AUTHORSW:twain*)))",
                "+(+((+TITLESW:across* +AUTHOR:murphy)))",
                "+(+(READING_GRADE_LEVEL:0120))",
                "+(+(READING_GRADE_LEVEL:0120))",
                "+(+(READING_GRADE_LEVEL:[0005 TO 0009]))",
                "+(+(READING_GRADE_LEVEL:[0005 TO 0009]))",
                "+(+(READING_GRADE_LEVEL:[0120 TO 0165]))",
                "+(+(INTEREST_GRADE_LEVEL:[01 TO 12]))",
                "+(+(INTEREST_GRADE_LEVEL:01))",
                "+(+(INTEREST_GRADE_LEVEL:[07 TO 17]))",
                "+(+(FOUNTASPINNELL:[00 TO 28]))"
        };

        // The same data object is reused; only search1 changes, so client type and search type
        // stay QUEST and 0 throughout.
        for (int i=0; i<input.length; i++) {
            data.search1 = input[i];

            // The message carries the index and input, so a failure points at the exact pair.
            assertEquals("Expected for result " + String.valueOf(i) + " " + input[i] + " to be " +
                    "converted to " + expected[i], expected[i], data.asLuceneQuery().toString());
        } // for i
    }

    /**
     * With catalogSearchServiceString set, a callnumber range in the text is moved out of the
     * query into the call number fields.
     */
    public void testAsLuceneQueryStringForDQL_CallNumberLimiting() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.catalogSearchServiceString = true;
        data.clientType = AdvancedSearchQueryData.CLIENT_TYPE_QUEST;
        data.searchType1 = 0;

        // Set up a search with embedded call number
        data.search1 = "Gravity callnumber:[123 TO 456]";
        // In this mode the keyword expansion differs from the plain basic search: six exact
        // fields, separate SW fields per source field, five stemmed fields, and no TITLE_245 or
        // boost group.
        String expected = "+(+((TITLE:gravity AUTHOR:gravity SUBJECT:gravity SERIES:gravity NOTES:gravity ADDITIONALINFO:gravity) (TITLESW:gravityqfscq* TITLE245SW:gravityqfscq* AUTHORSW:gravityqfscq* SUBJECTSW:gravityqfscq* SERIESSW:gravityqfscq* NOTESSW:gravityqfscq* ADDITIONALINFOSW:gravityqfscq*) (TITLE_STEM:graviti AUTHOR_STEM:graviti SUBJECT_STEM:graviti SERIES_STEM:graviti NOTES_STEM:graviti)))";
        assertEquals(expected, data.asLuceneQuery().toString());
        // The bounds are stored as the text between the brackets and TO.
        assertEquals("callnumberRangeFrom", "123", data.getCallNumberRangeFrom());
        assertEquals("callnumberRangeTo", "456", data.getCallNumberRangeTo());

        // Set up a search with embedded call numbers containing spaces.
        data.search1 = "Gravity callnumber:[ABC 123 TO FIC 456]";
        expected = "+(+((TITLE:gravity AUTHOR:gravity SUBJECT:gravity SERIES:gravity NOTES:gravity ADDITIONALINFO:gravity) (TITLESW:gravityqfscq* TITLE245SW:gravityqfscq* AUTHORSW:gravityqfscq* SUBJECTSW:gravityqfscq* SERIESSW:gravityqfscq* NOTESSW:gravityqfscq* ADDITIONALINFOSW:gravityqfscq*) (TITLE_STEM:graviti AUTHOR_STEM:graviti SUBJECT_STEM:graviti SERIES_STEM:graviti NOTES_STEM:graviti)))";
        assertEquals(expected, data.asLuceneQuery().toString());
        // Spaces inside a bound are kept, so ABC 123 and FIC 456 come through whole.
        assertEquals("callnumberRangeFrom", "ABC 123", data.getCallNumberRangeFrom());
        assertEquals("callnumberRangeTo", "FIC 456", data.getCallNumberRangeTo());

        // the high limit is ANY
        data.search1 = "format:book callnumber:[FIC A TO [ANY]]";
        expected = "+(+(MATERIALTYPE:2))";
        // Once the callnumber term is removed, only the format clause is left in the query.
        assertEquals(expected, data.asLuceneQuery().toString());
        assertEquals("callnumberRangeFrom", "FIC A", data.getCallNumberRangeFrom());
        // The previous upper bound does not survive; [ANY] sets it to null on each parse.
        assertEquals("callnumberRangeTo", null, data.getCallNumberRangeTo());

        // Similar to above, but the low limit is ANY
        data.search1 = "format:book callnumber:[[ANY] TO FIC A]";
        expected = "+(+(MATERIALTYPE:2))";
        assertEquals(expected, data.asLuceneQuery().toString());
        // [ANY] as the lower bound clears the lower field in the same way.
        assertEquals("callnumberRangeFrom", null, data.getCallNumberRangeFrom());
        assertEquals("callnumberRangeTo", "FIC A", data.getCallNumberRangeTo());
    }

    /**
     * With the CLASSIC client and the service flag on, each Fountas range is also searched in a
     * second field.
     */
    public void testAsLuceneQueryStringForDQL_FountasPinnellService() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.catalogSearchServiceString = true;
        data.clientType = AdvancedSearchQueryData.CLIENT_TYPE_CLASSIC;
        data.searchType1 = 0;
        data.useFountasPinnellService = true;

        data.search1 = "fountaspinnell:[WB TO Z+]";

        // The range codes are the same as in the plain field. The bounds are also saved as typed
        // letters.
        String expected = "+(+((FOUNTASPINNELL:[00 TO 28] FOUNTASPINNELLSERVICE:[00 TO 28])))";
        assertEquals(expected, data.asLuceneQuery().toString());
        assertEquals("fountasPinnellFrom", data.fountasPinnellFrom, "WB");
        assertEquals("fountasPinnellTo", data.fountasPinnellTo, "Z+");

        data.search1 = "format:book fountaspinnell:[lb TO m]";

        expected = "+(+((+MATERIALTYPE:2 +(FOUNTASPINNELL:[01 TO 14] FOUNTASPINNELLSERVICE:[01 TO 14]))))";
        assertEquals(expected, data.asLuceneQuery().toString());
        // The stored bounds are uppercased, as lb and m become LB and M.
        assertEquals("fountasPinnellFrom", data.fountasPinnellFrom, "LB");
        assertEquals("fountasPinnellTo", data.fountasPinnellTo, "M");
    }

    /**
     * With the service flag off, the second field's name ends with the site ID from setup, so
     * setup must exist.
     */
    public void testAsLuceneQueryStringForDQL_FountasPinnellExpiredService() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.catalogSearchServiceString = true;
        data.clientType = AdvancedSearchQueryData.CLIENT_TYPE_CLASSIC;
        data.searchType1 = 0;
        data.useFountasPinnellService = false;

        data.search1 = "fountaspinnell:[WB TO Z+]";
        data.siteID = setup.getSiteID();

        // The field name is the fixed prefix joined to the site ID with an underscore.
        String expected = "+(+((FOUNTASPINNELL:[00 TO 28] FOUNTASPINNELLEXPIREDSERVICE_" + setup.getSiteID().toString() + ":[00 TO 28])))";
        assertEquals(expected, data.asLuceneQuery().toString());
        assertEquals("fountasPinnellFrom", data.fountasPinnellFrom, "WB");
        assertEquals("fountasPinnellTo", data.fountasPinnellTo, "Z+");

        data.search1 = "format:book fountaspinnell:[lb TO m]";

        expected = "+(+((+MATERIALTYPE:2 +(FOUNTASPINNELL:[01 TO 14] FOUNTASPINNELLEXPIREDSERVICE_" + setup.getSiteID().toString() + ":[01 TO 14]))))";
        assertEquals(expected, data.asLuceneQuery().toString());
        assertEquals("fountasPinnellFrom", data.fountasPinnellFrom, "LB");
        assertEquals("fountasPinnellTo", data.fountasPinnellTo, "M");
    }    

    /**
     * The same terms as the QUEST list, run through the CLASSIC client with the service flag set,
     * expecting identical output.
     */
    public void testAsLuceneQueryStringForDQL_dqlSearchStringFlag() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.catalogSearchServiceString = true;
        data.clientType = AdvancedSearchQueryData.CLIENT_TYPE_CLASSIC;
        data.searchType1 = 0;

        // This list leaves out format:film/video and the WB to Z+ range, so its indexes do not
        // line up with the QUEST list after position 24.
        String[] input = {
                "title:America",
                "pubyear:[1980 TO 1990]",
                "pubyear:1980 TO 1990",
                "title:America pubyear:1980 TO 1990",
                "pubyear:[1980 TO 1990] title:America",
                "author:Someone pubyear:[1980 TO 1990] title:America",
                "pubyear:1980",
                "after:1979",
                "before:1979",
                "author:twain",
                "pickles",
                "title:(Red October)",
                "title:Red October",
                "title:\"Red October\"",
                "title:(Red OR October)",
                "title:America AND author:Bates",
                "title:Downfall OR (subject:war AND pubYear:1979)",
                "author:Twain title:\"Huckleberry Finn\"",
                "title:\"Tom Sawyer\" NOT author:Twain",
                "title:\"Tom Sawyer\" -author:Twain",                
                "title:Magic*",
                "author:Sm?the",
                "format:book lexilemeasure:[900 TO 1200]",
                "format:book lexilemeasure:[900 TO 1200] lexilecode:nc",
                "format:book fountaspinnell:[lb TO m]",
                "titleSW:\"Red October\"",
                "title:downfall titleSW:\"Red October\" author:twain",
                "lexilemeasure:900 TO 1200",
                "fountaspinnell:lb TO m",
                "pubyear:1930 OR pubyear:1977",
                "after:1950 before:1979",
                "fountaspinnell:lb OR fountaspinnell:m",
                "lexilemeasure:900 OR lexilemeasure:200",
                "titleSW:\"Red October\" authorsw:Twain",
                "titlesw:across author:murphy",
                "readinglevel:12",
                "readinglevel:12.0",
                "readinglevel:[.5 TO .9]",
                "readinglevel:[0.5 TO 0.9]",
                "readinglevel:[12.0 TO 16.5]",
                "interestlevel:[preschool TO 10]",
                "interestlevel:preschool",
                "interestlevel:[5 TO professional]",
        };

        String[] expected = {
                "+(+(TITLE:america))",
                "+(+(PUBYEAR:[01980 TO 01990]))",
                "+(+((+PUBYEAR:01980 +(TITLE:1990 AUTHOR:1990 SUBJECT:1990 SERIES:1990 NOTES:1990 ADDITIONALINFO:1990))))",
                "+(+((+TITLE:america +PUBYEAR:01980 +(TITLE:1990 AUTHOR:1990 SUBJECT:1990 SERIES:1990 NOTES:1990 ADDITIONALINFO:1990))))",
                "+(+((+PUBYEAR:[01980 TO 01990] +TITLE:america)))",
                "+(+((+AUTHOR:someone +PUBYEAR:[01980 TO 01990] +TITLE:america)))",
                "+(+(PUBYEAR:01980))",
                "+(+(PUBYEAR:[01980 TO 99999]))",
                "+(+(PUBYEAR:[00000 TO 01978]))",
                "+(+(AUTHOR:twain))",
                "+(+((TITLE:pickles AUTHOR:pickles SUBJECT:pickles SERIES:pickles NOTES:pickles ADDITIONALINFO:pickles TITLE_245:pickles) TITLE245SW:picklesqfscq* (TITLE_STEM:pickl AUTHOR_STEM:pickl SUBJECT_STEM:pickl SERIES_STEM:pickl NOTES_STEM:pickl) (TITLE245SW:\"picklesqfscq\"^10.0 TITLE245SW:picklesqfscq*^2.0)))",
                "+(+((+TITLE:red +TITLE:october)))",
                "+(+((+TITLE:red +(TITLE:october AUTHOR:october SUBJECT:october SERIES:october NOTES:october ADDITIONALINFO:october))))",
                "+(+(TITLE:\"red october\"))",
                "+(+((TITLE:red TITLE:october)))",
                "+(+((+TITLE:america +AUTHOR:bates)))",
                "+(+((TITLE:downfall (+SUBJECT:war +PUBYEAR:01979))))",
                "+(+((+AUTHOR:twain +TITLE:\"huckleberry finn\")))",
                "+(+((+TITLE:\"tom sawyer\" -AUTHOR:twain)))",
                "+(+((+TITLE:\"tom sawyer\" +AUTHOR:twain)))",
                "+(+(TITLE:magic*))",
                "+(+(AUTHOR:sm?the))",
                "+(+((+MATERIALTYPE:2 +LEXILEMEASURE:[0900 TO 1200])))",
                "+(+((+MATERIALTYPE:2 +LEXILEMEASURE:[0900 TO 1200] +LEXILECODE:nc)))",
                "+(+((+MATERIALTYPE:2 +FOUNTASPINNELL:[01 TO 14])))",
                "+(+(TITLESW:redqfscqoctober*))",
                "+(+((+TITLE:downfall +TITLESW:redqfscqoctober* +AUTHOR:twain)))",
                "+(+((+LEXILEMEASURE:0900 +(TITLE:1200 AUTHOR:1200 SUBJECT:1200 SERIES:1200 NOTES:1200 ADDITIONALINFO:1200))))",
                "+(+((+FOUNTASPINNELL:01 +(TITLE:m AUTHOR:m SUBJECT:m SERIES:m NOTES:m ADDITIONALINFO:m))))",
                "+(+((PUBYEAR:01930 PUBYEAR:01977)))",
                "+(+((+PUBYEAR:[01951 TO 99999] +PUBYEAR:[00000 TO 01978])))",
                "+(+((FOUNTASPINNELL:01 FOUNTASPINNELL:14)))",
                "+(+((LEXILEMEASURE:0900 LEXILEMEASURE:0200)))",
                "+(+((+TITLESW:redqfscqoctober* +AUTHORSW:twain*)))",
                "+(+((+TITLESW:across* +AUTHOR:murphy)))",
                "+(+(READING_GRADE_LEVEL:0120))",
                "+(+(READING_GRADE_LEVEL:0120))",
                "+(+(READING_GRADE_LEVEL:[0005 TO 0009]))",
                "+(+(READING_GRADE_LEVEL:[0005 TO 0009]))",
                "+(+(READING_GRADE_LEVEL:[0120 TO 0165]))",
                "+(+(INTEREST_GRADE_LEVEL:[01 TO 12]))",
                "+(+(INTEREST_GRADE_LEVEL:01))",
                "+(+(INTEREST_GRADE_LEVEL:[07 TO 17]))",
        };

        // Inputs are again paired by index with expected values on one reused object.
        for (int i=0; i<input.length; i++) {
            data.search1 = input[i];

            assertEquals("Expected result #" + String.valueOf(i) + " " + input[i] + " to be " +
                    "converted to " + expected[i], expected[i], data.asLuceneQuery().toString());
        } // for i
    }

    /**
     * convertToWebPathSearch joins the slots with the operators chosen between them.
     */
    public void testConvertToWebPathSearch() throws Exception {
        AdvancedSearchQueryData qd = new AdvancedSearchQueryData();

        qd.search1 = "dogs";
        assertEquals("Bad WebPath search conversion", "dogs", qd.convertToWebPathSearch());
        qd.andOrNot1 = 0;
        qd.search2 = "cats";
        // andOrNot1 0 joins slots one and two with AND.
        assertEquals("Bad WebPath search conversion", "dogs AND cats", qd.convertToWebPathSearch());
        qd.andOrNot2 = 1;
        qd.search3 = "aardvarks";
        // andOrNot2 1 joins slots two and three with OR.
        assertEquals("Bad WebPath search conversion", "dogs AND cats OR aardvarks", qd.convertToWebPathSearch());
        qd.andOrNot1 = 2;
        qd.search2 = "cats";
        qd.search3 = null;
        // andOrNot1 2 gives NOT. A null third search is dropped, with no trailing operator.
        assertEquals("Bad WebPath search conversion", "dogs NOT cats", qd.convertToWebPathSearch());
    }
   
  
    /**
     * A stored system property turns off stemming, so it is added through setup and removed
     * afterwards.
     */
    public void testDisableStemmedSearch() throws Exception {
        try {
            // The property is built before trackAdds but added after it, so removeAdds still
            // deletes it.
            TestSystemProperty disableStemming = new TestSystemProperty("disableKeywordStemming","true");
            setup.trackAdds();
            setup.add(disableStemming);
            
            AdvancedSearchQueryData data = new AdvancedSearchQueryData();
            data.basicSearch = true;
            data.searchType1 = 0;
            data.search1 = "red";
            data.siteIDUser = new Long(100);
            // Compared with the site test earlier, only the stemmed group is missing; the exact,
            // prefix and boost groups are unchanged.
            assertEquals("+(+((TITLE:red AUTHOR:red SUBJECT:red SERIES:red NOTES:red ADDITIONALINFO:red SUBSS100:red NOTESSS100:red TITLE_245:red) TITLE245SW:redqfscq* (TITLE245SW:\"redqfscq\"^10.0 TITLE245SW:redqfscq*^2.0)))", data.asLuceneQuery().toString());
            
            data.searchType1 = 1;
            assertEquals("+(+((TITLE:red TITLE_245:red) (TITLESW:redqfscq* TITLE245SW:redqfscq* TITLE245SW:redqfscq*) (TITLE245SW:\"redqfscq\"^10.0 TITLE245SW:redqfscq*^2.0)))", data.asLuceneQuery().toString());
            
            data.searchType1 = 2;
            assertEquals("+(+(AUTHOR:red AUTHORSW:redqfscq*))", data.asLuceneQuery().toString());
            
            data.searchType1 = 3;
            // Subject stemming fields, including SUBSTEMSS100, are gone as well.
            assertEquals("+(+((SUBJECT:red SUBSS100:red) (SUBJECTSW:redqfscq* SUBSWSS100:redqfscq*)))", data.asLuceneQuery().toString());
        } finally {
            setup.removeAdds(); // so that the record will be removed if saved
        }
        
    }
    
    /**
     * Search type 5 is labelled Note in the history text.
     */
    public void testgetSearchHistoryDisplayable_Note() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();

        data.basicSearch = false;
        data.searchType1 = 5;
        data.search1 = "red";
        
        // The result is trimmed before comparing, so surrounding whitespace is not part of what is
        // checked.
        assertEquals("Note search for (red).",data.getSearchHistoryDisplayable().trim());
        
    }
    
    public void testDQLFields_getForQuery() {
        // Enum constants expose a lowercase name for use in queries.
        assertEquals("title", AdvancedSearchQueryData.DQLFields.TITLE.getForQuery());
    }

    public void testDQLFields_getValuesForQuery() {
        String[] expected = { "pubyear", "lexilemeasure",
                "lexilecode", "before", "after", 
                "fountaspinnell", "callnumber", "readinglevel", "interestlevel",
                "title", "author", "notes", "series", "subject",
                "format", "titlesw", "authorsw", "subjectsw", "seriessw", "notessw"};
        // Compared as lists, so both the order and the count of the twenty field names are
        // checked.
        assertEquals(Arrays.asList(expected), Arrays.asList(AdvancedSearchQueryData.DQLFields.getValuesForQuery()));
    }

    public void testDQLFields_getFieldMatchingRegex() {
        // The regex is the same names in the same order inside one group, followed by optional
        // whitespace and a colon. Because the colon must follow directly, title cannot match
        // inside titlesw:, and the alternation moves on to titlesw.
        assertEquals("(pubyear|lexilemeasure|lexilecode|before|after|" +
                "fountaspinnell|callnumber|readinglevel|interestlevel|" +
                "title|author|notes|series|subject|format|titlesw|" +
                "authorsw|subjectsw|seriessw|notessw)\\s*:",
                AdvancedSearchQueryData.DQLFields.getFieldMatchingRegex());
    }
    
    /**
     * getSearchTermDisplayableOnly returns the limiter sentences without the search text.
     */
    public void testGetSearchTermDisplayableOnly_properFormatOfReadingGradeLevelData() throws Exception {
        //test that minGrade-maxGrade format is used in label instead of just "minGrade"
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();
        data.readingGradeLevelFrom = "5";
        data.readingGradeLevelTo = "10";
        
        String result = data.getSearchTermDisplayableOnly();
        // Both bounds give "to", each quoted.
        assertEquals("Improper format for reading grade level", "Searched Reading Level \"5\" to \"10\".", result);
        
        //test "or less" and "or greater" formats
        data.readingGradeLevelFrom = null;
        data.readingGradeLevelTo = "10";
        result = data.getSearchTermDisplayableOnly();
        // Only an upper bound gives "or less".
        assertEquals("Improper format for reading grade level \"or less\"", "Searched Reading Level \"10\" or less.", result);

        data.readingGradeLevelFrom = "5";
        data.readingGradeLevelTo = null;
        result = data.getSearchTermDisplayableOnly();
        // Only a lower bound gives "or greater".
        assertEquals("Improper format for reading grade level \"or greater\"", "Searched Reading Level \"5\" or greater.", result);
    }
    
    /**
     * The shelf-only flag changes the labels for some material types and not others.
     */
    public void testGetSearchTermDisplayableOnly_materialTypes() throws Exception {
            AdvancedSearchQueryData data = new AdvancedSearchQueryData();

            // Shelf-only off: books
            data.searchLanvalixShelfOnly = false;
            data.materialType = 2;
            // With the flag off, types 2, 5, 4 and 16 show their general labels.
            assertEquals("BOOK; Shelf-Only OFF", "Limited to \"Books\".", data.getSearchTermDisplayableOnly());

            // videos
            data.materialType = 5;
            assertEquals("BOOK; Shelf-Only OFF", "Limited to \"Videos\".", data.getSearchTermDisplayableOnly());

            // electronic books
            data.materialType = 4;
            assertEquals("BOOK; Shelf-Only OFF", "Limited to \"Electronic books\".", data.getSearchTermDisplayableOnly());

            // recordings
            data.materialType = 16;
            assertEquals("BOOK; Shelf-Only OFF", "Limited to \"Recordings (nonmusical)\".", data.getSearchTermDisplayableOnly());

            // Shelf-only on: books
            data.searchLanvalixShelfOnly = true;
            data.materialType = 2;
            // With the flag on, Books and Videos keep the same labels; only types 4 and 16 change.
            assertEquals("BOOK; Shelf-Only OFF", "Limited to \"Books\".", data.getSearchTermDisplayableOnly());

            // videos
            data.materialType = 5;
            assertEquals("BOOK; Shelf-Only OFF", "Limited to \"Videos\".", data.getSearchTermDisplayableOnly());

            // electronic books
            data.materialType = 4;
            // Type 4 switches to a product-specific ebook label when the flag is on.
            assertEquals("BOOK; Shelf-Only OFF", "Limited to \"Lanvalix eBooks\".", data.getSearchTermDisplayableOnly());

            // recordings
            data.materialType = 16;
            // Type 16 likewise switches from the nonmusical recordings label to a product-specific
            // audiobook label.
            assertEquals("BOOK; Shelf-Only OFF", "Limited to \"Lanvalix Audiobooks\".", data.getSearchTermDisplayableOnly());

    }

    /**
     * The DCPI query type writes field names as fd markup and uses the supported tag list to pick
     * fields.
     */
    public void testAsLuceneQuery_DCPI() throws Exception {
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();

        data.search1 = "bears";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.andOrNot1 = 0;

        data.search2 = "Mike Ditka";
        data.searchType2 = 2;
        data.searchPhrasing2 = "exact";
        data.andOrNot2 = 2;

        data.search3 = "Animal Planet";
        data.searchType3 = 3;
        data.searchPhrasing3 = "startwith";

        // searchType, not searchType1, is set here. It is a separate field from the per-slot
        // types.
        data.searchType = 1;

        TagTypeClientVO titleTag = new TagTypeClientVO(new Long(123), DcpiSpecs.DcpiTagName.TITLE.getDcpiTagName(), false, false, false);
        TagTypeClientVO authorTag = new TagTypeClientVO(new Long(124), DcpiSpecs.DcpiTagName.AUTHOR.getDcpiTagName(), false, false, false);
        TagTypeClientVO subjectTag = new TagTypeClientVO(new Long(125), DcpiSpecs.DcpiTagName.SUBJECT.getDcpiTagName(), false, false, false);
        // All three tags are supported, so every slot appears in the output.
        data.supportedDcpiTags = new TagTypesClientVO(Arrays.asList(
                new TagTypeClientVO[] {titleTag, authorTag, subjectTag}));
        // andOrNot1 0 puts title and author in one required group. andOrNot2 2 makes the subject
        // slot prohibited outside that group. Exact phrasing quotes mike ditka, and startwith adds
        // sw="1" to the subject field.
        String expectedString = "+(+(<fd>Title</fd>:bears) +(<fd>Author</fd>:\"mike ditka\")) " +
                "-<fd sw=\"1\">Subject</fd>:\"animal planet\"";

        assertEquals(expectedString,
                data.asLuceneQuery(AdvancedSearchQueryData.QueryType.DCPI).toString());
    }

    /**
     * They won't always wind up getting supported DCPI tags so we need to support null results.  Make sure we exercise
     * all combinations of supported tags.
     *
     * @throws Exception
     */
    public void testGetDcpiQuery_UnsupportedTagType() throws Exception {
        // A slot whose tag is missing from the supported list is dropped, and no supported tags at
        // all gives null.
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();

        data.search1 = "bears";
        data.searchType1 = 1;
        data.searchPhrasing1 = "all";
        data.andOrNot1 = 0;

        data.search2 = "Mike Ditka";
        data.searchType2 = 2;
        data.searchPhrasing2 = "exact";
        data.andOrNot2 = 2;

        data.search3 = "Animal Planet";
        data.searchType3 = 3;
        data.searchPhrasing3 = "startwith";

        data.searchType = 1;

        data.searchPhrasing2 = "exact";

        TagTypeClientVO titleTag = new TagTypeClientVO(new Long(123), DcpiSpecs.DcpiTagName.TITLE.getDcpiTagName(), false, false, false);
        TagTypeClientVO authorTag = new TagTypeClientVO(new Long(124), DcpiSpecs.DcpiTagName.AUTHOR.getDcpiTagName(), false, false, false);
        TagTypeClientVO subjectTag = new TagTypeClientVO(new Long(125), DcpiSpecs.DcpiTagName.SUBJECT.getDcpiTagName(), false, false, false);

        // Eight combinations, including the empty list, matched one to one with expectedResults.
        TagTypeClientVO[][] supportedTagCombos = new TagTypeClientVO[][] {
            new TagTypeClientVO[] {titleTag},
            new TagTypeClientVO[] {authorTag},
            new TagTypeClientVO[] {subjectTag},
            new TagTypeClientVO[] {titleTag, authorTag},
            new TagTypeClientVO[] {titleTag, subjectTag},
            new TagTypeClientVO[] {authorTag, subjectTag},
            new TagTypeClientVO[] {titleTag, authorTag, subjectTag},
            new TagTypeClientVO[0]
        };

        TagTypesClientVO[] supportedTags = new TagTypesClientVO[supportedTagCombos.length];
        for (int i = 0; i < supportedTags.length; i++) {
            supportedTags[i] = new TagTypesClientVO();
            // Arrays.asList gives a fixed-size list backed by the array, which setTagTypeList
            // receives.
            supportedTags[i].setTagTypeList(Arrays.asList(supportedTagCombos[i]));
        }

        String[] expectedResults = new String[] {
                "+(+(<fd>Title</fd>:bears))",
                "+(+(<fd>Author</fd>:\"mike ditka\"))",
                "-<fd sw=\"1\">Subject</fd>:\"animal planet\"",
                "+(+(<fd>Title</fd>:bears) +(<fd>Author</fd>:\"mike ditka\"))",
                "+(+(<fd>Title</fd>:bears)) -<fd sw=\"1\">Subject</fd>:\"animal planet\"",
                "+(+(<fd>Author</fd>:\"mike ditka\")) -<fd sw=\"1\">Subject</fd>:\"animal planet\"",
                "+(+(<fd>Title</fd>:bears) +(<fd>Author</fd>:\"mike ditka\")) -<fd sw=\"1\">Subject</fd>:\"animal planet\"",
                null
        };

        for (int i=0; i < supportedTags.length; i++) {
            data.supportedDcpiTags = supportedTags[i];

            Query actual = data.asLuceneQuery(AdvancedSearchQueryData.QueryType.DCPI);

            // A null expected entry means the query itself must be null, so toString is not called
            // on it.
            if (expectedResults[i] == null) {
                assertNull("Expected null for: " + String.valueOf(i), actual);
            } else {
                assertEquals("Wrong expected result: " + String.valueOf(i),
                        expectedResults[i], actual.toString());
            } // else
        } // for i
    }

    /**
     * Test that we're returning the correct query chunks for the other selections on the advanced search screen
     * 
     * @throws Exception
     */
    public void testGetAdditionalTermsForDCPIServiceSearch() throws Exception {
        // getAdditionalTermsForDCPIServiceSearch turns the non-text limiters into separate clauses
        // for whichever tags are supported.
        AdvancedSearchQueryData data = new AdvancedSearchQueryData();

        // Awards and reading program values are set but have no tag in any combination here, so
        // none of them appears in the results.
        data.awardGroupID = new Long(5000);
        data.awardNameID = new Long(3000);
        data.materialType = 5;
        data.subMaterialType = 115;
        data.pubYear = new Integer(1969);
        data.pubYearRange = 2;
        data.readingProgramSearchType = 1;
        data.readingProgramLevelFrom = 10;
        data.readingProgramLevelTo = 25;
        data.readingProgramPointValueFrom = 20;
        data.readingProgramPointValueTo = 152;

        int id = 123;
        TagTypeClientVO bibTypeTag = new TagTypeClientVO(new Long(id++), DcpiSpecs.DcpiTagName.BIBTYPE.getDcpiTagName(), false, false, false);
        TagTypeClientVO bibSubTypeTag = new TagTypeClientVO(new Long(id++), DcpiSpecs.DcpiTagName.BIBSUBTYPE.getDcpiTagName(), false, false, false);
        TagTypeClientVO pubYearTag = new TagTypeClientVO(new Long(id++), DcpiSpecs.DcpiTagName.PUBYEAR.getDcpiTagName(), false, false, false);

        TagTypeClientVO[] supportedTagsArray = new TagTypeClientVO[] {bibTypeTag, bibSubTypeTag, pubYearTag};

        // One TagTypesClientVO per tag, so each pass supports exactly one limiter.
        TagTypesClientVO[] supportedTags = new TagTypesClientVO[supportedTagsArray.length];
        for (int i = 0; i < supportedTags.length; i++) {
            supportedTags[i] = new TagTypesClientVO();
            supportedTags[i].setTagTypeList(Arrays.asList(
                    new TagTypeClientVO[]{supportedTagsArray[i]}));
        }

        // Type 5, subtype 115 and year 1969 come out unchanged. Range 2 gives a single year, not a
        // range.
        String[] expectedResults = new String[] {
                "<fd>Material Type</fd>:5",
                "<fd>Material SubType</fd>:115",
                "<fd>Publication Year</fd>:1969",
        };

        for (int i = 0; i < supportedTags.length; i++) {
            data.supportedDcpiTags = supportedTags[i];

            Query[] actual = data.getAdditionalTermsForDCPIServiceSearch();
            // Exactly one clause per single-tag setting; any extra clause would fail this count.
            assertEquals("Should only be 1 idx=" + i, 1, actual.length);
            assertEquals("Wrong expected result: " + i, expectedResults[i], actual[0].toString());
        } // for i
    }

    /**
     * A before range for DCPI uses exclusive braces and four digits.
     */
    public void testPubDateBefore() throws Exception{

        try {
            setup.trackAdds();
            TagTypeClientVO pubYearTag = new TagTypeClientVO(new Long(0),
                    DcpiSpecs.DcpiTagName.PUBYEAR.getDcpiTagName(), false, false, false);
            TagTypeClientVO[] supportedTagsArray = new TagTypeClientVO[] {pubYearTag};

            TagTypesClientVO supportedTags = new TagTypesClientVO();
            supportedTags.setTagTypeList(Arrays.asList(
                    new TagTypeClientVO[]{supportedTagsArray[0]}));

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.searchType = 1;
            // The int is autoboxed into the Integer field.
            queryData.pubYear = 1969;
            queryData.pubYearRange = 3;

            queryData.supportedDcpiTags = supportedTags;

            // The braces show both bounds excluded: {0000 TO 1969} covers years before 1969
            // without shifting the year as the query-language path does.
            assertEquals("+<fd>Publication Year</fd>:{0000 TO 1969}",
                    queryData.getDCPIQuery().toString());
        } finally {
            setup.removeAdds();
        }
    }

    public void testPubDateAfter() throws Exception{

        try {
            setup.trackAdds();
            TagTypeClientVO pubYearTag = new TagTypeClientVO(new Long(0),
                    DcpiSpecs.DcpiTagName.PUBYEAR.getDcpiTagName(), false, false, false);
            TagTypeClientVO[] supportedTagsArray = new TagTypeClientVO[] {pubYearTag};

            TagTypesClientVO supportedTags = new TagTypesClientVO();
            supportedTags.setTagTypeList(Arrays.asList(
                    new TagTypeClientVO[]{supportedTagsArray[0]}));

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.searchType = 1;
            queryData.pubYear = 1969;
            queryData.pubYearRange = 1;

            queryData.supportedDcpiTags = supportedTags;

            // After gives {1969 TO 9999}, again exclusive, so 1969 itself is not matched.
            assertEquals("+<fd>Publication Year</fd>:{1969 TO 9999}",
                    queryData.getDCPIQuery().toString());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * getDCPICallNumberQuery is static and takes only the text, so the tag list built here does
     * not reach it.
     */
    public void testCallNumberQueryForDCPI() throws Exception{
        try {
            setup.trackAdds();
            TagTypeClientVO callNumberTag = new TagTypeClientVO(new Long(0),
                    DcpiSpecs.DcpiTagName.CALLNUMBER.getDcpiTagName(), false, false, false);
            TagTypeClientVO[] supportedTagsArray = new TagTypeClientVO[] {callNumberTag};

            TagTypesClientVO supportedTags = new TagTypesClientVO();
            supportedTags.setTagTypeList(Arrays.asList(
                    supportedTagsArray[0]));

            // The result is a single required clause on the Call Number field with the text as
            // given.
            assertEquals("+<fd>Call Number</fd>:Hello",
                    AdvancedSearchQueryData.getDCPICallNumberQuery("Hello").toString());
        } finally {
            setup.removeAdds();
        }
    }

    public void testStandardNumberQueryForDCPI() throws Exception{
        try {
            setup.trackAdds();
            TagTypeClientVO standardNumberTag = new TagTypeClientVO(new Long(0),
                    DcpiSpecs.DcpiTagName.ISBN.getDcpiTagName(), false, false, false);
            TagTypeClientVO[] supportedTagsArray = new TagTypeClientVO[] {standardNumberTag};

            TagTypesClientVO supportedTags = new TagTypesClientVO();
            supportedTags.setTagTypeList(Arrays.asList(
                    supportedTagsArray[0]));

            // A single ISBN gives a required clause on the ISBN field.
            assertEquals("+<fd>ISBN</fd>:0123456789",
                    AdvancedSearchQueryData.getDCPIStandardNumberQuery("0123456789").toString());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * The list form of getDCPIStandardNumberQuery returns one clause per ISBN.
     */
    public void testStandardNumberQueryForDCPI_MultipleISBNs() throws Exception{
        try {
            setup.trackAdds();
            TagTypeClientVO standardNumberTag = new TagTypeClientVO(new Long(0),
                    DcpiSpecs.DcpiTagName.ISBN.getDcpiTagName(), false, false, false);
            TagTypeClientVO[] supportedTagsArray = new TagTypeClientVO[] {standardNumberTag};

            TagTypesClientVO supportedTags = new TagTypesClientVO();
            supportedTags.setTagTypeList(Arrays.asList(
                    supportedTagsArray[0]));

            List<String> isbns = new ArrayList<String>();
            // The ISBNs are random, so the expected text is built from the same list rather than
            // fixed values.
            isbns.add(RandomHelper.getISBN());
            isbns.add(RandomHelper.getISBN());
            isbns.add(RandomHelper.getISBN());
            isbns.add(RandomHelper.getISBN());

            // Each ISBN clause is optional and the order follows the list, unlike the single-ISBN
            // form, which is required.
            assertEquals("<fd>ISBN</fd>:" + isbns.get(0) + " " +
                    "<fd>ISBN</fd>:" + isbns.get(1) + " " +
                    "<fd>ISBN</fd>:" + isbns.get(2) + " " +
                    "<fd>ISBN</fd>:" + isbns.get(3),
                    AdvancedSearchQueryData.getDCPIStandardNumberQuery(isbns).toString());
        } finally {
            setup.removeAdds();
        }
    }


    public static void main(String args[]) {
        // Logging is configured before the runner starts.
        DestinyConfigurator.configure();
        String[] testCaseName = {AdvancedSearchQueryDataTest.class.getName()};
        // The runner receives the class name rather than a suite object.
        DestinyTestRunner.main(testCaseName);
    }

    /*  The suite method is what is actually called when the test is run; it collects the
    test methods to run through getSpecificTestMethods() and wraps them in an EntityTestSetup.
    */
    public static Test suite() {
        String test_type = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A new TestSuite holds no tests, so countTestCases() is 0 and this branch runs on every
        // call, whatever test_type holds.
        if ((test_type != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(AdvancedSearchQueryDataTest.class);
        }

        // Stored in the static field before being returned, which is what gives the tests a
        // non-null setup for trackAdds and removeAdds.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
