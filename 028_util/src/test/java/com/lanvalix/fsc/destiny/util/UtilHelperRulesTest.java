package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.destiny.util.data.JobFile;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiField;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.ftp.TestFTPServer;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchProcess;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultEntryElement;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResult;
import com.lanvalix.fsc.webpath.clientjar.WPELimiterValue;
import com.lanvalix.fsc.webpath.clientjar.WPESearchResult;
import com.lanvalix.fsc.webpath.clientjar.WPESearchResultElement;
import com.lanvalix.fsc.webpath.clientjar.WPESuggestionSearchResultElement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import junit.framework.TestCase;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Rules of the helpers that the tests in 028_util's main sources rest on: symbology barcodes, call number prefixes, job files
 * in the district's folder, DCPI field bindings, WebPath and OneSearch results, bean properties as text, line wrapping, and the
 * test FTP server.
 */
public class UtilHelperRulesTest extends TestCase {

    private ContextManager previousContextManager;

    @Override
    protected void setUp() {
        previousContextManager = ContextManager.setContextManager_TEST_ONLY(new DefaultDistrictContextManager());
    }

    @Override
    protected void tearDown() {
        ContextManager.setContextManager_TEST_ONLY(previousContextManager);
    }

    public void testSymbologyBarcodesCheckAndIncrement() throws Exception {
        Barcode mod43 = new Barcode("6900188888888.", 3, "T ", 5, 2);
        assertEquals("69001", mod43.getPrefix());
        assertEquals(88888888L, mod43.getItemNumber());
        assertEquals("6900188888889 ", mod43.getNextBarcode().getDisplayable());
        assertEquals(" ", new Barcode("4123400040794", 3, "T ", 5, 2).getCheckDigit());
        assertEquals("69001000000105", new Barcode("69001000000097", 3, "T ", 5, 3).getNextBarcode().getDisplayable());
        for (String bad : new String[] {"6900100000009G", "69!0100000009G"}) {
            try {
                new Barcode(bad, 3, "T ", 5, 2);
                fail(bad + " has no valid check character");
            } catch (BarcodeValidationException expected) {
            }
        }
        try {
            new Barcode("69001999999992", 3, "T ", 5, 2).getNextBarcode();
            fail("the item field is full");
        } catch (BarcodeIncrementException expected) {
        }
        assertEquals("X 1234567", BarcodeHelper.convertFromFalconToLanvalixClassic("1234567046"));
    }

    public void testJobFilesStayInTheDistrictFolder() throws Exception {
        JobFile file = new JobFile("importsite\\101\\101.all", null, 5);
        assertEquals("importsite\\101\\101.all", file.getRelativePathFromDistrictResources());
        assertEquals("101.all", file.getUserDefinedName());
        try {
            new JobFile("../outside.txt");
            fail("a path out of the district's folder");
        } catch (JobFile.PathOutsideContextException expected) {
        }
        JobFile[] read = JobFile.fromXML(JobFile.toXML(new JobFile[] {new JobFile("a/b.txt", "<b & c>", 2)}));
        assertEquals("a\\b.txt", read[0].getRelativePathFromDistrictResources());
        assertEquals("<b & c>", read[0].getUserDefinedName());
    }

    public static class DcpiBean {
        private int bibType;
        private final List<String> subjects = new ArrayList<String>();

        public int getBibType() {
            return bibType;
        }

        @DcpiField(DcpiSpecs.DcpiTagName.BIBTYPE)
        public void setBibType(int bibType) {
            this.bibType = bibType;
        }

        public List<String> getSubjects() {
            return subjects;
        }

        @DcpiField(DcpiSpecs.DcpiTagName.SUBJECT)
        public void addSubjects(String subject) {
            subjects.add(subject);
        }
    }

    public void testDcpiFieldsAreReadAndWrittenThroughTheirBindings() throws Exception {
        DcpiBean bean = new DcpiBean();
        DcpiSpecs.setDcpiFieldValue(bean, DcpiSpecs.DcpiTagName.BIBTYPE, "11");
        DcpiSpecs.setDcpiFieldValue(bean, DcpiSpecs.DcpiTagName.SUBJECT, "a");
        DcpiSpecs.setDcpiFieldValue(bean, DcpiSpecs.DcpiTagName.SUBJECT, null);
        assertEquals("11", DcpiSpecs.getDcpiFieldValue(bean, DcpiSpecs.DcpiTagName.BIBTYPE));
        assertEquals(Arrays.asList("a"), DcpiSpecs.getDcpiFieldValue(bean, DcpiSpecs.DcpiTagName.SUBJECT));
        try {
            DcpiSpecs.getDcpiFieldValue(bean, DcpiSpecs.DcpiTagName.TITLE);
            fail("no binding for TITLE");
        } catch (DcpiSpecs.DcpiFieldException expected) {
        }
    }

    public static class ListBean {
        private List<Long> ids;

        public List<Long> getIds() {
            return ids;
        }

        public void setIds(List<Long> ids) {
            this.ids = ids;
        }
    }

    public void testBeanPropertiesAndListsAsText() throws Exception {
        ListBean bean = new ListBean();
        bean.setIds(Arrays.asList(Long.valueOf(1), Long.valueOf(22)));
        Properties p = ObjectHelper.toProperties(bean);
        assertEquals("2,java.lang.Long,\"1\",\"22\"", p.getProperty("ids"));
        assertEquals(bean.getIds(), ((ListBean) ObjectHelper.fromProperties(ListBean.class, p)).getIds());
        assertEquals(Boolean.TRUE, PropertyHelper.getPropertyAsBoolean(PropertyHelper.getPropertiesFromXML(
            "<properties><property><name>k</name><value>TRUE</value></property></properties>"), "k", null));
        assertEquals(Arrays.asList("ab.", "cd", "", "ef"), DisplayFormatter.wrapStringHonorNewLine("ab.cd\r\n\nef", 4));
    }

    public void testFtpServerTakesAnUploadOfItsUser() throws Exception {
        File dir = Files.createTempDirectory("ftp").toFile();
        List<StringStringLookup> users = new ArrayList<StringStringLookup>();
        users.add(new StringStringLookup("user", "password"));
        TestFTPServer server = new TestFTPServer(2121, 2020, dir.getPath(), users);
        server.startServer();
        try {
            FTPClient ftp = new FTPClient();
            ftp.connect("127.0.0.1", server.getPort());
            assertFalse(ftp.login("user", "wrong"));
            assertTrue(ftp.login("user", "password"));
            ftp.enterLocalPassiveMode();
            assertTrue(ftp.storeFile("up.txt", new ByteArrayInputStream("hello".getBytes("UTF-8"))));
            assertEquals("hello", new String(Files.readAllBytes(new File(dir, "up.txt").toPath()), "UTF-8"));
            assertEquals(250, ftp.dele("up.txt"));
            assertEquals(221, ftp.quit());
        } finally {
            server.stopServer();
        }
    }

    public void testWebPathResultsKeepSitesSuggestionsAndLimiters() {
        WPESearchResult wpe = new WPESearchResult();
        WPESearchResultElement site = new WPESearchResultElement();
        site.setGrade6_8(1);
        site.addLanguage("English");
        site.addLanguage("French");
        wpe.addSearchResultElement(site);
        for (String term : new String[] {"cats", "kittens"}) {
            WPESuggestionSearchResultElement suggestion = new WPESuggestionSearchResultElement();
            suggestion.setTerm(term);
            wpe.addWebPathSuggestionSearchResultElement(suggestion);
        }
        WPELimiterValue grade = new WPELimiterValue();
        grade.setDescription("Middle");
        wpe.addGrade(grade);
        WebPathResult result = WebPathResult.convertFromClientJar(wpe);
        assertTrue(result.getWebPathResultElements().get(0).isGradeLevel6to8());
        assertEquals("English, French", result.getWebPathResultElements().get(0).getLanguageString());
        assertEquals(Arrays.asList("cats", "kittens"), result.getWebPathResultAltSearchTermsElements().get(0).getAltTerms());
        assertEquals("Middle", result.getWebPathResultGradeElementsList().get(0).getOptionId());
        assertNull(result.getWebPathResultGradeElementsList().get(0).isSelected());
        assertTrue(result.getWebPathResultTopicElements().isEmpty());
    }

    public void testOneSearchResultsSurviveTheirXmlAndLinkToTheHost() throws Exception {
        OneSearchSearchResultElement set = new OneSearchSearchResultElement();
        set.setTotalRecords("7");
        OneSearchSearchResultEntryElement entry = new OneSearchSearchResultEntryElement();
        entry.setTitle("Cats &amp; dogs");
        entry.setLinkHref("/translator/1.html");
        entry.setPublisherName("Acme");
        set.addOneSearchResultPageElement(entry);
        OneSearchSearchProcess process = new OneSearchSearchProcess(true, null);
        process.parseSearchResultsFromString(new StringReader("<RESULTSETS>" + set.toXML() + "</RESULTSETS>"));
        OneSearchSearchResultElement read = process.getOneSearchResultList().get(0);
        assertEquals("7", read.getTotalRecords());
        assertEquals("Cats & dogs", read.getResults().get(0).getTitle());
        assertEquals("Acme", read.getResults().get(0).getPublisherName());
        assertNull(read.getResults().get(0).getEdition());
        read.updateHrefOnResults("onesearch.example");
        assertEquals("http://onesearch.example/translator/1.html", read.getResults().get(0).getLinkHref());
        assertTrue(read.getResults().get(0).isSubscription());
        assertFalse(read.getResults().get(0).isSubscriptionEntry());
    }

    public void testOneSearchAnswerNamingItsDtdIsReadWithoutFetchingIt() throws Exception {
        OneSearchSearchProcess process = new OneSearchSearchProcess(true, null);
        process.parseSearchResultsFromString(new StringReader("<?xml version=\"1.0\"?><!DOCTYPE RESULTSETS SYSTEM \"onesearch-resultsets.dtd\">"
            + "<RESULTSETS><RESULTSET><TOTALRECORDS>1</TOTALRECORDS><RESULT><TITLE>Volcanoes</TITLE></RESULT></RESULTSET></RESULTSETS>"));
        assertEquals("Volcanoes", process.getOneSearchResultList().get(0).getResults().get(0).getTitle());
    }

    public void testCallNumberPrefixesAreReplacedAndCuttersLeftOut() throws Exception {
        assertEquals("FIC                 123                 ", new CallNumber("fic 123 sin c123k").getSortableCallNumberWithoutCutter());
        assertEquals("XYZ 123", CallNumber.replaceCallNumberPrefix(new CallNumber("ABC 123"), "XYZ", false).getCallNumber());
        assertEquals("FIC", new CallNumber("(FIC) 521.89").getCallNumberPrefix());
        assertEquals(new CallNumber("[Fic] 123.2/4 a"), new CallNumber("fic/123.24A"));
        assertFalse(new CallNumber("[Fic] 123.2/4 a").equals(new CallNumber("FIC A 123.24 A")));
        assertTrue(new CallNumber("fic 003 zz").getSortableCallNumberForUpperLimitQuery()
            .startsWith("FIC                 003.9999999999999999\uD7A3"));
        assertEquals("123", CallNumber.replaceCallNumberPrefix(new CallNumber("ABC 123"), "", false).getCallNumber());
        assertNull(CallNumber.replaceCallNumberPrefix(new CallNumber("ABC"), "", false));
        assertEquals("XYZ 123", CallNumber.replaceCallNumberPrefix(new CallNumber("123"), "XYZ", true).getCallNumber());
        try {
            CallNumber.replaceCallNumberPrefix(new CallNumber("ABC"), "123", true);
            fail("a Dewey number is no prefix");
        } catch (BaseException expected) {
        }
    }
}
