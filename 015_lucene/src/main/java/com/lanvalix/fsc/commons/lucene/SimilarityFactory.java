/*
 * Creates the Similarity named by a system property through reflection, using
 * OverridableSimilarity when the property is unset or blank.
 */
package com.lanvalix.fsc.commons.lucene;

import com.lanvalix.fsc.commons.string.StringHelper;

import org.apache.lucene.search.Similarity;

public class SimilarityFactory {
    public static final String SIMILARITY_OVERRIDE_PROPERTY = "SIMILARITY_OVERRIDE_PROPERTY";
    public static final String SIMILARITY_OVERRIDE_DEFAULT = OverridableSimilarity.class
            .getName();

    private static String getProperty(String propName) {
        String result = SIMILARITY_OVERRIDE_DEFAULT;

        String prop = System.getProperty(propName);

        if (!StringHelper.isEmptyOrWhitespace(prop))
            result = prop;

        return result;
    }

    public static Similarity getSimilarity()
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        String className = getProperty(SIMILARITY_OVERRIDE_PROPERTY);

        @SuppressWarnings("rawtypes")
        Class c = Class.forName(className);
        // newInstance needs an accessible no-argument constructor, and a class that is not a
        // Similarity fails here with ClassCastException; each call builds a new instance.
        return (Similarity) c.newInstance();
    }
}
