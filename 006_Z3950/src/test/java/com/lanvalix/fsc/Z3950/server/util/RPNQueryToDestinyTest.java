package com.lanvalix.fsc.Z3950.server.util;

import com.lanvalix.fsc.Z3950.examples.QueryEngineTest;

import junit.framework.TestCase;

/**
 * Queries in the XML form of a Z39.50 RPN query are turned into searches; the test's engine
 * records the SQL it is asked to run.
 */
public class RPNQueryToDestinyTest extends TestCase {

    private final StringBuffer sql = new StringBuffer();

    private final RPNQueryToDestiny rpn = new RPNQueryToDestiny(new QueryEngineTest() {
        public long[] performSQLSearch(String database, String query) throws DatabeanException {
            sql.append(query);
            return super.performSQLSearch(database, query);
        }
    });

    private static String term(int use, String model) {
        return "<constraintModel><semantic>" + use + "</semantic><model>" + model + "</model></constraintModel>";
    }

    /** ISBN a AND-NOT (ISSN b AND LCCN c): the NOT applies to the whole inner AND. */
    public void testNotOfAnAndIsNegated() throws Exception {
        rpn.parseFromString("<and>" + term(7, "a") + "<not><and>" + term(8, "b") + term(9, "c")
            + "</and></not></and>");
        rpn.performQuery("main");
        assertEquals("( ISBN = 'a' AND ( NOT ( ISSN = 'b' AND LCCN = 'c' ) ) )", sql.toString());
    }
}
