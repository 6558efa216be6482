package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One heading of an authority record as the authority editor shows it: the authorized heading
 * (1XX) or a tracing, "see from" (4XX, type 1) or "see also from" (5XX, type 2). Its rows are the
 * heading's subfields that the editor shows for the kind of heading (personal name $a $d,
 * corporate name $a $b, meeting name $a $d $c, and $a of the other kinds); a blank row is no
 * subfield.
 */
public class AuthorityMarcLineItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int TYPE_AUTHORIZED = 0;
    public static final int TYPE_SEE = 1;
    public static final int TYPE_SEE_ALSO = 2;

    /** What a row of a heading holds: its label and the subfield it is written to. */
    public enum DataRowType {
        PersonalName("Personal Name", 'a'),
        Dates("Dates", 'd'),
        CorporateName("Corporate Name", 'a'),
        SubordinateUnit("Subordinate Unit", 'b'),
        MeetingName("Meeting Name", 'a'),
        Date("Date", 'd'),
        Location("Location", 'c'),
        UniformTitle("Uniform/Series Title", 'a'),
        ChronologicalTerm("Chronological Term", 'a'),
        TopicalTerm("Topical Term", 'a'),
        GeographicName("Geographic Name", 'a'),
        GenreForm("Genre/Form", 'a');

        private final String label;
        private final char code;

        private DataRowType(String label, char code) {
            this.label = label;
            this.code = code;
        }

        public String getLabel() {
            return label;
        }

        public char getCode() {
            return code;
        }
    }

    /** @return the rows of a heading of the kind (the last two digits of its tag number), none for another kind. */
    static DataRowType[] rowsOfKind(int kind) {
        switch (kind) {
            case 0: return new DataRowType[] {DataRowType.PersonalName, DataRowType.Dates};
            case 10: return new DataRowType[] {DataRowType.CorporateName, DataRowType.SubordinateUnit};
            case 11: return new DataRowType[] {DataRowType.MeetingName, DataRowType.Date, DataRowType.Location};
            case 30: return new DataRowType[] {DataRowType.UniformTitle};
            case 48: return new DataRowType[] {DataRowType.ChronologicalTerm};
            case 50: return new DataRowType[] {DataRowType.TopicalTerm};
            case 51: return new DataRowType[] {DataRowType.GeographicName};
            case 55: return new DataRowType[] {DataRowType.GenreForm};
            default: return new DataRowType[0];
        }
    }

    /**
     * @return the indicator (0 first, 1 second) that a new heading of the tag number gets: the type
     *         of a personal name (1, surname) or of a corporate or meeting name (2, direct order),
     *         no nonfiling characters (0) for a uniform title, the template's 0 for a genre/form
     *         see-also tracing; else blank
     */
    static char defaultIndicator(int tagNumber, int indicator) {
        int kind = tagNumber % 100;
        if (indicator == 0) {
            return kind == 0 ? '1' : kind == 10 || kind == 11 ? '2' : ' ';
        }
        return kind == 30 || tagNumber == 555 ? '0' : ' ';
    }

    private Integer tagID;
    private int kind = -1;
    private int type;
    private char firstIndicator = ' ';
    private char secondIndicator = ' ';
    private final List<DataRowType> rows = new ArrayList<DataRowType>();
    private final List<String> values = new ArrayList<String>();

    /** A new heading, with no rows until they are set. */
    public AuthorityMarcLineItem() {
    }

    /** The heading of the tag: its ID, kind, type, indicators and the data of its rows. */
    public AuthorityMarcLineItem(SubfieldTag tag) {
        tagID = Integer.valueOf(tag.getTagID());
        int n = tag.getTagNumber();
        type = n / 100 == 4 ? TYPE_SEE : n / 100 == 5 ? TYPE_SEE_ALSO : TYPE_AUTHORIZED;
        firstIndicator = tag.getFirstIndicator();
        secondIndicator = tag.getSecondIndicator();
        setKind(n % 100);
        for (int i = 0; i < rows.size(); i++) {
            String data = tag.getSubfieldData(rows.get(i).getCode());
            setValue(i, data == null ? "" : data);
        }
    }

    /** Gives the heading the kind and its rows, when it has no kind yet. */
    void setKind(int kind) {
        if (this.kind < 0) {
            this.kind = kind;
            if (rows.isEmpty()) {
                for (DataRowType r : rowsOfKind(kind)) {
                    rows.add(r);
                }
            }
        }
    }

    /** @return the kind (last two digits of the tag number), -1 when not known yet. */
    int getKind() {
        return kind;
    }

    /** @return the ID of the tag the heading was read from, null for a new heading. */
    public Integer getTagID() {
        return tagID;
    }

    public int getType() {
        return type;
    }

    /** @param type 0 authorized heading (1XX), 1 see from (4XX), 2 see also from (5XX) */
    public void setType(int type) {
        this.type = type;
    }

    /** @return the tag number the heading is written to, from its type and kind; 0 when its kind is not known. */
    public int getTagNumber() {
        if (kind < 0) {
            return 0;
        }
        return (type == TYPE_SEE ? 400 : type == TYPE_SEE_ALSO ? 500 : 100) + kind;
    }

    public void setDataRowType(int row, DataRowType rowType) {
        while (rows.size() <= row) {
            rows.add(null);
        }
        rows.set(row, rowType);
    }

    public DataRowType getDataRowType(int row) {
        return row < rows.size() ? rows.get(row) : null;
    }

    /** @return the label of the row, "" when the row has no type. */
    public String getLabel(int row) {
        DataRowType r = getDataRowType(row);
        return r == null ? "" : r.getLabel();
    }

    public int getRowCount() {
        return rows.size();
    }

    /** @return the data of the row, "" when none. */
    public String getValue(int row) {
        return row < values.size() && values.get(row) != null ? values.get(row) : "";
    }

    public void setValue(int row, String value) {
        while (values.size() <= row) {
            values.add("");
        }
        values.set(row, value);
    }

    /** @return the subfield codes of the rows: the row types', else those of the tag number's kind. */
    private char[] codes(int tagNumber) {
        DataRowType[] r = rows.isEmpty() ? rowsOfKind(tagNumber % 100) : rows.toArray(new DataRowType[rows.size()]);
        char[] codes = new char[r.length];
        for (int i = 0; i < r.length; i++) {
            codes[i] = r[i] == null ? 0 : r[i].getCode();
        }
        return codes;
    }

    /**
     * @return the heading as a tag of the number: each non-blank row as its subfield, the
     *         indicators read with the heading unless blank, else those a new heading gets
     */
    public AuthoritySubfieldTag toSubfieldTag(int tagNumber) {
        AuthoritySubfieldTag tag = new AuthoritySubfieldTag(tagNumber,
            firstIndicator != ' ' ? firstIndicator : defaultIndicator(tagNumber, 0),
            secondIndicator != ' ' ? secondIndicator : defaultIndicator(tagNumber, 1));
        char[] codes = codes(tagNumber);
        for (int i = 0; i < codes.length; i++) {
            String v = getValue(i);
            if (codes[i] != 0 && v.trim().length() > 0) {
                tag.addSubfield(new Subfield(codes[i], v));
            }
        }
        if (tagID != null) {
            tag.tagID = tagID.intValue();
        }
        return tag;
    }

    /**
     * A heading equals a tag when it would be written to the tag's number (when its kind is known)
     * and each of its rows holds the data of the row's subfield in the tag, a blank row standing
     * for no subfield. Subfields that the heading does not show are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof AuthorityMarcLineItem) {
            AuthorityMarcLineItem other = (AuthorityMarcLineItem) o;
            return other.getTagNumber() == getTagNumber() && other.values.equals(values);
        }
        if (!(o instanceof SubfieldTag)) {
            return false;
        }
        SubfieldTag tag = (SubfieldTag) o;
        if (kind >= 0 && getTagNumber() != tag.getTagNumber()) {
            return false;
        }
        char[] codes = codes(tag.getTagNumber());
        for (int i = 0; i < codes.length; i++) {
            String v = getValue(i).trim();
            String d = tag.getSubfieldData(codes[i]);
            d = d == null ? "" : d.trim();
            if (!v.equals(d)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
