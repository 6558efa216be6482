package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Test data for a library title. A new one has a random title, author and ISBN; its MARC record
 * holds each field that is set, and the tags added to its list.
 */
public class TestBib extends TestBibBase {
    public String subtitle;
    public String responsibility;
    public String edition;
    /** The publication statement (260 $a, $b and $c in one). */
    public String publisher;
    public String note;
    public String subject;
    public String series;
    public String genre;
    public String extent;
    public String pubDate;
    public String medium;
    public String summary;
    public String lccn;
    public String issn;
    public String lexile;
    public String fountasPinnell;
    public String readingGradeLevel;
    public String interestGradeLevel;

    /** Add the title as a brief record, a temporary record, a recon miss or a Web Path Express record. */
    public boolean makeBrief;
    public boolean makeTemporary;
    public boolean makeReconMiss;
    public boolean makeWPE;

    private List<String> isbns = new ArrayList<String>();
    private List<String> primaryLanguages = new ArrayList<String>();
    private List<SubfieldTag> subfieldTags = new ArrayList<SubfieldTag>();
    private Long digitalContentProviderID;
    private Integer bibSubType;
    private boolean rda;

    public TestBib() {
        this(RandomHelper.getTitle());
    }

    public TestBib(String title) {
        this(title, false);
    }

    /** @param titleOnly true gives a title with neither author nor ISBN */
    public TestBib(String title, boolean titleOnly) {
        this.title = title;
        if (!titleOnly) {
            this.author = RandomHelper.getAuthor();
            this.isbn = RandomHelper.getISBN();
        }
    }

    public TestBib(String title, String author) {
        this(title);
        this.author = author;
    }

    public TestBib(BibType.Type type) {
        this();
        setBibType(type);
    }

    public static TestBib getInstance() {
        return new TestBib();
    }

    public static TestBib createBrief() {
        TestBib bib = new TestBib();
        bib.makeBrief = true;
        return bib;
    }

    public static TestBib createTemp() {
        TestBib bib = new TestBib();
        bib.makeTemporary = true;
        return bib;
    }

    public static TestBib createWPE() {
        TestBib bib = new TestBib();
        bib.makeWPE = true;
        return bib;
    }

    public static TestBib[] createArray(int count) {
        return createArray(count, 0, null);
    }

    /** @param commonKeyword a word that every title holds */
    public static TestBib[] createArray(int count, String commonKeyword) {
        return createArray(count, 0, commonKeyword);
    }

    public static TestBib[] createArray(int count, int createOption) {
        return createArray(count, createOption, null);
    }

    /**
     * @param createOption see TestBibBase.applyCreateOption
     * @param commonKeyword a word that every title holds, or null
     */
    public static TestBib[] createArray(int count, int createOption, String commonKeyword) {
        TestBib[] bibs = new TestBib[count];
        for (int i = 0; i < count; i++) {
            bibs[i] = new TestBib();
            applyCreateOption(bibs[i], i, createOption);
            if (commonKeyword != null) {
                bibs[i].title = bibs[i].title + " " + commonKeyword;
            }
        }
        return bibs;
    }

    /** Makes this a title of the digital content provider, of the given material type. */
    public void makeDigitalContent(Long providerID, int bibType) {
        setDigitalContentProviderID(providerID);
        setBibType(bibType);
    }

    public void setBibType(BibType.Type type) {
        setBibType(type.getValue());
    }

    public void setBibSubType(int bibSubType) {
        this.bibSubType = Integer.valueOf(bibSubType);
    }

    /** @param bibSubTypeID the material sub type (leader/07), or null for none */
    public void setBibSubTypeID(Number bibSubTypeID) {
        this.bibSubType = bibSubTypeID == null ? null : Integer.valueOf(bibSubTypeID.intValue());
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    /** Replaces the tags added to the list. */
    public void setSubfieldTags(List<SubfieldTag> tags) {
        this.subfieldTags = new ArrayList<SubfieldTag>(tags);
    }

    public Long getDigitalContentProviderID() {
        return digitalContentProviderID;
    }

    public void setDigitalContentProviderID(Long digitalContentProviderID) {
        this.digitalContentProviderID = digitalContentProviderID;
    }

    public String getLccn() {
        return lccn;
    }

    public void setLccn(String lccn) {
        this.lccn = lccn;
    }

    public void setIssn(String issn) {
        this.issn = issn;
    }

    public void setExtent(String extent) {
        this.extent = extent;
    }

    public boolean isRda() {
        return rda;
    }

    /** An RDA record names its rules in 040 $e. */
    public void setRda(boolean rda) {
        this.rda = rda;
    }

    /** The further ISBNs of the title, after the one of setIsbn. */
    public void setIsbns(List<String> isbns) {
        this.isbns = new ArrayList<String>(isbns);
    }

    public void addIsbn(String isbn) {
        isbns.add(isbn);
    }

    /** @return the further ISBNs of the title, after the one of setIsbn */
    public List<String> getIsbns() {
        return isbns;
    }

    public void addLanguagePrimary(String languageCode) {
        primaryLanguages.add(languageCode);
    }

    /** Adds a local subject that only the given site sees (the site's ID in $5). */
    public void addSiteSpecificSubject(int tagNumber, Long siteID, String subject) {
        SubfieldTag tag = BibMarc.createNewSubFieldTag(tagNumber, ' ', '4', 'a', subject);
        tag.addSubfield(new Subfield('5', String.valueOf(siteID)));
        subfieldTags.add(tag);
    }

    public void addSiteSpecificSubject(int tagNumber, ITestSite site, String subject) {
        addSiteSpecificSubject(tagNumber, site.getSiteID(), subject);
    }

    public void addSubfieldTagToList(SubfieldTag tag) {
        subfieldTags.add(tag);
    }

    public void addSubfieldTagToList(int tagNumber, char ind1, char ind2, char code, String data) {
        subfieldTags.add(BibMarc.createNewSubFieldTag(tagNumber, ind1, ind2, code, data));
    }

    public BibMarc getBibMarc() {
        BibMarc marc = new BibMarc(bibType);
        if (bibSubType != null) {
            marc.setLeaderChar(7, (char) ('0' + bibSubType.intValue()));
        }
        if (rda) {
            marc.addTag(marc.createSubfieldTag(40, ' ', ' ', 'e', "rda"));
        }
        addIfSet(marc, 10, ' ', 'a', lccn);
        addIfSet(marc, 20, ' ', 'a', isbn);
        for (String more : isbns) {
            addIfSet(marc, 20, ' ', 'a', more);
        }
        addIfSet(marc, 22, ' ', 'a', issn);
        for (String language : primaryLanguages) {
            addIfSet(marc, 41, '0', 'a', language);
        }
        addIfSet(marc, 100, '1', 'a', author);
        SubfieldTag t245 = marc.createSubfieldTag(245, '1', '0', 'a', title == null ? "" : title);
        if (medium != null) {
            t245.addSubfield(new Subfield('h', medium));
        }
        if (subtitle != null) {
            t245.addSubfield(new Subfield('b', subtitle));
        }
        if (responsibility != null) {
            t245.addSubfield(new Subfield('c', responsibility));
        }
        marc.addTag(t245);
        addIfSet(marc, 250, ' ', 'a', edition);
        addIfSet(marc, 260, ' ', 'a', publisher);
        addIfSet(marc, 260, ' ', 'c', pubDate);
        addIfSet(marc, 300, ' ', 'a', extent);
        addIfSet(marc, 490, '0', 'a', series);
        addIfSet(marc, 500, ' ', 'a', note);
        addIfSet(marc, 520, ' ', 'a', summary);
        addIfSet(marc, 521, '0', 'a', readingGradeLevel);
        addIfSet(marc, 521, '2', 'a', interestGradeLevel);
        addIfSet(marc, 521, '8', 'a', lexile);
        addIfSet(marc, 521, '9', 'a', fountasPinnell);
        addIfSet(marc, 650, '0', 'a', subject);
        addIfSet(marc, 655, '7', 'a', genre);
        addIfSet(marc, 856, '4', 'u', getLanvalixEBookURL_TextbookManagerOnly());
        for (SubfieldTag tag : subfieldTags) {
            marc.addTag(tag);
        }
        return marc;
    }

    static void addIfSet(BibMarc marc, int tagNumber, char ind1, char code, String data) {
        if (data != null) {
            marc.addTag(marc.createSubfieldTag(tagNumber, ind1, ' ', code, data));
        }
    }
}
