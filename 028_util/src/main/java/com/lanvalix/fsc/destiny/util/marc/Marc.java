package com.lanvalix.fsc.destiny.util.marc;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lanvalix.fsc.destiny.util.xml.XMLData;

/**
 * A MARC record: the 24-character leader and its fields (tags) in the order they were added.
 * Stored as &lt;marc leader="..."&gt;&lt;tag ...&gt;...&lt;/tag&gt;&lt;/marc&gt;; read from and
 * written to ISO 2709 (MARC 21 exchange format) by {@link #initialize(byte[])} and {@link #getExportBytes()}.
 */
public abstract class Marc extends XMLData {

    private static final long serialVersionUID = 1L;

    public static final char FIELD_TERMINATOR = '\u001E';
    public static final char RECORD_TERMINATOR = '\u001D';
    public static final char SUBFIELD_DELIMITER = '\u001F';
    public static final int LEADER_LENGTH = 24;

    /** initialize(): the record was read. */
    public static final int INIT_OK = 0;
    /** initialize(): there is no data, or its leader gives no record length and base address of data. */
    public static final int INIT_BAD_LEADER = 1;
    /** initialize(): the record was read but has no title (a bib record's 245). */
    public static final int INIT_NO_TITLE = 2;
    /** initialize(): the directory does not end with a field terminator where the base address says, or an entry is no number. */
    public static final int INIT_BAD_DIRECTORY = 3;
    /** initialize(): the data is shorter than a leader. */
    public static final int INIT_BAD_DATA = 4;
    /** initialize(): a directory entry's tag is no number. */
    public static final int INIT_BAD_TAG_NUMBER = 6;
    /** initialize(): leader/06 (type of record) is not one this kind of record takes (a bib record read as an authority, or back). */
    public static final int INIT_WRONG_RECORD_TYPE = 9;

    protected String leader;
    protected List<Tag> tags = new ArrayList<Tag>();
    public int nextTagID = 1;
    /** Whether the record was changed since it was made, read, or last marked clean. */
    protected boolean dirty;
    /** What {@link #initialize(byte[])} left out of the record it read. */
    private List<String> importWarnings = new ArrayList<String>();

    protected Marc() {
        leader = defaultLeader();
    }

    /** Parses the stored XML form. */
    protected Marc(String xml) {
        this();
        parse(xml);
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** @return the messages of what the last {@link #initialize(byte[])} left out (bad indicators, subfield codes). */
    public List<String> getImportWarnings() {
        return importWarnings;
    }

    /** @return the type of record (leader/06) a record of this kind has. */
    public abstract char getExpectedLeader6Char();

    /** @return whether leader/06 is a type of record this kind of record takes. */
    protected abstract boolean isRecordTypeAccepted(char typeOfRecord);

    /** @return whether leader/06 is the type of a bibliographic record (language material, music, maps, ...). */
    public boolean isBibMarc() {
        return "acdefgijkmoprt".indexOf(leader.charAt(6)) >= 0;
    }

    /** Leader/09 'a': the record's data is UCS/Unicode (UTF-8). */
    public boolean isUTF8() {
        return leader.charAt(9) == 'a';
    }

    /** @return the leader of a new record of this kind. */
    protected abstract String defaultLeader();

    /** @return a variable field of the kind this record uses for the tag number. */
    protected SubfieldTag makeSubfieldTag(int tagNumber, char ind1, char ind2) {
        return new SubfieldTag(tagNumber, ind1, ind2);
    }

    static String formatTagNumber(int n) {
        String s = String.valueOf(n);
        while (s.length() < 3) {
            s = "0" + s;
        }
        return s;
    }

    static SubfieldTag newSubfieldTag(Class<?> c, int number, char ind1, char ind2) {
        try {
            return (SubfieldTag) c.getConstructor(int.class, char.class, char.class).newInstance(number, ind1, ind2);
        } catch (Exception e) {
            return new SubfieldTag(number, ind1, ind2);
        }
    }

    // ----- leader

    public String getLeader() {
        return leader;
    }

    public void setLeader(String leader) {
        dirty = true;
        StringBuilder b = new StringBuilder(leader == null ? "" : leader);
        while (b.length() < LEADER_LENGTH) {
            b.append(' ');
        }
        this.leader = b.substring(0, LEADER_LENGTH);
    }

    public char getLeaderChar(int pos) {
        return leader.charAt(pos);
    }

    public void setLeaderChar(int pos, char c) {
        dirty = true;
        StringBuilder b = new StringBuilder(leader);
        b.setCharAt(pos, c);
        leader = b.toString();
    }

    /** Leader/09: ' ' MARC-8, 'a' UCS/Unicode. */
    public char getCharacterCodingScheme() {
        return leader.charAt(9);
    }

    public void setCharacterCodingScheme(char c) {
        setLeaderChar(9, c);
    }

    // ----- tags

    /** @return a new variable field of this record's kind, as the type the caller assigns it to */
    @SuppressWarnings("unchecked")
    public <T extends SubfieldTag> T createSubfieldTag(int tagNumber, char ind1, char ind2) {
        return (T) makeSubfieldTag(tagNumber, ind1, ind2);
    }

    public SubfieldTag createSubfieldTag(int tagNumber, char ind1, char ind2, Subfield sub) {
        SubfieldTag t = makeSubfieldTag(tagNumber, ind1, ind2);
        t.addSubfield(sub);
        return t;
    }

    public SubfieldTag createSubfieldTag(int tagNumber, char ind1, char ind2, List<Subfield> subs) {
        SubfieldTag t = makeSubfieldTag(tagNumber, ind1, ind2);
        t.addSubfields(subs);
        return t;
    }

    public SubfieldTag createSubfieldTag(int tagNumber, char ind1, char ind2, Subfield[] subs) {
        return createSubfieldTag(tagNumber, ind1, ind2, subs == null ? null : java.util.Arrays.asList(subs));
    }

    /** A variable field with one subfield. */
    public SubfieldTag createSubfieldTag(int tagNumber, char ind1, char ind2, char code, String data) {
        return createSubfieldTag(tagNumber, ind1, ind2, new Subfield(code, data));
    }

    /** Parses one stored &lt;tag&gt; element with subfields. */
    public SubfieldTag createSubfieldTag(String xml) {
        return (SubfieldTag) parseTag(xml);
    }

    public FixedTag createFixedTag(int tagNumber, String data) {
        return new FixedTag(tagNumber, data);
    }

    /** A control field without data. */
    public FixedTag createFixedTag(int tagNumber) {
        return createFixedTag(tagNumber, "");
    }

    public Subfield createSubfield(char code, String data) {
        return new Subfield(code, data);
    }

    /** Parses one stored &lt;tag&gt; element of a control field. */
    public FixedTag createFixedTag(String xml) {
        return (FixedTag) parseTag(xml);
    }

    /** Adds the tag at the end, giving it the next tagID when it has none; returns it. */
    public <T extends Tag> T addTag(T tag) {
        if (tag == null) {
            return null;
        }
        dirty = true;
        if (tag.tagID <= 0) {
            tag.tagID = nextTagID++;
        } else if (tag.tagID >= nextTagID) {
            nextTagID = tag.tagID + 1;
        }
        tags.add(tag);
        return tag;
    }

    /** Adds a tag given as a {@link BibMarc.Tag}. */
    public Tag addTag(BibMarc.Tag tag) {
        return addTag((Tag) tag);
    }

    public void addTags(List<? extends Tag> list) {
        dirty = true;
        if (list != null) {
            for (Tag t : list) {
                addTag(t);
            }
        }
    }

    /** @return the first tag with the number, or null. */
    public Tag getTag(int tagNumber) {
        for (Tag t : tags) {
            if (t.getTagNumber() == tagNumber) {
                return t;
            }
        }
        return null;
    }

    /** @return the tag with the tagID, or null, as the type the caller assigns it to. */
    @SuppressWarnings("unchecked")
    public <T extends Tag> T getTagByID(int tagID) {
        for (Tag t : tags) {
            if (t.tagID == tagID) {
                return (T) t;
            }
        }
        return null;
    }

    public List<Tag> getAllTags() {
        return tags;
    }

    /** @return the tags with the number, in record order. */
    @SuppressWarnings("unchecked")
    public <T extends Tag> List<T> getAllTags(int tagNumber) {
        List<T> l = new ArrayList<T>();
        for (Tag t : tags) {
            if (t.getTagNumber() == tagNumber) {
                l.add((T) t);
            }
        }
        return l;
    }

    /** @return the tags whose numbers are listed, in record order. */
    @SuppressWarnings("unchecked")
    public <T extends Tag> List<T> getAllTags(int[] tagNumbers) {
        List<T> l = new ArrayList<T>();
        for (Tag t : tags) {
            for (int n : tagNumbers) {
                if (t.getTagNumber() == n) {
                    l.add((T) t);
                    break;
                }
            }
        }
        return l;
    }

    public int countTags(int tagNumber) {
        return getAllTags(tagNumber).size();
    }

    /** Removes every tag with the number; TagNotFoundException when the record has none. */
    public void deleteTag(int tagNumber) throws TagNotFoundException {
        if (getTag(tagNumber) == null) {
            throw new TagNotFoundException(tagNumber);
        }
        dirty = true;
        for (int i = tags.size() - 1; i >= 0; i--) {
            if (tags.get(i).getTagNumber() == tagNumber) {
                tags.remove(i);
            }
        }
    }

    /** Removes the tag (the same object). */
    public void deleteTag(Tag tag) {
        dirty = true;
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i) == tag) {
                tags.remove(i);
                return;
            }
        }
    }

    /**
     * Sets the subfield of the first tag with the number, adding the tag when the record has none;
     * null indicators keep the tag's (blank for a new tag), null data changes nothing.
     */
    public void addEditSubfieldTag(int tagNumber, Character ind1, Character ind2, char code, String data) {
        if (data == null) {
            return;
        }
        dirty = true;
        SubfieldTag t = (SubfieldTag) getTag(tagNumber);
        if (t == null) {
            t = createSubfieldTag(tagNumber, ' ', ' ');
            addTag(t);
        }
        if (ind1 != null) {
            t.setFirstIndicator(ind1.charValue());
        }
        if (ind2 != null) {
            t.setSecondIndicator(ind2.charValue());
        }
        t.setSubfieldData(code, data);
    }

    /** @return the number of tags. */
    public long size() {
        return tags.size();
    }

    /** Removes every tag numbered from fromTag to toTag. */
    public void deleteTags(int fromTag, int toTag) {
        dirty = true;
        for (int i = tags.size() - 1; i >= 0; i--) {
            int n = tags.get(i).getTagNumber();
            if (n >= fromTag && n <= toTag) {
                tags.remove(i);
            }
        }
    }

    /** Removes the tags (the same objects). */
    public void deleteTags(List<? extends Tag> list) {
        dirty = true;
        if (list != null) {
            for (Tag t : list) {
                deleteTag(t);
            }
        }
    }

    /** Removes every tag whose number is listed. */
    public void deleteTags(int[] tagNumbers) {
        dirty = true;
        for (int i = tags.size() - 1; i >= 0; i--) {
            for (int n : tagNumbers) {
                if (tags.get(i).getTagNumber() == n) {
                    tags.remove(i);
                    break;
                }
            }
        }
    }

    /** Removes the local tags (9XX). */
    public void remove9xxTags() {
        deleteTags(900, 999);
    }

    /** Removes the links (856) to the maker's former web path service (host webpathexpress). */
    public void removeWebPathExpressTags() {
        dirty = true;
        for (Tag t : new ArrayList<Tag>(getAllTags(856))) {
            String u = t instanceof SubfieldTag ? ((SubfieldTag) t).getSubfieldData('u') : null;
            if (u != null && u.toLowerCase().contains("webpathexpress")) {
                deleteTag(t);
            }
        }
    }

    /** Lets each variable field put in the punctuation its rules call for. */
    public void punctuate() {
        dirty = true;
        for (Tag t : tags) {
            if (t instanceof SubfieldTag) {
                ((SubfieldTag) t).punctuateMe();
            }
        }
    }

    /** Puts the date and time of the latest transaction (005, yyyyMMddHHmmss.f) in the record. */
    public void buildTransactionDate(java.sql.Timestamp when) {
        String value = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(when) + ".0";
        FixedTag f005 = (FixedTag) getTag(5);
        if (f005 == null) {
            addTag(createFixedTag(5, value));
        } else {
            f005.setData(value);
        }
        dirty = true;
    }

    /**
     * @return whether the record holds a tag of the same number and indicators whose subfields
     *         have the same codes, in order, and the same data but for case, blanks and punctuation
     */
    public boolean containsTagData(SubfieldTag tag) {
        for (Tag t : getAllTags(tag.getTagNumber())) {
            if (!(t instanceof SubfieldTag)) {
                continue;
            }
            SubfieldTag mine = (SubfieldTag) t;
            List<Subfield> a = mine.getAllSubfields();
            List<Subfield> b = tag.getAllSubfields();
            boolean same = mine.getFirstIndicator() == tag.getFirstIndicator()
                && mine.getSecondIndicator() == tag.getSecondIndicator() && a.size() == b.size();
            for (int i = 0; same && i < a.size(); i++) {
                same = a.get(i).getCode() == b.get(i).getCode()
                    && normalized(a.get(i).getData()).equals(normalized(b.get(i).getData()));
            }
            if (same) {
                return true;
            }
        }
        return false;
    }

    private static String normalized(String data) {
        StringBuilder b = new StringBuilder();
        for (char c : data.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                b.append(Character.toLowerCase(c));
            }
        }
        return b.toString();
    }

    /** @return the bytes (UTF-8) of the data of the record's fields, without indicators, codes or structure. */
    public long sizeInBytes() {
        Charset utf8 = Charset.forName("UTF-8");
        long size = 0;
        for (Tag t : tags) {
            if (t instanceof SubfieldTag) {
                for (Subfield sub : ((SubfieldTag) t).getAllSubfields()) {
                    size += sub.getData().getBytes(utf8).length;
                }
            } else {
                size += t.getTagData().getBytes(utf8).length;
            }
        }
        return size;
    }

    /** Gives the other record this one's leader and copies of its tags, their tagIDs kept. */
    public void copyMarcInto(Marc other) {
        other.tags.clear();
        other.nextTagID = nextTagID;
        other.setLeader(leader);
        for (Tag t : tags) {
            Tag copy = t.clone();
            copy.tagID = t.tagID;
            other.tags.add(copy);
        }
        other.dirty = true;
    }

    /** Puts the tag in place of the record's tag with the same tagID, or adds it; returns it. */
    public Tag updateTag(Tag tag) {
        return updateTag(tag.tagID, tag);
    }

    /** Puts the tag in place of the record's tag with the tagID, or adds it; returns it. */
    public Tag updateTag(int tagID, Tag tag) {
        dirty = true;
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).tagID == tagID) {
                tag.tagID = tagID;
                tags.set(i, tag);
                return tag;
            }
        }
        return addTag(tag);
    }

    public void deleteTagByID(int tagID) {
        dirty = true;
        Tag t = getTagByID(tagID);
        if (t != null) {
            deleteTag(t);
        }
    }

    /** Replaces the first tag of the same number, or adds the tag. */
    public void replaceTag(Tag tag) {
        dirty = true;
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i).getTagNumber() == tag.getTagNumber()) {
                if (tag.tagID <= 0) {
                    tag.tagID = tags.get(i).tagID;
                }
                tags.set(i, tag);
                return;
            }
        }
        addTag(tag);
    }

    /** Sorts the tags by number (stable), as ISO 2709 export and display want them. */
    public void sortTags() {
        Collections.sort(tags);
    }

    /** @return data of subfield code of the first tag with the number, or null. */
    public String getSubfieldData(int tagNumber, char code) {
        Tag t = getTag(tagNumber);
        return t instanceof SubfieldTag ? ((SubfieldTag) t).getSubfieldData(code) : null;
    }

    // ----- stored form

    protected void parse(String xml) {
        if (xml == null) {
            return;
        }
        int start = xml.indexOf("<marc");
        if (start < 0) {
            return;
        }
        int end = xml.indexOf('>', start);
        String ld = attribute(xml.substring(start, end), "leader");
        if (ld != null) {
            setLeader(ld);
        }
        int pos = end + 1;
        while (true) {
            int ts = xml.indexOf("<tag ", pos);
            if (ts < 0) {
                break;
            }
            int te = xml.indexOf("</tag>", ts);
            Tag t = parseTag(xml.substring(ts, te + 6));
            addTag(t);
            pos = te + 6;
        }
    }

    protected Tag parseTag(String xml) {
        int end = xml.indexOf('>');
        String start = xml.substring(0, end);
        int number = Integer.parseInt(attribute(start, "number").trim());
        String id = attribute(start, "tagID");
        String ind1 = attribute(start, "indicator1");
        String body = xml.substring(end + 1, xml.lastIndexOf("</tag>"));
        Tag t;
        if (ind1 == null && body.indexOf("<subfield") < 0) {
            t = createFixedTag(number, unescape(body));
        } else {
            String ind2 = attribute(start, "indicator2");
            SubfieldTag st = makeSubfieldTag(number, ind1 == null || ind1.length() == 0 ? ' ' : ind1.charAt(0),
                ind2 == null || ind2.length() == 0 ? ' ' : ind2.charAt(0));
            int p = 0;
            while (true) {
                int ss = body.indexOf("<subfield", p);
                if (ss < 0) {
                    break;
                }
                int se = body.indexOf("</subfield>", ss);
                st.addSubfield(new Subfield(body.substring(ss, se + 11)));
                p = se + 11;
            }
            t = st;
        }
        if (id != null && id.trim().length() > 0) {
            t.tagID = Integer.parseInt(id.trim());
        }
        return t;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("<marc leader=\"").append(escape(leader)).append("\">");
        for (Tag t : tags) {
            b.append(t);
        }
        b.append("</marc>");
        return b.toString();
    }

    // ----- ISO 2709

    /** @return the record in ISO 2709 (UTF-8 data, leader/09 'a' when the scheme is blank), tags sorted by number. */
    public byte[] getExportBytes() {
        Charset utf8 = Charset.forName("UTF-8");
        List<Tag> sorted = new ArrayList<Tag>(tags);
        Collections.sort(sorted);
        ByteArrayOutputStream dir = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (Tag t : sorted) {
            byte[] field = (t.getExportData() + FIELD_TERMINATOR).getBytes(utf8);
            String entry = formatTagNumber(t.getTagNumber()) + pad(field.length, 4) + pad(data.size(), 5);
            dir.write(entry.getBytes(utf8), 0, 12);
            data.write(field, 0, field.length);
        }
        dir.write(FIELD_TERMINATOR);
        int base = LEADER_LENGTH + dir.size();
        int length = base + data.size() + 1;
        StringBuilder ld = new StringBuilder(leader);
        ld.replace(0, 5, pad(length, 5));
        ld.setCharAt(10, '2');
        ld.setCharAt(11, '2');
        ld.replace(12, 17, pad(base, 5));
        ld.replace(20, 24, "4500");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] l = ld.toString().getBytes(utf8);
        out.write(l, 0, l.length);
        byte[] d = dir.toByteArray();
        out.write(d, 0, d.length);
        d = data.toByteArray();
        out.write(d, 0, d.length);
        out.write(RECORD_TERMINATOR);
        return out.toByteArray();
    }

    private static String pad(int n, int width) {
        String s = String.valueOf(n);
        while (s.length() < width) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Reads one ISO 2709 record, replacing this record's leader and tags. A variable field with an
     * indicator that is no letter, digit or blank is left out ('_' is read as a blank); a subfield
     * whose code is no letter or digit is left out, an upper-case code is read in lower case. Each
     * is told in {@link #getImportWarnings()}.
     * @return {@link #INIT_OK}, {@link #INIT_BAD_LEADER}, {@link #INIT_NO_TITLE},
     *         {@link #INIT_BAD_DIRECTORY}, {@link #INIT_BAD_DATA}, {@link #INIT_BAD_TAG_NUMBER} or
     *         {@link #INIT_WRONG_RECORD_TYPE}
     */
    public int initialize(byte[] raw) {
        importWarnings = new ArrayList<String>();
        if (raw == null) {
            return INIT_BAD_LEADER;
        }
        if (raw.length < LEADER_LENGTH + 1) {
            return INIT_BAD_DATA;
        }
        Charset cs = Charset.forName("UTF-8");
        String ld = new String(raw, 0, LEADER_LENGTH, cs);
        int base;
        try {
            Integer.parseInt(ld.substring(0, 5));
            base = Integer.parseInt(ld.substring(12, 17));
        } catch (NumberFormatException e) {
            return INIT_BAD_LEADER;
        }
        if (base <= LEADER_LENGTH || base > raw.length) {
            return INIT_BAD_LEADER;
        }
        if (!isRecordTypeAccepted(ld.charAt(6))) {
            return INIT_WRONG_RECORD_TYPE;
        }
        if (raw[base - 1] != FIELD_TERMINATOR || (base - 1 - LEADER_LENGTH) % 12 != 0) {
            return INIT_BAD_DIRECTORY;
        }
        List<Tag> read = new ArrayList<Tag>();
        for (int p = LEADER_LENGTH; p + 12 <= base - 1; p += 12) {
            String entry = new String(raw, p, 12, cs);
            int number;
            int len;
            int off;
            try {
                number = Integer.parseInt(entry.substring(0, 3));
            } catch (NumberFormatException e) {
                return INIT_BAD_TAG_NUMBER;
            }
            try {
                len = Integer.parseInt(entry.substring(3, 7));
                off = Integer.parseInt(entry.substring(7, 12));
            } catch (NumberFormatException e) {
                return INIT_BAD_DIRECTORY;
            }
            int from = base + off;
            int to = Math.min(from + len, raw.length);
            if (from >= to) {
                continue;
            }
            String field = new String(raw, from, to - from, cs);
            int term = field.indexOf(FIELD_TERMINATOR);
            if (term >= 0) {
                field = field.substring(0, term);
            }
            if (field.indexOf(RECORD_TERMINATOR) >= 0) {
                field = field.substring(0, field.indexOf(RECORD_TERMINATOR));
            }
            if (number < 10) {
                read.add(createFixedTag(number, field));
                continue;
            }
            char i1 = field.length() > 0 ? field.charAt(0) : ' ';
            char i2 = field.length() > 1 ? field.charAt(1) : ' ';
            if (!MarcHelper.isValidIndicator(i1) || !MarcHelper.isValidIndicator(i2)) {
                importWarnings.add(formatTagNumber(number) + " tag contained invalid indicators and was deleted.");
                continue;
            }
            SubfieldTag t = makeSubfieldTag(number, i1 == '_' ? ' ' : i1, i2 == '_' ? ' ' : i2);
            String[] parts = field.length() > 2 ? field.substring(2).split(String.valueOf(SUBFIELD_DELIMITER)) : new String[0];
            for (String part : parts) {
                if (part.length() == 0) {
                    continue;
                }
                char code = part.charAt(0);
                if (code >= 'A' && code <= 'Z') {
                    code = Character.toLowerCase(code);
                } else if (!(code >= 'a' && code <= 'z') && !(code >= '0' && code <= '9')) {
                    importWarnings.add("Tag " + formatTagNumber(number) + " subfield '" + code + "' skipped. Invalid subfield indicator.");
                    continue;
                }
                t.addSubfield(new Subfield(code, part.substring(1)));
            }
            read.add(t);
        }
        tags.clear();
        nextTagID = 1;
        setLeader(ld);
        addTags(read);
        dirty = false;
        return hasRequiredTitle() ? INIT_OK : INIT_NO_TITLE;
    }

    /** @return whether the record holds the tag this kind of record needs for a title. */
    protected abstract boolean hasRequiredTitle();
}
