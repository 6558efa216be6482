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
    public static final int INIT_OK = 1;
    /** initialize(): the record was read but has no title (245). */
    public static final int INIT_NO_TITLE = 3;
    /** initialize(): the data is no MARC record. */
    public static final int INIT_BAD_DATA = 4;

    protected String leader;
    protected List<Tag> tags = new ArrayList<Tag>();
    public int nextTagID = 1;

    protected Marc() {
        leader = defaultLeader();
    }

    /** Parses the stored XML form. */
    protected Marc(String xml) {
        this();
        parse(xml);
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

    public SubfieldTag createSubfieldTag(int tagNumber, char ind1, char ind2) {
        return makeSubfieldTag(tagNumber, ind1, ind2);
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

    /** Parses one stored &lt;tag&gt; element of a control field. */
    public FixedTag createFixedTag(String xml) {
        return (FixedTag) parseTag(xml);
    }

    /** Adds the tag at the end, giving it the next tagID when it has none; returns it. */
    public Tag addTag(Tag tag) {
        if (tag == null) {
            return null;
        }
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

    /** @return the tag with the tagID, or null. */
    public Tag getTagByID(int tagID) {
        for (Tag t : tags) {
            if (t.tagID == tagID) {
                return t;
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
        for (int i = tags.size() - 1; i >= 0; i--) {
            if (tags.get(i).getTagNumber() == tagNumber) {
                tags.remove(i);
            }
        }
    }

    /** Removes the tag (the same object). */
    public void deleteTag(Tag tag) {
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
        for (int i = tags.size() - 1; i >= 0; i--) {
            int n = tags.get(i).getTagNumber();
            if (n >= fromTag && n <= toTag) {
                tags.remove(i);
            }
        }
    }

    /** Removes the tags (the same objects). */
    public void deleteTags(List<? extends Tag> list) {
        if (list != null) {
            for (Tag t : list) {
                deleteTag(t);
            }
        }
    }

    /** Puts the tag in place of the record's tag with the same tagID, or adds it; returns it. */
    public Tag updateTag(Tag tag) {
        return updateTag(tag.tagID, tag);
    }

    /** Puts the tag in place of the record's tag with the tagID, or adds it; returns it. */
    public Tag updateTag(int tagID, Tag tag) {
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
        Tag t = getTagByID(tagID);
        if (t != null) {
            deleteTag(t);
        }
    }

    /** Replaces the first tag of the same number, or adds the tag. */
    public void replaceTag(Tag tag) {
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
     * Reads one ISO 2709 record, replacing this record's leader and tags.
     * @return {@link #INIT_OK}, {@link #INIT_NO_TITLE} when the record has no required title tag,
     *         or {@link #INIT_BAD_DATA} when the data is no MARC record.
     */
    public int initialize(byte[] raw) {
        if (raw == null || raw.length < LEADER_LENGTH + 1) {
            return INIT_BAD_DATA;
        }
        Charset cs = Charset.forName("UTF-8");
        String ld = new String(raw, 0, LEADER_LENGTH, cs);
        int base;
        try {
            Integer.parseInt(ld.substring(0, 5));
            base = Integer.parseInt(ld.substring(12, 17));
        } catch (NumberFormatException e) {
            return INIT_BAD_DATA;
        }
        if (base <= LEADER_LENGTH || base > raw.length) {
            return INIT_BAD_DATA;
        }
        tags.clear();
        nextTagID = 1;
        setLeader(ld);
        for (int p = LEADER_LENGTH; p + 12 <= base - 1; p += 12) {
            String entry = new String(raw, p, 12, cs);
            int number;
            int len;
            int off;
            try {
                number = Integer.parseInt(entry.substring(0, 3));
                len = Integer.parseInt(entry.substring(3, 7));
                off = Integer.parseInt(entry.substring(7, 12));
            } catch (NumberFormatException e) {
                break;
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
                addTag(createFixedTag(number, field));
            } else {
                char i1 = field.length() > 0 ? field.charAt(0) : ' ';
                char i2 = field.length() > 1 ? field.charAt(1) : ' ';
                SubfieldTag t = makeSubfieldTag(number, i1, i2);
                String[] parts = field.length() > 2 ? field.substring(2).split(String.valueOf(SUBFIELD_DELIMITER)) : new String[0];
                for (String part : parts) {
                    if (part.length() > 0) {
                        t.addSubfield(new Subfield(part.charAt(0), part.substring(1)));
                    }
                }
                addTag(t);
            }
        }
        return hasRequiredTitle() ? INIT_OK : INIT_NO_TITLE;
    }

    /** @return whether the record holds the tag this kind of record needs for a title. */
    protected abstract boolean hasRequiredTitle();
}
