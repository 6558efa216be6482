package com.lanvalix.fsc.commons.lucene;

import org.apache.lucene.search.DefaultSimilarity;
import org.apache.lucene.search.Similarity;

import junit.framework.TestCase;

/**
 * The similarity the Lucene searchers take from SimilarityFactory, and its overridable factors.
 */
public class SimilarityFactoryTest extends TestCase {

    @Override
    protected void tearDown() {
        System.clearProperty(SimilarityFactory.SIMILARITY_OVERRIDE_PROPERTY);
        System.clearProperty(OverridableSimilarity.SIMILARITY_IDF_PROPERTY);
        System.clearProperty(OverridableSimilarity.SIMILARITY_TF_PROPERTY);
    }

    public void testFactoryGivesTheOverridableSimilarityUnlessAnotherIsNamed() throws Exception {
        System.setProperty(SimilarityFactory.SIMILARITY_OVERRIDE_PROPERTY, " ");
        Similarity similarity = SimilarityFactory.getSimilarity();
        assertEquals(OverridableSimilarity.class, similarity.getClass());
        // idf is pinned to 1 by default, tf follows Lucene
        assertEquals(1f, similarity.idf(1, 1000));
        assertEquals(new DefaultSimilarity().tf(4f), similarity.tf(4f));

        System.setProperty(SimilarityFactory.SIMILARITY_OVERRIDE_PROPERTY, DefaultSimilarity.class.getName());
        assertEquals(DefaultSimilarity.class, SimilarityFactory.getSimilarity().getClass());
    }

    public void testPropertiesPinOrReleaseEachFactor() throws Exception {
        System.setProperty(OverridableSimilarity.SIMILARITY_IDF_PROPERTY, "-1");
        System.setProperty(OverridableSimilarity.SIMILARITY_TF_PROPERTY, "2.5");
        Similarity similarity = SimilarityFactory.getSimilarity();
        assertEquals(new DefaultSimilarity().idf(1, 1000), similarity.idf(1, 1000));
        assertEquals(2.5f, similarity.tf(4f));
    }
}
