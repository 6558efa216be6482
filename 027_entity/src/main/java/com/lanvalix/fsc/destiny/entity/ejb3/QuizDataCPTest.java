/*
 * Tests QuizData.findByBibIDForAlliance under a consortium setup. It creates a consortium member,
 * a bib with a random ISBN and a quiz carrying that same ISBN, adds the bib and quiz without a
 * site, and expects the finder to return exactly that one quiz. The static EntityTestSetup built
 * in suite() tracks these adds and removes them in finally.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class QuizDataCPTest
    extends DestinyTestCase {
    public QuizDataCPTest(final String Name_) {
        super(Name_);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testFindByBibIDForAlliance_QuizzesInNoSites() throws Exception {
        TestConsortiumMember member = TestConsortiumMember.getInstance();
        TestBib bib = new TestBib();
        bib.setIsbn(RandomHelper.getISBN());
        TestQuiz quizStandardNumber = TestQuiz.getInstance();
        // The shared ISBN is the only link between the quiz and the bib set up here.
        quizStandardNumber.addStandardNumber(new ISBN(bib.getIsbn()));

        try {
            setup.trackAdds();
            setup.add(member);
            member.useMe();
            // addNoSite is used because this case covers quizzes that belong to no site.
            setup.addNoSite(bib);
            setup.addNoSite(quizStandardNumber);

            Collection c = QuizData.findByBibIDForAlliance(bib.getBibID());
            assertEquals("number of quizzes", 1, c.size());

            // The single result must be the quiz created above, which is checked by its ID.
            QuizData qd = (QuizData) c.iterator().next();
            assertEquals("quizID", quizStandardNumber.getQuizID(),qd.getQuizID());

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * entry point
     * @param args String[]
     */
    public static void main(final String[] args) {
    	DestinyConfigurator.configure();
        final String[] testCaseName = { QuizDataCPTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * our test suite
     * @return Test
     */
    public static Test suite() {
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // newSuite is always empty at this point, so countTestCases() < 1 holds and the suite
        // always comes from getSpecificTestMethods.
        if ((null != testType)
                || (newSuite == null)
                || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(QuizDataCPTest.class);
        }

        // Tests read add tracking from this static field, so suite() must run before them.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

    /**
     * reference to privileged setup instance
     */
    private static EntityTestSetup setup = null;

    /**
     * test type
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";
}
