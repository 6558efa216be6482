package com.lanvalix.fsc.destiny.util.marc;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;

/**
 * A bibliographic MARC record. Its material type ({@link BibType}) is read from leader/06-07
 * (and 008/23 for e-books); the getters read the usual MARC 21 fields.
 */
public class BibMarc extends Marc {

    private static final long serialVersionUID = 1L;

    public static final int[] MARC_AUTHOR_TAGS = {100, 110, 111, 700, 710, 711};
    public static final int[] MARC_TITLE_TAGS = {130, 210, 222, 240, 242, 243, 245, 246, 247, 730, 740};
    public static final int[] MARC_SERIES_TAGS = {400, 410, 411, 440, 490, 800, 810, 811, 830};
    public static final int[] MARC_SUBJECT_TAGS = {600, 610, 611, 630, 650, 651, 653, 654, 656, 657, 658, 690, 691, 692, 693, 694, 695, 696, 697, 698, 699};
    public static final int[] MARC_GENRE_TAGS = {655};
    public static final int[] MARC_LANGUAGE_TAGS = {41};
    public static final int[] MARC_RDA_CONTENT_TAGS = {336};
    public static final int[] MARC_RDA_MEDIA_TAGS = {337};
    public static final int[] MARC_RDA_CARRIER_TAGS = {338};
    /** Parts of a URL that mark an e-book hosted by the maker's own e-book service. */
    public static final String[] LANVALIX_EBOOKS_DEFINING_STRINGS = {"lanvalixebooks", "ebooks.lanvalix"};

    /** The kind of heading a tag makes, as the bib heading rows store it (see {@link MarcHelper#getTagType(int)}). */
    public static final class TagType implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        public static final TagType OTHER = new TagType(MarcHelper.TAG_TYPE_OTHER);
        public static final TagType TITLE = new TagType(MarcHelper.TAG_TYPE_TITLE);
        public static final TagType AUTHOR = new TagType(MarcHelper.TAG_TYPE_AUTHOR);
        public static final TagType SUBJECT = new TagType(MarcHelper.TAG_TYPE_SUBJECT);
        public static final TagType SERIES = new TagType(MarcHelper.TAG_TYPE_SERIES);
        public static final TagType LANGUAGE = new TagType(MarcHelper.TAG_TYPE_LANGUAGE);

        private final int value;

        private TagType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    /** The tag (926 $a) that names the record's material subtype in its $b. */
    public static final int BIB_SUB_TYPE_TAG = 926;
    public static final String BIB_SUB_TYPE_LABEL = "Destiny Material Type";
    /** Host of the links (856 $u) to a digital audiobook service. */
    public static final String AUDIOBOOK_URL_HOST = "baker-taylor.com";

    /**
     * Local tags kept when another record replaces this one: local call numbers (09X), reading
     * programs (521, 526), awards (586), local notes (59X), local subjects (69X), web links (856)
     * and local data (9XX).
     */
    public static final int[] LOCAL_TAGS_TO_MERGE = localTagsToMerge();

    /** Tags whose $a gives the default call number, in order of preference. */
    private static final int[] CALL_NUMBER_TAGS = {82, 92, 50, 90, 99, 900};

    /** Leader/06 (type of record) for each material type number; 0 where none. */
    private static final char[] TYPE_OF_RECORD = {0, 'b', 'a', 'm', 'a', 'g', 'k', 'o', 't', 'e', 'p', 'c', 'a', 0, 'j', 0, 'i', 'r'};

    public BibMarc() {
        super();
    }

    /** A new record of the material type (1 to 17). */
    public BibMarc(int bibType) {
        super();
        setMaterialType(bibType);
        dirty = false;
    }

    public BibMarc(BibType.Type type) {
        this(type.getValue());
    }

    /** Parses the stored XML form. */
    public BibMarc(String xml) {
        super(xml);
    }

    @Override
    protected String defaultLeader() {
        return "     nam a22     7a 4500";
    }

    @Override
    protected SubfieldTag makeSubfieldTag(int tagNumber, char ind1, char ind2) {
        switch (tagNumber) {
            case 20: return new BibSubfieldTag020(tagNumber, ind1, ind2);
            case 500: return new BibSubfieldTag500(tagNumber, ind1, ind2);
            case 730: return new BibSubfieldTag730(tagNumber, ind1, ind2);
            case 100: return new BibSubfieldTag100(tagNumber, ind1, ind2);
            case 700: return new BibSubfieldTag700(tagNumber, ind1, ind2);
            case 260: return new BibSubfieldTag260(tagNumber, ind1, ind2);
            case 264: return new BibSubfieldTag264(tagNumber, ind1, ind2);
            case 245: return new BibSubfieldTag245(tagNumber, ind1, ind2);
            case 246: return new BibSubfieldTag246(tagNumber, ind1, ind2);
            case 300: return new BibSubfieldTag300(tagNumber, ind1, ind2);
            case 440: return new BibSubfieldTag440(tagNumber, ind1, ind2);
            case 490: return new BibSubfieldTag490(tagNumber, ind1, ind2);
            case 505: return new BibSubfieldTag505(tagNumber, ind1, ind2);
            case 600: return new BibSubfieldTag600(tagNumber, ind1, ind2);
            case 800: return new BibSubfieldTag800(tagNumber, ind1, ind2);
            case 830: return new BibSubfieldTag830(tagNumber, ind1, ind2);
            case 810: return new BibSubfieldTag810(tagNumber, ind1, ind2);
            case 811: return new BibSubfieldTag811(tagNumber, ind1, ind2);
            case 534: return new BibSubfieldTag534(tagNumber, ind1, ind2);
            case 520: return new BibSubfieldTag520(tagNumber, ind1, ind2);
            case 521: return new BibSubfieldTag521(tagNumber, ind1, ind2);
            case 526: return new BibSubfieldTag526(tagNumber, ind1, ind2);
            case 852: return new BibSubfieldTag852(tagNumber, ind1, ind2);
            case 856: return new BibSubfieldTag856(tagNumber, ind1, ind2);
            default:
                if (BibSubfieldTagSubjectHeadings.isSubjectHeadingTag(tagNumber)) {
                    return new BibSubfieldTagSubjectHeadings(tagNumber, ind1, ind2);
                }
                return new BibSubfieldTag(tagNumber, ind1, ind2);
        }
    }

    /** The 006, 007 and 008 are {@link BibFixedTag}s. */
    @Override
    public FixedTag createFixedTag(int tagNumber, String data) {
        if (tagNumber >= 6 && tagNumber <= 8) {
            return new BibFixedTag(tagNumber, data);
        }
        return super.createFixedTag(tagNumber, data);
    }

    /** @return a new fixed field of the number holding the defaults of its elements */
    public FixedTag createFixedTag(int tagNumber) {
        return createFixedTag(tagNumber, BibFixedTag.defaultData(tagNumber));
    }

    /** A variable field with one subfield, not yet in a record. */
    public static BibSubfieldTag createNewSubFieldTag(int tagNumber, char ind1, char ind2, char code, String data) {
        return (BibSubfieldTag) new BibMarc().createSubfieldTag(tagNumber, ind1, ind2, code, data);
    }

    /**
     * A tag of a bib record, as callers that build records in tests name its type; every
     * {@link com.lanvalix.fsc.destiny.util.marc.Tag} is one, and {@link Marc#addTag(BibMarc.Tag)} adds it.
     * (Inside this class and its subclasses the simple name Tag means this type.)
     */
    public interface Tag extends java.io.Serializable {
    }

    /** The same as {@link #createNewSubFieldTag(int, char, char, Subfield[])}, for test data. */
    public static BibSubfieldTag createNewSubFieldTag_TESTINGONLY(int tagNumber, char ind1, char ind2, Subfield[] subs) {
        return createNewSubFieldTag(tagNumber, ind1, ind2, subs);
    }

    /** A variable field with the subfields, not yet in a record. */
    public static BibSubfieldTag createNewSubFieldTag(int tagNumber, char ind1, char ind2, Subfield[] subs) {
        BibSubfieldTag t = (BibSubfieldTag) new BibMarc().createSubfieldTag(tagNumber, ind1, ind2);
        for (Subfield s : subs) {
            t.addSubfield(s);
        }
        return t;
    }

    /**
     * @return a new record (a textbook record when isTextbook) of the material type with an 008 and
     *         the data given: title (245 $a), author (100 $a), subject (650 $a), series (490 $a),
     *         date (260 $c), publisher (260 $b), ISBN (020 $a), LCCN (010 $a), edition (250 $a),
     *         call number (082 $a) and note (500 $a); null data adds no field
     */
    public static BibMarc buildMarc(String title, String author, String subject, String series, int bibType, String pubDate,
        String publisher, String isbn, String lccn, boolean isTextbook, String edition, String callNumber, String note) {
        BibMarc marc = isTextbook ? new TextbookMarc(bibType) : new BibMarc(bibType);
        marc.build008Tag();
        marc.addIfGiven(10, ' ', 'a', lccn);
        marc.addIfGiven(20, ' ', 'a', isbn);
        marc.addIfGiven(82, ' ', 'a', callNumber);
        marc.addIfGiven(100, '1', 'a', author);
        marc.addIfGiven(245, author == null ? '0' : '1', 'a', title);
        marc.addIfGiven(250, ' ', 'a', edition);
        if (publisher != null || pubDate != null) {
            SubfieldTag t260 = marc.createSubfieldTag(260, ' ', ' ');
            if (publisher != null) {
                t260.addSubfield(new Subfield('b', publisher));
            }
            if (pubDate != null) {
                t260.addSubfield(new Subfield('c', pubDate));
            }
            marc.addTag(t260);
        }
        marc.addIfGiven(490, '0', 'a', series);
        marc.addIfGiven(500, ' ', 'a', note);
        marc.addIfGiven(650, ' ', 'a', subject);
        return marc;
    }

    private void addIfGiven(int tagNumber, char ind1, char code, String data) {
        if (data != null) {
            addTag(createSubfieldTag(tagNumber, ind1, ' ', code, data));
        }
    }

    /** A variable field with the subfields, not yet in a record. */
    public static BibSubfieldTag createNewSubFieldTag(int tagNumber, char ind1, char ind2, List<Subfield> subs) {
        return (BibSubfieldTag) new BibMarc().createSubfieldTag(tagNumber, ind1, ind2, subs);
    }

    /** A variable field with a subfield of each code and data, in order, not yet in a record. */
    public static BibSubfieldTag createNewSubFieldTag(int tagNumber, char ind1, char ind2, char[] codes, String[] data) {
        BibSubfieldTag t = (BibSubfieldTag) new BibMarc().createSubfieldTag(tagNumber, ind1, ind2);
        for (int i = 0; i < codes.length; i++) {
            t.addSubfield(new Subfield(codes[i], data[i]));
        }
        return t;
    }

    /** @return a deep copy (through the stored form), of the same class. */
    public BibMarc copyBibMarc() {
        return this instanceof TextbookMarc ? new TextbookMarc(toString()) : new BibMarc(toString());
    }

    /**
     * @return whether the record is described by RDA: leader/18 (descriptive cataloging form) is 'i'
     *         and an 040 holds $e "rda".
     */
    public boolean doesConformToRda() {
        if (leader.charAt(18) != 'i') {
            return false;
        }
        for (SubfieldTag t : this.<SubfieldTag>getAllTags(40)) {
            for (Subfield e : t.getSubfields('e')) {
                if ("rda".equalsIgnoreCase(e.getData().trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int[] localTagsToMerge() {
        int[] t = new int[134];
        int n = 0;
        for (int i = 90; i <= 99; i++) {
            t[n++] = i;
        }
        t[n++] = 521;
        t[n++] = 526;
        t[n++] = 586;
        for (int i = 590; i <= 599; i++) {
            t[n++] = i;
        }
        for (int i = 690; i <= 699; i++) {
            t[n++] = i;
        }
        t[n++] = 856;
        for (int i = 900; i <= 999; i++) {
            t[n++] = i;
        }
        return t;
    }

    @Override
    protected boolean hasRequiredTitle() {
        return getTag(245) != null;
    }

    /** @return the type of record (leader/06) of the record's material type; leader/06 itself for a type of none. */
    @Override
    public char getExpectedLeader6Char() {
        int type = getMaterialType();
        return type > 0 && type < TYPE_OF_RECORD.length && TYPE_OF_RECORD[type] != 0 ? TYPE_OF_RECORD[type] : leader.charAt(6);
    }

    /** A bib record takes the types of bibliographic records (not 'z', authority data). */
    @Override
    protected boolean isRecordTypeAccepted(char typeOfRecord) {
        return "acdefgijkmoprt".indexOf(typeOfRecord) >= 0;
    }

    // ----- material type

    /** @return the material type number (see {@link BibType.Type}) that leader/06-07 and 008/23 give. */
    public int getMaterialType() {
        char type = leader.charAt(6);
        char level = leader.charAt(7);
        switch (type) {
            case 'a':
                if (level == 's' || level == 'b' || level == 'i') {
                    return 12;
                }
                FixedTag f008 = (FixedTag) getTag(8);
                if (f008 != null) {
                    char form = f008.getPositions(23, 23).charAt(0);
                    if (form == 'o' || form == 's' || form == 'q') {
                        return 4;
                    }
                }
                return 2;
            case 'b': return 1;
            case 'c': case 'd': return 11;
            case 'e': case 'f': return 9;
            case 'g': return 5;
            case 'i': return 16;
            case 'j': return 14;
            case 'k': return 6;
            case 'm': return 3;
            case 'o': return 7;
            case 'p': return 10;
            case 'r': return 17;
            case 't': return 8;
            default: return 2;
        }
    }

    /** Sets leader/06-07 (and 008/23 for e-books) for the material type number. */
    public void setMaterialType(int bibType) {
        if (bibType <= 0 || bibType >= TYPE_OF_RECORD.length || TYPE_OF_RECORD[bibType] == 0) {
            return;
        }
        setLeaderChar(6, TYPE_OF_RECORD[bibType]);
        setLeaderChar(7, bibType == 12 ? 's' : 'm');
        if (bibType == 4) {
            FixedTag f008 = (FixedTag) getTag(8);
            if (f008 == null) {
                f008 = build008Tag();
            }
            f008.setPositions(23, "o");
        }
    }

    // ----- control fields

    /** Adds an 008 (fixed-length data elements) dated today when the record has none. */
    public FixedTag build008Tag() {
        return build008Tag(false);
    }

    /**
     * Adds an 008 dated today when the record has none; an imported record's 008 gets its
     * date entered on file (00-05) when that is blank.
     */
    public FixedTag build008Tag(boolean importRecord) {
        FixedTag f008 = (FixedTag) getTag(8);
        String date = new SimpleDateFormat("yyMMdd").format(new java.util.Date());
        if (f008 == null) {
            f008 = createFixedTag(8, date + "s        xx            000 0 eng d");
            addTag(f008);
        } else if (importRecord && f008.getPositions(0, 5).trim().length() == 0) {
            f008.setPositions(0, date);
        }
        return f008;
    }

    // ----- title, author, publication

    /** @return the 245 tag, or null. */
    public SubfieldTag getMainTitleTag() {
        return (SubfieldTag) getTag(245);
    }

    /** @return 245 $a$b$n$p as displayed, trailing ISBD punctuation removed. */
    public String getTitle() {
        SubfieldTag t = getMainTitleTag();
        return t == null ? "" : MarcHelper.removeTrailingPunctuation(t.getTagData("abnp"));
    }

    /** @return the first main entry (100/110/111), or null. */
    public SubfieldTag getMainAuthorTag() {
        for (int n : new int[] {100, 110, 111}) {
            com.lanvalix.fsc.destiny.util.marc.Tag t = getTag(n);
            if (t != null) {
                return (SubfieldTag) t;
            }
        }
        return null;
    }

    /** @return the main entry's name, trailing punctuation removed; "" when none. */
    public String getAuthor() {
        SubfieldTag t = getMainAuthorTag();
        return t == null ? "" : MarcHelper.removeTrailingPunctuation(t.getTagData(t.getIndexedSubfieldCodes()));
    }

    public String getAuthorSortKey() {
        return MarcHelper.buildSortKey(getAuthor());
    }

    /** @return the publication or production tag: 264 (RDA, second indicator 1) else 260. */
    protected SubfieldTag getPublicationTag() {
        for (SubfieldTag t : this.<SubfieldTag>getAllTags(264)) {
            if (t.getSecondIndicator() == '1') {
                return t;
            }
        }
        return (SubfieldTag) getTag(260);
    }

    /** @return the publisher's name (260/264 $b), trailing punctuation removed; "" when none. */
    public String getPublisher() {
        SubfieldTag t = getPublicationTag();
        String b = t == null ? null : t.getSubfieldData('b');
        return b == null ? "" : MarcHelper.removeTrailingPunctuation(b);
    }

    /** @return the year of publication: the first four-digit year in 260/264 $c, else 008/07-10; null when none. */
    public Integer getPublishingYear() {
        SubfieldTag t = getPublicationTag();
        String c = t == null ? null : t.getSubfieldData('c');
        if (c != null) {
            Matcher m = Pattern.compile("(\\d{4})").matcher(c);
            if (m.find()) {
                return Integer.valueOf(m.group(1));
            }
        }
        FixedTag f008 = (FixedTag) getTag(8);
        if (f008 != null) {
            String y = f008.getPositions(7, 10);
            if (y.matches("\\d{4}")) {
                return Integer.valueOf(y);
            }
        }
        return null;
    }

    // ----- standard numbers

    /** @return the ISBNs of the 020 $a tags as sort keys, without repeats, in record order. */
    public List<String> getSortableISBNs() {
        Set<String> s = new LinkedHashSet<String>();
        for (SubfieldTag t : this.<SubfieldTag>getAllTags(20)) {
            String a = t.getSubfieldData('a');
            if (a == null) {
                continue;
            }
            ISBN isbn = MarcHelper.parseISBN(a);
            if (isbn != null) {
                s.add(isbn.getSortable());
            }
        }
        return new ArrayList<String>(s);
    }

    /** @return the sort keys of $a of each tag with the number, without repeats. */
    public Set<String> getSortableTags(int tagNumber) {
        Set<String> s = new LinkedHashSet<String>();
        for (SubfieldTag t : this.<SubfieldTag>getAllTags(tagNumber)) {
            String a = t.getSubfieldData('a');
            if (a != null && a.trim().length() > 0) {
                s.add(MarcHelper.buildSortKey(a));
            }
        }
        return s;
    }

    // ----- keywords

    /** @return the keywords (single words) of the indexed subfields of the tags listed. */
    protected List<String> keywords(int[] tagNumbers) {
        List<String> l = new ArrayList<String>();
        for (com.lanvalix.fsc.destiny.util.marc.Tag t : getAllTags(tagNumbers)) {
            if (t instanceof SubfieldTag) {
                SubfieldTag st = (SubfieldTag) t;
                String codes = st.getIndexedSubfieldCodes();
                MarcHelper.addKeywords(l, codes == null ? st.getTagData() : st.getTagData(codes));
            }
        }
        return l;
    }

    public List<String> getAuthorKeywords() {
        return keywords(MARC_AUTHOR_TAGS);
    }

    public List<String> getTitle245Keywords() {
        return keywords(new int[] {245});
    }

    public List<String> getTitleKeywords() {
        return keywords(MARC_TITLE_TAGS);
    }

    public List<String> getSeriesKeywords() {
        return keywords(MARC_SERIES_TAGS);
    }

    public List<String> getSubjectKeywords() {
        return keywords(MARC_SUBJECT_TAGS);
    }

    /** @return the keywords of the notes (5XX). */
    public List<String> getNoteKeywords() {
        int[] notes = new int[100];
        for (int i = 0; i < 100; i++) {
            notes[i] = 500 + i;
        }
        return keywords(notes);
    }

    // ----- e-books and web links

    /** @return whether an 856 links to the maker's e-book service. */
    public boolean isLanvalixEBook() {
        for (BibSubfieldTag856 t : this.<BibSubfieldTag856>getAllTags(856)) {
            if (t.isLanvalixEBook()) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the record describes an online resource (an 856 with second indicator 0). */
    public boolean isDigitalResource() {
        for (BibSubfieldTag856 t : this.<BibSubfieldTag856>getAllTags(856)) {
            if (t.isDigitalResource()) {
                return true;
            }
        }
        return false;
    }

    // ----- reading levels (521)

    /** @return the first 521 that holds a well-formed Lexile measure, or null. */
    public BibSubfieldTag521 getWellFormedLexileTag() {
        for (BibSubfieldTag521 t : this.<BibSubfieldTag521>getAllTags(521)) {
            if (t.isLexile() && t.getLexileMeasure() != null) {
                return t;
            }
        }
        return null;
    }

    /** @return the first 521 that holds a well-formed Fountas and Pinnell level, or null. */
    public BibSubfieldTag521 getWellFormedFountasAndPinnellTag() {
        for (BibSubfieldTag521 t : this.<BibSubfieldTag521>getAllTags(521)) {
            if (t.isWellFormedFountasAndPinnell()) {
                return t;
            }
        }
        return null;
    }

    /** @return the 521s (first indicator 2) that hold a well-formed interest grade level. */
    public List<BibSubfieldTag521> getWellFormedInterestGradeLevelTagList() {
        List<BibSubfieldTag521> l = new ArrayList<BibSubfieldTag521>();
        for (BibSubfieldTag521 t : this.<BibSubfieldTag521>getAllTags(521)) {
            if (t.isWellFormedInterestGradeLevel()) {
                l.add(t);
            }
        }
        return l;
    }

    /** @return the 521s (first indicator 0) that hold a well-formed reading grade level. */
    public List<BibSubfieldTag521> getWellFormedReadingGradeLevelTagList() {
        List<BibSubfieldTag521> l = new ArrayList<BibSubfieldTag521>();
        for (BibSubfieldTag521 t : this.<BibSubfieldTag521>getAllTags(521)) {
            if (t.isWellFormedReadingGradeLevel()) {
                l.add(t);
            }
        }
        return l;
    }

    /** Removes empty subfields, then tags left without data. */
    public void squish() {
        for (int i = tags.size() - 1; i >= 0; i--) {
            com.lanvalix.fsc.destiny.util.marc.Tag t = tags.get(i);
            if (t instanceof SubfieldTag) {
                List<Subfield> subs = ((SubfieldTag) t).getAllSubfields();
                for (int j = subs.size() - 1; j >= 0; j--) {
                    if (subs.get(j).getData().trim().length() == 0) {
                        subs.remove(j);
                    }
                }
                if (subs.isEmpty()) {
                    tags.remove(i);
                }
            } else if (t.getTagData().trim().length() == 0) {
                tags.remove(i);
            }
        }
    }

    /** @return the record as ISO 2709 bytes for the discovery service (UTF-8, leader/09 'a'). */
    public byte[] getUniversalDiscoveryMarcBytes() {
        char scheme = getCharacterCodingScheme();
        setCharacterCodingScheme('a');
        try {
            return getExportBytes();
        } finally {
            setCharacterCodingScheme(scheme);
        }
    }

    // ----- material subtype (926)

    /**
     * Removes every tag with the number; when preserveMaterialSubType, the material subtype tag
     * (926 $a "Destiny Material Type") stays.
     */
    public void deleteTag(int tagNumber, boolean preserveMaterialSubType) {
        dirty = true;
        for (int i = tags.size() - 1; i >= 0; i--) {
            com.lanvalix.fsc.destiny.util.marc.Tag t = tags.get(i);
            if (t.getTagNumber() == tagNumber && !(preserveMaterialSubType && tagNumber == BIB_SUB_TYPE_TAG && isBibSubTypeTag(t))) {
                tags.remove(i);
            }
        }
    }

    /** Adds, for each tag number, a tag with the indicators and copies of the subfields. */
    public void addSubfieldTags(int[] tagNumbers, char ind1, char ind2, List<Subfield> subfields) {
        for (int n : tagNumbers) {
            SubfieldTag t = createSubfieldTag(n, ind1, ind2);
            for (Subfield s : subfields) {
                t.addSubfield(new Subfield(s.getCode(), s.getData()));
            }
            addTag(t);
        }
    }

    private static boolean isBibSubTypeTag(com.lanvalix.fsc.destiny.util.marc.Tag t) {
        return t instanceof SubfieldTag && BIB_SUB_TYPE_LABEL.equals(((SubfieldTag) t).getSubfieldData('a'));
    }

    /** @return the material subtype's name (926 $b under $a "Destiny Material Type"), or null. */
    public String getBibSubType() {
        for (com.lanvalix.fsc.destiny.util.marc.Tag t : getAllTags(BIB_SUB_TYPE_TAG)) {
            if (isBibSubTypeTag(t)) {
                return ((SubfieldTag) t).getSubfieldData('b');
            }
        }
        return null;
    }

    /** Names the material subtype in one 926; null removes it. */
    public void setBibSubType(String name) {
        deleteAllBibSubTypeTags();
        if (name != null) {
            addTag(createBibSubTypeTag(name));
        }
    }

    /** @return a new 926 naming the material subtype, not yet in the record. */
    public SubfieldTag createBibSubTypeTag(String name) {
        SubfieldTag t = createSubfieldTag(BIB_SUB_TYPE_TAG, ' ', ' ', 'a', BIB_SUB_TYPE_LABEL);
        t.addSubfield(new Subfield('b', name));
        return t;
    }

    /** Removes the 926 tags that name a material subtype; other 926 tags stay. */
    public void deleteAllBibSubTypeTags() {
        for (com.lanvalix.fsc.destiny.util.marc.Tag t : getAllTags(BIB_SUB_TYPE_TAG)) {
            if (isBibSubTypeTag(t)) {
                deleteTag(t);
            }
        }
    }

    /** A nonmusical sound recording (16) that links to a digital audiobook service gets the subtype "Audiobook - Digital". */
    public void updateBibSubTypeForAudiobooks() {
        if (getMaterialType() != 16) {
            return;
        }
        for (BibSubfieldTag856 t : this.<BibSubfieldTag856>getAllTags(856)) {
            String url = t.getUrl();
            if (url != null && isAudiobookHost(url)) {
                setBibSubType(BibSubType.getBibSubTypeText(161));
                return;
            }
        }
    }

    private static boolean isAudiobookHost(String url) {
        try {
            String host = new java.net.URI(url.trim()).getHost();
            return host != null && (host.equalsIgnoreCase(AUDIOBOOK_URL_HOST) || host.toLowerCase().endsWith("." + AUDIOBOOK_URL_HOST));
        } catch (java.net.URISyntaxException e) {
            return false;
        }
    }

    // ----- brief records, call numbers

    /**
     * @param collectionType 0 for the library collection, where tags kept for one site (a $5
     *        "Destiny(...)") do not count
     * @return whether the record is brief: it holds no tag from 305 to 899 (an RDA record's 336 to
     *         338 aside)
     */
    public boolean isBrief(int collectionType) {
        boolean rda = doesConformToRda();
        for (com.lanvalix.fsc.destiny.util.marc.Tag t : tags) {
            int n = t.getTagNumber();
            if (n < 305 || n > 899 || (rda && n >= 336 && n <= 338)) {
                continue;
            }
            if (collectionType == 0 && t instanceof BibSubfieldTag && ((BibSubfieldTag) t).getSiteSpecificSiteID() != null) {
                continue;
            }
            return false;
        }
        return true;
    }

    /** @return the default call number: $a of the first of 082, 092, 050, 090, 099, 900 that has one, and that tag's number. */
    public DefaultCallNumber getDefaultCallNumberAndTagWhenceItCame() {
        for (int n : CALL_NUMBER_TAGS) {
            for (SubfieldTag t : this.<SubfieldTag>getAllTags(n)) {
                String a = t.getSubfieldData('a');
                if (a != null) {
                    return new DefaultCallNumber(a.trim(), Integer.valueOf(n));
                }
            }
        }
        return new DefaultCallNumber(null, null);
    }

    /** @return the call number a spine label shows: the default call number, or null. */
    public String getDefaultSpineLabelCallNumber() {
        return getDefaultCallNumberAndTagWhenceItCame().defaultCallNumber;
    }

    /** @return the 521 tags that hold a Lexile measure or code. */
    public List<BibSubfieldTag521> getLexileTags() {
        List<BibSubfieldTag521> l = new ArrayList<BibSubfieldTag521>();
        for (BibSubfieldTag521 t : this.<BibSubfieldTag521>getAllTags(521)) {
            if (t.isLexile()) {
                l.add(t);
            }
        }
        return l;
    }

    /** @return the keywords of the subject tags kept for one site, by that site's ID. */
    public java.util.Map<Long, List<String>> getSiteSpecificSubjectKeywords() {
        java.util.Map<Long, List<String>> m = new java.util.LinkedHashMap<Long, List<String>>();
        for (com.lanvalix.fsc.destiny.util.marc.Tag t : getAllTags(MARC_SUBJECT_TAGS)) {
            Long site = t instanceof BibSubfieldTag ? ((BibSubfieldTag) t).getSiteSpecificSiteID() : null;
            if (site != null) {
                List<String> l = m.get(site);
                if (l == null) {
                    l = new ArrayList<String>();
                    m.put(site, l);
                }
                SubfieldTag st = (SubfieldTag) t;
                MarcHelper.addKeywords(l, st.getTagData(SUBJECT_KEYWORD_CODES));
            }
        }
        return m;
    }

    private static final String SUBJECT_KEYWORD_CODES = "abcdvxyz";

    // ----- merging records

    private static boolean isLocalTagToMerge(int tagNumber) {
        for (int n : LOCAL_TAGS_TO_MERGE) {
            if (n == tagNumber) {
                return true;
            }
        }
        return false;
    }

    /** Equal indicators and subfields; an 856's second indicator (its digital resource mark) aside. */
    private static boolean sameLocalData(com.lanvalix.fsc.destiny.util.marc.Tag a, com.lanvalix.fsc.destiny.util.marc.Tag b) {
        if (!(a instanceof SubfieldTag) || !(b instanceof SubfieldTag)) {
            return a.getExportData().equals(b.getExportData());
        }
        SubfieldTag x = (SubfieldTag) a;
        SubfieldTag y = (SubfieldTag) b;
        return x.getFirstIndicator() == y.getFirstIndicator()
            && (x.getTagNumber() == 856 || x.getSecondIndicator() == y.getSecondIndicator())
            && x.getAllSubfields().equals(y.getAllSubfields());
    }

    /**
     * Copies the local tags (see {@link #LOCAL_TAGS_TO_MERGE}) of the other record into this one. A
     * tag equal to one already here (indicators and subfields) takes that one's place at the end, so
     * its digital resource setting wins; others are added.
     */
    public void mergeDeDupLocalTags(BibMarc other) {
        for (com.lanvalix.fsc.destiny.util.marc.Tag t : new ArrayList<com.lanvalix.fsc.destiny.util.marc.Tag>(other.tags)) {
            if (t.isFixed() || !isLocalTagToMerge(t.getTagNumber())) {
                continue;
            }
            for (com.lanvalix.fsc.destiny.util.marc.Tag mine : getAllTags(t.getTagNumber())) {
                if (sameLocalData(mine, t)) {
                    deleteTag(mine);
                    break;
                }
            }
            com.lanvalix.fsc.destiny.util.marc.Tag copy = t.clone();
            copy.tagID = 0;
            addTag(copy);
        }
    }

    /**
     * Takes the RDA description of the other record: leader/18, 040 $e, the 264 and 336-338 tags;
     * the 245 $h (general material designation) that RDA drops goes.
     */
    public void moveRDATags(BibMarc other) {
        setLeaderChar(18, other.getLeaderChar(18));
        for (SubfieldTag src : other.<SubfieldTag>getAllTags(40)) {
            SubfieldTag mine = (SubfieldTag) getTag(40);
            if (mine == null) {
                addTag(src.clone());
            } else {
                for (Subfield e : src.getSubfields('e')) {
                    if (!mine.getSubfields('e').contains(e)) {
                        mine.addSubfield(e.clone());
                    }
                }
            }
        }
        SubfieldTag title = getMainTitleTag();
        if (title != null) {
            title.removeSubfields('h');
        }
        for (int n : new int[] {264, 336, 337, 338}) {
            List<com.lanvalix.fsc.destiny.util.marc.Tag> theirs = other.getAllTags(n);
            if (!theirs.isEmpty()) {
                deleteTags(getAllTags(n));
                for (com.lanvalix.fsc.destiny.util.marc.Tag t : theirs) {
                    com.lanvalix.fsc.destiny.util.marc.Tag copy = t.clone();
                    copy.tagID = 0;
                    addTag(copy);
                }
            }
        }
    }

    /**
     * Takes the AACR2 description of the other record: leader/18, the 260 tags and 245 $h; the
     * RDA-only 040 $e "rda", 264 and 336-338 go (an 040 left with no data goes too).
     */
    public void moveAACR2Tags(BibMarc other) {
        setLeaderChar(18, other.getLeaderChar(18));
        for (SubfieldTag t : this.<SubfieldTag>getAllTags(40)) {
            for (Subfield e : t.getSubfields('e')) {
                if ("rda".equalsIgnoreCase(e.getData().trim())) {
                    t.removeSubfield(e);
                }
            }
            if (t.getTagData().trim().length() == 0) {
                deleteTag(t);
            }
        }
        deleteTags(getAllTags(264));
        deleteTags(getAllTags(MARC_RDA_CONTENT_TAGS));
        deleteTags(getAllTags(MARC_RDA_MEDIA_TAGS));
        deleteTags(getAllTags(MARC_RDA_CARRIER_TAGS));
        List<com.lanvalix.fsc.destiny.util.marc.Tag> theirs = other.getAllTags(260);
        if (!theirs.isEmpty()) {
            deleteTags(getAllTags(260));
            for (com.lanvalix.fsc.destiny.util.marc.Tag t : theirs) {
                com.lanvalix.fsc.destiny.util.marc.Tag copy = t.clone();
                copy.tagID = 0;
                addTag(copy);
            }
        }
        SubfieldTag title = getMainTitleTag();
        SubfieldTag theirTitle = other.getMainTitleTag();
        String h = theirTitle == null ? null : theirTitle.getSubfieldData('h');
        if (title != null && h != null && title.getSubfield('h') == null) {
            title.addSubfield(new Subfield('h', h));
        }
    }
}
