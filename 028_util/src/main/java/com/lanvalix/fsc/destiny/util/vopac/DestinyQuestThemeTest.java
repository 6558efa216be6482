/*
 * Unit tests for DestinyQuestTheme and DestinyQuestThemes that check the CSS path and snapshot
 * image URL a theme builds from its folder, the MD5Value.theme.css global property and the current
 * language. Each path test first sets shared global state, then constructs a theme and compares
 * its output with a literal path, so a theme must be built after the state it reads is set. The
 * international tests force the international product flavor through a JVM system property and
 * swap the user context's LocaleHelper settings through TestLocaleHelperState, putting both back
 * in finally blocks.
 */
package com.lanvalix.fsc.destiny.util.vopac;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DestinyQuestThemeTest extends DestinyTestCase
{
    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    public DestinyQuestThemeTest(String name) {
      super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Snapshots the context LocaleHelper settings when constructed, so it must be created before
     * the first set call; reset then writes back all four snapshot values, including the fine
     * currency code that set never changes.
     */
    final static class TestLocaleHelperState
    {
	private LocaleHelper.PreferredLanguage originalPreferredLanguage;
	private String originalLocaleHelper_locale;
	private int originalSupportedLanguagesMask;
	private String originalFineCurrencyCharacterCode;

	public TestLocaleHelperState()
	{
	    LocaleHelper lh =
		UserContext.getMyContextLocaleHelper();
	    this.originalPreferredLanguage = lh.getPreferredLangauge();
	    this.originalLocaleHelper_locale = lh.getCurrentLocale();
	    this.originalSupportedLanguagesMask = lh.getSupportedLanguagesMask();
	    this.originalFineCurrencyCharacterCode =
		lh.getFineCurrencyCharacterCode();
	}

	public void set(
	    LocaleHelper.PreferredLanguage preferredLanguage,
	    String localeHelper_locale,
	    int supportedLanguagesMask)
	{
		// Only language, locale and mask are changed; the helper is fetched fresh from UserContext
		// on every call rather than held in a field.
		LocaleHelper lh =
		    UserContext.getMyContextLocaleHelper();
		lh.setPreferredLanguage(preferredLanguage);
		lh.setCurrentLocale(localeHelper_locale);
		lh.setSupportedLanguagesMask(supportedLanguagesMask);
	}

	public void reset()
	{
	    LocaleHelper lh =
		UserContext.getMyContextLocaleHelper();
	    lh.setPreferredLanguage(originalPreferredLanguage);
	    lh.setCurrentLocale(originalLocaleHelper_locale);
	    lh.setSupportedLanguagesMask(originalSupportedLanguagesMask);
	    lh.setFineCurrencyCharacterCode(
		originalFineCurrencyCharacterCode);
	}
    }

    public void testGetThemeCSSPath() throws Exception
    {
        // Stays null if setProperty throws, which makes the finally block skip the restore.
        Object origVal = null;
        try {
            // The value returned here is kept as origVal and written back in the finally block.
            origVal = ContextManager.getGlobalSystemProperties().setProperty("MD5Value.theme.css", "xxx");

            ContextManager.getGlobalSystemProperties().setProperty("MD5Value.theme.css", "xxx");
            DestinyQuestTheme theme =
                new DestinyQuestTheme("anything blue", "blue");
            // Worked example: folder "blue" and hash value "xxx" give
            // "/quest/css/en/blue/theme.xxx.css"; without the international flavor the language
            // segment is "en".
            assertEquals(
                "incorrect theme path", 
                "/quest/css/en/blue/theme." + "xxx" + ".css",
                theme.getThemeCSSPath());

            ContextManager.getGlobalSystemProperties().setProperty("MD5Value.theme.css", "zzz");
            theme = new DestinyQuestTheme("anything red", "red");
            assertEquals(
                "incorrect theme path", 
                "/quest/css/en/red/theme." + "zzz" + ".css",
                theme.getThemeCSSPath());
        }
        finally 
        {
            if(origVal != null) 
                ContextManager.getGlobalSystemProperties().setProperty("MD5Value.theme.css", origVal.toString());
        }
    }

    public void testGetThemeCSSPath_International() throws Exception
    {

        Object origVal = null;
	// Built before try so the snapshot holds the settings as they were before this test touched
	// them.
	TestLocaleHelperState lhState = new TestLocaleHelperState();
        try 
        {
	    // Force the international product flavor for this test.
	    System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");

	    // ARABIC with locale "ar,BH, " is expected to put "ar" in the path segment after
	    // "/quest/css/".
	    lhState.set(LocaleHelper.PreferredLanguage.ARABIC,
			"ar,BH, ",
			9);
	    origVal = ContextManager.getGlobalSystemProperties().setProperty("MD5Value.theme.css", "xxx");
            DestinyQuestTheme theme =
                new DestinyQuestTheme("anything blue", "blue");
            assertEquals(
                "incorrect theme path", 
                "/quest/css/ar/blue/theme." + "xxx" + ".css",
                theme.getThemeCSSPath());

            ContextManager.getGlobalSystemProperties().setProperty("MD5Value.theme.css", "zzz");
            theme = new DestinyQuestTheme("anything red", "red");
            assertEquals(
                "incorrect theme path", 
                "/quest/css/ar/red/theme." + "zzz" + ".css",
                theme.getThemeCSSPath());

	    // Switching the same helper back to ENGLISH must move the segment to "en", so the theme
	    // reads the language when it is used, not once per JVM.
	    lhState.set(LocaleHelper.PreferredLanguage.ENGLISH,
			"en,US, ",
			9);
            ContextManager.getGlobalSystemProperties().setProperty("MD5Value.theme.css", "xxx");
            theme = new DestinyQuestTheme("anything blue", "blue");
            assertEquals(
                "incorrect theme path", 
                "/quest/css/en/blue/theme." + "xxx" + ".css",
                theme.getThemeCSSPath());

            ContextManager.getGlobalSystemProperties().setProperty("MD5Value.theme.css", "zzz");
            theme = new DestinyQuestTheme("anything red", "red");
            assertEquals(
                "incorrect theme path", 
                "/quest/css/en/red/theme." + "zzz" + ".css",
                theme.getThemeCSSPath());
        }
        finally 
        {
	    // The flavor property is cleared rather than restored to any earlier value, then the
	    // locale snapshot is written back.
	    System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
	    lhState.reset();
            // With a null origVal the restore is skipped and the last hash value set by the test
            // ("zzz") stays in the global properties.
            if(origVal != null) 
                ContextManager.getGlobalSystemProperties().setProperty("MD5Value.theme.css", origVal.toString());
        }
    }

    public void testGetSnapshotImageURL() throws Exception
    {
        DestinyQuestTheme theme =
            new DestinyQuestTheme("anything blue", "blue");
        assertEquals(
            "incorrect theme path", 
            "/images/en/quest/themes/blue/snapshot.gif",
            theme.getSnapshotImageURL());

        // The label is "anything blue" but the folder is "red", and the expected URL uses "red",
        // showing only the second constructor argument feeds the image path.
        theme = new DestinyQuestTheme("anything blue", "red");
        assertEquals(
            "incorrect theme path", 
            "/images/en/quest/themes/red/snapshot.gif",
            theme.getSnapshotImageURL());
    }

    public void testGetSnapshotImageURL_International() throws Exception
    {
	// No hash property is touched here, so only the flavor property and the locale settings need
	// to be put back.
	TestLocaleHelperState lhState = new TestLocaleHelperState();
	try 
	{
	    // Force the international product flavor for this test.
	    System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");

	    lhState.set(LocaleHelper.PreferredLanguage.ARABIC,
			"ar,BH, ",
			9);
	    DestinyQuestTheme theme =
		new DestinyQuestTheme("anything blue", "blue");
	    // With ARABIC preferred, the language segment comes right after "/images/", giving
	    // "/images/ar/quest/themes/blue/snapshot.gif".
	    assertEquals(
		"incorrect theme path", 
		"/images/ar/quest/themes/blue/snapshot.gif",
		theme.getSnapshotImageURL());

	    theme = new DestinyQuestTheme("anything blue", "red");
	    assertEquals(
		"incorrect theme path", 
		"/images/ar/quest/themes/red/snapshot.gif",
		theme.getSnapshotImageURL());

	    lhState.set(LocaleHelper.PreferredLanguage.ENGLISH,
			"en,US, ",
			9);
	    theme = new DestinyQuestTheme("anything blue", "blue");
	    assertEquals(
		"incorrect theme path", 
		"/images/en/quest/themes/blue/snapshot.gif",
		theme.getSnapshotImageURL());

	    theme = new DestinyQuestTheme("anything blue", "red");
	    assertEquals(
		"incorrect theme path", 
		"/images/en/quest/themes/red/snapshot.gif",
		theme.getSnapshotImageURL());

        }
        finally 
        {
	    System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");
	    lhState.reset();
	}
    }

    public void testLookupTheme() throws Exception
    {
        // Looking a theme up by the CSS folder of a known constant must return a theme with the
        // same folder and the same label.
        DestinyQuestTheme theme =
            DestinyQuestThemes.lookupTheme(
                DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder());
        assertNotNull(theme);
        assertEquals(DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder(),
                     theme.getCssFolder());
        assertEquals(DestinyQuestThemes.THEME_BLUEMAZE.getLabel(),
                     theme.getLabel());
    }


    /**
     * Runs this test case with the DestinyTestRunner.
     */
    public static void main(String[] args) {
    	// Configuration runs before the runner starts, and the runner is given this class name as
    	// its only argument.
    	DestinyConfigurator.configure();
      	String[] testCaseName = { DestinyQuestThemeTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        // A freshly built TestSuite holds no tests, so countTestCases() is 0, the first branch is
        // never taken, and the suite always comes from getSpecificTestMethods for this class.
        TestSuite newSuite = new TestSuite();
        if (testType == null && newSuite != null && newSuite.countTestCases() > 0) {
        }
        else {
            newSuite = getSpecificTestMethods(DestinyQuestThemeTest.class);
        }
        return newSuite;
    }
}
