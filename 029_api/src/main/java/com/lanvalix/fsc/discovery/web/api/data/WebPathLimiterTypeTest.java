/*
 * Checks that WebPathLimiterType.buildLimiters turns a search state into limiter entries. Only
 * lists that are non-null and non-empty yield an entry, always in the fixed order Domain, Format
 * Type, Grade Level, Language, Lexile, Source, Topic. Each test builds its own
 * VopacWebPathSearchState, calls buildLimiters once and asserts the count. Where entries exist, it
 * also asserts each entry's name, id constant and type code by position.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacWebPathSearchState;
import com.lanvalix.fsc.webpath.clientjar.WPELimiterValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Extending Assert lets assertEquals be called without a class prefix.
 */
public class WebPathLimiterTypeTest extends Assert {

    /**
     * Both hooks are empty because each test builds its own state and nothing is shared between
     * tests.
     */
    @Before
    public void beforeEach() {
    }

    @After
    public void afterEach() {
    }
 
    /**
     * With all seven lists holding one value, buildLimiters adds every entry, so seven come back.
     */
    @Test
    public void testBuildLimiters_oneOfEach() {
        VopacWebPathSearchState state = new VopacWebPathSearchState();
        List<WPELimiterValue> domainList = new ArrayList<>();
        // One WPELimiterValue is reused in every list; buildLimiters reads only null and size, so
        // the value's contents never matter.
        WPELimiterValue val1 = new WPELimiterValue();
        domainList.add(val1);
        
        state.setDomainList(domainList);
        List<WPELimiterValue> formatList = new ArrayList<>();
        formatList.add(val1);
        state.setFormatTypeList(formatList);
        List<WPELimiterValue> gradeList = new ArrayList<>();
        gradeList.add(val1);
        state.setGradeList(gradeList);
        List<WPELimiterValue> languageList = new ArrayList<>();
        languageList.add(val1);
        state.setLanguageList(languageList);
        List<WPELimiterValue> lexileList = new ArrayList<>();
        lexileList.add(val1);
        state.setLexileList(lexileList);
        List<WPELimiterValue> sourceList = new ArrayList<>();
        sourceList.add(val1);
        state.setSourceTypeList(sourceList);
        List<WPELimiterValue> topicList = new ArrayList<>();
        topicList.add(val1);
        state.setTopicList(topicList);

        List<WebPathLimiterType> limiters = WebPathLimiterType.buildLimiters(state);
        assertEquals(7,limiters.size());

        // Positions follow the order of the checks in buildLimiters, not the type codes: 24, 6,
        // 25, 9, 2, 26, 27.
        assertEquals("Domain",limiters.get(0).getDisplayableName());
        assertEquals(WebPathLimiterType.DOMAIN_ID,limiters.get(0).getId());
        assertEquals(24,limiters.get(0).getLimiterType());
        assertEquals("Format Type",limiters.get(1).getDisplayableName());
        assertEquals(WebPathLimiterType.FORMAT_ID,limiters.get(1).getId());
        assertEquals(6,limiters.get(1).getLimiterType());
        assertEquals("Grade Level",limiters.get(2).getDisplayableName());
        assertEquals(WebPathLimiterType.GRADE_ID,limiters.get(2).getId());
        assertEquals(25,limiters.get(2).getLimiterType());
        assertEquals("Language",limiters.get(3).getDisplayableName());
        assertEquals(WebPathLimiterType.LANGUAGE_ID,limiters.get(3).getId());
        assertEquals(9,limiters.get(3).getLimiterType());
        assertEquals("Lexile",limiters.get(4).getDisplayableName());
        assertEquals(WebPathLimiterType.LEXILE_ID,limiters.get(4).getId());
        assertEquals(2,limiters.get(4).getLimiterType());
        assertEquals("Source",limiters.get(5).getDisplayableName());
        assertEquals(WebPathLimiterType.SOURCE_ID,limiters.get(5).getId());
        assertEquals(26,limiters.get(5).getLimiterType());
        assertEquals("Topic",limiters.get(6).getDisplayableName());
        assertEquals(WebPathLimiterType.TOPIC_ID,limiters.get(6).getId());
        assertEquals(27,limiters.get(6).getLimiterType());
        }

    /**
     * Leaves the language list unset to show that a missing limiter drops out and the rest keep
     * their relative order.
     */
    @Test
    public void testBuildLimiters_randomlyMissingOne() {
        VopacWebPathSearchState state = new VopacWebPathSearchState();
        List<WPELimiterValue> domainList = new ArrayList<>();
        WPELimiterValue val1 = new WPELimiterValue();
        domainList.add(val1);
        
        state.setDomainList(domainList);
        List<WPELimiterValue> formatList = new ArrayList<>();
        formatList.add(val1);
        state.setFormatTypeList(formatList);
        List<WPELimiterValue> gradeList = new ArrayList<>();
        gradeList.add(val1);
        state.setGradeList(gradeList);
        // skipping language list
        List<WPELimiterValue> lexileList = new ArrayList<>();
        lexileList.add(val1);
        state.setLexileList(lexileList);
        List<WPELimiterValue> sourceList = new ArrayList<>();
        sourceList.add(val1);
        state.setSourceTypeList(sourceList);
        List<WPELimiterValue> topicList = new ArrayList<>();
        topicList.add(val1);
        state.setTopicList(topicList);

        // The language list is never set, so a count of six holds only if a new state's language
        // list is null or empty.
        List<WebPathLimiterType> limiters = WebPathLimiterType.buildLimiters(state);
        assertEquals(6,limiters.size());

        assertEquals("Domain",limiters.get(0).getDisplayableName());
        assertEquals(WebPathLimiterType.DOMAIN_ID,limiters.get(0).getId());
        assertEquals(24,limiters.get(0).getLimiterType());
        assertEquals("Format Type",limiters.get(1).getDisplayableName());
        assertEquals(WebPathLimiterType.FORMAT_ID,limiters.get(1).getId());
        assertEquals(6,limiters.get(1).getLimiterType());
        assertEquals("Grade Level",limiters.get(2).getDisplayableName());
        assertEquals(WebPathLimiterType.GRADE_ID,limiters.get(2).getId());
        assertEquals(25,limiters.get(2).getLimiterType());
        // Lexile moves from index 4 to 3 and Source and Topic shift down one; no gap is left where
        // Language would sit.
        assertEquals("Lexile",limiters.get(3).getDisplayableName());
        assertEquals(WebPathLimiterType.LEXILE_ID,limiters.get(3).getId());
        assertEquals(2,limiters.get(3).getLimiterType());
        assertEquals("Source",limiters.get(4).getDisplayableName());
        assertEquals(WebPathLimiterType.SOURCE_ID,limiters.get(4).getId());
        assertEquals(26,limiters.get(4).getLimiterType());
        assertEquals("Topic",limiters.get(5).getDisplayableName());
        assertEquals(WebPathLimiterType.TOPIC_ID,limiters.get(5).getId());
        assertEquals(27,limiters.get(5).getLimiterType());
        }

    /**
     * One empty list is shared by all seven setters, which is harmless because only size is read;
     * a size of 0 fails each size > 0 check.
     */
    @Test
    public void testBuildLimiters_emptyLists() {
        List<WPELimiterValue> emptyList = new ArrayList<>();
        VopacWebPathSearchState state = new VopacWebPathSearchState();
        state.setDomainList(emptyList);
        state.setFormatTypeList(emptyList);
        state.setGradeList(emptyList);
        state.setLanguageList(emptyList);
        state.setLexileList(emptyList);
        state.setSourceTypeList(emptyList);
        state.setTopicList(emptyList);

        List<WebPathLimiterType> limiters = WebPathLimiterType.buildLimiters(state);
        assertEquals(0,limiters.size());
    }
    
    /**
     * Null lists exercise the null check that runs before each size() call; without that check,
     * size() on null would throw NullPointerException.
     */
    @Test
    public void testBuildLimiters_nullLists() {
        VopacWebPathSearchState state = new VopacWebPathSearchState();
        state.setDomainList(null);
        state.setFormatTypeList(null);
        state.setGradeList(null);
        state.setLanguageList(null);
        state.setLexileList(null);
        state.setSourceTypeList(null);
        state.setTopicList(null);

        List<WebPathLimiterType> limiters = WebPathLimiterType.buildLimiters(state);
        assertEquals(0,limiters.size());
    }
    
}
