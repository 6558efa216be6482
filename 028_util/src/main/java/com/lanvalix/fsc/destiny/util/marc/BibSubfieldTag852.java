package com.lanvalix.fsc.destiny.util.marc;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;

/**
 * 852 Location, one copy of a title: $a the site (MARC organization code), $b the sublocation,
 * $k $h $i $m the call number (prefix, classification, item part, suffix), $p the barcode, $t the
 * copy number, $9 the price. $x keeps this program's copy data: "FUND:" the funding source,
 * "COPYID:" the copy ID, and "FSC@" followed by the circulation type (a), categories (b),
 * acquisition date in milliseconds (c), vendor (d), descriptions (e) and enumerations (f), each
 * part after the first starting with '@'. Any other subfield is the copy's overflow.
 */
public class BibSubfieldTag852 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The call number subfields, in the order the call number shows them. */
    public static final char[] SUBFIELD_CODES_CALL_NUMBER = {'k', 'h', 'i', 'm'};

    /** The subfields this tag builds from the copy; the rest are overflow. */
    private static final String OWN_CODES = "abkhimptx9";

    private static final String FUND = "FUND:";
    private static final String COPY_ID = "COPYID:";
    private static final String FSC_MARKER = "FSC@";

    public BibSubfieldTag852(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    /** The 852 of a record's (or a tag's) stored form; an empty 852 when it holds none. */
    public BibSubfieldTag852(String xml) {
        this(852, ' ', ' ');
        int start = xml == null ? -1 : xml.indexOf("<tag number=\"852\"");
        if (start >= 0) {
            addSubfields(xml.substring(start, xml.indexOf("</tag>", start)));
        }
    }

    /**
     * The 852 of a copy; null values add no subfield. With includeCurrencyCode the price is
     * followed by its currency code. overflow852 is the stored form of further subfields.
     */
    public BibSubfieldTag852(String barcode, String marcOrganizationCode, String sublocation, CurrencyValue price,
        String copyNumber, String callNumber, String fundingSource, String circTypeDescription,
        List<String> categoryDescriptions, Timestamp acquisitionDate, String vendor, List<String> descriptions,
        List<String> enumerations, String overflow852, Long copyID, boolean includeCurrencyCode) {
        this(852, ' ', ' ');
        addIfSet('a', marcOrganizationCode);
        addIfSet('b', sublocation);
        setCallNumber(callNumber);
        addIfSet('p', barcode);
        addIfSet('t', copyNumber);
        if (price != null && price.getAmount() != null) {
            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
            addSubfield(new Subfield('9', lh.formatCurrencyForExport(price, includeCurrencyCode)));
        }
        StringBuilder fsc = new StringBuilder();
        appendPart(fsc, 'a', circTypeDescription);
        appendParts(fsc, 'b', categoryDescriptions);
        appendPart(fsc, 'c', acquisitionDate == null ? null : String.valueOf(acquisitionDate.getTime()));
        appendPart(fsc, 'd', vendor);
        appendParts(fsc, 'e', descriptions);
        appendParts(fsc, 'f', enumerations);
        if (fsc.length() > 0) {
            addSubfield(new Subfield('x', FSC_MARKER + fsc));
        }
        if (fundingSource != null) {
            addSubfield(new Subfield('x', FUND + fundingSource));
        }
        if (copyID != null) {
            addSubfield(new Subfield('x', COPY_ID + copyID));
        }
        if (overflow852 != null) {
            addSubfields(overflow852);
        }
    }

    private void addIfSet(char code, String data) {
        if (data != null) {
            addSubfield(new Subfield(code, data));
        }
    }

    private static void appendPart(StringBuilder b, char code, String value) {
        if (value != null) {
            b.append(b.length() == 0 ? "" : "@").append(code).append(value);
        }
    }

    /** Appends each value up to the last that is not null; a null before it is kept as "". */
    private static void appendParts(StringBuilder b, char code, List<String> values) {
        if (values == null) {
            return;
        }
        int last = values.size() - 1;
        while (last >= 0 && values.get(last) == null) {
            last--;
        }
        for (int i = 0; i <= last; i++) {
            appendPart(b, code, values.get(i) == null ? "" : values.get(i));
        }
    }

    /** @return the values of the FSC@ part with the code, null when it has none. */
    private List<String> getParts(char code) {
        List<String> values = new ArrayList<String>();
        for (Subfield s : getSubfields('x')) {
            if (s.getData().startsWith(FSC_MARKER)) {
                for (String part : s.getData().substring(FSC_MARKER.length()).split("@", -1)) {
                    if (part.length() > 0 && part.charAt(0) == code) {
                        values.add(part.substring(1));
                    }
                }
            }
        }
        return values.isEmpty() ? null : values;
    }

    private String getPart(char code) {
        List<String> values = getParts(code);
        return values == null ? null : values.get(0);
    }

    /** @return the data after the prefix of the first $x that starts with it, or null. */
    private String getPrefixed(String prefix) {
        for (Subfield s : getSubfields('x')) {
            if (s.getData().startsWith(prefix)) {
                return s.getData().substring(prefix.length());
            }
        }
        return null;
    }

    public String getBarcode() {
        return getSubfieldData('p');
    }

    public String getMarcOrganizationCode() {
        return getSubfieldData('a');
    }

    public String getSublocation() {
        return getSubfieldData('b');
    }

    public String getCopyNumber() {
        return getSubfieldData('t');
    }

    public String getFundingSource() {
        return getPrefixed(FUND);
    }

    public Long getCopyID() {
        String id = getPrefixed(COPY_ID);
        return id == null ? null : Long.valueOf(id.trim());
    }

    public String getCircTypeDescription() {
        return getPart('a');
    }

    public List<String> getCategoryDescriptions() {
        return getParts('b');
    }

    public Timestamp getAcquisitionDate() {
        String millis = getPart('c');
        return millis == null ? null : new Timestamp(Long.parseLong(millis));
    }

    public String getVendor() {
        return getPart('d');
    }

    public List<String> getDescriptions() {
        return getParts('e');
    }

    public List<String> getEnumerations() {
        return getParts('f');
    }

    /** @return the $9 price, null (with a warning added to warnings) when it is no valid price */
    public CurrencyValue getCopyPrice(List<String> warnings) {
        return convertCopyPrice(getSubfieldData('9'), warnings);
    }

    /**
     * @return the price in the text (in the region currency when it names none); null when the text
     *         is empty, and null with a warning when it is no price or a negative one
     */
    public static CurrencyValue convertCopyPrice(String text, List<String> warnings) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        CurrencyValue value = null;
        try {
            value = UserContext.getMyContextLocaleHelper().parseCurrencyForImport(text, null);
        } catch (ParseException e) {
            value = null;
        }
        if (value == null || value.getAmount() == null || value.isValueNegative()) {
            if (warnings != null) {
                warnings.add("Copy price of \"" + text + "\" is invalid; field left blank.");
            }
            return null;
        }
        return value;
    }

    /**
     * @return the call number: $k, $h, each $i and $m, trimmed and joined by single spaces, except
     *         that an $i starting with a period follows $h or another $i directly, and a period
     *         leading $m is dropped; null when none is set
     */
    public String getCallNumber() {
        StringBuilder b = new StringBuilder();
        char previous = 0;
        for (char code : SUBFIELD_CODES_CALL_NUMBER) {
            for (Subfield s : getSubfields(code)) {
                String part = s.getData().trim();
                if (code == 'm' && part.startsWith(".")) {
                    part = part.substring(1).trim();
                }
                if (part.length() == 0) {
                    continue;
                }
                boolean joined = code == 'i' && part.startsWith(".") && (previous == 'h' || previous == 'i');
                if (b.length() > 0 && !joined) {
                    b.append(' ');
                }
                b.append(part);
                previous = code;
            }
        }
        return b.length() == 0 ? null : b.toString();
    }

    /** Replaces the call number subfields by one $h holding the call number (none when null). */
    public void setCallNumber(String callNumber) {
        for (char code : SUBFIELD_CODES_CALL_NUMBER) {
            deleteSubfields(code);
        }
        addIfSet('h', callNumber);
    }

    /** @return a tag with the overflow: the subfields this tag does not build from the copy */
    public BibSubfieldTag852 getOverflow() {
        BibSubfieldTag852 overflow = new BibSubfieldTag852(tagNumber, firstIndicator, secondIndicator);
        for (Subfield s : subfields) {
            if (OWN_CODES.indexOf(s.getCode()) < 0) {
                overflow.addSubfield(s.clone());
            }
        }
        return overflow;
    }
}
