package com.lanvalix.fsc.destiny.client.district.servlet;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.LocaleHelper.PreferredLanguage;
import com.lanvalix.fsc.common.consortium.LanguageContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for BaseEditSiteForm.contactSupportMessage(), run once for the domestic product
 * flavor and once for the international one.
 */
public final class BaseEditSiteFormTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Holds the BaseTestSetup most recently built by suite().
     */
    private static BaseTestSetup setup = null;

    public BaseEditSiteFormTest(final String Name_) {
        super(Name_);

    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Track/manipulate some internal bits of LocalHelper that influence the messages 
     * returned by BaseEditSiteForm.contactSupportMessage().
     */
    final static class TestLocaleHelperState {
        /**
         * Restored by reset() when the international flavor is active.
         */
        private PreferredLanguage originalPreferredLanguage;
        private String originalLocaleHelper_locale;
        private String originaFineCurrencyCharacterCode;
        private int originalSupportedLanguagesMask;

        /**
         * These three are restored by reset() on the domestic path.
         */
        private int originalLanguageType;
        private boolean originalTranslated;
        private boolean originalLibraryView;

        /**
         * Constructor, which grabs originating state which is used to 'reset' from if you call reset().
         */
        public TestLocaleHelperState() {

            // save off original local helper settings
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            // The fine currency code is captured even though set() never changes it, so reset()
            // can also undo changes made by the code under test.
            this.originalSupportedLanguagesMask = lh.getSupportedLanguagesMask();
            this.originalLocaleHelper_locale = lh.getCurrentLocale();
            this.originaFineCurrencyCharacterCode = lh.getFineCurrencyCharacterCode();

            // Both flavors' state is saved, so reset() finds the originals whichever flavor is
            // active by then.
            this.originalPreferredLanguage = lh.getPreferredLangauge();
            this.originalLanguageType = LanguageContext.getLanguageType();
            this.originalTranslated = LanguageContext.isTranslated();
            this.originalLibraryView = LanguageContext.isLibraryView();
        }

        /**
         * Set the specified state into the LocaleHelper instance. For the domestic product the LanguageContext
         * state is set instead of the preferred language.
         */
        public void set(final int localeHelper_supportedLanguage_bitMask, final PreferredLanguage preferredLanguage, final String localeHelper_locale) {
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            lh.setSupportedLanguagesMask(localeHelper_supportedLanguage_bitMask);
            lh.setCurrentLocale(localeHelper_locale);

            if(LocaleHelper.isInternationalProduct()) {
                lh.setPreferredLanguage(preferredLanguage);
            } else {
                // On the domestic path preferredLanguage must not be null, because getCode() is
                // called on it.
                LanguageContext.setLanguageType(preferredLanguage.getCode());
                // set() always forces translated and library view on. reset() restores the
                // captured values.
                LanguageContext.setTranslated(true);
                LanguageContext.setLibraryView(true);
            }
        }

        /**
         * Reset LocaleHelper state back to what it was when <strong>this</strong> TestLocaleHelperState object was created.
         */
        public void reset() {
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            // Every value is rewritten, whether or not set() touched it.
            lh.setSupportedLanguagesMask(this.originalSupportedLanguagesMask);
            lh.setCurrentLocale(this.originalLocaleHelper_locale);
            lh.setFineCurrencyCharacterCode(this.originaFineCurrencyCharacterCode);
            if(LocaleHelper.isInternationalProduct()) {
                lh.setPreferredLanguage(originalPreferredLanguage);
            } else {
                LanguageContext.setLanguageType(this.originalLanguageType);
                LanguageContext.setTranslated(this.originalTranslated);
                LanguageContext.setLibraryView(this.originalLibraryView);
            }
        }
    }


    /**
     * Test that the 1-888 number shows up in contactSupportMessage() from a non international product.
     * 
     * @throws Exception
     */
    public void testContactSupportMessage_NonInternationalProduct() throws Exception {
        // remember the LocaleHelper state so it can be restored afterwards.
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        // The state is captured before the try block, so the finally block always has a state to
        // reset from.
        try {
            // this system property selects the product flavor seen by LocaleHelper.isInternationalProduct().
            System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "domestic");

            // prepare the LocaleHelper object for use with BaseEditSiteForm.contactSupportMessage
            // bitmask setting is arbitrary
            final int SUPPORTED_LANGAUGES_MASK = 15;
            // The locale string is passed to LocaleHelper exactly as written.
            lhState.set(SUPPORTED_LANGAUGES_MASK, PreferredLanguage.ENGLISH, "en,US, ");

            // This is an exact string match, so any wording change in the message breaks the test.
            assertEquals("non-international support message should have 1-888 number in it.",
                         "Please contact Acme Customer Service at 1-888-555-0100 for assistance.",
                         BaseEditSiteForm.contactSupportMessage());
        } finally {
            // reset LocaleHelper object state for other test cases.  
            lhState.reset();
            // remove the product flavor flag from system properties
            System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
        }
    }

    /**
     * Test that no 1-888 number shows up in contactSupportMessage() from an international product.
     * 
     * @throws Exception
     */
    public void testContactSupportMessage_InternationalProduct() throws Exception {
        // remember the LocaleHelper state so it can be restored afterwards.
        final TestLocaleHelperState lhState = new TestLocaleHelperState();
        try {
            // this system property selects the product flavor seen by LocaleHelper.isInternationalProduct().
            System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");

            // prepare the LocaleHelper object for use with BaseEditSiteForm.contactSupportMessage
            // bitmask setting is arbitrary
            final int SUPPORTED_LANGAUGES_MASK = 15;
            lhState.set(SUPPORTED_LANGAUGES_MASK, PreferredLanguage.ENGLISH, "en,US, ");

            assertEquals("international support message should NOT have 1-888 number in it.",
                         "Please contact Acme Customer Service or your local vendor for assistance.",
                         BaseEditSiteForm.contactSupportMessage());
        } finally {
            // reset LocaleHelper object state for other test cases.  
            lhState.reset();
            // remove the product flavor flag from system properties
            System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
        }
    }

    /**
     * <P>
     * Runs the tests of this class with DestinyTestRunner.
     * 
     * @param argv_ -- extra, arbitrary strings from command line.
     */
    public static void main(final String[] argv_) {
        final String[] testCaseName = new String[] { BaseEditSiteFormTest.class.getName() };
		DestinyConfigurator.configure(); // Initialize logger
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * <p>
     * Builds the suite of test cases for this class, wrapped in a BaseTestSetup.
     */
    public static Test suite() {
        // A non-null test_type forces the standard collection of test methods.
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // always run a specific test for this unit test
        newSuite.addTest(new BaseEditSiteFormTest("testContactSupportMessage_NonInternationalProduct"));

        // if test_type is set or the suite is empty, collect the test methods the standard way
        if (testType != null || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(BaseEditSiteFormTest.class);
        }

        // Wrapping the suite in BaseTestSetup gives the whole suite one shared setup and teardown.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }

}
