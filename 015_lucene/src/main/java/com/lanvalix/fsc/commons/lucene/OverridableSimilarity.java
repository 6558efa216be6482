/*
 * Lets JVM system properties pin the idf, query norm, tf and coord factors of Lucene's default
 * scoring to fixed values. The constructor reads each property once, and each overridden method
 * returns its stored value or, when that value equals the -1 sentinel, falls back to the
 * DefaultSimilarity computation.
 */
package com.lanvalix.fsc.commons.lucene;

import org.apache.lucene.search.DefaultSimilarity;

public class OverridableSimilarity extends DefaultSimilarity {

    private static final long serialVersionUID = 1L;

    public static final String SIMILARITY_IDF_PROPERTY = "SIMILARITY_IDF_PROPERTY";
    public static final String SIMILARITY_QUERY_NORM_PROPERTY = "SIMILARITY_QUERY_NORM_PROPERTY";
    public static final String SIMILARITY_TF_PROPERTY = "SIMILARITY_TF_PROPERTY";
    public static final String SIMILARITY_COORD_PROPERTY = "SIMILARITY_COORD_PROPERTY";

    // Sentinel value: use Lucene's own computation instead of a fixed value.
    public static final float LUCENE_DEFAULT_BEHAVIOR = -1;
    /**
     * Unlike the other three factors, idf falls back to this fixed 1 rather than the sentinel, so
     * without the property every term gets the same idf; setting the property to "-1" restores
     * Lucene's computation.
     */
    public static final float IDF_LUCENE_DEFAULT = (float)1;

    private float idfValue = 0;
    private float queryNormValue = 0;
    private float tFValue = 0;
    private float coordValue = 0;

    /**
     * Properties are read only here, so changing them later affects only instances created
     * afterwards.
     */
    public OverridableSimilarity() {
        super();

        idfValue = getProperty(SIMILARITY_IDF_PROPERTY, IDF_LUCENE_DEFAULT);
        queryNormValue = getProperty(SIMILARITY_QUERY_NORM_PROPERTY, LUCENE_DEFAULT_BEHAVIOR);
        coordValue = getProperty(SIMILARITY_COORD_PROPERTY, LUCENE_DEFAULT_BEHAVIOR);
        tFValue = getProperty(SIMILARITY_TF_PROPERTY, LUCENE_DEFAULT_BEHAVIOR);
    }

    private float getProperty(String propName, float defaultValue) {

        float result = defaultValue;

        String prop = System.getProperty(propName);

        if (prop != null) {
            // A value that is not a valid float makes parseFloat throw NumberFormatException,
            // which escapes the constructor; "2.5" gives 2.5 for every call of that factor.
            result = Float.parseFloat(prop);
        }

        return result;
    }

    @Override
    public float idf(int docFreq, int numDocs) {
        float result = idfValue;

        // Exact float comparison is reliable here because "-1" parses to exactly -1.0f, the
        // sentinel's value.
        if (result == LUCENE_DEFAULT_BEHAVIOR) {
            result = super.idf(docFreq, numDocs);
        }

        return result;
    }

    @Override
    public float queryNorm(float sumOfSquaredWeights) {
        float result = queryNormValue;

        if (result == LUCENE_DEFAULT_BEHAVIOR) {
            result = super.queryNorm(sumOfSquaredWeights);
        }
        return result;
    }

    @Override
    public float tf(float freq) {
        float result = tFValue;

        if (result == LUCENE_DEFAULT_BEHAVIOR) {
            result = super.tf(freq);
        }

        return result;
    }

    @Override
    public float coord(int overlap, int maxOverlap) {
        float result = coordValue;

        if (result == LUCENE_DEFAULT_BEHAVIOR) {
            result = super.coord(overlap, maxOverlap);
        }

        return result;
    }
}
