/*
 * Test helper that asserts whether a Lucene query tree contains a clause matching a given field
 * and value. validateClauseInQuery runs the recursive search in findClauseInQuery. When the result
 * differs from the expectation, it fails with a message naming the clause and the full query text.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import junit.framework.Assert;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;

public class MarcKeywordTestHelper {

    public static void validateClauseInQuery (Query query, String fieldName, String fieldValue, boolean expectClauseInQuery) throws Exception {
        Assert.assertEquals (
                "Should " + (expectClauseInQuery ? "" : "not ") + "have found " + fieldName + ":" + fieldValue
                        + " in " + query.toString (),
                expectClauseInQuery,
                findClauseInQuery (query, fieldName, fieldValue));
    }
    
    /**
     * A null field name or a null value matches anything. Boolean queries are searched depth
     * first, and the first matching clause ends the search.
     */
    private static boolean findClauseInQuery (Query query, String fieldName, String fieldValue) throws Exception {
        boolean found = false;
        if (query instanceof BooleanQuery) {
            BooleanQuery bq = (BooleanQuery)query;
            BooleanClause[] bc = bq.getClauses();
            for (int i=0; i<bc.length; i++) {
                found = findClauseInQuery (bc[i].getQuery(), fieldName, fieldValue);
                if (found) return found;
            }
        }
        else if (query instanceof TermRangeQuery) {
            TermRangeQuery rq = (TermRangeQuery)query;
            if (fieldName == null || fieldName.equals (rq.getField())) {
                // Range bounds are compared as "lower TO upper", so a range from 1990 to 2000
                // matches the value 1990 TO 2000; an open bound prints as null.
                String text =  rq.getLowerTerm() + " TO " + rq.getUpperTerm ();
                if (fieldValue == null || fieldValue.equals (text))
                    return true;
            }
        } 
        else if (query instanceof NumericRangeQuery <?>) {
            NumericRangeQuery <?> rq = (NumericRangeQuery <?>)query;
            if (fieldName == null || fieldName.equals (rq.getField())) {
                String text =  rq.getMin() + " TO " + rq.getMax ();
                if (fieldValue == null || fieldValue.equals (text))
                    return true;
            }
        }
        else {
            // Term queries and prefix queries compare both field and text; a query of any other
            // type is never a match.
            Term t = null;
            if (query instanceof TermQuery) {
                TermQuery tq = (TermQuery)query;
                t = tq.getTerm ();
            } else if (query instanceof PrefixQuery) {
                PrefixQuery tq = (PrefixQuery) query;
                t = tq.getPrefix ();
            } else
                return false;
            if ((fieldName == null || fieldName.equals (t.field())) &&
                (fieldValue == null || fieldValue.equals (t.text())))
                    return true;
        }
        return false;
    }
}
